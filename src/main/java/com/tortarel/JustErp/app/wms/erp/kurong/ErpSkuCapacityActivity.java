/*
 * Loads and edits the stock limits of one goods. loadSku resolves the scan to a sku id,
 * loadCapacity fetches that goods' SkuCapacityResult into mCapacity, and showCapacity shows the
 * overall limits and the bin rows. The edit button, a row tap or a bin scan opens showEditDialog.
 * Its confirm writes the numbers into mCapacity and save posts the whole record, the overall
 * limits together with every bin. The server's reply replaces mCapacity; a failed save reloads, so
 * the screen never keeps unsaved edits.
 */
package com.tortarel.JustErp.app.wms.erp.kurong;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.kurong.model.SkuCapacity;
import com.tortarel.JustErp.app.wms.erp.kurong.model.SkuCapacityResult;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.util.ArrayList;

/**
 * 商品库容 (/wms/sku_capacity): the stock limits of one goods — its overall upper and lower limit and the
 * limit of each bin it is kept in (SkuCapacityResult). The picker scans the goods, then taps a limit or
 * scans a bin to set it; every change is saved at once.
 */
public class ErpSkuCapacityActivity extends ErpBaseActivity implements View.OnClickListener {

    private static final String PATH_LOAD = "/webapi/WmsApi/SkuCapacity/GetSkuCapacity";
    private static final String PATH_SAVE = "/webapi/WmsApi/SkuCapacity/SaveSkuCapacity";

    private EditText mEtSku;
    private EditText mEtBin;
    private TextView mTvSkuInfo;
    private TextView mTvSkuCapacity;
    private View mBtnEditSku;
    private RecyclerView mRvBins;
    private BaseRecyclerAdapter<SkuCapacity> mAdapter;

