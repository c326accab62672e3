package com.tortarel.JustErp.app.wms.erp.photosearch.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.ImageListItem;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.TrainStatusResponse;
import com.tortarel.JustErp.lib.logic.model.OssSignBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.OkNetCore;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.jaltador.small.Small;

/**
 * The SKU image library behind photo search. Photos are stored in OSS (uploaded with a form
 * signature from GetOssSignature) and registered per SKU on the server, which also lists and
 * deletes them and trains the search on them. Every call answers on the main thread through an
 * OssCallback: success, the message to show on failure, and the data named at each method.
 */
public class OssPicHelper {
    private static final String PATH_OSS_SIGNATURE = "/webapi/ItemApi/CompanyInfo/GetOssSignature";
    private static final String PATH_ADD_IMAGE = "/webapi/ItemApi/ImageSearch/AddSkuImage";
    private static final String PATH_IMAGE_LIST = "/webapi/ItemApi/ImageSearch/GetSkuImages";
    private static final String PATH_DELETE_IMAGE = "/webapi/ItemApi/ImageSearch/DeleteSkuImage";
    private static final String PATH_DELETE_SKU_IMAGES = "/webapi/ItemApi/ImageSearch/DeleteSkuImages";
    private static final String PATH_IMAGE_SKU_IDS = "/webapi/ItemApi/ImageSearch/GetImageSkuIds";
    private static final String PATH_TRAIN_STATUS = "/webapi/ItemApi/ImageSearch/GetTrainStatus";
    private static final String PATH_COMMIT_TRAIN = "/webapi/ItemApi/ImageSearch/CommitTrain";

    private static OssPicHelper sInstance;

    public interface OssCallback {
        void onCallback(boolean success, String msg, Object data);
    }

    private OssPicHelper() {
    }

    public static synchronized OssPicHelper getInstance() {
        if (sInstance == null) {
            sInstance = new OssPicHelper();
        }
        return sInstance;
    }

    /**
     * Training state of the library; data is a TrainStatusResponse.ResponseBean (may be null).
     */
    public void getTrainStatus(final OssCallback callback) {
        JustRequestUtil.postWebapi(Small.getContext(), PATH_TRAIN_STATUS, new JSONObject(), new DataListener<TrainStatusResponse>() {
            @Override
            public void onSuccess(int code, BaseResponse<TrainStatusResponse> res) {
                if (res.isSuccess()) {
                    callback(callback, true, res.msg, res.data == null ? null : res.data.response);
                } else {
                    callback(callback, false, res.msg, null);
                }
            }

            @Override
            public void onFailure(int code, BaseResponse<TrainStatusResponse> res) {
                callback(callback, false, res == null ? null : res.msg, null);
            }
        });
    }

    /**
     * Starts a training run over the photos in the library; no data.
     */
    public void commitTrain(OssCallback callback) {
        postForResult(PATH_COMMIT_TRAIN, new JSONObject(), callback);
    }

    /**
     * The photos of one SKU; data is a List&lt;ImageListItem&gt;.
     */
    public void getImageListBySkuid(String skuId, final OssCallback callback) {
        JSONObject param = new JSONObject();
        param.put("skuId", skuId);
        JustRequestUtil.postWebapi(Small.getContext(), PATH_IMAGE_LIST, param, new DataListener<JSONArray>() {
            @Override
            public void onSuccess(int code, BaseResponse<JSONArray> res) {
                if (res.isSuccess()) {
                    List<ImageListItem> items = res.data == null ? new ArrayList<ImageListItem>()
                            : JSON.parseArray(res.data.toJSONString(), ImageListItem.class);
                    callback(callback, true, res.msg, items);
                } else {
                    callback(callback, false, res.msg, null);
                }
            }

            @Override
            public void onFailure(int code, BaseResponse<JSONArray> res) {
                callback(callback, false, res == null ? null : res.msg, null);
            }
        });
    }

