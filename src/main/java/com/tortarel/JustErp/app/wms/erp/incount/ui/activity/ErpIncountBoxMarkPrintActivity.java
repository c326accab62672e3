/*
 * Reprints a box label for one pack: the operator scans a box code or a unique item code, the
 * server returns the pack, and the activity shows its pack id, bin and item rows, then prints at
 * once. The scan handler stores _PackId and _PackItems. printInfo reads them after each successful
 * scan and again from the print button, and reset clears them. printInfo has two paths. One asks
 * the server for ready printer commands and passes them to print(). The other hands the pack id,
 * single sku, total quantity and mixed-pack tag to CommonRequest.boxMarkPrint. onCreate registers
 * the print broadcast and binds the print service before any input can reach printInfo.
 */
package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.print.QrSettingBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 补打箱唛
 */
public class ErpIncountBoxMarkPrintActivity extends ErpBaseActivity {

    private TextView titleTxt;
    private TextView scanTxt;
    private TextView boxPackTxt;
    private TextView boxBinTxt;
    private TextView msgTxt;
    private EditText boxPackEdit; // 箱码输入框
    private Button resetBtn;
    private Button printBtn;
    private ImageView bthPrintIcon;

    private LinearLayout showItemLayout;

    /**
     * Item rows of the last scanned pack, each read for "sku_id" and "qty". The list starts empty
     * and reset sets it to null, so every reader in this class checks for null or replaces it
     * first.
     */
    private JSONArray _PackItems = new JSONArray();

