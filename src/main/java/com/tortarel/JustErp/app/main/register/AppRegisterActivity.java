/*
 * Runs a sign-up screen that collects phone, SMS code, company name, nickname and password, and
 * either registers a new account or, when AppConfig marks a supplier binding, prefills fields and
 * relabels the button. An SMS code is requested only after the user types an image captcha into
 * ImageVerifyDialog, and a successful request starts a 60-second countdown on the code button.
 * Registration checks the fields in a fixed order and requires the privacy checkbox, or a
 * confirmation in an overlay, before posting the form. Before either request, checkIp picks and
 * saves the server root, which a hidden test mode lets the user type in after tapping the logo six
 * times.
 */
package com.tortarel.JustErp.app.main.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.main.MainBaseActivity;
import com.tortarel.JustErp.app.main.R;
import com.tortarel.JustErp.app.main.customView.CountDownButton;
import com.tortarel.JustErp.app.main.view.ProtocolTipsView;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import com.lidroid.xutils.util.OtherUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One onClick handles the top background, logo, code button, back button, register button and
 * privacy checkbox; the password eye icon has its own listener.
 */
public class AppRegisterActivity extends MainBaseActivity implements View.OnClickListener {
    private View backBtn;
    CountDownButton getCode;
    EditText reg_phone;
    EditText reg_code;
    EditText reg_companyName;
    EditText login_password;
    EditText reg_nickName;
    Button register;
    LinearLayout mLayout_error_1;
    TextView mErrorMessage;
    ImageView registerActivityImageSee;
    /**
     * Whether the password is shown as plain text; changeSee flips it, starting from hidden.
     */
    private boolean see = false;
    /**
     * Countdown timer for the code button; null until getCodeStart first runs, and cancelled in
     * onDestroy.
     */
    private Timer timer = null;

