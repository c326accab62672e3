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

public class ErpOnShelvesActivity extends ErpBaseActivity {
    private String mType = "";// 上架类型
    private String mToBinType = "";// 上架到默认类型
    private String mBinName = ""; // 目的储位名称
    private String mPackId = ""; // 箱号ID
    private String mSupplierCode = ""; // 供应商编号
    private Set<Object> mSkuSNList = new HashSet<Object>();
    private JSONArray mBinList = new JSONArray();
    private JSONArray mBinWhList = new JSONArray();
    private String mSkuId = "";
    private String mSkuSN = ""; // 默认批号
    private String lastSkuid = ""; // 最后一次上架的商品编号
    private String lastBin = ""; // 最后一次上架的货位
    private String batchId = "";
    private String producedDate = "";
    private int step = 0;
    private String supplierName = "";
    private int supplierIdBin = 0;

    private String batchIdBin = "";
    /**
     * One random id is made per activity instance and is kept across page resets.
     */
    private String uuid = UUID.randomUUID().toString();

    private Map<String, SkuInfoModel> mSkuInfoMap = new HashMap<>();
    private int mWhId = 4;
    private String mProductionBatchFormat = ""; // 生产批号标准
    private String mSn = "";
    private String mSnSub = "";
    private String mSnNumber = "";

    private JSONObject purchaseObject = null;
    private JSONArray mPOItems = new JSONArray();

    private boolean isPackToBin = false;
    private boolean isLockBin = false;

    private boolean isInit = false;

