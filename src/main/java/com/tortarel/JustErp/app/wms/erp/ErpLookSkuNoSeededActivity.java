/*
 * Shows one list row per entry of the menuJson extra. When the button is pressed, it sends the
 * listed SKU ids to the GetBinBySkus call and rewrites each row's detail text with the reply.
 * initComponse parses the extra into arr and builds list, the row maps behind a SimpleAdapter. The
 * click handler reads arr again to gather the ids, and its Handler rebuilds list from arr plus the
 * response before setting a fresh adapter.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ErpLookSkuNoSeededActivity extends ErpBaseActivity {
	
	private TextView titleTxt;
	private ListView seedListView;
	private Button lookBtn;
	/**
	 * Row maps keyed "text" and "text2", matching the adapter's from array; cleared and refilled
	 * after a successful reply.
	 */
	ArrayList<HashMap<String , String>> list = null;
	/**
	 * Parsed menuJson; each element supplies text, text2 and an optional items array of objects
	 * with sku_id and qty.
	 */
	JSONArray arr = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_look_sku_no_seeded);
			
		initComponse();
		initValue();
	}
	
	private void initValue(){
		this.titleTxt.setText("播种查看");
		
	}
	/**
	 * 初始化控件
	 */
	private void initComponse(){
		titleTxt = (TextView) findViewById(R.id.top_title);
		seedListView = (ListView) findViewById(R.id.seedListView);
		lookBtn = (Button)findViewById(R.id.look_unseeded_sku_bin_btn);
		lookBtn.setOnClickListener(btnClick);
		
		// Requires the intent extras with a menuJson string; the first display uses text2 exactly
		// as given in the extra.
		arr =  JSONArray.parseArray(getIntent().getExtras().getString("menuJson")) ;
		list = new ArrayList<HashMap<String , String>>();
		for (int i = 0; i < arr.size(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			HashMap<String , String> _m = new HashMap<String , String>();
			_m.put("text",  obj.getString("text"));
			_m.put("text2", obj.getString("text2"));
			list.add(_m);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.activity_erp_look_sku_no_seeded_item
				, new String[]{ "text", "text2" }
								, new int[]{ R.id.text, R.id.text2 });
		seedListView.setAdapter(adapter);
		
	}
	
	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v==lookBtn){
				// Collects distinct sku_id values in first-seen order, e.g. items A, B, A across
				// rows give [A, B]; elements without items are skipped.
				List<String> skuIds = new ArrayList<String>();
				if(arr!=null){
					int length = arr.size();
					for (int i = 0; i < length; i++) {
						JSONObject obj = arr.getJSONObject(i);
						JSONArray items = obj.getJSONArray("items");
						if(items==null)continue;
						for (int j = 0; j < items.size(); j++) {
							JSONObject item = items.getJSONObject(j);
							String skuId = item.getString("sku_id");
							if(!skuIds.contains(skuId)){
								skuIds.add(skuId);
							}
						}
					}
				}
				// Joins the ids as "A,B", which is sent as the single request parameter.
				String _skuIds = "";
				for (String skuId: skuIds) {
					if(_skuIds.length()>0)_skuIds+=",";
					_skuIds +=skuId;
				}
				List<Object> _para = new ArrayList<Object>();
				_para.add(_skuIds);
				post("/app/wms/Combine.aspx", "GetBinBySkus",
						_para,
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
								// On failure the list is left unchanged.
								if (ajaxInfo.IsSuccess) {
									// The reply is read as an object keyed by sku_id; its value is
									// shown in parentheses, and a missing key or null reply gives
									// "".
									JSONObject json = (JSONObject)ajaxInfo.Obj;
									if(arr!=null){
										list.clear();
										int length = arr.size();
										for (int i = 0; i < length; i++) {
											JSONObject obj = arr.getJSONObject(i);
											
											JSONArray items = obj.getJSONArray("items");
											// Elements with no items array are left out of the
											// rebuilt list, so those rows disappear after a
											// refresh.
											if(items==null)continue;
											String text2 = "";
											for (int j = 0; j < items.size(); j++) {
												JSONObject item = items.getJSONObject(j);
												if(item==null)continue;
												String skuId = StringUtil.getString(item, "sku_id", "");
												// Example: items A qty 2 and B qty 1 with reply
												// {A:"X1"} give "A*2 (X1)\nB*1 ()" once the trailing
												// newline is cut.
												text2 +=skuId+"*"+StringUtil.getString(item, "qty", "") + " ("+(json!=null?StringUtil.getString(json, skuId, ""):"")+")"+"\n";
											}
											// drop the trailing line break
											if(text2.length()>0)text2 = text2.substring(0, text2.length()-1);
											HashMap<String , String> _m = new HashMap<String , String>();
											_m.put("text", obj.getString("text"));
											_m.put("text2",text2);
											list.add(_m);
										}
									}
									// A new adapter is built over the refilled list rather than
									// notifying the previous one.
									SimpleAdapter adapter = new SimpleAdapter(ErpLookSkuNoSeededActivity.this, list, R.layout.activity_erp_look_sku_no_seeded_item, new String[]{ "text", "text2" }, new int[]{ R.id.text, R.id.text2 });
									
									seedListView.setAdapter(adapter);
								}
							}
						});
			}
		}
	};
}
