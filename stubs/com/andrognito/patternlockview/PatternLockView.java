// Stand-in for com.andrognito.patternlockview (PatternLockView library), which Maven Central does
// not serve. Written from this app's callers; only the members they use.
package com.andrognito.patternlockview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A dotCount x dotCount grid of dots on which a pattern is drawn with one finger. A dot joins the
 * pattern when the finger comes within reach of its centre, each dot at most once; the dots are
 * joined by a path in drawing order. Listeners hear when a drawing starts, grows, ends and is
 * wiped.
 */
public class PatternLockView extends View {

    /**
     * Colours the drawn pattern: CORRECT in the correct-state colour, WRONG in red.
     */
    public enum PatternViewMode {
        /**
         * Here this is an enum with only two modes; in the library PatternViewMode is an int
         * annotation whose constants are CORRECT, AUTO_DRAW and WRONG.
         */
        CORRECT,
        WRONG
    }

    /**
     * With the aspect ratio enabled the grid is square; HEIGHT_BIAS sizes the view from its
     * height, the width following it as far as the parent allows.
     */
    public enum AspectRatio {
        /**
         * Only height bias exists here; the library also has square and width-bias ratios, given
         * as int constants.
         */
        ASPECT_RATIO_HEIGHT_BIAS
    }

    /**
     * One dot of the grid.
     */
    public static final class Dot {
        private final int row;
        private final int column;
        private final int id;

        private Dot(int row, int column, int dotCount) {
            this.row = row;
            this.column = column;
            this.id = row * dotCount + column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /**
         * row * dotCount + column.
         */
        public int getId() {
            return id;
        }
    }

    /** How long clearPatternWithDelay leaves the pattern on screen. */
    private static final long CLEAR_DELAY_MS = 1000;
    /**
     * The wrong-state colour is fixed in this stub, while the library lets it be set with
     * setWrongStateColor.
     */
    private static final int WRONG_STATE_COLOR = 0xFFF44336;

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final ArrayList<Dot> pattern = new ArrayList<>();
    private final List<Animator> runningAnimators = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private int dotCount;
    private Dot[][] dots;
    private boolean[][] selected;
    private float[][] dotRadius;

    private int dotNormalSize;
    private int dotSelectedSize;
    private int pathWidth;
    private boolean aspectRatioEnabled;
    private AspectRatio aspectRatio = AspectRatio.ASPECT_RATIO_HEIGHT_BIAS;
    private PatternViewMode viewMode = PatternViewMode.CORRECT;
    private int dotAnimationDuration = 190;
    private int pathEndAnimationDuration = 100;
    private int correctStateColor = Color.WHITE;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled = true;
    private boolean inputEnabled = true;

    /** True from the finger going down until it is lifted. */
    private boolean drawing;
    /** True while the loose end of the path runs back to the last dot after the finger lifts. */
    private boolean pathEndAnimating;
    private float looseEndX;
    private float looseEndY;

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotNormalSize = dp(10);
        dotSelectedSize = dp(24);
        pathWidth = dp(3);
        dotPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        setDotCount(3);
    }

    // ---- settings ----

    /**
     * Sets the grid to count x count dots; any drawn pattern is dropped.
     */
    public void setDotCount(int count) {
        cancelAnimators();
        dotCount = count;
        dots = new Dot[count][count];
        selected = new boolean[count][count];
        dotRadius = new float[count][count];
        for (int row = 0; row < count; row++) {
            for (int column = 0; column < count; column++) {
                dots[row][column] = new Dot(row, column, count);
            }
        }
        pattern.clear();
        requestLayout();
        invalidate();
    }

    public void setDotNormalSize(int size) {
        dotNormalSize = size;
        invalidate();
    }

