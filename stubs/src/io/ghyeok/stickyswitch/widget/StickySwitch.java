// Stand-in for the StickySwitch library, which no registry serves: a switch whose tap flips it
// between LEFT (textOff) and RIGHT (textOn) and reports the side and its text.
package io.ghyeok.stickyswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class StickySwitch extends Switch {
    private OnSelectedChangeListener listener;

    public enum Direction {
        LEFT, RIGHT
    }

    public interface OnSelectedChangeListener {
        void onSelectedChange(Direction direction, String text);
    }

    public StickySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDirection(Direction direction) {
        setChecked(direction == Direction.RIGHT);
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
        super.toggle();
        if (listener != null)
            listener.onSelectedChange(isChecked() ? Direction.RIGHT : Direction.LEFT,
                    String.valueOf(isChecked() ? getTextOn() : getTextOff()));
    }
}
