/*
 * Shows tracks in a RecyclerView, one inflated item_last_track row per track, where each row binds
 * only the track's artwork image, loaded through Glide. The adapter keeps the list it was given,
 * so the row count is that list's current size.
 */
package com.valdavex.radiovalevo.track_list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valdavex.radiovalevo.R;

import java.util.List;

public class LastTracksAdapter extends RecyclerView.Adapter<LastTracksAdapter.ViewHolder> {

    /**
     * Held by reference, so changes to the caller's list reach the rows only after the adapter is
     * notified of them.
     */
    private List<Track> tracks;


    public LastTracksAdapter(List<Track> tracks) {
        this.tracks = tracks;
    }

    @NonNull
    @Override
    public LastTracksAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_last_track, parent, false);
        return new LastTracksAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LastTracksAdapter.ViewHolder holder, int position) {
        Track track = tracks.get(position);
        // Glide shows the default artwork drawable until the image arrives; the name and other
        // track fields are not bound here.
        Glide.with(holder.context).load(track.getArtwork()).placeholder(R.drawable.default_artwork).into(holder.imgCurrentArtwork);
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        Context context;
        ImageView imgCurrentArtwork;

        ViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            imgCurrentArtwork = itemView.findViewById(R.id.img_current_artwork_mini);
        }
    }
}