    public void setDotSelectedSize(int size) {
        dotSelectedSize = size;
        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                if (selected[row][column]) {
                    dotRadius[row][column] = size / 2f;
                }
            }
        }
        invalidate();
    }

    public void setPathWidth(int width) {
        pathWidth = width;
        invalidate();
    }

    public void setAspectRatioEnabled(boolean enabled) {
        aspectRatioEnabled = enabled;
        requestLayout();
    }

    public void setAspectRatio(AspectRatio ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    public void setViewMode(PatternViewMode mode) {
        viewMode = mode;
        invalidate();
    }

    /**
     * How long (ms) a dot takes to grow from the normal to the selected size.
     */
    public void setDotAnimationDuration(int duration) {
        dotAnimationDuration = duration;
    }

    /**
     * How long (ms) the loose end of the path takes to run back to the last dot once the finger
     * lifts.
     */
    public void setPathEndAnimationDuration(int duration) {
        pathEndAnimationDuration = duration;
    }

    public void setCorrectStateColor(int color) {
        correctStateColor = color;
        invalidate();
    }

    /**
     * In stealth mode the path and the chosen dots are not shown; the pattern is still tracked.
     */
    public void setInStealthMode(boolean stealth) {
        inStealthMode = stealth;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    public boolean isInputEnabled() {
        return inputEnabled;
    }

    /**
     * While input is disabled, touches are ignored.
     */
    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    // ---- pattern ----

    /**
     * The dots drawn so far, in drawing order (a copy).
     */
    public List<Dot> getPattern() {
        return new ArrayList<>(pattern);
    }

    /**
     * Leaves the drawn pattern on screen for a moment, then wipes it. Touching the view first
     * wipes it at once.
     */
    public void clearPatternWithDelay() {
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, CLEAR_DELAY_MS);
    }

    /**
     * Private in this stub; the library's clearPattern is public, so callers there can wipe the
     * pattern at once.
     */
    private void clearPattern() {
        removeCallbacks(clearRunnable);
        cancelAnimators();
        pattern.clear();
        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                selected[row][column] = false;
                dotRadius[row][column] = 0;
            }
        }
        drawing = false;
        pathEndAnimating = false;
        invalidate();
        for (PatternLockViewListener listener : listeners) {
            listener.onCleared();
        }
    }

    // ---- geometry ----

    private float gridLeft() {
        return getPaddingLeft() + (contentWidth() - gridWidth()) / 2f;
    }

    private float gridTop() {
        return getPaddingTop() + (contentHeight() - gridHeight()) / 2f;
    }

    private float gridWidth() {
        return aspectRatioEnabled ? Math.min(contentWidth(), contentHeight()) : contentWidth();
    }

    private float gridHeight() {
        return aspectRatioEnabled ? Math.min(contentWidth(), contentHeight()) : contentHeight();
    }

    private float contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private float contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private float centerX(int column) {
        return gridLeft() + gridWidth() / dotCount * (column + 0.5f);
    }

    private float centerY(int row) {
        return gridTop() + gridHeight() / dotCount * (row + 0.5f);
    }

    /**
     * The dot whose centre is within reach of (x, y), or null.
     */
    private Dot dotAt(float x, float y) {
        float cellWidth = gridWidth() / dotCount;
        float cellHeight = gridHeight() / dotCount;
        if (cellWidth <= 0 || cellHeight <= 0) {
            return null;
        }
        int column = (int) Math.floor((x - gridLeft()) / cellWidth);
        int row = (int) Math.floor((y - gridTop()) / cellHeight);
        if (row < 0 || row >= dotCount || column < 0 || column >= dotCount) {
            return null;
        }
        float reach = Math.max(Math.min(cellWidth, cellHeight) * 0.35f, dotSelectedSize / 2f);
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        return dx * dx + dy * dy <= reach * reach ? dots[row][column] : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferred = dp(80) * dotCount;
        int height = resolveSize(preferred + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int width;
        if (aspectRatioEnabled && aspectRatio == AspectRatio.ASPECT_RATIO_HEIGHT_BIAS) {
            width = resolveSize(height - getPaddingTop() - getPaddingBottom()
                    + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        } else {
            width = resolveSize(preferred + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (!pattern.isEmpty() || pathEndAnimating) {
                    clearPattern();
                }
                removeCallbacks(clearRunnable);
                drawing = true;
                trackFinger(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!drawing) {
                    return false;
                }
                for (int i = 0; i < event.getHistorySize(); i++) {
                    trackFinger(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                trackFinger(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                if (!drawing) {
                    return false;
                }
                trackFinger(event.getX(), event.getY());
                drawing = false;
                if (!pattern.isEmpty()) {
                    animatePathEnd();
                    List<Dot> complete = getPattern();
                    for (PatternLockViewListener listener : listeners) {
                        listener.onComplete(complete);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (drawing) {
                    clearPattern();
                }
                return true;
            default:
                return false;
        }
    }

    private void trackFinger(float x, float y) {
        looseEndX = x;
        looseEndY = y;
        Dot dot = dotAt(x, y);
        // Only the dot under the finger is added. The library also adds a dot passed over between
        // the last dot and this one, so going straight from 0 to 2 adds 1 first; that is not done
        // here.
        if (dot != null && !selected[dot.row][dot.column]) {
            addDot(dot);
        }
        invalidate();
    }

    private void addDot(Dot dot) {
        boolean first = pattern.isEmpty();
        selected[dot.row][dot.column] = true;
        pattern.add(dot);
        animateDot(dot);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (first) {
            for (PatternLockViewListener listener : listeners) {
                listener.onStarted();
            }
        }
        List<Dot> progress = getPattern();
        for (PatternLockViewListener listener : listeners) {
            listener.onProgress(progress);
        }
    }

    /** Grows a newly chosen dot from the normal to the selected size. */
    private void animateDot(final Dot dot) {
        final float from = dotNormalSize / 2f;
        final float to = dotSelectedSize / 2f;
        dotRadius[dot.row][dot.column] = from;
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(dotAnimationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dotRadius[dot.row][dot.column] = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        start(animator);
    }

    /** Runs the loose end of the path from where the finger lifted back to the last dot. */
    private void animatePathEnd() {
        Dot last = pattern.get(pattern.size() - 1);
        final float startX = looseEndX;
        final float startY = looseEndY;
        final float endX = centerX(last.column);
        final float endY = centerY(last.row);
        pathEndAnimating = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(pathEndAnimationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                looseEndX = startX + (endX - startX) * t;
                looseEndY = startY + (endY - startY) * t;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pathEndAnimating = false;
                invalidate();
            }
        });
        start(animator);
    }

    private void cancelAnimators() {
        for (Animator animator : new ArrayList<>(runningAnimators)) {
            animator.cancel();
        }
        runningAnimators.clear();
        pathEndAnimating = false;
    }

    private void start(final Animator animator) {
        runningAnimators.add(animator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                runningAnimators.remove(animator);
            }
        });
        animator.start();
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int activeColor = viewMode == PatternViewMode.WRONG ? WRONG_STATE_COLOR : correctStateColor;
        // Unchosen dots: the correct-state colour, faded.
        int normalColor = (correctStateColor & 0x00FFFFFF) | 0x99000000;
        boolean showPattern = !inStealthMode;

        if (showPattern && !pattern.isEmpty()) {
            path.reset();
            Dot first = pattern.get(0);
            path.moveTo(centerX(first.column), centerY(first.row));
            for (int i = 1; i < pattern.size(); i++) {
                Dot dot = pattern.get(i);
                path.lineTo(centerX(dot.column), centerY(dot.row));
            }
            if (drawing || pathEndAnimating) {
                path.lineTo(looseEndX, looseEndY);
            }
            pathPaint.setColor(activeColor);
            pathPaint.setStrokeWidth(pathWidth);
            canvas.drawPath(path, pathPaint);
        }

        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                boolean chosen = showPattern && selected[row][column];
                dotPaint.setColor(chosen ? activeColor : normalColor);
                float radius = chosen ? dotRadius[row][column] : dotNormalSize / 2f;
                canvas.drawCircle(centerX(column), centerY(row), radius, dotPaint);
            }
        }
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
