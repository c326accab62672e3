/*
 * Builds a popup menu from view_seed_menu and shows it below the anchor as soon as it is
 * constructed. The constructor flags decide which rows are visible and scale the popup height.
 * Each row sends a click to pageChange with a fixed index on whichever of the three pick
 * activities hosts it, then dismisses the popup. showAsDropDown dims the host window to alpha 0.7,
 * and the constructor's dismiss listener sets it back to 1.
 */
package com.tortarel.JustErp.app.wms.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpOfflinePickActivity;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpPickSkipActivity;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpPickV2Activity;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

public class PickMenuView {
    private LinearLayout menuPop;
    private PopupWindow pop;
    private boolean isPickSeedShowBin;
    private boolean isDoor;
    private boolean isPickSeed;
    private TextView batchBtn;
    private View mLastWaveBtn;
    private TextView mTvToPack, mTvSeedBinSetting,mTvUnPick,mTvLackRecalculate;

    private LinearLayout mLayoutPickSeed, mLayoutToPack,mLayoutUnpick;
    private Activity mActivity;
    public PickMenuView(Activity act, View anchor, boolean isPickSeedShowBin, boolean isDoor, boolean isPickSeed, boolean isOrderPick){
        mActivity = act;
        View popViewLayout =
                LayoutInflater.from(act).inflate(R.layout.view_seed_menu, null);
        this.isPickSeedShowBin = isPickSeedShowBin;
        this.isDoor = isDoor;
        this.isPickSeed = isPickSeed;

        menuPop = (LinearLayout) popViewLayout.findViewById(R.id.homeMenuPop);
        pop = new PopupWindow(popViewLayout, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Gives the popup a background; on older Android versions a PopupWindow without one does
        // not dismiss on outside touch or back.
        pop.setBackgroundDrawable(new BitmapDrawable());
        int xy[] = new int[2];
        anchor.getLocationOnScreen(xy);
        int extendXpx = DisplayUtil.dip2px(act, 4);
        int extendYpx = DisplayUtil.dip2px(act, 4);
        int popWidth = DisplayUtil.dip2px(act, 160);
        pop.setWidth(popWidth);

        // Worked example with dip2px returning 160: 160 × 0.45 = 72, and times 3/2 gives 108 with
        // no flags. isPickSeed with isPickSeedShowBin makes 324, isPickSeed alone 162 and bin
        // display alone 216. isDoor first multiplies by a further 3/2.
        int popHeight = (int) (popWidth * 0.45f);
        // 共3個
        int count = 3;
        popHeight = popHeight * count / 2;
        if (isDoor) {
            popHeight = popHeight * 3 / 2;
        }
        // Only one of these three branches applies, and the combined case is checked first.
        if (this.isPickSeed && isPickSeedShowBin) {
            popHeight = popHeight * 3;
        } else if (this.isPickSeed) {
            popHeight = popHeight * 3 / 2;
        } else if (isPickSeedShowBin) {
            popHeight = popHeight * 2;
        }
        pop.setHeight(popHeight);
        // x puts the popup's right edge 4dp left of the anchor's right edge. y puts its top 5dp
        // below the anchor's bottom: 1dp plus the 4dp extension.
        pop.showAtLocation(anchor, Gravity.NO_GRAVITY, xy[0] - extendXpx
                        - pop.getWidth() + anchor.getWidth(),
                xy[1] + anchor.getHeight()
                        + DisplayUtil.dip2px(act, 1) + extendYpx);

        batchBtn =
                (TextView) popViewLayout.findViewById(R.id.batch_info);
        mLastWaveBtn = popViewLayout.findViewById(R.id.last_wave_id);
        mLastWaveBtn.setOnClickListener(btnClick);
        mTvSeedBinSetting = (TextView)popViewLayout.findViewById(R.id.tv_seed_bin_setting);
        mTvToPack = (TextView)popViewLayout.findViewById(R.id.tv_to_pack);
        mTvUnPick = (TextView)popViewLayout.findViewById(R.id.tv_unpick_batch_info);
        mLayoutPickSeed = (LinearLayout)popViewLayout.findViewById(R.id.layout_pick_seed);
        mLayoutToPack = (LinearLayout)popViewLayout.findViewById(R.id.layout_to_pack);
        mLayoutUnpick = (LinearLayout)popViewLayout.findViewById(R.id.layout_unpick_info);
        mTvLackRecalculate = (TextView)popViewLayout.findViewById(R.id.tv_lack_recalculate);

        // The unpicked-batch row follows isPickSeed, the seed bin row follows isPickSeedShowBin,
        // and the to-pack row follows isDoor.
        mLayoutUnpick.setVisibility(this.isPickSeed?View.VISIBLE:View.GONE);
        mLayoutPickSeed.setVisibility(isPickSeedShowBin?View.VISIBLE:View.GONE);
        mLayoutToPack.setVisibility(isDoor?View.VISIBLE:View.GONE);
        // Same button either way; isOrderPick picks the label, order goods information versus
        // batch goods information.
        batchBtn.setText(isOrderPick ? "订单商品信息" : "批次商品信息");
        // 按钮点击
        batchBtn.setOnClickListener(btnClick);

        mTvSeedBinSetting.setOnClickListener(btnClick);
        mTvToPack.setOnClickListener(btnClick);
        mTvUnPick.setOnClickListener(btnClick);
        mTvLackRecalculate.setOnClickListener(btnClick);



        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                // Skips when the host is gone or finishing; otherwise restores the full opacity
                // that showAsDropDown lowered.
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }

                Window mWindow = mActivity.getWindow();
                WindowManager.LayoutParams lp = mWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                lp.alpha = 1f;
                mWindow.setAttributes(lp);

            }
        });

    }

    /**
     * Views are matched by identity. pageChange indexes: batch info 0, lack recalculation 1, to
     * pack 2, seed bin setting 3, unpicked batch info 4, last wave 5. A host that is none of the
     * three activities gets no call, yet every click still dismisses the popup.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v == batchBtn) {
                //批次商品信息跳转
                if (mActivity instanceof ErpOfflinePickActivity) {
                    ((ErpOfflinePickActivity) mActivity).pageChange(0);
                } else if (mActivity instanceof ErpPickSkipActivity){
                    ((ErpPickSkipActivity) mActivity).pageChange(0);
                }else if(mActivity instanceof ErpPickV2Activity) {
                    ((ErpPickV2Activity) mActivity).pageChange(0);
                }


            }
            if (v == mTvLackRecalculate) {
                //拣货缺货再计算
                if (mActivity instanceof ErpOfflinePickActivity) {
                    ((ErpOfflinePickActivity) mActivity).pageChange(1);
                } else if (mActivity instanceof ErpPickSkipActivity){
                    ((ErpPickSkipActivity) mActivity).pageChange(1);
                }else if(mActivity instanceof ErpPickV2Activity) {
                    ((ErpPickV2Activity) mActivity).pageChange(1);
                }

            }
            if(v == mTvSeedBinSetting){
                //种子货位设置
                if (mActivity instanceof ErpOfflinePickActivity) {
                    ((ErpOfflinePickActivity) mActivity).pageChange(3);
                } else if (mActivity instanceof ErpPickSkipActivity){
                    ((ErpPickSkipActivity) mActivity).pageChange(3);
                }else if(mActivity instanceof ErpPickV2Activity) {
                    ((ErpPickV2Activity) mActivity).pageChange(3);
                }

            }
            if (v == mTvToPack) {
                //去打包 获取发货单
                if (mActivity instanceof ErpOfflinePickActivity) {
                    ((ErpOfflinePickActivity) mActivity).pageChange(2);
                } else if (mActivity instanceof ErpPickSkipActivity){
                    ((ErpPickSkipActivity) mActivity).pageChange(2);
                }else if(mActivity instanceof ErpPickV2Activity) {
                    ((ErpPickV2Activity) mActivity).pageChange(2);
                }

            }
            if(v == mTvUnPick){
                //非拣货批次商品信息
                if (mActivity instanceof ErpOfflinePickActivity) {
                    ((ErpOfflinePickActivity) mActivity).pageChange(4);
                } else if (mActivity instanceof ErpPickSkipActivity){
                    ((ErpPickSkipActivity) mActivity).pageChange(4);
                }else if(mActivity instanceof ErpPickV2Activity) {
                    ((ErpPickV2Activity) mActivity).pageChange(4);
                }
            }
            if (v == mLastWaveBtn) {
                //去上一波次

                if (mActivity instanceof ErpOfflinePickActivity) {
                    ((ErpOfflinePickActivity) mActivity).pageChange(5);
                } else if (mActivity instanceof ErpPickSkipActivity){
                    ((ErpPickSkipActivity) mActivity).pageChange(5);
                }else if(mActivity instanceof ErpPickV2Activity) {
                    ((ErpPickV2Activity) mActivity).pageChange(5);
                }

            }


            pop.dismiss();

        }
    };
    public void dismiss() {
        pop.dismiss();
    }
    public void showAsDropDown(View anchor) {
        showAsDropDown(anchor, null);
    }
    public void showAsDropDown(View anchor,
                                PopupWindow.OnDismissListener dismissListener) {

        // The dim is applied only while the host activity is alive; width and height stay
        // full-screen and only alpha changes.
        if (mActivity != null && !mActivity.isFinishing()) {
            Window mWindow = mActivity.getWindow();
            WindowManager.LayoutParams lp = mWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.alpha = 0.7f;
            mWindow.setAttributes(lp);
        }
        // Shifts left by the menu's width less 32dp, so the popup's right edge lies 32dp right of
        // the anchor's left edge.
        pop.showAsDropDown(anchor, 0 - menuPop.getWidth() + DisplayUtil.dip2px(mActivity, 32), 0);
        // Focus and outside touch are set after showing, so the update() at the end is needed to
        // apply them to the visible popup.
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);

        // A non-null listener replaces the constructor's one, so dismissing then no longer resets
        // the window alpha.
        if (dismissListener != null) {
            pop.setOnDismissListener(dismissListener);
        }
        pop.update();
    }
}
