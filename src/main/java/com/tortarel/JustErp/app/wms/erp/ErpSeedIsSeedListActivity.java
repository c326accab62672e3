/*
 * Shows seeding status cells in a grid. The screen title and a JSON array come in through intent
 * extras under "title" and "orderArr". Each array object becomes a SeedInfo with color, bin,
 * status and three optional counts, and the finished list goes to ErpSeedIsseedAdapter. The
 * adapter starts with an empty list and is refilled by changeListData after parsing.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpSeedIsseedAdapter;
import com.tortarel.JustErp.app.wms.model.SeedInfo;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;

import java.util.ArrayList;
import java.util.List;

public class ErpSeedIsSeedListActivity extends ErpBaseActivity {

    private ErpSeedIsseedAdapter menuAdapter;

    private GridView mListView;

    private JSONArray menuArr;
    private List<SeedInfo> menuList = new ArrayList<SeedInfo>();

    private TextView titleTxt;
    private String title;//标题

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seed_show_list);
        // Registers this activity with the shared ActivityManagerTool list.
        ActivityManagerTool.getActivityManager().add(this);

        // Must run before initValue, which uses mListView and titleTxt.
        initComponse();
        initValue();
    }

    /** 初始化component **/
    private void initComponse() {
        mListView = (GridView) findViewById(R.id.phone_menu_list);
        titleTxt = (TextView)findViewById(R.id.top_title);
    }

    /** 初始化数据值 **/
    private void initValue() {
        menuAdapter = new ErpSeedIsseedAdapter(mBaseContext, menuList);
        mListView.setAdapter(menuAdapter);
        Bundle bundle = this.getIntent().getExtras();
        // The code assumes the intent has extras. Without them, getString is called on null.
        title = bundle.getString("title");
        titleTxt.setText(title);
        this.initMenuJson(bundle.getString("orderArr"));
    }

    public void initMenuJson(String jsonText) {
        menuArr = JSONArray.parseArray(jsonText);
        // Each call builds a fresh list and passes it to the adapter, so a second call replaces
        // the cells instead of appending.
        menuList = new ArrayList<SeedInfo>();
        for(int i=0;i<menuArr.size();i++){
            JSONObject obj = menuArr.getJSONObject(i);
            SeedInfo info = new SeedInfo();
            info.setBgcolor(obj.getString("bgcolor"));
            info.setBinId(obj.getString("bin"));
            info.setStatus(obj.getString("status"));
            // These keys are optional, and a missing key leaves that SeedInfo field unset.
            if(obj.containsKey("未到货")){
                info.setUnReceive(obj.getString("未到货"));
            }
            if(obj.containsKey("已拣货")){
                info.setPick(obj.getString("已拣货"));
            }
            if(obj.containsKey("已播种")){
                info.setSeeded(obj.getString("已播种"));
            }

            menuList.add(info);
        }
        menuAdapter.changeListData(menuList);
        // Ends the loading state only after the adapter has the new list.
        stopLoading();
    }

}
