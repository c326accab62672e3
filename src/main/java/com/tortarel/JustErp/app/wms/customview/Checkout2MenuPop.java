/*
 * Bottom-anchored menu popup for the checkout page that turns taps into string tags for a
 * caller-supplied listener. The constructor inflates the menu, dims the host activity window and
 * wires every entry to onClick; initData then reads two stored toggles and two config flags to set
 * labels and visibility. Each tap reports at most one tag and then dismisses the popup, and the
 * dismiss listener undoes the dimming. Callers build it with an Activity and a listener, then call
 * show().
 */
package com.tortarel.JustErp.app.wms.customview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

/**
 * Checkout2 页面的menu菜单弹窗
 */
public class Checkout2MenuPop extends PopupWindow implements View.OnClickListener {
    private TextView mTvProductStyle;
    private TextView mTvExpressSet;
    private TextView mTvHangUp;
    private TextView mTvLoadHangUp;
    private TextView mTvGiveUp;
    private TextView mTvCancel;
    private TextView mTvConfirmCheckOut;
    private LinearLayout mLlContentMenu;

    /**
     * Read once in initData and never refreshed here, so the tags onClick reports reflect the
     * stored values at construction time.
     */
    private boolean isOpenProductStyle;
    private boolean isOpenExpressSet;

    private Activity mContext;
    private MenuClickListener mListener;
    private View mContentView;

    /**
     * Order matters: initView must find the views before initData writes their labels and
     * visibility.
     */
    public Checkout2MenuPop(Activity context, MenuClickListener l) {
        super(context);
        mListener = l;
        initView(context);
        initData();
    }

    private void initView(Activity context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mContentView = inflater.inflate(
                R.layout.view_checkout2_menu, null);
        setContentView(mContentView);
        //设置弹窗宽高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(mContentView.getResources().getColor(R.color.transparent));
        setBackgroundDrawable(dw);
        //设置弹出窗体可点击
        setFocusable(false);
        setTouchable(true);
        setOutsideTouchable(true);
        //背景变暗
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = 0.7f;
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(lp);


        //获取控件实例
        mTvProductStyle = mContentView.findViewById(R.id.tv_product_style);
        mLlContentMenu = mContentView.findViewById(R.id.ll_content_menu);
        mTvExpressSet = mContentView.findViewById(R.id.tv_express_set);
        mTvHangUp = mContentView.findViewById(R.id.tv_hang_up);
        mTvLoadHangUp = mContentView.findViewById(R.id.tv_load_hang_up);
        mTvGiveUp = mContentView.findViewById(R.id.tv_give_up);
        mTvCancel = mContentView.findViewById(R.id.tv_cancel);
        mTvConfirmCheckOut = mContentView.findViewById(R.id.tv_confirm_checkout);

        //事件监听
        mTvProductStyle.setOnClickListener(this);
        mTvExpressSet.setOnClickListener(this);
        mTvHangUp.setOnClickListener(this);
        mTvLoadHangUp.setOnClickListener(this);
        mTvGiveUp.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvConfirmCheckOut.setOnClickListener(this);

        //设置POPUP消失的监听事件
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                //恢复背景颜色
                WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
                lp.alpha = 1.0f;
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mContext.getWindow().setAttributes(lp);
            }
        });
    }


    private void initData() {
        isOpenExpressSet = JustSP.get().isTrueFromString("scanEms");
        isOpenProductStyle = JustSP.get().getBoolean("checkout2_product_style");

        // Labels name the action a tap performs: with the stored express toggle on, the entry
        // reads as the close option and onClick reports close_scan_lid.
        mTvExpressSet.setText(isOpenExpressSet ? "关闭先扫描快递单号" : "开启先扫描快递单号");
        mTvProductStyle.setText(isOpenProductStyle ? "关闭商品信息展示" : "开启商品信息展示");

        // The express entry appears only when SkuSnActivated is set and the confirm entry only
        // when IsEnableXCheckout is set; the content menu block follows the product-style toggle.
        mTvExpressSet.setVisibility(WmsConfig.getInstance().getConfig().SkuSnActivated ? View.VISIBLE : View.GONE);
        mLlContentMenu.setVisibility(isOpenProductStyle ? View.VISIBLE : View.GONE);
        mTvConfirmCheckOut.setVisibility(WmsConfig.getInstance().getConfig().IsEnableXCheckout ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Matched by view identity; mTvCancel has no branch, so a cancel tap falls through to
        // dismiss without any callback.
        if (v == mTvProductStyle) {
            //商品样式布局设置
            if (mListener != null) {
                mListener.onMenuClick(
                        isOpenProductStyle ? "close_product_style" : "open_product_style"
                );
            }
        } else if (v == mTvExpressSet) {
            if (mListener != null) {
                mListener.onMenuClick(
                        isOpenExpressSet ? "close_scan_lid" : "open_scan_lid"
                );
            }
        } else if (v == mTvHangUp) {
            if (mListener != null) {
                mListener.onMenuClick("HangCheckout");
            }
        } else if (v == mTvLoadHangUp) {
            if (mListener != null) {
                mListener.onMenuClick("LoadHang");
            }
        } else if (v == mTvGiveUp) {
            if (mListener != null) {
                mListener.onMenuClick("GiveUpCheckout");
            }
        } else if (v == mTvConfirmCheckOut) {
            if (mListener != null) {
                mListener.onMenuClick("ConfirmCheckOut");
            }
        }
        // Runs for every tap after the listener call, which also fires the dim-restoring dismiss
        // listener.
        dismiss();
    }

    /**
     * Shows at the bottom with zero offsets; the width is MATCH_PARENT, so the menu spans the
     * bottom edge, and update() applies the current settings.
     */
    public void show() {
        showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
        update();
    }

    /**
     * Receives one of open_product_style, close_product_style, open_scan_lid, close_scan_lid,
     * HangCheckout, LoadHang, GiveUpCheckout or ConfirmCheckOut.
     */
    public interface MenuClickListener {
        void onMenuClick(String tag);
    }
}
