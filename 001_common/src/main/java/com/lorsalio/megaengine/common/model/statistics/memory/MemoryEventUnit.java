/*
 * Mutable holder that gathers data for one request id. It keeps a single status plus a growing
 * list of statuses, and getKey returns the id, so the unit can be stored in a map under that id.
 */
package com.lorsalio.megaengine.common.model.statistics.memory;

import java.util.ArrayList;
import java.util.List;

/**
 * 한 요청(id)의 이벤트들이 모두 모일 때까지 보관하는 중간 객체.
 * statusList 에는 들어온 이벤트의 상태가 차례로 쌓인다.
 */
public class MemoryEventUnit
{
    private String id;
    private char status;
    private String service;
    private String endpoint;
    private long endedDate;
    /**
     * Created empty with the object, so statusList is never null and addStatus needs no setup
     * beforehand.
     */
    private List<Character> statusList = new ArrayList<Character>();

    /**
     * 이벤트 id 가 곧 키이다.
     */
    public String getKey()
    {
        return id;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public char getStatus()
    {
        return status;
    }

    public void setStatus(char status)
    {
        this.status = status;
    }

    public String getService()
    {
        return service;
    }

    public void setService(String service)
    {
        this.service = service;
    }

    public String getEndpoint()
    {
        return endpoint;
    }

    public void setEndpoint(String endpoint)
    {
        this.endpoint = endpoint;
    }

    public long getEndedDate()
    {
        return endedDate;
    }

    public void setEndedDate(long endedDate)
    {
        this.endedDate = endedDate;
    }

    /**
     * Returns the live list, not a copy, so any change a caller makes to it changes this unit as
     * well.
     */
    public List<Character> getStatusList()
    {
        return statusList;
    }

    /**
     * Boxes the char into the list and leaves the single status field untouched. Callers that want
     * both to change must call setStatus as well.
     */
    public void addStatus(char status)
    {
        statusList.add(status);
    }

    /**
     * statusList prints through List.toString, for example "[A, B]" after two calls to addStatus.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getSimpleName()).append(" [");
        sb.append("id=").append(id);
        sb.append(",status=").append(status);
        sb.append(",statusList=").append(statusList);
        sb.append(",service=").append(service);
        sb.append(",endpoint=").append(endpoint);
        sb.append(",endedDate=").append(endedDate);
        sb.append("]");
        return sb.toString();
    }
}
