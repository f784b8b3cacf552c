/*
 * Sends analytics events to Crashlytics Answers, with one static method per name in
 * ActionEventFabric. Each method builds a CustomEvent under that name and adds the user's country
 * from Helper.getUserCountry(context). Where the caller supplies them, it also adds an id and a
 * name, then passes the event to Answers.getInstance().logCustom. No state is kept, so the methods
 * can be called in any order and from any caller holding a Context.
 */
package com.zalvizo.animemusic.utils.fabric;

import android.content.Context;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.zalvizo.animemusic.utils.Helper;

public class EventLog {

    /**
     * Playlist events use their own attribute keys, "Playlist ID" and "Playlist name", distinct
     * from the track keys used below.
     */
    public static void choosePlaylist(int id, String name, Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.CHOOSE_PLAYLIST)
                .putCustomAttribute("Playlist ID", id)
                .putCustomAttribute("Playlist name", name)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    /**
     * Track events share the keys "Track ID" and "Track name", so choose, favorite and share can
     * be grouped by the same attributes.
     */
    public static void chooseTrack(int id, String name, Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.CHOOSE_TRACK)
                .putCustomAttribute("Track ID", id)
                .putCustomAttribute("Track name", name)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void favoriteTrack(int id, String name, Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.FAVORITE_TRACK)
                .putCustomAttribute("Track ID", id)
                .putCustomAttribute("Track name", name)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    /**
     * A search has no track id yet, so only the typed name and the country are sent.
     */
    public static void searchTrack(String name, Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.SEARCH_TRACK)
                .putCustomAttribute("Track name", name)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void shareTrack(int id, String name, Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.SHARE_TRACK)
                .putCustomAttribute("Track ID", id)
                .putCustomAttribute("Track name", name)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    /**
     * The success event carries no track attributes, so it cannot be matched to a particular
     * shareTrack event by id.
     */
    public static void shareTrackSuccess(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.SHARE_TRACK_SUCCESS)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    /**
     * App-level actions from here on send the country as their only attribute.
     */
    public static void shareApp(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.SHARE_APP)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void rateApp(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.RATE_APP)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void moreApp(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.MORE_APP)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void clickNotification(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.CLICK_NOTIFICATION)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    /**
     * Each interstitial trigger logs its own event name with only the country attached; the seven
     * methods differ just in the constant used.
     */
    public static void intersOnPlay(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.INTERSTITIAL_ON_PLAY)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void intersOnResume(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.INTERSTITIAL_ON_RESUME)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void intersOnShare(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.INTERSTITIAL_ON_SHARE)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void intersOnChoosePlaylist(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.INTERSTITIAL_ON_CHOOSE_PLAYLIST)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void intersOnPause(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.INTERSTITIAL_ON_PAUSE)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void intersOnAddFavorite(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.INTERSTITIAL_ON_ADD_FAVORITE)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void intersOnSetTimers(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.INTERSTITIAL_ON_SET_TIMERS)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }


    /**
     * Pairs with purchasedAdsFreeFailed; the two are told apart by event name, not by an
     * attribute.
     */
    public static void purchasedAdsFreeSuccess(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.PURCHASED_ADS_FREE_SUCCESS)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    /**
     * The caller's responseCode is stored as a numeric attribute next to the country, so failures
     * can be broken down by code.
     */
    public static void purchasedAdsFreeFailed(Context context, int responseCode){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.PURCHASED_ADS_FREE_FAILED)
                .putCustomAttribute("Response Code", responseCode)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    /**
     * The three rate-dialog methods differ only in event name, one per choice the dialog offers.
     */
    public static void rateDialogOk(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.RATE_DIALOG_OK)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void rateDialogLater(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.RATE_DIALOG_LATER)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void rateDialogNever(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.RATE_DIALOG_NEVER)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

}
