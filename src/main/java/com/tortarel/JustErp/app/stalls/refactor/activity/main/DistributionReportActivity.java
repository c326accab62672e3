/*
 * Shows a list of product rows under a header view, lets another screen return a chosen supplier,
 * and starts a supplier fetch as soon as it is created. onCreate binds views and the adapter in
 * initView, attaches listeners in initEvent, then asks the shared DrpReportController for
 * suppliers; the controller caches them in its supplierModelList. When a result arrives with
 * REQUEST_CODE_CHOICE_SUP, the returned id is matched against that cached list. The match is
 * stored as the controller's choiceSupplierModel and its name is shown in the header. The lookup
 * can only match suppliers already held in the controller's list.
 */
package com.tortarel.JustErp.app.stalls.refactor.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.app.stalls.refactor.adapter.SkuInfoListAdapter;
import com.tortarel.JustErp.app.stalls.refactor.manager.Constant;
import com.tortarel.JustErp.app.stalls.refactor.manager.DrpReportController;
import com.tortarel.JustErp.app.stalls.refactor.model.NewSupplierModel;
import com.tortarel.JustErp.app.stalls.refactor.model.SupplierModel;
import com.tortarel.JustErp.app.stalls.refactor.view.DrpHeadView;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

public class DistributionReportActivity extends BaseActivity {

    private ImageView topBackBtn;
    private TextView mTopTitle;
    private TextView saleTotalQtyTxt;
    private TextView saleTotalPriceTxt;
    private Button saleSubmitBtn;
    private RelativeLayout layoutBottom;
    private RecyclerView mRecyclerListDrpReport;
    private SkuInfoListAdapter adapter;

    /**
     * The controller is a process-wide singleton, so its cached suppliers and chosen supplier
     * outlive this screen; its clearData resets the choice but keeps the supplier list.
     */
    private DrpReportController drpReportController = DrpReportController.getInstance();

    private DrpHeadView drpHeadView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drp_report_layout);

        // initView must run first because initEvent attaches listeners to the views it finds.
        initView();
        initEvent();
        getSupplierList();
    }


    private void initView() {

        topBackBtn = (ImageView) findViewById(R.id.top_back_btn);
        saleTotalQtyTxt = (TextView) findViewById(R.id.sale_total_qty_txt);
        saleTotalPriceTxt = (TextView) findViewById(R.id.sale_total_price_txt);
        saleSubmitBtn = (Button) findViewById(R.id.sale_submit_btn);
        layoutBottom = (RelativeLayout) findViewById(R.id.layout_bottom);
        mRecyclerListDrpReport = (RecyclerView) findViewById(R.id.recycler_list_drpReport);

        mTopTitle = (TextView) findViewById(R.id.top_title);
        mTopTitle.setText("分销报货");

        drpHeadView = new DrpHeadView(this);

        adapter = new SkuInfoListAdapter(this);

        mRecyclerListDrpReport.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerListDrpReport.setAdapter(adapter);
        // drpHeadView becomes the list header, above the product rows; handlerSupChoiceCallBack
        // later writes the chosen supplier name into it.
        adapter.addHeaderView(drpHeadView);

    }

    private void initEvent() {

        topBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saleSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so backing out of the chooser keeps the previously chosen
        // supplier.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case Constant.REQUEST_CODE_CHOICE_SUP:
                handlerSupChoiceCallBack(data);
                break;
        }
    }

    /**
     * Reads the "value" extra as a supplier id and looks it up in the controller's cache; if the
     * fetch has not filled the cache or the id is unknown, it returns with the previous choice and
     * header text unchanged.
     */
    private void handlerSupChoiceCallBack(Intent data) {
        String value = data.getStringExtra("value");
        SupplierModel modelById = drpReportController.getSupplierModelById(value);
        if (modelById == null) return;
        DrpReportController.getInstance().choiceSupplierModel = modelById;

        drpHeadView.setSupplierName(modelById.text);
    }

    /**
     * Starts this screen with no extras; any supplier state it uses comes from the shared
     * controller.
     */
    public static void open(Activity activity) {

        Intent intent = new Intent();
        intent.setClass(activity, DistributionReportActivity.class);
        activity.startActivity(intent);
    }


    /**
     * Delegates to the controller, which replaces its cached supplier list before invoking this
     * callback; on failure the server's message is shown as a toast.
     */
    private void getSupplierList() {

        drpReportController.getSupplierList(this, new RequestCallBack<NewSupplierModel>() {
            @Override
            public void onSuccess(NewSupplierModel newSupplierModel, String msg) {

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.getInstance().showToast(msg);
            }
        });
    }
}
