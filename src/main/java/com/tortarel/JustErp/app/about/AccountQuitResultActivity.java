/*
 * Result screen after a cancellation request, with one button that reverts it. A successful
 * CancelLogout call sets mReverted, shows a toast and closes the screen 800 ms later. The
 * overridden finish logs the user out unless that flag is set, so leaving through finish, which
 * the back key also uses by default, ends the session.
 */
package com.tortarel.JustErp.app.about;

import android.os.Bundle;
import android.view.View;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.util.AccountUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

/**
 * 注销结果
 */
public class AccountQuitResultActivity extends AboutBaseActivity implements View.OnClickListener {

    private View mRevertBtn;
    /**
     * Set only after a successful revert; finish reads it to decide whether to log out.
     */
    private boolean mReverted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_quit_result_layout);
        mRevertBtn = findViewById(R.id.quit_btn);
        mRevertBtn.setOnClickListener(this);
        setTitle("账号注销");
    }

    @Override
    public void onClick(View v) {
        if (v == mRevertBtn) {
            JustRequestUtil.postWebapi(this, "/usercenterapi/Passport/CancelLogout", new DataListener<String>() {
                @Override
                public void onSuccess(int eventId, BaseResponse<String> tHttpResponse) {
                    // Must be set before the delayed finish runs, otherwise closing the screen
                    // would log the user out despite the revert.
                    mReverted = true;
                    showToast("撤回成功");
                    // Closes after 800 ms, while the success toast is still on screen.
                    mRevertBtn.postDelayed(() -> finish(),800);
                }

                @Override
                public void onFailure(int eventId, BaseResponse<String> tHttpResponse) {
                    DialogJst.showError(AccountQuitResultActivity.this,tHttpResponse.msg,2);
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Any close without a revert ends the session.
        if (!mReverted) {
            AccountUtil.logout("manual_quit","注销流程完成页面关闭-触发登出");
        }
    }
}
