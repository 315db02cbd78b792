/*
 * Drives the timer/alarm panel. It restores the saved picker time and the alarm/timer tab choice
 * from the private TIMER preferences, and wires a sticky switch that arms or disarms the schedule.
 * Moving the switch right saves the picker time, ensures the notification channel exists and the
 * foreground service is started, then stores the next occurrence of that time as AlarmTime with
 * updateAlarm set. Any picker change moves the switch back off, and initTopButton restores the
 * picker before initStickySwitch registers that listener.
 */
package com.valdavex.radiovalevo.main_ui;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.valdavex.radiovalevo.R;
import com.valdavex.radiovalevo.activity.ValevoProActivity;
import com.valdavex.radiovalevo.service.MyForeGroundService;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import java.util.Calendar;
import java.util.Date;

public class TimerUI {

    /**
     * This preference key holds whether the switch is armed; the tab choice is stored separately
     * under isAlarm.
     */
    private static final String S_TAG = "WORK";
    private ValevoProActivity activity;
    private SharedPreferences sharedPreferences;
    /**
     * Marks which tab is active: true for the alarm tab, false for the timer tab.
     */
    private boolean isAlarm;

    public TimerUI(ValevoProActivity activity){
        this.activity = activity;

        sharedPreferences = activity.getSharedPreferences("TIMER", Context.MODE_PRIVATE);
        // This first value comes from the switch key; initTopButton later replaces it with the
        // stored tab choice.
        isAlarm = sharedPreferences.getBoolean(S_TAG, false);
        initTopButton();
        initStickySwitch();
    }

    private void initTopButton() {

        // A value of -1 marks a time that was never saved, so the picker keeps its own default
        // until the switch has been armed once.
        if(sharedPreferences.getInt("hours", -1) != -1)
            activity.timePicker.setCurrentHour(sharedPreferences.getInt("hours", 0));
        if(sharedPreferences.getInt("minutes", -1) != -1)
            activity.timePicker.setCurrentMinute(sharedPreferences.getInt("minutes", 0));
        // Each tab listener acts only when its tab is not already active: it swaps both tabs'
        // backgrounds and text colors and saves the choice.
        activity.txtBtnAlarm.setOnClickListener(view -> {
            if(!isAlarm){
                activity.txtBtnAlarm.setBackgroundResource(R.drawable.tab_left_active);
                activity.txtBtnAlarm.setTextColor(Color.parseColor("#FFFFFF"));
                activity.txtBtnTimer.setBackgroundResource(R.drawable.tab_right_not_active);
                activity.txtBtnTimer.setTextColor(Color.parseColor("#FFA000"));
                isAlarm = true;
                sharedPreferences.edit().putBoolean("isAlarm", isAlarm).apply();
            }
        });

        activity.txtBtnTimer.setOnClickListener(view -> {
            if(isAlarm){
                activity.txtBtnAlarm.setBackgroundResource(R.drawable.tab_left_not_active);
                activity.txtBtnAlarm.setTextColor(Color.parseColor("#FFA000"));
                activity.txtBtnTimer.setBackgroundResource(R.drawable.tab_right_active);
                activity.txtBtnTimer.setTextColor(Color.parseColor("#FFFFFF"));
                isAlarm = false;
                sharedPreferences.edit().putBoolean("isAlarm", isAlarm).apply();
            }
        });

        // With nothing stored, the alarm tab is the default.
        if(sharedPreferences.getBoolean("isAlarm", true)){
            activity.txtBtnAlarm.setBackgroundResource(R.drawable.tab_left_active);
            activity.txtBtnAlarm.setTextColor(Color.parseColor("#FFFFFF"));
            activity.txtBtnTimer.setBackgroundResource(R.drawable.tab_right_not_active);
            activity.txtBtnTimer.setTextColor(Color.parseColor("#FFA000"));
            isAlarm = true;
        }else{
            activity.txtBtnAlarm.setBackgroundResource(R.drawable.tab_left_not_active);
            activity.txtBtnAlarm.setTextColor(Color.parseColor("#FFA000"));
            activity.txtBtnTimer.setBackgroundResource(R.drawable.tab_right_active);
            activity.txtBtnTimer.setTextColor(Color.parseColor("#FFFFFF"));
            isAlarm = false;
        }

    }

