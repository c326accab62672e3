/*
 * Ships express orders by batch. It uses the same input flow as the single-order screen: a typed
 * or camera-scanned tracking number is stripped of spaces and posted, here to Send3 with the extra
 * argument "WAVE". A successful JSON reply is mapped to ErpSendInoutResult. Its sendCount replaces
 * the count text, and a non-empty errorInoutList is handed to ErpSendAnpiciAdapter and shown in
 * the error panel. Otherwise the reply's code picks between an error dialog with errorMessage and
 * an "操作成功" toast. The error panel is hidden each time a request goes out and on every failure, so
 * it shows only the latest batch's problem orders.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpSendAnpiciAdapter;
import com.tortarel.JustErp.app.wms.model.ErpSendInoutResult;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ErpSendsAnpiciActivity extends ErpBaseActivity {

    private TextView               titleTxt;
    private TextView               generSendText;
    private EditText               sendEdit;
    private RecyclerView           mRecyclerView;
    private ErpSendAnpiciAdapter   mAdapter;
    /**
     * The problem-order list from the most recent successful reply; the adapter is refreshed with
     * it only when it is non-empty.
     */
    private List<ErpSendInoutResult.ErrorInoutListBean> mData;
    /**
     * The last reply converted to ErpSendInoutResult; sendCount, errorInoutList, code and
     * errorMessage are read from it.
     */
    private ErpSendInoutResult     mResult;

    // 是否显示扫描按钮
    private boolean                isDst = false;
    private ImageView              mScan;
    private View mInoutLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_sends_anpici);
        initView();
        // initData needs the title, list and scan views that initView has already looked up.
        initData();
    }

    /**
     *
     * @Title: initView
     * @Description: 初始化组件
     */
    private void initView() {
        mScan = (ImageView) findViewById(R.id.skulist_scan);
        titleTxt = (TextView) findViewById(R.id.top_title);
        generSendText = (TextView) findViewById(R.id.send_gener_num_txt);
        sendEdit = (EditText) findViewById(R.id.send_express_order_edit);
        mInoutLayout = findViewById(R.id.error_inout_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.error_order_rv);
        addEditChangTextListener(sendEdit);
        sendEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        sendEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
                if (isKeyEnter(actionId, arg2)) {
                    searchPost();
                }
                return true;
            }
        });
    }

    /**
     * 初值化
     */
    private void initData() {
        titleTxt.setText("快递发货（按批次）");
        // The adapter and layout manager are created once here; later replies only refresh the
        // adapter's data.
        mAdapter = new ErpSendAnpiciAdapter(getApplicationContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mRecyclerView.setAdapter(mAdapter);

        // Only the exact string "true" enables the scan button; an absent extra or any other value
        // leaves it hidden.
        if (!StringUtil.isEmpty(getIntent().getStringExtra("isDst")) && getIntent().getStringExtra("isDst").equals("true")) {
            isDst = true;
        }
        try {
            if (isDst) {
                mScan.setVisibility(View.VISIBLE);
                mScan.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ErpSendsAnpiciActivity.this, CaptureActivity.class);
                        intent.putExtra("from", "js");
                        intent.putExtra("jsFun", "");
                        // Request code 7 is not checked when the result arrives; any RESULT_OK
                        // reply with data is submitted.
                        startActivityForResult(intent, 7);
                        ErpSendsAnpiciActivity.this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                    }
                });
            } else {
                mScan.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     *
     * @Title: searchPost
     * @Description: 搜索
     */
    private void searchPost() {
        // Only spaces are stripped, for example "SF 123 456" becomes "SF123456", and input that is
        // all spaces counts as empty.
        String expCod = sendEdit.getText().toString().replaceAll(" ", "");
        hideInputSoft(sendEdit);
        if (StringUtil.isEmpty(expCod)) {
            showToast("快递单号不能为空！");
            return;
        }
        List<Object> inViews = new ArrayList<Object>();
        inViews.add(expCod);
        // The second argument is always the constant "WAVE", next to the tracking number.
        inViews.add("WAVE");
        JustRequestUtil.post(mBaseActivity, "/app/wms/send/send.aspx#isAllowReturnValue=true", "Send3", inViews, new RequestCallBack() {

            @Override
            public void onSuccess(Object result, String msg) {
                try {
                    stopLoading();
                    // An empty result carries no batch data. The message "追加单号" plays its voice
                    // prompt, and any other message shows an error dialog.
                    if (result.toString().length() == 0) {
                        if (msg.equalsIgnoreCase("追加单号")) {
                            WaveSound.getInstance().playString(mBaseContext, R.raw.zjdh);
                        } else {
                            DialogJst.showError(mBaseActivity, msg, 4);
                        }
                        sendEdit.getText().clear();
                        return;
                    }
                    JSONObject sendJson = JSONObject.parseObject(result.toString());
                    mResult = JSON.toJavaObject(sendJson, ErpSendInoutResult.class);
                    // If conversion yields no object, an error dialog appears and the input is not
                    // cleared, so the same number can be resent.
                    if (mResult == null) {
                        DialogJst.showError(mBaseActivity, "数据异常，请稍候重试", 4);
                        return;
                    }
                    // The server's count is shown as given rather than added to the current text,
                    // so the display always follows the server's total.
                    generSendText.setText(String.valueOf(mResult.sendCount));
                    mData = mResult.errorInoutList;
                    // When problem orders are present they are shown and code is not checked. Only
                    // an empty or missing list falls through to the code check, where 0 gives the
                    // success toast and any other value shows errorMessage.
                    if (mData != null && !mData.isEmpty()) {
                        mAdapter.refreshData(mData);
                        mInoutLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (mResult.code != 0) {
                            DialogJst.showError(mBaseActivity, mResult.errorMessage, 4);
                        } else {
                            ToastUtil.getInstance().showToast("操作成功");
                        }
                    }
                    sendEdit.getText().clear();
                } catch (JSONException e) {
                    if (result.toString().equalsIgnoreCase("追加单号")) {
                        WaveSound.getInstance().playString(mBaseContext, R.raw.zjdh);
                    } else {
                        DialogJst.showError(mBaseActivity, result.toString(), 4);
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Failure hides the problem list before reporting, so no earlier batch's entries
                // stay visible.
                mInoutLayout.setVisibility(View.GONE);
                // This exact message (compared ignoring case) plays the already-shipped voice
                // prompt instead of opening a dialog.
                if (msg.equalsIgnoreCase("操作发货失败,系统已经发货")) {
                    WaveSound.getInstance().playString(mBaseContext, R.raw.yjfh);
                } else {
                    DialogJst.showError(mBaseActivity, msg, 3);
                }
                stopLoading();
                sendEdit.getText().clear();
            }
        });
        // Runs once post returns, hiding the previous batch's problem list. onSuccess shows the
        // panel again only for a non-empty errorInoutList.
        mInoutLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply with data is used; its "text" extra is placed in the field and
        // submitted at once.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String barcodeStr = data.getStringExtra("text");
                sendEdit.setText(barcodeStr);
                searchPost();
            }
        }
    }
}
