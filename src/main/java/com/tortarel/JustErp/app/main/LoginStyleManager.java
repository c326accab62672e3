/*
 * Changes the login screen's header, footer and button backgrounds and hides the logo on two fixed
 * date-based promotional styles, reading the current time from DateUtil.getNowTimeCalendar. The
 * constructor binds views from AppLoginActivity, so it must be created after that activity's
 * layout is set. setupStyle leaves the views untouched on all other days.
 */
package com.tortarel.JustErp.app.main;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tortarel.JustErp.lib.logic.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LoginStyleManager {
    ImageView headViewImage;
    ImageView footerViewImage;
    ImageView logoImage;
    Button loginBtn;
    AppLoginActivity context;

    public LoginStyleManager(AppLoginActivity context) {
        this.context = context;
        initView();
    }

    private void initView() {
        headViewImage = (ImageView) context.findViewById(R.id.login_activity_image_topBg);
        footerViewImage = (ImageView) context.findViewById(R.id.login_activity_image_footer);
        logoImage = (ImageView) context.findViewById(R.id.login_activity_image_logo);
        loginBtn = (Button) context.findViewById(R.id.login_btn);
    }

    public void setupStyle() {
        // The single-day check runs first; both cases hide the logo and share one button
        // background, but use different header and footer images.
        if (isSinglesDay()) {
            headViewImage.setBackgroundResource(R.drawable.login_head_stick);
            footerViewImage.setBackgroundResource(R.drawable.login_footer_stick);
            logoImage.setVisibility(View.GONE);
            loginBtn.setBackgroundResource(R.drawable.btn_login_bg_singleday_only);
        }else if(isBeforeSinglesDay()){
            headViewImage.setBackgroundResource(R.drawable.login_head_before_stick);
            footerViewImage.setBackgroundResource(R.drawable.login_footer_before_stick);
            logoImage.setVisibility(View.GONE);
            loginBtn.setBackgroundResource(R.drawable.btn_login_bg_singleday_only);
        }
    }


    /**
     * 2017-11-11前 实现 Before to Sticks 活动
     * @return 当前时间是否早于2017-11-11
     */
    private boolean isBeforeSinglesDay(){
        Calendar calendar = DateUtil.getNowTimeCalendar(context);
        // Only year, month (zero-based index) and day are overwritten, so the hour, minute and
        // millisecond come from the current clock, and before compares down to the millisecond.
        Calendar beginCalendar = Calendar.getInstance();
        beginCalendar.set(Calendar.YEAR, 2017);
        beginCalendar.set(Calendar.MONTH, 10);// java中月份从0开始
        beginCalendar.set(Calendar.DAY_OF_MONTH,11);
        return calendar.before(beginCalendar);
    }

    /**
     * 仅用于2019-11-11 实现 single day to sticks 活动
     * @return 今天是否为2019-11-11
     */
    private boolean isSinglesDay(){
        Calendar calendar = DateUtil.getNowTimeCalendar(context);
        // The pattern uses the default time zone and locale, and only an exact string match on the
        // formatted day returns true.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String time = sdf.format(calendar.getTime());
        if("2019-11-11".equals(time)){
            return true;
        }
        return false;
    }

}
