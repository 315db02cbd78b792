/*
 * Builds a frequency label and a SeekBar for every band of an Equalizer attached to the session in
 * audioSessionId. Band levels are kept in a static map, so one fragment's settings are applied
 * again by the next. Set the session and colour through Builder before the fragment is shown,
 * because onCreateView reads them.
 */
package com.valdavex.radiovalevo.eq;

import android.content.res.ColorStateList;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.valdavex.radiovalevo.R;

/**
 * One bar per band of an Equalizer on audioSessionId, each setting its band's level.
 */
public class EqualizerFragment extends Fragment {
    /** Band levels set so far, applied again to the session of each new fragment */
    private static final SparseIntArray levels = new SparseIntArray();

    /**
     * Must be set before onCreateView; by the Equalizer API, session 0 means the global output
     * mix.
     */
    public int audioSessionId;
    private int accentColor;
    private Equalizer equalizer;

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout bands = (LinearLayout) inflater.inflate(R.layout.fragment_equalizer, container, false);
        // Priority 0; the effect starts disabled, so setEnabled is needed before any level takes
        // effect.
        equalizer = new Equalizer(0, audioSessionId);
        equalizer.setEnabled(true);
        // Levels are in millibels; range[0] is the lowest level and range[1] the highest.
        short[] range = equalizer.getBandLevelRange();
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            // A copy the listener can capture, because the loop variable changes and is not
            // effectively final.
            short bandIndex = band;
            // SparseIntArray.get gives 0 for a band never set, so a fresh band starts flat at 0
            // mB.
            equalizer.setBandLevel(band, (short) levels.get(band));

            TextView frequency = new TextView(getContext());
            // getCenterFreq gives milliHertz, so dividing by 1000 gives whole Hz: 60000 becomes
            // 60.
            frequency.setText(equalizer.getCenterFreq(band) / 1000 + " Hz");
            frequency.setTextColor(accentColor);
            bands.addView(frequency);

            SeekBar bar = new SeekBar(getContext());
            // The bar counts up from range[0]: with a range of -1500 to 1500 the maximum is 3000,
            // and level 0 shows as progress 1500.
            bar.setMax(range[1] - range[0]);
            bar.setProgress(levels.get(band) - range[0]);
            bar.setProgressTintList(ColorStateList.valueOf(accentColor));
            bar.setThumbTintList(ColorStateList.valueOf(accentColor));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Reverses the mapping above; the level is saved before it is applied, so the
                    // next fragment restores it too.
                    levels.put(bandIndex, progress + range[0]);
                    equalizer.setBandLevel(bandIndex, (short) (progress + range[0]));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bands.addView(bar);
        }
        return bands;
    }

    public static class Builder {
        /**
         * Each setter writes straight into this one fragment, so build returns the same instance
         * every time it is called.
         */
        private final EqualizerFragment fragment = new EqualizerFragment();

        public Builder setAccentColor(int accentColor) {
            fragment.accentColor = accentColor;
            return this;
        }

        public Builder setAudioSessionId(int audioSessionId) {
            fragment.audioSessionId = audioSessionId;
            return this;
        }

        public EqualizerFragment build() {
            return fragment;
        }
    }
}
