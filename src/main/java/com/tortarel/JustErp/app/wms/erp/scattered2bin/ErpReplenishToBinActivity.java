/*
 * Runs a put-away task for one wave, moving the wave's SKUs into bins one SKU at a time. getData
 * loads the wave's SKU list, and updateGrid shows the SKU at skuIndex together with its row
 * totals. The operator scans a pack or the SKU code in the pack field, then a SKU code or serial,
 * then a bin and a quantity. checkBin validates the bin, and submitGrid spreads the quantity over
 * the SKU's rows in order before posting it. Shared state ties these steps together:
 * mCurrentSkuItem, mPackId, mfromPackQty, isLockBin, isPackToBin and isGridFinish. When a SKU's
 * rows are filled or Next is pressed, nextSku moves on, and after the last SKU closeTask ends the
 * task on the server.
 */
package com.tortarel.JustErp.app.wms.erp.scattered2bin;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talnoto.util.DensityUtil;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.LoadSkuBinBean;
import com.tortarel.JustErp.app.wms.model.ScanModel;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.bintable.BinItem;
import com.tortarel.JustErp.lib.style.bintable.BinTableView;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the end and next buttons through onClick; the four input fields get their editor-action
 * listeners in initComponse.
 */
public class ErpReplenishToBinActivity extends ErpBaseActivity implements View.OnClickListener {

    private EditText binEdit;
    private EditText skuEdit;
    private EditText qtyEdit;
    private Button endBtn, nextBtn;

