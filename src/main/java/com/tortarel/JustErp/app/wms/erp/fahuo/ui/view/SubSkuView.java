/*
 * Shows a single wave SKU row. Each constructor inflates the layout and looks up its five child
 * views, and setData copies one WaveSkusEntity into them.
 */
package com.tortarel.JustErp.app.wms.erp.fahuo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.ErpSendInoutResult;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

public class SubSkuView extends RelativeLayout {

    private ImageView img;
    private TextView qtyTv;
    private TextView idTv;
    private TextView nameTv;
    private TextView propsTv;

    public SubSkuView(Context context) {
        super(context);
        init();
    }

    public SubSkuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubSkuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.adapter_sub_sku_layout,this);
        img = (ImageView) findViewById(R.id.item_skulist_iv);
        qtyTv = (TextView) findViewById(R.id.sku_qty);
        idTv = (TextView) findViewById(R.id.item_skulist_sku);
        nameTv = (TextView) findViewById(R.id.item_skulist_name);
        propsTv = (TextView)findViewById(R.id.item_skulist_style);
    }

    public void setData(ErpSendInoutResult.WaveSkusEntity entity){
        // ImageLoaderManager takes the entity's Pic and the image view; the text fields below are
        // set directly from the entity.
        ImageLoaderManager.loadImage(getContext(),entity.Pic,img);
        // Qty is joined with an empty string so setText receives its text form rather than an int,
        // which TextView would treat as a string resource id.
        qtyTv.setText(entity.Qty + "");
        idTv.setText(entity.Skuid);
        nameTv.setText(entity.Name);
        propsTv.setText(entity.PropertiesValue);
    }
}
