/*
 * Edits the purchase-return settings and hands the chosen options back to the screen that opened
 * it. onCreate reads the "backType" and "from" extras, binds every view and listener in
 * initComponse, then initValue loads stored values into the switches, builds the optional
 * warehouse list from the "menuJson" extra, and calls initSwitchBtn to show or hide rows for the
 * "from" mode. Some switches write to JustSP as soon as they change. The supplier, SKU-check,
 * return, supplier-code and back-type flags only update fields, and doBack persists them and
 * returns them in the result intent. Listeners are attached before initValue runs, so each
 * setChecked there that changes a switch's state also runs that switch's listener.
 */
package com.tortarel.JustErp.app.wms.erp.purchaseback.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.purchaseback.adapter.ErpPurchaseStoreHouseAdapter;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.util.ArrayList;
import java.util.List;

public class ErpPurchaseSettingActivity extends ErpBaseActivity {

    private RelativeLayout rl_storage_bin;
    private LinearLayout storehouse_layout;
    private ListView mListView;
    private ErpPurchaseStoreHouseAdapter houseAdapter;
    /**
     * Replaced, not cleared, by initMenuJson; row positions match menuArr because both are built
     * in the same loop.
     */
    private List<NavInfo> menuList = new ArrayList<>();

    private SwitchCompat checkSlideSwitch;
    private SwitchCompat checkSnSlideSwitch;
    private SwitchCompat supplierSlideSwitch;
    private SwitchCompat returnSwitch;
    private SwitchCompat mRemarkSwitch;
    private SwitchCompat mSsSupplierCodeSwitch;
    private RelativeLayout mRlSettingSupplier;
    private RelativeLayout mRlCheckSupplier;
    private RelativeLayout mRlCheckSupplierSn;
    private RelativeLayout mRlSupportSupplierCode;
    private RelativeLayout mRlSettingRemark;
    private RelativeLayout mRlSupplierNotClear;
    private SwitchCompat mSupplierNotClear;
    private RelativeLayout mRlEditBackNum;
    private SwitchCompat mSsEditBackNum;
    private RelativeLayout mRlZhuNum;
    private SwitchCompat mSsZhuNum;
    private SwitchCompat mSsLockWh;
    private LinearLayout mLlZhuNum;
    private EditText mEtZhuNum;
    private Button mBtnZhuNum;
    /**
     * Parsed warehouse entries from the "menuJson" extra; stays null when that extra is empty, and
     * then no list is shown.
     */
    private JSONArray menuArr;
    private String index;
    /**
     * JSON text of the currently selected warehouse entry; it is sent back to the caller as the
     * "value" extra.
     */
    private String value;

