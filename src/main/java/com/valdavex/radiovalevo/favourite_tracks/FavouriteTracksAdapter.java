/*
 * Shows saved tracks in a RecyclerView, each row with artwork, artist, title, a more button and a
 * stop button. The adapter keeps its own list, filled from the one it is given. A tap on a row
 * toggles playback through the FavouritesPlayer singleton and the FavouritesUI screen, whose
 * activity plays or stops. deleteItemFromList removes a track by name and returns the index of the
 * row it removed.
 */
package com.valdavex.radiovalevo.favourite_tracks;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valdavex.radiovalevo.FavouritesPlayer;
import com.valdavex.radiovalevo.R;
import com.valdavex.radiovalevo.main_ui.FavouritesUI;
import com.valdavex.radiovalevo.track_list.Track;
import com.valdavex.radiovalevo.util.StaticMethods;

import java.util.ArrayList;
import java.util.List;

public class FavouriteTracksAdapter extends RecyclerView.Adapter<FavouriteTracksAdapter.ViewHolder> {
    /**
     * A separate ArrayList. Adding to or removing from the caller's list later does not change the
     * rows shown here.
     */
    public List<Track> tracks = new ArrayList<>();
    private FavouritesUI favouritesUI;

    public FavouriteTracksAdapter(FavouritesUI favouritesUI, List<Track> tracks) {
        this.favouritesUI = favouritesUI;
        System.out.println("this.tracks = tracks;");
        this.tracks.addAll(tracks);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_favourite, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final Track currentTrack = tracks.get(position);
        // The string "default" marks a track with no artwork URL, which is what ITunesSearchApi
        // reports when a search finds nothing. Such rows show the bundled image. Other rows load
        // the URL through Glide, with the same image as placeholder while it loads.
        if (currentTrack.getArtwork().equals("default"))
            holder.ivArtwork.setImageResource(R.drawable.default_artwork);
        else
            Glide.with(holder.context).
                    load(currentTrack.getArtwork()).
                    placeholder(R.drawable.default_artwork).
                    into(holder.ivArtwork);
        holder.tvArtistName.setText(currentTrack.getAuthorName());
        holder.tvSongTitle.setText(currentTrack.getSongName());
        System.out.println(position + ": " + currentTrack.isClicked());
        // A clicked track shows the stop button and gets a half-opaque black DARKEN filter on its
        // artwork. Colour 0 clears that filter, which matters when a recycled holder was darkened
        // for an earlier track.
        holder.btnStop.setVisibility(currentTrack.isClicked() ? View.VISIBLE : View.GONE);
        holder.ivArtwork.setColorFilter(currentTrack.isClicked() ? 0x7F000000 : 0, PorterDuff.Mode.DARKEN);
        // The listener keeps the position from bind time. Tapping the row the player reports as
        // playing stops it and clears the highlight with -1. Any other row is highlighted and
        // marked playing at its index before play() is called.
        holder.rootView.setOnClickListener(view -> {
            System.out.println("Пользователь нажал на элемент целиком");
            StaticMethods.animateView(holder.rootView, R.anim.very_soft_click);
            if (FavouritesPlayer.getInstance().getPlayingIndex() == position) {
                favouritesUI.setCellPlaying(-1);
                favouritesUI.activity.stop();
                FavouritesPlayer.getInstance().setPlayingStatus(false);
            } else {
                favouritesUI.setCellPlaying(position);
                FavouritesPlayer.getInstance().setPlayingStatus(true, position);
                favouritesUI.activity.play();
            }
            // Runs after both branches, once the play state has changed.
            favouritesUI.activity.updatePlayableTrack(null);
        });
        // Passes the Track captured at bind time, not a fresh lookup by position.
        holder.btnMore.setOnClickListener(view -> {
            System.out.println("Пользователь нажал на кнпоку MORE");
            favouritesUI.openItem(currentTrack);
        });
        holder.btnStop.setOnClickListener(view -> {
            System.out.println("Пользователь нажал на кнпоку стоп");
            favouritesUI.finishFavoritePlaying();
        });
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    /**
     * Scans for the first track whose getName() equals the given one, counting up position. It
     * signals the removal, removes that index, and half a second later posts a full refresh. The
     * refresh rebinds the remaining rows, so their click listeners capture their new positions
     * instead of the old ones. new Handler() binds to the calling thread's Looper, so the caller
     * must be on a thread that has one, such as the main thread.
     */
    public int deleteItemFromList(Track track) {
        System.out.println("Хотим удалить: " + track.getName());
        System.out.println("Tracks: ");
        for (Track tr : tracks) {
            System.out.println(tr.getName());
        }
        int position = 0;
        for (Track existingTrack : tracks) {
            if (existingTrack.getName().equals(track.getName()))
                break;
            position++;
        }
        this.notifyItemRemoved(position);
        System.out.println("tracks.remove(" + position + ")");
        tracks.remove(position);
        new Handler().postDelayed(this::notifyDataSetChanged, 500);
        return position;
    }

    /**
     * Looks up the row views once per inflated item. The context is kept for Glide.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvSongTitle, tvArtistName;
        ImageView ivArtwork, btnMore, btnStop;
        CardView rootView;
        Context context;

        ViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            ivArtwork = itemView.findViewById(R.id.iv_artwork);
            tvSongTitle = itemView.findViewById(R.id.tv_song_title);
            tvArtistName = itemView.findViewById(R.id.tv_artist_name);
            btnMore = itemView.findViewById(R.id.fav_btn_more);
            btnStop = itemView.findViewById(R.id.btn_stop);
            rootView = itemView.findViewById(R.id.root_view);
        }
    }
}
