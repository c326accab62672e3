/*
 * Builds a settings screen that shows the signed-in account and app version, toggles PDA, input
 * and voice preferences kept in JustSP, opens sub-screens and web pages, and offers in-app APK
 * upgrades from the "developer-test" and "developer" update channels. initLayoutView inflates the
 * layout and wires listeners through initComponse; processLogic then fills in the account and
 * version and creates mVerPresenter. updateValue (from onResume) and several click paths call
 * mVerPresenter, so they rely on processLogic having created it. Channel results arrive in
 * onUpdate, which caches download URLs and version names and toggles the new-version marks; the
 * click handlers reuse those fields or query the presenter again. A chosen APK downloads on a
 * background thread once write permission is granted, and the downloader posts Messages to the
 * shared handler, which drives the progress dialog and starts installation.
 */
package com.tortarel.JustErp.app.about;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.tortarel.JustErp.app.about.utils.SwitchStat;
import com.tortarel.JustErp.common.permission.JustPermissionCallbacks;
import com.tortarel.JustErp.common.permission.JustPermissionConstants;
import com.tortarel.JustErp.common.util.AsyncUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.checkupdate.AppUpgradeUtil;
import com.tortarel.JustErp.lib.logic.checkupdate.VersionCheckPresnter;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.fragment.BaseFragment;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.DownloadUtile;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.AccountUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

/**
 * Serves as the click listener for most buttons, with onClick choosing the action by view
 * identity, and as the default update view that the presenter reports channel results to.
 */
