/*
 * Shows a grid of seeding bins. The launching intent supplies a title and a JSON array string
 * under "orderArr". Each array element becomes a SeedInfo, and the finished list is handed to the
 * adapter. The adapter is created over an empty list before parsing, so the grid is attached first
 * and filled once initMenuJson finishes.
 */
package com.tortarel.JustErp.app.wms.erp.seed.activity;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.seed.adapter.ErpSeedIsseedAdapter;
import com.tortarel.JustErp.app.wms.model.SeedInfo;

import java.util.ArrayList;
import java.util.List;

public class ErpSeedIsSeedListActivity extends ErpBaseActivity {
	
	private GridView mListView;
	private JSONArray menuArr;
	private ErpSeedIsseedAdapter menuAdapter;
	private List<SeedInfo> menuList = new ArrayList<SeedInfo>();
	private TextView titleTxt;
	private String title;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seed_show_list);

		// The views must be looked up before initValue, which sets the adapter on mListView and
		// the text on titleTxt.
		initComponse();
		initValue();
	}

	private void initComponse() {
		mListView=(GridView) this.findViewById(R.id.phone_menu_list);
		titleTxt=(TextView) this.findViewById(R.id.top_title);
	}

	private void initValue() {
		menuAdapter = new ErpSeedIsseedAdapter(mBaseContext, menuList);
		mListView.setAdapter(menuAdapter);

		Bundle bundle = this.getIntent().getExtras();
		title = bundle.getString("title");
		titleTxt.setText(title);
		initMenuJson(bundle.getString("orderArr"));
	}

	public void initMenuJson(String str) {
		// bgcolor, bin and status are read from every element. The other three keys are copied
		// only when present; otherwise those SeedInfo fields stay unset.
		menuArr = JSONArray.parseArray(str);
		// A fresh list replaces the field, so the adapter keeps its old reference until
		// changeListData swaps this one in below.
		menuList = new ArrayList<SeedInfo>();
		for (int i = 0; i < menuArr.size(); i++) {
			JSONObject menuObj = menuArr.getJSONObject(i);
			SeedInfo info = new SeedInfo();
			info.setBgcolor(menuObj.getString("bgcolor"));
			info.setBinId(menuObj.getString("bin"));
			info.setStatus(menuObj.getString("status"));
			if(menuObj.containsKey("未到货")){
				info.setUnReceive(menuObj.getString("未到货"));
			}
			if(menuObj.containsKey("已拣货")){
				info.setPick(menuObj.getString("已拣货"));
			}
			if(menuObj.containsKey("已播种")){
				info.setSeeded(menuObj.getString("已播种"));
			}
			menuList.add(info);
		}
		menuAdapter.changeListData(menuList);
		this.stopLoading();
	}

}
