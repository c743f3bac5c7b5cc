/*
 * Tracks monitor events in memory until each request is complete, and turns each finished one into
 * a statistics record. Each event is checked by available(), which refuses it when either map is
 * over its configured limit. The first unit for a key is stored by putMemoryEventUnit. When a
 * later unit arrives with the same key, createCompletedStatisticsEvent merges it into the stored
 * unit field by field. When the arriving event's type is 's' or 'i', it builds the statistics and
 * drops the unit from the unit map. Both maps are per instance and are reached by subclasses only
 * through the protected getters.
 */
package com.lorsalio.megaengine.common.model.statistics.memory;

import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.string.FormatUtil;

import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * 1.maxEventQueueSize or maxEventUnitQueueSize를 넘지 않게 enqueue
 * 2.요청 전문의 시작부터 끝까지 처리한 상태(MonitorEvent.status)가 하나 이상 있으면 성공
 *
 */
public abstract class AbstractMemoryEventReference extends BaseReference
{
    /**
     * Completed statistics, grouped by MemoryEventKey; entries are removed by the subclass when
     * they are drained.
     */
    private ConcurrentHashMap<MemoryEventKey, MemoryEventStatistics>
            memoryEventMap = new ConcurrentHashMap<MemoryEventKey, MemoryEventStatistics>();
    /**
     * Units that are still open, keyed by MemoryEventUnit.getKey(); an entry lives here from its
     * first event until the event that completes it.
     */
    private ConcurrentHashMap<String, MemoryEventUnit>
            memoryEventUnitMap = new ConcurrentHashMap<String, MemoryEventUnit>();
    /**
     * Loaded once when the class initializes, from the setting named maxEventQueueSize, with 50000
     * passed as the default; it is shared by every instance.
     */
    private static int memoryEventMaxQueueSize =
            MegawareConstant.getIntValue("maxEventQueueSize", 50000);
    private static int memoryEventUnitMaxQueueSize =
            MegawareConstant.getIntValue("maxEventUnitQueueSize", 500000);

    /**
     * Gatekeeper for enqueueing. It returns false for a null event, or when a map already holds
     * more entries than its limit; in those cases it also logs the limit and the free heap.
     */
    public boolean available(MonitorEvent monitorEvent)
    {
        if (monitorEvent == null)
        {
            return false;
        }

        // The test is strictly greater-than, so a map may reach limit+1 entries: with 50000, a
        // size of 50000 still passes and 50001 is refused.
        if (getMemoryEventMap().size() > memoryEventMaxQueueSize)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("MemoryEventMaxQueueSize is over. ");
            sb.append("MemoryEventMaxQueueSize=").append(memoryEventMaxQueueSize);
            sb.append("JVM Heap free size=")
                    .append(FormatUtil.parseByteFormat(Runtime.getRuntime().freeMemory()));

            Log.severe(getLogger(), getClass(), sb.toString());

            return false;
        }

        if (getMemoryEventUnitMap().size() > memoryEventUnitMaxQueueSize)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("MemoryEventUnitMaxQueueSize is over. ");
            sb.append("MemoryEventUnitMaxQueueSize=").append(memoryEventUnitMaxQueueSize);
            sb.append("JVM Heap free size=")
                    .append(FormatUtil.parseByteFormat(Runtime.getRuntime().freeMemory()));

            Log.severe(getLogger(), getClass(), sb.toString());

