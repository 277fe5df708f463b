package com.alnovo.codehospitality.utils.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alnovo.codehospitality.utils.DialogUtils;
import com.alnovo.codehospitality.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo or picks a gallery image for the two buttons it is given, asking for the camera
 * or storage permission first. The picture is scaled down, saved as a JPEG in the cache folder,
 * shown in the preview and handed to the callback. The host must forward onActivityResult,
 * onRequestPermissionsResult and onResume here, and call destroy when it goes.
 */
public class PhotoHelper {
    private static final String TAG = "PhotoHelper";

    private static final int REQUEST_CAMERA = 401;
    private static final int REQUEST_GALLERY = 402;
    private static final int PERMISSION_CAMERA = 403;
    private static final int PERMISSION_STORAGE = 404;

    private static final int DEFAULT_MAX_SIDE = 1280;
    private static final int DEFAULT_JPEG_QUALITY = 80;

    public interface OnFileReadyToUpload {
        /**
         * The file and its name, or null for both when the picture could not be read.
         */
        void onFileReadyToUpload(File compressedFile, String fileName);
    }

    private ImageView preview;
    private View captureBtn;
    private View uploadBtn;
    private Activity activity;
    private boolean deleteFileOnDestroy;
    private OnFileReadyToUpload callback;

    private int maxWidth, maxHeight, jpegQuality, chooserTitle;
    private int noStoragePermissionMsg, noCameraPermissionMsg, errorDrawable;

    /**
     * The permission request waiting for an answer, 0 when none.
     */
    private int pendingPermission;
    private File file;

    /**
     * @param deleteFileOnDestroy whether destroy deletes the last file; false keeps it for a later
     *                            upload
     */
    public PhotoHelper(ImageView preview, View captureBtn, View uploadBtn, Activity activity,
                       boolean deleteFileOnDestroy, OnFileReadyToUpload callback) {
        this.preview = preview;
        this.captureBtn = captureBtn;
        this.uploadBtn = uploadBtn;
        this.activity = activity;
        this.deleteFileOnDestroy = deleteFileOnDestroy;
        this.callback = callback;
        if (captureBtn != null) captureBtn.setOnClickListener(v -> openCamera());
        if (uploadBtn != null) uploadBtn.setOnClickListener(v -> openGallery());
    }

    /**
     * Zero keeps a default: 1280 px for the sides, quality 80, no chooser title, no message, no
     * error image.
     *
     * @param errorDrawable shown in the preview when the picture cannot be read
     */
    public void setResources(int maxWidth, int maxHeight, int jpegQuality, int chooserTitle,
                             int noStoragePermissionMsg, int noCameraPermissionMsg, int errorDrawable) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.jpegQuality = jpegQuality;
        this.chooserTitle = chooserTitle;
        this.noStoragePermissionMsg = noStoragePermissionMsg;
        this.noCameraPermissionMsg = noCameraPermissionMsg;
        this.errorDrawable = errorDrawable;
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void openCamera() {
        if (activity == null) return;
        if (hasPermission(Manifest.permission.CAMERA)) {
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } else {
            pendingPermission = PERMISSION_CAMERA;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
        }
    }

    private void openGallery() {
        if (activity == null) return;
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            activity.startActivityForResult(chooserTitle != 0 ? Intent.createChooser(intent, activity.getString(chooserTitle)) : intent, REQUEST_GALLERY);
        } else {
            pendingPermission = PERMISSION_STORAGE;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
        }
    }

    /**
     * Goes on with a request whose permission was granted outside the dialog (in the settings)
     * while the host was away.
     */
    public void onResumeCheckIfIsForMe() {
        if (activity == null || pendingPermission == 0) return;
        if (pendingPermission == PERMISSION_CAMERA && hasPermission(Manifest.permission.CAMERA)) {
            pendingPermission = 0;
            openCamera();
        } else if (pendingPermission == PERMISSION_STORAGE && hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            pendingPermission = 0;
            openGallery();
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (activity == null || (requestCode != PERMISSION_CAMERA && requestCode != PERMISSION_STORAGE)) return;
        pendingPermission = 0;
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == PERMISSION_CAMERA) {
            if (granted) openCamera();
            else if (noCameraPermissionMsg != 0) DialogUtils.showInfoSnackbar(activity, noCameraPermissionMsg);
        } else {
            if (granted) openGallery();
            else if (noStoragePermissionMsg != 0) DialogUtils.showInfoSnackbar(activity, noStoragePermissionMsg);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activity == null || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)) return;
        if (resultCode != Activity.RESULT_OK || data == null) return;
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CAMERA) {
            // Without an output file the camera returns a small picture in the "data" extra.
            if (data.getExtras() != null) bitmap = (Bitmap) data.getExtras().get("data");
        } else if (data.getData() != null) {
            bitmap = decode(data.getData());
        }
        File compressed = bitmap != null ? compress(bitmap) : null;
        if (compressed != null) {
            preview.setImageBitmap(bitmap);
        } else if (errorDrawable != 0) {
            preview.setImageResource(errorDrawable);
        }
        file = compressed;
        if (callback != null) callback.onFileReadyToUpload(compressed, compressed != null ? compressed.getName() : null);
    }

    /**
     * Reads the image at a size near the limit, so large photos do not fill the memory.
     */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= maxSide(maxWidth) || options.outHeight / (sampleSize * 2) >= maxSide(maxHeight)) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            LogUtils.e(TAG, "decode", e);
            return null;
        }
    }

    private static int maxSide(int side) {
        return side > 0 ? side : DEFAULT_MAX_SIDE;
    }

    private File compress(Bitmap bitmap) {
        float scale = Math.min(1f, Math.min((float) maxSide(maxWidth) / bitmap.getWidth(), (float) maxSide(maxHeight) / bitmap.getHeight()));
        Bitmap scaled = scale < 1f ? Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true) : bitmap;
        File out = new File(activity.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, jpegQuality > 0 ? jpegQuality : DEFAULT_JPEG_QUALITY, stream);
            return out;
        } catch (IOException e) {
            LogUtils.e(TAG, "compress", e);
            return null;
        }
    }

    /**
     * Lets go of the buttons and the host.
     */
    public void destroy() {
        if (captureBtn != null) captureBtn.setOnClickListener(null);
        if (uploadBtn != null) uploadBtn.setOnClickListener(null);
        if (deleteFileOnDestroy && file != null) file.delete();
        preview = null;
        captureBtn = null;
        uploadBtn = null;
        activity = null;
        callback = null;
    }
}
