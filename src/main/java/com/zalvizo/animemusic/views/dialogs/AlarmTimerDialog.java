/*
 * Dialog for picking a minute count from 1 to Constant.MAX_ALARM_TIMER with a seek bar. OK reports
 * the chosen minutes to the listener and the other button calls onCancel, and both then close the
 * dialog. The initial value comes from alarmMinute when onCreate runs on first show.
 * setAlarmMinute therefore has to be called before the dialog is first shown to affect what
 * appears.
 */
package com.zalvizo.animemusic.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.utils.Constant;

public class AlarmTimerDialog extends Dialog {
    private AlarmTimerListener listener;

    /**
     * Default shown when setAlarmMinute was not called before the first show.
     */
    private int alarmMinute = 30;

    private TextView tvMinute;

    public AlarmTimerDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android throws if a window feature is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alarm_timer);

        tvMinute = (TextView) findViewById(R.id.tv_minute);
        SeekBar seekBar = (SeekBar) findViewById(R.id.seek_bar);
        Button btnOk = (Button) findViewById(R.id.btn_ok);
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);

        // progress 0 is one minute
        seekBar.setMax(Constant.MAX_ALARM_TIMER - 1);
        // For example, 30 minutes sets progress 29, and progress MAX_ALARM_TIMER - 1 stands for
        // MAX_ALARM_TIMER minutes.
        seekBar.setProgress(alarmMinute - 1);
        // The change listener is attached only afterwards, so the initial setProgress is not
        // reported and the label has to be filled in here.
        showMinute();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the mapping above: progress 0 gives 1 minute.
                alarmMinute = progress + 1;
                showMinute();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOk(alarmMinute);
                }
                // cancel() rather than dismiss(), so an OnCancelListener set on the dialog also
                // runs after OK.
                cancel();
            }
        });

        // turns the running timer off
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                cancel();
            }
        });
    }

    private void showMinute() {
        tvMinute.setText(getContext().getString(R.string.dialog_alarm_minute, alarmMinute));
    }

    public void setAlarmMinute(int alarmMinute) {
        // Clamps into 1..MAX_ALARM_TIMER, so 0 becomes 1 and anything above the maximum becomes
        // the maximum.
        this.alarmMinute = Math.max(1, Math.min(alarmMinute, Constant.MAX_ALARM_TIMER));
    }

    public void setListener(AlarmTimerListener listener) {
        this.listener = listener;
    }

    public interface AlarmTimerListener {
        void onCancel();

        void onOk(int alarmMinute);
    }
}
