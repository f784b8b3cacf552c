/*
 * Inflates the genres layout as the fragment's root view. The BaseFragment hooks for view setup
 * and data loading are left empty.
 */
package com.zalvizo.animemusic.views.genres;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.base.BaseFragment;

public class GenresFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_genres, container, false);
        return rootView;
    }

    @Override
    public void initView(View rootView) {

    }

    @Override
    public boolean onBackPress() {
        // Returning false means this fragment does not consume the back press.
        return false;
    }

    @Override
    public void initData() {

    }
}
