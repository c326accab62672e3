package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.logic.model.supply.bean.PurchaseBean;
import com.tortarel.JustErp.lib.logic.model.supply.bean.PurchaseItemBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jaltador.small.Small;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ErpInCountToPackActivity extends ErpBaseActivity implements View.OnClickListener {
    private EditText skuEdit;
    private EditText qtyEdit;
    private EditText etMinLifecycle;
    private EditText gycEdit;
    private EditText mEtPrint;
    private WeightInputView mWeightInputView;
    private Spinner mSpinnerWhName;
    private TextView qtyHintTxt;
    private TextView mTvChooseWarehouse;

    private JSONArray mPOItems = new JSONArray();


    private JSONObject mUnIoItems = new JSONObject();//未入库的数量
    private JSONArray mScanItems = new JSONArray();//扫描的数量(处理取消操作）

    private List<String> mLockWhIdList = new ArrayList<>();
    private List<String> mLockWhNameList = new ArrayList<>();

    private ProductViewV2 mProductView;
    private ArrayAdapter<String> lockAdapter;

    private String mPackId = "";
    private String mPOId;
    private String mPackIds = "";
    private int mSupplierId = 0;
    private HashMap<String, String> bins = new HashMap<>();
    private ErpIncountListViewExAdapter mAdapter;

    private List<SkuItem> mMenuList = new ArrayList<>();
    private String mWhId = "";

    private boolean isInSupplier = false;
    private boolean isMo = false;
    private boolean isInputSn = false;
    private boolean isDefaultNum = false;
    private boolean isSwitchOldTaskToBin = false;


    /**
     * Asks before continuing when mSkuInfo.EnableString is "-1". The check reads the mSkuInfo
     * field, not the skuInfo parameter. Cancelling clears the SKU box and stops the scan there.
     */
    private void checkEnable(final String scanText, final BigDecimal qtyNum, final SkuInfo skuInfo) {
        if (TextUtils.equals(mSkuInfo.EnableString, "-1")) {
            skuEnableTip(new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    checkSkuInfo(skuInfo, scanText, qtyNum);
                }

                @Override
                public void onCancel() {
                    setFocusAndSetText(skuEdit, "");
                }
            });
        } else {
            checkSkuInfo(skuInfo, scanText, qtyNum);
        }
    }

    /**
     * Passes the dialog's confirm and cancel straight through to the caller's listener.
     */
    private void skuEnableTip(final DialogJst.OnActionListener callback) {
        DialogJst.sendConfrimMessage(this, "商品禁用，是否继续操作？", new DialogJst.OnActionListener() {

            @Override
            public void onConfirm() {

                callback.onConfirm();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });


    }

    /**
     * Posts the scanned rows as one shelving task of type 89. On success it opens a screen for the
     * returned task, passing the same type.
     */
    public void goOnShelves(JSONArray list) {
        JSONObject data = new JSONObject();
        // Items come from the in-warehouse when Warehouse3Enabled is set, otherwise from the
        // default warehouse.
        if (_WMSSetting.Warehouse3Enabled) {
            data.put("fromWarehouseType", "in");
        } else {
            data.put("fromWarehouseType", "default");
        }
        data.put("type", 89);
        data.put("remark", "进仓上架");
        data.put("skuItems", list);
        // supplierId is sent only in supplier mode.
        if (isInSupplier)
            data.put("supplierId", mSupplierId);
        List<Object> args = new ArrayList<>();
        args.add(data.toJSONString());
        postString("/app/wms/ToBin/ScatteredToBin.aspx#isAllowReturnValue=true", "SaveJSON", args, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any failure while reading the response shows one generic error, including a
                // msg.obj that is not an AjaxInfo.
                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess) {
                        String taskNo = ajaxInfo.SrcReturnValue;
                        playEnd(null, "拣货任务：" + taskNo + " 已生成");
                        Intent it = new Intent();
                        // isSwitchOldTaskToBin picks which screen handles the new task.
                        if (isSwitchOldTaskToBin)
                            it.setClass(ErpInCountToPackActivity.this, ErpScatteredToBinActivity.class);
                        else
                            it.setClass(ErpInCountToPackActivity.this, ErpToBinTaskInCountActivity.class);
                        Bundle b = new Bundle();
                        b.putString("wave_id", taskNo);
                        b.putInt("type", 89);
                        it.putExtras(b);
                        startActivity(it);
                    } else {
                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg);
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, "接口数据异常，请重试");
                }
            }
        });
    }

    /**
     * Sums the not-yet-received quantity (qty minus ioQty) of this SKU over the matching purchase
     * lines, then hands off to checkSkuInfo.
     */
    private void loadData(final String skuid, final SkuInfo skuInfo, final String scanSkuId, final BigDecimal qty) {
        List<Object> args = new LinkedList<>();
        args.add(getJsonArg(skuid));
        args.add(1);
        args.add(999999);
        args.add(false);
        JustRequestUtil.post(this, "/mobile/service/scm/purchase.aspx", "GetPurchaseList", args, new RequestCallBack<ArrayList<PurchaseBean>>() {
            @Override
            public void onSuccess(ArrayList<PurchaseBean> obj, String msg) {
                BigDecimal totalNum = BigDecimal.ZERO;
                for (PurchaseBean po : obj) {
                    // Purchase orders without items are skipped rather than failing the sum.
                    if (po.items == null) continue;
                    for (PurchaseItemBean item : po.items) {
                        // SKU ids match case-insensitively.
                        if (item.sku_id.equalsIgnoreCase(skuInfo.SkuId)) {
                            totalNum = DecimalUtil.add(totalNum, DecimalUtil.subtract(item.qty, item.ioQty));
                        }
                    }
                }
                skuInfo.unInput = totalNum;
                checkSkuInfo(skuInfo, scanSkuId, qty);
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the scan still continues, with unInput set to -2 instead of a
                // computed total.
                skuInfo.unInput = DecimalUtil.toBigDecimal("-2");
                checkSkuInfo(skuInfo, scanSkuId, qty);
            }
        });
    }

    /**
     * Builds the filter list as name/value pairs: seller_id (supplier mode with a non-empty
     * supplier box only), status Confirmed, sku_id, isAddWms, and type mo when isMo is set.
     */
    private String getJsonArg(String sku_id) {
        JSONArray datas = new JSONArray();
        JSONObject sellrData = new JSONObject();
        JSONObject sellrs = new JSONObject();
        JSONObject wareHouse = new JSONObject();
        JSONObject ioId = new JSONObject();
        JSONObject type = new JSONObject();
        if (isInSupplier && !StringUtil.isEmpty(gycEdit.getText().toString())) {
            sellrData.put("name", "seller_id");
            sellrData.put("value", mSupplierId);
            datas.add(sellrData);
        }

        sellrs.put("name", "status");
        sellrs.put("value", "Confirmed");
        datas.add(sellrs);

        wareHouse.put("name", "sku_id");
        wareHouse.put("value", sku_id);
        datas.add(wareHouse);

        ioId.put("name", "isAddWms");
        ioId.put("value", "true");
        datas.add(ioId);

        if (isMo) {
            type.put("name", "type");
            type.put("value", "mo");
            datas.add(type);
        }

        return datas.toJSONString();
    }

    /**
     * True only for a non-empty scan containing "http" while the IsAppJHT config flag is on.
     */
    private boolean checkJHTCode(String scanInfo) {
        if (StringUtil.isNotEmpty(scanInfo) && scanInfo.contains("http") && WmsConfig.getInstance().getConfig().IsAppJHT)
            return true;


        return false;
    }

    /**
     * A positive quantity is applied at once. Otherwise the quantity is prefilled or hinted, and
     * focus waits for manual entry.
     */
    private void goQty(BigDecimal intNum) {
        if (DecimalUtil.greaterThanZero(intNum)) {
            // The box is left untouched only when per-piece scanning and the default number are
            // both on.
            if (!isByEach || !isDefaultNum)
                qtyEdit.setText(DecimalUtil.getShowBigDecimal(intNum));
            checkQty(intNum);
        } else {
            // AUTO_INPUT_NUM prefills the remaining quantity from mUnIoItems, and only when it is
            // above zero.
            if (mSp.getString("AUTO_INPUT_NUM").equalsIgnoreCase("true")) {
                BigDecimal num = StringUtil.getBigDecimal(mUnIoItems, mSkuInfo.SkuId);
                if (DecimalUtil.greaterThanZero(num))
                    qtyEdit.setText("" + num);
            } else if (StringUtil.isNotEmpty(mPOId)) {
                BigDecimal num = StringUtil.getBigDecimal(mUnIoItems, mSkuInfo.SkuId);
                qtyHintTxt.setText(DecimalUtil.greaterThanZero(num) ? "待入:" + num : "待入:0");
                qtyHintTxt.setVisibility(View.VISIBLE);
            }
            // Focus goes to the weight editor when weight-drives-quantity is enabled.
            setFocus(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) ? mWeightInputView.getEditor() : qtyEdit);
        }
    }

    private ErpSnUpdateAdapter mErpSnUpdateAdapter;


    /**
     * Lists the serial numbers of row pos. Each deletion takes one unit off both the scan record
     * and the list row.
     */
    private void updateSnShowDialog(List<String> skuSns, int pos) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        // show() comes before setContentView so the custom layout replaces the one AlertDialog
        // installs when it is shown.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_update_sn);
        LinearLayout cancel = window.findViewById(R.id.btn_sn_update_cancel);
        TextView tvSnNumber = window.findViewById(R.id.tv_sn_number);
        tvSnNumber.setText(String.valueOf(skuSns.size()));
        RecyclerView recyclerView = window.findViewById(R.id.rv_update_sn);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mErpSnUpdateAdapter = new ErpSnUpdateAdapter(this);
        mErpSnUpdateAdapter.setDataList(skuSns);
        mErpSnUpdateAdapter.setUpdateSn(new ErpSnUpdateAdapter.deleteSn() {
            @Override
            public void delete(int position) {
                for (int i = 0; i < mScanItems.size(); i++) {
                    JSONObject item = mScanItems.getJSONObject(i);
                    // The pos bound is rechecked on every pass because the row at pos can be
                    // removed inside this loop.
                    if (pos < mMenuList.size() && item.getString("sku_id").equalsIgnoreCase(mMenuList.get(pos).skuId)) {
                        JSONArray snArr = item.getJSONArray("snCode");
                        int qty = item.getIntValue("qty");
                        item.put("qty", qty - 1);
                        // The serial is removed by index, and the scan quantity drops by one with
                        // it.
                        snArr.remove(position);
                        mMenuList.get(pos).qty = DecimalUtil.subtract(mMenuList.get(pos).qty, 1);
                        mMenuList.get(pos).snQty--;
                        // A row whose quantity reaches zero is dropped from the list.
                        if (DecimalUtil.equalToZero(mMenuList.get(pos).qty)) {
                            mMenuList.remove(pos);
                        }
                    }
                }
                // Removes by value, so for duplicate serials the first equal entry goes.
                skuSns.remove(skuSns.get(position));
                mErpSnUpdateAdapter.changeListData(skuSns);
                tvSnNumber.setText(String.valueOf(skuSns.size()));
            }
        });
        recyclerView.setAdapter(mErpSnUpdateAdapter);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                // Deletions changed mMenuList in place, so the main list is rebuilt when the
                // dialog closes.
                mAdapter.changeListData(getAdapterData(), bins, mPOItems, mUnIoItems, isInputSn, 0, isShowSkuCode());
            }
        });

        // Clearing these flags lets views in the custom layout take focus and raise the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void takePhoto2() {
        PhotoSearchHelper.getInstance(this).gotoTakePhoto();
    }

    /**
     * Runs on the main thread. Types other than 10, 15, 16 and 17 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealBusMsg(EventBusMsgModel eventBusMsgModel) {
        int type = eventBusMsgModel.getType();
        switch (type) {
            case 10:
                showPrecent(eventBusMsgModel.getMsg().toString());
                break;
            case 15:
                showLifecycleConfirm(eventBusMsgModel.getMsg().toString());
                break;
            case 16:
                DialogJst.showError(mBaseActivity, eventBusMsgModel.getMsg().toString(), 1);
                break;
            case 17:
                setFocusAndSetText(skuEdit, "");
                // The SKU box is cleared before the error is shown, and the error is tied to
                // skuEdit.
                DialogJst.showError(this, eventBusMsgModel.getMsg(), 3, skuEdit);
                break;
        }
    }

    private void showLifecycleConfirm(String str) {
        playAir();
        // The first listener only closes the dialog. The second also resets the product view and
        // clears the SKU box.
        DialogJst.sendConfrimOpenMessageWithAction(this, str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }

        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                mProductView.init(false);
                setFocusAndSetText(skuEdit, "");
                dialog.dismiss();
            }
        });
    }

    private void showPrecent(String predent) {
        DialogJst.showError(this, predent, 3, etMinLifecycle);

    }

    /**
     * Sends the printer code together with mPackIds. Success clears the print box and resets using
     * mPackId.
     */
    private void getToPackPrinter(final String printCode) {
        List<Object> args = new ArrayList<>();
        JSONObject items = new JSONObject();
        items.put("printer", printCode);
        items.put("packIds", mPackIds);
        args.add(items.toJSONString());
        JustRequestUtil.post(Small.getContext(), "/app/wms/InCount/InCountTrial.aspx", "SetToPackPrinter", args, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String jsonObject, String msg) {
                try {
                    mEtPrint.setText("");
                    showToast("打印成功");
                    reset(mPackId, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Retry resends the same printer code. Cancel clears the print box for a new scan.
                DialogJst.sendConfrimMessage(ErpInCountToPackActivity.this, "打印码打印失败，是否重试？", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        getToPackPrinter(printCode);
                    }

                    @Override
                    public void onCancel() {
                        setFocusAndSetText(mEtPrint, "");
                    }
                });
            }
        });
    }

    private void getLockWhIdList() {
        ArrayList<Object> args = new ArrayList<>();
        JustRequestUtil.post(Small.getContext(), "/app/wms/InCount/InCount.aspx", "LoadLockWarehouseData", args, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject, String msg) {
                try {
                    // Both lists start with a blank entry so indexes stay aligned with the
                    // spinner, and position 0 means no lock warehouse.
                    mLockWhIdList.clear();
                    mLockWhNameList.clear();
                    mLockWhNameList.add("");
                    mLockWhIdList.add("");
                    Set<Map.Entry<String, Object>> entries = jsonObject.entrySet();
                    for (Map.Entry<String, Object> entry : entries) {
                        mLockWhIdList.add(entry.getKey().toString());
                        mLockWhNameList.add(entry.getValue().toString());
                    }
                    lockAdapter = new ArrayAdapter<>(ErpInCountToPackActivity.this, android.R.layout.simple_spinner_item, mLockWhNameList);
                    //设置下拉列表的风格
                    lockAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    //将adapter添加到spinner中
                    mSpinnerWhName.setAdapter(lockAdapter);
                    // Every reload selects the blank entry, dropping any earlier choice.
                    mSpinnerWhName.setSelection(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    /**
     * The default target warehouse depends on whether any enabled warehouse id contains "3". A
     * choice saved per user overrides it.
     */
    private void loadWhList() {
        // A one-element array, because the callback can only capture effectively final locals.
        final boolean[] isHaveIn = {false};
        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx", "GetEanbledWarehouses", new RequestCallBack<ArrayList<WhInfoWarehouse>>() {
            @Override
            public void onSuccess(ArrayList<WhInfoWarehouse> obj, String msg) {
                if (obj != null && !obj.isEmpty())
                    for (int i = 0; i < obj.size(); i++) {
                        // This is a substring test, so any id containing the character 3 counts.
                        if (obj.get(i).WhId.contains("3")) {
                            isHaveIn[0] = true;
                            break;
                        }
                    }
                // The saved choice is keyed by an MD5 of the user id, so each user keeps their
                // own.
                String lockStr = JustSP.get().getString("custom_wh_onshelves" + MD5Utils.md5(JustSP.get().getUserID()));
                WhInfo whInfo;
                if (StringUtil.isNotEmpty(lockStr)) {
                    whInfo = JSONObject.parseObject(lockStr, WhInfo.class);
                } else {
                    whInfo = new WhInfo();
                    whInfo.name = isHaveIn[0] ? "进货仓" : "主仓";
                    whInfo.wh_id = !isHaveIn[0] ? "1" : "3";
                    whInfo.wh_type = isHaveIn[0] ? "in" : "default";
                }
                mTvChooseWarehouse.setText("当前：" + whInfo.name );
                mWhId = whInfo.wh_id;
            }

            // On failure the label and mWhId stay as they were, so mWhId remains empty until a
            // load succeeds.
            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

}