    private TextView moveInTxt,txt_qty,txt_picked_qty;
    private TextView goodsNoTxt, binText;
    /**
     * Parsed reply of CalcToBinPDA. Each element has a "sku" object (Skuid, SkuCode, NumSkuId,
     * ShortNameOrName) and an "items" array of rows carrying bin, qty, picked_qty, wave_item_id
     * and type.
     */
    private JSONArray mSkuItems;
    /**
     * Element at skuIndex, set by updateGrid; submitGrid changes picked_qty on its rows in place,
     * so the totals read by later refreshes include earlier submits.
     */
    private JSONObject mCurrentSkuItem;
    /**
     * Zero-based; only doNext advances it, and the screen shows it one-based.
     */
    private int skuIndex = 0;
    private String wave_id = "";
    /**
     * Serials added only after a successful ToBinJSON post; both the SKU-field handler and
     * checkSku reject a serial that is already in the list.
     */
    private List<String> snList = new ArrayList<String>();
    /**
     * Serial from the last scan, or empty when a plain SKU code or code was scanned; sent as skuSn
     * by submitGrid.
     */
    private String mSkuSn = "";
    /**
     * Formatted pack id from the pack field; empty means no pack. The SKU handler compares scans
     * against it to detect a whole-pack put-away.
     */
    private String mPackId = "";
    /**
     * Replaced on every successful bin lookup; feeds both the bin table and the location label.
     */
    private List<SkuBinInfoWhIdBean.SkuBinItem> mBinList = new ArrayList<>();
    private BinTableView mBinTableView;
    /**
     * Last non-empty bin entered; with the lock on, its presence lets a whole-pack scan submit at
     * once instead of asking for a bin.
     */
    private String mBinName = "";
    /**
     * Set by the overridden setFocus; a double-click in the bin table fills the bin field only
     * while this points to it.
     */
    private EditText packEdit, mCurrentEditText;//箱号
    private ImageView lockTxt;
    /**
     * Field last focused through setNewFocus, whose focus is cleared when another field takes
     * over.
     */
    private EditText currentEdit = null;
    /**
     * Pack quantity from the bin lookup, or -1 when no pack is set. Only a value above zero caps
     * the typed quantity, and in whole-pack mode it replaces the submitted quantity.
     */
    private BigDecimal mfromPackQty;
    private RelativeLayout qtyLayout;
    private String defaultBin;
    private String mCoId = "-1"; // 可能null -1 其它值
    /**
     * True when the last submitGrid filled every row of the current SKU; it decides whether
     * nextSku asks for confirmation and whether a successful post moves on.
     */
    private boolean isGridFinish = false;
    /**
     * Only nextSku sets this to false and nothing sets it back, so one skipped SKU makes the final
     * step ask before closing.
     */
    private boolean allDone = true;//所有商品都完成
    /**
     * While on and the bin field is not empty, scans submit directly without asking for a bin;
     * setLockBinTxt saves it under ErpOnShelvesLockBin.
     */
    private boolean isLockBin = false;
    /**
     * Set when the scanned code equals mPackId; cleared only after a successful post, so a failed
     * whole-pack submit leaves it set.
     */
    private boolean isPackToBin = false;
    private TextView sku_index_txt;
    private TextView multipleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_replenish_to_bin);
        initComponse();
        initValue();
    }

    /**
     * Reads the extras, starts the asynchronous wave load and sets the title. It shows the bin
     * lock only when both the multiple-SKU bin setting and the lock display flag are on; otherwise
     * the lock is forced off.
     */
    private void initValue() {
        newStyle = true;
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            wave_id = mBundle.getString("wave_id", "");
            // The request is sent before the title and partner are read; its reply arrives later
            // on the handler.
            getData(wave_id);
            //标题
            if (mBundle.containsKey("title")) {
                setTitle(mBundle.getString("title", ""));
            } else {
                setTitle("补货上架（" + wave_id + ")");
            }
            //合作商
            if (mBundle.containsKey("co_id")) {
                mCoId = mBundle.getString("co_id", "-1");
            }
        }
        if (_WMSSetting.BinMultipleSku) {
            if (JustSP.get().isBinLockShow()) {
                lockTxt.setVisibility(View.VISIBLE);
                // The lock restores the value setLockBinTxt last saved; any other text than
                // "true", ignoring case, means off.
                setLockBinTxt(mSp.getString("ErpOnShelvesLockBin").equalsIgnoreCase("true"));
            } else {
                lockTxt.setVisibility(View.INVISIBLE);
                // Forcing the lock off also saves "false", so the stored preference is overwritten
                // while the lock is hidden.
                setLockBinTxt(false);
            }
        } else {
            lockTxt.setVisibility(View.INVISIBLE);
            setLockBinTxt(false);
        }
    }

    @Override
    protected Map<String, Object> pageExt() {
        // Adds the wave id to the page data built by the base class.
        Map<String, Object> obj = super.pageExt();
        obj.put("wave_id", wave_id);
        return obj;
    }

    /**
     * Binds the views and installs the listeners for scanning, quantity, bin, pack, lock and table
     * input, then puts focus on the pack field so that each SKU starts from a pack scan.
     */
    private void initComponse() {
        multipleText = findViewById(R.id.tv_multiple);
        // The tag is reset to 0 together with the text whenever a bin lookup fails.
        multipleText.setTag(0);

        goodsNoTxt = findViewById(R.id.move_goods_no_text);
        binText = findViewById(R.id.binText);
        txt_qty = findViewById(R.id.txt_qty);
        txt_picked_qty = findViewById(R.id.txt_picked_qty);
        skuEdit = findViewById(R.id.goods_no_edit);
        qtyEdit = findViewById(R.id.goods_count_edit);
        qtyLayout = findViewById(R.id.qty_layout);
        binEdit = findViewById(R.id.bin_edit);
        endBtn = findViewById(R.id.end_btn);
        nextBtn = findViewById(R.id.next_btn);
        packEdit = findViewById(R.id.on_shelves_box_no_edit);
        moveInTxt = findViewById(R.id.on_shelves_out_stock_text);
        lockTxt = findViewById(R.id.lock_txt);
        sku_index_txt = findViewById(R.id.sku_index_txt);

        skuIdText.setTextSize(13);
        skuOtherInfoText.setTextSize(13);
        skuImg.getLayoutParams().width = DensityUtil.dip2px(this, 50);
        skuImg.getLayoutParams().height = DensityUtil.dip2px(this, 50);
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(qtyEdit);
        addEditChangTextListener(binEdit);
        addEditChangTextListener(packEdit);
        endBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        lockTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLockBinTxt(!isLockBin);
            }
        });

        // Runs when a quantity is entered. It rejects negatives and values above MaxInputCount,
        // and values above the pack quantity when that is positive: with 10 in the pack, 12 shows
        // an error. It then sends focus to the bin field unless the lock is on and a bin is
        // already present, in which case it submits at once.
        setNumEditView(qtyEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                BigDecimal qty = DecimalUtil.toBigDecimal(StringUtil.formatInput(qtyEdit.getText().toString().trim()));
                if (DecimalUtil.smallerThanZero(qty) || DecimalUtil.greaterThan(qty, DecimalUtil.MaxInputCount)) {
                    DialogJst.showError(mBaseActivity, getString(R.string.err_number_out));
                    return true;
                }
                if (DecimalUtil.greaterThanZero(mfromPackQty) && DecimalUtil.greaterThan(qty, mfromPackQty)) {
                    DialogJst.showError(mBaseActivity, "箱中最多有" + DecimalUtil.getShowBigDecimal(mfromPackQty) + ",请输入合法的数值");
                    return true;
                }
                // Without a locked bin, bin entry comes next; the bin handler validates it and
                // then reads this quantity again.
                if (!isLockBin || binEdit.getText().toString().length() <= 0) {
                    setFocusAndSetText(binEdit, "");
                    return true;
                }
                checkQty(qty);
                return true;
            }
        }));

        // Hides the quantity row when switchByeach() returns true and shows it otherwise.
        super.zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                qtyLayout.setVisibility(switchByeach() ? View.GONE : View.VISIBLE);
            }
        });
        qtyLayout = (RelativeLayout) findViewById(R.id.qty_layout);
        mBinTableView = findViewById(R.id.bin_table_view);
        // A double-clicked bin is copied only while the bin field has focus, with the cursor
        // placed at its end.
        mBinTableView.setOnDoubleClickListener(new BinTableView.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(String bin) {
                if (mCurrentEditText == binEdit) {
                    binEdit.setText(bin);
                    binEdit.setSelection(bin.length());
                }
            }
        });
        // Checks run in order: empty input, a match with the pack id (whole-pack put-away), an
        // already posted serial, then checkSku for SKU or serial matching.
        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                if (isKeyEnterNew(actionId, event)) {
                    String skuID = v.getText().toString().trim();
                    if (StringUtil.isEmpty(skuID)) {
                        showToast("商品编码不能为空！");
                        setFocus(skuEdit);
                        return true;
                    }
                    // The scan is formatted the same way getPackId formats the stored id, so both
                    // sides compare in the same form.
                    if (!StringUtil.isEmpty(mPackId) && formatPackId(skuID).equals(String.valueOf(mPackId))) {
                        if(_WMSSetting.WmsClosePackToBin){
                            showToast("整箱上架功能未开启");
                            skuEdit.setText("");
                            return true;
                        }
                        isPackToBin = true;
                        //整箱上架
                        if (!isLockBin || StringUtil.isEmpty(mBinName)) {
                            setFocusAndSetText(binEdit, "");
                        } else {
                            submitGrid(BigDecimal.ZERO);
                        }
                        return true;
                    }
                    if (snList.contains(skuID)) {
                        DialogJst.showError(mBaseActivity, "该唯一码已扫描");
                        setNewFocus(skuEdit);
                        return true;
                    }
                    checkSku(skuID);
                }
                return true;
            }
        });
        binEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Stores the bin in mBinName, forces the quantity to 1 in by-each mode, and leaves
                // submitting to checkBin's success callback.
                if (isKeyEnterNew(actionId, event)) {
                    String bin = binEdit.getText().toString().trim();
                    if (!StringUtil.isEmpty(bin)) {
                        mBinName = bin;
                        hideInputSoft(binEdit);
                        //逐件
                        if (isByEach) {
                            qtyEdit.setText("1");
                        }
                        checkBin(bin);
                    } else {
                        showToast("请扫描仓位");
                    }
                }
                return true;
            }
        });
        packEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                // Scanning the current SKU's Skuid here means there is no pack. The pack is
                // cleared, mfromPackQty becomes -1, the code is copied into the SKU field and
                // focus jumps to quantity without calling checkSku.
                if (isKeyEnter(keyCode, event)) {
                    String sku = packEdit.getText().toString();
                    if (sku.equalsIgnoreCase(mCurrentSkuItem.getJSONObject("sku").getString("Skuid"))) {
                        packEdit.setText("");
                        mPackId = "";
                        mfromPackQty = DecimalUtil.toBigDecimal(-1);
                        skuEdit.setText(mCurrentSkuItem.getJSONObject("sku").getString("Skuid"));
                        setNextFocus(packEdit, qtyEdit);
                        return true;
                    }
                    if (StringUtil.isEmpty(sku)) {
                        showToast("请扫描箱号");
                        setFocus(packEdit);
                        return false;
                    }
                    // Accepts a JSON scan carrying pack_id or a raw pack code.
                    String packid = getPackId(sku);
                    if (StringUtil.isEmpty(packid)) {
                        showToast("扫描箱号错误");
                        return false;
                    }
                    packEdit.setText(packid);
                    mPackId = packid;
                    List<String> skuSns = new ArrayList<String>();
                    skuSns.add(mCurrentSkuItem.getJSONObject("sku").getString("Skuid"));
                    skuSns.add(mPackId);
                    // Loads bin info for the current SKU with the new pack id; on success
                    // mfromPackQty is set and focus moves to the SKU field.
                    getSkuBinInfoJson(mCurrentSkuItem.getJSONObject("sku").getString("Skuid"), mCurrentSkuItem.getJSONObject("sku").getString("Skuid"), true);
                }
                return true;
            }
        });

        setFocusAndSetText(packEdit, "");
    }

    @Override
    public void setFocus(EditText mEditText) {
        super.setFocus(mEditText);
        mCurrentEditText = mEditText;
    }

    /**
     * Builds the lookup for one SKU. PackId is the current mPackId, PartnerBId is sent only when
     * mCoId is not "-1", and SkuSn only when mSkuInfo is this SKU and is serial-managed. On
     * success the reply replaces mBinList, mfromPackQty and defaultBin and redraws the table; a
     * non-zero code or a failure clears the SKU field and the multiple label.
     */
    private void getSkuBinInfoJson(String scanSkuId, String skuId, final boolean isFromPack) {
        LoadSkuBinBean bean = new LoadSkuBinBean();
        bean.SkuId = skuId;
        bean.PackId = mPackId;
        bean.FromWarehouseType = "bin.1.add";
        if (!TextUtils.equals(mCoId, "-1")) {
            bean.PartnerBId = mCoId;
        }
        bean.IsShowTotalCount = false;
        if (mSkuInfo != null && StringUtil.equalsIgnoreCase(mSkuInfo.SkuId, skuId) && mSkuInfo.isSkuSn()) {
            bean.SkuSn = scanSkuId;
        }

        // 10005 is passed through as the request id, which the callbacks receive as what.
        JustRequestUtil.postWebapi(this, 10005, "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos", bean, new DataListener<SkuBinInfoWhIdBean>() {
            @Override
            public void onSuccess(int what, BaseResponse<SkuBinInfoWhIdBean> response) {
                try {
                    if (response.code != 0) {
                        skuEdit.setText("");
                        multipleText.setText("");
                        multipleText.setTag(0);
                        DialogJst.showError(mBaseActivity, response.msg, 4);
                        return;
                    }
                    SkuBinInfoWhIdBean bean = response.data;
                    // A null payload with code 0 keeps the previous bin list and pack quantity.
                    if (bean == null) {
                        DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。", 4);
                        return;
                    }
                    mBinList.clear();
                    mBinList.addAll(bean.sku_bin_items);
                    mfromPackQty = bean.fromPackQty;
                    defaultBin = bean.bin;
                    showBinList(false);
                    // Only the pack-field path moves focus; the lookups made by updateGrid leave
                    // focus alone.
                    if (isFromPack) {
                        setNextFocus(packEdit, skuEdit);
                    }
                } catch (Exception e) {
                    skuEdit.setText("");
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }

            @Override
            public void onFailure(int what, BaseResponse<SkuBinInfoWhIdBean> response) {
                skuEdit.setText("");
                multipleText.setText("");
                multipleText.setTag(0);
                DialogJst.showError(mBaseActivity, response.msg, 4);
            }
        });
    }

    /**
     * Refreshes bins for the current SKU using whatever mPackId holds at the time; updateGrid
     * calls it only when WmsSimplifyPack is on.
     */
    private void getBinList() {
        getSkuBinInfoJson(mCurrentSkuItem.getJSONObject("sku").getString("Skuid"), mCurrentSkuItem.getJSONObject("sku").getString(
                "Skuid"), false);
    }


    /**
     * Every call stores the value, so later screens start with the last lock state.
     */
    private void setLockBinTxt(boolean bool) {
        isLockBin = bool;
        mSp.putString("ErpOnShelvesLockBin", String.valueOf(isLockBin));
        if (bool) {
            lockTxt.setImageResource(R.drawable.lock_bin_on);
        } else {
            lockTxt.setImageResource(R.drawable.lock_bin_off);
        }
    }

    /**
     * Parses the scan as a ScanModel and takes pack_id; any exception while parsing or reading it
     * falls back to the raw text, and both paths go through formatPackId.
     */
    private String getPackId(String packid) {
        try {
            ScanModel m = JSON.parseObject(packid, ScanModel.class);
            return formatPackId(m.pack_id);
        } catch (Exception e) {
            e.printStackTrace();
            return formatPackId(packid);
        }
    }

    @Override
    public void onClick(View view) {
        // The end button closes the task on the server only after confirmation; next goes through
        // nextSku and its unfinished checks.
        if (view.getId() == R.id.end_btn) {
            DialogJst.sendConfrimMessage(mBaseActivity, "结束任务？", new Handler() {
                @Override
                public void handleMessage(Message message) {
                    closeTask();
                }
            });
        } else if (view.getId() == R.id.next_btn) {
            nextSku();
        }
    }

    /**
     * Posts CalcToBinPDA with the wave id. A non-empty list shows the SKU at index 0, an empty
     * list closes the task at once, and a failure shows the server error.
     */
    private void getData(String wave_id) {
        List<Object> paramJsons = new ArrayList<Object>();
        paramJsons.add(wave_id);
        postString("/app/wms/ToBin/ScatteredToBin.aspx#isAllowReturnValue=true", "CalcToBinPDA", paramJsons, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                if (ajaxInfo.IsSuccess) {
                    mSkuItems = JSON.parseArray(ajaxInfo.SrcReturnValue);
                    if (mSkuItems.size() > 0) {
                        updateGrid();
                    } else {
                        closeTask();
                    }
                } else {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                }
            }
        });
    }

    /**
     * Shows the SKU at skuIndex, shows the first row's bin in the header and sums qty and
     * picked_qty over all rows as ints. For rows 5/2 and 4/0 it shows 9 and 2. submitGrid calls it
     * again after a partial put-away so the totals pick up the in-place changes.
     */
    private void updateGrid() {
        mCurrentSkuItem = mSkuItems.getJSONObject(skuIndex);
        sku_index_txt.setText("" + (skuIndex + 1));
        JSONArray mItems = mCurrentSkuItem.getJSONArray("items");
        cleanSkuInfo();
        JSONObject skuItem = mCurrentSkuItem.getJSONObject("sku");
        final SkuInfo info = CommonRequest.parseSkuInfo(skuItem.toString(), "", false);
        info.Name = StringUtil.getString(skuItem, "ShortNameOrName");
        // The SKU display is queued on the view's message queue instead of being drawn in this
        // call.
        sku_index_txt.post(new Runnable() {
            @Override
            public void run() {
                showSkuInfo(info);
            }
        });

        int qty = 0;
        int picked_qty = 0;
        if (mItems.size() > 0) {
            binText.setText(mItems.getJSONObject(0).getString("bin"));
        }
        for (JSONObject item : mItems.toJavaList(JSONObject.class)) {
            qty += StringUtil.getIntValue(item, "qty", 0);
            picked_qty += StringUtil.getIntValue(item, "picked_qty", 0);
        }
        txt_qty.setText(qty + "");
        txt_picked_qty.setText(picked_qty + "");

        if (_WMSSetting.WmsSimplifyPack) {
            getBinList();
        }
    }

    /**
     * Clears the focus of the previously tracked field before focusing the new one, and requests
     * focus again if setFocus did not give it.
     */
    private void setNewFocus(EditText editText) {
        if (currentEdit != null && editText.getId() != currentEdit.getId()) {
            setFocus(currentEdit, false);
        }
        setFocus(editText);
        if (!editText.isFocused()) {
            editText.requestFocus();
        }
        currentEdit = editText;
    }

    /**
     * Callers reach this only when skuIndex + 1 is below the list size. The pack, pack quantity,
     * bin, SKU and quantity state is reset before updateGrid reads the next element.
     */
    private void doNext() {
        skuIndex++;
        isGridFinish = false;
        mPackId = "";
        mfromPackQty = DecimalUtil.toBigDecimal(-1);
        binEdit.setText("");
        skuEdit.setText("");
        qtyEdit.setText("");
        setFocusAndSetText(packEdit, "");
        updateGrid();
    }

    /**
     * allDone is cleared before any dialog, so it stays false even if the user declines to move
     * on. On the last SKU it closes directly when all SKUs were done; otherwise it asks, and
     * declining finishes the screen without closing the task.
     */
    private void nextSku() {
        if (!isGridFinish) {
            allDone = false;
        }
        if ((skuIndex + 1) < mSkuItems.size()) {
            if (!isGridFinish) {
                DialogJst.sendConfrimMessage(mBaseActivity, "当前商品未完成，确定进入下一商品？", new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        // 确定
                        doNext();
                    }
                });
            } else {
                doNext();
            }
        } else {
            // 结束
            if (allDone) {
                closeTask();
            } else {
                sendConfrimOpenMessage("结束任务", "部分商品未上架，确定结束？", "确认", "取消",
                        new Handler() {

                            @Override
                            public void handleMessage(Message message) {
                                closeTask();
                            }
                        }, new Handler() {

                            @Override
                            public void handleMessage(Message message) {
                                finish();
                            }
                        });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A case-insensitive match on Skuid or SkuCode is a plain scan and clears mSkuSn. A match on
     * the serial pattern for NumSkuId sets mSkuSn and counts as one unit. Anything else is
     * rejected and the SKU field is cleared.
     */
    private void checkSku(String skuId) {
        if (skuId.equalsIgnoreCase(mCurrentSkuItem.getJSONObject("sku").getString("Skuid")) || skuId.equalsIgnoreCase(
                mCurrentSkuItem.getJSONObject("sku").getString("SkuCode"))) {
            mSkuSn = "";
            if (isByEach) {
                // In by-each mode one unit is submitted directly only when the lock is on and a
                // bin is present; otherwise the bin is asked for first.
                if (!isLockBin || binEdit.getText().length() <= 0) {
                    setFocusAndSetText(binEdit, "");
                } else {
                    checkQty(BigDecimal.ONE);
                }
            } else {
                setNewFocus(qtyEdit);
            }
        } else if (CommonRequest.isSkuSN(skuId, mCurrentSkuItem.getJSONObject("sku").getString("NumSkuId"))) {
            //唯一码和格子中
            if (!snList.contains(skuId)) {
                mSkuSn = skuId;
                if (!isLockBin || binEdit.getText().length() <= 0) {
                    setFocusAndSetText(binEdit, "");
                } else {
                    checkQty(BigDecimal.ONE);
                }
            } else {
                DialogJst.showError(mBaseActivity, "唯一码重复扫描");
                skuEdit.setText("");
                setNewFocus(skuEdit);
            }
        } else {
            //该商品不在格子中
            DialogJst.showError(mBaseActivity, "该商品不在格子中！");
            skuEdit.setText("");
            setNewFocus(skuEdit);
        }
    }

    /**
     * Outside whole-pack mode, a zero quantity posts nothing and resets entry. A locked bin keeps
     * the bin and asks for the SKU again; an unlocked bin starts over from the bin.
     */
    private void checkQty(BigDecimal qty) {
        // Whole-pack mode skips the zero check because submitGrid replaces the quantity with
        // mfromPackQty.
        if (!isPackToBin && DecimalUtil.equalToZero(qty)) {
            if (isLockBin) {
                skuEdit.setText("");
                setNewFocus(skuEdit);
            } else {
                binEdit.setText("");
                skuEdit.setText("");
                setNewFocus(binEdit);
            }
        } else {
            submitGrid(qty);
        }
    }

    /**
     * Posts CheckBin for the bin. On success the quantity is 1 in by-each mode, or else the typed
     * value, and goes to checkQty; on failure the server message is shown and the bin is asked for
     * again.
     */
    private void checkBin(String bin) {
        List<Object> paramJsons = new ArrayList<Object>();
        paramJsons.add(bin);
        JustRequestUtil.post(this, "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "CheckBin", paramJsons, new RequestCallBack() {
            @Override
            public void onSuccess(Object jsonStr, String type) {
                if (isByEach) {
                    checkQty(BigDecimal.ONE);
                } else {
                    BigDecimal qty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString().trim());
                    checkQty(qty);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                showToast(message);
                binEdit.setText("");
                setNewFocus(binEdit);
            }
        });
    }

    /**
     * Distributes the quantity over the current SKU's rows in order, updating picked_qty in place,
     * then posts ToBinJSON with a per-row map keyed by wave_item_id.
     */
    private void submitGrid(BigDecimal qty) {
        final JSONArray mItems = mCurrentSkuItem.getJSONArray("items");
        Map<Integer, BigDecimal> waves = new HashMap<>();
        final Map<Integer, BigDecimal> added = new HashMap<>();
        // Kept so a failed post can restore the finished flag along with the picked quantities.
        final boolean wasGridFinish = isGridFinish;
        if (isPackToBin) {
            qty = mfromPackQty;
        }
        // 按明细顺序分摊本次上架数量
        BigDecimal leftQty = qty;
        // A row that can be fully covered takes its whole remainder; the first row that cannot
        // takes what is left and stops the loop. For rows 5/2 and 4/0 and a quantity of 6: the
        // first row takes 3, leaving 3, and the second takes 3 and stays short by 1, so
        // isGridFinish ends false.
        for (int i = 0; i < mItems.size(); i++) {
            JSONObject item = mItems.getJSONObject(i);
            BigDecimal remainQty = DecimalUtil.subtract(StringUtil.getBigDecimal(item, "qty"), StringUtil.getBigDecimal(item, "picked_qty"));
            // When the quantity exactly covers a row, leftQty becomes 0; a later row with
            // remaining quantity then gets 0 in the else branch.
            if (DecimalUtil.greaterAndEqualZero(DecimalUtil.subtract(leftQty, remainQty))) {
                leftQty = DecimalUtil.subtract(leftQty, remainQty);
                waves.put(item.getIntValue("wave_item_id"), remainQty);
                added.put(i, remainQty);
                item.put("picked_qty", DecimalUtil.add(StringUtil.getBigDecimal(item, "picked_qty"), remainQty));
                isGridFinish = true;
            } else {
                waves.put(item.getIntValue("wave_item_id"), leftQty);
                added.put(i, leftQty);
                item.put("picked_qty", DecimalUtil.add(StringUtil.getBigDecimal(item, "picked_qty"), leftQty));
                isGridFinish = false;
                break;
            }
        }
        JSONObject data = new JSONObject();
        // Taken from the first row's type, or empty when the SKU has no rows.
        data.put("fromWarehouseType", mItems.size() > 0 ? mItems.getJSONObject(0).getString("type") : "");
        data.put("fromPackId", mPackId);
        data.put("bin", binEdit.getText().toString().trim());
        data.put("skuId", mCurrentSkuItem.getJSONObject("sku").getString("Skuid"));
        data.put("skuSn", mSkuSn);
        data.put("qty", qty);
        data.put("wave_id", wave_id);
        data.put("IsCheckProducedBatch", true);
        // The per-row map is embedded as a JSON string inside data, not as a nested object.
        data.put("waves", JSON.toJSONString(waves));

        List<Object> paramJsons = new ArrayList<Object>();
        paramJsons.add(data.toJSONString());
        postString("/app/wms/ToBin/ScatteredToBin.aspx#isAllowReturnValue=true", "ToBinJSON", paramJsons, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                if (ajaxInfo.IsSuccess) {
                    playEnd(null, "上架成功");
                    // The serial is recorded only after the server accepts it, so a rejected post
                    // can be rescanned.
                    if (!StringUtil.isEmpty(mSkuSn)) snList.add(mSkuSn);
                    isPackToBin = false;
                    // Redraws from the current mBinList without a new lookup, and passes isReset
                    // as true so the unbound placeholder is left out.
                    showBinList(true);
                    if (isGridFinish) {
                        nextSku();
                    } else {
                        //重置
                        qtyEdit.setText("");
                        skuEdit.setText("");
                        // A locked bin is kept for the next scan; otherwise the bin is cleared as
                        // well.
                        if (!isLockBin) {
                            binEdit.setText("");
                        }
                        setFocusAndSetText(packEdit, "");
                        updateGrid();
                    }
                } else {
                    // Undoes the in-place picked_qty changes, using the row indexes recorded in
                    // added.
                    for (Map.Entry<Integer, BigDecimal> entry : added.entrySet()) {
                        JSONObject item = mItems.getJSONObject(entry.getKey());
                        item.put("picked_qty", DecimalUtil.subtract(StringUtil.getBigDecimal(item, "picked_qty"), entry.getValue()));
                    }
                    isGridFinish = wasGridFinish;
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                }
            }
        });
    }

    /**
     * Posts CloseScatteredToBinTask for the wave; on success it plays a sound, shows a completion
     * dialog and finishes with a slide animation when the dialog is confirmed.
     */
    private void closeTask() {
        List<Object> paramJsons = new ArrayList<Object>();
        paramJsons.add(wave_id);
        postString("/app/wms/ToBin/ScatteredToBin.aspx#isAllowReturnValue=true", "CloseScatteredToBinTask", paramJsons, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                if (ajaxInfo.IsSuccess) {
                    playEnd(null, "已完成");
                    DialogJst.sendShowMessage(mBaseActivity, "任务已完成", new Handler() {
                        @Override
                        public void handleMessage(Message message) {
                            finish();
                            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                        }
                    });
                } else {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                }
            }
        });
    }

    /**
     * Turns mBinList into table entries: each non-empty bin of each warehouse, plus that
     * warehouse's empty-bin suggestion when it has a bin. isFreeze is set when pack freeze is
     * enabled and any entry has freezeQty above zero. The unbound placeholder is added only on a
     * fresh lookup, with both config flags on and no entry of binType "Bin". The count shown
     * includes the placeholder.
     */
    private void showBinList(boolean isReset) {
        boolean isFreeze = false;
        boolean haveBin = false;
        List<BinItem> binItems = new ArrayList<BinItem>();
        if (mBinList.size() > 0) {
            for (int i = 0; i < mBinList.size(); i++) {
                SkuBinInfoWhIdBean.SkuBinItem item = mBinList.get(i);
                for (int j = 0; item.SkuBinItemsWhId != null && j < item.SkuBinItemsWhId.size(); j++) {
                    SkuBinInfoWhIdBean.SkuItem scanItem = item.SkuBinItemsWhId.get(j);
                    if (scanItem != null && !StringUtil.isEmpty(scanItem.bin)) {
                        if (_WMSSetting.IsOpenWmsPackFreeze && DecimalUtil.greaterThanZero(scanItem.freezeQty)) {
                            isFreeze = true;
                        }
                        if (WmsConfig.getInstance().getConfig().WmsSimplifyPack && "Bin".equals(scanItem.binType)) {
                            haveBin = true;
                        }
                        binItems.add(getBinItem(item.WhId, scanItem));
                    }
                }
                if (item.SkuEmptyBinWhId != null && !StringUtil.isEmpty(item.SkuEmptyBinWhId.bin)) {
                    binItems.add(getBinItem(item.WhId, item.SkuEmptyBinWhId));
                }
            }
        }
        if (!isReset && WmsConfig.getInstance().getConfig().IsCheckBindBin && WmsConfig.getInstance().getConfig().WmsSimplifyPack && !haveBin) {
            binItems.add(new BinItem("", "[拣]仓位未绑定"));
        }
        showTable(binItems, isFreeze);
        showScanInfo("#2F4F4F");
        int removeBinSize = binItems.size();
        moveInTxt.setText("(" + removeBinSize + ")");
    }

    /**
     * Entries carrying the stock-out marker that getBinItem adds are moved to the front, keeping
     * their order. Two columns are used when batch-by-bin or frozen stock is shown, three
     * otherwise.
     */
    private void showTable(List<BinItem> items, boolean isFreeze) {

        List<BinItem> newItems = new ArrayList<>();
        List<BinItem> itemList = new ArrayList<>();
        for (BinItem binItem : items) {
            if (binItem.desc.contains("缺")) {
                newItems.add(binItem);
            } else {
                itemList.add(binItem);
            }
        }

        int colSize = ((_WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin) || isFreeze) ? 2 : 3;
        newItems.addAll(itemList);
        mBinTableView.setBinList(newItems, colSize);
    }


    //显示扫描信息
    private void showScanInfo(String colorStr) {
        // Uses the first bin of the first warehouse, then defaultBin from the lookup, then a
        // prompt to choose a bin.
        String scanBin = null;
        if (mBinList.size() > 0 && mBinList.get(0).SkuBinItemsWhId != null && mBinList.get(0).SkuBinItemsWhId.size() > 0) {
            SkuBinInfoWhIdBean.SkuBinItem item = mBinList.get(0);
            SkuBinInfoWhIdBean.SkuItem scanItem = item.SkuBinItemsWhId.get(0);
            scanBin = scanItem.bin;
        }
        if (StringUtil.isNotEmpty(scanBin)) {
            if (!StringUtil.isEmpty(scanBin)) {
                goodsNoTxt.setText("所在仓位：" + scanBin);
            }
        } else if (!StringUtil.isEmpty(defaultBin)) {
            goodsNoTxt.setText("绑定仓位：" + defaultBin);
        } else {
            goodsNoTxt.setText("请自行选择仓位");
        }
        // This file always passes "#2F4F4F".
        goodsNoTxt.setTextColor(Color.parseColor(colorStr));
    }

    /**
     * Builds the label in order: empty tag, warehouse tag, bin-type tag, bin, quantity in
     * brackets, stock-out, batch and freeze. For allocateCate 2, bin A-01 and qty 5 it gives
     * "[销]A-01(5)".
     */
    private BinItem getBinItem(int allocateCate, SkuBinInfoWhIdBean.SkuItem data) {
        String emptyStr = data.isEmptyBin ? "[空]" : "";
        // Only 2, 3, 4, 6, 7 and 8 get a tag; other values give none.
        String WhTypeName = allocateCate == 2 ? "[销]" : (allocateCate == 3 ? "[进]" : (allocateCate == 4 ? "[次]" : (allocateCate == 6 ? "[自1]" : (allocateCate == 7 ? "[自2]" : (allocateCate == 8 ? "[自3]" : "")))));
        String bin = data.bin;
        String qty = "(" + DecimalUtil.getShowBigDecimal(data.qty) + ")";
        String batch = "";
        // When batch-by-bin is off, the tested string is empty, so no batch text is added.
        if (_WMSSetting.EnableProducedBatch && StringUtil.isNotEmpty(WmsConfig.getInstance().getConfig().EnableProducedBatchByBin ? data.batchId : "")) {
            batch = showBatchInfo(data);
        }
        String stockOutStr = "";
        if (_WMSSetting.IsWavePreReduceStock && DecimalUtil.greaterThanZero(data.stockOutQty)) {
            stockOutStr = "缺:" + DecimalUtil.getShowBigDecimal(data.stockOutQty);
        }

        String binType = data.binType;
        String bintype = "";
        if (_WMSSetting.WmsSimplifyPack && !StringUtil.isEmpty(binType)) {
            // Tran and Pack get their own tags, and any other non-empty type gets the third tag.
            bintype = binType.equals("Tran") ? "[中转]" : (binType.equals("Pack") ? "[存]" : "[拣]");
        }

        String freezeStr = "";
        if (_WMSSetting.IsOpenWmsPackFreeze && DecimalUtil.greaterThanZero(data.freezeQty)) {
            freezeStr = "<font size=\"3\" color=\"red\"> 冻结库存(" + DecimalUtil.getShowBigDecimal(data.freezeQty) + ")" + "</font>";
        }

        return new BinItem(bin, emptyStr + WhTypeName + bintype + bin + qty + stockOutStr + batch + freezeStr);
    }

    /**
     * Starts on a new line, then adds the batch id unless batch display is disabled, then the end
     * date from getEndDate with the created date unless it is empty or dates are disabled, and the
     * supplier on a further line.
     */
    private String showBatchInfo(SkuBinInfoWhIdBean.SkuItem data) {
        String str = "";
        str += "<br/>";
        String batchId = !isBatchIdUnable() ? data.batchId : "";
        str += StringUtil.isEmpty(batchId) ? "" : batchId + " , ";
        String endDateJustSku = getEndDate(mCurrentSkuItem.getJSONObject("sku").getString("Skuid"), !StringUtil.isEmpty(data.created) && !isDateUnable() ? data.created : "");
        str += endDateJustSku;
        str += (StringUtil.isEmpty(data.supplierName) ? "" : "<br/>" + data.supplierName);
        return str;
    }

    @Override
    public String getEachTag() {
        return "ON_SHELVES_EACH";
    }

    @Override
    protected String pageName() {
        return "拣货-补货上架";
    }
}
