/*
 * Shows a list of icon-and-text rows from a JSON menu passed in the intent and returns the row the
 * user taps. initValue reads the title, the current id and the menu JSON from the extras, then
 * initMenuJson turns each JSON object into a NavInfo row and marks the row whose id matches
 * current. A tap on a non-title row waits 200 ms, then finishes with result code 100, the row's
 * index and its raw JSON.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.CommonIconTextAdapter;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ErpResultIconListActivity extends ErpBaseActivity {
    private ListView mListView;
    private TextView titleTxt;
    private String title;
    /**
     * Replaced by initMenuJson; position i here always describes the same entry as
     * menuArr.getJSONObject(i), which the click handler depends on.
     */
    private List<NavInfo> menuList = new ArrayList<NavInfo>();
    private CommonIconTextAdapter commonIconTextAdapter;
    private JSONArray menuArr;
    /**
     * Compared case-insensitively with each entry's "id" to choose the selected row.
     */
    private String current = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wda_result_list);
        ActivityManagerTool.getActivityManager().add(this);
        isShowInputBtn = false;
        // initComponse must run first, because initValue uses mListView and titleTxt, which it
        // looks up.
        initComponse();
        initValue();
    }

    private void initComponse() {
        mListView = (ListView) findViewById(R.id.phone_menu_list);
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);

        mListView.setOnItemClickListener(itemClick);
    }

    private void initValue() {
        // The adapter starts on the empty list; initMenuJson later hands it the built rows through
        // changeListData.
        commonIconTextAdapter = new CommonIconTextAdapter(mBaseContext, menuList);
        mListView.setAdapter(commonIconTextAdapter);

        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        titleTxt.setText(title);

        // If the extra is absent, current is null and equalsIgnoreCase(null) is false, so no row
        // gets selected.
        current = bundle.getString("current");

        initMenuJson(bundle.getString("menuJson"));
    }

    public void initMenuJson(String json) {
        menuList = new ArrayList<NavInfo>();
        menuArr = JSONArray.parseArray(json);
        for (int i = 0; i < menuArr.size(); i++) {
            JSONObject jsonObject = menuArr.getJSONObject(i);
            NavInfo item = new NavInfo();
            item.setText(jsonObject.getString("text"));
            // A missing "value" key becomes an empty string rather than null.
            if (jsonObject.containsKey("value")) {
                item.setValue(jsonObject.getString("value"));
            } else {
                item.setValue("");
            }

            // The entry's "index" is stored as href and returned later under the "index" extra.
            item.setHref(jsonObject.getString("index"));

            // Rows with isTitle true act as separators, and the click handler ignores them.
            if (jsonObject.containsKey("isTitle")) {
                if (jsonObject.getBooleanValue("isTitle")) {
                    item.setSpt(true);
                } else {
                    item.setSpt(false);
                }
            } else {
                item.setSpt(false);
            }
            if (jsonObject.containsKey("bgColor")) {
                String bgColor = jsonObject.getString("bgColor");
                // A blank bgColor leaves the row's default colour unchanged.
                if (!StringUtil.isEmpty(bgColor)) {
                    item.setBgColor(bgColor);
                }
            }

            // For example, an entry with id "A1" is selected when current is "a1"; entries without
            // an id never are.
            if (jsonObject.getString("id") != null && jsonObject.getString("id").equalsIgnoreCase(current)) {
                item.setSelected(true);
            }

            item.setNav(false);
            menuList.add(item);
        }
        commonIconTextAdapter.changeListData(menuList);
        stopLoading();
    }

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
            // Both lookups use the same position, which holds because initMenuJson fills menuList
            // in menuArr order, one row per entry.
            final JSONObject json = menuArr.getJSONObject(position);
            final NavInfo info = menuList.get(position);
            if (info.isSpt()) {
                return;
            }
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    // 延迟0.2秒后返回选择结果
                    Intent i = new Intent();
                    i.putExtra("index", info.getHref());
                    i.putExtra("value", json.toJSONString());
                    setResult(100, i);
                    finish();
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                }
            };
            // The Handler is created on the UI thread inside the click callback, so the result is
            // posted back to that thread 200 ms later.
            handler.postDelayed(r, 200);
        }
    };

}
