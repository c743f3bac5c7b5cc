/*
 * Builds a DB_ActivityHistory object of whichever subclass the caller passes, by reflection,
 * filling it either from separate values or from an ActivityEvent. The event version reads each
 * field and hands them to the value version, so both always fill the same setters.
 */
package com.lorsalio.megaengine.common.model.activity;

import com.lorsalio.megaengine.common.monitor.activity.ActivityEvent;

/**
 * Activity Instance를 수집하여 DB에 저장시키기 위한 VO를 생성해준다.
 * 주어진 테이블 VO 클래스에 맞는 객체를 생성하기 위해 Reflection을 사용.
 */
public class DB_ActivityHistoryAssembler {
	
	public static DB_ActivityHistory create(Class<? extends DB_ActivityHistory> clazz, String id,
                                            String pid, String path, long startedDate,
                                            int elapsedTime, char status) throws Exception {
		// newInstance needs an accessible no-argument constructor; if creation fails, the
		// exception goes straight to the caller.
		DB_ActivityHistory vo = clazz.newInstance();
		vo.setId(id);
		vo.setPid(pid);
		vo.setPath(path);
		vo.setStartedDate(startedDate);
		vo.setElapsedTime(elapsedTime);
		vo.setStatus(status);
		
		return vo;
	}
	
	/**
	 * Sets only the id, so every other field keeps its default value.
	 */
	public static DB_ActivityHistory createPk(Class<? extends DB_ActivityHistory> clazz, String id) throws Exception {
		DB_ActivityHistory vo = clazz.newInstance();
		vo.setId(id);
		
		return vo;
	}
	
    public static DB_ActivityHistory create(Class<? extends DB_ActivityHistory> clazz, ActivityEvent activityEvent) throws Exception {
        String id =  activityEvent.getId();
		String pid =  activityEvent.getPid();
		String path =  activityEvent.getPath();
		long startedDate =  activityEvent.getStartedDate();
		int elapsedTime =  activityEvent.getElapsedTime();
		char status =  activityEvent.getStatus();
		
		// Passes the event's values on unchanged, so the event must be non-null.
		return create(clazz, id, pid, path, startedDate, elapsedTime, status);
    }
}
