/*
 * An inline province, city and district picker made of three wheel views fed from a local city
 * database. It hides itself on OK or cancel, and on OK reports the chosen names and a space-joined
 * address through a callback. Rows are maps with "id" and "name" keys, and each lower level is
 * fetched by the selected parent row's id. Picking a province reloads the cities, which in turn
 * reloads the districts. The IDs confirmed on OK are kept and used to preselect entries when the
 * lists are next loaded.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.CityDbOpter;
import com.tortarel.JustErp.lib.utils.com.pickervew.ArrayWheelAdapter;
import com.tortarel.JustErp.lib.utils.com.pickervew.OnWheelChangedListener;
import com.tortarel.JustErp.lib.utils.com.pickervew.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectAddressView extends LinearLayout {

	Button mShanAddressSelectCancel;
	Button mShanAddressSelectOk;
	RelativeLayout mShanAddressSelectArea;
	LinearLayout mShanSelectArea;
	WheelView mPickerProvice, mPickerCity, mPickerArea;
	private List<Map<String, String>> provinceList;
	private String[] provinceArray;
	private List<Map<String, String>> cityList;
	private String[] cityArray;
	private List<Map<String, String>> districtList;
	private String[] districtArray;
	private String receiver_state = "";
	private String receiver_city = "";
	/**
	 * May stay null, in which case confirming only hides the view.
	 */
	onOkClickCallBack onOkClickCallBack;
	private String receiver_district = "";
	Context context;
	private CityDbOpter db;
	/**
	 * The last confirmed IDs; they are null until the first OK, so lookups fall back to index 0.
	 */
	private String provinceId, cityId, districtId;

	public SelectAddressView(Context context) {
		super(context);
		this.context = context;
		init();

	}

	public SelectAddressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * initArea needs both the database and the wheel references, so it must run after db is
	 * created and findView has run.
	 */
	private void init() {
		initSize();
		LayoutInflater.from(context).inflate(R.layout.view_select_address_view,
				this);
		db = new CityDbOpter(context.getApplicationContext());// 省市级数据
		findView();
		initArea();
		initEvent();
	}

	/**
	 * The context must be an Activity because it is cast to read the screen width. The sizes are
	 * static on WheelView, so they apply class-wide. Only widths of exactly 480 or 1080 px get
	 * their own values; any other width uses item height 20 and text size 30.
	 */
	private void initSize() {
		@SuppressWarnings("deprecation")
		int width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		System.out.println("width:" + width);
		if (width == 480) {
			WheelView.ADDITIONAL_ITEM_HEIGHT = 20;
			WheelView.TEXT_SIZE = 20;

		} else if (width == 1080) {
			WheelView.ADDITIONAL_ITEM_HEIGHT = 40; // 每个候选项的高度
			WheelView.TEXT_SIZE = 45; // 字体大小
		} else {
			WheelView.ADDITIONAL_ITEM_HEIGHT = 20; // 每个候选项的高度
			WheelView.TEXT_SIZE = 30; // 字体大小
		}
	}

	private void initEvent() {
		mShanAddressSelectOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view hides before the result is computed. Any exception while resolving the
				// address, such as one from an empty province list, is only printed, and the
				// callback is then not reached.
				setVisibility(View.GONE);

				try {
					changAddrInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mShanAddressSelectCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
			}
		});
	}

	private void findView() {

		mShanAddressSelectCancel = (Button) findViewById(R.id.shan_address_select_cancel);
		mShanAddressSelectOk = (Button) findViewById(R.id.shan_address_select_ok);
		mShanAddressSelectArea = (RelativeLayout) findViewById(R.id.shan_address_select_area);
		mPickerProvice = (WheelView) findViewById(R.id.picker_provice);
		mPickerCity = (WheelView) findViewById(R.id.picker_city);
		mPickerArea = (WheelView) findViewById(R.id.picker_area);
		mShanSelectArea = (LinearLayout) findViewById(R.id.shan_select_area);

	}

	/**
	 * 初始化地区
	 */
	private void initArea() {
		// Provinces are fetched with the key "1", the same call that later fetches child rows by a
		// parent's id.
		provinceList = db.getList("1");
		provinceArray = getArray(provinceList);
		int provinceI = getCurrentIndex(provinceList, provinceId);
		mPickerProvice.setAdapter(new ArrayWheelAdapter<String>(provinceArray));
		mPickerProvice.setCurrentItem(provinceI);
		mPickerProvice.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changeCityView(newValue);
			}
		});

		// An empty list is in place before changeCityView, so when there are no provinces the
		// district step sees an empty list rather than null.
		cityList = new ArrayList<Map<String, String>>(1);
		changeCityView(provinceI);

		districtList = new ArrayList<Map<String, String>>(1);
		// Refreshes the district wheel for the first city.
		changedistrictView(0);
	}

	private void changeCityView(int index) {
		// With no provinces the city wheel is left unchanged; otherwise index must be a valid
		// province position.
		if (provinceList.size() > 0) {
			String proID = provinceList.get(index).get("id");
			cityList = db.getList(proID);
			cityArray = getArray(cityList);
			int cityid = getCurrentIndex(cityList, cityId);
			mPickerCity.setAdapter(new ArrayWheelAdapter<String>(cityArray));
			mPickerCity.setCurrentItem(cityid);
			// Keeps the district wheel in step with the newly selected city.
			changedistrictView(cityid);

			mPickerCity.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					changedistrictView(newValue);
				}
			});
		}
	}

	private void changedistrictView(int index) {
		if (cityList.size() > 0) {
			String proID = cityList.get(index).get("id");
			districtList = db.getList(proID);
			districtArray = getArray(districtList);
			int areaId = getCurrentIndex(districtList, districtId);
			mPickerArea.setCurrentItem(areaId);
			mPickerArea
					.setAdapter(new ArrayWheelAdapter<String>(districtArray));
		}
	}

	/**
	 * Linear search by id that returns the first match's position, or 0 when no row matches,
	 * including when argId is null. Example: with ids [a, b, c], argId "c" gives 2 and argId "x"
	 * gives 0.
	 */
	private int getCurrentIndex(List<Map<String, String>> list, String argId) {
		int count = 0, resultIndex = 0;
		for (Map<String, String> m : list) {
			if (m.get("id").equals(argId)) {
				resultIndex = count;
				break;
			}
			count++;
		}
		return resultIndex;
	}

	private String[] getArray(List<Map<String, String>> list) {
		// Display labels only: a name of 5 or more characters keeps its first 4 and gains "...",
		// so a 6-character name shows as 4 characters plus "...". Shorter names pass through
		// unchanged.
		String[] liststr = new String[list.size()];
		int i = 0;
		for (Map<String, String> m : list) {
			String area = m.get("name");
			if (area.length() >= 5) {
				area = area.substring(0, 4) + "...";
			}
			liststr[i] = area;
			i++;
		}
		return liststr;
	}

	public void setOnOkClickCallBack(onOkClickCallBack onOkClickCallBack) {
		this.onOkClickCallBack = onOkClickCallBack;
	}

	/**
	 * 
	 * 获取三级地址ID 改变省市区
	 */
	private void changAddrInfo() {
		// Wheel positions are turned into IDs first and stored in the fields, so later list
		// reloads preselect these entries.
		int index1 = mPickerProvice.getCurrentItem();
		provinceId = provinceList.get(index1).get("id");
		int index2 = mPickerCity.getCurrentItem();
		// An empty city list leaves cityId empty, and then no city or district is reported.
		if (cityList != null && cityList.size() > 0) {
			cityId = cityList.get(index2).get("id");
		} else {
			cityId = "";
		}
		int index3 = mPickerArea.getCurrentItem();
		// A district is reported only when a city was found.
		if (cityId.length() > 0 && districtList != null && districtList.size() > 0) {
			districtId = districtList.get(index3).get("id");
		} else {
			districtId = "";
		}

		StringBuffer address = new StringBuffer();
		// 查找地址名
		index1 = getCurrentIndex(provinceList, provinceId);
		// Province, city and district names are read untruncated from their lists.
		receiver_state = provinceList.get(index1).get("name");
		address.append(receiver_state);
		// With all three levels set, the address is the province, city and district names joined
		// by single spaces. With no city, the address is the province name alone.
		if (cityId.length() > 0) {
			index2 = getCurrentIndex(cityList, cityId);
			receiver_city = cityList.get(index2).get("name");
			address.append(" " + receiver_city);
		} else {
			receiver_city = "";
		}
		if (districtId.length() > 0) {
			index3 = getCurrentIndex(districtList, districtId);
			receiver_district = districtList.get(index3).get("name");
			address.append(" "
					+ districtList.get(index3).get("name"));
		} else {
			receiver_district = "";
		}

		if (onOkClickCallBack != null) {
			onOkClickCallBack.onOkClick(receiver_state, receiver_city,
					receiver_district, address.toString());
		}
	}

	/**
	 * Receives the province, city and district names, where city and district may be empty
	 * strings, plus the joined address.
	 */
	public interface onOkClickCallBack {
		public void onOkClick(String receiver_state, String receiver_city,
				String receiver_district, String address);
	}

}
