/*
 * Implements the main-screen presenter by holding the Context it was built with and the view
 * passed to setView.
 */
package com.zalvizo.animemusic.views.main;

import android.content.Context;

public class MainPresenter implements MainContract.MainPresenter {

    private MainContract.MainView view;
    private Context context;

    /**
     * Private so that an instance cannot be made without a Context.
     */
    private MainPresenter() {

    }

    protected MainPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void setView(MainContract.MainView view) {
        this.view = view;
    }

    @Override
    public void searchSong(String text) {
    }
}
