/*
 * Follows the FirmBankHeartBeatImpl scheme with one more leading digit. The header is 15 bytes
 * with REQ at offsets 8-10, followed by a 10-character MMddHHmmss body, 25 bytes in all. Replies
 * overwrite those three bytes with TcpConstant.RES in place. The key is the whole 15-byte header.
 */
package com.lorsalio.megaengine.common.tcp.heartbeat;

import com.lorsalio.megaengine.util.constant.tcp.TcpConstant;
import com.lorsalio.megaengine.util.date.DateUtil;

public class KTNetHeartBeatImpl extends AbstractHeartBeat {

	public static final byte[] heartbeat =
		"00020HDRREQPOLL".getBytes();
	/**
	 * Matches the header extrackKey returns once a reply has RES at bytes 8-10.
	 */
	public static final String heartbeatMsgKey = "00020HDRRESPOLL";
	static final String DATE_FORMAT = "MMddHHmmss";
	final static int HEARTBEAT_MSG_LENGTH = 25;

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
		// A header sent without its timestamp body, under 25 bytes, is not treated as a request.
		if(reqOrgMessage.length < HEARTBEAT_MSG_LENGTH) {
			return false;
		}
		String isRequest = new String(reqOrgMessage, 8, 3);
		if(isRequest.equals("REQ")) return true;
		else return false;
	}

	@Override
	public boolean isResponsetHeartBeat(byte[] resOrgMessage) {
		return true;
	}


	@Override
	public String extrackKey(byte[] reqOrgMessage) {
		if(reqOrgMessage.length >= 15) {
			return new String(reqOrgMessage,0,15);
		} else {
			return null;
		}
	}

	@Override
	public byte[] makeResMessage(byte[] reqOrgMessage) {

		// Any frame of 12 bytes or more is rewritten, including a bare 15-byte header.
		if(reqOrgMessage.length > 11) {
			System.arraycopy(TcpConstant.RES, 0, reqOrgMessage, 8, 3);
		}
		return reqOrgMessage;
	}

	@Override
	public String getHeartBeatMsgKey( ) {
		return heartbeatMsgKey;
	}
}
