/*
 * Bound and started service around a single MediaPlayer: play resets it, loads a url and prepares
 * it asynchronously, and the prepared listener seeks and starts. Every status change goes through
 * setStatus, which stores the status, shows or cancels the media notification and posts the status
 * string on EventBus. Intents with the four actions drive play, pause, stop and like. When a track
 * ends, the next one is fetched from ValevoAPI, after FavouritesPlayer has advanced if a favourite
 * was playing.
 */
package com.valdavex.radiovalevo.radio;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;

import com.valdavex.radiovalevo.FavouritesPlayer;
import com.valdavex.radiovalevo.Valevo;
import com.valdavex.radiovalevo.api.ValevoAPI;
import com.valdavex.radiovalevo.favourite_tracks.Favourites;
import com.valdavex.radiovalevo.notification.MediaNotificationManager;
import com.valdavex.radiovalevo.track_list.Track;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * Plays the radio's stream urls, posts each playback status on EventBus and keeps the media
 * notification in step with it.
 */
public class RadioService extends Service {
    public static final String ACTION_PLAY = "com.mcakir.radio.player.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.mcakir.radio.player.ACTION_PAUSE";
    public static final String ACTION_STOP = "com.mcakir.radio.player.ACTION_STOP";
    public static final String ACTION_LIKE = "com.mcakir.radio.player.ACTION_LIKE";

    private final IBinder binder = new LocalBinder();
    /**
     * API callbacks are posted through this main-looper handler, so play reached from
     * playCurrentTrack runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private MediaSessionCompat mediaSession;
    private MediaNotificationManager notificationManager;
    /**
     * Starts idle, so updateTrack only stores a track until playback begins.
     */
    private String status = "PlaybackStatus_IDLE";
    /** Seconds of the track already played when it is prepared */
    private int seek;

    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSessionCompat(this, "RadioService");
        notificationManager = new MediaNotificationManager(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can receive a null intent, which matches no action and does nothing.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action)) playCurrentTrack();
        else if (ACTION_PAUSE.equals(action)) pause();
        else if (ACTION_STOP.equals(action)) stop();
        else if (ACTION_LIKE.equals(action)) like();
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    public void play(String url, int seek) {
        this.seek = seek;
        // The player and its three listeners are created once and reused for every later url.
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(mp -> {
                // seek is in seconds and seekTo takes milliseconds, so 42 becomes 42000; the field
                // is read here, so the most recent play call's value is used.
                mp.seekTo(this.seek * 1000);
                mp.start();
                setStatus("PlaybackStatus_PLAYING");
            });
            player.setOnCompletionListener(mp -> {
                if (FavouritesPlayer.getInstance().isFavouritePlaying()) FavouritesPlayer.getInstance().next();
                playCurrentTrack();
            });
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            player.setOnErrorListener((mp, what, extra) -> {
                setStatus("PlaybackStatus_ERROR");
                return true;
            });
        }
        // reset returns the player to its idle state from any other state, and setDataSource needs
        // that state.
        player.reset();
        try {
            player.setDataSource(url);
            setStatus("PlaybackStatus_LOADING");
            player.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            setStatus("PlaybackStatus_ERROR");
        }
    }

    /** Plays what the radio plays now, or the favourite in play */
    private void playCurrentTrack() {
        ValevoAPI.getCurrentTrack(this, track -> handler.post(() -> play(track.getUrl(), track.getSeek())));
    }

    public void pause() {
        // The status turns PAUSED even when nothing was playing.
        if (isPlaying()) player.pause();
        setStatus("PlaybackStatus_PAUSED");
    }

    public void stop() {
        // reset rather than release keeps the player for the next play call.
        if (player != null) player.reset();
        setStatus("PlaybackStatus_IDLE");
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public int getAudioSessionId() {
        return player == null ? 0 : player.getAudioSessionId();
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    /** The track the notification shows, refreshed while it shows */
    public void updateTrack(Track track) {
        notificationManager.currentTrack = track;
        // While idle the notification is cancelled, so the track is only stored until playback
        // starts.
        if (!status.equals("PlaybackStatus_IDLE")) notificationManager.startNotify(status);
    }

    private void like() {
        Track track = notificationManager.currentTrack;
        Favourites favourites = Valevo.getInstance().getFavourites();
        // Toggles the notification's current track: it is removed if it is already a favourite and
        // added if not.
        if (favourites.hasTrackInList(track)) favourites.removeFromFavourites(track);
        else favourites.addToFavourites(track);
        // Rebuilds the favourites queue so it reflects the change straight away.
        FavouritesPlayer.getInstance().updateQueue(this);
        notificationManager.startNotify(status);
        // A plain string event, separate from the status strings that setStatus posts.
        EventBus.getDefault().post("updateLike");
    }

    private void setStatus(String status) {
        this.status = status;
        // IDLE removes the notification; any other status shows it with that status.
        if (status.equals("PlaybackStatus_IDLE")) notificationManager.cancelNotify();
        else notificationManager.startNotify(status);
        EventBus.getDefault().post(status);
    }

    @Override
    public void onDestroy() {
        if (player != null) player.release();
        mediaSession.release();
        super.onDestroy();
    }
}
