/*
 * Drives the login screen, which has two modes: account plus password, or mobile number plus
 * verification code. It checks the input and the privacy checkbox, then posts either to a web API
 * server or to the older login.aspx page, depending on whether MapiConfig.getSupportWebapi returns
 * a server for the current root. On success the handlers clear the cached menu and save the login
 * mode and credentials through JustSP. They may also turn Set-Cookie headers into user fields and
 * stored CookieDomain rows, and may switch the URL root. They then post runGo, which records
 * crash-report data and opens MainActivity. Each failed attempt counts toward a 30-second lockout,
 * and delayValue is saved on pause so the lockout continues after the screen returns.
 */
package com.tortarel.JustErp.app.main.login.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.braletro.app.lib.utils.platform.DeviceIDUtil;
import com.tortarel.JustErp.app.main.MainActivity;
import com.tortarel.JustErp.app.main.MainBaseActivity;
import com.tortarel.JustErp.app.main.R;
import com.tortarel.JustErp.app.main.customView.CountDownButton;
import com.tortarel.JustErp.app.main.jpush.TagAliasOperatorHelper;
import com.tortarel.JustErp.app.main.login.model.LoginData;
import com.tortarel.JustErp.app.main.register.AppRegisterActivity;
import com.tortarel.JustErp.app.main.register.ImageVerifyDialog;
import com.tortarel.JustErp.app.main.view.ProtocolTipsView;
import com.tortarel.JustErp.common.util.StatUtils;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.LogDb;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CookieUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.AppUtil;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.listener.HeaderDataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import com.tortarel.common_http.model.base.HeaderResponse;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nestia.biometriclib.BiometricPromptManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 登录
 */

public class AppLoginActivity extends MainBaseActivity implements OnClickListener {

    /**
     * Form container that the keyboard listener moves up by a fifth of its height; tapping it also
     * switches test mode off.
     */
    private LinearLayout needOffset;
    private EditText userNameEdit;
    private EditText passwordEdit;
    private View loginBtn;
    private View registerBtn;
    private ImageView forgotActivityImageSee;
    /**
     * True while the password is shown in clear text; switchLoginLayout sets it back to false on
     * every mode change.
     */
    private boolean see = false;
    private ImageView headViewImage;
    private ImageView footerViewImage;
    private ImageView logoImg;
    /**
     * Counts taps on the logo or header image; the sixth tap turns test mode on and resets the
     * count to 0.
     */
    private int clickCount = 0;
    /**
     * Seconds left in the lockout countdown. showDelayCount lowers it once per tick, onPause
     * writes it to "delayValue", and onResume reads it back.
     */
    private int delayValue = 0;
    /**
     * Failed attempts left before a lockout. Every onFailure lowers it, so the fourth failure (4
     * to 0) starts the 30-second wait; because it stays at or below zero, each later failure
     * restarts the wait.
     */
    private int errorCount = 4;
    private TextView loginText;
    private EditText ipEdit;
    private LinearLayout ipLayout;
    /**
     * Set by initDomains from the u_pwd_valid cookie and handed to MainActivity as an extra in
     * runGo.
     */
    private boolean isShowReUpdatePwd = false;
    /**
     * The "jst_cache" preference file; this class uses it only to carry delayValue across pauses.
     */
    private SharedPreferences mSharedPreferences;
    private ImageView iv_fingerpring;
    /**
     * Created in initValue or on first use in checkBiometricPrompt, and only when the fingerprint
     * permission is granted; otherwise it stays null.
     */
    private BiometricPromptManager mManager;
    private ImageView mDownloadNewVersionBtn;
    private TextView mVersionName;
    private TextView mPrivacyTv;
    private ImageView mPrivacyCb;
    private View mPrivacyCbLayout;
    /**
     * Restored from the saved "isAccountLoginMode" late in onCreate and changed by the radio
     * group. It decides which of loginAccount or loginMobile the username watcher updates.
     */
    public boolean isAccountLoginMode = true;//是否是账号密码登录
    private CountDownButton codeBtn;
    private ImageView accountImg;
    private ImageView lockImg;
    /**
     * Text typed in each mode is kept apart so that switching modes puts back the value last used
     * there; loginMobile starts from the encrypted "login_mobile" entry.
     */
    private String loginMobile = "";
    private String loginAccount = "";
    /**
     * Created when the web login replies with code 10003 and kept so a later 10004 reply can reset
     * it.
     */
    private ImageVerifyDialog imgVerDialog = null;

    /**
     * Created with the activity, so it posts to the looper of the thread that built it; the
     * countdown runs through it.
     */
    private final Handler handler = new Handler();

    @Override
    protected String pageName() {
        return "登录页";
    }

