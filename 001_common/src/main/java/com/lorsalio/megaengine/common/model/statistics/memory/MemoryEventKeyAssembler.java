/*
 * Builds MemoryEventKey values from a hash code and a created date.
 */
package com.lorsalio.megaengine.common.model.statistics.memory;

public class MemoryEventKeyAssembler
{
    /**
     * It returns a new key for each call.
     */
    public static MemoryEventKey create(int memoryEventHashCode, long createdDate)
    {
        MemoryEventKey vo = new MemoryEventKey();

        vo.setMemoryEventHashCode(memoryEventHashCode);
        vo.setCreatedDate(createdDate);

        return vo;
    }
}
