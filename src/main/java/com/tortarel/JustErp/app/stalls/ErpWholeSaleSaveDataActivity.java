/*
 * Lets the user pick one of the suspended wholesale bills held on the server and hands it back to
 * the caller. On start it loads the whole list with LoadHang, then puts the current user's name in
 * the search box, so the text watcher narrows the list to matching records. Typing filters by user
 * name or drp name, either as a plain substring or by pinyin initials. Tapping a record fetches
 * its full data with SelHang and returns it as a JSON string, together with its key, under result
 * code 106.
 */
package com.tortarel.JustErp.app.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stalls.adapter.WholesaleSaveDataAdapter;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.erp.WholesaleSaveDataModel;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 批发开单挂起记录选择
 */
public class ErpWholeSaleSaveDataActivity extends ErpBaseActivity{
	private View backBtn;//返回按钮 
	private View clearView;// 清除按钮
	private TextView titleTxt;
	private EditText searchEdit;
	private ListView mListView;
	
    private WholesaleSaveDataAdapter mAdapter;// 数据加载适配器
    /**
     * All records loaded from the server; the adapter may be showing a filtered list built from it
     * instead.
     */
    private List<WholesaleSaveDataModel> dataList = new ArrayList<WholesaleSaveDataModel>();// ListView数据
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_wholesale_savedata);
		initComponse();// 初始化组件并做相应的初始化处理
		initValue();
	}


	/**
	 * 初始化组件并做相应的初始化处理
	 */
	private void initComponse() {
		backBtn = findViewById(R.id.top_back_btn);
		titleTxt = (TextView) findViewById(R.id.top_title);
		
		backBtn.setOnClickListener(btnClick);
		
		clearView = findViewById(R.id.clear_btn);
		searchEdit = (EditText)findViewById(R.id.search_keywords_text);
		searchEdit.addTextChangedListener(new FloatTextWatcher(100,2){
			@Override
			public void afterTextChanged(Editable edit) {
				String searchStr = edit.toString();
				// Filtering is skipped while no records are loaded, but the clear button is still
				// updated.
				if(dataList != null && dataList.size() > 0){
	        			mAdapter.changeListData(getSearchModels(searchStr));
				}
				
				if(StringUtil.isEmpty(searchStr)){
					clearView.setVisibility(View.GONE);
				}else{
					clearView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		clearView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher, which restores the full list and hides this
				// button.
				searchEdit.setText("");
			}
		});
		
		mListView = (ListView)findViewById(R.id.activity_erp_savedata_list);
		mAdapter = new WholesaleSaveDataAdapter(ErpWholeSaleSaveDataActivity.this, dataList);
        mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position refers to the adapter's current list, which may be filtered, so the key
				// is taken from that list and not from dataList.
				if(null != mAdapter.getDataList())
					getSaveDataByKey(mAdapter.getDataList().get(position).mKey);
			}
            
        });
		
	}


	private void initValue(){
		titleTxt.setText("选择挂起记录");
		getSaveData();
	}
	
	/**
	 * 获取保存数据
	 */
	private void getSaveData() {
		String url = "/app/storefront/bill/sale_new.aspx";
		// No parameters are sent; the response is a JSON array of record objects.
		WMSHttpUtil.postObject(url, "LoadHang", null, this, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
					if (ajaxInfo.IsSuccess) {
						JSONArray array_obj = (JSONArray)ajaxInfo.Obj;
						if(null != array_obj){
							// Records are appended without clearing dataList; in this class
							// getSaveData is called only from initValue.
							for(int i = 0; i < array_obj.size(); i ++){
								WholesaleSaveDataModel model = new WholesaleSaveDataModel();
								model.mDate = array_obj.getJSONObject(i).getString("date");
								model.mDrp_id = array_obj.getJSONObject(i).getString("drp_id");
								model.mDrp_name = array_obj.getJSONObject(i).getString("drp_name");
								model.mKey = array_obj.getJSONObject(i).getString("key");
								model.mRemark = array_obj.getJSONObject(i).getString("remark");
								model.mSkuSmg = array_obj.getJSONObject(i).getString("skumsg");
								model.skucount = array_obj.getJSONObject(i).getString("skucount");
								model.user_name = array_obj.getJSONObject(i).getString("user_name");
								dataList.add(model);
							}
							mAdapter.changeListData(dataList);
							// Setting the text fires the watcher, so the first view already shows
							// only the records that match the current user's name.
							searchEdit.setText(mSp.getUserName());
						}
					 }
				} catch (Exception e) {
					DialogJst.showError(mBaseActivity, e, 4);
				} 
			}
		});
	}

	/**
	 * 获取保存数据,通过key
	 */
	public void getSaveDataByKey(final String key) {
		String url = "/app/storefront/bill/sale_new.aspx";
		List<Object> listValue = new ArrayList<Object>();
		// The key of the tapped record is the only parameter.
		listValue.add(key);
		WMSHttpUtil.postObject(url, "SelHang", listValue, this, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
					if (ajaxInfo.IsSuccess) {
						
						JSONObject tempData = (JSONObject) ajaxInfo.Obj;
						// The whole record goes back as one JSON string, and the key it was
						// fetched by goes back with it.
						String saveDataStr = tempData.toJSONString();
						Intent intent = new Intent();
						intent.putExtra("SAVEDATA", saveDataStr);
						intent.putExtra("key", key);
						setResult(106, intent);
						finish();
						overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
					}
				} catch (Exception e) {
					DialogJst.showError(mBaseActivity, e, 4);
				} 
			}
		});
	}
	
	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backBtn) {
				finish();
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			} 
		}
	};

	private ArrayList<WholesaleSaveDataModel> getSearchModels(String str){
		ArrayList<WholesaleSaveDataModel> data = new ArrayList<WholesaleSaveDataModel>();
		// An empty query returns dataList itself, not a copy, so the adapter is handed the backing
		// list.
		if(StringUtil.isEmpty(str)) return (ArrayList<WholesaleSaveDataModel>) dataList;
		
		for(int i = 0; i < dataList.size(); i ++){
			WholesaleSaveDataModel item = dataList.get(i);
			String userName = item.user_name;
			String userDrpName = item.mDrp_name;
			
			if(!StringUtil.isEmpty(userName)){
				// A user name matches when it contains str as typed, case-sensitive, or when its
				// pinyin initials contain str ignoring case; for example the query "ab" matches a
				// name whose initials come out as "AB".
				if (userName.indexOf(str) > -1 || PinYinCodeUtil.getPinYinHeadChar(userName).toLowerCase().indexOf(str.toLowerCase()) > -1) {
		        	// The contains checks keep a record from being added twice when both its names
		        	// match.
		        	if(!data.contains(item))
		        		data.add(item);
		        }
			}
			
			if(!StringUtil.isEmpty(userDrpName)){
			    if(userDrpName.toString().indexOf(str) > -1 || PinYinCodeUtil.getPinYinHeadChar(userDrpName).toLowerCase().indexOf(str.toLowerCase()) > -1){
			    	if(!data.contains(item))
			    		data.add(item);
			    }
			}
		}
		return data;
	}
}
