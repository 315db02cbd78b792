/*
 * Shows the free tier's Pro sales screen: a carousel of paid features, a radio play/pause button
 * and a slide-up banner for buying one of three subscriptions. On creation it binds the views,
 * picks up the shared radio manager and starts billing, loading existing purchases so a current
 * subscriber is sent straight to the Pro screen. Playback state arrives as status strings over the
 * event bus while the activity is started, and onEvent maps each one to a button state in
 * updateUI. A successful purchase, or an already-owned one, marks the app as Pro, opens
 * ValevoProActivity and finishes this screen.
 */
package com.valdavex.radiovalevo.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.valdavex.radiovalevo.R;
import com.valdavex.radiovalevo.Valevo;
import com.valdavex.radiovalevo.api.ValevoAPI;
import com.valdavex.radiovalevo.lite.FeaturesAdapter;
import com.valdavex.radiovalevo.lite.ProAdvantage;
import com.valdavex.radiovalevo.radio.RadioManager;
import com.mancj.slideup.SlideUp;
import com.wang.avi.AVLoadingIndicatorView;
import com.wenhui.shimmerimageview.ShimmerImageView;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;

/**
 * Handles its clicks through one onClick that dispatches on the view id, so each clickable view
 * needs a case there and a listener set in initViews.
 */
