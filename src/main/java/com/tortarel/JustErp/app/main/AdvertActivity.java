/*
 * Shows a full-screen splash image sent as a Base64 string in the launching Intent, with a skip
 * label that counts down seconds. When the count ends or the label is tapped, it opens
 * MainActivity if the user is logged in, or the login route if not, and then closes itself.
 * initData draws the image and posts the scaleTime Runnable on mHandle. The Runnable posts itself
 * again every second, and every exit path first removes it from mHandle. Any exception during
 * setup skips the countdown and goes straight to the next screen.
 */
package com.tortarel.JustErp.app.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.main.advert.AdvConfigModel;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.util.Calendar;

/**
 * 闪屏页
 */
@Deprecated
public class AdvertActivity extends Activity {
    private TextView gotoHomeTxt;
    private ImageView imageView;
    private long lastTime;
    private Handler mHandle = new Handler();

    public AdvConfigModel advConfigModel;

    public JustSP mSp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_adv_layout);
        gotoHomeTxt = (TextView) findViewById(R.id.goto_home);
        imageView = (ImageView) findViewById(R.id.imageView);
        mSp = JustSP.get();
        initData();
    }


    private void initData() {
        try {
            // A missing extra makes advConfigModel null, so every step in this try lands in the
            // catch, which goes straight on to the next screen.
            advConfigModel = (AdvConfigModel) getIntent().getSerializableExtra("AdvConfigModel");
            if (StringUtil.isNotEmpty(advConfigModel.imgBase)) {
                byte[] bytes = Base64.decode(advConfigModel.imgBase, Base64.DEFAULT);
                Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);//解码
                BitmapDrawable bmpDraw = new BitmapDrawable(bm);
                // View.setBackground only exists from API 16, so older devices use the deprecated
                // call.
                if (Build.VERSION.SDK_INT < 16) {
                    imageView.setBackgroundDrawable(bmpDraw);
                } else {
                    imageView.setBackground(bmpDraw);
                }
            }

            // showTime is in milliseconds and the division truncates, so 3500 ms counts down from
            // 3.
            lastTime = advConfigModel.showTime / 1000;
            gotoHomeTxt.setText("跳出 " + lastTime);
            gotoHomeTxt.setVisibility(View.VISIBLE);
            // The first tick comes one second after the starting number is shown.
            mHandle.postDelayed(scaleTime, 1000);
            gotoHomeTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing the pending tick first keeps the countdown from calling goToInfo a
                    // second time after the tap.
                    mHandle.removeCallbacks(scaleTime);
                    goToInfo();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // If the failure comes after the tick was posted, removing it keeps goToInfo from
            // running twice.
            mHandle.removeCallbacks(scaleTime);
            goToInfo();
        }

    }

    /**
     * @return 距离2017.11.11的天数
     */
    private int getDifferenceDaysBySingleDay() {
        Calendar calendar = DateUtil.getNowTimeCalendar();
        Calendar selectCalendar = Calendar.getInstance();
        // Calendar months start at 0, so 10 is November.
        selectCalendar.set(2017, 10, 11);
        return DateUtil.getDifferenceDayNum(calendar, selectCalendar);
    }


    Runnable scaleTime = new Runnable() {
        @Override
        public void run() {
            // Trace for showTime 3000: the label shows 3, then 2, then 1, and at the third tick
            // lastTime is 1, so it shows 0 and leaves after three seconds in total. A showTime
            // below 2000 leaves after the first tick.
            if (lastTime <= 1) {
                gotoHomeTxt.setText("跳出 " + 0);
                goToInfo();
            } else {
                lastTime--;
                gotoHomeTxt.setText("跳出 " + lastTime);
                mHandle.postDelayed(scaleTime, 1000);
            }
        }
    };

    private void goToInfo() {
        //跳转登录页面还是主页
        if (mSp.isLogin()) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        } else {
            RouterUtil.gotoLogin(this);
        }
        // Finishing removes the splash from the back stack, so Back does not return to it.
        finish();
    }

    @Override
    protected void onDestroy() {
        // This stops a queued tick from starting another screen after the activity is gone.
        mHandle.removeCallbacks(scaleTime);
        super.onDestroy();
    }


}
