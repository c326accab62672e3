/*
 * Runs an inventory count of a single SKU box by box within one bin. The user scans a bin; it is
 * checked locally and then by the server, and focus moves to the box field. The first accepted box
 * fixes the SKU and the system stock. Later boxes are checked against that SKU. Each accepted box
 * id is added to packIdList and mirrored, with the bin and SKU, into aCache so an unsubmitted
 * count can be resumed. Confirm posts the bin, the comma-joined box ids, the SKU and a remark, and
 * a true result resets the page and clears the cache.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.AlertHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单一商品按箱盘点
 */
public class ErpInventoryCountSingleSku4BinActivity extends ErpBaseActivity {

    //页面交互控件
    private TextView titleTxt, sanGoodsNoTxt, infoCountStockTxt, infoCountNowTxt; //title,扫描条码，系统库存，已盘数量
    private EditText backup_edit, binEdit;
    private ScanEditText packEdit;
    private View confirmBtn;
    private View resetBtn;
    private ImageView btn_speech;

    //其他变量
    private String binId = "";
    /**
     * Empty until the first box is accepted; the scan callback uses this emptiness to choose
     * between checkFirstPack and checkOtherPack.
     */
    private String currentSku = "";
    private Map<String, Integer> binQtyMap = new HashMap<>();
    private int totalQty = 0;

    //缓存key值
    private final static String CACHE_BIN_KEY = "ErpInventoryCountSingleSku4Bin_Bin";
    /**
     * The box list and SKU are written only after a box is accepted, so a session that has a bin
     * but no accepted box leaves no complete cache set and is not offered for resuming.
     */
    private final static String CACHE_PACKS_KEY = "ErpInventoryCountSingleSku4Bin_Packs";
    private final static String CACHE_SKU_KEY = "ErpInventoryCountSingleSku4Bin_Sku";

