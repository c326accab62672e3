/*
 * Shows a list for choosing a courier. onCreate registers the activity with ActivityManagerTool,
 * binds the list, back button and title, and attaches a MenuAdapter over the initially empty
 * menuList. initMenuJson parses a JSON body whose "items" array holds text/value pairs into
 * NavInfo entries, puts an automatic-match entry and a separator in front of them, and pushes the
 * new list to the adapter. The back button closes the screen with a slide-out animation.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.MenuAdapter;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择快递
 * @className: com.tortarel.JustErp.app.wms.erp.ErpCheckoutSelectExpreeActivity
 */
public class ErpCheckoutSelectExpreeActivity extends ErpBaseActivity {
	private JSONArray menuArr;
	private TextView titleTxt;
	private MenuAdapter menuAdapter;
	private ListView mListView;
	private View backBtn;
	/**
	 * initMenuJson replaces this list with a new one; the item click listener reads whichever list
	 * is current, so positions line up with the adapter once changeListData has received that same
	 * list.
	 */
	private List<NavInfo> menuList = new ArrayList<NavInfo>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wda_listview);
		ActivityManagerTool.getActivityManager().add(this);
		initComponse();
		initValue();
	}

	/**
	 * @Title: initComponse
	 * @Description: 控件初始化
	 */
	private void initComponse() {
		mListView = (ListView) findViewById(R.id.phone_menu_list);
		backBtn = (View) findViewById(R.id.top_back_btn);
		titleTxt = (TextView) findViewById(R.id.top_title);
		backBtn.setOnClickListener(btnClick);
		mListView.setOnItemClickListener(itemClick);
	}

	/**
	 * @Title: initValue
	 * @Description:配置和初始化值
	 */
	private void initValue() {
		// The adapter starts with the empty list, so no rows appear until initMenuJson supplies
		// them.
		menuAdapter = new MenuAdapter(mBaseContext, menuList);
		mListView.setAdapter(menuAdapter);
		titleTxt.setText("请选择快递");
	}

	/**
	 * 加载菜单项
	 */
	public void initMenuJson(String menuBodyStr) {
		// Any exception in parsing is caught below, such as a body that is not a JSON object with
		// an "items" array.
		try {
			JSONObject djsonObj = JSONObject.parseObject(menuBodyStr);
			// A new list is built rather than clearing the old one, so the adapter keeps showing
			// its old data until changeListData is called.
			menuList = new ArrayList<NavInfo>();
			menuArr = djsonObj.getJSONArray("items");
			// 创建自动匹配项
			NavInfo autonav = new NavInfo();
			autonav.setSpt(false);
			autonav.setText("-自动匹配-");
			autonav.setValue("0");
			menuList.add(autonav);
			NavInfo spt = new NavInfo();
			spt.setSpt(true);
			menuList.add(spt);
			int count = menuArr.size();
			for (int i = 0; i < count; i++) {
				JSONObject menuObj = menuArr.getJSONObject(i);
				NavInfo nav = new NavInfo();
				nav.setSpt(false);
				nav.setText(menuObj.getString("text"));
				nav.setValue(menuObj.getString("value"));
				menuList.add(nav);
			}
			menuAdapter.changeListData(menuList);
			// The loading indicator is stopped on both the success and failure paths.
			stopLoading();
		} catch (Exception e) {
			e.printStackTrace();
			this.stopLoading();
			DialogJst.showError(mBaseActivity, e, 4);
		}
	}

	/**
	 * 点击事件
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
			NavInfo clickNav = menuList.get(pos);

		}
	};
	/**
	 * 点击事件
	 */
	View.OnClickListener btnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the back button is handled; the slide animation is applied after finish so the
			// screen leaves to the right.
			if (v == backBtn) {
				finish();
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			}
		}
	};

}
