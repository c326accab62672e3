/*
 * Runs the screen for receiving stock into a warehouse outside normal orders, in one of three
 * modes set by the "type" intent extra: "pack", "sku" or "bin". A scan in the SKU field goes to
 * setSku, which looks up the item, and then to setQty, which adds it to the SkuScanUtil list
 * behind the swipe-to-delete list view. submit sends one JSON request holding the list, the
 * warehouse, bin, pack number, remark, external document type and maker, and the production batch
 * fields. The server's reply either completes the receipt and resets the screen, or asks for batch
 * data, which sets step to 1 and leads to a second submit. Fields such as step, batchId,
 * producedDate, supplierId and activeWh carry this state between callbacks, and reSet puts them
 * back to their start values.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.tortarel.JustErp.app.wms.customview.OnBatchChangeListener;
import com.tortarel.JustErp.app.wms.customview.ProductView;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.WarehouseInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SkuScanUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WarehouseUtil;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.AlertHelper;
import com.tortarel.JustErp.lib.utils.ListScrollView;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * @discription 其他入库
 */
public class ErpOtherInActivity extends ErpBaseActivity {
    private TextView titleTxt;//操作类型
    private RelativeLayout binSelectBtn;//仓位监听
    private RelativeLayout outTypeBtn;//外部单据类型点击事件
    private RelativeLayout outUserBtn;//外部单据制单人点击事件
    private RelativeLayout outBin;//仓位布局
    private RelativeLayout outPack;//包号布局
    private View qtyLayout;
    private TextView scanText;
    private EditText skuEdit;
    private EditText gysEdit;//供应商
    private EditText qtyEdit;
    private TextView packnoTxt;
    private TextView msgTxt;
    private Button submitBtn;
    private Button resetBtn;
    private EditText packEdit;
    private EditText binEdit;//仓位编辑框
    private TextView whTxt;
    private LinearLayout packLinear;
    private TextView subPackQtyText;
    private EditText backup_edit;
    private ImageView btn_speech;//语音图标
    private IatUtil mIatUtil;//语音操作
    private ErpOtherInListViewAdapter mAdapter;
    private SkuScanUtil mSkuScan = null;
    private String type;
    /**
     * Created once for each activity instance and never reassigned, so every submit from this
     * screen sends the same uuid header.
     */
    private String uuid = UUID.randomUUID().toString();
    /**
     * Filled by loadOutTypeConfig with index and value keys added to each entry. It stays null
     * until that request succeeds, and until then the picker gets an empty menu string.
     */
    private JSONArray config;
    /**
     * Filled by loadUsersConfig with an index added to each entry. It is null until the request
     * succeeds.
     */
    private JSONArray users;
    private TextView outTypeTxt;
    private TextView outTypeValue;
    private TextView outUserTxt;
    private TextView outUserValue;
    private String binId;
    private String binName;
    private String outType;
    private String outUser;
    /**
     * Compared with the entered supplierId and batchId when step is 1 and isHaveBatch is true, to
     * choose which overwrite warning to show. reSet puts both back to 0 and "".
     */
    private int supplierIdBin = 0;//入库仓位供应商
    private String batchIdBin = "";//入库仓位商品生产批次号
    private TextView totalTxt;
    private SwipeMenuListView listLayout;
    private ListScrollView mSvOtherIn;
    /**
     * Typed quantities at or above this value need a confirmation before they are added. Loaded in
     * initValue.
     */
    private int max;
    private ImageView lockTxt;//是否锁定
    private TextView goodsNoTxt;//商品所在位置
    private View gysLayout;//供应商布局
    private String batchId = "";//生产批次
    /**
     * 0 for a first submit and 1 after the server has asked for batch data. It is sent with every
     * submit and set back to 0 as soon as a reply arrives.
     */
    private int step = 0;//是否步骤通过
    private ProductView mProductView;
    private String producedDate = "";
    private int supplierId;//供应商id
    private String supplierName = "";//供应商名称
    /**
     * When true, the entered batch and supplier are checked against the values already on the bin
     * before submitting, and onDateChanged puts producedDate back into the view instead of taking
     * the picked date.
     */
    private boolean isHaveBatch = false;//判断是否有生产批次
    protected MPopWindow mMPopWindow;
    protected View v;
    /**
     * Holds the codes scanned in serial or each mode during the current receipt.
     * mEditActionListener checks it for repeats when serial numbers are activated, and reSet
     * clears it.
     */
    private Set<Object> mSkuSNList=new HashSet<>();
    private boolean isLockBin = false;
    /**
     * Set when a code comes back from the same-style picker (request 105), so setSku does not open
     * the picker again for that code. It is cleared by the next lookup that passes that check.
     */
    private boolean isChooseSkuCode=false;//是否选择了同款滑动listView
    private WarehouseUtil whUtil = null;
    /**
     * Supplies wh_id to submit, which refuses to send while this is null. Set from the first
     * loaded warehouse or from the warehouse picker.
     */
    private WarehouseInfo activeWh = null;

