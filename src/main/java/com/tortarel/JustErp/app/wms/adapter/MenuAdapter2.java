/*
 * Builds one menu row for each NavInfo entry, setting its name and an icon read from the app's
 * assets under menuicon/. Each getView inflates a new row, fills it and tags its layout with the
 * NavInfo entry. getImageFromAssetsFile turns the asset into a Bitmap, or yields null so the row
 * keeps its layout's default image.
 */
package com.tortarel.JustErp.app.wms.adapter;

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

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.utils.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@Deprecated
public class MenuAdapter2 extends BaseAdapter {

	private BaseActivity mContext;
	private List<NavInfo> mMenuList;
	private LayoutInflater inflater;

	class HoldView {
		public View layout;
		public TextView navText;
		public ImageView navImg;
	}

	public MenuAdapter2(Context context, List<NavInfo> list) {
		this.mContext = (BaseActivity) context;
		this.mMenuList = list;
		inflater = mContext.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return mMenuList.size();
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	public void changeListData(List<NavInfo> menuList) {
		mMenuList = menuList;
		notifyDataSetChanged();
	}
	@Override
	public View getView(int index, View view, ViewGroup parent) {
		NavInfo nav = mMenuList.get(index);
		HoldView holdView = new HoldView();
		// The passed-in view is never reused; a new row is inflated on every call.
		view = inflater.inflate(R.layout.layout_menu_nav_item, null);

		String navName = nav.getText();
		holdView.layout = view.findViewById(R.id.menu_item_layout);
		holdView.navImg = (ImageView) view.findViewById(R.id.menu_item_img);
		holdView.navText = (TextView) view.findViewById(R.id.menu_item_name);
		holdView.navText.setText(navName);
		// The icon name is the entry's text converted by Tools.getPingYin, giving the path
		// menuicon/menu_<result>.png. When no bitmap comes back, the image view is left untouched.
		Bitmap bmp = getImageFromAssetsFile("menuicon/menu_" + Tools.getPingYin(navName) + ".png");
		if(null != bmp){
			holdView.navImg.setImageBitmap(bmp);
		}
		// The whole NavInfo entry, not its position, is stored as the layout's tag.
		holdView.layout.setTag(nav);
		return view;
	}


	/**
	 * Decodes the named asset into a Bitmap. Returns null when the asset cannot be opened or read,
	 * and the caller treats that as having no icon.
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
}
