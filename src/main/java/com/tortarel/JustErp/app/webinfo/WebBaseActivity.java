/*
 * Base activity for web pages, with location, browser and logout helpers. startLocation builds a
 * LocationAgency lazily and starts it. Its listener turns each fix into JSON and calls
 * sendLocation, which subclasses override to deliver the string. The base sendLocation destroys
 * the agency, so the next startLocation builds a fresh one. onDestroy releases any agency that is
 * still running.
 */
package com.tortarel.JustErp.app.webinfo;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.tortarel.JustErp.app.mobile.util.LocationAgency;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;

/**
 * 网页容器页面的基类：定位（结果经 sendLocation 回给网页）、外部浏览器打开、登出
 */
public class WebBaseActivity extends MainBaseActivity {

    /**
     * Non-null only between startLocation and the next sendLocation or onDestroy.
     */
    private LocationAgency mLocationAgency;

    /**
     * 开始一次定位，定位结果以 JSON 字符串交给 sendLocation
     */
    public void startLocation() {
        // A second call made before a result arrives reuses the existing agency and only starts it
        // again.
        if (mLocationAgency == null) {
            mLocationAgency = new LocationAgency(this, new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (aMapLocation == null) {
                        return;
                    }
                    JSONObject location = new JSONObject();
                    // On success the JSON carries the coordinates and address parts. On any other
                    // code it carries only errorCode and errorInfo, so a page tells the two cases
                    // apart by which keys are present.
                    if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        location.put("latitude", aMapLocation.getLatitude());
                        location.put("longitude", aMapLocation.getLongitude());
                        location.put("address", aMapLocation.getAddress());
                        location.put("province", aMapLocation.getProvince());
                        location.put("city", aMapLocation.getCity());
                        location.put("district", aMapLocation.getDistrict());
                    } else {
                        location.put("errorCode", aMapLocation.getErrorCode());
                        location.put("errorInfo", aMapLocation.getErrorInfo());
                    }
                    sendLocation(location.toJSONString());
                }
            });
        }
        mLocationAgency.startLocation();
    }

    /**
     * 定位结果回调；子类把结果交给网页后调用 super，这里结束本次定位
     */
    public void sendLocation(String location) {
        if (mLocationAgency != null) {
            mLocationAgency.destroy();
            mLocationAgency = null;
        }
    }

    /**
     * 用系统浏览器打开链接
     */
    public void doOnBrowser(String url) {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The link opens only when some app can handle it; otherwise nothing happens. Starting an
        // unhandled ACTION_VIEW intent would throw.
        if (browserIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(browserIntent);
        }
    }

    public void logout() {
        logout("page", "web页面登出");
    }

    @Override
    protected void onDestroy() {
        if (mLocationAgency != null) {
            mLocationAgency.destroy();
            mLocationAgency = null;
        }
        super.onDestroy();
    }
}
