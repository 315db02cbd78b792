/*
 * Builds a circular floating menu on the activity's more button with three actions for the
 * displayed track: copy its name to the clipboard, search it on Google, or search it on YouTube.
 * The menu is built once in the constructor, so btnMore and the root view must already exist in
 * the activity's layout. Each action closes the menu first and then uses the name of
 * activity.currentDisplayedTrack as read at tap time.
 */
package com.valdavex.radiovalevo.main_ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Toast;

import com.valdavex.radiovalevo.R;
import com.valdavex.radiovalevo.activity.ValevoProActivity;
import com.valdavex.radiovalevo.track_list.Track;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

public class MoreButtonUI {

    private ValevoProActivity activity;
    private FloatingActionMenu actionMenu;

    public MoreButtonUI(ValevoProActivity activity){
        this.activity = activity;
        initMoreBtn();
    }

    private void initMoreBtn() {
        // One builder produces all three sub-buttons; each build call uses the content view set on
        // the builder just before it.
        SubActionButton.Builder subActionBuilder = new SubActionButton.Builder(activity);

        ImageView icon1 = new ImageView(activity); // Create an icon
        icon1.setImageResource(R.drawable.ic_copy);

        ImageView icon2 = new ImageView(activity); // Create an icon
        icon2.setImageResource(R.drawable.ic_google);

        ImageView icon3 = new ImageView(activity); // Create an icon
        icon3.setImageResource(R.drawable.ic_youtube);

        SubActionButton button1 = subActionBuilder.setContentView(icon1).build();
        SubActionButton button2 = subActionBuilder.setContentView(icon2).build();
        SubActionButton button3 = subActionBuilder.setContentView(icon3).build();

        // Each sub-button is sized 140 by 140 and placed on a radius of 180 along the arc from 270
        // to 180 degrees.
        actionMenu = new FloatingActionMenu.Builder(activity)
                .addSubActionView(button1,140,140)
                .addSubActionView(button2,140,140)
                .addSubActionView(button3,140,140)
                .setRadius(180)
                .setStartAngle(270)
                .setEndAngle(180)
                .attachTo(activity.btnMore)
                .build();

        // The listeners read currentDisplayedTrack when tapped, not when the menu is built. A null
        // track at that moment makes getName throw.
        button1.setOnClickListener(v -> copy(activity.currentDisplayedTrack));
        button2.setOnClickListener(v -> searchInGoogle(activity.currentDisplayedTrack));
        button3.setOnClickListener(v -> searchInYoutube(activity.currentDisplayedTrack));

        // Any tap on the root view closes the menu, so tapping outside the buttons dismisses it.
        activity.findViewById(R.id.rootView).setOnClickListener(v -> closeMenu());
    }

    public void onClickMoreBtn()
    {
        actionMenu.open(true);

    }

    public void closeMenu(){
        actionMenu.close(true);
    }

    void searchInGoogle(Track track){
        closeMenu();
        // Uri.encode percent-escapes the name, so "A B" becomes "A%20B" and spaces or symbols
        // survive inside the query.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/#q=" + Uri.encode(track.getName())));
        activity.startActivity(browserIntent);
    }

    void searchInYoutube(Track track){
        closeMenu();
        //Тут мы просто проверим наличие приложения YouTube на телефоне
        if(isAppInstalled("com.google.android.youtube")){
            // When the app is present, an ACTION_SEARCH intent pinned to its package carries the
            // name in the query extra, and NEW_TASK starts it in its own task.
            Intent intent = new Intent(Intent.ACTION_SEARCH);
            intent.setPackage("com.google.android.youtube");
            intent.putExtra("query", track.getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }else{
            // Without the app, the same search opens as a web URL in whatever handles ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(track.getName())));
            activity.startActivity(intent);
        }

    }

    void copy(Track track){
        closeMenu();
        // The toast is shown before the clip is written. The clip label is fixed and the clip text
        // is the track name.
        Toast.makeText(activity, "Название трека скопировано в буфер обмена", Toast.LENGTH_SHORT).show();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Valevo", track.getName());
        clipboard.setPrimaryClip(clip);
    }

    private boolean isAppInstalled(String packageName) {
        PackageManager pm = activity.getPackageManager();
        // A package counts as installed only if it has a launcher intent, so an installed app
        // without one reports false.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        return intent != null;
    }
}
