/*
 * Registers a batch of returned goods by unique code and posts it to the server in one request.
 * Each scanned code is looked up through CommonRequest, checked, and then filed under its SKU in
 * submitItemMap and in _SNList. A supplier code can also be checked against the server, or the
 * supplier is taken from the first scanned item. The slide switch sets IsCheck, which makes each
 * later scan match the current supplier. Confirm sends all held codes to CreatePurchaseOutBySkusn.
 * resetPage clears all batch state together, and both buttons do nothing until at least one code
 * is held.
 */
package com.tortarel.JustErp.app.wms.erp.p2d.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.SubmitInfo;
import com.tortarel.JustErp.app.wms.model.SubmitItem;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErpBackCheckInActivity extends ErpBaseActivity implements View.OnClickListener {


    private EditText supplierEdit;

    private EditText skuEdit;

    private TextView goodsInfoText;

    private TextView backQtyText;

    private Button confirmBtn;

    private Button resetBtn;

    /**
     * Current supplier. It is set by SetSupplier from the server response, or by setSup from a
     * scanned item when none is known yet; 0 and "" mean no supplier.
     */
    private int SupplierId = 0;
    private String SupplierName = "";


    /**
     * Count of accepted scans shown in backQtyText. Only addSku increments it, together with
     * _SNList, and resetPage zeroes both, so it always equals _SNList.size().
     */
    private int mCount = 0;
    /**
     * Created on the first accepted scan and null again after resetPage. Because addSku fills it
     * and submitItemMap together, it is never null while the map has entries, which submit relies
     * on.
     */
    private SubmitInfo submitInfo;
    /**
     * Keyed by SkuId; each SubmitItem gathers the unique codes scanned for that SKU.
     */
    private Map<String, SubmitItem> submitItemMap = new HashMap<String, SubmitItem>();
    /**
     * Every accepted unique code, used for duplicate detection and as the "batch has data" test.
     */
    private List<String> _SNList = new ArrayList<String>();

    private SlideSwitch checkSupSku;


    /**
     * True while the supplier check switch is on; read by SetSupplier, setSku and addSku.
     */
    private boolean IsCheck = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_erp_back_check_in);
        // initView must run first, because initValue focuses skuEdit, which initView assigns.
        initView();
        initValue();
    }

    private void initValue() {
        setTitle("\u9000\u8d27\u767b\u8bb0");
        setFocus(skuEdit);
    }

    private void initView() {
        checkSupSku = (SlideSwitch) findViewById(R.id.check_sup_sku);
        supplierEdit = (EditText) findViewById(R.id.supplier_edit);
        skuEdit = (EditText) findViewById(R.id.goods_no_edit);
        goodsInfoText = (TextView) findViewById(R.id.goods_info_text);
        backQtyText = (TextView) findViewById(R.id.back_qty_text);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        resetBtn = (Button) findViewById(R.id.reset_btn);
        confirmBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);

        checkSupSku.setSlideListener(new SlideSwitch.SlideListener() {

            @Override
            public void open() {
                // When codes are already held, turning the check on first asks to discard them
                // through resetPage, so no scan accepted without the check stays in the batch.
                if (_SNList.size() > 0) {
                    DialogJst.sendConfrimOpenMessage(mBaseActivity, "\u5f00\u542f\u6821\u9a8c\u5c06\u91cd\u7f6e\u6570\u636e\uff0c\u8bf7\u786e\u8ba4\uff1f", new Handler() {
                                @Override
                                public void handleMessage(android.os.Message msg) {
                                    resetPage();
                                    IsCheck = true;
                                }
                            },

                            new Handler() {
                                @Override
                                public void handleMessage(android.os.Message msg) {
                                    // Refused: the check stays off, and so does the switch.
                                    checkSupSku.setState(false, false);
                                }

                            });
                } else {
                    // Nothing is held, so the check can start without a reset.
                    IsCheck = true;
                }

            }

            @Override
            public void close() {
                // Turning the check off keeps the scans already held.
                IsCheck = false;
            }
        });
        addEditChangTextListener(supplierEdit);
        addEditChangTextListener(skuEdit);
        supplierEdit.setOnEditorActionListener(mEditActionListener);
        skuEdit.setOnEditorActionListener(mEditActionListener);
    }

    TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int keycode, KeyEvent event) {
            String s = v.getText().toString();
            if (isKeyEnter(keycode, event)) {
                if (v.getId() == supplierEdit.getId()) {//供应商改变
                    if (!StringUtil.isEmpty(s)) {
                        SetSupplier(s);
                    }
                } else if (v.getId() == skuEdit.getId()) {//商品编码改变
                    // If checkSkuId rejects the formatted text, handling ends without a lookup.
                    String s1 = Utility.formatSkuId(skuEdit);
                    if (!checkSkuId(s1))
                        return true;

                    // A cheap duplicate test before the server lookup; addSku tests again on the
                    // code that the lookup returns.
                    if (_SNList.contains(s1)) {
                        showToast("\u552f\u4e00\u7801\u5df2\u626b\u63cf");
                        setFocusAndSetText(skuEdit, "");
                        return true;
                    }

                    setSku(s1);
                }
            }

            return true;
        }

    };

    @Override
    public void onClick(View v) {
        // Both dialogs appear only when _SNList is non-empty, so with nothing scanned the buttons
        // have no effect.
        int id = v.getId();
        if (id == R.id.confirm_btn) {
            if (_SNList.size() > 0) {
                DialogJst.sendConfrimMessage(mBaseActivity, "\u786e\u8ba4\u9000\u8d27\uff1f", new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        submit();
                    }
                });
            }
        } else if (id == R.id.reset_btn) {
            if (_SNList.size() > 0) {
                DialogJst.sendConfrimMessage(mBaseActivity, "\u786e\u8ba4\u91cd\u7f6e\uff1f", new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        resetPage();
                    }
                });
            }
        }

    }

    /**
     * Posts the typed code to CheckSupplier and applies the result only inside the response
     * handler, so SupplierId and SupplierName stay unchanged until the reply arrives.
     */
    private void SetSupplier(String supcode) {
        List<Object> p = new ArrayList<Object>();
        p.add(supcode);
        WMSHttpUtil.postObject("/app/wms/OutCount/OutCount.aspx", "CheckSupplier", p, this, new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                AjaxInfo info = (AjaxInfo) msg.obj;
                if (info.IsSuccess) {
                    // The new id and name are taken from this response only; a missing key
                    // counts as empty.
                    int newId = 0;
                    String newName = "";
                    if (info.Obj != null) {
                        JSONObject obj = (JSONObject) info.Obj;

                        if (obj.containsKey("SupplierId")) {
                            newId = StringUtil.toInt(obj.getString("SupplierId"));
                        }

                        if (obj.containsKey("SupplierName")) {
                            newName = obj.getString("SupplierName");
                        }
                    }

                    // An empty name clears the edit and keeps the previous supplier.
                    if (StringUtil.isEmpty(newName)) {
                        showToast("\u8be5\u4f9b\u5e94\u5546\u8d44\u6599\u4e0d\u5b8c\u6574\uff0c\u8bf7\u8865\u5145!");
                        setFocus(supplierEdit);
                        supplierEdit.setText("");
                        return;
                    }
                    // Changing supplier mid-batch is refused only when the check is on, codes are
                    // held and a supplier is already set. For example, with "A" set and a reply of
                    // "B", an error is shown and the edit is restored to "A"; a reply of "a"
                    // passes, since the comparison ignores case.
                    if (IsCheck && _SNList.size() > 0 && !StringUtil.isEmpty(SupplierName)
                            && !newName.equalsIgnoreCase(SupplierName)) {
                        DialogJst.showError(mBaseActivity, "已扫描商品不属于供应商[" + newName + "]", 1);
                        setFocusAndSetText(supplierEdit, SupplierName);
                        return;
                    }
                    SupplierId = newId;
                    SupplierName = newName;
                    // Keeps an existing submitInfo in step with the new supplier; when it is still
                    // null, addSku copies these fields when it creates it.
                    if (submitInfo != null) {
                        submitInfo.supplierId = String.valueOf(SupplierId);
                        submitInfo.supplierName = SupplierName;
                    }
                    supplierEdit.setText(SupplierName);
                    skuEdit.setText("");
                    playEnd();
                } else {
                    DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                    setFocusAndSetText(supplierEdit, "");
                }
            }
        });
    }

    private void setSku(String scanskuid) {

        // This returns only when codes are held and both the scan text and the supplier edit are
        // empty. In every other case, even an empty scan text is sent to the lookup.
        if (_SNList.size() > 0 && StringUtil.isEmpty(scanskuid) && StringUtil.isEmpty(StringUtil.formatInput(supplierEdit.getText().toString()))) {
            setFocus(supplierEdit);
            skuEdit.setText("");
            return;
        }

        CommonRequest.getSkuInfoWithHasup(scanskuid, this, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxinfo) {
                if (ajaxinfo.IsSuccess) {
                    SkuInfo mSkuInfo = null;
                    // An Obj that is null or not a SkuInfo leaves mSkuInfo null. The scan is then
                    // skipped but still reaches playEnd.
                    try {
                        mSkuInfo = (SkuInfo) ajaxinfo.Obj;
                    } catch (Exception e) {
                    }

                    if (mSkuInfo != null) {
                        // Only items tracked by unique code can be registered.
                        if (!mSkuInfo.IsSkuSN) {
                            DialogJst.showError(mBaseActivity, "\u5fc5\u987b\u626b\u63cf\u552f\u4e00\u7801", 1);
                            setFocusAndSetText(skuEdit, "");
                            return;
                        }

                        // 仅供应商校验时控制
                        if (IsCheck) {
                            // With the check on, a scan is refused here only when neither the item
                            // nor the screen has a supplier.
                            if (StringUtil.isEmpty(mSkuInfo.SupplierName) && StringUtil.isEmpty(SupplierName)) {
                                DialogJst.showError(ErpBackCheckInActivity.this.mBaseActivity, "\u5f53\u524d\u5546\u54c1\u7f3a\u5c11\u4f9b\u5e94\u5546\u8d44\u6599\uff0c\u8bf7\u7ef4\u62a4\u4f9b\u5e94\u5546\u6570\u636e", 1);
                                setFocusAndSetText(skuEdit, "");
                                return;
                            }
                        }

                        // setSup runs before addSku, so a supplier adopted from this item is
                        // already in SupplierName. addSku then finds it equal and copies it into a
                        // new submitInfo.
                        setProductinfo(mSkuInfo);
                        setSup(mSkuInfo);
                        addSku(mSkuInfo);
                    }

                    playEnd();
                } else {
                    DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);

                    setFocusAndSetText(skuEdit, "");
                }
            }
        });
    }

    /**
     * Clears all batch and supplier state and the visible fields. IsCheck and the switch are left
     * as they are.
     */
    private void resetPage() {
        SupplierId = 0;
        SupplierName = "";
        mCount = 0;

        submitInfo = null;
        submitItemMap.clear();
        _SNList.clear();

        setFocusAndSetText(skuEdit, "");
        skuEdit.setText("");
        goodsInfoText.setText("");
        backQtyText.setText("");
        skuEdit.setText("");

        supplierEdit.setText("");

        ToastUtil.getInstance().showToast("重置成功");
    }

    private void setProductinfo(SkuInfo skuInfo) {
        goodsInfoText.setText(skuInfo.PropertiesValue);
    }

    /**
     * Adopts the item's supplier only when no supplier is known and the supplier edit is also
     * blank, so typed but unconfirmed text blocks adoption. When a supplier is already set, this
     * only logs.
     */
    private void setSup(SkuInfo skuInfo) {
        if (StringUtil.isEmpty(SupplierName)) {
            if (StringUtil.isEmpty(StringUtil.formatInput(supplierEdit.getText().toString()))) {
                SupplierName = skuInfo.SupplierName;
                SupplierId = skuInfo.SupplierId;
                supplierEdit.setText(SupplierName);
            }

        } else {
            DebugLog.d("ErpBackCheckInActivity", "\u4f9b\u5e94\u5546\u5df2\u7ecf\u626b\u63cf\uff0c\u903b\u8f91\u672a\u786e\u5b9a");
        }
    }

    private void addSku(SkuInfo skuinfo) {
        // Tests the code returned by the lookup, which catches duplicates that the pre-lookup test
        // on the formatted text missed.
        if (_SNList.contains(skuinfo.srcScanTxt)) {
            showToast("\u552f\u4e00\u7801\u5df2\u626b\u63cf");
            setFocusAndSetText(skuEdit, "");
            return;
        }
        // Comparison ignores case. An item with no supplier name never equals a set SupplierName,
        // so with the check on it is refused.
        if (IsCheck && !StringUtil.isEmpty(SupplierName)) {
            if (!SupplierName.equalsIgnoreCase(skuinfo.SupplierName)) {
                DialogJst.showError(mBaseActivity, "\u5f53\u524d\u5546\u54c1\u4e0d\u5c5e\u4e8e\u4f9b\u5e94\u5546[" + SupplierName + "]", 1);

                setFocusAndSetText(skuEdit, "");
                return;
            }
        }
        // The supplier is copied only when the batch starts; later changes reach it through
        // SetSupplier.
        if (submitInfo == null) {
            submitInfo = new SubmitInfo();
            submitInfo.supplierId = "" + SupplierId;
            submitInfo.supplierName = SupplierName;
        }

        // Groups codes by SKU. For example, two codes of SKU X give one SubmitItem whose sku_sns
        // holds both.
        if (submitItemMap.containsKey(skuinfo.SkuId)) {
            SubmitItem si = submitItemMap.get(skuinfo.SkuId);

            si.sku_sns.add(skuinfo.srcScanTxt);
        } else {
            SubmitItem si = new SubmitItem();
            si.sku_id = skuinfo.SkuId;
            si.sku_sns.add(skuinfo.srcScanTxt);

            submitItemMap.put(skuinfo.SkuId, si);
        }

        // Recorded only after every check has passed, so refused scans never count toward mCount.
        _SNList.add(skuinfo.srcScanTxt);
        mCount++;
        backQtyText.setText("" + mCount);
        skuEdit.setText("");

        ToastUtil.getInstance().showToast("[" + skuinfo.srcScanTxt + "]添加成功");
    }

    /**
     * Sends the whole batch as one request; the batch survives a failed call and can be confirmed
     * again.
     */
    private void submit() {
        if (submitItemMap.size() == 0) {
            showToast("无可提交数据");
            return;
        }

        // Rebuilt from the map on each call, so a retry also includes codes scanned after a
        // failure.
        submitInfo.items = new ArrayList<SubmitItem>(submitItemMap.values());
        List<Object> p = new ArrayList<Object>();
        // The whole SubmitInfo, supplier and items included, goes as one JSON string parameter.
        p.add(JSON.toJSONString(submitInfo));

        WMSHttpUtil.postObject("/app/wms/OutCount/OutCount.aspx", "CreatePurchaseOutBySkusn", p, this, new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                AjaxInfo info = (AjaxInfo) msg.obj;
                // Only success clears the batch; on failure every held code and the supplier stay
                // in place.
                if (info.IsSuccess) {
                    resetPage();

                    playEnd(null, "\u767b\u8bb0\u6210\u529f\uff01");
                } else {
                    DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                    setFocusAndSetText(skuEdit, "");
                }
            }
        });
    }

}
