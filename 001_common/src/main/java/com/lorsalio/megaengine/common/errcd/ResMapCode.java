package com.lorsalio.megaengine.common.errcd;

public interface ResMapCode {
	
	interface EAICode {
		String SUCCESS_CD = "S1001"; // 정상 응답
		String BLOCKING_CD = "S2001"; //서비스 BLOCKING 응답
		
		String TARGET_CONNECT_ERR_CD = "F1001"; // 타겟 접속 오류
		String TARGET_RECV_TIMEOUT_ERR_CD = "F1002"; // 타겟 응답 시간 초과
		String TEMP_REPLY_CD = "F1003"; // TEMP_REPLY
		String TARGET_SESSION_ERR_CD = "F1004"; // TARGET_SESSION 오류
		String BROKEN_PIPE_ERR_CD = "F1005"; // 클라이언트 응답대기 최대시간 초과

		String MSG_TOT_LEN_ERR_CD = "F2001"; // 전문길이 에러
		String MSG_MAX_SIZE_ERR_CD = "F2002"; // 수신가능한 최대 전문크기 초과
		String MSG_IFID_ERR_CD = "F2003"; // IFID 오류
		String MSG_ETC_VALID_ERR_CD = "F2004"; // 기타 전문규격 오류
		String MSG_PARSING_ERR_CD = "F2005"; // 비표준전문 파싱오류

		String FILE_ERR_CD = "F3001"; // 파일 액세스 오류

		String ETC_ERR_CD = "F9999"; // 기타 오류
		String AP_RSLT_SUCCESS_CD = "NM"; // AP 처리 성공
		String AP_RSLT_ERROR_CD = "EM"; // AP 처리 오류
		
		String MSG_RECV_CONTROL_ERR_CD = "F2006"; // 전송제어 처리실패
	}	
}
