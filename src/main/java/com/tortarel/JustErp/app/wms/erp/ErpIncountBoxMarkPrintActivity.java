/*
 * Reprints the label for one inbound box. A scanned pack id or item serial is normalised and sent
 * to the server, which returns the pack with its bin and items. The reply fills the labels and
 * item rows, is kept in _PackId and _PackItems, and triggers a print straight away. The print
 * button reprints from that stored state, and reset clears it. A top-right icon appears while the
 * INCOUNT_USE_BLUETOOTH_PRINT setting is present and lets the user remove that setting.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 入库补打箱唛
 */
public class ErpIncountBoxMarkPrintActivity extends ErpBaseActivity {

    private TextView titleTxt, scanTxt, boxPackTxt, boxBinTxt, msgTxt;
    private EditText boxPackEdit;
    private Button resetBtn, printBtn;
    private LayoutInflater inflater;
    private ImageView bthPrintIcon;
    private LinearLayout showItemLayout;
    /**
     * Pack id of the last successful lookup, passed to boxMarkPrint.
     */
    private String _PackId;
    /**
     * Items of the last loaded pack; it starts empty and becomes null after reset, and printInfo
     * treats both cases as nothing loaded.
     */
    private JSONArray _PackItems = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_incount_boxmarkprint);
        inflater = getLayoutInflater();
        initComponse();
        initValue();
        // Called once, after the views exist.
        registerPrintBroadcast();
    }

    private void initValue() {

        titleTxt.setText("补打箱唛");
    }

    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);
        scanTxt = (TextView) findViewById(R.id.mark_print_scan_text);
        boxPackTxt = (TextView) findViewById(R.id.mark_print_pack_text);
        boxBinTxt = (TextView) findViewById(R.id.mark_print_bin_text);
        msgTxt = (TextView) findViewById(R.id.send_result_text);
        resetBtn = (Button) findViewById(R.id.mark_print_reset);
        printBtn = (Button) findViewById(R.id.mark_print_confirm_btn);
        showItemLayout = (LinearLayout) findViewById(R.id.scan_item_layout);
        bthPrintIcon = (ImageView) findViewById(R.id.top_right_btn2);
        boxPackEdit = (EditText) findViewById(R.id.mark_print_pack_edit);
        resetBtn.setOnClickListener(btnClick);
        printBtn.setOnClickListener(btnClick);
        bthPrintIcon.setOnClickListener(btnClick);
        addEditChangTextListener(boxPackEdit);
        boxPackEdit
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        if (isKeyEnter(actionId, event)) {
                            String scan = boxPackEdit.getText().toString()
                                    .trim();
                            if (!StringUtil.isEmpty(scan)) {
                                // formatSkuSn runs before the leading dot is removed, so the dot
                                // check sees the already formatted text.
                                scan = Utility.formatSkuSn(scan);
                                if(scan.startsWith(".")){
                                    scan = scan.substring(1);
                                }
                                // The label shows the normalised scan that is actually sent.
                                scanTxt.setText(scan);
                                List<Object> objs = new ArrayList<Object>();
                                objs.add(scan);
                                String url = "/app/wms/Combine.aspx";
                                String method = "LoadPackByNumSkuOrPackId";
                                CommonRequest.getCommonRequest(url, method, objs,
                                        ErpIncountBoxMarkPrintActivity.this, new Handler() {

                                            @Override
                                            public void handleMessage(Message msg) {
                                                Bundle bundle = msg.getData();
                                                if (!bundle.getBoolean("IsSuccess")) {
                                                    if(!bundle.getBoolean("IsSuccess")){
                                                        DialogJst.showError(mBaseActivity,
                                                                bundle.getString("errorMsg"), 3);
                                                        return;
                                                    }
                                                    boxPackEdit.setText("");
                                                    return;
                                                }
                                                try{
                                                    JSONObject jsonobj = JSONObject.parseObject(bundle.getString("returnValue"));
                                                    boxPackTxt.setText(jsonobj.getString("pack_id"));
                                                    // Bin text is only replaced when the reply has a
                                                    // "bin" key; otherwise the previous pack's bin stays
                                                    // on screen.
                                                    if(jsonobj.containsKey("bin")){
                                                        boxBinTxt.setText(jsonobj.getString("bin"));
                                                    }
                                                    _PackId = jsonobj.getString("pack_id");
                                                    // Without "pack_items", both _PackItems and the item
                                                    // rows are cleared.
                                                    if(jsonobj.containsKey("pack_items")){
                                                        _PackItems = jsonobj.getJSONArray("pack_items");
                                                        writePackItems();
                                                    } else {
                                                        _PackItems = new JSONArray();
                                                        writePackItems();
                                                    }
                                                    // Every successful lookup prints immediately, so
                                                    // scanning alone reprints the label without pressing
                                                    // the print button.
                                                    printInfo();
                                                    setFocus(boxPackEdit);
                                                    playEnd(msgTxt, "操作成功！");
                                                } catch (Exception e){
                                                    DialogJst.showError(mBaseActivity,
                                                            e, 4);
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
     * Rebuilds the item rows from _PackItems, showing sku_id and qty as text. Existing rows are
     * removed first, so repeated scans do not accumulate rows.
     */
    private void writePackItems() {
        showItemLayout.removeAllViews();
        for (int i = 0; i < _PackItems.size(); i++) {
            JSONObject itemJobj = _PackItems.getJSONObject(i);
            // Each row is inflated without a parent and attached afterwards by addView.
            View view = inflater.inflate(R.layout.layout_erp_incount_box_item, null);
            TextView item_info = (TextView) view
                    .findViewById(R.id.menu_item_info);
            TextView item_num = (TextView) view.findViewById(R.id.menu_item_num);
            item_info.setText(itemJobj.getString("sku_id"));
            item_num.setText(itemJobj.getString("qty"));
            showItemLayout.addView(view);
        }
    }

    /**
     * Builds the label data from the stored pack. It requires at least one loaded item.
     */
    private void printInfo() {


        if (_PackItems == null || _PackItems.size() < 1) {
            showToast("请先扫描箱号|商品唯一码");
            return;
        }


        String skuId = "";
        int qty = 0;
        String memo = "";

        // One item gives its sku_id and an empty memo; several items give an empty skuId and the
        // mixed-pack memo.
        if (_PackItems.size() == 1) {
            skuId = _PackItems.getJSONObject(0).getString("sku_id");
        } else if (_PackItems.size() > 1) {
            memo = "混装";
        }
        // The label quantity is the sum over all items. For example, items with qty 3 and 5 print
        // qty 8. getIntValue counts a missing qty as 0.
        for (int i = 0; i < _PackItems.size(); i++) {
            qty += _PackItems.getJSONObject(i).getIntValue("qty");
        }
        // The single pack id is wrapped in a one-element array for boxMarkPrint.
        CommonRequest.boxMarkPrint(new String[]{_PackId}, skuId, qty, memo, this);
    }

    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == resetBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？",
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // Reset clears the pack, the labels and the item rows.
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
                DialogJst.sendConfrimMessage(mBaseActivity, "是否切换为网口打印机打印箱唛？",
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // Removing the setting hides the icon now. onResume will show it
                                // again only if the setting is stored once more.
                                mSp.removeJustSetting("INCOUNT_USE_BLUETOOTH_PRINT");
                                bthPrintIcon.setVisibility(View.GONE);
                            }
                        });
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The icon's visibility follows the setting on every resume, so changes made on other
        // screens are picked up.
        if (!StringUtil.isEmpty(mSp
                .getJustSetting("INCOUNT_USE_BLUETOOTH_PRINT"))) {
            Drawable db = getResources().getDrawable(R.drawable.icon_print);
            bthPrintIcon.setImageDrawable(db);
            bthPrintIcon.setVisibility(View.VISIBLE);
        } else {
            bthPrintIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Only some view references are cleared, and the content view is swapped for an empty View
     * before super.onDestroy runs.
     */
    @Override
    protected void onDestroy() {
        titleTxt = null;
        boxPackTxt = null;
        boxBinTxt = null;
        resetBtn = null;
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }


}
