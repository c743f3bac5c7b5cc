/*
 * Holds one statistics row as string attributes on a CommonModel element named item: success and
 * failure, the bucket label in timeunit, the from/to bounds, and max, min, avg and cnt. Every
 * setter returns this, so a row can be filled in one chain after Result.addItem().
 */
package com.lorsalio.megaengine.common.model.statistics.search;

import com.lorsalio.megaengine.common.model.CommonModel;
import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.number.NumberUtil;

public class Item extends CommonModel {
	private static final long serialVersionUID = -5051500971482022028L;

	public Item() {
		super("item");
	}

	public Item setSuccess(String success) {
		setAttribute("success", success);
		return this;
	}
	
	/**
	 * A null Integer or Long is written as the text null, because String.valueOf takes its Object
	 * overload. The same applies to the other boxed setters.
	 */
	public Item setSuccess(Integer success) {
		setAttribute("success", String.valueOf(success));
		return this;
	}
	
	public Item setSuccess(Long success) {
		setAttribute("success", String.valueOf(success));
		return this;
	}
	
	/**
	 * Reads the stored text through NumberUtil.toLong with 0 as the default, unlike getFrom and
	 * getTo, which parse with Long.parseLong.
	 */
	public Long getSuccessForLong() {
		return NumberUtil.toLong(getSuccess(), 0L);
	}
	
	public String getSuccess() {
		return getAttribute("success");
	}

	public String getFailure() {
		return getAttribute("failure");
	}

	public Long getFailureForLong() {
		return NumberUtil.toLong(getFailure(), 0L);
	}

	public Item setFailure(String failure) {
		setAttribute("failure", failure);
		return this;
	}
	
	public Item setFailure(Integer failure) {
		setAttribute("failure", String.valueOf(failure));
		return this;
	}
	
	public Item setFailure(Long failure) {
		setAttribute("failure", String.valueOf(failure));
		return this;
	}
	
	/**
	 * Writes the same failure attribute as setFailure(Integer).
	 */
	public Item setFailureForInt(Integer failure) {
		setAttribute("failure", String.valueOf(failure));
		return this;
	}
	
	public String getTimeunit() {
		return getAttribute("timeunit");
	}

	public Item setTimeunit(String timeunit) {
		setAttribute("timeunit", timeunit);
		return this;
	}

	public Item setTimeunit(Integer timeunit) {
		setAttribute("timeunit", String.valueOf(timeunit));
		return this;
	}

	/**
	 * Long.parseLong throws NumberFormatException when the attribute is not a numeric string, so
	 * read it only after setFrom.
	 */
	public long getFrom() {
		return Long.parseLong(getAttribute("from"));
	}

	/**
	 * Also stores a formatted copy in fromDate. setTo does the same for toDate, so both bounds are
	 * readable without conversion.
	 */
	public Item setFrom(long from) {
		setAttribute("from", String.valueOf(from));
		setAttribute("fromDate", DateUtil.getDateFormatForMillis(from));
		return this;
	}

	public long getTo() {
		return Long.parseLong(getAttribute("to"));
	}

	public Item setTo(long to) {
		setAttribute("to", String.valueOf(to));
		setAttribute("toDate", DateUtil.getDateFormatForMillis(to));
		return this;
	}

	public int getMax() {
		return NumberUtil.toInt(getAttribute("max"), 0);
	}

	public Item setMax(int max) {
		setAttribute("max", String.valueOf(max));
		return this;
	}

	public int getMin() {
		return NumberUtil.toInt(getAttribute("min"), 0);
	}

	public Item setMin(int min) {
		setAttribute("min", String.valueOf(min));
		return this;
	}

	public int getAvg() {
		return NumberUtil.toInt(getAttribute("avg"), 0);
	}

	public Item setAvg(int avg) {
		setAttribute("avg", String.valueOf(avg));
		return this;
	}

	public int getCnt() {
		return NumberUtil.toInt(getAttribute("cnt"), 0);
	}

	public Item setCnt(int cnt) {
		setAttribute("cnt", String.valueOf(cnt));
		return this;
	}

	public String getServiceGroup() {
		return getAttribute("serviceGroup");
	}

	public Item setServiceGroup(String serviceGroup) {
		setAttribute("serviceGroup", serviceGroup);
		return this;
	}
}