    /**
     * Box ids accepted by the server in this count; its size is the count shown to the user, and
     * it is the pack_ids sent on save.
     */
    private JSONArray packIdList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_inventory_count_single_sku_bin);
        initComponse();
        initValue();
        setUpIat();
        // Starts with an empty box list; the resume handler in initValue swaps in the cached list
        // if the user chooses to continue.
        packIdList = new JSONArray();
    }

    /**
     * 初始化页面默认值
     */
    private void initValue()
    {
        titleTxt.setText("单一商品按箱盘点");
        // The resume prompt appears only when all three cache entries exist.
        if (aCache.getAsString(CACHE_BIN_KEY) != null && aCache.getAsString(CACHE_SKU_KEY) != null && aCache.getAsString(CACHE_PACKS_KEY) != null){
            DialogJst.sendConfrimMessage(this, "发现有未提交的盘点记录，是否继续上一次盘点？(取消后不再提示)", new Handler(){
                @Override
                public void handleMessage(Message msg) {
//                    是--累计上一次
                    binEdit.setText(aCache.getAsString(CACHE_BIN_KEY));
                    // Re-validates the restored bin with the server; on success it moves focus to
                    // the box field, as a fresh bin scan would.
                    loadBinInfo(binEdit.getText().toString());
                    packIdList = aCache.getAsJSONArray(CACHE_PACKS_KEY);
                    infoCountNowTxt.setText(String.valueOf(packIdList.size()));
                    // Restoring a non-empty SKU makes the next scan go through checkOtherPack, so
                    // resumed boxes must match the SKU already counted.
                    currentSku = aCache.getAsString(CACHE_SKU_KEY);
                }
            }, new Handler(){
                @Override
                public void handleMessage(Message msg){
//                    否--否则清空纪录
                    aCache.remove(CACHE_BIN_KEY);
                    aCache.remove(CACHE_PACKS_KEY);
                    aCache.remove(CACHE_SKU_KEY);
                }
            });
        }
    }

    /**
     * 初始化控件
     */
    private void initComponse()
    {
        titleTxt = (TextView) findViewById(R.id.top_title);
        sanGoodsNoTxt = (TextView) findViewById(R.id.san_goods_no_text);
        infoCountStockTxt = (TextView) findViewById(R.id.info_count_stock_text);
        infoCountNowTxt = (TextView) findViewById(R.id.info_count_now_text);

        backup_edit = findViewById(R.id.backup_edit);
        binEdit = findViewById(R.id.bin_edit);
        packEdit = findViewById(R.id.pack_edit);
        confirmBtn = findViewById(R.id.confirm_btn);
        resetBtn = findViewById(R.id.reset_btn);
        btn_speech = findViewById(R.id.btn_speech);

        addEditChangTextListener(binEdit);
        addEditChangTextListener(packEdit);

        confirmBtn.setOnClickListener(btnClick);
        resetBtn.setOnClickListener(btnClick);
        btn_speech.setOnClickListener(btnClick);

        binEdit.setOnEditorActionListener(enterListener);
        // Scans in the box field are handled by the scan callback below, not by the Enter
        // listener.
        packEdit.setInputType(ScanEditText.InputType.PICK_ID);
        //设置条码编辑框扫描完成后的自动回调
        packEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                if(currentSku.length() == 0)
                    checkFirstPack();
                else
                    checkOtherPack();
            }
        });
    }

    TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Key actions other than Enter are consumed and do nothing.
            if (!isKeyEnter(actionId, event))
                return true;

            if (v.getId() == binEdit.getId()) {
                String binCode = binEdit.getText().toString();
                if (binCode.isEmpty()){
                    showToast("请扫描仓位");
                    return true;
                }
                // Shows the scanned code before validation, so the user sees what was read even
                // when it is rejected.
                sanGoodsNoTxt.setText(binCode);
                // The local bin check runs before the server call in loadBinInfo; a failing code
                // clears the field and keeps focus there.
                if(!CommonRequest.isBin(binCode)){
                    setFocusAndSetText(binEdit, "");
                    showToast("仓位不存在");
                    return true;
                }
                loadBinInfo(binCode);
            } else if (v.getId() == packEdit.getId()) {

            }
            return true;
        }
    };
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == confirmBtn.getId()) {
                // An empty or missing box list still allows submitting, after an extra
                // confirmation, as a count of an empty bin.
                if (packIdList == null || packIdList.isEmpty())
                    DialogJst.sendConfrimMessage(mBaseActivity, "未扫描箱,确认盘空仓位", new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            PostData();
                        }
                    });
                else
                    DialogJst.sendConfrimMessage(mBaseActivity, "确认盘点?", new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            PostData();
                        }
                    });
            } else if (v.getId() == resetBtn.getId()) {
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        playEnd();
                        Reset();
                    }
                });
            } else if(v.getId() == btn_speech.getId()){
                // Without microphone permission a tip dialog is shown; on API 23 and above its
                // button requests the permission, while on older versions it only closes the
                // dialog.
                if (ContextCompat.checkSelfPermission(ErpInventoryCountSingleSku4BinActivity.this, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED){
                    //提示并申请录音权限
                    AlertHelper.showTipDialog(ErpInventoryCountSingleSku4BinActivity.this, "请打开应用录音权限，使用语音输入", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1246);
                            }
                            AlertHelper.dismissTipDialog();
                        }
                    });
                } else {
                    //录音 开放方法使用
                    mIatUtil.ofSpeechRecord();
                }
            }
        }
    };

    //语音模块
    private IatUtil mIatUtil;

    private void setUpIat(){
        // The recognized text replaces the remark field's content rather than appending to it.
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String result) {
                // 识别结果填入备注
                backup_edit.setText(result);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 重置当前页面所有数值
     */
    private void Reset()
    {
        // Returns focus to the bin field so the next count starts with a bin scan.
        binEdit.setFocusable(true);
        packEdit.setFocusable(false);

        binEdit.setText("");
        packEdit.setText("");
        cleanSkuInfo();
        sanGoodsNoTxt.setText("");
        infoCountStockTxt.setText("");
        infoCountNowTxt.setText("");
        currentSku = "";
        backup_edit.setText("");

        // The list object is cleared in place rather than replaced.
        if (packIdList != null && !packIdList.isEmpty())
            packIdList.clear();
        setFocus(binEdit);
        //清缓
        aCache.remove(CACHE_BIN_KEY);
        aCache.remove(CACHE_PACKS_KEY);
        aCache.remove(CACHE_SKU_KEY);
    }

    /**
     * 装载并检查仓位信息
     * @param binIdValue 外部的仓位id
     */
    private void loadBinInfo(final String binIdValue)
    {
        List<Object> list = new ArrayList<>();
        list.add(binIdValue);
        // Validates the bin through the PackCount endpoint; the bin value is stored and cached
        // only if the server reports success.
        WMSHttpUtil.postObject("/app/wms/Pack/PackCount.aspx", "LoadBinInfo", list, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo info = (AjaxInfo) msg.obj;
                    if (!info.IsSuccess) {
                        // On failure the error dialog's handler clears the bin field and focuses
                        // it for a rescan.
                        DialogJst.showError(mBaseActivity, info.ErrorMsg, 3, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                setFocusAndSetText(binEdit, "");
                            }
                        });
                        return;
                    }
                    binId = binIdValue;
                    aCache.put(CACHE_BIN_KEY, binId);
                    // The bin field is unfocused and focus moves to the box field, so box scans
                    // follow only a validated bin.
                    setFocus(binEdit, false);
                    setFocus(packEdit);
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }
        });
    }

    /**
     * 首次盘点箱号的检测
     */
    private void checkFirstPack()
    {
        // No separate empty check is made here; an empty or malformed code is rejected when
        // formatPackId returns an empty id.
        String packCode = StringUtil.formatInput(packEdit.getText().toString());
        sanGoodsNoTxt.setText(packCode);
        final String packId = formatPackId(packCode);
        if (packId.isEmpty()) {
            showToast("扫描箱号错误");
            return;
        }
        packEdit.setText(packId);
        // Duplicates are rejected locally before any request, so a box already in the list is
        // never sent again.
        if (packIdList != null && packIdList.size() > 0 && packIdList.contains(packId)) {
            showToast("不要重复扫描箱号");
            return;
        }
        List<Object> list = new ArrayList<>();
        list.add(binId);
        list.add(packId);
        // Sends the validated bin and the box id; the response is expected to carry sku_id and
        // system_count for the SKU in that box.
        JustRequestUtil.post(this, "/app/wms/Pack/BoxCount.aspx", "CheckFirstPack", list, new RequestCallBack<JSONObject>(){
            @Override
            public void onSuccess(JSONObject response, String msg) {
                stopLoading();
                try {
                    // The box is added only after the server accepts it, and the cache is updated
                    // at once, so a restart can resume with every accepted box.
                    packIdList.add(packId);
                    aCache.put(CACHE_PACKS_KEY, packIdList);
                    currentSku = response.getString("sku_id");
                    aCache.put(CACHE_SKU_KEY, currentSku);
                    showSkuInfo(response);
                    infoCountNowTxt.setText(String.valueOf(packIdList.size()));
                    // The system stock is set only from the first box's response; later boxes do
                    // not refresh it.
                    infoCountStockTxt.setText(response.getString("system_count"));
                    packEdit.setText("");
                } catch (Exception e) {
                    // If reading the response throws after the box was already added, the box
                    // stays in the list and cache while the field is cleared.
                    DialogJst.showError(mBaseActivity, e, 4);
                    setFocusAndSetText(packEdit, "");
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                stopLoading();
                // A rejected box is not added; the field is cleared and refocused for the next
                // scan.
                setFocusAndSetText(packEdit, "");
                DialogJst.showError(mBaseActivity, errMsg, 3);
            }
        });
    }

    /**
     * 后续盘点箱号的检测
     */
    private void checkOtherPack()
    {
        String packCode = StringUtil.formatInput(packEdit.getText().toString());
        sanGoodsNoTxt.setText(packCode);
        // Unlike the first-box path, an empty scan gets its own prompt here.
        if(packCode.isEmpty()){
            showToast("请扫描箱号");
            return;
        }
        final String packId = formatPackId(packCode);
        if (packId.isEmpty()) {
            showToast("扫描箱号错误");
            return;
        }
        packEdit.setText(packId);
        if (packIdList != null && packIdList.size() > 0 && packIdList.contains(packId)) {
            showToast("不要重复扫描箱号");
            return;
        }
        List<Object> list = new ArrayList<>();
        // Sends the current SKU instead of the bin, so the server checks that this box holds the
        // same SKU as the first one.
        list.add(currentSku);
        list.add(packId);
        JustRequestUtil.post(this, "/app/wms/Pack/BoxCount.aspx", "CheckOtherPack", list, new RequestCallBack<JSONObject>(){

            @Override
            public void onSuccess(JSONObject response, String msg) {
                stopLoading();
                try {
                    // The same add-then-cache order as for the first box keeps the displayed
                    // count, the list and the cache in step.
                    packIdList.add(packId);
                    aCache.put(CACHE_PACKS_KEY, packIdList);
                    showSkuInfo(response);
                    infoCountNowTxt.setText(String.valueOf(packIdList.size()));
                    packEdit.setText("");
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                    setFocusAndSetText(packEdit, "");
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                stopLoading();
                setFocusAndSetText(packEdit, "");
                DialogJst.showError(mBaseActivity, errMsg, 3);
            }
        });
    }

    /**
     * 提交数据
     */
    private void PostData()
    {
        // Guards against a null list from the cache so the join below always has an array to work
        // with.
        if (packIdList == null)
            packIdList = new JSONArray();
        JSONObject parameter = new JSONObject();
        // bin_id is read from the bin field's text at submit time.
        parameter.put("bin_id", binEdit.getText().toString());
        // Box ids are joined with a comma separator, for example the ids P1 and P2 give one string
        // of both ids separated by a comma.
        parameter.put("pack_ids", StringUtil.arrayToString(packIdList, ","));
        parameter.put("sku_id", currentSku);
        parameter.put("remark", backup_edit.getText().toString());
        List<Object> list = new ArrayList<>();
        // The whole parameter object is sent as one JSON string argument.
        list.add(parameter.toJSONString());
        WMSHttpUtil.postString("/app/wms/Pack/BoxCount.aspx", "Save", list, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo info = (AjaxInfo) msg.obj;
                    if (info.IsSuccess) {
                        playEnd();
                        // The page is reset only when the returned object parses as the boolean
                        // true; any other value leaves the entered data in place.
                        if (Boolean.parseBoolean(info.Obj.toString())) {
                            showToast("盘点完成");
                            Reset();
                        }
                    } else {
                        DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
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
        // 退出时释放语音模块
        mIatUtil.ofDestroy();
    }
}
