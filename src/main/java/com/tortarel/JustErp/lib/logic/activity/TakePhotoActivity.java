package com.tortarel.JustErp.lib.logic.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Takes one photo with the system camera and returns it: RESULT_OK with the file path in the
 * "imageUrl" extra and the file uri as data. Cancelling the camera returns RESULT_CANCELED.
 */
public class TakePhotoActivity extends Activity {

    private static final int REQUEST_CAMERA = 1;
    private static final String KEY_PHOTO_PATH = "photo_path";

    private String mPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The camera is already open; its result comes to onActivityResult.
            mPhotoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
            return;
        }
        File dir = getExternalFilesDir("photo");
        if (dir == null) {
            dir = new File(getFilesDir(), "photo");
        }
        dir.mkdirs();
        File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        mPhotoPath = photo.getAbsolutePath();

        Uri output = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(this, getPackageName() + ".provider", photo)
                : Uri.fromFile(photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PHOTO_PATH, mPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) return;
        File photo = mPhotoPath == null ? null : new File(mPhotoPath);
        if (resultCode == RESULT_OK && photo != null && photo.exists() && photo.length() > 0) {
            Intent result = new Intent();
            result.putExtra("imageUrl", mPhotoPath);
            result.setData(Uri.fromFile(photo));
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
