/*
 * Runs the seeding screen: the operator opens a wave, then scans serials, order codes or SKUs, and
 * each scan is matched to an order and sent to the server. A wave can be opened by wave id, carry
 * code, wave bin or serial, and every successful load is parsed by parseSeedWave into
 * mSeedWaveModel. Most later methods read that model, and several dereference it without a null
 * check, so a wave must be loaded first. Scan handling in skuIdEditKeyPress sets mSeedIo and its
 * seeding_item before seedItem posts SeedQty and updates the local counts. When every waiting
 * order is finished, the wave is closed through SeedApiManager and the buttons switch to print and
 * check; an EventBus "finished" string leads to the same final screen state.
 */
package com.tortarel.JustErp.app.wms.erp.seed.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpLookSkuNoSeededActivity;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpLookSkuSeededLastActivity;
import com.tortarel.JustErp.app.wms.erp.seed.manager.SeedApiManager;
import com.tortarel.JustErp.app.wms.erp.seed.manager.SeedUtil;
import com.tortarel.JustErp.common.util.AsyncUtil;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.erp.InoutItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.InoutModel;
import com.tortarel.JustErp.lib.logic.model.erp.SeedModel;
import com.tortarel.JustErp.lib.logic.model.erp.SeedWaveModel;
import com.tortarel.JustErp.lib.logic.model.erp.SkuSnModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.MyLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 播种的主界面
 *
 */
