/*
 * Hosts the app's home screen: a bottom bar with four tabs (message, ERP, work, mine), each backed
 * by a lazily created fragment that is hidden or shown rather than replaced. onCreate wires views,
 * push registration and a broadcast receiver. onResume runs resumeInit, which checks login,
 * refreshes the message badge and, depending on login mode, calls requestServer. That server
 * config then feeds AppConfig, WmsConfig and preferences, builds the list of selectable owner
 * companies, decides PDA mode and starts the log service. Header buttons, the message batch-edit
 * footer, scan results and back-key exit all route through this activity.
 */
package com.tortarel.JustErp.app.main;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.about.MineFragment;
import com.tortarel.JustErp.app.main.event.UpdateMenuEvent;
import com.tortarel.JustErp.app.main.fragment.ErpFragment;
import com.tortarel.JustErp.app.main.fragment.MessageFragment;
import com.tortarel.JustErp.app.main.fragment.WorkFragment;
import com.tortarel.JustErp.app.main.jpush.TagAliasOperatorHelper;
import com.tortarel.JustErp.app.main.util.MessageLoadService;
import com.tortarel.JustErp.app.main.view.HomeMenuView;
import com.tortarel.JustErp.app.main.view.MessageMenuView;
import com.tortarel.JustErp.app.main.view.SettingGuideView;
import com.tortarel.JustErp.app.mobile.page.order.OrderListActivity;
import com.tortarel.JustErp.common.util.AsyncUtil;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StatUtils;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.dialog.CompanyChooseDialog;
import com.tortarel.JustErp.lib.logic.fragment.BaseFragment;
import com.tortarel.JustErp.lib.logic.model.ExitAppEvent;
import com.tortarel.JustErp.lib.logic.model.Hash;
import com.tortarel.JustErp.lib.logic.model.log.BaseModel;
import com.tortarel.JustErp.lib.logic.model.log.TrackingDispatcher;
import com.tortarel.JustErp.lib.logic.recive.LogAlarmReceiver;
import com.tortarel.JustErp.lib.logic.service.LogService;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.ResponseHeaderCallback;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.DataBaseUtil;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.HashHelp;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.JustRequestDb;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.LogDb;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.SkuCache;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.AsyncLogUtil;
import com.tortarel.JustErp.lib.logic.util.CompanyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.JustTrackingKey;
import com.tortarel.JustErp.lib.logic.util.RoleUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.AppUtil;
import com.tortarel.JustErp.lib.utils.Tools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jaltador.small.Small;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends MainBaseActivity {

    /**
     * Fragments are created on first use in showTargetFragment and kept for the activity's
     * lifetime, so each tab keeps its own state across switches.
     */
    public ErpFragment erpFragment;
    public MineFragment mineFragment;
    public MessageFragment msgFragment;
    public WorkFragment workFragment;
    /**
     * Raw AppMenus JSON text from the last config response; jumpToOrderList searches it for the
     * order page path to decide whether scanning may open orders.
     */
    public String mAppMenus = "";
    /**
     * Set from the "source_from" extra in onNewIntent and compared against fixed values there.
     */
    public String mSourceFrom = "";
    private View footNavLayout, footMsgLayout;
    private ImageView msgImg, erpImg, workImg, mineImg;
    private TextView msgTxt, erpTxt, workTxt, mineTxt;
    private MessageMenuView msgMenuView;
    private TrackingDispatcher trackingDispatcher;
    /**
     * Starts at 1, and the shown code never changes it; onResume compares it with 2.
     */
    private int currentTabIndex = 1;
    private View workBtn;


    /**
     * Request code used when starting the WMS screen; onActivityResult uses it to finish this
     * activity if the device is still in PDA mode.
     */
    private static final int REQUEST_CODE_PDA_DEVICES = 1000;

    /**
     * Fragment currently shown in the container; switchFragment hides it before showing the next
     * one, and showTargetFragment skips the transaction when it is already the target.
     */
    private Fragment currentFragment = null;

    /**
     * Tab to show when the fragments are first laid out (initFragment) and which drop-down
     * openMenu builds; 2 selects the ERP tab.
     */
    private int fragmentIndex = 2;

    private View homeHeadView, settingBtn, msgTopBtn, erpTopBtn, changeBtn, convert, serviceTopBtn;
    private TextView menuMsgCount;
    private int msgCount = 0;

    private View ckAll, ckToggle, ckRead, ckDel, ckCanel;

    /**
     * Tab index read by reSetTitle, resetTitleBtn and initMerchant; changeBottomSelectIndex sets
     * it before calling the first two so they see the new tab.
     */
    private int bottomNavIndex = 2;
    private TextView titleText;
    private HomeMenuView homeMenuView;
    private String wmsStr = "";
    /**
     * Selectable owner companies built by initMerchant, with the user's own ("[主]") company moved
     * to index 0 when found; showOwner lists them in this order.
     */
    private List<Owner> mOwners = new ArrayList<>();
    /**
     * Set from the size of the PDAMenus array in requestServer; it stays at its previous value
     * when the response has no PDAMenus array.
     */
    private boolean pdaMenusIsEmpty = false;
    /**
     * Only a stored "isAccountLoginMode" of "false" (any case) clears this in onResume; when true,
     * resumeInit loads config via getLoginInfo, which also runs the password-expiry check.
     */
    private boolean isAccountLoginMode = true;
    /**
     * Set by registerPush for a logged-in user and cleared after the first successful config
     * response, so initLogService runs at most once per activity instance.
     */
    private boolean isLogin = false;

    /**
     * Value object for one selectable owner company: code is the id string stored as
     * "owner_co_id", name is the display text, flag is "1" for authorized-company entries and "0"
     * for plain Owners entries.
     */
    class Owner {
        public String code, name, flag, co_name, c_co_name;

        public Owner(String code, String name, String flag, String co_name, String c_co_name) {
            this.code = code;
            this.name = name;
            this.flag = flag;
            this.co_name = co_name;
            this.c_co_name = c_co_name;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        /**
         * Two owners are equal when their codes match; for anything that is not an Owner, the
         * Object identity check is used.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Owner) {
                Owner owner = (Owner) obj;
                return this.code.equals(owner.code);
            }
            return super.equals(obj);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_main);

        initComponse();

        setSerUrl();

        registerPdaBroadcast();

        trackingDispatcher = new TrackingDispatcher(JustTrackingKey.page_type_home);

        registerPush();

        UMengEvent.JstPda();

        EventBus.getDefault().register(this);

        statNewInstall();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 注册推送
     */
    private void registerPush() {
        // Push is resumed even for logged-out users, but alias and tag are only bound after a
        // login. The user ID becomes the alias (sequence 2) and the company id the single tag
        // (sequence 3), both with action 2. Any exception is printed and swallowed, so a push
        // failure never blocks the home screen.
        try {
            if (JPushInterface.isPushStopped(getApplicationContext())) {
                JPushInterface.resumePush(getApplicationContext());
            }
            if (!mSp.isLogin()) {
                return;
            }
            // Marks that this instance started with a logged-in user; requestServer consumes the
            // flag to start the log service once.
            isLogin = true;
            //配置别名 推送
            String uid = JustSP.get().getUserID();
            int action = 2;
            TagAliasOperatorHelper.TagAliasBean bean = new TagAliasOperatorHelper.TagAliasBean();
            bean.action = action;
            bean.alias = uid;
            bean.isAliasAction = true;
            TagAliasOperatorHelper.getInstance().handleAction(this, 2, bean);

            String coid = JustSP.get().getCoid();
            Set<String> set = new HashSet<>();
            set.add(coid);
            TagAliasOperatorHelper.TagAliasBean tagBean = new TagAliasOperatorHelper.TagAliasBean();
            tagBean.action = action;
            tagBean.tags = set;
            tagBean.isAliasAction = false;
            TagAliasOperatorHelper.getInstance().handleAction(this, 3, tagBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The activity is reused for new launches, so this reacts to the new intent's
        // "source_from" extra. Value "102" switches straight to the message tab. "proxy_login"
        // posts the switch to the ERP tab onto titleText's message queue, so it runs after pending
        // UI work instead of inside onNewIntent.
        super.onNewIntent(intent);
        mSourceFrom = intent.getStringExtra("source_from");
        if (StringUtil.equals(mSourceFrom, "102")) {
            fragmentIndex = 1;
            changeBottomSelectIndex(fragmentIndex);
        }
        if (StringUtil.equals(mSourceFrom, "proxy_login")) {
            titleText.post(new Runnable() {
                @Override
                public void run() {
                    fragmentIndex = 2;
                    changeBottomSelectIndex(fragmentIndex);
                }
            });
        }
    }

    private void initComponse() {

        msgImg = (ImageView) findViewById(R.id.menu_msg_ico);
        erpImg = (ImageView) findViewById(R.id.menu_erp_ico);
        workImg = (ImageView) findViewById(R.id.menu_work_ico);
        mineImg = (ImageView) findViewById(R.id.menu_dis_ico);

        msgTxt = (TextView) findViewById(R.id.menu_msg_txt);
        erpTxt = (TextView) findViewById(R.id.menu_erp_txt);
        workTxt = (TextView) findViewById(R.id.menu_work_txt);
        mineTxt = (TextView) findViewById(R.id.menu_mine_txt);

        menuMsgCount = (TextView) findViewById(R.id.menu_msg_count);

        titleText = (TextView) findViewById(R.id.home_head_title_text);

        homeHeadView = findViewById(R.id.home_head);
        convert = findViewById(R.id.convert);

        workBtn = findViewById(R.id.menu_work);

        footMsgLayout = findViewById(R.id.footMsg);
        footNavLayout = findViewById(R.id.foot);

        ckAll = findViewById(R.id.ckAll);
        ckToggle = findViewById(R.id.ckToggle);
        ckRead = findViewById(R.id.ckRead);
        ckDel = findViewById(R.id.ckDel);
        ckCanel = findViewById(R.id.ckCanel);

        settingBtn = findViewById(R.id.home_head_logo_image);
        erpTopBtn = findViewById(R.id.home_head_plus_image);
        msgTopBtn = findViewById(R.id.home_head_webMenu_image);
        changeBtn = findViewById(R.id.home_head_change_btn);
        serviceTopBtn = findViewById(R.id.home_head_service_image);

        msgTopBtn.setOnClickListener(btnClick);
        erpTopBtn.setOnClickListener(btnClick);
        settingBtn.setOnClickListener(btnClick);
        changeBtn.setOnClickListener(btnClick);
        serviceTopBtn.setOnClickListener(btnClick);

        ckAll.setOnClickListener(btnClick);
        ckToggle.setOnClickListener(btnClick);
        ckRead.setOnClickListener(btnClick);
        ckDel.setOnClickListener(btnClick);
        ckCanel.setOnClickListener(btnClick);

        initSettingBtn();
    }

    private void initSettingBtn() {
        // The first call stores the current time under "key_main_setting_show_time", and the
        // setting button stays visible for seven days after that. The limit is 7*24*60*60*1000 =
        // 604,800,000 ms, which still fits in an int. Example: stored time T and now T + 8 days
        // gives a difference of 691,200,000 > 604,800,000, so the button is hidden. resetTitleBtn
        // calls this again on every tab change except "mine".
        long showTime = JustSP.get().getLong("key_main_setting_show_time");
        if (showTime == 0) {
            showTime = System.currentTimeMillis();
            JustSP.get().putLong("key_main_setting_show_time", showTime);
        }
        if (System.currentTimeMillis() - showTime > 7 * 24 * 60 * 60 * 1000) {
            settingBtn.setVisibility(View.INVISIBLE);
        } else {
            settingBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取客服的一些必要信息
     */
    private String getServiceUrl() {
        // Edition label sent to the support chat: the IsAppPro flag from WMS config wins, then the
        // base class's isDstVer, otherwise a third label.
        String utype = "";
        if (WmsConfig.getInstance().getConfig().IsAppPro) {
            utype = "高阶版";
        } else if (isDstVer) {
            utype = "专业版";
        } else {
            utype = "企业版";
        }
        // Company name, user name and company id are packed into a small JSON object by string
        // concatenation and passed as the "params" query value.
        String customerInfo = "{\"公司名称\":\"" + JustSP.get().getUserCoName() + "\",\"" +
                "用户名称\":\"" + JustSP.get().getUserName() + "\",\"" +
                "公司ID\":\"" + JustSP.get().getCoid() + "\"}";
        String url = "https://support.example/chat/h5/v2/index.html" + "?" +
                "sysnum=YOUR_SYSNUM&" +
                "channelid=7&" +
                "groupid=YOUR_GROUP_ID&" +
                "visit_start_time=" + System.currentTimeMillis() + "&" +
                "partnerid=" + JustSP.get().getUserID() + "&" +
                "uname=" + JustSP.get().getUserCoName() + "[" + JustSP.get().getUserName() + "]&" +
                "realname=" + utype + "&" +
                "params=" + customerInfo;

        // The whole URL, separators included, goes through Uri.encode before being handed to
        // RouterUtil.startActivity by the service button.
        return Uri.encode(url);
    }

    public void pageChange(String url, HashMap<String, String> args) {
        // Extras from args are copied into a bundle, but only the branches that fall through to
        // startActivity below use it; each routed branch returns early.
        Intent it = new Intent();
        Bundle bundle = new Bundle();
        if (args != null) {
            for (String key : args.keySet()) {
                bundle.putString(key, args.get(key));
            }
        }

        if (url.equals("qr")) {
            RouterUtil.gotoZxing(this, 6);
            return;
        } else if (url.equals("web_ex")) {
            // The "web_ex" branch reads args without a null check, so callers must pass a map.
            // "webUrl" takes priority over "url", and the chosen value is URL-encoded into the
            // "url" query parameter of "/web/main". Any non-empty "notitle" appends notitle=true.
            String webUrl = args.get("webUrl");
            String notitle = args.get("notitle");
            String param = "?url=" + URLEncoder.encode(StringUtil.isEmpty(webUrl) ? args.get("url") : webUrl);
            if (!StringUtil.isEmpty(notitle)) {
                param += "&notitle=true";
            }
            RouterUtil.startActivity(this, "/web/main" + param);
            return;
        } else if (url.equals("web_jst")) {
            startPdaMain();
            return;
        } else if (url.equals("web_stall")) {
            RouterUtil.startActivity(this, "/stall/main");
            return;
        } else if (url.equals("text")) {
            it.setClass(this, JstMessageTextActivity.class);
        } else if (url.equals("logout")) {
            // "logout" is ignored until resumeInit has set isInitUpdate, so a logout request that
            // arrives before the first resume does not bounce the user to login.
            if (!isInitUpdate) {
                return;
            }
            //退出登录
            showToastNoSound("登陆过期，重新登陆！");
            goToLogin("page", "登陆过期重新登陆");
            return;
        } else if (url.equals("purchase")) {
            // Only this branch tolerates a null args map, sending an empty poId in that case.
            String poId = args == null ? "" : args.get("poId");
            RouterUtil.startActivity(this, "/mobile/main?from=purchseinfo&poId=" + poId);
            return;
        }

        it.putExtras(bundle);
        startActivity(it);

        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    public void changeBottomSelect(View view) {
        // Bottom-bar views carry their tab number as a String tag, e.g. "3", which becomes index 3
        // for the work tab.
        int index = StringUtil.toInt((String) view.getTag());
        changeBottomSelectIndex(index);
    }

    public void changeBottomSelectIndex(int index) {
        // Every icon and label is first reset to the off state, and then only the selected tab is
        // lit. The two arrays are indexed by tab minus one: tab 1 uses element 0.
        fragmentIndex = index;
        int textGray = getResources().getColor(R.color.gray_text);
        int textBlue = getResources().getColor(R.color.blue_text);

        int imgsOff[] = {
                R.drawable.menu_ico_msg,
                R.drawable.menu_ico_erp,
                R.drawable.menu_ico_work,
                R.drawable.menu_ico_mine};
        int imgsOn[] = {
                R.drawable.menu_ico_msg_on,
                R.drawable.menu_ico_erp_on,
                R.drawable.menu_ico_work_on,
                R.drawable.menu_ico_mine_on};

        msgImg.setImageResource(imgsOff[0]);
        msgTxt.setTextColor(textGray);

        erpImg.setImageResource(imgsOff[1]);
        erpTxt.setTextColor(textGray);

        workImg.setImageResource(imgsOff[2]);
        workTxt.setTextColor(textGray);

        mineImg.setImageResource(imgsOff[3]);
        mineTxt.setTextColor(textGray);

        // bottomNavIndex must be updated before reSetTitle and resetTitleBtn, since both read it.
        // resetTitleBtn makes both menu buttons visible on non-mine tabs, and the branches below
        // then hide whichever one does not belong to the tab, so these branches must run after it.
        bottomNavIndex = index;
        reSetTitle();
        resetTitleBtn();

        if (index == 1) {
            // Each tab except ERP writes a fixed AT_MAIN_MSG value; resumeInit later reads that
            // field and resets it to 1.
            AppConfig.AT_MAIN_MSG = 8;

            msgImg.setImageResource(imgsOn[0]);
            msgTxt.setTextColor(textBlue);

            msgTopBtn.setVisibility(View.VISIBLE);
            erpTopBtn.setVisibility(View.INVISIBLE);
            serviceTopBtn.setVisibility(View.INVISIBLE);
            trackingDispatcher.addClickEvent(JustTrackingKey.click_type_home_msg);
        } else if (index == 2) {
            erpImg.setImageResource(imgsOn[1]);
            erpTxt.setTextColor(textBlue);

            msgTopBtn.setVisibility(View.INVISIBLE);
            erpTopBtn.setVisibility(View.VISIBLE);
            serviceTopBtn.setVisibility(View.INVISIBLE);
            trackingDispatcher.addClickEvent(JustTrackingKey.click_type_home_erp);

        } else if (index == 3) {
            AppConfig.AT_MAIN_MSG = 3;
            workImg.setImageResource(imgsOn[2]);
            workTxt.setTextColor(textBlue);

            msgTopBtn.setVisibility(View.INVISIBLE);
            erpTopBtn.setVisibility(View.INVISIBLE);
            serviceTopBtn.setVisibility(View.INVISIBLE);
            trackingDispatcher.addClickEvent(JustTrackingKey.click_type_home_work);
        } else if (index == 4) {
            AppConfig.AT_MAIN_MSG = 4;
            mineImg.setImageResource(imgsOn[3]);
            mineTxt.setTextColor(textBlue);

            msgTopBtn.setVisibility(View.INVISIBLE);
            erpTopBtn.setVisibility(View.INVISIBLE);
            serviceTopBtn.setVisibility(View.VISIBLE);
            trackingDispatcher.addClickEvent(JustTrackingKey.click_type_home_discover);
        }

        // Swapping the fragment comes after the header update. Then the batch-edit footer is
        // always closed, and an already-added message fragment is sent the same code that the
        // cancel button (ckCanel) sends.
        showTargetFragment(index);

        footMsgLayout.setVisibility(View.GONE);
        footNavLayout.setVisibility(View.VISIBLE);
        if (msgFragment != null && msgFragment.isAdded()) {
            msgFragment.msgDo(88902);

        }
    }

    /**
     * Synchronized so concurrent callers cannot both create the same fragment or interleave
     * transactions. A fragment is built only once, through its newInstance, and a failure there
     * returns without changing the current tab. An index outside 1..4 leaves frag null, so nothing
     * happens. Selecting the tab already on screen is a no-op.
     */
    private synchronized void showTargetFragment(int idx) {
        BaseFragment frag = null;

        switch (idx) {
            case 1: {
                try {
                    if (msgFragment == null) {
                        msgFragment = MessageFragment.newInstance();
                    }
                    frag = msgFragment;

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            break;
            case 2: {
                try {
                    if (erpFragment == null) {
                        erpFragment = ErpFragment.newInstance();
                    }
                    frag = erpFragment;
                    // The ERP menu-shown event fires each time the ERP tab is chosen, including
                    // when it is re-selected.
                    UMengEvent.appMenuOnShow();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            break;
            case 3: {
                try {
                    if (workFragment == null) {
                        workFragment = WorkFragment.newInstance();
                    }
                    frag = workFragment;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            break;
            case 4: {
                try {
                    if (mineFragment == null) {
                        mineFragment = MineFragment.newInstance();
                    }
                    frag = mineFragment;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            break;
        }


        if (frag == null) {
            return;
        }

        try {
            if (currentFragment == frag) {
                return;
            } else {
                switchFragment(frag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void switchFragment(Fragment frag) {
        try {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            // Fragments are hidden and shown rather than replaced, so each one keeps its views and
            // state. A fragment not yet attached is added to R.id.m_container on its first
            // display.
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            if (!frag.isAdded()) {
                transaction.add(R.id.m_container, frag);
            } else {
                transaction.show(frag);
            }
            // commitAllowingStateLoss lets a tab switch commit even after onSaveInstanceState
            // without throwing. The cost is that the change can be lost if the activity is later
            // restored from saved state.
            transaction.commitAllowingStateLoss();

            // currentFragment is updated only after the commit is requested; if the transaction
            // throws, the previous fragment stays recorded.
            currentFragment = frag;

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void openMenu() {
        // The message drop-down is rebuilt on every open, while the ERP drop-down is created once
        // and reused. In both cases the dismiss listener hides the dimming overlay.
        if (fragmentIndex == 1) {
            msgMenuView = new MessageMenuView(this, msgTopBtn);
            msgMenuView.showAsDropDown(msgTopBtn, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    convert.setVisibility(View.GONE);
                }
            });

        } else if (fragmentIndex == 2) {
            if (homeMenuView == null) {
                homeMenuView = new HomeMenuView(this, erpTopBtn, "MainActivity");
            }
            homeMenuView.showAsDropDown(erpTopBtn, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    convert.setVisibility(View.GONE);
                }
            });
        }
        // The overlay's background alpha of 100 out of 255 gives a partial dim behind the
        // drop-down.
        convert.setVisibility(View.VISIBLE);
        convert.getBackground().setAlpha(100);
    }

    public void msgOprator(String args) {
        // String commands from the message fragment. They switch between the normal bottom bar and
        // the batch-edit footer, choose whether delete or mark-read is offered, refresh the unread
        // badge, or enter batch mode.
        if (args.equals("hide_msg_nav")) {
            footMsgLayout.setVisibility(View.GONE);
            footNavLayout.setVisibility(View.VISIBLE);
        } else if (args.equals("show_msg_nav")) {
            footMsgLayout.setVisibility(View.VISIBLE);
            footNavLayout.setVisibility(View.GONE);

        } else if (args.equals("do_del_show")) {
            ckDel.setVisibility(View.VISIBLE);
            ckRead.setVisibility(View.GONE);

        } else if (args.equals("do_read_show")) {
            ckDel.setVisibility(View.GONE);
            ckRead.setVisibility(View.VISIBLE);

        } else if (args.equals("update_msg_number")) {
            if (menuMsgCount == null) {
                return;
            }
            // The badge count comes from the local message database. Example: 0 hides the badge,
            // 42 shows "42", and 150 shows "99+". A database error leaves the badge as it was.
            try {
                DataBaseUtil msgdb = new DataBaseUtil(this);
                msgCount = msgdb.getMsgCount();
                if (msgCount <= 0) {
                    menuMsgCount.setVisibility(View.GONE);
                } else if (msgCount > 99) {
                    menuMsgCount.setText("99+");
                    menuMsgCount.setVisibility(View.VISIBLE);
                } else {
                    menuMsgCount.setText(String.valueOf(msgCount));
                    menuMsgCount.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (args.equals("hide_msg_nav_init")) {
            // Needs msgFragment to already exist, which only happens after the message tab has
            // been shown once.
            msgFragment.batch();
        }
    }

    View.OnClickListener btnClick = new View.OnClickListener() {

        public void onClick(View view) {
            // Views are matched by identity; each header action returns early, so only the footer
            // and change/service buttons reach the chain below.
            if (view == settingBtn) {
                trackingDispatcher.addClickEvent(JustTrackingKey.click_type_home_setting);
                RouterUtil.gotoSetting(MainActivity.this);
                return;
            } else if (view == erpTopBtn || view == msgTopBtn) {
                openMenu();
                trackingDispatcher.addClickEvent(JustTrackingKey.click_type_home_menu);
                return;
            } else if (view == titleText) {
                HashMap<String, String> args = new HashMap<String, String>();
                args.put("url", MapiConfig.URL_ROOT + MapiConfig.URL_IO_TEST);
                pageChange("web_ex", args);
                return;
            }

            // Each footer button forwards its own fixed code to the message fragment, and is
            // ignored if that tab has never been opened.
            if (view == ckAll) {
                if (msgFragment != null) {
                    msgFragment.msgDo(88906);
                }
            } else if (view == ckToggle) {
                if (msgFragment != null) {
                    msgFragment.msgDo(88905);
                }
            } else if (view == ckRead) {
                if (msgFragment != null) {
                    msgFragment.msgDo(88904);
                }
            } else if (view == ckDel) {
                if (msgFragment != null) {
                    msgFragment.msgDo(88903);
                }
            } else if (view == ckCanel) {
                if (msgFragment != null) {
                    msgFragment.msgDo(88902);
                }
            } else if (view == changeBtn) {
                showOwner();
            } else if (view == serviceTopBtn) {
                String serviceUrl = getServiceUrl();
                RouterUtil.startActivity(MainActivity.this, serviceUrl);
            }
        }
    };


    private BroadcastReceiver pdaChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Another component broadcasts this action when PDA mode changes; the header title is
            // rebuilt because reSetTitle shortens long names only on PDA devices.
            if ("PDA_CHANGE_NOTIFILE_RESULT".equals(intent.getAction())) {
                reSetTitle();
            }

        }
    };

    private void registerPdaBroadcast() {
        // Registered in onCreate and unregistered in onDestroy; keep the two calls paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PDA_CHANGE_NOTIFILE_RESULT");
        registerReceiver(pdaChangeReceiver, intentFilter);
    }

    private void reSetTitle() {

        String title;
        // The selected owner's display name takes priority over the user's company name.
        if (!StringUtil.isEmpty(AppConfig.getMapVal("owner_co_name"))) {
            title = AppConfig.getMapVal("owner_co_name");
        } else {
            title = mSp.getUserCoName();
        }

        // On PDA devices, a title over 9 characters is cut to its first 8 characters plus "...".
        // Example: "ABCDEFGHIJK" (11 characters) becomes "ABCDEFGH...". A title of exactly 9
        // characters is left whole.
        if (mSp.isPdaDevice() && title.length() > 9) {
            title = title.substring(0, 8) + "...";
        }

        String markTitle = "";
        // With no company name, the tab name alone is used; otherwise " - " and the tab name are
        // appended. The "mine" tab (index 4 or any unknown index) always replaces the title with
        // its own label. Example: company "Acme" on tab 2 gives "Acme - ERP".
        if (StringUtil.isEmpty(title)) {
            if (bottomNavIndex == 1) {
                title = "消息";
            } else if (bottomNavIndex == 2) {
                title = "ERP";
            } else if (bottomNavIndex == 3) {
                title = "工作";
            } else {
                title = "我的";
            }
        } else {
            if (bottomNavIndex == 1) {
                title += " - " + "消息";
            } else if (bottomNavIndex == 2) {
                title += " - " + "ERP";
            } else if (bottomNavIndex == 3) {
                title += " - " + "工作";
            } else {
                title = "我的";
            }
        }
        titleText.setText(title + markTitle);
    }

    private void resetTitleBtn() {
        // The "mine" tab hides all header buttons. Other tabs re-run the seven-day rule for the
        // setting button, show the company switch only when there is more than one owner, and show
        // both menu buttons for changeBottomSelectIndex to narrow down.
        if (bottomNavIndex == 4) {
            settingBtn.setVisibility(View.INVISIBLE);
            changeBtn.setVisibility(View.INVISIBLE);
            erpTopBtn.setVisibility(View.INVISIBLE);
            msgTopBtn.setVisibility(View.INVISIBLE);
        } else {
            initSettingBtn();
            if (mOwners.size() > 1) {
                changeBtn.setVisibility(View.VISIBLE);
            }
            erpTopBtn.setVisibility(View.VISIBLE);
            msgTopBtn.setVisibility(View.VISIBLE);
        }


    }

    private void getLoginInfo() {
        // Runs off the UI thread. requestServer only issues an asynchronous post; checkUserPwd
        // hops back to the UI thread itself, so the password check does not wait for the config
        // response.
        AsyncUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {
                requestServer();
                checkUserPwd();
            }
        });
    }

    private void requestServiceScore() {
        // Posts the "ScoreURL" method. When the "Res" value contains "mobile/h5", it is appended
        // to the ERP root and opened as a web page. Failures are silently ignored.
        JustRequestUtil.post(
                getApplicationContext(),
                "/mobile/service/fms/push.aspx", "ScoreURL",
                new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject, String msg) {
                        try {
                            String result = jsonObject.getString("Res");
                            if (result != null && result.contains("mobile/h5")) {
                                HashMap<String, String> args = new HashMap<String, String>();
                                args.put("webUrl", MapiConfig.getErpRoot()
                                        + result);
                                pageChange("web_ex", args);
                            }
                        } catch (Exception e) {
                            DebugLog.e("score", "getScoreUrl error: " + e);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                    }

                });
    }

    /**
     * False until the first password check, so only that first check looks at the launch intent's
     * extras.
     */
    private boolean isFristCheckPassword = false;

    private void checkUserPwd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first check (type 0) reads the launching intent; later checks (type 1) read
                // only the stored preference.
                if (!isFristCheckPassword) {
                    gotoUpdatePwd(0);
                    isFristCheckPassword = true;
                } else {
                    gotoUpdatePwd(1);
                }
            }

        });

    }

    private void gotoUpdatePwd(int type) {
        try {
            boolean isshow = false;
            Bundle bundle = getIntent().getExtras();
            // A true "isShowReUpdatePwd" extra is persisted, so the prompt also appears on later
            // resumes. Nothing in this activity sets the stored flag back to false; the else
            // branch only rewrites the same true value.
            if (bundle != null && type != 1) {
                if (bundle.containsKey("isShowReUpdatePwd")) {
                    isshow = bundle.getBoolean("isShowReUpdatePwd");
                    if (isshow) {
                        mSp.putString("isShowReUpdatePwd", String.valueOf(isshow));
                    }
                }
            } else {
                boolean isupdatePwd = Boolean.parseBoolean(mSp.getString("isShowReUpdatePwd"));
                if (isupdatePwd) {
                    mSp.putString("isShowReUpdatePwd", String.valueOf(isupdatePwd));
                    isshow = true;
                }
            }
            // While the non-cancelable expiry dialog is up, initFragment is not called, so no tab
            // fragment is laid out. Its only button opens the password-change page.
            if (isshow) {
                AlertDialog.Builder builder_Instructions = new AlertDialog.Builder(MainActivity.this);
                builder_Instructions.setTitle("重要提示");
                builder_Instructions.setMessage("您的密码已经过期，需要重新设置新密码来保证您的账号安全！");
                builder_Instructions.setNegativeButton("去修改", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RouterUtil.startActivity(MainActivity.this, "/about/updatePwd");
                    }
                });
                // 消除dialog返回键消失
                builder_Instructions.setCancelable(false);
                builder_Instructions.show();
            } else {
                initFragment();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFragment() {
        // Shows the tab in fragmentIndex (the ERP tab unless a new intent changed it) and closes
        // any soft keyboard left open by the previous screen.
        changeBottomSelectIndex(fragmentIndex);
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void onResume() {
        super.onResume();
        // Launch time is reported only when a start time is recorded, then reset to 0 so later
        // resumes do not report again.
        if (Small.getStartTime() > 0) {
            long longTime = System.currentTimeMillis() - Small.getStartTime();
            /**
             * 启动时间上报友盟
             */
            UMengEvent.launchTime(longTime);
            /**
             * 上报完后置为0
             */
            Small.setStartTime(0L);
            DebugLog.d("launch_time", "上报：" + DateUtil.getNowTimeStr() + " / " + longTime);
        }
        String isAccount = mSp.getString("isAccountLoginMode");
        /**
         * 是否为账号登录模式
         */
        if (!StringUtil.isEmpty(isAccount)) {
            if (isAccount.equalsIgnoreCase("false")) {
                isAccountLoginMode = false;
            }
        }

        resumeInit();
        if (currentTabIndex == 2) {
            UMengEvent.appMenuOnShow();
        }

        // Every resume re-registers the user with StatUtils and reloads menu and action
        // permissions, so role changes made while the app was in the background take effect.
        StatUtils.instance.login(JustSP.get().getUserID(), JustSP.get().getUserName(), JustSP.get().getUcoid(),
                JustSP.get().getUserCoName());

        //获取权限配置 ERP菜单各个项的权限
        RoleUtil.getMenuActionSetting(Small.getContext());

        //获取权限配置 App功能权限
        RoleUtil.getActionRole(Small.getContext());

        // The work tab button is made visible only when the ucoid value, trimmed, is exactly "1";
        // nothing here hides it again.
        if (JustSP.get().getUcoid().trim().equals("1")) {
            workBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 6 matches the scanner launched by pageChange("qr"). The "text" extra must
        // be present, since isEmpty is called on it directly.
        if (requestCode == 6) { //scan result cb
            if (data != null && !data.getStringExtra("text").isEmpty()) {
                changeBottomSelectIndex(2);
                String text = data.getStringExtra("text");
                text = text.replace("\ufeffhttp", "http");
                if (text.toLowerCase().startsWith("http://") || text.toLowerCase().startsWith("https://")) {
                    HashMap<String, String> args = new HashMap<String, String>();
                    args.put("url", text);
                    pageChange("web_ex", args);
                    AppConfig.AT_MAIN_MSG = 1;
                } else {
                    jumpToOrderList(text);
                }
            }
        } else if (requestCode == REQUEST_CODE_PDA_DEVICES) {
            // If the user came back from the WMS screen still in PDA mode, the home screen closes
            // as well.
            if (mSp.isPdaDevice()) {
                finish();
            }
        }
    }

    /**
     * 条码扫描跳转
     */
    private void jumpToOrderList(String text) {

        // Order lookup by barcode needs the order page in the AppMenus permission list.
        if (StringUtil.isEmpty(mAppMenus) || !mAppMenus.contains("erp/order/index.aspx")) {
            ToastUtil.getInstance().showToast("请打开订单权限");
            return;
        }

        String co_name = AppConfig.getMapVal("co_name");
        String c_co_name = AppConfig.getMapVal("c_co_name");

        // Both checks require the main company: the chosen c_co_name must equal the user's company
        // name, and co_name must equal c_co_name. Either mismatch shows the same prompt and stops.
        if (!c_co_name.equals(mSp.getString("uconame", ""))) {
            ToastUtil.getInstance().showToast("请选择主仓");
            return;
        }

        if (!co_name.equals(c_co_name)) {
            ToastUtil.getInstance().showToast("请选择主仓");
            return;
        }

        Intent intent = new Intent(this, OrderListActivity.class);
        intent.putExtra("type", 0);
        // The scanned text is URI-encoded before being passed as the order list's search key.
        intent.putExtra("scanKeyType", Uri.encode(text));
        startActivity(intent);
    }

    private void resumeInit() {
        try {
            // Set before the login check so that a "logout" routed through pageChange is honored
            // from here on.
            isInitUpdate = true;
            if (!mSp.isLogin()) {
                goToLogin("page", "resume检查到未登录");
                return;
            }

            msgOprator("update_msg_number");
            //更新消息
            MessageLoadService.updateMessageAsync(getApplicationContext(), null);

            //处理不同开启方式
            switch (AppConfig.AT_MAIN_MSG) {
                case 1: {
                }
                break;
                case 2: {
                    finish();
                }
                break;
                case 6: {
                    changeBottomSelectIndex(2);
                    String url = AppConfig.data.getStringExtra("url");

                    HashMap<String, String> args = new HashMap<String, String>();
                    args.put("url", url);
                    pageChange("web_ex", args);

                    AppConfig.AT_MAIN_MSG = 1;
                }
                break;
            }

            AppConfig.AT_MAIN_MSG = 1;

            // FINISH_OPEN_URL is consumed once: it is opened as a web page and cleared, so the
            // next resume does not reopen it.
            if (!StringUtil.isEmpty(AppConfig.FINISH_OPEN_URL)) {
                HashMap<String, String> args = new HashMap<String, String>();
                args.put("url", AppConfig.FINISH_OPEN_URL);
                pageChange("web_ex", args);
                AppConfig.FINISH_OPEN_URL = "";
            }


            // The stored key/value table is copied into AppConfig.map only once, guarded by the
            // static DB2Map flag rather than by this activity.
            if (!AppConfig.DB2Map) {
                HashHelp hh = new HashHelp(this);

                List<Hash> hsList = hh.getAll();
                for (Hash hs : hsList) {
                    AppConfig.map.put(hs.getKey(), hs.getVal());
                }

                AppConfig.DB2Map = true;
            }
            try {
                // Account login loads fragments only after the password check in getLoginInfo;
                // other login modes lay out tabs immediately and fetch config directly.
                if (isAccountLoginMode) {
                    getLoginInfo();
                } else {
                    initFragment();
                    requestServer();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(pdaChangeReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 停止服务并取消重复闹钟
     */
    private void stopLogService() {
        // AlarmManager.cancel matches PendingIntents by Intent.filterEquals, so the receiver
        // class, data URI, action and request code 0 here must equal those used when the repeating
        // alarm was set. Otherwise the alarm keeps firing.
        Intent intentR = new Intent(this, LogAlarmReceiver.class);
        intentR.setData(Uri.parse("content://calendar/calendar_alerts/1"));
        intentR.setAction(LogService.class.getSimpleName());
        final PendingIntent pi = PendingIntent.getBroadcast(this, 0, intentR, PendingIntent.FLAG_IMMUTABLE);
        final AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        // 关闭日志服务
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(this, LogService.class);
        stopService(serviceIntent);
    }

    private boolean isInitUpdate = false;

    /**
     * 记录返回键点下的时间
     */
    private long exitTime = 0;

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms exit. Example: the first press at t shows a toast
            // and records t; a second press at t+1500 gives 1500 ≤ 2000 and calls exit, while a
            // press at t+2500 only shows the toast again.
            if (System.currentTimeMillis() - exitTime > 2000) {
                showToast("再按一次退出示例ERP!");
                exitTime = System.currentTimeMillis();
            } else {
                exit(null);
            }
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // On PDA devices, the hardware menu key opens the current tab's drop-down menu.
            if (mSp.isPdaDevice()) {
                openMenu();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exit(ExitAppEvent exit) {
        stopLogService();
        finish();
        System.exit(0);

    }

    /**
     * 基础信息-获取用户配置信息
     */
    public void requestServer() {
        String url = "/mobile/service/base/config.aspx";
        // Posts "GetAppConfig" and applies the response in a fixed order: server date from the
        // response Date header, the raw response saved to preferences, AppConfig and WMS settings,
        // then owners (initMerchant, which may call this method again). After that come the menu
        // permission flag, AppMenus and PDAMenus handling, and finally the log service and edition
        // flag. Any exception stops the remaining steps without reporting. A failed request sends
        // the user back to login.
        JustRequestUtil.post(this, url, "GetAppConfig", new ResponseHeaderCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject content, String msg) {
                try {
                    AppConfig.setMapVal("c_serverdate", mHeaders.getDate("Date"));

                    wmsStr = content.toJSONString();
                    mSp.putString("WMS_SETTING_INFO", wmsStr);

                    JSONObject wmsSettingObj = content.getJSONObject("WMSSetting");

                    initAppConfig(content);

                    WmsConfig.getInstance().save(wmsSettingObj.toJSONString());
                    initMerchant(wmsSettingObj);

                    // A missing StartNewMenuFlag is stored the same way as false.
                    if (wmsSettingObj.containsKey("StartNewMenuFlag")) {
                        boolean flag = wmsSettingObj.getBooleanValue("StartNewMenuFlag");
                        if (flag) {
                            mSp.putString("COMPETENCE_IS_FLAG", "true");
                        } else {
                            mSp.putString("COMPETENCE_IS_FLAG", "false");
                        }
                    } else {
                        mSp.putString("COMPETENCE_IS_FLAG", "false");
                    }


                    AppConfig.setMapVal("WMSSetting", wmsSettingObj.toJSONString());
                    initWmsInfo();
                    boolean isWms = false;
                    // Only an actual JSON array is processed, checked by class name. The menu
                    // string goes out to subscribers as an UpdateMenuEvent and is kept in
                    // mAppMenus. Any menu whose name contains "WMS" marks the account as WMS.
                    if (content.containsKey("AppMenus") && content.get("AppMenus").getClass().getName().indexOf("Array") > 0) {
                        JSONArray menuArr = content.getJSONArray("AppMenus");
                        newAppMenuArr = menuArr;
                        UpdateMenuEvent event = new UpdateMenuEvent();
                        event.menu = content.get("AppMenus").toString();
                        EventBus.getDefault().post(event);
                        mAppMenus = content.get("AppMenus").toString();
                        for (int i = 0; i < menuArr.size(); i++) {
                            JSONObject obj = menuArr.getJSONObject(i);
                            String name = obj.getString("name");

                            if (name.indexOf("WMS") >= 0) {
                                isWms = true;
                            }

                        }
                    }


                    if (content.containsKey("PDAMenus") && content.get("PDAMenus").getClass().getName().indexOf("Array") > 0) {
                        JSONArray pdaMenuArr = content.getJSONArray("PDAMenus");
                        if (pdaMenuArr.size() > 0) {
                            pdaMenusIsEmpty = false;
                        } else {
                            pdaMenusIsEmpty = true;
                        }
                        // PDA mode stays available when PDAMenus is non-empty or any app menu is
                        // WMS. In that case checkPdaMode may prompt for or launch PDA mode;
                        // otherwise IS_CLOSE_PDA_MODE is stored as "TRUE".
                        if (pdaMenuArr.size() > 0 || isWms) {
                            mSp.putString("IS_CLOSE_PDA_MODE", "FALSE");
                            checkPdaMode();
                        } else {
                            mSp.putString("IS_CLOSE_PDA_MODE", "TRUE");
                        }
                    }

                    _WMSSetting = WmsConfig.getInstance().getConfig();

                    if (isLogin) {
                        initLogService();
                        isLogin = false;
                    }
                    // Equivalent to !_PackActivated && pdaMenusIsEmpty. Example: not
                    // pack-activated and an empty PDAMenus array makes isDstVer true, which also
                    // selects the "?to=low" route in startPdaMain.
                    BaseActivity.isDstVer = !(_PackActivated || !pdaMenusIsEmpty);
                    WmsConfig.getInstance().loadWmsSettingConfig();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showToastNoSound(TextUtils.isEmpty(msg) ? "获取用户配置信息失败，重新登陆！" : msg);
                goToLogin("page", "获取用户配置信息失败，重新登陆");

            }
        });
    }

    // 档口菜单
    private void initStallMenu(JSONArray menus) {
        // Keeps only six fixed stall menu names, concatenated with no separator, e.g.
        // "@批发开单@库存盘点". An empty or missing menu list stores an empty string.
        String menuStr = "";
        if (menus != null) {
            for (int i = 0; i < menus.size(); i++) {
                JSONObject obj = menus.getJSONObject(i);
                if (obj.containsKey("name")) {
                    String name = obj.getString("name");
                    if (name.equals("@批发开单") || name.equals("@分销报货") || name.equals("@拿货开单")
                            || name.equals("@库存盘点") || name.equals("@档口调拨") || name.equals("@档口盘点")) {
                        menuStr += name;
                    }
                }
            }

        }
        mSp.putString("key_stall_menu", menuStr);
    }

    private void initAppConfig(JSONObject data) {
        try {
            JSONObject wmsSettingObj = data.getJSONObject("WMSSetting");
            WmsConfig.getInstance().save(wmsSettingObj.toJSONString());
            JSONArray appMenus = data.getJSONArray("AppMenus");

            Object pdaMenus = data.get("PDAMenus");
            // PDAMenus may be an object carrying a "WmsMenus" array or a bare array; either way
            // the array ends up in newMenuArr.
            if (pdaMenus != null && pdaMenus.getClass().getName().indexOf("JSONObj") > 0) {
                newMenuArr = data.getJSONObject("PDAMenus").getJSONArray("WmsMenus");
            } else if (pdaMenus != null) {
                newMenuArr = data.getJSONArray("PDAMenus");
            }
            AppConfig.setMapVal("WMSSetting", wmsSettingObj.toJSONString());
            initWmsInfo();
            initStallMenu(appMenus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goToLogin(String type, String backMsg) {
        // The caller's reason gets this class name appended before logout, and the home screen
        // then closes.
        logout(type, backMsg + "；" + MainActivity.class.getName());
        finish();
    }

    public void checkPdaMode() {
        // With no stored choice, the user is asked once: yes stores true for device and input type
        // and opens the WMS screen, no stores false and may show the setting guide. Once a choice
        // exists, only a true choice reopens WMS.
        String setDevice = mSp.getString("isPdaDevice");
        if (StringUtil.isEmpty(setDevice)) {
            Handler handlerTrue = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    mSp.setSelectDevice("true");
                    mSp.setInputType("true");
                    startPdaMain();
                }
            };

            Handler handlerFalse = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    mSp.setSelectDevice("false");
                    mSp.setInputType("false");
                    showSettingGuide();
                }
            };

            DialogJst.sendConfrimOpenMessage(this, "是否开启手持PDA模式？", handlerTrue, handlerFalse);
        } else {
            boolean isDevice = mSp.isPdaDevice();
            if (isDevice) {
                startPdaMain();
            }
        }
        UMengEvent.isPdaMode();
    }

    private void startPdaMain() {
        // Same condition as in isDstVer: pack activation or non-empty PDA menus opens the full WMS
        // screen, and otherwise the "to=low" variant. Both report back under
        // REQUEST_CODE_PDA_DEVICES.
        if (_PackActivated || !pdaMenusIsEmpty) {
            RouterUtil.startActivityForResult(this, "/wms/main", REQUEST_CODE_PDA_DEVICES);
        } else {
            RouterUtil.startActivityForResult(this, "/wms/main?to=low", REQUEST_CODE_PDA_DEVICES);
        }
        UMengEvent.companyType(CompanyUtil.getCompanyType());
    }

    private void initMerchant(JSONObject wmsSettingObj) {

        //拼装owners  coid[公司ID]_hascd(是否有菜单0,1)
        List<String> owners = new ArrayList<String>();
        List<Owner> tmpMerchants = new ArrayList<Owner>();
        mOwners.clear();
        if (wmsSettingObj.containsKey("AuthorizeCompanys") && wmsSettingObj.getJSONArray("AuthorizeCompanys").size() != 0) {
            JSONArray authorizeArr = wmsSettingObj.getJSONArray("AuthorizeCompanys");
            //拼装菜单表
            String key_menu_str = mSp.getString("key_merchant_menu");
            if (TextUtils.isEmpty(key_menu_str)) {
                mSp.putString("key_merchant_menu", authorizeArr.toJSONString());
            } else {
                authorizeArr = JSONArray.parseArray(key_menu_str);
            }
            if (authorizeArr != null && authorizeArr.size() > 0) {
                List<JSONObject> authorizeList = authorizeArr.toJavaList(JSONObject.class);
                for (JSONObject authorizeobj : authorizeList) {
                    int pCoId = StringUtil.getIntValue(authorizeobj, "co_id", 0);
                    String pCoName = StringUtil.getString(authorizeobj, "co_name", "");

                    JSONArray ownersArr = authorizeobj.getJSONArray("owners");
                    // Each sub-owner becomes an entry coded "parent,owner" whose name shows parent
                    // and owner on two lines. When both names equal the user's company name, the
                    // entry is marked "[主]" and put first.
                    if (ownersArr.size() > 0) {
                        List<JSONObject> ownerList = ownersArr.toJavaList(JSONObject.class);
                        for (JSONObject ownerObj : ownerList) {
                            int id = StringUtil.getIntValue(ownerObj, "co_id", 0);
                            String name = StringUtil.getString(ownerObj, "co_name", "");

                            owners.add(pCoId + "," + id + "_1");
                            if (name.equals(mSp.getString("uconame", ""))) {
                                if (pCoName.equals(mSp.getString("uconame", ""))) {
                                    name = "[主]" + name;
                                    mOwners.add(0, new Owner(pCoId + "," + id, pCoName + "\n" + name, "1",
                                            pCoName, StringUtil.getString(ownerObj, "co_name", "")));
                                } else {
                                    mOwners.add(new Owner(pCoId + "," + id, pCoName + "\n" + name, "1",
                                            pCoName, name));
                                }
                            } else {
                                mOwners.add(new Owner(pCoId + "," + id, pCoName + "\n" + name, "1",
                                        pCoName, name));
                            }
                        }
                    } else {
                        // A company without sub-owners becomes a single entry coded by its own id,
                        // placed first and marked "[主]" when its name matches the user's company.
                        owners.add(pCoId + "_1");//有菜单并且有权限
                        if (pCoName.equals(mSp.getString("uconame", ""))) {
                            String owner = "[主]" + pCoName;
                            mOwners.add(0, new Owner(pCoId + "", owner, "1", mSp.getString("uconame", ""), mSp.getString("uconame", "")));
                        } else {
                            mOwners.add(new Owner(pCoId + "", pCoName, "1", pCoName, pCoName));
                        }
                    }
                }
            }
        } else {
            JSONArray ownersArr = wmsSettingObj.getJSONArray("Owners");

            if (ownersArr != null) {
                for (int i = 0; i < ownersArr.size(); i++) {
                    JSONObject newObj = ownersArr.getJSONObject(i);
                    String coid = newObj.getString("CoId");
                    String name = newObj.getString("CoName");
                    // With CO_NAME_CHNANG set to "true", a non-empty Remark1 replaces the display
                    // name. The "[主]" match still compares the real CoName.
                    if (mSp.getString("CO_NAME_CHNANG").equals("true")) {
                        if (newObj.containsKey("Remark1") && !StringUtil.isEmpty(newObj.getString("Remark1"))) {
                            name = newObj.getString("Remark1");
                        } else {
                            name = newObj.getString("CoName");
                        }

                    }

                    owners.add(coid + "_0");
                    if (newObj.getString("CoName").equals(mSp.getString("uconame", ""))) {
                        name = "[主]" + name;
                        tmpMerchants.add(0, new Owner(coid, name, "0", newObj.getString("CoName"),
                                newObj.getString("CoName")));
                    } else {
                        tmpMerchants.add(new Owner(coid, name, "0", newObj.getString("CoName"),
                                newObj.getString("CoName")));
                    }
                }
                mOwners.addAll(tmpMerchants);
            }
        }

        if (mOwners.size() > 1) {
            if (bottomNavIndex != 4) {
                changeBtn.setVisibility(View.VISIBLE);
            }
        }

        String sCoId = AppConfig.getMapVal("owner_co_id");
        String sHasCd = AppConfig.getMapVal("owner_co_flag");

        // With no owners, the user's company is used for both names, OwnerCoid becomes the owner
        // id, and the owner display name is cleared so the title falls back to the user's company.
        if (mOwners.size() == 0) {
            String sCoid = wmsSettingObj.getString("OwnerCoid");

            AppConfig.setMapVal("co_name", mSp.getString("uconame", ""));
            AppConfig.setMapVal("c_co_name", mSp.getString("uconame", ""));
            AppConfig.setMapVal("owner_co_id", sCoid);
            AppConfig.setMapVal("owner_co_name", "");

            reSetTitle();

        } else if (mOwners.size() == 1) {

            String code = mOwners.get(0).code;
            String name = mOwners.get(0).name;

            AppConfig.setMapVal("co_name", mOwners.get(0).co_name);
            AppConfig.setMapVal("c_co_name", mOwners.get(0).c_co_name);
            AppConfig.setMapVal("owner_co_id", code);
            AppConfig.setMapVal("owner_co_name", name);
            AppConfig.setMapVal("owner_co_flag", mOwners.get(0).flag);

            //app授权设置支持修改，如果修改了授权设置的话，要更新一次
            JSONObject jsonWmsSetting = JSONObject.parseObject(AppConfig.getMapVal("WMSSetting"));
            String compId = StringUtil.getString(jsonWmsSetting, "CompanyId", "");
            // When the single owner's code does not contain the CompanyId in the saved WMS
            // settings, config is requested again so the settings match that owner.
            if (!code.contains(compId)) {
                requestServer();
            }
            reSetTitle();

        } else if (StringUtil.isEmpty(sCoId)
                || !owners.contains(sCoId + "_" + sHasCd)) {
            if (!mSp.isPdaDevice()) {
                showOwner();
            }
        }

        if (mOwners.size() <= 1) {
            showSettingGuide();
        }
    }

    private void showOwner() {
        String ownerId = AppConfig.getMapVal("owner_co_id");
        List<String> arr_0 = new ArrayList<String>();
        int selectIndex = 0;
        // The current selection is found by a case-insensitive code match. With no match the index
        // stays 0, and then the first owner is written into AppConfig before the dialog even
        // opens.
        for (int i = 0; i < mOwners.size(); i++) {
            String memo = mOwners.get(i).name;
            arr_0.add(memo);
            if (mOwners.get(i).code.equalsIgnoreCase(ownerId)) {
                selectIndex = i;
            }
        }
        if (selectIndex == 0 && !mOwners.isEmpty()) {
            AppConfig.setMapVal("owner_co_id", mOwners.get(selectIndex).code);
            AppConfig.setMapVal("co_name", mOwners.get(selectIndex).co_name);
            AppConfig.setMapVal("c_co_name", mOwners.get(selectIndex).c_co_name);
            AppConfig.setMapVal("owner_co_name", mOwners.get(selectIndex).name);
            AppConfig.setMapVal("owner_co_flag", mOwners.get(selectIndex).flag);
        }

        CompanyChooseDialog companyDialog = new CompanyChooseDialog(this, arr_0, selectIndex);
        companyDialog.setOnItemAcitonListener(new CompanyChooseDialog.OnItemAcitonListener() {
            @Override
            public void onConfirm(int position) {
                // On confirm, cached request, web view and SKU data from the previous owner are
                // wiped before the new owner is stored. Config is re-requested and the title
                // refreshed even when the position is out of range.
                if (position < mOwners.size()) {
                    Owner tmp = mOwners.get(position);
                    clearCache();
                    AppConfig.setMapVal("owner_co_id", tmp.code);
                    AppConfig.setMapVal("co_name", tmp.co_name);
                    AppConfig.setMapVal("c_co_name", tmp.c_co_name);
                    AppConfig.setMapVal("owner_co_name", tmp.name);
                    AppConfig.setMapVal("owner_co_flag", tmp.flag);
                }
                requestServer();
                reSetTitle();

            }
        });
        companyDialog.show();
    }

    private void clearCache() {
        try {
            // Clears the stored requests, both web view databases and the SKU cache, so nothing
            // loaded under the previous owner is reused. Errors are printed and ignored.
            JustRequestDb.delAllJst();
            getApplication().deleteDatabase("webview.db");
            getApplication().deleteDatabase("webviewCache.db");
            SkuCache skuCache = new SkuCache(this);
            skuCache.removeAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSettingGuide() {
        // The guide overlay is shown at most once per installation, never on PDA devices. The flag
        // is stored before display, so a crash while showing it does not bring it back.
        if (mSp.isPdaDevice() || JustSP.get().getBoolean("key_is_setting_guide_show")) return;
        JustSP.get().putBoolean("key_is_setting_guide_show", true);
        // The guide is added straight onto the window's decor view, above all content, and removes
        // itself from there when dismissed.
        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        final SettingGuideView view = new SettingGuideView(this);
        view.setDismissListener(new SettingGuideView.DismissListener() {
            @Override
            public void onDismiss() {
                view.setVisibility(View.GONE);
                decorView.removeView(view);
            }
        });
        decorView.addView(view);
    }

    private void initLogService() {
        try {
            LogDb.INSTANCE.Init(getApplicationContext());

            //上报之前保存的崩溃信息
            String crashMsg = mSp.getString("app_crash_msg");
            String crashDetail = mSp.getString("app_crash_detail");

            // A stored crash is reported only when both message and detail exist. Both keys are
            // removed before the report so it is not sent twice.
            if (!StringUtil.isEmpty(crashMsg) && !StringUtil.isEmpty(crashDetail)) {
                mSp.removeJustSetting("app_crash_msg");
                mSp.removeJustSetting("app_crash_detail");
                AsyncLogUtil.crash(crashMsg, crashDetail);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            AsyncLogUtil.start(this);
            // 启动定时上传日志的服务
            String uuid = Tools.getUUIDNew(this, mSp.getUserID());
            // The polling log service needs a device UUID and device info; if either is missing it
            // is not started, though AsyncLogUtil.start has already run.
            if (StringUtil.isEmpty(uuid)) {
                DebugLog.e("PollingUtils", "PollingUtils: uuid异常");
                return;
            }
            Intent service = new Intent(this, LogService.class);
            service.putExtra("loguuid", uuid);
            BaseModel baseModel = AsyncLogUtil.getDeviceInfo(this);
            if (baseModel == null) {
                return;
            }
            String deviceInfo = JSON.toJSONString(baseModel);
            service.putExtra("deviceInfo", deviceInfo);
            startService(service);

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.e("LogService", "initLogService: ", e);
        }
    }

    /**
     * 统计新安装和新版本
     */
    private void statNewInstall() {
        //新安装统计
        if (!JustSP.get().containsKey("login_mobile") &&
                !JustSP.get().containsKey("ulid")) {
            UMengEvent.newInstall();
        }
        //App升级 统计
        String oldVer = JustSP.get().getString("app_verison");
        // An upgrade is reported as "old->new", and only when a previous version was stored. The
        // current version is then always saved under the key "app_verison" for the next
        // comparison.
        if (JustSP.get().containsKey("app_verison") &&
                !StringUtil.equals(oldVer, AppUtil.getVersionName(this))) {
            UMengEvent.appUpgrade(oldVer + "->" + AppUtil.getVersionName(this));
        }
        JustSP.get().putString("app_verison", AppUtil.getVersionName(this));
    }

    @Override
    protected String pageName() {
        return "App首页";
    }
}
