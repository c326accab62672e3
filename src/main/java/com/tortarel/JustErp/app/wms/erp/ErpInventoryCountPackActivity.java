/*
 * Runs a pack count (stocktake) for one bin. After the bin is validated, LoadBinInfo returns the
 * bin's expected pack ids, and their number is shown as the stock count. Each scanned pack is
 * normalised, checked for duplicates and looked up with LoadPackInfo. Packs that succeed are added
 * to packIdList. The bin and the pack list are mirrored into aCache, so an unfinished count can be
 * resumed the next time the screen opens. Confirm sends bin, comma-joined pack ids and remark to
 * SaveJSON. A true result ends the count, and Reset then clears the fields, the list and the
 * cache. Voice input fills the remark.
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
import java.util.List;

public class ErpInventoryCountPackActivity extends ErpBaseActivity {
    private TextView titleTxt;
    private TextView sanGoodsNoTxt; // 扫描条码
    /**
     * Expected pack count for the bin, from the length of the PackIds list returned by
     * LoadBinInfo.
     */
    private TextView infoCountStockTxt;
    /**
     * Number of packs accepted so far in this count, i.e. the size of packIdList.
     */
    private TextView infoCountNowTxt;
    private EditText backup_edit; // 备注
    private EditText binEdit;
    private ScanEditText packEdit;

    private View confirmBtn;
    private View resetBtn;

    private ImageView btn_speech;

    /**
     * Normalised ids of packs accepted in this count. After each successful lookup the list is
     * stored under CACHE_PACKS_KEY, and it is used to reject duplicate scans.
     */
    private JSONArray packIdList;

    /**
     * The resume prompt appears only when both keys exist. The bin key is written after
     * LoadBinInfo succeeds, and the packs key after the first accepted pack.
     */
    private static final String CACHE_BIN_KEY = "ErpInventoryCountPack_Bin";
    private static final String CACHE_PACKS_KEY = "ErpInventoryCountPack_Packs";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_inventory_count_pack);
        // The recognizer is created before the views are looked up. Its callback only touches
        // backup_edit when a result arrives, after initComponse has run.
        setUpIat();
        initComponse();
        initValue();

        // The resume handler runs later, from the dialog, and replaces this empty list with the
        // cached one.
        packIdList = new JSONArray();
    }

    private void initValue() {
        titleTxt.setText("箱盘点");

        if (aCache.getAsString(CACHE_BIN_KEY) != null && aCache.getAsJSONArray(CACHE_PACKS_KEY) != null) {
            DialogJst.sendConfrimMessage(ErpInventoryCountPackActivity.this, "发现有未提交的盘点记录，是否继续上一次盘点？(取消后不再提示)", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // On resume, the bin is reloaded from the server, which refreshes the stock
                    // count, moves focus and re-caches the bin. The cached pack list becomes the
                    // working list.
                    binEdit.setText(aCache.getAsString(CACHE_BIN_KEY));
                    loadPackInfo(binEdit.getText().toString());
                    packIdList = aCache.getAsJSONArray(CACHE_PACKS_KEY);
                    infoCountNowTxt.setText(String.valueOf(packIdList.size()));
                }
            }, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Declining clears both keys, so the prompt does not appear again.
                    aCache.remove(CACHE_BIN_KEY);
                    aCache.remove(CACHE_PACKS_KEY);
                }
            });
        }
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

        btn_speech = (ImageView) findViewById(R.id.btn_speech);

        addEditChangTextListener(binEdit);
        addEditChangTextListener(packEdit);

        confirmBtn.setOnClickListener(btnClick);
        resetBtn.setOnClickListener(btnClick);
        btn_speech.setOnClickListener(btnClick);

        binEdit.setOnEditorActionListener(enterListener);
        // Pack entry is handled by the scan callback; enterListener is only attached to binEdit.
        packEdit.setInputType(ScanEditText.InputType.PICK_ID);
        packEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                searchPackInfo();
            }
        });
    }


    private IatUtil mIatUtil;

    /**
     * Each recognition result replaces the remark text; errors are ignored.
     */
    private void setUpIat(){
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String s) {
                backup_edit.setText(s);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recognizer together with the activity.
        mIatUtil.ofDestroy();
    }

    /**
     * Clears every field, the pack list and both cache keys, so a later launch offers no resume.
     */
    private void Reset() {
        binEdit.setFocusable(true);
        packEdit.setFocusable(false);
        binEdit.setText("");
        packEdit.setText("");
        backup_edit.setText("");
        cleanSkuInfo();
        sanGoodsNoTxt.setText("");
        infoCountStockTxt.setText("");
        infoCountNowTxt.setText("");

        // The list is cleared in place rather than replaced, so the field keeps the same instance.
        if (packIdList != null && !packIdList.isEmpty()) {
            packIdList.clear();
        }

        setFocus(binEdit);
        aCache.remove(CACHE_BIN_KEY);
        aCache.remove(CACHE_PACKS_KEY);
    }

    TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // An empty bin is rejected before anything is shown. Otherwise the entered text is
            // echoed in the scan label before the bin is validated, and an invalid bin is cleared
            // with focus kept on it.
            if (isKeyEnter(actionId, event)) {
                if (v.getId() == binEdit.getId()) {
                    String cell = binEdit.getText().toString();
                    if (cell.isEmpty()) {
                        showToast("请扫描仓位");
                        return true;
                    }
                    sanGoodsNoTxt.setText(cell);
                    if (!CommonRequest.isBin(cell)) {
                        setFocusAndSetText(binEdit, "");
                        showToast("仓位不存在");
                        return true;
                    }
                    loadPackInfo(cell);
                } else if (v.getId() == packEdit.getId()) {
                }
            }
            // Every editor action is consumed, whether or not it was an Enter.
            return true;
        }
    };

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both confirm branches post the same data; only the prompt differs. With an empty
            // list the bin is counted as empty.
            if (v.getId() == confirmBtn.getId()) {
                if (packIdList == null || packIdList.isEmpty()) {
                    Handler okHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            PostData();
                        }
                    };
                    DialogJst.sendConfrimMessage(ErpInventoryCountPackActivity.this.mBaseActivity, "未扫描箱,确认盘空仓位", okHandler);
                } else {
                    Handler okHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            PostData();
                        }
                    };
                    DialogJst.sendConfrimMessage(ErpInventoryCountPackActivity.this.mBaseActivity, "确认盘点?", okHandler);
                }

            } else if (v.getId() == resetBtn.getId()) {
                Handler okHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // playEnd runs before the form and the cache are cleared.
                        playEnd();
                        Reset();
                    }
                };
                DialogJst.sendConfrimMessage(ErpInventoryCountPackActivity.this.mBaseActivity, "是否重置？", okHandler);
            }else if (v.getId() == btn_speech.getId()){
                //检查录音权限
                if(ContextCompat.checkSelfPermission(ErpInventoryCountPackActivity.this,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                    AlertHelper.showTipDialog(ErpInventoryCountPackActivity.this,"请打开应用录音权限，使用语音输入", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1246);
                            }

                            AlertHelper.dismissTipDialog();
                        }
                    });

                }else {
                    mIatUtil.ofSpeechRecord();
                }
            }
        }
    };

    /**
     * Asks the server for the bin's contents and expects an object whose PackIds field is a
     * comma-separated string. For example, "P1,P2,P3" gives a stock count of 3, and an empty
     * string gives 0. Only on success does focus move to the pack field and the bin get cached. A
     * server error shows a dialog whose handler clears the bin and refocuses it. Exceptions, such
     * as a missing field, are reported through the error dialog.
     */
    private void loadPackInfo(String binId) {
        List<Object> param = new ArrayList<>();
        param.add(binId);
        WMSHttpUtil.postObject("/app/wms/Pack/PackCount.aspx", "LoadBinInfo", param, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try{
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess) {
                        com.alibaba.fastjson.JSONObject packInfo = (com.alibaba.fastjson.JSONObject) ajaxInfo.Obj;
                        if (packInfo != null){
                            String packIds = packInfo.getString("PackIds");
                            String[] splitList = packIds.isEmpty() ? new String[0] : packIds.split(",");
                            if (splitList != null) {
                                infoCountStockTxt.setText(String.valueOf(splitList.length));
                                setFocus(binEdit, false);
                                setFocus(packEdit);

                                aCache.put(CACHE_BIN_KEY, binId);
                            }
                        }
                    }else{
                        DialogJst.showError(ErpInventoryCountPackActivity.this.mBaseActivity, ajaxInfo.ErrorMsg, 3, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                setFocusAndSetText(binEdit, "");
                            }
                        });
                    }
                }catch (Exception e){
                    DialogJst.showError(ErpInventoryCountPackActivity.this.mBaseActivity, e, 4);
                }
            }
        });
    }

    private void searchPackInfo() {
        // The raw scan is normalised and echoed in the scan label before any check.
        final String packId = StringUtil.formatInput(packEdit.getText().toString());
        sanGoodsNoTxt.setText(packId);
        if (packId.isEmpty()) {
            showToast("请扫描箱号");
            return;
        }
        // formatPackId yields empty for an unrecognised scan, which stops the lookup.
        final String lastPackId = formatPackId(packId);
        if (lastPackId.isEmpty()) {
            showToast("扫描箱号错误");
            return;
        }

        // The field shows the normalised id while the request is in flight.
        packEdit.setText(lastPackId);

        // Duplicates are detected by the normalised id, so two raw scans that normalise to the
        // same id count as one pack.
        if (packIdList != null && packIdList.size()>0 && packIdList.contains(lastPackId)) {
            showToast("不要重复扫描箱号");
            return;
        }

        List<Object> param = new ArrayList<>();
        param.add(lastPackId);
        param.add(binEdit.getText());

        JustRequestUtil.post(this, "/app/wms/Pack/PackCount.aspx", "LoadPackInfo", param, new RequestCallBack() {
            @Override
            public void onSuccess(Object obj, String msg) {
                stopLoading();
                try{
                    // The pack is added and cached before the details are parsed. A parse failure
                    // therefore still counts the pack, which is why the catch block also refreshes
                    // the counter.
                    packIdList.add(lastPackId);
                    aCache.put(CACHE_PACKS_KEY, packIdList);
                    JSONArray packDetailList = JSONArray.parseArray(obj.toString());
                    if(packDetailList != null && packDetailList.size()>0){
                        int packDetailSize = packDetailList.size();
                        // With several detail rows the quantities are summed. For example, rows
                        // with qty 2 and 3 give "2 items, quantity 5". A single row is shown
                        // directly. An empty or null result displays nothing, but the pack still
                        // counts.
                        if (packDetailSize > 1){
                            int count = 0;
                            for (int i = 0; i < packDetailSize; i++) {
                                JSONObject packDetail = packDetailList.getJSONObject(i);
                                count += packDetail.getIntValue("qty");
                            }
                            showSkuInfo(String.format("混装-包含%s个商品，数量%s", String.valueOf(packDetailSize), String.valueOf(count)));

                        }else{
                            JSONObject packDetail = packDetailList.getJSONObject(0);
                            showSkuInfo(packDetail, true);
                        }
                    }

                    infoCountNowTxt.setText(String.valueOf(packIdList.size()));

                    packEdit.setText("");
                } catch (Exception e) {
                    infoCountNowTxt.setText(String.valueOf(packIdList.size()));
                    DialogJst.showError(ErpInventoryCountPackActivity.this.mBaseActivity, e, 4);
                    setFocusAndSetText(packEdit, "");
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                // On failure the pack is not added; the field is cleared and focused for a rescan.
                stopLoading();
                setFocusAndSetText(packEdit, "");
                DialogJst.showError(ErpInventoryCountPackActivity.this.mBaseActivity, message, 3);
            }
        });


    }

    /**
     * Builds one JSON object with the bin name, the pack ids joined by commas and the remark, and
     * sends it as the single argument to SaveJSON. A null list is replaced first, so an empty-bin
     * count still posts an empty pack_ids.
     */
    private void PostData() {
        if (packIdList == null){
            packIdList = new JSONArray();
        }

        com.alibaba.fastjson.JSONObject postObj = new com.alibaba.fastjson.JSONObject();
        postObj.put("bin_name", binEdit.getText().toString());
        postObj.put("pack_ids", StringUtil.arrayToString(packIdList, ","));
        postObj.put("remark", backup_edit.getText().toString());

        List<Object> param = new ArrayList<>();
        param.add(postObj.toJSONString());
        WMSHttpUtil.postString("/app/wms/Pack/PackCount.aspx", "SaveJSON", param, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try{
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess) {
                        // playEnd runs on every successful response. Completion and Reset, with
                        // cache removal, happen only when the returned value parses as true; any
                        // other value leaves the form and the cache intact.
                        playEnd();
                        if (Boolean.parseBoolean(ajaxInfo.Obj.toString())) {
                            showToast("盘点完成");
                            Reset();
                        }
                    }else{
                        DialogJst.showError(ErpInventoryCountPackActivity.this.mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    }
                }catch (Exception e){
                    DialogJst.showError(ErpInventoryCountPackActivity.this.mBaseActivity, e, 4);
                }
            }
        });
    }


}
