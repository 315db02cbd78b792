package com.valdavex.radiovalevo.main_ui;

import com.valdavex.radiovalevo.FavouritesPlayer;
import com.valdavex.radiovalevo.R;
import com.valdavex.radiovalevo.Valevo;
import com.valdavex.radiovalevo.activity.ValevoProActivity;
import com.valdavex.radiovalevo.radio.RadioManager;
import com.valdavex.radiovalevo.track_list.Track;

/**
 * Keeps the like button image and the favourites list in step for the displayed track.
 */
public class LikeButtonUI {
    private ValevoProActivity activity;

    /** Identify of press like button */
    private boolean isLikePressed = false;

    public LikeButtonUI(ValevoProActivity activity) {
        this.activity = activity;
    }

    /** Processing of like button pressing */
    public void onClickLikeBtn() {
        isLikePressed = !isLikePressed;
        System.out.println("Tag-5702-2-1");
        setLike(isLikePressed);
    }

    /** Check if a song is in the user's favorites */
    public boolean isLikedTrack(Track track) {
        return Valevo.getInstance().getFavourites().hasTrackInList(track);
    }

    /** Set like */
    public void setLike(boolean isLikePressed) {
        this.isLikePressed = isLikePressed;
        // The track shown at the tap, which the background update adds or removes
        Track track = activity.currentDisplayedTrack;

        if (isLikePressed) {
            activity.btnLike.setImageResource(R.drawable.ic_like_pressed);
            // The button stays disabled until the background update finishes, so taps can't start
            // overlapping updates. It is re-enabled on the UI thread.
            activity.btnLike.setEnabled(false);

            /*
            Getting the current song and copying it to your favorites in background
             */
            new Thread(() -> {
                System.out.println("Tag-5702-2");
                Valevo.getInstance().getFavourites().addToFavourites(track);
                FavouritesPlayer.getInstance().updateQueue(activity);

                // Passes the changed track to the radio service after the favourites and queue are
                // updated.
                RadioManager.service.updateTrack(track);

                activity.runOnUiThread(() -> activity.btnLike.setEnabled(true));
            }).start();
        }
        else {
            activity.btnLike.setImageResource(R.drawable.ic_like_unpressed);
            activity.btnLike.setEnabled(false);

            /*
            Getting the current song and removing it from your favorites in background
            */
            new Thread(() -> {
                System.out.println("Tag-5702-5");
                Valevo.getInstance().getFavourites().removeFromFavourites(track);
                FavouritesPlayer.getInstance().updateQueue(activity);

                RadioManager.service.updateTrack(track);

                activity.runOnUiThread(() -> activity.btnLike.setEnabled(true));
            }).start();
        }
    }

    /** Test option of like switching */
    public void likeTest(Track track) {
        // The check uses the given track, but the add or remove below applies to
        // currentDisplayedTrack. Unlike setLike, it runs on the caller's thread.
        this.isLikePressed = isLikedTrack(track);

        if (isLikePressed) {
            activity.btnLike.setImageResource(R.drawable.ic_like_pressed);
            System.out.println("Tag-5702-3");
            Valevo.getInstance().getFavourites().addToFavourites(activity.currentDisplayedTrack);
        }
        else {
            activity.btnLike.setImageResource(R.drawable.ic_like_unpressed);
            System.out.println("Tag-5702-4");
            Valevo.getInstance().getFavourites().removeFromFavourites(activity.currentDisplayedTrack);
        }
    }
}
