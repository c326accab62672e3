/*
 * Lets the user choose a cloud print template for one printer. The printer serial from the "msn"
 * extra goes with both requests: the first fetches the template list into the adapter, and the
 * second saves the tapped template's id for that printer. A successful save confirms and closes
 * the page. Any failure shows the server's message, or a generic retry prompt when that message is
 * empty.
 */
package com.tortarel.JustErp.app.about;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.about.model.CloudPrinterTemplateResult;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.print.CloudPrinterTemplate;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

/**
 * 云打印模板：CloudPrinterActivity 的打印机“设置”按钮经 /about/cloudPrintTemplate?msn= 打开本页，
 * 列出打印模板（GetTemplateList），点选一个保存为该打印机的模板（SaveCloudPrintConfig）
 */
public class CloudPrintTemplateActivity extends AboutBaseActivity {

    /**
     * Read once in onCreate and reused by both the list request and the save request.
     */
    private String mMsn;
    private BaseRecyclerAdapter<CloudPrinterTemplate> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_print_template);
        setTitle("云打印模板");
        mMsn = getIntent().getStringExtra("msn");

        RecyclerView recyclerView = findViewById(R.id.rv_template);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each row binds only the template name, and the click listener is attached to that name
        // view rather than the whole row.
        mAdapter = new BaseRecyclerAdapter<CloudPrinterTemplate>(this, R.layout.item_cloud_print_template) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, final CloudPrinterTemplate item) {
                holder.setText(R.id.tv_template_name, item.name);
                holder.setOnClickListener(R.id.tv_template_name, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveTemplate(item);
                    }
                });
            }
        };
        recyclerView.setAdapter(mAdapter);
        // Loading starts only after the adapter is attached, because the success callback writes
        // straight into mAdapter.
        loadTemplate();
    }

    private void loadTemplate() {
        JSONObject postJson = new JSONObject();
        postJson.put("MSN", mMsn);
        JustRequestUtil.postWebapi(this, "/webapi/OrderApi/OrderPrint/GetTemplateList", postJson, new DataListener<CloudPrinterTemplateResult>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<CloudPrinterTemplateResult> response) {
                // A successful reply without data counts as a failure; the list is left unchanged
                // and the message is shown instead.
                if (response.isSuccess() && response.hasData()) {
                    mAdapter.clearAndAddList(response.data);
                } else {
                    showToast(StringUtil.isEmpty(response.msg) ? "接口请求失败，请重试" : response.msg);
                }
            }

            @Override
            public void onFailure(int eventId, BaseResponse<CloudPrinterTemplateResult> response) {
                // Transport failures use the same message fallback as a rejected reply.
                showToast(StringUtil.isEmpty(response.msg) ? "接口请求失败，请重试" : response.msg);
            }
        });
    }

    private void saveTemplate(CloudPrinterTemplate template) {
        JSONObject postJson = new JSONObject();
        postJson.put("MSN", mMsn);
        // The printer serial and the chosen template id are sent together, pairing them in one
        // request.
        postJson.put("TemplateId", template.id);
        JustRequestUtil.postWebapi(this, "/webapi/OrderApi/OrderPrint/SaveCloudPrintConfig", postJson, new DataListener<Boolean>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<Boolean> response) {
                if (response.isSuccess()) {
                    // On success the page closes after the confirmation; on failure it stays open
                    // so another template can be picked.
                    playEnd("保存成功");
                    finish();
                } else {
                    showToast(StringUtil.isEmpty(response.msg) ? "接口请求失败，请重试" : response.msg);
                }
            }

            @Override
            public void onFailure(int eventId, BaseResponse<Boolean> response) {
                showToast(StringUtil.isEmpty(response.msg) ? "接口请求失败，请重试" : response.msg);
            }
        });
    }
}
