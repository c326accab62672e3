/*
 * Activity screen for requesting proxy-login authorization: the user takes a photo, the device
 * location is gathered in the background, and both are posted to the server. onCreate starts
 * location updates through LocationAgency, and each successful fix fills latitude and longitude.
 * Taking a photo first checks write permission and requests it if it is missing. onActivityResult
 * shows the returned image, stores its path and reveals the button row. Commit Base64-encodes the
 * image, requires both coordinates, sends them as one JSON string to ApplyAgent, and closes the
 * screen on success.
 */
package com.tortarel.JustErp.app.mobile.crm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.util.LocationAgency;
import com.tortarel.JustErp.common.permission.JustPermissionCallbacks;
import com.tortarel.JustErp.common.permission.JustPermissionConstants;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.activity.TakePhotoActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.PermissionsUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 申请代理登陆授权
 */
public class RequestAuthorizationActivity extends MobileBaseActivity implements View.OnClickListener, JustPermissionCallbacks {
    private ImageView showImg;
    private String imageUrl;
    private Button reTakeBtn;
    private Button commitBtn;
    private TextView locationText;
    private String longitude;
    private String latitude;
    private LocationAgency mLocationAgency;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_authorization);
        initTitleLayout("代理登录授权申请");
        showImg = (ImageView) findViewById(R.id.iv_show);
        locationText = (TextView) findViewById(R.id.tv_location);
        reTakeBtn = (Button) findViewById(R.id.btn_retake);
        commitBtn = (Button) findViewById(R.id.btn_commit);
        reTakeBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        initLocationAgency();
    }

    public void onPhotoClick(View v) {
        takePhoto();
    }

    private void takePhoto() {

        // Without write permission a request is made instead, and onPermissionsCallback opens the
        // camera screen only if all permissions are granted. Request code 0 is matched in
        // onActivityResult.
        if (PermissionsUtil.checkWritePermission(this)) {
            Intent intent = new Intent(this, TakePhotoActivity.class);
            startActivityForResult(intent, 0);
        } else {
            PermissionsUtil.requestWritePermission(this, this);
        }
    }

    private void initLocationAgency(){
        mLocationAgency = new LocationAgency(this, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Only successful fixes update the coordinates, so a later failed fix keeps the
                // last good values. Until the first good fix they stay null.
                if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    latitude = String.valueOf(aMapLocation.getLatitude());
                    longitude = String.valueOf(aMapLocation.getLongitude());
                }
            }
        });
        mLocationAgency.startLocation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String imgUrl = data.getStringExtra("imageUrl");
            File file = new File(imgUrl);
            // The path is kept for encoding on commit even if loading the preview bitmap fails.
            this.imageUrl = imgUrl;
            try {
                Bitmap bm = null;
                bm = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(file));
                showImg.setImageBitmap(bm);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The retake and commit buttons appear and the tips are hidden only after a photo
            // comes back.
            findViewById(R.id.layout_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_tip).setVisibility(View.GONE);
            findViewById(R.id.tv_tip_1).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click that isn't the retake button is treated as commit.
        if (v == reTakeBtn) {
            takePhoto();
        } else {
            String base64ImageStr = "";

            try {
                base64ImageStr = StringUtil.encodeBase64File(imageUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty string means encoding threw or produced nothing, so no request is sent.
            if (base64ImageStr.equals("")) {
                showToast("图片有错");
                return;
            }
            if (StringUtil.isEmpty(latitude) || StringUtil.isEmpty(longitude)) {
                showToast("获取地理信息有误，请检查相关权限");
                return;
            }
            JSONObject param = new JSONObject();
            param.put("longitude", longitude);
            param.put("latitude", latitude);
            param.put("avatar", base64ImageStr);
            List<Object> pList = new ArrayList<Object>();
            // The server receives a single parameter: the JSON object serialized as a string.
            pList.add(param.toJSONString());
            doRequest(pList);
        }
    }

    private void doRequest(List<Object> list) {
        JustRequestUtil.post(this, "/mobile/service/crm/agent.aspx", "ApplyAgent", list, new RequestCallBack<JSONObject>() {

            @Override
            public void onSuccess(final JSONObject response, String desc) {
                // A non-empty desc from the response is shown instead of the default message. In
                // both cases the screen closes.
                String resultDesc = response.getString("desc");
                if (!StringUtil.isEmpty(resultDesc)) {
                    showToast(resultDesc);
                } else {
                    showToast("申请成功，请耐心等待审核");
                }
                finish();
            }

            @Override
            public void onFailure(int statusCode, String desc) {
                DialogJst.showError(RequestAuthorizationActivity.this, desc, 3);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the location updates started in onCreate.
        mLocationAgency.destroy();
        super.onDestroy();
    }

    @Override
    public void onPermissionsCallback(int requestCode, JustPermissionConstants.JustResult res,
                                      List<String> grantedList, List<String> deniedPerms) {
        // Only request code 111 is handled here; any other code is ignored.
        if (requestCode == 111) {
            if (res == JustPermissionConstants.JustResult.RESULT_OK_ALL) {
                Intent intent = new Intent(this, TakePhotoActivity.class);
                startActivityForResult(intent, 0);
            } else {
                showToast("请打开该app读写权限！");
            }
        }

    }
}
