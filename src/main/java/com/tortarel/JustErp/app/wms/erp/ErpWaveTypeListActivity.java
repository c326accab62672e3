/*
 * Shows a list of choices built from a JSON array passed in by the caller and reports the user's
 * pick back. initValue reads the "title" and "menuJson" extras, and initMenuJson parses the array
 * into menuArr and a matching NavInfo list for the adapter, index for index. Tapping an item
 * returns result code 100 with that item's id and full JSON. Any other close goes through the
 * overridden finish, which returns code 101 with the adapter's selected positions as an array of
 * id/text/index objects.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.wave.adapter.WaveTypListAdapter;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;

import java.util.ArrayList;
import java.util.List;

public class ErpWaveTypeListActivity extends ErpBaseActivity {

	private RecyclerView mRecyclerView;
	private TextView titleTxt;
	private String title ;
	private WaveTypListAdapter mAdapter;
	private List<NavInfo>menuList=new ArrayList<NavInfo>();
	private JSONArray menuArr;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wave_type_list);
		ActivityManagerTool.getActivityManager().add(this);
		isShowInputBtn=false;						
		initComponse();
		initValue();
	}
    
	private void initComponse() {
		mRecyclerView= (RecyclerView) findViewById(R.id.phone_menu_list);
		backBtn= findViewById(R.id.top_back_btn);
		titleTxt= (TextView) findViewById(R.id.top_title);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
	}
    
	private void initValue() {
		mAdapter=new WaveTypListAdapter(mBaseContext);
		mRecyclerView.setAdapter(mAdapter);
		// The activity must be launched with extras carrying "title" and "menuJson"; with no
		// extras, value is null.
		Bundle value=getIntent().getExtras();
		title=value.getString("title");
		titleTxt.setText(title);
		//获取主界面列表
		initMenuJson(value.getString("menuJson"));
		mAdapter.setOnFunctionItemClickListener(new WaveTypListAdapter.OnFunctionItemClickListener() {
			@Override
			public void onFuncItemClick(int position,NavInfo info) {
				// menuArr and menuList were filled in the same loop, so one position addresses the
				// same entry in both.
				JSONObject item=menuArr.getJSONObject(position);
				NavInfo tab=menuList.get(position);
				Intent resultIntent=new Intent();
				resultIntent.putExtra("id",tab.getHref());
				resultIntent.putExtra("value",item.toJSONString());
				setResult(100, resultIntent);
				// finishExcept is used instead of finish so that the overridden finish does not
				// replace this code 100 result with code 101.
				finishExcept();
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			}
		});
	}

	/**
	 * Closes through the base finish, skipping the override below that would set a code 101
	 * result.
	 */
	public void finishExcept(){
		super.finish();
	}
	
    public void initMenuJson(String json){
		// A fresh list is built on every call, so parsing again replaces the earlier entries
		// rather than appending to them.
		menuList=new ArrayList<NavInfo>();
		//重构JSON
		menuArr=JSONArray.parseArray(json);
		for(int i=0;i<menuArr.size();i++){
			JSONObject m1=menuArr.getJSONObject(i);
			NavInfo tab1=new NavInfo();
			// An entry without "value" gets an empty string; for example {"id":"a","text":"Wave"}
			// yields value "", text "Wave" and href "a".
			if(m1.containsKey("value")){
				tab1.setValue(m1.getString("value"));	
			}else{
				tab1.setValue("");	
			}
			tab1.setText(m1.getString("text"));
			// The item's "id" is kept as href, and the tap handler returns it under the "id"
			// extra.
			tab1.setHref(m1.getString("id"));
			tab1.setNav(false);
			menuList.add(tab1);
		}
		mAdapter.changeListData(menuList);
		stopLoading();
	}

	@Override
	public void finish() {
		// Positions come from the adapter and index menuArr directly, so they must be valid for
		// the array parsed in initMenuJson.
		List<Integer> selected=mAdapter.getSelectedPositions();
		
		JSONArray selectedIdArr=new JSONArray();
		for(Integer idx:selected){
			JSONObject item=menuArr.getJSONObject(idx);
			JSONObject idItem=new JSONObject();
			idItem.put("id",item.getString("id"));
			idItem.put("text",item.getString("text"));
			idItem.put("index",item.getString("index"));
			selectedIdArr.add(idItem);
		}
		Intent resultIntent=new Intent();
		resultIntent.putExtra("value",selectedIdArr.toJSONString());
		// Code 101 lets the caller tell this selection list apart from the single-tap result,
		// which uses code 100.
		setResult(101, resultIntent);
		super.finish();
		overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
	}
}
