/*
 * Declares the view and presenter roles for the main screen. The view receives player commands and
 * playback updates. The presenter is given its view through setView and handles song searches.
 */
package com.zalvizo.animemusic.views.main;

import com.zalvizo.animemusic.models.entity.Song;

public class MainContract {
    /**
     * The first group of methods pushes commands into the player, and the onPlayer* group reports
     * playback state, song info and position back.
     */
    interface MainView {
        void setPlayerPrevious();

        void setPlayerPause();

        void setPlayerPlay();

        void setPlayerNext();

        void setPlayerPosition(long position);

        void onPlayerPlaying();

        void onPlayerPause();

        void onPlayerInfo(Song song);

        void onPlayerPosition(long currentPosition, long duration);
    }

    interface MainPresenter {
        void setView(MainView view);

        void searchSong(String text);
    }
}
