// Stand-in for com.theartofdev.edmodo.cropper (Android Image Cropper library), which Maven Central
// does not serve. Written from this app's callers; only what they use.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows an image (fitted to the view) with a crop rectangle over it. The rectangle is kept in
 * image pixels; it is the whole image until a finger drags out a new one (corner to corner) or
 * setCropRect sets it. The area outside it is shaded.
 */
public class CropImageView extends AppCompatImageView {
    private final Rect cropRect = new Rect();
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private Bitmap bitmap;
    private float downX;
    private float downY;
    private float[] downImagePoint;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        shadePaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics()));
    }

    /**
     * Shows the image and sets the crop rectangle to all of it.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        if (bm != null) {
            // Unscaled by density, so the drawable's pixels are the image's pixels and the image
            // matrix maps image pixels straight to the view.
            bm.setDensity(Bitmap.DENSITY_NONE);
        }
        resetCropRect();
        super.setImageBitmap(bm);
    }

    /**
     * Sets the crop rectangle, in image pixels; it is clipped to the image, and an area outside
     * the image selects the whole image.
     */
    public void setCropRect(Rect rect) {
        if (bitmap == null) {
            return;
        }
        cropRect.set(rect);
        if (!cropRect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || cropRect.isEmpty()) {
            resetCropRect();
        }
        invalidate();
    }

    /**
     * The part of the image inside the crop rectangle, or null when no image is shown.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(),
                cropRect.height());
    }

    private void resetCropRect() {
        if (bitmap == null) {
            cropRect.setEmpty();
        } else {
            cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    /** Maps a point of the view to image pixels. */
    private float[] toImage(float x, float y) {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] point = {x - getPaddingLeft(), y - getPaddingTop()};
        inverse.mapPoints(point);
        return point;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downX = event.getX();
                downY = event.getY();
                downImagePoint = toImage(downX, downY);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (downImagePoint == null) {
                    return false;
                }
                if (Math.abs(event.getX() - downX) < touchSlop
                        && Math.abs(event.getY() - downY) < touchSlop) {
                    // Not dragged (yet): a tap keeps the rectangle as it was.
                    return true;
                }
                // Each drag draws a new rectangle from corner to corner; the library instead moves
                // and resizes its existing crop window by its edges, corners or centre.
                float[] point = toImage(event.getX(), event.getY());
                setCropRect(new Rect(
                        Math.round(Math.min(downImagePoint[0], point[0])),
                        Math.round(Math.min(downImagePoint[1], point[1])),
                        Math.round(Math.max(downImagePoint[0], point[0])),
                        Math.round(Math.max(downImagePoint[1], point[1]))));
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    downImagePoint = null;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                downImagePoint = null;
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        RectF shown = new RectF(cropRect);
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        // Only shade and border are drawn here; the library also draws corner handles and
        // guidelines.
        float width = getWidth();
        float height = getHeight();
        canvas.drawRect(0, 0, width, shown.top, shadePaint);
        canvas.drawRect(0, shown.bottom, width, height, shadePaint);
        canvas.drawRect(0, shown.top, shown.left, shown.bottom, shadePaint);
        canvas.drawRect(shown.right, shown.top, width, shown.bottom, shadePaint);
        canvas.drawRect(shown, borderPaint);
    }
}
