/*
 * Shows a menu passed in the starting intent as a list and returns the row the user picks to the
 * calling screen. The intent supplies a title, the id of the current choice and a JSON array of
 * menu rows. initMenuJson turns each element into a NavInfo at the same index as in the array. A
 * tap on a row that is not a title sends back that row's "index" value and its raw JSON with
 * result code 100.
 */
package com.tortarel.JustErp.app.wms.erp.scattered2bin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.CommonIconTextAdapter;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.NavInfo;

import java.util.ArrayList;
import java.util.List;

public class ErpResultIconListActivity extends ErpBaseActivity {
    private String title;
    /**
     * It is rebuilt by initMenuJson and shares its index order with menuArr, and the click handler
     * relies on that order.
     */
    private List<NavInfo> menuList = new ArrayList<>();
    private JSONArray menuArr;
    private ListView mListView;
    private CommonIconTextAdapter commonIconTextAdapter;
    /**
     * The id of the entry to mark as selected, taken from the "current" extra.
     */
    private String current = "";
    private TextView titleTxt;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wda_result_list);
        isShowInputBtn = false;
        initComponse();
        initValue();
    }

    private void initComponse() {
        mListView = (ListView) findViewById(R.id.phone_menu_list);
        backBtn = (ImageView) findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        mListView.setOnItemClickListener(itemClick);
    }


    private void initValue() {
        // The adapter starts on an empty list. initMenuJson later hands it the parsed rows through
        // changeListData.
        commonIconTextAdapter = new CommonIconTextAdapter(mBaseContext, menuList);
        mListView.setAdapter(commonIconTextAdapter);
        Bundle bundle = getIntent().getExtras();
        // Assumes the activity was started with extras. getExtras() returns null when none were
        // given.
        title = bundle.getString("title");
        titleTxt.setText(title);
        current = bundle.getString("current");
        initMenuJson(bundle.getString("menuJson"));
    }


    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> groupView, View view, int postion, long id) {
            // The same position indexes both the raw JSON array and the parsed list, because
            // initMenuJson adds exactly one NavInfo per array element, in order.
            final JSONObject obj = menuArr.getJSONObject(postion);
            final NavInfo info = menuList.get(postion);
            // Rows marked as titles (isTitle) act as section headers and ignore taps.
            if (info.isSpt()) {
                return;
            }
            Handler handler = new Handler();
            // The result is sent after a 200 ms delay rather than right away.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent();
                    i.putExtra("index", info.getHref());
                    i.putExtra("value", obj.toJSONString());
                    // The caller receives result code 100, with "index" set to the row's href and
                    // "value" set to the full JSON object of the row.
                    setResult(100, i);
                    finish();
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                }
            }, 200);
        }
    };


    public void initMenuJson(String menuJson) {
        menuList = new ArrayList<>();
        menuArr = JSONArray.parseArray(menuJson);
        for (int i = 0; i < menuArr.size(); i++) {
            JSONObject obj = menuArr.getJSONObject(i);
            NavInfo info = new NavInfo();
            info.setText(obj.getString("text"));
            // A missing "value" becomes an empty string, not null.
            if (obj.containsKey("value")) {
                info.setValue(obj.getString("value"));
            } else {
                info.setValue("");
            }

            info.setHref(obj.getString("index"));
            // The separator flag is true only when "isTitle" is present and true. A missing key or
            // false gives false.
            if (obj.containsKey("isTitle")) {
                if (obj.getBooleanValue("isTitle")) {
                    info.setSpt(true);
                } else {
                    info.setSpt(false);
                }
            } else {
                info.setSpt(false);
            }
            if (obj.containsKey("bgColor")) {
                String color = obj.getString("bgColor");
                // A row keeps NavInfo's default background unless it has a non-empty "bgColor".
                if (!StringUtil.isEmpty(color)) {
                    info.setBgColor(color);
                }
            }
            if (obj.getString("id") != null) {
                // The id is compared with the current id while ignoring case, so an id of "A1" is
                // marked selected when current is "a1".
                if (obj.getString("id").equalsIgnoreCase(current))
                    info.setSelected(true);
            }
            info.setNav(false);
            menuList.add(info);
        }
        commonIconTextAdapter.changeListData(menuList);
        stopLoading();
    }
}
