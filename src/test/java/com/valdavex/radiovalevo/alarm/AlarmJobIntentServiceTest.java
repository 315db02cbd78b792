/*
 * Drives the alarm job's work method by hand with "TIMER" and "ALARM" intents while the Pro screen
 * and radio service run. The "WORK" flag in the "TIMER" preferences arms the job. A TIMER job
 * pauses playing radio and clears the flag. A second one, with the flag now cleared, leaves
 * playback alone. An ALARM job with the flag set opens ValevoProActivity carrying the ALARM
 * action, and a repeat opens nothing.
 */
package com.valdavex.radiovalevo.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.valdavex.radiovalevo.ProScreen;
import com.valdavex.radiovalevo.R;
import com.valdavex.radiovalevo.activity.ValevoProActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

public class AlarmJobIntentServiceTest extends ProScreen {
    @Test
    public void whileArmedTheTimerPausesThePlayingRadioOnceAndTheAlarmOpensTheProScreenOnce() throws Exception {
        SharedPreferences timer = activity.getSharedPreferences("TIMER", Context.MODE_PRIVATE);
        // Robolectric builds and creates the job, but its work method is called straight from the
        // test thread.
        AlarmJobIntentService job = Robolectric.buildService(AlarmJobIntentService.class).create().get();
        click(R.id.btn_play_pause);
        assertTrue(Host.idleUntil(() -> service.isPlaying()));

        timer.edit().putBoolean("WORK", true).apply();
        job.onHandleWork(new Intent("TIMER"));
        assertTrue(Host.idleUntil(() -> !service.isPlaying()));
        // The default of true means the check passes only if the job wrote false, not if the key
        // is missing.
        assertFalse(timer.getBoolean("WORK", true));
        click(R.id.btn_play_pause);
        assertTrue(Host.idleUntil(() -> service.isPlaying()));
        job.onHandleWork(new Intent("TIMER"));
        // The sleep and the looper idle give any pause the disarmed job might post time to land
        // before playback is checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());

        // Empties the queue of started activities so the next read sees only what the ALARM job
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        timer.edit().putBoolean("WORK", true).apply();
        job.onHandleWork(new Intent("ALARM"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ValevoProActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("ALARM", opened.getStringExtra("ACTION"));
        // The first ALARM cleared WORK, so this second call is disarmed and must open nothing.
        job.onHandleWork(new Intent("ALARM"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
