package com.lorsalio.megaengine.common.driver.event;

/**
 * 재시도 상태환 코드 <br>
 * 
 * <pre>
 *  com.lorsalio.megaengine.common.driver.event
 * RetryConstants.java
 * </pre>
 */
public interface RetryConstants {
	/** 실패 */
	public static final char FAIL = 'f';
	/** 성공 */
	public static final char SUCCESS = 's';
	/** 진행중 */
	public static final char PROCESSING = 'p';
	/** 오류 */
	public static final char ERROR = 'e';
	
	static final String RETRY_PROTOCOL  = "PROTOCOL" ;	
}
