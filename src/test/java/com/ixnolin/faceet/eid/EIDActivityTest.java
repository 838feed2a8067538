/*
 * Robolectric tests of the ways EIDActivity ends: refusal at launch, the custom action bar's back
 * arrow, results delivered through onNewIntent, and ProcessSuccessActivity navigating up to it.
 * The shared singletons EIDStateHolder, EnrollmentRepository and SessionRepository are filled
 * before an ending and expected to be empty after it. ShadowUpNavigation records up-navigation
 * intents so they can be replayed into a fresh EIDActivity. Main-looper work is flushed after each
 * test so queued LiveData posts cannot carry over.
 */
package com.ixnolin.faceet.eid;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;

import com.ixnolin.faceet.eid.app.activities.EIDActivity;
import com.ixnolin.faceet.eid.app.activities.EIDActivity.Configuration;
import com.ixnolin.faceet.eid.app.activities.ProcessSuccessActivity;
import com.ixnolin.faceet.eid.business.network.EIDNetworkClient;
import com.ixnolin.faceet.eid.business.repositories.EIDStateHolder;
import com.ixnolin.faceet.eid.business.repositories.EnrollmentRepository;
import com.ixnolin.faceet.eid.business.repositories.SessionRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowUpNavigation.class)
public class EIDActivityTest {

    /**
     * Gives each shared holder a value first, so that assertCleared shows the activity cleared
     * them rather than that they were never set.
     */
    private static void fillRepositories() {
        EIDStateHolder.INSTANCE.firstState.setValue(true);
        EnrollmentRepository.INSTANCE.enrollmentState.setValue(true);
        EIDNetworkClient.initialize("data", "session", "id", "key");
    }

    private static void assertCleared() {
        // Lets any posted clearing run before the values are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(EIDStateHolder.INSTANCE.firstState.getValue());
        assertNull(EnrollmentRepository.INSTANCE.enrollmentState.getValue());
        assertNull(SessionRepository.INSTANCE.session);
    }

    // LiveData posts no second value while one is pending, and Robolectric drops queued messages
    // between tests.
    @After
    public void runPosts() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent launch(String license) {
        return new Intent().putExtra("CONFIGURATION", new Configuration(Configuration.Language.EN, license));
    }

    @Test
    public void launchRefusesMissingConfigurationAndEveryLicence() {
        // Four dot-separated parts whose last part is 256 zero bytes: it has the right shape, so
        // it passes parsing, but it fails decryption.
        String undecryptable = "s.id.key." + Base64.encodeToString(new byte[256], Base64.NO_WRAP);
        // Three cases share one outcome: no configuration extra at all, a licence that is not in
        // the dotted form, and one that parses but does not decrypt.
        for (Intent intent : new Intent[]{new Intent(), launch("not a licence"), launch(undecryptable)}) {
            fillRepositories();
            // Only create runs, and the refusal already happens there.
            EIDActivity activity = Robolectric.buildActivity(EIDActivity.class, intent).create().get();
            assertTrue(activity.isFinishing());
            assertEquals(RESULT_CANCELED, shadowOf(activity).getResultCode());
            Intent result = shadowOf(activity).getResultIntent();
            // All three cases give the same code 13 and message, so the result does not tell them
            // apart.
            assertEquals("13", result.getStringExtra(EIDActivity.ERROR_CODE));
            assertEquals("Exception happened during checking liveness, CODE: 13", result.getStringExtra(EIDActivity.ERROR_MESSAGE));
            assertCleared();
        }
    }

    @Test
    public void customActionBarArrowGoesBack() {
        // Created without a configuration, so this activity is already finishing;
        // configureActionBar is called directly to test the bar on its own.
        EIDActivity activity = Robolectric.buildActivity(EIDActivity.class).create().get();
        boolean[] back = {false};
        // The most recently added enabled callback handles back first, so this one sees the
        // arrow's press.
        activity.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                back[0] = true;
            }
        });
        activity.configureActionBar();
        ActionBar bar = activity.getSupportActionBar();
        // Only the custom view is shown, with no title and no home-as-up, so the arrow must come
        // from the custom layout.
        assertEquals(ActionBar.DISPLAY_SHOW_CUSTOM, bar.getDisplayOptions());
        // performClick returns true only when a click listener is attached, so this also proves
        // the arrow is wired.
        assertTrue(bar.getCustomView().findViewById(R.id.action_bar_arrow_button).performClick());
        assertTrue(back[0]);
    }

    @Test
    public void newIntentEndsOnErrorOrEnrolmentAndIgnoresOthers() {
        EIDActivity ignoring = Robolectric.buildActivity(EIDActivity.class).get();
        // This intent has an error code but no message and is ignored; the next one carries both
        // and ends the activity.
        ignoring.onNewIntent(new Intent().putExtra(EIDActivity.ERROR_CODE, "5"));
        assertFalse(ignoring.isFinishing());

        fillRepositories();
        EIDActivity failing = Robolectric.buildActivity(EIDActivity.class).get();
        failing.onNewIntent(new Intent().putExtra(EIDActivity.ERROR_CODE, "5").putExtra(EIDActivity.ERROR_MESSAGE, "failed"));
        assertEquals(RESULT_CANCELED, shadowOf(failing).getResultCode());
        assertEquals("5", shadowOf(failing).getResultIntent().getStringExtra(EIDActivity.ERROR_CODE));
        assertEquals("failed", shadowOf(failing).getResultIntent().getStringExtra(EIDActivity.ERROR_MESSAGE));
        assertTrue(failing.isFinishing());
        assertCleared();

        EIDActivity enrolled = Robolectric.buildActivity(EIDActivity.class).get();
        // IS_ENROLLED is passed through as given, here false, together with RESULT_OK.
        enrolled.onNewIntent(new Intent().putExtra(EIDActivity.IS_ENROLLED, false));
        assertEquals(RESULT_OK, shadowOf(enrolled).getResultCode());
        assertFalse(shadowOf(enrolled).getResultIntent().getBooleanExtra(EIDActivity.IS_ENROLLED, true));
        assertTrue(enrolled.isFinishing());
    }

    @Test
    public void processSuccessButtonAndBackReturnEnrolledToEIDActivity() {
        // The recorder list is static, so entries from earlier tests are cleared first.
        ShadowUpNavigation.upIntents.clear();
        ProcessSuccessActivity success = Robolectric.buildActivity(ProcessSuccessActivity.class).setup().get();
        // The button and the back press each navigate up, which gives the two recorded intents.
        success.findViewById(R.id.process_success_button).performClick();
        success.onBackPressed();
        assertEquals(2, ShadowUpNavigation.upIntents.size());
        for (Intent up : ShadowUpNavigation.upIntents) {
            assertEquals(EIDActivity.class.getName(), up.getComponent().getClassName());
            // Each recorded intent goes into a fresh EIDActivity as a new intent, and each must
            // end with RESULT_OK and IS_ENROLLED true.
            EIDActivity parent = Robolectric.buildActivity(EIDActivity.class).newIntent(up).get();
            assertEquals(RESULT_OK, shadowOf(parent).getResultCode());
            assertTrue(shadowOf(parent).getResultIntent().getBooleanExtra(EIDActivity.IS_ENROLLED, false));
        }
    }
}
