/*
 * Static helpers that attach artwork to tracks by searching each track's name through
 * ITunesSearchApi, plus the listener interfaces the API layer reports through. downloadArtworks
 * starts one search per track and uses a Semaphore sized to the list to tell when the callbacks
 * have returned every permit. Only then does it pass the list on.
 */
package com.valdavex.radiovalevo.api;

import android.content.Context;
import android.util.Log;

import com.valdavex.radiovalevo.itunes.ITunesSearchApi;
import com.valdavex.radiovalevo.track_list.Track;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class ValevoApiHelper {

    public interface OnArtworkDownloadListener {
        void onDownload(String url);
    }

    public interface OnTrackListener{
        void onTrackReceived(Track track);
    }

    public interface OnTrackListListener{
        void onTrackListUpdate(ArrayList<Track> tracks);
    }

    static void downloadArtworks(Context context, ArrayList<Track> tracks, OnTrackListListener listener){
        // All permits are back once every artwork request has finished
        Semaphore s = new Semaphore(tracks.size());
        for (Track track : tracks)
        {
            try {
                // One permit is taken before each track's search starts; since the permit count
                // equals the list size, these acquires never block.
                s.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            downloadArtwork(context, track, url -> {
                track.setArtwork(url);
                s.release();
                // The list is reported when the available permits reach the full count again,
                // meaning no search is still holding one.
                if (s.availablePermits() == tracks.size())
                    listener.onTrackListUpdate(tracks);
            });
        }
    }

    static void downloadArtwork(final Context context, final Track track, final OnArtworkDownloadListener listener)
    {
        Log.i("UPDATE", "artwork запрашивается");
        // The artwork result from the search is forwarded unchanged to the listener.
        ITunesSearchApi.search(track.getName(), context, artwork -> listener.onDownload(artwork));
    }
}
