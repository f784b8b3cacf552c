/*
 * Dialog letting the user pick between a local language, labeled from the stored initial language
 * display, and English. The initial selection comes from isUseLocalLanguage, and the listener
 * hears only which button becomes checked. setUseLocalLanguage only affects the preselection if
 * called before the dialog is first shown, because onCreate reads it once.
 */
package com.zalvizo.animemusic.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;

public class ChooseLanguageDialog extends Dialog {

    private Context context;
    private DialogListener listener;
    /**
     * Defaults to preselecting the local language.
     */
    private boolean isUseLocalLanguage = true;

    private RadioButton localLanguage;
    private RadioButton englishLanguage;

    public ChooseLanguageDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_language);

        localLanguage = findViewById(R.id.radioLocal);
        englishLanguage = findViewById(R.id.radioEnglish);

        localLanguage.setText(SharedPreferenceHelper.getInstance(context).getInitLanguageDisplay());
        // Preselection runs before the change listeners are attached, so checking the initial
        // button does not call the listener.
        updateView();
        localLanguage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(listener != null){
                    // Only the newly checked state is reported; the callback with b false for a
                    // button being unchecked is ignored.
                    if (b){
                        listener.onChooseLocal();
                    }
                }
            }
        });

        englishLanguage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(listener != null){
                    if (b){
                        listener.onChooseEnglish();
                    }
                }
            }
        });

    }

    private void updateView(){
        if (isUseLocalLanguage){
            localLanguage.setChecked(true);
        } else {
            englishLanguage.setChecked(true);
        }
    }

    /**
     * Has no visible effect once onCreate has run, since updateView is called only there.
     */
    public void setUseLocalLanguage(boolean useLocalLanguage) {
        isUseLocalLanguage = useLocalLanguage;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public interface DialogListener{
        void onChooseLocal();
        void onChooseEnglish();
    }
}
