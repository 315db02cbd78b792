// Stand-in for the AVLoadingIndicatorView library, which no registry serves: three dots that
// pulse in turn while the view is visible.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFA000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / 3f;
        long phase = SystemClock.uptimeMillis() / 250;
        for (int i = 0; i < 3; i++) {
            float radius = step / (phase % 3 == i ? 2.5f : 4f);
            canvas.drawCircle(step * i + step / 2, getHeight() / 2f, radius, paint);
        }
        if (isShown()) postInvalidateDelayed(250);
    }
}
