/*
 * Builds a popup action menu for a purchase order and shows it as soon as it is constructed. The
 * order status picks the labels and tags of the buttons, and each click passes its tag to the
 * hosting PurchaseInfoActivity, then closes the popup. Any status other than the three handled
 * keeps the layout's own labels and sets no height.
 */
package com.tortarel.JustErp.app.mobile.page.supply.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseInfoActivity;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

public class PurchasePopView {

    private PopupWindow pop;
    private LinearLayout menuPop;
    private PurchaseInfoActivity mActivity;
    private int[] location;
    private int popWidth, width;
    private TextView btn1, btn2, btn3, printSetBtn;
    private String poStatus;

    public PurchasePopView(Context context, View view, String status) {
        // The cast throws unless the context is a PurchaseInfoActivity.
        mActivity = (PurchaseInfoActivity) context;
        poStatus = status;
        // 获得布局文件
        LayoutInflater inflater = LayoutInflater.from(context);
        View popView = inflater.inflate(R.layout.view_purchase_pop, null);
        menuPop = (LinearLayout) popView.findViewById(R.id.purchase_pop_op_layout);
        pop = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());

        location = new int[2];
        view.getLocationOnScreen(location);

        // Screen width in pixels; placing x at width - popWidth puts the popup's right edge on the
        // screen's right edge. For example, 1080 - 336 gives 744 at density 3.
        width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        popWidth = DisplayUtil.dip2px(context, 112);
        btn1 = (TextView) popView.findViewById(R.id.purchase_pop_btn1);
        btn2 = (TextView) popView.findViewById(R.id.purchase_pop_btn2);
        btn3 = (TextView) popView.findViewById(R.id.purchase_pop_btn3);
        printSetBtn = (TextView) popView.findViewById(R.id.purchase_pop_printset);
        btn1.setOnClickListener(btnClick);
        btn2.setOnClickListener(btnClick);
        btn3.setOnClickListener(btnClick);
        printSetBtn.setOnClickListener(btnClick);

        pop.setWidth(popWidth);
        // The equals calls throw if status is null.
        if (poStatus.equals("Creating") || poStatus.equals("WaitConfirm")) {
            btn1.setText("审核生效");
            btn1.setTag("Confirm");
            btn2.setText("作废");
            btn2.setTag("DelPru");
            btn3.setText("删除已选商品");
            btn3.setTag("DelSku");
            menuPop.setVisibility(View.VISIBLE);
            // Height is 220/180 of the width, for example 336 * 220 / 180 = 410 after integer
            // division.
            pop.setHeight(popWidth * 220 / 180);
        } else if (poStatus.equals("Confirmed")) {
            btn1.setText("取消审核");
            btn1.setTag("UnConfirm");
            btn2.setText("完成");
            btn2.setTag("Finish");
            btn3.setText("作废");
            btn3.setTag("DelPru");
            menuPop.setVisibility(View.VISIBLE);
            pop.setHeight(popWidth * 220 / 180);
        } else if (poStatus.equals("Finished")) {
            btn1.setText("取消完成");
            btn1.setTag("UnFinish");
            btn2.setText("作废");
            btn2.setTag("DelPru");
            // For Finished, menuPop is hidden and btn3 keeps its layout text, so the shorter
            // 170/180 height is used (336 gives 317).
            menuPop.setVisibility(View.GONE);
            pop.setHeight(popWidth * 170 / 180);
        }

        // Shown from the constructor, at a fixed 70dp from the top.
        pop.showAtLocation(view, Gravity.NO_GRAVITY, width - popWidth, DisplayUtil.dip2px(mActivity, 70));

    }

    public void dismiss() {
        pop.dismiss();
    }

    public void showAsDropDown(View anchor, OnDismissListener dismissListener) {

        // Shows at the same spot again, then enables focus and outside touch; update() applies
        // these to the window that is already showing.
        pop.showAtLocation(anchor, Gravity.NO_GRAVITY, width - popWidth, DisplayUtil.dip2px(mActivity, 70));
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setOnDismissListener(dismissListener);

        pop.update();
    }

    OnClickListener btnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == btn1) {
                String tag = (String)btn1.getTag();
                mActivity.changeStatusData(tag);
            } else if (v == btn2) {
                String tag = (String)btn2.getTag();
                mActivity.changeStatusData(tag);
            } else if (v == btn3) {
                String tag = (String)btn3.getTag();
                // Only btn3 can carry DelSku, and that tag deletes the selected items instead of
                // changing the status.
                if("DelSku".equals(tag))
                    mActivity.delSelectSku();
                else
                    mActivity.changeStatusData(tag);
            } else if (v == printSetBtn) {
                mActivity.gototPrintSet();
            }
            // The popup closes after any button, whatever action ran.
            dismiss();
        }
    };

}
