/*
 * Builds a 94-byte heartbeat from two separate calls: a fixed 40-byte header and a 54-character
 * body. The body is a yyyyMMddHHmmss stamp padded with 40 spaces. Incoming frames are classified
 * by the ten characters at offset 12. The class keeps no state.
 */
package com.lorsalio.megaengine.common.tcp.heartbeat;

import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

public class BioHeartBeatImpl extends AbstractHeartBeat {

	private static final String DATE_FORMAT = "yyyyMMddHHmmss";
	private final static int HEARTBEAT_MSG_LENGTH = 94;

	@Override
	public byte[] makeHeartBeatHeaderMessage() {

		StringBuilder testcallPacket = new StringBuilder();

		// The pieces are 27 + 5 + 8 = 40 characters, so the body's stamp starts at offset 40,
		// where extrackKey reads it. Offsets 12-21 here hold 0800100301, the value
		// isRequestHeartBeat matches.
		testcallPacket.append("00089BIOFNCS08001003011    ");
		testcallPacket.append("00020");
		testcallPacket.append("00000001");

		return testcallPacket.toString().getBytes();
	}

	@Override
	public String makeHeartBeatBodyMessage() {
		StringBuilder testcallKey = new StringBuilder();

		testcallKey.append(DateUtil.getDateFormat(DATE_FORMAT));
		testcallKey.append(StringUtil.fillSpace("", 40));

		return testcallKey.toString();
	}

	@Override
	public int getHeartBeatLength() {
		return HEARTBEAT_MSG_LENGTH;
	}

	@Override
	public boolean isRequestHeartBeat(byte[] reqOrgMessage) {
		if(reqOrgMessage.length < 22) return false;
		String isRequest = new String(reqOrgMessage, 12, 8 + 2);
		if(isRequest.equals("0800100301")) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isResponsetHeartBeat(byte[] resOrgMessage) {
		String responseCode = new String(resOrgMessage, 12, 8 + 2);
		if ( responseCode.equals("0810100301")) {
			return true;
		}
		return false;
	}

	@Override
	public String extrackKey(byte[] reqOrgMessage) {
		// Offset 40 plus 14 stamp characters needs 54 bytes.
		if(reqOrgMessage.length >= 54) {
			return new String(reqOrgMessage,40,14);
		} else {
			return null;
		}
	}

	@Override
	public String getHeartBeatMsgKey() {
		return "00000001";
	}


	@Override
	public byte[] makeResMessage(byte[] reqOrgMessage) {

		// Needs more than 54 bytes. Only the first four characters at offset 12 are replaced,
		// leaving the other six of the code as they were.
		if(reqOrgMessage.length > 54) {
			System.arraycopy("0810".getBytes(), 0, reqOrgMessage, 12, 4);
		}
		return reqOrgMessage;
	}


}