    private String mSkuId = "";
    /**
     * Null until a capacity load succeeds, and set back to null when a load fails. While it is
     * null, the edit button is hidden and bin scans are refused.
     */
    private SkuCapacityResult mCapacity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_sku_capacity);
        initView();
        initData();
    }

    private void initView() {
        mEtSku = findViewById(R.id.et_sku);
        mEtBin = findViewById(R.id.et_bin);
        mTvSkuInfo = findViewById(R.id.tv_sku_info);
        mTvSkuCapacity = findViewById(R.id.tv_sku_capacity);
        mBtnEditSku = findViewById(R.id.btn_edit_sku_capacity);
        mRvBins = findViewById(R.id.rv_bin_capacity);
        mRvBins.setLayoutManager(new LinearLayoutManager(this));
        mBtnEditSku.setOnClickListener(this);
        addEditChangTextListener(mEtSku);
        addEditChangTextListener(mEtBin);

        mEtSku.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    loadSku(StringUtil.formatInput(mEtSku.getText().toString()));
                }
                return true;
            }
        });
        mEtBin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    checkBin(StringUtil.formatInput(mEtBin.getText().toString()));
                }
                return true;
            }
        });

        // Each row's click passes its own SkuCapacity object to editBin. A confirmed edit
        // therefore changes the object inside mCapacity.skuBins.
        mAdapter = new BaseRecyclerAdapter<SkuCapacity>(this, R.layout.item_sku_capacity) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, final SkuCapacity item) {
                holder.setText(R.id.tv_bin, item.bin);
                holder.setText(R.id.tv_max_qty, "上限：" + item.maxQty);
                holder.setText(R.id.tv_min_qty, "下限：" + item.minQty);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editBin(item);
                    }
                });
            }
        };
        mRvBins.setAdapter(mAdapter);
    }

    private void initData() {
        setTitle("商品库容");
        // With mCapacity still null, this hides the edit button and empties the list before any
        // goods is scanned.
        showCapacity();
        setFocus(mEtSku);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnEditSku) {
            if (mCapacity == null) {
                setErrorInfo("请先扫描商品");
                setFocus(mEtSku);
                return;
            }
            showEditDialog("商品【" + mSkuId + "】库容", mCapacity.maxQty, mCapacity.minQty, new OnQtyConfirm() {
                @Override
                public void onConfirm(int maxQty, int minQty) {
                    // The overall limits are written into mCapacity before save, because save
                    // sends what mCapacity holds.
                    mCapacity.maxQty = maxQty;
                    mCapacity.minQty = minQty;
                    save();
                }
            });
        }
    }

    private void loadSku(final String input) {
        // An empty scan is ignored without a message.
        if (StringUtil.isEmpty(input)) {
            return;
        }
        if (!checkSkuId(input)) {
            setFocusAndSetText(mEtSku, "");
            return;
        }
        CommonRequest.getSkuInfo(this, Scan.OnlyQuery, input, input, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxInfo) {
                if (!ajaxInfo.IsSuccess || ajaxInfo.Obj == null) {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    setFocusAndSetText(mEtSku, "");
                    return;
                }
                SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;
                // mSkuId must be set before loadCapacity, which posts it as the skuId.
                mSkuId = skuInfo.SkuId;
                mEtSku.setText(mSkuId);
                String name = StringUtil.isEmpty(skuInfo.name) ? skuInfo.Name : skuInfo.name;
                mTvSkuInfo.setText(mSkuId + "\r\n" + (StringUtil.isEmpty(name) ? "" : name + " ")
                        + (StringUtil.isEmpty(skuInfo.PropertiesValue) ? "" : skuInfo.PropertiesValue));
                if (skuImg != null) {
                    gotoShowImgAct(mSkuId, skuImg, false);
                }
                loadCapacity();
            }
        });
    }

    private void loadCapacity() {
        JSONObject data = new JSONObject();
        data.put("skuId", mSkuId);
        JustRequestUtil.postWebapi(this, PATH_LOAD, new BaseReqBean<>(data), new DataListener<SkuCapacityResult>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<SkuCapacityResult> response) {
                // A code of 0 means success. Any other code clears the screen, so no limits of
                // earlier goods stay shown.
                if (response.code != 0) {
                    mCapacity = null;
                    showCapacity();
                    DialogJst.showError(mBaseActivity, response.msg, 3);
                    return;
                }
                // A successful reply without data still gives a record to edit, so limits can be
                // set for goods that have none yet.
                mCapacity = response.data == null ? new SkuCapacityResult() : response.data;
                showCapacity();
                playEnd();
                setFocusAndSetText(mEtBin, "");
            }

            @Override
            public void onFailure(int eventId, BaseResponse<SkuCapacityResult> response) {
                mCapacity = null;
                showCapacity();
                DialogJst.showError(mBaseActivity, response == null ? "网络请求失败" : response.msg, 3);
            }
        });
    }

    private void showCapacity() {
        if (mCapacity == null) {
            mTvSkuCapacity.setText("");
            mBtnEditSku.setVisibility(View.GONE);
            mAdapter.clearAndAddList(new ArrayList<SkuCapacity>());
            return;
        }
        // An absent bin list is replaced with an empty one, so checkBin can loop over it and
        // editBin can add to it.
        if (mCapacity.skuBins == null) {
            mCapacity.skuBins = new ArrayList<>();
        }
        mTvSkuCapacity.setText("商品库容  上限：" + mCapacity.maxQty + "  下限：" + mCapacity.minQty);
        mBtnEditSku.setVisibility(View.VISIBLE);
        mAdapter.clearAndAddList(mCapacity.skuBins);
    }

    /** A scanned bin is checked with the server, then its limits are set (a new bin is added). */
    private void checkBin(final String bin) {
        if (StringUtil.isEmpty(bin)) {
            return;
        }
        if (mCapacity == null) {
            setErrorInfo("请先扫描商品");
            setFocusAndSetText(mEtBin, "");
            setFocus(mEtSku);
            return;
        }
        // A bin already listed, matched without regard to case, opens its editor with no server
        // check.
        for (SkuCapacity item : mCapacity.skuBins) {
            if (bin.equalsIgnoreCase(item.bin)) {
                setFocusAndSetText(mEtBin, "");
                editBin(item);
                return;
            }
        }
        // Only a bin not yet listed is checked with the server. A new SkuCapacity holding the
        // upper-cased bin name is made, but it joins skuBins only when the dialog is confirmed.
        CommonRequest.loadBinInfo(this, bin, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object result, String msg) {
                setFocusAndSetText(mEtBin, "");
                SkuCapacity item = new SkuCapacity();
                item.bin = bin.toUpperCase();
                editBin(item);
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(mBaseActivity, StringUtil.isEmpty(msg) ? "仓位【" + bin + "】不存在" : msg, 3);
                setFocusAndSetText(mEtBin, "");
            }
        });
    }

    private void editBin(final SkuCapacity item) {
        showEditDialog("仓位【" + item.bin + "】库容", item.maxQty, item.minQty, new OnQtyConfirm() {
            @Override
            public void onConfirm(int maxQty, int minQty) {
                item.maxQty = maxQty;
                item.minQty = minQty;
                // Rows tapped in the list are already in skuBins, so only a bin new from checkBin
                // is added. If that dialog is cancelled, nothing is added.
                if (!mCapacity.skuBins.contains(item)) {
                    mCapacity.skuBins.add(item);
                }
                save();
            }
        });
    }

    private void save() {
        JSONObject data = new JSONObject();
        data.put("skuId", mSkuId);
        data.put("maxQty", mCapacity.maxQty);
        data.put("minQty", mCapacity.minQty);
        // The full bin list is sent with the overall limits, so one save writes every bin, not
        // only the one just edited.
        data.put("skuBins", mCapacity.skuBins);
        JustRequestUtil.postWebapi(this, PATH_SAVE, new BaseReqBean<>(data), new DataListener<SkuCapacityResult>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<SkuCapacityResult> response) {
                if (response.code != 0) {
                    DialogJst.showError(mBaseActivity, response.msg, 3);
                    // On error the capacity is reloaded, which throws away the local edit that was
                    // already written into mCapacity.
                    loadCapacity();
                    return;
                }
                // When a successful reply has no data, the local edits stay on screen as saved.
                if (response.data != null) {
                    mCapacity = response.data;
                }
                showCapacity();
                setEndInfo("库容已保存");
                setFocus(mEtBin);
            }

            @Override
            public void onFailure(int eventId, BaseResponse<SkuCapacityResult> response) {
                DialogJst.showError(mBaseActivity, response == null ? "网络请求失败" : response.msg, 3);
                loadCapacity();
            }
        });
    }

    private interface OnQtyConfirm {
        void onConfirm(int maxQty, int minQty);
    }

    /** Upper and lower limit, whole numbers; the upper limit may not be below the lower one (0 = no limit). */
    private void showEditDialog(String title, int maxQty, int minQty, final OnQtyConfirm listener) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding is 16dp converted to pixels. At density 2 that gives 32 px left and right,
        // 16 px on top, and none below.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad / 2, pad, 0);
        final EditText etMax = new EditText(this);
        etMax.setHint("上限");
        etMax.setInputType(InputType.TYPE_CLASS_NUMBER);
        etMax.setText(String.valueOf(maxQty));
        final EditText etMin = new EditText(this);
        etMin.setHint("下限");
        etMin.setInputType(InputType.TYPE_CLASS_NUMBER);
        etMin.setText(String.valueOf(minQty));
        TextView tvMax = new TextView(this);
        tvMax.setText("上限");
        TextView tvMin = new TextView(this);
        tvMin.setText("下限");
        layout.addView(tvMax);
        layout.addView(etMax);
        layout.addView(tvMin);
        layout.addView(etMin);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String max = etMax.getText().toString().trim();
                        String min = etMin.getText().toString().trim();
                        // Empty text, or text that StringUtil.isInteger rejects, becomes 0.
                        int maxValue = StringUtil.isInteger(max) ? Integer.parseInt(max) : 0;
                        int minValue = StringUtil.isInteger(min) ? Integer.parseInt(min) : 0;
                        // The order is checked only when the upper limit is above 0. Upper 10 with
                        // lower 12 is refused; upper 0 with lower 12 passes. When refused, the
                        // listener is not called and nothing is saved.
                        if (maxValue > 0 && minValue > maxValue) {
                            setErrorInfo("下限不能大于上限");
                            return;
                        }
                        listener.onConfirm(maxValue, minValue);
                    }
                })
                .create()
                .show();
    }
}
