/*
 * Runs a purchase-return screen. The operator picks a warehouse, can scan a supplier, then scans
 * goods and quantities and submits them as one return request. getWarehouse loads the warehouse
 * list first and then calls reSet, which reads the settings flags and rebuilds all scanning state.
 * Supplier scans go through setSup and getBinSku. Goods scans go from the editor listener into
 * getSkuInfo, or into loadSkuInfo first when one code maps to several goods, and each accepted
 * quantity ends in setQty. Scanned goods are held per supplier id in mSkuScanMap, and
 * reListViewData flattens those buckets into listData for the swipe list that submit sends.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.PascalNameFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpPurchaseBackPositionAdapter;
import com.tortarel.JustErp.app.wms.model.PuchaseBackStagingResponseModel;
import com.tortarel.JustErp.app.wms.model.PurchaseBackStagingModel;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.WarehouseInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SkuScanUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WarehouseUtil;
import com.tortarel.JustErp.lib.utils.AlertHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fields such as mSp, isByEach, zhuTxt, _WMSSetting and mSkuInfo, and helpers such as setFocus,
 * showToast and checkSkuId, are not declared here, so they come from ErpBaseActivity.
 */
public class ErpPurchaseBackStagingActivity extends ErpBaseActivity {
    private TextView binstockTxt, backqtyTxt, msgTxt;
    private TextView gys_info_text, purchaseSettingTxt, subPackQtyText;
    private RelativeLayout purchaseBtn;
    private EditText supplierEdit, goodsEdit, qtyEdit;
    private EditText backup_edit;
    private ImageView btn_speech;
    private Button subBtn, resetBtn;
    private View ll_gys;
    private View qtyLayout;
    /**
     * max is the quantity at or above which a typed value needs confirmation. totalQty is the
     * running unit count shown in brackets in backqtyTxt.
     */
    private int max, totalQty;
    private IatUtil mIatUtil;
    private WarehouseUtil whUtil = null;
    private WarehouseInfo activeWh = null;
    private SwipeMenuListView dateiledList;
    private ErpPurchaseBackPositionAdapter mAdapter;
    /**
     * The bucket the current scan goes into. reSet replaces it with a fresh one bound to activeWh,
     * and getSkuInfo swaps it for the scanned goods' supplier bucket when no supplier is selected.
     */
    private SkuScanUtil mSkuScan = new SkuScanUtil();
    /**
     * Buckets keyed by supplier id. submit sends one entry per non-empty bucket, and
     * reListViewData shows the goods of all buckets together.
     */
    private Map<Integer, SkuScanUtil> mSkuScanMap = new HashMap<>();
    /**
     * Stock of the goods being scanned, summed from the qty infos of GetSkuInfoWithQty. setQty and
     * the quantity handler compare against it unless isReturn is set.
     */
    private int cacheQty = 0;
    /**
     * Derived from the active warehouse name by getPackType and sent as binOrPack in getSkuInfo.
     */
    private String packType = "";
    /**
     * Raw scan texts of serial-numbered goods already accepted, used to refuse a repeated serial
     * scan. Only reSet and onDestroy clear it.
     */
    private Set<Object> mSkuSNList = new HashSet<>();

