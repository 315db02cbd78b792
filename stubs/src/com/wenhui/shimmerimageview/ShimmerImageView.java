// Stand-in for the ShimmerImageView library, which no registry serves: an image view whose
// brightness shimmers from its start, and after startAnimation(), until stopAnimation().
package com.wenhui.shimmerimageview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ShimmerImageView extends AppCompatImageView {
    private final ValueAnimator shimmer = ValueAnimator.ofFloat(1f, 0.6f);

    public ShimmerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shimmer.setDuration(1000);
        shimmer.setRepeatMode(ValueAnimator.REVERSE);
        shimmer.setRepeatCount(ValueAnimator.INFINITE);
        shimmer.addUpdateListener(animation -> setAlpha((float) animation.getAnimatedValue()));
        shimmer.start();
    }

    public void startAnimation() {
        shimmer.start();
    }

    public void stopAnimation() {
        shimmer.cancel();
        setAlpha(1f);
    }
}