@Deprecated
public class ErpSeed2Activity extends ErpBaseActivity {
	private View waveIdLayout;
	private TextView waveIdTitle;
	/**
	 * Mirrors isForceSeed. Its state is saved under SKUSN_FORCE_SEED_FLAG whenever it changes and
	 * is restored in initValue.
	 */
	private SwitchCompat mSeedSwitch; //保存全局变量，是否强制播种
	private TextView skuIdTxt;
	private TextView skuPropertiesValueTxt;
	private EditText waveIdEdit;
	private TextView skuBinTxt;
	private TextView unSeedQtyTxt;
	private TextView showIsSeedTxt;
	private Button lookSeededBtn;
	private Button lookUnSeededBtn;
	private Button lookIsSeedBtn;
	private EditText skuEdit;
	private EditText qtyEdit;
	private EditText printCodeEdit;
	private Button endPrintBtn;
	private Button finishPrintBtn;
	private Button addPrintBtn;
	private Button endSkuSNBtn;
	private Button gotoCheckBtn;
	private RelativeLayout printCodeLayout;
	private ImageView clearNoBtn;
	/**
	 * Filled from the "waveId" extra only outside serial mode. parseSeedWave overwrites it
	 * whenever a reply carries wave_id. It is sent with the printer and checkout requests and
	 * handed to the seeded-list screen.
	 */
	private String mWaveId = "";
	/**
	 * Every wave load, scan and seed request goes to this path; the three printer setters post to
	 * the pick-wave path instead.
	 */
	private String mCallPath = "/app/wms/wave/seedwave.aspx";
	/**
	 * Null until the first successful load. Later loads reuse and overwrite the same instance
	 * rather than replacing it.
	 */
	private SeedWaveModel mSeedWaveModel;
	/**
	 * Order that receives the next seed. seedItem does nothing while it is null and reads its
	 * seeding_item, so whatever sets this field must also have set that item.
	 */
	private InoutModel mSeedIo = null;
	/**
	 * Serial or order code of the current scan. When it is empty, seedItem builds a serial with
	 * BuildSkuSn instead.
	 */
	private String mSkuSn = "";
	/**
	 * Set only in the forced-seed branch. getSkuSeeded returns an empty list while it is empty.
	 */
	private String mSkuId = "";
	private boolean isForceSeed = false;//是否强制播种
	/**
	 * Nothing in this class sets it to false, so seedItem closes the wave as soon as its last
	 * waiting order finishes.
	 */
	private boolean isAutoFinish = true;//是否自动完成播种
	//region --------------onCreate---------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_seed2);
		// Views must be looked up before initValue writes to them, because initValue may start a
		// wave load straight away.
		initComponse();
		initValue();
		registerPrintBroadcast();
		// Paired with the unregister call in onDestroy; while registered, onMessageEvent receives
		// posted strings.
		EventBus.getDefault().register(this);
	}

	private void initComponse() {
		waveIdLayout = findViewById(R.id.wave_id_layout);
		mSeedSwitch = (SwitchCompat) findViewById(R.id.must_seed_switch);
		skuIdTxt = (TextView) findViewById(R.id.seed_sku_id_text);
		showIsSeedTxt = (TextView) findViewById(R.id.show_is_seed_num);
		skuPropertiesValueTxt = (TextView) findViewById(R.id.seed_sku_propties_value_text);
		skuBinTxt = (TextView) findViewById(R.id.seed_sku_bin_txt);
		unSeedQtyTxt = (TextView) findViewById(R.id.seed_sku_unseed_qty_txt);
		waveIdTitle = (TextView) findViewById(R.id.seed_sku_title);
		waveIdEdit = (EditText) findViewById(R.id.seed_wave_id_edit);

		lookSeededBtn = (Button) findViewById(R.id.look_seeded_btn);
		lookUnSeededBtn = (Button) findViewById(R.id.look_unseeded_btn);
		lookIsSeedBtn = (Button) findViewById(R.id.look_isseed_order_btn);

		skuEdit = (EditText) findViewById(R.id.seed_sku_edit);
		qtyEdit = (EditText) findViewById(R.id.seed_sku_qty_edit);
		printCodeEdit = (EditText) findViewById(R.id.wave_printcode_edit);
		endSkuSNBtn = (Button) findViewById(R.id.seed_end_skusn_btn);

		endPrintBtn = (Button) findViewById(R.id.seed_end_print_btn);
		finishPrintBtn = (Button) findViewById(R.id.seed_finish_print_btn);
		addPrintBtn = (Button) findViewById(R.id.seed_add_print_btn);
		gotoCheckBtn = (Button) findViewById(R.id.seed_goto_check_btn);
		printCodeLayout = (RelativeLayout)findViewById(R.id.wave_printcode_layout);
		clearNoBtn = (ImageView) findViewById(R.id.clear_no_btn);

		lookSeededBtn.setOnClickListener(btnClick);
		lookUnSeededBtn.setOnClickListener(btnClick);
		endSkuSNBtn.setOnClickListener(btnClick);
		endPrintBtn.setOnClickListener(btnClick);
		finishPrintBtn.setOnClickListener(btnClick);
		addPrintBtn.setOnClickListener(btnClick);
		gotoCheckBtn.setOnClickListener(btnClick);
		lookIsSeedBtn.setOnClickListener(btnClick);


		addEditChangTextListener(waveIdEdit);
		addEditChangTextListener(skuEdit);
		addEditChangNumTextListener(qtyEdit);
		// setNumEditView calls back through this handler, which runs numEnter to seed the typed
		// quantity.
		setNumEditView(qtyEdit, new Handler() {
			public void handleMessage(Message m) {
				numEnter();
			}
		});
		waveIdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										   KeyEvent event) {
				// Every editor action is consumed by returning true, even when it is not an enter
				// key.
				if (isKeyEnter(actionId, event))
					waveIdEditKeyPress();
				return true;
			}
		});
		skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (isKeyEnter(actionId, event)) {
					// An input that is empty after formatting is ignored.
					String skuId = Utility.formatSkuId(skuEdit);
					if (skuId.length() > 0)
						skuIdEditKeyPress(skuId);
				}

				return true;
			}
		});
		mSeedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Stored as the string "true" or "false"; initValue compares it
				// case-insensitively.
				isForceSeed = isChecked;
				mSp.putString("SKUSN_FORCE_SEED_FLAG", String.valueOf(isChecked));
			}
		});
		printCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (isKeyEnter(actionId, event)) {
					String s = StringUtil.formatInput(printCodeEdit.getText().toString());
					// Prefix checks run in this order and the first match wins. Only the
					// wave-printer branch clears the field here; SetCheckPrinter clears it in its
					// success handler.
					if (isCheckPrinterKey(s)) {
						SetCheckPrinter(s);
					} else if (isPrinterKey(s)) {
						SetPrinter(s);
					} else if (isWavePrinterKey(s)) {
						SetWavePrinter(s);
						printCodeEdit.setText("");
					} else if (IsCheckKey(s)) {
						setCheck(s);
					} else {
						DialogJst.showError(mBaseActivity, "打印码错误", 1);
					}
				}
				return true;
			}
		});
	}

	/**
	 * Sends [printer, mWaveId] to SetWavePrinter, and the success handler only tells the user to
	 * wait. If building or sending the request throws, the error is shown and focus returns to an
	 * empty SKU field.
	 */
	public void SetWavePrinter(String printer) {
		List<Object> list = new ArrayList<Object>();
		list.add(printer);
		list.add(mWaveId);
		try {
			postString("/app/wms/wave/pickwave.aspx", "SetWavePrinter", list,
					new Handler() {
						public void handleMessage(Message m) {
							DialogJst.showError(mBaseActivity, "请等待打印", 1);
						}
					});
		} catch (Exception e) {
			DialogJst.showError(mBaseActivity, e, 4);
			setFocusAndSetText(skuEdit, "");
		}
	}

	/**
	 * Posts only mWaveId to CheckoutSeed; the printer argument is not put into the request.
	 */
	public void setCheck(final String printer) {
		List<Object> list = new ArrayList<Object>();
		list.add(mWaveId);
		try {
			postString("/app/wms/wave/seedwave.aspx", "CheckoutSeed", list,
					new Handler() {
						public void handleMessage(Message m) {
							DialogJst.showError(mBaseActivity, "执行成功", 1);
						}
					});
		} catch (Exception e) {
			DialogJst.showError(mBaseActivity, e, 4);
			setFocusAndSetText(skuEdit, "");
		}
	}

	/**
	 * Same request shape as SetWavePrinter, sent to the SetPrinter method.
	 */
	public void SetPrinter(String printer) {
		List<Object> list = new ArrayList<Object>();
		list.add(printer);
		list.add(mWaveId);
		try {
			postString("/app/wms/wave/pickwave.aspx", "SetPrinter", list,
					new Handler() {
						public void handleMessage(Message m) {
							DialogJst.showError(mBaseActivity, "请等待打印", 1);
						}
					});
		} catch (Exception e) {
			DialogJst.showError(mBaseActivity, e, 4);
			setFocusAndSetText(skuEdit, "");
		}
	}

	/**
	 * Same request shape as SetPrinter. On success the print-code field is cleared and focused
	 * again before the wait message is shown.
	 */
	public void SetCheckPrinter(String printer) {
		List<Object> list = new ArrayList<Object>();
		list.add(printer);
		list.add(mWaveId);
		try {
			postString("/app/wms/wave/pickwave.aspx", "SetCheckPrinter", list,
					new Handler() {
						public void handleMessage(Message m) {
							setFocusAndSetText(printCodeEdit, "");
							DialogJst.showError(mBaseActivity, "请等待系统将自动验货并打印", 1);
						}
					});
		} catch (Exception e) {
			DialogJst.showError(mBaseActivity, e, 4);
			setFocusAndSetText(skuEdit, "");
		}
	}

	/**
	 * Matches the prefix only in all-upper or all-lower case, so "__Check__x" is rejected.
	 */
	public boolean IsCheckKey(String key) {
		return !StringUtil.isEmpty(key)
				&& (key.startsWith("__CHECK__") || key.startsWith("__check__"));
	}
	/**
	 * Requires more than four characters, so text must follow the prefix: "C---" alone gives false
	 * and "C---12" gives true.
	 */
	public boolean IsCarryCode(String code)
	{
		return !(code == null || code.length() <= 4) && (code.startsWith
				("c---") || code.startsWith("C---"));
	}
	//endregion
	//region --------------num回车键处理,商品数量---------------------------------
	private void numEnter() {
		// StringUtil.isQty decides whether the input is valid. On invalid input focus moves back
		// to the SKU field, not the quantity field.
		String text = StringUtil.formatInput(qtyEdit.getText().toString());
		if (StringUtil.isQty(text)) {
			int qty = StringUtil.toInt(text);
			seedItem(qty);
		} else {
			setErrorInfo("请输入正确的商品数量，值在1~1亿之间");
			setFocus(skuEdit);
		}
	}
	//endregion
	//region --------------const---------------------------------
	private void initValue() {
		setTitle("播种(" + this.mSp.getUserName() + ")");
		Bundle extras = getIntent().getExtras();
		// The quantity defaults to 1 when order codes or serials are on, or when quantity seeding
		// is off, because each scan then seeds a single unit.
		if (_OrderCode || _SkuSnActivated || !_SeedQty ) {
			qtyEdit.setText("1");
		}
		// In serial mode the "waveId" extra is never read, so mWaveId stays empty and focus goes
		// to the wave field.
		if (_SkuSnActivated) {
			endSkuSNBtn.setVisibility(View.VISIBLE);
			endPrintBtn.setVisibility(View.GONE);
		} else {
			endSkuSNBtn.setVisibility(View.GONE);
			endPrintBtn.setVisibility(View.VISIBLE);
			if (extras != null && extras.containsKey("waveId")) {
				mWaveId = extras.getString("waveId");
			}
		}
		// A preset id is written into the field and loaded through the same handler as pressing
		// enter.
		if (!mWaveId.isEmpty()) {
			waveIdEdit.setText(mWaveId);
			waveIdEditKeyPress();
		} else {
			setFocus(waveIdEdit);
		}

		//强制播种，获取SharePreference保存的数据
		String seedForceFlag = mSp.getString("SKUSN_FORCE_SEED_FLAG");
		// Any stored value other than "true", in any case, turns forcing off. setChecked fires the
		// change listener when the state changes, and that listener writes the same flag back.
		if(seedForceFlag.equalsIgnoreCase("true")){
			isForceSeed = true;
			mSeedSwitch.setChecked(true);
		}else{
			isForceSeed = false;
			mSeedSwitch.setChecked(false);
		}
	}
	//endregion
	//region --------------waveId回车键处理,打开播种批次---------------------------------
	private void checkWaveSeed(String wave_id) {
		// Loads only for a numeric id. Otherwise the input is ignored here.
		if (StringUtil.isInteger(wave_id)) {
			/**
			 * 按批次号从服务端加载完整的播种批次，第二个参数为 false，
			 * 返回结果解析到SeedWaveModel这个播种批次对象里面
			 */
			List<Object> list = new ArrayList<Object>();
			list.add(wave_id);
			list.add(false);
			try {
				// The reply is parsed into mSeedWaveModel and shown as counts, then focus moves to
				// the SKU field. On failure the wave field is cleared.
				post(mCallPath, "LoadFullSeedWave", list, new Handler() {
					public void handleMessage(Message m) {
						try {
							AjaxInfo info = (AjaxInfo) m.obj;
							if (info.IsSuccess) {
								parseSeedWave((JSONObject) info.Obj);
								showSeedWave();
								setFocus(skuEdit);
							} else {
								if (!StringUtil.isEmpty(info.ErrorMsg))
									DialogJst.showError(mBaseActivity, info.ErrorMsg, 1);
								setFocusAndSetText(waveIdEdit, "");
							}
						} catch (Exception e) {
							e.printStackTrace();
							setErrorInfo(e.getMessage());
						}
					}
				});
			} catch (Exception e) {
				setErrorInfo(e.getMessage());
			}
		}
	}

	private void checkWaveSeedByWaveBin(String waveBin) {
		// Does nothing unless serial mode is on and the input is non-empty. On failure the SKU
		// field is cleared, because this is also reached from SKU scans before a wave is loaded.
		if (!StringUtil.isEmpty(waveBin) && _SkuSnActivated) {
			List<Object> list = new ArrayList<Object>();
			list.add(waveBin);
			try {
				post(mCallPath, "LoadFullSeedWaveByWaveBin", list,
						new Handler() {
							public void handleMessage(Message m) {
								try {
									AjaxInfo info = (AjaxInfo) m.obj;
									if (info.IsSuccess) {
										parseSeedWave((JSONObject) info.Obj);

										showSeedWave();
										setFocus(skuEdit);
									} else {
										if (!StringUtil.isEmpty(info.ErrorMsg))
											DialogJst.showError(mBaseActivity, info.ErrorMsg, 1);
										setFocusAndSetText(skuEdit, "");
									}
								} catch (Exception e) {
									e.printStackTrace();
									setErrorInfo(e.getMessage());
								}
							}
						});
			} catch (Exception e) {
				setErrorInfo(e.getMessage());
			}
		}
	}

	private void checkWaveSeedBySkusn(String skusn) {
		// Asks the server for the whole wave that holds the scanned serial. Like the wave-bin
		// load, it only runs in serial mode.
		if (!StringUtil.isEmpty(skusn) && _SkuSnActivated) {
			List<Object> list = new ArrayList<Object>();
			list.add(skusn);
			try {
				post(mCallPath, "LoadFullSeedWaveBySkusn", list,
						new Handler() {
							public void handleMessage(Message m) {
								try {
									AjaxInfo info = (AjaxInfo) m.obj;
									if (info.IsSuccess) {
										parseSeedWave((JSONObject) info.Obj);
										showSeedWave();
										setFocus(skuEdit);
									} else {
										if (!StringUtil.isEmpty(info.ErrorMsg))
											DialogJst.showError(mBaseActivity, info.ErrorMsg, 1);
										setFocusAndSetText(skuEdit, "");
									}
								} catch (Exception e) {
									e.printStackTrace();
									setErrorInfo(e.getMessage());
								}
							}
						});
			} catch (Exception e) {
				setErrorInfo(e.getMessage());
			}
		}
	}

	//showIsSeedTxt
	private void showSeedWave(){
		// Counts all orders, ready orders (isSeed) and confirmed orders. For example, 10 orders
		// with 4 ready and 2 confirmed give "10/4/2". The ready-list button is shown when any
		// order is ready and is never hidden here.
		int seepTotal = 0;
		int confirmedTotal = 0;
		int allTotal = mSeedWaveModel.Inouts.size();
		for(InoutModel item:mSeedWaveModel.Inouts){
			if (item.isSeed){
				seepTotal += 1;
			}
			if (item.status.equals("Confirmed")){
				confirmedTotal += 1;
			}
		}

		if(seepTotal > 0){
			lookIsSeedBtn.setVisibility(View.VISIBLE);
		}

		String seepTotalStr = "总订单/可播种/已发货：".concat(String.valueOf(allTotal)).concat("/").concat(String.valueOf(seepTotal)).concat("/").concat(String.valueOf(confirmedTotal));
		showIsSeedTxt.setText(seepTotalStr);
		// An empty argument makes the bin text show just the wave bin.
		showSeedBin("");
	}

	private void gotoCheck(){
		// A config flag selects which checkout screen the router opens.
		if (WmsConfig.getInstance().getConfig().IsOldCheckoutMulti) {
			RouterUtil.startActivity(this, "/wms/checkout/checkout2");
		} else {
			RouterUtil.startActivity(this,"/wms/checkout/checkoutMulti");
		}
	}

	private void gotoLookIsseed(){
		// The status list travels to the next screen as a JSON string under "orderArr".
		JSONArray array = getSkusnStatusList();
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("title", "可播种订单列表");
		b.putString("orderArr", JSONArray.toJSONString(array));
		intent.setClass(this,ErpSeedIsSeedListActivity.class);
		intent.putExtras(b);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
	}
	//获取skusns的状态列表
	private JSONArray getSkusnStatusList(){
		// Builds one entry per order, with bin = idx + 1 (idx 0 gives "1"). Status checks go in
		// this order: Confirmed, then Cancelled or Delete, then ready orders, which get "齐" and a
		// green bgcolor. Any other order gets its raw _p2d_status.
		JSONArray array = new JSONArray();
		String Qiname = "齐";

		if(mSeedWaveModel != null && mSeedWaveModel.Inouts != null){
			for(InoutModel item : mSeedWaveModel.Inouts){
				JSONObject newItem = new JSONObject();
				newItem.put("bin",String.valueOf(item.idx + 1));
				if(item.status.equalsIgnoreCase("Confirmed")){
					newItem.put("status","已发货");
				}else if(item.status.equalsIgnoreCase("Cancelled") || item.status.equalsIgnoreCase("Delete")){
					newItem.put("status","已取消");
				}else{
					if(item.isSeed){
						newItem.put("status",Qiname);
						newItem.put("bgcolor","#228B22");
					}else{
						newItem.put("status",item.p2dStatus);
					}
				}

				array.add(newItem);
			}
		}
		return array;
	}

	/**
	 * Chooses how to load a wave from the entered text: the exact "__NEW_WAVE__" (allowed only
	 * with order codes), a carry code, an integer wave id, or otherwise a wave bin. The first two
	 * paths finish with renderSeed; the others go through showSeedWave.
	 */
	protected void waveIdEditKeyPress() {
		String keyText = StringUtil.formatInput(waveIdEdit.getText().toString());
		if (StringUtil.isEmpty(keyText)) {
			return;
		}
		if (keyText.equals("__NEW_WAVE__")) {
			if (!_OrderCode) {
				setErrorInfo("没有启用订单码，不能自动创建新批次");
				setFocus(waveIdEdit);
				return;
			}
			List<Object> list = new ArrayList<Object>();
			try {
				post(mCallPath, "NewWave", list, new Handler() {
					public void handleMessage(Message m) {
						try {
							AjaxInfo info = (AjaxInfo) m.obj;
							if (info.IsSuccess) {
								parseSeedWave((JSONObject) info.Obj);
								renderSeed();
							} else {
								DialogJst.showError(mBaseActivity, info.ErrorMsg, 0);
							}
						} catch (Exception e) {
							setErrorInfo(e.getMessage());
						}
					}
				});
			} catch (Exception e) {
				setErrorInfo(e.getMessage());
			}
		} else if (keyText.startsWith("c---")
				|| keyText.startsWith("C---")) {
			List<Object> list = new ArrayList<Object>();
			// Strips the four-character prefix, so "C---A7" sends "A7".
			list.add(keyText.substring(4));
			try {
				post(mCallPath, "LoadSeedWaveByCarryCode", list,
						new Handler() {
							public void handleMessage(Message m) {
								try {
									AjaxInfo info = (AjaxInfo) m.obj;
									if (info.IsSuccess) {
										parseSeedWave((JSONObject) info.Obj);
										renderSeed();
									} else {
										DialogJst.showError(mBaseActivity, info.ErrorMsg, 0);
										setFocus(waveIdEdit);
									}
								} catch (Exception e) {
									setErrorInfo(e.getMessage());
								}
							}
						});
			} catch (Exception e) {
				setErrorInfo(e.getMessage());
			}
		} else {
			if (StringUtil.isInteger(keyText))
				checkWaveSeed(keyText);
			else
				checkWaveSeedByWaveBin(keyText);
		}
	}
	//endregion
	//region --------------解析播种批次号---------------------------------
	/**
	 * 解析返回的SeedWaveModel对象，并赋值成员变量SeedWaveModel mSeedWaveModel
	 * @param obj
	 */
	private void parseSeedWave(JSONObject obj) {
		// A null reply leaves the current model untouched.
		if (obj == null) {
			return;
		}
		// The instance is kept across loads. SkuMaps is overwritten only when the reply carries a
		// non-empty value, and Seeds only when the reply has both Inouts and Seeds; otherwise the
		// earlier values stay.
		if (mSeedWaveModel == null) {
			mSeedWaveModel = new SeedWaveModel();
		}
		// A missing wave_id becomes 0 in the model. mWaveId only changes when the key is present.
		mSeedWaveModel.wave_id = StringUtil.getIntValue(obj,"wave_id",0);
		// The server wave_id replaces the stored id whenever the reply carries one.
		if(obj.containsKey("wave_id")){
			mWaveId = StringUtil.getString(obj,"wave_id","");
		}
		mSeedWaveModel.wave_bin = StringUtil.getString(obj,"wave_bin","");
		// The OOS_ORDER bin is shown with the label "补货".
		if(mSeedWaveModel.wave_bin.equalsIgnoreCase("OOS_ORDER")){
			mSeedWaveModel.wave_bin = "补货";
		}
		// The string form of SkuMaps is tested for emptiness before the value is read as an
		// object.
		if(!StringUtil.isEmpty(StringUtil.getString(obj,"SkuMaps",""))){
			mSeedWaveModel.SkuMaps = obj.getJSONObject("SkuMaps");
		}
		mSeedWaveModel.seed_begin = StringUtil.getIntValue(obj,"seed_begin",0);
		// Rebuilt on every load, so statuses from an earlier wave do not remain.
		mSeedWaveModel.SkusnStatus = new ArrayList<String>();
		if(obj.containsKey("SkusnStatus")){
			JSONArray jsonSkusnStatusArr =  obj.getJSONArray("SkusnStatus");
			int jsonSkusnStatusLen = jsonSkusnStatusArr.size();
			for (int k = 0; k < jsonSkusnStatusLen; k++){
				String item = jsonSkusnStatusArr.getString(k);
				mSeedWaveModel.SkusnStatus.add(item);
			}
		}
		JSONArray jsonInoutArr = null;
		if(!StringUtil.isEmpty(StringUtil.getString(obj,"Inouts",""))){
			jsonInoutArr = obj.getJSONArray("Inouts");
		}
		List<InoutModel> inoutList = new ArrayList<InoutModel>();
		if(jsonInoutArr != null){
			int inoutLen = jsonInoutArr.size();
			for(int i = 0; i < inoutLen;i ++){
				JSONObject jsonInoutItem = jsonInoutArr.getJSONObject(i);
				InoutModel inout = new InoutModel();
				inout.bin_id = StringUtil.getIntValue(jsonInoutItem,"bin_id",0);
				inout.idx = StringUtil.getIntValue(jsonInoutItem,"idx",0);
				inout.status = StringUtil.getString(jsonInoutItem,"status","");
				inout.items = new ArrayList<InoutItemModel>();
				inout.skusns = new ArrayList<SkuSnModel>();//可匹配的wms_sku_sn
				inout.io_id = StringUtil.getLongValue(jsonInoutItem,"io_id",0L);
				inout.lc_id = StringUtil.getString(jsonInoutItem,"lc_id","");
				// isSeed is true only when _p2d_status is exactly "货备齐"; p2dStatus keeps the raw
				// text for display.
				inout.isSeed = StringUtil.getString(jsonInoutItem,"_p2d_status","").equals("货备齐");
				inout.seeded_qty = StringUtil.getBigDecimal(jsonInoutItem,"seed_qty");
				inout.qty = StringUtil.getBigDecimal(jsonInoutItem,"qty");
				// Finished when both values are the same reference (including both null) or
				// compare equal, so 2 and 2.00 count as finished. renderSeedIO later recomputes
				// this with a greater-or-equal test.
				inout.finished = inout.seeded_qty == inout.qty
						|| (inout.seeded_qty != null && inout.qty != null
						&& inout.seeded_qty.compareTo(inout.qty) == 0);
				inout.p2dStatus = StringUtil.getString(jsonInoutItem,"_p2d_status","");
				inoutList.add(inout);
				if(jsonInoutItem.containsKey("items")){
					JSONArray jsonItemArr = jsonInoutItem.getJSONArray("items");
					int jsonItemLen = jsonItemArr.size();
					for(int j = 0 ;j < jsonItemLen;j++){
						JSONObject jsonItemItem = jsonItemArr.getJSONObject(j);
						InoutItemModel item = new InoutItemModel();
						item.ioi_id = StringUtil.getLongValue(jsonItemItem,"ioi_id",0L);
						item.properties_value = StringUtil.getString(jsonItemItem,"properties_value","");
						item.sku_id = StringUtil.getString(jsonItemItem,"sku_id","");
						item.seed_qty = StringUtil.getBigDecimal(jsonItemItem,"seed_qty");
						item.qty = StringUtil.getBigDecimal(jsonItemItem,"qty");
						inout.items.add(item);
					}
				}
				if(jsonInoutItem.containsKey("skusns")){
					JSONArray jsonSkusnArr = jsonInoutItem.getJSONArray("skusns");
					int jsonSkusnLen = jsonSkusnArr.size();
					for(int j = 0 ;j < jsonSkusnLen;j++){
						//Skusns
						JSONObject jsonSkusnItem = jsonSkusnArr.getJSONObject(j);
						SkuSnModel sn = new SkuSnModel();
						sn.sku_id = StringUtil.getString(jsonSkusnItem,"sku_id","");
						sn.sku_sn = StringUtil.getString(jsonSkusnItem,"sku_sn","");
						sn.status = StringUtil.getString(jsonSkusnItem,"status","");
						sn.wave_id = StringUtil.getIntValue(jsonSkusnItem,"wave_id",0);
						sn.io_id = StringUtil.getLongValue(jsonSkusnItem,"io_id",0L);
						sn.bin = StringUtil.getString(jsonSkusnItem,"bin","");
						inout.skusns.add(sn);
					}
				}
			}
			// Each Seeds record ties a serial to an order. checkSeeded compares scans against
			// these records, and the list only changes here, not when seedItem succeeds.
			if(obj.containsKey("Seeds")){
				mSeedWaveModel.Seeds = new ArrayList<SeedModel>();
				JSONArray seedArr = obj.getJSONArray("Seeds");
				int seedLen = seedArr.size();
				for(int m = 0; m < seedLen; m++){
					JSONObject objSeed = seedArr.getJSONObject(m);
					SeedModel seed = new SeedModel();
					seed.io_id = objSeed.getLongValue("io_id");
					seed.sku_id = objSeed.getString("sku_id");
					seed.sku_sn = objSeed.getString("sku_sn");
					seed.qty = objSeed.getIntValue("qty");
					mSeedWaveModel.Seeds.add(seed);
				}
			}
		}
		// Always replaced; the list is empty when the reply has no Inouts.
		mSeedWaveModel.Inouts = inoutList;
	}

	/**
	 * Writes the numeric wave id into the wave field and recomputes every order's totals.
	 * checkWaveFinish(false) then picks the button set and, when the wave is complete, also shows
	 * the finished state.
	 */
	private void renderSeed() {
		if (waveIdEdit != null && mSeedWaveModel != null) {
			waveIdEdit.setText(String.valueOf(mSeedWaveModel.wave_id));
		}
		if (mSeedWaveModel != null && mSeedWaveModel.Inouts != null)
			for (InoutModel io : mSeedWaveModel.Inouts) {
				renderSeedIO(io);
			}
		if (checkWaveFinish(false)) {
			endSkuSNBtn.setVisibility(View.GONE);
			endPrintBtn.setVisibility(View.GONE);
			finishPrintBtn.setVisibility(View.GONE);
			addPrintBtn.setVisibility(View.VISIBLE);
			gotoCheckBtn.setVisibility(View.VISIBLE);
		} else {
			if (_SkuSnActivated) {
				endPrintBtn.setVisibility(View.GONE);
				finishPrintBtn.setVisibility(View.GONE);
				addPrintBtn.setVisibility(View.GONE);
				endSkuSNBtn.setVisibility(View.VISIBLE);
			} else {
				finishPrintBtn.setVisibility(View.GONE);
				addPrintBtn.setVisibility(View.GONE);
				endSkuSNBtn.setVisibility(View.GONE);
				endPrintBtn.setVisibility(View.VISIBLE);
			}
			setFocus(skuEdit);
		}
	}

	/**
	 * The order matters: finished compares the seeded total with the total, so both must be
	 * recomputed first.
	 */
	private void renderSeedIO(InoutModel io) {
		io.qty = calcSeedIOQty(io);
		io.seeded_qty = calcSeededIOQty(io);
		calcIOSeedFinished(io);
	}

	/**
	 * Sums the line quantities, so lines of 3 and 2 give 5. Without lines, each order-code key
	 * counts as one unit. Orders built by parseSeedWave always have a non-null line list.
	 */
	protected BigDecimal calcSeedIOQty(InoutModel io) {
		BigDecimal qty = BigDecimal.ZERO;
		if (io.items != null)
			for (InoutItemModel item : io.items) {
				qty = DecimalUtil.add(qty,item.qty);
			}
		else {
			qty = DecimalUtil.add(qty,io.order_codes.keySet().size());
		}
		return qty;
	}

	/**
	 * Sums each line's seed_qty. Without lines, it counts one per order-code key whose value is
	 * non-null.
	 */
	protected BigDecimal calcSeededIOQty(InoutModel io) {
		BigDecimal qty = BigDecimal.ZERO;
		if (io.items != null) {
			for (InoutItemModel item : io.items) {
				qty = DecimalUtil.add(qty,item.seed_qty);
			}
		} else {
			Set<String> keys = io.order_codes.keySet();
			for (String key : keys) {
				if (io.order_codes.get(key) != null)
					qty = DecimalUtil.add(qty,BigDecimal.ONE);
			}
		}
		return qty;
	}

	protected void calcIOSeedFinished(InoutModel io) {
		// Greater-or-equal, so an order seeded past its quantity also counts as finished.
		io.finished = DecimalUtil.greaterOrEqualThan(io.seeded_qty, io.qty);
	}

	/**
	 * Always false in order-code mode. Otherwise the wave is complete when every order is finished
	 * or is not in waitconfirm (case-insensitive), so cancelled and shipped orders do not hold it
	 * open, and an empty order list counts as complete. With isEnd false, the finished state is
	 * also shown.
	 */
	protected boolean checkWaveFinish(boolean isEnd) {
		if (_OrderCode) {
			return false;
		}
		if (mSeedWaveModel == null || mSeedWaveModel.Inouts == null) {
			return false;
		}
		for (InoutModel io : mSeedWaveModel.Inouts) {
			if (!io.finished && io.status.equalsIgnoreCase("waitconfirm")) {
				return false;
			}
		}
		if (!isEnd) {
			showWaveFinish();
		}
		return true;
	}

	protected void showWaveFinish() {
		hideInputSoft(waveIdEdit);
		hideInputSoft(skuEdit);
		hideInputSoft(qtyEdit);
		// The finish marker is written into the SKU field itself. The print prompt dialog is shown
		// only outside serial mode.
		skuEdit.setText("--播种完成--");
		if (!_SkuSnActivated) {
			DialogJst.showError(mBaseActivity, "播种完成，请点击 [打印]打印快递单", 0);
		}
	}

	protected void skuIdEditKeyPress(String skuInput) {
		try {
			if (mSeedWaveModel == null) {
				// Before any wave is loaded, the scan opens one. Inputs shorter than 6 characters
				// are treated as a wave bin ("A12"); longer ones are treated as a serial
				// ("SN000123").
				if (skuInput.length() < 6) {
					checkWaveSeedByWaveBin(skuInput);
				} else {
					checkWaveSeedBySkusn(skuInput);
				}
			} else if (!StringUtil.isEmpty(skuInput)) {
				// mSkuSn is cleared first and is set to the formatted serial only after the
				// duplicate check passes.
				mSkuSn = "";
				// Serials are normalised by formatSkuSN before the duplicate check, so the
				// normalised form is what matches Seeds and order serials.
				if (isSkuSN(skuInput, null)) {
					skuInput = CommonRequest.formatSkuSN(skuInput);
					if (checkSeeded(skuInput)) {
						setFocus(skuEdit);
						return;
					} else {
						mSkuSn = skuInput;
					}
				} else if (isOrderCode(skuInput)) {
					if (checkSeeded(skuInput)) {
						setFocus(skuEdit);
						return;
					} else {
						mSkuSn = skuInput;
						scanOrderCode(skuInput);
						return;
					}
				}

				//查找匹配到的Wave
				InoutModel currentSeedWave = findInoutBySkusn(skuInput);
				//订单货已备齐时，查找对应的skusn
				if (currentSeedWave!=null && currentSeedWave.isSeed) {
					//通过skusn和wave找出子批次
					SkuSnModel currentSkuSnWave = findInoutSkusnBySkusn(currentSeedWave,skuInput);
					//skusn状态是purchase或者receive时只显示柜号
					if (currentSkuSnWave != null &&
							(currentSkuSnWave.status.equalsIgnoreCase("purchase") ||
							currentSkuSnWave.status.equalsIgnoreCase("receive"))) {
						// A known serial in a ready order whose status is purchase or receive is
						// not seeded. A purchase serial is first posted as received, and either
						// way its bin is shown.
						if(currentSkuSnWave.status.equalsIgnoreCase("purchase")){
							receiveSkuSN(currentSkuSnWave);
						}
						showSeedBin(currentSkuSnWave.bin);
						setFocusAndSetText(skuEdit, "");
						return;
					} else {
						//findSeedIOBySkusn 中的 skusn 是经过初步校验的skuInput
						findSeedIOBySkusn(skuInput);
						// findSeedIOBySkusn repeats the order search and seeds one unit into the
						// matching order.
						return;
					}
				} else {
					// isForceSeed为false：开关未选中
					if (!isForceSeed && (currentSeedWave == null ||
							!currentSeedWave.isSeed)) {
						// Without forcing, a serial that is unknown or belongs to an order that is
						// not ready is refused as out of stock.
						DialogJst.showError(mBaseActivity, "订单缺货", 1);
						setFocusAndSetText(skuEdit, "");
						return;
					} else {
						// isForceSeed为true：开关已选中
						if (isForceSeed) {
							// Forced path. A known serial in an order that is not ready gets the
							// same purchase or receive handling, or is seeded into that order by
							// its mapped SKU. An unknown input is mapped through SkuMaps and
							// seeded into the first order that can take it.
							if (currentSeedWave != null
									&& !currentSeedWave.isSeed) {
								//通过skusn和wave找出子批次
								SkuSnModel CurrentWaveBySkuSn = findInoutSkusnBySkusn(currentSeedWave,skuInput);
								if (CurrentWaveBySkuSn != null &&
										(CurrentWaveBySkuSn.status.equalsIgnoreCase("purchase") ||
												CurrentWaveBySkuSn.status.equalsIgnoreCase("receive"))) {
									if(CurrentWaveBySkuSn.status.equalsIgnoreCase("purchase")){
										receiveSkuSN(CurrentWaveBySkuSn);
									}
									showSeedBin(CurrentWaveBySkuSn.bin);
									setFocusAndSetText(skuEdit, "");
								} else {
									mSkuId = findSeedSkuId(skuInput);
									//在匹配到的订单里按skuid播种
									findSeedIOBySkuId(currentSeedWave,mSkuId);
								}
							} else {
								mSkuId = findSeedSkuId(skuInput);
								//找出符合播种条件的订单并播种
								findSeedIOBySkuId(mSkuId);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception from any step is logged and shown as an error.
			e.printStackTrace();
			MyLog.e("e", e);
			setErrorInfo(e.getMessage());
		}

	}

	/**
	 * 通过skusn查找对应的订单InoutModel，并设置播种中的明细
	 * @param skusn 扫码的skuInput，再次校验过的skusn
	 * @return 找到的订单，没有则返回null
	 */
	private InoutModel findInoutBySkusn(String skusn) {
		// 循环总的waveID，找出符合条件的Inout
		for(InoutModel item : mSeedWaveModel.Inouts){
			// Returns the first order whose serial list holds the input, compared
			// case-insensitively. As a side effect it sets seeding_item to an unfinished line of
			// the serial's SKU; if none exists and no item is set yet, any line of that SKU is
			// used. A seeding_item set earlier stays when no unfinished line is found.
			if(item.skusns != null){
				for(SkuSnModel skusnItem : item.skusns){
					if(skusnItem.sku_sn.equalsIgnoreCase(skusn)){
						String skusnItemSkusId = skusnItem.sku_id;
						// 循环当前订单，找出符合条件的InoutItem
						findSeedIoItem(item,skusnItemSkusId,false);
						if(item.seeding_item == null){
							item.seeding_item = findInoutItem(item,skusnItemSkusId);
						}
						return item;
					}
				}
			}
		}
		return null;
	}

	//通过skusn在订单的skusn列表中找出对应的skusn
	private SkuSnModel findInoutSkusnBySkusn(InoutModel inoutItem,String inputSkusn){
		// Returns the first case-insensitive match, or null. It iterates skusns directly, which
		// parseSeedWave always sets to a list.
		SkuSnModel findSkuSn = null;
		List<SkuSnModel> inoutSkusnItem = inoutItem.skusns;
		for (SkuSnModel snItem : inoutSkusnItem){
			if(snItem.sku_sn.equalsIgnoreCase(inputSkusn)){
				findSkuSn = snItem;
				break;
			}
		}
		return findSkuSn;
	}


	/**
	 * 找出可播种该skuid的订单，并显示播种位置
	 * @param skuid 扫码的skuInput
	 */
	protected void findSeedIOBySkuId(String skuid) {
		// The remaining quantity is the line quantity minus what is already seeded, e.g. 5 - 2 =
		// 3. With more than one left, serials off and quantity seeding on, the user types a
		// quantity; otherwise one unit is seeded at once. When no order can take the SKU,
		// showSeededIO explains why.
		InoutModel findCanSeedIo = findCanSeedIo(skuid);
		if (findCanSeedIo != null) {
			mSeedIo = findCanSeedIo;
			InoutItemModel currentSeedingItem = findCanSeedIo.seeding_item;
			BigDecimal unSeedQty = DecimalUtil.subtract(currentSeedingItem.qty,currentSeedingItem.seed_qty);
			unSeedQtyTxt.setText(String.valueOf(unSeedQty));
			//未播种数量大于1，未启用唯一码且按数量播种时输入数量
			if (DecimalUtil.greaterThan(unSeedQty, BigDecimal.ONE) && !_SkuSnActivated && _SeedQty) {
				//展示货位
				showSeedBin(findCanSeedIo,unSeedQty);
				setFocus(qtyEdit);
			} else {
				qtyEdit.setText("1");
				showSeedBin(findCanSeedIo,unSeedQty);
				seedItem(1);
			}
		} else {
			setFocus(skuEdit);
			showSeededIO(skuid);
		}
	}

	/**
	 * 强制播种时，在已匹配到的订单里按skuid播种
	 * @param findCurrentInoutWave findInoutBySkusn查找到的订单
	 * @param currentSkuId 换算后的skuid
	 */
	protected void findSeedIOBySkuId(InoutModel findCurrentInoutWave,String currentSkuId) {
		// Same flow as the SKU-only overload, but the order is already chosen. Its seeding_item
		// comes from the earlier findInoutBySkusn call.
		if (findCurrentInoutWave != null) {
			mSeedIo = findCurrentInoutWave;
			InoutItemModel currentSeedingItem = findCurrentInoutWave.seeding_item;
			BigDecimal unSeedQty = DecimalUtil.subtract(currentSeedingItem.qty,currentSeedingItem.seed_qty);
			unSeedQtyTxt.setText(String.valueOf(unSeedQty));
			//未播种数量大于1，未启用唯一码且按数量播种时输入数量
			if (DecimalUtil.greaterThan(unSeedQty, 1) && !_SkuSnActivated && _SeedQty) {
				//展示货位
				showSeedBin(findCurrentInoutWave,unSeedQty);
				setFocus(qtyEdit);
			} else {
				qtyEdit.setText("1");
				showSeedBin(findCurrentInoutWave,unSeedQty);
				seedItem(1);
			}
		} else {
			setFocus(skuEdit);
			showSeededIO(currentSkuId);
		}
	}

	//按skuId查找订单明细
	protected InoutItemModel findInoutItem(InoutModel inout, String skuId) {
		// Matches the first line by SKU, case-insensitively, whether or not that line is fully
		// seeded.
		for (InoutItemModel item : inout.items) {
			if (item.sku_id.equalsIgnoreCase(skuId)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * 通过skusn找出对应的订单，数量固定为1直接播种
	 * @param skusn 扫码的skusn
	 */
	protected void findSeedIOBySkusn(String skusn) {
		// A serial always stands for exactly one unit.
		InoutModel findSkuSnAsInout = findInoutBySkusn(skusn);
		if(findSkuSnAsInout != null){
			mSeedIo = findSkuSnAsInout;
			//数量固定为1
			qtyEdit.setText("1");
			showSeedBin(findSkuSnAsInout,BigDecimal.ONE);
			seedItem(1);
		}else{
			setFocus(skuEdit);
			showSeededIO(findSeedSkuId(skusn));
		}
	}
	// 检查skusn是否已经播种过
	protected boolean checkSeeded(String skusn) {
		// Compares exactly, case-sensitively, against Seeds records that have a non-empty serial.
		// On a hit it shows the bin of the recorded order so the item can be put back there.
		if (mSeedWaveModel != null && mSeedWaveModel.Seeds != null) {
			for (SeedModel seed : mSeedWaveModel.Seeds) {
				if (!StringUtil.isEmpty(seed.sku_sn) ) {
					if(seed.sku_sn.equals(skusn)){
						setErrorInfo("重复播种，请放回指定柜号");
						showSeedBin(findSeedInout(seed.io_id),BigDecimal.ONE);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Linear search by io_id; returns null when the id is not in the wave.
	 */
	protected InoutModel findSeedInout(long io_id) {
		if (mSeedWaveModel != null && mSeedWaveModel.Inouts != null)
			for (InoutModel item : mSeedWaveModel.Inouts) {
				if (item.io_id == io_id)
					return item;
			}
		return null;
	}

	/**
	 * Shows and announces the order's bin. It reads model.seeding_item, so callers must have set
	 * it.
	 */
	protected void showSeedBin(InoutModel model, BigDecimal unSeedQty) {
		//获取播种位置
		int i = calcSeedIndex(model);
		final String text = calcSeedBin(i);
		skuBinTxt.setText(text);
		//未播种数量大于一且按数量播种并启用唯一码时不显示
		if (DecimalUtil.greaterThan(unSeedQty, BigDecimal.ONE) && _SeedQty && _SkuSnActivated) {
			showWaveByText("");
		} else {
			showWaveByText(text);
		}
		String seedSoundIndex = mSp.getString(JustSP.KEY_SEED_NUM_SOUND_INDEX);
		// The stored sound setting picks between speech, playback with an extra argument, and
		// plain playback. Playback runs on a background thread.
		if (seedSoundIndex.equalsIgnoreCase("4")) {
			speak(text, 1.5f);
		} else if (seedSoundIndex.equalsIgnoreCase("5")){
			AsyncUtil.runOnBackground(new Runnable() {
				public void run() {
					WaveSound.getInstance().loadAndPlay(text,300);
				}
			});
		} else {
			AsyncUtil.runOnBackground(new Runnable() {
				public void run() {
					WaveSound.getInstance().loadAndPlay(text);
				}
			});
		}

		skuPropertiesValueTxt.setText(model.seeding_item.properties_value);
		skuIdTxt.setText(model.seeding_item.sku_id);
		isColor1 = !isColor1;
	}
	boolean isColor1=false;
	/**
	 * Prefixes the wave bin: wave bin "B3" with "5" shows "B3/5". An empty argument shows "B3",
	 * and an empty wave bin shows the argument unchanged.
	 */
	protected void showSeedBin(String wave_bin) {
		if(!StringUtil.isEmpty(mSeedWaveModel.wave_bin)){
			if(!StringUtil.isEmpty(wave_bin)){
				wave_bin = mSeedWaveModel.wave_bin + "/" + wave_bin;
			}else{
				wave_bin = mSeedWaveModel.wave_bin;
			}
		}
		skuBinTxt.setText(wave_bin);
	}

	/**
	 * With a non-zero idx the position is seed_begin + idx: begin 100 and idx 7 give 107. With idx
	 * 0 the begin is ignored and bin_id is used alone, so bin_id 12 gives 12.
	 */
	protected int calcSeedIndex(InoutModel model) {
		int begin = mSeedWaveModel.seed_begin;
		int index = model.idx;
		if (index == 0) {
			begin = 0;
			index = model.bin_id;
		}
		return begin + index;
	}

	protected boolean isOrderCode(String skusn) {
		return _OrderCode;
	}

	/**
	 * Sends the wave id and the scanned code. The success handler casts the reply object to
	 * InoutModel.
	 */
	protected void scanOrderCode(final String skusn) {
		List<Object> list = new ArrayList<Object>();
		list.add(mSeedWaveModel.wave_id);
		list.add(skusn);
		try {
			post(mCallPath, "ScanOrderCode", list, new Handler() {
				public void handleMessage(Message m) {
					try {
						AjaxInfo info = (AjaxInfo) m.obj;
						if (info.IsSuccess) {
							parseOrderCode((InoutModel) info.Obj, skusn);
						} else {
							DialogJst.showError(mBaseActivity, info.ErrorMsg, 0);
							setFocus(skuEdit);
						}
					} catch (Exception e) {
						setErrorInfo(e.getMessage());
					}
				}
			});
		} catch (Exception e) {
			setErrorInfo(e.getMessage());
		}
	}

	/**
	 * An order not yet in the wave is appended and its totals computed. In both cases the scanned
	 * code's value is set to null and one unit is added to seeded_qty, which is why the finish
	 * check runs again afterwards.
	 */
	protected void parseOrderCode(InoutModel io, String seed_sku) {
		InoutModel seedIO = findSeedInout(io.io_id);
		if (seedIO == null) {
			seedIO = io;
			if (mSeedWaveModel.Inouts == null)
				mSeedWaveModel.Inouts = new ArrayList<InoutModel>();
			mSeedWaveModel.Inouts.add(io);
			if (io.order_codes.containsKey(seed_sku)) {
				io.order_codes.put(seed_sku, null);
			}
			renderSeedIO(io);
		} else {
			if (seedIO.order_codes.containsKey(seed_sku)) {
				seedIO.order_codes.put(seed_sku, null);
			}
		}
		seedIO.seeded_qty = DecimalUtil.add(seedIO.seeded_qty,BigDecimal.ONE);
		calcIOSeedFinished(seedIO);
		showSeedBin(seedIO,BigDecimal.ONE);
		setFocus(skuEdit);
	}

	/**
	 * When the handler runs, the local serial is marked Receive, so later scans of it show the bin
	 * without posting again.
	 */
	protected void receiveSkuSN(final SkuSnModel skusn) {
		List<Object> list = new ArrayList<Object>();
		list.add(skusn.sku_sn);
		try {
			postString(mCallPath, "receiveSkuSN", list, new Handler() {
				public void handleMessage(Message m) {
					skusn.status = "Receive";
				}
			});
		} catch (Exception e) {
			setErrorInfo(e.getMessage());
		}
	}
	//播种
	protected void seedItem(final int qty) {
		// Request arguments go in this order: wave id, order id, serial, SKU id, quantity. The
		// final fields are kept so the callbacks update the same line and serial even if the scan
		// fields change meanwhile.
		if (mSeedIo != null) {
			final InoutItemModel item = mSeedIo.seeding_item;
			String skusn = mSkuSn;
			if (StringUtil.isEmpty(skusn)) {
				skusn = BuildSkuSn(mSeedIo, qty);
			}
			final String fSkusn = skusn;
			List<Object> list = new ArrayList<Object>();
			list.add(mSeedWaveModel.wave_id);
			list.add(mSeedIo.io_id);
			list.add(skusn);
			list.add(item.sku_id);
			list.add(qty);
			try {
				JustRequestUtil.post(this, mCallPath, "SeedQty",
						list, new RequestCallBack<JSONObject>() {
							@Override
							public void onSuccess(JSONObject object, String message) {
								try {
									SkuSnModel sn = findInoutSkusnBySkusn(mSeedIo,fSkusn);
									// Local counts rise only when the serial is absent from the
									// order or is not in receive status. The wave-finish check
									// then decides between auto-finish and resetting inputs for
									// the next scan.
									if (sn == null || !sn.status.equalsIgnoreCase("receive")) {
										item.seed_qty = DecimalUtil.add(item.seed_qty,qty);
										mSeedIo.seeded_qty = DecimalUtil.add(mSeedIo.seeded_qty,qty);
										calcIOSeedFinished(mSeedIo);
										if (checkWaveFinish(false)) {
											if (isAutoFinish) {
												setFinishSeed();
											}

										} else {
											if (mSeedIo.finished) {
												showToastNoSound("该订单播种完成");
												WaveSound.getInstance().playSeedFinish(mBaseContext);
											}
											if (!_SkuSnActivated && _SeedQty) {
												qtyEdit.setText("");
											}
											unSeedQtyTxt.setText(String
													.valueOf(DecimalUtil.subtract(item.qty,item.seed_qty)));
											setFocusAndSetText(skuEdit, "");
										}
									}
								} catch (Exception e) {
									setErrorInfo(e.getMessage());
								}
							}

							@Override
							public void onFailure(int statusCode, String error_msg) {
								// This server message marks the order "delete" so it no longer
								// counts as waitconfirm, and the same SKU is then routed to
								// another order. Focus returns to the SKU field for single units
								// and to the quantity field otherwise.
								if(error_msg.contains("已经被取消本次拣货任务")){
									mSeedIo.status  = "delete";
									findSeedIOBySkuId(item.sku_id);
								}
								if(qty == 1){
									setFocusAndSetText(skuEdit,"");
								}else{
									setFocusAndSetText(qtyEdit,"");
								}
							}
						});
			} catch (Exception e) {
				setErrorInfo(e.getMessage());
			}
		}
	}

	/**
	 * A complete wave is closed directly. Otherwise a confirmation screen opens with the
	 * unfinished batch data that SeedUtil builds from the model.
	 */
	protected void finishSeed() {
		if (mSeedWaveModel == null) {
			setErrorInfo("不存在正在播种的批次");
		} else {
			if (checkWaveFinish(true)) {
				setFinishSeed();
			} else {
				FinishSowConfirmActivity.open(mBaseContext,SeedUtil.getUnFinishSowBatch(mSeedWaveModel));
			}
		}
	}

	public String BuildSkuSn(InoutModel inout, int qty) {
		return "2." + inout.seeding_item.ioi_id + "."
				+ inout.seeding_item.seed_qty + "." + qty;
	}

	//获取真正的skuId，SkuMaps中没有时返回传入的skuid
	public String findSeedSkuId(String skuid) {
		// Looks up the scan id computed by calcScanSkuId in SkuMaps. If the key is absent, the
		// original input is returned rather than the scan id. For example, input "X" with scan id
		// "Y" and maps {Y: "Z"} gives "Z".
		String scanSkuId = calcScanSkuId(skuid);// 计算打码skuid
		String seed_skus_id = skuid;
		JSONObject maps = mSeedWaveModel.SkuMaps;
		if (maps != null) {
			if (maps.containsKey(scanSkuId)) {
				seed_skus_id = StringUtil.getString(maps, scanSkuId, "");
			}
		}
		return seed_skus_id;
	}

	/**
	 * Returns the first unfinished waitconfirm order with an unfinished line for the SKU.
	 * findSeedIoItem sets that order's seeding_item along the way.
	 */
	public InoutModel findSeedIo(String skuid) {
		if (mSeedWaveModel != null)
			if (mSeedWaveModel.Inouts != null)
				for (InoutModel item : mSeedWaveModel.Inouts) {
					if (!item.finished && item.status.equalsIgnoreCase("waitconfirm") &&
							findSeedIoItem(item,skuid, false) != null) {
						return item;
					}
				}
		return null;
	}

	public InoutModel findCanSeedIo(String skuid) {
		if (mSeedWaveModel != null)
			if (mSeedWaveModel.Inouts != null)
				for (InoutModel item : mSeedWaveModel.Inouts) {
					//订单的skusn数量和商品的总数相等
					boolean isFullSeed = DecimalUtil.equalTo(item.skusns.size(),item
							.qty);
					if (!isFullSeed && !item.finished && item.status.equalsIgnoreCase
							("waitconfirm") &&
							findSeedIoItem(item,skuid, false) != null) {
						return item;
					}
				}
		return null;
	}

	//按skuid查找订单明细，ignoreSeed为false时只返回未播完的明细并设为播种中的明细
	public InoutItemModel findSeedIoItem(InoutModel io, String skuid, boolean ignoreSeed) {
		// With ignoreSeed true, any line for the SKU is returned and seeding_item is left alone.
		// With false, only a line with quantity above seed_qty is returned, and it becomes the
		// order's seeding_item.
		for (InoutItemModel item : io.items) {
			if (item.sku_id.equalsIgnoreCase(skuid)) {
				if (ignoreSeed)
					return item;
				if (DecimalUtil.greaterThan(item.qty,item.seed_qty)) {
					io.seeding_item = item;
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Counts orders that contain the SKU at all, seeded or not. None means no order needs it;
	 * otherwise the user is offered the seeded view.
	 */
	protected void showSeededIO(String skuid) {
		if(mSeedWaveModel == null) return;
		int count = 0;
		List<InoutModel> ioList = mSeedWaveModel.Inouts;
		if (ioList != null)
			for (InoutModel item : ioList) {
				if (findSeedIoItem(item,skuid, true) != null)
					count++;
			}
		if (count == 0) {
			setErrorInfo("没有任何订单需要该商品");
		} else {
			DialogJst.sendConfrimMessage(mBaseActivity,"本商品所有订单已播种，是否要查看已播种情况?",new Handler() {
				public void handleMessage(Message m) {
					lookSkuSeeded();
				}
			});
		}
		setFocusAndSetText(skuEdit, "");
	}

	/**
	 * Passes the wave id, a serialized copy of the wave and per-order entries to the seeded-list
	 * screen.
	 */
	protected void lookSkuSeeded() {
		if (mSeedWaveModel == null) {
			showToast("必须先输入批次并扫描商品才能操作");
			return;
		}
		JSONArray array = getSkuSeeded();
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("waveId", mWaveId);
		if (mSeedWaveModel != null) {
			b.putString("waveObject", getWaveDetail(mSeedWaveModel));
		}
		b.putString("title", "批次种类");
		b.putString("menuJson", array.toJSONString());
		intent.setClass(this, ErpLookSkuSeededLastActivity.class);
		intent.putExtras(b);
		startActivityForResult(intent,100);
		overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
	}

	/**
	 * Serializes only ids, bins, status, SkuMaps and lines; wave_bin, serials, Seeds and finished
	 * flags are not included.
	 */
	protected String getWaveDetail(SeedWaveModel wave) {
		JSONObject obj = new JSONObject();
		obj.put("wave_id", wave.wave_id);
		obj.put("SkuMaps", wave.SkuMaps);
		obj.put("seed_begin", wave.seed_begin);
		JSONArray InoutsArr = new JSONArray();
		for (InoutModel item : wave.Inouts) {
			JSONObject objInout = new JSONObject();
			objInout.put("bin_id", item.bin_id);
			objInout.put("idx", item.idx);
			objInout.put("status", item.status);
			objInout.put("io_id", item.io_id);
			objInout.put("lc_id", item.lc_id);
			JSONArray ItemsArr = new JSONArray();
			for (InoutItemModel itemItem : item.items) {
				JSONObject objItem = new JSONObject();
				objItem.put("ioi_id", itemItem.ioi_id);
				objItem.put("properties_value", itemItem.properties_value);
				objItem.put("sku_id", itemItem.sku_id);
				objItem.put("seed_qty", itemItem.seed_qty);
				objItem.put("qty", itemItem.qty);
				ItemsArr.add(objItem);
			}
			objInout.put("items", ItemsArr);
			InoutsArr.add(objInout);
		}
		obj.put("Inouts", InoutsArr);
		return obj.toJSONString();
	}

	/**
	 * One entry per order, in wave order. Orders holding a line for mSkuId get that line's
	 * seed_qty as text2 and a gold bgcolor.
	 */
	protected JSONArray getSkuSeeded() {
		JSONArray array = new JSONArray();
		if(mSeedWaveModel == null) return array;
		if (StringUtil.isEmpty(mSkuId))
			return array;
		List<InoutModel> ioList = mSeedWaveModel.Inouts;
		if (ioList == null)
			return array;
		for (InoutModel item : ioList) {
			//获取播种位置
			int i = calcSeedIndex(item);
			String text = calcSeedBin(i);
			InoutItemModel itemModel = findSeedIoItem(item,mSkuId, true);
			JSONObject obj = new JSONObject();
			obj.put("index", String.valueOf(item.idx + 1));
			obj.put("text", text);
			if (itemModel != null) {
				obj.put("text2", itemModel.seed_qty);
				obj.put("bgcolor", "#FFD700");
			}
			array.add(obj);
		}
		return array;
	}

	/**
	 * Lists waitconfirm orders that still have units left, e.g. text2 "A*2,B*1" with the trailing
	 * comma cut off. Without a loaded wave it returns before opening anything.
	 */
	protected void lookSkuNoSeed() {
		JSONArray array = new JSONArray();
		if(mSeedWaveModel == null || mSeedWaveModel.Inouts == null) return;
		List<InoutModel> ioList = mSeedWaveModel.Inouts;
		if (ioList == null)
			return;
		for (InoutModel io : ioList) {

			if (io.status.equalsIgnoreCase("waitconfirm")) {
				//获取播种位置
				int i = calcSeedIndex(io);
				String text = calcSeedBin(i);
				String text2 = "";
				JSONArray items = new JSONArray();
				for (InoutItemModel item : io.items) {
					BigDecimal noseed_qty = DecimalUtil.subtract(item.qty,item.seed_qty);
					if (DecimalUtil.greaterThanZero(noseed_qty)) {
						text2 += item.sku_id + "*" + noseed_qty + ",";
						JSONObject obj2 = new JSONObject();
						obj2.put("sku_id", item.sku_id);
						obj2.put("qty", noseed_qty);
						items.add(obj2);
					}
				}
				JSONObject obj = new JSONObject();
				if (!StringUtil.isEmpty(text2)) {
					text2 = text2.substring(0, text2.length() - 1);
					obj.put("text", text);
					obj.put("text2", text2);
					obj.put("items", items);
					array.add(obj);
				}
			}
		}
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("title", "批次种类");
		b.putString("menuJson", array.toJSONString());
		intent.setClass(this, ErpLookSkuNoSeededActivity.class);
		intent.putExtras(b);
		startActivityForResult(intent,100);
		overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
	}
	//endregion
	//region --------------btnClick---------------------------------
	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks are matched by view identity against the button fields.
			if (v == lookSeededBtn) {
				lookSkuSeeded();
			} else if(v == finishPrintBtn){
				// Prints straight away and swaps to the reprint button. Reprinting and ending the
				// wave both ask for confirmation first.
				print();
				endPrintBtn.setVisibility(View.GONE);
				finishPrintBtn.setVisibility(View.GONE);
				addPrintBtn.setVisibility(View.VISIBLE);
			} else if(v == addPrintBtn){
				DialogJst.sendConfrimMessage(mBaseActivity,"确定补打快递单？", new Handler() {
					@Override
					public void handleMessage(Message msg) {
						print();
					}
				});
			}else if (v == endPrintBtn) {
				DialogJst.sendConfrimMessage(mBaseActivity,"确定结束播种？", new Handler() {
					@Override
					public void handleMessage(Message msg) {
						finishSeed();
					}
				});
			}else if (v == endSkuSNBtn) {
				DialogJst.sendConfrimMessage(mBaseActivity,"确定结束播种？", new Handler() {
					@Override
					public void handleMessage(Message msg) {
						finishSeed();
					}
				});
			} else if (v == lookUnSeededBtn) {
				lookSkuNoSeed();
			}else if(v == finishPrintBtn){
				printSeed();
			}else if(v == gotoCheckBtn){
				gotoCheck();
			}else if(v == lookIsSeedBtn){
				gotoLookIsseed();
			}
		}
	};
	//endregion
	//region --------------print---------------------------------
	protected void print() {
		// Collects the io_id of every finished order and reports an error when there are none.
		List<String> list = new ArrayList<String>();
		String lc_id = "";
		if (mSeedWaveModel != null) {
			List<InoutModel> ioLit = mSeedWaveModel.Inouts;
			if (ioLit != null)
				for (InoutModel item : ioLit) {
					if (item.finished) {
						list.add(String.valueOf(item.io_id));
						if (!StringUtil.isEmpty(lc_id)) {
							lc_id = item.lc_id;
						}
					}
				}
		}
		if (list.size() > 0) {
			printExpress(list);
		} else {
			setErrorInfo("没有要打印的订单");
		}
	}

	/**
	 * Same effect as the finish-print button branch in btnClick.
	 */
	protected void printSeed() {
		print();
		endPrintBtn.setVisibility(View.GONE);
		finishPrintBtn.setVisibility(View.GONE);
		addPrintBtn.setVisibility(View.VISIBLE);
	}
	//endregion

	//region --------------setFinishSeed完成播种--------------------------------
	protected void setFinishSeed() {
		// Asks the server to close the wave by id. Success moves to the finished screen state;
		// failure shows the server's message.
		SeedApiManager.finishSeed(this, String.valueOf(mSeedWaveModel.wave_id), new RequestCallBack() {
			@Override
			public void onSuccess(Object object, String message) {
				finishSeedCallBack();
			}

			@Override
			public void onFailure(int statusCode, String error_msg) {
				setErrorInfo(error_msg);
			}
		});
	}

	/**
	 * Hides the end and reprint buttons and shows checkout; the print button appears only outside
	 * serial mode. Both inputs lose focusability and the SKU field shows the finish marker. The
	 * EventBus "finished" event also runs this.
	 */
	private void finishSeedCallBack() {
		playEnd();
		endSkuSNBtn.setVisibility(View.GONE);
		endPrintBtn.setVisibility(View.GONE);
		addPrintBtn.setVisibility(View.GONE);
		if (!_SkuSnActivated) {
			finishPrintBtn.setVisibility(View.VISIBLE);
			finishPrintBtn.requestFocus();
		}
		gotoCheckBtn.setVisibility(View.VISIBLE);
		setFocus(skuEdit, false);
		setFocus(qtyEdit, false);
		skuEdit.setText("--播种完成--");
	}
	//endregion
	//region --------------findListener--------------------------------
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(String event) {
		// Only the exact string "finished" is handled; other strings are ignored.
		if (event.equals("finished")) {
			finishSeedCallBack();
		}
	}

	//endregion
	//region --------------OnDestroy--------------------------------
	@Override
	protected void onDestroy() {
		// Undoes the printer broadcast and EventBus registrations made in onCreate, and destroys
		// the sound singleton used for bin and finish sounds.
		unRegisterPrintBroadcast();
		super.onDestroy();
		WaveSound.getInstance().destroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Does nothing here; showSeedBin passes it the bin text, or an empty string when that text is
	 * withheld.
	 */
	protected void showWaveByText(String text) {
	}
//	endregion
}
