/*
 * Runs a count of one SKU on one bin: the worker scans a bin, then scans packs one at a time, and
 * submits the list. Pressing Enter in the bin field validates the bin through loadBinInfo. Each
 * pack scan goes to checkFirstPack while currentSku is empty; that call fixes the SKU from the
 * server reply, and later scans go to checkOtherPack, which checks each pack against that SKU.
 * After each successful step the bin, pack list and SKU are copied into aCache, so an unfinished
 * count can be resumed on the next launch. Confirm calls PostData, and Reset clears both the
 * screen state and the cache.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.LockWhView;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 盘点 - 单一商品按箱盘点
 */
public class ErpInventoryCountSingleSku4BinActivity extends ErpBaseActivity {
    /**
     * Request code for the common settings screen; when it returns OK, onActivityResult only
     * re-reads the remark switch.
     */
    private static final int REQUEST_INVENTORY_SETTING = 2001;
    /**
     * Cache keys for resuming. The bin key is written once the bin is validated, but the pack and
     * SKU keys are written only after the first pack is accepted. A session with only a bin
     * scanned therefore triggers no resume prompt, because initValue needs all three keys.
     */
    private static final String CACHE_BIN_KEY = "ErpInventoryCountSingleSku4Bin_Bin";
    private static final String CACHE_PACKS_KEY = "ErpInventoryCountSingleSku4Bin_Packs";
    private static final String CACHE_SKU_KEY = "ErpInventoryCountSingleSku4Bin_Sku";

