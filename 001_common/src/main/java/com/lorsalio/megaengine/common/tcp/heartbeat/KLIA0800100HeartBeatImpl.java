/*
 * Builds an outgoing heartbeat from a text template, filling the transaction code, system code,
 * source system code and current timestamp, as KCREDIT7000100HeartBeatImpl does but with a
 * different layout. It only originates heartbeats: isRequestHeartBeat rejects every frame and
 * makeResMessage returns null. setProperties may override the codes from the property map.
 */
package com.lorsalio.megaengine.common.tcp.heartbeat;

import com.lorsalio.megaengine.util.date.DateUtil;

import java.util.Map;

public class KLIA0800100HeartBeatImpl extends AbstractHeartBeat {

	protected String transactionCode = "KLCONONLT";
	protected String systemCd = "KL";
	protected String srcSysCd = "L61";

	/**
	 * After substitution: transaction code at 0-8, system code 9-10, 0800100 at 11-17, timestamp
	 * 18-31, key 0000000 at 32-38 and source code 39-41. extrackKey's offset 32 therefore lands on
	 * the key.
	 */
	public static final String heartbeat = "@TRAN_CD@@SYSTEM_CD@0800100yyyyMMddHHmmss0000000@SYS_CD@L00      0000                                        000            ";
	public static final String heartbeatMsgKey = "0000000";
	static final String DATE_FORMAT = "yyyyMMddHHmmss";
	final static int HEARTBEAT_MSG_LENGTH = 110;

	@Override
	public void setProperties(Map propertyMap) {
		super.setProperties(propertyMap);
		String transactionCode = (String)propertyMap.get("transactioncd");
		if(transactionCode!= null && transactionCode.length() == 9) {
			this.transactionCode = transactionCode;
		}

		String systemCd = (String)propertyMap.get("systemcd");
		if(systemCd != null && systemCd.length() == 2) {
			this.systemCd = systemCd;
		}

		String srcSysCd = (String)propertyMap.get("syscode");
		if(srcSysCd != null && srcSysCd.length() == 3) {
			this.srcSysCd = srcSysCd;
		}
	}

	@Override
	public byte[] makeHeartBeatHeaderMessage() {

		String initTestCall = heartbeat.replaceFirst("@TRAN_CD@", transactionCode);
		initTestCall = initTestCall.replaceFirst("@SYSTEM_CD@", systemCd);
		initTestCall = initTestCall.replaceFirst("@SYS_CD@", srcSysCd);
		// Replaced last. Its 14 characters match the placeholder's width, so later fields keep
		// their offsets.
		initTestCall = initTestCall.replaceFirst("yyyyMMddHHmmss", DateUtil.getDateFormat(DATE_FORMAT));

		return initTestCall.getBytes();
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
		return false;
	}


	@Override
	public boolean isResponsetHeartBeat(byte[] resOrgMessage) {
		return true;
	}


	@Override
	public String getHeartBeatMsgKey() {
		return heartbeatMsgKey;
	}

	@Override
	public String extrackKey(byte[] reqOrgMessage) {
		// The full 110 bytes are required even though the key ends at offset 38.
		if (reqOrgMessage.length >= HEARTBEAT_MSG_LENGTH) {
			return new String(reqOrgMessage, 32, 7);
		} else {
			return null;
		}
	}

	@Override
	public byte[] makeResMessage(byte[] reqOrgMessage) {
		return null;
	}
}
