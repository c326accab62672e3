/*
 * Edits a SKU's length, width, height and volume, with one SkuLWHVItemView per item from the
 * intent. onCreate builds the rows and remembers the volume item and its view. Each row reports
 * edits through onEditChange, which recomputes volume from the current l, w and h values. valueOf
 * looks up an item's localValue by id. Both the recompute and the confirm button read values
 * through it, so they see the items' localValue fields, not the views.
 */
package com.tortarel.JustErp.app.mobile.page.skulist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.skulist.model.resp.SkuConfigRespBean;
import com.tortarel.JustErp.app.mobile.view.SkuLWHVItemView;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;

import java.util.ArrayList;

/**
 * 商品长宽高 / 体积：路由 /mobile/sku/lwhVolume，extra "extra_list" 为长(l)、宽(w)、高(h)、体积(volume)四个子项。
 * 每个子项一行输入；长宽高都填了时体积按 长×宽×高 自动算出（仍可修改）。
 * 确定后以 RESULT_OK 返回 length、width、height、volume 四个字符串。
 */
public class SkuLwhVolumeActivity extends MobileBaseActivity implements SkuLWHVItemView.LWHVOptionListener {

    /**
     * Items in intent order; the rows are added in this same order.
     */
    private final ArrayList<SkuConfigRespBean.Item> mItems = new ArrayList<>();
    private SkuConfigRespBean.Item mVolumeItem;
    private SkuLWHVItemView mVolumeView;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sku_lwh_volume);
        initTitleLayout("长宽高");
        ArrayList<SkuConfigRespBean.Item> items =
                (ArrayList<SkuConfigRespBean.Item>) getIntent().getSerializableExtra("extra_list");
        if (items != null) {
            mItems.addAll(items);
        }

        LinearLayout container = (LinearLayout) findViewById(R.id.layout_container);
        for (SkuConfigRespBean.Item item : mItems) {
            SkuLWHVItemView itemView = new SkuLWHVItemView(this);
            itemView.initData(item, this);
            container.addView(itemView);
            // If more than one item has the volume id, the last one is the one recomputed.
            if (SkuInfoNewV2Activity.CODE_VOLUME.equals(item.id)) {
                mVolumeItem = item;
                mVolumeView = itemView;
            }
        }

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("length", valueOf(SkuInfoNewV2Activity.CODE_L));
                data.putExtra("width", valueOf(SkuInfoNewV2Activity.CODE_W));
                data.putExtra("height", valueOf(SkuInfoNewV2Activity.CODE_H));
                data.putExtra("volume", valueOf(SkuInfoNewV2Activity.CODE_VOLUME));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Returns the first item with this id, or null when there is none; confirm then puts a null
     * extra.
     */
    private String valueOf(String id) {
        for (SkuConfigRespBean.Item item : mItems) {
            if (id.equals(item.id)) {
                return item.localValue;
            }
        }
        return null;
    }

    /**
     * 长、宽、高变化后，三者都有值时重算体积
     */
    @Override
    public void onEditChange(SkuConfigRespBean.Item item) {
        // Edits to volume itself trigger no recompute, so a value typed by hand stays until l, w
        // or h changes.
        if (mVolumeItem == null || SkuInfoNewV2Activity.CODE_VOLUME.equals(item.id)) {
            return;
        }
        String l = valueOf(SkuInfoNewV2Activity.CODE_L);
        String w = valueOf(SkuInfoNewV2Activity.CODE_W);
        String h = valueOf(SkuInfoNewV2Activity.CODE_H);
        // Any empty side leaves volume as it was. Example: l "2", w "3", h "4" sets volume to the
        // display form of 24.
        if (StringUtil.isEmpty(l) || StringUtil.isEmpty(w) || StringUtil.isEmpty(h)) {
            return;
        }
        mVolumeItem.localValue = DecimalUtil.getShowBigDecimal(DecimalUtil.multiply(l, w, h));
        // Redraws the volume row so it shows the new localValue.
        mVolumeView.updateData();
    }
}
