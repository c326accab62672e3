/*
 * Lists the workload-append types, which are four fixed ones plus custom names read from
 * _WMSSetting.WorkLoadAppendSetting. Choosing a type opens ErpWorkAddListActivity. initData
 * rebuilds mNameList through getCustomName and attaches a new adapter. The settings icon opens
 * ErpWorkAddTypeSettingActivity with request code 100. When that screen returns data, initData
 * runs again so changed custom names appear. toNext passes the chosen model's name and type as the
 * "type" and "actionType" extras.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.WorkAddTypeListAdapter;
import com.tortarel.JustErp.app.wms.model.WorkAddTypeModel;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullableListView;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;

public class ErpWorkAddTypeActivity extends ErpBaseActivity {

    private WorkAddTypeListAdapter mAdapter;
    private PullableListView mListView;
    private ImageView top_right_setting;
    /**
     * The same list object is reused, and getCustomName clears it before refilling it.
     */
    private ArrayList<WorkAddTypeModel> mNameList = new ArrayList<WorkAddTypeModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_work_add_type);
        ActivityManagerTool.getActivityManager().add(this);
        initComponse();
        initData();
    }

    private void initComponse() {
        mListView = (PullableListView) findViewById(R.id.lv_work_add_type);
        backBtn= findViewById(R.id.top_back_btn);
        top_right_setting = (ImageView) findViewById(R.id.top_right_setting);
        top_right_setting.setVisibility(View.VISIBLE);
        top_right_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(ErpWorkAddTypeActivity.this, ErpWorkAddTypeSettingActivity.class);
                startActivityForResult(i, 100);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
    }

    private void initData() {
        getCustomName();
        this.setTitle(getResources().getString(R.string.work_add));
        // A new adapter is created on every initData call, replacing the previous one on the list
        // view.
        mAdapter = new WorkAddTypeListAdapter(this, mNameList, mSkuInfo,this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is rebuilt only when the settings screen returns an Intent, and the result code
        // is not checked.
        if (data != null) {
            switch (requestCode){
                case 100:
                    initData();
                    break;
            }
        }

    }

    private  void getCustomName(){
        mNameList.clear();
        WorkAddTypeModel pam = new WorkAddTypeModel();
        pam.name = "打包登记";
        // The fixed types use the numbers 1, 2, 3 and 5, and custom types are numbered from 6.
        pam.type = 1;
        mNameList.add(pam);
        WorkAddTypeModel plm = new WorkAddTypeModel();
        plm.name = "拣货补入";
        plm.type = 2;
        mNameList.add(plm);
        WorkAddTypeModel clm = new WorkAddTypeModel();
        clm.name = "验货补入";
        clm.type = 3;
        mNameList.add(clm);
        WorkAddTypeModel slm = new WorkAddTypeModel();
        slm.name = "发货质检补入";
        slm.type = 5;
        mNameList.add(slm);
        //读取配置中的自定义类型
        if (!StringUtil.isEmpty(_WMSSetting.WorkLoadAppendSetting)) {
            if(_WMSSetting.WorkLoadAppendSetting.length()>0){
                Log.e("WorkLoadAppendSetting",_WMSSetting.WorkLoadAppendSetting);
                JSONObject jo = null;
                jo = JSONObject.parseObject(_WMSSetting.WorkLoadAppendSetting);
                // The setting's entry count n is used to read keys CustomerType_1 to
                // CustomerType_n, giving types 6 to 5+n. A name containing "自定义名称" is skipped but
                // still uses up its type number. For example, with three entries and the second
                // skipped, the added types are 6 and 8.
                for (int i = 0; i < jo.size(); i++) {
                    if (!jo.getString("CustomerType_" + (i + 1)).contains("自定义名称")) {
                        WorkAddTypeModel inputList = new WorkAddTypeModel();
                        inputList.name = jo.getString("CustomerType_" + (i + 1));
                        inputList.type = 6 + i;
                        mNameList.add(inputList);
                    }
                }
            }
        }
    }

    /**
     * The model's name becomes the next screen's title and visibility key, and its type is passed
     * on as actionType.
     */
    public void toNext(WorkAddTypeModel m){
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("type", m.name);
        bundle.putInt("actionType",m.type);
        i.setClass(this, ErpWorkAddListActivity.class);
        i.putExtras(bundle);
        startActivity(i);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }
}
