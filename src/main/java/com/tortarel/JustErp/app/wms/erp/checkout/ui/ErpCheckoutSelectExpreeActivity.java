/*
 * Deprecated screen listing express choices for checkout. onCreate inflates a list layout, wires
 * the back button and row taps, and binds a MenuAdapter to the initially empty menuList.
 * initMenuJson rebuilds the menu from a JSON string and pushes it to the adapter. It stops the
 * loading indicator whether parsing succeeds or fails.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.ui;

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

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ErpCheckoutSelectExpreeActivity extends ErpBaseActivity {

    private MenuAdapter menuAdapter;
    private ListView mListView;
    private List<NavInfo> menuList = new ArrayList<>();
    private JSONArray menuArr;
    private View backBtn;
    private TextView titleTxt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wda_listview);
        // initComponse must run before initValue, because initValue uses the mListView and
        // titleTxt that initComponse looks up.
        initComponse();
        initValue();
    }

    private void initComponse() {
        mListView = (ListView) findViewById(R.id.phone_menu_list);
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        backBtn.setOnClickListener(btnClick);
        mListView.setOnItemClickListener(itemClick);
    }

    private void initValue() {
        menuAdapter = new MenuAdapter(mBaseContext, menuList);
        mListView.setAdapter(menuAdapter);
        titleTxt.setText("请选择快递");

    }

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> groupView, View view, int postion, long arg3) {
            final NavInfo info = menuList.get(postion);
        }
    };


    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the back button uses this listener; it closes the screen and applies the custom
            // transition.
            if (v == backBtn) {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        }
    };

    public void initMenuJson(String menuStr) {
        try {
            JSONObject object = JSONObject.parseObject(menuStr);
            // A new list replaces menuList, and the adapter receives it through changeListData
            // below.
            menuList = new ArrayList<NavInfo>();
            menuArr = object.getJSONArray("items");
            NavInfo info;
            // Entry 0 is the auto-match choice with value "0" and entry 1 is a separator, so
            // server entries start at position 2; for example, three items give five rows.
            info = new NavInfo();
            info.setSpt(false);
            info.setText("-自动匹配-");
            info.setValue("0");
            menuList.add(info);
            info = new NavInfo();
            info.setSpt(true);
            menuList.add(info);
            // Each element contributes its text and value strings, and fastjson getString yields
            // null for a missing key.
            for (int i = 0; i < menuArr.size(); i++) {
                JSONObject jsonObject = menuArr.getJSONObject(i);
                info = new NavInfo();
                info.setSpt(false);
                info.setText(jsonObject.getString("text"));
                info.setValue(jsonObject.getString("value"));
                menuList.add(info);
            }
            menuAdapter.changeListData(menuList);
            stopLoading();
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            stopLoading();
            DialogJst.showError(mBaseActivity, ex, 4);
            return;
        }

    }


}
