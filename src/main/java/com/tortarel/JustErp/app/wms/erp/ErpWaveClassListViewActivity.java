/*
 * Shows a selectable list of wave types, built from the JSON array passed in the waveTypeListJson
 * extra, and returns the chosen entry's href to the caller. initValue attaches the adapter before
 * parsing. initMenuJson then turns each array element into a NavInfo and hands the list to the
 * adapter. A tap finishes the screen with result code 100.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.MenuAdapter;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;

import java.util.ArrayList;
import java.util.List;

public class ErpWaveClassListViewActivity extends ErpBaseActivity {
    private ListView mListView;
    private List<NavInfo> menuList = new ArrayList<>();
    private JSONArray menuArr;
    private TextView titleTxt;
    private MenuAdapter menuAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wda_listview);
        ActivityManagerTool.getActivityManager().add(this);

        initComponse();
        initValue();
    }

    protected void initComponse() {
        mListView = (ListView) findViewById(R.id.phone_menu_list);
        titleTxt = (TextView) findViewById(R.id.top_title);
        mListView.setOnItemClickListener(itemClick);
    }

    private void initValue() {
        // The adapter must exist before initMenuJson runs, since that method pushes its result
        // through changeListData.
        menuAdapter = new MenuAdapter(mBaseContext, menuList);
        mListView.setAdapter(menuAdapter);
        Bundle currPara = getIntent().getExtras();
        titleTxt.setText("批次种类");

        String waveTypeListJson = currPara.getString("waveTypeListJson");
        initMenuJson(waveTypeListJson);
    }

    public void initMenuJson(String menuJson) {
        try {
            // A new list replaces the old one. The click listener reads from this field, so it
            // must be the same list that is handed to the adapter below for the tapped index to
            // match.
            menuList = new ArrayList<>();
            menuArr = JSONArray.parseArray(menuJson);

            for (int i = 0; i < menuArr.size(); i++) {
                JSONObject jsonObject = menuArr.getJSONObject(i);
                NavInfo navInfo = new NavInfo();
                // An element with an spt key, whatever its value, becomes a separator with no
                // text, value or href. Any other element is an entry whose nav flag is true only
                // when it has no href.
                if (jsonObject.containsKey("spt")) {
                    navInfo.setSpt(true);
                } else {
                    navInfo.setSpt(false);
                    navInfo.setText(jsonObject.getString("text"));
                    navInfo.setValue(jsonObject.getString("value"));
                    if (jsonObject.containsKey("href")) {
                        navInfo.setHref(jsonObject.getString("href"));
                        navInfo.setNav(false);
                    } else {
                        navInfo.setNav(true);
                    }
                }
                menuList.add(navInfo);
            }
            menuAdapter.changeListData(menuList);
            stopLoading();

        } catch (JSONException e) {
            e.printStackTrace();
            stopLoading();
            DialogJst.showError(mBaseActivity, e, 4);
        }
    }

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View view, int index, long rid) {
            // index matches menuList because the adapter was given that same list. The href goes
            // back under the extra name index, together with result code 100, which the caller has
            // to check for.
            NavInfo ni = menuList.get(index);
            Intent _i = new Intent();
            _i.putExtra("index", ni.getHref());
            setResult(100, _i);
            finish();
            // Runs after finish so that closing the screen uses the two slide animations.
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        }
    };
}
