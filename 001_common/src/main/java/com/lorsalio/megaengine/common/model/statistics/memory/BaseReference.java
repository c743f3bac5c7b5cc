/*
 * Holds a logger and timing counters for enqueue, dequeue and key listing. A subclass updates them
 * and later reads them for its log output. The individual setters are not synchronized; only
 * clearStatistics() locks on this object, so callers that need consistent values must hold that
 * lock themselves.
 */
package com.lorsalio.megaengine.common.model.statistics.memory;

import java.util.logging.Logger;

public abstract class BaseReference
{
    /**
     * It is null until a subclass calls setLogger(), so any logging before then passes null to
     * Log.
     */
    private Logger logger;

    /* 모니터링 지표들. 초기화 기능은 clearStatistics()로 관리 */
    private long enqueueCount = 0;
    /**
     * Times are in milliseconds and stored as int, while the two counts are long.
     */
    private int enqueueAvgElapsedTime = 0;
    private int enqueueMaxElapsedTime = 0;

    private long dequeueCount = 0;
    private int dequeueAvgElapsedTime = 0;
    private int dequeueMaxElapsedTime = 0;

    /**
     * It holds only the most recent key-listing time, not an average or a maximum.
     */
    private int getKeyElapsedTime = 0;

    protected void setLogger(Logger logger)
    {
        this.logger = logger;
    }

    protected Logger getLogger()
    {
        return this.logger;
    }

    public long getEnqueueCount()
    {
        return enqueueCount;
    }

    public void setEnqueueCount(long enqueueCount)
    {
        this.enqueueCount = enqueueCount;
    }

    public int getEnqueueAvgElapsedTime()
    {
        return enqueueAvgElapsedTime;
    }

    public void setEnqueueAvgElapsedTime(int enqueueAvgElapsedTime)
    {
        this.enqueueAvgElapsedTime = enqueueAvgElapsedTime;
    }

    public int getEnqueueMaxElapsedTime()
    {
        return enqueueMaxElapsedTime;
    }

    public void setEnqueueMaxElapsedTime(int enqueueMaxElapsedTime)
    {
        this.enqueueMaxElapsedTime = enqueueMaxElapsedTime;
    }

    public long getDequeueCount()
    {
        return dequeueCount;
    }

    public void setDequeueCount(long dequeueCount)
    {
        this.dequeueCount = dequeueCount;
    }

    public int getDequeueAvgElapsedTime()
    {
        return dequeueAvgElapsedTime;
    }

    public void setDequeueAvgElapsedTime(int dequeueAvgElapsedTime)
    {
        this.dequeueAvgElapsedTime = dequeueAvgElapsedTime;
    }

    public int getDequeueMaxElapsedTime()
    {
        return dequeueMaxElapsedTime;
    }

    public void setDequeueMaxElapsedTime(int dequeueMaxElapsedTime)
    {
        this.dequeueMaxElapsedTime = dequeueMaxElapsedTime;
    }

    /**
     * Resets all seven counters together while holding the lock on this object, so a reader
     * holding the same lock does not see a half-cleared set.
     */
    public synchronized void clearStatistics()
    {
        this.setEnqueueCount(0);
        this.setEnqueueAvgElapsedTime(0);
        this.setEnqueueMaxElapsedTime(0);
        this.setDequeueCount(0);
        this.setDequeueAvgElapsedTime(0);
        this.setDequeueMaxElapsedTime(0);
        this.setGetKeyElapsedTime(0);
    }

    public int getGetKeyElapsedTime()
    {
        return getKeyElapsedTime;
    }

    public void setGetKeyElapsedTime(int getKeyElapsedTime)
    {
        this.getKeyElapsedTime = getKeyElapsedTime;
    }
}
