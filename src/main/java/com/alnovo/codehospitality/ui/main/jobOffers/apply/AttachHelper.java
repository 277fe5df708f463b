/*
 * Lets a fragment pick one file of any type through a system chooser and keeps its content Uri for
 * later attachment. openGallery checks read-storage permission first. When the permission is
 * granted it opens the chooser; otherwise it requests the permission or shows a dialog explaining
 * why it is needed. The owning fragment must forward its onActivityResult and
 * onRequestPermissionsResult calls here, because those store the picked Uri and resume the
 * permission flow.
 */
package com.alnovo.codehospitality.ui.main.jobOffers.apply;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.utils.Constants;
import com.alnovo.codehospitality.utils.DialogUtils;

public class AttachHelper {

    private Fragment fragment;
    private Uri selectedImageUri = null;

    public AttachHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    private void startGallery() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        fragment.startActivityForResult(
                Intent.createChooser(intent, fragment.getString(R.string.title_apply_attach_chooser)),
                Constants.START_ACTIVITY_CODE_PICK_PICTURE_ATTACH);
    }

    /**
     * askForPermission is true for a user tap and false when re-entered after a permission answer,
     * so a refusal leads to the explanation dialog instead of an immediate second system request.
     */
    public void openGallery(boolean askForPermission) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            startGallery();
        } else {
            if (askForPermission) {
                requestStoragePermission();
            } else {
                showDialogToExplainPermission();
            }
        }
    }


    private void requestStoragePermission() {
        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                Constants.PERMISSION_CODE_READ_EXTERNAL_STORAGE_ATTACH);
    }

    private void showDialogToExplainPermission() {
        // The give-permission button repeats the system request; the deny button has a null
        // listener, so it only dismisses the dialog.
        DialogUtils.showChoiceDialog(fragment.getContext(), -1, R.string.msg_apply_attach_permission,
                (dialog, which) -> requestStoragePermission(), null,
                R.string.btn_apply_attach_give_permission,
                R.string.btn_apply_attach_deny_permission);
    }

    @Nullable
    public Uri getSelectedImageUri() {
        return selectedImageUri;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks return early and keep any earlier selection; other request
        // codes fall through the switch unchanged.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case Constants.START_ACTIVITY_CODE_PICK_PICTURE_ATTACH:
                selectedImageUri = data.getData();
                break;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case Constants.PERMISSION_CODE_READ_EXTERNAL_STORAGE_ATTACH:
                // Re-runs the permission check instead of reading grantResults: if it is now
                // granted the chooser opens, and if it is still denied the explanation dialog
                // appears.
                openGallery(false);
                break;
        }
    }
}
