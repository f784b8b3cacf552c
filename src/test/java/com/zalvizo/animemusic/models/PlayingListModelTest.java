/*
 * Unit tests for how PlayingListModel moves through its song list: stepping without loop, stepping
 * with wrap-around, and random picks. The model helper builds songs with ids 1 to count, so a
 * song's id is always its index plus one, which lets each test check the current index through the
 * returned id.
 */
package com.zalvizo.animemusic.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.zalvizo.animemusic.models.entity.Song;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PlayingListModelTest {

    @Test
    public void stopsAtTheEndsWithoutLoop() {
        // Starting at index 1 of 3, next gives id 3. A further next returns null and leaves the
        // index at 2. Previous then steps down to id 1 and stays there, ending at index 0.
        PlayingListModel model = model(3, 1);
        assertEquals(3, model.getNextSong().getId());
        assertNull(model.getNextSong());
        assertEquals(2, model.getCurrentPlaying());
        assertEquals(3, model.getCurrentSong().getId());

        assertEquals(2, model.getPreviousSong().getId());
        assertEquals(1, model.getPreviousSong().getId());
        assertEquals(1, model.getPreviousSong().getId());
        assertEquals(0, model.getCurrentPlaying());
    }

    @Test
    public void wrapsAroundWithLoop() {
        // From the last index 2, next wraps to index 0 (id 1). Previous from index 0 wraps back to
        // index 2 (id 3).
        PlayingListModel model = model(3, 2);
        assertEquals(1, model.getNextSongWithLoop().getId());
        assertEquals(0, model.getCurrentPlaying());
        assertEquals(3, model.getPreviousSongWithLoop().getId());
        assertEquals(2, model.getCurrentPlaying());
        assertEquals(2, model.getPreviousSongWithLoop().getId());
    }

    @Test
    public void randomSongDiffersFromCurrent() {
        PlayingListModel model = model(3, 0);
        // Over 30 picks, each must move to a different index and return the song at that new
        // index.
        for (int i = 0; i < 30; i++) {
            int current = model.getCurrentPlaying();
            Song song = model.getRandomSong();
            assertNotEquals(current, model.getCurrentPlaying());
            assertEquals(model.getCurrentPlaying() + 1, song.getId());
        }
        // A one-song list still returns its only song, so the differ-from-current rule needs at
        // least two songs. An empty list returns null.
        assertEquals(1, model(1, 0).getRandomSong().getId());
        assertNull(model(0, 0).getRandomSong());
    }

    // songs with ids 1..count, playing the one at index current
    private static PlayingListModel model(int count, int current) {
        List<Song> songs = new ArrayList<>();
        for (int id = 1; id <= count; id++) {
            Song song = new Song();
            song.setId(id);
            songs.add(song);
        }
        PlayingListModel model = new PlayingListModel();
        model.setPlayingSongs(songs);
        model.setCurrentPlaying(current);
        return model;
    }
}
