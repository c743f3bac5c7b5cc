package com.lorsalio.megaengine.common.schedulejob;

import org.quartz.Job;

/**
 * <pre>
 * 스케줄 잡 인터페이스
 * job exerciser 와 같이 동일 스케줄를 오랜 시간에 걸쳐서 두번이상 수행할 가능성이 있는 것들은 반드시 busy flag 를 걸어놓고 사용한다.
 * 그렇지 않은 것들에 대해서도 동일하게 적용하는 것이 바람직하다.
 * </pre>
 * 
 */
public interface ScheduleJob extends Job {

    /**
     * 스케줄 작업을 수행한다.
     *
     * @throws Exception Exception
     */
    public void doExecute() throws Exception;

    /**
     * 스케줄 작업 수행 여부
     *
     * @return boolean
     */
    public boolean isBusy();

    /**
     * 스케줄 수행 여부 설정
     *
     * @param isRunning boolean
     */
    public void setBusy(boolean isRunning);

}
