/*
 * A popup menu for a purchase order, whose status is passed in once when it is built. The
 * constructor finds nine buttons, shows or hides five of them from that status, and gives all nine
 * one click listener. Each tap first dismisses the menu, then calls PurchaseInfoActivity:
 * changeStatusData with an action name, delSelectSku, the print methods, or a screenshot of the
 * list set through setContentLsitView.
 */
package com.tortarel.JustErp.app.mobile.page.supply.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseInfoActivity;
import com.tortarel.JustErp.app.mobile.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.ViewShotUtil;

/**
 * 采购单详情右上角的操作菜单（底部弹出）。按采购单状态显示可用操作：
 * 待审核/草稿可审核、作废、删除选中商品；已确认可反审核、完成；非作废单可打印条码、打印设置、截图。
 * 状态操作交给 PurchaseInfoActivity.changeStatusData(方法名)。
 */
public class MPurchaseWindow extends MPopWindow implements View.OnClickListener {

    private final PurchaseInfoActivity mActivity;
    /**
     * Fixed when the menu is built, so a status change afterwards needs a new menu for the buttons
     * to match.
     */
    private final String mStatus;
    private ListView mContentListView;
    /**
     * Used unless setFileName supplies another name before the screenshot.
     */
    private String mFileName = "采购单";

    private View confirmBtn, unConfirmBtn, finishBtn, cancelPoBtn, delSkuBtn;
    private View printOneBtn, printSetBtn, screenShotBtn, cancelBtn;

    public MPurchaseWindow(View view, PurchaseInfoActivity activity, String status) {
        super(view, activity);
        mActivity = activity;
        mStatus = status;
        initView(view);
    }

    private void initView(View view) {
        confirmBtn = view.findViewById(R.id.btn_confirm);
        unConfirmBtn = view.findViewById(R.id.btn_unconfirm);
        finishBtn = view.findViewById(R.id.btn_finish);
        cancelPoBtn = view.findViewById(R.id.btn_cancel_po);
        delSkuBtn = view.findViewById(R.id.btn_del_sku);
        printOneBtn = view.findViewById(R.id.btn_print_one);
        printSetBtn = view.findViewById(R.id.btn_print_set);
        screenShotBtn = view.findViewById(R.id.btn_screenshot);
        cancelBtn = view.findViewById(R.id.btn_cancel);

        // Status strings are matched exactly. For example, "Creating" shows confirm, cancel and
        // delete, and hides unconfirm and finish. Any other status, apart from "Confirmed", hides
        // all five. The print, print-setting, screenshot and cancel buttons keep their visibility
        // from the layout.
        boolean editable = "WaitConfirm".equals(mStatus) || "Creating".equals(mStatus);
        boolean confirmed = "Confirmed".equals(mStatus);
        confirmBtn.setVisibility(editable ? View.VISIBLE : View.GONE);
        cancelPoBtn.setVisibility(editable ? View.VISIBLE : View.GONE);
        delSkuBtn.setVisibility(editable ? View.VISIBLE : View.GONE);
        unConfirmBtn.setVisibility(confirmed ? View.VISIBLE : View.GONE);
        finishBtn.setVisibility(confirmed ? View.VISIBLE : View.GONE);

        // All nine buttons share this listener. cancelBtn has no branch in onClick, so it only
        // closes the menu.
        View[] buttons = {confirmBtn, unConfirmBtn, finishBtn, cancelPoBtn, delSkuBtn,
                printOneBtn, printSetBtn, screenShotBtn, cancelBtn};
        for (View button : buttons) {
            button.setOnClickListener(this);
        }
    }

    /**
     * 截图时截取的商品列表
     */
    public void setContentLsitView(ListView listView) {
        mContentListView = listView;
    }

    /**
     * 截图保存时的文件名
     */
    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    @Override
    public void onClick(View v) {
        // The menu is dismissed before any action runs, for every button.
        dismiss();
        if (v == confirmBtn) {
            mActivity.changeStatusData("Confirm");
        } else if (v == unConfirmBtn) {
            mActivity.changeStatusData("UnConfirm");
        } else if (v == finishBtn) {
            mActivity.changeStatusData("Finish");
        } else if (v == cancelPoBtn) {
            mActivity.changeStatusData("Cancel");
        } else if (v == delSkuBtn) {
            mActivity.delSelectSku();
        } else if (v == printOneBtn) {
            mActivity.printSkuInfoOnlyOne();
        } else if (v == printSetBtn) {
            mActivity.gototPrintSet();
        } else if (v == screenShotBtn) {
            saveScreenShot();
        }
    }

    private void saveScreenShot() {
        // With no list set, a screenshot tap only closes the menu; setContentLsitView must be
        // called first.
        if (mContentListView == null) {
            return;
        }
        // 等菜单收起后再截取列表
        mContentListView.post(new Runnable() {
            @Override
            public void run() {
                // The list view is drawn into a bitmap and saved under mFileName. The success
                // toast follows the save call without checking its outcome.
                Bitmap bitmap = ViewShotUtil.getViewBp(mContentListView);
                ViewShotUtil.saveBitmap(mFileName, bitmap, mActivity);
                mActivity.showToast("截图成功，请在相册里查看");
            }
        });
    }
}
