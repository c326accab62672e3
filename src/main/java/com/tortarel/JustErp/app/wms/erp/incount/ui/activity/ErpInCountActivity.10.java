package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braletro.app.lib.utils.commons.MD5Utils;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.customview.WeightInputView;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.ErpIncountListViewExAdapter;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.ErpSnUpdateAdapter;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfo;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfoWarehouse;
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.ErpScatteredToBinActivity;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.ErpToBinTaskInCountActivity;
import com.tortarel.JustErp.app.wms.model.EventBusMsgModel;
import com.tortarel.JustErp.app.wms.presenters.instore.MinLifecyclePresent;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.logic.model.supply.bean.PurchaseBean;
import com.tortarel.JustErp.lib.logic.model.supply.bean.PurchaseItemBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.jaltador.small.Small;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ErpInCountActivity extends ErpBaseActivity implements View.OnClickListener {

    private ProductViewV2 mProductView;
    private TextView moreRateTxt;
    private TextView qtyHintTxt;
    private Spinner mSpinnerWhName;
    private EditText gycEdit;

    ///////以下是其它字段///////
    private TextView mTvChooseWarehouse;// 选择仓库
    private ArrayAdapter<String> lockAdapter;
    private EditText skuEdit;
    private EditText qtyEdit;
    private ErpIncountListViewExAdapter mAdapter;
    private JSONObject purchaseObject = null;
    private JSONArray mPOItems = new JSONArray();
    private JSONObject mUnIoItems = new JSONObject();
    //已入商品
    private JSONArray mScanItems = new JSONArray();
    private final List<String> mLockWhIdList = new ArrayList<>();
    private final List<String> mLockWhNameList = new ArrayList<>();
    private int mSupplierId = 0;
    private EditText poEdit;
    private final HashMap<String, String> bins = new HashMap<>();
    private List<SkuItem> mMenuList = new ArrayList<>();
    private String mPOId;
    private MinLifecyclePresent minLifecyclePresent;
    private String mWhId = "";
    private EditText etMinLifecycle;

    //------------功能模式
    private boolean isInputQc = false;
    private boolean isInSupplier = false;
    private boolean isMo = false;
    private boolean isBio = false;
    private boolean isOuterPoId = false;

    private WeightInputView mWeightInputView;
    private EditText qcEdit;
    private boolean isInputSn = false;
    private boolean isDefaultNum = false;
    private boolean isSwitchOldTaskToBin = false;//是否切换旧上架任务

    /**
     * Builds an on-shelf request (type 89) for the given SKU lines. The same type is passed to the
     * next screen, so the two values must stay equal.
     */
    public void goOnShelves(final JSONArray list) {
        final JSONObject putin = new JSONObject();
        // The source is the "in" warehouse only when Warehouse3Enabled is set. Otherwise it is
        // "default".
        putin.put("fromWarehouseType", _WMSSetting.Warehouse3Enabled ? "in" : "default");
        putin.put("type",89);
        putin.put("remark","进仓上架");
        putin.put("skuItems", list);
        // The supplier id is sent only in supplier mode. Otherwise it is omitted rather than sent
        // as 0.
        if (isInSupplier) {
            putin.put("supplierId", mSupplierId);
        }

        List<Object> params = new ArrayList<>();
        params.add(putin.toJSONString());
        JustRequestUtil.post(this, "/app/wms/ToBin/ScatteredToBin.aspx#isAllowReturnValue=true", "SaveJSON", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String waveId, String showMessage) {
                // The success payload is the new wave id. It is shown to the user and handed on as
                // "wave_id".
                playEnd(null, "拣货任务：" + waveId + " 已生成");
                Intent itIn = new Intent();
                // isSwitchOldTaskToBin chooses which on-shelf screen opens for the same wave.
                if(isSwitchOldTaskToBin){
                    itIn.setClass(ErpInCountActivity.this, ErpScatteredToBinActivity.class);
                }else{
                    itIn.setClass(ErpInCountActivity.this, ErpToBinTaskInCountActivity.class);
                }
                Bundle bundle = new Bundle();
                bundle.putString("wave_id", waveId);
                bundle.putInt("type", 89);// 89进仓上架
                itIn.putExtras(bundle);
                startActivity(itIn);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.showError(mBaseActivity, msg);
            }
        });
    }

    /**
     * Works out how much of the SKU is still to be received across all matching purchase orders,
     * then continues with checkSkuInfo.
     */
    private void loadData(final String skuid, final SkuInfo skuInfo, final String itype, final BigDecimal qty) {
        List<Object> params = new LinkedList<>();
        params.add(getJsonArg(skuid));
        params.add(1);
        params.add(999999);
        params.add(false);
        JustRequestUtil.post(this, "/mobile/service/scm/purchase.aspx", "GetPurchaseList", params, new RequestCallBack<ArrayList<PurchaseBean>>() {
            @Override
            public void onSuccess(ArrayList<PurchaseBean> purchases, String showMessage) {
                BigDecimal unInput = BigDecimal.ZERO;
                for (PurchaseBean po : purchases) {
                    if (po.items == null)
                        continue;
                    for (PurchaseItemBean p : po.items) {
                        if (!p.sku_id.equalsIgnoreCase(skuInfo.SkuId)) {
                            continue;
                        }
                        unInput = DecimalUtil.add(unInput, DecimalUtil.subtract(p.qty, p.ioQty));
                    }
                }

                skuInfo.unInput = unInput;
                checkSkuInfo(skuInfo, itype, qty);
            }

            @Override
            public void onFailure(int errcode, String msg) {
                // A failed lookup still reaches checkSkuInfo, with unInput set to -2 instead of a
                // computed sum.
                skuInfo.unInput = DecimalUtil.toBigDecimal("-2");
                checkSkuInfo(skuInfo, itype, qty);
            }
        });
    }

    /**
     * Builds the filter list for GetPurchaseList. Status Confirmed, the SKU and isAddWms are
     * always present.
     */
    private String getJsonArg(String sku_id) {
        JSONArray jArgs = new JSONArray();
        JSONObject arg = new JSONObject();
        JSONObject arg2 = new JSONObject();
        JSONObject arg3 = new JSONObject();
        JSONObject arg4 = new JSONObject();
        JSONObject arg5 = new JSONObject();

        // The seller filter is added only in supplier mode and only when the supplier field has
        // text.
        if (isInSupplier && !StringUtil.isEmpty(gycEdit.getText().toString())) {
            arg.put("name", "seller_id");
            arg.put("value", mSupplierId);
            jArgs.add(arg);
        }

        arg2.put("name", "status");
        arg2.put("value", "Confirmed");
        jArgs.add(arg2);
        arg3.put("name", "sku_id");
        arg3.put("value", sku_id);
        jArgs.add(arg3);
        arg4.put("name", "isAddWms");
        arg4.put("value", "true");
        jArgs.add(arg4);
        // In mo mode the search is restricted to type "mo".
        if (isMo) {
            arg5.put("name", "type");
            arg5.put("value", "mo");
            jArgs.add(arg5);
        }
        return jArgs.toJSONString();
    }

    /**
     * True only for a non-empty code that contains "http" while IsAppJHT is enabled.
     */
    private boolean checkJHTCode(String serialNum) {
        return StringUtil.isNotEmpty(serialNum) && serialNum.contains("http") && WmsConfig.getInstance().getConfig().IsAppJHT;
    }

    private void goQty(BigDecimal qty) {
        // A positive qty is written to the field unless per-each mode and default-number mode are
        // both on. In either case it is then checked.
        if (DecimalUtil.greaterThanZero(qty)) {
            if (!isByEach || !isDefaultNum) {
                qtyEdit.setText(DecimalUtil.getShowBigDecimal(qty));
            }
            checkQty(qty);
        } else {
            // With auto-input on, the field is prefilled with the SKU's remaining quantity from
            // mUnIoItems, but only when that quantity is positive.
            if (mSp.getString("AUTO_INPUT_NUM").equalsIgnoreCase("true")) {
                BigDecimal _qty = StringUtil.getBigDecimal(mUnIoItems, mSkuInfo.SkuId);
                if (DecimalUtil.greaterThanZero(_qty)) {
                    qtyEdit.setText(_qty + "");
                }
            } else {
                // 显示待入数量
                if (StringUtil.isNotEmpty(mPOId)) {
                    BigDecimal _qty = StringUtil.getBigDecimal(mUnIoItems, mSkuInfo.SkuId);
                    qtyHintTxt.setText(DecimalUtil.greaterThanZero(_qty) ? "待入:" + _qty : "待入:0");
                    qtyHintTxt.setVisibility(View.VISIBLE);
                }
            }

            //称重换算数量时焦点放到重量输入框
            setFocus((JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) ? mWeightInputView.getEditor() : qtyEdit));
        }
    }

    private ErpSnUpdateAdapter mErpSnUpdateAdapter;

    /**
     * Lets the user delete scanned serial numbers for the SKU at menu position `position`. Each
     * deletion also lowers the quantities in the scan data and in the menu.
     */
    private void updateSnShowDialog(final List<String> snList, int position) {
        AlertDialog loadingDialog = new AlertDialog.Builder(this).create();
        loadingDialog.setCancelable(false);//true点击屏幕或物理按键时可取消
        loadingDialog.show();
        Window window = loadingDialog.getWindow();
        window.setContentView(R.layout.dialog_update_sn);
        LinearLayout btnSnUpdateCancel = window.findViewById(R.id.btn_sn_update_cancel);
        TextView tvSnNumber = window.findViewById(R.id.tv_sn_number);
        tvSnNumber.setText(String.valueOf(snList.size()));
        RecyclerView rvUpdateSn = window.findViewById(R.id.rv_update_sn);
        final int pos = position;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvUpdateSn.setLayoutManager(layoutManager);
        mErpSnUpdateAdapter = new ErpSnUpdateAdapter(this);
        mErpSnUpdateAdapter.setDataList(snList);
        // For each scanned entry of this SKU, one unit and the serial number at pos1 are removed.
        // The menu row is dropped once its qty reaches zero. The pos < size check keeps get(pos)
        // in range after such a removal.
        mErpSnUpdateAdapter.setUpdateSn(pos1 -> {
            for (int i = 0; i < mScanItems.size(); i++) {
                JSONObject jo = mScanItems.getJSONObject(i);
                if (pos < mMenuList.size() && jo.getString("sku_id").equalsIgnoreCase(mMenuList.get(pos).skuId)) {
                    JSONArray ja = jo.getJSONArray("snCode");
                    BigDecimal qty = jo.getBigDecimal("qty");
                    qty = DecimalUtil.subtract(qty, 1);
                    jo.put("qty", qty);
                    ja.remove(pos1);
                    mMenuList.get(pos).qty = DecimalUtil.subtract(mMenuList.get(pos).qty, 1);
                    mMenuList.get(pos).snQty--;
                    if (DecimalUtil.equalToZero(mMenuList.get(pos).qty)) {
                        mMenuList.remove(pos);
                    }
                }
            }
            // This removes by value, so the first element equal to that serial number goes, not
            // the element at the index.
            snList.remove(snList.get(pos1));
            mErpSnUpdateAdapter.changeListData(snList);
            tvSnNumber.setText(String.valueOf(snList.size()));

        });
        rvUpdateSn.setAdapter(mErpSnUpdateAdapter);

        btnSnUpdateCancel.setOnClickListener(v -> {
            loadingDialog.cancel();
            // The main list is rebuilt only when the dialog closes, so deletions made inside it
            // show up then.
            mAdapter.changeListData(getAdapterData(), bins, mPOItems, mUnIoItems, isInputSn, 0, true);
        });

        // Dialog windows block the soft keyboard by default. Clearing these flags lets the custom
        // layout receive text input.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void takePhoto2() {
        PhotoSearchHelper.getInstance(this).gotoTakePhoto();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealBusMsg(EventBusMsgModel eventBusMsgModel) {
        switch (eventBusMsgModel.getType()) {
            case 15:
                String result = eventBusMsgModel.getMsg().toString();
                showLifecycleConfirm(result);
                break;
            // 效期拦截
            case 16:///效期拦截
                DialogJst.showError(mBaseActivity, eventBusMsgModel.getMsg().toString(), 1);
                break;
            case 17:
                setFocusAndSetText(skuEdit, "");
                DialogJst.showError(this, eventBusMsgModel.getMsg(), 3, skuEdit);
                break;
            case 10:
                showPercent(eventBusMsgModel.getMsg().toString());
                break;
        }
    }

    private void showLifecycleConfirm(String result) {
        playAir();
        DialogJst.sendConfrimOpenMessageWithAction(this, result,
                (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                }, (dialogInterface, i) -> {
                    mProductView.init(false);
                    setFocusAndSetText(skuEdit, "");
                    dialogInterface.dismiss();
                });


    }

    private void showPercent(String result) {
        DialogJst.showError(this, result, 3, etMinLifecycle);
    }

    private void getLockWhIdList() {
        ArrayList<Object> params = new ArrayList<Object>();
        JustRequestUtil.post(Small.getContext(), "/app/wms/InCount/InCount.aspx", "LoadLockWarehouseData", params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject lockWhData, String showMessage) {
                try {
                    mLockWhIdList.clear();
                    mLockWhNameList.clear();
                    // A blank first entry is added to both lists so ids and names share the same
                    // spinner positions. Selection 0 therefore means no locked warehouse.
                    mLockWhNameList.add("");
                    mLockWhIdList.add("");
                    for (Map.Entry<String, Object> entry : lockWhData.entrySet()) {
                        mLockWhIdList.add(entry.getKey().toString());
                        mLockWhNameList.add(entry.getValue().toString());
                    }
                    lockAdapter = new ArrayAdapter<>(ErpInCountActivity.this,
                            android.R.layout.simple_spinner_item, mLockWhNameList);
                    lockAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSpinnerWhName.setAdapter(lockAdapter);
                    mSpinnerWhName.setSelection(0); //默认第一个为空
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errcode, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    /**
     * 获取进仓上架的仓
     */
    private void loadWhList() {
        // Held in an array so the callback can write to it.
        final boolean[] isHaveIn = {false};
        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx", "GetEanbledWarehouses", new RequestCallBack<ArrayList<WhInfoWarehouse>>() {
            @Override
            public void onSuccess(ArrayList<WhInfoWarehouse> warehouses, String showMessage) {
                String defaultID = "1";
                if (warehouses != null && !warehouses.isEmpty()) {
                    for (int i = 0; i < warehouses.size(); i++) {
                        // This uses contains, not equals, so any WhId containing "3" counts as
                        // having the in warehouse.
                        if (warehouses.get(i).WhId.contains("3")) {
                            isHaveIn[0] = true;
                            break;
                        }
                    }
                }
                // A warehouse saved for this user, under a key built from the MD5 of the user id,
                // overrides the computed default. isHaveIn matters only when nothing is saved.
                String wh_data = JustSP.get().getString("custom_wh_onshelves" + MD5Utils.md5(JustSP.get().getUserID()));
                WhInfo whInfo;
                if (StringUtil.isNotEmpty(wh_data)) {
                    whInfo = JSONObject.parseObject(wh_data, WhInfo.class);
                } else {
                    whInfo = new WhInfo();
                    whInfo.name = isHaveIn[0] ? "进货仓" : "主仓";
                    whInfo.wh_id = isHaveIn[0] ? "3" : defaultID;
                    whInfo.wh_type = isHaveIn[0] ? "in" : "default";
                }
                mTvChooseWarehouse.setText("当前：" + whInfo.name);
                mWhId = whInfo.wh_id;
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
    }

    /**
     * Resolves a scanned code to its purchase orders through LoadPoByLid. The scanned code, not a
     * PoId, is what becomes mPOId.
     */
    private void checkLid(final String poId) {
        List<Object> params = new ArrayList<>();
        params.add(poId);
        JustRequestUtil.post(this, "/app/wms/InCount/InCountTrial.aspx", "LoadPoByLid", params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject retData, String showMessage) {
                JSONArray array = retData.getJSONArray("PoIds");
                if (CommonUtil.isEmptyList(array)) {
                    showToast("未找到相应采购单数据");
                    return;
                }
                // Shows the first PoId, with "..." appended when there are several. Example: [101,
                // 102] shows "101...".
                poEdit.setText(String.valueOf(array.size() > 1 ? (array.getLongValue(0) + "...") : array.getLongValue(0)));
                handleCheckPoSuccess(poId, retData);

            }

            @Override
            public void onFailure(int i, String s) {
                setFocusAndSetText(poEdit, "");
                DialogJst.showError(mBaseActivity, s, 3);
            }
        });
    }

    private void checkPo(final String poId) {
        List<Object> params = new ArrayList<Object>();
        JSONObject arg = new JSONObject();
        // The type takes precedence in this order: outPo, then mo, then bio, then po.
        if (isOuterPoId) {
            arg.put("type", "outPo");
        } else
            arg.put("type", isMo ? "mo" : (isBio ? "bio" : "po"));
        arg.put("id", poId);
        params.add(arg.toJSONString());
        JustRequestUtil.post(this, "/app/wms/InCount/InCount.aspx", "LoadPurchaseInDetails", params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject retData, String showMessage) {
                // For an outer PO the id the server returns replaces the scanned one.
                String id = ErpInCountActivity.this.isOuterPoId ? StringUtil.getString(retData, "PoId") : poId;
                handleCheckPoSuccess(id, retData);
            }

            @Override
            public void onFailure(int errcode, String msg) {
                setFocusAndSetText(poEdit, "");
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    /**
     * Stores the loaded order and refreshes the screen. mPOId and purchaseObject are set before
     * parsing, so they stay set even if parsing throws.
     */
    private void handleCheckPoSuccess(String poId, JSONObject retData) {
        try {
            mPOId = poId;
            purchaseObject = retData;
            minLifecyclePresent.setServerDate((Date) AppConfig.getMapValObject("c_serverdate"));
            try {
                if (purchaseObject.containsKey("more_rate")) {
                    String ratestr = purchaseObject.getString("more_rate");
                    if (!StringUtil.isEmpty(ratestr)) {
                        // Drops a trailing ".00", so "10.00" shows as "10%". "10.50" is shown
                        // unchanged. The idx > 0 check leaves a bare ".00" as it is.
                        if (ratestr.endsWith(".00")) {
                            int idx = ratestr.indexOf(".00");
                            if (idx > 0)
                                ratestr = ratestr.substring(0, idx);
                        }
                        String moreRateStr = "溢装比例：" + ratestr + "%";
                        moreRateTxt.setText(moreRateStr);
                    }
                }
                parsePurchase();
                setFocus(isInputQc ? qcEdit : skuEdit);
                setPurchaseOrderMark();
            } catch (Exception e) {
                DialogJst.showError(mBaseActivity, e, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
