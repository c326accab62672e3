/*
 * Holds one TCP connection to a printer, sends print data over it and reads back status replies.
 * checkReturnCode turns each reply into a PrintResult code, which is broadcast as "PRINT_RESULT".
 * Callers set IP, Port and printPages, call Connet, then one of the send methods, then disconnet.
 * The socket is the only connection state and is recreated after any failure or close.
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
import java.util.List;

public class SocketClient {
	private Socket socket;
	public String IP="";
	public int Port=0;
	public int printPages=1;
	private int hasNoPrint=0;

	/**
	 * Socket.isConnected stays true after the socket has been closed, so isClosed must be checked
	 * as well.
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
			// Waits at most 1000 ms. On any failure the socket is dropped so the next Connet
			// builds a new one, because a Socket whose connect failed cannot be reused.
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
		Intent intent = new Intent("PRINT_RESULT");//发送广播
		intent.putExtra("result", pr.getMessage());
		intent.putExtra("status", pr.getStatus());
		mContext.sendBroadcast(intent);
	}

	public void sendDataList(List<String> data,Context mContext) {

		OutputStream os;
		try {
			if(socket!=null){
				os = socket.getOutputStream();
				StringBuffer buff=new StringBuffer();
				for(String s:data){
					buff.append(s);
				}
				String commandStr=buff.toString();
				byte[] buffer = commandStr.getBytes("GBK");
				os.write(buffer);
				os.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends the status query and reads up to five times with no pause between reads. Each read
	 * replaces the previous one rather than adding to it, and a result is broadcast only if a
	 * single read holds exactly three lines.
	 */
	private void checkLastStatsu(Context mContext) throws IOException {
		byte[] Buffer = "~HS".getBytes("GBK");
		socket.getOutputStream().write(Buffer);
		String data ;
		for(int i=0;i<5;i++){
			InputStream is = socket.getInputStream();
			int len = is.available();
			byte[] s= new byte[len];
			is.read(s,0,len);
			data = new String(s,0,len);
			String[] dataRet=data.split("\n");
			System.out.println("=====data:"+data);
			if(dataRet.length==3){
				SendMsg(checkReturnCode(data),mContext);
				return ;
			}
		}
	}

	public void sendDataListForContinuous(List<String> data,Context mContext) {
		OutputStream os;
		try {
			if(socket!=null){
				os=socket.getOutputStream();
				StringBuffer buff=new StringBuffer();
				for(String s:data){
					buff.append(s);
				}
				String commandStr=buff.toString();
				byte[] buffer = commandStr.getBytes("GBK");
				os.write(buffer);
				os.flush();
				PrintResult result=new PrintResult();
				result.setMessage("打印中。。。");
				result.setStatus(1);
				SendMsg(result,mContext);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * For each page, writes printCode and accumulates reply bytes until there are three lines.
	 * Status 1 or 100 becomes a status 100 progress message followed by a 2 s pause; any other
	 * status is broadcast and ends the job. With printPages 2 and two good replies, the receiver
	 * gets "1/2", "2/2" and then status 1.
	 */
	public void sendData(String printCode,Context mContext) {
		OutputStream os;
		try {
			if(socket!=null){
				os=socket.getOutputStream();
				for(int j=1;j<=printPages;j++){
					byte[] buffer = printCode.getBytes("GBK");
					os.write(buffer);
					String data = "";
					int errCnt=0;
					while(true){
						InputStream is = socket.getInputStream();
						int len = is.available();
						byte[] s= new byte[len];
						// When available() is 0 this is a zero-length read, which returns 0
						// without blocking; Math.max guards against the -1 returned at end of
						// stream.
						int n = is.read(s,0,len);
						data += new String(s,0,Math.max(n,0));
						System.out.println("=====data:"+data);
						String[] dataRet=data.split("\n");
						if(dataRet.length==3){
							PrintResult ret=checkReturnCode(data);
							if(ret.getStatus()==100|ret.getStatus() == 1){
								ret.setStatus(100);
								ret.setMessage("正在打印中，已打印("+j+"/"+printPages+")");
								SendMsg(ret,mContext);
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}else{
								SendMsg(ret,mContext);
								return;
							}
							break;
						}else{
							// no status reply yet: poll again, then report failure and end the job
							try {
								Thread.sleep(200);
								errCnt++;
								// Allows 22 empty polls of 200 ms, about 4.4 s, before the job is
								// reported as failed.
								if(errCnt>21){
									PrintResult fail=new PrintResult();
									fail.setStatus(0);
									fail.setMessage("打印机："+IP+",未收到打印机状态回复，打印失败！");
									SendMsg(fail,mContext);
									return;
								}
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
					}
				}
				// Reached only when every page got a status 1 or 100 reply; with printPages 0
				// nothing is written and success is still broadcast.
				os.flush();
				PrintResult result=new PrintResult();
				result.setMessage("打印成功");
				result.setStatus(1);
				SendMsg(result,mContext);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Splits the reply into newline-separated lines of comma-separated fields and reads fields by
	 * index. If index 2 of the first line is "1", the result is status 2 when index 1 is also "1",
	 * otherwise status 3. Otherwise index 3 of the second line gives status 4, index 5 of the
	 * first line gives status 5, and the remaining case is status 1; index 4 of the first line is
	 * kept in hasNoPrint.
	 */
	private PrintResult checkReturnCode(String data){
		String[] dataRet=data.split("\n");
		PrintResult ret=new PrintResult();
		if(dataRet.length<2){
			ret.setStatus(0);
			ret.setMessage("打印失败2，请检查一下网络打印机是否配置正确！");
			return ret;
		}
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
				return ret;
			}else {
				hasNoPrint=StringUtil.toInt(strs1[4]);
				System.out.println("--------hasNoPrint:"+hasNoPrint);
				if(strs2[3].equals("1")){
					ret.setStatus(4);
					ret.setMessage("打印机："+IP+",打印机打印时出错，请修复好打印机继续打印");
					return ret;
				}else if(strs1[5].equals("1")){
					ret.setStatus(5);
					StringBuffer errMsg=new StringBuffer();
					errMsg.append("打印机："+IP+",打印机打印缓存区已满，请先清理一下缓存后再打印");
					ret.setMessage(errMsg.toString());
					return ret;
				}else{
					ret.setStatus(1);
					ret.setMessage("打印机："+IP+",全部打印成功！");
					return ret;
				}
			}
	}
}
