/*
 * Button that animates its alpha whenever its enabled state or visibility changes. Enabling fades
 * it to full opacity and only then accepts clicks. Disabling blocks clicks at once and dims it to
 * 40 percent. Showing fades it in from transparent, and hiding fades it out before the new
 * visibility is applied. Both durations come from integer resources read once at construction.
 * Every animation runs through the one ViewPropertyAnimator that animate() returns, so each
 * setListener call replaces the listener of whatever animation is running.
 */
package com.ixnolin.faceet.liveness.app.custom_views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.appcompat.widget.AppCompatButton;

import com.ixnolin.faceet.liveness.R;

public final class RoundedButton extends AppCompatButton {

    public final long visibilityAnimationDuration;
    public final long enableAnimationDuration;

    public RoundedButton(Context context) {
        this(context, null);
    }

    public RoundedButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        visibilityAnimationDuration = getResources().getInteger(R.integer.visibility_animation_duration);
        enableAnimationDuration = getResources().getInteger(R.integer.enable_animation_duration);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (this.isEnabled() == enabled) {
            super.setEnabled(enabled);
        }
        ViewPropertyAnimator viewPropertyAnimator;
        AnimatorListenerAdapter animatorListenerAdapter = null;
        if (enabled) {
            viewPropertyAnimator = this.animate().alpha(1f).setDuration(enableAnimationDuration);
            animatorListenerAdapter = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clicks stay blocked until the fade to full opacity has finished.
                    RoundedButton.super.setEnabled(true);
                }
            };
        } else {
            super.setEnabled(false);
            viewPropertyAnimator = this.animate().alpha(0.4f).setDuration(enableAnimationDuration);
        }
        // When disabling, the listener is null, which removes any pending enable listener, so a
        // quick enable then disable cannot re-enable the button when the earlier fade ends.
        viewPropertyAnimator.setListener(animatorListenerAdapter);
    }

    @Override
    public void setVisibility(final int visibility) {
        if (this.getVisibility() == visibility) {
            // Shown again during a hide: drop the hide's listener and fade back in
            if (visibility == View.VISIBLE) this.animate().setListener(null).alpha(1f);
            return;
        }
        if (visibility == View.VISIBLE) {
            // Starting from transparent keeps the view from flashing at full opacity before the
            // fade in begins.
            this.setAlpha(0f);
            super.setVisibility(visibility);
            // The null listener clears any listener left from an earlier animation, so nothing
            // changes the visibility when this fade ends.
            this.animate()
                    .alpha(1f)
                    .setDuration(visibilityAnimationDuration)
                    .setListener(null);
        } else {
            this.animate()
                    .alpha(0f)
                    .setDuration(visibilityAnimationDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The visibility is applied only after the fade, so getVisibility()
                            // still reports VISIBLE while hiding, and a repeated call with VISIBLE
                            // takes the early-return branch above.
                            RoundedButton.super.setVisibility(visibility);
                        }
                    });
        }
    }
}
