/*
 * Prints one job, repeated for a number of copies, on a caller-chosen MAC through the
 * zp_cpcl_BluetoothPrinter SDK on an IntentService worker thread. startPrint checks that Bluetooth
 * is on, puts mac, text and copy count into the Intent, and stores the caller's Handler.
 * onHandleIntent passes these to connect, which retries once, and then to print, which writes
 * every copy and disconnects. Results reach the Handler as empty message 0 for success or -1 for
 * connect failure.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.model.PrintResult;

import java.io.UnsupportedEncodingException;

import zpCPCLSDK.zpCPCLSDK.zp_cpcl_BluetoothPrinter;

/**
 * 打印服务
 */
public class ServicesBlueThPrintNew extends IntentService {
    public static final String ACTION_PRINT = "print";
    public static String MAC_ADDRESS = "BLUETH_PRINTER_MAC_ADDRESS";//MAC地址
    public static String MAC_SKU_ADDRESS = "BLUETH_SKU_PRINTER_MAC_ADDRESS";//商品MAC地址

    /**
     * Created in onCreate from the application context, before any intent is handled, and reused
     * for every job this instance runs.
     */
    zp_cpcl_BluetoothPrinter printer;
    /**
     * Static, so the most recent caller's Handler receives results for every job still pending,
     * including jobs queued by earlier callers.
     */
    public static Handler mHandler;

    public static void startPrint(Context context, String mac, String printCode, int qty, Handler handler){
        if(checkBlueToothUsable(context)) {
            Intent intent = new Intent(context, ServicesBlueThPrintNew.class);
            intent.setAction(ACTION_PRINT);
            intent.putExtra("mac", mac);
            intent.putExtra("printCode", printCode);
            intent.putExtra("qty", qty);
            context.startService(intent);
            mHandler = handler;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DebugLog.e("onHandleIntent");
        if (intent != null) {
           final String mac = intent.getStringExtra("mac");
            final String printCode = intent.getStringExtra("printCode");
            // qty defaults to 1 when the extra is missing; 0 or a negative value prints nothing
            // but still reports success.
            final int qty = intent.getIntExtra("qty",1);
            if (ACTION_PRINT.equals(intent.getAction())) {
                connect(mac,printCode,qty);
            }
        }
    }

    public ServicesBlueThPrintNew() {
        super("ServicesPrint");
    }

    /**
     * Allows exactly one retry, 500 ms after the first failed connect. The flag is cleared when
     * a connect succeeds or when the retry also fails.
     */
    boolean hasReconnect = false;
    private void connect(String mac, String printCode,int qty){
        DebugLog.e("正在连接："+mac);
        if (printer.connect(mac)){
            hasReconnect = false;
            print(mac, printCode,qty);
        }else{
            if (!hasReconnect){
                hasReconnect = true;
                try {
                    Thread.sleep(500);
                    connect(mac, printCode,qty);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else{
                notifyConnectFail();
                hasReconnect = false;
            }
        }
    }

    /**
     * Every copy writes the same GBK bytes; an encoding error skips that copy only. Success is
     * reported after disconnect whatever Write did.
     */
    private void print(String mac, String printCode, int qty){
        for (int i = 0; i < qty; i++) {
            try {
                printer.Write(printCode.getBytes("GBK"));
                DebugLog.e("打印第：" + (i + 1) + "份：" + mac);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        printer.disconnect();
        notifyPrintSuccess();
    }


    /**
     * Only checks that the adapter is enabled; the caller supplies the address, so no stored MAC
     * is checked.
     */
    public static boolean checkBlueToothUsable(Context context) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            ToastUtil.getInstance().showToast("蓝牙没有开启，不能打印");
            return false;
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.e("onCreate");
        printer = new zp_cpcl_BluetoothPrinter(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.e("onDestroy");
    }

    /**
     * Broadcasts PRINT_RESULT with extras "result" and "status", in the same format as
     * ServicesBlueThPrint.SendMsg.
     */
    public void SendMsg(PrintResult pr) {
        Intent intent = new Intent("PRINT_RESULT");
        intent.putExtra("result", pr.getMessage());
        intent.putExtra("status", pr.getStatus());
        sendBroadcast(intent);
    }

    private void notifyConnectFail(){
        // The message carries only the code, no job data, so the receiver cannot tell which job
        // failed.
        if (mHandler != null){
            mHandler.sendEmptyMessage(-1);
        }
    }

    private void notifyPrintSuccess(){
        if (mHandler != null){
            mHandler.sendEmptyMessage(0);
        }
    }

}
