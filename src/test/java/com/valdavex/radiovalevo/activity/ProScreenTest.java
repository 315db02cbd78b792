/*
 * Robolectric tests of the pro screen, built on ProScreen's setup. They cover the live track's
 * text and artwork, the timed refresh and the repeater threads it runs, play and pause, the
 * last-tracks scroller, likes made while browsing it, the chat panel and the once-per-version
 * update banner.
 */
package com.valdavex.radiovalevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.valdavex.radiovalevo.ProScreen;
import com.valdavex.radiovalevo.R;
import com.valdavex.radiovalevo.favourite_tracks.Favourites;
import com.valdavex.radiovalevo.track_list.Track;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import stubs.Host;

public class ProScreenTest extends ProScreen {
    @Test
    public void showsTheTrackPlayingNowWithItsArtwork() throws Exception {
        // Asked from the API directly, so it can be compared with what the screen shows.
        Track now = currentTrack();
        assertEquals(now.getAuthorName(), activity.tvArtistName.getText().toString());
        assertEquals(now.getSongName(), activity.tvSongName.getText().toString());
        // The label the screen uses for the live track.
        assertEquals("Сейчас играет", activity.nowPlayText.getText().toString());
        assertEquals(now.getArtwork(), activity.currentDisplayedTrack.getArtwork());
        // The artwork url points at the loopback host on any port, with one digit before the
        // 300x300 size part.
        assertTrue(now.getArtwork(), now.getArtwork().matches("http://127\\.0\\.0\\.1:\\d+/artwork/\\d/300x300bb\\.jpg"));
        assertEquals(View.VISIBLE, visibility(R.id.card_view_art_work));
        // The background image loads asynchronously, so the test waits for it.
        assertTrue(Host.idleUntil(() -> activity.imgArtWorkBackground.getDrawable() != null));
    }

    @Test
    public void refreshesAfterTheRemainingTimeAndWhenTheTrackChanges() throws Exception {
        int[] seconds = new int[1];
        // A track with another name stands in for the current one, so updatePlayableTrack sees a
        // change; the wait below expects its id of 0 to be replaced.
        activity.currentPlayingTrack = new Track(0, "Someone - Something else", "", 0, "default", 100);
        // The callback receives the seconds left until the next refresh.
        activity.updatePlayableTrack(remaining -> seconds[0] = remaining);
        assertTrue(Host.idleUntil(() -> seconds[0] != 0 && activity.currentPlayingTrack.getId() != 0));
        Track now = currentTrack();
        // Seconds left equals duration minus seek, within 2: duration 200 and seek 50 give 148 to
        // 152.
        assertEquals(now.getDuration() - now.getSeek(), seconds[0], 2);
        assertEquals(now.getName(), activity.currentDisplayedTrack.getName());
        assertEquals(now.getSongName(), activity.tvSongName.getText().toString());
    }

