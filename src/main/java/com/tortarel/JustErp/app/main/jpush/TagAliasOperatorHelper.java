/*
 * Routes a set or delete request for a JPush alias or tags to the matching JPushInterface call.
 * One shared instance is created lazily. Callers fill a TagAliasBean with the action code and a
 * flag choosing alias or tags, and pass a sequence number that JPush returns with its result
 * callback.
 */
package com.tortarel.JustErp.app.main.jpush;

import android.content.Context;

import android.util.Log;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送别名 / 标签的设置与删除
 */
public class TagAliasOperatorHelper {

    /**
     * Action codes accepted in TagAliasBean.action; any other value is only logged.
     */
    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;

    private static TagAliasOperatorHelper mInstance;

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized TagAliasOperatorHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TagAliasOperatorHelper();
        }
        return mInstance;
    }

    private TagAliasOperatorHelper() {
    }

    /**
     * 按 bean 的 action 设置或删除别名（isAliasAction 为 true）或标签
     *
     * @param sequence 请求序号，极光回调时带回
     */
    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        // A null context or bean is ignored silently, and no JPush call is made.
        if (context == null || tagAliasBean == null) {
            return;
        }
        // The application context is used, so an activity passed in is not handed on to the SDK.
        context = context.getApplicationContext();
        if (tagAliasBean.isAliasAction) {
            switch (tagAliasBean.action) {
                case ACTION_SET:
                    JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
                    break;
                case ACTION_DELETE:
                    // Deleting the alias needs no value, so the bean's alias field is ignored
                    // here.
                    JPushInterface.deleteAlias(context, sequence);
                    break;
                default:
                    Log.d("TagAliasOperatorHelper", "unsupport alias action type " + tagAliasBean.action);
                    break;
            }
        } else {
            switch (tagAliasBean.action) {
                case ACTION_SET:
                    JPushInterface.setTags(context, sequence, tagAliasBean.tags);
                    break;
                case ACTION_DELETE:
                    // Tag deletion sends only the tags held in the bean.
                    JPushInterface.deleteTags(context, sequence, tagAliasBean.tags);
                    break;
                default:
                    Log.d("TagAliasOperatorHelper", "unsupport tag action type " + tagAliasBean.action);
                    break;
            }
        }
    }

    public static class TagAliasBean {
        public int action;
        public Set<String> tags;
        public String alias;
        /**
         * Chooses the target: alias is read only when setting an alias, and tags are read by both
         * tag actions.
         */
        public boolean isAliasAction;
    }
}
