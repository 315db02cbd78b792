package com.valdavex.radiovalevo.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.valdavex.radiovalevo.R;
import com.valdavex.radiovalevo.Valevo;

import java.util.Calendar;

/**
 * Started, non-bound service that keeps a foreground notification up and polls the "TIMER"
 * preferences for a due alarm.
 */
public class MyForeGroundService extends Service {
    public static String channelId = "test_channel_01"; //первый канал уведомлений
    private ServiceHandler mServiceHandler;

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    @Override
    public void onCreate(){

        // The polling loop in handleMessage never returns, so it runs on its own background looper
        // instead of the main thread that delivers onStartCommand.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        mServiceHandler = new ServiceHandler(thread.getLooper());
        // Cleared again both in onDestroy and when the stop action arrives.
        Valevo.getInstance().setServiceWorked(true);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // arg1 carries startId, which the handler uses as the notification id and later for
        // stopSelf(startId).
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;

        // A sticky restart by the system can deliver a null intent, which has no extras; the
        // message is queued all the same, so the polling and the notification start again.
        if(intent!=null) msg.setData(intent.getExtras());
        // Queued even for the stop action, before the action is checked.
        mServiceHandler.sendMessage(msg);

        if(intent!=null) {
            // Matches the action set on the notification's stop button in getNotification.
            if(intent.getAction()!=null)
                if (intent.getAction().equals("Stop service")) {
                    Valevo.getInstance().setServiceWorked(false);
                    stopForeground(true);
                    stopSelf();
                }
        }
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        Toast.makeText(this, "Сервис отключен", Toast.LENGTH_SHORT).show();
        Valevo.getInstance().setServiceWorked(false);
        // Ends the polling loop, and the looper once the loop has returned.
        mServiceHandler.getLooper().quit();
        mServiceHandler.getLooper().getThread().interrupt();
    }

    //создание уведомления для первого канала
    public Notification getNotification(String msg) {
        Intent notificationIntent = new Intent(this, MyForeGroundService.class);
        notificationIntent.setAction("Stop service");
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 before the
        // new one is created.
        PendingIntent piStop = PendingIntent.getService(this,
                0, notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);

        // On Android 8 and later, channelId must name a registered notification channel or the
        // notification is not shown.
        NotificationCompat.Builder builderForeground =  new NotificationCompat.Builder(getApplicationContext(),
                channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .setChannelId(channelId)
                .setContentTitle("Будильник запущен")
                .setContentText(msg)
                .addAction(R.mipmap.ic_launcher, "Остановить",
                        piStop);

        return builderForeground.build();
    }

    private final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            Notification n = getNotification("Приложение работает в фоне");
            // startId is always at least 1, which meets startForeground's rule that the id must
            // not be zero.
            startForeground(msg.arg1, n);

            // Poll every 5 seconds whether the alarm time has come
            synchronized (this) {
                try {

                    while (true) {
                        // wait needs this handler's monitor, which the synchronized block
                        // provides; otherwise it throws IllegalMonitorStateException. The loop
                        // ends only by interrupt.
                        wait(5000);
                        System.out.println("Прошло 5000 мс");
                        SharedPreferences shPreff = Valevo.getInstance().getSharedPreferences("TIMER", MODE_PRIVATE);
                        boolean needToUpdate = shPreff.getBoolean("updateAlarm", false);
                        if(needToUpdate){
                            // The Long.MAX_VALUE default means a missing alarm time never fires.
                            long alarmTime = shPreff.getLong("AlarmTime",Long.MAX_VALUE);
                            long currentTime = Calendar.getInstance().getTimeInMillis();
                            System.out.println("alarmTime = "+alarmTime);
                            System.out.println("currentTime = "+currentTime);
                            if(currentTime>=alarmTime){
                                System.out.println("OK");
                                // The flag is cleared first so the next poll does not fire the
                                // same alarm again.
                                Valevo.getInstance().getSharedPreferences("TIMER", MODE_PRIVATE).edit()
                                        .putBoolean("updateAlarm",false).apply();
                                // playOrPause and resetAlarm act on the activity, so they are
                                // posted to its UI thread.
                                Valevo.getInstance().getValevoProActivity().runOnUiThread(() -> {
                                    Valevo.getInstance().getValevoProActivity().playOrPause();
                                    Valevo.getInstance().getValevoProActivity().resetAlarm();
                                });
                            }
                        }
                    }
                } catch (InterruptedException e) {
                }
            }

            // Stop the service using the startId, so that we don't stop
            // the service in the middle of handling another job

            stopSelf(msg.arg1);
        }
    }
}
