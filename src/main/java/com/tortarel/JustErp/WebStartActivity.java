/*
 * Handles VIEW intents: stores the uname and upwd query parameters of the data URI in mSp under
 * UNAME and UPWD, opens login through RouterUtil, and finishes. Any other action, or a VIEW with
 * no data, leaves this layout showing.
 */
package com.tortarel.JustErp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tortarel.JustErp.app.main.MainBaseActivity;
import com.tortarel.JustErp.lib.small.RouterUtil;

public class WebStartActivity extends MainBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_start);

        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String username = uri.getQueryParameter("uname");
                String password = uri.getQueryParameter("upwd");
                mSp.putString("UNAME", username);
                mSp.putString("UPWD", password);
                RouterUtil.gotoLogin(this);
                finish();
            }
        }
    }
}
