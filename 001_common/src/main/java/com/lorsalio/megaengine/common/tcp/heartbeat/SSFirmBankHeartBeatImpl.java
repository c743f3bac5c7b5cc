/*
 * Builds and recognizes a poll heartbeat. The header is a two-byte length, high byte first,
 * followed by the ten-byte request tag, and the body is a ten-character MMddHHmmss timestamp.
 * Incoming requests are detected by a three-byte REQ marker at offset 5, and every message counts
 * as a response heartbeat.
 */
package com.lorsalio.megaengine.common.tcp.heartbeat;

import com.lorsalio.megaengine.util.constant.tcp.TcpConstant;
import com.lorsalio.megaengine.util.date.DateUtil;

import org.apache.commons.lang3.ArrayUtils;

public class SSFirmBankHeartBeatImpl extends AbstractHeartBeat {
	private static final byte[] heartbeat = "HDRREQPOLL".getBytes();
	private static final String heartbeatMsgKey = "HDRRESPOLL";

	static final String DATE_FORMAT = "MMddHHmmss";
	/**
	 * 22 is the two length bytes plus the 20 they announce: the ten-byte tag and the ten-character
	 * timestamp body.
	 */
	static final int HEARTBEAT_MSG_LENGTH = 22;

	@Override
	public byte[] makeHeartBeatHeaderMessage() {
		return ArrayUtils.addAll(makeHexLength(20), heartbeat);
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
		//#REQ$$$$$$$$$$$$$$ REQPOLL
		if (reqOrgMessage.length < 8) return false;
		String isRequest = new String(reqOrgMessage, 5, 3);
		if (isRequest.equals("REQ")) {
			return true;
		}

		return false;
	}
	
	@Override
	public boolean isResponsetHeartBeat(byte[] resOrgMessage) {
		return true;
	}

	@Override
	public String extrackKey(byte[] reqOrgMessage) {
		// #REQ$$$$$$$$$$$$$$ REQPOLL
		if (reqOrgMessage.length >= 12) {
			return new String(reqOrgMessage, 2, 10);
		}

		return null;
	}

	@Override
	public byte[] makeResMessage(byte[] reqOrgMessage) {
		//#REQ$$$$$$$$$$$$$$ REQPOLL
		if (reqOrgMessage.length > 8) {
			// Writes into the caller's array and returns it. An array of exactly 8 bytes passes
			// isRequestHeartBeat but comes back unchanged here.
			System.arraycopy(TcpConstant.RES, 0, reqOrgMessage, 5, 3);
		}
		return reqOrgMessage;
	}

	@Override
	public String getHeartBeatMsgKey() {
		return heartbeatMsgKey;
	}
	

	private byte[] makeHexLength(int length) {
		byte[] hexLength = new byte[2];
		hexLength[0] = (byte) (length / 256);
		hexLength[1] = (byte) (length % 256);

		return hexLength;
	}

	

}
