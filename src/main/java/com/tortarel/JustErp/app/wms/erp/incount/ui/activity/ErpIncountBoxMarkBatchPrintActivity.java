/*
 * Screen for batch-printing box marks: the user scans a starting box mark, enters a count, and the
 * server creates that many packs and returns printer commands. The box-mark field's Enter moves
 * focus to the count field, whose handler checks the count and moves focus to the print button.
 * printInfo reads the saved PrinterSetting JSON, checks the count again, calls the server and
 * sends the commands to the printer stored under "PACK". If no printer is configured, setPrinter
 * offers to open the print settings screen.
 */
package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.printset.ErpPrintSettinActivity;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErpIncountBoxMarkBatchPrintActivity extends ErpBaseActivity {

	private TextView titleTxt, scanTxt, msgTxt;
	private EditText boxPackEdit, boxNumEdit;
	private Button printBtn, resetBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_incount_boxmark_batch_print);
		initComponse();
		initValue();
	}

	private void initValue() {
		titleTxt.setText("批量打印箱唛");
		setFocus(boxPackEdit);
	}

	/**
	 * Shared listener for both buttons; reset clears the inputs only inside the confirmation
	 * handler, so nothing changes until the user confirms.
	 */
	View.OnClickListener btnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == resetBtn) {
				DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？",
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								boxPackEdit.setText("");
								boxNumEdit.setText("");
								setFocus(boxPackEdit);
							}
						});
			} else if (v == printBtn) {
				printInfo();
			}
		}
	};

	private void initComponse() {
		titleTxt = (TextView) findViewById(R.id.top_title);
		scanTxt = (TextView) findViewById(R.id.mark_print_scan_text);
		msgTxt = (TextView) findViewById(R.id.send_result_text);
		resetBtn = (Button) findViewById(R.id.mark_print_reset);
		printBtn = (Button) findViewById(R.id.mark_print_confirm_btn);
		boxPackEdit = (EditText) findViewById(R.id.mark_print_start_pack_edit);
		boxNumEdit = (EditText) findViewById(R.id.mark_print_batch_num_edit);

		resetBtn.setOnClickListener(btnClick);
		printBtn.setOnClickListener(btnClick);

		addEditChangTextListener(boxPackEdit);

		addEditChangNumTextListener(boxNumEdit);
		// Count check run by setNumEditView's handler: a non-numeric value is cleared, and a value
		// at or above mSp.getSkuQtyLimit() must be confirmed first; the accepted range is 1 to 100
		// inclusive, so 100 passes while 0 and 101 clear the field.
		setNumEditView(boxNumEdit, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String value = boxNumEdit.getText().toString().trim();
				if (StringUtil.isQty(value)) {
					final int num = StringUtil.toInt(value);
					if (num >= mSp.getSkuQtyLimit()) {
						DialogJst.sendConfrimMessage(mBaseActivity,
								"数量超过预设值，是否确认输入准确？", new Handler() {
									@Override
									public void handleMessage(Message msg) {
										// Even after confirmation the 1 to 100 range still
										// applies, so confirming 150 still clears it.
										if (num > 100 || num < 1) {
											boxNumEdit.setText("");
											showToast("请先输入数量必须小于100大于1");
										} else {
											setFocus(printBtn, true);
											playEnd();
										}
									}
								}, new Handler() {
									@Override
									public void handleMessage(Message msg) {
										boxNumEdit.setText("");
									}
								});
					} else {
						if (num > 100 || num < 1) {
							boxNumEdit.setText("");
							showToast("请先输入数量必须小于100大于1");
						}else{
							setFocus(printBtn, true);
							playEnd();
						}
						
					}
				} else {
					boxNumEdit.setText("");
					showToast("请输入正确的数量");
				}
			}
		});

		boxPackEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Returns true for every editor action, so the event is consumed whether
						// or not it was Enter.
						if (isKeyEnter(actionId, event)) {
							String boxMark = boxPackEdit.getText().toString()
									.trim();
							// A leading dot is stripped and written back, e.g. ".A123" becomes
							// "A123".
							if (boxMark.startsWith(".")) {
								boxMark = boxMark.substring(1);
								boxPackEdit.setText(boxMark);
							}
							// Focus moves to the count either way; only a non-empty mark also
							// calls playEnd.
							if (!StringUtil.isEmpty(boxMark)) {
								setFocus(boxNumEdit);
								playEnd();
							} else {
								setFocus(boxNumEdit);
							}
						}
						return true;
					}
				});
	}

	private void printInfo() {
		JSONObject printObjs = new JSONObject();
		// PrinterSetting is a JSON object keyed by print type, and each entry's "id" is copied; a
		// missing or empty setting leaves printObjs empty, so the printer prompt opens before any
		// request is sent.
		String printerSetting = AppConfig.getMapVal("PrinterSetting");
		if (!StringUtil.isEmpty(printerSetting)) {
			JSONObject printSetting = JSONObject.parseObject(printerSetting);
			for (String key : printSetting.keySet()) {
				JSONObject o = printSetting.getJSONObject(key);
				printObjs.put(key, o.getInteger("id"));
			}
		}
		if (printObjs.size() < 1) {
			setPrinter("打印尚未设置，是否现在设置打印机！");
			return;
		}
		String boxMark = boxPackEdit.getText().toString().trim();
		String num = boxNumEdit.getText().toString().trim();
		// The count is checked again because the print button can be pressed without passing the
		// count field's handler.
		if (!StringUtil.isQty(num) || StringUtil.toInt(num) > 100
				|| StringUtil.toInt(num) < 1) {
			showToast("请先输入数量必须小于100大于1");
			setFocus(boxNumEdit);
			return;
		}

		// Parameter order is box mark then count, as the server command receives them.
		List<Object> params = new ArrayList<Object>();
		params.add(boxMark);
		params.add(num);

		CommonRequest.getCommonRequest("/app/wms/ToPack/ToPack.aspx",
				"NewPacksAndGetEmptyPackCmd", params, this, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Bundle vs = msg.getData();
						try {
							boolean b = vs.getBoolean("IsSuccess");
							if (b) {
								// On success, returnValue is a JSON array whose elements each
								// carry a "Cmd" print string.
								JSONArray o = JSONArray.parseArray(vs
										.getString("returnValue"));
								
								// The setting is read again here, and only the "PACK" entry's ip
								// and port are used.
								JSONObject printObjs = JSONObject.parseObject(AppConfig.getMapVal("PrinterSetting"));
								
								if(printObjs != null)
								{
									
									if (printObjs.containsKey("PACK")) {
										JSONObject path = printObjs
												.getJSONObject("PACK");

										Map<String, TaskPrint> taskList = new HashMap<String, TaskPrint>();
										// 按打印机 IP 合并打印指令
										for (int i = 0; i < o.size(); i++) {
											JSONObject r = o.getJSONObject(i);
											TaskPrint task = new TaskPrint();
											task.ip = path.getString("ip");
											task.printCode = r
													.getString("Cmd");
											task.port = path
													.getIntValue("port");

											TaskPrint oTask = new TaskPrint();

											// The first command for an IP creates a task with an
											// empty printCode, and later commands are appended to
											// its dataList. Every task takes the same PACK ip, so
											// three returned commands become one task with three
											// entries, and an empty array yields no task.
											if (taskList.containsKey(task.ip)) {
												TaskPrint tmp = taskList
														.get(task.ip);
												tmp.dataList.add(task.printCode);
											} else {
												oTask.ip = task.ip;
												oTask.port = task.port;
												oTask.printCode = "";
												oTask.dataList
														.add(task.printCode);
												taskList.put(task.ip, oTask);
											}
										}

										// startPrint is called once per merged task, so each
										// printer gets all its commands together.
										for (String key : taskList.keySet()) {
											TaskPrint value = taskList.get(key);
											ServicesPrint.startPrint(
													mBaseContext, value);
										}

										// Focus returns to the box mark for the next batch; the
										// inputs keep their values.
										setFocus(boxPackEdit);

									} else {
										setPrinter("打印尚未设置，是否现在设置打印机！");
									}
								
								}
								else
								{
									setPrinter("打印尚未设置，是否现在设置打印机！");
								}

							} else {
								// Server failure shows errorMsg; a parse or lookup exception in
								// this block is shown by the catch below.
								DialogJst.showError(mBaseActivity,
										vs.getString("errorMsg"),
										3);
							}
						} catch (Exception ex) {
							DialogJst.showError(mBaseActivity, ex,
									4);
						}
					}
				});
	}

	/**
	 * The confirm button opens ErpPrintSettinActivity with an empty bundle and the right-to-left
	 * slide animation; cancel only dismisses.
	 */
	private void setPrinter(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage(message);
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int i) {
				Intent item = new Intent();
				Bundle bundle = new Bundle();
				item.setClass(ErpIncountBoxMarkBatchPrintActivity.this,
						ErpPrintSettinActivity.class);
				item.putExtras(bundle);
				startActivity(item);
				overridePendingTransition(R.anim.anim_from_right,
						R.anim.anim_to_left);
				d.dismiss();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int i) {
				d.dismiss();
			}
		});

		dialog.create().show();
	}

	@Override
	protected void onDestroy() {
		// View references are dropped and the content is replaced with a blank View before
		// super.onDestroy().
		titleTxt = null;
		boxPackEdit = null;
		boxNumEdit = null;
		resetBtn = null;
		printBtn = null;
		msgTxt = null;
		setContentView(new View(getBaseContext()));
		super.onDestroy();
	}
}
