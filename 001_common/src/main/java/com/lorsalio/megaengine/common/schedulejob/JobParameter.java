package com.lorsalio.megaengine.common.schedulejob;

/**
 * <pre>
 * 스케줄 job 의 실행 파라미터 관련 인터페이스
 * </pre>
 *
 */
public interface JobParameter {

    /**
     * 경과시간 임계치 ( 밀리세컨드)
     */
    String elapsedThresholdTime = "elapsedThresholdTime";

    /**
     * 쿼리수행임계치(밀리세컨드)
     */
    String queryExecutionThresholdTime = "queryExecutionThresholdTime";

    /**
     * 스레드 수
     */
    String threadCount = "threadCount";

}
