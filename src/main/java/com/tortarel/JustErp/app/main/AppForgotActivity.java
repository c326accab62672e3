/*
 * Lets a user reset a forgotten password by phone number: one button asks the server to send a
 * verification code, and either the confirm button or the keyboard's Done key posts the phone
 * number, code and new password. Both requests go through xUtils HttpUtils with a user agent built
 * once in initValue. initComponse must run before initValue, because initValue uses the views it
 * looks up. While a code request is pending, a Timer counts the shared recLen down on the UI
 * thread and relabels the code button; server callbacks can cut that countdown short by setting
 * recLen to -1.
 */
package com.tortarel.JustErp.app.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.main.customView.CountDownButton;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.OtherUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The view fields are looked up once in initComponse, and every listener below reads them, so they
 * are null until onCreate has called that method.
 */
public class AppForgotActivity extends MainBaseActivity {
    EditText forgotActivityEditUsername;
    CountDownButton forgotActivityBtnYzm;
    EditText forgotActivityEditPassword;
    ImageView forgotActivityImageSee;
    Button forgotActivityBtnConfirm;
    EditText reg_code;
    private View backBtn;
    private TextView titleTxt;

    /**
     * Whether the password is shown as plain text; it starts hidden and flips on each tap of the
     * eye icon.
     */
    private boolean see = false;

    /**
     * Holds the latest countdown timer, created for each code request and cancelled when recLen
     * reaches zero or in onDestroy.
     */
    private Timer timer = null;
    /**
     * Seconds left before the code button works again. It is reset to 300 for each request and
     * drops by one per tick; a failed or refused request forces it to -1 so the next tick ends the
     * countdown.
     */
    private int recLen = 300;

