/*
 * Runs a goods-receiving screen in which the operator enters an order, supplier, inspector, SKU
 * codes, quantities, serials, price and bin, mostly by pressing Enter on a scanner, and then books
 * the goods in. One editor listener handles Enter for every field. Flag fields that initConfig
 * reads from saved preferences decide which fields are shown and where focus goes next. Each
 * accepted scan passes through checkSku, judgeSkuInfo, checkSkuInfo and checkQty into the shared
 * JSON array mScanItems by way of findItem and addScanItem, and updateScanitemInfo rebuilds
 * mMenuList and the list adapter from that array. Submitting turns mScanItems into request items,
 * may ask the server about over-receipt, and posts InCount. It may then match lacking orders or
 * start a put-away task before reset clears the session for the next receipt.
 */
package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.customview.WeightInputView;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.ErpIncountListViewExAdapter;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.ErpSnUpdateAdapter;
import com.tortarel.JustErp.app.wms.erp.incount.model.LackNumModel;
import com.tortarel.JustErp.app.wms.model.OnceSkusModel;
import com.tortarel.JustErp.app.wms.presenters.instore.CheckSupplierPresent;
import com.tortarel.JustErp.app.wms.presenters.instore.MinLifecyclePresent;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.style.view.MRelativeLayout;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.SimilarEntity;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import java.util.LinkedHashMap;
import android.text.TextUtils;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.response.DynamicBinDataRespBean;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.wms.erp.incount.model.LackSkuInfo;
import com.tortarel.JustErp.app.wms.erp.incount.model.PurchaseInReqBean;
import com.tortarel.JustErp.app.wms.erp.incount.ui.dialog.LackOrderTipDialog;
import com.tortarel.JustErp.app.wms.model.InCountModel;
import com.tortarel.JustErp.lib.logic.model.print.QrSettingBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import java.util.LinkedList;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.app.wms.model.BatchIdListModel;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import java.util.Collections;
import java.util.Iterator;
import android.view.ViewStub;
import com.braletro.app.lib.utils.commons.MD5Utils;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfo;
import com.tortarel.JustErp.app.wms.model.EchoSnsModel;
import com.tortarel.JustErp.app.wms.model.ScanModel;
import android.app.AlertDialog;
import android.view.Window;
import android.view.WindowManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfoWarehouse;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.ErpScatteredToBinActivity;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.ErpToBinTaskInCountActivity;
import com.tortarel.JustErp.app.wms.model.EventBusMsgModel;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.supply.bean.PurchaseBean;
import com.tortarel.JustErp.lib.logic.model.supply.bean.PurchaseItemBean;
import java.util.Date;
import net.jaltador.small.Small;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.tortarel.JustErp.app.wms.erp.incount.model.CustomLabelResBean;
import com.tortarel.JustErp.app.wms.erp.incount.model.PurchaseNotInfo;
import com.tortarel.JustErp.app.wms.erp.otherinout.model.IIdBean;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;

/**
 * 入库
 */
public class ErpInCountActivity extends ErpBaseActivity implements View.OnClickListener {

    private static final String TAG = "ErpInCountActivity";

    private RelativeLayout backupLayout;
    private RelativeLayout deliverynoLayout;
    private TextView subPackQtyText;
    private TextView orderTxt;
    private TextView skuTxt;
    private TextView resetBtn;
    private TextView msgTxt;
    private TextView selectTxt;
    private TextView totalTxt;
    private TextView qtyHintTxt;
    private TextView moreRateTxt;
    /**
     * 确定
     */
    private TextView confirmBtn;
    /*右侧按钮*/
    private View selectOrderBtn;
    private View selectSkuBtn;
    private View selectSupplierBtn;
    private View setBtn;
    private View mSkuScanBtn;

    private View qcLayout;
    private View polayout;
    private View gyclayout;
    private View convert;
    private View qtylayout;
    private View mPriceLayout;

    private EditText backup_edit;
    private EditText deliverynoEdit;
    private EditText poEdit;
    private EditText gycEdit;
    private EditText skuEdit;
    private EditText qcEdit;
    private EditText qtyEdit;
    private EditText etMinLifecycle;

    private EditText mPriceEdit;
    private Spinner mSpinnerWhName;


    private RelativeLayout layout_sn_check;
    private EditText mEtSnNumber;
    private EditText mEtSnSub;
    private EditText et_input_sn;
    private RelativeLayout layout_input_sn;
    private ImageView mIvDynamicBinLock;

    /*绑定仓位*/
    private RelativeLayout mRlBindBin;
    private EditText mEtBindBin;
    /*动态仓位*/
    private RelativeLayout mRlDynamicBin;
    private EditText mEtDynamicBin;


    private ProductViewV2 mProductView;
    protected View mFastShippingLayout;
    protected TextView mFastShippingOrderTv;

    private ImageView bthPrintIcon;
    private ImageView btn_speech;
    private CheckSupplierPresent checkSupplierPresent;
    private MinLifecyclePresent minLifecyclePresent;
    private SwipeMenuListView listLayout;
    private ArrayAdapter<String> lockAdapter;
    private ErpIncountListViewExAdapter mAdapter;
    private Button mBtnClear;
    private ErpSnUpdateAdapter mErpSnUpdateAdapter;
    private IatUtil mIatUtil;
    private LinearLayout mLayoutLockWhId;
    /**
     * Id of the order last validated by checkPo or checkLid. It is null until then and again after
     * reset. saveData sends it as the purchase, appointment, processing or logistics id depending
     * on the mode. While it is non-empty, checkQtyForSku uses the per-order over-receipt check
     * instead of the auto-in remaining check, and goQty shows the pending quantity hint.
     */
    private String mPOId;
    private TextView mPurchaseTipTV;
    private TextView mTvByIId;
    private TextView mTvBySku;
    private TextView mTvExpress;
    private TextView mTvLoadPurchase;
    private TextView mTvWhValue;
    private WeightInputView mWeightInputView;
    /**
     * Computed in initConfig. It is true only when packs are off, the show-only-bound-bins option
     * is on, the local switch is on and the bind-bin menu key is present. When true, each
     * confirmed quantity, after any price entry, is followed by a bind-bin entry before the scan
     * is closed.
     */
    private boolean isBindBin;
    /**
     * When true, getAdapterData groups list rows by item id and removeListItem deletes a whole
     * group at once. The two grouping tabs in onClick toggle it, and switching only regroups the
     * display.
     */
    private boolean isByIId;
    /**
     * Read from preferences in initConfig. It controls whether the order remark line is visible
     * once an order is loaded.
     */
    private boolean isShowPoRemark;

    /**
     * Whole reply of the last order lookup. parsePurchase takes the line array, remaining
     * quantities and supplier from it, setPurchaseOrderMark reads its Remark, and
     * checkQualitySpeak reads its QualitySku list.
     */
    private JSONObject purchaseObject = null;
    private JSONArray mPOItems = new JSONArray();//采购单明细
    /**
     * Maps SKU id to the quantity still to be received on the loaded order. checkInEnabled and
     * checkIoQty sum it by case-insensitive key, and goQty uses it to prefill or hint the pending
     * quantity. Reset replaces it with an empty object.
     */
    private JSONObject mUnIoItems = new JSONObject();//采购未完成明细
    /**
     * Each element is one row made by findItem, multiSkuChoiced or the bulk loaders, with keys
     * such as sku_id, qty, property, name, pic, sku_sns, pack_sns, snCode, batchId, producedDate,
     * price, bindSkuBin and sort. There is one row per SKU, or per SKU and batch in
     * production-batch mode. This array is the single source for the list, the totals and the
     * submit payload.
     */
    private JSONArray mScanItems = new JSONArray();//扫描明细
    /**
     * Unique codes and pack codes accepted in this session. checkSku and checkSkuInfo refuse a
     * code that is already in the set, with a "already scanned" toast. Reset clears it.
     */
    private final Set<Object> mSkuSNList = new HashSet<>();
    /**
     * SkuInfo objects fetched in this session, with combo children stored individually. checkSku
     * can reuse one without a server lookup, and findItem copies batch settings, shelf life,
     * barcode and item id from it into new rows.
     */
    private List<SkuInfo> mScanSkuInfoList = new ArrayList<>();
    /**
     * Running totals per raw scanned text, kept for SKUs whose raw scan differed from the
     * formatted id. addScanItem merges entries that share the same raw text and writes every entry
     * of a SKU onto that SKU's row as OnceSkus.
     */
    private List<OnceSkusModel> mOnceSkusList = new ArrayList<>();
    /**
     * Parallel to mLockWhNameList. getLockWhIdList puts a blank placeholder at index 0 of both
     * lists, so spinner position n maps to the id at index n and position 0 means nothing was
     * chosen.
     */
    private final List<String> mLockWhIdList = new ArrayList<>();
    private final List<String> mLockWhNameList = new ArrayList<>();
    /**
     * Pack id from the last scanned pack label, or returned by InCount. It is sent with the next
     * submit, and reset shows the id handed to it in skuTxt.
     */
    private String mPackId = "";
    /**
     * Batch id taken from the first scan or pack label that carries one. Until reset clears it,
     * later scans with a different batch id are refused with a batch-differs error.
     */
    private String mBatchId = "";
    /**
     * Inspector user id from the CheckQC reply; 0 means no inspector. Reset and onDestroy set it
     * back to 0.
     */
    private long mQcId = 0;
    /**
     * 0 means no supplier chosen. It is set from supplier lookups, supplier QR codes, codes that
     * carry a supplier, pack labels and order lines, and later scans naming a different supplier
     * are refused.
     */
    private int mSupplierId = 0;
    private String mSupplierCode = "";
    /**
     * Batches listed on the order lines for the SKU being scanned. They are saved to temporary
     * storage just before the batch list opens so that screen can offer them, and reset clears
     * them.
     */
    private JSONArray mTempBatchInfoList = new JSONArray();
    /**
     * SKUs the operator allowed past the over-receipt warning in alert mode. checkInEnabled skips
     * its check for them for the rest of the screen's life, because reset does not clear this
     * list.
     */
    private List<String> allowOverInSkuList = null;
    private String overMsgStr = "";

    /**
     * 保质期
     */
    private RelativeLayout rlMinLifecycle;
    private ImageView mIvSetting;
    /**
     * First bin per SKU id, taken from the SkuInfo or from the LoadSkuBins reply and passed to the
     * list adapter. When a SKU already has a bin here, checkQty skips the bin request and goes
     * straight to the price step.
     */
    private final HashMap<String, String> bins = new HashMap<>();

    /**
     * Display rows that updateScanitemInfo rebuilds from mScanItems. Zero-quantity rows are left
     * out, and negative rows are left out too unless adjust mode is on. Positions reported by the
     * list adapter index into this list.
     */
    private List<SkuItem> mMenuList = new ArrayList<>();
    /**
     * Records how the first SKU of the session was entered: 0 before any scan, 1 by plain code, 2
     * by unique code or serial. With hybrid scanning off, checkSkuInfo uses it to refuse mixing
     * the two kinds. Reset sets it back to 0.
     */
    private int firstScan = 0;
    /**
     * Raw text of the last SKU scan when formatting changed it, otherwise empty. addScanItem
     * tallies positive quantities under this text into mOnceSkusList.
     */
    private String OnceSkuIdBySub = "";
    /**
     * Quantity held while the batch picker or the serial field is in use. onBatchDateLoaded or the
     * single-batch path then passes it to goQty.
     */
    private BigDecimal skuQty = BigDecimal.ZERO;
    /**
     * Serial entered for the current scan. addScanItem appends it to the row's snCode list, the
     * over-receipt and duplicate handlers remove it again, and operateEndUIRevert clears it.
     */
    private String mSn = "";
    /**
     * Chosen receiving warehouse id, set from the saved choice in loadWhList or from the chooser.
     * saveData sends it only when the warehouse option is on.
     */
    private String mWhId = "";
    /**
     * Lacking-order counts per SKU together with the time they were fetched. loadLackOrder reuses
     * an entry younger than three minutes. Every forceCheckOrder reply, success or failure, clears
     * the whole cache so the counts are fetched again.
     */
    private final HashMap<String, LackNumModel> mLackOrderCache = new HashMap<>();
    /**
     * The flags below mirror saved settings and are refreshed by initConfig whenever settings may
     * have changed. Several of them also need a matching server option before they turn on.
     */
    private boolean isInByPO = false;
    private boolean isAdjust = false;
    private boolean isInputQc = false;
    private boolean isInSupplier = false;
    private boolean isInProduct = false;
    private boolean isInOnShelves = false;
    private boolean isDeliveryNo = false;
    private boolean isBackup = false;
    private boolean isMo = false;
    private boolean isBio = false;
    private boolean isLid = false;
    private boolean isOuterPoId = false;
    private boolean isSelectDate = false;
    private boolean isScanSkuSn = false;
    private boolean isChooseSkuCode = false;
    private boolean isInputSn = false;
    private boolean isNeedSn = false;
    private boolean isInputLock = false;

    private boolean isDefaultNum = false;

    private boolean isDynamicBin = false;
    private boolean isLockDynamicBin = false;
    private boolean isSwitchOldTaskToBin = false;
    private boolean isInputWarehouse = false;

    /*选择入库仓库*/
    private TextView mTvChooseWarehouse;
    private RelativeLayout mRlChooseWarehouse;
    private MRelativeLayout mLayoutChooseExp;
    /*选择入库仓库*/
    /*采购单设置*/
    private RelativeLayout mLayoutPurchaseSetting;
    private TextView mTvPurchaseSetting;
    /*采购单设置*/

    private final SwipeMenuCreator creator = menu -> {
        // create "delete" item
        SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
        // set item background
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
        // set item width
        deleteItem.setWidth(DensityUtil.dp2px(90));
        // 设置标题
        deleteItem.setTitle("删 除");
        // 设置文字大小
        deleteItem.setTitleSize(18);
        // 设置文字颜色
        deleteItem.setTitleColor(Color.WHITE);
        // add to menu
        menu.addMenuItem(deleteItem);
    };

    /**
     * True only when both the local and the remote price switches are on. When true, every
     * confirmed quantity is followed by a price entry before the bind-bin step.
     */
    private boolean recordPrice = true;