    private void initStickySwitch() {
        activity.stickySwitch = activity.findViewById(R.id.sticky_switch);
        System.out.println("Поместить указатель в положение -> " + sharedPreferences.getBoolean(S_TAG, false));
        // RIGHT means armed, and the switch position follows the stored S_TAG flag, which defaults
        // to off.
        activity.stickySwitch.setDirection(sharedPreferences.getBoolean(S_TAG, false) ?
                StickySwitch.Direction.RIGHT : StickySwitch.Direction.LEFT);
        activity.stickySwitch.setOnSelectedChangeListener((direction, s) -> {
            Log.d("SWITCH", "Now Selected : " + direction.name() + ", Current Text : " + s);
            // Arming stores the flag before calling createAlarmReceiver, because that method
            // checks the same flag and computes nothing when it is false.
            if (direction == StickySwitch.Direction.RIGHT) {
                sharedPreferences.edit().putBoolean(S_TAG, true).apply();
                int hours = activity.timePicker.getCurrentHour(), minutes = activity.timePicker.getCurrentMinute();
                sharedPreferences.edit().putInt("hours", hours).putInt("minutes", minutes).apply();
                System.out.println("Делаем true");
                createAlarmReceiver();
            } else {
                sharedPreferences.edit().putBoolean(S_TAG, false).apply();
                System.out.println("Делаем false");
            }
        });
        activity.timePicker.setOnTimeChangedListener((timePicker, i, i1) -> {
            // Any time edit clears the flag first and then moves the switch to match it, so the
            // user must re-arm for the new time.
            sharedPreferences.edit().putBoolean(S_TAG, false).apply();
            System.out.println("Делаем false");
            activity.stickySwitch.setDirection(sharedPreferences.getBoolean(S_TAG, false) ?
                    StickySwitch.Direction.RIGHT : StickySwitch.Direction.LEFT);
        });

    }

    public void openTimer(){
        activity.slideUpTimer.animateIn();
    }

    public void closeTimer(){
        activity.slideUpTimer.animateOut();
    }


    private void createAlarmReceiver() {
        // The channel and service are set up first; the alarm time is computed only while S_TAG is
        // true.
        startService();
        int hours, minutes;
        Calendar calendar = Calendar.getInstance();
        if(sharedPreferences.getBoolean(S_TAG, false)) {

            Calendar cal = Calendar.getInstance();

            // getHour and getMinute exist from API 23 on; older versions use the getCurrent
            // variants.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hours = activity.timePicker.getHour();
                minutes = activity.timePicker.getMinute();
            } else {
                hours = activity.timePicker.getCurrentHour();
                minutes = activity.timePicker.getCurrentMinute();
            }

            // An alarm time earlier than now is scheduled for tomorrow
            if(hours*60 + minutes < new Date().getHours()*60 + new Date().getMinutes()){
                // Calendar is lenient by default, so day 31 plus one rolls into the next month.
                // For example, at 22:30 a pick of 07:15 gives 435 < 1350, so the alarm is set for
                // tomorrow at 07:15:00, about 31,500 s ahead minus the current seconds.
                calendar.set(Calendar.DATE, cal.getTime().getDate() + 1);
            }else {
                // A time equal to the current minute, or later than it, stays on today.
                calendar.set(Calendar.DATE, cal.getTime().getDate());
            }

            calendar.set(Calendar.HOUR_OF_DAY, hours);
            calendar.set(Calendar.MINUTE, minutes);
            // Seconds are zeroed, but the milliseconds keep the value from getInstance.
            calendar.set(Calendar.SECOND, 0);


            Log.i("DATE", "h " + hours + ", m " +  minutes + ", now " + Calendar.getInstance().getTimeInMillis() + ", at " + calendar.getTimeInMillis());
            // The delay is recomputed for the log and the toast, and integer division truncates it
            // to whole seconds.
            Log.i("ALARM", "Будильник прозвенит через " + (calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis())/1000 + " секунд");
            Toast.makeText(activity, "Будильник прозвенит через " + (calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis())/1000 + " секунд", Toast.LENGTH_SHORT).show();
            // The target is stored in epoch milliseconds under AlarmTime, with updateAlarm raised,
            // through two separate apply calls.
            sharedPreferences.edit().putLong("AlarmTime", calendar.getTimeInMillis()).apply();
            sharedPreferences.edit().putBoolean("updateAlarm", true).apply();
        }
    }

    private void startService()
    {
        // The channel must exist first because, on API 26 and later, a service started with
        // startForegroundService has to post a notification on a channel.
        createChannel();
        Intent serviceIntent = new Intent(activity.getBaseContext(), MyForeGroundService.class);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The start is skipped while the service already runs, so repeated arming sends no
            // further start command.
            if(isServiceNotRunning()) activity.startForegroundService(serviceIntent);
        } else {
            if(isServiceNotRunning()) activity.startService(serviceIntent);
        }
    }


    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

            CharSequence name = activity.getString(R.string.channel_name);
            String description = activity.getString(R.string.channel_description);

            // Low importance shows the notification without sound.
            int importance = NotificationManager.IMPORTANCE_LOW;

            // Uses the same channel id as MyForeGroundService.channelId. Creating an existing
            // channel again does not reset the user's settings for it.
            NotificationChannel mChannel = new NotificationChannel(MyForeGroundService.channelId, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setShowBadge(true);

            if(mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    private boolean isServiceNotRunning() {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // The check scans at most 50 running services and matches this service by its fully
        // qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(50)) {
            if (service.service.getClassName().equals(MyForeGroundService.class.getName())) return false;
        }
        return true;
    }
}
