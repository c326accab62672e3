/*
 * Asks a network printer for its status on the IntentService worker thread and broadcasts the
 * parsed answer as "PRINT_STATUS_RESULT". startPrint normalizes the address and stores the request
 * in the single static taskPrint slot, so a later call replaces a request that has not yet been
 * handled. onHandleIntent reads that slot, retargets the shared SocketClientStatus if the address
 * changed, connects with up to three attempts and lets sendData query the printer.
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
import java.util.List;

public class ServicesPrintStatus extends IntentService {
	public static final String ACTION_PRINT = "print_check";
	public static TaskPrint taskPrint =new TaskPrint();
	public static  SocketClientStatus cs=new SocketClientStatus();
	public static void startPrint(Context context, TaskPrint taskPrintNode) {
		Intent intent = new Intent(context, ServicesPrintStatus.class);
		intent.setAction(ACTION_PRINT);
		// Dots are replaced before splitting because split treats "." as a regex matching any
		// character.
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
		ip=buff.toString();
		// The caller's own object is stored and its ip is rewritten in place, so the caller sees
		// the normalized address as well.
		taskPrint=taskPrintNode;
		taskPrintNode.ip =ip;
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		DebugLog.e("onHandleIntent");
		if (intent!=null&&taskPrint !=null) {
			if (ACTION_PRINT.equals(intent.getAction())) {
				String Ip= taskPrint.ip;
				int port= taskPrint.port;
				String printCode= taskPrint.printCode;
				int fillQty= taskPrint.fillQty;
				List<String> dataList= taskPrint.dataList;
				if(cs.IP.equals(Ip)&&cs.Port==port){
				}else{
					if(cs.isConnected()){
						cs.disconnet();
					}
					cs.IP=Ip;
					cs.Port=port;
					cs.printPages=fillQty;
				}
				int cnt=0;
				// Makes three attempts 500 ms apart; cnt reaches 3 only when none of them
				// connected, and that triggers the status 0 broadcast below.
				for(int i=0;i<3;i++){
					try{
						if (!cs.isConnected()){
							cs.Connet();
						}
						if(cs.isConnected()){
							cnt=0;
							cs.sendData(getApplicationContext());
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
					}
				}
				if(cnt==3){
					DebugLog.e("无法连接到打印机");
					PrintResult result=new PrintResult();
					result.setStatus(0);
					result.setMessage(String.format("无法连接到打印机(%s:%s)",Ip,port));
					SendMsg(result);
				}
			}
		}
		// Closes the socket after every intent, so each status check opens a fresh connection.
		if(cs.isConnected()){
			cs.disconnet();
		}
	}

	public ServicesPrintStatus() {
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

	public void SendMsg(PrintResult pr) {
		Intent intent = new Intent("PRINT_STATUS_RESULT");//发送广播
		intent.putExtra("result", pr.getMessage());
		intent.putExtra("status", pr.getStatus());
		sendBroadcast(intent);
	}
}
