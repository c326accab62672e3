/*
 * Edits the settings for purchase returns: three linked switches, and an optional warehouse list
 * passed in as JSON. The switch flags start from stored settings. Turning the SKU check on forces
 * the supplier switch on, and turning the supplier switch off forces the check off. The chosen
 * warehouse is kept as its JSON text in value. Leaving through the top back button or the system
 * back key saves the three flags and returns them, with value, under result code 101.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpPurchaseStoreHouseAdapter;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

public class ErpPurchaseSettingActivity extends ErpBaseActivity {
	/**
	 * JSON text of the selected warehouse entry, or null if none was matched or clicked.
	 */
	private String value;
	/**
	 * Index of the preselected warehouse, taken from the intent.
	 */
	private String index;
	private boolean isCheckSupSku;
	private boolean isSupplier;
	private boolean isReturn;
	private JSONArray menuArr;
	private ErpPurchaseStoreHouseAdapter houseAdapter;
	private List<NavInfo> menuList = new ArrayList<>();
	private SlideSwitch checkSlideSwitch;
	private SlideSwitch supplierSlideSwitch;
	private SlideSwitch returnSwitch;
	public View backBtn;
	private LinearLayout storehouse_layout;
	private ListView mListView;
	private RelativeLayout rl_storage_bin;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_purchase_setting);

		initComponse();
		initValue();
	}

	private void initComponse() {
		String title = getIntent().getStringExtra("title");
		title = TextUtils.isEmpty(title) ? "采购退货设置" : title;
		setTitle(title);

		rl_storage_bin = (RelativeLayout) findViewById(R.id.rl_storage_bin);
		storehouse_layout = (LinearLayout) findViewById(R.id.storehouse_layout);
		mListView = (ListView) findViewById(R.id.phone_menu_list);
		mListView.setOnItemClickListener(itemClick);

		supplierSlideSwitch = (SlideSwitch) findViewById(R.id.setting_supplier_status);
		supplierSlideSwitch.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				isSupplier = true;
			}

			// Closing the supplier switch also closes the SKU check, since the check needs a
			// supplier.
			@Override
			public void close() {
				isSupplier = false;
				checkSlideSwitch.setState(false);
			}
		});

		checkSlideSwitch = (SlideSwitch) findViewById(R.id.check_sup_sku);
		checkSlideSwitch.setSlideListener(new SlideSwitch.SlideListener() {
			// Opening the SKU check also opens the supplier switch.
			@Override
			public void open() {
				isCheckSupSku = true;
				supplierSlideSwitch.setState(true);
			}

			@Override
			public void close() {
				isCheckSupSku = false;
			}
		});

		returnSwitch = (SlideSwitch) findViewById(R.id.setting_return);
		returnSwitch.setSlideListener(new SlideSwitch.SlideListener() {

			@Override
			public void open() {
				isReturn = true;
				// value is only set from the menu list. With no warehouse selected, or "次品仓"
				// already selected, it returns early, and menuArr is not read.
				if (TextUtils.isEmpty(value) || JSONObject.parseObject(value).get("text").toString()
						.equalsIgnoreCase("次品仓"))
					return;
				// Selects the first entry whose text is "次品仓" and highlights it by its index.
				for (int i = 0; i < menuArr.size(); i++) {
					JSONObject item = menuArr.getJSONObject(i);
					if (item.getString("text").equals("次品仓")) {
						value = item.toJSONString();
						houseAdapter.setSelectIndex(item.getString("index"));
						houseAdapter.notifyDataSetChanged();
						break;
					}
				}
			}

			@Override
			public void close() {
				isReturn = false;

			}
		});
	}

	private void initValue() {

		// Only a case-insensitive "true" sets a flag. isSupplier and isReturn are read with "true"
		// as their default.
		if (mSp.getJustSetting("isCheckSupSku").equalsIgnoreCase("true")) {
			isCheckSupSku = true;
		} else {
			isCheckSupSku = false;
		}

		if (mSp.getJustSetting("isSupplier", "true").equalsIgnoreCase("true")) {
			isSupplier = true;
		} else {
			isSupplier = false;
		}

		if (mSp.getJustSetting("isReturn", "true").equalsIgnoreCase("true")) {
			isReturn = true;
		} else {
			isReturn = false;
		}
		// 设置开关状态
		checkSlideSwitch.setState(isCheckSupSku);
		supplierSlideSwitch.setState(isSupplier);
		returnSwitch.setState(isReturn);

		// Keeps the coupling on load: with the supplier switch off, the check is forced off even
		// if it was stored as true.
		if (!isSupplier) {
			checkSlideSwitch.setState(false);
		}

		String menuJson = getIntent().getStringExtra("menuJson");
		// The warehouse list is shown only when the menuJson extra is non-empty. In that case the
		// index extra must be present, because initMenuJson calls equals on it.
		if (!TextUtils.isEmpty(menuJson)) {
			rl_storage_bin.setVisibility(View.VISIBLE);
			index = getIntent().getStringExtra("index");
			initMenuJson(menuJson);
			storehouse_layout.setVisibility(View.VISIBLE);
			houseAdapter = new ErpPurchaseStoreHouseAdapter(mBaseContext, menuList,
					index);
			mListView.setAdapter(houseAdapter);
			houseAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The back button is looked up again and rewired on every resume.
		backBtn = findViewById(R.id.top_back_btn);
		backBtn.setOnClickListener(backClick);
	}

	View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backBtn) {
				mSp.addJustSetting("isCheckSupSku", String.valueOf(isCheckSupSku));
				mSp.addJustSetting("isSupplier", String.valueOf(isSupplier));
				mSp.addJustSetting("isReturn", String.valueOf(isReturn));
				Intent intent = new Intent();
				intent.putExtra("isCheckSupSku", isCheckSupSku);
				intent.putExtra("isSupplier", isSupplier);
				intent.putExtra("isReturn", isReturn);
				intent.putExtra("value", value);
				// Sends the same flags and value as onBackPressed, under result code 101.
				setResult(101, intent);
				finish();
			}
		}
	};


	@Override
	protected void onDestroy() {
		checkSlideSwitch = null;
		supplierSlideSwitch = null;
		returnSwitch = null;
		setContentView(new View(getBaseContext()));
		super.onDestroy();
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// While returns without stock are on, the warehouse is locked and a click only shows a
			// toast.
			if (isReturn) {
				showToast("无库存退货时，不可更换仓库!");
			} else {
				// The position indexes both menuArr and menuList, because they are built in the
				// same order.
				JSONObject obj = menuArr.getJSONObject(position);
				value = obj.toJSONString();
				houseAdapter.setSelectIndex(menuList.get(position).getHref());
				houseAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Builds menuList from the JSON array, with href taken from "index" and the display text from
	 * "text". value becomes the entry whose index matches; if several match, the last one wins. If
	 * none match, value stays as it was.
	 */
	public void initMenuJson(String menuJson) {
		menuList = new ArrayList<>();
		menuArr = JSONArray.parseArray(menuJson);
		if (menuArr != null) {
			for (int i = 0; i < menuArr.size(); i++) {
				JSONObject obj = menuArr.getJSONObject(i);
				NavInfo nav = new NavInfo();
				nav.setHref(obj.getString("index"));
				nav.setText(obj.getString("text"));
				menuList.add(nav);
				if (index.equals(obj.getString("index"))) {
					value = obj.toJSONString();
				}
			}
		}
	}


	/**
	 * Saves and returns the same result as the top back button.
	 */
	@Override
	public void onBackPressed() {
		mSp.addJustSetting("isCheckSupSku", String.valueOf(isCheckSupSku));
		mSp.addJustSetting("isSupplier", String.valueOf(isSupplier));
		mSp.addJustSetting("isReturn", String.valueOf(isReturn));
		Intent intent = new Intent();
		intent.putExtra("isCheckSupSku", isCheckSupSku);
		intent.putExtra("isSupplier", isSupplier);
		intent.putExtra("isReturn", isReturn);
		intent.putExtra("value", value);
		setResult(101, intent);
		finish();
	}
}
