/*
 * Hosts an enrollment flow and reports its outcome to the launching activity through setResult.
 * onCreate rejects rooted devices, reads a Parcelable Configuration from the intent, applies its
 * locale and validates the license before initializing the network client with values parsed from
 * it. Outcomes are sent back as RESULT_CANCELED with ERROR_CODE and ERROR_MESSAGE extras, or as
 * RESULT_OK with IS_ENROLLED. They can also arrive later through onNewIntent. Every finishing path
 * ends by resetting the shared singleton state, so the next run starts empty.
 */
package com.ixnolin.faceet.eid.app.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ixnolin.faceet.eid.R;
import com.ixnolin.faceet.eid.business.exceptions.DeviceRootedException;
import com.ixnolin.faceet.eid.business.exceptions.PKIException;
import com.ixnolin.faceet.eid.business.exceptions.EIDBaseException;
import com.ixnolin.faceet.eid.business.exceptions.InvalidLicenseException;
import com.ixnolin.faceet.eid.business.network.EIDNetworkClient;
import com.ixnolin.faceet.eid.business.repositories.EIDStateHolder;
import com.ixnolin.faceet.eid.business.repositories.EnrollmentRepository;
import com.ixnolin.faceet.eid.business.repositories.SessionRepository;
import com.ixnolin.faceet.eid.utils.EIDLocaleHelper;
import com.ixnolin.faceet.eid.utils.LicenseParser;
import com.ixnolin.faceet.eid.utils.RootChecker;

@SuppressWarnings({"deprecation", "InstantiationOfUtilityClass"})
public final class EIDActivity extends AppCompatActivity {

    // These keys serve both as the extras read in onNewIntent and as the extras written into the
    // result data.
    public static final String ERROR_CODE = "ERROR_CODE";

    public static final String ERROR_MESSAGE = "ERROR_MESSAGE";

    public static final String IS_ENROLLED = "IS_ENROLLED";

    public static final String LOG_TAG = "[SDK-eID - " + "EIDActivity" + "]";

    public String license;

    public String melliCode;

    // postValue hands null to the LiveData observers later on the main thread, while the session
    // reference is cleared at once, so for a moment the two can disagree.
    public final void clearRepositories() {
        EIDStateHolder stateHolder = EIDStateHolder.INSTANCE;
        stateHolder.firstState.postValue(null);
        stateHolder.secondState.postValue(null);
        stateHolder.thirdState.postValue(null);
        EnrollmentRepository.INSTANCE.enrollmentState.postValue(null);
        SessionRepository.INSTANCE.session = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Both error extras must be present, and this branch takes precedence over IS_ENROLLED
        // when all three appear; the code is passed on as the same string that was received.
        if(intent.hasExtra(ERROR_CODE) && intent.hasExtra(ERROR_MESSAGE)) {
            String code = intent.getStringExtra(ERROR_CODE), message = intent.getStringExtra(ERROR_MESSAGE);
            Log.e(LOG_TAG, message == null ? "null" : message);
            Intent data = new Intent();
            data.putExtra(ERROR_CODE, code);
            data.putExtra(ERROR_MESSAGE, message);
            setResult(RESULT_CANCELED, data);
            finish();
            clearRepositories();
        } else if(intent.hasExtra(IS_ENROLLED)) {
            // Because presence was already checked, the default true is returned only if the extra
            // holds a value that is not a boolean.
            finishWithEnrollmentStatus(intent.getBooleanExtra(IS_ENROLLED, true));
        }
    }

