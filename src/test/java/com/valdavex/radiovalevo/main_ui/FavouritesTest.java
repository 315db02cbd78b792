/*
 * Exercises the favourites list on the Pro screen. beforeStart seeds three liked tracks from the
 * stub server and fixes the server clock. The tests then drive the like button, list rows, per-row
 * stop buttons, the preview panel and the ways the list closes. saved mirrors the order the tests
 * expect the list to have, and rows are checked against it by position, so any removal from the
 * list must be applied to saved as well. Playback is judged by the service's playing state and the
 * newest shadow media player's data source, while FavouritesPlayer reports which index plays.
 */
package com.valdavex.radiovalevo.main_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valdavex.radiovalevo.FavouritesPlayer;
import com.valdavex.radiovalevo.ProScreen;
import com.valdavex.radiovalevo.R;
import com.valdavex.radiovalevo.favourite_tracks.Favourites;
import com.valdavex.radiovalevo.track_list.Track;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import stubs.Host;
import stubs.StubServer;

public class FavouritesTest extends ProScreen {
    /**
     * Tracks in expected list order. Tests append or remove entries to match what they do to the
     * list.
     */
    private final List<Track> saved = new ArrayList<>();

    /** Three of the radio's tracks, liked in an earlier run; the radio 20 s into the fourth */
    @Override
    protected void beforeStart() throws Exception {
        // The lengths 200, 185 and 240 are summed past the base, so the extra 20 seconds land
        // inside the fourth entry. A later test depends on this, since it expects a seek of 20.
        Host.server().clock = Clock.fixed(Instant.ofEpochSecond(1210 * 1000 + 200 + 185 + 240 + 20), ZoneOffset.UTC);
        // Written before the activity starts, so the screen loads these tracks as already stored.
        Favourites favourites = new Favourites(RuntimeEnvironment.getApplication());
        for (StubServer.Entry entry : Host.server().entries.subList(0, 3)) {
            Track track = new Track(entry.name, Host.server().url(entry), "0:00", "default");
            favourites.addToFavourites(track);
            saved.add(track);
        }
    }

    /**
     * Rows appear only after layout passes, so this waits until the list has more than position
     * children before returning the child view.
     */
    private View row(int position) throws Exception {
        assertTrue(Host.idleUntil(() -> activity.rvFavourites.getChildCount() > position));
        return activity.rvFavourites.getChildAt(position);
    }

    /**
     * Reads the visibility once without waiting. Callers poll it through idleUntil.
     */
    private int stopButton(int position) {
        return activity.rvFavourites.getChildAt(position).findViewById(R.id.btn_stop).getVisibility();
    }

    /**
     * A row counts as playing only when the service plays and the newest player has that row's
     * saved URL. A player left over from the radio cannot pass this check.
     */
    private void playRow(int position) throws Exception {
        row(position).performClick();
        assertTrue(Host.idleUntil(() -> service.isPlaying()
                && players.get(players.size() - 1).getDataSource().equals(DataSource.toDataSource(saved.get(position).getUrl()))));
    }

    @Test
    public void likeSavesTheShownTrackAndTheButtonImageFollows() throws Exception {
        Track shown = activity.currentDisplayedTrack;
        // Starts from the shown track's current stored state, so the test holds whether or not it
        // was already liked.
        boolean liked = new Favourites(activity).hasTrackInList(shown);
        for (int tap = 0; tap < 2; tap++) {
            click(R.id.btn_like);
            liked = !liked;
            // The image changes at once on the tap. The wait that follows lets the button
            // re-enable before storage is read.
            assertEquals(liked ? R.drawable.ic_like_pressed : R.drawable.ic_like_unpressed,
                    shadowOf(activity.btnLike.getDrawable()).getCreatedFromResId());
            assertTrue(Host.idleUntil(() -> activity.btnLike.isEnabled()));
            assertEquals(liked, new Favourites(activity).hasTrackInList(shown));
        }
    }

    @Test
    public void aRowPlaysItsOwnTrackAndATapOrItsStopButtonStopsIt() throws Exception {
        click(R.id.btn_favourites);
        assertEquals(View.VISIBLE, activity.rvFavourites.getVisibility());
        assertEquals(saved.get(1).getAuthorName(), ((TextView) row(1).findViewById(R.id.tv_artist_name)).getText().toString());
        assertEquals(saved.get(1).getSongName(), ((TextView) row(1).findViewById(R.id.tv_song_title)).getText().toString());

        playRow(1);
        assertEquals(1, FavouritesPlayer.getInstance().getPlayingIndex());
        assertTrue(Host.idleUntil(() -> stopButton(1) == View.VISIBLE));
        assertEquals(View.GONE, stopButton(0));

        // Tapping the row that is playing stops it instead of restarting it.
        row(1).performClick();
        assertTrue(Host.idleUntil(() -> !service.isPlaying() && stopButton(1) == View.GONE));
        assertFalse(FavouritesPlayer.getInstance().isFavouritePlaying());

        playRow(0);
        assertTrue(Host.idleUntil(() -> stopButton(0) == View.VISIBLE));
        // The row's own stop button ends playback the same way as tapping the row.
        row(0).findViewById(R.id.btn_stop).performClick();
        assertTrue(Host.idleUntil(() -> !service.isPlaying() && stopButton(0) == View.GONE));
        assertFalse(FavouritesPlayer.getInstance().isFavouritePlaying());
    }

