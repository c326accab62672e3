/*
 * Shows a list of entries passed in as a JSON array string, filters it as the user types, and
 * returns the chosen entry's JSON to the caller with result code 100. onCreate binds the views
 * first, then initValue reads the extras, and setData parses the array into mMenuList, which it
 * keeps in step index for index with menuArr. The text watcher rebuilds mSearchList and mSearchArr
 * as a parallel filtered pair, and item clicks read from that pair whenever it is non-empty. For
 * one particular title an add button opens AddSupplierActivity, and a successful return reloads
 * the list from the server.
 */
package com.tortarel.JustErp.app.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stalls.adapter.MenuAdapter;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;

/**
 * 可搜索的选择列表
 */
public class JstSearchListActivity extends MainBaseActivity
{
   
	private TextView rightText;
	private TextView titleTxt;
	private ListView mListView;
	private EditText searchEdit;
	private View backBtn;
	
	/**
	 * Holds one NavInfo per element of menuArr, at the same index; the filter loop and item clicks
	 * both rely on that alignment.
	 */
	private List<NavInfo> mMenuList;
	private List<NavInfo> mSearchList = new ArrayList<NavInfo>();
	private MenuAdapter menuAdapter;
	private JSONArray menuArr;
	private JSONArray drpList;
	/**
	 * Mirrors mSearchList entry for entry, so a clicked row position picks the matching source
	 * object.
	 */
	private JSONArray mSearchArr;
	private String method;
	/**
	 * Previous non-empty search text, used to tell typing or deleting one character from a whole
	 * string arriving at once; reset to empty when the box is cleared.
	 */
	String lastEditStr = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);
		initComponse();
		initValue();
	}
	
	public void gotoInfo(View v){
		
	}
	
	
    /**
     * 初始化控件
     */
    private void initComponse()
    {    	
    	backBtn = findViewById(R.id.top_back_btn);
    	titleTxt = (TextView)findViewById(R.id.top_title);
    	
    	mListView = (ListView)findViewById(R.id.phone_menu_list);
    	searchEdit = (EditText)findViewById(R.id.search_keywords_text);

    	backBtn.setOnClickListener(btnClick);
    	mListView.setOnItemClickListener(itemClick);
    	
    	searchEdit.addTextChangedListener(new TextWatcher()
    	{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after){
			}
			
			private boolean bool = true;
			
			@Override
			public void afterTextChanged(Editable edit){ 
				String s = edit.toString();
				if(s.length()>=1){
					
					// 逐字输入或删除时不自动选中，整串输入（如扫描）完全匹配时直接返回
					bool = true;
					// Example: lastEditStr "abc" and now "ab" after a backspace gives lengths 3
					// and 2, and "abc" contains "ab", so auto-select is turned off.
					if((lastEditStr.length() == (s.length()+1))&&lastEditStr.contains(s)){
						bool = false;
					}
					// Example: lastEditStr "ab" and now "abc" gives 2 == 3-1, so auto-select is
					// off. The first typed character also lands here, because "" has length 0 and
					// is contained in any string. A scanned "A001" arriving into an empty box
					// gives lengths 0 and 4, so auto-select stays on.
					if((lastEditStr.length() == (s.length()-1))&&s.contains(lastEditStr)){
						bool = false;
					}
					
					lastEditStr = s;
					mSearchList = new ArrayList<NavInfo>();
					mSearchArr = new JSONArray();
					
					// The loop is bounded by mMenuList.size() but reads menuArr, relying on
					// setData having built both to the same length.
					for(int i=0;i<mMenuList.size();i++){
						JSONObject jsonObject = menuArr.getJSONObject(i);
						String str = jsonObject.getString("text");
						// An exact match on "value" or "text" returns at once only while bool is
						// true; break stops collecting, and the rows gathered so far are still
						// pushed to the adapter below while the result is posted.
						if((jsonObject.getString("value").equals(s)||str.equals(s))&&bool){
							doScanOverResult(jsonObject);
							break;
						}else if(str.indexOf(s)>=0){
							NavInfo nav = new NavInfo();
							nav.setSpt(false);
							nav.setText(jsonObject.getString("text"));
							nav.setValue(jsonObject.getString("value"));
							nav.setNav(true);
				    		mSearchList.add(nav);
				    		
				    		mSearchArr.add(jsonObject);
						}
					}
					menuAdapter.changeListData(mSearchList);
				}else{
					// An empty box restores the full list and clears the filtered pair, so item
					// clicks fall back to mMenuList and menuArr.
					menuAdapter.changeListData(mMenuList);
					mSearchList = new ArrayList<NavInfo>();
					mSearchArr = new JSONArray();
					lastEditStr = "";
				}
			}
		});
    }
    
    /**
     * Posts the matched object back after 200 ms, with an empty "index", the caller's method
     * echoed back, and result code 100 rather than RESULT_OK.
     */
    private void doScanOverResult(final JSONObject obj){
    	new Handler().postDelayed(new Runnable(){  
			public void run() {
		    	Intent mResultIntent = new Intent();
		    	mResultIntent.putExtra("index","");
		    	mResultIntent.putExtra("method",method);
		    	mResultIntent.putExtra("value",obj.toJSONString());
		        setResult(100, mResultIntent);
		        JstSearchListActivity.this.finish();
				overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
			}
		}, 200);
    }
    
   
    /**
     * 初始化数据
     */
	private void initValue()
    {
    	Bundle extras = getIntent().getExtras();
    	String title = extras.getString("title");
    	
    	String jsonStr = extras.getString("jsonStr");
    	// Only this title shows the right-hand add button; for any other title rightText stays
    	// null, so the second branch in btnClick never matches a clicked view.
    	if(title.equals("\u9009\u62e9\u5206\u9500\u5546")){   
    		rightText = (TextView)findViewById(R.id.right_title_text_view);
    		rightText.setText("\u65b0\u589e");
    		rightText.setOnClickListener(btnClick);
    	}
    	method = extras.getString("method");
        titleTxt.setText(title);
        
        setData(jsonStr);

    }
    
    /**
     * Rebuilds both lists and a fresh adapter from a JSON array string, taking "text" for display
     * and "key" as the NavInfo value. GetDrpList calls it again, so it also drops any current
     * filter.
     */
    private void setData(String jsonStr){

    	try {
    		mMenuList = new ArrayList<NavInfo>();
    		mSearchList = new ArrayList<NavInfo>();
    		mSearchArr = new JSONArray();
    		menuArr = JSONArray.parseArray(jsonStr);
    		int i=0;
    		int listCount = menuArr.size();
    		if(listCount>0){
    			JSONObject jsonObject;
    			NavInfo nav;
	    		for(i=0;i<listCount;i++){
	    			jsonObject = menuArr.getJSONObject(i);

	        		nav = new NavInfo();
	        		nav.setSpt(false);
	        		nav.setText(jsonObject.getString("text"));
	        		nav.setValue(jsonObject.getString("key"));
	        		nav.setNav(true);
	        		mMenuList.add(nav);
	    		}
    		}
    		
    		menuAdapter = new MenuAdapter(mBaseContext, mMenuList);
    		mListView.setAdapter(menuAdapter);
    	} catch (Exception e) {
            DialogJst.showError(mBaseActivity,e, 3);
            if(menuAdapter==null){
            	menuAdapter = new MenuAdapter(mBaseContext, mMenuList);
            	mListView.setAdapter(menuAdapter);
            }
    	}
    }
    
    @Override
    protected void onDestroy()
    {
    	// The views are released and the content is replaced with an empty View before
    	// super.onDestroy().
    	backBtn =null;
    	titleTxt =null;
    	searchEdit =null;
    	mListView =null;
    	setContentView(new View(getBaseContext()));
        super.onDestroy();
    }
    
    
	/** item点击 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> groupView, View view, final int postion, long id)
		{
			final NavInfo info;
			final JSONObject obj;
			// A non-empty filtered list means the visible rows come from it; otherwise the rows
			// are the full list. A filter that matched nothing leaves an empty list, so no click
			// arrives.
			if(mSearchList.size()>0){
				info = mSearchList.get(postion);
				obj = mSearchArr.getJSONObject(postion);
			}else{
				info = mMenuList.get(postion);
				obj = menuArr.getJSONObject(postion);
			}
			// Same 200 ms delayed return and result code 100 as doScanOverResult, except that
			// "index" carries the row's href.
			new Handler().postDelayed(new Runnable(){  
    			public void run() {
    		    	Intent mResultIntent = new Intent();
    		    	mResultIntent.putExtra("index",info.getHref());
    		    	mResultIntent.putExtra("method",method);
    		    	mResultIntent.putExtra("value",obj.toJSONString());
    		        setResult(100, mResultIntent);
    		        JstSearchListActivity.this.finish();
    				overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
    			}
    		}, 200);
	        
		}
	};
	
	
    View.OnClickListener btnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == backBtn)
			{
				JstSearchListActivity.this.finish();
				overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
			}else if (v == rightText)
			{
				Intent mainIntent = new Intent(JstSearchListActivity.this,AddSupplierActivity.class);
		    	// Request code 99 is the one onActivityResult checks before reloading.
		    	startActivityForResult(mainIntent, 99);
		    	overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
			}
		}
	};

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 新增分销商返回
        if (requestCode == 99)
        {
        	if (resultCode == RESULT_OK)
			{
        		// Only a RESULT_OK return from the add screen triggers the reload.
        		GetDrpList();
			}
        }
    }
    
  //获取分销商列表
    private void GetDrpList()
    {
		// Posts the GetDrpList action to the sale endpoint. The handler hands the response's
		// "data" string to setData, and any failure, including a bad cast or a null message
		// object, is shown with code 4.
		WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx","GetDrpList",null,this, new Handler(){
		    @Override
		    public void handleMessage(Message msg)
		    {
        	 	try {
					AjaxInfo ajaxInfo=(AjaxInfo)msg.obj;
					if(ajaxInfo.IsSuccess){
						JSONObject retJson = (JSONObject)ajaxInfo.Obj;
						if(retJson!=null){
							setData(retJson.getString("data"));
						}
					}
        	 	} catch (Exception e) {
        	 		DialogJst.showError(mBaseActivity,e, 4);
        	 	}
		    }
        });
    }

}
