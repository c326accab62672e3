/*
 * Builds a pick-up sales bill: the user picks a warehouse (WmsModel) and a distributor (DrpModel),
 * then scans or chooses SKUs and enters quantities, and each confirmed line is merged into
 * skuInfoModels, shown in the adapter and saved to preferences under "sp_nhkd". The activity's
 * fields hold the working state: the current warehouse, distributor, searched SKU, bin and the
 * isSearching flag. A lookup runs from loadSkuInfo through onLoadSkuInfoSuccess, and for
 * bin-managed warehouses through onFindSkuBinSuccess and CheckOutBinQty, before notifyListData and
 * addSkuToModelList add the line. Submitting sends the lines to PayActivity. When pick-back is on,
 * deleting a line returns its units bin by bin through chained pickGoodsToBin requests.
 */
package com.tortarel.JustErp.app.stalls;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stalls.model.DrpUpdateEvent;
import com.tortarel.JustErp.app.stalls.popview.StallWholeSaleView;
import com.tortarel.JustErp.app.stalls.refactor.model.BinModel;
import com.tortarel.JustErp.app.stalls.refactor.model.DrpModel;
import com.tortarel.JustErp.app.stalls.refactor.model.PaySkuParamsModel;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuInfoModel;
import com.tortarel.JustErp.app.stalls.refactor.model.StallPayParamsRequestModel;
import com.tortarel.JustErp.app.stalls.refactor.model.WmsModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 拿货开单
 */

@SuppressWarnings("deprecation")

public class NhkdActivity extends StallBaseActivity implements View.OnClickListener {

    private View settingLayout;
    private TextView tvFencang, tvDrp, settingText;
    private TextView tvCount, tvAmmount;
    private EditText remarkEdit;
    private EditText skuSearchEdit;
    private EditText qtyEdit;
    private ImageView menuImg;
    private ImageView scanImg;
    private View skuChooseLayout;
    private TextView subPackQtyText;
    private ImageView zhuTxt;
    /**
     * Read from the "zhuScan" preference in onResume and flipped by switchByeach; when true, each
     * scan adds quantity 1 and the quantity row is hidden.
     */
    private boolean isByEach = false;// 助力扫
    /**
     * Re-read from the "NHKD_PICK_BACK" preference only in onResume; it gates doReturnBack when a
     * line is deleted.
     */
    private boolean isPickBack = false;// 拣货归还
    /**
     * Text of the search field just before the latest edit, captured so afterTextChanged can strip
     * an old code when a new scan is appended to it.
     */
    private String beforeStr = "";

    /**
     * Warehouse list from onGetWmsListSuccess; its first entry is the only warehouse whose lines
     * record bins and can be returned on delete.
     */
    private ArrayList<WmsModel> wmsModels;
    private ArrayList<DrpModel> drpModels;
    private DrpModel curDrpModel;
    private BinModel curBinModel;
    /**
     * Set by each successful lookup and cleared after a nonzero add; doQtyEditEnter refuses to run
     * while it is null.
     */
    private SkuInfoModel curSearchSkuModel; // 当前查询到的商品
    private WmsModel curWmsModel;
    private RelativeLayout layout_pick_back;
    private SlideSwitch pickBackSwitch;

