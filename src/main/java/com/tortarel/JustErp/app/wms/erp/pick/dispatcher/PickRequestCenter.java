/*
 * Coordinates pick submissions for one wave and keeps a local list of pick routes that the screens
 * read from. For an offline wave, each pick or skip changes the route list at once, subtracting
 * quantities or dropping the head entry and remembering its wpp_id. It then tells the view which
 * route comes next, saves a backup record in OfflinePickUtil, and queues an AsyncTask on
 * PickBasedTaskQueue. For an online wave, the call goes straight to the matching presenter.
 * Queue-size callbacks run judgePickRouterIsFinish: once the routes run out, it uploads any
 * backed-up picks in one batch (pickPick or pickForIgnoreWaveStatus) and then requests the
 * summary. One shared instance comes from newInstance, and init must run before any pick method,
 * because those methods read mTaskQueue, mPickRoutes and mPickPresenter without null checks.
 */
package com.tortarel.JustErp.app.wms.erp.pick.dispatcher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braletro.app.lib.utils.commons.MD5Utils;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.pick.apicenter.AsyncTask;
import com.tortarel.JustErp.app.wms.erp.pick.apicenter.PickBasedTaskQueue;
import com.tortarel.JustErp.app.wms.erp.pick.apicenter.Task;
import com.tortarel.JustErp.app.wms.erp.pick.model.request.OfflinePickBean;
import com.tortarel.JustErp.app.wms.erp.pick.model.request.OfflinePickReqBean;
import com.tortarel.JustErp.app.wms.erp.pick.model.request.PickFinishSumBean;
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickSeedCheckToNextRes;
import com.tortarel.JustErp.app.wms.erp.pick.presenter.ErpPickPresenter;
import com.tortarel.JustErp.app.wms.erp.pick.presenter.ErpPickSeedChangeLackPresenter;
import com.tortarel.JustErp.app.wms.erp.pick.presenter.ErpPickSeedCheckPresenter;
import com.tortarel.JustErp.app.wms.erp.pick.presenter.ErpPickSeedNewPresenter;
import com.tortarel.JustErp.app.wms.erp.pick.util.OfflinePickUtil;
import com.tortarel.JustErp.app.wms.erp.pick.view.IErpPickSeedChangeLackView;
import com.tortarel.JustErp.app.wms.erp.pick.view.IErpPickSeedCheckView;
import com.tortarel.JustErp.app.wms.erp.pick.view.IErpPickSeedNewView;
import com.tortarel.JustErp.app.wms.erp.pick.view.IErpPickView;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SpKeyUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * description: 请求分发中心
 */
public class PickRequestCenter implements PickBasedTaskQueue.OnQueueSizeChangeListener {

    /**
     * Queue that runs the offline requests in order; init registers this center as its size
     * listener, so every change in queue length comes back through onQueueSizeChanged.
     */
    private PickBasedTaskQueue mTaskQueue;
    private ErpPickPresenter mPickPresenter;
    /**
     * Chooses the path in every pick and skip method: true works on local routes and the task
     * queue, false hands the call straight to a presenter.
     */
    private boolean isOffLineWave = false;
    private boolean isOrderPick;
    /**
     * Once true, offlineShowError returns without showing anything and loadPickRoutes shows no
     * failure dialog; it is set whenever one of the error dialogs in this class is shown.
     */
    private boolean isShowError;
    /**
     * Set from outside; while true, judgePickRouterIsFinish closes the activity instead of
     * uploading, and showRequestLoading adds a resubmit button to the progress dialog.
     */
    public boolean isUnFinish;
    private int mWaveId;
    /**
     * wpp_id of the head route at the last non-lack check submission; lack submissions in the
     * sockIds variants send this as their WppId, and it stays 0 until a non-lack submission sets
     * it.
     */
    private int mWppId;
    private Activity mCtx;
    /**
     * Ordered route entries, each a JSONObject carrying wpp_id, qty, left_qty, sku_picked_qty,
     * init_pick_qty and sort; index 0 is always the route the picker is working on now.
     */
    private JSONArray mPickRoutes;
    /**
     * Request body for the web API summary call; WaveId comes from init, and the partner, pick
     * type and invert flags come from initPickFinishSum.
     */
    private PickFinishSumBean mPickFinishSumBean = new PickFinishSumBean();
    private Handler mHandler = new Handler();
    private int mShowingTime = 0;
    /**
     * wpp_ids already finished, skipped or reported invalid; setPickRoutes leaves these out when
     * the server sends routes again, so finished entries don't come back.
     */
    private List<String> mRemoveWppList = new ArrayList<>();
    public boolean isFinishing = false; //如果是最后一次拣货提交报错弹框导致的结束当前页，则将该字段置为true，防止因为退出当前页引起的onQueueSizeChanged()里面会进到pickLastCheck()

    /**
     * True from the moment the batch upload starts until it succeeds or fails on the server side;
     * while true, judgePickRouterIsFinish starts no second upload, and onQueueSizeChanged clears
     * the queue and retries the upload.
     */
    private boolean isPickLastCommit; //用于判断接口调用是否成功
    /**
     * When true, pressing the resubmit button in showRequestLoading dismisses the dialog without
     * opening it again; the confirm action of the network error dialog and destroy set it back to
     * false.
     */
    private boolean isNetError = false;
    /**
     * While true, pick and onQueueSizeChanged skip the automatic finish check; the skip callbacks
     * run it themselves once the routes are empty.
     */
    public boolean isPickSeedOld = false;  //是否经过了旧的拣货流程

    /**
     * Selects the web API flavour: pickPick and pickFinishSum when true, the aspx
     * PickForIgnoreWaveStatus upload and pickLastCheck when false.
     */
    private boolean isWebApi = false;
    /**
     * Set to false when the summary request starts and set again only through setOfflineApiFinish;
     * isOfflineQueueComplete reports it once the queue has drained.
     */
    private boolean isOfflinApiFinish = true;


    // 在TaskQueue 里面的拣货任务全部处理完成最后进行判断是否走到了最后一个sku再判断调用pick完成接口
    private PickRequestCenter(Activity ctx) {
        // Only newInstance calls this constructor; the Activity is kept for dialogs, requests and
        // finishing the screen, and destroy sets it to null.
        mCtx = ctx;
    }


    /**
     * Shared instance; each newInstance call replaces it, and destroy sets it back to null.
     */
    private static PickRequestCenter sInstance;


    /**
     * Returns null before the first newInstance call and after destroy, so callers must check the
     * result.
     */
    public static PickRequestCenter getInstance() {
        return sInstance;
    }

    /**
     * Each call builds a fresh instance with default flags and an empty removed-id list, and the
     * previous instance's state is not carried over.
     */
    public static PickRequestCenter newInstance(Activity ctx) {
        synchronized (PickRequestCenter.class) {
            sInstance = new PickRequestCenter(ctx);
            return sInstance;
        }
    }

    public boolean isOffLineWave() {
        return isOffLineWave;
    }

