/*
 * Looks up artwork for a free-text query against the iTunes search endpoint. The system property
 * valevo.search can replace that endpoint. When the response reports no results, the listener gets
 * "default". Otherwise it gets the first result's artworkUrl100, with "100x100" replaced by
 * "300x300". If the JSON cannot be parsed, the listener is never called.
 */
package com.valdavex.radiovalevo.itunes;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valdavex.radiovalevo.util.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ITunesSearchApi {
    public static void search(String query, Context context, OnImageReceiveListener onImageReceiveListener) {
        StringBuilder newQuery = new StringBuilder();
        // A query without spaces is encoded as one term, with no '+' added.
        if (!query.contains(" ")) {
            newQuery.append(Uri.encode(query));
        } else {
            // Spaces become '+' between the URL-encoded words, so "a b c" gives "a+b+c". The
            // trailing '+' from the loop is removed afterwards.
            String[] params = query.split(" ");
            for (String single_param : params) {
                newQuery.append(Uri.encode(single_param)).append("+");
            }
            newQuery.deleteCharAt(newQuery.length() - 1);
        }
        // The query is appended after "?term=" without further encoding. The endpoint comes from
        // the property when it is set.
        String url = System.getProperty("valevo.search", "https://itunes.apple.com/search") + "?term=" + newQuery.toString();
        System.out.println("Кидаю запрос: " + url);
        new HttpRequest().get(url).header("content-type", "application/x-www-form-urlencoded").send(response -> {
            try {
                Log.i("UPDATE", "itunes: " + response);
                JSONObject object = new JSONObject(response);
                // A missing or non-positive resultCount gives "default", the marker
                // FavouriteTracksAdapter shows as the bundled image.
                if (!object.has("resultCount") || object.getInt("resultCount") <= 0) {
                    onImageReceiveListener.onComplete("default");
                    return;
                }
                // Only the first result is used. replace swaps every "100x100" in the URL, so a
                // URL with "100x100" in it comes back with "300x300" there instead.
                String imgURL = object.getJSONArray("results").getJSONObject(0).getString("artworkUrl100")
                        .replace("100x100", "300x300");
                onImageReceiveListener.onComplete(imgURL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    public interface OnImageReceiveListener {
        void onComplete(String url);
    }
}
