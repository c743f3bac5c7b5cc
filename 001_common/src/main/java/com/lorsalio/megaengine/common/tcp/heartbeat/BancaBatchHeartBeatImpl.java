/*
 * Builds and answers 190-byte heartbeat frames from a space-padded template. The constructor
 * patches a per-instance copy of that template with one byte of the BancaDataGbn metadata value
 * and with orgCd. makeHeartBeatHeaderMessage then stamps the current yyyyMMddHHmmss time into a
 * fresh copy and stores it as msgKey. getHeartBeatMsgKey returns that key until the next frame is
 * built. Requests are recognised by ten characters at offset 31 and answered by rewriting fields
 * in the caller's array.
 */
package com.lorsalio.megaengine.common.tcp.heartbeat;

import com.lorsalio.megaengine.common.metadata.Metadata;
import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

public class BancaBatchHeartBeatImpl extends AbstractHeartBeat {

	/**
	 * The template holds 0800066000 at offsets 31-40, so frames built here match
	 * isRequestHeartBeat. It has a 14-character placeholder at 48-61 and an 8-character one at
	 * 78-85.
	 */
	public static final byte[] heartbeat =
		"         FTP0000000190RN080104 08000660002000   YYYYMMDDHHMMSS0000000000000000YYYYMMDD0000                              0101                                                                  ".getBytes();

	static final String DATE_FORMAT = "yyyyMMddHHmmss";
	final static int HEARTBEAT_MSG_LENGTH = 190;
	private String msgKey = null;	
	/**
	 * A per-instance clone, so the constructor's patches never reach the shared static template.
	 */
	private final byte[] pollTemplate = heartbeat.clone();

	public BancaBatchHeartBeatImpl(final String orgCd) {
		
		if(Metadata.getValue("BancaDataGbn") != null) {
			// Copies a single byte to offset 22, so the trimmed value needs at least one
			// character.
			System.arraycopy(Metadata.getValue("BancaDataGbn").trim().getBytes(), 0, pollTemplate, 22, 1);
		}
		
		if(StringUtil.isNotEmpty(orgCd)) {
			// The first two characters of the trimmed orgCd fill offsets 28-29, so at least two
			// are needed.
			System.arraycopy(orgCd.trim().getBytes(), 0, pollTemplate, 28, 2);	
		}
	}

	@Override
	public byte[] makeHeartBeatHeaderMessage() {
		byte[] pollMsg = pollTemplate.clone();
		// Sets msgKey as a side effect, so getHeartBeatMsgKey reports the stamp of the latest
		// frame.
		msgKey = makeHeartBeatBodyMessage();
		// The full stamp fills 48-61, which extrackKey reads back. Its first eight characters, the
		// date part, fill 78-85.
		System.arraycopy(msgKey.getBytes(), 0, pollMsg, 48, 14);
		System.arraycopy(msgKey.substring(0, 8).getBytes(), 0, pollMsg, 78, 8);
		return pollMsg;
	}

	@Override
	public String makeHeartBeatBodyMessage() {
		msgKey = DateUtil.getDateFormat(DATE_FORMAT);
		return msgKey;
	}

	@Override
	public int getHeartBeatLength() {
		return HEARTBEAT_MSG_LENGTH;
	}

	@Override
	public boolean isRequestHeartBeat(byte[] reqOrgMessage) {
		// Reads offsets 31-40, so a frame shorter than 41 bytes is not a request.
		if(reqOrgMessage.length < 41) return false;
		String isRequest = new String(reqOrgMessage, 31, 10);
		if(isRequest.equals("0800066000")) return true;
		else return false;
	}

	@Override
	public boolean isResponsetHeartBeat(byte[] resOrgMessage) {
		return true;
	}

	/**
	 * Not an override, so a caller holding an AbstractHeartBeat reaches isResponsetHeartBeat
	 * instead.
	 */
	public boolean isResponseHeartBeat(byte[] reqOrgMessage) {
		String responseCode = new String(reqOrgMessage, 31, 10);
        if(responseCode.equals("0810066000")) return true;
        else return false;
	}


	@Override
	public String extrackKey(byte[] reqOrgMessage) {
		if(reqOrgMessage.length >= 62) {
			return new String(reqOrgMessage,48,14);
		} else {
			return null;
		}
	}

	@Override
	public byte[] makeResMessage(byte[] reqOrgMessage) {
		// Only an exact 190-byte frame is rewritten, in place. Other lengths come back unchanged.
		if(reqOrgMessage.length == HEARTBEAT_MSG_LENGTH) {
			System.arraycopy("0810".getBytes(), 0, reqOrgMessage, 31, 4);
			System.arraycopy("5".getBytes(), 0, reqOrgMessage, 41, 1);
			System.arraycopy("000".getBytes(), 0, reqOrgMessage, 45, 3);
		}
		return reqOrgMessage;
	}

	@Override
	public String getHeartBeatMsgKey( ) {
		return msgKey;
	}
}
