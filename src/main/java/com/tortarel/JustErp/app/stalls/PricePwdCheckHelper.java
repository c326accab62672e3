/*
 * Puts price changes behind a password, using one shared instance that remembers the result.
 * checkPwd acts on checkPwdEnum. On the first call it fetches the rule through LoadPriceRule. If
 * the rule needs no prompt it reports success at once; otherwise it opens an input dialog. A
 * correct entry makes later calls succeed without asking. A wrong entry makes the next call prompt
 * again without fetching the rule again. clear sends the next call back to fetching, destory drops
 * the shared instance, and setCurWmsId must run before the rule response is read.
 */
package com.tortarel.JustErp.app.stalls;

import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.DialogWinow;

import java.util.ArrayList;
import java.util.List;

/**
 * 改价密码管理类
 */
public class PricePwdCheckHelper {
    /**
     * Read by loadPriceRule when the rule response arrives; it is matched against the server's
     * wms_co_id list.
     */
    public String curWmsId = "";
    /**
     * Filled from the rule's "password" key and compared exactly (case-sensitive) with what the
     * user types in check.
     */
    private String password;

    private static PricePwdCheckHelper pricePwdCheckHelper;

    private PricePwdCheckHelper() {
    }

    /**
     * Creates the shared instance lazily; after destory the next call builds a new one in the
     * noCheckedPwd state.
     */
    public static PricePwdCheckHelper getInstance() {
        if (pricePwdCheckHelper == null) {
            pricePwdCheckHelper = new PricePwdCheckHelper();
        }
        return pricePwdCheckHelper;
    }

    /**
     * Makes the next checkPwd fetch the rule again instead of reusing the cached password or
     * result.
     */
    public void clear() {
        checkPwdEnum = CheckPwdEnum.noCheckedPwd;
        password = "";
    }

    public void destory(){
        pricePwdCheckHelper = null;
    }

    public void setCurWmsId(String curWmsId) {
        this.curWmsId = curWmsId;
    }

    public CheckPwdEnum checkPwdEnum = CheckPwdEnum.noCheckedPwd;

    /**
     * 是否需要弹出验证价格密码
     */
    public void checkPwd(final BaseActivity mBaseActivity, final ViewGroup view, final OnCheckPwdSuccessListener onCheckPwdSuccessListener) {
        // hasChecked skips all network and UI work, needCheckPwd prompts with the cached password,
        // and noCheckedPwd fetches the rule first.
        switch (checkPwdEnum) {
            case needCheckPwd:
                check(mBaseActivity, view, onCheckPwdSuccessListener);
                break;
            case noCheckedPwd:
                loadPriceRule(mBaseActivity, view, onCheckPwdSuccessListener);
                break;
            case hasChecked:
                onCheckPwdSuccessListener.onCheckPwdSuccess();
                break;
        }
    }

    private void loadPriceRule(final BaseActivity mBaseActivity, final ViewGroup view, final OnCheckPwdSuccessListener onCheckPwdSuccessListener) {
        List<Object> params = new ArrayList<>();

        JustRequestUtil.post(mBaseActivity, "/app/storefront/user/user.aspx#isAllowReturnValue=true", "LoadPriceRule", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data, String msg) {
                boolean beUsed = false;
                boolean inPassword = false;

                if (!StringUtil.isEmpty(data)) {
                    // The payload is parsed, rendered back to a string and parsed again, so
                    // jsonObject is built from fastjson's own rendering of the data.
                    String jsonString = JSONObject.parse(data).toString();
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    password = StringUtil.getString(jsonObject, "password", "");
                    beUsed = StringUtil.getBooleanValue(jsonObject, "enabled", false);

                    if (jsonObject.containsKey("wms_co_id")) {
                        // wms_co_id must hold a JSON array of strings; an exact match with
                        // curWmsId skips the prompt.
                        List<String> coIds = JSON.parseArray(jsonObject.getString("wms_co_id"), String.class);
                        if (coIds.contains(curWmsId)) {
                            inPassword = true;
                        }
                    }
                }

                // Example: password "123", enabled true, wms_co_id ["5"]. With curWmsId "7" the
                // dialog opens; with "5" success fires at once. Empty data leaves beUsed false, so
                // it also passes.
                if (StringUtil.isEmpty(password) || !beUsed || inPassword) {
                    checkPwdEnum = CheckPwdEnum.hasChecked;
                    onCheckPwdSuccessListener.onCheckPwdSuccess();
                } else {
                    check(mBaseActivity, view, onCheckPwdSuccessListener);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // The listener is not called and the state stays noCheckedPwd, so the next
                // checkPwd retries the fetch.
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    private void check(final BaseActivity mBaseActivity, final ViewGroup view, final OnCheckPwdSuccessListener onCheckPwdSuccessListener) {
        DialogWinow.showInput(mBaseActivity, view, DialogWinow.INPUT_TYPE.TEXT, "验证改价密码", "请输入改价密码", new DialogWinow.OnInputCommitListener() {
            @Override
            public void onInputCommit(String content) {
                // Empty input is ignored: no callback fires and the state does not change.
                if (StringUtil.isEmpty(content)) return;
                if (password.equals(content)) {
                    checkPwdEnum = CheckPwdEnum.hasChecked;
                    onCheckPwdSuccessListener.onCheckPwdSuccess();
                } else {
                    // Keeps the cached password so the next checkPwd prompts directly.
                    checkPwdEnum = CheckPwdEnum.needCheckPwd;
                    onCheckPwdSuccessListener.onCheckFailed();
                    mBaseActivity.showToast("密码错误");
                }
            }
        });
    }

    /**
     * Lifecycle: noCheckedPwd means the rule is not fetched yet, needCheckPwd means a prompt is
     * required, hasChecked means already passed.
     */
    enum CheckPwdEnum {
        noCheckedPwd,
        needCheckPwd,
        hasChecked
    }

    /**
     * 验证改价密码是否成功监听器
     */
    public interface OnCheckPwdSuccessListener {
        void onCheckPwdSuccess();

        void onCheckFailed();
    }
}
