/*
 * Queues print jobs and sends them, one per intent, to a network printer on the IntentService
 * worker thread. startPrint normalizes the printer address, appends a copy of the job to the
 * shared static list and starts the service. onHandleIntent takes the head of that list, points
 * the shared SocketClient at its address, connects with up to three attempts and hands the job to
 * sendData or sendDataList. A failed connection ends in a "PRINT_RESULT" broadcast with status 0.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.PrintResult;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServicesPrint extends IntentService {
	public static final String ACTION_PRINT = "print";
	/**
	 * startPrint fills this queue on the caller's thread and onHandleIntent drains it on the
	 * worker thread, which is why the list is synchronized; each intent consumes at most one entry
	 * from the front.
	 */
	public static List<TaskPrint> taskPrint=Collections.synchronizedList(new ArrayList<TaskPrint>());
	public static  SocketClient cs=new SocketClient();
	public static void startPrint(Context context, TaskPrint taskPrintNode) {
		Intent intent = new Intent(context, ServicesPrint.class);
		intent.setAction(ACTION_PRINT);
		String ip=taskPrintNode.ip.replace(".", "&");
		String []ips  =ip.split("&");
		StringBuffer buff=new StringBuffer();
		for(String ipn:ips){
			int ipnIntGet=StringUtil.toInt(ipn);
			if(buff.length()>0){
				buff.append(".");
			}
			buff.append(ipnIntGet);
		}
		TaskPrint task=new TaskPrint();
		task.ip=buff.toString();
		task.port=taskPrintNode.port;
		task.printCode=taskPrintNode.printCode;
		task.fillQty=taskPrintNode.fillQty;
		task.dataList=taskPrintNode.dataList;
		taskPrint.add(task);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		DebugLog.e("onHandleIntent");
		if (intent!=null&&taskPrint!=null) {
			if(taskPrint.size()<1){
				return;
			}
			if (ACTION_PRINT.equals(intent.getAction())) {
			    String Ip=taskPrint.get(0).ip;
                int port=taskPrint.get(0).port;
                String printCode=taskPrint.get(0).printCode;
                int fillQty=taskPrint.get(0).fillQty;
                List<String> dataList=taskPrint.get(0).dataList;
				// If the printer is the same, the open connection is kept. fillQty reaches
				// printPages for every task.
				if(cs.IP.equals(Ip)&&cs.Port==port){
				}else{
					if(cs.isConnected()){
						cs.disconnet();
					}
					cs.IP=Ip;
					cs.Port=port;
				}
				cs.printPages=fillQty;
				int cnt=0;
				// Makes up to three attempts 500 ms apart. A success resets cnt, removes the job
				// and leaves the loop, so cnt is 3 only when all three connects failed.
				for(int i=0;i<3;i++){
					try{
						if (!cs.isConnected()){
							cs.Connet();
						}
						if(cs.isConnected()){
							cnt=0;
							// A non-empty printCode goes to sendData, which repeats it printPages
							// times and waits for replies; otherwise the joined dataList is
							// written once and no reply is read.
							if(!StringUtil.isEmpty(printCode)){
								cs.sendData(printCode,getApplicationContext() );
							}else{
								cs.sendDataList(dataList,getApplicationContext() );
							}
							taskPrint.remove(0);
							break;
						}else{
							cnt++;
						}
						Thread.sleep(500);
					}catch (InterruptedException e){
						e.printStackTrace();
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw,true);
						e.printStackTrace(pw);
						DebugLog.e(sw.toString());
						taskPrint.remove(0);
					}
				}
				if(cnt==3){
					taskPrint.remove(0);
					DebugLog.e("无法连接到打印机");
					PrintResult result=new PrintResult();
					result.setStatus(0);
					result.setMessage(String.format("无法连接到打印机(%s:%s)",Ip,port));
					SendMsg(result);
				}
			}
		}
		// Runs for every intent, so the socket is closed after each job and the next intent
		// connects again.
		if(cs.isConnected()){
			cs.disconnet();
		}
	}

	public ServicesPrint() {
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

	public void clear(String ip ,int port){
	    // Walks backwards so that removing an entry does not shift the indices still to be
	    // visited.
	    for (int i=taskPrint.size()-1;i>=0;i--){
	        if(taskPrint.get(i).ip.equals(ip)&&taskPrint.get(i).port==port){
	            taskPrint.remove(i);
            }
        }
    }
	public void SendMsg(PrintResult pr) {
		Intent intent = new Intent("PRINT_RESULT");//发送广播
		intent.putExtra("result", pr.getMessage());
		intent.putExtra("status", pr.getStatus());
		sendBroadcast(intent);
	}
}
