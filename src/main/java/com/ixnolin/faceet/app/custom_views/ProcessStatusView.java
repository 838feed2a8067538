/*
 * A compound status panel that inflates its own layout into itself and then takes its first three
 * children by position as a Lottie animation, a spinner and a text line. setStatus picks which of
 * the first two is visible, loading and playing a success or failure animation where needed, while
 * the setText overloads only change the text.
 */
package com.ixnolin.faceet.app.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.ixnolin.faceet.R;

public final class ProcessStatusView extends ConstraintLayout {

    public LottieAnimationView animationView;
    public ProgressBar progressBar;
    public AppCompatTextView statusText;

    /**
     * All constructors chain into the four-argument one, so inflation, padding and the child
     * lookup run however the view is created.
     */
    public ProcessStatusView(Context context) {
        this(context, null);
    }

    public ProcessStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProcessStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ProcessStatusView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.process_status_view, this, true);

        // Converts 10 dp to pixels and truncates, e.g. at density 2.75 this gives (int) 27.5 = 27
        // px on every side.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(R.drawable.rounded_border_white_background);

        // Children are fetched by index, so process_status_view must attach the animation,
        // progress bar and text as direct children in exactly this order, or these casts fail with
        // ClassCastException.
        animationView = (LottieAnimationView) getChildAt(0);
        progressBar = (ProgressBar) getChildAt(1);
        statusText = (AppCompatTextView) getChildAt(2);
    }

    /**
     * LOADING only hides the animation without stopping or replacing it, while OK and NOT_OK load
     * their animation again and start it on each call; INVISIBLE keeps the hidden view's space, so
     * the layout does not shift between states.
     */
    public void setStatus(Status status) {
        switch (status) {
            case OK: {
                animationView.setVisibility(VISIBLE);
                progressBar.setVisibility(INVISIBLE);
                animationView.setAnimation(R.raw.successful_animation);
                animationView.playAnimation();
                break;
            }
            case LOADING:
                animationView.setVisibility(INVISIBLE);
                progressBar.setVisibility(VISIBLE);
                break;
            case NOT_OK: {
                animationView.setVisibility(VISIBLE);
                progressBar.setVisibility(INVISIBLE);
                animationView.setAnimation(R.raw.unsuccessful_animation);
                animationView.playAnimation();
                break;
            }
        }
    }

    public void setText(int resId) {
        statusText.setText(resId);
    }

    public void setText(CharSequence textToSet) {
        statusText.setText(textToSet);
    }

    public enum Status {OK, LOADING, NOT_OK}

}
