/*
 * Sends GBK-encoded text jobs and an optional raw byte payload to a Bluetooth printer through
 * TSCJActivity. Both are kept in static fields that callers fill before starting this
 * IntentService. startPrint first checks that Bluetooth is on and that a printer MAC is bound,
 * choosing the preference key by isSkuPrint. onHandleIntent then either opens a port with
 * connectAndPrint, which drains the queue in its connect callback, or sends directly when already
 * connected to that same address. Outcomes go to the static OnPrintEndListener and to PRINT_RESULT
 * broadcasts, and setFinish resets the listener and isSkuPrint.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.model.PrintResult;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.TSCJActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 打印服务
 */
public class ServicesBlueThPrint extends IntentService {
    /**
     * Shared FIFO of text jobs: startPrint appends, and the worker or the connect callback removes
     * index 0 only after that job's send succeeds. The synchronized wrapper makes each single
     * add/get/remove call synchronized.
     */
    public static List<String> printThList = Collections.synchronizedList(new ArrayList<String>());//打印列表
    public static TSCJActivity printUtils = new TSCJActivity();//打印工具
    /**
     * These are preference keys, not addresses; the bound MAC is read from JustSP under one of
     * them, chosen by isSkuPrint.
     */
    public static String MAC_ADDRESS = "BLUETH_PRINTER_MAC_ADDRESS";//MAC地址
    public static String MAC_SKU_ADDRESS = "BLUETH_SKU_PRINTER_MAC_ADDRESS";//商品MAC地址
    /**
     * Holds a single payload: a later startPrintByte replaces any unsent one. It is set back to
     * null only after a successful send.
     */
    public static byte[] printBytes;
    public static final String ACTION_PRINT = "print";

    /**
     * One listener is shared by every caller; setFinish fires it a last time and detaches it.
     */
    public static OnPrintEndListener onPrintEndListener;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that initialises this
     * class, so closeport's delayed close runs there.
     */
    private static Handler mHandler = new Handler();

    /**
     * The Intent carries only the action; the job itself travels through printThList. If the
     * usability check fails, the text is not queued and the listener has already been told why.
     */
    public static void startPrint(Context context, String printCode) {
        if (ServicesBlueThPrint.checkBlueToothUsable(context)){
            Intent intent = new Intent(context, ServicesBlueThPrint.class);
            intent.setAction(ACTION_PRINT);
            printThList.add(printCode);
            context.startService(intent);
        }
    }

