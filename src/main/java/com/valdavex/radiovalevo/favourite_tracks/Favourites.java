/*
 * Keeps the user's favourite tracks in memory and mirrors them into a private SharedPreferences
 * file as a single JSON array string. The constructor loads the list once. Adding or removing
 * changes the in-memory list and then rewrites the whole stored array. Two tracks count as the
 * same when their getName() values are equal, so adding a second track with an existing name is
 * ignored.
 */
package com.valdavex.radiovalevo.favourite_tracks;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdavex.radiovalevo.track_list.Track;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Favourites {
    private static final String SHARED_PREFERENCES_NAME = "FavouritesV2";
    private static final String SHARED_PREFERENCES_JSON_STRING_ID = "FavouritesListV2";
    private SharedPreferences sharedPreferences;
    private ArrayList<Track> favourites;

    public Favourites(Context context) {
        this.sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.favourites = getFavouritesFromCache();
    }

    /**
     * Returns the live list itself. Changes made through it reach preferences only at the next add
     * or remove that rewrites the cache.
     */
    public ArrayList<Track> getFavourites() {
        return this.favourites;
    }

    public void addToFavourites(Track track) {
        if (!hasTrackInList(track)) {
            this.favourites.add(track);
            updateCache();
        }
    }

    public void removeFromFavourites(Track track) {
        System.out.println("Удалить трек: " + track.getName());
        // The break right after remove stops the for-each before its iterator advances over the
        // modified list, which would throw ConcurrentModificationException. Only the first track
        // with a matching name is removed.
        for (Track fav_track : this.favourites) {
            if (fav_track.getName().equals(track.getName())) {
                this.favourites.remove(fav_track);
                updateCache();
                break;
            }
        }
    }

    public boolean hasTrackInList(Track track) {
        System.out.println("Track name: " + track.getName());
        for (Track favTrack : this.favourites) {
            System.out.println("FavTrackName: " + favTrack.getName());
            if (favTrack.getName().equals(track.getName())) {
                return true;
            }
        }
        return false;
    }

    private ArrayList<Track> getFavouritesFromCache() {
        ArrayList<Track> tracks = new ArrayList<>();
        try {
            // A missing key falls back to "[]", so the first run gives an empty list. Any
            // JSONException drops every entry, including those already read, and returns an empty
            // list.
            JSONArray array = new JSONArray(sharedPreferences.getString(SHARED_PREFERENCES_JSON_STRING_ID, "[]"));
            for (int i = 0; i < array.length(); i++) {
                tracks.add(convertJSONToTrack(array.getJSONObject(i)));
            }
            return tracks;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }


    }

    /**
     * Serialises every favourite in order. clear() wipes all keys in this preferences file before
     * the one key is written. apply() saves asynchronously.
     */
    private void updateCache() {
        JSONArray array = new JSONArray();
        for (Track track : favourites) {
            JSONObject object = convertTrackToJSON(track);
            array.put(object);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.putString(SHARED_PREFERENCES_JSON_STRING_ID, array.toString());
        editor.apply();
    }

    /**
     * Writes author, title, url and artwork under the keys that convertJSONToTrack reads back.
     */
    private JSONObject convertTrackToJSON(Track track) {
        JSONObject object = new JSONObject();
        try {
            object.put("author", track.getAuthorName());
            object.put("title", track.getSongName());
            object.put("url", track.getUrl());
            object.put("artworkURL", track.getArtwork());
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Joins author and title with " - " for the Track's first argument, so "A" and "B" give "A -
     * B". The third argument is "0:00". getString throws when a key is missing, and that entry
     * then yields null.
     */
    private Track convertJSONToTrack(JSONObject object) {
        try {
            String author = object.getString("author");
            String title = object.getString("title");
            String url = object.getString("url");
            String artwork = object.getString("artworkURL");
            if (author != null && title != null && artwork != null) {
                return new Track(author + " - " + title, url, "0:00", artwork);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
