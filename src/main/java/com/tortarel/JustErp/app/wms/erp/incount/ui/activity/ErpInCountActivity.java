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
    private String mPOId;
    private TextView mPurchaseTipTV;
    private TextView mTvByIId;
    private TextView mTvBySku;
    private TextView mTvExpress;
    private TextView mTvLoadPurchase;
    private TextView mTvWhValue;
    private WeightInputView mWeightInputView;
    private boolean isBindBin;
    private boolean isByIId;
    private boolean isShowPoRemark;

    private JSONObject purchaseObject = null;
    private JSONArray mPOItems = new JSONArray();//采购单明细
    private JSONObject mUnIoItems = new JSONObject();//采购未完成明细
    private JSONArray mScanItems = new JSONArray();//扫描明细
    private final Set<Object> mSkuSNList = new HashSet<>();
    private List<SkuInfo> mScanSkuInfoList = new ArrayList<>();
    private List<OnceSkusModel> mOnceSkusList = new ArrayList<>();
    private final List<String> mLockWhIdList = new ArrayList<>();
    private final List<String> mLockWhNameList = new ArrayList<>();
    private String mPackId = "";
    private String mBatchId = "";
    private long mQcId = 0;
    private int mSupplierId = 0;
    private String mSupplierCode = "";
    private JSONArray mTempBatchInfoList = new JSONArray();
    private List<String> allowOverInSkuList = null;
    private String overMsgStr = "";

    /**
     * 保质期
     */
    private RelativeLayout rlMinLifecycle;
    private ImageView mIvSetting;
    private final HashMap<String, String> bins = new HashMap<>();

    private List<SkuItem> mMenuList = new ArrayList<>();
    private int firstScan = 0;
    private String OnceSkuIdBySub = "";
    private BigDecimal skuQty = BigDecimal.ZERO;
    private String mSn = "";
    private String mWhId = "";
    private final HashMap<String, LackNumModel> mLackOrderCache = new HashMap<>();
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

    private boolean recordPrice = true;

    BigDecimal total = BigDecimal.ZERO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_incount);
        // The activity is registered with EventBus here, before the views and values are set up.
        EventBus.getDefault().register(this);
        // The Enter handler on the shelf-life field calls minLifecyclePresent, so the presenter
        // has to exist before that field can take input.
        minLifecyclePresent = new MinLifecyclePresent();
        checkSupplierPresent = new CheckSupplierPresent();
        setUpIat();
        initComponse();
        initValue();
        initPage();
        bindPrintSearvice();
        getLockWhIdList();

    }


    @Override
    protected void onStart() {
        super.onStart();

    }


    /**
     * One listener serves all input fields and picks its branch by the view that fired.
     */
    TextView.OnEditorActionListener mEditEnterListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int keycode, KeyEvent event) {
            // Only an Enter action is handled. Every other key event still reaches the final
            // return true and is consumed.
            if (isKeyEnter(keycode, event)) {
                String text = StringUtil.obtinText(v);
                if (v.getId() == R.id.et_minlifecycle) {
                    // A shelf-life value that fails the presenter's check keeps focus on this
                    // field.
                    if (!minLifecyclePresent.checkPrecent(v.getText().toString().trim())) {
                        return true;
                    }
                    // When the delivery number is not asked for, this calls the handler again as
                    // if Enter were pressed on that field, so focus moves on by the same order as
                    // below.
                    if (!isDeliveryNo)
                        onEditorAction(deliverynoEdit, keycode, event);
                    else
                        setFocus(deliverynoEdit);

                } else if (v.getId() == deliverynoEdit.getId()) {
                    // After the delivery number, the first enabled step gets focus, in this order:
                    // purchase order, supplier, QC inspector, SKU.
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
                    if (StringUtil.isEmpty(text)) {
                        showToast("采购单号不能为空！");
                        return true;
                    } else if (text.length() >= 18) {
                        showToast("采购单号长度最大为18位！");
                        return true;
                    } else {
                        // A number checked by checkLid skips the numeric test. Otherwise, when
                        // inputting by purchase order without outer PO ids, only digits are
                        // accepted, and other text clears the field.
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
                    // An empty supplier code stops here. Otherwise, text that is not in QR format
                    // goes to checkSupplierCode.
                    if (StringUtil.isEmpty(text)) {
                        showToast("供应商编码不能为空！");
                        return true;
                    }
                    // A scan in QR-code format is sent to inputMoreInfo instead of a supplier
                    // lookup. The SKU field does the same.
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
                    // The two photo keywords match ignoring case and start image recognition only
                    // when AppImageRecognition is on. Otherwise the text goes on as an ordinary
                    // SKU scan.
                    if (!StringUtil.isEmpty(text) && (text.equalsIgnoreCase("-photograph2-") || text.equalsIgnoreCase("-photograph-")) && _WMSSetting.AppImageRecognition) {//AppImageRecognition 拍照识别
                        takePhoto2();
                        setFocusAndSetText(skuEdit, "");
                        return true;
                    }
                    if (checkQRCodeFormat(text)) {
                        inputMoreInfo(text);//输入子单码
                        return true;
                    }

                    // A scan that checkJHTCode accepts loads the SKU by delivery code and stops
                    // here.
                    if (checkJHTCode(text)) {
                        getSkuInfoByDeliveryQRCode(text);
                        return true;
                    }

                    // The raw trimmed text is kept before prefix or format handling, so
                    // checkSkuEnter gets both the raw and the formatted value.
                    String skuText = skuEdit.getText().toString().trim();
                    String mSkuSn = "";
                    // With PrefixCode on, the scan is split into a supplier prefix and a SKU. When
                    // a prefix is found, it goes into the supplier field, the rest goes into the
                    // SKU field, isSelectDate is set and Enter fires again. The second pass then
                    // skips splitting and takes the last branch below.
                    if (_WMSSetting.PrefixCode && !isSelectDate) {
                        Map<String, String> map = Utility.formatSkuIdWithPerfix(skuEdit);
                        if (map.get("perFix").length() > 0) {//供应商前缀处理
                            if (mSupplierId > 0 && !mSupplierCode.equalsIgnoreCase(map.get("perFix"))) {
                                DialogJst.showError(mBaseActivity, "供应商不一致。该条商品信息无法扫入，需要这单完成入库后才能继续操作下一单。", 3);
                                setFocusAndSetText(skuEdit, "");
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
                        mSkuSn = Utility.formatSkuId(skuEdit);
                        OnceSkuIdBySub = skuEdit.getText().toString().trim();
                        if (OnceSkuIdBySub.equalsIgnoreCase(mSkuSn))
                            OnceSkuIdBySub = "";
                    } else {
                        mSkuSn = Utility.formatSkuId(skuEdit);
                    }
                    // Reset after every pass, so only the one re-fired Enter skips prefix
                    // splitting.
                    isSelectDate = false;

                    // Input that checkJsonInput accepts is handled there, and only the field is
                    // cleared.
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
                    // An empty serial resets the product view and sends focus back to the SKU
                    // field.
                    if (StringUtil.isEmpty(text)) {
                        mProductView.init(false);
                        setFocusAndSetText(skuEdit, "");
                    } else {
                        //防止商品序列号与某个商品的规格码相同
                        boolean isRepeat = false;
                        if (!StringUtil.isEmpty(skuTxt.getText().toString())
                                && (text.equalsIgnoreCase(skuTxt.getText().toString()) || text.equalsIgnoreCase(skuEdit.getText().toString())
                                || (mSkuInfo != null && !StringUtil.isEmpty(mSkuInfo.SkuCode) && text.equalsIgnoreCase(mSkuInfo.SkuCode)))) {
                            showToast("扫描的序列号与商品编码或国标码不能重复");
                            setFocusAndSetText(et_input_sn, "");
                            isRepeat = true;
                        }
                        // Compares the serial, ignoring case, against every snCode of every
                        // scanned item, so a serial can be entered only once per list.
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
                            // With both a prefix and a length set, the serial must match both. For
                            // example, with prefix "SN" and length 10, "SN12345678" passes. With
                            // only one set, only that one is checked. With neither set, any text
                            // is accepted. A failed check clears the field and adds nothing.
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
                                    // These branches return false, so the action is left
                                    // unconsumed, unlike every other path in this handler.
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

                            // This is reached when needCheckSn is false or no rule is filled in.
                            // Each accepted serial adds a quantity of exactly one.
                            mSn = text;
                            goQty(BigDecimal.ONE);


                        }
                    }
                } else if (v == mPriceEdit) {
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
            return true;
        }
    };

}
