/*
 * Base activity that gets an image from a content chooser or from the camera and hands subclasses
 * a readable file URI through onImageSelected, or reports failure through onImageError. pickImage
 * and launchCamera check runtime permissions first; when they are missing, an optional rationale
 * dialog is shown and a request is sent with code 111 for storage or 112 for camera.
 * onRequestPermissionsResult retries the same action once every result equals zero. The camera
 * writes into a fixed file in the external cache, shared through FileProvider, and
 * onActivityResult turns a result with code 113 or 114 into a local path and checks that file
 * before passing it on.
 */
package com.lordaren.moments.presentation.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.lordaren.moments.R;
import com.lordaren.moments.presentation.utils.FileUtils;
import com.lordaren.moments.presentation.media.IntArrayUtils;

import java.io.File;
import java.io.IOException;

public abstract class MediaPickerActivity extends BaseActivity {

    private static final String TAG = "c";

    /**
     * Requested together under code 111; hasStoragePermissions requires both of them.
     */
    private static String[] storagePermissions = {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static String[] cameraPermissions = {Manifest.permission.CAMERA};
    // The camera writes its photo here, in the external cache; its result is read from the same file.
    private static final String TEMP_PHOTO_NAME = "TEMP_PHOTO_IMG.jpg";

    // Recreates an empty photo file in the external cache; returns null on failure
    protected static File createTempImageFile(Context context) {
        File file = null;

        try {
            file = new File(context.getExternalCacheDir(), TEMP_PHOTO_NAME);
            // A file left by an earlier capture is removed so that the camera writes into a fresh,
            // empty file; a failed delete is only logged, and creation is still tried.
            if (file.exists()) {
                if (file.delete()) {
                    Log.d(TAG, "Deleted existing file for photo: " + file.getPath());
                } else {
                    Log.w(TAG, "Couldn't delete existing file for photo");
                }
            }
            try {
                // createNewFile returns false when the file already exists, so a failed delete
                // above leads to null here.
                boolean isFileCreated = file.createNewFile();
                if (isFileCreated) {
                    return file;
                } else {
                    Log.w(TAG, "Couldn't create file for photo");
                }
            } catch(IOException createFileException) {
                timber.log.Timber.e(createFileException, null);
                createFileException.printStackTrace();
            }
        } catch(Exception exception) {
            timber.log.Timber.e(exception, null);
            exception.printStackTrace();
        }

        return null;
    }

    private void onCameraRationaleOk(DialogInterface dialog, int which) {
        // Sent only from the OK button of the rationale dialog; the result comes back under code
        // 112.
        ActivityCompat.requestPermissions(MediaPickerActivity.this, cameraPermissions, 112);
    }

    private void onStorageRationaleOk(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(MediaPickerActivity.this, storagePermissions, 111);
    }

    private void launchCamera() {
        // Before Android M, permissions are granted at install time, so the check is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasCameraPermission()) {
            Intent intent = new Intent();
            File file = createTempImageFile(this);

            if (file != null) {
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                // The file is exposed through the FileProvider authority so that the camera app
                // can write to it; the authority must match the provider declared for this app.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.lordaren.moments.provider", file));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, 113);
                    return;
                }
            }
            // Reached when the file could not be created or no camera app handles the intent.
            showShortToast(R.string.error_unknown);
        } else {
            // After a successful grant, onRequestPermissionsResult calls launchCamera again.
            ensureCameraPermission();
        }
    }

    private void ensureStoragePermission() {
        // When shouldShowRequestPermissionRationale returns true for either storage permission, an explanation dialog comes
        // first, and the request is sent only after the user presses OK.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat
                .shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new AlertDialog.Builder(this).setMessage(R.string.storage_permission_explanation)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> onStorageRationaleOk(dialog, which)).show();
        } else {
            ActivityCompat.requestPermissions(this, storagePermissions, 111);
        }
    }

    private void ensureCameraPermission() {
        // Same pattern as for storage: a rationale dialog first when the system asks for one,
        // otherwise a direct request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            new AlertDialog.Builder(this).setMessage(R.string.camera_permission_explanation)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> onCameraRationaleOk(dialog, which)).show();
        } else {
            ActivityCompat.requestPermissions(this, cameraPermissions, 112);
        }
    }

    /**
     * Called after the error toast when a result other than a cancel gives no usable image.
     */
    protected abstract void onImageError();

    /**
     * Receives a file URI to a local file that exists, is readable and is not empty.
     */
    protected abstract void onImageSelected(Uri uri);

    public void pickImage() {
        // Same pre-M shortcut as in launchCamera; when no app resolves the intent, nothing is
        // started and nothing is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasStoragePermissions()) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            if (intent.resolveActivity(getPackageManager()) != null) {
                // Wrapped in a chooser so that the user picks an app each time; the result comes
                // back under code 114.
                startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_image)), 114);
            }
        } else {
            ensureStoragePermission();
        }
    }

    public boolean hasStoragePermissions() {
        // Both storage permissions must be granted.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasCameraPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Capture and gallery results share one path. The camera writes the photo file given
            // as EXTRA_OUTPUT and returns no URI. Only a readable, non-empty file counts, and its
            // URI is then replaced by a file URI.
            case 113:
            case 114:
                Uri imageUri = null;
                // For 113 the URI always points to the temp photo file, whatever data holds,
                // because the camera returns no URI.
                if (requestCode == 113) {
                    imageUri = Uri.fromFile(new File(getExternalCacheDir(), TEMP_PHOTO_NAME));
                } else if (data == null) {
                    imageUri = null;
                } else {
                    imageUri = data.getData();
                }
                boolean isRightLoaded = false;
                String handledPath;

                if (imageUri != null) {
                    // When FileUtils cannot resolve the URI to a path, isRightLoaded stays false.
                    handledPath = FileUtils.getPathFromUri(this, imageUri);
                    if (handledPath != null) {
                        File file = new File(handledPath);
                        // E.g. a zero-byte temp file, left when the camera closes without writing,
                        // counts as not loaded.
                        if ((!file.exists()) || (!file.canRead()) || file.length() <= 0) {

                        } else {
                            isRightLoaded = true;
                        }
                        if (isRightLoaded) {
                            imageUri = Uri.fromFile(file);
                        }
                    }
                }

                // Cancelling is silent. Any other
                // outcome, including OK with an unusable file, shows a toast and calls
                // onImageError.
                if (resultCode == RESULT_OK && isRightLoaded) {
                    onImageSelected(imageUri);
                } else if (resultCode != RESULT_CANCELED) {
                    showLongToast(R.string.error_getting_image);
                    onImageError();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 111:
                // The action is retried only when every entry equals zero, the value of
                // PERMISSION_GRANTED; any denial shows a toast instead.
                if (!IntArrayUtils.isAllZero(grantResults)) {
                    showShortToast(R.string.storage_permission_not_granted);
                } else {
                    pickImage();
                }
                break;
            case 112:
                if (!IntArrayUtils.isAllZero(grantResults)) {
                    showShortToast(R.string.camera_permission_not_granted);
                } else {
                    // Retries the capture, which now passes its permission check.
                    launchCamera();
                }
                break;
            default:
                // Any other request code goes to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