    /**
     * Sum of row quantities. updateScanitemInfo, updateTotal and the bulk loaders recompute it,
     * and handleEchoSnsList passes it to the duplicate-code screen.
     */
    BigDecimal total = BigDecimal.ZERO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_incount);
        // Registered here and unregistered in onDestroy, so dealBusMsg receives messages only
        // while the screen exists.
        EventBus.getDefault().register(this);
        minLifecyclePresent = new MinLifecyclePresent();
        checkSupplierPresent = new CheckSupplierPresent();
        setUpIat();
        // initComponse must run before initValue. initValue reaches reset through getSetting and
        // showSettingInfo, and reset writes to the adapter and views that initComponse creates.
        initComponse();
        initValue();
        initPage();
        bindPrintSearvice();
        // Fills the lock-warehouse spinner asynchronously. Until the reply arrives the spinner has
        // no adapter.
        getLockWhIdList();

    }


    @Override
    protected void onStart() {
        super.onStart();

    }


    /**
     * Shared by every input field. Events that are not Enter are ignored. The event is consumed by
     * returning true, except in the serial rule branches, which return false. Each branch checks
     * its field and then either starts a server check or moves focus to the next field.
     */
    TextView.OnEditorActionListener mEditEnterListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int keycode, KeyEvent event) {
            if (isKeyEnter(keycode, event)) {
                String text = StringUtil.obtinText(v);
                if (v.getId() == R.id.et_minlifecycle) {
                    if (!minLifecyclePresent.checkPrecent(v.getText().toString().trim())) {
                        return true;
                    }
                    // When the delivery-number field is not in use, the listener is re-entered as
                    // if Enter had been pressed there. This jumps straight to whichever field the
                    // delivery branch would choose next.
                    if (!isDeliveryNo)
                        onEditorAction(deliverynoEdit, keycode, event);
                    else
                        setFocus(deliverynoEdit);

                } else if (v.getId() == deliverynoEdit.getId()) {
                    // The field after the delivery number is chosen in this order: order number,
                    // supplier, inspector, SKU.
                    if (isInByPO) {
                        setFocus(poEdit);
                    } else if (isInSupplier) {
                        setFocus(gycEdit);
                    } else if (isInputQc) {
                        setFocus(qcEdit);
                    } else {
                        setFocus(skuEdit);
                    }
                }
                //采购号
                else if (v.getId() == poEdit.getId()) {
                    // Order numbers must be 1 to 18 characters long. In plain order mode, meaning
                    // neither the external-order nor the logistics option, they must also be all
                    // digits, otherwise the field is cleared.
                    if (StringUtil.isEmpty(text)) {
                        showToast("采购单号不能为空！");
                        return true;
                    } else if (text.length() > 18) {
                        showToast("采购单号长度最大为18位！");
                        return true;
                    } else {
                        // Logistics numbers go to checkLid, which resolves them to order ids
                        // first. All other order kinds go straight to checkPo.
                        if (isLid) {
                            checkLid(text);
                        } else {
                            if (isInByPO && !isOuterPoId && !isLid) {
                                if (!StringUtil.isNumber(text)) {
                                    setFocusAndSetTextNoDelay(poEdit, "");
                                    showToast("请扫描正确的单据号");
                                    return true;
                                }
                            }
                            checkPo(text);
                        }
                    }
                }
                //供应商
                else if (v.getId() == gycEdit.getId()) {
                    if (StringUtil.isEmpty(text)) {
                        showToast("供应商编码不能为空！");
                        return true;
                    }
                    // A QR code scanned into the supplier field is handled as it would be in the
                    // SKU field: inputMoreInfo loads its supplier and its item lines in one step.
                    if (checkQRCodeFormat(text)) {
                        inputMoreInfo(text);//输入子单码
                        return true;
                    }
                    checkSupplierCode(text);
                }
                //商品
                else if (v.getId() == skuEdit.getId()) {
                    if (isInByPO && mPOItems != null) {
                        mPOItems.isEmpty();
                    }
                    // Either of the two photo keywords opens the image-search camera instead of a
                    // lookup, but only when image recognition is enabled.
                    if (!StringUtil.isEmpty(text) && (text.equalsIgnoreCase("-photograph2-") || text.equalsIgnoreCase("-photograph-")) && _WMSSetting.AppImageRecognition) {//AppImageRecognition 拍照识别
                        takePhoto2();
                        setFocusAndSetText(skuEdit, "");
                        return true;
                    }
                    if (checkQRCodeFormat(text)) {
                        inputMoreInfo(text);//输入子单码
                        return true;
                    }

                    // Texts accepted by checkJHTCode are delivery QR codes that expand into
                    // several SKU rows at once.
                    if (checkJHTCode(text)) {
                        getSkuInfoByDeliveryQRCode(text);
                        return true;
                    }

                    // The raw text is kept for checkSkuEnter, which passes it on as the scan-type
                    // argument while mSkuSn carries the formatted id.
                    String skuText = skuEdit.getText().toString().trim();
                    String mSkuSn = "";
                    // In prefix mode the first pass splits a supplier prefix off the scan, and a
                    // prefix other than the current supplier code is refused. Otherwise the prefix
                    // goes into the supplier field and the rest back into the SKU field.
                    // isSelectDate is set so the next pass takes the plain formatting branch and
                    // does not split again.
                    if (_WMSSetting.PrefixCode && !isSelectDate) {
                        Map<String, String> map = Utility.formatSkuIdWithPerfix(skuEdit);
                        if (map.get("perFix").length() > 0) {//供应商前缀处理
                            if (mSupplierId > 0 && !mSupplierCode.equalsIgnoreCase(map.get("perFix"))) {
                                DialogJst.showError(mBaseActivity, "供应商不一致。该条商品信息无法扫入，需要这单完成入库后才能继续操作下一单。", 3);
                                setFocusAndSetText(skuEdit, "");
                                return true;
                            }
                            isInSupplier = true;
                            if (!isInByPO) {
                                setFocus(gycEdit);
                                gyclayout.setVisibility(View.VISIBLE);
                            }
                            setFocusAndSetText(gycEdit, map.get("perFix"));
                            skuEdit.setText(map.get("sku"));
                            isSelectDate = true;
                            triggerEnter();
                            return true;
                        }
                        mSkuSn = map.get("sku");
                    } else if (!isSelectDate) {
                        // The raw scan is kept for move-sale tallies only when formatting changed
                        // it. When the formatted id equals the raw text, ignoring case,
                        // OnceSkuIdBySub is cleared.
                        mSkuSn = Utility.formatSkuId(skuEdit);
                        OnceSkuIdBySub = skuEdit.getText().toString().trim();
                        if (OnceSkuIdBySub.equalsIgnoreCase(mSkuSn))
                            OnceSkuIdBySub = "";
                    } else {
                        mSkuSn = Utility.formatSkuId(skuEdit);
                    }
                    // Cleared here so that only the pass directly after a prefix split skips
                    // splitting.
                    isSelectDate = false;

                    // Text that parses as JSON is a pack label handled by checkJsonInput. When
                    // that method takes it, the field is just cleared. Otherwise the text
                    // continues as an ordinary SKU scan.
                    if (!checkJsonInput(mSkuSn)) {
                        checkSkuEnter(skuText, mSkuSn);
                    } else {
                        skuEdit.setText("");
                    }
                }
                //质检员
                else if (v.getId() == qcEdit.getId()) {
                    if (StringUtil.isEmpty(text)) {
                        showToast("请扫描质检员编号");
                        return true;
                    } else {
                        checkQc(text);
                    }
                } else if (v.getId() == et_input_sn.getId()) {
                    // An empty serial abandons the current SKU: the batch view is reset and focus
                    // returns to an empty SKU field.
                    if (StringUtil.isEmpty(text)) {
                        mProductView.init(false);
                        setFocusAndSetText(skuEdit, "");
                    } else {
                        //防止商品序列号与某个商品的规格码相同
                        boolean isRepeat = false;
                        // A serial equal to the scanned text, to the SKU field or to the SKU's
                        // barcode is refused, so a product code cannot be stored as a serial
                        // number.
                        if (!StringUtil.isEmpty(skuTxt.getText().toString())
                                && (text.equalsIgnoreCase(skuTxt.getText().toString()) || text.equalsIgnoreCase(skuEdit.getText().toString())
                                || (mSkuInfo != null && !StringUtil.isEmpty(mSkuInfo.SkuCode) && text.equalsIgnoreCase(mSkuInfo.SkuCode)))) {
                            showToast("扫描的序列号与商品编码或国标码不能重复");
                            setFocusAndSetText(et_input_sn, "");
                            isRepeat = true;
                        }
                        // The serial is compared, ignoring case, with every serial already stored
                        // in any row's snCode list. A hit sets isRepeat. Only the inner loop
                        // breaks, so isRepeat stays true once set.
                        for (int i = 0; i < mScanItems.size(); i++) {
                            JSONObject scanObject0 = mScanItems.getJSONObject(i);
                            JSONArray snCodes = scanObject0.getJSONArray("snCode");
                            for (int j = 0; j < snCodes.size(); j++) {
                                if (text.equalsIgnoreCase(snCodes.get(j).toString())) {
                                    isRepeat = true;
                                    showToast("扫描的序列存在重复扫描");
                                    setFocusAndSetText(et_input_sn, "");
                                    break;
                                }
                            }
                        }
                        if (!isRepeat) {
                            // When serial checking is on, the prefix and digit-count rules apply
                            // together when both are set, or singly otherwise. For example, prefix
                            // "SN" with count 8 accepts "SN123456" but refuses "SN12345" and
                            // "XX123456". Each rule branch returns false after it has handled the
                            // serial.
                            if (needCheckSn()) {
                                if (!StringUtil.isEmpty(mEtSnSub.getText().toString()) && !StringUtil.isEmpty(mEtSnNumber.getText().toString())) {
                                    if (et_input_sn.getText().toString().startsWith(mEtSnSub.getText().toString())
                                            && et_input_sn.getText().toString().length() == Integer.parseInt(mEtSnNumber.getText().toString())) {

                                        mSn = text;
                                        goQty(BigDecimal.ONE);
                                    } else {
                                        setFocusAndSetTextNoDelay(et_input_sn, "");
                                        showToast("扫描的序列不符合校验规则");
                                    }
                                    return false;
                                }
                                if (!StringUtil.isEmpty(mEtSnSub.getText().toString())) {
                                    if (et_input_sn.getText().toString().startsWith(mEtSnSub.getText().toString())) {
                                        mSn = text;
                                        goQty(BigDecimal.ONE);
                                    } else {
                                        setFocusAndSetTextNoDelay(et_input_sn, "");
                                        showToast("扫描的序列不符合校验规则");
                                    }
                                    return false;
                                }

                                if (!StringUtil.isEmpty(mEtSnNumber.getText().toString())) {
                                    if (et_input_sn.getText().toString().length() == Integer.parseInt(mEtSnNumber.getText().toString())) {

                                        mSn = text;
                                        goQty(BigDecimal.ONE);
                                    } else {
                                        setFocusAndSetTextNoDelay(et_input_sn, "");
                                        showToast("扫描的序列不符合校验规则");
                                    }
                                    return false;
                                }
                            }

                            // No rule is configured, or checking is off, so the serial is taken as
                            // it is, with a quantity of one.
                            mSn = text;
                            goQty(BigDecimal.ONE);


                        }
                    }
                } else if (v == mPriceEdit) {
                    // Price, bind-bin and dynamic-bin entries each refuse empty input. Otherwise
                    // they hand the value to priceEnter, bindBinEnter or doLoadDynamicBin.
                    String price = mPriceEdit.getText().toString().trim();
                    if (StringUtil.isEmpty(price)) {
                        showToast("请输入价格");
                        return true;
                    }
                    priceEnter(price);

                } else if (v == mEtBindBin) {
                    String bindBin = mEtBindBin.getText().toString().trim();
                    if (StringUtil.isEmpty(bindBin)) {
                        showToast("请输入绑定仓位");
                        return true;
                    }
                    bindBinEnter(bindBin);

                } else if (v == mEtDynamicBin) {
                    String dynamicBin = mEtDynamicBin.getText().toString().trim();
                    if (StringUtil.isEmpty(dynamicBin)) {
                        showToast("请输入移动仓位");
                        return true;
                    }
                    doLoadDynamicBin(dynamicBin);
                }
            }
            // Returning true consumes the editor action, so the system does not move focus on its
            // own; each branch sets focus itself.
            return true;
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Speech input writes the recognized text into the remark field and logs the use. Recognition
     * errors are ignored.
     */
    private void setUpIat() {
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String content) {
                if (backup_edit != null) backup_edit.setText(content);
                UMengEvent.xunfeiOcr("入库点数");
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    private void initValue() {
        // The price field needs both the local switch and the remote switch to be on.
        recordPrice = JustSP.get().getBoolean("key_incount_price_local_1") && JustSP.get().getBoolean("key_incount_price_remote");
        setTitle("入库点数");
        confirmBtn.setText("入库");
        initRightText();
        // getSetting ends in reset. The express name, warehouse and allow list set below are
        // therefore applied to an empty session.
        getSetting();
        allowOverInSkuList = new ArrayList<>();
        mTvExpress.setText(JustSP.get().getString("incount_express"));
        isSwitchOldTaskToBin = JustSP.get().getBoolean("switch_old_task_to_bin", false);
        // Fetches the default receiving warehouse asynchronously. mWhId stays empty until the
        // reply arrives.
        loadWhList();
    }

    private void initRightText() {
        // The duplicate-code entry in the title bar appears only when the stored duplicate-code
        // data is longer than ten characters. It opens the duplicate list screen.
        String echoSns = mSp.getString(AbstractSP.KEY_ECHO_SNS);
        if (echoSns.length() > 10) {
            TextView mRightTV = (TextView) findViewById(R.id.right_title_text_view_2);
            mRightTV.setVisibility(View.VISIBLE);
            mRightTV.setText("重复码");
            mRightTV.setOnClickListener(v -> startActivity(new Intent(this, EchoListActivity.class)));
        }
    }

    /**
     * Finds every view and wires the click, text and editor listeners. It also builds the list
     * adapter with its callbacks, the swipe-delete menu, and the Enter handlers for the quantity
     * and weight fields. It must run before any method that uses these views.
     */
    private void initComponse() {
        mPriceLayout = findViewById(R.id.layout_incount_price_edit);
        mPriceEdit = findViewById(R.id.incount_price_edit);
        mTvBySku = findViewById(R.id.tv_by_sku);
        mTvByIId = findViewById(R.id.tv_by_iid);
        mRlBindBin = findViewById(R.id.rl_bind_bin);
        mEtBindBin = findViewById(R.id.et_bind_bin);
        mRlDynamicBin = findViewById(R.id.rl_dynamic_bin);
        mEtDynamicBin = findViewById(R.id.et_dynamic_bin);
        mIvDynamicBinLock = findViewById(R.id.iv_dynamic_bin_lock);
        ImageView mImageView = findViewById(R.id.top_home_btn);
        // The camera button is shown only when image recognition is on. A long press opens the
        // similar-SKU list only when an earlier photo left matches; otherwise it asks for a photo
        // first.
        mImageView.setVisibility(_WMSSetting.AppImageRecognition ? View.VISIBLE : View.GONE);
        mImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_white_path));
        mImageView.setOnClickListener(v -> takePhoto2());
        mImageView.setOnLongClickListener(v -> {
            LinkedHashMap<String, SimilarEntity> maps = PhotoSearchHelper.getInstance(ErpInCountActivity.this).getSimilarEntityMap();
            if (maps == null || maps.isEmpty()) {
                ToastUtil.getInstance().showToast("无图片数据，请先拍照");
            } else {
                PhotoSearchHelper.getInstance(ErpInCountActivity.this).gotoSimilarSkuListActivity();
            }
            return true;
        });
        mProductView = findViewById(R.id.product_view);
        mWeightInputView = findViewById(R.id.weight_input_view);
        subPackQtyText = findViewById(R.id.txt_SubPackQty);

        mSkuScanBtn = findViewById(R.id.sku_scan);
        mSkuScanBtn.setOnClickListener(this);
        //打开订单商品的包就隐藏重新扫描按钮
        mSkuScanBtn.setVisibility(WmsConfig.getInstance().getConfig().PackActivated ? View.GONE : View.VISIBLE);
        mIvSetting = findViewById(R.id.top_right_setting);
        mIvSetting.setVisibility(View.VISIBLE);
        mLayoutPurchaseSetting = findViewById(R.id.layout_purchase_setting);
        mTvPurchaseSetting = findViewById(R.id.tv_purchase_setting);
        deliverynoLayout = findViewById(R.id.incount_plus_deliveryno_layout);
        deliverynoEdit = findViewById(R.id.incount_plus_deliveryno_edit);
        setBtn = findViewById(R.id.incount_setting_btn);
        selectSkuBtn = findViewById(R.id.incount_goods_select_btn);
        selectOrderBtn = findViewById(R.id.incount_order_select_btn);

        selectSupplierBtn = findViewById(R.id.incount_supplier_select_btn);
        qcLayout = findViewById(R.id.incount_qc_layout);
        gyclayout = findViewById(R.id.incount_gyc_layout);
        polayout = findViewById(R.id.incount_plus_order_layout);
        qtylayout = findViewById(R.id.layout_incount_goods_num_edit);
        selectTxt = findViewById(R.id.incount_setting_txt);
        skuTxt = findViewById(R.id.incount_goods_scan_txt);
        msgTxt = (TextView) findViewById(R.id.send_result_text);
        totalTxt = (TextView) findViewById(R.id.scan_total_text);
        moreRateTxt = findViewById(R.id.incount_out_bit_text);
        confirmBtn = (TextView) findViewById(R.id.pick_checkout_stop_btn);
        resetBtn = (TextView) findViewById(R.id.pick_checkout_reprint_btn);
        listLayout = (SwipeMenuListView) findViewById(R.id.incount_inlist_layout);
        backupLayout = (RelativeLayout) findViewById(R.id.incount_backup_layout);

        orderTxt = (TextView) findViewById(R.id.incount_plus_order_txt);// 关联采购单/入库单
        mFastShippingLayout = findViewById(R.id.fast_shipping_layout);
        mFastShippingOrderTv = findViewById(R.id.tv_car_title);
        poEdit = (EditText) findViewById(R.id.incount_plus_order_edit);// 关联订单编号
        skuEdit = (EditText) findViewById(R.id.incount_goods_no_edit); //商品编码编辑
        qtyEdit = (EditText) findViewById(R.id.incount_goods_num_edit);// 商品数量编辑
        qtyHintTxt = findViewById(R.id.tv_qty_hint);//商品数量编辑Hint
        qcEdit = (EditText) findViewById(R.id.incount_qc_edit);
        gycEdit = (EditText) findViewById(R.id.incount_gyc_edit);
        layout_sn_check = findViewById(R.id.layout_sn_check);
        layout_input_sn = findViewById(R.id.layout_input_sn);
        et_input_sn = findViewById(R.id.et_input_sn); //序列号输入框
        mEtSnSub = findViewById(R.id.et_sn_sub);
        mEtSnNumber = findViewById(R.id.et_sn_number);
        mBtnClear = findViewById(R.id.btn_clear);
        mLayoutLockWhId = findViewById(R.id.layout_lockWhId);
        mSpinnerWhName = findViewById(R.id.spinner_wh_name);
        mPurchaseTipTV = findViewById(R.id.purchase_mark_info);
        mTvExpress = findViewById(R.id.tv_express);
        mLayoutChooseExp = findViewById(R.id.layout_choose_express);
        // The express chooser returns on request code 400. onActivityResult saves the chosen name
        // and code, and forceCheckOrder sends the code.
        mLayoutChooseExp.setOnClickListener(v -> RouterUtil.startActivityForResult(ErpInCountActivity.this, "/wms/expresschoose?includeEmpty=true", 400));
        mTvLoadPurchase = findViewById(R.id.tv_load_purchase);
        mRlChooseWarehouse = findViewById(R.id.rl_choose_warehouse);
        mTvChooseWarehouse = findViewById(R.id.tv_choose_warehouse);
        mTvWhValue = findViewById(R.id.tv_wh_value);

        // Clears both serial rules, the prefix and the digit count.
        mBtnClear.setOnClickListener(v -> {
            mEtSnSub.setText("");
            mEtSnNumber.setText("");
        });

        mEtSnSub.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the serial prefix shorter than the digit count. With a count of 6, a
                // prefix typed to 6 characters is cut back to 5 and a toast explains the limit.
                // The count field text is parsed again on every change.
                if (!StringUtil.isEmpty(mEtSnNumber.getText().toString()) && s.toString().length() > Integer.parseInt(mEtSnNumber.getText().toString()) - 1) {
                    mEtSnSub.setText(mEtSnSub.getText().toString().substring(0, Integer.parseInt(mEtSnNumber.getText().toString()) - 1));
                    showToast("前缀长度必须小于位数");
                }
            }
        });

        mEtSnNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A count that starts with zero is cleared, so the digit count can never be 0 or
                // zero-padded.
                if (s.toString().startsWith("0")) {
                    mEtSnNumber.setText("");
                }
            }
        });
        // When the count field loses focus, a count that is not larger than the prefix length is
        // cleared. For example, prefix "ABCD" with a count of 4 clears the count.
        mEtSnNumber.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus && !StringUtil.isEmpty(mEtSnSub.getText().toString()) && !StringUtil.isEmpty(mEtSnNumber.getText().toString()) && mEtSnSub.getText().toString().length() > Integer.parseInt(mEtSnNumber.getText().toString()) - 1) {
                mEtSnNumber.setText("");
                showToast("位数必须大于前缀长度");
            }
        });

        // Every input field shares mEditEnterListener, which tells them apart by view.
        deliverynoEdit.setOnEditorActionListener(mEditEnterListener);
        poEdit.setOnEditorActionListener(mEditEnterListener);
        skuEdit.setOnEditorActionListener(mEditEnterListener);
        qcEdit.setOnEditorActionListener(mEditEnterListener);
        gycEdit.setOnEditorActionListener(mEditEnterListener);
        // 序列号确认事件
        et_input_sn.setOnEditorActionListener(mEditEnterListener);
        mPriceEdit.setOnEditorActionListener(mEditEnterListener);
        mEtBindBin.setOnEditorActionListener(mEditEnterListener);
        mEtDynamicBin.setOnEditorActionListener(mEditEnterListener);

        addEditChangTextListener(gycEdit);
        addEditChangTextListener(poEdit);
        addEditChangTextListener(deliverynoEdit);
        addEditChangTextListener(skuEdit);
        addEditChangTextListener(et_input_sn);
        addEditChangTextListener(mWeightInputView.getEditor());
        addEditChangNumTextListener(qtyEdit);
        addEditChangTextListener(mPriceEdit);
        addEditChangTextListener(mEtBindBin);
        addEditChangTextListener(mEtDynamicBin);

        mPriceEdit.setFilters(new InputFilter[]{decimalLengthFilter});

        // The adapter shows getAdapterData(). updateSn is its callback for editing serials and
        // updateQty its callback for in-list quantity edits.
        mAdapter = new ErpIncountListViewExAdapter(mBaseContext, true, getAdapterData());
        mAdapter.setUpdateSn(new ErpIncountListViewExAdapter.updateSn() {
            @Override
            public void update(final int position) {
                // Serials for the tapped row are gathered from every scan row of the same SKU, so
                // rows split by batch show all their serials together.
                List<String> snCodes = new ArrayList<>();
                for (int i = 0; i < mScanItems.size(); i++) {
                    JSONObject menu = mScanItems.getJSONObject(i);
                    String skuId = menu.getString("sku_id");
                    if (skuId.equalsIgnoreCase(mMenuList.get(position).skuId)) {//根据skuid获取序列号的列表
                        JSONArray snArray = menu.getJSONArray("snCode");
                        for (int j = 0; j < snArray.size(); j++) {
                            snCodes.add(snArray.get(j).toString());
                        }
                    }
                }
                updateSnShowDialog(snCodes, position);
            }

            @Override
            public void updateQty(SkuItem item) {
                // In-list edits change mMenuList first. updateTotal sums that list, and
                // updateScanItemsQty copies the new quantity into the first scan row with that SKU
                // so that submit sends it.
                updateTotal();//更新数量统计
                updateScanItemsQty(item);//更新录入数量
            }
        });
        listLayout.setAdapter(mAdapter);
        listLayout.setMenuCreator(creator);
        listLayout.setOnMenuItemClickListener((position, menu, index) -> {
            // Index 0 is the only swipe item, the delete button built by creator. The row is
            // removed only after the operator confirms.
            if (index == 0) {
                DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        removeListItem(position);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
            return false;
        });

        listLayout.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        backup_edit = (EditText) findViewById(R.id.backup_edit);
        btn_speech = (ImageView) findViewById(R.id.btn_speech);
        convert = findViewById(R.id.convert);//备注转换按钮
        bthPrintIcon = findViewById(R.id.top_right_btn2);

        // These buttons are made non-focusable so that tapping them never takes focus away from
        // the input fields.
        mTvLoadPurchase.setFocusable(false);
        mTvLoadPurchase.setOnClickListener(this);
        bthPrintIcon.setFocusable(false);
        bthPrintIcon.setOnClickListener(this);
        setBtn.setFocusable(false);
        confirmBtn.setFocusable(false);
        confirmBtn.setOnClickListener(this);
        resetBtn.setFocusable(false);
        resetBtn.setOnClickListener(this);
        selectSkuBtn.setFocusable(false);
        selectSkuBtn.setOnClickListener(this);
        btn_speech.setFocusable(false);
        btn_speech.setOnClickListener(this);
        selectOrderBtn.setFocusable(false);
        selectOrderBtn.setOnClickListener(this);
        selectSupplierBtn.setFocusable(false);
        selectSupplierBtn.setOnClickListener(this);
        mRlChooseWarehouse.setFocusable(false);
        mRlChooseWarehouse.setOnClickListener(this);
        mTvBySku.setOnClickListener(this);
        mTvByIId.setOnClickListener(this);
        mIvDynamicBinLock.setOnClickListener(this);
        mIvSetting.setOnClickListener(this);

        // Enter on the quantity field. The text must be a valid quantity, negatives included, and
        // must pass QtyUtil.checkQty, otherwise the field is cleared. A parse error is shown in a
        // dialog.
        setNumEditView(qtyEdit, new Handler(msg -> {
            try {
                final String qty = qtyEdit.getText().toString().trim();
                if (!StringUtil.isQtyIncludeMinus(qty)) {
                    qtyEdit.setText("");
                    showToast("请输入正确的商品数量！");
                    return true;
                } else {
                    QtyUtil.checkQty(ErpInCountActivity.this, qty, new QtyUtil.OnQtyCheckListener() {
                        @Override
                        public void onSuccess() {
                            BigDecimal decimalShouldDelivery = DecimalUtil.toBigDecimal(qty);
                            // With sub-pack batches on and a multiplier shown, the entered count
                            // is multiplied by it. Entering 3 while "X 12" is shown checks 36
                            // units.
                            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
                                    && subPackQtyText.getText().length() > 0) {
                                decimalShouldDelivery = DecimalUtil.multiply(decimalShouldDelivery, subPackQtyText.getText().toString().replace("X ", ""));
                            }
                            checkQty(decimalShouldDelivery);
                        }

                        @Override
                        public void onFail() {
                            qtyEdit.setText("");
                        }
                    });
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                DialogJst.showError(mBaseActivity, e, 4);
            }
            return false;
        }));

        // Enter on the weight field turns the weight into a quantity with one decimal. A weight of
        // 5.0 with a unit weight of 0.5 gives 10.0, which is put in the quantity field for
        // confirmation. A weight below one unit weight, or no current SKU, is refused. An empty
        // weight just moves focus to the quantity field.
        setNumEditView(mWeightInputView.getEditor(), new Handler(msg -> {
            try {
                if (StringUtil.isEmpty(mWeightInputView.getEditor().getText().toString())) {
                    setFocus(qtyEdit);
                } else {
                    final float weight = StringUtil.toFloat(mWeightInputView.getEditor().getText().toString().trim());
                    if (mSkuInfo != null && weight >= mSkuInfo.Weight) {
                        String num = StringUtil.FloatSaveOne(weight / mSkuInfo.Weight);
                        qtyEdit.setText(num);
                        qtyEdit.setHint(num);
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
            return false;
        }), "numberDecimal");

        initProductView();
        mWeightInputView.setVisibility(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) ? View.VISIBLE : View.GONE);
        // When on, by-each mode keeps a preset per-scan count visible in the quantity field
        // instead of hiding that field.
        isDefaultNum = JustSP.get().getString("isWarehouseEntryZhuJian").equalsIgnoreCase("true");
        // Toggles by-each mode. When switchByeach() returns true, the quantity row hides unless a
        // preset count is configured, and the weight input hides. Otherwise the quantity field is
        // emptied and shown, and the weight input shows again if weight entry is enabled.
        zhuTxt.setOnClickListener(v -> {
            if (switchByeach()) {
                if (isDefaultNum) {
                    qtyEdit.setText(mSp.getString("warehouseEntryZhuJianCount"));
                    qtylayout.setVisibility(View.VISIBLE);
                } else {
                    qtyEdit.setText("");
                    qtylayout.setVisibility(View.GONE);
                }
                if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
                    mWeightInputView.setVisibility(View.GONE);
                }

            } else {
                qtyEdit.setText("");
                qtylayout.setVisibility(View.VISIBLE);
                if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
                    mWeightInputView.setVisibility(View.VISIBLE);
                }
            }

        });

    }

    /**
     * Connects the batch and date view to this screen. Its callbacks open the batch list, describe
     * which editing the view allows, and continue the scan once a batch or date has been chosen.
     */
    private void initProductView() {
        mProductView.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onBatchListLoaded(Intent data) {
            }

            @Override
            public void onGoToBatchList() {
                Intent intent = new Intent();
                // Under batch rule 2 the batch list is limited to the current supplier.
                if (WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 2) {
                    intent.putExtra("supplierId", String.valueOf(mSupplierId));
                }
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("skuId", mSkuInfo.SkuId);
                // Batches found on the order lines for this SKU reach the batch list through
                // temporary storage, and only when there are any.
                if (!mTempBatchInfoList.isEmpty()) {
                    JustSP.get().saveTempData(mTempBatchInfoList.toJSONString());
                }
                intent.setClass(ErpInCountActivity.this, ErpBatchIdListActivity.class);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }

            @Override
            public ProductViewDataBean getDataBean() {
                return ProductViewDataBean.build(mSkuInfo)
                        .supportBatchIdUnable(true)
                        .supportDateUnable(true)
                        .supportEditConfig(true)
                        .searchBatchId(true)
                        .supportSupplier(false)
                        .forceCanEdit(true);
            }

            @Override
            public void onBatchDateLoaded() {
                //设置最短保质期
                minLifecyclePresent.calculateMinLifecycle(
                        mSp.getBoolean("ENDDATE_PRODUCTDATE", false),
                        etMinLifecycle == null ? "" : etMinLifecycle.getText().toString().trim(),
                        mProductView.getProducedDate());

                // After a batch or date is picked, the shelf-life check runs first. The scan then
                // goes on to the serial field when a serial is still needed, or straight to goQty
                // with the quantity held in skuQty.
                layout_sn_check.setVisibility(isNeedSn && needCheckSn() ? View.VISIBLE : View.GONE);
                if (isNeedSn) {
                    layout_input_sn.setVisibility(View.VISIBLE);
                    setFocus(et_input_sn);
                } else {
                    goQty(skuQty);
                }
            }
        });
    }

    /**
     * Shows the order remark according to the preference. It returns early when no order has been
     * loaded or the view is absent.
     */
    private void setPurchaseOrderMark() {
        if (mPurchaseTipTV == null || this.purchaseObject == null) return;
        //采购入检备注显示
        mPurchaseTipTV.setVisibility(isShowPoRemark ? View.VISIBLE : View.GONE);
        if (purchaseObject != null && purchaseObject.containsKey("Remark")) {
            String jishu = "备注：" + this.purchaseObject.getString("Remark");
            mPurchaseTipTV.setText(jishu);
        }
    }

    /**
     * Checks a mobile bin name on the server before goods are received into it. On success focus
     * moves to the first input still needed. On an error reply or failure the bin field is cleared
     * and the message is shown.
     */
    private void doLoadDynamicBin(String strName) {
        JSONObject object = new JSONObject();
        object.put("name", strName);
        //请求动态库位信息
        JustRequestUtil.postWebapi(ErpInCountActivity.this, "/webapi/WmsApi/SkuBinQuery/LoadMobileBinSkuInfo", object, new DataListener<DynamicBinDataRespBean>() {
            @Override
            public void onSuccess(int i, BaseResponse<DynamicBinDataRespBean> response) {
                if (response.isSuccess() && response.hasData()) {
                    if (response.isSuccess() && response.hasData()) {
                        EditText focusEdit;
                        // An empty minimum-lifecycle field comes first when that option is on.
                        // Otherwise the order is delivery number, order number, supplier,
                        // inspector, then SKU.
                        if (etMinLifecycle != null && minLifecyclePresent.isMinLifecycle() && TextUtils.isEmpty(etMinLifecycle.getText().toString().trim())) {
                            focusEdit = etMinLifecycle;
                        } else {
                            focusEdit = isDeliveryNo ? deliverynoEdit : (isInByPO ? poEdit : (isInSupplier ? gycEdit : (isInputQc ? qcEdit : skuEdit)));
                        }
                        setFocus(focusEdit);
                    }
                } else {
                    DialogJst.showError(ErpInCountActivity.this, StringUtil.getDefaultString(response.msg, getResources().getString(R.string.error_msg)), 3);
                    setFocusAndSetText(mEtDynamicBin, null);
                }
            }

            @Override
            public void onFailure(int i, BaseResponse<DynamicBinDataRespBean> response) {
                DialogJst.showError(ErpInCountActivity.this, response.msg, 3);
                setFocusAndSetText(mEtDynamicBin, null);
            }
        });
    }

    /**
     * 检测是否为有效供应商编码
     */
    private void checkSupplierCode(final String SupplierCode) {
        // Checks a typed supplier code. On success it stores the supplier id and code, shows the
        // name in place of the code, and moves on to the inspector field, the SKU field, or a
        // repeated SKU Enter.
        List<Object> objs = new ArrayList<>();
        objs.add(SupplierCode);
        this.post("/app/wms/InCount/InCount.aspx", "CheckSupplierCode", objs, new Handler(msg -> {
            AjaxInfo ret = (AjaxInfo) msg.obj;
            if (!ret.IsSuccess) {
                // In prefix mode a failed supplier also throws away the prefixed SKU. The supplier
                // field goes back to its saved visibility so the pair can be scanned again.
                if (_WMSSetting.PrefixCode && skuEdit.getText().toString().trim().length() > 0 && gycEdit.getText().toString().trim().length() > 0) {
                    setFocusAndSetText(skuEdit, "");
                    this.isInSupplier = this.mSp.getString("isSupplier_1").equalsIgnoreCase("true");
                    if (this.isInSupplier && !this.isInByPO) {
                        setFocus(gycEdit);
                        this.gyclayout.setVisibility(View.VISIBLE);
                    } else {
                        this.gyclayout.setVisibility(View.GONE);
                    }
                }
                gycEdit.setText("");
                DialogJst.showError(mBaseActivity, ret.ErrorMsg, 3);
                return false;
            }
            try {
                // The server date from this reply goes to the shelf-life checker.
                minLifecyclePresent.setServerDate(ret.serverDate);
                JSONObject json = (JSONObject) ret.Obj;

                this.mSupplierId = json.getIntValue("id");
                this.mSupplierCode = SupplierCode;//保存当前供应商code
                if (json.containsKey("name")) {
                    gycEdit.setText(json.getString("name"));
                }

                if (isInputQc) {
                    setFocus(this.qcEdit);
                } else if (isInProduct) {
                    setFocus(skuEdit);
                } else {
                    // When the supplier came from a prefixed scan, the SKU is still in its field,
                    // so Enter is triggered again to continue that scan with the supplier now set.
                    setFocusAndSetText(skuEdit, skuEdit.getText().toString());
                    if (_WMSSetting.PrefixCode && this.skuEdit.getText().toString().trim().length() > 0 && gycEdit.getText().toString().trim().length() > 0)
                        triggerEnter();
                }

            } catch (Exception e) {
                // A reply that fails to parse gets the same prefix cleanup as a refused supplier.
                DialogJst.showError(mBaseActivity, e, 4);
                if (_WMSSetting.PrefixCode && this.skuEdit.getText().toString().trim().length() > 0 && gycEdit.getText().toString().trim().length() > 0) {
                    setFocusAndSetText(this.skuEdit, "");
                    this.isInSupplier = this.mSp.getString("isSupplier_1").equalsIgnoreCase("true");
                    if (this.isInSupplier && !this.isInByPO) {
                        setFocus(gycEdit);
                        this.gyclayout.setVisibility(View.VISIBLE);
                    } else {
                        this.gyclayout.setVisibility(View.GONE);
                    }
                }
            }
            return false;
        }));

    }

    private void checkQc(final String qcCode) {
        // Checks an inspector code. On success the user id goes to mQcId, the name replaces the
        // code in the field, and focus moves to the SKU field.
        List<Object> objs = new ArrayList<>();
        objs.add(qcCode);
        this.post("/app/wms/InCount/InCount.aspx", "CheckQC", objs, new Handler((msg) -> {
            AjaxInfo ret = (AjaxInfo) msg.obj;
            if (!ret.IsSuccess) {
                setFocusAndSetText(this.qcEdit, "");
                DialogJst.showError(mBaseActivity, ret.ErrorMsg, 3);
                return false;
            }
            JSONObject json = (JSONObject) ret.Obj;
            mQcId = StringUtil.getLongValue(json, "u_id", 0L);
            qcEdit.setText(StringUtil.getString(json, "name", ""));
            setFocus(this.skuEdit);
            return false;
        }));
    }

    private void inputMoreInfo(final String skuScanInfo) {
        // Resolves a supplier QR code into a supplier and its SKU lines. On failure both the
        // supplier and the SKU fields are cleared.
        List<Object> objs = new ArrayList<>();
        objs.add(skuScanInfo);

        this.post("/app/wms/InCount/InCount.aspx", "CheckQRCode", objs, new Handler((msg) -> {
            AjaxInfo ret = (AjaxInfo) msg.obj;
            if (!ret.IsSuccess) {
                gycEdit.setText("");
                skuEdit.setText("");
                DialogJst.showError(mBaseActivity, ret.ErrorMsg, 3);
                return false;
            }
            playEnd();
            try {
                // Supplier mode is switched on and saved before getSetting. getSetting re-reads
                // the settings and ends in reset, so the supplier and items are written only after
                // that reset, or it would wipe them.
                mSp.putString("isSupplier_1", "true");
                this.isInSupplier = true;
                getSetting();
                JSONObject qcInfo = (JSONObject) ret.Obj;
                JSONObject supplierModel = qcInfo.getJSONObject("supplier");
                this.mSupplierId = supplierModel.getIntValue("id");
                this.mSupplierCode = StringUtil.getString(supplierModel, "supplierCode", "");//保存当前供应商code
                gycEdit.setText(StringUtil.getString(supplierModel, "name", ""));
                if (isInputQc) {
                    setFocus(this.qcEdit);
                } else if (isInProduct) {
                    this.mProductView.init(true);
                } else {
                    setFocusAndSetText(skuEdit, skuEdit.getText().toString());
                    if (_WMSSetting.PrefixCode && this.skuEdit.getText().toString().trim().length() > 0 && gycEdit.getText().toString().trim().length() > 0)
                        triggerEnter();
                }
                // Each returned line adds its quantity to the matching scan row, creating the row
                // when needed. The list is rebuilt once after all lines.
                JSONArray skuItems = qcInfo.getJSONArray("items");
                for (int i = 0; i < skuItems.size(); i++) {
                    JSONObject skuItem = skuItems.getJSONObject(i);
                    this.addScanItem(
                            StringUtil.getString(skuItem, "sku_id", ""),
                            StringUtil.getString(skuItem, "property", ""),
                            StringUtil.getBigDecimal(skuItem, "qty"),
                            "",
                            StringUtil.getString(skuItem, "pic", ""),
                            StringUtil.getString(skuItem, "name", ""));
                }
                updateScanitemInfo();

            } catch (Exception e) {
                DialogJst.showError(mBaseActivity, e, 4);
            }

            return false;
        }));
    }

    private void checkSkuEnter(String strInput, final String skuId) {
        // An empty formatted id hides the keyboard and asks for a scan. checkSkuId may still
        // refuse the id before the lookup.
        if (StringUtil.isEmpty(skuId)) {
            hideInputSoft(this.qtyEdit);
            showToast("先扫描商品编码");
            return;
        }

        if (!this.checkSkuId(skuId)) return;
        this.checkSku(strInput, skuId, false);
    }

    private void parsePurchase() {
        // Takes the order lines, remaining quantities and supplier id from the loaded order. A key
        // missing from the reply leaves the current value unchanged.
        if (this.purchaseObject == null) return;
        if (this.purchaseObject.containsKey("pItems"))
            this.mPOItems = this.purchaseObject.getJSONArray("pItems");
        if (this.purchaseObject.containsKey("unIOItems"))
            this.mUnIoItems = this.purchaseObject.getJSONObject("unIOItems");
        if (this.purchaseObject.containsKey("SupplierId"))
            this.mSupplierId = this.purchaseObject.getInteger("SupplierId");
    }

    /**
     * Routes every click. The first if-chain handles settings, the scan camera, submit, reset,
     * back, the SKU, supplier and order pickers, printing and bulk loading. The second chain
     * handles the warehouse chooser, the two grouping tabs, the bin lock and the title setting
     * icon.
     */
    @Override
    public void onClick(View v) {
        if (v == this.setBtn) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("type", "1");
            intent.setClass(ErpInCountActivity.this, ErpInCountSettingActivity.class);
            intent.putExtras(bundle);
            this.startActivityForResult(intent, 100);
            this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (v == mSkuScanBtn) {
            RouterUtil.gotoZxing(mBaseActivity, 7);
        } else if (v == confirmBtn) {
            DialogJst.sendConfrimMessage(mBaseActivity, "确认入库？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    doSubmitBtn();
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (v == resetBtn) {
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", () -> reset());
        } else if (v == backBtn) {
            onBackPressed();
        } else if (v == selectSkuBtn) {
            // In order mode the picker lists the order's lines. When over-receipt is not allowed,
            // only lines still below their remaining quantity are offered, as judged by
            // checkIoQty.
            if (isInByPO) {
                if (this.mPOItems == null || this.mPOItems.size() == 0) {
                    if (isMo) showToast("此加工单无商品");
                    else if (isBio) showToast("此预约单无商品");
                    else if (isLid) showToast("此物流单无商品");
                    else if (isOuterPoId) showToast("此外部单无商品");
                    else showToast("此采购单无商品");
                    return;
                } else {
                    JSONArray filterArr = new JSONArray();
                    if (_WMSSetting.OverInSetting.equalsIgnoreCase("not_allow")) {
                        for (int i = 0; i < this.mPOItems.size(); i++) {
                            if (this.mPOItems.getJSONObject(i).containsKey("sku_id")) {
                                if (this.checkIoQty(this.mPOItems.getJSONObject(i).getString("sku_id"))) {
                                    filterArr.add(this.mPOItems.getJSONObject(i));
                                }
                            }
                        }
                    } else {
                        filterArr.addAll(this.mPOItems);
                    }
                    Intent intent = new Intent(mBaseContext, PurchaseSkuMultiChoiceActivity.class);
                    JustSP.get().putString("key_temp_data_transter", filterArr.toString());
                    startActivityForResultAni(intent, 105);
                    return;
                }
            }
            // Without an order the general SKU list opens, filtered by supplier when one is set.
            // Both pickers return on request code 105.
            Bundle bundle = new Bundle();
            if (mSupplierId != 0) bundle.putInt("seller_id", mSupplierId);
            bundle.putString("from", "incount");
            RouterUtil.startActivityForResult(this, "/mobile/skulist?seller_id=" + mSupplierId, bundle, 105);
        } else if (v == btn_speech) {
            if (PermissionsUtil.checkAudioPermission(this))
                this.mIatUtil.ofSpeechRecord();
        } else if (v == selectSupplierBtn) {
            Intent intent = new Intent();
            intent.setClassName(ErpInCountActivity.this, "com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity");
            Bundle bundle = new Bundle();
            bundle.putString("from", "js");
            intent.putExtras(bundle);
            this.startActivityForResult(intent, 301);
            this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (v == selectOrderBtn) {
            Intent intent = new Intent();
            intent.setClassName(ErpInCountActivity.this, "com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseSampleListActivity");
            // The order picker is told which order kind to list, and it returns on request code
            // 205.
            intent.putExtra("TYPE", this.isMo ? "mo" : (this.isBio ? "bio" : "po"));
            Bundle bundle = new Bundle();
            if (mSupplierId != 0) bundle.putInt("seller_id", mSupplierId);
            intent.putExtras(bundle);
            this.startActivityForResult(intent, 205);
        } else if (v == bthPrintIcon) {
            if (mMenuList == null || mMenuList.size() == 0) {
                DialogJst.showError(this, "没有可打印的商品", 3);
            } else {
                this.printSkuInfo();
            }
        } else if (v == mTvLoadPurchase) {
            // Bulk loading needs both an order number in the field and a validated mPOId, so a
            // number typed but not yet checked with Enter is refused.
            if (StringUtil.isEmpty(poEdit.getText().toString())) {
                DialogJst.showError(this, this.isBio ? "预约单号不能为空" : "采购单号不能为空", 3);
                return;
            }
            if (StringUtil.isEmpty(mPOId)) {
                DialogJst.showError(this, this.isBio ? "请先回车校验预约单号" : "请先回车校验采购单号", 3);
                return;
            }

            DialogJst.sendConfrimMessage(mBaseActivity, "确认一键加载未入库数？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    addNotInItems(poEdit.getText().toString());
                }

                @Override
                public void onCancel() {
                }
            });
        }

        // This is a separate chain, so these views are tested even after a match in the chain
        // above.
        if (v == mRlChooseWarehouse) {
            RouterUtil.startActivityForResult(this, "/wms/whidchoose?type=1", 120);
        } else if (v == mTvBySku) {
            // Switching the grouping regroups the same rows without changing mScanItems.
            if (!isByIId) return;
            isByIId = false;
            initByStatus();
            mAdapter.changeListData(getAdapterData(), bins, mPOItems, mUnIoItems, isInputSn, 0, true);
        } else if (v == mTvByIId) {
            if (isByIId) return;
            isByIId = true;
            initByStatus();
            mAdapter.changeListData(getAdapterData(), bins, mPOItems, mUnIoItems, isInputSn, 0, true);
        } else if (v == mIvDynamicBinLock) {
            // The lock preference is flipped and read back. While locked, the reset after a
            // booking keeps the dynamic bin.
            JustSP.get().putBoolean("key_in_count_lock_dynamic_bin", !isLockDynamicBin);
            initLockDynamicBin();
        } else if (v == mIvSetting) {
            //启动设置页面
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("type", "1");
            intent.setClass(ErpInCountActivity.this, ErpInCountSettingActivity.class);
            intent.putExtras(bundle);
            this.startActivityForResult(intent, 100);
            this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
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

    public void printSkuInfo() {
        // Print type "2" uses template printing; any other value uses the older printing service.
        if (TextUtils.equals("2", JustSP.get().getPrintType())) {
            printSkuInfoByNewBth();
        } else {
            printSkuInfoByOldBtn();
        }
    }

    public void printSkuInfoByNewBth() {
        // The template, brand and model ids saved for the barcode label type must all be set.
        // Otherwise the operator is sent to the print settings.
        String templateId = JustSP.get().getString(QrSettingBean.getKeyTemplateId("商品条码"));
        String brandId = JustSP.get().getString(QrSettingBean.getKeyBrandId("商品条码"));
        String modelId = JustSP.get().getString(QrSettingBean.getKeyModelId("商品条码"));
        JSONObject jsonObject = new JSONObject();
        if (!StringUtil.isEmpty(templateId) && !StringUtil.isEmpty(brandId) && !StringUtil.isEmpty(modelId)) {
            jsonObject.put("ptId", StringUtil.toInt(templateId));
            jsonObject.put("factoryId", StringUtil.toInt(brandId));
            jsonObject.put("deviceId", modelId);
            jsonObject.put("copies", "1");
            jsonObject.put("stype", "商品条码");
            String key_in_count_print_num = JustSP.get().getString("key_in_count_print_num");
            JSONArray items = new JSONArray();
            for (SkuItem skuItem : mMenuList) {
                JSONObject item = new JSONObject();
                item.put("sku_id", skuItem.skuId);
                item.put("skuId", skuItem.skuId);
                item.put("name", skuItem.name);
                item.put("spec", skuItem.properties);
                // A whole-number print count saved in preferences replaces each row's quantity as
                // the number of labels. Otherwise the scanned quantity is used.
                item.put("qty", StringUtil.isInt(key_in_count_print_num) ? key_in_count_print_num : DecimalUtil.getShowBigDecimal(skuItem.qty));
                item.put("i_id", skuItem.iId);

                // The supplier name is printed only while the supplier field is visible.
                if (gycEdit.getVisibility() == View.VISIBLE)
                    item.put("supplier_name", gycEdit.getText().toString());
                item.put("i_id",skuItem.iId);
                items.add(item);
            }
            jsonObject.put("skuIds", items);
            List<Object> list = new LinkedList<>();
            list.add(jsonObject.toJSONString());
            JustRequestUtil.post(this, "/app/wms/print/ExpressPrint.aspx#isAllowReturnValue=true", "GetPdaPrintCmd", list, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(Object obj, String message) {
                    // The reply is an array of print commands. Those flagged IsBase64Data are
                    // decoded first, and all of them are sent to the printer in order. An empty
                    // reply shows the server message.
                    if (obj != null && !StringUtil.isEmpty(obj.toString())) {
                        JSONArray jsonArray = JSON.parseArray(obj.toString());
                        ArrayList<String> list1 = new ArrayList<>();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            String cmd = json.getString("PrintCmd");
                            boolean isB64 = StringUtil.getBooleanValue(json, "IsBase64Data");
                            if (isB64) {
                                cmd = StringUtil.decodeBase64(cmd);
                            }
                            list1.add(cmd);
                        }
                        print(list1);
                    } else {
                        showToast(message);
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    DialogJst.showError(ErpInCountActivity.this, message, 3);
                }
            });
        } else {
            ToastUtil.getInstance().showToast("请配置打印信息");
            RouterUtil.gotoPrintSetting(this);
        }
    }

    public void printSkuInfoByOldBtn() {
        // Older print path. It sends every listed row with placeholder order ids set to "0" and
        // prints each string in the reply's data array. Parse errors are only logged.
        JSONObject jObj_print = new JSONObject();
        jObj_print.put("po_id", "0");
        jObj_print.put("co_id", "0");
        // 每个单据的商品
        JSONArray items = new JSONArray();
        for (SkuItem skuItem : mMenuList) {
            JSONObject jObj_print_item = new JSONObject();
            jObj_print_item.put("sku_id", skuItem.skuId);
            jObj_print_item.put("name", skuItem.name);
            jObj_print_item.put("spec", skuItem.properties);
            String key_in_count_print_num = JustSP.get().getString("key_in_count_print_num");
            jObj_print_item.put("qty", StringUtil.isInt(key_in_count_print_num) ? key_in_count_print_num : DecimalUtil.getShowBigDecimal(skuItem.qty));

            if (gycEdit.getVisibility() == View.VISIBLE)
                jObj_print_item.put("supplier_name", gycEdit.getText().toString());
            jObj_print_item.put("i_id", skuItem.iId);
            items.add(jObj_print_item);
        }
        jObj_print.put("JsonData", items);
        List<Object> list = new LinkedList<>();
        list.add(jObj_print.toJSONString());
        JustRequestUtil.post(this, "/mobile/service/scm/purchase.aspx", "GetPrintString", list, new RequestCallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject obj, String message) {
                try {
                    JSONArray array = obj.getJSONArray("data");
                    if (array != null) {
                        ArrayList<String> cmdList = new ArrayList<>();
                        for (int i = 0; i < array.size(); i++) {
                            cmdList.add(array.getString(i));
                        }
                        print(cmdList);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                DialogJst.showError(ErpInCountActivity.this, message, 3);
            }

        });
    }

    // 提交
    private void doSubmitBtn() {
        // Builds the submit payload from mScanItems. Rows with zero quantity are skipped, and when
        // none are left nothing is sent. Each remaining row gives two nearly identical items, the
        // second also carrying the property text. Every serial is collected into one map from
        // serial to SKU id. Errors are only logged.
        try {
            overMsgStr = "";
            if (mScanItems.size() < 1) {
                showToast("当前没有扫描商品");
                return;
            }

            JSONArray items = new JSONArray();
            JSONArray items_product = new JSONArray();
            JSONObject skusnList = new JSONObject();
            JSONArray packSnItems = new JSONArray();

            for (int i = 0; i < mScanItems.size(); i++) {
                JSONObject item = new JSONObject();
                JSONObject product_item = new JSONObject();
                JSONArray snList = new JSONArray();
                JSONObject skuItem = mScanItems.getJSONObject(i);

                JSONArray onceSkus = skuItem.getJSONArray("OnceSkus");
                String sku_id = StringUtil.getString(skuItem, "sku_id", "");
                String batchId = StringUtil.getString(skuItem, "batchId", "");
                String scannedPrd = StringUtil.getString(skuItem, "producedDate", "");
                String expirationDate = StringUtil.getString(skuItem, "expirationDate", "");
                String property = StringUtil.getString(skuItem, "property", "");
                String price = StringUtil.getString(skuItem, "price", "");
                String bindSkuBin = StringUtil.getString(skuItem, "bindSkuBin", "");
                BigDecimal qty = StringUtil.getBigDecimal(skuItem, "qty");

                if (!DecimalUtil.equalToZero(qty)) {
                    item.put("SkuId", sku_id);
                    item.put("Price", price);
                    item.put("BindSkuBin", bindSkuBin);
                    item.put("Qty", qty);
                    item.put("BatchId", batchId);
                    item.put("ProducedDate", scannedPrd);
                    if (!StringUtil.isEmpty(expirationDate))
                        item.put("ExpirationDate", expirationDate);
                    item.put("OnceSkus", onceSkus);

                    product_item.put("SkuId", sku_id);
                    product_item.put("Price", price);
                    product_item.put("BindSkuBin", bindSkuBin);
                    product_item.put("Qty", qty);
                    product_item.put("BatchId", batchId);
                    product_item.put("ProducedDate", scannedPrd);
                    if (!StringUtil.isEmpty(expirationDate))
                        product_item.put("ExpirationDate", expirationDate);
                    product_item.put("OnceSkus", onceSkus);
                    product_item.put("PropertiesValue", property);

                    // Unique codes and typed serials are merged per row. A row with sku_sns A and
                    // B and snCode C sends sn [A, B, C] and adds A, B and C to the serial map.
                    if (skuItem.containsKey("sku_sns") && skuItem.getJSONArray("sku_sns").size() > 0) {
                        snList.addAll(skuItem.getJSONArray("sku_sns"));
                        for (int j = 0; j < snList.size(); j++) {
                            skusnList.put(snList.getString(j), sku_id);
                        }
                    }

                    // Pack codes from all rows go into one list.
                    if (skuItem.containsKey("pack_sns") && skuItem.getJSONArray("pack_sns").size() > 0) {
                        for (int k = 0; k < skuItem.getJSONArray("pack_sns").size(); k++) {
                            JSONObject packItem = skuItem.getJSONArray("pack_sns").getJSONObject(k);
                            packSnItems.add(packItem);
                        }
                    }

                    if (skuItem.containsKey("snCode") && skuItem.getJSONArray("snCode").size() > 0) {
                        JSONArray snCodes = skuItem.getJSONArray("snCode");
                        for (int s = 0; s < snCodes.size(); s++) {
                            String snCode = snCodes.getString(s);
                            snList.add(snCode);
                            skusnList.put(snCode, sku_id);
                        }
                    }

                    product_item.put("sn", snList);
                    item.put("sn", snList);
                    items.add(item);
                    items_product.add(product_item);
                }
            }

            if (items.size() < 1) {
                showToast("当前没有扫描商品");
                return;
            }
            // The pack count passed on is always 1 from here.
            saveData(deliverynoEdit.getText().toString(), backup_edit.getText().toString(), 1, skusnList, items, items_product, packSnItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveData(String DeliveryNo, String Remark, int PackQty, JSONObject SkuSns, JSONArray items, JSONArray items_product, JSONArray packSnItems) {
        List<Object> paramsList = new ArrayList<>();
        // Spinner index 0 is the blank placeholder, so lock-warehouse mode refuses it and nothing
        // is sent.
        int selectedItemPosition = mSpinnerWhName.getSelectedItemPosition();
        if (selectedItemPosition == 0 && isInputLock) {
            showToast("请选择虚拟仓");
            return;
        }

        InCountModel inCountModel = new InCountModel();
        // The field that carries the order id depends on the mode: appointment, processing,
        // logistics, or purchase by default.
        if (isBio) {
            inCountModel.bioId = mPOId;
            inCountModel.inType = "bio";
        } else if (isMo) {
            inCountModel.inType = "mo";
            inCountModel.poId = mPOId;
        } else if (isLid) {
            inCountModel.inType = "lid";
            inCountModel.lid = mPOId;
        } else {
            inCountModel.poId = mPOId;
        }
        inCountModel.batchId = mProductView.getBatchId();
        inCountModel.supplierId = mSupplierId;
        inCountModel.packId = mPackId;
        inCountModel.producedDate = mProductView.getProducedDate();
        if (!StringUtil.isEmpty(mProductView.getExpirationDate())) {
            inCountModel.expirationDate = mProductView.getExpirationDate();
        }
        inCountModel.items = items_product;
        inCountModel.packSnItems = packSnItems;
        inCountModel.packQty = PackQty;
        inCountModel.inByPack = false;
        inCountModel.qcId = mQcId;
        inCountModel.inId = "0";
        inCountModel.deliveryNo = DeliveryNo;
        inCountModel.remark = Remark;
        // Auto-in without an order may be limited to a custom label group. The label meaning all
        // orders is not sent.
        if (WmsConfig.getInstance().getConfig().PurchaseAutoIn && !isInByPO) {
            if (StringUtil.isNotEmpty(JustSP.get().getString("key_incount_custom_label")) && !StringUtil.equalsIgnoreCase("匹配所有采购单", JustSP.get().getString("key_incount_custom_label"))) {
                inCountModel.MatchLabelGroup = JustSP.get().getString("key_incount_custom_label");
            }
        }
        //锁定仓id
        if (isInputLock && mLockWhIdList.size() > 0) {
            // Spinner positions line up with mLockWhIdList because both lists were filled with the
            // same placeholder first.
            inCountModel.LockWhId = mLockWhIdList.get(selectedItemPosition);
        }
        //入库仓id
        if (!"".equalsIgnoreCase(mWhId) && isInputWarehouse) {
            inCountModel.whId = mWhId;
        }
        if (isDynamicBin)
            inCountModel.mobileBin = mEtDynamicBin.getText().toString().trim();
        paramsList.add(JSONObject.toJSONString(inCountModel));

        // A second, smaller request for the over-receipt pre-check. Appointment mode sends its id
        // separately, with purchase id "0".
        PurchaseInReqBean purchaseInReqBean = new PurchaseInReqBean();
        if (isBio) {
            purchaseInReqBean.BioId = mPOId;
            purchaseInReqBean.PoId = "0";
        } else
            purchaseInReqBean.PoId = mPOId;

        purchaseInReqBean.IsBulkPack = false;
        purchaseInReqBean.PackQty = 0;
        purchaseInReqBean.InType = inCountModel.inType;
        if (!SkuSns.isEmpty())//筛去空值
            purchaseInReqBean.SkuSns = SkuSns.toJSONString();
        purchaseInReqBean.Items = items.toJSONString();
        purchaseInReqBean.SupplierId = mSupplierId;


        // Logistics numbers in order mode skip the pre-check and book directly.
        if (isInByPO && isLid) {//直接调入库接口，不做前置查询
            InCount(paramsList, items_product);
        } else {
            calculatePurchaseIn(purchaseInReqBean, paramsList, items_product);
        }
    }

    //开启自动匹配缺货订单时，按扫描数量提交可配齐的缺货订单
    private void enterForceCheckOrderProcess() {
        // Runs after each booking that InCount accepts. It does nothing in production-batch mode,
        // or unless both the server option and the local switch are on. For each row, the orders
        // to confirm are its lacking single-SKU orders, capped by the quantity left after
        // multi-SKU orders. With lackOrder 5, qty 8 and multiOrderQty 4 the target is min(5, 4) =
        // 4. Rows whose target is not positive are left out.
        if (WmsConfig.getInstance().getConfig().EnableProducedBatch && JustSP.get().getString("isProduct_1").equalsIgnoreCase("true")) {
            return;
        }
        if (WmsConfig.getInstance().getConfig().IsPurchaseInAutoMatchOutOrder) {
            boolean key = JustSP.get().getBoolean("incount_match_lack_order", false);
            if (key) {
                Map<String, LackSkuInfo> map = new HashMap<>();
                for (int i = 0; i < mScanItems.size(); i++) {
                    JSONObject jsonObject = mScanItems.getJSONObject(i);
                    LackSkuInfo info = new LackSkuInfo();
                    info.skuId = StringUtil.getString(jsonObject, "sku_id");
                    info.qty = StringUtil.getBigDecimal(jsonObject, "qty");
                    info.lackOrder = StringUtil.getIntValue(jsonObject, "lackOrder");
                    info.multiLackOrder = StringUtil.getIntValue(jsonObject, "multiOrderQty");
                    info.color = StringUtil.getString(jsonObject, "property");
                    if (info.lackOrder > 0) {
                        info.target = DecimalUtil.toBigDecimal(info.lackOrder).min(DecimalUtil.subtract(info.qty, info.multiLackOrder));
                        if (DecimalUtil.greaterThanZero(info.target))
                            map.put(info.skuId, info);
                    }
                }
                forceCheckOrder(map);
            }
        }
    }

    private void forceCheckOrder(final Map<String, LackSkuInfo> commitMap) {
        // Sends the per-SKU targets for confirmation. When express selection is allowed and an
        // express is chosen, the V2 method also sends the express code. The reply maps each SKU to
        // a count that is shown in a dialog. On failure a retry dialog sends the same map again.
        if (commitMap == null || commitMap.isEmpty()) return;
        List<Object> list = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        String method = "OutOrderConfirms";
        for (Map.Entry<String, LackSkuInfo> entry : commitMap.entrySet()) {
            map.put(entry.getKey(), entry.getValue().target);
        }
        if (map.isEmpty()) return;

        if (WmsConfig.getInstance().getConfig().PdaAllowSetExpress) {
            if (StringUtil.isNotEmpty(JustSP.get().getString("incount_express_code"))) {
                JSONObject object = new JSONObject();
                object.put("LcId", JustSP.get().getString("incount_express_code"));
                object.put("Data", map);
                method = "OutOrderConfirmsV2";
                list.add(object.toJSONString());
            } else {
                list.add(JSONObject.toJSONString(map));
            }
        } else {
            list.add(JSONObject.toJSONString(map));
        }

        JustRequestUtil.post(this, "/app/wms/InCount/InCount.aspx?isAllowReturnValue=true", method, list, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj, String message) {
                try {
                    // The cache is cleared whatever the reply holds, so the next scan fetches
                    // fresh lacking counts.
                    if (mLackOrderCache != null)
                        mLackOrderCache.clear();
                    if (obj != null && !StringUtil.isEmpty(obj.toString())) {
                        Map<String,LackSkuInfo> sourceMap = new HashMap<>();
                        //返回的是要处理未配齐的单
                        Set<Map.Entry<String, Object>> entrySet = obj.entrySet();
                        for (Map.Entry<String, Object> entry : entrySet) {
                            String skuId = entry.getKey();
                            int value = (int) entry.getValue();
                            LackSkuInfo info = commitMap.get(skuId);
                            if (info != null) {
                                info.target = DecimalUtil.toBigDecimal(value);
                                sourceMap.put(skuId, info);
                            }
                        }
                        showForceTips(sourceMap);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (mLackOrderCache != null)
                    mLackOrderCache.clear();
                String msg = message;
                // A server message that contains the try-again-later phrase gets that phrase
                // replaced with a longer text saying single-item orders may not be approved now.
                if (msg.contains("请稍候再试")) {
                    msg = msg.replace("请稍候再试", "不允许审核单件订单，请稍后再试。");
                }
                DialogJst.sendConfrimMessage(ErpInCountActivity.this, msg, "重试", () -> forceCheckOrder(commitMap));
            }
        });
    }

    private void showForceTips(Map<String, LackSkuInfo> map) {
        // Nothing is shown when no SKU came back.
        if (map.isEmpty()) return;
        LackOrderTipDialog dialog = new LackOrderTipDialog(this, new ArrayList<>(map.values()));
        dialog.show();
    }

    private void calculatePurchaseIn(PurchaseInReqBean purchaseInReqBean, final List<Object> paramsList, final JSONArray items_product) {
        // Asks the server which SKUs would go past their order quantity. A null list books
        // directly, and so does an empty list. A non-empty list names each SKU with its excess,
        // and the booking goes ahead only if the operator confirms. A failed check shows an error
        // and books nothing.
        List<Object> params = new ArrayList<>();
        params.add(JSON.toJSONString(purchaseInReqBean));
        JustRequestUtil.post(ErpInCountActivity.this, "/app/wms/InCount/InCount.aspx",
                "CheckPurchaseIn", params, new RequestCallBack<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject obj, String message) {
                        JSONArray array = obj.getJSONArray("notinsku");
                        if (array == null) {
                            InCount(paramsList, items_product);
                            return;
                        }
                        if (array.size() > 0) {
                            StringBuilder msg = new StringBuilder();
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject json = array.getJSONObject(i);
                                msg.append("【").append(json.getString("sku_id")).append("】").append("已超采购单数量")
                                        .append(json.getBigDecimal("qty")).append("\n");
                            }
                            msg.append("是否允许入库？");
                            DialogJst.sendConfrimMessage(ErpInCountActivity.this, msg.toString(), new DialogJst.OnActionListener() {
                                @Override
                                public void onConfirm() {
                                    InCount(paramsList, items_product);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        } else {
                            InCount(paramsList, items_product);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        DialogJst.showError(ErpInCountActivity.this, message, 4);
                    }

                });
    }

    /**
     * Turns scanned text into a SkuInfo and passes it to judgeSkuInfo. On the way it may swap a
     * barcode for an order line's SKU id, refuse a repeated unique code or a mismatched supplier
     * or batch, reuse a cached SkuInfo, or open a chooser when several SKUs match.
     */
    private void checkSku(String scanStrType, String scanStr, boolean isChooseItem) {

        //采购单商品选择
        if (!isChooseItem && StringUtil.isNotEmpty(mPOId) && _WMSSetting.OneToMoreSkuPick && mPOItems.size() > 0) {
            // With one-to-many picking on and an order loaded, the scan is compared with the
            // barcodes of the order lines. One match replaces it with that line's SKU id, several
            // matches open the chooser on request code 105, and no match leaves it unchanged.
            // isChooseItem true skips this step, so a SKU already chosen is not remapped.
            JSONArray skuInfoArray = new JSONArray();
            for (int i = 0; i < mPOItems.size(); i++) {
                JSONObject object = mPOItems.getJSONObject(i);
                String skuCode = StringUtil.getString(object, "sku_code", "");
                if (skuCode.equalsIgnoreCase(scanStr)) {
                    skuInfoArray.add(object);
                }
            }
            if (skuInfoArray.size() == 1) {
                JSONObject object = skuInfoArray.getJSONObject(0);
                scanStr = StringUtil.getString(object, "sku_id", "");
            } else if (skuInfoArray.size() > 0) {
                Intent intent1 = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("skuCodeItems", "1");
                intent1.putExtras(bundle);
                intent1.setClass(this, ErpSkuListActivity.class);
                JustSP.get().saveTempData(skuInfoArray.toJSONString());
                startActivityForResult(intent1, 105);
                setFocusAndSetText(skuEdit, "");
                return;
            }
        }

        BigDecimal qtyNum = BigDecimal.ZERO;//扫的码解析可能带的数量
        // parsePurchaseInSkuScanInfo splits the scan into fields such as SkuId, Qty, SupplierId
        // and BatchId. Null means the text could not be parsed, and the SKU field is cleared.
        JSONObject scanInfo = CommonRequest.parsePurchaseInSkuScanInfo(scanStr);
        if (scanInfo == null) {
            setErrorInfo("条码解析失败");
            skuEdit.setText("");
            return;
        }
        String skuSnOrId = scanStr;
        if (scanInfo.containsKey("SkuId")) {
            skuSnOrId = scanInfo.getString("SkuId");
        }
        if (mSkuSNList.contains(skuSnOrId)) {
            showToast("唯一码已扫描");
            skuEdit.setText("");
            return;
        }
        // A quantity carried in the code becomes qtyNum, which checkSkuInfo later prefers over the
        // default quantity for each scan.
        if (scanInfo.containsKey("Qty"))          qtyNum = StringUtil.getBigDecimal(scanInfo, "Qty");
        // The first scan that carries a supplier fixes mSupplierId, and a different supplier
        // afterwards is refused.
        if (scanInfo.containsKey("SupplierId")) {
            if (mSupplierId > 0 && mSupplierId != StringUtil.getIntValue(scanInfo, "SupplierId", 0)) {
                setErrorInfo("商品的供应商不匹配");
                return;
            }
            mSupplierId = StringUtil.getIntValue(scanInfo, "SupplierId", 0);
        }

        if (scanInfo.containsKey("BatchId")) {
            if (!StringUtil.isEmpty(mBatchId) && !mBatchId.equalsIgnoreCase(StringUtil.getString(scanInfo, "BatchId", ""))) {
                setErrorInfo("批次号不同");
                return;
            }
            mBatchId = StringUtil.getString(scanInfo, "BatchId", "");
        }
        checkSupplierPresent.setCode("" + mSupplierId, skuSnOrId);

        //在已经加载过的商品中查找码对应的商品
        SkuInfo skuInfo = null;
        // Unique codes, scans while the server supplier check is on, and pack codes always go to
        // the server. Other scans reuse a cached SkuInfo with the same id and at most one barcode.
        // Its per-scan fields are reset so nothing from the earlier scan carries over.
        if (isSkuSN(skuSnOrId, "") || isCheckSupplierIdByServer() || WmsConfig.getInstance().getConfig().PackSkuSnActivated) {
            skuSnOrId = Utility.formatSkuSn(skuSnOrId);
        } else {
            for (int i = 0; i < mScanSkuInfoList.size(); i++) {
                SkuInfo info = mScanSkuInfoList.get(i);
                if (info.SkuId.equalsIgnoreCase(skuSnOrId) && (info.skuCodeItems == null || info.skuCodeItems.size() <= 1)) {
                    info.ScanSkuId    = skuSnOrId;
                    info.scanQty  = qtyNum;
                    info.IsSkuSN      = false;
                    info.isSn         = false;
                    info.srcScanTxt   = skuSnOrId;
                    info.SubPackQty   = 0;
                    info.subPackUnit  = "";
                    isChooseSkuCode   = false;
                    skuInfo           = info;
                    break;
                }
            }
        }

        if (skuInfo == null) {
            // Server lookup. The supplier id is passed only when the server supplier check is on,
            // otherwise 0.
            int checkSupplierId = 0;
            if (isCheckSupplierIdByServer()) checkSupplierId = mSupplierId;
            if (isInByPO && mPOItems != null && !mPOItems.isEmpty()) {

            }
            final String finalScanStr = scanStr;
            final BigDecimal finalQtyNum = qtyNum;
            CommonRequest.getSkuInfo(this, Scan.Incount, scanStrType, skuSnOrId, "", checkSupplierId, ajaxInfo -> {
                if (ajaxInfo.IsSuccess) {
                    SkuInfo loadedSkuInfo = (SkuInfo) ajaxInfo.Obj;
                    if(null == loadedSkuInfo){
                        DialogJst.showError(mBaseActivity, "服务器返回数据异常，请退出重试",3);
                        setFocusAndSetText(skuEdit,"");
                        return;
                    }
                    mSkuInfo = loadedSkuInfo;
                    minLifecyclePresent.setShelfLife(mSkuInfo.ShelfLife);
                    //商品有多个sku码且尚未选择时，先打开sku码选择
                    if (mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                        // A SKU with several barcodes opens the barcode chooser first. The choice
                        // returns on 105 and sets isChooseSkuCode, so the second lookup goes past
                        // this point.
                        Intent intent2 = new Intent();
                        intent2.setClass(ErpInCountActivity.this, ErpSkuListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("skuCodeItems", "1");
                        intent2.putExtras(bundle);
                        JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
                        startActivityForResult(intent2, 105);
                        setFocusAndSetText(skuEdit, "");
                        return;
                    }
                    isChooseSkuCode = false;
                    // For a combo SKU only its children are cached, since rows are kept per child.
                    if ("combine".equalsIgnoreCase(mSkuInfo.sku_type)) {
                        if (mSkuInfo.items != null) mScanSkuInfoList.addAll(mSkuInfo.items);
                    } else {
                        mScanSkuInfoList.add(mSkuInfo);
                    }
                    skuEdit.setText(mSkuInfo.SkuId);
                    // SKUs without production batches reset the batch view so no earlier batch is
                    // attached to them.
                    if(!mSkuInfo.IsEnableProductionBatch){
                        mProductView.init(false);
                    }
                    judgeSkuInfo(mSkuInfo,finalScanStr,finalQtyNum);
                }else{
                    isChooseSkuCode = false;
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg,3);
                    skuEdit.setText("");
                }
            });
        } else {
            judgeSkuInfo(skuInfo, scanStr, qtyNum);
        }
    }

    /**
     * Last gate before checkEnable. It refuses a batch SKU with no shelf life when the end-date
     * option is on. With weight entry on, it also refuses a SKU with no weight when the scan is
     * not by-each and not a unique code or serial. Otherwise the supplier check decides whether
     * the scan goes on.
     */
    private void judgeSkuInfo(SkuInfo info, String scanStr, BigDecimal qtyNum){
        if(mSp.getBoolean("ENDDATE_PRODUCTDATE", false)
                && _WMSSetting.EnableProducedBatch
                && info.IsEnableProductionBatch
                && info.ShelfLife == 0){
            DialogJst.showError(mBaseActivity, "请先设置保质期" ,3);
        } else if(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) && (!info.isSn && !info.IsSkuSN && !isByEach) && info.Weight == 0) {
            DialogJst.showError(mBaseActivity, "商品编码：" + info.SkuId + "，无重量，请在商品资料中维护商品净重",3);
            setFocusAndSetTextNoDelay(skuEdit, "");
        } else {
            // The scan goes on when checkGoods returns false for the SKU's supplier, or when the
            // server supplier check is on.
            if (!checkSupplierPresent.checkGoods(info.SupplierId + "") || isCheckSupplierIdByServer()) {
                checkEnable(scanStr, qtyNum, info);
            }
        }
    }

    /**
     * Copies an in-list edited quantity into the first scan row with the same SKU id. A null item
     * is ignored.
     */
    private void updateScanItemsQty(SkuItem skuItem) {
        if(null == skuItem){
            return;
        }
        for (int i = 0; i < mScanItems.size(); i++) {
            JSONObject object = mScanItems.getJSONObject(i);
            if (TextUtils.equals(object.getString("sku_id"), skuItem.skuId)) {
                object.put("qty", skuItem.qty);
                break;
            }
        }
    }

    /**
     * Posts the booking. On success it records the returned pack id, handles duplicate unique
     * codes, starts lacking-order matching and warns about over-received SKUs. It then reports
     * success or starts put-away, and finally resets with the pack id shown.
     */
    private void InCount(List<Object> paramList, final JSONArray items_product) {

        post("/app/wms/InCount/InCount.aspx", "InCount", paramList, new Handler(msg -> {
            AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
            if (!ajaxInfo.IsSuccess) {
                DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg,3);
            } else {
                try {
                    JSONObject object = (JSONObject) ajaxInfo.Obj;
                    if (object == null) return true;
                    mPackId = StringUtil.getString(object, "pack_id");
                    JSONObject snSkusEcho = object.getJSONObject("snskus_echo");
                    String echoSnAllowIn = object.getString("echoSnAllowIn");
                    // When duplicates block the booking, lacking-order matching still runs but the
                    // rest is skipped, including reset, so the list stays on screen for
                    // correction.
                    if (!handleEchoSnsList(echoSnAllowIn, snSkusEcho)){//唯一码不通
                        enterForceCheckOrderProcess();
                        return true;
                    }
                    enterForceCheckOrderProcess();
                    JSONArray outSkus = object.getJSONArray("overInSkus");
                    if (outSkus.size() > 0) {
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < outSkus.size(); i++) {
                            JSONObject outsku = outSkus.getJSONObject(i);
                            sb.append("商品[");
                            sb.append(outsku.getString("sku_id"));
                            sb.append("]的入库数超过采购数[");
                            // The server reports each excess as a negative quantity, so it is
                            // negated before it is shown.
                            sb.append(DecimalUtil.multiply(-1, outsku.getBigDecimal("qty")));
                            sb.append("]个");
                        }
                        DialogJst.showError(mBaseActivity, sb, 2);
                    }
                    if(!isInOnShelves){
                        playEnd(msgTxt,"保存成功");//完成
                    }else{
                        // Put-away starts only when the reply lists no serials for printing.
                        if(snSkusEcho.isEmpty()){//没有生产序列码需要打印
                            goOnShelves(items_product);//上架
                        }
                    }
                    if (_WMSSetting.OverInSetting.equals("not_allow") && !overMsgStr.equals("")) {
                        DialogJst.sendConfrimMessage(this, overMsgStr, new DialogJst.OnActionListener() {
                            @Override
                            public void onConfirm() {
                            }
                            @Override
                            public void onCancel() {
                            }
                        });
                    }

                    // isReset false keeps a locked dynamic bin for the next receipt.
                    reset(mPackId, false);
                } catch (Exception ex) {
                    DialogJst.showError(mBaseActivity, ex, 4);
                }
            }
            return true;
        }));

    }

    private boolean isNeedLack(String skuId) {
        // Lacking-order counts apply only outside production-batch mode, only for a non-empty SKU
        // id, and only when both the server option and the local switch are on.
        boolean isEnableProduct = WmsConfig.getInstance().getConfig().EnableProducedBatch;
        if (isEnableProduct && JustSP.get().getString("isProduct_1").equalsIgnoreCase("true")) {//生产批次已经录入
            return false;
        }
        if (StringUtil.isEmpty(skuId)) {
            return false;
        }
        if (WmsConfig.getInstance().getConfig().IsPurchaseInAutoMatchOutOrder) {
            return JustSP.get().getBoolean("incount_match_lack_order", false);
        }
        return false;
    }

    /**
     * 获取缺货订单数
     *
     * @param skuId
     */
    private void loadLackOrder(final String skuId, final BigDecimal qtyNum) {
        // Reads the lacking-order counts for the SKU and updates its row. When counting does not
        // apply, it only plays the end sound.
        if (!isNeedLack(skuId)) {
            playEnd();
            return;
        }
        long nowT = System.currentTimeMillis();
        // Entries up to three minutes old (180000 ms) are reused, so repeated scans of one SKU
        // cost one request in that window.
        if (mLackOrderCache.containsKey(skuId)
                && mLackOrderCache.get(skuId) != null
                && Math.abs(nowT - mLackOrderCache.get(skuId).ts) <= 3 * 60 * 1000) {//间隔小于3分钟，采用本地
            //本地刷新
            updateLackOrder(skuId, mLackOrderCache.get(skuId).outSingleOrderCount, mLackOrderCache.get(skuId).outMultiplyOrderSkuCount, qtyNum);
            updateScanitemInfo();
        } else {//间隔大于3分钟，调用接口
            List<Object> outParam = new ArrayList<>();
            JSONObject param = new JSONObject();
            param.put("SkuId", skuId);
            outParam.add(param.toJSONString());

            // Older or missing entries are fetched again and cached. Request failures are ignored,
            // so neither the row nor the sound changes.
            JustRequestUtil.post(this, "/app/wms/InCount/InCount.aspx?isAllowReturnValue=true", "GetOutSingleOrderCount", outParam, new RequestCallBack() {
                @Override
                public void onSuccess(Object o, String message) {
                    try {
                        if (o != null && StringUtil.isNotEmpty(o.toString())) {
                            JSONObject object = JSONObject.parseObject(o.toString());

                            int outSingleOrderCount = StringUtil.getIntValue(object, "outSingleOrderCount");
                            int outMultiplyOrderSkuCount = StringUtil.getIntValue(object, "outMultiplyOrderSkuCount");
                            LackNumModel lacknum = new LackNumModel(System.currentTimeMillis(), outSingleOrderCount, outMultiplyOrderSkuCount);
                            mLackOrderCache.put(skuId, lacknum);

                            updateLackOrder(skuId, outSingleOrderCount, outMultiplyOrderSkuCount, qtyNum);
                            updateScanitemInfo();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String message) {

                }
            });
        }
    }

    /**
     * 更新缓存
     *
     * @param skuId
     */
    private void updateLackCache(String skuId) {
        // Fetches the SKU's lacking counts into the cache without touching any row or sound.
        List<Object> outParam = new ArrayList<>();
        JSONObject param = new JSONObject();
        param.put("SkuId", skuId);
        outParam.add(param.toJSONString());                                //调用接口

        JustRequestUtil.post(this, "/app/wms/InCount/InCount.aspx?isAllowReturnValue=true", "GetOutSingleOrderCount", outParam, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String message) {
                try {
                    if (o != null && StringUtil.isNotEmpty(o.toString())) {
                        JSONObject object = JSONObject.parseObject(o.toString());

                        int outSingleOrderCount = StringUtil.getIntValue(object, "outSingleOrderCount");
                        int outMultiplyOrderSkuCount = StringUtil.getIntValue(object, "outMultiplyOrderSkuCount");
                        LackNumModel lacknum = new LackNumModel(System.currentTimeMillis(), outSingleOrderCount, outMultiplyOrderSkuCount);
                        mLackOrderCache.put(skuId, lacknum);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {

            }
        });
    }

    /**
     * 本地刷新
     *
     * @param skuId
     * @param outSingleOrderCount
     * @param outMultiplyOrderSkuCount
     * @param qtyNum
     */
    private void updateLackOrder(String skuId, int outSingleOrderCount, int outMultiplyOrderSkuCount, BigDecimal qtyNum) {
        // Writes the lacking counts into the SKU's row and chooses a sound. With no single-SKU
        // lacking orders it just plays the end sound. Multi-SKU orders are served first, so a row
        // whose total is at or below outMultiplyOrderSkuCount gets no lackOrder and no sound at
        // all.
        if (outSingleOrderCount <= 0) {
            playEnd();
            return;
        }

        BigDecimal qty1 = BigDecimal.ZERO;
        for (int i = 0; i < mScanItems.size(); i++) {
            JSONObject item = mScanItems.getJSONObject(i);
            if (!TextUtils.equals(item.getString("sku_id"), skuId)) {
                continue;
            }
            item.put("multiOrderQty", outMultiplyOrderSkuCount);

            qty1 = StringUtil.getBigDecimal(item, "qty");
            if (DecimalUtil.smallerOrEqualThan(qty1, outMultiplyOrderSkuCount)) {
                return;
            }
            item.put("lackOrder", outSingleOrderCount);
            break;
        }

        // Orders matched: a total at or above multi plus single matches every single order, and a
        // total strictly between multi and that sum matches the part above multi. With multi 2 and
        // single 3, a total of 4 matches 2 orders and a total of 6 matches 3.
        BigDecimal lackNum = BigDecimal.ZERO;

        //计算匹配到的单品种订单数
        if (DecimalUtil.greaterOrEqualThan(qty1, DecimalUtil.add(outMultiplyOrderSkuCount, outSingleOrderCount))) {
            lackNum = DecimalUtil.toBigDecimal(outSingleOrderCount);
        } else if (DecimalUtil.greaterThan(qty1, outMultiplyOrderSkuCount) && DecimalUtil.smallerThan(qty1, DecimalUtil.add(outMultiplyOrderSkuCount, outSingleOrderCount))) {
            lackNum = DecimalUtil.subtract(qty1, outMultiplyOrderSkuCount);
        }

        if (DecimalUtil.greaterThanZero(lackNum)) {
            ToastUtil.getInstance().showToast("匹配到订单数：" + lackNum);
        }

        //满足以下条件时播放叮叮声，否则播放普通提示音
        BigDecimal qty2 = DecimalUtil.subtract(qty1, qtyNum); //所有实际入库数 - 本次扫码数
        // The special sound plays when this scan's total falls in the matching range (multi, multi
        // + single], or when it goes past that range starting from at or below multi. With multi 2
        // and single 3, an earlier total of 1 plus a scan of 6 gives 7, and the total before the
        // scan was 1, so it plays.
        if ((
                DecimalUtil.greaterThan(qty1, outMultiplyOrderSkuCount)
                        && DecimalUtil.smallerOrEqualThan(qty1, DecimalUtil.add(outMultiplyOrderSkuCount, outSingleOrderCount)))
                || (
                DecimalUtil.greaterThan(qty1, DecimalUtil.add(outMultiplyOrderSkuCount, outSingleOrderCount))
                        && (
                        DecimalUtil.smallerOrEqualThan(qty2, outMultiplyOrderSkuCount)
                                || (DecimalUtil.greaterThan(qty2, outMultiplyOrderSkuCount)
                                && DecimalUtil.smallerOrEqualThan(qty1, DecimalUtil.add(outMultiplyOrderSkuCount, outSingleOrderCount)))
                ))) {
            playDingding();
        } else {
            playEnd();
        }
    }

    /**
     * Applies the per-SKU rules after a successful lookup and moves the scan on to batch, serial
     * or quantity entry. It may refuse the SKU, fetch remaining order quantities first, record
     * unique codes, work out the quantity for this scan, and create the scan row before the
     * quantity is confirmed.
     */
    private void checkSkuInfo(SkuInfo skuInfo, String scanSkuId, BigDecimal qty) {
        String sn = scanSkuId;
        //盘点是否允许录入匹配条码对应商品编码之外的商品 1.按单入库 禁止扫描不在单据中的商品
        if (isInByPO && StringUtil.isNotEmpty(mPOId) && !CommonUtil.isEmptyList(mPOItems)) {
            // In order mode, a SKU not on the order is refused unless over-receipt and off-order
            // SKUs are both allowed. A combo passes only when every one of its children is on the
            // order.
            boolean b = true;
            if (!WmsConfig.getInstance().getConfig().PurchaseInOverInbSetting.equalsIgnoreCase("allow") ||
                    !WmsConfig.getInstance().getConfig().PurchaseInAllowOutSku) {
                if (!skuInfo.isCombine()) {
                    b = false;
                    for (int i = 0; i < mPOItems.size(); i++) {
                        if (StringUtil.getString(mPOItems.getJSONObject(i), "sku_id").equalsIgnoreCase(skuInfo.SkuId)) {
                            b = true;
                            break;
                        }
                    }
                } else {
                    int count = skuInfo.items.size();
                    for (SkuInfo item : skuInfo.items) {
                        for (int i = 0; i < mPOItems.size(); i++) {
                            if (StringUtil.getString(mPOItems.getJSONObject(i), "sku_id").equalsIgnoreCase(item.SkuId)) {
                                count--;
                                break;
                            }
                        }
                    }
                    if (count != 0) {
                        b = false;
                    }
                }
            }
            if (!b) {
                DialogJst.showError(mBaseActivity, "该单据不包含此商品", 3);
                this.skuEdit.setText("");
                return;
            }
        }
        // In auto-in without an order, a remaining quantity of -1 means it has not been fetched
        // yet. loadData fills it with a total or with -2 and calls back here, so this branch runs
        // at most once per scan.
        if (DecimalUtil.equalTo(skuInfo.unInput, -1) && _WMSSetting.PurchaseinAutoin && !isInByPO && _WMSSetting.OverInSetting.equalsIgnoreCase("not_allow") && isDirectAllowInCount()) {
            loadData(skuInfo.SkuId, skuInfo, scanSkuId, qty);
            return;
        }
        this.mSkuInfo = skuInfo;
        if (mSkuInfo.isFromPackSn()) {
            skuEdit.setText(mSkuInfo.SkuId);
        }
        skuTxt.setText(scanSkuId);

        // In simple unique-code mode the code is only recorded as scanned. P2D codes are recorded
        // further down.
        if (WmsConfig.getInstance().getConfig().IsSkuSnSimple&&mSkuInfo.isSkuSn()) {
            if(!SkuUtil.isP2D(mSkuInfo)) mSkuSNList.add(scanSkuId);
        }
        isScanSkuSn = !WmsConfig.getInstance().getConfig().IsSkuSnSimple&&mSkuInfo.isSkuSn();
        //商品开启了唯一码校验 入库必须扫描商品上
        if (WmsConfig.getInstance().getConfig().SkuSnActivated && SkuUtil.isInvalidByInMustScanSn(mSkuInfo) && !isScanSkuSn && !isInputSn) {
            showToast("商品开启了唯一码，入库必须录入唯一码/序列号");
            setFocusAndSetText(skuEdit, "");
            return;
        }
        // With hybrid scanning off, plain codes are refused once the session started by unique
        // code (firstScan 2), and unique codes are refused once it started by plain code
        // (firstScan 1).
        if (!WmsConfig.getInstance().getConfig().IsHybridScanSkuIdAndSn && (SkuUtil.isInvalidByInMustScanSn(mSkuInfo)||firstScan==2) && !isScanSkuSn && !isInputSn) {
            showToast("请扫描唯一码");
            setFocusAndSetText(skuEdit, "");
            return;
        }
        if (!WmsConfig.getInstance().getConfig().IsHybridScanSkuIdAndSn && firstScan == 1 && isScanSkuSn) {
            showToast("唯一码和商品编码不能混扫，请扫描商品编码");
            setFocusAndSetText(skuEdit, "");
            return;
        }
        // The first scan fixes firstScan. On every scan, editing quantities in the list is then
        // allowed only for plain-code scans, and only with the preference on.
        if (firstScan == 0) {
            firstScan = (isScanSkuSn || skuInfo.IsSerialNumber && isInputSn) && !WmsConfig.getInstance().getConfig().IsSkuSnSimple ? 2 : 1;
            mAdapter.setCanEditNum(firstScan == 1 && JustSP.get().getBoolean("in_count_can_edit_qty", false));
        }
        mAdapter.setCanEditNum(!isScanSkuSn && JustSP.get().getBoolean("in_count_can_edit_qty", false));
        // A unique-code or by-each scan takes a fixed quantity: the sub-pack size when set, else 1
        // for unique codes or serial SKUs, else the preset by-each count (1 if unreadable). A
        // quantity above 1 carried in the code replaces it.
        if (isScanSkuSn || isByEach) {
            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
                qty = DecimalUtil.toBigDecimal(mSkuInfo.SubPackQty);
            } else
                qty = DecimalUtil.toBigDecimal(isScanSkuSn || skuInfo.isSn || !isDefaultNum ? 1 :
                        StringUtil.toInt(mSp.getString("warehouseEntryZhuJianCount"), 1));
            if (isScanSkuSn) {
                // A repeated unique code is refused. A new one is recorded and becomes the serial
                // stored on the row.
                if (mSkuSNList.contains(scanSkuId)) {
                    showToast("唯一码已扫描");
                    setFocusAndSetText(skuEdit, "");
                    return;
                } else {
                    mSkuSNList.add(scanSkuId);
                    sn = scanSkuId;
                }
            } else {
                sn = "";
            }
            if(DecimalUtil.greaterThan(skuInfo.scanQty,1)) qty=skuInfo.scanQty;
        } else {
            // In normal mode a positive quantity carried in the code is used; otherwise qty stays
            // as passed in.
            sn = "";
            if (DecimalUtil.greaterThanZero(skuInfo.scanQty)) qty = skuInfo.scanQty;
        }

        // With the P2D speed function, P2D codes scanned by plain code are also recorded once, and
        // a repeat is refused.
        if (_WMSSetting.P2DSpeedFunction && SkuUtil.isP2D(mSkuInfo) && !isScanSkuSn) {
            if (mSkuSNList.contains(scanSkuId)) {
                showToast("唯一码已扫描");
                setFocusAndSetText(skuEdit, "");
                return;
            }else{
                mSkuSNList.add(scanSkuId);
            }
        }
        // A pack code takes the pack's quantity, is stored as the row's code, and is recorded as
        // scanned.
        if (mSkuInfo.isFromPackSn() && (null != mSkuInfo.getSinglePackItem())) {
            qty = DecimalUtil.toBigDecimal(mSkuInfo.getSinglePackItem().qty);
            sn = scanSkuId;
            mSkuSNList.add(mSkuInfo.ScanSkuId);
        }

        // The bin from the SkuInfo is kept for the list unless the SKU already has one.
        if (null != mSkuInfo) {
            if (!bins.containsKey(mSkuInfo.SkuId)) {
                if (!StringUtil.isEmpty(skuInfo.bin))
                    bins.put(mSkuInfo.SkuId, skuInfo.bin);
            }
        }
        // Rows are created here with quantity zero, and checkQty adds the quantity once it is
        // confirmed. A combo gets one row per child.
        if ("combine".equalsIgnoreCase(skuInfo.sku_type) && skuInfo.items != null) {
            for (SkuInfo item : skuInfo.items) {
                addScanItem(item.SkuId, item.PropertiesValue, BigDecimal.ZERO, "", item.pic, skuInfo.getName());
            }
        } else {
            if (null == mSkuInfo) {
                return;
            }
            addScanItem(mSkuInfo.SkuId, skuInfo.PropertiesValue, BigDecimal.ZERO, sn, skuInfo.pic, skuInfo.getName());
        }

        // A sub-pack SKU scanned by its pack code shows the multiplier, for example "X 12", which
        // the quantity handler multiplies by.
        if (_WMSSetting.ProducedBatchSkuPack && skuInfo.SubPackQty > 0) {
            if (!isByEach) {
                skuEdit.setText(skuInfo.SkuId);
                if (!skuInfo.IsEnableProductionBatch) {
                    mProductView.init(false);
                }
                if (!scanSkuId.equalsIgnoreCase(skuInfo.SkuId)) {
                    String qty_x = "X " + skuInfo.SubPackQty;
                    subPackQtyText.setVisibility(View.VISIBLE);
                    subPackQtyText.setText(qty_x);
                }
            }
        } else {
            subPackQtyText.setVisibility(View.GONE);
            subPackQtyText.setText("");
        }

        String speakMsg = "";
        if (isInProduct && !skuInfo.IsEnableProductionBatch) {
            showToast("生产批次未开启");
            speakMsg = "生产批次未开启";
        }
        // In production-batch mode the quantity waits in skuQty until a batch is known. When
        // exactly one order line for this SKU has a batch, that batch is filled in and the scan
        // goes on. With none or several, the batch view opens for a choice.
        if (skuInfo.IsEnableProductionBatch && isInProduct) {
            skuQty = qty;
            if (isInputSn && skuInfo.IsSerialNumber && !isScanSkuSn) {
                isNeedSn = true;
            }
            if (!mPOItems.isEmpty()) {
                mTempBatchInfoList.clear();
                String batch_id = "";
                String productDate = "";
                String expireDate = "";
                int index = 0;
                for (int i = 0; i < mPOItems.size(); i++) {
                    if (StringUtil.isNotEmpty(mPOItems.getJSONObject(i).getString("batch_id"))
                            && mPOItems.getJSONObject(i).getString("sku_id").equalsIgnoreCase(mSkuInfo.SkuId)) {
                        batch_id = mPOItems.getJSONObject(i).getString("batch_id");
                        productDate = StringUtil.getBatchDate(mPOItems.getJSONObject(i).getString("produced_date"));
                        expireDate = StringUtil.getBatchDate(mPOItems.getJSONObject(i).getString("expiration_date"));
                        mSupplierId = mPOItems.getJSONObject(i).getIntValue("supplier_id");
                        BatchIdListModel model = new BatchIdListModel();
                        model.batch_id = batch_id;
                        model.produced_date = productDate;
                        model.expiration_date = expireDate;
                        model.supplier_id = mSupplierId;
                        model.isByPo = true;
                        model.status = "Confirmed";
                        mTempBatchInfoList.add(model);
                        index++;
                    }
                }
                if (index == 1) {
                    if (StringUtil.isNotEmpty(expireDate))
                        mProductView.initWithValue(batch_id, productDate, expireDate, mSupplierId, "");
                    else
                        mProductView.initWithValue(batch_id, productDate, "", mSupplierId, "");
                    String finalProductDate = productDate;
                    // Delayed so the batch view has applied the filled-in date before the
                    // shelf-life check reads it.
                    mProductView.postDelayed(() ->
                            minLifecyclePresent.calculateMinLifecycle(mSp.getBoolean("ENDDATE_PRODUCTDATE", false), etMinLifecycle == null ? "" : etMinLifecycle.getText().toString().trim(), finalProductDate), 100);
                    if (isNeedSn) {
                        layout_input_sn.setVisibility(View.VISIBLE);
                        layout_sn_check.setVisibility(needCheckSn() ? View.VISIBLE : View.GONE);
                        setFocus(et_input_sn);
                    } else {
                        goQty(skuQty);
                    }
                } else {
                    mProductView.init(true);
                }
            } else {
                mProductView.init(true);
            }
        } else if (isInputSn && skuInfo.IsSerialNumber && !isScanSkuSn) {
            // Serial-tracked SKUs stop at the serial field. goQty runs once a serial is entered.
            mProductView.init(false);
            layout_input_sn.setVisibility(View.VISIBLE);
            layout_sn_check.setVisibility(needCheckSn() ? View.VISIBLE : View.GONE);
            setFocus(et_input_sn);
        } else {
            // With serial entry on, a plain SKU that is neither serial-tracked, nor a combo, nor a
            // unique-code SKU is refused.
            if (isInputSn && (!skuInfo.IsSerialNumber && !"combine".equalsIgnoreCase(skuInfo.sku_type)) && !skuInfo.isSkuSn()) {
                showToast("序列号未开启");
                speak("序列号未开启");
                setFocusAndSetText(skuEdit, "");
                return;
            }
            mProductView.init(false);
            goQty(qty);
        }
        //开启品控扫码校验
        if (checkQualitySpeak(mSkuInfo.SkuId)) {
            // Spoken prompts are joined with the "[P500]" marker and spoken after 100 ms.
            speakMsg += StringUtil.isEmpty(speakMsg) ? getString(R.string.need_check_quality) : "[P500]" + getString(R.string.need_check_quality);
        }
        if (StringUtil.isNotEmpty(speakMsg)) {
            String finalSpeakMsg = speakMsg;
            skuEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    speak(finalSpeakMsg);
                }
            }, 100);
        }
    }

    //检查数量
    private void checkQty(BigDecimal qty) {//检查具体商品数量
        // Checks a confirmed quantity for the current SKU and adds it to the scan rows. A combo
        // checks each child at qty times the child's src_qty, so 2 combos with src_qty 3 check 6.
        // It stops at the first refusal, before any row changes. The bin, price and bind-bin chain
        // then runs, followed by the lacking-order and fast-shipping lookups.
        Map<String, BigDecimal> skuQty = new HashMap<>();
        boolean isContinue = true;
        if (mSkuInfo.isCombine() && mSkuInfo.items != null) {
            for (SkuInfo item : mSkuInfo.items) {
                isContinue = checkQtyForSku(skuQty, item.SkuId, DecimalUtil.multiply(qty, item.src_qty));
                if (!isContinue) return;
            }
        } else {
            isContinue = checkQtyForSku(skuQty, mSkuInfo.SkuId, qty);
        }
        if (!isContinue) return;
        for (Map.Entry<String, BigDecimal> entry : skuQty.entrySet()) {
            addScanItem(entry.getKey(), "", entry.getValue(), "", "", "");
        }
        // A known bin skips the bin request; both paths end in gotoPrice.
        if (!bins.containsKey(mSkuInfo.SkuId)) {
            getSkuBins(mSkuInfo.SkuId);
        } else {
            gotoPrice();
        }
        if (mSkuInfo != null)
            loadLackOrder(mSkuInfo.SkuId, qty);
        if (mSkuInfo != null)
            loadFastShipping(mSkuInfo.SkuId, qty);
    }

    private void loadFastShipping(String skuid, BigDecimal qty) {
        // Does nothing unless fast shipping is enabled for receiving. A count other than "0" is
        // shown and spoken. When positive, it is added to the row's fastOrderCount, capped at this
        // scan's quantity: a scan of 2 with 5 orders adds 2.
        if (!JustSP.get().getFastShippingConfig().isInCount) {
            mFastShippingLayout.setVisibility(View.GONE);
            return;
        }
        JSONObject param = new JSONObject();
        param.put("skuId", skuid);
        param.put("qty", qty);
        param.put("type", 2);
        param.put("platform", 0);
        JustRequestUtil.postWebapi(this, "/webapi/WmsApi/CheckOut/GetFastDeliveryOrderCount", param, new DataListener<String>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<String> resp) {
                if (resp.isSuccess() && !StringUtil.equals(resp.data, "0")) {
                    mFastShippingOrderTv.setText("可极速发货，订单数：" + resp.data);
                    mFastShippingLayout.setVisibility(View.VISIBLE);
                    ErpInCountActivity.this.speak("极速发");
                    int count = StringUtil.toInt(resp.data);
                    if (count <= 0) {
                        return;
                    }
                    count = Math.min(qty.intValue(), count);
                    for (int i = 0; i < mScanItems.size(); i++) {
                        JSONObject scanItem = mScanItems.getJSONObject(i);
                        if (TextUtils.equals(scanItem.getString("sku_id"), skuid)) {
                            scanItem.put("fastOrderCount", scanItem.getIntValue("fastOrderCount") + count);
                            break;
                        }
                    }
                    updateScanitemInfo();
                } else {
                    mFastShippingLayout.setVisibility(View.GONE);
                    mFastShippingOrderTv.setText("");
                }
            }

            @Override
            public void onFailure(int eventId, BaseResponse<String> resp) {
                mFastShippingLayout.setVisibility(View.GONE);
                mFastShippingOrderTv.setText("");
            }
        });

    }

    private void gotoPrice() {
        // After the quantity comes price entry if it is enabled, then bind bin if that is enabled,
        // and then operateEndUIRevert closes the scan.
        if (recordPrice) {
            setFocusAndSetTextNoDelay(mPriceEdit, "");
        } else {
            gotoBindBin();
        }
    }

    private void gotoBindBin() {
        if (isBindBin) {
            setFocusAndSetTextNoDelay(mEtBindBin, "");
        } else {
            updateScanitemInfo();
            operateEndUIRevert();
        }
    }

    private void operateEndUIRevert() {
        // Ends one scan by clearing the fields used for it. Focus goes back to the serial field
        // when serial entry is on and that field has text, otherwise to the SKU field, keeping a
        // preset by-each quantity. The row limit is checked last.
        isNeedSn = false;
        this.mWeightInputView.getEditor().setText("");
        qtyEdit.setHint("");
        mSn = "";
        this.subPackQtyText.setText("");
        this.mPriceEdit.setText("");
        mEtBindBin.setText("");
        setFocus(qtyEdit, false);
        if (isInputSn && !StringUtil.isEmpty(et_input_sn.getText().toString())) {
            qtyEdit.setText("");
            setFocusAndSetTextNoDelay(et_input_sn, "");
        } else {
            if (isByEach) {
                if (!isDefaultNum) {
                    this.qtyEdit.setText("");
                }
            } else {
                this.qtyEdit.setText("");
            }
            skuEdit.setText("");
            et_input_sn.setText("");
            setFocus(skuEdit, true);
            this.mProductView.init(false);
        }
        checkLimitNumDialog();//限制数量
    }

    private void priceEnter(String price) {
        // The price is written onto the current SKU's row, which findItem returns or creates.
        JSONObject priceJson = findItem(mScanItems, mSkuInfo.SkuId);
        priceJson.put("price", price);
        gotoBindBin();
    }

    private void bindBinEnter(String bindSkuBin) {
        // The bind bin is written onto the current SKU's row the same way. The list then refreshes
        // and the scan closes.
        JSONObject jsonObject1 = findItem(mScanItems, mSkuInfo.SkuId);
        if (jsonObject1 != null) {
            jsonObject1.put("bindSkuBin", bindSkuBin);
        }
        updateScanitemInfo();
        operateEndUIRevert();
    }

	/**
	 * Checks one SKU's quantity and records it in skuQty when accepted. It refuses a quantity
	 * above StringUtil.MaxInputCount, a total below zero outside adjust mode, a refusal from the
	 * per-order over-receipt check, and, with no order in auto-in, more than the remaining
	 * quantity.
	 */
	private boolean checkQtyForSku(final Map<String,BigDecimal> skuQty,final String skuId,BigDecimal qty)
	{
		if (DecimalUtil.greaterThan(qty, StringUtil.MaxInputCount))
		{
			setFocus(qtyEdit);
			return false;
		}

		// checkScanQty goes through findItem, which creates a zero row when none exists, so this
		// call also makes the row. The check refuses when the row total plus qty would fall below
		// zero.
		if (!isAdjust)
		{
			if (DecimalUtil.smallerThanZero(checkScanQty(skuId, qty)))
			{
				return false;
			}
		}
		
		if (StringUtil.isNotEmpty(mPOId) && DecimalUtil.greaterThanZero(qty))
		{
			//检查是否超入
			if(!checkInEnabled(skuId, qty))
			{
				if(isByEach)
					setFocus(skuEdit);
				else
					setFocus(qtyEdit);
				
				return false;
			}
		}else
		
		//无采购单时，检查是否超入
		if(_WMSSetting.PurchaseinAutoin && _WMSSetting.OverInSetting.equalsIgnoreCase("not_allow")
				&& isDirectAllowInCount())
		{
			// No order, auto-in and no over-receipt allowed: the SKU's new total is compared with
			// its remaining quantity when that is 0 or more. Remaining 5, with 4 already scanned
			// and 2 entered, gives 6. That is refused, and the unique code just added is taken
			// back out.
			final BigDecimal scan_qty = DecimalUtil.add(getScanSkuQty(skuId), qty);
			
			for(SkuInfo skuInfo : mScanSkuInfoList) {
				if(skuInfo.SkuId.equalsIgnoreCase(skuId)) {
					
					if((DecimalUtil.greaterAndEqualZero(skuInfo.unInput) && DecimalUtil.greaterThan(scan_qty, skuInfo.unInput))
							&& _WMSSetting.PurchaseinAutoin && _WMSSetting.OverInSetting.equalsIgnoreCase("not_allow"))
					{
						setErrorInfo("商品扫描数量["+scan_qty+"]已大于商品剩余未入库数量["+ skuInfo.unInput +"]");
						qtyEdit.setText("");
						if(isByEach || isScanSkuSn) {
							for(int i = 0; i < mScanItems.size(); i++) {
								JSONObject object = mScanItems.getJSONObject(i);
								if(object.getString("sku_id").equalsIgnoreCase(skuId)) {
									JSONArray result = object.getJSONArray("sku_sns");
									if(mSkuInfo != null && StringUtil.isNotEmpty(mSkuInfo.ScanSkuId)) {
										result.remove(mSkuInfo.ScanSkuId);
									}
								}
							}

							skuEdit.setText("");
							setFocus(skuEdit);
						} else
							setFocus(qtyEdit);
						
						return false;
					}
					else
					DecimalUtil.subtract(skuInfo.unInput, qty);
					break;
				}
			}
		}
		
		skuQty.put(skuId, qty);
		return true;
	}

	private void getSkuBins(final String sku)
	{
		List<Object> params = new ArrayList<Object>();
		params.add(sku);
		
		post(getApplicationContext(), "/app/wms/InCount/InCount.aspx", "LoadSkuBins",params,new Handler(msg ->{
		    AjaxInfo ajax = ((AjaxInfo) msg.obj);
		    if (ajax.IsSuccess){

		        try{
		            if (ajax.Obj != null){
		                JSONObject jsonObj = (JSONObject) ajax.Obj;

		                if(jsonObj.containsKey("bins")){
		                    String bin = jsonObj.getString("bins");

		                    if(!StringUtil.isEmpty(bin)) {
		                        if(bin.contains(","))
		                            bin = bin.substring(0,bin.indexOf(","));
		                        bins.put(mSkuInfo.SkuId,bin);
		                    }
		                }else if(jsonObj.containsKey("skuItems"))
		                {
		                    JSONObject object1 = jsonObj.getJSONObject("skuItems");
		                    Iterator<Map.Entry<String, Object>> iterator  = object1.entrySet().iterator();
		                    while(iterator.hasNext()){
		                        Map.Entry<String, Object> entry = iterator.next();
		                        JSONObject object = (JSONObject) entry.getValue();
		                        String bin  = object.getString("bins");
		                        if(StringUtil.isEmpty(bin))
		                            continue;
		                        else if(bin.contains(","))
		                            bin = bin.substring(0,bin.indexOf(","));
		                        bins.put(entry.getKey(),bin);
		                    }
		                }
		            }
		            gotoPrice();
		        }catch(Exception e){
		            e.printStackTrace();
		        }
		    }else {
		        gotoPrice();
		        DialogJst.showError(mBaseActivity, ajax.ErrorMsg, 3);
		    }
		    	
			return false;
		}));
	}

	/** 把扫描回来的sku 追加扫描项 */
	private void addScanItem(final String skuId,final String property,final BigDecimal qty,final String skuSn,final String pic,final String name)
	{
		// findItem returns null only when mScanItems is null, so past this point the row exists.
		// qty is added to the row, and empty arguments leave the existing values alone.
		JSONObject json = findItem(mScanItems, skuId);
		if(json == null) return;
		
		if(!StringUtil.isEmpty(property))
		{
			json.put("property", property);
		}
		if(DecimalUtil.notEqualToZero(qty))
		{
			json.put("qty", DecimalUtil.add(StringUtil.getBigDecimal(json, "qty"), qty));//数量
		}
		if(!StringUtil.isEmpty(pic))
		{
			json.put("pic", pic);//图片
		}
		if(!StringUtil.isEmpty(name))
		{
			json.put("name", name);//名称
		}
		if(!StringUtil.isEmpty(skuSn))
		{
			// A pack-code scan adds a pack entry carrying the pack's first quantity. Any other
			// scan adds the code to sku_sns. Both ignore a code that is already listed.
			if(mSkuInfo != null && "packsn".equalsIgnoreCase(mSkuInfo.fromType)) {
				if(!(json.getJSONArray("pack_sns")).contains(skuSn)) {
					JSONObject pack = new JSONObject();
					BigDecimal packQTY = BigDecimal.ZERO;
					if (!CommonUtil.isEmptyList(mSkuInfo.packInfo)) {
						packQTY = mSkuInfo.packInfo.get(0).qty;
					}
					pack.put("skuId", skuId);
					pack.put("qty", packQTY);
					pack.put("packSn", skuSn);
					(json.getJSONArray("pack_sns")).add(pack);
				}
			} else if(mSkuInfo == null || !"packsn".equalsIgnoreCase(mSkuInfo.fromType)){
				if(!(json.getJSONArray("sku_sns")).contains(skuSn))
					json.getJSONArray("sku_sns").add(skuSn);
			}
		}

		// The current batch and dates are copied onto the row on every call when they are set.
		if(!StringUtil.isEmpty(mProductView.getProducedDate()))
		{
			 json.put("producedDate", mProductView.getProducedDate());
		}
		if(!StringUtil.isEmpty(mProductView.getExpirationDate()))
		{
			 json.put("expirationDate", mProductView.getExpirationDate());
		}
		if(!StringUtil.isEmpty(mProductView.getBatchId()))
		{
			 json.put("batchId", mProductView.getBatchId());
		}

		//sn_code
		if(!StringUtil.isEmpty(mSn)) {
			if (!(json.getJSONArray("snCode")).contains(mSn)) {
				(json.getJSONArray("snCode")).add(mSn);
			}
		}

		/*
		    动销商品参数的设置

		*/
		if (!StringUtil.isEmpty(OnceSkuIdBySub) && DecimalUtil.greaterThanZero(qty)&&
				DecimalUtil.greaterThanZero(qty)) {
			// Tallies are kept per raw scan text. Scanning the same raw text twice, each with
			// quantity 1, leaves one entry with qty 2. The row then stores every entry belonging
			// to this SKU.
			boolean isExisted = false;//判断动销商品编号集合中，是否有相同的商品
			List<OnceSkusModel> onceSkuList = new ArrayList<>();
			
			if (mOnceSkusList.size()>0) {
				for (int i = mOnceSkusList.size() - 1; i >= 0; i--) {
			   		if (mOnceSkusList.get(i).onceSkuId.equalsIgnoreCase(OnceSkuIdBySub)
			   			) {
						OnceSkusModel model = new OnceSkusModel();
						model.onceSkuId = OnceSkuIdBySub;
						//动销商品操作数量
						model.qty = DecimalUtil.add(qty, mOnceSkusList.get(i).qty);
						model.skuId = skuId;
						mOnceSkusList.set(i, model);

			   			isExisted = true;
			   			break;
					}
				}

				if(!isExisted){
					OnceSkusModel model = new OnceSkusModel();
					model.onceSkuId = OnceSkuIdBySub;
					model.qty = qty;
					model.skuId = skuId;
					mOnceSkusList.add(model);
				}
				
				for (int i = 0; i < mOnceSkusList.size(); i++) {
					if (mOnceSkusList.get(i).skuId.equalsIgnoreCase(skuId)) {
						onceSkuList.add(mOnceSkusList.get(i));
					}
				}
				
			}else {
				//第一次，首次有动销商品的录入
				OnceSkusModel model = new OnceSkusModel();
				model.onceSkuId = OnceSkuIdBySub;
				model.qty = qty;
				model.skuId = skuId;
				mOnceSkusList.add(model);
				onceSkuList.add(model);
			}
			json.put("OnceSkus", onceSkuList);
		}
	}

	private BigDecimal checkScanQty(final String skuId,BigDecimal qty)
	{
		if(isInProduct) return qty;
		JSONObject json = findItem(mScanItems,skuId);
		if(json != null)
		{
			return DecimalUtil.add(StringUtil.getBigDecimal(json, "qty"), qty);
		}

		return DecimalUtil.toBigDecimal("-1");
	}

	/**
	 * Returns the scan row that a new quantity for skuId belongs to, creating one when needed, and
	 * refreshes its sort time. Outside production-batch mode the first row with the same SKU id is
	 * used. In that mode a row also matches when the current or the row's produced date is empty,
	 * or when batch and dates agree.
	 */
	private JSONObject findItem(final JSONArray items,final String skuId) {
		SkuInfo skuInfo = null;
		for(SkuInfo info : mScanSkuInfoList) {
			if(info.SkuId.equalsIgnoreCase(skuId)) {
				skuInfo = info;
				break;
			}
		}
		if(items == null) return null;
		JSONObject json = new JSONObject();
		boolean productIsHave = false;
		int indexJson = 0;
		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				JSONObject productInforObject = items.getJSONObject(i);
				if (productInforObject.getString("sku_id").equalsIgnoreCase(skuId)) {
					//不支持多个相同商品又sn码，根据生产日期效期是否相同
					if (isInProduct) {
						if (!StringUtil.isNotEmpty(mProductView.getProducedDate()) || !StringUtil.isNotEmpty(productInforObject.getString("producedDate"))) {
							productInforObject.put("sort", System.currentTimeMillis());
							return productInforObject;
						}
						//到效日期批次两个字段都不为空的判断
						if (!StringUtil.isEmpty(mProductView.getExpirationDate()) &&
								TextUtils.equals(mProductView.getExpirationDate(), productInforObject.getString("expirationDate")) &&
								TextUtils.equals(mProductView.getBatchId(), productInforObject.getString("batchId")) &&
								TextUtils.equals(mProductView.getProducedDate(), productInforObject.getString("producedDate")))
						{
							productInforObject.put("sort", System.currentTimeMillis());
							return productInforObject;
						} else if (TextUtils.equals(mProductView.getBatchId(), productInforObject.getString("batchId")) &&
								TextUtils.equals(mProductView.getProducedDate(), productInforObject.getString("producedDate"))) {
							productInforObject.put("sort", System.currentTimeMillis());
							return productInforObject;
						} else {
							indexJson = i;
							json = productInforObject;
						}
					}else {
						productInforObject.put("sort", System.currentTimeMillis());
						return productInforObject;
					}
				}
			}
		}
			
			// json is non-empty only when rows for this SKU exist but none matched. A new row
			// copies that row's name, picture, property and code lists and takes the current
			// batch. If the copied row had no batch and no date, its quantity moves to the new row
			// and the old one is removed; otherwise the new row starts at zero.
			if (isInProduct && json.size()>0) {
				JSONObject result = new JSONObject();
				for (int i = 0; i < items.size(); i++) {
					JSONObject productObject = items.getJSONObject(i);
					String productSkuId = productObject.getString("sku_id");
					
					if (TextUtils.equals(skuId, productSkuId)) {
						if (!StringUtil.isEmpty(mProductView.getExpirationDate()) &&
						TextUtils.equals(mProductView.getExpirationDate(), productObject.getString("expirationDate")) &&
						TextUtils.equals(mProductView.getBatchId(), productObject.getString("batchId")) &&
						TextUtils.equals(mProductView.getProducedDate(), productObject.getString("producedDate"))) {
						result = productObject;
						productIsHave = true;
						break;
						}

						if (TextUtils.equals(mProductView.getBatchId(), productObject.getString("batchId")) &&
								TextUtils.equals(mProductView.getProducedDate(), productObject.getString("producedDate"))) {
							result = productObject;
							productIsHave = true;
							break;
						}
						
					}

				}

				if (!productIsHave) {
					// 以同款商品的已有信息生成一条新批次的扫描项
					result.put("sku_id", skuId);
					result.put("name", json.getString("name"));
					result.put("pic", json.getString("pic"));
					result.put("property", json.getString("property"));
					result.put("sku_sns", json.getJSONArray("sku_sns"));
					result.put("pack_sns", json.getJSONArray("pack_sns"));
					result.put("sort", System.currentTimeMillis());
					result.put("batchId", mProductView.getBatchId());
					result.put("producedDate", mProductView.getProducedDate());
					if (!StringUtil.isEmpty(mProductView.getExpirationDate()))
						result.put("expirationDate", mProductView.getExpirationDate());

					result.put("IsEnableProductionBatch", skuInfo != null && skuInfo.IsEnableProductionBatch);
					result.put("ProductionBatchFormat", skuInfo != null ? skuInfo.ProductionBatchFormat : "");
					result.put("ShelfLife", skuInfo != null ? skuInfo.ShelfLife : 0);
					result.put("snCode", json.getJSONArray("snCode"));
					result.put("skuCode", skuInfo != null?skuInfo.SkuCode:"");
					result.put("iId", skuInfo!=null?skuInfo.getIId():"");

					if (!StringUtil.isEmpty(mProductView.getExpirationDate()) &&
							TextUtils.isEmpty(json.getString("expirationDate"))&&
							TextUtils.isEmpty(json.getString("batchId"))&&
							TextUtils.isEmpty(json.getString("producedDate"))) {
						result.put("qty", StringUtil.getBigDecimal(json, "qty"));
						items.remove(indexJson);
					} else if (TextUtils.isEmpty(json.getString("batchId"))&&
							TextUtils.isEmpty(json.getString("producedDate"))) {
						result.put("qty", StringUtil.getBigDecimal(json, "qty"));
						items.remove(indexJson);
					} else {
						result.put("qty", BigDecimal.ZERO);
					}
					items.add(result);
				}
				return result;
			}else {
				// No row for this SKU exists, so an empty row with the current batch and the
				// cached SkuInfo's settings is appended.
				json = new JSONObject();
				json.put("sku_id", skuId);
				json.put("name", "");
				json.put("pic", "");
				json.put("property", "");
				json.put("qty", BigDecimal.ZERO);
				json.put("sku_sns", new JSONArray());
				json.put("pack_sns", new JSONArray());
				json.put("sort", System.currentTimeMillis());
				json.put("batchId", mProductView.getBatchId());
				json.put("producedDate", mProductView.getProducedDate());
				if(!StringUtil.isEmpty(mProductView.getExpirationDate()))
					json.put("expirationDate", mProductView.getExpirationDate());

				json.put("IsEnableProductionBatch", skuInfo != null && skuInfo.IsEnableProductionBatch);
				json.put("ProductionBatchFormat", skuInfo != null ? skuInfo.ProductionBatchFormat : "");
				json.put("ShelfLife", skuInfo != null ? skuInfo.ShelfLife : 0);
				json.put("snCode", new JSONArray());
				json.put("skuCode", skuInfo != null?skuInfo.SkuCode:"");
				json.put("iId", skuInfo!=null?skuInfo.getIId():"");

				items.add(json);
			}

		return json;
	}

	/**
	 * Rebuilds mMenuList and the total from mScanItems. The total counts every row, but the list
	 * drops zero rows and, outside adjust mode, negative ones. Rows of 3, 0 and -1 give a total of
	 * 2 and one visible row. Errors are only logged.
	 */
	private void updateScanitemInfo() {

		try
		{
			SkuItem item = null;
			total = BigDecimal.ZERO;
			mMenuList.clear();

			for(int i = 0; i < mScanItems.size(); i++)
			{
				item = new SkuItem();
				JSONObject json = mScanItems.getJSONObject(i);
				item.name = json.getString("name");
				item.price = json.getString("price");
				item.bindBin = json.getString("bindSkuBin");
				item.properties = json.getString("property");
				item.skuId = json.getString("sku_id");
				item.qty = StringUtil.getBigDecimal(json, "qty");
				item.pic = json.getString("pic");
				item.sort = json.getLongValue("sort");
				item.snQty = json.getJSONArray("snCode").size();
				item.lackOrder = json.getIntValue("lackOrder");
				item.multiOrderQty = json.getIntValue("multiOrderQty");
				item.skuCode = json.getString("skuCode");
				item.batchInfo = showBatchInfo(json);
				item.iId = json.getString("iId");

				item.fastOrderCount = json.getIntValue("fastOrderCount");
				total = DecimalUtil.add(total, item.qty);
				if(!isAdjust)
				{
					if(DecimalUtil.smallerThanZero(item.qty)) continue;
				}

				if(DecimalUtil.equalToZero(item.qty)) continue;
				mMenuList.add(item);
			}

			String text = "入库清单（"+ DecimalUtil.getShowBigDecimal(total) +"）";
			totalTxt.setText(text);
			Collections.sort(mMenuList);

			mAdapter.changeListData(getAdapterData(), bins, mPOItems, mUnIoItems, isInputSn, 0, true);
		}catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sums only the visible rows. Used after in-list edits or deletes.
	 */
	private void updateTotal() {
		total = BigDecimal.ZERO;
		for(SkuItem item : mMenuList)
		{
			total = DecimalUtil.add(total, item.qty);
		}
		
		String text = "入库清单（"+ DecimalUtil.getShowBigDecimal(total) +"）";
		totalTxt.setText(text);
	}

    /**
     * Loads several order lines chosen in the picker as a comma-separated id list. Each chosen
     * line still short of its quantity becomes a row holding the remaining amount, and an existing
     * row is raised to at least that amount. Remaining 5 with 2 scanned sets 5; with 7 scanned it
     * stays 7.
     */
    private void multiSkuChoiced(String skuArray) {
        if (!StringUtil.isEmpty(skuArray)) {
            List<String> list = new ArrayList<>();
            Collections.addAll(list, skuArray.split(","));
            try {
                JSONArray array = new JSONArray();
                JSONObject resultObject = null, sysObject = null;
                if (mPOItems.size() > 0)
                    for (int i = 0; i < mPOItems.size(); i++) {
                        sysObject = mPOItems.getJSONObject(i);
                        if (list.contains(sysObject.getString("sku_id")) && DecimalUtil.smallerThan(sysObject.getString("ioQty"), sysObject.getString("qty"))) {
                            resultObject = new JSONObject();
                            resultObject.put("sku_id", sysObject.getString("sku_id"));
                            resultObject.put("qty", DecimalUtil.subtract(sysObject.getString("qty"), sysObject.getString("ioQty")));
                            resultObject.put("name", sysObject.getString("name"));
                            resultObject.put("pic", sysObject.getString("pic"));
                            resultObject.put("property", sysObject.getString("properties_value"));
                            resultObject.put("iId", sysObject.getString("i_id"));
                            resultObject.put("sku_sns", new JSONArray());
                            resultObject.put("pack_sns", new JSONArray());
                            resultObject.put("sort", System.currentTimeMillis());
                            resultObject.put("batchId", mProductView.getBatchId());
                            resultObject.put("producedDate", mProductView.getProducedDate());
                            if (!StringUtil.isEmpty(mProductView.getExpirationDate()))
                                resultObject.put("expirationDate", mProductView.getExpirationDate());
                            resultObject.put("IsEnableProductionBatch", false);
                            resultObject.put("ProductionBatchFormat", "");
                            resultObject.put("ShelfLife", 0);
                            resultObject.put("snCode", new JSONArray());
                            resultObject.put("skuCode", sysObject.getString("sku_code"));
                            array.add(resultObject);
                        }
                    }
                if (!array.isEmpty()) {
                    for (int i = 0; i < array.size(); i++) {
                        boolean isExistInScan = isExistInScanItems(array.getJSONObject(i).getString("sku_id"));
                        if (isExistInScan) {
                            for (int j = 0; j < mScanItems.size(); j++) {
                                JSONObject obj = mScanItems.getJSONObject(j);
                                if (StringUtil.equalsIgnoreCase(array.getJSONObject(i).getString("sku_id"), obj.getString("sku_id"))) {
                                    BigDecimal oldV = obj.getBigDecimal("qty"), newV = array.getJSONObject(i).getBigDecimal("qty");
                                    if (DecimalUtil.smallerThan(oldV, newV))
                                        obj.put("qty", newV);
                                    break;
                                }
                            }
                        } else {
                            mScanItems.add(array.getJSONObject(i));
                        }
                    }
                }

                total = BigDecimal.ZERO;
                mMenuList.clear();
                // Unlike updateScanitemInfo, this lists every row, zero rows included.
                for (int i = 0; i < mScanItems.size(); i++) {
                    SkuItem item = new SkuItem();
                    JSONObject obj = mScanItems.getJSONObject(i);
                    item.name = obj.getString("name");
                    item.properties = obj.getString("property");
                    item.skuId = obj.getString("sku_id");
                    item.qty = obj.getBigDecimal("qty");
                    item.pic = obj.getString("pic");
                    item.sort = obj.getLongValue("sort");
                    item.snQty = obj.getJSONArray("snCode").size();
                    item.lackOrder = obj.getIntValue("lackOrder");
                    item.skuCode = obj.getString("skuCode");
                    item.iId = obj.getString("iId");
                    item.batchInfo = showBatchInfo(obj);
                    total = DecimalUtil.add(total, item.qty);
                    mMenuList.add(item);
                }
                String totalInfo = "入库清单（" + DecimalUtil.getShowBigDecimal(total) + "）";
                totalTxt.setText(totalInfo);
                Collections.sort(mMenuList);
                mAdapter.setCanEditNum(!isScanSkuSn && JustSP.get().getBoolean("in_count_can_edit_qty", false));
                mAdapter.changeListData(getAdapterData(), bins, mPOItems, mUnIoItems, isInputSn, 0, true);
                setFocusAndSetText(skuEdit, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isExistInScanItems(String value) {
        boolean result = false;
        for (int i = 0; i < mScanItems.size(); i++) {
            JSONObject obj = mScanItems.getJSONObject(i);
            if (StringUtil.equalsIgnoreCase(value, obj.getString("sku_id"))) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The batch view handles its own request codes first. Other results count only when the
        // code is RESULT_OK and data is present.
        super.onActivityResult(requestCode, resultCode, data);
        if (mProductView.onActivityResult_2(requestCode, resultCode, data)) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 2:
                PhotoSearchHelper.getInstance(ErpInCountActivity.this).onActivityResult(requestCode, resultCode, data);
                break;
            // Codes 33 and 105 both return picked SKU ids. Several ids are bulk-loaded, and one id
            // is looked up with isChooseSkuCode set so the barcode chooser is not shown again.
            case 33:
                if (StringUtil.isEmpty(data.getStringExtra("skuid"))) {
                    return;
                }
                String appId = data.getStringExtra("skuid");
                if (appId.contains(",")) {
                    multiSkuChoiced(appId);
                } else if (!StringUtil.isEmpty(appId)) {
                    skuEdit.setText(appId);
                    isChooseSkuCode = true;
                    if (isInByPO && mPOItems != null && !mPOItems.isEmpty()) {

                    }
                    checkSku(appId, appId, true);
                }

                break;
            case 105:
                if (StringUtil.isEmpty(data.getStringExtra("skuid"))) {
                    return;
                }
               String skuId = data.getStringExtra("skuid");
                if (skuId.contains(",")) {
                    multiSkuChoiced(skuId);
                } else if (!StringUtil.isEmpty(skuId)) {
                    skuEdit.setText(skuId);
                    isChooseSkuCode = true;
                    if (isInByPO && mPOItems != null && !mPOItems.isEmpty()) {

                    }
                    checkSku(skuId, skuId, true);
                }
                break;
            case 301:
                String supplyCode = data.getStringExtra("supplyCode");
                String name = data.getStringExtra("name");

                int supplyId = StringUtil.toInt(data.getStringExtra("supplyId"));
                searchGyc(supplyId, name, supplyCode);
                break;
            case 205:
                String poNo = data.getStringExtra("poId");
                if (!StringUtil.isEmpty(poNo)) {
                    poEdit.setText(poNo);
                    // 66 is the Enter key code, so the returned order number goes through the
                    // usual order check.
                    poEdit.onEditorAction(66);
                }
                PhotoSearchHelper.getInstance(ErpInCountActivity.this).onActivityResult(requestCode, resultCode, data);
                break;
            // After settings change, the flags are read again and the screen is refreshed. With
            // lock-warehouse mode on, the spinner opens at once.
            case 100:
                boolean isUpdatePrinter = data.getBooleanExtra("isChangeSetting", false);
                initConfig();
                showSettingInfo(isUpdatePrinter);
                if (isInputLock) {
                    mSpinnerWhName.performClick();
                }
                break;
            case 120:
                WhInfo info = (WhInfo) data.getSerializableExtra("wh_info");
                if (info == null) {
                    return;
                }
                mWhId = info.wh_id;
                String newId = info.wh_id, oldId = mTvWhValue.getText().toString();
                // A different warehouse is saved under a key built from the user id and the
                // session is reset. Choosing the same warehouse keeps the session.
                if (StringUtil.toInt(newId) != StringUtil.toInt(oldId)) {
                    int item = StringUtil.toInt(newId);
                    String whName = info.name;
                    mTvChooseWarehouse.setText("当前：" + whName);
                    mTvWhValue.setText(String.valueOf(item));
                    JustSP.get().putString("custom_wh_onshelves" + MD5Utils.md5(JustSP.get().getUserID()), JSONObject.toJSONString(info));
                    reset();
                }
                break;
            case 7:
                // A camera scan is placed in the SKU field and sent through the Enter handler.
                String text = data.getStringExtra("text");
                skuEdit.setText(text);
                skuEdit.onEditorAction(66);

                break;
            case 400://物流选择
                String express_name = data.getStringExtra("express_name");
                String express_code = data.getStringExtra("express_code");
                mTvExpress.setText(express_name);
                JustSP.get().putString("incount_express", express_name);
                JustSP.get().putString("incount_express_code", express_code);
                break;
            default:
                break;
        }

    }

    private void searchGyc(int supplyId, String name, String supplycode) {
        // Applies a supplier picked from the list, then moves on in the same way as
        // checkSupplierCode. An error gets the same prefix cleanup.
        try {
            mSupplierId = supplyId;
            mSupplierCode = supplycode;
            gycEdit.setText(name);
            if (isInputQc) {
                setFocus(qcEdit);
            } else if (isInProduct) {
                setFocus(skuEdit);
            } else {

                setFocusAndSetText(skuEdit, skuEdit.getText().toString());
                if (_WMSSetting.PrefixCode
                        && skuEdit.getText().toString().trim().length() > 0
                        && gycEdit.getText().toString().trim().length() > 0)
                    triggerEnter();
            }

        } catch (Exception e) {
            DialogJst.showError(
                    mBaseActivity, e, 4);
            if (_WMSSetting.PrefixCode
                    && skuEdit.getText().toString().trim().length() > 0
                    && gycEdit.getText().toString().trim().length() > 0) {
                setFocusAndSetText(skuEdit, "");
                isInSupplier = mSp.getString("isSupplier_1")
                        .equalsIgnoreCase("true");
                if (!isInSupplier || isInByPO)
                    gyclayout.setVisibility(View.GONE);
                else {
                    // 供应商
                    setFocus(gycEdit);
                    gyclayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void getSetting() {
        // Production-batch mode is forced on and saved when batches come from default packs. The
        // flags are then read again, and showSettingInfo(true) resets the screen.
        if (isProducedBatchByDefaultPack()) {
            isInProduct = true;
            mSp.putString("isProduct_1", "true");
        }
        initConfig();
        showSettingInfo();

    }

    private void initConfig() {
        // Reads every mode flag from saved preferences. Order mode is forced on when the server
        // does not allow receiving without an order, and several flags also need a server option.
        isDefaultNum = mSp.getString("isWarehouseEntryZhuJian").equalsIgnoreCase("true");
        if (!WmsConfig.getInstance().getConfig().AddInWithoutPurchase) {
            mSp.putString("isByPo_1", "true");
        }
        isInByPO = mSp.getString("isByPo_1").equalsIgnoreCase("true");
        isAdjust = mSp.getString("isAdjust_1").equalsIgnoreCase(
                "true");
        isInputQc = mSp.getString("inputQC_1").equalsIgnoreCase(
                "true");
        isInSupplier = mSp.getString("isSupplier_1")
                .equalsIgnoreCase("true");
        isInOnShelves = mSp.getString("isOnShelves_1")
                .equalsIgnoreCase("true");
        isDeliveryNo = mSp.getString("isDeliveryNo_1")
                .equalsIgnoreCase("true");
        isBackup = mSp.getString("isBackup_1").equalsIgnoreCase(
                "true");
        isMo = mSp.getString("isMo_1").equalsIgnoreCase("true");

        isBio = mSp.getString("isBio_1").equalsIgnoreCase("true");

        isLid = mSp.getString("in_count_is_lid_1").equalsIgnoreCase("true");
        isOuterPoId = mSp.getString("in_count_is_outer_po_id_1").equalsIgnoreCase("true") && WmsConfig.getInstance().getConfig().IsTPWMergeDelivery;
        isInputSn = mSp.getString("isInputSn_1").equalsIgnoreCase(
                "true") && _WMSSetting.GetSeriesNumberSku;
        isInProduct = mSp.getString("isProduct_1").equalsIgnoreCase(
                "true") && _WMSSetting.EnableProducedBatch;
        isInputLock = mSp.getString("isInputLock_1").equalsIgnoreCase(
                "true");
        isInputWarehouse = mSp.getString("isInputWarehouse_1").equalsIgnoreCase(
                "true");
        minLifecyclePresent.setMinLifecycle(mSp.getString("isMinLifecycle_1").equalsIgnoreCase(
                "true"));
        checkSupplierPresent.checkSupplier(mSp.getString("isCheckSupplier_1").equalsIgnoreCase(
                "true"));
        recordPrice=JustSP.get().getBoolean("key_incount_price_local_1")&& JustSP.get().getBoolean("key_incount_price_remote");

        // Bind-bin entry needs packs off, the show-only-bound-bins option, the local switch and
        // the bind-bin menu key.
        isBindBin= !WmsConfig.getInstance().getConfig().PackActivated
                && WmsConfig.getInstance().getConfig().IsOnlyShowBindBin
                && JustSP.get().getBoolean("key_incount_input_bind_bin") && mWMSMenus.containsKey("chushihua-cwspbd");

        isShowPoRemark = JustSP.get().getBoolean("incount_purchase_ordermark",false);

        // Mobile bins need server support and the local switch. They are off when put-away or
        // warehouse choice is on.
        isDynamicBin = WmsConfig.getInstance().getConfig().isDynamicBinSupport() && JustSP.get().getBoolean("key_incount_dynamic_bin_1") && !isInOnShelves && !isInputWarehouse;
    }

    private boolean needCheckSn() {
        // Serial checking needs both the local switch and the server serial option.
        return JustSP.get().getString("isCheckSn_1").equalsIgnoreCase(
                "true")
                && WmsConfig.getInstance().getConfig().GetSeriesNumberSku;
    }

    private void showSettingInfo() {
        showSettingInfo(true);
    }

    private void showSettingInfo(boolean isUpdatePrinter) {
        // Shows a summary of the active modes and adjusts fields to the flags. The lifecycle row
        // is inflated from its stub when first needed and afterwards only shown or hidden.
        // isUpdatePrinter true ends in reset.
        StringBuffer sb = new StringBuffer();
        sb.append("当前:");
        if (isInByPO)
            sb.append("采购入库");
        else
            sb.append("无采购入库");
        if (isInSupplier && !isInByPO) {
            sb.append(",供应商");
        }
        if (isDeliveryNo) {
            sb.append(",送货单号");
        }
        if (isInProduct) {
            sb.append(",生产批次号");
        }
        if (isInProduct && minLifecyclePresent.isMinLifecycle()) {
            if (rlMinLifecycle == null) {
                // Inflated only once; later calls reuse rlMinLifecycle and just reattach the
                // editor listener.
                rlMinLifecycle = (RelativeLayout) ((ViewStub) findViewById(R.id.stub_minlifecycle)).inflate();
                etMinLifecycle = rlMinLifecycle.findViewById(R.id.et_minlifecycle);
                addEditChangNumTextListener(etMinLifecycle);
                etMinLifecycle.setOnEditorActionListener(mEditEnterListener);
                etMinLifecycle.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence paramCharSequence, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence paramCharSequence, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void afterTextChanged(Editable paramEditable) {
                        // keep at most two digits after the decimal point
                        String str1 = paramEditable.toString();
                        int i = str1.indexOf('.');
                        if (i != -1) {
                            String str2 = str1.substring(i, str1.length());
                            int j = i + 2;
                            if (j + 1 < str1.length()) {
                                int k = j + 1;
                                paramEditable.delete(k, str2.length() + i);
                            }
                        }

                    }
                });
            } else {
                rlMinLifecycle.setVisibility(View.VISIBLE);
                etMinLifecycle.setOnEditorActionListener(mEditEnterListener);
            }
        } else {
            if (rlMinLifecycle != null) {
                rlMinLifecycle.setVisibility(View.GONE);
                etMinLifecycle.setOnEditorActionListener(null);
            }
        }
        if (isInputSn) {
            // Serial entry forces by-each mode.
            isByEach = true;
            sb.append(",序列号");
        }
        selectOrderBtn.setVisibility(View.VISIBLE);

        if (isMo) {
            orderTxt.setText("加工单");
        } else if (isBio) {
            orderTxt.setText("预约单");
        } else {
            // Logistics and external-order modes hide the order picker.
            if (isLid) {
                selectOrderBtn.setVisibility(View.GONE);
                orderTxt.setText("物流单号");
            } else {
                if (isOuterPoId) {
                    selectOrderBtn.setVisibility(View.GONE);
                    orderTxt.setText("外部单号");
                } else {
                    orderTxt.setText("采购单");
                }
            }
        }

        selectTxt.setText(sb);
        if (isInOnShelves)
            confirmBtn.setText("入库并上架");
        else
            confirmBtn.setText("入库");
        // Auto-in without an order fetches the label setting used by saveData.
        if (WmsConfig.getInstance().getConfig().PurchaseAutoIn && !isInByPO) {
            getLabel();
        }

        mRlChooseWarehouse.setVisibility(isInputWarehouse ? View.VISIBLE : View.GONE);
        mLayoutLockWhId.setVisibility(isInputLock ? View.VISIBLE : View.GONE);
        backupLayout.setVisibility(isBackup ? View.VISIBLE : View.GONE);
        backup_edit.setText("");
        deliverynoLayout.setVisibility(isDeliveryNo ? View.VISIBLE : View.GONE);
        deliverynoEdit.setText("");

        mRlBindBin.setVisibility(isBindBin ? View.VISIBLE : View.GONE);
        mPurchaseTipTV.setVisibility(isShowPoRemark ? View.VISIBLE : View.GONE);
        mRlDynamicBin.setVisibility(isDynamicBin ? View.VISIBLE : View.GONE);

        if (isUpdatePrinter) {
            reset();
        }

    }

    @Override
    protected void onDestroy() {
        // mQcId is cleared. EventBus is unregistered after the base teardown.
        mQcId = 0;
        DialogJst.dismissError(mBaseActivity);
        PhotoSearchHelper.getInstance(this).release();
        if (mIatUtil != null)
            mIatUtil.ofDestroy();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // While there are scanned rows, leaving needs confirmation.
        if (mScanItems.size() > 0) {
            DialogJst.sendConfrimMessage(mBaseActivity, "入库清单有商品扫描数据是否确认退出？", new DialogJst.OnActionListener() {

                @Override
                public void onConfirm() {
                    ErpInCountActivity.super.onBackPressed();
                }

                @Override
                public void onCancel() {

                }

            });
        } else {

            super.onBackPressed();
        }
    }

    public void hideImgView(View imgBtn) {
        // Hides the remark convert button; the argument is not used.
        convert.setVisibility(View.GONE);
    }

    private void reset(String perPackId, boolean isReset) {
        // Clears the whole session. perPackId is shown in skuTxt, so after a booking the new pack
        // id stays visible. isReset false keeps a locked dynamic bin. initPage runs partway
        // through, before the remaining fields are cleared.
        isInSupplier = mSp.getString("isSupplier_1").equalsIgnoreCase("true");
        overMsgStr = "";
        mSkuInfo = null;
        mPackId = "";
        firstScan = 0;
        mAdapter.setCanEditNum(false);
        mBatchId = "";// 清除批次号
        isScanSkuSn = false;
        isNeedSn = false;
        // New collection objects replace the session ones rather than clearing them in place.
        mScanItems = new JSONArray();
        mScanSkuInfoList = new ArrayList<>();
        mOnceSkusList = new ArrayList<>();
        mSkuSNList.clear();
        mPOItems = new JSONArray();
        mUnIoItems = new JSONObject();
        mMenuList = new ArrayList<>();
        bins.clear();
        if (isReset || !isLockDynamicBin) {
            mEtDynamicBin.setText(null);
        }

        initPage();
        poEdit.setText("");// 采购单号
        mPOId = null;
        mTempBatchInfoList.clear();
        gycEdit.setText("");
        mSupplierCode = "";
        mSupplierId = 0;
        deliverynoEdit.setText("");
        qcEdit.setText("");
        mQcId = 0;
        mProductView.init(false);
        skuEdit.setText("");
        mWeightInputView.getEditor().setText("");
        qtyEdit.setHint("");
        if (isByEach) {
            if (!isDefaultNum) {
                qtyEdit.setText("");
            }
        } else {
            qtyEdit.setText("");
        }
        skuTxt.setText(perPackId);
        moreRateTxt.setText("");

        backup_edit.setText("");// 备注
        et_input_sn.setText("");
        totalTxt.setText("入库清单");
        mAdapter.changeListData(getAdapterData(), bins, mPOItems, mUnIoItems, isInputSn, 0, true);

        qtyHintTxt.setText("");
        qtyHintTxt.setVisibility(View.GONE);

        mSpinnerWhName.setSelection(0);
        mPriceEdit.setText("");
        mEtBindBin.setText("");
        mPriceLayout.setVisibility(recordPrice ? View.VISIBLE : View.GONE);
    }

    private void reset() {
        // Full reset. It also clears the minimum lifecycle, and the dynamic bin whatever the lock
        // state.
        if (etMinLifecycle != null) {
            etMinLifecycle.setText("");
        }
        reset("", true);
    }

    private void initPage() {
        // Sets field visibility and focus for the current flags. The setFocus calls run in this
        // order: SKU, inspector, order, supplier, SKU, delivery number, minimum lifecycle, dynamic
        // bin. When several apply, the later call comes last.
        setFocus(skuEdit, true);
        zhuTxt.setEnabled(!isInputSn);
        zhuTxt
                .setImageResource(isByEach ? R.drawable.icon_scan_zhu
                        : R.drawable.icon_scan_zhu_off);

        qtylayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);

        if (!isByEach) {
            qtylayout.setVisibility(View.VISIBLE);
        } else {
            if (isDefaultNum) {
                qtyEdit.setText(mSp.getString("warehouseEntryZhuJianCount"));
                qtylayout.setVisibility(View.VISIBLE);
            } else {
                qtylayout.setVisibility(View.GONE);
            }
        }
        setFocus(skuEdit);


        if (isInputQc) {// 是否扫描质检单
            setFocus(qcEdit, !isInByPO);
            qcLayout.setVisibility(View.VISIBLE);
        } else {
            qcLayout.setVisibility(View.GONE);
        }
        if (isInByPO) {// 是否采购单入库
            setFocus(poEdit);
            polayout.setVisibility(View.VISIBLE);
            // Bulk loading is offered only when its option is on and neither production nor pack
            // batches are in use.
            mTvLoadPurchase.setVisibility(
                    ((_WMSSetting.AddNotInItems) && (!isProBatchOrPackBatch()))
                            ? View.VISIBLE
                            : View.GONE
            );
        } else {
            polayout.setVisibility(View.GONE);
            mTvLoadPurchase.setVisibility(View.GONE);
        }

        layout_input_sn.setVisibility(isInputSn ? View.VISIBLE : View.GONE);
        layout_sn_check.setVisibility((isInputSn && needCheckSn()) ? View.VISIBLE : View.GONE);

        if (isInSupplier && !isInByPO) {
            setFocus(gycEdit);
            gyclayout.setVisibility(View.VISIBLE);
        } else
            gyclayout.setVisibility(View.GONE);

        if (isInProduct && !isInByPO && !isInSupplier && !isInputQc) {
            setFocus(skuEdit);
        }

        mWeightInputView.setVisibility(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) && !isByEach ? View.VISIBLE : View.GONE);

        deliverynoLayout.setVisibility(isDeliveryNo ? View.VISIBLE : View.GONE);
        if (isDeliveryNo) {
            setFocus(deliverynoEdit);
        }

        if (null != etMinLifecycle && minLifecyclePresent.isMinLifecycle()) {
            if (TextUtils.isEmpty(etMinLifecycle.getText().toString().trim())) {
                setFocus(etMinLifecycle);
            }
        }

        selectSkuBtn.setVisibility(_WMSSetting.IsPDANotAllowSelectSku ? View.GONE : View.VISIBLE);
        mPriceEdit.setText("");
        mPriceLayout.setVisibility(recordPrice ? View.VISIBLE : View.GONE);

        if (isDynamicBin && (!isLockDynamicBin || StringUtil.isEmpty(mEtDynamicBin.getText().toString()))) {
            setFocus(mEtDynamicBin);
        }
        initByStatus();
        initLockDynamicBin();
    }

    private boolean handleEchoSnsList(String allow, JSONObject echoSns) {
        // Handles serials the server reported as duplicates, and returns true to continue. With
        // nothing reported, or no allow value, it returns true. When allowed, the list screen
        // opens and the booking continues. Otherwise each duplicate is removed from its row's
        // sku_sns and the row quantity drops by 1, and a row that would reach 0 is removed. The
        // list refreshes, an error names the codes, and false is returned.
        if (echoSns == null || echoSns.size() == 0 || allow == null) {
            return true;
        }

        if (allow.equals("true")) {
            Intent intent = new Intent(this, EchoListActivity.class);
            intent.putExtra("object", echoSns.toString());
            intent.putExtra("count", total);
            startActivity(intent);
            return true;
        }

        // 重复的唯一码从已扫描清单中移除
        List<EchoSnsModel> echoSnsList = parseObject(echoSns);
        JSONArray duplicate = new JSONArray();
        StringBuilder snCode = new StringBuilder("[");
        for (int i = 0; i < echoSnsList.size(); i++) {
            EchoSnsModel item = echoSnsList.get(i);
            if (i == echoSnsList.size() - 1) {
                snCode.append(item.sns);
            } else {
                snCode.append(item.sns).append(",");
            }
            for (int j = 0; j < mScanItems.size(); j++) {
                JSONObject scanItem = mScanItems.getJSONObject(j);
                if (scanItem.getString("sku_id").equalsIgnoreCase(item.sku)) {
                    JSONArray skuSns = scanItem.getJSONArray("sku_sns");
                    if (skuSns.contains(item.sns)) {
                        skuSns.remove(item.sns);
                        BigDecimal qty = scanItem.getBigDecimal("qty");
                        if (DecimalUtil.notEqualToZero(DecimalUtil.subtract(qty, 1))) {
                            scanItem.put("qty", DecimalUtil.subtract(qty, 1));
                        } else {
                            duplicate.add(scanItem);
                        }
                    }
                    JSONArray snCodes = scanItem.getJSONArray("snCode");
                    if (!StringUtil.isEmpty(mSn)) {
                        snCodes.remove(mSn);
                    }
                }
            }
        }
        snCode.append("]");
        mScanItems.removeAll(duplicate);
        updateScanitemInfo();
        DialogJst.showError(this, "唯一码：" + snCode + "重复，请取出重新贴码扫描", 3);

        return false;
    }

    private List<EchoSnsModel> parseObject(JSONObject data) {
        // The reply maps serial to SKU id. Each entry is inserted at the front, so the list is in
        // reverse key order.
        List<EchoSnsModel> modelList = new ArrayList<>();
        for (String key : data.keySet()) {
            try {
                String value = data.getString(key);
                EchoSnsModel item = new EchoSnsModel();
                item.setSku(value);
                item.setSns(key);
                modelList.add(0, item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return modelList;
    }

    private boolean isJson(String json) {
        // Returns true only when the text parses as a JSON object.
        if (StringUtil.isEmpty(json))
            return false;
        try {
            JSONObject.parseObject(json);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean checkJsonInput(String json) {
        // Handles a JSON pack label. It returns true once the pack is sent to the server, and
        // false when the text is not JSON, fails to parse, or carries a batch different from
        // mBatchId. On success the pack's id, batch and supplier become current and its lines are
        // added.
        if (isJson(json)) {
            try {
                ScanModel scanModel = JSON.parseObject(json, ScanModel.class);
                // A pack whose batch id differs from the batch id already held is rejected.
                if (!StringUtil.isEmpty(mBatchId) && scanModel != null && !StringUtil.isEmpty(scanModel.batch_id) && !mBatchId.equalsIgnoreCase(scanModel.batch_id)) {
                    DialogJst.showError(this, "批次号不同，无法装箱", 2);
                    return false;
                }

                List<Object> params = new ArrayList<>();
                params.add(json);
                post("/app/wms/InCount/InCount.aspx", "CheckPackByType", params, new Handler(msg -> {
                    AjaxInfo result = (AjaxInfo) msg.obj;
                    if (result.IsSuccess) {
                        try {
                            if (scanModel != null) {
                                mPackId = scanModel.pack_id;
                                mBatchId = scanModel.batch_id;
                                mSupplierId = scanModel.supplier_id;
                            }
                            if (result.Obj != null) {
                                JSONArray items = JSONArray.parseArray(result.Obj.toString());
                                if (items.size() > 0) {
                                    for (int i = 0; i < items.size(); i++) {
                                        JSONObject item = items.getJSONObject(i);
                                        addScanItem(item.getString("sku_id"), "", item.getBigDecimal("qty"), "", "", "");
                                    }
                                }
                                updateScanitemInfo();
                            }
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity ,ex,3);
                            setFocusAndSetText(skuEdit, "");
                        }
                    } else {
                        DialogJst.showError(mBaseActivity, result.ErrorMsg, 3);
                        setFocusAndSetText(skuEdit, "");
                    }
                    return false;
                }));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    private void checkEnable(String scan_sku_id, BigDecimal qty, SkuInfo skuInfo) {
        // This reads the skuInfo parameter, so the SKU being checked decides the prompt.
        if (TextUtils.equals(skuInfo.EnableString, "-1")) {
            skuEnableTip(new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    checkSkuInfo(skuInfo, scan_sku_id, qty);
                }

                @Override
                public void onCancel() {
                    setFocusAndSetText(skuEdit, "");
                }
            });
        } else {
            checkSkuInfo(skuInfo, scan_sku_id, qty);
        }
    }

    private void skuEnableTip(final DialogJst.OnActionListener callback) {
        // Wraps the disabled-SKU confirmation and forwards the operator's choice to the callback.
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

    private boolean checkIoQty(String sku_id) {
        // True while the scanned total for the SKU is below the order's remaining quantity.
        // Remaining 10 with 10 scanned returns false, so that line is left out of the picker.
        BigDecimal ioQty = BigDecimal.ZERO, leftQty = BigDecimal.ZERO;
        JSONObject item;
        for (int i = 0; i < mScanItems.size(); i++) {
            item = mScanItems.getJSONObject(i);
            if (StringUtil.getString(item, "sku_id", "").equalsIgnoreCase(sku_id))
                ioQty = DecimalUtil.add(ioQty, StringUtil.getBigDecimal(item, "qty"));
        }

        for (String key : mUnIoItems.keySet()) {
            if (key.equalsIgnoreCase(sku_id))
                leftQty = DecimalUtil.add(leftQty, StringUtil.getBigDecimal(mUnIoItems, key));
        }
        return DecimalUtil.smallerThan(ioQty, leftQty);
    }

    /**
     * 校验是否可以继续入库
     *
     * @param sku_id       商品id
     * @param sku_qty      扫描入库的商品数量
     * @return 是否可以继续入库
     */
    private boolean checkInEnabled(final String sku_id, BigDecimal sku_qty) {
        // Adds sku_qty to every existing row of the SKU and compares the sum with the remaining
        // quantity. In no-over-receipt mode a sum above it is refused. In alert mode a confirm
        // dialog is shown and false is returned at once; accepting adds the SKU to the allowed
        // list and reruns checkQty. Remaining 10, scanned 9, entered 2 gives 11, one over.
        if (_WMSSetting.OverInSetting.equalsIgnoreCase("allow"))
            return true;// 单据超出，允许入库
        for (int i = 0; i < allowOverInSkuList.size(); i++) {
            if (sku_id.equalsIgnoreCase(allowOverInSkuList.get(i)))
                return true;// 不走超入判断
        }

        BigDecimal ioQty = sku_qty;
        JSONObject item;
        String skuIdStr;
        for (int i = 0; i < mScanItems.size(); i++) {
            item = mScanItems.getJSONObject(i);
            skuIdStr = StringUtil.getString(item, "sku_id", "");
            if (skuIdStr.equalsIgnoreCase(sku_id)) {
                ioQty = DecimalUtil.add(ioQty, StringUtil.getBigDecimal(item, "qty"));
            }
        }
        BigDecimal leftQty = BigDecimal.ZERO;
        for (String key : mUnIoItems.keySet()) {
            if (key.equalsIgnoreCase(sku_id)) {
                leftQty = DecimalUtil.add(leftQty, mUnIoItems.getBigDecimal(key));
            }
        }
        if (_WMSSetting.OverInSetting.equalsIgnoreCase("not_allow")) {// 单据超出不允许入库
            if (DecimalUtil.greaterThan(ioQty, leftQty)) {
                setErrorInfo("商品扫描数量["
                        + ioQty
                        + "]"
                        + "已大于商品剩余未入库数量[" + leftQty + "]");
                // For by-each or unique-code scans, the code and serial just added are taken back
                // out, so a refused scan leaves nothing behind.
                if (!isByEach && !isScanSkuSn)// 非逐件且无序列号
                    setFocusAndSetText(qtyEdit, "");
                else {
                    for (int i = 0; i < mScanItems.size(); i++) {
                        JSONObject scan = mScanItems.getJSONObject(i);
                        if (scan.getString("sku_id").equalsIgnoreCase(sku_id)) {
                            JSONArray organize_sn = scan.getJSONArray("sku_sns");
                            if (mSkuInfo != null
                                    && StringUtil.isNotEmpty(mSkuInfo.ScanSkuId)) {
                                organize_sn.remove(mSkuInfo.ScanSkuId);
                            }
                            JSONArray snCode = scan.getJSONArray("snCode");
                            if (!StringUtil.isEmpty(mSn)) {
                                snCode.remove(mSn);
                            }
                        }
                    }
                    setFocusAndSetText(skuEdit, "");
                }
                return false;
            }
        } else if (_WMSSetting.OverInSetting.equalsIgnoreCase("alert")) {// 超入提醒
            if (DecimalUtil.greaterThan(ioQty, leftQty)) {
                DialogJst.sendConfrimMessage(mBaseActivity,
                        "商品扫描数量["
                                + ioQty
                                + "]"
                                + "已大于商品剩余未入库数量["
                                + leftQty
                                + "],"
                                + "是否允许继续入库?",
                        new DialogJst.OnActionListener() {

                            @Override
                            public void onConfirm() {
                                allowOverInSkuList.add(sku_id);
                                checkQty(sku_qty);
                            }

                            @Override
                            public void onCancel() {
                            }

                        });
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (backBtn != null) {
            backBtn.setOnClickListener(this);
        }
        if (!StringUtil.isEmpty(mSp.getString("INCOUNT_USE_BLUETOOTH_PRINT"))) {
            bthPrintIcon.setImageResource(R.drawable.icon_print);
            bthPrintIcon.setVisibility(View.VISIBLE);
        } else {
            bthPrintIcon.setVisibility(View.GONE);
        }
        boolean purchase_out = JustSP.get().getBoolean("incount_match_lack_order", false);
        // The express chooser shows only outside production-batch mode, with lacking-order
        // matching on and express selection allowed.
        if (!(WmsConfig.getInstance().getConfig().EnableProducedBatch && JustSP.get().getString("isProduct_1").equalsIgnoreCase("true"))
                && WmsConfig.getInstance().getConfig().IsPurchaseInAutoMatchOutOrder && purchase_out)
            mLayoutChooseExp.setVisibility(WmsConfig.getInstance().getConfig().PdaAllowSetExpress ? View.VISIBLE : View.GONE);
        else
            mLayoutChooseExp.setVisibility(View.GONE);
    }

    public void goOnShelves(final JSONArray list) {
        // Creates a put-away task of type 89 for the booked lines, taken from the in-warehouse
        // when three warehouses are enabled. The supplier is added in supplier mode. On success
        // the returned id opens either the older or the newer put-away screen, according to the
        // preference.
        final JSONObject putin = new JSONObject();
        putin.put("fromWarehouseType", _WMSSetting.Warehouse3Enabled ? "in" : "default");
        putin.put("type",89);
        putin.put("remark","进仓上架");
        putin.put("skuItems", list);
        if (isInSupplier) {
            putin.put("supplierId", mSupplierId);
        }

        List<Object> params = new ArrayList<>();
        params.add(putin.toJSONString());
        JustRequestUtil.post(this, "/app/wms/ToBin/ScatteredToBin.aspx#isAllowReturnValue=true", "SaveJSON", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String waveId, String showMessage) {
                playEnd(null, "拣货任务：" + waveId + " 已生成");
                Intent itIn = new Intent();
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

    private void loadData(final String skuid, final SkuInfo skuInfo, final String itype, final BigDecimal qty) {
        // Sums the remaining quantities (qty minus ioQty) of this SKU over the confirmed purchases
        // returned by one GetPurchaseList call, then reruns checkSkuInfo. On failure -2 is stored,
        // so the rerun does not fetch again.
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
                skuInfo.unInput = DecimalUtil.toBigDecimal("-2");
                checkSkuInfo(skuInfo, itype, qty);
            }
        });
    }

    private String getJsonArg(String sku_id) {
        // Builds the name/value filter list: supplier when one is set in supplier mode, confirmed
        // status, SKU id, the isAddWms flag, and type mo in processing mode.
        JSONArray jArgs = new JSONArray();
        JSONObject arg = new JSONObject();
        JSONObject arg2 = new JSONObject();
        JSONObject arg3 = new JSONObject();
        JSONObject arg4 = new JSONObject();
        JSONObject arg5 = new JSONObject();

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
        if (isMo) {
            arg5.put("name", "type");
            arg5.put("value", "mo");
            jArgs.add(arg5);
        }
        return jArgs.toJSONString();
    }

    private boolean checkJHTCode(String serialNum) {
        // Matches only non-empty text that contains "http", and only when the server option is on.
        return StringUtil.isNotEmpty(serialNum) && serialNum.contains("http") && WmsConfig.getInstance().getConfig().IsAppJHT;
    }

    private void goQty(BigDecimal qty) {
        // A positive quantity fills the quantity field, unless a preset by-each count is shown,
        // and is checked at once. Zero waits for manual entry: the remaining order quantity is
        // prefilled when auto-fill is on, or shown as a hint when an order is loaded. Focus goes
        // to the weight field when weight entry is on.
        if (DecimalUtil.greaterThanZero(qty)) {
            if (!isByEach || !isDefaultNum) {
                qtyEdit.setText(DecimalUtil.getShowBigDecimal(qty));
            }
            checkQty(qty);
        } else {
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

    private void updateSnShowDialog(final List<String> snList, int position) {
        // Lists the row's serials for deletion. Deleting one lowers the SKU's row quantity and the
        // list row by 1, and removes the list row when it reaches zero. The main list redraws only
        // when the dialog is closed.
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
            snList.remove(snList.get(pos1));
            mErpSnUpdateAdapter.changeListData(snList);
            tvSnNumber.setText(String.valueOf(snList.size()));

        });
        rvUpdateSn.setAdapter(mErpSnUpdateAdapter);

        btnSnUpdateCancel.setOnClickListener(v -> {
            loadingDialog.cancel();
            mAdapter.changeListData(getAdapterData(), bins, mPOItems, mUnIoItems, isInputSn, 0, true);
        });

        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void takePhoto2() {
        PhotoSearchHelper.getInstance(this).gotoTakePhoto();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealBusMsg(EventBusMsgModel eventBusMsgModel) {
        // Message types: 15 asks for shelf-life confirmation, 16 shows a blocking shelf-life
        // error, 17 shows an error and returns to the SKU field, and 10 shows an error and returns
        // to the lifecycle field.
        switch (eventBusMsgModel.getType()) {
            case 15:
                String result = eventBusMsgModel.getMsg().toString();
                showLifecycleConfirm(result);
                break;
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
        // Continuing only closes the dialog. The other choice clears the batch view and the SKU
        // field.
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
        // Shows the error and returns focus to the lifecycle field.
        DialogJst.showError(this, result, 3, etMinLifecycle);
    }

    private void getLockWhIdList() {
        // Loads the lock warehouses into the spinner with a blank first entry, so nothing is
        // selected by default.
        ArrayList<Object> params = new ArrayList<Object>();
        JustRequestUtil.post(Small.getContext(), "/app/wms/InCount/InCount.aspx", "LoadLockWarehouseData", params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject lockWhData, String showMessage) {
                try {
                    mLockWhIdList.clear();
                    mLockWhNameList.clear();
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
        // Defaults to the in-warehouse (id 3) when any enabled warehouse id contains "3",
        // otherwise to the main warehouse id 1. A saved per-user choice overrides both. On failure
        // the current value is kept.
        final boolean[] isHaveIn = {false};
        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx", "GetEanbledWarehouses", new RequestCallBack<ArrayList<WhInfoWarehouse>>() {
            @Override
            public void onSuccess(ArrayList<WhInfoWarehouse> warehouses, String showMessage) {
                String defaultID = "1";
                if (warehouses != null && !warehouses.isEmpty()) {
                    for (int i = 0; i < warehouses.size(); i++) {
                        if (warehouses.get(i).WhId.contains("3")) {
                            isHaveIn[0] = true;
                            break;
                        }
                    }
                }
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

    private void checkLid(final String poId) {
        // Resolves a logistics number to order ids. The first id is shown, followed by "..." when
        // there are several, and loading goes on with the logistics number itself as the order id.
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
        // Loads an order's details. External orders use the PoId from the reply as the order id;
        // all others keep the typed number.
        List<Object> params = new ArrayList<Object>();
        JSONObject arg = new JSONObject();
        if (isOuterPoId) {
            arg.put("type", "outPo");
        } else
            arg.put("type", isMo ? "mo" : (isBio ? "bio" : "po"));
        arg.put("id", poId);
        params.add(arg.toJSONString());
        JustRequestUtil.post(this, "/app/wms/InCount/InCount.aspx", "LoadPurchaseInDetails", params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject retData, String showMessage) {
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

    private void handleCheckPoSuccess(String poId, JSONObject retData) {
        // Stores the loaded order and shows its overfill rate without a trailing ".00", so "10.00"
        // shows as 10%. It then parses the lines before moving focus.
        try {
            mPOId = poId;
            purchaseObject = retData;
            minLifecyclePresent.setServerDate((Date) AppConfig.getMapValObject("c_serverdate"));
            try {
                if (purchaseObject.containsKey("more_rate")) {
                    String ratestr = purchaseObject.getString("more_rate");
                    if (!StringUtil.isEmpty(ratestr)) {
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

    private void getSkuInfoByDeliveryQRCode(String deliverynoStr) {
        // Expands a delivery QR code into scan rows with their quantities. Lines without a SKU id
        // are unbound supplier items and cause a warning after the other lines are added. An
        // external delivery id fills the delivery field.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", deliverynoStr);
        jsonObject.put("supplier_id", mSupplierId);
        final List<Object> params = new ArrayList<>();
        params.add(jsonObject.toJSONString());
        JustRequestUtil.post(this, "/app/wms/InCount/InCount.aspx", "GetSkuInfoByDeliveryQRCode", params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject, String tag) {
                try {
                    if (jsonObject == null) {
                        setFocusAndSetText(skuEdit, "");
                        DialogJst.showError(mBaseActivity, tag, 3);
                        return;
                    }
                    boolean showSupplierPro = false;
                    if (!jsonObject.containsKey("items") || jsonObject.getJSONArray("items").isEmpty()) {
                        DialogJst.showError(mBaseActivity, "具体编码无资料需要绑定", 3);
                        setFocusAndSetText(skuEdit, "");
                        return;
                    }
                    for (int i = 0; i < jsonObject.getJSONArray("items").size(); i++) {
                        JSONObject object = jsonObject.getJSONArray("items").getJSONObject(i);
                        if (!StringUtil.getString(object, "sku_id").isEmpty()) {
                            addScanItem(StringUtil.getString(object, "sku_id"), "", StringUtil.getBigDecimal(object, "qty"), "", StringUtil.getString(object, "pic"), StringUtil.getString(object, "name"));
                        } else {
                            showSupplierPro = true;
                        }
                    }
                    if (jsonObject.containsKey("outer_inout_id")) {
                        deliverynoEdit.setText(StringUtil.getString(jsonObject, "outer_inout_id"));
                    }
                    updateScanitemInfo();
                    if (showSupplierPro) {
                        DialogJst.showError(mBaseActivity, "供应商存在未绑定的商品信息，请确认后入库", 3);
                    }
                    setFocusAndSetText(skuEdit, "");

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String tag) {
                setFocusAndSetText(skuEdit, "");
                DialogJst.showError(mBaseActivity, tag, 3);
            }
        });
    }

    /**
     * 拉取单据未入库的商品，替换当前入库清单
     *
     * @param poId 单据号
     */
    private void addNotInItems(String poId) {
        // The list is cleared only when the reply has lines. Each row takes the line's quantity,
        // cost price and the current batch, and every row is listed, zeros included.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("poId", poId);
        jsonObject.put("inType", isBio ? "bio" : "po");

        final List<Object> params = new ArrayList<>();
        params.add(jsonObject.toJSONString());
        JustRequestUtil.post(this, "/app/wms/InCount/InCount.aspx", "AddNotInItems", params, new RequestCallBack<List<PurchaseNotInfo>>() {
            @Override
            public void onSuccess(final List<PurchaseNotInfo> mList, String tag) {
                try {
                    if (mList.size() > 0) {
                        mScanItems.clear();
                        for (int i = 0; i < mList.size(); i++) {
                            PurchaseNotInfo purchaseNotInfo = mList.get(i);
                            JSONObject jobj = new JSONObject();
                            jobj.put("sku_id", purchaseNotInfo.sku_id);
                            jobj.put("qty", purchaseNotInfo.in_qty);
                            jobj.put("name", purchaseNotInfo.Name);
                            jobj.put("pic", purchaseNotInfo.pic);
                            jobj.put("property", purchaseNotInfo.PropertiesValue);
                            jobj.put("iId", purchaseNotInfo.IId);
                            jobj.put("sku_sns", new JSONArray());
                            jobj.put("pack_sns", new JSONArray());
                            jobj.put("sort", System.currentTimeMillis());

                            jobj.put("batchId", mProductView.getBatchId());
                            jobj.put("producedDate", mProductView.getProducedDate());
                            if (!StringUtil.isEmpty(mProductView.getExpirationDate())) {
                                jobj.put("expirationDate", mProductView.getExpirationDate());
                            }
                            jobj.put("IsEnableProductionBatch", false);
                            jobj.put("ProductionBatchFormat", "");
                            jobj.put("price", purchaseNotInfo.cost_price);

                            jobj.put("ShelfLife", 0);
                            jobj.put("snCode", new JSONArray());
                            jobj.put("skuCode", purchaseNotInfo.SkuCode);
                            mScanItems.add(jobj);
                        }
                    }
                    total = BigDecimal.ZERO;
                    mMenuList.clear();
                    for (int i = 0; i < mScanItems.size(); i++) {
                        SkuItem skuItem = new SkuItem();
                        JSONObject jsonObject = mScanItems.getJSONObject(i);
                        skuItem.name = jsonObject.getString("name");
                        skuItem.properties = jsonObject.getString("property");
                        skuItem.skuId = jsonObject.getString("sku_id");
                        skuItem.qty = jsonObject.getBigDecimal("qty");
                        skuItem.pic = jsonObject.getString("pic");
                        skuItem.sort = jsonObject.getLongValue("sort");
                        skuItem.snQty = jsonObject.getJSONArray("snCode").size();
                        skuItem.lackOrder = jsonObject.getIntValue("lackOrder");
                        skuItem.skuCode = jsonObject.getString("skuCode");
                        skuItem.iId = jsonObject.getString("iId");
                        skuItem.batchInfo = showBatchInfo(jsonObject);
                        skuItem.price = jsonObject.getString("price");
                        total = DecimalUtil.add(total, skuItem.qty);
                        mMenuList.add(skuItem);
                    }
                    String showQty = DecimalUtil.getShowBigDecimal(total);
                    String title = "入库清单（" + showQty + "）";
                    totalTxt.setText(title);
                    Collections.sort(mMenuList);
                    mAdapter.setCanEditNum(!isScanSkuSn && JustSP.get().getBoolean("in_count_can_edit_qty", false));
                    mAdapter.changeListData(getAdapterData(), bins, mPOItems, mUnIoItems, isInputSn, 0, true);
                    setFocusAndSetText(skuEdit, "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String tag) {
                setFocusAndSetText(skuEdit, "");
                DialogJst.showError(mBaseActivity, tag, 3);
            }
        });
    }

    private boolean isDirectAllowInCount() {
        // Returns false only when the direct preference and auto-in are both on and order mode is
        // off.
        if (!JustSP.get().getBoolean("direct_allow_in_count") || !_WMSSetting.PurchaseinAutoin || isInByPO) {
            return true;
        }
        return false;
    }

    /**
     * ERP是否开启检测供应商
     */
    private boolean isCheckSupplierIdByServer() {
        // True when supplier checking is on and a supplier is set.
        if (checkSupplierPresent.isCheckSupplier() && mSupplierId > 0)
            return true;
        else
            return false;
    }

    /**
     * 是否质检报告需要提示
     */
    private boolean checkQualitySpeak(String skuId) {
        // True when, in order mode, the loaded order's QualitySku list contains the SKU, ignoring
        // case.
        if (skuId != null && isInByPO) {
            if (purchaseObject != null) {
                JSONArray array = StringUtil.getJSONArray(purchaseObject, "QualitySku", null);
                if (CommonUtil.isEmptyList(array)) {
                    return false;
                }
                for (Object o : array) {
                    if (o instanceof String) {
                        if (StringUtil.equalsIgnoreCase((String) o, skuId)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private List<DataWrapperItem> getAdapterData() {
        // In item-id mode, rows with the same item id merge into one entry with a summed quantity:
        // two rows of 2 and 3 under one item id give one entry of 5. Otherwise each row is one
        // entry.
        List<DataWrapperItem> result = new ArrayList<>();
        if (isByIId) {//开启了iid模式
            for (SkuItem sku : mMenuList) {
                boolean find = false;
                for (DataWrapperItem item : result) {
                    IIdBean entity = (IIdBean) item.data;
                    if (StringUtil.equalsIgnoreCase(entity.iid, sku.iId)) {
                        entity.qty = DecimalUtil.add(entity.qty, sku.qty);
                        find = true;
                    }
                }
                if (!find) {
                    IIdBean entity = new IIdBean();
                    entity.iid = sku.iId;
                    entity.qty = sku.qty;
                    DataWrapperItem item = new DataWrapperItem(1, entity);
                    result.add(item);
                }
            }
        } else {
            for (SkuItem sku : mMenuList) {
                DataWrapperItem item = new DataWrapperItem(0, sku);
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Deletes the swiped list entry. When grouping by SKU, the first matching scan row is removed
     * and the list row is dropped. When grouping by item id, every scan row and list row in the
     * group is removed. The adapter then drops its entry at that position.
     */
    private void removeListItem(int positon) {

        //如果按skuid删除
        if (!isByIId) {
            List<JSONObject> items = new ArrayList<>();
            for (int i = 0; i < mScanItems.size(); i++) {
                JSONObject jsonObject = mScanItems.getJSONObject(i);
                String batchInfo = showBatchInfo(jsonObject);
                if (jsonObject.getString("sku_id").equalsIgnoreCase(mMenuList.get(positon).skuId) &&
                        (
                                (isInProduct && StringUtil.isEmpty(jsonObject.getString("expirationDate")) && batchInfo.equalsIgnoreCase(mMenuList.get(positon).batchInfo))
                                        ||
                                        (isInProduct && !StringUtil.isEmpty(jsonObject.getString("expirationDate")) && batchInfo.equalsIgnoreCase(mMenuList.get(positon).batchInfo))
                                        ||
                                        !isInProduct)
                ) {
                    items.add(jsonObject);
                    break;
                }
            }
            for (JSONObject iterator : items) {
                mScanItems.remove(iterator);
            }
            mMenuList.remove(positon);
        }
        //如果按itemId删除 整组删除
        else {
            DataWrapperItem item = mAdapter.getItem(positon);
            if (item.type != 1) {
                return;
            }
            IIdBean entity = (IIdBean) item.data;

            Iterator<Object> iterator = mScanItems.iterator();
            while (iterator.hasNext()) {
                JSONObject jsonObject = (JSONObject) iterator.next();
                if (StringUtil.equalsIgnoreCase(entity.iid, StringUtil.getString(jsonObject, "iId"))) {
                    iterator.remove();
                }
            }
            Iterator<SkuItem> iter = mMenuList.iterator();
            while (iter.hasNext()) {
                SkuItem skuItem = iter.next();
                if (StringUtil.equalsIgnoreCase(entity.iid, skuItem.iId)) {
                    iter.remove();
                }
            }

        }
        mAdapter.getData().remove(positon);
        mAdapter.notifyDataSetChanged();
        updateTotal();
    }

    private String showBatchInfo(JSONObject jsonObject) {
        // Joins the batch id, the produced date and, with the preference on, the expiry date using
        // " / ", skipping parts that are empty or disabled. Batch "B1" with a produced date shows
        // "B1 / " followed by the date.
        String batchInfo = "";
        if (StringUtil.isNotEmpty(StringUtil.getString(jsonObject, "batchId", "")) && !isBatchIdUnable()) {
            batchInfo += StringUtil.getString(jsonObject, "batchId", "");
        }
        if (StringUtil.isNotEmpty(StringUtil.getString(jsonObject, "producedDate", "")) && !isDateUnable()) {
            batchInfo += ((StringUtil.isNotEmpty(batchInfo) ? " / " : "") + "" + StringUtil.getString(jsonObject, "producedDate", ""));
        }
        if (StringUtil.isNotEmpty(StringUtil.getString(jsonObject, "expirationDate", "")) && !isDateUnable() && JustSP.get().getBoolean("key_expiration_date", false)) {
            batchInfo += ((StringUtil.isNotEmpty(batchInfo) ? " / " : "") + "" + StringUtil.getString(jsonObject, "expirationDate", ""));
        }
        return batchInfo;
    }

    //扫描计数
    private BigDecimal getScanSkuQty(String skuId) {
        // Sums the SKU's quantity across all of its rows, which may be several when batches
        // differ.
        BigDecimal result = BigDecimal.ZERO;
        for (int i = 0; i < mScanItems.size(); i++) {
            JSONObject skuItem = mScanItems.getJSONObject(i);
            if (StringUtil.equalsIgnoreCase(StringUtil.getString(skuItem, "sku_id"), skuId)) {
                result = DecimalUtil.add(result, StringUtil.getBigDecimal(skuItem, "qty"));
            }
        }
        return result;
    }

    private void checkLimitNumDialog() {
        // With the server row limit on, reaching 1000 rows asks the operator to submit.
        if (WmsConfig.getInstance().getConfig().IsInoutItemLimitCount && mScanItems.size() >= 1000) {
            final String title = getString(R.string.data_list_limit_num_and_bill);
            DialogJst.sendConfrimMessage(ErpInCountActivity.this, title, "提交", false, new DialogJst.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    doSubmitBtn();
                }
            });
        }
    }

    private void initLockDynamicBin() {
        // Reads the saved lock state and updates the lock icon to match.
        isLockDynamicBin = JustSP.get().getBoolean("key_in_count_lock_dynamic_bin");
        mIvDynamicBinLock.setSelected(isLockDynamicBin);
    }

    private void getLabel() {
        // Fetches the auto-match label setting. The custom setting shows the saved label and type;
        // any other setting clears them and hides the row.
        JustRequestUtil.post(this, "/app/wms/InCount/InCountTrial.aspx", "GetPurchaseInAutoMatchCustomLabel", new ArrayList<Object>(), new RequestCallBack<CustomLabelResBean>() {
            @Override
            public void onSuccess(CustomLabelResBean resBean, String tag) {
                if (resBean != null) {
                    if (StringUtil.equalsIgnoreCase(resBean.settingType, "custom")) {
                        mLayoutPurchaseSetting.setVisibility(View.VISIBLE);
                        String customlabel = "匹配所有采购单";
                        if (StringUtil.isNotEmpty(JustSP.get().getString("key_incount_custom_label"))) {
                            customlabel = JustSP.get().getString("key_incount_custom_label");
                        }
                        String customlabelType = "";
                        if (StringUtil.isNotEmpty(JustSP.get().getString("key_incount_custom_label_type"))) {
                            customlabelType = JustSP.get().getString("key_incount_custom_label_type");
                        }
                        String label = customlabel + customlabelType;
                        mTvPurchaseSetting.setText(label);
                    } else {
                        JustSP.get().putString("key_incount_custom_label", "");
                        JustSP.get().putString("key_incount_custom_label_type", "");
                        mLayoutPurchaseSetting.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String tag) {
                DialogJst.showError(mBaseActivity, tag, 3);
            }
        });
    }

    @Override
    public String getEachTag() {
        return "IN_COUNT_EACH";
    }
}
