/*
 * Shows a generic selection list built from a JSON menu in the intent and returns the tapped row
 * with RESULT_OK after a 200 ms delay. When the title is exactly "调拨设置", it also shows a switch
 * box. The switch's state is read from the stored setting "isAllocateOut", kept in memory while it
 * is toggled, and written back when the user goes back or picks a row. With the isFormCheckOut
 * extra set, rows keep their value as skuId, the values are hidden, and a long press returns that
 * skuId at once.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
 * @ClassName: ErpResultListActivity
 * @Description: 列表选择界面
 */
public class ErpResultListActivity extends ErpBaseActivity {
    private ListView mListView;
    private TextView titleTxt;
    private String title;
    private List<NavInfo> menuList = new ArrayList<NavInfo>();
    private ErpSettingAdapter menuAdapter;
    private JSONArray menuArr;
    /**
     * Must be set before initMenuJson runs, because it decides whether each row's value is also
     * copied into skuId.
     */
    private boolean isFormCheckOut;
    // 是否开启调拨自带出库
    private boolean isAllocateOut;
    // 调拨设置自动带出出库
    private RelativeLayout mRlSettingBox;
    // 设置调拨自动出库
    private SlideSwitch mSettingAllocateStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wda_result_list);
        ActivityManagerTool.getActivityManager().add(this);
        isShowInputBtn = false;
        initComponse();
        initValue();
    }

    private void initComponse() {
        mRlSettingBox = (RelativeLayout) findViewById(R.id.rl_setting_box);
        mListView = (ListView) findViewById(R.id.phone_menu_list);
        titleTxt = (TextView) findViewById(R.id.top_title);

        mListView.setOnItemClickListener(itemClick);
        mSettingAllocateStatus = (SlideSwitch) findViewById(R.id.setting_allocate_status);
    }

    private void initValue() {
        menuAdapter = new ErpSettingAdapter(mBaseContext, menuList);
        mListView.setAdapter(menuAdapter);

        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        titleTxt.setText(title);
        // 调拨设置自动带出出库
        mRlSettingBox.setVisibility((!TextUtils.isEmpty(title) && title.equals("调拨设置")) ? View.VISIBLE : View.GONE);
        // getBoolean yields false when the extra is absent.
        isFormCheckOut = bundle.getBoolean("isFormCheckOut");
        String menuJson = null;
        // An absent menuJson becomes an empty string, and initMenuJson builds rows only when
        // parsing yields a non-null array.
        if (bundle.containsKey("menuJson")) {
            menuJson = bundle.getString("menuJson");
        } else {
            menuJson = "";
        }
        initMenuJson(menuJson);
        if (isFormCheckOut) {
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The long press returns the row's value as skuId with RESULT_OK and closes
                    // the screen without the click handler's delay.
                    NavInfo navInfo = menuList.get(position);
                    Intent i = new Intent();
                    i.putExtra("skuId", navInfo.getValue());
                    setResult(RESULT_OK, i);
                    finish();
                    return false;
                }
            });
            // In check-out mode the adapter is told not to show each row's value.
            menuAdapter.setShowValue(false);
        }
        // 调拨出库设置（设置调拨自动带出出库）
        isAllocateOut = mSp.getJustSetting("isAllocateOut").equalsIgnoreCase("true");
        mSettingAllocateStatus.setState(isAllocateOut);
        // The callbacks change only the field; persisting happens later in the back handler or the
        // item click.
        mSettingAllocateStatus.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                isAllocateOut = true;
            }

            @Override
            public void close() {
                isAllocateOut = false;
            }
        });
        // 返回处理
        if (!TextUtils.isEmpty(title) && title.equals("调拨设置")) {
            // The back button is overridden only on the allocation-settings screen; other titles
            // keep whatever ErpBaseActivity sets up.
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // String.valueOf writes "true" or "false", which the read in initValue parses
                    // back.
                    mSp.addJustSetting("isAllocateOut", String.valueOf(isAllocateOut == true));
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                }
            });
        }
    }

    public void initMenuJson(String json) {
        menuList = new ArrayList<NavInfo>();
        menuArr = JSONArray.parseArray(json);
        if (menuArr != null) {
            for (int i = 0; i < menuArr.size(); i++) {
                JSONObject jsonObject = menuArr.getJSONObject(i);
                NavInfo item = new NavInfo();
                item.setText(jsonObject.getString("text"));
                if (jsonObject.containsKey("value")) {
                    item.setValue(jsonObject.getString("value"));
                    // The skuId is copied only in check-out mode, so isFormCheckOut must already
                    // be read.
                    if (isFormCheckOut) {
                        item.setSkuId(jsonObject.getString("value"));
                    }
                } else {
                    item.setValue("");
                }

                item.setHref(jsonObject.getString("index"));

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
                    if (!StringUtil.isEmpty(bgColor)) {
                        item.setBgColor(bgColor);
                    }
                }
                item.setNav(false);
                menuList.add(item);
            }
        }
        menuAdapter.changeListData(menuList);
        stopLoading();
    }

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
            // The position indexes both the JSON array and the rows, which stay aligned because
            // initMenuJson adds one row per entry in order.
            final JSONObject json = menuArr.getJSONObject(position);
            final NavInfo info = menuList.get(position);
            // Title rows are separators and return nothing.
            if (info.isSpt()) {
                return;
            }
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    // 延迟0.2秒后返回选择结果
                    // 判断是否是调拨设置的回调
                    if (!TextUtils.isEmpty(title) && title.equals("调拨设置")) {
                        mSp.addJustSetting("isAllocateOut", String.valueOf(isAllocateOut == true));
                    }
                    Intent i = new Intent();
                    i.putExtra("index", info.getHref());
                    i.putExtra("value", json.toJSONString());
                    setResult(RESULT_OK, i);
                    finish();
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                }
            };
            handler.postDelayed(r, 200);
        }
    };

}
