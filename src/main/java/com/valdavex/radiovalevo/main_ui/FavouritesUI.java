/*
 * Drives the favourites overlay shown over the player screen. Opening blurs the main background,
 * builds and animates in the list of saved tracks, and sends taps outside the list to closing.
 * Tapping a track opens a preview card with search, copy and remove buttons; currentState records
 * whether the list or the card is on top, so the close button and back key step back one level at
 * a time. Closing asks for confirmation while favourites playback runs, because confirming also
 * stops that playback. Many visibility changes are delayed through Handler so that hide animations
 * can play first.
 */
package com.valdavex.radiovalevo.main_ui;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.valdavex.radiovalevo.FavouritesPlayer;
import com.valdavex.radiovalevo.R;
import com.valdavex.radiovalevo.Valevo;
import com.valdavex.radiovalevo.activity.ValevoProActivity;
import com.valdavex.radiovalevo.favourite_tracks.FavouriteTracksAdapter;
import com.valdavex.radiovalevo.track_list.Track;
import com.valdavex.radiovalevo.util.StaticMethods;

import jp.wasabeef.blurry.Blurry;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class FavouritesUI {
    /** Favorites UI states */
    private static final int STATE_OPEN_FAVOURITES = 0;
    private static final int STATE_OPEN_ITEM = 1;
    private static final int STATE_NULL = -1;

    /**
     * STATE_NULL until the list opens. onBackPressed only treats STATE_NULL as closed.
     */
    private int currentState = STATE_NULL;

    public ValevoProActivity activity;

    private FavouriteTracksAdapter favouriteTracksAdapter;
    /**
     * Kept apart from currentState: set true in openFavourites and false in closeFavourite, and
     * read by other screens through isOpen().
     */
    private boolean isOpen = false;

    // Получено от ValevoProActivity, создается ее объект
    public FavouritesUI(ValevoProActivity activity) {
        this.activity = activity;
        // The player's queue is rebuilt from the stored favourites as soon as this UI is created.
        FavouritesPlayer.getInstance().updateQueue(activity);
    }

    public boolean isOpen() {
        return isOpen;
    }

    private void setOpen(boolean open) {
        isOpen = open;
    }

    /** Blurs main background */
    private void blurMainBackground() {
        // Renders a blurred copy asynchronously onto the root view; sampling 2 scales the image
        // down by half before the radius-25 blur, and removeBlurMainBackground deletes that
        // overlay again.
        Blurry.with(activity)
                                    .radius(25)
                                    .sampling(2)
                                    .async()
                                    .onto(activity.findViewById(R.id.rootView));
    }

    /** Remove blur main background */
    private void removeBlurMainBackground() {
        Blurry.delete(activity.findViewById(R.id.rootView));
    }

    /** Show close fab button */
    private void showCloseButton() {
        activity.fabCloseFavourites.show();
        activity.fabCloseFavourites.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.soft_show));
    }

    /** Hide close fab button */
    private void hideCloseButton() {
        activity.fabCloseFavourites.hide();
    }

    /** Constructor of RecyclerView with favourites */
    private void setRecyclerView() {
        // The adapter is rebuilt from the current favourites on every opening, so tracks liked
        // since the last opening appear; it receives this object as well as the list.
        favouriteTracksAdapter = new FavouriteTracksAdapter(this, Valevo.getInstance().getFavourites().getFavourites());
        activity.rvFavourites.setLayoutManager(new LinearLayoutManager(activity));
        OverScrollDecoratorHelper.setUpOverScroll(activity.rvFavourites, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        activity.rvFavourites.setAdapter(favouriteTracksAdapter);
    }

    /** Show favourites RecyclerView */
    private void showRecyclerView() {
        blurMainBackground();

        activity.rvFavourites.setVisibility(View.VISIBLE);

        StaticMethods.animateView(activity.rvFavourites, R.anim.show_favourites);
    }

    /** Hide favourites RecyclerView */
    private void hideRecyclerView() {
        removeBlurMainBackground();

        StaticMethods.animateView(activity.rvFavourites, R.anim.hide_favourites);

        //Execute after time ms
        new Handler().postDelayed(() -> activity.rvFavourites.setVisibility(View.GONE), 300);
    }

    /** Open favourites list */
    public void openFavourites() {
        setOpen(true);

        //Delayed execution
        new Handler().postDelayed(() -> {
            activity.mainArtworkUI.hideMainArtwork();
            activity.mainArtworkUI.hidePopUp();
        }, 300);

        currentState = STATE_OPEN_FAVOURITES;
        showCloseButton();
        setRecyclerView();
        showRecyclerView();
        setRecyclerViewClickListener();
    }

    /** Try close a favourites list. If there is favorite playing,
     * then show a dialog to finish it, if not, then close it */
    private void tryCloseFavourites() {
        // The dialog has only a positive button; dismissing it any other way leaves the list open
        // and playback running, and confirming closes the list and then stops favourites playback.
        if (FavouritesPlayer.getInstance().isFavouritePlaying()) {
            new AlertDialog.Builder(activity)
                    .setTitle("Завершить проигрывание?")
                    .setMessage("При закрытии этого окна, проигрывание избранного завершится")
                    .setPositiveButton("Завершить", (di, i) -> {
                        closeFavourite();
                        finishFavoritePlaying();
                    })
                    .create()
                    .show();
        }
        else closeFavourite();
    }

    /** Close a favourites list */
    private void closeFavourite() {
        setOpen(false);

        activity.mainArtworkUI.showPopUp();

        // The main artwork is restored only if the last-tracks carousel is not open, because that
        // carousel keeps it hidden.
        if (!activity.lastTracksUI.isOpen()) activity.mainArtworkUI.showMainArtwork();
        // While favourites are playing, the like button is left as it is; otherwise it is
        // re-checked against the track the radio is playing.
        if (!FavouritesPlayer.getInstance().isFavouritePlaying()) activity.likeButtonUI.likeTest(activity.currentPlayingTrack);

        currentState = STATE_NULL;
        hideRecyclerView();

        // The close button goes away after the same 300 ms delay as the list.
        new Handler().postDelayed(this::hideCloseButton, 300);

        // Unhooks globalView so later taps on the background no longer reach tryCloseFavourites.
        detachRecyclerViewClickListener();
    }

    /** Blur favourites list */
    private void blurRecyclerView() {
        activity.blurForRv.setVisibility(View.VISIBLE);

        StaticMethods.animateView(activity.blurForRv, R.anim.soft_show);
    }

    /** Remove blur favourites list */
    private void removeBlurRecyclerView() {
        StaticMethods.animateView(activity.blurForRv, R.anim.soft_hide);

        //Execute after time ms
        new Handler().postDelayed(() -> activity.blurForRv.setVisibility(View.GONE), 500);
    }

    /** Set item info */
    private void setItemInfo(Track track) {
        // default_artwork is shown until Glide has loaded the track's artwork.
        Glide.with(activity).load(track.getArtwork()).placeholder(R.drawable.default_artwork).into(activity.previewIV);
        activity.previewTVTitle.setText(track.getSongName());
        activity.previewTVAuthor.setText(track.getAuthorName());
    }

    /** Set background RecyclerView click listener */
    private void setRecyclerViewClickListener() {
        activity.globalView.setClickable(true);
        // While the list is open, any tap that reaches globalView tries to close the whole
        // overlay.
        activity.globalView.setOnClickListener(view -> tryCloseFavourites());
    }

    /** Remove click listener */
    private void detachRecyclerViewClickListener() {
        activity.globalView.setClickable(false);
        activity.globalView.setOnClickListener(null);
    }

    /** Set background item click listener */
    private void setBackgroundClickListener() {
        activity.blurForRv.setClickable(true);
        // While a card is open, blurForRv covers the list, and a tap on it closes only the card.
        activity.blurForRv.setOnClickListener(view -> closeItem());
    }

    /** Remove background item click listener */
    private void detachBackgroundClickListener() {
        activity.blurForRv.setClickable(false);
        activity.blurForRv.setOnClickListener(null);
    }

    /** Add click listener to menu buttons */
    private void setButtonsClickListener(Track track) {
        activity.fabFavouritesSearchGoogle.setClickable(true);
        activity.fabFavouritesSearchYoutube.setClickable(true);
        activity.fabFavouritesCopy.setClickable(true);
        activity.fabFavouritesRemove.setClickable(true);

        // Each listener captures the track that was opened; detachButtonsClickListener clears them
        // when the card closes, so the buttons cannot act on an earlier track.
        activity.fabFavouritesSearchGoogle.setOnClickListener(view -> onClickGoogle(track));
        activity.fabFavouritesSearchYoutube.setOnClickListener(view -> onClickYoutube(track));
        activity.fabFavouritesCopy.setOnClickListener(view -> onClickCopy(track));
        activity.fabFavouritesRemove.setOnClickListener(view -> onClickRemove(track));
    }

    /** Remove click listener from menu buttons */
    private void detachButtonsClickListener() {
        activity.fabFavouritesSearchGoogle.setClickable(false);
        activity.fabFavouritesSearchYoutube.setClickable(false);
        activity.fabFavouritesCopy.setClickable(false);
        activity.fabFavouritesRemove.setClickable(false);

        activity.fabFavouritesSearchGoogle.setOnClickListener(null);
        activity.fabFavouritesSearchYoutube.setOnClickListener(null);
        activity.fabFavouritesCopy.setOnClickListener(null);
        activity.fabFavouritesRemove.setOnClickListener(null);
    }

    /** Show item */
    private void showItem(){
        activity.favPreview.setVisibility(View.VISIBLE);

        StaticMethods.animateView(activity.favPreview, R.anim.dialog_show);

        setBackgroundClickListener();
    }

    /** Hide item */
    private void hideItem(){
        StaticMethods.animateView(activity.favPreview, R.anim.dialog_hide);

        //Execute after time ms
        new Handler().postDelayed(() -> activity.favPreview.setVisibility(View.GONE), 125);

        detachBackgroundClickListener();
    }

    /** Open item */
    public void openItem(Track track) {
        // With STATE_OPEN_ITEM set, the close button and back key close the card before the list.
        currentState = STATE_OPEN_ITEM;

        blurRecyclerView();
        showItem();
        setItemInfo(track);
        setButtonsClickListener(track);
    }

    /** Close item */
    private void closeItem() {
        currentState = STATE_OPEN_FAVOURITES;

        removeBlurRecyclerView();
        hideItem();

        detachButtonsClickListener();
    }

    /** Google button click listener */
    private void onClickGoogle(Track track) {
        new MoreButtonUI(activity).searchInGoogle(track);
    }

    /** Youtube button click listener */
    private void onClickYoutube(Track track) {
        new MoreButtonUI(activity).searchInYoutube(track);
    }

    /** Copy button click listener */
    private void onClickCopy(Track track) {
        new MoreButtonUI(activity).copy(track);
    }

    /** Remove button click listener */
    private void onClickRemove(Track track) {
        // Removes the track from storage and from the adapter, which returns the row's position,
        // then rebuilds the player queue. If favourites are playing, that position is compared
        // with the playing index. For example, with playing index 3, removing row 1 takes the
        // first branch and passes 1 to updateIndex; removing row 5 takes the second branch and
        // leaves the index as it is, since rows before 5 did not move; removing row 3 takes the
        // third branch, which restarts playback.
        closeItem();

        Valevo.getInstance().getFavourites().removeFromFavourites(track);
        int itemPos = favouriteTracksAdapter.deleteItemFromList(track);
        FavouritesPlayer.getInstance().updateQueue(activity);

        if (FavouritesPlayer.getInstance().isFavouritePlaying()) {
            int pos = FavouritesPlayer.getInstance().getPlayingIndex();

            // Setting new index of the song after one's removal.
            if (itemPos < pos) {
                FavouritesPlayer.getInstance().updateQueue(activity);
                FavouritesPlayer.getInstance().updateIndex(itemPos);
                activity.updatePlayableTrack(null);
            }

            if (itemPos > pos) {
                FavouritesPlayer.getInstance().updateQueue(activity);
                activity.updatePlayableTrack(null);
            }

            if (itemPos == pos) {
                FavouritesPlayer.getInstance().updateQueue(activity);
                FavouritesPlayer.getInstance().updateIndex(itemPos);

                // If the queue update ends favourites playback, the player is stopped before play
                // is called again.
                if (!FavouritesPlayer.getInstance().isFavouritePlaying()) activity.stop();

                activity.updatePlayableTrack(null);
                activity.play();
            }
        }

        // The highlighted row is reapplied for whatever index the player reports after the
        // changes.
        setCellPlaying(FavouritesPlayer.getInstance().getPlayingIndex());

        // Once the last favourite is removed the overlay closes, going through the dialog if
        // playback is still running.
        if (favouriteTracksAdapter.tracks.size() == 0) tryCloseFavourites();
    }

    /** onClickCloseButton */
    public void onClickCloseBtn() {
        // STATE_NULL falls through without doing anything.
        switch (currentState) {
            case STATE_NULL: break;
            case STATE_OPEN_FAVOURITES: tryCloseFavourites(); break;
            case STATE_OPEN_ITEM: closeItem(); break;
        }
    }

    /** onBackPressed */
    public boolean onBackPressed() {
        // Returns false when nothing is open, so the caller handles back itself; otherwise the
        // press is consumed by stepping back one level.
        if (currentState == STATE_NULL) return false;

        onClickCloseBtn();

        return true;
    }

    /** Finish playing of favourites */
    public void finishFavoritePlaying() {
        // -1 clears every highlight without setting a new one.
        setCellPlaying(-1);
        FavouritesPlayer.getInstance().setPlayingStatus(false);
        activity.stop();
        activity.updatePlayableTrack(null);
    }

    /** Change current play cell */
    public void setCellPlaying(int position) {
        System.out.println("setCellPlaying(" + position + ")");

        // Adapter changes go through runOnUiThread, which runs them at once on the UI thread and
        // posts them from any other thread.
        activity.runOnUiThread(() -> {
            if (favouriteTracksAdapter.tracks.size() != 0) {
                for (int i = 0; i < favouriteTracksAdapter.tracks.size(); i++) {
                    Track track = favouriteTracksAdapter.tracks.get(i);

                    // Only rows that were flagged clicked are reset and redrawn.
                    if (track.isClicked()) {
                        track.setClicked(false);
                        favouriteTracksAdapter.tracks.set(i, track);
                        favouriteTracksAdapter.notifyItemChanged(i);
                    }
                }

                // position must be a valid index into tracks; -1 means no row is highlighted.
                if (position != -1) {
                    Track track = favouriteTracksAdapter.tracks.get(position);
                    track.setClicked(true);
                    favouriteTracksAdapter.tracks.set(position, track);
                    favouriteTracksAdapter.notifyItemChanged(position);
                }
            }
            else {
                // With an empty list, playback stops and the overlay tries to close.
                activity.stop();
                tryCloseFavourites();
            }
        });
    }
}
