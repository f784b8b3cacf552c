// Stand-in for Crashlytics Answers: an analytics service that logs each event and keeps it.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Answers {
    private static final String TAG = "Answers";
    private static Answers instance;

    private final List<CustomEvent> loggedEvents = new ArrayList<>();

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    /**
     * Events only go to the log and a list in memory; nothing is sent anywhere.
     */
    public synchronized void logCustom(CustomEvent event) {
        Log.i(TAG, event.getName() + " " + event.getCustomAttributes());
        loggedEvents.add(event);
    }

    public synchronized List<CustomEvent> getLoggedEvents() {
        return new ArrayList<>(loggedEvents);
    }
}
