/*
 * Main radio screen. onCreate links it to the Valevo singleton, reuses or creates a RadioManager,
 * asks for permissions, sets up views and builds a set of UI controller objects that each take
 * this activity. A self-rescheduling background thread asks ValevoAPI for the current track,
 * sleeps until that track should end, and on each reply updates the artwork, last tracks,
 * notification and like state. Playback state arrives as EventBus string events between onStart
 * and onStop, and updateUI switches the play button among pause, loading and playing looks.
 */
package com.valdavex.radiovalevo.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.valdavex.radiovalevo.FavouritesPlayer;
import com.valdavex.radiovalevo.R;
import com.valdavex.radiovalevo.UpdateBannerUI;
import com.valdavex.radiovalevo.Valevo;
import com.valdavex.radiovalevo.api.ValevoAPI;
import com.valdavex.radiovalevo.favourite_tracks.Favourites;
import com.valdavex.radiovalevo.main_ui.EqUI;
import com.valdavex.radiovalevo.main_ui.FavouritesUI;
import com.valdavex.radiovalevo.main_ui.LastTracksUI;
import com.valdavex.radiovalevo.main_ui.LikeButtonUI;
import com.valdavex.radiovalevo.main_ui.MainArtworkUI;
import com.valdavex.radiovalevo.main_ui.MoreButtonUI;
import com.valdavex.radiovalevo.main_ui.TimerUI;
import com.valdavex.radiovalevo.main_ui.ViewInitializer;
import com.valdavex.radiovalevo.radio.RadioManager;
import com.valdavex.radiovalevo.track_list.Track;
import com.valdavex.radiovalevo.util.StaticMethods;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mancj.slideup.SlideUp;
import com.wang.avi.AVLoadingIndicatorView;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import jp.wasabeef.blurry.Blurry;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ValevoProActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These three values are the only ones updateUI handles; each picks which of the play icon,
     * playing indicator and loading indicator stays visible.
     */
    private static final int STATE_DEFAULT_PAUSE = 0;
    private static final int STATE_DEFAULT_LOADING = 1;
    private static final int STATE_DEFAULT_PLAY = 2;
    /**
     * Lets loadAppComplete remove the blur from the root view on its first call only.
     */
    private boolean isAppLoaded = false;
    private int attemptCount = 0;
    /** The repeater's thread that waits for the track's end, stopped when the screen is destroyed */
    private Thread apiRepeater;

    public ImageButton btnMore;

    public ImageView imgArtWorkBackground;
    public ImageView imgArtWork;

    public CardView cardViewArtWork;

    public ImageView btnLastTracksTouch;
    public ImageView btnLastTracksNotTouch;

    public StickySwitch stickySwitch;

    public TextView tvSongName;
    public TextView tvArtistName;

    public FrameLayout globalView;

    public CardView btnPlayPauseCardView;
    public ImageView imgPlayPause;
    public AVLoadingIndicatorView indicatorPlaying;
    public AVLoadingIndicatorView indicatorLoading;

    public FrameLayout bannerView;

    public ImageView btnLike, btnFavourites, btnTimer;
    public ImageView btnEq, btnBanner, btnChat;
    public ImageView btnHideEq, btnHideTimer;

    public ImageView previewIV;
    public TextView nowPlayText;
    public TextView txtBtnTimer;
    public TextView txtBtnAlarm;
    public TextView txtBtnHideChat;

    public FrameLayout blurForRv;

    public RadioManager radioManager;
    public DiscreteScrollView lastTracksScroll;

    public FavouritesUI favouritesUI;
    public LastTracksUI lastTracksUI;
    private EqUI eqUI;
    private TimerUI timerUI;
    public FrameLayout favPreview;

    public TextView previewTVTitle;
    public TextView previewTVAuthor;

    public FloatingActionButton fabFavouritesCopy, fabFavouritesRemove, fabFavouritesSearchGoogle, fabFavouritesSearchYoutube;
    public FloatingActionButton fabCloseFavourites;

    public SlideUp slideUpEq, slideUpChat;
    public SlideUp slideUpTimer;
    public TimePicker timePicker;

    public RecyclerView rvFavourites;
    public LikeButtonUI likeButtonUI;

    public MainArtworkUI mainArtworkUI;
    public MoreButtonUI moreButtonUI;

    /**
     * Track the stream is on, as of the last API reply, compared with new replies by name to
     * notice a track change.
     */
    public Track currentPlayingTrack;

    /**
     * Track whose artwork is shown; it stops following currentPlayingTrack while the favourites or
     * last-tracks panel is open (see updateDataPlayableTrack).
     */
    public Track currentDisplayedTrack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_valevo_pro);

        Valevo.getInstance().setValevoProActivity(this);

        // A RadioManager already held by the Valevo singleton is reused; a new one is made with
        // this activity only when the singleton has none.
        radioManager = Valevo.getInstance().getRadioManager();
        if (radioManager == null) radioManager = RadioManager.with(this);

        Valevo.getInstance().setFavourites(new Favourites(ValevoProActivity.this));
        requestNeededPermission();
        initViews();
        initUIControllers();
        // The repeater starts after the controllers exist, because its reply callback calls
        // mainArtworkUI, lastTracksUI, favouritesUI and likeButtonUI.
        startAPIRepeater();
        loadApp();

        // Artwork stays hidden until the first API reply, which shows it in updatePlayableTrack.
        mainArtworkUI.hideMainArtwork();
    }

    /**
     * Closes the timer panel, sets the WORK flag in the TIMER preferences to false, and swaps in a
     * fresh TimerUI so the next openTimer uses a new controller.
     */
    public void resetAlarm() {
        timerUI.closeTimer();
        getSharedPreferences("TIMER", MODE_PRIVATE).edit().putBoolean("WORK", false).apply();
        timerUI = new TimerUI(this);
    }

    private void requestNeededPermission() {
        // Both permissions are requested together, with request code 1, if either one is missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(ValevoProActivity.this,
                    new String[]{Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.READ_PHONE_STATE},
                    1);
        }
    }

    private void initViews() {
        new ViewInitializer(this)
                .initialize();

        View timer = findViewById(R.id.slide_timer);
        View eq = findViewById(R.id.slide_for_eq);
        View chat = findViewById(R.id.slide_chat);

        // Each panel wraps its layout view and is hidden at once, so the screen starts with no
        // panel open; onClick animates them in and out later.
        slideUpTimer = new SlideUp(timer);
        slideUpEq = new SlideUp(eq);
        slideUpChat = new SlideUp(chat);

        slideUpTimer.hideImmediately();
        slideUpEq.hideImmediately();
        slideUpChat.hideImmediately();
    }

    private void initUIControllers() {
        new UpdateBannerUI(this);
        favouritesUI = new FavouritesUI(this);

        lastTracksUI = new LastTracksUI(this);
        mainArtworkUI = new MainArtworkUI(this);
        likeButtonUI = new LikeButtonUI(this);
        timerUI = new TimerUI(this);
        eqUI = new EqUI(this);
        moreButtonUI = new MoreButtonUI(this);
    }

    /**
     * Each call makes one API request. The reply gives the seconds left (duration minus seek), and
     * a new thread sleeps that long and calls this method again, giving one request per track.
     * Example: duration 200 and seek 170 give a sleep of 30 seconds (30000 ms); a remainder of
     * zero makes the request again at once.
     */
    private void startAPIRepeater() {
        System.out.println("startAPIRepeater");
        updatePlayableTrack(seconds -> {
            System.out.println("Трек переключится через " + seconds + " сек");
            // Stops the loop once the activity is destroyed. onDestroy interrupts a thread that is
            // still sleeping, and the InterruptedException then ends that thread without
            // rescheduling.
            if (isDestroyed()) return;
            // The field is overwritten on every cycle, so onDestroy can interrupt only the latest
            // thread.
            apiRepeater = new Thread(() -> {
                try {
                    Thread.sleep(seconds * 1000);
                    startAPIRepeater();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            });
            apiRepeater.start();
        });
    }

    /**
     * Receives the number of seconds left until the current track ends.
     */
    public interface UpdateDurationGetter {
        void onGet(int seconds);
    }

    /**
     * On the first reply both tracks are set and the artwork is shown. On later replies a
     * different name counts as a new track, which updates the playing data and the last-tracks
     * cache, and redraws that list if it is open; a track with the same name as the previous one
     * counts as no change.
     */
    public void updatePlayableTrack(UpdateDurationGetter updateDurationGetter) {
        Log.i("UPDATE", "отправлен запрос");
        ValevoAPI.getCurrentTrack(this, currentTrack -> {
            Log.i("UPDATE", "получен ответ");
            if (currentPlayingTrack == null) {
                Log.i("UPDATE", "currentPlayingTrack == null");
                currentPlayingTrack = currentTrack;
                currentDisplayedTrack = currentTrack;
                // View changes are posted with runOnUiThread so they run on the main thread.
                runOnUiThread(() -> {
                    Log.i("UPDATE", "показать");
                    mainArtworkUI.setDisplayedTrack(currentTrack, MainArtworkUI.MODE_PLAYABLE_TRACK);
                    mainArtworkUI.showMainArtwork();
                });

            } else if (!currentTrack.getName().equals(currentPlayingTrack.getName())) {
                updateDataPlayableTrack(currentTrack);
                lastTracksUI.updateLastTracksCache(() -> {
                    if (lastTracksUI.isOpen()) runOnUiThread(() -> lastTracksUI.setRecyclerView());
                });
            }

            // A null getter is allowed, and then nothing is rescheduled.
            if (updateDurationGetter != null)
                updateDurationGetter.onGet(currentTrack.getDuration() - currentTrack.getSeek());

            // The notification is refreshed on every reply, whether or not the track changed.
            radioManager.updateNotification(currentTrack);

            // The like state is checked against the live track only when neither panel is open,
            // because those panels show other tracks.
            if (!favouritesUI.isOpen() && !lastTracksUI.isOpen()) {
                runOnUiThread(() -> likeButtonUI.likeTest(currentTrack));
            }

            // With favourites open, the cell at the index FavouritesPlayer reports is marked as
            // playing.
            if (favouritesUI.isOpen()) {
                favouritesUI.setCellPlaying(FavouritesPlayer.getInstance().getPlayingIndex());
            }
        });
    }

    /**
     * Always records the new playing track, but changes the displayed track and artwork only when
     * no panel is open, so a browsing panel keeps its own selection.
     */
    private void updateDataPlayableTrack(Track currentTrack) {
        currentPlayingTrack = currentTrack;
        if (!favouritesUI.isOpen() && !lastTracksUI.isOpen()) {
            currentDisplayedTrack = currentTrack;
            runOnUiThread(() -> mainArtworkUI.setDisplayedTrack(currentTrack, MainArtworkUI.MODE_PLAYABLE_TRACK));
            mainArtworkUI.showMainArtwork();
        }
    }

    /**
     * Shows the stored playing track right away, then fetches a fresh one. The artwork is redrawn
     * only if the fresh track's name differs from the displayed one, and the notification is
     * refreshed only while playing.
     */
    public void forceGetCurrentTrack() {
        updateDataPlayableTrack(currentPlayingTrack);
        ValevoAPI.getCurrentTrack(this, track -> {
            if (radioManager.isPlaying()) radioManager.updateNotification(track);
            if (!track.getName().equals(currentDisplayedTrack.getName()))
                updateDataPlayableTrack(track);
        });
    }

    @Override
    public void onClick(View v) {
        // Runs before every case, including btn_more, so onClickMoreBtn always starts from a menu
        // that has just been closed.
        moreButtonUI.closeMenu();
        switch (v.getId()) {
            case R.id.btn_play_pause:
            case R.id.img_play_pause:
                playOrPause();
                break;

            case R.id.btn_favourites:
                StaticMethods.animateView(btnFavourites, R.anim.btn_click_like);
                favouritesUI.openFavourites();
                break;

            case R.id.btn_eq:
                StaticMethods.animateView(btnEq, R.anim.soft_click);
                // A new EqUI is built on each opening and replaces the earlier one, so btn_hide_eq
                // closes the most recent instance.
                eqUI = new EqUI(this);
                eqUI.openEq();
                break;
            case R.id.btn_hide_eq:
                StaticMethods.animateView(btnHideEq, R.anim.soft_click);
                eqUI.closeEq();
                break;
            case R.id.btn_last_tracks_not_touch:
                lastTracksUI.openLastTracks();
                break;
            case R.id.btn_more:
                StaticMethods.animateView(btnMore, R.anim.soft_click);
                moreButtonUI.onClickMoreBtn();
                break;
            case R.id.btn_timer:
                StaticMethods.animateView(txtBtnTimer, R.anim.soft_click);
                timerUI.openTimer();
                break;

            case R.id.btn_hide_timer:
                StaticMethods.animateView(btnHideTimer, R.anim.soft_click);
                timerUI.closeTimer();
                break;

            case R.id.btn_like:
                likeButtonUI.onClickLikeBtn();
                break;

            case R.id.btn_last_tracks_touch:
                StaticMethods.animateView(btnLastTracksTouch, R.anim.soft_click);
                lastTracksUI.closeLastTracks();
                break;

            case R.id.btn_chat:
                StaticMethods.animateView(btnChat, R.anim.soft_click);
                slideUpChat.animateIn();
                break;
            case R.id.fab_close_favourites:
                favouritesUI.onClickCloseBtn();
                break;
            case R.id.txt_btn_hide_chat:
                StaticMethods.animateView(txtBtnHideChat, R.anim.soft_click);
                slideUpChat.animateOut();
                break;
        }
    }

    /**
     * Puts the given fragment into container_for_eq in place of any current one; commit schedules
     * the transaction instead of running it at once.
     */
    public void setFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(R.id.container_for_eq, fragment);
        fragmentTransaction.commit();
    }

    /**
     * PAUSE and PLAY turn the play controls back on after playOrPause turned them off; LOADING
     * leaves them off, so taps do nothing until a paused or playing status arrives. Example: a tap
     * while stopped turns the controls off and shows loading, then a PLAYING event shows the
     * playing indicator and turns the controls on again.
     */
    private void updateUI(int action) {
        switch (action) {
            case STATE_DEFAULT_PAUSE:
                imgPlayPause.setImageResource(R.drawable.exo_controls_play);

                setViewsVisible(imgPlayPause);
                setViewsGone(indicatorPlaying, indicatorLoading);
                mainArtworkUI.hideMusicPulse();

                btnPlayPauseCardView.setEnabled(true);
                imgPlayPause.setEnabled(true);
                break;
            case STATE_DEFAULT_PLAY:
                Log.i("LOADINGLOG", "RADIOSERVICE:PLAY");
                imgPlayPause.setImageResource(R.drawable.ic_pause);
                setViewsVisible(indicatorPlaying);
                setViewsGone(imgPlayPause, indicatorLoading);
                // The artwork pulse is not started while the last-tracks list covers the screen.
                if (!lastTracksUI.isOpen()) {
                    mainArtworkUI.startMusicPulse();
                }
                btnPlayPauseCardView.setEnabled(true);
                imgPlayPause.setEnabled(true);
                break;
            case STATE_DEFAULT_LOADING:
                setViewsVisible(indicatorLoading);
                setViewsGone(imgPlayPause, indicatorPlaying);
                Log.i("LOADINGLOG", "UPDATEUI:LOADING");
                break;
        }
    }

    private void loadApp() {
        cardViewArtWork.setVisibility(View.INVISIBLE);
    }

    private void deleteOldFavourites() {
    }

    public void loadAppComplete() {
        if (!isAppLoaded) {
            // Removes the blur overlay drawn over the rootView layout.
            Blurry.delete(findViewById(R.id.rootView));
            isAppLoaded = true;
        }
    }

    private void setViewsVisible(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void setViewsGone(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Turns off both controls so repeated taps are ignored during the async fetch. The loading
     * look is shown only when starting, and the fetched url and seek make playback begin at the
     * position the server reports.
     */
    public void playOrPause() {
        btnPlayPauseCardView.setEnabled(false);
        imgPlayPause.setEnabled(false);
        if (!radioManager.isPlaying()) {
            updateUI(STATE_DEFAULT_LOADING);
        }
        ValevoAPI.getCurrentTrack(this, track -> {
            runOnUiThread(() -> {
                radioManager.playOrPause(track.getUrl(), track.getSeek());
            });
        });
    }

    /**
     * Same as playOrPause but only starts, and does not turn off the controls.
     */
    public void play() {
        if (!radioManager.isPlaying()) {
            updateUI(STATE_DEFAULT_LOADING);
        }
        ValevoAPI.getCurrentTrack(this, track -> {
            runOnUiThread(() -> {
                radioManager.play(track.getUrl(), track.getSeek());
            });
        });
    }

    public void stop() {
        radioManager.stop();
    }

    /**
     * With EventBus's default posting mode this runs on the poster's thread; only the LOADING case
     * is posted to the UI thread. After the switch, PLAYING shows the playing look, LOADING leaves
     * the loading look, and any other string, including ERROR and updateLike, falls through to the
     * pause look.
     */
    @Subscribe
    public void onEvent(String status) {
        Log.i("STATUS", status);
        switch (status) {
            case "PlaybackStatus_PAUSED":
                updateUI(STATE_DEFAULT_PAUSE);
                break;
            case "PlaybackStatus_LOADING":
                Log.i("LOADINGLOG", "onEVENT");
                runOnUiThread(() -> {
                    updateUI(STATE_DEFAULT_LOADING);
                });
                break;
            case "PlaybackStatus_ERROR":
                Toast.makeText(this, "Произошла ошибка. Мы уже занимаемся ее исправлением…", Toast.LENGTH_SHORT).show();
                break;
            case "updateLike":
                System.out.println("updateLike");
                System.out.println("Tag-5702-2-2");
                // Refreshes the like button for the live stream track.
                likeButtonUI.setLike(likeButtonUI.isLikedTrack(currentPlayingTrack));

                // EventBus queues this nested post until the current handler returns. The pause
                // look set below for updateLike is therefore replaced right after by the look for
                // the real status.
                if (radioManager.isPlaying())
                    EventBus.getDefault().post("PlaybackStatus_PLAYING");
                else EventBus.getDefault().post("PlaybackStatus_PAUSED");
                break;
        }
        if (status.equals("PlaybackStatus_PLAYING")) {
            updateUI(STATE_DEFAULT_PLAY);
        } else if (!status.equals("PlaybackStatus_LOADING")) {
            updateUI(STATE_DEFAULT_PAUSE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering only between onStart and onStop means status events posted while the screen
        // is stopped are not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Ends a repeater thread that is sleeping, then releases the radio binding before the
        // activity is torn down.
        if (apiRepeater != null) apiRepeater.interrupt();
        radioManager.unbind();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds again on every resume. The like state is refreshed only when the service, the like
        // controller and a playing track all exist, and is skipped while a favourite is playing.
        radioManager.bind();
        if (RadioManager.service != null && likeButtonUI != null && currentPlayingTrack != null && !FavouritesPlayer.getInstance().isFavouritePlaying()) {
            System.out.println("Tag-5702-2-3");
            likeButtonUI.setLike(likeButtonUI.isLikedTrack(currentPlayingTrack));
        }
    }

    @Override
    public void onBackPressed() {
        // The favourites panel handles back first; if it returns false, the last-tracks panel gets
        // it. super.onBackPressed is never called, so back never closes the activity from here.
        if (!favouritesUI.onBackPressed()) {
            lastTracksUI.onBackPressed();
        }
    }
}
