/*
 * Runs the quality-check entry screen of a warehouse scanner: an inspector is chosen, SKU codes
 * are scanned with quantities, and the counts are submitted. The inspector is either resolved by
 * the server from the typed text or picked from a warehouse user list that the same field filters.
 * In by-document mode (isQcInoutVersion, from config) an inbound document must be loaded first,
 * and every scan is checked against its waiting quantity. Each accepted scan is merged into
 * mScanItems, one JSON row per sku_id, and the visible list and total are rebuilt from it. Submit
 * posts either a document bean with a pass or fail result or a plain list with a serial map, then
 * reset clears all scan state.
 */
package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.delivery.adapter.WarehousePersonListAdapter;
import com.tortarel.JustErp.app.wms.delivery.manager.DeliveryManager;
import com.tortarel.JustErp.app.wms.delivery.model.WarehouseUserModel;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.ErpIncountListViewAdapter;
import com.tortarel.JustErp.app.wms.erp.incount.model.QcInoutBean;
import com.tortarel.JustErp.app.wms.erp.incount.model.QcInoutSubmitBean;
import com.tortarel.JustErp.app.wms.erp.purchase.model.GoodsModel;
import com.tortarel.JustErp.app.wms.erp.purchase.ui.PurchaseGoodsActivity;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.QcSkuItem;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.nestia.biometriclib.BiometricSPUtils;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jaltador.small.Small;

/**
 * Fields such as isByEach, mSkuInfo, mSp and zhuTxt, and helpers like setFocus, post and
 * checkSkuId, are not declared here, so they come from ErpBaseActivity.
 */
public class ErpQCInputActivity extends ErpBaseActivity implements View.OnClickListener {
    private EditText et_qc_input;
    private EditText et_sku;
    private EditText et_qty;
    private RelativeLayout layout_qty;
    private TextView tv_total;
    private SwipeMenuListView listLayout;
    private ErpIncountListViewAdapter mAdapter;
    private Button btn_confirm;
    private Button btn_reset;
    /**
     * Display rows derived from mScanItems; updateScanitemInfo rebuilds it, and reset replaces it
     * with a new list that is then handed to the adapter.
     */
    private List<QcSkuItem> mMenuList = new ArrayList<QcSkuItem>();
    private List<SkuInfo> mScanSkuInfoList = new ArrayList<SkuInfo>();
    /**
     * Serial numbers already scanned in this session, stored upper-cased so that repeats are
     * rejected case-insensitively; a row delete or a reset releases them.
     */
    private Set<Object> mSkuSNList = new HashSet<Object>();
    private HashMap<String, String> bins = new HashMap<String, String>();
    /**
     * SKU of the last accepted scan. checkQty and isOverPlanQty apply the typed quantity to it, so
     * a quantity only counts after a successful scan has set it.
     */
    private String mSkuId = "";
    /**
     * One JSONObject per sku_id with sku_id, name, pic, property, qty, sku_sns and sort, plus
     * qualityQty or defectiveQty. addScanItem adds each quantity to qty and to exactly one of the
     * two split fields.
     */
    private JSONArray mScanItems = new JSONArray();
    private BigDecimal total = BigDecimal.ZERO;
    private LinearLayout layout_choose_goods;
    private TextView mSubpackQtyUnitTV;
    private View parentNumView;

    private RelativeLayout mRlIoId;
    private EditText mEtIoId;
    private LinearLayout mLlChooseIoId;
    /**
     * Read once in initValue; it controls the document field, settings icon, status toggle, remark
     * row, plan checks and which commit path runs.
     */
    private boolean isQcInoutVersion;
    private LinearLayout mLlQcStatus;
    private TextView mQcStatusQuality;
    private TextView mQcStatusDefective;
    /**
     * Decides whether addScanItem books a quantity into qualityQty or into defectiveQty for the
     * row.
     */
    private boolean isQcStatus = true; // 是否质检合格(默认合格)
    private LinearLayout mLlBottomContent;
    private RecyclerView mRcvPerson;
    private ImageView mIvExpend;
    /**
     * Set when a choice comes back from the multi-code picker (request 107), so that the next
     * lookup of that SKU skips the picker; cleared once a lookup passes the picker check.
     */
    private boolean isChooseSkuCode = false;
    private WarehousePersonListAdapter mUserAdapter;
    private final List<WarehouseUserModel> mUserList = new ArrayList<>();
    /**
     * Current inspector. Its uid and name are sent on commit, and reset(false) blanks both.
     */
    private WarehouseUserModel mUserModel = new WarehouseUserModel();
    /**
     * Last keyword passed to filterUserName, so a text change that leaves the keyword the same
     * does not filter again.
     */
    private String mFilterUserName;
    private ImageView mIvSetting;
    /**
     * Document loaded by scanning its id or picking it from the list. It is null after reset, and
     * commitQcByInout returns without doing anything while it is null.
     */
    private QcInoutBean mQcInoutBean;
    private RelativeLayout mRlRemark;
    private EditText mEtRemark;
    /**
     * Whether the remark is shown and sent; recomputed by initSwitchShow.
     */
    private boolean isRemark;
    /**
     * Request code for the settings screen; its OK result re-runs initSwitchShow.
     */
    private static final int CODE_QC_INPUT_SETTING = 1001;
    private ImageView mIvSpeech;
    private IatUtil mIatUtil;

