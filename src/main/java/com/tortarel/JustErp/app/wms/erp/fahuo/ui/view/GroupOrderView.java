/*
 * Builds the card for one order structure in a wave. Every constructor inflates the layout and
 * binds the header text and the SKU container, and setData then fills them. The header joins
 * OrderStructure with the order count (订单数). Each entry of WaveSkus becomes a SubSkuView in the
 * container, with a divider view between neighbouring rows.
 */
package com.tortarel.JustErp.app.wms.erp.fahuo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.ErpSendInoutResult;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

public class GroupOrderView extends RelativeLayout {

    private TextView descTv;
    private LinearLayout subSkuContainer;

    public GroupOrderView(Context context) {
        super(context);
        init();
    }

    public GroupOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GroupOrderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from all three constructors. Inflating with this as root attaches the layout's views to
     * this RelativeLayout, so the lookups below find them and setData can rely on both fields
     * being set.
     */
    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.adapter_fahuo_anpici_orderstruct,this);
        descTv = (TextView) findViewById(R.id.group_desc_tv);
        subSkuContainer = (LinearLayout) findViewById(R.id.sub_sku_container);
    }

    public void setData(ErpSendInoutResult.OrderStruct orderStruct){
        descTv.setText(orderStruct.OrderStructure + "   订单数:" + orderStruct.OrderQty);
        // For three SKUs the container receives row, divider, row, divider, row, which is five
        // children.
        for (int i = 0; i < orderStruct.WaveSkus.size(); i++) {
            SubSkuView subSkuView = new SubSkuView(getContext());
            subSkuView.setData(orderStruct.WaveSkus.get(i));
            subSkuContainer.addView(subSkuView);
            // divider between items, none after the last one
            if(i < orderStruct.WaveSkus.size() - 1 ){
                View v = new View(getContext());
                // The divider is one pixel high and spans the full width, less a 10dp inset on
                // each side converted to pixels.
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                lp.leftMargin = DisplayUtil.dip2px(getContext(), 10.0F);
                lp.rightMargin = DisplayUtil.dip2px(getContext(), 10.0F);
                v.setBackgroundColor(getResources().getColor(R.color.gray_d));
                v.setLayoutParams(lp);
                subSkuContainer.addView(v);
            }
        }
    }
}
