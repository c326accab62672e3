/*
 * Two-entry drop-down menu over MainActivity: one entry opens the message settings web page, the
 * other asks the activity to run its "hide_msg_nav_init" message operation. It is built and shown
 * in the same way as the home menu. The constructor inflates the menu and positions it under the
 * parent, right-aligned. Each tap is handled and then the popup is dismissed.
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

import com.tortarel.JustErp.app.main.MainActivity;
import com.tortarel.JustErp.app.main.R;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

import java.util.HashMap;

public class MessageMenuView
{
    private MainActivity mActivity;
    private PopupWindow pop;
    private View setBtn;
    private View dealBtn;
    private LinearLayout menuPop;


    public MessageMenuView(Context cxt, View parent)
    {
        // The context must be a MainActivity, since both actions call methods on it.
        mActivity = (MainActivity) cxt;


        LayoutInflater inflater = (LayoutInflater) cxt
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_msgmenu, null);
        menuPop = (LinearLayout) view.findViewById(R.id.webMenuPop);
        pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        parent.getLocationOnScreen(location); // 获取按钮的屏幕位置

        int offsetX = DisplayUtil.dip2px(cxt, 4);
        int offsetY = DisplayUtil.dip2px(cxt, 4);


        int pWidth = DisplayUtil.dip2px(cxt, 112);

        pop.setWidth(pWidth);
        // Height is 0.65 of the width, truncated: a width of 336px gives 218px.
        pop.setHeight((int) (pWidth * 0.65f));
        // The right edge sits 4dp inside the parent's right edge, and the top edge 5dp below the
        // parent's bottom.
        pop.showAtLocation(parent, Gravity.NO_GRAVITY,
                location[0] - offsetX - pop.getWidth() + parent.getWidth(),
                location[1] + parent.getHeight() + DisplayUtil.dip2px(cxt, 1)
                        + offsetY);


        setBtn = view.findViewById(R.id.msg_setting_btn);
        dealBtn = view.findViewById(R.id.msg_deal_btn);


        setBtn.setOnClickListener(btnClick);
        dealBtn.setOnClickListener(btnClick);
    }

    public void dismiss()
    {
        pop.dismiss();
    }


    public void showAsDropDown(View anchor, PopupWindow.OnDismissListener listener)
    {
        // The x offset of 32dp minus the menu's width moves the popup left so it extends from the
        // anchor toward the left.
        pop.showAsDropDown(
                anchor,0 - menuPop.getWidth() + DisplayUtil.dip2px(mActivity, 32), 0);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setOnDismissListener(listener);
        pop.update();
    }

    View.OnClickListener btnClick = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (v == setBtn)
            {
                HashMap<String, String> params1 = new HashMap<String, String>();
                params1.put("webUrl", MapiConfig.getErpRoot()
                        + "/mobile/h5/setting/msg/index.aspx");
                mActivity.pageChange("web_ex", params1);

            }
            else if (v == dealBtn)
            {

                // No page is opened here; the activity handles the operation by its name.
                mActivity.msgOprator("hide_msg_nav_init");

            }
            // Reached on every tap, so both entries close the menu.
            dismiss();
        }
    };
}
