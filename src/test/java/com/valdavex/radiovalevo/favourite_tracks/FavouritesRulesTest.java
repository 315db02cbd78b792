/*
 * Checks two rules on track data. A name splits around its first " - " into an author and a song,
 * and the author is empty when there is no dash. Favourites stores tracks by name across
 * instances. Adding a name twice keeps the first copy's URL and artwork, removing needs only a
 * matching name, and a fresh Favourites on the same context reads back what an earlier one stored.
 */
package com.valdavex.radiovalevo.favourite_tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valdavex.radiovalevo.track_list.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavouritesRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aNameSplitsIntoAuthorAndSongAtTheFirstDash() {
        // The song is only the piece between the first and second dash, so "C" is dropped rather
        // than joined to the song.
        Track three = new Track("A - B - C", "u", "t", "art");
        assertEquals("A", three.getAuthorName());
        assertEquals("B", three.getSongName());
        Track plain = new Track("Only a title", "u", "t", "art");
        assertEquals("", plain.getAuthorName());
        assertEquals("Only a title", plain.getSongName());
    }

    @Test
    public void favouritesAreKeptOnceByNameAndSurviveARestart() {
        Favourites favourites = new Favourites(context);
        favourites.addToFavourites(new Track("Kira Vell - Paper Boats", "http://s/1", "Сейчас", "http://a/1"));
        // Same name with a different URL and artwork, so this add must be ignored and the earlier
        // copy kept.
        favourites.addToFavourites(new Track("Kira Vell - Paper Boats", "http://s/2", "Сейчас", "http://a/2"));
        favourites.addToFavourites(new Track("Mono Ferris - Cold Coffee", "http://s/3", "Сейчас", "default"));
        // The track passed in matches only by name, which is enough to remove the stored one.
        favourites.removeFromFavourites(new Track("Mono Ferris - Cold Coffee", "", "", ""));

        // A new instance reads what the first one stored, as after a restart.
        Favourites restarted = new Favourites(context);
        assertEquals(1, restarted.getFavourites().size());
        Track kept = restarted.getFavourites().get(0);
        assertEquals("Kira Vell - Paper Boats", kept.getName());
        assertEquals("http://s/1", kept.getUrl());
        assertEquals("http://a/1", kept.getArtwork());
        assertTrue(restarted.hasTrackInList(new Track("Kira Vell - Paper Boats", "", "", "")));
        assertFalse(restarted.hasTrackInList(new Track("Mono Ferris - Cold Coffee", "", "", "")));
    }
}
