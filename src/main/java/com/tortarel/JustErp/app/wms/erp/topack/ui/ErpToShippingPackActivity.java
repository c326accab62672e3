/*
 * Runs the shipping-pack screen, where goods of one loaded outbound order, wave or carry code are
 * counted into a box and saved. An id typed in ioidEdit goes to CheckIOIdPage, whose reply is
 * loaded by parseInout; each SKU scan then passes through SetSku, checkSku, SetQty and
 * addSubmitItem, which adds quantities into submitMap under a cap of what the order still needs.
 * submitData posts submitMap as one pack, prints box and list labels and reloads the order, which
 * empties submitMap for the next box. The IOConfig read in checkConfig decides which fields show
 * and how Enter moves between them. When cameras are configured, loading an order starts a
 * recording window that video() reports when the next order loads, when the timer ends or when the
 * screen finishes.
 */
package com.tortarel.JustErp.app.wms.erp.topack.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.model.IpcVideoBean;
import com.tortarel.JustErp.app.wms.model.Shippingack.IOConfig;
import com.tortarel.JustErp.app.wms.model.Shippingack.IOInfo;
import com.tortarel.JustErp.app.wms.model.Shippingack.IOItem;
import com.tortarel.JustErp.app.wms.model.Shippingack.IoSubmitItem;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.activity.CameraListActivity;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.LoadAsIdResBean;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.PrintUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 类描述： 发货装箱
 */
public class ErpToShippingPackActivity extends ErpBaseActivity implements View.OnClickListener {

    /**
     * Popup for the overdue-order prompt; showConfirmWindowView builds it again on each use.
     */
    protected MPopWindow mMPopWindowView;
    protected View mView;

    private ImageView mTvCamera;

    /**
     * Scan field for an existing pack id, shown only when config.useExistPack is set.
     */
    private ScanEditText packidEdit;
    private EditText skuEdit, packCountEdit, qtyEdit, ioidEdit;// 输入的部分
    private EditText mEtPrintCode;// 打印面单

    private LinearLayout settingLayout;
    private RelativeLayout packIdLayout, packCountLayout, mRlPrintCode;
    private View qtyLayout;

    private TextView submitBtn;
    private TextView orderTxt, sendTxt, hasTxt, packhasTxt, lookPacked, lookUnpack, titleTxt, currentSettingText,
            thisPackText, printEdit, labelIoid, mTvKind, subQtyText, mRemarkTV, resetBtn, mForceTipsView;
    /**
     * Multiplier taken from the SKU's SubPackQty under the ProducedBatchSkuPack setting; SetQty
     * applies it and then sets it back to 0.
     */
    private int subPackQty;

    /**
     * Order id of the loaded order, copied from IOInfo.IOId in parseInout rather than from the
     * typed text. An empty value means no order is loaded, and SetQty and the result buttons check
     * it.
     */
    private String ioid = "";// 出库单Id
    private String packid = null;
    private String skuid = null;
    private String snskuid = null;

    /**
     * Serial-number mode of the current pack: -1 before any SKU, 0 for plain SKUs and 1 for serial
     * SKUs. The first SKU fixes the mode, and a SKU of the other kind is refused.
     */
    private int issn = -1;
    /**
     * Lower-cased serial numbers already scanned, used to refuse a repeat scan; only reset clears
     * it, and SetQty removes one whose item was refused.
     */
    private List<String> snList = new ArrayList<>();
    /**
     * Field that setNewFocus focused last, so the next call can take focus away from it.
     */
    private EditText currentEdit = null;
    /**
     * Item that the next SetQty call fills with a quantity; checkSku creates it and SetQty
     * replaces it after a successful add.
     */
    private IoSubmitItem currentSKU = null;
    private IOInfo ioInfo = null;
    /**
     * Items of the current pack keyed by sku_id, with quantities merged per SKU; its values are
     * the list that submitData sends.
     */
    private Map<String, IoSubmitItem> submitMap = new HashMap<>();
    /**
     * Running total of quantities added to the current pack, compared with perPackMaxQty for
     * auto-save and reduced by updataData.
     */
    private BigDecimal thisPackQty = BigDecimal.ZERO;
    /**
     * Defaults apply until checkConfig finds saved settings for the current user.
     */
    private IOConfig config = new IOConfig();
    /**
     * Comma-joined pack ids from the last successful submit, sent with a scanned print code.
     */
    private String mPrintPackIds = "";
    /**
     * Time in milliseconds when recording for the current order began; 0 means no recording, and
     * video and finish test for a value above 0.
     */
    private long mCameraStartTime;
    /**
     * Parallel lists where one index describes one order for the video report; parseInout fills
     * each with exactly one entry.
     */
    private List<Long> mLastOIdList = new ArrayList<>(), mLastIoIdList = new ArrayList<>(), mLastCoIdList = new ArrayList<>(), mLastOwnerCoIdList = new ArrayList<>(), mLastWmsCoIdList = new ArrayList<>();

