/*
 * Keeps the play queue and a cursor into it. The methods move the cursor forward, backward or to a
 * random spot and return the song found there. Forward and backward moves each come in two forms:
 * the plain form stops at the ends and the loop form wraps around them. Every song getter returns
 * null when the queue is empty.
 */
package com.zalvizo.animemusic.models;

import com.zalvizo.animemusic.models.entity.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayingListModel {
    /**
     * setPlayingSongs copies into this list, but getPlayingSongs returns the list itself, so
     * callers can change the queue directly.
     */
    private List<Song> playingSongs = new ArrayList<>();

    private int currentPlaying = 0;

    public PlayingListModel(){

    }

    public List<Song> getPlayingSongs() {
        return playingSongs;
    }

    public void setPlayingSongs(List<Song> tracks) {
        playingSongs.clear();
        playingSongs.addAll(tracks);
    }

    public void setCurrentPlaying(int playing) {
        this.currentPlaying = playing;
    }

    public int getCurrentPlaying() {
        return currentPlaying;
    }

    /**
     * If the index is past the end, for example after a shorter queue is set, it resets to 0
     * before the read.
     */
    public Song getCurrentSong(){
        if(currentPlaying >= playingSongs.size()){
            currentPlaying = 0;
        }
        if(playingSongs.isEmpty()){
            return null;
        }
        return playingSongs.get(currentPlaying);
    }

    public Song getNextSong(){
        currentPlaying++;

        // At the last song the cursor steps back. With 3 songs and index 2, the call returns null
        // and the index stays 2.
        if(currentPlaying >= playingSongs.size()){
            currentPlaying--;
            return null;
        }

        if(playingSongs.isEmpty()){
            return null;
        }

        return playingSongs.get(currentPlaying);

    }

    public Song getNextSongWithLoop(){
        currentPlaying++;

        // Wraps to the start: with 3 songs and index 2, the cursor becomes 0.
        if(currentPlaying >= playingSongs.size()){
            currentPlaying = 0;
        }

        if(playingSongs.isEmpty()){
            return null;
        }

        return playingSongs.get(currentPlaying);
    }

    public Song getPreviousSong(){
        currentPlaying--;

        // Clamps at the first song, so a call at index 0 returns the first song again.
        if(currentPlaying < 0){
            currentPlaying = 0;
        }

        if(playingSongs.isEmpty()){
            return null;
        }

        return playingSongs.get(currentPlaying);
    }

    public Song getPreviousSongWithLoop(){
        currentPlaying--;

        if(currentPlaying < 0){
            // Wraps to the last song. Math.max keeps the index at 0 when the queue is empty.
            currentPlaying = Math.max(playingSongs.size() - 1, 0);
        }

        if(playingSongs.isEmpty()){
            return null;
        }

        return playingSongs.get(currentPlaying);
    }

    public Song getRandomSong(){
        if(playingSongs.isEmpty()){
            return null;
        }

        if(playingSongs.size() == 1){
            return playingSongs.get(0);
        }

        // Pick a random index different from the current one
        int temp = currentPlaying;
        // The loop keeps drawing until it gets a different index. With n ≥ 2 songs and the cursor
        // in range, each draw succeeds with chance (n-1)/n, which is at least one half.
        while (temp == currentPlaying){
            temp = new Random().nextInt(playingSongs.size());
        }
        currentPlaying = temp;
        return playingSongs.get(currentPlaying);
    }
}
