/*
 * Runs a two-step phone sign-up or supplier-binding screen. In step one the user asks for an SMS
 * code for the mobile number, then posts the number and code to a check endpoint. Only a success
 * reply hides the first card and shows the second. In step two, registerPost sends company name,
 * nickname, number, code and password, plus AppConfig.r_type and r_coid. All three requests use
 * xUtils HttpUtils with the user agent built in initValue, and fastjson parses each reply, where
 * an err_code above zero is a server refusal shown inline; a Timer drives the code button's
 * countdown and is cancelled in onDestroy.
 */
package com.tortarel.JustErp.app.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.cardview.widget.CardView;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.main.customView.CountDownButton;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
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

public class AppRegisterActivity extends MainBaseActivity {
    EditText reg_companyName,reg_nickName,reg_phone,reg_code,login_password;
    Button register,mButton_next;
    CountDownButton getCode;
    CardView mCardView_1,mCardView_2;
    ImageView registerActivityImageSee;
    TextView mErrorMessage,mErrorMessage_2;
    /**
     * True while the password is shown as plain text; only changeSee flips it and swaps the eye
     * icon to match.
     */
    private boolean see = false;
    LinearLayout mLayout_error_1,mLayout_error_2;
    private View backBtn;
    /**
     * Stays null until a code send succeeds; each getCodeStart replaces it with a fresh Timer.
     */
    private Timer timer = null;
    /**
     * Seconds left on the code-button countdown. The timer task decrements it once per second, and
     * the failure paths set it to -1 so that any running countdown ends on its next tick.
     */
    private int recLen = 60;
    /**
     * Built once in initValue and passed to every HttpUtils instance, so all three endpoints see
     * the same agent string.
     */
    private String userAgent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initValue, because initValue writes into the EditTexts and
        // Button that initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_register);
        initView();
        initValue();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further countdown ticks, which would otherwise keep posting view
        // updates to a finished activity.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Looks up every view of both step cards. The back, code, confirm and next buttons share the
     * single btnClick listener, which tells them apart by reference.
     */
    private void initView() {
        reg_companyName = (EditText) findViewById(R.id.register_activity_edit_usercompany);
        reg_nickName = (EditText) findViewById(R.id.register_activity_edit_nickname);
        reg_phone = (EditText) findViewById(R.id.register_activity_edit_mobile);
        reg_code = (EditText) findViewById(R.id.register_activity_sms);
        getCode = (CountDownButton) findViewById(R.id.register_activity_btn_yzm);
        login_password = (EditText) findViewById(R.id.register_activity_edit_password);
        registerActivityImageSee = (ImageView) findViewById(R.id.register_activity_image_see);
        backBtn = findViewById(R.id.top_back_btn);
        register = (Button) findViewById(R.id.register_activity_btn_confirm);
        mButton_next = (Button) findViewById(R.id.register_activity_btn_next);
        mCardView_1 = (CardView) findViewById(R.id.cv_reg_step_1);
        mCardView_2 = (CardView) findViewById(R.id.cv_reg_step_2);

        mLayout_error_1 = (LinearLayout) findViewById(R.id.layout_error_message);
        mLayout_error_2 = (LinearLayout) findViewById(R.id.layout_error_message_2);
        mErrorMessage = (TextView) findViewById(R.id.tv_error_message);
        mErrorMessage_2 = (TextView) findViewById(R.id.tv_error_message_2);

        registerActivityImageSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSee();
            }
        });

        backBtn.setOnClickListener(btnClick);
        getCode.setOnClickListener(btnClick);
        register.setOnClickListener(btnClick);
        mButton_next.setOnClickListener(btnClick);
    }

    private void initValue(){
        // Every occurrence of "Android" in the library's default agent becomes "JustErp Android".
        // If the default holds no "Android", the check below appends the marker directly, with no
        // separator.
        userAgent = OtherUtils.getUserAgent(null).replace("Android","JustErp Android");
        if (userAgent.indexOf("JustErp Android") <0)
        {
            userAgent+="JustErp Android";
        }

        // In bindingSupplier mode the fields are prefilled from AppConfig and the confirm button
        // gets the binding label. Any other type gets the register label and clears r_coid,
        // r_phone and r_name, so registerPost then sends an empty coid.
        if (AppConfig.r_type.equals("bindingSupplier")){
            if (!StringUtil.isEmpty(AppConfig.r_name)){
                reg_companyName.setText(AppConfig.r_name);
                reg_nickName.setText(AppConfig.r_name);
            }
            if (!StringUtil.isEmpty(AppConfig.r_phone)){
                reg_phone.setText(AppConfig.r_phone);
            }
            register.setText("\u7ed1\u5b9a");
        }
        else {
            register.setText("\u6ce8\u518c");
            AppConfig.r_coid="";
            AppConfig.r_phone="";
            AppConfig.r_name="";
        }

//软键盘 -> 完成
        login_password.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Pressing the Done action set just above submits step two.
        // Returning false leaves the event unconsumed, so the default Done handling still runs.
        login_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    registerPost();
                }
                return false;
            }
        });
    }

    /**
     * Handles all four buttons by comparing the clicked view against the stored fields; a view
     * that matches none of them is ignored.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == getCode) {
                String _login_id = reg_phone.getText().toString();
                // Only a number that passes StringUtil.isMobile is sent. The button is made
                // unclickable before the request, so repeated taps cannot queue more code requests
                // while one is in flight.
                if (StringUtil.isMobile(_login_id)) {
                    getCode.setClickable(false);
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("login_id", _login_id);
                    HttpUtils httpUtils = new HttpUtils(userAgent);
                    httpUtils.send(HttpRequest.HttpMethod.POST, MapiConfig.URL_ROOT_PUBLIC + MapiConfig.URL_CODE, params, new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            // The loading indicator shown here comes from the base class, and
                            // every outcome of this request hides it again.
                            startLoading();
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            stopLoading();
                            JSONObject jobj = JSONObject.parseObject(responseInfo.result);
                            // A positive err_code shows the server's own message in the step-one
                            // error row, shakes the number field and re-enables the button. The
                            // succeed field is read only when err_code is zero or below.
                            if (jobj.getInteger("err_code") > 0) {
                                String err = jobj.getString("err_message");
                                mLayout_error_1.setVisibility(View.VISIBLE);
                                mErrorMessage.setText(err);
                                Animation shake = AnimationUtils.loadAnimation(AppRegisterActivity.this, R.anim.shake);
                                reg_phone.startAnimation(shake);
                                recLen = -1;
                                getCode.setClickable(true);
                            } else {
                                int r = jobj.getInteger("succeed");
                                // A succeed value of 1 starts the 60-second countdown and clears
                                // the step-one error. Values 2 and 0 show an error dialog with
                                // type 3 and re-enable the button at once.
                                switch (r) {
                                    case 1:
                                        DialogJst.showError(AppRegisterActivity.this, "\u53d1\u9001\u6210\u529f\uff01", 0);
                                        getCodeStart();
                                        mLayout_error_1.setVisibility(View.INVISIBLE);
                                        break;
                                    case 2:
                                        DialogJst.showError(AppRegisterActivity.this, "\u8bf7\u4e0d\u8981\u91cd\u590d\u8bf7\u6c42\uff01", 3);
                                        recLen = -1;
                                        getCode.setClickable(true);
                                        break;
                                    case 0:
                                        DialogJst.showError(AppRegisterActivity.this, "\u53d1\u9001\u5931\u8d25\uff01", 3);
                                        recLen = -1;
                                        getCode.setClickable(true);
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            stopLoading();
                            recLen = -1;
                            getCode.setClickable(true);
                            DialogJst.showError(AppRegisterActivity.this, s, 4);
                        }
                    });
                }
                else{
                    // An invalid number sends no request, and the code button stays clickable.
                    mLayout_error_1.setVisibility(View.VISIBLE);
                    mErrorMessage.setText("\u8bf7\u8f93\u5165\u6709\u6548\u624b\u673a\u53f7\u7801");
                    Animation shake = AnimationUtils.loadAnimation(AppRegisterActivity.this, R.anim.shake);
                    reg_phone.startAnimation(shake);
                }
            }
            else if (v == backBtn) {
                // Step two is showing when card one is GONE. In that case back returns to step one
                // without leaving the screen; on step one it finishes the activity and applies the
                // slide-out animation, which overridePendingTransition must get right after
                // finish.
                if (mCardView_1.getVisibility() == View.GONE){
                    mCardView_1.setVisibility(View.VISIBLE);
                    mCardView_2.setVisibility(View.GONE);
                }
                else{
                    finish();
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                }
            }
            else if (v == register) {
                registerPost();
            }
            else if (v == mButton_next) {
                // Next first checks locally that the number is a mobile number and the code is not
                // empty, reporting the first failure. Only the server reply in checkCode decides
                // whether step two opens.
                if (!StringUtil.isMobile(reg_phone.getText().toString())) {
                    mLayout_error_1.setVisibility(View.VISIBLE);
                    mErrorMessage.setText("\u8bf7\u8f93\u5165\u6709\u6548\u624b\u673a\u53f7\u7801");
                    Animation shake = AnimationUtils.loadAnimation(AppRegisterActivity.this, R.anim.shake);
                    reg_phone.startAnimation(shake);
                    return;
                }
                if (StringUtil.isEmpty(reg_code.getText().toString())){
                    mLayout_error_1.setVisibility(View.VISIBLE);
                    mErrorMessage.setText("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u77ed\u4fe1\u9a8c\u8bc1\u7801");
                    Animation shake = AnimationUtils.loadAnimation(AppRegisterActivity.this, R.anim.shake);
                    reg_code.startAnimation(shake);
                    return;
                }
                // The values from the number and code fields are sent as they stand; registerPost
                // later reads the same fields again for the final request.
                checkCode(reg_phone.getText().toString(),reg_code.getText().toString());
            }
        }
    };

    /**
     * Reached both from the confirm button and from the keyboard's Done action on the password
     * field. The checks run in this order: password, company name, nickname. The first empty one
     * shows its message in the step-two error row, shakes its field and returns before any request
     * is made. The number and code are not checked again here.
     */
    private void registerPost(){
        String company_name = reg_companyName.getText().toString();
        String user_nick = reg_nickName.getText().toString();
        String _login_id = reg_phone.getText().toString();
        String verify_code = reg_code.getText().toString();
        String password = login_password.getText().toString();

        if (StringUtil.isEmpty(login_password.getText().toString())) {
            mLayout_error_2.setVisibility(View.VISIBLE);
            mErrorMessage_2.setText("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u767b\u5f55\u5bc6\u7801");
            Animation shake = AnimationUtils.loadAnimation(AppRegisterActivity.this, R.anim.shake);
            login_password.startAnimation(shake);
            return;
        }
        if (StringUtil.isEmpty(company_name)) {
            mLayout_error_2.setVisibility(View.VISIBLE);
            mErrorMessage_2.setText("\u8bf7\u8f93\u5165\u516c\u53f8\u540d\u79f0");
            Animation shake = AnimationUtils.loadAnimation(AppRegisterActivity.this, R.anim.shake);
            reg_companyName.startAnimation(shake);
            return;
        }
        if (StringUtil.isEmpty(user_nick)) {
            mLayout_error_2.setVisibility(View.VISIBLE);
            mErrorMessage_2.setText("\u8bf7\u8f93\u5165\u5e38\u7528\u6635\u79f0");
            Animation shake = AnimationUtils.loadAnimation(AppRegisterActivity.this, R.anim.shake);
            reg_nickName.startAnimation(shake);
            return;
        }
        // The step-two error row is hidden only after every local check has passed.
        mLayout_error_2.setVisibility(View.INVISIBLE);

        RequestParams params = new RequestParams();
        params.addBodyParameter("company_name", company_name);
        params.addBodyParameter("user_nick", user_nick);
        params.addBodyParameter("login_id", _login_id);
        params.addBodyParameter("verify_code", verify_code);
        params.addBodyParameter("password", password);
        // type and coid come from AppConfig. In bindingSupplier mode coid keeps whatever value was
        // set before this screen opened; otherwise initValue has emptied it.
        params.addBodyParameter("type", AppConfig.r_type);
        params.addBodyParameter("coid", AppConfig.r_coid);
        HttpUtils httpUtils = new HttpUtils(userAgent);
        httpUtils.send(HttpRequest.HttpMethod.POST, MapiConfig.URL_ROOT_PUBLIC + "/mobile/api.aspx?from=Android&method=user.register", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The raw reply is logged before parsing, so a body that fastjson cannot parse
                // still shows up in the debug log.
                DebugLog.i("result=" + responseInfo.result);
                stopLoading();
                JSONObject jobj = JSONObject.parseObject(responseInfo.result);
                // A server refusal shows its message in the step-two error row. Success opens a
                // dialog, and its positive button closes the activity with the slide-out
                // animation.
                if (jobj.getInteger("err_code")>0){
                    String err = jobj.getString("err_message");
                    mLayout_error_2.setVisibility(View.VISIBLE);
                    mErrorMessage_2.setText(err);
                }
                else{
                    new AlertDialog.Builder(AppRegisterActivity.this)
                            .setTitle("\u63d0\u793a")
                            .setMessage("\u6ce8\u518c\u6210\u529f")
                            .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                                }
                            }).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On a connection failure the library's message is only logged; the user sees a
                // fixed escaped message with dialog type 4.
                stopLoading();
                DebugLog.i("error=" + s);
                DialogJst.showError(AppRegisterActivity.this, "\u8fde\u63a5\u5230\u670d\u52a1\u5668\u5931\u8d25\uff01",4);
            }
        });
    }

    /**
     * HideReturnsTransformationMethod shows the password as plain text, and
     * PasswordTransformationMethod masks it again. The icon always shows the state that was just
     * chosen.
     */
    private void changeSee() {
        see = !see;
        if (see) {
            login_password.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            registerActivityImageSee.setImageResource(R.drawable.erp_login_see);
        } else {
            login_password
                    .setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
            registerActivityImageSee
                    .setImageResource(R.drawable.erp_login_nosee);
        }
        try {
            // Puts the cursor back at the end of the text after the transformation switch; any
            // exception from setSelection is swallowed.
            login_password.setSelection(login_password.length());
        } catch (Exception e) {
        }
    }

    /**
     * Asks the server whether the code matches the number. A positive err_code keeps the user on
     * step one and shows the server message there. Otherwise card one becomes GONE and card two
     * VISIBLE, which is also the state the back button tests for.
     */
    private void checkCode(String login_id,String verify_code){
        RequestParams params = new RequestParams();
        params.addBodyParameter("login_id", login_id);
        params.addBodyParameter("verify_code", verify_code);
        HttpUtils httpUtils = new HttpUtils(userAgent);
        httpUtils.send(HttpRequest.HttpMethod.POST, MapiConfig.URL_ROOT_PUBLIC + "/mobile/api.aspx?from=Android&method=user.checkCode", params, new RequestCallBack<String>() {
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
                JSONObject jobj = JSONObject.parseObject(responseInfo.result);
                if (jobj.getInteger("err_code")>0){
                    String err = jobj.getString("err_message");
                    mLayout_error_1.setVisibility(View.VISIBLE);
                    mErrorMessage.setText(err);
                }
                else{
                    mCardView_1.setVisibility(View.GONE);
                    mCardView_2.setVisibility(View.VISIBLE);
                    mLayout_error_1.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                stopLoading();
                DebugLog.i("error=" + s);
                // A transport failure leaves the cards as they are and shows the same fixed
                // message with dialog type 4 as a failed register request.
                DialogJst.showError(AppRegisterActivity.this, "\u8fde\u63a5\u5230\u670d\u52a1\u5668\u5931\u8d25\uff01",4);
            }
        });
    }

    /**
     * Resets the count to 60 and schedules a tick with no delay and then every 1000 ms. Each tick
     * hops to the UI thread, so recLen and the button are only touched on the main thread. The
     * first tick shows 59 at once; at about 60 s the count reaches -1, the button gets its idle
     * label back and becomes clickable, and the timer stops.
     */
    private void getCodeStart() {
        recLen = 60;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {      // UI thread
                    @Override
                    public void run() {
                        // The decrement comes before the text update, so the count shown runs from
                        // 59 down to -1. When it hits -1, that value is shown and at once replaced
                        // by the idle label below.
                        recLen--;
                        getCode.setText("\u5269\u4f59" + recLen + "\u79d2");
                        if (recLen < 0) {
                            // Cancels the timer held in the field, which is the one getCodeStart
                            // created last.
                            timer.cancel();
                            getCode.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
                            getCode.setClickable(true);
                        }
                    }
                });
            }
        };

        // A new Timer is created on each successful send; the field then holds this latest one for
        // onDestroy and the tick's cancel.
        timer = new Timer();
        timer.schedule(task, 0, 1000);
    }

}
