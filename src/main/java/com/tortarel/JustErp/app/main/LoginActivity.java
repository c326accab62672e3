/*
 * Shows a login form, checks that account and password are filled in, and posts them to the
 * server's login endpoint. On success, the Set-Cookie headers go through initDomains, saveDomains
 * and saveUsername in that order. They become database rows and user fields in mSp, and
 * MainActivity is started after a short delay. initDomains also sets isShowReUpdatePwd, which
 * runGo passes on to MainActivity. Six logo taps turn on a test mode that shows an address field
 * and rewrites MapiConfig.URL_ROOT, and a background tap turns it off.
 */
package com.tortarel.JustErp.app.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.storage.internet.JsonHrhander;
import com.tortarel.JustErp.lib.logic.util.CookieUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.HttpUtil;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * 登陆
 */
public class LoginActivity extends MainBaseActivity {

    private View loginBtn, registerBtn, findPwdBtn, bgView;

    private EditText userNameEdit, passwordEdit, ipEdit;
    /**
     * Logo taps counted toward test mode; reset to 0 when it reaches six or when the background is
     * tapped.
     */
    private int clickCount = 0;
    private ImageView pwdReadImg, logoImg;
    /**
     * Set only by initDomains from a u_pwd_valid cookie; keeps its previous value when no such
     * cookie arrives.
     */
    private boolean isShowReUpdatePwd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Views must be bound before initValue, because setAlpha there uses logoImg.
        initComponse();
        initValue();
        // Push registration is cleared on every open and is only registered again, under the user
        // ID, after a successful login.
        XGPushManager.unregisterPush(this);
    }

    /************************************************************************************
     * Components
     ***********************************************************************************/
    private void initComponse() {
        userNameEdit = (EditText) findViewById(R.id.login_username);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        ipEdit = (EditText) findViewById(R.id.login_ip);
        bgView = findViewById(R.id.login_bg);
        loginBtn = findViewById(R.id.login_btn);
        registerBtn = findViewById(R.id.register_btn);
        findPwdBtn = findViewById(R.id.findpwd_btn);
        pwdReadImg = (ImageView) findViewById(R.id.login_password_status);
        logoImg = (ImageView) findViewById(R.id.login_logo);
        loginBtn.setOnClickListener(btnClick);
        registerBtn.setOnClickListener(btnClick);
        findPwdBtn.setOnClickListener(btnClick);
        pwdReadImg.setOnClickListener(btnClick);
        logoImg.setOnClickListener(btnClick);
        bgView.setOnClickListener(btnClick);
    }

    /************************************************************************************
     * Values
     ***********************************************************************************/
    private void initValue() {
        setAlpha();
        // The stored account is kept URL-encoded, so it is decoded before it is put back into the
        // field.
        String lid = mSp.getUserLid();
        if (!StringUtil.isEmpty(lid)) {
            String coid = URLDecoder.decode(lid);
            userNameEdit.setText(coid);
        }
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The done key on the password field submits the login; the listener returns true for
        // every action, so the event is always consumed.
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    loginPost();
                }
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rerun on resume so the logo alpha and MapiConfig follow the stored test flag even if it
        // changed elsewhere.
        setAlpha();
    }

    /************************************************************************************
     * Event
     ***********************************************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                data.getStringExtra("url");
                break;
        }
    }

    /**
     * 登陆方法
     */
    @SuppressWarnings("deprecation")
    private void loginPost() {
        String name = userNameEdit.getText().toString();
        String pwd = passwordEdit.getText().toString();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before validation, so it also closes when a toast is shown and
        // the method returns early.
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        if (StringUtil.isEmpty(name)) {
            showToast("账号不能为空！");
            return;
        }
        if (StringUtil.isEmpty(pwd)) {
            showToast("密码不能为空！");
            return;
        }
        // In test mode the stored test_ip is applied first, and a non-empty typed suffix then
        // overrides it because it is assigned last.
        if (mSp.getIsTest()) {
            String url = mSp.getJustSetting("test_ip");
            if (!url.equals("")) {
                MapiConfig.URL_ROOT = StringUtil.urlPlusHttp(url);
            }
            String newip = ipEdit.getText().toString();
            if (!StringUtil.isEmpty(newip)) {
                MapiConfig.URL_ROOT = "http://" + "192.168." + newip.trim();
            }
        }
        // Paired with stopLoading in onFinish, so the indicator is cleared on both success and
        // failure.
        startLoading();

        // TreeMap keeps the parameters ordered by key, so login_id is placed before password.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("login_id", name);
        params.put("password", pwd);
        HttpUtil.post(this, "/login.aspx?from=Android", params, new JsonHrhander() {

            @Override
            public void onFinish() {
                stopLoading();
            }

            @Override
            public void onFailure(String code, String msg) {
                // 如果为空，显示默认提示
                if (StringUtil.isEmpty(msg)) {
                    // An empty server message falls back to a fixed text about repeated wrong
                    // passwords.
                    DialogJst.showError(LoginActivity.this, "密码输入错误多次,请到电脑端登录帐号，验证密码!", 3);
                } else {
                    DialogJst.showError(LoginActivity.this, msg, 3);
                }
            }

            @Override
            public void onSuccess(CallResponse response, HttpResponse httpResponse) {
                try {
                    // Cookies are parsed before saving so that getUserID below is read after
                    // saveUsername has handed the u_id value to updateUserInfo.
                    mSp.updateLoginFlag();
                    // 取出cookie
                    List<CookieDomain> domains = initDomains(httpResponse);
                    // 保存cookie
                    saveDomains(domains);
                    // 保存cookie中用户信息
                    saveUsername(domains);
                    String url_token = mSp.getUserID();

                    // Inner try, so a failure while registering push does not skip saving the
                    // login text or the navigation.
                    try {
                        // 登录成功后以用户ID注册推送
                        XGPushManager.registerPush(LoginActivity.this, url_token, new XGIOperateCallback() {
                            @Override
                            public void onSuccess(Object data, int flag) {
                                DebugLog.e("注册成功，设备token为：" + data);
                                // data + "" turns the token into a string, so a null token is
                                // stored as "null".
                                mSp.addJustSetting("XG_TOKEN", data + "");
                            }

                            @Override
                            public void onFail(Object data, int errCode, String msg) {
                                DebugLog.e("注册失败，错误码：" + errCode + ",错误信息：" + msg);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 收集登录信息
                    mSp.putEncryptString("login_name_text", name);
                    mSp.putEncryptString("login_pwd_text", pwd);

                    // 延迟跳入
                    mhandle.postDelayed(runGo, 500);

                } catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(LoginActivity.this, e, 4);
                }
            }
        });

    }

    /**
     * 设置状态,logo透明
     */
    private void setAlpha() {
        // A half-transparent logo is the only visible sign of test mode; the flag is also pushed
        // to MapiConfig.
        if (mSp.getIsTest()) {
            logoImg.setAlpha(0.5f);
        } else {
            logoImg.setAlpha(1f);
        }
        MapiConfig.isTest(mSp.getIsTest());
    }

    /**
     * 保存cookie
     *
     * @param datas cookie列表
     */
    private void saveDomains(List<CookieDomain> datas) {
        // All existing CookieDomain rows are deleted first, so the table holds only the cookies
        // from this login.
        DbUtils dbUtils = DbUtils.create(this);
        try {
            // 删除所有
            dbUtils.deleteAll(CookieDomain.class);
            // 保存所有
            dbUtils.saveAll(datas);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存用户名
     *
     * @param domains cookie列表
     */
    private void saveUsername(List<CookieDomain> domains) {
        String lid = "";
        String id = "";
        String coName = "";
        String uName = "";
        String ucoid = "";
        // Keys are found with contains on the whole header, not by exact name, so a later matching
        // header overwrites an earlier value; id is the only field kept without URL decoding.
        for (CookieDomain domain : domains) {

            String value = domain.getValue();
            if (StringUtil.isEmpty(value))
                continue;
            if (value.contains("u_lid")) {
                lid = CookieUtil.urlDeocde(filterValue(value));
            }

            if (value.contains("u_id")) {
                id = filterValue(value);
            }

            if (value.contains("u_co_name")) {
                coName = CookieUtil.urlDeocde(filterValue(value));
            }

            if (value.contains("u_name")) {
                uName = CookieUtil.urlDeocde(filterValue(value));
            }

            if (value.contains("u_co_id")) {
                ucoid = CookieUtil.urlDeocde(filterValue(value));
            }
        }
        // 保存所有信息到sp文件中
        mSp.updateUserInfo(lid, id, coName, uName);
        mSp.addJustSetting("ucoid", ucoid);
    }

    /**
     * 初始化cookie并返回
     *
     * @param httpResponse 登录响应
     * @return cookie列表
     */
    private List<CookieDomain> initDomains(HttpResponse httpResponse) {
        List<CookieDomain> doMains = new ArrayList<CookieDomain>();
        // 取出cookie
        Header[] cookie = httpResponse.getHeaders("Set-Cookie");
        for (Header c : cookie) {
            CookieDomain doMain = new CookieDomain();
            doMain.setValue(c.getValue());
            String sss = c.getValue().trim();
            if (sss.startsWith("u_pwd_valid")) {
                // "u_pwd_valid=0; path=/" gives "u_pwd_valid=0", then "0", so the flag becomes
                // true. The -1 limit keeps a trailing empty part, so "u_pwd_valid=" yields "" and
                // false instead of an index error.
                String pwd_valid = sss.split(";")[0].split("=", -1)[1];
                if (pwd_valid.equals("0")) {
                    isShowReUpdatePwd = true;
                } else {
                    isShowReUpdatePwd = false;
                }
            }
            doMains.add(doMain);
        }
        return doMains;
    }

    /**
     * 截取value
     *
     * @param value cookie字符串
     * @return 第一个键值对的值，格式不符时为空串
     */
    private String filterValue(String value) {
        // Returns the value of the first name=value pair: "u_name=abc; path=/" gives "abc".
        // "a=b=c" splits into three parts and "u_name=" drops its trailing empty part to one, so
        // both give "".
        if (StringUtil.isEmpty(value) || value.split(";").length == 0)
            return "";
        return value.split(";")[0].split("=").length != 2 ? "" : value.split(";")[0].split("=")[1];
    }

    // 延迟跳入任务类
    Runnable runGo = new Runnable() {
        public void run() {
            // Finishing the login screen after starting MainActivity keeps back navigation from
            // returning to it; the flag from initDomains travels in the extras.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowReUpdatePwd", isShowReUpdatePwd);
            intent.putExtras(bundle);
            intent.setClass(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.anim_from_top, R.anim.anim_to_bottom);
        }
    };

    /**
     * Created while the activity is constructed, so runGo is posted to and runs on that thread's
     * looper.
     */
    Handler mhandle = new Handler();

    /**
     * 按钮事件
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // 登陆
            if (v == loginBtn) {
                playEnd();
                loginPost();
                // 注册
            } else if (v == registerBtn) {
                // 忘记密码
            } else if (v == findPwdBtn) {
            } else if (v == pwdReadImg) {
                // 显示->隐藏
                if (passwordEdit.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdReadImg.setImageResource(R.drawable.login_passwd_show);
                    // 隐藏->显示
                } else {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdReadImg.setImageResource(R.drawable.login_passwd_hidden);
                }
            } else if (v == logoImg) {
                clickCount++;
                // On the sixth tap, test mode is stored, the address field is shown, the server
                // URL and logo are updated, and counting restarts.
                if (clickCount == 6) {
                    mSp.updateIsTest(true);
                    ipEdit.setVisibility(View.VISIBLE);
                    setSerUrl();
                    setAlpha();
                    clickCount = 0;
                }
            } else if (v == bgView) {
                // A background tap always leaves test mode, whatever the current tap count.
                ipEdit.setVisibility(View.GONE);
                mSp.updateIsTest(false);
                setSerUrl();
                setAlpha();
                clickCount = 0;
            }
        }
    };

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 判断是否是返回键 && 退出
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A first press, or any press more than 2000 ms after the last recorded one, only
            // toasts and records the time. Presses at t and t+1500 exit through
            // ActivityManagerTool, while presses at t and t+2500 only toast again. Both paths
            // consume the key.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                showToast("再按一次退出聚水潭!");
                exitTime = System.currentTimeMillis();
            } else {
                ActivityManagerTool.getActivityManager().exit();
                finish();
                return true;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
