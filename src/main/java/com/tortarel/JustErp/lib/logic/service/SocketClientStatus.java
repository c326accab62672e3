/*
 * Manages one printer connection in the same way as SocketClient, but only for status queries.
 * sendData writes one status request, waits for a three-line reply and broadcasts the parsed
 * PrintResult as "PRINT_STATUS_RESULT". A missing reply and an I/O error are both reported as
 * status 4.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.content.Context;
import android.content.Intent;

import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.PrintResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClientStatus {
	private Socket socket;
	public String IP="";
	public int Port=0;
	public int printPages=1;
	private int hasNoPrint=0;
	/**
	 * isClosed is checked too, because Socket.isConnected stays true after close.
	 */
	public boolean isConnected(){
		if(socket==null){
			return false;
		}
		if(!socket.isConnected()){
			return false;
		}
		if(socket.isClosed()){
			return false;
		}
		return true;
	}

	public Socket Connet() {
		try {
			if(socket==null){
				socket = new Socket();
			}
			InetSocketAddress dest = new InetSocketAddress(IP, Port);
			// Uses a 1000 ms timeout; the socket is dropped on failure so the next attempt starts
			// with a new one.
			socket.connect(dest, 1000);
		} catch (Exception e) {
			socket = null;
			e.printStackTrace();
		}
		return socket;
	}

	public boolean disconnet(){
		try {
			if(socket!=null){
				socket.close();
				socket=null;
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	public void SendMsg(PrintResult pr,Context mContext) {
		Intent intent = new Intent("PRINT_STATUS_RESULT");//发送广播
		intent.putExtra("result", pr.getMessage());
		intent.putExtra("status", pr.getStatus());
		mContext.sendBroadcast(intent);
	}

	public void sendData(Context mContext) {
		OutputStream os;
		try {
				if(socket!=null){
					os=socket.getOutputStream();
					// ask the printer for its host status
					String commandStr="~HS";
					byte[] buffer = commandStr.getBytes("GBK");
					os.write(buffer);
					String data = "";
					int i=0;
					// Polls with available() so that no read blocks, adding bytes to data until
					// three lines are present. The counter is checked after each 200 ms sleep, so
					// the loop gives up after 12 sleeps, about 2.4 s.
					while(true){
						InputStream is = socket.getInputStream();
						int len = is.available();
						byte[] s= new byte[len];
						is.read(s,0,len);
						data += new String(s,0,len);
						System.out.println("=====data:"+data);
						String[] dataRet=data.split("\n");
						if(dataRet.length==3){
							SendMsg(checkReturnCode(data),mContext);
							try {
								// Keeps the worker busy for 2 s after reporting, before the
								// service closes the socket.
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							return;
						}
						try {
							Thread.sleep(200);
							if(i>10){
								break;
							}
							i++;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					os.flush();
					PrintResult result=new PrintResult();
					result.setStatus(4);
					result.setMessage("打印机："+IP+",打印机打印时出错，请修复好打印机继续打印");
					SendMsg(result,mContext);
				}
		} catch (IOException e) {
			e.printStackTrace();
			PrintResult result=new PrintResult();
			result.setStatus(4);
			result.setMessage("打印机："+IP+",打印机打印时出错，请修复好打印机继续打印");
			SendMsg(result,mContext);
		}
	}
	/**
	 * Applies the same field checks as the print client's version, except that the ready case is
	 * split further. A positive count at index 4 of the first line gives status 100 with that
	 * count in the message; zero gives status 1. A reply with fewer than two lines yields status
	 * 0.
	 */
	private PrintResult checkReturnCode(String data){
		String[] dataRet=data.split("\n");
		PrintResult ret=new PrintResult();
		if(dataRet.length<2){
			ret.setStatus(0);
			ret.setMessage("打印失败2，请检查一下网络打印机是否配置正确！");
		}else{
			String head=dataRet[0];
			String body=dataRet[1];
			String end=dataRet[2];
			String[] strs1=head.split(",");
			String[] strs2=body.split(",");
			String[] strs3=end.split(",");
			if(strs1[2].equals("1")){//如果打印停止
				StringBuffer errMsg=new StringBuffer();
				errMsg.append("打印机："+IP+",打印停止，");
				if(strs1[1].equals("1")){//缺纸
					errMsg.append("打印机缺少打印纸张，请撕掉后一张错误打印单后添加打印纸后继继续打印！");
					ret.setStatus(2);
				}else{
					errMsg.append("请检查打印机是否确认打印就绪！");
					ret.setStatus(3);
				}
				ret.setMessage(errMsg.toString());
			}else {
				hasNoPrint=StringUtil.toInt(strs1[4]);
				System.out.println("--------hasNoPrint:"+hasNoPrint);
				if(strs2[3].equals("1")){
					ret.setStatus(4);
					ret.setMessage("打印机："+IP+",打印机打印时出错，请修复好打印机继续打印");
				}else if(strs1[5].equals("1")){
					ret.setStatus(5);
					StringBuffer errMsg=new StringBuffer();
					errMsg.append("打印机："+IP+",打印机打印缓存区已满，请先清理一下缓存后再打印");
					ret.setMessage(errMsg.toString());
				}else{
					if(hasNoPrint>0){
						ret.setStatus(100);
						StringBuffer msgs=new StringBuffer();
						msgs.append("打印机："+IP+",打印机已打印("+hasNoPrint+")");
						ret.setMessage(msgs.toString());
					}else{
						ret.setStatus(1);
						ret.setMessage("打印机"+IP+"状态就绪，打印开始！");
					}
				}
			}
		}
		return ret;
	}
}
