/*
 * Runs the put-away screen (进仓上架) for one wave. The user scans a SKU, enters a quantity, then
 * scans a bin; each step goes to ErpToBinTaskInCountPresenter, which answers through the on…Loaded
 * callbacks. Those callbacks move focus between the SKU, quantity and bin fields, and checkQty
 * submits once a bin and a nonzero quantity are known. Behaviour depends on three flags: the bin
 * lock (isLockBin, stored in mSp), the by-each flag isByEach, and the presenter's assigned-SKU
 * mode. showBinList turns the candidate bins into HTML rows for the BinTableView, with shortage
 * rows listed first.
 */
package com.tortarel.JustErp.app.wms.erp.scattered2bin;

import android.content.Context;
import android.content.Intent;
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

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talnoto.util.DensityUtil;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.presenter.ErpToBinTaskInCountPresenter;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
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
 * 进仓上架界面
 */
public class ErpToBinTaskInCountActivity extends ErpBaseActivity
        implements View.OnClickListener, ErpToBinTaskInCountPresenter.ErpToBinTaskScatteredView {

    /**
     * Request code for the ErpSkuListActivity started in needJumpSkuList; onActivityResult matches
     * on it before reading the chosen code.
     */
    private static final int REQUEST_SKU_LIST_CODE = 105;

    /**
     * The three ids come from the route extras, are reread in initValue unless a marker extra is
     * present, and are passed to the presenter's constructor.
     */
    @Autowired(name = "wave_id")
    public String mWaveId;

    @Autowired(name = "sku_id")
    public String mAssignSkuId;

    @Autowired(name = "pack_id")
    public String mAssignPackId;

    private TextView mTvSubPackQty;

    private ErpToBinTaskInCountPresenter mPresenter;

    private BinTableView mBinTableView;

    private TextView binText;

    private TextView binQty;

    private EditText skuEdit;
    private EditText qtyEdit;
    private RelativeLayout qtyLayout;

    /**
     * When true, a bin already typed into binEdit is kept between submits, so the next scanned SKU
     * or quantity can submit directly without rescanning the bin.
     */
    private boolean isLockBin = false;

    private EditText binEdit;

    private Button endBtn;

    private Button nextBtn;

    private ImageView lockTxt;

    private TextView moveInTxt, skuIndexTxt;

    private TextView binListTxt;

    private RelativeLayout batchInfoLayout;

    private TextView batchInfoEdit;

    private TextView skuUnIncountQty;

    private ImageView mIvProductBatchArrow;

    private View mLlBtn;

    /**
     * Set after the user picks a code from the SKU list, so the next needJumpSkuList call does not
     * reopen the list for that same scan; that call then clears it.
     */
    private boolean isChooseSkuCode;

    /**
     * initCompose must run before initListener because the listeners attach to the views it finds.
     * initValue runs last because it creates mPresenter and starts loadTaskData, whose callbacks
     * update those views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_to_bin_task_in_count);
        initCompose();
        initListener();
        initValue();
    }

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
        lockTxt = findViewById(R.id.lock_txt);
        mTvSubPackQty = findViewById(R.id.txt_SubPackQty);
        mLlBtn = findViewById(R.id.btnLayout);
        mIvProductBatchArrow = findViewById(R.id.floor_right_more);
        mBinTableView = findViewById(R.id.bin_table_view);
        qtyLayout = findViewById(R.id.qty_layout);

        // skuIdText, skuOtherInfoText and skuImg are not looked up here; they are shrunk to suit
        // this denser layout.
        skuIdText.setTextSize(13);
        skuOtherInfoText.setTextSize(13);
        skuImg.getLayoutParams().width = DensityUtil.dip2px(this, 50);
        skuImg.getLayoutParams().height = DensityUtil.dip2px(this, 50);
    }

    @Override
    protected String pageName() {
        return "上架任务-新版-进仓上架";
    }

    /**
     * Adds the wave id to the page parameters returned by the base class.
     */
    @Override
    protected Map<String, Object> pageExt() {
        Map<String, Object> params = super.pageExt();
        params.put("wave_id", mWaveId);
        return params;
    }

    private void initListener() {

        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(qtyEdit);
        addEditChangTextListener(binEdit);

        // A double-tap on a bin row copies that bin code into the bin field only while the field
        // has focus, with the cursor placed at the end.
        mBinTableView.setOnDoubleClickListener(new BinTableView.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(String bin) {

                if (binEdit.isFocused()) {
                    binEdit.setText(bin);
                    binEdit.setSelection(bin.length());
                }
            }
        });

        endBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Enter in the SKU field loads the SKU, passing both the trimmed text and
                // Utility.formatSkuId of the field; StringUtil.isDoubleClick drops a repeated
                // Enter. The listener always returns true, so the key is consumed.
                if (isKeyEnterNew(i, keyEvent)) {
                    if (!StringUtil.isDoubleClick())
                        mPresenter.loadSkuData(skuEdit.getText().toString().trim(), Utility.formatSkuId(skuEdit));
                }

                return true;
            }
        });

        // In assigned-SKU mode an empty quantity falls back to the field hint, which
        // updateCurrentSkuInfoUi sets to the remaining quantity. For example, with a hint of "5"
        // and no input, 5 is written into the field and sent to loadQtyData.
        setNumEditView(qtyEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String inputCount = StringUtil.formatInput(qtyEdit.getText().toString().trim());
                if (mPresenter.isAssignSku() && StringUtil.isEmpty(inputCount)) {
                    qtyEdit.setText(qtyEdit.getHint());
                    inputCount = qtyEdit.getHint().toString().trim();
                }
                mPresenter.loadQtyData(inputCount);

                return true;
            }
        }));

        binEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int i, KeyEvent keyEvent) {
                if (isKeyEnterNew(i, keyEvent)) {
                    mPresenter.loadBinData(binEdit.getText().toString().trim());
                }
                return true;
            }
        });

        batchInfoLayout.setOnClickListener(this);
        lockTxt.setOnClickListener(this);
        zhuTxt.setOnClickListener(this);
    }

    private void initValue() {
        Intent intent = getIntent();

        // Unless the intent carries this extra key, the three ids are read straight from the
        // intent, replacing any values already in the fields.
        if (!intent.hasExtra("NTeRQWvye18AkPd6G")) {
            mWaveId = intent.getStringExtra("wave_id");
            mAssignSkuId = intent.getStringExtra("sku_id");
            mAssignPackId = intent.getStringExtra("pack_id");
        }

        setTitle("进仓上架（" + mWaveId + ")");
        // The presenter is built with the ids, then onCreate runs, then loadTaskData requests the
        // task; its results arrive later through the view callbacks.
        mPresenter = new ErpToBinTaskInCountPresenter(this, mWaveId, mAssignSkuId, mAssignPackId);
        mPresenter.onCreate();

        mPresenter.loadTaskData();

        // The lock icon and the stored lock state are used only when BinMultipleSku and
        // isBinLockShow are both on. In every other case the lock is forced off, and setLockBinTxt
        // also stores "false".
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

        // In assigned-SKU mode the next and end buttons are hidden, and the batch row cannot be
        // tapped.
        if (mPresenter.isAssignSku()) {
            mLlBtn.setVisibility(View.GONE);
            if (batchInfoLayout != null) {
                batchInfoLayout.setClickable(false);
            }
            if (mIvProductBatchArrow != null) {
                mIvProductBatchArrow.setVisibility(View.GONE);
            }
        }

        // In by-each mode the quantity row is hidden, because each scan counts as one unit.
        qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);

        setFocusAndSetTextNoDelay(skuEdit, "");
    }

    /**
     * Stores the flag as the string "true" or "false" under ErpOnShelvesLockBin, which initValue
     * reads back case-insensitively. It also swaps the icon and its selected state.
     */
    private void setLockBinTxt(boolean flag) {
        isLockBin = flag;
        mSp.putString("ErpOnShelvesLockBin", String.valueOf(isLockBin));
        if (flag) {
            lockTxt.setImageResource(R.drawable.ic_lock);
            lockTxt.setSelected(true);
        } else {
            lockTxt.setImageResource(R.drawable.ic_unlock);
            lockTxt.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.end_btn) {
            DialogJst.sendConfrimMessage(mBaseActivity, "结束任务？", new DialogJst.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    mPresenter.closeTask();
                }
            });

        } else if (id == R.id.next_btn) {
            mPresenter.nextSku();
        } else if (id == R.id.rl_batch_info) {
            mPresenter.showBatch();
        } else if (id == R.id.lock_txt) {
            setLockBinTxt(!isLockBin);
        } else if (id == R.id.zhujian_txt) {
            if (switchByeach()) {
                qtyEdit.setText("");
                qtyLayout.setVisibility(View.GONE);
            } else {
                qtyEdit.setText("");
                qtyLayout.setVisibility(View.VISIBLE);
            }
            binEdit.setText("");
            if (mPresenter.isAssignSku()) {
                if (isByEach) {
                    setFocus(binEdit);
                } else {
                    setFocus(qtyEdit);
                }
            } else {
                skuEdit.setText("");
                setFocus(skuEdit);
            }

        }
    }

    /**
     * A zero quantity submits nothing and only resets the fields for re-entry. A nonzero quantity
     * is multiplied by the presenter's SubPackQty when that is above zero; for example, 3 scanned
     * with SubPackQty 12 submits 36.
     */
    private void checkQty(BigDecimal qty) {
        if (DecimalUtil.equalToZero(qty)) {
            if (mPresenter.isAssignSku()) {
                if (!isByEach) {
                    setFocusAndSetText(qtyEdit, "");
                } else {
                    setFocus(binEdit);
                }
                // With the lock on, the bin text is kept, and in by-each mode it is selected so a
                // new scan replaces it. With the lock off, the bin is cleared and may be refilled
                // with the recommended bin.
                if (isLockBin) {
                    if (isByEach) {
                        binEdit.selectAll();
                    }
                } else {
                    binEdit.setText("");
                    fillRecommendBinInfo();
                }

            } else {
                // In normal mode the lock decides whether the user restarts at the SKU field with
                // the bin kept, or whether both fields are cleared and focus goes to the bin
                // field.
                if (isLockBin) {
                    setFocusAndSetText(skuEdit, "");
                } else {
                    skuEdit.setText("");
                    setFocusAndSetText(binEdit, "");
                    fillRecommendBinInfo();
                }
            }
            return;
        } else {
            BigDecimal submit_qty = qty;   //显示数量
            if (mPresenter.getSubPackQty() > 0) {//存在增量包 数量要乘上增量数量
                submit_qty = DecimalUtil.multiply(mPresenter.getSubPackQty(), qty);
            }
            mPresenter.submitGrid(submit_qty);
        }
    }

    /**
     * Rows whose description contains the shortage marker 缺, written by getBinItem, are moved
     * ahead of the other rows. Each group keeps its original order.
     */
    private void showTable(List<BinItem> list) {
        List<BinItem> minusList = new ArrayList<>();
        List<BinItem> unMinusList = new ArrayList<>();
        for (BinItem item : list) {
            if (item.desc.contains("缺")) {
                minusList.add(item);
            } else {
                unMinusList.add(item);
            }
        }
        //开启批次、冻结库存或补货升级时显示信息较多，默认值取2，否则取3
        int defaultRow = ((_WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin)
                || WmsConfig.getInstance().getConfig().IsOpenWmsPackFreeze
                || WmsConfig.getInstance().getConfig().IsEnableWmsAddwaveUpgrade) ? 2 : 3;
        minusList.addAll(unMinusList);
        mBinTableView.setBinList(minusList, defaultRow);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }

    /**
     * The picked code is written into the SKU field, and an Enter action is fired on it. That runs
     * the SKU editor listener and loadSkuData, while isChooseSkuCode stops needJumpSkuList from
     * reopening the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SKU_LIST_CODE && data != null) {
            String skuCodeItem = data.getStringExtra("skuid");
            if (!StringUtil.isEmpty(skuCodeItem)) {
                isChooseSkuCode = true;
                skuEdit.setText(skuCodeItem);
                skuEdit.onEditorAction(KeyEvent.KEYCODE_ENTER);
            }
        }
    }

    /**
     * resultCode 0 means the SKU was accepted. RESULT_OK (-1 in Android) only writes the scanned
     * text back into the field, and any other code leaves the fields as they are. The batch row is
     * hidden first in every case.
     */
    @Override
    public void onSkuLoaded(int resultCode, String sku, SkuInfo skuInfo, boolean batchNeedToInput) {
        batchInfoLayout.setVisibility(View.GONE);
        if (resultCode == 0) {
            mSkuInfo = skuInfo;
            skuEdit.setText(sku);

            // A positive SubPackQty shows an "X n" multiplier label, and checkQty later multiplies
            // by n. In by-each mode the field shows the ScanSkuId instead.
            if (skuInfo.SubPackQty > 0) {
                if (isByEach) {
                    skuEdit.setText(skuInfo.ScanSkuId);
                }
                mTvSubPackQty.setVisibility(View.VISIBLE);
                mTvSubPackQty.setText("X " + skuInfo.SubPackQty);
            } else {
                mTvSubPackQty.setVisibility(View.GONE);
                mTvSubPackQty.setText("");
            }

            // The batch row is shown only when a batch must be entered. It is prefilled from
            // skuOtherInfoText only when the presenter's current batch object has a batch_id;
            // otherwise it starts empty.
            if (batchNeedToInput) {
                if (StringUtil.isEmpty(StringUtil.getString(mPresenter.getCurrentPatch(), "batch_id", ""))) {
                    batchInfoEdit.setText("");
                } else {
                    batchInfoEdit.setText(skuOtherInfoText.getText().toString());
                }
                batchInfoEdit.setTextSize(JustSP.get().getBoolean("key_expiration_date", false) ? 14 : 16);
                batchInfoLayout.setVisibility(View.VISIBLE);
            }

            // For serial-number or by-each input the quantity is 1. With the lock on and a bin
            // already present, that unit is submitted at once; otherwise the user is sent to the
            // bin field.
            if (mPresenter.isSnInput() || isByEach) {
                if (isLockBin && binEdit.getText().length() > 0) {
                    checkQty(BigDecimal.ONE);
                } else {
                    qtyEdit.setText("1");
                    setFocusAndSetText(binEdit, "");
                    fillRecommendBinInfo();
                }
            } else {
                setFocusAndSetText(qtyEdit, "");
            }
        } else if (resultCode == RESULT_OK) {
            skuEdit.setText(sku);
        }
    }

    /**
     * On success the batch text is "batch / produced / expiration / supplier", and the expiration
     * part is included only when key_expiration_date is set. On failure focus is restored using
     * the same rules as onSkuLoaded.
     */
    @Override
    public void onProductBatchLoaded(int result, JSONObject jsonObject) {
        if (result == 0) {
            String batchText = JustSP.get().getBoolean("key_expiration_date", false) ?
                    String.format("%s / %s / %s / %s",
                            StringUtil.getString(jsonObject, "batch_id", ""),
                            formatProductionBatch(StringUtil.getString(jsonObject, "produced_date", ""), true, ""),
                            formatProductionBatch(StringUtil.getString(jsonObject, "expiration_date", ""), false, ""),
                            StringUtil.getString(jsonObject, "supplier_name", "")) :
                    String.format("%s / %s / %s",
                            StringUtil.getString(jsonObject, "batch_id", ""),
                            formatProductionBatch(StringUtil.getString(jsonObject, "produced_date", ""), true, ""),
                            StringUtil.getString(jsonObject, "supplier_name", ""));
            batchInfoEdit.setText(batchText);
            batchInfoEdit.setTextSize(JustSP.get().getBoolean("key_expiration_date", false) ? 14 : 16);
        } else {
            if (mPresenter.isSnInput() || isByEach) {
                if (isLockBin && binEdit.getText().length() > 0) {
                    checkQty(BigDecimal.ONE);
                } else {
                    setFocusAndSetText(binEdit, "");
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

    /**
     * Result 0 submits straight away only when the lock is on and a bin is already typed;
     * otherwise it asks for the bin. Result -1 clears the quantity, and other results change
     * nothing.
     */
    @Override
    public void onQtyLoaded(int result, BigDecimal qty) {
        if (result == 0) {
            if (!isLockBin || !(binEdit.getText().toString().length() > 0)) {
                setFocusAndSetText(binEdit, "");
                fillRecommendBinInfo();
            } else {
                checkQty(qty);
            }
        } else if (result == -1) {
            qtyEdit.setText("");
        }
    }

    /**
     * Once the bin is accepted, the quantity is 1 in by-each mode or the parsed quantity field
     * otherwise. An empty or zero quantity makes checkQty return without submitting.
     */
    @Override
    public void onBinLoaded(int code) {
        if (code == 0) {
            hideInputSoft(binEdit);
            if (isByEach) {
                checkQty(BigDecimal.ONE);
            } else {
                checkQty(DecimalUtil.toBigDecimal(qtyEdit.getText().toString().trim()));
            }
        } else if (code == -1) {
            setFocusAndSetText(binEdit, "");
        }
    }

    /**
     * After a successful submit in assigned-SKU mode, the activity closes when the grid is done;
     * otherwise it refreshes the SKU and keeps the bin only if locked. In normal mode a finished
     * grid moves to the next SKU; otherwise it refreshes and returns to the SKU field.
     */
    @Override
    public void onSubmitLoaded(int code, boolean isGridDone) {
        if (code == 0) {
            playEnd(null, "上架成功");
            mTvSubPackQty.setText("");
            qtyEdit.setHint("");
            qtyEdit.setText("");
            if (mPresenter.isAssignSku()) {
                if (isGridDone) {
                    finish();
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
                if (isGridDone) {
                    mPresenter.nextSku();
                } else {
                    mPresenter.updateCurrentSkuInfo();
                    if (!isLockBin) {
                        binEdit.setText("");
                    }
                    setFocusAndSetText(skuEdit, "");
                }
            }
        }
    }

    /**
     * A finished task first shows a confirmation and closes only when it is confirmed. An
     * unfinished close leaves the screen at once with the same slide animation.
     */
    @Override
    public void onTaskClosed(boolean isDone, String waveId) {
        if (isDone) {
            playEnd(null, waveId + " 已完成");
            DialogJst.sendConfrimMessage(mBaseActivity, "任务" + waveId + " 已完成", new DialogJst.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                }
            });
        } else {
            finish();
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
        setFocusAndSetText(skuEdit, "");
    }

    /**
     * Flattens each warehouse's bins into BinItems: every visible bin with a non-empty code, then
     * that warehouse's empty bin if it has one. The first item becomes the shown recommendation
     * unless produced batches are enabled. When the list is empty, a bound bin or a prompt is
     * shown instead, and the table is cleared.
     */
    @Override
    public void showBinList(SkuBinInfoWhIdBean rec) {
        binListTxt.setText("");
        List<SkuBinInfoWhIdBean.SkuBinItem> skuBinItems = rec.sku_bin_items;
        List<BinItem> binItems = new ArrayList<>();
        if (skuBinItems.size() > 0) {
            for (int i = 0; i < skuBinItems.size(); i++) {
                SkuBinInfoWhIdBean.SkuBinItem item = skuBinItems.get(i);
                if (item.SkuBinItemsWhId != null) {
                    for (int j = 0; j < item.SkuBinItemsWhId.size(); j++) {
                        SkuBinInfoWhIdBean.SkuItem skuItem = item.SkuBinItemsWhId.get(j);
                        if (skuItem != null && (!StringUtil.isEmpty(skuItem.bin)) && skuItem.localVisible) {
                            binItems.add(getBinItem(item.WhId, skuItem, rec));
                        }
                    }
                }

                if (item.SkuEmptyBinWhId != null && !StringUtil.isEmpty(item.SkuEmptyBinWhId.bin)) {
                    binItems.add(getBinItem(item.WhId, item.SkuEmptyBinWhId, rec));
                }
            }

            if (binItems.size() > 0) {
                if (!_WMSSetting.EnableProducedBatch) {
                    binText.setText(binItems.get(0).bin);
                }
            }

            binListTxt.setVisibility(View.GONE);

        } else {
            if (!StringUtil.isEmpty(rec.bin)) {
                binListTxt.setText("绑定仓位：" + rec.bin);
                binListTxt.setVisibility(View.VISIBLE);
            } else {
                binListTxt.setText("请自行选择仓位");
                binListTxt.setVisibility(View.VISIBLE);
            }
        }

        showTable(binItems);
        // The count in brackets is the number of table rows, including empty-bin rows.
        moveInTxt.setText("(" + binItems.size() + ")");
    }

    /**
     * Builds one HTML row: status tag, warehouse tag, bin-type tag, bold bin code, quantity and
     * capacity on the first line, and freeze, replenish, shortage and batch on a second line after
     * <br/>. For example, whId 3, bin A-01, qty 5 with no other data gives
     * "[进]<strong>A-01</strong>(5) ".
     */
    private BinItem getBinItem(int whId, SkuBinInfoWhIdBean.SkuItem skuItem, SkuBinInfoWhIdBean rec) {
        String emptyTxt = skuItem.isEmptyBin ? "[空]" : "";
        // When the bin code appears as a substring of other_bin, [补] replaces any [空] tag.
        if (!StringUtil.isEmpty(rec.other_bin) && rec.other_bin.contains(skuItem.bin)) {
            emptyTxt = "[补]";
        }
        String whidTxt = "";
        // Only whId values 2, 3, 4, 6, 7 and 8 get a tag; any other value gets none.
        if (whId == 2) {
            whidTxt = "[销]";
        } else if (whId == 3) {
            whidTxt = "[进]";
        } else if (whId == 4) {
            whidTxt = "[次]";
        } else if (whId == 6) {
            whidTxt = "[自1]";
        } else if (whId == 7) {
            whidTxt = "[自2]";
        } else if (whId == 8) {
            whidTxt = "[自3]";
        }

        String binType = skuItem.binType;//简仓开启
        String binTypeTxt = "";
        // Any bin type other than Tran or Pack is tagged [拣]. No type tag is added when
        // WmsSimplifyPack is off or the type is empty.
        if (_WMSSetting.WmsSimplifyPack && !StringUtil.isEmpty(binType)) {
            if (binType.equals("Tran")) {
                binTypeTxt = "[中转]";
            } else if (binType.equals("Pack")) {
                binTypeTxt = "[存]";
            } else {
                binTypeTxt = "[拣]";
            }
        }

        String infoTxt = "<strong>" + skuItem.bin + "</strong>";

        String qtyTxt = "(" + skuItem.qty + ") ";
        String batchTxt = "";
        if (_WMSSetting.EnableProducedBatch) {
            batchTxt = showBatchInfo(skuItem, rec.sku_id);
            if (StringUtil.isNotEmpty(batchTxt)) {
                batchTxt = batchTxt + " ";
            }
        }

        String availableCapacityQty = "";
        if (skuItem.availableCapacityQty > 0) {
            availableCapacityQty = "可用库容:" + skuItem.availableCapacityQty + " ";
        }
        if (skuItem.maxCapacityQty > 0) {
            availableCapacityQty = availableCapacityQty + "上限:" + skuItem.maxCapacityQty + " ";
        }

        String addTxt = "";
        if (WmsConfig.getInstance().getConfig().IsEnableWmsAddwaveUpgrade && skuItem.addQty > 0) {
            addTxt = "补货:" + skuItem.addQty + " ";
        }

        String minusTxt = "";
        if (_WMSSetting.IsWavePreReduceStock && DecimalUtil.greaterThanZero(skuItem.stockOutQty)) {
            // This red 缺 text is what showTable looks for when it sorts shortage rows to the top.
            minusTxt = "<font size=\"3\" color=\"red\">缺:" + DecimalUtil.getShowBigDecimal(skuItem.stockOutQty) + "</font> ";
        }

        String freezeTxt = "";
        if (_WMSSetting.IsOpenWmsPackFreeze && DecimalUtil.greaterThanZero(skuItem.freezeQty)) {
            freezeTxt = "<font size=\"3\" color=\"red\">冻结:" + DecimalUtil.getShowBigDecimal(skuItem.freezeQty) + "</font> ";
        }
        String desc = emptyTxt + whidTxt + binTypeTxt + infoTxt + qtyTxt + availableCapacityQty;
        String descEx = freezeTxt + addTxt + minusTxt + batchTxt;
        // The second line is added only when at least one of freeze, replenish, shortage or batch
        // text exists.
        if (StringUtil.isNotEmpty(descEx)) {
            desc = desc + "<br/>" + descEx;
        }
        return new BinItem(skuItem.bin, desc);
    }

    /**
     * The result always starts with <br/>, so batch details sit on their own line. The batch id is
     * left out when isBatchIdUnable is true or the id is empty, the created date is passed to
     * getEndDate only when present and isDateUnable is false, and the supplier goes on a further
     * line.
     */
    private String showBatchInfo(SkuBinInfoWhIdBean.SkuItem scanItem, String skuId) {
        String result = "<br/>";
        result += isBatchIdUnable() || StringUtil.isEmpty(scanItem.batchId) ? "" : scanItem.batchId + " , ";
        result += getEndDate(skuId, !StringUtil.isEmpty(scanItem.created) && !isDateUnable() ? scanItem.created : "");
        result += StringUtil.isEmpty(scanItem.supplierName) ? "" : "<br/>" + scanItem.supplierName;
        return result;
    }

    /**
     * The index is zero-based and is shown plus one. showSkuInfo is posted to the view's message
     * queue, so it runs after this method and after cleanSkuInfo has cleared the old SKU.
     */
    @Override
    public void updateCurrentSkuInfoUi(int index) {
        skuIndexTxt.setText(String.format("%d", index + 1));
        batchInfoEdit.setText("");
        cleanSkuInfo();

        JSONObject skuJson = mPresenter.getCurrentItem().getJSONObject("sku");
        final SkuInfo skuInfo = CommonRequest.parseSkuInfo(skuJson.toString(), "", false);
        skuInfo.Name = StringUtil.getString(skuJson, "ShortNameOrName");
        skuIndexTxt.post(new Runnable() {
            @Override
            public void run() {
                showSkuInfo(skuInfo);
            }
        });

        binText.setText(mPresenter.getRecommendBinInfo());
        // The bin quantity sums qty over the sku_bin_items of the first entry in items only.
        BigDecimal binQtys = BigDecimal.ZERO;
        JSONObject jsonObject = mPresenter.getCurrentItem().getJSONArray("items").getJSONObject(0);
        if (jsonObject != null && jsonObject.containsKey("sku_bin_items") && jsonObject.getJSONArray("sku_bin_items").size() > 0) {
            for (int i = 0; i < jsonObject.getJSONArray("sku_bin_items").size(); i++) {
                binQtys = DecimalUtil.add(binQtys, StringUtil.getBigDecimal(jsonObject.getJSONArray("sku_bin_items").getJSONObject(i), "qty"));
            }
        }
        binQty.setText(String.valueOf(binQtys));
        // The remaining quantity is the total qty minus the total picked_qty over all items; for
        // example, qty 10 and 5 with picked 4 and 1 leave 10.
        BigDecimal qty = BigDecimal.ZERO;
        BigDecimal picked_qty = BigDecimal.ZERO;
        JSONArray items = mPresenter.getCurrentItem().getJSONArray("items");
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            qty = DecimalUtil.add(qty, StringUtil.getBigDecimal(item, "qty"));
            picked_qty = DecimalUtil.add(picked_qty, StringUtil.getBigDecimal(item, "picked_qty"));
        }
        //未进仓数量处理
        if (skuUnIncountQty != null) {
            // An extra 多补 amount from the first item's need_qty is appended only when it is
            // positive and IsWavePreReduceStock is on. The tag stores the remaining quantity as a
            // BigDecimal.
            if (mPresenter.getCurrentItem().getJSONArray("items").getJSONObject(0).getIntValue("need_qty") > 0 && _WMSSetting.IsWavePreReduceStock) {
                skuUnIncountQty.setText(DecimalUtil.subtractToStr(qty, picked_qty) + " 多补：" + DecimalUtil.getShowBigDecimal(StringUtil.getBigDecimal(mPresenter.getCurrentItem().getJSONArray("items").getJSONObject(0), "need_qty")));
            } else {
                skuUnIncountQty.setText(String.format("%s", DecimalUtil.subtractToStr(qty, picked_qty)));
            }
            skuUnIncountQty.setTag(R.id.sku_unincount_qty, DecimalUtil.subtract(qty, picked_qty));
        }

        // This hint is what the quantity handler submits when the field is left empty in
        // assigned-SKU mode.
        if (mPresenter.isAssignSku()) {
            qtyEdit.setHint(DecimalUtil.subtractToStr(qty, picked_qty));
        }

        if (StringUtil.isNotEmpty(StringUtil.getString(jsonObject, "batch_id", ""))) {
            String batchText = JustSP.get().getBoolean("key_expiration_date", false) ?
                    String.format("%s / %s / %s / %s",
                            StringUtil.getString(jsonObject, "batch_id", ""),
                            formatProductionBatch(StringUtil.getString(jsonObject, "produced_date", ""), true, ""),
                            formatProductionBatch(StringUtil.getString(jsonObject, "expiration_date", ""), false, ""),
                            StringUtil.getString(jsonObject, "supplier_name", "")) :
                    String.format("%s / %s / %s",
                            StringUtil.getString(jsonObject, "batch_id", ""),
                            formatProductionBatch(StringUtil.getString(jsonObject, "produced_date", ""), true, ""),
                            StringUtil.getString(jsonObject, "supplier_name", ""));
            showSkuOtherInfo(batchText);
        }
    }

    /**
     * Opens the SKU code list only when OneToMoreSkuPick is on, the SKU has more than one code,
     * and the user has not just picked one. The codes are passed through JustSP temp data, not the
     * intent, and true is returned after launching. Otherwise the pick flag is cleared and false
     * is returned.
     */
    @Override
    public boolean needJumpSkuList(SkuInfo skuInfo) {
        if (_WMSSetting.OneToMoreSkuPick && !isChooseSkuCode && skuInfo != null && skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1) {
            Intent intent = new Intent();
            intent.setClass(ErpToBinTaskInCountActivity.this, ErpSkuListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("skuCodeItems", "1");
            intent.putExtras(bundle);
            JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString());
            startActivityForResult(intent, REQUEST_SKU_LIST_CODE);
            setFocusAndSetText(skuEdit, "");
            return true;
        }
        isChooseSkuCode = false;
        return false;
    }

    @Override
    public ErpBaseActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getEachTag() {
        return "ON_SHELVES_EACH";
    }

    @Override
    public void showError(Object message, int level) {
        DialogJst.showError(this, message, level);
    }

    /**
     * 当开关打开时，填充建议仓位信息部分
     */
    private void fillRecommendBinInfo() {
        // Needs both the server switch IsPDADisplayShelveDefaultBin and the local
        // key_fill_recom_bin. The recommended bin is filled and selected only when
        // CommonRequest.isBin accepts it; otherwise the bin field is cleared. With the local key
        // off, the field is left untouched.
        if (!WmsConfig.getInstance().getConfig().IsPDADisplayShelveDefaultBin) {
            return;
        }

        if (JustSP.get().getBoolean("key_fill_recom_bin", false)) {
            String bin = mPresenter.getRecommendBinInfo();
            if (!TextUtils.isEmpty(bin) && CommonRequest.isBin(bin)) {
                binEdit.setText(bin);
                binEdit.selectAll();
            } else {
                binEdit.setText("");
            }
        }
    }

}
