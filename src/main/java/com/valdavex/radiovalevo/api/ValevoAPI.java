/*
 * Fetches track data from a remote radio API over HTTP and turns the JSON replies into Track
 * objects. getCurrentTrack either answers from the favourites player or parses one JSON object,
 * then waits for the artwork lookup before calling its listener. getLastTracks parses a JSON array
 * and rebuilds each track's start clock time by walking durations backwards from the current time.
 * It then hands the whole list to ValevoApiHelper, which fills in artwork and reports the list.
 * Results arrive only through listener callbacks; on a JSON parse error the stack trace is printed
 * and the listener is not called.
 */
package com.valdavex.radiovalevo.api;

import android.content.Context;
import android.util.Log;

import com.valdavex.radiovalevo.FavouritesPlayer;
import com.valdavex.radiovalevo.track_list.Track;
import com.valdavex.radiovalevo.util.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValevoAPI {

    /**
     * The base address comes from the valevo.api system property when it is set, otherwise the
     * built-in default. The endpoint name is appended directly, so the base must end with a slash.
     */
    private final static String URL_GET_LAST_TRACKS = System.getProperty("valevo.api", "http://radio-stream.example/api/") + "getLastTracks";
    private final static String URL_GET_CURRENT_TRACK = System.getProperty("valevo.api", "http://radio-stream.example/api/") + "getCurrentTrack";
    private final static String URL_GET_NEXT_TRACK = "http://radio-stream.example/api/getTrackByID?id=";

    public static void getCurrentTrack(final Context context, final ValevoApiHelper.OnTrackListener listener){
        // While a favourite is playing the server is not asked: the favourites player's current
        // track goes to the listener synchronously, with no artwork lookup.
        if (FavouritesPlayer.getInstance().isFavouritePlaying()){
            listener.onTrackReceived(FavouritesPlayer.getInstance().getCurrentTrack());
            return;
        }
        new HttpRequest().get(URL_GET_CURRENT_TRACK).header("content-type", "application/x-www-form-urlencoded").send(req -> {
            try
            {
                Log.i("UPDATE", req);

                JSONObject json = new JSONObject(req);

                Log.i("LOAD", req);

                // Each getInt/getString throws JSONException if its key is missing, which skips
                // the rest of the callback, so the listener is never called.
                int id = json.getInt("id");
                final String name = json.getString("name");
                final String url = json.getString("url");
                int seek = json.getInt("seek");
                int duration = json.getInt("duration");

                Track response = new Track(id, name, url, seek, null, duration);
                Log.i("NAME", response.getName());

                Log.i("UPDATE", "downloadArtwork запущен");
                // The listener is called only after the artwork search answers, with the found
                // artwork already set on the track.
                ValevoApiHelper.downloadArtwork(context, response, artwork -> {
                    Log.i("UPDATE", "downloadArtwork выполнен");
                    response.setArtwork(artwork);
                    listener.onTrackReceived(response);
                });
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        });
    }

    public static void getLastTracks(final Context context, final ValevoApiHelper.OnTrackListListener listener) {
        new HttpRequest().get(URL_GET_LAST_TRACKS).header("content-type", "application/x-www-form-urlencoded").send(req -> {
            try {
                JSONArray json = new JSONArray(req);
                if (json.length() != 0){
                    ArrayList<Track> tracks = new ArrayList<>();
                    // Seconds since the epoch, matching the units of the duration fields and the
                    // multiplication by 1000 further down.
                    long endPosition = System.currentTimeMillis() / 1000;
                    long startPosition;
                    // Start times are derived backwards from now by subtracting durations
                    final long[] startPositions = new long[json.length()];
                    // Example: now is 1000 and three entries have durations 200, 300 and x. Index
                    // 1 starts at 1000−300=700 and index 0 at 700−200=500. The last entry's own
                    // duration is never read, and its start stays 0.
                    startPositions[json.length() - 1] = 0;
                    for (int i = json.length() - 2; i >= 0; i--){
                        startPosition = endPosition;
                        startPosition -= json.getJSONObject(i).getLong("duration");
                        startPositions[i] = startPosition;
                        endPosition = startPosition;
                    }

                    for (int j = 0; j < json.length(); j++) {

                        JSONObject object = json.getJSONObject(j);
                        String name = object.getString("name");
                        // Seconds are multiplied by 1000 because Date takes milliseconds; the
                        // clock time uses the device's default time zone and locale.
                        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(startPositions[j] * 1000));
                        String downloadUrl = object.getString("url");


                        tracks.add(new Track(name,
                                downloadUrl,
                                time,
                                null));
                    }
                    ValevoApiHelper.downloadArtworks(context, tracks, listener);
                } else {
                    // An empty array is reported as null rather than an empty list, so listeners
                    // must handle null.
                    listener.onTrackListUpdate(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
}
