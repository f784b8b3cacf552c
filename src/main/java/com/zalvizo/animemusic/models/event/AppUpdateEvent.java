/*
 * Event naming which kind of data, songs or playlists, should be refreshed; action stays null
 * until set.
 */
package com.zalvizo.animemusic.models.event;

public class AppUpdateEvent {
    private UpdateAction action;

    public UpdateAction getAction() {
        return action;
    }

    public void setAction(UpdateAction action) {
        this.action = action;
    }

    public enum UpdateAction {
        UPDATE_SONG, UPDATE_PLAYLIST
    }
}
