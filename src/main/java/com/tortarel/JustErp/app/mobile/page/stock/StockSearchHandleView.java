/*
 * Search panel for the stock list that takes min/max ranges and per-warehouse filters and writes
 * them into a shared SearchCound. Construction inflates the layout, wires the commit and reset
 * buttons, and right away requests the enabled warehouses, adding one StockSearchItemView for each
 * warehouse shown. setModel has to supply the filter object before a commit: doCommit changes that
 * object in place and hands it to the OnCommitListener. doReset only clears the inputs.
 */
package com.tortarel.JustErp.app.mobile.page.stock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.stock.model.StockListSettingModel;
import com.tortarel.JustErp.app.mobile.page.stock.model.StockSearchWarehouseBean;
import com.tortarel.JustErp.app.mobile.page.stock.model.WarehouseInfo;
import com.tortarel.JustErp.app.mobile.view.FloatTextWatcher;
import com.tortarel.JustErp.app.mobile.view.StockSearchItemView;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.util.ArrayList;

import net.jaltador.small.Small;

public class StockSearchHandleView extends RelativeLayout implements View.OnClickListener{
    public StockSearchHandleView(Context context) {
        this(context, null);
    }

    public StockSearchHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    private void init(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.layout_stocklist_search, this);
        usableMinEdit = (EditText) findViewById(R.id.ed_usable_min);
        usableMaxEdit = (EditText) findViewById(R.id.ed_usable_max);
        actualMinEdit = (EditText) findViewById(R.id.ed_actual_min);
        actualMaxEdit = (EditText) findViewById(R.id.ed_actual_max);
        amountMinEdit = (EditText) findViewById(R.id.ed_amount_min);
        amountMaxEdit = (EditText) findViewById(R.id.ed_amount_max);
        orderOwnMinEdit = (EditText) findViewById(R.id.ed_own_min);
        orderOwnMaxEdit = (EditText) findViewById(R.id.ed_own_max);
        onWayMinEdit = (EditText) findViewById(R.id.ed_onway_min);
        onWayMaxEdit = (EditText) findViewById(R.id.ed_onway_max);
        safeLimitMinEdit = (EditText) findViewById(R.id.ed_limit_min);
        safeLimitMaxEdit = (EditText) findViewById(R.id.ed_limit_max);
        mLlWarehouseContainer = (LinearLayout) findViewById(R.id.ll_warehouse_container);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);
        // Only the two amount boxes get a FloatTextWatcher; the other range boxes have no input
        // watcher.
        amountMaxEdit.addTextChangedListener(new FloatTextWatcher(13, 2));
        amountMinEdit.addTextChangedListener(new FloatTextWatcher(13, 2));
        // Loads warehouses as part of construction, so each new panel sends its own request.
        doWarehouseLoad();
    }

    private void doWarehouseLoad() {
        JustRequestUtil.post(Small.getContext(), "/app/wms/ToPack/ToBin.aspx", "GetEanbledWarehouses", new RequestCallBack<ArrayList<WarehouseInfo>>() {
            @Override
            public void onSuccess(ArrayList<WarehouseInfo> responseData, String errorcode) {
                if (CommonUtil.isNotEmptyList(responseData)) {
                    StockListSettingModel settingModel = null;
                    try {
                        // If reading or parsing throws, the error is only printed and settingModel
                        // stays null, so the settings hide no warehouse.
                        String showJsonStr = JustSP.get().getString("key_stock_list_setting_show");
                        settingModel = JSON.parseObject(showJsonStr, StockListSettingModel.class);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    for (WarehouseInfo s : responseData) {
                        //过滤默认仓
                        if (s.WhId < 6) {
                            continue;
                        }
                        if (settingModel != null && settingModel.customWarehouseStatus != null) {
                            // Keys in the settings map are WhId plus 1000; for example, WhId 8 is
                            // looked up under 1008. Only an explicit false hides the warehouse,
                            // and a missing entry leaves it shown.
                            Boolean localShow = settingModel.customWarehouseStatus.get(s.WhId + 1000);
                            if (localShow != null && !localShow) {
                                continue;
                            }
                        }
                        // Rows are added in response order, which is also the order in which
                        // doCommit later collects them.
                        StockSearchItemView itemView = new StockSearchItemView(mContext);
                        itemView.initData(s.Name, String.valueOf(s.WhId));
                        mLlWarehouseContainer.addView(itemView);
                    }
                }
            }

            // Failures are ignored, so the container gets no warehouse rows.
            @Override
            public void onFailure(int errorcode, String msg) {

            }
        });
    }

    /**
     * Only the commit and reset buttons are registered, so any click that is not commit is handled
     * as reset.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_commit) {
            doCommit();
        } else {
            doReset();
        }
    }

    /**
     * Copies each range box as raw text, which is an empty string when blank. For example, usable
     * min 5 with the max left empty gives OrderAble1 5 and OrderAble2 empty. The usable boxes go
     * to OrderAble, actual to Qty, orderOwn to OrderLock, onWay to PurchaseQty and safeLimit to
     * MinQty.
     */
    private void doCommit() {
        if (model != null) {
            model.OrderAble1 = usableMinEdit.getText().toString();
            model.OrderAble2 = usableMaxEdit.getText().toString();
            model.Qty1 = actualMinEdit.getText().toString();
            model.Qty2 = actualMaxEdit.getText().toString();
            model.Amount1 = amountMinEdit.getText().toString();
            model.Amount2 = amountMaxEdit.getText().toString();
            model.OrderLock1 = orderOwnMinEdit.getText().toString();
            model.OrderLock2 = orderOwnMaxEdit.getText().toString();
            model.PurchaseQty1 = onWayMinEdit.getText().toString();
            model.PurchaseQty2 = onWayMaxEdit.getText().toString();
            model.MinQty1 = safeLimitMinEdit.getText().toString();
            model.MinQty2 = safeLimitMaxEdit.getText().toString();
            // Rebuilds the warehouse list from scratch, keeping only the rows whose getSearchValue
            // returns non-null.
            model.warehouseList.clear();
            int childCount = mLlWarehouseContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = mLlWarehouseContainer.getChildAt(i);
                if (childAt instanceof StockSearchItemView) {
                    StockSearchWarehouseBean searchValue = ((StockSearchItemView) childAt).getSearchValue();
                    if (searchValue != null) {
                        model.warehouseList.add(searchValue);
                    }
                }
            }
        }
        // The listener is called even when no model was set, and it then receives null.
        if (onCommitListener != null) {
            onCommitListener.onCommit(model);
        }
    }

    /**
     * Filter object owned by the caller and supplied through setModel; each commit writes straight
     * into it.
     */
    private StockRequestModel.SearchCound model;

    public void setModel(StockRequestModel.SearchCound model) {
        this.model = model;
    }

    /**
     * Clears only the inputs and the warehouse rows; the model keeps its last committed values
     * until the next doCommit, and no listener is called.
     */
    public void doReset() {
        usableMinEdit.setText("");
        usableMaxEdit.setText("");
        actualMinEdit.setText("");
        actualMaxEdit.setText("");
        amountMinEdit.setText("");
        amountMaxEdit.setText("");
        orderOwnMinEdit.setText("");
        orderOwnMaxEdit.setText("");
        onWayMinEdit.setText("");
        onWayMaxEdit.setText("");
        safeLimitMinEdit.setText("");
        safeLimitMaxEdit.setText("");
        int childCount = mLlWarehouseContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = mLlWarehouseContainer.getChildAt(i);
            if (childAt instanceof StockSearchItemView) {
                ((StockSearchItemView) childAt).reset();
            }
        }
    }

    private Context mContext;
    private EditText usableMinEdit;
    private EditText usableMaxEdit;
    private EditText actualMinEdit;
    private EditText actualMaxEdit;
    private EditText amountMinEdit;
    private EditText amountMaxEdit;
    private EditText orderOwnMinEdit;
    private EditText orderOwnMaxEdit;
    private EditText onWayMinEdit;
    private EditText onWayMaxEdit;
    private EditText safeLimitMinEdit;
    private EditText safeLimitMaxEdit;
    private LinearLayout mLlWarehouseContainer;
    OnCommitListener onCommitListener;

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
}
