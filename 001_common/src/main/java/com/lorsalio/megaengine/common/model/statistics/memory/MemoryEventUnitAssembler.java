/*
 * Builds a MemoryEventUnit from a MonitorEvent. The event id is always copied, while status and
 * service are copied only when the status is 'f' or 'e'. The ended date is copied only when
 * positive and the endpoint path only when non-empty, so the other fields keep whatever a new unit
 * starts with.
 */
package com.lorsalio.megaengine.common.model.statistics.memory;

import com.lorsalio.megaengine.common.monitor.MonitorEvent;

public class MemoryEventUnitAssembler {
    
    public static MemoryEventUnit create(MonitorEvent monitorEvent) {
        if (monitorEvent == null) {
            throw new NullPointerException("MonitorEvent is null.");
        }

        MemoryEventUnit vo = new MemoryEventUnit();
        
        // 1. PK 필드 설정.
        vo.setId(monitorEvent.getId()); //이 이벤트의 id를 받는다.
        
        // 2. Nullable 필드 설정.
        // 처음 생성시엔 start이므로 status가 f & e일때만 설정.
        if (availableSetField(monitorEvent)) {
            vo.setStatus(monitorEvent.getStatus());
        }
        
        // For an 'f' or 'e' event, a null or empty service is rejected with NullPointerException,
        // so a unit with a status always carries a service.
        if (availableSetField(monitorEvent)) {
            if (monitorEvent.getService() == null || monitorEvent.getService().length() <= 0) {
                throw new NullPointerException("Service is null in MonitorEvent.");
            }
            vo.setService(monitorEvent.getService());
        }
        
        // 3. 종료시각 및 endpoint 설정.
        if (monitorEvent.getEndedDate() > 0) {
            vo.setEndedDate(monitorEvent.getEndedDate());
        }
        if (monitorEvent.getEndpointPath() != null && monitorEvent.getEndpointPath().length() > 0) {
            vo.setEndpoint(monitorEvent.getEndpointPath());
        }
        
        return vo;
    }
    
    /**
     * Returns true only for status 'f' or 'e'; any other status leaves both status and service
     * unset.
     */
    private static boolean availableSetField(MonitorEvent monitorEvent) {
        // 처음 생성시엔 start이므로 status가 f & e일때만 설정.
        if (monitorEvent.getStatus() == 'f' || monitorEvent.getStatus() == 'e') {
            return true;
        }
        return false;
    }
    
}
