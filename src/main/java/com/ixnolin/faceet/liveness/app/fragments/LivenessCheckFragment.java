/*
 * Runs the server-side liveness check as soon as its view exists. It builds a RequestFactory from
 * string resources and the license, then sends the recorded landmark lists, the audit frame, the
 * ssn and the camera size. Results map as follows: a successful response with a body goes to
 * onResult, an unsuccessful or empty one becomes InternalException, and a stream error becomes
 * HttpException. Configuration and IO failures while the request is built are reported through the
 * same onError. Disposing the request in onDestroyView stops callbacks after the view is gone.
 */
package com.ixnolin.faceet.liveness.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixnolin.faceet.liveness.R;
import com.ixnolin.faceet.liveness.business.exceptions.HttpException;
import com.ixnolin.faceet.liveness.business.exceptions.InternalException;
import com.ixnolin.faceet.liveness.business.exceptions.InvalidConfigurationException;
import com.ixnolin.faceet.liveness.business.exceptions.LivenessIOException;
import com.ixnolin.faceet.liveness.business.helpers.network.RequestFactory;
import com.ixnolin.faceet.liveness.business.models.network.Liveness3DResponseDto;
import com.ixnolin.faceet.liveness.business.repositories.EvidenceRepository;

import java.io.IOException;
import java.util.ArrayList;

import io.reactivex.disposables.Disposable;

/**
 * Sends the evidence the camera step left in EvidenceRepository to the liveness server and
 * reports the answer. The server's address, domain and certificate pin are string resources a
 * host app can override; the licence is the API key.
 */
public final class LivenessCheckFragment extends Fragment {

    public final LivenessResultCallback callback;
    public final String ssn;
    public final String license;
    /**
     * Stays null if building the request threw, which is why onDestroyView checks it.
     */
    @Nullable
    public Disposable request;

    public LivenessCheckFragment(LivenessResultCallback callback, String ssn, String license) {
        this.callback = callback;
        this.ssn = ssn;
        this.license = license;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_liveness_check, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkLiveness();
    }

    public void checkLiveness() {
        // Read when the check runs, so the camera step must have filled the repository beforehand.
        EvidenceRepository evidence = EvidenceRepository.INSTANCE;
        try {
            RequestFactory requestFactory = RequestFactory.getInstance(getString(R.string.liveness_api_url), license,
                    getString(R.string.liveness_api_domain), getString(R.string.liveness_api_pin));
            // new ArrayList snapshots the copy-on-write list, so a later recorder clearing the
            // repository does not change what is sent.
            request = requestFactory
                    .liveness3D(new ArrayList<>(evidence.faceEvidences), evidence.auditTrailBitmap, ssn, evidence.cameraSize)
                    .subscribe(response -> {
                        Liveness3DResponseDto body = response.body();
                        // isSuccessful covers only 2xx statuses. A 2xx response with an empty body
                        // is still treated as an internal error.
                        if (response.isSuccessful() && body != null)
                            callback.onResult(body.isLive(), body.getLivenessReferenceToken());
                        else
                            callback.onError(new InternalException());
                    }, throwable -> callback.onError(new HttpException(throwable)));
        } catch (IllegalArgumentException e) {
            // RetrofitService refuses a missing address, domain or pin.
            callback.onError(new InvalidConfigurationException());
        } catch (IOException e) {
            // Covers an IOException thrown while the factory or the request observable is being
            // created.
            callback.onError(new LivenessIOException(e));
        }
    }

    @Override
    public void onDestroyView() {
        // Disposing drops the pending callback, so nothing reaches the host after the view is
        // destroyed.
        if (request != null)
            request.dispose();
        super.onDestroyView();
    }
}
