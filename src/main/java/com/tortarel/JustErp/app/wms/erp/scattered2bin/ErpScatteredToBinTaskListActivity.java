/*
 * Shows a pull-to-refresh list of to-bin tasks fetched from the server, and opens a task screen
 * chosen by each row's type code and two stored preference flags. getData posts a JSON request
 * holding the selected type codes, the search text and a minid cursor. On reply it replaces or
 * appends rows in mData, which the adapter shares, and moves mMinId to the last row's wave_id. A
 * refresh comes from the refresh delegate (started by initValue and onResume), from pressing Enter
 * in the search box and from the type picker's result, and each of these resets mMinId first.
 */
package com.tortarel.JustErp.app.wms.erp.scattered2bin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpScatteredToBinAdapter;
import com.tortarel.JustErp.app.wms.customview.RecycleViewDivider;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;

public class ErpScatteredToBinTaskListActivity extends ErpBaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private TextView classTxt;
    private View classBtn;

    private SwitchCompat mSsSkuListShow;
    /**
     * Mirrors the stored "to_bin_task_sku_show" preference; the switch listener updates both
     * together, so the choice is kept across launches.
     */
    private boolean isShowSkuList;

    private RecyclerView taskItemsRy;
    private RecyclerView.LayoutManager mLayoutManager;
    private ErpScatteredToBinAdapter mAdapter;
    /**
     * The same list object is given to the adapter when it is built and is then refilled in place
     * by getData, which is why a refresh clears it rather than replacing it.
     */
    private List<JSONObject> mData = new ArrayList<>();
    private BGARefreshLayout miniRefresh;
    private LinearLayout btnLayout;
    private EditText satterSearchEdit;
    private JSONArray waveTypeArr;
    /**
     * "0" makes getData send all three type codes; any other value is sent as the only type. It is
     * replaced by the picker result's "id".
     */
    private String mWaveType = "0";
    private String mSearch = "";
    /**
     * Paging cursor sent as "minid": an empty string asks for the first page, and after each load
     * that returns rows it holds the last row's wave_id.
     */
    private String mMinId = "";
    /**
     * Read only in initValue, so a change to this preference takes effect only when the activity
     * is created again.
     */
    private boolean isSwitchOldTaskToBin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_scattered_to_bin_task_list);
        initView();
        initValue();
    }

    private void initView() {
        taskItemsRy = (RecyclerView) findViewById(R.id.task_items_ry);
        miniRefresh = (BGARefreshLayout) findViewById(R.id.mini_refresh);
        btnLayout = (LinearLayout) findViewById(R.id.btnLayout);
        satterSearchEdit = (EditText) findViewById(R.id.satter_search_edit);
        classBtn = findViewById(R.id.rl_type_select_btn);
        classTxt = (TextView) findViewById(R.id.type_select_class_txt);
        mSsSkuListShow = findViewById(R.id.ss_sku_list_show);

        mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mAdapter = new ErpScatteredToBinAdapter(mData, this);
        mAdapter.setOnRecyclerViewListener(new ErpScatteredToBinAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position, View view) {
                int status = StringUtil.getIntValue(mData.get(position), "type");
                String waveId = StringUtil.getString(mData.get(position), "wave_id");
                // Type 88 is stopped before any intent is built when isProducedBatchByDefaultPack
                // returns true; an error dialog is shown and no screen opens.
                if (status == 88) {
                    if (isProducedBatchByDefaultPack()) {
                        DialogJst.showError(mBaseActivity, "开启暂存位生产批次暂不支持散货上架", 3);
                        return;
                    }
                }
                Intent intent = new Intent();
                // Old flow: with the SKU switch on, types 89 and 90 open the SKU list; every other
                // tap opens ErpScatteredToBinActivity, and the extras go in through a Bundle.
                if (isSwitchOldTaskToBin) {
                    if (isShowSkuList && (status == 90 || status == 89)) {
                        intent.setClass(ErpScatteredToBinTaskListActivity.this, ErpToBinSkuListActivity.class);
                        intent.putExtra("wave_id", waveId);
                        intent.putExtra("type", status);
                    } else {
                        // The title is the remark with "waveId:" put in front unless the remark
                        // already contains a colon. For example, wave 123 with remark "A" gives
                        // "123:A", while remark "7:A" is used unchanged.
                        if (status == 90 && mData.get(position).getString("remark") != null) {
                            intent.putExtra("title", (mData.get(position).getString("remark").contains(":") ? "" : waveId + ":") + mData.get(position).getString("remark"));
                        }
                        intent.setClass(ErpScatteredToBinTaskListActivity.this, ErpScatteredToBinActivity.class);
                        Bundle b = new Bundle();
                        b.putString("wave_id", waveId);
                        b.putInt("type", status);
                        intent.putExtras(b);
                    }
                } else {
                    // Extras are set before the branches, so whichever screen is chosen receives
                    // wave_id and type.
                    intent.putExtra("wave_id", waveId);
                    intent.putExtra("type", status);
                    // The SKU list check comes first, so when the switch is on it takes 89 and 90
                    // before their own screens are considered; 88 always goes to the scattered
                    // screen.
                    if (isShowSkuList && (status == 89 || status == 90)) {
                        intent.setClass(ErpScatteredToBinTaskListActivity.this, ErpToBinSkuListActivity.class);
                    } else if (status == 88) {
                        intent.setClass(ErpScatteredToBinTaskListActivity.this, ErpToBinTaskScatteredActivity.class);
                    } else if (status == 89) {
                        intent.setClass(ErpScatteredToBinTaskListActivity.this, ErpToBinTaskInCountActivity.class);
                    } else if (status == 90) {
                        if (mData.get(position).getString("remark") != null) {
                            intent.putExtra("title", (mData.get(position).getString("remark").contains(":") ? "" : waveId + ":") + mData.get(position).getString("remark"));
                        }
                        intent.setClass(ErpScatteredToBinTaskListActivity.this, ErpToBinTaskReplenishActivity.class);
                    }
                }
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        taskItemsRy.addItemDecoration(new RecycleViewDivider(this.getBaseContext(), LinearLayoutManager.VERTICAL, 1, R.color.gray));
        taskItemsRy.setLayoutManager(mLayoutManager);
        taskItemsRy.setAdapter(mAdapter);

        miniRefresh.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        miniRefresh.setRefreshViewHolder(refreshViewHolder);
        miniRefresh.setIsShowLoadingMoreView(true);

        // Tapping the title bar scrolls the list back to its first row.
        findViewById(R.id.top_title).setOnClickListener(v -> {
            taskItemsRy.smoothScrollToPosition(0);
        });
        btnLayout.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(ErpScatteredToBinTaskListActivity.this, ErpScatteredToBinCreateActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        });

        satterSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                // Only Enter starts a search. The cursor is reset so results start from the first
                // page, and the listener returns true, which consumes every editor action.
                if (isKeyEnter(keyCode, event)) {
                    mSearch = StringUtil.formatInput(satterSearchEdit.getText().toString());
                    mMinId = "";
                    getData(0);
                }
                return true;
            }
        });

        classBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString("title", "上架种类");
                b.putString("current", mWaveType);
                // The picker gets the current type and the whole menu as a JSON string; its choice
                // comes back to onActivityResult under request code 100.
                b.putString("menuJson", waveTypeArr.toJSONString());
                intent.setClass(ErpScatteredToBinTaskListActivity.this, ErpResultIconListActivity.class);
                intent.putExtras(b);
                startActivityForResult(intent, 100);
            }
        });
        isShowSkuList = JustSP.get().getBoolean("to_bin_task_sku_show", false);
        mSsSkuListShow.setChecked(isShowSkuList);
        mSsSkuListShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isShowSkuList = isChecked;
                JustSP.get().putBoolean("to_bin_task_sku_show", isChecked);
            }
        });
    }

    private void initValue() {
        this.setTitle("任务列表");
        // Starting the refresh calls onBGARefreshLayoutBeginRefreshing, which loads the first page
        // through getData(0).
        miniRefresh.beginRefreshing();
        this.waveTypeArr = ContansConfig.getTaskWaveTypeArr();
        isSwitchOldTaskToBin = JustSP.get().getBoolean("switch_old_task_to_bin", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // A picker closed without returning an intent leaves the filter and the list
                // unchanged.
                if (data == null) {
                    return;
                }
                // The "value" extra is a JSON object: its "text" is shown in the label and its
                // "id" becomes the new type filter, then the first page is reloaded.
                JSONObject jso = JSONObject.parseObject(data.getStringExtra("value"));
                classTxt.setText("当前：" + jso.getString("text"));
                mWaveType = jso.getString("id");
                mMinId = "";
                getData(0);
                break;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A pull-down refresh resets the cursor and passes mode 0, so the reply replaces the list
        // instead of appending to it.
        mMinId = "";
        getData(0);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return false;
    }

    /**
     * Mode 0 ends the refresh spinner and clears the list before adding the reply; any other mode
     * ends the load-more spinner and appends to the list.
     */
    private void getData(final int type) {
        JSONObject jso = new JSONObject();
        JSONArray ja = new JSONArray();
        // A non-empty search always asks from the start, so searched results are never paged past
        // the first reply.
        if (!StringUtil.isEmpty(mSearch)) {
            mMinId = "";
        }
        // "0" means all task types
        if(mWaveType.equalsIgnoreCase("0")) {
            ja.add("88");
            ja.add("89");
            ja.add("90");
        }else{
            ja.add(mWaveType);
        }
        jso.put("types", ja);
        jso.put("search", mSearch);
        jso.put("minid", mMinId);

        List<Object> al = new ArrayList<>();
        al.add(jso.toJSONString());
        // The handler runs when the reply arrives. It stops the spinner for its mode before it
        // checks success, so a failed call also ends the spinner.
        postString("/app/wms/ToBin/ScatteredToBin.aspx", "ScatteredToBinTaskListJSON", al, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (type == 0) {
                    miniRefresh.endRefreshing();
                } else {
                    miniRefresh.endLoadingMore();
                }
                AjaxInfo ai = (AjaxInfo) msg.obj;
                if (ai.IsSuccess) {
                    // A null or empty return value leaves the list as it was, even on a refresh,
                    // so old rows stay on screen.
                    if (ai.SrcReturnValue != null && !StringUtil.isEmpty(ai.SrcReturnValue)) {
                        JSONArray ja = JSON.parseArray(ai.SrcReturnValue);
                        if (type == 0) {
                            mData.clear();
                        }
                        for (Object jo : ja) {
                            mData.add((JSONObject) jo);
                        }
                        if (mData.size() > 0) {
                            // The cursor falls back to "" when the last row has no wave_id, and
                            // the next request then starts from the first page.
                            mMinId = StringUtil.getString(mData.get(mData.size() - 1), "wave_id", "");
                        }
                        // The adapter is handed the same mData list it already holds, after the
                        // list has been changed in place.
                        mAdapter.updateData(mData);
                    }
                } else {
                    DialogJst.showError(mBaseActivity, ai.ErrorMsg, 3);
                }
            }
        });
    }

    @Override
    protected String pageName() {
        return "上架任务";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes each time the screen comes to the front, for example after a task screen
        // closes, so the list shows the server's current tasks.
        if (miniRefresh != null) {
            miniRefresh.beginRefreshing();
        }
    }

    @Override
    public void startLoading() {
    }
}
