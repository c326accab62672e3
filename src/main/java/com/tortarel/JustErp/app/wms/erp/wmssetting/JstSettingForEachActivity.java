/*
 * Settings screen with two panes: a merchant list built from the merchantArr intent extra, and a
 * list of on/off switches for per-item scanning. Each switch is backed by a "true" or "false"
 * string in mSp keyed by the item's flag, and it is written as soon as the switch is toggled.
 * Picking a merchant asks for confirmation and then stores its CoId and CoName in AppConfig as
 * owner_co_id and owner_co_name. When no merchants are passed, the merchant button is hidden and
 * the scan pane opens directly; the optional type extra highlights the switch whose flag matches
 * it.
 */
package com.tortarel.JustErp.app.wms.erp.wmssetting;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpSettingAdapter;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认逐件扫描设置
 */
public class JstSettingForEachActivity extends ErpBaseActivity {

    private View backBtn; // 返回按钮
    private Button merBtn; // 商家按钮
    private Button scanBtn; // 逐件扫描按钮
    private LinearLayout listLayout; // list布局对象
    private View scanLayout; // 逐件扫描布局对象
    private LayoutInflater inflater; // 视图导入对象

    private ListView mListView; // 商家列表
    private TextView titleTxt; // 标题文本

    private List<NavInfo> menuList; // 商家对象
    private JSONArray menuArr; // 商家列表
    private ErpSettingAdapter menuAdapter; // 商家适配器
    private JSONArray eachScanTypeArr; // 默认扫描数据

    private String type;// 传入的需高亮显示的扫描项

    /**
     * menuList starts empty so the adapter created in initValue has a list before initMenuJson
     * replaces it.
     */
    public JstSettingForEachActivity() {
        super();
        menuList = new ArrayList<NavInfo>();
    }

    /**
     * 程序入口
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_for_each);
        isShowInputBtn = false;
        initComponse();
        initValue();

    }

    /**
     * 初始化组件对象，创建listview、注册按钮事件
     */
    private void initComponse() {
        backBtn = findViewById(R.id.top_back_btn);
        scanLayout = findViewById(R.id.scan_each_scroll_layout);
        mListView = (ListView) findViewById(R.id.merchant_list_view);
        titleTxt = (TextView) findViewById(R.id.top_title);
        listLayout = (LinearLayout) findViewById(R.id.scan_each_layout);
        scanBtn = (Button) findViewById(R.id.set_eachscan_btn);
        merBtn = (Button) findViewById(R.id.set_merchant_btn);

        mListView.setOnItemClickListener(itemClick);
        backBtn.setOnClickListener(btnClick);
        scanBtn.setOnClickListener(btnClick);
        merBtn.setOnClickListener(btnClick);
    }

