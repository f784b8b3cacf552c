/*
 * Helpers the UI tests share to reach views without touch input. Tabs are the pager fragments'
 * views, and rows are found by laying a RecyclerView out in a fixed box and matching a child's
 * text. click, menu and dialog each end with Host.idleUntil so queued work runs before the caller
 * looks again.
 */
package com.zalvizo.animemusic.views;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.views.main.MainActivity;

import host.Host;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Finds what the screen shows: tabs, list rows by their text, the open popup menu and dialog. */
public final class Screen {
    private Screen() {
    }

    public static View tab(MainActivity main, int index) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(index);
        // Setting the item first lets the pager create the page. Its fragment is then found under
        // the "android:switcher:<pager id>:<index>" tag a fragment pager adapter gives it.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + index).getView();
    }

    public static int count(RecyclerView list) {
        // The list is measured 480 px wide and at most 8000 px high, then laid out, so it binds
        // the rows that fit. The count is of those rows, not of the adapter's items.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.getChildCount();
    }

    /** The row whose text view textId shows text, or null. */
    public static View row(RecyclerView list, int textId, String text) {
        // count() lays the list out again on each pass, so rows bound since the last call are
        // scanned too.
        for (int i = 0; i < count(list); i++) {
            TextView tv = list.getChildAt(i).findViewById(textId);
            if (tv != null && text.contentEquals(tv.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** Waits for the row, then returns it. */
    public static View waitRow(View parent, int textId, String text) {
        Host.idleUntil(() -> parent.findViewById(R.id.rcv_list) != null
                && row(parent.findViewById(R.id.rcv_list), textId, text) != null);
        return row(parent.findViewById(R.id.rcv_list), textId, text);
    }

    /** Opens the row's menu and picks the item. */
    public static void menu(View row, int itemId) {
        row.findViewById(R.id.btn_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        Host.idleUntil(() -> true);
    }

    public static Dialog dialog() {
        Host.idleUntil(() -> true);
        // getLatestDialog returns the last dialog shown even after it has closed, so when nothing
        // new opened the caller gets the previous one.
        return ShadowDialog.getLatestDialog();
    }

    public static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        Host.idleUntil(() -> true);
    }
}
