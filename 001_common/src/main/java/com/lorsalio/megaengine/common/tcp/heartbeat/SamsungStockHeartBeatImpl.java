package com.lorsalio.megaengine.common.tcp.heartbeat;

import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Implements a heartbeat whose whole frame sits in the header: a padded text block carrying a code
 * and a yyyyMMddHHmmss timestamp, prefixed by a two-byte length computed from that text, so the
 * body is empty. The code is 08008010 for a request and 08108010 for a response. Requests are
 * recognized by the eight bytes at offset 26. Replies are freshly built frames carrying the
 * response code and the current time.
 */
public class SamsungStockHeartBeatImpl extends AbstractHeartBeat {
	static final String DATE_FORMAT = "yyyyMMddHHmmss";
	static final int HEARTBEAT_MSG_LENGTH = 102;

	private String msgKey = "08108010";

	@Override
	public byte[] makeHeartBeatHeaderMessage() {
		byte[] heartbeat = ("SS-CMA               00308008010000000000" + DateUtil.getDateFormat(DATE_FORMAT)
				+ "                                             ").getBytes();
		return ArrayUtils.addAll(makeHexLength(heartbeat.length), heartbeat);
	}

	@Override
	public String makeHeartBeatBodyMessage() {
		return "";
	}

	@Override
	public int getHeartBeatLength() {
		return HEARTBEAT_MSG_LENGTH;
	}
	
	@Override
	public boolean isRequestHeartBeat(byte[] reqOrgMessage) {
		// hex
		// 53532D434D412020202020202020202020202020303033303830303830313030303030303030303030 (요청전문 102)
		// 공통영역의 26~33자리가 08008010 이면 요청전문
		if (reqOrgMessage.length < 34) return false;
		String isRequest = new String(reqOrgMessage, 26, 8);
		if (isRequest.equals("08008010")) {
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
		if (StringUtil.isNotEmpty(msgKey)) {
			// msgKey is never reassigned in this class, so only the length test decides. A message
			// shorter than 102 bytes yields null even though isRequestHeartBeat accepts one of
			// just 34.
			if (reqOrgMessage.length >= HEARTBEAT_MSG_LENGTH) {
				return new String(reqOrgMessage, 26, 8);
			}
		}

		return null;
	}
	
	@Override
	public byte[] makeResMessage(byte[] reqOrgMessage) {
		// Non-requests give null; the request's bytes are only classified, never reused in the
		// reply.
		if (isRequestHeartBeat(reqOrgMessage)) {
			byte[] heartbeat = ("SS-CMA               00308108010000000000" + DateUtil.getDateFormat(DATE_FORMAT)
					+ "                                             ").getBytes();
			return ArrayUtils.addAll(makeHexLength(heartbeat.length), heartbeat);
		} else {
			return null;
		}
	}

	@Override
	public String getHeartBeatMsgKey() {
		return "08108010";
	}

	private byte[] makeHexLength(int length) {
		byte[] hexLength = new byte[2];
		// High byte then low byte, e.g. a length of 300 gives {1, 44}.
		hexLength[0] = (byte) (length / 256);
		hexLength[1] = (byte) (length % 256);

		return hexLength;
	}

}
