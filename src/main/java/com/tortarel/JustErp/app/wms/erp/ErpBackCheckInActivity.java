/*
 * Registers returned goods by unique serial code. Each scan in the SKU field is checked against
 * codes already taken, looked up on the server, required to be a serial-tracked SKU, and then
 * grouped by SKU id into one submission that carries a single supplier. The supplier comes either
 * from scanning the supplier field, which the server validates, or from the first accepted item
 * while no supplier is set. A slide switch turns on supplier checking, under which later items
 * must match the current supplier name, ignoring case. Confirm posts the grouped codes as JSON and
 * clears all state on success; reset clears it on request, and resetPage wipes the code list, SKU
 * map, count and submission together.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.SubmitInfo;
import com.tortarel.JustErp.app.wms.model.SubmitItem;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SkuScanUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.utils.StringUtil;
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
    private SubmitInfo submitInfo;
    private SlideSwitch checkSupSku;
    private SkuScanUtil mSkuScan = null;
    /**
     * Current supplier for the submission; an empty name means none is chosen yet, which setSup,
     * addSku and SetSupplier all test before comparing or adopting a supplier.
     */
    private int SupplierId = 0;
    private String SupplierName = "";
    /**
     * Number of accepted codes shown in backQtyText; it changes only in addSku and resetPage,
     * together with _SNList, so the two sizes stay equal.
     */
    private int mCount = 0;
    /**
     * Maps a SKU id to the item collecting every serial code scanned for that SKU; its values
     * become submitInfo.items at submit time.
     */
    private Map<String, SubmitItem> submitItemMap = new HashMap<>();
    /**
     * Every accepted serial code in scan order; used to reject repeat scans and as the "anything
     * scanned" test for confirm, reset and the switch.
     */
    private List<String> _SNList = new ArrayList<>();

    /**
     * True while the supplier-check switch is on; read by SetSupplier, setSku and addSku.
     */
    private boolean IsCheck = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_back_check_in);
        // Views must be bound before initValue moves focus to skuEdit.
        initView();
        initValue();
    }

    private void initValue() {
        setTitle("退货登记");
        // Scanning starts in the SKU field, so a supplier scan is optional.
        setFocus(skuEdit);
    }

    private void initView() {
        checkSupSku = (SlideSwitch) this.findViewById(R.id.check_sup_sku);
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
                // Codes already scanned were never checked against a supplier, so enabling the
                // check needs a reset first. Cancelling leaves IsCheck unchanged and turns the
                // switch back off.
                if (_SNList.size() > 0) {
                    DialogJst.sendConfrimOpenMessage(mBaseActivity, "开启校验将重置数据，请确认？", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Log.d("ErpBackCheckInActivity", "选中校验供应商");
                            resetPage();
                            // Set after resetPage so the cleared page starts with checking already
                            // on.
                            IsCheck = true;

                        }
                    }, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            checkSupSku.setState(false, false);
                        }
                    });
                } else
                    IsCheck = true;
            }

            @Override
            public void close() {
                Log.d("ErpBackCheckInActivity", "取消选中校验供应商");
                // Turning checking off only stops later checks; codes already scanned stay in the
                // lists.
                IsCheck = false;
            }
        });
        this.addEditChangTextListener(this.supplierEdit);
        this.addEditChangTextListener(this.skuEdit);
        supplierEdit.setOnEditorActionListener(mEditActionListener);
        skuEdit.setOnEditorActionListener(mEditActionListener);
    }

    @Override
    public void onClick(View v) {
        // Both buttons do nothing while no code has been scanned, and each acts only after the
        // confirmation dialog is accepted.
        switch (v.getId()) {
            case R.id.confirm_btn:
                if (_SNList.size() > 0) {
                    DialogJst.sendConfrimMessage(mBaseActivity, "确认退货？", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Log.d("ErpBackCheckInActivity", "选中校验供应商");
                            submit();
                        }
                    });
                }
                break;
            case R.id.reset_btn:
                if (_SNList.size() > 0) {
                    DialogJst.sendConfrimMessage(mBaseActivity, "确认重置？", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Log.d("ErpBackCheckInActivity", "选中校验供应商");
                            resetPage();
                        }
                    });
                }
                break;
        }
    }

    // region 设置供应商
    private void SetSupplier(String code) {
        List<Object> ps = new ArrayList<Object>();
        ps.add(code);
        // Sends the scanned text as the only CheckSupplier parameter; on success, missing
        // SupplierId or SupplierName keys leave 0 and an empty name.
        WMSHttpUtil.postObject("/app/wms/OutCount/OutCount.aspx", "CheckSupplier", ps, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo ajaxinfo = (AjaxInfo) msg.obj;
                Log.d("ErpBackCheckInActivity", ajaxinfo.SrcReturnValue);
                if (ajaxinfo.IsSuccess) {
                    int newId = 0;
                    String newName = "";
                    if (ajaxinfo.Obj != null) {
                        JSONObject obj = (JSONObject) ajaxinfo.Obj;
                        if (obj.containsKey("SupplierId")) {
                            newId = StringUtil.toInt(obj.getString("SupplierId"));
                        }
                        if (obj.containsKey("SupplierName")) {
                            newName = obj.getString("SupplierName");
                        }
                    }
                    // A supplier without a name is refused because the name is what later scans
                    // are compared against.
                    if (StringUtil.isEmpty(newName)) {
                        showToast("该供应商资料不完整，请补充!");
                        setFocus(supplierEdit);
                        supplierEdit.setText("");
                        return;
                    }
                    // With checking on and codes already scanned, a different supplier is refused
                    // and the old name put back; for example current supplier A with three codes
                    // and a new scan of B gives the error, while b in another case of A is
                    // accepted.
                    if (IsCheck && _SNList.size() > 0 && !StringUtil.isEmpty(SupplierName)
                            && !newName.equalsIgnoreCase(SupplierName)) {
                        DialogJst.showError(mBaseActivity, "已扫描商品不属于供应商[" + newName + "]", 1);
                        setFocusAndSetText(supplierEdit, SupplierName);
                        return;
                    }
                    SupplierId = newId;
                    SupplierName = newName;
                    // submitInfo exists only after the first item was added, so its supplier must
                    // be kept in step with the page.
                    if (submitInfo != null) {
                        submitInfo.supplierId = String.valueOf(SupplierId);
                        submitInfo.supplierName = SupplierName;
                    }
                    supplierEdit.setText(SupplierName);
                    skuEdit.setText("");
                    playEnd();
                } else {
                    DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
                    // On failure the supplier field is cleared and keeps focus for a rescan.
                    setFocusAndSetText(supplierEdit, "");
                }
            }

        });
    }

    //region 输入商品
    private void setSku(String txt) {

        // With codes already scanned, empty input and an empty supplier field, focus moves to the
        // supplier field and no lookup is made.
        if (_SNList.size() > 0 &&
                StringUtil.isEmpty(txt) &&
                StringUtil.isEmpty(StringUtil.formatInput(supplierEdit.getText().toString()))) {
            setFocus(supplierEdit);
            skuEdit.setText("");
            return;
        }


        CommonRequest.getSkuInfo(txt, this, true, new Handler() {
            @Override
            public void handleMessage(Message msg) {

                AjaxInfo ajaxinfo = (AjaxInfo) msg.obj;
                if (ajaxinfo.IsSuccess) {
                    Log.d("ErpBackCheckInActivity", "ajaxinfo:" + ajaxinfo.SrcReturnValue);
                    SkuInfo _skuinfo = null;
                    // A failed cast is only logged and leaves _skuinfo null, so nothing is added
                    // while playEnd still runs below.
                    try {
                        _skuinfo = (SkuInfo) ajaxinfo.Obj;
                    } catch (Exception ex) {
                        Log.d("ErpBackCheckInActivity", "ex:" + ex.getMessage());
                    }
                    if (_skuinfo != null) {
                        // Only serial-tracked SKUs are accepted, since each scan stands for one
                        // physical unit.
                        if (!_skuinfo.IsSkuSN) {
                            DialogJst.showError(mBaseActivity, "必须扫描唯一码", 1);
                            setFocusAndSetText(skuEdit, "");
                            return;
                        }
                        if (IsCheck) {
                            // Under checking, a supplier must come from the item or the page; an
                            // item without one is allowed only when the page already has a
                            // supplier.
                            if (StringUtil.isEmpty(_skuinfo.SupplierName) && StringUtil.isEmpty(SupplierName)) {
                                DialogJst.showError(mBaseActivity, "当前商品缺少供应商资料，请维护供应商数据", 1);
                                setFocusAndSetText(skuEdit, "");
                                return;
                            }
                        }
                        // setSup runs before addSku so the first item's supplier becomes the page
                        // supplier before addSku compares against it and before submitInfo is
                        // created with it.
                        setProductinfo(_skuinfo);
                        setSup(_skuinfo);
                        addSku(_skuinfo);
                    }
                    playEnd();
                } else {
                    DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
                    setFocusAndSetText(skuEdit, "");
                }

            }
        });
    }
    //endregion

    //region 重置数据
    private void resetPage() {
        // Clears every piece of scan state at once; the empty SupplierName lets the next supplier
        // scan or item set the supplier again.
        mSkuScan = new SkuScanUtil();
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
        Toast.makeText(this, "重置成功", Toast.LENGTH_SHORT).show();
    }
    //endregion

    //region  输入商品信息
    private void setProductinfo(SkuInfo _skuinfo) {
        goodsInfoText.setText(_skuinfo.PropertiesValue);
    }

    //region 设置供应商信息
    private void setSup(SkuInfo _skuinfo) {
        // 尚未扫描供应商时，取商品的供应商
        if (StringUtil.isEmpty(SupplierName)) {

            // The item's supplier is taken only when the field is also empty, so text typed there
            // but not yet confirmed with Enter is left and SupplierName stays empty.
            if (StringUtil.isEmpty(StringUtil.formatInput(supplierEdit.getText().toString()))) {
                SupplierName = _skuinfo.SupplierName;
                SupplierId = _skuinfo.SupplierId;
                supplierEdit.setText(SupplierName);

            }
            Log.d("ErpBackCheckInActivity", "已设置供应商信息");
        } else {
            Log.d("ErpBackCheckInActivity", "供应商已经扫描，逻辑未确定");
        }
    }
    //endregion

    //region 添加商品
    private void addSku(SkuInfo _skuinfo) {
        // Under checking with a supplier set, the item's supplier name must equal it ignoring
        // case, otherwise the code is dropped and the field cleared.
        if (IsCheck) {
            if (!StringUtil.isEmpty(SupplierName)) {
                if (!_skuinfo.SupplierName.equalsIgnoreCase(SupplierName)) {
                    DialogJst.showError(mBaseActivity, "当前商品不属于供应商[" + SupplierName + "]", 1);
                    setFocusAndSetText(skuEdit, "");
                    return;
                }
            }
        }

        // Created on the first accepted item with the supplier known at that moment; SetSupplier
        // updates it later.
        if (submitInfo == null) {
            submitInfo = new SubmitInfo();
            submitInfo.supplierId = "" + SupplierId;
            submitInfo.supplierName = SupplierName;
        }

        // Codes of the same SKU gather in one item; two codes of SKU 12 and one of SKU 15 give two
        // items holding 2 and 1 codes.
        if (submitItemMap.containsKey(_skuinfo.SkuId)) {
            SubmitItem item = submitItemMap.get(_skuinfo.SkuId);
            item.sku_sns.add((_skuinfo.srcScanTxt));
        } else {
            SubmitItem item = new SubmitItem();
            item.sku_id = _skuinfo.SkuId;
            item.sku_sns.add((_skuinfo.srcScanTxt));
            submitItemMap.put(_skuinfo.SkuId, item);
        }

        _SNList.add((_skuinfo.srcScanTxt));
        mCount++;
        backQtyText.setText("" + mCount);
        skuEdit.setText("");
        Toast.makeText(this, "[" + _skuinfo.srcScanTxt + "]添加成功", Toast.LENGTH_SHORT).show();
    }
    //endregion

    //region 输入商品或供应商监听
    TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            String txt = view.getText().toString();
            if (ErpBackCheckInActivity.this.isKeyEnter(actionId, event)) {
                if (view.getId() == ErpBackCheckInActivity.this.supplierEdit.getId()) {
                    // An empty supplier field sends no request.
                    if (!StringUtil.isEmpty(txt)) {
                        SetSupplier(txt);
                    }
                } else if (view.getId() == ErpBackCheckInActivity.this.skuEdit.getId()) {
                    String skuAndSnTxt = Utility.formatSkuEx(skuEdit);
                    // A code rejected by checkSkuId stops here without a lookup.
                    if (!checkSkuId(skuAndSnTxt)) {
                        return true;
                    }
                    // Repeat scans are caught before any server call.
                    if (_SNList.contains(skuAndSnTxt)) {
                        ErpBackCheckInActivity.this.showToast("唯一码已扫描");
                        ErpBackCheckInActivity.this.setFocusAndSetText(skuEdit, "");
                        return true;
                    }
                    setSku(skuAndSnTxt);
                }
            }
            return true;
        }
    };
    //endregion

    //region submit
    private void submit() {
        // Nothing is posted while no item has been added.
        if (submitItemMap.size() == 0) {
            showToast("无可提交数据");
            return;
        }
        // Items are rebuilt from the map on every submit, so a retry after a failure sends the
        // current set.
        submitInfo.items = new ArrayList<SubmitItem>(submitItemMap.values());

        List<Object> ps = new ArrayList<Object>();
        // The whole submission goes as one JSON string parameter.
        ps.add(JSON.toJSONString(submitInfo));
        WMSHttpUtil.postObject("/app/wms/OutCount/OutCount.aspx", "CreatePurchaseOutBySkusn", ps, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo ajaxinfo = (AjaxInfo) msg.obj;
                if (ajaxinfo.IsSuccess) {
                    // State is cleared only on success; on failure the scanned codes remain so
                    // confirm can be pressed again.
                    resetPage();
                    playEnd(null, "登记成功！");
                } else {
                    DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
                    setFocusAndSetText(skuEdit, "");
                }
            }
        });
    }
    //endregion
}
