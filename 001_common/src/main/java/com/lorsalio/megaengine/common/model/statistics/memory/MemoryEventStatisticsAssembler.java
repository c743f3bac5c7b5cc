package com.lorsalio.megaengine.common.model.statistics.memory;

import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.lorsalio.megaengine.util.date.DateUtil;

public class MemoryEventStatisticsAssembler extends AbstractMemoryEventStatisticsAssembler {
    
    /**
     * Return valid VO.
     * MemoryEventUnit은 본 클래스에서 필요한 일부 필드값이므로, 생성한 중간 객체의 역할만 하다 사라진다.
     */
    public static MemoryEventStatistics create(MonitorEvent monitorEvent, MemoryEventUnit memoryEventUnit) {
        if (monitorEvent == null) {
            throw new NullPointerException("MonitorEvent is null.");
        }
        if (memoryEventUnit == null) {
            throw new NullPointerException("MemoryEventUnit is null.");
        }
        
        MemoryEventStatistics vo = new MemoryEventStatistics();

        // 1. 모니터링 이벤트 정보에서 셋팅가능한 필드 설정.
        vo.setNode(monitorEvent.getNode());
        vo.setServiceGroup(monitorEvent.getServiceGroup());
        vo.setType(monitorEvent.getType());
        vo.setSubtype(new String(monitorEvent.getSubType()));

        // 2. 모니터링 이벤트 정보에서 셋팅가능(가변성이 있으므로)한 필드 설정.
        vo.setStatus(memoryEventUnit.getStatus());
        vo.setService(memoryEventUnit.getService());
        vo.setEndpoint(memoryEventUnit.getEndpoint());
        
        // 3. 응답시간 설정.
        int responseTime = (int) (memoryEventUnit.getEndedDate() - monitorEvent.getStartedDate());
        if ( responseTime > 0 ) { //양수에 대해서만 set
            vo.setResponseTime(responseTime);
        }
        vo.setMinResponseTime(responseTime);
        vo.setAvgResponseTime(responseTime);
        vo.setMaxResponseTime(responseTime);
        
        // 4. 요청카운트 설정 1로.
        vo.setRequestCount(1L);
        
        // 5. 식별자 생성을 위한 처리
        long createdDate = getCreatedDate(memoryEventUnit.getEndedDate());
        vo.setCreatedDate(DateUtil.getDateFormat(createdDate, "yyyyMMddHHmmss"));

        int hashCode = vo.hashCode();        
        MemoryEventKey memoryEventKey = MemoryEventKeyAssembler.create(hashCode, createdDate);
        vo.setMemoryEventKey(memoryEventKey);
        vo.setId(hashCode);
        return vo;
        
    }
    
    /**
     * 
     * @param curEvent  현재 측정된 이벤트. 메모리에 쌓아놓는 중간단계의 값.
     * @param persitantEvent  이미 누적되어 있는 이벤트. 현재 이벤트의 값이 이곳에 반영된다.
     */
    public static void measure(MemoryEventStatistics curEvent, MemoryEventStatistics persitantEvent) {
        if (curEvent == null) {
            throw new NullPointerException("MemoryEventStatistics(curEvent) is null.");
        }
        if (persitantEvent == null) {
            throw new NullPointerException("MemoryEventStatistics(persitantEvent) is null.");
        }
        
        // 1. 현재 재는 이벤트의 응답 시간이 유효한지 확인.
        if (curEvent.getResponseTime() < 0) {
            throw new IllegalStateException("ResponseTime is negative. " + curEvent.getResponseTime());
        }
        
        // 2. 요청카운트 증가.
        long requestCount = persitantEvent.getRequestCount() + curEvent.getRequestCount();
        persitantEvent.setRequestCount(requestCount);

        // 3. 최소, 평균, 최대 응답시간 비교 및 업데이트.
        if (persitantEvent.getMinResponseTime() > curEvent.getResponseTime()) {
            persitantEvent.setMinResponseTime(curEvent.getResponseTime());
        }
        
        int avgResponseTime = requestCount == 0
                ? (persitantEvent.getAvgResponseTime() + curEvent.getResponseTime()) / 2
                : (int) ((persitantEvent.getAvgResponseTime() * (requestCount - curEvent.getRequestCount())
                        + (long) curEvent.getResponseTime() * curEvent.getRequestCount()) / requestCount);
        persitantEvent.setAvgResponseTime(avgResponseTime);
        
        if (persitantEvent.getMaxResponseTime() < curEvent.getResponseTime()) {
            persitantEvent.setMaxResponseTime(curEvent.getResponseTime());
        }
        
    }
    
}
