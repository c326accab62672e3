/*
 * Binds warehouse bins to SKUs on a scanning screen. It works in one of two ways, chosen by the
 * "sku_bind_bin_multi" preference: single mode (scan a SKU, see its bin, then scan a bin to bind,
 * change or clear it) or batch mode (scan one bin, then many SKUs, then confirm). The field mWhId
 * picks the binding kind: 0 plain binding, 1 a list of supplementary bins, 2 a production-batch
 * binding that also sends a pack id. SKU lookups run through onSkuEditEnter, onSkuInput and
 * SetSku, which leave the server's id in skuId and the bound flag in hasBin; SetBin and the
 * request methods then read these with bin. Mode changes, settings returns and most successful
 * writes end in reset, which rebuilds the layout.
 */
package com.tortarel.JustErp.app.wms.erp.skubind;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talnoto.view.NormalItemDecoration;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.model.BatchIdListModel;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.app.wms.model.onshelves.SkuInfoModel;
import com.tortarel.JustErp.app.wms.view.SVSwipeMenuListView;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;
import com.tortarel.JustErp.lib.style.view.MPopWindow;

import java.util.ArrayList;
import java.util.List;

//仓位商品绑定
public class ErpSkuBinBindActivity extends ErpBaseActivity implements OnClickListener {
    /**
     * Set true by SetSku when the server returns a bound-bin object outside mode 1. SetBin reads
     * it once and clears it, so only the first bin scan after a SKU lookup can raise the change
     * prompt.
     */
    private boolean hasBin = false;
    /**
     * SKU id that bin writes target. SetSku fills it with the server's "Skuid" when present, else
     * with the id it looked up. reset nulls it, which makes SetBin ask for a SKU first.
     */
    private String skuId = null;
    /**
     * True only when the launching intent carries the string extra "isDst" equal to "true". It
     * makes the scan buttons show even when packing is active.
     */
    private boolean isDst = false;
    /**
     * Request code for the bin scanner. onActivityResult writes the scanned text into mEtBin
     * without triggering enter.
     */
    public static final int AT_QR_BINSEHD_JS = 1;

    /**
     * Bin name for the next write, upper-cased from the bin fields. An empty value means clear,
     * which the success handlers report as cleared or deleted.
     */
    private String bin = "";

    private RelativeLayout mLayoutBin;
    private LinearLayout mLayoutBinInfo;

    private RelativeLayout mLayoutBinType;  //商品仓位性质布局
    private TextView mTvWhType; //商品仓位性质
    /**
     * Options for the bin-type picker. Each has text, id and index equal to its position, so the
     * id read back from the picker becomes mWhId directly.
     */
    private JSONArray mBinTypeList = new JSONArray();
    /**
     * Current binding kind: 0 plain binding, 1 supplementary bins, 2 production-batch bin. reset
     * forces 0 in batch mode, and the clear button is shown only at 0.
     */
    private int mWhId = 0;
    /**
     * Pack id sent by RequestBinBatch. It is filled from the batch list result or by loadData, and
     * emptied by reset.
     */
    private String mPackId = "";
    private LinearLayout mLayoutOtherBin;
    private EditText mEtBin;
    private EditText mEtBinMulti;
    private ImageView mIvSetting;
    private RelativeLayout mLayoutMultiBin;
    private LinearLayout mLayoutScanSkuInfo;
    private LinearLayout mLayoutSkuInfo;
    private Button mBtnConfirm;

    /**
     * Supplementary bins of the current SKU in mode 1. They are joined with commas into the
     * SetSkuBinding request, and SetSku replaces the list from the response's "OtherBins".
     */
    private List<String> mBinList = new ArrayList<>();
    private RelativeLayout mLayoutOtherBinText;
    private BaseRecyclerAdapter mAdapter;
    private ProductViewV2 mProductView;

    private TextView titleTxt;
    private TextView infoBinTxt;
    private ImageView mScan;
    private ImageView mSkuImg;
    private ImageView binScan;
    private EditText skuEdit;

    private Button clearBtn;
    private TextView msgTxt;

    private View mOperateBtn;
    /**
     * Ids kept without duplicates. setSkuBins sends them comma-joined, and onSkuInput checks this
     * list to reject a repeated scan.
     */
    private List<String> mSkuList = new ArrayList<>(); //批量绑定的商品编码
    /**
     * Rows shown in the batch list, newest first. The clear and confirm buttons scan their bin
     * values to warn about SKUs that already have a bin.
     */
    private final List<SkuInfoModel> mSkuInfoList = new ArrayList<>();
    private SVSwipeMenuListView mSkuListLayout;
    private ErpSkuBinBindListViewAdapter mSkuAdapter;
    private RecyclerView listLayout;
    /**
     * Set when a SKU was picked from the barcode-item list, so the lookup that follows skips that
     * list once. onSkuInput clears it when it is used.
     */
    private boolean isChooseSkuCode = false;
    /**
     * Reloaded from the preference on every reset, so this initial value is overwritten before any
     * use.
     */
    private boolean isMultiBindBin = true; //是否批量绑定仓位

    private LinearLayout mLayoutMenuItemSku;

