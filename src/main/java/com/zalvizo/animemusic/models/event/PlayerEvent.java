/*
 * Mutable event describing a player state change. action tells which change it is, and position
 * and duration go with it. Both numbers stay 0 until their setters are called, and action stays
 * null.
 */
package com.zalvizo.animemusic.models.event;

public class PlayerEvent {
    private PlayerAction action;
    private long position;
    private long duration;

    public PlayerAction getAction() {
        return action;
    }

    public void setAction(PlayerAction action) {
        this.action = action;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public enum PlayerAction {
        ON_START, ON_PREPARED, ON_PLAY, ON_PAUSE, UPDATE_POSITION
    }
}
