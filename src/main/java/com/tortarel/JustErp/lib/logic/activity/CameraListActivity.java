/*
 * Lets the user pick which monitoring cameras to use and saves that choice per user. onCreate
 * seeds mConfigList from the stored camera config, shows any notice passed in the intent, then
 * loadData fetches the enabled devices into a two-column grid. Checking a device records it in
 * mPendingItems and calls loadInfo, whose response adds that device's setting entries to
 * mConfigList only if the device is still checked; a failed response unchecks it again through
 * uncheckPending. Unchecking removes the first entry that matches on tunnelPort and sId. The save
 * button writes mConfigList as JSON to shared preferences, while back closes without writing.
 */
package com.tortarel.JustErp.lib.logic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.logic.model.IpcDeviceListBean;
import com.tortarel.JustErp.lib.logic.model.LoadAsIdBean;
import com.tortarel.JustErp.lib.logic.model.LoadAsIdResBean;
import com.tortarel.JustErp.lib.logic.model.LoadAsPageBean;
import com.tortarel.JustErp.lib.logic.model.LoadAsPageResBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.logic.view.CpButton;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;
import com.tortarel.common_http.listener.DataListListener;
import com.tortarel.common_http.model.base.BaseListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraListActivity extends MainBaseActivity {

    private TextView mTvTitle;
    private ImageView mBtnBack;
    private CpButton mBtnSave;
    private RecyclerView mRvCameraList;

    /**
     * Setting entries returned by loadInfo for checked devices, matched back to devices by
     * tunnelPort and sId; this list is exactly what the save button serializes.
     */
    private List<LoadAsIdResBean> mConfigList = new ArrayList<>();

    /**
     * Devices whose setting request is still in flight, keyed by sId and tunnelPort.
     */
    private final Map<String, IpcDeviceListBean> mPendingItems = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_list);

        mTvTitle = findViewById(R.id.top_title);
        mBtnBack = findViewById(R.id.top_back_btn);
        mBtnSave = findViewById(R.id.btn_save);
        mRvCameraList = (RecyclerView) findViewById(R.id.rv_camera);
        mRvCameraList.setLayoutManager(new LinearLayoutManager(this));
        mTvTitle.setText("选择监控设备");
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back reports RESULT_OK but never writes mConfigList, so selection changes made
                // on this screen are not persisted.
                setResult(RESULT_OK);
                finish();
            }
        });
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection needs confirmation; on confirm the empty list is still
                // written, so the stored value becomes "[]" and replaces any earlier selection.
                if (mConfigList.isEmpty()) {
                    DialogJst.sendConfrimMessage(mBaseActivity, "未勾选监控设备，是否确认退出", new DialogJst.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            // The key joins a fixed prefix with the current user name, so each
                            // user keeps a separate selection.
                            JustSP.get().putString("camera_config" + JustSP.get().getUserName(), JSON.toJSONString(mConfigList));
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    JustSP.get().putString("camera_config" + JustSP.get().getUserName(), JSON.toJSONString(mConfigList));
                    setResult(RESULT_OK);
                    finish();
                }

            }
        });

        mRvCameraList.setAdapter(mAdapter);
        // This grid manager replaces the linear one set earlier, laying the devices out in two
        // columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mRvCameraList.setLayoutManager(gridLayoutManager);
        // Seeding before loadData lets bindData mark previously saved devices as checked once the
        // device list arrives.
        if (!JustSP.get().getCameraConfig().isEmpty()) {
            mConfigList.addAll(JustSP.get().getCameraConfig());
        }
        getBundle();

        loadData();
    }

    /**
     * When the caller passes a non-empty "name" extra, an error dialog names that device and asks
     * for a new choice; its confirm does nothing further.
     */
    private void getBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("name") && StringUtil.isNotEmpty(bundle.getString("name"))) {
                String name = bundle.getString("name");
                DialogJst.showError(mBaseActivity, name + "设备状态已修改为禁用，请重新选择", 3, new DialogJst.OnConfirmListener() {
                    @Override
                    public void onConfirm() {

                    }
                });
            }

        }
    }

    BaseRecyclerAdapter<IpcDeviceListBean> mAdapter = new BaseRecyclerAdapter<IpcDeviceListBean>(this, R.layout.adapter_camera_list_item) {
        @Override
        public void bindData(final RecyclerViewHolder holder, int position, final IpcDeviceListBean item) {
            //判断是否勾选中
            for (int i = 0; i < mConfigList.size(); i++) {
                // This loop only ever sets the flag to true; matching needs both tunnelPort and
                // sId, so two ports on the same sId count as separate devices.
                if(mConfigList.get(i).tunnelPort == item.tunnelPort
                        &&mConfigList.get(i).sId==item.sId){
                    item.isChecked = true;
                }
            }
            final CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_check);
            holder.setText(R.id.tv_camera, item.name);
            if (item.isChecked) {
                holder.setChecked(R.id.cb_check, true);
                holder.setSelected(R.id.layout_info, true);
            } else {
                holder.setChecked(R.id.cb_check, false);
                holder.setSelected(R.id.layout_info, false);
            }
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The CheckBox has already toggled itself before onClick runs, so isChecked()
                    // here reports the new state.
                    if (!checkBox.isChecked()) {
                        holder.setSelected(R.id.layout_info, false);
                        holder.setChecked(R.id.cb_check, false);
                        item.isChecked = false;
                        for (int i = 0; i < mConfigList.size(); i++) {
                            if(mConfigList.get(i).tunnelPort == item.tunnelPort
                                    &&mConfigList.get(i).sId == item.sId){
                                // The break stops after removing the first matching entry.
                                mConfigList.remove(i);
                                break;
                            }
                        }
                    } else {
                        holder.setSelected(R.id.layout_info, true);
                        // The pending entry is registered before the request, under the same key
                        // loadInfo builds, e.g. sId 12 and port 8000 give "12:8000".
                        mPendingItems.put(item.sId + ":" + item.tunnelPort, item);
                        loadInfo(item.sId, item.tunnelPort, item.dId, false, item.name);
                        holder.setChecked(R.id.cb_check, true);
                        // The flag is set right away so the row looks checked while the request is
                        // in flight; loadInfo reads it again when the response arrives.
                        item.isChecked = true;
                    }

                }
            });
            holder.setOnClickListener(R.id.layout_info, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the checkbox listener, this toggles from the bean's flag, because
                    // tapping the row area does not change the checkbox widget by itself.
                    if (item.isChecked) {
                        holder.setSelected(R.id.layout_info, false);
                        holder.setChecked(R.id.cb_check, false);
                        item.isChecked = false;
                        for (int i = 0; i < mConfigList.size(); i++) {
                            if(mConfigList.get(i).tunnelPort == item.tunnelPort
                                    &&mConfigList.get(i).sId == item.sId){
                                mConfigList.remove(i);
                                break;
                            }
                        }
                    } else {
                        holder.setSelected(R.id.layout_info, true);
                        mPendingItems.put(item.sId + ":" + item.tunnelPort, item);
                        loadInfo(item.sId, item.tunnelPort, item.dId, false, item.name);
                        holder.setChecked(R.id.cb_check, true);
                        item.isChecked = true;
                    }
                }
            });

            holder.setOnClickListener(R.id.btn_preview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Preview requests skip mPendingItems, and their response never changes
                    // mConfigList.
                    loadInfo(item.sId, item.tunnelPort, item.dId, true, item.name);
                }
            });

        }
    };


    private void loadData() {
        final LoadAsPageBean bean = new LoadAsPageBean();
        // Only the first page of up to 100 entries is requested; no further pages are fetched.
        bean.page = 1;
        bean.pageSize = 100;
        bean.scenes = "scan";
        bean.status = "启用";
        JustRequestUtil.postWebapiList(this, "/webapi/aftersaleapi/ipcDevice/LoadAsPage", new BaseReqBean(bean), new DataListListener<LoadAsPageResBean>() {
            @Override
            public void onSuccess(int eventId, BaseListResponse<LoadAsPageResBean> response) {
                if (response.isSuccess() && response.hasData()) {
                    List<LoadAsPageResBean> data = response.data;
                    List<IpcDeviceListBean> mDeviceList = new ArrayList<>();
                    // Each page entry carries its own ipcDeviceList; these are flattened into one
                    // list for the adapter.
                    for (int i = 0; i < data.size(); i++) {
                        mDeviceList.addAll(data.get(i).ipcDeviceList);
                    }
                    // With no devices, confirming the dialog closes the screen; the adapter is
                    // still cleared just below.
                    if (mDeviceList.isEmpty()) {
                        DialogJst.showError(mBaseActivity, "当前未配置监控设备或没有启用的监控设备。请到电脑端\"监控设备管理\"页面设置", 3, new DialogJst.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                    mAdapter.clearAndAddList(mDeviceList);
                } else {
                    // Falls back to a generic message when the server sends none.
                    DialogJst.showError(CameraListActivity.this, StringUtil.isEmpty(response.msg)?"数据异常":response.msg, 3);
                }
            }

            @Override
            public void onFailure(int eventId, BaseListResponse<LoadAsPageResBean> response) {
                DialogJst.showError(CameraListActivity.this, StringUtil.isEmpty(response.msg)?"数据异常":response.msg, 3);
            }
        });
    }

    private void loadInfo(final int id, final int tunnelPort, final int dId, final boolean isPreview, final String name) {
        LoadAsIdBean bean = new LoadAsIdBean();
        // Must match the key format used when the row registered itself in mPendingItems.
        final String key = id + ":" + tunnelPort;
        bean.sIdList.add(id);
        JustRequestUtil.postWebapiList(this, "/webapi/aftersaleapi/ipcSetting/LoadAsId", new BaseReqBean(bean), new DataListListener<LoadAsIdResBean>() {
            @Override
            public void onSuccess(int eventId, BaseListResponse<LoadAsIdResBean> response) {
                if (response.isSuccess() && response.hasData()) {
                    List<LoadAsIdResBean> data = response.data;
                    for (int i = 0; i < data.size(); i++) {
                        // Each returned entry is stamped with the device's port, dId as a string,
                        // and name; tunnelPort is what bindData matches on, and these fields are
                        // part of the saved JSON.
                        data.get(i).tunnelPort = tunnelPort;
                        data.get(i).dId = dId+"";
                        data.get(i).name = name;
                    }
                    if (!isPreview) {
                        // Removing the key first means a later response for the same key finds
                        // nothing; entries are added only if the user has not unchecked the device
                        // in the meantime.
                        IpcDeviceListBean item = mPendingItems.remove(key);
                        if (item != null && item.isChecked) mConfigList.addAll(data);
                    }

                } else {
                    // An unsuccessful or empty response reverts the pending check, so the row does
                    // not stay selected without any config entry behind it.
                    if (!isPreview) uncheckPending(key);
                    DialogJst.showError(CameraListActivity.this, StringUtil.isEmpty(response.msg)?"数据异常":response.msg, 3);
                }
            }

            @Override
            public void onFailure(int eventId, BaseListResponse<LoadAsIdResBean> response) {
                if (!isPreview) uncheckPending(key);
                DialogJst.showError(CameraListActivity.this, StringUtil.isEmpty(response.msg)?"数据异常":response.msg, 3);
            }
        });
    }

    /**
     * Does nothing when the key was already resolved or never registered; otherwise it clears the
     * flag and redraws every row, since the row position is not known here.
     */
    private void uncheckPending(String key) {
        IpcDeviceListBean item = mPendingItems.remove(key);
        if (item != null) {
            item.isChecked = false;
            mAdapter.notifyDataSetChanged();
        }
    }

}
