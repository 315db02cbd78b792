/*
 * Builds the media-style notification for RadioService and makes that service a foreground
 * service. The constructor caches resources and the compat manager from the service. Each call to
 * startNotify builds the notification anew from currentTrack and the given playback status, wiring
 * stop, play/pause and, in the Pro build, like buttons as PendingIntents that send action strings
 * back to RadioService. cancelNotify takes the service out of the foreground and removes the
 * notification.
 */
package com.valdavex.radiovalevo.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.valdavex.radiovalevo.FavouritesPlayer;
import com.valdavex.radiovalevo.R;
import com.valdavex.radiovalevo.Valevo;
import com.valdavex.radiovalevo.activity.ValevoFreeActivity;
import com.valdavex.radiovalevo.activity.ValevoProActivity;
import com.valdavex.radiovalevo.radio.RadioService;
import com.valdavex.radiovalevo.track_list.Track;

/**
 * Обёртка для показа уведомления при запуске Сервиса
 */
public class MediaNotificationManager {
    /**
     * Set from outside; if it is still null when startNotify runs, a placeholder track is stored
     * here and reused by later calls until it is replaced.
     */
    public Track currentTrack = null;
    /**
     * A single id for every post, so each startForeground call replaces the previous notification
     * instead of adding another.
     */
    public static final int NOTIFICATION_ID = 555; //Одно на все!

    // Константы
    private final String PRIMARY_CHANNEL = "PRIMARY_CHANNEL_ID";
    /**
     * The name of the notification channel as shown in the system's notification settings.
     */
    private final String PRIMARY_CHANNEL_NAME = "PRIMARY";
    
    // Variables
    private
    RadioService service;
    private String strAppName;
    private String strLiveBroadcast;
    private NotificationManagerCompat notificationManager;
    private Resources resources;

    /**
     * Конструктор
     * @param service - Ссылка на сервис
     */
    public MediaNotificationManager(RadioService service) {
        this.service = service;
        // Cached once so startNotify can decode the launcher bitmap without asking the service
        // again.
        resources = this.service.getResources();
        strAppName = resources.getString(R.string.app_name);
        strLiveBroadcast = resources.getString(R.string.live_broadcast);
        notificationManager = NotificationManagerCompat.from(service);
    }

    /**
     * Rebuilds and posts the notification. A null playbackStatus throws at equals; any status
     * other than the paused or idle strings keeps the pause icon and the pause action.
     */
    public void startNotify(String playbackStatus){
        System.out.println("startNotify запущен");
        int icon = R.drawable.ic_pause;
        PendingIntent playPauseAction = null;

        Bitmap bmp = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);

        // Действие при трёх состояниях кнопок плеера
        Intent serviceIntent = new Intent(service, RadioService.class);
        serviceIntent.setAction("com.mcakir.radio.player.ACTION_PAUSE");
        // Each action uses its own request code (1, 2, 3, 50), so the system keeps the
        // PendingIntents apart. Example: "PlaybackStatus_PAUSED" switches to the play icon with
        // ACTION_PLAY under code 2, while a playing status keeps ACTION_PAUSE under code 1.
        playPauseAction = PendingIntent.getService(service, 1, serviceIntent, 0);
        if (playbackStatus.equals("PlaybackStatus_PAUSED") ||
                playbackStatus.equals("PlaybackStatus_IDLE")) {
            icon = R.drawable.ic_play;
            serviceIntent.setAction("com.mcakir.radio.player.ACTION_PLAY");
            playPauseAction = PendingIntent.getService(service, 2, serviceIntent, 0);
        }

        // Кнопка закрыть
        Intent stopServiceIntent = new Intent(service, RadioService.class);
        stopServiceIntent.setAction("com.mcakir.radio.player.ACTION_STOP");
        PendingIntent stopAction = PendingIntent.getService(service, 3, stopServiceIntent, 0);

