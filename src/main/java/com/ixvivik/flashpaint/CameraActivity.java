/*
 * Runs a full-screen camera screen. It gets the CameraX process camera provider asynchronously,
 * picks the back lens and otherwise the front one, and binds a preview and a still-capture use
 * case to this activity's lifecycle with the aspect ratio closest to the screen. A shutter tap
 * saves a JPEG into MediaStore under Pictures and flashes the screen white. The save callback
 * turns the saved URI into a file path, passes it to MainActivity and finishes. Switching lenses
 * and configuration changes both rebind every use case.
 */
package com.ixvivik.flashpaint;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.util.concurrent.ListenableFuture;
import com.ixvivik.flashpaint.constants.CommonConstants;
import com.ixvivik.ixvivik.ui.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as its own click listener and as the capture callback; because takePicture passes
 * cameraExecutor, onImageSaved and onError run on that executor's thread.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener, ImageCapture.OnImageSavedCallback {
    private static final String TAG = "CameraActivity";
    /**
     * Reference ratios (about 1.333 and 1.778) that aspectRatio compares the screen against.
     */
    private static final double RATIO_4_3_VALUE = 4.0 / 3.0;
    private static final double RATIO_16_9_VALUE = 16.0 / 9.0;

    /**
     * Used both as the delay before the white flash and as how long the flash stays, in
     * milliseconds.
     */
    private static final int ANIMATION_MILLIS = 150;

    PreviewView previewView;
    ImageButton btnTakePicture, btnSwitchCamera;

    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private ExecutorService cameraExecutor;
    private ProcessCameraProvider cameraProvider;

    private ImageCapture imageCapture;
    private Preview preview;
    private Camera camera;

    /**
     * setupCamera sets this from the cameras available, switchCamera toggles it, and
     * bindCameraUseCases reads it to select the lens.
     */
    private int lensFacing = CameraSelector.LENS_FACING_BACK;
    /**
     * Set in onImageSaved and read by processFlipPicture as the file to mirror.
     */
    private String lastPictureSavedPath;

    View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        // The first child of the content frame is the root of the inflated layout, which takes the
        // flash foreground.
        rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        // 设置为全屏
        ImmerseModeUtils.open(this);
        ImmerseModeUtils.closeImmerseNavigationBar(this);
        ImmerseModeUtils.closeStatusBarDarkMode(this);

        // 初始化 views
        previewView = findViewById(R.id.previewView);
        btnTakePicture = findViewById(R.id.takePicture);
        btnSwitchCamera = findViewById(R.id.switchCamera);

        btnTakePicture.setOnClickListener(this);
        btnSwitchCamera.setOnClickListener(this);

        // A single thread handles the capture callbacks one at a time.
        cameraExecutor = Executors.newSingleThreadExecutor();
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // Runs after the views are found, because its listener enables or disables
        // btnSwitchCamera.
        setupCamera();
    }

    private LocalBroadcastManager broadcastManager;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued capture callbacks may still finish; the executor accepts no new tasks.
        cameraExecutor.shutdown();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinding recomputes the aspect ratio from the new display metrics, for example after a
        // rotation.
        bindCameraUseCases();
        updateCameraSwitchButton();
    }

    private void setupCamera() {
        // The provider arrives as a future; the listener runs on the main executor, so it may
        // touch views and bind to the lifecycle.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        cameraProviderFuture.addListener(() -> {
            try {
                cameraProvider = cameraProviderFuture.get();
                // The back camera is preferred and the front one is the fallback; with neither,
                // the IllegalStateException thrown is not one of the two exceptions caught below.
                if (hasBackCamera())
                    lensFacing = CameraSelector.LENS_FACING_BACK;
                else if (hasFrontCamera())
                    lensFacing = CameraSelector.LENS_FACING_FRONT;
                else
                    throw new IllegalStateException("Back and front camera are unavailable");

                updateCameraSwitchButton();

                bindCameraUseCases();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Needs cameraProvider from setupCamera. It builds a new Preview and ImageCapture on every
     * call, so imageCapture always refers to the capture that is bound at present.
     */
    private void bindCameraUseCases() {
        if (cameraProvider == null)
            throw new IllegalStateException("Camera initialization failed.");

        // Get screen metrics used to setup camera for full screen resolution
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // For example, 1920x1080 gives 1.78, which is closer to 16:9.
        int screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels);

        CameraSelector cameraSelector =
                new CameraSelector.Builder().requireLensFacing(lensFacing).build();

        preview = new Preview.Builder()
                .setTargetAspectRatio(screenAspectRatio)
                .build();

        imageCapture = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .setTargetAspectRatio(screenAspectRatio)
                .build();

        // Earlier use cases are released first so that the new preview and capture replace them
        // rather than being added alongside.
        cameraProvider.unbindAll();

        try {
            // A binding failure is only logged; the preview surface is attached only after
            // bindToLifecycle returns.
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
        } catch (Exception e) {
            Log.e(TAG, "Use case binding failed", e);
        }
    }

    /**
     * Divides the long side by the short one, so orientation does not matter. For example,
     * 2000x1200 gives 1.667, which is 0.333 from 4:3 and 0.111 from 16:9, so the result is 16:9; a
     * tie goes to 4:3.
     */
    private int aspectRatio(int width, int height) {
        double aspectRatio = (double) Math.max(width, height) / Math.min(width, height);
        if (Math.abs(aspectRatio - RATIO_4_3_VALUE) <= Math.abs(aspectRatio - RATIO_16_9_VALUE)) {
            return AspectRatio.RATIO_4_3;
        }

        return AspectRatio.RATIO_16_9;
    }

    /**
     * Returns false when no provider is set yet or when the camera info is unavailable.
     */
    private boolean hasBackCamera() {
        if (cameraProvider != null)
            try {
                return cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
            } catch (CameraInfoUnavailableException e) {
                return false;
            }

        return false;
    }

    private boolean hasFrontCamera() {
        if (cameraProvider != null)
            try {
                return cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
            } catch (CameraInfoUnavailableException e) {
                return false;
            }

        return false;
    }

    /**
     * Switching needs both lenses, so with only one camera the button stays disabled.
     */
    private void updateCameraSwitchButton() {
        btnSwitchCamera.setEnabled(hasBackCamera() && hasFrontCamera());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.takePicture:
                takePicture();
                break;
            case R.id.switchCamera:
                switchCamera();
                break;
            default:
                break;
        }

    }

    /**
     * Disabled while the synchronous rebind runs on the main thread, then enabled again.
     */
    private void switchCamera() {
        btnSwitchCamera.setEnabled(false);
        if (lensFacing == CameraSelector.LENS_FACING_FRONT)
            lensFacing = CameraSelector.LENS_FACING_BACK;
        else
            lensFacing = CameraSelector.LENS_FACING_FRONT;
        bindCameraUseCases();
        btnSwitchCamera.setEnabled(true);
    }

    private void takePicture() {
        // Until the camera provider has bound the use cases there is nothing to take a picture with.
        if (imageCapture == null) {
            return;
        }
        String name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.getDefault())
                .format(System.currentTimeMillis());
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH exists only from API 29, hence the check above P; older versions save to
        // the default images location.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, String.format("Pictures/%s", CommonConstants.CAPTURE_DIRECTORY));
        }

        // The output goes through the content resolver into MediaStore, so the saved result is a
        // content URI, not a file path.
        ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions
                .Builder(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                .build();
        imageCapture.takePicture(outputOptions, cameraExecutor, this);

        // View.setForeground needs API 23, so older devices skip the flash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // After 150 ms the root gets a white foreground, which is cleared another 150 ms later
            // to make a short shutter flash.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootView.setForeground(new ColorDrawable(Color.WHITE));
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rootView.setForeground(null);
                        }
                    }, ANIMATION_MILLIS);
                }
            }, ANIMATION_MILLIS);
        }
    }

    /**
     * Mirrors the last saved photo horizontally with preScale(-1, 1) and overwrites the same file
     * as a JPEG at quality 100; any exception, such as a null path or a failed decode, is only
     * logged.
     */
    private void processFlipPicture() {
        try {
            File imgPhoto = new File(lastPictureSavedPath);
            Bitmap original = BitmapFactory.decodeFile(imgPhoto.getPath());
            Matrix matrixMirror = new Matrix();
            matrixMirror.preScale(-1f, 1f);
            Bitmap bitmapOutput = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrixMirror, true);

            try (FileOutputStream fos = new FileOutputStream(imgPhoto)) {
                bitmapOutput.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }

            original.recycle();
            bitmapOutput.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
        // PathUtils turns the MediaStore URI into a path, which is sent to the MainActivity
        // instance; the screen then closes after its first saved photo.
        lastPictureSavedPath = PathUtils.getPath(this, outputFileResults.getSavedUri());
        MainActivity.getInstance().handleCapturedPhotoFromCameraActivity(lastPictureSavedPath);
        finish();
    }

    @Override
    public void onError(@NonNull ImageCaptureException exception) {
        // A failed capture is only logged, and the activity stays open for another attempt.
        exception.printStackTrace();
    }

    /**
     * The cast requires context to be an Activity, since startActivityForResult is called on it.
     */
    public static void start(Context context, int requestCode) {
        Intent starter = new Intent(context, CameraActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((Activity)context).startActivityForResult(starter, requestCode);
    }
}
