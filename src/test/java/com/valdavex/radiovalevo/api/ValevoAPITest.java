/*
 * Checks the API client against the shared stub server from Host, whose entries list is the
 * playlist it serves. Each call reports through a callback that completes a CompletableFuture, and
 * the test waits on that future with a 10-second timeout. Entries are matched to tracks by name,
 * and artwork paths are built from the entry's position. One test empties the shared entries and
 * restores them afterwards, so the list stays whole for other tests that use the same server.
 */
package com.valdavex.radiovalevo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valdavex.radiovalevo.itunes.ITunesSearchApi;
import com.valdavex.radiovalevo.track_list.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.Host;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ValevoAPITest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = Host.server();
    }

    /**
     * Scans the server's entries for an exact name and returns its index, or -1 when none matches.
     */
    private int indexOf(String name) {
        for (int i = 0; i < server.entries.size(); i++) if (server.entries.get(i).name.equals(name)) return i;
        return -1;
    }

    @Test
    public void currentTrackComesWithTheArtworkFound() throws Exception {
        CompletableFuture<Track> received = new CompletableFuture<>();
        ValevoAPI.getCurrentTrack(context, received::complete);
        Track track = received.get(10, TimeUnit.SECONDS);
        StubServer.Entry entry = server.entries.get(indexOf(track.getName()));
        assertEquals(server.url(entry), track.getUrl());
        assertEquals(entry.duration, track.getDuration());
        assertTrue(track.getSeek() >= 0 && track.getSeek() < entry.duration);
        // The artwork path uses a one-based index: the entry at index 0 gives
        // /artwork/1/300x300bb.jpg.
        assertEquals(server.base + "/artwork/" + (indexOf(track.getName()) + 1) + "/300x300bb.jpg", track.getArtwork());
    }

    @Test
    public void lastTracksComeOldestFirstWithTheStartTimesDerivedFromTheDurations() throws Exception {
        CompletableFuture<ArrayList<Track>> received = new CompletableFuture<>();
        // Captured in seconds before the request, as the anchor from which the start times are
        // walked back.
        long now = System.currentTimeMillis() / 1000;
        ValevoAPI.getLastTracks(context, received::complete);
        List<Track> tracks = received.get(10, TimeUnit.SECONDS);
        assertEquals(server.entries.size(), tracks.size());
        // The newest track is last and is not checked. The loop starts at the second-to-last
        // track, and each step subtracts that track's own duration from the running start.
        long start = now;
        for (int i = tracks.size() - 2; i >= 0; i--) {
            int index = indexOf(tracks.get(i).getName());
            // Each earlier track must be the playlist entry just before the later one, with
            // wrap-around: with 5 entries, a track after index 0 must be index 4, since (0 + 5 -
            // 1) % 5 = 4.
            assertEquals((indexOf(tracks.get(i + 1).getName()) + server.entries.size() - 1) % server.entries.size(), index);
            start -= server.entries.get(index).duration;
            String expected = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(start * 1000));
            // A second accepted HH:mm, two seconds later, covers a minute boundary crossed between
            // capturing now and the server computing its times.
            String later = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(start * 1000 + 2000));
            assertTrue(tracks.get(i).getTime(), tracks.get(i).getTime().equals(expected) || tracks.get(i).getTime().equals(later));
            assertTrue(tracks.get(i).getArtwork().endsWith("/artwork/" + (index + 1) + "/300x300bb.jpg"));
        }
    }

    @Test
    public void anEmptyLastTracksListGivesNull() throws Exception {
        // Keeps a copy of the shared entries so the finally block can put them back for other
        // tests.
        List<StubServer.Entry> entries = new ArrayList<>(server.entries);
        server.entries.clear();
        try {
            CompletableFuture<ArrayList<Track>> received = new CompletableFuture<>();
            ValevoAPI.getLastTracks(context, received::complete);
            assertNull(received.get(10, TimeUnit.SECONDS));
        } finally {
            server.entries.addAll(entries);
        }
    }

    @Test
    public void aSearchThatFindsNothingGivesDefault() throws Exception {
        CompletableFuture<String> artwork = new CompletableFuture<>();
        ITunesSearchApi.search("Nobody - Nothing", context, artwork::complete);
        // An iTunes search that finds nothing reports the literal "default" instead of an artwork
        // URL.
        assertEquals("default", artwork.get(10, TimeUnit.SECONDS));
    }
}
