/*
 * Shows a success screen whose continue button and back press both return to the declared parent
 * activity with an IS_ENROLLED extra set to true. Each theme request layers a process-success
 * style over the default, and onCreate inflates the layout before wiring the button.
 */
package com.ixnolin.faceet.eid.app.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.NavUtils;

import com.ixnolin.faceet.eid.R;

import java.util.Objects;

/**
 * <p>
 * this activity indicates process success
 */
public final class ProcessSuccessActivity extends AppCompatActivity {

    private void onContinueClicked(final View sender) {
        // requireNonNull throws if no parent activity is declared, instead of passing null to
        // navigateUpTo.
        final var parentActivityIntent =
                Objects.requireNonNull(NavUtils.getParentActivityIntent(this));
        parentActivityIntent.putExtra("IS_ENROLLED", true);
        NavUtils.navigateUpTo(this, parentActivityIntent);
    }

    @Override
    public void onBackPressed() {
        // Back repeats the continue path instead of calling super, so both routes deliver the same
        // extra.
        final var parentActivityIntent = Objects.requireNonNull(NavUtils.getParentActivityIntent(this));
        parentActivityIntent.putExtra("IS_ENROLLED", true);
        NavUtils.navigateUpTo(this, parentActivityIntent);
    }

    /**
     * <p>setting up continue button</p>
     */
    public final void setUpContinueButton() {
        // Needs the layout set in onCreate first, otherwise findViewById returns null.
        final var continueButton = this.<AppCompatButton>findViewById(R.id.process_success_button);
        continueButton.setOnClickListener(this::onContinueClicked);
    }

    @Override
    public Resources.Theme getTheme() {
        final Resources.Theme defaultTheme = super.getTheme();
        // Passing true lets the style override attributes already in the default theme.
        defaultTheme.applyStyle(R.style.Theme_Faceet_EID_ProcessSuccess, true);
        return defaultTheme;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_process_success);

        /*
          starting point, when the activity created.
         */
        this.setUpContinueButton();
    }
}
