// Stand-in for the SlideUp-Android library, which no registry serves: slides its view up into
// place and down out of sight, and reports each change of visibility.
package com.mancj.slideup;

import android.view.View;

public class SlideUp {
    private static final int DURATION = 300;
    private final View view;
    private SlideListener listener;

    public interface SlideListener {
        void onSlideDown(float percent);

        void onVisibilityChanged(int visibility);
    }

    public SlideUp(View view) {
        this.view = view;
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    public void hideImmediately() {
        view.animate().cancel();
        setVisibility(View.GONE);
    }

    public void animateIn() {
        setVisibility(View.VISIBLE);
        view.setTranslationY(view.getHeight());
        view.animate().translationY(0).setDuration(DURATION).setUpdateListener(null).start();
    }

    public void animateOut() {
        view.animate().translationY(view.getHeight()).setDuration(DURATION)
                .setUpdateListener(animation -> {
                    if (listener != null) listener.onSlideDown(100 * animation.getAnimatedFraction());
                })
                .withEndAction(() -> setVisibility(View.GONE)).start();
    }

    private void setVisibility(int visibility) {
        view.setVisibility(visibility);
        if (listener != null) listener.onVisibilityChanged(visibility);
    }
}
