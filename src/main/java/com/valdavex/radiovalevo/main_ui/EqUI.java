/*
 * Manages the equalizer panel of the activity. It builds an equalizer fragment tied to the radio's
 * audio session. Opening plays a click animation on the button, slides the panel in and hands the
 * fragment to the activity; closing only slides the panel out.
 */
package com.valdavex.radiovalevo.main_ui;

import android.graphics.Color;
import android.view.animation.AnimationUtils;

import com.valdavex.radiovalevo.R;
import com.valdavex.radiovalevo.activity.ValevoProActivity;
import com.valdavex.radiovalevo.eq.EqualizerFragment;

public class EqUI {
    private ValevoProActivity valevoProActivity;

    /** Fragment of equalizer */
    private EqualizerFragment equalizerFragment;

    /** Constructor, builds the equalizer fragment */
    public EqUI(ValevoProActivity valevoProActivity) {
        this.valevoProActivity = valevoProActivity;
        equalizerFragment = EqualizerFragment.newBuilder()
                .setAccentColor(Color.parseColor("#FFA000"))
                .setAudioSessionId(valevoProActivity.radioManager.getAudioSessionId())
                .build();
    }

    /** Open equalizer method */
    public void openEq() {
        // A new fragment is built on each opening, so it gets the audio session id the radio
        // reports at that moment.
        equalizerFragment = EqualizerFragment.newBuilder()
                .setAccentColor(Color.parseColor("#FFA000"))
                .setAudioSessionId(valevoProActivity.radioManager.getAudioSessionId())
                .build();
        valevoProActivity.btnEq.startAnimation(AnimationUtils.loadAnimation(valevoProActivity, R.anim.btn_click_like));
        valevoProActivity.slideUpEq.animateIn();
        startEq();
    }

    /** Close equalizer method */
    public void closeEq() {
        valevoProActivity.slideUpEq.animateOut();
    }

    /** Start equalizer display */
    private void startEq(){
        // The session id is written into the fragment again just before the activity attaches it.
        equalizerFragment.audioSessionId = valevoProActivity.radioManager.getAudioSessionId();

        valevoProActivity.setFragment(equalizerFragment);
    }
}
