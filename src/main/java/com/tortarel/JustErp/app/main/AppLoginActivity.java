/*
 * Runs the app's login screen in two modes, account with password or mobile with a verification
 * code, chosen by a radio group and remembered in settings. A successful login turns the
 * Set-Cookie headers into CookieDomain rows, saves them, pulls user fields into settings and may
 * pick a new server root from the _gi cookie. After 500 ms it opens MainActivity and finishes this
 * screen. Failed attempts count down errorCount, and at zero a 30-second lockout ticks once per
 * second through handler. The remaining seconds are kept in a private preferences file across
 * pause and resume. Six taps on the logo or header turn on test mode with an editable host, and a
 * tap on the form area turns it off.
 */
package com.tortarel.JustErp.app.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.main.customView.CountDownButton;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.storage.internet.JsonHrhander;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.LogDb;
import com.tortarel.JustErp.lib.logic.util.CookieUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.HttpUtil;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nestia.biometriclib.BiometricPromptManager;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class AppLoginActivity extends MainBaseActivity {

    private LinearLayout needOffset;
    private ImageView forgotActivityImageSee;
    private EditText userNameEdit;
    private EditText passwordEdit;
    private SharedPreferences mSharedPreferences;
    private CountDownButton codeBtn;
    private RadioGroup loginTypeGroup;
    private ImageView accountImg;
    private ImageView lockImg;
    /**
     * Flipped only by changeSee; false means the password field is masked and the closed-eye icon
     * is shown.
     */
    private boolean see = false; // 是否显示
    private LinearLayout ipLayout;
    private EditText ipEdit;
    /**
     * Taps on either the logo or the header image count toward the same total, and it is reset to
     * 0 when test mode is switched on or off.
     */
    private int clickCount = 0; // 点击LOGO计数，连击6次切换测试环境
    private View loginBtn, registerBtn, findPwdBtn;
    private ImageView headViewImage, footerViewImage, logoImg, iv_fingerpring;
    private TextView loginText;
    /**
     * Seconds of lockout left. showDelayCount lowers it once per tick, onPause saves it and
     * onResume reads it back, so leaving the screen does not cancel a lockout.
     */
    private int delayValue = 0; // 延迟时间
    /**
     * Failed logins allowed before a lockout, shared by both login modes. Nothing raises it again,
     * so once it reaches 0 every later failure starts a new 30-second lockout.
     */
    private int errorCount = 4;
    /**
     * Set by initDomains from a u_pwd_valid cookie equal to "0", then passed to MainActivity by
     * runGo.
     */
    private boolean isShowReUpdatePwd = false;

    /**
     * true selects account/password login and false selects mobile/code login. loginPost, the text
     * watcher and switchLoginLayout all branch on it.
     */
    public boolean isAccountLoginMode = true;
    /**
     * Text typed in each mode is kept apart so that switching modes puts back what the user typed
     * for that mode.
     */
    private String loginMobile = "";
    private String loginAccount = "";
    private LoginStyleManager loginStyleManager;
    /**
     * Created only in initValue, and only when fingerprint permission is granted and no auto-login
     * runs; it stays null otherwise, which checkBiometricPrompt checks for.
     */
    private BiometricPromptManager mManager;

    /**
     * One listener serves every clickable view and tells them apart by object identity, so each
     * view must be assigned in initComponse before it is compared here.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == loginBtn) {
                playEnd();
                loginPost();
            } else if (view == registerBtn) {
                Intent intent = new Intent();
                intent.setClass(AppLoginActivity.this, AppRegisterActivity.class);
                AppLoginActivity.this.startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (view == findPwdBtn) {
                Intent intent = new Intent();
                intent.setClass(AppLoginActivity.this, AppForgotActivity.class);
                AppLoginActivity.this.startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (view == logoImg || view == headViewImage) {
                // When the sixth tap arrives, test mode is turned on, the server root is
                // refreshed, and setAlpha shows the host field.
                clickCount++;
                if (clickCount == 6) {
                    mSp.updateIsTest(true);
                    setSerUrl();
                    setAlpha();
                    clickCount = 0;
                }
            } else if (view == needOffset) {
                // Tapping the form container turns test mode off at once, with no tap count.
                mSp.updateIsTest(false);
                setSerUrl();
                setAlpha();
                clickCount = 0;
            } else if (view == iv_fingerpring) {
                checkBiometricPrompt();
            }
        }
    };

    /**
     * runnable calls showDelayCount, which posts runnable again every second until delayValue runs
     * out. onPause removes it so the countdown stops while the screen is hidden.
     */
    private Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        public void run() {
            showDelayCount();
        }
    };

    Handler mhandle = new Handler();
    /**
     * Posted 500 ms after a successful login. finish() removes the login screen, so going back
     * from MainActivity does not land here.
     */
    Runnable runGo = new Runnable() {
        public void run() {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowReUpdatePwd", isShowReUpdatePwd);
            bundle.putBoolean("isFromLogin", true);
            intent.putExtras(bundle);
            intent.setClass(AppLoginActivity.this, MainActivity.class);
            startActivity(intent);
            AppLoginActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set when the base class's
        // onCreate runs.
        isShowStatuBar = false;
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this must
        // stay above the layout choice.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A layout is chosen for a fixed date window; outside it, or if the dates fail to parse,
        // the default layout is used.
        if (isBetweentSinglesDay()) {
            setContentView(R.layout.activity_app_login_1111);
        } else {
            setContentView(R.layout.activity_app_login);
        }

        // initComponse has to run first because initValue uses its views. initValue may already
        // start a login before the later listeners and codeBtn are set up.
        initComponse();
        initValue();
        /**
         * 注销信鸽推送
         */
        XGPushManager.unregisterPush(this);
        // Errors while setting up the log database are ignored, so a failure there cannot stop the
        // screen from opening.
        try {// 初始化日志收集
            LogDb.INSTANCE.Init(this.getApplicationContext());
        } catch (Exception e) {
        }

        // 监听键盘显示与隐藏，从而移动整个框架，防止输入框被遮挡
        SystemUtil.addOnSoftKeyBoardVisibleListener(this, new SystemUtil.OnSoftKeyBoardVisibleListener() {
            @Override
            public void onSoftKeyBoardVisible(boolean visible) {
                // When the keyboard appears, the form moves up by a fifth of its height over 300
                // ms, and it moves back when the keyboard hides. For example, top 100 and height
                // 500 move it from 100 to 0.
                int top = needOffset.getTop();
                int needOffsetH = needOffset.getHeight();
                // 平移动画
                if (visible) {
                    Animator.translate(needOffset, 0, 0, top, top - (needOffsetH / 5), 300);
                } else {
                    Animator.translate(needOffset, 0, 0, top - (needOffsetH / 5), top, 300);
                }
            }
        });
        // These three settings are cleared each time the screen is created.
        mSp.addJustSetting("sp_nhkd", "");
        mSp.addJustSetting("sp_pfkd", "");
        mSp.addJustSetting("sp_diaobo", "");
        // This private file holds only delayValue in this class, written in onPause and read in
        // onResume.
        mSharedPreferences = getSharedPreferences("jst_cache", Context.MODE_PRIVATE);

        // 初始化数据
        loginTypeGroup = (RadioGroup) findViewById(R.id.group_login_type);
        loginTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the account button selects account mode; any other checked id means code
                // mode.
                isAccountLoginMode = checkedId == R.id.rbtn_account;
                switchLoginLayout();
            }
        });
        accountImg = (ImageView) findViewById(R.id.iv_account);
        lockImg = (ImageView) findViewById(R.id.iv_lock);
        codeBtn = (CountDownButton) findViewById(R.id.btn_code);
        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code request uses the same username field, which holds the phone number in
                // code mode, and refuses an empty number.
                String mobile = userNameEdit.getText().toString();
                if (StringUtil.isEmpty(mobile)) {
                    showToast("请输入手机号");
                    return;
                }
                getLoginCode();
            }
        });

        // Restores the mobile number saved after the last successful code login, so code mode
        // opens filled in.
        String loginMobile = mSp.getJustSetting("login_mobile");
        if (!StringUtil.isEmpty(loginMobile)) {
            this.loginMobile = loginMobile;
        }

        //记录用户名
        userNameEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                if (isAccountLoginMode)
                    loginAccount = userNameEdit.getText().toString();
                else
                    AppLoginActivity.this.loginMobile = userNameEdit.getText().toString();
            }
        });

        // This local shadows the field. Only a stored value equal to "false", ignoring case,
        // selects code mode; an empty or any other value keeps account mode. loginWithCode and
        // loginPost write it on success.
        String isAccountLoginMode = mSp.getJustSetting("isAccountLoginMode");
        if (!StringUtil.isEmpty(isAccountLoginMode)) {
            if (isAccountLoginMode.equalsIgnoreCase("false")) {
                this.isAccountLoginMode = false;
            }
        }
        // When check changes the selection, the listener above runs switchLoginLayout, so this
        // call must come after accountImg, lockImg and codeBtn are looked up.
        loginTypeGroup.check(this.isAccountLoginMode ? R.id.rbtn_account : R.id.rbtn_code);
    }

    /**
     * Changes icons, hints, input type and masking to match isAccountLoginMode, then fills the
     * username field. In code mode the password field shows plain text, because it holds a
     * verification code.
     */
    private void switchLoginLayout() {
        // 显示或隐藏图标
        accountImg.setVisibility(isAccountLoginMode ? View.VISIBLE : View.GONE);
        lockImg.setVisibility(isAccountLoginMode ? View.VISIBLE : View.GONE);
        forgotActivityImageSee.setVisibility(isAccountLoginMode ? View.VISIBLE : View.GONE);
        codeBtn.setVisibility(isAccountLoginMode ? View.GONE : View.VISIBLE);

        // 修改提示文字
        userNameEdit.setHint(isAccountLoginMode ? "请输入ERP帐号" : "请输入手机号码");
        userNameEdit.setInputType(isAccountLoginMode ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);
        passwordEdit.setHint(isAccountLoginMode ? "请输入登录密码" : "请输入验证码");
        // 登录密码框：密文、验证码：明文
        passwordEdit.setTransformationMethod(isAccountLoginMode ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());

        // 设置已输入文字
        if (isAccountLoginMode) {
            // In account mode a saved lid, URL-decoded, takes priority over anything typed. The
            // typed loginAccount is restored only when no lid is saved.
            String lid = mSp.getUserLid();
            if (!StringUtil.isEmpty(lid)) {
                if (isAccountLoginMode) {
                    lid = URLDecoder.decode(lid);
                    userNameEdit.setText(lid);
                }
            } else {
                userNameEdit.setText(loginAccount);
            }
        } else {
            userNameEdit.setText(loginMobile);
        }
        // Called again so the test host field stays in step with the current test flag.
        setAlpha();
    }

    /**
     * Picks the server root the same way loginPost does, then asks for a verification code for the
     * typed number. On success the button starts its countdown; on failure an error dialog is
     * shown.
     */
    private void getLoginCode() {
        if (mSp.getIsTest()) {
            String url_root_test = ipEdit.getText().toString();

            // In test mode with an empty host field, URL_ROOT keeps whatever value it already
            // holds.
            if (!StringUtil.isEmpty(url_root_test)) {
                url_root_test = url_root_test.trim();
                if (url_root_test.contains("shenzhen")) {
                    MapiConfig.URL_ROOT = "https://" + url_root_test;
                    MapiConfig.URL_ROOT_TEST = "https://" + url_root_test;
                } else {
                    MapiConfig.URL_ROOT = "http://" + url_root_test;
                    MapiConfig.URL_ROOT_TEST = "http://" + url_root_test;
                }
            }
        } else {
            String urlroot = "https://www.erp321.com";
            MapiConfig.URL_ROOT = urlroot;
        }
        String url = "/login.aspx?from=Android&method=SendVerificationCode"
                + "&mobile=" + userNameEdit.getText().toString() + "#isAllowReturnValue=true";
        JustRequestUtil.post(AppLoginActivity.this, url, "", new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                showToast(msg);
                codeBtn.start();
            }

            @Override
            public void onFailure(int ret, String msg) {
                DialogJst.showError(AppLoginActivity.this, msg, 2);
            }
        });
    }

    /**
     * Looks up every view this class uses and attaches btnClick to each clickable one.
     * bringToFront makes the form draw above its sibling views.
     */
    private void initComponse() {
        needOffset = (LinearLayout) findViewById(R.id.need_offset);
        needOffset.bringToFront();
        forgotActivityImageSee = (ImageView) findViewById(R.id.forgot_activity_image_see);
        forgotActivityImageSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSee();
            }
        });
        userNameEdit = (EditText) findViewById(R.id.login_activity_edit_username);
        passwordEdit = (EditText) findViewById(R.id.login_activity_edit_password);
        ipLayout = (LinearLayout) findViewById(R.id.login_ip_layout);
        ipEdit = (EditText) findViewById(R.id.login_ip);
        loginBtn = findViewById(R.id.login_btn);
        loginText = (TextView) findViewById(R.id.login_textView);
        registerBtn = findViewById(R.id.login_activity_textView_register);
        findPwdBtn = findViewById(R.id.login_activity_textView_forgot);
        findPwdBtn.setVisibility(View.VISIBLE);
        headViewImage = (ImageView) findViewById(R.id.login_activity_image_topBg);
        footerViewImage = (ImageView) findViewById(R.id.login_activity_image_footer);
        logoImg = (ImageView) findViewById(R.id.login_activity_image_logo);
        iv_fingerpring = (ImageView) findViewById(R.id.iv_fingerpring);
        loginBtn.setOnClickListener(btnClick);
        registerBtn.setOnClickListener(btnClick);
        findPwdBtn.setOnClickListener(btnClick);
        headViewImage.setOnClickListener(btnClick);
        footerViewImage.setOnClickListener(btnClick);
        logoImg.setOnClickListener(btnClick);
        needOffset.setOnClickListener(btnClick);
        iv_fingerpring.setOnClickListener(btnClick);

    }

    /**
     * If stored auto-login credentials exist, it logs in and skips the rest, so the fingerprint
     * setup and the Enter-key listener are not installed on that path.
     */
    private void initValue() {
        setAlpha();
        String userName = mSp.getJustSetting("UNAME", "");
        if (!StringUtil.isEmpty(userName)) {// 用户名不为空，则进来自动登录
            autoLogin();
        } else {
            if (ContextCompat.checkSelfPermission(AppLoginActivity.this
                    , Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                mManager = BiometricPromptManager.from(this);
                if (!mManager.isBiometricPromptEnable()) {
                    // The fingerprint icon is hidden only when the manager reports biometrics
                    // unavailable. Without the permission the icon stays visible, but tapping it
                    // does nothing.
                    iv_fingerpring.setVisibility(View.GONE);
                }
            }

            String lid = mSp.getUserLid();
            if (!StringUtil.isEmpty(lid)) {
                lid = URLDecoder.decode(lid);
                userNameEdit.setText(lid);
                // At this point isAccountLoginMode still holds its initial true, because onCreate
                // reads the saved mode only later, so the prompt appears whenever a lid is saved.
                if (isAccountLoginMode) {
                    checkBiometricPrompt();
                }
            }
            // 实现输入框enter键监听
            passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (isKeyEnter(actionId, event)) {
                        // 判断是否是文本编辑框回车。
                        loginPost();
                    }
                    // Returning true consumes every editor action on the password field, whether
                    // or not it led to a login.
                    return true;
                }
            });
        }
    }

    /**
     * After a successful fingerprint check, fills in the credentials saved encrypted by the last
     * account login and submits them. The other callbacks do nothing, so the user stays on the
     * form. After a code login those saved values are empty strings, so loginPost stops at its
     * empty-account check.
     */
    private void checkBiometricPrompt() { //指纹登录
        if (ContextCompat.checkSelfPermission(AppLoginActivity.this
                , Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
            if (mManager != null && mManager.isBiometricPromptEnable()) {
                mManager.authenticate(new BiometricPromptManager.OnBiometricIdentifyCallback() {
                    @Override
                    public void onUsePassword() {

                    }

                    @Override
                    public void onSucceeded() {
                        mSp.updateLoginFlag();
                        userNameEdit.setText(mSp.getDecryptString("login_name_text"));
                        passwordEdit.setText(mSp.getDecryptString("login_pwd_text"));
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
        // Defaults to 0 when nothing is saved, which hides the countdown label.
        delayValue = mSharedPreferences.getInt("delayValue", 0);
        if (delayValue > 0) {
            startTime();
        } else {
            loginText.setVisibility(View.GONE);
        }
        // 注册activity时会传入上下文引用。
        StatService.onResume(this);
        // Also runs on the first resume after onCreate. autoLogin deletes the credentials it uses,
        // so this only logs in again if they were stored anew.
        autoLogin();
    }

    /**
     * Uses the stored UNAME/UPWD pair once: both are removed before the request. Test mode is
     * forced off and the saved URL_ROOT is cleared before the root is set up. The request follows
     * the current login mode.
     */
    private void autoLogin() {
        String userName = mSp.getJustSetting("UNAME", "");
        if (!StringUtil.isEmpty(userName)) {// 用户名不为空，则进来自动登录
            userName = mSp.getJustSetting("UNAME");
            String pwd = mSp.getJustSetting("UPWD");
            mSp.removeJustSetting("UNAME");
            mSp.removeJustSetting("UPWD");
            mSp.updateIsTest(false);
            mSp.addJustSetting("URL_ROOT", "");
            setSerUrl();
            userNameEdit.setText(userName);
            passwordEdit.setText(pwd);
            loginPost();// 自动登录
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("delayValue", delayValue);
        // commit writes at once, so the remaining lockout is saved even if the process ends while
        // paused.
        editor.commit();
        handler.removeCallbacks(runnable);
        // 当前页面时间统计
        StatService.onPause(this);
    }

    /**
     * 开始延迟计时（一般为30s）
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
     * Shows the current value and then lowers it. Starting from 30, it shows 30s down to 1s over
     * about 30 seconds, and the next tick, at 0, re-enables the controls and hides the label.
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
            loginBtn.setAlpha(1);
        }
    }

    /**
     * 是否显示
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
            // Changing the transformation method can move the cursor, so it is put back at the
            // end. Any exception here is ignored.
            passwordEdit.setSelection(passwordEdit.length());
        } catch (Exception e) {
        }
    }

    /**
     * 验证码登录
     */
    private void loginWithCode(final String mobile, String pwd) {
        DialogJst.startLoading(this);
        String url = "/login.aspx?from=Android&&method=VerificationCodeLogin&mobile=" + mobile + "&verificationCode=" + pwd;
        HttpUtil.post(this, url, new TreeMap<String, String>(), new JsonHrhander() {


            @Override
            public void onFinish() {
                stopLoading();
            }

            @Override
            public void onFailure(String ret, String msg) {
                errorCount--;
                if (errorCount <= 0) {
                    delayValue = 30;
                    startTime();
                }
                // An empty server message falls back to a fixed error text.
                if (StringUtil.isEmpty(msg)) {
                    DialogJst.showError(AppLoginActivity.this, "验证码错误!", 3);
                } else {
                    DialogJst.showError(AppLoginActivity.this, msg, 3);
                }
                DialogJst.stopLoading();
            }

            @Override
            public void onSuccess(CallResponse response, HttpResponse httpResponse) {
                DialogJst.stopLoading();
                // Saves code mode as the mode to restore on the next launch.
                mSp.addJustSetting("isAccountLoginMode", "false");
                try {
                    mSp.updateLoginFlag();
                    List<CookieDomain> list = initDomains(httpResponse);
                    saveDomains(list);
                    saveUsername(list);

                    mSp.addJustSetting("login_mobile", mobile);
                    mSp.putEncryptString("login_name_text", "");
                    mSp.putEncryptString("login_pwd_text", "");

                    // The root is stored after saveUsername, so it reflects any server switch made
                    // by restHost from the _gi cookie.
                    String test_ip = StringUtil.urlClearHttp(MapiConfig.URL_ROOT);
                    mSp.addJustSetting("test_ip", test_ip);
                    mhandle.postDelayed(runGo, 500);
                    // 初始化临时返回值
                    mSp.addJustSetting("ReturnValue", response.ReturnValue.toString());
                } catch (Exception exception) {
                    exception.printStackTrace();
                    DialogJst.showError(AppLoginActivity.this, exception, 4);
                }
            }
        });
    }

    /**
     * 用户登录
     */
    private void loginPost() {
        final String userName = userNameEdit.getText().toString();
        final String pwd = passwordEdit.getText().toString();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0); // 强制隐藏键盘
        // 数据验证
        if (StringUtil.isEmpty(userName)) {
            showToast("账号不能为空！");
            return;
        }
        if (StringUtil.isEmpty(pwd)) {
            showToast(isAccountLoginMode ? "密码不能为空！" : "验证码不能为空！");
            return;
        }

        if (!isAccountLoginMode) {
            loginWithCode(userName, pwd);
            return;
        }

        // Chooses the server root before the request. Outside test mode the fixed production root
        // replaces any earlier value.
        if (mSp.getIsTest()) {
            String url_root_test = ipEdit.getText().toString();

            if (!StringUtil.isEmpty(url_root_test)) {
                url_root_test = url_root_test.trim();
                if (url_root_test.contains("shenzhen")) {
                    MapiConfig.URL_ROOT = "https://" + url_root_test;
                    MapiConfig.URL_ROOT_TEST = "https://" + url_root_test;
                } else {
                    MapiConfig.URL_ROOT = "http://" + url_root_test;
                    MapiConfig.URL_ROOT_TEST = "http://" + url_root_test;
                }
            }
        } else {
            String urlroot = "https://www.erp321.com";
            MapiConfig.URL_ROOT = urlroot;
        }
        startLoading();
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("login_id", userName);
        treeMap.put("password", pwd);
        HttpUtil.post(this, "/login.aspx?from=Android", treeMap, new JsonHrhander() {
            @Override
            public void onFinish() {
                stopLoading();
            }

            @Override
            public void onFailure(String ret, String msg) {
                errorCount--;
                if (errorCount <= 0) {
                    delayValue = 30;
                    startTime();
                }
                if (StringUtil.isEmpty(msg)) {
                    DialogJst.showError(AppLoginActivity.this, "密码输入错误多次,请到官网去验证密码!", 3);
                } else {
                    DialogJst.showError(AppLoginActivity.this, msg, 3);
                }
            }

            @Override
            public void onSuccess(CallResponse response, HttpResponse httpResponse) {
                // Saves account mode as the mode to restore on the next launch.
                mSp.addJustSetting("isAccountLoginMode", "true");
                try {
                    mSp.updateLoginFlag();
                    List<CookieDomain> list = initDomains(httpResponse);
                    saveDomains(list);
                    saveUsername(list);
                    JSONObject js = new JSONObject();
                    // Builds ReturnValue from cookies whose names begin with "u_". For example,
                    // "u_name=abc; path=/" becomes {"u_name":"abc"}. "u_x=" splits to one element
                    // and gives "". "a=b=c" keeps only "b".
                    for (CookieDomain domain : list) {
                        if (domain.getValue().startsWith("u_")) {
                            String val = domain.getValue();
                            val = val.split(";")[0];
                            String[] valList = val.split("=");
                            js.put(valList[0], valList.length == 1 ? "" : valList[1]);
                        }
                    }
                    mSp.addJustSetting("ReturnValue", js.toString()); // 初始化临时返回值
                    // Stored encrypted so that a later fingerprint login can fill in and resend
                    // these values.
                    mSp.putEncryptString("login_name_text", userName);
                    mSp.putEncryptString("login_pwd_text", pwd);
                    String test_ip = StringUtil.urlClearHttp(MapiConfig.URL_ROOT);
                    mSp.addJustSetting("test_ip", test_ip);
                    mhandle.postDelayed(runGo, 500);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    DialogJst.showError(AppLoginActivity.this, exception, 4);
                }
            }
        });
    }

    /**
     * 设置透明度
     */
    private void setAlpha() {
        if (mSp.getIsTest()) {
            ipLayout.setVisibility(View.VISIBLE);
            logoImg.setAlpha(0.5f);
            String test_ip = mSp.getJustSetting("test_ip");
            if (!test_ip.equals("")) {
                test_ip = test_ip.replace("http://", "");
                test_ip = test_ip.replace("https://", "");
                ipEdit.setText(test_ip);
            }
        } else {
            ipLayout.setVisibility(View.GONE);
            ipEdit.setText("");
            logoImg.setAlpha(1f);
        }
        MapiConfig.isTest(mSp.getIsTest());
    }

    /**
     * 把cookies存入数据库
     *
     * @param list
     */
    private void saveDomains(List<CookieDomain> list) {
        DbUtils dbUtils = DbUtils.create(this);
        try {
            // 删除cookieDomain表原有的数据，避免之前的数据进入list
            dbUtils.deleteAll(CookieDomain.class);
            dbUtils.saveAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存用户信息至SharedPreferences，包括lid、用户id、企业名称、用户名称、企业编号
     */
    private void saveUsername(List<CookieDomain> list) {
        String lid = "", u_id = "", u_co_name = "", u_name = "", u_co_id = "", _gi = "";
        for (CookieDomain item : list) {
            String value = item.getValue();
            if (value.contains("_gi")) {
                _gi = CookieUtil.urlDeocde(this.filterValue(value));
                continue;
            }
            if (StringUtil.isEmpty(value)) {
                continue;
            }
            if (value.contains("u_lid")) {
                lid = CookieUtil.urlDeocde(this.filterValue(value));
            }
            if (value.contains("u_id")) {
                u_id = filterValue(value);
            }
            if (value.contains("u_co_name")) {
                u_co_name = CookieUtil.urlDeocde(this.filterValue(value));
            }
            if (value.contains("u_name")) {
                u_name = CookieUtil.urlDeocde(this.filterValue(value));
            }
            if (value.contains("u_co_id")) {
                u_co_id = CookieUtil.urlDeocde(this.filterValue(value));
            }
        }
        mSp.updateUserInfo(lid, u_id, u_co_name, u_name);
        // 存入企业编号
        mSp.addJustSetting("ucoid", u_co_id);// 编号
        // Runs last so the server root is chosen from _gi after the user info is stored.
        restHost(_gi);
    }

    /**
     * 根据_gi设置服务器地址，并保存URL_ROOT
     *
     * @param _gi
     */
    private void restHost(String _gi) {
        if (!mSp.getIsTest()) {
            if (!StringUtil.isEmpty(_gi)) {
                // 不为空时拼接地址
                if (isNumber(_gi)) {
                    // 纯数字
                    if (_gi.equals("9999")) {// vip服务器
                        MapiConfig.URL_ROOT = "https://vip.erp321.com";
                    } else {
                        int gi = Integer.parseInt(_gi);
                        if (gi >= 0) {
                            MapiConfig.URL_ROOT = "https://w" + gi + ".erp321.com";
                        } else {
                            switch (gi) {
                                case -1:
                                    MapiConfig.URL_ROOT = "https://w.erp321.com";
                                    break;
                                case -2:
                                    MapiConfig.URL_ROOT = "https://ww.erp321.com";
                                    break;
                            }
                        }
                    }
                }
            }
        }
        mSp.addJustSetting("URL_ROOT", MapiConfig.URL_ROOT);
    }

    /**
     * 判断字符串是否为纯数字
     */
    private boolean isNumber(String _gi) {
        boolean isNumber = false;
        try {
            Integer.parseInt(_gi);
            isNumber = true;
        } catch (Exception exception) {

        }
        return isNumber;
    }

    /**
     * 初始化domain
     *
     * @param httpResponse
     * @return
     */
    private List<CookieDomain> initDomains(HttpResponse httpResponse) {
        List<CookieDomain> list = new ArrayList<CookieDomain>();
        Header[] headers = httpResponse.getHeaders("Set-Cookie");
        for (Header header : headers) {
            CookieDomain domain = new CookieDomain();
            domain.setValue(header.getValue());
            String headValue = header.getValue().trim();

            // u_pwd_valid为0时提示重新修改密码
            if (headValue.startsWith("u_pwd_valid")) {
                if (filterValue(headValue).equals("0")) {
                    isShowReUpdatePwd = true;
                } else {
                    isShowReUpdatePwd = false;
                }
            }

            list.add(domain);
        }
        return list;
    }

    /**
     * Returns the value of the first name=value pair. "a=1; path=/" gives "1", while "a=",
     * "a=b=c", ";" and empty input all give "".
     */
    private String filterValue(String value) {
        if (!StringUtil.isEmpty(value)) {
            String[] arr = value.split(";");
            if (arr.length != 0) {
                String[] a = arr[0].split("=");
                if (a.length != 2) {
                    return "";
                }
                return arr[0].split("=")[1];
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Time of the last Back press that showed the exit hint; 0 means none yet.
     */
    private long exitTime = 0;

    /**
     * The first Back press only shows a hint. A second press within 2000 ms closes every tracked
     * activity. Returning true stops the default Back action from closing this screen alone.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                showToast("再按一次退出聚水潭!");
                exitTime = System.currentTimeMillis();
            } else {
                ActivityManagerTool.getActivityManager().exit();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 判断当前时间是否双11时间范围
     */
    private boolean isBetweentSinglesDay() {
        boolean isCurrentActivityTime = false;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date now = new Date();
            Date beginDate = simpleDateFormat.parse("2019-11-04");
            Date endDate = simpleDateFormat.parse("2019-11-18");
            long beforeTime = beginDate.getTime();
            long afterTime = endDate.getTime();
            long currentTime = now.getTime();
            isCurrentActivityTime = (currentTime >= beforeTime && currentTime <= afterTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCurrentActivityTime;
    }
}
