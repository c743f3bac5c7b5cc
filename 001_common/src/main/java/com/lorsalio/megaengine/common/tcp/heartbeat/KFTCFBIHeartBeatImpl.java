/*
 * Builds a text heartbeat stamped with a sequence number and the current time. Requests are
 * recognised by 08000301 at offset 9 and turned into replies by rewriting fields in the caller's
 * array. The counter is static, so all instances draw from one sequence. testcallKey is per
 * instance and holds the number this instance last issued, which getHeartBeatMsgKey returns.
 */
package com.lorsalio.megaengine.common.tcp.heartbeat;

import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class KFTCFBIHeartBeatImpl extends AbstractHeartBeat {

	private static AtomicInteger msgSeq = new AtomicInteger(0);

	private static final String DATE_FORMAT = "yyyyMMddHHmmss";
	private final static int HEARTBEAT_MSG_LENGTH = 100;

	private String testcallKey = "";

	@Override
	public synchronized byte[] makeHeartBeatHeaderMessage() {

		// The issued number is kept as the key. When it is 999999 the counter is set back to 0, so
		// the following frame starts again at 000000.
		testcallKey = StringUtil.fillZero(String.valueOf(msgSeq.getAndIncrement()), 6);
		if ( testcallKey.equals("999999") )  msgSeq.set(0);	// 최대값 부터 0으로 리셋

		// isRequestHeartBeat reads 08000301 from offsets 9-16 of this prefix, and makeResMessage
		// overwrites 9-19 with 08100301GSS. The sequence number is zero-filled to six before the
		// stamp.
		String testcallMsg = "000094FBI08000301GSS                       "+
			StringUtil.fillZero(String.valueOf(testcallKey), 6) + DateUtil.getDateFormat(DATE_FORMAT)
			+"M0000                                ";

		return testcallMsg.getBytes();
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
		if(reqOrgMessage.length < 17) return false;
		// The eight characters at 9-16 need at least 17 bytes, which the check above ensures.
		String isRequest = new String(reqOrgMessage, 9, 4 + 4);
		if(isRequest.equals("08000301")) return true;
		else return false;
	}


	@Override
	public boolean isResponsetHeartBeat(byte[] resOrgMessage) {
		return true;
	}

	@Override
	public String extrackKey(byte[] reqOrgMessage) {
		// The six-character sequence sits at offsets 43-48, so at least 49 bytes are needed.
		if(reqOrgMessage.length >= 49) {
			return new String(reqOrgMessage,43,6);
		} else {
			return null;
		}
	}

	@Override
	public String getHeartBeatMsgKey() {
		return testcallKey;
	}

	@Override
	public byte[] makeResMessage(byte[] reqOrgMessage) {

		// 테스트콜에 대한 응답 작업
		if(reqOrgMessage.length > 63) {
			System.arraycopy("08100301GSS".getBytes(), 0, reqOrgMessage, 9, 11);
			System.arraycopy("   ".getBytes(), 0, reqOrgMessage, 40, 3);		// 결과 응답코드
			System.arraycopy("M".getBytes(), 0, reqOrgMessage, 63, 1);
			System.arraycopy("0000".getBytes(), 0, reqOrgMessage, 68, 4);
		}

		return reqOrgMessage;
	}

}