        // Кнопка like
        Intent likeServiceIntent = new Intent(service, RadioService.class);
        likeServiceIntent.setAction("com.mcakir.radio.player.ACTION_LIKE");
        PendingIntent likeAction = PendingIntent.getService(service, 50, likeServiceIntent, 0);

        // Build the notification object with the data to be shown
        Intent activity;
        // Tapping the notification opens the Pro or the Free activity depending on the build.
        // ACTION_MAIN plus CATEGORY_LAUNCHER make it the same intent the launcher uses.
        if(Valevo.isPro()){
            activity = new Intent(service, ValevoProActivity.class);
        } else {
            activity = new Intent(service, ValevoFreeActivity.class);
        }
        activity.setAction(Intent.ACTION_MAIN);
        activity.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = PendingIntent.getActivity(service,0,activity,0);

        // Clears the previously posted notification before the new one is built and posted under
        // the same id.
        notificationManager.cancel(NOTIFICATION_ID);

        // Notification channels exist only from API 26. IMPORTANCE_LOW makes no sound.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // This local variable shadows the compat manager field. The channel API needs the
            // framework NotificationManager.
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL, PRIMARY_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Creating a channel that already exists with the same values does nothing, so this
            // can safely repeat on every call.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Данные для уведомления
        System.out.println("Valevo: "+ Valevo.isPro());
        if(currentTrack == null){
            if(Valevo.isPro()) {
                currentTrack = new Track("Valevo Music - Загрузка", "", "", Valevo.getInstance().getDefaultArtwork());
            } else {
                currentTrack = new Track("Valevo Music - Бесплатная версия", "", "", Valevo.getInstance().getDefaultArtwork());
            }
        }

        NotificationCompat.Builder builder;
        // The title is the author and the text is the song. The large icon is always the bundled
        // default artwork, not the track's own image. Actions are indexed in the order they are
        // added: stop is 0 and play/pause is 1.
        builder = new NotificationCompat.Builder(service, PRIMARY_CHANNEL)
                .setSmallIcon(R.drawable.ic_sound_notification) // notification icon
                .setAutoCancel(false) // keep notification after click
                .setContentTitle(currentTrack.getAuthorName())
                .setContentText(currentTrack.getSongName())
                .setLargeIcon(BitmapFactory.decodeResource(Valevo.getInstance().getResources(),
                        R.drawable.default_artwork))
                .setColor(Color.parseColor("#5A73F5"))
                .setContentIntent(pendingIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(R.drawable.ic_close, "stop", stopAction)
                .addAction(icon, "pause", playPauseAction)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis())
                .setColorized(true)
                .setSubText("Играет");

        // Если включена версия про
        if(Valevo.isPro() && !FavouritesPlayer.getInstance().isFavouritePlaying()){
            // Смена случков like
            if(Valevo.getInstance().getFavourites().hasTrackInList(currentTrack)){
                // Added third, so like sits at index 2, which the compact view below refers to.
                // The pressed icon shows when the current track is already in favourites.
                builder.addAction(R.drawable.ic_like_pressed, "Like", likeAction);
            } else {
                builder.addAction(R.drawable.ic_like_unpressed, "Like", likeAction);
            }
            // go to diff positions
            builder.setStyle(new MediaStyle()
                    .setShowActionsInCompactView(0, 1, 2)
                    .setShowCancelButton(true)
                    .setCancelButtonIntent(stopAction)
                    .setMediaSession(service.getMediaSession().getSessionToken()));

        }  else { // Если не про(обычный)
            // go to diff positions
            builder.setStyle(new MediaStyle()
                    .setShowActionsInCompactView(0, 1)
                    .setShowCancelButton(true)
                    .setCancelButtonIntent(stopAction)
                    .setMediaSession(service.getMediaSession().getSessionToken()));
        }

        //Display the notification and place the service in the foreground
        service.startForeground(NOTIFICATION_ID, builder.build());
    }

    /**
     * Passing true also removes the notification posted under NOTIFICATION_ID.
     */
    public void cancelNotify() { service.stopForeground(true); }
}