    /**
     * Popup view and window built once by showConfirmWindow and then reused. Each call rebinds the
     * buttons to the newest listener.
     */
    protected View mPopContentView;
    protected MPopWindow mMPopWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_sku_bin_bind);
        // Views and adapters must exist before initValue writes the title and reset clears them,
        // so this order is required.
        initComponse();
        initValue();
        reset();

    }

    /**
     * Fills the title and the type options. The production-batch option, and with it mode 2,
     * exists only when produced batches are enabled.
     */
    private void initValue() {
        titleTxt.setText("仓位商品绑定");

        if (_WMSSetting.EnableProducedBatch) {//开启生产批号
            String[] posTypeArray = {"绑定仓位", "补充仓位", "生产批次仓位"};
            for (int i = 0; i < posTypeArray.length; i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("text", posTypeArray[i]);
                jsonObject.put("id", i);
                jsonObject.put("index", i);
                mBinTypeList.add(jsonObject);
            }
        } else {
            String[] posTypeArray = {"绑定仓位", "补充仓位"};
            for (int i = 0; i < posTypeArray.length; i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("text", posTypeArray[i]);
                jsonObject.put("id", i);
                jsonObject.put("index", i);
                mBinTypeList.add(jsonObject);
            }
        }
    }

    /**
     * Looks up the views and wires the click and enter handlers. It also sets up both lists: the
     * swipe list for batch SKUs and the recycler for supplementary bins whose rows can be deleted.
     */
    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);
        infoBinTxt = (TextView) findViewById(R.id.info_bin_text);
        msgTxt = (TextView) findViewById(R.id.error_info_text);
        mScan = (ImageView) findViewById(R.id.skulist_scan);
        mSkuImg = (ImageView) findViewById(R.id.sku_img);
        binScan = (ImageView) findViewById(R.id.bin_scan);
        skuEdit = (EditText) findViewById(R.id.goods_no_edit);
        mEtBin = (EditText) findViewById(R.id.bin_edit);
        clearBtn = (Button) findViewById(R.id.clear_bin_bind_btn);
        mLayoutBinType = (RelativeLayout) findViewById(R.id.layout_bin_type);
        mTvWhType = (TextView) findViewById(R.id.tv_wh_type);

        mProductView = (ProductViewV2) findViewById(R.id.product_view);

        mSkuListLayout = (SVSwipeMenuListView) findViewById(R.id.listview_sku_info);
        mSkuAdapter = new ErpSkuBinBindListViewAdapter(mBaseContext, mSkuInfoList);
        mSkuListLayout.setAdapter(mSkuAdapter);

        listLayout = (RecyclerView) findViewById(R.id.incount_inlist_layout);
        listLayout.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        listLayout.addItemDecoration(new NormalItemDecoration(getResources().getColor(R.color.black_light)));

        mLayoutOtherBinText = (RelativeLayout) findViewById(R.id.layout_other_bin_text);
        mLayoutOtherBin = (LinearLayout) findViewById(R.id.layout_other_bin);
        mOperateBtn = findViewById(R.id.btn_operate);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mEtBinMulti = (EditText) findViewById(R.id.et_bin_multi);
        mLayoutMenuItemSku = (LinearLayout) findViewById(R.id.menu_item_sku_layout);

        mLayoutBin = (RelativeLayout) findViewById(R.id.layout_bin);
        mLayoutBinInfo = (LinearLayout) findViewById(R.id.info_bin_text_layout);

        mLayoutMultiBin = (RelativeLayout) findViewById(R.id.layout_bin_multi);
        mLayoutScanSkuInfo = (LinearLayout) findViewById(R.id.layout_scan_info);
        mLayoutSkuInfo = (LinearLayout) findViewById(R.id.layout_view_sku_info);

        mIvSetting = (ImageView) findViewById(R.id.top_right_setting);
        mIvSetting.setVisibility(View.VISIBLE);
        mIvSetting.setOnClickListener(this);
        mOperateBtn.setOnClickListener(this);
        addEditChangTextListener(skuEdit);
        addEditChangTextListener(mEtBin);
        mEtBinMulti.setOnEditorActionListener(mEditActionListener);
        skuEdit.setOnEditorActionListener(mEditActionListener);
        mEtBin.setOnEditorActionListener(mEditActionListener);

        clearBtn.setOnClickListener(this);
        mLayoutBinType.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        // The extra is compared as a string, so a missing or different value leaves isDst false.
        if (!StringUtil.isEmpty(getIntent().getStringExtra("isDst")) && getIntent().getStringExtra("isDst").equals("true")) {
            isDst = true;
        }

        // Hidden when packing is active in the WMS setting; then the picker cannot be opened and
        // mWhId keeps its current value.
        mLayoutBinType.setVisibility(_WMSSetting.PackActivated ? View.GONE : View.VISIBLE);

        // Scanner buttons appear when isDst is set or the loaded config has packing off. An
        // exception while reading the config is printed and leaves both buttons as the layout
        // defines them.
        try {
            if (isDst || !WmsConfig.getInstance().getConfig().PackActivated) {
                binScan.setVisibility(View.VISIBLE);
                binScan.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Bin scans come back with request code AT_QR_BINSEHD_JS.
                        RouterUtil.gotoZxing(mBaseActivity, AT_QR_BINSEHD_JS);
                    }
                });
                mScan.setVisibility(View.VISIBLE);
                mScan.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // SKU scans use request code 7. onActivityResult feeds that result into
                        // skuEdit and triggers enter.
                        RouterUtil.gotoZxing(mBaseActivity, 7);
                    }
                });
            } else {
                mScan.setVisibility(View.GONE);
                binScan.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The product view handles production batches for mode 2. Its callbacks move focus to the
        // bin field and keep mPackId in step with the chosen batch.
        mProductView.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onBatchDateLoaded() {

                // Once a batch date is loaded, the next scan belongs to the bin field.
                setFocusAndSetText(mEtBin, "");
            }

            @Override
            public void onGoToBatchList() {
                Intent intent = new Intent();
                intent.setClass(ErpSkuBinBindActivity.this, ErpBatchIdListActivity.class);
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("isGJ", true);
                intent.putExtra("skuId", skuEdit.getText().toString());
                // The result returns through onActivityResult, where
                // mProductView.onActivityResult_2 gets the first chance to consume it.
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

            @Override
            public void onBatchListLoaded(Intent data) {
                // This pack id is what RequestBinBatch later sends with the bin.
                mPackId = data.getStringExtra("pack_id");
            }

            @Override
            public ProductViewDataBean getDataBean() {
                return ProductViewDataBean.build(mSkuInfo);
            }
        });

        // Rows of supplementary bins for mode 1, each with a delete button that asks for
        // confirmation.
        mAdapter = new BaseRecyclerAdapter<String>(this, R.layout.item_bin) {


            @Override
            public void bindData(RecyclerViewHolder holder, int position, final String item) {

                holder.setText(R.id.tv_bin, item);

                holder.setOnClickListener(R.id.delete_btn, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new DialogJst.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // The position is checked against the size because the list may
                                // have been replaced or shrunk since the row was bound.
                                if (!mBinList.isEmpty() && position < mBinList.size()) {
                                    mBinList.remove(position);
                                }
                                // Resends the remaining list. With isDelete true nothing from
                                // mEtBin is appended, and in mode 1 checkBinHasBindSku runs the
                                // request at once.
                                RequestBin(true);

                                // Cleared before the server answers, so the success handler sees
                                // an empty bin in mode 1 and only refreshes this list instead of
                                // resetting. Example: bins A1,B2 with A1 deleted sends "B2".
                                bin = "";

                            }
                        });

                    }
                });


            }
        };

        listLayout.setAdapter(mAdapter);
    }

    /**
     * Re-reads the batch preference and clears the SKU, bin and list state. It then shows either
     * the batch layout (bin field first, confirm button) or the single layout (SKU field first,
     * current-bin info).
     */
    private void reset() {
        isMultiBindBin = JustSP.get().getBoolean("sku_bind_bin_multi", false);

        if (isMultiBindBin) {
            // Batch mode supports only plain binding, so the mode falls back to 0.
            mWhId = 0;
        }

        cleanSkuInfo();

        skuEdit.setText("");

        mEtBin.setText("");
        msgTxt.setTag("");
        infoBinTxt.setText("");
        mProductView.setVisibility(View.GONE);
        mProductView.init(false);

        mLayoutOtherBin.setVisibility(View.GONE);
        mLayoutOtherBinText.setVisibility(View.GONE);
        // Clearing is offered only for plain binding.
        clearBtn.setVisibility(mWhId == 0 ? View.VISIBLE : View.GONE);
        mSkuInfoList.clear();
        mSkuList.clear();

        // Focus leaves the bin field and moves to the SKU field. In batch mode it then moves on to
        // the batch bin field, because there the bin is scanned first.
        setFocus(mEtBin, false);
        setFocusAndSetTextNoDelay(skuEdit, "");


        skuId = null;
        mPackId = "";
        mBinList.clear();
        mAdapter.clearAndAddList(mBinList);

        if (isMultiBindBin) {
            // The label is rewritten only here; in single mode it keeps the text set by the
            // picker.
            mTvWhType.setText("当前：绑定仓位");
            mLayoutBinInfo.setVisibility(View.INVISIBLE);
            mSkuAdapter.changeListData(mSkuInfoList);

            mLayoutBin.setVisibility(View.GONE);
            mLayoutMultiBin.setVisibility(View.VISIBLE);
            mBtnConfirm.setVisibility(View.VISIBLE);
            mLayoutScanSkuInfo.setVisibility(View.VISIBLE);
            mLayoutMenuItemSku.setVisibility(View.GONE);
            mLayoutSkuInfo.setVisibility(View.GONE);

            setFocus(skuEdit, false);
            setFocusAndSetTextNoDelay(mEtBinMulti, "");

        } else {
            mLayoutBinInfo.setVisibility(View.VISIBLE);
            mLayoutBin.setVisibility(View.VISIBLE);
            mLayoutMultiBin.setVisibility(View.GONE);
            mBtnConfirm.setVisibility(View.GONE);

            mLayoutScanSkuInfo.setVisibility(View.GONE);
            mLayoutMenuItemSku.setVisibility(View.VISIBLE);
            mLayoutSkuInfo.setVisibility(View.VISIBLE);
        }


    }

    /**
     * A value that looks like a bin is checked on the server. If the bin is known, the user may
     * unbind every SKU from it; if the lookup fails, the value is treated as a SKU. Empty input
     * that is not a bin is ignored.
     */
    public void onSkuEditEnter(final String value) {
        if (Utility.isBin(value)) {
            CommonRequest.loadBinInfo(ErpSkuBinBindActivity.this, value, new CommonRequest.OnCommonLoadListener() {
                @Override
                public void onCommonLoaded(AjaxInfo ajaxInfo) {

                    if (ajaxInfo.IsSuccess) {
                        DialogJst.sendConfrimMessage(ErpSkuBinBindActivity.this, "是否确定将整个仓位商品解除绑定", new DialogJst.OnActionListener() {
                            @Override
                            public void onConfirm() {
                                unBindAllSku(value);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } else {
                        // A bin-shaped code that the server does not know still goes through as a
                        // SKU.
                        onSkuInput(value);
                    }

                }
            });
        } else if (!StringUtil.isEmpty(value)) {
            onSkuInput(value);
        }

    }


    /**
     * Validates the code, rejects repeats in batch mode, formats the field, then loads the SKU. A
     * SKU with barcode items first goes through ErpSkuListActivity (request 105), whose pick comes
     * back here with isChooseSkuCode set.
     */
    public void onSkuInput(String value) {

        if (!checkSkuId(value)) {
            return;
        }

        // This check uses the raw scanned value. The check after loading repeats it with the
        // server's SkuId, which catches a different code for a SKU already listed.
        if (isMultiBindBin && mSkuList.contains(value)) {
            showToast("商品已存在");
            return;
        }
        // The raw text is read before the formatted value replaces the field, and both are passed
        // to the lookup.
        String skuInput = skuEdit.getText().toString().trim();
        String formatValue = Utility.formatSkuId(skuEdit);
        skuEdit.setText(formatValue);

        CommonRequest.getSkuInfo(this, Scan.OnlyQuery, skuInput, formatValue, new CommonRequest.OnSkuLoadListener() {

            @Override
            public void onSkuLoaded(AjaxInfo ajaxinfo) {
                try {
                    if (ajaxinfo == null) {
                        skuEdit.setText("");
                        DialogJst.showError(mBaseActivity, "数据异常，请稍候重试", 3);
                        return;
                    }
                    if (!ajaxinfo.IsSuccess) {
                        skuEdit.setText("");
                        DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
                        return;
                    }
                    // mSkuInfo is also read by the product view's getDataBean and by SetSku when
                    // it builds a batch row.
                    mSkuInfo = (SkuInfo) ajaxinfo.Obj;

                    if (isMultiBindBin && mSkuList.contains(mSkuInfo.SkuId)) {
                        setFocusAndSetText(skuEdit, "");
                        showToast("商品已存在");
                        return;
                    }

                    //选择条码商品
                    if (mSkuInfo.skuCodeItems != null && !mSkuInfo.skuCodeItems.isEmpty() && !isChooseSkuCode) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("skuCodeItems", "1");
                        intent.putExtras(bundle);

                        intent.setClass(ErpSkuBinBindActivity.this, ErpSkuListActivity.class);
                        // The item list is handed over through shared-preference temp data, not
                        // through the intent.
                        JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
                        startActivityForResult(intent, 105);
                        // The field is emptied so the picked id can be written back and re-entered
                        // from onActivityResult.
                        setFocusAndSetText(skuEdit, "");

                    } else {
                        isChooseSkuCode = false;
                        skuIdText.setText(mSkuInfo.SkuId + "(" + mSkuInfo.name + ")");

                        // In batch mode the SKU goes into the list instead of the detail view.
                        if (!isMultiBindBin) {
                            showSkuInfo(mSkuInfo);
                        }

                        // SetSku fetches the current bin and, depending on the mode, prepares a
                        // bin scan, adds a batch row or opens batch selection.
                        SetSku(mSkuInfo.SkuId, mSkuInfo.IsEnableProductionBatch); // 显示仓位之类

                    }

                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mOperateBtn) {
            reset();
        } else if (v == clearBtn) {
            // Clearing sets bin to empty before the request is sent, which the success handlers
            // report as a clear or delete.
            if (isMultiBindBin) {
                // Collects the SKUs in the batch list that already have a bin, each preceded by a
                // newline. Example: rows S1 (bin A1), S2 (no bin) and S3 (bin B2) give a newline,
                // S1, a newline, S3; the dialog shows this below its question.
                String skuIds = "";
                for (int i = 0; i < mSkuInfoList.size(); i++) {
                    if (StringUtil.isNotEmpty(mSkuInfoList.get(i).bin)) {
                        skuIds = skuIds + "\n" + mSkuInfoList.get(i).SkuId;
                    }
                }

                if (StringUtil.isNotEmpty(skuIds)) {
                    showTip(StringUtil.removeLastComma(skuIds), true);
                } else {
                    // With no bound SKU, the clear goes straight out and skips the bound-SKU check
                    // on the bin.
                    this.bin = "";
                    setSkuBins(true);
                }
            } else {
                // In single mode, clearing is an empty-bin write for the current SKU through
                // SetBin.
                this.bin = "";
                SetBin();
            }

        } else if (v == mLayoutBinType) {
            // Batch mode supports only plain binding, so the type picker is refused.
            if (isMultiBindBin) {
                showToast("开启批量绑定仓位, 只支持设置绑定仓位");
                return;
            }
            setWareType(mBinTypeList);
        } else if (v == mBtnConfirm) {
            if (isMultiBindBin) {
                String skuIds = "";
                for (int i = 0; i < mSkuInfoList.size(); i++) {
                    if (StringUtil.isNotEmpty(mSkuInfoList.get(i).bin)) {
                        skuIds = skuIds + "\n" + mSkuInfoList.get(i).SkuId;
                    }
                }

                if (StringUtil.isNotEmpty(skuIds)) {
                    showTip(StringUtil.removeLastComma(skuIds), false);
                } else {

                    // No listed SKU has a bin yet, so the bin check and write run without the
                    // change prompt.
                    checkBinHasBindSkuMulti();
                }

            }
        } else if (v == mIvSetting) {
            // Returning from settings (request 200) always resets, which re-reads the batch-mode
            // preference.
            Intent intent = new Intent(this, ErpSkuBinBindSettingActivity.class);
            intent.putExtra("bin", this.bin);
            this.startActivityForResult(intent, 200);
        }
    }

    /**
     * Asks whether to clear (tempbin true) or change the bins of the listed SKUs. On confirm it
     * empties bin for a clear, then runs checkBinHasBindSkuMulti. The dialog closes only through
     * its two buttons.
     */
    private void showTip(String skuIds, final boolean tempbin) {
        AlertDialog.Builder mykbBuilder = new AlertDialog.Builder(this);
        View myView = getLayoutInflater().inflate(com.tortarel.JustErp.lib.logic.R.layout.customer_dialog, null);
        TextView mMessageTxt = (TextView) myView.findViewById(com.tortarel.JustErp.lib.logic.R.id.dialog_mesage_txt);
        mMessageTxt.setMovementMethod(new ScrollingMovementMethod());
        ImageView mIconImg = (ImageView) myView.findViewById(com.tortarel.JustErp.lib.logic.R.id.dialog_icon_img);
        if (tempbin) {
            mMessageTxt.setText("以下商品已有绑定仓位，是否清除绑定仓位？" + skuIds);
        } else {
            mMessageTxt.setText("以下商品已有绑定仓位，是否变更绑定仓位？" + skuIds);
        }
        mykbBuilder.setTitle("温馨提示");
        mIconImg.setImageDrawable(getResources().getDrawable(com.tortarel.JustErp.lib.logic.R.drawable.dilog_icon_info));
        mykbBuilder.setView(myView);
        // The confirm label sits on the negative button and the cancel label on the positive one;
        // the handlers, not the button slots, decide the action.
        mykbBuilder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (tempbin) {
                    // Emptied here because the clear-button path sets bin to empty only in its
                    // no-bound-SKU branch.
                    bin = "";
                }
                checkBinHasBindSkuMulti();
            }
        });

        mykbBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        mykbBuilder.setCancelable(false);
        mykbBuilder.show();
    }

    //解绑仓位所有商品列表
    private void unBindAllSku(String value) {
        // Sends RemoveBinBinding with a JSON string holding "bin". A toast appears only when the
        // server result is the text "true", and the SKU field is cleared on any success.
        List<Object> list = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("bin", value);
        list.add(object.toJSONString());
        JustRequestUtil.post(this, "/app/wms/Combine.aspx?isAllowReturnValue=true", "RemoveBinBinding", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                try {
                    if (result != null && StringUtil.isNotEmpty(result.toString()) && TextUtils.equals("true", result.toString())) {
                        showToast("解绑完成");
                    }
                    skuEdit.setText("");
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Errors while handling a success show the server message when there is one,
                    // else a generic retry text.
                    DialogJst.showError(ErpSkuBinBindActivity.this, StringUtil.isEmpty(msg) ? "操作异常请稍候再试" : msg);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(ErpSkuBinBindActivity.this, StringUtil.isEmpty(msg) ? "操作异常请稍候再试" : msg);
            }
        });
    }

    /**
     * Fetches the bin bound to the SKU with GetSkuBoundBin and prepares the next step for the
     * current mode. The response arrives in a Handler callback as the AjaxInfo message object.
     */
    private void SetSku(final String skuId, final boolean isEnableProductionBatch) {
        List<Object> list = new ArrayList<>();
        list.add(skuId);
        // Cleared before the request, so a failed or empty lookup never keeps the previous SKU's
        // flag.
        hasBin = false;
        WMSHttpUtil.postObject("/app/wms/Combine.aspx", "GetSkuBoundBin", list, this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                JSONObject object = null;
                String resultSkuId = "";
                String Bin = "";
                AjaxInfo ajaxinfo = (AjaxInfo) msg.obj;
                try {
                    if (ajaxinfo.IsSuccess) {
                        if (ajaxinfo.Obj != null) {
                            if (!StringUtil.isEmpty(ajaxinfo.Obj.toString())) {
                                object = (JSONObject) ajaxinfo.Obj;
                                Bin = object.getString("Bin");
                                // In mode 1 the primary bin is neither shown nor carried into a
                                // batch row; only the other bins are used.
                                if (mWhId != 1) {
                                    infoBinTxt.setText(Bin);
                                } else {
                                    Bin = "";
                                }

                                // The server's id, when present, replaces the looked-up id for
                                // later writes.
                                if (object.containsKey("Skuid")) {
                                    resultSkuId = object.getString("Skuid");
                                }

                                if (mWhId == 1) {
                                    mLayoutOtherBin.setVisibility(View.VISIBLE);
                                    mLayoutOtherBinText.setVisibility(View.VISIBLE);
                                    if (object != null && object.containsKey("OtherBins")) {
                                        // The field is replaced by a new list parsed from the
                                        // response, so later edits act on the server's set.
                                        mBinList = JSON.parseArray(String.valueOf(object.getJSONArray("OtherBins")), String.class);
                                        mAdapter.clearAndAddList(mBinList);
                                    }
                                } else {
                                    // Any bound-bin object outside mode 1 marks the SKU as bound,
                                    // even when Bin is empty. SetBin then checks infoBinTxt to
                                    // decide whether to prompt.
                                    hasBin = true;
                                }
                            } else {
                                // An empty result object means no bin; the info line says so
                                // except in mode 1.
                                if (mWhId != 1) {
                                    infoBinTxt.setText("商品暂无仓位！");
                                }
                            }
                        }
                        if (!StringUtil.isEmpty(resultSkuId)) {
                            ErpSkuBinBindActivity.this.skuId = resultSkuId;
                        } else {
                            ErpSkuBinBindActivity.this.skuId = skuId;
                        }

                        // Mode 2 needs production batches. If the SKU has none, a pack id is
                        // fetched for mode 0 with loadData instead of opening the batch view.
                        if (mWhId == 2) {
                            if (isEnableProductionBatch) {
                                // Opens batch selection; the chosen batch later sets mPackId
                                // through the product view.
                                mProductView.init(true);

                            } else {
                                loadData(ErpSkuBinBindActivity.this.skuId, String.valueOf(0));

                                setFocus(skuEdit, false);
                                setFocus(mEtBin, true);
                            }
                        } else {
                            // Batch mode: the id is added to the request list once, and a row goes
                            // to the top of the visible list with the bin the server reported.
                            if (isMultiBindBin) {
                                if (!mSkuList.contains(ErpSkuBinBindActivity.this.skuId)) {
                                    mSkuList.add(ErpSkuBinBindActivity.this.skuId);
                                }

                                SkuInfoModel skuInfo = new SkuInfoModel();
                                skuInfo.SkuId = mSkuInfo.SkuId;
                                skuInfo.bin = Bin;
                                if (mSkuInfo != null) {
                                    skuInfo.name = mSkuInfo.name;
                                    skuInfo.PropertiesValue = mSkuInfo.PropertiesValue;
                                    skuInfo.iId = mSkuInfo.getIId();
                                    skuInfo.pic = mSkuInfo.pic;
                                }
                                mSkuInfoList.add(0, skuInfo);

                                mSkuAdapter.changeListData(mSkuInfoList);
                                setFocusAndSetText(skuEdit, "");
                            } else {
                                // Single mode: the next scan is the bin.
                                setFocus(skuEdit, false);
                                setFocus(mEtBin, true);
                            }
                        }

                    } else {
                        DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
                        setFocusAndSetText(skuEdit, "");
                    }

                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                    e.printStackTrace();
                }
                // Returning true marks the message as handled.
                return true;
            }
        }));
    }

    /**
     * Routes a bin write to RequestBinBatch in mode 2 or to RequestBin otherwise. When the SKU was
     * found bound and its bin line is not empty, it first asks whether to change the binding.
     * Cancel clears both fields so the flow restarts at the SKU.
     */
    private void SetBin() {
        if (StringUtil.isEmpty(this.skuId)) {
            SetMsg("请先扫描商品!");
            return;
        }
        if (this.hasBin) {
            // Cleared at once, so a second bin scan for the same SKU writes without asking again.
            this.hasBin = false;
            if (StringUtil.isNotEmpty(infoBinTxt.getText())) {
                showConfirmWindow("是否变更绑定仓位", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        if (mWhId == 2) {
                            RequestBinBatch();
                        } else {
                            RequestBin(false);
                        }
                    }

                    @Override
                    public void onCancel() {
                        mEtBin.setText("");
                        setFocusAndSetText(skuEdit, "");
                    }
                });
                return;
            }

            // Bound flag set but no bin shown, so the write goes ahead directly.
            if (this.mWhId == 2) {
                this.RequestBinBatch();
            } else {
                this.RequestBin(false);
            }
            return;
        }

        if (this.mWhId == 2) {
            this.RequestBinBatch();
        } else {
            this.RequestBin(false);
        }
    }

    /**
     * Writes the production-batch binding with SetSkuBinByBatch, sending skuId, binName and packId
     * as one JSON string. Success reports and resets; failure empties the bin field for a rescan.
     */
    private void RequestBinBatch() {
        List<Object> list = new ArrayList<>();

        if (mWhId == 1) {
            if (!StringUtil.isEmpty(mEtBin.getText().toString().trim())) {
                mBinList.add(mEtBin.getText().toString().trim());
            }
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("skuId", this.skuId);
        jsonObject.put("binName", this.bin);
        jsonObject.put("packId", this.mPackId);
        list.add(jsonObject.toJSONString());

        WMSHttpUtil.postString("/app/wms/Combine.aspx", "SetSkuBinByBatch", list, this, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    if (StringUtil.isEmpty(bin)) {
                        // An empty bin reports a clear in mode 0 and a deletion otherwise.
                        SetMsg(mWhId == 0 ? "清空完成!" : "删除成功");
                    } else {
                        infoBinTxt.setText(bin);
                        SetMsg("绑定完成!");
                        setFocus(skuEdit);
                    }
                    reset();

                } else {
                    setFocusAndSetText(mEtBin, "");
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                }

            }
        });
    }

    /**
     * Only for plain binding with the "bin_sku_bind_switch" preference on, asks the server which
     * SKUs the scanned bin already holds and lets the user confirm before the write runs. In every
     * other case, and when the lookup fails, the write runs directly.
     */
    private void checkBinHasBindSku(final Runnable runnable) {
        if (this.mWhId == 0 && JustSP.get().getBoolean("bin_sku_bind_switch")) {
            List<Object> list = new ArrayList<>();
            // The bin is read from mEtBin's text, not from the bin field; the two match after
            // enter, which upper-cases the text and writes it back.
            list.add(mEtBin.getText().toString().trim());

            JustRequestUtil.post(this, "/app/wms/Combine.aspx", "GetBindSkuListByBin", list, new RequestCallBack<List<String>>() {
                @Override
                public void onSuccess(List<String> result, String msg) {
                    if (result != null && !result.isEmpty()) {
                        showConfirmWindow("该仓位已绑定商品，是否继续绑定", new DialogJst.OnActionListener() {
                            @Override
                            public void onConfirm() {
                                runnable.run();
                            }

                            @Override
                            public void onCancel() {
                                mEtBin.setText("");
                                setFocusAndSetText(skuEdit, "");
                            }
                        });
                    } else {
                        runnable.run();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    runnable.run();
                }
            });
        } else {
            runnable.run();
        }
    }

    /**
     * Batch form of the bin check. With the switch on, it checks the bin in mEtBinMulti for
     * existing SKUs and asks before setSkuBins. With the switch off, or when the lookup fails, it
     * writes straight away. Cancel clears the batch bin field.
     */
    private void checkBinHasBindSkuMulti() {
        //没有开启切换
        if (!JustSP.get().getBoolean("bin_sku_bind_switch")) {
            setSkuBins(false);
            return;
        }

        List<Object> list = new ArrayList<>();

        // During a clear, bin is empty but this field still holds the scanned text, so the check
        // still names that bin.
        list.add(mEtBinMulti.getText().toString().trim());

        JustRequestUtil.post(this, "/app/wms/Combine.aspx", "GetBindSkuListByBin", list, new RequestCallBack<List<String>>() {
            @Override
            public void onSuccess(List<String> result, String msg) {
                if (result != null && !result.isEmpty()) {
                    showConfirmWindow("该仓位已绑定商品，是否继续绑定", new DialogJst.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            setSkuBins(false);
                        }

                        @Override
                        public void onCancel() {
                            setFocusAndSetText(mEtBinMulti, "");
                        }
                    });
                } else {
                    setSkuBins(false);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                setSkuBins(false);
            }
        });
    }

    /**
     * Runs the bound-SKU check first. isDelete is passed through so the scanned bin is not
     * appended.
     */
    private void RequestBin(final boolean isDelete) {
        checkBinHasBindSku(new Runnable() {
            @Override
            public void run() {
               excuteRequestBin(isDelete);
            }
        });
    }

    /**
     * Builds the SetSkuBinding call. Mode 1 sends the comma-joined supplementary bins to the
     * other_bin page; the other modes send bin. Example in mode 1: list A1,B2 plus a scan of C3
     * sends "A1,B2,C3" with the SKU id, while a scan of B2 is refused before any request.
     */
    private void excuteRequestBin(boolean isDelete) {
        List<Object> list = new ArrayList<>();
        if (!isDelete) {
            if (mWhId == 1) {
                if (!StringUtil.isEmpty(mEtBin.getText().toString().trim())) {
                    if (mBinList.contains(mEtBin.getText().toString().trim())) {
                        showToast("该仓位已绑定");
                        return;
                    }
                    // Added before the server confirms; the failure branch reloads the list from
                    // the server.
                    mBinList.add(mEtBin.getText().toString().trim());
                }
            }
        }

        // Joined in every mode, though only mode 1 sends it.
        String otherBinName = StringUtil.join(",", mBinList);

        String mRequestPath = "/app/wms/Combine.aspx";
        if (mWhId == 1) {
            mRequestPath += "?pageType=other_bin";
        }

        // Parameter order is the bin value first and the SKU id second.
        list.add(mWhId != 1 ? this.bin : otherBinName);
        list.add(this.skuId);

        WMSHttpUtil.postString(mRequestPath, "SetSkuBinding", list, this, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    if (StringUtil.isEmpty(bin)) {
                        showToast(mWhId == 0 ? "清空完成!" : "删除成功");
                    } else {
                        infoBinTxt.setText(bin);
                        showToast("绑定完成!");
                        setFocus(skuEdit);
                    }

                    // After a deletion in mode 1 the SKU stays open and only the list view is
                    // refreshed; any other success resets the screen.
                    if (StringUtil.isEmpty(bin) && mWhId == 1) {
                        mAdapter.clearAndAddList(mBinList);
                    } else {
                        reset();
                    }

                } else {
                    setFocusAndSetText(mEtBin, "");
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    if (mWhId == 1) {
                        // The server keeps its previous set, so the list is reloaded from it.
                        SetSku(skuId, false);
                    }
                }

            }
        });
    }


    /**
     * Hides the message line when the text is empty so it takes no space.
     */
    private void SetMsg(String msg) {
        msgTxt.setText(msg);
        if (StringUtil.isEmpty(msg)) {
            msgTxt.setVisibility(View.GONE);
        } else {
            msgTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the shared popup with red text. The commit button calls onConfirm, the cancel button
     * and the close icon both call onCancel, and each dismisses the popup after the listener runs;
     * a null listener just dismisses.
     */
    protected void showConfirmWindow(String content, final DialogJst.OnActionListener listener) {
        // Created once; later calls reuse the same view and rebind every button, so only the
        // newest listener is live.
        if (mMPopWindow == null) {
            mPopContentView = getLayoutInflater().inflate(R.layout.popu_confirm, null);
            mMPopWindow = new MPopWindow(mPopContentView, this);
        }
        mPopContentView.findViewById(R.id.btn_commit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                mMPopWindow.dismiss();
            }
        });
        mPopContentView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                mMPopWindow.dismiss();
            }
        });

        mPopContentView.findViewById(R.id.iv_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                mMPopWindow.dismiss();
            }
        });
        TextView textContent = (TextView) mPopContentView.findViewById(R.id.text_content);
        textContent.setText(content);
        textContent.setTextColor(Color.parseColor("#ff0000"));
        textContent.setTextSize(16);
        mMPopWindow.showPop(mPopContentView, Gravity.CENTER, 0, 0);
    }

    /**
     * The product view first consumes its own batch results. The rest are handled by request code:
     * 7 SKU scan, AT_QR_BINSEHD_JS bin scan, 100 bin type, 105 barcode item pick, 200 settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mProductView.onActivityResult_2(requestCode, resultCode, data)) {
            return;
        }

        if ((data != null) && (requestCode == 7)) {
            String s = data.getStringExtra("text");
            skuEdit.setText(s);
            // Triggers enter so the scanned SKU goes straight into lookup.
            touchEditTxt();

        } else if (data != null && requestCode == AT_QR_BINSEHD_JS) {
            String s = data.getStringExtra("text");
            // A scanned bin only fills the field; the user still confirms it with enter.
            mEtBin.setText(s);
        } else if (data != null && requestCode == 100) {
            // The picker returns the index as a string. For example "1" selects the supplementary
            // option and sets mWhId to 1, because id equals index.
            int index = StringUtil.toInt(data.getStringExtra("index"));

            JSONObject jsonObject = mBinTypeList.getJSONObject(index);

            int mainId = jsonObject.getIntValue("id");
            // Picking the current type again changes nothing and keeps the scanned SKU.
            if (mWhId != mainId) {
                String name = jsonObject.getString("text");
                mTvWhType.setText("当前：" + name);
                mWhId = mainId;

                reset();
            }

        } else if (data != null && requestCode == 105) {
            String skuId = data.getStringExtra("skuid");
            if (!StringUtil.isEmpty(skuId)) {
                isChooseSkuCode = true;
                skuEdit.setText(skuId);
                // Simulates enter so the picked id goes through onSkuEditEnter with
                // isChooseSkuCode set.
                skuEdit.onEditorAction(EditorInfo.IME_ACTION_UNSPECIFIED);

            }
        } else if (requestCode == 200) {

            // Runs even without result data, so leaving settings by back also resets.
            reset();

        }
    }

    /**
     * Shared enter handler for the SKU, bin and batch-bin fields. It clears the message and picks
     * the action by field id. It returns true for every editor action, so all of them are
     * consumed.
     */
    TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView txt, int keycode, KeyEvent event) {


            if (isKeyEnter(keycode, event)) {
                msgTxt.setText("");
                String content = txt.getText().toString().trim();
                if (txt.getId() == skuEdit.getId()) {
                    onSkuEditEnter(content);
                } else if (txt.getId() == mEtBin.getId()) {
                    if (!StringUtil.isEmpty(content)) {
                        // Bins are upper-cased and written back so the field and bin match.
                        bin = content.toUpperCase();
                        mEtBin.setText(bin);
                        SetBin();
                    } else {
                        // An empty bin entry means: clear the SKU's binding.
                        bin = "";
                        SetBin();
                    }
                } else if (txt.getId() == mEtBinMulti.getId()) {
                    if (!StringUtil.isEmpty(content)) {
                        bin = content.toUpperCase();
                        mEtBinMulti.setText(bin);
                        checkBin(bin);
                    } else {
                        // An empty batch bin moves focus to the SKU field without changing bin.
                        setFocusAndSetTextNoDelay(skuEdit, "");
                    }
                }
            }
            return true;
        }
    };

    /**
     * Validates a batch bin with CheckBin. A success whose raw return parses to a JSON object
     * accepts the bin and moves focus to the SKU field. Anything else shows an error and clears
     * the batch bin field for a rescan.
     */
    private void checkBin(final String binName) {
        List<Object> list = new ArrayList<>();
        list.add(binName);

        CommonRequest.getCommonRequest(this, "/app/wms/Pack/ItemCount.aspx", "CheckBin", list, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo ajaxInfo) {
                if (!ajaxInfo.IsSuccess) {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    if (mEtBinMulti != null) {
                        mEtBinMulti.setText("");
                        setFocus(mEtBinMulti);
                    }
                    return;
                }

                try {
                    // A success whose raw text parses to null is treated as bin not found.
                    JSONObject object = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
                    if (object != null) {
                        bin = binName;
                        // bin already holds the upper-cased value from the enter handler; it is
                        // set again here from binName.
                        setFocus(skuEdit);
                    } else {
                        DialogJst.showError(mBaseActivity, "找不到仓位", 3);
                        mEtBinMulti.setText("");
                        setFocus(mEtBinMulti);
                    }
                } catch (Exception ex) {
                    DialogJst.showError(mBaseActivity, ex.getMessage(), 3);
                    if (mEtBinMulti != null) {
                        mEtBinMulti.setText("");
                        setFocus(mEtBinMulti);
                    }
                }
            }
        });
    }

    /**
     * Fires the enter handling for the SKU field after a scan result.
     */
    public void touchEditTxt() {
        triggerEnter();
    }

    /**
     * Opens ErpResultListActivity with the options as JSON under "menuJson". The choice returns as
     * request 100.
     */
    private void setWareType(JSONArray result) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("title", "仓位性质");
        bundle.putString("menuJson", result.toJSONString());
        intent.setClass(this, ErpResultListActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * Takes each field from either its snake_case or its PascalCase key, defaulting to empty. With
     * showInStock it adds qty in red after two spaces, e.g. "S1  *5"; then "itemId / properties"
     * and the name follow on separate lines.
     */
    @Override
    public void showSkuInfo(JSONObject json, boolean showInStock) {
        cleanSkuInfo();
        String skuId = StringUtil.getString(json, json.containsKey("sku_id") ? "sku_id" : "SkuId", "");
        String itemId = StringUtil.getString(json, json.containsKey("i_id") ? "i_id" : "IId", "");
        String name = StringUtil.getString(json, json.containsKey("name") ? "name" : "Name", "");
        String properties = StringUtil.getString(json, json.containsKey("properties_value") ? "properties_value" : "PropertiesValue", "");
        int qty = json.getIntValue("qty");
        String skuInfo = String.format("%s / %s", itemId, properties);
        if (skuIdText != null) {
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            spannable.append(new SpannableString(skuId));
            if (showInStock) {
                spannable.append(new SpannableString("  "));
                SpannableString qtyStr = new SpannableString("*" + qty);
                qtyStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, qtyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.append(qtyStr);
            }
            spannable.append("\n");
            spannable.append(skuInfo);
            spannable.append("\n");
            spannable.append(name);
            skuIdText.setText(spannable);
            // The plain id is kept as the tag, without the quantity or span text.
            skuIdText.setTag(skuId);
        }
        if (skuInfoText != null) {
            gotoShowImgAct(skuId, mSkuImg, false);
        }
    }

    /**
     * Requests GetSkuBin by production date for the SKU and the given type id, and keeps the
     * pack_id of the first returned batch in mPackId. An empty list leaves mPackId unchanged.
     */
    private void loadData(String skuId, String whId) {
        List<Object> params = new ArrayList<>();

        params.add(skuId);
        params.add(whId);

        JustRequestUtil.post(this, "/app/wms/Pack/ItemCount.aspx?isByProducedDate=true&&isAllowReturnValue=true",
                "GetSkuBin", params, new RequestCallBack<List<BatchIdListModel>>() {
                    @Override
                    public void onSuccess(List<BatchIdListModel> supplierListModelList, String msg) {
                        try {
                            if (supplierListModelList.size() <= 0) {
                                return;
                            }

                            if (supplierListModelList.size() <= 0) {
                                return;
                            }
                            BatchIdListModel model = supplierListModelList.get(0);
                            mPackId = model.pack_id;

                        } catch (Exception e) {
                            DialogJst.showError(mBaseActivity, e, 3);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(mBaseActivity, msg, 3);
                    }
                });
    }


    /**
     * Writes one bin to every SKU in mSkuList through SetSkuBins; an empty bin clears them. Ids
     * are appended, each with a trailing comma, and then passed through removeLastComma; for
     * example S1 and S2 give "S1,S2," before that step.
     */
    private void setSkuBins(boolean tempBin) {
        List<Object> list = new ArrayList<>();

        String skuIds = "";
        for (int i = 0; i < mSkuList.size(); i++) {
            skuIds = skuIds + mSkuList.get(i) + ",";
        }

        skuIds = StringUtil.removeLastComma(skuIds);

        list.add(bin);
        list.add(skuIds);

        JustRequestUtil.post(this, "/app/wms/Combine.aspx", "SetSkuBins", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                if (StringUtil.isEmpty(bin)) {
                    // reset keeps mWhId at 0 in batch mode, so an empty bin reports as cleared
                    // here.
                    showToast(mWhId == 0 ? "清空完成!" : "删除成功");
                } else {
                    infoBinTxt.setText(bin);
                    showToast("绑定完成!");
                    setFocus(skuEdit);
                }

                // With mWhId at 0 in batch mode, this ends in reset.
                if (StringUtil.isEmpty(bin) && mWhId == 1) {
                    mAdapter.clearAndAddList(mBinList);
                } else {
                    reset();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    /**
     * Wraps each batch row in a DataWrapperItem with 0 as its first argument, in list order.
     */
    private List<DataWrapperItem> getAdapterData() {
        List<DataWrapperItem> dtList = new ArrayList<>();
        for (SkuInfoModel info : mSkuInfoList) {
            dtList.add(new DataWrapperItem(0, info));
        }
        return dtList;
    }

}
