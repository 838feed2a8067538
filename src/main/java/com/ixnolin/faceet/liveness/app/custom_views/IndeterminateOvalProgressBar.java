/*
 * A spinner drawn as two opposite 90-degree arcs on an oval, stroked with a vertical gradient from
 * the theme colour to transparent. While visible it turns through an ObjectAnimator on the "angle"
 * property. Its size and position come entirely from the bounds given to setCoordinate, which the
 * oval overlay calls on each draw; onMeasure and onDraw read those bounds. It starts GONE and
 * ignores visibility changes until bounds are set.
 */
package com.ixnolin.faceet.liveness.app.custom_views;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;

import com.ixnolin.faceet.liveness.R;

public final class IndeterminateOvalProgressBar extends View {
    /**
     * Start angle of the first arc in degrees, driven from 0 to 360 by spinAnimator.
     */
    public float angle;
    public final int color;
    public ObjectAnimator spinAnimator;
    public Paint paint;
    public int spinDuration;
    public RectF bounds;

    public IndeterminateOvalProgressBar(Context context) {
        this(context, null);
    }

    public IndeterminateOvalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndeterminateOvalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @SuppressLint("Recycle")
    public IndeterminateOvalProgressBar(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.IndeterminateOvalProgressBar, defStyleAttr, defStyleRes);
        TypedValue primary = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        try {
            // Falls back to the theme's colorPrimary when the attribute is absent.
            color = a.getColor(R.styleable.IndeterminateOvalProgressBar_color, primary.data);
        } finally {
            a.recycle();
        }
        init();
    }

    public final void init() {
        // Calls super so the override, which needs bounds, is skipped; the bar starts hidden.
        super.setVisibility(GONE);
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(12.5f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // Length of one full turn; each turn repeats from 0.
        spinDuration = getResources().getInteger(R.integer.oval_progressbar_animation_duration);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.OVERLAY);
        // Size comes from the bounds, not from getWidth or getHeight.
        final int width = (int) (bounds.right - bounds.left);
        final int height = (int) (bounds.bottom - bounds.top);
        final float strokeWidth = 12.5f;
        final int density = getResources().getDisplayMetrics().densityDpi;
        // fpixels is densityDpi / 160; at 480 dpi it is 3, so border = 12.5 / 3 ≈ 4.17 px.
        final float fpixels = (float) density / DisplayMetrics.DENSITY_DEFAULT;
        final int pl = getPaddingStart();
        final int pr = getPaddingEnd();
        final int pt = getPaddingTop();
        final int pb = getPaddingBottom();
        // Inset by the border and the padding and truncated to whole pixels: with no padding at
        // 480 dpi, left = top = 4.
        final float startAngle = angle,
                border = strokeWidth / fpixels,
                left = (int) (border + pl),
                top = (int) (border + pt),
                right = (int) (width - border - pr),
                bottom = (int) (height - border - pb);
        // Two arcs, each 90 degrees long and 180 degrees apart, so the pair sits symmetrically on
        // the oval as it turns.
        canvas.drawArc(left, top, right, bottom, startAngle, 90, false, paint);
        canvas.drawArc(left, top, right, bottom, startAngle + 180, 90, false, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the bounds' size and ignores the parent's measure specs.
        int width = (int) (bounds.right - bounds.left),
                height = (int) (bounds.bottom - bounds.top);
        setMeasuredDimension(width, height);
    }

    /**
     * ObjectAnimator finds this setter by the property name "angle", so renaming it stops the
     * spin.
     */
    @SuppressWarnings("unused")//used in spinAnimator
    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    public void setCoordinate(RectF bounds) {
        this.bounds = bounds;
        // Positions the view at the oval's top-left, using the same parent coordinates as the
        // overlay.
        setY(bounds.top);
        setX(bounds.left);
        float height = bounds.bottom - bounds.top;
        // Gradient runs top to bottom over the oval's height, from the colour to transparent, and
        // is mirrored beyond that height.
        paint.setShader(new LinearGradient(0f,
                0f,
                0f,
                height,
                color,
                Color.TRANSPARENT,
                Shader.TileMode.MIRROR));
        // Remeasures, because onMeasure takes its size from the new bounds.
        requestLayout();
    }

    @Override
    public void setVisibility(int visibility) {
        // Ignored before the first setCoordinate and when nothing changes, so a running spin is
        // not restarted.
        if (bounds == null || visibility == getVisibility()) return;
        if (visibility == VISIBLE) {
            spinAnimator = ObjectAnimator.ofFloat(this, "angle", 0f, 360f);
            // The decelerate interpolator makes each turn start fast and slow towards 360 before
            // it restarts at 0.
            spinAnimator.setInterpolator(new DecelerateInterpolator());
            spinAnimator.setDuration(spinDuration);
            spinAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            spinAnimator.setRepeatMode(ObjectAnimator.RESTART);
            spinAnimator.start();
        } else {
            // Cancels and drops the animator; showing the view again builds a new one.
            if (spinAnimator != null) spinAnimator.cancel();
            spinAnimator = null;
        }
        super.setVisibility(visibility);
    }
}