    /**
     * Order matters: initValue calls reset, which needs the adapter and views created in
     * initComponse, and initSwitchShow reads isQcInoutVersion, which initValue sets.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_qc_input);
        initComponse();
        initValue();
        initSwitchShow();
    }

    /**
     * Binds views and wires every listener: Enter handling, clicks, the swipe-to-delete menu, the
     * confirm and reset buttons, the by-each toggle and the user picker.
     */
    private void initComponse() {
        setTitle("质检录入");
        et_qc_input = (EditText) this.findViewById(R.id.et_qc_input);
        et_sku = (EditText) this.findViewById(R.id.et_sku);
        et_qty = (EditText) this.findViewById(R.id.et_qty);
        layout_qty = (RelativeLayout) this.findViewById(R.id.layout_qty);
        tv_total = (TextView) this.findViewById(R.id.tv_total);
        listLayout = (SwipeMenuListView) this.findViewById(R.id.layout_sku_list);
        btn_confirm = (Button) this.findViewById(R.id.btn_confirm);
        btn_reset = (Button) this.findViewById(R.id.btn_reset);
        mSubpackQtyUnitTV = findViewById(R.id.txt_SubPackQty);
        layout_choose_goods = findViewById(R.id.layout_choose_goods);
        mRlIoId = findViewById(R.id.rl_io_id);
        mEtIoId = findViewById(R.id.et_io_id);
        mLlChooseIoId = findViewById(R.id.ll_choose_io_id);
        mLlQcStatus = findViewById(R.id.ll_qc_status);
        mQcStatusQuality = findViewById(R.id.tv_qc_status_quality);
        mQcStatusDefective = findViewById(R.id.tv_qc_status_defective);
        mLlBottomContent = findViewById(R.id.ll_bottom_content);
        mRcvPerson = findViewById(R.id.rcv_person);
        mIvExpend = findViewById(R.id.image_expanded);
        mIvSetting = findViewById(R.id.top_right_setting);
        mRlRemark = findViewById(R.id.rl_remark);
        mEtRemark = findViewById(R.id.et_remark);
        mIvSpeech = findViewById(R.id.iv_speech);
        addEditChangTextListener(et_qc_input);
        addEditChangTextListener(et_sku);
        addEditChangTextListener(et_qty);
        addEditChangTextListener(mEtIoId);
        mLlChooseIoId.setOnClickListener(this);
        mQcStatusQuality.setOnClickListener(this);
        mQcStatusDefective.setOnClickListener(this);
        mIvExpend.setOnClickListener(this);
        mIvSetting.setOnClickListener(this);
        // Keeps the speech icon from taking focus away from the field being edited when it is
        // tapped.
        mIvSpeech.setFocusable(false);
        mIvSpeech.setOnClickListener(this);

        // Enter on any of these three fields goes to mEditEnterListener, which branches on the
        // view id.
        et_qc_input.setOnEditorActionListener(mEditEnterListener);
        et_sku.setOnEditorActionListener(mEditEnterListener);
        mEtIoId.setOnEditorActionListener(mEditEnterListener);

        mAdapter = new ErpIncountListViewAdapter(mBaseContext, mMenuList);
        listLayout.setAdapter(mAdapter);
        // The menu has one item built by creator, which is why the handler below only reacts to
        // index 0.
        listLayout.setMenuCreator(creator);
        listLayout.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new DialogJst.OnActionListener() {
                            @Override
                            public void onConfirm() {
                                // Matches are collected first and removed afterwards, so
                                // mScanItems is never shrunk while the index loop is walking it.
                                List<JSONObject> qList = new ArrayList<JSONObject>();
                                for (int i = 0; i < mScanItems.size(); i++) {
                                    JSONObject object = mScanItems
                                            .getJSONObject(i);
                                    if (object.getString("sku_id")
                                            .equalsIgnoreCase(mMenuList.get(position).skuId)) {
                                        qList.add(object);
                                    }
                                }
                                for (JSONObject obj : qList) {
                                    mScanItems.remove(obj);
                                    // Frees the row's serials so they can be scanned again; they
                                    // were added upper-cased in checkSkuInfo, hence the
                                    // upper-casing here.
                                    for (Object sn : obj.getJSONArray("sku_sns")) {
                                        mSkuSNList.remove(sn.toString().toUpperCase());
                                    }
                                }
                                // The row leaves both mMenuList and mScanItems, so reflashTotal
                                // can sum the remaining rows.
                                mMenuList.remove(position);
                                mAdapter.notifyDataSetChanged();
                                reflashTotal();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        break;
                }
                return false;
            }
        });
        listLayout.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        layout_choose_goods.setOnClickListener(this);
        // The title toggle flips by-each mode through the base class; in by-each mode every scan
        // counts as fixed units, so the quantity row is hidden.
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (switchByeach()) {
                    parentNumView.setVisibility(View.GONE);
                } else {
                    parentNumView.setVisibility(View.VISIBLE);
                }
            }
        });

        initUserView();
    }

    /**
     * Sets up the inspector picker; the inspector text field doubles as its filter box.
     */
    private void initUserView() {
        mUserAdapter = new WarehousePersonListAdapter(this);
        mRcvPerson.setLayoutManager(new LinearLayoutManager(this));
        mRcvPerson.setAdapter(mUserAdapter);

        et_qc_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters the loaded users by the typed text only when the keyword actually
                // changed since the last filter.
                String keyWord = StringUtil.obtinText(et_qc_input);
                if (keyWord.equals(mFilterUserName)) {
                    return;
                }
                filterUserName(keyWord);
                mFilterUserName = keyWord;
            }
        });

        mUserAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Copies uid and name into the existing mUserModel instead of replacing it, then
                // closes the list and writes the name back into the field.
                WarehouseUserModel item = (WarehouseUserModel) adapter.getData().get(position);
                if (item == null) {
                    return;
                }
                mUserModel.uid = item.uid;
                mUserModel.name = item.name;
                updatePersonList(false);
            }
        });
    }

    /**
     * Reads the mode flag, wires quantity entry, clears state, sets mode-dependent visibility,
     * loads users in the background, defaults the inspector to the signed-in user and prepares
     * speech input for the remark.
     */
    private void initValue() {
        isQcInoutVersion = WmsConfig.getInstance().getConfig().WMSInCountQCVersion;
        // The handler validates the typed quantity, asks for confirmation when it reaches the
        // stored limit, applies the pack multiplier and passes the result to checkQty.
        setNumEditView(et_qty, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                try {
                    String userQty = et_qty.getText().toString().trim();
                    // A value that is not a valid quantity is cleared and nothing is booked.
                    if (!StringUtil.isQty(userQty)) {
                        et_qty.setText("");
                        showToast("请输入正确的商品数量！");
                        return true;
                    }
                    // Equal to the limit also asks: with a limit of 100, typing 100 shows the
                    // confirmation; cancel clears the field and books nothing.
                    if (DecimalUtil.greaterOrEqualThan(userQty,
                            JustSP.get().getSkuQtyLimit())) {
                        DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", new DialogJst.OnActionListener() {
                            @Override
                            public void onConfirm() {
                                BigDecimal inputQty = DecimalUtil.toBigDecimal(userQty);
                                // With pack mode on and a label such as "X 6", the prefix is
                                // stripped and the input multiplied, so typing 2 books 12.
                                if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSubpackQtyUnitTV.getText().length() > 0) {
                                    inputQty = DecimalUtil.multiply(inputQty, mSubpackQtyUnitTV.getText().toString().replace("X ", ""));
                                }
                                checkQty(inputQty);
                            }

                            @Override
                            public void onCancel() {
                                et_qty.setText("");
                            }
                        });
                    } else {
                        BigDecimal inputQty = DecimalUtil.toBigDecimal(userQty);
                        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSubpackQtyUnitTV.getText().length() > 0) {
                            inputQty = DecimalUtil.multiply(inputQty, mSubpackQtyUnitTV.getText().toString().replace("X ", ""));
                        }
                        checkQty(inputQty);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    DialogJst.showError(mBaseActivity, e, 4);
                }
                return true;
            }
        }));
        // Runs before the default inspector is filled in, because reset(false) blanks the
        // inspector field and mUserModel.
        reset();
        // The quantity field's parent row is what the by-each toggle shows and hides.
        parentNumView = (View) et_qty.getParent();
        parentNumView.setVisibility(isByEach ? View.GONE : View.VISIBLE);
        mRlIoId.setVisibility(isQcInoutVersion ? View.VISIBLE : View.GONE);
        mIvSetting.setVisibility(isQcInoutVersion ? View.VISIBLE : View.GONE);
        initQcStatus();
        // Passing false loads the users without showing the list; the list opens only through the
        // expand icon.
        loadPersonList(false);
        // Right after reset the uid is empty, so the signed-in user becomes the inspector whenever
        // a user id is stored, and focus goes to the document field or the SKU field depending on
        // mode.
        if (mUserModel == null || StringUtil.isEmpty(mUserModel.uid)) {
            mUserModel = new WarehouseUserModel();
            if (!StringUtil.isEmpty(JustSP.get().getUserID())) {
                mUserModel.name = mSp.getUserName();
                mUserModel.uid = mSp.getUserID();
                et_qc_input.setText(mUserModel.name);
                if (isQcInoutVersion) {
                    setFocus(mEtIoId);
                } else {
                    setFocus(et_sku);
                }
            }
        }
        // A recognised speech result replaces the remark text.
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String value) {
                mEtRemark.setText(value);
                UMengEvent.xunfeiOcr("入库点数");
            }

            @Override
            public void onError(String text) {

            }
        });
    }

    /**
     * The remark row appears only in by-document mode and when the stored switch is on, which
     * defaults to true; it is re-run after the settings screen returns OK.
     */
    private void initSwitchShow() {
        isRemark = isQcInoutVersion && mSp.getBoolean("key_qc_input_remark", true);
        mRlRemark.setVisibility(isRemark ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the status toggle outside by-document mode and marks whichever label matches
     * isQcStatus as selected.
     */
    private void initQcStatus() {
        mLlQcStatus.setVisibility(isQcInoutVersion ? View.VISIBLE : View.GONE);
        if (isQcStatus) {
            mQcStatusQuality.setSelected(true);
            mQcStatusDefective.setSelected(false);
        } else {
            mQcStatusQuality.setSelected(false);
            mQcStatusDefective.setSelected(true);
        }
    }

    /**
     * Handles Enter for the inspector, SKU and document fields; it returns true on every path, so
     * the key event is always consumed.
     */
    TextView.OnEditorActionListener mEditEnterListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
            if (isKeyEnter(keyCode, event)) {
                String input = v.getText().toString().trim();
                if (v.getId() == et_qc_input.getId()) {
                    // An empty inspector field is filled with the stored user id and the editor
                    // action is fired again, so the id goes through the same server check; with no
                    // stored id nothing happens.
                    if (StringUtil.isEmpty(input)) {
                        if (!StringUtil.isEmpty(JustSP.get().getUserID())) {
                            et_qc_input.setText(JustSP.get().getUserID());
                            et_qc_input.onEditorAction(66);
                            return true;
                        }
                        return true;
                    }
                    List<Object> params = new ArrayList<Object>();
                    params.add(input);
                    // The server resolves the typed text to a name and u_id; on failure the field
                    // is cleared for a new try and mUserModel is left unchanged.
                    post("/app/wms/InCount/InCount.aspx", "CheckQC", params, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                            if (!ajaxInfo.IsSuccess) {
                                setFocusAndSetText(et_qc_input, "");
                                DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                                return true;
                            }
                            JSONObject object = (JSONObject) ajaxInfo.Obj;
                            mUserModel.name = StringUtil.getString(object, "name", "");
                            mUserModel.uid = StringUtil.getString(object, "u_id", "");
                            et_qc_input.setText(mUserModel.name);
                            // The next step depends on mode: the document id in by-document mode,
                            // otherwise the SKU.
                            if (isQcInoutVersion) {
                                setFocus(mEtIoId);
                            } else {
                                setFocus(et_sku);
                            }
                            return true;
                        }
                    }));
                } else if (v.getId() == et_sku.getId()) {
                    if (StringUtil.isEmpty(input)) {
                        showToast("请扫描商品编号");
                        return true;
                    }
                    // The scanned text serves both as the lookup code and as the value parsed for
                    // SkuId and Qty.
                    checkSkuEnter(input, input);

                } else if (v.getId() == mEtIoId.getId()) {
                    checkIoIdInfo();
                }
            }
            return true;
        }
    };

    /**
     * checkSkuId acts as a gate; when it rejects the input nothing is parsed or looked up.
     */
    private void checkSkuEnter(final String skuCode, final String input) {
        if (!checkSkuId(input)) {
            return;
        }
        checkSku(skuCode, input);
    }

    /**
     * Parses the scan into a SKU id and an optional quantity, rejects serials already scanned,
     * then either reuses a cached SkuInfo or asks the server, which may divert to the multi-code
     * picker before checkEnable continues.
     */
    private void checkSku(final String skuCodeInput, final String skuCode) {
        et_sku.setText(skuCode);

        BigDecimal qtyNum = BigDecimal.ZERO;
        JSONObject obj = CommonRequest.parsePurchaseInSkuScanInfo(skuCode);
        // A code that cannot be parsed is cleared and nothing else happens.
        if (obj == null) {
            setErrorInfo("条码解析失败");
            et_sku.setText("");
            return;
        }
        // When parsing yields no SkuId the raw scanned code is used as the id.
        String skuid = skuCode;
        if (obj.containsKey("SkuId"))
            skuid = obj.getString("SkuId");
        // Upper-cased to match how serials are stored in mSkuSNList.
        if (mSkuSNList.contains(skuid.toUpperCase())) {
            showToast("唯一码已扫描");
            et_sku.setText("");
            return;
        }

        if (obj.containsKey("Qty"))
            qtyNum = obj.getBigDecimal("Qty");

        SkuInfo skuInfo = null;
        // Non-serial ids can reuse an entry from mScanSkuInfoList, updated with the scanned id and
        // quantity; serials skip this cache and are normalised by formatSkuSn before the lookup.
        if (!isSkuSN(skuid, "")) {
            for (int i = 0; i < mScanSkuInfoList.size(); i++) {
                SkuInfo info = mScanSkuInfoList.get(i);
                if (info.SkuId.equalsIgnoreCase(skuid)) {
                    info.ScanSkuId = skuid;
                    info.scanQty = qtyNum;
                    skuInfo = info;
                    break;
                }
            }
        } else {
            skuid = Utility.formatSkuSn(skuid);
        }

        if (skuInfo == null) {
            final BigDecimal finalQtyNum = qtyNum;
            final String finalSkuCode = skuCode;
            CommonRequest.getSkuInfo(this, Scan.OnlyQuery, skuCodeInput, skuid, "",
                    0, new CommonRequest.OnSkuLoadListener() {
                @Override
                public void onSkuLoaded(AjaxInfo ajaxInfo) {
                    if (ajaxInfo.IsSuccess) {
                        SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;
                        // When a SKU has more than one code and the picker has not just been used,
                        // the code list goes to temp storage and ErpSkuListActivity opens with
                        // request 107; its choice returns through onActivityResult and is scanned
                        // again with isChooseSkuCode set.
                        if (WmsConfig.getInstance().getConfig().OneToMoreSkuPick && skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                            Intent intent = new Intent();
                            intent.setClass(ErpQCInputActivity.this, ErpSkuListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("skuCodeItems", "1");
                            intent.putExtras(bundle);
                            JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString());
                            ErpQCInputActivity.this.startActivityForResult(intent, 107);
                            et_sku.setText("");
                        } else {
                            isChooseSkuCode = false;
                            // A positive SubPackQty shows as "X n" next to the quantity; the
                            // quantity handler strips that prefix and multiplies by n.
                            int subPackQty = skuInfo.SubPackQty;
                            if (subPackQty > 0) {
                                mSubpackQtyUnitTV.setText("X " + subPackQty);
                                mSubpackQtyUnitTV.setVisibility(View.VISIBLE);
                            } else {
                                mSubpackQtyUnitTV.setText("");
                                mSubpackQtyUnitTV.setVisibility(View.GONE);
                            }
                            checkEnable(finalSkuCode, finalQtyNum, skuInfo);
                        }
                    } else {
                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                        et_sku.setText("");
                    }
                }
            });

        } else {
            checkSkuInfo(skuInfo, skuCode, qtyNum);
        }
    }

    /**
     * A disabled SKU, EnableString "-1", gets an error dialog and a sound, and checkSkuInfo then
     * runs in either case.
     */
    private void checkEnable(String skuid, BigDecimal qtyNum, SkuInfo skuInfo) {

        if (skuInfo.EnableString.equals("-1")) {
            DialogJst.showError(mBaseActivity, "商品禁用", 2);
            WaveSound.getInstance().playSkuForbidNoMax(mBaseContext);
        }

        checkSkuInfo(skuInfo, skuid, qtyNum);
    }

    /**
     * Checks document membership and the forced serial rule, records the SKU as current, picks an
     * automatic quantity and either books it through checkQty or moves focus to the quantity
     * field.
     */
    private void checkSkuInfo(SkuInfo skuInfo, String skuid, BigDecimal qtyNum) {
        if (isQcInoutVersion) {
            // In by-document mode a SKU that is not on the loaded document is rejected before any
            // state changes.
            QcInoutBean.InoutSku inoutSku = findInoutSku(skuInfo.SkuId);
            if (inoutSku == null) {
                DialogJst.showError(this, "该单据不包含此商品", 3);
                setFocusAndSetText(et_sku, "");
                return;
            }
        }
        // mSkuId must be set before isOverPlanQty below, because that check looks the SKU up by
        // this field.
        mSkuId = skuInfo.SkuId;
        mSkuInfo = skuInfo;
        boolean isSkuSN = mSkuInfo.isSkuSn();
        if (SkuUtil.isInvalidByInMustScanSn(mSkuInfo)) {
            DialogJst.showError(mBaseActivity, "开启进仓操作强制扫描唯一码，请扫描唯一码/序列号", 3);
            setFocusAndSetText(et_sku, "");
            return;
        }
        String snString = "";
        // Plain scans keep the barcode's Qty, replaced by a positive cached scanQty. For example a
        // code carrying Qty 5 books 5 at once, while a code with no Qty leaves focus on the
        // quantity field.
        if (!isSkuSN && !isByEach) {
            if (DecimalUtil.greaterThanZero(skuInfo.scanQty)) {
                qtyNum = skuInfo.scanQty;
            }
        } else {
            // Serial and by-each scans count one unit, or the pack size in pack mode; SubPackQty 6
            // books 6 per scan.
            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && skuInfo.SubPackQty > 0) {
                qtyNum = DecimalUtil.toBigDecimal(skuInfo.SubPackQty);
            } else {
                qtyNum = BigDecimal.ONE;
            }
            // true makes an overrun clear the SKU field, not the quantity field, since this
            // quantity came from the scan.
            if (isOverPlanQty(qtyNum, true)) {
                setFocusAndSetText(et_sku, "");
                return;
            }
            // Only serials accepted within plan are recorded, both in the duplicate set and in the
            // row's sku_sns.
            if (isSkuSN) {
                mSkuSNList.add(skuid.toUpperCase());
                snString = skuid;
            }
        }

        // Zero quantity only creates or updates the row with property, pic and serial; the
        // quantity itself is added by checkQty.
        addScanItem(this.mSkuId, skuInfo.PropertiesValue, BigDecimal.ZERO, snString, skuInfo.pic);

        if (DecimalUtil.greaterThanZero(qtyNum)) {
            et_qty.setText(String.valueOf(qtyNum));
            checkQty(qtyNum);
        } else {
            setFocus(et_qty);
        }
    }

    /**
     * Merges into the row for skuid, creating it if needed. For example, a row at qty 4 and
     * qualityQty 4 that gets 2 while defective is selected becomes qty 6 with defectiveQty 2.
     */
    private JSONObject addScanItem(String skuid, String properties, BigDecimal qty, String productSkuId, String pic) {
        JSONObject jobj = findItem(mScanItems, skuid, true);
        if (!StringUtil.isEmpty(properties)) {
            jobj.put("property", properties);
        }
        // Zero leaves every count untouched, so metadata-only calls are allowed.
        if (DecimalUtil.notEqualToZero(qty)) {
            jobj.put("qty", DecimalUtil.add(jobj.getBigDecimal("qty"), qty));
            if (isQcStatus) {
                jobj.put("qualityQty", DecimalUtil.add(StringUtil.getBigDecimal(jobj, "qualityQty"), qty));
            } else {
                jobj.put("defectiveQty", DecimalUtil.add(StringUtil.getBigDecimal(jobj, "defectiveQty"), qty));
            }
        }
        if (!StringUtil.isEmpty(pic)) {
            jobj.put("pic", pic);
        }
        if (!StringUtil.isEmpty(productSkuId)) {
            // A serial already in the row is not added twice.
            if (!jobj.getJSONArray("sku_sns").contains(productSkuId))
                jobj.getJSONArray("sku_sns").add(productSkuId);
        }

        return jobj;
    }

    /**
     * Finds the row for skuId ignoring case ("abc" matches "ABC") and refreshes its sort stamp.
     * Otherwise it appends a new empty row when createIfNotExist is set, or returns null; a null
     * array also returns null.
     */
    private JSONObject findItem(JSONArray jarr, String skuId,
                                boolean createIfNotExist) {
        if (jarr == null) {
            return null;
        }

        if (jarr.size() > 0) {

            for (int i = 0; i < jarr.size(); i++) {
                JSONObject obj = jarr.getJSONObject(i);
                if (obj.getString("sku_id").toUpperCase()
                        .equals(skuId.toUpperCase())) {
                    // Every touch restamps sort, which updateScanitemInfo copies into each display
                    // row before sorting.
                    obj.put("sort", System.currentTimeMillis());
                    return obj;
                }
            }
        }
        if (createIfNotExist) {
            JSONObject obj = new JSONObject();
            obj.put("sku_id", skuId);
            obj.put("name", "");
            obj.put("pic", "");
            obj.put("property", "");
            obj.put("qty", BigDecimal.ZERO);
            obj.put("sku_sns", new JSONArray());
            obj.put("sort", System.currentTimeMillis());
            jarr.add(obj);
            return obj;
        }
        return null;

    }

    /**
     * Sums the display rows, for example 3 and 2 give a heading count of 5. It is used after a
     * delete, where rows are removed without a rebuild.
     */
    private void reflashTotal() {
        total = BigDecimal.ZERO;
        for (QcSkuItem item : mMenuList) {
            total = DecimalUtil.add(total, item.qty);
        }
        tv_total.setText("质检清单（" + DecimalUtil.getShowBigDecimal(total) + "）");
    }

    /**
     * Books a quantity for mSkuId: values above the input cap leave focus on the quantity field
     * with the text kept, overruns clear it, and an accepted value is added, the list rebuilt and
     * focus moved back to the SKU field.
     */
    private void checkQty(BigDecimal qtyNum) {
        if (DecimalUtil.greaterThan(qtyNum, StringUtil.MaxInputCount)) {
            setFocus(et_qty);
            return;
        }
        if (isOverPlanQty(qtyNum, false)) {
            setFocusAndSetText(et_qty, "");
            return;
        }
        addScanItem(mSkuId, "", qtyNum, "", "");
        updateScanitemInfo();
        et_qty.setText("");
        et_sku.setText("");
        setFocus(et_qty, false);
        setFocus(et_sku, true);
    }

    /**
     * Only in by-document mode, and only for SKUs on the document: with waitQcQty 10 and 8 already
     * scanned, adding 3 gives 11 and is rejected, while adding 2 passes. checkSryScan picks which
     * field is cleared.
     */
    private boolean isOverPlanQty(BigDecimal qtyNum, boolean checkSryScan) {
        if (isQcInoutVersion) {
            QcInoutBean.InoutSku inoutSku = findInoutSku(mSkuId);
            if (inoutSku != null) {
                BigDecimal qty = DecimalUtil.add(getInoutSkuQty(mSkuId), qtyNum);
                if (DecimalUtil.greaterThan(qty, inoutSku.waitQcQty)) {
                    DialogJst.showError(this, "已超过待质检数量", 3);
                    setFocusAndSetText(checkSryScan ? et_sku : et_qty, "");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds every display row and the total from mScanItems, sorts the rows, and hands the new
     * list to the adapter.
     */
    private void updateScanitemInfo() {
        total = BigDecimal.ZERO;
        mMenuList.clear();
        for (int i = 0; i < mScanItems.size(); i++) {
            QcSkuItem item = new QcSkuItem();
            JSONObject object = mScanItems.getJSONObject(i);
            item.properties = object.getString("property");
            item.skuId = object.getString("sku_id");
            item.qty = object.getBigDecimal("qty");
            item.pic = object.getString("pic");
            item.sort = object.getLongValue("sort");
            // The split counts are read as ints for the display rows, while qty keeps its decimal
            // value.
            item.qualityQty = object.getIntValue("qualityQty");
            item.defectiveQty = object.getIntValue("defectiveQty");

            total = DecimalUtil.add(total, item.qty);
            mMenuList.add(item);
        }
        Collections.sort(mMenuList);
        mAdapter.changeListData(mMenuList, bins, new JSONArray(),
                new JSONObject(), false, 0);
        tv_total.setText("质检清单（" + DecimalUtil.getShowBigDecimal(total) + "）");
    }

    /**
     * Refuses when nothing is scanned. In by-document mode a two-button dialog chooses the result:
     * confirm submits one result string and cancel the other, so dismissing still submits.
     */
    private void commit() {
        if (mScanItems.size() < 1) {
            showToast("当前没有扫描商品");
            return;
        }
        if (isQcInoutVersion) {
            DialogJst.sendConfrimMessage(this, "质检是否合格？", "不通过", "通过", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    commitQcByInout("合格");
                }

                @Override
                public void onCancel() {
                    commitQcByInout("不合格");
                }
            });
        } else {
            commitQc();
        }
    }

    /**
     * Builds one submit bean from the loaded document, the inspector, the optional remark and one
     * item per row with its split counts and serials; success resets with nextByInout, keeping the
     * inspector for the next document.
     */
    private void commitQcByInout(String qcResult) {
        if (mQcInoutBean == null) {
            return;
        }
        List<Object> params = new ArrayList<>();
        QcInoutSubmitBean inoutSubmitBean = new QcInoutSubmitBean();
        inoutSubmitBean.ioId = mQcInoutBean.io_id;
        inoutSubmitBean.qcResult = qcResult;
        inoutSubmitBean.qcUId = String.valueOf(mUserModel.uid);
        inoutSubmitBean.qcUName = mUserModel.name;
        inoutSubmitBean.items = new ArrayList<QcInoutSubmitBean.QcSkuBean>();
        if (isRemark) {
            inoutSubmitBean.remark = mEtRemark.getText().toString().trim();
        }
        for (int i = 0; i < mScanItems.size(); i++) {
            JSONObject obj = mScanItems.getJSONObject(i);
            QcInoutSubmitBean.QcSkuBean item = new QcInoutSubmitBean.QcSkuBean();
            item.skuId = StringUtil.getString(obj, "sku_id", "");
            item.qualityQty = StringUtil.getBigDecimal(obj, "qualityQty");
            item.defectiveQty = StringUtil.getBigDecimal(obj, "defectiveQty");
            item.qty = StringUtil.getBigDecimal(obj, "qty");
            JSONArray skuSns = StringUtil.getJSONArray(obj, "sku_sns", new JSONArray());
            // Rows without serials leave skuSns unset rather than sending an empty list.
            if (!CommonUtil.isEmptyList(skuSns)) {
                item.skuSns = new ArrayList<String>();
                for (int j = 0; j < skuSns.size(); j++) {
                    item.skuSns.add(skuSns.getString(j));
                }
            }
            inoutSubmitBean.items.add(item);
        }
        params.add(JSON.toJSONString(inoutSubmitBean));
        JustRequestUtil.post(this, "/app/wms/InCount/QcCountEdition.aspx", "SaveQcCount", params, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(Object o, String msg) {
                showToast("质检录入成功");
                playEnd();
                reset(true);
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(ErpQCInputActivity.this, msg, 4);
            }
        });
    }

    /**
     * Sends rows with a non-zero qty as SkuId and Qty pairs, plus a serial-to-SKU map; for example
     * serial S1 on row A becomes {"S1":"A"}. If every row is zero, nothing is posted.
     */
    private void commitQc() {
        JSONArray skulist = new JSONArray();
        JSONObject skuSnMap = new JSONObject();
        for (int i = 0; i < mScanItems.size(); i++) {
            JSONObject skuObj = new JSONObject();
            JSONArray batcharr = new JSONArray();
            JSONObject obj = mScanItems.getJSONObject(i);
            String skuid = StringUtil.getString(obj, "sku_id", "");
            BigDecimal qty = StringUtil.getBigDecimal(obj, "qty");
            if (DecimalUtil.equalToZero(qty)) {
                continue;
            }

            skuObj.put("SkuId", skuid);
            skuObj.put("Qty", qty);
            if (obj.containsKey("sku_sns")
                    && obj.getJSONArray("sku_sns").size() > 0) {
                JSONArray arr = obj.getJSONArray("sku_sns");
                for (int j = 0; j < arr.size(); j++) {
                    skuSnMap.put(arr.getString(j), skuid);
                }
            }

            skulist.add(skuObj);
        }
        if (skulist.size() < 1) {
            showToast("当前没有扫描商品");
            return;
        }
        // Parameter order is inspector uid, SKU list, then serial map.
        List<Object> params = new ArrayList<Object>();
        params.add(String.valueOf(mUserModel.uid));
        params.add(skulist.toJSONString());
        params.add(skuSnMap.toJSONString());
        post("/app/wms/InCount/InCount.aspx", "SaveQcCount", params, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                if (!ajaxInfo.IsSuccess) {
                    return true;
                }

                // On success a full reset follows, which also clears the inspector.
                try {
                    showToast("质检录入成功");
                    playEnd();
                    reset();
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }
                return true;
            }
        }));

    }

    /**
     * Full reset: besides the scan state it clears the inspector and puts focus on the inspector
     * field.
     */
    private void reset() {
        reset(false);
    }

    /**
     * Drops all scan state and the loaded document. With nextByInout the inspector is kept and
     * focus goes to the document field; otherwise the inspector is blanked and focused.
     */
    private void reset(boolean nextByInout) {
        et_sku.setText("");
        et_qty.setText("");
        mEtIoId.setText("");
        tv_total.setText("质检清单（0）");
        mEtRemark.setText(null);
        mSubpackQtyUnitTV.setText("");
        total = BigDecimal.ZERO;
        // Fresh collections replace the old ones, and changeListData below points the adapter at
        // the new mMenuList.
        mMenuList = new ArrayList<QcSkuItem>();
        mScanSkuInfoList = new ArrayList<SkuInfo>();
        mQcInoutBean = null;
        mSkuSNList.clear();
        bins.clear();
        mSkuId = "";
        mScanItems = new JSONArray();
        mAdapter.changeListData(mMenuList, bins, new JSONArray(),
                new JSONObject(), false, 0);
        setFocus(et_sku, false);
        setFocus(et_qty, false);
        if (nextByInout) {
            setFocus(et_qc_input, false);
            setFocus(mEtIoId, true);
        } else {
            et_qc_input.setText("");
            mUserModel.name = "";
            mUserModel.uid = "";
            setFocus(et_qc_input, true);
            setFocus(mEtIoId, false);
        }
    }

    /**
     * Builds the single swipe item the delete handler expects at index 0.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem openItem = new SwipeMenuItem(
                    getApplicationContext());
            // set item background
            openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                    0x3F, 0x25)));
            // set item width
            openItem.setWidth(DensityUtil.dp2px(90));
            // set item title
            openItem.setTitle("删 除");
            // set item title fontsize
            openItem.setTitleSize(18);
            // set item title font color
            openItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(openItem);
        }
    };

    /**
     * Leaving with scanned but unsubmitted rows asks first; confirming calls the superclass finish
     * directly so this check is not repeated.
     */
    @Override
    public void finish() {
        if (mScanItems.size() > 0) {
            DialogJst.sendConfrimMessage(this, "发现有未提交的质检记录，是否确认退出？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    ErpQCInputActivity.super.finish();
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            super.finish();
        }
    }

    @Override
    public String getEachTag() {
        return "IN_COUNT_EACH";
    }

    /**
     * Request codes map to the callers: 105 goods picker, 106 document list, 107 multi-code
     * picker, CODE_QC_INPUT_SETTING settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The goods picker result is used whenever data comes back, whatever the result code, and
        // runs through the normal scan path.
        if (requestCode == 105 && data != null) {
            String skuId = data.getStringExtra("skuid");
            if (!StringUtil.isEmpty(skuId)) {
                et_sku.setText(skuId);
                checkSkuEnter(skuId, skuId);
            }
        } else if (requestCode == 106 && resultCode == RESULT_OK) {
            // The document list passes the whole document as JSON through temp storage rather than
            // in the intent.
            String tempData = (String) BiometricSPUtils.get(this, "jst_temp_data", "key_temp_data_transter", "");// 接收上个页面传输的数据
            mQcInoutBean = JSON.parseObject(tempData, QcInoutBean.class);
            if (mQcInoutBean != null) {
                mEtIoId.setText(mQcInoutBean.io_id);
                setFocus(et_sku);
            }
        } else if (requestCode == 107 && resultCode == RESULT_OK) {
            if (data != null) {
                String skuId = data.getStringExtra("skuid");
                if (!StringUtil.isEmpty(skuId)) {
                    et_sku.setText(skuId);
                    // Set before re-entering the scan path so the multi-code picker is not opened
                    // again for this SKU.
                    isChooseSkuCode = true;
                    checkSkuEnter(skuId, skuId);
                }
            }
        } else if (requestCode == CODE_QC_INPUT_SETTING && resultCode == RESULT_OK) {
            initSwitchShow();
        }
    }

    /**
     * Looks up the scanned document id with a one-item page; an empty result, or a document with
     * no items, is rejected and the field cleared; otherwise the first result becomes
     * mQcInoutBean.
     */
    private void checkIoIdInfo() {
        String ioId = mEtIoId.getText().toString().trim();
        if (StringUtil.isEmpty(ioId)) {
            DialogJst.showError(this, "请扫描入库单号");
            return;
        }
        List<Object> params = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("pageSize", 1);
        object.put("pageIndex", 0);
        object.put("ioId", ioId);
        params.add(object.toJSONString());
        JustRequestUtil.post(this, "/app/wms/InCount/QcCountEdition.aspx", "GetPdaQCInoutList", params, new RequestCallBack<List<QcInoutBean>>() {
            @Override
            public void onSuccess(List<QcInoutBean> list, String msg) {
                if (CommonUtil.isEmptyList(list)) {
                    DialogJst.showError(ErpQCInputActivity.this, msg, 4);
                    setFocusAndSetText(mEtIoId, "");
                    return;
                }
                if (CommonUtil.isEmptyList(list.get(0).item)) {
                    DialogJst.showError(ErpQCInputActivity.this, "该出库单暂无可质检商品", 4);
                    setFocusAndSetText(mEtIoId, "");
                    return;
                }
                mQcInoutBean = list.get(0);
                setFocus(et_sku);
            }

            @Override
            public void onFailure(int code, String msg) {
                setFocusAndSetText(mEtIoId, "");
                DialogJst.showError(ErpQCInputActivity.this, msg, 4);
            }
        });
    }

    /**
     * Case-insensitive search of the loaded document's items; returns null with no document, no
     * items or an empty id.
     */
    private QcInoutBean.InoutSku findInoutSku(String skuId) {
        if (mQcInoutBean == null || CommonUtil.isEmptyList(mQcInoutBean.item) || StringUtil.isEmpty(skuId)) {
            return null;
        }
        for (QcInoutBean.InoutSku item : mQcInoutBean.item) {
            if (StringUtil.equalsIgnoreCase(item.sku_id, skuId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Quantity already booked for the SKU in mScanItems, matched ignoring case, or zero when there
     * is no row yet; isOverPlanQty adds the new amount to it.
     */
    private BigDecimal getInoutSkuQty(String skuId) {
        if (StringUtil.isEmpty(skuId)) {
            return BigDecimal.ZERO;
        }
        for (int i = 0; i < mScanItems.size(); i++) {
            JSONObject obj = mScanItems.getJSONObject(i);
            if (StringUtil.equalsIgnoreCase(skuId, StringUtil.getString(obj, "sku_id"))) {
                return StringUtil.getBigDecimal(obj, "qty");
            }
        }
        return BigDecimal.ZERO;
    }

    @Override
    public void onClick(View v) {
        // The document list opens only while the document field has focus.
        if (v.getId() == R.id.ll_choose_io_id) {
            if (mEtIoId.isFocused()) {
                RouterUtil.startActivityForResult(this, "/wms/inCount/inoutQcList", 106);
            }
        } else if (v.getId() == R.id.tv_qc_status_quality || v.getId() == R.id.tv_qc_status_defective) {
            // Either label flips the flag, so a tap on the already selected one also switches
            // status.
            isQcStatus = !isQcStatus;
            initQcStatus();
        } else if (v.getId() == R.id.layout_choose_goods) {
            // The goods picker opens only while the SKU field accepts focus.
            if (!et_sku.isFocusable()) {
                return;
            }
            // 按单质检：跳转选择商品
            if (isQcInoutVersion) {
                if (mQcInoutBean == null || CommonUtil.isEmptyList(mQcInoutBean.item)) {
                    return;
                }
                // In by-document mode the picker lists only the document's items, passed as JSON
                // under a temp-storage key; otherwise the general SKU list opens.
                List<GoodsModel> goodsList = new ArrayList<>();
                for (QcInoutBean.InoutSku item : mQcInoutBean.item) {
                    GoodsModel goodsModel = new GoodsModel();
                    goodsModel.name = item.name;
                    goodsModel.sku_id = item.sku_id;
                    goodsModel.qty = String.valueOf(item.qty);
                    goodsModel.properties_value = item.properties_value;
                    goodsModel.pic = item.pic;
                    goodsList.add(goodsModel);
                }
                Intent intent = new Intent(this, PurchaseGoodsActivity.class);
                intent.putExtra("activityType", "ErpQCInputActivity");
                JustSP.get().putString("key_temp_data_transter", JSONArray.toJSONString(goodsList));
                startActivityForResultAni(intent, 105);
            } else {
                RouterUtil.startActivityForResult(this, "/mobile/skulist" + "?from=incount&hidePrice=true", 105);
            }

        } else if (v.getId() == R.id.image_expanded) {
            // The first expand loads the users and then shows them; later expands reuse the loaded
            // list.
            if (mUserList.isEmpty()) {
                loadPersonList(true);
            } else {
                updatePersonList(true);
            }
        } else if (v.getId() == R.id.top_right_setting) {
            RouterUtil.startActivityForResult(this, "/wms/qc/inputSetting", CODE_QC_INPUT_SETTING);
        } else if (v.getId() == R.id.iv_speech) {
            // Recording starts only when the audio permission check passes.
            if (PermissionsUtil.checkAudioPermission(this)) {
                mIatUtil.ofSpeechRecord();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the speech helper created in initValue.
        mIatUtil.ofDestroy();
    }

    /**
     * Keeps users whose name contains the keyword; an empty keyword keeps everyone, which is how
     * the list shows in full.
     */
    private void filterUserName(String keyWord) {
        List<WarehouseUserModel> filterList = new ArrayList<>();
        for (WarehouseUserModel item : mUserList) {
            if (item.name.contains(keyWord)) {
                filterList.add(item);
            }
        }
        mUserAdapter.setDataList(filterList);
    }

    private void loadPersonList(boolean isShowLoading) {
        // With isShowLoading the activity is the context and the list opens after loading;
        // otherwise the application context is used and the list stays hidden.
        DeliveryManager.getWarehouseUsers(isShowLoading ? this : Small.getContext(), new RequestCallBack<List<WarehouseUserModel>>() {
            @Override
            public void onSuccess(List<WarehouseUserModel> result, String msg) {
                mUserList.clear();
                mUserList.addAll(result);
                mUserAdapter.setDataList(result);
                if (isShowLoading) {
                    updatePersonList(true);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    /**
     * Showing selects the whole inspector text so typing replaces it, lists every user and hides
     * the bottom area; hiding writes back the chosen name, clears SKU and quantity, and restores
     * the bottom area.
     */
    private void updatePersonList(boolean isShow) {
        if (isShow) {
            if (mRcvPerson.getVisibility() == View.VISIBLE) {
                return;
            }
            setFocus(et_qc_input);
            et_qc_input.setSelectAllOnFocus(true);
            et_qc_input.setSelection(0, et_qc_input.getText().length());
            filterUserName("");
            mRcvPerson.setVisibility(View.VISIBLE);
            mLlBottomContent.setVisibility(View.GONE);
        } else {
            et_qc_input.setSelectAllOnFocus(false);
            et_qc_input.setText(mUserModel.name);
            setFocus(et_qc_input, false);
            et_sku.setText("");
            et_qty.setText("");
            if (isQcInoutVersion) {
                // After a user is picked, focus moves after a 100 ms delay to the document field
                // when no document is loaded, otherwise to the SKU field.
                setFocusAndSetText(mQcInoutBean == null ? mEtIoId : et_sku, "", 100L);
            } else {
                setFocusAndSetText(et_sku, "", 100L);
            }
            mRcvPerson.setVisibility(View.GONE);
            mLlBottomContent.setVisibility(View.VISIBLE);
        }
    }
}
