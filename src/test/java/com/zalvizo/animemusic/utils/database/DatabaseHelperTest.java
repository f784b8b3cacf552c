/*
 * Exercises DatabaseHelper on the Robolectric application's database. Playlists are inserted,
 * renamed and deleted by id, and songs are stored under a playlist id and read back per playlist
 * in insertion order with their fields. One song can be in two playlists, once in each, and
 * deleting it removes only the copy for its current playlist id.
 */
package com.zalvizo.animemusic.utils.database;

import static org.junit.Assert.assertEquals;

import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.models.entity.Song;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @Test
    public void createsRenamesAndDeletesPlaylists() {
        helper.insertPlaylist(playlist("Road trip"));
        helper.insertPlaylist(playlist("Study"));
        List<Playlist> playlists = helper.getAllPlaylists();
        assertEquals(Arrays.asList("Road trip", "Study"), names(playlists));

        // The ids come from the listed rows, which are in the order the playlists were inserted.
        helper.updatePlaylistNameById(playlists.get(0).getId(), "Driver's mix");
        helper.deletePlaylistById(playlists.get(1).getId());
        playlists = helper.getAllPlaylists();
        assertEquals(Arrays.asList("Driver's mix"), names(playlists));
    }

    @Test
    public void keepsSongsPerPlaylist() {
        helper.insertSong(song(101, 1, "Blue Horizon"));
        helper.insertSong(song(102, 1, "Crimson Skies"));
        helper.insertSong(song(103, 2, "Paper Moon"));
        List<Song> first = helper.getSongsByPlaylistId(1);
        assertEquals(Arrays.asList(101, 102), ids(first));
        assertEquals("Blue Horizon", first.get(0).getTitle());
        assertEquals("http://localhost/101.mp3", first.get(0).getStreamUrl());
        assertEquals(1010, first.get(0).getPlaybackCount());
        assertEquals(10, first.get(0).getFavoritingsCount());

        // A saved song added to another playlist stays in the first; added again, it is there once
        Song added = first.get(0);
        added.setPlaylistId(2);
        helper.insertSong(added);
        helper.insertSong(added);
        assertEquals(Arrays.asList(101, 102), ids(helper.getSongsByPlaylistId(1)));
        // In playlist 2 the song added later follows 103, so rows come back in insertion order.
        assertEquals(Arrays.asList(103, 101), ids(helper.getSongsByPlaylistId(2)));

        // added still carries playlist id 2, so only that copy goes and playlist 1 keeps 101.
        helper.deleteSong(added);
        assertEquals(Arrays.asList(101, 102), ids(helper.getSongsByPlaylistId(1)));
        assertEquals(Arrays.asList(103), ids(helper.getSongsByPlaylistId(2)));
    }

    private static Playlist playlist(String name) {
        Playlist playlist = new Playlist();
        playlist.setName(name);
        return playlist;
    }

    private static Song song(int id, int playlistId, String title) {
        Song song = new Song();
        song.setId(id);
        song.setPlaylistId(playlistId);
        song.setTitle(title);
        song.setStreamUrl("http://localhost/" + id + ".mp3");
        // The counts follow from the id so the read-back can be checked: id 101 gives 1010 plays
        // and, by integer division, 10 favoritings.
        song.setPlaybackCount(id * 10);
        song.setFavoritingsCount(id / 10);
        return song;
    }

    private static List<String> names(List<Playlist> playlists) {
        List<String> names = new ArrayList<>();
        playlists.forEach(playlist -> names.add(playlist.getName()));
        return names;
    }

    private static List<Integer> ids(List<Song> songs) {
        List<Integer> ids = new ArrayList<>();
        // getId() values are boxed to Integer, so the list can equal Arrays.asList(101, 102).
        songs.forEach(song -> ids.add(song.getId()));
        return ids;
    }
}