    @Test
    public void destroyingTheScreenEndsItsRefreshes() throws Exception {
        // Threads running startAPIRepeater, gathered while they are alive.
        Set<Thread> repeaters = new HashSet<>();
        assertTrue(Host.idleUntil(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (Arrays.toString(thread.getStackTrace()).contains("startAPIRepeater")) repeaters.add(thread);
            return !repeaters.isEmpty();
        }));
        // Destroying the screen must stop every repeater it started.
        controller.pause().stop().destroy();
        assertTrue(Host.idleUntil(() -> repeaters.stream().noneMatch(Thread::isAlive)));
    }

    @Test
    public void playLoadsThenPlaysAndASecondTapPauses() throws Exception {
        Track now = currentTrack();
        click(R.id.btn_play_pause);
        // The loading indicator shows at once, before the player is prepared.
        assertEquals(View.VISIBLE, visibility(R.id.indicator_loading));
        assertTrue(Host.idleUntil(() -> visibility(R.id.indicator_playing) == View.VISIBLE));
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(now.getUrl()), player.getDataSource());
        // The position must be at least seek times 1000 ms, so playback started from the seek.
        assertTrue(player.getCurrentPositionRaw() >= now.getSeek() * 1000);
        assertEquals(View.GONE, visibility(R.id.img_play_pause));

        click(R.id.img_play_pause);
        assertTrue(Host.idleUntil(() -> visibility(R.id.img_play_pause) == View.VISIBLE));
        assertFalse(service.isPlaying());
    }

    @Test
    public void lastTracksFollowTheScrollerAndCloseBackOnTheCurrentTrack() throws Exception {
        Track now = currentTrack();
        click(R.id.btn_last_tracks_not_touch);
        assertEquals(View.VISIBLE, visibility(R.id.last_tracks_scroll));
        assertEquals(View.VISIBLE, visibility(R.id.btn_last_tracks_touch));
        // The scroller holds six tracks.
        assertEquals(6, activity.lastTracksScroll.getAdapter().getItemCount());
        // Opening the scroller keeps the live track shown first.
        assertTrue(Host.idleUntil(() -> "Сейчас играет".equals(activity.nowPlayText.getText().toString())));
        assertEquals(now.getName(), activity.currentDisplayedTrack.getName());

        // Moving to position 0 leaves the live track, so the label switches to a played-at time in
        // HH:MM form.
        activity.lastTracksScroll.scrollToPosition(0);
        assertTrue(Host.idleUntil(() -> activity.nowPlayText.getText().toString().matches("Играло в \\d\\d:\\d\\d")));
        assertFalse(now.getName().equals(activity.currentDisplayedTrack.getName()));
        // The song name follows the track shown in the scroller.
        assertEquals(activity.currentDisplayedTrack.getSongName(), activity.tvSongName.getText().toString());

        // Closing the scroller goes back to the live track.
        click(R.id.btn_last_tracks_touch);
        assertEquals(View.GONE, visibility(R.id.last_tracks_scroll));
        assertTrue(Host.idleUntil(() -> now.getSongName().equals(activity.tvSongName.getText().toString())));

        click(R.id.btn_last_tracks_not_touch);
        // Back closes an open scroller instead of leaving the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(R.id.last_tracks_scroll));
        assertEquals(View.VISIBLE, visibility(R.id.btn_last_tracks_not_touch));
    }

    @Test
    public void closingTheLastTracksLeavesTheFavouritesAsTheyWere() throws Exception {
        Track now = currentTrack();
        // The button is disabled while a like is saved, so the test waits for it to come back.
        click(R.id.btn_like);
        assertTrue(Host.idleUntil(() -> activity.btnLike.isEnabled()));
        Track older = openLastTracksOnTheOldest();
        click(R.id.btn_last_tracks_touch);
        assertTrue(Host.idleUntil(() -> now.getSongName().equals(activity.tvSongName.getText().toString())));
        // Only the live track was liked; browsing the older one added nothing.
        assertFalse(new Favourites(activity).hasTrackInList(older));
        assertTrue(new Favourites(activity).hasTrackInList(now));
        // The like button shows its pressed image again for the live track.
        assertEquals(R.drawable.ic_like_pressed, shadowOf(activity.btnLike.getDrawable()).getCreatedFromResId());

        // Unlikes the live track, then likes the oldest track while it is shown.
        click(R.id.btn_like);
        assertTrue(Host.idleUntil(() -> activity.btnLike.isEnabled()));
        openLastTracksOnTheOldest();
        click(R.id.btn_like);
        assertTrue(Host.idleUntil(() -> activity.btnLike.isEnabled()));
        activity.onBackPressed();
        assertTrue(Host.idleUntil(() -> now.getSongName().equals(activity.tvSongName.getText().toString())));
        assertTrue(new Favourites(activity).hasTrackInList(older));
        assertFalse(new Favourites(activity).hasTrackInList(now));
        // Back to the live track, which is no longer a favourite, so the unpressed image shows.
        assertEquals(R.drawable.ic_like_unpressed, shadowOf(activity.btnLike.getDrawable()).getCreatedFromResId());
    }

    /**
     * Opens the scroller, moves to position 0 and returns the track then shown.
     */
    private Track openLastTracksOnTheOldest() throws Exception {
        click(R.id.btn_last_tracks_not_touch);
        activity.lastTracksScroll.scrollToPosition(0);
        assertTrue(Host.idleUntil(() -> activity.nowPlayText.getText().toString().startsWith("Играло в")));
        return activity.currentDisplayedTrack;
    }

    @Test
    public void chatPanelSlidesInAndOut() throws Exception {
        assertEquals(View.GONE, visibility(R.id.slide_chat));
        click(R.id.btn_chat);
        assertEquals(View.VISIBLE, visibility(R.id.slide_chat));
        click(R.id.txt_btn_hide_chat);
        // Hiding is animated, so the test waits until the panel is gone.
        assertTrue(waitUntilGone(R.id.slide_chat));
    }

    @Test
    public void updateBannerShowsOncePerVersionAndItsButtonClosesIt() {
        assertEquals(View.VISIBLE, visibility(R.id.update_banner));
        click(R.id.btn_banner);
        assertEquals(View.GONE, visibility(R.id.update_banner));
        // A second screen reads the same saved version, so the banner stays hidden.
        ValevoProActivity again = Robolectric.buildActivity(ValevoProActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.update_banner).getVisibility());
    }
}
