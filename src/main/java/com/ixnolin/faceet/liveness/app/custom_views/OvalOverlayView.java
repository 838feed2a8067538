/*
 * Draws a transparent oval hole with a border over the camera preview. The oval's width is ratio
 * times the padded view width. Its height is diameter ratio times that width. Both values are
 * range-checked. Each draw pushes the oval, the current ratio and the progress bar's bounds to the
 * owning CameraOvalView; the first draw also places the fragment's header and bottom image.
 * computeOval needs viewSize from onSizeChanged and returns null before it.
 */
package com.ixnolin.faceet.liveness.app.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Range;
import android.util.Size;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.ixnolin.faceet.liveness.R;
import com.ixnolin.faceet.liveness.app.fragments.CameraFragment.LivenessFragmentListener;
import com.ixnolin.faceet.liveness.business.helpers.recorder.LivenessRecorder;
import com.ixnolin.faceet.liveness.utils.ContextUtils;

public final class OvalOverlayView extends View {
    /**
     * Fraction of the padded width the oval spans; contains is inclusive, so 0 and 1 both pass.
     */
    public static final Range<Float> ratioRange = Range.create(0f, 1f);
    /**
     * Vertical radius divided by horizontal radius, from 1.5 to 1.8 inclusive.
     */
    public static final Range<Float> diameterRatioRange = Range.create(1.5f, 1.8f);
    public final float initRatio;
    public final float initDiameterRatio;
    public Paint clearPaint;
    public Paint borderPaint;
    public final int ovalColor;
    @Nullable
    public SizeChangedListener sizeChangedListener;
    public Size viewSize;
    public float currentRatio;
    public float currentDiameterRatio;

    public OvalOverlayView(Context context) {
        this(context, null);
    }

