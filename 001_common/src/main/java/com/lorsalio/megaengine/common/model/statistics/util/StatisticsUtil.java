/*
 * Maps an interval to level 1, 2 or 3, with 1800000 and 3600000 (30 minutes and one hour in
 * milliseconds) as the inclusive upper bounds.
 */
package com.lorsalio.megaengine.common.model.statistics.util;

public class StatisticsUtil {
	
	public static int getStatisticsLevel(long interval){
		int level = -1;
		// Example: 3600000 gives level 2 and 3600001 gives level 3, while zero and negative values
		// fall into level 1.
		if(   1800000 >= interval ){
			// Level 1 Statistics
			level = 1;
		}
		else if( 1800000 < interval && 3600000 >= interval ){
			// Level 2 Statistics
			level = 2;
		}
		else if( 3600000 < interval ){
			// Level 3 Statistics
			level = 3;
		}
		else{
			throw new IllegalArgumentException("Not supported interval. interval="+interval);
		}
		return level;
	}
	
}
