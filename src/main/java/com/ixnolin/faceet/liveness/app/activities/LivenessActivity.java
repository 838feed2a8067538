/*
 * Runs a liveness check for a host app and returns the outcome through setResult. onCreate blocks
 * screen capture, rejects rooted devices, initializes encryption, and reads and validates the
 * Configuration. It then builds a camera fragment and a liveness-check fragment wired to
 * callbacks, and shows the camera once camera permission is held. When the camera step completes,
 * the check fragment replaces it. The check then ends the activity through finishWithResult
 * (RESULT_OK with IS_LIVE and a reference token) or finishWithError (RESULT_CANCELED with code and
 * message). Pressing back counts as a result that is not live and carries no token.
 */
package com.ixnolin.faceet.liveness.app.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ixnolin.faceet.liveness.R;
import com.ixnolin.faceet.liveness.app.fragments.LivenessCheckFragment;
import com.ixnolin.faceet.liveness.app.fragments.LivenessResultCallback;
import com.ixnolin.faceet.liveness.app.fragments.CameraFragment;
import com.ixnolin.faceet.liveness.app.fragments.CameraCallback;
import com.ixnolin.faceet.liveness.business.exceptions.BaseException;
import com.ixnolin.faceet.liveness.business.exceptions.CameraPermissionDeniedException;
import com.ixnolin.faceet.liveness.business.exceptions.DeviceRootedException;
import com.ixnolin.faceet.liveness.business.exceptions.InvalidConfigurationException;
import com.ixnolin.faceet.liveness.business.exceptions.LicenseException;
import com.ixnolin.faceet.liveness.business.exceptions.LivenessIOException;
import com.ixnolin.faceet.liveness.utils.EncryptionUtil;
import com.ixnolin.faceet.liveness.utils.LicenseValidator;
import com.ixnolin.faceet.liveness.utils.LivenessRootDetector;
import com.ixnolin.faceet.liveness.utils.LocaleHelper;
import com.ixnolin.faceet.liveness.utils.LoggerUtil;

import java.io.IOException;
import java.util.Objects;

@SuppressWarnings({"deprecation", "InstantiationOfUtilityClass"})
public final class LivenessActivity extends AppCompatActivity {

    // Same key that LivenessSDK.start uses to attach the Configuration.
    public static final String CONFIGURATION = "CONFIGURATION";

    public static final String IS_LIVE = "IS_LIVE";

    public static final String LIVENESS_REFERENCE_TOKEN = "LIVENESS_REFERENCE_TOKEN";


    public static final String ERROR_CODE = "ERROR_CODE";

    public static final String ERROR_MESSAGE = "ERROR_MESSAGE";

    public static final String LOG_TAG = LoggerUtil.getTag(LivenessActivity.class);

    public Configuration configuration;

    public CameraFragment cameraFragment;

    public LivenessCheckFragment livenessCheckFragment;

    // Registered inside setupLiveness during onCreate, since registerForActivityResult throws
    // IllegalStateException once the activity has reached STARTED.
    public ActivityResultLauncher<String> permissionLauncher;

