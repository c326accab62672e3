/*
 * Shows a popup menu built from view_wave_list_menu as soon as it is constructed, placed below the
 * parent view near the parent's right edge. Its one item calls pageChange(0) on the owning
 * activity, and any handled click closes the popup. showAsDropDown shows the same popup against an
 * anchor and enables focus and outside-touch closing.
 */
package com.tortarel.JustErp.app.wms.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.wave.ui.ErpWaveListActivity;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

public class WaveListMenuView {
    // 弹出框
    private PopupWindow pop;
    private LinearLayout menuPop;

    // 按钮
    private TextView mTvWaveInfo;

    // 上下文
    private ErpWaveListActivity mActivity;

    public WaveListMenuView(Context mContext, View parent) {
        // The context must be an ErpWaveListActivity; any other context throws ClassCastException
        // here.
        mActivity = (ErpWaveListActivity) mContext;
        View x = LayoutInflater.from(mContext).inflate(R.layout.view_wave_list_menu, null);

        menuPop = (LinearLayout) x.findViewById(R.id.homeMenuPop);

        pop = new PopupWindow(x, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        parent.getLocationOnScreen(location);

        int marginLeft = DisplayUtil.dip2px(mContext, 4);
        int marginRight = DisplayUtil.dip2px(mContext, 4);

        int maxWidth = DisplayUtil.dip2px(mContext, 160);
        pop.setWidth(maxWidth);
        // Height is 45% of the width: if dip2px(160) gives 480, height is (int)(480 * 0.45f) =
        // 216.
        pop.setHeight((int) (maxWidth * 0.45f));

        // x puts the popup's right edge marginLeft short of the parent's right edge: parent at
        // x=600, 100 wide, margin 12, width 480 gives 600-12-480+100 = 208, right edge 688; y is
        // the parent's bottom plus dip2px(1) plus marginRight.
        pop.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] - marginLeft - pop.getWidth()
                + parent.getWidth(), location[1] + parent.getHeight() + DisplayUtil.dip2px(mContext, 1) + marginRight);


        mTvWaveInfo = (TextView) x.findViewById(R.id.tv_wave_info);
        mTvWaveInfo.setOnClickListener(btnClick);
    }

    public void dismiss() {
        pop.dismiss();
    }

    public void showAsDropDown(View anchor, PopupWindow.OnDismissListener dismissListener) {
        // Shifts left by the menu layout's width less 32 dp; update() applies the focus and
        // outside-touch settings made after showing.
        pop.showAsDropDown(anchor, 0 - menuPop.getWidth() + DisplayUtil.dip2px(mActivity, 32), 0);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setOnDismissListener(dismissListener);
        pop.update();
    }

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mTvWaveInfo) {
                mActivity.pageChange(0);
            }
            dismiss();
        }

    };

}
