/*
 * Lets the user pick one AGV task status from a fixed list and returns it to the caller. initValue
 * reads the title and current status from the launching intent, then initMenuJson turns the
 * built-in JSON menu into NavInfo rows and marks the current one as selected. A tap sends the
 * tapped entry's JSON back after a short delay and closes the screen. menuArr and menuList stay
 * index-aligned, which the click handler depends on.
 */
package com.tortarel.JustErp.app.wms.erp.agv.activity;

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

public class ErpAGVTaskListSearchActivity extends ErpBaseActivity {

    private ListView mListView;
    private TextView titleTxt;

    private CommonIconTextAdapter commonIconTextAdapter;
    private String title;

    private List<NavInfo> menuList = new ArrayList<>();
    private String current = "";
    private JSONArray menuArr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agv_task_list);
        isShowInputBtn = false;
        initComponse();
        initValue();
    }

    private void initComponse() {
        mListView = (ListView) findViewById(R.id.lv_task_type);
        backBtn = (ImageView) findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        mListView.setOnItemClickListener(itemClick);
    }

    private void initValue() {

        // The adapter starts on an empty list; initMenuJson later supplies the rows through
        // changeListData.
        commonIconTextAdapter = new CommonIconTextAdapter(mBaseContext, menuList);
        mListView.setAdapter(commonIconTextAdapter);

        // Expects the extras "title" and "current" from the caller; a launch without any extras
        // fails here on getString.
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        titleTxt.setText(title);

        current = bundle.getString("current");

        // Each entry's id is the status value sent to the server, text is the label shown, and
        // index becomes the row's href.
        String menu = "[{\"id\":\"WaitReception\",\"text\":\"待接收\",\"index\":0},{\"id\":\"Received\",\"text\":\"已接收\",\"index\":1},{\"id\":\"Completed\",\"text\":\"已完成\",\"index\":2},{\"id\":\"Cancelled\",\"text\":\"已取消\",\"index\":3},{\"id\":\"Start\",\"text\":\"开始执行\",\"index\":4},{\"id\":\"Raised\",\"text\":\"已举升\",\"index\":5},{\"id\":\"Failed\",\"text\":\"失败\",\"index\":6},{\"id\":\"Deleted\",\"text\":\"删除\",\"index\":7}]";
        initMenuJson(menu);
    }

    /**
     * 加载菜单数据
     */
    public void initMenuJson(String menuStr) {
        // Both lists are rebuilt together in the same order, so position i in menuList describes
        // entry i of menuArr.
        menuList = new ArrayList<NavInfo>();
        menuArr = JSONArray.parseArray(menuStr);
        for (int i = 0; i < menuArr.size(); i++) {
            JSONObject obj = menuArr.getJSONObject(i);
            NavInfo nav = new NavInfo();
            nav.setText(obj.getString("text"));

            // The optional keys value, isTitle and bgColor fall back to "", false and the
            // adapter's default; the built-in menu sets none of them.
            if (obj.containsKey("value")) {
                nav.setValue(obj.getString("value"));
            } else {
                nav.setValue("");
            }

            // index is kept as href and handed back to the caller as the "index" extra.
            nav.setHref(obj.getString("index"));

            if (obj.containsKey("isTitle")) {
                if (obj.getBooleanValue("isTitle")) {
                    nav.setSpt(true);
                } else {
                    nav.setSpt(false);
                }
            } else {
                nav.setSpt(false);
            }

            if (obj.containsKey("bgColor")) {
                String bgColor = obj.getString("bgColor");
                if (!StringUtil.isEmpty(bgColor)) {
                    nav.setBgColor(bgColor);
                }
            }
            // 判断是否选中
            if (obj.getString("id") != null && obj.getString("id").equalsIgnoreCase(current)) {
                nav.setSelected(true);
            }
            nav.setNav(false);
            menuList.add(nav);
        }

        commonIconTextAdapter.changeListData(menuList);
        stopLoading();
    }

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
            final JSONObject obj = menuArr.getJSONObject(postion);
            final NavInfo nav = menuList.get(postion);
            // Title rows (isTitle) ignore taps; the built-in menu has none.
            if (nav.isSpt()) {
                return;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("index", nav.getHref());
                    // The whole entry goes back as JSON, so the caller reads both the label and
                    // the id from one extra.
                    intent.putExtra("value", obj.toJSONString());
                    // The caller checks only the request code and a non-null intent, so this
                    // result code carries no extra meaning there.
                    setResult(100, intent);
                    finish();
                    // The slide-out animation is applied right after finish so the screen leaves
                    // left to right.
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                }
            }, 200);

        }
    };

}
