/*
 * Entry screen for work-load entry: builds the list of work types, filters it by per-name JustSP
 * flags and shows it as a three-column grid. The list starts with four fixed types numbered 1, 2,
 * 3 and 5, followed by custom types read from the WorkLoadAppendSetting JSON and numbered from 6.
 * Tapping a type opens ErpWorkAddListActivity with its name and number; the settings icon opens
 * ErpWorkAddTypeSettingActivity for result, and on return refreshData rebuilds and reloads the
 * list. A merchant-switch button appears only when owners exist and a config flag is on.
 */
package com.tortarel.JustErp.app.wms.erp.workadd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.WorkAddTypeModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;

import java.util.ArrayList;

/**
 * 类描述：[工作量片面  工作量登记列表显示]
 */
public class ErpWorkAddTypeActivity extends ErpBaseActivity {

    private RecyclerView mRecyclerView;
    private ImageView mIvChangeMerchant;       // 商家切换按钮
    private ImageView top_right_setting;

    /**
     * Filtered types currently shown; rebuilt in place by getCustomName and handed to the adapter
     * by refreshData.
     */
    private ArrayList<WorkAddTypeModel> mNameList = new ArrayList<>();
    /**
     * Created on the first refresh and reused for every later one.
     */
    private BaseRecyclerAdapter<WorkAddTypeModel> mRecyclerAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_work_add_type);
        initComponse();
        initData();
    }

    private void initComponse() {
        mRecyclerView = findViewById(R.id.lv_work_add_type);
        backBtn = (ImageView) findViewById(R.id.top_back_btn);
        top_right_setting = (ImageView) findViewById(R.id.top_right_setting);
        mIvChangeMerchant = (ImageView) findViewById(R.id.wms_change_btn);

        top_right_setting.setVisibility(View.VISIBLE);
        mIvChangeMerchant.setOnClickListener(btnClick);
        top_right_setting.setOnClickListener(btnClick);
    }

    private void initData() {
        getCustomName();
        setTitle(this.getResources().getString(R.string.work_add));
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        refreshData();
        //商家切换按钮控制
        initMerchantByThird();
        // Shown only if the owner list is non-empty and IsTPWMergeDelivery is set in the WMS
        // config.
        mIvChangeMerchant.setVisibility(!mOwners.isEmpty() && WmsConfig.getInstance().getConfig().IsTPWMergeDelivery
                ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * onActivityResult接收设置页返回,刷新数据（控制显示的数据变化）
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one used when opening the settings page; a return without result
        // data does not refresh.
        if (data != null && requestCode == 100) {
            refreshData();
        }
    }

    /**
     * 数据加载
     */
    private void refreshData() {
        // Rebuilds mNameList first so the adapter receives the list filtered by the current flags.
        getCustomName();
        if (mRecyclerAdapter == null) {
            mRecyclerAdapter = new BaseRecyclerAdapter<WorkAddTypeModel>(ErpWorkAddTypeActivity.this, R.layout.item_work_add_type) {
                @Override
                public void bindData(RecyclerViewHolder holder, final int position, final WorkAddTypeModel item) {
                    if (item == null) {
                        return;
                    }
                    holder.setText(R.id.tv_name, item.name);
                    // Icons are set only for the fixed types 1, 2, 3 and 5; custom types from 6 up
                    // have no case here, so this method sets no icon for them.
                    switch (item.type) {
                        case 1:
                            holder.setImageResource(R.id.icon_iv, R.drawable.ic_dabaodengji);
                            break;
                        case 2:
                            holder.setImageResource(R.id.icon_iv, R.drawable.ic_jianhuoburu);
                            break;
                        case 3:
                            holder.setImageResource(R.id.icon_iv, R.drawable.ic_yanhuoburu);
                            break;
                        case 5:
                            holder.setImageResource(R.id.icon_iv, R.drawable.ic_fahuozhijianburu);
                            break;
                    }
                    holder.setOnClickListener(R.id.layout_work_add_type, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toNext(item);
                        }
                    });
                }
            };
            mRecyclerView.setAdapter(mRecyclerAdapter);
        }
        // Replaces the adapter's contents with the freshly filtered list.
        mRecyclerAdapter.clearAndAddList(mNameList);
    }

    /**
     * 获取自定义工作量补入名称
     */
    private void getCustomName() {
        ArrayList<WorkAddTypeModel> nameList = new ArrayList<>();
        WorkAddTypeModel workAddTypeModel01 = new WorkAddTypeModel();
        workAddTypeModel01.name = ("打包登记");
        workAddTypeModel01.type = (1);
        nameList.add(workAddTypeModel01);
        WorkAddTypeModel workAddTypeModel02 = new WorkAddTypeModel();
        workAddTypeModel02.name = ("拣货补入");
        workAddTypeModel02.type = (2);
        nameList.add(workAddTypeModel02);
        WorkAddTypeModel workAddTypeModel03 = new WorkAddTypeModel();
        workAddTypeModel03.name = ("验货补入");
        workAddTypeModel03.type = (3);
        nameList.add(workAddTypeModel03);
        WorkAddTypeModel workAddTypeModel05 = new WorkAddTypeModel();
        workAddTypeModel05.name = ("发货质检补入");
        workAddTypeModel05.type = (5);
        nameList.add(workAddTypeModel05);
        // Reads keys CustomerType_1 up to CustomerType_n, where n is the number of keys in the
        // JSON, and gives each kept entry type 6 + i. For example, with three keys where
        // CustomerType_2 contains 自定义名称, entries 1 and 3 are added as types 6 and 8 and type 7
        // goes unused.
        if (!StringUtil.isEmpty(_WMSSetting.WorkLoadAppendSetting) && _WMSSetting.WorkLoadAppendSetting.length() > 0) {
            JSONObject jsonObject = JSONObject.parseObject(_WMSSetting.WorkLoadAppendSetting);
            for (int i = 0; i < jsonObject.size(); i++) {
                if (!jsonObject.getString("CustomerType_" + (i + 1)).contains("自定义名称")) {
                    WorkAddTypeModel workAddTypeModel = new WorkAddTypeModel();
                    workAddTypeModel.name = (jsonObject.getString("CustomerType_" + (i + 1)));
                    workAddTypeModel.type = (6 + i);
                    nameList.add(workAddTypeModel);
                }
            }
        }
        // mNameList is cleared and refilled in place rather than replaced.
        if (mNameList == null) {
            mNameList = new ArrayList<WorkAddTypeModel>();
        } else {
            mNameList.clear();
        }
        for (WorkAddTypeModel bean : nameList) {
            // The three built-in names count as on when nothing is stored, the same default
            // WorkAddSettingListAdapter shows; every other name, including 发货质检补入 and the custom
            // ones, passes no default to getString. The keys are the display names that adapter's
            // switches write.
            if (bean.name.equalsIgnoreCase("拣货补入") || bean.name.equalsIgnoreCase("验货补入") || bean.name.equalsIgnoreCase("打包登记")) {
                if (JustSP.get().getString(bean.name, "true").equalsIgnoreCase("true")) {
                    mNameList.add(bean);
                }
            } else {
                if (JustSP.get().getString(bean.name).equalsIgnoreCase("true")) {
                    mNameList.add(bean);
                }
            }
        }
    }

    /**
     * Passes the display name as "type" and the number as "actionType", which
     * ErpWorkAddListActivity reads back from its extras, then records a sub-menu click event under
     * gongzuoliangburu with the name.
     */
    public void toNext(WorkAddTypeModel workAddTypeModel) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("type", workAddTypeModel.name);
        bundle.putInt("actionType", workAddTypeModel.type);
        intent.setClass(ErpWorkAddTypeActivity.this, ErpWorkAddListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        UMengEvent.wmsSubMenuClick("gongzuoliangburu", workAddTypeModel.name);
    }

    /**
     * Shared by both header buttons; the clicked view's identity picks the action.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mIvChangeMerchant) {
                showOwnerByThird();
            } else if (v == top_right_setting) {
                Intent intent = new Intent();
                intent.setClass(ErpWorkAddTypeActivity.this, ErpWorkAddTypeSettingActivity.class);
                // Launched for result with code 100 so onActivityResult knows to refresh the list.
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        }
    };


}
