/*
 * Drop-down menu over MainActivity with three entries: the QR page, and web pages for purchaser
 * binding and for supplier binding. The constructor inflates the menu and shows it at once, just
 * under the parent view and right-aligned with it. Each tap is routed through
 * MainActivity.pageChange, and the popup is then dismissed. showAsDropDown shows it again against
 * an anchor and sets a listener for its dismissal.
 */
package com.tortarel.JustErp.app.main.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.tortarel.JustErp.app.main.MainActivity;
import com.tortarel.JustErp.app.main.R;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

import java.util.HashMap;

public class HomeMenuView {
    private MainActivity mActivity;
    private PopupWindow pop;
    private TextView qrBtn;
    private TextView txtPurchasers;
    private TextView unBindBtn;
    private LinearLayout menuPop;


    public HomeMenuView(Context cxt, View parent, String command) {
        // The context must be a MainActivity, or this cast throws ClassCastException.
        mActivity = (MainActivity) cxt;


        LayoutInflater inflater = (LayoutInflater) cxt
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_homemenu, null);
        menuPop = (LinearLayout)view.findViewById(R.id.homeMenuPop);
        pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        parent.getLocationOnScreen(location); // 获取按钮的屏幕位置

        int offsetX = DisplayUtil.dip2px(cxt, 4);
        int offsetY = DisplayUtil.dip2px(cxt, 4);


        int pWidth = DisplayUtil.dip2px(cxt, 112);

        pop.setWidth(pWidth);
        // The factor 150/150 is 1, so the popup is a square of 112dp per side.
        pop.setHeight(pWidth * 150 / 150);
        // x = parent left + parent width - popup width - 4dp, so the popup's right edge sits 4dp
        // inside the parent's. Example: parent at 900px, 100px wide, popup 336px, offset 12px
        // gives 652. y is the parent's bottom plus 5dp.
        pop.showAtLocation(parent, Gravity.NO_GRAVITY, location[0]-offsetX - pop.getWidth() + parent.getWidth(),
                location[1] + parent.getHeight() + DisplayUtil.dip2px(cxt, 1) + offsetY);


        qrBtn = (TextView) view.findViewById(R.id.home_menu_qr);
        txtPurchasers = (TextView) view.findViewById(R.id.home_bind_purchasers);
        unBindBtn = (TextView) view.findViewById(R.id.home_bind_distributor);
        qrBtn.setOnClickListener(btnClick);

        txtPurchasers.setOnClickListener(btnClick);
        unBindBtn.setOnClickListener(btnClick);

    }

    public void dismiss() {
        pop.dismiss();
    }


    public void showAsDropDown(View anchor, OnDismissListener listener) {
        // Shifts the popup left by the menu's width, less 32dp, so it extends to the left of the
        // anchor.
        pop.showAsDropDown(anchor, 0 - menuPop.getWidth()+DisplayUtil.dip2px(mActivity, 32), 0);
        // Focus and outside-touch flags are set after showing, and update() applies them to the
        // window that is already on screen.
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setOnDismissListener(listener);
        pop.update();
    }

    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Buttons are matched by identity against the fields set in the constructor.
            if (v == qrBtn) {
                mActivity.pageChange("qr", null);
            } else if (v == txtPurchasers) {
                HashMap<String, String> params1 = new HashMap<String, String>();
                params1.put("webUrl", MapiConfig.getErpRoot()
                        + "/mobile/h5/scm/bind/purchaser.aspx?from=Android");
                mActivity.pageChange("web_ex", params1);

            } else if (v == unBindBtn) {
                HashMap<String, String> params1 = new HashMap<String, String>();
                params1.put("webUrl", MapiConfig.getErpRoot()
                        + "/mobile/h5/scm/bind/supplier.aspx?from=Android");
                mActivity.pageChange("web_ex", params1);
            }
            // Runs after every branch, so any tap closes the menu.
            dismiss();
        }

        ;
    };
}
