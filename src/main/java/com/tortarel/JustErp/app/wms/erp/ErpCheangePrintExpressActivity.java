/*
 * Forwards a shipment to a different courier and prints the new express label. On start it loads
 * the logistics companies into a spinner. The user then types or scans the old tracking number and
 * presses enter. searchPost sends the chosen company key and that number to ChangeExpress, shows
 * the old and new courier details, and prints at once using the returned order id. menuArr is kept
 * in the same order as the spinner, and newIoid links the change response to the print and reprint
 * actions.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.contans.ContansCommon;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ErpCheangePrintExpressActivity  extends ErpBaseActivity{
	private TextView titleTxt;
	private TextView yuanExpText;
	private TextView newExpTxt;
	private TextView yuanExpNoTxt;
	private TextView newExpNoTxg;
	private EditText searchEdit;
	private Button rePrintBtn;
	private Spinner mSpinner;
	private ArrayAdapter<String> expAdapter;
	/**
	 * Holds {key, value} objects in spinner order, so the spinner position indexes this array
	 * directly.
	 */
	private JSONArray menuArr;
	/**
	 * Company names only, built from menuArr in the same order.
	 */
	private List<String> typeArr=null;//显示数据
	private View changeInfoView;
	private TaskPrint taskPrint;
	private ImageView mScan;
	/**
	 * True only when the intent extra "isDst" is exactly "true"; it controls whether the scan
	 * button is shown.
	 */
	private boolean isDst=false;
	/**
	 * newIoid and newExpNo come from the last successful ChangeExpress response; printing uses
	 * newIoid.
	 */
	private String newIoid,newExpNo,newExpName,newExpId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_erp_change_print_express);
		initComponse();
		initValue();
		// Loads the company list asynchronously, so menuArr stays null until the response arrives.
		requestServer();
		this.registerPrintBroadcast();		
	}		
	private void initComponse(){
		this.mScan=(ImageView) findViewById(R.id.skulist_scan);
		titleTxt=(TextView) this.findViewById(R.id.top_title);
		yuanExpText=(TextView) this.findViewById(R.id.send_change_express_yuan_txt);
		yuanExpNoTxt=(TextView) this.findViewById(R.id.send_change_express_yuan_no_txt);
		newExpTxt=(TextView) this.findViewById(R.id.send_change_express_new_txt);		
		newExpNoTxg=(TextView) this.findViewById(R.id.send_change_express_new_no_txt);
		
		searchEdit=(EditText) this.findViewById(R.id.search_keywords_text);
		rePrintBtn=(Button) this.findViewById(R.id.send_change_express_reprint_btn);		
		mSpinner = (Spinner) this.findViewById(R.id.bth_express_list_spinner);
		changeInfoView=(View) this.findViewById(R.id.send_change_info_layout);
		
		// IME_ACTION_DONE makes the keyboard's done key reach the listener below.
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (isKeyEnter(actionId, event)) {
					searchPost();
				}
				return true;
			}
		});
		rePrintBtn.setOnClickListener(btnClick);
		addEditChangTextListener(searchEdit);
		if (!StringUtil.isEmpty(this.getIntent().getStringExtra("isDst"))&&
				   this.getIntent().getStringExtra("isDst").equals("true")) {
					isDst=true;
			   }
			try {
				if (isDst) {
					mScan.setVisibility(View.VISIBLE);
					mScan.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// 扫描界面
							Intent intent = new Intent();
							intent.setClass(ErpCheangePrintExpressActivity.this, CaptureActivity.class);
							intent.putExtra("from", "js");
							intent.putExtra("jsFun", "");
							// Request code 7 is the one onActivityResult handles.
							startActivityForResult(intent, 7);
							overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
						}
					});
				} else {
					mScan.setVisibility(View.GONE);
				}
			    this.initValue();
				} catch (Exception ex) {
				ex.printStackTrace();
			}
		
	}
	
	 /**
	  * The reprint button prints again using the newIoid from the last successful change.
	  */
	 View.OnClickListener btnClick = new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	printNewOrderExpress();
		    }
	};
	   
	private void initValue(){
		titleTxt.setText("快递转发");
		
	}
	private void requestServer(){
		List<Object> paraAjax = new ArrayList<Object>();
		JustRequestUtil.post(this,"/app/wms/print/changeExpress.aspx", "LoadLogisticsCompanies",paraAjax,
			new RequestCallBack(){
				@Override
				public void onSuccess(Object obj, String msg) {
					String expStr;
					JSONObject exp;
					try{
						expStr=obj.toString();
						// An empty response means the account has no electronic waybill couriers,
						// and the spinner is left unset.
						if (StringUtil.isEmpty(expStr)) {
							DialogJst.showError(mBaseActivity, "该账户下无快递电子面单", 4);
							return;
						}
						exp=JSONObject.parseObject(expStr);
						menuArr=new JSONArray();
						// Each entry maps a company code to its name. DUMMY keys (in any case) and
						// empty names are skipped, and the code is converted with
						// ContansCommon.getExpressId before being stored as key.
						for (String key : exp.keySet()) {
							  if (key.equalsIgnoreCase("DUMMY")) {
								   continue;
							  }
                          JSONObject data=new JSONObject();
						  String keyStr=ContansCommon.getExpressId(key);
						  String valStr=exp.getString(key);
						  if(StringUtil.isEmpty(valStr)){
							  continue;
						  }
						  if (!data.keySet().contains(keyStr)) {
							   data.put("key",keyStr);
							   data.put("value",valStr);
							   menuArr.add(data);
						  }
						}
						// Built from menuArr so spinner position i shows the name for menuArr
						// entry i.
						typeArr=new ArrayList<>();
						for (int i = 0; i < menuArr.size(); i++) {
	                      JSONObject data=menuArr.getJSONObject(i);
	                      typeArr.add(data.getString("value"));
						}
						expAdapter = new ArrayAdapter<>(ErpCheangePrintExpressActivity.this, R.layout.my_spinner_item, typeArr);
						expAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						mSpinner.setAdapter(expAdapter);
					}
					catch (Exception ex) {
						DialogJst.showError(mBaseActivity, ex, 4);
						ex.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, String msg) {
					DialogJst.showError(mBaseActivity, msg, 0);
				}
		});
	}
	private void searchPost(){
		// Final so the callbacks can show the number that was submitted.
		final String lid = searchEdit.getText().toString();
		hideInputSoft(searchEdit);
		if(StringUtil.isEmpty(lid)){
	    	showToast("快递单号不能为空！");
	    	return;
	    }
		int index=mSpinner.getSelectedItemPosition();//选择的标签
		// menuArr is null while the company list has not loaded or has failed, and the index is -1
		// when the spinner has no items.
		if(menuArr==null||index<0){
			showToast("请选择快递公司！");
			return;
		}
		
		JSONObject midList=menuArr.getJSONObject(index);
		searchEdit.clearFocus();
		final JSONObject data=new JSONObject();
		// The request body is a JSON string of the form {"lcId": company key, "lid": old tracking
		// number}.
		data.put("lcId",midList.get("key"));
		data.put("lid",lid);
		String dataStr=data.toJSONString();
		List<Object> paraAjax = new ArrayList<>();
		paraAjax.add(dataStr);
		JustRequestUtil.post(this,"/app/wms/print/changeExpress.aspx", "ChangeExpress",paraAjax,
			new RequestCallBack(){
				@Override
				public void onSuccess(Object obj, String msg) {
					try{
						JSONObject result=JSONObject.parseObject(obj.toString());
						if(result!=null){							
							changeInfoView.setVisibility(View.VISIBLE);
							rePrintBtn.setVisibility(View.VISIBLE);
							newIoid=result.getString("io_id");
							newExpNo=result.getString("newLId");
							yuanExpText.setText(result.getString("oldLcName"));
							yuanExpNoTxt.setText(lid);
							newExpTxt.setText(result.getString("newLcName"));
							newExpNoTxg.setText(newExpNo);
							showToast("转换快递成功，转入快递打印！");
							// Printing starts straight after newIoid is set from this response.
							printNewOrderExpress();
						}
						// playEnd runs even when the parsed result is null.
						playEnd();	
					} 
					catch (Exception e) {
						// A bad response hides the old and new detail panel and the reprint
						// button, so stale data is not left showing.
						changeInfoView.setVisibility(View.GONE);
						rePrintBtn.setVisibility(View.GONE);
						DialogJst.showError(mBaseActivity, e, 4);
					}				
					finally {
						// The input is cleared on every outcome, ready for the next scan.
						searchEdit.setText("");
					}
				}
				@Override
				public void onFailure(int statusCode, String msg) {
					// The failure message is shown in the old-number field, and focus returns to
					// the input for a new attempt.
					yuanExpNoTxt.setText(lid+"转发失败："+msg);
					yuanExpText.setText("查询信息");
					changeInfoView.setVisibility(View.GONE);
					rePrintBtn.setVisibility(View.GONE);
					DialogJst.showError(mBaseActivity, msg, 3,searchEdit);
					ErpCheangePrintExpressActivity.this.setFocus(searchEdit);	
					searchEdit.setText("");	
				}
		});
	}

    private void printNewOrderExpress()
    {
      JSONObject printSetting=new JSONObject();
      // PrinterSetting is stored as JSON mapping each setting key to an object; only each object's
      // id is kept.
      String printerStr = AppConfig.getMapVal("PrinterSetting");
      if(!StringUtil.isEmpty(printerStr)){
      	 JSONObject printObj=JSONObject.parseObject(printerStr);
      	 for (String key:printObj.keySet()){
      		 JSONObject printItem=printObj.getJSONObject(key);
      		 printSetting.put(key, printItem.getInteger("id"));
      	 }
      }
      // With no printer configured, playAir runs and the printer setup is shown instead of
      // printing.
      if(printSetting.size()<1){
    	  playAir(); 
    	  showSetPrint();
    	  return;
      } 
      List<String> ioidList=new ArrayList<String>();
      // Only the order returned by the last ChangeExpress response is printed.
      ioidList.add(newIoid);                      	   
      this.printExpress(ioidList);
    }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();

  }
	  @Override  
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	     super.onActivityResult(requestCode, resultCode, data);  
	     // A cancelled scan returns no data and is ignored.
	     if(null!=data){
	        switch (requestCode) {  
	         case 7:
	          // The scanned text is put into the input and submitted exactly as if it had been
	          // typed and confirmed.
	          String result = data.getStringExtra("text");	     
		      searchEdit.setText(result);
		      searchPost();
	         break;  
	        }
	     } 
	  } 
}
