/*
 * Fills a grid of MenuModel cells, each showing the name without a leading "@" and an icon from
 * the assets folder menuicon, with the launcher icon as fallback. A caller can set an
 * ItemImageEmbellish to rework each icon after it loads. A caller can also set a delete listener,
 * which shows a delete button in each cell, tagged with the cell's position and a group id. The
 * list is held by reference, and changeListData swaps it and redraws.
 */
package com.tortarel.JustErp.app.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.main.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.utils.AssetsUtil;

import java.util.List;

public class GridMenuAdapter extends BaseAdapter {
    private List<MenuModel> mMenuList;

    private BaseActivity mContext;
    private LayoutInflater inflater;

    @Override
    public int getCount() {
        return mMenuList.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        if (position > -1 && position < mMenuList.size()) {
            return mMenuList.get(position);
        } else {
            return null;
        }
    }

    public void changeListData(List<MenuModel> popuTopList) {
        mMenuList = popuTopList;
        notifyDataSetChanged();
    }

    public GridMenuAdapter(Context context, List<MenuModel> args) {
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        mContext = (BaseActivity) context;
        mMenuList = args;
        inflater = mContext.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuModel menuModel = mMenuList.get(position);

        // This fresh holder is only used for a newly inflated view; a recycled view brings its own
        // holder through its tag.
        HoldView mHolderView = new HoldView();

        if (null != convertView) {
            mHolderView = (HoldView) convertView.getTag();
        } else {

            convertView = inflater.inflate(R.layout.item_layout_gridview_main, null);
            mHolderView.layout = convertView;
            mHolderView.navImg = (ImageView) convertView.findViewById(R.id.imageView_ItemImage);
            mHolderView.delBtn = (ImageView) convertView.findViewById(R.id.btn_del);
            mHolderView.navText = (TextView) convertView.findViewById(R.id.textView_ItemText);
            convertView.setTag(mHolderView);
        }
        String name = menuModel.getName();
        // For example, "@Sales" is shown as "Sales".
        if (name.startsWith("@")) {
            name = name.substring(1);
        }
        mHolderView.navText.setText(name);

        // For a pic of "order.png", the asset path is "menuicon/order.png".
        String pic = "menuicon" + "/" + menuModel.getPic();
        AssetsUtil.loadImage(mContext, pic, R.mipmap.ic_launcher, mHolderView.navImg);
        // This runs after loadImage, so the callback can change the icon that loadImage set.
        if (mItemImageEmbellish != null) {
            mItemImageEmbellish.onItemDisplay(menuModel, mHolderView.navImg);
        }
        // 可删除模式：删除按钮带上位置（tag）和分组（以按钮 id 为 key 的 tag）
        if (mDelBtnClickListener != null && mHolderView.delBtn != null) {
            mHolderView.delBtn.setVisibility(View.VISIBLE);
            // The position is set again on every bind, because a recycled cell may now hold
            // another row.
            mHolderView.delBtn.setTag(position);
            // The group id is stored under the button's own id as key, next to the plain position
            // tag.
            mHolderView.delBtn.setTag(mHolderView.delBtn.getId(), mDelGroupId);
            mHolderView.delBtn.setOnClickListener(mDelBtnClickListener);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private ItemImageEmbellish mItemImageEmbellish;
    private View.OnClickListener mDelBtnClickListener;
    private int mDelGroupId;

    /**
     * 显示每项的删除按钮；点击时按钮的 tag 为该项位置，以按钮 id 为 key 的 tag 为 groupId
     */
    public void setDelBtnClickListener(View.OnClickListener listener, int groupId) {
        mDelBtnClickListener = listener;
        mDelGroupId = groupId;
        // Redrawing makes the delete buttons appear in cells that are already shown.
        notifyDataSetChanged();
    }

    /**
     * 图标加载后交给调用方再加工（如置灰）
     */
    public void setItemImageEmbellish(ItemImageEmbellish itemImageEmbellish) {
        // Without a redraw, this only affects cells bound after the call.
        mItemImageEmbellish = itemImageEmbellish;
    }

    public interface ItemImageEmbellish {
        void onItemDisplay(MenuModel item, ImageView iv);
    }

    class HoldView {
        public View layout;
        public ImageView navImg;
        public ImageView delBtn;
        public TextView navText;
    }


}
