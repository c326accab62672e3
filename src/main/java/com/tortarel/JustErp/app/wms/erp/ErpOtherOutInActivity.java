/*
 * Shows a menu of tiles for cross-warehouse allocation and other inbound and outbound flows, and
 * makes visible the tiles whose codes appear in a menu JSON passed in the launching intent.
 * onCreate binds the eight tile layouts to one shared click listener, then reads the "menuJson"
 * extra and hands it to initNewMenuJson. That method filters the menu items against codes gathered
 * by getNewMenuCodeList from the inherited newMenuArr, keeps the matches in menuList, and reveals
 * the matching tiles. A tap maps the tile to a target activity and starts it with a slide
 * transition.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.allocate.activity.ErpAllocateInActivity;
import com.tortarel.JustErp.app.wms.erp.allocate.activity.ErpAllocateOutActivity;
import com.tortarel.JustErp.app.wms.erp.otherinout.ui.ErpOtherInActivity;
import com.tortarel.JustErp.app.wms.erp.otherinout.ui.ErpOtherOutActivity;
import com.tortarel.JustErp.app.wms.erp.otherinout.ui.ErpOtherOutBinActivity;
import com.tortarel.JustErp.app.wms.erp.otherinout.ui.ErpOtherOutSkuActivity;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErpOtherOutInActivity extends ErpBaseActivity {

	private TextView titleTxt;
	private LinearLayout layout_allocate_in, layout_allocate_out, layout_other_in_bin, layout_other_in_pack, layout_other_in_sku;
	private LinearLayout layout_other_out_bin, layout_other_out_pack, layout_other_out_sku;
	/**
	 * Rebuilt from scratch on each initNewMenuJson call; holds only the menu items that passed the
	 * filter.
	 */
	private java.util.List<NavInfo> menuList = new ArrayList<NavInfo>();
	/**
	 * Raw "items" array from the most recently parsed menu JSON.
	 */
	private JSONArray menuArr;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_out_in);

		// Must run before initValue, because initNewMenuJson sets visibility on the layout fields,
		// which are null until they are looked up here.
		initComponse();
		initValue();
	}

	private void initComponse() {

		titleTxt = (TextView) findViewById(R.id.top_title);

		layout_allocate_in = (LinearLayout) findViewById(R.id.layout_allocate_in);
		layout_allocate_out = (LinearLayout) findViewById(R.id.layout_allocate_out);
		layout_other_in_bin = (LinearLayout) findViewById(R.id.layout_other_in_bin);
		layout_other_in_pack = (LinearLayout) findViewById(R.id.layout_other_in_pack);
		layout_other_in_sku = (LinearLayout) findViewById(R.id.layout_other_in_sku);
		layout_other_out_bin = (LinearLayout) findViewById(R.id.layout_other_out_bin);
		layout_other_out_pack = (LinearLayout) findViewById(R.id.layout_other_out_pack);
		layout_other_out_sku = (LinearLayout) findViewById(R.id.layout_other_out_sku);

		layout_allocate_in.setOnClickListener(btnClick);
		layout_allocate_out.setOnClickListener(btnClick);
		layout_other_in_bin.setOnClickListener(btnClick);
		layout_other_in_pack.setOnClickListener(btnClick);
		layout_other_in_sku.setOnClickListener(btnClick);
		layout_other_out_bin.setOnClickListener(btnClick);
		layout_other_out_pack.setOnClickListener(btnClick);
		layout_other_out_sku.setOnClickListener(btnClick);
	}

	private void initValue() {

		titleTxt.setText("其它出入库");

		// 获取新版菜单栏参数
		Intent intent = this.getIntent();
		Bundle mBundle = intent.getExtras();
		// The launcher is expected to supply the menu as a "menuJson" string extra; it is parsed
		// right away.
		String menuJson = mBundle.getString("menuJson");
		initNewMenuJson(menuJson);
	}

	/**
	 * Tiles are matched by view identity, and only the eight tiles are registered with this
	 * listener. The bundle is attached even when it stays empty.
	 */
	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			if (view == layout_allocate_in) {
				intent.setClass(ErpOtherOutInActivity.this, ErpAllocateInActivity.class);
			} else if (view == layout_allocate_out) {
				intent.setClass(ErpOtherOutInActivity.this, ErpAllocateOutActivity.class);
			} else if (view == layout_other_in_bin) {
				// The three inbound tiles share ErpOtherInActivity and differ only in the "type"
				// extra ("bin", "pack" or "sku"). Each outbound tile opens its own activity and
				// passes no extra.
				bundle.putString("type", "bin");
				intent.setClass(ErpOtherOutInActivity.this, ErpOtherInActivity.class);
			} else if (view == layout_other_in_pack) {
				bundle.putString("type", "pack");
				intent.setClass(ErpOtherOutInActivity.this, ErpOtherInActivity.class);
			} else if (view == layout_other_in_sku) {
				bundle.putString("type", "sku");
				intent.setClass(ErpOtherOutInActivity.this, ErpOtherInActivity.class);
			} else if (view == layout_other_out_bin) {
				intent.setClass(ErpOtherOutInActivity.this, ErpOtherOutBinActivity.class);
			} else if (view == layout_other_out_pack) {
				intent.setClass(ErpOtherOutInActivity.this, ErpOtherOutActivity.class);
			} else if (view == layout_other_out_sku) {
				intent.setClass(ErpOtherOutInActivity.this, ErpOtherOutSkuActivity.class);
			}
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
		}
	};

	/**
	 * Parses the menu, keeps the items allowed by the filter below, and turns on the tile for each
	 * kept item's code. Any parse or lookup failure is caught, and an error dialog is shown.
	 */
	public void initNewMenuJson(String menuJson) {
		try {
			Map<String, String> newMenuList = getNewMenuCodeList();
			JSONObject json = JSONObject.parseObject(menuJson);
			menuList = new ArrayList<NavInfo>();
			menuArr = json.getJSONArray("items");
			String code = "";
			String name = "";
			String url = "";
			for (int i = 0; i < menuArr.size(); i++) {
				code = "";
				name = "";
				url = "";
				// This local variable shares its name with the fastjson class, so inside the loop
				// every JSONObject call refers to this item.
				JSONObject JSONObject = menuArr.getJSONObject(i);
				if (JSONObject.containsKey("name")) {
					name = JSONObject.getString("name");
				} else if (JSONObject.containsKey("text")) {
					name = JSONObject.getString("text");
				}
				// Stays null when the item has no "tag", and such an item is always kept.
				String tag = JSONObject.getString("tag");
				if (JSONObject.containsKey("code")) {
					code = JSONObject.getString("code");
				} else if (JSONObject.containsKey("href")) {
					code = JSONObject.getString("href");
				}
				// An item is kept when its code appears among the codes from getNewMenuCodeList, when
				// it has no "tag", or when its tag is "1". An item with neither "code" nor "href"
				// keeps code "" and matches any new-menu entry whose code was blank.
				if (newMenuList.containsValue(code) || tag == null || tag.equals("1")) {
					NavInfo navInfo = new NavInfo();
					navInfo.setSpt(false);
					// Strips every "@" from the display name, so "@Other In" becomes "Other In".
					navInfo.setText(name.replace("@", ""));
					navInfo.setValue(JSONObject.getString("pic"));
					navInfo.setHref(code);
					navInfo.setNav(false);
					menuList.add(navInfo);
				}
			}

			// Each kept code is compared case-insensitively with eight fixed codes, and a repeated
			// code only sets the same tile visible again. Tiles are only ever shown here, never
			// hidden, so their starting visibility comes from the layout.
			for (int i = 0; i < menuList.size(); i++) {

				if (menuList.get(i).getHref().equalsIgnoreCase("kuacangdiaoboru")) {
					layout_allocate_in.setVisibility(View.VISIBLE);
				}
				if (menuList.get(i).getHref().equalsIgnoreCase("kuacangdiaobochu")) {
					layout_allocate_out.setVisibility(View.VISIBLE);
				}
				if (menuList.get(i).getHref().equalsIgnoreCase("qitaruku-ancw")) {
					layout_other_in_bin.setVisibility(View.VISIBLE);
				}
				if (menuList.get(i).getHref().equalsIgnoreCase("qitaruku-zhuangxiang")) {
					layout_other_in_pack.setVisibility(View.VISIBLE);
				}
				if (menuList.get(i).getHref().equalsIgnoreCase("qitaruku")) {
					layout_other_in_sku.setVisibility(View.VISIBLE);
				}
				if (menuList.get(i).getHref().equalsIgnoreCase("qitachuku-ancw")) {
					layout_other_out_bin.setVisibility(View.VISIBLE);
				}
				if (menuList.get(i).getHref().equalsIgnoreCase("qitachuku-anxiang")) {
					layout_other_out_pack.setVisibility(View.VISIBLE);
				}
				if (menuList.get(i).getHref().equalsIgnoreCase("qitachuku-anshangpin")) {
					layout_other_out_sku.setVisibility(View.VISIBLE);
				}
			}
			// The loading indicator is stopped on both the success path and the failure path.
			stopLoading();

		} catch (Exception e) {
			e.printStackTrace();
			stopLoading();
			// Tiles that were already made visible before a failure stay visible behind the error
			// dialog.
			DialogJst.showError(mBaseActivity, e, 3);
		}
	}

	/**
	 * Builds a name-to-code map from newMenuArr, and callers search its values. Entries with
	 * duplicate names overwrite each other, so with two entries named "A" holding codes x then y,
	 * only y remains.
	 */
	public Map<String, String> getNewMenuCodeList() {
		Map<String, String> menuList = new HashMap<String, String>();
		try {
			for (int i = 0; i < newMenuArr.size(); i++) {
				JSONObject JSONObject = newMenuArr.getJSONObject(i);
				String code = JSONObject.getString("code");
				String name = JSONObject.getString("name");
				// A missing or empty code is stored as "", so the map never holds a null value.
				if (StringUtil.isEmpty(code)) {
					code = "";
				}
				if (StringUtil.isEmpty(name)) {
					name = "";
				}
				menuList.put(name, code);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return menuList;
	}

}
