/*
 * Two-button confirmation dialog with a title and a message. The texts set before the first show
 * are copied into the views in onCreate. Changing them afterwards doesn't update what is on
 * screen. Each button tells the listener, if there is one, and then cancels the dialog.
 */
package com.zalvizo.animemusic.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalvizo.animemusic.R;

public class CommonDialog extends Dialog {
    private DialogListener listener;

    /**
     * Empty strings by default, so the views show nothing when no text was set.
     */
    private String title = "";
    private String message = "";

    public CommonDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvMessage = (TextView) findViewById(R.id.tv_message);
        Button btnOk = (Button) findViewById(R.id.btn_ok);
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        // The window title is hidden by FEATURE_NO_TITLE, so the layout's own TextView shows the
        // title.
        tvTitle.setText(title);
        tvMessage.setText(message);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOk();
                }
                // The listener runs before the dialog closes; cancel() also fires any
                // OnCancelListener.
                cancel();
            }
        });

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

    /**
     * This is an overload for String, not an override of Dialog.setTitle(CharSequence). Only a
     * call with a String argument sets the text shown here. A CharSequence call sets the window
     * title, which is hidden.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public interface DialogListener {
        void onOk();

        void onCancel();
    }
}
