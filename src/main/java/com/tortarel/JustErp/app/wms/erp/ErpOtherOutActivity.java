/*
 * Screen for shipping a whole box out of stock. A scanned box code is first checked with the
 * server's CheckPack action and its info is shown; the submit button then posts the box with a
 * remark, an out type and an out user through NewOutByPackJSON. The out type and user lists are
 * fetched once at start into config and users and passed as JSON to a picker screen. The picked
 * text comes back through onActivityResult into the value views that the submit reads. The remark
 * can be typed or filled by speech input, which needs the record-audio permission.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.AlertHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.util.ArrayList;
import java.util.List;

public class ErpOtherOutActivity extends ErpBaseActivity {

	private TextView titleTxt;
	private View subBtn;
	private View outTypeBtn;
	private TextView outTypeValue;
	private View outUserBtn;
	private TextView outUserValue;
	private TextView packInfoTxt;
	private TextView showMsgTxg;
	private ScanEditText packEdit;
	private ImageView clearOutBtn;
	private EditText backup_edit;
	private ImageView btn_speech;

	/**
	 * outTypeTxt shows the pick to the user, while outTypeValue holds the bare text that
	 * submission reads; outType keeps the last pick.
	 */
	private TextView outTypeTxt;
	private String outType;

	private TextView outUserTxt;
	private String outUser;

	/**
	 * Both lists stay null until their load succeeds, and a failed load leaves them null; in that
	 * case the picker gets an empty menu string.
	 */
	private JSONArray config;
	private JSONArray users;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_other_out);

		ActivityManagerTool.getActivityManager().add(this);
		setUpIat();
		initComponse();
		initValue();
	}

	private void initComponse() {
		subBtn = findViewById(R.id.other_out_submit_btn);
		outTypeBtn = findViewById(R.id.out_type_select_btn);
		outUserBtn = findViewById(R.id.out_user_select_btn);
		titleTxt = findViewById(R.id.top_title);
		packInfoTxt = findViewById(R.id.other_out_packinfo_txt);
		showMsgTxg = findViewById(R.id.other_out_showmsg_txt);
		packEdit = findViewById(R.id.other_out_pack_edit);
		clearOutBtn = findViewById(R.id.clear_out_btn);
		backup_edit = findViewById(R.id.backup_edit);
		btn_speech = findViewById(R.id.btn_speech);

		outTypeTxt = findViewById(R.id.out_type_txt);
		outTypeValue = findViewById(R.id.out_type_value);

		outUserTxt = findViewById(R.id.out_user_txt);
		outUserValue = findViewById(R.id.out_user_value);
		clearOutBtn.setOnClickListener(btnClick);
		subBtn.setOnClickListener(btnClick);
		btn_speech.setOnClickListener(btnClick);
		outTypeBtn.setOnClickListener(btnClick);
		outUserBtn.setOnClickListener(btnClick);

		packEdit.setInputType(ScanEditText.InputType.PICK_ID);
		// A scan only triggers the check and does not submit; empty input is ignored here.
		packEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
			@Override
			public void callBack() {
				String packId = packEdit.getText().toString();
				if (!StringUtil.isEmpty(packId)) {
					CheckPackId(packId);
				}
			}
		});
		packEdit.addTextChangedListener(mTextWatcher);
		loadOutTypeConfig();
		loadUsersConfig();
	}

	private void loadOutTypeConfig() {
		JustRequestUtil.post(this, "/app/wms/otherOut/SetOutTypeAndUser.aspx", "LoadConfig", new ArrayList(), new RequestCallBack() {
			@Override
			public void onSuccess(Object object, String msg) {
				// Each entry gets its position as "index" and an empty "value" before it goes to
				// the picker; for example, the third entry gets index 2.
				config = JSONArray.parseArray(object.toString());
				for (int i = 0; i < config.size(); i++) {
					config.getJSONObject(i).put("index", i);
					config.getJSONObject(i).put("value", "");
				}
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}

	private void loadUsersConfig() {
		JustRequestUtil.post(this, "/app/wms/otherOut/SetOutTypeAndUser.aspx", "LoadCreatorNames", new ArrayList(), new RequestCallBack() {
			@Override
			public void onSuccess(Object object, String msg) {
				users = JSONArray.parseArray(object.toString());
				for (int i = 0; i < users.size(); i++) {
					// Users get only an "index" and no "value" field.
					users.getJSONObject(i).put("index", i);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}

	private IatUtil mIatUtil;

	private void setUpIat() {
		mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onResult(String Result) {
				backup_edit.setText(Result);
			}

		});
	}

	private void initValue() {
		titleTxt.setText("按箱出库");
	}

	private void CheckPackId(final String oullerPackId_Id) {
		if (StringUtil.isEmpty(oullerPackId_Id))
			return;
		// The result of formatPackId is what gets sent; an empty result counts as a bad scan and
		// nothing is posted.
		String key = formatPackId(oullerPackId_Id);
		if (StringUtil.isEmpty(key)) {
			ErpOtherOutActivity.this.showToast("扫描箱号错误");
			return;
		}
		List<Object> datas = new ArrayList<>();
		datas.add(key);
		JustRequestUtil.post(this, "/app/wms/otherOut/workservice.aspx", "CheckPack", datas, new RequestCallBack() {
			@Override
			public void onSuccess(Object object, String messgae) {
				// onDestroy nulls the fields, so a reply that arrives after the screen is gone
				// stops here.
				if (packEdit == null) {
					return;
				}
				String str = object.toString();
				// A reply starting with "e:" in either case, such as "E:box not found", is a
				// rejection delivered as success. It is shown as the message and the scan and
				// remark are cleared for a new box; any other reply is treated as box info.
				if (str.toLowerCase().indexOf("e:") == 0) {
					showMsgTxg.setText(str);
					packEdit.setText("");
					backup_edit.setText("");
					setFocus(packEdit);
				} else {
					showMsgTxg.setText("");
					packInfoTxt.setText(str + "");
				}
				playEnd();
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				// The null checks cover a failure that arrives after onDestroy; when there is no
				// message, a fixed hint text is shown instead.
				if (showMsgTxg != null) {
					if (StringUtil.isEmpty(msg))
						showMsgTxg.setText("验证箱号出错，请检查是否是正确的箱");
					else
						showMsgTxg.setText(msg);
				}
				if (packEdit != null) {
					packEdit.setText("");
				}
				if (packInfoTxt != null) {
					packInfoTxt.setText("");
				}
				setFocus(packEdit);
				playAir();

			}
		});
	}

	/**
	 * Submission reads the pack code straight from the field, so it can run without a prior
	 * CheckPack; empty or unformattable codes stop before any request is made.
	 */
	private void NewOutByPack(final String OuterPackId) {
		if (StringUtil.isEmpty(OuterPackId)) {
			showMsgTxg.setText("箱号不能为空!");
			packEdit.setText("");
			return;
		}
		String key = formatPackId(OuterPackId);
		if (StringUtil.isEmpty(key)) {
			showMsgTxg.setText("箱号扫描错误!");
			packEdit.setText("");
			return;
		}
		// Type and user are taken from the value views that onActivityResult fills, so whatever
		// text they hold is sent, even if nothing was picked.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("packid", key);
		jsonObject.put("remark", backup_edit.getText().toString());
		jsonObject.put("out_type", outTypeValue.getText().toString());
		jsonObject.put("out_user", outUserValue.getText().toString());
		List<Object> datas = new ArrayList<>();
		// The whole object goes to the server as a single JSON string argument.
		datas.add(jsonObject.toJSONString());
		JustRequestUtil.post(this, "/app/wms/otherOut/workservice.aspx", "NewOutByPackJSON", datas, new RequestCallBack() {
			@Override
			public void onSuccess(Object object, String msg) {
				if (packEdit == null) {
					return;
				}
				// Success clears both the scan and the remark so the next box starts fresh, and
				// the server's reply becomes the box info.
				packEdit.setText("");
				backup_edit.setText("");
				showMsgTxg.setText("");
				packInfoTxt.setText(object.toString() + "");
				playEnd();
			}

			@Override
			public void onFailure(int nErrorCode, String strMsg) {
				if (showMsgTxg != null) {
					showMsgTxg.setText(strMsg);
				}
				if (packEdit != null) {
					packEdit.setText("");
				}
				if (packInfoTxt != null) {
					packInfoTxt.setText("");
				}
				setFocus(packEdit);
				// A failure both shows the message in place and raises an error dialog.
				DialogJst.showError(mBaseActivity, strMsg, 3);
				playAir();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 101 and 102 match the type and user picker launches below. The picker
		// returns the chosen entry as a JSON string in the "value" extra, and its "text" is kept.
		// A picker that returns no data changes nothing.
		if (null != data) {
			switch (requestCode) {
				case 101:
					JSONObject select = JSONObject.parseObject(data.getStringExtra("value"));
					outType = select.getString("text");
					outTypeTxt.setText("当前：" + outType);
					outTypeValue.setText(outType);
					break;
				case 102:
					select = JSONObject.parseObject(data.getStringExtra("value"));
					outUser = select.getString("text");
					outUserTxt.setText("当前：" + outUser);
					outUserValue.setText(outUser);
					break;
			}
		}
	}

	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v == clearOutBtn) {
				packEdit.setText("");
			} else if (v == subBtn) {
				String packStr = packEdit.getText().toString();
				NewOutByPack(packStr);
			} else if (v == btn_speech) {
				// Without the record-audio permission, the tap shows a tip whose button asks for
				// it (code 1246) on API 23 and up and then closes the tip; that tap does not start
				// recording.
				if (ContextCompat.checkSelfPermission(ErpOtherOutActivity.this,
						Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
					AlertHelper.showTipDialog(ErpOtherOutActivity.this, "请打开应用录音权限，使用语音输入",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (Build.VERSION.SDK_INT >= 23) {
										requestPermissions(
												new String[]{Manifest.permission.RECORD_AUDIO},
												1246);
									}
									AlertHelper.dismissTipDialog();
								}
							});
				} else {
					mIatUtil.ofSpeechRecord();
				}
			} else if (v == outTypeBtn) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("title", "选择出库类型");
				// The picker gets the list as JSON and reports back to onActivityResult under code
				// 101.
				bundle.putString("menuJson", config == null ? "" : config.toJSONString());
				intent.setClass(ErpOtherOutActivity.this, ErpResultListActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 101);
			} else if (v == outUserBtn) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("title", "选择出入库人员");
				bundle.putString("menuJson", users == null ? "" : users.toJSONString());
				intent.setClass(ErpOtherOutActivity.this, ErpResultListActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 102);
			}
		}
	};
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear button is shown only while the pack field has text; INVISIBLE keeps its
			// layout space.
			if (s.toString().length() < 1) {
				if (s == packEdit.getEditableText()) {
					clearOutBtn.setVisibility(View.INVISIBLE);
				}
			} else {
				if (s == packEdit.getEditableText()) {
					clearOutBtn.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		backBtn = null;
		subBtn = null;
		titleTxt = null;
		packInfoTxt = null;
		showMsgTxg = null;
		packEdit = null;
		clearOutBtn = null;
		// The speech helper is released before the layout is swapped out.
		mIatUtil.ofDestroy();
		setContentView(new View(getBaseContext()));
		super.onDestroy();
	}

}
