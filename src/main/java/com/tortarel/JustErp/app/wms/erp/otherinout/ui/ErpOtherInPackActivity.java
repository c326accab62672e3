/*
 * Drives a scan-to-pack receiving screen. The user enters a pack number or leaves it blank, scans
 * SKUs or serial codes, sets a quantity for each, and submits all collected lines in one request
 * that receives the goods into a pack in the active warehouse. A scan goes from the SKU field's
 * Enter handler through loadSkuInfo, an optional serial-bin check or SKU-code picker, checkEnable,
 * analysisSkuInfo and a bin lookup, then to goQty and setQty, which append the line to mSkuScan
 * and redraw the list. mSkuScan, the shared mSkuInfo, the serial set mSkuSNList and the warehouse
 * helper are the state every step reads. Pickers and the scanner report back through
 * onActivityResult by request code, and reSet clears the form after a submit or a warehouse
 * change.
 */
package com.tortarel.JustErp.app.wms.erp.otherinout.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpOtherInListViewAdapter;
import com.tortarel.JustErp.app.wms.customview.LockWhView;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfo;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfoWarehouse;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.LoadSkuBinBean;
import com.tortarel.JustErp.app.wms.erp.otherinout.model.IIdBean;
import com.tortarel.JustErp.app.wms.model.SkuScanBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.WarehouseInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WarehouseHelper;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.ListScrollView;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the screen state. Switches come from preferences under keys prefixed with M_SP_STR and are
 * read again when the settings screen returns.
 */
public class ErpOtherInPackActivity extends ErpBaseActivity implements View.OnClickListener {
    /**
     * Prefix of every preference key this screen reads, e.g. "other_in_pack_lock_wh" for the
     * virtual-warehouse switch.
     */
    private final static String M_SP_STR = "other_in_pack";
    private TextView whTxt,
            outUserTxt,
            outTypeTxt,
            totalTxt,
            scanText,
            msgTxt,
            goodsNoTxt,
            outUserValue,
            outTypeValue;
    private ImageView btn_speech, mIvSetting;
    private TextView packnoTxt, subPackQtyText;
    private Button resetBtn, submitBtn;
    private EditText backup_edit, skuEdit, qtyEdit, packEdit;
    private ErpOtherInListViewAdapter mAdapter;
    private LockWhView mLockWhView;
    private SwipeMenuListView listLayout;
    private RelativeLayout binSelectBtn, outTypeBtn, outUserBtn, mRlRemark;
    private View qtyLayout, mSkuScanBtn;
    /**
     * Option arrays for the type and user pickers, filled by loadOutTypeConfig and
     * loadUsersConfig. They stay null if those requests fail, and the pickers then receive an
     * empty menu string.
     */
    private JSONArray config, users;
    private String outType = "";
    private String outUser = "";
    /**
     * Id of the chosen user. submit refuses to send while the user switch is on and this is empty.
     */
    private String outUserId = "";
    private LinearLayout mLlSelectSku;
    private TextView mTvBySku;
    private TextView mTvByIId;
    /**
     * When true, the list shows one row per IId with a summed quantity instead of one row per
     * scanned line.
     */
    private boolean isByIId;

    /**
     * Upper-cased serial codes scanned on this screen, used to reject a repeat scan. Entries are
     * removed when their line is deleted and cleared only by reSet(true), so they survive a
     * submit.
     */
    private final Set<Object> mSkuSNList = new HashSet<>();
    /**
     * Generated once per activity instance and sent as the uuid header on every submit request.
     */
    private final String uuid = UUID.randomUUID().toString();

    /**
     * Collects the scanned lines and the line being built (activeSkuInfo). reSet replaces it,
     * which drops all unsent lines.
     */
    private SkuScanBean mSkuScan = new SkuScanBean(true);

