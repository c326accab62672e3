/*
 * Shows after-sale packages as an expandable RecyclerView list. Type-0 items are ExpressPackage
 * headers and type-1 items are ExpressSku child rows, each with the layout registered in the
 * constructor. convert binds each item by its type. Header views carry their item as a tag, so the
 * child-click listener can reach the package. The arrow expands or collapses a header's children
 * with a rotation. The checkbox toggles is_activite and switches off another active header if one
 * exists, keeping at most one active when no more than one was active before.
 */
package com.tortarel.JustErp.app.wms.adapter;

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
import com.tortarel.JustErp.app.wms.model.aftersale.ExpressPackage;
import com.tortarel.JustErp.app.wms.model.aftersale.ExpressSku;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.HashMap;
import java.util.List;

import net.nightwhistler.htmlspanner.HtmlSpanner;

public class ErpAfterScanAdapter  extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
	private BaseActivity mContext;

	private List<ExpressSku> mExpressSku ; 
	private JSONArray _POItems = new JSONArray();
	private  JSONObject _UnIoItems = new JSONObject();
	private HashMap<String,String> bins = new HashMap<String,String>();
	private LayoutInflater inflater;
	@SuppressWarnings("unchecked")
	public ErpAfterScanAdapter(BaseActivity context,  List<MultiItemEntity> expressSku) {
		super(expressSku);
		mContext = context;
		addItemType(0, R.layout.item_afterscan_group);
		addItemType(1, R.layout.item_afterscan_child);
		setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				switch (view.getId()) {
					case R.id.arrow:
						ExpressPackage package_ = (ExpressPackage) view.getTag();
						// The list scrolls to the row just below the header before expanding or
						// collapsing it, which brings the first child position into view.
						getRecyclerView().scrollToPosition(position + 1);
						// The rotation mirrors the state change over 300 ms: collapsing turns the
						// arrow from -180 back to 0 degrees, and expanding turns it from 0 to
						// -180.
						if (package_.isExpanded()) {
							collapse(position);
							Animator.rotate(view, -180f, 0f, 300);
						} else {
							expand(position);
							Animator.rotate(view, 0f, -180f, 300);
						}
						break;
					case R.id.box_name:
						ExpressPackage package_item = (ExpressPackage) view.getTag();
						// Flipping is_activite keeps the model in step with the checkbox, so a
						// later rebind through setChecked shows the same state.
						package_item.is_activite = !package_item.is_activite;
						// findActiveGroup skips this package by identity. If another active header
						// is found, it is switched off and only that row is redrawn.
						int active = findActiveGroup(package_item);
						if (active > -1
								&& active != position
						) {
							((ExpressPackage) getData().get(active)).is_activite = false;
							notifyItemChanged(active);
						}
						break;
				}
			}

		});
	}


	@Override
	protected void convert(BaseViewHolder holder, MultiItemEntity item) {
		switch (item.getItemType()) {
			case 0: {
				final ExpressPackage expressPackage = (ExpressPackage) item;
				// Both clickable views carry the item, so the click listener reads the
				// ExpressPackage straight from the tapped view.
				holder.setTag(R.id.arrow,item);
				holder.setTag(R.id.box_name,item);
				View arrowView= holder.getView(R.id.arrow);
				// A zero-duration rotation snaps a recycled arrow to this item's state, because
				// the view may still hold the angle left by an earlier item.
				if (expressPackage.isExpanded()) {
					Animator.rotate(arrowView, 0f, -180f, 0);
				} else {
					Animator.rotate(arrowView, 0f, 0f, 0);
				}
				holder.addOnClickListener(R.id.arrow);
				holder.addOnClickListener(R.id.box_name);
				CheckBox boxNameView= (CheckBox) holder.getView(R.id.box_name);
				HtmlSpanner spanner = new HtmlSpanner();
				// A header without a type shows only order_remark. Otherwise it shows type and
				// question_type on the first line and as_id on a second line, rendered from HTML
				// by HtmlSpanner.
				if(StringUtil.isEmpty(expressPackage.type)){
					boxNameView.setText(spanner.fromHtml(String.format("<font size='3' color='black'>%s</font>",expressPackage.order_remark)));
				}else{
					boxNameView.setText(spanner.fromHtml(String.format("<font size='3' color='black'>%s %s</font><br/>" +
							"<font color='#666666' size='2'>售后单号:</font><font color='#00a8ec'>%s</font>"
							,expressPackage.type,expressPackage.question_type,expressPackage.as_id)));
				}
				boxNameView.setChecked(expressPackage.is_activite);

			}
				break;
			case 1:
				final ExpressSku expressSku = (ExpressSku) item;
				TextView tv_change_flag = (TextView) holder.getView(R.id.tv_change_flag);
				TextView tv_skuInfo = (TextView) holder.getView(R.id.tv_skuInfo);
				TextView tv_bins = (TextView) holder.getView(R.id.tv_bins);
				TextView tv_amount = (TextView) holder.getView(R.id.tv_amount);
				TextView tv_stock = (TextView) holder.getView(R.id.tv_stock);
				TextView tv_register_r= (TextView) holder.getView(R.id.tv_register_r);
				ImageView sku_item_img = (ImageView) holder.getView(R.id.sku_item_img);
				TextView tv_qty = (TextView) holder.getView(R.id.tv_qty);
				// The change flag appears only when type equals the literal marker, ignoring case.
				tv_change_flag.setVisibility(expressSku.type.equalsIgnoreCase("换货")?View.VISIBLE:View.GONE);
				// name falls back to sku_name and spec falls back to properties_value when empty.
				// For example, sku_id "A1" with an empty name, sku_name "Cap" and spec "Red" shows
				// "A1 Cap/Red".
				tv_skuInfo.setText(String.format("%s %s/%s", expressSku.sku_id, StringUtil.isEmpty(expressSku.name)?expressSku.sku_name:expressSku.name, StringUtil.isEmpty(expressSku.spec)?expressSku.properties_value:expressSku.spec));
				tv_bins.setText(expressSku.bins==null ? "-" : expressSku.bins);
				tv_amount.setText(expressSku.amount==null?"0":expressSku.amount);
				// Both counts are formatted as integers, for example register_qty 2 and r_qty 5
				// show as "2/5".
				tv_register_r.setText(String.format("%d/%d", expressSku.register_qty,expressSku.r_qty));
				tv_qty.setText(String.format("%d", expressSku.qty));
				tv_stock.setText(String.format("%d", expressSku.stock));

				if (!StringUtil.isEmpty(expressSku.pic)) {
					mContext.gotoShowImgActUrl(expressSku.pic, sku_item_img, false);
				} else {
					// Rows without a picture get the placeholder explicitly, so a recycled view
					// does not keep the previous row's image.
					sku_item_img.setImageResource(R.drawable.sku_no_img);
				}
				break;
		}

	}

	/**
	 * Returns the adapter position of the first active ExpressPackage other than exclude, or -1 if
	 * there is none. Positions include the child rows of expanded groups, so the result can be
	 * passed straight to notifyItemChanged.
	 */
	private int findActiveGroup(ExpressPackage exclude) {
		List<MultiItemEntity> data = getData();
		for (int i = 0; i < data.size(); i++) {
			MultiItemEntity entity = data.get(i);
			if (entity != exclude && entity instanceof ExpressPackage && ((ExpressPackage) entity).is_activite) {
				return i;
			}
		}
		return -1;
	}

	public void changeListData(List<ExpressSku> expressSku, HashMap<String,String> _bins, JSONArray POItems, JSONObject UnIoItems) {

		mExpressSku = expressSku;
		bins = _bins;
		_POItems = POItems;
		_UnIoItems = UnIoItems;
		notifyDataSetChanged();
	}
}
