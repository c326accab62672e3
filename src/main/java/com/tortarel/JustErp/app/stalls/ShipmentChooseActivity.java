/*
 * Lets the user pick on-site pickup ("现场取货") or express ("快递") for a bill payment. For express it
 * collects the receiver's name, mobile, region, street address and courier, and returns them in a
 * PayInfoModel. The PayRequestModel in the "model" extra pre-fills the form. The region comes from
 * wheels backed by the local city database or from a bottom-sheet selector. The address can come
 * from the server's default, from AddressListActivity, or from free text parsed by the server, and
 * picking a courier asks the server for the freight. On submit the express fields are checked,
 * copied into the model and saved to the server as an address, and the model goes back with
 * RESULT_OK.
 */
package com.tortarel.JustErp.app.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stalls.model.AddressModel;
import com.tortarel.JustErp.app.stalls.refactor.model.PayInfoModel;
import com.tortarel.JustErp.app.stalls.refactor.model.PayRequestModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.CityDbOpter;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.address.OnAddressSelectedListener;
import com.tortarel.JustErp.lib.style.address.model.CityModel;
import com.tortarel.JustErp.lib.style.address.model.CountryModel;
import com.tortarel.JustErp.lib.style.address.model.ProvinceModel;
import com.tortarel.JustErp.lib.style.address.model.StreeModel;
import com.tortarel.JustErp.lib.style.address.widget.AddressSelectorBottomDialog;
import com.tortarel.JustErp.lib.utils.com.pickervew.ArrayWheelAdapter;
import com.tortarel.JustErp.lib.utils.com.pickervew.OnWheelChangedListener;
import com.tortarel.JustErp.lib.utils.com.pickervew.WheelView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * mSp, mBaseActivity, showToast, isKeyEnter, addConfData and startActivityForResultAni are used
 * below but not declared in this class, so they come from ErpBaseActivity.
 */
public class ShipmentChooseActivity extends ErpBaseActivity {

	private TextView titleTxt;
	private View backBtn;
	private View submitBtn;
	private ImageView localImg;
	private ImageView expressImg;
	private TextView expressTxt;
	private LinearLayout areaLayout;
	private WheelView provinceView;
	private WheelView cityView;
	private WheelView districtView;
	private ImageView clearImg;
	private View cancelBtn;
	private View okBtn;
	private TextView pcdTxt;
	private EditText addressEdit;
	private EditText nameEdit;
	private EditText mobileEdit;
	private EditText freightEdit;


	/**
	 * getList("1") returns the top-level provinces, and getList(parentId) returns the children of
	 * that row; each row is a map read through its "id" and "name" keys.
	 */
	private CityDbOpter db;
	/**
	 * Each display array holds the labels for one wheel, built from the list of the same level, so
	 * wheel position i is row i of that list.
	 */
	private String[] provinceArray;
	private String[] cityArray;
	private String[] districtArray;
	private List<Map<String, String>> provinceList;
	private List<Map<String, String>> cityList;
	private List<Map<String, String>> districtList;
	/**
	 * These ids are the last confirmed selection; the rebuilt wheels use them to choose their
	 * starting rows.
	 */
	private String provinceId;
	private String cityId;
	private String districtId;

	private View localBtn;
	private View expressBtn;
	private View pcrBtn;
	private View selExpressBtn;

	private AddressSelectorBottomDialog mAddressSelectorDialog;

	/**
	 * Holds the courier list as JSON; it is filled from the config cache or the server and handed
	 * as a string to the courier search screen.
	 */
	private JSONArray lcList = new JSONArray();
	private RelativeLayout freightLayout;
	private View addressLayout;
	/**
	 * An empty string means this part of the region is not chosen; submit and courier selection
	 * both check state and city.
	 */
	private String receiver_state = "";
	private String receiver_city = "";
	private String receiver_district = "";
	private String lc_id = "";
	private String lc_name = "";
	/**
	 * initValue builds this as the company's u_co_id plus ".bill_pay"; it keys the cached courier
	 * list.
	 */
	private String key = "";
	PayInfoModel payInfoModel;
	/**
	 * Submit copies this into payInfoModel.shipment, and only the value "快递" makes it check and
	 * copy the receiver fields.
	 */
	private String shipmentType = "现场取货";
	private int i = 0;
	/**
	 * When this is "Distribution" the freight row is hidden.
	 */
	private String mSource;
	private PayRequestModel payRequestModel;
	/**
	 * Last address bound from the server, the list screen or parsing; saveAddress sends its key
	 * and is_default, and null means the save goes out with an empty key.
	 */
	private AddressModel mAddressModel;

