/*
 * Robolectric tests of the free screen against Host's radio and an in-process billing store built
 * from a dynamic proxy. Setup starts Host, fixes its clock, installs the store, opens
 * ValevoFreeActivity and waits for Checkout's inventory to clear the pro flag. The tests cover the
 * carousel, play and pause, the purchase banner and its drag gestures, the three subscription
 * SKUs, an owned subscription that opens the pro screen, and the two legal pages.
 */
package com.valdavex.radiovalevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.IInAppBillingService;
import com.valdavex.radiovalevo.R;
import com.valdavex.radiovalevo.Valevo;
import com.valdavex.radiovalevo.radio.RadioService;
import com.valdavex.radiovalevo.track_list.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class FreeScreenTest {
    /** What a store answers a purchase with: 1, the user cancelled, unless a test says otherwise */
    private int storeAnswer = 1;
    /**
     * The SKUs of every buy request the store received, in the order they arrived.
     */
    private final List<String> bought = new ArrayList<>();
    /**
     * Every MediaPlayer shadow created during the test; the last item is the newest.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private RadioService service;
    private ActivityController<ValevoFreeActivity> controller;
    private ValevoFreeActivity activity;

    @Before
    public void setUp() throws Exception {
        Valevo.setPro(true); // till the inventory at start finds no purchase
        service = Host.start();
        Host.server().clock = Clock.fixed(Instant.now(), ZoneOffset.UTC);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Installed before the activity is built, so the billing bind made at start finds this
        // store.
        openStore();
        controller = Robolectric.buildActivity(ValevoFreeActivity.class).setup();
        activity = controller.get();
        assertTrue(Host.idleUntil(() -> !Valevo.isPro())); // the inventory, loaded on Checkout's thread
    }

    @After
    public void tearDown() {
        // Pauses and stops the screen so its playback and timers end with the test.
        controller.pause().stop();
    }

    /** A store for this test alone: it records each SKU asked for and answers storeAnswer */
    private void openStore() {
        // The proxy is reached through this binder, the way the billing library gets a service.
        Binder binder = new Binder();
        // One handler answers every method of the billing interface, dispatching on the method's
        // name and return type.
        IInAppBillingService store = (IInAppBillingService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IInAppBillingService.class}, (proxy, method, args) -> {
                    // The binder is returned unchanged, so the library keeps talking to this same
                    // store.
                    if (method.getName().equals("asBinder")) return binder;
                    // int methods such as the billing-support checks get 0, the billing API's OK
                    // code.
                    if (method.getReturnType() == int.class) return 0;
                    // Every other method gets a Bundle with response code 0, an empty but
                    // successful answer.
                    Bundle answer = new Bundle();
                    answer.putInt("RESPONSE_CODE", 0);
                    if (method.getName().startsWith("getBuyIntent")) {
                        // The SKU is the third argument of every getBuyIntent variant.
                        bought.add((String) args[2]);
                        answer.putInt("RESPONSE_CODE", storeAnswer);
                    }
                    return answer;
                });
        // With the interface attached, a local lookup on the binder returns the proxy itself, with
        // no remote call.
        binder.attachInterface(store, "com.android.vending.billing.IInAppBillingService");
        // Robolectric answers a bind to the store's intent and package with this binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), binder);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void startShowsTheCarouselAndPlayButtonWithTheBannerHidden() {
        RecyclerView features = activity.findViewById(R.id.rv_features);
        // The item count is Integer.MAX_VALUE, so the carousel can be scrolled on practically
        // without end.
        assertEquals(Integer.MAX_VALUE, features.getAdapter().getItemCount());
        // At least one card must already be laid out.
        assertTrue(features.getChildCount() > 0);
        assertEquals(View.VISIBLE, visibility(R.id.btn_play_pause));
        assertEquals(View.VISIBLE, visibility(R.id.btnBuyPro));
        assertEquals(View.GONE, visibility(R.id.id_banner));
        assertFalse(Valevo.isPro());
    }

    @Test
    public void carouselComesRoundToEveryAdvantage() {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = ((RecyclerView) activity.findViewById(R.id.rv_features)).getAdapter();
        Set<CharSequence> titles = new HashSet<>();
        // Ten positions far from the start give ten different titles, so within ten steps the
        // carousel comes back round to each advantage.
        for (int position = 1000; position < 1010; position++) {
            // A FrameLayout only serves as the parent the holder is inflated for.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
            adapter.bindViewHolder(holder, position);
            titles.add(((TextView) holder.itemView.findViewById(R.id.txt_title)).getText());
        }
        assertEquals(10, titles.size());
    }

    @Test
    public void playLoadsThenPlaysTheCurrentTrackFromItsSeekAndASecondTapPauses() throws Exception {
        Track[] now = new Track[1];
        // The track is fetched separately so the test can check which url and seek the player got.
        com.valdavex.radiovalevo.api.ValevoAPI.getCurrentTrack(activity, track -> now[0] = track);
        activity.findViewById(R.id.btn_play_pause).performClick();
        // The loading indicator shows at once, before preparation finishes.
        assertEquals(View.VISIBLE, visibility(R.id.indicator_loading));
        assertTrue(Host.idleUntil(() -> service.isPlaying() && now[0] != null));
        assertEquals(View.VISIBLE, visibility(R.id.indicator_playing));
        assertEquals(View.GONE, visibility(R.id.img_play_pause));
        // The newest shadow belongs to the service's player.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(now[0].getUrl()), player.getDataSource());
        // The position must be at least seek times 1000 ms: a seek of 30 needs 30000 or more.
        assertTrue(player.getCurrentPositionRaw() >= now[0].getSeek() * 1000);

        // While playing, the play image is hidden and the tap goes to the same view.
        activity.findViewById(R.id.img_play_pause).performClick();
        assertTrue(Host.idleUntil(() -> visibility(R.id.img_play_pause) == View.VISIBLE));
        assertFalse(service.isPlaying());
        assertEquals(View.GONE, visibility(R.id.indicator_playing));
    }

    @Test
    public void buyProSlidesInTheBannerAndEachButtonBuysItsOwnSkuStayingUnpaid() throws Exception {
        activity.findViewById(R.id.btnBuyPro).performClick();
        // Opening the banner hides the play button.
        assertEquals(View.VISIBLE, visibility(R.id.id_banner));
        assertEquals(View.GONE, visibility(R.id.btn_play_pause));
        for (int button : new int[]{R.id.btn_one_month, R.id.btn_thre_month, R.id.btn_one_year}) {
            activity.findViewById(button).performClick();
            Host.idleUntil(() -> bought.size() == 3);
        }
        // One buy request per button, in tap order, each for its own SKU.
        assertEquals(Arrays.asList("valevo_music_subscription_1_month", "valevo_music_subscription_3_months",
                "valevo_music_subscription_12_months"), bought);
        assertFalse(Valevo.isPro());
        // With the purchase cancelled, the screen is not pro and starts no other screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A finger put on the view near its top, moved down the distance and lifted */
    private static void drag(View view, float distance) {
        long time = SystemClock.uptimeMillis();
        // Events 50 ms apart, all at x = 5, moving down by distance.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 5, 5 + distance, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 5, 5 + distance, 0));
    }

    @Test
    public void aDragDownHidesTheBannerAndThePlayButtonComesBackAndPlays() throws Exception {
        View banner = activity.findViewById(R.id.id_banner);
        activity.findViewById(R.id.btnBuyPro).performClick();
        assertTrue(Host.idleUntil(() -> banner.getHeight() > 0));
        // A tenth of the banner's height is too short a drag, so the banner springs back to
        // translation 0 and stays.
        drag(banner, banner.getHeight() / 10f);
        assertTrue(Host.idleUntil(() -> banner.getTranslationY() == 0));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, visibility(R.id.btn_play_pause));

        // Half the banner's height hides it, and the play button comes back.
        drag(banner, banner.getHeight() / 2f);
        assertTrue(Host.idleUntil(() -> visibility(R.id.btn_play_pause) == View.VISIBLE));
        assertEquals(View.GONE, banner.getVisibility());
        activity.findViewById(R.id.btn_play_pause).performClick();
        assertTrue(Host.idleUntil(service::isPlaying));
    }

    @Test
    public void aSubscriptionTheStoreSaysIsOwnedMakesItProAndOpensTheProScreen() throws Exception {
        storeAnswer = 7; // ITEM_ALREADY_OWNED
        // Opens the banner so the subscription buttons can be tapped.
        activity.findViewById(R.id.btnBuyPro).performClick();
        activity.findViewById(R.id.btn_one_year).performClick();
        assertTrue(Host.idleUntil(Valevo::isPro));
        // An owned subscription makes the user pro, and the free screen starts the pro screen.
        assertEquals(ValevoProActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The free screen finishes itself, so Back does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void policyAndAgreementOpenTheirPages() {
        // Each button opens its page as an ACTION_VIEW intent.
        activity.findViewById(R.id.btn_privat_policy).performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://music-radio.example/policy-ios.html", policy.getDataString());
        activity.findViewById(R.id.btn_subscription_agreement).performClick();
        assertEquals("https://music-radio.example/subscription-agreement.html",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
