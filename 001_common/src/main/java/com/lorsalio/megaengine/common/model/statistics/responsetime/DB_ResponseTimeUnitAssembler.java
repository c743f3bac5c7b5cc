/*
 * Converts in-memory response-time buckets into level-one rows and builds key-only objects for the
 * three levels. The list-producing create walks the statistics' bucket collection and tags every
 * row with the statistics id. The createPkForLv1 to Lv3 methods copy id and timeUnit into a level
 * subclass, and sum adds one unit's request count into another's.
 */
package com.lorsalio.megaengine.common.model.statistics.responsetime;

import com.lorsalio.megaengine.common.model.statistics.memory.MemoryEventStatistics;
import com.lorsalio.megaengine.common.model.statistics.memory.MemoryResponseTimeUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DB_ResponseTimeUnitAssembler {

    /**
     * The id comes from the caller rather than from the unit, so the caller decides which event
     * the row belongs to.
     */
    public static DB_ResponseTimeUnitLv1 create(int id, MemoryResponseTimeUnit memoryResponseTimeUnit) {
        if (memoryResponseTimeUnit == null) {
            throw new NullPointerException("MemoryResponseTimeUnit is null.");
        }
        
        DB_ResponseTimeUnitLv1 vo = new DB_ResponseTimeUnitLv1();
        
        vo.setId(id);
        vo.setTimeUnit(memoryResponseTimeUnit.getTimeUnit());
        vo.setRequestCount(memoryResponseTimeUnit.getRequestCount());
        
        return vo;
    }
    
    public static List<DB_ResponseTimeUnitLv1> create(MemoryEventStatistics memoryEventStatistics) {
        if (memoryEventStatistics == null) {
            throw new NullPointerException("MemoryEventStatistics is null.");
        }

        // The list stays null, not empty, when the collection is null or empty, so callers must
        // check for null.
        List<DB_ResponseTimeUnitLv1> list = null;
        
        Collection<MemoryResponseTimeUnit> collection = memoryEventStatistics.getMemoryResponseTimeUnitCollection();
        if (collection != null && collection.size() > 0) {
            list = new ArrayList<DB_ResponseTimeUnitLv1>();
            
            for (MemoryResponseTimeUnit memoryResponseTimeUnit : collection) {
                int id = memoryEventStatistics.getId();
                DB_ResponseTimeUnitLv1 vo = create(id, memoryResponseTimeUnit);
                list.add(vo);
                
            }
        }
        
        return list;
    }
    
    /**
     * requestCount is left unset; the result carries just the two fields that equals and hashCode
     * use.
     */
    public static DB_ResponseTimeUnitLv1 createPkForLv1(DB_ResponseTimeUnit param) {
        DB_ResponseTimeUnitLv1 vo = new DB_ResponseTimeUnitLv1();
        vo.setId(param.getId());
        vo.setTimeUnit(param.getTimeUnit());
        
        return vo;
    }
    
    public static DB_ResponseTimeUnitLv2 createPkForLv2(DB_ResponseTimeUnit param) {
        DB_ResponseTimeUnitLv2 vo = new DB_ResponseTimeUnitLv2();
        vo.setId(param.getId());
        vo.setTimeUnit(param.getTimeUnit());
        
        return vo;
    }
    
    public static DB_ResponseTimeUnitLv3 createPkForLv3(DB_ResponseTimeUnit param) {
        DB_ResponseTimeUnitLv3 vo = new DB_ResponseTimeUnitLv3();
        vo.setId(param.getId());
        vo.setTimeUnit(param.getTimeUnit());
        
        return vo;
    }
    
    /**
     * Sets the target's count to target plus source, e.g. 3 and 2 give 5. The source is unchanged,
     * and a null count on either side throws NullPointerException on unboxing.
     */
    public static void sum(DB_ResponseTimeUnit source, DB_ResponseTimeUnit target) {
        if (source == null) {
            throw new NullPointerException("source(DB_ResponseTimeUnit) is null.");
        }
        if (target == null) {
            throw new NullPointerException("target(DB_ResponseTimeUnit) is null.");
        }
        
        // 요청카운트 증가.
        long requestCount = target.getRequestCount() + source.getRequestCount();
        target.setRequestCount(requestCount);
        
    }
}
