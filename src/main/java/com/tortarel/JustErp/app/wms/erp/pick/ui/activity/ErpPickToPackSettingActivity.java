/*
 * Screen for the pick-to-pack settings of one wave, and for the outbound order that belongs to it.
 * onCreate binds the views first, then reads the extras, then calls loadWave, because mWaveId
 * comes from the extras. Three switches are persisted: PICK_TO_PACK and USE_PACK as "true"/"false"
 * strings in mSp, and AUTO_PRINT_PACK_TO_PACK as a boolean in JustSP. The two dependent switches
 * are cleared and hidden whenever pick-to-pack is off. The wave check can turn pick-to-pack off,
 * fetch the order page, or fill the order fields. From there the click handler opens the packed or
 * unpacked screens.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.topack.ui.ErpToShippingPackPackedActivity;
import com.tortarel.JustErp.app.wms.erp.topack.ui.ErpToShippingPackUnpackActivity;
import com.tortarel.JustErp.app.wms.model.Shippingack.IOInfo;
import com.tortarel.JustErp.app.wms.model.Shippingack.IoSubmitItem;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拣货装箱设置
 */
public class ErpPickToPackSettingActivity extends ErpBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_pick_to_pack_setting);
		initView();
		initData();
		loadWave(mWaveId);
	}

	private ImageView mIvBack;
	private TextView mTvHas;
	private TextView mTvSend;
	private TextView mTvOrder;
	private TextView mTvUnPackInfo;
	private TextView mTvPackInfo;
	private TextView mTvPackQty;
	private SwitchCompat mPickToPack;
	private SwitchCompat mUsedPack;
	private SwitchCompat mAutoPrintPack;
	private RelativeLayout mLayoutUsePack;
	private RelativeLayout mLayoutAutoPrint;
	/**
	 * Set from the "ioId" extra and replaced by the IOId of any order that parseInout receives.
	 * The two pack-info buttons need it to be non-empty.
	 */
	private String mIoId;
	/**
	 * Read as a String from the "waveId" extra and sent to the server as the wave to check.
	 */
	private String mWaveId;

	private void initView() {
		setTitle("装箱信息");
		mIvBack = (ImageView) findViewById(R.id.top_back_btn);
		mTvPackQty = (TextView) findViewById(R.id.tv_pack_qty);
		mTvOrder = (TextView) findViewById(R.id.info_order_text);
		mTvPackInfo = (TextView) findViewById(R.id.tv_pack_info);
		mTvSend = (TextView) findViewById(R.id.info_send_qty_text);
		mUsedPack = (SwitchCompat) findViewById(R.id.switch_used_pack);
		mTvHas = (TextView) findViewById(R.id.info_hassum_gty_text);
		mTvUnPackInfo = (TextView) findViewById(R.id.tv_unpack_info);
		mLayoutUsePack = (RelativeLayout) findViewById(R.id.layout_use_pack);

		mPickToPack = (SwitchCompat) findViewById(R.id.setting_pick_to_pack);
		mLayoutAutoPrint = (RelativeLayout) findViewById(R.id.layout_auto_print);
		mAutoPrintPack = (SwitchCompat) findViewById(R.id.switch_auto_print_pack);
		// A stored value counts as on only when it equals "true", ignoring case.
		mPickToPack.setChecked(mSp.getString("PICK_TO_PACK").equalsIgnoreCase("true"));
		mUsedPack.setChecked(mSp.getString("USE_PACK").equalsIgnoreCase("true"));
		mAutoPrintPack.setChecked(JustSP.get().getBoolean("AUTO_PRINT_PACK_TO_PACK", false));

		if (mSp.getString("PICK_TO_PACK").equalsIgnoreCase("true")) {
			mLayoutUsePack.setVisibility(View.VISIBLE);
			mLayoutAutoPrint.setVisibility(View.VISIBLE);
		} else {
			// These listeners are attached further down, so setting the switches here fires no
			// save; that is why USE_PACK and the auto-print flag are written explicitly below.
			mUsedPack.setChecked(false);
			mAutoPrintPack.setChecked(false);
			mLayoutUsePack.setVisibility(View.GONE);
			mLayoutAutoPrint.setVisibility(View.GONE);
			mSp.putString("USE_PACK", "false");
			JustSP.get().putBoolean("AUTO_PRINT_PACK_TO_PACK", false);
		}

		mPickToPack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mPickToPack.setChecked(isChecked);
				if (isChecked) {
					mLayoutUsePack.setVisibility(View.VISIBLE);
					mLayoutAutoPrint.setVisibility(View.VISIBLE);
				} else {
					// Clearing the use-pack switch also fires its own listener, which stores
					// USE_PACK as false.
					mUsedPack.setChecked(false);
					mAutoPrintPack.setChecked(false);
					mLayoutUsePack.setVisibility(View.GONE);
					mLayoutAutoPrint.setVisibility(View.GONE);
					mSp.putString("USE_PACK", String.valueOf(false));
					JustSP.get().putBoolean("AUTO_PRINT_PACK_TO_PACK", false);
				}
				// Written after the branch, so both on and off are saved.
				mSp.putString("PICK_TO_PACK", String.valueOf(isChecked));
			}
		});
		mUsedPack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mUsedPack.setChecked(isChecked);
				mSp.putString("USE_PACK", String.valueOf(isChecked));
			}
		});
		mAutoPrintPack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mAutoPrintPack.setChecked(isChecked);
				JustSP.get().putBoolean("AUTO_PRINT_PACK_TO_PACK", isChecked);
			}
		});

		mIvBack.setOnClickListener(btnClick);
		mTvPackQty.setOnClickListener(btnClick);
		mTvPackInfo.setOnClickListener(btnClick);
		mTvUnPackInfo.setOnClickListener(btnClick);
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mIoId = bundle.getString("ioId");
			mWaveId = bundle.getString("waveId");
			// Whenever the intent has extras, the default empty map is replaced by the "packMap"
			// extra.
			mToShippingPackMap = (Map<String, IoSubmitItem>) bundle.getSerializable("packMap");
		}
	}

	/**
	 * 校验波次是否能够进行拣货装箱 如果可以 就加载出库单
	 */
	private void loadWave(final String waveId) {
		// The server method CheckWaveId receives the wave id as its only parameter, and the
		// handler gets the AjaxInfo reply in msg.obj.
		List<Object> params = new ArrayList<Object>();
		params.add(waveId);
		postString("/app/wms/ToPack/ShippingPack.aspx", "CheckWaveId", params, new Handler() {
			public void handleMessage(Message msg) {
				AjaxInfo info = (AjaxInfo) msg.obj;
				if (info.IsSuccess) {
					try {
						// An empty reply leaves the screen as it is, with no message.
						if (info.SrcReturnValue == null || StringUtil.isEmpty(info.SrcReturnValue))
							return;
						else if (info.SrcReturnValue.equalsIgnoreCase("1")) {
							// Reply "1" means the wave has orders older than three months.
							// Pick-to-pack is switched off and disabled for this screen, the
							// dependent switches are cleared and hidden, and both stored flags are
							// set to false.
							DialogJst.showError(mBaseActivity, "超过3个月订单不允许装箱", 3);
							mPickToPack.setChecked(false);
							mPickToPack.setEnabled(false);
							mUsedPack.setChecked(false);
							mAutoPrintPack.setChecked(false);
							mLayoutUsePack.setVisibility(View.GONE);
							mLayoutAutoPrint.setVisibility(View.GONE);
							mSp.putString("USE_PACK", "false");
							JustSP.get().putBoolean("AUTO_PRINT_PACK_TO_PACK", false);
						} else if (info.SrcReturnValue.equalsIgnoreCase("2")) {
							// Reply "2" starts a second request, CheckWaveIdPage, for the same
							// wave.
							CheckWaveIdPage(waveId);
						} else {
							// Any other reply is parsed as IOInfo JSON. A parse failure reaches
							// the catch below and shows a data-parse error.
							IOInfo inoutObject = JSON.parseObject(info.SrcReturnValue, IOInfo.class);
							parseInout(inoutObject);
						}
					} catch (Exception e) {
						e.printStackTrace();
						DialogJst.showError(mBaseActivity, "数据解析失败", 3);
					}
				} else {
					DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
				}
			}
		});
	}

	/**
	 * 加载波次出库单
	 * 
	 * @param waveCode
	 *            波次号
	 */
	private void CheckWaveIdPage(final String waveCode) {
		List<Object> params = new ArrayList<Object>();
		params.add(waveCode);
		// The two boolean parameters are sent as they stand, after the wave code.
		params.add(true);
		params.add(false);
		postString("/app/wms/ToPack/ShippingPack.aspx", "CheckWaveIdPage", params, new Handler() {
			public void handleMessage(Message msg) {
				AjaxInfo info = (AjaxInfo) msg.obj;
				if (info.IsSuccess) {
					try {
						if (info.SrcReturnValue == null || StringUtil.isEmpty(info.SrcReturnValue))
							return;
						IOInfo inoutObject = JSON.parseObject(info.SrcReturnValue, IOInfo.class);
						parseInout(inoutObject);

					} catch (Exception e) {
						// Here a parse failure is only printed; unlike loadWave, no dialog is
						// shown.
						e.printStackTrace();
					}
				} else {
					DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
				}
			}
		});
	}

	private void parseInout(IOInfo inoutObject) {
		if (inoutObject == null)
			return;
		// The toast only informs; the order fields below are still filled.
		if (DecimalUtil.smallerOrEqualThan(inoutObject.InoutQty, inoutObject.TotalPackQty))
			showToast("当前出库单已全部装箱");
		mIoId = inoutObject.IOId;
		mTvOrder.setText(inoutObject.OId);
		mTvSend.setText(DecimalUtil.getShowBigDecimal(inoutObject.InoutQty));
		mTvHas.setText(DecimalUtil.getShowBigDecimal(inoutObject.TotalPackQty));
	}

	private Map<String, IoSubmitItem> mToShippingPackMap = new HashMap<String, IoSubmitItem>();
	/**
	 * The handler dispatches by comparing the clicked view with each bound view.
	 */
	View.OnClickListener btnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mIvBack) {
				// Back returns result code 120 to the caller before closing with a slide-out
				// animation.
				setResult(120);
				ErpPickToPackSettingActivity.this.finish();
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			} else if (v == mTvPackQty) {
				// With no packed items there is nothing to show, so the method returns without
				// navigating.
				if (mToShippingPackMap.size() == 0) {
					showToast("尚未装箱");
					return;
				}
				Intent intent = new Intent();
				// The map's values are sent as a JSON array under "items", with request code 100.
				intent.putExtra("items", JSON.toJSONString(mToShippingPackMap.values().toArray()));
				intent.setClass(ErpPickToPackSettingActivity.this, ErpToShippingPackUnpackActivity.class);
				startActivityForResult(intent, 100);
			} else if (v == mTvPackInfo) {
				Intent intent = new Intent();
				// mIoId is empty until it comes from the extras or from parseInout, so the packed
				// list cannot open before an order is loaded.
				if (StringUtil.isEmpty(mIoId)) {
					showToast("尚未加载出库单");
					return;
				}
				intent.putExtra("ioid", mIoId);
				intent.putExtra("from", "pick");
				intent.setClass(ErpPickToPackSettingActivity.this, ErpToShippingPackPackedActivity.class);
				startActivityForResult(intent, 200);
			} else if (v == mTvUnPackInfo) {
				Intent intent = new Intent();
				if (StringUtil.isEmpty(mIoId)) {
					showToast("尚未加载出库单");
					return;
				}
				intent.putExtra("ioid", mIoId);
				// Request 400 sends both the order id and the items, whereas request 100 sends
				// only the items.
				intent.putExtra("items", JSON.toJSONString(mToShippingPackMap.values().toArray()));
				intent.setClass(ErpPickToPackSettingActivity.this, ErpToShippingPackUnpackActivity.class);
				startActivityForResult(intent, 400);
			}
		}
	};
}
