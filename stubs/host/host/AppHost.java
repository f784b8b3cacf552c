// Host launcher: runs the app under Robolectric from SplashActivity against the backend stand-in,
// prints what the main screen shows and saves a picture of it under target/.
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.views.main.MainActivity;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws IOException {
        BackendServer backend = Host.startBackend();
        try {
            Host.bindServices();
            MainActivity main = Host.launch();
            ViewPager pager = main.findViewById(R.id.view_pager);
            Host.idleUntil(() -> rowsOf(main, pager) != null && rowsOf(main, pager).getAdapter() != null
                    && rowsOf(main, pager).getAdapter().getItemCount() > 0);
            Toolbar toolbar = main.findViewById(R.id.toolbar);
            System.out.println("Toolbar: " + toolbar.getTitle());
            TabLayout tabs = main.findViewById(R.id.tab_layout);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("Tab " + i + ": " + tabs.getTabAt(i).getText() + (i == pager.getCurrentItem() ? "  (open)" : ""));
            }
            RecyclerView rows = rowsOf(main, pager);
            rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
            rows.layout(0, 0, 480, rows.getMeasuredHeight());
            for (int i = 0; i < rows.getChildCount(); i++) {
                System.out.println("Row " + i + ": " + texts(rows.getChildAt(i)));
            }
            View screen = main.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to target/screen.png");
        } finally {
            backend.stop();
        }
    }

    private static RecyclerView rowsOf(MainActivity main, ViewPager pager) {
        View page = pager.getChildCount() == 0 ? null : main.getSupportFragmentManager().getFragments().get(pager.getCurrentItem()).getView();
        return page == null ? null : page.findViewById(R.id.rcv_list);
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return view.getVisibility() == View.VISIBLE && text.length() > 0 ? text + " | " : "";
        }
        StringBuilder builder = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                builder.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return builder.toString();
    }
}
