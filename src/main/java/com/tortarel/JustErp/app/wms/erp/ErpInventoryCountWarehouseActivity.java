/*
 * Runs a stock count of single SKUs in a chosen warehouse and posts each counted quantity to the
 * WMS server. A SKU comes from typing plus Enter or from the camera scanner, and both go through
 * skuIdEvent. That method loads the SKU's current stock with GetInventory. The counted quantity
 * either comes from the quantity field or, in by-each mode, grows by one per successful scan of
 * the same SKU. The confirm button, or scanning a different SKU, sends the count with
 * TakeStockNoPackJSON. A successful send clears the screen through Reset. The warehouse id sent
 * with every request is picked from a list fetched once with GetWarehouse and shown by
 * ErpResultListActivity.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ErpInventoryCountWarehouseActivity extends ErpBaseActivity {

    private View setBtn;
    private TextView sanTypeTxt;
    private ImageView mScan;
    /**
     * Warehouse options cached after the first GetWarehouse reply, each as {text, id, index}; once
     * filled, later clicks on the select button reuse it without asking the server again.
     */
    private JSONArray waveList = new JSONArray();
    /**
     * Warehouse id sent with every GetInventory and TakeStockNoPackJSON call; it starts at 1,
     * paired with the label set in initValue, and changes only in onActivityResult.
     */
    private int whId = 1;
    private TextView titleTxt;

    private TextView sanGoodsQtyTxt;// 当前盘点数量

    private TextView packStockTxt;// Pack库存

    private EditText skuEdit;// 货号
    private EditText goodsQtyEdit; // 商品数量

    private View confirmBtn;

    private View resetBtn;

    private EditText backup_edit;

    /**
     * Shows the SKU whose count is in progress; the text "-------" marks that no SKU is loaded,
     * and skuIdEvent compares against exactly that string.
     */
    private TextView sanTxt;

    /**
     * Counted pieces of the current SKU in by-each mode; it is shown as the quantity sent when a
     * different SKU interrupts the count.
     */
    private int goodsCount = 0;
    private IatUtil mIatUtil;
    private View qtyParentView;
    private ImageView btn_speech;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_inventory_count_warehouse);
        setUpIat();
        initComponse();
        initValue();

    }

    /**
     * The speech helper's recognized text replaces the remark field, which commitInventory sends
     * as "remark"; recognition errors are ignored.
     */
    private void setUpIat() {

        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String result) {
                backup_edit.setText(result);
            }

            @Override
            public void onError(String error) {
            }
        });

    }

    /**
     * Consumes every editor action by returning true, but only an Enter on the SKU field starts a
     * lookup.
     */
    TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (isKeyEnter(actionId, event) && v.getId() == skuEdit.getId()) {
                skuIdEvent();
            }
            return true;
        }
    };

    /**
     * Binds views and wires the listeners; the click on zhuTxt, the quantity handler and the
     * buttons all read fields bound here, so this runs before initValue in onCreate.
     */
    private void initComponse() {
        setBtn = this.findViewById(R.id.bin_select_btn);
        sanTypeTxt = (TextView) this.findViewById(R.id.scan_type);
        mScan = (ImageView) this.findViewById(R.id.skulist_scan);
        titleTxt = (TextView) this.findViewById(R.id.top_title);

        packStockTxt = (TextView) this
                .findViewById(R.id.info_stock_count_text);

        sanGoodsQtyTxt = (TextView) this
                .findViewById(R.id.info_goods_count_san_text);

        sanTxt = (TextView) this.findViewById(R.id.san_text);
        skuEdit = (EditText) this.findViewById(R.id.goods_no_edit);

        goodsQtyEdit = (EditText) this.findViewById(R.id.qty_edit);

        confirmBtn = this.findViewById(R.id.submit_btn);

        resetBtn = this.findViewById(R.id.reset_btn);

        backup_edit = (EditText) this.findViewById(R.id.backup_edit);

        btn_speech = (ImageView) this
                .findViewById(R.id.btn_speech);
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(goodsQtyEdit);
        skuEdit.setOnEditorActionListener(enterListener);

        // Toggles by-each mode: when switchByeach() returns true the manual quantity row is
        // hidden, otherwise it is shown, and Reset then drops any count made under the previous
        // mode.
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchByeach()) {
                    qtyParentView.setVisibility(View.GONE);
                } else {
                    qtyParentView.setVisibility(View.VISIBLE);
                }
                Reset();
            }
        });
        // Runs when a manual quantity is entered; a valid value becomes the displayed count that
        // the confirm button sends, and both inputs are locked until Reset makes the SKU field
        // focusable again.
        setNumEditView(goodsQtyEdit, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String text = goodsQtyEdit.getText().toString();
                if (StringUtil.isEmpty(text)) {
                    showToast("请输入盘点数量");
                } else {
                    if (StringUtil.isInteger(text)) {
                        int count = StringUtil.toInt(text);
                        // Accepts 0 up to StringUtil.MaxInputCount inclusive; for example "12" is
                        // shown as the count, while "-3" only raises an error toast and leaves the
                        // field as typed.
                        if (count < 0 || count > StringUtil.MaxInputCount) {
                            showToast(R.string.err_number_out);
                        } else {
                            skuEdit.setFocusable(false);
                            goodsQtyEdit.setFocusable(false);
                            sanGoodsQtyTxt.setText(text);
                        }
                    } else {
                        // Non-integer text such as "abc" is cleared so the user can type again.
                        goodsQtyEdit.setText("");
                        showToast("请输入正确的盘点数量");
                    }
                }

            }
        });

        setBtn.setOnClickListener(btnClick);
        confirmBtn.setOnClickListener(btnClick);
        resetBtn.setOnClickListener(btnClick);
        // The scanner icon is offered only when the "isDst" extra is exactly the string "true";
        // any other value or a missing extra leaves isDst false.
        if (!StringUtil.isEmpty(getIntent().getStringExtra("isDst"))) {
            if (getIntent().getStringExtra("isDst").equals("true")) {
                isDst = true;
            }
        }

        try {
            if (isDst) {
                mScan.setVisibility(View.VISIBLE);

                // Opens the camera scanner with request code 7; onActivityResult feeds its "text"
                // extra into the same skuIdEvent path as manual entry.
                mScan.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ErpInventoryCountWarehouseActivity.this,
                                CaptureActivity.class);
                        intent.putExtra("from", "js");
                        intent.putExtra("jsFun", "");
                        startActivityForResult(intent, 7);
                        overridePendingTransition(R.anim.anim_from_right,
                                R.anim.anim_to_left);
                    }
                });
            } else {
                mScan.setVisibility(View.GONE);
            }

            initValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isDst = false;

    private String currentSkuId = "";

    /**
     * Sets the title and the initial warehouse label, and shows or hides the quantity row for the
     * current isByEach mode; qtyParentView is captured here because the click on zhuTxt and Reset
     * rely on it later.
     */
    private void initValue() {
        titleTxt.setText("商品盘点");// 商品盘点
        sanTypeTxt.setText("当前:主仓");
        if (!StringUtil.isEmpty(getIntent().getStringExtra("isDst"))) {
            if (getIntent().getStringExtra("isDst").equals("true")) {
                isDst = true;
            }
        }
        // The whole parent row of the quantity field is hidden or shown, not just the field.
        qtyParentView = (View) goodsQtyEdit.getParent();
        qtyParentView.setVisibility(isByEach ? View.GONE : View.VISIBLE);

        try {
            if (isDst) {
                mScan.setVisibility(View.VISIBLE);

                mScan.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ErpInventoryCountWarehouseActivity.this,
                                CaptureActivity.class);
                        intent.putExtra("from", "js");
                        intent.putExtra("jsFun", "");
                        startActivityForResult(intent, 7);
                        overridePendingTransition(R.anim.anim_from_right,
                                R.anim.anim_to_left);
                    }
                });
            } else {
                mScan.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIatUtil.ofDestroy();
    }

    /**
     * Returns the screen to the "no SKU loaded" state: clears inputs and remark, restores the
     * "-------" sentinel, zeroes stock and count, and puts focus on the SKU field.
     */
    private void Reset() {
        skuEdit.setText("");
        goodsQtyEdit.setText("");
        // In by-each mode the quantity field holds "1", the amount each scan adds; in manual mode
        // it is left empty for the user.
        if (isByEach) {
            goodsQtyEdit.setText("1");
        } else {
            goodsQtyEdit.setText("");
        }
        backup_edit.setText("");
        sanTxt.setText("-------");
        cleanSkuInfo();
        packStockTxt.setText("0");
        sanGoodsQtyTxt.setText("0");
        goodsCount = 0;
        skuEdit.setFocusable(true);
        goodsQtyEdit.setFocusable(false);
        setFocus(skuEdit);
    }

    /**
     * One listener serves the warehouse select, confirm and reset buttons, and tells them apart by
     * view id.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v.getId() == setBtn.getId()) {
                if (waveList != null && waveList.size() > 0) {
                    SetWareType(waveList);
                } else {
                    // The first click fetches the warehouse map from the server; if the reply is
                    // not successful nothing is cached and nothing opens, so the next click asks
                    // again.
                    WMSHttpUtil.postObject("/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true",
                            "GetWarehouse", null,
                            ErpInventoryCountWarehouseActivity.this,
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    try {
                                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                                        if (ajaxInfo.IsSuccess) {
                                            // Each key of the reply object is a warehouse name and
                                            // its value the id. For example {"A":"3","B":"5"}
                                            // becomes
                                            // [{text:A,id:3,index:0},{text:B,id:5,index:1}], and
                                            // index follows the key order.
                                            int i = 0;
                                            JSONObject pktypeString = (JSONObject) ajaxInfo.Obj;
                                            Set<String> names = pktypeString.keySet();
                                            for (String name : names) {
                                                String id = pktypeString
                                                        .getString(name);
                                                JSONObject pktype = new JSONObject();
                                                pktype.put("text", name);
                                                pktype.put("id", id);
                                                pktype.put("index", i);
                                                waveList.add(pktype);
                                                i++;
                                            }
                                            SetWareType(waveList);
                                        }
                                    } catch (Exception e) {
                                        DialogJst
                                                .showError(
                                                        ErpInventoryCountWarehouseActivity.this.mBaseActivity,
                                                        e, 4);
                                    }
                                }
                            });
                }
            } else if (v.getId() == confirmBtn.getId()) {
                // The confirm button sends what is displayed, the loaded SKU and the count text,
                // rather than the raw input fields.
                final String qty = sanGoodsQtyTxt.getText().toString();
                final String skuId = Utility.formatSkuEx(sanTxt.getText()
                        .toString());
                if (skuId.isEmpty() || qty.isEmpty()) {
                    showToast("没有盘点数据");
                } else {

                    // The count is sent only after the user accepts the confirmation dialog.
                    DialogJst.sendConfrimMessage(mBaseActivity,
                            ("确认盘点?"), new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    commitInventory(skuId, qty);
                                }
                            });
                }
            } else if (v.getId() == resetBtn.getId()) {
                // Reset also goes through a confirmation so that a count in progress is not
                // dropped by a stray tap.
                DialogJst.sendConfrimMessage(mBaseActivity,
                        ("是否重置？"), new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Reset();
                            }
                        });

            }
        }
    };

    // 加入盘点单据
    private void commitInventory(String skuId, String qty) {
        // Sends one counted SKU for warehouse whId; the payload is a single JSON string in the
        // params list, with qty turned into an int and the remark taken from the remark field.
        JSONObject postData = new JSONObject();
        postData.put("wh_id", whId);
        postData.put("sku_sns", "");
        postData.put("sku_id", skuId);
        postData.put("qty", StringUtil.toInt(qty));
        postData.put("remark", backup_edit.getText().toString());
        List<Object> params = new ArrayList<Object>();
        params.add(postData.toJSONString());
        WMSHttpUtil.postString("/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true",
                "TakeStockNoPackJSON", params,
                ErpInventoryCountWarehouseActivity.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                            if (ajaxInfo.IsSuccess) {
                                // On success the server's reply object is shown as a toast and the
                                // screen is reset for the next SKU; on failure the screen is kept
                                // so the same count can be sent again.
                                showToast(ajaxInfo.Obj.toString());
                                Reset();
                            } else {
                                DialogJst.showError(
                                        ErpInventoryCountWarehouseActivity.this.mBaseActivity,
                                        ajaxInfo.ErrorMsg, 3);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(
                                    ErpInventoryCountWarehouseActivity.this.mBaseActivity,
                                    e, 4);
                        }
                    }
                });
    }


    /**
     * Opens ErpResultListActivity with the options as JSON under request code 100;
     * onActivityResult reads the chosen entry's index back.
     */
    private void SetWareType(JSONArray options) {
        Intent serviceIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("title", "盘点仓库");
        bundle.putString("menuJson", options.toJSONString());
        serviceIntent.setClass(ErpInventoryCountWarehouseActivity.this,
                ErpResultListActivity.class);
        serviceIntent.putExtras(bundle);
        startActivityForResult(serviceIntent, 100);

        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    /**
     * Returns true when it stops before any server call (empty SKU, failed checkSkuId, or a
     * different SKU needing commit) and false after GetInventory is sent; both callers ignore the
     * value.
     */
    private boolean skuIdEvent() {
        final String skuId = Utility.formatSkuEx(skuEdit);
        if (skuId.isEmpty()) {
            showToast("请扫描商品编号");
            return true;
        }
        if (!checkSkuId(skuId)) {
            return true;
        }
        // 判断是否已有当前盘点的货号
        if (!sanTxt.getText().toString().equals("-------")) {
            // A different SKU is not loaded. The user is asked to commit the current SKU with
            // the displayed count; that commit resets the screen, so the new SKU must be scanned again.
            if (!skuId.equals(sanTxt.getText().toString())) {
                DialogJst.sendConfrimMessage(
                        mBaseActivity,
                        ("扫描商品编码与当前盘点商品不同，请先确认盘点当前商品"),
                        new Handler() {
                            @Override
                            public void handleMessage(
                                    Message msg) {
                                // 加入盘点单据
                                commitInventory(
                                        sanTxt.getText()
                                                .toString(),
                                        sanGoodsQtyTxt.getText().toString());
                            }
                        });

                return true;
            }
        }
        // The SKU is marked as loaded before the reply arrives, so a repeat scan of it passes the
        // comparison above even if this lookup fails.
        sanTxt.setText(skuId);
        List<Object> params = new ArrayList<Object>();
        params.add(whId);
        params.add(skuId);
        // Arguments go positionally as warehouse id then SKU; the reply carries the current stock
        // in "qty" plus SKU details for showSkuInfo.
        WMSHttpUtil.postObject("/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true",
                "GetInventory", params, ErpInventoryCountWarehouseActivity.this,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo m = (AjaxInfo) msg.obj;
                            // A null reply is ignored without any message.
                            if (m != null) {
                                if (m.IsSuccess) {
                                    JSONObject obj = (JSONObject) m.Obj;
                                    String qty = obj.getString("qty");
                                    showSkuInfo(obj);
                                    packStockTxt.setText(qty);
                                    // In by-each mode each successful reply counts one piece.
                                    // Scanning the same SKU three times shows 1, 2 and 3, and the
                                    // SKU field is cleared and refocused after each beep for the
                                    // next scan.
                                    if (isByEach) {
                                        goodsCount++;
                                        skuEdit.setText("");
                                        sanGoodsQtyTxt
                                                .setText(String
                                                        .valueOf(goodsCount));
                                        goodsQtyEdit.setFocusable(false);
                                        playEnd();
                                        setFocus(skuEdit);
                                    } else {
                                        setFocus(goodsQtyEdit);
                                    }
                                } else {
                                    DialogJst
                                            .showError(
                                                    ErpInventoryCountWarehouseActivity.this.mBaseActivity,
                                                    m.ErrorMsg, 3);
                                }
                            }
                        } catch (Exception e) {
                            DialogJst.showError(
                                    ErpInventoryCountWarehouseActivity.this.mBaseActivity,
                                    e, 4);
                        }
                    }
                });
        return false;
    }

    /**
     * Results that arrive without data, such as a cancelled picker or scan, change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // 选择仓库
            if (requestCode == 100) {
                // The returned "index" extra is used as a position in waveList, matching the index
                // stored when the list was built.
                int index = StringUtil.toInt(data.getStringExtra("index"));

                JSONObject obj = waveList.getJSONObject(index);

                int w_id = obj.getIntValue("id");

                // Picking the warehouse already in use keeps the count in progress; a different
                // one updates the label and whId and resets, so a SKU loaded from the old
                // warehouse is not sent under the new id.
                if (whId != w_id) {
                    String pkName = obj.getString("text");
                    sanTypeTxt.setText("当前：" + pkName);
                    whId = w_id;
                    Reset();
                }
            }
            // 扫描返回的货号
            else if (requestCode == 7) {
                // Scanner output goes through the SKU field, so checks and by-each counting work
                // the same as for typed entries.
                String fromScanSkuId = data.getStringExtra("text");
                skuEdit.setText(fromScanSkuId);
                skuIdEvent();
            }
        }
    }

}
