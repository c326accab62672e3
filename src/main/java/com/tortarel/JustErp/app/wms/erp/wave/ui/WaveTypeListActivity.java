/*
 * Builds a wave type list from one of three ContansConfig arrays chosen by the launch extras and
 * returns a result. A tap goes through the adapter listener and closes with super.finish, which
 * skips the overridden finish. Every other way out, including back, runs the overridden finish,
 * which reports the adapter's selected positions. Both paths index menuArr with an adapter
 * position, which works because menuList is built in the same order as menuArr.
 */
package com.tortarel.JustErp.app.wms.erp.wave.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.wave.adapter.WaveTypListAdapter;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.model.NavInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Wave type picker behind /wms/pick/waveTypeList. "waveOnly" lists the wave types alone,
 * "excludePickWave" the types the pick list leaves out. Tapping 自由拣/订单拣 returns result 100 with
 * that item; leaving any other way returns result 101 with the selected {id, text, index} array.
 */
public class WaveTypeListActivity extends ErpBaseActivity {

	private RecyclerView mRecyclerView;
	private TextView titleTxt;
	private WaveTypListAdapter mAdapter;
	private JSONArray menuArr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wave_type_list);
		isShowInputBtn = false;
		mRecyclerView = (RecyclerView) findViewById(R.id.phone_menu_list);
		backBtn = findViewById(R.id.top_back_btn);
		titleTxt = (TextView) findViewById(R.id.top_title);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		titleTxt.setText("批次种类");
		mAdapter = new WaveTypListAdapter(this);
		mRecyclerView.setAdapter(mAdapter);
		Intent intent = getIntent();
		// When both extras are set, waveOnly wins.
		if (intent.getBooleanExtra("waveOnly", false)) {
			menuArr = ContansConfig.getPickWaveTypeArr();
		} else if (intent.getBooleanExtra("excludePickWave", false)) {
			menuArr = ContansConfig.getExcludePickWaveTypeArr();
		} else {
			menuArr = ContansConfig.getWaveTypeArr();
		}
		List<NavInfo> menuList = new ArrayList<NavInfo>();
		for (int i = 0; i < menuArr.size(); i++) {
			JSONObject m1 = menuArr.getJSONObject(i);
			NavInfo tab1 = new NavInfo();
			// Items without a "value" key get an empty value; the item's id is carried in href.
			tab1.setValue(m1.containsKey("value") ? m1.getString("value") : "");
			tab1.setText(m1.getString("text"));
			tab1.setHref(m1.getString("id"));
			tab1.setNav(false);
			menuList.add(tab1);
		}
		mAdapter.changeListData(menuList);
		mAdapter.setOnFunctionItemClickListener(new WaveTypListAdapter.OnFunctionItemClickListener() {
			@Override
			public void onFuncItemClick(int position, NavInfo info) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("id", info.getHref());
				// The whole source item is returned as JSON text, looked up by position in
				// menuArr.
				resultIntent.putExtra("value", menuArr.getJSONObject(position).toJSONString());
				setResult(100, resultIntent);
				// Calling super.finish here skips the override, so the 101 result set there cannot
				// replace this 100 result.
				WaveTypeListActivity.super.finish();
			}
		});
	}

	@Override
	public void finish() {
		JSONArray selectedIdArr = new JSONArray();
		// Each selected position indexes menuArr; an item without "index" puts null into that
		// field.
		for (Integer idx : mAdapter.getSelectedPositions()) {
			JSONObject item = menuArr.getJSONObject(idx);
			JSONObject idItem = new JSONObject();
			idItem.put("id", item.getString("id"));
			idItem.put("text", item.getString("text"));
			idItem.put("index", item.getString("index"));
			selectedIdArr.add(idItem);
		}
		Intent resultIntent = new Intent();
		resultIntent.putExtra("value", selectedIdArr.toJSONString());
		// 101 is set even when nothing is selected, in which case the value is "[]".
		setResult(101, resultIntent);
		super.finish();
	}
}
