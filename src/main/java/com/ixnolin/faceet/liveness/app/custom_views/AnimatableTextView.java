/*
 * A text view with three animations: a looping shrink-and-grow "bounce" of the text size, a
 * fade-out/fade-in swap of the text, and slide-and-fade visibility changes. While the bounce runs,
 * auto-sizing is switched off and the saved limits are put back when it ends. A non-null
 * sizeAnimator blocks text swaps and a second bounce. Setting stopRequested ends the bounce once
 * the size is near its starting value. Durations come from integer resources read once in the
 * constructor.
 */
package com.ixnolin.faceet.liveness.app.custom_views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.ixnolin.faceet.liveness.R;

public final class AnimatableTextView extends AppCompatTextView {

    @Nullable
    public AnimatorSet textSwapAnimator;
    @Nullable
    public ValueAnimator sizeAnimator;
    /**
     * When true, the running bounce ends at its next frame above 95% of the starting size;
     * startShrinkAnimation resets it to false.
     */
    public boolean stopRequested;
    /**
     * Auto-size limits in pixels, saved before auto-sizing is turned off so the end listener can
     * restore them.
     */
    public int maxTextSize;
    public int minTextSize;
    public final int visibilityDuration;
    public final int fadeDuration;
    public final int bounceDuration;

    public AnimatableTextView(Context context) {
        this(context, null);
    }

    public AnimatableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads all three durations here, so they are fixed for the view's lifetime.
     */
    public AnimatableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        visibilityDuration = getResources().getInteger(R.integer.visibility_animation_duration);
        fadeDuration = getResources().getInteger(R.integer.fade_text_view_animation_duration);
        bounceDuration = getResources().getInteger(R.integer.bounce_text_view_animation_duration);
    }

    public void startShrinkAnimation() {
        // Only one bounce at a time; a call while one is running does nothing.
        if (sizeAnimator != null) {
            return;
        }
        stopRequested = false;
        // The limits must be read before auto-sizing is turned off, because they are lost once it
        // is disabled.
        maxTextSize = TextViewCompat.getAutoSizeMaxTextSize(this);
        minTextSize = TextViewCompat.getAutoSizeMinTextSize(this);
        float currentSize = getTextSize();
        // While auto-sizing is on, TextView ignores setTextSize, so the update listener could not
        // change the size.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
        // Animates from the current size down to 85% and back, for example from 40 px to 34 px.
        sizeAnimator = ValueAnimator.ofFloat(currentSize, 0.85f * currentSize);
        sizeAnimator.setDuration(bounceDuration);
        sizeAnimator.addUpdateListener(animation -> {
            // With a 40 px start, a stop only takes effect once the animated size is above 38 px,
            // so the text does not stay at a shrunk size; that frame's size is not applied.
            if (stopRequested && ((Float) animation.getAnimatedValue() > currentSize * 0.95)) {
                if (sizeAnimator.isRunning()) {
                    sizeAnimator.end();
                }
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) animation.getAnimatedValue());
            }
        });
        sizeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores uniform auto-sizing in 1 px steps between the saved limits, which
                // recomputes the text size.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(AnimatableTextView.this,
                        minTextSize,
                        maxTextSize,
                        1,
                        TypedValue.COMPLEX_UNIT_PX);
                sizeAnimator.removeAllListeners();
                sizeAnimator.removeAllUpdateListeners();
                // Clearing the field lets startShrinkAnimation run again and lets
                // setTextWithAnimation work again.
                sizeAnimator = null;
            }
        });
        // Repeats until ended, reversing each cycle so the size goes down and then back up.
        sizeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        sizeAnimator.setRepeatMode(ValueAnimator.REVERSE);
        sizeAnimator.start();
    }

    public void setTextWithAnimation(CharSequence text) {
        // A call is dropped, not queued, when the text is unchanged, a swap is still running, or a
        // bounce is active; in each of these cases the text is not set at all.
        if (!text.equals(this.getText()) && (textSwapAnimator == null || !textSwapAnimator.isRunning()) && sizeAnimator == null) {
            textSwapAnimator = new AnimatorSet();
            // The fade works on the alpha of the current text colors, 255 down to 0, over half of
            // fadeDuration; integer division makes 301 ms give 150 ms per half.
            ValueAnimator exitAnimator = ValueAnimator.ofInt(255, 0);
            exitAnimator.setDuration(fadeDuration / 2);
            exitAnimator.addUpdateListener(animation -> setTextColor(getTextColors().withAlpha((int) animation.getAnimatedValue())));
            exitAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The new text is set only at the midpoint, while the text is fully
                    // transparent.
                    setText(text);
                }
            });

            ValueAnimator enterAnimator = ValueAnimator.ofInt(0, 255);
            enterAnimator.setDuration(fadeDuration / 2);
            enterAnimator.addUpdateListener(animation -> setTextColor(getTextColors().withAlpha((int) animation.getAnimatedValue())));
            // The exit animation runs first and the enter animation only after it ends, so the
            // fade-in starts after setText.
            textSwapAnimator.playSequentially(exitAnimator, enterAnimator);
            textSwapAnimator.start();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // A hide keeps the real visibility until its fade ends, so showing the view during a hide
        // lands here, not in the slide-in branch.
        if (getVisibility() == visibility) {
            // Shown again during a hide: drop the hide's listener and fade back in
            if (visibility == VISIBLE) animate().setListener(null).alpha(1f);
            return;
        }
        if (visibility == VISIBLE) {
            // Starts 30 px above its resting Y and fully transparent, then becomes visible and
            // slides down while fading in.
            float y = getY();
            setY(y - 30);
            setAlpha(0f);
            super.setVisibility(visibility);
            // setListener(null) removes a hide listener still attached to the shared property
            // animator, which would otherwise apply the old visibility when this animation ends.
            animate().y(y).setDuration(visibilityDuration).setListener(null);
            animate().alpha(1f).setDuration(visibilityDuration).setListener(null);
        } else {
            // Fades out first and calls super.setVisibility only when the fade ends; calling super
            // bypasses this override.
            animate().alpha(0f).setDuration(visibilityDuration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    AnimatableTextView.super.setVisibility(visibility);
                }
            });
        }
    }
}
