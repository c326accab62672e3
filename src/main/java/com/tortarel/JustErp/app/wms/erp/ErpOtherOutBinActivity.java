/*
 * Runs a handheld screen that takes stock out of one bin or pack: the user scans a bin code, then
 * item codes and quantities, and the collected lines are posted as one outbound record. checkBin
 * loads the bin's per-item stock into binItemsSet, and falls back to a pack lookup in
 * changePackInfoPost when the code is not a bin. setSku resolves each scanned code into
 * currentScan, and SetQty merges its quantity into itemsSet, while submitScan carries the bin, the
 * serial-number mode and the running total. Each remote call goes through JustRequestUtil.post
 * with an endpoint path, a command name and an argument list, and its callback updates the shared
 * fields and moves focus. The out-type and user choices come back through onActivityResult,
 * confirm() sends everything, and reLoadScanInfo then clears state for the next run.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.BinInfo;
import com.tortarel.JustErp.app.wms.model.BinSkuItem;
import com.tortarel.JustErp.app.wms.model.ScanInfo;
import com.tortarel.JustErp.app.wms.model.UnlockModel;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.utils.AlertHelper;
import com.tortarel.JustErp.lib.utils.NeatKeyMap;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.util.ArrayList;
import java.util.List;

public class ErpOtherOutBinActivity extends ErpBaseActivity {

	private TextView titleTxt;
	private EditText binEdit;// 仓位
	private EditText skuEdit;// 商品编码
	private EditText numEdit;// 数量
	private EditText backup_edit;// 备注
	private ImageView btn_speech;// 语音
	private TextView unLockQtyTxt;// 共享库存式样
	private TextView totalInfoTxt; // 总量
	private TextView shareTxt;// 共享库存式样
	private Button submitBtn;// 确认按钮
	private Button resetBtn;// 重置按钮
	private TextView subPackQtyText; // 捆绑数量
	private TextView outTypeTxt; // 出库类型-式样
	private TextView outTypeValue; // 出库类型-值
	private TextView outUserTxt; // 出入库人员-式样
	private TextView outUserValue; // 出入库人员-值
	private View qtyLayout;// 数量输入布局
	private View outTypeBtn;// 出库类型选择
	private View outUserBtn;// 出入库人员选择
	private IatUtil mIatUtil;

	/**
	 * Item resolved by setSku that has no quantity yet; it is null between scans, and SetQty and
	 * checkMaxQty treat null as no pending item.
	 */
	private BinSkuItem currentScan = null;
	/**
	 * Payload that confirm() serializes; setSku treats is_sku_sn == -1 as not yet fixed and locks
	 * it to the first accepted item's mode.
	 */
	private ScanInfo submitScan = new ScanInfo();

	/**
	 * 唯一码列表
	 */
	private List<String> mSkuSns = new ArrayList<String>();
	/**
	 * 商品列表
	 */
	private NeatKeyMap<String, BinSkuItem> itemsSet = new NeatKeyMap<String, BinSkuItem>();
	/**
	 * 仓位商品列表
	 */
	private NeatKeyMap<String, BinSkuItem> binItemsSet = new NeatKeyMap<String, BinSkuItem>();

	/**
	 * Set from the picker results, but confirm() reads the submitted values from outTypeValue and
	 * outUserValue.
	 */
	private String outType;
	private String outUser;
	/**
	 * Quantity at or above which manual entry asks for confirmation; when AUTO_MAX_NUMBER is empty
	 * it is 999999, and a non-numeric setting makes Integer.valueOf throw.
	 */
	private int max;// 录入上限
	/**
	 * Rows from LoadConfig, each tagged with its position under "index", and passed as menuJson to
	 * the type picker.
	 */
	private JSONArray config;// 出库类型
	private JSONArray users;// 出入库人员

	/**
	 * True only right after a code is picked from the code list (request 105), so the next setSku
	 * skips the multi-code prompt; setSku resets it once that check passes.
	 */
	private boolean isChooseSkuCode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_other_out_bin);
		setUpIat();
		initComponse();
		// initValue runs after initComponse because it writes titleTxt and qtyLayout, which are
		// looked up there.
		initValue();
	}

	private void initValue() {
		max = TextUtils.isEmpty(mSp.getJustSetting("AUTO_MAX_NUMBER")) ? 999999
				: Integer.valueOf(mSp.getJustSetting("AUTO_MAX_NUMBER"));
		titleTxt.setText("按仓位出库");
		// In per-each mode the quantity box is hidden and setSku books one unit (or the pack size)
		// per scan instead.
		qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);
	}

	private void initComponse() {
		qtyLayout = findViewById(R.id.otherout_bin_num_layout);
		outTypeBtn = findViewById(R.id.out_type_select_btn);
		outUserBtn = findViewById(R.id.out_user_select_btn);
		titleTxt = (TextView) findViewById(R.id.top_title);
		totalInfoTxt = (TextView) findViewById(R.id.otherout_bin_info_txt);
		shareTxt = (TextView) findViewById(R.id.otherout_bin_share_txt);
		unLockQtyTxt = (TextView) findViewById(R.id.otherout_bin_share_txt);

		submitBtn = (Button) findViewById(R.id.otherout_submit_btn);
		resetBtn = (Button) findViewById(R.id.reset_btn);
		binEdit = (EditText) findViewById(R.id.otherout_bin_edit);
		skuEdit = (EditText) findViewById(R.id.otherout_bin_no_edit);
		numEdit = (EditText) findViewById(R.id.otherout_bin_num_edit);
		subPackQtyText = (TextView) findViewById(R.id.txt_SubPackQty);

		backup_edit = (EditText) findViewById(R.id.backup_edit);
		btn_speech = (ImageView) findViewById(R.id.btn_speech);

		outTypeTxt = (TextView) findViewById(R.id.out_type_txt);
		outTypeValue = (TextView) findViewById(R.id.out_type_value);
		outUserTxt = (TextView) findViewById(R.id.out_user_txt);
		outUserValue = (TextView) findViewById(R.id.out_user_value);

		submitBtn.setOnClickListener(btnClick);
		resetBtn.setOnClickListener(btnClick);
		btn_speech.setOnClickListener(btnClick);
		outTypeBtn.setOnClickListener(btnClick);
		outUserBtn.setOnClickListener(btnClick);

		addEditChangTextListener(binEdit);
		addEditChangTextListener(skuEdit);
		addEditChangNumTextListener(numEdit);

		// Only the bin and item fields react to Enter; quantity entry is handled by the handler
		// given to setNumEditView.
		skuEdit.setOnEditorActionListener(mEditActionListener);
		binEdit.setOnEditorActionListener(mEditActionListener);

		zhuTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value returned by switchByeach decides the layout: true hides the quantity
				// box, as in per-each mode.
				if (switchByeach()) {
					qtyLayout.setVisibility(View.GONE);
				} else {
					qtyLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		// Handles a confirmed quantity entry: it rejects empty or non-numeric text, then
		// multiplies by the pack size shown in subPackQtyText when ProducedBatchSkuPack is on;
		// e.g. entry 3 with "X 6" passes 18 to SetQty.
		setNumEditView(numEdit, new Handler() {
			public void handleMessage(android.os.Message msg) {
				final String value = numEdit.getText().toString();
				if (StringUtil.isEmpty(value) || !StringUtil.isNumeric(value)) {
					showToast(R.string.err_number);
					return;
				}
				// At or above max the user must confirm; the yes path computes the same product as
				// below, and the no path only clears the box. With the default max, an entry of
				// 999999 already asks.
				if (Integer.valueOf(value) >= max) {
					DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？",
							new Handler() {
								public void handleMessage(android.os.Message msg) {
									int qty = StringUtil.toInt(value);
									if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
											&& subPackQtyText.getText().length() > 0)
										qty = qty
												* Integer.parseInt(subPackQtyText.getText().toString()
												.replace("X ", ""));
									SetQty(qty);
								};
							}, new Handler(){
								public void handleMessage(android.os.Message msg) {
									numEdit.setText("");
								}
							});
					return;
				}
				int qty = StringUtil.toInt(value);
				if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
						&& subPackQtyText.getText().length() > 0)
					qty = qty
						* Integer.parseInt(subPackQtyText.getText().toString()
						.replace("X ", ""));
				SetQty(qty);
			};
		});

		numEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

		// reLoadScanInfo resets the fields and focuses the bin field; the two config loads that
		// follow run independently, in no set order.
		reLoadScanInfo();
		loadOutTypeConfig();
		loadUsersConfig();
	}

	/**
	 * 加载出库类型
	 */
	private void loadOutTypeConfig() {
		String Url = "/app/wms/otherOut/SetOutTypeAndUser.aspx";
		String CmdName = "LoadConfig";
		List<Object> ArgList = new ArrayList<Object>();
		JustRequestUtil.post(this, Url, CmdName, ArgList, new RequestCallBack() {
			@Override
			public void onSuccess(Object obj, String Msg) {
				// The response is parsed as a JSON array; each element gets its position stored as
				// "index" before the picker can use it.
				config = JSONArray.parseArray(obj.toString());
				for (int i = 0; i < config.size(); i++) {
					config.getJSONObject(i).put("index", i);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}

	/**
	 * 加载出入库人员
	 */
	private void loadUsersConfig() {
		String Url = "/app/wms/otherOut/SetOutTypeAndUser.aspx";
		String CmdName = "LoadCreatorNames";
		List<Object> ArgList = new ArrayList<Object>();
		JustRequestUtil.post(this, Url, CmdName, ArgList, new RequestCallBack() {
			@Override
			public void onSuccess(Object obj, String Msg) {
				// Users are tagged with "index" the same way as the out-type rows.
				users = JSONArray.parseArray(obj.toString());
				for (int i = 0; i < users.size(); i++) {
					users.getJSONObject(i).put("index", i);
					if (config != null && i < config.size()) {
						config.getJSONObject(i).put("value", "");
					}
				}
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}

	private void setUpIat() {
		mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
			@Override
			public void onResult(String parse) {
				// Recognized speech replaces the remark text rather than appending to it.
				backup_edit.setText(parse);
			}

			@Override
			public void onError(String errorMsg) {
			}
		});
	}

	/**
	 * Fresh collections and a new ScanInfo are assigned instead of clearing the old ones, so
	 * nothing from the previous run carries over.
	 */
	private void reLoadScanInfo() {
		binEdit.setText("");
		skuEdit.setText("");
		numEdit.setText("");
		cleanSkuInfo();
		totalInfoTxt.setText("");
		backup_edit.setText("");
		shareTxt.setText("");
		itemsSet = new NeatKeyMap<String, BinSkuItem>();
		binItemsSet = new NeatKeyMap<String, BinSkuItem>();
		currentScan = null;
		submitScan = new ScanInfo();
		mSkuSns = new ArrayList<String>();
		setFocus(binEdit);
	}

	/**
	 * Treats the scanned code as a pack id: only qty and sku_id are read from each element of
	 * "items", and each is put into binItemsSet by sku id, so a repeated sku id overwrites the
	 * earlier entry.
	 */
	private void changePackInfoPost(final String argValue) {
		String CmdName = "GetPackInfo";
		List<Object> ArgList = new ArrayList<Object>();
		String Url = "/app/wms/Pack/MovePack.aspx";
		ArgList.add(argValue);

		JustRequestUtil.post(this, Url, CmdName, ArgList, new RequestCallBack() {
			@Override
			public void onSuccess(Object obj, String Msg) {
				try {
					JSONObject qObj = JSONObject.parseObject(obj.toString());
					// A null parse result is reported as a parse failure and leaves the bin unset,
					// so the user scans again.
					if (qObj == null) {
						DialogJst.showError(mBaseActivity,
								"返回信息解析失败，请重新扫描商品。[GetPackInfo]",
								4);
						return;
					}
					JSONArray items = qObj.getJSONArray("items");
					BinInfo binInfo = new BinInfo();
					binInfo.bin_id = qObj.getString("pack_id");
					binInfo.items = new ArrayList<BinSkuItem>();
					// A response without "items" throws here, and the catch below shows it as an
					// error.
					for (int i = 0; i < items.size(); i++) {
						JSONObject itemObj = (JSONObject) items.get(i);
						BinSkuItem item = new BinSkuItem();
						item.qty = itemObj.getIntValue("qty");
						item.sku_id = itemObj.getString("sku_id");
						item.skusns = new ArrayList<String>();
						binInfo.items.add(item);
						binItemsSet.put(item.sku_id, item);
					}
					// The bin recorded for submission is the scanned code itself, not the pack_id
					// from the reply.
					submitScan.bin = argValue;
					setFocus(skuEdit);
					subPackQtyText.setText("");
					subPackQtyText.setVisibility(View.GONE);
				} catch (Exception e) {
					DialogJst.showError(mBaseActivity, e, 4);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				// Clearing the bin field makes the submit button refuse until a valid bin or pack
				// is scanned.
				binEdit.setText("");
				DialogJst.showError(mBaseActivity, msg, 3);
			}
		});
	}

	/**
	 * Looks the code up as a bin via CheckBinNew; on success each of its items is merged into
	 * binItemsSet by sku id, and focus moves to the item field.
	 */
	private void checkBin(final String ScanBin) {
		List<Object> ArgList = new ArrayList<Object>();
		ArgList.add(ScanBin);
		String Url = "/app/wms/OutCount/OutCount.aspx";
		String CmdName = "CheckBinNew";
		JustRequestUtil.post(this, Url, CmdName, ArgList,
				new RequestCallBack<BinInfo>() {
					@Override
					public void onSuccess(BinInfo binInfo, String Msg) {
						for (BinSkuItem item : binInfo.items) {
							binItemsSet.put(item.sku_id, item);
						}
						submitScan.bin = ScanBin;
						setFocus(skuEdit);
						subPackQtyText.setText("");
						subPackQtyText.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(int code, String msg) {
						// 不是仓位时按箱号查询
						changePackInfoPost(ScanBin);
					}
				});
	}

	/**
	 * Snapshots itemsSet into submitScan and stops with a toast when it is empty; the remark, type
	 * and user are read from the views and the whole ScanInfo goes as one JSON string argument.
	 */
	private void confirm() {
		submitScan.items = new ArrayList<BinSkuItem>(itemsSet.values());
		if (submitScan.items.size() == 0) {
			showToast("暂无填写数据");
			return;
		}
		submitScan.remark = backup_edit.getText().toString();
		submitScan.out_type = outTypeValue.getText().toString();
		submitScan.out_user = outUserValue.getText().toString();
		String Url = "/app/wms/OtherInOut/OtherOutCount.aspx";
		String CmdName = "NewOtherOutByBin";
		List<Object> ArgList = new ArrayList<Object>();
		ArgList.add(JSON.toJSONString(submitScan));
		JustRequestUtil.post(this, Url, CmdName, ArgList, new RequestCallBack() {
			@Override
			public void onSuccess(Object obj, String Msg) {
				String message = obj.toString();
				// A reply starting with "e:" in any case counts as an error even on the success
				// path; anything else resets the screen and plays the success notice.
				if (message.toLowerCase().indexOf("e:") == 0) {
					DialogJst.showError(mBaseActivity, message, 3);
				} else {
					reLoadScanInfo();
					playEnd(null, "出库成功！");
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				DialogJst.showError(mBaseActivity, msg, 3);
			}
		});
	}

	/**
	 * Resolves a scanned code and books it or waits for a quantity; the checks run in order (code
	 * choice, stock in bin, serial mode, remaining limit), and each failure clears the item field
	 * and pack label.
	 */
	private void setSku(final String scanskuid) {
		try {
			CommonRequest.getSkuInfo(scanskuid, this, new Handler() {
				public void handleMessage(Message msg) {
					AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
					if (ajaxInfo.IsSuccess) {
						SkuInfo skuinfo = (SkuInfo) ajaxInfo.Obj;
						// More than one matching code opens ErpSkuListActivity (request 105); the
						// field is cleared, and onActivityResult calls back into setSku with the
						// chosen id.
						if (skuinfo.skuCodeItems != null
								&& skuinfo.skuCodeItems.size() > 1
								&& !isChooseSkuCode) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("skuCodeItems",
									skuinfo.skuCodeItems.toJSONString());
							intent.putExtras(bundle);
							intent.setClass(
									ErpOtherOutBinActivity.this,
									ErpSkuListActivity.class);
							startActivityForResult(intent, 105);
							setFocusAndSetText(skuEdit, "");
							return;
						} else
							isChooseSkuCode = false;
						// An item with no stock entry in a loaded bin is refused; when no bin
						// stock is loaded, checkExist lets any item through.
						if (!checkExist(skuinfo.SkuId)) {
							showToast("当前仓位不存在该商品!");
							skuEdit.setText("");
							setFocus(skuEdit);
							subPackQtyText.setText("");
							subPackQtyText.setVisibility(View.GONE);
							return;
						}
						// Serial and non-serial items cannot be mixed: after a serial item sets
						// is_sku_sn to 1, a non-serial scan (0) is rejected.
						int IsSkuSN = skuinfo.IsSkuSN ? 1 : 0;
						if (submitScan.is_sku_sn == -1) {
							submitScan.is_sku_sn = IsSkuSN;
						} else if (submitScan.is_sku_sn != IsSkuSN) {
							showToast("唯一码和非唯一码不能混合扫，请确认!");
							skuEdit.setText("");
							setFocus(skuEdit);
							subPackQtyText.setText("");
							subPackQtyText.setVisibility(View.GONE);
							return;
						}
						currentScan = new BinSkuItem();
						currentScan.sku_id = skuinfo.SkuId;
						// checkMaxQty(1) returning a value means not even one more unit fits under
						// the bin quantity.
						if (checkMaxQty(1) > -1) {
							showToast("当前商品本次出库数量达到上限！");
							skuEdit.setText("");
							setFocus(skuEdit);
							subPackQtyText.setText("");
							subPackQtyText.setVisibility(View.GONE);
							return;
						}
						// The serial text is recorded in currentScan and mSkuSns before any
						// quantity is accepted, so checkSnDup sees it at once.
						if (skuinfo.IsSkuSN) {
							currentScan.skusns.add(skuinfo.srcScanTxt);
							mSkuSns.add(skuinfo.srcScanTxt);
						}
						// The shared-stock lookup gets the raw scanned code, not the resolved
						// SkuId.
						getUnlockQty(scanskuid);
						showSkuInfo(skuinfo);
						// Non-serial items outside per-each mode use a quantity carried by the
						// scanned code when it is positive; otherwise the screen waits for typed
						// entry.
						if (!skuinfo.IsSkuSN && !isByEach) {
							if (skuinfo.scanQty > 0) {
								SetQty(skuinfo.scanQty);
							} else {
								setFocus(numEdit);
								numEdit.setText("");
								if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
										&& skuinfo.SubPackQty > 0) {
									// Leaving the SkuId in the item field makes the submit button
									// report unsaved data until a quantity is entered.
									skuEdit.setText(skuinfo.SkuId);
									subPackQtyText.setVisibility(View.VISIBLE);
									subPackQtyText.setText("X " + skuinfo.SubPackQty);
								} else {
									subPackQtyText.setVisibility(View.GONE);
									subPackQtyText.setText("");
								}
							}
						} else {
							// Serial items and per-each mode book one unit, or the whole pack size
							// when ProducedBatchSkuPack is on; SetQty then rejects any quantity
							// other than 1 for a serial item.
							int Qty = 1;
							if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
								&& skuinfo.SubPackQty > 0) {
								// 套装商品一并处理
								Qty = skuinfo.SubPackQty;
							}
							SetQty(Qty);
						}
					} else {
						DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg,
								3);
						skuEdit.setText("");
						setFocus(skuEdit);
						subPackQtyText.setText("");
						subPackQtyText.setVisibility(View.GONE);
					}
				}
			});
		} catch (Exception ex) {
			DialogJst.showError(mBaseActivity, ex, 4);
		}
	}

	/**
	 * 获取共享库存
	 */
	private void getUnlockQty(String skuId) {
		String Url = "/app/wms/Combine.aspx";
		String CmdName = "GetUnLockQty";
		List<Object> ArgList = new ArrayList<Object>();
		ArgList.add(skuId);
		JustRequestUtil.post(this, Url, CmdName, ArgList, new RequestCallBack() {
			@Override
			public void onSuccess(Object obj, String Msg) {
				try {
					JSONArray array = JSONArray.parseArray(obj.toString());
					if (array != null && array.size() > 0) {
						UnlockModel unlockModel = JSON.parseObject(
								array.get(0).toString(), UnlockModel.class);
						if (unlockModel != null) {
							unLockQtyTxt.setText(String
									.valueOf(unlockModel.getUnlock_qty()));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}

	/**
	 * The checks run in a fixed order: remaining limit, serial quantity of 1, then a pending item.
	 * Because checkMaxQty returns -1 when currentScan is null, a missing item falls through to the
	 * third check.
	 */
	private void SetQty(int qty) {
		int max = checkMaxQty(qty);
		if (max > -1) {
			numEdit.setText("");
			setFocus(numEdit);
			showToast("请填写正确的数量，该商品剩余可出库" + max + "件");
			return;
		}
		if (submitScan.is_sku_sn == 1 && qty != 1) {
			showToast("唯一码数量必须是1");
			numEdit.setText("1");
			setFocus(numEdit);
			return;
		}
		if (currentScan == null) {
			showToast("尚未获取商品");
			skuEdit.setText("");
			setFocus(skuEdit);
			subPackQtyText.setText("");
			subPackQtyText.setVisibility(View.GONE);
			return;
		}
		currentScan.qty = qty;
		// SumQty is kept apart from itemsSet and feeds the total label; it only grows until
		// reLoadScanInfo replaces submitScan.
		submitScan.SumQty += qty;
		// A repeat of the same sku merges into the existing line: with A at 2 and a new A of 3,
		// the line becomes 5 and its serials are appended.
		if (itemsSet.get(currentScan.sku_id) != null) {
			BinSkuItem oldscan = itemsSet.get(currentScan.sku_id);
			oldscan.qty += currentScan.qty;
			for (String sn : currentScan.skusns)
				oldscan.skusns.add(sn);
		} else {
			itemsSet.put(currentScan.sku_id, currentScan);
		}
		// Clearing the pending item makes a second quantity entry without a new scan end at the
		// no-item toast.
		currentScan = null;
		skuEdit.setText("");
		numEdit.setText("");
		setFocus(skuEdit);
		subPackQtyText.setText("");
		subPackQtyText.setVisibility(View.GONE);
		totalInfoTxt.setText(String.valueOf(submitScan.SumQty));
		Toast.makeText(ErpOtherOutBinActivity.this, "添加成功!", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reports a duplicate only in serial mode; before the first item fixes the mode, is_sku_sn is
	 * not 1 and no scan counts as a duplicate.
	 */
	private boolean checkSnDup(String sn) {
		if (submitScan.is_sku_sn != 1)// 非唯一码
			return false;
		if (!mSkuSns.contains(sn))// 新的唯一码 不重复
			return false;
		return true;
	}

	/**
	 * With no bin stock loaded, every item passes; otherwise the item needs an entry with a
	 * quantity above zero.
	 */
	private boolean checkExist(String sku_id) {
		if(binItemsSet.size() == 0)
			return true;
		return binItemsSet.size() > 0 && binItemsSet.get(sku_id) != null
				&& binItemsSet.get(sku_id).qty > 0;
	}

	/**
	 * Returns -1 when qty fits, else the remaining quantity. For a bin qty of 5 with 3 already
	 * booked, the rest is 2: qty 3 returns 2 and qty 2 returns -1. Without a bin entry the rest
	 * starts at 10000, and a negative qty always returns the rest.
	 */
	private int checkMaxQty(int qty) {
		// 尚未获取商品时交由调用方处理
		if (currentScan == null)
			return -1;
		int restQty = 10000;
		if(!StringUtil.isEmpty(currentScan.sku_id) && binItemsSet.get(currentScan.sku_id) != null){
			restQty = binItemsSet.get(currentScan.sku_id).qty;
		}
		if(!StringUtil.isEmpty(currentScan.sku_id) && itemsSet.get(currentScan.sku_id) != null){
			restQty -= itemsSet.get(currentScan.sku_id).qty;
		}
		if (qty < 0)
			return restQty;
		else if (qty > restQty)
			return restQty;
		return -1;
	};

	/**
	 * On Enter, the item field is formatted, checked for a repeated serial and resolved through
	 * setSku, and the bin field goes to checkBin; returning true consumes the event in every case.
	 */
	TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (isKeyEnter(actionId, event)) {
				v.getText().toString();
				if (v.getId() == skuEdit.getId()) {
					String sku = Utility.formatSkuEx(skuEdit);
					if (checkSnDup(sku)) {
						showToast("该唯一码[" + sku + "]已扫描!");
						skuEdit.setText("");
						setFocus(skuEdit);
						subPackQtyText.setText("");
						subPackQtyText.setVisibility(View.GONE);
					}
					// 检查商品
					else
						setSku(sku);
				} else if (v.getId() == binEdit.getId()) {
					checkBin(v.getText().toString());
				}
			}
			return true;
		}
	};

	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Submit needs text in the bin field, an empty item field and at least one booked
			// line, and then a confirmation before confirm() runs.
			if (view == submitBtn) {
				if (StringUtil.isEmpty(binEdit.getText().toString())) {
					showToast("请先选择仓位!");
					binEdit.setText("");
					setFocus(binEdit);
					return;
				}
				if (!StringUtil.isEmpty(skuEdit.getText().toString())) {
					showToast("有未保存数据!");
					setFocus(skuEdit);
					subPackQtyText.setText("");
					subPackQtyText.setVisibility(View.GONE);
					return;
				}
				if (itemsSet.size() == 0) {
					showToast("尚未添加商品!");
					skuEdit.setText("");
					setFocus(skuEdit);
					subPackQtyText.setText("");
					subPackQtyText.setVisibility(View.GONE);
					return;
				}
				DialogJst.sendConfrimMessage(mBaseActivity, "确认出库？", new Handler() {
					public void handleMessage(Message msg) {
						confirm();
					};
				});
			} else if (view == resetBtn) {
				DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler(){
					public void handleMessage(Message msg) {
						reLoadScanInfo();
					}
				});
			} else if (view == btn_speech) {
				// Without RECORD_AUDIO a tip dialog explains why; on API 23 and up, tapping it
				// requests the permission with code 1246.
				if (ContextCompat.checkSelfPermission(ErpOtherOutBinActivity.this,
						Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
					AlertHelper.showTipDialog(ErpOtherOutBinActivity.this, "请打开应用录音权限，使用语音输入",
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

			} else if (view == outTypeBtn) { // 选择出库类型
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("title", "选择出库类型");
				// menuJson is only attached once the matching list has loaded; before that the
				// picker opens without it.
				if (config != null && config.size() > 0)
					bundle.putString("menuJson", config.toJSONString());
				intent.setClass(ErpOtherOutBinActivity.this, ErpResultListActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 101);
			} else if (view == outUserBtn) { // 选择出入库人员
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("title", "选择出入库人员");
				if (users != null && users.size() > 0)
					bundle.putString("menuJson", users.toJSONString());
				intent.setClass(ErpOtherOutBinActivity.this, ErpResultListActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 102);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the speech recognizer after the base class has torn down.
		mIatUtil.ofDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent, such as a picker closed without a choice, is ignored; resultCode is not
		// checked.
		if (data == null)
			return;
		switch (requestCode) {
			case 101: // 出库类型
				// The picker returns its choice as JSON, and only its "text" is shown and later
				// submitted.
				outType = JSONObject.parseObject(data.getStringExtra("value")).getString("text");
				outTypeTxt.setText("当前：" + outType);
				outTypeValue.setText(outType);
				break;
			case 102: // 出入库人员
				outUser = JSONObject.parseObject(data.getStringExtra("value")).getString("text");
				outUserTxt.setText("当前：" + outUser);
				outUserValue.setText(outUser);
				break;
			case 105:
				String skuid = data.getStringExtra("skuid");
				if (!StringUtil.isEmpty(skuid)) {
					// The flag is set before setSku so the chosen code is not sent back to the
					// code-list picker again.
					isChooseSkuCode = true;
					skuEdit.setText(skuid);
					setSku(skuid);
				}
				break;
		}
	}

	@Override
	public String getEachTag() {
		return "OUT_COUNT_EACH";
	}
}