    /**
     * The ids of the SKUs that have photos, in id order, at most pageSize of them after marker
     * (the last id of the previous page, "" for the first page); data is a List&lt;String&gt;.
     */
    public void getSkuList(String marker, int pageSize, final OssCallback callback) {
        JSONObject param = new JSONObject();
        param.put("marker", marker);
        param.put("pageSize", pageSize);
        JustRequestUtil.postWebapi(Small.getContext(), PATH_IMAGE_SKU_IDS, param, new DataListener<JSONArray>() {
            @Override
            public void onSuccess(int code, BaseResponse<JSONArray> res) {
                if (res.isSuccess()) {
                    List<String> ids = res.data == null ? new ArrayList<String>()
                            : JSON.parseArray(res.data.toJSONString(), String.class);
                    callback(callback, true, res.msg, ids);
                } else {
                    callback(callback, false, res.msg, null);
                }
            }

            @Override
            public void onFailure(int code, BaseResponse<JSONArray> res) {
                callback(callback, false, res == null ? null : res.msg, null);
            }
        });
    }

    /**
     * Deletes one photo of a SKU by its object name; no data.
     */
    public void deleteFile(String skuId, String objName, OssCallback callback) {
        JSONObject param = new JSONObject();
        param.put("skuId", skuId);
        param.put("name", objName);
        postForResult(PATH_DELETE_IMAGE, param, callback);
    }

    /**
     * Deletes every photo of a SKU; no data. callback may be null.
     */
    public void deleteDir(String skuId, OssCallback callback) {
        JSONObject param = new JSONObject();
        param.put("skuId", skuId);
        postForResult(PATH_DELETE_SKU_IMAGES, param, callback);
    }

    /**
     * Uploads a local photo to OSS and adds it to the library under skuId; data is the new
     * ImageListItem. With an empty skuId the photo is only uploaded (as a search query).
     */
    public void uploadFile(final String skuId, final String path, final OssCallback callback) {
        JSONObject params = new JSONObject();
        params.put("data", "");
        JustRequestUtil.postWebapi(Small.getContext(), PATH_OSS_SIGNATURE, params, new DataListener<OssSignBean>() {
            @Override
            public void onSuccess(int code, BaseResponse<OssSignBean> res) {
                if (!res.isSuccess() || res.data == null) {
                    callback(callback, false, res.msg, null);
                    return;
                }
                final OssSignBean sign = res.data;
                OkNetCore.newInstance().postOssPic(sign, path, new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o, String msg) {
                        final ImageListItem item = new ImageListItem();
                        item.name = sign.Dir + new File(path).getName();
                        item.url = joinUrl(sign.OssUrlDomain, item.name);
                        if (skuId == null || skuId.isEmpty()) {
                            callback(callback, true, msg, item);
                            return;
                        }
                        JSONObject param = new JSONObject();
                        param.put("skuId", skuId);
                        param.put("name", item.name);
                        param.put("url", item.url);
                        postForResult(PATH_ADD_IMAGE, param, new OssCallback() {
                            @Override
                            public void onCallback(boolean success, String msg, Object data) {
                                callback(callback, success, msg, success ? item : null);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        callback(callback, false, msg, null);
                    }
                });
            }

            @Override
            public void onFailure(int code, BaseResponse<OssSignBean> res) {
                callback(callback, false, res == null ? null : res.msg, null);
            }
        });
    }

    private void postForResult(String path, JSONObject param, final OssCallback callback) {
        JustRequestUtil.postWebapi(Small.getContext(), path, param, new DataListener<Object>() {
            @Override
            public void onSuccess(int code, BaseResponse<Object> res) {
                callback(callback, res.isSuccess(), res.msg, res.data);
            }

            @Override
            public void onFailure(int code, BaseResponse<Object> res) {
                callback(callback, false, res == null ? null : res.msg, null);
            }
        });
    }

    private static String joinUrl(String domain, String key) {
        if (domain == null || domain.isEmpty()) {
            return key;
        }
        return domain.endsWith("/") ? domain + key : domain + "/" + key;
    }

    private static void callback(OssCallback callback, boolean success, String msg, Object data) {
        if (callback != null) {
            callback.onCallback(success, msg, data);
        }
    }
}