    // Needs configuration to be set already, and requireNonNull throws NullPointerException if the
    // parcel carried no ssn or license. The fragments are built once here and reused, so this must
    // run before startCameraIfPermitted.
    public final void setupLiveness() {
        CameraCallback cameraCallback = new CameraCallback() {
            @Override
            public void onCompleted() {
                showFragment(livenessCheckFragment);
            }

            @Override
            public void onError(BaseException exception) {
                finishWithError(exception);
            }

            @Override
            public void onMaxBrightnessNeeded() {
                // Raise the screen brightness to the maximum
                WindowManager.LayoutParams layout = getWindow().getAttributes();
                // The override applies only to this window while it is shown, and the system
                // brightness setting is left as it was.
                layout.screenBrightness = 1f;
                getWindow().setAttributes(layout);
            }
        };
        cameraFragment = new CameraFragment(cameraCallback);

        LivenessResultCallback livenessResultCallback = new LivenessResultCallback() {
            @Override
            public void onError(BaseException exception) {
                finishWithError(exception);
            }

            @Override
            public void onResult(boolean isLive, String referenceToken) {
                finishWithResult(isLive, referenceToken);
            }
        };
        livenessCheckFragment = new LivenessCheckFragment(livenessResultCallback, Objects.requireNonNull(configuration.ssn), Objects.requireNonNull(configuration.license));

        permissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                    // A grant shows the camera without the container fade used in
                    // startCameraIfPermitted, and a denial ends the activity with
                    // CameraPermissionDeniedException.
                    if (isGranted)
                        showFragment(cameraFragment);
                    else
                        finishWithError(new CameraPermissionDeniedException());
                });
    }

    // Only the path where permission is already held fades the container in. Its alpha is set to 0
    // before the replace and animated back to 1 over fragment_fade_animation_duration
    // milliseconds. setListener(null) drops any listener left on the shared ViewPropertyAnimator.
    public final void startCameraIfPermitted() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            findViewById(R.id.liveness_fragment_container).setAlpha(0F);
            showFragment(cameraFragment);
            findViewById(R.id.liveness_fragment_container)
                    .animate()
                    .alpha(1F)
                    .setDuration(getResources().getInteger(R.integer.fragment_fade_animation_duration))
                    .setListener(null);
        }
        else
            permissionLauncher.launch(Manifest.permission.CAMERA);
    }

    // replace leaves exactly one fragment in the container. No back-stack entry is added, so back
    // presses reach onBackPressed instead of popping fragments. The commit runs asynchronously.
    public final void showFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fragment_fade_in_animation, R.anim.fragment_fade_out_animation)
                .replace(R.id.liveness_fragment_container, fragment)
                .commit();
    }

    // Requires setContentView to have run, because it looks up logo_image. The locale and logo are
    // applied before the license check, so they are already set when an invalid license aborts. A
    // false result and a LicenseException both become InvalidConfigurationException.
    public final void applyConfiguration(Configuration configuration) throws InvalidConfigurationException {
        String locale = configuration.locale.name();
        int logoResourceId = configuration.yourAppLogoResourceId;

        LocaleHelper.setLocale(this, locale);

        AppCompatImageView yourAppLogoImageView = findViewById(R.id.logo_image);
        yourAppLogoImageView.setImageResource(logoResourceId);

        try {
            boolean isLicenseValid = LicenseValidator.isValid(configuration.license);
            if(!isLicenseValid)
                throw new InvalidConfigurationException();
        } catch (LicenseException e) {
            throw new InvalidConfigurationException();
        }
    }

    // Uses the same message rule as the eID flow: the own message only when the exception is
    // eligible, otherwise the default message plus ", CODE: " and the code. The code is sent as a
    // decimal string.
    public final void finishWithError(BaseException exception) {
        String message = exception.isEligibleToShowToUser() ? exception.getMessage() : exception.getDefaultMessage() + ", CODE: " + exception.getCode();
        Log.e(LOG_TAG, message == null ? "null" : message);
        Intent data = new Intent();
        data.putExtra(ERROR_CODE, Integer.toString(exception.getCode()));
        data.putExtra(ERROR_MESSAGE, message);
        setResult(RESULT_CANCELED, data);
        finish();
    }

    // referenceToken may be null, as when called from onBackPressed.
    public final void finishWithResult(boolean isLive, String referenceToken) {
        Log.d(LOG_TAG, "Liveness is checked, isLive: " + isLive);
        Intent result = new Intent();
        result.putExtra(IS_LIVE, isLive);
        result.putExtra(LIVENESS_REFERENCE_TOKEN, referenceToken);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        theme.applyStyle(R.style.Theme_Faceet_Liveness, true);
        return theme;
    }

    // super is not called, so a back press finishes with RESULT_OK and IS_LIVE false rather than a
    // plain cancel.
    @Override
    public void onBackPressed() {
        finishWithResult(false, null);
    }

    @Override
    public void onConfigurationChanged(@NonNull android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the SDK's current language again after a change such as rotation.
        LocaleHelper.setLocale(this, LocaleHelper.getLocale().getLanguage());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before any check, so screenshots and screen recording of this window are blocked
        // even on the error paths.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // The check is repeated here, independent of LivenessSDK.start, so launches that bypass
        // start are covered as well.
        if (LivenessRootDetector.isDeviceRooted(this)) {
            finishWithError(new DeviceRootedException());
            return;
        }

        try {
            // May throw IOException, which the first catch wraps in LivenessIOException.
            EncryptionUtil.initialize(this);

            configuration = getIntent().getParcelableExtra(CONFIGURATION);
            if(configuration == null) {
                finishWithError(new InvalidConfigurationException());
                return;
            }

            // The layout is inflated only after a configuration exists, and before
            // applyConfiguration, which needs logo_image.
            setContentView(R.layout.activity_liveness);

            applyConfiguration(configuration);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Must precede startCameraIfPermitted, which uses cameraFragment and
            // permissionLauncher created here.
            setupLiveness();

            startCameraIfPermitted();
        } catch (IOException e) {
            finishWithError(new LivenessIOException(e));
        } catch (InvalidConfigurationException exception) {
            finishWithError(exception);
        }
    }

    // Locale here is the nested enum, not java.util.Locale. The Parcel constructor must read
    // locale name, ssn, license and logo id in the same order that writeToParcel writes them, and
    // valueOf throws for a name other than FA or EN.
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
        private final Locale locale;
        private final String ssn;
        private final String license;
        private final int yourAppLogoResourceId;

        private Configuration(Parcel in) {
            locale = Locale.valueOf(in.readString());
            ssn = in.readString();
            license = in.readString();
            yourAppLogoResourceId = in.readInt();
        }

        public Configuration(Locale locale, String ssn, String license, int yourAppLogoResourceId) {
            this.locale = locale;
            this.ssn = ssn;
            this.license = license;
            this.yourAppLogoResourceId = yourAppLogoResourceId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(locale.name());
            dest.writeString(ssn);
            dest.writeString(license);
            dest.writeInt(yourAppLogoResourceId);
        }

        public enum Locale {FA, EN}
    }
}