    // The locale is set before any parsing, so it stays applied even when the license is rejected.
    // Any IllegalArgumentException or PKIException from parsing, as well as a decrypted text that
    // lacks the license id, all surface as one InvalidLicenseException.
    public final void startEnrollment(Configuration configuration) throws InvalidLicenseException {
        EIDLocaleHelper.setLocale(this, configuration.locale.name());
        license = configuration.license;
        try {
            String decrypted = LicenseParser.decrypt(license);
            String sessionId = LicenseParser.getSessionId(configuration.license);
            String licenseId = LicenseParser.getLicenseId(configuration.license);
            String publicKey = LicenseParser.getPublicKey(configuration.license);
            if(!decrypted.contains(licenseId))
                throw new InvalidLicenseException();
            EIDNetworkClient.initialize(decrypted, sessionId, licenseId, publicKey);
        } catch (IllegalArgumentException | PKIException e) {
            throw new InvalidLicenseException();
        }
    }

    // The exception's own message is used only when it is marked eligible; otherwise the default
    // message gets the code appended, e.g. a base exception with code 7 yields "Exception happened
    // during checking liveness, CODE: 7". The code is stored as a decimal string, the same type
    // onNewIntent forwards.
    public void finishWithError(EIDBaseException exception) {
        String message = exception.isEligibleToShowToUser() ? exception.getMessage() : exception.getDefaultMessage() + ", CODE: " + exception.getCode();
        Log.e(LOG_TAG, message == null ? "null" : message);
        Intent data = new Intent();
        data.putExtra(ERROR_CODE, Integer.toString(exception.getCode()));
        data.putExtra(ERROR_MESSAGE, message);
        setResult(RESULT_CANCELED, data);
        finish();
        clearRepositories();
    }

    public void finishWithEnrollmentStatus(boolean isEnrolled) {
        Log.d(LOG_TAG, "EID enrollment status: " + isEnrolled);
        Intent result = new Intent();
        result.putExtra(IS_ENROLLED, isEnrolled);
        setResult(RESULT_OK, result);
        finish();
        clearRepositories();
    }

    // Returns early when the theme supplies no action bar. The arrow lookup must follow
    // setCustomView, since that button exists only inside the custom view, and it routes taps to
    // onBackPressed.
    public final void configureActionBar() {
        if(getSupportActionBar() == null)
            return;

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.faceet_action_bar);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.faceet_background_color)));
        getSupportActionBar().setElevation(0);
        findViewById(R.id.action_bar_arrow_button).setOnClickListener(v -> onBackPressed());
    }

    // Layers the SDK style over whatever theme the host assigned, with force set to true, so the
    // SDK attributes win on every call.
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        theme.applyStyle(R.style.Theme_Faceet_EID, true);
        return theme;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The root check runs before setContentView, so a rooted device never sees the layout.
        if (RootChecker.isDeviceRooted(this)) {
            finishWithError(new DeviceRootedException());
            return;
        }

        setContentView(R.layout.activity_eid);

        melliCode = getIntent().getStringExtra("MELLI_CODE");

        // A missing configuration is reported as an invalid license, giving the caller the same
        // error as a bad license string.
        Configuration configuration = getIntent().getParcelableExtra("CONFIGURATION");
        if (configuration == null) {
            finishWithError(new InvalidLicenseException());
            return;
        }

        try {
            startEnrollment(configuration);
        } catch (InvalidLicenseException exception) {
            finishWithError(exception);
            return;
        }

        // The action bar is configured only after the license has passed.
        configureActionBar();
    }

    // The Parcel constructor must read in the same order that writeToParcel writes: locale name,
    // then license. Language.valueOf throws when the string is not FA or EN.
    public static final class Configuration implements Parcelable {
        public static final Creator<Configuration> CREATOR = new Creator<Configuration>() {
            @Override
            public Configuration createFromParcel(Parcel in) {
                return new Configuration(in);
            }

            @Override
            public Configuration[] newArray(int size) {
                return new Configuration[size];
            }
        };
        private final Language locale;
        @Nullable
        private final String license;

        private Configuration(Parcel in) {
            locale = Language.valueOf(in.readString());
            license = in.readString();
        }

        public Configuration(Language locale, String license) {
            this.locale = locale;
            this.license = license;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(locale.name());
            dest.writeString(license);
        }

        public enum Language {FA, EN}
    }
}