	/**
	 * initComponse must run before initValue because initValue clicks expressBtn and fills the
	 * views. initSize sets the static wheel sizes before initArea builds the wheels.
	 * loadDefaultAddress runs last so its callback can see whether initValue already filled a
	 * region.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storefront_bill_shipment);
		db = new CityDbOpter(getApplicationContext());
		mSource = getIntent().getStringExtra("source");
		initComponse();
		initValue();
		initSize();
		initArea();
        // Each province change rebuilds the city wheel, and through it the district wheel.
        provinceView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    changeCityView(newValue);
                }
            });
		loadDefaultAddress();
	}

	/**
	 * Looks up the views and routes most clicks to the shared btnClick listener, which branches on
	 * which view was clicked.
	 */
	private void initComponse() {

		backBtn = findViewById(R.id.top_back_btn);
		submitBtn = findViewById(R.id.btn_submit);
		titleTxt = (TextView) findViewById(R.id.top_title);
		localImg = (ImageView) findViewById(R.id.img_ship_get_local);
		expressImg = (ImageView) findViewById(R.id.img_ship_get_express);
		provinceView = (WheelView) findViewById(R.id.picker_provice);
		cityView = (WheelView) findViewById(R.id.picker_city);
		districtView = (WheelView) findViewById(R.id.picker_area);
		clearImg = (ImageView) findViewById(R.id.top_right_btn2);
		cancelBtn = findViewById(R.id.shan_address_select_cancel);
		okBtn = findViewById(R.id.shan_address_select_ok);
		areaLayout = (LinearLayout) findViewById(R.id.shan_select_area);

		backBtn.setOnClickListener(btnClick);
		pcdTxt = (TextView) findViewById(R.id.txt_ship_expess_pcr);
		expressTxt = ((TextView) findViewById(R.id.txt_ship_expess_info));
		expressTxt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		addressLayout = findViewById(R.id.layout_ship_get_express);
		localBtn = findViewById(R.id.btn_ship_get_local);
		expressBtn = findViewById(R.id.btn_ship_get_express);
		pcrBtn = findViewById(R.id.btn_ship_expess_pcr);
		selExpressBtn = findViewById(R.id.btn_ship_expess_info);
		addressEdit = (EditText) findViewById(R.id.edit_address);
		nameEdit = (EditText) findViewById(R.id.edit_receiver_name);
		mobileEdit = (EditText) findViewById(R.id.edit_receiver_mobile);
		freightEdit = (EditText) findViewById(R.id.edit_freight);
		freightLayout = (RelativeLayout) findViewById(R.id.edit_freight_layout);

		clearImg.setImageDrawable(getResources().getDrawable(R.drawable.top_clear_img));
		clearImg.setVisibility(View.VISIBLE);
		localBtn.setOnClickListener(btnClick);
		expressBtn.setOnClickListener(btnClick);
		submitBtn.setOnClickListener(btnClick);
		pcrBtn.setOnClickListener(btnClick);
		selExpressBtn.setOnClickListener(btnClick);
		okBtn.setOnClickListener(btnClick);
		cancelBtn.setOnClickListener(btnClick);
		clearImg.setOnClickListener(btnClick);
		freightEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		if("Distribution".equals(mSource)){
			freightLayout.setVisibility(View.GONE);
		}

		// Opens the saved-address list for this drp_id with request code 99; the picked
		// AddressModel comes back in onActivityResult. payRequestModel is set by initValue before
		// any click can happen.
		findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(ShipmentChooseActivity.this,AddressListActivity.class);
				intent.putExtra("drp_id",payRequestModel.otherDataModel.drp_id);
				startActivityForResultAni(intent,99);
			}
		});

		// On enter with a non-empty address the text goes to the server for parsing. Returning
		// true consumes every editor action, including those that are not enter.
		addressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if(isKeyEnter(actionId,keyEvent)&&!StringUtil.isEmpty(addressEdit.getText().toString())){
					parseReceiver(addressEdit.getText().toString());
				}
				return true;
			}
		});

	}

	/**
	 * The sizes are static fields of WheelView, so they apply to every wheel created afterwards.
	 * For example, width 1080 gives 40 extra item height and text size 45, and any width other
	 * than 480 or 1080 gets 20 and 30.
	 */
	private void initSize() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		int width = d.getWidth();
		System.out.println("width:" + width);
		if (width == 480) {

			WheelView.ADDITIONAL_ITEM_HEIGHT = 20;
			WheelView.TEXT_SIZE = 20;

		} else if (width == 1080) {
			WheelView.ADDITIONAL_ITEM_HEIGHT = 40;
			WheelView.TEXT_SIZE = 45;
		} else {
			WheelView.ADDITIONAL_ITEM_HEIGHT = 20;
			WheelView.TEXT_SIZE = 30;
		}
	}

	/**
	 * Reads the "model" extra and pre-fills the form only when its earlier shipment was "快递".
	 * callOnClick switches the screen into express mode before the fields are set.
	 */
	private void initValue() {


		titleTxt.setText("货运方式");
		payRequestModel = (PayRequestModel) getIntent().getSerializableExtra("model");
		payInfoModel = payRequestModel.payInfoModel;
		if (payInfoModel != null && payInfoModel.shipment.equals("快递")) {
			expressBtn.callOnClick();
			receiver_state = payInfoModel.receiver_state;
			receiver_city = payInfoModel.receiver_city;
			receiver_district = payInfoModel.receiver_district;
			nameEdit.setText(payInfoModel.receiver_name);
			mobileEdit.setText(payInfoModel.receiver_mobile);
			addressEdit.setText(payInfoModel.receiver_address);
			lc_id = payInfoModel.lc_id;
			lc_name = payInfoModel.lc_name;
			pcdTxt.setText(receiver_state + " " + receiver_city + " " + receiver_district);
			freightEdit.setText(payInfoModel.freight);
			expressTxt.setText(lc_name);

		}
		// For example, a ReturnValue whose u_co_id is 123 gives the key "123.bill_pay"; a cache
		// hit parses the stored array, and a miss fetches it from the server.
		String returnVal = mSp.getString("ReturnValue");
		key += JSONObject.parseObject(returnVal).getString("u_co_id");
		key += ".bill_pay";
		String lcListStr = AppConfig.getMapVal(key);
		if (StringUtil.isEmpty(lcListStr)) {
			GetLogisticsCompany();
		} else {
			lcList = JSONArray.parseArray(lcListStr);
		}
	}

	/**
	 * Fetches the courier list through a Handler callback. On success with a non-null array it
	 * replaces lcList and caches the array under key, so later openings read it from AppConfig.
	 * Any exception inside the handler is shown as an error dialog.
	 */
	private void GetLogisticsCompany() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
					if (ajaxInfo.IsSuccess) {
						JSONArray list = (JSONArray) ajaxInfo.Obj;
						if (list != null) {
							lcList = list;
							addConfData(key, lcList.toJSONString(), false);
						}
					}
				} catch (Exception ex) {
					DialogJst.showError(mBaseActivity, ex, 4);
				}
			}
		};
		WMSHttpUtil.postObject("/app/storefront/bill/Pay.aspx", "GetLogisticsCompany", null, this, handler);

	}

	/**
	 * Request 99 is the address list. The courier branch tests only resultCode 100, which is the
	 * result JstSearchListActivity uses for the "express" method.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 99 && resultCode == RESULT_OK) {
			AddressModel addressModel= (AddressModel)  data.getSerializableExtra("addressModel");
			bindAddressData(addressModel);
		} else if (resultCode == 100) {
			String result = data.getStringExtra("value");
			String type = data.getStringExtra("method");
			JSONObject json = JSONObject.parseObject(result);
			String name = json.getString("text");
			String value = json.getString("value");
			if (type.equals("express")) {
				// "{EMPTY}" means the user cleared the choice, so the courier is dropped and no
				// freight is requested. Any other value becomes the courier and triggers a freight
				// calculation.
				if (value.equals("{EMPTY}")) {
					lc_id = "";
					lc_name = "";
					expressTxt.setText("");
				} else {
					lc_id = value;
					lc_name = name;
					expressTxt.setText(name);
					calcDrpFreight();
				}
			}
		}
	}

	View.OnClickListener btnClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view == backBtn) {
				finish();
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			} else if (view == clearImg) {
				DialogJst.sendConfrimMessage(mBaseActivity,"确认请空地址？",new Handler(){
					@Override
					public void handleMessage(Message msg) {
						// Clears the inputs, the courier and the selected region and drops
						// mAddressModel, so the next save sends an empty key.
						nameEdit.setText("");
						mobileEdit.setText("");
						addressEdit.setText("");
						lc_id = "";
						lc_name = "";
						expressTxt.setText("");
						pcdTxt.setText("");
						receiver_state = "";
						receiver_city = "";
						receiver_district = "";
						freightEdit.setText("");
						mAddressModel=null;
					}
				});

			} else if (view == pcrBtn) {
				showAddressSelectDialog();
			} else if (view == selExpressBtn) {
				// The district is not required here; state, city and a street address are.
				if (StringUtil.isEmpty(receiver_state) || StringUtil.isEmpty(receiver_city)
						|| StringUtil.isEmpty(addressEdit.getText().toString())) {
					showToast("请选择省,市,区和收货地址");
				} else {
					Intent intent = new Intent(ShipmentChooseActivity.this, JstSearchListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", "选择快递公司");
					bundle.putString("method", "express");
					// If the fetch has not finished or returned nothing, the search screen gets an
					// empty array.
					bundle.putString("jsonStr", lcList.toJSONString());
					intent.putExtras(bundle);
					startActivityForResult(intent, 100);
					overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
				}
			} else if (view == localBtn) {
				// Switching to pickup only hides the express section. The typed values stay, and
				// submit ignores them while shipmentType is pickup.
				localImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_status_ok));
				expressImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
				addressLayout.setVisibility(View.GONE);
				shipmentType = "现场取货";
			} else if (view == expressBtn) {
				localImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
				expressImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_status_ok));
				addressLayout.setVisibility(View.VISIBLE);
				shipmentType = "快递";
			} else if (view == submitBtn) {
				// Submit creates a model when none came in, so a pickup result always carries at
				// least the shipment value.
				if (payInfoModel == null) {
					payInfoModel = new PayInfoModel();
				}
				payInfoModel.shipment = shipmentType;
				if(shipmentType.equals("快递")){
					String freight = freightEdit.getText().toString();
					float freight_value = 0;
					// Empty freight is accepted as 0, a non-numeric entry stops submit, and a
					// negative number stops it too. For example, "12.5" becomes 12.5f, and empty
					// becomes 0.
					if(StringUtil.isEmpty(freight)){
					}else if (!StringUtil.isIntOrPoint(freight)) {
						showToast("运费金额不合法");
						return;
					}else {
						freight_value = StringUtil.toFloat(freight);
						if (freight_value < 0) {
							showToast("请输入大于零的运费金额!");
							return;
						}
					}
					String name = nameEdit.getText().toString();
					String mobile = mobileEdit.getText().toString();
					String addr = addressEdit.getText().toString();

					// District is not checked, so a two-level region with an empty district
					// passes.
					if (StringUtil.isEmpty(name) || StringUtil.isEmpty(mobile) ||
							StringUtil.isEmpty(receiver_state) || StringUtil.isEmpty(receiver_city) || StringUtil.isEmpty(addr) ||
							StringUtil.isEmpty(lc_id) || StringUtil.isEmpty(lc_name)) {
						showToast("请填写收件信息并选择快递");
						return;
					}
					payInfoModel.receiver_name = name;
					payInfoModel.receiver_mobile = mobile;
					payInfoModel.receiver_state = receiver_state;
					payInfoModel.receiver_city = receiver_city;
					payInfoModel.receiver_district = receiver_district;
					payInfoModel.receiver_address = addr;
					payInfoModel.lc_id = lc_id;
					payInfoModel.lc_name = lc_name;
					// Float concatenation gives strings such as "12.5" or "0.0" for empty input.
					payInfoModel.freight = freight_value + "";
					// The address is saved on every express submit. Its success callback is empty,
					// and submit finishes without waiting for it.
					saveAddress();
				}
				// For pickup the returned model keeps any receiver fields it already had; only
				// shipment changes.
				Intent intent = new Intent();
				intent.putExtra("model", payInfoModel);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			} else if (view == cancelBtn) {
				areaLayout.setVisibility(View.INVISIBLE);
			} else if (view == okBtn) {

				// changAddrInfo assigns these fields one after another, so a failure partway
				// through would leave ids and names from different selections. The snapshot
				// restores all six together.
				String[] before = {provinceId, cityId, districtId, receiver_state, receiver_city, receiver_district};
				try {
					// Any exception while reading the wheels restores the earlier values and is
					// reported to the user; the picker then stays open.
					changAddrInfo();
				} catch (Exception e) {
					e.printStackTrace();
					provinceId = before[0];
					cityId = before[1];
					districtId = before[2];
					receiver_state = before[3];
					receiver_city = before[4];
					receiver_district = before[5];
					showToast("地址选择失败，请重新选择");
					return;
				}

				areaLayout.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Loads the provinces and positions the wheels. No province id is set at this point, so
	 * getCurrentIndex returns 0 and the first province is shown, followed by its cities and
	 * districts.
	 */
	private void initArea() {
		provinceArray = getArray(provinceList = db.getList("1"));
		int provinceIndex = getCurrentIndex(provinceList, provinceId);
		provinceView.setAdapter(new ArrayWheelAdapter<String>(provinceArray));
		provinceView.setCurrentItem(provinceIndex);
		provinceView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changeCityView(newValue);
			}
		});
		// changeCityView already rebuilds the district wheel for its chosen city, and the
		// following call rebuilds it again for the first city.
		changeCityView(provinceIndex);
		changedistrictView(0);
	}

	/**
	 * The local provinceId shadows the field, so moving the wheel never changes the confirmed
	 * selection; only changAddrInfo does. The city wheel starts at cityId when that id is in the
	 * new list, otherwise at row 0.
	 */
	private void changeCityView(int index) {

		if (provinceList == null || provinceList.isEmpty()) {
			return;
		}
		String provinceId = provinceList.get(index).get("id");
		cityArray = getArray(cityList = db.getList(provinceId));
		int cityIndex = getCurrentIndex(cityList, cityId);
		cityView.setAdapter(new ArrayWheelAdapter<String>(cityArray));
		cityView.setCurrentItem(cityIndex);
		changedistrictView(cityIndex);
		cityView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changedistrictView(newValue);
			}
		});
	}

	/**
	 * Works the same way one level down: the local cityId shadows the field, and districtId picks
	 * the start row or falls back to 0. An empty city list leaves the district wheel as it was.
	 */
	private void changedistrictView(int index) {
		if (cityList == null || cityList.isEmpty()) {
			return;
		}
		String cityId = cityList.get(index).get("id");
		districtArray = getArray(districtList = db.getList(cityId));
		int districtIndex = getCurrentIndex(districtList, districtId);
		districtView.setAdapter(new ArrayWheelAdapter<String>(districtArray));
		districtView.setCurrentItem(districtIndex);
	}

	/**
	 * Reads the three wheel positions, stores their row ids, then looks each id up again to copy
	 * the full name into the receiver fields and the label. When the city has no districts, only
	 * province and city are written and the label has two parts. An out-of-range position throws,
	 * and the okBtn handler catches it.
	 */
	private void changAddrInfo() {
		StringBuffer addr = new StringBuffer();
		int proviceCurrent = provinceView.getCurrentItem();
		provinceId = provinceList.get(proviceCurrent).get("id");
		int cityCurrent = cityView.getCurrentItem();
		cityId = cityList.get(cityCurrent).get("id");
		int districtCurrent = districtView.getCurrentItem();
		if (districtList.size() > 0) {
			districtId = districtList.get(districtCurrent).get("id");
			int provinceIndex = getCurrentIndex(provinceList, provinceId);
			addr.append(receiver_state = provinceList.get(provinceIndex).get("name"));
			int cityIndex = getCurrentIndex(cityList, cityId);
			addr.append(" " + (receiver_city = cityList.get(cityIndex).get("name")));
			int districtIndex = getCurrentIndex(districtList, districtId);
			addr.append(" " + (receiver_district = districtList.get(districtIndex).get("name")));
			pcdTxt.setText(addr.toString());
		} else {
			int provinceIndex = getCurrentIndex(provinceList, provinceId);
			addr.append(receiver_state = provinceList.get(provinceIndex).get("name"));
			int cityIndex = getCurrentIndex(cityList, cityId);
			addr.append(" " + (receiver_city = cityList.get(cityIndex).get("name")));
			pcdTxt.setText(addr.toString());
		}
	}


	/**
	 * Creates a new selector on every open. The selected ids and names go straight into the
	 * confirmed fields. A null county leaves the district id and name unchanged, and the label
	 * adds the district only for a county with a non-empty name.
	 */
	private void showAddressSelectDialog() {
		mAddressSelectorDialog = new AddressSelectorBottomDialog(ShipmentChooseActivity.this, null);
		mAddressSelectorDialog.setOnAddressSelectedListener(new OnAddressSelectedListener() {
			@Override
			public void onAddressSelected(ProvinceModel province, CityModel city, CountryModel county, StreeModel street) {
				cityId=city.id;
				provinceId=province.id;
				receiver_city = city.name;
				receiver_state = province.name;
				if(county!=null){
					districtId=county.id;
					receiver_district = county.name;
				}
				String temp = receiver_state + " " + receiver_city;
				if(county!=null&&!StringUtil.isEmpty(county.name)){
					temp += " " + receiver_district;
				}
				pcdTxt.setText(temp);
				mAddressSelectorDialog.dismiss();
			}
		});
		mAddressSelectorDialog.show();
	}

	/**
	 * Builds one label per row in list order, so a wheel index can be used directly on the
	 * matching list.
	 */
	private String[] getArray(List<Map<String, String>> list) {
		String[] array = new String[list.size()];
		for (int i = 0; i < array.length; i++) {
			String name = list.get(i).get("name");
			// Names of 5 or more characters are cut to their first 4 characters plus "...", so a
			// 6-character name shows as 7 characters. changAddrInfo reads the full names from the
			// lists into receiver_state, receiver_city and receiver_district, not these display
			// strings.
			if (!StringUtil.isEmpty(name) && name.length() >= 5) {
				name = name.substring(0, 4) + "...";
			}
			array[i] = name;
		}
		return array;
	}

	// Returns the position of the entry with the given id, or 0 when none matches
	private int getCurrentIndex(List<Map<String, String>> list, String id) {
		// A null or empty id never matches, so an unset selection starts on the first row; when
		// ids repeat, the first match wins.
		int currentIndex = 0;
		int index = 0;
		for (Map<String, String> map : list) {
			String targetId = map.get("id");
			if (!StringUtil.isEmpty(id) && targetId.equals(id)) {
				currentIndex = index;
				break;
			}
			index++;
		}
		return currentIndex;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}



	/**
	 * The pattern needs exactly 11 characters, and the 11-character cap means find() can only
	 * match the whole trimmed string. For example, "13812345678" passes and "1381234567" fails.
	 */
	public boolean isMobile(String mobile) {
		if (mobile == null) {
			return false;
		}
		mobile = mobile.trim();
		if (mobile.length() < 1 || mobile.length() > 11) {
			return false;
		}
		String regex = "1[3|5|7|8]\\d{9}";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(mobile);
		return m.find();
	}

	/**
	 * Clears two view fields and swaps in an empty content view before the base class teardown
	 * runs.
	 */
	@Override
	protected void onDestroy() {
		backBtn = null;
		titleTxt = null;
		setContentView(new View(getApplication()));
		super.onDestroy();

	}

	/**
	 * Posts two parameters: the receiver region, address and courier as one JSON string, with key
	 * always empty, followed by the order's SKU list as JSON. A non-empty result overwrites
	 * whatever freight the user typed; an empty one leaves it.
	 */
	private void calcDrpFreight() {
		List<Object> paramList=new ArrayList<>() ;
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("receiver_address",addressEdit.getText().toString());
		jsonObject.put("receiver_city",receiver_city);
		jsonObject.put("receiver_district",receiver_district);
		jsonObject.put("receiver_state",receiver_state);
		jsonObject.put("lc_name",lc_name);
		jsonObject.put("lc_id",lc_id);
		jsonObject.put("key","");
		paramList.add(jsonObject.toJSONString());
		paramList.add(JSONObject.toJSONString(payRequestModel.skuModelList));
		JustRequestUtil.post(ShipmentChooseActivity.this,"/app/storefront/bill/Pay.aspx", "CalcDrpFreight", paramList, new RequestCallBack<String>() {
			@Override
			public void onSuccess(String t, String message) {
				if(!StringUtil.isEmpty(t)){
					freightEdit.setText(t);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				DialogJst.showError(ShipmentChooseActivity.this,msg);
			}
		});
	}

	/**
	 * Asks for the default address of this drp_id. It is bound only when it is non-null and no
	 * region has been chosen yet, so a pre-filled or already picked region is kept. Failures are
	 * ignored.
	 */
	private void loadDefaultAddress(){
		List<Object> paramList=new ArrayList<>() ;
		paramList.add(payRequestModel.otherDataModel.drp_id);
		JustRequestUtil.post(ShipmentChooseActivity.this,"/app/storefront/bill/sale_new.aspx", "LoadDefaultAddress", paramList, new RequestCallBack<AddressModel>() {
			@Override
			public void onSuccess(AddressModel jsonObject, String message) {
				if(jsonObject!=null&&StringUtil.isEmpty(receiver_state)){
					bindAddressData(jsonObject);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}

	/**
	 * Overwrites the region, label, address, name, mobile and courier with the model's values and
	 * keeps the model for saveAddress. Freight is recomputed only when the new lc_id is non-empty.
	 */
	private void bindAddressData(AddressModel jsonObject){
		mAddressModel=jsonObject;
		receiver_state = jsonObject.receiver_state;
		receiver_city = jsonObject.receiver_city;
		receiver_district = jsonObject.receiver_district;
		pcdTxt.setText(receiver_state+" "+receiver_city+" "+receiver_district);
		addressEdit.setText(jsonObject.receiver_address);
		nameEdit.setText(jsonObject.receiver_name);
		mobileEdit.setText(jsonObject.receiver_mobile);
		lc_id = jsonObject.lc_id;
		lc_name = jsonObject.lc_name;
		expressTxt.setText(lc_name);
		if(!StringUtil.isEmpty(lc_id)){
			calcDrpFreight();
		}
	}

	/**
	 * Sends the typed text to the server and copies only the keys present in the reply into a
	 * fresh AddressModel. Binding it replaces every field, including the courier, with what that
	 * model holds.
	 */
	private void parseReceiver(String message){
		List<Object> paramList=new LinkedList<>() ;
		paramList.add(message);
		JustRequestUtil.post(ShipmentChooseActivity.this,"/mobile/service/order/order.aspx#isAllowReturnValue=true", "ParseReceiver", paramList, new RequestCallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject jsonObject, String message) {
				AddressModel addressModel=new AddressModel();
				if(jsonObject.containsKey("city")){
					addressModel.receiver_city=jsonObject.getString("city");
				}
				if(jsonObject.containsKey("district")){
					addressModel.receiver_district=jsonObject.getString("district");
				}
				if(jsonObject.containsKey("state")){
					addressModel.receiver_state=jsonObject.getString("state");
				}
				if(jsonObject.containsKey("mobile")){
					addressModel.receiver_mobile=jsonObject.getString("mobile");
				}
				if(jsonObject.containsKey("address")){
					addressModel.receiver_address=jsonObject.getString("address");
				}
				if(jsonObject.containsKey("name")){
					addressModel.receiver_name=jsonObject.getString("name");
				}
				bindAddressData(addressModel);
			}

			@Override
			public void onFailure(int code, String msg) {
				DialogJst.showError(ShipmentChooseActivity.this,msg);
			}
		});
	}

	/**
	 * Posts two parameters: the address as one JSON string, followed by drp_id. Without a bound
	 * model the key is empty and is_default is false. Success is ignored and failure shows an
	 * error dialog.
	 */
	private void saveAddress(){
		List<Object> paramList=new ArrayList<>() ;
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("key",mAddressModel!=null?mAddressModel.key:"");
		jsonObject.put("is_default",mAddressModel!=null?mAddressModel.is_default:false);
		jsonObject.put("receiver_address",addressEdit.getText().toString());
		jsonObject.put("receiver_city",receiver_city);
		jsonObject.put("receiver_district",receiver_district);
		jsonObject.put("receiver_state",receiver_state);
		jsonObject.put("receiver_mobile",mobileEdit.getText().toString());
		jsonObject.put("receiver_name",nameEdit.getText().toString());
		jsonObject.put("lc_id",lc_id);
		jsonObject.put("lc_name",lc_name);
		paramList.add(jsonObject.toJSONString());
		paramList.add(payRequestModel.otherDataModel.drp_id);
		JustRequestUtil.post(ShipmentChooseActivity.this,"/app/storefront/bill/sale_new.aspx", "SaveAddress", paramList, new RequestCallBack<String>() {
			@Override
			public void onSuccess(String jsonObject, String message) {
			}

			@Override
			public void onFailure(int code, String msg) {
				DialogJst.showError(ShipmentChooseActivity.this,msg);
			}
		});
	}

}
