/*
 * Holds a single process-wide WeightHelper that carries the current weight-change listener and a
 * status text between callers. getInstance creates the instance lazily with double-checked locking
 * on a volatile field. release clears the listener and resets the status to its default text.
 */
package com.tortarel.JustErp.app.wms.erp.zubao;

import com.tortarel.JustErp.app.wms.erp.zubao.ui.BluetoothWeightConnDialog;

public class WeightHelper {

    private BluetoothWeightConnDialog.OnWeightChangedListener onWeightChangedListener;
    public BluetoothWeightConnDialog.OnWeightChangedListener getOnWeightChangedListener() {
        return onWeightChangedListener;
    }

    public void setOnWeightChangedListener(BluetoothWeightConnDialog.OnWeightChangedListener onWeightChangedListener) {
        this.onWeightChangedListener = onWeightChangedListener;
    }

    public static WeightHelper getInstance(){
        if(instance == null){

            synchronized (WeightHelper.class){
                if(instance == null){
                    instance = new WeightHelper();
                }
            }
        }
        return instance;
    }

    public void release(){
        onWeightChangedListener = null;
        this.status = "未设置";
    }

    /**
     * volatile lets a thread that skips the lock still see a fully built instance.
     */
    private volatile static WeightHelper instance;

    private WeightHelper() {
    }

    private String status = "未设置";

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
