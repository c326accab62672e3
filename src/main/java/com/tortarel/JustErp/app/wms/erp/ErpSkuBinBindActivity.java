/*
 * Runs a screen that binds a scanned product (SKU) to a warehouse bin, or clears its binding. The
 * product code is checked and looked up first; then SetSku asks the server for the current bin,
 * records skuId and hasBin, and moves focus to the bin field. Entering a bin runs SetBin, which
 * may ask for confirmation before RequestBin posts the new binding. The fields skuId, hasBin and
 * bin carry state between these steps, so a bin can only be sent after a product lookup has
 * succeeded. When the intent extra "isDst" is "true", camera scan buttons fill the two fields.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功  能: 商品仓位绑定
 */
public class ErpSkuBinBindActivity extends ErpBaseActivity {

	private EditText skuEdit,binEdit;
	private ImageView binScan;
	private Button clearBtn;
	private TextView msgTxt;
	private TextView titleTxt;
	private TextView infoBinTxt;
	private ImageView mScan;
	public TextView skuIdText;
	public TextView infoText;
	public ImageView skuImg;
	/**
	 * Set only by SetSku when the server returns a non-empty bound bin; SetBin reads it once and
	 * resets it.
	 */
	private boolean hasBin = false;//是否存在绑定仓位
	/**
	 * Product id that RequestBin will bind; null means no product has been accepted yet, which
	 * makes SetBin refuse to send.
	 */
	private String skuId = null;//绑定商品
	//跳转识别码
	public static final int AT_QR_BINSEHD_JS = 1;