    /**
     * 初始化变量数据，标题、导入对象、获取参数
     */
    private void initValue() {
        titleTxt.setText("默认逐件扫描设置");
        inflater = getLayoutInflater();

        String jsonStr = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("merchantArr"))
                jsonStr = bundle.getString("merchantArr");
            if (bundle.containsKey("type")) {
                type = bundle.getString("type");
            }
        }

        // The adapter must exist before initMenuJson runs, because that method pushes the parsed
        // list into it.
        menuAdapter = new ErpSettingAdapter(mBaseContext, menuList);
        mListView.setAdapter(menuAdapter);

        // 初始化商家或默认扫描项
        initMenuJson(jsonStr);

    }

    /**
     * 初始化商家菜单
     *
     * @param menuStr
     *            商家字符串
     */
    public void initMenuJson(String menuStr) {
        // A fresh list replaces the old one; the adapter only receives it through changeListData,
        // which runs only when the string is non-empty.
        menuList = new ArrayList<NavInfo>();
        if (!StringUtil.isEmpty(menuStr)) {
            // Each element is expected to carry CoName, shown as the item text, and CoId, kept as
            // the href.
            menuArr = JSONArray.parseArray(menuStr);
            for (int i = 0; i < menuArr.size(); i++) {
                JSONObject json = menuArr.getJSONObject(i);
                NavInfo li = new NavInfo();
                li.setText(json.getString("CoName"));
                li.setHref(json.getString("CoId"));
                // The first merchant is marked selected for display only; AppConfig is not changed
                // until a merchant is clicked and confirmed.
                if (i == 0)
                    li.setSelected(true);
                else
                    li.setSelected(false);
                menuList.add(li);
            }
            menuAdapter.changeListData(menuList);
        } else
            menuArr = new JSONArray();

        // Empty or missing merchant data hides the merchant button and shows the scan pane at
        // once.
        if (menuList.size() < 1) {
            merBtn.setVisibility(View.GONE);
            scanBtn.setTextColor(getResources().getColor(R.color.blue_text));
            merBtn.setTextColor(getResources().getColor(R.color.black_text));
            mListView.setVisibility(View.INVISIBLE);
            scanLayout.setVisibility(View.VISIBLE);
            initEachScan();

        }
    }

    /**
     * 初始化逐件扫描list项
     */
    private void initEachScan() {
        new ContansConfig();
        eachScanTypeArr = ContansConfig.getEachScanTypeArr(_WMSSetting);
        // Clears existing rows so repeated presses of the scan button rebuild the list instead of
        // appending to it.
        listLayout.removeAllViews(); // 清空原有数据
        for (int i = 0; i < eachScanTypeArr.size(); i++) {
            JSONObject json = eachScanTypeArr.getJSONObject(i);
            View view = inflater.inflate(
                    R.layout.activity_setting_for_each_item, null);
            TextView txt = (TextView) view
                    .findViewById(R.id.each_scan_info_txt);
            SwitchCompat slide = (SwitchCompat) view
                    .findViewById(R.id.each_scan_info_slide);
            String flag = json.getString("flag");

            // The row whose flag equals the type extra gets a highlight background, only on API
            // level 16 or later.
            if (type != null && type.equals(flag)
                    && Build.VERSION.SDK_INT >= 16) {
                view.setBackgroundColor(Color.parseColor("#3000aaee"));
            }

            // Any stored value other than "true" shows the switch off and writes "false" back, so
            // every flag shown ends up with an explicit value.
            if (mSp.getString(flag).equals("true"))
                slide.setChecked(true);
            else {
                slide.setChecked(false);
                mSp.putString(flag, "false");
            }
            // The item's JSON is kept on the switch as its tag, so the listener reads the flag
            // from the button it fires for.
            slide.setTag(json);
            txt.setText(json.getString("text"));
            slide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Each toggle is saved immediately; there is no separate save step.
                    if (isChecked) {
                        JSONObject json = (JSONObject) buttonView.getTag();
                        String flag = json.getString("flag");
                        mSp.putString(flag, "true");
                    } else {
                        JSONObject json = (JSONObject) buttonView.getTag();
                        String flag = json.getString("flag");
                        mSp.putString(flag, "false");
                    }
                }
            });

            listLayout.addView(view);
        }

    }

    /**
     * 商家列表点击事件
     */
    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                long id) {

            // The selection changes only inside the handler given to the confirmation dialog;
            // position is captured from this click.
            DialogJst.sendConfrimMessage(mBaseActivity, "确认切换仓库？", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Clearing every item first keeps exactly one merchant marked selected.
                    for (int i = 0; i < menuList.size(); i++) {
                        NavInfo navInfo = menuList.get(i);
                        navInfo.setSelected(false);
                    }

                    NavInfo navInfo = menuList.get(position);
                    navInfo.setSelected(true);
                    menuAdapter.changeListData(menuList);

                    // 把选择的仓库保存到缓存中
                    String oName = navInfo.getHref(); // 仓库ID
                    String oCoID = navInfo.getText(); //仓库标题
                    AppConfig.setMapVal("owner_co_id", oName);
                    AppConfig.setMapVal("owner_co_name", oCoID);
                }
            });
        }
    };

    /**
     * 按钮点击事件，返回、商家列表、逐件扫描
     */
    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Back closes the screen with a slide-out animation; the other two buttons switch
            // panes and swap which button's text is blue.
            if (v == backBtn) {
                finish();
                overridePendingTransition(R.anim.anim_from_left,
                        R.anim.anim_to_right);// 关闭界面动画
            } else if (v == merBtn) {
                mListView.setVisibility(View.VISIBLE);
                scanLayout.setVisibility(View.INVISIBLE);
                scanBtn.setTextColor(getResources().getColor(R.color.black_text));
                merBtn.setTextColor(getResources().getColor(R.color.blue_text));

            } else if (v == scanBtn) {
                scanBtn.setTextColor(getResources().getColor(R.color.blue_text));
                merBtn.setTextColor(getResources().getColor(R.color.black_text));
                mListView.setVisibility(View.INVISIBLE);
                scanLayout.setVisibility(View.VISIBLE);
                // The scan pane is rebuilt from the current mSp values every time it is switched
                // to.
                initEachScan();
            }
        }
    };

    /**
     * 页面销毁
     */
    @Override
    protected void onDestroy() {

        // Drops view references and swaps in an empty content view before the base class teardown.
        backBtn = null;
        titleTxt = null;
        this.setContentView(new View(this.getApplication()));
        super.onDestroy();
    }

}