    private TextView titleTxt;
    private EditText backup_edit;
    private EditText binEdit;
    private ScanEditText packEdit;
    private TextView sanGoodsNoTxt;
    private TextView infoCountStockTxt;
    private TextView infoCountNowTxt;
    private View confirmBtn;
    private View resetBtn;
    private LockWhView mLockWhView;
    private ImageView btn_speech, mIvSetting;
    private RelativeLayout mRlRemark;
    /**
     * Set only after LoadBinInfo succeeds, and sent as the bin argument of CheckFirstPack;
     * PostData reads the bin field text instead.
     */
    private String binId = "";
    /**
     * An empty value means no pack has been accepted yet, and it makes the scan callback take the
     * first-pack path.
     */
    private String currentSku = "";
    private Map<String, Integer> binQtyMap = new HashMap<>();
    /**
     * Pack ids accepted by the server, in scan order. A duplicate is refused before any request is
     * made, and the list size is what the current-count label shows.
     */
    private JSONArray packIdList;
    private int totalQty = 0;
    /**
     * isInputLock comes from the "inventory_input_lock" preference; when it is true, PostData
     * refuses spinner position 0.
     */
    private boolean isInputLock = false, isShowRemark = true;
    private IatUtil mIatUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_inventory_count_single_sku_bin);
        initComponse();
        initValue();
        setUpIat();
        // The resume dialog in initValue answers only after a user tap, so this empty array is
        // already in place before a resumed list can replace it.
        packIdList = new JSONArray();
    }

    private void initValue() {
        titleTxt.setText("单一商品按箱盘点");

        // The prompt is offered only when all three keys are cached.
        if (aCache.getAsString(CACHE_BIN_KEY) != null
                && aCache.getAsString(CACHE_SKU_KEY) != null
                && aCache.getAsString(CACHE_PACKS_KEY) != null) {
            DialogJst.sendConfrimMessage(this, "发现有未提交的盘点记录，是否继续上一次盘点？(取消后不再提示)", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Restores the bin text and validates it again with the server, then
                            // restores the packs, the count label and the SKU. The system-count
                            // label stays empty until another first-pack reply.
                            binEdit.setText(aCache.getAsString(CACHE_BIN_KEY));
                            loadBinInfo(binEdit.getText().toString());
                            packIdList = aCache.getAsJSONArray(CACHE_PACKS_KEY);
                            infoCountNowTxt.setText(String.valueOf(packIdList.size()));
                            currentSku = aCache.getAsString(CACHE_SKU_KEY);
                        }
                    }
                    , new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Declining deletes all three keys, so the same prompt does not come
                            // back.
                            aCache.remove(CACHE_BIN_KEY);
                            aCache.remove(CACHE_PACKS_KEY);
                            aCache.remove(CACHE_SKU_KEY);
                        }
                    });
        }

        isInputLock = mSp.getBoolean("inventory_input_lock", false);

        initSwitchShow();
        setFocus(binEdit);
    }

    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);
        sanGoodsNoTxt = (TextView) findViewById(R.id.san_goods_no_text);
        infoCountStockTxt = (TextView) findViewById(R.id.info_count_stock_text);
        infoCountNowTxt = (TextView) findViewById(R.id.info_count_now_text);
        backup_edit = (EditText) findViewById(R.id.backup_edit);
        binEdit = (EditText) findViewById(R.id.bin_edit);
        packEdit = (ScanEditText) findViewById(R.id.pack_edit);
        confirmBtn = findViewById(R.id.confirm_btn);
        resetBtn = findViewById(R.id.reset_btn);
        mLockWhView = (LockWhView)findViewById(R.id.LockWhView);
        btn_speech = (ImageView) findViewById(R.id.btn_speech);
        mRlRemark = (RelativeLayout) findViewById(R.id.rl_remark);
        mIvSetting = (ImageView)findViewById(R.id.top_right_setting);

        addEditChangTextListener(binEdit);
        addEditChangTextListener(packEdit);
        mIvSetting.setVisibility(View.VISIBLE);
        mIvSetting.setOnClickListener(btnClick);
        confirmBtn.setOnClickListener(btnClick);
        resetBtn.setOnClickListener(btnClick);
        btn_speech.setOnClickListener(btnClick);
        binEdit.setOnEditorActionListener(enterListener);
        // Pack scans are handled by the scan callback below; the Enter branch for this field does
        // nothing.
        packEdit.setInputType(ScanEditText.InputType.PICK_ID);
        packEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                // The first accepted pack decides which SKU the whole count is for.
                if(currentSku.length() == 0){
                    checkFirstPack();
                }else{
                    checkOtherPack();
                }
            }
        });
    }

    /**
     * 初始化开关的显示与功能
     */
    private void initSwitchShow() {
        // The remark row is shown by default. Hiding it also clears the remark, so PostData sends
        // an empty remark.
        isShowRemark = mSp.getBoolean("inventory_count_input_remark", true);
        if (isShowRemark) {
            mRlRemark.setVisibility(View.VISIBLE);
        } else {
            mRlRemark.setVisibility(View.GONE);
            backup_edit.setText("");
        }
    }

    private void setUpIat() {
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String result) {
                // A speech result replaces any typed remark rather than appending to it.
                backup_edit.setText(result);
                UMengEvent.xunfeiOcr("单一商品按箱盘点");
            }

            @Override
            public void onError(String errorTip) {

            }
        });
    }

    /**
     * Used after a confirmed reset and after a successful save. It empties the fields, the SKU,
     * the bin and the pack list, moves the lock spinner back to position 0, and deletes the cache
     * keys so that no resume prompt follows.
     */
    private void Reset() {
        binEdit.setText("");
        packEdit.setText("");
        cleanSkuInfo();
        sanGoodsNoTxt.setText("");
        infoCountStockTxt.setText("");
        infoCountNowTxt.setText("");
        currentSku = "";
        binId = "";
        backup_edit.setText("");
        if (packIdList != null && !packIdList.isEmpty()) {
            packIdList.clear();
        }
        if (mLockWhView.mSpinnerWhName != null) {
            mLockWhView.mSpinnerWhName.setSelection(0);
        }
        setFocus(binEdit);

        aCache.remove(CACHE_BIN_KEY);
        aCache.remove(CACHE_PACKS_KEY);
        aCache.remove(CACHE_SKU_KEY);
    }

    /**
     * 输入框监听
     */
    TextView.OnEditorActionListener enterListener = (v, actionId, event) -> {
        // Every path returns true, so the editor action is always consumed.
        if (isKeyEnter(actionId, event)) {
            if (v.getId() == binEdit.getId()) {
                String binText = binEdit.getText().toString();
                if (binText.isEmpty()) {
                    showToast("请扫描仓位");
                    return true;
                }
                sanGoodsNoTxt.setText(binText);
                // A local format check on the bin runs before any request; on failure the field is
                // cleared for a rescan.
                if (!CommonRequest.isBin(binText)) {
                    setFocusAndSetText(binEdit, "");
                    showToast("仓位不存在");
                    return true;
                }
                loadBinInfo(binText);
            } else if (v.getId() == packEdit.getId()) {

            }
        }
        return true;
    };
    /**
     * 点击事件
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == confirmBtn.getId()) {
                // Both branches end in PostData; with no packs the dialog asks the user to confirm
                // the bin is being counted as empty.
                if(packIdList==null || packIdList.isEmpty()){
                    DialogJst.sendConfrimMessage(mBaseActivity, "未扫描箱,确认盘空仓位", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            PostData();
                        }
                    });
                }else{
                    DialogJst.sendConfrimMessage(mBaseActivity, "确认盘点?", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            PostData();
                        }
                    });
                }
            } else if (view.getId() == resetBtn.getId()) {
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The end sound plays before the state is cleared.
                        playEnd();
                        Reset();
                    }
                });
            } else if(view.getId()==btn_speech.getId()){
                // Recording starts only when the audio permission check returns true.
                if (PermissionsUtil.checkAudioPermission(ErpInventoryCountSingleSku4BinActivity.this)){
                    mIatUtil.ofSpeechRecord();
                }
            }else if (view.getId() == mIvSetting.getId()) {//设置
                // Returns through onActivityResult with REQUEST_INVENTORY_SETTING.
                RouterUtil.startActivityForResult(ErpInventoryCountSingleSku4BinActivity.this,"/wms/inventory/commonsetting",REQUEST_INVENTORY_SETTING);
            }
        }
    };

    /**
     * 加载仓位信息
     *
     * @param binId
     */
    private void loadBinInfo(final String binId) {
        // The parameter shadows the binId field, so the success branch assigns the field through
        // the qualified this.
        List<Object> arrayParam = new ArrayList<>();
        arrayParam.add(binId);
        WMSHttpUtil.postObject("/app/wms/Pack/PackCount.aspx", "LoadBinInfo",
                arrayParam, this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                            if (ajaxInfo.IsSuccess) {
                                ErpInventoryCountSingleSku4BinActivity.this.binId = binId;
                                aCache.put(CACHE_BIN_KEY, ErpInventoryCountSingleSku4BinActivity.this.binId);
                                // On success, focus moves from the bin field to the pack field,
                                // ready for scanning.
                                setFocus(binEdit, false);
                                setFocus(packEdit);
                            } else {
                                DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3, new Handler(){
                                    @Override
                                    public void handleMessage(Message msg) {
                                        // The bin field is cleared only after the error dialog is
                                        // dismissed.
                                        setFocusAndSetText(binEdit, "");
                                    }
                                });
                            }
                        } catch (Exception e) {
                            DialogJst.showError(mBaseActivity, e, 4);
                        }
                    }
                });
    }

    /**
     * 第一个箱子校验
     */
    private void checkFirstPack() {
        // Normalises the scanned text and shows it raw; an empty result from formatPackId counts
        // as an invalid scan, and a valid id replaces the field text.
        String packText = StringUtil.formatInput(packEdit.getText().toString());
        sanGoodsNoTxt.setText(packText);
        final String packId = formatPackId(packText);
        if (packId.isEmpty()) {
            showToast("扫描箱号错误");
            return;
        } else {
            packEdit.setText(packId);
        }
        // The duplicate check is local, so a repeated pack never reaches the server.
        if (packIdList != null && packIdList.size() > 0 && packIdList.contains(packId)) {
            showToast("不要重复扫描箱号");
            return;
        }
        List<Object> arrayParam = new ArrayList<>();
        // Sends the validated binId with the pack; the reply supplies sku_id and system_count.
        arrayParam.add(binId);
        arrayParam.add(packId);
        JustRequestUtil.post(this, "/app/wms/Pack/BoxCount.aspx", "CheckFirstPack", arrayParam, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj, String msg) {
                stopLoading();
                try {
                    // The pack is stored and cached only after the server accepts it, and the SKU
                    // from the reply becomes currentSku for every later scan.
                    packIdList.add(packId);
                    aCache.put(CACHE_PACKS_KEY, packIdList);
                    currentSku = obj.getString("sku_id");
                    aCache.put(CACHE_SKU_KEY, currentSku);

                    showSkuInfo(obj);
                    infoCountNowTxt.setText(String.valueOf(packIdList.size()));
                    // The system stock figure is set only here, from the first pack's reply.
                    infoCountStockTxt.setText(obj.getString("system_count"));
                    packEdit.setText("");
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                    // If parsing the reply fails, the field is cleared and keeps focus so the same
                    // pack can be scanned again.
                    setFocusAndSetText(packEdit, "");
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                stopLoading();
                // A rejected pack is not added; the field is cleared for the next scan.
                setFocusAndSetText(packEdit, "");
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    /**
     * 其它箱子校验
     */
    private void checkOtherPack() {
        // Unlike checkFirstPack, this refuses empty input before formatting it, and it leaves the
        // SKU and the stock label untouched.
        String packText = StringUtil.formatInput(packEdit.getText().toString());
        sanGoodsNoTxt.setText(packText);
        if(packText.isEmpty()){
            showToast("请扫描箱号");
            return;
        }
        final String packId = formatPackId(packText);
        if (packId.isEmpty()) {
            showToast("扫描箱号错误");
            return;
        } else {
            packEdit.setText(packId);
        }
        if (packIdList != null && packIdList.size() > 0 && packIdList.contains(packId)) {
            showToast("不要重复扫描箱号");
            return;
        }
        List<Object> arrayParam = new ArrayList<>();
        // Checks the pack against the SKU fixed by the first pack rather than against the bin.
        arrayParam.add(currentSku);
        arrayParam.add(packId);
        JustRequestUtil.post(this, "/app/wms/Pack/BoxCount.aspx", "CheckOtherPack", arrayParam, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj, String msg) {
                stopLoading();
                try {
                    packIdList.add(packId);
                    aCache.put(CACHE_PACKS_KEY, packIdList);
                    showSkuInfo(obj);
                    infoCountNowTxt.setText(String.valueOf(packIdList.size()));
                    packEdit.setText("");
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                    setFocusAndSetText(packEdit, "");
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                stopLoading();
                setFocusAndSetText(packEdit, "");
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    /**
     * 提交
     */
    private void PostData() {
        // Keeps pack_ids serialisable even if packIdList was never created or a cache read
        // returned null.
        if (packIdList == null) {
            packIdList = new JSONArray();
        }
        // When locking is on, position 0 counts as no warehouse chosen; the same position indexes
        // mLockWhIdList below.
        int position = mLockWhView.mSpinnerWhName.getSelectedItemPosition();//选择的锁定仓ID在列表里的位置
        if(position==0 && isInputLock){
            showToast("请选择虚拟仓");
            return;
        }
        JSONObject json = new JSONObject();
        // bin_id is the current text of the bin field, not the validated binId field.
        json.put("bin_id", binEdit.getText().toString());
        // Pack ids are joined with commas into a single string field.
        json.put("pack_ids", StringUtil.arrayToString(packIdList, ","));
        json.put("sku_id", currentSku);
        json.put("remark", backup_edit.getText().toString());
        // lockWhId is sent only when locking is on and the id list is not empty; the spinner
        // position must line up with that list.
        if (isInputLock && mLockWhView.mLockWhIdList.size() > 0) {
            json.put("lockWhId", mLockWhView.mLockWhIdList.get(position));
        }
        List<Object> arrayParam = new ArrayList<>();
        // The whole record goes as one JSON string argument.
        arrayParam.add(json.toJSONString());
        WMSHttpUtil.postString("/app/wms/Pack/BoxCount.aspx",
                "Save", arrayParam, this, new CommonRequest.OnCommonLoadListener() {
                    @Override
                    public void onCommonLoaded(AjaxInfo ajaxInfo) {
                        try {
                            if (ajaxInfo.IsSuccess) {
                                ErpInventoryCountSingleSku4BinActivity.this.playEnd();
                                // Boolean.parseBoolean gives true only for the text "true" in any
                                // case, so "True" counts as success while "1" or "false" keeps all
                                // scanned state without a toast.
                                if (Boolean.parseBoolean(ajaxInfo.Obj.toString())) {
                                    showToast("盘点完成");
                                    Reset();
                                }
                            } else {
                                DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(mBaseActivity, e, 4);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the speech recogniser that setUpIat created.
        mIatUtil.ofDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves the current state unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // For request 100 the lock preference is read again, the warehouse spinner is
                // opened if locking is on, and initValue runs again, which can show the resume
                // prompt once more.
                case 100:
                    isInputLock = mSp.getBoolean("inventory_input_lock", false);
                    if (isInputLock) {
                        mLockWhView.mSpinnerWhName.performClick();
                    }
                    initValue();
                    break;
                case REQUEST_INVENTORY_SETTING://盘点设置返回
                    // Only the remark switch is refreshed; scanned state is kept.
                    initSwitchShow();
                    break;
            }
        }
    }
}
