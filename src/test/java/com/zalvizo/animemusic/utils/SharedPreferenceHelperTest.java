/*
 * Checks that the preference helper keeps the current playlist and song index across helper
 * instances. It also checks how the show-ads flag combines the configs' ads value with the
 * ads-free purchase flag.
 */
package com.zalvizo.animemusic.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.models.entity.Song;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void keepsTheCurrentPlaylistAndIndex() {
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(app);
        // Before anything is saved, the playlist comes back as an empty list, not null.
        assertTrue(prefs.getCurrentPlaylist().isEmpty());

        prefs.saveCurrentPlaylist(Arrays.asList(song(101, "Blue Horizon"), song(102, "Crimson Skies")));
        prefs.saveCurrentSongIndex(1);

        // A second instance on the same application reads back what the first one saved, every
        // field of the song at index 1 included.
        SharedPreferenceHelper reopened = new SharedPreferenceHelper(app);
        List<Song> songs = reopened.getCurrentPlaylist();
        assertEquals(2, songs.size());
        assertEquals(102, songs.get(1).getId());
        assertEquals("Crimson Skies", songs.get(1).getTitle());
        assertEquals("http://localhost/102.mp3", songs.get(1).getStreamUrl());
        assertEquals(1, reopened.getCurrentSongIndex());
    }

    @Test
    public void showsAdsUnlessPurchasedOrTurnedOff() {
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(app);
        // Ads show by default and with isAds 1 and stop with isAds 0. A purchase flag of 1 hides
        // them even with isAds back at 1.
        assertTrue(prefs.getIsShowAds());

        Configs configs = new Configs();
        configs.setIsAds(1);
        prefs.saveConfigs(configs);
        assertTrue(prefs.getIsShowAds());
        configs.setIsAds(0);
        prefs.saveConfigs(configs);
        assertFalse(prefs.getIsShowAds());

        configs.setIsAds(1);
        prefs.saveConfigs(configs);
        prefs.saveIsPurchasedAdsFree(1);
        assertFalse(prefs.getIsShowAds());
    }

    private static Song song(int id, String title) {
        Song song = new Song();
        song.setId(id);
        song.setTitle(title);
        song.setStreamUrl("http://localhost/" + id + ".mp3");
        return song;
    }
}
