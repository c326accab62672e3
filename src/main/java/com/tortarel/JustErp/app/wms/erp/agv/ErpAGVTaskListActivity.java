/*
 * AGV shelving task list, paged from the server's LoadAGVTasks call and filtered by a task status.
 * A status is chosen in ErpAGVTaskListSearchActivity, which returns through onActivityResult under
 * request code 100. Pull-to-refresh resets pageIndex to 1, load-more raises it, and loadData
 * lowers it again when a page fails or has nothing after it. The isRefreshing and isLoadingMore
 * flags tell loadData's callback which indicator to close. deleteTask asks for confirmation, posts
 * DeleteTask, and then triggers a refresh.
 */
package com.tortarel.JustErp.app.wms.erp.agv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.TaskListAdapter;
import com.tortarel.JustErp.app.wms.model.ScanModel;
import com.tortarel.JustErp.app.wms.model.onshelves.BinInfoModel;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ErpAGVTaskListActivity extends ErpBaseActivity implements  View.OnClickListener , PullToRefreshLayout.OnRefreshListener{

    private TextView titleTxt;
    private Button saveBtn;
    private PullToRefreshLayout mRefresh_view;
    private ListView mListView;
    private TaskListAdapter mAdapter;
    private RelativeLayout layout_task_type;
    private TextView tv_current_task;


    private String mPackId = "";
    private EditText packEdit,binFromEdit,binToEdit;
    /**
     * Status sent with each page request; it is replaced by the id of the entry picked in the
     * search screen.
     */
    private String mCurrentType  = "WaitReception";
    /**
     * Set by the gesture that started loadData: the finally block closes the matching indicator,
     * and only isLoadingMore rolls pageIndex back.
     */
    private boolean isRefreshing = false, isLoadingMore = false;
    /**
     * 1-based page number, shared by refresh, load-more and status changes.
     */
    private int pageIndex = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_agv_tasks);

        initComponse();
        initPage();
        loadData();
    }

    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);
        mRefresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        mRefresh_view.setOnRefreshListener(this);
        layout_task_type = (RelativeLayout) findViewById(R.id.layout_task_type);
        tv_current_task = (TextView) findViewById(R.id.tv_current_task);

        mListView = (ListView) findViewById(R.id.sku_list_listview);
        mAdapter = new TaskListAdapter(this);
        mListView.setAdapter(mAdapter);
        // Passes the current status so the picker can highlight it; request code 100 is the one
        // onActivityResult checks.
        layout_task_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", "任务种类");
                bundle.putString("current", mCurrentType);
                intent.setClass(ErpAGVTaskListActivity.this, ErpAGVTaskListSearchActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
            }
        });
    }

    /**
     * Posts the scanned code to CheckBin. If the from-bin is accepted, focus moves to a cleared
     * to-bin field. On failure an error is shown and the field named by type is cleared for a
     * rescan.
     */
    private void loadBinInfo(final String type,String scanCode){
        List<Object> param = new ArrayList<>();
        param.add(scanCode);
        JustRequestUtil.post(mBaseActivity, "/app/wms/ToPack/ToBin.aspx", "CheckBin", param, new RequestCallBack<BinInfoModel>() {
            @Override
            public void onSuccess(BinInfoModel data, String msg) {
                if(type.equalsIgnoreCase("from")){
                    //选中
                    setFocusAndSetText(binToEdit,"");
                }
            }

            @Override
            public void onFailure(int error_code, String msg) {
                DialogJst.showError(mBaseActivity,msg, 4);

                if(type.equalsIgnoreCase("from")){
                    //选中
                    setFocusAndSetText(binFromEdit,"");
                }else{
                    //选中
                    setFocusAndSetText(binToEdit,"");
                }
            }
        });
    }
    private void initPage() {
        titleTxt.setText("AGV上架");
    }


    /**
     * Reads the scan as ScanModel JSON and uses its pack_id; if parsing throws, the raw scanned
     * text is formatted instead.
     */
    private String getPackId(String packId){
        try {
            ScanModel scanModel = JSON.parseObject(packId, ScanModel.class);
            return formatPackId(scanModel.pack_id);
        } catch (Exception ex){
            ex.printStackTrace();
            return formatPackId(packId);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

        isRefreshing = true;

        pageIndex = 1;

        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page number goes up before the request; loadData's error paths lower it again if
        // this page fails.
        isLoadingMore = true;

        pageIndex++;

        loadData();
    }

    private void loadData(){
        List<Object> params = new LinkedList<>();
        JSONObject jsonObject = new JSONObject();
        // Example: the third page of completed tasks sends
        // {"page_index":3,"page_size":25,"status":"Completed"}.
        jsonObject.put("page_index",pageIndex);
        jsonObject.put("page_size",25);
        jsonObject.put("status",mCurrentType);

        params.add(jsonObject.toJSONString());
        WMSHttpUtil.postObject("/app/wms/ToPack/ToBin.aspx", "LoadAGVTasks", params, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;

                    if (ajaxInfo.IsSuccess){
                        JSONObject data = (JSONObject) ajaxInfo.Obj;

                        mAdapter.changeListData(data.getJSONArray("datas"));

                        // A missing hasNext counts as false. Example: load-more asks for page 3,
                        // and the server answers hasNext false, so pageIndex goes back to 2 and
                        // the next load-more asks for page 3 again.
                        if (!StringUtil.getBooleanValue(data,"hasNext",false) && pageIndex > 1){
                            pageIndex--;
                        }
                    } else {
                        // Only a load-more increment is undone; a refresh or a status change stays
                        // on page 1.
                        if (isLoadingMore){
                            pageIndex--;
                        }
                        DialogJst.showError(ErpAGVTaskListActivity.this,ajaxInfo.ErrorMsg,2);
                    }
                } catch (Exception e){
                    // Parsing or cast errors in the response get the same rollback as a failed
                    // reply.
                    if (isLoadingMore){
                        pageIndex--;
                    }
                    DialogJst.showError(ErpAGVTaskListActivity.this,e,4);
                } finally {
                    // Runs whatever the outcome, so the indicator always closes. Loads started by
                    // onCreate or onActivityResult set neither flag and close nothing.
                    if (isRefreshing){
                        mRefresh_view.refreshFinish(0);
                        isRefreshing = false;
                    }
                    if (isLoadingMore){
                        mRefresh_view.loadmoreFinish(0);
                        isLoadingMore = false;
                    }

                }
            }
        });
    }

    /**
     * Nothing is posted until the user confirms. On success the list reloads through the refresh
     * view's auto refresh; on failure the server message is shown.
     */
    public void deleteTask(final int taskId){
        DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new Handler(){
            @Override
            public void handleMessage(Message msg1) {
                List<Object> param = new LinkedList<>();
                param.add(taskId);
                WMSHttpUtil.postObject("/app/wms/ToPack/ToBin.aspx", "DeleteTask", param, ErpAGVTaskListActivity.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        if (ajaxInfo.IsSuccess){
                            mRefresh_view.autoRefresh();
                        } else {
                            DialogJst.showError(ErpAGVTaskListActivity.this,ajaxInfo.ErrorMsg,2);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, only the request code and whether data came back.
        if (requestCode == 100 && data != null) {
            String menuStr = data.getStringExtra("value");
            // "value" is the chosen entry's JSON. Its text becomes the label and its id becomes
            // the new status, and paging restarts at page 1.
            JSONObject res = JSONObject.parseObject(menuStr);
            tv_current_task.setText("当前：" + res.getString("text"));
            mCurrentType = res.getString("id");

            pageIndex = 1;

            loadData();
        }
    }

    @Override
    public String getEachTag() {
        return "ON_SHELVES_EACH";
    }

    @Override
    public void onClick(View view) {


    }
}
