/*
 * Builds an expandable list for after-sale scanning. It has two row types: type 0 is an
 * ExpressPackage group row, and type 1 is an ExpressSku child row. Tapping a group's arrow expands
 * or collapses it and rotates the arrow. Tapping its check box makes that group the single active
 * group and reports the group's as_id through OnAsChoosenListener. Child rows show the SKU's
 * details and image. When the afterSaleSupportDefective config is on, a tap on a child's quantity
 * area passes that SKU to onSkuNumberDispatch.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressPackage;
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSku;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.utils.Animator;

import java.util.HashMap;
import java.util.List;

import net.nightwhistler.htmlspanner.HtmlSpanner;

/**
 * 售后单扫描商品
 */

public class ErpAfterScanAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    private LayoutInflater inflater;
    private List<ExpressSku> mExpressSku;
    private JSONArray _POItems = new JSONArray();//采购单
    private JSONObject _UnIoItems = new JSONObject();
    private HashMap<String, String> bins = new HashMap<>();
    /**
     * The activity that loads SKU pictures through gotoShowImgActUrl.
     */
    private BaseActivity mContext;

    /**
     * Stays null until setOnAsChoosenListener is called, and each callback site checks for null
     * before calling it.
     */
    private OnAsChoosenListener onAsChoosenListener = null;

    public void setOnAsChoosenListener(OnAsChoosenListener onAsChoosenListener) {
        this.onAsChoosenListener = onAsChoosenListener;
    }

    /**
     * onAsChoosen gets the tapped group's as_id, and onSkuNumberDispatch gets the child SKU whose
     * quantity area was tapped.
     */
    public interface OnAsChoosenListener {
        void onAsChoosen(String as_id);

        void onSkuNumberDispatch(ExpressSku sku);
    }

    // 在构造函数中，必须为每一种布局增加一种类型
    public ErpAfterScanAdapter(BaseActivity context, List<MultiItemEntity> data) {
        super(data);
        this.mContext = context;
        // The numbers 0 and 1 must match the getItemType values of group and child entities,
        // because convert casts by these numbers.
        addItemType(0, R.layout.item_afterscan_group);//分组
        addItemType(1, R.layout.item_afterscan_child);//分组侧子项

        //  分组折叠展示点击事件
        //  单选点击事件
        setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                // convert sets the bound ExpressPackage as the arrow's tag, so the tag is the
                // group shown in this row.
                if (view.getId() == R.id.arrow) {
                    ExpressPackage entity = (ExpressPackage) view.getTag();
                    getRecyclerView().scrollToPosition(position + 1);
                    // The expanded state is read before any change. An expanded group collapses
                    // and its arrow turns from -180 back to 0 over 300 ms; otherwise the group
                    // expands and the arrow turns to -180.
                    if (entity.isExpanded()) {
                        collapse(position);
                        Animator.rotate(view, -180f, 0f, 300);//旋转箭头
                    } else {
                        expand(position);
                        Animator.rotate(view, 0f, -180f, 300);//旋转箭头
                    }

                } else if (view.getId() == R.id.box_name) {

                    ExpressPackage entity = (ExpressPackage) view.getTag();
                    // The active group is looked up on every tap, because expanding or collapsing
                    // shifts rows.
                    int activePosition = -1;
                    for (int i = 0; i < getData().size(); i++) {
                        if (getData().get(i) instanceof ExpressPackage && ((ExpressPackage) getData().get(i)).is_activite) {
                            activePosition = i;
                            break;
                        }
                    }
                    // The toggle happens after the search. For example, if group 0 is active and
                    // group 3 is tapped, group 3 becomes active and group 0 is cleared and
                    // redrawn. Tapping the active group only turns it off.
                    entity.is_activite = !entity.is_activite;
                    // The tapped row itself is not redrawn here; only the previously active row is
                    // refreshed.
                    if (activePosition > -1 && activePosition != position) {
                        ((ExpressPackage) getData().get(activePosition)).is_activite = false;
                        notifyItemChanged(activePosition);
                    }

                    // The listener is called on both activation and deactivation with the same
                    // as_id, so the id alone does not tell the two apart.
                    if (onAsChoosenListener != null) {
                        onAsChoosenListener.onAsChoosen(entity.as_id);
                    }
                }

            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, final MultiItemEntity item) {
        switch (item.getItemType()) {
            case 0:
                final ExpressPackage ep = (ExpressPackage) item;
                helper.setTag(R.id.arrow, item);
                helper.setTag(R.id.box_name, item);
                // The rotation is set with zero duration on every bind, because recycled rows
                // would otherwise keep another group's arrow angle.
                View view = helper.getView(R.id.arrow);
                if (ep.isExpanded()) {
                    Animator.rotate(view, 0f, -180f, 0);//旋转箭头
                } else {
                    Animator.rotate(view, 0f, 0f, 0);//旋转箭头
                }
                // These registrations route clicks on the arrow and the check box to the
                // onItemChildClick handler set up in the constructor.
                helper.addOnClickListener(R.id.arrow);
                helper.addOnClickListener(R.id.box_name);

                CheckBox boxName = (CheckBox) helper.getView(R.id.box_name);
                if (StringUtil.isNotEmpty(ep.remark)) {
                    helper.setVisible(R.id.tv_type, true);
                    helper.setText(R.id.tv_type, "备注:" + ep.remark);
                } else {
                    helper.setVisible(R.id.tv_type, false);
                }
                HtmlSpanner span = new HtmlSpanner();
                // Without a type, only order_remark is shown. Otherwise the text shows type and
                // question_type on one line and the after-sale number as_id below them.
                if (StringUtil.isEmpty(ep.type)) {
                    boxName.setText(span.fromHtml(String.format("<font size='3' color='black'>%s</font>", ep.order_remark)));
                } else {
                    boxName.setText(span.fromHtml(String.format("<font size='3' color='black'>%s %s</font><br/><font color='#666666' size='2'>售后单号:</font><font color='#00a8ec'>%s</font>",
                            ep.type, ep.question_type, ep.as_id)));
                }
                // The check mark follows is_activite on each bind, so a recycled row never keeps a
                // stale check.
                boxName.setChecked(ep.is_activite);
                break;
            case 1:
                final ExpressSku info = (ExpressSku) item;
                TextView tv_change_flag = helper.getView(R.id.tv_change_flag);
                TextView tv_sku_info =helper.getView(R.id.tv_skuInfo);
                TextView tv_bins = helper.getView(R.id.tv_bins);
                TextView tv_amount = helper.getView(R.id.tv_amount);
                TextView tv_stock = helper.getView(R.id.tv_stock);
                TextView tv_register_r = helper.getView(R.id.tv_register_r);
                ImageView sku_item_img = helper.getView(R.id.sku_item_img);
                TextView tv_qty = helper.getView(R.id.tv_qty);
                ImageView more_btn = helper.getView(R.id.more_btn);
                View qty_layout = helper.getView(R.id.qty_layout);
                // The exchange badge shows only when type equals "换货", ignoring letter case.
                tv_change_flag.setVisibility(info.type.equalsIgnoreCase("换货") ? View.VISIBLE : View.GONE);
                // name falls back to sku_name, and spec falls back to properties_value, when
                // empty. For example, sku "A1", empty name, sku_name "Shirt" and spec "Red" give
                // "A1 Shirt/Red".
                tv_sku_info.setText(String.format("%s %s/%s", info.sku_id, StringUtil.isEmpty(info.name) ? info.sku_name : info.name, StringUtil.isEmpty(info.spec) ? info.properties_value : info.spec));
                tv_bins.setText(info.bins == null ? "-" : info.bins);
                tv_amount.setText(info.amount == null ? "0" : info.amount);
                // Shows the registered count against r_qty as integers, for example "2/5".
                tv_register_r.setText(String.format("%d/%d", info.register_qty, info.r_qty));
                tv_qty.setText(String.format("%d", info.qty));
                tv_stock.setText(String.format("%d", info.stock));

                // The same config flag controls both the more button and whether the quantity area
                // gets a click handler.
                more_btn.setVisibility(WmsConfig.getInstance().getConfig().afterSaleSupportDefective ? View.VISIBLE : View.GONE);

                if (WmsConfig.getInstance().getConfig().afterSaleSupportDefective) {
                    // The Throwable catch stops an exception thrown by the listener from leaving
                    // the click handler; only its stack trace is printed.
                    qty_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (onAsChoosenListener != null) {
                                    onAsChoosenListener.onSkuNumberDispatch(info);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // A row without a picture gets the placeholder image, which also replaces any
                // image left by a recycled row.
                if (!StringUtil.isEmpty(info.pic)) {
                    mContext.gotoShowImgActUrl(info.pic, sku_item_img, false);
                } else {
                    sku_item_img.setImageResource(R.drawable.sku_no_img);
                }
                break;
        }
    }


    /**
     * 初始化侧子项集合数据
     */
    public void changeListData(List<ExpressSku> mExpressSku, HashMap<String, String> bins, JSONArray POItems, JSONObject UnIoItems) {
        this.mExpressSku = mExpressSku;
        this.bins = bins;
        this._POItems = POItems;
        this._UnIoItems = UnIoItems;
        // Calls notifyDataSetChanged, so every visible row is bound again through convert.
        notifyDataSetChanged();
    }
}
