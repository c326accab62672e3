/*
 * Account and security menu whose four rows each open one destination. Password change goes
 * through a router path, and cancellation opens AccountQuitActivity directly. The SDK list and the
 * permission notes are web pages opened through RouterUtil with full URLs.
 */
package com.tortarel.JustErp.app.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortarel.JustErp.lib.small.RouterUtil;

/**
 * 账号与安全 主入口
 */
public class AccountSecurityActivity extends AboutBaseActivity implements View.OnClickListener {

    private View mBtnPassword;
    private View mBtnAccount;
    private View mBtnSDK;
    private View mBtnPermission;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security_layout);
        setTitle("账号与安全");

        mBtnPassword = findViewById(R.id.btn_modify_password);
        mBtnAccount = findViewById(R.id.btn_account_destory);
        mBtnSDK = findViewById(R.id.btn_sdk_desc);
        mBtnPermission = findViewById(R.id.btn_permission);

        mBtnPassword.setOnClickListener(this);
        mBtnAccount.setOnClickListener(this);
        mBtnSDK.setOnClickListener(this);
        mBtnPermission.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, so each branch matches exactly one of the four fields
        // set in onCreate.
        if (v == mBtnPassword) {
            // RouterUtil is given an in-app path here and full URLs in the later branches.
            RouterUtil.startActivity(this, "/about/updatePwd");
        } else if (v == mBtnAccount) {
            startActivity(new Intent(this, AccountQuitActivity.class));
        } else if (v == mBtnSDK) {
            RouterUtil.startActivity(this, "https://app.vendor.example/第三方SDK列表说明.html");
        } else if (v == mBtnPermission) {
            RouterUtil.startActivity(this, "https://app.vendor.example/应用权限说明.html");
        }
    }
}
