/*
 * Shows a list of seeding bins passed in as the menuJson extra, each row binding its text and
 * text2. The look button fetches bin locations for every SKU found in those entries. The parsed
 * array arr is kept from creation so the click handler can walk the same entries. After a
 * successful GetBinBySkus reply, list is rebuilt in place and a new adapter replaces the old one,
 * with each row's text2 becoming one line per item.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import android.content.Intent;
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
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**漏播明细
 */
public class ErpLookSkuNoSeededActivity extends ErpBaseActivity{
	private TextView titleTxt;
	private ListView seedListView;
	private Button lookBtn;
	
	/**
	 * Rows backing the adapter; each map holds the keys text and text2, which the adapter binds to
	 * R.id.text and R.id.text2.
	 */
	ArrayList<HashMap<String, String>> list = null;//数据源
	/**
	 * Parsed menuJson array, kept so the click handler can read each entry's items again.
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
		titleTxt.setText("播种查看");
	}
	private void initComponse() {
		titleTxt=(TextView)findViewById(R.id.top_title);
		seedListView=(ListView)findViewById(R.id.seedListView);
		lookBtn=(Button)findViewById(R.id.look_unseeded_sku_bin_btn);
		lookBtn.setOnClickListener(btnClick);
		Intent intent = this.getIntent();
		Bundle _Bundle = intent.getExtras();
		// Starting this screen requires an extras bundle containing menuJson; its entries supply
		// text, text2 and an items array.
		String menuJson=_Bundle.getString("menuJson");
		arr=JSONArray.parseArray(menuJson);
		list=new ArrayList<HashMap<String, String>>();
		for(int i = 0; i < arr.size(); i++){
			JSONObject obj = arr.getJSONObject(i);
			HashMap<String, String>map = new HashMap<String,String>();
			map.put("text", obj.getString("text"));
			map.put("text2", obj.getString("text2"));
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.activity_erp_look_sku_no_seeded_item, new String[]{"text", "text2"}, new int[]{R.id.text, R.id.text2});
		seedListView.setAdapter(adapter);
	}
	
	View.OnClickListener btnClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v==lookBtn){
				// Collects each distinct sku_id across all entries' items in first-seen order; the
				// contains check keeps duplicates out, so the request lists each SKU once.
				final List<String> skuList=new ArrayList<>();
				if(arr!=null){
					for(int i = 0; i < arr.size(); i++){
						JSONObject obj = arr.getJSONObject(i);
						JSONArray items=obj.getJSONArray("items");
						if(items!=null){
							for (int j = 0; j < items.size(); j++) {
								JSONObject item=items.getJSONObject(j);
								String sku_id=item.getString("sku_id");
								if(!skuList.contains(sku_id)){
									skuList.add(sku_id);
								}
							}
						}
					}
				}
				// Joins the SKUs with commas, e.g. A and B become A,B, sent as the single request
				// parameter.
				String searchSku="";
				for (String sku : skuList) {
					if(searchSku.length()>0){
						searchSku+=",";
					}
					searchSku+=sku;
				}
				List<Object> params = new ArrayList<Object>();
				params.add(searchSku);
				post("/app/wms/Combine.aspx", "GetBinBySkus", params, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						AjaxInfo info = (AjaxInfo) msg.obj;
						if(info.IsSuccess){
							// The reply object is read as a map from sku_id to a bin string,
							// looked up per item below.
							JSONObject skuBinObj= (JSONObject) info.Obj;
							if(arr!=null){
								// Entries whose items array is null are left out of the rebuilt
								// list, while the initial list kept every entry.
								list.clear();
								for(int i = 0; i < arr.size(); i++){
									JSONObject obj = arr.getJSONObject(i);
									JSONArray items=obj.getJSONArray("items");
									if(items!=null){
										String text2="";
										for (int j = 0; j < items.size(); j++) {
											JSONObject item=items.getJSONObject(j);
											if(item!=null){
												String sku_id= StringUtil.getString(item,"sku_id","");
												// Each item adds a line sku*qty (bin); e.g. items A
												// qty 2 and B qty 1 with reply {A: X-1} give A*2
												// (X-1) and B*1 () on two lines.
												text2+=sku_id+"*"+ StringUtil.getString(item,"qty","")
														+" ("+(skuBinObj!=null?StringUtil.getString(skuBinObj,sku_id,""):"")+")"+"\n";
											}
										}
										// Drops the newline added after the last item.
										if(text2.length()>0){
											text2=text2.substring(0,text2.length()-1);
										}
										HashMap<String, String>map = new HashMap<String,String>();
										map.put("text", obj.getString("text"));
										map.put("text2",text2);
										list.add(map);
									}
								}
							}
							SimpleAdapter adapter = new SimpleAdapter(ErpLookSkuNoSeededActivity.this, list, R.layout.activity_erp_look_sku_no_seeded_item, new String[]{"text", "text2"}, new int[]{R.id.text, R.id.text2});
							seedListView.setAdapter(adapter);
						}else{
							DialogJst.showError(mBaseActivity, info.ErrorMsg,3);
						}
					}
				});
			}
		}
	};
}