    /**
     * One countdown tick. showDelayCount posts it again while time is left, and onPause removes
     * any pending tick.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            showDelayCount();
        }

    };
    private RadioGroup loginTypeGroup;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These base-class flags are assigned before super.onCreate, so any use of them during
        // that call sees the new values.
        isShowStatuBar = false;
        isDstVer = false;
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws, so this
        // order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_app_login);

        // Views are bound before initValue runs, because initValue reads them and may start an
        // automatic login straight away.
        this.initComponse();
        this.initValue();

        // Push alias and tags for the stored user are removed each time the screen is created, so
        // the signed-out device stops getting that user's notifications.
        deleteJPushTags();


        // 初始化日志
        try {
            // Any failure here is ignored so the login screen still works without the log
            // database.
            LogDb.INSTANCE.Init(getApplicationContext());
        } catch (Exception ignored) {
        }


        //注册监听
        SystemUtil.addOnSoftKeyBoardVisibleListener(this,
                new SystemUtil.OnSoftKeyBoardVisibleListener() {
                    @Override
                    public void onSoftKeyBoardVisible(boolean visible) {
                        // Keyboard shown: the vertical values passed run from top to top minus
                        // height/5, with 300 as the last argument. For example, with top 200 and
                        // height 1000 the form goes from 200 to 0; hiding the keyboard reverses
                        // it.
                        int top = needOffset.getTop();
                        final int height = needOffset.getHeight();
                        if (visible) {
                            // 显示键盘动画，向上并偏移
                            Animator.translate(needOffset,
                                    0,
                                    0,
                                    top,
                                    top - height / 5,
                                    300);
                        } else {
                            Animator.translate(needOffset,
                                    0,
                                    0,
                                    top - height / 5,
                                    top,
                                    300);
                        }
                    }
                });


        // These three stored strings are blanked every time the screen is created.
        JustSP.get().putString("sp_nhkd", "");
        JustSP.get().putString("sp_pfkd", "");
        JustSP.get().putString("sp_diaobo", "");

        mSharedPreferences = getSharedPreferences(
                "jst_cache",
                Context.MODE_PRIVATE);
        // The listener is attached before the check call at the end of onCreate, so that call can
        // run switchLoginLayout for the restored mode.
        loginTypeGroup = findViewById(R.id.group_login_type);
        loginTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                isAccountLoginMode = (checkedId == R.id.rbtn_account);
                switchLoginLayout();
            }
        });
        accountImg = findViewById(R.id.iv_account);
        lockImg = findViewById(R.id.iv_lock);
        // netIcon is declared further down but must be bound here, before switchLoginLayout first
        // uses it.
        netIcon = findViewById(R.id.iv_net);
        codeBtn = findViewById(R.id.btn_code);
        codeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A mobile number and a valid host are needed before a code is requested. checkIp
                // also writes MapiConfig.URL_ROOT, which the server choice below depends on.
                if (StringUtil.isEmpty(userNameEdit.getText().toString())) {
                    showToast("请输入手机号");
                    return;
                }
                if (!checkIp()) {
                    return;
                }
                // A non-empty result means the web API is used, with "/erp" appended; an empty one
                // falls back to the legacy page. dispatchLogin uses the same rule.
                String loginServer = MapiConfig.getSupportWebapi(MapiConfig.getUrlRoot());
                if (StringUtil.isNotEmpty(loginServer)) {
                    loginServer = loginServer + "/erp";
                    getLoginCodeWebApi(loginServer);
                } else {
                    getLoginCode();
                }
            }
        });
        // Loads the number last used for a successful code login.
        String loginMobileAd = JustSP.get().getDecryptString("login_mobile");
        if (!StringUtil.isEmpty(loginMobileAd)) {
            loginMobile = loginMobileAd;
        }
        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps what is typed in each mode separately, so switching tabs does not lose the
                // other mode's value.
                if (isAccountLoginMode) {
                    loginAccount = userNameEdit.getText().toString();
                } else {
                    loginMobile = userNameEdit.getText().toString();
                }
            }
        });
        // This local string hides the field of the same name, which is why the field is reached
        // through this. Only "false", in any case, selects code mode; empty or other values keep
        // the account default.
        String isAccountLoginMode = JustSP.get().getString("isAccountLoginMode");
        if (!StringUtil.isEmpty(isAccountLoginMode) && isAccountLoginMode.equalsIgnoreCase("false")) {
            this.isAccountLoginMode = false;
        }
        loginTypeGroup.check(this.isAccountLoginMode ? R.id.rbtn_account : R.id.rbtn_code);

    }

    /**
     * Swaps the form between modes. Code mode shows the code button, a number keyboard and the
     * code in clear text; account mode shows the lock, net and eye icons and a masked password.
     */
    private void switchLoginLayout() {
        accountImg.setVisibility(isAccountLoginMode ? View.VISIBLE : View.GONE);
        lockImg.setVisibility(isAccountLoginMode ? View.VISIBLE : View.GONE);
        netIcon.setVisibility(isAccountLoginMode ? View.VISIBLE : View.GONE);
        forgotActivityImageSee.setVisibility(isAccountLoginMode ? View.VISIBLE : View.GONE);
        codeBtn.setVisibility(isAccountLoginMode ? View.GONE : View.VISIBLE);
        userNameEdit.setHint(isAccountLoginMode ? "请输入ERP帐号" : "请输入手机号码");
        userNameEdit.setInputType(isAccountLoginMode ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);
        passwordEdit.setHint(isAccountLoginMode ? "请输入登录密码" : "请输入验证码");
        passwordEdit.setTransformationMethod(isAccountLoginMode ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
        see = false;
        forgotActivityImageSee.setImageResource(R.drawable.erp_login_nosee);
        if (isAccountLoginMode) {
            // In account mode a saved login id takes priority over text typed earlier; the saved
            // id is URL-decoded before it is shown.
            String lid = JustSP.get().getUserLid();
            if (!StringUtil.isEmpty(lid) && isAccountLoginMode) {
                String u_lid = URLDecoder.decode(lid);
                userNameEdit.setText(u_lid);
            } else {
                userNameEdit.setText(loginAccount);
            }
        } else {
            userNameEdit.setText(loginMobile);
        }
        // Refreshes the test-mode host row, since changing mode can happen while test mode is on.
        setAlpha();
    }

    private ImageView netIcon;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When this activity is reused, push registration is cleared again and the cached
        // "key_local_assemble_pack" setting is removed.
        initUserData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate never bound the button.
        if (codeBtn != null) {
            codeBtn.destory();
        }
    }

    private void initUserData() {
        // 初始化
        deleteJPushTags();
        JustSP.get().removeJustSetting("key_local_assemble_pack");
    }

    /**
     * Stops push delivery, then sends two removals: one for the alias keyed by the stored user id
     * and one for a tag set holding the stored company id, using sequence numbers 2 and 3.
     */
    private void deleteJPushTags() {
        // 停止极光推送通知
        JPushInterface.stopPush(this);
        // 取消极光别名
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = 3;
        tagAliasBean.alias = JustSP.get().getUserID();
        tagAliasBean.isAliasAction = true;
        TagAliasOperatorHelper.getInstance().handleAction(this, 2, tagAliasBean);

        // 取消极光标签
        String coid = JustSP.get().getCoid();
        final Set<String> deleteSetTags = new HashSet<>();
        deleteSetTags.add(coid);
        tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = 3;
        tagAliasBean.tags = deleteSetTags;
        tagAliasBean.isAliasAction = false;
        TagAliasOperatorHelper.getInstance().handleAction(this, 3, tagAliasBean);
    }

    private void getLoginCodeWebApi(String loginServer) {
        // Only digits pass, checked on the trimmed text; an empty entry never arrives here because
        // the click handler rejects it first.
        if (!userNameEdit.getText().toString().trim().matches("^[0-9]*$")) {
            showToast("请输入正确的手机号");
            return;
        }

        // Request body: {"data":{"mobile":..., "encryptVersion":"1"}}, posted with event id 10002.
        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();
        data.put("mobile", userNameEdit.getText().toString());
        data.put("encryptVersion", "1");
        params.put("data", data);

        JustRequestUtil.postWebapi(this, 10002,
                loginServer + "/webapi/UserApi/WebLogin/SendVerification", params, new DataListener<String>() {
                    @Override
                    public void onSuccess(int eventId, BaseResponse<String> response) {
                        // Code 0 means the code was sent. Any other code shows the server message
                        // and does not start the resend countdown.
                        if (response.code != 0) {
                            showToast(response.msg);
                            return;
                        }
                        ToastUtil.getInstance().showToast(response.data);
                        // The resend countdown starts only after the server has accepted the
                        // request.
                        codeBtn.start();
                    }

                    @Override
                    public void onFailure(int eventId, BaseResponse<String> response) {
                        DialogJst.showError(AppLoginActivity.this, response.msg, 2);
                    }
                });
    }