    private boolean isCanEditNum;
    private boolean isCheckSupSku;
    private boolean isCheckSupSkuSn;
    private boolean isSupplier;
    private boolean isReturn;
    private boolean isSupportSupplierCode;
    private boolean isSupplierNotClear;
    private SwitchCompat mSsReturnType;
    private boolean isShowPurchaseBackType;
    private SwitchCompat mSsFastBack;
    private RelativeLayout mRlFastBack;
    private String mBackType;
    /**
     * Display mode from the "from" extra, defaulting to 1; initSwitchBtn and doBackTypeChange
     * branch on it.
     */
    private int mFrom;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_purchase_setting);
        handleIntent();
        initComponse();
        initValue();
    }

    /**
     * Must run before initComponse and initValue, because both read mBackType and mFrom.
     */
    private void handleIntent() {
        final Intent intent = getIntent();
        mBackType = intent.getStringExtra("backType");
        mFrom = intent.getIntExtra("from", 1);
    }

    private void initComponse() {
        final String title = getIntent().getStringExtra("title");
        setTitle(TextUtils.isEmpty(title) ? "采购退货设置" : title);

        rl_storage_bin = findViewById(R.id.rl_storage_bin);
        storehouse_layout = findViewById(R.id.storehouse_layout);
        mListView = findViewById(R.id.phone_menu_list);
        mListView.setOnItemClickListener(itemClick);

        supplierSlideSwitch = findViewById(R.id.setting_supplier_status);
        mSsSupplierCodeSwitch = findViewById(R.id.ss_support_supplier_code);
        mRlSettingSupplier = findViewById(R.id.rl_setting_supplier);
        mRlCheckSupplier = findViewById(R.id.rl_check_supplier);
        mRlCheckSupplierSn = findViewById(R.id.rl_check_supplier_sn);
        mRlSupportSupplierCode = findViewById(R.id.rl_support_supplier_code);
        mRlSupplierNotClear = findViewById(R.id.rl_setting_supplier_not_clear);
        mSupplierNotClear = findViewById(R.id.setting_supplier_not_clear);
        mRlEditBackNum = findViewById(R.id.rl_setting_edit_back_num);
        mSsEditBackNum = findViewById(R.id.ss_setting_edit_back_num);
        mRlZhuNum = findViewById(R.id.rl_setting_zhu_num);
        mLlZhuNum = findViewById(R.id.ll_zhu_num);
        mSsZhuNum = findViewById(R.id.ss_setting_zhu_num);
        mEtZhuNum = findViewById(R.id.et_zhu_num);
        mBtnZhuNum = findViewById(R.id.btn_zhu_num);
        mSsLockWh = findViewById(R.id.ss_setting_lock_warehouse);
        mRlFastBack = findViewById(R.id.rl_fast_back);
        mSsFastBack = findViewById(R.id.ss_fast_back);
        // This listener refers to checkSlideSwitch and checkSnSlideSwitch, which are assigned
        // further down. It is safe because the listener first fires from initValue, after all
        // views are bound. Turning supplier off also clears both check switches and the not-clear
        // switch.
        supplierSlideSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                isSupplier = true;
                mRlSupplierNotClear.setVisibility(View.VISIBLE);
            } else {
                isSupplier = false;
                checkSlideSwitch.setChecked(false);
                checkSnSlideSwitch.setChecked(false);
                mSupplierNotClear.setChecked(false);
                mRlSupplierNotClear.setVisibility(View.GONE);
            }
        });

        mRemarkSwitch = (SwitchCompat) findViewById(R.id.setting_remark_status);
        // The stored value is applied before the listener is attached, so loading it does not
        // write the same value back.
        mRemarkSwitch.setChecked(JustSP.get().getBoolean("key_purchaseback_whid"));
        mRemarkSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> JustSP.get().putBoolean("key_purchaseback_whid", isChecked));


        checkSlideSwitch = (SwitchCompat) findViewById(R.id.check_sup_sku);
        checkSlideSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                isCheckSupSku = true;
                // Checking a SKU against the supplier needs supplier mode, so this turns supplier
                // on, which in turn runs the supplier listener.
                supplierSlideSwitch.setChecked(true);
            } else {
                isCheckSupSku = false;
            }
        });
        checkSnSlideSwitch = (SwitchCompat) findViewById(R.id.check_sup_sku_sn);
        checkSnSlideSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                isCheckSupSkuSn = true;
                supplierSlideSwitch.setChecked(true);
            } else {
                isCheckSupSkuSn = false;
            }
        });
        returnSwitch = (SwitchCompat) findViewById(R.id.setting_return);

        // Turning return on immediately moves the warehouse selection through initIsReturnHouse.
        returnSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                isReturn = true;
                initIsReturnHouse();
            } else {
                isReturn = false;
            }
        });
        mSsSupplierCodeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> isSupportSupplierCode = isChecked);
        mSsReturnType = (SwitchCompat) findViewById(R.id.ss_return_type);
        // As with the remark switch, the state is set before the listener exists, so
        // doBackTypeChange does not run while loading.
        isShowPurchaseBackType = JustSP.get().getBoolean("purchase_back_type");
        mSsReturnType.setChecked(isShowPurchaseBackType);

        mSsReturnType.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                isShowPurchaseBackType = true;
                // Both directions reset a QC back type in mode 3 and redraw the rows. Only
                // switching off also re-applies the return-warehouse rule, because the QC
                // exemption in itemClick no longer holds.
                doBackTypeChange();
            } else {
                isShowPurchaseBackType = false;
                doBackTypeChange();
                initIsReturnHouse();
            }

        });
        mSupplierNotClear.setOnCheckedChangeListener((buttonView, isChecked) -> JustSP.get().putBoolean("key_supplier_not_clear_list", isChecked));
        mSsEditBackNum.setOnCheckedChangeListener((buttonView, isChecked) -> JustSP.get().putBoolean("purchase_back_edit_num", isChecked));
        mSsZhuNum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    JustSP.get().putBoolean("key_is_purchase_back_by_each_num", true);
                    mLlZhuNum.setVisibility(View.VISIBLE);
                    // Shows the saved per-unit count, or "1" when none has been saved.
                    mEtZhuNum.setText(JustSP.get().getString("key_purchase_back_by_each_num", "1"));
                } else {
                    JustSP.get().putBoolean("key_is_purchase_back_by_each_num", false);
                    mLlZhuNum.setVisibility(View.GONE);
                    hideInputSoft(mEtZhuNum);
                }
            }
        });
        // The confirm button stays hidden until the count field gains focus; the focus listener
        // below toggles it.
        mBtnZhuNum.setVisibility(View.GONE);
        mBtnZhuNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int checkNum = StringUtil.toInt(mEtZhuNum.getText().toString());
                // Counts of zero or less are rejected and the field is cleared. For example, "5"
                // is stored as "5", and "0" only shows the toast.
                if (checkNum <= 0) {
                    mEtZhuNum.setText("");
                    showToast("请设置有效的数量！");
                    return;
                }
                // Stored as a string because every reader uses getString with the default "1".
                JustSP.get().putString("key_purchase_back_by_each_num", String.valueOf(checkNum));
                mBtnZhuNum.setVisibility(View.GONE);
                mEtZhuNum.clearFocus();
                hideInputSoft(mEtZhuNum);
            }
        });
        mEtZhuNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mBtnZhuNum.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        mSsLockWh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JustSP.get().putBoolean("key_purchase_back_lock_wh", isChecked);
            }
        });
        mSsFastBack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JustSP.get().putBoolean("key_purchase_back_staging_fast", isChecked);
            }
        });
    }

    /**
     * When return is on and the selected warehouse's wh_id is not 4, this scans menuArr in order
     * and selects the first entry whose wh_id is 4. Example: with value holding wh_id 1 and
     * entries with wh_id 1 and 4, the second entry becomes value and the adapter's selection. If
     * no entry has wh_id 4, nothing changes. A non-empty value implies initMenuJson or itemClick
     * has already filled menuArr.
     */
    private void initIsReturnHouse() {
        if (isReturn && !TextUtils.isEmpty(value) && StringUtil.getIntValue(JSONObject.parseObject(value), "wh_id") != 4) {
            for (int index = 0; index < menuArr.size(); index++) {
                JSONObject jsonObject = menuArr.getJSONObject(index);
                int whId = StringUtil.getIntValue(jsonObject, "wh_id");
                if (whId == 4) {
                    value = jsonObject.toJSONString();
                    houseAdapter.setSelectIndex(jsonObject.getString("index"));
                    houseAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    private void initValue() {
        // These three flags are stored as the strings "true"/"false" written by doBack. isSupplier
        // defaults to "true", so supplier mode starts on when nothing has been saved yet.
        isCheckSupSku = "true".equalsIgnoreCase(JustSP.get().getString("isCheckSupSku"));
        isSupplier = "true".equalsIgnoreCase(JustSP.get().getString("isSupplier", "true"));
        isReturn = "true".equalsIgnoreCase(JustSP.get().getString("isReturn"));
        isSupportSupplierCode = JustSP.get().getBoolean("is_support_supplier_code");
        isCheckSupSkuSn = JustSP.get().getBoolean("is_check_sup_sku_sn");
        isSupplierNotClear = JustSP.get().getBoolean("key_supplier_not_clear_list");//供应商默认不清理
        isCanEditNum = JustSP.get().getBoolean("purchase_back_edit_num");//采购退货编辑数量

        // Order matters here. If a check flag is stored true, this call turns supplier on through
        // the check listener, which sets isSupplier to true before the next line applies it. The
        // !isSupplier branch below is then skipped.
        checkSlideSwitch.setChecked(isCheckSupSku);
        checkSnSlideSwitch.setChecked(isCheckSupSkuSn);
        supplierSlideSwitch.setChecked(isSupplier);
        returnSwitch.setChecked(isReturn);
        mSsSupplierCodeSwitch.setChecked(isSupportSupplierCode);
        mSupplierNotClear.setChecked(isSupplierNotClear);
        mSsEditBackNum.setChecked(isCanEditNum);
        mSsFastBack.setChecked(JustSP.get().getBoolean("key_purchase_back_staging_fast"));
        // setChecked runs a listener only when the state changes, so the check switches are
        // cleared explicitly in case the supplier listener never fired.
        if (!isSupplier) {
            checkSlideSwitch.setChecked(false);
            checkSnSlideSwitch.setChecked(false);
        }
        mSsLockWh.setChecked(JustSP.get().getBoolean("key_purchase_back_lock_wh"));


        String menuJson = getIntent().getStringExtra("menuJson");
        if (!TextUtils.isEmpty(menuJson)) {
            rl_storage_bin.setVisibility(View.VISIBLE);
            // The "index" extra marks the initially selected entry; initMenuJson compares each
            // entry against it.
            index = getIntent().getStringExtra("index");
            initMenuJson(menuJson);
            storehouse_layout.setVisibility(View.VISIBLE);
            // The adapter is created after initMenuJson because that method swaps in a new
            // menuList.
            houseAdapter = new ErpPurchaseStoreHouseAdapter(mBaseContext, menuList, index);
            mListView.setAdapter(houseAdapter);
            houseAdapter.notifyDataSetChanged();
            // Applies the return-warehouse rule to the selection loaded from the extras.
            initIsReturnHouse();
        }
        // Runs last so the mode can hide the storage-bin row shown above. That happens in modes 1
        // and 2, and in mode 3 with the QC back type.
        initSwitchBtn();
    }

    /**
     * In mode 3 with a "qc" back type, any change to the back-type switch resets the type to
     * "ordinary" in memory and in JustSP. After that, the QC-only hiding in initSwitchBtn no
     * longer applies.
     */
    private void doBackTypeChange() {
        if (mFrom == 3 && "qc".equals(mBackType)) {
            mBackType = "ordinary";
            JustSP.get().putBoolean("purchase_back_type_qc", false);
            JustSP.get().putString("purchase_back_type_current", "ordinary");
        }
        initSwitchBtn();
    }

    /**
     * Mode 1 hides every optional row. Mode 2 shows the supplier rows but never the storage-bin
     * row. Mode 3 hides the supplier and warehouse rows only for a shown QC back type. Any other
     * mode leaves the layout's own visibility unchanged.
     */
    private void initSwitchBtn() {
        if (mFrom == 1) {
            mRlSettingSupplier.setVisibility(View.GONE);
            mRlCheckSupplier.setVisibility(View.GONE);
            mRlCheckSupplierSn.setVisibility(View.GONE);
            mRlSupportSupplierCode.setVisibility(View.GONE);
            rl_storage_bin.setVisibility(View.GONE);
            mRlSupplierNotClear.setVisibility(View.GONE);
            mRlEditBackNum.setVisibility(View.GONE);
            mRlZhuNum.setVisibility(View.GONE);
            mLlZhuNum.setVisibility(View.GONE);
            mRlFastBack.setVisibility(View.GONE);
        } else if (mFrom == 2) {
            mRlSettingSupplier.setVisibility(View.VISIBLE);
            mRlCheckSupplier.setVisibility(View.VISIBLE);
            mRlCheckSupplierSn.setVisibility(View.VISIBLE);
            mRlSupportSupplierCode.setVisibility(View.VISIBLE);
            rl_storage_bin.setVisibility(View.GONE);
            mRlSupplierNotClear.setVisibility(View.VISIBLE);
            // The edit-quantity row is hidden whenever SkuSnActivated is set, and the fast-back
            // row is shown only when EnableProducedBatch is off.
            mRlEditBackNum.setVisibility(WmsConfig.getInstance().getConfig().SkuSnActivated ? View.GONE : View.VISIBLE);
            mRlZhuNum.setVisibility(View.VISIBLE);
            mRlFastBack.setVisibility(!WmsConfig.getInstance().getConfig().EnableProducedBatch ? View.VISIBLE : View.GONE);
            if (JustSP.get().getBoolean("key_is_purchase_back_by_each_num")) {
                mLlZhuNum.setVisibility(View.VISIBLE);
                // Syncing the switch from storage also runs its listener when the state changes,
                // which writes the same flag back and refills the count field.
                mSsZhuNum.setChecked(true);
                mEtZhuNum.setText(JustSP.get().getString("key_purchase_back_by_each_num", "1"));
            } else {
                mLlZhuNum.setVisibility(View.GONE);
                mSsZhuNum.setChecked(false);
            }
        } else if (mFrom == 3) {
            // The QC layout needs both the back-type switch on and a "qc" back type from the
            // intent or left by doBackTypeChange.
            if (isShowPurchaseBackType && "qc".equals(mBackType)) {
                mRlSettingSupplier.setVisibility(View.GONE);
                mRlCheckSupplier.setVisibility(View.GONE);
                mRlCheckSupplierSn.setVisibility(View.GONE);
                rl_storage_bin.setVisibility(View.GONE);
                mRlSupportSupplierCode.setVisibility(View.GONE);
                mRlSupplierNotClear.setVisibility(View.GONE);
                mRlFastBack.setVisibility(View.GONE);
            } else {
                mRlSettingSupplier.setVisibility(View.VISIBLE);
                mRlCheckSupplier.setVisibility(View.VISIBLE);
                mRlCheckSupplierSn.setVisibility(View.VISIBLE);
                rl_storage_bin.setVisibility(View.VISIBLE);
                mRlSupportSupplierCode.setVisibility(View.VISIBLE);
                mRlSupplierNotClear.setVisibility(View.VISIBLE);
                mRlFastBack.setVisibility(!WmsConfig.getInstance().getConfig().EnableProducedBatch ? View.VISIBLE : View.GONE);
            }

            // These count rows appear in mode 3 whatever the back type is, unlike the supplier
            // rows above.
            mRlEditBackNum.setVisibility(WmsConfig.getInstance().getConfig().SkuSnActivated ? View.GONE : View.VISIBLE);
            mRlZhuNum.setVisibility(View.VISIBLE);
            if (JustSP.get().getBoolean("key_is_purchase_back_by_each_num")) {
                mLlZhuNum.setVisibility(View.VISIBLE);
                mSsZhuNum.setChecked(true);
                mEtZhuNum.setText(JustSP.get().getString("key_purchase_back_by_each_num", "1"));
            } else {
                mLlZhuNum.setVisibility(View.GONE);
                mSsZhuNum.setChecked(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // backBtn is looked up and bound again on every resume; backClick compares the clicked
        // view against this field.
        backBtn = findViewById(R.id.top_back_btn);
        backBtn.setOnClickListener(backClick);
    }

    @Override
    protected void onDestroy() {
        // The switch fields are dropped and the content view is replaced before the base class
        // tears down.
        checkSlideSwitch = null;
        checkSnSlideSwitch = null;
        supplierSlideSwitch = null;
        returnSwitch = null;
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }

    /**
     * Each parsed entry becomes a NavInfo whose href is the entry's "index" and whose text is its
     * "text". value is taken from the entry whose index equals the current index, and the last
     * match wins. With no match, value keeps its previous content. If the text parses to null, the
     * list stays empty.
     */
    public void initMenuJson(String menuStr) {
        menuList = new ArrayList<NavInfo>();
        menuArr = JSONArray.parseArray(menuStr);
        if (menuArr != null) {
            for (int i = 0; i < menuArr.size(); i++) {
                JSONObject obj = menuArr.getJSONObject(i);
                NavInfo info = new NavInfo();
                info.setHref(obj.getString("index"));
                info.setText(obj.getString("text"));
                menuList.add(info);
                if (index.equals(obj.getString("index"))) {
                    value = obj.toJSONString();
                }
            }
        }
    }

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {

            // The warehouse can be changed only when return is off, or when the back-type switch
            // is on with a "qc" back type. Otherwise a toast refuses the change.
            if (!isReturn || (isShowPurchaseBackType && "qc".equals(mBackType))) {
                // The same position indexes menuArr and menuList, because initMenuJson fills both
                // in one pass.
                JSONObject jsonObject = menuArr.getJSONObject(postion);
                value = jsonObject.toJSONString();
                houseAdapter.setSelectIndex(menuList.get(postion).getHref());
                houseAdapter.notifyDataSetChanged();

            } else {
                showToast("无库存退货时，不可更换仓库!");
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The system back key and the top back button both finish through doBack, so settings are
        // saved on either path.
        doBack();
    }

    View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backBtn) {// 返回
                doBack();
            }
        }
    };

    /**
     * Public and assigned in onResume; it stays null until the first resume.
     */
    public View backBtn;

    private void doBack() {
        // Written as strings so initValue's case-insensitive "true" comparison reads them back,
        // while the other flags use booleans.
        JustSP.get().putString("isCheckSupSku", String.valueOf(isCheckSupSku));
        JustSP.get().putString("isSupplier", String.valueOf(isSupplier));
        JustSP.get().putString("isReturn", String.valueOf(isReturn));
        JustSP.get().putBoolean("is_support_supplier_code", isSupportSupplierCode);
        JustSP.get().putBoolean("purchase_back_type", isShowPurchaseBackType);
        JustSP.get().putBoolean("is_check_sup_sku_sn", isCheckSupSkuSn);
        Intent intent = new Intent();
        intent.putExtra("isCheckSupSku", isCheckSupSku);
        intent.putExtra("isCheckSupSkuSn", isCheckSupSkuSn);
        intent.putExtra("isSupplier", isSupplier);
        intent.putExtra("isReturn", isReturn);
        intent.putExtra("is_support_supplier_code", isSupportSupplierCode);
        intent.putExtra("value", value);
        intent.putExtra("purchase_back_type", isShowPurchaseBackType);
        // Result code 101 carries every flag and the selected warehouse JSON, which may be null
        // when no list was shown.
        setResult(101, intent);
        finish();
    }
}