    private LayoutInflater inflater;
    /**
     * Pack id of the last scanned box, sent as packId on the template print path and as the only
     * entry of packIds on the other path; reset sets it to an empty string.
     */
    private String _PackId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_incount_boxmarkprint);

        inflater = getLayoutInflater();

        initComponse();
        initValue();
        registerPrintBroadcast();
        bindPrintSearvice();
    }

    private void initValue() {
        titleTxt.setText("补打箱唛");
    }

    private void initComponse() {
        titleTxt = (TextView)findViewById(R.id.top_title);
        scanTxt = (TextView)findViewById(R.id.mark_print_scan_text);
        boxPackTxt = (TextView)findViewById(R.id.mark_print_pack_text);
        boxBinTxt = (TextView)findViewById(R.id.mark_print_bin_text);
        msgTxt = (TextView)findViewById(R.id.send_result_text);
        resetBtn = (Button)findViewById(R.id.mark_print_reset);
        printBtn = (Button)findViewById(R.id.mark_print_confirm_btn);
        showItemLayout = (LinearLayout)findViewById(R.id.scan_item_layout);
        bthPrintIcon = (ImageView)findViewById(R.id.top_right_btn2);
        // 箱码输入框
        boxPackEdit = (EditText)findViewById(R.id.mark_print_pack_edit);

        resetBtn.setOnClickListener(btnClick);
        printBtn.setOnClickListener(btnClick);
        bthPrintIcon.setOnClickListener(btnClick);

        addEditChangTextListener(boxPackEdit);
        boxPackEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView arg0, int keycode, KeyEvent event) {
                // Only an Enter key or action goes on to the lookup. Every editor action returns
                // true, so it is consumed even when it is not Enter.
                if (isKeyEnter(keycode, event)) {
                    String sku_id = boxPackEdit.getText().toString().trim();
                    if (!StringUtil.isEmpty(sku_id)) {
                        // The scanned text is normalised by Utility.formatSkuSn, then one leading
                        // dot is removed, so ".ABC123" becomes "ABC123" before it is shown and
                        // sent.
                        sku_id = Utility.formatSkuSn(sku_id);
                        if (sku_id.startsWith(".")) {
                            sku_id = sku_id.substring(1);
                        }
                        scanTxt.setText(sku_id);

                        List<Object> list = new ArrayList<>();
                        list.add(sku_id);
                        // The code goes as the single argument of LoadPackByNumSkuOrPackId, and
                        // the answer is handled in onCommonLoaded below.
                        CommonRequest.getCommonRequest(ErpIncountBoxMarkPrintActivity.this,"/app/wms/Combine.aspx",
                                "LoadPackByNumSkuOrPackId",list,new CommonRequest.OnCommonLoadListener() {
                                    @Override
                                    public void onCommonLoaded(AjaxInfo data) {
                                        if (data.IsSuccess) {
                                            try {
                                                // SrcReturnValue must be a JSON object; a parse or
                                                // field error lands in the catch, which shows an
                                                // error dialog and skips printing.
                                                JSONObject jsonObject = JSONObject.parseObject(data.SrcReturnValue);
                                                boxPackTxt.setText(jsonObject.getString("pack_id"));

                                                // The bin label changes only when the answer has a
                                                // bin, so otherwise the bin from an earlier scan
                                                // stays on screen.
                                                if (jsonObject.containsKey("bin")) {
                                                    boxBinTxt.setText(jsonObject.getString("bin"));
                                                }

                                                _PackId = jsonObject.getString("pack_id");
                                                // Without pack_items, the list from the earlier scan
                                                // is kept and the rows on screen are not redrawn.
                                                if (jsonObject.containsKey("pack_items")) {
                                                    _PackItems = jsonObject.getJSONArray("pack_items");
                                                    writePackItems();
                                                }
                                                // Each successful lookup prints one label straight
                                                // away, then returns focus to the input so the next
                                                // scan can follow.
                                                printInfo();
                                                setFocus(boxPackEdit);
                                                playEnd(msgTxt, "操作成功！");
                                            } catch (Exception ex) {
                                                DialogJst.showError(mBaseActivity, ex, 4);
                                            }
                                        } else {
                                            // A failed lookup clears the input for a fresh scan
                                            // but leaves the labels and stored pack as they were.
                                            DialogJst.showError(mBaseActivity, data.ErrorMsg, 3);
                                            boxPackEdit.setText("");
                                        }
                                    }
                                });
                    } else {
                        showToast("请先扫描箱号|商品唯一码");
                    }
                }
                return true;
            }
        });

    }

    /**
     * Rebuilds the item area from _PackItems: old rows are removed, then one row is inflated per
     * item showing its sku_id and qty. _PackItems must not be null here.
     */
    private void writePackItems() {
        showItemLayout.removeAllViews();
        for (int i = 0; i < _PackItems.size(); i++) {
            final JSONObject jsonObject = _PackItems.getJSONObject(i);
            final View view = inflater.inflate(R.layout.layout_erp_incount_box_item, null);
            TextView itemInfoView = (TextView)view.findViewById(R.id.menu_item_info);
            TextView itemNumView = (TextView)view.findViewById(R.id.menu_item_num);
            // 商品编码
            itemInfoView.setText(jsonObject.getString("sku_id"));
            // 数量
            itemNumView.setText(jsonObject.getString("qty"));
            showItemLayout.addView(view);
        }
    }

    /**
     * One handler serves three views and tells them apart by reference.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == resetBtn) {
                // The reset runs only when the confirm dialog sends its message. It empties the
                // pack state and every shown field and puts the dash placeholder back in the scan
                // label.
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        _PackId = "";
                        _PackItems = null;
                        boxPackEdit.setText("");
                        scanTxt.setText("---------");
                        boxPackTxt.setText("");
                        boxBinTxt.setText("");
                        showItemLayout.removeAllViews();
                    }
                });

            } else if (v == printBtn) {
                printInfo();
            } else if (v == bthPrintIcon) {
                // On confirmation the INCOUNT_USE_BLUETOOTH_PRINT setting is removed and the icon
                // is hidden; onResume keeps the icon hidden while that setting stays empty.
                DialogJst.sendConfrimMessage(mBaseActivity, "是否切换为网口打印机打印箱唛？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        mSp.removeJustSetting("INCOUNT_USE_BLUETOOTH_PRINT");
                        bthPrintIcon.setVisibility(View.GONE);
                    }
                });
            }
        }
    };

    /**
     * 打印箱码
     */
    private void printInfo() {
        // Stops before printing when nothing has been scanned or after a reset.
        if (_PackItems == null || _PackItems.size() < 1) {
            showToast("请先扫描箱号|商品唯一码");
            return;
        }

        // With one item, skuId is its sku_id and type stays empty. With several items, skuId stays
        // empty and type gets the mixed tag. total sums qty over all rows, so qty 3 and 5 give 8.
        BigDecimal total = BigDecimal.ZERO;// 数量
        String skuId = "";
        String type = "";

        if (_PackItems.size() == 1) {
            skuId = _PackItems.getJSONObject(0).getString("sku_id");
        } else if (_PackItems.size() > 1) {
            type = "混装";
        }

        for (int i = 0; i < _PackItems.size(); i++) {
            total = DecimalUtil.add(total, _PackItems.getJSONObject(i).getBigDecimal("qty"));
        }
        // Exactly one pack is printed per call, so the id array has a single slot.
        String[] packIds = new String[1];
        packIds[0] = _PackId;

        // Print type "2" needs template, brand and model ids stored under the 箱唛 keys. If any is
        // empty, the user is sent to print settings and nothing prints.
        if (TextUtils.equals("2", JustSP.get().getPrintType())) {
            String templateId = JustSP.get().getString(QrSettingBean.getKeyTemplateId("箱唛"));
            String brandId = JustSP.get().getString(QrSettingBean.getKeyBrandId("箱唛"));
            String modelId = JustSP.get().getString(QrSettingBean.getKeyModelId("箱唛"));

            if (StringUtil.isEmpty(templateId) || StringUtil.isEmpty(brandId) || StringUtil.isEmpty(modelId)) {
                ToastUtil.getInstance().showToast("请配置打印信息");
                RouterUtil.gotoPrintSetting(this);
                return;
            }
            final ArrayList<String> contentArray = new ArrayList<>();

            List<Object> params = new LinkedList<>();
            final JSONObject printParams = new JSONObject();
            // Template and brand ids are sent as integers and the model id as a string, with one
            // copy.
            printParams.put("ptId", StringUtil.toInt(templateId));
            printParams.put("factoryId", StringUtil.toInt(brandId));
            printParams.put("deviceId", modelId);
            printParams.put("copies", 1);
            printParams.put("stype", "箱唛");
            printParams.put("packId", _PackId);
            params.add(printParams.toJSONString());
            // The answer must be a JSON array. Each PrintCmd is Base64-decoded when IsBase64Data
            // is true, and the commands are collected in order and sent to print() in one call.
            JustRequestUtil.postNoCheck(this, "/app/wms/print/ExpressPrint.aspx#isAllowReturnValue=true", "GetPdaPrintCmd", params, new RequestCallBack() {
                @Override
                public void onSuccess(Object data, String msg) {
                    if (data != null && !StringUtil.isEmpty(data.toString())) {
                        JSONArray jsonArray = JSON.parseArray(data.toString());
                        for (int i=0;i < jsonArray.size(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String printCmd = jsonObject.getString("PrintCmd");

                            if (StringUtil.getBooleanValue(jsonObject,"IsBase64Data")) {
                                printCmd = StringUtil.decodeBase64(printCmd);
                            }
                            contentArray.add(printCmd);
                        }
                        ErpIncountBoxMarkPrintActivity.this.print(contentArray);
                    } else {
                        showToast(msg);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogJst.showError(ErpIncountBoxMarkPrintActivity.this, msg, 3);
                }
            });
        } else {
            // Other print types pass the pack id, the single sku or an empty string, the total and
            // the type to CommonRequest.boxMarkPrint.
            CommonRequest.boxMarkPrint(packIds, skuId, total, type, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The icon shows only while INCOUNT_USE_BLUETOOTH_PRINT holds a value. The check runs on
        // every resume, so a setting changed on another screen takes effect on return.
        if (!StringUtil.isEmpty(mSp.getString("INCOUNT_USE_BLUETOOTH_PRINT"))) {
            bthPrintIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_print));
            bthPrintIcon.setVisibility(View.VISIBLE);
        } else {
            bthPrintIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        titleTxt = null;
        boxPackTxt = null;
        boxBinTxt = null;
        resetBtn = null;
        unRegisterPrintBroadcast();

        // A bare View replaces the inflated layout, so the layout is detached from the window
        // before super.onDestroy runs.
        setContentView(new View(getBaseContext()));

        super.onDestroy();
    }
}