    /**
     * Built in initValue and passed to every HttpUtils instance, so both requests carry the app
     * marker.
     */
    private String userAgent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_forgot);
        // initValue sets titleTxt and configures the password field, so the views must already be
        // looked up.
        initComponse();
        initValue();
    }

    @Override
    protected void onDestroy() {
        // The timer's task posts a UI update every second; cancelling it stops ticks from touching
        // views after the activity is gone. The field is null when no code was requested.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void initComponse() {
        forgotActivityEditUsername = (EditText) findViewById(R.id.forgot_activity_edit_username);
        forgotActivityBtnYzm = (CountDownButton) findViewById(R.id.forgot_activity_btn_yzm);
        forgotActivityEditPassword = (EditText) findViewById(R.id.forgot_activity_edit_password);
        forgotActivityImageSee = (ImageView) findViewById(R.id.forgot_activity_image_see);
        forgotActivityBtnConfirm = (Button) findViewById(R.id.forgot_activity_btn_confirm);
        reg_code = (EditText) findViewById(R.id.forgot_activity_send_code);
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        forgotActivityBtnYzm.setTotalTime(60 * 1000);
        forgotActivityBtnYzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendConfirmcode();
            }
        });
        // All four views share btnClick, which tells them apart by comparing the clicked view with
        // these fields.
        backBtn.setOnClickListener(btnClick);
        forgotActivityBtnYzm.setOnClickListener(btnClick);
        forgotActivityBtnConfirm.setOnClickListener(btnClick);
        forgotActivityImageSee.setOnClickListener(btnClick);
    }

    private void initValue() {
        titleTxt.setText("找回密码");
        userAgent = OtherUtils.getUserAgent(null);
        // Every "Android" becomes "JustErp Android", so for example "...; Android 9; ..." turns
        // into "...; JustErp Android 9; ...".
        userAgent = userAgent.replace("Android", "JustErp Android");
        // If the default agent has no "Android" token, the marker is appended directly, with no
        // separator.
        if (userAgent.indexOf("JustErp Android") < 0) {
            userAgent = userAgent + "JustErp Android";
        }

        // Puts a Done key on the keyboard, which the listener below maps to the same submit as the
        // confirm button.
        forgotActivityEditPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        forgotActivityEditPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    forgotActivityBtnConfirmPost();
                }
                // Returning false leaves the action unconsumed, so the system still runs its
                // default handling for Done.
                return false;
            }
        });
    }

    private void forgotActivityBtnConfirmPost() {
        String username = forgotActivityEditUsername.getText().toString();
        String code = reg_code.getText().toString();
        String password = forgotActivityEditPassword.getText().toString();
        // Nothing is sent unless all three fields pass StringUtil.isEmpty; otherwise a toast asks
        // the user to fill them in.
        if (!StringUtil.isEmpty(username) && !StringUtil.isEmpty(code) && !StringUtil.isEmpty(password)) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("login_id", username);
            params.addBodyParameter("verify_code", code);
            params.addBodyParameter("password", password);
            HttpUtils httpUtils = new HttpUtils(userAgent);
            // The method name is fixed in the query string, and the phone number goes as login_id,
            // the same key the code request uses.
            httpUtils.send(HttpRequest.HttpMethod.POST, MapiConfig.URL_ROOT + "/mobile/api.aspx?from=Android&method=user.resetPwd", params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    startLoading();
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    DebugLog.i("result=" + responseInfo.result);
                    stopLoading();
                    JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
                    // A positive err_code means the server rejected the reset, and its err_message
                    // is shown; zero or a negative value falls through to the success dialog.
                    if (jsonObject.getInteger("err_code") > 0) {
                        String err_message = jsonObject.getString("err_message");
                        DialogJst.showError(AppForgotActivity.this, err_message, 3);
                    } else {
                        new AlertDialog.Builder(AppForgotActivity.this)
                                .setTitle("提示")
                                .setMessage("修改成功！")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The activity closes only after the user confirms the
                                        // success dialog, sliding the opposite way from the back
                                        // button.
                                        finish();
                                        overridePendingTransition(R.anim.anim_to_left, R.anim.anim_from_right);
                                    }
                                })
                                .show();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    stopLoading();
                    DebugLog.i("error=" + msg);

                    // Network or HTTP failures show a fixed message here, whereas the code request
                    // shows the library's msg.
                    DialogJst.showError(AppForgotActivity.this, "连接到服务器失败！", 4);
                }
            });
        } else {
            showToast("请填写完整后再提交!");
        }
    }

    private void sendConfirmcode() {
        forgotActivityBtnYzm.start();
    }

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The username field doubles as the phone number, and StringUtil.isMobile must accept
            // it before anything is sent.
            if (v == forgotActivityBtnYzm) {
                final String phone = forgotActivityEditUsername.getText().toString();
                if (StringUtil.isMobile(phone)) {
                    // The button stays disabled until the countdown ends, so only one code request
                    // and one timer run at a time; the timer field holds only the latest one.
                    forgotActivityBtnYzm.setClickable(false);
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("login_id", phone);
                    // The type value "reset" is sent with the phone number to MapiConfig.URL_CODE.
                    params.addBodyParameter("type", "reset");
                    HttpUtils httpUtils = new HttpUtils(userAgent);
                    httpUtils.send(HttpRequest.HttpMethod.POST, MapiConfig.URL_ROOT + MapiConfig.URL_CODE, params, new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            startLoading();
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            stopLoading();
                            JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
                            if (jsonObject.getInteger("err_code") > 0) {
                                String err_message = jsonObject.getString("err_message");
                                DialogJst.showError(AppForgotActivity.this, err_message, 3);
                                // With recLen at -1, the next tick decrements it to -2, takes the
                                // <= 0 branch and re-enables the button at once.
                                recLen = -1;
                            } else {
                                int succeed = jsonObject.getInteger("succeed");
                                // Only 1 leaves the countdown running; 0 and 2 stop it as an error
                                // does, and any other value shows nothing and lets the countdown
                                // continue.
                                switch (succeed) {
                                    case 0:
                                        DialogJst.showError(AppForgotActivity.this, "发送失败！", 3);
                                        recLen = -1;
                                        break;
                                    case 1:
                                        DialogJst.showError(AppForgotActivity.this, "发送成功！", 0);
                                        break;
                                    case 2:
                                        DialogJst.showError(AppForgotActivity.this, "请不要重复请求！", 3);
                                        recLen = -1;
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            stopLoading();
                            // Stops the countdown early, as a server error does, and shows the
                            // library's msg as it is.
                            recLen = -1;
                            DialogJst.showError(AppForgotActivity.this, msg, 4);
                        }
                    });
                    // Resetting recLen before scheduling makes each new countdown start from 300,
                    // even after an earlier one ended at 0 or -2.
                    recLen = 300;
                    // Count down once per second until the button can be pressed again
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // A TimerTask runs on the Timer's own thread, so the counter and the
                            // button label are changed only inside a Runnable posted to the UI
                            // thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    recLen--;
                                    // Worked example: the first tick runs at once and shows 299;
                                    // after about 299 more seconds recLen reaches 0.
                                    forgotActivityBtnYzm.setText("剩余" + recLen + "秒");
                                    if (recLen <= 0) {
                                        // Cancelling from inside the timer's own task stops
                                        // further runs, and a later cancel in onDestroy then has
                                        // no effect.
                                        timer.cancel();
                                        forgotActivityBtnYzm.setText("获取验证码");
                                        forgotActivityBtnYzm.setClickable(true);
                                    }
                                }
                            });
                        }
                    };
                    timer = new Timer();
                    // A delay of 0 and a period of 1000 ms give one tick immediately and then one
                    // each second.
                    timer.schedule(timerTask, 0, 1000);
                } else {
                    showToast("请输入正确的手机号！");
                }
            } else if (v == backBtn) {
                finish();
                // Leaving by the back button slides the opposite way from the exit after a
                // successful reset.
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            } else if (v == forgotActivityBtnConfirm) {
                forgotActivityBtnConfirmPost();
            } else if (v == forgotActivityImageSee) {
                // Switching between the two transformation methods shows or masks the password,
                // and the eye icon is swapped to match.
                see = !see;
                if (see) {
                    forgotActivityEditPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    forgotActivityImageSee.setImageResource(R.drawable.erp_login_see);
                } else {
                    forgotActivityEditPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    forgotActivityImageSee.setImageResource(R.drawable.erp_login_nosee);
                }
                try {
                    // Changing the transformation method can move the cursor, so this puts it back
                    // at the end of the text.
                    forgotActivityEditPassword.setSelection(forgotActivityEditPassword.length());
                } catch (Exception e) {

                }
            }
        }
    };
}
