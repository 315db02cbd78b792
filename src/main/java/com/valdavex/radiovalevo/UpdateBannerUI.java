/*
 * Decides, while the pro screen is built, whether the update banner shows, by comparing the app's
 * version code with the one saved under "shownVersion". It saves the current version straight
 * away, so only the first build after an install or update shows the banner.
 */
package com.valdavex.radiovalevo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;

import com.valdavex.radiovalevo.activity.ValevoProActivity;

/**
 * Shows the banner about this version once for each version of the app; btnBanner closes it.
 */
public class UpdateBannerUI {
    public UpdateBannerUI(ValevoProActivity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("BANNER", Context.MODE_PRIVATE);
        int version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            version = 0;
        }
        // A first run reads -1, which no real version code matches, so the banner shows.
        activity.bannerView.setVisibility(preferences.getInt("shownVersion", -1) == version ? View.GONE : View.VISIBLE);
        // apply writes in the background, which is enough because the value is only read the next
        // time the screen is built.
        preferences.edit().putInt("shownVersion", version).apply();
        activity.btnBanner.setOnClickListener(view -> activity.bannerView.setVisibility(View.GONE));
    }
}
