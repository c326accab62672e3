/*
 * Runs a purchase-return screen that sends goods back to a supplier box by box. Entering a
 * supplier code asks the server to check it, which fills Sup_Id and Sup_Name. Each scanned box id
 * is then looked up, and its item quantities are summed. A box with a nonzero total that is not
 * already in PackIdList is added, and the running total grows. Submit posts the joined box ids,
 * the supplier and the remark as one JSON string; success, like a confirmed reset, calls
 * ReLoadData to clear every field and start a new batch.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.AlertHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.util.ArrayList;
import java.util.List;

public class ErpPurchaseBackPackActivity extends ErpBaseActivity {

	private TextView titleTxt;// 标题
	private TextView suppliernameTxt;// 供应商名称
	private TextView packnumTxt; // 商品数量
	private TextView msgTxt; // 消息提示
	private TextView packidinfoTxt; // 箱号显示
	private TextView sumnumTxt; // 总数量

	/**
	 * Running total of item quantities over all accepted boxes; only ReLoadData sets it back to 0.
	 */
	private int SumQty = 0; // 总数量
	/**
	 * Set only by a successful CheckSupplier reply; 0 and null mean no supplier is chosen yet.
	 */
	private int Sup_Id;
	private String Sup_Name;

	/**
	 * Stays null until ReLoadData runs in onCreate, so the handlers depend on onCreate having run.
	 * It holds the accepted box ids in scan order.
	 */
	private List<String> PackIdList = null;
	private EditText backup_edit;
	private ImageView btn_speech;
	private IatUtil mIatUtil;

	private EditText supplierEdit;
	private ScanEditText packEdit;

	private Button submitBtn;
	private Button resetBtn;


	/**
	 * Only the supplier field gets this listener; box ids come in through the scan callback set up
	 * in initComponse.
	 */
	TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (isKeyEnter(actionId, event)) {
				String txt = v.getText().toString();
				if (v.getId() == supplierEdit.getId()) {
					// Empty supplier text is ignored, so no request is sent.
					if (!StringUtil.isEmpty(txt)) {
						SetSupplier(txt);
					}
				} else if (v.getId() == packEdit.getId()) {
					// 箱号由扫描回调处理
					StringUtil.isEmpty(txt);
				}
			}
			// Returning true consumes every editor action, so the default IME action never runs.
			return true;
		}
	};



	/**
	 * One click handler, shared by the submit, reset and speech buttons, which are told apart by
	 * reference.
	 */
	View.OnClickListener btnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == submitBtn) {
				// With no boxes added, only a toast is shown and nothing is posted.
				if (PackIdList.size() == 0) {
					showToast("请先添加箱数据!");
					return;
				}
				// Box ids are joined with commas, so ["A1","B2"] becomes "A1,B2".
				String PackIdStr = StringUtil.listToString(PackIdList, ",");
				List<Object> paramList = new ArrayList<Object>();
				JSONObject obj = new JSONObject();
				obj.put("ids", PackIdStr);
				obj.put("supplierId", Sup_Id);
				obj.put("supplierName", Sup_Name);
				obj.put("remark", backup_edit.getText().toString());
				// The whole payload goes to the server as one JSON string parameter.
				paramList.add(obj.toJSONString());
				WMSHttpUtil.postString("/app/wms/OutCount/OutCount.aspx", "NewAndPackPurchaseOutJson", paramList, ErpPurchaseBackPackActivity.this, new Handler() {
					public void handleMessage(Message msg) {
						AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
						// On success the screen is cleared, so the same boxes cannot be submitted
						// again from the old list.
						if (ajaxInfo.IsSuccess) {
							ReLoadData();
							playEnd(null, "操作成功，箱已出库");
						} else {
							DialogJst.showError(mBaseActivity,ajaxInfo.ErrorMsg,3) ;
						}
					}
				});

			} else if (v == resetBtn) {
				// The reply handler ignores the message content and simply clears everything.
				DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
					public void handleMessage(Message msg) {
						ReLoadData();
					}
				});
			} else if (v == btn_speech) {
				// Without the record-audio permission a tip dialog appears. Its button requests
				// the permission on API 23 and above, where runtime permissions exist. Recording
				// does not start on this path, so the user must tap again.
				if (ContextCompat.checkSelfPermission(ErpPurchaseBackPackActivity.this,
						Manifest.permission.RECORD_AUDIO)
						!= PackageManager.PERMISSION_GRANTED) {
					AlertHelper.showTipDialog(ErpPurchaseBackPackActivity.this, "请打开应用录音权限，使用语音输入", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1246);
							}
							AlertHelper.dismissTipDialog();

						}
					});
				} else {
					mIatUtil.ofSpeechRecord();
				}
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_purchase_back_pack);
		// initComponse must run before ReLoadData, because ReLoadData writes to the views it looks
		// up.
		initComponse();
		initValue();
		ReLoadData();
	}

	private void initValue() {
		titleTxt.setText("采购退货（按箱）");
	}

	private void initComponse() {

		titleTxt = (TextView) findViewById(R.id.top_title);
		supplierEdit = (EditText) findViewById(R.id.supplier_edit);
		packEdit = (ScanEditText) findViewById(R.id.pack_edit);
		submitBtn = (Button) findViewById(R.id.purchaseback_sub_btn);
		resetBtn = (Button) findViewById(R.id.reset_btn);
		suppliernameTxt = (TextView) findViewById(R.id.suppliername_txt);
		packnumTxt = (TextView) findViewById(R.id.packnum_txt);
		msgTxt = (TextView) findViewById(R.id.error_info_text);
		packidinfoTxt = (TextView) findViewById(R.id.packid_info_txt);
		sumnumTxt = (TextView) findViewById(R.id.packsumnum_txt);


		addEditChangTextListener(supplierEdit);
		addEditChangTextListener(packEdit);

		supplierEdit.setOnEditorActionListener(mEditActionListener);


		packEdit.setInputType(ScanEditText.InputType.PICK_ID);
		// A finished scan passes the current text of the box field to SetPack.
		packEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
			@Override
			public void callBack() {
				SetPack(packEdit.getText().toString());
			}
		});

		submitBtn.setOnClickListener(btnClick);
		resetBtn.setOnClickListener(btnClick);
		backup_edit = (EditText) findViewById(R.id.backup_edit);
		btn_speech = (ImageView) findViewById(R.id.btn_speech);
		btn_speech.setOnClickListener(btnClick);
		// A speech result replaces the remark text; recognition errors are ignored.
		mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
			@Override
			public void onResult(String txt) {
				backup_edit.setText(txt);
			}

			@Override
			public void onError(String errmsg) {

			}
		});
	}

	/**
	 * Resets the screen to its start state: all texts empty, message hidden, total and supplier
	 * zeroed, a new empty box list, and focus back on the supplier field.
	 */
	private void ReLoadData() {
		setFocus(supplierEdit);
		suppliernameTxt.setText("");
		packnumTxt.setText("");
		msgTxt.setText("");
		msgTxt.setVisibility(View.GONE);
		supplierEdit.setText("");
		packEdit.setText("");
		backup_edit.setText("");
		packidinfoTxt.setText("");
		sumnumTxt.setText("");
		SumQty = 0;
		Sup_Id = 0;
		Sup_Name = null;
		PackIdList = new ArrayList<String>();
	}

	private void SetSupplier(String Supplier) {
		List<Object> list = new ArrayList<Object>();
		list.add(Supplier);
		// The success reply's Obj is read as a JSON object with SupplierId and SupplierName.
		WMSHttpUtil.postObject("/app/wms/OutCount/OutCount.aspx", "CheckSupplier", list, ErpPurchaseBackPackActivity.this, new Handler() {
			public void handleMessage(Message msg) {
				AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
				if (ajaxInfo.IsSuccess) {
					JSONObject supObj = null;
					supObj = (JSONObject) ajaxInfo.Obj;
					Sup_Id = StringUtil.toInt(supObj.getString("SupplierId"));
					Sup_Name = supObj.getString("SupplierName");
					// The summary shows id and name joined by ";", so id 12 and name X give
					// "12;X".
					String txt=supObj.getString("SupplierId") + ";" + Sup_Name;
					supplierEdit.setText(Sup_Name);
					suppliernameTxt.setText(txt);
					msgTxt.setText("");
					msgTxt.setVisibility(View.GONE);
					// Focus moves to the box field so the next scan lands there.
					setFocus(supplierEdit,false);
					setFocus(packEdit);
					packEdit.setText("");
				} else {
					// On failure the error is shown and the field is emptied for a retry; any
					// earlier Sup_Id and Sup_Name are left as they were.
					msgTxt.setText(ajaxInfo.ErrorMsg);
					msgTxt.setVisibility(View.VISIBLE);
					setFocus(supplierEdit);
					supplierEdit.setText("");
				}
			}
		});
	}

	private void SetPack(String NewpackId) {
		try {
			// The formatted id is the one that is looked up, compared and stored.
			final String packId = formatPackId(NewpackId);
			if (StringUtil.isEmpty(NewpackId)) {
				msgTxt.setText("箱号输入错误!");
				msgTxt.setVisibility(View.VISIBLE);
				return;
			}
			List<String> lst = new ArrayList<String>();
			lst.add(packId);
			CommonRequest.getPackInfo(packId, ErpPurchaseBackPackActivity.this, new Handler() {
				public void handleMessage(Message msg) {
					AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
					if (ajaxInfo.IsSuccess) {
						// The duplicate check runs in the reply, after the lookup, and ignores
						// case, so "ab1" matches "AB1".
						for (String item : PackIdList) {
							if (item.equalsIgnoreCase(packId)) {
								msgTxt.setText("该箱号已扫描!");
								msgTxt.setVisibility(View.VISIBLE);
								packnumTxt.setText("");
								return;
							}
						}
						msgTxt.setText("");
						msgTxt.setVisibility(View.GONE);
						JSONObject task = (JSONObject) ajaxInfo.Obj;
						JSONArray jsonArray = JSONObject.parseArray(task
								.getString("pack_items"));
						// Sums "qty" over pack_items, so items of 3 and 5 give 8; getIntValue
						// gives 0 for a missing qty.
						Integer BoxQty = 0;
						for (int i = 0; i < jsonArray.size(); i++) {
							JSONObject item = jsonArray.getJSONObject(i);
							BoxQty = BoxQty + item.getIntValue("qty");
						}

						// A box whose items total 0 is rejected and not added to the list.
						if (BoxQty == 0) {
							msgTxt.setText("该箱号中商品数量为0!");
							msgTxt.setVisibility(View.VISIBLE);
							packnumTxt.setText("");
							return;
						}
						packnumTxt.setText(String.valueOf(BoxQty));
						packidinfoTxt.setText(packId);
						// For example, a total of 8 plus a new box of 4 becomes 12.
						SumQty = SumQty + BoxQty;
						sumnumTxt.setText(String.valueOf(SumQty));
						PackIdList.add(packId);
						packEdit.setText("");
					} else {
						// On a failed lookup the server message is shown and the box field keeps
						// its text.
						playAir();
						msgTxt.setText(ajaxInfo.ErrorMsg);
						msgTxt.setVisibility(View.VISIBLE);
					}
				}
			});
		} catch (Exception e) {
			msgTxt.setText(e.getMessage());
			msgTxt.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Drops the view references and swaps in an empty view before the base teardown, then releases
	 * the speech helper.
	 */
	@Override
	protected void onDestroy() {
		titleTxt = null;
		suppliernameTxt = null;
		packnumTxt = null;
		msgTxt = null;
		packidinfoTxt = null;
		sumnumTxt = null;
		supplierEdit = null;
		packEdit = null;
		submitBtn = null;
		setContentView(new View(getBaseContext()));
		super.onDestroy();
		mIatUtil.ofDestroy();
	}

}
