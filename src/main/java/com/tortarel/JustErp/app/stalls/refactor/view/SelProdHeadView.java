/*
 * Search header for product selection that inflates its layout and wires a search button. On a tap
 * it reads the style-number and product-name fields and passes both, in that order, to the
 * registered OnSearchListener. Any text that StringUtil.isEmpty reports as empty is replaced with
 * "" first. The listener has to be set before the first tap.
 */
package com.tortarel.JustErp.app.stalls.refactor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.common.util.StringUtil;

public class SelProdHeadView extends LinearLayout {
    private Context context;

    private EditText editStyleId;// 编辑框“填写款号”
    private ImageView scanValueBtn;// 扫描二维码按钮
    private EditText editSkuName;// 编辑框“填写商品名称”

    private TextView tvSkuType;// "商品类型" 文本
    private RelativeLayout layoutSelectStyleType;// 布局"商品类型"
    private Button searchBtn;// 查询按钮


    private OnSearchListener onSearchListener;


    public SelProdHeadView(Context context) {
        super(context);
        init(context);
    }

    public SelProdHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Stores the context before inflating, and both constructors route here, so the layout and
     * child lookups happen for either creation path.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_select_product_headview_layout, this);
        findView();
        initEvent();
    }

    private void findView() {
        editStyleId = findViewById(R.id.edit_style_id);
        scanValueBtn = findViewById(R.id.scan_value_btn);
        editSkuName = findViewById(R.id.edit_sku_name);

        tvSkuType = findViewById(R.id.tv_sku_type);
        layoutSelectStyleType = findViewById(R.id.layout_select_styleType);
        searchBtn = findViewById(R.id.search_btn);
    }

    private void initEvent() {
        scanValueBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {// 扫码输入款号

            }
        });

        layoutSelectStyleType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {// 选择商品类型

            }
        });

        searchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {// 查询商品列表
                // onSearchListener is called without a null check, so setOnSearchListener must run
                // before the button can be pressed. Both values arrive as non-null strings.
                onSearchListener.onSearch(getStyleId(), getStyleName());
            }
        });
    }

    /**
     * Reads the style-number field; any text that StringUtil.isEmpty reports as empty becomes "",
     * so the listener gets a plain empty string in that case.
     */
    private String getStyleId() {
        String styleId = editStyleId.getText().toString();
        if (StringUtil.isEmpty(styleId)){
            styleId = "";
        }
        return styleId;
    }

    /**
     * Same handling as getStyleId, applied to the product-name field.
     */
    private String getStyleName(){
        String styleName = editSkuName.getText().toString();
        if (StringUtil.isEmpty(styleName)){
            styleName = "";
        }
        return styleName;
    }

    /**
     * Replaces any earlier listener; only the last one set receives searches.
     */
    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    /**
     * Receives the style number first and the product name second, matching the two fields read on
     * search.
     */
    public interface OnSearchListener{
        void onSearch(String styleId, String styleName);
    }


}
