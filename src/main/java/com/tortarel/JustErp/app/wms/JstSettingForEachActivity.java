/*
 * Shows a two-panel settings screen: one panel lists selectable company entries, the other lists
 * per-flag on/off switches stored through mSp. onCreate wires the views, then initValue reads the
 * "merchantArr" JSON and "type" extras and hands the JSON to initMenuJson, which fills menuList.
 * When that list is empty, the screen switches straight to the switch panel. Tapping a list row
 * asks for confirmation and then records the chosen entry in AppConfig. The two header buttons
 * toggle between the panels, and opening the switch panel rebuilds its rows from ContansConfig
 * each time.
 */
package com.tortarel.JustErp.app.wms;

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
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.adapter.ErpSettingAdapter;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class JstSettingForEachActivity extends ErpBaseActivity {
    private View backBtn;
    private TextView titleTxt;
    private LinearLayout listLayout;
    /**
     * Flag value taken from the "type" extra; the switch row whose "flag" equals it gets a
     * highlight background in initEachScan.
     */
    private String type;
    private View scanLayout;
    private Button scanBtn, merBtn;
    private LayoutInflater inflater;
    private ErpSettingAdapter menuAdapter;
    /**
     * menuArr holds the parsed company array, or an empty array when no JSON was passed;
     * eachScanTypeArr holds the switch definitions most recently read in initEachScan.
     */
    private JSONArray menuArr,eachScanTypeArr;
    /**
     * Shared by initMenuJson, which replaces it on each call, and by itemClick, which reads this
     * field when the confirmation fires, so it always acts on the latest list.
     */
    private List<NavInfo> menuList = new ArrayList<NavInfo>();

    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_for_each);
        // Clears the base class flag before any view is wired.
        isShowInputBtn = false;
        initComponse();
        initValue();
    }

    /**
     * All three buttons share btnClick, which tells them apart by comparing the clicked view with
     * these fields.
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

    private void initValue() {
        titleTxt.setText("逐渐扫描设置");
        inflater = getLayoutInflater();
        String merchantArr = "";
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            if (bd.containsKey("merchantArr"))
                merchantArr = bd.getString("merchantArr");
            if (bd.containsKey("type")) {
                type = bd.getString("type");
            }
        }
        // The adapter starts on the initial empty list and must exist before initMenuJson runs,
        // because initMenuJson refreshes it with changeListData.
        menuAdapter = new ErpSettingAdapter(mBaseContext, menuList);
        mListView.setAdapter(menuAdapter);
        initMenuJson(merchantArr);
    }

    /**
     * Each array element must carry "CoName", used as the row text, and "CoId", stored as the href
     * that itemClick later saves as owner_co_id. Example: an array of three objects gives three
     * NavInfo rows, and only index 0 is selected. An empty or missing string leaves menuList
     * empty.
     */
    public void initMenuJson(String menuJosn) {
        menuList = new ArrayList<NavInfo>();
        if (!StringUtil.isEmpty(menuJosn)) {
            menuArr = JSONArray.parseArray(menuJosn);
            for (int i = 0; i < menuArr.size(); i++) {
                JSONObject jsonObject = menuArr.getJSONObject(i);
                NavInfo nav = new NavInfo();
                nav.setText(jsonObject.getString("CoName"));
                nav.setHref(jsonObject.getString("CoId"));
                // The first entry is preselected so exactly one row starts highlighted.
                if (i == 0)
                    nav.setSelected(true);
                else
                    nav.setSelected(false);
                menuList.add(nav);
            }
            menuAdapter.changeListData(menuList);
        } else {
            menuArr = new JSONArray();
        }
        // With no entries the company panel has nothing to show, so its button is hidden and the
        // screen opens on the switch panel instead. It is colored as if the scan button had been
        // pressed.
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
     * Builds one row per element of the array that ContansConfig returns for _WMSSetting. Each row
     * gets that element's "text" label and a Switch bound to its "flag" key.
     */
    private void initEachScan() {
        ContansConfig contansConfig =  new ContansConfig();
        eachScanTypeArr = contansConfig.getEachScanTypeArr(_WMSSetting);
        // Rows are rebuilt on every visit to this panel, so old rows are removed first to avoid
        // stacking duplicates.
        listLayout.removeAllViews();
        for (int i = 0; i < eachScanTypeArr.size(); i++) {
           JSONObject tmpJson = eachScanTypeArr.getJSONObject(i);
            View view = inflater.inflate(
                    R.layout.activity_setting_for_each_item, null);
            TextView infoText = (TextView) view
                    .findViewById(R.id.each_scan_info_txt);
            Switch infoSlide = (Switch) view
                    .findViewById(R.id.each_scan_info_slide);
            String flag = tmpJson.getString("flag");
            // The background is only applied when the running platform is API level 16 or higher.
            if (type!=null&&type.equals(flag)&& Build.VERSION.SDK_INT >= 16){
                view.setBackgroundColor(Color.parseColor("#3000aaee"));
            }

            // A stored value of exactly "true" checks the switch. Any other value leaves it
            // unchecked and writes "false", so the key is stored explicitly from then on.
            if (mSp.getJustSetting(flag).equals("true")) {
                infoSlide.setChecked(true);
            } else {
                infoSlide.setChecked(false);
                mSp.addJustSetting(flag, "false");
            }
            // The listener reads the flag back from the button's tag instead of a captured
            // variable, so one listener shape works for every row.
            infoSlide.setTag(tmpJson);
            infoText.setText(tmpJson.getString("text"));
            infoSlide
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton button,
                                                     boolean isChecked) {
                            if (isChecked) {
                                JSONObject obj = (JSONObject) button.getTag();
                                String flag = obj.getString("flag");
                                mSp.addJustSetting(flag, "true");
                            } else {
                                JSONObject obj = (JSONObject) button.getTag();
                                String flag = obj.getString("flag");
                                mSp.addJustSetting(flag, "false");
                            }
                        }
                    });
            listLayout.addView(view);
        }
    }

    /**
     * Nothing changes on tap; the Handler runs only when the confirmation dialog delivers its
     * message.
     */
    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, final int postion,
                                long id) {
            Handler myHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Example: confirming a tap on position 2 of three rows clears rows 0 to 2,
                    // then selects row 2 alone before refreshing the adapter.
                    for (int i = 0; i < menuList.size(); i++)
                        menuList.get(i).setSelected(false);
                    NavInfo nav = menuList.get(postion);
                    nav.setSelected(true);
                    menuAdapter.changeListData(menuList);
                    String ownerCoId = nav.getHref();
                    String ownerCoName = nav.getText();
                    // The chosen entry's id and name are saved under these AppConfig keys.
                    AppConfig.setMapVal("owner_co_id", ownerCoId);
                    AppConfig.setMapVal("owner_co_name", ownerCoName);
                }
            };
            DialogJst.sendConfrimMessage(mBaseActivity, "确认切换仓库？", myHandler);
        }
    };

    /**
     * The back button closes the screen with a left-to-right slide. The other two buttons swap
     * which panel is visible and which button text is blue.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backBtn) {
                finish();
                overridePendingTransition(R.anim.anim_from_left,
                        R.anim.anim_to_right);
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
                // The switch rows are re-read from mSp here, so values changed elsewhere show up
                // again.
                initEachScan();
            }
        }
    };

    @Override
    protected void onDestroy() {
        backBtn = null;
        titleTxt = null;
        // Swaps in an empty view before the base teardown, detaching the inflated layout from the
        // window.
        setContentView(new View(getApplication()));
        super.onDestroy();
    }
}
