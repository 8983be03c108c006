// Stand-in for com.andrognito.pinlockview (PinLockView library), which Maven Central does not
// serve. Written from this app's callers; only the members they use.
package com.andrognito.pinlockview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A number keypad: four rows of Buttons (1-9, then 0 and Delete), each key's text being its
 * digit. It collects digits up to the PIN length, shows them on the attached IndicatorDots and
 * reports every change to the PinLockListener.
 */
public class PinLockView extends LinearLayout {
    private static final String DELETE_TEXT = "Delete";

    private final List<Button> keys = new ArrayList<>();
    private final StringBuilder pin = new StringBuilder();
    private int pinLength = 4;
    private PinLockListener listener;
    private IndicatorDots indicatorDots;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub reads none of the library's XML attributes, such as pin length or keypad text
        // colour; they take effect only through the setters.
        setOrientation(VERTICAL);
        String[][] rows = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {null, "0", DELETE_TEXT}};
        for (String[] row : rows) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(HORIZONTAL);
            for (String label : row) {
                LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
                if (label == null) {
                    rowLayout.addView(new View(context), params);
                } else {
                    rowLayout.addView(createKey(label), params);
                }
            }
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private Button createKey(final String label) {
        Button key = new Button(getContext());
        key.setText(label);
        key.setAllCaps(false);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, label.equals(DELETE_TEXT) ? 16 : 24);
        // A borderless ripple, so the keys show on the screen's own background.
        TypedValue background = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                background, true)) {
            key.setBackgroundResource(background.resourceId);
        }
        key.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (label.equals(DELETE_TEXT)) {
                    deleteDigit();
                } else {
                    addDigit(label);
                }
            }
        });
        keys.add(key);
        return key;
    }

    private void addDigit(String digit) {
        if (pin.length() >= pinLength) {
            return;
        }
        pin.append(digit);
        updateIndicator();
        if (listener != null) {
            // On a completing digit this stub calls onPinChange and then onComplete; the library
            // calls only onComplete there.
            listener.onPinChange(pin.length(), pin.toString());
            if (pin.length() == pinLength) {
                listener.onComplete(pin.toString());
            }
        }
    }

    private void deleteDigit() {
        // Delete on an empty PIN does nothing here; the library calls onEmpty.
        if (pin.length() == 0) {
            return;
        }
        pin.deleteCharAt(pin.length() - 1);
        updateIndicator();
        if (listener != null) {
            listener.onPinChange(pin.length(), pin.toString());
            if (pin.length() == 0) {
                listener.onEmpty();
            }
        }
    }

    private void updateIndicator() {
        if (indicatorDots != null) {
            indicatorDots.updateDots(pin.length());
        }
    }

    /**
     * Links the dots that show how many digits are entered.
     */
    public void attachIndicatorDots(IndicatorDots dots) {
        indicatorDots = dots;
        dots.setPinLength(pinLength);
        updateIndicator();
    }

    public void setPinLockListener(PinLockListener pinLockListener) {
        listener = pinLockListener;
    }

    /**
     * Sets how many digits make a PIN; digits past it are ignored. Drops any entered digits.
     */
    public void setPinLength(int length) {
        pinLength = length;
        pin.setLength(0);
        if (indicatorDots != null) {
            indicatorDots.setPinLength(length);
        }
        updateIndicator();
    }

    /**
     * Sets the colour of the keys' text, and of the attached dots.
     */
    public void setTextColor(int color) {
        for (Button key : keys) {
            key.setTextColor(ColorStateList.valueOf(color));
        }
        // This stub also recolours the attached dots; the library's text colour reaches only the
        // keys.
        if (indicatorDots != null) {
            indicatorDots.setDotColor(color);
        }
    }

    /**
     * Clears the entered digits without telling the listener.
     */
    public void resetPinLockView() {
        pin.setLength(0);
        updateIndicator();
    }
}
