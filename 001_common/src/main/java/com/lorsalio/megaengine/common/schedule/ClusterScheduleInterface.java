package com.lorsalio.megaengine.common.schedule;

/**
 * <pre>
 * 스케쥴러 , MasterServer 를 사용하는 경우, 사용 Property 목록을 정의해놓은 인터페이스
 * 
 * </pre>
 */
public interface ClusterScheduleInterface {

    public static final String SCHEDULER_MASTER_URL = "scheduler.masterUrl";

    public static final String SCHEDULER_USERID = "scheduler.userid";

    public static final String SCHEDULER_PASSWD = "scheduler.passwd";

    /**
     * Both defaults are in seconds, because start passes them with TimeUnit.SECONDS.
     */
    static final long DEFAULT_INIT_DELAY = 20;

    static final long DEFAULT_INTERVAL_TIMES = 20;

    void start();
}
