/*
 * Static helpers for the three DB event-statistics levels. They build key objects that hold only
 * an id, zero-fill null counters through the base class, copy an in-memory record into a level-one
 * record, merge one record into another, and derive a record id by hashing its dimension fields.
 */
package com.lorsalio.megaengine.common.model.statistics;

import com.lorsalio.megaengine.common.model.statistics.memory.MemoryEventStatistics;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DB_EventStatisticsAssembler extends AbstractDB_EventStatisticsAssembler {

	/**
	 * Rejects null explicitly, then copies only the id into a fresh object, so it works as a
	 * primary-key probe.
	 */
	public static DB_EventStatisticsLv1 createPkForLv1(DB_EventStatisticsLv1 param) {
		if (param == null) {
			throw new NullPointerException("DB_EventStatisticsLv1 is null.");
		}

		return createPkForLv1(param.getId());
	}

	public static DB_EventStatisticsLv1 createPkForLv1(Integer id) {
		final DB_EventStatisticsLv1 vo = new DB_EventStatisticsLv1();
		vo.setId(id);
		return vo;
	}

	public static DB_EventStatisticsLv2 createPkForLv2(Integer id) {
		final DB_EventStatisticsLv2 vo = new DB_EventStatisticsLv2();
		vo.setId(id);
		return vo;
	}

	/**
	 * Checks for null here so the error names the level before the base class zero-fills the
	 * counters. The same pattern is used for Lv2 and Lv3.
	 */
	public static void createLv1(DB_EventStatisticsLv1 vo) {
		if (vo == null) {
			throw new NullPointerException("DB_EventStatisticsLv1 is null.");
		}

		createEventStatistics(vo);
	}

	public static void createLv2(DB_EventStatisticsLv2 vo) {
		if (vo == null) {
			throw new NullPointerException("DB_EventStatisticsLv2 is null.");
		}

		createEventStatistics(vo);
	}

	public static void createLv3(DB_EventStatisticsLv3 vo) {
		if (vo == null) {
			throw new NullPointerException("DB_EventStatisticsLv3 is null.");
		}

		createEventStatistics(vo);
	}

	/**
	 * Copies every field, including any null counters, as they are. Calling createLv1 afterwards
	 * zero-fills them.
	 */
	public static DB_EventStatisticsLv1 create(MemoryEventStatistics memoryEventStatistics) {
		if (memoryEventStatistics == null) {
			throw new NullPointerException("MemoryEventStatistics is null.");
		}

		final DB_EventStatisticsLv1 vo = new DB_EventStatisticsLv1();

		vo.setId(memoryEventStatistics.getId());
		vo.setNode(memoryEventStatistics.getNode());
		vo.setServiceGroup(memoryEventStatistics.getServiceGroup());
		vo.setType(memoryEventStatistics.getType());
		vo.setSubtype(memoryEventStatistics.getSubtype());
		vo.setStatus(memoryEventStatistics.getStatus());
		vo.setService(memoryEventStatistics.getService());
		vo.setEndpoint(memoryEventStatistics.getEndpoint());
		vo.setCreatedDate(memoryEventStatistics.getCreatedDate());
		vo.setRequestCount(memoryEventStatistics.getRequestCount());
		vo.setMinResponseTime(memoryEventStatistics.getMinResponseTime());
		vo.setAvgResponseTime(memoryEventStatistics.getAvgResponseTime());
		vo.setMaxResponseTime(memoryEventStatistics.getMaxResponseTime());

		return vo;
	}

	/**
	 * Merges source into target in place and leaves source unchanged. The getters are unboxed, so
	 * a null counter on either side throws NullPointerException. createEventStatistics prevents
	 * this by zero-filling first.
	 */
	public static void sum(DB_EventStatistics source, DB_EventStatistics target) {
		if (source == null) {
			throw new NullPointerException("source(DB_EventStatistics) is null.");
		}

		if (target == null) {
			throw new NullPointerException("target(DB_EventStatistics) is null.");
		}

		if (source.getMinResponseTime() < target.getMinResponseTime()) {
			target.setMinResponseTime(source.getMinResponseTime());
		}

		// The average is weighted by request counts; when both counts are zero the midpoint is
		// used. Integer division truncates.
		final long totalCount = source.getRequestCount() + target.getRequestCount();
		// For example, a source average of 10 over 2 requests and a target average of 40 over 1
		// request give (20 + 40) / 3 = 20. If both counts are 0, the result is (10 + 40) / 2 = 25.
		// The average is multiplied by a Long count, so the products are computed in long
		// arithmetic.
		final int avgResponseTime = totalCount == 0
				? (source.getAvgResponseTime() + target.getAvgResponseTime()) / 2
				: (int) ((source.getAvgResponseTime() * source.getRequestCount()
						+ target.getAvgResponseTime() * target.getRequestCount()) / totalCount);
		target.setAvgResponseTime(avgResponseTime);

		if (source.getMaxResponseTime() > target.getMaxResponseTime()) {
			target.setMaxResponseTime(source.getMaxResponseTime());
		}

		// This runs after the average is computed, because the weighted average must read the
		// target's count from before the merge.
		final long requestCount = source.getRequestCount() + target.getRequestCount();
		target.setRequestCount(requestCount);
	}

	/**
	 * Combines node, service group, type, subtype, status, service, endpoint and creation date in
	 * this fixed order into a 32-bit hash. Records with equal dimensions get the same id, but
	 * different dimensions can also collide. Reordering the appends changes every derived id.
	 */
	public static int getId(DB_EventStatistics vo) {
		return new HashCodeBuilder() //
				.append(vo.getNode()) //
				.append(vo.getServiceGroup()) //
				.append(vo.getType()) //
				.append(vo.getSubtype()) //
				.append(vo.getStatus()) //
				.append(vo.getService()) //
				.append(vo.getEndpoint()) //
				.append(vo.getCreatedDate()) //
				.toHashCode();
	}

}