    /**
     * Bill lines, newest first because lines are inserted at index 0; after initData it is the
     * same list object held by the cached StallModel.
     */
    private ArrayList<SkuInfoModel> skuInfoModels = new ArrayList<>();
    StallWholeSaleView stallView;
    /**
     * Copied into the pay request on submit.
     */
    public String order_id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requests both lists; false marks the first distributor load, so a default distributor
        // may be picked, and the EventBus registration is undone in onDestroy.
        super.onCreate(savedInstanceState);
        getWmsList();
        getDrpList(false);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String selectValue;
        // The scanner result is checked before resultCode, so any non-null scan data fills the
        // search field and fires its editor listener with action id 0.
        if (data != null && requestCode == 14) {
            selectValue = data.getStringExtra("text");
            skuSearchEdit.setText(selectValue);
            skuSearchEdit.onEditorAction(0);
        } else if (resultCode == RESULT_OK) {
            // Without data the selection falls back to an empty string.
            if (data != null)
                selectValue = data.getStringExtra("value");
            else
                selectValue = "";
            if (requestCode == 11) {// 抉择经销商
                DrpModel drpModel = JSONObject.parseObject(selectValue,
                        DrpModel.class);
                // Choosing the same distributor again keeps the existing lines.
                if (curDrpModel != null
                        && drpModel.value.equals(curDrpModel.value))
                    return;
                // clearSkusData sets curDrpModel to null, so it has to run before the new
                // distributor is assigned, or the choice would be wiped.
                clearSkusData();
                curDrpModel = drpModel;
                cacheData();
                if (curDrpModel != null && curDrpModel.text != null)
                    tvDrp.setText(curDrpModel.text);
                setFocusAndSetText(skuSearchEdit, "");
            } else if (requestCode == 10) {
                WmsModel wmsModel = JSONObject.parseObject(selectValue,
                        WmsModel.class);
                // A different warehouse clears everything, the distributor included, because
                // clearData nulls curDrpModel; the adapter then gets the new warehouse's pack flag
                // and id.
                if (curWmsModel != null
                        && curWmsModel.value.equals(wmsModel.value))
                    return;
                clearData();
                curWmsModel = wmsModel;
                cacheData();
                if (curWmsModel != null && curWmsModel.text != null) {
                    tvFencang.setText(curWmsModel.text);
                    mAdapter.setPackactivated(curWmsModel.packactivated);
                    mAdapter.setHasCheckCurWmsNeedPwd(false);
                    mAdapter.setWmsId(curWmsModel.value);
                }
            } else if (requestCode == 12) {// 抉择仓位
                // The bin picked from the list built in onFindSkuBinSuccess; its packType is
                // copied onto the searched SKU so the server check and the stored line use it.
                curBinModel = JSONObject.parseObject(selectValue,
                        BinModel.class);
                curSearchSkuModel.packType = curBinModel.packType;
                setFocus(qtyEdit);
                if (isByEach) {
                    // By-each mode checks and adds one unit at once; otherwise 0 adds a
                    // zero-quantity line and leaves the real quantity for the quantity field, e.g.
                    // entering 5 later merges to 0 + 5 = 5.
                    CheckOutBinQty(1);
                } else {
                    setFocus(qtyEdit);
                    CheckOutBinQty(0);
                }
            } else if (requestCode == 13) {
                // The pay screen came back OK, so the bill is done and its lines are cleared.
                hasFixPrice = false;
                clearSkusData();
            } else if (requestCode == 15) {
                playEnd();
                ArrayList<SkuInfoModel> modelList = (ArrayList<SkuInfoModel>) data
                        .getSerializableExtra("skuModels");
                // Only the first chosen product is used; curBinModel is reset so a bin-managed
                // warehouse looks bins up again in onLoadSkuInfoSuccess.
                if (modelList.size() > 0) {
                    curBinModel = null;
                    skuSearchEdit.setText(modelList.get(0).sku_id);
                    onLoadSkuInfoSuccess(modelList.get(0));
                }
            }
        }
    }

    @Override
    protected void initView() {
        initTitleLayout("拿货开单");
        tvCount = (TextView) findViewById(R.id.tv_count);
        tvAmmount = (TextView) findViewById(R.id.tv_ammount);
        ((TextView) findViewById(R.id.btn_submit)).setOnClickListener(this);
        menuImg = (ImageView) findViewById(R.id.top_right_btn2);
        // Not focusable so the scanner focus stays on the edit fields.
        menuImg.setFocusable(false);
        menuImg.setImageDrawable(getResources().getDrawable(
                R.drawable.wholesale_more));
        menuImg.setOnClickListener(this);
        menuImg.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initRecycleView() {
        // super runs first because mAdapter, used below for the header, must already exist.
        super.initRecycleView();
        headView = getLayoutInflater().inflate(R.layout.item_head_nhkd_ex,
                null);
        headView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mAdapter.addHeaderView(headView);
        skuChooseLayout = headView.findViewById(R.id.layout_sku_choose);
        skuChooseLayout.setOnClickListener(this);

        zhuTxt = headView.findViewById(R.id.iv_by_each);
        zhuTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switchByeach();
            }
        });
        // Shows the current isByEach value; onResume re-reads it from preferences and resets the
        // icon.
        if (isByEach) {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu);
        } else {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu_off);
        }
        layout_pick_back = headView.findViewById(R.id.layout_pick_back);
        layout_pick_back.setVisibility(View.VISIBLE);
        pickBackSwitch = headView.findViewById(R.id.swich_pick_back);
        // The switch writes "true" or "false" to the preference at once, but isPickBack only picks
        // the change up in the next onResume.
        pickBackSwitch.setState(mSp.getString("NHKD_PICK_BACK").equalsIgnoreCase(
                "true"));
        pickBackSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                mSp.putString("NHKD_PICK_BACK", "true");
            }

            @Override
            public void close() {
                mSp.putString("NHKD_PICK_BACK", "false");
            }
        });
        settingText = headView.findViewById(R.id.tv_setting);
        tvFencang = headView.findViewById(R.id.tv_fencang);

        tvDrp = headView.findViewById(R.id.tv_drp);
        remarkEdit = headView.findViewById(R.id.ed_remark);
        headView.findViewById(R.id.layout_warehouse_choose).

                setOnClickListener(this);
        headView.findViewById(R.id.layout_drp_choose).

                setOnClickListener(this);
        skuSearchEdit = headView.findViewById(R.id.ed_sku_search);
        skuSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId,
                                          KeyEvent keyEvent) {
                // An enter while a search is in flight falls to the else branch, which only clears
                // isSearching, so the next enter can start a lookup; non-enter events clear it
                // too, and all events are consumed.
                if (isKeyEnter(actionId, keyEvent) && !isSearching) {
                    try {
                        isSearching = true;
                        loadSkuInfo(Utility.formatSkuId(skuSearchEdit));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    isSearching = false;
                }
                return true;
            }
        });
        skuSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {
                beforeStr = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 连续 EditView 输入
                if (beforeStr.length() > 1) {
                    if (editable.toString().startsWith(beforeStr)
                            && editable.toString().length()
                            - beforeStr.length() > 1) {
                        editable.delete(0, beforeStr.length());
                    }
                }
            }
        });
        scanImg = headView.findViewById(R.id.iv_scan);
        scanImg.setOnClickListener(this);
        subPackQtyText = headView.findViewById(R.id.txt_SubPackQty);
        qtyEdit = headView.findViewById(R.id.ed_count);
        qtyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId,
                                          KeyEvent keyEvent) {
                if (isKeyEnter(actionId, keyEvent)) {
                    doQtyEditEnter();
                }
                return true;
            }
        });

        if (!isByEach) {
            // Focus is set after a 100 ms delay so it lands once the header view is laid out.
            skuSearchEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFocus(skuSearchEdit);
                }
            }, 100);
        }
        headView.findViewById(R.id.layout_count)
                .setVisibility(isByEach ? View.GONE : View.VISIBLE);

        mAdapter.setOnDelSkuListener(new SkusExAdapter.OnDelSkuListener() {
            @Override
            public void onDelSku(SkuInfoModel item, int qty) {
                // 库位开单+拣货归还
                if (isPickBack && wmsModels != null && wmsModels.size() > 0
                        && curWmsModel != null
                        && curWmsModel.value.equals(wmsModels.get(0).value)
                        && curWmsModel.packactivated) {
                    doReturnBack(item, qty);
                }
            }
        });
        mAdapter.setOnSkuQtyAddListener(new SkusExAdapter.OnSkuQtyAddListener() {
            @Override
            public void onSkuQtyAddListener(SkuInfoModel item) {
                // With pack activation on, an increment re-runs the SKU search so the extra unit
                // goes through bin lookup and the server check.
                if (WmsConfig.getInstance().getConfig().PackActivated) {
                    skuSearchEdit.setText(item.sku_id);
                    skuSearchEdit.onEditorAction(KeyEvent.KEYCODE_ENTER);
                }
            }
        });
        addEditChangTextListener(skuSearchEdit);
        addEditChangNumTextListener(qtyEdit);
        setFocus(skuSearchEdit);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings can change in the settings screen, so both flags are refreshed every time the
        // page comes back.
        isByEach = mSp.getBoolean("zhuScan", false);
        if (isByEach) {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu);
        } else {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu_off);
        }
        isPickBack = mSp.getString("NHKD_PICK_BACK").equalsIgnoreCase("true");
        // Label examples: both flags on gives "逐渐扫描|拣货归还"; only by-each gives "逐渐扫描|", whose
        // trailing bar is removed; neither gives "无".
        String settingStr = "";
        if (!isByEach && !isPickBack)
            settingStr = "无";
        if (isByEach)
            settingStr += "逐渐扫描" + "|";
        if (isPickBack)
            settingStr += "拣货归还";
        if (settingStr.endsWith("|"))
            settingStr = settingStr.replace("|", "");
        settingText.setText(settingStr);
        // Grey for no settings, blue when any setting is on.
        if (settingStr.equals("无"))
            settingText.setTextColor(Color.parseColor("#535353"));
        else
            settingText.setTextColor(Color.parseColor("#0c9af8"));
        headView.findViewById(R.id.layout_count)
                .setVisibility(isByEach ? View.GONE : View.VISIBLE);

        // Selects the first distributor when the default-billing preference is "true" and none is
        // chosen yet.
        if (drpModels != null && drpModels.size() > 0 && curDrpModel == null && mSp.getString("key_billing_default").equalsIgnoreCase(
                "true")) {
            curDrpModel = drpModels.get(0);
            cacheData();
            tvDrp.setText(curDrpModel.text);
        }
    }

    private void doReturnBack(SkuInfoModel skuModel, int delQty) {
        // bins holds one bin name per unit added, so removing from the end undoes the most recent
        // units first.
        ArrayList<String> bins = skuModel.bins;
        ArrayList<BinModel> models = new ArrayList<>();
        String binName = "";
        // Pops delQty names and counts them per bin, e.g. bins [A, A, B] with delQty 2 gives B×1
        // and A×1 and leaves [A]; if bins runs out first, the rest of delQty is dropped.
        while (delQty > 0 && bins != null && !bins.isEmpty()) {
            delQty--;
            binName = bins.remove(bins.size() - 1);
            boolean isHave = false;
            for (int i = 0; i < models.size(); i++) {
                if (models.get(i).value.equals(binName)) {
                    models.get(i).qty++;
                    isHave = true;
                    break;
                }
            }
            if (!isHave) {
                BinModel binModel = new BinModel();
                // text carries the SKU id, which pickGoodsToBin sends as skuId.
                binModel.text = skuModel.sku_id;
                binModel.value = binName;
                binModel.qty = 1;
                binModel.packType = skuModel.packType;
                models.add(binModel);
            }
        }
        pickGoodsToBin(models);
    }

    /**
     * Snapshot saved under "sp_nhkd"; initData, cacheData and clearSkusData all read or reset it.
     */
    private StallModel cacheStallModel;

    @Override
    protected void initData() {
        // Restores the last unfinished bill, if one was saved.
        String last_cc_id = mSp.getString("sp_nhkd");
        if (!StringUtil.isEmpty(last_cc_id)) {
            cacheStallModel = JSONObject.parseObject(last_cc_id,
                    StallModel.class);
            curWmsModel = cacheStallModel.wmsModel;
            skuInfoModels = cacheStallModel.skuInfoModels;
            // The saved distributor is restored only when lines were saved with it.
            if (skuInfoModels != null && !skuInfoModels.isEmpty()) {
                curDrpModel = cacheStallModel.drpModel;
            }
            if (curDrpModel != null
                    && !StringUtil.isEmpty(curDrpModel.text))
                tvDrp.setText(curDrpModel.text);
            if (curWmsModel != null
                    && !StringUtil.isEmpty(curWmsModel.text)) {
                tvFencang.setText(curWmsModel.text);
                mAdapter.setPackactivated(curWmsModel.packactivated);
                mAdapter.setWmsId(curWmsModel.value);
                mAdapter.setHasCheckCurWmsNeedPwd(false);
            }
            if (!StringUtil.isEmpty(cacheStallModel.remark))
                remarkEdit.setText(cacheStallModel.remark);
            // The restored list becomes the live list, so later adds change the cached snapshot
            // object too.
            mAdapter.setNewData(skuInfoModels);
            calculateCountAndAmount(skuInfoModels, tvCount, tvAmmount);
        }
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The popup closes before any action, so dialogs do not open under it.
            stallView.dismiss();

            int i = view.getId();
            if (i == R.id.wholesale_clean_data) {
                // DialogJst sends to this handler on confirm, and the handler clears the whole
                // bill whatever the message holds.
                Handler mHander = new Handler() {
                    @Override
                    public void handleMessage(final Message msg) {
                        clearData();
                    }
                };
                DialogJst.sendConfrimMessage(mBaseActivity, "是否清空数据",
                        mHander);
            } else if (i == R.id.wholesale_print_argin) {// 重打印最后一单
                showRePrintDialog();
            }else if (i == R.id.btn_return_print) {// 重打印最后一单退货
                showRePrintReturnDialog();
            }
        }
    };

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.layout_setting) {
            // Settings open with code 101, which onActivityResult does not handle; onResume
            // rebuilds the settings label when the page returns.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(this, ErpStoreFrontBillSkuSettingActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 101);
            overridePendingTransition(R.anim.anim_from_right,
                    R.anim.anim_to_left);
        } else if (i == R.id.top_right_btn2) {
            // The popup is built once and reused for later taps.
            if (stallView == null) {
                stallView = new StallWholeSaleView(this, menuImg);
                stallView.setClickListener(menuClickListener);
                stallView.setBottomGone();
            }
            stallView.showAsDropDown(menuImg, null);
        } else if (i == R.id.layout_warehouse_choose) {
            swichWms(curDrpModel, wmsModels);
        } else if (i == R.id.layout_drp_choose) {
            swichDrp(skuInfoModels, drpModels);
        } else if (i == R.id.btn_submit) {
            DialogJst.sendConfrimOpenMessageWithAction(this, "请确认是否需要结账?", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog,
                                    int which) {
                    // The empty-bill check runs only after the user confirms.
                    if (skuInfoModels == null || skuInfoModels.isEmpty()) {
                        showToast("没有选择任何商品");
                        return;
                    }
                    Intent intent = new Intent(NhkdActivity.this,
                            PayActivity.class);
                    StallPayParamsRequestModel paramsModel = new StallPayParamsRequestModel();
                    paramsModel.drp_id = curDrpModel.value;
                    paramsModel.drp_name = curDrpModel.text;
                    paramsModel.wms_co_id = curWmsModel.value;
                    paramsModel.isautosaverule = hasFixPrice;
                    paramsModel.remark = remarkEdit.getText().toString();
                    paramsModel.order_id = order_id;
                    paramsModel.skuModels = new ArrayList<>();
                    paramsModel.type = 2;
                    // Each line is copied into a PaySkuParamsModel, with the product name as text.
                    for (SkuInfoModel model : skuInfoModels) {
                        PaySkuParamsModel skuModel = new PaySkuParamsModel();
                        skuModel.sku_id = model.sku_id;
                        skuModel.checked_qty = model.checked_qty;
                        skuModel.i_id = model.i_id;
                        skuModel.sale_price = model.sale_price;
                        skuModel.drp_price = model.drp_price;
                        skuModel.text = model.name;
                        skuModel.sku_type = model.sku_type;
                        paramsModel.skuModels.add(skuModel);
                    }

                    intent.putExtra("paramsModel", paramsModel);
                    // Code 13 makes onActivityResult clear the lines after a successful payment.
                    startActivityForResult(intent, 13);
                    overridePendingTransition(R.anim.anim_from_left,
                            R.anim.anim_to_right);
                }
            }, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cancelling returns focus to the search field for further scanning.
                    setFocus(skuSearchEdit);
                    return;
                }
            });
        } else if (i == R.id.iv_scan) { // 扫描商品码
            // Scanning needs a warehouse and a distributor; the scan comes back under code 14.
            if (curWmsModel == null) {
                skuSearchEdit.setText("");
                showToast("请选择分仓");
                return;
            }
            if (curDrpModel == null) {
                skuSearchEdit.setText("");
                showToast("请选择分销商");
                return;
            }
            RouterUtil.gotoZxing(mBaseActivity, 14);
        } else if (i == R.id.layout_sku_choose) {// 选择商品
            if (curWmsModel == null) {
                showToast("请选择分仓");
                return;
            }
            if (curDrpModel == null) {
                showToast("请选择分销商");
                return;
            }
            Intent intent = new Intent(this, PfkdProductsActivity.class);
            intent.putExtra("wms_id", curWmsModel.value);
            // check_qty is a string, so only "true" in any case enables the quantity check in the
            // picker.
            intent.putExtra("checkQty",
                    curWmsModel.check_qty.equalsIgnoreCase("true"));
            intent.putExtra("drp_id", curDrpModel.value);
            intent.putExtra("pfkdIndex", 1);
            // Single choice, so the result under code 15 has at most one product that is used.
            intent.putExtra("singleChoose", true);// 单选
            startActivityForResult(intent, 15);
            overridePendingTransition(R.anim.anim_from_right,
                    R.anim.anim_to_left);
        }
    }

    @Override
    public int getPageMode() {
        return 2;
    }

    @Override
    protected void onGetWmsListSuccess(ArrayList<WmsModel> models) {
        wmsModels = models;
        // With exactly one warehouse it is selected and the chooser is disabled, its arrow hidden.
        if (wmsModels != null && wmsModels.size() == 1) {
            curWmsModel = wmsModels.get(0);
            tvFencang.setText(curWmsModel.text);
            ((View) tvFencang.getParent()).setClickable(false);
            headView.findViewById(R.id.iv_arrow_wms).setVisibility(View.GONE);
            mAdapter.setPackactivated(curWmsModel.packactivated);
            mAdapter.setWmsId(curWmsModel.value);
            mAdapter.setHasCheckCurWmsNeedPwd(false);
        }

        // With several warehouses and none chosen, the first is selected, but it can still be
        // changed.
        if (curWmsModel == null && models != null && models.size() > 0) {
            curWmsModel = models.get(0);
            tvFencang.setText(curWmsModel.text);
            mAdapter.setPackactivated(curWmsModel.packactivated);
        }
    }

    @Override
    protected void onGetWsmListFali(String msg) {
        DialogJst.showError(this, msg, 3);
    }

    @Override
    protected void onGetDrpListSuccess(ArrayList<DrpModel> models,
                                       boolean isUpdate) {
        drpModels = models;
        if (drpModels != null && drpModels.size() > 0) {
            // The list is saved as JSON under "key_fenxiaoshang_list"; an empty or null list
            // removes that key.
            JustSP.get().putString(
                    "key_fenxiaoshang_list",
                    JSONObject.toJSON(models).toString());
            // Reloads triggered by DrpUpdateEvent pass isUpdate true and never auto-select.
            if (!isUpdate && curDrpModel == null && mSp.getString("key_billing_default").equalsIgnoreCase(
                    "true")) {
                curDrpModel = drpModels.get(0);
                cacheData();
                tvDrp.setText(curDrpModel.text);
                if (curWmsModel != null) {
                    mAdapter.setWmsId(curWmsModel.value);
                    mAdapter.setHasCheckCurWmsNeedPwd(false);
                }
            }
        } else {
            JustSP.get().removeJustSetting(
                    "key_fenxiaoshang_list");
        }
    }

    @Override
    protected void onGetDrpListFali(String msg) {
        DialogJst.showError(this, msg, 3);
    }

    @Override
    protected void onLoadSkuInfoSuccess(SkuInfoModel skuInfoModel) {
        if (skuInfoModel == null)
            return;
        curSearchSkuModel = skuInfoModel;
        // The pack multiplier is shown only in manual mode when the searched text is not the SKU
        // id itself, e.g. a pack code scanned for a SKU with sub_pack_qty 6 shows "X 6".
        if (_WMSSetting.ProducedBatchSkuPack
                && curSearchSkuModel.sub_pack_qty > 0) {
            if (!isByEach
                    && !skuSearchEdit.getText().toString().trim()
                    .equalsIgnoreCase(curSearchSkuModel.sku_id)) {
                subPackQtyText.setVisibility(View.VISIBLE);
                subPackQtyText.setText("X " + curSearchSkuModel.sub_pack_qty);
            }
        } else {
            subPackQtyText.setVisibility(View.GONE);
            subPackQtyText.setText("");
        }
        // Warehouses without bins add the SKU at once: one unit in by-each mode, a zero line
        // otherwise.
        if (!curWmsModel.packactivated) {
            if (isByEach) {
                notifyListData(1);
                skuSearchEdit.setText("");
            } else {
                setFocus(qtyEdit);
                notifyListData(0);
            }
        } else if (curWmsModel.packactivated && curBinModel == null) {// 多仓位的可以查到仓位
            findSkuBin(skuInfoModel.sku_id, curWmsModel.value);
        }
    }

    @Override
    protected void onLoadSkuInfoFail(String msg) {
        // Clears the field and the flag so the next scan starts fresh.
        skuSearchEdit.setText("");
        isSearching = false;
    }

    private void loadSkuInfo(String skuId) {
        // Normalises the raw input before any checks.
        skuId = StringUtil.formatInput(skuId);
        if (!StringUtil.isEmpty(skuId)) {
            // Input containing the "bill--" marker is never looked up as a SKU.
            String[] vals = skuId.split("bill--");
            if (vals.length > 1) {
                if (skuInfoModels == null || skuInfoModels.size() == 0) {
                    return;
                }
            }
            if (curWmsModel == null) {
                skuSearchEdit.setText("");
                showToast("请选择分仓");
                isSearching = false;
                return;
            }
            if (curDrpModel == null) {
                skuSearchEdit.setText("");
                showToast("请选择分销商");
                isSearching = false;
                return;
            }
            if (vals.length > 1) {
                isSearching = false;
                return;
            }

            // Keeps only the part before the marker and re-reads the field after formatSkuId, so
            // the search uses the formatted id.
            skuSearchEdit.setText(vals[0]);
            Utility.formatSkuId(skuSearchEdit);
            skuId = skuSearchEdit.getText().toString().trim();
            // In a bin-managed warehouse the scanned code may already name a bin; when it does
            // not, onLoadSkuInfoSuccess looks bins up.
            if (curWmsModel.packactivated)// 库位分仓拣货
                curBinModel = getScanBinModel(skuId);

            loadSkuInfo(skuId, curDrpModel.value, curWmsModel.value);
        }
    }

    @Override
    protected void onFindSkuBinSuccess(ArrayList<BinModel> models) {
        // With no bins, the SKU is added without a bin unless check_pickstock is on, in which case
        // the user only gets a message.
        if (models == null || models.size() == 0) {
            if (curWmsModel.check_pickstock == false) {// 把商品放到默认库位
                curBinModel = null;
                if (isByEach)
                    notifyListData(1);
                else {
                    setFocus(qtyEdit);
                    notifyListData(0);
                }
                return;
            } else {
                showToast("没有找到该商品的可用仓位");
            }
        } else if (models.size() == 1) {
            // A single bin is used directly and goes straight to the server stock check.
            curBinModel = models.get(0);
            if (isByEach)
                CheckOutBinQty(1);
            else {
                setFocus(qtyEdit);
                CheckOutBinQty(0);
            }

        } else if (models.size() > 1) {
            // Several bins open a chooser whose result comes back under code 12.
            chooseListValue("选择仓位", JSONObject.toJSON(models).toString(),
                    12);
        }
    }

    @Override
    protected void onFindSkuBinFail() {

    }

    private void CheckOutBinQty(final int qty) {
        try {
            // The body is one JSON string with bin, SKU, quantity and packType, posted to
            // CheckOutBinOrPack together with the warehouse id.
            final List<Object> optionItemModels = new ArrayList<>();// 检查库位是否维护有商品
            JSONObject json = new JSONObject();
            json.put("binName", curBinModel.value);
            json.put("SkuId", curSearchSkuModel.sku_id);
            json.put("qty", qty);
            json.put("packType", curBinModel.packType);
            optionItemModels.add(json.toJSONString());
            String queryStr = "?isscan=1";
            queryStr += "&wms_co_id=" + curWmsModel.value;
            JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx"
                            + queryStr, "CheckOutBinOrPack", optionItemModels,
                    new RequestCallBack() {
                        @Override
                        public void onSuccess(Object list, String msg) {
                            // The line is added only after the server accepts the bin; both
                            // outcomes clear isSearching.
                            notifyListData(qty);
                            isSearching = false;
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            DialogJst.showError(mBaseActivity, msg, 2);
                            isSearching = false;
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void doQtyEditEnter() {
        if (curSearchSkuModel == null) {
            showToast("请先选择商品!");
            setFocusAndSetTextNoDelay(skuSearchEdit, "");
            return;
        }
        String value = qtyEdit.getText().toString();
        // Only positive integers pass, so 0 or blank stops here.
        if (!StringUtil.isPositiveInteger(value)) {
            showToast("请输入正确的数量");
            return;
        }
        int qty = Integer.valueOf(value);
        // The multiplier is read back from the label, e.g. "X 6" with 3 entered gives 18 units.
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
                && subPackQtyText.getText().length() > 0) {
            int subPackQty = Integer.parseInt(subPackQtyText.getText().toString()
                    .replace("X ", ""));
            qty = qty * subPackQty;
        }
        // Bin-managed: with no bin, add only when check_pickstock is off; with a bin, let the
        // server confirm the quantity.
        if (curWmsModel.packactivated) {
            if (curBinModel == null) {
                if (curWmsModel.check_pickstock)
                    showToast("没有仓位信息");
                else {
                    notifyListData(qty);
                }
            } else {
                CheckOutBinQty(qty);
            }
        } else {
            // Without bins the local stock is checked only when check_qty is "true".
            if (curWmsModel.check_qty.equals("true") && curSearchSkuModel.stock_qty < qty) {
                DialogJst.showError(this, "抱歉，该商品库存不足！", 3);
                return;
            } else {
                notifyListData(qty);
            }
        }
    }

    /**
     * 更新列表
     */
    private void notifyListData(int qty) {
        // Cleared first so a rejected add does not block the next scan.
        isSearching = false;
        if (addSkuToModelList(qty)) {
            mAdapter.setNewData(skuInfoModels);
            calculateCountAndAmount(skuInfoModels, tvCount, tvAmmount);
            // A zero quantity adds a placeholder line and moves focus to the quantity field
            // without saving; a nonzero one saves, resets the inputs and ends the current search.
            if (qty == 0) {
                setFocusAndSetText(qtyEdit, "");
            } else {
                if (!isByEach)
                    playEnd();
                cacheData();
                qtyEdit.setText("");
                subPackQtyText.setText("");
                setFocusAndSetText(skuSearchEdit, "");
                curSearchSkuModel = null;
            }
        }
    }

    /**
     * 添加sku 到modelList
     */
    private boolean addSkuToModelList(int qty) {
        // Set before the merge, so a new line keeps exactly qty.
        curSearchSkuModel.checked_qty = qty;
        SkuInfoModel oldSkuModel = null;
        for (SkuInfoModel model : skuInfoModels) {
            if (curSearchSkuModel.sku_id.equals(model.sku_id)) {
                oldSkuModel = model;
                break;
            }
        }
        // An existing line for the same SKU is merged: its stock is checked, the new line replaces
        // it, and the quantities add up, e.g. 4 + 3 = 7.
        if (oldSkuModel != null) {
            final boolean check_pickstock = curWmsModel.check_pickstock;
            if (curWmsModel.check_pickstock && curWmsModel.packactivated) {
                // Compares only the added quantity with the bin's quantity, not the merged total.
                if (curBinModel != null && curBinModel.qty < qty) {
                    DialogJst.showError(this, "抱歉，该商品库存不足！", 3);
                    return false;
                }
            }
            if (check_pickstock && !curWmsModel.packactivated) {
                if (curWmsModel.check_qty.equalsIgnoreCase("true")
                        && curSearchSkuModel.stock_qty < qty) {
                    DialogJst.showError(this, "抱歉，该商品库存不足！", 3);
                    return false;
                }
            }
            curSearchSkuModel.checked_qty = qty + oldSkuModel.checked_qty;
            // Carries the old bins forward so the per-unit bin history survives the merge.
            curSearchSkuModel.bins = oldSkuModel.bins;
            skuInfoModels.remove(oldSkuModel);
        }

        // A clone is stored, not curSearchSkuModel itself, so the next lookup does not change a
        // stored line.
        SkuInfoModel model = curSearchSkuModel.clone();
        if (wmsModels != null && wmsModels.size() > 0
                && curWmsModel.value.equals(wmsModels.get(0).value)
                && curWmsModel.packactivated && curBinModel != null) {
            if (model.bins == null) {
                model.bins = new ArrayList<>();
            }
            // Records one bin name per unit, e.g. bins [A] plus 2 units from B gives [A, B, B];
            // doReturnBack relies on this.
            for (int i = 0; i < qty; i++) {
                model.bins.add(curBinModel.value);
            }
        }
        skuInfoModels.add(0, model);
        return true;
    }

    @Override
    protected void cacheData() {
        // Totals are recomputed before saving, so the labels match the saved list.
        calculateCountAndAmount(skuInfoModels, tvCount, tvAmmount);
        if (cacheStallModel == null)
            cacheStallModel = new StallModel();
        cacheStallModel.wmsModel = curWmsModel;
        cacheStallModel.drpModel = curDrpModel;
        cacheStallModel.skuInfoModels = skuInfoModels;
        cacheStallModel.remark = remarkEdit.getText().toString();
        try {
            // Serialisation errors are printed and the previous save is kept.
            mSp.putString("sp_nhkd",
                    JSONObject.toJSONString(cacheStallModel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void clearData() {
        // Dropping the snapshot makes clearSkusData save an empty string, so nothing is restored
        // next time.
        cacheStallModel = null;
        curWmsModel = null;
        curDrpModel = null;
        tvDrp.setText("");
        tvFencang.setText("");
        clearSkusData();
    }

    public void clearSkusData() {
        tvAmmount.setText("0");
        tvCount.setText("0");
        remarkEdit.setText("");
        mAdapter.setNewData(null);
        skuInfoModels.clear();
        subPackQtyText.setText("");
        // Keeps the warehouse in the snapshot but drops the distributor and lines.
        if (cacheStallModel != null) {
            cacheStallModel.drpModel = null;
            tvDrp.setText("");
            if (cacheStallModel.skuInfoModels != null)
                cacheStallModel.skuInfoModels.clear();
        }
        curDrpModel = null;
        mSp.putString("sp_nhkd", cacheStallModel != null ? JSONObject
                .toJSONString(cacheStallModel) : "");
    }

    /**
     * Collects returned bins across the chained requests; each final message resets it.
     */
    String returnMsg = "";

    private void pickGoodsToBin(final ArrayList<BinModel> binModels) {
        if (binModels != null && !binModels.isEmpty()) {
            // Sends only the first bin; the next is sent after this one succeeds, so requests run
            // one at a time in list order.
            final BinModel binModel = binModels.get(0);
            final List<Object> jsonArr = new ArrayList<>();
            JSONObject json = new JSONObject();
            json.put("binName", binModel.value);
            json.put("skuId", binModel.text);
            json.put("qty", binModel.qty);
            json.put("packType", binModel.packType);
            jsonArr.add(json.toJSONString());
            JustRequestUtil.post(this, "/app/wms/wave/pickReturn.aspx", "PickReturnBinOrPack", jsonArr, new RequestCallBack() {

                @Override public void onFailure(int errorCode, String msg) {
                    // On a request failure, the bins already returned are reported before the
                    // error.
                    if (!returnMsg.equals("")) {
                        DialogJst.sendShowMessage(NhkdActivity.this,
                                "已归还：" + returnMsg);
                        returnMsg = "";
                    }
                    DialogJst.sendShowMessage(NhkdActivity.this, msg);
                }

                @Override public void onSuccess(Object list, String msg) {
                    JSONObject json = JSONObject.parseObject(list.toString());
                    // A successful return removes the bin and continues with the rest, e.g. [B, A]
                    // makes two requests, then one summary.
                    if (StringUtil.getBooleanValue(json, "Return")) {
                        binModels.remove(0);
                        returnMsg += "\n" + binModel.text + ":" + binModel.value + "(" +
                                StringUtil.getString(json, "QtyOfPicReturn") + ")";
                        if (!binModels.isEmpty()) {
                            pickGoodsToBin(binModels);
                        }
                        else {
                            DialogJst.sendShowMessage(NhkdActivity.this,
                                    "已归还：" + returnMsg);
                            returnMsg = "";
                        }
                    } else {
                        // A refusal lists the current bin and all remaining ones as not returned.
                        String failMsg = "";
                        for (BinModel model : binModels) {
                            failMsg += "\n" + model.text + ":" + model.value + "(" + model.qty + ")";
                        }
                        DialogJst.showError(NhkdActivity.this,
                                (returnMsg.equals("") ? "" : "已归还：" + returnMsg + "\n")
                                        + "未归还：" + failMsg, 2);
                        returnMsg = "";

                    }
                }
            });

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    public boolean switchByeach() {
        if (isByEach) {
            isByEach = false;
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu_off);
        } else {
            isByEach = true;
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu);
        }
        // The quantity row is hidden in by-each mode; the settings label is rebuilt only in
        // onResume.
        headView.findViewById(R.id.layout_count)
                .setVisibility(isByEach ? View.GONE : View.VISIBLE);
        mSp.putBoolean("zhuScan", isByEach);
        return isByEach;
    }

    /**
     * Reloads distributors on the main thread with isUpdate true, so the current distributor is
     * kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDropUpdateEvent(DrpUpdateEvent event) {
        getDrpList(true);
    }
}
