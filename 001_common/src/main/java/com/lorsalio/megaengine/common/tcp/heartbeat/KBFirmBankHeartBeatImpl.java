/*
 * Uses the same 24-byte layout as FirmBankHeartBeatImpl: a 14-byte header with REQ at 7-9 plus a
 * MMddHHmmss body. It differs only in its length rules: a frame of 10 bytes or more can be a
 * request, but a key is read only from a full frame.
 */
package com.lorsalio.megaengine.common.tcp.heartbeat;

import com.lorsalio.megaengine.util.constant.tcp.TcpConstant;
import com.lorsalio.megaengine.util.date.DateUtil;

public class KBFirmBankHeartBeatImpl extends AbstractHeartBeat {

	public static final byte[] heartbeat =
		"0020HDRREQPOLL".getBytes();
	/**
	 * Matches the header extrackKey returns once a reply has RES at bytes 7-9.
	 */
	public static final String heartbeatMsgKey = "0020HDRRESPOLL";
	static final String DATE_FORMAT = "MMddHHmmss";
	final static int HEARTBEAT_MSG_LENGTH = 24;

	@Override
	public byte[] makeHeartBeatHeaderMessage() {
		return heartbeat;
	}

	@Override
	public String makeHeartBeatBodyMessage() {
		return DateUtil.getDateFormat(DATE_FORMAT);
	}

	@Override
	public int getHeartBeatLength() {
		return HEARTBEAT_MSG_LENGTH;
	}

	@Override
	public boolean isRequestHeartBeat(byte[] reqOrgMessage) {
		// Frames under 10 bytes cannot carry the REQ marker at 7-9.
		if(reqOrgMessage.length < 10) return false;
		String isRequest = new String(reqOrgMessage, 7, 3);
		if(isRequest.equals("REQ")) return true;
		else return false;
	}

	@Override
	public boolean isResponsetHeartBeat(byte[] resOrgMessage) {
		return true;
	}


	@Override
	public String extrackKey(byte[] reqOrgMessage) {
		// The key is the whole 14-byte header, not the timestamp; all 24 bytes are required.
		if(reqOrgMessage.length >= HEARTBEAT_MSG_LENGTH) {
			return new String(reqOrgMessage,0,14);
		} else {
			return null;
		}
	}

	@Override
	public byte[] makeResMessage(byte[] reqOrgMessage) {

		// Requires more than 10 bytes. A frame that isRequestHeartBeat accepts at exactly 10 bytes
		// is therefore returned unchanged.
		if(reqOrgMessage.length > 10) {
			System.arraycopy(TcpConstant.RES, 0, reqOrgMessage, 7, 3);
		}
		return reqOrgMessage;
	}

	@Override
	public String getHeartBeatMsgKey( ) {
		return heartbeatMsgKey;
	}
}
