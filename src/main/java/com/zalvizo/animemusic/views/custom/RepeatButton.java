/*
 * Image button that cycles the repeat mode and keeps it in preferences through
 * SharedPreferenceHelper. The constructor restores the saved RepeatState and draws its icon. Each
 * tap advances the mode, tells the listener, redraws and saves. setState changes the mode without
 * notifying the listener or saving.
 */
package com.zalvizo.animemusic.views.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.interfaces.RepeatState;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;

public class RepeatButton extends AppCompatImageButton {
    private RepeatState state = RepeatState.REPEAT_OFF; // = Off || = All || = One
    private ChangeStateListener listener;

    public RepeatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        state = SharedPreferenceHelper.getInstance(context).getRepeatState();
        initState();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps cycle OFF to ALL to ONE, and anything but OFF or ALL goes back to OFF.
                if (state == RepeatState.REPEAT_OFF) {
                    state = RepeatState.REPEAT_ALL;
                } else if (state == RepeatState.REPEAT_ALL) {
                    state = RepeatState.REPEAT_ONE;
                } else {
                    state = RepeatState.REPEAT_OFF;
                }

                // The listener runs before the redraw and the save, so it sees the new state while
                // preferences still hold the old one.
                if (listener != null) {
                    listener.onChangeState(state);
                }
                initState();
                SharedPreferenceHelper.getInstance(getContext()).saveRepeatState(state);
            }
        });
    }

    private void initState() {
        // Anything but OFF or ONE shows the repeat-all icon.
        if (state == RepeatState.REPEAT_OFF) {
            setImageResource(R.drawable.ic_repeat_off_24px);
        } else if (state == RepeatState.REPEAT_ONE) {
            setImageResource(R.drawable.ic_repeat_one_24px);
        } else {
            setImageResource(R.drawable.ic_repeat_all_24px);
        }
    }

    public RepeatState getState() {
        return state;
    }

    public void setState(RepeatState state) {
        this.state = state;
        initState();
    }

    public void setListener(ChangeStateListener listener) {
        this.listener = listener;
    }

    /**
     * Package-private, so only classes in this package can implement it and pass it to
     * setListener.
     */
    interface ChangeStateListener {
        void onChangeState(RepeatState state);
    }
}
