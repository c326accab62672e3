/*
 * Lets the user choose a package conversion option from a JSON list and set whether to work by
 * each piece. The switch writes the inherited isByEach flag. A row tap returns the row's index,
 * its raw JSON and isByEach right away with result code 100. The back button returns only when no
 * menu was supplied, sending index -1 and isByEach, so a supplied list forces a choice.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpSettingAdapter;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ErpResultToPackActivity
 * @Description:转为包裹界面
 */
public class ErpResultToPackActivity extends ErpBaseActivity {
    private ListView mListView;
    /**
     * Hides the backBtn field that ErpBaseActivity exposes to its other subclasses, so assignments
     * here affect only this class's copy.
     */
    private View backBtn;
    private TextView titleTxt;
    private String title;
    private List<NavInfo> menuList = new ArrayList<NavInfo>();
    private JSONArray menuArr;
    private ErpSettingAdapter menuAdapter;
    private SlideSwitch bymuchSlideSwitch;

    /**
     * Set true whenever a non-empty menuJson arrives; the back handler then does nothing.
     */
    private boolean isHasWarehouse = false;// 必选项时使用，禁止在仓库选择操作中点击返回按钮

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_to_pack_setting);
        ActivityManagerTool.getActivityManager().add(this);
        isShowInputBtn = false;
        initComponse();
        initValue();
    }

    private void initComponse() {
        mListView = (ListView) findViewById(R.id.phone_menu_list);
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);

        backBtn.setOnClickListener(btnClick);

        mListView.setOnItemClickListener(itemClick);

        // 设定是否拆包按包裹操作
        bymuchSlideSwitch = (SlideSwitch) findViewById(R.id.setting_pda_status);
        // The switch toggles isByEach, which both the row tap and the back button put into the
        // result.
        bymuchSlideSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                isByEach = true;
                Log.i("open", "open");
            }

            @Override
            public void close() {
                isByEach = false;
                Log.i("close", "close");
            }
        });
    }

    private void initValue() {
        menuAdapter = new ErpSettingAdapter(mBaseContext, menuList);
        mListView.setAdapter(menuAdapter);

        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        titleTxt.setText(title);

        // 设定是否拆包按包裹操作
        bymuchSlideSwitch.setState(bundle.getString("isByEach").equalsIgnoreCase("true"));
        String menuJson = bundle.getString("menuJson");
        // With no menu, the list stays empty and the back button is the only way to return.
        if (!StringUtil.isEmpty(menuJson)) {
            isHasWarehouse = true;
            initMenuJson(menuJson);
        }
    }

    public void initMenuJson(String json) {
        menuList = new ArrayList<NavInfo>();
        menuArr = JSONArray.parseArray(json);
        for (int i = 0; i < menuArr.size(); i++) {
            JSONObject jsonObject = menuArr.getJSONObject(i);
            NavInfo item = new NavInfo();
            // Every row is built as a non-title row, so every row is clickable here.
            item.setSpt(false);
            item.setText(jsonObject.getString("text"));
            if (jsonObject.containsKey("value")) {
                item.setValue(jsonObject.getString("value"));
            } else {
                item.setValue("");
            }
            item.setHref(jsonObject.getString("index"));
            item.setNav(false);
            menuList.add(item);
        }
        menuAdapter.changeListData(menuList);
        stopLoading();
    }

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
            final JSONObject json = menuArr.getJSONObject(position);
            final NavInfo info = menuList.get(position);

            // Unlike the other result lists, this one returns immediately with no delay.
            Intent i = new Intent();
            i.putExtra("index", info.getHref());
            i.putExtra("value", json.toJSONString());
            i.putExtra("isByEach", isByEach);
            setResult(100, i);
            finish();
            overridePendingTransition(R.anim.anim_from_left,
                    R.anim.anim_to_right);
        }
    };

    View.OnClickListener btnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == backBtn) {
                // When a list was supplied, the back button does nothing.
                if (!isHasWarehouse) {
                    Intent i = new Intent();
                    i.putExtra("isByEach", isByEach);
                    // Here "index" is the int -1, while a row tap puts the row's href string under
                    // the same key.
                    i.putExtra("index", -1);
                    setResult(100, i);
                    finish();
                    overridePendingTransition(R.anim.anim_fade_in,
                            R.anim.anim_fade_out);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The back button is looked up and bound again on every resume, reusing the same btnClick
        // listener.
        backBtn = findViewById(R.id.top_back_btn);
        backBtn.setOnClickListener(btnClick);
    }

}
