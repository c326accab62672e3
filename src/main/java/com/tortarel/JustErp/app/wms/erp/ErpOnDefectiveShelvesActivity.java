/*
 * Runs a handheld-scanner workflow that puts defective goods onto warehouse bins. It posts the
 * placement to the ToBin server page. A product scan goes through loadSkuInfo, then
 * getSkuBinInfoJson, then checkSkuEdit. From there the item is either saved at once or focus moves
 * to the quantity or bin field. save either asks for production-batch data or records the result
 * and moves focus on through setNextFocus. Fields such as mSkuId, mBinName, mSkuSN, batchId,
 * producedDate, step, lastSkuid and lastBin carry state between these asynchronous callbacks, and
 * reSetPage clears the per-item part. The chosen shelving type (mToBinType, mWhId) decides which
 * server method is called and how bin rows are labelled.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.OnBatchChangeListener;
import com.tortarel.JustErp.app.wms.customview.ProductView;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.AlertHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.nightwhistler.htmlspanner.HtmlSpanner;
import net.nightwhistler.htmlspanner.handlers.TableHandler;

/**
 * Activity holding the whole defective-shelving flow; most state is in fields because each step
 * finishes in a network or dialog callback that runs after the triggering handler has returned.
 */
public class ErpOnDefectiveShelvesActivity extends ErpBaseActivity {
    private TextView titleTxt;
    private TextView goodsNoTxt;
    private TextView moveInTxt;
    private TextView stagSelectTxt;
    private TextView skuNoTxt;
    private TextView binListTxt;
    private TextView msgTxt;
    private TextView packQtyTxt;
    private ImageView btn_speech;
    private Button resetBtn;
    private View packLayout;
    private View qtyLayout;
    private View scanLayout;
    private EditText packEdit;
    private EditText skuEdit;
    private EditText qtyEdit;
    private EditText binEdit;
    private EditText gysEdit;
    private EditText backup_edit; //备注
    // 生产日期
    private ProductView mProductView;
    private TextView  multipleText;// 倍率
    private View gysLayout;
    /*
    提示下上架类型列表
     */
    private JSONArray onShelvesTypeArr;
    private View setBtn;
    /**
     * Warehouse type code, replaced by the chosen type's "wh_id" in onActivityResult; showBinList
     * labels rows "[次]" for 4, "[进]" for 3 and "[销]" for 2, builds batch details only for 1, and
     * checkSkuEdit sends it to GetSkuDefectiveBin.
     */
    private int mWhId = 4;          // 仓库类型
    /**
     * Sent as the default_pack_type query parameter of every ToBin.aspx request and as an argument
     * of GetSkuBinInfoJson; replaced by the "key" of the chosen shelving type.
     */
    private String mToBinType = "defective";   // 上架类型
    /**
     * Bin the next save posts; when it is non-empty a scanned item can be saved straight away, and
     * checkLastSku decides whether it is refilled from lastBin.
     */
    private String mBinName = "";
    private String mPackId = "";
    /**
     * Quantity at or above which the quantity handler asks for confirmation; taken from the
     * AUTO_MAX_NUMBER setting, or 999999 when that setting is empty.
     */
    private int max; // 设定参数-自定义最大值
    /**
     * Codes already shelved as serial numbers since the last reset; a repeat scan of one is
     * refused in the SKU handler, and reSetPage replaces the set.
     */
    private Set<Object> mSkuSNList = new HashSet<>();
    /**
     * Bin rows from GetSkuBinInfo or GetSkuDefectiveBin; after each successful save the returned
     * sku_items are merged into it so the table shows new quantities.
     */
    private JSONArray mBinList = new JSONArray();    // 绑定的仓位列表
    /**
     * Bin rows from GetSkuBinInfoJson, plus the server's suggested empty bin when one is returned;
     * listed before mBinList in showBinList.
     */
    private JSONArray mBinMajorList = new JSONArray();    // 主绑定的仓位列表
    private String mSkuId = "";
    private String mSkuSN = "";

    /**
     * Batch stage sent as "step" with each save: 0 normally, 1 once batch entry was requested or a
     * batch was chosen or accepted; the overwrite checks only run when it is 1.
     */
    private int step = 0;
    /*
     上一个商品  仓位
     */
    private String lastSkuid = "";
    /**
     * Set after each successful save to the SKU and bin just used; checkLastSku compares against
     * them so the next scan can reuse the bin without rescanning it.
     */
    private String lastBin = "";
    private String supplierName = "";//供应商名称
    private String defaultBin;
    private String batchId = "";//生产批次
    private String producedDate = "";//生产日期
    private int supplierId;//供应商编号
    /**
     * Supplier id that the bin already holds, captured when the operator accepts the server's
     * existing batch; compared with supplierId to detect a supplier overwrite.
     */
    private int supplierIdBin = 0;//当前读取得供应商编号
    /**
     * Batch id that the bin already holds, captured with supplierIdBin; compared
     * case-insensitively with batchId to detect a batch overwrite.
     */
    private String batchIdBin = "";//当前读取的生产批次号
    /**
     * True only after the operator accepts the bin's existing batch; while true the date picker is
     * forced back to producedDate and the overwrite checks apply.
     */
    private boolean isHaveBatch; //获取sku数据资料时得到的是否批次
    /**
     * Quantity parsed out of the scanned code by skuScanInfoParse, or 0 when the code carries
     * none; passed on to the bin lookup as the initial quantity.
     */
    private int mQty = 0;                  // 扫描的数量
    /**
     * Set when the scanned product code equals the pack id; save then posts the bin name as skuId
     * and setNextFocus goes straight to the bin field.
     */
    private boolean mPackToBin = false;    // 扫描箱直接上架
    private boolean mBySkuSN = false;      // 箱转仓时此编码为sn 直接上架
    /**
     * When true, checkLastSku reuses the last bin even for a different SKU; persisted through
     * setLockBinTxt under the class name plus "lockBin".
     */
    private boolean mLockBin = false; // 锁定仓位
    /**
     * Set just before reloading a code picked in the SKU list so that loadSkuInfo does not open
     * the list again for the same multi-code product.
     */
    private boolean isChooseSkuCode = false; // 是否已选择

    private boolean isEndDate = false;// 添加截止日期配置

    private boolean isSkuInputSn = false; // 按单个商品sn上货

