/*
 * Records serial numbers against received goods in three scan steps. loadInout fetches the order
 * with its goods, a step skipped when the no-order switch is on; checkSku fixes one goods in
 * mSkuId; addSn puts each number into mSnList, which the list view shows. save posts every listed
 * number for that goods and raises the order's local sn_qty, then resetSku clears the goods and
 * the list. While any number is listed, another order or goods is refused, so the list always
 * belongs to one goods. Goods picked from a chooser come back as a sku id and go through checkSku
 * like a scan.
 */
package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.ErpSerialEnterAdapter;
import com.tortarel.JustErp.app.wms.erp.purchase.model.GoodsModel;
import com.tortarel.JustErp.app.wms.erp.purchase.ui.PurchaseGoodsActivity;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 序列号补入: records the serial numbers of goods already received. The picker scans the inbound order
 * (入库单), then the goods, then one serial number per piece; the numbers are listed and saved to the
 * order's goods in one go. Settings (ErpSerialSwitchActivity, kept per user): "sku_no_io" records
 * numbers for goods without an inbound order, "sku_sn_check" checks each number with the server
 * before it is listed.
 */
public class ErpSerialEnterActivity extends ErpBaseActivity implements View.OnClickListener {

    /**
     * Page that every request here posts to. Each request names its method (LoadInoutSkuSnInfo,
     * CheckSkuSn, SaveInoutSkuSns) and passes one JSON string as its only parameter.
     */
    private static final String PAGE = "/app/wms/InCount/InCount.aspx";
    /**
     * The request codes tell the two results apart in onActivityResult.
     */
    private static final int REQ_SETTING = 101;
    private static final int REQ_CHOOSE_GOODS = 105;

    private View mLayoutIoId;
    private EditText mEtIoId;
    private TextView mTvIoInfo;
    private TextView mTvChooseGoods;
    private EditText mEtSku;
    private TextView mTvSkuInfo;
    private EditText mEtSn;
    private TextView mTvSnCount;
    private ListView mLvSn;
    private Button mBtnReset;
    private Button mBtnConfirm;
    private ImageView mIvSetting;

