/*
 * Runs the on-shelves settings screen: each switch mirrors a stored boolean, and toggling it
 * writes the new value back at once. initComponse looks up the views and attaches every listener.
 * initValue then loads the stored values into the switches and decides which rows are visible, and
 * loadWhList fills the warehouse list from the server. The "type" extra picks the key family: a
 * type starting with "4" uses plain keys, and any other type uses keys carrying "_v2", so the two
 * flows keep separate settings. Several listeners also flip other switches, so one change can
 * cascade through further listeners and writes.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoto.view.NormalItemDecoration;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.onshelves.adapter.ErpOnShelvesWhIdChooseAdapter;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfoWarehouse;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.util.ArrayList;

/**
 * Settings screen that saves its choices as the user toggles them, so the caller only receives
 * RESULT_OK when the screen closes through either back path.
 */
public class ErpShelvesSettingActivity extends ErpBaseActivity {
    public View backBtn;
    public View mRlShelvesBio;
    public View mRlShelvesMo;
    public View mLayoutSnCheck;
    public View rl_input_sn;
    public View rl_shelves_all_status;
    private RelativeLayout mRlCheckSupplier;
    private RelativeLayout mRlAutoIn;
    private SwitchCompat mSsCheckSupplier;
    private SwitchCompat mSsAutoIn;
    private SwitchCompat mSsRemark;
    private SwitchCompat mSsShowOther;
    private SwitchCompat mSsShelvesMo;
    private SwitchCompat mSsShelvesBio;
    private SwitchCompat mSsClearPo;
    private SwitchCompat setting_sn_check;
    private SwitchCompat setting_input_sn;
    private SwitchCompat setting_input_lock;
    private SwitchCompat setting_input_gys;
    private SwitchCompat setting_input_putaway;
    private SwitchCompat shelvesAllStatusSwitch;
    private SwitchCompat shelvesRemark;
    private View rl_input_gys;
    private View rl_input_putaway;
    private View rl_input_lock;
    /**
     * Filled from the "type" extra in initComponse; the "4" prefix test runs on it throughout,
     * starting in initValue, so the launching intent must carry that extra or startsWith throws on
     * null.
     */
    private String mType = "";
    private TextView mTvShouldInBin;
    private RecyclerView mRecyclerView;
    private ErpOnShelvesWhIdChooseAdapter mAdapter;
    private RelativeLayout mRlShelvesClearPo;
    private RelativeLayout mRlMergeIo;
    private SwitchCompat mSsMergeIo;
    /**
     * Closes with RESULT_OK and an empty intent; the identity check makes it act only for the view
     * held in backBtn, which onResume assigns.
     */
    View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backBtn) {

                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };
    private SwitchCompat mPriceSwitch;
    private View mPriceLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_shelves_setting);
        // Order matters: initComponse attaches all listeners before initValue calls setChecked, so
        // loading stored values fires those listeners, which write values back and apply their
        // cascades (a stored putaway flag clears the supplier and all-status flags before those
        // switches are read).
        initComponse();
        initValue();
        loadWhList();
    }

    private void initComponse() {
        mType = getIntent().getStringExtra("type");
        setTitle("上架设置");
        mLayoutSnCheck = findViewById(R.id.layout_sn_check);
        rl_shelves_all_status = findViewById(R.id.rl_shelves_all_status);
        rl_input_sn = findViewById(R.id.rl_input_sn);
        setting_sn_check = (SwitchCompat) findViewById(R.id.setting_sn_check);


        mRlShelvesMo = findViewById(R.id.rl_shelves_setting_mo);
        mRlShelvesBio = findViewById(R.id.rl_shelves_setting_bio);
        mSsShelvesMo = (SwitchCompat) findViewById(R.id.ss_shelves_setting_mo);
        mSsShelvesBio = (SwitchCompat) findViewById(R.id.ss_shelves_setting_bio);
        mSsClearPo = (SwitchCompat) findViewById(R.id.ss_shelves_clear_po);
        mRlAutoIn = (RelativeLayout) findViewById(R.id.rl_auto_in);
        mSsAutoIn = (SwitchCompat) findViewById(R.id.ss_auto_in);
        mRlShelvesClearPo = (RelativeLayout) findViewById(R.id.rl_shelves_clear_po);

        mSsRemark = (SwitchCompat) findViewById(R.id.ss_remark);
        mSsShowOther = (SwitchCompat) findViewById(R.id.ss_show_other);

        mTvShouldInBin = (TextView) findViewById(R.id.tv_should_in_bin);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        rl_input_lock = findViewById(R.id.rl_input_lock);
        mRlCheckSupplier = (RelativeLayout) findViewById(R.id.rl_check_supplier);
        mSsCheckSupplier = (SwitchCompat) findViewById(R.id.ss_check_supplier);
        mPriceLayout = findViewById(R.id.price_switch_layout);
        mPriceSwitch = (SwitchCompat) findViewById(R.id.ss_price);
        mRlMergeIo = (RelativeLayout) findViewById(R.id.merge_switch_layout);
        mSsMergeIo = (SwitchCompat) findViewById(R.id.ss_merge);

        // The list stays without data here; loadWhList supplies the enabled warehouses through the
        // adapter when its request succeeds.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new NormalItemDecoration(ContextCompat.getColor(this, R.color.gray)));
        mAdapter = new ErpOnShelvesWhIdChooseAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        // With the new recommend-bin rule on, the list and its caption are hidden, and loadWhList
        // skips its request on the same flag.
        if (WmsConfig.getInstance().getConfig().IsOpenRecommendBinNewRule) {
            mRecyclerView.setVisibility(View.GONE);
            mTvShouldInBin.setVisibility(View.GONE);
        }

        shelvesAllStatusSwitch = (SwitchCompat) findViewById(R.id.setting_shelves_all_status);
        shelvesAllStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Turning all-status on forces serial-number input off in storage and in its
                // switch; setting_input_sn is assigned further down this method, which works
                // because this listener first fires from initValue.
                String v2 = "shelves_setting_is_all_v2";
                if (isChecked) {
                    // Example: type "41" writes "shelves_setting_is_all", while type "2" writes
                    // "shelves_setting_is_all_v2".
                    mSp.putBoolean(mType.startsWith("4") ? "shelves_setting_is_all" : v2, true);
                    mSp.putBoolean(mType.startsWith("4") ? "shelves_setting_input_sn" : "shelves_setting_input_sn_v2", false);
                    setting_input_sn.setChecked(false);
                } else {
                    mSp.putBoolean(mType.startsWith("4") ? "shelves_setting_is_all" : v2, false);
                }
            }
        });

        rl_input_gys = findViewById(R.id.rl_input_gys);
        setting_input_gys = (SwitchCompat) findViewById(R.id.setting_input_gys);
        setting_input_gys.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Supplier input and supplier check stay consistent: switching input off clears
                // the check here, and the check's listener turns input on, so each change leaves
                // the check on only while input is on.
                mSp.putBoolean(mType.startsWith("4") ? "setting_input_gys" : "setting_input_gys_v2", isChecked);
                if (!isChecked) {
                    mSsCheckSupplier.setChecked(false);
                }

            }
        });

        /*供应商校验开关监听*/
        mSsCheckSupplier.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSp.putBoolean(mType.startsWith("4") ? "key_quick_on_shelves_check_supplier" : "key_quick_on_shelves_v2_check_supplier", isChecked);
                if (isChecked) {
                    setting_input_gys.setChecked(true);
                }
            }
        });

        shelvesRemark = (SwitchCompat) findViewById(R.id.setting_shelves_remark);
        shelvesRemark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The remark key also embeds the whole type, so each type keeps its own value,
                // e.g. type "41" uses "shelves_setting_remark_41" and type "7" uses
                // "shelves_setting_remark_v2_7".
                mSp.putBoolean(mType.startsWith("4") ? "shelves_setting_remark_" + mType : "shelves_setting_remark_v2_" + mType, isChecked);

            }
        });

        setting_input_sn = (SwitchCompat) findViewById(R.id.setting_input_sn);
        setting_input_sn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                String key = "shelves_setting_input_sn";
                if (isChecked) {
                    // Only for type "4" flows can all-status block serial input: the switch
                    // un-checks itself, which re-enters this listener with false and stores input
                    // and serial check as off. Other types hide the all-status row in initValue.
                    if (mType.startsWith("4") && shelvesAllStatusSwitch.isChecked()) {
                        setting_input_sn.setChecked(false);
                    } else {
                        mSp.putBoolean(mType.startsWith("4") ? key : key + "_v2", true);
                        mLayoutSnCheck.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Turning serial input off also stores the serial-check flag as off and hides
                    // its row, but leaves setting_sn_check's own switch state unchanged.
                    mSp.putBoolean(mType.startsWith("4") ? key : key + "_v2", false);
                    mSp.putBoolean(mType.startsWith("4") ? "shelves_setting_sn_check" : "shelves_setting_sn_check_v2", false);
                    mLayoutSnCheck.setVisibility(View.GONE);
                }
            }
        });

        // Writes only this flag; the row holding it is shown or hidden by the serial-input
        // listener and by initValue.
        setting_sn_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSp.putBoolean(mType.startsWith("4") ? "shelves_setting_sn_check" : "shelves_setting_sn_check_v2", isChecked);
            }
        });

        rl_input_putaway = findViewById(R.id.rl_input_putaway);
        setting_input_putaway = (SwitchCompat) findViewById(R.id.setting_input_putaway);
        setting_input_putaway.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Example: type "4" stores "setting_input_putaway_orders", any other type stores
                // "setting_input_putaway_orders_v2"; the supplier and all-status writes below use
                // the same split.
                String v2 = "setting_input_putaway_orders_v2";
                String key = "setting_input_putaway_orders";
                // Putaway mode excludes lock, supplier input, supplier check and all-status: each
                // row is hidden and its switch cleared, which fires those listeners and their own
                // writes. The clear-PO row appears only for non-"4" types.
                if (isChecked) {
                    mSp.putBoolean(mType.startsWith("4") ? key : v2, true);
                    mSp.putBoolean(mType.startsWith("4") ? "setting_input_gys" : "setting_input_gys_v2", false);
                    mSp.putBoolean(mType.startsWith("4") ? "shelves_setting_is_all" : "shelves_setting_is_all_v2", false);
                    rl_input_lock.setVisibility(View.GONE);
                    setting_input_lock.setChecked(false);
                    rl_input_gys.setVisibility(View.GONE);
                    setting_input_gys.setChecked(false);
                    mRlCheckSupplier.setVisibility(View.GONE);
                    mSsCheckSupplier.setChecked(false);
                    rl_shelves_all_status.setVisibility(View.GONE);
                    shelvesAllStatusSwitch.setChecked(false);
                    mRlShelvesClearPo.setVisibility(mType.startsWith("4") ? View.GONE : View.VISIBLE);
                } else {
                    // Switching putaway off restores the supplier rows only when
                    // _WMSSetting.PackActivated is true, and all-status only for type "4",
                    // matching initValue, where the v2 flow always hides all-status.
                    if (mType.startsWith("4")) {
                        mSp.putBoolean(key, false);
                        if (_WMSSetting.PackActivated) {
                            rl_input_gys.setVisibility(View.VISIBLE);
                            rl_shelves_all_status.setVisibility(View.VISIBLE);
                            mRlCheckSupplier.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mSp.putBoolean(v2, false);
                        if (_WMSSetting.PackActivated) {
                            rl_input_gys.setVisibility(View.VISIBLE);
                            mRlCheckSupplier.setVisibility(View.VISIBLE);
                        }
                    }
                    // Whatever PackActivated is, the clear-PO row is hidden again and the lock row
                    // shown.
                    mRlShelvesClearPo.setVisibility(View.GONE);
                    rl_input_lock.setVisibility(View.VISIBLE);
                }

            }
        });
        setting_input_lock = (SwitchCompat) findViewById(R.id.setting_input_lock);
        setting_input_lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                String key = "setting_input_lock";
                // Lock and putaway exclude each other. Turning lock on hides and clears putaway.
                // The explicit write stores putaway as off even when the switch was already
                // unchecked, in which case setChecked(false) fires no listener.
                if (isChecked) {
                    mSp.putBoolean(mType.startsWith("4") ? key : key + "_v2", true);
                    rl_input_putaway.setVisibility(View.GONE);
                    setting_input_putaway.setChecked(false);
                    mSp.putBoolean(mType.startsWith("4") ? "setting_input_putaway_orders" : "setting_input_putaway_orders_v2", false);
                } else {
                    mSp.putBoolean(mType.startsWith("4") ? key : key + "_v2", false);
                    // Turning lock off only shows the putaway row again; putaway itself stays off
                    // until the user turns it on.
                    rl_input_putaway.setVisibility(View.VISIBLE);
                }

            }
        });
        /*快速上架查询方式开关监听*/
        mSsShelvesMo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Query modes mo and bio are mutually exclusive: checking one clears the other,
                // while both may be off at once.
                mSp.putBoolean(mType.startsWith("4") ? "fast_shelves_setting_mo" : "fast_shelves_setting_mo_v2", isChecked);
                if (isChecked) {
                    mSsShelvesBio.setChecked(false);
                }
            }
        });
          /*快速上架查询方式开关监听*/
        mSsShelvesBio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSp.putBoolean(mType.startsWith("4") ? "fast_shelves_setting_bio" : "fast_shelves_setting_bio_v2", isChecked);
                if (isChecked) {
                    mSsShelvesMo.setChecked(false);
                }

            }
        });

        /*快速上架商品备注开关监听*/
        mSsRemark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // These flags go through JustSP.get() with fixed keys, so they are shared by both
                // type families rather than split by the "4"/v2 rule.
                JustSP.get().putBoolean("SWITCH_ON_SHELVES_SHOW_NOTE", isChecked);
            }
        });

        /*快速上架商品其他信息开关监听*/
        mSsShowOther.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JustSP.get().putBoolean("show_product_other_1", isChecked);
            }
        });

        mSsClearPo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the v2 key exists; initValue shows this row only for non-"4" types with
                // putaway on, and the putaway listener hides it for type "4".
                JustSP.get().putBoolean("key_on_shelves_clear_po_v2", isChecked);

            }
        });

        mSsAutoIn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The key ends with the user name, so each logged-in user keeps a separate auto-in
                // value, e.g. user "u1" reads "key_on_shelves_auto_inu1".
                JustSP.get().putBoolean("key_on_shelves_auto_in" + JustSP.get().getUserName(), isChecked);

            }
        });
        /*快速上架采购入价开关监听*/
        mPriceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores only the local half of the price flag; initValue checks the switch only
                // when the remote flag is also true.
                JustSP.get().putBoolean("key_incount_price_local_onshelve", isChecked);
            }
        });
        mSsMergeIo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Per-user key like auto-in; initValue shows this row only for non-"4" types.
                JustSP.get().putBoolean("key_on_shelves_v2_auto_merge" + JustSP.get().getUserName(), isChecked);
            }
        });
    }

    /**
     * Because the listeners are already attached, each setChecked here that changes a switch also
     * runs that switch's listener and its writes.
     */
    private void initValue() {
        //是否允许无采购入库
        if (!WmsConfig.getInstance().getConfig().AddInWithoutPurchase) {
            // Only blocks taps on the switch; the stored putaway value is still applied below and
            // can still be changed by the lock listener.
            setting_input_putaway.setClickable(false);

        }
        mRlMergeIo.setVisibility(mType.startsWith("4") ? View.GONE : View.VISIBLE);
        //是否需要显示价格开关
        mPriceLayout.setVisibility(JustSP.get().getBoolean("key_incount_price_remote") ? View.VISIBLE : View.GONE);
        // Checked only when both the remote and local price flags are true; with the remote flag
        // false the whole row is hidden as well.
        mPriceSwitch.setChecked(JustSP.get().getBoolean("key_incount_price_remote") && JustSP.get().getBoolean("key_incount_price_local_onshelve"));

        // The serial-input row depends on _WMSSetting.GetSeriesNumberSku alone; the serial-check
        // row below also needs the stored serial-input flag.
        rl_input_sn.setVisibility(_WMSSetting.GetSeriesNumberSku ? View.VISIBLE : View.GONE);

        // 是否开启采购验货自动入库
        mRlAutoIn.setVisibility(WmsConfig.getInstance().getConfig().PurchaseAutoIn ? View.VISIBLE : View.GONE);
        String v2 = "setting_input_putaway_orders_v2";
        String key = "setting_input_putaway_orders";
        //未开启时直接默认自动入库
        if (!WmsConfig.getInstance().getConfig().PurchaseAutoIn) {
            // Without purchase auto-in in config, the row is hidden and the per-user flag is
            // forced to true, so the switch below is always checked in that case.
            JustSP.get().putBoolean("key_on_shelves_auto_in" + JustSP.get().getUserName(), true);
        }
        // The default true applies when nothing was stored for this user yet.
        mSsAutoIn.setChecked(JustSP.get().getBoolean("key_on_shelves_auto_in" + JustSP.get().getUserName(), true));
        //托单是否自动合并
        mSsMergeIo.setChecked(JustSP.get().getBoolean("key_on_shelves_v2_auto_merge" + JustSP.get().getUserName(), true));
        // The two branches mirror each other, except that only type "4" can show all-status and
        // only other types handle clear-PO.
        if (mType.startsWith("4")) {
            setting_input_putaway.setChecked(mSp.getBoolean(key, false));
            shelvesAllStatusSwitch.setChecked(mSp.getBoolean("shelves_setting_is_all", false));
            shelvesRemark.setChecked(mSp.getBoolean("shelves_setting_remark_" + mType, false));
            setting_input_gys.setChecked(mSp.getBoolean("setting_input_gys", false));
            mSsCheckSupplier.setChecked(mSp.getBoolean("key_quick_on_shelves_check_supplier"));
            setting_input_sn.setChecked(mSp.getBoolean("shelves_setting_input_sn", false));
            // The row shows only when both the stored input flag and GetSeriesNumberSku are true;
            // a stored true with GetSeriesNumberSku false keeps it hidden.
            mLayoutSnCheck.setVisibility(mSp.getBoolean("shelves_setting_input_sn", false) && _WMSSetting.GetSeriesNumberSku ? View.VISIBLE : View.GONE);
            setting_sn_check.setChecked(mSp.getBoolean("shelves_setting_sn_check", false));
            setting_input_lock.setChecked(mSp.getBoolean("setting_input_lock", false));
            // Supplier rows are hidden when putaway is on or PackActivated is false, matching what
            // the putaway listener does.
            if (mSp.getBoolean(key, false) || !_WMSSetting.PackActivated) {
                rl_input_gys.setVisibility(View.GONE);
                mRlCheckSupplier.setVisibility(View.GONE);
            } else {
                rl_input_gys.setVisibility(View.VISIBLE);
                mRlCheckSupplier.setVisibility(View.VISIBLE);
            }
            rl_shelves_all_status.setVisibility((mSp.getBoolean(key, false) || !_WMSSetting.PackActivated) ? View.GONE : View.VISIBLE);
            // Hides putaway whenever lock was saved on, the same rule the lock listener applies.
            rl_input_putaway.setVisibility(mSp.getBoolean("setting_input_lock", false) ? View.GONE : View.VISIBLE);
            mSsShelvesMo.setChecked(mSp.getBoolean("fast_shelves_setting_mo"));
            mSsShelvesBio.setChecked(mSp.getBoolean("fast_shelves_setting_bio"));

        } else {
            setting_input_putaway.setChecked(mSp.getBoolean(v2, false));
            shelvesAllStatusSwitch.setChecked(mSp.getBoolean("shelves_setting_is_all_v2", false));
            shelvesRemark.setChecked(mSp.getBoolean("shelves_setting_remark_v2_" + mType, false));
            setting_input_gys.setChecked(mSp.getBoolean("setting_input_gys_v2", false));
            mSsCheckSupplier.setChecked(mSp.getBoolean("key_quick_on_shelves_v2_check_supplier"));
            setting_input_lock.setChecked(mSp.getBoolean("setting_input_lock_v2", false));
            setting_input_sn.setChecked(mSp.getBoolean("shelves_setting_input_sn_v2", false));
            mLayoutSnCheck.setVisibility(mSp.getBoolean("shelves_setting_input_sn_v2", false) && _WMSSetting.GetSeriesNumberSku ? View.VISIBLE : View.GONE);
            setting_sn_check.setChecked(mSp.getBoolean("shelves_setting_sn_check_v2", false));
            rl_shelves_all_status.setVisibility(View.GONE);
            if (mSp.getBoolean(v2, false) || !_WMSSetting.PackActivated) {
                rl_input_gys.setVisibility(View.GONE);
                mRlCheckSupplier.setVisibility(View.GONE);
            } else {
                rl_input_gys.setVisibility(View.VISIBLE);
                mRlCheckSupplier.setVisibility(View.VISIBLE);
            }
            rl_input_putaway.setVisibility(mSp.getBoolean("setting_input_lock_v2", false) ? View.GONE : View.VISIBLE);
            mSsShelvesMo.setChecked(mSp.getBoolean("fast_shelves_setting_mo_v2"));
            mSsShelvesBio.setChecked(mSp.getBoolean("fast_shelves_setting_bio_v2"));
            mRlShelvesClearPo.setVisibility(mSp.getBoolean(v2, false) ? View.VISIBLE : View.GONE);
            // Clear-PO defaults to true when no value was ever stored.
            mSsClearPo.setChecked(JustSP.get().getBoolean("key_on_shelves_clear_po_v2", true));
        }


        // Show-note defaults to true when unset.
        mSsRemark.setChecked(JustSP.get().getBoolean("SWITCH_ON_SHELVES_SHOW_NOTE", true));
        mSsShowOther.setChecked(JustSP.get().getBoolean("show_product_other_1"));
    }

    /**
     * Same result as the top back button, minus the empty intent.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The back button is looked up and bound on every resume, which also sets the backBtn
        // field that backClick compares against.
        backBtn = findViewById(R.id.top_back_btn);
        backBtn.setOnClickListener(backClick);
    }

    @Override
    protected void onDestroy() {
        shelvesAllStatusSwitch = null;
        setting_input_gys = null;
        // Swapping in a blank view detaches the inflated layout before the base class teardown
        // runs.
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }

    private void loadWhList() {
        // Same flag that hides the list in initComponse; with it on, no request is sent.
        if (WmsConfig.getInstance().getConfig().IsOpenRecommendBinNewRule) {
            return;
        }
        // Posts method "GetEanbledWarehouses" to the ToBin endpoint, with a callback typed to
        // receive an ArrayList of WhInfoWarehouse.
        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx", "GetEanbledWarehouses", new RequestCallBack<ArrayList<WhInfoWarehouse>>() {
            @Override
            public void onSuccess(ArrayList<WhInfoWarehouse> data, String msg) {
                // The adapter formats and shows the returned warehouses; onFailure does nothing,
                // so the list keeps whatever it held before.
                mAdapter.formatAndSetData(data);
            }

            @Override
            public void onFailure(int type, String msg) {

            }
        });
    }
}
