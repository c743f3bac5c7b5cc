/*
 * Builds DB_InstanceEvent value objects of a caller-chosen subclass by reflection, either from
 * separate values or from a MonitorEvent. The MonitorEvent path unpacks every field and delegates
 * to the long-parameter create, which formats the start and end millis as yyyyMMddHHmmssSSS
 * strings. createPk fills in only the id.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.lorsalio.megaengine.util.date.DateUtil;

public class DB_InstanceEventAssembler {

	public static DB_InstanceEvent create(Class<? extends DB_InstanceEvent> clazz, String id, String node, char type, String subtype, char status, String remote,
	        String service, String related, String inMsg, String outMsg, Long startDate, Long endDate) throws Exception {

		// clazz needs an accessible no-argument constructor; any reflection failure propagates
		// through the throws Exception clause.
		DB_InstanceEvent vo = (DB_InstanceEvent) clazz.newInstance();

		vo.setId(id);
		vo.setNode(node);
		vo.setType(type);
		vo.setSubtype(subtype);
		vo.setStatus(status);
		vo.setRemote(remote);
		vo.setService(service);
		vo.setRelated(related);
		vo.setInMsg(inMsg);
		vo.setOutMsg(outMsg);
		// Dates are stored as 17-character yyyyMMddHHmmssSSS strings, the same pattern IFTraceInfo
		// parses in its condition getters.
		vo.setStartDate(DateUtil.getDateFormat(startDate, "yyyyMMddHHmmssSSS"));
		vo.setEndDate(DateUtil.getDateFormat(endDate, "yyyyMMddHHmmssSSS"));

		return vo;
	}

	public static DB_InstanceEvent create(Class<? extends DB_InstanceEvent> clazz, MonitorEvent monitorEvent) throws Exception {

		String id = monitorEvent.getId();
		String node = monitorEvent.getNode();
		char type = monitorEvent.getType();
		// getSubType's result is passed to the String constructor, so the stored subtype is a new
		// String built from it.
		String subtype = new String(monitorEvent.getSubType()); // subtype은 String으로 변환
		char status = monitorEvent.getStatus();
		String remote = monitorEvent.getRemote();
		String service = monitorEvent.getService();
		String related = monitorEvent.getRelated();
		String inMsg = monitorEvent.getInMessage();
		String outMsg = monitorEvent.getOutMessage();
		// These primitive longs are autoboxed into the Long parameters of the other create.
		long startDate = monitorEvent.getStartedDate();
		long endDate = monitorEvent.getEndedDate();

		return DB_InstanceEventAssembler.create(clazz, id, node, type, subtype, status, remote, service, related, inMsg, outMsg, startDate, endDate);
	}

	/**
	 * Only the id is set; every other field keeps the default of the chosen subclass.
	 */
	public static DB_InstanceEvent createPk(Class<? extends DB_InstanceEvent> clazz, String id) throws Exception {

		DB_InstanceEvent vo = (DB_InstanceEvent) clazz.newInstance();

		vo.setId(id);

		return vo;
	}
}
