/*
 * Change-password form that checks three inputs locally, then posts them as one JSON string to the
 * user service. On success it clears the stored reminder flag and closes after a confirm dialog;
 * on a server failure flag or a network failure it shows an error dialog.
 */
package com.tortarel.JustErp.app.about;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.about.model.ChangePwdReqBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;

public class UpdatePassActivity extends AboutBaseActivity implements View.OnClickListener {

    private EditText oldEdit;
    private EditText newEdit;
    private EditText confirmEdit;
    private View sendBun;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        initComponse();
    }

    private void initComponse() {
        setTitle("修改密码");
        oldEdit = (EditText) findViewById(R.id.update_pwd_old_edit);
        newEdit = (EditText) findViewById(R.id.update_pwd_new_edit);
        confirmEdit = (EditText) findViewById(R.id.update_pwd_confirm_edit);
        sendBun = findViewById(R.id.update_submit_btn);

        sendBun.setOnClickListener(this);
    }

    /**
     * Finds the field to toggle by tag: an eye icon tagged "old" looks for a sibling tagged
     * "edit_old" under the same parent. Any state other than plain text counts as hidden, so the
     * first tap shows the text.
     */
    public void readEditTxt(View v) {
        ImageView eyeImage = (ImageView) v;
        String editTag = (String) v.getTag();
        View parent = (View) v.getParent();
        EditText editTxt = (EditText) parent.findViewWithTag("edit_" + editTag);
        if (editTxt.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
            editTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            eyeImage.setImageResource(R.drawable.login_passwd_show);
        } else {
            editTxt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            eyeImage.setImageResource(R.drawable.login_passwd_hidden);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener, so other views never reach
        // modifyPwd.
        if (v == sendBun) {
            modifyPwd();
        }
    }

    private void modifyPwd() {
        String oldPwd = oldEdit.getText().toString();
        String newPwd = newEdit.getText().toString();
        String confirm = confirmEdit.getText().toString();
        // Checks run in this order: all three fields filled, new password length, confirm length,
        // then equality. The first check that fails shows its message and stops the request; only
        // length and equality are checked, for example "abcdefg" (7 characters) is rejected and an
        // 8-character value passes.
        if (StringUtil.isEmpty(oldPwd) || StringUtil.isEmpty(newPwd) || StringUtil.isEmpty(confirm)) {
            showToast("请填写完整后再提交!");
            return;
        } else {

            if (newPwd.length() < 8) {
                showToast("新密码长度必须大于8位，提示密码必须包含数字大小写字母!");
                return;
            } else if (confirm.length() < 8) {
                showToast("确认密码长度必须大于8位，提示密码必须包含数字大小写字母!");
                return;
            }
            if (!newPwd.equals(confirm)) {
                showToast("两次密码输入不一致!");
                return;
            }
        }
        ChangePwdReqBean changePwdReqBean = new ChangePwdReqBean();
        changePwdReqBean.user_coid = JustSP.get().getCoid();
        // The login id comes from the decrypted stored login name, not from anything typed into
        // this form.
        changePwdReqBean.login_id = JustSP.get().getDecryptString("login_name_text");
        changePwdReqBean.password = oldPwd;
        changePwdReqBean.new_password1 = newPwd;
        changePwdReqBean.new_password2 = confirm;

        // The bean is sent as a single JSON string inside the parameter list, not as separate
        // fields.
        List<Object> modelList = new ArrayList<>();
        modelList.add(JSON.toJSONString(changePwdReqBean));

        JustRequestUtil.post(this, "/mobile/service/base/user.aspx", "ChangePwd", modelList, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String requestAction) {
                // Any loading dialog is closed before the result is read, so it is dismissed on
                // every path.
                DialogJst.stopLoading();
                try {
                    JSONObject connectObject = JSONObject.parseObject(result.toString());
                    // If "succeed" is missing, the null Integer fails to unbox in the comparison
                    // below; the catch block then shows the same error as a non-1 status.
                    Integer status = connectObject.getInteger("succeed");
                    if (status == 1) {
                        // Stores "false" as a string so the reminder to change the password is not
                        // shown again.
                        mSp.putString("isShowReUpdatePwd", String.valueOf(false));
                        new AlertDialog.Builder(UpdatePassActivity.this).setTitle("提示").setMessage("修改成功！").
                                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        finish();
                                        overridePendingTransition(R.anim.anim_to_left, R.anim.anim_from_right);
                                    }
                                }).show();
                    } else {
                        // 提示错误
                        DialogJst.showError(UpdatePassActivity.this, "修改异常，请稍候再试", 3);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(UpdatePassActivity.this, "修改异常，请稍候再试", 3);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                DialogJst.stopLoading();
                // A fixed connection-failure text is used when the server gives no message.
                String msg = TextUtils.isEmpty(message) ? "连接到服务器失败！" : message;
                DialogJst.showError(UpdatePassActivity.this, msg, 3);
            }
        });


    }
}
