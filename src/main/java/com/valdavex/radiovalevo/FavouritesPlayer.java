package com.valdavex.radiovalevo;

import android.content.Context;

import com.valdavex.radiovalevo.favourite_tracks.Favourites;
import com.valdavex.radiovalevo.track_list.Track;

import java.util.ArrayList;

/**
 * Play queue of the favourites. playingIndex is the queued track that plays, -1 while none does.
 */
public class FavouritesPlayer {
    private static final FavouritesPlayer instance = new FavouritesPlayer();

    private ArrayList<Track> queue = new ArrayList<>();
    private int playingIndex = -1;

    public static FavouritesPlayer getInstance() {
        return instance;
    }

    /** The favourites as they are saved, so that each plays from its start */
    public void updateQueue(Context context) {
        queue = new Favourites(context).getFavourites();
    }

    public void setPlayingStatus(boolean isPlaying) {
        setPlayingStatus(isPlaying, -1);
    }

    public void setPlayingStatus(boolean isPlaying, int index) {
        playingIndex = isPlaying ? index : -1;
    }

    public boolean isFavouritePlaying() {
        return playingIndex != -1;
    }

    public int getPlayingIndex() {
        return playingIndex;
    }

    public Track getCurrentTrack() {
        return queue.get(playingIndex);
    }

    /** Keeps the index on the playing track once the track at removedIndex has left the queue */
    public void updateIndex(int removedIndex) {
        if (removedIndex < playingIndex) playingIndex--;
        if (playingIndex >= queue.size()) playingIndex = -1;
    }

    /** Goes on with the next favourite, the first one after the last */
    public void next() {
        playingIndex = (playingIndex + 1) % queue.size();
    }
}