    private boolean isBySkuSN = false;// 是否按SKU+SN计算批号
    private boolean isByPack = false; // 上架至外箱
    private boolean isZu = false; // 播种至组
    private boolean isInputGys = false; // 是否展示供应商
    private boolean isHaveBatch = false;
    private boolean mIsEnableProductionBatch = false;
    private boolean isChooseSkuCode = false;
    private boolean isEndDate = false;//判断批号是否是结束日期
    private boolean isInputSn = false;//是否串码
    private boolean isChecked = false;//是否启用串码核对功能
    private boolean isSkuInputSn = false;//串码规则商品的是否走商品的串码开关
    private boolean isInByPO = false;//是否采购单上架页面根据串码带出采购单信息
    private boolean isShelvesAll;
    private String defaultBin;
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

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == resetBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The bin lock is released before the page reset, and both run only after
                        // the user confirms.
                        resetLockBin();
                        reSetPage(true);
                    }
                });
            } else if (view == setBtn) {
                Intent intent = new Intent();
                // The type and default pack type are joined with "_". For example, type "4" with
                // no default pack type sends "4_".
                intent.putExtra("type", mType + "_" + mToBinType);
                intent.setClass(ErpOnShelvesActivity.this, ErpShelvesSettingActivity.class);
                // Request codes 100, 101 and 301 tell apart the results of the settings, type-list
                // and supplier screens.
                startActivityForResult(intent, 100);
            } else if (view == btn_speech) {
                if (ContextCompat.checkSelfPermission(ErpOnShelvesActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    AlertHelper.showTipDialog(ErpOnShelvesActivity.this, "请打开应用录音权限，使用语音输入", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // requestPermissions exists only from API 23. Below that, the dialog
                            // is simply dismissed without a request.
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
                bundle.putString("menuJson", onShelvesTypeArr.toJSONString());
                intent.setClass(ErpOnShelvesActivity.this, ErpResultListActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 101);
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            } else if (view == selectSupplierBtn) {
                // 选择供应商
                Intent intent = new Intent();
                // The supplier screen is named by string, so this class has no compile-time
                // reference to it.
                intent.setClassName(ErpOnShelvesActivity.this, "com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity");
                Bundle bundle = new Bundle();
                bundle.putString("from", "js");
                intent.putExtras(bundle);
                startActivityForResult(intent, 301);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_erp_on_shelves);
        // initData reads view fields such as lockTxt, layout_sn_check and mEtSnSub, so the call
        // order here must be kept.
        setUpIat();
        initComponse();
        initData();
        initPage();
    }

    /**
     * 语音使用
     */
    private void setUpIat() {
        mIatUtil = new IatUtil(ErpOnShelvesActivity.this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String results) {
                // Recognized speech is appended to the current text, not written over it.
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
        // The limit falls back to 999999 when the setting is empty; any other value must parse as
        // an integer or Integer.valueOf throws.
        if (TextUtils.isEmpty(mSp.getJustSetting("AUTO_MAX_NUMBER"))) {
            max = 999999;
        } else {
            max = Integer.valueOf(mSp.getJustSetting("AUTO_MAX_NUMBER"));
        }
        // getExtras() returns null when the intent carries no extras, so this screen must be
        // started with at least one extra.
        Bundle bundle = getIntent().getExtras();
        // Only the presence of the "zu" key counts, whatever its value; the same holds for
        // "isInit".
        isZu = bundle.containsKey("zu");
        if (bundle.containsKey("type")) mType = bundle.getString("type");
        if (mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)) isEndDate = true;//开关是否打开
        isInit = bundle.containsKey("isInit");
        if (bundle.containsKey("default_pack_type")) mToBinType = bundle.getString("default_pack_type");
        if (_WMSSetting.BinMultipleSku) {
            setLockBinTxt(mSp.getJustSetting("ErpOnShelvesLockBin").equalsIgnoreCase("true"));
        } else {
            lockTxt.setVisibility(View.INVISIBLE);
        }

        // Types "4" and "14" read separate setting keys, with "14" using the "_v2" set. For "14",
        // isChecked stays false and the SN-check row is left as the layout declares it.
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
        // The packet row is only shown for type "4", even if type "14" turned isShelvesAll on.
        if (isShelvesAll && mType.equals("4")) {
            findViewById(R.id.rl_on_shelves_packet).setVisibility(View.VISIBLE);
        }
        // All three must hold: the warehouse SN setting, the local SN switch and type "4". Any
        // other type never enables SN input.
        isInputSn = _WMSSetting.GetSeriesNumberSku && mSp.getJustSettingBoolean("shelves_setting_input_sn", false) && mType.equals("4");//是否输入串码
        if (isInputGys && mType.equals("4")) {
            layout_gys.setVisibility(View.VISIBLE);
        }
        if (isInputSn && mType.equals("4")) {
            findViewById(R.id.layout_input_sn).setVisibility(View.VISIBLE);
            // SN input forces per-piece scanning and locks the toggle. This has to happen before
            // the isByEach checks below, which pick the icon and hide the quantity row.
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
        qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);

        // 类型3不能选择商品
        selectSkuBtn.setVisibility(mType.equals("3") ? View.GONE : View.VISIBLE);
        // Seeding to a group hides the SKU picker for every type, overriding the type-3 rule
        // above, so this must stay after it.
        if (isZu) {
            onShelevesPositionLayout.setVisibility(View.VISIBLE);
            txt_on_sheleves_position.setText("当前:" + getIntent().getStringExtra("text"));
            selectSkuBtn.setVisibility(View.GONE);
        }
        mEtSnSub.addTextChangedListener(new TextWatcher() { //监听前缀位数长度
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The prefix must be shorter than the digit count. For example, with 8 digits, a
                // ninth typed character cuts the prefix back to 7. Calling setText here re-enters
                // the watcher, but the trimmed length no longer exceeds the limit, so it stops.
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
                // Clearing a leading zero keeps the digit count at 1 or more, so the prefix cut
                // above never gets a negative end index. Setting "" re-enters the watcher once
                // with empty text and stops.
                if (s.toString().startsWith("0")) {//当首位输入为0时，清空
                    mEtSnNumber.setText("");
                }
            }
        });
        mEtSnNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The same rule as the prefix watcher, applied from the other side. For example,
                // prefix "AB" with digits "2" gives 2 > 1, so the digit count is cleared.
                if (isKeyEnter(actionId, event)) {//按下回车时校验位数，并且toast提示
                    if (!StringUtil.isEmpty(mEtSnSub.getText().toString()) && !StringUtil.isEmpty(mEtSnNumber.getText().toString())) {
                        if (mEtSnSub.getText().toString().length() > Integer.parseInt(mEtSnNumber.getText().toString()) - 1) {
                            mEtSnNumber.setText("");
                            showToast("位数必须大于前缀长度");
                        }
                    }

                }
                // Returning true consumes every editor action, including non-Enter ones, so the
                // keyboard action never moves focus on by itself.
                return true;
            }
        });

        mEtSnNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Repeats the Enter check when focus leaves, so a digit count entered without
                // pressing Enter is still validated.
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
        // The onShelevesPositionLayout click serializes this array, so it must be built before
        // that click can happen.
        onShelvesTypeArr = new ContansConfig().getOnShelvesType4ZuArr(_WMSSetting);
    }


}
