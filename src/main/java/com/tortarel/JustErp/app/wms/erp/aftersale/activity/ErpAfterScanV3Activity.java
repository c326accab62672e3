/*
 * Runs the after-sale scanning screen, where a warehouse operator records returned goods against
 * after-sale orders. The operator enters a lookup key such as an express number, phone or order
 * id, which is posted to ScaningSearchV2. Matching packages go into mPackts and the RecyclerView
 * adapter. Each scanned barcode goes through CommonRequest.getSkuInfo, then ScaningLoadSkuInfo,
 * then setLocalData, which merges the returned line into a matched package or into a package
 * marked "系统自动判断". checkQty then adds quantity, capped by register_qty, and fullSku spreads any
 * excess. Confirm builds a JSON body from mPackts and posts SaveingAftersaleScanInfo, then uploads
 * the picked pictures under the returned as_id and clears the screen. mPackts, the active package
 * and SKU, mSkuInfo, hasAsInfo and mAsId are shared by all these steps, and refreshAsId is the
 * common redraw after any change.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.WeightInputView;
import com.tortarel.JustErp.app.wms.erp.aftersale.adapter.AfterScanV3Adapter;
import com.tortarel.JustErp.app.wms.erp.aftersale.dialog.AsOpeartePop;
import com.tortarel.JustErp.app.wms.erp.aftersale.model.prue.BatchItem;
import com.tortarel.JustErp.app.wms.erp.aftersale.model.prue.ExpressPackage;
import com.tortarel.JustErp.app.wms.erp.aftersale.model.prue.ExpressSku;
import com.tortarel.JustErp.app.wms.erp.aftersale.model.prue.SearchResponse;
import com.tortarel.JustErp.app.wms.erp.aftersale.model.prue.WhQtyItem;
import com.tortarel.JustErp.app.wms.erp.aftersale.presenter.AfterSalePicPresenter;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.inventorycount.ui.ErpBatchInfoActivity;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfoWarehouse;
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.SimilarEntity;
import com.tortarel.JustErp.common.ui.commonpop.CommonMenuPop;
import com.tortarel.JustErp.common.ui.commonpop.CommonPopItemBean;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.StoreModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.logic.view.CpButton;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.PictureSelectorHelper;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen controller that owns the scanned after-sale state and receives picture-upload progress
 * through AfterSalePicPresenter.IUploadPicView; every button listed in initComponse routes through
 * its onClick.
 */
@Deprecated
public class ErpAfterScanV3Activity extends ErpBaseActivity implements AfterSalePicPresenter.IUploadPicView, View.OnClickListener {
    /**
     * Typing this code into the goods field and pressing enter clears the whole screen instead of
     * looking up a SKU; the comparison ignores case.
     */
    private static final String CODE_REST = "__RESET__";
    private AfterScanV3Adapter mAdapter;

    /**
     * Lookup-type ids, matching the item ids offered by showMenuPop; getSearchTypeEnum turns them
     * into server field names, and saveData uses them to choose which key carries the entered
     * text.
     */
    private static final int CODE_EXP = 1;
    private static final int CODE_PHONE = 2;
    private static final int CODE_INNER_ORDER = 3;
    private static final int CODE_ONLINE_ORDER = 4;
    private static final int CODE_INTERNATIONAL_EXP = 5;

    /**
     * Maximum number of attached pictures; addPicItem hides the add button once mPicCount reaches
     * it.
     */
    private static final int PIC_LIMIT = 9;
    private static final String TAG = "ErpAfterScanV3Activity";

    /**
     * 商品输入框
     */
    private EditText skuEdit;
    private View selectSkuBtn;
    private TextView questionTypeEdit;
    private EditText expressIdEdit;
    private ImageView sku_item_img;
    private EditText qtyEdit;
    private TextView promptMsg;
    private WeightInputView mWeightInputView;
    private CpButton confirmBtn;
    private ImageView btn_speech;
    private CpButton btn_change;
    private TextView btn_detail;
    private TextView tv_num;
    private TextView tv_register_r_all;
    private TextView tv_r_qty_all;
    private TextView tv_qty_all;
    private TextView tv_change_flag;
    private TextView tv_skuInfo;
    private TextView tv_bins;
    private TextView tv_amount;
    private TextView tv_stock;
    private TextView tv_register_r;
    private TextView tv_qty;
    private EditText backup_edit;//备注
    private View mRemarkLayout;
    private View mShopView;
    private TextView mShopNameTv;
    private View mShopSelectBtn;
    private String curShopName;
    private String curShopId;

    private IatUtil mIatUtil;
    private ImageView clearGoodsNoBtn;
    private ImageView clearExpBtn;
    private View mKeyTypeChooseBtn;
    private View mSettingBtn;
    private TextView mKeyTypeTV;
    private View mAsListContainer;
    /**
     * Current lookup type, starting as CODE_EXP; it changes through the menu and goes back to 1 in
     * resetValue.
     */
    private int mSearchType = 1;
    private View mExpScan;
    private View mExpModifyBtn;
    private AsOpeartePop mOperatePop = null;
    /**
     * Index of the chosen entry in asQuestionList; it is used as the checked row in the dialog and
     * reset to 0 by resetValue.
     */
    private int mQuestionIndex;
    /**
     * Question-type names; GetDefaultSetting replaces this list, and it can end up null, which
     * showQuestion checks for.
     */
    private String[] asQuestionList = new String[0];
    /**
     * Action names the server reports as disabled; setLocalData refuses to create a no-information
     * line when "创建无信息件售后单" is in this list.
     */
    private final List<String> disabledActionList = new ArrayList<>();

    /**
     * 售后单集合
     */
    private ArrayList<ExpressPackage> mPackts = new ArrayList<>();
    /**
     * The line that the last scan or quantity entry applies to; checkQty requires it, and
     * showSkuInfo returns early while it is null.
     */
    private ExpressSku mActiveExpressSku;
    /**
     * The selected package, used for exchange lines and searched first by getScanedSku; onResume
     * and onAsChoosen rebuild it from the is_activite flags.
     */
    private ExpressPackage mActiveExpressPackage;
    private CommonMenuPop mMenuPop;
    /**
     * Last field given focus through the one-argument setFocus override.
     */
    private View mCurrentEditText;
    /**
     * True once a lookup returned at least one package; it decides the warnings for lines that
     * belong to no order, whether shop fields are sent, and whether the shop picker opens.
     */
    private boolean hasAsInfo = false;//是否有匹配的售后信息
    /**
     * Set when a SKU code was picked from the multi-code list, so that the next loadSkuInfo skips
     * that list once and then clears the flag.
     */
    private boolean isChooseSkuCode = false;

    //图片区控件
    private ViewGroup mPicLayout;
    private View mAddPicBtn;

    private final ArrayList<LocalMedia> mLocalMediaList = new ArrayList<>();
    /**
     * Delete buttons of the attached pictures, kept so removePicView can click each one to detach
     * it.
     */
    private List<View> mPicDeleteBtn = new ArrayList<>();

    //上传图片
    public PictureSelectorHelper mPicPickHeleper;
    private AfterSalePicPresenter mPicPresenter = null;
    /**
     * Number of picture views on screen; it limits the picker request to 9 - mPicCount.
     */
    private int mPicCount = 0;
    /**
     * Position of the combination sub-SKU currently being loaded; enterCombineSkuProcess moves it
     * forward one request at a time.
     */
    int combineSubSkuIndex = 0;
    /**
     * Comma-joined ids of disabled sub-SKUs, shown once the last sub-SKU of a combination has been
     * loaded.
     */
    String combineTips = "";
    /**
     * as_id of the last package in mPackts, refreshed by the list loops; an empty value hides the
     * picture area and drops the picked pictures.
     */
    private String mAsId;
    /**
     * Line being split across warehouses; the 401 and 402 results write their quantities into it.
     */
    private ExpressSku mCurModifySku = null;
    /**
     * Set for the length of the save request, so that repeated taps on confirm do not start a
     * second save.
     */
    private boolean isConfirming;

    /**
     * Package and line positions of the row whose batch is being edited, read back when result
     * 1001 arrives.
     */
    private int mPackIndex = 0;
    private int mSkuItemIndex = 0;
    /**
     * Set when any enabled warehouse has a WhType starting with "customize"; it switches quantity
     * splitting to the multi-warehouse screen.
     */
    private boolean hasCustomWh = false;//是否有自定义商品库存