    private void getLoginCode() {
        // Legacy request: the mobile number is joined into the query string exactly as typed, and
        // the body is empty.
        JustRequestUtil.post(this, MapiConfig.getUrlRoot() +
                        "/login.aspx?from=Android&method=SendVerificationCode&mobile=" +
                        userNameEdit.getText().toString() + "#isAllowReturnValue=true", "",
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object o, String msg) {
                        showToast(msg);
                        codeBtn.start();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(AppLoginActivity.this, msg, 2);
                    }
                });
    }

    /**
     * Binds every view, routes most taps to onClick, and builds the agreement sentence with two
     * tappable document links.
     */
    private void initComponse() {
        needOffset = findViewById(R.id.need_offset);
        // Draws the form above the header and footer images so the raised form is not hidden
        // behind them.
        needOffset.bringToFront();

        forgotActivityImageSee = findViewById(R.id.forgot_activity_image_see);
        forgotActivityImageSee.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSee();
            }
        });

        userNameEdit = findViewById(R.id.login_activity_edit_username);
        passwordEdit = findViewById(R.id.login_activity_edit_password);
        ipLayout = findViewById(R.id.login_ip_layout);
        ipEdit = findViewById(R.id.login_ip);

        loginBtn = findViewById(R.id.login_btn);
        loginText = findViewById(R.id.login_textView);
        registerBtn = findViewById(R.id.login_activity_textView_register);

        headViewImage = findViewById(R.id.login_activity_image_topBg);
        footerViewImage = findViewById(R.id.login_activity_image_footer);
        logoImg = findViewById(R.id.login_activity_image_logo);

        iv_fingerpring = findViewById(R.id.iv_fingerpring);
        mDownloadNewVersionBtn = findViewById(R.id.download_new_version);
        // The download button stays hidden until a login attempt fails.
        mDownloadNewVersionBtn.setVisibility(View.GONE);

        mVersionName = findViewById(R.id.version_name);
        mVersionName.setVisibility(View.GONE);
        // The version label gets the app version plus a fixed build suffix but stays hidden.
        mVersionName.setText(AppUtil.getVersionName(this) + "(2501201350)");

        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        headViewImage.setOnClickListener(this);
        footerViewImage.setOnClickListener(this);
        logoImg.setOnClickListener(this);
        needOffset.setOnClickListener(this);
        iv_fingerpring.setOnClickListener(this);
        mDownloadNewVersionBtn.setOnClickListener(this);

        mPrivacyTv = findViewById(R.id.privacy_tv);
        mPrivacyCb = findViewById(R.id.privacy_cb);
        mPrivacyCb.setOnClickListener(this);
        mPrivacyCbLayout = findViewById(R.id.privacy_layout);
        mPrivacyCbLayout.setOnClickListener(this);

        // Builds the agreement text as plain text, a link span, a joining word and a second link
        // span; each span opens its page in the light web view.
        SpannableStringBuilder clickString = new SpannableStringBuilder();
        String string = "我已阅读并同意";
        clickString.append(string);
        String tip1 = "《示例-SaaS ERP用户协议》";
        SpannableString string1 = new SpannableString(tip1);
        string1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                RouterUtil.gotoLightWeb(AppLoginActivity.this,
                        "https://protocol.vendor.example/regUserAgreement");
            }


            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Link text is drawn in the blue text colour without underline, overriding the
                // default link look.
                ds.setColor(getResources().getColor(R.color.blue_text));
                ds.setUnderlineText(false);
            }
        }, 0, string1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        clickString.append(string1);
        String tip2 = "和";
        clickString.append(tip2);
        String tip3 = "《示例-隐私政策》";
        SpannableString string3 = new SpannableString(tip3);
        string3.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                RouterUtil.gotoLightWeb(AppLoginActivity.this,
                        "https://protocol.vendor.example/regPrivacy");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_text));
                ds.setUnderlineText(false);
            }
        }, 0, string3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        clickString.append(string3);


        mPrivacyTv.setText(clickString);
        // LinkMovementMethod is needed for ClickableSpan taps to reach onClick; without it the
        // links are inert.
        mPrivacyTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * If credentials were handed over under "UNAME", logs in at once. Otherwise it sets up the
     * fingerprint entry, fills the saved id and makes the keyboard's Done key submit.
     */
    private void initValue() {

        setAlpha();

        if (!StringUtil.isEmpty(JustSP.get().getString("UNAME", ""))) {
            autoLogin();
        } else {
            // Without the permission the fingerprint icon stays visible and mManager stays null;
            // checkBiometricPrompt repeats the permission check when tapped.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                mManager = BiometricPromptManager.from(this);
                if (!mManager.isBiometricPromptEnable()) {
                    iv_fingerpring.setVisibility(View.GONE);
                }
            }
            String lid = JustSP.get().getUserLid();
            if (!StringUtil.isEmpty(lid)) {
                String u_lid = URLDecoder.decode(lid);
                userNameEdit.setText(u_lid);
                // initValue runs before onCreate restores the saved mode, so the field still holds
                // its default true here. A saved id is therefore enough to offer the fingerprint
                // prompt.
                if (isAccountLoginMode) {
                    checkBiometricPrompt();
                }
            }

            passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // The listener consumes every editor action by returning true, but submits only when
            // isKeyEnter accepts it.
            passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {

                    if (isKeyEnter(keyCode, event)) {
                        loginPost();
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Taps are told apart by view identity, since this activity is the shared listener for
        // many views.
        if (view == mDownloadNewVersionBtn) {
            Uri uri = Uri.parse("https://app.vendor.example/sdrms/home/download/1");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (view == loginBtn) {
            playEnd();
            loginPost();
        } else if (view == registerBtn) {
            Intent intent = new Intent();
            intent.setClass(AppLoginActivity.this, AppRegisterActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_from_right,
                    R.anim.anim_to_left);
        } else if (view == logoImg || view == headViewImage) {
            // A hidden switch: six taps on the logo or header turn test mode on. startTime
            // disables both views during a lockout, so taps do not count then.
            clickCount++;
            if (clickCount == 6) {
                JustSP.get().updateIsTest(true);
                setSerUrl();
                setAlpha();
                clickCount = 0;
            }
        } else if (view == needOffset) {
            // Tapping the form background always returns to production mode and resets the tap
            // count.
            JustSP.get().updateIsTest(false);
            setSerUrl();
            setAlpha();
            clickCount = 0;
        } else if (view == iv_fingerpring) {
            checkBiometricPrompt();
        } else if (view == mPrivacyCb || view == mPrivacyCbLayout) {
            // The checkbox state is kept as the view's selected flag, which loginPost reads before
            // any login.
            mPrivacyCb.setSelected(!mPrivacyCb.isSelected());
        }
    }

    /**
     * Offers the fingerprint prompt when permission is granted and the manager reports it usable.
     * On success it loads the encrypted saved credentials and submits; the other callbacks do
     * nothing.
     */
    private void checkBiometricPrompt() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
            if (mManager == null) {
                mManager = BiometricPromptManager.from(this);
            }
            if (mManager.isBiometricPromptEnable()) {
                mManager.authenticate(new BiometricPromptManager.OnBiometricIdentifyCallback() {
                    @Override
                    public void onUsePassword() {

                    }

                    @Override
                    public void onSucceeded() {
                        JustSP.get().updateLoginFlag();
                        // After a code login these saved values are blank, so loginPost stops at
                        // the empty-account toast.
                        userNameEdit.setText(JustSP.get().getDecryptString("login_name_text"));
                        passwordEdit.setText(JustSP.get().getDecryptString("login_pwd_text"));
                        loginPost();
                    }

                    @Override
                    public void onFailed() {

                    }

                    @Override
                    public void onError(int code, String reason) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAlpha();

        // Restores a lockout in progress; for example, a saved 11 shows "11s" and continues
        // counting down from there.
        delayValue = mSharedPreferences.getInt("delayValue", 0);
        if (delayValue > 0) {
            startTime();
        } else {
            loginText.setVisibility(View.GONE);
        }
        // On first creation with handed-over credentials, initValue has already consumed and
        // removed "UNAME", so this call finds nothing and does not log in twice.
        autoLogin();
    }

    /**
     * "UNAME"/"UPWD" act as a one-time handoff. They are removed before the request so the login
     * runs once, and the app is forced into production with an empty saved root before the URL is
     * set again.
     */
    private void autoLogin() {
        if (!StringUtil.isEmpty(JustSP.get().getString("UNAME", ""))) {
            String uname = JustSP.get().getString("UNAME");
            String upwd = JustSP.get().getString("UPWD");

            JustSP.get().removeJustSetting("UNAME");
            JustSP.get().removeJustSetting("UPWD");

            JustSP.get().updateIsTest(false);
            JustSP.get().putString("URL_ROOT", "");
            setSerUrl();

            userNameEdit.setText(uname);
            passwordEdit.setText(upwd);

            loginPost();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("delayValue", delayValue);
        // commit writes synchronously, so the remaining lockout is on disk before the tick is
        // cancelled. The stored value is the one after the last decrement: after showing "12s", 11
        // is saved.
        editor.commit();

        // Stops pending ticks so the countdown does not run while the screen is not in front.
        handler.removeCallbacks(runnable);
    }

    /**
     * Locks the form: the login button is disabled and dimmed, and the logo and header stop
     * counting taps, until showDelayCount reaches zero.
     */
    private void startTime() {
        logoImg.setEnabled(false);
        headViewImage.setEnabled(false);
        loginText.setVisibility(View.VISIBLE);
        loginBtn.setEnabled(false);
        loginBtn.setAlpha(0.5f);

        showDelayCount();
    }

    /**
     * Shows the current value, then lowers it. From 30, the screen shows 30s down to 1s, one per
     * second, and the tick after delayValue reaches 0 enables the controls again.
     */
    private void showDelayCount() {
        if (delayValue > 0) {
            loginText.setText(delayValue + "s");
            delayValue--;

            handler.postDelayed(runnable, 1000);
        } else {
            logoImg.setEnabled(true);
            headViewImage.setEnabled(true);
            loginText.setVisibility(View.GONE);
            loginBtn.setEnabled(true);
            loginBtn.setAlpha(1f);
        }
    }


    /**
     * Toggles between clear and masked password and updates the eye icon to match.
     */
    private void changeSee() {
        see = !see;
        if (see) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            forgotActivityImageSee.setImageResource(R.drawable.erp_login_see);
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            forgotActivityImageSee.setImageResource(R.drawable.erp_login_nosee);
        }

        try {
            // Keeps the cursor at the end of the text after the display method changes; any error
            // from that is ignored.
            passwordEdit.setSelection(passwordEdit.length());
        } catch (Exception e) {

        }
    }

    /**
     * Code login against the web API: mobile, code and fixed client fields go under "data", with
     * an empty uid, posted with event id 10003.
     */
    private void loginWithCodeWebApi(String loginServer, final String mobile, String code) {
        JSONObject data = new JSONObject();
        JSONObject params = new JSONObject();
        data.put("mobile", mobile);
        data.put("verificationCode", code);
        data.put("fromBu", "jst-pda");
        data.put("isApi", true);
        data.put("appVer", "1");
        data.put("loginFrom", "Android");
        params.put("data", data);
        params.put("uid", "");

        JustRequestUtil.postWebapi(this, 10003,
                loginServer + "/webapi/UserApi/WebLogin/Verification", params, new HeaderDataListener<String>() {
                    @Override
                    public void onSuccess(int eventId, HeaderResponse<String> response) {
                        try {
                            // A non-zero code is a refusal reported inside a success callback; it
                            // shows the message without touching stored state or the error
                            // counter.
                            if (response.code != 0) {
                                showToast(response.msg);
                                return;
                            }
                            //删除缓存菜单数据
                            JustSP.get().removeJustSetting("key_merchant_menu");
                            // The mode is saved so the next visit opens on the code tab, and the
                            // cached menu is dropped so the new session reloads it.
                            JustSP.get().putString("isAccountLoginMode", "false");
                            JustSP.get().updateLoginFlag();

                            // Cookies are read from the raw response headers. initDomains also
                            // sets isShowReUpdatePwd, and saveUsername must run before the stored
                            // user id and name are read below.
                            List<String> cookies = response.headers.values("Set-Cookie");

                            List<CookieDomain> cookieDomainList = initDomains(cookies);
                            saveDomains(cookieDomainList);
                            saveUsername(cookieDomainList);
                            JSONObject returnValue = new JSONObject();
                            for (CookieDomain cookieDomain : cookieDomainList) {
                                // Builds ReturnValue from every cookie starting with "u_", using
                                // only the part before the first ";". For example, "u_id=42;
                                // path=/" gives u_id:"42"; "u_x=" gives one piece after split, so
                                // u_x:"". For "u_a=b=c" the value kept is "b".
                                if (cookieDomain.getValue().startsWith("u_")) {
                                    String s = cookieDomain.getValue().split(";")[0];
                                    String[] split = s.split("=");
                                    String key = split[0];
                                    String value = "";
                                    if (split.length != 1) {
                                        value = split[1];
                                    }
                                    returnValue.put(key, value);
                                }
                            }
                            JustSP.get().putString("ReturnValue", returnValue.toString());
                            JustSP.get().putEncryptString("login_mobile", mobile);
                            // Saved account credentials are blanked, so a later fingerprint login
                            // cannot reuse another account's password.
                            JustSP.get().putEncryptString("login_name_text", "");
                            JustSP.get().putEncryptString("login_pwd_text", "");

                            // Schedules the move to MainActivity 500 ms later; the analytics calls
                            // below run before it fires.
                            getRequestHost();
                            StatUtils.instance.login(JustSP.get().getUserID(), JustSP.get().getUserName(),
                                    JustSP.get().getUcoid(), JustSP.get().getUserCoName());
                            StatUtils.instance.setGlobalDomain(JustSP.get().getUrlRoot());
                            UMengEvent.loginEvent("phone");
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogJst.showError(AppLoginActivity.this, e, 4);
                        }
                    }

                    @Override
                    public void onFailure(int eventId, HeaderResponse<String> response) {
                        // A transport or server failure uses up one attempt; at zero the 30-second
                        // lockout starts.
                        errorCount--;
                        if (errorCount <= 0) {
                            delayValue = 30;
                            startTime();
                        }
                        if (StringUtil.isEmpty(response.msg)) {
                            DialogJst.showError(AppLoginActivity.this, "验证码错误!", 3);
                        } else {
                            DialogJst.showError(AppLoginActivity.this, response.msg, 3);
                        }
                        // After any failed attempt the download button becomes visible.
                        mDownloadNewVersionBtn.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Legacy code login: mobile and code go in the query string with an empty form map. The body
     * is parsed into CallResponse and IsSuccess decides the outcome.
     */
    private void loginWithCode(final String mobile, String code) {
        JustRequestUtil.postForm(this, MapiConfig.getUrlRoot() +
                        "/login.aspx?from=Android&method=VerificationCodeLogin&mobile=" +
                        mobile + "&verificationCode=" + code, new HashMap<String, Object>(), true,
                new RequestCallBack<Response>(true) {

                    @Override
                    public void onSuccess(Response response, String msg) {
                        DialogJst.stopLoading();
                        try {
                            ResponseBody body = response.body();
                            String responseStr = body.string();

                            // If parsing yields null, reading IsSuccess throws, and the catch
                            // below shows the error dialog.
                            CallResponse call = JSONObject.parseObject(responseStr, CallResponse.class);
                            if (!call.IsSuccess) {
                                ToastUtil.getInstance().showToast(call.Message);
                            } else {
                                JustSP.get().removeJustSetting("key_merchant_menu");
                                JustSP.get().putString("isAccountLoginMode", "false");
                                JustSP.get().updateLoginFlag();
                                List<CookieDomain> cookieDomainList = initDomains(response);
                                saveDomains(cookieDomainList);
                                saveUsername(cookieDomainList);
                                JustSP.get().putEncryptString("login_mobile", mobile);
                                JustSP.get().putEncryptString("login_name_text", "");
                                JustSP.get().putEncryptString("login_pwd_text", "");
                                // On this path ReturnValue comes from the server body, not from
                                // cookies as on the web API path.
                                JustSP.get().putString("ReturnValue", call.ReturnValue.toString());
                                // The per-user key is built from the user id that saveUsername has
                                // just stored, so this must stay after it.
                                JustSP.get().putString("cookie_app_sin" + JustSP.get().getUserID(), "");

                                // Posts runGo directly instead of calling getRequestHost, so
                                // "hit_gateway" is not written on this path.
                                mhandle.postDelayed(runGo, 500);
                                StatUtils.instance.login(JustSP.get().getUserID(), JustSP.get().getUserName(),
                                        JustSP.get().getUcoid(), JustSP.get().getUserCoName());
                                StatUtils.instance.setGlobalDomain(JustSP.get().getUrlRoot());
                                UMengEvent.loginEvent("phone");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogJst.showError(AppLoginActivity.this, e, 4);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.stopLoading();
                        errorCount--;
                        if (errorCount <= 0) {
                            delayValue = 30;
                            startTime();
                        }
                        if (StringUtil.isEmpty(msg)) {
                            DialogJst.showError(AppLoginActivity.this, "验证码错误!", 3);
                        } else {
                            DialogJst.showError(AppLoginActivity.this, msg, 3);
                        }
                        DialogJst.stopLoading();
                        mDownloadNewVersionBtn.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 判断网络地址
     */
    private boolean checkIp() {
        if (JustSP.get().getIsTest()) {
            String obj = ipEdit.getText().toString().trim();
            if (!StringUtil.isNotEmpty(obj)) {
                ToastUtil.getInstance().showToast("请输入host");
                return false;
            }
            if (!StringUtil.isURL(obj)) {
                ipEdit.requestFocus();
                ToastUtil.getInstance().showToast("请输入正确格式的网络地址");
                return false;
            }
            if (obj.endsWith("/")) {
                obj = obj.substring(0, obj.length() - 1);
            }
            // startsWith("http") also matches "https", so either scheme is kept as typed.
            if (!obj.startsWith("http")) {
                if (obj.contains(".portal.example")) {
                    MapiConfig.URL_ROOT = "https://" + obj;
                } else {
                    MapiConfig.URL_ROOT = "http://" + obj;
                }
            } else {
                MapiConfig.URL_ROOT = obj;
            }
        } else {
            MapiConfig.URL_ROOT = MapiConfig.URL_ROOT_PUBLIC;
        }

        JustSP.get().saveUrlRoot(MapiConfig.URL_ROOT);
        return true;
    }

    /**
     * Reads both fields and hides the keyboard before checking them, so error toasts are not
     * covered by the keyboard.
     */
    private void loginPost() {
        final String userName = userNameEdit.getText().toString();
        final String password = passwordEdit.getText().toString();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        if (StringUtil.isEmpty(userName)) {
            showToast("账号不能为空！");
            return;
        } else if (StringUtil.isEmpty(password)) {
            showToast(isAccountLoginMode ? "密码不能为空！" : "验证码不能为空！");
            return;
        }
        // Without consent, an agreement overlay is added to the content view and nothing is sent.
        // Confirming ticks the box and continues with the values captured before the overlay;
        // cancelling does nothing here.
        if (!mPrivacyCb.isSelected()) {
            ProtocolTipsView protocolTipsView = new ProtocolTipsView(this);
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            ViewGroup container = decorView.findViewById(android.R.id.content);
            container.addView(protocolTipsView);
            protocolTipsView.setOnActionListener(new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    mPrivacyCb.setSelected(true);
                    dispatchLogin(userName, password);
                }

                @Override
                public void onCancel() {
                }
            });
            return;
        }
        dispatchLogin(userName, password);

    }

    /**
     * Sends the request to the right endpoint for the current mode. All spaces are stripped from
     * both values first, so "138 0013 8000" is sent as "13800138000".
     */
    private void dispatchLogin(final String userName, final String password) {
        if (!isAccountLoginMode) {
            // Codes longer than six characters are rejected before any network call; the length
            // counted is the raw input, spaces included.
            if (password.length() > 6) {
                showToast("验证码不能超过6位数！");
                return;
            }
            // checkIp runs before the server choice because it updates MapiConfig.URL_ROOT, and a
            // false result aborts without a request.
            if (!checkIp()) {
                return;
            }
            String loginServer = MapiConfig.getSupportWebapi(MapiConfig.getUrlRoot());
            if (StringUtil.isNotEmpty(loginServer)) {
                loginServer = loginServer + "/erp";
                loginWithCodeWebApi(loginServer, userName.replaceAll(" ", ""), password.replaceAll(" ", ""));
            } else {
                loginWithCode(userName.replaceAll(" ", ""), password.replaceAll(" ", ""));
            }
        } else {
            if (!checkIp()) {
                return;
            }
            String loginServer = MapiConfig.getSupportWebapi(MapiConfig.getUrlRoot());
            if (StringUtil.isNotEmpty(loginServer)) {
                loginServer = loginServer + "/erp";
                loginWebApi(loginServer, userName.replaceAll(" ", ""), password.replaceAll(" ", ""));
            } else {
                login(userName.replaceAll(" ", ""), password.replaceAll(" ", ""));
            }
        }
    }

    /**
     * Entry point without an image code; an empty code is left out of the body.
     */
    private void loginWebApi(String loginServer, final String name, final String pwd) {
        loginWebApi(loginServer, name, pwd, "");
    }

    /**
     * Password login against the web API. It can call itself again with an image code when the
     * server asks for one.
     */
    private void loginWebApi(String loginServer, final String name, final String pwd,
                             String verifyCode) {

        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();
        data.put("account", name);
        data.put("password", pwd);
        data.put("isApi", true);
        data.put("appVer", "1");
        data.put("fromBu", "jst-pda");
        data.put("loginFrom", "Android");
        if (StringUtil.isNotEmpty(verifyCode)) {
            data.put("verifyCode", verifyCode);
        }
        params.put("data", data);
        params.put("ipAddress", "");
        params.put("uid", "");
        JustRequestUtil.postWebapi(this, loginServer + "/webapi/UserApi/WebLogin/Passport", params,
                new DataListener<LoginData>() {
                    @Override
                    public void onSuccess(int eventId, BaseResponse<LoginData> response) {
                        // 10003 means an image code is required: a dialog opens, and its callback
                        // retries this login with the same server, name, password and the entered
                        // code.
                        if (response.code == 10003) {
                            showToast(StringUtil.isEmpty(response.msg) ? "请输入验证码！" : response.msg);
                            imgVerDialog = new ImageVerifyDialog(AppLoginActivity.this, name);
                            imgVerDialog.show();
                            imgVerDialog.setOnCallback(new ImageVerifyDialog.OnCallback() {
                                @Override
                                public void onCallback(String code) {
                                    loginWebApi(loginServer, name, pwd, code);
                                }
                            });
                            return;
                        }
                        // 10004 resets the open image dialog; execution then carries on to the
                        // non-zero branch and shows the server message.
                        if (response.code == 10004 && imgVerDialog != null) {
                            imgVerDialog.reset();
                        }
                        if (response.code != 0) {
                            showToast(response.msg);
                            return;
                        }

                        // A missing body or a body message only triggers a toast; the login is
                        // still treated as successful below.
                        if (response.data == null || StringUtil.isNotEmpty(response.data.msg)) {
                            ToastUtil.getInstance().showToast(response.data == null ? "登录异常，请稍候再试" : response.data.msg);
                        }
                        JustSP.get().putString("isAccountLoginMode", "true");
                        JustSP.get().removeJustSetting("key_merchant_menu");
                        JustSP.get().updateLoginFlag();
                        // Name and password are stored encrypted so the fingerprint path can fill
                        // them in later.
                        JustSP.get().putEncryptString("login_name_text", name);
                        JustSP.get().putEncryptString("login_pwd_text", pwd);

                        // Unlike the cookie-based paths, this success path does not rebuild
                        // cookies or user fields here before moving on.
                        getRequestHost();
                        StatUtils.instance.login(JustSP.get().getUserID(), JustSP.get().getUserName(),
                                JustSP.get().getUcoid(), JustSP.get().getUserCoName());
                        StatUtils.instance.setGlobalDomain(JustSP.get().getUrlRoot());
                        UMengEvent.loginEvent("pwd");
                    }

                    @Override
                    public void onFailure(int eventId, BaseResponse<LoginData> response) {
                        // Same lockout rule as the other handlers; an empty message falls back to
                        // a fixed notice.
                        errorCount--;
                        if (errorCount <= 0) {
                            delayValue = 30;
                            startTime();
                        }
                        if (StringUtil.isEmpty(response.msg)) {
                            DialogJst.showError(AppLoginActivity.this,
                                    "密码输入错误多次,请到官网去验证密码!",
                                    3);
                        } else {
                            DialogJst.showError(AppLoginActivity.this, response.msg, 3);
                        }
                        mDownloadNewVersionBtn.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Main-thread handler and task used after a successful login. runGo is posted 500 ms after
     * success.
     */
    Handler mhandle = new Handler();
    Runnable runGo = new Runnable() {

        // Attaches company, host, device and version details to crash reports, then opens
        // MainActivity and closes the login screen.
        @Override
        public void run() {
            // 设备信息
            try {
                String handSetInfo = ("系统版本:Android ") + android.os.Build.VERSION.RELEASE + " | 手机品牌:" + android.os.Build.BRAND
                        + " | 手机型号:" + android.os.Build.MODEL + " | SDK版本:" + android.os.Build.VERSION.SDK + " | 手持模式:"
                        + ((JustSP.get().isPdaDevice() == true) ? "打开" : "关闭");
                String urlRoot = MapiConfig.getUrlRoot();
                CrashReport.putUserData(getApplicationContext(), "cname", JustSP.get().getUserCoName());
                // The host entry joins the current root with the saved "host_gi" and "host_env"
                // values written by saveUsername.
                CrashReport.putUserData(getApplicationContext(), "host",
                        urlRoot + "?_gi=" + JustSP.get().getString("host_gi") + "&env="
                                + JustSP.get().getString("host_env"));
                CrashReport.putUserData(getApplicationContext(), "handSetInfo", handSetInfo);
                CrashReport.putUserData(getApplicationContext(), "devid", DeviceIDUtil.getDeviceId());
                CrashReport.putUserData(getApplicationContext(), "appVersionName", AppUtil.getVersionName(getApplicationContext()) + "_2501201350");
                CrashReport.setUserId(DeviceIDUtil.getDeviceId());
            } catch (Throwable e) {
                // Any failure while gathering report data is only printed, so navigation still
                // happens.
                e.printStackTrace();
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // isShowReUpdatePwd is read now, after initDomains has set it for this login.
            bundle.putBoolean("isShowReUpdatePwd", isShowReUpdatePwd);
            bundle.putBoolean("isFromLogin", true);
            intent.putExtras(bundle);
            intent.setClass(AppLoginActivity.this, MainActivity.class);
            startActivity(intent);

            // Finishing removes the login screen from the back stack once the main screen has
            // started.
            AppLoginActivity.this.finish();
        }
    };

    /**
     * Schedules runGo after 500 ms and resets the stored "hit_gateway" flag to false.
     */
    private void getRequestHost() {
        mhandle.postDelayed(runGo, 500);
        JustSP.get().putBoolean("hit_gateway", false);
    }

    /**
     * Legacy password login. "login_id" and "password" are sent as form fields, and a non-empty
     * server message is toasted whether or not the login succeeded.
     */
    private void login(final String name, final String pwd) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("login_id", name);
        params.put("password", pwd);
        JustRequestUtil.postForm(this,
                MapiConfig.getUrlRoot() + "/login.aspx?from=Android",
                params, true,
                new RequestCallBack<Response>(true) {

                    @Override
                    public void onSuccess(Response response, String msg) {
                        try {
                            ResponseBody body = response.body();
                            String responseStr = body.string();

                            CallResponse call = JSONObject.parseObject(responseStr, CallResponse.class);
                            if (call != null && StringUtil.isNotEmpty(call.Message)) {
                                ToastUtil.getInstance().showToast(call.Message);
                            }
                            // A null parse result is treated as failure and handled by the error
                            // dialog below, not by an exception.
                            if (call != null && call.IsSuccess) {
                                // 这里登陆成功
                                JustSP.get().putString("isAccountLoginMode", "true");
                                JustSP.get().removeJustSetting("key_merchant_menu");
                                JustSP.get().updateLoginFlag();

                                // Same cookie handling as the web API code path: save the rows,
                                // update the user fields, then build ReturnValue from the "u_"
                                // cookies.
                                List<CookieDomain> cookieDomainList = initDomains(response);
                                saveDomains(cookieDomainList);
                                saveUsername(cookieDomainList);
                                JSONObject returnValue = new JSONObject();
                                for (CookieDomain cookieDomain : cookieDomainList) {
                                    if (cookieDomain.getValue().startsWith("u_")) {
                                        String s = cookieDomain.getValue().split(";")[0];
                                        String[] split = s.split("=");
                                        String key = split[0];
                                        String value = "";
                                        if (split.length != 1) {
                                            value = split[1];
                                        }
                                        returnValue.put(key, value);
                                    }
                                }
                                JustSP.get().putString("ReturnValue", returnValue.toString());
                                JustSP.get().putEncryptString("login_name_text", name);
                                JustSP.get().putEncryptString("login_pwd_text", pwd);
                                JustSP.get().putString("cookie_app_sin" + JustSP.get().getUserID(), "");

                                mhandle.postDelayed(runGo, 500);
                                StatUtils.instance.login(JustSP.get().getUserID(), JustSP.get().getUserName(),
                                        JustSP.get().getUcoid(), JustSP.get().getUserCoName());
                                StatUtils.instance.setGlobalDomain(JustSP.get().getUrlRoot());
                                UMengEvent.loginEvent("pwd");
                            } else {
                                // Shows the server message when there is one, otherwise a fixed
                                // fallback.
                                DialogJst.showError(AppLoginActivity.this,
                                        call != null && StringUtil.isNotEmpty(call.Message) ? call.Message : "登录异常，请稍候再试(nr)",
                                        3);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogJst.showError(AppLoginActivity.this, e, 4);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                        // Failures here count toward the same lockout as every other login path.
                        errorCount--;
                        if (errorCount <= 0) {
                            delayValue = 30;
                            startTime();
                        }
                        if (StringUtil.isEmpty(msg)) {
                            DialogJst.showError(AppLoginActivity.this,
                                    "密码输入错误多次,请到官网去验证密码!",
                                    3);
                        } else {
                            DialogJst.showError(AppLoginActivity.this, msg, 3);
                        }
                        mDownloadNewVersionBtn.setVisibility(View.VISIBLE);
                    }

                });
    }

    /**
     * Syncs the screen with test mode: shows the host row, dims the logo and fills in the saved
     * root if it is non-empty; production hides the row, clears it and restores the logo.
     */
    private void setAlpha() {
        if (JustSP.get().getIsTest()) {
            ipLayout.setVisibility(View.VISIBLE);
            logoImg.setAlpha(0.5f);
            String urlRoot = JustSP.get().getUrlRoot();
            if (!urlRoot.equals("")) {
                ipEdit.setText(urlRoot);
            }
        } else {
            ipLayout.setVisibility(View.GONE);
            ipEdit.setText("");
            logoImg.setAlpha(1f);
        }
    }

    /**
     * Replaces every stored CookieDomain row with this login's cookies. Database errors are only
     * printed, so login continues without them.
     */
    private void saveDomains(List<CookieDomain> cookieDomains) {
        DbUtils dbUtils = DbUtils.create(this);
        try {
            dbUtils.deleteAll(CookieDomain.class);
            dbUtils.saveAll(cookieDomains);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pulls user and host fields out of the raw cookie strings by substring matching; a later
     * match in the list overwrites an earlier one. u_id is kept as is, while the other fields are
     * URL-decoded.
     */
    private void saveUsername(List<CookieDomain> cookieDomains) {
        String u_name = "";
        String u_lid = "";
        String u_id = "";
        String u_co_name = "";
        String u_co_id = "";
        String u_gi = "";
        String u_env = "";

        for (CookieDomain cookieDomain : cookieDomains) {
            String value = cookieDomain.getValue();
            // Any cookie containing "_gi" is taken as the gateway value and skipped for the checks
            // below.
            if (value.contains("_gi")) {
                u_gi = CookieUtil.urlDeocde(filterValue(value));
                continue;
            }
            if (StringUtil.isEmpty(value)) {
                continue;
            }

            if (value.contains("u_lid")) {
                u_lid = CookieUtil.urlDeocde(filterValue(value));
            }
            if (value.contains("u_id")) {
                u_id = filterValue(value);
            }
            if (value.contains("u_co_name")) {
                u_co_name = CookieUtil.urlDeocde(filterValue(value));
            }
            if (value.contains("u_name")) {
                u_name = CookieUtil.urlDeocde(filterValue(value));
            }
            if (value.contains("u_co_id")) {
                u_co_id = CookieUtil.urlDeocde(filterValue(value));
            }
            if (value.contains("u_env")) {
                u_env = CookieUtil.urlDeocde(filterValue(value));
            }
        }

        // Writes the collected fields, even empty ones, then lets restHost choose the production
        // root from gi and env.
        JustSP.get().updateUserInfo(u_lid, u_id, u_co_name, u_name);
        JustSP.get().putString("ucoid", u_co_id);
        JustSP.get().putString("host_gi", u_gi);
        JustSP.get().putString("host_env", u_env);
        restHost(u_gi, u_env);
    }

    /**
     * Only in production mode. An integer gi of -1 or -2 picks a matching portal host, and any
     * other integer picks the default. A non-integer or empty gi falls back to env as the host's
     * first label, or to the default host when env is empty too.
     */
    private void restHost(String gi, String env) {
        if (!JustSP.get().getIsTest()) {
            if (!StringUtil.isEmpty(gi) && StringUtil.isInt(gi)) {
                int host = Integer.parseInt(gi);
                switch (host) {
                    case -1:
                        MapiConfig.URL_ROOT = "https://w.portal.example";
                        break;
                    case -2:
                        MapiConfig.URL_ROOT = "https://ww.portal.example";
                        break;
                    default:
                        MapiConfig.URL_ROOT = "https://www.portal.example";
                        break;
                }
            } else if (StringUtil.isNotEmpty(env)) {
                MapiConfig.URL_ROOT = "https://" + env + ".portal.example";
            } else {
                MapiConfig.URL_ROOT = "https://www.portal.example";
            }
            JustSP.get().saveUrlRoot(MapiConfig.URL_ROOT);
        }
    }

    /**
     * Wraps each Set-Cookie header from an OkHttp response, so the legacy paths can share the list
     * form below.
     */
    private List<CookieDomain> initDomains(Response responseInfo) {
        List<CookieDomain> coookiesList = new ArrayList<>();
        List<String> cookies = responseInfo.headers("Set-Cookie");
        for (String cookie : cookies) {
            CookieDomain cookieDomain = new CookieDomain();
            // The stored value keeps any leading spaces; only the u_pwd_valid check uses the
            // trimmed text.
            cookieDomain.setValue(cookie);
            cookie = cookie.trim();
            if (cookie.startsWith("u_pwd_valid")) {
                String[] attrs = cookie.split(";");
                String[] temp = attrs[0].split("=");
                // "u_pwd_valid=0; path=/" sets the flag to true; any other value, or no value,
                // sets it to false. If several such cookies arrive, the last one wins.
                if (temp.length > 1 && temp[1].equals("0")) {
                    isShowReUpdatePwd = true;
                } else {
                    isShowReUpdatePwd = false;
                }
            }
            coookiesList.add(cookieDomain);
        }
        return coookiesList;
    }

    /**
     * Same conversion for a header list taken from the web API response.
     */
    private List<CookieDomain> initDomains(List<String> cookies) {
        List<CookieDomain> coookiesList = new ArrayList<>();
        for (String cookie : cookies) {
            CookieDomain cookieDomain = new CookieDomain();
            cookieDomain.setValue(cookie);
            cookie = cookie.trim();
            if (cookie.startsWith("u_pwd_valid")) {
                String[] attrs = cookie.split(";");
                String[] temp = attrs[0].split("=");
                if (temp.length > 1 && temp[1].equals("0")) {
                    isShowReUpdatePwd = true;
                } else {
                    isShowReUpdatePwd = false;
                }
            }
            coookiesList.add(cookieDomain);
        }
        return coookiesList;
    }

    /**
     * Returns the value of the first name=value pair. For example, "u_id=42; path=/" gives "42";
     * "u_x=" or "a=b=c" gives "" because the split does not yield exactly two pieces; ";" gives ""
     * because the split result is empty.
     */
    private String filterValue(String value) {
        if (StringUtil.isEmpty(value)) {
            return "";
        }
        String[] values = value.split(";");
        if (values.length == 0) {
            return "";
        }
        String v1 = values[0];
        String[] v2 = v1.split("=");
        if (v2.length != 2) {
            return "";
        }
        return (v1.split("=")[1]);
    }

    /**
     * Time of the last back press that showed the exit hint; 0 until the first one.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first back press, or one more than 2000 ms after the last, only shows a hint and
            // records the time. A second press within 2000 ms finishes the screen and exits the
            // process through System.exit(0).
            if (System.currentTimeMillis() - exitTime > 2000) {
                showToast("再按一次退出示例!");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Back is always consumed here, so the default back handling never runs on this
            // screen.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
