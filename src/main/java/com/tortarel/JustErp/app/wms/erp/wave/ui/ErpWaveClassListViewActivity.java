/*
 * Shows a list of choices parsed from a JSON array passed in the launching intent, and returns the
 * tapped row's href to the caller. onCreate binds the views. initValue then attaches an adapter
 * over an empty list and feeds the extra "waveTypeListJson" to initMenuJson, which rebuilds
 * menuList as NavInfo rows and hands it to the adapter. A tap looks its row up in menuList, so the
 * click listener and the adapter must work from the same list.
 */
package com.tortarel.JustErp.app.wms.erp.wave.ui;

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

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ErpWaveClassListViewActivity extends ErpBaseActivity {
    private TextView titleTxt;
    private ListView mListView;// 操作List


    private JSONArray menuArr;// 初始化菜单
    /**
     * Starts empty so the adapter can be built before any JSON is parsed; initMenuJson replaces
     * this list rather than clearing it.
     */
    private List<NavInfo> menuList = new ArrayList<NavInfo>();
    private MenuAdapter menuAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wda_listview);
        // Views must be bound first, because initValue sets the title text and attaches the
        // adapter to mListView.
        initComponse();
        initValue();
    }

    protected void initComponse() {
        mListView = (ListView) findViewById(R.id.phone_menu_list);
        titleTxt = (TextView) findViewById(R.id.top_title);
        mListView.setOnItemClickListener(itemClick);
    }

    private void initValue() {
        // The adapter has to exist before initMenuJson runs, since that method passes its rebuilt
        // list to menuAdapter.
        menuAdapter = new MenuAdapter(mBaseContext, menuList);
        mListView.setAdapter(menuAdapter);
        Bundle bundle = getIntent().getExtras();
        titleTxt.setText("批次种类");
        String menuJson = bundle.getString("waveTypeListJson");
        initMenuJson(menuJson);
    }

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> groupView, View view, int postion, long id) {
            // The position indexes the list most recently built by initMenuJson and given to the
            // adapter.
            NavInfo navInfo = menuList.get(postion);
            Intent intent = new Intent();
            intent.putExtra("index", navInfo.getHref());
            // Result code 100 with the extra "index" carries the chosen row's href back to the
            // caller.
            setResult(100, intent);
            finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        }
    };

    /** 初始化菜单 **/
    public void initMenuJson(String menuStr) {
        try {
            // A fresh list is built on each call, so parsing twice does not append rows to the old
            // ones.
            menuList = new ArrayList<NavInfo>();
            menuArr = JSONArray.parseArray(menuStr);
            for (int i = 0; i < menuArr.size(); i++) {
                JSONObject row = menuArr.getJSONObject(i);
                NavInfo navInfo = new NavInfo();
                // An object with the key spt becomes a separator and gets no text, value or href;
                // any other object takes text and value, and is marked nav only when href is
                // absent. Example:
                // [{"spt":1},{"text":"A","value":"1","href":"x"},{"text":"B","value":"2"}] yields
                // a separator, then a row with href x and nav false, then a row with nav true.
                if (row.containsKey("spt")){
                    navInfo.setSpt(true);
                }else{
                    navInfo.setSpt(false);
                    navInfo.setText(row.getString("text"));
                    navInfo.setValue(row.getString("value"));
                    if (row.containsKey("href")) {
                        navInfo.setHref(row.getString("href"));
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


}