    /**
     * Warehouse list and active warehouse. GetWarehouse replaces the whole helper on load, while
     * the warehouse picker replaces only activeWh.
     */
    private WarehouseHelper whUtil = new WarehouseHelper();
    private boolean isInputLock = false;
    private boolean isInputType = false;
    private boolean isInputUser = false;
    /**
     * Set when a SKU comes back from the SKU list picker, so loadSkuInfo does not open the picker
     * again for that SKU. It is cleared once the scan proceeds.
     */
    private boolean isChooseSkuCode = false;
    /**
     * Read from the ENDDATE_PRODUCTDATE preference. With production batches enabled, it makes a
     * shelf life of 0 block the scan.
     */
    private boolean isEndDate = false;
    private boolean isShowRemark = false;
    /**
     * When on, by-each mode prefills and shows mEachUnit. When off, by-each hides the quantity
     * field and goQty adds 1 per scan.
     */
    private boolean isZhuDefaultNum;
    private int mEachUnit = 1;
    /**
     * Stops submit from sending a second request while one is in flight. mLastLoadTime lets a
     * stale flag clear after 3 seconds.
     */
    private final AtomicBoolean isLoading = new AtomicBoolean(false);
    private long mLastLoadTime = 0;
    /**
     * Start time of a submit attempt. It is used to report elapsed time once on success and is
     * then reset to 0.
     */
    private long mOtherInStart = 0;
    private IatUtil mIatUtil;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_other_in_pack);
        setUpIat();
        // Views must be bound here before initValue, which reads them and starts the network
        // loads.
        initComponse();
        initValue();
    }

    @Override
    public String getEachTag() {
        return "IN_COUNT_EACH";
    }

    /**
     * Keeps the quantity field in step with the counting mode. By-each with the default switch on
     * shows the field prefilled with mEachUnit, say 6. By-each with the switch off hides the
     * field, because each scan adds a fixed count. Outside by-each the field is cleared and shown
     * for manual entry.
     */
    private void updateZhuView() {
        if (isByEach) {
            if (isZhuDefaultNum) {
                qtyEdit.setText(String.valueOf(mEachUnit));
                qtyLayout.setVisibility(View.VISIBLE);
            } else {
                qtyLayout.setVisibility(View.GONE);
            }
        } else {
            qtyEdit.setText("");
            qtyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the speech-input helper, destroying any earlier instance first so repeated calls
     * leave one live helper. Recognised text replaces the remark field.
     */
    private void setUpIat() {
        if (mIatUtil != null) {
            mIatUtil.ofDestroy();
        }
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String str) {
                backup_edit.setText(str);
                UMengEvent.xunfeiOcr("按箱入库");
            }

            @Override
            public void onError(String errorDetail) {
            }
        });
    }

    /**
     * Runs after the views are bound. It applies the switches and resets the form, then fires the
     * type, user and warehouse requests, whose replies arrive later and independently of each
     * other.
     */
    private void initValue() {
        setPageTitle("按箱入库");
        initSwitchShow();
        mIvSetting.setVisibility(View.VISIBLE);
        isEndDate = mSp.getBoolean("ENDDATE_PRODUCTDATE", false);
        reSet(false);
        setUpIat();
        loadOutTypeConfig();
        loadUsersConfig();
        GetWarehouse();
        initByStatus();
    }

    private void initSwitchShow() {
        // When the system setting requires a type, the type switch is written as on before the
        // switches below are read.
        if (_WMSSetting.OtherInoutTypeMust) {
            JustSP.get().putBoolean(M_SP_STR + "_type", true);
        }
        isInputType = mSp.getBoolean(M_SP_STR + "_type", false);
        isInputUser = mSp.getBoolean(M_SP_STR + "_user", false);
        isInputLock = mSp.getBoolean(M_SP_STR + "_lock_wh", false);
        isShowRemark = mSp.getBoolean( M_SP_STR+"_remark", false);
        // mEachUnit defaults to 1 when the unit key has never been stored.
        isZhuDefaultNum = JustSP.get().getBoolean(M_SP_STR + "_zhu_num_switch");
        mEachUnit = JustSP.get().getInt(M_SP_STR + "_zhu_num", 1);

        outTypeBtn.setVisibility(isInputType ? View.VISIBLE : View.GONE);
        outUserBtn.setVisibility(isInputUser ? View.VISIBLE : View.GONE);
        mLockWhView.setVisibility(isInputLock ? View.VISIBLE : View.GONE);
        mRlRemark.setVisibility(isShowRemark ? View.VISIBLE:View.GONE);
        // A hidden remark field is emptied, because submit sends the remark text whether or not
        // the field is visible.
        if (!isShowRemark) backup_edit.setText("");
        updateZhuView();
    }

    /**
     * Binds every view and listener. It must run before any code touches the fields.
     */
    private void initComponse() {
        mSkuScanBtn = findViewById(R.id.sku_scan);
        mSkuScanBtn.setOnClickListener(this);
        // The camera scan button is hidden when the pack feature is activated.
        mSkuScanBtn.setVisibility(WmsConfig.getInstance().getConfig().PackActivated ? View.GONE : View.VISIBLE);
        goodsNoTxt = findViewById(R.id.on_shelves_no_text);
        whTxt = findViewById(R.id.wh_type);
        resetBtn = findViewById(R.id.reset_btn);
        btn_speech = findViewById(R.id.btn_speech);
        msgTxt = findViewById(R.id.error_info_text);
        mLockWhView = findViewById(R.id.LockWhView);
        outUserTxt = findViewById(R.id.out_user_txt);
        backup_edit = findViewById(R.id.backup_edit);
        outTypeTxt = findViewById(R.id.out_type_txt);
        totalTxt = findViewById(R.id.scan_total_text);
        skuEdit = findViewById(R.id.otherin_sku_edit);
        qtyEdit = findViewById(R.id.otherin_qty_edit);
        submitBtn = findViewById(R.id.otherin_sub_btn);
        packEdit = findViewById(R.id.otherin_pack_edit);
        outTypeValue = findViewById(R.id.out_type_value);
        outUserValue = findViewById(R.id.out_user_value);
        binSelectBtn = findViewById(R.id.bin_select_btn);
        scanText = findViewById(R.id.search_result_text);
        mIvSetting = (ImageView) findViewById(R.id.top_right_setting);
        qtyLayout = findViewById(R.id.otherin_qty_layout);
        packnoTxt = findViewById(R.id.otherin_packno_txt);
        goodsNoTxt = findViewById(R.id.on_shelves_no_text);
        subPackQtyText = findViewById(R.id.txt_SubPackQty);
        outTypeBtn = findViewById(R.id.out_type_select_btn);
        outUserBtn = findViewById(R.id.out_user_select_btn);
        listLayout = findViewById(R.id.incount_inlist_layout);
        mLlSelectSku = findViewById(R.id.ll_select_sku);
        mTvBySku = findViewById(R.id.tv_by_sku);
        mTvByIId = findViewById(R.id.tv_by_iid);
        mRlRemark = (RelativeLayout) findViewById(R.id.rl_remark);

        resetBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        btn_speech.setOnClickListener(this);
        outTypeBtn.setOnClickListener(this);
        outUserBtn.setOnClickListener(this);
        binSelectBtn.setOnClickListener(this);
        mLlSelectSku.setOnClickListener(this);
        mTvBySku.setOnClickListener(this);
        mTvByIId.setOnClickListener(this);
        mIvSetting.setOnClickListener(this);
        zhuTxt.setOnClickListener(this);

        // Each row gets one swipe-left delete item. Index 0 in the click handler is that item, and
        // deletion waits for a confirmation dialog.
        listLayout.setMenuCreator(creator);
        listLayout.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        DialogJst.sendConfrimMessage(mBaseActivity,"确认删除？", new DialogJst.OnActionListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                removeList(position);
                            }
                        });
                        break;
                }
                // Returning false lets the swipe menu close after the tap.
                return false;
            }
        });
        listLayout.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        ((ListScrollView) findViewById(R.id.sv_other_in)).setListView(listLayout);

        addEditChangNumTextListener(qtyEdit);
        addEditChangTextListener(skuEdit);
        skuEdit.setOnEditorActionListener(mSkuEditActionListener);
        // The quantity field posts to this handler when a quantity is entered. A value of 0 or
        // less, or one that QtyUtil rejects, clears the field. An accepted value goes through
        // checkQty so any sub-pack multiplier applies.
        setNumEditView(qtyEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                final BigDecimal qty = DecimalUtil
                        .toBigDecimal(qtyEdit.getText().toString().trim());
                if (DecimalUtil.smallerAndEqualZero(qty)) {
                    qtyEdit.setText("");
                    showToast("请填写正确的数量！");
                    return false;
                }
                QtyUtil.checkQty(ErpOtherInPackActivity.this, qty, new QtyUtil.OnQtyCheckListener() {
                    @Override
                    public void onSuccess() {
                        checkQty(qty);
                    }

                    @Override
                    public void onFail() {
                        qtyEdit.setText("");
                    }
                });
                return false;
            }
        }));
        packEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keyCode, KeyEvent event) {
                // Enter in the pack field strips a leading dot, e.g. ".P100" becomes "P100" and is
                // written back. Focus then moves to an empty SKU field, and playEnd runs only when
                // a pack number remains. The event is always consumed.
                if (isKeyEnter(keyCode, event)) {
                    String billNo = packEdit.getText().toString().trim();
                    if (billNo.startsWith(".")) {
                        billNo = billNo.substring(1);
                        packEdit.setText(billNo);
                    }
                    if (!StringUtil.isEmpty(billNo)) {
                        setFocusAndSetText(skuEdit, "");
                        playEnd();
                    } else {
                        setFocusAndSetText(skuEdit, "");
                    }
                }
                return true;
            }
        });
        submitBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        btn_speech.setOnClickListener(this);
        outTypeBtn.setOnClickListener(this);
        outUserBtn.setOnClickListener(this);
    }

    /**
     * Returns the form to its starting state. A fresh SkuScanBean and adapter drop every line, the
     * lock spinner goes back to position 0, and the pack, SKU, remark and label fields are
     * cleared. Only reAll also forgets scanned serials; submit and warehouse changes pass false.
     */
    private void reSet(boolean reAll) {
        mSkuScan = new SkuScanBean(true);
        mAdapter = new ErpOtherInListViewAdapter(mBaseContext);
        listLayout.setAdapter(mAdapter);

        // Focus starts in the pack field, since Enter there hands focus on to the SKU field.
        setFocus(packEdit);
        if (mLockWhView.mSpinnerWhName != null) {
            mLockWhView.mSpinnerWhName.setSelection(0);
        }
        setFocus(qtyEdit, false);
        msgTxt.setText("");
        msgTxt.setVisibility(View.GONE);
        skuEdit.setText("");
        updateZhuView();
        if (reAll) {
            mSkuSNList.clear();
        }

        packEdit.setText("");
        scanText.setText("----");
        totalTxt.setText("入库清单");
        subPackQtyText.setText("");
        subPackQtyText.setVisibility(View.GONE);
        backup_edit.setText("");
        goodsNoTxt.setText("");
    }

    /**
     * Fetches the bins where the SKU currently sits, shows them in goodsNoTxt, then calls goQty,
     * which relies on mSkuInfo still being the SKU just analysed. A nonzero code or a failed
     * request clears the SKU field, and no line is added.
     */
    private void getSkuBinInfoJson(final String scanSkuId, final String skuId) {
        LoadSkuBinBean paras = new LoadSkuBinBean();
        paras.IsInit = true;
        paras.SkuId = skuId;
        paras.PackId = "";
        paras.FromWarehouseType = "";
        paras.IsPurchaseInAndToBin = false;
        // The serial is sent only when the cached mSkuInfo is this same SKU and is serial-tracked,
        // so a different SKU never lends its serial.
        if (mSkuInfo != null && StringUtil.equalsIgnoreCase(mSkuInfo.SkuId, skuId) && mSkuInfo.isSkuSn()) {
            paras.SkuSn = scanSkuId;
        }
        paras.ToBinWhIds = new ArrayList<>();
        // Bins are queried for warehouse id 1 only.
        paras.ToBinWhIds.add(1);
        JustRequestUtil.postWebapi(
                this,
                10005,
                "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos",
                paras,
                new DataListener<SkuBinInfoWhIdBean>() {

                    @Override
                    public void onSuccess(int eventId, BaseResponse<SkuBinInfoWhIdBean> baseResponse) {
                        try {
                            if (baseResponse.code != 0) {
                                skuEdit.setText("");
                                DialogJst.showError(mBaseActivity,baseResponse.msg, 4);
                            } else {
                                SkuBinInfoWhIdBean skuBinInfoWhIdBean = baseResponse.data;
                                if (skuBinInfoWhIdBean == null) {
                                    DialogJst.showError(mBaseActivity,"返回信息解析失败，请重新扫描商品。", 4);
                                    return;
                                }
                                StringBuilder msg = new StringBuilder("所在仓位：");
                                StringBuilder pickSb = new StringBuilder();
                                // Only the first entry of sku_bin_items is read. When it is
                                // missing or has no items, the label shows just its prefix.
                                if (CommonUtil.isNotEmptyList(skuBinInfoWhIdBean.sku_bin_items) && skuBinInfoWhIdBean.sku_bin_items.get(0).SkuBinItemsWhId != null && !skuBinInfoWhIdBean.sku_bin_items.get(0).SkuBinItemsWhId.isEmpty()) {
                                    for (int i = 0; skuBinInfoWhIdBean.sku_bin_items.get(0).SkuBinItemsWhId.size() > i; i++) {
                                        SkuBinInfoWhIdBean.SkuItem skuItem = skuBinInfoWhIdBean.sku_bin_items.get(0).SkuBinItemsWhId.get(i);
                                        // In simplified-pack mode with bin-only display, a bin of
                                        // type "Bin" is shown by name alone. All other bins use
                                        // the bin_qty string format with bin and quantity. Entries
                                        // are joined by "、", so two bins give the first entry, the
                                        // separator, then the second.
                                        if (_WMSSetting.WmsSimplifyPack && !StringUtil.isEmpty(skuItem.binType) && skuItem.binType.equals("Bin") && _WMSSetting.IsOnlyShowBindBin) {
                                            msg.append(skuItem.bin);
                                        } else {
                                            msg.append(String.format(getString(R.string.bin_qty), skuItem.bin, skuItem.qty + ""));
                                        }
                                        if (i < skuBinInfoWhIdBean.sku_bin_items.get(0).SkuBinItemsWhId.size() - 1) {
                                            msg.append("、");
                                        }
                                        if (pickSb.length() > 0) {
                                            msg.append("  ");
                                            msg.append(pickSb);
                                        }
                                    }
                                }
                                goodsNoTxt.setText(Html.fromHtml(msg.toString()));
                                goQty();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int eventId, BaseResponse<SkuBinInfoWhIdBean> baseResponse) {
                        setFocusAndSetText(skuEdit, "");
                        DialogJst.showError(mBaseActivity,baseResponse.msg, 4);
                    }
                }
        );
    }

    /**
     * Loads the enabled warehouses into a new WarehouseHelper and makes the first one active. An
     * empty list shows an error and leaves the earlier helper in place.
     */
    private void GetWarehouse() {
        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx", "GetEanbledWarehouses",
                new RequestCallBack<List<WhInfoWarehouse>>() {
                    @Override
                    public void onSuccess(List<WhInfoWarehouse> list, String message) {
                        if (CommonUtil.isEmptyList(list)) {
                            DialogJst.showError(mBaseActivity,"请先设置仓库后再进行操作!", 2);
                            return;
                        }
                        whUtil = new WarehouseHelper();
                        for (WhInfoWarehouse whInfo : list) {
                            if (whInfo == null) {
                                continue;
                            }
                            WarehouseInfo warehouseInfo = new WarehouseInfo();
                            // Index and Wh_id both take the parsed WhId.
                            warehouseInfo.Index = warehouseInfo.Wh_id = StringUtil.str2int(whInfo.WhId);
                            warehouseInfo.Wh_type = whInfo.WhType;
                            warehouseInfo.Name = whInfo.Name;
                            whUtil.WhList.add(warehouseInfo);
                        }
                        WarehouseInfo activeWh = whUtil.GetFirstWh();

                        if (!StringUtil.isEmpty(activeWh.Name)) {
                            whTxt.setText("当前：" + activeWh.Name);
                        } else {
                            whTxt.setText("当前：");
                        }
                        whUtil.activeWh = activeWh;
                        // Lines scanned before the warehouse list arrived are discarded by this
                        // reset.
                        reSet(false);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        DialogJst.showError(mBaseActivity,errorMsg, 3);
                    }
                }
        );
    }

    /**
     * Resolves a scan to a SkuInfo and picks the next step. A serial under control status 3 goes
     * through loadSkuSnBins. A SKU with code items not yet chosen opens the SKU list picker, which
     * reports back as result 105. Anything else goes to checkEnable. On failure the message is
     * shown, the sub-pack label is hidden and focus returns to an empty SKU field.
     */
    private void loadSkuInfo(String skuid, final String scanSkuID) {
        CommonRequest.getSkuInfo(this, Scan.Incount, skuid, scanSkuID, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxinfo) {
                if (!ajaxinfo.IsSuccess) {
                    if (StringUtil.isNotEmpty(ajaxinfo.ErrorMsg)) {
                        setErrorInfo(ajaxinfo.ErrorMsg);
                        msgTxt.setText(ajaxinfo.ErrorMsg);
                        msgTxt.setVisibility(View.VISIBLE);
                    }
                    subPackQtyText.setText("");
                    subPackQtyText.setVisibility(View.GONE);
                    skuEdit.setText("");
                    setFocus(skuEdit);
                    return;
                }

                // mSkuInfo is the shared current SKU that every later step of the scan reads.
                mSkuInfo = (SkuInfo) ajaxinfo.Obj;
                if (mSkuInfo == null) {
                    DialogJst.showError(mBaseActivity,"服务器返回数据异常，请退出重试", 3);
                    return;
                }
                showSkuInfo(mSkuInfo);
                if (mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                    loadSkuSnBins(mSkuInfo.srcScanTxt);
                } else if (mSkuInfo.skuCodeItems != null && !mSkuInfo.skuCodeItems.isEmpty() && !isChooseSkuCode) {
                    Intent i = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("skuCodeItems", "1");
                    i.putExtras(bundle);
                    i.setClass(ErpOtherInPackActivity.this, ErpSkuListActivity.class);
                    // The code items reach the picker through temporary storage; the extra only
                    // flags that they are there.
                    JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
                    startActivityForResult(i, 105);
                    setFocusAndSetText(skuEdit, "");
                } else {
                    // Clearing the flag here means the next scan of a coded SKU opens the picker
                    // again.
                    isChooseSkuCode = false;
                    checkEnable();
                }
            }
        });
    }

    /**
     * Asks which bin each serial is in; the reply is a JSON object keyed by the serial. A serial
     * that already has a bin is refused, and one without a bin continues to checkEnable. An empty
     * reply ends the scan with no message.
     */
    private void loadSkuSnBins(final String skuId) {
        List<String> skus = new ArrayList<>();
        skus.add(skuId);
        CommonRequest.loadSkuSnBins(this, skus, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    if (StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
                        return;
                    }
                    String bin = "";
                    JSONObject jsonObject = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
                    if (!jsonObject.isEmpty()) {
                        bin = StringUtil.getString(jsonObject, skuId);
                    }

                    if (mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3 && !StringUtil.isEmpty(bin)) {
                        DialogJst.showError(mBaseActivity,"唯一码/序列号 " + mSkuInfo.srcScanTxt + " 属于仓位" + bin + "，不允许操作", 3);
                        setFocusAndSetText(skuEdit, "");
                        return;
                    }

                    checkEnable();
                } else {
                    DialogJst.showError(mBaseActivity,ajaxInfo.ErrorMsg, 3);
                    setFocusAndSetText(skuEdit, "");
                }
            }
        });

    }

    /**
     * Final checks before a line is built. A batch-tracked SKU without a shelf life is refused
     * when end-date entry is on. Serial and non-serial SKUs cannot share one list, so a serial
     * scanned after a plain SKU line is rejected, and the reverse too.
     */
    private void analysisSkuInfo() {
        if (isEndDate && _WMSSetting.EnableProducedBatch && mSkuInfo.IsEnableProductionBatch && mSkuInfo.ShelfLife == 0) {
            DialogJst.showError(mBaseActivity,"请先设置保质期", 3);
            return;
        }
        if (mSkuScan.getSkuList().size() > 0 && mSkuScan.isSkuSn() != mSkuInfo.isSkuSn()) {
            setErrorInfo("唯一码和非唯一码不能混合扫，请确认!");
            msgTxt.setText("唯一码和非唯一码不能混合扫，请确认!");
            msgTxt.setVisibility(View.VISIBLE);
            skuEdit.setText("");
            setFocus(skuEdit);
            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);
            return;
        }
        analysisSkuInfoInner();
    }

    /**
     * Writes the resolved id back to the SKU field and caches the serial flag on the SKU. It then
     * makes the SKU the active line that setQty will complete, and clears the pack number shown
     * from the last submit.
     */
    private void analysisSkuInfoInner() {
        skuEdit.setText(mSkuInfo.SkuId);
        mSkuInfo.IsSkuSN = mSkuInfo.isSkuSn();

        mSkuScan.activeSkuInfo = mSkuInfo;
        packnoTxt.setText("");

        playEnd();
        getSkuBinInfoJson(mSkuInfo.ScanSkuId, mSkuInfo.SkuId);
    }

    private void goQty() {
        if (mSkuInfo.isSkuSn() || isByEach) {
            // A serial always counts 1. By-each uses the configured unit (e.g. 6) only when the
            // default-number switch is on. A sub-pack quantity overrides the by-each count.
            BigDecimal qty = DecimalUtil.toBigDecimal(!mSkuInfo.isSkuSn() && isZhuDefaultNum ? mEachUnit : 1);
            if (!mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
                qty = DecimalUtil.toBigDecimal(mSkuInfo.SubPackQty);
            }
            if (mSkuInfo.isSkuSn()) {
                // Serials are stored upper-cased so the duplicate check in the SKU listener
                // ignores case.
                mSkuSNList.add(mSkuInfo.srcScanTxt.toUpperCase());
            }

            setQty(qty);
        } else if (DecimalUtil.greaterThanZero(mSkuInfo.scanQty)) {
            qtyEdit.setText(DecimalUtil.getShowBigDecimal(mSkuInfo.scanQty));
            setQty(mSkuInfo.scanQty);
        } else {
            setFocus(qtyEdit);
            qtyEdit.setText("");
            setFocus(skuEdit, false);

            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
                // The SKU field keeps the SKU id while the label, e.g. "X 12", waits for a typed
                // count.
                skuEdit.setText(mSkuInfo.SkuId);
                subPackQtyText.setVisibility(View.VISIBLE);
                subPackQtyText.setText("X " + mSkuInfo.SubPackQty);
            } else {
                subPackQtyText.setVisibility(View.GONE);
                subPackQtyText.setText("");
            }
        }
    }

    /**
     * A SKU whose EnableString is "-1" needs confirmation before analysis. Cancel clears the SKU
     * field and ends the scan.
     */
    private void checkEnable() {
        if (TextUtils.equals(mSkuInfo.EnableString, "-1")) {
            DialogJst.sendConfrimMessage(ErpOtherInPackActivity.this, "商品禁用，是否继续操作？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    analysisSkuInfo();
                }

                @Override
                public void onCancel() {
                    setFocusAndSetText(skuEdit, "");
                }
            });
        } else {
            analysisSkuInfo();
        }
    }

    /**
     * Applies the sub-pack multiplier taken from the label text. With ProducedBatchSkuPack on and
     * the label "X 12", a typed 3 becomes 36. An empty label leaves the typed value unchanged.
     */
    private void checkQty(BigDecimal qty) {
        if(WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length()>0){
            qty = DecimalUtil.multiply(qty, subPackQtyText.getText().toString().replace("X ", ""));
        }
        setQty(qty);
    }

    /**
     * Commits the active line with the given quantity. It rejects values of 0 or less or above
     * MaxInputCount, forces 1 for a serial list, and needs an active SKU. On success it appends
     * the line, redraws the list and total, clears the active SKU and returns focus to the SKU
     * field.
     */
    private void setQty(BigDecimal qty) {
        if (DecimalUtil.smallerAndEqualZero(qty) || DecimalUtil.greaterThan(qty, DecimalUtil.MaxInputCount)) {
            msgTxt.setText(R.string.err_number_out);
            msgTxt.setVisibility(View.VISIBLE);
            qtyEdit.setText("");
            setFocus(qtyEdit);
            return;
        }

        // mSkuScan.isSkuSn reflects the list's kind, so for serials any quantity other than 1 sets
        // the field back to 1 and adds nothing.
        if (mSkuScan.isSkuSn() && !DecimalUtil.equalTo(qty, 1)) {
            msgTxt.setText("唯一码数量必须是1");
            msgTxt.setVisibility(View.VISIBLE);
            setFocus(qtyEdit);
            qtyEdit.setText("1");
            return;
        }

        if (mSkuScan.activeSkuInfo == null) {
            msgTxt.setText("尚未获取商品!");
            msgTxt.setVisibility(View.VISIBLE);
            setFocus(skuEdit);
            return;
        }

        msgTxt.setText("");
        msgTxt.setVisibility(View.GONE);
        mSkuScan.activeSkuInfo.Qty = qty;
        mSkuScan.appendSkuInfo(mSkuScan.activeSkuInfo);
        notifyList();
        // Clearing the active SKU sends a second quantity entry made without a new scan to the
        // no-SKU branch above.
        mSkuScan.activeSkuInfo = null;
        totalTxt.setText("入库清单（" + DecimalUtil.getShowBigDecimal(mSkuScan.getSumQty()) + "）");
        updateZhuView();
        skuEdit.setText("");
        setFocusAndSetText(skuEdit, "", 200L);
        subPackQtyText.setText("");
        subPackQtyText.setVisibility(View.GONE);
        // Checked after every add, so the prompt appears once the list reaches 1000 lines.
        checkLimitNumDialog();
    }

    /**
     * Routes taps by view identity. Pickers report back to onActivityResult under request codes
     * 100 (warehouse), 101 (type), 102 (user), 105 (SKU list) and 121 (settings).
     */
    @Override
    public void onClick(View v) {
        if (v == binSelectBtn) {
            // Warehouse picking is blocked until GetWarehouse has loaded at least one warehouse.
            if (whUtil == null || whUtil.WhList == null || whUtil.WhList.size() == 0) {
                showToast("请先设置仓库后再进行操作!");
                return;
            }

            RouterUtil.startActivityForResult(this, "/wms/whidchoose?type=1", 100);
        } else if (v == mSkuScanBtn) {
            RouterUtil.startActivityForResult(mBaseActivity, "/common/zxing", 1, 1, 7);
        } else if (v == submitBtn) {
            submit();
        } else if (v == resetBtn) {
            DialogJst.sendConfrimMessage(ErpOtherInPackActivity.this, "是否重置？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    reSet(true);
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (v == btn_speech) {
            if (PermissionsUtil.checkAudioPermission(this)) {
                mIatUtil.ofSpeechRecord();
            }
        } else if (v == outTypeBtn) {
            Intent i = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("title", "选择入库类型");
            bundle.putString("menuJson", config != null ? config.toJSONString() : "");
            i.setClass(ErpOtherInPackActivity.this, ErpResultListActivity.class);
            i.putExtras(bundle);
            startActivityForResult(i, 101);
        } else if (v == outUserBtn) {
            Intent i = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("title", "选择出入库人员");
            bundle.putString("menuJson", users != null ? users.toJSONString() : "");
            i.setClass(ErpOtherInPackActivity.this, ErpResultListActivity.class);
            i.putExtras(bundle);
            startActivityForResult(i, 102);
        } else if (v == mLlSelectSku) {
            Intent i = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("wh_id", whUtil.activeWh != null ? String.valueOf(whUtil.activeWh.Wh_id) : "");
            i.putExtras(bundle);
            i.setClass(ErpOtherInPackActivity.this, ErpSkuListActivity.class);
            startActivityForResult(i, 105);
        } else if (v == mTvBySku) {
            // Switching the list view only regroups the rows; the scanned lines stay as they are.
            if (!isByIId) {
                return;
            }
            isByIId = false;
            initByStatus();
            notifyList();
        } else if (v == mTvByIId) {
            if (isByIId) {
                return;
            }
            isByIId = true;
            initByStatus();
            notifyList();
        } else if (v == mIvSetting) {
            Intent i = new Intent();
            i.putExtra("from", "按箱入库");
            i.setClass(ErpOtherInPackActivity.this, ErpOtherInSettingActivity.class);
            startActivityForResult(i, 121);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (v == zhuTxt) {
            // Toggles the base class's by-each mode, then brings the quantity field back in step
            // with it.
            switchByeach();
            updateZhuView();
        }
    }

    private void initByStatus() {
        if (isByIId) {
            mTvByIId.setSelected(true);
            mTvBySku.setSelected(false);
        } else {
            mTvByIId.setSelected(false);
            mTvBySku.setSelected(true);
        }
    }

    /**
     * Validates the form and sends all lines in one request. Checks run in this order: in-flight
     * guard, required type, non-empty list, virtual warehouse when locking is on, active
     * warehouse, and user when required. Each check returns early with a message.
     */
    private void submit() {
        mOtherInStart = System.currentTimeMillis();
        // While a request is in flight, a tap only refreshes the flag. If the last send was 5
        // seconds ago, the flag clears and the next tap submits again; within 3 seconds it stays
        // set.
        if (isLoading.get()) {
            isLoading.set(System.currentTimeMillis() - mLastLoadTime < 3000);
            return;
        }
        if (_WMSSetting.OtherInoutTypeMust && TextUtils.isEmpty(outType)) {
            ToastUtil.getInstance().showToast("入库类型必须维护");
            return;
        }
        if (mSkuScan.getSkuList().size() == 0) {
            showToast("暂无填写数据");
            return;
        }
        // Spinner position 0 counts as no virtual warehouse chosen. The same position later
        // indexes mLockWhIdList.
        int i = mLockWhView.mSpinnerWhName.getSelectedItemPosition();
        if (i == 0 && isInputLock) {
            showToast("请选择虚拟仓");
            return;
        }

        HashMap<String, String> snSkuMap = mSkuScan.getSnSku();
        HashMap<String, BigDecimal> skuQtyList = mSkuScan.getSkuQty();

        if (whUtil.activeWh == null) {
            showToast("仓库信息为空，不能提交");
            return;
        }
        if (isInputUser && StringUtil.isEmpty(outUserId)) {
            showToast("请选择出入库人员");
            return;
        }

        JSONObject paras = new JSONObject();
        paras.put("pack_id", packEdit.getText().toString());
        paras.put("bin_name", "");
        paras.put("wh_id", whUtil.activeWh.Wh_id);
        // item_arg carries the per-SKU quantity map from mSkuScan, encoded as a JSON string inside
        // the JSON body.
        paras.put("item_arg", skuQtyList == null ? null : JSONObject.toJSONString(skuQtyList));

        // Batch details are sent per line only when production batches are on, the pack feature is
        // off and batches are not force-closed.
        if (!_WMSSetting.PackActivated && _WMSSetting.EnableProducedBatch && !_WMSSetting.IsForcedClosureBatch) {
            JSONArray batchIdItems = new JSONArray();
            for (SkuInfo skuInfo : mSkuScan.getSkuList()) {
                JSONObject js = new JSONObject();
                js.put("batch_id", skuInfo.BatchId);
                js.put("produced_date", skuInfo.producedDate);
                js.put("expirationDate", skuInfo.expirationDate);
                js.put("supplier_id", skuInfo.SupplierId);
                js.put("sku_id", skuInfo.SkuId);
                js.put("qty", skuInfo.Qty);
                batchIdItems.add(js);
            }
            paras.put("itemBatchInfo", JSONObject.toJSONString(batchIdItems));
        }

        paras.put("skusn_arg", snSkuMap != null ? JSONObject.toJSONString(snSkuMap) : null);
        paras.put("to_pack", true);
        paras.put("to_bin", false);
        paras.put("remark", backup_edit.getText().toString());
        if (isInputType) {
            paras.put("out_type", outTypeValue.getText().toString());
        }
        if (isInputUser) {
            paras.put("out_user", outUserValue.getText().toString());
            paras.put("out_user_id", outUserId);
        }
        paras.put("isBatch", true);
        paras.put("step", 0);
        if (isInputLock && mLockWhView.mLockWhIdList.size() > 0) {
            paras.put("lockWhId", mLockWhView.mLockWhIdList.get(i));
        }

        List<Object> list = new ArrayList<>();
        // The whole body goes as one JSON string in the argument list, with uuid in the headers.
        list.add(paras.toJSONString());
        HashMap<String, String> heads = new HashMap<>();
        heads.put("uuid", uuid);

        // The flag and time are set just before sending, and both callbacks clear the flag.
        isLoading.set(true);
        mLastLoadTime = System.currentTimeMillis();
        JustRequestUtil.post(this, "/app/wms/OtherInOut/OtherInCount.aspx", "NewOtherInJSON", list, heads, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject object, String message) {
                isLoading.set(false);
                // A reply holding a Code or Date key is treated as a batch error and leaves the
                // lines in place for a retry.
                if (object.containsKey("Code") || object.containsKey("Date")) {
                    DialogJst.showError(ErpOtherInPackActivity.this, "生产批次信息异常，请重试", 3);
                    return;
                }

                mSkuScan.activeSkuInfo = null;
                // A successful submit clears the lines and fields but keeps the scanned serials.
                // The returned pack id is then shown.
                reSet(false);
                if (object.containsKey("pack_id")) {
                    packnoTxt.setText(object.getString("pack_id"));
                }

                playEnd();
                ToastUtil.getInstance().showToast("执行成功！");
                // Elapsed time since this submit tap is reported once; setting mOtherInStart to 0
                // prevents a second report.
                if (mOtherInStart > 0) {
                    UMengEvent.otherInSku(Math.abs(System.currentTimeMillis() - mOtherInStart));
                    mOtherInStart = 0;
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                isLoading.set(false);
                DialogJst.showError(mBaseActivity,errorMsg, 3);
            }
        });
    }

    /**
     * Handles every picker and the scanner. A result with no data is ignored, except for 121,
     * where the settings are reloaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case 100:
                    WhInfo whInfo = (WhInfo) data.getSerializableExtra("wh_info");
                    if (whInfo == null) {
                        return;
                    }
                    whUtil.activeWh = new WarehouseInfo();
                    whUtil.activeWh.Index = whUtil.activeWh.Wh_id = StringUtil.str2int(whInfo.wh_id);
                    whUtil.activeWh.Name = whInfo.name;
                    whUtil.activeWh.Wh_type = whInfo.wh_type;
                    // The warehouse is replaced even when the id parses to 0 or less, but the
                    // label and form reset only for a positive id.
                    if (whUtil.activeWh.Index > 0) {
                        whTxt.setText("当前：" + whUtil.activeWh.Name);
                        reSet(false);
                    }
                    break;
                case 101:
                    // The picker returns the chosen menu entry as JSON, and its text field is the
                    // type name that submit sends.
                    String typeName = JSONObject.parseObject(data.getStringExtra("value")).getString("text");
                    outType = typeName;
                    outTypeTxt.setText("当前：" + typeName);
                    outTypeValue.setText(typeName);
                    break;
                case 102:
                    JSONObject jsonObject = JSONObject.parseObject(data.getStringExtra("value"));
                    outUser = jsonObject.getString("text");
                    outUserId = StringUtil.getString(jsonObject, "id");
                    outUserTxt.setText("当前：" + outUser);
                    outUserValue.setText(outUser);
                    break;
                case 105:
                    String skuId = data.getStringExtra("skuid");
                    if (!StringUtil.isEmpty(skuId)) {
                        // The flag tells loadSkuInfo this SKU was already chosen, so it skips the
                        // code picker.
                        isChooseSkuCode = true;
                        skuEdit.setText(skuId);
                        loadSkuInfo(skuId, skuId);
                    }
                    break;
                case 7:
                    String code = data.getStringExtra("text");
                    skuEdit.setText(code);
                    // Scanned code is processed as if entered in the sku field
                    skuEdit.onEditorAction(66);
                    break;
                default:
                    break;
            }
        } else if (requestCode == 121) {
            initSwitchShow();
        }
    }

    @Override
    protected void onDestroy() {
        mIatUtil.ofDestroy();
        super.onDestroy();
    }

    /**
     * Loads the type options and stamps each with its position as index and an empty value. The
     * picker screen receives them as menuJson; a failure leaves config null.
     */
    private void loadOutTypeConfig() {
        JustRequestUtil.post(this, "/app/wms/otherOut/SetOutTypeAndUser.aspx", "LoadConfig", new ArrayList<>(), new RequestCallBack() {
            @Override
            public void onSuccess(Object object, String message) {
                config = JSONArray.parseArray(object.toString());
                for (int i = 0; i < config.size(); i++) {
                    config.getJSONObject(i).put("index", i);
                    config.getJSONObject(i).put("value", "");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * Loads the user list for the user picker and stamps each entry with an index. The chosen
     * entry's id becomes outUserId.
     */
    private void loadUsersConfig() {
        JustRequestUtil.post(this, "/app/wms/otherOut/SetOutTypeAndUser.aspx", "LoadCreatorNames", new ArrayList<>(), new RequestCallBack() {
            @Override
            public void onSuccess(Object object, String message) {
                users = JSONArray.parseArray(object.toString());
                for (int i = 0; i < users.size(); i++) {
                    users.getJSONObject(i).put("index", i);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * Leaving with unsent lines asks for confirmation, and only confirm calls the real finish, so
     * every finish call goes through this check.
     */
    @Override
    public void finish() {
        if (mSkuScan.getSkuList().size() > 0) {
            DialogJst.sendConfrimMessage(ErpOtherInPackActivity.this, "发现有未提交的入库记录，是否确认退出？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    ErpOtherInPackActivity.super.finish();
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            super.finish();
        }
    }

    /**
     * Deletes the swiped row. In per-line view the position maps one to one onto the scan list, so
     * that line and its serials are removed. In IId view every line sharing the IId, compared
     * ignoring case, is removed. The total is then redrawn.
     */
    private void removeList(int position) {
        DataWrapperItem itemData = mAdapter.getItemData(position);
        if (itemData == null) {
            return;
        }

        if (itemData.type == 0) {
            removeSn((SkuInfo) itemData.data);
            mSkuScan.removeSkuInfo(position);
        } else {
            IIdBean bean = (IIdBean) itemData.data;
            // Matches are gathered first so nothing is removed inside the loop over getSkuList.
            List<SkuInfo> list = new ArrayList<>();
            for (SkuInfo skuInfo : mSkuScan.getSkuList()) {
                if (StringUtil.equalsIgnoreCase(skuInfo.getIId(), bean.iid)) {
                    list.add(skuInfo);
                }
            }

            for (SkuInfo skuInfo : list) {
                removeSn(skuInfo);
                mSkuScan.removeSkuInfo(skuInfo);
            }
        }
        notifyList();
        totalTxt.setText("入库清单（" + DecimalUtil.getShowBigDecimal(mSkuScan.getSumQty()) + "）");
    }

    private void removeSn(SkuInfo skuInfo) {
        // A line holds every serial merged into it, not only the first scanned one.
        for (String sn : skuInfo.skuSnsList) {
            mSkuSNList.remove(sn.toUpperCase());
        }
    }

    /**
     * Rebuilds the adapter rows from mSkuScan. In IId view, lines are merged by IId ignoring case
     * and their quantities summed: lines "A" qty 2 and "a" qty 3 give one row "A" with 5. Row type
     * 1 holds an IIdBean and type 0 a SkuInfo, which removeList relies on.
     */
    private void notifyList() {
        List<SkuInfo> skuInfoList = mSkuScan.getSkuList();
        if (isByIId) {
            List<DataWrapperItem> dataList = new ArrayList<>();
            for (SkuInfo skuInfo : skuInfoList) {
                boolean isContain = false;
                for (DataWrapperItem datum : dataList) {
                    IIdBean iIdBean = (IIdBean) datum.data;
                    if (StringUtil.equalsIgnoreCase(iIdBean.iid, skuInfo.getIId())) {
                        isContain = true;
                        iIdBean.qty = DecimalUtil.add(iIdBean.qty, skuInfo.Qty);
                    }
                }

                if (!isContain) {
                    IIdBean bean = new IIdBean();
                    // The first line seen for an IId sets the spelling the row shows.
                    bean.iid = skuInfo.getIId();
                    bean.qty = skuInfo.Qty;
                    dataList.add(new DataWrapperItem(1, bean));
                }
            }
            mAdapter.changeListData(dataList, isBatchIdUnable(), isDateUnable());
        } else {
            List<DataWrapperItem> dataList = new ArrayList<>();
            for (SkuInfo skuInfo : skuInfoList) {
                dataList.add(new DataWrapperItem(0, skuInfo));
            }
            mAdapter.changeListData(dataList, isBatchIdUnable(), isDateUnable());
        }
    }

    /**
     * Builds the single red, 90dp-wide delete item shown behind each row.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                    0x3F, 0x25)));
            deleteItem.setWidth(DensityUtil.dp2px(90));
            deleteItem.setTitle("删 除");
            deleteItem.setTitleSize(18);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * With the item limit on, reaching 1000 lines offers a submit prompt, and its confirm calls
     * submit directly.
     */
    private void checkLimitNumDialog() {
        if (WmsConfig.getInstance().getConfig().IsInoutItemLimitCount && mSkuScan.getSkuList().size() >= 1000) {
            DialogJst.sendConfrimMessage(this, getString(R.string.data_list_limit_num_and_bill), "提交", false, new DialogJst.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    submit();
                }
            });
        }
    }

    /**
     * Enter in the SKU field starts a scan. The formatted id must pass checkSkuId, and a serial
     * already in mSkuSNList is refused when serials are on. Otherwise loadSkuInfo receives the raw
     * text and the formatted id.
     */
    TextView.OnEditorActionListener mSkuEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
            if (isKeyEnter(keyCode, event)) {
                // The raw trimmed text is kept separate from the formatted id, because both are
                // passed on.
                String scanTxt = skuEdit.getText().toString().trim();
                String skuId = Utility.formatSkuId(skuEdit);
                if (!StringUtil.isEmpty(skuId)) {
                    if (!checkSkuId(skuId)) {
                        return true;
                    }
                    scanText.setText(skuId);
                    if (_WMSSetting.SkuSnActivated && mSkuSNList.contains(skuId.toUpperCase())) {
                        DialogJst.showError(ErpOtherInPackActivity.this, "唯一码重复扫描", 3);
                        skuEdit.setText("");
                        return true;
                    }
                    msgTxt.setText("");
                    msgTxt.setVisibility(View.GONE);
                    loadSkuInfo(scanTxt, skuId);
                } else {
                    showToast("请输入商品编码");
                    setFocusAndSetText(skuEdit, "");
                }
            }
            // Every editor action is consumed, whether or not it is Enter.
            return true;
        }
    };
}
