/*
 * Holds the query conditions for interface statistics, together with a list of IFStatistics
 * results. The sysCd and esbNode arrays are not kept as arrays. The constructor and setters pass
 * each array with "," to StringUtil.concateList and store the single string that comes back.
 */
package com.lorsalio.megaengine.common.model.statistics;

import com.lorsalio.megaengine.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class IFStatisticsInfo {

	String fromDate;
	String toDate;
	String groupBy;
	String ifId;
	String sysCd;
	/**
	 * Set only from an array through concateList, so a caller cannot store a ready-made string
	 * directly.
	 */
	String esbNode;
	List<IFStatistics> numberList = new ArrayList<IFStatistics>();

	/**
	 * fromDate, toDate, groupBy and ifId are stored exactly as given, with no parsing or
	 * reformatting.
	 */
	public IFStatisticsInfo(String fromDate, String toDate, String groupBy, String ifId, String[] sysCd,
			String[] esbNode) {
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.groupBy = groupBy;
		this.ifId = ifId;
		this.sysCd = StringUtil.concateList(sysCd, ",");
		this.esbNode = StringUtil.concateList(esbNode, ",");
	}

	public String getFromDate() {
		return fromDate;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public String getToDate() {
		return toDate;
	}

	public void setToDate(String toDate) {
		this.toDate = toDate;
	}

	public String getGroupBy() {
		return groupBy;
	}

	public void setGroupBy(String groupBy) {
		this.groupBy = groupBy;
	}

	public String getIfId() {
		return ifId;
	}

	public void setIfId(String ifId) {
		this.ifId = ifId;
	}

	/**
	 * Returns the combined string. The array's separate values cannot be recovered from it.
	 */
	public String getSysCd() {
		return sysCd;
	}

	/**
	 * Takes an array, but getSysCd returns a String, so setSysCd(getSysCd()) does not compile.
	 * setEsbNode and getEsbNode behave the same way.
	 */
	public void setSysCd(String[] sysCd) {
		this.sysCd = StringUtil.concateList(sysCd, ",");
	}

	public String getEsbNode() {
		return esbNode;
	}

	public void setEsbNode(String[] esbNode) {
		this.esbNode = StringUtil.concateList(esbNode, ",");
	}

	public List<IFStatistics> getNumberList() {
		return numberList;
	}

	public void setNumberList(List<IFStatistics> numberList) {
		this.numberList = numberList;
	}

	/**
	 * Appends to the current list. If setNumberList was given null, this throws
	 * NullPointerException.
	 */
	public void addNumberStatistics(IFStatistics statistics) {
		this.numberList.add(statistics);
	}

}