    /**
     * Tapping it switches test mode off and resets the logo tap count.
     */
    private View needOffset;//需要移动的view
    private LinearLayout ipLayout;
    private EditText ipEdit;
    private ImageView logoImg;
    /**
     * Seconds left on the code button countdown; setting it negative ends a running countdown on
     * its next tick.
     */
    private int recLen = 60;
    /**
     * Built in initValue from the system user agent with the app tag added.
     */
    private String userAgent = "";
    /**
     * Logo taps counted toward entering test mode; reset at six or when the top background is
     * tapped.
     */
    private int clickCount = 0;
    private TextView mPrivacyTv;
    private ImageView mPrivacyCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the flag is already set when the base class's onCreate
        // runs.
        isShowStatuBar = false;
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws; portrait and
        // fullscreen are also fixed before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_app_register);
        // initView must come first, because initValue writes text into the views it looks up.
        initView();
        initValue();
    }

    private void initView() {
        needOffset = this.findViewById(R.id.login_activity_image_topBg);
        needOffset.setOnClickListener(this);
        ipLayout = (LinearLayout) findViewById(R.id.login_ip_layout);
        logoImg = (ImageView) findViewById(R.id.login_activity_image_logo);
        logoImg.setOnClickListener(this);
        ipEdit = (EditText) findViewById(R.id.login_ip);
        reg_companyName = (EditText) findViewById(R.id.register_activity_edit_usercompany);
        reg_nickName = (EditText) findViewById(R.id.register_activity_edit_nickname);
        reg_phone = (EditText) findViewById(R.id.register_activity_edit_mobile);
        reg_code = (EditText) findViewById(R.id.register_activity_sms);
        getCode = (CountDownButton) findViewById(R.id.register_activity_btn_yzm);
        login_password = (EditText) findViewById(R.id.register_activity_edit_password);
        registerActivityImageSee = (ImageView) findViewById(R.id.register_activity_image_see);
        backBtn = findViewById(R.id.top_back_btn);
        register = (Button) findViewById(R.id.register_activity_btn_confirm);
        mLayout_error_1 = (LinearLayout) findViewById(R.id.layout_error_message);
        mErrorMessage = (TextView) findViewById(R.id.tv_error_message);
        mPrivacyTv = (TextView) findViewById(R.id.privacy_tv);
        mPrivacyCb = (ImageView) findViewById(R.id.privacy_cb);
        mPrivacyCb.setOnClickListener(this);

        // The eye icon toggles password visibility through changeSee rather than through the
        // shared onClick.
        registerActivityImageSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSee();
            }
        });
        backBtn.setOnClickListener(this);
        getCode.setOnClickListener(this);
        register.setOnClickListener(this);

        //注册协议
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // The agreement line is built from a plain prefix, a clickable agreement title, a plain
        // joiner and a clickable privacy title; each title's span covers its whole text, from 0 to
        // its length.
        String prefix = "我已阅读并同意";
        sb.append(prefix);
        String serviceText = "《示例-SaaS ERP用户协议》";
        SpannableString sp = new SpannableString(serviceText);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                RouterUtil.gotoLightWeb(AppRegisterActivity.this, "https://protocol.example/regUserAgreement");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_text));
                ds.setUnderlineText(false);

            }
        }, 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(sp);
        String and = "和";
        sb.append(and);
        String privacyText = "《示例-隐私政策》";
        SpannableString spPrivacy = new SpannableString(privacyText);
        spPrivacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                RouterUtil.gotoLightWeb(AppRegisterActivity.this, "https://protocol.example/regPrivacy");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_text));
                ds.setUnderlineText(false);
            }
        }, 0, spPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(spPrivacy);
        mPrivacyTv.setText(sb);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        mPrivacyTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initValue() {
        // Each "Android" becomes "JustErp Android", so "Linux; Android 10" becomes "Linux; JustErp
        // Android 10"; if the source has no "Android", the tag is appended with no separator.
        userAgent = OtherUtils.getUserAgent(null).replace("Android", "JustErp Android");
        if (userAgent.indexOf("JustErp Android") < 0) {
            userAgent += "JustErp Android";
        }
        // AppConfig.r_type must not be null here, since equals is called on it; in binding mode
        // only non-empty name and phone values are copied into the fields.
        if (AppConfig.r_type.equals("bindingSupplier")) {

            if (!StringUtil.isEmpty(AppConfig.r_name)) {
                reg_companyName.setText(AppConfig.r_name);
                reg_nickName.setText(AppConfig.r_name);
            }
            if (!StringUtil.isEmpty(AppConfig.r_phone)) {
                reg_phone.setText(AppConfig.r_phone);
            }
            register.setText("绑定");
        } else {
            // In register mode the shared AppConfig binding fields are cleared, so later code
            // reading them sees empty strings.
            register.setText("注册");
            AppConfig.r_coid = "";
            AppConfig.r_phone = "";
            AppConfig.r_name = "";
        }

        // Pressing done on the password keyboard submits the form, the same as tapping the
        // register button.
        login_password.setImeOptions(EditorInfo.IME_ACTION_DONE);
        login_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    registerPost();
                }
                // Returning false leaves the action unconsumed, so the default handling of the
                // done key still runs.
                return false;
            }
        });
    }

    /**
     * Shows the host entry and dims the logo to half opacity in test mode, prefilling the saved
     * root when one exists; otherwise it hides and clears the entry and restores full opacity.
     */
    private void setAlpha() {
        if (mSp.getIsTest()) {
            ipLayout.setVisibility(View.VISIBLE);
            logoImg.setAlpha(0.5f);
            String urlRoot = mSp.getUrlRoot();
            if (!urlRoot.equals("")) {
                ipEdit.setText(urlRoot);
            }

        } else {
            ipLayout.setVisibility(View.GONE);
            ipEdit.setText("");
            logoImg.setAlpha(1.0f);
        }
    }

    /**
     * Chooses the server root: in test mode it comes from the typed host, otherwise from the
     * public constant. Returns false, after a toast, when the typed host is empty or fails
     * StringUtil.isURL.
     */
    private boolean checkIp() {
        String url ;
        if (JustSP.get().getIsTest()) {
            String getIp = ipEdit.getText().toString().trim();
            if (!StringUtil.isNotEmpty(getIp)) {
                ToastUtil.getInstance().showToast("请输入host");
                return false;
            } else if (!StringUtil.isURL(getIp)) {
                ipEdit.requestFocus();
                ToastUtil.getInstance().showToast("请输入正确格式的网络地址");
                return false;
            } else {
                // Only one trailing slash is removed, so "host/" becomes "host".
                if (getIp.endsWith("/")) {
                    getIp = getIp.substring(0, getIp.length() - 1);
                }
                if (!getIp.startsWith("http")) {
                    if (getIp.contains(".service.example")) {
                        url = "https://" + getIp;

                    } else {
                        url = "http://" + getIp;
                    }
                } else {
                    url = getIp;

                }
            }
        } else {
            url = MapiConfig.URL_ROOT_PUBLIC;
        }
        // Each path that reaches here writes the chosen root to MapiConfig and to storage; the
        // false returns above leave both unchanged.
        MapiConfig.URL_ROOT = url;
        JustSP.get().saveUrlRoot(url);
        return true;

    }

    public void onClick(View v) {
        if (v == needOffset) {
            mSp.updateIsTest(false);
            setSerUrl();
            setAlpha();
            clickCount = 0;
        } else if (v == logoImg) {
            //连续点击logo 6次进入测试模式
            clickCount++;
            // The count has no time limit: any six logo taps since the last reset switch test mode
            // on.
            if (clickCount == 6) {
                mSp.updateIsTest(true);
                setSerUrl();
                setAlpha();
                clickCount = 0;
            }
        } else if (v == getCode) {
            // The server root is settled before the code request is made.
            if (!checkIp()) {
                return;
            }
            final String phone = reg_phone.getText().toString();
            if (StringUtil.isMobile(phone)) {
                // The phone number is passed as the dialog's key, so the captcha image is fetched
                // for that number.
                final ImageVerifyDialog dialog = new ImageVerifyDialog(this, phone);
                dialog.show();
                // The callback is set after show; this works because the dialog only calls it on a
                // confirm tap, which comes later.
                dialog.setOnCallback(new ImageVerifyDialog.OnCallback() {
                    @Override
                    public void onCallback(String imageCode) {
                        // The dialog already refuses an empty code, so this return only guards a
                        // direct caller.
                        if (StringUtil.isEmpty(imageCode)) {
                            return;
                        }
                        JSONObject jsonModel = new JSONObject();
                        jsonModel.put("mobile", phone);
                        jsonModel.put("imageCode", imageCode);
                        JustRequestUtil.postWebapi(AppRegisterActivity.this, "/webapi/UserApi/WebLogin/RegisterVerification", jsonModel
                                , new DataListener<String>() {
                            @Override
                            public void onSuccess(int eventId, BaseResponse<String> response) {
                                // On success the countdown starts and the dialog closes; on any
                                // failure the dialog stays open, so the user can try another
                                // captcha.
                                if (response.isSuccess()) {
                                    getCodeStart();
                                    mLayout_error_1.setVisibility(View.INVISIBLE);
                                    dialog.dismiss();
                                } else {
                                    String msg = "";
                                    if (StringUtil.isEmpty(response.msg)) {
                                        msg = "获取验证码失败，请稍候再试";
                                    } else {
                                        msg = response.msg;
                                    }
                                    showToast(msg);
                                    // The tick decrements and then checks for a negative value, so
                                    // a countdown still running stops on its next tick.
                                    recLen = -1;
                                }
                            }

                            @Override
                            public void onFailure(int eventId, BaseResponse<String> response) {
                                String msg = "";
                                if (StringUtil.isEmpty(response.msg)) {
                                    msg = "获取验证码失败，请稍候再试";
                                } else {
                                    msg = response.msg;
                                }
                                showToast(msg);
                                recLen = -1;
                            }
                        });
                    }
                });
            } else {
                // An invalid number shows the inline error and shakes the phone field, and no
                // dialog opens.
                mLayout_error_1.setVisibility(View.VISIBLE);
                mErrorMessage.setText("请输入有效手机号码");
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                reg_phone.startAnimation(shake);
            }


        } else if (v == backBtn) {
            finish();
            // The slide-out animation is applied right after finish, which is when Android takes
            // the pending transition.
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        } else if (v == register) {
            registerPost();
        } else if (v == mPrivacyCb) {
            mPrivacyCb.setSelected(!mPrivacyCb.isSelected());
        }
    }

    /**
     * Validates the form, then makes sure the privacy terms are accepted before handing the values
     * to doRegist.
     */
    private void registerPost() {
        // The analytics event is sent on every attempt, including ones that fail validation.
        UMengEvent.postRegistClick();
        // The values are read once into finals, so the overlay's confirm callback registers with
        // exactly what was typed at submit time.
        final String phone = reg_phone.getText().toString();
        final String code = reg_code.getText().toString();
        final String companyName = reg_companyName.getText().toString();
        final String nickName = reg_nickName.getText().toString();
        final String pass = login_password.getText().toString();
        // Checks run in the order phone, SMS code, company, nickname, password; only the first
        // failing field gets the message and the shake.
        if (!StringUtil.isMobile(reg_phone.getText().toString())) {
            mLayout_error_1.setVisibility(View.VISIBLE);
            mErrorMessage.setText("请输入有效手机号码");
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            reg_phone.startAnimation(shake);
        } else if (StringUtil.isEmpty(reg_code.getText().toString())) {
            mLayout_error_1.setVisibility(View.VISIBLE);
            mErrorMessage.setText("请输入正确的短信验证码");
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            reg_code.startAnimation(shake);
        } else if (StringUtil.isEmpty(companyName)) {
            mLayout_error_1.setVisibility(View.VISIBLE);
            mErrorMessage.setText("请输入公司名称");
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            reg_companyName.startAnimation(shake);
        } else if (StringUtil.isEmpty(nickName)) {
            mLayout_error_1.setVisibility(View.VISIBLE);
            mErrorMessage.setText("请输入常用昵称");
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            reg_nickName.startAnimation(shake);
        } else if (StringUtil.isEmpty(login_password.getText().toString())) {
            mLayout_error_1.setVisibility(View.VISIBLE);
            mErrorMessage.setText("请输入正确的登录密码");
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            login_password.startAnimation(shake);
        } else {
            // With the checkbox unticked, an overlay asks for agreement; confirming ticks the box
            // and registers, while cancelling does nothing.
            if (!mPrivacyCb.isSelected()) {
                ProtocolTipsView protocolTipsView = new ProtocolTipsView(this);
                ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
                ViewGroup content = (ViewGroup) rootView.findViewById(android.R.id.content);
                // The overlay is added to the window's content view, on top of the form.
                content.addView(protocolTipsView);
                protocolTipsView.setOnActionListener(new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        mPrivacyCb.setSelected(true);
                        doRegist(phone, code, companyName, nickName, pass);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // Returning here makes registration wait for the overlay's confirm.
                return;
            }
            doRegist(phone, code, companyName, nickName, pass);
        }
    }

    private void doRegist(String phone, String code, String companyName, String nickName, String pass) {
        // The inline error is hidden first; if checkIp fails, the toast is the only message shown.
        mLayout_error_1.setVisibility(View.INVISIBLE);
        if (!checkIp()) {
            return;
        }
        JSONObject model = new JSONObject();
        // The body takes the form {"dto": {...}}, with the phone number sent both as the account
        // and as the mobile.
        JSONObject dto = new JSONObject();
        dto.put("companyName", companyName);
        dto.put("account", phone);
        dto.put("password", pass);
        dto.put("adminName", nickName);
        dto.put("mobile", phone);
        dto.put("verificationCode", code);
        dto.put("fromBu", "jst-pda");
        model.put("dto", dto);
        JustRequestUtil.postWebapi(AppRegisterActivity.this, "/webapi/UserApi/WebLogin/Register", model, new DataListener<RegisterResult>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<RegisterResult> response) {
                if (response.isSuccess()) {
                    // On success the activity closes only when the user taps the dialog's button.
                    new AlertDialog.Builder(AppRegisterActivity.this).setTitle("提示").setMessage("注册成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
                    UMengEvent.postRegistResult("success");
                } else {
                    // When the server answers but rejects the request, its message is shown inline
                    // and the result is logged as a failure.
                    mLayout_error_1.setVisibility(View.VISIBLE);
                    mErrorMessage.setText(response.msg);
                    UMengEvent.postRegistResult("fail");
                }
            }

            @Override
            public void onFailure(int eventId, BaseResponse<RegisterResult> response) {
                // When the request fails, an error dialog shows the server message, or the default
                // text when none came back.
                String errMsg = "连接到服务器失败！";
                if (!StringUtil.isEmpty(response.msg)) {
                    errMsg = response.msg;
                }
                DialogJst.showError(AppRegisterActivity.this, errMsg, 4);
                UMengEvent.postRegistResult("fail");
            }
        });
    }

    /**
     * Flips the visibility state and swaps both the transformation method and the eye icon to
     * match.
     */
    private void changeSee() {
        see = see ? false : true;
        if (see) {
            login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            registerActivityImageSee.setImageResource(R.drawable.erp_login_see);
        } else {
            login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            registerActivityImageSee.setImageResource(R.drawable.erp_login_nosee);
        }
        try {
            // Puts the cursor back at the end of the text after the transformation changes; any
            // exception from this is ignored.
            login_password.setSelection(login_password.length());
        } catch (Exception exception) {
        }
    }


    /**
     * Starts a one-second countdown on the code button and disables the button until the countdown
     * ends.
     */
    private void getCodeStart() {
        recLen = 60;
        getCode.setClickable(false);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                // The TimerTask runs on the timer's own thread, so it posts each tick to the UI
                // thread before touching the views.
                runOnUiThread(new Runnable() { // UI thread
                    @Override
                    public void run() {
                        // The first tick fires at once and shows 59; the sixtieth shows 0, and the
                        // sixty-first briefly shows -1, then stops the timer and restores the
                        // button.
                        recLen--;
                        getCode.setText("剩余" + recLen + "秒");
                        if (recLen < 0) {
                            timer.cancel();
                            getCode.setText("获取验证码");
                            getCode.setClickable(true);
                        }
                    }
                });
            }
        };
        // The new Timer is kept in the field so the tick and onDestroy can cancel it.
        timer = new Timer();
        timer.schedule(task, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks from posting to the activity once it is gone; the timer is null if
        // no code was ever requested.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected String pageName() {
        return "注册";
    }
}
