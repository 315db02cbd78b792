/*
 * Covers the Pro screen's side panels: the "more" floating menu, the equalizer slide, and the
 * timer/alarm slide with its foreground service. The timer tests go through the "TIMER"
 * preferences keys WORK, isAlarm, minutes, updateAlarm and AlarmTime. The panel writes these keys,
 * and the tests check that MyForeGroundService clears WORK and updateAlarm when the alarm fires.
 * The service tests build MyForeGroundService with Robolectric and pick out the threads it starts
 * by name, so they can check that destroying it ends its polling.
 */
package com.valdavex.radiovalevo.main_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.valdavex.radiovalevo.ProScreen;
import com.valdavex.radiovalevo.R;
import com.valdavex.radiovalevo.eq.EqualizerFragment;
import com.valdavex.radiovalevo.service.MyForeGroundService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.ghyeok.stickyswitch.widget.StickySwitch;
import stubs.Host;

public class PanelsTest extends ProScreen {
    /**
     * The menu's sub-action buttons are direct children of the activity's content frame, so they
     * are gathered by scanning that frame. The tests use index 0 to copy, 1 for Google and 2 for
     * YouTube.
     */
    private List<View> subActionButtons() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<View> buttons = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof SubActionButton) buttons.add(content.getChildAt(i));
        return buttons;
    }

    @Test
    public void moreMenuCopiesTheTrackNameAndSearchesGoogleAndYoutube() throws Exception {
        String name = activity.currentDisplayedTrack.getName();
        click(R.id.btn_more);
        // The buttons appear after the menu opens, so this polls until all three are there.
        assertTrue(Host.idleUntil(() -> subActionButtons().size() == 3));
        List<View> buttons = subActionButtons();

        buttons.get(0).performClick();
        assertEquals("Название трека скопировано в буфер обмена", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(name, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        buttons.get(1).performClick();
        assertEquals("https://www.google.com/#q=" + android.net.Uri.encode(name), shadowOf(activity).getNextStartedActivity().getDataString());

        // With no YouTube app resolvable, the third button opens the web search URL.
        buttons.get(2).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.youtube.com/results?search_query=" + android.net.Uri.encode(name), browser.getDataString());

        // Registering a launcher activity for the YouTube package makes the app look installed.
        // The same button then sends ACTION_SEARCH to that package with the name as its "query"
        // extra.
        ResolveInfo youtube = new ResolveInfo();
        youtube.activityInfo = new ActivityInfo();
        youtube.activityInfo.packageName = "com.google.android.youtube";
        youtube.activityInfo.name = "Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.google.android.youtube"), youtube);
        buttons.get(2).performClick();
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, app.getAction());
        assertEquals("com.google.android.youtube", app.getPackage());
        assertEquals(name, app.getStringExtra("query"));
    }

    @Test
    public void equalizerSlidesInWithOneBarPerBandOnThePlayersSession() throws Exception {
        click(R.id.btn_eq);
        assertEquals(View.VISIBLE, visibility(R.id.slide_for_eq));
        assertTrue(Host.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container_for_eq) != null));
        EqualizerFragment fragment = (EqualizerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_for_eq);
        // The fragment must use the radio player's own audio session.
        assertEquals(activity.radioManager.getAudioSessionId(), fragment.audioSessionId);
        ViewGroup bands = (ViewGroup) fragment.getView();
        int bars = 0;
        for (int i = 0; i < bands.getChildCount(); i++) if (bands.getChildAt(i) instanceof SeekBar) bars++;
        // The expected bar count comes from a new Equalizer on the same session, so the check
        // follows whatever band count the platform reports.
        assertEquals(new android.media.audiofx.Equalizer(0, fragment.audioSessionId).getNumberOfBands(), bars);

        click(R.id.btn_hide_eq);
        assertTrue(waitUntilGone(R.id.slide_for_eq));
    }

    @Test
    public void armingSavesTheTimeStartsTheServiceForTomorrowIfPassedAndATimeChangeDisarms() throws Exception {
        SharedPreferences timer = activity.getSharedPreferences("TIMER", Context.MODE_PRIVATE);
        click(R.id.btn_timer);
        assertEquals(View.VISIBLE, visibility(R.id.slide_timer));
        click(R.id.txt_btn_timer);
        // Each default is the opposite of the expected value, so a missing key fails the check.
        assertFalse(timer.getBoolean("isAlarm", true));
        click(R.id.txt_btn_alarm);
        assertTrue(timer.getBoolean("isAlarm", false));

        // One minute before now, so the chosen time has already passed today and the alarm must
        // roll over to tomorrow.
        Calendar passed = Calendar.getInstance();
        passed.add(Calendar.MINUTE, -1);
        activity.timePicker.setHour(passed.get(Calendar.HOUR_OF_DAY));
        activity.timePicker.setMinute(passed.get(Calendar.MINUTE));
        activity.stickySwitch.performClick();
        assertTrue(timer.getBoolean("WORK", false));
        assertEquals(passed.get(Calendar.MINUTE), timer.getInt("minutes", -1));
        assertTrue(timer.getBoolean("updateAlarm", false));
        // The expected AlarmTime is that time with seconds zeroed, one day later. The 1000 ms
        // delta covers the milliseconds still on the calendar.
        passed.set(Calendar.SECOND, 0);
        passed.add(Calendar.DATE, 1);
        assertEquals(passed.getTimeInMillis(), timer.getLong("AlarmTime", 0), 1000);
        Intent started;
        // Other services may have started earlier, so started services are taken off the queue
        // until the foreground alarm service comes up.
        do started = shadowOf(activity).getNextStartedService();
        while (!started.getComponent().getClassName().equals(MyForeGroundService.class.getName()));

        // Moving the picker by one minute after arming, with 59 wrapping to 0, must disarm the
        // alarm and uncheck the switch.
        activity.timePicker.setMinute((passed.get(Calendar.MINUTE) + 1) % 60);
        assertFalse(timer.getBoolean("WORK", true));
        assertFalse(activity.stickySwitch.isChecked());
    }

    /** The alarm service's polling threads, but for those already there before */
    private static Set<Thread> pollingThreadsBut(Set<Thread> before) {
        // Only threads named "ServiceStartArguments" that were absent from before count, so
        // threads left by earlier tests are ignored.
        Set<Thread> started = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals("ServiceStartArguments") && !before.contains(thread)) started.add(thread);
        return started;
    }

    @Test
    public void whenDueTheServicePlaysResetsThePanelAndItsStopActionStopsIt() throws Exception {
        SharedPreferences timer = activity.getSharedPreferences("TIMER", Context.MODE_PRIVATE);
        click(R.id.btn_timer);
        // Puts the switch in its RIGHT position so the panel has state for the firing service to
        // reset.
        activity.stickySwitch.setDirection(StickySwitch.Direction.RIGHT);
        timer.edit().putBoolean("WORK", true).putBoolean("updateAlarm", true)
                .putLong("AlarmTime", Calendar.getInstance().getTimeInMillis() - 1000).apply();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // One start command with a non-null intent must start exactly one polling thread.
        ServiceController<MyForeGroundService> controller = Robolectric.buildService(MyForeGroundService.class, new Intent()).create().startCommand(0, 1);
        Set<Thread> polling = pollingThreadsBut(before);
        assertEquals(1, polling.size());
        MyForeGroundService alarm = controller.get();
        assertTrue(Host.idleUntil(() -> service.isPlaying()));
        assertTrue(waitUntilGone(R.id.slide_timer));
        assertFalse(timer.getBoolean("WORK", true));
        assertFalse(timer.getBoolean("updateAlarm", true));

        // The "Stop service" action makes the service stop itself. Destroying it afterwards must
        // let every polling thread it started finish.
        alarm.onStartCommand(new Intent(alarm, MyForeGroundService.class).setAction("Stop service"), 0, 2);
        assertTrue(shadowOf(alarm).isStoppedBySelf());
        controller.destroy();
        assertTrue(Host.idleUntil(() -> polling.stream().noneMatch(Thread::isAlive)));
    }

    @Test
    public void aStickyRestartWithNoIntentStartsPollingUnderItsNotification() throws Exception {
        ServiceController<MyForeGroundService> controller = Robolectric.buildService(MyForeGroundService.class).create();
        // A null intent, as on a sticky restart, must still bring the service to the foreground
        // with a notification.
        controller.get().onStartCommand(null, 0, 1);
        assertTrue(Host.idleUntil(() -> shadowOf(controller.get()).getLastForegroundNotification() != null));
        controller.destroy();
    }
}
