/*
 * Runs one TCP client connection on its own thread. run resolves the host, connects with
 * keep-alive and tells the handler with code MESSAGE_ARRIVED. It then reads chunks of up to 4096
 * bytes and broadcasts each non-blank trimmed string with code 0 to every handler in the static
 * list. If the read loop ends without a stop request, the handler gets code 2; after a stop, the
 * socket is closed. putMsg queues outgoing bytes and writes them from a new thread. The reader,
 * writer threads and StopNow share the stop flag and socket field.
 */
package com.tortarel.JustErp.app.wms.socket;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SocksThread extends Thread {
	public String hostName;
	public int port;
	private Socket socket=null;
	private Handler handler;

	private boolean ShouldStopNow=false;
	public static final int MESSAGE_SENT = 1;
	public static final int MESSAGE_ARRIVED = 0;
	public static final int MESSAGE_SEND_ERROR = -1;

	private static final String TAG="SocksThread";


	/**
	 * Static, so every instance broadcasts received text to the same handlers; addEventHandler
	 * skips duplicates.
	 */
	private static ArrayList<Handler> eventHandlerList=new ArrayList<Handler>();

	/**
	 * Outgoing messages waiting to be written, drained in FIFO order by putMsg's worker threads.
	 */
	private Queue<byte[]> sendMsgQuene = new ConcurrentLinkedQueue<byte[]>();
	
	public SocksThread()
	{}
	public SocksThread(Handler h, String strHost, int dport)
	{
		handler = h;
		hostName = strHost;
		port = dport;

		ShouldStopNow=false;
	}
	
	public static synchronized void addEventHandler(Handler eh)
	{
		if(!eventHandlerList.contains(eh))
		{
			eventHandlerList.add(eh);
		}
	}
	
	public static synchronized void removeEventHandler(Handler eh)
	{
		eventHandlerList.remove(eh);
	}
	private static void handleEvent(int result) {
		Iterator<Handler> it=eventHandlerList.iterator();
		while(it.hasNext())
		{
			Handler eh=it.next();
			Message m=Message.obtain();
			m.what=result;
			eh.sendMessage(m);
		}
	}

	// Handles the result code
	private static synchronized void handleEvent(int result,Object obj) {
		Iterator<Handler> it=eventHandlerList.iterator();
		while(it.hasNext())
		{
			Handler eh=it.next();
			Message m=Message.obtain();
			m.what=result;
			m.obj= obj;
			eh.sendMessage(m);
		}
	}

	// Handles the result code
	private static void handleEvent(int result, int winWidth, int winHeight, Object obj) {
		Iterator<Handler> it=eventHandlerList.iterator();
		while(it.hasNext())
		{
			Handler eh=it.next();
			Message m=Message.obtain();
			m.what=result;
			m.arg1 = winWidth;
			m.arg2 = winHeight;
			m.obj= obj;
			eh.sendMessage(m);
		}
	}
	public void SetHandler(Handler h) {
		handler =h;
	}
	/**
	 * Closing the socket makes a read blocked in run throw, which ends the loop. With the flag
	 * set, run then takes the close branch instead of reporting code 2.
	 */
	public void StopNow() {
		ShouldStopNow =true;
		CloseSocket();
		interrupt();
	}

	public void run()
	{
		super.run();

		// If resolving or connecting fails, socket stays null, the loop is skipped and the handler
		// receives code 2.
		if (socket ==null )	{
			Message msg;

			try {
				String ip =InetAddress.getByName(hostName).getHostAddress();
				socket = new Socket(ip, port);
				socket.setKeepAlive(true);
	    		msg = Message.obtain();
			    msg.what = MESSAGE_ARRIVED;
			    if(handler!=null)
			    {
			    	handler.sendMessage(msg);
			    }
			} catch (IOException e) {
	            e.printStackTrace();
			}
		}
        byte[] buffer = new byte[4096];
        int bytes;
        String strContent="";
        while (socket!=null && socket.isConnected() && !ShouldStopNow)
        {
			try {
            	bytes = socket.getInputStream().read(buffer);
            	if(bytes==-1 || bytes<=0)
            	{
            		break;
            	}

				// Bytes are decoded with the platform default charset, each read on its own.
				strContent = new String(Arrays.copyOf(buffer, bytes)).trim();
				// 空内容跳过，继续等待数据包
				if (TextUtils.isEmpty(strContent)) {
					continue;
				}
            	handleEvent(0, strContent);
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
        }
        
        if(!ShouldStopNow)
        {
        
        	 Message m1=Message.obtain();
       	  	 m1.what = 2;
       	  	 if (handler != null) {
       	  		 //需要处理网络异常 强制退出
	       	  	handler.sendMessage(m1);
			 }
        }
        else
        {
        	CloseSocket();
        }
    }


	public synchronized void putMsg(byte[] m)  {
		sendMsgQuene.offer(m);
		
		// Each call starts a thread. The lock on the queue makes these threads drain one at a
		// time, so writes never interleave and leave in queue order.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				synchronized(sendMsgQuene){
					while(sendMsgQuene.size() > 0){
						byte[] message = sendMsgQuene.poll();
						sendMsg(message);
					}
				}
			}
		}).start();
		
	}
	
	private void sendMsg(byte[] m) {
		
		// Local copy, so CloseSocket setting the field to null mid-send cannot change the socket
		// being checked and written.
		Socket s = socket;
		if (s ==null) {
			return;
		}
        OutputStream outStream;
        try {
			if (s ==null || !s.isConnected()) {
			    ShouldStopNow=true;
			    
				Message m1=Message.obtain();
				m1.what = 2;
				if (handler != null) {
					//需要处理网络异常 强制退出
					handler.sendMessage(m1);
				}
				return;
			}
        	outStream = s.getOutputStream();
        	outStream.write(m);
        	outStream.flush();

        } catch (IOException e) {
			// A failed write sets the stop flag, so the reader stops at its next loop check, and
			// reports code 2 to the handler.
			ShouldStopNow=true;
			Message m1=Message.obtain();
			m1.what = 2;
			if (handler != null) {
				//需要处理网络异常 强制退出
				handler.sendMessage(m1);
			}
        	return;
        }
    }

	public void CloseSocket() 
	{
		// Flag first, so run's loop exits and the close is not treated as a lost connection.
		ShouldStopNow =true;
		try {
			if (socket !=null) {
				socket.close();
				socket =null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
