package com.lorsalio.megaengine.common.tcp.heartbeat;

import com.lorsalio.megaengine.util.constant.tcp.TcpConstant;
import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.number.NumberUtil;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Implements the same poll heartbeat with different framing. The header is a static array built
 * once at class load from NumberUtil's prefix plus the request tag, and the body is an MMddHHmmss
 * timestamp. The REQ marker sits at offset 4, and responses rewrite that marker inside the
 * received array. No message key is offered.
 */
public class X25FirmBankHeartBeatImpl extends AbstractHeartBeat {
	public static final byte[] heartbeat = ArrayUtils.addAll(NumberUtil.getByteInteger("20"), "HDRREQPOLL".getBytes());
	
	static final String DATE_FORMAT = "MMddHHmmss";
	static final int HEARTBEAT_MSG_LENGTH = 21; //len + msg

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
		//#REQ$$$$$$$$$$$$$$ REQPOLL
		if (reqOrgMessage.length < 7) return false;
		String isRequest = new String(reqOrgMessage, 4, 3);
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
		// $$$$$$$$$$$$$$ REQPOLL --> TCP_EVENT_KEY
		if (reqOrgMessage.length >= 11) {
			// The key is everything from byte 11 to the end, so a message of exactly 11 bytes
			// gives an empty string, not null.
			return new String(reqOrgMessage, 11, reqOrgMessage.length-11);
		}

		return null;
	}

	@Override
	public byte[] makeResMessage(byte[] reqOrgMessage) {
		//$$$$$$$$$$$$$$ RESPOLL
		//0123456789...
		if (reqOrgMessage.length > 10) {
			// Mutates and returns the caller's array. Lengths 7 to 10 pass isRequestHeartBeat but
			// come back unchanged.
			System.arraycopy(TcpConstant.RES, 0, reqOrgMessage, 4, 3);
		}
		return reqOrgMessage;
	}

	@Override
	public String getHeartBeatMsgKey() {
		return null;
	}
}
