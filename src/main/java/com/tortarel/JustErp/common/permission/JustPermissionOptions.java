/*
 * Holds one permission request's settings (request code, permissions, dialog type and texts,
 * callback and the direct-tip flag) in final fields filled by Builder and read by
 * JustPermissionHelper and JustPermissionCheckActivity. Builder setters return the builder for
 * chaining; build() copies its fields into a new instance, and buildDefault gives a request with
 * no dialogs.
 */
package com.tortarel.JustErp.common.permission;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * 需要权限Model
 *
 */
public class JustPermissionOptions implements Serializable{
    //申请标识
    private final int mRequestCode;

    //申请权限
    private final String[] mPermissions;

    //设置页面提示语
    private final String mDialogSettingDes;

    //请求前提示语
    private final String mDialogTipsDes;

    //确认按钮
    private final String mTipsPositiveBtnText;

    //取消按钮
    private final String mTipsNegativeBtnText;

    //提示显示类别
    private final JustPermissionConstants.JustDialogType mDialogType;

    //请求结果回调
    private final JustPermissionCallbacks mPermissionCallbacks;

    //请求tips弹框是否直出
    private final boolean isDialogTipDirect;

    /**
     * Later builder changes do not affect this object, though the permissions array is shared with
     * the builder and whoever passed it in.
     */
    public JustPermissionOptions(Builder builder){
        mRequestCode = builder.mRequestCode;
        mPermissions = builder.mPermissions;
        mDialogTipsDes = builder.mDialogTipsDes;
        mTipsPositiveBtnText = builder.mTipsPositiveBtnText;
        mTipsNegativeBtnText = builder.mTipsNegativeBtnText;
        mDialogType = builder.mDialogType;
        mPermissionCallbacks = builder.mPermissionCallbacks;
        mDialogSettingDes = builder.mDialogSettingDes;
        isDialogTipDirect = builder.isDialogTipDirect;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    /**
     * Returns the stored array itself. A null array makes JustPermissionHelper report
     * RESULT_OK_ALL without asking.
     */
    public String[] getPermissions() {
        return mPermissions;
    }

    public String getDialogSettingDes() {
        return mDialogSettingDes;
    }

    public String getDialogTipsDes(){
        return mDialogTipsDes;
    }

    public String getTipsPositiveBtnText() {
        return mTipsPositiveBtnText;
    }

    public String getTipsNegativeBtnText() {
        return mTipsNegativeBtnText;
    }

    /**
     * Null if setDialogStyle was never called; the activity then behaves as with JUST_DIALOG_NONE.
     */
    public JustPermissionConstants.JustDialogType getDialogType() {
        return mDialogType;
    }

    public JustPermissionCallbacks getPermissionCallbacks() {
        return mPermissionCallbacks;
    }

    /**
     * Only consulted when the dialog type is BEFORE or ALL; true shows the tips dialog even when
     * the system advises no rationale.
     */
    public boolean isDialogTipDirect() {
        return isDialogTipDirect;
    }

    /**
     * Unset fields keep Java defaults: request code 0, false, and null elsewhere; null texts fall
     * back to string resources in the activity.
     */
    public static class Builder implements Serializable{
        //申请标识
        private int mRequestCode;

        //权限列表
        private String[] mPermissions;

        //设置页面提示语
        private String mDialogSettingDes;

        //请求前提示语
        private String mDialogTipsDes;

        //确认按钮
        private String mTipsPositiveBtnText;

        //取消按钮
        private String mTipsNegativeBtnText;

        //提示显示类别
        private JustPermissionConstants.JustDialogType mDialogType;

        //请求结果回调
        private JustPermissionCallbacks mPermissionCallbacks;

        //请求tips弹框是否直出
        private boolean isDialogTipDirect;

        public Builder setRequestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        /**
         * Called with no arguments it stores an empty array, which hasPermissions accepts, so
         * JustPermissionHelper reports RESULT_OK_ALL without launching the activity.
         */
        public Builder setPermissions(@NonNull String... permissions) {
            this.mPermissions = permissions;
            return this;
        }

        public Builder setDialogSettingDes(String dialogSettingDes) {
            mDialogSettingDes = dialogSettingDes;
            return this;
        }

        public Builder setDialogTipsDes(String dialogTipsDes) {
            mDialogTipsDes = dialogTipsDes;
            return this;
        }

        public Builder setTipsPositiveBtnText(String tipsPositiveBtnText) {
            mTipsPositiveBtnText = tipsPositiveBtnText;
            return this;
        }

        public Builder setTipsNegativeBtnText(String tipsNegativeBtnText) {
            mTipsNegativeBtnText = tipsNegativeBtnText;
            return this;
        }

        public Builder setDialogStyle(JustPermissionConstants.JustDialogType type) {
            this.mDialogType = type;
            return this;
        }

        public Builder setPermissionCallbacks(JustPermissionCallbacks permissionCallbacks) {
            this.mPermissionCallbacks = permissionCallbacks;
            return this;
        }

        public Builder setDialogTipDirect(boolean dialogTipDirect) {
            isDialogTipDirect = dialogTipDirect;
            return this;
        }

        public JustPermissionOptions build(){
            return new JustPermissionOptions(this);
        }

        /**
         * Uses a fresh Builder, so anything already set on this one is ignored; the result shows
         * no dialogs, only the system prompt.
         */
        public JustPermissionOptions buildDefault(int requestCode, JustPermissionCallbacks callbacks, @NonNull String... perms){
            return new Builder()
                    .setDialogStyle(JustPermissionConstants.JustDialogType.JUST_DIALOG_NONE)
                    .setRequestCode(requestCode)
                    .setPermissions(perms)
                    .setPermissionCallbacks(callbacks)
                    .build();
        }

    }
}
