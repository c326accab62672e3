/*
 * Runs an after-sale scanning screen: the operator enters a package (express) id, scans SKUs,
 * picks a question reason and an after-sale type, then confirms. Each step sends a named method
 * call through CommonRequest to the same scan.aspx endpoint, and its Handler callback fills fields
 * and moves focus to the next EditText. Shared state is scanInfo (the package, its SKU list,
 * running quantity, type and big-scan flag) and activeExpressSku (the last SKU the server loaded),
 * which the question and exchange steps write onto. In big-scan mode the SKU field stays active
 * and repeat scans raise quantities locally; in normal mode focus moves on after each SKU. Choices
 * made in ErpResultListActivity and the SKU list screen return through onActivityResult under
 * request codes 100, 200 and 105.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressPackage;
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSku;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.model.AftersaleQuestion;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ErpAfterScanActivity extends ErpBaseActivity {
    /**
     * Package being built for the current express id; the same object is reused, and resetValue
     * empties it after a successful save but keeps its is_big_scan flag.
     */
    private ExpressPackage scanInfo;
    /**
     * Most recent SKU returned by LoadSkuInfo; the question reason and exchange target are written
     * onto it, and while it is non-null the scan type cannot be switched.
     */
    private ExpressSku activeExpressSku;
    private TextView scanType;
    private EditText expressIdEdit;
    private EditText skuEdit;
    private EditText remarkEdit;
    private EditText questionEdit;
    private EditText saleTypeEdit;
    private ImageView afterScanBacksku;
    private ImageView afterScanChangesku;
    /**
     * Menu built from the GetSkusByIId reply; the position chosen in the list screen under request
     * 200 is used as an index into it.
     */
    private JSONArray canChangeSkus;
    /**
     * Items array from the express lookup; cleared at every express entry and passed as the skuids
     * list when opening the SKU picker.
     */
    private JSONArray saleItems;
    private ImageView clearGoodsNoBtn;
    private ImageView clearExpBtn;
    private ImageView clearQueBtn;
    private ImageView clearTypeBtn;
    private TextView titleTxt;
    private TextView backSku;
    private TextView changeSku;
    private TextView skuBins;
    /**
     * Question categories, fetched from the server on the first question entry and reused for
     * later lookups.
     */
    private List<AftersaleQuestion> asQuestionList;
    private TextView promptMsg;
    private Button confirmBtn;
    private View selectBtn;
    private View selectSkuBtn;
    /**
     * Double-submit guard: set before saveData runs and cleared on each exit path of saveData,
     * including every server reply.
     */
    private boolean isConfirming;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_after_scan);
        initComponse();
        initValue();
    }

    /**
     * Starts with an empty package and leaves only the express field focusable, so scanning begins
     * with the package id.
     */
    private void initValue() {
        scanInfo = new ExpressPackage();
        titleTxt.setText("售后扫描");
        setFocus(skuEdit, false);
        setFocus(questionEdit, false);
        setFocus(saleTypeEdit, false);
        setFocus(expressIdEdit);
    }

    private void resetValue() {
        activeExpressSku = null;
        // In big-scan mode the type was fixed to the return option when the mode was chosen, so it
        // is kept across packages; normal mode clears it for the next package.
        if (!scanInfo.is_big_scan) {
            scanInfo.setAfterSaleType("");
            saleTypeEdit.setText("");
        }
        // Empties the list in place, since scanInfo itself is not replaced.
        scanInfo.getSkuList().clear();
        scanInfo.setRemark(null);
        remarkEdit.setText("");
        scanInfo.setSum_qty(0);
        expressIdEdit.setText("");
        skuEdit.setText("");
        questionEdit.setText("");
        skuBins.setText("");
        backSku.setText("");
        changeSku.setText("");
    }

    /**
     * Binds the views, routes all buttons to btnClick, and gives the four input fields the same
     * Done action, enter listener and text watcher so one handler can tell them apart by id or
     * Editable.
     */
    private void initComponse() {
        scanType = (TextView) findViewById(R.id.scan_type);
        selectBtn = findViewById(R.id.after_scan_select_btn);
        selectSkuBtn = findViewById(R.id.goods_select_btn);
        saleTypeEdit = (EditText) findViewById(R.id.after_scan_type_edit);
        expressIdEdit = (EditText) findViewById(R.id.after_scan_express_edit);
        questionEdit = (EditText) findViewById(R.id.after_scan_question_edit);
        clearExpBtn = (ImageView) findViewById(R.id.clear_exp_btn);
        skuEdit = (EditText) findViewById(R.id.after_scan_goods_no_edit);
        clearGoodsNoBtn = (ImageView) findViewById(R.id.clear_goods_no_btn);
        confirmBtn = (Button) findViewById(R.id.after_scan_confirm);
        titleTxt = (TextView) findViewById(R.id.top_title);
        clearQueBtn = (ImageView) findViewById(R.id.clear_que_btn);
        clearTypeBtn = (ImageView) findViewById(R.id.clear_type_btn);
        remarkEdit = (EditText) findViewById(R.id.after_scan_remark_edit);
        backSku = (TextView) findViewById(R.id.after_scan_backsku_text);
        changeSku = (TextView) findViewById(R.id.after_scan_changesku_text);
        skuBins = (TextView) findViewById(R.id.after_scan_bin_list_text);
        promptMsg = (TextView) findViewById(R.id.after_scan_errormsg_text);
        afterScanBacksku = (ImageView) findViewById(R.id.after_scan_backsku_img);
        afterScanChangesku = (ImageView) findViewById(R.id.after_scan_changesku_img);
        selectBtn.setOnClickListener(btnClick);
        clearGoodsNoBtn.setOnClickListener(btnClick);
        clearExpBtn.setOnClickListener(btnClick);
        clearQueBtn.setOnClickListener(btnClick);
        clearTypeBtn.setOnClickListener(btnClick);
        confirmBtn.setOnClickListener(btnClick);
        selectSkuBtn.setOnClickListener(btnClick);
        skuEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        expressIdEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        saleTypeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        questionEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        skuEdit.setOnEditorActionListener(enterListener);
        expressIdEdit.setOnEditorActionListener(enterListener);
        saleTypeEdit.setOnEditorActionListener(enterListener);
        questionEdit.setOnEditorActionListener(enterListener);
        expressIdEdit.addTextChangedListener(mTextWatcher);
        skuEdit.addTextChangedListener(mTextWatcher);
        questionEdit.addTextChangedListener(mTextWatcher);
        saleTypeEdit.addTextChangedListener(mTextWatcher);
    }

    /**
     * Dispatches an Enter/Done action to the step for the field that raised it. Only the sale type
     * field returns false, so the platform's default handling of the action also runs there; every
     * other case, including non-Enter events, is reported as consumed.
     */
    TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (isKeyEnter(actionId, event)) {
                int vid = v.getId();
                if (vid == expressIdEdit.getId()) {
                    expressIdEnter();
                } else if (vid == skuEdit.getId()) {
                    goodsIdEnter();
                } else if (vid == saleTypeEdit.getId()) {
                    saleTypeEnter();
                    return false;
                } else if (vid == questionEdit.getId()) {
                    questionTypeEnter();
                }
            }

            return true;
        }
    };

    /**
     * Stores the id in scanInfo before the server answers and sends {l_id, is_reject:false} as a
     * single JSON string parameter. Blank input sends nothing, but saleItems is still cleared.
     */
    private void expressIdEnter() {
        String expressId = expressIdEdit.getText().toString().trim();
        saleItems = null;
        if (!StringUtil.isEmpty(expressId)) {
            scanInfo.setL_id(expressId);
            JSONObject obj = new JSONObject();
            obj.put("l_id", expressId);
            obj.put("is_reject", false);

            List<Object> values = new ArrayList<Object>();
            values.add(obj.toJSONString());
            CommonRequest.getCommonRequest("/app/wms/aftersale/scan.aspx#isAllowReturnValue=true",
                    "GetAfterSaleQuestionDescJSON", values, this, new Handler() {
                        @Override
                        public void handleMessage(android.os.Message msg) {
                            Bundle b = msg.getData();
                            if (!b.getBoolean("IsSuccess")) {
                                DialogJst.showError(mBaseActivity, b.getString("errorMsg"), 3);
                            } else {
                                // Defaulting to "" before trim avoids a null when the reply
                                // carries no value.
                                String rv = b.getString("returnValue", "").trim();
                                if (!StringUtil.isEmpty(rv)) {
                                    // A reply beginning with "E" is an error text; it is shown in
                                    // the prompt with the error sound and the field is cleared.
                                    // Every callback in this class follows this convention.
                                    if (rv.startsWith("E")) {
                                        setPromptMsg(rv);
                                        playAir();
                                        expressIdEdit.setText("");
                                        return;
                                    }
                                    JSONObject rvObj = JSONObject.parseObject(rv);
                                    String remark = rvObj.getString("remark");
                                    String question = rvObj.getString("question_type");
                                    saleItems = rvObj.getJSONArray("items");
                                    // A non-empty remark takes precedence over question_type for
                                    // prefilling the question field; if both are empty the field
                                    // is left untouched.
                                    if (remark != null && !remark.equals("")) {
                                        questionEdit.setText(remark);
                                        clearQueBtn.setVisibility(ImageView.INVISIBLE);
                                    } else if (question != null && !question.equals("")) {
                                        questionEdit.setText(question);
                                        clearQueBtn.setVisibility(ImageView.INVISIBLE);
                                    }
                                }

                                // Focus moves to the SKU field on any successful reply, including
                                // an empty one.
                                clearExpBtn.setVisibility(ImageView.INVISIBLE);
                                setFocus(expressIdEdit, false);
                                setFocus(skuEdit);
                            }
                        }
                    });
        }
    }

    /**
     * Linear, case-insensitive search on scan_sku_id that returns the first match, or null when
     * the code has not been scanned yet.
     */
    private ExpressSku getScanedSku(String skuId) {
        for (ExpressSku sku : scanInfo.getSkuList()) {
            if (sku.getScan_sku_id().equalsIgnoreCase(skuId)) {
                return sku;
            }
        }

        return null;
    }

    /**
     * Reads the SKU field through Utility.formatSkuEx; an empty result stops here without a server
     * call.
     */
    private void goodsIdEnter() {
        String sku_id = Utility.formatSkuEx(skuEdit, this);
        if (sku_id == null || sku_id.trim().equals("")) {
            // In big-scan mode, entering a blank after at least one SKU was loaded moves focus to
            // the confirm button, ending the batch.
            if (scanInfo.is_big_scan && activeExpressSku != null) {
                confirmBtn.setFocusable(true);
                confirmBtn.setFocusableInTouchMode(true);
                confirmBtn.requestFocus();
            }

            return;
        }

        if (scanInfo.is_big_scan) {
            ExpressSku scanedSku = getScanedSku(sku_id);
            // Repeat scans in big-scan mode are merged locally without a server call: a
            // serial-number SKU is rejected, any other raises its qty and the package total.
            // Example: scanning code A three times gives A qty 3, sum 3, and the question field
            // shows "3件".
            if (scanedSku != null) {
                if (scanedSku.is_sku_sn) {
                    setPromptMsg("唯一码[" + sku_id + "]已扫描!");
                    playAir();
                    return;
                } else {
                    scanedSku.setQty(scanedSku.getQty() + 1);
                    scanInfo.setSum_qty(scanInfo.getSum_qty() + 1);

                    // In big-scan mode the question field is reused to show the running total.
                    questionEdit.setText(scanInfo.getSum_qty() + "件");
                    clearQueBtn.setVisibility(View.INVISIBLE);
                    backSku.setText(scanedSku.getSku_id() + " " + scanedSku.getSpec());
                    gotoShowImgActUrl(scanedSku.getPic(), afterScanBacksku, false);
                    skuBins.setText(scanedSku.getBins());
                    skuEdit.setText("");
                    return;
                }
            }
        }

        // A code not yet scanned, or any code in normal mode, is looked up on the server together
        // with the package id.
        List<Object> values = new ArrayList<Object>();
        values.add(sku_id);
        values.add(scanInfo.getL_id());
        CommonRequest.getCommonRequest("/app/wms/aftersale/scan.aspx#isAllowReturnValue=true", "LoadSkuInfo",
                values, this, new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        Bundle b = msg.getData();
                        if (!b.getBoolean("IsSuccess")) {
                            DialogJst.showError(mBaseActivity, b.getString("errorMsg"), 3);
                        } else {
                            String rv = b.getString("returnValue");
                            if (rv != null && !rv.equals("")) {
                                if (rv.startsWith("E")) {
                                    setPromptMsg(rv);
                                    playAir();
                                    skuEdit.setText("");
                                    return;
                                }
                                ExpressSku sku = JSONObject.parseObject(rv, ExpressSku.class);
                                // Each loaded SKU starts at qty 1 and becomes the active one; in
                                // normal mode a repeat scan of the same code adds a second entry
                                // instead of merging.
                                sku.setQty(1);
                                scanInfo.getSkuList().add(sku);
                                scanInfo.setSum_qty(scanInfo.getSum_qty() + 1);
                                activeExpressSku = sku;

                                String skuText = sku.getSku_id() + " " + sku.getSpec();
                                // A SKU whose enabled value is -1 only triggers a warning sound
                                // and prompt; it is still added to the package.
                                if (sku.enabled == -1) {
                                    WaveSound.getInstance().playSkuForbid(mBaseContext);
                                    setPromptMsg("商品资料禁用");
                                }
                                backSku.setText(skuText);
                                gotoShowImgActUrl(sku.getPic(), afterScanBacksku, false);
                                skuBins.setText(sku.getBins());
                                if (scanInfo.is_big_scan) {
                                    questionEdit.setText(scanInfo.getSum_qty() + "件");
                                    clearQueBtn.setVisibility(View.INVISIBLE);
                                    skuEdit.setText("");
                                } else {
                                    setFocus(skuEdit, false);
                                    clearGoodsNoBtn.setVisibility(ImageView.INVISIBLE);
                                    // If the express lookup already prefilled the question field,
                                    // focus skips straight to the sale type.
                                    if (questionEdit.getText().toString().equals("")) {
                                        setFocus(questionEdit);
                                    } else {
                                        setFocus(saleTypeEdit);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Accepts each type as its number, its label or its code, the code compared
     * case-insensitively. For the exchange option, scanInfo's type is set only when a target SKU
     * comes back under request 200.
     */
    private void saleTypeEnter() {
        String stName = saleTypeEdit.getText().toString();
        if (stName == null || stName.equals("")) {
            return;
        }
        // Return option: records the type and moves focus to the confirm button.
        if (stName.equals("1") || stName.equals("普通退货") || stName.equalsIgnoreCase("return_sku")) {
            scanInfo.setAfterSaleType("普通退货");
            saleTypeEdit.setText("普通退货");
            confirmBtn.setFocusable(true);
            confirmBtn.setFocusableInTouchMode(true);
            confirmBtn.requestFocus();
        } else if (stName.equals("2") || stName.equals("换货") || stName.equalsIgnoreCase("change_sku")) {
            saleTypeEdit.setText("换货");
            // Exchange option: asks the server for the SKUs that share the active SKU's i_id.
            List<Object> values = new ArrayList<Object>();
            values.add(activeExpressSku.getI_id());
            CommonRequest.getCommonRequest("/app/wms/aftersale/scan.aspx#isAllowReturnValue=true", "GetSkusByIId",
                    values, this, new Handler() {
                        @Override
                        public void handleMessage(android.os.Message msg) {
                            Bundle b = msg.getData();
                            if (!b.getBoolean("IsSuccess")) {
                                DialogJst.showError(mBaseActivity, b.getString("errorMsg"), 3);
                            } else {
                                String rv = b.getString("returnValue");
                                if (rv != null && !rv.equals("")) {
                                    if (rv.startsWith("E")) {
                                        setPromptMsg(rv);
                                        playAir();
                                        return;
                                    }
                                    JSONArray orgItemArr = JSONObject.parseArray(rv);
                                    Iterator<Object> itr = orgItemArr.iterator();
                                    // Each menu entry carries text, index, sku_id and spec; index
                                    // equals the entry's position in the array, which lets
                                    // onActivityResult look the choice up directly.
                                    canChangeSkus = new JSONArray();
                                    while (itr.hasNext()) {
                                        JSONObject item = (JSONObject) itr.next();
                                        JSONObject jo = new JSONObject();
                                        jo.put("text", item.get("sku_id") + "  " + item.get("spec"));
                                        jo.put("index", canChangeSkus.size());
                                        jo.put("sku_id", item.get("sku_id"));
                                        jo.put("spec", item.get("spec"));
                                        canChangeSkus.add(jo);
                                    }
                                    // Appends one fixed entry after the server's SKUs, with sku_id
                                    // "10001" and index equal to the number of real entries, so
                                    // the menu is never empty.
                                    JSONObject unknowNmenu = new JSONObject();
                                    unknowNmenu.put("text", "不确定换货商品");
                                    unknowNmenu.put("index", canChangeSkus.size());
                                    unknowNmenu.put("sku_id", "10001");
                                    unknowNmenu.put("spec", "不确定换货商品");
                                    canChangeSkus.add(unknowNmenu);

                                    Intent it = new Intent();
                                    Bundle bun = new Bundle();
                                    bun.putString("title", "换货商品");
                                    bun.putString("menuJson", canChangeSkus.toJSONString());
                                    it.setClass(ErpAfterScanActivity.this, ErpResultListActivity.class);
                                    it.putExtras(bun);
                                    startActivityForResult(it, 200);

                                    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                                }
                            }

                        }
                    });
        } else {
            // Unrecognized input is cleared, the error sound plays, the prompt names the bad value
            // and focus returns to the field.
            saleTypeEdit.setText("");
            playAir();
            promptMsg.setText("售后类型[" + stName + "]不存在，请输入正确的类型!");
            setFocus(saleTypeEdit);
        }
    }

    /**
     * Loads the category list on first use, then matches the entered text against each category's
     * desc or type. A match writes desc to the field and to the active SKU and moves focus to the
     * sale type; no match clears the field. Empty input does nothing beyond the load.
     */
    private void questionTypeEnter() {
        if (asQuestionList == null) {
            CommonRequest.getCommonRequest("/app/wms/aftersale/scan.aspx#isAllowReturnValue=true",
                    "GetSysAfterSaleQuestion", null, this, new Handler() {
                        @Override
                        public void handleMessage(android.os.Message msg) {
                            Bundle b = msg.getData();
                            if (!b.getBoolean("IsSuccess")) {
                                DialogJst.showError(mBaseActivity, b.getString("errorMsg"), 3);
                            } else {
                                String rv = b.getString("returnValue");
                                if (rv != null && !rv.equals("")) {
                                    if (rv.startsWith("E")) {
                                        setPromptMsg(rv);
                                        playAir();
                                        return;
                                    }

                                    asQuestionList = JSONObject.parseArray(rv, AftersaleQuestion.class);
                                }

                                // Also covers an empty reply, which leaves the list null so the
                                // next entry retries the request.
                                if (asQuestionList == null) {
                                    playAir();
                                    setPromptMsg("售后问题分类获取失败，请重试!");
                                    return;
                                }

                                // Same matching as the cached branch below; on no match this path
                                // uses the prompt line where the cached path uses a toast.
                                String questionTypeName = questionEdit.getText().toString();
                                if (!questionTypeName.equals("")) {
                                    boolean isAdded = false;
                                    for (AftersaleQuestion question : asQuestionList) {
                                        if (question.desc.equals(questionTypeName) || question.type.equals(questionTypeName)) {
                                            questionEdit.setText(question.desc);
                                            setFocus(questionEdit, false);
                                            clearQueBtn.setVisibility(ImageView.INVISIBLE);
                                            setFocus(saleTypeEdit);

                                            // The reason is stored per SKU, on the active one
                                            // only.
                                            activeExpressSku.setQuesiton_type(question.desc);
                                            isAdded = true;
                                            break;
                                        }
                                    }
                                    if (isAdded == false) {
                                        questionEdit.setText(null);
                                        playAir();
                                        setPromptMsg("售后原因[" + questionTypeName + "]不存在，请确认!");
                                    }
                                }
                            }
                        }
                    });
        } else {
            // Cached path: no server call, the stored list is matched directly.
            String questionTypeName = questionEdit.getText().toString();
            if (!questionTypeName.equals("")) {
                boolean isAdded = false;
                for (AftersaleQuestion question : asQuestionList) {
                    if (question.desc.equals(questionTypeName) || question.type.equals(questionTypeName)) {
                        questionEdit.setText(question.desc);
                        setFocus(questionEdit, false);
                        clearQueBtn.setVisibility(ImageView.INVISIBLE);
                        setFocus(saleTypeEdit);

                        activeExpressSku.setQuesiton_type(question.desc);
                        isAdded = true;
                        break;
                    }
                }

                if (isAdded == false) {
                    questionEdit.setText(null);
                    playAir();
                    showToast("售后原因[" + questionTypeName + "]不存在，请确认!");
                }
            }
        }
    }

    private void setPromptMsg(String content) {
        promptMsg.setText(content);
    }

    /**
     * Requires a non-empty type and, in big-scan mode, at least one SKU; each early exit clears
     * isConfirming so the button works again. Normal mode does not check the list.
     */
    private void saveData() {
        if (scanInfo.getAfterSaleType() == null || scanInfo.getAfterSaleType().equals("")) {
            showToast("售后类型为空，不能执行此操作!");
            isConfirming = false;
            return;
        }
        if (scanInfo.is_big_scan && scanInfo.getSkuList().size() <= 0) {
            showToast("退货商品为空，不能执行此操作!");
            isConfirming = false;
            return;
        }

        JSONObject expObj = new JSONObject();
        expObj.put("l_id", scanInfo.getL_id());
        expObj.put("AfterSaleType", scanInfo.getAfterSaleType());
        // The remark is taken from the field at save time, not from scanInfo.
        expObj.put("remark", remarkEdit.getText());
        JSONArray skuList = new JSONArray();

        // One object per scanned SKU using the server's field names: Desc carries the question
        // reason and the Change fields carry the exchange target, which stay unset for plain
        // returns.
        for (ExpressSku expSku : scanInfo.getSkuList()) {
            JSONObject sku = new JSONObject();
            sku.put("ScanSkuId", expSku.getScan_sku_id());
            sku.put("IOId", expSku.getId1());
            sku.put("SkuId", expSku.getSku_id());
            sku.put("PropertiesValue", expSku.getSpec());
            sku.put("Iid", expSku.getI_id());
            sku.put("Desc", expSku.getQuesiton_type());
            sku.put("ChangeScanSkuId", expSku.getChangeScanSkuId());
            sku.put("ChangePropertiesValue", expSku.getChangePropertiesValue());
            sku.put("Qty", expSku.getQty());
            sku.put("SkuName", expSku.getName());
            skuList.add(sku);
        }
        expObj.put("SkuList", skuList);

        String asJsonText = JSONObject.toJSONString(expObj);

        List<Object> values = new ArrayList<Object>();
        values.add(asJsonText);
        CommonRequest.getCommonRequest("/app/wms/aftersale/scan.aspx#isAllowReturnValue=true",
                "SaveAfterSaleScanInfoByJson", values, this, new Handler() {
                    // 保存
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        Bundle b = msg.getData();
                        if (!b.getBoolean("IsSuccess")) {
                            DialogJst.showError(mBaseActivity, b.getString("errorMsg"), 3);
                            isConfirming = false;
                        } else {
                            String rv = b.getString("returnValue");
                            // The guard is cleared as soon as any successful reply arrives,
                            // whatever its content.
                            isConfirming = false;
                            if (rv != null && !rv.equals("")) {
                                // A server-side error is shown as a dialog and in the prompt, and
                                // the form is kept so the operator can correct it and confirm
                                // again.
                                if (rv.startsWith("E")) {
                                    DialogJst.showError(mBaseActivity, rv, 2);
                                    setPromptMsg(rv);
                                    return;
                                }
                                JSONObject rvObj = JSONObject.parseObject(rv);
                                setPromptMsg(rvObj.getString("msg"));
                                // On success the prompt shows the server's msg, the form is reset
                                // and focus returns to the express field for the next package.
                                resetValue();
                                setFocus(expressIdEdit);
                            }
                        }
                    }
                });
    }

    /**
     * One listener for all buttons, told apart by view identity.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == clearGoodsNoBtn) {
                skuEdit.setText("");
                clearGoodsNoBtn.setVisibility(ImageView.INVISIBLE);
            } else if (v == clearExpBtn) {
                expressIdEdit.setText("");
                clearExpBtn.setVisibility(ImageView.INVISIBLE);
            } else if (v == clearQueBtn) {
                questionEdit.setText("");
                clearQueBtn.setVisibility(ImageView.INVISIBLE);
            } else if (v == clearTypeBtn) {
                // Clearing the type also clears the type in scanInfo and the displayed exchange
                // SKU.
                clearTypeBtn.setVisibility(ImageView.INVISIBLE);
                saleTypeEdit.setText("");
                scanInfo.setAfterSaleType("");
                changeSku.setText("");
            } else if (v == confirmBtn) {
                // Ignores clicks while a save is in flight; saveData clears the flag when it
                // finishes.
                if (!isConfirming) {
                    isConfirming = true;
                    saveData();
                }
            } else if (v == selectBtn) {
                // The mode cannot change once a SKU was loaded, because the two modes treat the
                // list, quantities and type differently.
                if (activeExpressSku != null) {
                    showToast("商品已经扫描，不能切换扫描类型!");
                    return;
                }
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString("title", "扫描类型");
                // Menu comes from ContansConfig; the chosen index returns under request 100.
                b.putString("menuJson", ContansConfig.getScanTypeTypeArr().toJSONString());
                intent.setClass(ErpAfterScanActivity.this, ErpResultListActivity.class);
                intent.putExtras(b);
                startActivityForResult(intent, 100);

                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (v == selectSkuBtn) {
                Intent intent = new Intent();
                // Starts the SKU list screen by class name under request 105, passing the sale
                // item sku ids when the express lookup returned any, plus a from marker.
                intent.setClassName(ErpAfterScanActivity.this, "com.tortarel.JustErp.app.mobile.page.skulist.SkuListActivity");
                Bundle b = new Bundle();
                if (saleItems != null && saleItems.size() > 0) {
                    ArrayList<String> arrsku = new ArrayList<String>();
                    for (int i = 0; i < saleItems.size(); i++) {
                        arrsku.add(saleItems.getJSONObject(i).getString("sku_id"));
                    }
                    b.putStringArrayList("skuids", arrsku);
                }
                b.putString("from", "afterscan");

                intent.putExtras(b);
                startActivityForResult(intent, 105);
            }
        }
    };

    /**
     * Shows each field's clear button while it has text and hides it once empty.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // On PDA devices any edit hides the soft keyboard, always via expressIdEdit whatever
            // field changed.
            if (mSp.isPdaDevice()) {
                hideInputSoft(expressIdEdit);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The changed field is found by comparing the Editable with each field's own Editable.
            if (editable.toString().length() < 1) {
                if (editable == expressIdEdit.getEditableText()) {
                    clearExpBtn.setVisibility(ImageView.INVISIBLE);
                } else if (editable == skuEdit.getEditableText()) {
                    clearGoodsNoBtn.setVisibility(ImageView.INVISIBLE);
                } else if (editable == questionEdit.getEditableText()) {
                    clearQueBtn.setVisibility(ImageView.INVISIBLE);
                } else if (editable == saleTypeEdit.getEditableText()) {
                    clearTypeBtn.setVisibility(ImageView.INVISIBLE);
                }
            } else {
                if (editable == expressIdEdit.getEditableText()) {
                    clearExpBtn.setVisibility(ImageView.VISIBLE);
                } else if (editable == skuEdit.getEditableText()) {
                    clearGoodsNoBtn.setVisibility(ImageView.VISIBLE);
                } else if (editable == questionEdit.getEditableText()) {
                    clearQueBtn.setVisibility(ImageView.VISIBLE);
                } else if (editable == saleTypeEdit.getEditableText()) {
                    clearTypeBtn.setVisibility(ImageView.VISIBLE);
                }
            }
        }
    };

    /**
     * A null Intent, such as one from a screen closed without a choice, is ignored; resultCode is
     * not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        if (requestCode == 100) {
            // Index 0 selects normal scan, any other value big scan; big scan fixes the type to
            // the return option and hides its clear button so every package is saved as a return.
            int id = StringUtil.toInt(data.getStringExtra("index"));
            if (id == 0) {
                scanType.setText("当前：普通扫描");
                scanInfo.setIs_big_scan(false);
                saleTypeEdit.setText("");
            } else {
                scanType.setText("当前：大单扫描");
                scanInfo.setIs_big_scan(true);
                saleTypeEdit.setText("普通退货");
                scanInfo.setAfterSaleType("普通退货");
                clearTypeBtn.setVisibility(ImageView.INVISIBLE);
            }
        } else if (requestCode == 200) {
            String index = data.getStringExtra("index");
            // The returned index is parsed and used as a position in canChangeSkus, which holds
            // because each entry's index equals its position.
            JSONObject obj = (JSONObject) canChangeSkus.get(StringUtil.toInt(index));
            changeSku.setText(obj.getString("sku_id") + "  " + obj.getString("spec"));
            gotoShowImgAct(obj.getString("sku_id"), afterScanChangesku, false);
            activeExpressSku.setChangeScanSkuId(obj.getString("sku_id"));
            activeExpressSku.setChangePropertiesValue(obj.getString("spec"));

            // Only here does the package type become exchange, after a target SKU was chosen.
            scanInfo.setAfterSaleType("换货");

            confirmBtn.setFocusable(true);
            confirmBtn.setFocusableInTouchMode(true);
            confirmBtn.requestFocus();
        } else if (requestCode == 105) {
            // A picked SKU is written into the field and handled as if it had been typed and
            // entered.
            String skuId = data.getStringExtra("skuid");
            if (!StringUtil.isEmpty(skuId)) {
                skuEdit.setText(skuId);
                goodsIdEnter();
            }
        }
    }

    @Override
    protected void onDestroy() {
        titleTxt = null;
        skuEdit = null;
        expressIdEdit = null;
        questionEdit = null;
        saleTypeEdit = null;
        remarkEdit = null;
        clearGoodsNoBtn = null;
        clearExpBtn = null;
        clearQueBtn = null;
        clearTypeBtn = null;
        backSku = null;
        changeSku = null;
        skuBins = null;
        promptMsg = null;
        confirmBtn = null;
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }
}