    private boolean isCheckSupSku = false;
    private boolean isSupplier = false;//是否选择供应商
    private boolean isReturn = false;//是否允许不盘直接退货

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initComponse must run before initValue, because initValue uses qtyLayout and
        // dateiledList found there. getWarehouse runs last, and reSet waits for its response
        // because reSet reads whUtil.WhList.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_purchase_back_staging);
        initComponse();
        initValue();
        getWarehouse();
    }

    @Override
    public String getEachTag() {
        return "PURCHASE_OUT_EACH";
    }

    private void initValue() {
        // An empty AUTO_MAX_NUMBER setting falls back to 999999, so only values of 999999 or more
        // ask for confirmation.
        this.max = TextUtils.isEmpty(mSp.getJustSetting("AUTO_MAX_NUMBER")) ? 999999 : Integer.valueOf(mSp.getJustSetting("AUTO_MAX_NUMBER"));
        this.setTitle("采购退货（暂存位）");
        // In by-each mode every scan supplies its own quantity (1 or SubPackQty), so the quantity
        // row is hidden.
        qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);

        mAdapter = new ErpPurchaseBackPositionAdapter(listData, mBaseContext);
        dateiledList.setAdapter(mAdapter);
        dateiledList.setMenuCreator(this.creator);// 设置菜单项创建器
        dateiledList.setSwipeDirection(1);// 设置侧滑的方向
        dateiledList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu,
                                           int index) {
                // Index 0 is the only item the creator builds, the delete entry. It asks for
                // confirmation before removing the row.
                switch (index) {
                    case 0:
                        DialogJst.sendConfrimMessage(mBaseActivity,
                                "确认删除？", new Handler() {
                                    public void handleMessage(Message msg) {
                                        // reflashTotal runs before the removal because it needs
                                        // the row's SkuInfo. It also drops the goods from its
                                        // bucket, so the next reListViewData does not bring the
                                        // row back.
                                        reflashTotal(listData.get(position));
                                        listData.remove(position);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                });
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void initComponse() {
        dateiledList = (SwipeMenuListView) findViewById(R.id.sales_return_layout);
        binstockTxt = (TextView) findViewById(R.id.bin_stock_text);
        purchaseBtn = (RelativeLayout) findViewById(R.id.purchase_setting_btn);
        backqtyTxt = (TextView) findViewById(R.id.back_qty_text);
        msgTxt = (TextView) findViewById(R.id.error_info_text);
        qtyLayout = findViewById(R.id.purcahse_back_qty_layout);
        purchaseSettingTxt = (TextView) findViewById(R.id.purchase_back_setting_txt);
        ll_gys = findViewById(R.id.ll_gys);
        gys_info_text = (TextView) findViewById(R.id.gys_info_text);
        supplierEdit = (EditText) findViewById(R.id.supplier_edit);
        goodsEdit = (EditText) findViewById(R.id.goods_no_edit);
        qtyEdit = (EditText) findViewById(R.id.qty_edit);
        subPackQtyText = (TextView) findViewById(R.id.txt_SubPackQty);
        subBtn = (Button) findViewById(R.id.purchasebackstaging_sub_btn);
        resetBtn = (Button) findViewById(R.id.reset_btn);

        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result hides the quantity row, the same rule initValue applies to
                // isByEach at start.
                if (switchByeach())
                    qtyLayout.setVisibility(View.GONE);
                else
                    qtyLayout.setVisibility(View.VISIBLE);

            }
        });
        addEditChangTextListener(supplierEdit);
        addEditChangTextListener(goodsEdit);
        addEditChangNumTextListener(qtyEdit);
        supplierEdit.setOnEditorActionListener(mEditActionListener);
        goodsEdit.setOnEditorActionListener(mEditActionListener);

        // Handles a confirmed quantity entry. Non-integer text is cleared. A value at or above max
        // needs a confirm dialog first. Both paths then run the same stock check against cacheQty
        // and the same pack multiplication before setQty.
        this.setNumEditView(qtyEdit, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                final String value = qtyEdit.getText().toString();
                if (StringUtil.isEmpty(value) || !StringUtil.isInteger(value)) {
                    qtyEdit.setText("");
                    showToast("请输入正确的数量！");
                    return;
                }
                // With max at its default 999999, typing 999999 opens the dialog, while 999998
                // goes straight to the check below.
                if (Integer.valueOf(value) >= ErpPurchaseBackStagingActivity.this.max) {
                    DialogJst.sendConfrimMessage(mBaseActivity,
                            "数量超过预设值，是否确认输入准确？",
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    // The stock check uses the typed number before pack
                                    // multiplication. setQty checks again with the multiplied
                                    // amount plus what is already scanned for the same goods.
                                    if (!ErpPurchaseBackStagingActivity.this.isReturn && cacheQty < Integer.parseInt(value)) {
                                        if (isByEach) {
                                            showToast("扫描数量大于暂存位中商品" + goodsEdit.getText() + "数量");
                                            setMsg("扫描数量大于暂存位中商品" + goodsEdit.getText() + "数量");
                                            goodsEdit.setText("");
                                        } else {
                                            showToast("商品" + goodsEdit.getText() + "的退货数不能大于暂存位库存，请重新填写");
                                            setMsg("商品" + goodsEdit.getText() + "的退货数不能大于暂存位库存，请重新填写");
                                            qtyEdit.setText("");
                                        }

                                    } else {
                                        int newQty = StringUtil.toInt(value);
                                        // subPackQtyText carries "X n" as written by getSkuInfo.
                                        // Removing "X " leaves n, so typing 3 with "X 12" passes
                                        // 36 units to setQty.
                                        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
                                            int subPackQtNum = Integer.parseInt(subPackQtyText.getText().toString().replace("X ", ""));
                                            newQty = newQty * subPackQtNum;
                                        }
                                        ErpPurchaseBackStagingActivity.this.setQty(newQty + "");
                                    }
                                }
                            }, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    // The cancel handler only clears the typed quantity and leaves
                                    // the scanned goods active.
                                    qtyEdit.setText("");
                                }
                            });
                } else {
                    if (!ErpPurchaseBackStagingActivity.this.isReturn && cacheQty < Integer.parseInt(value)) {
                        if (isByEach) {
                            showToast("扫描数量大于暂存位中商品" + goodsEdit.getText() + "数量");
                            setMsg("扫描数量大于暂存位中商品" + goodsEdit.getText() + "数量");
                            goodsEdit.setText("");
                        } else {
                            showToast("商品" + goodsEdit.getText() + "的退货数不能大于暂存位库存，请重新填写");
                            setMsg("商品" + goodsEdit.getText() + "的退货数不能大于暂存位库存，请重新填写");
                            qtyEdit.setText("");
                        }

                    } else {
                        // Same conversion as in the confirm branch: with the pack label "X 6",
                        // typing 4 sends 24 to setQty.
                        int newQty = StringUtil.toInt(value);
                        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
                            int subPackQtNum = Integer.parseInt(subPackQtyText.getText().toString().replace("X ", ""));
                            newQty = newQty * subPackQtNum;
                        }
                        ErpPurchaseBackStagingActivity.this.setQty(newQty + "");
                    }
                }
            }
        });
        purchaseBtn.setOnClickListener(this.btnClick);
        subBtn.setOnClickListener(btnClick);
        resetBtn.setOnClickListener(btnClick);

        backup_edit = (EditText) findViewById(R.id.backup_edit);

        btn_speech = (ImageView) findViewById(R.id.btn_speech);
        btn_speech.setOnClickListener(btnClick);

        // Recognised speech text replaces the remark in backup_edit, which submit sends as remark.
        // Recognition errors are ignored.
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {

            @Override
            public void onResult(String txt) {
                backup_edit.setText(txt);
            }

            @Override
            public void onError(String error) {

            }
        });

    }

    /**
     * Subtracts the deleted row's Qty from totalQty. It then removes the first goods entry with
     * the same SkuId and stops at the first bucket that held one, so across all buckets at most
     * one entry is removed.
     */
    private void reflashTotal(SkuInfo info) {
        totalQty = totalQty - info.Qty;
        backqtyTxt.setText("("
                + String.valueOf(totalQty)
                + ")");
        for (Map.Entry<Integer, SkuScanUtil> mEntry : mSkuScanMap.entrySet()) {
            boolean isFound = false;
            // An explicit iterator lets the entry be removed while walking the map without a
            // ConcurrentModificationException.
            for (Iterator<Map.Entry<String, SkuInfo>> iter = mEntry.getValue().mSkuInfoMap.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry<String, SkuInfo> entry = iter.next();
                if (entry.getValue().SkuId.equals(info.SkuId)) {
                    iter.remove();
                    isFound = true;
                    break;
                }
            }
            if (isFound)
                break;
        }

    }

    private void reSet() {
        // isCheckSupSku is on only when the stored value is "true". isSupplier and isReturn
        // default to "true" when the setting is missing.
        if (mSp.getJustSetting("isCheckSupSku").equalsIgnoreCase("true"))
            this.isCheckSupSku = true;
        else
            this.isCheckSupSku = false;
        if (mSp.getJustSetting("isSupplier", "true").equalsIgnoreCase("true"))
            this.isSupplier = true;
        else
            this.isSupplier = false;
        // With isReturn on, activeWh is replaced by the warehouse named 次品仓 when one exists. This
        // also overrides a warehouse just chosen in the settings screen, because onActivityResult
        // calls reSet after setting activeWh.
        if (mSp.getJustSetting("isReturn", "true").equalsIgnoreCase("true")) {
            this.isReturn = true;
            //无库存自动选择次品仓
            for (WarehouseInfo info : this.whUtil.WhList) {
                if (info.Name.equalsIgnoreCase("次品仓")) {
                    this.activeWh = info;
                    break;
                }
            }

        } else
            this.isReturn = false;

        // curSkuMaxCount -1 and a null binSkuListObject switch off the location limit until a
        // supplier is scanned again.
        mSkuSNList.clear();
        binSkuListObject = null;
        curSkuMaxCount = -1;
        cacheQty = 0;
        totalQty = 0;
        listData.clear();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        backqtyTxt.setText("");
        binstockTxt.setText("");
        supplierEdit.setText("");
        goodsEdit.setText("");
        qtyEdit.setText("");
        backup_edit.setText("");
        this.setMsg("");
        gys_info_text.setText("");
        setFocus(goodsEdit, false);
        setFocus(qtyEdit, false);
        // Without supplier selection the supplier input is hidden and ll_gys shows the supplier
        // taken from each scanned goods, so focus starts on the goods field.
        if (!isSupplier) {
            ((RelativeLayout) supplierEdit.getParent()).setVisibility(View.GONE);
            ll_gys.setVisibility(View.VISIBLE);
            setFocusAndSetText(goodsEdit, "");

        } else {
            ((RelativeLayout) supplierEdit.getParent()).setVisibility(View.VISIBLE);
            ll_gys.setVisibility(View.GONE);
            setFocusAndSetText(supplierEdit, "");

        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("当前:");
        if (this.isSupplier)
            buffer.append("供应商");
        // mSkuScan is still the previous bucket here, because it is replaced further down. If any
        // of its goods belongs to another supplier, the check is turned off and stored, and the
        // early return skips the label update and the bucket rebuild below.
        if (this.isCheckSupSku) {
            buffer.append(",检验是否当前供应商商品");
            if (mSkuScan.SupplierId != 0) {
                List<SkuInfo> list = mSkuScan.getSkuInfos();
                for (SkuInfo info : list) {
                    if (info.SupplierId != mSkuScan.SupplierId) {
                        this.setMsg("已扫描的商品供应商与当前供应商不一致!");
                        mSp.addJustSetting("isCheckSupSku", "false");
                        isCheckSupSku = false;
                        return;
                    }
                }

            }
        }
        if (this.isReturn)
            buffer.append(",无库存退货");
        // A warehouse with Index 0 is left out of the label text.
        if (this.activeWh != null && this.activeWh.Index > 0) {
            buffer.append("," + this.activeWh.Name);
        }
        this.purchaseSettingTxt.setText(buffer.toString());
        // Old buckets are dropped and a new one carries the warehouse id and name that submit and
        // the error messages use.
        mSkuScanMap.clear();
        mSkuScan = new SkuScanUtil();
        if (this.activeWh != null) {
            mSkuScan.wh_id = this.activeWh.Wh_id;
            mSkuScan.UserString2 = this.activeWh.Name;
        }
        cleanSkuInfo();

    }

    /**
     * Loads warehouses asynchronously. On success it stores whUtil, takes the first warehouse as
     * activeWh and calls reSet. With an empty list it only shows an error, so reSet does not run.
     */
    private void getWarehouse() {
        CommonRequest.getWarehouse(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo ai = (AjaxInfo) msg.obj;
                    if (ai.IsSuccess) {
                        whUtil = (WarehouseUtil) ai.Obj;
                        if (whUtil.WhList.size() == 0) {
                            DialogJst.showError(mBaseActivity, "请先设置仓库后再进行操作!", 2);
                        } else {
                            if (whUtil != null && whUtil.WhList.size() > 0) {
                                WarehouseInfo t = whUtil.GetFirstWh();
                                activeWh = t;
                            }
                            reSet();
                        }

                    } else {
                        DialogJst.showError(mBaseActivity, ai.ErrorMsg, 3);
                    }
                } catch (Exception e) {

                    e.printStackTrace();

                }
            }
        });

    }

    /**
     * Dispatches on the clicked view: the settings row, submit, reset (after confirmation) and
     * speech input.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == purchaseBtn) {
                Intent intent = new Intent();
                intent.putExtra("title", "暂存位退货设置");
                // Sends the warehouse list and the current index to ErpPurchaseSettingActivity
                // under request code 101, and onActivityResult reads the chosen warehouse back.
                intent.putExtra("menuJson", !StringUtil.isEmpty(whUtil.GetToViewListStr()) ? whUtil.GetToViewListStr() : "");
                intent.putExtra("index", String.valueOf(activeWh.Index));
                intent.setClass(ErpPurchaseBackStagingActivity.this,
                        ErpPurchaseSettingActivity.class);
                ErpPurchaseBackStagingActivity.this.startActivityForResult(intent, 101);

            } else if (v == subBtn) {
                submit();
            } else if (v == resetBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？",
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                reSet();

                            }
                        });
            } else if (v == btn_speech) {
                // Without RECORD_AUDIO a tip dialog is shown. Its button requests the permission
                // only on API 23 and above, where runtime permissions exist, and recording starts
                // only on a later tap once permission is granted.
                if (ContextCompat.checkSelfPermission(ErpPurchaseBackStagingActivity.this,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    AlertHelper.showTipDialog(ErpPurchaseBackStagingActivity.this, "请打开应用录音权限，使用语音输入",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        requestPermissions(new String[]{
                                                Manifest.permission.RECORD_AUDIO}, 1246);
                                    }
                                    AlertHelper.dismissTipDialog();
                                }
                            });
                } else {
                    mIatUtil.ofSpeechRecord();
                }

            }
        }
    };
    /**
     * Stock of the scanned goods at the active location, read from binSkuListObject. -1 means no
     * limit is known, which setQty treats as unlimited.
     */
    int curSkuMaxCount = -1;
    /**
     * Goods code to count map from the skuStocks field of CheckPurchaseOut. While it is null, the
     * goods scan skips the location membership check.
     */
    JSONObject binSkuListObject = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 101 returns from the warehouse settings screen and 105 from ErpSkuListActivity with
        // the goods picked for a multi-item code.
        switch (requestCode) {
            case 101: //仓库设置
                // The result JSON carries index, wh_id and text. reSet below runs even when data
                // is null, so returning without a choice still clears the current scans.
                if (data != null) {
                    String values = data.getStringExtra("value");
                    JSONObject defObj = JSONObject.parseObject(values);
                    activeWh = new WarehouseInfo();
                    activeWh.Index = defObj.getIntValue("index");
                    activeWh.Wh_id = defObj.getIntValue("wh_id");
                    activeWh.Name = defObj.getString("text");
                }
                reSet();
                break;
            case 105:
                if (data != null) {
                    String skuId = data.getStringExtra("skuid");
                    if (!StringUtil.isEmpty(skuId)) {
                        // Clearing the flag before getSkuInfo keeps a later loadSkuInfo able to
                        // open the chooser again.
                        this.isChooseSkuCode = false;
                        goodsEdit.setText(skuId);
                        this.getSkuInfo(skuId);
                    }
                }
                break;
            default:
                break;
        }
    }

    //sku在仓库的数量可能为多个库存（相同的仓库）
    private void getBinSku(String supplierCode) {
        JSONObject jsonData = new JSONObject();
        jsonData.put("supplierCode", supplierCode);
        jsonData.put("whId", activeWh.Wh_id);
        List<Object> params = new ArrayList<Object>();
        params.add(jsonData.toJSONString());
        JustRequestUtil.post(ErpPurchaseBackStagingActivity.this,
                "/app/wms/OutCount/OutCount.aspx",
                "CheckPurchaseOut", params,
                new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response, String msg) {
                        binSkuListObject = null;
                        if (response != null) {
                            response.containsKey("skuCount");
                            if (response.containsKey("skuStocks")) {
                                binSkuListObject = response.getJSONObject("skuStocks");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        // On failure the map stays null, which turns the location check off rather
                        // than blocking scans.
                        binSkuListObject = null;
                    }
                });

    }

    /**
     * Validates the supplier code with CheckSupplier. On success it writes the id and name into
     * the current bucket, registers the bucket under that id, resets the per-goods fields and
     * fetches location stock. An empty name or a failed call clears the supplier field and keeps
     * focus there.
     */
    private void setSup(final String supcode) {
        List<Object> p = new ArrayList<Object>();
        p.add(supcode);
        WMSHttpUtil.postObject("/app/wms/OutCount/OutCount.aspx",
                "CheckSupplier", p, this, new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo ai = (AjaxInfo) msg.obj;
                            if (ai.IsSuccess) {
                                JSONObject outObj = (JSONObject) ai.Obj;
                                mSkuScan.SupplierId = StringUtil.toInt(outObj
                                        .getString("SupplierId"));
                                String supName = outObj.getString("SupplierName");
                                if (StringUtil.isEmpty(supName)) {
                                    DialogJst.showError(mBaseActivity, "供应商名称不能为空!", 3);
                                    setMsg("供应商名称不能为空!");
                                    setFocus(supplierEdit);
                                    supplierEdit.setText("");
                                } else {
                                    mSkuScan.UserString1 = supName;
                                    supplierEdit.setText(supName);
                                    setMsg("");
                                    setFocus(supplierEdit, false);
                                    setFocus(goodsEdit);
                                    goodsEdit.setText("");
                                    subPackQtyText.setText("");
                                    subPackQtyText.setVisibility(View.GONE);
                                    // Limits from the previous supplier must not apply to the new
                                    // one, so they are reset before getBinSku refills them.
                                    curSkuMaxCount = -1;
                                    binSkuListObject = null;
                                    mSkuScanMap.put(mSkuScan.SupplierId, mSkuScan);
                                    getBinSku(supcode);
                                }
                            } else {
                                DialogJst.showError(mBaseActivity, ai.ErrorMsg, 3);
                                setMsg(ai.ErrorMsg);
                                setFocus(supplierEdit);
                                supplierEdit.setText("");
                            }
                        } catch (Exception e) {

                        }
                    }
                });
    }


    /**
     * On Enter with non-empty text, the supplier field goes to setSup. The goods field is
     * formatted and, when location data exists, matched against it. It then goes to loadSkuInfo
     * for one-code-many-goods setups or to getSkuInfo, refusing a serial code already scanned.
     * Every path returns true, consuming the action.
     */
    TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (isKeyEnter(actionId, event)) {
                String text = v.getText().toString();
                if (!StringUtil.isEmpty(text)) {//供应商
                    if (v.getId() == supplierEdit.getId()) {
                        setSup(text);
                    } else if (v.getId() == goodsEdit.getId()) {
                        if (checkSkuId(text)) {//商品
                            String skuCode = Utility.formatSkuEx(goodsEdit);
                            if (binSkuListObject != null) {
                                boolean isB = false;
                                // Every key is tested, so when several keys match, the last one
                                // read sets curSkuMaxCount. For a serial code, a key may equal the
                                // base id from calcScanSkuId or the raw code. Otherwise the code
                                // must match exactly, ignoring case.
                                for (Iterator<String> iter = binSkuListObject.keySet().iterator(); iter.hasNext(); ) {
                                    String keyName = iter.next();
                                    try {
                                        if (isSkuSN(skuCode, null)) {
                                            if (keyName.equalsIgnoreCase(calcScanSkuId(skuCode))
                                                    || keyName.equalsIgnoreCase(skuCode)) {
                                                isB = true;
                                                try {
                                                    curSkuMaxCount = binSkuListObject.getInteger(keyName);
                                                } catch (Exception ex) {
                                                }
                                            }
                                        } else if (keyName.equalsIgnoreCase(skuCode)) {
                                            isB = true;
                                            try {
                                                curSkuMaxCount = binSkuListObject.getInteger(keyName);
                                            } catch (Exception ex) {
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                                // A scan whose code matches no key of the location map is refused,
                                // and the message names the active warehouse.
                                if (!isB) {
                                    DialogJst.showError(ErpPurchaseBackStagingActivity.this, activeWh.Name + "上没有【" + skuCode + "】,请重新输入", 3);
                                    goodsEdit.setText("");
                                    return true;
                                }
                            }
                            if (_WMSSetting.OneToMoreSkuPick) {//一码多品时，调用加载选择列表的方法
                                loadSkuInfo(skuCode);
                            } else {
                                // The duplicate test looks up the formatted code in mSkuSNList.
                                // getSkuInfo adds its own argument there, which is this same
                                // formatted code on this path.
                                if (!_WMSSetting.SkuSnActivated || !mSkuSNList.contains(skuCode)) {//不是唯一码则直接获取下一步
                                    getSkuInfo(skuCode);
                                } else {
                                    DialogJst.showError(ErpPurchaseBackStagingActivity.this,
                                            "唯一码重复扫描", 3);
                                    goodsEdit.setText("");
                                }
                            }

                        }
                    }
                }
            }

            return true;
        }


    };
    /**
     * Flattened copy of all buckets' goods, backing mAdapter. reListViewData rebuilds it and reSet
     * clears it.
     */
    private List<SkuInfo> listData = new ArrayList<>();
    /**
     * While false, loadSkuInfo opens the chooser when a code maps to more than one goods item.
     */
    private boolean isChooseSkuCode = false;

    /**
     * Parses the scan, derives packType, then asks GetSkuInfoWithQty for the goods and its stock.
     * The response is checked in order: supplier present (no-supplier mode), serial and non-serial
     * not mixed, supplier match (supplier mode with checking), and stock above 0 unless isReturn.
     * It then sums stock and picks how the quantity is entered.
     */
    public void getSkuInfo(final String scanSku_id) {
        if (StringUtil.isEmpty(scanSku_id)) {
            DialogJst.showError(mBaseActivity, "商品编码不能为空!", 1);
            return;
        }
        //解析并处理SkuId
        final JSONObject skuobj = CommonRequest.skuScanInfoParse(scanSku_id);
        if (skuobj == null) {
            DialogJst.showError(mBaseActivity, "解析商品编码失败!", 1);
            return;
        }
        // packType must be set before the request because it is sent as binOrPack. A warehouse
        // name getPackType does not know leaves the previous value.
        getPackType(activeWh.Name);
        final String scanSkuId = skuobj.getString("SkuId");

        PurchaseBackStagingModel request = new PurchaseBackStagingModel();
        // skuId is derived from the raw scan text by calcScanSkuId, while scanSkuId is the SkuId
        // field of the parsed scan.
        request.skuId = CommonRequest.calcScanSkuId(scanSku_id);
        request.scanSkuId = scanSkuId;
        request.loadType = 1;
        request.binOrPack = packType;
        request.packType = "DefaultPack";
        List<Object> params = new ArrayList<Object>();
        params.add(JSONObject.toJSONString(request));
        JustRequestUtil.post(mBaseActivity, "/app/wms/Combine.aspx", "GetSkuInfoWithQty", params
                , new RequestCallBack<PuchaseBackStagingResponseModel>() {

                    @Override
                    public void onSuccess(PuchaseBackStagingResponseModel response, String msg) {
                        // The response goods are serialised with PascalNameFilter, which
                        // capitalises the first letter of each property name, before
                        // CommonRequest.getSkuInfo builds the SkuInfo from that text.
                        String serializerStr = JSONObject.toJSONString(response.getSkuInfo(), new PascalNameFilter(), new SerializerFeature[0]);
                        SkuInfo skuInfo = CommonRequest.getSkuInfo(serializerStr, scanSkuId, true);
                        skuInfo.srcScanTxt = scanSku_id;
                        skuInfo.scanQty = StringUtil.getIntValue(skuobj, "Qty", 0);
                        skuInfo.scanBin = StringUtil.getString(skuobj, "Bin", "");
                        // In no-supplier mode the goods pick their bucket by their own SupplierId,
                        // and a new bucket is created on the first goods of each supplier. Goods
                        // with SupplierId 0 are refused.
                        if (!isSupplier) {
                            if (skuInfo.SupplierId == 0) {
                                DialogJst.showError(mBaseActivity, "该商品" + skuInfo.ScanSkuId + "无供应商，不允许直接退货!", 3);
                                setMsg("该商品" + skuInfo.ScanSkuId + "无供应商，不允许直接退货!");
                                goodsEdit.setText("");
                                setFocus(goodsEdit);
                                subPackQtyText.setText("");
                                subPackQtyText.setVisibility(View.GONE);
                                return;
                            } else {
                                if (mSkuScanMap.containsKey(skuInfo.SupplierId)) {
                                    mSkuScan = mSkuScanMap.get(skuInfo.SupplierId);

                                } else {
                                    mSkuScan = new SkuScanUtil();
                                    mSkuScan.SupplierId = skuInfo.SupplierId;
                                    mSkuScan.UserString1 = skuInfo.SupplierName;
                                    mSkuScanMap.put(mSkuScan.SupplierId, mSkuScan);
                                }
                                gys_info_text.setText(mSkuScan.UserString1);
                                speak(mSkuScan.UserString1);
                            }
                        }
                        // Once a bucket holds goods, later goods must share its serial flag.
                        if (mSkuScan.getSkuInfos().size() > 0 && mSkuScan.isSkuSn != skuInfo.IsSkuSN) {
                            DialogJst.showError(mBaseActivity, "唯一码和非唯一码不能混合扫，请确认!", 3);
                            setMsg("唯一码和非唯一码不能混合扫，请确认!");
                            goodsEdit.setText("");
                            setFocus(goodsEdit);
                            subPackQtyText.setText("");
                            subPackQtyText.setVisibility(View.GONE);
                            return;
                        }
                        if (isSupplier && isCheckSupSku) {//选择供应商时才检测
                            // Goods with SupplierId 0 are refused here too, even though 0 would
                            // never equal a scanned supplier's id.
                            if (mSkuScan.SupplierId != skuInfo.SupplierId || skuInfo.SupplierId == 0) {
                                DialogJst.showError(mBaseActivity, "该商品" + skuInfo.ScanSkuId + "的供应商与本次退货供应商不一致!", 3);
                                setMsg("该商品" + skuInfo.ScanSkuId + "的供应商与本次退货供应商不一致!");
                                goodsEdit.setText("");
                                setFocus(goodsEdit);
                                subPackQtyText.setText("");
                                subPackQtyText.setVisibility(View.GONE);
                                return;
                            }
                        }
                        // The goods stay pending in activeSkuInfo until setQty appends them with a
                        // quantity.
                        mSkuScan.activeSkuInfo = skuInfo;
                        cacheQty = 0;
                        if (!ErpPurchaseBackStagingActivity.this.isReturn && response.getQtyInfos().size() == 0) {
                            DialogJst.showError(mBaseActivity, "该商品" + skuInfo.ScanSkuId + "在暂存位中的数量为0", 3);
                            setMsg("该商品" + skuInfo.ScanSkuId + "在暂存位中的数量为0");
                            goodsEdit.setText("");
                            setFocus(goodsEdit);
                            subPackQtyText.setText("");
                            subPackQtyText.setVisibility(View.GONE);
                            return;
                        }
                        // Stock is summed over all entries: entries of 5 and 3 give cacheQty 8,
                        // shown in binstockTxt.
                        if (response.getQtyInfos().size() > 0) {
                            for (int i = 0; i < response.getQtyInfos().size(); i++) {
                                cacheQty = cacheQty + response.getQtyInfos().get(i).getQty();//在该仓库中的库存相加
                            }
                        }
                        binstockTxt.setText(cacheQty + "");
                        // Serial goods are recorded and added at once with quantity 1, with no
                        // typed input.
                        if (skuInfo.IsSkuSN) {//唯一码处理
                            mSkuSNList.add(scanSku_id);
                            setQty("1");
                            qtyEdit.setText("1");
                        } else if (isByEach) {//单品模式，有SKU装箱模式，取扫描数量/配置数量最大装箱数
                            int qty = 1;
                            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && skuInfo.SubPackQty > 0) {
                                qty = skuInfo.SubPackQty;
                            }
                            setQty(qty + "");
                        } else {
                            // A scan carrying its own quantity is applied at once. Otherwise focus
                            // moves to qtyEdit, and with packs the "X n" label is shown for the
                            // quantity handler to multiply by.
                            if (skuInfo.scanQty > 0) {
                                int qty = skuInfo.scanQty == 0 ? 1 : skuInfo.scanQty;
                                qtyEdit.setText(String.valueOf(qty));
                                setQty(String.valueOf(qty)); //扫描数量大于1，直接提交
                            } else {
                                setFocus(goodsEdit, false);
                                setFocus(qtyEdit);
                                setMsg("");
                                if (WmsConfig.getInstance()
                                        .getConfig().ProducedBatchSkuPack
                                        && skuInfo.SubPackQty > 0) {
                                    goodsEdit.setText(skuInfo.SkuId);
                                    subPackQtyText.setVisibility(View.VISIBLE);
                                    subPackQtyText.setText("X " + skuInfo.SubPackQty);
                                } else {
                                    subPackQtyText.setVisibility(View.GONE);
                                    subPackQtyText.setText("");
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        // The AjaxInfo here only carries the error text for the dialog and the
                        // message line.
                        AjaxInfo ai = new AjaxInfo();
                        Message msg = new Message();
                        msg.obj = ai;
                        ai.IsSuccess = false;
                        ai.ErrorMsg = errMsg;
                        ai.SrcReturnValue = "";
                        DialogJst.showError(ErpPurchaseBackStagingActivity.this,
                                ai.ErrorMsg, 3);
                        setMsg(ai.ErrorMsg);
                        goodsEdit.setText("");
                        setFocus(goodsEdit);
                        subPackQtyText.setText("");
                        subPackQtyText.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Accepts a quantity for activeSkuInfo. The value must be 1 to MaxInputCount, serial goods
     * need exactly 1, and it may not exceed curSkuMaxCount. Without isReturn, this amount plus
     * what the bucket already holds for the same SkuId may not exceed cacheQty. It then appends to
     * the bucket and updates the total and list.
     */
    private void setQty(String sqty) {
        if (!StringUtil.isInteger(sqty))
            return;
        int qty = StringUtil.toInt(sqty);
        if (qty > 0 && qty <= StringUtil.MaxInputCount) {// 小于最大数量
            if (mSkuScan.isSkuSn) {
                if (qty != 1) {
                    this.setMsg(R.string.err_snnum);
                    setFocus(qtyEdit);
                    qtyEdit.setText("1");
                    return;
                }
            }
            // With no pending goods there is nothing to attach the quantity to, so the whole
            // screen resets.
            if (mSkuScan.activeSkuInfo == null) {
                reSet();
                return;
            }
            if (binSkuListObject != null && curSkuMaxCount != -1) {
                try {
                    // Only this entry's amount is compared with the location count: with
                    // curSkuMaxCount 5, entering 6 shows the count and keeps the goods pending.
                    if (Integer.valueOf(sqty) > curSkuMaxCount) {
                        DialogJst.showError(ErpPurchaseBackStagingActivity.this, "商品【" + goodsEdit.getText().toString() + "】在" + activeWh.Name + "上数量为" + curSkuMaxCount, 3);
                        return;
                    }
                } catch (Exception e) {

                }
            }
            // Qty is written before the stock check so that appandSkuInfo stores this amount.
            mSkuScan.activeSkuInfo.Qty = qty;
            // With cacheQty 8 and 5 units of the same SkuId already scanned, a new 4 makes 9 and
            // is refused, while 3 makes 8 and passes.
            if (!this.isReturn && cacheQty < qty + mSkuScan.getQty(mSkuScan.activeSkuInfo.SkuId)) {
                if (isByEach) {
                    showToast("扫描数量大于暂存位中商品" + goodsEdit.getText() + "数量");
                    setMsg("扫描数量大于暂存位中商品" + goodsEdit.getText() + "数量");
                    goodsEdit.setText("");
                } else {
                    showToast("商品" + goodsEdit.getText() + "的退货数不能大于暂存位库存，请重新填写");
                    setMsg("商品" + goodsEdit.getText() + "的退货数不能大于暂存位库存，请重新填写");
                    qtyEdit.setText("");
                }

                return;
            }
            setMsg("");
            // appandSkuInfo can refuse the goods and leaves its reason in Msg.
            if (!mSkuScan.appandSkuInfo(mSkuScan.activeSkuInfo)) {
                setMsg(mSkuScan.Msg);
                goodsEdit.setText("");
            } else {
                // Clearing activeSkuInfo makes any later setQty without a new scan take the reSet
                // path above.
                mSkuScan.activeSkuInfo = null;
                goodsEdit.setText("");
                qtyEdit.setText("");
                totalQty = totalQty + qty;
                backqtyTxt.setText("("
                        + String.valueOf(totalQty)
                        + ")");
            }
            setFocus(qtyEdit, false);
            setFocus(goodsEdit);
            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);
            reListViewData();
        } else {
            // Zero, negative or too-large values show the range error and put 1 in the quantity
            // field.
            this.setMsg(R.string.err_number_out);
            qtyEdit.setText("1");
            setFocus(qtyEdit);
            return;
        }

    }

    /**
     * Rebuilds listData from every bucket. With an empty map it leaves listData as it is, so reSet
     * clears it separately.
     */
    private void reListViewData() {
        if (mSkuScanMap != null && mSkuScanMap.size() > 0) {
            listData.clear();
            for (Map.Entry<Integer, SkuScanUtil> mEntry : mSkuScanMap.entrySet()) {
                for (Map.Entry<String, SkuInfo> entry : mEntry.getValue().mSkuInfoMap.entrySet()) {
                    listData.add(entry.getValue());
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Needs at least one bucket, and in supplier mode the current bucket must hold goods and carry
     * an id and name. Each non-empty bucket becomes one JSON object with its goods-quantity and
     * serial maps as JSON text. The objects are wrapped with whId, remark and isReturn and posted
     * to CreatePurchaseOutJson.
     */
    private void submit() {
        if (mSkuScanMap.size() == 0 || (isSupplier && mSkuScan.getSkuInfos().size() == 0)) {
            this.setMsg("尚未添加数据!");
        } else {
            if (isSupplier && (mSkuScan.SupplierId == 0 || StringUtil.isEmpty(mSkuScan.UserString1))) {
                this.setMsg("供应商名称不能为空!");
                return;
            }
            JSONArray arrays = new JSONArray();
            for (SkuScanUtil suc : mSkuScanMap.values()) {
                // Buckets without goods are skipped, such as one registered by setSup before any
                // goods were scanned.
                if (suc.getSkuInfos().size() == 0)
                    continue;
                JSONObject obj = new JSONObject();
                HashMap<String, String> snSkuMap = suc.getSnSku();
                HashMap<String, Integer> skuQtymap = suc.getSkuQty();
                obj.put("supplierId", suc.SupplierId);
                obj.put("supplierName", suc.UserString1);
                obj.put("itemJson", skuQtymap == null ? null : JSONObject.toJSONString(skuQtymap));
                obj.put("skusnJson", snSkuMap == null ? null : JSONObject.toJSONString(snSkuMap));
                arrays.add(obj);
            }
            final List<Object> params = new ArrayList<Object>();
            JSONObject objParams = new JSONObject();
            objParams.put("whId", activeWh.Wh_id);
            objParams.put("suppliers", arrays.toJSONString());
            objParams.put("remark", backup_edit.getText().toString());
            objParams.put("isReturn", this.isReturn);
            params.add(objParams.toJSONString());
            WMSHttpUtil.postString(
                    "/app/wms/OutCount/OutCount.aspx",
                    "CreatePurchaseOutJson", params,
                    this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            AjaxInfo ai = (AjaxInfo) msg.obj;
                            // Success clears everything through reSet. Failure keeps the scans so
                            // the operator can retry.
                            if (ai.IsSuccess) {
                                reSet();
                                ErpPurchaseBackStagingActivity.this.playEnd(null, "操作成功");
                            } else {
                                DialogJst.showError(ErpPurchaseBackStagingActivity.this,
                                        ai.ErrorMsg, 2);
                                setMsg(ai.ErrorMsg);
                            }
                        }
                    });
        }

    }

    /**
     * Maps four warehouse names to the pack value sent with goods lookups. Other names fall
     * through the switch and keep the previous packType.
     */
    private void getPackType(String whName) {
        switch (whName) {
            case "主仓":
                packType = "";
                break;
            case "进货仓":
                packType = "in";
                break;
            case "次品仓":
                packType = "defective";
                break;
            case "销退仓":
                packType = "return";
                break;
        }
    }


    /**
     * An empty message hides the label, so reSet's setMsg("") removes any earlier error line.
     */
    private void setMsg(String msg) {
        if (msgTxt != null) {
            msgTxt.setText(msg);
            if (StringUtil.isEmpty(msg))
                msgTxt.setVisibility(View.GONE);
            else
                msgTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ids of 0 or less hide the label without changing its text, while a positive id is treated as
     * a string resource.
     */
    private void setMsg(int id) {
        if (msgTxt != null) {
            if (id <= 0) {
                msgTxt.setVisibility(View.GONE);
            } else {
                msgTxt.setText(id);
                msgTxt.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the goods for a code. If the code maps to more than one item and no choice has been
     * made, it opens ErpSkuListActivity under code 105 and stops, and the pick returns through
     * onActivityResult. Otherwise it stores the goods in mSkuInfo and continues with getSkuInfo
     * using the original code.
     */
    private void loadSkuInfo(final String skuId) {
        CommonRequest.getSkuInfo(skuId, ErpPurchaseBackStagingActivity.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo ai = (AjaxInfo) msg.obj;
                if (ai.IsSuccess) {
                    SkuInfo info = (SkuInfo) ai.Obj;
                    if (info.skuCodeItems != null && info.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                        Intent intent = new Intent();
                        intent.setClass(ErpPurchaseBackStagingActivity.this, ErpSkuListActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("skuCodeItems", info.skuCodeItems.toJSONString());
                        intent.putExtras(extras);
                        startActivityForResult(intent, 105);
                        setFocusAndSetText(goodsEdit, "");
                        return;
                    }
                    goodsEdit.setText(info.SkuId);
                    isChooseSkuCode = false;
                    mSkuInfo = info;
                    // The serial duplicate test is repeated because this path is reached
                    // asynchronously, after the listener's own check.
                    if (!_WMSSetting.SkuSnActivated || !mSkuSNList.contains(skuId)) {//不是唯一码则直接获取下一步
                        getSkuInfo(skuId);
                    } else {
                        DialogJst.showError(ErpPurchaseBackStagingActivity.this,
                                "唯一码重复扫描", 3);
                        goodsEdit.setText("");
                    }
                } else {
                    DialogJst.showError(mBaseActivity, ai.ErrorMsg, 3);
                    goodsEdit.setText("");
                }
            }
        });
    }

    /**
     * Builds one delete item per row, which the menu listener receives as index 0.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // create "删除" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                    0x25)));
            // set item width
            deleteItem.setWidth(DensityUtil.dp2px(90));
            // set item title
            deleteItem.setTitle("删 除");
            // set item title fontsize
            deleteItem.setTitleSize(18);
            // set item title font color
            deleteItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };

    @Override
    protected void onDestroy() {
        // View references are dropped and the serial list cleared. The content view is swapped for
        // an empty view before the base destroy runs, and the speech engine is released after it.
        backqtyTxt = null;
        binstockTxt = null;
        msgTxt = null;
        supplierEdit = null;
        goodsEdit = null;
        qtyEdit = null;
        subBtn = null;
        qtyLayout = null;
        cacheQty = 0;
        mSkuSNList.clear();
        setContentView(new View(getBaseContext()));
        super.onDestroy();
        mIatUtil.ofDestroy();
    }


}
