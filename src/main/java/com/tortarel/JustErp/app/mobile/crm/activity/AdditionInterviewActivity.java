/*
 * Collects one visit record for a buyer and posts it to the server. The buyer id and a signed flag
 * arrive as extras set by open. The date comes from a TimeSelector, visit type and key-person
 * choice come from two radio groups via onCheckedChanged, and the contact and content come from
 * two edit fields. doCommit validates in a fixed order and only then calls doPoatAddRecord, which
 * wraps the model and the buyer id in an Arg sent as one JSON string. On success the screen
 * returns RESULT_OK and closes.
 */
package com.tortarel.JustErp.app.mobile.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.model.AddInterviewRequestModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;

public class AdditionInterviewActivity extends MobileBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private TextView dateText;
    private EditText contracterEdit;
    private EditText contentEdit;

    private TimeSelector timeSelector;
    private AddInterviewRequestModel requestModel;
    private boolean isSigned;
    private String buyerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addition_interview_layout);
        // Intent data is read first; initEvent must run after initView because it registers
        // listeners on the views found there.
        initIntentData();
        initView();
        initEvent();
    }

    private void initIntentData() {
        isSigned = getIntent().getBooleanExtra("isSigned", false);
        buyerId = getIntent().getStringExtra("buyerId");
    }

    private void initView() {
        initTitleLayout("新增拜访记录");
        dateText = (TextView) findViewById(R.id.tv_interviewTime);
        contracterEdit = (EditText) findViewById(R.id.edit_linkmanName);
        contentEdit = (EditText) findViewById(R.id.edit_interviewContext);
        // The model starts empty; the radio callbacks fill type and iskeyman, so an empty value
        // means no choice has been made yet.
        requestModel = new AddInterviewRequestModel();
    }

    private void initEvent() {
        dateText.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        RadioGroup typeGroup = (RadioGroup) findViewById(R.id.group_type);
        RadioGroup startGroup = (RadioGroup) findViewById(R.id.group_key);
        typeGroup.setOnCheckedChangeListener(this);
        startGroup.setOnCheckedChangeListener(this);
    }

    private void showTimeSelector() {
        // Created lazily on first use and reused, with the picked time written straight into
        // dateText.
        if (timeSelector == null) {
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    dateText.setText(time);
                }
            }, "");
        }
        timeSelector.show(dateText.getText().toString());
    }

    @Override
    public void onClick(View view) {
        if (view == dateText) {
            showTimeSelector();
        } else {
            doCommit();
        }
    }

    /**
     * Checks date, type, contact, key person and content in that order, copying each passing value
     * into the model at once. A failed attempt therefore leaves earlier fields set, and the next
     * attempt overwrites them.
     */
    private void doCommit() {
        if (StringUtil.isEmpty(dateText.getText().toString())) {
            showToast("请选择拜访时间");
            return;
        } else {
            requestModel.visit_date = dateText.getText().toString();
            if (StringUtil.isEmpty(requestModel.type)) {
                showToast("请选择拜访类型");
                return;
            } else {
                if (!StringUtil.isEmpty(contracterEdit.getText().toString())) {
                    requestModel.contacter = contracterEdit.getText().toString();
                } else {
                    showToast("请填写联系人");
                    return;
                }
                if (StringUtil.isEmpty(requestModel.iskeyman)) {
                    showToast("请选择是否是关键人物");
                    return;
                } else {
                    if (!StringUtil.isEmpty(contentEdit.getText().toString())) {
                        requestModel.contents = contentEdit.getText().toString();
                        doPoatAddRecord();
                    } else {
                        showToast("请填写拜访内容");
                        return;
                    }
                }
            }
        }
    }

    private void doPoatAddRecord() {
        String api = "/mobile/service/crm/visit.aspx";
        String methodname = "SaveVisit";
        List<Object> parames = new ArrayList<>();
        // The body is a one-element list holding the JSON of Arg, i.e. buyer_id plus the visit
        // model.
        Arg arg = new Arg();
        arg.buyer_id = buyerId;
        arg.visit = requestModel;
        String s = JSONObject.toJSONString(arg);
        parames.add(s);
        JustRequestUtil.post(this, api, methodname, parames, new RequestCallBack() {
            @Override
            public void onFailure(int errorCode, String error) {
                DialogJst.showError(AdditionInterviewActivity.this, error, 3);
            }

            @Override
            public void onSuccess(Object result, String responseType) {
                showToast("添加成功");
                setResult(RESULT_OK);
                AdditionInterviewActivity.this.finish();
            }
        });
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, int checkedId) {
        if (checkedId == R.id.btn_home) {
            requestModel.type = "1";
        } else if (checkedId == R.id.btn_phone) {
            requestModel.type = "2";
        } else if (checkedId == R.id.btn_yes) {
            requestModel.iskeyman = "1";
        } else if (checkedId == R.id.btn_no) {
            requestModel.iskeyman = "0";
        }
    }


    /**
     * Starts the screen for a result with request code 0, passing the extras that initIntentData
     * reads back.
     */
    public static void open(Activity context, String buyerId, boolean isSigned) {
        Intent intent = new Intent();
        intent.setClass(context, AdditionInterviewActivity.class);
        intent.putExtra("isSigned", isSigned);
        intent.putExtra("buyerId", buyerId);
        context.startActivityForResult(intent, 0);
    }

    /**
     * fastjson uses these field names as JSON keys, so renaming them changes the posted body.
     */
    public static class Arg {
        public AddInterviewRequestModel visit;
        public String buyer_id;
    }

}
