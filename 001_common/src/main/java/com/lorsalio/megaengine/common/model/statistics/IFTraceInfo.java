/*
 * Holds one interface trace record together with the search condition that selected it, as a plain
 * mutable bean. The condition constructor and the array setters flatten multi-valued filters into
 * single comma-separated strings, so those getters return a String rather than the array that was
 * passed in. The two date condition getters reformat the stored compact timestamp for display and
 * fall back to the raw value when it cannot be parsed. numberList lets one instance act as a
 * container whose child trace records are appended through addNumberStatistics.
 */
package com.lorsalio.megaengine.common.model.statistics;

import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class IFTraceInfo {
	/**
	 * Starts at 1 on every new instance and changes only through setSeq.
	 */
	int seq = 1;

	// Condition
	String condFromDate;
	String condToDate;
	String condIfId;
	String sysCd;
	String esbNode;
	String condIfNm;

	String prcsDate;
	String workNode;
	String interfaceName;
	String reqOrgNm;
	String reqSysNm;
	String resOrgNm;
	String resSysNm;
	String startTime;
	String endTime;
	long elapsedTime;
	String retCode;
	String status;
	String gid;
	String ifId;
	String ifNm;

	/**
	 * Starts as an empty ArrayList so addNumberStatistics works on a fresh instance; setNumberList
	 * replaces it outright, and a null given there makes later adds throw NullPointerException.
	 */
	List<IFTraceInfo> numberList = new ArrayList<IFTraceInfo>();

	/**
	 * Leaves every condition and result String null, elapsedTime at 0 and seq at 1.
	 */
	public IFTraceInfo() {

	}

	// condition을 주입
	public IFTraceInfo(String fromDate, String toDate, String ifId, String[] destination,
			String[] sysCd, String[] esbNode) {

		this.condFromDate = fromDate;
		this.condToDate = toDate;
		this.condIfId = ifId;

		// Each array is flattened with a "," separator through StringUtil.concateList; note that
		// the destination array ends up in condIfNm.
		this.sysCd = StringUtil.concateList(sysCd, ",");
		this.condIfNm = StringUtil.concateList(destination, ",");
		this.esbNode = StringUtil.concateList(esbNode, ",");

	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getCondFromDate() {
		// Reads condFromDate as yyyyMMddHHmmssSSS and returns it as yyyy-MM-dd HH:mm:ss, dropping
		// the milliseconds; on ParseException the stored string is returned unchanged, so callers
		// can receive either form.
		try {
			return DateUtil.getDateFormat(DateUtil.parseDate(condFromDate, "yyyyMMddHHmmssSSS"),
					"yyyy-MM-dd HH:mm:ss");
		} catch (ParseException ex) {
			return condFromDate;
		}
	}

	/**
	 * Stores the value as given; only the getter converts the format.
	 */
	public void setCondFromDate(String fromDate) {
		this.condFromDate = fromDate;
	}

	/**
	 * Same conversion and fallback as getCondFromDate, applied to condToDate.
	 */
	public String getCondToDate() {
		try {
			return DateUtil.getDateFormat(DateUtil.parseDate(condToDate, "yyyyMMddHHmmssSSS"),
					"yyyy-MM-dd HH:mm:ss");
		} catch (ParseException ex) {
			return condToDate;
		}
	}

	public void setCondToDate(String toDate) {
		this.condToDate = toDate;
	}

	public String getCondIfId() {
		return condIfId;
	}

	public void setCondIfId(String ifId) {
		this.condIfId = ifId;
	}

	public String getSysCd() {
		return sysCd;
	}

	/**
	 * Takes an array but getSysCd returns the joined String, so this property's setter and getter
	 * types differ.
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

	public String getCondIfNm() {
		return condIfNm;
	}

	public void setCondIfNm(String[] ifNm) {
		this.condIfNm = StringUtil.concateList(ifNm, ",");
	}

	public String getPrcsDate() {
		return prcsDate;
	}

	public void setPrcsDate(String prcsDate) {
		this.prcsDate = prcsDate;
	}

	public String getWorkNode() {
		return workNode;
	}

	public void setWorkNode(String workNode) {
		this.workNode = workNode;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public String getReqOrgNm() {
		return reqOrgNm;
	}

	public void setReqOrgNm(String reqOrgNm) {
		this.reqOrgNm = reqOrgNm;
	}

	public String getReqSysNm() {
		return reqSysNm;
	}

	public void setReqSysNm(String reqSysNm) {
		this.reqSysNm = reqSysNm;
	}

	public String getResOrgNm() {
		return resOrgNm;
	}

	public void setResOrgNm(String resOrgNm) {
		this.resOrgNm = resOrgNm;
	}

	public String getResSysNm() {
		return resSysNm;
	}

	public void setResSysNm(String resSysNm) {
		this.resSysNm = resSysNm;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * Not computed from startTime and endTime here; it holds whatever value the setter last
	 * received.
	 */
	public long getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getIfId() {
		return ifId;
	}

	public void setIfId(String ifId) {
		this.ifId = ifId;
	}

	public String getIfNm() {
		return ifNm;
	}

	public void setIfNm(String ifNm) {
		this.ifNm = ifNm;
	}

	public List<IFTraceInfo> getNumberList() {
		return numberList;
	}

	public void setNumberList(List<IFTraceInfo> numberList) {
		this.numberList = numberList;
	}

	/**
	 * Appends to whatever list is current, with no null or duplicate check, so the same record can
	 * be added twice.
	 */
	public void addNumberStatistics(IFTraceInfo statistics) {
		this.numberList.add(statistics);
	}
}
