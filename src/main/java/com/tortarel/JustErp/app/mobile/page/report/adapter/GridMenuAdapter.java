/*
 * Feeds a grid of menu entries, each shown as an icon and a name, from a list of MenuModel
 * objects. Cells are recycled through a HoldView stored as the view's tag, and changeListData
 * swaps in a new list and redraws. Icons come either from bundled assets or from a remote loader,
 * chosen by the picture value.
 */
package com.tortarel.JustErp.app.mobile.page.report.adapter;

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
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.utils.AssetsUtil;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class GridMenuAdapter extends BaseAdapter {


    private BaseActivity mContext;

    private List<MenuModel> mMenuList;

    private LayoutInflater inflater;


    /**
     * The context must be a BaseActivity; its layout inflater is kept for building cells.
     */
    public GridMenuAdapter(Context context, List<MenuModel> menuList) {
        this.mContext = (BaseActivity) context;
        this.mMenuList = menuList;
        this.inflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mMenuList.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Positions out of range give null rather than an exception.
        if (arg0 > -1 && arg0 < mMenuList.size()) {
            return mMenuList.get(arg0);
        }
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Keeps the passed list object itself, so later changes to it show after the next redraw.
     */
    public void changeListData(List<MenuModel> _list) {
        mMenuList = _list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        HoldView view;
        MenuModel model = mMenuList.get(position);

        // A recycled cell already carries its HoldView as its tag, so only new cells are inflated
        // and have their views looked up.
        if (convertView != null) {
            view = (HoldView) convertView.getTag();
        } else {
            view = new HoldView();
            convertView = inflater.inflate(R.layout.item_layout_gridview_mobile, null);
            view.layout = convertView;

            view.navImg = (ImageView) convertView.findViewById(R.id.imageView_ItemImage);
            view.navText = (TextView) convertView.findViewById(R.id.textView_ItemText);
            convertView.setTag(view);
        }

        String showName = model.getName();
        // A leading "@" marker is dropped from the shown name, so "@Stock" is shown as "Stock".
        if (showName.substring(0, 1).equalsIgnoreCase("@")) {
            showName = showName.substring(1);
        }

        view.navText.setText(showName);

        // A picture value that is empty or does not start with "http" is taken as a file under the
        // menuicon asset folder, with the launcher icon as fallback: for example "sale.png" loads
        // "menuicon/sale.png". Any other value is loaded as a URL.
        if (StringUtil.isEmpty(model.getPic()) || !model.getPic().startsWith("http")) {
            String tPic = "menuicon/" + model.getPic();
            AssetsUtil.loadImage(mContext, tPic, R.mipmap.ic_launcher, view.navImg);
        } else {
            ImageLoaderManager.loadImage(mContext, model.getPic(), view.navImg);
        }
        return convertView;
    }

    class HoldView {
        public View layout;
        public ImageView navImg;
        public TextView navText;
    }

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

}
