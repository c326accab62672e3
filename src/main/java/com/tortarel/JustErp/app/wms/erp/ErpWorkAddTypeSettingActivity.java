/*
 * Shows the workload append modes as a list: four fixed names, then any custom names read from the
 * JSON text in _WMSSetting.WorkLoadAppendSetting. onCreate fills mNameList first, then finds the
 * list view, then builds the adapter over that list and mSkuInfo. The back button is bound in
 * onResume and closes the screen with RESULT_OK, an empty Intent and a slide-to-the-right
 * animation.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.WorkAddSettingListAdapter;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullableListView;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;

/**
 * 工作量补入模式设置
 */
public class ErpWorkAddTypeSettingActivity extends ErpBaseActivity {
    //<editor-fold defaultstate="collapsed" desc="控件声明">

    public View backBtn;
    private PullableListView mListView;
    public View layout_package_register;//打包登记
    public View layout_pick_register;//拣货补入
    public View layout_check_register;//验货补入
    public View layout_send_register;//发货质检补入
    public View layout_custom_name_3;//自定义名称
    public View layout_custom_name_1;//自定义名称
    public View layout_custom_name_2;//自定义名称

    View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backBtn) {
                Intent intent = new Intent();
                ErpWorkAddTypeSettingActivity.this.setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);//动画
            }
        }
    };
    //</editor-fold>

    private WorkAddSettingListAdapter mAdapter;
    /**
     * Order is fixed: the four built-in names take indices 0 to 3 and custom names follow; the
     * adapter is given this same list.
     */
    private ArrayList<String> mNameList=new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_work_add_setting);
        this.getIntent().getExtras();
        // getCustomName must run before initValue, because initValue hands mNameList to the
        // adapter; initComponse must also come first, since it assigns mListView.
        getCustomName();
        initComponse();
        initValue();
    }

    private void initComponse() {
        // The caller may pass its own title in the "title" extra; otherwise the default mode title
        // is shown.
        if (getIntent().hasExtra("title")) {
            setTitle(getIntent().getStringExtra("title"));
        } else {
            setTitle("工作量补入模式");
        }
        mListView=(PullableListView)findViewById(R.id.lv_work_add_setting);
    }

    private void initValue() {
        mAdapter=new WorkAddSettingListAdapter(this,mNameList,mSkuInfo);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The back button is looked up and its listener set again on every resume.
        backBtn = findViewById(R.id.top_back_btn);
        backBtn.setOnClickListener(backClick);
    }

    @Override
    protected void onDestroy() {
        // Swaps in an empty View so the inflated layout is detached from the window before the
        // base class tears the activity down.
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }

    private void getCustomName() {
        // Cleared first so a repeated call does not add the fixed names twice.
        mNameList.clear();
        mNameList.add("打包登记");
        mNameList.add("拣货补入");
        mNameList.add("验货补入");
        mNameList.add("发货质检补入");
        if(!StringUtil.isEmpty(_WMSSetting.WorkLoadAppendSetting)&&_WMSSetting.WorkLoadAppendSetting.length()>0){
            Log.e("WorkLoadAppendSetting",_WMSSetting.WorkLoadAppendSetting);
            JSONObject json=JSONObject.parseObject(_WMSSetting.WorkLoadAppendSetting);
            // Keys are read as CustomerType_1 up to CustomerType_n, where n is the object's key
            // count; values still holding the default text 自定义名称 are left out, so
            // {CustomerType_1:"复核", CustomerType_2:"自定义名称2"} adds only 复核.
            for (int i = 0; i < json.size(); i++) {
                if(!json.getString("CustomerType_"+(i+1)).contains("自定义名称")){
                    mNameList.add(json.getString("CustomerType_"+(i+1)));
                }
            }
        }
    }

}
