// Stand-in for com.scm.cattools.ui.SquareConstraintLayout, a view from an outside UI library that
// Maven Central does not serve. Written from this app's layouts and bindings.
package com.scm.cattools.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A ConstraintLayout as tall as it is wide; its children are laid out in that square.
 */
public class SquareConstraintLayout extends ConstraintLayout {
    public SquareConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with the width spec for both sides gives the children a square to fill.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