	/**
	 * True only when the intent extra "isDst" equals "true"; controls whether the scan buttons are
	 * shown.
	 */
	private boolean isDst = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_sku_bin_bind);

		initComponse();
		initValue();
		ReLoadData();
	}

	private void initValue()
	{
		titleTxt.setText("仓位商品绑定");
	}

	/**
	 * Bin value sent by RequestBin; the editor listener sets it from the bin field, and the clear
	 * button sets it to "" to remove the binding.
	 */
	private String bin="";//二维码带过来的码


	private void initComponse()
	{
		skuIdText = (TextView)findViewById(R.id.menu_item_sku);
		infoText = (TextView)findViewById(R.id.menu_item_info);
		skuImg = (ImageView)findViewById(R.id.sku_item_img);
		titleTxt = (TextView)findViewById(R.id.top_title);
		infoBinTxt = (TextView)findViewById(R.id.info_bin_text);
		msgTxt = (TextView)findViewById(R.id.error_info_text);
		mScan = (ImageView)findViewById(R.id.skulist_scan);
		binScan = (ImageView)findViewById(R.id.bin_scan);

		skuEdit = (EditText)findViewById(R.id.goods_no_edit);
		binEdit = (EditText)findViewById(R.id.bin_edit);
		clearBtn = (Button) findViewById(R.id.clear_bin_bind_btn);

		addEditChangTextListener(skuEdit);
		addEditChangTextListener(binEdit);

		skuEdit.setOnEditorActionListener(mEditActionListener);
		binEdit.setOnEditorActionListener(mEditActionListener);
		clearBtn.setOnClickListener(btnClick);

		// The empty check comes first so a missing extra never reaches equals.
		if(!StringUtil.isEmpty(getIntent().getStringExtra("isDst")) && getIntent().getStringExtra("isDst").equals("true")){
			isDst = true;
		}

		try {
			if(isDst){
				binScan.setVisibility(View.VISIBLE);
				//扫描
				binScan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ErpSkuBinBindActivity.this, CaptureActivity.class);
						intent.putExtra("from", "js");
						intent.putExtra("jsFun","");
						// The result comes back in onActivityResult, which fills binEdit but,
						// unlike the product scan, sends no Enter.
						startActivityForResult(intent, AT_QR_BINSEHD_JS);
						overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
					}
				});

				mScan.setVisibility(View.VISIBLE);
				//扫描
				mScan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ErpSkuBinBindActivity.this, CaptureActivity.class);
						intent.putExtra("from", "js");
						intent.putExtra("jsFun","");
						// Request code 7 marks a product scan; onActivityResult fills skuEdit and
						// simulates Enter so the lookup runs without a key press.
						startActivityForResult(intent, 7);
						overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
					}
				});
			}else{
				mScan.setVisibility(View.GONE);
				binScan.setVisibility(View.GONE);
			}

			initValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重新加载初始界面
	 */
	private void ReLoadData()
	{
		skuEdit.setText("");
		binEdit.setText("");
		msgTxt.setTag("");
		infoBinTxt.setText("");

		skuImg.setImageResource(R.drawable.sku_no_img);
		skuIdText.setText("");
		infoText.setText("");
		setFocus(binEdit,false);
		setFocus(skuEdit);
		// Clearing skuId makes SetBin reject bin input until another product lookup succeeds.
		skuId = null;
	}

	/**
	 * 设置sku_id
	 */
	private void SetSku(final String scansku_id)
	{
		List<Object> parms = new ArrayList<Object>();
		parms.add(scansku_id);
		// Reset before the request so a failed lookup leaves no stale bound-bin flag.
		hasBin = false;
		WMSHttpUtil.postObject("/app/wms/Combine.aspx", "GetSkuBoundBin", parms, this,new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				AjaxInfo aInfo= (AjaxInfo)msg.obj;

				try {

					if(aInfo.IsSuccess)
					{
						String skuid = "";
						// A null Obj leaves the bin label unchanged; an empty Obj shows the "no
						// bin" text and keeps hasBin false.
						if (aInfo.Obj != null)
						{
							if (!StringUtil.isEmpty(aInfo.Obj.toString()))
							{
								JSONObject binJson = (JSONObject) aInfo.Obj;
								infoBinTxt.setText(binJson.getString("Bin"));
								if(binJson.containsKey("Skuid"))
								{
									skuid = binJson.getString("Skuid");
								}
								hasBin = true;
							}
							else
							{
								infoBinTxt.setText("商品暂无仓位！");
							}
						}

						// A Skuid from the server takes precedence over the scanned code, so the
						// binding uses the server's id when the two differ.
						if(!StringUtil.isEmpty(skuid))
						{
							 skuId = skuid;
						}else{
							 skuId = scansku_id;
						}

						setFocus(skuEdit, false);
						setFocus(binEdit, true);

					}
					else
					{
						DialogJst.showError(mBaseActivity,aInfo.ErrorMsg,3);
						skuEdit.setText("");
						setFocus(skuEdit);
					}
				}
				catch (Exception e) {
					DialogJst.showError(mBaseActivity,e,4);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 设置仓位
	 */
	private void SetBin()
	{
		// Guards against binding before a product lookup has succeeded.
		if(StringUtil.isEmpty(skuId))
		{
			SetMsg("请先扫描商品!");
			return;
		}

		if(hasBin)//有仓位
		{
			// hasBin is cleared before the comparison, so once the popup has been shown, a later
			// SetBin for the same product goes straight to RequestBin.
			hasBin = false;
			// When the product already has a bin and the shown bin differs from the new one, the
			// user must confirm the change in the popup before anything is sent.
			if(!infoBinTxt.getText().equals(bin))
			{
				showConfirmWindow();
				return;
			}
		}

		RequestBin();
	}
	/**
	 * 请求绑定
	 */
	private void RequestBin()
	{
		infoBinTxt.setText("");

		skuImg.setImageResource(R.drawable.sku_no_img);
		skuIdText.setText("");
		infoText.setText("");
		msgTxt.setText("");

		List<Object> parms = new ArrayList<Object>();
		// Parameter order is bin then skuId; an empty bin asks the server to clear the binding.
		parms.add(bin);
		parms.add(skuId);
		WMSHttpUtil.postString("/app/wms/Combine.aspx", "SetSkuBinding", parms, this,new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				AjaxInfo aInfo= (AjaxInfo)msg.obj;

				if(aInfo.IsSuccess)
				{
					if(StringUtil.isEmpty(bin))
					{
						SetMsg("清空完成!");
					}
					else
					{
						infoBinTxt.setText(bin);
						SetMsg("绑定完成!");
						setFocus(skuEdit);
					}
					setFocus(binEdit, false);
					setFocus(skuEdit, true);
					// Clearing skuId after success means the next bin entry needs a new product
					// scan.
					skuId = null;

					// Leaves the success message visible for one second, then blanks the form for
					// the next product.
					getWindow().getDecorView().postDelayed(new Runnable() {
						@Override
						public void run() {
							skuEdit.setText("");
							binEdit.setText("");
							infoBinTxt.setText("");
							msgTxt.setText("");

							skuImg.setImageResource(R.drawable.sku_no_img);
							skuIdText.setText("");
							infoText.setText("");
						}
					},1000); // 延时1000 ms
				}
				else
				{
					// On failure only the bin field is cleared, so skuId stays set and the user
					// can enter another bin for the same product.
					binEdit.setText("");
					setFocus(binEdit);
					SetMsg(aInfo.ErrorMsg);
				}
			}
		});
	}
	/**
	 * 设置警告信息消息
	 */
	private void SetMsg(String msg)
	{
		msgTxt.setText(msg);
		// An empty message hides the label instead of showing a blank line.
		if(StringUtil.isEmpty(msg))
		{
			msgTxt.setVisibility(View.GONE);
		}
		else
		{
			msgTxt.setVisibility(View.VISIBLE);
		}
	}

	protected MPopWindow mMPopWindow;
	protected View v;

	protected void showConfirmWindow() {
		// The popup and its button handlers are built once and reused on later calls.
		if (mMPopWindow == null) {
			v = getLayoutInflater().inflate(R.layout.popu_confirm, null);
			mMPopWindow = new MPopWindow(v, this);
			TextView contentTxt = (TextView) v.findViewById(R.id.text_content);
			contentTxt.setText("是否变更绑定仓位");
			contentTxt.setTextColor(Color.parseColor("#ff0000"));
			contentTxt.setTextSize(16);

			v.findViewById(R.id.btn_commit).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMPopWindow.dismiss();
							// Confirming sends the pending bin, which is still held in the bin
							// field.
							RequestBin();
						}
					});
			v.findViewById(R.id.btn_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMPopWindow.dismiss();
							// Cancelling clears both inputs and returns to the product field, but
							// skuId keeps its value.
							skuEdit.setText("");
							binEdit.setText("");
							setFocus(skuEdit);
						}
					});
			v.findViewById(R.id.iv_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMPopWindow.dismiss();
							skuEdit.setText("");
							binEdit.setText("");
							setFocus(skuEdit);
						}
					});
		}
		mMPopWindow.showPop(v, Gravity.CENTER, 0, 0);
	}


	/**
	 * 编辑框事件
	 */
	TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Key events other than Enter are consumed without doing anything.
			if (!isKeyEnter(actionId, event))
				return true;

			// Only the bin label depends on this check; the resets below run for either field.
			if(v.getId() == skuEdit.getId())
				infoBinTxt.setText("");
			skuImg.setImageResource(R.drawable.sku_no_img);
			skuIdText.setText("");
			infoText.setText("");
			msgTxt.setText("");

			final String text = v.getText().toString();
			if(v.getId() == skuEdit.getId())
			{
				if(!StringUtil.isEmpty(text))
				{
					// An invalid code stops here, before any request is made.
					if(!checkSkuId(text))
					{
						return true;
					}

					// The formatted code, held in this local variable, goes to SetSku; the field
					// skuId is only set in SetSku's callback.
					final String skuId = Utility.formatSkuEx(skuEdit);
					skuEdit.setText(skuId);
					CommonRequest.getSkuInfo(skuId, ErpSkuBinBindActivity.this, new Handler() {
						public void handleMessage(Message msg) {
							AjaxInfo aInfo = (AjaxInfo) msg.obj;
							if (aInfo.IsSuccess) {
								JSONObject obj = JSONObject.parseObject(aInfo.SrcReturnValue);

								skuIdText.setText(obj.getString("SkuId") + "(" + obj.getString("name") + ")");
								infoText.setText(obj.getString("IId") + " " + obj.getString("PropertiesValue"));
								if (!StringUtil.isEmpty(obj.getString("pic"))) {
									gotoShowImgActUrl(obj.getString("pic"), skuImg, false);
								}
								// The bound-bin lookup starts only after the product details were
								// loaded successfully.
								SetSku(skuId);
							} else {
								skuEdit.setText("");
								DialogJst.showError(mBaseActivity, aInfo.ErrorMsg, 3);
							}
						}
					});
				}
			}
			else if(v.getId() == binEdit.getId())
			{
				if(!StringUtil.isEmpty(text))
				{
					bin = text;
					SetBin();
				}else{
					ReLoadData();
				}
			}
			return true;
		}
	};

	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if(v == clearBtn)
			{
				// With bin empty, SetBin and RequestBin remove the product's binding, and
				// RequestBin reports "清空完成!".
				bin="";
				SetBin();
			}
		}};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 7 comes from the product scan button and AT_QR_BINSEHD_JS from the bin scan
		// button; a null intent, such as a cancelled scan, changes nothing.
		if (data != null && requestCode == 7) {
			String result = data.getStringExtra("text");
			skuEdit.setText(result);
			touchEditTxt();
		}else if(data != null && requestCode == AT_QR_BINSEHD_JS)
		{
			String result = data.getStringExtra("text");
			binEdit.setText(result);
		}
	}

	public void touchEditTxt(){
		// The Enter key is injected from a background thread because Instrumentation's synchronous
		// key methods cannot run on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Waits one second before sending the Enter key, which is delivered to
					// whichever view has focus.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_ENTER);

			}
		}).start();
	}
}
