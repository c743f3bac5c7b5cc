/*
 * Builds a heartbeat by filling placeholders in a text template with a transaction code, a system
 * code, a source system code and the current timestamp. It answers requests that carry 7000100 at
 * offset 18 with a modified copy. setProperties may override each code, but only when the value
 * has the exact width of its slot, so every later offset stays fixed.
 */
package com.lorsalio.megaengine.common.tcp.heartbeat;

import com.lorsalio.megaengine.util.date.DateUtil;

import java.util.Map;

public class KCREDIT7000100HeartBeatImpl extends AbstractHeartBeat {

	protected String transactionCode = "FPPFEPONR";
	protected String systemCd = "92";
	protected String srcSysCd = "L61";

	/**
	 * After substitution: transaction code at 0-8, 0081 at 9-12, system code 13-14, source code
	 * 15-17, 7000100 at 18-24, B at 25, key 0000000 at 36-42 and timestamp at 43-56.
	 */
	public static final String heartbeat = "@TRAN_CD@0081@SYSTEM_CD@@SYS_CD@7000100B          0000000yyyyMMddHHmmss                                     ";
	public static final String heartbeatMsgKey = "0000000";
	static final String DATE_FORMAT = "yyyyMMddHHmmss";
	final static int HEARTBEAT_MSG_LENGTH = 94;

	@Override
	public void setProperties(Map propertyMap) {
		super.setProperties(propertyMap);
		String transactionCode = (String)propertyMap.get("transactioncd");
		// Values of other widths, or missing keys, are ignored and the defaults kept. A
		// 10-character transactioncd, for example, leaves FPPFEPONR in place.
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
		// The timestamp placeholder is replaced last. DATE_FORMAT gives the same 14-character
		// width, so the frame length does not change.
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

		// 테스트콜 요청 코드(7000100) 확인
		if (reqOrgMessage.length < 25) return false;
		String apCode = new String(reqOrgMessage, 18, 7);
		// Frames shorter than 25 bytes are not heartbeat requests.
		if("7000100".equals(apCode)) return true;
		else return false;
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
		// Offsets 36-42 hold the key, 0000000 in frames built here, which matches heartbeatMsgKey.
		// A full frame is required.
		if (reqOrgMessage.length >= HEARTBEAT_MSG_LENGTH) {
			return new String(reqOrgMessage, 36, 7);
		} else {
			return null;
		}
	}

	@Override
	public byte[] makeResMessage(byte[] reqOrgMessage) {

		// 테스트콜에 대한 응답 작업
		byte[] res = reqOrgMessage.clone();
		// Works on a clone, so the caller's request array is left intact. 7010100 replaces 7000100
		// at 18-24, and B000 covers 25-28, the B and the three spaces after it.
		System.arraycopy("7010100".getBytes(), 0, res, 18, 7);
		System.arraycopy("B000".getBytes(), 0, res, 25, 4);

		return res;
	}
}
