/*
 * Handles a heartbeat made of an 8-byte header followed by a 9-byte key, 17 bytes in all. Bytes
 * 5-7 read REQ on a request and are overwritten with TcpConstant.RES on the reply. Header and key
 * are constants, so instances hold no state of their own.
 */
package com.lorsalio.megaengine.common.tcp.heartbeat;

import com.lorsalio.megaengine.util.constant.tcp.TcpConstant;

public class BancaHeartBeatImpl extends AbstractHeartBeat {

	public static final byte[] heartbeat =
		"BANKAREQ".getBytes();
	public static final String heartbeatMsgKey = "POLL00017";	
	final static int HEARTBEAT_MSG_LENGTH = 17;

	@Override
	public byte[] makeHeartBeatHeaderMessage() {
		// Returns the static array itself, not a copy, so a caller writing to it would change
		// every later poll.
		return heartbeat;
	}

	@Override
	public String makeHeartBeatBodyMessage() {
		return heartbeatMsgKey;
	}

	@Override
	public int getHeartBeatLength() {
		return HEARTBEAT_MSG_LENGTH;
	}

	@Override
	public boolean isRequestHeartBeat(byte[] reqOrgMessage) {
		// Bytes 5-7 of the header hold REQ. Frames under 8 bytes are not requests.
		if(reqOrgMessage.length < 8) return false;
		String isRequest = new String(reqOrgMessage, 5, 3);
		if(isRequest.equals("REQ")) return true;
		else return false;
	}

	@Override
	public boolean isResponsetHeartBeat(byte[] resOrgMessage) {
		return true;
	}


	@Override
	public String extrackKey(byte[] reqOrgMessage) {
		// The key is the nine bytes after the header, offsets 8-16, so all 17 bytes are needed.
		if(reqOrgMessage.length >= HEARTBEAT_MSG_LENGTH) {
			return new String(reqOrgMessage,8,9);
		} else {
			return null;
		}
	}

	@Override
	public byte[] makeResMessage(byte[] reqOrgMessage) {

		// Rewrites the caller's array in place. A frame of 8 bytes or fewer is returned unchanged.
		if(reqOrgMessage.length > 8) {
			System.arraycopy(TcpConstant.RES, 0, reqOrgMessage, 5, 3);
		}
		return reqOrgMessage;
	}

	@Override
	public String getHeartBeatMsgKey( ) {
		return heartbeatMsgKey;
	}
}
