/*
 * Builds a grid of menu entries from a JSON settings string kept in preferences, keeping only
 * entries whose team is "aiData" and ordering them by numeric tag. onCreate fills the list before
 * the grid and its adapter are set up, so the adapter gets the complete list. Tapping an entry
 * first asks the presenter about the stored company name. A non-null answer is shown as a toast
 * instead of navigating. Otherwise the app routes to the entry's URL and logs the tap.
 */
package com.tortarel.JustErp.app.mobile.page.report.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.adapter.GridMenuAdapter;
import com.tortarel.JustErp.app.mobile.page.report.presenters.ReportFormsPresent;
import com.tortarel.JustErp.app.mobile.view.DefinedGridView;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 首页-系统菜单- 数据智能 主页
 */
public class AIDataMainFormsActivity extends MobileBaseActivity implements View.OnClickListener {

	private DefinedGridView mGridView;
	private final int columns = 3;
	/**
	 * Filled once by prepareMenu and shared with the adapter and the click handler, which indexes
	 * it by grid position.
	 */
	private final List<MenuModel> mData = new ArrayList<MenuModel>();
	private ReportFormsPresent formsPresent;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_report_forms);
		prepareMenu();
		initComponse();
		initValue();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns true when nothing could be read or no entry matched, and false when the list has
	 * items.
	 */
	private boolean prepareMenu() {
		final JSONArray appMenus;
		try {
			final String configStr = mSp.getString("WMS_SETTING_INFO");
			final JSONObject config = JSONObject.parseObject(configStr);
			appMenus = config.getJSONArray("AppMenus");
		} catch (final Throwable e) {
			e.printStackTrace();
			// Any exception while reading or parsing the setting leaves the list empty, so the
			// grid shows no entries.
			return true;
		}
		if (appMenus != null) {
			for (int i = 0; i < appMenus.size(); i++) {
				final JSONObject json = appMenus.getJSONObject(i);
				if (!"aiData".equals(StringUtil.getString(json, "team"))) {
					continue;
				}
				final String code = StringUtil.getString(json, "code");
				final MenuModel item = new MenuModel();
				item.setName(StringUtil.getMenuName(StringUtil.getString(json, "name")));
				item.setPic(getPic(code, json));
				item.setUrl(StringUtil.getString(json, "url"));
				item.setCode(code);
				item.setTag(StringUtil.getString(json, "tag"));
				mData.add(item);
			}
		}
		// Tags that are not numbers count as 0, so tags "2", "x", "1" sort as x, 1, 2; equal tags
		// keep their JSON order because the sort is stable.
		Collections.sort(mData, new Comparator<MenuModel>() {
			@Override
			public int compare(final MenuModel arg0, final MenuModel arg1) {
				int tag0 = 0;
				final String t = arg0.getTag();
				tag0 = StringUtil.toInt(t, 0);

				int tag1 = 0;
				tag1 = StringUtil.toInt(arg1.getTag(), 0);
				return tag0 < tag1 ? -1 : tag0 == tag1 ? 0 : 1;
			}
		});
		return mData.isEmpty();

	}

	private String getPic(final String key, final JSONObject json) {
		final String pic = StringUtil.getString(json, "pic");
		if (!StringUtil.isEmpty(pic) && pic.startsWith("http")) {
		}
		return pic;
	}

	private void initComponse() {
		mGridView = (DefinedGridView) findViewById(R.id.report_forms_gridview);

		// Width is a quarter of the screen although three columns are set; a 1080-pixel screen
		// gives 270-pixel columns.
		final int horizontalWidth = getResources().getDisplayMetrics().widthPixels / 4;
		mGridView.setColumnWidth(horizontalWidth);
		mGridView.setNumColumns(columns);
	}

	private void initValue() {
		formsPresent = new ReportFormsPresent();
		// 头部
		initTitleLayout("数据智能");
		// 适配器
		final GridMenuAdapter adapter = new GridMenuAdapter(this, mData);
		mGridView.setAdapter(adapter);
		// 点击事件
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapterView, final View v, final int position, final long arg3) {
				final String result = formsPresent.isSubStore(mSp.getString("uconame", ""));
				if (result != null) {
					ToastUtil.getInstance().showToast(result);
					return;
				}
				final MenuModel model = mData.get(position);
				if (model == null) {
					return;
				}
				String url = model.getUrl();
				// Relative paths such as "/report/a" get the ERP root prepended; absolute URLs
				// pass through unchanged.
				if (!StringUtil.isEmpty(url) && url.startsWith("/")) {
					url = MapiConfig.getErpRoot() + url;
				}
				RouterUtil.startActivity(AIDataMainFormsActivity.this, url);
				UMengEvent.appAIDataOnClick(model.getName());
			}
		});
	}

	@Override
	public void onClick(final View view) {
		if (view.getId() == R.id.top_back_btn) {
			finish();
			// Slide animation for the back button; it is set right after finish so it applies to
			// this closing.
			overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
		}
	}
}