    /**
     * Fetches the enabled warehouses once at creation; failures are ignored, so hasCustomWh stays
     * false unless a successful reply contains a custom warehouse.
     */
    private void loadWhList() {
        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx", "GetEanbledWarehouses", new RequestCallBack<List<WhInfoWarehouse>>() {

            @Override
            public void onSuccess(List<WhInfoWarehouse> result, String successRsp) {
                if (!CommonUtil.isEmptyList(result)) {
                    for (WhInfoWarehouse whInfoWarehouse : result) {
                        // The flag is only ever set to true here; nothing in this class resets it
                        // to false.
                        if (StringUtil.isNotEmpty(whInfoWarehouse.WhType) && whInfoWarehouse.WhType.startsWith("customize")) {
                            hasCustomWh = true;
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String rsp) {
            }
        });
    }

    /**
     * Records the focused field in addition to the base behaviour; the two-argument setFocus calls
     * made elsewhere do not pass through this override.
     */
    @Override
    public void setFocus(EditText mEditText) {
        super.setFocus(mEditText);
        mCurrentEditText = mEditText;
    }

    /**
     * Shared enter-key handler for the express and goods fields; it always returns true, so the
     * key is consumed even when it is not an enter key.
     */
    TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (isKeyEnter(actionId, event)) {
                if (v.getId() == expressIdEdit.getId()) {
                    final String value = expressIdEdit.getText().toString().trim();
                    // An empty lookup does not call the server; a mock response is run through
                    // dealWithAsList with an empty express id.
                    if (StringUtil.isEmpty(value)) {
                        SearchResponse response = SearchResponse.mock();
                        dealWithAsList("", response, "");
                    } else {
                        String txt = value;
                        // With the JD switch on, a number such as "JD123-1" is cut to "JD123"
                        // before lookup, and the field is rewritten with the shortened text.
                        if (JustSP.get().getBoolean(SpConstant.AFTERSALE_SCAN_JD_SWITCH)) {
                            if ((txt.startsWith("JD") || txt.startsWith("jd")) && txt.contains("-")) {
                                txt = txt.substring(0, txt.indexOf("-"));//截取-前半截
                            }
                        }
                        expressIdEdit.setText(txt);
                        expressIdEnter(txt);
                    }
                } else if (v.getId() == skuEdit.getId()) {
                    // The reset code is checked before any SKU lookup, so it never reaches the
                    // server.
                    if (StringUtil.equalsIgnoreCase(CODE_REST, skuEdit.getText().toString().trim())) {
                        resetValue();
                        SoundUtil.getInstance().playEnd();
                    } else {
                        // Start time for the scan-cost metric, which setLocalData reports and
                        // clears; error paths set it back to 0 so that no cost is reported for
                        // them.
                        cpSkuTs = System.currentTimeMillis();
                        goodsIdEnter();
                    }
                }
            }
            return true;
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_after_scan_v3);
        // Registration here is paired with unregister in onDestroy; it lets handeMenuEvent receive
        // the shop chosen on the shop-list page.
        EventBus.getDefault().register(this);
        // Views must be bound before initAsList, initValue and setUpIat, which all touch them;
        // loadWhList only sets a flag when its reply arrives.
        initComponse();
        initAsList();
        initValue();
        setUpIat();
        loadWhList();
    }

    private void initComponse() {

        mKeyTypeChooseBtn = findViewById(R.id.keytype_layout);
        mKeyTypeChooseBtn.setOnClickListener(this);
        mKeyTypeTV = findViewById(R.id.keytype_tv);

        mSettingBtn = findViewById(R.id.top_right_setting);
        mSettingBtn.setVisibility(View.VISIBLE);
        mSettingBtn.setOnClickListener(this);

        ImageView homeBtn = findViewById(R.id.top_home_btn);
        // The camera button appears only when image recognition is enabled; a tap opens the photo
        // search, and a long press opens the similar-SKU list.
        homeBtn.setVisibility(_WMSSetting.AppImageRecognition ? View.VISIBLE : View.GONE);
        homeBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_white_path));
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto2();
            }
        });

        homeBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //跳转到相似商品展示页面
                LinkedHashMap<String, SimilarEntity> map = PhotoSearchHelper.getInstance(ErpAfterScanV3Activity.this).getSimilarEntityMap();
                // The similar-SKU list only opens when a previous photo search left results;
                // otherwise a toast asks the user to take a photo first.
                if (map != null && !map.isEmpty()) {
                    PhotoSearchHelper.getInstance(ErpAfterScanV3Activity.this).gotoSimilarSkuListActivity();
                } else {
                    ToastUtil.getInstance().showToast("无图片数据，请先拍照");
                }
                return true;
            }
        });

        selectSkuBtn = findViewById(R.id.goods_select_btn);

        questionTypeEdit = findViewById(R.id.after_scan_type_edit);
        expressIdEdit = findViewById(R.id.after_scan_express_edit);
        clearExpBtn = findViewById(R.id.clear_exp_btn);
        mExpScan = findViewById(R.id.exp_scan);
        // The scan button opens the barcode scanner with request code 7, and its result is fed
        // back into the express field.
        mExpScan.setVisibility(View.VISIBLE);

        mExpModifyBtn = findViewById(R.id.exp_modify);
        mExpModifyBtn.setOnClickListener(this);
        skuEdit = findViewById(R.id.after_scan_goods_no_edit);
        clearGoodsNoBtn = findViewById(R.id.clear_goods_no_btn);
        confirmBtn = findViewById(R.id.after_scan_confirm);
        promptMsg = findViewById(R.id.after_scan_errormsg_text);
        qtyEdit = findViewById(R.id.after_scan_goods_num_edit);
        btn_change = findViewById(R.id.btn_change);
        btn_detail = findViewById(R.id.btn_detail);
        tv_num = findViewById(R.id.tv_num);
        tv_register_r_all = findViewById(R.id.tv_register_r_all);
        tv_r_qty_all = findViewById(R.id.tv_r_qty_all);
        tv_qty_all = findViewById(R.id.tv_qty_all);
        tv_change_flag = findViewById(R.id.tv_change_flag);
        tv_skuInfo = findViewById(R.id.tv_skuInfo);
        tv_bins = findViewById(R.id.tv_bins);
        tv_amount = findViewById(R.id.tv_amount);
        tv_stock = findViewById(R.id.tv_stock);
        tv_register_r = findViewById(R.id.tv_register_r);
        sku_item_img = findViewById(R.id.sku_item_img);
        tv_qty = findViewById(R.id.tv_qty);
        mWeightInputView = findViewById(R.id.weight_input_view);

        backup_edit = findViewById(R.id.backup_edit);

        btn_speech = findViewById(R.id.btn_speech);

        mRemarkLayout = findViewById(R.id.remark_layout);
        // The remark row follows the "as_set_remark_confirm" preference; onResume reads it again
        // after the settings screen returns.
        mRemarkLayout.setVisibility(JustSP.get().getBoolean("as_set_remark_confirm") ? View.VISIBLE : View.GONE);

        mShopView = findViewById(R.id.shop_layout);
        mShopNameTv = findViewById(R.id.shop_name_tv);
        mShopSelectBtn = findViewById(R.id.shop_select_btn);
        mShopSelectBtn.setOnClickListener(this);
        // The shop row follows the shop switch; its name is filled from the lookup or from a
        // StoreModel event.
        mShopView.setVisibility(JustSP.get().getBoolean(SpConstant.AFTERSALE_SHOP_SWITCH) ? View.VISIBLE : View.GONE);

        clearGoodsNoBtn.setOnClickListener(this);
        clearExpBtn.setOnClickListener(this);
        mExpScan.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        selectSkuBtn.setOnClickListener(this);

        findViewById(R.id.rl_after_scan_type).setOnClickListener(this);

        btn_speech.setOnClickListener(this);
        btn_change.setOnClickListener(this);
        btn_detail.setOnClickListener(this);
        tv_num.setOnClickListener(this);
        skuEdit.setOnEditorActionListener(enterListener);
        expressIdEdit.setOnEditorActionListener(enterListener);
        // Text-change and numeric listeners come from the base activity; the number field also
        // gets a Handler that runs when input is finished.
        addEditChangTextListener(skuEdit);
        addEditChangTextListener(expressIdEdit);
        addEditChangTextListener(mWeightInputView.getEditor());
        addEditChangNumTextListener(qtyEdit);

        // Called when a quantity is finished: non-numeric text is cleared with a toast, a quantity
        // with no active line is rejected, and otherwise the integer is added through checkQty.
        setNumEditView(qtyEdit, new Handler(
                new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            String txt = qtyEdit.getText().toString();
                            boolean isNumber = !StringUtil.isEmpty(txt) && StringUtil.isNumeric(txt);
                            if (!isNumber) {
                                qtyEdit.setText("");
                                showToast("请输入正确的商品数量！");
                            } else if (null == mActiveExpressSku) {
                                qtyEdit.setText("");
                                showToast("请先扫描商品！");
                            } else {
                                int qty = Integer.parseInt(txt);
                                checkQty(qty);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            DialogJst.showError(mBaseActivity, e, 4);
                        }
                        return true;
                    }
                }));

        // Turns a weight into a quantity: weight 2.5 with a unit weight of 0.5 gives 5.0, which is
        // written to the quantity field and its hint before focus moves there.
        setNumEditView(mWeightInputView.getEditor(), new Handler(
                new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            String txt = mWeightInputView.getEditor().getText().toString();
                            // An empty weight only moves focus to the quantity field, so the
                            // operator can type the quantity directly.
                            if (StringUtil.isEmpty(txt)) {
                                setFocus(qtyEdit);
                            } else {
                                float weight = StringUtil.toFloat(mWeightInputView.getEditor().getText().toString().trim());
                                // The active line's own weight is tried first, then the looked-up
                                // mSkuInfo.Weight when it is positive; a weight below the unit
                                // weight is cleared with a toast.
                                if (mActiveExpressSku != null && weight >= mActiveExpressSku.weight) {
                                    qtyEdit.setText(StringUtil.FloatSaveOne(weight / mActiveExpressSku.weight) + "");
                                    qtyEdit.setHint(StringUtil.FloatSaveOne(weight / mActiveExpressSku.weight) + "");
                                    setFocus(qtyEdit);
                                } else if (mSkuInfo != null && mSkuInfo.Weight > 0 && weight >= mSkuInfo.Weight) {
                                    qtyEdit.setText(StringUtil.FloatSaveOne(weight / mSkuInfo.Weight) + "");
                                    qtyEdit.setHint(StringUtil.FloatSaveOne(weight / mSkuInfo.Weight) + "");
                                    setFocus(qtyEdit);
                                } else {
                                    mWeightInputView.getEditor().setText("");
                                    showToast("请输入正确的商品重量");
                                }

                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            DialogJst.showError(mBaseActivity, e, 4);
                        }
                        return true;
                    }
                }), "numberDecimal");

        // Toggles by-each mode through the base switchByeach. In by-each mode the quantity row is
        // hidden and every scan adds 1; with weight-to-quantity on, the weight view is hidden in
        // by-each mode and shown otherwise.
        zhuTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (switchByeach()) {
                    qtyEdit.setText("");
                    findViewById(R.id.layout_after_goods_num_edit).setVisibility(isByEach ? View.GONE : View.VISIBLE);
                    if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
                        mWeightInputView.setVisibility(View.GONE);
                    }
                } else {
                    qtyEdit.setText("");
                    findViewById(R.id.layout_after_goods_num_edit).setVisibility(isByEach ? View.GONE : View.VISIBLE);
                    if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
                        mWeightInputView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    /**
     * Builds the package list and its callbacks, finds the active row and last as_id in mPackts,
     * and wires the picture picker; at creation mPackts is still empty.
     */
    private void initAsList() {
        mAsListContainer = findViewById(R.id.as_detail_layout);

        mPicLayout = findViewById(R.id.layout_parent);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        mAdapter = new AfterScanV3Adapter(this);
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnAsChoosenListener(new AfterScanV3Adapter.OnAsChoosenListener() {
            @Override
            public void onAsChoosen(String asId) {
                // The adapter marks the chosen row through is_activite; the asId argument is not
                // read, and the active package is taken from the first flagged package.
                mActiveExpressPackage = null;
                if (mPackts != null) {
                    for (ExpressPackage expressPackage : mPackts
                    ) {
                        if (expressPackage.is_activite) {
                            mActiveExpressPackage = expressPackage;
                            break;
                        }
                    }
                }
            }

            @Override
            public void onBatchModify(int pos, int subPos) {
                // Remembers pos and subPos, so that result 1001 writes the chosen batch back into
                // this same line.
                final ExpressSku item = mPackts.get(pos).items.get(subPos);
                mPackIndex = pos;
                mSkuItemIndex = subPos;
                // mSkuInfo is created if missing and filled with this line's batch settings, so
                // the shared SKU state matches the line being edited.
                if (mSkuInfo == null) {
                    mSkuInfo = new SkuInfo();
                }
                mSkuInfo.SkuId = item.sku_id;
                mSkuInfo.ShelfLife = item.shelf_life;
                mSkuInfo.IsEnableProductionBatch = item.batch_enabled;
                mSkuInfo.ProductionBatchFormat = item.ProductionBatchFormat;

                Intent intent = new Intent(ErpAfterScanV3Activity.this, ErpBatchInfoActivity.class);
                intent.putExtra("sku_id", item.sku_id);
                intent.putExtra("batch_id", item.batch_id);
                intent.putExtra("created", item.getProduced_date());
                intent.putExtra("expiration_date", item.getExpiration_date());
                intent.putExtra("end_date", item.end_date);
                intent.putExtra("supplier_id", item.supplier_id);
                intent.putExtra("supplier_name", item.supplier_name);
                intent.putExtra("ShelfLife", item.shelf_life);
                intent.putExtra("IsEnableProductionBatch", item.batch_enabled);
                intent.putExtra("ProductionBatchFormat", item.ProductionBatchFormat);
                startActivityForResultAni(intent, 1001);
            }

            @Override
            public void onSkuNumberDispatch(final ExpressSku item) {
                mCurModifySku = item;
                // When custom warehouses exist, the split screen gets all twelve buckets as JSON;
                // otherwise the simple screen only splits the quantity into return and defective.
                if (hasCustomWh) {
                    Intent intent = new Intent(ErpAfterScanV3Activity.this, AfterQtySplitActivity.class);
                    intent.putExtra("return", item.qty);
                    List<WhQtyItem> itemList = new ArrayList<>();
                    // The return bucket is the scanned qty minus defective and all ten custom
                    // quantities, e.g. qty 10, defective 2 and custom 1 of 3 give 5.
                    itemList.add(new WhQtyItem("return", (item.qty - item.defective_qty - item.custom_qty_1 - item.custom_qty_2 - item.custom_qty_3 - item.custom_qty_4 - item.custom_qty_5 - item.custom_qty_6 - item.custom_qty_7 - item.custom_qty_8 - item.custom_qty_9 - item.custom_qty_10)));
                    itemList.add(new WhQtyItem("defective", item.defective_qty));
                    itemList.add(new WhQtyItem("customize_1", item.custom_qty_1));
                    itemList.add(new WhQtyItem("customize_2", item.custom_qty_2));
                    itemList.add(new WhQtyItem("customize_3", item.custom_qty_3));
                    itemList.add(new WhQtyItem("customize_4", item.custom_qty_4));
                    itemList.add(new WhQtyItem("customize_5", item.custom_qty_5));
                    itemList.add(new WhQtyItem("customize_6", item.custom_qty_6));
                    itemList.add(new WhQtyItem("customize_7", item.custom_qty_7));
                    itemList.add(new WhQtyItem("customize_8", item.custom_qty_8));
                    itemList.add(new WhQtyItem("customize_9", item.custom_qty_9));
                    itemList.add(new WhQtyItem("customize_10", item.custom_qty_10));
                    intent.putExtra("qty_data", JSON.toJSONString(itemList));
                    startActivityForResult(intent, 402);
                } else {
                    Intent intent = new Intent(ErpAfterScanV3Activity.this, AfterScanQuantityDispatchActivity.class);
                    intent.putExtra("return", item.qty);
                    intent.putExtra("defective", item.defective_qty);
                    startActivityForResult(intent, 401);
                }

            }

            @Override
            public void onSkuQtyPlus(int position, ExpressPackage item) {
                // The adapter passes back the package it changed; it replaces the same slot in
                // mPackts, and totals, list and picture area are redrawn.
                mPackts.set(position, item);
                updateTotalCount();
                refreshAsId();
            }

            @Override
            public void onSkuQtyMinus(int position, ExpressPackage item) {
                mPackts.set(position, item);
                updateTotalCount();
                refreshAsId();
            }
        });

        // After this loop, the adapter's checked row is the last active package, and mAsId holds
        // the as_id of the last package in the list.
        for (int i = 0; i < mPackts.size(); i++) {
            ExpressPackage expressPackage = mPackts.get(i);
            if (expressPackage.is_activite) {
                mAdapter.setLastCheckPositipon(i);
            }
            mAsId = expressPackage.as_id;
        }
        mAdapter.setData(mPackts);
        mAdapter.expendAll();

        mPicPickHeleper = PictureSelectorHelper.getInstance();
        mPicPickHeleper.init(this);
        mAddPicBtn = findViewById(R.id.layout_pic);
        mAddPicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the picker for only as many pictures as remain under the limit, e.g. 9 - 4
                // = 5 after four have been added.
                mPicPickHeleper.choosePic(ErpAfterScanV3Activity.this, 9 - mPicCount);
            }
        });

        // Without an as_id, any picked pictures are dropped and the picture area is hidden,
        // because pictures are uploaded under an as_id.
        if (TextUtils.isEmpty(mAsId)) {
            if (mLocalMediaList != null) {
                mLocalMediaList.clear();
            }
            mPicLayout.setVisibility(View.GONE);
        } else {
            mPicLayout.setVisibility(View.VISIBLE);
        }

    }

    private void initValue() {
        setPageTitle("售后扫描");
        // The express field is focused last, so it ends up with focus and the first scan is read
        // as a lookup key.
        setFocus(skuEdit, false);
        setFocus(questionTypeEdit, false);
        setFocus(expressIdEdit);

        // The weight input shows only with weight-to-quantity enabled and not in by-each mode;
        // resetValue applies the same rule.
        mWeightInputView.setVisibility(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) && !isByEach ? View.VISIBLE : View.GONE);

        // Loads the disabled actions and question types from the server; if this fails, both keep
        // their empty defaults.
        getDefaultSetting();

    }

    /**
     * Common redraw after any change to mPackts: picture area, active row, adapter data, package
     * count and totals.
     */
    private void refreshAsId() {
        //pic
        if (TextUtils.isEmpty(mAsId)) {
            mLocalMediaList.clear();
            mPicLayout.setVisibility(View.GONE);
        } else {
            mPicLayout.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < mPackts.size(); i++) {
            ExpressPackage expressPackage = mPackts.get(i);
            if (expressPackage.is_activite) {
                mAdapter.setLastCheckPositipon(i);
            }
            mAsId = expressPackage.as_id;
        }
        mAdapter.setData(mPackts);
        mAdapter.expendAll();

        tv_num.setText("(" + mPackts.size() + ")");
        updateTotalCount();
    }

    private void setUpIat() {
        // Speech recognition fills the remark field with the recognized text, which replaces any
        // text already there; errors are ignored.
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String text) {
                if (null != backup_edit) {
                    backup_edit.setText(text);
                }
                UMengEvent.xunfeiOcr("售后扫描");
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    private long cpSkuTs;

    /**
     * Returns the screen to its initial state: lookup type, active line and package, packages,
     * inputs, totals, shop, pictures, menu selection and question type.
     */
    private void resetValue() {
        mSearchType = 1;
        mKeyTypeTV.setText("快递单号");
        mActiveExpressSku = null;
        mActiveExpressPackage = null;
        mPackts.clear();
        expressIdEdit.setText("");
        skuEdit.setText("");
        backup_edit.setText("");
        showErrorMsg("");
        promptMsg.setText("");
        mShopNameTv.setText("");
        curShopId = "";
        curShopName = "";
        tv_register_r_all.setText("0");
        tv_r_qty_all.setText("0");
        tv_qty_all.setText("0");
        tv_num.setText("(0)");
        tv_change_flag.setVisibility(View.GONE);
        tv_skuInfo.setText("-");
        tv_bins.setText("-");
        tv_amount.setText("0");
        tv_stock.setText("0");
        tv_register_r.setText("0/0");
        sku_item_img.setImageResource(com.tortarel.JustErp.lib.logic.R.drawable.erp_msg_logo);
        tv_qty.setText("0");
        qtyEdit.setText("");
        qtyEdit.setHint("");
        mWeightInputView.getEditor().setText("");
        mWeightInputView.setVisibility(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) && !isByEach ? View.VISIBLE : View.GONE);
        // Focus goes back to the express field, so the next scan starts a new lookup.
        setFocusAndSetText(expressIdEdit, "");
        // mAsId is cleared before refreshAsId, so the picture area is hidden and the picked
        // pictures are dropped.
        mAsId = "";
        refreshAsId();
        // Detaches the picture views through their delete buttons and resets the picture count.
        removePicView();

        if (mMenuPop != null) {
            mMenuPop.reset();
        }

        questionTypeEdit.setText("");
        mQuestionIndex = 0;

    }

    /**
     * Adds qty to the active line. For lines other than "换货", the amount is capped at register_qty
     * and the excess goes to fullSku. For example, register 3, current 2 and qty 4 give 6 > 3, so
     * the line becomes 3 and fullSku receives 4 - (3 - 2) = 3. Exchange lines add without a cap.
     */
    private void checkQty(int qty) {
        if (!mActiveExpressSku.getType().equalsIgnoreCase("换货")) {
            if (mActiveExpressSku.qty + qty > mActiveExpressSku.register_qty) {
                int l = qty - (mActiveExpressSku.register_qty - mActiveExpressSku.qty);
                mActiveExpressSku.qty = mActiveExpressSku.register_qty;
                fullSku(l);
            } else {
                mActiveExpressSku.qty += qty;
            }
        } else {
            mActiveExpressSku.qty += qty;
        }

        // Clears quantity and weight, returns focus to the goods field for the next scan, and
        // redraws the line details and list.
        qtyEdit.setText("");
        qtyEdit.setHint("");
        mWeightInputView.getEditor().setText("");
        setFocusAndSetText(skuEdit, "");
        showSkuInfo();
        refreshAsId();
    }


    /**
     * Spreads leftover quantity over other lines with the same sku_id and type across all
     * packages. A line without a requested amount (register_qty <= 0) takes the whole remainder. A
     * line below its request is topped up, e.g. remainder 3 on a line with register 2 and qty 0
     * leaves 1 for later lines. Full lines are skipped.
     */
    private void fullSku(int qty) {// 退换商品
        for (ExpressPackage pack : mPackts) {
            for (ExpressSku sku : pack.items) {
                if (sku.sku_id.equalsIgnoreCase(mActiveExpressSku.sku_id) && sku.getType().equalsIgnoreCase(mActiveExpressSku.getType())) {
                    if (sku.register_qty <= 0) {
                        // 进行商品数累加
                        sku.qty += qty;
                        qty = 0;
                    } else if (sku.qty < sku.register_qty) {
                        // 先判断是否超过申请数
                        if (sku.qty + qty > sku.register_qty) {
                            if (sku.register_qty > 0) {
                                qty -= (sku.register_qty - sku.qty);
                                sku.qty = sku.register_qty;
                            } else {
                                sku.qty += qty;
                                qty = 0;
                            }
                        } else {
                            sku.qty += qty;
                            qty = 0;
                        }
                    } else {
                        continue;
                    }
                    // Each line that receives quantity becomes active and its package is selected,
                    // so the display follows the last line that was filled.
                    mActiveExpressSku = sku;
                    mActiveExpressPackage = pack;
                    reflashAcitivte(pack);
                    // Stops as soon as the remainder is used up; later matching lines are not
                    // touched.
                    if (qty == 0) {
                        return;
                    }
                }
            }
        }
        // Whatever remains once no matching line can take it is added to the current active line,
        // even above its register_qty.
        if (0 < qty) {
            mActiveExpressSku.qty += qty;
        }
    }

    /**
     * Maps mSearchType to the key name ScaningSearchV2 expects; unknown values fall back to "l_id"
     * like the express type.
     */
    private String getSearchTypeEnum() {
        String type = "l_id";
        switch (mSearchType) {
            case CODE_EXP:
            default:
                type = "l_id";
                break;
            case CODE_PHONE:
                type = "mobile";
                break;
            case CODE_INNER_ORDER:
                type = "o_id";
                break;
            case CODE_INTERNATIONAL_EXP:
                type = "l_international_id";
                break;
            case CODE_ONLINE_ORDER:
                type = "so_id";
                break;
        }
        return type;
    }

    /**
     * Starts a lookup: it clears hasAsInfo and the shop first, so that a failed lookup does not
     * keep the previous result's flag, and strips every space from the key.
     */
    private void expressIdEnter(final String expressId) {
        hasAsInfo = false;
        curShopId = "";
        curShopName = "";
        final List<Object> items = new ArrayList<>();
        items.add(expressId.replaceAll(" ", ""));
        items.add(getSearchTypeEnum());
        JustRequestUtil.post(this, "/mobile/service/aftersale/pda.aspx", "ScaningSearchV2", items,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object object, String successRsp) {
                        // An empty body is ignored, which leaves the screen unchanged.
                        if (!StringUtil.isEmpty(object.toString())) {
                            showErrorMsg("");
                            SearchResponse response = JSONObject.parseObject(object.toString(), SearchResponse.class);
                            dealWithAsList(expressId, response, successRsp);

                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String rsp) {
                        // On failure the express field is cleared and refocused, so the operator
                        // can scan again.
                        DialogJst.showError(ErpAfterScanV3Activity.this, rsp, 2);
                        setFocusAndSetText(expressIdEdit, "");
                    }
                });
    }

    /**
     * Applies a lookup reply. The package list is replaced, the question type and shop are filled
     * from it, an abnormal note is spoken, and batch data is requested when enabled. An
     * unsuccessful reply only shows its message and keeps the previous packages.
     */
    private void dealWithAsList(String expressId, SearchResponse response, String rsp) {
        if (null != response && response.IsSuccess) {
            mPackts.clear();
            List<ExpressPackage> packs = response.Data;
            String msg = "";
            String oIds = "";
            if (null != packs && !packs.isEmpty()) {
                hasAsInfo = true;
                mPackts.addAll(packs);
                tv_num.setText("(" + mPackts.size() + ")");
                for (ExpressPackage ep : packs) {
                    // Builds a comma-joined order list with a trailing comma, e.g. "101,102,",
                    // which is sent to GetAfterSaleItemBatchs.
                    oIds += ep.o_id + ",";
                    mAsId = ep.as_id;
                    // Only the first note containing "异常售后单" is kept and spoken.
                    if (StringUtil.isEmpty(msg) && StringUtil.containsIgnoreCase(ep.getNode(), "异常售后单")) {
                        msg = ep.getNode();
                    }

                    // Copies the package's o_id and as_id onto its lines, because matching and
                    // saving later compare these fields on the line itself.
                    for (ExpressSku item : ep.items) {
                        item.o_id = ep.o_id;
                        item.as_id = ep.as_id;
                    }
                    // With several packages, the shop of the last one is shown.
                    curShopId = ep.shop_id;
                    curShopName = ep.shop_name;
                    mShopNameTv.setText(curShopName);
                }
            } else {
                hasAsInfo = false;
            }

            if (StringUtil.isNotEmpty(msg)) {
                speak(msg, 1.5f);
            }

            refreshAsId();
            setFocusAndSetText(skuEdit, "");

            // The express number is kept in the prompt only when an express-number lookup found
            // nothing; changeExpInner later reads it back from this text.
            if (getSearchTypeEnum().equals("l_id")) {
                if (null == mPackts || mPackts.isEmpty()) {
                    promptMsg.setText("快递单号：" + expressId);
                } else {
                    promptMsg.setText(null);
                }
            } else {
                promptMsg.setText(null);
            }


            //获取批次号
            if (StringUtil.isNotEmpty(oIds)) {
                // Batch data is fetched only when production batches are enabled and at least one
                // order id was collected.
                if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {
                    loadBatchList(oIds);
                }
            }

            // The question type is prefilled only when exactly one package matched; otherwise the
            // field is cleared.
            if (mPackts.size() == 1) {
                ExpressPackage pack = mPackts.get(0);
                questionTypeEdit.setText(pack.question_type);
            } else {
                questionTypeEdit.setText("");
            }
        } else {
            DialogJst.showError(this, response != null ? response.Message : rsp, 2);
        }
    }

    /**
     * The raw text is checked against the photo codes, while the lookup uses the value from
     * Utility.formatSkuId; an empty formatted value only clears and refocuses the field.
     */
    private void goodsIdEnter() {
        cpSkuTs = System.currentTimeMillis();
        final String barcode = skuEdit.getText().toString().trim();
        final String value = Utility.formatSkuId(skuEdit);
        // The photo codes open the camera only when image recognition is enabled; otherwise they
        // are looked up like any other barcode.
        if ((barcode.equalsIgnoreCase("-photograph-") || barcode.equalsIgnoreCase("-photograph2-")) && _WMSSetting.AppImageRecognition) {
            takePhoto2();
            setFocusAndSetText(skuEdit, "");
        } else {
            if (value == null || value.trim().equals("")) {
                setFocusAndSetText(skuEdit, "");
            } else {
                loadSkuInfo(value);
            }

        }
    }

    /**
     * 加载商品信息
     */
    private void loadSkuInfo(final String skuId) {
        // Resets the combination progress before each lookup, so a new scan starts from the first
        // sub-SKU.
        combineSubSkuIndex = 0;
        combineTips = "";
        CommonRequest.getSkuInfo(this, skuId, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxinfo) {
                if (null != ajaxinfo) {// 信息查询成功
                    if (ajaxinfo.IsSuccess) {// 有效的商品
                        try {
                            mSkuInfo = (SkuInfo) ajaxinfo.Obj;
                            if (null == mSkuInfo) {
                                DialogJst.showError(mBaseActivity, "服务器返回数据异常，请退出重试", 3);
                                cpSkuTs = 0;
                                return;
                            }
                            // A combination SKU with sub-items is loaded one sub-SKU at a time
                            // under a loading dialog, and the steps below are skipped.
                            if (mSkuInfo.isCombine() && null != mSkuInfo.items && !mSkuInfo.items.isEmpty()) {
                                DialogJst.startLoading(ErpAfterScanV3Activity.this);
                                enterCombineSkuProcess();
                                return;
                            }

                            // A barcode that maps to several SKU codes opens a picker with request
                            // 105. The choice sets isChooseSkuCode and runs goodsIdEnter again, so
                            // this branch is skipped once.
                            if (mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                                Intent _intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("skuCodeItems", "1");
                                _intent.putExtras(bundle);
                                _intent.setClass(ErpAfterScanV3Activity.this, ErpSkuListActivity.class);
                                String manyString = JSONArray.toJSONString(mSkuInfo.skuCodeItems);
                                JustSP.get().saveTempData(manyString);
                                startActivityForResult(_intent, 105);
                                setFocusAndSetText(skuEdit, "");
                                cpSkuTs = 0;
                                return;
                            } else {
                                isChooseSkuCode = false;//选了一个后清除
                            }

                            // In weight-to-quantity mode, a non-serial SKU with zero weight is
                            // rejected, because no quantity could be derived from a weight.
                            if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) && !mSkuInfo.isSn && !mSkuInfo.IsSkuSN && !isByEach && mSkuInfo.Weight == 0) {
                                DialogJst.showError(mBaseActivity, "商品编码：" + mSkuInfo.SkuId + "，无重量，请在商品资料中维护商品净重", 3);
                                setFocusAndSetTextNoDelay(skuEdit, "");
                                cpSkuTs = 0;
                            } else {
                                // With serial numbers active and forced serial scanning, a plain
                                // code of a serial-tracked SKU is rejected. A serial scan under
                                // control status 3 first checks its bin through loadSkuSnBins.
                                // Every other case goes straight to appendSku as "退货".
                                if (WmsConfig.getInstance().getConfig().SkuSnActivated) {
                                    if (WmsConfig.getInstance().getConfig().PurchaseInMustScanSN && !mSkuInfo.isSkuSn() && mSkuInfo.IsSerialNumber) {
                                        DialogJst.showError(mBaseActivity, "开启进仓强制扫描唯一码，请扫描唯一码/序列号", 3);
                                        setFocusAndSetText(skuEdit, "");
                                    } else if (WmsConfig.getInstance().getConfig().PurchaseInMustScanSN && mSkuInfo.isSkuSn() && mSkuInfo.IsSerialNumber && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                                        loadSkuSnBins(mSkuInfo.srcScanTxt);
                                    } else {
                                        appendSku(skuId, "退货");
                                    }


                                } else {
                                    appendSku(skuId, "退货");
                                }
                            }

                        } catch (Exception e) {
                            DialogJst.stopLoading();
                            DialogJst.showError(mBaseActivity, e, 4);
                        }
                    } else {
                        skuEdit.setText("");
                        DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
                        cpSkuTs = 0;
                    }
                } else {
                    skuEdit.setText("");
                    DialogJst.showError(mBaseActivity, "数据异常，请重试", 3);
                    cpSkuTs = 0;
                }
            }
        });

    }

    /**
     * Loads combination sub-SKUs one at a time: each reply, good or bad, moves the index forward
     * and calls this method again, and the chain ends when the index passes the end of
     * mSkuInfo.items.
     */
    private void enterCombineSkuProcess() {
        if (combineSubSkuIndex >= mSkuInfo.items.size()) {
            DialogJst.stopLoading();
            return;
        }

        final SkuInfo item = mSkuInfo.items.get(combineSubSkuIndex);
        //逐个获取组合装子商品信息
        List<Object> items = new ArrayList<>();
        items.add(item.SkuId);
        // The current express number is sent with the SKU, so the server can match the line to the
        // lookup.
        items.add(expressIdEdit.getText().toString().trim().replaceAll(" ", ""));
        JustRequestUtil.post(getApplicationContext(), "/mobile/service/aftersale/pda.aspx", "ScaningLoadSkuInfo",
                items, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object object, String successRsp) {
                        String value = object.toString();
                        if (null == value || value.equals("")) {
                            DialogJst.showError(ErpAfterScanV3Activity.this, "数据异常 " + successRsp, 2);
                            cpSkuTs = 0;
                        } else if (value.startsWith("E")) {// 异常信息
                            showErrorMsg(value);
                            playAir();
                            cpSkuTs = 0;
                        } else {
                            ExpressSku sku = JSONObject.parseObject(value, ExpressSku.class);
                            appendSkuAfterCombineCheck(sku, item, "退货");
                            //走数量录入
                            checkQty(item.src_qty.intValue());
                        }
                        combineSubSkuIndex++;
                        enterCombineSkuProcess();
                    }

                    @Override
                    public void onFailure(int statusCode, String rsp) {
                        DialogJst.showError(ErpAfterScanV3Activity.this, rsp, 2);
                        cpSkuTs = 0;

                        combineSubSkuIndex++;
                        enterCombineSkuProcess();
                    }
                });
    }

    /**
     * Prepares a combination sub-SKU line. Disabled sub-SKUs are added to combineTips, which is
     * shown once the last sub-SKU is reached; then the line is merged through setLocalData using
     * the sub-SKU's own id.
     */
    private synchronized void appendSkuAfterCombineCheck(ExpressSku item, SkuInfo skuInfo, String type) {//组合商品子商品
        item.qty = 0;
        item.properties_value = skuInfo.PropertiesValue;
        item.type = type;
        if (item.enabled == -1) {//商品资料被禁用
            combineTips = combineTips + item.sku_id + ", ";
        }
        if (StringUtil.isNotEmpty(combineTips)) {
            if (combineSubSkuIndex >= mSkuInfo.items.size() - 1) {// 扫描到组合装的最后一个
                showErrorMsg(combineTips + "商品资料禁用");
            }
        }
        setLocalData(item, type, skuInfo.SkuId);
        showSkuInfo();
    }

    /**
     * Adds a scanned single SKU of the given type. A serial already recorded on any line is
     * rejected. Otherwise ScaningLoadSkuInfo returns the line, which is merged through
     * setLocalData, with a serial line first looking up its after-sale package.
     */
    private synchronized void appendSku(final String skuId, final String type) {// 追加商品
        List<String> skus = new ArrayList<>();
        for (ExpressPackage p : mPackts) {
            for (ExpressSku sku : p.items) {
                skus.addAll(sku.skusns);
            }
        }

        // Every serial recorded on any line of any package is checked, so the same serial cannot
        // be counted twice in one session.
        if (skus.contains(skuId)) {
            showErrorMsg("唯一码[" + skuId + "]已扫描!");
            playAir();
            cpSkuTs = 0;
            return;
        } else {
            showErrorMsg("");
        }


        List<Object> items = new ArrayList<>();
        items.add(skuId);
        items.add(expressIdEdit.getText().toString().trim().replaceAll(" ", ""));
        JustRequestUtil.post(this, "/mobile/service/aftersale/pda.aspx", "ScaningLoadSkuInfo",
                items, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object object, String successRsp) {
                        String value = object.toString();
                        if (null == value || value.equals("")) {
                            DialogJst.showError(ErpAfterScanV3Activity.this, "数据异常 " + successRsp, 2);
                            cpSkuTs = 0;
                        } else {
                            if (value.startsWith("E")) {// 异常信息
                                showErrorMsg(value);
                                playAir();
                                cpSkuTs = 0;
                            } else {
                                ExpressSku sku = JSONObject.parseObject(value, ExpressSku.class);

                                // The serial flag is taken from the last getSkuInfo result when it
                                // refers to the same SKU id.
                                if (mSkuInfo != null && StringUtil.equalsIgnoreCase(mSkuInfo.SkuId, sku.sku_id)) {
                                    sku.is_sku_sn = mSkuInfo.isSkuSn();
                                }

                                // For a serial-tracked line, the scanned code itself is the serial
                                // and is recorded on the line.
                                if (sku.is_sku_sn) {
                                    sku.addSkuSns(skuId);
                                }
                                sku.qty = 0;
                                sku.properties_value = sku.spec;
                                sku.type = type;
                                if (sku.enabled == -1) {//商品资料被禁用
                                    showErrorMsg("商品资料禁用");
                                }
                                // Serial lines first run searchAftersalesku to find their
                                // after-sale package; setLocalData runs from its callback after
                                // success or failure.
                                if (sku.is_sku_sn) {
                                    searchAftersalesku(sku, String.valueOf(sku.o_id), sku.sku_id, new Runnable() {
                                        @Override
                                        public void run() {
                                            setLocalData(sku, type, skuId);
                                        }
                                    });
                                } else {
                                    setLocalData(sku, type, skuId);
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String rsp) {
                        DialogJst.showError(ErpAfterScanV3Activity.this, rsp, 2);
                        cpSkuTs = 0;
                    }
                });
    }

    /**
     * Merges a loaded line into mPackts. An existing matching line is reused; otherwise the new
     * line is added to the active package (exchange) or to a package marked "系统自动判断". Then the
     * quantity step runs, by serial, by each, or by moving focus to the quantity input.
     */
    private void setLocalData(ExpressSku item, String type, String skuId) {
        // 在售后请求成功后的回调中合并商品
        ExpressSku preSku = getScanedSku(item, type);
        if (null == preSku) {
            // A line that belongs to no order cannot be created when the server has disabled
            // "创建无信息件售后单"; the scan stops here.
            if (disabledActionList.contains("创建无信息件售后单")) {
                showErrorMsg("无创建无信息件售后单权限！");
                cpSkuTs = 0;
                return;
            }
            // 非售后商品
            preSku = item;
            preSku.type = type;
            DebugLog.d(TAG, "非售后商品-1：" + preSku.sku_id);
            // After a lookup that found packages, a line outside them is added but announced: a
            // toast for combinations, spoken text otherwise.
            if (hasAsInfo) {
                if (mSkuInfo != null && mSkuInfo.isCombine()) {
                    ToastUtil.getInstance().showToast("[" + skuId + "]" + "不是订单退货商品");
                } else {
                    speak("不是订单退货商品", 1.5f);
                }
            }
        } else {
            // A match plays the end sound, but for a combination only on its last sub-SKU, so each
            // combination scan gives one sound.
            if (mSkuInfo != null && mSkuInfo.isCombine()) {
                //组合装---最后一个
                if (combineSubSkuIndex >= mSkuInfo.items.size() - 1) {
                    SoundUtil.getInstance().playEnd();
                    DebugLog.d(TAG, "setLocalData 组合装最后playEnd");
                }
            } else {
                SoundUtil.getInstance().playEnd();
                DebugLog.d(TAG, "setLocalData 正常商品");
            }
        }

        // Exchange lines are added to the active package only; with no active package, the line
        // still becomes the active line without being placed in any package.
        if (TextUtils.equals(type, "换货")) {
            if (this.mActiveExpressPackage != null) {
                this.mActiveExpressPackage.addItem(preSku);
            }
        } else {
            // A line counts as already listed when a row has the same sku_id, o_id and type; in
            // that case no package is changed.
            boolean hasSku = false;
            for (int i = 0; i < mPackts.size(); i++) {
                for (int j = 0; j < mPackts.get(i).items.size(); j++) {
                    if (TextUtils.equals(mPackts.get(i).items.get(j).sku_id, preSku.sku_id)
                            && preSku.o_id == mPackts.get(i).items.get(j).o_id
                            && TextUtils.equals(preSku.getType(), mPackts.get(i).items.get(j).getType())) {
                        hasSku = true;
                    }
                }
            }
            if (!hasSku) {
                // Lines not yet listed go into every existing "系统自动判断" package the loop meets; a
                // new one is created only when there is none.
                boolean newPack = true; // 用来标记此商品是否存在于当前的挂件单中,true表示不存在,false表示存在
                for (ExpressPackage pack : mPackts) {
                    if ("系统自动判断".equals(pack.order_remark)) {
                        // A line whose status is "Checkout" has its quantity set to 0 before it is
                        // added.
                        if (!StringUtil.isEmpty(preSku.status) && preSku.status.equalsIgnoreCase("Checkout")) {//非退货入仓 数量置零
                            preSku.qty = 0;
                        }
                        pack.addItem(preSku);
                        this.mActiveExpressPackage = pack;
                        newPack = false;
                    }
                }

                if (newPack) {
                    this.mActiveExpressPackage = new ExpressPackage();
                    this.mActiveExpressPackage.l_id = expressIdEdit.getText().toString().trim().replaceAll(" ", "");
                    this.mActiveExpressPackage.order_remark = "系统自动判断";
                    this.mActiveExpressPackage.o_id = item.o_id;
                    if (!StringUtil.isEmpty(preSku.status) && preSku.status.equalsIgnoreCase("Checkout")) {//非退货入仓 数量置零
                        preSku.qty = 0;
                    }
                    this.mActiveExpressPackage.addItem(preSku);
                    // The new catch-all package is inserted at position 0, so it appears first in
                    // the list.
                    mPackts.add(0, this.mActiveExpressPackage);// 最新添加的放最上面
                }
                reflashAcitivte(this.mActiveExpressPackage);
            }
        }

        mActiveExpressSku = preSku;
        showSkuInfo();

        // A serial scan records the serial and adds exactly 1. By-each mode also adds 1, except
        // for combinations, whose quantity comes from src_qty. Otherwise focus moves to the weight
        // or quantity input.
        if (item.is_sku_sn) {
            preSku.addSkuSns(skuId);
            checkQty(1);
        } else if (isByEach && (mSkuInfo == null || !mSkuInfo.isCombine())) {
            checkQty(1);
        } else {
            if (mSkuInfo == null || !mSkuInfo.isCombine()) {
                setFocus(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) ? mWeightInputView.getEditor() : qtyEdit);
            }

        }

        refreshAsId();


        // Reports how long the scan took from the enter key to here, once, and then clears the
        // timestamp.
        if (cpSkuTs > 0) {
            DebugLog.d("after_scan_sku", "cost: " + (System.currentTimeMillis() - cpSkuTs));
            UMengEvent.afterScanSkuCost(System.currentTimeMillis() - cpSkuTs);
            cpSkuTs = 0;
        }

    }

    /**
     * Finds an existing line matching the loaded line by SKU id or recorded serial. The active
     * package is searched first, then all packages. Only types "退货", "维修" and "其它" can match, so
     * exchange lines always get null.
     */
    private ExpressSku getScanedSku(ExpressSku item, String type) {
        List<String> other = new ArrayList<>(Arrays.asList("退货", "维修", "其它"));
        boolean isQT = other.contains(type);
        //先遍历小篮子
        if (mActiveExpressPackage != null) {
            for (ExpressSku sku : mActiveExpressPackage.items) {
                if (sku.sku_id.equalsIgnoreCase(item.sku_id) || sku.skusns.contains(item.sku_id)) {
                    if (isQT) {
                        // For a serial-tracked loaded line, a match must also have the same o_id;
                        // non-serial lines match on id alone.
                        if (!item.is_sku_sn || (sku.o_id == item.o_id)) {
                            // is_sku_sn_intemp tells whether the match came through a recorded
                            // serial rather than the SKU id.
                            sku.is_sku_sn_intemp = sku.skusns.contains(item.sku_id);
                            return sku;//小篮子命中
                        }
                    }
                }
            }
        }

        for (ExpressPackage pack : mPackts) {
            for (ExpressSku sku : pack.items) {
                if (sku.sku_id.equalsIgnoreCase(item.sku_id) || sku.skusns.contains(item.sku_id)) {
                    if (isQT) {
                        if (!item.is_sku_sn || (sku.o_id == item.o_id)) {
                            sku.is_sku_sn_intemp = sku.skusns.contains(item.sku_id);
                            return sku;//大篮子命中
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 将请求返回的售后信息合并到当前的集合中
     */
    private void mergeAsPacks(List<ExpressPackage> packs) {
        if (null == packs || packs.isEmpty()) {
            return;
        }
        if (null == mPackts) {
            mPackts = new ArrayList<>();
            mPackts.addAll(packs);
            return;
        }
        for (ExpressPackage asPack : packs) {// 请求返回的售后单
            if (mPackts.contains(asPack)) {
                List<ExpressSku> items = mPackts.get(mPackts.indexOf(asPack)).items;
                for (ExpressSku item : asPack.items) {
                    if (!items.contains(item)) {// 没有需要添加
                        items.add(item);
                    }
                }
            } else {
                mPackts.add(asPack);
            }
        }
        refreshAsId();
    }

    /**
     * 根据查询ScaningLoadSkuInfo获取的商品信息在oid下查询售后单信息
     */
    private void searchAftersalesku(final ExpressSku sku, String o_id, final String skuId, final Runnable callback) {
        List<Object> items = new ArrayList<>();
        items.add(o_id);
        items.add(skuId);
        JustRequestUtil.post(this, "/mobile/service/aftersale/pda.aspx", "ScaningAftersaleSku",
                items, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object object, String successRsp) {
                        try {
                            if (!StringUtil.isEmpty(object.toString())) {
                                List<ExpressPackage> packs = JSONArray.parseArray(object.toString(), ExpressPackage.class);
                                if (null != packs && !packs.isEmpty()) {
                                    // hasAsId marks the scanned line as belonging to an after-sale
                                    // order; hasAsInfo is not changed here.
                                    sku.hasAsId = true;
                                    for (ExpressPackage ep : packs) {
                                        for (ExpressSku item : ep.items) {
                                            item.o_id = ep.o_id;
                                            item.as_id = ep.as_id;
                                        }
                                    }

                                    for (ExpressPackage pack : packs) {
                                        // Only the first package with the scanned line's o_id is
                                        // changed, and within it only the first row with the same
                                        // sku_id.
                                        if (pack.o_id == sku.o_id) {
                                            for (int i = 0; i < pack.items.size(); i++) {
                                                pack.items.get(i).o_id = pack.o_id;
                                                if (pack.items.get(i).sku_id.equals(sku.sku_id)) {
                                                    sku.amount = pack.items.get(i).amount;
                                                    sku.o_id = pack.o_id;
                                                    sku.as_id = pack.as_id;
                                                    sku.register_qty = pack.items.get(i).register_qty;
                                                    sku.r_qty = pack.items.get(i).r_qty;
                                                    sku.name = pack.items.get(i).name;
                                                    // Putting the scanned object itself into the package
                                                    // means later quantity changes on the active line
                                                    // show in that package's row.
                                                    pack.items.set(i, sku);
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                    mergeAsPacks(packs);
                                    tv_num.setText("(" + mPackts.size() + ")");
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (callback != null) {
                            callback.run();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String rsp) {
                        DialogJst.showError(ErpAfterScanV3Activity.this, rsp, 2);
                        if (callback != null) {
                            callback.run();
                        }

                    }
                });
    }

    /**
     * 切换当前选中的挂件单
     */
    private void reflashAcitivte(ExpressPackage pack) {
        // 与当前挂件单相同的设为选中，其余不选中
        for (ExpressPackage ep : mPackts) {
            ep.is_activite = TextUtils.equals(ep.as_id, pack.as_id) && ep.o_id == pack.o_id;
        }
        pack.is_activite = true;
        refreshAsId();
    }

    /**
     * 绑定售后单数据中第一级商品的数据
     */
    private void showSkuInfo() {
        if (null == this.mActiveExpressSku) {
            return;
        }
        tv_change_flag.setVisibility(this.mActiveExpressSku.getType().equalsIgnoreCase("换货")
                ? View.VISIBLE : View.GONE);
        tv_skuInfo.setText(String.format("%s %s/%s", this.mActiveExpressSku.sku_id,
                StringUtil.isEmpty(this.mActiveExpressSku.name) ? this.mActiveExpressSku.sku_name : this.mActiveExpressSku.name,
                StringUtil.isEmpty(this.mActiveExpressSku.spec) ? this.mActiveExpressSku.properties_value : this.mActiveExpressSku.spec));
        tv_bins.setText(mActiveExpressSku.bins == null ? "-" : mActiveExpressSku.bins);
        tv_amount.setText(this.mActiveExpressSku.amount == null ? "0" : this.mActiveExpressSku.amount);
        // Shows requested/received as "register/r_qty", e.g. "3/1".
        tv_register_r.setText(String.format("%d/%d", this.mActiveExpressSku.register_qty,
                this.mActiveExpressSku.r_qty));
        tv_qty.setText(String.format("%d", this.mActiveExpressSku.qty));
        tv_stock.setText(String.format("%d", this.mActiveExpressSku.stock));
        // The image is loaded only when the line has a picture URL; otherwise the previous image
        // stays.
        if (!StringUtil.isEmpty(mActiveExpressSku.pic)) {
            gotoShowImgActUrl(this.mActiveExpressSku.pic, sku_item_img, false);
        }
        updateTotalCount();

    }

    /**
     * Sums requested, received and scanned quantities over every line of every package for the
     * three totals.
     */
    private void updateTotalCount() {
        int total = 0;
        int total_r = 0;
        int total_q = 0;
        for (ExpressPackage pack : mPackts) {
            for (ExpressSku sku : pack.items) {
                total += sku.register_qty;
                total_r += sku.r_qty;
                total_q += sku.qty;
            }
        }
        tv_register_r_all.setText(String.format("%d", total));
        tv_r_qty_all.setText(String.format("%d", total_r));
        tv_qty_all.setText(String.format("%d", total_q));
    }

    /**
     * 选择问题类型
     */
    private void showQuestion() {
        if (asQuestionList == null) return;
        if (asQuestionList.length > 30) {
            JustSP.get().saveTempData(JSON.toJSONString(asQuestionList));
            RouterUtil.startActivityForResult(this, "/wms/afterSale/question", 201);
            return; //跳转问题选择页面
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择问题类型");
        //    设置一个下拉的列表选择项
        builder.setSingleChoiceItems(asQuestionList, mQuestionIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mQuestionIndex = which;
                questionTypeEdit.setText(asQuestionList[mQuestionIndex]);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * An empty message does nothing, so calls with "" do not clear an earlier error. A message
     * about disabled SKU data also plays a warning sound before the error dialog.
     */
    private void showErrorMsg(String msg) {
        if (StringUtil.isEmpty(msg)) return;

        if (msg.contains("商品资料禁用")) {
            WaveSound.getInstance().playSkuForbid(mBaseContext);
            DebugLog.d(TAG, "setPromptMsg 商品禁用");
        }
        DialogJst.showError(this, msg, 3);
        DebugLog.d(TAG, "setPromptMsg " + msg);
    }

    /**
     * Builds the save request from mPackts and submits it. It needs at least one package and at
     * least one line with qty above 0. When lines exceed their requested amount after a successful
     * lookup, the operator must confirm first.
     */
    private void saveData() {
        if (mPackts.size() == 0) {
            showToast("退货商品为空，不能执行此操作!");
            // isConfirming is cleared on this early exit, so the confirm button keeps working.
            isConfirming = false;
            return;
        }
        boolean valid = false; // 用来标识至少有一件商品的退货数量不为0
        JSONObject json = new JSONObject();
        json.put("remark", backup_edit.getText().toString());

        String l_id = expressIdEdit.getText().toString().trim().replaceAll(" ", "");
        // Only the express and phone types add a key to the body; the order-number and
        // international types add none.
        switch (mSearchType) {
            case CODE_EXP:
                json.put("l_id", l_id);
                break;
            case CODE_PHONE:
                json.put("receiver_mobile_en", l_id);
                break;
            case CODE_INNER_ORDER:
                break;
            case CODE_ONLINE_ORDER:
                break;
        }

        String msg = "";
        for (ExpressPackage pack : mPackts) {
            // A package with no company id takes owner_co_id from config, using the second part
            // when it contains a comma, e.g. "5,8" gives "8".
            if (StringUtil.isEmpty(pack.co_id) || "0".equals(pack.co_id)) {
                String _co_id = AppConfig.getMapVal("owner_co_id");
                if (_co_id.contains(",")) {
                    pack.co_id = _co_id.split(",")[1];
                } else {
                    pack.co_id = _co_id;
                }
            }
            // Collects the SKUs whose scanned quantity exceeds the request; the package is added
            // to the warning only when at least one SKU was appended.
            String temp = "售后单" + pack.as_id;
            for (ExpressSku sku : pack.items) {
                if (sku.qty > sku.register_qty) {
                    temp += ", 商品[" + sku.sku_id + "]";
                }
                if (sku.qty > 0) {// 只要有一件有数量即可
                    valid = true;
                }
            }
            if (temp.contains("商品")) {
                msg += temp + "\n";
            }

            // A non-empty question type overwrites each package's own type where it differs and
            // flags the package as changed.
            String question_type = questionTypeEdit.getText().toString().trim();
            if (StringUtil.isNotEmpty(question_type) && !StringUtil.equals(pack.question_type, question_type)) {
                pack.question_type = question_type;
                pack.isModifyQuestionType = true;
            }
        }
        String question_type = questionTypeEdit.getText().toString().trim();
        if (StringUtil.isNotEmpty(question_type)) {
            json.put("question_type", question_type);
            json.put("isModifyQuestionType", true);
        }

        json.put("groups", mPackts);
        json.put("autoconfirmreturn", JustSP.get().getBoolean("as_set_back_confirm"));
        json.put("autoconfirmexchange", JustSP.get().getBoolean("as_set_change_confirm"));

        // Shop fields are sent only when no after-sale package was found, i.e. for lines that
        // belong to no order.
        if (!hasAsInfo) {
            json.put("shopId", curShopId);
            json.put("shopName", curShopName);
        }

        if (valid) {
            // The over-request prompt appears only with a lookup match; without one the request is
            // sent as it is.
            if (StringUtil.isNotEmpty(msg) && hasAsInfo) {
                msg += "\n实退数超申请数, 是否确认收货？";
                DialogJst.sendConfrimMessage(this, msg, new DialogJst.OnActionListener() {

                    @Override
                    public void onConfirm() {
                        changeExpInner(json);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                changeExpInner(json);
            }
        } else {
            showToast("请扫描商品和数量");
        }

    }

    /**
     * Before submitting, asks whether to overwrite the package's express number with the one kept
     * in the prompt. That happens only when the prompt holds a number and hasAsInfo is set.
     * Confirm adds l_id and isUpLid; cancel submits unchanged.
     */
    private void changeExpInner(final JSONObject json) {
        String msg = "";
        String expressCode = promptMsg.getText().toString().trim().replace("快递单号：", "");
        if (StringUtil.isNotEmpty(expressCode)) {
            if (hasAsInfo) {
                msg = "收货快递单号与售后单原快递单号不一致，是否确认覆盖快递单号信息为 " + expressCode;
            }
        }
        if (StringUtil.isNotEmpty(msg)) {
            DialogJst.sendConfrimMessage(this, msg, new DialogJst.OnActionListener() {

                @Override
                public void onConfirm() {
                    json.put("l_id", expressCode);
                    json.put("isUpLid", true);
                    commitInner(json);
                }

                @Override
                public void onCancel() {
                    commitInner(json);
                }

            });
        } else {
            commitInner(json);
        }
    }

    /**
     * Sends the save request with the whole JSON as its one argument. On success it starts the
     * picture upload for the returned as_id and then resets the screen; an "E" reply only shows a
     * toast and keeps the data.
     */
    private void commitInner(final JSONObject json) {
        String data = json.toJSONString();
        List<Object> items = new ArrayList<>();
        items.add(data);
        // Held until either callback clears it; onClick checks it to ignore extra confirm taps.
        isConfirming = true;
        JustRequestUtil.post(this, "/mobile/service/aftersale/pda.aspx", "SaveingAftersaleScanInfo",
                items, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object object, String successRsp) {
                        promptMsg.setText("");
                        isConfirming = false;
                        if (object.toString().startsWith("E")) {// 提交异常
                            showToast(object.toString());
                        } else {// 提交成功
                            JSONObject resJson = JSONObject.parseObject(object.toString());
                            showToast(StringUtil.getString(resJson, "msg", "提交成功！"));
                            // getPicPathList copies the paths into a new list before resetValue
                            // removes the picture views and entries.
                            uploadPics(StringUtil.getString(resJson, "as_id"));
                            resetValue();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String rsp) {
                        isConfirming = false;
                        DialogJst.showError(ErpAfterScanV3Activity.this, rsp, 2);
                    }
                });
    }

    /**
     * Shows the lookup-type menu. Item ids 1–5 match the CODE_ constants, and the international
     * option is offered only in cross-border mode. Choosing an item updates mSearchType and the
     * label and clears the express field.
     */
    private void showMenuPop(View view) {
        ArrayList<CommonPopItemBean> itemList = new ArrayList<>();
        itemList.add(new CommonPopItemBean(1, "快递单号"));
        itemList.add(new CommonPopItemBean(2, "手机号"));
        itemList.add(new CommonPopItemBean(3, "内部订单号"));
        itemList.add(new CommonPopItemBean(4, "线上订单号"));
        if (WmsConfig.getInstance().getConfig().IsCb) {
            itemList.add(new CommonPopItemBean(5, "国际单号"));
        }
        // The menu is created once and reused; resetValue calls its reset.
        if (null == mMenuPop) {
            mMenuPop = new CommonMenuPop(this,
                    1L, 1);
        }
        mMenuPop.setData(itemList);
        mMenuPop.setOnPopItemClickedListener(new CommonMenuPop.onPopItemClickListener() {

            @Override
            public void onPopItemClick(int position, int id,
                                       CommonPopItemBean item) {
                mSearchType = id;
                mKeyTypeTV.setText(item.getTitle());
                setFocusAndSetText(expressIdEdit, "");
            }
        });
        mMenuPop.showAsDropDown(view);
    }

    /**
     * Operation menu: id 17 clears the screen with a sound; id 34 opens the SKU list for an
     * exchange line (result 205), and only when a package is selected.
     */
    private void showOperatePop(View view) {
        if (null == mOperatePop) {
            mOperatePop = new AsOpeartePop(this);
        }
        mOperatePop.setOnPopItemClickedListener(new AsOpeartePop.onPopItemClickListener() {

            @Override
            public void onPopItemClick(int position, int id) {
                switch (id) {
                    case 17://清空
                        resetValue();
                        SoundUtil.getInstance().playEnd();
                        break;
                    case 34://换货
                        if (mActiveExpressPackage == null) {
                            showToast("请选择售后单！");
                            return;
                        }
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("from", "afterscan");
                        RouterUtil.startActivityForResult(ErpAfterScanV3Activity.this, "/mobile/skulist", bundle3, 205);
                        break;
                    default:
                        break;
                }
            }
        });
        mOperatePop.showTop(view);
    }

    /**
     * 扫描售后选择店铺事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handeMenuEvent(StoreModel e) {
        if (e == null) {
            return;
        }
        curShopId = e.shop_id;
        curShopName = e.shop_name;
        mShopNameTv.setText(curShopName);
    }

    @Override
    public void onClick(View v) {
        // Routes every registered click by comparing the view itself; the question-type row is
        // matched by id because no field holds it.
        if (v == mKeyTypeChooseBtn) {
            showMenuPop(v);
        }else if (v == mSettingBtn) {
            startActivityForResultAni(new Intent(this, AfterSaleSettingActivity.class), 202);
        } else if (v == clearGoodsNoBtn) {
            skuEdit.setText("");
            clearGoodsNoBtn.setVisibility(View.INVISIBLE);
        } else if (v == clearExpBtn) {
            expressIdEdit.setText("");
            clearExpBtn.setVisibility(View.INVISIBLE);
        } else if (v == mExpModifyBtn) {
            setFocus(expressIdEdit);
            expressIdEdit.setSelection(expressIdEdit.getText().toString().trim().length());
        } else if (v == mExpScan) {
            RouterUtil.gotoZxing(mBaseActivity, 7);
        } else if (v == confirmBtn) {
            // Ignores confirm taps while a save is in progress.
            if (!isConfirming) {//防抖动
                saveData();
            }

        } else if (v == selectSkuBtn) {
            // Passes the SKU ids already listed to the picker; the picked id comes back as request
            // 105 and is scanned through goodsIdEnter.
            Bundle bundle = new Bundle();
            if (mPackts != null && mPackts.size() > 0) {
                ArrayList<String> skuids = new ArrayList<>();
                for (ExpressPackage pack : mPackts) {
                    for (ExpressSku sku : pack.items) {
                        skuids.add(sku.sku_id);
                    }
                }
                bundle.putStringArrayList("skuids", skuids);
            }

            bundle.putString("from", "afterscan");
            RouterUtil.startActivityForResult(this, "/mobile/skulist", bundle, 105);
        } else if (v.getId() == R.id.rl_after_scan_type) {
            showQuestion();
        } else if (v == btn_speech) {
            if (PermissionsUtil.checkAudioPermission(this)) {
                if (null != mIatUtil) mIatUtil.ofSpeechRecord();
            }
        } else if (v == btn_change) {
            showOperatePop(btn_change);
        } else if (v == btn_detail || v == tv_num) {
            if (mAsListContainer.getVisibility() == View.VISIBLE) {
                mAsListContainer.setVisibility(View.GONE);
            } else {
                mAsListContainer.setVisibility(View.VISIBLE);
            }
        } else if (v == mShopSelectBtn) {
            // The shop cannot be changed once a lookup found packages, because the shop then comes
            // from the packages.
            if (hasAsInfo) {
                return;
            }
            RouterUtil.startActivity(this, "/mobile/shopList?isChoice=true");
        }
    }

    /**
     * Uploads the picked pictures under the saved as_id; nothing happens without an id or without
     * pictures, and the presenter is created on first use.
     */
    private void uploadPics(String asId) {
        if (TextUtils.isEmpty(asId)) {
            return;
        }
        if (null != mLocalMediaList && !mLocalMediaList.isEmpty()) {
            if (mPicPresenter == null) {
                mPicPresenter = new AfterSalePicPresenter(this);
            }

            mPicPresenter.startUploadPics(asId, getPicPathList());
        }
    }

    private ArrayList<String> getPicPathList() {
        ArrayList<String> fileNames = new ArrayList<>();
        for (LocalMedia media : mLocalMediaList) {
            fileNames.add(media.getPath());
        }
        return fileNames;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    // Writes the edited batch back into the line remembered by onBatchModify.
                    final ExpressSku item = mPackts.get(mPackIndex).items.get(mSkuItemIndex);
                    item.batch_id = data.getStringExtra("batch_id");
                    item.setProduced_date(data.getStringExtra("created"));
                    item.setExpiration_date(data.getStringExtra("expiration_date"));
                    item.batch_id = data.getStringExtra("batch_id");
                    item.end_date = data.getStringExtra("end_date");
                    item.supplier_id = data.getIntExtra("supplier_id", 0);
                    item.supplier_name = data.getStringExtra("supplier_name");
                    refreshAsId();
                    break;

                case 33:
                // Request 33 is handled like 105: the picked SKU is scanned again with
                // isChooseSkuCode set, so the multi-code picker is not shown a second time.
                case 105:// 售后选择商品
                    if (data != null) {
                        String skuid = data.getStringExtra("skuid");
                        if (!StringUtil.isEmpty(skuid)) {
                            isChooseSkuCode = true;
                            skuEdit.setText(skuid);
                            goodsIdEnter();
                        }
                    }

                    break;
                case 205:// 换货商品
                    if (data != null) {
                        String skuid = data.getStringExtra("skuid");
                        skuEdit.setText(skuid);
                        if (!TextUtils.isEmpty(skuid)) {
                            // An exchange SKU from the operation menu is appended as a "换货" line
                            // to the active package.
                            appendSku(skuid, "换货");
                        }
                    }
                    break;
                case 2://拍照识图结果
                    PhotoSearchHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
                    break;

                case 7://扫描条码获取单号
                    if (data != null) {
                        String text = data.getStringExtra("text");
                        expressIdEdit.setText(text);
                        // Simulates enter on the express field, so the scanned text goes through
                        // enterListener, including the JD cut.
                        expressIdEdit.onEditorAction(KeyEvent.KEYCODE_ENTER);
                    }
                    break;

                case 188:
                    // 图片、视频、音频选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // Each picked media is added both to the upload list and as a thumbnail view.
                    for (LocalMedia localMedia : selectList) {
                        mLocalMediaList.add(localMedia);
                        addPicItem(localMedia);
                    }
                    break;

                case 201:
                    // 选择售后问题类型
                    int index = (data.getIntExtra("index", 0));
                    if (index >= 0 && index < asQuestionList.length) {
                        mQuestionIndex = index;
                    }
                    if (mQuestionIndex >= 0 && mQuestionIndex < asQuestionList.length) {
                        questionTypeEdit.setText(asQuestionList[mQuestionIndex]);
                    }
                    break;
                case 202:
                    if (mAdapter != null) {
                        // Redraws the list so changes made on the settings screen show.
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case 401://更改库存分布
                    // Only the defective quantity comes back from the simple split screen; the
                    // rest stays in qty.
                    if (mCurModifySku == null) return;
                    mCurModifySku.defective_qty = data.getIntExtra("defective", 0);
                    break;
                case 402://自定义商品调拨
                    if (mCurModifySku == null) return;
                    String whData = data.getStringExtra("qty_data");
                    List<WhQtyItem> whQtyItems = null;
                    try {
                        whQtyItems = JSON.parseArray(whData, WhQtyItem.class);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (whQtyItems == null || whQtyItems.isEmpty()) return;
                    // Copies each returned bucket into the matching field; unknown wh_type values,
                    // including "return", are ignored.
                    for (WhQtyItem item2 : whQtyItems) {
                        if (StringUtil.equals(item2.wh_type, "defective")) {
                            mCurModifySku.defective_qty = item2.qty;
                        } else if (StringUtil.equals(item2.wh_type, "customize_1")) {
                            mCurModifySku.custom_qty_1 = item2.qty;
                        } else if (StringUtil.equals(item2.wh_type, "customize_2")) {
                            mCurModifySku.custom_qty_2 = item2.qty;
                        } else if (StringUtil.equals(item2.wh_type, "customize_3")) {
                            mCurModifySku.custom_qty_3 = item2.qty;
                        } else if (StringUtil.equals(item2.wh_type, "customize_4")) {
                            mCurModifySku.custom_qty_4 = item2.qty;
                        } else if (StringUtil.equals(item2.wh_type, "customize_5")) {
                            mCurModifySku.custom_qty_5 = item2.qty;
                        } else if (StringUtil.equals(item2.wh_type, "customize_6")) {
                            mCurModifySku.custom_qty_6 = item2.qty;
                        } else if (StringUtil.equals(item2.wh_type, "customize_7")) {
                            mCurModifySku.custom_qty_7 = item2.qty;
                        } else if (StringUtil.equals(item2.wh_type, "customize_8")) {
                            mCurModifySku.custom_qty_8 = item2.qty;
                        } else if (StringUtil.equals(item2.wh_type, "customize_9")) {
                            mCurModifySku.custom_qty_9 = item2.qty;
                        } else if (StringUtil.equals(item2.wh_type, "customize_10")) {
                            mCurModifySku.custom_qty_10 = item2.qty;
                        }
                    }


                    break;
            }
        }
    }

    /**
     * Adds one picture thumbnail. Tapping it previews the picked list at its own index; its delete
     * button removes the view and the list entry and shows the add button again.
     */
    private void addPicItem(LocalMedia localMedia) {
        ViewGroup mPic = (ViewGroup) getLayoutInflater().inflate(R.layout.item_add_pic, null);
        ImageView iv = mPic.findViewById(R.id.iv_goods);
        iv.setTag(R.layout.item_add_pic, localMedia);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalMedia tag = (LocalMedia) v.getTag(R.layout.item_add_pic);

                PictureSelector.create(ErpAfterScanV3Activity.this).externalPicturePreview(mLocalMediaList.indexOf(tag), mLocalMediaList, 0);
            }
        });
        //加载图片
        Glide.with(this).load(localMedia.getPath()).into(iv);
        View delete = mPic.findViewById(R.id.iv_delete);
        delete.setTag(localMedia);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The delete button's parent is the thumbnail view added to mPicLayout.
                    View mPic = (View) v.getParent();
                    mPicLayout.removeView(mPic);
                    mPicCount--;
                    if (((View) mAddPicBtn.getParent()).getVisibility() == View.GONE) {
                        ((View) mAddPicBtn.getParent()).setVisibility(View.VISIBLE);
                    }
                    LocalMedia tag = (LocalMedia) v.getTag();
                    if (mLocalMediaList.contains(tag)) {
                        mLocalMediaList.remove(tag);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        mPicDeleteBtn.add(delete);

        mPic.setTag("pic");
        mPicLayout.addView(mPic);

        // The count rises with each thumbnail; reaching PIC_LIMIT hides the add button's parent.
        if (++mPicCount == PIC_LIMIT) {
            ((View) mAddPicBtn.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Clears all thumbnails by clicking each stored delete button, which also removes the list
     * entries, then sets the count to 0.
     */
    private void removePicView() {
        if (mPicDeleteBtn == null) {
            return;
        }
        // 逐个触发删除按钮以移除图片
        for (View delete : mPicDeleteBtn) {
            if (delete != null) {
                delete.performClick();
            }
        }
        mPicDeleteBtn.clear();
        mPicCount = 0;
    }

    @Override
    protected String pageName() {
        return "售后扫描V3";
    }


    @Override
    protected void onDestroy() {
        // Releases the photo-search helper and speech recognizer, and unregisters from EventBus to
        // match the registration in onCreate.
        PhotoSearchHelper.getInstance(this).release();//释放下
        if (mIatUtil != null) {
            mIatUtil.ofDestroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reapplies the remark and shop settings that may have changed on the settings screen, and
     * reselects the active package from the is_activite flags.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mRemarkLayout != null) {
            mRemarkLayout.setVisibility(JustSP.get().getBoolean("as_set_remark_confirm") ? View.VISIBLE : View.GONE);
        }

        if (null != mShopView) {
            mShopView.setVisibility(JustSP.get().getBoolean(SpConstant.AFTERSALE_SHOP_SWITCH) ? View.VISIBLE : View.GONE);
            if (mShopView.getVisibility() == View.VISIBLE) {
                mShopNameTv.setText(curShopName);
            }
        }

        mActiveExpressPackage = null;
        if (mPackts != null) {
            for (ExpressPackage expressPackage : mPackts
            ) {
                if (expressPackage.is_activite) {
                    mActiveExpressPackage = expressPackage;
                    break;
                }
            }
        }


    }

    private void takePhoto2() {
        PhotoSearchHelper.getInstance(this).gotoTakePhoto();
    }

    /**
     * Checks the bin of a scanned serial. An empty reply object lets the scan proceed as "退货".
     * When bin-checking is forced and the serial is found in a bin, the scan is rejected;
     * otherwise it proceeds. An empty return value stops silently.
     */
    private void loadSkuSnBins(final String skuSn) {
        List<String> skuSns = new ArrayList<>();
        skuSns.add(skuSn);
        CommonRequest.loadSkuSnBins(this, skuSns,  new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo ajaxInfo) {
                if (!ajaxInfo.IsSuccess) {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    setFocusAndSetText(skuEdit, "");
                    return;
                }

                if (StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
                    return;
                }

                JSONObject resJson = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
                if (resJson == null || resJson.isEmpty()) {
                    appendSku(skuSn, "退货");
                } else {
                    String item = StringUtil.getString(resJson, skuSn);
                    if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3 && !StringUtil.isEmpty(item)) {
                        DialogJst.showError(mBaseActivity, "唯一码/序列号 " + mSkuInfo.srcScanTxt + (StringUtil.isEmpty(item) ? " 不在仓位上，不允许操作" : " 属于仓位" + item + "，不允许操作"), 3);
                        setFocusAndSetText(skuEdit, "");
                    } else {
                        appendSku(skuSn, "退货");
                    }

                }


            }
        });
    }

    private ProgressDialog mPd = null;

    /**
     * Posted to the UI thread because it is driven by presenter callbacks; one ProgressDialog is
     * created lazily and reused for every upload.
     */
    private void showLoading(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == mPd) {
                    mPd = new ProgressDialog(ErpAfterScanV3Activity.this);
                    mPd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    mPd.setCanceledOnTouchOutside(false);
                }
                mPd.setMessage(msg);
                if (!mPd.isShowing()) {
                    mPd.show();
                }
            }
        });
    }

    private void updateLoadingMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPd != null) {
                    mPd.setMessage(msg);
                }
            }
        });
    }

    /**
     * Closes the dialog if it was ever created.
     */
    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPd != null) {
                    mPd.dismiss();
                }
            }
        });
    }

    @Override
    public void onUploadLoopStart() {
        showLoading("开始上传");
    }

    @Override
    public void onShowTip(String s) {
        updateLoadingMsg(s);
    }

    /**
     * The picked pictures are cleared whether or not the upload succeeded.
     */
    @Override
    public void onUploadLoopComplete(boolean success) {
        hideLoading();
        mLocalMediaList.clear();
    }

    @Override
    public ErpBaseActivity getContext() {
        return this;
    }

    @Override
    public String getEachTag() {
        return "AFTER_SCAN_EACH";
    }

    @Override
    public void onNext() {

    }

    /**
     * Copies batch data onto lines whose sku_id (ignoring case) and o_id match and that have
     * batches enabled; the first matching server row wins. Failures are ignored.
     */
    private void loadBatchList(final String oids) {
        List<Object> items = new ArrayList<>();
        items.add(oids);
        JustRequestUtil.post(this, "/app/wms/aftersale/scaning.aspx", "GetAfterSaleItemBatchs", items, new RequestCallBack<List<BatchItem>>() {

            @Override
            public void onSuccess(List<BatchItem> result, String successRsp) {
                if (result == null || result.isEmpty()) {
                    return;
                }
                for (ExpressPackage pack : mPackts) {
                    for (ExpressSku item : pack.items) {
                        for (BatchItem serverItem : result) {
                            if (StringUtil.equalsIgnoreCase(item.sku_id, serverItem.sku_id)
                                    && item.o_id == serverItem.o_id && item.batch_enabled) {
                                item.batch_id = serverItem.batch_id;
                                item.supplier_id = serverItem.supplier_id;
                                item.setProduced_date(serverItem.produced_date);
                                item.setExpiration_date(serverItem.expiration_date);
                                item.supplier_name = serverItem.supplier_name;
                                break;
                            }
                        }
                    }
                }
                refreshAsId();
            }

            @Override
            public void onFailure(int statusCode, String rsp) {
            }
        });
    }

    /**
     * Loads screen defaults: disabled actions are appended to the existing list and question types
     * replace asQuestionList; failures keep the defaults.
     */
    private void getDefaultSetting() {
        JustRequestUtil.post(this, "/app/wms/aftersale/scaning.aspx", "GetDefaultSetting", new ArrayList<Object>(), new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String successRsp) {
                if (result.containsKey("disabledAction")) {
                    String[] list = result.getObject("disabledAction", new String[0].getClass());
                    disabledActionList.addAll(Arrays.asList(list));
                }
                asQuestionList = result.getObject("question", asQuestionList.getClass());
            }

            @Override
            public void onFailure(int statusCode, String rsp) {
            }
        });
    }
}
