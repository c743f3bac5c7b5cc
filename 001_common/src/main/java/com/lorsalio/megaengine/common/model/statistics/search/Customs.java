/*
 * Named period labels that a search can carry as its custom value. CustomUtil maps each one except
 * Specific period to a bucket size. Specific period, like null, means the explicit from/to range
 * is used.
 */
package com.lorsalio.megaengine.common.model.statistics.search;

public interface Customs {
	String Last10minutes = "Last 10 minutes";
	String Last30minutes = "Last 30 minutes";
	String Last1hour = "Last 1 hour";
	String Last3hours = "Last 3 hours";
	String Last6hours = "Last 6 hours";
	String Last12hours = "Last 12 hours";
	String Last24hours = "Last 24 hours";

	String Today = "Today";
	String Yesterday = "Yesterday";
	String Thisweek = "This week";
	String Lastweek = "Last week";
	String Thismonth = "This month";
	String Lastmonth = "Last month";
	String Thisyear = "This year";
	String Lastyear = "Last year";
	String Specificperiod = "Specific period";
}