    /**
     * Clearing mPickRoutes empties the same JSONArray the caller passed to init, because init
     * keeps that reference rather than a copy; clearing the queue drops any requests still
     * waiting.
     */
    public void destroy() {
        sInstance = null;
        mCtx = null;
        isOffLineWave = false;
        isOrderPick = false;
        isNetError = false;
        isWebApi = false;
        mRemoveWppList.clear();
        if (mPickRoutes != null && !mPickRoutes.isEmpty()) {
            mPickRoutes.clear();
        }
        if (mTaskQueue != null) {
            mTaskQueue.clearQueue();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Must run before any pick or skip method. It stores the queue, routes and presenter, and
     * registers for queue-size callbacks. It also stamps init_pick_qty on each route so the check
     * flows know how much was due at the start.
     */
    public void init(int waveId, boolean order_pick, ErpPickPresenter presenter, PickBasedTaskQueue taskQueue, JSONArray
            pickRoutes, boolean offLine, boolean isWebApi) {
        mTaskQueue = taskQueue;
        mPickRoutes = pickRoutes;
        mPickPresenter = presenter;
        isOffLineWave = offLine;
        mWaveId = waveId;
        isOrderPick = order_pick;
        this.isWebApi = isWebApi;
        if (mTaskQueue != null) {
            mTaskQueue.setOnQueueSizeChangeListener(this);
        }
        // 记录拣货路线的初始待拣数
        if (mPickRoutes != null && !mPickRoutes.isEmpty()) {
            preparePickRoutes(mPickRoutes);
        }
        // Sets the wave on the summary bean here, so it is filled even if initPickFinishSum never
        // runs.
        mPickFinishSumBean.WaveId = mWaveId;
    }


    /**
     * The head of the route list is the next location to pick; returns null when routes are
     * missing or empty.
     */
    public JSONObject getNextPickData() {
        if (mPickRoutes != null && !mPickRoutes.isEmpty()) {
            return mPickRoutes.getJSONObject(0);
        }
        return null;
    }

    /**
     * Scans every route and keeps the last index whose sku_id matches, ignoring case. When nothing
     * matches, routeIndex stays 0, so the head entry is returned; an empty list gives null.
     */
    public JSONObject getPickDataBySku(String skuId) {
        JSONObject jsonObject = null;
        if (!mPickRoutes.isEmpty()) {
            int routeIndex = 0;
            for (int i = 0; i < mPickRoutes.size(); i++) {

                if (mPickRoutes.getJSONObject(i).getString("sku_id").equalsIgnoreCase(skuId)) {
                    routeIndex = i;
                }

            }
            return mPickRoutes.getJSONObject(routeIndex);
        }

        return jsonObject;
    }

    /**
     * Refills the existing array in place, so the reference held since init stays valid. Entries
     * whose wpp_id is in mRemoveWppList are skipped: with removed ids ["12"] and server routes 12
     * and 13, only 13 is kept.
     */
    public void setPickRoutes(JSONArray pickRoutes) {
        mPickRoutes.clear();
        for (int i = 0; i < pickRoutes.size(); i++) {
            if (!mRemoveWppList.contains(pickRoutes.getJSONObject(i).getString("wpp_id"))) {
                mPickRoutes.add(pickRoutes.getJSONObject(i));
            }
        }
        preparePickRoutes(mPickRoutes);
    }

    /**
     * Copies each route's current qty into init_pick_qty. This runs again whenever routes are
     * replaced, so the value reflects qty at the last reload, not at wave start.
     */
    private void preparePickRoutes(JSONArray pickRoutes) {
        if (pickRoutes != null && !pickRoutes.isEmpty()) {
            for (int i = 0; i < pickRoutes.size(); i++) {
                JSONObject jsonObject = pickRoutes.getJSONObject(i);
                jsonObject.put("init_pick_qty", jsonObject.getBigDecimal("qty"));
                pickRoutes.set(i, jsonObject);
            }
        }
    }

    private String getWavePickUrl() {
        // The boolean concatenates as "true" or "false", the same lowercase form other methods
        // build with toLowerCase.
        return "/app/wms/wave/pickwave.aspx?order_pick=" + isOrderPick;
    }

    /**
     * Fetches the first page of up to 100 routes for the wave. An empty result forces the wave to
     * finish; otherwise the local routes are replaced and the view redraws.
     */
    public void loadPickRoutes(String wave_id, boolean isReverse, final ErpPickPresenter mPickPresenter) {
        List<Object> params = new ArrayList<>();
        JSONObject json = new JSONObject();
        json.put("wave_id", wave_id);
        json.put("IsReverse", isReverse);
        json.put("isFirst", false);
        json.put("PageNum", 0);
        json.put("PageSize", 100);
        params.add(json.toJSONString());
        JustRequestUtil.post(mCtx, getWavePickUrl(), "PickRoutes",
                params, false, new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(final JSONObject response, String msg) {
                        // The routes live under Data.PreReduceList; a missing array is treated as
                        // a malformed response rather than as "no routes".
                        JSONArray pickRoutes = StringUtil.getJSONArray(response.getJSONObject("Data"), "PreReduceList", null);
                        if (pickRoutes == null) {
                            DialogJst.showError(mCtx, "服务器返回数据错误，请退出重试", 3);
                            return;
                        }
                        if (pickRoutes.isEmpty()) {
                            //没有拣货路线，直接调用拣货结束接口
                            String path = "/app/wms/wave/pickwave.aspx?order_pick=" + String.valueOf(isOrderPick)
                                    .toLowerCase();
                            // The forced finish uses the wave id stored by init (mWaveId), not the
                            // wave_id string passed to this method.
                            List waveIds = new ArrayList<Integer>();
                            waveIds.add(mWaveId);
                            mPickPresenter.pickFinish(mCtx, waveIds, path, "ForcedFinish");
                        } else {
                            // Goes through setPickRoutes so that routes already picked or skipped
                            // on this device stay out of the new list.
                            setPickRoutes(pickRoutes);
                            mPickPresenter.getIView().reloadPickData(false);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        // If another error dialog has already been shown, the load failure stays
                        // silent.
                        if (!isShowError) {
                            DialogJst.showError(mCtx, errorMsg, 3);
                        }
                    }
                });
    }

    /**
     * Copies partner, pick type and invert flags into the summary bean; a null bean leaves the
     * values from the previous call in place.
     */
    public void initPickFinishSum(OfflinePickReqBean pickDataBean) {
        if (pickDataBean == null) return;
        mPickFinishSumBean.WaveId = mWaveId;
        mPickFinishSumBean.PartnerBId = pickDataBean.PartnerBId;
        mPickFinishSumBean.PickType = pickDataBean.pickType;
        mPickFinishSumBean.IsPickInvert = pickDataBean.IsPickInvert;
    }

    /**
     * Forwards to the presenter without touching local routes or the queue, whatever the wave
     * mode.
     */
    public void pick(final OfflinePickReqBean pickDataBean, final OfflinePickReqBean.PickWaveBean pickWaveModel, final BigDecimal
            qty, final JSONArray tempInouts, String
                             method) {
        mPickPresenter.pick(mCtx, pickDataBean, pickWaveModel.IsCalcNext,
                qty, tempInouts, method);
    }

    /**
     * Forwards an adjustment to the presenter with the wave's IsCalcNext flag, with no offline
     * handling.
     */
    public void adjust(final JSONObject pickDataBean, final OfflinePickReqBean.PickWaveBean pickWaveModel, final BigDecimal
            qty, final JSONArray tempInouts, String
                               method) {
        mPickPresenter.adjust(mCtx, pickDataBean, pickWaveModel.IsCalcNext,
                qty, tempInouts, method);
    }

    /**
     * 拣货接口，支持拣货后自动返回下一个拣货数据
     *
     * @param param
     * @param pickWaveModel
     * @param qty
     * @param seedStringJson
     * @param pickSku
     * @param presenter
     */
    public void pick(JSONObject param, final OfflinePickReqBean pickDataBean, final OfflinePickReqBean.PickWaveBean
            pickWaveModel, BigDecimal qty, JSONArray seedStringJson,
                     final OfflinePickReqBean.PickSku pickSku, final ErpPickPresenter presenter, String method, Boolean
                             isLack, int lookSkuSeedType, boolean
                             isSinglePick) {
        // Records summary fields first. For an offline wave it then updates the route list by
        // method and flow, notifies the view, backs up the pick and queues a web API Pick task.
        // For an online wave the presenter performs the request.
        DebugLog.d("requestCenter-pickAndReturnNext", "-------------------------");
        initPickFinishSum(pickDataBean);
        if (isOffLineWave) {
            if (mPickRoutes.isEmpty()) {
                //没有拣货路线
            } else {
                // Remaining = head qty minus this pick: a head qty of 5 with 2 picked leaves 3, so
                // the route stays; 5 picked leaves 0, and the head is dropped.
                final JSONObject nextPick = mPickRoutes.getJSONObject(0);
                BigDecimal nextSkuQty = nextPick.getBigDecimal("qty");
                final BigDecimal curPickQty = param.getBigDecimal("qty");
                final BigDecimal leftQty = DecimalUtil.subtract(nextSkuQty, curPickQty);

                // sku_picked_qty keeps a running total on the route object, which is the same
                // object later passed to the view.
                BigDecimal sku_picked_qty = DecimalUtil.add(nextPick.getBigDecimal("sku_picked_qty"),
                        curPickQty);
                nextPick.put("sku_picked_qty", sku_picked_qty);
                // Reset here and set only by the old seed flow below; the finish check at the end
                // of this method runs only while it is false.
                isPickSeedOld = false;
                if (method.equals("PickAndReturnNext")) {
                    if (DecimalUtil.greaterThanZero(leftQty)) { //没有拣完当前sku
                        // Subtracts the picked amount from left_qty of every entry after the head,
                        // clamped at zero; the head stays in place for the next pick.
                        refreshPickRoutsLeftQty(1, curPickQty);
                        presenter.getIView().onPickAndReturnNext(true, -1, "", nextPick, pickWaveModel
                                .IsCalcNext, qty, seedStringJson);

                    } else { //拣完
                        // Finished route: removed from the head, its wpp_id remembered so a reload
                        // cannot bring it back, and every remaining entry's left_qty reduced.
                        mPickRoutes.remove(0);
                        mRemoveWppList.add(nextPick.getString("wpp_id"));
                        refreshPickRoutsLeftQty(curPickQty);
                        // No view callback when the last route is done here; the finish check at
                        // the end of this method takes over.
                        if (mPickRoutes.isEmpty()) {

                        } else {
                            presenter.getIView().onPickAndReturnNext(true, -1, "", getNextPickData(),
                                    pickWaveModel.IsCalcNext, qty, seedStringJson);
                        }
                    }
                } else if (lookSkuSeedType == 0) { //边检边播-原流程
                    // The old seed flow turns off the automatic finish check in this method and in
                    // onQueueSizeChanged.
                    isPickSeedOld = true;

                    if (DecimalUtil.greaterThanZero(leftQty)) {
                        refreshPickRoutsLeftQty(1, curPickQty);
                        presenter.getIView().onPickAndReturnNext(true, -1, "", nextPick, pickWaveModel
                                .IsCalcNext, qty, seedStringJson);
                    } else {
                        mPickRoutes.remove(0);
                        mRemoveWppList.add(nextPick.getString("wpp_id"));
                        refreshPickRoutsLeftQty(curPickQty);
                        // When the last route has just been removed, the finished entry itself
                        // goes to the view, since there is no next one.
                        if (mPickRoutes.isEmpty()) {
                            presenter.getIView().onPickAndReturnNext(true, -1, "", nextPick, pickWaveModel
                                    .IsCalcNext, qty, seedStringJson);
                        } else {
                            presenter.getIView().onPickAndReturnNext(true, -1, "", getNextPickData(),
                                    pickWaveModel.IsCalcNext, qty, seedStringJson);
                        }
                    }
                } else if (lookSkuSeedType == 1) { //边检边播-新流程
                    // In the single-SKU case the head is always removed, however many units remain
                    // on it.
                    if (isSinglePick) { //单个sku
                        mPickRoutes.remove(0);
                        mRemoveWppList.add(nextPick.getString("wpp_id"));
                        refreshPickRoutsLeftQty(curPickQty);
                        if (mPickRoutes.isEmpty()) {
                            presenter.getIView().onPickSingle(true, "", nextPick,
                                    pickWaveModel.IsCalcNext, seedStringJson);
                        } else {
                            presenter.getIView().onPickSingle(true, "", getNextPickData(),
                                    pickWaveModel.IsCalcNext, seedStringJson);
                        }

                    } else {
                        // Only the non-lack path changes routes here; for a lack submission the
                        // routes are rebuilt later from the server response in taskComplete.
                        if (!isLack) { //如果是变验货
                            if (DecimalUtil.greaterThanZero(leftQty)) { //没有拣完当前sku
                                refreshPickRoutsLeftQty(1, curPickQty);
                                // The last argument is true only when the route list has just
                                // become empty; the one before it is true only for the
                                // response-driven lack callback below.
                                presenter.getIView().onPickSeedCheckToNext(true, "", getNextPickData(), pickWaveModel
                                        .IsCalcNext, seedStringJson, false, false);

                            } else { //拣完
                                mPickRoutes.remove(0);
                                mRemoveWppList.add(nextPick.getString("wpp_id"));
                                refreshPickRoutsLeftQty(curPickQty);
                                if (mPickRoutes.isEmpty()) {
                                    presenter.getIView().onPickSeedCheckToNext(true, "", nextPick, pickWaveModel
                                            .IsCalcNext, seedStringJson, false, true);

                                } else {
                                    presenter.getIView().onPickSeedCheckToNext(true, "", getNextPickData(), pickWaveModel
                                            .IsCalcNext, seedStringJson, false, false);
                                }
                            }
                            // Remembered so that a later lack submission from the sockIds check
                            // flow can send the same WppId.
                            mWppId = StringUtil.getIntValue(nextPick, "wpp_id");
                        }
                    }
                }
                // The SKU record always gets the head route's wpp_id as read before any removal
                // above.
                pickSku.WppId = StringUtil.getIntValue(nextPick, "wpp_id");
                // Backup record added before queuing, so the pick survives a failed or interrupted
                // request; it is removed on completion or on a non-network failure.
                final OfflinePickBean mRequest = new OfflinePickBean();
                mRequest.skuId = StringUtil.getString(param, "skuId");
                mRequest.qty = StringUtil.getBigDecimal(param, "qty");
                mRequest.bin = StringUtil.getString(param, "bin");
                mRequest.waveId = mWaveId;
                mRequest.pickTime = StringUtil.getCurTime();

                mRequest.PickWaveModel = pickWaveModel;
                mRequest.PickSku = pickSku;

                OfflinePickUtil.INSTANCE.add(mRequest);

                AsyncTask task = new AsyncTask();
                List<Object> postParams = new ArrayList<>();
                // WppId and the offline marker are added only after the view callbacks, and the
                // callbacks below reuse this same param object.
                param.put("WppId", nextPick.getString("wpp_id"));
                param.put("PickType", "PickOffLine"); //拣货标识
                postParams.add(param.toJSONString());
                task.setUrl("/webapi/WmsApi/Pick/Pick");
                task.setRequest(mCtx, postParams);
                task.setPickReqBean(pickDataBean);
                task.setIsWebApi(true);
                // Only lack submissions block the screen with a loading dialog, because their next
                // route depends on the server response.
                if (isLack) {
                    DialogJst.startLoading(mCtx);
                }
                task.setUIListener(new Task.TaskListener() {
                    @Override
                    public void taskComplete(AsyncTask async, JSONObject res) {
                        if (isLack) {
                            DialogJst.stopLoading();
                        }
                        // The backup is dropped on any completion, including error codes, because
                        // the server answered.
                        OfflinePickUtil.INSTANCE.remove(mRequest);
                        // A positive transport error code reloads pick data and sets isShowError,
                        // which silences later offline error dialogs.
                        if (async.getErrorCode() > 0) {
                            DialogJst.showError(mCtx, async.getErrorMsg(), 3);
                            presenter.getIView().reloadPickData(true);
                            isShowError = true;
                            return;
                        }
                        // A positive pickStatusCode in the body is handed to pickErrorCode; for
                        // example, status 2 queues a route refresh.
                        if (res != null && res.containsKey("pickStatusCode") && StringUtil
                                .getIntValue(res, "pickStatusCode") > 0) {
                            pickErrorCode(StringUtil.getIntValue(res, "pickStatusCode"), async.getErrorMsg(), param);
                            return;
                        }
                        // Lack submissions rebuild routes from the invalid ids and the changed
                        // stock entries in the response. The sixth view argument is true, and the
                        // seventh is true only when no routes are left.
                        if (isLack && res != null) {
                            JSONArray invalidPreReduceId = StringUtil.getJSONArray(res, "errorPickRequestSkuModels", null);
                            JSONArray pickRoutes = StringUtil.getJSONArray(res, "changePreReduceStocks", null);
                            convertPickRoutes(invalidPreReduceId, pickRoutes, true);
                            if (!mPickRoutes.isEmpty()) {
                                presenter.getIView().onPickSeedCheckToNext(true, "", getNextPickData(),
                                        pickWaveModel
                                                .IsCalcNext, seedStringJson, true, false);
                            } else {
                                presenter.getIView().onPickSeedCheckToNext(true, "", res, pickWaveModel
                                        .IsCalcNext, seedStringJson, true, true);
                            }
                        }

                    }

                    @Override
                    public void taskFailed(AsyncTask async, Throwable ex) {
                        // On a network error the backup record stays, so the pick can be
                        // resubmitted later from the offline data.
                        if (!CallResponse.isNetError(async.getErrorCode())) {
                            OfflinePickUtil.INSTANCE.remove(mRequest);
                        }
                        DialogJst.showError(mCtx, async.getErrorMsg(), 3);
                        presenter.getIView().reloadPickData(true);
                        isShowError = true;
                    }
                });

                // No task is queued once the last route has been removed; the backup record added
                // above remains for the batch upload started by the finish check.
                if (!mPickRoutes.isEmpty()) {
                    mTaskQueue.addTask(task);
                }

            }
            if (!isPickSeedOld) {
                judgePickRouterIsFinish();
            }

        } else {
            // Online wave: the presenter makes the request directly, and the local routes are left
            // unchanged.
            presenter.pick(mCtx, pickDataBean, pickWaveModel.IsCalcNext,
                    qty, seedStringJson, method);
        }
    }

    //拣货接口返回的错误码
    private void pickErrorCode(int pickStatusCode, String msg, JSONObject param) {
        // Maps pickStatusCode from the web API response. Status 2 re-fetches routes. Status 7 ends
        // the wave locally if routes remain. Statuses 1 and 3 to 6 only show the message and set
        // isShowError. Any other status is ignored.
        switch (pickStatusCode) {
            case 1:
                DialogJst.showError(mCtx, msg, 3);
                isShowError = true;
                break;
            case 2:
                changePickRoute(param);
                break;
            case 3:
                DialogJst.showError(mCtx, msg, 3);
                isShowError = true;
                break;

            case 4:
                DialogJst.showError(mCtx, msg, 3);
                isShowError = true;
                break;
            case 5:
            case 6:
                DialogJst.showError(mCtx, msg, 3);
                isShowError = true;
                break;
            // The routes are cleared only once, guarded by isFinishing. Setting isFinishing stops
            // onQueueSizeChanged from running the finish check while the screen closes.
            case 7:
                if (!mPickRoutes.isEmpty()) {
                    DialogJst.showError(mCtx, msg, 3);
                    mPickPresenter.getIView().reloadPickData(true);
                    if (!isFinishing) {
                        mPickRoutes.clear();
                        isFinishing = true;
                    }
                    isShowError = true;
                }
                break;
        }
    }


    public void pickAndReturnNext(JSONObject param, final OfflinePickReqBean.PickWaveBean pickWaveModel, BigDecimal
            qty, JSONArray seedStringJson,
                                  final OfflinePickReqBean.PickSku pickSku, final ErpPickPresenter presenter) {

        // Same quantity rule as pick with method PickAndReturnNext, but the queued request goes to
        // the aspx PickAndReturnNext method and always ends with a finish check. The response can
        // either trigger a route refresh or report that the wave has already finished.
        DebugLog.d("requestCenter-pickAndReturnNext", "-------------------------");
        if (isOffLineWave) {
            if (mPickRoutes.isEmpty()) {
                //没有拣货路线
            } else {
                final JSONObject nextPick = mPickRoutes.getJSONObject(0);
                BigDecimal nextSkuQty = nextPick.getBigDecimal("qty");
                final BigDecimal curPickQty = param.getBigDecimal("qty");
                final BigDecimal leftQty = DecimalUtil.subtract(nextSkuQty, curPickQty);

                BigDecimal sku_picked_qty = DecimalUtil.add(nextPick.getBigDecimal("sku_picked_qty"),
                        curPickQty);
                nextPick.put("sku_picked_qty", sku_picked_qty);

                // A partial pick keeps the head and lowers left_qty only on the entries behind it;
                // a full pick drops the head and lowers left_qty on all that remain.
                if (DecimalUtil.greaterThanZero(leftQty)) { //没有拣完当前sku
                    DebugLog.w("requestCenter-pickAndReturnNext", param.getString("skuId") + " 还没拣完");
                    refreshPickRoutsLeftQty(1, curPickQty);
                    presenter.getIView().onPickAndReturnNext(true, -1, "", nextPick, pickWaveModel
                            .IsCalcNext, qty, seedStringJson);

                } else { //拣完

                    mPickRoutes.remove(0);
                    mRemoveWppList.add(nextPick.getString("wpp_id"));
                    refreshPickRoutsLeftQty(curPickQty);
                    if (mPickRoutes.isEmpty()) {
                    } else {
                        presenter.getIView().onPickAndReturnNext(true, -1, "", getNextPickData(),
                                pickWaveModel.IsCalcNext, qty, seedStringJson);
                    }

                }
                // The SKU record takes the wpp_id of the route that was just picked, captured
                // before it was removed from the list.
                pickSku.WppId = StringUtil.getIntValue(nextPick, "wpp_id");

                final OfflinePickBean mRequest = new OfflinePickBean();
                mRequest.skuId = StringUtil.getString(param, "skuId");
                mRequest.qty = StringUtil.getBigDecimal(param, "qty");
                mRequest.bin = StringUtil.getString(param, "bin");
                mRequest.waveId = mWaveId;
                mRequest.pickTime = StringUtil.getCurTime();

                mRequest.PickWaveModel = pickWaveModel;
                mRequest.PickSku = pickSku;

                OfflinePickUtil.INSTANCE.add(mRequest);

                AsyncTask task = new AsyncTask();
                List<Object> postParams = new ArrayList<>();
                param.put("WppId", nextPick.getString("wpp_id"));
                param.put("PickType", "PickOffLine"); //拣货标识
                postParams.add(param.toJSONString());
                // aspx endpoint chosen by order_pick, with the method name set on the task rather
                // than in the URL.
                task.setUrl(getWavePickUrl());
                task.setMethod("PickAndReturnNext");
                task.setRequest(mCtx, postParams);
                task.setPickBean(mRequest);
                task.setUIListener(new Task.TaskListener() {
                    @Override
                    public void taskComplete(AsyncTask async, JSONObject res) {
                        OfflinePickUtil.INSTANCE.remove(mRequest);

                        // IsHavePrereduceChange means the server reassigned stock, so a
                        // ChangePickRoutes request is queued to merge the new routes.
                        if (res != null && res.containsKey("IsHavePrereduceChange") && StringUtil.getBooleanValue
                                (res,
                                        "IsHavePrereduceChange")) {
                            changePickRoute(param);
                        } else if (res != null && res.containsKey("is_finished") && StringUtil.getBooleanValue(res,
                                "is_finished") && res.containsKey("ErrorCode") && StringUtil.getIntValue(res,
                                "ErrorCode") == 1) {
                            // The is_finished flag with ErrorCode 1 closes the wave locally:
                            // message, reload, and routes cleared once, with isFinishing set. It
                            // only applies while routes remain.
                            if (!mPickRoutes.isEmpty()) {
                                DialogJst.showError(mCtx, StringUtil.getString(res, "message"), 3);
                                presenter.getIView().reloadPickData(true);
                                if (!isFinishing) {
                                    mPickRoutes.clear();
                                    isFinishing = true;
                                }
                            }
                        }

                    }

                    @Override
                    public void taskFailed(AsyncTask async, Throwable ex) {
                        if (!CallResponse.isNetError(async.getErrorCode())) {
                            OfflinePickUtil.INSTANCE.remove(mRequest);
                        }
                        // Failure dialogs go through offlineShowError, which stays silent once an
                        // error has been shown.
                        offlineShowError(async, async.getErrorCode());
                    }
                });

                // A task is queued only if routes remain after the update; the last pick stays in
                // backup for the batch upload.
                if (!mPickRoutes.isEmpty()) {
                    mTaskQueue.addTask(task);
                }
            }
            // Runs after every offline submission, including when the route list was already empty
            // on entry.
            judgePickRouterIsFinish();

        } else {
            // mCtx is null after destroy, so a late call becomes a no-op instead of a request
            // without a context.
            if (mCtx != null) {
                presenter.pickAndReturnNext(mCtx, param.toJSONString(), pickWaveModel.IsCalcNext, qty,
                        seedStringJson);
            }
        }
    }

    public void pickSingle(JSONObject param, final OfflinePickReqBean.PickWaveBean pickWaveModel, BigDecimal qty,
                           JSONArray seedStringJson,
                           final OfflinePickReqBean.PickSku pickSku, final ErpPickPresenter presenter) {
        // Offline, the head route is always treated as finished: with head qty 5 and 3 picked, it
        // is still removed and the next route shown. The request goes to aspx PickSeedCheckToNext.
        DebugLog.d("requestCenter-pickSeedToNextV2", "-------------------------");
        if (isOffLineWave) {
            if (mPickRoutes.isEmpty()) {
                //没有拣货路线
            } else {
                final JSONObject cur = mPickRoutes.getJSONObject(0);

                final BigDecimal curPickQty = param.getBigDecimal("qty");

                BigDecimal sku_picked_qty = DecimalUtil.add(cur.getBigDecimal("sku_picked_qty"),
                        curPickQty);
                cur.put("sku_picked_qty", sku_picked_qty);

                mPickRoutes.remove(0);
                mRemoveWppList.add(cur.getString("wpp_id"));
                refreshPickRoutsLeftQty(curPickQty);
                // After the last route, the view receives the finished entry so it can still show
                // what was picked.
                if (mPickRoutes.isEmpty()) {
                    presenter.getIView().onPickSingle(true, "", cur, pickWaveModel
                            .IsCalcNext, seedStringJson);
                } else {
                    presenter.getIView().onPickSingle(true, "", getNextPickData(), pickWaveModel
                            .IsCalcNext, seedStringJson);
                }

                pickSku.WppId = StringUtil.getIntValue(cur, "wpp_id");

                final OfflinePickBean mRequest = new OfflinePickBean();
                mRequest.skuId = StringUtil.getString(param, "skuId");
                mRequest.qty = StringUtil.getBigDecimal(param, "qty");
                mRequest.bin = StringUtil.getString(param, "bin");
                mRequest.waveId = mWaveId;
                mRequest.pickTime = StringUtil.getCurTime();
                mRequest.PickWaveModel = pickWaveModel;
                mRequest.PickSku = pickSku;

                OfflinePickUtil.INSTANCE.add(mRequest);

                AsyncTask task = new AsyncTask();
                List<Object> postParams = new ArrayList<>();
                param.put("WppId", cur.getString("wpp_id"));
                param.put("PickType", "PickOffLine"); //拣货标识
                postParams.add(param.toJSONString());
                task.setUrl(getWavePickUrl());
                task.setMethod("PickSeedCheckToNext");
                task.setRequest(mCtx, postParams);
                task.setPickBean(mRequest);
                DebugLog.e("requestCenter-pickSeedToNextV2", "Add task (" + task.getTaskId() + ") to queue");
                task.setUIListener(new Task.TaskListener() {
                    @Override
                    public void taskComplete(AsyncTask async, JSONObject res) {
                        OfflinePickUtil.INSTANCE.remove(mRequest);

                        if (res != null && res.containsKey("IsHavePrereduceChange") && StringUtil.getBooleanValue
                                (res,
                                        "IsHavePrereduceChange")) {
                            changePickRoute(param);
                        } else if (res != null && res.containsKey("is_finished") && StringUtil.getBooleanValue(res,
                                "is_finished") && res.containsKey("ErrorCode") && StringUtil.getIntValue(res,
                                "ErrorCode") == 1) {
                            if (!mPickRoutes.isEmpty()) {
                                DialogJst.showError(mCtx, StringUtil.getString(res, "message"), 3);
                                presenter.getIView().reloadPickData(true);
                                if (!isFinishing) {
                                    mPickRoutes.clear();
                                    isFinishing = true;
                                }
                            }
                        }

                    }

                    @Override
                    public void taskFailed(AsyncTask async, Throwable ex) {
                        // The loading dialog is closed only when no other queued task is still
                        // running.
                        if (mTaskQueue.isEmpty()) {
                            if (mCtx != null) {
                                DialogJst.stopLoading();
                            }
                        }
                        if (!CallResponse.isNetError(async.getErrorCode())) {
                            OfflinePickUtil.INSTANCE.remove(mRequest);
                        }
                        offlineShowError(async, async.getErrorCode());
                    }
                });

                if (!mPickRoutes.isEmpty()) {
                    mTaskQueue.addTask(task);
                }
            }
            judgePickRouterIsFinish();

        } else {
            if (mCtx != null) {
                presenter.pickSeedToNextV2(mCtx, param.toJSONString(), pickWaveModel.IsCalcNext, qty,
                        seedStringJson);
            }
        }
    }

    /**
     * 边检边播-新流程提交
     *
     * @param param
     * @param pickWaveModel
     * @param qty
     * @param seedStringJson
     * @param pickSku
     * @param presenter
     */
    public void pickSeedToNextV2(JSONObject param, final OfflinePickReqBean.PickWaveBean pickWaveModel,
                                 BigDecimal qty, JSONArray seedStringJson,
                                 final OfflinePickReqBean.PickSku pickSku, final ErpPickPresenter presenter) {
        // New seed flow: sets isPickSeedOld, so no automatic finish check runs from this method or
        // from queue callbacks. The view receives each route both typed as PickSeedCheckToNextRes
        // and as the raw JSONObject.
        DebugLog.d("requestCenter-pickSeedToNextV2", "-------------------------");
        if (isOffLineWave) {
            if (mPickRoutes.isEmpty()) {
                //没有拣货路线
            } else {
                isPickSeedOld = true;
                final JSONObject nextPick = mPickRoutes.getJSONObject(0);
                BigDecimal nextSkuQty = nextPick.getBigDecimal("qty");
                final BigDecimal curPickQty = param.getBigDecimal("qty");
                final BigDecimal leftQty = DecimalUtil.subtract(nextSkuQty, curPickQty);

                BigDecimal sku_picked_qty = DecimalUtil.add(nextPick.getBigDecimal("sku_picked_qty"),
                        curPickQty);
                nextPick.put("sku_picked_qty", sku_picked_qty);

                if (DecimalUtil.greaterThanZero(leftQty)) { //没有拣完当前sku
                    refreshPickRoutsLeftQty(1, curPickQty);
                    // On a partial pick the same head entry goes to the view again, converted with
                    // fastjson into the response type.
                    presenter.getIView().onPickSeedToNextV2(true, -1, "", JSONObject.toJavaObject(nextPick,
                            PickSeedCheckToNextRes.class), pickWaveModel
                            .IsCalcNext, qty, seedStringJson, nextPick);

                } else { //拣完
                    mPickRoutes.remove(0);
                    mRemoveWppList.add(nextPick.getString("wpp_id"));
                    refreshPickRoutsLeftQty(curPickQty);
                    if (mPickRoutes.isEmpty()) {
                        presenter.getIView().onPickSeedToNextV2(true, -1, "",JSONObject.toJavaObject
                                (nextPick,
                                PickSeedCheckToNextRes.class), pickWaveModel
                                .IsCalcNext, qty, seedStringJson, nextPick);
                    } else {
                        // Both getNextPickData calls return the same head object, because nothing
                        // changes the list between them.
                        presenter.getIView().onPickSeedToNextV2(true, -1, "", JSONObject.toJavaObject
                                (getNextPickData(),
                                        PickSeedCheckToNextRes.class), pickWaveModel
                                        .IsCalcNext, qty, seedStringJson, getNextPickData());
                    }
                }

                pickSku.WppId = StringUtil.getIntValue(nextPick, "wpp_id");

                final OfflinePickBean mRequest = new OfflinePickBean();
                mRequest.skuId = StringUtil.getString(param, "skuId");
                mRequest.qty = StringUtil.getBigDecimal(param, "qty");
                mRequest.bin = StringUtil.getString(param, "bin");
                mRequest.waveId = mWaveId;
                mRequest.pickTime = StringUtil.getCurTime();
                mRequest.PickWaveModel = pickWaveModel;
                mRequest.PickSku = pickSku;

                OfflinePickUtil.INSTANCE.add(mRequest);

                AsyncTask task = new AsyncTask();
                List<Object> postParams = new ArrayList<>();
                param.put("WppId", nextPick.getString("wpp_id"));
                param.put("PickType", "PickOffLine"); //拣货标识
                postParams.add(param.toJSONString());
                task.setUrl(getWavePickUrl());
                task.setMethod("PickSeedCheckToNext");
                task.setRequest(mCtx, postParams);
                task.setPickBean(mRequest);
                DebugLog.e("requestCenter-pickSeedToNextV2", "Add task (" + task.getTaskId() + ") to queue");
                task.setUIListener(new Task.TaskListener() {
                    @Override
                    public void taskComplete(AsyncTask async, JSONObject res) {
                        OfflinePickUtil.INSTANCE.remove(mRequest);

                        if (res != null && res.containsKey("IsHavePrereduceChange") && StringUtil.getBooleanValue
                                (res,
                                        "IsHavePrereduceChange")) {
                            changePickRoute(param);
                        } else if (res != null && res.containsKey("is_finished") && StringUtil.getBooleanValue(res,
                                "is_finished") && res.containsKey("ErrorCode") && StringUtil.getIntValue(res,
                                "ErrorCode") == 1) {
                            if (!mPickRoutes.isEmpty()) {
                                DialogJst.showError(mCtx, StringUtil.getString(res, "message"), 3);
                                presenter.getIView().reloadPickData(true);
                                if (!isFinishing) {
                                    mPickRoutes.clear();
                                    isFinishing = true;
                                }
                            }
                        }

                    }

                    @Override
                    public void taskFailed(AsyncTask async, Throwable ex) {
                        // The spinner is closed only when no other queued request remains to
                        // finish.
                        if (mTaskQueue.isEmpty()) {
                            if (mCtx != null) {
                                DialogJst.stopLoading();
                            }
                        }
                        if (!CallResponse.isNetError(async.getErrorCode())) {
                            OfflinePickUtil.INSTANCE.remove(mRequest);
                        }
                        offlineShowError(async, async.getErrorCode());
                    }
                });

                if (!mPickRoutes.isEmpty()) {
                    mTaskQueue.addTask(task);
                }
            }
        } else {
            if (mCtx != null) {
                presenter.pickSeedToNextV2(mCtx, param.toJSONString(), pickWaveModel.IsCalcNext, qty,
                        seedStringJson);
            }
        }
    }


    /**
     * 边拣边播-跳转-提交
     *
     * @param mBaseActivity
     * @param param
     * @param pickWaveModel
     * @param presenter
     */
    public void pickSeedCheckToNext(Activity mBaseActivity, JSONObject param,
                                    final OfflinePickReqBean.PickWaveBean pickWaveModel, final OfflinePickReqBean
                                            .PickSku pickSku, final boolean isLackPick, final
                                    ErpPickSeedNewPresenter presenter) {
        // Offline, this variant always removes the head. A normal submission notifies the view at
        // once. A lack submission shows loading and waits for Data.InvalidPreReduceId and
        // Data.PreReduceList in the response. The finish check runs only for non-lack submissions.
        DebugLog.d("requestCenter-pickSeedCheckToNext", "------------边检边播跳转新流程，提交接口 -- IErpLookSkuSeededNewActivity-------------");
        if (isOffLineWave) {
            if (mPickRoutes.isEmpty()) {
                //没有拣货路线
            } else {
                final JSONObject nextPick = mPickRoutes.getJSONObject(0);
                final BigDecimal maxPickQty = nextPick.getBigDecimal("qty");
                final BigDecimal curPickQty = param.getBigDecimal("qty");
                final BigDecimal leftQty = DecimalUtil.subtract(maxPickQty, curPickQty);

                BigDecimal sku_picked_qty = DecimalUtil.add(nextPick.getBigDecimal("sku_picked_qty"),
                        curPickQty);
                nextPick.put("sku_picked_qty", sku_picked_qty);

                // The route is dropped however much was picked, so a short pick here finishes the
                // route.
                mPickRoutes.remove(0);
                mRemoveWppList.add(nextPick.getString("wpp_id"));
                refreshPickRoutsLeftQty(curPickQty);
                if (!isLackPick) {
                    if (mPickRoutes.isEmpty()) {
                        presenter.getIView().onPickSeedCheckToNext(true, "", nextPick, pickWaveModel
                                .IsCalcNext);
                    } else {
                        presenter.getIView().onPickSeedCheckToNext(true, "", getNextPickData(), pickWaveModel
                                .IsCalcNext);
                    }
                }

                pickSku.WppId = StringUtil.getIntValue(nextPick, "wpp_id");

                final OfflinePickBean mRequest = new OfflinePickBean();
                mRequest.skuId = StringUtil.getString(param, "skuId");
                mRequest.qty = StringUtil.getBigDecimal(param, "qty");
                mRequest.bin = StringUtil.getString(param, "bin");
                mRequest.waveId = mWaveId;
                mRequest.pickTime = StringUtil.getCurTime();
                mRequest.PickWaveModel = pickWaveModel;
                mRequest.PickSku = pickSku;
                OfflinePickUtil.INSTANCE.add(mRequest);

                AsyncTask task = new AsyncTask();
                List<Object> postParams = new ArrayList<>();
                param.put("WppId", nextPick.getString("wpp_id"));
                param.put("PickType", "PickOffLine"); //拣货标识
                postParams.add(param.toJSONString());
                task.setRequest(mBaseActivity, postParams);
                task.setPickBean(mRequest);
                task.setUrl(getWavePickUrl());
                task.setMethod("PickSeedCheckToNext");
                // Loading for lack picks only; taskComplete stops it, and taskFailed leaves it to
                // offlineShowError and the dialog flow.
                if (isLackPick) {
                    DialogJst.startLoading(mBaseActivity);
                }

                DebugLog.e("requestCenter-pickSeedCheckToNext", "Add task (" + task.getTaskId() + ") to queue");
                task.setUIListener(new Task.TaskListener() {
                    @Override
                    public void taskComplete(AsyncTask async, JSONObject res) {
                        if (isLackPick) {
                            DialogJst.stopLoading();
                        }
                        OfflinePickUtil.INSTANCE.remove(mRequest);
                        if (res != null && res.containsKey("IsHavePrereduceChange") && StringUtil.getBooleanValue
                                (res,
                                        "IsHavePrereduceChange")) {
                            // The route refresh replaces this request's own result handling, so
                            // the method returns without lack processing.
                            changePickRoute(param);
                            return;
                        } else if (res != null && res.containsKey("is_finished") && StringUtil.getBooleanValue(res,
                                "is_finished") && res.containsKey("ErrorCode") && StringUtil.getIntValue(res,
                                "ErrorCode") == 1) {
                            if (!mPickRoutes.isEmpty()) {
                                DialogJst.showError(mBaseActivity, StringUtil.getString(res, "message"), 3);
                                // Reload goes through the center's own presenter from init, not
                                // the presenter passed in.
                                mPickPresenter.getIView().reloadPickData(true);
                                if (!isFinishing) {
                                    mPickRoutes.clear();
                                    isFinishing = true;
                                }
                                return;
                            }
                        }
                        // Lack result: invalid route ids are removed and the returned routes
                        // merged, with the head allowed to be replaced because isPicked is true.
                        if (isLackPick && res != null) {
                            JSONArray invalidPreReduceId = StringUtil.getJSONArray(res.getJSONObject("Data"),
                                    "InvalidPreReduceId", null);
                            JSONArray pickRoutes = StringUtil.getJSONArray(res.getJSONObject("Data"), "PreReduceList",
                                    null);
                            convertPickRoutes(invalidPreReduceId, pickRoutes, true);
                            if (!mPickRoutes.isEmpty()) {
                                presenter.getIView().onPickSeedCheckToNext(true, "",
                                        getNextPickData(), pickWaveModel
                                                .IsCalcNext);
                            } else {
                                // With no routes left, the raw response itself goes to the view as
                                // the final data.
                                presenter.getIView().onPickSeedCheckToNext(true, "", res,
                                        pickWaveModel
                                                .IsCalcNext);
                            }
                        }

                    }

                    @Override
                    public void taskFailed(AsyncTask async, Throwable ex) {
                        if (!CallResponse.isNetError(async.getErrorCode())) {
                            OfflinePickUtil.INSTANCE.remove(mRequest);
                        }
                        offlineShowError(async, async.getErrorCode());

                    }
                });

                if (!mPickRoutes.isEmpty()) {
                    mTaskQueue.addTask(task);
                }
            }
            if (!isLackPick) {
                judgePickRouterIsFinish();
            }
        } else {
            if (mBaseActivity != null) {
                presenter.pickSeedCheckToNext(mBaseActivity, param.toJSONString(), pickWaveModel.IsCalcNext);
            }
        }
    }

    /**
     * 边拣边播-跳转-提交
     *
     * @param mBaseActivity
     * @param param
     * @param pickWaveModel
     * @param presenter
     */
    public void pickSeedCheckToNext(Activity mBaseActivity, JSONObject param,
                                    final OfflinePickReqBean.PickWaveBean pickWaveModel, final OfflinePickReqBean
                                            .PickSku pickSku, final boolean isLackPick, final
                                    ErpPickSeedCheckPresenter presenter) {
        // Same flow as the other new-presenter variant, but for the check screen; it also works
        // out a due quantity for logging only.
        DebugLog.d("requestCenter-pickSeedCheckToNext2", "------------边检边播变验货，提交接口 -- IErpLookSkuSeededCheckActivity-------------");
        if (isOffLineWave) {
            if (mPickRoutes.isEmpty()) {
                //没有拣货路线
            } else {
                final JSONObject nextPick = mPickRoutes.getJSONObject(0);
                BigDecimal total_qty; //应拣货
                // Due quantity: init_pick_qty when routes were prepared by this class, otherwise
                // the server's total_qty field.
                if (!nextPick.containsKey("init_pick_qty")) {
                    total_qty = nextPick.getBigDecimal("total_qty");
                } else {
                    total_qty = nextPick.getBigDecimal("init_pick_qty");
                }
                final BigDecimal maxPickQty = nextPick.getBigDecimal("qty");
                final BigDecimal curPickQty = param.getBigDecimal("qty");
                // Remaining = current qty minus picked; it is logged but does not change the flow,
                // because the head is removed anyway.
                final BigDecimal leftQty = DecimalUtil.subtract(maxPickQty, curPickQty);

                DebugLog.d("requestCenter-pickSeedCheckToNext", "当前：\n应拣数：" + total_qty + "\n待拣数：" + maxPickQty
                        + "\n当次拣货数：" + curPickQty + "\n剩余待拣数：" + leftQty);

                BigDecimal sku_picked_qty = DecimalUtil.add(nextPick.getBigDecimal("sku_picked_qty"),
                        curPickQty);
                nextPick.put("sku_picked_qty", sku_picked_qty);

                mPickRoutes.remove(0);
                mRemoveWppList.add(nextPick.getString("wpp_id"));
                refreshPickRoutsLeftQty(curPickQty);
                if (!isLackPick) {
                    if (mPickRoutes.isEmpty()) {
                        presenter.getIView().onPickSeedCheckToNext(true, "", nextPick, pickWaveModel
                                .IsCalcNext);
                    } else {
                        presenter.getIView().onPickSeedCheckToNext(true, "", getNextPickData(), pickWaveModel
                                .IsCalcNext);
                    }
                }

                pickSku.WppId = StringUtil.getIntValue(nextPick, "wpp_id");

                final OfflinePickBean mRequest = new OfflinePickBean();
                mRequest.skuId = StringUtil.getString(param, "skuId");
                mRequest.qty = StringUtil.getBigDecimal(param, "qty");
                mRequest.bin = StringUtil.getString(param, "bin");
                mRequest.waveId = mWaveId;
                mRequest.pickTime = StringUtil.getCurTime();
                mRequest.PickWaveModel = pickWaveModel;
                mRequest.PickSku = pickSku;
                OfflinePickUtil.INSTANCE.add(mRequest);

                AsyncTask task = new AsyncTask();
                List<Object> postParams = new ArrayList<>();
                param.put("WppId", nextPick.getString("wpp_id"));
                param.put("PickType", "PickOffLine"); //拣货标识
                postParams.add(param.toJSONString());
                task.setRequest(mBaseActivity, postParams);
                task.setPickBean(mRequest);
                task.setUrl(getWavePickUrl());
                task.setMethod("PickSeedCheckToNext");
                if (isLackPick) {
                    DialogJst.startLoading(mBaseActivity);
                }

                DebugLog.e("requestCenter-pickSeedCheckToNext", "Add task (" + task.getTaskId() + ") to queue");
                task.setUIListener(new Task.TaskListener() {
                    @Override
                    public void taskComplete(AsyncTask async, JSONObject res) {
                        if (isLackPick) {
                            DialogJst.stopLoading();
                        }
                        OfflinePickUtil.INSTANCE.remove(mRequest);
                        if (res != null && res.containsKey("IsHavePrereduceChange") && StringUtil.getBooleanValue
                                (res,
                                        "IsHavePrereduceChange")) {
                            changePickRoute(param);
                            return;
                        } else if (res != null && res.containsKey("is_finished") && StringUtil.getBooleanValue(res,
                                "is_finished") && res.containsKey("ErrorCode") && StringUtil.getIntValue(res,
                                "ErrorCode") == 1) {
                            if (!mPickRoutes.isEmpty()) {
                                // Ends the wave locally and returns, so the lack merge below is
                                // skipped.
                                DialogJst.showError(mBaseActivity, StringUtil.getString(res, "message"), 3);
                                mPickPresenter.getIView().reloadPickData(true);
                                if (!isFinishing) {
                                    mPickRoutes.clear();
                                    isFinishing = true;
                                }
                                return;
                            }
                        }
                        // Lack result: the returned Data section replaces the invalid routes, then
                        // the view gets the next route or the raw response when none remain.
                        if (isLackPick && res != null) {
                            JSONArray invalidPreReduceId = StringUtil.getJSONArray(res.getJSONObject("Data"),
                                    "InvalidPreReduceId", null);
                            JSONArray pickRoutes = StringUtil.getJSONArray(res.getJSONObject("Data"), "PreReduceList",
                                    null);
                            convertPickRoutes(invalidPreReduceId, pickRoutes, true);
                            if (!mPickRoutes.isEmpty()) {
                                presenter.getIView().onPickSeedCheckToNext(true, "",
                                        getNextPickData(), pickWaveModel
                                                .IsCalcNext);
                            } else {
                                presenter.getIView().onPickSeedCheckToNext(true, "", res,
                                        pickWaveModel
                                                .IsCalcNext);
                            }
                        }

                    }

                    @Override
                    public void taskFailed(AsyncTask async, Throwable ex) {
                        if (!CallResponse.isNetError(async.getErrorCode())) {
                            OfflinePickUtil.INSTANCE.remove(mRequest);
                        }
                        offlineShowError(async, async.getErrorCode());
                    }
                });

                if (!mPickRoutes.isEmpty()) {
                    mTaskQueue.addTask(task);
                }
            }
            if (!isLackPick) {
                judgePickRouterIsFinish();
            }
        } else {
            if (mBaseActivity != null) {
                presenter.pickSeedCheckToNext(mBaseActivity, param.toJSONString(), pickWaveModel.IsCalcNext);
            }
        }
    }

    /**
     * 边拣边播-验货
     *
     * @param param
     * @param pickWaveModel
     * @param presenter
     */
    public void pickSeedCheckToNext(JSONObject param, final OfflinePickReqBean.PickWaveBean pickWaveModel,
                                    final OfflinePickReqBean.PickSku pickSku, final JSONArray sockIds,
                                    final boolean isLackPick, final ErpPickPresenter presenter) {
        // With no routes, a lack submission still goes to adjustPickSeededQty directly, even
        // offline. Otherwise a non-lack pick follows the partial or finished rule with sockIds. A
        // lack pick leaves routes alone and queues AdjustPickSeededQty.
        DebugLog.d("requestCenter-pickSeedCheckToNext3", "------------pickSeedCheckToNext3-------------");
        if (isOffLineWave) {
            if (mPickRoutes.isEmpty()) {
                //没有拣货路线，缺货时直接调整已播数量
                if (isLackPick) {
                    presenter.adjustPickSeededQty(mCtx, param.toJSONString(), pickWaveModel.IsCalcNext, sockIds);
                }
            } else {
                final JSONObject nextPick = mPickRoutes.getJSONObject(0);
                if (!isLackPick) {
                    // Here the head's current qty is the due amount: qty 4 with 4 picked leaves 0,
                    // so the route is finished and removed.
                    BigDecimal total_qty = nextPick.getBigDecimal("qty");
                    final BigDecimal curPickQty = param.getBigDecimal("qty");
                    final BigDecimal leftQty = DecimalUtil.subtract(total_qty, curPickQty);

                    BigDecimal sku_picked_qty = DecimalUtil.add(nextPick.getBigDecimal("sku_picked_qty"),
                            curPickQty);
                    nextPick.put("sku_picked_qty", sku_picked_qty);

                    if (DecimalUtil.greaterThanZero(leftQty)) { //没有拣完当前sku
                        refreshPickRoutsLeftQty(1, curPickQty);
                        presenter.getIView().onPickSeedCheckToNext(true, "", getNextPickData(), pickWaveModel
                                .IsCalcNext, sockIds, false, false);

                    } else { //拣完
                        mPickRoutes.remove(0);
                        mRemoveWppList.add(nextPick.getString("wpp_id"));
                        refreshPickRoutsLeftQty(curPickQty);
                        if (mPickRoutes.isEmpty()) {
                            presenter.getIView().onPickSeedCheckToNext(true, "", nextPick, pickWaveModel
                                    .IsCalcNext, sockIds, false, true);

                        } else {
                            presenter.getIView().onPickSeedCheckToNext(true, "", getNextPickData(), pickWaveModel
                                    .IsCalcNext, sockIds, false, false);
                        }
                    }
                    // Stored for a later lack submission, which does not read the head itself.
                    mWppId = StringUtil.getIntValue(nextPick, "wpp_id");
                }

                // For a lack submission this is the wpp_id of the last non-lack pick, or 0 if none
                // has happened yet on this instance.
                pickSku.WppId = mWppId;

                final OfflinePickBean mRequest = new OfflinePickBean();
                mRequest.skuId = StringUtil.getString(param, "skuId");
                mRequest.qty = StringUtil.getBigDecimal(param, "qty");
                mRequest.bin = StringUtil.getString(param, "bin");
                mRequest.waveId = mWaveId;
                mRequest.pickTime = StringUtil.getCurTime();
                mRequest.PickWaveModel = pickWaveModel;
                mRequest.PickSku = pickSku;

                OfflinePickUtil.INSTANCE.add(mRequest);

                AsyncTask task = new AsyncTask();
                List<Object> postParams = new ArrayList<>();
                param.put("WppId", mWppId);
                param.put("PickType", "PickOffLine"); //拣货标识
                postParams.add(param.toJSONString());
                task.setRequest(mCtx, postParams);
                task.setPickBean(mRequest);
                task.setUrl(getWavePickUrl());
                // One queued task serves both cases; only the aspx method name differs.
                task.setMethod(isLackPick ? "AdjustPickSeededQty" : "PickSeedCheckToNext");
                if (isLackPick) {
                    DialogJst.startLoading(mCtx);
                }

                DebugLog.e("requestCenter-pickSeedCheckToNext", "Add task (" + task.getTaskId() + ") to queue");
                task.setUIListener(new Task.TaskListener() {
                    @Override
                    public void taskComplete(AsyncTask async, JSONObject res) {
                        if (isLackPick) {
                            DialogJst.stopLoading();
                        }
                        OfflinePickUtil.INSTANCE.remove(mRequest);
                        if (res != null && res.containsKey("IsHavePrereduceChange") && StringUtil.getBooleanValue
                                (res,
                                        "IsHavePrereduceChange")) {
                            changePickRoute(param);
                            return;
                        } else if (res != null && res.containsKey("is_finished") && StringUtil.getBooleanValue(res,
                                "is_finished") && res.containsKey("ErrorCode") && StringUtil.getIntValue(res,
                                "ErrorCode") == 1) {
                            if (!mPickRoutes.isEmpty()) {
                                DialogJst.showError(mCtx, StringUtil.getString(res, "message"), 3);
                                // Reloads through the presenter passed in, unlike the
                                // activity-based variants, which use the center's own presenter.
                                presenter.getIView().reloadPickData(true);
                                if (!isFinishing) {
                                    mPickRoutes.clear();
                                    isFinishing = true;
                                }
                                return;
                            }
                        }
                        if (isLackPick && res != null) {
                            JSONArray invalidPreReduceId = StringUtil.getJSONArray(res.getJSONObject("Data"),
                                    "InvalidPreReduceId", null);
                            JSONArray pickRoutes = StringUtil.getJSONArray(res.getJSONObject("Data"), "PreReduceList",
                                    null);
                            // Lack response: routes rebuilt from Data; the last view argument is
                            // true only when no routes are left.
                            convertPickRoutes(invalidPreReduceId, pickRoutes, true);
                            if (!mPickRoutes.isEmpty()) {
                                presenter.getIView().onPickSeedCheckToNext(true, "", getNextPickData(),
                                        pickWaveModel
                                                .IsCalcNext, sockIds, true, false);
                            } else {
                                presenter.getIView().onPickSeedCheckToNext(true, "", res, pickWaveModel
                                        .IsCalcNext, sockIds, true, true);
                            }
                        }

                    }

                    @Override
                    public void taskFailed(AsyncTask async, Throwable ex) {
                        if (mTaskQueue.isEmpty()) {
                            if (mCtx != null) {
                                DialogJst.stopLoading();
                            }
                        }
                        if (!CallResponse.isNetError(async.getErrorCode())) {
                            OfflinePickUtil.INSTANCE.remove(mRequest);
                        }
                        offlineShowError(async, async.getErrorCode());
                    }
                });

                if (!mPickRoutes.isEmpty()) {
                    mTaskQueue.addTask(task);
                }
            }
            if (!isLackPick) {
                judgePickRouterIsFinish();
            }
        } else {
            // Online: a lack pick adjusts seeded quantities, otherwise a normal check submission,
            // both with the socket ids.
            if (mCtx != null) {
                if (isLackPick) {
                    presenter.adjustPickSeededQty(mCtx, param.toJSONString(), pickWaveModel.IsCalcNext, sockIds);
                } else {
                    presenter.pickSeedCheckToNext(mCtx, param.toJSONString(), pickWaveModel.IsCalcNext, sockIds);
                }
            }
        }
    }

    /**
     * 边拣边播-验货
     *
     * @param mBaseActivity
     * @param param
     * @param pickWaveModel
     * @param presenter
     */
    public void pickSeedCheckToNext(Activity mBaseActivity, JSONObject param,
                                    final OfflinePickReqBean.PickWaveBean pickWaveModel, final OfflinePickReqBean
                                            .PickSku pickSku, final JSONArray sockIds,
                                    final boolean isLackPick, final ErpPickSeedChangeLackPresenter presenter) {
        // Same shape as the ErpPickPresenter sockIds variant, but the queued method is always
        // AdjustPickSeededQty and the view callback takes one boolean fewer. The empty-routes case
        // does nothing offline.
        DebugLog.d("requestCenter-pickSeedCheckToNext3", "------------pickSeedCheckToNext3-------------");
        if (isOffLineWave) {
            if (mPickRoutes.isEmpty()) {
                //没有拣货路线
            } else {
                final JSONObject nextPick = mPickRoutes.getJSONObject(0);
                if (!isLackPick) {
                    BigDecimal total_qty; //应拣货
                    // Due amount for the log line: init_pick_qty if set, otherwise the server's
                    // total_qty.
                    if (!nextPick.containsKey("init_pick_qty")) {
                        total_qty = nextPick.getBigDecimal("total_qty");
                    } else {
                        total_qty = nextPick.getBigDecimal("init_pick_qty");
                    }
                    final BigDecimal maxPickQty = nextPick.getBigDecimal("qty");
                    final BigDecimal curPickQty = param.getBigDecimal("qty");
                    final BigDecimal leftQty = DecimalUtil.subtract(maxPickQty, curPickQty);
                    DebugLog.d("requestCenter-pickSeedCheckToNext", "当前：\n应拣数：" + total_qty + "\n待拣数：" + maxPickQty
                            + "\n当次拣货数：" + curPickQty + "\n剩余待拣数：" + leftQty);

                    BigDecimal sku_picked_qty = DecimalUtil.add(nextPick.getBigDecimal("sku_picked_qty"),
                            curPickQty);
                    nextPick.put("sku_picked_qty", sku_picked_qty);

                    // Partial pick: head kept and later entries lowered; a full pick removes the
                    // head and lowers all remaining entries.
                    if (DecimalUtil.greaterThanZero(leftQty)) { //没有拣完当前sku
                        DebugLog.w("requestCenter-pickSeedCheckToNext", param.getString("skuId") + " 还没拣完");
                        refreshPickRoutsLeftQty(1, curPickQty);
                        presenter.getIView().onPickSeedCheckToNext(true, "", getNextPickData(), pickWaveModel
                                .IsCalcNext, sockIds, false);
                    } else { //拣完
                        DebugLog.i("requestCenter-pickSeedCheckToNext", param.getString("skuId") + " 拣货完成，入队列");
                        mPickRoutes.remove(0);
                        mRemoveWppList.add(nextPick.getString("wpp_id"));
                        refreshPickRoutsLeftQty(curPickQty);
                        if (mPickRoutes.isEmpty()) {
                            presenter.getIView().onPickSeedCheckToNext(true, "", nextPick, pickWaveModel
                                    .IsCalcNext, sockIds, false);
                        } else {
                            presenter.getIView().onPickSeedCheckToNext(true, "", getNextPickData(), pickWaveModel
                                    .IsCalcNext, sockIds, false);
                        }
                    }
                    mWppId = StringUtil.getIntValue(nextPick, "wpp_id");
                }

                pickSku.WppId = mWppId;

                final OfflinePickBean mRequest = new OfflinePickBean();
                mRequest.skuId = StringUtil.getString(param, "skuId");
                mRequest.qty = StringUtil.getBigDecimal(param, "qty");
                mRequest.bin = StringUtil.getString(param, "bin");
                mRequest.waveId = mWaveId;
                mRequest.pickTime = StringUtil.getCurTime();
                mRequest.PickWaveModel = pickWaveModel;
                mRequest.PickSku = pickSku;

                OfflinePickUtil.INSTANCE.add(mRequest);

                AsyncTask task = new AsyncTask();
                List<Object> postParams = new ArrayList<>();
                param.put("WppId", mWppId);
                param.put("PickType", "PickOffLine"); //拣货标识
                postParams.add(param.toJSONString());
                task.setRequest(mBaseActivity, postParams);
                task.setPickBean(mRequest);
                task.setUrl(getWavePickUrl());
                task.setMethod("AdjustPickSeededQty");
                if (isLackPick) {
                    DialogJst.startLoading(mBaseActivity);
                }

                DebugLog.e("requestCenter-pickSeedCheckToNext", "Add task (" + task.getTaskId() + ") to queue");
                task.setUIListener(new Task.TaskListener() {
                    @Override
                    public void taskComplete(AsyncTask async, JSONObject res) {
                        if (isLackPick) {
                            DialogJst.stopLoading();
                        }
                        OfflinePickUtil.INSTANCE.remove(mRequest);
                        if (res != null && res.containsKey("IsHavePrereduceChange") && StringUtil.getBooleanValue
                                (res,
                                        "IsHavePrereduceChange")) {
                            changePickRoute(param);
                            return;
                        } else if (res != null && res.containsKey("is_finished") && StringUtil.getBooleanValue(res,
                                "is_finished") && res.containsKey("ErrorCode") && StringUtil.getIntValue(res,
                                "ErrorCode") == 1) {
                            // Finished-wave response: message and one-time clearing of routes,
                            // with no view reload in this variant.
                            if (!mPickRoutes.isEmpty()) {
                                DialogJst.showError(mBaseActivity, StringUtil.getString(res, "message"), 3);
                                if (!isFinishing) {
                                    mPickRoutes.clear();
                                    isFinishing = true;
                                }
                                return;
                            }
                        }
                        if (isLackPick && res != null) {
                            JSONArray invalidPreReduceId = StringUtil.getJSONArray(res.getJSONObject("Data"),
                                    "InvalidPreReduceId", null);
                            JSONArray pickRoutes = StringUtil.getJSONArray(res.getJSONObject("Data"), "PreReduceList",
                                    null);
                            convertPickRoutes(invalidPreReduceId, pickRoutes, true);
                            if (!mPickRoutes.isEmpty()) {
                                presenter.getIView().onPickSeedCheckToNext(true, "",
                                        getNextPickData(), pickWaveModel
                                                .IsCalcNext, sockIds, true);
                            } else {
                                presenter.getIView().onPickSeedCheckToNext(true, "", res
                                                , pickWaveModel
                                                .IsCalcNext,
                                        sockIds, true);
                            }
                        }

                    }

                    @Override
                    public void taskFailed(AsyncTask async, Throwable ex) {
                        if (mTaskQueue.isEmpty()) {
                            if (mBaseActivity != null) {
                                DialogJst.stopLoading();
                            }
                        }
                        if (!CallResponse.isNetError(async.getErrorCode())) {
                            OfflinePickUtil.INSTANCE.remove(mRequest);
                        }
                        offlineShowError(async, async.getErrorCode());
                    }
                });
                // This variant queues its task even when the last route has just been removed.
                mTaskQueue.addTask(task);
            }
            if (!isLackPick) {
                judgePickRouterIsFinish();
            }
        } else {
            if (mBaseActivity != null) {
                presenter.pickSeedCheckToNext(mBaseActivity, param.toJSONString(), pickWaveModel.IsCalcNext,
                        sockIds);
            }
        }
    }

    /**
     * 抽提-跳转
     *  @param param
     * @param reqBean
     * @param isPickSeed
     */
    public void skipPick(JSONObject param, OfflinePickReqBean reqBean, boolean isPickSeed, boolean order_pick, final
    ErpPickPresenter presenter) {

        // Offline skip: the head is dropped at once and remembered, then a web API Skip request is
        // queued with loading shown. Its response is checked for transport errors and
        // pickStatusCode, then merged into routes. Online, the presenter skips.
        initPickFinishSum(reqBean);

        if (isOffLineWave) {
            if (!mPickRoutes.isEmpty()) {
                final JSONObject curPick = mPickRoutes.getJSONObject(0);
                mRemoveWppList.add(curPick.getString("wpp_id"));

                mPickRoutes.remove(0);
            }

            DialogJst.startLoading(mCtx);
            AsyncTask task = new AsyncTask();
            List<Object> postParams = new ArrayList<>();
            postParams.add(param.toJSONString());
            task.setRequest(mCtx, postParams);
            task.setUrl("/webapi/WmsApi/Pick/Skip");
            task.setPickReqBean(reqBean);
            task.setIsWebApi(true);

            task.setUIListener(new Task.TaskListener() {
                @Override
                public void taskComplete(AsyncTask async, JSONObject res) {
                    DialogJst.stopLoading();
                    // A null body is treated as a malformed response; loading has already been
                    // stopped above.
                    if (res == null) {
                        DialogJst.showError(mCtx, "服务器返回数据错误，请退出重试", 3);
                        return;
                    }

                    if (async.getErrorCode() > 0) {
                        DialogJst.showError(mCtx, async.getErrorMsg(), 3);
                        presenter.getIView().reloadPickData(true);
                        isShowError = true;
                        return;
                    }
                    if (res != null && res.containsKey("pickStatusCode") && StringUtil.getIntValue(res,
                            "pickStatusCode") > 0) {
                        pickErrorCode(StringUtil.getIntValue(res, "pickStatusCode"), async.getErrorMsg(), null);
                        return;
                    }

                    // The web API reports invalid routes in errorPickRequestSkuModels and
                    // replacements in changePreReduceStocks, unlike the aspx Data layout.
                    JSONArray invalidPreReduceId = StringUtil.getJSONArray(res, "errorPickRequestSkuModels", null);
                    JSONArray pickRoutes = StringUtil.getJSONArray(res, "changePreReduceStocks", null);
                    convertPickRoutes(invalidPreReduceId, pickRoutes, true);

                    if (!mPickRoutes.isEmpty()) {
                        presenter.getIView().onSkipBin(true, "", getNextPickData());
                    } else {
                        // The old seed flow turned off the automatic finish check, so a skip that
                        // empties the routes runs it here with a queue size of 0.
                        if (!isFinishing && isPickSeedOld) {
                            judgePickRouterIsFinish(0);
                        }
                    }
                }

                @Override
                public void taskFailed(AsyncTask async, Throwable ex) {
                    // Loading is stopped only when the queue is empty; otherwise a later task's
                    // callback stops it.
                    if (mTaskQueue.isEmpty()) {
                        if (mCtx != null) {
                            DialogJst.stopLoading();
                        }
                    }
                    offlineShowError(async, async.getErrorCode());
                }
            });
            // Queued even if the skipped route was the last one, because the server must still
            // record the skip.
            mTaskQueue.addTask(task);

        } else {
            presenter.skip(mCtx, reqBean);
        }
    }

    public void skipPickRoute(JSONObject param, boolean isPickSeed, boolean order_pick, final
    ErpPickPresenter presenter) {

        // The method name is used only on the online path; offline always queues SkipPickRoute.
        String method = isPickSeed ? "SkipPickSeedJson" : "SkipJson";
        String url = "/app/wms/wave/pickwave.aspx?order_pick=" + String.valueOf(order_pick).toLowerCase();
        if (isOffLineWave) {
            if (!mPickRoutes.isEmpty()) {
                final JSONObject curPick = mPickRoutes.getJSONObject(0);
                mRemoveWppList.add(curPick.getString("wpp_id"));

                mPickRoutes.remove(0);
            }

            DialogJst.startLoading(mCtx);
            AsyncTask task = new AsyncTask();
            List<Object> postParams = new ArrayList<>();
            postParams.add(param.toJSONString());
            task.setRequest(mCtx, postParams);
            task.setUrl(url);
            task.setMethod("SkipPickRoute");

            task.setUIListener(new Task.TaskListener() {
                @Override
                public void taskComplete(AsyncTask async, JSONObject res) {
                    DialogJst.stopLoading();
                    if (res == null) {
                        DialogJst.showError(mCtx, "服务器返回数据错误，请退出重试", 3);
                        return;
                    }

                    // The aspx response nests invalid ids and new routes under Data; a missing
                    // Data section makes both arrays null, and the merge then changes nothing.
                    JSONArray invalidPreReduceId = StringUtil.getJSONArray(res.getJSONObject("Data"),
                            "InvalidPreReduceId", null);
                    JSONArray pickRoutes = StringUtil.getJSONArray(res.getJSONObject("Data"), "PreReduceList", null);
                    convertPickRoutes(invalidPreReduceId, pickRoutes, true);

                    if (!mPickRoutes.isEmpty()) {
                        presenter.getIView().onSkipBin(true, "", getNextPickData());
                    } else {
                        // Same rule as skipPick: only the old seed flow needs the finish check
                        // started here.
                        if (!isFinishing && isPickSeedOld) {
                            judgePickRouterIsFinish(0);
                        }
                    }
                }

                @Override
                public void taskFailed(AsyncTask async, Throwable ex) {
                    if (mTaskQueue.isEmpty()) {
                        if (mCtx != null) {
                            DialogJst.stopLoading();
                        }
                    }
                    offlineShowError(async, async.getErrorCode());
                }
            });
            mTaskQueue.addTask(task);

        } else {
            presenter.skipPick(mCtx, param.toJSONString(), url, method);
        }
    }

    /**
     * 提交最后一条拣货数据以及汇总接口
     */
    public void judgePickRouterIsFinish() {
        // Passes the queue length, or 0 when the queue is missing or empty, so the size check
        // below can tell whether requests are still pending.
        if (mTaskQueue != null && !mTaskQueue.isEmpty()) {
            judgePickRouterIsFinish(mTaskQueue.getSize());
        } else {
            judgePickRouterIsFinish(0);
        }
    }

    public void judgePickRouterIsFinish(int size) {
        // While routes remain and the screen is not closing early, the only action is to hide the
        // progress dialog.
        if (mPickRoutes != null && !mPickRoutes.isEmpty() && !isUnFinish) {
            hideRequestLoading();
            return;
        }

        // With routes exhausted and backed-up picks pending, the upload is marked in progress and
        // the progress dialog shown. The batch starts now only if the queue is empty; otherwise
        // onQueueSizeChanged starts it when the queue changes. Example: 3 pending SKUs and 2
        // queued tasks show the count and defer the upload.
        if (!isPickLastCommit && !isUnFinish && getDataListSize() > 0 && !DialogJst.isShowing()) {
            isPickLastCommit = true;
            showRequestLoading(getDataListSize() + "条拣货数据正在提交中，请等待");
            if (mTaskQueue.isEmpty()) { // 离线拣货提交数据
                if (isWebApi) {
                    pickPick();
                } else {
                    pickForIgnoreWaveStatus();
                }
            }
        } else {
            // An early exit wins over uploading: the flag is cleared and the activity closed.
            if (isUnFinish) {
                isUnFinish = false;
                mCtx.finish();
            } else if (!isPickLastCommit && size == 0 && progressDialog == null) {
                // 发起汇总接口
                pickLastCheck(mCtx);
            }
        }
    }

    /**
     * Marks the offline API unfinished before requesting, so isOfflineQueueComplete reports false
     * until a caller calls setOfflineApiFinish.
     */
    public void pickLastCheck(Activity ctx) {
        isOfflinApiFinish = false;

        showRequestLoading("发起汇总接口请求");
        DebugLog.d("requestCenter-judgePickRouterIsFinish", "发起汇总接口请求");


        if (isWebApi) {
            // The web API summary sends the bean filled by init and initPickFinishSum; the aspx
            // variant needs only the context.
            mPickPresenter.pickFinishSum(ctx, mPickFinishSumBean);
        } else {
            mPickPresenter.pickLastCheck(ctx);
        }
    }

    public void setOfflineApiFinish(boolean offlineApiFinish) {
        isOfflinApiFinish = offlineApiFinish;
    }

    /**
     * True only when the queue exists, holds no tasks and the summary has been marked finished; a
     * missing queue counts as incomplete.
     */
    public boolean isOfflineQueueComplete() {

        if (mTaskQueue != null) {
            if (mTaskQueue.getTaskQueue().size() == 0) {
                return isOfflinApiFinish;
            }
        }
        return false;
    }

    /**
     * Reused across calls and set to null only by the upload paths and the resubmit button.
     * hideRequestLoading keeps the reference, so the summary branch of judgePickRouterIsFinish,
     * which needs null, stays closed until one of those paths clears it.
     */
    ProgressDialog progressDialog = null;

    /**
     * Does nothing when the activity is finishing; otherwise updates title and message on the one
     * shared dialog and shows it.
     */
    public void showRequestLoading(String msg) {

        if (null != mCtx && mCtx.isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mCtx);
        }
        progressDialog.setTitle("正在拣货提交，请耐心等待，并保持网络畅通");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(msg);
        if (isUnFinish) {
            // The resubmit button is added only during an early exit: it closes the screen with a
            // slide animation if the exit flag has cleared meanwhile, and otherwise reopens the
            // same message unless a network error is flagged.
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, SpKeyUtil.getString(R.string.background_resubmit), new
                    DialogInterface.OnClickListener
                            () {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (!isUnFinish) {
                                progressDialog.dismiss();
                                progressDialog = null;
                                mCtx.finish();
                                mCtx.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                            } else {
                                progressDialog.dismiss();
                                progressDialog = null;
                                if (!isNetError) {
                                    showRequestLoading(msg);
                                }
                            }
                        }
                    });
        }
        if (mCtx != null && !mCtx.isFinishing() && progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * Confirm clears the network error flag and explains that unsent picks are kept locally.
     * Cancel retries: another upload while backed-up picks remain, otherwise straight to the
     * summary.
     */
    private void showNetErrorDialog() {
        DialogJst.sendConfrimMessageOfflineError(mCtx, "数据提交失败！请确认网络良好后，点击重新提交", false, new DialogJst
                .OnActionListener() {
            @Override
            public void onConfirm() {
                isNetError = false;
                showGoToOfflineList();
            }

            @Override
            public void onCancel() {
                if (getDataListSize() > 0) {
                    showRequestLoading(getDataListSize() + "条拣货数据正在提交中，请等待");
                    if (isWebApi) {
                        pickPick();
                    } else {
                        pickForIgnoreWaveStatus();
                    }
                } else {
                    pickLastCheck(mCtx);
                }
            }
        });
    }

    /**
     * After the notice is confirmed, the view opens the list of unsubmitted offline picks.
     */
    private void showGoToOfflineList() {
        DialogJst.sendConfrimMessage(mCtx, "未上传数据将会存入PDA拣货模块的未提交拣货数据中，为了保证库存及批次数据准确，请及时提交。", "确认",
                false,
                new DialogJst.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        mPickPresenter.getIView().onGoToOfflineList();
                    }
                });
    }

    /**
     * Dismisses without setting the reference to null, so a later showRequestLoading shows the
     * same dialog again.
     */
    public void hideRequestLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 从index开始扣减拣货路线的剩余数量，最小为0
     */
    private void refreshPickRoutsLeftQty(int index, BigDecimal curPickQty) {
        // Subtracts the picked amount from left_qty from index to the end, clamped at zero:
        // left_qty values 4 and 1 with 3 picked become 1 and 0. An index past the last entry
        // changes nothing.
        if (mPickRoutes == null || mPickRoutes.isEmpty() || index > mPickRoutes.size() - 1) return;
        for (int i = index; i < mPickRoutes.size(); i++) {
            JSONObject pickRout = mPickRoutes.getJSONObject(i);
            BigDecimal leftQty = DecimalUtil.subtract(pickRout.getBigDecimal("left_qty"), curPickQty);
            if (DecimalUtil.smallerThanZero(leftQty)) {
                leftQty = BigDecimal.ZERO;
            }
            pickRout.put("left_qty", leftQty);
        }
    }

    /**
     * 扣减全部拣货路线的剩余数量
     */
    private void refreshPickRoutsLeftQty(BigDecimal curPickQty) {
        // Whole-list form, used after the head has been removed so that index 0 is already the
        // next route.
        refreshPickRoutsLeftQty(0, curPickQty);
    }

    /**
     * 拣货路线错误调换拣货路线
     *
     * @param param
     */
    public void changePickRoute(JSONObject param) {
        // Queues an aspx ChangePickRoutes request for the wave named by the param's waveId, then
        // merges the result with isPicked false, so the route currently shown at the head is not
        // swapped.
        AsyncTask task = new AsyncTask();
        List<Object> postParams = new ArrayList<>();
        JSONObject params = new JSONObject();
        params.put("WaveId", StringUtil.getString(param, "waveId"));
        params.put("IsReverse", false);
        postParams.add(params.toJSONString());
        task.setUrl(getWavePickUrl());
        task.setMethod("ChangePickRoutes");
        task.setRequest(mCtx, postParams);
        task.setUIListener(new Task.TaskListener() {
            @Override
            public void taskComplete(AsyncTask async, JSONObject res) {
                JSONArray invalidPreReduceId = StringUtil.getJSONArray(res.getJSONObject("Data"),
                        "InvalidPreReduceId", null);
                JSONArray pickRoutes = StringUtil.getJSONArray(res.getJSONObject("Data"), "PreReduceList", null);
                // No route list in the response means nothing to merge; the invalid ids are
                // ignored too in that case.
                if (pickRoutes == null) {
                    return;
                }
                convertPickRoutes(invalidPreReduceId, pickRoutes, false);
            }

            @Override
            public void taskFailed(AsyncTask async, Throwable ex) {
                offlineShowError(async, async.getErrorCode());
            }
        });
        mTaskQueue.addTask(task);
    }

    /**
     * 获取提交的数据个数
     *
     * @return
     */
    private int getDataListSize() {
        // Counts SKUs in the newest backup record only: entries with localStatus 0, or the single
        // entry when the list has at most one. Statuses 0, 1, 0 give 2; one SKU with status 1
        // gives 1.
        List<OfflinePickBean> beans = getData();
        int mSizeList = 0;
        if (beans == null || beans.isEmpty()) {
            return mSizeList;
        }
        List<OfflinePickReqBean.PickSku> skus = beans.get(beans.size() - 1).PickSkuList;
        for (int k = 0; k < skus.size(); k++) {
            if (skus.get(k).localStatus == 0 || skus.size() <= 1) {
                mSizeList++;
            }
        }
        return mSizeList;
    }

    /**
     * web-抽单提交
     */
    public void pickForIgnoreWaveStatus() {
        List<Object> postParams = new ArrayList<>();
        OfflinePickReqBean pickBean = new OfflinePickReqBean();
        List<OfflinePickReqBean.PickSku> pickSkus = new ArrayList<>();
        int wpp_id = 0;

        final List<OfflinePickBean> data = getData();
        if (data == null || data.isEmpty()) {
            isPickLastCommit = false;
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            return;
        }
        List<OfflinePickReqBean.PickSku> list = data.get(data.size() - 1).PickSkuList;
        final OfflinePickReqBean.PickWaveBean PickWaveModel = data.get(data.size() - 1).PickWaveModel;
        // A backup from another wave is not sent here; the upload flag is cleared and the dialog
        // closed.
        if (mWaveId != PickWaveModel.WaveId) {
            isPickLastCommit = false;
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            return;
        }
        pickBean.waveId = PickWaveModel.WaveId;
        pickBean.PartnerBId = PickWaveModel.PartnerBId;
        pickBean.pickType = PickWaveModel.pickType;
        pickBean.waveType = PickWaveModel.waveType;
        pickBean.IsPickInvert = PickWaveModel.IsPickInvert;
        pickBean.IsCalcNext = PickWaveModel.IsCalcNext;
        pickBean.PickSkuList = new ArrayList<>();
        // Every backed-up SKU is sent, and the request's WppId ends up as the last SKU's, or 0 for
        // an empty list.
        for (int j = 0; j < list.size(); j++) {
            wpp_id = list.get(j).WppId;
            pickSkus.add(list.get(j));
        }
        pickBean.PickSkuList.addAll(pickSkus);
        pickBean.WppId = wpp_id;

        postParams.add(JSONObject.toJSONString(pickBean));

        String url = getWavePickUrl();
        isPickLastCommit = true;
        JustRequestUtil.post(mCtx, url, "PickForIgnoreWaveStatus", postParams, false,
                new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response, String msg) {
                        isPickLastCommit = false;

                        // 移除wave
                        if (!data.isEmpty()) {
                            // Removes the uploaded record from backup so a retry or a later wave
                            // does not send it again.
                            OfflinePickUtil.INSTANCE.removeWave(data.get(data.size() - 1));
                        }

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        DialogJst.showError(mCtx, "拣货数据上传完毕", 1);
                        pickLastCheck(mCtx);
                    }

                    @Override
                    public void onFailure(final int errorCode, String errorMsg) {
                        // isPickLastCommit stays true on failure, so the finish check starts
                        // nothing new until the retry dialog is answered.
                        showNetErrorDialog();
                    }
                });

    }

    /**
     * 新提交
     */
    public void pickPick() {
        // Same batch building and wave check as pickForIgnoreWaveStatus, but the bean is wrapped
        // in BaseReqBean and posted to the web API Pick endpoint. A response that is not a success
        // clears the upload flag and shows the server message.
        final List<Object> postParams = new ArrayList<>();
        OfflinePickReqBean pickBean = new OfflinePickReqBean();
        List<OfflinePickReqBean.PickSku> pickSkus = new ArrayList<>();
        int wpp_id = 0;
        final List<OfflinePickBean> data = getData();
        if (data == null || data.isEmpty()) {
            isPickLastCommit = false;
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            return;
        }
        List<OfflinePickReqBean.PickSku> list = data.get(data.size() - 1).PickSkuList;
        OfflinePickReqBean.PickWaveBean PickWaveModel = data.get(data.size() - 1).PickWaveModel;
        if (mWaveId != PickWaveModel.WaveId) {
            isPickLastCommit = false;
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            return;
        }
        pickBean.waveId = PickWaveModel.WaveId;
        pickBean.PartnerBId = PickWaveModel.PartnerBId;
        pickBean.pickType = PickWaveModel.pickType;
        pickBean.waveType = PickWaveModel.waveType;
        pickBean.IsPickInvert = PickWaveModel.IsPickInvert;
        pickBean.IsCalcNext = PickWaveModel.IsCalcNext;
        pickBean.PickSkuList = new ArrayList<>();
        for (int j = 0; j < list.size(); j++) {
            wpp_id = list.get(j).WppId;
            pickSkus.add(list.get(j));
        }
        pickBean.PickSkuList.addAll(pickSkus);
        pickBean.WppId = wpp_id;
        postParams.add(JSONObject.toJSONString(pickBean));
        isPickLastCommit = true;
        BaseReqBean baseReq = new BaseReqBean<OfflinePickReqBean>(pickBean);
        JustRequestUtil.postWebapi(mCtx, "/webapi/WmsApi/Pick/Pick", baseReq, new DataListener<JSONObject>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<JSONObject> baseResponse) {
                if (baseResponse.isSuccess()) {
                    // 移除wave
                    if (!data.isEmpty()) {
                        OfflinePickUtil.INSTANCE.removeWave(data.get(data.size() - 1));
                    }

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    DialogJst.showError(mCtx, "拣货数据上传完毕", 1);
                    pickLastCheck(mCtx);
                } else {
                    // A server-side rejection ends the upload attempt, so the finish check may
                    // start a new one later.
                    isPickLastCommit = false;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    DialogJst.showError(mCtx, baseResponse.msg, 3);
                }
            }

            @Override
            public void onFailure(int eventId, BaseResponse<JSONObject> baseResponse) {
                // Transport failure keeps isPickLastCommit set and hands retry or offline storage
                // to the user's choice.
                showNetErrorDialog();
            }
        });
    }

    /**
     * 更改拣货路线
     *
     * @param InvalidPreReduceId
     * @param pickRoutes
     */
    public void convertPickRoutes(JSONArray InvalidPreReduceId, JSONArray pickRoutes, boolean isPicked) {
        // Merges a server route update into mPickRoutes. It stamps init_pick_qty, drops entries
        // still being handled by queued tasks, and removes invalid ids. Known wpp_ids are
        // replaced, new ones inserted after the head, and the result sorted by sort.
        boolean isOnlyAdd = false;
        JSONArray mPickAddRoutes = null;
        if (pickRoutes != null && !pickRoutes.isEmpty()) {
            preparePickRoutes(pickRoutes);
        }

        // 新增数据除去已经在任务队列中的数据
        if (pickRoutes != null && !pickRoutes.isEmpty()) {
            // Removing from mPickAddRoutes also shrinks pickRoutes, since both names refer to one
            // array; it iterates backwards so removals do not shift unvisited indexes.
            mPickAddRoutes = pickRoutes;
            for (int i = mPickAddRoutes.size() - 1; i >= 0; i--) {
                String wpp_id = mPickAddRoutes.getJSONObject(i).getString("wpp_id");
                if (mTaskQueue.getTaskIdSet().contains(wpp_id)) {
                    mPickAddRoutes.remove(i);
                }
            }

        }

        //根据wppId移除错误的数据
        if (InvalidPreReduceId != null && !InvalidPreReduceId.isEmpty()) {
            // Invalid ids are compared as strings, and every matching entry is removed and
            // remembered so a later reload leaves it out.
            for (int j = 0; j < InvalidPreReduceId.size(); j++) {
                String wppId = InvalidPreReduceId.get(j).toString();

                if (!mPickRoutes.isEmpty()) {
                    for (int k = mPickRoutes.size() - 1; k >= 0; k--) {
                        if (TextUtils.equals(mPickRoutes.getJSONObject(k).getString("wpp_id"), wppId)) {
                            mRemoveWppList.add(wppId);
                            mPickRoutes.remove(k);
                        }
                    }
                }
            }
        }

        JSONArray canInsertInPickRoutes = new JSONArray();
        JSONArray canAddInPickRoutes = new JSONArray();
        if (pickRoutes != null && !pickRoutes.isEmpty()) {
            for (int i = 0; i < pickRoutes.size(); i++) {
                JSONObject route = pickRoutes.getJSONObject(i);
                //server返回的pickRoutes中是否有wpp_id在mPickRoutes中，如果有则替换，没有则追加
                if (isExitInPickRoutes(route.getString("wpp_id"), mPickRoutes)) {
                    canInsertInPickRoutes.add(route);
                } else {
                    canAddInPickRoutes.add(route);
                }
            }
        }

        DebugLog.d("requestCenter-convertPickRoutes", "替换 " + canInsertInPickRoutes.size() + "条，新增 " +
                canAddInPickRoutes.size() + " 条");
        for (int i = 0; i < canInsertInPickRoutes.size(); i++) {
            String wppId = canInsertInPickRoutes.getJSONObject(i).getString("wpp_id");
            for (int j = 0; j < mPickRoutes.size(); j++) {
                if (TextUtils.equals(mPickRoutes.getJSONObject(j).getString("wpp_id"), wppId)) {
                    // The head (j == 0) is replaced only when isPicked is true, so a refresh from
                    // changePickRoute leaves the route on screen as it is.
                    if (j > 0 || isPicked) {
                        mPickRoutes.set(j, canInsertInPickRoutes.getJSONObject(i));
                    }
                }
            }
        }

        if (!canAddInPickRoutes.isEmpty()) {
            if (mPickRoutes.isEmpty()) {
                mPickRoutes.addAll(canAddInPickRoutes);
            } else {
                // New routes go after the current head; the sort below can still move them and the
                // head.
                mPickRoutes.addAll(1, canAddInPickRoutes);
                isOnlyAdd = true;
            }
        } else {
            // isOnlyAdd is false only when new routes arrived into an empty list, and only that
            // case reloads the view below.
            isOnlyAdd = true;
        }

        if (!mPickRoutes.isEmpty()) {
            // Replaces mPickRoutes with a new array, so a reference taken earlier from
            // getPickRoutes or handed to init no longer follows later changes.
            mPickRoutes = sortJsonArray(mPickRoutes);
        }
        //直接刷新数据
        if (!isOnlyAdd && !mPickRoutes.isEmpty()) {
            mPickPresenter.getIView().reloadPickData(false);
        }
    }

    /**
     * Returns the live array, so changes by the caller affect the routes this class uses.
     */
    public JSONArray getPickRoutes() {
        return mPickRoutes;
    }

    /**
     * 按sort排序
     */
    private JSONArray sortJsonArray(JSONArray picks) {
        // Values are compared as strings, so sort "10" comes before "9"; Collections.sort is
        // stable, so equal keys keep their order.
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < picks.size(); i++) {
            list.add(picks.getJSONObject(i));
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                return lhs.getString("sort").compareTo(rhs.getString("sort"));
            }
        });

        JSONArray pickRoutes = new JSONArray();
        pickRoutes.addAll(list);
        return pickRoutes;
    }

    /**
     * Linear search by wpp_id; a null or empty list, or an empty id, gives false.
     */
    private boolean isExitInPickRoutes(String wppId, JSONArray pickRoutes) {
        boolean isExit = false;
        if (pickRoutes == null || pickRoutes.isEmpty()) return isExit;
        if (StringUtil.isEmpty(wppId)) {
            return isExit;
        }
        for (int i = 0; i < pickRoutes.size(); i++) {
            if (TextUtils.equals(pickRoutes.getJSONObject(i).getString("wpp_id"), wppId)) {
                isExit = true;
                break;
            }
        }
        return isExit;
    }

    @Override
    public void onQueueSizeChanged(int size) {
        // After a deferred upload was marked and the routes ran out, the queue is cleared and the
        // batch upload starts, unless a DialogJst dialog is showing.
        if (isPickLastCommit && !DialogJst.isShowing() && mPickRoutes.isEmpty()) {
            mTaskQueue.clearQueue();
            if (isWebApi) {
                pickPick();
            } else {
                pickForIgnoreWaveStatus();
            }
        }

        // 发起汇总接口请求
        if (!isFinishing && !isPickSeedOld) {
            if (!isPickLastCommit) {
                judgePickRouterIsFinish(size);
            }
        }
    }

    /**
     * Counts backup records saved for the current user under a key suffixed with the MD5 of the
     * user id; a parse error is printed and counts as 0.
     */
    public static int getSize() {
        List<OfflinePickBean> beans = null;
        int size = 0;
        try {
            beans = JSON.parseArray(JustSP.get().getString(SpConstant.SWITCH_OFFLINE_PICK_BACKUP_DATA + MD5Utils.md5
                    (JustSP.get().getUserID())), OfflinePickBean.class);
            return beans == null || beans.isEmpty() ? size : beans.size();
        } catch (Throwable tx) {
            tx.printStackTrace();
        }
        return size;
    }

    /**
     * Parses the same per-user backup key without catching errors; callers treat a null or empty
     * result alike as nothing pending.
     */
    public List<OfflinePickBean> getData() {
        return JSON.parseArray(JustSP.get().getString(SpConstant.SWITCH_OFFLINE_PICK_BACKUP_DATA + MD5Utils.md5
                (JustSP.get().getUserID())), OfflinePickBean.class);
    }

    /**
     * 抽提 离线异常时提示
     */
    private void offlineShowError(AsyncTask taskAsync, int errorCode) {
        // Only the first offline error is shown: code 1 also reloads pick data, code 2 shows the
        // message, code 3 shows a toast, and other codes are ignored.
        if (isShowError) return;
        switch (errorCode) {
            case 2:
                DialogJst.showError(mCtx, taskAsync.getErrorMsg(), 3);
                isShowError = true;
                break;
            case 1:
                DialogJst.showError(mCtx, taskAsync.getErrorMsg(), 3);
                mPickPresenter.getIView().reloadPickData(true);
                isShowError = true;
                break;
            case 3:
                DialogJst.showToast(mCtx, taskAsync.getErrorMsg(), 3);
                isShowError = true;
                break;
        }
    }
}
