/*
 * Status picker for the AGV task list. An embedded JSON array is turned into NavInfo rows, and the
 * row whose id matches the "current" extra is marked selected. Tapping a row returns, after 200
 * ms, result code 100 with the entry's JSON in "value" and its index in "index", then closes with
 * a slide animation. menuArr and menuList are built in the same loop, so one position points to
 * the same entry in both.
 */
package com.tortarel.JustErp.app.wms.erp.agv;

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

public class ErpAGVTaskListSearchActivity extends ErpBaseActivity {

    private ListView mListView;
    private CommonIconTextAdapter commonIconTextAdapter;
    private String title;

    private TextView titleTxt;
    private JSONArray menuArr;
    private List<NavInfo> menuList = new ArrayList<NavInfo>();

    private String current = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agv_task_list);
        ActivityManagerTool.getActivityManager().add(this);
        isShowInputBtn = false;

        initComponse();
        initValue();
    }

    private void initComponse() {
        mListView = (ListView) findViewById(R.id.lv_task_type);
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);

        mListView.setOnItemClickListener(itemClick);
    }

    private void initValue() {

        // The adapter must exist before initMenuJson runs, since that method hands its new list to
        // this adapter.
        commonIconTextAdapter = new CommonIconTextAdapter(mBaseContext, menuList);
        mListView.setAdapter(commonIconTextAdapter);

        // The caller must supply extras with "title" and "current"; without extras, getExtras
        // returns null and the next line throws.
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        titleTxt.setText(title);
        current = bundle.getString("current");

        // Each entry's id is the status code sent to the server, text is the label and index is
        // its position.
        initMenuJson("[{\"id\":\"WaitReception\",\"text\":\"待接收\",\"index\":0},{\"id\":\"Received\",\"text\":\"已接收\",\"index\":1},{\"id\":\"Completed\",\"text\":\"已完成\",\"index\":2},{\"id\":\"Cancelled\",\"text\":\"已取消\",\"index\":3},{\"id\":\"Start\",\"text\":\"开始执行\",\"index\":4},{\"id\":\"Raised\",\"text\":\"已举升\",\"index\":5},{\"id\":\"Failed\",\"text\":\"失败\",\"index\":6},{\"id\":\"Deleted\",\"text\":\"删除\",\"index\":7}]");
    }

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View version, int position, long id) {

            final JSONObject menu = menuArr.getJSONObject(position);
            final NavInfo info = menuList.get(position);
            // Rows built from entries with isTitle true ignore taps; none of the fixed entries
            // sets it, so every row can be chosen.
            if (info.isSpt())
                return;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("index", info.getHref());
                    intent.putExtra("value", menu.toJSONString());
                    // The caller reads only "value", so "index" (for example "2" for Completed) is
                    // extra.
                    setResult(100, intent);
                    finish();
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                }
            }, 200);
        }
    };

    public void initMenuJson(String menuData) {

        // Each call builds a fresh list and pushes it to the adapter at the end, rather than
        // appending to the old one.
        menuList = new ArrayList<NavInfo>();
        menuArr = JSONArray.parseArray(menuData);

        for (int i = 0; i < menuArr.size(); i++) {

            JSONObject item = menuArr.getJSONObject(i);
            NavInfo it = new NavInfo();
            it.setText(item.getString("text"));

            // None of the fixed entries has a "value" key, so each row gets an empty value.
            if (item.containsKey("value"))
                it.setValue(item.getString("value"));
            else
                it.setValue("");

            it.setHref(item.getString("index"));

            // A missing or false isTitle gives a normal selectable row.
            if (item.containsKey("isTitle")) {
                if (item.getBooleanValue("isTitle")) {
                    it.setSpt(true);
                } else {
                    it.setSpt(false);
                }
            } else {
                it.setSpt(false);
            }

            // A background colour is set only when the key is present and not empty.
            if (item.containsKey("bgColor")) {
                String bgColor = item.getString("bgColor");
                if (!StringUtil.isEmpty(bgColor))
                    it.setBgColor(bgColor);
            }

            // Case-insensitive match; for example current "WaitReception" marks the first row. A
            // null current matches no row.
            if (item.getString("id") != null && item.getString("id").equalsIgnoreCase(current))
                it.setSelected(true);

            it.setNav(false);
            menuList.add(it);
        }

        commonIconTextAdapter.changeListData(menuList);
        stopLoading();
    }
}
