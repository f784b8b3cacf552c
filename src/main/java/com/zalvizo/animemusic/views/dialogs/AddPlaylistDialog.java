/*
 * Untitled dialog that asks for a playlist name, used both to create a playlist and to rename one.
 * The caller sets the type, the starting name and the listener before show(). onCreate reads the
 * type and name once, to pick the title and fill the input. A non-empty trimmed name goes to the
 * listener, the dialog closes, and an UPDATE_PLAYLIST AppUpdateEvent is posted on the default
 * EventBus.
 */
package com.zalvizo.animemusic.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.models.event.AppUpdateEvent;

import org.greenrobot.eventbus.EventBus;

public class AddPlaylistDialog extends Dialog {
    private DialogListener listener;

    private Button btnOk, btnCancel;
    private EditText edtInput;
    /**
     * CHANGE_PLAYLIST is the default, so a caller that never sets the type gets the rename title.
     */
    private PlaylistType playlistType = PlaylistType.CHANGE_PLAYLIST;
    private String playlistName = "";

    private TextView tvTitle;

    public AddPlaylistDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_create_playlist);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        if (playlistType == PlaylistType.CHANGE_PLAYLIST) {
            tvTitle.setText(getContext().getString(R.string.dialog_change_playlist));
        } else {
            tvTitle.setText(getContext().getString(R.string.dialog_new_playlist));
        }
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        edtInput = (EditText) findViewById(R.id.edt_input);
        edtInput.setText(playlistName);
        // Puts the cursor after the prefilled name; for a five-letter name that is index 5.
        edtInput.setSelection(edtInput.getText().length());
        edtInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, OK does nothing: it neither validates nor closes.
                if (listener != null) {
                    String name = edtInput.getText().toString().trim();
                    // Whitespace-only input is empty after trim, so it shows the error and leaves
                    // the dialog open.
                    if (name.isEmpty()) {
                        edtInput.setError(getContext().getString(R.string.edittext_error));
                    } else {
                        listener.onOk(name);
                        cancel();
                        // The event is posted only after the listener has handled the name and the
                        // dialog is cancelled.
                        AppUpdateEvent updateEvent = new AppUpdateEvent();
                        updateEvent.setAction(AppUpdateEvent.UpdateAction.UPDATE_PLAYLIST);
                        EventBus.getDefault().post(updateEvent);
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel also closes the dialog only when a listener is set.
                if (listener != null) {
                    listener.onCancel();
                    cancel();
                }
            }
        });
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void setPlaylistType(PlaylistType playlistType) {
        this.playlistType = playlistType;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public enum PlaylistType {
        ADD_PLAYLIST, CHANGE_PLAYLIST
    }

    public interface DialogListener {
        void onOk(String input);

        void onCancel();
    }
}