    private ErpSerialEnterAdapter mAdapter;
    /** The serial numbers scanned for the goods on screen, each {"skuSn": ...}. */
    private final JSONArray mSnList = new JSONArray();
    /** The inbound order: io_id and its goods (sku_id, name, properties_value, pic, qty, sn_qty). */
    private JSONObject mInout;
    /**
     * Empty means no goods is chosen yet. addSn and save refuse to work while it is empty.
     */
    private String mSkuId = "";
    private String mSkuText = "";
    /**
     * Copies of the two switches. initSwitch refreshes them, and onActivityResult refreshes
     * isSnCheck alone.
     */
    private boolean isNoIo;
    private boolean isSnCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_serial_enter);
        initView();
        initData();
    }

    private void initView() {
        mLayoutIoId = findViewById(R.id.rl_io_id);
        mEtIoId = findViewById(R.id.et_io_id);
        mTvIoInfo = findViewById(R.id.tv_io_info);
        mTvChooseGoods = findViewById(R.id.tv_choose_goods);
        mEtSku = findViewById(R.id.et_sku);
        mTvSkuInfo = findViewById(R.id.tv_sku_info);
        mEtSn = findViewById(R.id.et_sn);
        mTvSnCount = findViewById(R.id.tv_sn_count);
        mLvSn = findViewById(R.id.lv_sn);
        mBtnReset = findViewById(R.id.btn_reset);
        mBtnConfirm = findViewById(R.id.btn_confirm);
        mIvSetting = findViewById(R.id.top_right_setting);

        mTvChooseGoods.setOnClickListener(this);
        mBtnReset.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        mIvSetting.setOnClickListener(this);
        if (backBtn != null) {
            backBtn.setOnClickListener(this);
        }
        addEditChangTextListener(mEtIoId);
        addEditChangTextListener(mEtSku);
        addEditChangTextListener(mEtSn);

        // One listener serves all three fields and dispatches on the view that fired. It returns
        // true even for other actions, so no editor action goes on to the default handling.
        TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    String input = StringUtil.formatInput(v.getText().toString());
                    if (v == mEtIoId) {
                        loadInout(input);
                    } else if (v == mEtSku) {
                        checkSku(input);
                    } else if (v == mEtSn) {
                        addSn(input);
                    }
                }
                return true;
            }
        };
        mEtIoId.setOnEditorActionListener(enterListener);
        mEtSku.setOnEditorActionListener(enterListener);
        mEtSn.setOnEditorActionListener(enterListener);

        mAdapter = new ErpSerialEnterAdapter(this, mSnList);
        mLvSn.setAdapter(mAdapter);
    }

    private void initData() {
        setTitle("序列号补入");
        // initSwitch runs first because it decides whether the order field shows and which field
        // gets focus.
        initSwitch();
        updateSnCount();
    }

    /** Reads the two switches of ErpSerialSwitchActivity (stored per user name). */
    private void initSwitch() {
        String user = JustSP.get().getUserName();
        isNoIo = JustSP.get().getBoolean("sku_no_io" + user);
        isSnCheck = JustSP.get().getBoolean("sku_sn_check" + user);
        mLayoutIoId.setVisibility(isNoIo ? View.GONE : View.VISIBLE);
        // In no-order mode any loaded order is dropped. chooseGoods then opens the general goods
        // list, and save and CheckSkuSn send an empty ioId.
        if (isNoIo) {
            mInout = null;
            mTvIoInfo.setText("不按入库单补入");
            setFocus(mEtSku);
        } else {
            if (mInout == null) {
                mTvIoInfo.setText("");
            }
            // With an order already loaded, scanning goes straight on with the next goods.
            setFocus(mInout == null ? mEtIoId : mEtSku);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mIvSetting) {
            startActivityForResult(new Intent(this, ErpSerialSwitchActivity.class), REQ_SETTING);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (v == mTvChooseGoods) {
            chooseGoods();
        } else if (v == mBtnReset) {
            // The clear is confirmed only when numbers would be lost. With an empty list the goods
            // is reset at once.
            if (mSnList.isEmpty()) {
                resetSku();
                return;
            }
            DialogJst.sendConfrimMessage(this, "确定清空已扫描的" + mSnList.size() + "个序列号?", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    resetSku();
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (v == mBtnConfirm) {
            save();
        } else if (v == backBtn) {
            onBackPressed();
        }
    }

    // ------------------------------------------------------------------ inbound order

    private void loadInout(String ioId) {
        if (StringUtil.isEmpty(ioId)) {
            DialogJst.showError(this, "请扫描入库单号", 3);
            return;
        }
        // A new order would call resetSku and drop the unsaved numbers. The field is set back to
        // the io_id of the order on screen, or emptied when there is none.
        if (!mSnList.isEmpty()) {
            setErrorInfo("请先保存或清空已扫描的序列号");
            setFocusAndSetText(mEtIoId, mInout == null ? "" : StringUtil.getString(mInout, "io_id", ""));
            return;
        }
        List<Object> params = new ArrayList<>();
        JSONObject param = new JSONObject();
        param.put("ioId", ioId);
        params.add(param.toJSONString());
        JustRequestUtil.post(this, PAGE, "LoadInoutSkuSnInfo", params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, String msg) {
                if (data == null) {
                    setErrorInfo("服务器未返回数据，请检查网络");
                    return;
                }
                // mInout is set before resetSku, so the focus step at the end of resetSku picks
                // the goods field rather than the order field.
                mInout = data;
                resetSku();
                mEtIoId.setText(StringUtil.getString(data, "io_id", ioId));
                String supplier = StringUtil.getString(data, "supplier_name", "");
                // For example, order IO1 from supplier S with three goods reads "入库单：IO1  S
                // 商品：3种". The supplier part is left out when the server gives none.
                mTvIoInfo.setText("入库单：" + StringUtil.getString(data, "io_id", ioId)
                        + (StringUtil.isEmpty(supplier) ? "" : "  " + supplier)
                        + "  商品：" + getIoItems().size() + "种");
                playEnd();
                setFocus(mEtSku);
            }

            @Override
            public void onFailure(int code, String msg) {
                mInout = null;
                mTvIoInfo.setText("");
                DialogJst.showError(mBaseActivity, msg, 3);
                setFocusAndSetText(mEtIoId, "");
            }
        });
    }

    /**
     * Never returns null: an empty array stands in when no order is loaded or the order has no
     * "items". Callers can loop without checks.
     */
    private JSONArray getIoItems() {
        JSONArray items = mInout == null ? null : mInout.getJSONArray("items");
        return items == null ? new JSONArray() : items;
    }

    /**
     * Matches sku_id without regard to case and returns the first matching item, or null. skuId
     * must not be null; mSkuId starts as "" for that reason.
     */
    private JSONObject findIoItem(String skuId) {
        JSONArray items = getIoItems();
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (skuId.equalsIgnoreCase(StringUtil.getString(item, "sku_id", ""))) {
                return item;
            }
        }
        return null;
    }

    /** The order's goods to choose from, or the goods list when no order is used. */
    private void chooseGoods() {
        if (isNoIo) {
            RouterUtil.startActivityForResult(this, "/mobile/skulist?from=incount&hidePrice=true", REQ_CHOOSE_GOODS);
            return;
        }
        if (mInout == null) {
            setErrorInfo("请先扫描入库单号");
            setFocus(mEtIoId);
            return;
        }
        // Each order item is copied into a GoodsModel. The chooser shows the order quantity as
        // both qty and ioQty.
        List<GoodsModel> goodsList = new ArrayList<>();
        JSONArray items = getIoItems();
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            GoodsModel goods = new GoodsModel();
            goods.sku_id = StringUtil.getString(item, "sku_id", "");
            goods.name = StringUtil.getString(item, "name", "");
            goods.properties_value = StringUtil.getString(item, "properties_value", "");
            goods.pic = StringUtil.getString(item, "pic", "");
            goods.i_id = StringUtil.getString(item, "i_id", "");
            goods.qty = DecimalUtil.getShowBigDecimal(StringUtil.getBigDecimal(item, "qty"));
            goods.ioQty = goods.qty;
            goodsList.add(goods);
        }
        // The list reaches PurchaseGoodsActivity through this shared-preference key, not through
        // the Intent. The "activityType" extra names this screen to it. The chosen id returns as
        // "skuid" in onActivityResult.
        JustSP.get().putString("key_temp_data_transter", JSONArray.toJSONString(goodsList));
        Intent intent = new Intent(this, PurchaseGoodsActivity.class);
        intent.putExtra("activityType", "ErpSerialEnterActivity");
        startActivityForResultAni(intent, REQ_CHOOSE_GOODS);
    }

    // ------------------------------------------------------------------ goods and numbers

    private void checkSku(final String input) {
        if (StringUtil.isEmpty(input)) {
            showToast("请扫描商品编号");
            return;
        }
        // In order mode the goods must belong to a loaded order, so the scan is cleared and focus
        // sent back to the order field.
        if (!isNoIo && mInout == null) {
            setErrorInfo("请先扫描入库单号");
            setFocusAndSetText(mEtSku, "");
            setFocus(mEtIoId);
            return;
        }
        // Switching goods is refused while numbers are listed, because they would be saved under
        // the new goods. The current goods id is put back in the field.
        if (!mSnList.isEmpty()) {
            setErrorInfo("请先保存或清空已扫描的序列号");
            setFocusAndSetText(mEtSku, mSkuId);
            return;
        }
        if (!checkSkuId(input)) {
            setFocusAndSetText(mEtSku, "");
            return;
        }
        CommonRequest.getSkuInfo(this, Scan.OnlyQuery, input, input, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxInfo) {
                if (!ajaxInfo.IsSuccess || ajaxInfo.Obj == null) {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    setFocusAndSetText(mEtSku, "");
                    return;
                }
                SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;
                // In order mode only goods on the order are accepted. In no-order mode any goods
                // the lookup finds is accepted.
                if (!isNoIo && findIoItem(skuInfo.SkuId) == null) {
                    setErrorInfo("入库单中没有商品【" + skuInfo.SkuId + "】");
                    setFocusAndSetText(mEtSku, "");
                    return;
                }
                mSkuId = skuInfo.SkuId;
                // The lower-case name field is preferred, with Name as the fallback. For goods A1
                // named Shirt in Red, the text is "A1\r\nShirt Red".
                String name = StringUtil.isEmpty(skuInfo.name) ? skuInfo.Name : skuInfo.name;
                mSkuText = mSkuId + "\r\n" + (StringUtil.isEmpty(name) ? "" : name + " ")
                        + (StringUtil.isEmpty(skuInfo.PropertiesValue) ? "" : skuInfo.PropertiesValue);
                mEtSku.setText(mSkuId);
                if (skuImg != null) {
                    gotoShowImgAct(mSkuId, skuImg, false);
                }
                updateSkuInfo();
                playEnd();
                setFocusAndSetText(mEtSn, "");
            }
        });
    }

    /** How many more numbers the goods can take on this order (order qty less those recorded and listed). */
    private BigDecimal getLeftQty() {
        // Returns null when the goods is not on the loaded order, which covers no-order mode, so
        // addSn then sets no limit. For example, qty 10, sn_qty 7 and 2 listed leave 1. After one
        // more scan the result is 0 and addSn refuses.
        JSONObject item = findIoItem(mSkuId);
        if (item == null) {
            return null;
        }
        return DecimalUtil.subtract(StringUtil.getBigDecimal(item, "qty"), StringUtil.getBigDecimal(item, "sn_qty"), new BigDecimal(mSnList.size()));
    }

    private void updateSkuInfo() {
        if (StringUtil.isEmpty(mSkuId)) {
            mTvSkuInfo.setText("");
            return;
        }
        // In no-order mode there are no order counts, so only the goods text shows. Otherwise the
        // order quantity, the numbers already recorded and this batch's count are added.
        JSONObject item = isNoIo ? null : findIoItem(mSkuId);
        if (item == null) {
            mTvSkuInfo.setText(mSkuText);
        } else {
            mTvSkuInfo.setText(mSkuText + "\r\n入库数：" + DecimalUtil.getShowBigDecimal(StringUtil.getBigDecimal(item, "qty"))
                    + "  已补入：" + DecimalUtil.getShowBigDecimal(StringUtil.getBigDecimal(item, "sn_qty"))
                    + "  本次：" + mSnList.size());
        }
    }

    private void addSn(final String input) {
        if (StringUtil.isEmpty(mSkuId)) {
            setErrorInfo("请先扫描商品");
            setFocusAndSetText(mEtSn, "");
            setFocus(mEtSku);
            return;
        }
        if (StringUtil.isEmpty(input)) {
            return;
        }
        // Numbers are stored in upper case. Duplicates are caught without regard to case, but only
        // among the numbers listed on this screen.
        final String sn = input.toUpperCase();
        // A scan equal to the goods code is taken as the goods barcode scanned by mistake.
        if (sn.equalsIgnoreCase(mSkuId)) {
            setErrorInfo("请扫描序列号，不是商品编码");
            setFocusAndSetText(mEtSn, "");
            return;
        }
        for (int i = 0; i < mSnList.size(); i++) {
            if (sn.equalsIgnoreCase(StringUtil.getString(mSnList.getJSONObject(i), "skuSn", ""))) {
                setErrorInfo("序列号【" + sn + "】已扫描");
                setFocusAndSetText(mEtSn, "");
                return;
            }
        }
        if (!isNoIo) {
            BigDecimal left = getLeftQty();
            // A null result means no order item to check against, so no limit applies.
            if (left != null && !DecimalUtil.greaterThanZero(left)) {
                setErrorInfo("商品【" + mSkuId + "】的序列号已补入完，不能再扫描");
                setFocusAndSetText(mEtSn, "");
                return;
            }
        }
        if (!isSnCheck) {
            appendSn(sn);
            return;
        }
        List<Object> params = new ArrayList<>();
        JSONObject param = new JSONObject();
        param.put("skuId", mSkuId);
        // sn is final and captured here, so the callback adds the number that was checked even if
        // the field has changed since.
        param.put("skuSn", sn);
        param.put("ioId", mInout == null ? "" : StringUtil.getString(mInout, "io_id", ""));
        params.add(param.toJSONString());
        JustRequestUtil.post(this, PAGE + "#isAllowReturnValue=true", "CheckSkuSn", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object data, String msg) {
                appendSn(sn);
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
                setFocusAndSetText(mEtSn, "");
            }
        });
    }

    private void appendSn(String sn) {
        JSONObject item = new JSONObject();
        item.put("skuSn", sn);
        // Inserting at index 0 keeps the newest scan at the top of the list. save reverses this
        // back to scan order.
        mSnList.add(0, item);
        mAdapter.notifyDataSetChanged();
        updateSnCount();
        updateSkuInfo();
        playEnd();
        setFocusAndSetText(mEtSn, "");
    }

    private void updateSnCount() {
        mTvSnCount.setText("已扫描：" + mSnList.size());
    }

    private void resetSku() {
        mSnList.clear();
        mAdapter.notifyDataSetChanged();
        mSkuId = "";
        mSkuText = "";
        mEtSku.setText("");
        mEtSn.setText("");
        updateSnCount();
        updateSkuInfo();
        // initSwitch rereads both switches. In no-order mode it also drops mInout, so the reset
        // can change the mode as well as the list.
        initSwitch();
        setFocus(!isNoIo && mInout == null ? mEtIoId : mEtSku);
    }

    private void save() {
        if (StringUtil.isEmpty(mSkuId) || mSnList.isEmpty()) {
            setErrorInfo("请先扫描商品和序列号");
            return;
        }
        JSONArray sns = new JSONArray();
        // The list is walked from its end, so the numbers go in scan order. Scans A, B, C show as
        // C, B, A but are sent as [A, B, C].
        for (int i = mSnList.size() - 1; i >= 0; i--) {
            sns.add(StringUtil.getString(mSnList.getJSONObject(i), "skuSn", ""));
        }
        List<Object> params = new ArrayList<>();
        JSONObject param = new JSONObject();
        param.put("ioId", mInout == null ? "" : StringUtil.getString(mInout, "io_id", ""));
        param.put("skuId", mSkuId);
        param.put("skuSns", sns);
        params.add(param.toJSONString());
        JustRequestUtil.post(this, PAGE + "#isAllowReturnValue=true", "SaveInoutSkuSns", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object data, String msg) {
                int count = mSnList.size();
                JSONObject item = isNoIo ? null : findIoItem(mSkuId);
                if (item != null) {
                    // sn_qty is raised locally by the number saved, so getLeftQty and
                    // updateSkuInfo stay correct for this goods without reloading the order. For
                    // example, 7 recorded plus 3 saved gives 10.
                    item.put("sn_qty", DecimalUtil.add(StringUtil.getBigDecimal(item, "sn_qty"), new BigDecimal(count)));
                }
                // The id is kept before resetSku empties mSkuId, so the success message can still
                // name the goods.
                String skuId = mSkuId;
                resetSku();
                setEndInfo("商品【" + skuId + "】补入" + count + "个序列号成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_SETTING && resultCode == RESULT_OK) {
            if (!mSnList.isEmpty()) {
                // The switches apply to the next goods; the listed numbers stay.
                isSnCheck = JustSP.get().getBoolean("sku_sn_check" + JustSP.get().getUserName());
                // isNoIo is not reread here. A change to it takes effect at the next resetSku,
                // through initSwitch.
                return;
            }
            // resetSku rereads the switches through initSwitch.
            resetSku();
        } else if (requestCode == REQ_CHOOSE_GOODS && data != null) {
            String skuId = data.getStringExtra("skuid");
            if (!StringUtil.isEmpty(skuId)) {
                mEtSku.setText(skuId);
                checkSku(skuId);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is confirmed only when unsaved numbers are listed. On confirm the screen closes
        // with the reverse slide.
        if (mSnList.isEmpty()) {
            super.onBackPressed();
            return;
        }
        DialogJst.sendConfrimMessage(this, "已扫描的" + mSnList.size() + "个序列号尚未保存，确定退出?", new DialogJst.OnActionListener() {
            @Override
            public void onConfirm() {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
