/*
 * Confirms the end of sowing for one batch. open() passes a serializable SowBatchModel in the
 * intent, and initData lists the batch's orders three to a row and shows their count. The confirm
 * button posts the batch to the FinishSeed web API. Only a successful response posts a "finished"
 * String on the default EventBus and closes the screen. Any error keeps the screen open and shows
 * the server message as a toast, so the user can retry or cancel.
 */
package com.tortarel.JustErp.app.wms.erp.seed.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.seed.adapter.FinishSowOrderListAdapter;
import com.tortarel.JustErp.app.wms.erp.seed.model.SowBatchModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import org.greenrobot.eventbus.EventBus;

public class FinishSowConfirmActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtnCancel;
    private Button mBtnConfirm;
    private RecyclerView mConfirmFinishRecycler;
    private TextView mTvUndoneOrderCount;
    private TextView mTvWarn;
    private LinearLayout mLayoutBottom;

    /**
     * Created in initView before the RecyclerView is looked up, so initRecyclerView can attach it;
     * initData fills it later.
     */
    private FinishSowOrderListAdapter adapter;
    /**
     * Read from the intent under the SowBatchModel class name, the same key open() writes. It must
     * be present, because initData dereferences it directly.
     */
    private SowBatchModel sowBatchModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_sow_confirm_layout);
        // initView must run first, because initData writes into the adapter and text view that it
        // creates.
        initView();
        initData();
    }

    private void initView() {
        adapter = new FinishSowOrderListAdapter();
        mTvUndoneOrderCount = ((TextView) findViewById(R.id.tv_undoneOrderCount));
        mTvWarn = ((TextView) findViewById(R.id.tv_warn));
        mBtnCancel = ((Button) findViewById(R.id.btn_cancel));
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm = ((Button) findViewById(R.id.btn_confirm));
        mBtnConfirm.setOnClickListener(this);
        mLayoutBottom = ((LinearLayout) findViewById(R.id.layout_bottom));
        mConfirmFinishRecycler = ((RecyclerView) findViewById(R.id.confirm_finish_recycler));
        ViewUtil.setLeftBtnImg(mTvWarn, 20);
        initRecyclerView();
    }

    private void initRecyclerView() {
        // Three order numbers per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mConfirmFinishRecycler.setLayoutManager(layoutManager);
        mConfirmFinishRecycler.setAdapter(adapter);
    }

    private void initData() {
        sowBatchModel = ((SowBatchModel) getIntent().getSerializableExtra(SowBatchModel.class.getName()));
        adapter.setDataList(sowBatchModel.orderModelList);
        initTitleLayout("批次号" + sowBatchModel.batchId + "结束播种");
        // Every order in the passed list is counted as unfinished; with five orders the text ends
        // in 5.
        mTvUndoneOrderCount.setText("未播种完成订单数：" + sowBatchModel.orderModelList.size());
    }

    @Override
    public void onClick(View v) {
        // Cancel just closes the screen without a request; confirm starts the finish call.
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            finish();
        } else if (id == R.id.btn_confirm) {
            setFinishSeed();
        }
    }

    // 结束任务播种
    protected void setFinishSeed() {
        // The area is sent only when it is set, so a batch without one sends waveId alone. waveId
        // is always the batch id.
        JSONObject paramObject = new JSONObject();
        if (StringUtil.isNotEmpty(sowBatchModel.areaId)) {
            paramObject.put("SeedArea", sowBatchModel.areaId);
        }
        paramObject.put("waveId", sowBatchModel.batchId);
        final String url = "/webapi/WmsApi/SeedWave/FinishSeed";
        JustRequestUtil.postWebapi(this, url, paramObject, new DataListener<Object>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<Object> dataResponse) {
                // A response delivered to onSuccess can still report a business failure, which is
                // why isSuccess is checked before finishing.
                if (dataResponse.isSuccess()) {
                    // Subscribers registered for String events receive this before the screen
                    // closes.
                    EventBus.getDefault().post("finished");
                    finish();
                } else {
                    showToast(dataResponse.msg);
                }
            }

            @Override
            public void onFailure(int eventId, BaseResponse<Object> dataResponse) {
                showToast(dataResponse.msg);
            }
        });
    }


    /**
     * Starts the screen from any Context. The model is put in the extras as a Serializable under
     * its class name, which initData reads back.
     */
    public static void open(Context context, SowBatchModel sowBatchModel) {
        Intent intent = new Intent();
        intent.setClass(context, FinishSowConfirmActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(SowBatchModel.class.getName(), sowBatchModel);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
