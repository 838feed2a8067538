/*
 * Wraps a CameraX PreviewView and binds a preview use case and an image-analysis use case to the
 * hosting activity's lifecycle. The lens and aspect ratio come from XML attributes. For each
 * analysed frame it converts the image to a bitmap and maps the overlay's oval from view
 * coordinates to image coordinates. It then hands both to the fragment listener, reached through
 * the owning CameraOvalView. Every failure becomes a CameraException sent to
 * CameraOvalView.onCameraError: code 0 for activity problems, 1 for camera problems. Frames and
 * errors only go out once start has been called and a listener is set.
 */
package com.ixnolin.faceet.liveness.app.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.Image;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Size;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.ixnolin.faceet.liveness.R;
import com.ixnolin.faceet.liveness.app.fragments.CameraFragment.LivenessFragmentListener;
import com.ixnolin.faceet.liveness.business.exceptions.CameraException;
import com.ixnolin.faceet.liveness.business.models.ImageFrame;
import com.ixnolin.faceet.liveness.business.models.OvalFrame;
import com.ixnolin.faceet.liveness.utils.ContextUtils;
import com.ixnolin.faceet.liveness.utils.ImageUtils;

import java.util.Objects;

public final class CameraPreview extends FrameLayout {

    public final PreviewView previewView;
    @Nullable
    public PreviewListener listener;
    /**
     * Set only after the provider future completes in bindCamera.
     */
    public ProcessCameraProvider cameraProvider;
    public final int aspectRatio;
    public final int lensFacing;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreview(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CameraPreview(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        ContextUtils.checkActivity(ContextUtils.getActivity(getContext()));
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CameraPreview, defStyleAttr, defStyleRes);
        try {
            // An attribute value of 1 selects the back camera; any other value, including the
            // default 0, selects the front camera.
            lensFacing = a.getInteger(R.styleable.CameraPreview_camera, 0) == 1 ?
                    CameraSelector.LENS_FACING_BACK : CameraSelector.LENS_FACING_FRONT;
            // An attribute value of 1, which is also the default, selects 16:9; any other value
            // selects 4:3.
            aspectRatio = a.getInteger(R.styleable.CameraPreview_aspect_ratio, 1) == 1 ?
                    AspectRatio.RATIO_16_9 : AspectRatio.RATIO_4_3;
        } finally {
            // Recycled in finally so the typed array is released even if reading throws.
            a.recycle();
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.camera_preview, this, true);
        previewView = (PreviewView) getChildAt(0);
    }

    public void start() {
        try {
            // The cast throws ClassCastException for an activity that is not an AppCompatActivity;
            // the catch below reports it with code 0.
            AppCompatActivity activity = (AppCompatActivity) ContextUtils.getActivity(getContext());
            if (activity == null) {
                if (listener != null) {
                    CameraException cameraException = new CameraException("Activity could not be null.", null, 0);
                    ((CameraOvalView) listener).onCameraError(cameraException);
                }
                return;
            }
            final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(
                    activity);
            // Runs bindCamera on the main thread once the provider is ready.
            cameraProviderFuture.addListener(() -> bindCamera(cameraProviderFuture, activity),
                    ContextCompat.getMainExecutor(activity));
        } catch (ClassCastException classCastException) {
            if (listener != null) {
                CameraException cameraException = new CameraException("Activity must be type of AppCompatActivity",
                        classCastException, 0);
                ((CameraOvalView) listener).onCameraError(cameraException);
            }
        }

    }

