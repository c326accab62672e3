/*
 * Feeds a grid of MenuModel tiles, each showing the menu name and an icon chosen by resource name.
 * Cells are recycled: a new cell is inflated only when convertView is null, and its HoldView is
 * stored as the view tag so later bindings skip the view lookups. changeListData replaces the
 * backing list and redraws.
 */
package com.tortarel.JustErp.app.stalls.adapter;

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

import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.utils.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class GridMenuAdapter extends BaseAdapter {

    private BaseActivity mContext;

    private LayoutInflater inflater;

    private List<MenuModel> mMenuList;

    public GridMenuAdapter(Context mContext, List<MenuModel> menuList) {
        this.mContext = (BaseActivity) mContext;
        this.mMenuList = menuList;
        this.inflater = this.mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mMenuList.size();
    }

    /**
     * Out-of-range positions give null instead of throwing.
     */
    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < mMenuList.size()) {
            return mMenuList.get(position);
        } else {
            return null;
        }

    }

    public void changeListData(List<MenuModel> menuList) {
        mMenuList = menuList;
        notifyDataSetChanged();
    }

    class HoldView {
        public ImageView navImg;
        public TextView navText;
        public View layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MenuModel navMenu = mMenuList.get(position);

        HoldView holdView = new HoldView();
        // A recycled cell already carries the HoldView set when it was inflated, so the one
        // created above is replaced.
        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {

            convertView = this.inflater.inflate(R.layout.item_layout_stall_gridview, null);
            holdView.layout = convertView;
            holdView.navImg = (ImageView) convertView.findViewById(R.id.imageView_ItemImage);
            holdView.navText = (TextView) convertView.findViewById(R.id.textView_ItemText);

            convertView.setTag(holdView);
        }

        String text = navMenu.getName();

        // A leading @ is dropped, so @Stock displays as Stock; the name must be non-null and
        // non-empty, because substring(0, 1) throws on an empty string.
        if (text.substring(0, 1).equalsIgnoreCase("@")) {
            text = text.substring(1);
        }
        holdView.navText.setText(text);

        // Icons follow the naming pattern menu_ plus pic, so a pic of stock looks up menu_stock;
        // ResourceUtils turns that name into the id set on the image.
        String resStr = "menu_" + navMenu.getPic();


        int resId = ResourceUtils.getResource(mContext, resStr);

        holdView.navImg.setImageResource(resId);


        return convertView;
    }


    /**
     * Decodes an asset file into a Bitmap and returns null when the file cannot be opened or read.
     * BitmapFactory.decodeStream also returns null for data it cannot decode, and the stream is
     * closed after decoding.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        AssetManager am = mContext.getResources().getAssets();
        Bitmap image = null;
        try {
            InputStream is = am.open(fileName);
            if (is == null) {
                return null;
            } else {
                image = BitmapFactory.decodeStream(is);
                is.close();
            }
        } catch (IOException e) {
            return null;
        }
        return image;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
