/*
 * Shows one supplier's details, starting from the SupplierDetailModel passed in the launching
 * Intent under "bean" and then refreshing it from the server. onCreate wires the views and
 * listeners in initComponse, fills them from the intent's model through showBean, and then calls
 * getDetail. getDetail asks for the full supplier list and swaps in the entry whose autoid matches
 * before drawing again. The mnemonic and our-remark fields become editable only after their icons
 * are tapped, and each posts its text with the supplier's co_id1 when the enter action fires. The
 * stock and balance rows open sub-pages that carry the same model.
 */
package com.tortarel.JustErp.app.mobile.page.mysupplier;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.mysupplier.Model.SupplierDetailModel;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 我的供销商
 */
public class MySupplierDetailActivity extends MobileBaseActivity
        implements View.OnClickListener {
    private TextView rightText;
    private ImageView rightImg;// 更多按钮

    private TextView nameText;
    private TextView coIdText;
    private TextView levelText;
    private EditText mEdMnemonic;
    private EditText mEdMyRemark;
    private TextView otherRemarkText;
    private TextView statuText;
    private TextView balanceText;
    private RelativeLayout mLayoutStock;
    private RelativeLayout mLayoutBalance;

    private ImageView mnemonicImg;
    private ImageView myRemarkImg;
    /**
     * Supplier shown on the page; it starts as the intent extra and is replaced by the matching
     * server entry in getDetail, so later posts and sub-pages use the refreshed copy.
     */
    private SupplierDetailModel bean;
    /**
     * Last list returned by GetSuppliers, kept only as the source for finding the current
     * supplier.
     */
    private List<SupplierDetailModel> beanList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_supplier_detail);

        // initComponse has to run first, because getDetail's reply handler reads bean.autoid and
        // showBean writes into the views found here.
        initComponse();
        getDetail();
    }

    private void initComponse() {

        // The list page puts the tapped item under this key; bean.name is read on the next line,
        // so the activity expects this extra to be present.
        bean = (SupplierDetailModel) getIntent().getSerializableExtra("bean");
        initTitleLayout(bean.name);

        rightText = (TextView) findViewById(R.id.right_title_text_view);
        rightImg = (ImageView) findViewById(R.id.top_right_btn1);
        rightImg.setImageResource(R.drawable.wholesale_more);
        nameText = (TextView) findViewById(R.id.tv_name);
        coIdText = (TextView) findViewById(R.id.tv_coId);
        levelText = (TextView) findViewById(R.id.tv_level);
        mEdMnemonic = (EditText) findViewById(R.id.ed_mnemonic);
        mEdMyRemark = (EditText) findViewById(R.id.ed_myRemark);
        otherRemarkText = (TextView) findViewById(R.id.tv_otherRemark);
        statuText = (TextView) findViewById(R.id.tv_statu);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        mLayoutStock = (RelativeLayout) findViewById(R.id.layout_stock);
        mnemonicImg = (ImageView) findViewById(R.id.iv_monic);
        mnemonicImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The edit field is made focusable only on demand: tapping the icon enables focus,
                // moves the cursor to the end of the current text and toggles the soft keyboard.
                mEdMnemonic.setFocusable(true);
                mEdMnemonic.setFocusableInTouchMode(true);
                mEdMnemonic.requestFocus();
                // If placing the cursor throws, the error is ignored so the keyboard toggle below
                // still runs.
                try {
                    mEdMnemonic.setSelection(mEdMnemonic.getText().toString().length());
                } catch (Exception e) {
                }
                showOrHideIme();
            }
        });
        mEdMnemonic.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // On the enter action the new mnemonic is posted and the field is locked again
                // until the icon is tapped; returning false leaves the default editor handling in
                // place.
                if (isKeyEnter(actionId, event)) {
                    postMnemonic();
                    mEdMnemonic.setFocusable(false);
                    mEdMnemonic.setFocusableInTouchMode(false);
                }
                return false;
            }
        });

        mEdMyRemark.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Same pattern as the mnemonic field: submit on enter, then lock the field until
                // its icon is tapped again.
                if (isKeyEnter(actionId, event)) {
                    postRemark();
                    mEdMyRemark.setFocusable(false);
                    mEdMyRemark.setFocusableInTouchMode(false);
                }
                return false;
            }
        });
        myRemarkImg = (ImageView) findViewById(R.id.iv_myRemark);
        myRemarkImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEdMyRemark.setFocusable(true);
                mEdMyRemark.setFocusableInTouchMode(true);
                mEdMyRemark.requestFocus();
                try {
                    mEdMyRemark.setSelection(mEdMyRemark.getText().toString().length());
                } catch (Exception e) {
                }
                showOrHideIme();
            }
        });

        mLayoutStock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Logs an analytics event before opening the stock and unit-price page.
                UMengEvent.postAppCommonEvent("vendor_detail_biz", "我的供销商",
                        "查看库存和单价");
                Intent intent = new Intent(MySupplierDetailActivity.this, MySupplierSkuInfoActivity
                        .class);
                // Passes the current bean, which may already be the server-refreshed copy, so the
                // sub-page shows the same supplier.
                intent.putExtra("bean", bean);
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.anim_from_right,
                        R.anim.anim_to_left);
            }
        });

        mLayoutBalance = (RelativeLayout) findViewById(R.id.layout_balance);
        mLayoutBalance.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySupplierDetailActivity.this, MySupplierPayInfoActivity.class);
                intent.putExtra("bean", bean);
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.anim_from_right,
                        R.anim.anim_to_left);
            }
        });

        if (bean != null) {
            JSONObject.parseObject(bean.datas);
            showBean();
        }
    }

    /**
     * Copies each displayed field from bean into its view; co_id1 and level are formatted as
     * decimal integers, and fund goes through %s, so a null fund shows as the text null.
     */
    private void showBean() {
        nameText.setText(bean.name);
        coIdText.setText(String.format("%d", bean.co_id1));
        levelText.setText(String.format("%d", bean.level));
        mEdMnemonic.setText(bean.mnemonic);
        mEdMyRemark.setText(bean.remark2);
        otherRemarkText.setText(bean.remark1);
        statuText.setText(bean.status_name);
        balanceText.setText(String.format("%s", bean.fund));
    }

    @Override
    protected Map<String, Object> pageExt() {
        Map<String, Object> extProperty = super.pageExt();
        extProperty.put("name", bean == null ? "" : bean.name);

        return extProperty;
    }

    /**
     * 获取详情
     */
    private void getDetail() {

        // GetSuppliers is sent with no arguments and returns the whole supplier list, so the
        // detail is found by filtering that list instead of by a per-supplier request.
        List<Object> parametList = new LinkedList<Object>();

        WMSHttpUtil.postObject(
                "/mobile/service/drp/drp.aspx",
                "GetSuppliers", parametList, this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo entity = (AjaxInfo) msg.obj;

                            if (entity.IsSuccess) {

                                beanList = JSONObject.parseArray(entity.SrcReturnValue,
                                        SupplierDetailModel.class);
                                // A null or empty list leaves the intent's copy on screen.
                                // Otherwise the loop keeps the last entry whose autoid equals the
                                // current one; if none matches, bean stays as it was but the views
                                // are still redrawn.
                                if (beanList != null && beanList.size() > 0) {
                                    for (int i = 0; i < beanList.size(); i++) {
                                        if (bean.autoid == beanList.get(i).autoid) {
                                            bean = beanList.get(i);
                                        }
                                    }
                                    showBean();
                                }

                            } else {
                                // On a server-side failure the returned error message is shown and
                                // the displayed data is left unchanged.
                                DialogJst.showError(MySupplierDetailActivity.this, entity.ErrorMsg, 1);
                            }
                        } catch (Exception ex) {
                            // Any exception while casting, parsing or drawing the reply is
                            // reported through the same dialog helper instead of ending the
                            // activity.
                            DialogJst.showError(MySupplierDetailActivity.this, ex, 4);
                        }
                    }
                });
    }

    /**
     * 修改助记符
     */
    private void postMnemonic() {
        // Arguments are positional: the supplier's co_id1 followed by the field's current text.
        // Only a success toast or an error follows; bean.mnemonic itself is not updated here.
        List<Object> parametList = new LinkedList<Object>();
        parametList.add(bean.co_id1);
        parametList.add(mEdMnemonic.getText());

        WMSHttpUtil.postObject(
                "/mobile/service/drp/drp.aspx ",
                "ModifyMnemonic", parametList, this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo entity = (AjaxInfo) msg.obj;
                            if (entity.IsSuccess) {
                                showToast("修改助记符成功！");
                            } else {
                                DialogJst.showError(MySupplierDetailActivity.this, entity.ErrorMsg, 3);
                            }
                        } catch (Exception ex) {
                            DialogJst.showError(MySupplierDetailActivity.this, ex, 4);
                        }
                    }
                });
    }

    /**
     * Same request shape as postMnemonic, sending the our-remark field's text under ModifyRemark
     * and showing its own success toast.
     */
    private void postRemark() {
        List<Object> parametList = new LinkedList<Object>();
        parametList.add(bean.co_id1);
        parametList.add(mEdMyRemark.getText());

        WMSHttpUtil.postObject(
                "/mobile/service/drp/drp.aspx ",
                "ModifyRemark", parametList, this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo entity = (AjaxInfo) msg.obj;
                            if (entity.IsSuccess) {
                                showToast("修改我方备注成功！");
                            } else {
                                DialogJst.showError(MySupplierDetailActivity.this, entity.ErrorMsg, 3);
                            }
                        } catch (Exception ex) {
                            DialogJst.showError(MySupplierDetailActivity.this, ex, 4);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected String pageName() {
        // Fixed page name returned to the base activity.
        return "供应商详情";
    }
}
