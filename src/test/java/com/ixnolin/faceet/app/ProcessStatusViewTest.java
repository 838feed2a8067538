/*
 * Robolectric test of ProcessStatusView. It builds the view in a themed context, steps it through
 * LOADING, OK and NOT_OK, and checks which of the Lottie animation and the progress bar is visible
 * and which composition plays. It then checks both setText overloads. Lottie loading is made
 * synchronous for the status steps, and the main looper is idled so posted results land before
 * each check.
 */
package com.ixnolin.faceet.app;

import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.appcompat.view.ContextThemeWrapper;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieTask;
import com.ixnolin.faceet.R;
import com.ixnolin.faceet.app.custom_views.ProcessStatusView;
import com.ixnolin.faceet.app.custom_views.ProcessStatusView.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProcessStatusViewTest {

    @Test
    public void statusSwitchesAnimationAndSpinnerAndTextShows() {
        // The view needs a context that carries the SDK theme, so the application is wrapped in
        // it.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Faceet_EID);
        // Loading synchronously first lets assertSame match the cached compositions that the view
        // later gets for the same raw resources.
        LottieComposition ok = LottieCompositionFactory.fromRawResSync(context, R.raw.successful_animation).getValue();
        LottieComposition notOk = LottieCompositionFactory.fromRawResSync(context, R.raw.unsuccessful_animation).getValue();
        ProcessStatusView view = new ProcessStatusView(context);
        // The executor is static and global, so it is saved here and put back after the status
        // steps to avoid leaking into other tests.
        Executor executor = LottieTask.EXECUTOR;
        LottieTask.EXECUTOR = Runnable::run; // loads the animations now instead of on a pool thread
        view.setStatus(Status.LOADING);
        assertEquals(INVISIBLE, view.animationView.getVisibility());
        assertEquals(VISIBLE, view.progressBar.getVisibility());
        view.setStatus(Status.OK);
        // Lottie still delivers its results through posts to the main looper, so the looper is
        // idled before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VISIBLE, view.animationView.getVisibility());
        assertEquals(INVISIBLE, view.progressBar.getVisibility());
        assertSame(ok, view.animationView.getComposition());
        view.setStatus(Status.NOT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VISIBLE, view.animationView.getVisibility());
        assertEquals(INVISIBLE, view.progressBar.getVisibility());
        assertSame(notOk, view.animationView.getComposition());
        LottieTask.EXECUTOR = executor;
        // The resource overload resolves against the default English strings, which is why it
        // reads "Continue".
        view.setText(R.string.eid_continue);
        assertEquals("Continue", view.statusText.getText().toString());
        view.setText("Done");
        assertEquals("Done", view.statusText.getText().toString());
    }
}
