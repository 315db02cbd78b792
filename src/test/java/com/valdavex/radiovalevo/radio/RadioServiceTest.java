/*
 * Checks the radio service's foreground notification and how playback goes on after a track ends,
 * on the Pro screen. The notification takes its title and text from the track's author and song.
 * Its actions are exercised by handing their saved intents back to onStartCommand. The activity
 * its content intent opens depends on Valevo's pro flag. Track ends are reached by advancing the
 * main looper's clock past the remaining play time.
 */
package com.valdavex.radiovalevo.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;

import com.valdavex.radiovalevo.FavouritesPlayer;
import com.valdavex.radiovalevo.ProScreen;
import com.valdavex.radiovalevo.R;
import com.valdavex.radiovalevo.Valevo;
import com.valdavex.radiovalevo.activity.ValevoFreeActivity;
import com.valdavex.radiovalevo.activity.ValevoProActivity;
import com.valdavex.radiovalevo.favourite_tracks.Favourites;
import com.valdavex.radiovalevo.track_list.Track;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import stubs.Host;
import stubs.StubServer;

public class RadioServiceTest extends ProScreen {
    private Notification notification() {
        return shadowOf(service).getLastForegroundNotification();
    }

    /** Hands the service the intent behind the notification's action */
    private void tap(int action) {
        // Takes the Intent saved in the action's PendingIntent and passes it straight to
        // onStartCommand, the entry point the notification would reach.
        service.onStartCommand(shadowOf(notification().actions[action].actionIntent).getSavedIntent(), 0, 1);
    }

    /**
     * Waits until the newest player is playing url, then returns that player's shadow.
     */
    private ShadowMediaPlayer playing(String url) throws Exception {
        assertTrue(Host.idleUntil(() -> service.isPlaying()
                && players.get(players.size() - 1).getDataSource().equals(DataSource.toDataSource(url))));
        return players.get(players.size() - 1);
    }

    private String activityOf(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void notificationShowsTheTrackWithLikeOnProAndOpensTheScreenByPro() throws Exception {
        Track now = currentTrack();
        click(R.id.btn_play_pause);
        playing(now.getUrl());
        service.updateTrack(now);
        assertEquals(now.getAuthorName(), notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(now.getSongName(), notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // On Pro the notification has three actions, used by index elsewhere: 0 stops, 1 toggles
        // play and pause, 2 likes.
        assertEquals(3, notification().actions.length);
        assertEquals(ValevoProActivity.class.getName(), activityOf(notification()));

        // With the pro flag off, the like action is dropped and the content intent opens
        // ValevoFreeActivity.
        Valevo.setPro(false);
        service.updateTrack(now);
        assertEquals(2, notification().actions.length);
        assertEquals(ValevoFreeActivity.class.getName(), activityOf(notification()));
    }

    @Test
    public void notificationActionsPausePlayLikeAndStop() throws Exception {
        Track now = currentTrack();
        click(R.id.btn_play_pause);
        playing(now.getUrl());
        service.updateTrack(now);

        tap(1);
        assertTrue(Host.idleUntil(() -> activity.imgPlayPause.isShown()));
        assertFalse(service.isPlaying());
        tap(1);
        playing(now.getUrl());

        // The like is checked in the shared Valevo favourites, in a fresh Favourites that reads
        // storage, and in the screen's like image.
        tap(2);
        assertTrue(Valevo.getInstance().getFavourites().hasTrackInList(now));
        assertTrue(new Favourites(activity).hasTrackInList(now));
        assertEquals(R.drawable.ic_like_pressed, shadowOf(activity.btnLike.getDrawable()).getCreatedFromResId());
        assertTrue(Host.idleUntil(() -> activity.btnLike.isEnabled()));
        tap(2);
        assertFalse(Valevo.getInstance().getFavourites().hasTrackInList(now));
        assertTrue(Host.idleUntil(() -> activity.btnLike.isEnabled()));

        // Stop ends playback and also takes the service out of the foreground.
        tap(0);
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(Host.idleUntil(() -> activity.imgPlayPause.isShown()));
    }

    @Test
    public void whenATrackEndsTheRadioGoesOnWithTheCurrentTrackOrTheNextFavourite() throws Exception {
        Track now = currentTrack();
        service.play(now.getUrl(), now.getSeek());
        ShadowMediaPlayer player = playing(now.getUrl());
        int loads = players.size();
        // Idles for the time left in the track: duration seconds times 1000 minus the position.
        // For example, 200 s at 20000 ms idles 180000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now.getDuration() * 1000L - player.getCurrentPositionRaw()));
        assertTrue(Host.idleUntil(() -> service.isPlaying() && player.getState() == ShadowMediaPlayer.State.STARTED));
        assertEquals(DataSource.toDataSource(currentTrack().getUrl()), player.getDataSource());
        // The radio reloads the current track into the same player, so no new player is created.
        assertEquals(loads, players.size());

        StubServer.Entry first = Host.server().entries.get(0), second = Host.server().entries.get(1);
        for (StubServer.Entry entry : new StubServer.Entry[]{first, second})
            Valevo.getInstance().getFavourites().addToFavourites(new Track(entry.name, Host.server().url(entry), "0:00", "default"));
        // Rebuilds the queue from the two favourites and marks index 0 as playing, so the end of
        // the first track moves playback to index 1.
        FavouritesPlayer.getInstance().updateQueue(activity);
        FavouritesPlayer.getInstance().setPlayingStatus(true, 0);
        service.play(Host.server().url(first), 0);
        playing(Host.server().url(first));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(first.duration));
        playing(Host.server().url(second));
        assertEquals(1, FavouritesPlayer.getInstance().getPlayingIndex());
    }
}
