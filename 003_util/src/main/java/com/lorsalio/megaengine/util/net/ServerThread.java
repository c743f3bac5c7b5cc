package com.lorsalio.megaengine.util.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

class ServerThread extends Thread {
	private MulticastSocket sendSocket; // 멀티케스트 송신 소켓
	private DatagramPacket sendPacket;  // 멀티케스트 송신 패킷
	private InetAddress ia;
	private String msg;
	
	
	@Override
	public void run(){

		// initialize the socket, inetaddress, sendpacket
		try{
			sendSocket = new MulticastSocket();
			// multicast.ttl=0 keeps the packets on this machine; unset, the socket's own TTL stays
			Integer ttl = Integer.getInteger("multicast.ttl");
			if (ttl != null) sendSocket.setTimeToLive(ttl);
		} catch(IOException ioe){} 
		try {
			ia = InetAddress.getByName("234.0.0.1");
		} catch (UnknownHostException e) {}
		// The packet is built once, so setMsg must be called before start and later calls do not
		// change what is sent.
		sendPacket = new DatagramPacket(msg.getBytes(),
								        msg.getBytes().length,
								        ia,
								        28000);
		
		// server process		
		while(!isInterrupted()){
			try {
				sendSocket.send(sendPacket);
			} catch (IOException e) {
			}
		}
		if (sendSocket != null) sendSocket.close();
	}
	
	public void setMsg(String message){
			msg = message;
	}
	public String getMsg(){
		return msg;
	}
}
