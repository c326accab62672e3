/*
 * Shows one purchaser company's details and lets the user upgrade it. initComponse reads the
 * company id from the companyid extra and runs before loadData, so the request carries that id.
 * loadData posts GetSupplierCompanyDetail, and handleData copies five JSON fields into text views.
 * The update button posts PurcharserUpgredeDRP with the same id and shows a toast on success;
 * server errors and exceptions both go to DialogJst.showError.
 */
package com.tortarel.JustErp.app.mobile.page.supply.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.LinkedList;
import java.util.List;

public class PurchaserDetailActivity extends MobileBaseActivity{

    /**
     * Company id from the launching Intent, sent as the only parameter of both requests;
     * getStringExtra gives null when the extra is missing, and that null is still sent.
     */
    private String id;
    private TextView companyNameTxt;
    private TextView mobileTxt;
    private TextView userNameTxt;
    private TextView emailTxt;
    private TextView wwTxt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchaser_detail);
        initComponse();
        loadData();
    }

    private void initComponse() {
        initTitleLayout("采购商信息");
        // Read here so loadData, called next in onCreate, has it.
        id=getIntent().getStringExtra("companyid");
        companyNameTxt = (TextView) findViewById(R.id.tv_name);
        mobileTxt = (TextView) findViewById(R.id.tv_phone);
        userNameTxt = (TextView) findViewById(R.id.tv_user);
        emailTxt = (TextView) findViewById(R.id.tv_email);
        wwTxt = (TextView) findViewById(R.id.tv_wangwang);

        findViewById(R.id.btn_updata).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purcharserUpgredeDRP();
            }
        });
    }

    private void loadData() {
        List<Object> params = new LinkedList<Object>();
        params.add(id);
        WMSHttpUtil.postObject("/mobile/service/o2o/supplier.aspx", "GetSupplierCompanyDetail",
                params, this, new Handler() {

                    // The Handler is created on the UI thread during onCreate, so views can be
                    // updated directly in this callback.
                    @Override
                    public void handleMessage(Message message) {
                        try {
                            AjaxInfo ajaxInfo = (AjaxInfo) message.obj;
                            if (ajaxInfo.IsSuccess) {
                                // A reply whose Obj is not a JSONObject throws ClassCastException,
                                // which the catch reports.
                                JSONObject json = (JSONObject) ajaxInfo.Obj;
                                handleData(json);
                            } else {
                                DialogJst.showError(PurchaserDetailActivity.this,
                                        ajaxInfo.ErrorMsg, 3);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(PurchaserDetailActivity.this, e, 4);
                        }
                    }

                });
    }

    private void purcharserUpgredeDRP() {
        List<Object> params = new LinkedList<Object>();
        params.add(id);
        WMSHttpUtil.postObject("/mobile/service/o2o/supplier.aspx", "PurcharserUpgredeDRP",
                params, this, new Handler() {

                    @Override
                    public void handleMessage(Message message) {
                        try {
                            AjaxInfo ajaxInfo = (AjaxInfo) message.obj;
                            if (ajaxInfo.IsSuccess) {
                                // The reply is cast but not used; success only shows a toast and
                                // does not reload the details.
                                JSONObject json = (JSONObject) ajaxInfo.Obj;
                               showToast("升级成功");
                            } else {
                                DialogJst.showError(PurchaserDetailActivity.this,
                                        ajaxInfo.ErrorMsg, 3);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(PurchaserDetailActivity.this, e, 4);
                        }
                    }

                });
    }


    /**
     * fastjson getString returns null for a missing key, which leaves that view empty.
     */
    private void handleData(JSONObject json) {
        companyNameTxt.setText(json.getString("co_name"));
        mobileTxt.setText(json.getString("mobile"));
        userNameTxt.setText(json.getString("u_name"));
        emailTxt.setText(json.getString("email"));
        wwTxt.setText(json.getString("wangwang"));
    }

}
