/*
 * Screen for on-site cross-warehouse transfer by box number. onCreate inflates the layout, then
 * initView looks up the views, initEvent attaches the scan callback, and initValue sets the title
 * and focus. A scan reads and formats the box number and, if it is not empty, sends it through
 * AllotManager. On success the activity bumps a count of transfers, adds the returned quantity to
 * a running total and clears the input. On failure it clears the input and shows the server
 * message. Both counters live only in this activity instance.
 */
package com.tortarel.JustErp.app.wms.erp.other_out_in_warehouse;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.other_out_in_warehouse.manager.AllotManager;
import com.tortarel.JustErp.app.wms.erp.other_out_in_warehouse.model.LiveAllotResultModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

/**
 * 现场跨仓调拨
 **/
public class ErpLiveAllotActivity extends ErpBaseActivity {
    private ScanEditText mPackEdit;
    private ImageView mPackClearBtn;
    private TextView mSanText, mTotalQtyText, mTvSkuTotalNum;
    private TextView top_title;
    /**
     * Running total of the count field from every successful result; it starts at zero.
     */
    int skuTotalNum;
    /**
     * Number of successful transfers in this activity instance.
     */
    int allotNum = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_live_allocate);
        // initView must run first because initEvent and initValue use the fields it fills.
        initView();
        initEvent();
        initValue();
    }

    private void initValue() {
        top_title.setText("现场跨仓调拨");
        setFocus(mPackEdit);
    }

    private void initView() {
        mPackEdit = findViewById(R.id.pack_edit);
        mPackClearBtn = findViewById(R.id.pack_clear_btn);
        mSanText = findViewById(R.id.san_text);
        mTotalQtyText = findViewById(R.id.total_qty_text);
        mTvSkuTotalNum = findViewById(R.id.tv_sku_totalNum);
        top_title = findViewById(R.id.top_title);
    }

    private void initEvent() {
        mPackEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                final String packId = ErpLiveAllotActivity.this.mPackEdit.getText().toString();
                // The raw text passes through StringUtil.formatInput and then formatPackId; the
                // empty check below applies to the formatted result, so input that formats to
                // empty never reaches the server.
                String formatPackId = formatPackId(StringUtil.formatInput(packId));
                if (StringUtil.isEmpty(formatPackId)) {
                    showToast("箱号不可为空");
                    return;
                }
                toAllot(formatPackId);
            }
        });
    }

    private void toAllot(String packId) {
        AllotManager.toLiveAllot(this, packId, new RequestCallBack<LiveAllotResultModel>() {
            @Override
            public void onSuccess(LiveAllotResultModel resultValue, String data) {
                // A success callback with no result model is shown as an error; the counters stay
                // the same and the input is not cleared.
                if (resultValue != null) {
                    showToast("操作成功!");
                    updateViewData(resultValue);
                } else {
                    DialogJst.showError(mBaseActivity, "操作失败:resultValue为空", 4);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // Clearing the input lets the next scan start from an empty field.
                mPackEdit.getText().clear();
                DialogJst.showError(mBaseActivity, errMsg, 4);
            }
        });
    }


    /**
     * Each call adds one transfer and the result's count; for example, successes with counts 3 and
     * 5 leave allotNum at 2 and skuTotalNum at 8.
     */
    private void updateViewData(LiveAllotResultModel model) {
        allotNum++;
        skuTotalNum += model.count;
        mTotalQtyText.setText(String.valueOf(allotNum));
        mTvSkuTotalNum.setText(String.valueOf(skuTotalNum));//总数量
        mPackEdit.getText().clear();
    }
}
