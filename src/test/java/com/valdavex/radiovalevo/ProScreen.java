/*
 * Abstract Robolectric base for pro-screen tests. Before each test it resets shared static state,
 * starts Host, records every MediaPlayer created and lets a subclass prepare. It then opens
 * ValevoProActivity and waits until the screen shows a song and the manager is bound to Host's
 * service. After each test it stops the screen and ends the background threads the screen left.
 */
package com.valdavex.radiovalevo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.valdavex.radiovalevo.activity.ValevoProActivity;
import com.valdavex.radiovalevo.api.ValevoAPI;
import com.valdavex.radiovalevo.radio.RadioManager;
import com.valdavex.radiovalevo.radio.RadioService;
import com.valdavex.radiovalevo.track_list.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Host;

/** Opens the pro screen (started directly, as behind the subscription check) on the stand-in radio */
@RunWith(RobolectricTestRunner.class)
public abstract class ProScreen {
    protected final List<ShadowMediaPlayer> players = new ArrayList<>();
    protected RadioService service;
    protected ActivityController<ValevoProActivity> controller;
    protected ValevoProActivity activity;

    @Before
    public void openProScreen() throws Exception {
        Valevo.setPro(true);
        // Cleared so the wait below can only pass once this test's binding has set the service
        // again.
        RadioManager.service = null;
        // The singleton outlives a test, so any favourite still marked as playing is dropped.
        FavouritesPlayer.getInstance().setPlayingStatus(false);
        service = Host.start();
        Host.server().clock = Clock.fixed(Instant.now(), ZoneOffset.UTC);
        // Each shadow is appended as it is created, so the last item in the list is the newest
        // player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Runs after Host is up and before the activity exists, so anything set here is seen when
        // the screen starts.
        beforeStart();
        controller = Robolectric.buildActivity(ValevoProActivity.class).setup();
        activity = controller.get();
        // Fails the setup unless both a song name is shown and the manager holds the same service
        // instance Host started.
        assertTrue(Host.idleUntil(() -> activity.tvSongName.getText().length() > 0 && RadioManager.service == service));
    }

    /** What a test sets up before the screen opens */
    protected void beforeStart() throws Exception {
    }

    /** Ends the screen's work as the end of its process would: its repeater and requests */
    @After
    public void closeProScreen() throws Exception {
        // Skipped when a test has already destroyed the screen.
        if (!activity.isDestroyed()) controller.pause().stop();
        // Threads are found by a method name in their stacks: any thread inside startAPIRepeater
        // is interrupted.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (Arrays.toString(thread.getStackTrace()).contains("startAPIRepeater")) thread.interrupt();
        // Then each thread inside HttpRequest gets up to five seconds to finish.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (Arrays.toString(thread.getStackTrace()).contains("HttpRequest")) thread.join(5000);
        // Runs the main-thread tasks those threads posted, so none of them spills into the next
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** The track the radio API gives now */
    protected Track currentTrack() throws Exception {
        // A one-item array, because the callback can only assign into an effectively final
        // variable.
        Track[] now = new Track[1];
        ValevoAPI.getCurrentTrack(activity, track -> now[0] = track);
        assertTrue(Host.idleUntil(() -> now[0] != null));
        return now[0];
    }

    protected boolean waitUntilGone(int id) throws Exception {
        return Host.idleUntil(() -> visibility(id) == View.GONE);
    }
}