public class MineFragment extends BaseFragment implements VersionCheckPresnter.IUpdateVersionView, View.OnClickListener {
    private View mView;
    private View personalBtn;
    private View cloudPrinterBtn;
    private View bluethBtn;
    private View bluethPrinterBtn;
    private View featuresBtn;
    private View bluethPrinterCloseBtn;
    private SwitchCompat pdaSwitch;
    private SwitchCompat inputSwitch;
    private SwitchCompat voiceSwich;
    private View btn_setting_quick;
    private View accountBtn;
    private TextView accountText;
    private View logoutBtn;
    private View aboutBtn;
    private View updateBtn;
    private View btn_help;
    private View mDevWebBtn;
    private View mReleaseWebBtn;
    private TextView mAgreementTV;
    /**
     * Stays "" until initValue reads the package info. It is appended to the About page URL.
     */
    private String mCurVersionName = "";
    private int versionCode = 0;
    private VersionCheckPresnter mVerPresenter;
    private View mDevNewmarkView = null;
    private View mReleaseNewmarkView = null;
    /**
     * Set only when "developer-test" reports a newer build and never cleared afterwards. While it
     * is empty, a tap on mNewDevVersion triggers a fresh check instead of a download.
     */
    private String mDevNewApkUrl = "";
    /**
     * Overwritten on every "developer-test" result, newer or not, so mCoverBtn can reinstall the
     * current test build.
     */
    private String mDevApkUrl = "";
    private String mDevApkName = "";
    /**
     * Besides being the release download source, downLoadApk compares against it to flag the
     * analytics event as a release upgrade.
     */
    private String mReleaseApkUrl = "";
    private String mDevNewVname = "";
    private String mNewReleaseVname = "";
    /**
     * Read by the handler when the downloader posts 89005, to name the version in the dialog text.
     */
    private String mDownloadingVname = "";
    private View mNewDevVersion;
    /**
     * Visible exactly when the developer new-version mark is hidden, once the first
     * "developer-test" result has arrived; it starts hidden.
     */
    private View mCoverBtn = null;
    private TextView versionText;
    /**
     * A new dialog is created for each download. The handler's progress and dismiss branches
     * dereference it.
     */
    ProgressDialog mDownloadProgressDialog;
    String description = "检测到最新版本，请及时更新！";

    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        return fragment;
    }

    @Override
    protected View initLayoutView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated without a parent. mView must be assigned before initComponse runs, since every
        // lookup goes through it.
        mView = inflater.inflate(R.layout.fragment_mine_layout, null);
        initComponse();
        return mView;
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Runs before the presenter exists, so it only touches views and package info.
        initValue();
        // Passing this makes checks started with a channel name alone report back through this
        // fragment's onUpdate.
        mVerPresenter = new VersionCheckPresnter(this);
        // The Runnable is posted to the same handler used for download messages. A posted Runnable
        // runs as the message callback and bypasses handleMessage, so it cannot collide with the
        // numbered cases.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SwitchStat.record();
            }
        },1000);
    }

    private void initComponse() {
        accountBtn = mView.findViewById(R.id.btn_account_sec);
        aboutBtn = mView.findViewById(R.id.btn_personal_about);
        updateBtn = mView.findViewById(R.id.btn_personal_updata);
        personalBtn = mView.findViewById(R.id.btn_personal_info);
        bluethBtn = mView.findViewById(R.id.btn_blueth_list);
        bluethPrinterBtn = mView.findViewById(R.id.btn_blueth_printer_info);
        cloudPrinterBtn = mView.findViewById(R.id.btn_clound_printer_info);
        featuresBtn = mView.findViewById(R.id.btn_personal_postlog);
        bluethPrinterCloseBtn = mView.findViewById(R.id.setting_blueth_close_btn);
        btn_setting_quick = mView.findViewById(R.id.btn_setting_quick);
        btn_help = mView.findViewById(R.id.btn_help);

        mAgreementTV = (TextView) mView.findViewById(R.id.agreement_tv);
// 设置协议文本
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The label reads "《用户协议》 | 《隐私政策》". Each span covers only its own bracketed title, so the
        // separator is not clickable.
        SpannableString sptStr = new SpannableString("《用户协议》");
        sptStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                RouterUtil.gotoLightWeb(getActivity(), "https://protocol.erpvendor.example/regUserAgreement");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The default link styling is applied first, then the colour and underline are
                // overridden.
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_text));
                ds.setUnderlineText(false);
            }
        }, 0, sptStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(sptStr);
        builder.append(" | ");
        SpannableString sptStr2 = new SpannableString("《隐私政策》");
        sptStr2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                RouterUtil.gotoLightWeb(getActivity(), "https://protocol.erpvendor.example/regPrivacy");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_text));
                ds.setUnderlineText(false);
            }
        }, 0, sptStr2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(sptStr2);
        mAgreementTV.setText(builder);
        // 设置文本可点击
        mAgreementTV.setMovementMethod(LinkMovementMethod.getInstance());

        // These two buttons open the channel download pages in an external browser rather than
        // downloading inside the app.
        mDevWebBtn = mView.findViewById(R.id.dev_web_btn);
        mReleaseWebBtn = mView.findViewById(R.id.release_web_btn);
        mDevWebBtn.setOnClickListener(this);
        mReleaseWebBtn.setOnClickListener(this);

        logoutBtn = mView.findViewById(R.id.quit_btn);

        mReleaseNewmarkView = mView.findViewById(R.id.new_text);

        accountText = (TextView) mView.findViewById(R.id.persional_account_txt);
        versionText = (TextView) mView.findViewById(R.id.version_text);
        versionText.setOnClickListener(this);
        pdaSwitch = (SwitchCompat) mView.findViewById(R.id.setting_pda_status);
        inputSwitch = (SwitchCompat) mView.findViewById(R.id.setting_input_switch);
        voiceSwich = (SwitchCompat) mView.findViewById(R.id.setting_voice_switch);
        mNewDevVersion = mView.findViewById(R.id.btn_download_dev);
        mNewDevVersion.setOnClickListener(this);
        // A long press opens the developer download page in a browser. The resolveActivity check
        // skips startActivity when no app can handle the link. Returning true consumes the press,
        // so the normal click does not also fire.
        mNewDevVersion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Uri uri = Uri.parse("https://app.erpvendor.example/sdrms/home/download/20");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
                return true;
            }
        });
        mDevNewmarkView = mView.findViewById(R.id.dev_new_flag);
        // Both stay hidden until onUpdate receives a "developer-test" result.
        mDevNewmarkView.setVisibility(View.GONE);
        mCoverBtn = mView.findViewById(R.id.cover_btn);
        mCoverBtn.setVisibility(View.GONE);

        btn_setting_quick.setOnClickListener(this);
        accountBtn.setOnClickListener(this);
        aboutBtn.setOnClickListener(this);
        updateBtn.setOnClickListener(this);
        mCoverBtn.setOnClickListener(this);
        // A long press on the update row opens the release download page instead of running the
        // in-app upgrade.
        updateBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Uri uri = Uri.parse("https://app.erpvendor.example/sdrms/home/download/1");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
                return true;
            }
        });
        logoutBtn.setOnClickListener(this);
        personalBtn.setOnClickListener(this);
        bluethBtn.setOnClickListener(this);
        featuresBtn.setOnClickListener(this);
        bluethPrinterBtn.setOnClickListener(this);
        cloudPrinterBtn.setOnClickListener(this);
        // Re-evaluated in onResume and onHiddenChanged, because the config can change while the
        // fragment is alive.
        cloudPrinterBtn.setVisibility(WmsConfig.getInstance().getConfig().isO2Opick() ? View.VISIBLE : View.GONE);
        bluethPrinterCloseBtn.setOnClickListener(this);
        btn_help.setOnClickListener(this);
        // The saved states are applied before the listeners are attached, so restoring them
        // neither writes back to JustSP nor sends the PDA broadcast.
        pdaSwitch.setChecked(JustSP.get().isPdaDevice());
        inputSwitch.setChecked(JustSP.get().isInputType());
        pdaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the broadcast depends on getActivity() being non-null. The next two lines
                // run in every checked case despite their indentation. Forcing the input switch on
                // also fires its listener, which writes "true" as well.
                if (isChecked) {
                    JustSP.get().setSelectDevice("true");
                    bluethBtn.setVisibility(View.GONE);
                    Intent intent = new Intent("PDA_CHANGE_NOTIFILE_RESULT");// 要发送的广播名字
                    if (getActivity() != null)
                        getActivity().sendBroadcast(intent);// 发送广播

                        inputSwitch.setChecked(true);
                        JustSP.get().setInputType("true");
                } else {
                    JustSP.get().setSelectDevice("false");
                    bluethBtn.setVisibility(View.VISIBLE);
                    Intent intent = new Intent("PDA_CHANGE_NOTIFILE_RESULT");// 要发送的广播名字
                    if (getActivity() != null)
                        getActivity().sendBroadcast(intent);// 发送广播
                }
            }
        });

        inputSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JustSP.get().setInputType(isChecked ? "true" : "false");
            }
        });

        voiceSwich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Voice stays on only when write permission is already granted. Otherwise the
                // permission is requested with no callback and the switch is reverted. Reverting
                // re-enters this listener with false and stores "false", so the user has to toggle
                // again after granting.
                if (isChecked) {
                    if (PermissionsUtil.checkWritePermission(getActivity())) {
                        JustSP.get().putString("VOICE_FLAG", "true");
                    } else {
                        PermissionsUtil.requestWritePermission(getActivity(), null);
                        voiceSwich.setChecked(false);
                    }
                } else {
                    JustSP.get().putString("VOICE_FLAG", "false");
                }
            }
        });

        // Unlike the other two switches, this listener is already attached when the state is
        // restored. Restoring "true" therefore re-runs the permission check, and without
        // permission the flag is reset to "false".
        String isTrue = JustSP.get().getString("VOICE_FLAG");

        if (isTrue.equals("true")) {
            voiceSwich.setChecked(true);
        } else {
            voiceSwich.setChecked(false);
        }

    }

    private void initValue() {
        // The stored id is URL-encoded and is decoded only for display.
        String userLid = URLDecoder.decode(JustSP.get().getUserLid());
        accountText.setText(userLid);

        // getActivity() must be non-null here. processLogic is the only caller.
        PackageManager packageManager = this.getActivity().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getActivity().getPackageName(), 0);
            mCurVersionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            versionText.setText(mCurVersionName + " Build_2501201350");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles results only for the two known channels and ignores any other. Example:
     * "developer-test" with hasNewVersion=false and tfsUrl=X hides the mark, shows mCoverBtn, sets
     * mDevApkUrl=X and leaves mDevNewApkUrl unchanged. The release branch caches its URL only when
     * the result is newer.
     */
    @Override
    public void onUpdate(String updateChannel, boolean hasNewVersion, boolean isForceUpdate,
                         String tfsUrl, String versionName, String changeLog) {
        if (TextUtils.equals(updateChannel, "developer-test")) {
            mDevNewmarkView.setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);
            mCoverBtn.setVisibility(mDevNewmarkView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mDevApkUrl = tfsUrl;
            mDevApkName = versionName;
            if (hasNewVersion) {
                mDevNewApkUrl = tfsUrl;
                mDevNewVname = versionName;
            }
        } else if (TextUtils.equals(updateChannel, "developer")) {
            mReleaseNewmarkView.setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);
            if (hasNewVersion) {
                mReleaseApkUrl = tfsUrl;
                mNewReleaseVname = versionName;
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields that initComponse assigned.
        if (v == bluethPrinterBtn) {
            Intent intent = new Intent(getActivity(), JstBlueThPrinterActivity.class);
            startActivity(intent);
        } else if (v == cloudPrinterBtn) {
            Intent intent = new Intent(getActivity(), CloudPrinterActivity.class);
            startActivity(intent);
        } else if (v == featuresBtn) {
            Intent intent = new Intent(getActivity(), JstSettingFunctionActivity.class);
            startActivity(intent);
        } else if (v == btn_setting_quick) {
            Intent intent = new Intent(getActivity(), JstQuickSettingActivity.class);
            startActivity(intent);
        } else if (v == personalBtn) {
            Intent intent = new Intent(getActivity(), JstSettingPersionalActivity.class);
            startActivity(intent);
        } else if (v == accountBtn) {
            Intent intent = new Intent(getActivity(), AccountSecurityActivity.class);
            startActivity(intent);
        } else if (v == bluethBtn) {
            Intent intent = new Intent(getActivity(), JstBluethListActivity.class);
            startActivity(intent);
        } else if (v == aboutBtn) {
            // The full About URL (ERP root, about path, current version) is encoded as one query
            // value, so its own separators are not parsed as router parameters.
            String query = "?url=" + URLEncoder.encode(MapiConfig.getErpRoot() + MapiConfig.URL_ABOUT + mCurVersionName) + "&title=关于我们";
            RouterUtil.startActivity(getActivity(), "/web/main" + query);
        } else if (v == mNewDevVersion) {
            // A cached newer test build downloads immediately. Otherwise a one-off view re-queries
            // the channel and either downloads or reports that the app is already up to date.
            if (!TextUtils.isEmpty(mDevNewApkUrl)) {
                downLoadApk(mDevNewVname, mDevNewApkUrl);
            } else {
                mVerPresenter.checkVersionUpdate("developer-test", new VersionCheckPresnter.IUpdateVersionView() {
                    @Override
                    public void onUpdate(String updateChannel, boolean hasNewVersion, boolean isForceUpdate,
                                         String tfsUrl, String versionName, String changeLog) {
                        if (hasNewVersion) {
                            downLoadApk(versionName, tfsUrl);
                        } else {
                            DialogJst.showError(getActivity(), "已是最新版本！", 1);
                        }
                    }

                    @Override
                    public Context getContext() {
                        return null;
                    }
                });
            }
        } else if (v == updateBtn) {
            // The release download is offered only while the release new-version mark is shown.
            // With the mark hidden, the user gets the "up to date" message and no query is made.
            if (mReleaseNewmarkView.getVisibility() == View.VISIBLE) {
                if (!TextUtils.isEmpty(mReleaseApkUrl)) {
                    downLoadApk(mNewReleaseVname, mReleaseApkUrl);
                } else {
                    mVerPresenter.checkVersionUpdate("developer", new VersionCheckPresnter.IUpdateVersionView() {
                        @Override
                        public void onUpdate(String updateChannel, boolean hasNewVersion, boolean isForceUpdate,
                                             String tfsUrl, String versionName, String changeLog) {
                            if (hasNewVersion) {
                                downLoadApk(versionName, tfsUrl);
                            } else {
                                DialogJst.showError(getActivity(), "已是最新版本！", 1);
                            }
                        }

                        @Override
                        public Context getContext() {
                            return null;
                        }
                    });
                }
            } else {
                DialogJst.showError(getActivity(), "已是最新版本！", 1);
            }

        } else if (v == mCoverBtn) {
            // Reinstalls the current test build even when it is not newer. The fallback callback
            // downloads whatever is returned and ignores hasNewVersion.
            if (!TextUtils.isEmpty(mDevApkUrl)) {
                downLoadApk(mDevApkName, mDevApkUrl);
            } else {
                mVerPresenter.checkVersionUpdate("developer-test", new VersionCheckPresnter.IUpdateVersionView() {
                    @Override
                    public void onUpdate(String updateChannel, boolean hasNewVersion, boolean isForceUpdate,
                                         String tfsUrl, String versionName, String changeLog) {
                        downLoadApk(versionName, tfsUrl);
                    }

                    @Override
                    public Context getContext() {
                        return null;
                    }
                });
            }
        } else if (v == logoutBtn) {
            showExitDialog();
        } else if (v == bluethPrinterCloseBtn) {
            // Shows a loader, closes the printer port and, after 2 s, tries the stored MAC again.
            // A successful reconnect means the printer is still in use and an error is shown; a
            // failed reconnect hides this button. With no stored MAC, only the loader stops.
            DialogJst.startLoading(getActivity());
            ServicesBlueThPrint.closeport();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogJst.stopLoading();
                    String strMacAddress = JustSP.get().getString("BLUETH_PRINTER_MAC_ADDRESS");
                    if (!StringUtil.isEmpty(strMacAddress)) {
                        boolean connectionFlag = ServicesBlueThPrint.connectionPrint(strMacAddress);
                        if (connectionFlag) {
                            DialogJst.showError(getActivity(), "关闭失败，打印机正在使用，请稍后再尝试！", 1);
                        } else {
                            bluethPrinterCloseBtn.setVisibility(View.GONE);
                        }
                    }
                }
            }, 2000);
        } else if (v == btn_help) {
            startActivity(new Intent(getActivity(), CategoryActivity.class));
        } else if (v == mDevWebBtn) {
            Uri uri = Uri.parse("https://app.erpvendor.example/sdrms/home/download/20");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        } else if (v == mReleaseWebBtn) {
            Uri uri = Uri.parse("https://app.erpvendor.example/sdrms/home/download/1");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        } else if (v == versionText) {
            // Tapping the version label hands the check to AppUpgradeUtil instead of this
            // fragment's presenter.
            AppUpgradeUtil.getInstance().checkVersionUpdate();
        }
    }

    /**
     * 退出账号确认提示
     */
    public void showExitDialog() {
        // On confirm, the saved merchant menu is removed before logging out, and then the hosting
        // activity is finished.
        new AlertDialog.Builder(getActivity())
                .setTitle("示例ERP提示")
                .setMessage("是否退出当前账号？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JustSP.get().removeJustSetting("key_merchant_menu");
                        AccountUtil.logout("manual_setting", "手动登出");
                        getActivity().finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A successful connection to the stored printer reveals the close button. This path only
        // ever shows it; hiding happens in the close handler.
        String strMacAddress = JustSP.get().getString("BLUETH_PRINTER_MAC_ADDRESS");
        if (!StringUtil.isEmpty(strMacAddress)) {
            boolean connectionFlag = ServicesBlueThPrint.connectionPrint(strMacAddress);
            if (connectionFlag) {
                bluethPrinterCloseBtn.setVisibility(View.VISIBLE);
            }
        }
        // Version checks run only for a logged-in user, on every resume.
        if (JustSP.get().isLogin()) {
            updateValue();
        }
        cloudPrinterBtn.setVisibility(WmsConfig.getInstance().getConfig().isO2Opick() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        cloudPrinterBtn.setVisibility(WmsConfig.getInstance().getConfig().isO2Opick() ? View.VISIBLE : View.GONE);
    }

    private void updateValue() {
        String pda_gone = JustSP.get().getString("IS_CLOSE_PDA_MODE");
        // The match is case-sensitive, so only exactly "TRUE" hides the PDA row.
        if (TextUtils.equals(pda_gone, "TRUE")) {
            // Two levels up from the switch is taken as the whole PDA row. Each null check stops
            // the walk without hiding anything.
            View switchView = (View) pdaSwitch.getParent();
            if (switchView != null) {
                View wrapView = (View) switchView.getParent();
                if (wrapView != null) {
                    wrapView.setVisibility(View.GONE);
                }
            }
        }
        checkUpdateVersionAll();
    }


    /**
     * Both checks report through onUpdate, which tells them apart by channel name.
     */
    private void checkUpdateVersionAll() {
        checkDevelop();
        checkRelease();
    }

    private void checkDevelop() {
        mVerPresenter.checkVersionUpdate("developer-test");
    }

    private void checkRelease() {
        mVerPresenter.checkVersionUpdate("developer");
    }

    private void downLoadApk(final String versionName, final String tfsUrl) {
        // The event is flagged as a release upgrade only when the URL equals the cached release
        // URL. The download starts only if every requested permission is granted; otherwise
        // nothing happens.
        UMengEvent.manualUpgradeClick(StringUtil.equals(tfsUrl, mReleaseApkUrl));
        PermissionsUtil.requestWritePermission(getActivity(), new JustPermissionCallbacks() {
            @Override
            public void onPermissionsCallback(int requestCode, JustPermissionConstants.JustResult result,
                                              List<String> granted, List<String> denied) {
                if (result == JustPermissionConstants.JustResult.RESULT_OK_ALL) {
                    downLoadApkInner(versionName, tfsUrl);
                }
            }
        });
    }

    private void downLoadApkInner(String versionName, final String tfsUrl) {
        // Kept in a field because the handler reads it later, when the downloader posts 89005.
        mDownloadingVname = versionName;
        // 初始化
        mDownloadProgressDialog = new ProgressDialog(getActivity());
        mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownloadProgressDialog.setMessage("正在下载更新");
        // Renders the progress as progress/max followed by "(KB)". The numbers are whatever counts
        // the downloader sends in its 89003 and 89004 messages.
        mDownloadProgressDialog.setProgressNumberFormat("%1d/%2d(KB)");
        // 显示
        mDownloadProgressDialog.show();
        // 不能取消
        mDownloadProgressDialog.setCancelable(false);
        // Consumes only the search key. Other keys pass through, and back is already blocked
        // because the dialog is not cancelable.
        mDownloadProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        // The downloader receives the handler and the key "update". The completion message carries
        // that key back under "Key", which is checked before installing.
        AsyncUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    DownloadUtile downloadUtile = new DownloadUtile(handler, "update");
                    downloadUtile.add(tfsUrl);
                    downloadUtile.start();
                } catch (Exception e) {
                    // A failure to start is reported like a download error. A null exception
                    // message makes the handler fall back to its default error text, because
                    // Bundle.getString returns the default for a null value.
                    sendMsg(89006, e.getMessage(), "Key", "update");
                    e.printStackTrace();
                }
            }
        });
    }

    // 处理下载进度与结果消息
    private Handler handler = new Handler() {
        // Runs on the handler's looper. Each case updates or dismisses mDownloadProgressDialog,
        // installs the file or shows an error, depending on msg.what.
        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            switch (msg.what) {
                case 89005:
                    mDownloadProgressDialog.setMessage("正在下载 " + mDownloadingVname);
                    break;
                case 89003:
                    // "count" arrives as a string and is parsed into the dialog maximum. 89004
                    // parses it the same way into the current progress.
                    int fileSize = Integer.valueOf(bd.getString("count"));
                    mDownloadProgressDialog.setMax(fileSize);

                    break;
                case 89004:
                    int fileSizeRefash = Integer.valueOf(bd.getString("count"));
                    mDownloadProgressDialog.setProgress(fileSizeRefash);

                    break;
                case 89001:
                    // A completion that arrives after the fragment has detached is dropped. The
                    // installer needs an activity.
                    if (getActivity() == null) {
                        return;
                    }
                    String key = bd.getString("Key");
                    String filePath = bd.getString("filePath");
                    // This branch does not dismiss the dialog; only 89002 and 89006 do.
                    if (key.equals("update")) {
                        DownloadUtile.installApk(new File(filePath), getActivity());
                    }
                    break;
                case 89006:
                    // The dismiss is wrapped in a try because the dialog may be null or its window
                    // already gone.
                    try {
                        mDownloadProgressDialog.dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    try {
                        String content = bd.getString("content", "下载错误，请重新下载或者卸载后去示例软件官网下载");
                        DialogJst.showError(getActivity(), content, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 89002:
                    try {
                        mDownloadProgressDialog.dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * The Bundle always contains "content", plus one extra key/value pair given by the caller. The
     * handler reads "content" for error text and "Key" for completion.
     */
    private void sendMsg(int what, String content, String Key, String key) {
        Message m = new Message();
        m.what = what;
        Bundle b = new Bundle();
        b.putString("content", content);
        b.putString(Key, key);
        m.setData(b);
        handler.sendMessage(m);
    }

}
