/*
 * Map key built from an int hash and a long time. Equality and hashing both use exactly these two
 * fields, so two keys built from the same pair always land on the same map entry.
 */
package com.lorsalio.megaengine.common.model.statistics.memory;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * MemoryEventReference 의 통계 맵 키. 통계 필드의 hashCode 와 생성 시각(분 단위 끝)으로 구분한다.
 */
public class MemoryEventKey
{
    private int memoryEventHashCode;
    /**
     * Both fields take part in hashCode, so changing either one with a setter while the key sits
     * in a hash map moves it away from the bucket it was stored under, and lookups then miss it.
     */
    private long createdDate;

    public int getMemoryEventHashCode()
    {
        return memoryEventHashCode;
    }

    public void setMemoryEventHashCode(int memoryEventHashCode)
    {
        this.memoryEventHashCode = memoryEventHashCode;
    }

    public long getCreatedDate()
    {
        return createdDate;
    }

    public void setCreatedDate(long createdDate)
    {
        this.createdDate = createdDate;
    }

    public int hashCode()
    {
        // HashCodeBuilder starts at 17 and, for each value, multiplies by 37 and adds it, folding
        // the long as (int)(v ^ (v >>> 32)). For hash 5 and time 0: 17*37+5=634, then
        // 634*37+0=23458.
        return new HashCodeBuilder()
                .append(this.memoryEventHashCode)
                .append(this.createdDate)
                .toHashCode();
    }

    public boolean equals(Object obj)
    {
        // Because of instanceof, a null argument or any other type gives false before the cast
        // below.
        if (!(obj instanceof MemoryEventKey))
        {
            return false;
        }
        MemoryEventKey castingObj = (MemoryEventKey) obj;
        return new EqualsBuilder().append(this.memoryEventHashCode, castingObj.memoryEventHashCode)
                        .append(this.createdDate, castingObj.createdDate).isEquals();
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getSimpleName()).append(" [");
        sb.append("memoryEventHashCode=").append(memoryEventHashCode);
        sb.append(",createdDate=").append(createdDate);
        sb.append("]");
        return sb.toString();
    }
}
