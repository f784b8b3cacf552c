/*
 * Image button that toggles shuffle on and off, restored from and saved to preferences through
 * SharedPreferenceHelper. Each tap flips the state, notifies the listener, redraws the icon and
 * then saves. setState redraws only, without notifying or saving.
 */
package com.zalvizo.animemusic.views.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.interfaces.ShuffleState;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;

public class ShuffleButton extends AppCompatImageButton {
    private ShuffleState state = ShuffleState.SHUFFLE_OFF; // = Off || On
    private ChangeStateListener listener;

    public ShuffleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        state = SharedPreferenceHelper.getInstance(context).getShuffleState();
        initState();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only SHUFFLE_ON turns off; any other value, including the OFF default, turns on.
                if (state == ShuffleState.SHUFFLE_ON) {
                    state = ShuffleState.SHUFFLE_OFF;
                } else {
                    state = ShuffleState.SHUFFLE_ON;
                }
                if (listener != null) {
                    listener.onChangeState(state);
                }
                initState();
                SharedPreferenceHelper.getInstance(getContext()).saveShuffleState(state);
            }
        });
    }

    private void initState() {
        // The off icon is drawn for every state except SHUFFLE_ON.
        if (state == ShuffleState.SHUFFLE_ON) {
            setImageResource(R.drawable.ic_shuffle_on);
        } else {
            setImageResource(R.drawable.ic_shuffle_off);
        }
    }

    public ShuffleState getState() {
        return state;
    }

    public void setState(ShuffleState state) {
        this.state = state;
        initState();
    }

    public void setListener(ChangeStateListener listener) {
        this.listener = listener;
    }

    /**
     * Package-private, so setListener can only be given implementations from this package.
     */
    interface ChangeStateListener {
        void onChangeState(ShuffleState state);
    }
}
