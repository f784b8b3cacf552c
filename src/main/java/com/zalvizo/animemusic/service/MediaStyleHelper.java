/*
 * Builds the start of a media notification for the given song. It returns null when there is no
 * song. On Android O and later it first registers the notification channel, and calling that again
 * with the same id only updates the channel. The title comes from the song and the text from the
 * session's current metadata. Dismissing the notification sends a stop media-button intent. No
 * icon, actions or style are set here, so the caller must add them before posting.
 */
package com.zalvizo.animemusic.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.utils.Constant;

public class MediaStyleHelper {

    public static NotificationCompat.Builder from(Context context, MediaSessionCompat mediaSession, Song song) {
        if (song == null) {
            return null;
        }
        MediaControllerCompat controller = mediaSession.getController();

        // Channels are required from O on; IMPORTANCE_LOW shows the notification without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(Constant.CHANNEL_ID,
                    Constant.CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(Constant.CHANNEL_DESCRIPTION);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constant.CHANNEL_ID);
        builder.setContentTitle(song.getTitle())
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Metadata is null until the session has been given some, and then the notification has a
        // title but no content text.
        MediaMetadataCompat metadata = controller.getMetadata();
        if (metadata != null) {
            MediaDescriptionCompat description = metadata.getDescription();
            builder.setContentText(description.getSubtitle());
        }
        return builder;
    }
}
