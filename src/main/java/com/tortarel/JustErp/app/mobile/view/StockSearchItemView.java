/*
 * A search row for one physical warehouse that holds the warehouse id and two free-text stock
 * bounds, min and max. initData sets the label and id, and reset clears both bounds.
 * getSearchValue turns the current input into a StockSearchWarehouseBean, or null when neither
 * bound is filled.
 */
package com.tortarel.JustErp.app.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.stock.model.StockSearchWarehouseBean;
import com.tortarel.JustErp.common.util.StringUtil;

/**
 * 实物仓库存上下限搜索项
 */

public class StockSearchItemView extends FrameLayout {

    private TextView mTvName;
    private EditText mEtMin;
    private EditText mEtMax;

    /**
     * Set by initData and passed unchanged into the search bean.
     */
    private String mWhId;

    public StockSearchItemView(Context context) {
        this(context, null);
    }

    public StockSearchItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StockSearchItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_stock_search_item, this);
        mTvName = findViewById(R.id.tv_name);
        mEtMin = findViewById(R.id.et_min);
        mEtMax = findViewById(R.id.et_max);
    }

    public void initData(String name, String whId) {
        mTvName.setText(name);
        mWhId = whId;
    }

    public void reset() {
        // Null empties each field, so a later getSearchValue returns null.
        mEtMin.setText(null);
        mEtMax.setText(null);
    }

    /**
     * A bound that is left blank passes as an empty string: min "10" with an empty max gives a
     * bean holding whId, "10" and "".
     */
    public StockSearchWarehouseBean getSearchValue() {
        String min = mEtMin.getText().toString();
        String max = mEtMax.getText().toString();
        // 计算实物仓库存，都不填则不传
        if (StringUtil.isNotEmpty(min) || StringUtil.isNotEmpty(max)) {
            return new StockSearchWarehouseBean(mWhId, min, max);
        }
        return null;
    }
}
