/*
 * Image button that shows a play, pause or loading icon for a PlayerState and reports taps to a
 * listener. The constructor restores the saved state and draws its icon. A tap never changes the
 * state, so callers move it with setState, which redraws the icon.
 */
package com.zalvizo.animemusic.views.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.interfaces.PlayerState;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;

public class PlayerButton extends AppCompatImageButton {
    private PlayerState state = PlayerState.PLAYER_STOPPED;
    private ChangeStateListener listener;

    public PlayerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Replaces the PLAYER_STOPPED field default with the persisted state before the first icon
        // is drawn.
        state = SharedPreferenceHelper.getInstance(context).getPlayerState();
        initState();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the current state, not a new one, and that same value is
                // then saved back to preferences.
                if (listener != null) {
                    listener.onChangeState(state);
                }
                SharedPreferenceHelper.getInstance(getContext()).savePlayerState(state);
            }
        });
    }

    private void initState() {
        // Any state other than playing or stopped falls through to the loading icon.
        if (state == PlayerState.PLAYER_PLAYING) {
            setImageResource(R.drawable.ic_pause);
        } else if (state == PlayerState.PLAYER_STOPPED) {
            setImageResource(R.drawable.ic_play);
        } else {
            setImageResource(R.drawable.ic_loading);
        }
    }

    public PlayerState getState() {
        return state;
    }

    public void setState(PlayerState state) {
        this.state = state;
        initState();
    }

    public void setChangeSateListener(ChangeStateListener listener) {
        this.listener = listener;
    }


    public interface ChangeStateListener {
        void onChangeState(PlayerState state);
    }
}
