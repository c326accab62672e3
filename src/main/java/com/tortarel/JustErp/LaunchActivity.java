/*
 * Runs the launch sequence: attaches the application to Small and, if CryptoUtils.check passes,
 * shows a policy overlay until it has been accepted once. After that it asks for startup
 * permissions, starts InitService, and then either shows a three-page intro pager on first run or
 * routes to the main or login screen. Flags kept in JustSP (show_policy_dialog, the guided flag,
 * the login state) decide which branch each launch takes. If the check fails, an error dialog
 * finishes the activity on confirm and nothing else happens.
 */
package com.tortarel.JustErp;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tortarel.JustErp.app.main.MainActivity;
import com.tortarel.JustErp.app.main.login.ui.AppLoginActivity;
import com.tortarel.JustErp.common.crypto.CryptoUtils;
import com.tortarel.JustErp.common.permission.JustPermissionCallbacks;
import com.tortarel.JustErp.common.permission.JustPermissionConstants;
import com.tortarel.JustErp.common.util.StatUtils;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.service.InitService;

import java.util.ArrayList;
import java.util.List;

import net.jaltador.small.Small;

/**
 * 闪屏页
 */
public class LaunchActivity extends Activity implements JustPermissionCallbacks {
    private ViewPager mViewPager;
    private ImageView startBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.white_bg);
        setContentView(R.layout.activity_welcome);
        setTheme(R.style.AppTheme);
        // Must run before init, because executeWorkFlow may make mViewPager visible and the last
        // pager page reveals startBtn; both are looked up here.
        initComponse();
        Small.attachApplication(LaunchActivity.this.getApplication());
        // Launch only goes on when the check passes; otherwise the dialog's confirm just calls
        // finish, so no screen is ever opened.
        if (CryptoUtils.check()) {
            StatUtils.instance.onAppLaunch(JustSP.get().getUrlRoot());
            init();
        } else {
            DialogJst.showError(this, "签名异常，请重新下载安装", 4,
                    new DialogJst.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });
        }
    }

    private void init() {
        // The flag is written only in the overlay's onConfirm, so the overlay comes back on every
        // launch until accepted. onCancel is empty because PolicyTipView handles declining itself:
        // the first cancel rewrites its text, the second finishes the activity.
        if(JustSP.get().getBoolean("show_policy_dialog")){
            startup();
        }else{
            PolicyTipView tipView = new PolicyTipView(this);
            // The overlay is added onto the android.R.id.content root, so it covers the welcome
            // layout instead of replacing it.
            ViewGroup decorView = (ViewGroup)(getWindow().getDecorView());
            ViewGroup contentView = decorView.findViewById(android.R.id.content);
            contentView.addView(tipView);
            tipView.setOnActionListener(new DialogJst.OnActionListener(){
                @Override
                public void onConfirm() {
                    JustSP.get().putBoolean("show_policy_dialog",true);
                    startup();
                }

                @Override
                public void onCancel() {

                }
            });
        }

    }

    private void startup() {
        // With permissions already granted the flow goes on now; otherwise the result comes back
        // through onPermissionsCallback, which re-enters executeWorkFlow.
        if (PermissionsUtil.checkStartupPermission(LaunchActivity.this)) {
            executeWorkFlow();
        } else {
            PermissionsUtil.requestStartupPremission(LaunchActivity.this, this);
        }
    }

    private void executeWorkFlow() {
        // InitService is started before the branch, so it runs on both the first-run and the
        // returning path.
        startInit();
        if (JustSP.get().hasGuided()) {
            goToInfo();
        } else {
            mViewPager.setVisibility(View.VISIBLE);
            setAdapter();
            // The guided flag is set as soon as the pager is shown, so leaving partway through the
            // intro still sends the next launch straight to goToInfo.
            JustSP.get().setHasGiuded();
        }
    }

    @Override
    public void onPermissionsCallback(int requestCode, JustPermissionConstants.JustResult result, List<String> grantedPermission, List<String> deniedPermission) {
        // Anything short of all granted leads to another request while some denied permission can
        // still be asked, looping until every denied one is at never-ask; then a toast is shown
        // and the flow continues anyway.
        if (result == JustPermissionConstants.JustResult.RESULT_OK_ALL) {
            executeWorkFlow();
        } else {
            writePremissionTims++;
            //如果永远不在询问
            if (!isPermissionNever(this, deniedPermission)) {
                PermissionsUtil.requestStartupPremission(LaunchActivity.this, this);
            } else {
                ToastUtil.getInstance().showToastLong("您多次拒绝申请，应用部门功能将无法正常使用，请到设置页打开权限！");
                executeWorkFlow();
            }
        }

    }

    int writePremissionTims = 0;

    /**
     * True only when the rationale call is false for every permission; an empty list gives true
     * and null gives false. Example: if one denied permission can still be asked, its rationale is
     * true, neverAsk becomes false, and the caller asks again.
     */
    public static boolean isPermissionNever(Activity context, List<String> permissions) {
        if (permissions == null) {
            return false;
        } else {
            boolean neverAsk = true;
            for (String permission : permissions) {
                neverAsk &= !ActivityCompat.shouldShowRequestPermissionRationale(context, permission);
            }
            return neverAsk;
        }
    }

    private void initComponse() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        startBtn = (ImageView) findViewById(R.id.start_to_home);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToInfo();
            }
        });
    }


    private void goToInfo() {
        if (JustSP.get().isLogin()) {
            startActivity(new Intent(LaunchActivity.this, MainActivity.class));
        } else {
            startActivity(new Intent(LaunchActivity.this, AppLoginActivity.class));
        }
        // Finishing removes the splash from the back stack, so Back from the main or login screen
        // does not return here.
        finish();
    }

    private void setAdapter() {
        List<View> images = new ArrayList<>();

        int[] res = new int[]{R.drawable.logo_start1,R.drawable.logo_start2,R.drawable.logo_start3};
        for (int i = 0; i < 3; i++) {
            int image = res[i];
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(image);
            imageView.setLayoutParams(new Gallery.LayoutParams(
                    Gallery.LayoutParams.FILL_PARENT,
                    Gallery.LayoutParams.FILL_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            images.add(imageView);
        }

        mViewPager.setAdapter(new ImageAdapter(images));

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Shows the start button only on the last page (position 2 of 3). This runs only
                // on page changes, so the first page keeps the button's visibility from the
                // layout.
                if (position == mViewPager.getAdapter().getCount() - 1) {
                    startBtn.setVisibility(View.VISIBLE);
                } else {
                    startBtn.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Holds views built in advance; instantiateItem returns the view itself as the page key, which
     * is why isViewFromObject compares identity. The constructor copies the given list into its
     * own.
     */
    public static class ImageAdapter extends PagerAdapter {

        private List<View> mViews = new ArrayList<View>();

        public ImageAdapter(List<View> views) {
            mViews.addAll(views);
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViews.get(position));
            return mViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViews.get(position));
        }
    }

    private void startInit() {
        try {
            // From Android O a foreground-service start is used, and any Throwable is only
            // printed, so a failed service start never stops the navigation that follows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(getApplicationContext(), InitService.class));
            } else {
                startService(new Intent(getApplicationContext(), InitService.class));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
