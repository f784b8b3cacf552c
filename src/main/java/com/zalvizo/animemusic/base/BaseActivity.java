/*
 * Base activity for the app's screens: onCreate calls the subclass's changeColorStatusBar straight
 * after the superclass setup.
 */
package com.zalvizo.animemusic.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeColorStatusBar();
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void changeColorStatusBar();
}
