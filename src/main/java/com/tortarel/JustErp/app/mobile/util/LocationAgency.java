/*
 * Runs a one-shot AMap location fix for an activity. startLocation first checks coarse location
 * permission. If that permission is missing, it only requests it with LOCATION_CODE and starts
 * nothing, so location begins only when startLocation is called again after the grant. Once
 * permission is granted, the client is created lazily, given the listener, and started for a
 * single high-accuracy fix with address lookup. destroy releases the client and clears it, so a
 * later start builds a new one.
 */
package com.tortarel.JustErp.app.mobile.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tortarel.JustErp.common.util.DebugLog;

public class LocationAgency {
    /**
     * Request code passed to requestPermissions; the activity's permission result callback
     * receives it.
     */
    public static final int LOCATION_CODE = 1;
    private Activity mContext;
    private AMapLocationListener mLocationListener;

    private AMapLocationClient mLocationClient = null;
    /**
     * This initial option is replaced by a new one in initLocation before any use.
     */
    private AMapLocationClientOption mLocationOption = new AMapLocationClientOption();

    public LocationAgency(Activity context, AMapLocationListener listener) {
        mContext = context;
        mLocationListener = listener;
    }

    public void startLocation() {
        checkFindLocationPermission();
    }

    private void executeLocation() {
        // The listener is attached only when the client is first created, not on each start.
        if (mLocationClient == null) {
            initLocation();
            //设置定位回调监听
            mLocationClient.setLocationListener(mLocationListener);
        }

        // A running client is stopped and started again, so each call asks for a fresh fix.
        if (mLocationClient.isStarted()) {
            //停止定位后，本地定位服务并不会被销毁
            mLocationClient.stopLocation();
            DebugLog.e("do stop");
        }
        //启动定位
        mLocationClient.startLocation();
    }

    public void checkFindLocationPermission() {

        // Only ACCESS_COARSE_LOCATION is checked and requested.
        int hasContactsPermissions = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (hasContactsPermissions != PackageManager.PERMISSION_GRANTED) {
            //没有权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                //如果设置了不在询问（即之前点击过不再询问），则会执行else里面的逻辑，只有请求权限，否则无效果
                ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
            } else {
                //直接请求权限
                ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
            }
        } else {
            //权限已授予，直接执行相关操作
            executeLocation();
        }
    }


    private void initLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
        // 初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次,下面如果使用getLocation方法getLocation不需要设置这个
        mLocationOption.setOnceLocation(true);
        //设置是否强制刷新WIFI，默认为强制刷新
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }


    /**
     * If no client was ever created, the null dereference is caught and ignored, so destroy then
     * does nothing. initLocation recreates both fields, so starting again after destroy works.
     */
    public void destroy() {
        try {
            mLocationClient.stopLocation();
            mLocationClient.unRegisterLocationListener(mLocationListener);
            mLocationClient.onDestroy();
            mLocationClient = null;
            mLocationOption = null;
        } catch (Exception e) {
        }
    }
}
