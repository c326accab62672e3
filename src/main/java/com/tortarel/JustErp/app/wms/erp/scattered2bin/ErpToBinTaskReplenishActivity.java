/*
 * Drives a replenishment put-away task in which the worker scans a pack, a SKU, a quantity or a
 * weight, and then a bin. Each entry is handed to ErpToBinTaskReplenishPresenter, which answers
 * through the on...Loaded callbacks here, and those callbacks move focus to the next field or
 * submit. State shared across the callbacks includes isLockBin, the inherited isByEach and
 * mSkuInfo, isShowPack, and the remaining quantity stored as a tag on skuUnIncountQty.
 * updateCurrentSkuInfoUi writes that tag and onSkuLoaded reads it. onCreate binds the views first,
 * then wires the listeners, and only then builds the presenter, which every listener calls.
 */
package com.tortarel.JustErp.app.wms.erp.scattered2bin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talnoto.util.DensityUtil;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.WeightInputView;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.presenter.ErpToBinTaskReplenishPresenter;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.style.bintable.BinItem;
import com.tortarel.JustErp.lib.style.bintable.BinTableView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 上架任务-补货
 */
public class ErpToBinTaskReplenishActivity extends ErpBaseActivity implements View.OnClickListener, ErpToBinTaskReplenishPresenter.ErpToBinTaskReplenishView {

    /**
     * Quantity row. It is hidden in by-each mode, where every scan counts as one unit.
     */
    private RelativeLayout qtyLayout;
    private EditText qtyEdit;
    private EditText binEdit;
    private Button endBtn;
    private Button nextBtn;
    /**
     * Batch row. onSkuLoaded hides it and shows it again only for batch-tracked SKUs. Clicking it
     * asks the presenter for the batches, and it is made unclickable when the task is tied to one
     * assigned SKU.
     */
    private RelativeLayout batchInfoLayout;

    private TextView skuIndexTxt;
    private TextView binListTxt;
    private TextView binQty;
    private TextView binText;
    /**
     * Shows the task's remaining quantity, which is need minus picked. It also carries that value
     * as a BigDecimal tag under its own id, and onSkuLoaded reads the tag back to split the
     * remainder into sub-packs.
     */
    private TextView skuUnIncountQty;
    private TextView moveInTxt;
    private TextView batchInfoEdit;
    private View mLlBtn;

    private EditText skuEdit, packEdit;
    private ImageView lockTxt;
    private TextView mTvSubPackQty;
    private TextView mTvLine;
    /**
     * Its visibility comes from the on_shelves_show_zero_bin preference. A click asks the
     * presenter for a zero bin, which arrives in onZeroBinLoaded.
     */
    private View mZeroBinBtn;
    /**
     * Lets the worker enter a weight instead of a count; the weight handler turns it into a
     * quantity using the SKU's unit weight.
     */
    private WeightInputView mWeightInputView;
    /**
     * Table of candidate bins built by showBinList and ordered by showTable.
     */
    private BinTableView mBinTableView;

    /**
     * When true and a bin is already typed, a valid quantity is submitted at once instead of
     * sending focus back to the bin field. setLockBinTxt saves it under ErpOnShelvesLockBin so it
     * survives reopening the screen.
     */
    private boolean isLockBin = false;
    /**
     * Set when a SKU code comes back from the SKU list screen, so needJumpSkuList does not open
     * that list again for the same code. needJumpSkuList clears it on its next pass that does not
     * open the list.
     */
    private boolean isChooseSkuCode;
    /**
     * Read once in initValue from the weight-to-quantity preference. It decides whether the weight
     * input is offered and where focus lands after a SKU loads.
     */
    private boolean isUseWeight = false;

    /**
     * initValue sets this to true, so resets and partial submits send focus back to the pack field
     * rather than the SKU field.
     */
    private boolean isShowPack = false;
    private RelativeLayout mPackLayout;

    /**
     * Wave id taken from the intent. It is used in the default title, passed to the presenter and
     * added to the page monitoring data.
     */
    public String mWaveId;
    public String mAssignSkuId;//指定商品Id
    public String mAssignPackId;//指定箱码
    public String mTitle; //标题

    private static final int REQUEST_SKU_LIST_CODE = 105; //选择商品Sku

    /**
     * Created in initValue. All listeners and clicks delegate to it, and it calls back through the
     * view interface methods below.
     */
    private ErpToBinTaskReplenishPresenter mPresenter;

    private ImageView mIvProductBatchArrow;

    public ErpToBinTaskReplenishActivity() {
    }

    /**
     * The order matters: initValue builds the presenter and reads the views bound by initCompose,
     * and the listeners it wires assume both exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_to_bin_task_replenish);
        initCompose();
        initListener();
        initValue();
    }

    /**
     * Binds the layout views to the fields. It also shrinks the inherited SKU header views so long
     * ids and images fit.
     */
    private void initCompose() {
        binText = findViewById(R.id.binText);
        binQty = findViewById(R.id.binQty);
        skuEdit = findViewById(R.id.goods_no_edit);
        qtyEdit = findViewById(R.id.goods_count_edit);
        qtyLayout = findViewById(R.id.qty_layout);
        binEdit = findViewById(R.id.bin_edit);
        endBtn = findViewById(R.id.end_btn);
        nextBtn = findViewById(R.id.next_btn);
        binListTxt = findViewById(R.id.on_shelves_bin_list_txt);
        moveInTxt = findViewById(R.id.on_shelves_out_stock_text);
        batchInfoLayout = findViewById(R.id.rl_batch_info);
        skuIndexTxt = findViewById(R.id.sku_index_txt);
        batchInfoEdit = findViewById(R.id.batch_info_edit);
        skuUnIncountQty = findViewById(R.id.sku_unincount_qty);
        packEdit = findViewById(R.id.on_shelves_box_no_edit);
        lockTxt = findViewById(R.id.lock_txt);
        mTvSubPackQty = findViewById(R.id.txt_SubPackQty);
        mTvLine = findViewById(R.id.tv_line);
        mWeightInputView = findViewById(R.id.weight_input_view);
        mZeroBinBtn = findViewById(R.id.zero_bin_btn);
        mLlBtn = findViewById(R.id.btnLayout);
        mIvProductBatchArrow = findViewById(R.id.floor_right_more);
        mPackLayout = findViewById(R.id.on_shelves_layout);
        mBinTableView = findViewById(R.id.bin_table_view);

        qtyLayout = findViewById(R.id.qty_layout);  //数量

        skuIdText.setTextSize(13);//spid 可能文字超过一行 改小一点
        skuOtherInfoText.setTextSize(13);
        // The SKU image is set to a 50dp square, converted to pixels for this screen's density.
        skuImg.getLayoutParams().width = DensityUtil.dip2px(this, 50);
        skuImg.getLayoutParams().height = DensityUtil.dip2px(this, 50);
    }


