/*
 * Base class for fragments. onViewCreated sets a default title and then calls initView and then
 * initData, in that order; subclasses supply those two methods and a back-press handler.
 * setPlaySong and setPlayStation both pass a Song to the activity's media controller through
 * playFromUri, with the Song attached under the key "song". The two methods differ only in how
 * they build the stream URI.
 */
package com.zalvizo.animemusic.base;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.Utils;

public abstract class BaseFragment extends Fragment {

    private String title = "";

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title resets to the app name every time the view is created, so any title set before
        // this point is overwritten.
        title = getString(R.string.app_name);
        initView(view);
        initData();
    }

    public abstract void initView(View view);

    public abstract void initData();

    public abstract boolean onBackPress();

    public void setPlaySong(Song song) {
        if (song == null) {
            return;
        }
        // Utils.mergeStreamSong combines the stream URL with an access token from the stored
        // configs, and the result is then parsed as the URI.
        Configs configs = SharedPreferenceHelper.getInstance(getActivity()).getConfigs();
        Bundle bundle = new Bundle();
        bundle.putSerializable("song", song);
        // If the activity has no media controller attached yet, nothing plays.
        if (MediaControllerCompat.getMediaController(getActivity()) != null) {
            MediaControllerCompat.getMediaController(getActivity()).getTransportControls().playFromUri(Uri.parse(Utils.mergeStreamSong(song.getStreamUrl(), configs.getScAccessToken())), bundle);
        }
    }

    public void setPlayStation(Song song){
        if (song == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("song", song);
        if (MediaControllerCompat.getMediaController(getActivity()) != null) {
            // Station streams use the song's stream URL as it is, without the token merge that
            // songs use.
            MediaControllerCompat.getMediaController(getActivity()).getTransportControls().playFromUri(Uri.parse(song.getStreamUrl()), bundle);
        }
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