    private void bindCamera(final ListenableFuture<ProcessCameraProvider> cameraProviderFuture,
                            AppCompatActivity activity) {
        try {
            // The future has already completed when this listener runs; a failed future throws
            // here and is reported by the catch below.
            cameraProvider = cameraProviderFuture.get();
            Preview preview = new Preview.Builder()
                    .setTargetAspectRatio(aspectRatio)
                    .build();
            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(lensFacing)
                    .build();
            // If no camera matches the requested lens, nothing is bound and an error with code 1
            // is reported.
            if (cameraProvider.hasCamera(cameraSelector)) {
                ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .setTargetAspectRatio(aspectRatio)
                        .build();
                // Runs analyzeImage on the AsyncTask thread pool, off the main thread.
                imageAnalysis.setAnalyzer(AsyncTask.THREAD_POOL_EXECUTOR, this::analyzeImage);
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                // Clears use cases bound earlier, so calling start again rebinds instead of adding
                // more.
                cameraProvider.unbindAll();
                // Binding to the activity's lifecycle starts and stops the camera together with
                // that activity.
                cameraProvider.bindToLifecycle(activity, cameraSelector, preview, imageAnalysis);
            } else {
                if (listener != null) {
                    CameraException cameraException = new CameraException("Device has not selectable camera", null, 1);
                    ((CameraOvalView) listener).onCameraError(cameraException);
                }
            }
        } catch (Exception e) {
            if (listener != null) {
                CameraException cameraException = new CameraException("Failed to start camera preview", e, 1);
                ((CameraOvalView) listener).onCameraError(cameraException);
            }
        }
    }

    /**
     * Called on a pool thread for each analysed frame; the listener call at its end also runs on
     * that thread.
     */
    @WorkerThread
    private void analyzeImage(ImageProxy imageProxy) {
        @SuppressLint("UnsafeExperimentalUsageError") Image image = imageProxy.getImage();
        if (image != null) {
            Bitmap bitmap = ImageUtils.imageToBitmap(image);
            int rotationDegrees = imageProxy.getImageInfo().getRotationDegrees();
            // Closed once the bitmap and rotation are taken; CameraX does not deliver the next
            // frame until the proxy is closed.
            imageProxy.close();
            if (listener != null) {
                CameraOvalView ovalView = (CameraOvalView) listener;
                // Frames that arrive before the overlay's first draw are dropped.
                if (ovalView.ovalRect != null) {
                    final int
                            width = bitmap.getWidth(),
                            height = bitmap.getHeight();
                    Size imageSize;
                    // For 90 or 270 degrees the sides are swapped, so imageSize is the upright
                    // size: a 640x480 bitmap at 90 degrees gives 480x640.
                    if (rotationDegrees == 90 || rotationDegrees == 270) {
                        imageSize = new Size(bitmap.getHeight(), bitmap.getWidth());
                    } else
                        imageSize = new Size(width, height);
                    RectF ovalRect = ovalView.ovalRect;
                    // Within these files ovalRect is only set from an oval computed from viewSize,
                    // so viewSize is non-null here.
                    Size previewSize = Objects.requireNonNull(ovalView.overlay.getViewSize());
                    // Map the oval from view coordinates to image coordinates
                    float previewBottom = imageSize.getHeight() * ovalRect.bottom / previewSize.getHeight();
                    // Each axis is scaled on its own: with an upright image 480 wide and an
                    // overlay 1080 wide, an oval left edge at 270 maps to 480*270/1080 = 120.
                    float previewLeft = imageSize.getWidth() * ovalRect.left / previewSize.getWidth();
                    float previewRight = imageSize.getWidth() * ovalRect.right / previewSize.getWidth();
                    float previewTop = imageSize.getHeight() * ovalRect.top / previewSize.getHeight();
                    RectF previewOvalRect = new RectF(previewLeft, previewTop, previewRight, previewBottom);
                    // Also records whether the overlay is still at its initial ratio, plus the
                    // ratio used at its last draw.
                    OvalFrame frame = new OvalFrame(previewOvalRect,
                            ovalView.overlay.isInitialRatio(),
                            ovalView.currentRatio);
                    // The bitmap is passed unrotated, together with its rotation in degrees.
                    ImageFrame imageFrame = new ImageFrame(bitmap,
                            rotationDegrees);
                    ((LivenessFragmentListener) ovalView.listener).onFrameReceived(imageFrame, frame);
                }
            }
        } else
            imageProxy.close();
    }

    public void setPreviewListener(PreviewListener listener) {
        this.listener = listener;
    }


    /**
     * Has no methods; the code casts the listener to CameraOvalView.
     */
    public interface PreviewListener {
    }
}
