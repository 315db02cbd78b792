/*
 * Application object holding process-wide state: itself as a static singleton set in onCreate, a
 * static pro flag, and the one RadioManager, Favourites list, pro activity and Checkout Billing
 * that other classes store and fetch through it. getInstance returns null until onCreate has run,
 * and each getter returns null until its setter has been called.
 */
package com.valdavex.radiovalevo;

import android.app.Application;

import com.valdavex.radiovalevo.activity.ValevoProActivity;
import com.valdavex.radiovalevo.favourite_tracks.Favourites;
import com.valdavex.radiovalevo.radio.RadioManager;

import org.solovyev.android.checkout.Billing;

public class Valevo extends Application {
    private static Valevo instance;
    /**
     * Static, so screens can read it without the instance; it stays false until something calls
     * setPro.
     */
    private static boolean isPro = false;

    private RadioManager radioManager;
    private Favourites favourites;
    private ValevoProActivity valevoProActivity;
    private boolean isServiceWorked = false;
    private Billing billing;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Built once per process; Checkout reads the key from this configuration when it checks
        // purchase signatures.
        billing = new Billing(this, new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                // The store's public key is not in the sources: this marker is no key, so no purchase
                // passes verification
                return "public key not in the sources";
            }
        });
    }

    public static Valevo getInstance() {
        return instance;
    }

    public static boolean isPro() {
        return isPro;
    }

    public static void setPro(boolean pro) {
        isPro = pro;
    }

    /**
     * Null until RadioManager.with runs for the first time, which creates and stores one.
     */
    public RadioManager getRadioManager() {
        return radioManager;
    }

    public void setRadioManager(RadioManager radioManager) {
        this.radioManager = radioManager;
    }

    public Favourites getFavourites() {
        return favourites;
    }

    public void setFavourites(Favourites favourites) {
        this.favourites = favourites;
    }

    public ValevoProActivity getValevoProActivity() {
        return valevoProActivity;
    }

    public void setValevoProActivity(ValevoProActivity valevoProActivity) {
        this.valevoProActivity = valevoProActivity;
    }

    public void setServiceWorked(boolean serviceWorked) {
        isServiceWorked = serviceWorked;
    }

    /** Artwork of a track that has none, as ITunesSearchApi gives it when nothing is found */
    public String getDefaultArtwork() {
        return "default";
    }

    public Billing getBilling() {
        return billing;
    }
}
