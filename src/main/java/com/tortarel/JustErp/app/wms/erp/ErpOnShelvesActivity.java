/*
 * Runs the warehouse put-away screen, where a handheld scanner moves goods into storage bins.
 * Enter-key handlers on the box, SKU, quantity, bin, serial and supplier fields each post to a
 * ToBin.aspx (or InCount.aspx) command, and each reply moves focus to the next field through
 * setNextFocus. mType, taken from the intent or from the type list, picks the flow. Types "1",
 * "2", "3" and "4" send each scan to the server through save() or saveAll(List). Type "14"
 * collects lines in mSkuInfoMap and posts them together from saveAll(). Fields such as mSkuId,
 * mBinName, mSkuSN, batchId, producedDate, step and lastSkuid/lastBin carry state from the lookup
 * callbacks into save and its reply. reSetPage clears the per-item state, but a locked bin
 * survives it, and results from child screens return through onActivityResult keyed by request
 * code.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductView;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.onshelves.ui.ErpShelvesSettingActivity;
import com.tortarel.JustErp.app.wms.erp.purchase.ui.PurchaseGoodsActivity;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.app.wms.model.CheckPoId;
import com.tortarel.JustErp.app.wms.model.onshelves.BinInfoModel;
import com.tortarel.JustErp.app.wms.model.onshelves.SkuInfoModel;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.model.log.TrackingDispatcher;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.AlertHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.TextView.OnEditorActionListener;
import com.tortarel.JustErp.app.wms.customview.OnBatchChangeListener;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.Utility;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import net.jaltador.small.Small;
import android.app.Instrumentation;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.utils.MyLog;
import android.graphics.Color;
import android.widget.Toast;
import net.nightwhistler.htmlspanner.HtmlSpanner;
import net.nightwhistler.htmlspanner.handlers.TableHandler;
import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.wms.model.FastToBinRequest;
import com.tortarel.JustErp.app.wms.model.onshelves.PackInfoModel;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.app.wms.model.ScanModel;
import android.view.Gravity;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.util.WaveSound;

public class ErpOnShelvesActivity extends ErpBaseActivity {
    /**
     * Flow selector read from the "type" extra, or from the chosen entry of the type list under
     * request 101. It is compared as the strings "1", "2", "3", "4" and "14". It picks the save
     * command, the title and layout, and which saved setting keys are read; type "14" uses the
     * keys with the _v2 suffix.
     */
    private String mType = "";// 上架类型
    /**
     * Taken from the "default_pack_type" extra or from the "key" of the chosen type entry, and
     * sent as the default_pack_type query parameter. The values "in", "return", "default",
     * "defective" and "bin" also select the title and the wh_id passed to the SKU picker.
     */
    private String mToBinType = "";// 上架到默认类型
    /**
     * Target bin of the next save, set when a bin is scanned or prefilled from lastBin. reSetPage
     * keeps it while the bin is locked. In whole-box put-away, save copies it into mSkuId so the
     * box is sent as the item.
     */
    private String mBinName = ""; // 目的储位名称
    /**
     * Box id after getPackId normalisation. The SKU handler compares each scanned code with it,
     * and an equal code switches to whole-box put-away. It is also sent as fromPackId and as the
     * extra lookup argument.
     */
    private String mPackId = ""; // 箱号ID
    /**
     * Supplier code from the header supplier field or picker. With prefix codes on, a scanned
     * prefix must equal it, ignoring case, once a supplier id is set.
     */
    private String mSupplierCode = ""; // 供应商编号
    /**
     * Unique codes already used this session. checkSkuEdit rejects a repeat before any request.
     * save removes the code again on a failed save or a reply without sku_items, so the same code
     * can be scanned once more. reSetPage replaces the set.
     */
    private Set<Object> mSkuSNList = new HashSet<Object>();
    /**
     * Bins that already hold the current SKU, from sku_bin_items, plus the optional sku_empty_bin
     * entry. After a successful save the returned quantities are merged into it, and showBinList
     * renders it.
     */
    private JSONArray mBinList = new JSONArray();
    /**
     * Bins from the second lookup made when mWhId is 2 or 3 (GetSkuDefectiveBin or GetSkuBinInfo).
     * showBinList lists them after mBinList with a [销] or [进] marker.
     */
    private JSONArray mBinWhList = new JSONArray();
    /**
     * SKU id returned by the last lookup; it is sent as SkuId or skuId and is half of the
     * mSkuInfoMap key.
     */
    private String mSkuId = "";
    /**
     * Set to the scanned code when the scan is a unique code or the SKU has its own serial switch,
     * and cleared when a later scan is neither. save sends it as skuSn, and type "14" adds it to
     * SnList.
     */
    private String mSkuSN = ""; // 默认批号
    /**
     * Written only after a successful save reply. checkLastSku compares the next SKU with it to
     * decide whether lastBin can be reused.
     */
    private String lastSkuid = ""; // 最后一次上架的商品编号
    private String lastBin = ""; // 最后一次上架的货位
    /**
     * Batch id mirrored from the batch editor or taken from a server prompt or the batch list.
     * Cleared by reSetPage, and after a save unless the bin is locked.
     */
    private String batchId = "";
    /**
     * Production date in the editor's dash form; the listener strips the dashes to compare it with
     * today. getProductDate converts it before sending.
     */
    private String producedDate = "";
    /**
     * Sent as Step or step. It starts at 0, becomes 1 once the user accepts or enters batch data
     * after a server prompt, and each save reply resets it to 0 before handling.
     */
    private int step = 0;
    private String supplierName = "";
    /**
     * Compared with the entered supplier, together with batchIdBin against batchId, to choose one
     * of three overwrite messages when isHaveBatch is set.
     */
    private int supplierIdBin = 0;

    private String batchIdBin = "";
    /**
     * Sent as the "uuid" header of every save() request. It is renewed only after a successful
     * reply with sku_items has been handled, so a retry after a failure carries the same value.
     */
    private String uuid = UUID.randomUUID().toString();

    /**
     * Pending lines for type "14", keyed by SKU id and bin name joined, e.g. SKU "A1" in bin "B2"
     * gives "A1B2". A repeat scan adds to Qty. saveAll() posts the values and resetLockBin clears
     * the map.
     */
    private Map<String, SkuInfoModel> mSkuInfoMap = new HashMap<>();
    /**
     * Starts at 4. initPage sets 3 for "in", or 2 for "return" when not combined; the type list
     * sets it from wh_id. The values 2 and 3 start the extra bin lookup and the [销]/[进] labels.
     */
    private int mWhId = 4;
    private String mProductionBatchFormat = ""; // 生产批号标准
    /**
     * Serial number accepted by the serial field's rules; save sends it as SkuSn in preference to
     * mSkuSN.
     */
    private String mSn = "";
    private String mSnSub = "";
    private String mSnNumber = "";

    /**
     * Raw purchase-order reply from LoadPurchaseByPoType; parsePurchase reads its pItems.
     */
    private JSONObject purchaseObject = null;
    /**
     * Purchase-order lines. In PO mode the SKU handler accepts only SKU ids found here, and the
     * picker shows them.
     */
    private JSONArray mPOItems = new JSONArray();

    /**
     * Set when a scanned code equals the current box id. setNextFocus then jumps straight to the
     * bin, and save swaps the SKU id for the bin name.
     */
    private boolean isPackToBin = false;
    /**
     * Persisted under ErpOnShelvesLockBin. While set, reSetPage keeps mBinName and mBinInfoModel,
     * checkLastSku reuses the bin for any SKU, and a failed bin-triggered save refocuses the SKU
     * field instead of clearing the bin.
     */
    private boolean isLockBin = false;

    /**
     * True when the intent has the "isInit" key; the value is ignored. It sends type=init in the
     * query and lets checkQty accept negative quantities.
     */
    private boolean isInit = false;

    /**
     * Set per lookup by matching the scan against num_sku_id or sku_id, by the SKU's IsSkuSN flag,
     * and to true for type "3". It forces quantity 1 and steers setNextFocus.
     */
    private boolean isBySkuSN = false;// 是否按SKU+SN计算批号
    /**
     * Set by initPage for type "2" only.
     */
    private boolean isByPack = false; // 上架至外箱
    /**
     * Starts from the presence of the "zu" extra, and doSkuEnter then overwrites it from each
     * scanned SKU's sku_type. It is sent as isCombine.
     */
    private boolean isZu = false; // 播种至组
    private boolean isInputGys = false; // 是否展示供应商
    /**
     * While set, the date listener restores producedDate instead of checking the new date, and the
     * overwrite prompts are worded against the bin's existing batch.
     */
    private boolean isHaveBatch = false;
    private boolean mIsEnableProductionBatch = false;
    /**
     * Set after picking from the multiple-code chooser so doSkuEnter does not reopen the chooser
     * for the returned code; doSkuEnter clears it again.
     */
    private boolean isChooseSkuCode = false;
    private boolean isEndDate = false;//判断批号是否是结束日期
    private boolean isInputSn = false;//是否串码
    private boolean isChecked = false;//是否启用串码核对功能
    private boolean isSkuInputSn = false;//串码规则商品的是否走商品的串码开关
    private boolean isInByPO = false;//是否采购单上架页面根据串码带出采购单信息
    /**
     * Whole-box mode read from settings for types "4" and "14". The box field then replaces the
     * SKU and quantity rows, and the bin handler posts box and bin together.
     */
    private boolean isShelvesAll;
    /**
     * Bound bin from the server "bin" value, shown when no bin holds the SKU.
     */
    private String defaultBin;
    /**
     * Quantity threshold from the AUTO_MAX_NUMBER setting, 999999 when unset. Typing a quantity at
     * or above it asks for confirmation before checkQty runs.
     */
    int max;

    private ImageView btn_speech; // 语音输入
    protected View v;
    protected MPopWindow mMPopWindow;
    private EditText et_input_sn;
    private ImageView lockTxt;
    private TextView goodsNoTxt;
    private EditText poidEdit; // PO订单号
    private EditText skuEdit;
    private EditText binEdit;
    private EditText pack2Edit;
    private EditText qtyEdit;
    private EditText gysEdit; // 供应商
    private EditText et_gys;
    private EditText packEdit;
    private TextView skuNoTxt;
    private TextView poidText;
    private TextView binListTxt;
    private TextView moveInTxt;
    private TextView packQtyTxt;
    private TextView multipleText;
    private TextView titleTxt;
    private TextView setBtn;
    private TextView msgTxt;
    private Button resetBtn;
    private Button saveBtn;
    private int mSupplierId;
    private int mInputSupplierId;
    private int supplierId;
    private TextView txt_on_sheleves_position;
    private View onShelevesPositionLayout;
    private View packLayout;
    private View poidLayout;
    private View gysLayout;
    private View qtyLayout;
    private View layout_gys;
    private View selectSkuBtn;
    private JSONArray onShelvesTypeArr;
    private View selectSupplierBtn;
    private View layout_sn_check;//串码核对功能显示
    private View layout_input_sn;//串码显示
    private EditText backup_edit;
    private TextView tv_batch_info;//批次信息
    private EditText mEtSnSub;//串码前缀
    private EditText mEtSnNumber;//串码位数
    private IatUtil mIatUtil;
    private LinearLayout incount_order_select_btn; // 选择入库单
    private TrackingDispatcher trackingDispatcher;
    private CheckPoId checkPoId;
    private BinInfoModel mBinInfoModel;
    private Button mBtnClear;
    private ProductView mProductView;

    /**
     * Shared click handler that dispatches on the identity of the clicked view.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == resetBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // resetLockBin runs first so that reSetPage also drops the bin, even when
                        // the bin is locked.
                        resetLockBin();
                        reSetPage(true);
                    }
                });
            } else if (view == setBtn) {
                Intent intent = new Intent();
                // Sends the type and the default pack type joined by an underscore, e.g. "4_" when
                // no pack type was given. The settings reply returns under request 100.
                intent.putExtra("type", mType + "_" + mToBinType);
                intent.setClass(ErpOnShelvesActivity.this, ErpShelvesSettingActivity.class);
                startActivityForResult(intent, 100);
            } else if (view == btn_speech) {
                if (ContextCompat.checkSelfPermission(ErpOnShelvesActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    AlertHelper.showTipDialog(ErpOnShelvesActivity.this, "请打开应用录音权限，使用语音输入", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // requestPermissions exists only from API 23. On older versions the
                            // dialog just closes and the next tap shows it again.
                            if (Build.VERSION.SDK_INT >= 23) {
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1246);
                            }
                            AlertHelper.dismissTipDialog();
                        }
                    });
                } else {
                    mIatUtil.ofSpeechRecord();
                }
            } else if (view == saveBtn) {
                saveAll();
            } else if (view == onShelevesPositionLayout) {
                // 选择上架类型
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", "上架类型");
                // The list screen returns an "index" into onShelvesTypeArr under request 101, so
                // the array must stay unchanged until the reply arrives.
                bundle.putString("menuJson", onShelvesTypeArr.toJSONString());
                intent.setClass(ErpOnShelvesActivity.this, ErpResultListActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 101);
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            } else if (view == selectSupplierBtn) {
                // 选择供应商
                Intent intent = new Intent();
                // Started by class name; request 301 reads supplyCode, name and supplyId from its
                // reply.
                intent.setClassName(ErpOnShelvesActivity.this, "com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity");
                Bundle bundle = new Bundle();
                bundle.putString("from", "js");
                intent.putExtras(bundle);
                startActivityForResult(intent, 301);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        }
    };


    /**
     * initComponse must bind the views before initData uses them, and initData must set mType and
     * mToBinType before initPage picks the title, layout and focus.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_erp_on_shelves);
        setUpIat();
        initComponse();
        initData();
        initPage();
    }

    /**
     * 语音使用
     */
    private void setUpIat() {
        // Sets up speech input. Each recognised result is appended to the remark field
        // backup_edit, and errors are ignored.
        mIatUtil = new IatUtil(ErpOnShelvesActivity.this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String results) {
                backup_edit.setText(backup_edit.getText() + results);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The setting is parsed with Integer.valueOf, so a non-numeric value throws here.
        if (TextUtils.isEmpty(mSp.getJustSetting("AUTO_MAX_NUMBER"))) {
            max = 999999;
        } else {
            max = Integer.valueOf(mSp.getJustSetting("AUTO_MAX_NUMBER"));
        }
        Bundle bundle = getIntent().getExtras();
        // Only the presence of the keys counts, so extras "zu" or "isInit" with any value turn the
        // flags on.
        isZu = bundle.containsKey("zu");
        if (bundle.containsKey("type")) mType = bundle.getString("type");
        if (mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)) isEndDate = true;//开关是否打开
        isInit = bundle.containsKey("isInit");
        if (bundle.containsKey("default_pack_type")) mToBinType = bundle.getString("default_pack_type");
        // The lock icon appears only when bins may hold several SKUs. setLockBinTxt persists the
        // flag and calls reSetPage, which runs initPage already at this point.
        if (_WMSSetting.BinMultipleSku) {
            setLockBinTxt(mSp.getJustSetting("ErpOnShelvesLockBin").equalsIgnoreCase("true"));
        } else {
            lockTxt.setVisibility(View.INVISIBLE);
        }

        // Types "4" and "14" read parallel settings; the "14" keys carry a _v2 suffix, and the
        // serial check setting is read only for "4".
        if (mType.equals("4")) {
            isChecked = mSp.getJustSettingBoolean("shelves_setting_sn_check", false);
            layout_sn_check.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            isShelvesAll = mSp.getJustSettingBoolean("shelves_setting_is_all", false);
            isInputGys = mSp.getJustSettingBoolean("setting_input_gys", false);
            isInByPO = mSp.getJustSettingBoolean("setting_input_putaway_orders", false);
        }
        if (mType.equals("14")) {
            isShelvesAll = mSp.getJustSettingBoolean("shelves_setting_is_all_v2", false);
            isInputGys = mSp.getJustSettingBoolean("setting_input_gys_v2", false);
            isInByPO = mSp.getJustSettingBoolean("setting_input_putaway_orders_v2", false);
        }
        if (isShelvesAll && mType.equals("4")) {
            findViewById(R.id.rl_on_shelves_packet).setVisibility(View.VISIBLE);
        }
        // Serial entry needs series-number support, the saved switch and type "4". It forces
        // per-each scanning and disables the per-each toggle, so every scan counts as 1.
        isInputSn = _WMSSetting.GetSeriesNumberSku && mSp.getJustSettingBoolean("shelves_setting_input_sn", false) && mType.equals("4");//是否输入串码
        if (isInputGys && mType.equals("4")) {
            layout_gys.setVisibility(View.VISIBLE);
        }
        if (isInputSn && mType.equals("4")) {
            findViewById(R.id.layout_input_sn).setVisibility(View.VISIBLE);
            isByEach = true;
            zhuTxt.setClickable(false);
        } else {
            zhuTxt.setClickable(true);
        }
        if (isByEach) {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu);
        } else {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu_off);
        }
        // In per-each mode the quantity is fixed at 1, so the quantity row is hidden.
        qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);

        // 类型3不能选择商品
        selectSkuBtn.setVisibility(mType.equals("3") ? View.GONE : View.VISIBLE);
        if (isZu) {
            onShelevesPositionLayout.setVisibility(View.VISIBLE);
            txt_on_sheleves_position.setText("当前:" + getIntent().getStringExtra("text"));
            selectSkuBtn.setVisibility(View.GONE);
        }
        // Keeps the serial prefix shorter than the digit count. For example, with a count of 6 the
        // prefix may have 5 characters, and typing a sixth cuts it back to 5 and warns.
        mEtSnSub.addTextChangedListener(new TextWatcher() { //监听前缀位数长度
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtil.isEmpty(mEtSnNumber.getText().toString())) {
                    if (s.toString().length() > Integer.parseInt(mEtSnNumber.getText().toString()) - 1) {
                        mEtSnSub.setText(mEtSnSub.getText().toString().substring(0, Integer.parseInt(mEtSnNumber.getText().toString()) - 1));
                        showToast("前缀长度必须小于位数");
                    }
                }
            }
        });

        mEtSnNumber.addTextChangedListener(new TextWatcher() { //监听位数的长度
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A count starting with "0" is cleared, so the count parsed elsewhere is never
                // read with a leading zero.
                if (s.toString().startsWith("0")) {//当首位输入为0时，清空
                    mEtSnNumber.setText("");
                }
            }
        });
        mEtSnNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The same prefix-versus-count check runs on Enter and again when the field loses
                // focus. This time the count is cleared instead of the prefix.
                if (isKeyEnter(actionId, event)) {//按下回车时校验位数，并且toast提示
                    if (!StringUtil.isEmpty(mEtSnSub.getText().toString()) && !StringUtil.isEmpty(mEtSnNumber.getText().toString())) {
                        if (mEtSnSub.getText().toString().length() > Integer.parseInt(mEtSnNumber.getText().toString()) - 1) {
                            mEtSnNumber.setText("");
                            showToast("位数必须大于前缀长度");
                        }
                    }

                }
                // Returning true consumes every editor action, so focus does not move on from the
                // count field.
                return true;
            }
        });

        mEtSnNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!StringUtil.isEmpty(mEtSnSub.getText().toString()) && !StringUtil.isEmpty(mEtSnNumber.getText().toString())) {
                        if (mEtSnSub.getText().toString().length() > Integer.parseInt(mEtSnNumber.getText().toString()) - 1) {
                            mEtSnNumber.setText("");
                            showToast("位数必须大于前缀长度");
                        }
                    }
                }
            }
        });
        // Entries for the type picker come from the warehouse settings; each one carries text,
        // key, wh_id and type, which are read under request 101.
        onShelvesTypeArr = new ContansConfig().getOnShelvesType4ZuArr(_WMSSetting);
    }


	/**
	 * Binds the views and installs the listeners. Each scan field's Enter handler runs one step of
	 * the chain, and its callback decides the next field.
	 */
	private void initComponse() {
		multipleText = (TextView) findViewById(R.id.tv_multiple);
		// A tag of 0 means no pack multiple. save casts the tag to int, so it must hold an
		// Integer.
		multipleText.setTag(0);
		incount_order_select_btn = (LinearLayout) findViewById(R.id.incount_order_select_btn);
		selectSupplierBtn = findViewById(R.id.incount_supplier_select_btn);
		onShelevesPositionLayout = findViewById(R.id.rl_on_sheleves_position);
		packLayout = findViewById(R.id.on_shelves_layout);
		qtyLayout = findViewById(R.id.on_shelves_num_layout);
		poidLayout = findViewById(R.id.on_poid_layout);
		gysLayout = findViewById(R.id.incount_gyc_layout);
		titleTxt = (TextView) findViewById(R.id.top_title);
		goodsNoTxt = (TextView) findViewById(R.id.on_shelves_no_text);
		moveInTxt = (TextView) findViewById(R.id.on_shelves_out_stock_text);
		skuNoTxt = (TextView) findViewById(R.id.on_shelves_no_txt);
		binListTxt = (TextView) findViewById(R.id.on_shelves_bin_list_txt);
		msgTxt = (TextView) findViewById(R.id.send_result_text);
		packQtyTxt = (TextView) findViewById(R.id.on_shelves_pack_qty_text);
		resetBtn = (Button) findViewById(R.id.on_shelves_rest);
		saveBtn = (Button) findViewById(R.id.on_shelves_save);
		lockTxt = (ImageView) findViewById(R.id.lock_txt);
		poidText = (TextView) findViewById(R.id.poid_text);
		setBtn = (TextView) findViewById(R.id.shelve_stag_select_txt);
		packEdit = (EditText) findViewById(R.id.on_shelves_box_no_edit);
		skuEdit = (EditText) findViewById(R.id.on_shelves_no_edit);
		qtyEdit = (EditText) findViewById(R.id.on_shelves_num_edit);
		binEdit = (EditText) findViewById(R.id.on_shelves_in_edit);
		pack2Edit = (EditText) findViewById(R.id.on_shelves_packet_edit);
		poidEdit = (EditText) findViewById(R.id.on_poid_edit);
		backup_edit = (EditText) findViewById(R.id.backup_edit);
		btn_speech = (ImageView) findViewById(R.id.btn_speech);
		gysEdit = (EditText) findViewById(R.id.gys_edit);
		layout_gys = findViewById(R.id.layout_gys);
		et_gys = (EditText) findViewById(R.id.et_gys);
		et_input_sn = (EditText) findViewById(R.id.et_input_sn);
		txt_on_sheleves_position = (TextView) findViewById(R.id.txt_on_sheleves_position);
		mProductView = (ProductView) findViewById(R.id.ProductView);
		layout_input_sn = findViewById(R.id.layout_input_sn);
		layout_sn_check = findViewById(R.id.layout_sn_check);
		tv_batch_info = (TextView) findViewById(R.id.tv_batch_info);
		mEtSnSub = (EditText) findViewById(R.id.et_sn_sub);
		mEtSnNumber = (EditText) findViewById(R.id.et_sn_number);
		mBtnClear = (Button) findViewById(R.id.btn_clear);

		mProductView.setVisibility(View.GONE);
		gysLayout.setVisibility(View.GONE);
		// Installs the shared text-change handling on each scan field; the quantity field gets the
		// numeric variant.
		addEditChangTextListener(poidEdit);
		addEditChangTextListener(packEdit);
		addEditChangTextListener(skuEdit);
		addEditChangTextListener(binEdit);
		addEditChangNumTextListener(qtyEdit);
		addEditChangTextListener(pack2Edit);
		addEditChangTextListener(gysEdit);
		addEditChangTextListener(et_gys);

		addEditChangTextListener(mProductView.getBatchIdEditer());
		btn_speech.setOnClickListener(btnClick);
		selectSupplierBtn.setOnClickListener(btnClick);
		mProductView.setOnBatchChangeListener(new OnBatchChangeListener() {
			@Override
			public void onTextChanged(String text) {
				// batchId follows every edit of the batch field, so save sends whatever the editor
				// holds.
				batchId = text;
			}

			@Override
			public void onShowMsg(String msg) {
				showToast(msg);
			}

			// Once a dated batch pattern is recognised, focus moves to the batch supplier field
			// when it is shown.
			@Override
			public void onPatternDate() {
				if (gysLayout.getVisibility() == View.VISIBLE) {
					setFocus(gysEdit);
				}
			}

			// When the bin has no batch yet, the date is stored and compared with today as 8-digit
			// yyyyMMdd numbers. In end-date mode an earlier date warns, otherwise a later one
			// warns; the warning does not block. When the bin already has a batch, the stored date
			// is put back. Focus then goes to an empty batch field, or the supplier field, or
			// straight to toBin when a date exists.
			@Override
			public void onDateChanged(String date) {
				mProductView.initOpen();
				if (!isHaveBatch) {
					producedDate = date;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					String newDate = sdf.format(new Date());
					String dateBin = date.replaceAll("-", "");
					if (isEndDate && Long.valueOf(newDate) > Long.valueOf(dateBin)) {
						showToast("录入截止日期时不能小于当天");
					}
					if (!isEndDate && Long.valueOf(newDate) < Long.valueOf(dateBin)) {
						showToast("录入生产日期时不能大于当天");
					}
				} else {
					mProductView.setDate(producedDate);
				}
				if (StringUtil.isEmpty(batchId)) {
					setFocus(mProductView.getBatchIdEditer());
				} else {
					if (gysLayout.getVisibility() == View.VISIBLE) {
						setFocus(gysEdit);
					} else {
						if (!StringUtil.isEmpty(producedDate)) {
							toBin();
						}
					}
				}
			}
		});
		// Opens the batch list for the current SKU; request 110 fills batch, date and supplier and
		// continues the save.
		mProductView.setGotoList(new ProductView.onBtnGo() {
			@Override
			public void gotoList() {
				Intent intent = new Intent();
				intent.setClass(ErpOnShelvesActivity.this, ErpBatchIdListActivity.class);
				intent.putExtra("skuInfo", mSkuInfo);
				startActivityForResult(intent, 110);
			}
		});
		resetBtn.setOnClickListener(btnClick);
		// Any key on the reset button moves focus back to an empty SKU field, and the event is
		// consumed.
		resetBtn.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				setFocusAndSetText(skuEdit, "");
				return true;
			}
		});

		// 确认入库按钮

		saveBtn.setOnClickListener(btnClick);
		setFocus(poidEdit, false);
		// switchByeach flips per-each mode and returns the new state, which decides whether the
		// quantity row shows. Type "14" keeps its pending lines; other types reset the page.
		zhuTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (switchByeach()) {
					qtyLayout.setVisibility(View.GONE);
				} else {
					qtyLayout.setVisibility(View.VISIBLE);
				}
				if (mType.equals("14")) {
				} else {
					resetLockBin();
					reSetPage(false);
				}
			}
		});
		lockTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lock state is saved under the same key that setLockBinTxt writes. Type "14"
				// skips the reset so its collected lines and bin model survive.
				isLockBin = !isLockBin;
				if (isLockBin) {
					lockTxt.setImageResource(R.drawable.lock_bin_on);
				} else {
					lockTxt.setImageResource(R.drawable.lock_bin_off);
				}
				lockTxt.setVisibility(View.VISIBLE);
				mSp.addJustSetting("ErpOnShelvesLockBin", String.valueOf(isLockBin));
				if (mType.equals("14")) {
				} else {
					resetLockBin();
					reSetPage(false);
				}
			}
		});

		setNumEditView(qtyEdit, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				final String value = qtyEdit.getText().toString().trim();
				if (value.length() > 0) {
					// The threshold check needs a numeric value. With max 999999, typing 1000000
					// asks for confirmation; cancelling clears the field, and confirming passes
					// the value to checkQty.
					if (StringUtil.isNumeric(value) && Integer.valueOf(value) >= max) {
						DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", new Handler() {
							@Override
							public void handleMessage(android.os.Message confirm) {
								if (!StringUtil.isNumeric(value)) {
									qtyEdit.setText("");
									showToast(R.string.err_number);
									return;
								}
								int qty = StringUtil.toInt(value, 0);
								checkQty(qty);
							}
						}, new Handler() {
							public void handleMessage(android.os.Message msg) {
								qtyEdit.setText("");
							}
						});

					} else if (!StringUtil.isNumeric(value)) {
						qtyEdit.setText("");
						showToast(R.string.err_number);
						return;
					} else {
						int qty = StringUtil.toInt(value, 0);
						checkQty(qty);
					}
				} else {
					showToast("数量信息不能为空！");
				}
			}
		});

		// Box scan for type "2". The code is normalised by getPackId, then GetSkuBinInfo is posted
		// with an empty SKU and the box id. The reply fills the bins, mSkuId and the default bin,
		// and focus returns to an empty SKU field.
		packEdit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (isKeyEnter(actionId, event)) {
					String packid = packEdit.getText().toString();
					if (StringUtil.isEmpty(packid)) {
						showToast("请扫描箱号");
						setFocus(packEdit);
						return false;
					}
					packid = getPackId(packid);
					if (StringUtil.isEmpty(packid)) {
						showToast("扫描箱号错误");
						return false;
					}
					packEdit.setText(packid);
					mPackId = packid;
					List<Object> params = new ArrayList<Object>();
					params.add("");
					params.add(mPackId);
					JustRequestUtil.post(ErpOnShelvesActivity.this, "/app/wms/ToPack/ToBin.aspx?default_pack_type=" + mToBinType + "&type=" + (isInit ? "init" : ""), "GetSkuBinInfo", params, new RequestCallBack<JSONObject>() {
						@Override
						public void onSuccess(JSONObject result, String msg) {
							try {
								if (result == null) {
									DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。[GetSkuBinInfo]", 4);
									packEdit.setText("");
									return;
								} else {
									showSkuInfo(result);
									mBinList = result.getJSONArray("sku_bin_items");
									// The empty bin the server suggests is appended so it appears
									// among the candidate bins.
									if (result.containsKey("sku_empty_bin")) {
										mBinList.add(result.getJSONObject("sku_empty_bin"));
									}
									mSkuId = result.getString("sku_id");
									defaultBin = result.getString("bin");
									showBinList();
									setNextFocus("txtPackId");
								}
							} catch (Exception e) {
								packEdit.setText("");
								DialogJst.showError(mBaseActivity, e, 3);
							}

						}

						@Override
						public void onFailure(int errorCode, String msg) {
							packEdit.setText("");
							DialogJst.showError(mBaseActivity, msg, 3);
						}
					});
				}
				return true;
			}

		});

		// Main SKU scan. It applies, in order: the PO filter, prefix-code supplier matching, code
		// normalisation, detection of the box id, checkSkuId, the unique-code requirement, and
		// finally the SKU lookup in doSkuEnter.
		skuEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
				if (isKeyEnter(actionId, keyEvent)) {
					String skuId = skuEdit.getText().toString().trim();
					// In PO mode only SKU ids present in the loaded order lines are accepted,
					// compared ignoring case. With no lines loaded the scan is silently consumed,
					// and this branch returns before any later check.
					if (isInByPO) {
						boolean isPurchaseSku = false;
						if (mPOItems.size() > 0) {
							for (int i = 0; i < mPOItems.size(); i++) {
								JSONObject item = mPOItems.getJSONObject(i);
								String sku_id = StringUtil.getString(item, "sku_id", "");
								if (sku_id.equalsIgnoreCase(skuId)) {
									isPurchaseSku = true;
									break;
								}
							}
							if (isPurchaseSku) {
								doSkuEnter(skuId, "");
							} else {
								skuEdit.setText("");
								DialogJst.showError(mBaseActivity, "该单据不包含此商品。", 3);
							}
						}
						return true;
					}
					String supplierPerFixCode = "";
					// For type "4" with prefix codes, a found prefix must match the chosen
					// supplier code unless no supplier id is set yet. A mismatch rejects the scan
					// until the current order is finished.
					if (_WMSSetting.PrefixCode && mType.equals("4")) {
						Map prefixSku = Utility.formatSkuIdWithPerfix(skuEdit);
						if (((String) prefixSku.get("perFix")).length() > 0) {
							if (mSupplierId < 1 || mSupplierCode.equalsIgnoreCase((String) prefixSku.get("perFix"))) {
								skuEdit.setText("SU---" + (String) prefixSku.get("perFix"));
								supplierPerFixCode = (String) prefixSku.get("sku");
							} else {
								DialogJst.showError(mBaseActivity, "供应商不一致。该条商品信息无法扫入，需要这单完成入库后才能继续操作下一单。", 3);
								setFocusAndSetText(skuEdit, "");
								return false;
							}
						}
					}
					// With prefix codes on, the lookup key is parsed from the field's current
					// text; otherwise the scanned code itself is normalised by formatSkuEx.
					if (_WMSSetting.PrefixCode) {
						supplierPerFixCode = Utility.formatSkuIdWithPerfix(skuEdit).get("sku");
					} else {
						skuId = Utility.formatSkuEx(skuEdit, ErpOnShelvesActivity.this);
					}
					if (StringUtil.isEmpty(skuId)) {
						showToast("商品编码不能为空！");
						setFocus(skuEdit);
						return true;
					}
					// A code equal to the current box id means the whole box goes to a bin. It is
					// refused when ClosePackToBin is set. With a locked bin already set it saves
					// at once as a bin-triggered save (type 3); otherwise focus moves to the bin
					// field.
					if (!StringUtil.isEmpty(mPackId) && formatPackId(skuId).equals(String.valueOf(mPackId))) {
						if (_WMSSetting.WmsClosePackToBin) {
							showToast("整箱上架功能未开启");
							skuEdit.setText("");
							return true;
						}
						isPackToBin = true;
						if (isLockBin && !StringUtil.isEmpty(mBinName)) {
							save(0, 3);
						} else {
							setNextFocus("txtSkuId");
						}
						return true;
					}
					// checkSkuId returning false means the code was refused and the handler stops.
					if (!checkSkuId(skuId))
						return true;
					// 校验商品是否是序列商品
					if (_WMSSetting.PurchaseInMustScanSN && !_WMSSetting.GetSeriesNumberSku) {
						if (!isSkuSN(skuId, "")) {
							showToast("请扫描唯一码");
							return true;
						}
					}
					doSkuEnter(skuId, supplierPerFixCode);
				}
				return true;
			}
		});
		// Bin scan. Type "14" first needs the bin's model, so loadBinInfo fetches it and fires
		// Enter again later. Whole-box type "4" posts box and bin together; other types call save
		// with the typed quantity as a bin-triggered save.
		binEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
				if (isKeyEnter(actionId, keyEvent)) {
					final String binName = binEdit.getText().toString().trim();
					if (!StringUtil.isEmpty(binName)) {
						if (mType.equalsIgnoreCase("14") && mBinInfoModel == null) {
							loadBinInfo(binName);
							return true;
						}
						final String qtyStr = qtyEdit.getText().toString();
						// A quantity field that is empty or not a number gives 0; it is passed on
						// to save unchanged.
						final int qty = StringUtil.isNumeric(qtyStr) ? StringUtil.toInt(qtyStr) : 0;
						mBinName = binName;
						hideInputSoft(binEdit);
						if (isShelvesAll && mType.equals("4")) {
							String packId = pack2Edit.getText().toString();
							if (StringUtil.isEmpty(packId)) {
								showToast("请扫描箱号");
								setFocus(pack2Edit);
								return false;
							}
							packId = getPackId(packId);
							if (StringUtil.isEmpty(packId)) {
								showToast("扫描箱号错误");
								return false;
							}
							pack2Edit.setText(packId);
							mPackId = packId;
							// The box-and-bin request takes the box id first and the bin name
							// second.
							List<Object> params = new ArrayList<Object>();
							params.add(mPackId);
							params.add(mBinName);
							saveAll(params);
						} else {
							save(qty, 3);
						}
					} else {
						showToast("请扫描仓位");
					}
				}
				return true;
			}
		});
		// Whole-box scan. PurchaseAutoInAndToBinPlus is posted with the box and an empty bin. If a
		// bin is already known, the request is repeated with the bin through saveAll(List);
		// otherwise focus moves on to the bin or serial field.
		pack2Edit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
				if (isKeyEnter(actionId, keyEvent)) {
					String packId = pack2Edit.getText().toString();
					if (StringUtil.isEmpty(packId)) {
						showToast("请扫描箱号");
						setFocus(pack2Edit);
						return false;
					}
					packId = getPackId(packId);
					if (StringUtil.isEmpty(packId)) {
						showToast("扫描箱号错误");
						return false;
					}
					pack2Edit.setText(packId);
					mPackId = packId;
					List<Object> p = new ArrayList<Object>();
					p.add(packId);
					p.add("");
					JustRequestUtil.post(ErpOnShelvesActivity.this, "/app/wms/ToPack/ToBin.aspx", "PurchaseAutoInAndToBinPlus", p, new RequestCallBack() {
						@Override
						public void onSuccess(Object result, String msg) {
							try {
								List<Object> params = new ArrayList<Object>();
								params.add(mPackId);
								if (StringUtil.isEmpty(mBinName)) {
									setNextFocus("txtQty");
									return;
								} else {
									params.add(mBinName);
									saveAll(params);
								}
							} catch (Exception e) {
								DialogJst.showError(mBaseActivity, e, 4);
								return;
							}
						}

						@Override
						public void onFailure(int errorCode, String msg) {
							pack2Edit.setText("");
							setFocus(pack2Edit);
							DialogJst.showError(mBaseActivity, msg, 3);
						}
					});
				}
				return true;
			}
		});
		// Supplier entry for a batch. CheckSupplierCode turns the code into an id and a name. When
		// an existing bin batch differs in supplier, batch or both, a matching overwrite prompt is
		// shown; otherwise the supplier name is kept and toBin saves.
		gysEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (isKeyEnter(actionId, event)) {
					final String supplierCode = gysEdit.getText().toString();
					if (StringUtil.isEmpty(supplierCode)) {
						DialogJst.showError(mBaseActivity, "供应商不能为空", 3);
					} else {
						List<Object> params = new ArrayList<Object>();
						params.add(supplierCode);
						post("/app/wms/InCount/InCount.aspx", "CheckSupplierCode", params, new Handler() {

							@Override
							public void handleMessage(Message msg) {
								AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
								if (ajaxInfo.IsSuccess) {
									try {
										JSONObject obj = (JSONObject) ajaxInfo.Obj;
										supplierId = obj.getIntValue("id");
										if (obj.containsKey("name")) {
											gysEdit.setText(obj.getString("name"));
										}
										// The prompt applies only once step is 1 and the bin holds
										// a batch; which of the three messages appears depends on
										// which of supplier and batch differ.
										if (step == 1 && isHaveBatch && (supplierId != supplierIdBin || !batchIdBin.equalsIgnoreCase(batchId))) {
											String errMsg = "";
											if (supplierId != supplierIdBin && !batchIdBin.equalsIgnoreCase(batchId)) {
												errMsg = "输入的生产批次号和供应商与仓位上该商品已存在的生产批次号和供应商不同，是否确认覆盖?";
											} else if (supplierId == supplierIdBin && !batchIdBin.equalsIgnoreCase(batchId)) {
												errMsg = "输入的生产批次号与仓位上该商品已存在的生产批次号不同，是否确认覆盖?";
											} else if (supplierId != supplierIdBin && batchIdBin.equalsIgnoreCase(batchId)) {
												errMsg = "输入的供应商与仓位上该商品已存在的供应商不同，是否确认覆盖?";
											}
											showConfirmWindow(errMsg);
										} else {
											supplierName = gysEdit.getText().toString();
											toBin();
										}

									} catch (Exception e) {
										DialogJst.showError(mBaseActivity, e, 3);
										gysEdit.setText("");
									}
								} else {
									gysEdit.setText("");
								}
							}
						});
					}
				}
				return true;
			}
		});
		// Serial number field. This handler runs on any editor action, not only Enter. An empty
		// value sends focus back to the SKU field. Otherwise the optional prefix and length rules
		// are checked, and then either the save runs (when a bin is known) or focus moves to the
		// bin.
		et_input_sn.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String snCode = v.getText().toString().trim();
				if (StringUtil.isEmpty(snCode)) {
					setFocusAndSetText(skuEdit, "");
				} else {
					if (isChecked) {
						mSnSub = mEtSnSub.getText().toString();
						mSnNumber = mEtSnNumber.getText().toString();
						if (StringUtil.isEmpty(mSnSub) && StringUtil.isEmpty(mSnNumber)) {
							mSn = snCode;
							if (!mBinName.equals("")) {
								save(1, 3);
							} else {
								setFocus(binEdit);
							}
						} else {
							// With both rules set, the value must start with the prefix and have
							// exactly the counted length, e.g. prefix "AB" and count 6 accept
							// "AB1234" and refuse "AB123".
							if (!StringUtil.isEmpty(mSnSub) && !StringUtil.isEmpty(mSnNumber)) {
								if (et_input_sn.getText().toString().startsWith(mSnSub) && et_input_sn.getText().toString().length() == Integer.parseInt(mSnNumber)) {
									mSn = snCode;
									setFocus(binEdit);
								} else {
									showToast("扫描的序列不符合校验规则");
									setFocus(et_input_sn);
								}
							} else if (!StringUtil.isEmpty(mSnSub)) {
								if (et_input_sn.getText().toString().startsWith(mSnSub)) {
									mSn = snCode;
									if (!mBinName.equals("")) {
										save(1, 3);
									} else {
										setFocus(binEdit);
									}
								} else {
									showToast("扫描的序列不符合校验规则");
									setFocus(et_input_sn);
								}
							} else if (!StringUtil.isEmpty(mSnNumber)) {
								if (et_input_sn.getText().toString().length() == Integer.parseInt(mSnNumber)) {
									mSn = snCode;
									if (!mBinName.equals("")) {
										save(1, 3);
									} else {
										setFocus(binEdit);
									}
								} else {
									showToast("扫描的序列不符合校验规则");
									setFocus(et_input_sn);
								}
							}
						}
					} else {
						mSn = snCode;
						if (!mBinName.equals("")) {
							save(1, 3);
						} else {
							setFocus(binEdit);
						}
					}
				}
				// Returning false leaves the action to the default handling after the checks.
				return false;
				
			}
		});
		// Clears both serial rules and their stored copies, so later serial numbers are accepted
		// without checks.
		mBtnClear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mEtSnSub.setText("");
				mEtSnNumber.setText("");
				mSnSub = "";
				mSnNumber = "";
			}
		});
		// Header supplier for the whole session. It sets the supplier id used by save, the
		// supplier id sent by saveAll(), the id and code used for prefix matching, then moves
		// focus to the box field in whole-box mode or to the SKU field.
		et_gys.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (isKeyEnter(actionId, event)) {
					final String supplierCode = et_gys.getText().toString();
					if (StringUtil.isEmpty(supplierCode)) {
						DialogJst.showError(mBaseActivity, "请输入供应商", 3);
						setFocus(et_gys, true);
					} else {
						List<Object> params = new ArrayList<Object>();
						params.add(supplierCode);
						post("/app/wms/InCount/InCount.aspx", "CheckSupplierCode", params, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
								if (ajaxInfo.IsSuccess) {
									try {
										JSONObject obj = (JSONObject) ajaxInfo.Obj;
										supplierId = obj.getIntValue("id");
										mInputSupplierId = supplierId;
										mSupplierId = supplierId;
										mSupplierCode = supplierCode;
										if (obj.containsKey("name")) {
											et_gys.setText(obj.getString("name"));
										}
										if (isShelvesAll) {
											setFocus(pack2Edit);
										} else {
											setFocus(skuEdit, true);
										}
									} catch (Exception e) {
										DialogJst.showError(mBaseActivity, e, 3);
										et_gys.setText("");
										setFocus(et_gys, true);
									}
								} else {
									et_gys.setText("");
									setFocus(et_gys, true);
								}
							}
						});
					}
				}
				return true;
			}
		});

		setBtn.setOnClickListener(btnClick);
		onShelevesPositionLayout.setOnClickListener(btnClick);

		// 点击选择商品按钮
		selectSkuBtn = findViewById(R.id.incount_goods_select_btn);
		// The picker depends on mode: PO lines when a purchase order is used with type "4" or
		// "14", the SKU list with wh_id "3", "2" or "1" by mToBinType, or the general SKU list.
		// Each returns under request 105.
		selectSkuBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isInByPO && (mType.equals("4") || mType.equals("14"))) {
					if (mPOItems == null || mPOItems.size() == 0) {
						showToast("此采购单无商品");
					} else {
						Intent intent = new Intent(mBaseContext, PurchaseGoodsActivity.class);
						intent.putExtra("modelStr", mPOItems.toJSONString());
						startActivityForResultAni(intent, 105);
					}
				} else if (mToBinType.equals("in")) {
					Intent intent = new Intent();
					Bundle extras = new Bundle();
					extras.putString("wh_id", "3");
					extras.putBoolean("zu", isZu);
					intent.putExtras(extras);
					intent.setClass(ErpOnShelvesActivity.this, ErpSkuListActivity.class);
					startActivityForResult(intent, 105);
				} else if (mToBinType.equals("return")) {
					Intent intent = new Intent();
					Bundle extras = new Bundle();
					extras.putString("wh_id", "2");
					extras.putBoolean("zu", isZu);
					intent.putExtras(extras);
					intent.setClass(ErpOnShelvesActivity.this, ErpSkuListActivity.class);
					startActivityForResult(intent, 105);
				} else if (mToBinType.equals("default")) {
					Intent intent = new Intent();
					Bundle extras = new Bundle();
					extras.putString("wh_id", "1");
					extras.putBoolean("zu", isZu);
					intent.putExtras(extras);
					intent.setClass(ErpOnShelvesActivity.this, ErpSkuListActivity.class);
					startActivityForResult(intent, 105);
				} else {
					Small.openUri("mobile/skulist?from=incount&hidePrice=true", ErpOnShelvesActivity.this,
							105);
				}
			}
		});

		/**
		 * 采购单号
		 */
		poidEdit.setOnEditorActionListener(new OnEditorActionListener() {
			// Purchase order number, at most 18 characters. The reply is parsed inside a try, so a
			// number that Integer.valueOf cannot read ends in an error dialog rather than a crash.
			// On success the order lines are loaded and focus moves to the supplier or SKU field.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
				if (isKeyEnter(actionId, keyEvent)) {
					final String po_id = v.getText().toString().trim();
					if (StringUtil.isEmpty(po_id)) {
						showToast("采购单号不能为空！");
						return true;
					} else if (po_id.length() > 18) {
						showToast("采购单号长度最大为18位！");
						return true;
					}
					List<Object> params = new ArrayList<Object>();
					params.add(po_id);
					params.add("po");
					post("/app/wms/InCount/InCount.aspx", "LoadPurchaseByPoType", params, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
							if (ajaxInfo.IsSuccess) {
								try {
									purchaseObject = (JSONObject) ajaxInfo.Obj;
									checkPoId = new CheckPoId();
									checkPoId.setPo_id(Integer.valueOf(po_id));
									checkPoId.setSupplier_id(purchaseObject.getInteger("SupplierId"));
									checkPoId.setSupplier_name(purchaseObject.getString("SupplierName"));
									parsePurchase();
									if (isInputGys) {
										setFocus(et_gys);
									} else {
										setFocus(skuEdit);
									}
								} catch (Exception e) {
									DialogJst.showError(mBaseActivity, e, 3);
								}
							} else {
								poidEdit.setText("");
							}
						}
					});
				}
				return true;
			}
		});

		// Opens the order list; request 205 writes the chosen number into the field and replays
		// Enter.
		incount_order_select_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClassName(ErpOnShelvesActivity.this,
						"com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseSampleListActivity");
				intent.putExtra("TYPE", "po");
				intent.putExtras(new Bundle());
				startActivityForResult(intent, 205);
			}
		});

	}

	/**
	 * Leaves the previous lines in place when the reply has no pItems entry.
	 */
	private void parsePurchase() {
		if (purchaseObject == null) {
			return;
		}
		if (purchaseObject.containsKey("pItems")) {
			mPOItems = purchaseObject.getJSONArray("pItems");
		}
	}

    /**
     * Type "14" needs the bin's model before it can save. CheckBin fills mBinInfoModel, focus
     * returns to the bin field, and after one second a background thread injects Enter. That
     * re-runs the bin handler, which now finds the model and goes on to save. The sync injection
     * blocks, so it must stay off the main thread.
     */
    private void loadBinInfo(String binName) {
        List<Object> args = new ArrayList<>();
        args.add(binName);
        JustRequestUtil.post(mBaseActivity, "/app/wms/ToPack/ToBin.aspx", "CheckBin", args,
                new RequestCallBack<BinInfoModel>() {
                    @Override
                    public void onSuccess(BinInfoModel data, String msg) {
                        mBinInfoModel = data;
                        setFocus(binEdit);

                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Instrumentation inst = new Instrumentation();
                                // 模拟回车
                                inst.sendKeyDownUpSync(KeyEvent.KEYCODE_ENTER);
                            }
                        }).start();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(mBaseActivity, msg, 4);
                        setFocusAndSetText(binEdit, "");

                    }

                });
    }

    /**
     * Looks up bins for a scanned code and either saves or moves focus. The scan may include a
     * quantity, which is parsed first; repeats of used unique codes are refused. Type "3" with
     * unique codes posts GetNumSkuBinInfo, types "4"/"14" and init post GetSkuBinInfo, and every
     * other type goes through getSkuBinInfoJson.
     */
    private void checkSkuEdit(String skuId, String scanCode) {

        // When the scan parses, its SkuId replaces the raw code and its Qty becomes the starting
        // quantity; otherwise the quantity starts at 0.
        JSONObject scanInfo = CommonRequest.skuScanInfoParse(skuId);
        int oQty = 0;
        if (scanInfo != null) {
            skuId = scanInfo.getString("SkuId");
            oQty = scanInfo.getIntValue("Qty");
        }

        if (mSkuSNList.contains(skuId)) {
            if (_WMSSetting.GetSeriesNumberSku)
                showToast("唯一码(序列号)已扫描");
            else
                showToast("唯一码已扫描");
            this.skuEdit.setText("");
            return;
        }

        // Types "4" and "14" use the init type and onShelvesType=4 whatever isInit holds.
        String url = "/app/wms/ToPack/ToBin.aspx?default_pack_type=" + mToBinType + "&type=" + (isInit ? "init" : "");
        if (mType.equals("4") || mType.equals("14")) {
            url = "/app/wms/ToPack/ToBin.aspx?default_pack_type=" + mToBinType + "&type=" + "init"
                    + "&onShelvesType=4";
        }

        List<Object> args = new ArrayList<Object>();
        args.add(skuId);
        final String scanSkuId = skuId;
        // Copied into final locals so the callbacks see the values of this call.
        final int oqty = oQty;

        if (isBySkuSN && mType.equals("3")) {
            post(url, "GetNumSkuBinInfo", args, new Handler() {
                public void handleMessage(Message msg) {
                    AjaxInfo m = (AjaxInfo) msg.obj;

                    if (!m.IsSuccess) {
                        skuEdit.setText("");
                        multipleText.setText("");
                        multipleText.setTag(0);
                        return;
                    }

                    try {
                        JSONObject ret = null;
                        try {
                            ret = (JSONObject) m.Obj;
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity, ex, 4);
                        }

                        if (ret.containsKey("fromPackQty")) {

                            String fromPackQty = ret.getString("fromPackQty");
                            packQtyTxt.setText("(" + fromPackQty + ")");
                        }
                        mBinList = ret.getJSONArray("sku_bin_items");
                        if (ret.containsKey("sku_empty_bin")) {
                            mBinList.add(ret.getJSONObject("sku_empty_bin"));
                        }
                        mSkuId = ret.getString("sku_id");
                        skuEdit.setText(mSkuId);

                        // Bin prefill: the same SKU as the last save, while unlocked, reuses
                        // lastBin. A different SKU, while unlocked, clears both bins. When locked,
                        // the field's text is kept. The first branch needs !isLockBin because
                        // checkLastSku returns true for any SKU while locked.
                        if (checkLastSku(mSkuId) && !isLockBin) {
                            mBinName = lastBin;
                            binEdit.setText(mBinName);
                        } else if (!checkLastSku(mSkuId) && !isLockBin) {
                            mBinName = "";
                            lastBin = "";
                            binEdit.setText(mBinName);
                        } else {
                            mBinName = binEdit.getText().toString();
                        }

                        showSkuInfo(ret);
                        showScanInfo("#2F4F4F");

                        boolean skuSN = CommonRequest.isSkuSN(scanSkuId, ret.getString("num_sku_id"));

                        if (!skuSN) {
                            mSkuSN = "";
                        }
                        // Type "3" insists on a unique code unless the SKU has its own serial
                        // switch; otherwise the page is reset.
                        if (!skuSN && mType.equalsIgnoreCase("3") && !isSkuInputSn) {
                            DialogJst.showError(mBaseActivity, "当前未扫描唯一码！");
                            reSetPage(false);
                            return;
                        }
                        // Unique codes, per-each mode and serial SKUs count 1; otherwise the
                        // parsed scan quantity is used. With quantity 0 or no bin the screen waits
                        // for input; otherwise it saves as an SKU-triggered save (type 1).
                        int qty = oqty;
                        if (skuSN || isByEach || isSkuInputSn) {
                            qty = 1;
                            if (skuSN || isSkuInputSn) {
                                mSkuSNList.add(scanSkuId);
                                mSkuSN = scanSkuId;
                            }
                        } else if (mSkuSN != "") {
                            mSkuSN = "";
                        }

                        if (mBinName.equals("") || qty <= 0) {
                            showBinList();
                            qtyEdit.setText(String.valueOf(qty));
                            setNextFocus("txtSkuId");
                        } else {
                            save(qty, 1);
                        }

                    } catch (Exception ex) {
                        skuEdit.setText("");
                        MyLog.d("onshelves", ex.getMessage());
                        DialogJst.showError(mBaseActivity, ex, 4);
                    }

                }
            });

        } else if (mType.equalsIgnoreCase("3")) {
            // Type "3" without the unique-code path always ends here, with a message that depends
            // on whether unique codes are active.
            String msg = "当前未开启唯一码！";
            if (_SkuSnActivated)
                msg = "请扫描唯一码！";
            DialogJst.showError(mBaseActivity, msg);
            reSetPage(false);
            return;
        } else if ((mType.equals("4") || mType.equals("14") || isInit)) {
            args.add(mPackId);
            JustRequestUtil.post(this, url, "GetSkuBinInfo", args, new RequestCallBack<JSONObject>() {

                @Override
                public void onSuccess(JSONObject ret, String msg) {
                    try {
                        if (ret == null) {
                            multipleText.setText("");
                            multipleText.setTag(0);
                            DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。[GetSkuBinInfo]",
                                    4);
                            return;
                        }

                        if (ret.containsKey("fromPackQty")) {

                            String fromPackQty = ret.getString("fromPackQty");
                            packQtyTxt.setText("(" + fromPackQty + ")");
                        }

                        defaultBin = ret.getString("bin");
                        mBinList = ret.getJSONArray("sku_bin_items");
                        if (ret.containsKey("sku_empty_bin")) {
                            mBinList.add(ret.getJSONObject("sku_empty_bin"));
                        }
                        mSkuId = ret.getString("sku_id");
                        skuEdit.setText(mSkuId);
                        if (checkLastSku(mSkuId) && !isLockBin) {
                            mBinName = lastBin;
                            binEdit.setText(mBinName);
                        } else if (!checkLastSku(mSkuId) && !isLockBin) {
                            mBinName = "";
                            lastBin = "";
                            binEdit.setText(mBinName);
                        } else {
                            mBinName = binEdit.getText().toString();
                        }
                        showSkuInfo(ret);
                        showScanInfo("#FFA500");

                        // A scan counts as a unique code if it matches either the numbered SKU id
                        // or the plain SKU id in the reply.
                        boolean skuSN = CommonRequest.isSkuSN(scanSkuId, ret.getString("num_sku_id"));
                        if (!skuSN) {
                            skuSN = CommonRequest.isSkuSN(scanSkuId, ret.getString("sku_id"));
                        }
                        if (!skuSN) {
                            mSkuSN = "";
                        }
                        int qty = oqty;
                        if (skuSN || isByEach || isSkuInputSn) {
                            qty = 1;
                            if (skuSN || isSkuInputSn) {
                                mSkuSNList.add(scanSkuId);
                                mSkuSN = scanSkuId;
                            }
                        } else if (mSkuSN != "") {
                            mSkuSN = "";
                        }

                        // Only a warning: the scan continues even though the SKU lacks serial
                        // numbers.
                        if (isInputSn && !mSkuInfo.IsSerialNumber) {
                            showToast("序列号未开启");
                            speak("序列号未开启");
                        }

                        // With no bin yet, a positive quantity goes through checkQty, which moves
                        // focus to the bin or serial field; a quantity of 0 waits in the quantity
                        // field.
                        if (mBinName.equals("") || qty <= 0) {
                            showBinList();
                            if (qty > 0) {
                                if (isInputSn) {
                                    qtyEdit.setText(String.valueOf(qty));
                                    checkQty(qty);
                                } else {
                                    qtyEdit.setText(String.valueOf(qty));

                                    checkQty(qty);
                                }
                            } else
                                setNextFocus("txtSkuId");

                        } else {
                            // A serial SKU scanned by its plain code still needs a serial number,
                            // so focus goes to the serial field instead of saving.
                            if (isInputSn && !skuSN && mSkuInfo.IsSerialNumber) {
                                setNextFocus("txtSkuId");
                            } else {
                                save(qty, 1);
                            }
                        }

                    } catch (Exception ex) {
                        skuEdit.setText("");
                        DialogJst.showError(mBaseActivity, ex, 4);
                    }

                }

                @Override
                public void onFailure(int code, String msg) {
                    skuEdit.setText("");
                    multipleText.setText("");
                    multipleText.setTag(0);
                    DialogJst.showError(mBaseActivity, msg, 4);

                }

            });
        } else {

            getSkuBinInfoJson(skuId, oQty, scanCode);

        }

    }

	/**
	 * Bin lookup for types "1" and "2" and the other non-unique-code paths. The arguments are
	 * false, the SKU key, the box id (type "2" only), the pack type, and a flag that is true for
	 * types "4"/"14". Unlike the other paths it stores the unique-code result in the isBySkuSN
	 * field, which setNextFocus reads later.
	 */
	private void getSkuBinInfoJson(String scanSkuId, int oqty, String scanCode) {
		List<Object> args = new ArrayList<Object>();
		args.add(false);
		args.add(scanCode);
		if (mType.equals("2")) {
			args.add(mPackId);
		} else {
			args.add("");
		}
		args.add(mToBinType);
		if (mType.equals("4") || mType.equals("14")) {
			args.add(true);
		} else {
			args.add(false);
		}
		String url = "/app/wms/ToPack/ToBin.aspx?isCombine=" + isZu;

		JustRequestUtil.post(this, url, "GetSkuBinInfoJson", args, new RequestCallBack<JSONObject>() {

			@Override
			public void onSuccess(JSONObject ret, String msg) {
				try {
					if (ret == null) {
						if (mType.equals("4")) {
							multipleText.setText("");
							multipleText.setTag(0);
						}
						DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。[GetSkuBinInfoJson]",
								4);
						return;
					}
					if (ret.containsKey("fromPackQty")) {

						String fromPackQty = ret.getString("fromPackQty");
						packQtyTxt.setText("(" + fromPackQty + ")");
					}
					defaultBin = ret.getString("bin");
					mBinList = ret.getJSONArray("sku_bin_items");
					if (ret.containsKey("sku_empty_bin")) {
						mBinList.add(ret.getJSONObject("sku_empty_bin"));
					}
					mSkuId = ret.getString("sku_id");
					skuEdit.setText(mSkuId);

					// Type "14" leaves mBinName alone so that its collected lines keep their bin.
					if (!mType.equalsIgnoreCase("14")) {
						if (checkLastSku(mSkuId)) {
							mBinName = lastBin;
						} else {
							mBinName = "";
							lastBin = "";
						}
					}
					if (mType.equals("4")) {
						binEdit.setText(mBinName);
					}
					showSkuInfo(ret);
					showScanInfo("#FFA500");

					isBySkuSN = CommonRequest.isSkuSN(scanSkuId, ret.getString("num_sku_id"));
					if (!isBySkuSN) {
						isBySkuSN = CommonRequest.isSkuSN(scanSkuId, ret.getString("sku_id"));
					}

					if (!isBySkuSN) {
						mSkuSN = "";
					}
					int qty = oqty;
					if (isBySkuSN || isByEach || isSkuInputSn) {
						qty = 1;
						if (isBySkuSN || isSkuInputSn) {
							mSkuSNList.add(scanSkuId);
							mSkuSN = scanSkuId;
						}
					} else if (mSkuSN != "") {
						mSkuSN = "";
					}

					if (mBinName.equals("") || qty <= 0) {

						// For warehouses 2 and 3 the int overload of checkSkuEdit posts a second
						// lookup and redraws the list from its own reply; other warehouses draw
						// the list now.
						if (mWhId == 2 || mWhId == 3)// 特殊处理
						{
							JSONObject scanInfo = CommonRequest.skuScanInfoParse(scanSkuId);
							int oQty = 0;
							if (scanInfo != null)
								oQty = scanInfo.getIntValue("Qty");
							checkSkuEdit(mSkuId, oQty);
						} else
							showBinList();

						if (qty > 0) {
							if (isInputSn) {
								qtyEdit.setText(String.valueOf(qty));
								checkQty(qty);
							} else {
								qtyEdit.setText(String.valueOf(qty));
								checkQty(qty);
							}
						} else
							setNextFocus("txtSkuId");

					} else {
						// With a bin known, non-"4" types fill the quantity and let checkQty save
						// it as a quantity-triggered save (type 2); type "4" saves at once as type
						// 1.
						if (!mType.equals("4")) {
							qtyEdit.setText(String.valueOf(qty));
							checkQty(qty);
						} else {
							save(qty, 1);
						}
					}

				} catch (Exception ex) {
					skuEdit.setText("");
					DialogJst.showError(mBaseActivity, ex, 4);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				skuEdit.setText("");
				multipleText.setText("");
				multipleText.setTag(0);
				DialogJst.showError(mBaseActivity, msg, 4);
			}

		});
	}

    /**
     * Shows the first listed bin, or the bound bin when none hold the SKU, in the given colour:
     * orange after a fresh lookup, dark grey after the list is redrawn.
     */
    private void showScanInfo(String color) {
        if (mBinList != null && mBinList.size() > 0) {
            String bin = StringUtil.getString(mBinList.getJSONObject(0),
                    "bin", "");
            if (!StringUtil.isEmpty(bin))
                goodsNoTxt.setText("所在仓位：" + bin);
        } else {
            if (!StringUtil.isEmpty(defaultBin))
                goodsNoTxt.setText("绑定仓位：" + defaultBin);
            else
                goodsNoTxt.setText("请自行选择仓位");
        }

        goodsNoTxt.setTextColor(Color.parseColor(color));
    }

    /**
     * Moves focus after a step, keyed by the field or box mode that just finished: "txtPackId",
     * "txtSkuId", "txtQty", "txtBin" or "pack2Edit". An unknown key does nothing.
     */
    private void setNextFocus(String type) {
        if (type.equals("txtPackId")) {
            setFocusAndSetText(skuEdit, "");
        } else if (type.equals("txtSkuId")) {
            // Whole-box mode skips quantity and serial and goes straight to an empty bin field.
            if (isPackToBin) {
                setFocusAndSetText(binEdit, "");
            } else if (isBySkuSN || isByEach || !mSkuSN.equals("")) {
                // A serial SKU scanned by its plain code waits for a serial number; otherwise
                // focus goes to the bin field, or back to the SKU field when a bin is already set.
                if (isInputSn && mSkuInfo.IsSerialNumber && !isBySkuSN) {
                    setFocus(et_input_sn);
                } else {
                    if (StringUtil.isEmpty(mBinName)) {
                        setFocusAndSetText(binEdit, "");
                    } else {
                        setFocusAndSetText(skuEdit, "");
                    }
                }
            } else {
                setFocusAndSetText(qtyEdit, "");
            }
        } else if (type.equals("txtQty")) {
            if (isInputSn && mSkuInfo.IsSerialNumber && !isBySkuSN) {
                setFocusAndSetText(et_input_sn, "");
            } else {
                setFocusAndSetText(binEdit, "");
            }
        } else if (type.equals("txtBin")) {
            // After a save in single-unit mode, the serial data is cleared and focus returns to
            // the serial field (locked bin with a serial SKU) or to the SKU field. Other modes
            // reset the whole page.
            if (isBySkuSN || isByEach || isSkuInputSn) {
                if (isInputSn && isLockBin && mSkuInfo.IsSerialNumber) {
                    mSn = "";
                    mSkuSN = "";
                    setFocusAndSetText(et_input_sn, "");
                } else {
                    mSn = "";
                    mSkuSN = "";
                    et_input_sn.setText("");
                    setFocus(skuEdit);
                    setFocusAndSetText(skuEdit, "");
                }
                // Lowers the box remainder shown in brackets by one, e.g. "(5)" becomes "(4)";
                // "(0)" stays "(0)".
                String packQty = packQtyTxt.getText().toString();
                if (packQty.contains("(")) {
                    int qty = StringUtil.toInt(packQty.replace("(", "").replace(")", ""));
                    if (qty > 0)
                        packQty = "(" + (qty - 1) + ")";
                    else
                        packQty = "(" + qty + ")";
                    packQtyTxt.setText(packQty);
                }
            } else {
                reSetPage(false);
            }
        } else if (type.equals("pack2Edit")) {
            setFocusAndSetText(pack2Edit, "");
        }
    }

    /**
     * Builds one cell string per bin, e.g. "[空]A-01(3)" for an empty bin. With batch-by-bin on, a
     * cell adds the batch id, date and supplier on extra lines. With WmsSimplifyPack, binType
     * "Pack" shows [存] and other types [拣].
     */
    private void showBinList() {
        binListTxt.setText("");
        List<String> bins = new ArrayList<String>();

        if (mBinList != null && mBinList.size() > 0) {
            String prefixStr = "";
            for (int i = 0; i < mBinList.size(); i++) {
                JSONObject bin = mBinList.getJSONObject(i);
                if (bin.containsKey("bin")) {
                    boolean isEmpty = StringUtil.getBooleanValue(bin, "isEmptyBin", false);
                    if (isEmpty)
                        prefixStr = "[空]";
                    else
                        prefixStr = "";
                    // The extra batch lines appear only when both produced-batch settings are on,
                    // and only for bins whose batchId is not empty.
                    if (_WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin) {
                        String batchInfo = StringUtil.getString(bin, "batchId", "");
                        if (batchInfo.length() > 0)
                            batchInfo = "<br/>" + StringUtil.getString(bin,
                                    "batchId", "-") + " , "
                                    + getEndDate(mSkuId, StringUtil.getString(
                                    bin, "created", "-")) + "<br/>"
                                    + StringUtil.getString(bin, "supplierName",
                                    "-");
                        if (_WMSSetting.WmsSimplifyPack && bin.containsKey("binType") && !StringUtil.isEmpty(bin.getString("binType")))
                            bins.add(prefixStr + "[" + (bin.getString("binType").equals("Pack") ? "存" : "拣") + "]" + bin.getString("bin") + "(" + bin.getString("qty") + ")" + batchInfo);
                        else
                            bins.add(prefixStr + bin.getString("bin") + "(" + bin.getString("qty") + ")" + batchInfo);
                    } else {
                        if (_WMSSetting.WmsSimplifyPack && bin.containsKey("binType") && !StringUtil.isEmpty(bin.getString("binType")))
                            bins.add(prefixStr + "[" + (bin.getString("binType").equals("Pack") ? "存" : "拣") + "]" + bin.getString("bin") + "(" + bin.getString("qty") + ")");
                        else
                            bins.add(prefixStr + bin.getString("bin") + "(" + bin.getString("qty") + ")");
                    }
                }
            }
        } else {
            if (!StringUtil.isEmpty(defaultBin))
                binListTxt.setText("绑定仓位：" + defaultBin);
            else
                binListTxt.setText("请自行选择仓位");
        }

        // Bins from the second lookup are listed only for warehouses 2 and 3; entries for other
        // warehouse ids are skipped.
        if (mBinWhList != null && mBinWhList.size() > 0) {
            for (int i = 0; i < mBinWhList.size(); i++) {
                JSONObject bin = mBinWhList.getJSONObject(i);
                if (bin.containsKey("bin")) {
                    if (_WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin) {
                        String batchInfo = StringUtil.getString(bin, "batchId", "");
                        if (batchInfo.length() > 0)
                            batchInfo = "<br/>" + StringUtil.getString(bin, "batchId", "-") + " , "
                                    + getProductDate(mSkuId, StringUtil.getString(bin, "created", "-")) + "<br/>"
                                    + StringUtil.getString(bin, "supplierName", "-");
                        if (mWhId == 2) {
                            bins.add("[销]" + bin.getString("bin") + "(" + bin.getString("qty") + ")" + batchInfo);
                        } else if (mWhId == 3) {
                            bins.add("[进]" + bin.getString("bin") + "(" + bin.getString("qty") + ")" + batchInfo);
                        }
                    } else {
                        if (mWhId == 2) {
                            bins.add("[销]" + bin.getString("bin") + "(" + bin.getString("qty") + ")");
                        } else if (mWhId == 3) {
                            bins.add("[进]" + bin.getString("bin") + "(" + bin.getString("qty") + ")");
                        }
                    }
                }
            }
        }
        showTable(bins);


        showScanInfo("#2F4F4F");

        // The bracketed count includes both lists, so an empty bin suggested by the server is
        // counted too.
        int qty = mBinList.size() + mBinWhList.size();
        moveInTxt.setText("(" + qty + ")");
    }

    /**
     * Renders the cell strings as an HTML table through HtmlSpanner, 90% of the screen wide.
     */
    private void showTable(List<String> binList) {
        StringBuffer htmlBuffer = new StringBuffer();
        htmlBuffer.append("<table>");

        // Three cells per row, or two when batch lines make the cells taller; e.g. 7 bins in three
        // columns make 3 rows, and the last row is padded with two empty cells.
        int no = 3;
        if (_WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin) {
            no = 2;
        }

        for (int i = 0; i < binList.size(); i += no) {
            htmlBuffer.append("<tr>");
            for (int j = 0; j < no; j++) {
                if (i + j < binList.size()) {
                    htmlBuffer.append("<td>" + binList.get(i + j) + "</td>");
                } else {
                    htmlBuffer.append("<td></td>");
                }
            }
            htmlBuffer.append("</tr>");
        }

        htmlBuffer.append("</table>");

        HtmlSpanner htmlSpanner = new HtmlSpanner();
        TableHandler tableHandler = new TableHandler();

        tableHandler.setTableWidth((int) (screenWidth * 0.9));
        tableHandler.setTextSize(25);
        htmlSpanner.registerHandler("table", tableHandler);
        binListTxt.setText(htmlSpanner.fromHtml(htmlBuffer.toString()));
    }

    /**
     * Clears all per-item state and fields. isReset also drops the purchase order, supplier and
     * remark, and ends with a confirmation toast. Without it, focus goes to the order or SKU field
     * according to the mode.
     */
    private void reSetPage(boolean isReset) {
        step = 0;
        supplierIdBin = 0;
        isHaveBatch = false;
        isPackToBin = false;
        batchIdBin = "";
        multipleText.setText("");
        multipleText.setTag(0);
        mPackId = "";
        mSkuSNList = new HashSet<Object>();
        mBinList = new JSONArray();
        mBinWhList = new JSONArray();
        mSkuId = "";
        mSkuSN = "";
        batchId = "";
        tv_batch_info.setText("");
        mSn = "";
        producedDate = "";
        // A locked bin keeps both its name and its loaded model for the next item.
        if (!isLockBin) {
            mBinName = "";
            mBinInfoModel = null;
        }
        packEdit.setText("");
        skuEdit.setText("");
        qtyEdit.setText("");
        pack2Edit.setText("");
        gysEdit.setText("");
        et_input_sn.setText("");
        mProductView.reset();
        et_input_sn.setText("");
        // Clears focus from each scan field before initPage and the branches below choose the one
        // to focus.
        setFocus(packEdit, false);
        setFocus(binEdit, false);
        setFocus(qtyEdit, false);
        setFocus(skuEdit, false);
        setFocus(et_input_sn, false);
        goodsNoTxt.setText("------");
        goodsNoTxt.setTextColor(getResources()
                .getColor(R.color.black_text));
        cleanSkuInfo();
        moveInTxt.setText("(0)");
        packQtyTxt.setText("(0)");
        binListTxt.setText("");
        mProductView.setVisibility(View.GONE);
        gysLayout.setVisibility(View.GONE);
        poidLayout.setVisibility(View.GONE);
        // initPage restores the title and rows for the current mode; the code after it only
        // adjusts focus and visibility.
        initPage();
        if (isShelvesAll && mType.equals("4"))
            findViewById(R.id.rl_on_shelves_packet).setVisibility(View.VISIBLE);

        // Type "14" keeps its collected lines here; only resetLockBin clears mSkuInfoMap.
        if (isReset) {
            if (mType.equals("14") || mType.equals("4")) {
                poidLayout.setVisibility(isInByPO ? View.VISIBLE : View.GONE);
                if (isInputGys) {
                    setFocus(et_gys);
                }
            } else {
                poidLayout.setVisibility(View.GONE);
            }
            poidEdit.setText("");
            checkPoId = null;
            mPOItems = new JSONArray();
            et_gys.setText("");
            mInputSupplierId = 0;
            mSupplierId = 0;
            backup_edit.setText("");
            Toast.makeText(this, "重置成功！", Toast.LENGTH_SHORT).show();
        } else {
            if (mType.equals("4")) {
                if (isInByPO) {
                    if (checkPoId == null) {
                        setFocus(poidEdit);
                    } else {
                        setFocus(skuEdit);
                    }
                } else if (isInputGys) {
                    if (isShelvesAll) {
                        setFocus(packEdit);
                    } else {
                        setFocus(skuEdit);
                    }
                }
            } else if (mType.equals("14")) {
                if (isInByPO) {
                    if (checkPoId == null) {
                        setFocus(poidEdit);
                    } else {
                        setFocus(skuEdit);
                    }
                }
            }
        }
        selectSkuBtn.setVisibility(isZu || mType.equals("3") ? View.GONE : View.VISIBLE);
        findViewById(R.id.fromPackQtyLayout).setVisibility(mToBinType.equalsIgnoreCase("bin") ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the title, the rows shown and the first focus for mType, mToBinType and the stored
     * settings. Later setFocus calls win, so the last matching branch decides where the cursor
     * starts.
     */
    private void initPage() {
        if (isInit) {
            titleTxt.setText("初始化上架");
        } else {
            // For type "1", mWhId is set only for "in" (3) and for non-combined "return" (2);
            // other pack types keep their current value.
            if (mType.equals("1")) {
                if (mToBinType.equals("in")) {
                    titleTxt.setText(isZu ? "组合装上架" : "进仓上架");
                    mWhId = 3;
                } else if (mToBinType.equals("return")) {
                    titleTxt.setText(isZu ? "组合装上架" : "销退上架");
                    if (!isZu)
                        mWhId = 2;
                } else if (mToBinType.equals("defective")) {
                    titleTxt.setText(isZu ? "组合装上架" : "次品上架");
                } else if (mToBinType.equals("bin")) {
                    titleTxt.setText(isZu ? "组合装上架" : "仓位上架");
                } else {
                    titleTxt.setText(isZu ? "组合装上架" : "普通上架");
                }
            } else if (mType.equals("2")) {
                titleTxt.setText("按箱上架");
            } else if (mType.equals("3")) {
                titleTxt.setText("唯一码上架");
                findViewById(R.id.rl_remark).setVisibility(View.GONE);
            } else if (mType.equals("4") || mType.equals("14")) {
                titleTxt.setText("快速采购上架");
                findViewById(R.id.fromPackQtyLayout).setVisibility(View.INVISIBLE);
                findViewById(R.id.off_sheleves_set_btn).setVisibility(View.VISIBLE);
                saveBtn.setVisibility(mType.equals("14") ? View.VISIBLE : View.GONE);
            }
        }

        if (isInit) {
            packLayout.setVisibility(View.GONE);
            setFocus(skuEdit);
            isByPack = false;
            isBySkuSN = false;
        } else {
            // A new tracking dispatcher is created and records the screen title on every call.
            trackingDispatcher = new TrackingDispatcher("上架");
            trackingDispatcher.addClickEvent(titleTxt.getText().toString());
            if (mType.equals("1")) {
                packLayout.setVisibility(View.GONE);
                setFocus(skuEdit);
                isByPack = false;
                isBySkuSN = false;
            } else if (mType.equals("2")) {
                packLayout.setVisibility(View.VISIBLE);
                setFocus(packEdit);
                isByPack = true;
                isBySkuSN = false;
            } else if (mType.equals("3")) {
                packLayout.setVisibility(View.GONE);
                qtyLayout.setVisibility(View.GONE);
                zhuTxt.setVisibility(View.INVISIBLE);
                setFocus(skuEdit);
                isByPack = false;
                isBySkuSN = true;
                skuNoTxt.setText("唯一码");
            } else if (mType.equals("4") || mType.equals("14")) {
                packLayout.setVisibility(View.GONE);
                setFocus(skuEdit);
                // Whole-box mode hides the SKU and quantity rows and starts at the box field.
                if (isShelvesAll) {
                    findViewById(R.id.rl_on_shelves_no).setVisibility(View.GONE);
                    findViewById(R.id.on_shelves_num_layout).setVisibility(View.GONE);
                    findViewById(R.id.rl_on_shelves_packet).setVisibility(View.VISIBLE);
                    setBtn.setText("当前:整箱上架");
                    setFocus(pack2Edit);
                } else {
                    findViewById(R.id.rl_on_shelves_no).setVisibility(View.VISIBLE);
                    if (isByEach) {
                        findViewById(R.id.on_shelves_num_layout).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.on_shelves_num_layout).setVisibility(View.VISIBLE);
                    }

                    findViewById(R.id.rl_on_shelves_packet).setVisibility(View.GONE);
                    setBtn.setText("当前:未设定");
                }

                if (isInputGys) {
                    findViewById(R.id.layout_gys).setVisibility(View.VISIBLE);
                    if (isShelvesAll)
                        setBtn.setText("当前:整箱上架,输入供应商");
                    else
                        setBtn.setText("当前:输入供应商");
                    // Type "14" with pending lines keeps the current focus rather than asking for
                    // the supplier again.
                    if (mSkuInfoMap != null && mSkuInfoMap.size() > 0 && mType.equals("14")) {
                    } else {
                        setFocus(et_gys);
                    }
                } else {
                    findViewById(R.id.layout_gys).setVisibility(View.GONE);
                    setFocus(skuEdit);
                }

                // PO mode shows the order row and picker and starts at the order number, after the
                // supplier branch above.
                if (isInByPO) {
                    setBtn.setText("当前:采购入库");
                    poidLayout.setVisibility(View.VISIBLE);
                    incount_order_select_btn.setVisibility(View.VISIBLE);
                    setFocus(poidEdit);
                } else {
                    poidLayout.setVisibility(View.GONE);
                    incount_order_select_btn.setVisibility(View.GONE);
                }

                if (isInputSn && mType.equals("4")) {
                    findViewById(R.id.layout_input_sn).setVisibility(View.VISIBLE);
                    zhuTxt.setClickable(false);
                    if (isInputGys) {
                        setBtn.setText("当前:输入供应商, 录入序列号");
                        setFocus(et_gys);
                    } else {
                        setBtn.setText("当前:录入序列号");
                        setFocus(skuEdit);
                        if (isInByPO) {
                            setBtn.setText("当前:采购入库,录入序列号");
                            poidLayout.setVisibility(View.VISIBLE);
                            incount_order_select_btn.setVisibility(View.VISIBLE);
                            setFocus(poidEdit);
                        } else {
                            poidLayout.setVisibility(View.GONE);
                            incount_order_select_btn.setVisibility(View.GONE);
                        }
                    }
                } else {
                    findViewById(R.id.layout_input_sn).setVisibility(View.GONE);
                    zhuTxt.setClickable(true);
                }

                if (mType.equals("14")) {
                    lockTxt.setVisibility(View.VISIBLE);
                }
            }
        }

        if (isByEach) {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu);
        } else {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu_off);
        }
        // In whole-box type "4" the quantity row stays hidden even when per-each mode is off.
        if (mType.equals("4")) {
            if (isShelvesAll) {
                qtyLayout.setVisibility(View.GONE);
                setFocus(pack2Edit);
            } else {
                qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);
            }
        } else
            qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);
    }

    /**
     * Checks a typed quantity. Negative values are refused unless in init mode; 0 passes on;
     * values above MaxInputCount are refused. Then focus moves to the bin, or a quantity-triggered
     * save (type 2) runs when a bin is set.
     */
    private void checkQty(int qty) {

        if (qty < 0 && !isInit) {
            qtyEdit.setText("");
            showToast("入库数量必须大于0");
            return;
        }

        if (qty > StringUtil.MaxInputCount) {
            qtyEdit.setText("");
            showToast(R.string.err_number_out);
            return;
        }

        if (StringUtil.isEmpty(mBinName))
            setNextFocus("txtQty");
        else
            save(qty, 2);
    }

    /**
     * Saves with the bin field's text as the target, as a bin-triggered save. Whole-box type "4"
     * only records the bin, since its box flow posts its own request.
     */
    private void toBin() {
        String binName = binEdit.getText().toString().trim();
        if (StringUtil.isEmpty(binName)) {
            showToast("请扫描仓位");
            return;
        }

        mBinName = binName;
        if (!(isShelvesAll && mType.equals("4"))) {
            int qty = StringUtil.toInt(qtyEdit.getText().toString());
            save(qty, 3);
        }
    }

    /***
     * 上架保存方法
     *
     * @param qty 上架数量
     * @param type 触发保存的输入：1 商品，2 数量，3 仓位
     */
    private void save(int qty, final int type) {
        // Builds the request for the current type and posts it with the uuid header. The reply may
        // ask for batch data (Code), offer an existing batch (Date) or carry updated bin
        // quantities (sku_items). Type "14" sends nothing and only adds to mSkuInfoMap.
        String url = "";
        String command = "";
        List<Object> dataList = new ArrayList<Object>();
        //箱规处理逻辑
        String multipleStr = this.multipleText.getText().toString();
        int multiple = (int) this.multipleText.getTag();
        // The pack multiple applies only with the ProducedBatchSkuPack config and a shown
        // multiple; e.g. quantity 3 with a multiple of 12 is sent as 36.
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && !StringUtil.isEmpty(multipleStr) && multiple > 0) {
            qty = qty * multiple;
        }
        // Whole-box put-away sends the bin name in place of the SKU id.
        if (this.isPackToBin)
            this.mSkuId = this.mBinName;
        url = "/app/wms/ToPack/ToBin.aspx?default_pack_type=" + this.mToBinType + "&type=" + (isInit ? "init" : "")
                + "&isCombine=" + isZu;
        FastToBinRequest fastToBinRequest = null;
        // Type "4" sends one FastToBin JSON object. Its supplier comes from the purchase order and
        // is replaced by a positive supplier id chosen by the user.
        if (mType.equals("4")) {
            url = "/app/wms/ToPack/ToBin.aspx?isCombine=" + isZu;
            fastToBinRequest = new FastToBinRequest();
            if (this.checkPoId != null) {
                fastToBinRequest.PoId = this.checkPoId.getPo_id();
                fastToBinRequest.SupplierId = this.checkPoId.getSupplier_id();
            }
            if (supplierId > 0) {
                fastToBinRequest.SupplierId = supplierId;
            }
            fastToBinRequest.BinName = this.mBinName;
            fastToBinRequest.SkuId = this.mSkuId;
            if (!StringUtil.isEmpty(this.mSn))
                fastToBinRequest.SkuSn = this.mSn;
            else
                fastToBinRequest.SkuSn = this.mSkuSN;

            fastToBinRequest.Qty = DecimalUtil.toBigDecimal(qty);
            fastToBinRequest.BAutoIn = false;
            fastToBinRequest.Remark = backup_edit.getText().toString();
            // The visibility parts accept GONE and VISIBLE but not INVISIBLE. So the batch fields
            // are filled when produced batches are on together with either WmsSimplifyPack or
            // batch-by-bin.
            if ((_WMSSetting.WmsSimplifyPack && _WMSSetting.EnableProducedBatch && (this.mProductView.getVisibility() == View.GONE || this.mProductView.getVisibility() == View.VISIBLE)) || (!_WMSSetting.WmsSimplifyPack && _WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin && (this.mProductView.getVisibility() == View.GONE || this.mProductView.getVisibility() == View.VISIBLE))) {
                if (this.mProductView.getVisibility() == View.VISIBLE && StringUtil.isEmpty(this.batchId)) {
                    DialogJst.showError(mBaseActivity, "操作提示:生产批次号必须填写！", 3);
                    return;
                } else if (this.mProductView.getVisibility() == View.VISIBLE && this.producedDate.length() == 0) {
                    DialogJst.showError(mBaseActivity, "操作提示:生产日期必须填写！", 3);
                    return;
                }

                // When the SKU equals the last saved one and the bin field is empty or locked, the
                // current batch is reused with Step 1.
                if ((StringUtil.isEmpty(binEdit.getText().toString()) || isLockBin) && this.lastSkuid.equalsIgnoreCase(this.mSkuId)) {
                    fastToBinRequest.BatchId = this.batchId;
                    fastToBinRequest.ProducedDate = getProductDate(this.mSkuId, this.producedDate);
                    fastToBinRequest.Step = 1;

                } else {
                    // For a new SKU before any batch prompt (step 0), the previous SKU's batch is
                    // dropped so it is not sent with this item.
                    if (!this.lastSkuid.equalsIgnoreCase(this.mSkuId) && step == 0) {//如果前SKU和现在的SKU不一样,批次信息清空
                        this.batchId = "";
                        this.producedDate = "";
                    }
                    fastToBinRequest.BatchId = this.batchId;
                    fastToBinRequest.ProducedDate = getProductDate(this.mSkuId, this.producedDate);
                    fastToBinRequest.Step = step;
                }
            }
            dataList.add(JSON.toJSONString(fastToBinRequest));
            command = "FastToBin";
        } else if (mType.equals("14")) {
            // Supplier for the collected line: the order supplier, replaced by a positive chosen
            // supplier.
            int supplierId = 0;
            if (this.checkPoId != null) {
                supplierId = this.checkPoId.getSupplier_id();
            }
            if (this.supplierId > 0) {
                supplierId = this.supplierId;
            }
            // Batch handling applies only to bins of type "Pack" with WmsSimplifyPack and produced
            // batches on; bins of other types just add quantity to their line.
            if (mBinInfoModel.bin_type != null && mBinInfoModel.bin_type.equalsIgnoreCase("Pack") && _WMSSetting.WmsSimplifyPack && _WMSSetting.EnableProducedBatch) {
                if (this.mProductView.getVisibility() == View.VISIBLE && this.producedDate.length() == 0) {
                    DialogJst.showError(mBaseActivity, "操作提示:生产日期必须填写！", 3);
                    return;
                }
                // The same SKU in the same bin adds to the existing line, and appends the unique
                // code if there is one.
                SkuInfoModel skuInfoModel = this.mSkuInfoMap.get(this.mSkuId + this.mBinName);
                if (skuInfoModel != null && this.mBinName.equals(skuInfoModel.bin)) {
                    skuInfoModel.Qty = DecimalUtil.add(skuInfoModel.Qty, qty);
                    if (!StringUtil.isEmpty(this.mSkuSN))
                        skuInfoModel.SnList.add(this.mSkuSN);
                    this.reSetPage(false);
                } else {
                    // Searches the bin's packs for this SKU. A pack without a date asks for batch
                    // entry, unless the batch view is already open, in which case the line is
                    // stored. A dated pack asks whether to adopt that pack's batch, date and
                    // supplier.
                    for (PackInfoModel pack : this.mBinInfoModel.Packs) {
                        for (SkuInfoModel sku : pack.items) {
                            if (sku.sku_id.equalsIgnoreCase(this.mSkuId)) {
                                if (StringUtil.isEmpty(pack.produce_date)) {
                                    if (this.mProductView.getVisibility() == View.VISIBLE) {
                                        SkuInfoModel skuInfoM = new SkuInfoModel();
                                        skuInfoM.SkuId = sku.sku_id;
                                        skuInfoM.BatchId = this.batchId;
                                        skuInfoM.ProducedDate = this.producedDate;
                                        skuInfoM.SupplierId = supplierId;
                                        skuInfoM.Qty = DecimalUtil.toBigDecimal(qty);
                                        skuInfoM.bin = this.mBinName;
                                        if (!StringUtil.isEmpty(this.mSkuSN))
                                            skuInfoM.SnList.add(this.mSkuSN);
                                        this.mSkuInfoMap.put(this.mSkuId + this.mBinName, skuInfoM);

                                        this.reSetPage(false);
                                    } else {
                                        this.mProductView.initOpen();
                                        if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                                            this.gysEdit.setText("");
                                            this.gysLayout.setVisibility(View.VISIBLE);
                                        }
                                        this.mProductView.setIsChoose(true);
                                        setFocus(this.gysEdit, true);

                                    }
                                } else {
                                    // Copied into a local that is effectively final so the confirm
                                    // handler can read the quantity.
                                    int finalQty = qty;
                                    DialogJst.sendConfrimMessage(this, "已有生产日期：" + pack.produce_date + "，是否采用此日期?", new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            SkuInfoModel skuInfoM = new SkuInfoModel();
                                            skuInfoM.SkuId = sku.sku_id;
                                            skuInfoM.BatchId = pack.batch_id;
                                            skuInfoM.ProducedDate = pack.produce_date;
                                            skuInfoM.SupplierId = pack.supplier_id;
                                            skuInfoM.Qty = DecimalUtil.toBigDecimal(finalQty);
                                            skuInfoM.bin = ErpOnShelvesActivity.this.mBinName;
                                            if (!StringUtil.isEmpty(ErpOnShelvesActivity.this.mSkuSN))
                                                skuInfoM.SnList.add(ErpOnShelvesActivity.this.mSkuSN);
                                            ErpOnShelvesActivity.this.mSkuInfoMap.put(ErpOnShelvesActivity.this.mSkuId + ErpOnShelvesActivity.this.mBinName, skuInfoM);

                                            ErpOnShelvesActivity.this.reSetPage(false);
                                        }
                                    }, new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);

                                            ErpOnShelvesActivity.this.reSetPage(false);

                                        }
                                    });
                                }
                                // Stops after the first pack holding the SKU, so later packs are
                                // not checked.
                                return;
                            }
                        }
                    }
                    // No pack holds the SKU: with the batch view open the entered batch is stored;
                    // otherwise the view opens, with the supplier row too when
                    // ProducedBatchWarehouseRules is 2.
                    if (this.mProductView.getVisibility() == View.VISIBLE) {
                        SkuInfoModel skuInfoM = new SkuInfoModel();
                        skuInfoM.SkuId = this.mSkuId;
                        skuInfoM.BatchId = this.batchId;
                        skuInfoM.ProducedDate = this.getProductDate(this.mSkuId, this.producedDate);
                        skuInfoM.SupplierId = supplierId;
                        skuInfoM.Qty = DecimalUtil.toBigDecimal(qty);
                        skuInfoM.bin = this.mBinName;
                        if (!StringUtil.isEmpty(this.mSkuSN))
                            skuInfoM.SnList.add(this.mSkuSN);
                        this.mSkuInfoMap.put(this.mSkuId + this.mBinName, skuInfoM);

                        this.reSetPage(false);
                    } else {
                        this.mProductView.initOpen();
                        if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                            this.gysEdit.setText("");
                            this.gysLayout.setVisibility(View.VISIBLE);
                        }
                        this.mProductView.setIsChoose(true);
                        setFocus(this.mProductView.getBatchIdEditer(), true);

                    }
                }
            } else {
                // Creates the line on first use, then adds the quantity and the unique code.
                SkuInfoModel skuInfoM = this.mSkuInfoMap.get(this.mSkuId + this.mBinName);
                if (skuInfoM == null) {
                    skuInfoM = new SkuInfoModel();
                    skuInfoM.SkuId = this.mSkuId;
                    skuInfoM.bin = this.mBinName;
                    this.mSkuInfoMap.put(this.mSkuId + this.mBinName, skuInfoM);

                }
                if (!StringUtil.isEmpty(this.mSkuSN))
                    skuInfoM.SnList.add(this.mSkuSN);
                skuInfoM.Qty = DecimalUtil.add(skuInfoM.Qty, qty);
                this.reSetPage(false);
            }
            // Type "14" returns here without any request; saveAll() posts the collected lines
            // later.
            return;
        } else if (mType.equals("3")) {
            // Type "3" sends only the bin and the unique code.
            dataList.add(this.mBinName);
            dataList.add(this.mSkuSN);
            command = "NumSkuToBin";
        } else if (mType.equals("2")) {
            if (mProductView.getVisibility() == View.VISIBLE && StringUtil.isEmpty(this.batchId)) {
                DialogJst.showError(mBaseActivity, "操作提示:生产批次号必须填写！", 3);
                return;
            } else if (mProductView.getVisibility() == View.VISIBLE && this.producedDate.length() == 0) {
                DialogJst.showError(mBaseActivity, "操作提示:生产日期必须填写！", 3);
                return;
            }

            // Types "2" and the rest send the same JSON fields; they differ in command (SkuShelve
            // or ToBinJSON), and both check batch and date when the batch view is visible.
            JSONObject data = new JSONObject();
            data.put("bin", this.mBinName);
            data.put("fromPackId", this.mPackId);
            data.put("skuId", this.mSkuId);
            data.put("skuSn", this.mSkuSN);
            data.put("qty", qty);
            data.put("isLoadBinItem", true);
            data.put("isLoadSkuInfo", false);
            data.put("batchId", this.batchId);
            data.put("producedDate", this.getProductDate(this.mSkuId, this.producedDate));//生产日期
            data.put("step", step);
            data.put("supplierId", this.supplierId);
            data.put("remark", this.backup_edit.getText().toString());
            // hasProduce carries the supplier id under the same batch condition as type "4".
            if ((_WMSSetting.WmsSimplifyPack && _WMSSetting.EnableProducedBatch && (this.mProductView.getVisibility() == View.GONE || this.mProductView.getVisibility() == View.VISIBLE)) || (!_WMSSetting.WmsSimplifyPack && _WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin && (this.mProductView.getVisibility() == View.GONE || this.mProductView.getVisibility() == View.VISIBLE))) {
                data.put("hasProduce", this.supplierId);
            }
            dataList.add(data.toJSONString());
            command = "SkuShelve";
        } else {
            if (mProductView.getVisibility() == View.VISIBLE && StringUtil.isEmpty(this.batchId)) {
                DialogJst.showError(mBaseActivity, "操作提示:生产批次号必须填写！", 3);
                return;
            } else if (mProductView.getVisibility() == View.VISIBLE && this.producedDate.length() == 0) {
                DialogJst.showError(mBaseActivity, "操作提示:生产日期必须填写！", 3);
                return;
            }

            JSONObject data = new JSONObject();
            data.put("bin", this.mBinName);
            data.put("fromPackId", this.mPackId);
            data.put("skuId", this.mSkuId);
            data.put("skuSn", this.mSkuSN);
            data.put("qty", qty);
            data.put("isLoadBinItem", true);
            data.put("isLoadSkuInfo", false);
            data.put("batchId", this.batchId);
            data.put("producedDate", this.getProductDate(this.mSkuId, this.producedDate));//生产日期
            data.put("step", step);
            data.put("supplierId", this.supplierId);
            data.put("remark", this.backup_edit.getText().toString());
            if ((_WMSSetting.WmsSimplifyPack && _WMSSetting.EnableProducedBatch && (this.mProductView.getVisibility() == View.GONE || this.mProductView.getVisibility() == View.VISIBLE)) || (!_WMSSetting.WmsSimplifyPack && _WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin && (this.mProductView.getVisibility() == View.GONE || this.mProductView.getVisibility() == View.VISIBLE))) {
                data.put("hasProduce", this.supplierId);
            }
            dataList.add(data.toJSONString());
            command = "ToBinJSON";
        }

        HashMap<String, String> heads = new HashMap<>();
        heads.put("uuid", uuid);
        // Captured now so a failure removes the code used for this request, even if another scan
        // has changed mSkuSN since.
        final String saveSn = this.mSkuSN;
        JustRequestUtil.post(this, url, command, dataList, heads, new RequestCallBack<JSONObject>() {

            @Override
            public void onSuccess(final JSONObject skuBins, String msg) {
                // step returns to 0 before the reply is examined; the batch branches below set it
                // to 1 again when the user goes on.
                step = 0;
                String productDate = "";
                String batchInfo = "";
                if (skuBins.containsKey("Code")) {
                    // Code "2" first asks whether to enter batch data; any other Code opens batch
                    // entry straight away. Both return without touching the bin list.
                    if (skuBins.getString("Code").equalsIgnoreCase("2")) {
                        DialogJst.sendConfrimMessage(ErpOnShelvesActivity.this, "当前仓位商品没有批次信息，是否输入批次信息?", new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                gysLayout.setVisibility(View.GONE);
                                mProductView.initOpen();
                                if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                                    gysEdit.setText("");
                                    gysLayout.setVisibility(View.VISIBLE);
                                }
                                mProductView.setIsChoose(true);
                                setFocus(mProductView.getBatchIdEditer(), true);
                                isHaveBatch = false;
                                step = 1;
                            }
                        }, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                            }
                        });
                    } else {
                        gysLayout.setVisibility(View.GONE);
                        mProductView.initOpen();
                        if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                            gysEdit.setText("");
                            gysLayout.setVisibility(View.VISIBLE);
                        }
                        mProductView.setIsChoose(true);
                        setFocus(mProductView.getBatchIdEditer(), true);
                        isHaveBatch = false;
                        step = 1;
                    }
                    return;
                } else if (skuBins.containsKey("Date")) {
                    batchInfo = "已有";
                    if (!StringUtil.isEmpty(skuBins.getString("BatchId"))) {
                        batchInfo += "生产批次号：" + skuBins.getString("BatchId") + ", ";
                    }
                    if (!StringUtil.isEmpty(skuBins.getString("Date"))) {
                        if (skuBins.getString("Date").contains(" ")) {
                            if (mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)) {
                                productDate = getEndDate(mSkuId, skuBins.getString("Date").substring(0, skuBins.getString("Date").indexOf(" ")));
                                batchInfo += "截止日期：" + productDate + ", ";
                            } else {
                                productDate = skuBins.getString("Date").substring(0, skuBins.getString("Date").indexOf(" "));
                                batchInfo += "生产日期：" + productDate + ", ";
                            }
                        } else {
                            if (mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)) {
                                productDate = getEndDate(mSkuId, skuBins.getString("Date"));
                                batchInfo += "截止日期：" + productDate + ", ";
                            } else {
                                productDate = skuBins.getString("Date");
                                batchInfo += "生产日期：" + productDate + ", ";
                            }
                        }
                    }
                    if (!StringUtil.isEmpty(skuBins.getString("SupplierName")) && _WMSSetting.ProducedBatchWarehouseRules == 2) {
                        batchInfo += "供应商名称：" + skuBins.getString("SupplierName") + ", ";
                    }
                    batchInfo += "是否采用此生产批次?";
                    final String finalProductDate = productDate;
                    // Accepting adopts the offered values, sets step to 1 and calls toBin to send
                    // again; declining just refocuses the bin field.
                    DialogJst.sendConfrimMessage(ErpOnShelvesActivity.this, batchInfo, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (skuBins.containsKey("Date") && !StringUtil.isEmpty(skuBins.getString("Date")) && skuBins.getString("Date").contains(" ")) {
                                producedDate = finalProductDate;
                            } else if (skuBins.containsKey("Date") && !StringUtil.isEmpty(skuBins.getString("Date"))) {
                                producedDate = finalProductDate;
                            }
                            if (_WMSSetting.ProducedBatchWarehouseRules == 2 && skuBins.containsKey("SupplierId")) {
                                supplierId = skuBins.getInteger("SupplierId");
                                supplierName = skuBins.getString("SupplierName");
                            }
                            if (skuBins.containsKey("BatchId") && !StringUtil.isEmpty(skuBins.getString("BatchId"))) {
                                batchId = skuBins.getString("BatchId");
                            }
                            isHaveBatch = false;
                            step = 1;//按确认键
                            toBin();

                        }
                    }, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            setFocus(binEdit);
                        }
                    });
                    return;
                }
                // Normal success: the batch view is closed, and the batch is kept for the next
                // item only while the bin is locked.
                mProductView.setVisibility(View.GONE);
                gysLayout.setVisibility(View.GONE);
                mProductView.reset(false);
                if (!isLockBin) {
                    batchId = "";
                    producedDate = "";
                }
                isHaveBatch = false;//是否有批次信息都清空
                if (!StringUtil.isEmpty(batchId)) {
                    tv_batch_info.setText(String.format("批次号: %s  生产日期: %s  供应商: %s", batchId, producedDate, supplierName));
                } else {
                    tv_batch_info.setText("");
                }
                ErpOnShelvesActivity.this.multipleText.setTag(0);
                ErpOnShelvesActivity.this.multipleText.setText("");
                // Recorded so checkLastSku can prefill this bin for the next scan of the same SKU.
                lastSkuid = mSkuId;
                lastBin = mBinName;
                try {
                    // A reply without sku_items counts as a failure: the unique code is released
                    // and an error shown.
                    if (!skuBins.containsKey("sku_items")) {
                        mSkuSNList.remove(saveSn);
                        DialogJst.showError(mBaseActivity, "操作提示:返回数据异常！", 3);
                        return;
                    }
                    JSONArray array = skuBins.getJSONArray("sku_items");
                    int i, j, qty;
                    JSONObject object = new JSONObject();
                    String binName;
                    // Merges the returned quantities into mBinList. E.g. an item {bin "A1", qty 5}
                    // sets A1's entry to 5, and an unknown bin is appended with its quantity.
                    for (i = 0; i < array.size(); i++) {
                        object = array.getJSONObject(i);
                        binName = object.getString("bin");
                        qty = object.getIntValue("qty");
                        object = null;
                        for (j = 0; j < mBinList.size(); j++) {
                            JSONObject item = mBinList.getJSONObject(j);
                            if (item == null)
                                continue;
                            if (StringUtil.getString(item, "bin", "").equals(binName)) {
                                item.put("qty", qty);
                                object = item;
                            }
                        }
                        // 仓位不在列表中时新增
                        if (object == null) {
                            object = new JSONObject();
                            object.put("bin", binName);
                            object.put("qty", qty);
                            mBinList.add(object);
                        }
                    }
                    showBinList();
                    playEnd();
                    Toast.makeText(ErpOnShelvesActivity.this, "商品上架成功！", Toast.LENGTH_SHORT).show();
                    et_input_sn.setText("");
                    mSn = "";
                    // Focus after success depends on the trigger: SKU scan, quantity (bin step if
                    // a bin is typed, else quantity step), or bin.
                    if (type == 1) {
                        setNextFocus("txtSkuId");
                    } else if (type == 2) {
                        if (!StringUtil.isEmpty(binEdit.getText().toString())) {
                            setNextFocus("txtBin");
                        } else {
                            setNextFocus("txtQty");
                        }
                    } else if (type == 3) {
                        setNextFocus("txtBin");
                    }
                    // A new uuid is made only here, once the reply has been handled.
                    uuid = UUID.randomUUID().toString();
                } catch (Exception e) {
                    MyLog.e("error", e);

                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Releases the unique code so it can be scanned again.
                mSkuSNList.remove(saveSn);
                DialogJst.showError(mBaseActivity, msg, 3);
                // The pack multiple is kept when the bin triggered the save or the bin is locked,
                // so the same SKU can be saved again.
                if (type != 3 && !isLockBin) {
                    ErpOnShelvesActivity.this.multipleText.setTag(0);
                    ErpOnShelvesActivity.this.multipleText.setText("");
                }
                if (type == 1) {
                    skuEdit.setText("");
                    setFocus(skuEdit);
                } else if (type == 2) {
                    qtyEdit.setText("");
                    setFocus(qtyEdit);
                } else if (type == 3) {
                    // A locked bin is kept, and the SKU is cleared instead so the next item can be
                    // scanned.
                    if (!isLockBin) {
                        binEdit.setText("");
                        setFocus(binEdit);
                    } else {
                        skuEdit.setText("");
                        setFocus(skuEdit);
                    }
                }
            }
        });
    }

    private void saveAll(List<Object> para) {
        // Posts box and bin as PurchaseAutoInAndToBinPlus. A reply that cannot be parsed is an
        // error. On success the box field is cleared, the bin too unless locked, and focus returns
        // to the box field.
        JustRequestUtil.post(ErpOnShelvesActivity.this,
                "/app/wms/ToPack/ToBin.aspx?isCombine=" + isZu,
                "PurchaseAutoInAndToBinPlus", para,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object result, String msg) {
                        try {
                            JSONObject json = JSONObject.parseObject(result.toString());
                            if (json == null) {
                                DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫箱号。[PurchaseAutoInAndToBinPlus]", 4);
                                return;
                            }
                            playEnd();
                            Toast.makeText(ErpOnShelvesActivity.this, "上架成功！",
                                    Toast.LENGTH_SHORT).show();

                            pack2Edit.setText("");
                            if (!isLockBin) {
                                binEdit.setText("");
                                mBinName = "";
                            }
                            setNextFocus("pack2Edit");
                        } catch (Exception e) {
                            pack2Edit.setText("");
                            setFocus(pack2Edit);
                            DialogJst.showError(mBaseActivity, e, 4);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        pack2Edit.setText("");
                        setFocus(pack2Edit);
                        DialogJst.showError(mBaseActivity, msg, 3);
                    }
                });
    }

    /**
     * True when the SKU equals the last saved SKU ignoring case, or for any SKU while the bin is
     * locked. It is false when the last SKU, last bin or new SKU is empty, so nothing is prefilled
     * before the first successful save.
     */
    private boolean checkLastSku(String skuCode) {
        if (StringUtil.isEmpty(lastSkuid)) return false;
        if (StringUtil.isEmpty(lastBin)) return false;
        if (StringUtil.isEmpty(skuCode)) return false;

        if (skuCode.equalsIgnoreCase(lastSkuid)) {
            return true;
        } else {
            if (isLockBin) return true;
        }

        return false;
    }

    /**
     * Shows and persists the lock state, then clears bin memory and resets the page, so changing
     * the lock starts a fresh item.
     */
    private void setLockBinTxt(boolean isLock) {
        if (isLock) {
            lockTxt.setImageResource(R.drawable.lock_bin_on);
        } else {
            lockTxt.setImageResource(R.drawable.lock_bin_off);
        }
        lockTxt.setVisibility(View.VISIBLE);
        isLockBin = isLock;
        mSp.addJustSetting("ErpOnShelvesLockBin", String.valueOf(isLockBin));

        // resetLockBin must run first, since reSetPage keeps mBinName while locked.
        resetLockBin();
        reSetPage(false);
    }

    private void resetLockBin() {
        lastSkuid = "";
        lastBin = "";
        binEdit.setText("");
        mBinName = "";

        // Also clears the type "14" lines and bin model, so any collected lines are dropped with
        // the bin.
        defaultBin = "";
        mSkuInfoMap.clear();
        mBinInfoModel = null;
    }

    //解析扫描内容中的箱号，解析失败时直接按原内容处理
    private String getPackId(String code) {
        try {
            // A scan that is not JSON, or JSON without pack_id, is caught and the raw text goes
            // through formatPackId instead.
            ScanModel scan = JSON.parseObject(code,ScanModel.class);
            return formatPackId(scan.pack_id);
        }catch (Exception e){
            e.printStackTrace();
        }
        return formatPackId(code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens are ignored for every request code.
        if (resultCode != RESULT_OK) return;
        // A purchase order picked from the list goes into the field, and Enter is injected half a
        // second later from a background thread so the order handler loads it.
        if(requestCode == 205){
            //采购单
            String poId=data.getStringExtra("poId");
            if(!StringUtil.isEmpty(poId)){
                poidEdit.setText(poId);
                setFocus(poidEdit);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Instrumentation inst = new Instrumentation();
                        inst.sendKeyDownUpSync(KeyEvent.KEYCODE_ENTER);
                    }
                }).start();
            }

        }else if (requestCode == 301) {
            //供应商返回
            String supplier_code = data.getStringExtra("supplyCode");
            String supplier_name = data.getStringExtra("name");
            // Supplier picker reply; the id comes back as a string and is parsed here.
            int supplier_id = Integer.valueOf(data.getStringExtra("supplyId"));
            searchGys(supplier_id, supplier_name, supplier_code);
        } else if (requestCode == 105) {
            if (data == null) return;
            String getSuiteno = data.getStringExtra("skuid");
            if (!StringUtil.isEmpty(getSuiteno)) {
                skuEdit.setText(getSuiteno);
                // Marks the code as chosen so doSkuEnter does not show the multiple-code chooser
                // again for it.
                isChooseSkuCode = true;
                doSkuEnter(getSuiteno, "");
            }
        } else if (requestCode == 110) {
            if (data != null) {
                Bundle b = data.getExtras();
                if (b == null || StringUtil.isEmpty(b.getString("produced_date"))) {
                    return;
                }
                // Batch chosen from the list. In end-date mode the editor shows end_date while
                // producedDate keeps produced_date.
                batchId = b.getString("batch_id");
                producedDate = b.getString("produced_date");
                supplierId = b.getInt("supplier_id");
                supplierName = b.getString("supplier_name");
                gysEdit.setText(supplierName);
                if(mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)){
                    mProductView.setValue(batchId, b.getString("end_date"));
                }else{
                    mProductView.setValue(batchId, producedDate);
                }


                // step is set to 1 before the checks, so the overwrite prompts depend only on
                // isHaveBatch and on the supplier or batch that differ.
                step = 1;
                boolean isChangeYield = true;
                String yieldMsg = "";
                // With the supplier row shown, both supplier and batch are compared; otherwise
                // only the batch is. Without a difference, toBin saves directly.
                if (gysLayout.getVisibility() == View.VISIBLE) {
                    if (step == 1 && isHaveBatch && (supplierId != supplierIdBin || !batchIdBin.equalsIgnoreCase(batchId))) {
                        if(supplierId != supplierIdBin && !batchIdBin.equalsIgnoreCase(batchId)){
                            yieldMsg = "输入的生产批次号和供应商与仓位上该商品已存在的生产批次号和供应商不同，是否确认覆盖?";
                        }else if(supplierId == supplierIdBin && !batchIdBin.equalsIgnoreCase(batchId)){
                            yieldMsg = "输入的生产批次号与仓位上该商品已存在的生产批次号不同，是否确认覆盖?";
                        }else if(supplierId != supplierIdBin && batchIdBin.equalsIgnoreCase(batchId)){
                            yieldMsg = "输入的供应商与仓位上该商品已存在的供应商不同，是否确认覆盖?";
                        }
                    } else {
                        isChangeYield = false;
                    }
                } else {
                    if (step == 1 && isHaveBatch && !batchIdBin.equalsIgnoreCase(batchId)) {
                        yieldMsg = "输入的生产批次号与仓位上该商品已存在的生产批次号不同，是否确认覆盖?";
                    } else {
                        isChangeYield = false;
                    }
                }

                if (isChangeYield) {
                    showConfirmWindow(yieldMsg);
                } else {
                    toBin();
                }
            }
        }else if (requestCode == 101) {
            if (data == null) return;
            // The returned index selects the type entry; its key, wh_id and type replace the
            // current mode before the page is rebuilt and reset.
            int index = StringUtil.toInt(data.getStringExtra("index"));
            JSONObject json =onShelvesTypeArr.getJSONObject(index);
            txt_on_sheleves_position.setText("当前:"+json.getString("text"));
            mToBinType = json.getString("key");
            mWhId = json.getIntValue("wh_id");
            mType =json.getString("type");
            initPage();
            reSetPage(true);
        } else if (requestCode == 100) {
            //上架设置返回
            if (mType.equalsIgnoreCase("4")) {
                // Remembers which settings changed, so the page is reset only when the mode really
                // changed, and work in progress survives an unchanged settings visit.
                boolean inByPOChanged = isInByPO != mSp.getJustSettingBoolean("setting_input_putaway_orders", false);
                boolean shelvesAllChanged = isShelvesAll != mSp.getJustSettingBoolean("shelves_setting_is_all", false);
                boolean inputSnChanged = isInputSn != mSp.getJustSettingBoolean("shelves_setting_input_sn", false);
                isInByPO = mSp.getJustSettingBoolean("setting_input_putaway_orders", false);
                isShelvesAll = mSp.getJustSettingBoolean("shelves_setting_is_all", false);
                isInputGys = mSp.getJustSettingBoolean("setting_input_gys", false);
                isInputSn = _WMSSetting.GetSeriesNumberSku
                        && mSp.getJustSettingBoolean("shelves_setting_input_sn", false);
                isChecked = mSp.getJustSettingBoolean("shelves_setting_sn_check", false);
                layout_sn_check.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // Serial entry forces per-each mode and locks the toggle; turning serial entry off
                // leaves per-each mode as it was.
                zhuTxt.setClickable(!isInputSn);
                if (isInputSn) {
                    isByEach = true;
                }
                qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);
                findViewById(R.id.layout_input_sn).setVisibility(isInputSn ? View.VISIBLE : View.GONE);
                // In whole-box mode the order row is hidden and focus goes to the supplier field
                // or the box field.
                if (isShelvesAll) {
                    poidLayout.setVisibility(View.GONE);
                    incount_order_select_btn.setVisibility(View.GONE);
                    findViewById(R.id.rl_on_shelves_no).setVisibility(View.GONE);
                    findViewById(R.id.on_shelves_num_layout).setVisibility(View.GONE);
                    findViewById(R.id.rl_on_shelves_packet).setVisibility(View.VISIBLE);
                    setBtn.setText("当前:整箱上架");
                    if (isInputGys) {
                        findViewById(R.id.layout_gys).setVisibility(View.VISIBLE);
                        if (isShelvesAll) {
                            setBtn.setText("当前:整箱上架,输入供应商");
                        } else {
                            setBtn.setText("当前:输入供应商");
                        }
                        et_gys.setText("");
                        setFocus(et_gys);
                    } else {
                        findViewById(R.id.layout_gys).setVisibility(View.GONE);
                        setFocus(pack2Edit);
                        if (shelvesAllChanged || inputSnChanged) {
                            reSetPage(false);
                        }
                    }
                } else {
                    findViewById(R.id.rl_on_shelves_no).setVisibility(View.VISIBLE);
                    findViewById(R.id.on_shelves_num_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_on_shelves_packet).setVisibility(View.GONE);
                    packLayout.setVisibility(View.GONE);
                    setBtn.setText("当前:未设定");
                    if (isInputGys && !isInputSn) {
                        poidLayout.setVisibility(View.GONE);
                        incount_order_select_btn.setVisibility(View.GONE);
                        findViewById(R.id.layout_gys).setVisibility(View.VISIBLE);
                        setBtn.setText("当前:输入供应商");
                        et_gys.setText("");
                        setFocus(et_gys);
                    } else if (isInputGys & isInputSn) {
                        poidLayout.setVisibility(View.GONE);
                        incount_order_select_btn.setVisibility(View.GONE);
                        findViewById(R.id.layout_gys).setVisibility(View.VISIBLE);
                        setBtn.setText("当前:输入供应商, 录入序列号");
                        et_gys.setText("");
                        setFocus(et_gys);
                        reSetPage(false);
                    } else if (!isInputGys & isInputSn) {
                        findViewById(R.id.layout_gys).setVisibility(View.GONE);
                        setBtn.setText("当前:录入序列号");
                        setFocus(skuEdit);
                        reSetPage(false);
                        if (isInByPO) {
                            poidLayout.setVisibility(View.VISIBLE);
                            incount_order_select_btn.setVisibility(View.VISIBLE);
                            setBtn.setText("当前:采购入库,录入序列号");
                        } else {
                            poidLayout.setVisibility(View.GONE);
                            incount_order_select_btn.setVisibility(View.GONE);
                        }
                    } else {
                        findViewById(R.id.layout_gys).setVisibility(View.GONE);
                        setFocus(skuEdit);
                        if (shelvesAllChanged || inputSnChanged || inByPOChanged) {
                            reSetPage(false);
                        }
                        if (isInByPO) {
                            poidLayout.setVisibility(View.VISIBLE);
                            incount_order_select_btn.setVisibility(View.VISIBLE);
                            setBtn.setText("当前:采购入库");
                        } else {
                            poidLayout.setVisibility(View.GONE);
                            incount_order_select_btn.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (mType.equalsIgnoreCase("14")) {
                // Type "14" re-reads its _v2 settings and turns serial entry off, so the serial
                // branches below do not run for it.
                boolean inByPOChanged = isInByPO != mSp.getJustSettingBoolean("setting_input_putaway_orders_v2", false);
                boolean shelvesAllChanged = isShelvesAll != mSp.getJustSettingBoolean("shelves_setting_is_all_v2", false);
                isShelvesAll = mSp.getJustSettingBoolean("shelves_setting_is_all_v2", false);
                isInputGys = mSp.getJustSettingBoolean("setting_input_gys_v2", false);
                isInByPO = mSp.getJustSettingBoolean("setting_input_putaway_orders_v2", false);
                isInputSn = false;
                zhuTxt.setClickable(true);
                qtyLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.layout_input_sn).setVisibility(View.GONE);
                if (isShelvesAll) {
                    poidLayout.setVisibility(View.GONE);
                    incount_order_select_btn.setVisibility(View.GONE);
                    findViewById(R.id.rl_on_shelves_no).setVisibility(View.GONE);
                    findViewById(R.id.on_shelves_num_layout).setVisibility(View.GONE);
                    findViewById(R.id.rl_on_shelves_packet).setVisibility(View.VISIBLE);
                    setBtn.setText("当前:整箱上架");
                    if (isInputGys) {
                        findViewById(R.id.layout_gys).setVisibility(View.VISIBLE);
                        setBtn.setText("当前:整箱上架,输入供应商");
                        et_gys.setText("");
                        setFocus(et_gys);
                    } else {
                        findViewById(R.id.layout_gys).setVisibility(View.GONE);
                        setFocus(pack2Edit);
                        if (shelvesAllChanged) {
                            reSetPage(false);
                        }
                    }
                } else {
                    findViewById(R.id.rl_on_shelves_no).setVisibility(View.VISIBLE);
                    findViewById(R.id.on_shelves_num_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_on_shelves_packet).setVisibility(View.GONE);
                    packLayout.setVisibility(View.GONE);
                    setBtn.setText("当前:未设定");
                    if (isInputGys && !isInputSn) {
                        poidLayout.setVisibility(View.GONE);
                        incount_order_select_btn.setVisibility(View.GONE);
                        findViewById(R.id.layout_gys).setVisibility(View.VISIBLE);
                        setBtn.setText("当前:输入供应商");
                        et_gys.setText("");
                        setFocus(et_gys);
                    } else if (isInputGys & isInputSn) {
                        poidLayout.setVisibility(View.GONE);
                        incount_order_select_btn.setVisibility(View.GONE);
                        findViewById(R.id.layout_gys).setVisibility(View.VISIBLE);
                        setBtn.setText("当前:输入供应商, 录入序列号");
                        et_gys.setText("");
                        setFocus(et_gys);
                        reSetPage(false);
                    } else if (!isInputGys & isInputSn) {
                        findViewById(R.id.layout_gys).setVisibility(View.GONE);
                        setBtn.setText("当前:录入序列号");
                        setFocus(skuEdit);
                        reSetPage(false);
                        if (isInByPO) {
                            poidLayout.setVisibility(View.VISIBLE);
                            incount_order_select_btn.setVisibility(View.VISIBLE);
                            setBtn.setText("当前:采购入库,录入序列号");
                        } else {
                            poidLayout.setVisibility(View.GONE);
                            incount_order_select_btn.setVisibility(View.GONE);
                        }
                    } else {
                        findViewById(R.id.layout_gys).setVisibility(View.GONE);
                        setFocus(skuEdit);
                        if (shelvesAllChanged || inByPOChanged) {
                            reSetPage(false);
                        }
                        if (isInByPO) {
                            poidLayout.setVisibility(View.VISIBLE);
                            incount_order_select_btn.setVisibility(View.VISIBLE);
                            setBtn.setText("当前:采购入库");
                        } else {
                            poidLayout.setVisibility(View.GONE);
                            incount_order_select_btn.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies a supplier picked from the list like the header supplier field: it sets all supplier
     * ids and the code, shows the name, and focuses the box or SKU field.
     */
    private void searchGys(int supplierId, String supplierName, String supplierCode) {
        try {
            this.supplierId=supplierId;
            mInputSupplierId = supplierId;
            mSupplierId = supplierId;
            mSupplierCode = supplierCode;
            et_gys.setText(supplierName);
            if(isShelvesAll){
                setFocus(pack2Edit);
            }else{
                setFocus(skuEdit, true);
            }

        } catch (Exception ex) {
            DialogJst.showError(mBaseActivity, ex, 3);
            et_gys.setText("");
            setFocus(et_gys, true);
        }
    }

    private void doSkuEnter (final String skuId, final String skuKey)
    {
		// Loads the SKU's details. Several matching codes open the chooser unless one was just
		// picked. A disabled SKU plays a sound and asks before going on. End-date mode requires a
		// shelf life for batch SKUs. Otherwise the scan continues to doSkuScanSuccess.
		CommonRequest.getSkuImg(this, skuId, skuKey, new CommonRequest.OnSkuLoadListener()
		{
			@Override
			public void onSkuLoaded (AjaxInfo ajaxInfo)
			{
				if (ajaxInfo.IsSuccess)
				{
					final SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;

					if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("skuCodeItems", skuInfo.skuCodeItems.toJSONString());
						intent.putExtras(bundle);
						intent.setClass(ErpOnShelvesActivity.this, ErpSkuListActivity.class);
						startActivityForResult(intent,105);
						setFocusAndSetText(skuEdit,"");
						return;
					}

					isChooseSkuCode = false;
					if (_WMSSetting.EnableProducedBatch)
					{
						mIsEnableProductionBatch = skuInfo.IsEnableProductionBatch;
						mProductionBatchFormat = skuInfo.ProductionBatchFormat;
					}
					if (skuInfo.EnableString.equals("-1"))
					{
						WaveSound.getInstance().playSkuForbidNoMax(mBaseContext);
						DialogJst.sendConfrimMessage(mBaseActivity, "商品禁用,是否继续操作？", new Handler()
						{
							@Override
							public void handleMessage (Message msg)
							{
								super.handleMessage(msg);
								doSkuScanSuccess(skuInfo);
							}
						}, new  Handler(){
							@Override
							public void handleMessage(Message msg){
								super.handleMessage(msg);
								skuEdit.setText("");
							}
						});
					}
					else if (isEndDate&&_WMSSetting.EnableProducedBatch&&skuInfo.IsEnableProductionBatch&&skuInfo.ShelfLife==0)
					{
						// The date is cleared and the scan stops until a shelf life is set for the
						// SKU.
						DialogJst.showError(mBaseActivity,"请先设置保质期",3);
						mProductView.setDate("");
					}
					else
					{
						// isZu follows the scanned SKU's type, so later isCombine parameters come
						// from this SKU rather than from the intent.
						isZu=skuInfo.sku_type.equalsIgnoreCase("combine");
						isSkuInputSn = skuInfo.isSn;
						// Type "3" accepts only unique codes or SKUs with their own serial switch.
						if (mType.equalsIgnoreCase("3"))
						{
							if(!isSkuSN(skuId,"")&&!skuInfo.isSn)
								showToast("请扫描唯一码");
							else
								doSkuScanSuccess(skuInfo);
						}
						else
							doSkuScanSuccess(skuInfo);

					}
				}
				else
				{
					// Shows a default "not found" message when the failure carries no text.
					DialogJst.showError(mBaseActivity, (ajaxInfo.ErrorMsg == null ? "商品信息不存在" : ajaxInfo.ErrorMsg), 3);
					skuEdit.setText("");
				}
			}
		});
		
    }

    private void doSkuScanSuccess(SkuInfo mSkuInfo){
        // In combination mode only combined SKUs are accepted.
        if(isZu && !mSkuInfo.sku_type.equalsIgnoreCase("combine")){
            DialogJst.showError(mBaseActivity,
                    mSkuInfo.SkuId + "非组合装商品", 2);
            skuEdit.setText("");
            return;
        }
        // Keeps the SKU details for setNextFocus, the batch picker and the serial checks.
        this.mSkuInfo = mSkuInfo;
        isBySkuSN = mSkuInfo.IsSkuSN;
        // With series-number SKUs on, a serial SKU is treated as unique-code scanning, so its
        // quantity is 1.
        if (_WMSSetting.GetSeriesNumberSku && mSkuInfo.isSn) {
            isBySkuSN = true;
        }
        mProductView.setBatchEnableAndFormat(mSkuInfo.IsEnableProductionBatch, mSkuInfo.ProductionBatchFormat, mSkuInfo.ExpirationDateFormat);
        // Shows the pack multiple, e.g. SubPackQty 12 shows "X 12", and puts 12 in the tag that
        // save multiplies by. The field is also switched to the SKU id.
        if(_WMSSetting.ProducedBatchSkuPack && mSkuInfo.SubPackQty>0){
            multipleText.setText("X "+mSkuInfo.SubPackQty);
            multipleText.setTag(mSkuInfo.SubPackQty);
            mSkuInfo.ScanSkuId = mSkuInfo.SkuId;
            skuEdit.setText(mSkuInfo.ScanSkuId);
        }
        // Passes the scanned code and the SKU id to the String overload, which does the bin
        // lookup.
        checkSkuEdit(mSkuInfo.ScanSkuId,mSkuInfo.SkuId);
    }

    /**
     * 根据商品条码获取仓位信息
     */
    private void checkSkuEdit(String keyString,int skuId) {
        // Second lookup for the bins of warehouses 2 and 3, or for unique-code SKUs elsewhere. The
        // reply fills mBinWhList and redraws the list, and errors are only printed.
        String subUrl = "/app/wms/ToPack/ToBin.aspx?default_pack_type=" + mToBinType + "&type=&isCombine=" + isZu;
        List<Object> dataList = new ArrayList<Object>();
        dataList.add(keyString);
        // Unique-code SKUs outside warehouses 2 and 3 ask GetSkuBinInfo with the box id. Others
        // ask GetSkuDefectiveBin with the warehouse id.
        if (isBySkuSN && mWhId != 2 && mWhId != 3) {
            dataList.add(mPackId);
            CommonRequest.getCommonRequest(subUrl, "GetSkuBinInfo", dataList, this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle bundle = msg.getData();
                    try {
                        JSONObject resultJsonObj = JSONObject.parseObject(bundle.getString("returnValue"));
                        mBinWhList = resultJsonObj.getJSONArray("sku_bin_items");
                        if (resultJsonObj.containsKey("sku_empty_bin")) {
                            mBinList.add(resultJsonObj.getJSONObject("sku_empty_bin"));
                        }
                        showBinList();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        } else {
            dataList.add(mWhId);
            post(subUrl, "GetSkuDefectiveBin", dataList, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    try {
                        JSONObject resultJsonObj = (JSONObject) ajaxInfo.Obj;
                        mBinWhList = resultJsonObj.getJSONArray("sku_bin_items");
                        // Here sku_empty_bin is read as an array, and only its first element is
                        // added.
                        if (resultJsonObj.containsKey("sku_empty_bin") && resultJsonObj.getJSONArray("sku_empty_bin").size() > 0) {
                            mBinWhList.add(resultJsonObj.getJSONArray("sku_empty_bin").get(0));
                        }
                        showBinList();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
        }
    }

    // 全部上架
    private void saveAll() {
        // Posts all collected type "14" lines as BatchFastToBin; an empty map shows an error and
        // sends nothing.
        if (mSkuInfoMap.size() == 0) {
            DialogJst.showError(this, "上架数据为空!", 2);
            return;
        }

        JSONObject postJObject = new JSONObject();
        // The header bin is taken from whichever line the HashMap iterates first, so lines for
        // several bins share that one name.
        postJObject.put("BinName", (mSkuInfoMap.values().iterator().next()).bin);
        postJObject.put("FastType", "1");
        postJObject.put("Remark", backup_edit.getText().toString());
        postJObject.put("Items", mSkuInfoMap.values());
        // In PO mode the supplier comes from the purchase order, or is left out if no order is
        // loaded; otherwise the header supplier id is sent, 0 if none was chosen.
        if (isInByPO) {
            if (checkPoId != null) {
                postJObject.put("poId", checkPoId.getPo_id());
                postJObject.put("supplierId", checkPoId.getSupplier_id());
            }
        } else {
            postJObject.put("supplierId", mInputSupplierId);
        }
        List<Object> dataList = new ArrayList<Object>();
        dataList.add(postJObject.toJSONString());
        // On success the page is fully reset, including the order and supplier; the collected
        // lines stay in the map until resetLockBin runs.
        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx", "BatchFastToBin", dataList, new RequestCallBack() {
            @Override
            public void onSuccess(Object value, String json) {
                playEnd();
                Toast.makeText(ErpOnShelvesActivity.this, "商品上架成功！", Toast.LENGTH_SHORT).show();
                reSetPage(true);
            }

            @Override
            public void onFailure(int code, String json) {
                DialogJst.showError(mBaseActivity, json, 3);
            }
        });
    }

    protected void showConfirmWindow(String content) {
        // Hides the keyboard, then builds a fresh confirmation popup each time, since both
        // branches inflate a new layout. Confirming calls toBin and closes it; both cancel
        // controls only close it.
        hideInputSoft(gysEdit);
        if (mMPopWindow == null) {
            v = getLayoutInflater().inflate(R.layout.popu_confirm_weight, null);
            mMPopWindow = new MPopWindow(v, this);
            TextView textAlert = (TextView) v.findViewById(R.id.text_content);
            textAlert.setText(content);
            // 点击确定按钮,上架并关闭弹窗
            v.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toBin();
                    mMPopWindow.dismiss();
                }
            });

            v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMPopWindow.dismiss();
                }
            });
            v.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMPopWindow.dismiss();
                }
            });
        } else {
            v = getLayoutInflater().inflate(R.layout.popu_confirm_weight, null);
            mMPopWindow = new MPopWindow(v, this);
            TextView textAlert = (TextView) v.findViewById(R.id.text_content);
            textAlert.setText(content);
            // 点击确定按钮,上架并关闭弹窗
            v.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toBin();
                    mMPopWindow.dismiss();
                }
            });
            v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMPopWindow.dismiss();
                }
            });
            v.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMPopWindow.dismiss();
                }
            });
        }
        // Shows the popup centred on the screen with no offset.
        mMPopWindow.showPop(v, Gravity.CENTER, 0, 0);
    }

	/**
	 * Returns the fixed tag ON_SHELVES_EACH, which this screen supplies in place of the base
	 * class's per-each tag.
	 */
	@Override
	public String getEachTag() {
		return "ON_SHELVES_EACH";
	}
}
