/*
 * Shows the orders of a sowing batch that are still unfinished and lets the operator confirm
 * ending sowing for that batch. Callers start it through open(), which packs a SowBatchModel into
 * the intent. onCreate builds the views first and then fills them from that model, so the adapter
 * exists before data is set on it. Confirming sends the batch id to the server through
 * SeedApiManager. On success a "finished" event is posted on the default EventBus and the screen
 * closes; on failure the server message is shown and the screen stays open for another try.
 */
package com.tortarel.JustErp.app.wms.erp.pick.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.pick.adapter.FinishSowOrderListAdapter;
import com.tortarel.JustErp.app.wms.erp.pick.manager.SeedApiManager;
import com.tortarel.JustErp.app.wms.erp.pick.model.SowBatchModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;

import org.greenrobot.eventbus.EventBus;

public class FinishSowConfirmActivity extends BaseActivity implements View.OnClickListener{

    private TextView mTvUndoneOrderCount;
    private TextView mTvWarn;
    private Button mBtnCancel;
    private Button mBtnConfirm;
    private LinearLayout mLayoutBottom;

    private RecyclerView mConfirmFinishRecycler;

    private FinishSowOrderListAdapter adapter;

    /**
     * Batch passed in by open(); read once in initData and used again for the batch id when
     * confirming.
     */
    private SowBatchModel sowBatchModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_sow_confirm_layout);
        initView();
        initData();
    }

    private void initView(){
        adapter=new FinishSowOrderListAdapter();
        mTvUndoneOrderCount=(TextView)findViewById(R.id.tv_undoneOrderCount);
        mTvWarn=(TextView)findViewById(R.id.tv_warn);
        mBtnCancel=(Button)findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm=(Button)findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(this);
        mLayoutBottom=(LinearLayout)findViewById(R.id.layout_bottom);
        mConfirmFinishRecycler=(RecyclerView)findViewById(R.id.confirm_finish_recycler);

        ViewUtil.setLeftBtnImg(mTvWarn,20);

        initRecyclerView();
    }

    private void initRecyclerView(){
        // Three order ids per row.
        mConfirmFinishRecycler.setLayoutManager(new GridLayoutManager(this,3));
        mConfirmFinishRecycler.setAdapter(adapter);
    }

    private void initData(){
        // Reads the extra under the same key open() writes, the model's class name; the activity
        // must be started with that extra present, since every following line dereferences the
        // result.
        sowBatchModel=(SowBatchModel)getIntent().getSerializableExtra(SowBatchModel.class.getName());
        adapter.setDataList(sowBatchModel.orderModelList);
        initTitleLayout("批次号"+sowBatchModel.batchId+"结束播种");
        mTvUndoneOrderCount.setText("未播种完成订单数："+sowBatchModel.orderModelList.size());
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if (id == R.id.btn_cancel) {
            this.finish();
        } else if (id == R.id.btn_confirm) {
            setFinishSeed();
        }
    }

    protected void setFinishSeed(){
        String batchId=sowBatchModel.batchId;
        SeedApiManager.finishSeed(this,batchId,new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String message) {
                // Listeners on the default EventBus receive the plain string "finished", not a
                // typed event.
                EventBus.getDefault().post("finished");
                FinishSowConfirmActivity.this.finish();
            }

            @Override
            public void onFailure(int code, String message) {
                // The activity stays open so the operator can press confirm again.
                showToast(message);
            }
        });
    }

    public static void open(Context context, SowBatchModel sowBatchModel){
        Intent intent=new Intent();
        intent.setClass(context,FinishSowConfirmActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable(SowBatchModel.class.getName(),sowBatchModel);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
