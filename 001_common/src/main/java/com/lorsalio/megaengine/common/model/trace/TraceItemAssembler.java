/*
 * Builds TraceItem objects from raw values, from activity history rows or from instance events.
 * The two record-based overloads gather fields and delegate to the five-argument create, and only
 * the instance-event path also sets an end time.
 */
package com.lorsalio.megaengine.common.model.trace;

import com.lorsalio.megaengine.common.model.activity.DB_ActivityHistory;
import com.lorsalio.megaengine.common.model.statistics.event.DB_InstanceEvent;
import com.lorsalio.megaengine.util.date.DateUtil;

import java.text.ParseException;

public class TraceItemAssembler {

	public static TraceItem create(String pid, String path, long startedDate, int elapsedTime, char status) {
		TraceItem vo = new TraceItem();
		vo.setPID(pid);
		vo.setPath(path);
		vo.setStartedDate(startedDate);
		vo.setElapsedTime(elapsedTime);
		vo.setStatus(status);
		return vo;
	}

	public static TraceItem create(DB_ActivityHistory activityHistory) {
		String pid = activityHistory.getPid();
		String path = activityHistory.getPath();
		long startedDate = activityHistory.getStartedDate();
		int elapsedTime = activityHistory.getElapsedTime();
		char status = activityHistory.getStatus();
		return create(pid, path, startedDate, elapsedTime, status);
	}

	public static TraceItem create(DB_InstanceEvent instanceEvent) throws ParseException {
		String id = instanceEvent.getId();
		String path = instanceEvent.getService();
		long startedDate = DateUtil.parseDateTimeMS(instanceEvent.getStartDate());
		long endedDate = DateUtil.parseDateTimeMS(instanceEvent.getEndDate());
		// The millisecond difference becomes the elapsed time: a start of 1000 and an end of 1250
		// give 250, while an end before the start is reported as -1 instead of a negative
		// duration.
		int elapsedTime = (int)(endedDate - startedDate);
		if(elapsedTime < 0) elapsedTime = -1;
		char status = instanceEvent.getStatus();
		TraceItem item = create(id, path, startedDate, elapsedTime, status);
		// Set after create because the base builder takes no end-time argument.
		item.setEndedDate(endedDate);
		return item;
	}
}
