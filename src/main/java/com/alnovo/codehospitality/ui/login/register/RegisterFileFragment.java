/*
 * Abstract base for registration steps that attach a proof file from the camera or gallery through
 * PhotoHelper. It binds the upload button, capture button and preview in onViewCreated, and
 * setPhotoHelper wires them to a PhotoHelper. The helper's callback stores the compressed file in
 * fileToProve and passes it to the subclass through onFileSelected. Lifecycle, activity-result and
 * permission callbacks are forwarded to the helper, and the keyboard is hidden on resume and after
 * an activity result.
 */
package com.alnovo.codehospitality.ui.login.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.ui.login.base.RegisterFragment;
import com.alnovo.codehospitality.utils.LogUtils;
import com.alnovo.codehospitality.utils.SystemUtils;
import com.alnovo.codehospitality.utils.photo.PhotoHelper;
import com.alnovo.codehospitality.views.fonts.GaleenTextView;

import java.io.File;

public abstract class RegisterFileFragment extends RegisterFragment{

    public GaleenTextView btnUploadFile;
    public ImageView btnCapture;
    public ImageView imageView;
    public File fileToProve;

    PhotoHelper photoHelper;

    /**
     * Called from the PhotoHelper callback right after fileToProve is set; the file may be null.
     */
    public abstract void onFileSelected(File file);

    private void initView(View v){
        btnUploadFile = v.findViewById(R.id.btnUploadFile);
        btnCapture = v.findViewById(R.id.btnCapture);
        imageView = v.findViewById(R.id.imageView);
    }

    /**
     * Uses the views bound in onViewCreated, so call it after super.onViewCreated, when the three
     * views are no longer null. Subclasses must call it themselves; until they do, photoHelper
     * stays null and the forwarding methods do nothing.
     */
    public void setPhotoHelper(){
        photoHelper = new PhotoHelper(imageView, btnCapture,btnUploadFile, getActivity(), false, (compressedFile,fileName) -> {
            LogUtils.d("onFileReadyToUpload", compressedFile == null ? "null" : compressedFile.getAbsolutePath());
            fileToProve = compressedFile;
            onFileSelected(compressedFile);
        });

        photoHelper.setResources(0, 0, 0,0, R.string.no_read_write_permission, R.string.no_read_write_permission_camera, R.drawable.red);
    }

    //******************************************************
    //          FRAMEWORK ↓
    //******************************************************

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up here, not in onCreateView, on whatever layout the subclass inflated,
        // so that layout must provide these three ids.
        initView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(photoHelper!=null) photoHelper.onResumeCheckIfIsForMe();
        SystemUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(photoHelper!=null) photoHelper.destroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(photoHelper!=null) photoHelper.onActivityResult(requestCode, resultCode, data);
        SystemUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(photoHelper!=null) photoHelper.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

}