    /**
     * Views must be bound before initValue and reset use them; reset runs last so focus starts on
     * the order id field.
     */
    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_erp_to_shipping_pack_new);
        initComponse();
        initValue();
        reset();
    }

    /**
     * Applies the by-each mode from the base class, saved settings and camera state to the freshly
     * bound views.
     */
    private void initValue() {
        titleTxt.setText("发货装箱");
        qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);
        checkConfig();
        showCameraStatus();
        if (!JustSP.get().getCameraConfig().isEmpty()) {
            checkCamera(this);
        }
    }

    /**
     * Binds views and connects the Enter, scan, number and click handlers; the camera icon starts
     * hidden.
     */
    private void initComponse() {
        mRemarkTV = findViewById(R.id.remark_iv);
        mForceTipsView = findViewById(R.id.pack_tips_view);
        packidEdit = findViewById(R.id.toshipping_oldpack_edit);
        skuEdit = findViewById(R.id.sku_edit);

        titleTxt = findViewById(R.id.top_title);
        resetBtn = findViewById(R.id.reset_btn);

        labelIoid = findViewById(R.id.label_ioid);
        ioidEdit = findViewById(R.id.toshipping_ioid_edit);
        submitBtn = findViewById(R.id.submit_btn);
        subQtyText = findViewById(R.id.tv_multiple);
        qtyEdit = findViewById(R.id.goods_count_edit);
        orderTxt = findViewById(R.id.info_order_text);
        sendTxt = findViewById(R.id.info_send_qty_text);
        hasTxt = findViewById(R.id.info_hassum_gty_text);
        packhasTxt = findViewById(R.id.info_pack_qty_text);
        lookPacked = findViewById(R.id.lookPackedBtn);
        lookUnpack = findViewById(R.id.lookUnpackBtn);
        settingLayout = findViewById(R.id.settingLayout);
        packCountEdit = findViewById(R.id.toshipping_packount_edit);
        currentSettingText = findViewById(R.id.currentSettingText);
        packIdLayout = findViewById(R.id.packIdLayout);
        packCountLayout = findViewById(R.id.packCountLayout);
        qtyLayout = findViewById(R.id.shipping_pack_qty_layout);
        printEdit = findViewById(R.id.print_count_edit);
        thisPackText = findViewById(R.id.thisPackText);
        mTvKind = findViewById(R.id.info_pack_kind_text);

        mRlPrintCode = findViewById(R.id.rl_print_code);
        mEtPrintCode = findViewById(R.id.et_print_code);

        mTvCamera = findViewById(R.id.top_right_camera);
        mTvCamera.setVisibility(View.GONE);
        ioidEdit.setOnEditorActionListener(mEditActionListener);
        skuEdit.setOnEditorActionListener(mEditActionListener);
        mEtPrintCode.setOnEditorActionListener(mEditActionListener);
        packidEdit.setInputType(ScanEditText.InputType.PICK_ID);
        // A scanned pack id is normalised by formatPackId; an empty result is refused, otherwise
        // checkPackId asks the server and submits on success.
        packidEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                String oldPackScan = packidEdit.getText().toString();
                String oldPack = formatPackId(oldPackScan);
                if (StringUtil.isEmpty(oldPack)) {
                    showLongToast("箱号扫描错误");
                } else {
                    checkPackId(oldPack);
                }
            }
        });
        addEditChangTextListener(ioidEdit);
        addEditChangNumTextListener(qtyEdit);
        addEditChangNumTextListener(packCountEdit);
        addEditChangTextListener(skuEdit);
        addEditChangTextListener(packidEdit);
        addEditChangTextListener(mEtPrintCode);

        // switchByeach flips the mode and returns the new state; the quantity row is hidden in
        // by-each mode because each scan then counts as one.
        zhuTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (switchByeach()) {
                    qtyLayout.setVisibility(View.GONE);
                } else {
                    qtyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Parses the quantity field; a valid quantity goes to SetQty, and any other text clears
        // the field and keeps focus on it.
        setNumEditView(qtyEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message arg0) {
                String num = getEditFormatString(qtyEdit);
                if (StringUtil.isQty(num)) {
                    SetQty(DecimalUtil.toBigDecimal(num));
                } else {
                    showLongToast("请输入正确的数量");
                    setFocusAndSetTextNoDelay(qtyEdit, "");
                }
                return true;
            }
        }));
        // Only an integer pack count triggers the submit button, which still asks for
        // confirmation; other text is ignored here.
        setNumEditView(packCountEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message arg0) {
                String packCount = StringUtil.formatInput(packCountEdit.getText().toString());
                if (StringUtil.isEmpty(packCount) || !StringUtil.isInteger(packCount)) {
                    return true;
                }
                submitBtn.performClick();
                return true;
            }
        }));

        thisPackText.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        lookPacked.setOnClickListener(this);
        lookUnpack.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        mTvCamera.setOnClickListener(this);
    }

    /**
     * Returns the screen to waiting for an order id and drops all per-order and per-pack state.
     * currentEdit is cleared first, so the final setNewFocus only focuses ioidEdit and does not
     * try to unfocus an old field.
     */
    private void reset() {
        currentEdit = null;
        orderTxt.setText("0");
        sendTxt.setText("0");
        hasTxt.setText("0");
        packhasTxt.setText("0");
        mTvKind.setText("0");
        mRemarkTV.setText("");

        ioidEdit.setText("");
        packidEdit.setText("");
        skuEdit.setText("");
        qtyEdit.setText("");
        printEdit.setText("1");
        packCountEdit.setText("");
        mEtPrintCode.setText("");

        // Every input loses focus by hand, because the cleared currentEdit no longer tracks which
        // one had it.
        setFocus(packCountEdit, false);
        setFocus(packidEdit, false);
        setFocus(skuEdit, false);
        setFocus(qtyEdit, false);
        setFocus(mEtPrintCode, false);

        currentSKU = null;
        issn = -1;
        ioInfo = null;
        submitMap = new HashMap<>();
        thisPackQty = BigDecimal.ZERO;
        snList.clear();
        setNewFocus(ioidEdit);
        ioid = "";
        packid = null;
        skuid = null;
        mPrintPackIds = "";
    }

    /**
     * Handles Enter on each input, picking the branch by view id; it returns true in every case so
     * the key is always consumed.
     */
    TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (isKeyEnter(actionId, event)) {
                String input = v.getText().toString();
                // Enter on the pack id field only refuses an empty value; a non-empty id is
                // checked by the scan callback set in initComponse.
                if (v.getId() == packidEdit.getId()) {
                    if (StringUtil.isEmpty(input)) {
                        showLongToast("箱号扫描错误");
                        return true;
                    }
                } else if (v.getId() == skuEdit.getId()) {
                    // An empty Enter in the SKU field ends scanning for this pack: with
                    // useExistPack focus moves to the pack id, with batchPack to the pack count,
                    // otherwise the submit button is pressed. With nothing packed it only warns.
                    if (StringUtil.isEmpty(input)) {
                        if (submitMap.size() > 0) {
                            if (config.useExistPack) {
                                setNewFocus(packidEdit);
                            } else if (config.batchPack) {
                                setNewFocus(packCountEdit);
                            } else {
                                submitBtn.performClick();
                            }
                        } else {
                            showLongToast("请先填充装箱数据");
                            return true;
                        }
                    } else {
                        // With isScanBizCode on, input starting with ADDPRINTER--- or
                        // SUBPRINTER--- is a print command and asks for a copy count instead of a
                        // SKU lookup.
                        if (config.isScanBizCode) {
                            if (input.startsWith("ADDPRINTER---") || input.startsWith("SUBPRINTER---")) {
                                showCountDialog(input);
                                return true;
                            }
                        }
                        // checkSkuId can refuse the formatted id, in which case the field keeps
                        // its text and nothing is looked up.
                        String scansku_id = Utility.formatSkuId(skuEdit);
                        if (!checkSkuId(scansku_id)) {
                            return true;
                        }
                        SetSku(input, scansku_id);
                    }
                } else if (v.getId() == ioidEdit.getId()) {
                    // The first request always uses isContinue false, so the server can reply with
                    // the too-old or overdue codes.
                    String ioId = ioidEdit.getText().toString().trim();
                    if (!StringUtil.isEmpty(ioId)) {
                        CheckIOIdPage(ioId,false,false);
                    }
                } else if (v.getId() == qtyEdit.getId()) {
                    // An invalid quantity is ignored here without a message, unlike the number
                    // handler bound in initComponse.
                    String num = qtyEdit.getText().toString().trim();
                    if (StringUtil.isQty(num)) {
                        SetQty(DecimalUtil.toBigDecimal(num));
                    }
                } else if (v.getId() == packCountEdit.getId()) {
                    // A pack count that is empty or not an integer is cleared with a warning
                    // before any submit.
                    String packCount = packCountEdit.getText().toString().trim();
                    if (StringUtil.isEmpty(packCount) || !StringUtil.isInteger(packCount)) {
                        showLongToast("请输入合法的数量");
                        packCountEdit.setText("");
                        return true;
                    }
                    submitBtn.performClick();
                } else if (v.getId() == mEtPrintCode.getId()) {
                    // Print commands are refused in the print code field; they are accepted only
                    // through the SKU field with isScanBizCode on.
                    if (input.startsWith("ADDPRINTER---") || input.startsWith("SUBPRINTER---")) {
                        showLongToast("特殊指令请到设置页开启开关后，商品编码框扫描");
                        setFocusAndSetText(mEtPrintCode, "");
                        return true;
                    }
                    doPrintCode(mEtPrintCode.getText().toString().trim());
                }
            }
            return true;
        }
    };

    /**
     * Asks how many copies a print command should produce; a count of 0 or less is refused and the
     * popup stays open, and a valid count goes to doPrintCode together with the command.
     */
    private void showCountDialog(String finalInput) {
        View countView = getLayoutInflater().inflate(R.layout.shippack_count_print, null);
        MPopWindow popWindow = new MPopWindow(countView, this);
        popWindow.setAlpha(0.7f);
        EditText editText = countView.findViewById(R.id.et_print_number);
        countView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = editText.getText().toString();
                if (StringUtil.toInt(num) <= 0) {
                    showToast("请输入正确的数量");
                    return;
                }
                doPrintCode(finalInput, StringUtil.toInt(num));
                popWindow.dismiss();
            }
        });
        countView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        countView.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        popWindow.showPop(countView, 17, 0, 0);
    }

    /**
     * Dispatches button clicks; the request codes passed to startActivityForResult select the
     * branch taken in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        if (v == resetBtn) {
            DialogJst.sendConfrimMessage(mBaseActivity, "确认重置？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    reset();
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (v == submitBtn) {
            // Submitting needs at least one item in submitMap, and submitData runs only after the
            // user confirms.
            if (submitMap.size() == 0) {
                showLongToast("尚未装箱");
                return;
            }
            DialogJst.sendConfrimMessage(mBaseActivity, "确认装箱？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    submitData();
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (v == thisPackText) {
            // Opens the unpack screen with the current items as JSON; a result under code 100
            // lists the items to take out of the pack.
            if (submitMap.size() == 0) {
                return;
            }
            Intent it = new Intent();
            it.putExtra("items", JSON.toJSONString(submitMap.values().toArray()));
            it.setClass(this, ErpToShippingPackUnpackActivity.class);
            startActivityForResult(it, 100);
        } else if (v == lookPacked) {// 装箱结果
            Intent it = new Intent();
            if (StringUtil.isEmpty(ioid)) {
                showLongToast("尚未加载出库单");
                return;
            }
            it.putExtra("ioid", ioid);
            it.setClass(this, ErpToShippingPackPackedActivity.class);
            startActivityForResult(it, 200);
        } else if (v == lookUnpack) {
            Intent it = new Intent();
            if (StringUtil.isEmpty(ioid)) {
                showLongToast("尚未加载出库单");
                return;
            }
            it.putExtra("ioid", ioid);
            it.putExtra("items", JSON.toJSONString(submitMap.values().toArray()));
            it.putExtra("isForceCombine", config.isForceCombine);
            it.setClass(this, ErpToShippingPackUnpackActivity.class);
            startActivityForResult(it, 400);
        } else if (v == settingLayout) {
            if (StringUtil.isEmpty(ioid)) {
                Intent it = new Intent();
                it.setClass(this, ErpToShippingPackSettingActivity.class);
                startActivityForResult(it, 300);
            } else {
                DialogJst.sendConfrimMessage(mBaseActivity, "修改设置会重置当前数据，去修改", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        Intent it = new Intent();
                        it.setClass(ErpToShippingPackActivity.this, ErpToShippingPackSettingActivity.class);
                        startActivityForResult(it, 300);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        } else if (v == mTvCamera) {
            Intent it = new Intent();
            it.setClass(this, CameraListActivity.class);
            startActivityForResultAni(it, REQUEST_CAMERA_CODE);
        }
    }

    /**
     * Request codes for the camera list and camera preview screens, checked in onActivityResult.
     */
    private static final int REQUEST_CAMERA_CODE = 1005, REQUEST_CAMERA_PREVIEW = 1006;

    /**
     * The camera icon is red when any camera is configured and white when none is.
     */
    private void showCameraStatus() {
        if (JustSP.get().getCameraConfig().isEmpty()) {
            mTvCamera.setImageDrawable(getResources().getDrawable(R.drawable.icon_camera_white));
        } else {
            mTvCamera.setImageDrawable(getResources().getDrawable(R.drawable.icon_camera_red));
        }
    }

    /**
     * Loads an order or its continuation. With scanPici, ids starting with C--- or c--- are sent
     * as carry codes and any other id as a wave id; otherwise the id is an outbound order. Data is
     * sent in order: id, isContinue, isForceCombine. isFromSubmit marks a reload after submitData.
     */
    private void CheckIOIdPage(final String io_id, final boolean isContinue, final boolean isFromSubmit) {
        List<Object> data = new ArrayList<>();
        String requestAction;
        if (config.scanPici) {
            if (io_id.startsWith("C---") || io_id.startsWith("c---")) {
                requestAction = "CheckCarryCodePage";
            } else {
                requestAction = "CheckWaveIdPage";
            }
        } else {
            requestAction = "CheckIOIdPage";
        }
        data.add(io_id);
        data.add(isContinue);
        data.add(config.isForceCombine);
        postString("/app/wms/ToPack/ShippingPack.aspx", requestAction, data, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo rvData) {
                // A reply that is successful but empty changes nothing.
                if (rvData.IsSuccess) {
                    try {
                        if (rvData.SrcReturnValue != null && !StringUtil.isEmpty(rvData.SrcReturnValue)) {
                            if (isContinue) {
                                IOInfo cobj = JSON.parseObject(rvData.SrcReturnValue, IOInfo.class);
                                // In merge-pack mode only orders flagged IsVip are accepted; any
                                // other order is refused and the id field is cleared.
                                if (config.isIoMergePack && !cobj.IsVip) {
                                    DialogJst.showError(mBaseActivity, "合并装箱功能只支持唯品会单据", 3);
                                    setFocusAndSetText(ioidEdit, "");
                                    return;
                                }
                                parseInout(cobj, isFromSubmit);
                            } else {
                                // Without isContinue the server may answer "1" for an order too
                                // old to pack or "2" for an overdue order, which must be confirmed
                                // and requested again with isContinue true; any other text is the
                                // order itself.
                                if (rvData.SrcReturnValue.equalsIgnoreCase("1")) {
                                    DialogJst.showError(mBaseActivity, "超过3个月订单不允许装箱", 3);
                                    setFocusAndSetText(ioidEdit, "");
                                } else if (rvData.SrcReturnValue.equalsIgnoreCase("2")) {// 订单超时
                                    // A reload after submitData skips the prompt and asks again at
                                    // once with isContinue true.
                                    if (isFromSubmit) {
                                        CheckIOIdPage(io_id, true, true);
                                    } else {
                                        showConfirmWindowView(io_id);
                                    }
                                } else {
                                    IOInfo cobj = JSON.parseObject(rvData.SrcReturnValue, IOInfo.class);
                                    if (config.isIoMergePack && !cobj.IsVip) {
                                        DialogJst.showError(mBaseActivity, "合并装箱功能只支持唯品会单据", 3);
                                        setFocusAndSetText(ioidEdit, "");
                                        return;
                                    }
                                    parseInout(cobj, isFromSubmit);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        showLongToast("数据解析异常，请重试");
                    }
                } else {
                    // On failure the id field is cleared and focused so the next scan replaces it.
                    DialogJst.showError(mBaseActivity, rvData.ErrorMsg, 3);
                    ioidEdit.setText("");
                    setNewFocus(ioidEdit);
                }
            }
        });
    }

    /**
     * Installs a loaded order and starts a new empty pack: currentSKU, issn, submitMap and
     * thisPackQty are reset. An order that is already fully packed is still loaded after the
     * warning. tryPrintCode is true for a reload after submitData.
     */
    private void parseInout(IOInfo inoutObject, boolean tryPrintCode) {
        if (inoutObject == null) {
            return;
        }
        if (DecimalUtil.smallerOrEqualThan(inoutObject.InoutQty, inoutObject.TotalPackQty)) {
            showLongToast("当前出库单已全部装箱");
        }
        currentSKU = null;
        issn = -1;
        submitMap = new HashMap<>();
        thisPackQty = BigDecimal.ZERO;
        ioInfo = inoutObject;

        // Local text of the id field, which can be a wave or carry code; it labels the camera
        // watermark, while the ioid field is set from IOId below.
        String ioid = this.ioidEdit.getText().toString().trim();
        // Only a fresh load, not a reload after submit, starts a recording. video(false) first
        // reports the previous order from the lists, so it must run before they are cleared and
        // refilled for the new order.
        if (!JustSP.get().getCameraConfig().isEmpty() && !tryPrintCode) {
            video(false);
            mCameraStartTime = System.currentTimeMillis();
            mLastIoIdList.clear();
            mLastOIdList.clear();
            mLastCoIdList.clear();
            mLastWmsCoIdList.clear();
            mLastOwnerCoIdList.clear();

            mLastOIdList.add(StringUtil.toLong(inoutObject.OId));
            mLastIoIdList.add(StringUtil.toLong(inoutObject.IOId));
            mLastCoIdList.add(inoutObject.CoId);
            mLastWmsCoIdList.add(inoutObject.WmsCoid);
            mLastOwnerCoIdList.add(inoutObject.OwnerCoId);
            waterMark(ioid);
            startTimer();
        }
        packCountEdit.setText("");
        orderTxt.setText(inoutObject.OId);// 订单号
        sendTxt.setText(DecimalUtil.getShowBigDecimal(inoutObject.InoutQty));// 预期商品数量
        hasTxt.setText(DecimalUtil.getShowBigDecimal(inoutObject.TotalPackQty));// 已装箱商品
        mRemarkTV.setText(inoutObject.Remark == null ? "" : inoutObject.Remark);
        this.ioid = inoutObject.IOId;
        packhasTxt.setText("0");// 本次装箱
        mTvKind.setText("0");// 本次装箱
        skuEdit.setText("");
        // After a submit with scanPrintCode on, submitData has already moved focus to the print
        // code field, so it stays there; in all other cases focus goes to the SKU field.
        if (!tryPrintCode || !config.scanPrintCode) {
            setNewFocus(skuEdit);
        }
    }

    /**
     * Looks up a scanned code. A combined SKU with components, when isForceCombine is off, is
     * split: every component is checked first and is added only if all pass. Example: a component
     * with src_qty 2, needPackQty 3 and 2 already packed gives 2 + 2 = 4 > 3, so the whole scan is
     * refused. Any other SKU goes straight to checkSku.
     */
    private void SetSku(String scancode, String scansku_id) {
        CommonRequest.getSkuInfo(this, Scan.OnlyQuery, scancode, scansku_id, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxinfo) {
                if (ajaxinfo.IsSuccess) {
                    SkuInfo header = (SkuInfo) ajaxinfo.Obj;
                    // A combined SKU with an empty component list falls through and is packed as a
                    // single SKU.
                    if (header.isCombine() && !config.isForceCombine) {
                        if (!CommonUtil.isEmptyList(header.items)) {
                            boolean canPackAll = true;
                            for (SkuInfo item : header.items) {
                                if (item == null) {
                                    canPackAll = false;
                                    setFocusAndSetTextNoDelay(skuEdit, "");
                                    break;
                                }
                                boolean isSn = item.IsSkuSN;
                                int ifsn = isSn ? 1 : 0;
                                // Components are compared only with the mode already fixed by
                                // earlier scans; while issn is still -1, checkSku sets the mode
                                // from the first component it adds.
                                if (issn != -1 && issn != ifsn) {
                                    canPackAll = false;
                                    showLongToast(R.string.err_sn_and_sku);
                                    setFocusAndSetTextNoDelay(skuEdit, "");
                                    break;
                                }

                                IoSubmitItem check = new IoSubmitItem();
                                check.sku_id = item.SkuId;
                                IOItem ioitem = checkItemInIo(check);
                                if (ioitem == null) {
                                    canPackAll = false;
                                    setFocusAndSetTextNoDelay(skuEdit, "");
                                    break;
                                }
                                BigDecimal existQty = BigDecimal.ZERO;// 存在货品数量
                                // Already packed quantity of this component counts against its
                                // cap, so repeated kit scans cannot exceed what the order needs.
                                if (submitMap.get(item.SkuId) != null) {
                                    existQty = DecimalUtil.add(existQty, submitMap.get(item.SkuId).qty);
                                }
                                if (DecimalUtil.smallerThan(ioitem.needPackQty(), DecimalUtil.add(existQty, item.src_qty))) {
                                    canPackAll = false;
                                    showLongToast("组合装" + header.SkuId + "的子商品" + item.SkuId + "数量大于剩余可装箱数量 " + ioitem.needPackQty());
                                    setFocusAndSetTextNoDelay(skuEdit, "");
                                    break;
                                }
                            }
                            if (canPackAll) {
                                for (SkuInfo item : header.items) {
                                    if (item != null) {
                                        // 重置scanQty，后面SetQty方法使用这个数量装箱
                                        item.scanQty = item.src_qty;
                                        checkSku(item);
                                    }
                                }
                            }
                            // Returning here keeps the combined SKU itself out of the pack; only
                            // its components were added.
                            return;
                        }
                    }
                    checkSku(header);
                } else {
                    showLongToast(ajaxinfo.ErrorMsg);
                    skuEdit.setText("");
                    setNewFocus(skuEdit);
                }
            }
        });
    }

    /**
     * Prepares currentSKU for one SKU. It checks the serial-number mode, membership in the order
     * and repeated serials, then fixes the quantity: serial SKUs and by-each mode use 1, a zero
     * scanQty waits for a typed quantity, and any other scanQty is added at once through SetQty.
     */
    private void checkSku(SkuInfo header) {
        skuEdit.setText(header.SkuId);
        int ifsn;
        if (header.IsSkuSN) {
            ifsn = 1;
        } else {
            ifsn = 0;
        }
        // With ProducedBatchSkuPack and a SubPackQty above 0 the multiplier is shown next to the
        // field. Example: SubPackQty 12 turns an entered 2 into 24 in SetQty.
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && header != null && header.SubPackQty > 0) {
            skuEdit.setText(header.SkuId);
            subPackQty = header.SubPackQty;
            subQtyText.setText("X " + subPackQty);
        }
        if (issn == -1) {
            issn = ifsn;
        } else if (issn != ifsn) {
            showLongToast(R.string.err_sn_and_sku);
            skuEdit.setText("");
            setNewFocus(skuEdit);
            return;
        }
        currentSKU = new IoSubmitItem();
        currentSKU.sku_id = header.SkuId;
        if (header.isCombine()) {
            currentSKU.CombineSkuId = header.SkuId;
        }
        // checkItemInIo has already shown its own message; the multiplier is cleared so it cannot
        // apply to the next SKU.
        IOItem ioitem = checkItemInIo(currentSKU);
        if (ioitem == null) {
            subPackQty = 0;
            subQtyText.setText("");
            skuEdit.setText("");
            setNewFocus(skuEdit);
            return;
        }
        // Serials are compared in lower case to find repeats, while sku_sn keeps them as scanned.
        if (issn == 1) {
            if (snList.contains(header.ScanSkuId.toLowerCase())) {
                showLongToast(R.string.err_sn_isscan);
                skuEdit.setText("");
                setNewFocus(skuEdit);
                return;
            }
            snskuid = header.ScanSkuId;
            snList.add(header.ScanSkuId.toLowerCase());
            currentSKU.sku_sn.add(header.ScanSkuId);
        }

        // scanQty comes from the lookup; for kit components SetSku has set it to src_qty
        // beforehand.
        BigDecimal qty = header.scanQty;// qty为本次待装箱数量
        if (issn == 1 || isByEach) {
            qty = BigDecimal.ONE;
            currentSKU.qty = BigDecimal.ONE;
        }
        skuid = header.SkuId;
        // A zero quantity leaves the SKU pending until a quantity is typed, which the number
        // handler or Enter passes to SetQty.
        if (DecimalUtil.equalToZero(qty)) {
            setNewFocus(qtyEdit);
        } else {
            qtyEdit.setText(String.valueOf(qty));
            SetQty(qty);
        }
    }


    /**
     * Validates a quantity and adds currentSKU to the pack. The quantity must be above 0 and at
     * most MaxInputCount; a serial SKU needs exactly 1; an order and a SKU must be loaded. After
     * the multiplier is applied, addSubmitItem may still refuse the item.
     */
    private void SetQty(BigDecimal inputQty) {// 扫码之后反馈给前台的是qty数量
        if (DecimalUtil.smallerAndEqualZero(inputQty) || DecimalUtil.greaterThan(inputQty, StringUtil.MaxInputCount)) {
            showLongToast(R.string.err_number_out);
            qtyEdit.setText("");
            setNewFocus(qtyEdit);
            return;
        }
        // The field is set back to "1" so that pressing Enter again sends a valid serial quantity.
        if (issn == 1 && !DecimalUtil.equalTo(inputQty, 1)) {
            showLongToast(R.string.err_snnum);
            setNewFocus(qtyEdit);
            qtyEdit.setText("1");
            return;
        }
        // With no order loaded the whole screen is reset, not only the quantity.
        if (StringUtil.isEmpty(ioid)) {
            showLongToast(R.string.err_ioid_isnull);
            reset();
            return;
        }
        if (StringUtil.isEmpty(skuid)) {
            showLongToast(R.string.err_sku_isnull);
            setFocus(qtyEdit, false);
            setNewFocus(skuEdit);

            skuEdit.setText("");
            qtyEdit.setText("");
            return;
        }
        // The range check above tests the typed number, not the product. Example: 5 typed with
        // SubPackQty 10 adds 50.
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQty > 0) {
            inputQty = DecimalUtil.multiply(inputQty, subPackQty);
        }
        currentSKU.qty = inputQty;
        if (addSubmitItem(currentSKU)) {
            // A quantity typed again without a new scan goes into a fresh item, so the item now in
            // the pack is not merged with itself.
            IoSubmitItem nextSKU = new IoSubmitItem();
            nextSKU.sku_id = currentSKU.sku_id;
            nextSKU.CombineSkuId = currentSKU.CombineSkuId;
            currentSKU = nextSKU;
            playEnd();
            // With autoSave, reaching perPackMaxQty exactly submits at once and going above it
            // asks first. Example: with a maximum of 10, a total of 10 submits, 12 asks and 8 does
            // nothing.
            if (config.autoSave) {
                if (DecimalUtil.equalTo(thisPackQty, config.perPackMaxQty)) {
                    submitData();// 自动保存
                } else if (DecimalUtil.greaterOrEqualThan(thisPackQty, config.perPackMaxQty)) {
                    DialogJst.sendConfrimMessage(mBaseActivity, "当前装箱数大于设置的装满自动保存数，确认装箱？", new DialogJst.OnActionListener() {

                        @Override
                        public void onConfirm() {
                            submitData();// 自动保存
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        } else if (currentSKU.sku_sn.size() > 0) {
            // A refused serial number is forgotten, so it can be scanned again.
            snList.remove(currentSKU.sku_sn.get(0).toLowerCase());
        }
        // Whether the item was added or refused, the inputs clear, the multiplier is dropped and
        // focus returns to the SKU field.
        qtyEdit.setText("");
        skuEdit.setText("");
        setNewFocus(skuEdit);
        subPackQty = 0;
        subQtyText.setText("");
    }

    /**
     * Prints the item list of one pack when printQty is above 0. The server returns one print
     * task, GetTaskPrintList expands it by printQty, and the copies are grouped by printer ip so
     * each printer gets one job that holds all its codes.
     */
    private void PrintItemInfo(String pack_id) {
        if (config.printQty <= 0) {
            return;
        }
        List<Object> data = new ArrayList<>();
        data.add(pack_id);
        data.add(ioid);
        String requestAction = "GetPackItemInfoPrintBySendPack";
        printPack("/app/wms/print/ExpressPrint.aspx", requestAction, data, this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                AjaxInfo rvData = (AjaxInfo) msg.obj;

                if (rvData.IsSuccess) {
                    PrintUtil printUtil = (PrintUtil) rvData.Obj;
                    TaskPrint tp = printUtil.GetTaskPrint();
                    if (tp != null) {
                        List<TaskPrint> list = printUtil.GetTaskPrintList(tp,
                                config.printQty,
                                5);
                        // The first task for an ip starts a job with an empty printCode and its
                        // code in dataList; later tasks for that ip only add their code to the
                        // job.
                        Map<String, TaskPrint> taskPrintMap = new HashMap<>();
                        for (TaskPrint t : list) {
                            String tpIp = t.ip;
                            TaskPrint newTp = new TaskPrint();
                            if (taskPrintMap.containsKey(tpIp)) {
                                TaskPrint temp = taskPrintMap.get(tpIp);
                                temp.dataList.add(t.printCode);
                            } else {
                                newTp.ip = t.ip;
                                newTp.port = t.port;
                                newTp.printCode = "";
                                newTp.dataList.add(t.printCode);
                                taskPrintMap.put(tpIp, newTp);
                            }
                        }
                        Iterator<String> it = taskPrintMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            TaskPrint p = taskPrintMap.get(key);
                            ServicesPrint.startPrint(mBaseContext, p);
                        }
                        showLongToast("已发送打印!");
                    } else {
                        DialogJst.showError(mBaseActivity, "未找到打印机!", 3);
                    }

                } else {
                    DialogJst.showError(mBaseActivity, rvData.ErrorMsg, 3);
                }
                return true;
            }
        }));
    }

    /**
     * Asks the server for a box label command in the named printer format and sends the printCode
     * text to the Bluetooth print service; printQty is not consulted on this path.
     */
    private void printBoxInfoByBth(String packId) {
        List<Object> data = new ArrayList<>();
        data.add(config.useBthPrinter ? "Gprint" : "Zprint");
        data.add(packId);
        printPack("/app/wms/print/ExpressPrint.aspx", "GetPackBoxPrintCmdBySendPackWithType", data, mBaseActivity, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message arg0) {
                AjaxInfo rvData = (AjaxInfo) arg0.obj;
                if (!rvData.IsSuccess) {
                    DialogJst.showError(mBaseActivity, rvData.ErrorMsg, 3);
                    return false;
                }
                PrintUtil printUtil = (PrintUtil) rvData.Obj;
                com.alibaba.fastjson.JSONObject ReAjaxObj = (com.alibaba.fastjson.JSONObject) printUtil.ReAjaxObj;
                ServicesBlueThPrint.startPrint(mBaseActivity, ReAjaxObj.getString("printCode"));
                return true;
            }
        }));
    }

    /**
     * Prints the box label of one pack. The Bluetooth setting wins and ignores printQty;
     * otherwise, with printQty above 0, each expanded task is sent to its printer as a separate
     * job, without the grouping used in PrintItemInfo.
     */
    private void PrintBoxInfo(String pack_id) {
        if (config.useBthPrinter) {
            printBoxInfoByBth(pack_id);
            return;
        }
        if (config.printQty <= 0) {
            return;
        }
        List<Object> data = new ArrayList<>();
        data.add(pack_id);
        String requestAction = "GetPackBoxPrintCmdBySendPack";
        printPack("/app/wms/print/ExpressPrint.aspx", requestAction, data, this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                AjaxInfo rvData = (AjaxInfo) msg.obj;

                if (rvData.IsSuccess) {
                    PrintUtil printUtil = (PrintUtil) rvData.Obj;
                    TaskPrint tp = printUtil.GetTaskPrint();
                    if (tp != null) {
                        List<TaskPrint> list = printUtil.GetTaskPrintList(tp,
                                config.printQty,
                                5);

                        for (TaskPrint p : list) {
                            ServicesPrint.startPrint(mBaseContext, p);
                        }
                        showLongToast("已发送打印!");
                    } else {
                        DialogJst.showError(mBaseActivity, "未找到打印机!", 3);
                    }

                } else {
                    DialogJst.showError(mBaseActivity, rvData.ErrorMsg, 3);
                }
                return true;
            }
        }));
    }

    /**
     * Focuses the given field and takes focus away from the previously tracked field when it
     * differs by id, then tracks the new one.
     */
    private void setNewFocus(EditText edit) {
        setFocus(edit);
        if (currentEdit != null && edit.getId() != currentEdit.getId()) {
            setFocus(currentEdit, false);
        }
        currentEdit = edit;
    }

    /**
     * Saves submitMap as a pack. The pack count is 1, the batchPack field value between 1 and 100,
     * or -1 in merge-pack mode; useExistPack also needs a pack id. The payload is one JSON string
     * whose list entry is itself a JSON string. On success each returned pack id is printed as
     * configured, and the order is reloaded, which empties the pack.
     */
    private void submitData() {
        int packCount = 1;// 装箱的箱数
        if (config.batchPack) {
            String packCountStr = packCountEdit.getText().toString();
            if (StringUtil.isEmpty(packCountStr)) {
                showLongToast("请输入箱数");
                return;
            }
            if (!StringUtil.isNumeric(packCountStr)) {
                showLongToast("请输入数字");
                packCountEdit.setText("");
                setNewFocus(packCountEdit);
                return;
            }
            packCount = StringUtil.str2int(packCountStr);
            // Example: "0" or "101" is refused and the field is cleared, while "25" saves 25
            // boxes.
            if ((packCount > 100) || packCount < 1) {
                showLongToast("批量装箱数量范围 1-100");
                packCountEdit.setText("");
                setNewFocus(packCountEdit);
                return;
            }
        } else if (config.isIoMergePack) {
            packCount = -1;
        }
        String packId = "";
        if (config.useExistPack) {
            if (!StringUtil.isEmpty(packidEdit.getText().toString())) {
                packId = packidEdit.getText().toString();
            } else {
                showLongToast("请输入箱号");
                packidEdit.setText("");
                setNewFocus(packidEdit);
                return;
            }
        }
        List<Object> data = new ArrayList<>();
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("ioId", ioid);
        jsonObject.put("packId", packId);
        jsonObject.put("packCount", packCount);
        jsonObject.put("list", JSON.toJSONString(submitMap.values().toArray()));
        jsonObject.put("isMustScanCombine", config.isForceCombine);
        data.add(jsonObject.toJSONString());
        WMSHttpUtil.postObject("/app/wms/ToPack/ShippingPack.aspx", "NewShippingPack", data, this, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message arg0) {
                AjaxInfo rvData = (AjaxInfo) arg0.obj;
                if (rvData.IsSuccess) {
                    // Focus and the SKU fields are reset before the pack id list is checked, so
                    // this happens even when no pack was created.
                    com.alibaba.fastjson.JSONObject jsonObj = (com.alibaba.fastjson.JSONObject) rvData.Obj;
                    JSONArray list = jsonObj.getJSONArray("PackIds");
                    setFocus(qtyEdit, false);
                    qtyEdit.setText("");
                    if (config.scanPrintCode && list != null && !list.isEmpty()) {
                        setNewFocus(mEtPrintCode);
                    } else {
                        setNewFocus(skuEdit);
                    }
                    skuEdit.setText("");
                    skuid = null;
                    snskuid = null;
                    // With no pack ids the server's Error text is shown, and submitMap is kept
                    // because no reload follows.
                    if (list == null || list.isEmpty()) {
                        showLongToast(jsonObj.getString("Error"));
                        return true;
                    }
                    mForceTipsView.setText(list + " 装箱成功!");
                    mForceTipsView.setVisibility(View.VISIBLE);
                    packidEdit.setText("");
                    mPrintPackIds = "";

                    for (int i = 0; i < list.size(); i++) {
                        String boxCode = list.getString(i);
                        if (config.autoPrintPackList) {
                            PrintItemInfo(boxCode);
                        }
                        if (config.autoPrintBox) {
                            PrintBoxInfo(boxCode);
                        }
                        // Example: ids P1 and P2 give mPrintPackIds "P1,P2", which a later print
                        // code scan sends.
                        mPrintPackIds = mPrintPackIds + (i == 0 ? boxCode : "," + boxCode);
                    }
                    // Reloads from the typed text, which can be a wave id; isFromSubmit true skips
                    // the overdue prompt and the camera restart, and parseInout starts an empty
                    // pack.
                    CheckIOIdPage(ioidEdit.getText().toString(), false,true);
                } else {
                    showLongToast(rvData.ErrorMsg);
                }
                return true;
            }
        }));
    }

    /**
     * Any key release hides the pack-success tip set by submitData; the event is still passed on.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        if (ev.getAction() == KeyEvent.ACTION_UP) {
            mForceTipsView.setText("");
            mForceTipsView.setVisibility(View.GONE);
        }
        return super.dispatchKeyEvent(ev);
    }

    /**
     * Any touch release hides the pack-success tip in the same way as a key release.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            mForceTipsView.setText("");
            mForceTipsView.setVisibility(View.GONE);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Adds one item within the order's cap. An existing SKU has its quantity added and its first
     * serial appended; a new SKU stores this item itself with order fields copied in. Example:
     * needPackQty 5, 3 packed and 3 more gives 6 > 5, so the item is refused. Totals and the kind
     * count refresh only on success.
     */
    private boolean addSubmitItem(IoSubmitItem item) {
        if (item == null) {
            return false;
        }
        IOItem ioitem = checkItemInIo(item);
        if (ioitem == null) {
            return false;
        }
        if (submitMap.containsKey(item.sku_id)) {// 判断sku是否存在，存在累加
            if (DecimalUtil.smallerThan(ioitem.needPackQty(), DecimalUtil.add(submitMap.get(item.sku_id).qty, item.qty))) {
                showLongToast("当前商品数量不足，剩余可装箱数量 " + ioitem.needPackQty());
                return false;
            }
            submitMap.get(item.sku_id).qty = DecimalUtil.add(submitMap.get(item.sku_id).qty, item.qty);
            if (item.sku_sn.size() > 0) {
                submitMap.get(item.sku_id).sku_sn.add(item.sku_sn.get(0));
            }
        } else {
            if (DecimalUtil.smallerThan(ioitem.needPackQty(), item.qty)) {
                showLongToast("当前商品数量不足，剩余可装箱数量 " + ioitem.needPackQty());
                return false;
            }
            item.i_id = ioitem.IId;
            item.InoutQty = ioitem.qty;
            item.PackedQty = ioitem.packed_qty;
            item.properties_value = ioitem.PropertiesValue;
            submitMap.put(item.sku_id, item);
        }
        // 累加本次装箱商品
        thisPackQty = DecimalUtil.add(thisPackQty, item.qty);
        packhasTxt.setText(DecimalUtil.getShowBigDecimal(thisPackQty));
        mTvKind.setText(String.valueOf(submitMap.size()));
        return true;
    }

    /**
     * Finds the order line whose SkuId matches without regard to case, taking the first match; it
     * needs ioInfo loaded and shows a message when nothing matches.
     */
    private IOItem checkItemInIo(IoSubmitItem check) {

        for (IOItem item : ioInfo.IOItems) {
            if (item.SkuId.equalsIgnoreCase(check.sku_id)) {
                return item;
            }
        }
        showLongToast("出库单中不存在该商品");
        return null;
    }


    /**
     * Loads saved settings and applies them to the views. Settings saved by another user, or with
     * an empty uid, are replaced by defaults; with nothing saved the current config stays.
     */
    private void checkConfig() {
        String json = mSp.getString("ErpToShippingPackSetting");
        if (StringUtil.isEmpty(json)) {
            return;
        }
        config = JSON.parseObject(json, IOConfig.class);
        if (!config.uid.equalsIgnoreCase(mSp.getUserID()) || config.uid.equalsIgnoreCase("")) {
            config = new IOConfig();
        }
        printEdit.setText("" + config.printQty);
        if (config.scanPici) {
            labelIoid.setText("批次号");
            ioidEdit.setHint("批次号|拣货车号");
        } else {
            labelIoid.setText("出库单号");
            ioidEdit.setHint("出库单号|快递单号");
        }
        if (config.useExistPack) {
            packIdLayout.setVisibility(View.VISIBLE);
            skuEdit.setHint("回车扫描箱号");
        } else {
            packIdLayout.setVisibility(View.GONE);
            skuEdit.setHint("");
        }
        // When both useExistPack and batchPack are on, the batch hint replaces the pack id hint.
        if (config.batchPack) {
            packCountLayout.setVisibility(View.VISIBLE);
            skuEdit.setHint("回车扫描箱数");
        } else {
            packCountLayout.setVisibility(View.GONE);
            if (!config.useExistPack) {
                skuEdit.setHint("");
            }
        }
        // With no printer set up, the user is prompted only if auto-printing was on, and both
        // auto-print flags are turned off in the loaded config.
        if (getPrinterSet().size() == 0) {
            if (config.autoPrintPackList || config.autoPrintBox) {
                showSetPrint();
            }
            config.autoPrintBox = false;
            config.autoPrintPackList = false;
        }
        if (config.scanPrintCode) {
            mRlPrintCode.setVisibility(View.VISIBLE);
        } else {
            mRlPrintCode.setVisibility(View.GONE);
        }
    }

    /**
     * Only RESULT_OK results are handled. Code 100 removes returned items, 200 reloads the order,
     * and 300 resets and re-reads the settings when the settings screen reports a change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA_CODE:
                    showCameraStatus();
                    break;
                case REQUEST_CAMERA_PREVIEW: {
                    Intent it = new Intent();
                    it.setClass(this, CameraListActivity.class);
                    startActivityForResultAni(it, REQUEST_CAMERA_CODE);
                    break;
                }
                case 100: {// 清空未装箱
                    Bundle extras = data.getExtras();
                    @SuppressWarnings("unchecked")
                    List<IoSubmitItem> result = (List<IoSubmitItem>) extras
                            .getSerializable("data");
                    if (result != null && result.size() > 0) {
                        updataData(result);
                    }
                    break;
                }
                case 200: {// 装箱结果
                    // In batch mode the ioid field holds an order id from the reply, so the typed
                    // wave or carry code is sent instead.
                    CheckIOIdPage(config.scanPici ? ioidEdit.getText().toString() : ioid, false,false);
                    break;
                }
                case 300: {// 设置修改
                    if (data.getBooleanExtra("change", false)) {
                        reset();
                        checkConfig();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Removes every returned SKU entry from submitMap and subtracts the returned quantities from
     * thisPackQty; SKUs not in the map are ignored. Example: total 10, removing A with qty 4
     * leaves 6.
     */
    private void updataData(List<IoSubmitItem> list) {
        BigDecimal iTotalQty = BigDecimal.ZERO;
        for (int i = 0; i < list.size(); i++) {
            if (submitMap.containsKey(list.get(i).sku_id)) {
                iTotalQty = DecimalUtil.add(iTotalQty, list.get(i).qty);
                submitMap.remove(list.get(i).sku_id);
            }
        }
        thisPackQty = DecimalUtil.subtract(thisPackQty, iTotalQty);
        packhasTxt.setText(DecimalUtil.getShowBigDecimal(thisPackQty));
        mTvKind.setText(String.valueOf(submitMap.size()));
    }

    /**
     * Asks whether to keep packing an overdue order, naming GetInoutOvertimeDays when it is above
     * 0 and 7 days otherwise; continuing re-requests the order with isContinue true.
     */
    protected void showConfirmWindowView(final String ioid) {
        int mDays = WmsConfig.getInstance().getConfig().GetInoutOvertimeDays;
        String content = mDays > 0 ? "订单超过" + mDays+"天,请确认是否继续装箱?" : "订单超过7天,请确认是否继续装箱?";
        mView = getLayoutInflater().inflate(R.layout.popu_confirm_weight, null);
        mMPopWindowView = new MPopWindow(mView, this);
        TextView textContent = mView.findViewById(R.id.text_content);
        textContent.setText(content);
        mView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckIOIdPage(ioid, true,false);
                mMPopWindowView.dismiss();
            }
        });
        mView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMPopWindowView.dismiss();
            }
        });
        mView.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMPopWindowView.dismiss();
            }
        });
        mMPopWindowView.showPop(mView, Gravity.CENTER, 0, 0);
    }

    /**
     * Plain print codes use a copy count of 0.
     */
    private void doPrintCode(String finalInput) {
        doPrintCode(finalInput, 0);
    }

    /**
     * Sends a print code to the server. A command carries the order id and copy count, while a
     * normal code carries mPrintPackIds. An empty code only returns focus to the SKU field. On
     * failure the user may retry with the same arguments.
     */
    private void doPrintCode(String finalInput, int i) {
        if (StringUtil.isEmpty(finalInput)) {
            setNewFocus(skuEdit);
            return;
        }
        List<Object> data = new ArrayList<>();
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        if (finalInput.startsWith("ADDPRINTER---") || finalInput.startsWith("SUBPRINTER---")) {
            jsonObject.put("printer", finalInput);
            jsonObject.put("ioid", ioid);
            jsonObject.put("qty", i);
        } else {
            jsonObject.put("printer", finalInput);
            jsonObject.put("packIds", mPrintPackIds);
        }
        data.add(jsonObject.toJSONString());
        JustRequestUtil.post(this, "/app/wms/ToPack/ShippingPack.aspx", "SetShippingPackPrinter", data, new RequestCallBack() {
            @Override
            public void onSuccess(Object action, String msg) {
                // After a command, focus stays on the SKU field and the server's message is shown
                // when it has one.
                if (finalInput.startsWith("ADDPRINTER---") || finalInput.startsWith("SUBPRINTER---")) {
                    setFocusAndSetTextNoDelay(skuEdit, "");
                    ToastUtil.getInstance().showToast(StringUtil.isEmpty(msg) ? "面单获取成功，面单打印中" : msg);
                    return;
                }
                setNewFocus(skuEdit);
                mEtPrintCode.setText("");
                ToastUtil.getInstance().showToast("打印成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.sendConfrimMessage(ErpToShippingPackActivity.this, StringUtil.isEmpty(msg) ? "打印码打印失败，是否重试？" : msg, new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        // The retry sends the same input and copy count again.
                        doPrintCode(finalInput, i);
                    }

                    @Override
                    public void onCancel() {
                        setNewFocus(skuEdit);
                        mEtPrintCode.setText("");
                    }
                });
            }
        });
    }

    /**
     * Asks the server whether the scanned pack can take this order; on success the submit button
     * is pressed, which still asks for confirmation, and on failure the pack id is cleared.
     */
    private void checkPackId(String oldPack) {
        List<Object> data = new ArrayList<>();
        data.add(oldPack);
        data.add(ioid);
        JustRequestUtil.post(this, "/app/wms/ToPack/ToShippingPack.aspx", "CheckMergePack", data, new RequestCallBack() {
            @Override
            public void onSuccess(Object action, String msg) {
                submitBtn.performClick();
            }

            @Override
            public void onFailure(int code, String msg) {
                packidEdit.setText("");
                DialogJst.showError(ErpToShippingPackActivity.this, msg, 8);
            }
        });
    }

    @Override
    public String getEachTag() {
        return "SHIPPING_PACK_EACH";
    }

    /**
     * Reports the recording of the current order when one is running: it stops the timer, adds one
     * entry per index of the parallel lists and all configured camera ids, and sends a duration in
     * whole seconds plus one. Example: 125,400 ms elapsed gives 125 + 1 = 126.
     */
    private void video(boolean needFinish) {
        if (mCameraStartTime > 0) {
            stopTimer();
            IpcVideoBean videoBean = new IpcVideoBean();
            for (int i = 0; i < mLastOIdList.size(); i++) {
                IpcVideoBean.ItemsBean itemBean = new IpcVideoBean.ItemsBean();
                itemBean.type = "出库单";
                itemBean.bizId = mLastIoIdList.get(i);
                itemBean.oId = mLastOIdList.get(i);
                itemBean.operation = "发货装箱";
                itemBean.coId = mLastCoIdList.get(i);
                itemBean.wmsCoId = mLastWmsCoIdList.get(i);
                itemBean.ownerCoId = mLastOwnerCoIdList.get(i);
                videoBean.bizInfoList.add(itemBean);
            }

            IpcVideoBean.IpcVideoAddInfoBean vAddInfoBean = new IpcVideoBean.IpcVideoAddInfoBean();
            List<LoadAsIdResBean> bNames = new ArrayList<>();
            bNames.addAll(JustSP.get().getCameraConfig());
            for (int i = 0; i < bNames.size(); i++) {
                vAddInfoBean.dIds.add(bNames.get(i).dId);
            }
            vAddInfoBean.spentTimeStamp = Math.abs(System.currentTimeMillis() - mCameraStartTime) / 1000L + 1L;
            videoBean.ipcVideoAddInfo = vAddInfoBean;
            doIpcVideo(videoBean, needFinish);
        }
    }

    private CountDownTimer countDownTimer;

    /**
     * The configured video time is multiplied as minutes, so 5 gives 300,000 ms; being static, it
     * is read once for the class.
     */
    private static final long ONE_SECOND = 1000,
            COUNT_TIME = WmsConfig.getInstance().getConfig().getVideoTime() * 60L * 1000L;

    /**
     * Posts the video report. With needFinish, the start time is cleared before finish() whether
     * the post succeeds or fails, so finish() then closes the screen instead of reporting again.
     */
    private void doIpcVideo(IpcVideoBean videoBean, boolean needFinish) {
        JustRequestUtil.postWebapi(this, "/webapi/aftersaleapi/ipcVideo/BatchAddWithBizInfo", new BaseReqBean(videoBean), new DataListener<String>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<String> res) {
                if (needFinish) {
                    mCameraStartTime = 0;
                    finish();
                }
            }

            @Override
            public void onFailure(int eventId, BaseResponse<String> res) {
                if (needFinish) {
                    mCameraStartTime = 0;
                    finish();
                }
            }
        });
    }

    /**
     * Limits a recording to COUNT_TIME: when it runs out the video is reported and the start time
     * is cleared, so a later video or finish call skips reporting. Ticks do nothing.
     */
    private void startTimer() {
        countDownTimer = new CountDownTimer(COUNT_TIME, ONE_SECOND) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                video(false);
                mCameraStartTime = 0;
            }
        };
        countDownTimer.start();
    }

    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Cancels the timer so it cannot report after the screen is gone.
     */
    @Override
    public void onDestroy() {
        stopTimer();
        super.onDestroy();
    }

    /**
     * While recording, closing first reports the video; doIpcVideo calls finish again after
     * clearing the start time, and that call closes the screen.
     */
    @Override
    public void finish() {
        if (mCameraStartTime > 0) {
            video(true);
        } else {
            super.finish();
        }
    }
}
