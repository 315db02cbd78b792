/*
 * Shows a track on the main player screen. setDisplayedTrack puts the track's author and title
 * into the activity's text views, loads its artwork into the foreground image and a blurred copy
 * into the background, refreshes the like button, and sets the status pop-up according to the
 * mode. Every view it touches is a field of the ValevoProActivity passed to the constructor, so
 * those views must be bound before any method here runs. showMainArtwork and hideMainArtwork post
 * their work to the UI thread; the other methods change views on the calling thread.
 */
package com.valdavex.radiovalevo.main_ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valdavex.radiovalevo.R;
import com.valdavex.radiovalevo.Valevo;
import com.valdavex.radiovalevo.activity.ValevoProActivity;
import com.valdavex.radiovalevo.track_list.Track;

import java.util.Date;

import jp.wasabeef.blurry.Blurry;

public class MainArtworkUI {

    /**
     * These are the mode values for setDisplayedTrack: a playing track gets a fixed status text
     * and a past track gets a text with its play time. Any other value leaves the pop-up text as
     * it was.
     */
    public static final int MODE_PLAYABLE_TRACK = 0;
    public static final int MODE_LAST_TRACK = 1;

    private ValevoProActivity activity;

    public MainArtworkUI(ValevoProActivity activity){
        this.activity = activity;
    }

    public void setDisplayedTrack(Track track, int mode) {
        // A null track is ignored entirely, so loadAppComplete is only reached once a real track
        // arrives.
        if(track!= null) {
            activity.loadAppComplete();

            setDisplayAuthor(track.getAuthorName());
            setDisplaySongTitle(track.getSongName());
            // The same artwork URL feeds two separate Glide requests: one goes straight into the
            // foreground image, the other is loaded as a bitmap for the blurred background.
            setMainArtwork(track.getArtwork());
            blurBackground(track.getArtwork());
            activity.likeButtonUI.likeTest(track);
            switch (mode){
                case MODE_LAST_TRACK:
                    String originalString = "Играло в " + track.getTime();
                    // The span runs from the end of the prefix to the end of the string, so only
                    // the time is colored.
                    Spannable spannable = new SpannableString(originalString);
                    // Highlight the time part after the prefix
                    spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FC3A20")), "Играло в ".length(), originalString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    setPopUp(spannable);
                    break;
                case MODE_PLAYABLE_TRACK:
                    // A playing track gets a fixed status text with no colored span.
                    Spannable spannableStatus = new SpannableString("Сейчас играет");
                    setPopUp(spannableStatus);
                    break;
            }
        }
    }

    private void blurBackground(String url) {
        System.out.println("Поставить на фон: (" + new Date().getTime() + ")" + url);

                // The image is loaded as a Bitmap into a CustomTarget rather than into a view,
                // because the result has to pass through Blurry before it reaches
                // imgArtWorkBackground.
                Glide.with(activity)
                .asBitmap()
                .placeholder(R.drawable.default_artwork)
                .load(url)
                .into(new CustomTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // This blurs with radius 5 on an image downsampled by 5 and tints it with
                        // black at alpha 20 of 255 (about 8% opacity), doing the work off the main
                        // thread through async().
                        Blurry.with(activity)
                                .radius(5)
                                .sampling(5)
                                .color(Color.argb(20, 0, 0, 0))
                                .async()
                                .from(resource)
                                .into(activity.imgArtWorkBackground);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // On a failed load the bundled default artwork is decoded and blurred with
                        // the same settings, so the failure replaces the previous track's
                        // background instead of leaving it.
                        Blurry.with(activity)
                                .radius(5)
                                .sampling(5)
                                .color(Color.argb(20, 0, 0, 0))
                                .async()
                                .from(BitmapFactory.decodeResource(activity.getResources(),
                                        R.drawable.default_artwork))
                                .into(activity.imgArtWorkBackground);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        // When Glide clears this target, the background also falls back to the
                        // blurred default artwork.
                        Blurry.with(activity)
                                .radius(5)
                                .sampling(5)
                                .color(Color.argb(20, 0, 0, 0))
                                .async()
                                .from(BitmapFactory.decodeResource(activity.getResources(),
                                        R.drawable.default_artwork))
                                .into(activity.imgArtWorkBackground);
                    }
                });
    }

    private void setMainArtwork(String url) {
            Glide.with(activity)
                    .load(url)
                    .placeholder(R.drawable.default_artwork)
                    .into(activity.imgArtWork);
    }

    public void showMainArtwork() {
        // The work is posted to the UI thread so callers on other threads can use it. While the
        // last-tracks panel is open the artwork stays hidden and no pulse starts.
        activity.runOnUiThread(() -> {
            if(!activity.lastTracksUI.isOpen()) {
                activity.cardViewArtWork.setVisibility(View.VISIBLE);
                activity.imgArtWork.setVisibility(View.VISIBLE);
            }
            // The pulse needs both running playback and a closed panel, and isOpen is read again
            // for this second check.
            if(Valevo.getInstance().getRadioManager().isPlaying())
                if(!activity.lastTracksUI.isOpen())
                    startMusicPulse();
        });
    }

    public void hideMainArtwork() {
        activity.runOnUiThread(()-> {
                // Hiding does not depend on the panel state, and the pulse is stopped before the
                // views go invisible.
                hideMusicPulse();
                activity.cardViewArtWork.setVisibility(View.INVISIBLE);
                activity.imgArtWork.setVisibility(View.INVISIBLE);
        });
    }

    public void showPopUp(){
        activity.nowPlayText.setVisibility(View.VISIBLE);
    }

    public void hidePopUp(){
        activity.nowPlayText.setVisibility(View.INVISIBLE);
    }

    private void setDisplayAuthor(String authorName) {
        // setText and setSelected are skipped when the shown text already equals the new name, so
        // repeated calls with the same track leave the view untouched.
        if(!activity.tvArtistName.getText().toString().equals(authorName)) {
            activity.tvArtistName.setText(authorName);
            activity.tvArtistName.setSelected(true);
        }
    }

    private void setDisplaySongTitle(String songName) {
        // The title follows the same compare-then-set rule as the author name.
        if(!activity.tvSongName.getText().toString().equals(songName)) {
            activity.tvSongName.setText(songName);
            activity.tvSongName.setSelected(true);
        }
    }

    public void startMusicPulse(){

    }

    public void hideMusicPulse(){

    }

    /**
     * This replaces only the pop-up text; its visibility is handled separately by showPopUp and
     * hidePopUp.
     */
    public void setPopUp(Spannable text){
        activity.nowPlayText.setText(text);
    }
}
