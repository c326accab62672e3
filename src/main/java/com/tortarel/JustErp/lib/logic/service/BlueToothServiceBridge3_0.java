/*
 * Gives callers a plain-object front end to BlueToothService3_0. Constructing it starts the
 * service and subscribes to its progress events. The two request methods post instruction events
 * that the service handles, and progress models are forwarded to one optional callback on the main
 * thread.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.tortarel.JustErp.lib.utils.model.BlueToothCallBackModel;
import com.tortarel.JustErp.lib.utils.model.BlueToothServiceInstructModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * description： 蓝牙连接服务中转类
 */

public class BlueToothServiceBridge3_0 {

    Context context;

    BlueToothServiceCallBack blueToothServiceCallBack;

    public BlueToothServiceBridge3_0(Context context){
        this.context = context;
        init();
        EventBus.getDefault().register(this);
    }

    private void init(){
        Intent intent = new Intent();
        intent.setClass(context, BlueToothService3_0.class);
        context.startService(intent);
    }

    /**
     * 开启搜索服务
     */
    public void startDiscover() {
        BlueToothServiceInstructModel instructModel = new BlueToothServiceInstructModel();
        instructModel.instruct = 1;
        // Instruction 1 means discovery; the post is only received if the service has already been
        // created and registered with EventBus.
        EventBus.getDefault().post(instructModel);
    }

    /**
     * 开启连接服务
     */
    public void connect(BluetoothDevice device){
        BlueToothServiceInstructModel instructModel = new BlueToothServiceInstructModel();
        instructModel.instruct = 2;
        instructModel.bluetoothDevice = device;
        EventBus.getDefault().post(instructModel);
    }

    public void setBlueToothServiceCallBack(BlueToothServiceCallBack callBack){
        this.blueToothServiceCallBack = callBack;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BlueToothCallBackModel blueToothCallBackModel){
        // Events arriving before a callback is set are dropped, since nothing stores them.
        if(blueToothServiceCallBack!=null){
            blueToothServiceCallBack.onCallBack(blueToothCallBackModel);
        }
    }

    public interface BlueToothServiceCallBack{
        void onCallBack(BlueToothCallBackModel blueToothCallBackModel);
    }

    public void destroy(){
        // Only stops event delivery to this bridge; the started service keeps running.
        EventBus.getDefault().unregister(this);
    }
}
