// Stand-in for com.andrognito.pinlockview (PinLockView library), which Maven Central does not
// serve. Written from this app's callers; only the members they use.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots showing how many digits of the PIN are entered. Each dot is a child view; a
 * filled dot is also marked selected.
 */
public class IndicatorDots extends LinearLayout {

    /**
     * How the dots are shown.
     */
    public enum IndicatorType {
        /** One dot per PIN digit; entered digits are filled, the rest outlined. */
        FIXED
    }

    private IndicatorType indicatorType = IndicatorType.FIXED;
    private int dotColor = Color.GRAY;
    private int pinLength = 4;
    private int filledCount;

    public IndicatorDots(Context context, AttributeSet attrs) {
        // This stub reads none of the library's XML attributes for dot size, spacing, backgrounds
        // or indicator type, so dots are always 14dp with 8dp margins.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        buildDots();
    }

    public void setIndicatorType(IndicatorType type) {
        indicatorType = type;
        buildDots();
    }

    /** Called by the keypad when its PIN length changes. */
    void setPinLength(int length) {
        pinLength = length;
        filledCount = Math.min(filledCount, length);
        buildDots();
    }

    /** Called by the keypad with its text colour, so the dots match the keys. */
    void setDotColor(int color) {
        dotColor = color;
        updateDots(filledCount);
    }

    /** Fills the first {@code count} dots. */
    void updateDots(int count) {
        filledCount = count;
        int stroke = dp(1.5f);
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            boolean filled = i < count;
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setStroke(stroke, dotColor);
            shape.setColor(filled ? dotColor : Color.TRANSPARENT);
            dot.setBackground(shape);
            dot.setSelected(filled);
        }
    }

    private void buildDots() {
        removeAllViews();
        if (indicatorType == IndicatorType.FIXED) {
            int size = dp(14);
            int gap = dp(8);
            for (int i = 0; i < pinLength; i++) {
                View dot = new View(getContext());
                LayoutParams params = new LayoutParams(size, size);
                params.setMargins(gap, gap, gap, gap);
                addView(dot, params);
            }
        }
        updateDots(filledCount);
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