    /**
     * Builds a single red delete item for each row. The menu click listener treats it as index 0.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {

            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());

            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            deleteItem.setWidth(DensityUtil.dp2px(90));
            deleteItem.setTitle("删 除");
            deleteItem.setTitleSize(18);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }
    };

    @Override
    public String getEachTag() {
        return "IN_COUNT_EACH";
    }

    /**
     * 初始化控制
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. type must be read before initValue and reSet branch on it, the views
        // must be bound by initComponse before initValue uses them, and GetWarehouse runs last and
        // resets the list again once warehouses arrive.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_other_in);
        // The launching intent must carry extras with a "type" string, because initValue, reSet
        // and submit call equals on it.
        type = this.getIntent().getExtras().getString("type");
        setUpIat();
        initComponse();
        initValue();
        GetWarehouse();
    }

    /**
     * 语音输入备注
     */
    private void setUpIat() {
        // Recognised speech replaces the whole remark text. Recognition errors are ignored.
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String msg) {
                backup_edit.setText(msg);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * 初始化相关数据
     */
    private void initValue() {
        // Falls back to 999999 when the setting is empty. Otherwise the stored text is parsed, and
        // a non-numeric value makes Integer.valueOf throw.
        max = TextUtils.isEmpty(mSp.getJustSetting("AUTO_MAX_NUMBER")) ? 999999 : Integer.valueOf(mSp.getJustSetting("AUTO_MAX_NUMBER"));
        // "pack" shows the pack-number rows. "bin" hides the warehouse chooser and the submit bar
        // and shows the bin row, because in that mode a bin scan or setQty triggers submit itself.
        if (type.equals("pack")) {
            titleTxt.setText("按箱入库");
            packLinear.setVisibility(View.VISIBLE);
            outPack.setVisibility(View.VISIBLE);
        } else if (type.equals("sku")) {
            titleTxt.setText("按商品入库");
        } else if (type.equals("bin")) {
            titleTxt.setText("按仓位入库");
            binSelectBtn.setVisibility(View.GONE);
            outBin.setVisibility(View.VISIBLE);
            //隐藏提交按钮
            findViewById(R.id.ll_otherin_sub).setVisibility(View.GONE);
        }
        // isByEach comes from the base activity. In each mode every scan counts as one unit, so
        // the quantity row is hidden.
        qtyLayout.setVisibility(!isByEach ? View.VISIBLE : View.GONE);
        //加载外部单据类型和制单人姓名
        loadOutTypeConfig();
        loadUsersConfig();
    }

    /**
     * 初始化控件监听
     */
    private void initComponse() {
        // Binds every view this screen uses. listLayout and mProductView must be bound here before
        // reSet, which runs at the end of this method.
        binSelectBtn = (RelativeLayout) findViewById(R.id.bin_select_btn);
        outTypeBtn = (RelativeLayout) findViewById(R.id.out_type_select_btn);
        outUserBtn = (RelativeLayout) findViewById(R.id.out_user_select_btn);
        outBin = (RelativeLayout) findViewById(R.id.otherin_bin_layout);
        outPack = (RelativeLayout) findViewById(R.id.otherin_pack_layout);
        binSelectBtn.setOnClickListener(btnClick);
        whTxt = (TextView) findViewById(R.id.wh_type);
        qtyLayout = findViewById(R.id.otherin_qty_layout);
        titleTxt = (TextView) findViewById(R.id.top_title);
        scanText = (TextView) findViewById(R.id.search_result_text);
        submitBtn = (Button) findViewById(R.id.otherin_sub_btn);
        resetBtn = (Button) findViewById(R.id.reset_btn);
        skuEdit = (EditText) findViewById(R.id.otherin_sku_edit);
        qtyEdit = (EditText) findViewById(R.id.otherin_qty_edit);
        packnoTxt = (TextView) findViewById(R.id.otherin_packno_txt);
        msgTxt = (TextView) findViewById(R.id.error_info_text);
        packLinear = (LinearLayout) findViewById(R.id.otherin_pack_linear);
        subPackQtyText = (TextView) findViewById(R.id.txt_SubPackQty);
        backup_edit = (EditText) findViewById(R.id.backup_edit);
        btn_speech = (ImageView) findViewById(R.id.btn_speech);
        outTypeTxt = (TextView) findViewById(R.id.out_type_txt);
        outTypeValue = (TextView) findViewById(R.id.out_type_value);
        outUserTxt = (TextView) findViewById(R.id.out_user_txt);
        outUserValue = (TextView) findViewById(R.id.out_user_value);
        binEdit = (EditText) findViewById(R.id.otherin_bin_edit);
        packEdit = (EditText) findViewById(R.id.otherin_pack_edit);
        listLayout = (SwipeMenuListView) findViewById(R.id.incount_inlist_layout);
        totalTxt = (TextView) findViewById(R.id.scan_total_text);
        lockTxt = (ImageView) findViewById(R.id.lock_txt);
        goodsNoTxt = (TextView) findViewById(R.id.on_shelves_no_text);
        gysLayout = findViewById(R.id.incount_gyc_layout);
        mProductView = (ProductView) findViewById(R.id.ProductView);
        gysEdit = (EditText) findViewById(R.id.gys_edit);
        mProductView.setVisibility(View.GONE);
        mSvOtherIn = (ListScrollView) this.findViewById(R.id.sv_other_in);
        listLayout.setMenuCreator(creator);
        listLayout.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item. After the user confirms, the row at position is
                // removed from SkuScanUtil, and the adapter and the running total are refreshed.
                if (index == 0) {//删除功能
                    DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            mSkuScan.removeSkuInfo(position);
                            mAdapter.notifyDataSetChanged();
                            totalTxt.setText("入库清单（" + mSkuScan.getSumQty() + "）");
                        }
                    });
                }
                // Returning false lets the list close the open swipe menu after the click.
                return false;
            }
        });

        listLayout.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        mSvOtherIn.setListView(listLayout);
        addEditChangNumTextListener(qtyEdit);//数量监听
        addEditChangTextListener(skuEdit);//商品编辑框
        addEditChangTextListener(mProductView.getBatchIdEditer());//生产批次号监听
        // zhuTxt belongs to the base activity. switchByeach flips each mode and returns the new
        // state, which decides whether the quantity row is shown.
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchByeach()) {
                    qtyLayout.setVisibility(View.GONE);
                } else {
                    qtyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Flips the bin lock and stores it under ErpOtherInLockBin, so the next launch restores it
        // in initComponse. With the lock on, setQty in bin mode submits straight away when binId
        // is set.
        lockTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockTxt.setVisibility(View.VISIBLE);
                isLockBin = !isLockBin;
                mSp.addJustSetting("ErpOtherInLockBin", String.valueOf(isLockBin));
                if (isLockBin) {
                    lockTxt.setImageResource(R.drawable.lock_bin_on);
                } else {
                    lockTxt.setImageResource(R.drawable.lock_bin_off);
                }
            }
        });
        skuEdit.setOnEditorActionListener(mEditActionListener);//商品输入回车键监听
        //输入框回车键监听
        setNumEditView(qtyEdit, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                final String value = qtyEdit.getText().toString();
                // Empty or non-integer text clears the field and shows a toast, so nothing is
                // added.
                if (StringUtil.isEmpty(value) || !StringUtil.isInteger(value)) {
                    qtyEdit.setText("");
                    showToast("请填写正确的数量！");
                    return;
                }
                // A value at or above max opens a confirmation. Yes applies the quantity, and no
                // clears the field.
                if (Integer.valueOf(value) >= max) {
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            int tempQty = StringUtil.toInt(value);
                            // With ProducedBatchSkuPack on and a visible "X n" label, the typed
                            // number counts cases. For example, label "X 12" and input 3 give 3 *
                            // 12 = 36 units.
                            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
                                tempQty = tempQty * Integer.parseInt(subPackQtyText.getText().toString().replace("X ", ""));
                            }
                            setQty(tempQty);
                        }
                    };
                    Handler handlerElse = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            qtyEdit.setText("");
                        }
                    };
                    DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", handler, handlerElse);
                } else {
                    int tempQty = StringUtil.toInt(value);
                    if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
                        tempQty = tempQty * Integer.parseInt(subPackQtyText.getText().toString().replace("X ", ""));
                    }
                    setQty(tempQty);
                }
            }
        });

        // Handles enter in the pack-number field. A leading dot is removed, so ".P1" becomes "P1",
        // and focus moves to the SKU field. The end sound plays only when a value remains.
        packEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    String value = packEdit.getText().toString().trim();
                    //去掉开头的点
                    if (value.startsWith(".")) {
                        value = value.substring(1);
                        packEdit.setText(value);
                    }
                    if (!StringUtil.isEmpty(value)) {
                        setFocus(skuEdit);
                        playEnd();
                    } else {
                        setFocus(skuEdit);
                    }
                }
                return true;
            }
        });

        // Enter in the bin field. Non-empty text goes to doBinEditInputEnter, which validates the
        // bin and then submits.
        binEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    String value = binEdit.getText().toString().trim();
                    if (!StringUtil.isEmpty(value)) {
                        doBinEditInputEnter();
                    } else {
                        showToast("请扫描仓位");
                    }
                }
                return true;
            }
        });

        /**
         * 供应商
         */
        gysEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    // This local value holds the typed supplier code and hides the uuid field
                    // inside this listener.
                    String uuid = gysEdit.getText().toString();
                    if (StringUtil.isEmpty(uuid)) {
                        DialogJst.showError(mBaseActivity, "供应商不能为空", 3);
                    } else {
                        List<Object> params = new ArrayList<Object>();
                        params.add(uuid);
                        //验证供应商编码
                        post("/app/wms/InCount/InCount.aspx", "CheckSupplierCode", params, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                AjaxInfo info = (AjaxInfo) msg.obj;
                                if (!info.IsSuccess) {
                                    gysEdit.setText("");
                                } else {
                                    try {
                                        JSONObject obj = (JSONObject) info.Obj;
                                        supplierId = obj.getIntValue("id");
                                        if (obj.containsKey("name")) {
                                            gysEdit.setText(obj.getString("name"));
                                        }
                                        //如果是入库，且商品存在生产批次时，判断供应商以及 生产批次是否与当前商品已存在生产批次一致
                                        if (step == 1 && isHaveBatch && (supplierId != supplierIdBin || !batchIdBin.equalsIgnoreCase(batchId))) {
                                            String showMsg = "";
                                            if (supplierId != supplierIdBin && !batchIdBin.equalsIgnoreCase(batchId)) {
                                                showMsg = "输入的生产批次号和供应商与仓位上该商品已存在的生产批次号和供应商不同，是否确认覆盖?";
                                            } else if (supplierId == supplierIdBin && !batchIdBin.equalsIgnoreCase(batchId)) {
                                                showMsg = "输入的生产批次号与仓位上该商品已存在的生产批次号不同，是否确认覆盖?";
                                            } else if (supplierId != supplierIdBin && batchIdBin.equalsIgnoreCase(batchId)) {
                                                showMsg = "输入的供应商与仓位上该商品已存在的供应商不同，是否确认覆盖?";
                                            }
                                            showConfirmWindow(showMsg);
                                        } else if (mProductView.getVisibility() == View.VISIBLE && StringUtil.isEmpty(batchId)) {
                                            DialogJst.showError(mBaseActivity, "操作提示:生产批次号必须填写！", 3);
                                        } else if (mProductView.getVisibility() == View.VISIBLE && producedDate.length() == 0) {
                                            DialogJst.showError(mBaseActivity, "操作提示:生产日期必须填写！", 3);
                                        } else {
                                            submit();
                                        }
                                    } catch (Exception e) {
                                        DialogJst.showError(mBaseActivity, e, 4);
                                        gysEdit.setText("");
                                    }
                                }
                            }
                        });
                    }
                }
                return true;
            }
        });

        mProductView.setOnBatchChangeListener(new OnBatchChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // Keeps batchId in step with every edit of the batch field. submit sends this
                // field, not the view's text.
                batchId = text;
            }

            @Override
            public void onShowMsg(String msg) {
                showToast(msg);
            }

            @Override
            public void onPatternDate() {
                // When the supplier row is shown, the next entry is the supplier, so focus moves
                // there.
                if (gysLayout.getVisibility() == View.VISIBLE) {
                    setFocus(gysEdit);
                }
            }

            @Override
            public void onDateChanged(String text) {
                mProductView.setBg(R.drawable.bg_edittext_white);
                // Without an existing batch, the picked date is taken. With isHaveBatch true, the
                // stored producedDate is written back into the view instead.
                if (!isHaveBatch) {
                    producedDate = text;
                } else {
                    mProductView.setDate(producedDate);
                }
                // Moves to whatever is still missing: the batch first, then the supplier if its
                // row is shown. Otherwise it submits, but only once a date is present.
                if (StringUtil.isEmpty(batchId)) {
                    setFocus(mProductView.getBatchIdEditer());
                } else {
                    if (gysLayout.getVisibility() == View.VISIBLE) {
                        setFocus(gysEdit);
                    } else {
                        if (!StringUtil.isEmpty(producedDate)) {//验证生产日期
                            submit();
                        }
                    }
                }
            }
        });

        mProductView.setGotoList(new ProductView.onBtnGo() {
            @Override
            public void gotoList() {
                // Opens the batch list for the item last looked up (mSkuInfo). Its answer comes
                // back as request 110.
                Intent it = new Intent();
                it.setClass(ErpOtherInActivity.this, ErpBatchIdListActivity.class);
                it.putExtra("skuInfo", mSkuInfo);
                startActivityForResult(it, 110);
            }
        });

        submitBtn.setOnClickListener(btnClick);
        resetBtn.setOnClickListener(btnClick);
        btn_speech.setOnClickListener(btnClick);
        outTypeBtn.setOnClickListener(btnClick);
        outUserBtn.setOnClickListener(btnClick);
        // Creates the first SkuScanUtil and adapter. Scans and setQty depend on both being
        // present.
        reSet(false);
        // The bin lock is offered only when a bin may hold several SKUs. The saved choice is
        // restored, and setLockBinTxt also clears the bin and resets the list.
        if (_WMSSetting.BinMultipleSku) {
            String juStr = mSp.getJustSetting("ErpOtherInLockBin");
            boolean isLockBin = juStr.equalsIgnoreCase("true");
            setLockBinTxt(isLockBin);
        } else {
            lockTxt.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Applies and persists the lock state, clears the bin fields, empties the list with reSet, and
     * shows the matching lock icon.
     */
    private void setLockBinTxt(boolean value) {
        lockTxt.setVisibility(View.VISIBLE);
        isLockBin = value;
        mSp.addJustSetting("ErpOtherInLockBin", String.valueOf(isLockBin));
        resetLockBin();
        reSet(true);
        if (isLockBin) {
            lockTxt.setImageResource(R.drawable.lock_bin_on);
        } else {
            lockTxt.setImageResource(R.drawable.lock_bin_off);
        }
    }

    /**
     * Clears both the bin text and the binId and binName that submit sends.
     */
    private void resetLockBin() {
        binEdit.setText("");
        binId = "";
        binName = "";
    }


    /**
     * 检验扫描仓位
     */
    private boolean doBinEditInputEnter() {
        final String binStr = binEdit.getText().toString().trim();//仓位
        if (!StringUtil.isEmpty(binStr)) {
            List<Object> params = new ArrayList<Object>();
            params.add(binStr);
            //扫描仓位验证
            CommonRequest.getCommonRequest("/app/wms/ToPack/ToPack.aspx", "CheckBin", params, this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle data = msg.getData();
                    // A rejected bin shows the server message, clears the field and keeps focus
                    // there for a rescan.
                    if (!data.getBoolean("IsSuccess")) {
                        DialogJst.showError(mBaseActivity, data.getString("errorMsg"), 3);
                        if (binEdit != null) {
                            binEdit.setText("");
                            setFocus(binEdit);
                        }
                        return;
                    }
                    try {
                        // returnValue is parsed as JSON. A null object means the bin was not
                        // found, and parse errors clear the field like a rejection does.
                        JSONObject objBin = JSONObject.parseObject(data.getString("returnValue"));
                        if (objBin != null) {
                            binId = objBin.getString("bin_id");
                            binName = binStr;
                            submit();
                        } else {
                            DialogJst.showError(mBaseActivity, "找不到仓位", 3);
                        }
                    } catch (Exception e) {
                        DialogJst.showError(mBaseActivity, e.getMessage(), 3);
                        if (binEdit != null) {
                            binEdit.setText("");
                            setFocus(binEdit);
                        }
                    }
                }
            });
        } else {
            showToast("仓位不能为空！");
        }
        return true;
    }


    /**
     * Starts a fresh receipt. It creates a new SkuScanUtil and adapter, clears the inputs, labels
     * and batch state, and hides the batch and supplier rows. binId and binName are left
     * unchanged; only resetLockBin and a new bin scan change them.
     */
    private void reSet(boolean state) {
        mSkuScan = new SkuScanUtil();
        mAdapter = new ErpOtherInListViewAdapter(mBaseContext, mSkuScan.getSkuInfos());
        listLayout.setAdapter(mAdapter);
        // In pack mode the pack number is scanned first, so focus starts there. The other modes
        // start at the SKU field.
        if (type.equals("pack")) {
            setFocus(packEdit);
        } else {
            setFocus(skuEdit);
        }
        setFocus(qtyEdit, false);
        msgTxt.setText("");
        msgTxt.setVisibility(View.GONE);
        skuEdit.setText("");
        qtyEdit.setText("");
        // With the bin lock on, the bin text is kept so later scans go to the same bin.
        if (!isLockBin) {
            binEdit.setText("");
            setFocus(qtyEdit, false);
        }
        mSkuSNList.clear();
        // Puts the batch round-trip back to its first step, so the next submit is treated as new.
        step = 0;
        supplierId = 0;
        supplierIdBin = 0;
        batchIdBin = "";
        batchId = "";
        isHaveBatch = false;
        producedDate = "";
        packEdit.setText("");
        scanText.setText("----");
        totalTxt.setText("入库清单");
        subPackQtyText.setText("");
        subPackQtyText.setVisibility(View.GONE);
        backup_edit.setText("");
        gysEdit.setText("");
        mProductView.reset();
        mProductView.setVisibility(View.GONE);
        gysLayout.setVisibility(View.GONE);
    }

    //通过商品id 获取所在货位
    private void getSkuBinInfo(String skuId) {
        List<Object> params = new ArrayList<Object>();
        params.add(skuId);
        params.add("");
        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx?default_pack_type=&type=init", "GetSkuBinInfo", params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject res, String msg) {
                try {
                    JSONArray data = res.getJSONArray("sku_bin_items");
                    StringBuffer binStr = new StringBuffer();
                    for (int i = 0; i < data.size(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        if (binStr.length() > 0) {
                            binStr.append("、");
                        }
                        binStr.append(obj.getString("bin"));
                    }
                    goodsNoTxt.setText("所在仓位：" + binStr);
                } catch (NumberFormatException e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                DialogJst.showError(mBaseActivity, msg, 4);


            }
        });
    }

    /**
     * 获取仓库信息
     */
    private void GetWarehouse() {
        // On success it stores the warehouse list. An empty list shows an error. Otherwise the
        // first warehouse becomes activeWh, its name fills the label, and the list is reset.
        CommonRequest.getWarehouse(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo resp = (AjaxInfo) msg.obj;
                    if (resp.IsSuccess) {
                        whUtil = (WarehouseUtil) resp.Obj;
                        if (whUtil.WhList.size() == 0) {
                            DialogJst.showError(mBaseActivity, "请先设置仓库后再进行操作!", 2);
                        } else {
                            if (whUtil != null && whUtil.WhList.size() > 0) {
                                WarehouseInfo wh = whUtil.GetFirstWh();
                                if (!StringUtil.isEmpty(wh.Name)) {
                                    whTxt.setText("当前：" + wh.Name);
                                } else {
                                    whTxt.setText("当前：");
                                }
                                activeWh = wh;
                            }
                            reSet(false);
                        }
                    } else {
                        DialogJst.showError(mBaseActivity, resp.ErrorMsg, 3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 通过编码获取sku
     */
    private void setSku(final String scanskuid) {
        try {
            CommonRequest.getSkuInfo(scanskuid, this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    AjaxInfo resp = (AjaxInfo) msg.obj;
                    if (resp.IsSuccess) {
                        final SkuInfo info = (SkuInfo) resp.Obj;
                        // More than one code item means the scan matches several items. The picker
                        // (request 105) chooses one, and its result calls setSku again with
                        // isChooseSkuCode set so this branch is skipped.
                        if (info.skuCodeItems != null && info.skuCodeItems.size() > 1&&!isChooseSkuCode) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("skuCodeItems", info.skuCodeItems.toJSONString());
                            intent.putExtras(bundle);
                            intent.setClass(ErpOtherInActivity.this, ErpSkuListActivity.class);
                            startActivityForResult(intent, 105);
                            setFocusAndSetText(skuEdit, "");
                            return;
                        } else {
                            isChooseSkuCode=false;
                        }
                        if (type.equalsIgnoreCase("sku") && info.sku_type.equalsIgnoreCase("combine")) {//按商品入库时不支持组合装编码
                            setFocusAndSetText(skuEdit, "");
                            setErrorInfo("不支持组合装编码!");
                            return;
                        }
                        if (info.IsSkuSN) {

                        }
                        // Compares with the list's own serial flag, and only once the list has
                        // entries. The first scan decides whether the whole receipt is serial or
                        // not.
                        if (mSkuScan.getSkuInfos().size() > 0 && mSkuScan.isSkuSn != info.IsSkuSN) {
                            setErrorInfo("唯一码和非唯一码不能混合扫，请确认!");
                            msgTxt.setText("唯一码和非唯一码不能混合扫，请确认!");
                            msgTxt.setVisibility(View.VISIBLE);
                            skuEdit.setText("");
                            setFocus(skuEdit);
                            subPackQtyText.setText("");
                            subPackQtyText.setVisibility(View.GONE);
                            return;
                        }
                        // mSkuInfo is also passed to the batch list screen. activeSkuInfo is what
                        // setQty adds.
                        mSkuInfo = info;
                        mSkuScan.activeSkuInfo = info;
                        mProductView.setBatchEnableAndFormat(info.IsEnableProductionBatch, info.ProductionBatchFormat);
                        int qty = info.scanQty;
                        packnoTxt.setText("");
                        //如果不仓位锁定
                        if (!isLockBin) {
                            playEnd();
                        }
                        //是否启用唯一码
                        if (info.IsSkuSN || isByEach) {
                            // In serial or each mode one scan adds one unit.
                            int intQty = 1;
                            // In serial or each mode one scan is one unit. With the pack setting
                            // on and a SubPackQty above 0, a non-serial scan is one case of
                            // SubPackQty units instead.
                            if (!info.IsSkuSN && WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && info.SubPackQty > 0) {
                                intQty = info.SubPackQty;
                            }
                            // Records the code so mEditActionListener can refuse a repeat of it
                            // while serial numbers are activated.
                            mSkuSNList.add(scanskuid);
                            setQty(intQty);
                            // This runs after setQty, which clears the field outside bin mode, so
                            // the field ends up showing 1.
                            qtyEdit.setText("1");
                        } else {
                            // A positive scanQty from the server is added directly. Otherwise the
                            // item stays active and waits for a typed quantity.
                            if (qty > 0) {
                                qtyEdit.setText(String.valueOf(qty));
                                setQty(qty);
                                qtyEdit.setText(String.valueOf(qty));
                            } else {
                                setFocus(qtyEdit);
                                qtyEdit.setText("");
                                setFocus(skuEdit, false);
                                //设置包装
                                if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && info.SubPackQty > 0) {
                                    // The field shows the SkuId and the "X n" label, and the
                                    // quantity handler multiplies the typed number by n.
                                    skuEdit.setText(info.SkuId);
                                    subPackQtyText.setVisibility(View.VISIBLE);
                                    subPackQtyText.setText("X " + info.SubPackQty);
                                } else {
                                    subPackQtyText.setVisibility(View.GONE);
                                    subPackQtyText.setText("");
                                }
                            }
                        }
                        getSkuBinInfo(info.SkuId);
                    } else {
                        // ErrorMsg is written after Message, so when both are present the status
                        // line shows ErrorMsg.
                        if (!StringUtil.isEmpty(resp.Message)) {
                            setErrorInfo(resp.Message);
                            msgTxt.setText(resp.Message);
                        }
                        if (!StringUtil.isEmpty(resp.ErrorMsg)) {
                            setErrorInfo(resp.ErrorMsg);
                            msgTxt.setText(resp.ErrorMsg);
                        }
                        msgTxt.setVisibility(View.VISIBLE);
                        skuEdit.setText("");
                        setFocus(skuEdit);
                        subPackQtyText.setText("");
                        subPackQtyText.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
        }
    }

    /**
     * 设置数量
     */
    private void setQty(int qty) {
        if (qty <= 0 || (qty > StringUtil.MaxInputCount)) {
            msgTxt.setText(R.string.err_number_out);
            msgTxt.setVisibility(View.VISIBLE);
            qtyEdit.setText("");
            setFocus(qtyEdit);
            return;
        }
        // isSkuSn belongs to the list, so once it is set every entry must have quantity 1.
        if (mSkuScan.isSkuSn && qty != 1) {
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
        // On success activeSkuInfo is cleared, so another quantity needs a new scan. On failure
        // the util's Msg is shown and the item stays active.
        if (mSkuScan.appandSkuInfo(mSkuScan.activeSkuInfo)) {
            mAdapter.notifyDataSetChanged();
            mSkuScan.activeSkuInfo = null;
            totalTxt.setText("入库清单（" + mSkuScan.getSumQty() + "）");
        } else {
            msgTxt.setText(mSkuScan.Msg);
            msgTxt.setVisibility(View.VISIBLE);
        }
        // In bin mode each item is received on its own. With the lock on and a validated binId it
        // submits now; otherwise the bin field is cleared so the bin scan, which submits, comes
        // next.
        if (type.equalsIgnoreCase("bin")) {//仓位锁定且仓位有值时直接提交，否则清空仓位重新扫描
            if (isLockBin && !StringUtil.isEmpty(binId)) {
                submit();
            } else {
                setFocusAndSetText(binEdit, "");
            }
        } else {
            qtyEdit.setText("");
            skuEdit.setText("");
            setFocus(skuEdit);
            setFocus(qtyEdit, false);
            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the receipt. It needs a non-empty list and activeWh, plus a batch and date while the
     * batch view is shown. A reply with "Code" asks for batch entry, a reply with "Date" offers an
     * existing batch, and any other reply completes the receipt.
     */
    private void submit() {
        if (mSkuScan.getSkuInfos().size() == 0) {
            showToast("暂无填写数据");
            return;
        }
        HashMap<String, String> snSku = mSkuScan.getSnSku();
        HashMap<String, Integer> skuQty = mSkuScan.getSkuQty();

        if (activeWh == null) {
            showToast("仓库信息为空，不能提交");
            return;
        }
        if (mProductView.getVisibility() == View.VISIBLE && StringUtil.isEmpty(batchId)) {
            DialogJst.showError(mBaseActivity, "操作提示:生产批次号必须填写！", 3);
            return;
        }
        if (mProductView.getVisibility() == View.VISIBLE && producedDate.length() == 0) {
            DialogJst.showError(mBaseActivity, "操作提示:生产日期必须填写！", 3);
            return;
        }
        JSONObject json = new JSONObject();
        json.put("pack_id", packEdit.getText().toString());
        json.put("bin_name", binName);
        json.put("wh_id", activeWh.Wh_id);
        // When the util returns a null map, null is sent for that argument instead of a JSON
        // string.
        json.put("item_arg", skuQty == null ? null : JSONObject.toJSONString(skuQty));
        json.put("skusn_arg", snSku == null ? null : JSONObject.toJSONString(snSku));
        json.put("to_pack", type.equals("pack"));
        json.put("to_bin", type.equals("bin"));
        json.put("remark", backup_edit.getText().toString());
        json.put("out_type", outTypeValue.getText().toString());
        json.put("out_user", outUserValue.getText().toString());
        json.put("batchId", batchId);
        json.put("producedDate", producedDate);
        json.put("supplierId", supplierId);
        json.put("isBatch", true);
        json.put("step", step);
        List<Object> params = new ArrayList<Object>();
        params.add(json.toJSONString());
        HashMap<String, String> header = new HashMap<>();
        header.put("uuid", uuid);
        JustRequestUtil.post(this, "/app/wms/OtherInOut/OtherInCount.aspx", "NewOtherInJSON", params, header, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, String msg) {
                // Cleared on every reply before branching. The branches that need a second round
                // set it back to 1.
                step = 0;
                if (data.containsKey("Code")) {
                    // Code "2" asks the user before opening batch entry. Any other Code value
                    // opens it straight away.
                    if (data.getString("Code").equalsIgnoreCase("2")) {
                        DialogJst.sendConfrimMessage(ErpOtherInActivity.this, "当前仓位商品没有批次信息，是否输入批次信息?", new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                gysLayout.setVisibility(View.GONE);
                                // The supplier row appears only when ProducedBatchWarehouseRules
                                // is 2, and then the supplier field's enter key does the next
                                // submit.
                                mProductView.initIncountOpen();
                                if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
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
                        mProductView.initIncountOpen();
                        if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                            gysLayout.setVisibility(View.VISIBLE);
                        }
                        mProductView.setIsChoose(true);
                        setFocus(mProductView.getBatchIdEditer(), true);
                        isHaveBatch = false;
                        step = 1;
                    }
                } else if (data.containsKey("Date")) {//商品已存在生产批次号、生产日期和供应商名称信息
                    //是否采用已有生产批次
                    String text = "已有";
                    // Builds the offer text from whichever of batch, date and supplier are
                    // present. The date text is cut at its first space, so any time part is
                    // dropped.
                    if (!StringUtil.isEmpty(data.getString("BatchId"))) {
                        text = text + "生产批次号：" + data.getString("BatchId") + ", ";
                    }
                    if (!StringUtil.isEmpty(data.getString("Date"))) {
                        if (data.getString("Date").contains(" ")) {
                            text = text + "生产日期：" + data.getString("Date").substring(0, data.getString("Date").indexOf(" ")) + ", ";
                        } else {
                            text = text + "生产日期：" + data.getString("Date");
                        }
                    }
                    // The supplier is shown only when ProducedBatchWarehouseRules is 2, the same
                    // rule that makes the supplier part of the batch.
                    if (!StringUtil.isEmpty(data.getString("SupplierName")) && _WMSSetting.ProducedBatchWarehouseRules == 2) {
                        text = text + "供应商名称：" + data.getString("SupplierName") + ", ";
                    }
                    text = text + "是否采用此生产批次?";
                    DialogJst.sendConfrimMessage(ErpOtherInActivity.this, text, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Accepting takes over the server's date (cut at the first space),
                            // batch and, under rules 2, supplier. It then sets step 1 and submits
                            // again.
                            if(data.getString("Date").contains(" ")){
                                producedDate =data.getString("Date").substring(0, data.getString("Date").indexOf(" "));
                            } else {
                                producedDate = data.getString("Date");
                            }
                            if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                                supplierId = data.getInteger("SupplierId");
                            }
                            batchId = data.getString("BatchId");
                            step = 1;
                            isHaveBatch = false;
                            submit();
                        }
                    }, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Declining leaves the batch fields unchanged and returns focus to the
                            // bin field.
                            setFocus(binEdit);
                        }
                    });
                } else {
                    // Success clears the batch state and starts a new receipt. pack_id is shown
                    // after reSet, which does not clear packnoTxt, so the new pack number stays
                    // visible.
                    mProductView.setVisibility(View.GONE);
                    gysLayout.setVisibility(View.GONE);
                    mProductView.reset(false);
                    batchId = "";
                    producedDate = "";
                    isHaveBatch = false;
                    reSet(false);
                    if (data.containsKey("pack_id")) {
                        packnoTxt.setText(data.getString("pack_id"));
                    }
                    playEnd();
                    ToastUtil.getInstance().showToast("执行成功！");
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A null data intent is ignored. resultCode is not checked, so any returned data is
        // applied.
        if (data != null) {
            switch (requestCode) {

                case 100://选择仓库
                    // The picker returns JSON with index, wh_id and text, and these build a new
                    // activeWh.
                    JSONObject obj = JSONObject.parseObject(data.getStringExtra("value"));
                    // The picked warehouse replaces activeWh even when its index is 0. Any
                    // index of 0 or above updates the label and empties the list.
                    activeWh = new WarehouseInfo();
                    activeWh.Index = obj.getIntValue("index");
                    activeWh.Wh_id = obj.getIntValue("wh_id");
                    activeWh.Name = obj.getString("text");

                    if (activeWh.Index >= 0) {
                        whTxt.setText("当前：" + activeWh.Name);
                        reSet(false);
                    }
                    break;
                case 101://选择外部单据类型
                    JSONObject obj2 = JSONObject.parseObject(data.getStringExtra("value"));
                    // The chosen text is shown on the label and also stored in outTypeValue, which
                    // submit sends as out_type.
                    outType = obj2.getString("text");
                    outTypeTxt.setText("当前：" + outType);
                    outTypeValue.setText(outType);
                    break;
                case 102://选择外部单据制单人
                    JSONObject obj3 = JSONObject.parseObject(data.getStringExtra("value"));
                    // Stored in outUserValue, which submit sends as out_user.
                    outUser = obj3.getString("text");
                    outUserTxt.setText("当前：" + outUser);
                    outUserValue.setText(outUser);
                    break;
                case 105://选择同款滑动编码
                    String skuCode = data.getStringExtra("skuid");
                    if (!StringUtil.isEmpty(skuCode)) {
                        // The flag is set before setSku, so the lookup does not open the same
                        // picker again.
                        isChooseSkuCode=true;
                        skuEdit.setText(skuCode);
                        setSku(skuCode);
                    }
                    break;
                case 110://选择生产批次号
                    Bundle bundle = data.getExtras();
                    // Applies only when a produced date came back. The batch, date and supplier
                    // are then stored, and the view is filled before the same overwrite checks as
                    // the supplier field.
                    if (bundle != null && !StringUtil.isEmpty(bundle.getString("produced_date"))) {
                        this.producedDate = bundle.getString("produced_date");
                        batchId = bundle.getString("batch_id");
                        producedDate = bundle.getString("produced_date");
                        supplierId = bundle.getInt("supplier_id");
                        supplierName = bundle.getString("supplier_name");
                        gysEdit.setText(supplierName);
                        mProductView.setValue(batchId, producedDate);
                        // With the supplier row shown, batch and supplier are both compared with
                        // the bin's values. Without it, only the batch is compared.
                        if (gysLayout.getVisibility() == View.VISIBLE) {
                            String showMsg = "";
                            if (step == 1 && isHaveBatch && (supplierId != supplierIdBin || !batchIdBin.equalsIgnoreCase(batchId))) {
                                if (supplierId != supplierIdBin && !batchIdBin.equalsIgnoreCase(batchId)) {
                                    showMsg = "输入的生产批次号和供应商与仓位上该商品已存在的生产批次号和供应商不同，是否确认覆盖?";
                                } else if (supplierId == supplierIdBin && !batchIdBin.equalsIgnoreCase(batchId)) {
                                    showMsg = "输入的生产批次号与仓位上该商品已存在的生产批次号不同，是否确认覆盖?";
                                } else if (supplierId != supplierIdBin && batchIdBin.equalsIgnoreCase(batchId)) {
                                    showMsg = "输入的供应商与仓位上该商品已存在的供应商不同，是否确认覆盖?";
                                }
                                showConfirmWindow(showMsg);
                            } else {
                                submit();
                            }
                        } else {
                            if (step == 1 && isHaveBatch && !batchIdBin.equalsIgnoreCase(batchId)) {
                                String showMsg = "";
                                if (batchIdBin.equalsIgnoreCase(batchId)) {

                                } else {
                                    showMsg = "输入的生产批次号与仓位上该商品已存在的生产批次号不同，是否确认覆盖?";
                                }
                                showConfirmWindow(showMsg);
                            } else {
                                submit();
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        titleTxt = null;
        packnoTxt = null;
        msgTxt = null;
        submitBtn = null;
        titleTxt = null;
        skuEdit = null;
        qtyEdit = null;
        packLinear = null;
        resetBtn = null;
        // The speech helper is released, and the content view is replaced with an empty View
        // before the base class finishes.
        mIatUtil.ofDestroy();
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }

    /**
     * Handles enter in the SKU field. The code is formatted and checked, serial repeats are
     * refused while SkuSnActivated is on, and the code is then passed to setSku. Every path
     * returns true, so the key event is consumed.
     */
    TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (isKeyEnter(actionId, event)) {
                String skuid = Utility.formatSkuEx(skuEdit);

                if (v.getId() == skuEdit.getId() && !StringUtil.isEmpty(skuid)) {
                    if (!checkSkuId(skuid))
                        return true;
                    scanText.setText(skuid);

                    //如果启用了唯一码，需要判断不能提交重复的唯一码
                    if (_WMSSetting.SkuSnActivated) {
                        // mSkuSNList only gets codes from the serial or each path of setSku, so
                        // only those scans are caught as repeats.
                        if (mSkuSNList.contains(skuid)) {
                            DialogJst.showError(ErpOtherInActivity.this, "唯一码重复扫描", 3);
                            skuEdit.setText("");
                            return true;
                        }
                    }
                    msgTxt.setText("");
                    msgTxt.setVisibility(View.GONE);
                    setSku(skuid);
                }
            }
            return true;
        }
    };
    /**
     * Dispatches clicks by comparing the view with the stored references. Requests 100, 101 and
     * 102 come back through onActivityResult.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == binSelectBtn) {
                // The warehouse picker needs a loaded, non-empty list from GetWarehouse.
                if (whUtil == null || whUtil.WhList == null || whUtil.WhList.size() == 0) {
                    showToast("请先设置仓库后再进行操作!");
                    return;
                }
                Intent it = new Intent();

                Bundle mbundle = new Bundle();
                mbundle.putString("title", "选择仓库");
                mbundle.putString("menuJson", whUtil.GetToViewListStr());

                it.setClass(ErpOtherInActivity.this, ErpResultListActivity.class);
                it.putExtras(mbundle);
                startActivityForResult(it, 100);
                ErpOtherInActivity.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            } else if (v == submitBtn) {
                submit();
            } else if (v == resetBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        reSet(true);
                    }
                });
            } else if (v == btn_speech) {
                // Without the record-audio permission, a tip dialog is shown. requestPermissions
                // is called only on API 23 or later, where that method exists.
                if (!(ContextCompat.checkSelfPermission(ErpOtherInActivity.this,
                        Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
                    AlertHelper.showTipDialog(ErpOtherInActivity.this, "请打开应用录音权限，使用语音输入", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1246);
                            AlertHelper.dismissTipDialog();
                        }
                    });
                } else {
                    mIatUtil.ofSpeechRecord();
                }
            }
            //选择外部单据类型
            else if (v == outTypeBtn) {
                Intent it = new Intent();

                Bundle mbundle = new Bundle();
                mbundle.putString("title", "选择出库类型");
                // An empty menu string is passed while the type list has not loaded.
                mbundle.putString("menuJson", config != null ? config.toJSONString() : "");

                it.setClass(ErpOtherInActivity.this, ErpResultListActivity.class);
                it.putExtras(mbundle);
                startActivityForResult(it, 101);
            } else if (v == outUserBtn) {
                Intent it = new Intent();

                Bundle mbundle = new Bundle();
                mbundle.putString("title", "选择出入库人员");
                mbundle.putString("menuJson", users != null ? users.toJSONString() : "");

                it.setClass(ErpOtherInActivity.this, ErpResultListActivity.class);
                it.putExtras(mbundle);
                startActivityForResult(it, 102);
            }
        }

    };

    /**
     * @discription 外部单据类型加载
     */
    private void loadOutTypeConfig() {
        // Parses the reply as an array and adds "index" (its position, so the third entry gets 2)
        // and an empty "value" to each entry. A failure is ignored, so config stays null.
        JustRequestUtil.post(this, "/app/wms/otherOut/SetOutTypeAndUser.aspx", "LoadConfig", new ArrayList<Object>(), new RequestCallBack() {
            @Override
            public void onSuccess(Object res, String msg) {
                ErpOtherInActivity.this.config = JSONArray.parseArray(res.toString());
                for (int i = 0; i < ErpOtherInActivity.this.config.size(); i++) {
                    ErpOtherInActivity.this.config.getJSONObject(i).put("index", i);
                    ErpOtherInActivity.this.config.getJSONObject(i).put("value", "");
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {

            }
        });

    }

    /**
     * @discription 制单人加载
     */
    private void loadUsersConfig() {
        // Same as the type load, but only "index" is added. A failure leaves users null.
        JustRequestUtil.post(this, "/app/wms/otherOut/SetOutTypeAndUser.aspx", "LoadCreatorNames", new ArrayList<Object>(), new RequestCallBack() {
            @Override
            public void onSuccess(Object res, String msg) {
                ErpOtherInActivity.this.users = JSONArray.parseArray(res.toString());
                for (int i = 0; i < ErpOtherInActivity.this.users.size(); i++) {
                    ErpOtherInActivity.this.users.getJSONObject(i).put("index", i);
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {

            }
        });

    }

    /**
     * Hides the keyboard from the supplier field and shows a centred confirm popup. Either branch
     * inflates a new layout and creates a new MPopWindow. Confirm submits and then closes the
     * popup, and both cancel views only close it.
     */
    protected void showConfirmWindow(String string) {
        hideInputSoft(gysEdit);
        //更新提示界面
        if (mMPopWindow == null) {
            v = getLayoutInflater().inflate(R.layout.popu_confirm_weight, null);
            mMPopWindow = new MPopWindow(v, this);
            ((TextView) v.findViewById(R.id.text_content)).setText(string);
            v.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                    mMPopWindow.dismiss();
                }
            });
            v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPopWindow.dismiss();
                }
            });
            v.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPopWindow.dismiss();
                }
            });
        } else {
            v = getLayoutInflater().inflate(R.layout.popu_confirm_weight, null);
            mMPopWindow = new MPopWindow(v, this);
            ((TextView) v.findViewById(R.id.text_content)).setText(string);
            v.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                    mMPopWindow.dismiss();
                }
            });
            v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPopWindow.dismiss();
                }
            });
            v.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPopWindow.dismiss();
                }
            });
        }
        mMPopWindow.showPop(v, Gravity.CENTER, 0, 0);
    }
}
