/*
 * Shows recently played tracks in a horizontal DiscreteScrollView carousel in place of the main
 * artwork. The track list is fetched through ValevoAPI into lastTracksCache when the object is
 * created and whenever updateLastTracksCache is called. Each opening builds a new adapter and
 * item-changed listener from the cache as it stands at that moment. Scrolling to a track makes it
 * the activity's displayed track and updates the artwork and the like button. Closing hides the
 * carousel, drops the listener, swaps the toggle buttons back and asks the activity to fetch the
 * current track again.
 */
package com.valdavex.radiovalevo.main_ui;

import android.text.SpannableString;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valdavex.radiovalevo.activity.ValevoProActivity;
import com.valdavex.radiovalevo.api.ValevoAPI;
import com.valdavex.radiovalevo.track_list.LastTracksAdapter;
import com.valdavex.radiovalevo.track_list.Track;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

public class LastTracksUI {
    private boolean open = false;

    /**
     * The cache starts empty, so opening before the first fetch returns shows no items.
     */
    private ArrayList<Track> lastTracksCache = new ArrayList<>();
    private ValevoProActivity valevoProActivity;
    /**
     * The listener is kept so the same instance can be removed before a new one is added; without
     * this, listeners from earlier openings would stay attached, each holding an old list.
     */
    private DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder> onItemChangedListener;

    // Получено от ValevoProActivity, создается ее объект
    public LastTracksUI(ValevoProActivity valevoProActivity) {
        this.valevoProActivity = valevoProActivity;
        updateLastTracksCache(null);
    }

    /** is open */
    public boolean isOpen() {
        return open;
    }

    /** setOpen */
    private void setOpen(boolean open) {
        this.open = open;
    }

    /** openLastTracks */
    public void openLastTracks() {
        setOpen(true);
        setRecyclerView();
        setButtonUI();
    }

    /** updateLastTracksCache */
    public void updateLastTracksCache(OnLastTracksUpdated listener) {
        ValevoAPI.getLastTracks(valevoProActivity, (lastTracksCache) -> {
            // The cache is replaced as a whole, and only then is the optional listener notified; a
            // carousel that is already open keeps the list it was built with.
            this.lastTracksCache = lastTracksCache;

            if (listener != null) listener.onUpdate();
        });
    }

    /** setRecyclerView */
    public void setRecyclerView() {
        showRecyclerView();
        setAdapterLastTracks(lastTracksCache);
        setScrollListener(lastTracksCache);
    }

    /** closeLastTracks */
    public void closeLastTracks() {
        setOpen(false);
        hideRecyclerView();
        setButtonUI();

        // Makes the main screen show the track that is playing now instead of the last one
        // scrolled to.
        valevoProActivity.forceGetCurrentTrack();
    }

    /** showRecyclerView */
    private void showRecyclerView(){
        valevoProActivity.lastTracksScroll.setVisibility(View.VISIBLE);
        // The centred item is drawn at 1.05 scale and items farther away shrink down to 0.8,
        // scaled about their centres.
        valevoProActivity.lastTracksScroll.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1.05F)
                .setMinScale(0.8F)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build());
    }

    /** setScrollListener */
    private void setScrollListener(List<Track> cache) {
        valevoProActivity.lastTracksScroll.removeItemChangedListener(onItemChangedListener);
        onItemChangedListener = (holder, position) -> {
            // position indexes the same list that was given to the adapter, so it matches the
            // shown item.
            Track track = cache.get(position);

            valevoProActivity.currentDisplayedTrack = track;

            valevoProActivity.runOnUiThread(() -> valevoProActivity.mainArtworkUI.setDisplayedTrack(track, MainArtworkUI.MODE_LAST_TRACK));
            valevoProActivity.likeButtonUI.likeTest(track);

            // The final entry, where the carousel starts, gets the "Сейчас играет" pop-up; every
            // other position hides the music pulse.
            if (position == cache.size() - 1) valevoProActivity.mainArtworkUI.setPopUp(new SpannableString("Сейчас играет"));
            else valevoProActivity.mainArtworkUI.hideMusicPulse();
        };

        valevoProActivity.lastTracksScroll.addOnItemChangedListener(onItemChangedListener);
    }

    /** detachScrollListener */
    private void detachScrollListener() {
        valevoProActivity.lastTracksScroll.removeItemChangedListener(onItemChangedListener);
    }

    /** hideRecyclerView */
    private void hideRecyclerView() {
        // Also clears the open flag, so isOpen is false as soon as the carousel is hidden.
        setOpen(false);
        valevoProActivity.lastTracksScroll.setVisibility(View.GONE);

        detachScrollListener();
    }

    /** setAdapterLastTracks */
    private void setAdapterLastTracks(ArrayList<Track> cache) {
        valevoProActivity.lastTracksScroll.setAdapter(new LastTracksAdapter(cache));
        // The carousel starts at the final entry of the list.
        valevoProActivity.lastTracksScroll.scrollToPosition(cache.size() - 1);

        valevoProActivity.mainArtworkUI.hideMainArtwork();
    }

    /** setButtonUI */
    private void setButtonUI(){
        // The two button views are swapped so that only the one for the current state is visible.
        if (isOpen()) {
            valevoProActivity.btnLastTracksTouch.setVisibility(View.VISIBLE);
            valevoProActivity.btnLastTracksNotTouch.setVisibility(View.GONE);
        } else {
            valevoProActivity.btnLastTracksNotTouch.setVisibility(View.VISIBLE);
            valevoProActivity.btnLastTracksTouch.setVisibility(View.GONE);
        }
    }

    /** onBackPressed */
    public boolean onBackPressed() {
        // Returns false when the carousel is closed, so the caller handles back itself.
        if (!isOpen()) return false;

        closeLastTracks();

        return true;
    }

    /** OnLastTracksUpdated (listener) */
    public interface OnLastTracksUpdated {
        void onUpdate();
    }
}
