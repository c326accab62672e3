/*
 * Shows a searchable list built from a JSON array of entries and returns the picked entry's JSON
 * with RESULT_OK. Filtering matches either the entry text with spaces removed or the value
 * PinYinCodeUtil.getPinYinHeadChar gives for it, compared in lowercase. onCreate binds the views,
 * then initValue fills mMenuList and menuArr in matching order, and the watcher builds mSearchList
 * and mSearchArr as a parallel filtered pair that item clicks read from while it is non-empty. For
 * one title the data can come from a list saved in JustSP, and an add button leads to
 * AddSupplierActivity, after which the list is reloaded from the server.
 */
package com.tortarel.JustErp.app.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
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
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 可搜索的选择列表（支持拼音首字母搜索）
 */
public class JstSearchListNewActivity extends MainBaseActivity
{
   
	private TextView rightText;
	private TextView titleTxt;
	private ListView mListView;
	private EditText searchEdit;
	private View backBtn;
	
	/**
	 * One NavInfo per element of menuArr, at the same index; the filter loop and item clicks
	 * depend on this.
	 */
	private List<NavInfo> mMenuList;
	private List<NavInfo> mSearchList = new ArrayList<NavInfo>();
	private MenuAdapter menuAdapter;
	private JSONArray menuArr;
	private JSONArray drpList;
	/**
	 * Kept entry for entry with mSearchList, so a row position maps to its source object.
	 */
	private JSONArray mSearchArr;
	/**
	 * Last non-empty search text, compared with the new text to detect single-character edits;
	 * cleared when the box is emptied.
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
	 @Override
	    protected void onResume()
	    {
	        super.onResume();
	        // inputBtn is not declared in this class, so it comes from MainBaseActivity; it is
	        // hidden on every resume, not just once.
	        inputBtn.setVisibility(View.GONE);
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
					// Example: "abc" shortened to "ab" by a backspace gives lengths 3 and 2 with
					// containment, so no auto-select.
					if((lastEditStr.length() == (s.length()+1))&&lastEditStr.contains(s)){
						bool = false;
					}
					// Example: "ab" grown to "abc" disables auto-select, and so does the first
					// character, since "" has length 0 and is contained in anything. A scanned
					// "A001" into an empty box gives lengths 0 and 4, so an exact match returns at
					// once.
					if((lastEditStr.length() == (s.length()-1))&&s.contains(lastEditStr)){
						bool = false;
					}
					
					lastEditStr = s;
					mSearchList = new ArrayList<NavInfo>();
					mSearchArr = new JSONArray();
					String str;
					for(int i=0;i<mMenuList.size();i++){
						JSONObject jsonObject = menuArr.getJSONObject(i);
						// Spaces are stripped before matching, so typing "ab" finds the text "a
						// b", while the row still displays the original text with its spaces.
						str = jsonObject.getString("text").replace(" ", "");
						// An exact match returns at once only while bool is true; break stops
						// collecting, and the rows already gathered are still shown while the
						// result is posted.
						if((jsonObject.getString("value").equals(s)||str.equals(s))&&bool){
							doScanOverResult(jsonObject);
							break;
						}else if(str.indexOf(s)>=0||PinYinCodeUtil.getPinYinHeadChar(str).toLowerCase().indexOf(s.toLowerCase())>=0){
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
					menuAdapter.changeListData(mMenuList);
					mSearchList = new ArrayList<NavInfo>();
					mSearchArr = new JSONArray();
					lastEditStr = "";
				}
			}
		});
    }
    
    /**
     * Posts the matched object back after 200 ms with RESULT_OK and an empty "index"; no method
     * extra is sent.
     */
    private void doScanOverResult(final JSONObject obj){
    	new Handler().postDelayed(new Runnable(){  
			public void run() {
		    	Intent mResultIntent = new Intent();
		    	mResultIntent.putExtra("index","");
		    	mResultIntent.putExtra("value",obj.toJSONString());
		        setResult(RESULT_OK, mResultIntent);
		        JstSearchListNewActivity.this.finish();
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
    	// Only this title gets the add button and the stored-list fallback; for other titles
    	// rightText stays null.
    	if(title.equals("\u9009\u62e9\u5206\u9500\u5546")){   
    		// TextUtils.isEmpty covers both a missing and an empty extra; the saved list then
    		// defaults to "" when nothing is stored.
    		if(TextUtils.isEmpty(jsonStr)){
    			jsonStr =JustSP.get().getString("key_fenxiaoshang_list",""); 
    		}
    		rightText = (TextView)findViewById(R.id.right_title_text_view);
    		rightText.setText("\u65b0\u589e");
    		rightText.setOnClickListener(btnClick);
    	}
        titleTxt.setText(title);
        
        setData(jsonStr);

    }
    
    /**
     * Rebuilds both lists and a new adapter, taking "text" for display and "key" as the NavInfo
     * value; a reload through GetDrpList therefore also drops any active filter.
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
    	// Views are released and the content is swapped for an empty View before the superclass
    	// tears down.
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
			// A non-empty filtered list means the visible rows come from it; otherwise the full
			// list is on screen.
			if(mSearchList.size()>0){
				info = mSearchList.get(postion);
				obj = mSearchArr.getJSONObject(postion);
			}else{
				info = mMenuList.get(postion);
				obj = menuArr.getJSONObject(postion);
			}
			// Same 200 ms delayed RESULT_OK return as doScanOverResult, except that "index"
			// carries the row's href.
			new Handler().postDelayed(new Runnable(){  
    			public void run() {
    		    	Intent mResultIntent = new Intent();
    		    	mResultIntent.putExtra("index",info.getHref());
    		    	mResultIntent.putExtra("value",obj.toJSONString());
    		        setResult(RESULT_OK, mResultIntent);
    		        JstSearchListNewActivity.this.finish();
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
				JstSearchListNewActivity.this.finish();
				overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
			}else if (v == rightText)
			{
				Intent mainIntent = new Intent(JstSearchListNewActivity.this,AddSupplierActivity.class);
		    	// Request code 99 is what onActivityResult waits for to reload the list.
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
		// Sends the GetDrpList action to the sale endpoint. A successful response's "data" string
		// replaces the list through setData, and any failure in handling it is shown with code 4.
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
