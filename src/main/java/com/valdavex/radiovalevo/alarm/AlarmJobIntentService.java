package com.valdavex.radiovalevo.alarm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.valdavex.radiovalevo.Valevo;
import com.valdavex.radiovalevo.activity.ValevoProActivity;
import com.valdavex.radiovalevo.api.ValevoAPI;
import com.valdavex.radiovalevo.track_list.Track;

public class AlarmJobIntentService extends JobIntentService {
    String TAG="AlarmJobIntentService";
    @Override
    protected void onHandleWork(Intent intent) {
        // Intents without an action are ignored.
        if (intent.getAction() != null) {
            Log.d(TAG,"Intent action:: " + intent.getAction());
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("TIMER", MODE_PRIVATE);
            // Both actions act only while WORK is true and then clear it, so each armed timer or
            // alarm fires once.
            if(preferences.getBoolean("WORK",false)){
                switch (intent.getAction()){
                    case "TIMER":
                        // The timer toggles playback only while something is playing; otherwise
                        // WORK stays true.
                        if(Valevo.getInstance().getRadioManager().isPlaying()){
                            getApplicationContext().getSharedPreferences("TIMER", MODE_PRIVATE).edit().putBoolean("WORK",false).apply();
                            // onHandleWork runs on a worker thread, so the track lookup and
                            // playback toggle are posted to the UI thread; the activity from
                            // Valevo must be set by then.
                            Valevo.getInstance().getValevoProActivity().runOnUiThread(() -> ValevoAPI.getCurrentTrack(Valevo.getInstance().getValevoProActivity(),
                                    (Track track) -> Valevo.getInstance().getRadioManager().playOrPause(track.getUrl(), track.getSeek())));
                        }
                        break;
                    case "ALARM":
                        getApplicationContext().getSharedPreferences("TIMER", MODE_PRIVATE).edit().putBoolean("WORK", false).apply();
                        Intent newIntent = new Intent(this, ValevoProActivity.class);
                        // NEW_TASK is required to start an activity from a service.
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        newIntent.putExtra("ACTION", intent.getAction());
                        startActivity(newIntent);
                        break;
                }
            }
            // This method is invoked on the worker thread with a request to process.
            // Only one Intent is processed at a time, but the processing happens on a
            // worker thread that runs independently from other application logic.
            // So, if this code takes a long time, it will hold up other requests to
            // the same JobIntentService, but it will not hold up anything else.
            // When all requests have been handled, the JobIntentService stops itself.
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"onDestroy");
    }
}
