/*
 * Shows a square camera preview for photographing product items one at a time, saving each shot,
 * compressing it and passing the compressed file to a presenter for upload. onCreate builds the
 * views and reads the launch intent. When the "from" extra is 22, a queue of items is taken, the
 * first becomes current and the rest wait in mSkuList until the finish button advances. Each
 * shutter press flows through the camera callback: raw bytes are written to the app's pictures
 * directory on a background thread and handed to the compressor. onCompressEnd then deletes the
 * uncompressed file, shows a thumbnail and calls uploadPhoto. The preview starts in onResume or
 * the permission callback and stops in onPause.
 */
package com.tortarel.JustErp.app.wms.erp.photosearch.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.cameraview.CameraView;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.photosearch.JumpUtils;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.SkuItemBean;
import com.tortarel.JustErp.app.wms.erp.photosearch.presenter.PhotoTakePresenter;
import com.tortarel.JustErp.common.permission.JustPermissionCallbacks;
import com.tortarel.JustErp.common.permission.JustPermissionConstants;
import com.tortarel.JustErp.common.permission.JustPermissionHelper;
import com.tortarel.JustErp.common.util.AsyncUtil;
import com.tortarel.JustErp.common.util.FileUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CameraUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;
import com.tortarel.JustErp.lib.utils.lgimagecompressor.LGImgCompressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TakePhotoWithSkuActivity extends BaseActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener
        , LGImgCompressor.CompressListener, PhotoTakePresenter.IPhotTakeView, JustPermissionCallbacks {

    private static final String TAG = TakePhotoWithSkuActivity.class.getSimpleName();
    private static final String FRAGMENT_DIALOG = "dialog";
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    private CameraView mCameraView;
    private ImageView mTakePhotoBtn;
    private ImageView mCameraSwitchBtn;
    /**
     * 预览图
     */
    private ImageView mPhotoThumbIV;
    private View mNextBtn;
    private ImageView mBackBtn;
    private TextView mNameTV;
    private TextView mBinTV;

    /**
     * Path of the latest compressed photo, set in onCompressEnd before upload.
     */
    private String mFilePath;
    private ImageView mSkuImageIV;

    // 照片上传接口
    private PhotoTakePresenter mPresenter;
    private String mSkuId;
    private SkuItemBean mSkuInfo;
    /**
     * Copied from the current item at launch and passed to the presenter in setData.
     */
    public String mSkuPhotoStatus;
    /**
     * The intent's "from" extra, defaulting to 0. The value 21 makes the finish button close the
     * activity, and 22 turns on the item queue.
     */
    private int mSoureFrom;

    // 待拍商品列表
    private List<SkuItemBean> mSkuList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before setContentView so the layout is laid out without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (!CameraUtil.hasBackFacingCamera()) {
            showToast("摄像头不可用");
            finish();
        }
        setContentView(R.layout.activity_take_photo_withsku_layout);
        initView();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only presenter state is cleared here. The new intent's extras are not read, so the
        // displayed item stays unchanged.
        mPresenter.resetSkuOssData();
        mPresenter.resetSkuLocalRecord();
    }

    private void initView() {
        mCameraView = findViewById(R.id.camera);
        if (mCameraView != null) {
            mCameraView.addCallback(mCallback);
        }

        // Makes the preview a square whose side equals the screen width, matching the square
        // picture size requested when the camera opens.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCameraView.getLayoutParams();
        int width = ScreenUtil.getInstance(this).getScreenWidth();

        layoutParams.height = width;
        layoutParams.width = width;
        mCameraView.setLayoutParams(layoutParams);

        mNameTV = findViewById(R.id.name_tv);
        mTakePhotoBtn = findViewById(R.id.take_picture);
        mTakePhotoBtn.setOnClickListener(this);
        mPhotoThumbIV = (ImageView) findViewById(R.id.preview_thumbnail);
        mCameraSwitchBtn = (ImageView) findViewById(R.id.iv_swich);
        mSkuImageIV = (ImageView) findViewById(R.id.sku_image);
        mBinTV = (TextView) findViewById(R.id.bin_tv);
        mBackBtn = (ImageView) findViewById(R.id.iv_back);
        mNextBtn = findViewById(R.id.finish_tv);
        mCameraSwitchBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mPhotoThumbIV.setOnClickListener(this);

        if (!CameraUtil.hasFrontFacingCamera()) {  //没有前置摄像头，不显示摄像头切换按钮
            mCameraSwitchBtn.setVisibility(View.GONE);
        }
    }

    private void initData() {
        mPresenter = new PhotoTakePresenter(this);
        mSoureFrom = getIntent().getIntExtra("from", 0);
        String bin;
        int mPageNo = getIntent().getIntExtra("page_no", 0);
        if (mSoureFrom == 22) {
            bin = getIntent().getStringExtra("bin");
            // The list is copied and its head removed to become the current item, so mSkuList
            // holds only the items still waiting. For example, three items in gives one current
            // item and two queued.
            ArrayList<Parcelable> entity = getIntent().getParcelableArrayListExtra("sku_list");
            if (entity != null && !entity.isEmpty()) {
                if (mSkuList == null) {
                    mSkuList = new ArrayList<>();
                }
                mSkuList.clear();
                mSkuList.addAll((List) entity);
                mSkuInfo = mSkuList.remove(0);
                // An empty "bin" extra falls back to the first item's own bin.
                if (TextUtils.isEmpty(bin)) {
                    bin = mSkuInfo.bin;
                }
                if (mSkuInfo != null) {
                    mSkuId = mSkuInfo.sku_id;
                }
            }
        } else {
            // The extra is used only when it is a SkuItemBean. The sku id comes from its own
            // "sku_id" extra, not from the bean.
            if (getIntent().getParcelableExtra("sku_info") != null && getIntent().getParcelableExtra("sku_info") instanceof SkuItemBean) {
                mSkuInfo = getIntent().getParcelableExtra("sku_info");
            }
            mSkuId = getIntent().getStringExtra("sku_id");
            bin = "";
        }
        // Without an item there is nothing to photograph, so the activity closes here before any
        // view is filled.
        if (mSkuInfo == null) {
            showToast("暂无商品信息");
            finish();
            return;
        }
        mSkuPhotoStatus = mSkuInfo.photoStatus;

        if (!TextUtils.isEmpty(mSkuInfo.pic)) {
            ImageLoaderManager.loadImage(this, mSkuInfo.pic, mSkuImageIV);
        }
        mNameTV.setText(String.format("%s %s", mSkuInfo.name, mSkuInfo.properties_value));
        // A non-empty bin shows as "bin   skuId". An empty bin shows the item's own bin alone,
        // without the id, or nothing.
        mBinTV.setText(TextUtils.isEmpty(bin) ? (TextUtils.isEmpty(mSkuInfo.bin) ? "" : mSkuInfo.bin) : bin + "   " + mSkuId);

        // The presenter receives the item, status, page number and bin before any photo can be
        // taken. The camera itself starts only once permission is held.
        mPresenter.setData(mSkuId, mSkuPhotoStatus, mPageNo, bin);
        if (!JustPermissionHelper.hasPermissions(this, Manifest.permission.CAMERA)) {
            PermissionsUtil.requestCameraPermission(this, this);
        }
    }

    public void updateSkuInfo() {
        mNameTV.setText(String.format("%s %s", mSkuInfo.name, mSkuInfo.properties_value));
        // Unlike initData, only the item's own bin is used, and the sku id appears only when that
        // bin is non-empty.
        mBinTV.setText(TextUtils.isEmpty(mSkuInfo.bin) ? "" : mSkuInfo.bin + "   " + mSkuId);
        ImageLoaderManager.loadImage(this, mSkuInfo.pic, mSkuImageIV);
    }

    @Override
    public int getLastSkuSize() {
        // Number of items still queued after the current one, or -1 when the list is null.
        return mSkuList == null ? -1 : mSkuList.size();
    }

    @Override
    public void updateSkuIds(List<SkuItemBean> mSkuList) {
        // Appends items supplied by the presenter to the tail of the queue, behind any already
        // waiting.
        if (this.mSkuList != null) {
            this.mSkuList.addAll(mSkuList);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The preview starts only with camera permission and an available camera. Otherwise the
        // permission callback starts it later.
        if (JustPermissionHelper.hasPermissions(this, Manifest.permission.CAMERA) && CameraUtil.hasFacingCamera()) {
            mCameraView.start();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released before the superclass pause so it is not held while the activity
        // is in the background.
        mCameraView.stop();
        super.onPause();
    }

    public void resetPhotoThumb() {
        if (mPhotoThumbIV == null) {
            return;
        }
        // Restores the placeholder and clears the file name kept in the content description when
        // switching to the next item.
        mPhotoThumbIV.setImageResource(R.drawable.good_logo);
        mPhotoThumbIV.setContentDescription("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The compressor is a shared instance with this activity as its listener, so it is reset
        // when the activity is destroyed.
        LGImgCompressor.getInstance().reset();
    }

    @Override
    public void onCompressStart() {
    }

    private CameraView.Callback mCallback
            = new CameraView.Callback() {

        @Override
        public void onCameraOpened(CameraView cameraView) {
            // The square picture size is requested each time the camera opens, including after a
            // facing switch.
            mCameraView.setPictureSize(720, 720);
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
        }

        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            // The shutter sound plays on the callback thread, while file writing and compression
            // run in the background.
            SoundUtil.getInstance().playCamera();

            AsyncUtil.runOnBackground(new Runnable() {
                @Override
                public void run() {

                    // The millisecond timestamp names each raw shot uniquely within the app's
                    // external pictures directory.
                    File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                            System.currentTimeMillis() + ".jpg");

                    FileUtil.saveFile(file, data);
                    // The result arrives asynchronously in onCompressEnd, because this activity is
                    // registered as the compress listener.
                    LGImgCompressor.getInstance().withListener(TakePhotoWithSkuActivity.this).starCompressSquare(Uri.fromFile(file).toString(), 500, 50, true);
                }
            });
        }
    };

    private void showPhoto(String path) {
        Bitmap bitmap = null;
        try {
            // The compressed file is decoded at full size for the thumbnail. On IOException the
            // previous thumbnail stays.
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.fromFile(new File(path)));
            mPhotoThumbIV.setImageBitmap(bitmap);
            mPhotoThumbIV.setContentDescription(FileUtil.getFileName(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompressEnd(LGImgCompressor.CompressResult compressResult) {

        // The uncompressed original is deleted, leaving only the compressed copy on disk.
        String srcPath = FileUtil.getFilePathFromUri(compressResult.getSrcPath());
        if (!TextUtils.isEmpty(srcPath)) {
            FileUtil.deleteFileAsync(srcPath);
        }

        mFilePath = compressResult.getOutPath();
        showPhoto(mFilePath);
        // Upload is requested only after the thumbnail is shown, using the compressed path.
        mPresenter.uploadPhoto(mFilePath);
    }

    @Override
    public void onClick(View v) {
        if (v == mCameraSwitchBtn) {
            try {
                // Toggles between the front and back cameras. If switching throws, the view falls
                // back to the back camera and the activity closes.
                mCameraView.setFacing(mCameraView.getFacing() == CameraView.FACING_FRONT ?
                        CameraView.FACING_BACK : CameraView.FACING_FRONT);
            } catch (Exception e) {
                e.printStackTrace();
                mCameraView.setFacing(CameraView.FACING_BACK);
                ToastUtil.getInstance().showToast("请检查您的摄像头");
                finish();
            }
        } else if (v == mTakePhotoBtn) {
            // The presenter decides whether the current item has reached its photo limit. When it
            // has, the toast asks the user to finish and move to the next item.
            if (!mPresenter.isTouchLimit()) {
                mCameraView.takePicture();
            } else {
                ToastUtil.getInstance().showToast("单个商品图片数达到限制，请点击\"完成\"切换商品");
            }
        } else if (v == mPhotoThumbIV) {
            // Tapping the thumbnail opens the image manager for the current item.
            JumpUtils.jump2SkuImageManager(this, mSkuInfo);
        } else if (v == mBackBtn) {
            onBackPressed();
        } else if (v == mNextBtn) {
            if (mSoureFrom == 21) {
                finish();
            } else if (mSoureFrom == 22) {
                SkuItemBean skuItemBean = null;
                // Takes the next queued item. An empty queue, or an item with a blank sku id,
                // closes the activity instead.
                if (mSkuList != null && !mSkuList.isEmpty()) {
                    skuItemBean = mSkuList.remove(0);
                }
                if (skuItemBean == null || TextUtils.isEmpty(skuItemBean.sku_id)) {
                    finish();
                    return;
                }
                mSkuInfo = skuItemBean;
                mSkuId = skuItemBean.sku_id;
                // The thumbnail is cleared and the presenter is told about the new id before the
                // labels are refreshed from the new item.
                resetPhotoThumb();
                mPresenter.onNextSku(mSkuId);
                updateSkuInfo();
            }
        }
    }


    @Override
    public void onPermissionsCallback(int requestCode, JustPermissionConstants.JustResult justResult, List<String> grantedPerms, List<String> deniedPerms) {
        // The camera starts only when every requested permission is granted. A partial grant shows
        // the permission error dialog.
        if (justResult == JustPermissionConstants.JustResult.RESULT_OK_ALL) {
            mCameraView.start();
        } else {
            DialogJst.showError(this, getString(R.string.please_open_camera_permission), 1);
        }
    }

}
