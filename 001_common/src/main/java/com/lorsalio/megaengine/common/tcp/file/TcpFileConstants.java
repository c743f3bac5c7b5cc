package com.lorsalio.megaengine.common.tcp.file;

import org.apache.commons.lang3.StringUtils;

/**
 * TCP 파일 송수신 상수.
 */
public interface TcpFileConstants {

	/**
	 * 결번 확인용 punch card. 100 개 순번 자리가 모두 '0' 이며, 받은 순번 자리를 '1' 로 바꿔 쓴다.
	 * 공유 배열이므로 쓰기 전에 clone 한다.
	 */
	char[] PUNCH_CARD = StringUtils.repeat('0', 100).toCharArray();
}