    /**
     * Each scan field's Enter key goes to a matching presenter load call, and the number fields
     * get Handler callbacks through the inherited setNumEditView.
     */
    private void initListener() {
        addEditChangTextListener(packEdit);
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(qtyEdit);
        addEditChangTextListener(binEdit);
        addEditChangTextListener(mWeightInputView.getEditor());

        endBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        lockTxt.setOnClickListener(this);
        zhuTxt.setOnClickListener(this);
        batchInfoLayout.setOnClickListener(this);
        mZeroBinBtn.setOnClickListener(this);

        // A double-click copies the bin code only while the bin field has focus, so touching the
        // table while entering another field changes nothing.
        mBinTableView.setOnDoubleClickListener(new BinTableView.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(String content) {
                if (binEdit.isFocused()) {
                    binEdit.setText(content);
                    // Moves the caret to the end of the copied code so further typing appends to
                    // it.
                    binEdit.setSelection(content.length());
                }

            }
        });

        // Enter on the pack field sends the raw text to loadPackData, with the result coming back
        // in onPackLoaded. Returning true consumes the action, so the keyboard does not move focus
        // on its own.
        packEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    mPresenter.loadPackData(v.getText().toString());
                }
                return true;
            }
        });

        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Repeated triggers flagged by StringUtil.isDoubleClick are dropped, so one scan
                // does not start two lookups. The trimmed text and the formatted SKU id both go to
                // loadSkuData, and the result arrives in onSkuLoaded.
                if (isKeyEnterNew(actionId, event)) {
                    if (!StringUtil.isDoubleClick()) {
                        mPresenter.loadSkuData(skuEdit.getText().toString().trim(), Utility.formatSkuId(skuEdit));
                    }
                }
                return true;
            }
        });
        // Runs when the quantity is confirmed. For an assigned SKU an empty field falls back to
        // the hint, which holds the remaining quantity; with a hint of 12 and nothing typed, 12 is
        // sent. The presenter replies in onQtyLoaded.
        setNumEditView(qtyEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                String cntStr = StringUtil.formatInput(qtyEdit.getText().toString().trim());
                if (mPresenter.isAssignSku() && StringUtil.isEmpty(cntStr)) {
                    qtyEdit.setText(qtyEdit.getHint());
                    cntStr = qtyEdit.getHint().toString().trim();
                }

                mPresenter.loadQtyData(cntStr);

                return true;
            }
        }));

        // An empty weight only returns focus to an empty quantity field. A non-empty weight is
        // parsed and divided by the loaded SKU's unit weight.
        setNumEditView(mWeightInputView.getEditor(), new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    if (StringUtil.isEmpty(mWeightInputView.getEditor().getText().toString())) {
                        setFocusAndSetTextNoDelay(qtyEdit, "");
                    } else {
                        Float floatWeight = StringUtil.toFloat(mWeightInputView.getEditor().getText().toString().trim());
                        // The weight is turned into a quantity by dividing by the unit weight. For
                        // example, 2.5 divided by a unit weight of 0.5 gives 5. Weights below one
                        // unit's weight, or weights entered with no SKU loaded or no unit weight
                        // set, are rejected and the field is cleared.
                        if (mSkuInfo != null && mSkuInfo.Weight > 0 && floatWeight >= mSkuInfo.Weight) {
                            float fQty = floatWeight / mSkuInfo.Weight;
                            // The computed quantity goes into both the text and the hint. The hint
                            // is what the quantity handler falls back to for an assigned SKU when
                            // the field is empty.
                            qtyEdit.setText(StringUtil.FloatSaveOne(fQty));
                            qtyEdit.setHint(StringUtil.FloatSaveOne(fQty));
                            setFocusAndSetTextNoDelay(qtyEdit, "");
                        } else {
                            mWeightInputView.getEditor().setText("");
                            showToast("请输入正确的商品重量");
                        }
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    DialogJst.showError(mBaseActivity, ex, 4);
                }

                return true;
            }
        }), "numberDecimal");

        // Enter on the bin field sends the trimmed code to loadBinData. onBinLoaded then decides
        // which quantity to submit.
        binEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnterNew(actionId, event)) {
                    mPresenter.loadBinData(v.getText().toString().trim());
                }
                return true;
            }
        });
    }

    /**
     * Reads the launch parameters, builds the presenter and starts loading the task. It then sets
     * the lock, weight, zero-bin and pack controls from settings and preferences.
     */
    private void initValue() {
        //接收页面间传递过来的参数 jumpparam
        Intent intent = getIntent();
        // When that marker extra is present, the four fields are not read from the intent and keep
        // the values they already hold.
        if (!intent.hasExtra("NTeRQWvye18AkPd6G")) {  // ARouter传递过来的参数 则不取intent
            mWaveId = intent.getStringExtra("wave_id");
            mAssignSkuId = intent.getStringExtra("sku_id");
            mAssignPackId = intent.getStringExtra("pack_id");
            mTitle = intent.getStringExtra("title");
        }

        // With no title passed, the wave id is shown in brackets, so wave 123 gives "补货上架（123)".
        if (StringUtil.isEmpty(mTitle)) {
            setTitle("补货上架（" + mWaveId + ")");
        } else {
            setTitle(mTitle);
        }
        // The presenter gets the wave and the optional assigned SKU and pack. onCreate must run
        // before loadTaskData, whose results come back through updateCurrentSkuInfoUi and
        // showBinList.
        mPresenter = new ErpToBinTaskReplenishPresenter(this, mWaveId, mAssignSkuId, mAssignPackId);
        mPresenter.onCreate();
        mPresenter.loadTaskData();

        // The lock icon is offered only when bins may hold several SKUs and the lock display is
        // enabled. Its state is restored by comparing the saved string with "true", ignoring case.
        // In every other case the lock is forced off, which also saves "false".
        if (_WMSSetting.BinMultipleSku) {
            if (JustSP.get().isBinLockShow()) {
                lockTxt.setVisibility(View.VISIBLE);
                setLockBinTxt(mSp.getString("ErpOnShelvesLockBin").equalsIgnoreCase("true"));
            } else {
                lockTxt.setVisibility(View.INVISIBLE);
                setLockBinTxt(false);
            }
        } else {
            lockTxt.setVisibility(View.INVISIBLE);
            setLockBinTxt(false);
        }

        isUseWeight = JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false);

        // The weight input is hidden in by-each mode, because there each scan already means a
        // quantity of one.
        mWeightInputView.setVisibility(isUseWeight && !isByEach ? View.VISIBLE : View.GONE);

        // A task tied to one SKU hides the end and next buttons and locks the batch row, since
        // there is no list of SKUs to move through.
        if (mPresenter.isAssignSku()) {
            mLlBtn.setVisibility(View.GONE);
            // 禁用查看批次
            if (batchInfoLayout != null) {
                batchInfoLayout.setClickable(false);
            }

            if (mIvProductBatchArrow != null) {
                mIvProductBatchArrow.setVisibility(View.GONE); //隐藏 查看批次箭头
            }
        }
        if (JustSP.get().getBoolean("on_shelves_show_zero_bin", false)) {
            mZeroBinBtn.setVisibility(View.VISIBLE);
        } else {
            mZeroBinBtn.setVisibility(View.GONE);
        }
        // The pack row is shown and focused first, so each cycle starts with a pack scan.
        mPackLayout.setVisibility(View.VISIBLE);
        setFocusAndSetTextNoDelay(packEdit, "");
        isShowPack = true;

        // The quantity row is hidden in by-each mode. The zhujian_txt click handler toggles it
        // later.
        qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);

    }


    /**
     * 监控显示
     */
    @Override
    protected Map<String, Object> pageExt() {
        // Adds the wave id to the base page data so monitoring entries can be tied to this task.
        Map<String, Object> extData = super.pageExt();
        extData.put("wave_id", this.mWaveId);
        return extData;
    }


    /**
     * Updates the flag, saves it as the string "true" or "false", and swaps the icon and selected
     * state. The icon part is skipped if the view is not bound.
     */
    private void setLockBinTxt(boolean isChecked) {
        isLockBin = isChecked;
        mSp.putString("ErpOnShelvesLockBin", String.valueOf(isLockBin));
        if (lockTxt != null) {
            if (isChecked) {
                lockTxt.setImageResource(R.drawable.ic_lock);
                lockTxt.setSelected(true);
            } else {
                lockTxt.setImageResource(R.drawable.ic_unlock);
                lockTxt.setSelected(false);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Ending the task needs a confirmation first. closeTask reports back through onTaskClosed.
        if (v.getId() == R.id.end_btn) {
            DialogJst.sendConfrimMessage(mBaseActivity, "结束任务？", new DialogJst.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    mPresenter.closeTask();
                }
            });
        } else if (v.getId() == R.id.next_btn) {
            mPresenter.nextSku();
        } else if (v.getId() == R.id.rl_batch_info) {
            mPresenter.showBatch();
        } else if (mZeroBinBtn != null && v == mZeroBinBtn) {
            mPresenter.loadZeroBin();
        } else if (v.getId() == R.id.lock_txt) {
            setLockBinTxt(!isLockBin);
        } else if (v.getId() == R.id.zhujian_txt) { //zhuTxt 点击
            // switchByeach flips the inherited by-each mode. When it returns true the quantity row
            // is hidden, and the weight input follows only if weight entry is enabled.
            if (switchByeach()) {
                qtyEdit.setText("");
                qtyLayout.setVisibility(View.GONE);
                if (isUseWeight) {
                    mWeightInputView.setVisibility(View.GONE);
                }
            } else {
                qtyEdit.setText("");
                qtyLayout.setVisibility(View.VISIBLE);
                if (isUseWeight) {
                    mWeightInputView.setVisibility(View.VISIBLE);
                }
            }
            // Toggling the mode clears the pack and bin so a half-entered line is not submitted
            // under the new mode. For an assigned SKU the SKU field is kept, because that SKU is
            // fixed.
            packEdit.setText("");
            binEdit.setText("");

            if (mPresenter.isAssignSku()) {
                // 有箱清空箱，焦点回到箱
                if (isShowPack) {
                    setFocus(packEdit);
                } else {
                    if (isByEach) {
                        setFocus(binEdit);
                    } else {
                        setFocus(qtyEdit);
                    }
                }

            } else {
                skuEdit.setText("");
                // 有箱清空箱，焦点回到箱
                if (isShowPack) {
                    setFocus(packEdit);
                } else {
                    setFocus(skuEdit);
                }
            }
        }
    }

    /**
     * A zero quantity submits nothing and only moves focus to begin the next entry. Any other
     * quantity is scaled by the sub-pack size and handed to submitGrid, whose result arrives in
     * onSubmitLoaded.
     */
    private void checkQty(BigDecimal qty) {

        // Zero is the signal to start over. For an assigned SKU focus goes to the quantity field,
        // or to the bin field in by-each mode. For a task with several SKUs focus goes back to the
        // SKU field.
        if (DecimalUtil.equalToZero(qty)) {
            if (mPresenter.isAssignSku()) {
                if (!isByEach) {
                    setFocusAndSetTextNoDelay(qtyEdit, "");
                } else {
                    setFocus(binEdit);
                }

                // With the lock on, the bin is kept. In by-each mode it is selected so the next
                // scan replaces it, instead of appending to it.
                if (isLockBin) {

                    if (isByEach) {
                        binEdit.selectAll();
                    }

                } else {
                    binEdit.setText("");
                    //处理自动填充推荐仓位
                    fillRecommendBinInfo();
                }
            } else {      //多个商品
                // Several SKUs: with the lock on, only the SKU is rescanned. Without it the SKU is
                // cleared and the bin field is emptied and may be refilled with the recommended
                // bin.
                if (isLockBin) {
                    setFocusAndSetTextNoDelay(skuEdit, "");
                } else {
                    skuEdit.setText("");
                    setFocusAndSetTextNoDelay(binEdit, "");
                    //处理自动填充推荐仓位
                    fillRecommendBinInfo();
                }

            }
            return;
        }

        // 判断是否有子包装,有子包装,数量手动换算,包装单位-->子包装单位;没有子包装,数量不需要转换.
        if (mPresenter.getSubPackQty() > 0) {
            // For example, 3 packs with 12 units per sub-pack submit 36. With no sub-pack the
            // entered quantity is sent unchanged.
            qty = DecimalUtil.multiply(Integer.valueOf(mPresenter.getSubPackQty()), qty);
        }

        // Clears the weight so an old weight is not carried into the next line.
        mWeightInputView.getEditor().setText("");

        mPresenter.submitGrid(qty);

    }

    // 按照传过来的顺序排，异常的排前面
    private void showTable(List<BinItem> binList) {
        List<BinItem> abnormalList = new ArrayList<>();
        List<BinItem> normalList = new ArrayList<>();
        for (BinItem binItem : binList) {
            if (binItem.desc.contains("缺")) {
                abnormalList.add(binItem);
            } else {
                normalList.add(binItem);
            }
        }

        int column = _WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin ? 2 : 3;

        // Abnormal bins come first and each group keeps its incoming order, so A, B(缺), C becomes
        // B, A, C.
        abnormalList.addAll(normalList);
        mBinTableView.setBinList(abnormalList, column);
    }

    /**
     * Under rules 0 and 1, two batches match when their batch ids and formatted production dates
     * are equal. Rule 2 also needs equal supplier ids. Any other rule value returns false. Missing
     * fields compare as "" or 0, so two entries that both lack a batch id and date match.
     */
    private boolean isSameBatch(JSONObject patch1, JSONObject patch2) {

        // 单据明细一批
        if (_WMSSetting.ProducedBatchWarehouseRules == 0) {
            // 判断批次号
            if (TextUtils.equals(StringUtil.getString(patch1, "batch_id", ""), StringUtil.getString(patch2, "batch_id", ""))) {
                // 判断生产日期
                if (TextUtils.equals(formatProductionBatch(StringUtil.getString(patch1, "produced_date", ""), true, ""), formatProductionBatch(StringUtil.getString(patch2, "produced_date", ""), true, ""))) {
                    return true;
                }

            }
            return false;
        }

        // 本单多批
        if (_WMSSetting.ProducedBatchWarehouseRules == 1) {
            // 判断批次号
            if (TextUtils.equals(StringUtil.getString(patch1, "batch_id", ""), StringUtil.getString(patch2, "batch_id", ""))) {
                // 判断生产日期
                if (TextUtils.equals(formatProductionBatch(StringUtil.getString(patch1, "produced_date", ""), true, ""), formatProductionBatch(StringUtil.getString(patch2, "produced_date", ""), true, ""))) {
                    return true;
                }

            }
            return false;
        }

        // 本仓组批
        if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
            // 判断批次号
            if (TextUtils.equals(StringUtil.getString(patch1, "batch_id", ""), StringUtil.getString(patch2, "batch_id", ""))) {
                // 判断生产日期
                if (TextUtils.equals(formatProductionBatch(StringUtil.getString(patch1, "produced_date", ""), true, ""), formatProductionBatch(StringUtil.getString(patch2, "produced_date", ""), true, ""))) {
                    // 判断供应商
                    if (StringUtil.getIntValue(patch1, "suppler_id", 0) == StringUtil.getIntValue(patch2, "suppler_id", 0)) {
                        return true;
                    }
                }
            }

            return false;
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is told after the activity's own teardown so it can release what onCreate
        // set up.
        mPresenter.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled SKU list returns null data and is ignored. A chosen code is marked with
        // isChooseSkuCode and fed back through the SKU field's Enter path, so it follows the same
        // lookup as a scan.
        if (requestCode == REQUEST_SKU_LIST_CODE) {
            if (data == null) {
                return;
            }
            //获取字符串的扫描内容
            String skuCode = data.getStringExtra("skuid");
            if (!StringUtil.isEmpty(skuCode)) {
                isChooseSkuCode = true;
                skuEdit.setText(skuCode);
                skuEdit.onEditorAction(KeyEvent.KEYCODE_ENTER);
            }
        }
    }

    /**
     * 页面跟随调整
     */
    @Override
    public void onAssignSkuLoaded(String skuId) {
        if (isShowPack) {
            setFocusAndSetTextNoDelay(packEdit, "");
            skuEdit.setText(mAssignSkuId);
        } else {
            setFocusAndSetTextNoDelay(skuEdit, mAssignSkuId);

            skuEdit.onEditorAction(KeyEvent.KEYCODE_ENTER);
        }
    }

    @Override
    public void onPackLoaded(int errorState, String packId, JSONObject json) {
        if (errorState == 0) { // 扫箱,跳了焦点
            setNextFocus(packEdit, skuEdit);
        } else if (errorState == -1) { //箱无效
            packEdit.setText(packId);
        } else if (errorState == -2) { //箱中没有sku
            if (StringUtil.isEmpty(packId)) {
                setNextFocus(packEdit, skuEdit);
            } else {
                packEdit.setText("");
                skuEdit.setText(packId);
                skuEdit.onEditorAction(EditorInfo.IME_NULL);
            }
        }
    }

    @Override
    public void onSkuLoaded(int errorState, String skuId, SkuInfo skuInfo, boolean isProductBatch) {
        // Hidden first, so the batch row reappears only if this SKU turns out to be batch-tracked.
        batchInfoLayout.setVisibility(View.GONE);
        if (errorState == 0) { // sku正常
            mSkuInfo = skuInfo;
            skuEdit.setText(skuId);

            // With sub-packs, by-each mode shows the scanned code instead of the SKU id, and the
            // sub-pack size is shown as "X n".
            if (skuInfo.SubPackQty > 0) {
                if (isByEach) {
                    skuEdit.setText(skuInfo.ScanSkuId);
                }
                mTvSubPackQty.setVisibility(View.VISIBLE);
                mTvSubPackQty.setText("X " + skuInfo.SubPackQty);

                // 拣货信息
                int pickSubPackQty = skuInfo.SubPackQty;
                // The remaining quantity is the one updateCurrentSkuInfoUi stored on this view's
                // tag.
                BigDecimal needQty = (BigDecimal) skuUnIncountQty.getTag(R.id.sku_unincount_qty);

                // The remaining quantity is split into delivery and remainder over the sub-pack
                // size, and the red line reports them in sub-pack units. When both are positive
                // the line shows delivery plus remainder; when the remainder is zero only delivery
                // is shown.
                BigDecimal delivery = DecimalUtil.divideDelivery(needQty, pickSubPackQty);
                BigDecimal remainder = DecimalUtil.divideRemainder(needQty, pickSubPackQty);
                if (DecimalUtil.greaterThanZero(remainder) && DecimalUtil.greaterThanZero(delivery)) {
                    mTvSubPackQty.setText("X " + pickSubPackQty + "(" + skuInfo.subPackUnit + ")");
                    mTvLine.setText("需拣：" + DecimalUtil.getShowBigDecimal(delivery) + skuInfo.subPackUnit + "+" + DecimalUtil.getShowBigDecimal(remainder) + "(" + pickSubPackQty + "/" + skuInfo.subPackUnit + ")");
                    mTvLine.setTextColor(Color.RED);
                } else if (DecimalUtil.equalToZero(remainder) && DecimalUtil.greaterAndEqualZero(delivery)) {
                    mTvSubPackQty.setText("X " + pickSubPackQty + "(" + skuInfo.subPackUnit + ")");
                    mTvLine.setText("需拣：" + DecimalUtil.getShowBigDecimal(delivery) + skuInfo.subPackUnit + "(" + pickSubPackQty + "/" + skuInfo.subPackUnit + ")");
                    mTvLine.setTextColor(Color.RED);
                } else if (DecimalUtil.equalToZero(delivery) && DecimalUtil.greaterAndEqualZero(remainder)) {
                    // When delivery is zero, 1 is shown instead, so the hint suggests at least one
                    // whole sub-pack.
                    delivery = BigDecimal.ONE;
                    mTvSubPackQty.setText("X " + pickSubPackQty + "(" + skuInfo.subPackUnit + ")");
                    mTvLine.setText("需拣：" + DecimalUtil.getShowBigDecimal(delivery) + skuInfo.subPackUnit + "(" + pickSubPackQty + "/" + skuInfo.subPackUnit + ")");
                    mTvLine.setTextColor(Color.RED);
                }

                // The hint is in sub-pack units. If an assigned SKU's quantity is left empty it is
                // used as typed, and checkQty then multiplies it by the sub-pack size; a hint of 2
                // with 12 per sub-pack submits 24.
                qtyEdit.setHint(DecimalUtil.getShowBigDecimal(delivery));
            } else {
                mTvSubPackQty.setVisibility(View.GONE);
                mTvSubPackQty.setText("");
            }

            if (isProductBatch) {
                // The batch row repeats the header's other-info text only when the presenter's
                // current batch has a batch id, otherwise it is blank.
                if (StringUtil.isEmpty(StringUtil.getString(mPresenter.getCurrentPatch(), "batch_id", ""))) {
                    batchInfoEdit.setText("");
                } else {
                    batchInfoEdit.setText(skuOtherInfoText.getText().toString());
                }
                // The smaller size is used when the expiration date is shown as a fourth field.
                batchInfoEdit.setTextSize(JustSP.get().getBoolean("key_expiration_date", false) ? 14 : 16);
                batchInfoLayout.setVisibility(View.VISIBLE);
            }
            // Serial-number entry and by-each mode always mean one unit. With the lock on and a
            // bin already typed, that unit is submitted at once; otherwise the quantity is set to
            // 1 and the bin is asked for.
            if (mPresenter.isSnInput() || isByEach) {
                if (isLockBin && binEdit.getText().length() > 0) {
                    checkQty(BigDecimal.ONE);
                } else {
                    qtyEdit.setText("1");
                    setFocusAndSetTextNoDelay(binEdit, "");
                    //处理自动填充推荐仓位
                    fillRecommendBinInfo();
                }
            } else {
                // Any other SKU asks for an amount, through the weight input when weight entry is
                // on.
                setFocusAndSetTextNoDelay(isUseWeight ? mWeightInputView.getEditor() : qtyEdit, "");
            }
        } else if (errorState == -1) { //sku无效
            skuEdit.setText(skuId);
        }
    }

    @Override
    public void onProductBatchLoaded(int errorState, JSONObject patch) {
        if (errorState == 0) {
            batchInfoEdit.setText(JustSP.get().getBoolean("key_expiration_date", false) ? String.format("%s / %s / %s / %s", StringUtil.getString(patch, "batch_id", ""), formatProductionBatch(StringUtil.getString(patch, "produced_date", ""), true, ""), formatProductionBatch(StringUtil.getString(patch, "expiration_date", ""), false, ""), StringUtil.getString(patch, "supplier_name", "")) : String.format("%s / %s / %s", StringUtil.getString(patch, "batch_id", ""), formatProductionBatch(StringUtil.getString(patch, "produced_date", ""), true, ""), StringUtil.getString(patch, "supplier_name", "")));
            batchInfoEdit.setTextSize(JustSP.get().getBoolean("key_expiration_date", false) ? 14 : 16);
        } else {
            if (mPresenter.isSnInput() || isByEach) {
                if (isLockBin && binEdit.getText().length() > 0) {
                    checkQty(BigDecimal.ONE);
                } else {
                    setFocusAndSetTextNoDelay(binEdit, "");
                    //处理自动填充推荐仓位
                    fillRecommendBinInfo();
                }
            } else {
                if (StringUtil.isEmpty(skuEdit.getText().toString())) {
                    setFocus(skuEdit);
                } else {
                    setFocus(qtyEdit);
                }
            }

        }
    }

    @Override
    public void onQtyLoaded(int errorState, BigDecimal qty) {
        if (errorState == 0) { //数量
            if (isLockBin && binEdit.getText().toString().length() > 0) {
                checkQty(qty);
            } else {
                setFocusAndSetTextNoDelay(binEdit, "");
                //处理自动填充推荐仓位
                fillRecommendBinInfo();
            }
        } else if (errorState == -1) { // 数量无效
            qtyEdit.setText("");
        }
    }

    @Override
    public void onZeroBinLoaded(String bin) {
        if (binEdit.isFocused()) {
            binEdit.setText(bin);
        }
    }

    @Override
    public void onBinLoaded(int errorState) {
        if (errorState == 0) { //bin 正常
            hideInputSoft(binEdit);
            if (isByEach && (!mPresenter.currentIsPack())) {
                checkQty(BigDecimal.ONE);
            } else {
                checkQty(DecimalUtil.toBigDecimal(qtyEdit.getText().toString().trim()));
            }
        } else if (errorState == -1) { // bin 无效
            setFocusAndSetTextNoDelay(binEdit, "");
        }
    }

    @Override
    public void onSubmitLoaded(int errorState, boolean isQtySufficient) {
        if (errorState == 0) {
            playEnd(null, "上架成功");
            mTvSubPackQty.setText("");
            qtyEdit.setHint("");
            qtyEdit.setText("");
            if (mPresenter.isAssignSku()) {
                if (isQtySufficient) {
                    this.finish();
                } else {
                    mPresenter.updateCurrentSkuInfo();
                    if (isByEach) {
                        setFocus(binEdit);
                    } else {
                        setFocus(qtyEdit);
                    }
                    if (isLockBin) {

                        if (isByEach) {
                            binEdit.selectAll();
                        }

                    } else {
                        binEdit.setText("");
                    }
                }
            } else {
                skuEdit.setText("");
                if (isQtySufficient) {
                    mPresenter.nextSku();
                } else {
                    mPresenter.updateCurrentSkuInfo();
                    if (!isLockBin) {
                        binEdit.setText("");
                    }
                    if (isShowPack) {
                        setFocusAndSetTextNoDelay(packEdit, "");
                    } else {
                        setFocusAndSetTextNoDelay(skuEdit, "");
                    }
                }
            }
        }
    }

    @Override
    public void onTaskClosed(boolean needRemind, String waveId) {
        if (needRemind) {
            playEnd(null, waveId + " 已完成");
            DialogJst.sendConfrimMessage(mBaseActivity, "任务" + waveId + " 已完成", new DialogJst.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                    //关闭时的动画
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                }
            });
        } else {
            finish();
            //关闭时的动画
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }
    }


    @Override
    public void resetUi() {
        binEdit.setText("");
        skuEdit.setText("");
        qtyEdit.setText("");
        qtyEdit.setHint("");
        mTvSubPackQty.setText("");
        mWeightInputView.getEditor().setText("");
        if (isShowPack) {
            setFocusAndSetTextNoDelay(packEdit, "");
        } else {
            setFocusAndSetTextNoDelay(skuEdit, "");
        }
    }

    @Override
    public void showBinList(SkuBinInfoWhIdBean skuBinJson) {
        binListTxt.setText("");
        List<SkuBinInfoWhIdBean.SkuBinItem> skuBinJsonArr = skuBinJson.sku_bin_items;

        List<BinItem> binList = new ArrayList();
        if (skuBinJsonArr.size() > 0) {
            for (int i = 0; i < skuBinJsonArr.size(); ++i) {
                SkuBinInfoWhIdBean.SkuBinItem whidArr = skuBinJsonArr.get(i);
                if (whidArr.SkuBinItemsWhId != null) {
                    for (int j = 0; j < whidArr.SkuBinItemsWhId.size(); ++j) {
                        SkuBinInfoWhIdBean.SkuItem obj = whidArr.SkuBinItemsWhId.get(j);
                        if (obj != null
                                && !StringUtil.isEmpty(obj.bin)
                                && obj.localVisible) {
                            BinItem binItem = getBinItem(whidArr.WhId, obj,  skuBinJson);
                            binList.add(binItem);
                        }
                    }
                }
                if (whidArr.SkuEmptyBinWhId != null && !StringUtil.isEmpty(whidArr.SkuEmptyBinWhId.bin)) {
                    BinItem binItem = getBinItem(whidArr.WhId, whidArr.SkuEmptyBinWhId,  skuBinJson);
                    binList.add(binItem);
                }
            }
            // With batches off, the first collected bin replaces the recommended bin text set by
            // updateCurrentSkuInfoUi.
            if (binList != null && binList.size() > 0 && !_WMSSetting.EnableProducedBatch) {
                binText.setText(binList.get(0).bin);
            }
            binListTxt.setVisibility(View.GONE);
        } else if (!StringUtil.isEmpty(skuBinJson.bin)) {
            binListTxt.setText("绑定仓位：" + skuBinJson.bin);
            binListTxt.setVisibility(View.VISIBLE);
        } else {
            binListTxt.setText("请自行选择仓位");
            binListTxt.setVisibility(View.VISIBLE);
        }
        showTable(binList);
        moveInTxt.setText("(" + binList.size() + ")");
    }

    /**
     * Builds one table cell: the raw bin code used when double-clicked, and an HTML description. A
     * non-empty bin A-01 in warehouse id 3 holding 5, with no other flags, gives
     * "[进]<strong>A-01</strong>(5) ".
     */
    private BinItem getBinItem(int WhId, SkuBinInfoWhIdBean.SkuItem obj, SkuBinInfoWhIdBean skuBinJson) {
        String bin = "";
        String binType = "";
        String binDesc = "";
        String binInfo = obj.isEmptyBin ? "[空]" : "";

        // A bin found in other_bin is tagged [补], and this replaces the [空] tag.
        if (!StringUtil.isEmpty(skuBinJson.other_bin)) {
            if (skuBinJson.other_bin.contains(obj.bin)) {
                binInfo = "[补]";
            }
        }

        // Only the listed warehouse ids add a tag; any other id adds none.
        if (WhId == 2) {
            binInfo += "[销]";
        } else if (WhId == 3) {
            binInfo += "[进]";
        } else if (WhId == 4) {
            binInfo += "[次]";
        } else if (WhId == 6) {
            binInfo += "[自1]";
        } else if (WhId == 7) {
            binInfo += "[自2]";
        } else if (WhId == 8) {
            binInfo += "[自3]";
        }

        // With simplified packing, a non-empty bin type adds a tag, and any type other than Tran
        // or Pack is tagged as a pick bin.
        if (_WMSSetting.WmsSimplifyPack) {
            binType = obj.binType;
            if (!StringUtil.isEmpty(binType)) {
                //Tran中转位/Pack存货位/ Pick拣货位
                if (binType.equals("Tran")) {
                    binInfo += "[中转]";
                } else if (binType.equals("Pack")) {
                    binInfo += "[存]";
                } else {
                    binInfo += "[拣]";
                }
            }
        }

        bin = "<strong>" + obj.bin + "</strong>";
        binDesc += "(" + obj.qty + ") ";

        String batchDesc = "";
        // A space separates the batch text from whatever follows it on the line.
        if (_WMSSetting.EnableProducedBatch) {
            batchDesc = showBatchInfo(obj, skuBinJson.sku_id);
        }
        if (StringUtil.isNotEmpty(batchDesc)) {
            batchDesc += " ";
        }

        String availableCapacityQty = "";
        // Capacity figures appear only when positive, so a zero capacity or limit is left out.
        if (obj.availableCapacityQty > 0) {
            availableCapacityQty += "可用库容:" + obj.availableCapacityQty + " ";
        }
        if (obj.maxCapacityQty > 0) {
            availableCapacityQty += "上限:" + obj.maxCapacityQty + " ";
        }
        String addQtyDesc = "";
        if (WmsConfig.getInstance().getConfig().IsEnableWmsAddwaveUpgrade && obj.addQty > 0) {
            addQtyDesc = "补货:" + obj.addQty + " ";
        }

        String stockOutQtyDesc = "";
        // This red 缺 label is what showTable looks for to move the bin to the top.
        if (_WMSSetting.IsWavePreReduceStock && DecimalUtil.greaterThanZero(obj.stockOutQty)) {
            stockOutQtyDesc = "<font size=\"3\" color=\"red\">缺:" + DecimalUtil.getShowBigDecimal(obj.stockOutQty) + "</font> ";
        }

        String freezeQtyDesc = "";
        if (_WMSSetting.IsOpenWmsPackFreeze && DecimalUtil.greaterThanZero(obj.freezeQty)) {
            freezeQtyDesc = "<font size=\"3\" color=\"red\">冻结:" + DecimalUtil.getShowBigDecimal(obj.freezeQty) + "</font> ";
        }
        // Code, type tags, quantity and capacity form the first line. Freeze, replenish, stock-out
        // and batch details go on a second line only when any of them is present.
        String desc = binInfo + bin + binDesc + availableCapacityQty;
        String other_desc = freezeQtyDesc + addQtyDesc + stockOutQtyDesc + batchDesc;
        if (StringUtil.isNotEmpty(other_desc)) {
            desc += "<br/>" + other_desc;
        }
        return new BinItem(obj.bin, desc);
    }

    /**
     * Starts on a new line. It shows the batch id with a separator unless batch ids are disabled
     * or empty, then the text getEndDate builds from the created date ("" when disabled), then the
     * supplier on its own line.
     */
    private String showBatchInfo(SkuBinInfoWhIdBean.SkuItem item, String skuId) {
        StringBuilder desc = new StringBuilder();
        desc.append("<br/>").append((isBatchIdUnable() || StringUtil.isEmpty(item.batchId)) ? "" : item.batchId + " , ");
        desc.append(getEndDate(skuId, (StringUtil.isEmpty(item.created) || isDateUnable()) ? "" : item.created));
        desc.append(StringUtil.isEmpty(item.supplierName) ? "" : "<br/>" + item.supplierName);
        return desc.toString();
    }

    @Override
    public void updateCurrentSkuInfoUi(int curIndex) {
        skuIndexTxt.setText(String.format("%d", curIndex + 1));
        batchInfoEdit.setText("");
        cleanSkuInfo();
        //物品信息
        JSONObject skuJson = mPresenter.getCurrentItem().getJSONObject("sku");
        final SkuInfo skuInfo = CommonRequest.parseSkuInfo(skuJson.toString(), "", false); // 设置Sku属性
        skuInfo.Name = StringUtil.getString(skuJson, "ShortNameOrName");
        //物品信息 刷新有延迟
        skuIndexTxt.post(new Runnable() {
            @Override
            public void run() {
                showSkuInfo(skuInfo);
            }
        });
        // The recommended bin from the presenter is shown first, and showBinList may replace it.
        binText.setText(mPresenter.getRecommendBinInfo());

        BigDecimal binTotalQty = BigDecimal.ZERO; //仓位数量
        // The bin total sums the qty of sku_bin_items on the first item only.
        JSONObject currentItem = mPresenter.getCurrentItem().getJSONArray("items").getJSONObject(0);
        if (currentItem != null && currentItem.containsKey("sku_bin_items") && currentItem.getJSONArray("sku_bin_items").size() > 0) {
            for (int index = 0; index < currentItem.getJSONArray("sku_bin_items").size(); index++) {
                BigDecimal qty = StringUtil.getBigDecimal(currentItem.getJSONArray("sku_bin_items").getJSONObject(index), "qty");
                binTotalQty = DecimalUtil.add(binTotalQty, qty);
            }
        }
        binQty.setText(String.valueOf(binTotalQty));

        BigDecimal qtyNeed = BigDecimal.ZERO;//需
        BigDecimal qtyReal = BigDecimal.ZERO;//拣
        JSONArray currentItemsArray = mPresenter.getCurrentItem().getJSONArray("items");
        // Need and picked are summed over all items. Quantities of 10 and 5 with 4 picked leave 11
        // remaining.
        for (int i = 0; i < currentItemsArray.size(); i++) {
            JSONObject skuItem = currentItemsArray.getJSONObject(i);
            qtyNeed = DecimalUtil.add(qtyNeed, StringUtil.getBigDecimal(skuItem, "qty"));//需拣
            qtyReal = DecimalUtil.add(qtyReal, StringUtil.getBigDecimal(skuItem, "picked_qty"));//已拣
        }

        // When stock is pre-reduced and the first item's need_qty is positive, that figure is
        // appended as the over-replenish amount.
        if (DecimalUtil.greaterThanZero(StringUtil.getBigDecimal(mPresenter.getCurrentItem().getJSONArray("items").getJSONObject(0), "need_qty")) && _WMSSetting.IsWavePreReduceStock) {
            skuUnIncountQty.setText(DecimalUtil.subtractToStr(qtyNeed, qtyReal) + " 多补：" + DecimalUtil.getShowBigDecimal(StringUtil.getBigDecimal(mPresenter.getCurrentItem().getJSONArray("items").getJSONObject(0), "need_qty")));
        } else {
            skuUnIncountQty.setText(String.format("%s", DecimalUtil.subtractToStr(qtyNeed, qtyReal)));
        }
        if (mPresenter.isAssignSku()) {
            qtyEdit.setHint(DecimalUtil.subtractToStr(qtyNeed, qtyReal));
        }
        // 设置未拣货Tag
        skuUnIncountQty.setTag(R.id.sku_unincount_qty, DecimalUtil.subtract(qtyNeed, qtyReal));

        // The batch summary in the header comes from the first item and is shown only when that
        // item has a batch id.
        if (StringUtil.isNotEmpty(StringUtil.getString(currentItem, "batch_id", ""))) {
            showSkuOtherInfo(JustSP.get().getBoolean("key_expiration_date", false) ? String.format("%s / %s / %s / %s", StringUtil.getString(currentItem, "batch_id", ""), formatProductionBatch(StringUtil.getString(currentItem, "produced_date", ""), true, ""), formatProductionBatch(StringUtil.getString(currentItem, "expiration_date", ""), false, ""), StringUtil.getString(currentItem, "supplier_name", "")) : String.format("%s / %s / %s", StringUtil.getString(currentItem, "batch_id", ""), formatProductionBatch(StringUtil.getString(currentItem, "produced_date", ""), true, ""), StringUtil.getString(currentItem, "supplier_name", "")));
        }
    }


    @Override
    public void onSkuBinInfoJsonFail() {
        if (isShowPack) {
            setFocusAndSetTextNoDelay(packEdit, "");
        }
    }

    @Override
    public boolean needJumpSkuList(SkuInfo skuInfo) {

        if (_WMSSetting.OneToMoreSkuPick && !isChooseSkuCode && skuInfo != null && skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1) {
            Intent intent = new Intent();
            intent.setClass(this, ErpSkuListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("skuCodeItems", "1");
            intent.putExtras(bundle);
            JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString());
            startActivityForResult(intent, REQUEST_SKU_LIST_CODE);

            setFocusAndSetTextNoDelay(skuEdit, "");
            return true;
        }
        // Cleared here, so only the one submission that follows a list choice skips the list.
        isChooseSkuCode = false;
        return false;
    }


    @Override
    protected String pageName() {
        return "上架任务-新版-补货上架";
    }

    @Override
    public void showError(Object msg, int level) {
        DialogJst.showError(this, msg, level);
    }

    @Override
    public ErpBaseActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * 处理自动填充推荐仓位
     */
    private void fillRecommendBinInfo() {
        if ((!WmsConfig.getInstance().getConfig().IsPDADisplayShelveDefaultBin) || !JustSP.get().getBoolean("key_fill_recom_bin", false)) {
            return;
        }
        String recomBin = mPresenter.getRecommendBinInfo();
        //自动填充推荐仓位
        if (!TextUtils.isEmpty(recomBin) && CommonRequest.isBin(recomBin)) {
            binEdit.setText(recomBin);
            binEdit.selectAll();
        } else {
            binEdit.setText("");
        }
    }

    @Override
    public String getEachTag() {
        return "ON_SHELVES_EACH";
    }
}
