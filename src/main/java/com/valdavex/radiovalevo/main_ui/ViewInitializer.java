/*
 * Looks up the views of the main screen's layout by id and stores each one in a field of the given
 * ValevoProActivity, which then works with those fields directly. Buttons are bound first and get
 * the activity itself as their click listener, so their clicks go to the activity's onClick.
 * initialize must run after the activity's layout has been set: otherwise findViewById returns
 * null and the following setSlideOnFling, setOnClickListener or setIs24HourView call throws a
 * NullPointerException.
 */
package com.valdavex.radiovalevo.main_ui;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.valdavex.radiovalevo.R;
import com.valdavex.radiovalevo.activity.ValevoProActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wang.avi.AVLoadingIndicatorView;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

public class ViewInitializer {
    /**
     * The target activity; this class only writes into its view fields and keeps no state of its
     * own.
     */
    private ValevoProActivity activity;

    public ViewInitializer(ValevoProActivity activity) {
        this.activity = activity;
    }

    /**
     * Binds the buttons first, then the display views. Every result is written into the activity's
     * fields rather than returned.
     */
    public void initialize(){
        initButtons();

        activity.lastTracksScroll = activity.findViewById(R.id.last_tracks_scroll);
        // Turns on slide-on-fling for the last-tracks scroller right after lookup, so the setting
        // is in place before the activity first uses it.
        activity.lastTracksScroll.setSlideOnFling(true);

        activity.blurForRv = activity.findViewById(R.id.blur_for_rv);

        activity.cardViewArtWork = activity.findViewById(R.id.card_view_art_work);

        activity.imgArtWork = activity.findViewById(R.id.img_art_work);
        activity.imgArtWorkBackground = activity.findViewById(R.id.img_art_work_background);
        activity.nowPlayText = activity.findViewById(R.id.now_play_text);
        activity.tvArtistName = activity.findViewById(R.id.tv_artist_name);
        activity.tvSongName = activity.findViewById(R.id.tv_song_name);

        activity.rvFavourites = activity.findViewById(R.id.rv_favourites);

        activity.globalView = activity.findViewById(R.id.globalView);
        // The favourites preview panel uses the layout id mini.
        activity.favPreview = activity.findViewById(R.id.mini);

        activity.bannerView = activity.findViewById(R.id.update_banner);
        activity.btnBanner = activity.findViewById(R.id.btn_banner);

        activity.previewIV = activity.findViewById(R.id.preview_iv_artwork);
        activity.previewTVAuthor = activity.findViewById(R.id.preview_tv_artist_name);
        activity.previewTVTitle = activity.findViewById(R.id.preview_tv_song_name);

        // The preview action buttons are only looked up here; no click listener is attached to
        // them in this class.
        activity.fabFavouritesSearchGoogle = activity.findViewById(R.id.preview_btn_google);
        activity.fabFavouritesSearchYoutube = activity.findViewById(R.id.preview_btn_youtube);
        activity.fabFavouritesCopy = activity.findViewById(R.id.preview_btn_copy);
        activity.fabFavouritesRemove = activity.findViewById(R.id.preview_btn_delete);

        activity.txtBtnTimer = activity.findViewById(R.id.txt_btn_timer);
        activity.txtBtnAlarm = activity.findViewById(R.id.txt_btn_alarm);
        activity.indicatorLoading = activity.findViewById(R.id.indicator_loading);
        activity.indicatorPlaying = activity.findViewById(R.id.indicator_playing);
        activity.timePicker = activity.findViewById(R.id.timePicker);
        // Switches the time picker to 24-hour display, so hours are picked in the range 0 to 23.
        activity.timePicker.setIs24HourView(true);
    }

    /**
     * Looks up each clickable view and passes the activity as its listener, which compiles only
     * because ValevoProActivity implements View.OnClickListener.
     */
    private void initButtons(){
        activity.btnLike = activity.findViewById(R.id.btn_like);
        activity.btnLike.setOnClickListener(activity);

        activity.btnMore = activity.findViewById(R.id.btn_more);
        activity.btnMore.setOnClickListener(activity);

        activity.btnLastTracksNotTouch = activity.findViewById(R.id.btn_last_tracks_not_touch);
        activity.btnLastTracksNotTouch.setOnClickListener(activity);

        // The last-tracks toggle exists as two separate views, and both forward their clicks to
        // the activity.
        activity.btnLastTracksTouch = activity.findViewById(R.id.btn_last_tracks_touch);
        activity.btnLastTracksTouch.setOnClickListener(activity);

        activity.btnFavourites = activity.findViewById(R.id.btn_favourites);
        activity.btnFavourites.setOnClickListener(activity);

        activity.btnPlayPauseCardView = activity.findViewById(R.id.btn_play_pause);
        activity.btnPlayPauseCardView.setOnClickListener(activity);

        // The play/pause card and the image inside it both get the listener, so a tap on either
        // one reaches the activity.
        activity.imgPlayPause = activity.findViewById(R.id.img_play_pause);
        activity.imgPlayPause.setOnClickListener(activity);

        activity.btnChat = activity.findViewById(R.id.btn_chat);
        activity.btnChat.setOnClickListener(activity);

        activity.btnEq = activity.findViewById(R.id.btn_eq);
        activity.btnEq.setOnClickListener(activity);

        activity.txtBtnHideChat = activity.findViewById(R.id.txt_btn_hide_chat);
        activity.txtBtnHideChat.setOnClickListener(activity);

        activity.btnHideTimer = activity.findViewById(R.id.btn_hide_timer);
        activity.btnHideTimer.setOnClickListener(activity);

        activity.btnHideEq = activity.findViewById(R.id.btn_hide_eq);
        activity.btnHideEq.setOnClickListener(activity);

        activity.btnTimer = activity.findViewById(R.id.btn_timer);
        activity.btnTimer.setOnClickListener(activity);

        activity.fabCloseFavourites = activity.findViewById(R.id.fab_close_favourites);
        activity.fabCloseFavourites.setOnClickListener(activity);
        // Hidden at startup; the favourites close button starts invisible.
        activity.fabCloseFavourites.hide();
    }
}
