/*
 * Screen that shows one shop's details and setting states, all taken from string extras of the
 * launching Intent, and lets the user submit a supplier code. initData fills the plain text fields
 * directly. It turns each true/false extra into a label, colour and icon, and only the exact
 * string "true" counts as enabled. The title's right-hand text opens a popup that is built on
 * first use. A non-empty code there triggers applyFx, which posts the shop id and the code to the
 * shop service and shows an error dialog if the reply fails.
 */
package com.tortarel.JustErp.app.mobile.page.stores;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;

import java.util.LinkedList;
import java.util.List;

public class StoreDetailActivity extends MobileBaseActivity {
    private TextView shopUrlTxt;
    private TextView shortNameTxt;
    private TextView shopNameTxt;
    private TextView shopSiteTxt;
    private TextView sessionStatuTxt;
    private TextView endTimeTxt;
    private TextView nickNameTxt;
    private TextView phoneText;
    private TextView upgradeBtxt;
    private TextView shopStatuTxt;
    private TextView fahuoStatuTxt;
    private TextView stockStatuTxt;
    private TextView purchaserStatuTxt;
    private ImageView shopStatuImg;
    private ImageView fahuoStatuImg;
    private ImageView stockStatuImg;
    private ImageView purchaserStatuImg;
    /**
     * Kept in a field because applyFx sends it later along with the code.
     */
    private String shop_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);
        // The views must be looked up before initData writes the intent values into them.
        initComponse();
        initData();
    }

    private void initComponse() {
        initTitleLayout("店铺详情");
        shopSiteTxt = (TextView) findViewById(R.id.tv_name_site);
        shopNameTxt = (TextView) findViewById(R.id.tv_name_shop);
        shortNameTxt = (TextView) findViewById(R.id.tv_name_short);
        shopUrlTxt = (TextView) findViewById(R.id.tv_url);
        sessionStatuTxt = (TextView) findViewById(R.id.tv_session);
        endTimeTxt = (TextView) findViewById(R.id.tv_time_end);
        nickNameTxt = (TextView) findViewById(R.id.tv_name_nick);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        shopSiteTxt = (TextView) findViewById(R.id.tv_name_site);
        // The title bar's right-side text view doubles as the apply button; initData changes its
        // label only when the shop is enabled.
        upgradeBtxt = (TextView) findViewById(R.id.right_title_text_view);

        shopStatuTxt = (TextView) findViewById(R.id.tv_statu_shop);
        fahuoStatuTxt = (TextView) findViewById(R.id.tv_statu_fahuo);
        stockStatuTxt = (TextView) findViewById(R.id.tv_statu_stock);
        purchaserStatuTxt = (TextView) findViewById(R.id.tv_statu_purchaser);

        shopStatuImg = (ImageView) findViewById(R.id.iv_statu_shop);
        fahuoStatuImg = (ImageView) findViewById(R.id.iv_statu_fahuo);
        stockStatuImg = (ImageView) findViewById(R.id.iv_statu_stock);
        purchaserStatuImg = (ImageView) findViewById(R.id.iv_statu_purchaser);


        upgradeBtxt.setOnClickListener(new View.OnClickListener() {// 申请分销

            @Override
            public void onClick(View v) {
                showRequestWindow();
            }
        });

    }


    /**
     * getStringExtra returns null for any extra that is missing.
     */
    private void initData() {
        Intent intent = getIntent();
        String shop_site = intent.getStringExtra("shop_site");
        String shop_name = intent.getStringExtra("shop_name");
        String short_name = intent.getStringExtra("short_name");
        String shop_url = intent.getStringExtra("shop_url");
        String session_status = intent.getStringExtra("session_status");
        String session_expired = intent.getStringExtra("session_expired");
        String nick = intent.getStringExtra("nick");
        String phone = intent.getStringExtra("phone");
        String enabled = intent.getStringExtra("enabled");

        String is_shipping_set = intent.getStringExtra("is_shipping_set");
        String is_inventory_set = intent.getStringExtra("is_inventory_set");
        String tfx_enabled = intent.getStringExtra("tfx_enabled");

        shop_id = intent.getStringExtra("shop_id");

        shopSiteTxt.setText(shop_site);
        shopNameTxt.setText(shop_name);
        shortNameTxt.setText(short_name);
        shopUrlTxt.setText(shop_url);
        endTimeTxt.setText(session_expired);
        nickNameTxt.setText(nick);
        phoneText.setText(phone);

        // The shop counts as enabled only for the exact string "true". Any other value, such as
        // "True" or "1", and an empty extra both fall through to the same not-enabled label,
        // colour and icon.
        if (!StringUtil.isEmpty(enabled)) {
            if (enabled.equals("true")) {
                shopStatuTxt.setText("已启用店铺");
                shopStatuTxt.setTextColor(0XFF00AAEE);
                shopStatuImg.setImageResource(R.drawable.yqy);
                // The apply button's label is set only here. For a shop that is not enabled it
                // keeps the layout's text, and tapping it still opens the popup.
                upgradeBtxt.setText("申请分销商");
            } else {
                shopStatuImg.setImageResource(R.drawable.wqy);
                shopStatuTxt.setTextColor(0XFF999999);
                shopStatuTxt.setText("未启用店铺");
            }
        } else {
            shopStatuTxt.setText("未启用店铺");
            shopStatuImg.setImageResource(R.drawable.wqy);
            shopStatuTxt.setTextColor(0XFF999999);
        }

        // Session status is a code string, and "0", "1" and "2" each map to their own label and
        // colour. An empty extra gives the not-fetched label; any other value leaves the label
        // empty and the colour as the layout set it.
        String statu_name = "";
        if (!StringUtil.isEmpty(session_status)) {
            if (session_status.equals("0")) {
                sessionStatuTxt.setTextColor(0XFF999999);
                statu_name = "未授权";
            } else if (session_status.equals("1")) {
                sessionStatuTxt.setTextColor(0XFFFF3737);
                statu_name = "已过期";
            } else if (session_status.equals("2")) {
                sessionStatuTxt.setTextColor(0XFF00AAEE);
                statu_name = "已授权";
            }
        } else {
            statu_name = "未获取";
        }
        sessionStatuTxt.setText(statu_name);

        // The remaining three settings follow the shop-state pattern: exact "true" shows the
        // enabled text, colour and yqy icon, and anything else shows the disabled ones with wqy.
        if (!StringUtil.isEmpty(is_shipping_set)) {
            if (is_shipping_set.equals("true")) {
                fahuoStatuTxt.setText("已启用上传快递单号（发货信息）");
                fahuoStatuTxt.setTextColor(0XFF00AAEE);
                fahuoStatuImg.setImageResource(R.drawable.yqy);
            } else {
                fahuoStatuImg.setImageResource(R.drawable.wqy);
                fahuoStatuTxt.setTextColor(0XFF999999);
                fahuoStatuTxt.setText("未启用上传快递单号（发货信息）");
            }
        } else {
            fahuoStatuTxt.setText("未启用上传快递单号（发货信息）");
            fahuoStatuImg.setImageResource(R.drawable.wqy);
            fahuoStatuTxt.setTextColor(0XFF999999);
        }

        if (!StringUtil.isEmpty(is_inventory_set)) {
            if (is_inventory_set.equals("true")) {
                stockStatuTxt.setText("已启用上传库存(自动同步)");
                stockStatuTxt.setTextColor(0XFF00AAEE);
                stockStatuImg.setImageResource(R.drawable.yqy);
            } else {
                stockStatuImg.setImageResource(R.drawable.wqy);
                stockStatuTxt.setTextColor(0XFF999999);
                stockStatuTxt.setText("未启用上传库存(自动同步)");
            }
        } else {
            stockStatuTxt.setText("未启用上传库存(自动同步)");
            stockStatuImg.setImageResource(R.drawable.wqy);
            stockStatuTxt.setTextColor(0XFF999999);
        }

        if (!StringUtil.isEmpty(tfx_enabled)) {
            if (tfx_enabled.equals("true")) {
                purchaserStatuTxt.setText("已启用分销/经销(天猫供销平台)");
                purchaserStatuTxt.setTextColor(0XFF00AAEE);
                purchaserStatuImg.setImageResource(R.drawable.yqy);
            } else {
                purchaserStatuImg.setImageResource(R.drawable.wqy);
                purchaserStatuTxt.setTextColor(0XFF999999);
                purchaserStatuTxt.setText("未启用分销/经销(天猫供销平台)");
            }
        } else {
            purchaserStatuTxt.setText("未启用分销/经销(天猫供销平台)");
            purchaserStatuImg.setImageResource(R.drawable.wqy);
            purchaserStatuTxt.setTextColor(0XFF999999);
        }

    }

    /**
     * The popup state is created once on first use and then reused, so codeEdit keeps its earlier
     * text when the popup reopens.
     */
    View requestLayout;
    MPopWindow mPopWindow;
    private EditText codeEdit;
    /**
     * Holds the last submitted code for applyFx to send.
     */
    private String drpSign;

    /**
     * 输入供应商分销码
     */
    private void showRequestWindow() {
        // Built only on the first call; later calls just show the existing window.
        if (mPopWindow == null) {
            requestLayout = getLayoutInflater().inflate(R.layout.popu_store, null);
            mPopWindow = new MPopWindow(requestLayout, this);
            View v = requestLayout.findViewById(R.id.btn_commit);
            v.setOnClickListener(listener);
            requestLayout.findViewById(R.id.iv_cancel).setOnClickListener(listener);
            codeEdit = (EditText) requestLayout.findViewById(R.id.ed_code);
        }
        // shopSiteTxt serves only as the anchor view for placing the popup at the centre.
        mPopWindow.showPop(shopSiteTxt, Gravity.CENTER, 0, 0);
    }

    /**
     * Shared by both popup buttons; any click that is not on the commit button dismisses the
     * popup.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_commit) {
                drpSign = codeEdit.getText().toString();
                // An empty code keeps the popup open and shows a prompt. Otherwise the request is
                // sent and the popup closes without waiting for the reply.
                if (!StringUtil.isEmpty(drpSign)) {
                    applyFx();
                    mPopWindow.dismiss();
                } else {
                    showToast("请输入供应商分销码");
                }

            } else {
                mPopWindow.dismiss();
            }
        }
    };

    private void applyFx() {
        // The no-argument Handler binds to the thread running applyFx, here the UI thread of the
        // button click, so handleMessage runs there and can show dialogs.
        Handler handler = new Handler() {
            @SuppressWarnings({"rawtypes", "unchecked"})
            @Override
            public void handleMessage(Message msg) {


                // msg.obj is expected to be an AjaxInfo. A failed cast, including a non-array Obj
                // on success, is caught and ends in the exception form of the error dialog.
                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    JSONArray storeCount;
                    // On success the result is cast to a JSONArray and nothing more is shown; on
                    // failure the server's ErrorMsg is displayed.
                    if (ajaxInfo.IsSuccess) {
                        storeCount = (JSONArray) ajaxInfo.Obj;
                    } else {
                        DialogJst.showError(StoreDetailActivity.this, ajaxInfo.ErrorMsg, 2);
                    }

                } catch (Exception ex) {
                    DialogJst.showError(StoreDetailActivity.this, ex, 4);
                }

            }
        };

        // The parameters go in order: shop id first, then the code.
        List<Object> pList = new LinkedList<Object>();
        pList.add(shop_id);
        pList.add(drpSign);
        // The reply is delivered to the handler defined above.
        WMSHttpUtil.postObject("/mobile/service/shop/shop.aspx", "ApplyFx", pList, this, handler);
    }

}