public class ValevoFreeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Index order matters: onClick buys index 0 for one month, 1 for three months and 2 for a
     * year, so reordering this list changes which subscription each button buys.
     */
    private static final List<String> SKUS = Arrays.asList("valevo_music_subscription_1_month", "valevo_music_subscription_3_months",
            "valevo_music_subscription_12_months");
    /**
     * Created with the activity instance, before onCreate; it is started in initBilling and
     * stopped in onDestroy, and every billing call in this class goes through it.
     */
    private final ActivityCheckout mCheckout = Checkout.forActivity(this, Valevo.getInstance().getBilling());
    private DiscreteScrollView rvFeatures;
    private CardView btnPlayPauseCardView;
    private ImageView imgPlayPause;
    public AVLoadingIndicatorView indicatorLoading;
    public AVLoadingIndicatorView indicatorPlaying;
    private ShimmerImageView background;
    private SlideUp slideUpBanner;
    private View slideViewBanner;
    private TextView btnBuyPro;
    private ImageView btnBuyOneMonth;
    private ImageView btnBuyThreeMonth;
    private ImageView btnBuyOneYear;

    private TextView btnPolicy;
    private TextView btnAgreement;
    private Inventory mInventory;

    private RadioManager radioManager;

    /**
     * Button states passed to updateUI; onEvent chooses one for each playback status string.
     */
    private static final int STATE_DEFAULT_PAUSE = 0;
    private static final int STATE_DEFAULT_LOADING = 1;
    private static final int STATE_DEFAULT_PLAY = 2;

    private int attemptCount = 0;

    /**
     * Double-brace initialisation fills an anonymous ArrayList subclass with ten entries, each
     * holding two drawable ids, a title and a description; the carousel shows them in this order.
     */
    private ArrayList<ProAdvantage> advantages = new ArrayList<ProAdvantage>() {{
        add(new ProAdvantage(R.drawable.advantage_track, R.drawable.exo_icon_play, "Текущий трек", "Вам не потребуется Shazam, ведь трек, который сейчас играет, будет отображаться на экране приложения"));
        add(new ProAdvantage(R.drawable.advantage_artwork, R.drawable.ic_current_track, "Обложка трека", "Прослушивание музыки теперь приносит визуальное удовольствие. Интерфейс подстраивается под текущий трек"));
        add(new ProAdvantage(R.drawable.advantage_last, R.drawable.ic_last_tracks, "Проигранные треки", "Если Вы вдруг заслушались и не успели запомнить названия предыдущих понравившихся Вам треков, данная кнопка Вас выручит"));
        add(new ProAdvantage(R.drawable.advantage, R.drawable.ic_eq, "Эквалайзер", "Подстраивайте звучание под ваши предпочтения всего за пару секунд"));
        add(new ProAdvantage(R.drawable.advantage_alarm, R.drawable.ic_alarm_on_black_24dp, "Будильник", "Мы сможем вовремя разбудить Вас прекрасной музыкой"));
        add(new ProAdvantage(R.drawable.advantage_like, R.drawable.ic_favorite_unselected, "Добавление в избранное", "Вам понравился трек и Вы хотите его сохранить? Теперь это можно сделать в одно касание!"));
        add(new ProAdvantage(R.drawable.advantage_favourites, R.drawable.ic_favourites, "Просмотр избранного", "Здесь будут хранится все Ваши сохраненные треки"));
        add(new ProAdvantage(R.drawable.advantage_favourites_player, R.drawable.ic_play, "Прослушивание избранного", "Воспроизводите понравившиеся треки в любое время."));
        add(new ProAdvantage(R.drawable.advantage_share, R.drawable.ic_share, "Поделиться", "Мгновенно ищите понравившиеся Вам треки на YouTube или в Google"));
        add(new ProAdvantage(R.drawable.advantage_timer, R.drawable.ic_timer, "Таймер", "Любите засыпать под хорошую музыку? С функцией \"Таймер\" можно установить время, когда радио закончит играть"));
    }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_valevo_free);
        // Must run before the next line, since background is only assigned inside initViews.
        initViews();
        background.stopAnimation();
        // Runs before onResume, which calls radioManager.bind() and would fail on a null manager.
        initPlayButton();
        initBilling();

    }

    private void initBilling() {
        // The purchase flow is created right after starting, so mCheckout.getPurchaseFlow() in
        // onClick returns this PurchaseListener.
        mCheckout.start();
        mCheckout.createPurchaseFlow(new PurchaseListener());

        // загружаем список покупок
        mInventory = mCheckout.makeInventory();
        // Asks for every purchase plus the details of the three subscription SKUs;
        // InventoryCallback then decides whether the user is already Pro.
        mInventory.load(Inventory.Request.create()
                        .loadAllPurchases()
                        .loadSkus(ProductTypes.SUBSCRIPTION, SKUS),
                new InventoryCallback());

    }

    private void initViews() {
        rvFeatures = findViewById(R.id.rv_features);
        // Centre item is drawn at up to 1.05 scale and items further from the centre shrink toward
        // 0.8, both pivoting on their own centre.
        rvFeatures.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1.05f)
                .setMinScale(0.8f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build());
        rvFeatures.setSlideOnFling(true);
        rvFeatures.setAdapter(new FeaturesAdapter(advantages));
        // Starts at position 1073741823 (Integer.MAX_VALUE / 2), which only lands on an item if
        // FeaturesAdapter reports a count above that.
        rvFeatures.scrollToPosition(Integer.MAX_VALUE / 2);

        btnPlayPauseCardView = findViewById(R.id.btn_play_pause);
        btnPlayPauseCardView.setOnClickListener(this);
        imgPlayPause = findViewById(R.id.img_play_pause);
        imgPlayPause.setOnClickListener(this);
        indicatorLoading = findViewById(R.id.indicator_loading);
        indicatorPlaying = findViewById(R.id.indicator_playing);

        background = findViewById(R.id.background);

        slideViewBanner = findViewById(R.id.id_banner);
        slideUpBanner = new SlideUp(slideViewBanner);
        slideUpBanner.setSlideListener(new SlideUp.SlideListener() {
            @Override
            public void onSlideDown(float percent) {
            }

            @Override
            public void onVisibilityChanged(int visibility) {
                // hide the play button while the banner is shown
                if (visibility == View.VISIBLE) {
                    btnPlayPauseCardView.setVisibility(View.GONE);
                } else {
                    btnPlayPauseCardView.setVisibility(View.VISIBLE);
                }

            }
        });
        // The banner starts hidden; btnBuyPro is the way to slide it in.
        slideUpBanner.hideImmediately();

        btnBuyPro = findViewById(R.id.btnBuyPro);
        btnBuyPro.setOnClickListener(v -> {
            // Checking visibility first keeps repeated taps from replaying the slide-in while the
            // banner is already up.
            if (!slideUpBanner.isVisible()) {
                slideUpBanner.animateIn();
            }
        });


        btnBuyOneMonth = findViewById(R.id.btn_one_month);
        btnBuyThreeMonth = findViewById(R.id.btn_thre_month);
        btnBuyOneYear = findViewById(R.id.btn_one_year);
        btnPolicy = findViewById(R.id.btn_privat_policy);
        btnAgreement = findViewById(R.id.btn_subscription_agreement);


        // All five views share this activity's onClick, which tells them apart by view id.
        btnBuyOneMonth.setOnClickListener(this);
        btnBuyThreeMonth.setOnClickListener(this);
        btnBuyOneYear.setOnClickListener(this);
        btnPolicy.setOnClickListener(this);
        btnAgreement.setOnClickListener(this);
    }


    private void initPlayButton() {
        // Reuses the application-wide manager so playback started elsewhere is controlled here;
        // only when none exists is a new one made with this activity.
        radioManager = Valevo.getInstance().getRadioManager();
        if (radioManager == null) {
            radioManager = RadioManager.with(this);
        }
    }


    private void playOrPause() {
        // The track is fetched asynchronously and the result is moved onto the UI thread before
        // the radio manager is used; its URL and seek offset are passed to playOrPause.
        ValevoAPI.getCurrentTrack(ValevoFreeActivity.this, track -> runOnUiThread(() -> {
            System.out.println("Полетели!");
            System.out.println(track.getUrl());
            radioManager.playOrPause(track.getUrl(), track.getSeek());
        }));
    }



    /**
     * Switches the play/pause area between the icon, the loading spinner and the playing
     * indicator; LOADING leaves the background animation as the previous state left it.
     */
    private void updateUI(int state) {
        switch (state) {
            case STATE_DEFAULT_PAUSE: {
                imgPlayPause.setImageResource(R.drawable.exo_controls_play);
                setViewsVisible(imgPlayPause);
                setViewsGone(indicatorPlaying, indicatorLoading);
                background.stopAnimation();
                break;
            }
            // Only the spinner is shown here; the icon image is left unchanged and hidden.
            case STATE_DEFAULT_LOADING: {
                setViewsVisible(indicatorLoading);
                setViewsGone(imgPlayPause, indicatorPlaying);
                break;
            }
            // The background shimmer runs only in this state and is stopped again by PAUSE.
            case STATE_DEFAULT_PLAY: {
                imgPlayPause.setImageResource(R.drawable.ic_pause);
                setViewsVisible(indicatorPlaying);
                setViewsGone(imgPlayPause, indicatorLoading);
                background.startAnimation();
                break;
            }
        }
    }

    /**
     * Varargs helpers let updateUI show or hide several views in one call.
     */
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
     * Called only between onStart and onStop, while the activity is registered on the default bus.
     */
    @Subscribe
    public void onEvent(String status) {
        // The first switch handles side effects: the spinner for loading and a toast for errors.
        switch (status) {
            case "PlaybackStatus_LOADING":
                updateUI(STATE_DEFAULT_LOADING);
                break;
            case "PlaybackStatus_ERROR":
                Toast.makeText(this, "Произошла ошибка. Мы уже занимаемся ее исправлением…", Toast.LENGTH_SHORT).show();
                break;
        }
        // The second switch picks the final button state: LOADING is skipped here so the first
        // switch's spinner stays, and any other string ends in PAUSE. For example,
        // "PlaybackStatus_ERROR" shows the toast and then the paused state.
        switch (status) {
            case "PlaybackStatus_PLAYING":
                updateUI(STATE_DEFAULT_PLAY);
                break;
            case "PlaybackStatus_LOADING":
                break;
            default:
                updateUI(STATE_DEFAULT_PAUSE);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result to the checkout so the purchase flow started in onClick receives the
        // billing screen's outcome.
        mCheckout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so status events only reach a
        // started activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        // Pairs with the bind in onResume and the start in initBilling.
        radioManager.unbind();
        mCheckout.stop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, after initPlayButton has set radioManager in onCreate.
        radioManager.bind();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play_pause:
            case R.id.img_play_pause:
                // The spinner is shown at once, before the track request returns; later playback
                // status events replace it.
                updateUI(STATE_DEFAULT_LOADING);
                playOrPause();
                break;
            case R.id.btn_one_month:
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.soft_click));
                // whenReady defers the purchase until the billing connection is ready, and the
                // result goes to the flow created in initBilling.
                mCheckout.whenReady(new Checkout.EmptyListener() {
                    @Override
                    public void onReady(@NonNull BillingRequests requests) {
                        requests.purchase(ProductTypes.SUBSCRIPTION, SKUS.get(0), null, mCheckout.getPurchaseFlow());
                    }
                });
                break;
            // Index 2 is the twelve-month SKU; the three-month case below uses index 1.
            case R.id.btn_one_year:
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.soft_click));
                mCheckout.whenReady(new Checkout.EmptyListener() {
                    @Override
                    public void onReady(@NonNull BillingRequests requests) {
                        requests.purchase(ProductTypes.SUBSCRIPTION, SKUS.get(2), null, mCheckout.getPurchaseFlow());
                    }
                });
                break;
            case R.id.btn_thre_month:
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.soft_click));
                mCheckout.whenReady(new Checkout.EmptyListener() {
                    @Override
                    public void onReady(@NonNull BillingRequests requests) {
                        requests.purchase(ProductTypes.SUBSCRIPTION, SKUS.get(1), null, mCheckout.getPurchaseFlow());
                    }
                });
                break;
            case R.id.btn_privat_policy: {
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.soft_click));
                // ACTION_VIEW hands the page to whatever app handles web links.
                Uri uri = Uri.parse("https://music-radio.example/policy-ios.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            }
            case R.id.btn_subscription_agreement: {
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.soft_click));
                Uri uri = Uri.parse("https://music-radio.example/subscription-agreement.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Receives the outcome of every subscription purchase started from onClick.
     */
    private class PurchaseListener extends EmptyRequestListener<Purchase> {

        @Override
        public void onSuccess(@NonNull Purchase purchase) {
            Log.i("onSuccess", purchase.toJson());
            // Marks Pro first, then opens the Pro screen and finishes this one so it is not left
            // in the back stack.
            Valevo.setPro(true);
            startActivity(new Intent(ValevoFreeActivity.this, ValevoProActivity.class));
            finish();
        }

        @Override
        public void onError(int response, @NonNull Exception e) {
            Log.i("onError", e.getLocalizedMessage());
            // Matches the exact error message, with and without a space after the colon, and
            // treats an already-owned item like a successful purchase; any other error is only
            // logged.
            if (e.getLocalizedMessage().equals("An error occurred while performing billing request: ITEM_ALREADY_OWNED") ||
                    e.getLocalizedMessage().equals("An error occurred while performing billing request:ITEM_ALREADY_OWNED")) {
                Valevo.setPro(true);
                startActivity(new Intent(ValevoFreeActivity.this, ValevoProActivity.class));
                finish();
            }
        }
    }

    private class InventoryCallback implements Inventory.Callback {
        @Override
        public void onLoaded(@NonNull Inventory.Products products) {
            Log.i("BILLING", "onLoaded");
            boolean isPurchased = false;
            // Only subscription-type purchases are checked. Because all purchases were loaded, a
            // PURCHASED subscription counts whichever SKU it has.
            Inventory.Product product = products.get(ProductTypes.SUBSCRIPTION);
            for (Purchase purchase : product.getPurchases()) {
                Log.i("BILLING", purchase.sku);
                Log.i("state", "" + purchase.state.id);

                if (purchase.state == Purchase.State.PURCHASED) {

                    Log.i("BILLING", purchase.sku + "PURCHASED");

                    isPurchased = true;
                    Valevo.setPro(true);
                    Log.i("BILLING", "setPro true");
                    startActivity(new Intent(ValevoFreeActivity.this, ValevoProActivity.class));
                    finish();
                    // Stops at the first active purchase so the Pro screen is opened only once.
                    break;

                } // this is subscription purchase
            }
            // Pro is reset to false only when no subscription is in the PURCHASED state, for
            // example when every purchase is cancelled or there are none.
            if (!isPurchased) {
                Valevo.setPro(false);
                Log.i("BILLING", "setPro false");
            }

        }
    }

    /**
     * Shows a dialog with the given message and one close button; its null listener means the
     * press just dismisses the dialog.
     */
    private void showErrorDialog(String message) {
        new AlertDialog.Builder(this).setTitle("Произошла ошибка")
                .setMessage(message)
                .setPositiveButton("Закрыть", null)
                .show();
    }
}
