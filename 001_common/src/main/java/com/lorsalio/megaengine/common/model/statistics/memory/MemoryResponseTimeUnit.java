/*
 * A DB_ResponseTimeUnit that exposes its time unit as an Integer key; getKey throws
 * NullPointerException when timeUnit is unset.
 */
package com.lorsalio.megaengine.common.model.statistics.memory;

import com.lorsalio.megaengine.common.model.statistics.responsetime.DB_ResponseTimeUnit;

public class MemoryResponseTimeUnit extends DB_ResponseTimeUnit {

	private static final long serialVersionUID = 6629593840676605964L;
	
	public Integer getKey() {
        return getTimeUnit().intValue();
    }

}