    public OvalOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OvalOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public OvalOverlayView(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        ContextUtils.checkActivity(ContextUtils.getActivity(getContext()));
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.OvalOverlayView, defStyleAttr, defStyleRes);
        TypedValue primary = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        try {
            // Missing attributes default to the lower bounds: ratio 0, a zero-width oval, and
            // diameter ratio 1.5.
            initRatio = a.getFloat(R.styleable.OvalOverlayView_ratio, ratioRange.getLower());
            currentRatio = initRatio;
            initDiameterRatio =
                    a.getFloat(R.styleable.OvalOverlayView_diameter_ratio, diameterRatioRange.getLower());
            currentDiameterRatio = initDiameterRatio;
            ovalColor = a.getColor(R.styleable.OvalOverlayView_ovalColor, primary.data);
            // An out-of-range XML value throws IllegalArgumentException from the constructor, so
            // inflating the view fails.
            checkRatio(initRatio);
            checkDiameterRatio(initDiameterRatio);
        } finally {
            a.recycle();
        }
        initPaints();
    }

    public final void initPaints() {
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setColor(Color.TRANSPARENT);
        // SRC_OUT with a fully transparent source writes zero alpha, so the pixels under the oval
        // become transparent.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        clearPaint.setAntiAlias(true);
        borderPaint = new Paint();
        borderPaint.setColor(ovalColor);
        borderPaint.setStrokeWidth(11.5f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on every draw from the current values, so the setters only need to
        // invalidate.
        RectF oval = computeOval(currentRatio, currentDiameterRatio);
        if (oval != null) {
            canvas.drawOval(oval, clearPaint);
            float extra;
            int density = getResources().getDisplayMetrics().densityDpi;
            float fpixels = (float) density / DisplayMetrics.DENSITY_DEFAULT;
            // At 440 dpi fpixels is 2.75 and extra ≈ 4.18 px; the border is drawn outset by this
            // amount, around the hole.
            extra = 11.5f / fpixels;
            canvas.drawOval(oval.left - extra, oval.top - extra, oval.right + extra, oval.bottom + extra,
                    borderPaint);
            if (sizeChangedListener != null) {
                // The listener is expected to be the owning CameraOvalView.
                CameraOvalView ovalView = (CameraOvalView) sizeChangedListener;
                if (ovalView.ovalRect == null) {
                    // On the first oval, place the fragment's views above and below it
                    RectF widestOval = ovalView.overlay.computeOval(LivenessRecorder.WIDEST_RATIO, 1.75F);
                    LivenessFragmentListener fragmentListener = (LivenessFragmentListener) ovalView.listener;
                    // A Y of 0 counts as not yet placed, so each view is positioned only once.
                    if (fragmentListener.fragment.headerView.getY() == 0.0F) {
                        fragmentListener.fragment.headerView.setY(oval.top - 11.5F);
                    }
                    if (fragmentListener.fragment.bottomImageView.getY() == 0.0F) {
                        AppCompatImageView imageView = fragmentListener.fragment.bottomImageView;
                        // Puts the image's top at the widest oval's bottom minus the drawable's
                        // minimum height and 11.5 px.
                        imageView.setY(widestOval.bottom - imageView.getDrawable().getMinimumHeight() - 11.5F);
                    }
                }
                // Updated on every draw; CameraPreview maps this rectangle into image coordinates
                // for each frame.
                ovalView.ovalRect = oval;
                ovalView.currentRatio = currentRatio;
                ovalView.progressBar.setCoordinate(oval);
            }
        }
    }

    public boolean isInitialRatio() {
        // Exact float comparison; it is true only when the current ratio equals the initial value,
        // for example after setCurrentRatio(initRatio).
        return currentRatio == initRatio;
    }

    public float getInitDiameterRatio() {
        return initDiameterRatio;
    }

    public float getInitRatio() {
        return initRatio;
    }

    /**
     * Null until the first onSizeChanged.
     */
    @Nullable
    @SuppressWarnings("unused")
    public Size getViewSize() {
        return viewSize;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        float
                horizontalPadding = getPaddingLeft() + getPaddingRight(),
                verticalPadding = getPaddingTop() + getPaddingBottom();
        // Padding is taken off both sides, so the oval is centred in a box of the padded size.
        viewSize = new Size((int) (w - horizontalPadding), (int) (h - verticalPadding));
    }

    public RectF computeOval(float ovalRatio, float diameterRatio) {
        RectF oval = null;
        if (viewSize != null) {
            // With a padded size of 1000x1400, ratio 0.6 and diameter ratio 1.6: x radius 300 and
            // y radius 480 around (500, 700), giving (200, 220, 800, 1180).
            float ovalXRadius = ovalRatio * viewSize.getWidth() / 2;
            float ovalYRadius = diameterRatio * ovalXRadius;
            // Integer division, so an odd width or height puts the centre half a pixel up or left.
            int viewXCenter = viewSize.getWidth() / 2, viewYCenter = viewSize.getHeight() / 2;
            oval = new RectF((int) (viewXCenter - ovalXRadius),
                    (int) (viewYCenter - ovalYRadius),
                    (int) (viewXCenter + ovalXRadius),
                    (int) (viewYCenter + ovalYRadius));
        }
        return oval;
    }

    public void setCurrentDiameterRatio(float currentDiameterRatio) {
        // Validates before assigning, so a bad value throws and leaves the current oval unchanged.
        checkDiameterRatio(currentDiameterRatio);
        this.currentDiameterRatio = currentDiameterRatio;
        invalidate();
    }

    public void setCurrentRatio(float currentRatio) {
        checkRatio(currentRatio);
        this.currentRatio = currentRatio;
        // The redraw also sends the new oval and ratio on to CameraOvalView and the progress bar.
        invalidate();
    }

    public static void checkRatio(float ratio) {
        if (!ratioRange.contains(ratio))
            throw new IllegalArgumentException(String.format("Ratio must be between %f and %f, ratio: %f",
                    ratioRange.getLower(),
                    ratioRange.getUpper(),
                    ratio));
    }

    public static void checkDiameterRatio(float diameterRatio) {
        if (!diameterRatioRange.contains(diameterRatio))
            throw new IllegalArgumentException(String.format(
                    "Diameter Ratio must be between %f and %f, diameter ratio: %f",
                    diameterRatioRange.getLower(),
                    diameterRatioRange.getUpper(),
                    diameterRatio));
    }

    public void setOnOvalSizeChangedListener(SizeChangedListener listener) {
        this.sizeChangedListener = listener;
    }

    /**
     * Has no methods; the code casts the listener to CameraOvalView.
     */
    public interface SizeChangedListener {
    }
}
