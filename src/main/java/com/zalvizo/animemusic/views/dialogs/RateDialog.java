/*
 * Dialog asking the user to rate the app, with rate, later and never choices. Each choice stores
 * in preferences the time the dialog may appear again, then logs an event. Rate and never push
 * that time about 100 days out through addManyDays. Later and the back key push it 3 days out
 * through addThreeDays. Each onCreate also bumps a stored show counter, which decides whether
 * never is offered.
 */
package com.zalvizo.animemusic.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.utils.Helper;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.fabric.EventLog;

import java.util.Calendar;
import java.util.Date;

public class RateDialog extends Dialog {
    /**
     * Kept from the constructor so listeners, preference writes and event logging all use the
     * Context that was passed in.
     */
    private final Context context;
    private DialogListener listener;

    public RateDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);

        final Button btnOk = (Button) findViewById(R.id.btn_rate_us);
        final TextView btnLater = (TextView) findViewById(R.id.btn_later);
        final TextView btnNever = (TextView) findViewById(R.id.btn_never);
        // Touches outside cannot close the dialog, so it ends only through its buttons or the key
        // handler below.
        setCanceledOnTouchOutside(false);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOk();
                }
                // Rating opens the app's listing and then postpones the next showing by 100 days,
                // the same as never.
                Helper.goToMyApp(context, true);
                addManyDays();
                cancel();
                EventLog.rateDialogOk(context);
            }
        });

        try {
            int count = SharedPreferenceHelper.getInstance(context).getKeyRateDialogShowCount();
            // On the first showing the count is 0, so never is hidden and 1 is saved; from the
            // second showing on, all three choices appear. An exception while reading the count
            // skips the save and leaves never visible.
            if (count == 0) {
                btnNever.setVisibility(View.GONE);
            }
            SharedPreferenceHelper.getInstance(context).saveKeyRateDialogShowCount(++count);
        } catch (Exception ignored) {
        }


        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLater();
                }
                addThreeDays();
                cancel();
                EventLog.rateDialogLater(context);
            }
        });

        btnNever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNever();
                }
                addManyDays();
                cancel();
                EventLog.rateDialogNever(context);
            }
        });

        // Returns true for every key, so all key events are consumed. Only back closes the dialog,
        // postponing it 3 days.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    addThreeDays();
                    cancel();
                }
                return true;
            }
        });
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the next showing to now plus 259,200,000 ms (3 * 24 * 3600 * 1000). That int product is
     * small enough not to overflow before it is widened and added to the long time.
     */
    public void addThreeDays() {
        //showAt is now + 3 days
        long day = System.currentTimeMillis() + 3 * 24 * 3600 * 1000;
        long showAt = new Date(day).getTime();
        SharedPreferenceHelper.getInstance(context).saveKeyRateDialogShowAt(showAt);
    }

    /**
     * Uses Calendar rather than millisecond arithmetic, adding 100 days to the current date and
     * time in the default time zone.
     */
    public void addManyDays() {
        Date c = new Date();
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(c);
        calendar.add(Calendar.DAY_OF_MONTH, 100); // Adding 100 days
        long showAt = calendar.getTime().getTime();

        SharedPreferenceHelper.getInstance(context).saveKeyRateDialogShowAt(showAt);
    }

    public interface DialogListener {
        void onOk();

        void onNever();

        void onLater();
    }
}
