/*
 * Launches the system camera app to take a photo into a file this code picks. The file's Uri, path
 * and name are kept in static fields so the result handler can read them back through the getters
 * once the camera returns. setCaptureStrategy must be called before dispatchCaptureIntent: file
 * placement reads the strategy's public flag and subdirectory, and the FileProvider authority
 * comes from it. Each dispatch that obtains a file overwrites the stored photo and the
 * front-camera flag, so only the latest request can be read back.
 */
package com.ixvivik.flashpaint;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;

import com.ixvivik.flashpaint.constants.CommonConstants;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CaptureUtils {

    /**
     * All three are set together and only when a file was obtained. They stay null until then, and
     * a later dispatch that gets no file leaves the previous photo in place.
     */
    private static Uri currentPhotoUri;
    private static String currentPhotoPath;
    private static String currentPhotoName;
    /**
     * Whether the last launched capture asked for the front camera; it is left unchanged when no
     * file could be obtained.
     */
    public static boolean wasFrontCameraRequested = false;

    /**
     * Must be set before dispatch, because createImageFile and the FileProvider call both read its
     * fields.
     */
    private static CaptureStrategy captureStrategy;

    /**
     * Goes through the application context's package manager, so any Context works.
     */
    public static boolean hasCameraFeature(Context context) {
        return context.getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static void setCaptureStrategy(CaptureStrategy strategy) {
        captureStrategy = strategy;
    }

    @SuppressWarnings("all")
    public static void dispatchCaptureIntent(Context context, int requestCode, boolean requestFrontCamera) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // A failed file creation is logged and leaves photoFile null. In that case nothing is
            // launched and the stored fields keep their old values.
            File photoFile = null;
            try {
                photoFile = createImageFile(context);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photoFile != null) {
                currentPhotoPath = photoFile.getAbsolutePath();
                // The camera app gets a content Uri built with the strategy's authority rather
                // than the raw path, and writes the photo through it.
                currentPhotoUri = FileProvider.getUriForFile(context,
                        captureStrategy.authority, photoFile);

                currentPhotoName = photoFile.getName();

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri);
                
                // Add front camera request if needed
                if (requestFrontCamera) {
                    // Forçar a câmera frontal por múltiplas extras para máxima compatibilidade
                    takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
                    takePictureIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                    takePictureIntent.putExtra("camerafacing", "front");
                    wasFrontCameraRequested = true;
                } else {
                    wasFrontCameraRequested = false;
                }
                
                // Write access travels with the intent. Below API 21, every activity that can
                // handle the intent is also granted read and write on the Uri explicitly.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, currentPhotoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                ((Activity) context).startActivityForResult(takePictureIntent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            // 没有可处理拍照的应用时忽略
        }
    }

    private static File createImageFile(Context context) throws IOException {
        // Names are the capture prefix plus a timestamp in seconds, so two captures in the same
        // second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = String.format("%s%s.jpg", CommonConstants.CAPTURE_FILE_PREFIX, timeStamp);
        File storageDir = null;
        // The public strategy uses the shared Pictures directory and creates it if needed;
        // otherwise the app's own external Pictures directory is used.
        if (captureStrategy.isPublic) {
            storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!storageDir.exists()) storageDir.mkdirs();
        } else {
            storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        // The strategy's optional subdirectory is appended and created when missing.
        if (captureStrategy.directory != null) {
            storageDir = new File(storageDir, captureStrategy.directory);
            if (!storageDir.exists()) storageDir.mkdirs();
        }
        File image = new File(storageDir, imageFileName);

        // Only a File object is made here; the camera app writes the file. Unless its storage is
        // mounted, null is returned, and then dispatchCaptureIntent launches nothing.
        if (Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(image))) {
            return image;
        } else {
            return null;
        }
    }

    /**
     * These getters return the values from the last dispatch that obtained a file, or null if
     * there was none.
     */
    public static Uri getCurrentPhotoUri() {
        return currentPhotoUri;
    }

    public static String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    public static String getCurrentPhotoName() {
        return currentPhotoName;
    }
}
