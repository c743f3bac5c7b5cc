/*
 * Holds one aggregated statistic and the response-time units gathered for it.
 */
package com.lorsalio.megaengine.common.model.statistics.memory;

import java.util.Collection;

/**
 * MemoryResponseTimeUnit을 가지고 있다가 응답 시간별 응답 건수 계산에 사용한다.
 *
 */
public class MemoryEventStatistics extends AbstractMemoryEventStatistics
{
    private static final long serialVersionUID = -4614172190396066069L;

    /**
     * The first unit for a response-time key is stored as given. Each later unit with that key is
     * merged into the stored one by MemoryResponseTimeUnitAssembler.measure.
     */
    public void enqueueMemoryResponseTimeUnit(MemoryResponseTimeUnit curResponseTimeUnit)
    {
        if (curResponseTimeUnit == null)
        {
            throw new NullPointerException("MemoryResponseTimeUnit is null.");
        }

        MemoryResponseTimeUnit persistantResponseTimeUnit =
                this.getMemoryResponseTimeUnitMap().get(curResponseTimeUnit.getKey());

        if (persistantResponseTimeUnit == null)
        {
            this.getMemoryResponseTimeUnitMap().put(curResponseTimeUnit.getKey(), curResponseTimeUnit);
        }
        else
        {
            MemoryResponseTimeUnitAssembler.measure(
                    curResponseTimeUnit, persistantResponseTimeUnit);
        }
    }//enqueueMemoryResponseTimeUnit()

    /**
     * Returns the map's live values view, so later enqueues show up in it rather than in a copy.
     */
    public Collection<MemoryResponseTimeUnit> getMemoryResponseTimeUnitCollection()
    {
        return this.getMemoryResponseTimeUnitMap().values();
    }

    /**
     * Clears the units on this very object and returns it, so every other holder of this record
     * also loses its units.
     */
    public MemoryEventStatistics getOnlyFields()
    {
        this.getMemoryResponseTimeUnitMap().clear();

        return this;
    }
}
