/*
 * Shows a list of Msg records as rows with a type icon, a title, a relative time followed by the
 * body, and faded colors for read messages. updateAdapter swaps in the data, the two selection
 * modes and the selected gids, then asks the list to redraw. getView reads that shared state. In
 * delete mode only read rows get a usable checkbox, and in mark-as-read mode only unread rows do.
 * Rows whose gid is in the selection start checked.
 */
package com.tortarel.JustErp.app.main.fragment.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.main.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The adapter owns this list. updateAdapter refills it instead of replacing it, so later edits
	 * to the caller's list don't reach the rows.
	 */
	private List<Msg> mMsgData = new ArrayList<Msg>();
	private boolean ckDel = false;
	private boolean ckRead = false;
	/**
	 * These gids are shown as checked. getView also drops entries whose row can't be selected in
	 * the current mode.
	 */
	private List<String> mSelectGid = new ArrayList<String>();
	public JustSP mSp;

	public MsgAdapter(Context context) {
		this.context = context;
		this.mSp = JustSP.get();
	}

	@Override
	public int getCount() {
		return mMsgData.size();
	}

	@Override
	public Object getItem(int position) {
		return mMsgData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they don't follow a message across updates.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgView view = null;
		if (convertView == null) {
			view = new MsgView();
			// A new row is inflated only when there is none to recycle. Recycled rows get their
			// holder back from the tag.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_msg_item2, null);
			view.img = (ImageView) convertView.findViewById(R.id.img);
			view.title = (TextView) convertView.findViewById(R.id.tv);
			view.info = (TextView) convertView.findViewById(R.id.info);
			view.cb = (CheckBox) convertView.findViewById(R.id.cb);
			// Keep the layout's own colors so a recycled read row can be turned back into an
			// unread one.
			view.titleColors = view.title.getTextColors();
			view.infoColors = view.info.getTextColors();
			convertView.setTag(view);
		} else {
			view = (MsgView) convertView.getTag();
		}

		view.title.setText(mMsgData.get(position).getTitle());
		view.info
				.setText(StringUtil.timeFriendly(mMsgData.get(position).getTime())+" "+ mMsgData.get(position).getBody());
		
		view.gid = mMsgData.get(position).getGid();
		// Stored as a string that the mode checks below compare with "1" and "0".
		view.isRead = StringUtil.bool2Number(mMsgData.get(position).getRead());
		final String type = mMsgData.get(position).getType();
		// Any type other than purchase or user gets the system icon.
		Bitmap img = getImageFromAssetsFile(type.equals("system") ? "menuicon/msg/"
				+ "erp_msg_xttz.png"
				: type.equals("purchase") ? "menuicon/msg/"
						+ "erp_msg_cgdd.png"
						: type.equals("user") ? "menuicon/msg/"
								+ "erp_msg_yhxx.png"
								: "menuicon/msg/" + "erp_msg_xttz.png");
		view.img.setImageBitmap(img);
		if(mMsgData.get(position).getRead()){
			view.img.setAlpha(0.5f);
			view.title.setTextColor(Color.parseColor("#888888"));
			view.info.setTextColor(Color.parseColor("#999999"));
		}else{
			view.img.setAlpha(1f);
			view.title.setTextColor(view.titleColors);
			view.info.setTextColor(view.infoColors);
		}
			

		// In either mode the checkbox starts disabled and faded. A matching mode then re-enables
		// it.
		if(ckDel || ckRead){	
			view.cb.setVisibility(View.VISIBLE);
			view.cb.setAlpha(0.5f);
			view.cb.setEnabled(false);
			
			if(ckDel && view.isRead.equals("1")){  //已读   删除
				view.cb.setEnabled(true);
				view.cb.setAlpha(1f);
			}
			if(ckRead && view.isRead.equals("0")){ //未读   标记为已读
				view.cb.setEnabled(true);
				view.cb.setAlpha(1f);
			}
		
			// Clear any check left over from a recycled row before matching against the selection.
			view.cb.setChecked(false);
			for(int i=0;i<mSelectGid.size();i++){
				if(mSelectGid.get(i).equals(view.gid)){
					if(view.cb.isEnabled()){
						view.cb.setChecked(true);
					}else{
						mSelectGid.remove(view.gid);
					}
				}
			}
			
		}else{
			// INVISIBLE keeps the checkbox's space, so the layout doesn't shift when the modes
			// toggle.
			view.cb.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public static class MsgView {
		public ImageView img;
		public TextView title;
		public TextView info;
		public CheckBox cb;
		public ColorStateList titleColors;
		public ColorStateList infoColors;
		public String gid;
		public String isRead;
	}

	/**
	 * Returns null when the asset can't be opened, which leaves the row without an icon.
	 */
	private Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = context.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			if (null == is)
				return null;
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			return null;
		}
		return image;
	}

	public void updateAdapter(List<Msg> msgList, boolean ckDel, boolean ckRead,
			List<String> mSelectGid) {
		this.mMsgData.clear();
		this.mMsgData.addAll(msgList);
		this.ckDel = ckDel;
		this.ckRead = ckRead;
		this.mSelectGid.clear();
		this.mSelectGid.addAll(mSelectGid);
		this.notifyDataSetChanged();
	}

}
