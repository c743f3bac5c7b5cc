/*
 * Builds DB_ResourceStatistics records from their parts, taking the creation time either as epoch
 * milliseconds or as a Timestamp. clone reads the fields of an existing record and passes them
 * through the Timestamp overload.
 */
package com.lorsalio.megaengine.common.model.statistics;

import java.sql.Timestamp;

public class DB_ResourceStatisticsAssembler {

	public static DB_ResourceStatistics create(String node, String type, String resourceName, long createdDate,
			Double value, long maximum) {

		final DB_ResourceStatistics vo = new DB_ResourceStatistics();
		vo.setNode(node);
		vo.setType(type);
		vo.setResourceName(resourceName);
		// Wraps the long value as milliseconds since the epoch, which is how java.sql.Timestamp
		// reads it.
		vo.setCreatedDate(new Timestamp(createdDate));
		vo.setValue(value);
		vo.setMaximum(maximum);
		return vo;
	}

	public static DB_ResourceStatistics create(String node, String type, String resourceName, Timestamp createdDate,
			Double value, long maximum) {

		final DB_ResourceStatistics vo = new DB_ResourceStatistics();
		vo.setNode(node);
		vo.setType(type);
		vo.setResourceName(resourceName);
		vo.setCreatedDate(createdDate);
		vo.setValue(value);
		vo.setMaximum(maximum);
		return vo;

	}

	/**
	 * The copy refers to the same Timestamp and Double objects as the source, so later changes to
	 * that Timestamp are seen by both records. A null argument throws NullPointerException.
	 */
	public static DB_ResourceStatistics clone(DB_ResourceStatistics resourceStatistics) {

		final String node = resourceStatistics.getNode();
		final String type = resourceStatistics.getType();
		final Timestamp createdDate = resourceStatistics.getCreatedDate();
		final Double value = resourceStatistics.getValue();
		final long maximum = resourceStatistics.getMaximum();
		
		return create(node, type, resourceStatistics.getResourceName(), createdDate, value, maximum);
	}

}
