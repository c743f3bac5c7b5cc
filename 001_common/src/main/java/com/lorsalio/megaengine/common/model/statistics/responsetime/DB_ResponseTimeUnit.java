/*
 * Serializable value for one response-time bucket: an event id, a time-unit bucket and the number
 * of requests in it. Identity is the pair of id and timeUnit, so equals and hashCode ignore
 * requestCount. Two buckets with different counts therefore match as the same key.
 */
package com.lorsalio.megaengine.common.model.statistics.responsetime;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DB_ResponseTimeUnit implements Serializable {
    
    private static final long serialVersionUID = 6272235205983082397L;
    
    private Integer id;                 // eventId
    private Integer timeUnit;           // 응답시간 단위
    private Long requestCount;          // 요청 횟수
    
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(Integer timeUnit) {
        this.timeUnit = timeUnit;
    }

    public Long getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(Long requestCount) {
        this.requestCount = requestCount;
    }

    /**
     * Hashes id and timeUnit only, consistent with equals; changing either while the object sits
     * in a hash collection makes it unfindable.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
        .append(this.id)
        .append(this.getTimeUnit())
        .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Any subclass instance passes this check, so Lv1 and Lv2 objects with the same id and
        // timeUnit compare equal.
        if (!(obj instanceof DB_ResponseTimeUnit)) {
            return false;
        }

        DB_ResponseTimeUnit castingObj = (DB_ResponseTimeUnit) obj;

        return new EqualsBuilder().append(this.id, castingObj.id)
                .append(this.getTimeUnit(), castingObj.getTimeUnit())
                .isEquals();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getSimpleName()).append(" [");
        sb.append("id=").append(this.id);
        sb.append(",timeUnit=").append(this.getTimeUnit());
        sb.append(",requestCount=").append(this.requestCount);
        sb.append("]");
        return sb.toString();
    }

}
