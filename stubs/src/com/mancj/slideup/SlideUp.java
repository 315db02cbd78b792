// Stand-in for the SlideUp-Android library, which no registry serves: slides its view up into
// place and down out of sight, also when dragged down past a quarter of its height, and reports
// the slide and each change of visibility.
package com.mancj.slideup;

import android.view.MotionEvent;
import android.view.View;

public class SlideUp {
    private static final int DURATION = 300;
    private final View view;
    private SlideListener listener;
    private float downY;

    public interface SlideListener {
        void onSlideDown(float percent);

        void onVisibilityChanged(int visibility);
    }

    public SlideUp(View view) {
        this.view = view;
        view.setOnTouchListener(this::onTouch);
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

    /** A drag down moves the view with the finger; let go, it slides out or back into place */
    private boolean onTouch(View v, MotionEvent event) {
        float drag = Math.max(0, event.getRawY() - downY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                view.animate().cancel();
                break;
            case MotionEvent.ACTION_MOVE:
                view.setTranslationY(drag);
                if (listener != null) listener.onSlideDown(100 * drag / view.getHeight());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drag > view.getHeight() / 4f) animateOut();
                else view.animate().translationY(0).setDuration(DURATION).setUpdateListener(null).start();
                break;
        }
        return true;
    }

    private void setVisibility(int visibility) {
        view.setVisibility(visibility);
        if (listener != null) listener.onVisibilityChanged(visibility);
    }
}
