package com.tortarel.JustErp.lib.utils.weak;

import android.content.ComponentCallbacks2;
import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 自定义弱引用Handler
 */
public abstract class WeakHandlerCallback<T extends ComponentCallbacks2> implements Handler.Callback {

    //定义弱引用来引用Context，内部类（如这里的匿名Handler），若没有弱引用来处理的话，会强引用外部（如这里的外部Activity），可以导致内存泄露
    protected final WeakReference<T> mContext;

    //构造函数
    public WeakHandlerCallback(T context) {
        //初始化弱引用
        mContext = new WeakReference<>(context);
    }
}