    @Test
    public void aTrackLikedPartWayPlaysFromItsStartFromItsRowAndAsTheNextFavourite() throws Exception {
        // The shown track is appended as index 3, which is the row that liking it adds.
        saved.add(activity.currentDisplayedTrack);
        assertEquals(20, activity.currentDisplayedTrack.getSeek());
        click(R.id.btn_like);
        assertTrue(Host.idleUntil(() -> activity.btnLike.isEnabled()));
        click(R.id.btn_favourites);
        playRow(3);
        // A position under 20000 ms shows the track started from its beginning, not from the 20 s
        // seek it had when liked.
        assertTrue(players.get(players.size() - 1).getCurrentPositionRaw() < 20000);

        playRow(2);
        // Moves the main looper on by the third entry's full length so that track ends and
        // playback moves to the next favourite.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Host.server().entries.get(2).duration));
        assertTrue(Host.idleUntil(() -> FavouritesPlayer.getInstance().getPlayingIndex() == 3 && service.isPlaying()
                && players.get(players.size() - 1).getDataSource().equals(DataSource.toDataSource(saved.get(3).getUrl()))));
        assertTrue(players.get(players.size() - 1).getCurrentPositionRaw() < 20000);
    }

    @Test
    public void afterARemovalWhileNonePlaysEachRowPlaysItsOwnTrack() throws Exception {
        click(R.id.btn_favourites);
        row(0).findViewById(R.id.fav_btn_more).performClick();
        click(R.id.preview_btn_delete);
        // Keeps saved aligned with the list after row 0 is deleted.
        saved.remove(0);
        // Lets the deletion settle so the row positions below refer to the shortened list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        playRow(1);
        playRow(0);
    }

    @Test
    public void closingAsksFirstWhileAFavouritePlays() throws Exception {
        click(R.id.btn_favourites);
        playRow(2);
        click(R.id.fab_close_favourites);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // While a favourite plays, closing first shows this confirmation dialog, and the list
        // stays open until the positive button is pressed.
        assertEquals("Завершить проигрывание?", shadowOf(dialog).getTitle().toString());
        assertEquals(View.VISIBLE, activity.rvFavourites.getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntilGone(R.id.rv_favourites));
        assertFalse(FavouritesPlayer.getInstance().isFavouritePlaying());
        assertTrue(Host.idleUntil(() -> !service.isPlaying()));

        click(R.id.btn_favourites);
        // With nothing playing, a tap on the global view closes the list with no dialog.
        activity.globalView.performClick();
        assertTrue(waitUntilGone(R.id.rv_favourites));
    }

    @Test
    public void previewActsOnItsTrackAndRemovingKeepsThePlayingRowRight() throws Exception {
        click(R.id.btn_favourites);
        playRow(2);
        // Opens the preview for row 0 while row 2 plays, so the later deletion moves the playing
        // row.
        row(0).findViewById(R.id.fav_btn_more).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.mini));
        assertEquals(saved.get(0).getSongName(), activity.previewTVTitle.getText().toString());

        click(R.id.preview_btn_google);
        Intent google = shadowOf(activity).getNextStartedActivity();
        // The Google search URL carries the Uri-encoded full track name.
        assertEquals("https://www.google.com/#q=" + android.net.Uri.encode(saved.get(0).getName()), google.getDataString());
        click(R.id.preview_btn_youtube);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith(android.net.Uri.encode(saved.get(0).getName())));
        click(R.id.preview_btn_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(saved.get(0).getName(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(R.id.preview_btn_delete);
        assertTrue(waitUntilGone(R.id.mini));
        assertFalse(new Favourites(activity).hasTrackInList(saved.get(0)));
        // After row 0 is deleted, the playing track moves from position 2 to 1. The stop button,
        // the player's index and its current track must all follow it.
        assertTrue(Host.idleUntil(() -> activity.rvFavourites.getAdapter().getItemCount() == 2 && stopButton(1) == View.VISIBLE));
        assertEquals(1, FavouritesPlayer.getInstance().getPlayingIndex());
        assertEquals(saved.get(2).getName(), FavouritesPlayer.getInstance().getCurrentTrack().getName());
    }

    @Test
    public void removingTheLastFavouriteClosesTheList() throws Exception {
        click(R.id.btn_favourites);
        // Deletes row 0 three times. expected is copied into a final local so the lambda can
        // capture it.
        for (int left = 3; left > 0; left--) {
            row(0).findViewById(R.id.fav_btn_more).performClick();
            click(R.id.preview_btn_delete);
            int expected = left - 1;
            assertTrue(Host.idleUntil(() -> activity.rvFavourites.getAdapter().getItemCount() == expected));
        }
        assertTrue(waitUntilGone(R.id.rv_favourites));
        assertTrue(new Favourites(activity).getFavourites().isEmpty());
    }

    @Test
    public void backClosesThePreviewThenTheList() throws Exception {
        click(R.id.btn_favourites);
        row(1).findViewById(R.id.fav_btn_more).performClick();
        // The first back press closes only the preview. The second closes the list.
        activity.onBackPressed();
        assertTrue(waitUntilGone(R.id.mini));
        assertEquals(View.VISIBLE, activity.rvFavourites.getVisibility());
        activity.onBackPressed();
        assertTrue(waitUntilGone(R.id.rv_favourites));
    }
}
