/*
 * Shows the wave type strings passed in the "waveType" list extra as a menu. The tapped one goes
 * back to the caller under the same key with RESULT_OK, and the screen then closes.
 */
package com.tortarel.JustErp.app.wms.erp.hotsale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.MenuAdapter;
import com.tortarel.JustErp.lib.logic.model.NavInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Hot-sale wave type chooser behind /wms/hotSaleType. Lists the "waveType" strings the hot-sale
 * list passes; tapping one returns it as "waveType".
 */
public class ErpHotSaleTypeActivity extends ErpBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wda_listview);
		isShowInputBtn = false;
		((TextView) findViewById(R.id.top_title)).setText("批次类型");
		final List<NavInfo> menuList = new ArrayList<>();
		// When the caller passes no list, menuList stays empty and the screen offers no choices.
		ArrayList<String> waveTypes = getIntent().getStringArrayListExtra("waveType");
		if (waveTypes != null) {
			for (String waveType : waveTypes) {
				NavInfo info = new NavInfo();
				info.setSpt(false);
				info.setText(waveType);
				menuList.add(info);
			}
		}
		ListView listView = (ListView) findViewById(R.id.phone_menu_list);
		listView.setAdapter(new MenuAdapter(mBaseContext, menuList));
		// The tapped position indexes menuList directly. This works because the adapter was built
		// from that same list, in the same order.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("waveType", menuList.get(position).getText());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
