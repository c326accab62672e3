/*
 * Runs a debug login screen. It reads an account, a password and, in test mode, a server address,
 * then posts them to the login page. The Set-Cookie headers from that response are saved as
 * CookieDomain rows and user fields are read out of them. A second login call and a config request
 * follow, and the screen closes only after the WMS settings are stored. Tapping the logo six times
 * turns on test mode and tapping the background turns it off, while setAlpha keeps the logo and
 * MapiConfig in step with the stored flag.
 */
package com.tortarel.JustErp.lib.logic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.storage.internet.JsonHrhander;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CookieUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.HttpUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.tencent.android.tpush.XGPushManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class DebugLoginActivity extends BaseActivity {
    private EditText userNameEdit;
    private EditText passwordEdit;
    private EditText ipEdit;
    private View loginBtn;
    private View registerBtn;
    private View findPwdBtn;
    private ImageView pwdReadImg;
    private ImageView logoImg;
    private View bgView;
    private LinearLayout layout_userName;
    /**
     * Counts logo taps toward test mode; it is reset to 0 when it reaches six or when the
     * background is tapped.
     */
    private int clickCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_login);
        // initComponse must run before initValue, because initValue calls setAlpha on logoImg and
        // configures passwordEdit, both of which are looked up here.
        initComponse();
        initValue();
        // Push registration for this context is dropped every time the screen is created.
        XGPushManager.unregisterPush(DebugLoginActivity.this);
    }

    private void initComponse(){
        userNameEdit = (EditText)findViewById(R.id.login_username);
        passwordEdit = (EditText)findViewById(R.id.login_password);
        ipEdit = (EditText)findViewById(R.id.login_ip);
        bgView = findViewById(R.id.login_bg);
        loginBtn =  findViewById(R.id.login_btn);
        registerBtn = findViewById(R.id.register_btn);
        findPwdBtn = findViewById(R.id.findpwd_btn);
        pwdReadImg = (ImageView)findViewById(R.id.login_password_status);
        logoImg = (ImageView)findViewById(R.id.login_logo);
        layout_userName = (LinearLayout)findViewById(R.id.layout_userName);

        loginBtn.setOnClickListener(btnClick);
        registerBtn.setOnClickListener(btnClick);
        findPwdBtn.setOnClickListener(btnClick);
        pwdReadImg.setOnClickListener(btnClick);
        logoImg.setOnClickListener(btnClick);
        bgView.setOnClickListener(btnClick);
    }

    private void initValue(){
        setAlpha();
        String userLid =  mSp.getUserLid();
        if(!StringUtil.isEmpty(userLid)){
            // The stored id is URL-decoded before display, so for example "a%40b" is shown as
            // "a@b"; URLDecoder also turns "+" into a space.
            String decodedLid = URLDecoder.decode(userLid);
            userNameEdit.setText(decodedLid);
        }
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The Done action calls loginPost only when isKeyEnter accepts the key, but it always
        // returns true, so the editor event is consumed either way.
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                if(isKeyEnter(keyCode, event)){
                    loginPost();
                }
                return true;
            }
        });
    }

    /**
     * One listener serves every clickable view and picks the branch by comparing the clicked view
     * with the stored fields.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == loginBtn){
                playEnd();
                loginPost();
            }else if (v == pwdReadImg) {
                // Any transformation other than HideReturnsTransformationMethod counts as masked,
                // so the first tap makes the password visible and swaps the icon.
                if (passwordEdit.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdReadImg.setImageResource(R.drawable.login_passwd_show);
                } else {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdReadImg.setImageResource(R.drawable.login_passwd_hidden);
                }

            }else if(v == logoImg){
                clickCount++;
                // On the sixth tap the test flag is stored and the address field is shown;
                // setSerUrl and setAlpha then run while the flag is already true.
                if(clickCount == 6){
                    mSp.updateIsTest(true);
                    ipEdit.setVisibility(View.VISIBLE);
                    setSerUrl();
                    setAlpha();
                    clickCount = 0;
                }
            }else if(v == bgView){
                // A background tap always leaves test mode, whatever the tap count, and hides the
                // address field again.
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
    protected void onResume() {
        super.onResume();
        // Reapplies the stored test flag to the logo and to MapiConfig each time the screen
        // returns to the foreground.
        setAlpha();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            String ip = data.getStringExtra("url");
        }
    }

    /**
     * Set in initDomains from the u_pwd_valid cookie: it is true only when that cookie's value is
     * exactly "0".
     */
    private  boolean isShowReUpdatePwd = false;
    //登录
    private void loginPost() {
        final String userName = userNameEdit.getText().toString();
        final String password = passwordEdit.getText().toString();


        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before validation, so it is also dismissed when an empty field is
        // rejected with a toast.
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        if (StringUtil.isEmpty(userName)) {
            showToast("账号不能为空！");
            return;
        } else if (StringUtil.isEmpty(password)) {
            showToast("密码不能为空！");
            return;
        }

        if (mSp.getIsTest()) {
            String startUrl = mSp.getJustSetting("test_ip");
            if (!startUrl.equals("")) {
                MapiConfig.URL_ROOT = StringUtil.urlPlusHttp(startUrl);
            }
            String ipName = ipEdit.getText().toString();
            if (!StringUtil.isEmpty(ipName)) {
                String name = ipName.trim();
                MapiConfig.URL_ROOT = "http://" + name;
                MapiConfig.URL_ROOT_TEST = "http://" + name;
            }
        }
        // Each path of the callback below, success, exception or failure, stops this loading
        // dialog; onFinish does not.
        DialogJst.startLoading(DebugLoginActivity.this);

        // The TreeMap sends the fields sorted by key, so login_id comes before password.
        final TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("login_id", userName);
        treeMap.put("password", password);
        HttpUtil.post(this, "/login.aspx?from=Android", treeMap, new JsonHrhander() {
            @Override
            public void onSuccess(CallResponse callResponse, HttpResponse response) {
                try {
                    // initDomains must run before saveDomains and saveUsername, which both use its
                    // list. The credentials are stored encrypted before goToMapiLogin because that
                    // method reads them back with getDecryptString.
                    mSp.updateLoginFlag();
                    List<CookieDomain> domain = initDomains(response);
                    saveDomains(domain);
                    saveUsername(domain);

                    mSp.getUserID();
                    mSp.putEncryptString("login_name_text", userName);
                    mSp.putEncryptString("login_pwd_text", password);
                    DialogJst.stopLoading();
                    goToMapiLogin();
                } catch (Exception e) {
                    // Any exception in the success sequence stops the loading dialog, shows error
                    // code 4 and skips the second login.
                    e.printStackTrace();
                    DialogJst.stopLoading();
                    DialogJst.showError(DebugLoginActivity.this, e, 4);
                }
            }

            @Override
            public void onFailure(String id, String errorInfo) {
                DialogJst.stopLoading();
                // An empty error text is replaced by a fixed message about repeated wrong
                // passwords.
                if (StringUtil.isEmpty(errorInfo)) {
                    DialogJst.showError(DebugLoginActivity.this, "密码输入错误多次,请到官网去验证密码!", 3);
                } else {
                    DialogJst.showError(DebugLoginActivity.this, errorInfo,3);
                }
            }
            @Override
            public void onFinish() {

            }
        });
    }

    //登录成功－MAPI的登录
    protected void goToMapiLogin() {
        String rootUrl = MapiConfig.URL_ROOT;

        if (mSp.getIsTest()) {
            StringUtil.isEmpty(mSp.getJustSetting("CURRENT_REMOTE_IP_TEST"));
        } else {
            StringUtil.isEmpty(mSp.getJustSetting("CURRENT_REMOTE_IP_PUBLIC"));
        }

        List<Object> params = new ArrayList<>();
        // The decrypted name and password are sent as positional parameters of the Login method.
        // On success the raw response is kept under ReturnValue and the config request follows; on
        // failure only a toast is shown.
        params.add(mSp.getDecryptString("login_name_text"));
        params.add(mSp.getDecryptString("login_pwd_text"));

        JustRequestUtil.post(this, "/app/user/login.aspx", "Login", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String msg) {
                String jsonData = response.toString();
                mSp.addJustSetting("ReturnValue", jsonData);

                requestServer();
            }

            @Override
            public void onFailure(int id, String errorInfo) {
                showToastNoSound("获取更新配置失败，请检查一下网络后，重新登陆！");
            }
        });
    }
    public void requestServer() {
        // The raw config is stored under WMS_SETTING_INFO before parsing. If the WMSSetting object
        // is absent, fastjson returns null, the next call throws, and the catch shows error code 3
        // without finishing the screen.
        JustRequestUtil.post(this, "/mobile/service/base/config.aspx", "GetAppConfig", new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String msg) {
                try {
                    mSp.addJustSetting("WMS_SETTING_INFO", response.toString());

                    JSONObject jo = JSONObject.parseObject(response.toString());
                    JSONObject wmssetting = jo.getJSONObject("WMSSetting");
                    WmsConfig.getInstance().save(wmssetting.toJSONString());

                    // COMPETENCE_IS_FLAG becomes "true" only when StartNewMenuFlag is present and
                    // true; an absent key and a false value both store "false".
                    if (wmssetting.containsKey("StartNewMenuFlag")) {
                        boolean startNewMenu = wmssetting.getBooleanValue("StartNewMenuFlag");
                        if (startNewMenu) {
                            mSp.addJustSetting("COMPETENCE_IS_FLAG", "true");
                        } else {
                            mSp.addJustSetting("COMPETENCE_IS_FLAG", "false");
                        }
                    } else {
                        mSp.addJustSetting("COMPETENCE_IS_FLAG", "false");
                    }

                    AppConfig.setMapVal("WMSSetting", wmssetting.toJSONString());
                    initWmsInfo();

                    // The screen closes only after every setting above has been saved, and it
                    // slides out with the given top-to-bottom animation.
                    finish();
                    overridePendingTransition(R.anim.anim_from_top, R.anim.anim_to_bottom);
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(DebugLoginActivity.this, e, 3);
                }
            }

            @Override
            public void onFailure(int id, String errorInfo) {
                showToastNoSound("获取更新配置失败，请检查一下网络后，重新登陆！");
            }
        });
    }
    /**
     * The logo is shown at half opacity in test mode and fully opaque otherwise, and the same flag
     * is passed to MapiConfig.isTest.
     */
    private void setAlpha(){
        if (mSp.getIsTest()) {
            logoImg.setAlpha(0.5f);
        } else {
            logoImg.setAlpha(1.0f);
        }
        MapiConfig.isTest(mSp.getIsTest());
    }

    private void saveDomains(List<CookieDomain> list){
        // All stored CookieDomain rows are deleted before the new list is saved, so cookies from
        // an earlier login do not remain. A DbException is only printed, so a failed save can
        // leave the table empty.
        DbUtils db = DbUtils.create(this);
        try {
            db.deleteAll(CookieDomain.class);

            db.saveAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void saveUsername(List<CookieDomain> list) {
        String u_lid = "", u_id = "", u_co_name = "", u_name = "", u_co_id = "";
        // Each header is matched by substring anywhere in its text, and a later matching header
        // overwrites an earlier value. Fields with no match stay "". For example "u_name=Tom%20Li;
        // path=/" yields "Tom%20Li", which is then URL-decoded; u_id is the only field stored
        // without decoding.
        for (CookieDomain domain : list) {
            String cookie = domain.getValue();
            if (StringUtil.isEmpty(cookie))
                continue;
            if (cookie.contains("u_lid")) {
                u_lid = CookieUtil.urlDeocde(filterValue(cookie));
            }
            if (cookie.contains("u_id")) {
                u_id = filterValue(cookie);
            }
            if (cookie.contains("u_co_name")) {
                u_co_name = CookieUtil.urlDeocde(filterValue(cookie));
            }
            if (cookie.contains("u_name")) {
                u_name = CookieUtil.urlDeocde(filterValue(cookie));
            }
            if (cookie.contains("u_co_id")) {
                u_co_id = CookieUtil.urlDeocde(filterValue(cookie));
            }
        }
        mSp.updateUserInfo(u_lid, u_id, u_co_name, u_name);
        mSp.addJustSetting("ucoid", u_co_id);
    }

    private List<CookieDomain> initDomains(HttpResponse response) {
        List<CookieDomain> list = new ArrayList<>();
        Header[] headers = response.getHeaders("Set-Cookie");
        // One CookieDomain is made per Set-Cookie header and holds the full untrimmed header text;
        // the trimmed copy is used only for the u_pwd_valid check. If no such header arrives,
        // isShowReUpdatePwd keeps its previous value.
        for (Header h : headers) {
            CookieDomain domain = new CookieDomain();
            domain.setValue(h.getValue());
            String thisCookie = h.getValue().trim();
            if (thisCookie.startsWith("u_pwd_valid")) {
                String pwdUpdate = filterValue(thisCookie);
                if (pwdUpdate.equals("0")) {
                    isShowReUpdatePwd = true;
                } else {
                    isShowReUpdatePwd = false;
                }
            }
            list.add(domain);
        }
        return list;
    }

    private String filterValue(String cookieKeyValue) {
        // Returns the value of the first name=value pair. "u_id=123; path=/" gives "u_id=123" and
        // then "123". "k=a=b" splits into three parts and gives "". "k=" gives "" as well, because
        // split drops the trailing empty part. A lone ";" splits into zero parts, which the
        // earlier check handles.
        if (StringUtil.isEmpty(cookieKeyValue))
            return "";
        if (cookieKeyValue.split(";").length == 0)
            return "";
        String result = cookieKeyValue.split(";")[0];
        if (result.split("=").length == 2) {
            return result.split("=")[1];

        } else {
            return "";
        }
    }
}
