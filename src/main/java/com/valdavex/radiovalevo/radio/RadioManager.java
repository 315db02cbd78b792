/*
 * Keeps one application-wide manager, stored in Valevo, that binds RadioService and passes
 * playback calls on to the service the binding returns. The static service field is filled by the
 * connection callbacks, so play, playOrPause and stop need bind to have completed first.
 * isPlaying, getAudioSessionId and updateNotification fall back to false, 0 or no action while the
 * service is unbound.
 */
package com.valdavex.radiovalevo.radio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valdavex.radiovalevo.Valevo;
import com.valdavex.radiovalevo.track_list.Track;

/**
 * The app's one link to RadioService: binds it and hands it the playback calls.
 */
public class RadioManager {
    /** Set while the service is bound */
    public static RadioService service;

    private final Context context;
    private boolean isBound = false;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((RadioService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private RadioManager(Context context) {
        this.context = context;
    }

    /**
     * Uses the application context, so the manager outlives the activity that first asks for it.
     */
    public static RadioManager with(Context context) {
        if (Valevo.getInstance().getRadioManager() == null)
            Valevo.getInstance().setRadioManager(new RadioManager(context.getApplicationContext()));
        return Valevo.getInstance().getRadioManager();
    }

    public void bind() {
        // bindService returns false when the bind fails, leaving isBound false, and unbind then
        // skips unbindService.
        isBound = context.bindService(new Intent(context, RadioService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        if (isBound) context.unbindService(serviceConnection);
        isBound = false;
    }

    public void play(String url, int seek) {
        service.play(url, seek);
    }

    public void playOrPause(String url, int seek) {
        // One tap pauses while something plays; otherwise it loads url starting seek seconds in.
        if (isPlaying()) service.pause();
        else play(url, seek);
    }

    public void stop() {
        service.stop();
    }

    public boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public int getAudioSessionId() {
        return service == null ? 0 : service.getAudioSessionId();
    }

    public void updateNotification(Track track) {
        if (service != null) service.updateTrack(track);
    }
}
