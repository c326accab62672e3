/*
 * Lets the user edit client search filters (site, name, buyer account, mobile) and hands them back
 * to the caller as the "model" extra. The incoming model pre-fills the fields, and nothing is
 * written into it until commit, which copies every field back and finishes with RESULT_OK. The
 * site picker needs the site list from the server first. When that list is empty, a tap on the
 * picker only requests it, and a later tap opens the selection window built from it.
 */
package com.tortarel.JustErp.app.mobile.page.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.order.model.ClientListRequestModel;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoSearchShopInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;

public class ClientSearchActivity extends MobileBaseActivity implements View.OnClickListener{
	private TextView webSiteText;
	private EditText nameEdit;
	private EditText accountEdit;
	private EditText ed_mobile;
	
	/**
	 * Site names from the server. It stays null until a request returns a non-empty list, and that
	 * decides whether a picker tap fetches the list or opens the window.
	 */
	private ArrayList<String> websiteList;
	private ShopsSelectWindow  WebSiteSelectWindow;
	/**
	 * Search criteria received from and returned to the caller. It is null when the starting
	 * intent carried no "model" extra; then the fields start blank.
	 */
	private ClientListRequestModel model;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_search);
		initCompose();
		initListener();
	}
	
	private void initCompose(){
		initTitleLayout("搜索客户");
		webSiteText = (TextView)findViewById(R.id.tv_website_selected);
		nameEdit = (EditText)findViewById(R.id.ed_name);
		accountEdit = (EditText)findViewById(R.id.ed_account);
		ed_mobile = (EditText)findViewById(R.id.ed_mobile);
		model = (ClientListRequestModel)getIntent().getSerializableExtra("model");
		if(model!=null){
			webSiteText.setText(model.shop_site);
			nameEdit.setText(model.name);
			accountEdit.setText(model.shop_buyer_id);
			ed_mobile.setText(model.mobile);
		}
		
	}
	
	private void initListener(){
		findViewById(R.id.iv_website_select).setOnClickListener(this);
		findViewById(R.id.btn_rest).setOnClickListener(this);
		findViewById(R.id.btn_commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.iv_website_select){
    		if(websiteList==null||websiteList.isEmpty()){
    			getWeibSiteList();	
    		}else{
    			showWebSiteSelectWindow();
    		}
		}else if(v.getId()==R.id.btn_commit){
			doCommit();
		}else if(v.getId()==R.id.btn_rest){
			// Reset runs only after the confirmation dialog posts a message to this handler.
			DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler(){
				@Override
				public void handleMessage(Message msg) {
					doReset();
				}
			});
		}
	}
	
	/**
	 * Clears only the on-screen fields. The model keeps its old values until doCommit copies the
	 * blank fields into it.
	 */
	private void doReset(){
		webSiteText.setText("");
		nameEdit.setText("");
		accountEdit.setText("");
		ed_mobile.setText("");
		
	}
	
	private void doCommit(){
		// With no model there is nothing to fill, so the result carries a null "model" extra.
		if(model!=null){
			model.shop_buyer_id = accountEdit.getText().toString();
			model.name = nameEdit.getText().toString();
			model.shop_site=webSiteText.getText().toString();
			model.mobile = ed_mobile.getText().toString();
		}
		Intent intent = new Intent();
		intent.putExtra("model", model);
		setResult(RESULT_OK,intent);
		finish();
	}
	
	/**
	 * 显示店铺选择Window
	 */
	private void showWebSiteSelectWindow() {
		LayoutInflater mInflater = this.getLayoutInflater();
		View v = mInflater.inflate(R.layout.view_popupwindow_ordersearch_selectshop, null);
		// The window and its list are built once and reused on later calls, so the initial check
		// mark comes from model.shop_site as it was at first opening.
		if(WebSiteSelectWindow==null){
			WebSiteSelectWindow = new ShopsSelectWindow(v, this);
			ArrayList<AllOrderInfoSearchShopInfo> submitList = new ArrayList<AllOrderInfoSearchShopInfo>();
			for(String site : websiteList){
				AllOrderInfoSearchShopInfo shopInfo = new AllOrderInfoSearchShopInfo();
				shopInfo.shop_name=site;
				// Marks the site equal to the model's current value, so an earlier choice shows as
				// checked.
				if(model!=null&&site.equals(model.shop_site)){
					shopInfo.isSelected=true;
				}else{
					shopInfo.isSelected=false;
				}
				submitList.add(shopInfo);
			}
			WebSiteSelectWindow.setShopBeanList(submitList);
			WebSiteSelectWindow.setTitle("选择站点");
			WebSiteSelectWindow.setOnShopSelectCommitListener(new ShopsSelectWindow.OnShopSelectCommitListener() {
				
				@Override
				public void onShopSelecteCommit(String chooseShopName, List<Integer> chooseShopidList) {
					// Only the label changes here; the model picks up the site when doCommit reads
					// this text.
					webSiteText.setText(chooseShopName);
				}
			});
		}
		WebSiteSelectWindow.showPop(webSiteText, Gravity.CENTER, 0, 0, 0);
	}
	
	/**
	 * 获取站点列表
	 */
	private void getWeibSiteList() {
		JustRequestUtil.post(this, "/mobile/service/base/common.aspx",	"GetShopSites",new ArrayList<Object>(), new RequestCallBack<List<String>>() {

			@Override
			public void onSuccess(List<String> datas, String showMsg) {
				// A null or empty reply leaves websiteList unset, so the next picker tap requests
				// the list again.
				if(datas!=null&&!datas.isEmpty()){
					websiteList = (ArrayList<String>) datas;
				}else{
					showToast("未查到相关来源站点");
				}
			}

			@Override
			public void onFailure(int code, String showMsg) {
				DialogJst.showError(mBaseActivity, showMsg, 4);
			}
		});
	}


}