    public static void startPrint(Context context, ArrayList<String> printStrArray) {
        if (ServicesBlueThPrint.checkBlueToothUsable(context)){
            Intent intent = new Intent(context, ServicesBlueThPrint.class);
            intent.setAction(ACTION_PRINT);
            printThList.addAll(printStrArray);
            context.startService(intent);
        }
    }
    /**
     * Checks run in order: adapter enabled (listener status 0), then a non-empty MAC under the key
     * for the current isSkuPrint mode (status 1). Each failure shows a toast and returns false.
     */
    public static boolean checkBlueToothUsable(Context context) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            ToastUtil.getInstance().showToast("蓝牙没有开启，不能打印");
            if (onPrintEndListener!=null){
                onPrintEndListener.onBluethClosedOrNoMacAddress(0);
            }
            return false;
        }
        String macAddress = JustSP.get().getString(isSkuPrint?MAC_SKU_ADDRESS:MAC_ADDRESS);
        if (StringUtil.isEmpty(macAddress)) {
            ToastUtil.getInstance().showToast("没有绑定蓝牙打印机，不能打印");
            if (onPrintEndListener!=null){
                onPrintEndListener.onBluethClosedOrNoMacAddress(1);
            }
            return false;
        }
        return true;
    }


    /**
     * Unlike startPrint, this skips checkBlueToothUsable; the bytes are sent after any queued
     * text.
     */
    public static void startPrintByte(Context context, byte[] print) {
        Intent intent = new Intent(context, ServicesBlueThPrint.class);
        intent.setAction(ACTION_PRINT);
        printBytes = print;
        context.startService(intent);
    }

    public static boolean connectionPrint(String mac){
        return printUtils.isConnected();
    }

    //关闭蓝牙
    public static void closeport() {
        // The close is only scheduled while a port is open, and it runs 1500 ms later on mHandler.
        // Callers that fire onPrintEnd right after this return before the port is actually closed.
        if (printUtils.isConnected()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    printUtils.closeport();
                }
            },1500);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DebugLog.e("onHandleIntent");
        JustSP sp = JustSP.get();
        if (intent == null) {
            return;
        }
        // Returns early on a null intent, an empty queue with no bytes pending, a foreign action or
        // an unbound printer, in that order. None of these paths broadcasts a result.
        if (printThList.size() <= 0 && printBytes == null) {
            return;
        }
        if (!ACTION_PRINT.equals(intent.getAction())) {
            return;
        }
        String macAddress = sp.getString(isSkuPrint?MAC_SKU_ADDRESS:MAC_ADDRESS);
        if (StringUtil.isEmpty(macAddress)) {
            return;
        }
        if (!printUtils.isConnected() && StringUtil.isEmpty(macAddress)) {
            String title = "蓝牙打印机尚未设置，请到设置中去选择蓝牙打印机，或者先去配对。";
            PrintResult printResult = new PrintResult();
            printResult.setStatus(0);
            printResult.setMessage(title);
            SendMsg(printResult);
            if (onPrintEndListener != null) {
                onPrintEndListener.onBluethClosedOrNoMacAddress(1);
            }
            return;
        }
        int i;
        // Not connected: connectAndPrint opens the port and finishes the job in its callback.
        // Connected to another address: close, then reconnect. Connected to the same address: send
        // queued text, then bytes, on this worker thread.
        for (i = 0; i < 3; i++) {
            try {
                if (!printUtils.isConnected()) {
                    connectAndPrint(macAddress);
                    break;
                }

                if (!printUtils.isConnected()) {
                    Thread.sleep(500);
                    continue;
                }
                if (!printUtils.getDeviceAddress().equals(macAddress)) {
                    printUtils.closeport();
                    connectAndPrint(macAddress);
                    break;
                }
                // On a failed send the job stays at index 0 and reConnect schedules a fresh
                // connect that drains it. Resetting i after each sent job restarts the attempt
                // count.
                while (printThList.size() > 0) {
                    String text = printThList.get(0);
                    if (!printUtils.sendcommand(text.getBytes("GBK"))) {
                        reConnect(macAddress);
                        return;
                    }
                    printThList.remove(0);
                    printUtils.clearbuffer();
                    i = 0;
                }
                // Bytes from startPrintByte follow the queued text and are dropped once sent.
                if (printBytes != null) {
                    if (!printUtils.sendcommand(printBytes)) {
                        reConnect(macAddress);
                        return;
                    }
                    printBytes = null;
                    printUtils.clearbuffer();
                }
                // onPrintEnd fires only when a listener is set; the port closes 1500 ms later
                // through closeport.
                if (onPrintEndListener != null) {
                    closeport();
                    onPrintEndListener.onPrintEnd();
                }
                break;

            } catch (Exception e) {
                e.printStackTrace();

                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer, true));

                String title = "蓝牙打印机连接错误：" + writer.toString();
                PrintResult printResult = new PrintResult();
                printResult.setStatus(0);
                printResult.setMessage(title);
                SendMsg(printResult);

                if (onPrintEndListener != null) {
                    onPrintEndListener.onConnectFail(macAddress);
                }
                return;
            }
        }

        if (i == 3) {
            DebugLog.e("无法连接到打印机");
            String title = "无法连接到蓝牙打印机";
            PrintResult printResult = new PrintResult();
            printResult.setStatus(0);
            printResult.setMessage(title);
            SendMsg(printResult);
            if (onPrintEndListener != null) {
                onPrintEndListener.onConnectFail(macAddress);
            }
        }
    }

    //打印调用finish的时候需要执行此方法
    public static void setFinish() {
        // Fires onPrintEnd a final time and then detaches the listener. Resetting isSkuPrint makes
        // later jobs use the regular printer key.
        if ( onPrintEndListener != null) {
            closeport();
            onPrintEndListener.onPrintEnd();
            onPrintEndListener = null;
        }
        isSkuPrint = false;
    }

    //判断是否连接，连接关闭连接后再连接
    public static void reConnect(final String macAddress) {
        // Does nothing unless a port is open. Each pass closes the port and schedules
        // connectAndPrint on a new Timer 200 ms later, and that task cancels its own timer. If the
        // port still reports connected after closeport, it loops at most 3 times.
        int i = 0;
        while (printUtils.isConnected() && i < 3) {
            i++;
            printUtils.closeport();
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    connectAndPrint(macAddress);
                    timer.cancel();
                }
            }, 200);
        }
    }

    public static void connectAndPrint(final String macAddress) {
        // Listeners learn a connect has begun before openport is called; the queued jobs are sent
        // later, in onConnect.
        if(onPrintEndListener!=null)
            onPrintEndListener.onStartConect();
        printUtils.openport(macAddress, new TSCJActivity.OnConnectedListener() {
            @Override
            public void onConnect() {
                // A job is removed only after its send succeeds. A failed send stops the drain and
                // leaves the job queued.
                while (printThList.size() > 0) {
                    String text = printThList.get(0);
                    try {
                        if (!printUtils.sendcommand(text.getBytes("GBK"))) {
                            break;
                        }
                        printThList.remove(0);
                        printUtils.clearbuffer();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // The bytes go out only after every text job has been sent; if that send fails
                // they stay set for the next attempt.
                if (printThList.size() <= 0 && printBytes != null && printUtils.sendcommand(printBytes)) {
                    printBytes = null;
                    printUtils.clearbuffer();
                }
                // onPrintEnd fires even when a send above failed and jobs remain queued.
                if (onPrintEndListener != null) {
                    closeport();
                    onPrintEndListener.onPrintEnd();
                }
            }

            @Override
            public void connectFail() {
                if (onPrintEndListener != null)
                    onPrintEndListener.onConnectFail(macAddress);
                // Posts the Toast to the main thread's Looper so it can be shown.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.getInstance().showToast("蓝牙连接失败，请检查蓝牙设置是否正确");
                    }
                });
            }
        });
    }

    public ServicesBlueThPrint() {
        super("ServicesPrint");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.e("onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.e("onDestroy");
    }

    /**
     * Broadcasts action PRINT_RESULT with extras "result" (message) and "status"; every call in
     * this class passes status 0.
     */
    public void SendMsg(PrintResult pr) {
        Intent intent = new Intent("PRINT_RESULT");
        intent.putExtra("result", pr.getMessage());
        intent.putExtra("status", pr.getStatus());
        sendBroadcast(intent);
    }

    /**
     * Selects which preference key supplies the printer MAC in checkBlueToothUsable and
     * onHandleIntent; setFinish puts it back to false.
     */
    public static boolean isSkuPrint = false;

    /**
     * onBluethClosedOrNoMacAddress receives 0 when Bluetooth is off and 1 when no printer is
     * bound; onConnectFail receives the MAC address that was tried.
     */
    public interface OnPrintEndListener {
        void onStartConect();

        void onPrintEnd();

        void onConnectFail(String text);

        void onBluethClosedOrNoMacAddress(int status);
    }
}
