/*
 * Starts an animation on a view, loading it by resource id through the view's context.
 */
package com.valdavex.radiovalevo.util;

import android.view.View;
import android.view.animation.AnimationUtils;

public class StaticMethods {
    public static void animateView(View view, int animation) {
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animation));
    }
}
