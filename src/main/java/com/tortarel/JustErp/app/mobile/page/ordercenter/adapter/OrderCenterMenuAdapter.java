/*
 * Feeds the order-center type menu grid. Each OrderCenterBean becomes an
 * item_layout_gridview_mobile cell with its name, an icon from the assets menuicon folder and an
 * optional count badge. getView reuses cells through HoldView tags, and the badge view is created
 * at most once per cell and afterwards only shown or hidden. getCount and getItem tolerate a null
 * or empty list, but getView expects a real element at the requested position.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderCenterBean;
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.BadgeView;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.AssetsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * @功能描述 订单中心类型菜单的适配器
 */
public class OrderCenterMenuAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /** 上下文 */
    private BaseActivity mContext;
    /** 菜单的数据结构 */
    private List<OrderCenterBean> mData;

    public OrderCenterMenuAdapter(Context context, List<OrderCenterBean> data) {
        this.mContext = (BaseActivity) context;
        mData = data;
        // Unlike the stored activity, the inflater needs only a plain Context.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (mData != null)
            return mData.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than throwing when there is no data.
        if (mData == null || mData.size() == 0) {
            return null;
        } else {
            return mData.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Fetched first so the bean is at hand in every branch below.
        OrderCenterBean item = mData.get(position);
        HoldView holdView = new HoldView();
        // 如果convertView不是空的就取出holder
        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {
            convertView = inflater.inflate(
                    R.layout.item_layout_gridview_mobile, null);
            holdView.layout = convertView;
            holdView.navImg = (ImageView) convertView
                    .findViewById(R.id.imageView_ItemImage);
            holdView.navText = (TextView) convertView
                    .findViewById(R.id.textView_ItemText);
            convertView.setTag(holdView);
        }
        // 名称以@开头时去掉@
        String txt = item.mName;
        // Needs a non-empty mName, since substring(0, 1) throws on an empty string; e.g. "@Orders"
        // is shown as "Orders", while any other name is shown unchanged.
        if (item.mName.substring(0, 1).equalsIgnoreCase("@")) {
            txt = item.mName.substring(1);
        }
        holdView.navText.setText(txt);
        // Icons are addressed by path relative to the assets root, so an mUrl of "a.png" becomes
        // "menuicon/a.png"; the launcher icon resource is passed alongside it.
        String url = "menuicon/" + item.mUrl;
        AssetsUtil.loadImage(mContext, url, R.mipmap.ic_launcher, holdView.navImg);

        int mValue = item.mValue;
        // A badge is shown only for a positive count, with a cap of 999999.
        if (mValue > 0) {
            // Created lazily and kept in the holder, so a recycled cell reuses its existing badge
            // instead of attaching a second one to navImg.
            if (holdView.badgeView == null) {
                holdView.badgeView = new BadgeView(mContext);
                holdView.badgeView.setMaxCount(999999);
                holdView.badgeView.setTargetView(holdView.navImg);
            }
            holdView.badgeView.setBadgeCount(mValue);
            holdView.badgeView.setVisibility(View.VISIBLE);
        } else if (holdView.badgeView != null) {
            holdView.badgeView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 功能描述：从asset目录中获取位图 参数描述：参数为文件名 返回值说明：位图对象
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = mContext.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            if (is == null) {
                return null;
            }
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            return null;
        }
        return image;
    }

    /**
     * Per-cell view cache stored as the cell's tag; badgeView stays null until the cell first
     * binds a positive count.
     */
    class HoldView {
        public View layout;
        public ImageView navImg;
        public TextView navText;
        public BadgeView badgeView;
    }

}
