/*
 * A base for statistics records that carries a response time, its MemoryEventKey and a
 * per-instance map of MemoryResponseTimeUnit entries used for counting by response time. Equality
 * and hashing cover only the eight inherited fields listed in hashCode(). That means two records
 * with different response times, keys or unit maps still compare equal.
 */
package com.lorsalio.megaengine.common.model.statistics.memory;

import com.lorsalio.megaengine.common.model.statistics.DB_EventStatistics;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * MemoryResponseTimeUnit을 가지고 있다가 응답 시간별 응답 건수 계산에 사용한다.
 *
 */
public abstract class AbstractMemoryEventStatistics extends DB_EventStatistics
{
    private static final long serialVersionUID = -5872586212113126594L;

    /**
     * Keyed by the Integer key of each MemoryResponseTimeUnit. The subclass fills it, and
     * getOnlyFields() empties it.
     */
    private ConcurrentHashMap<Integer, MemoryResponseTimeUnit>
            memoryResponseTimeUnitMap = new ConcurrentHashMap<Integer, MemoryResponseTimeUnit>();

    private int responseTime;
    private MemoryEventKey memoryEventKey;

    public int getResponseTime()
    {
        return responseTime;
    }

    public void setResponseTime(int responseTime)
    {
        this.responseTime = responseTime;
    }

    public MemoryEventKey getMemoryEventKey()
    {
        return memoryEventKey;
    }

    public void setMemoryEventKey(MemoryEventKey memoryEventKey)
    {
        this.memoryEventKey = memoryEventKey;
    }//setMemoryEventKey()

    protected ConcurrentHashMap<Integer, MemoryResponseTimeUnit> getMemoryResponseTimeUnitMap()
    {
        return memoryResponseTimeUnitMap;
    }

    /**
     * Built from the same eight fields that equals() compares, so equal objects produce equal hash
     * codes.
     */
    public int hashCode()
    {
        return new HashCodeBuilder()
                .append(this.getNode())
                .append(this.getServiceGroup())
                .append(this.getType())
                .append(this.getSubtype())
                .append(this.getStatus())
                .append(this.getService())
                .append(this.getEndpoint())
                .append(this.getCreatedDate())
                .toHashCode();
    }

    public boolean equals(Object obj)
    {
        // Only MemoryEventStatistics instances can be equal. Any other subclass of this class, and
        // null, yield false.
        if (!(obj instanceof MemoryEventStatistics))
        {
            return false;
        }
        MemoryEventStatistics castingObj = (MemoryEventStatistics) obj;
        return new EqualsBuilder().append(this.getNode(), castingObj.getNode())
                        .append(this.getServiceGroup(), castingObj.getServiceGroup())
                        .append(this.getType(), castingObj.getType())
                        .append(this.getSubtype(), castingObj.getSubtype())
                        .append(this.getStatus(), castingObj.getStatus())
                        .append(this.getService(), castingObj.getService())
                        .append(this.getEndpoint(), castingObj.getEndpoint())
                        .append(this.getCreatedDate(), castingObj.getCreatedDate()).isEquals();
    }

    /**
     * Adds only responseTime to the parent's text; the key and the unit map are not printed.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString()).append(" [");
        sb.append("responseTime:").append(this.getResponseTime());
        sb.append("]");
        return sb.toString();
    }
}
