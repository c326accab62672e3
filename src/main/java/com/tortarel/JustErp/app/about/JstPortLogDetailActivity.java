/*
 * Shows every field of one logged API request on a read-only detail screen, with a back button
 * that closes it. onCreate binds the views first and then fills them from the ApiRequestModel
 * passed in the launching intent under the key "data". Most text goes through
 * StringUtil.getDefaultString with an empty fallback, while the total time is computed here from
 * the start and end times.
 */
package com.tortarel.JustErp.app.about;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.log.ApiRequestModel;

public class JstPortLogDetailActivity extends AboutBaseActivity implements View.OnClickListener {

    private View backBtn;
    private TextView titleTxt;
    private TextView mTvUrl;
    private TextView mTvMethod;
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private TextView mTvSumTime;
    private TextView mTvServeReceiveTime;
    private TextView mTvServeBackTime;
    private TextView mTvServeDisposeTime;
    private TextView mTvQuestParameter;
    private TextView mTvBackData;
    private TextView mTvUser;
    private TextView mTvCompany;
    private TextView mTvAppVersion;
    private TextView mTvSystemVersion;
    private TextView mTvDeviseType;
    private TextView mTvDevicesNum;
    private TextView mTvRunType;
    private TextView mTvStart;

    /**
     * Set once in initData from the intent and only read after that; it stays null when no "data"
     * extra was supplied.
     */
    private ApiRequestModel model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jst_port_log_detail);
        // initView must run before initData, because initData writes into the TextView fields that
        // initView looks up.
        initView();
        initData();
    }

    private void initData() {
        // The key "data" must match the one the list screen uses with putExtra, and the cast needs
        // the extra to be an ApiRequestModel.
        model = (ApiRequestModel) getIntent().getSerializableExtra("data");

        titleTxt.setText("接口日志详情");

        // The title is set even without a model; with a null model every other view keeps whatever
        // text the layout gives it.
        if(model != null){
            mTvUrl.setText(StringUtil.getDefaultString(model.getUrl(),""));
            // Joins the HTTP method and the URL method with a slash so both appear in one field,
            // e.g. "POST" and "x" give "POST/x".
            mTvMethod.setText(StringUtil.getDefaultString(model.getMethod(),"")+"/"+StringUtil.getDefaultString(model.getUrl_method(),""));
            mTvStartTime.setText(StringUtil.getDefaultString(model.getStart_time(),""));
            mTvEndTime.setText(StringUtil.getDefaultString(model.getEnd_time(),""));
            // Total time is the end value minus the start value from Str2Date2Long, labelled "ms";
            // e.g. values 1000 and 1250 give "250ms".
            mTvSumTime.setText(StringUtil.getDefaultString(String.valueOf(StringUtil.Str2Date2Long(model.getEnd_time())-StringUtil.Str2Date2Long(model.getStart_time())) + "ms",""));
            mTvServeReceiveTime.setText(StringUtil.getDefaultString(model.getServer_start(),""));
            mTvServeBackTime.setText(StringUtil.getDefaultString(model.getServer_end(),""));
            mTvServeDisposeTime.setText(StringUtil.getDefaultString(model.getServer_process(),""));
            mTvQuestParameter.setText(StringUtil.getDefaultString(model.getRequest_data(),""));
            mTvBackData.setText(StringUtil.getDefaultString(model.getResponse_data(),""));
            mTvUser.setText(StringUtil.getDefaultString(model.getU_name(),""));
            mTvCompany.setText(StringUtil.getDefaultString(model.getCo_name(),""));
            mTvAppVersion.setText(StringUtil.getDefaultString(model.getVersion_name(),""));
            mTvSystemVersion.setText(StringUtil.getDefaultString(model.getOs_version(),""));
            // The device type is fixed text and is not read from the model.
            mTvDeviseType.setText("Android");
            mTvDevicesNum.setText(StringUtil.getDefaultString(model.getDevice_name(),""));
            // Both flags are mapped to one of two fixed labels, so these views are never left
            // blank when a model is present.
            mTvRunType.setText(model.isPda()? "手持":"普通");
            mTvStart.setText(model.isSuccess() ? "成功" : "失败");
        }
    }

    private void initView() {
        titleTxt = (TextView) findViewById(R.id.top_title);
        backBtn = findViewById(R.id.top_back_btn);

        mTvUrl = findViewById(R.id.tv_url);
        mTvMethod = findViewById(R.id.tv_method);
        mTvStartTime = findViewById(R.id.tv_startTime);
        mTvEndTime = findViewById(R.id.tv_endTime);
        mTvSumTime = findViewById(R.id.tv_sumTime);
        mTvServeReceiveTime = findViewById(R.id.tv_serveReceiveTime);
        mTvServeBackTime = findViewById(R.id.tv_serveBackTime);
        mTvServeDisposeTime = findViewById(R.id.tv_serveDisposeTime);
        mTvQuestParameter = findViewById(R.id.tv_questParameter);
        mTvBackData = findViewById(R.id.tv_backData);
        mTvUser = findViewById(R.id.tv_user);
        mTvCompany = findViewById(R.id.tv_company);
        mTvAppVersion = findViewById(R.id.tv_appVersion);
        mTvSystemVersion = findViewById(R.id.tv_systemVersion);
        mTvDeviseType = findViewById(R.id.tv_deviseType);
        mTvDevicesNum = findViewById(R.id.tv_devicesNum);
        mTvRunType = findViewById(R.id.tv_runType);
        mTvStart = findViewById(R.id.tv_start);

        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the top back button is registered with this listener; it closes the screen and
        // plays the left-to-right exit animation.
        if (v.getId() == R.id.top_back_btn) {
            finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        }
    }
}
