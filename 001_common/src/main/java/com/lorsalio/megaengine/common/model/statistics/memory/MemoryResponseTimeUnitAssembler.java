/*
 * Turns one MemoryEventStatistics into a MemoryResponseTimeUnit bucket and merges such buckets.
 * create copies the statistics id and files the event under the whole-second bucket of its
 * response time, capped at ResponseTimeUnit.maxTimeUnitValue, with a count of one. measure then
 * adds a current bucket's count into an accumulated one.
 */
package com.lorsalio.megaengine.common.model.statistics.memory;

import com.lorsalio.megaengine.common.model.statistics.responsetime.ResponseTimeUnit;

public class MemoryResponseTimeUnitAssembler {

    /**
     * 
     * @param memoryEventStatistics 생성한 이벤트 통계로부터 응답시간 단위를 생성한다.
     */
    public static MemoryResponseTimeUnit create(MemoryEventStatistics memoryEventStatistics) {
        if (memoryEventStatistics == null) {
            throw new NullPointerException("MemoryEventStatistics is null.");

        }
        
        MemoryResponseTimeUnit vo = new MemoryResponseTimeUnit();
        vo.setId(memoryEventStatistics.getId());
        int timeUnit = getTimeUnit(memoryEventStatistics);
        vo.setTimeUnit(timeUnit);
        // Each new unit stands for a single request; its count grows only when measure adds it
        // into an accumulated unit.
        vo.setRequestCount(1L);
        
        return vo;
    }
    
    private static int getTimeUnit(MemoryEventStatistics memoryEventStatistics) {
        if (memoryEventStatistics == null) {
            throw new NullPointerException("MemoryEventStatistics is null.");
        }
        
        // 응답시간(ms)을 초 단위로 환산
        int timeUnit = memoryEventStatistics.getResponseTime() / 1000;
        // Integer division truncates, so 999 ms lands in bucket 0 and 1999 ms in bucket 1. 61000
        // ms gives 61, which is folded into 60, so every response of 60000 ms or more ends up in
        // bucket 60.
        if (ResponseTimeUnit.maxTimeUnitValue < timeUnit) {
            return ResponseTimeUnit.maxTimeUnitValue;
        } else {
            return timeUnit;
        }
    }
    
    /**
     * 
     * @param curResponseTimeUnit 현재 측정된 응답시간 단위. 메모리에서 만들어진 값.
     * @param persistantResponseTimeUnit 이미 누적되어 있는 응답시간 단위.
     */
    public static void measure(MemoryResponseTimeUnit curResponseTimeUnit, MemoryResponseTimeUnit persistantResponseTimeUnit) {
        if (curResponseTimeUnit == null) {
            throw new NullPointerException("curResponseTimeUnit(MemoryEventStatistics) is null.");
        }
        if (persistantResponseTimeUnit == null) {
            throw new NullPointerException("persistantResponseTimeUnit(MemoryEventStatistics) is null.");
        }
        
        // 1. 요청카운트 증가.
        long requestCount = persistantResponseTimeUnit.getRequestCount() + curResponseTimeUnit.getRequestCount();
        persistantResponseTimeUnit.setRequestCount(requestCount);
        
    }
    
}
