/*
 * Search panel that loads enabled warehouses from the server as soon as it is built. It adds one
 * StockSearchItemView row per warehouse to mLlWarehouseContainer. On commit it copies the ten
 * min/max quantity fields and each row's search value into the SearchCound passed to setModel,
 * then hands that model to the OnCommitListener. The load starts inside init, so the rows arrive
 * asynchronously and may not be there yet if the user commits early. Reset clears the inputs and
 * the rows but leaves the model alone until the next commit.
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
import com.tortarel.JustErp.app.mobile.view.StockSearchItemView;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.util.ArrayList;

import net.jaltador.small.Small;

public class StockSearchWMSHandleView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private EditText qtyMinEdit, qtyMaxEdit;
    private EditText return_qtyMinEdit;
    private EditText return_qtyMaxEdit;
    private EditText in_qtyMinEdit;
    private EditText in_qtyMaxEdit;
    private EditText defective_qtyMinEdit;
    private EditText defective_qtyMaxEdit;
    private EditText safe_qtyMinEdit;
    private EditText safe_qtyMaxEdit;
    private LinearLayout mLlWarehouseContainer;
    /**
     * Filled in place on commit, so whoever passed it in sees the new values. It stays null until
     * setModel is called.
     */
    private StockRequestModel.SearchCound model;
    /**
     * Set through setOnCommitListener and called after every commit press, even when model is
     * null.
     */
    OnCommitListener onCommitListener;

    public StockSearchWMSHandleView(Context context) {
        this(context, null);
    }

    public StockSearchWMSHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setModel(StockRequestModel.SearchCound model) {
        this.model = model;
    }

    private void init(Context ctx) {
        this.mContext = ctx;
        // Inflating with this as root attaches the layout's views to this RelativeLayout, which is
        // why the findViewById calls below find them.
        LayoutInflater.from(mContext).inflate(R.layout.layout_stocklist_wms_search, this);
        qtyMinEdit = findViewById(R.id.ed_qty_min);
        qtyMaxEdit = findViewById(R.id.ed_qty_max);
        return_qtyMinEdit = findViewById(R.id.ed_return_qty_min);
        return_qtyMaxEdit = findViewById(R.id.ed_return_qty_max);
        in_qtyMinEdit = findViewById(R.id.ed_in_qty_min);
        in_qtyMaxEdit = findViewById(R.id.ed_in_qty_max);
        defective_qtyMinEdit = findViewById(R.id.ed_defective_qty_min);
        defective_qtyMaxEdit = findViewById(R.id.ed_defective_qty_max);
        safe_qtyMinEdit = findViewById(R.id.ed_safe_qty_min);
        safe_qtyMaxEdit = findViewById(R.id.ed_safe_qty_max);
        mLlWarehouseContainer = findViewById(R.id.ll_warehouse_container);
        View commitBtn = findViewById(R.id.btn_commit);
        View resetBtn = findViewById(R.id.btn_reset);
        commitBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        // Called from the constructor, so the request goes out before setModel or
        // setOnCommitListener can run.
        doWarehouseLoad();
    }

    private void doWarehouseLoad() {
        // Posts the GetEanbledWarehouses method to the ToBin endpoint; the callback's type makes
        // the reply arrive as a list of WarehouseInfo.
        JustRequestUtil.post(Small.getContext(), "/app/wms/ToPack/ToBin.aspx", "GetEanbledWarehouses", new RequestCallBack<ArrayList<WarehouseInfo>>() {
            @Override
            public void onSuccess(ArrayList<WarehouseInfo> warehouseInfos, String requstMsg) {
                // An empty or missing list adds no rows.
                if (CommonUtil.isNotEmptyList(warehouseInfos)) {
                    StockListSettingModel setting = null;

                    // The saved list settings are optional. A read or parse error is only logged
                    // and leaves setting null, and then every warehouse that passes the id check
                    // gets a row.
                    try {
                        String json = JustSP.get().getString("key_stock_list_setting_show");
                        setting = JSON.parseObject(json, StockListSettingModel.class);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    for (WarehouseInfo warehouseInfo : warehouseInfos) {
                        // Warehouses with WhId below 6 never get a row, whatever the saved
                        // settings say.
                        if (warehouseInfo.WhId < 6) {
                            continue;
                        }

                        if (setting != null && setting.customWarehouseStatus != null) {
                            // Visibility flags are keyed by WhId plus 1000, so WhId 7 looks up key
                            // 1007. A missing key or true keeps the row; only an explicit false
                            // hides it.
                            Boolean status = setting.customWarehouseStatus.get(warehouseInfo.WhId + 1000);

                            if (status != null && !status) {
                                continue;
                            }
                        }

                        StockSearchItemView view = new StockSearchItemView(mContext);
                        // The row gets the warehouse name for display and the id as text.
                        view.initData(warehouseInfo.Name, String.valueOf(warehouseInfo.WhId));
                        mLlWarehouseContainer.addView(view);
                    }
                }
            }

            @Override
            public void onFailure(int statuCode, String errorMsg) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the commit button is matched by id; a click from any other view using this listener
        // resets the form.
        if (v.getId() == R.id.btn_commit) {
            doCommit();
        } else {
            doReset();
        }
    }

    private void doCommit() {
        // With no model set nothing is copied, but the listener below still receives null.
        if (model != null) {
            // Raw text is stored as is. An empty field becomes an empty string rather than null,
            // and no number check or min/max ordering is applied here.
            model.Qty1 = qtyMinEdit.getText().toString();
            model.Qty2 = qtyMaxEdit.getText().toString();
            model.ReturnQty1 = return_qtyMinEdit.getText().toString();
            model.ReturnQty2 = return_qtyMaxEdit.getText().toString();
            model.InQty1 = in_qtyMinEdit.getText().toString();
            model.InQty2 = in_qtyMaxEdit.getText().toString();
            model.DefectiveQty1 = defective_qtyMinEdit.getText().toString();
            model.DefectiveQty2 = defective_qtyMaxEdit.getText().toString();
            // The safe-quantity inputs are written to the MinQty fields.
            model.MinQty1 = safe_qtyMinEdit.getText().toString();
            model.MinQty2 = safe_qtyMaxEdit.getText().toString();

            // Cleared before refilling so that repeated commits do not pile up warehouse entries;
            // warehouseList must not be null.
            model.warehouseList.clear();
            int count = mLlWarehouseContainer.getChildCount();

            for (int i = 0; i < count; i++) {
                View view = mLlWarehouseContainer.getChildAt(i);

                // The instanceof check skips any child that is not a warehouse row, and rows whose
                // getSearchValue returns null are left out of the list.
                if (view instanceof StockSearchItemView) {
                    StockSearchWarehouseBean bean = ((StockSearchItemView) view).getSearchValue();

                    if (bean != null) {
                        model.warehouseList.add(bean);
                    }
                }
            }
        }

        if (onCommitListener != null) {
            onCommitListener.onCommit(model);
        }
    }

    /**
     * Public so callers can clear the panel directly. Only the view state is reset; the model
     * keeps its last committed values until the next doCommit.
     */
    public void doReset() {
        qtyMinEdit.setText("");
        qtyMaxEdit.setText("");
        return_qtyMinEdit.setText("");
        return_qtyMaxEdit.setText("");
        in_qtyMinEdit.setText("");
        in_qtyMaxEdit.setText("");
        defective_qtyMinEdit.setText("");
        defective_qtyMaxEdit.setText("");
        safe_qtyMinEdit.setText("");
        safe_qtyMaxEdit.setText("");
        int count = mLlWarehouseContainer.getChildCount();

        // Each warehouse row clears its own inputs through reset.
        for (int i = 0; i < count; i++) {
            View view = mLlWarehouseContainer.getChildAt(i);

            if (view instanceof StockSearchItemView) {
                ((StockSearchItemView) view).reset();
            }
        }
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
}
