/*
 * Runs the event-to-statistics pipeline as one shared instance. enqueue() checks capacity and
 * builds a unit from the monitor event. The unit is paired with any stored unit of the same key,
 * and a completed result is merged into the statistics map under its MemoryEventKey.
 * getLv1DataToWrite() drains that map one key at a time and logs, then resets, the timing
 * counters. The public mutating methods synchronize on the instance, so enqueue, dequeue and
 * getKeys never overlap.
 */
package com.lorsalio.megaengine.common.model.statistics.memory;

import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class MemoryEventReference extends AbstractMemoryEventReference
{
    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance() is the
     * only way in.
     */
    private static MemoryEventReference instance = new MemoryEventReference();

    /**
     * The pause between dequeues while draining, in milliseconds.
     */
    private static long sleepTimeMillis = 5;

    private MemoryEventReference()
    {
        this.setLogger(LoggerFactory.getLogger(this.getClass()));
    }

    public static MemoryEventReference getInstance()
    {
        return instance;
    }

    public synchronized void enqueue(MonitorEvent monitorEvent)
    {
        // Capacity is checked before the unit is built, so refused events cost nothing further.
        if (this.available(monitorEvent))
        {
            MemoryEventUnit curEventUnit = MemoryEventUnitAssembler.create(monitorEvent);

            if (curEventUnit != null)
            {
                validate(curEventUnit, monitorEvent);
            }
        }
    }//enqueue()

    /**
     * Any exception is logged and swallowed here, so one bad event does not propagate to the
     * enqueue caller.
     */
    private synchronized void validate(MemoryEventUnit curEventUnit, MonitorEvent monitorEvent)
    {
        try
        {
            // Taken before the lookup, so the enqueue time recorded by calculate covers the
            // pairing as well as the merge.
            long currentTimeMillis = System.currentTimeMillis();

            MemoryEventUnit persistantEventUnit = this.getMemoryEventUnit(curEventUnit);

            if (persistantEventUnit == null)
            {
                putMemoryEventUnit(curEventUnit, monitorEvent);
            }
            else //persistantEventUnit != null
            {
                MemoryEventStatistics completedEvent =
                    createCompletedStatisticsEvent(curEventUnit, persistantEventUnit, monitorEvent);

                if (completedEvent != null)
                {
                    calculate(completedEvent, currentTimeMillis);
                }
            }
        }
        catch (Exception ex)
        {
            Log.severe(this.getLogger(), this.getClass(), "Error in validate.", ex);
        }
    }

    /**
     * The first completed event for a key becomes the stored record. Later ones are folded into
     * that record by measure(), and their response-time unit is added to it.
     */
    private void calculate(MemoryEventStatistics completedEvent, long currentTimeMillis) throws Exception
    {
        MemoryResponseTimeUnit curResponseTimeUnit =
            MemoryResponseTimeUnitAssembler.create(completedEvent);

        MemoryEventStatistics persistantEvent =
            this.getMemoryEventMap().get(completedEvent.getMemoryEventKey());

        if (persistantEvent == null)
        {
            this.getMemoryEventMap().put(completedEvent.getMemoryEventKey(), completedEvent);

            completedEvent.enqueueMemoryResponseTimeUnit(curResponseTimeUnit);
        }
        else
        {
            MemoryEventStatisticsAssembler.measure(completedEvent, persistantEvent);

            persistantEvent.enqueueMemoryResponseTimeUnit(curResponseTimeUnit);
        }

        int elapsedTime = (int) (System.currentTimeMillis() - currentTimeMillis);

        this.setEnqueueCount(this.getEnqueueCount() + 1);

        // This is not a running mean: each sample pulls the value halfway toward itself. For
        // example, a stored 10 and an elapsed 30 give (10+30)/2 = 20.
        this.setEnqueueAvgElapsedTime((this.getEnqueueAvgElapsedTime() + elapsedTime) / 2);

        if (this.getEnqueueMaxElapsedTime() < elapsedTime)
        {
            this.setEnqueueMaxElapsedTime(elapsedTime);
        }
    }//calculate()

    /**
     * Removes and returns the record for the key. A null key or a missing entry throws instead of
     * returning null.
     */
    public synchronized MemoryEventStatistics dequeue(MemoryEventKey key)
    {
        long currentTimeMillis = System.currentTimeMillis();

        if (key == null)
        {
            throw new NullPointerException("MemoryEventKey is null.");
        }

        MemoryEventStatistics persitantEvent = this.getMemoryEventMap().get(key);

        if (persitantEvent == null)
        {
            throw new IllegalStateException("persitantEvent(MemoryEventStatistics) is null.");
        }

        this.getMemoryEventMap().remove(key);

        int elapsedTime = (int) (System.currentTimeMillis() - currentTimeMillis);

        this.setDequeueCount(this.getDequeueCount() + 1);

        this.setDequeueAvgElapsedTime((this.getDequeueAvgElapsedTime() + elapsedTime) / 2);

        if (this.getDequeueMaxElapsedTime() < elapsedTime)
        {
            this.setDequeueMaxElapsedTime(elapsedTime);
        }

        return persitantEvent;
    }//dequeue()

    public synchronized List<MemoryEventKey> getKeys()
    {
        long currentTimeMillis = System.currentTimeMillis();

        // Copies the keys so the caller can iterate while other threads keep adding to the map.
        List<MemoryEventKey> list = new ArrayList<MemoryEventKey>(this.getMemoryEventMap().keySet());

        int elapsedTime = (int) (System.currentTimeMillis() - currentTimeMillis);

        this.setGetKeyElapsedTime(elapsedTime);

        return list;
    }//getKeys()

    /**
     * 쌓인 MemoryEventStatistics를 모두 꺼내 반환하고, 처리 시간 지표를 로그로 남긴 뒤 초기화한다.
     */
    public List<MemoryEventStatistics> getLv1DataToWrite()
    {
        long currentTimeMillis = System.currentTimeMillis();

        List<MemoryEventStatistics> list = new ArrayList<MemoryEventStatistics>();
        List<MemoryEventKey> keys = this.getKeys();

        // This counts keys from the snapshot, so it can exceed the number of records returned when
        // the loop stops early.
        int memoryEventStatisticsSize = keys.size();

        if (keys != null && keys.size() > 0)
        {
            for (MemoryEventKey key : keys)
            {
                try
                {
                    MemoryEventStatistics memoryEventStatistics = this.dequeue(key);

                    if (memoryEventStatistics == null)
                    {
                        throw new NullPointerException("MemoryEventStatistics is null.");
                    }

                    list.add(memoryEventStatistics);

                    Thread.sleep(sleepTimeMillis);
                }
                catch (Exception ex)
                {
                    Log.severe(this.getLogger(), this.getClass(), "Error in getLv1DataToWrite.", ex);
                    // The first failure stops the drain; the keys that were not reached stay in
                    // the map for a later call.
                    break;
                }
            }
        }

        long elapsedTime = System.currentTimeMillis() - currentTimeMillis;

        synchronized (this)
        {
        if (memoryEventStatisticsSize > 0)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("getLv1DataToWrite. [");
            sb.append("memoryEventStatisticsSize=").append(memoryEventStatisticsSize);
            sb.append(",elapsedTime=").append(elapsedTime);
            sb.append(",getKeyElapsedTime=").append(this.getGetKeyElapsedTime());
            sb.append(",enqueueCount=").append(this.getEnqueueCount());
            sb.append(",enqueueAvgElapsedTime=").append(this.getEnqueueAvgElapsedTime());
            sb.append(",enqueueMaxElapsedTime=").append(this.getEnqueueMaxElapsedTime());
            sb.append(",dequeueCount=").append(this.getDequeueCount());
            sb.append(",dequeueAvgElapsedTime=").append(this.getDequeueAvgElapsedTime());
            sb.append(",dequeueMaxElapsedTime=").append(this.getDequeueMaxElapsedTime());
            sb.append("]");

            // All counters within their limits (averages ≤50, maxima ≤500) lead to a warning only
            // if one exceeds 10 or 100. For example, an enqueue average of 20 warns, while an
            // enqueue max of 600 is logged as severe.
            if (this.getEnqueueAvgElapsedTime() <= 50 &&
                this.getDequeueAvgElapsedTime() <= 50 &&
                this.getEnqueueMaxElapsedTime() <= 500 &&
                this.getDequeueMaxElapsedTime() <= 500 &&
                this.getGetKeyElapsedTime() <= 500)
            {
                if (this.getEnqueueAvgElapsedTime() > 10 ||
                    this.getDequeueAvgElapsedTime() > 10 ||
                    this.getEnqueueMaxElapsedTime() > 100 ||
                    this.getDequeueMaxElapsedTime() > 100 ||
                    this.getGetKeyElapsedTime() > 100)
                {
                    Log.warn(this.getLogger(), this.getClass(), sb.toString());
                }
            }
            else
            {
                Log.severe(this.getLogger(), this.getClass(), sb.toString());
            }

            // Counters reset only when there was something to drain, so idle periods keep adding
            // to the same figures.
            this.clearStatistics();
        }
        }

        return list;
    }

    /**
     * Not synchronized; the map's size may change right after it is read.
     */
    public int size()
    {
        return this.getMemoryEventMap().size();
    }
}