    private IatUtil mIatUtil;
    protected MPopWindow mMPopWindow;
    protected View v;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initComponse must run before initData, because initData uses qtyLayout, stagSelectTxt
        // and lockTxt, which are only assigned there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_on_defective_shelves);
        // 语音
        setUpIat();
        initComponse();
        initData();
        initValue();
        initPage();
    }

    private void initData() {
        // 处理自定义最大值最小值
        max = TextUtils.isEmpty(mSp.getJustSetting("AUTO_MAX_NUMBER")) ?
                999999 : Integer.valueOf(mSp.getJustSetting("AUTO_MAX_NUMBER"));
        onShelvesTypeArr = new ContansConfig().getOnShelvesTypeArr();
        // isByEach comes from the base activity; in each-item mode the quantity field is hidden
        // and scans are counted one at a time.
        qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);
        if (mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)) {
            isEndDate = true;
        }

        stagSelectTxt.setText("次品暂存位");

        // The lock icon only appears when bins may hold several SKUs; a stored "true"/"false" is
        // restored, a missing value defaults to locked, and setLockBinTxt also resets the page.
        if (_BinMultipleSku) {
            String tmp = mSp.getJustSetting(ErpOnDefectiveShelvesActivity.class.getSimpleName() + "lockBin");
            if (StringUtil.isEmpty(tmp)) {
                setLockBinTxt(true);
            } else {
                setLockBinTxt(tmp.equalsIgnoreCase("true"));
            }
        } else {
            lockTxt.setVisibility(View.INVISIBLE);
        }

    }

    private void setUpIat() {
        // Speech results replace the remark text sent as "remark" with the next save; recognition
        // errors are ignored.
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String resultString) {
                backup_edit.setText(resultString);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    private ImageView lockTxt;

    private void initComponse() {
        multipleText = (TextView) findViewById(R.id.tv_multiple);
        // The tag holds the pack-conversion multiplier as an Integer, 0 meaning none; save casts
        // the tag to int, so every reset below sets it back to the Integer 0.
        multipleText.setTag(0);

        setBtn = findViewById(R.id.off_sheleves_set_btn);

        packLayout = findViewById(R.id.on_shelves_layout);
        qtyLayout = findViewById(R.id.on_shelves_num_layout);

        titleTxt = (TextView) findViewById(R.id.top_title);
        goodsNoTxt = (TextView) findViewById(R.id.on_shelves_no_text);
        moveInTxt = (TextView) findViewById(R.id.on_shelves_out_stock_text);
        stagSelectTxt = (TextView) findViewById(R.id.shelve_stag_select_txt);
        skuNoTxt = (TextView) findViewById(R.id.on_shelves_no_txt);
        binListTxt = (TextView) findViewById(R.id.on_shelves_bin_list_txt);
        msgTxt = (TextView) findViewById(R.id.send_result_text);

        resetBtn = (Button) findViewById(R.id.on_shelves_rest);

        packEdit = (EditText) findViewById(R.id.on_shelves_box_no_edit);
        skuEdit = (EditText) findViewById(R.id.on_shelves_no_edit);
        qtyEdit = (EditText) findViewById(R.id.on_shelves_num_edit);
        binEdit = (EditText) findViewById(R.id.on_shelves_in_edit);
        lockTxt = (ImageView) findViewById(R.id.lock_txt);
        gysEdit = (EditText) findViewById(R.id.gys_edit);
        packQtyTxt = (TextView) findViewById(R.id.on_shelves_pack_qty_text);
        btn_speech = (ImageView) findViewById(R.id.btn_speech);
        backup_edit = (EditText) findViewById(R.id.backup_edit);

        gysLayout = findViewById(R.id.incount_gyc_layout);
        mProductView = (ProductView) findViewById(R.id.ProductView);
        mProductView.setVisibility(View.GONE);
        gysLayout.setVisibility(View.GONE);

        addEditChangTextListener(packEdit);
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(qtyEdit);
        addEditChangTextListener(binEdit);
        addEditChangTextListener(mProductView.getBatchIdEditer());


        btn_speech.setOnClickListener(btnClick);
        resetBtn.setOnClickListener(btnClick);
        setBtn.setOnClickListener(btnClick);
        // Toggles each-item mode through the base class, shows or hides the quantity field to
        // match, and resets the page so no half-entered item carries over.
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchByeach()) {
                    // 逐件上货
                    qtyLayout.setVisibility(View.GONE);
                } else {
                    qtyLayout.setVisibility(View.VISIBLE);
                }
                reSetPage();
            }
        });

        lockTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLockBinTxt(!mLockBin);
            }
        });

        // Runs when the quantity is confirmed. Values at or above max need a confirmation, and
        // cancelling clears the field. Both paths then reject non-integers and pass the number to
        // checkQty. Example: with max 999999, entering 5 goes straight to checkQty(5).
        setNumEditView(qtyEdit, new Handler() {
            public void handleMessage(Message msg) {
                final String value = qtyEdit.getText().toString().trim();
                if (value.length() > 0) {
                    if (StringUtil.isInteger(value) && Integer.valueOf(value) >= max) {
                        DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", new Handler() {
                            public void handleMessage(Message msg) {
                                if (keyView != null) {
                                    keyView.hideKeyboard();
                                }

                                if (!StringUtil.isInteger(value)) {
                                    qtyEdit.setText("");
                                    showToast(R.string.err_number);
                                } else {
                                    int qtyNum = StringUtil.toInt(value, 0);
                                    checkQty(qtyNum);
                                }
                            }
                        }, new Handler() {
                            public void handleMessage(Message msg) {
                                qtyEdit.setText("");
                            }
                        });
                    } else {
                        if (keyView != null) {
                            keyView.hideKeyboard();
                        }

                        if (!StringUtil.isInteger(value)) {
                            qtyEdit.setText("");
                            showToast(R.string.err_number);
                        } else {
                            int qtyNum = StringUtil.toInt(value, 0);
                            checkQty(qtyNum);
                        }
                    }
                } else {
                    showToast("数量信息不能为空！");
                }
            }
        });

        packEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the enter key; only the empty-pack case returns false.
                if (isKeyEnter(actionId, event)) {
                    String pack = packEdit.getText().toString();
                    if (StringUtil.isEmpty(pack)) {
                        showToast("请扫描箱号");
                        setFocus(packEdit);
                        return false;
                    } else {
                        mPackId = pack;
                    }

                    //获取箱内商品信息
                    String url = "/app/wms/ToPack/ToBin.aspx?default_pack_type=" + mToBinType + "&type=";
                    List<Object> values = new ArrayList<Object>();
                    values.add("");
                    values.add(mPackId);
                    JustRequestUtil.post(ErpOnDefectiveShelvesActivity.this, url, "GetSkuBinInfo", values, new RequestCallBack<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject task, String msg) {
                            try {
                                playEnd();

                                showSkuInfo(task);
                                mBinList = task.getJSONArray("sku_bin_items");
                                mSkuId = task.getString("sku_id");
                                defaultBin = task.getString("bin");

                                showBinList();
                                setNextFocus("txtPackId");
                            } catch (Exception ex) {
                                packEdit.setText("");

                                DialogJst.showError(mBaseActivity, ex, 3);
                            }
                        }

                        @Override
                        public void onFailure(int errorNum, String msg) {
                            packEdit.setText("");

                            DialogJst.showError(mBaseActivity, msg, 3);
                        }
                    });
                }
                return true;
            }
        });

        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Product-scan handler: validates the code, detects a scan of the pack itself,
                // rejects repeated serial numbers, then starts the three-step SKU and bin lookup.
                if (isKeyEnter(actionId, event)) {
                    String code = "";
                    String sku = Utility.formatSkuEx(skuEdit, ErpOnDefectiveShelvesActivity.this);
                    if (StringUtil.isEmpty(sku)) {
                        showToast("商品编码不能为空！");
                        setFocus(skuEdit);
                        return true;
                    } else {
                        code = sku;
                    }

                    // checkSkuId belongs to the base activity; when it returns false the scan is
                    // dropped here.
                    if (!checkSkuId(code)) {
                        return true;
                    }
                    //判断当前扫描的是否是箱
                    if (code.equals(String.valueOf(mPackId))) {
                        mPackToBin = true;
                        setNextFocus("txtSkuId");
                    } else {
                        // A composite scan can carry both an id and a quantity; when parsing
                        // returns null the code is kept as scanned and the quantity stays 0.
                        JSONObject json = CommonRequest.skuScanInfoParse(code);
                        int qty = 0;
                        if (json != null) {
                            code = json.getString("SkuId");
                            qty = json.getIntValue("Qty");
                        }

                        // The duplicate check uses the parsed id, while loadSkuInfo below receives
                        // the formatted scan text.
                        if (mSkuSNList.contains(code)) {
                            showToast("唯一码已扫描");
                            skuEdit.setText("");

                            return true;
                        }
                        mQty = qty;

                        loadSkuInfo(sku);
                    }
                }

                return true;
            }
        });

        binEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Bin handler: an empty or non-numeric quantity field counts as 1, so a bare bin
                // scan posts save(1, 3); type 3 means a failed save clears the bin field.
                if (isKeyEnter(actionId, event)) {
                    String bin = "";
                    String binText = binEdit.getText().toString().trim();
                    if (!StringUtil.isEmpty(binText)) {
                        bin = binText;
                    } else {
                        showToast("请扫描仓位");
                        return true;
                    }

                    String qtyNum = qtyEdit.getText().toString();
                    int qty = StringUtil.isInteger(qtyNum) ? StringUtil.toInt(qtyNum) : 1;

                    mBinName = bin;
                    hideInputSoft(binEdit);
                    save(qty, 3);
                }

                return true;
            }
        });

        mProductView.setOnBatchChangeListener(new OnBatchChangeListener() {
            @Override
            public void onTextChanged(String msg) {
                batchId = msg;
            }

            @Override
            public void onShowMsg(String msg) {
                showToast(msg);
            }

            @Override
            public void onPatternDate() {
                // After a date pattern is completed, focus moves on to the supplier field if it is
                // shown.
                if (gysLayout.getVisibility() == View.VISIBLE) {
                    setFocus(gysEdit);
                }
            }

            @Override
            public void onDateChanged(String msg) {
                mProductView.initOpen();
                // With no accepted existing batch the entered date is kept and compared with today
                // as yyyyMMdd numbers. In end-date mode a date before today is warned about,
                // otherwise a date after today. The warnings do not block saving. With an accepted
                // batch the view is reset to that batch's date.
                if (!isHaveBatch) {
                    producedDate = msg;
                    // 高级商品判断输入的日期是否大于当前日期
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    String mm = sdf.format(new Date());
                    String dateM = msg.replaceAll("-", "");
                    if (isEndDate) {
                        if (Long.valueOf(mm) > Long.valueOf(dateM)) {
                            showToast("录入截止日期时不能小于当天");
                        }
                    } else {
                        if (Long.valueOf(mm) < Long.valueOf(dateM)) {
                            showToast("录入生产日期时不能大于当天");
                        }
                    }
                } else {
                    mProductView.setDate(producedDate);
                }
                // Next step after a date: ask for the batch id if it is missing, else the supplier
                // if that field is shown, else submit through toBin once a date is present.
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

        // Opens the batch history for the current SKU; the chosen batch returns under request code
        // 110.
        mProductView.setGotoList(new ProductView.onBtnGo() {
            @Override
            public void gotoList() {
                Intent intent = new Intent();
                intent.setClass(ErpOnDefectiveShelvesActivity.this, ErpBatchIdListActivity.class);
                intent.putExtra("skuInfo", mSkuInfo);
                startActivityForResult(intent, 110);
            }
        });

        gysEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Supplier handler: CheckSupplierCode turns the typed code into an id and name. If
                // an existing batch was accepted (step 1 and isHaveBatch) and the supplier or
                // batch differs from the bin's, a confirmation names which one differs. Otherwise
                // it submits through toBin.
                if (isKeyEnter(actionId, event)) {
                    String supplierCode = gysEdit.getText().toString();
                    if (StringUtil.isEmpty(supplierCode)) {
                        DialogJst.showError(mBaseActivity, "供应商不能为空", 3);
                    } else {
                        List<Object> values = new ArrayList<Object>();
                        values.add(supplierCode);
                        post("/app/wms/InCount/InCount.aspx", "CheckSupplierCode", values, new Handler() {
                            public void handleMessage(Message msg) {
                                AjaxInfo ajax = (AjaxInfo) msg.obj;
                                if (ajax.IsSuccess) {
                                    try {
                                        JSONObject task = (JSONObject) ajax.Obj;
                                        supplierId = task.getIntValue("id");
                                        if (task.containsKey("name")) {
                                            gysEdit.setText(task.getString("name"));
                                        }
                                        if (step == 1 && isHaveBatch && (supplierId != supplierIdBin || !batchIdBin.equalsIgnoreCase(batchId))) {
                                            String msgTxt = "";
                                            if (supplierId != supplierIdBin && !batchIdBin.equalsIgnoreCase(batchId)) {
                                                msgTxt = "输入的生产批次号和供应商与仓位上该商品已存在的生产批次号和供应商不同，" +
                                                        "是否确认覆盖?";
                                            } else if (supplierId == supplierIdBin && !batchIdBin.equalsIgnoreCase(batchId)) {
                                                msgTxt = "输入的生产批次号与仓位上该商品已存在的生产批次号不同，" +
                                                        "是否确认覆盖?";
                                            } else if (supplierId != supplierIdBin && batchIdBin.equalsIgnoreCase(batchId)) {
                                                msgTxt = "输入的供应商与仓位上该商品已存在的供应商不同，" +
                                                        "是否确认覆盖?";
                                            }
                                            showConfirmWindow(msgTxt);
                                            return;
                                        } else {
                                            toBin();
                                        }
                                    } catch (Exception ex) {
                                        DialogJst.showError(mBaseActivity, ex, 4);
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

    }

    /**
     * Loads SKU details. A product with several codes that has not been picked yet opens the SKU
     * list (request 105) and clears the field; onActivityResult calls back here with the chosen
     * code and isChooseSkuCode set. Otherwise the details are stored and the bin lookup is
     * started.
     */
    private void loadSkuInfo(final String code) {
        CommonRequest.getSkuInfo(ErpOnDefectiveShelvesActivity.this, code, new CommonRequest.OnSkuLoadListener() {
            public void onSkuLoaded(AjaxInfo ajax) {
                if (ajax.IsSuccess) {
                    SkuInfo skuInfo = (SkuInfo) ajax.Obj;

                    if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                        Intent intent = new Intent();
                        intent.setClass(ErpOnDefectiveShelvesActivity.this, ErpSkuListActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("skuCodeItems", skuInfo.skuCodeItems.toJSONString());
                        intent.putExtras(bundle);

                        startActivityForResult(intent, 105);

                        setFocusAndSetText(skuEdit, "");
                    } else {
                        skuEdit.setText(skuInfo.SkuId);
                        isChooseSkuCode = false;
                        //记录当前选中skuinfo
                        mSkuInfo = skuInfo;
                        mBySkuSN = skuInfo.IsSkuSN;
                        //是否有折算
                        if(WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && skuInfo.SubPackQty > 0){
                            multipleText.setText("X "+skuInfo.SubPackQty);
                            multipleText.setTag(skuInfo.SubPackQty);
                            skuInfo.ScanSkuId = skuInfo.SkuId;
                            skuEdit.setText(skuInfo.ScanSkuId);
                        }
                        // A product flagged for per-item serial entry is always handled as a
                        // serial scan, one unit per scan.
                        isSkuInputSn = skuInfo.isSn;
                        if (isSkuInputSn) {
                            mBySkuSN = true;
                        }

                        // In end-date mode a batch-managed product with a shelf life of 0 is
                        // stopped here and its date cleared; in every other case the bin lookup
                        // continues and the batch field format is applied.
                        if (isEndDate && _WMSSetting.EnableProducedBatch && skuInfo.IsEnableProductionBatch && skuInfo.ShelfLife == 0) {
                            DialogJst.showError(mBaseActivity, "请先设置保质期", 3);
                            mProductView.setDate("");
                        } else {
                            // Both the scanned id and the resolved SkuId are passed, because the
                            // GetSeriesNumberSku setting decides which of them is sent to the
                            // server.
                            getSkuBinInfoJson(skuInfo.ScanSkuId, mQty, skuInfo.SkuId);
                            //商品信息接口获取的生产批次管理与预计临期全局设置联动处理
                            mProductView.setBatchEnableAndFormat(skuInfo.IsEnableProductionBatch, skuInfo.ProductionBatchFormat, skuInfo.ExpirationDateFormat);
                        }
                    }
                } else {
                    DialogJst.showError(mBaseActivity, ajax.ErrorMsg, 3);
                    skuEdit.setText("");
                }
            }
        });
    }

    /**
     * Second bin lookup, reached from getSkuBinInfoJson with the resolved SKU id as newSkuId.
     * Serial products ask GetSkuBinInfo with the pack id, while others ask GetSkuDefectiveBin with
     * mWhId. Both paths fill mBinList, decide the quantity and bin, then save or move focus.
     */
    private void checkSkuEdit(final String code, final int newQty, final String newSkuId) {
        String url = "/app/wms/ToPack/ToBin.aspx?default_pack_type=" + mToBinType + "&type=";
        List<Object> values = new ArrayList<Object>();

        // The resolved SKU id is sent when GetSeriesNumberSku is on, otherwise the code as
        // scanned.
        values.add(_WMSSetting.GetSeriesNumberSku ? newSkuId:code);

        if (mBySkuSN) {// 箱转仓时此编码为sn 直接上架
            values.add(mPackId);
            CommonRequest.getCommonRequest(url, "GetSkuBinInfo", values, ErpOnDefectiveShelvesActivity.this, new Handler() {
                public void handleMessage(Message msg) {
                    Bundle data = msg.getData();

                    boolean isSuccess = data.getBoolean("IsSuccess");

                    if (isSuccess) {
                        try {
                            JSONObject returnValue = JSONObject.parseObject(data.getString("returnValue"));

                            // When the response has fromPackQty, it is shown in brackets next to
                            // the pack quantity label.
                            if (returnValue.containsKey("fromPackQty")) {
                                String fromPackQty = returnValue.getString("fromPackQty");
                                packQtyTxt.setText("(" + fromPackQty + ")");
                            }

                            showSkuInfo(returnValue);
                            mBinList = returnValue.getJSONArray("sku_bin_items");
                            mSkuId = returnValue.getString("sku_id");
                            defaultBin = returnValue.getString("bin");
                            // 仓位
                            StringBuffer totalBin = new StringBuffer();
                            for (int i = 0; i < mBinList.size(); i++) {
                                JSONObject itemBin = mBinList.getJSONObject(i);

                                if (totalBin.length() > 0) {
                                    totalBin.append("、");
                                }
                                totalBin.append(itemBin.getString("bin"));
                            }

                            // 是否序列号商品
                            boolean isSN = CommonRequest.isSkuSN(code, returnValue.getString("num_sku_id"));

                            // 非序列号商品
                            if (!isSN) {
                                mSkuSN = "";
                            }

                            // 数量
                            int returnQty = newQty;

                            // Non-serial items in quantity mode keep newQty. Serial,
                            // per-item-serial or each-item scans count as 1. Serial codes are also
                            // added to mSkuSNList so they cannot be shelved twice. Example:
                            // each-item mode with a parsed quantity of 5 still posts 1.
                            if (!isSN && !isByEach && !isSkuInputSn) {
                                if (mSkuSN != "") {
                                    mSkuSN = "";
                                }
                            } else {
                                if (isSN || isSkuInputSn) {
                                    mSkuSNList.add(code);
                                    mSkuSN = code;
                                }
                                returnQty = 1;
                            }

                            // The last bin is reused for the same SKU, or for any SKU while
                            // locked; otherwise both the current and remembered bin are cleared.
                            if (checkLastSku(mSkuId)) {
                                mBinName = lastBin;
                            } else {
                                mBinName = "";
                                lastBin = "";
                            }
                            binEdit.setText(mBinName);

                            // With a known bin and a positive quantity the item is saved at once
                            // as a scan (type 1); otherwise the bins are listed and the operator
                            // continues by hand.
                            if (!mBinName.equals("") && returnQty > 0) {
                                save(returnQty, 1);
                            } else {
                                showBinList();

                                if (returnQty > 0) {
                                    qtyEdit.setText(String.valueOf(returnQty));
                                }
                                setNextFocus("txtSkuId");

                            }
                        } catch (Exception e) {
                            skuEdit.setText("");
                            DialogJst.showError(mBaseActivity, e, 3);
                        }
                    } else {
                        DialogJst.showError(mBaseActivity, data.getString("errorMsg"), 3);
                        skuEdit.setText("");
                        multipleText.setText("");
                        multipleText.setTag(0);
                    }
                }
            });
        } else {
            // Non-serial path; mBySkuSN is already false here, so the serial test below depends
            // only on isSN, isByEach and isSkuInputSn.
            values.add(mWhId);
            post(url, "GetSkuDefectiveBin", values, new Handler() {
                public void handleMessage(Message msg) {
                    AjaxInfo ajax = (AjaxInfo) msg.obj;
                    if (ajax.IsSuccess) {
                        try {
                            JSONObject task = (JSONObject) ajax.Obj;

                            if (task.containsKey("fromPackQty")) {
                                String fromPackQty = task.getString("fromPackQty");
                                packQtyTxt.setText("(" + fromPackQty + ")");
                            }

                            showSkuInfo(task);
                            mBinList = task.getJSONArray("sku_bin_items");
                            mSkuId = task.getString("sku_id");
                            defaultBin = task.getString("bin");
                            // 仓位
                            StringBuffer totalBin = new StringBuffer();
                            for (int i = 0; i < mBinList.size(); i++) {
                                JSONObject itemBin = mBinList.getJSONObject(i);

                                if (totalBin.length() > 0) {
                                    totalBin.append("、");
                                }
                                totalBin.append(itemBin.getString("bin"));
                            }

                            // 是否序列号商品
                            boolean isSN = CommonRequest.isSkuSN(code, task.getString("num_sku_id"));

                            // 非序列号商品
                            if (!isSN) {
                                mSkuSN = "";
                            }

                            // 数量
                            int returnQty = newQty;

                            // Same quantity rule as the serial path: serial or each-item scans
                            // become 1 and serial codes are remembered.
                            if (!isSN && !isByEach && !mBySkuSN && !isSkuInputSn) {
                                if (mSkuSN != "") {
                                    mSkuSN = "";
                                }
                            } else {
                                if (isSN || mBySkuSN || isSkuInputSn) {
                                    mSkuSNList.add(code);
                                    mSkuSN = code;
                                }
                                returnQty = 1;
                            }

                            if (checkLastSku(mSkuId)) {
                                mBinName = lastBin;
                            } else {
                                mBinName = "";
                                lastBin = "";
                            }
                            binEdit.setText(mBinName);

                            if (!mBinName.equals("") && returnQty > 0) {
                                save(returnQty, 1);
                            } else {
                                showBinList();

                                if (returnQty > 0) {
                                    // mBinName is empty in this branch, so checkQty with a valid
                                    // quantity moves focus on to the bin field.
                                    qtyEdit.setText(String.valueOf(returnQty));
                                    setFocus(qtyEdit);

                                    checkQty(returnQty);
                                } else {
                                    setNextFocus("txtSkuId");
                                }
                            }
                        } catch (Exception e) {
                            skuEdit.setText("");
                            DialogJst.showError(mBaseActivity, e, 4);
                        }
                    } else {
                        skuEdit.setText("");
                        multipleText.setText("");
                        multipleText.setTag(0);
                    }
                }
            });
        }
    }

    /**
     * Routes focus after each step. The argument names the step just finished: "txtPackId",
     * "txtSkuId", "txtQty" or "txtBin".
     */
    private void setNextFocus(String currentView) {
        if (currentView.equals("txtPackId")) {
            skuEdit.setText("");
            setFocus(skuEdit);
        } else if (currentView.equals("txtSkuId")) {
            // After a product scan: whole-pack shelving goes to the bin. Serial or each-item scans
            // go to the bin when none is known, or back to the product field when one is. Quantity
            // mode goes to the quantity field.
            if (mPackToBin) {
                binEdit.setText("");
                setFocus(binEdit);
            } else {
                if (mBySkuSN || isByEach || mSkuSN != "") {
                    if (StringUtil.isEmpty(mBinName)) {
                        binEdit.setText("");
                        setFocus(binEdit);
                    } else {
                        skuEdit.setText("");
                        setFocus(skuEdit);
                    }
                } else {
                    qtyEdit.setText("");
                    setFocus(qtyEdit);
                }
            }
        } else if (currentView == "txtQty") {
            binEdit.setText("");
            setFocus(binEdit);
        } else if (currentView == "txtBin") {
            // After a bin save, serial and each-item modes keep going with the next scan. Quantity
            // mode resets the page for the next item.
            if (mBySkuSN || isByEach || isSkuInputSn) {
                skuEdit.setText("");
                setFocus(skuEdit);
            } else {
                reSetPage();
            }
        }
    }

    /**
     * Clears everything about the current item, its batch and its bins, but keeps lastSkuid and
     * lastBin, so bin reuse survives a reset; resetLockBin clears those. initPage then refocuses
     * the product field.
     */
    private void reSetPage() {
        mBinName = "";
        mPackId = "";
        isHaveBatch = false;
        mSkuSNList = new HashSet<Object>();
        mBinList = new JSONArray();
        mSkuId = "";
        mSkuSN = "";
        step = 0;
        supplierId = 0;
        supplierIdBin = 0;
        batchIdBin = "";
        batchId = "";
        producedDate = "";

        skuEdit.setText("");
        qtyEdit.setText("");
        backup_edit.setText("");

        setFocus(packEdit, false);
        setFocus(binEdit, false);
        setFocus(qtyEdit, false);
        setFocus(skuEdit, false);

        goodsNoTxt.setText("------");
        goodsNoTxt.setTextColor(getResources().getColor(R.color.black_text));
        cleanSkuInfo();
        //求和清零
        moveInTxt.setText("0");
        binListTxt.setText("");
        packQtyTxt.setText("(0)");
        gysEdit.setText("");

        mProductView.reset();
        mProductView.setVisibility(View.GONE);
        gysLayout.setVisibility(View.GONE);
        initPage();
    }

    private void resetLockBin() {
        lastSkuid = "";
        lastBin = "";
        binEdit.setText("");
    }

    // 显示仓位
    private void showBinList() {
        binListTxt.setText("");

        StringBuffer totalBin = new StringBuffer();
        StringBuffer sbOthervalues = new StringBuffer();
        Map<String, String> skuBinKV = new TreeMap<String, String>();
        Map<String, String> inBinKV = new TreeMap<String, String>();
        List<String> binAry = new ArrayList<String>();

        // With no bin rows at all the table stays empty and the count becomes (0); the header
        // below shows the bound default bin or asks the operator to choose one.
        if ((mBinMajorList == null || mBinMajorList.size() <= 0)
                && (mBinList == null || mBinList.size() <= 0)) {
            if(!StringUtil.isEmpty(defaultBin)){
                totalBin.append("绑定仓位：" + defaultBin);
            }else{
                totalBin.append("请自行选择仓位");
            }
        } else {
            if (mBinMajorList != null && mBinMajorList.size() > 0) {
                for (int i = 0; i < mBinMajorList.size(); i++) {
                    JSONObject item = mBinMajorList.getJSONObject(i);
                    if (item.containsKey("bin")) {
                        String isempty = "";
                        // Rows the server marks as empty bins get a "[空]" prefix.
                        if (StringUtil.getBooleanValue(item, "isEmptyBin", false)) {
                            isempty = "[空]";
                        }
                        // With per-bin batches enabled, rows that have a batchId get extra lines
                        // with the batch id, its end date from getEndDate and the supplier; rows
                        // without one stay on one line.
                        if (_WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin) {
                            String batchInfo = StringUtil.getString(item, "batchId", "");
                            if (batchInfo.length() > 0) {
                                batchInfo = "<br/>" + StringUtil.getString(item, "batchId", "-")
                                        + " , " + getEndDate(mSkuId, StringUtil.getString(item, "created", "-")) + "<br/>"
                                        + StringUtil.getString(item, "supplierName", "-");
                            }
                            // In simplified-pack mode a non-empty binType prefixes the bin with
                            // "[存]" for "Pack" and "[拣]" for any other value.
                            if (_WMSSetting.WmsSimplifyPack && item.containsKey("binType") && !StringUtil.isEmpty(item.getString("binType"))) {
                                binAry.add(isempty + "[" + (item.getString("binType").equals("Pack") ? "存" : "拣") + "]" + item.getString("bin") + "(" + item.getString("qty") + ")" + batchInfo);
                            } else {
                                binAry.add(isempty + item.getString("bin") + "(" + item.getString("qty") + ")" + batchInfo);
                            }
                        } else {
                            if (_WMSSetting.WmsSimplifyPack && item.containsKey("binType")) {
                                binAry.add(isempty + "[" + (item.getString("binType").equals("Pack") ? "存" : "拣") + "]" + item.getString("bin") + "(" + item.getString("qty") + ")");
                            } else {
                                binAry.add(isempty + item.getString("bin") + "(" + item.getString("qty") + ")");
                            }
                        }
                    }
                }
            }

            if (mBinList != null && mBinList.size() > 0) {
                for (int i = 0; i < mBinList.size(); i++) {
                    JSONObject item = mBinList.getJSONObject(i);
                    // Only warehouse type 1 adds batch details, using getProductDate; other types
                    // list bin and quantity only. Keys go into a TreeMap, so a bin name that
                    // repeats keeps only its last row.
                    if (mWhId == 1) {
                        String batchInfo = StringUtil.getString(item, "batchId", "");
                        if (batchInfo.length() > 0) {
                            batchInfo = "<br/>" + StringUtil.getString(item, "batchId", "-")
                                    + " , " + getProductDate(mSkuId, StringUtil.getString(item, "created", "-")) + "<br/>"
                                    + StringUtil.getString(item, "supplierName", "-");
                        }
                        if (_WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin) {
                            if (_WMSSetting.WmsSimplifyPack && item.containsKey("binType")) {
                                skuBinKV.put("[" + (item.getString("binType").equals("Pack") ? "存" : "拣") + "]" + item.getString("bin"), "(" + item.getString("qty") + ")" + batchInfo);
                            } else {
                                skuBinKV.put(item.getString("bin"), "(" + item.getString("qty") + ")" + batchInfo);
                            }

                        } else {
                            if (_WMSSetting.WmsSimplifyPack && item.containsKey("binType")) {
                                skuBinKV.put("[" + (item.getString("binType").equals("Pack") ? "存" : "拣") + "]" + item.getString("bin"), "(" + item.getString("qty") + ")");
                            } else {
                                skuBinKV.put(item.getString("bin"), "(" + item.getString("qty") + ")");
                            }
                        }
                    } else {
                        skuBinKV.put(item.getString("bin"), "(" + item.getString("qty") + ")");
                    }
                }

                // 按仓位名称排序
                for (Iterator iterator = StringUtil.sortMapByKey(skuBinKV).entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // Types 4, 3 and 2 list every bin with their label; any other type leaves out
                    // bins already present in the major rows.
                    if (mWhId == 4) {
                        binAry.add("[次]" + (String) entry.getKey() + (String) entry.getValue());
                    } else if (mWhId == 3) {
                        binAry.add("[进]" + (String) entry.getKey() + (String) entry.getValue());
                    } else if (mWhId == 2) {
                        binAry.add("[销]" + (String) entry.getKey() + (String) entry.getValue());
                    } else {
                        String keybin = (String) entry.getKey();
                        // A "[存]" or "[拣]" prefix is stripped when present.
                        // The bin is skipped if any existing line contains the rest.
                        String subKey = (keybin.startsWith("[存]") || keybin.startsWith("[拣]")) ? keybin.substring(3, keybin.length()) : keybin;
                        boolean contains = false;
                        for (int i = 0; i < binAry.size(); i++) {
                            String string = binAry.get(i);
                            // Example: the key "[拣]A-01" is checked as "A-01", and a major row
                            // "[空]A-01(0)" contains it, so the bin is not listed twice.
                            if (string.contains(subKey)) {
                                contains = true;
                            }
                        }
                        if (!contains) {
                            binAry.add((String) entry.getKey() + (String) entry.getValue());
                        }
                    }
                }
            }

            showTable(binAry);
        }

        // The count covers every table row, major and empty-bin rows included.
        int value = binAry.size();
        moveInTxt.setText("(" + value + ")");

        // The header shows the first major row's bin when there is one, otherwise the bound
        // default bin or a prompt to choose.
        if (mBinMajorList != null && mBinMajorList.size() > 0) {
            JSONObject item = mBinMajorList.getJSONObject(0);
            String cur = StringUtil.getString(item, "bin", "");
            if (!StringUtil.isEmpty(cur)) {
                goodsNoTxt.setText("所在仓位：" + cur);
            }
        } else {
            if (!StringUtil.isEmpty(defaultBin)) {
                goodsNoTxt.setText("绑定仓位：" + defaultBin);
            } else {
                goodsNoTxt.setText("请自行选择仓位");
            }
        }
        goodsNoTxt.setTextColor(Color.parseColor("#FFA500"));
    }

    private void initPage() {
        // Hides the pack row, focuses the product field and clears serial mode; called at start,
        // after every reset and after a type change.
        titleTxt.setText("次品上架");
        packLayout.setVisibility(View.GONE);
        setFocus(skuEdit);
        mBySkuSN = false;
    }

    /**
     * Shared click handler. Reset asks for confirmation first. The settings button opens the
     * shelving type list (request 100). The speech button needs RECORD_AUDIO; without it a tip is
     * shown and, on API 23 or later, the permission is requested.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == resetBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                    public void handleMessage(Message msg) {
                        reSetPage();
                    }
                });
            } else if (v == setBtn) { // 设置上架类型
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                bundle.putString("title", "上架类型");
                bundle.putString("menuJson", onShelvesTypeArr.toJSONString());

                intent.setClass(ErpOnDefectiveShelvesActivity.this, ErpResultListActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);

                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            } else if (v == btn_speech) {
                if (ContextCompat.checkSelfPermission(
                        ErpOnDefectiveShelvesActivity.this, Manifest.permission.RECORD_AUDIO) !=
                        PackageManager.PERMISSION_GRANTED) {
                    AlertHelper.showTipDialog(ErpOnDefectiveShelvesActivity.this, "请打开应用录音权限，使用语音输入", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                                        1246);
                            }
                            AlertHelper.dismissTipDialog();
                        }
                    });
                } else {
                    mIatUtil.ofSpeechRecord();
                }

            }
        }
    };

    /**
     * 获得返回值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are handled only on RESULT_OK; a cancelled list changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100://上架类型
                    if (data != null) {
                        // The list returns the position as a string; it picks the entry of
                        // onShelvesTypeArr whose text, key and wh_id become the new type, then the
                        // page resets because bins differ by type.
                        int index = StringUtil.toInt(data.getStringExtra("index"));
                        JSONObject json = onShelvesTypeArr.getJSONObject(index);
                        stagSelectTxt.setText(json.getString("text"));
                        mToBinType = json.getString("key");
                        mWhId = json.getIntValue("wh_id");
                        initPage();
                        reSetPage();
                    }
                    break;
                case 105://选择商品
                    if (data != null) {
                        // A code picked from the SKU list is reloaded with isChooseSkuCode set so
                        // the list is not offered again.
                        String code = data.getStringExtra("skuid");
                        if (!StringUtil.isEmpty(code)) {
                            isChooseSkuCode = true;
                            skuEdit.setText(code);
                            loadSkuInfo(code);
                        }
                    }
                    break;
                case 110://批次记录
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // A batch picked from history is used only when it has a
                            // produced_date. In end-date mode the view shows the returned
                            // end_date, while producedDate keeps the production date sent with the
                            // save.
                            if (!StringUtil.isEmpty(bundle.getString("produced_date"))) {
                                batchId = bundle.getString("batch_id");
                                producedDate = bundle.getString("produced_date");
                                supplierId = bundle.getInt("supplier_id");
                                supplierName = bundle.getString("supplier_name");
                                gysEdit.setText(supplierName);
                                if (mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)) {
                                    mProductView.setValue(batchId, bundle.getString("end_date"));
                                } else {
                                    mProductView.setValue(batchId, producedDate);
                                }
                                // step is set to 1 right before, so the step test below only adds
                                // the isHaveBatch and difference checks.
                                step = 1;
                                int isGysLayout = gysLayout.getVisibility();
                                String msgTxt = "输入的生产批次号与仓位上该商品已存在的生产批次号不同，" +
                                        "是否确认覆盖?";
                                // With the supplier field shown, both supplier and batch are
                                // compared with the bin's existing values; without it only the
                                // batch is compared. A difference asks for confirmation, and a
                                // match submits through toBin.
                                if (isGysLayout == View.VISIBLE) {
                                    if (step == 1 && isHaveBatch && (supplierId != supplierIdBin || !batchIdBin.equalsIgnoreCase(batchId))) {
                                        if (supplierId != supplierIdBin && !batchIdBin.equalsIgnoreCase(batchId)) {
                                            msgTxt = "输入的生产批次号和供应商与仓位上该商品已存在的生产批次号和供应商不同，" +
                                                    "是否确认覆盖?";
                                        } else if (supplierId == supplierIdBin && !batchIdBin.equalsIgnoreCase(batchId)) {
                                            msgTxt = "输入的生产批次号与仓位上该商品已存在的生产批次号不同，" +
                                                    "是否确认覆盖?";
                                        } else if (supplierId != supplierIdBin && batchIdBin.equalsIgnoreCase(batchId)) {
                                            msgTxt = "输入的供应商与仓位上该商品已存在的供应商不同，" +
                                                    "是否确认覆盖?";
                                        }
                                        showConfirmWindow(msgTxt);
                                        return;
                                    } else {
                                        toBin();
                                    }
                                } else {
                                    if (step == 1 && isHaveBatch && !batchIdBin.equalsIgnoreCase(batchId)) {
                                        String toastString = batchIdBin.equalsIgnoreCase(batchId) ? "" : msgTxt;
                                        showConfirmWindow(toastString);
                                    } else {
                                        toBin();
                                    }

                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * toBin 这个action
     */
    private void toBin() {
        // Re-reads the quantity field, counting anything non-numeric as 1, and saves as a bin step
        // (type 3), so a failure clears the bin field.
        String qtyNum = qtyEdit.getText().toString();
        int qty = StringUtil.isInteger(qtyNum) ? StringUtil.toInt(qtyNum) : 1;

        hideInputSoft(binEdit);
        save(qty, 3);
    }

    private void checkQty(int new_qty) {
        // Quantities from 0 up to StringUtil.MaxInputCount are accepted; with no bin yet focus
        // moves to the bin field, otherwise the item is saved as a quantity step.
        if (new_qty >= 0 && new_qty <= StringUtil.MaxInputCount) {
            if (StringUtil.isEmpty(mBinName)) {
                setNextFocus("txtQty");
            } else {
                save(new_qty, 2);
            }
        } else {
            showToast(R.string.err_number_out);
        }
    }


    /**
     * 保存信息
     *
     * @param type 1扫描skuId  2输入数量 3输入仓位
     */
    private void save(int qty, final int type) {
        //是否有折算
        String multipleStr = multipleText.getText().toString();
        // The tag must be an Integer; every place that clears the multiplier sets it back to 0.
        int multiple = (int)multipleText.getTag();
        // Example: text "X 12" with tag 12 and a quantity of 3 posts 36; an empty text or a tag of
        // 0 posts the quantity unchanged.
        if(WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && !StringUtil.isEmpty(multipleStr) && multiple > 0){
            qty = qty * multiple;
        }
        // 箱上架
        if (mPackToBin) {
            // In whole-pack shelving the bin name is what is posted as skuId.
            mSkuId = mBinName;
        }
        List<Object> values = new ArrayList<Object>();


        // Batch id and production date are only required while the batch view is shown; a missing
        // one stops the save before any request.
        if (mProductView.getVisibility() == View.VISIBLE && StringUtil.isEmpty(batchId)) {
            DialogJst.showError(mBaseActivity, "操作提示:生产批次号必须填写！", 3);
            return;
        }
        if (mProductView.getVisibility() == View.VISIBLE && producedDate.length() == 0) {
            DialogJst.showError(mBaseActivity, "操作提示:生产日期必须填写！", 3);
            return;
        }
        //补充接口参数
        JSONObject json = new JSONObject();
        json.put("bin", mBinName);
        json.put("fromPackId", mPackId);
        json.put("skuId", mSkuId);
        json.put("skuSn", mSkuSN);
        json.put("qty", qty);
        json.put("step", step);
        json.put("batchId", batchId);
        // The date is passed through getProductDate with the SKU id before posting.
        json.put("producedDate", getProductDate(mSkuId, producedDate));
        json.put("supplierId", supplierId);
        // isLoadBinItem asks the server to return sku_items, which the success path merges into
        // mBinList.
        json.put("isLoadBinItem", true);
        json.put("isLoadSkuInfo", false);
        json.put("remark", backup_edit.getText().toString());


        values.add(json.toJSONString());

        JustRequestUtil.post(ErpOnDefectiveShelvesActivity.this, "/app/wms/ToPack/ToBin.aspx?default_pack_type=" + mToBinType + "&type=", "ToBinJSON", values, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject task, String msg) {
                // A "Code" in the reply means batch data is needed. Code "2" asks first; any other
                // code opens batch entry at once. Opening shows the batch view, shows the supplier
                // field only under ProducedBatchWarehouseRules 2, focuses the batch id and sets
                // step 1 without an accepted batch.
                if (task.containsKey("Code")) {
                    if (task.getString("Code").equalsIgnoreCase("2")) {
                        DialogJst.sendConfrimMessage(ErpOnDefectiveShelvesActivity.this, "当前仓位商品没有批次信息，是否输入批次信息?", new Handler() {
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                gysLayout.setVisibility(View.GONE);
                                mProductView.initOpen();
                                if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                                    gysLayout.setVisibility(View.VISIBLE);
                                }
                                mProductView.setIsChoose(true);
                                setFocus(mProductView.getBatchIdEditer(), true);
                                isHaveBatch = false;
                                step = 1;
                            }
                        }, new Handler() {
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                            }
                        });
                    } else {
                        gysLayout.setVisibility(View.GONE);
                        mProductView.initOpen();
                        if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                            gysLayout.setVisibility(View.VISIBLE);
                        }
                        mProductView.setIsChoose(true);
                        setFocus(mProductView.getBatchIdEditer(), true);
                        isHaveBatch = false;
                        step = 1;
                    }
                } else {
                    // A "Date" in the reply means the bin already holds a batch. The operator is
                    // offered it with its batch id, date and, under rule 2, supplier. Accepting
                    // copies those in, records them as the bin's values and submits again through
                    // toBin. Declining focuses the bin field.
                    if (task.containsKey("Date")) {
                        final String enddated[] = {""};
                        boolean isEndDate = mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false);
                        String msgTxt = "已有";
                        if (!StringUtil.isEmpty(task.getString("BatchId"))) {
                            msgTxt += "生产批次号：" + task.getString("BatchId") + ", ";
                        }
                        if (!StringUtil.isEmpty(task.getString("Date"))) {
                            // Only the text before the first space of Date is kept; in end-date
                            // mode it is turned into an end date through getEndDate.
                            if (task.getString("Date").contains(" ")) {
                                if (isEndDate) {
                                    enddated[0] = getEndDate(mSkuId, task.getString("Date").substring(0, task.getString("Date").indexOf(" ")));
                                    msgTxt += "截止日期：" + enddated[0] + ", ";
                                } else {
                                    enddated[0] = task.getString("Date").substring(0, task.getString("Date").indexOf(" "));
                                    msgTxt += "生产日期：" + enddated[0] + ", ";
                                }
                            } else {
                                if (isEndDate) {
                                    enddated[0] = getEndDate(mSkuId, task.getString("Date"));
                                    msgTxt += "截止日期：" + enddated[0] + ", ";
                                } else {
                                    enddated[0] = task.getString("Date");
                                    msgTxt += "生产日期：" + enddated[0] + ", ";
                                }
                            }

                        }
                        if (!StringUtil.isEmpty(task.getString("SupplierName")) && _WMSSetting.ProducedBatchWarehouseRules == 2) {
                            msgTxt += "供应商名称：" + task.getString("SupplierName") + ", ";
                        }
                        msgTxt += "是否采用此生产批次?";
                        final String finalEnddated = enddated[0];
                        DialogJst.sendConfrimMessage(ErpOnDefectiveShelvesActivity.this, msgTxt, new Handler() {
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                if (task.getString("Date").contains(" ")) {
                                    producedDate = finalEnddated;
                                } else {
                                    producedDate = finalEnddated;
                                }
                                if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                                    supplierId = task.getInteger("SupplierId");
                                    supplierIdBin = supplierId;
                                }
                                batchId = task.getString("BatchId");
                                batchIdBin = StringUtil.getString(task, "BatchId", "");
                                step = 1;
                                isHaveBatch = true;
                                toBin();
                            }
                        }, new Handler() {
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                setFocus(binEdit);
                            }
                        });
                        return;

                    }
                    // 初始化 页面值
                    mProductView.setVisibility(View.GONE);
                    gysLayout.setVisibility(View.GONE);
                    mProductView.reset(false);
                    batchId = "";
                    producedDate = "";
                    isHaveBatch = false;
                    multipleText.setText("");
                    multipleText.setTag(0);
                    try {
                        // Merges the saved quantities into mBinList. Bins already listed get the
                        // returned qty, and new bins are appended. Example: list A(2), reply A(5)
                        // and B(1), result A(5) and B(1).
                        JSONArray sku_items = task.getJSONArray("sku_items");

                        JSONObject item_bin = null;
                        for (int i = 0; i < sku_items.size(); i++) {
                            JSONObject item = sku_items.getJSONObject(i);

                            String bin = item.getString("bin");
                            int qty = item.getIntValue("qty");

                            item_bin = null;
                            for (int j = 0; j < mBinList.size(); j++) {
                                JSONObject binItem = mBinList.getJSONObject(j);
                                if (binItem.getString("bin").equals(bin)) {
                                    binItem.put("qty", qty);
                                    item_bin = binItem;
                                }
                            }

                            // 仓位列表中没有该仓位时新增
                            if (item_bin == null) {
                                item_bin = new JSONObject();
                                item_bin.put("bin", bin);
                                item_bin.put("qty", qty);
                                mBinList.add(item_bin);
                            }
                        }
                        // Remembered so the next scan of this SKU, or any SKU while locked, can
                        // reuse this bin.
                        lastSkuid = mSkuId;
                        lastBin = mBinName;
                        showBinList();
                        // Focus follows the step that saved. A quantity save with a bin already
                        // filled continues as a bin save, and without one it moves to the bin
                        // field.
                        if (type == 1) {
                            setNextFocus("txtSkuId");
                        } else if (type == 2) {
                            String bin = binEdit.getText().toString();
                            if (!StringUtil.isEmpty(bin)) {
                                setNextFocus("txtBin");
                            } else {
                                setNextFocus("txtQty");
                            }
                        } else if (type == 3) {
                            setNextFocus("txtBin");
                        }
                    } catch (final Exception e) {
                        DialogJst.showError(mBaseActivity, e, 4);
                    }

                }
            }

            @Override
            public void onFailure(int errorNum, String msg) {
                // A failed save clears only the field of the step that triggered it; a failed scan
                // also drops the multiplier.
                DialogJst.showError(mBaseActivity, msg, 3);
                if (type == 1) {
                    multipleText.setText("");
                    multipleText.setTag(0);
                    skuEdit.setText("");
                } else if (type == 2) {
                    qtyEdit.setText("");
                } else if (type == 3) {
                    binEdit.setText("");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        titleTxt = null;
        goodsNoTxt = null;
        stagSelectTxt = null;
        moveInTxt = null;
        resetBtn = null;

        setContentView(new View(getBaseContext()));

        super.onDestroy();
    }

    @Override
    public String getEachTag() {
        return "ON_SHELVES_EACH";
    }

    /**
     * Stores the lock state, swaps the icon, then resets the page and forgets the remembered bin,
     * so toggling the lock always discards the current entry.
     */
    private void setLockBinTxt(boolean isLock) {
        lockTxt.setVisibility(View.VISIBLE);
        mLockBin = isLock;
        mSp.addJustSetting(ErpOnDefectiveShelvesActivity.class.getSimpleName() + "lockBin", String.valueOf(mLockBin));
        if (mLockBin) {
            lockTxt.setImageResource(R.drawable.lock_bin_on);
        } else {
            lockTxt.setImageResource(R.drawable.lock_bin_off);
        }
        reSetPage();
        resetLockBin();
    }

    /**
     * All three values must be non-empty. It then returns true for the same SKU, compared
     * case-insensitively, or for any SKU while locked. Example: last "A1" in "B-01" and scan "a1"
     * gives true; scan "C2" unlocked gives false.
     */
    private boolean checkLastSku(String skuid) {
        if (StringUtil.isEmpty(lastSkuid)) {
            return false;
        }
        if (StringUtil.isEmpty(lastBin)) {
            return false;
        }
        if (StringUtil.isEmpty(skuid)) {
            return false;
        }
        if (skuid.equalsIgnoreCase(lastSkuid)) {
            return true;
        }
        if (mLockBin) {
            return true;
        }
        return false;
    }


    /**
     * First bin lookup, with positional values false, SKU id, "", the shelving type and false. It
     * fills mBinMajorList, adding the suggested empty bin when present. It then hands the resolved
     * sku_id to checkSkuEdit.
     */
    private void getSkuBinInfoJson(final String oSkuId, final int newQty, final String newSkuId) {
        List<Object> values = new ArrayList<Object>();
        values.add(false);
        values.add(_WMSSetting.GetSeriesNumberSku?newSkuId:oSkuId);
        values.add("");
        values.add(mToBinType);
        values.add(false);

        JustRequestUtil.post(ErpOnDefectiveShelvesActivity.this, "/app/wms/ToPack/ToBin.aspx", "GetSkuBinInfoJson", values, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject task, String msg) {
                try {
                    if (task.containsKey("fromPackQty")) {
                        String fromPackQty = task.getString("fromPackQty");
                        packQtyTxt.setText("(" + fromPackQty + ")");
                    }

                    defaultBin = task.getString("bin");
                    mBinMajorList = task.getJSONArray("sku_bin_items");
                    if (task.containsKey("sku_empty_bin")) {
                        JSONObject emptyBinObj = task.getJSONObject("sku_empty_bin");
                        mBinMajorList.add(emptyBinObj);
                    }
                    mSkuId = task.getString("sku_id");

                    // mBinName is settled here and again in checkSkuEdit, which uses the same
                    // rule.
                    if (checkLastSku(mSkuId)) {
                        mBinName = lastBin;
                    } else {
                        mBinName = "";
                        lastBin = "";
                    }
                    checkSkuEdit(oSkuId, newQty, mSkuId);

                } catch (Exception e) {
                    skuEdit.setText("");

                    DialogJst.showError(mBaseActivity, e, 3);
                }
            }

            @Override
            public void onFailure(int errorNum, String msg) {
                skuEdit.setText("");
                multipleText.setText("");
                multipleText.setTag(0);
                DialogJst.showError(mBaseActivity, msg, 3);
            }

        });

    }

    // 显示表格
    private void showTable(List<String> binAry) {
        // Renders the rows as an HTML table, 3 per row, or 2 when per-bin batches add extra lines,
        // and pads the last row with empty cells. Example: 5 rows in 3 columns give 2 table rows,
        // the second with one empty cell.
        StringBuffer htmlBuffer = new StringBuffer();
        htmlBuffer.append("<table>");
        int rowNum = 3;// 每行排最大数
        if (_WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin) {
            rowNum = 2;// 每行排最大数
        }
        for (int i = 0; i < binAry.size(); i += rowNum) {
            htmlBuffer.append("<tr>");
            for (int j = 0; j < rowNum; j++) {
                int index = i + j;
                if (index < binAry.size()) {
                    htmlBuffer.append("<td>" + binAry.get(index) + "</td>");
                } else {
                    htmlBuffer.append("<td></td>");
                }
            }
            htmlBuffer.append("</tr>");
        }
        htmlBuffer.append("</table>");

        HtmlSpanner listSpanner = new HtmlSpanner();
        TableHandler tableHandler = new TableHandler();
        // Table width is 90% of the base class's screenWidth, with text size 25.
        tableHandler.setTableWidth((int) (0.9 * screenWidth));
        tableHandler.setTextSize(25);
        listSpanner.registerHandler("table", tableHandler);

        binListTxt.setText(listSpanner.fromHtml(htmlBuffer.toString()));
    }

    protected void showConfirmWindow(String msgText) {
        // Both branches inflate a new popup, so each call shows its own message. Confirm submits
        // through toBin and dismisses, while cancel and close only dismiss.
        hideInputSoft(gysEdit);
        if (mMPopWindow == null) {
            v = getLayoutInflater().inflate(R.layout.popu_confirm_weight, null);
            mMPopWindow = new MPopWindow(v, this);

            TextView content = (TextView) v.findViewById(R.id.text_content);
            content.setText(msgText);

            v.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toBin();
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
            TextView content = (TextView) v.findViewById(R.id.text_content);
            content.setText(msgText);

            v.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toBin();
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

    private void initValue() {
    }


}