            return false;
        }

        return true;
    }

    protected ConcurrentHashMap<MemoryEventKey, MemoryEventStatistics> getMemoryEventMap()
    {
        return memoryEventMap;
    }

    protected ConcurrentHashMap<String, MemoryEventUnit> getMemoryEventUnitMap()
    {
        return memoryEventUnitMap;
    }

    /**
     * Records the event's status on the unit before storing it. If the unit's key is null, the
     * status is still added but the unit is not kept, so later events cannot pair with it.
     */
    protected void putMemoryEventUnit(MemoryEventUnit memoryEventUnit, MonitorEvent monitorEvent)
    {
        if (memoryEventUnit == null)
        {
            throw new NullPointerException("MemoryEventUnit is null.");
        }

        if (monitorEvent == null)
        {
            throw new NullPointerException("MonitorEvent is null.");
        }

        memoryEventUnit.addStatus(monitorEvent.getStatus());

        String key = memoryEventUnit.getKey();

        if (key != null)
        {
            getMemoryEventUnitMap().put(key, memoryEventUnit);
        }
    }

    /**
     * Looks up the stored unit that shares this unit's key; it returns null both when the key is
     * null and when nothing is stored yet.
     */
    protected MemoryEventUnit getMemoryEventUnit(MemoryEventUnit memoryEventUnit)
    {
        if (memoryEventUnit == null)
        {
            throw new NullPointerException("MemoryEventUnit is null.");
        }

        String key = memoryEventUnit.getKey();

        if (key == null)
        {
            return null;
        }

        ConcurrentHashMap<String, MemoryEventUnit> memoryEventUnitMap = getMemoryEventUnitMap();

        return memoryEventUnitMap.get(key);
    }

    /**
     * Returns the statistics when the event type is 's' or 'i' and the stored unit has at least
     * one status; otherwise it returns null and leaves the merged unit in the map.
     */
    protected MemoryEventStatistics createCompletedStatisticsEvent(
            MemoryEventUnit curEventUnit, MemoryEventUnit memoryEventUnit, MonitorEvent monitorEvent)
    {
        if (curEventUnit == null)
        {
            throw new NullPointerException("MemoryEventUnit(curEventUnit) is null.");
        }

        if (memoryEventUnit == null)
        {
            throw new NullPointerException("MemoryEventUnit(persistantEventUnit) is null.");
        }

        if (monitorEvent == null)
        {
            throw new NullPointerException("MonitorEvent is null.");
        }

        if (isCompletedServiceEvent(memoryEventUnit, monitorEvent) ||
                isCompletedInvokeEvent(memoryEventUnit, monitorEvent))
        {
            // The merge runs before the assembler, so the statistics see the new status, service,
            // endpoint and end date.
            setMemoryEventUnit(curEventUnit, memoryEventUnit, monitorEvent);

            MemoryEventStatistics completedEvent =
                    MemoryEventStatisticsAssembler.create(monitorEvent, memoryEventUnit);

            // Removing the unit lets the next event with the same key start a new pairing instead
            // of merging into a finished one.
            getMemoryEventUnitMap().remove(memoryEventUnit.getKey());

            return completedEvent;
        }

        setMemoryEventUnit(curEventUnit, memoryEventUnit, monitorEvent);

        return null;
    }//createCompletedStatisticsEvent()

    private void setMemoryEventUnit(
            MemoryEventUnit curEventUnit, MemoryEventUnit persistantEventUnit,
            MonitorEvent monitorEvent)
    {
        setStatus(persistantEventUnit, monitorEvent.getStatus());
        setService(curEventUnit, persistantEventUnit);
        setEndpoint(curEventUnit, persistantEventUnit);
        setEndDate(curEventUnit, persistantEventUnit);
    }

    private boolean isCompletedServiceEvent(
            MemoryEventUnit memoryEventUnit, MonitorEvent monitorEvent)
    {
        if (monitorEvent.getType() == 's' &&
                memoryEventUnit.getStatusList().size() >= 1)
        {
            return true;
        }

        return false;
    }

    private boolean isCompletedInvokeEvent(
            MemoryEventUnit memoryEventUnit, MonitorEvent monitorEvent)
    {
        if (monitorEvent.getType() == 'i' &&
                memoryEventUnit.getStatusList().size() >= 1)
        {
            return true;
        }

        return false;
    }

    /**
     * Only a positive end date from the incoming unit replaces the stored one; 0 or a negative
     * value leaves it unchanged.
     */
    private void setEndDate(MemoryEventUnit memoryEventUnit, MemoryEventUnit persistantEventUnit)
    {
        if (memoryEventUnit.getEndedDate() > 0)
        {
            persistantEventUnit.setEndedDate(memoryEventUnit.getEndedDate());
        }
    }

    /**
     * A null or empty service on the incoming unit never clears the stored service.
     */
    private void setService(MemoryEventUnit memoryEventUnit, MemoryEventUnit persistantEventUnit)
    {
        if (memoryEventUnit.getService() != null && memoryEventUnit.getService().length() > 0)
        {
            persistantEventUnit.setService(memoryEventUnit.getService());
        }
    }

    /**
     * The incoming unit itself is changed: a blank endpoint becomes "/anonymous". The stored unit
     * takes that value only when its own endpoint is blank. So a stored "/orders" stays when
     * "/anonymous" arrives, but is replaced when "/items" arrives.
     */
    private void setEndpoint(MemoryEventUnit memoryEventUnit, MemoryEventUnit persistantEventUnit)
    {
        if (memoryEventUnit.getEndpoint() == null ||
                memoryEventUnit.getEndpoint().length() == 0)
        {
            memoryEventUnit.setEndpoint("/anonymous");
        }

        if (persistantEventUnit.getEndpoint() == null ||
                persistantEventUnit.getEndpoint().length() == 0)
        {
            persistantEventUnit.setEndpoint(memoryEventUnit.getEndpoint());
        }
        else
        {
            if (!memoryEventUnit.getEndpoint().equals("/anonymous"))
            {
                persistantEventUnit.setEndpoint(memoryEventUnit.getEndpoint());
            }
        }
    }

    /**
     * Every status is added to the list. Only 'f' or 'e' replaces the unit's single status, so
     * other values never overwrite it.
     */
    private void setStatus(MemoryEventUnit persistantEventUnit, char status)
    {
        persistantEventUnit.addStatus(status);

        if (status == 'f' ||
                status == 'e')
        {
            persistantEventUnit.setStatus(status);
        }
    }//setStatus()
}
