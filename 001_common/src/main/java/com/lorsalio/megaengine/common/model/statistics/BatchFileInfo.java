/*
 * A mutable holder for batch file statistics. It carries the query's from and to conditions, one
 * result row of text fields, and a list of nested BatchFileInfo rows. The two condition dates are
 * stored as raw text, and their getters try to reformat them from "yyyyMMddHHmmss" to "yyyy-MM-dd
 * HH:mm:ss" on each read. The other getters return their fields unchanged.
 */
package com.lorsalio.megaengine.common.model.statistics;

import com.lorsalio.megaengine.util.date.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class BatchFileInfo {

	/**
	 * Starts at 1 for every new instance unless setSeq changes it.
	 */
	int seq = 1;
	/**
	 * The fields have no access modifier, so code in the same package can read them directly. Such
	 * reads skip the reformatting that the getters apply.
	 */
	String condFromDate;
	String condToDate;
	String prcsDate;
	String startTime;
	String endTime;
	String workNode;
	String orgNm;
	String sysNm;
	String ifId;
	String ifNm;
	String baseDate;
	String gid;
	String srFlag;
	String filePath;
	String fileName;
	String row;
	String fileSize;
	String sendFileSize;
	String throughput;

	String retCode;
	String status;
	String msg;

	/**
	 * Each instance starts with its own empty ArrayList. If setNumberList is passed null, a later
	 * addNumberStatistics throws NullPointerException.
	 */
	List<BatchFileInfo> numberList = new ArrayList<BatchFileInfo>();

	public BatchFileInfo() {
	}

	/**
	 * Stores both conditions unchanged. Reformatting happens only when the getters read them.
	 */
	public BatchFileInfo(String fromDate, String toDate) {
		this.condFromDate = fromDate;
		this.condToDate = toDate;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getCondFromDate() {
		// Parses the stored text with the pattern "yyyyMMddHHmmss" and writes it back out with
		// dashes, colons and a space. Only ParseException is caught, in which case the raw text is
		// returned as is.
		try {
			return DateUtil.getDateFormat(DateUtil.parseDate(condFromDate, "yyyyMMddHHmmss"), "yyyy-MM-dd HH:mm:ss");

		} catch (ParseException e) {
		}
		
		return condFromDate;
	}

	/**
	 * Stores the value raw, so get and set are not symmetric. Setting a value read from the getter
	 * stores the dashed form, which later fails the 14-digit parse and comes back unchanged.
	 */
	public void setCondFromDate(String fromDate) {
		this.condFromDate = fromDate;
	}

	/**
	 * Same reformat and fallback as getCondFromDate, applied to the end condition.
	 */
	public String getCondToDate() {
		try {
			return DateUtil.getDateFormat(DateUtil.parseDate(condToDate, "yyyyMMddHHmmss"), "yyyy-MM-dd HH:mm:ss");

		} catch (ParseException e) {
		}
		
		return condToDate;
	}

	public void setCondToDate(String toDate) {
		this.condToDate = toDate;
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

	public String getOrgNm() {
		return orgNm;
	}

	public void setOrgNm(String orgNm) {
		this.orgNm = orgNm;
	}

	public String getSysNm() {
		return sysNm;
	}

	public void setSysNm(String sysNm) {
		this.sysNm = sysNm;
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

	public String getBaseDate() {
		return baseDate;
	}

	public void setBaseDate(String baseDate) {
		this.baseDate = baseDate;
	}

	public String getSrFlag() {
		return srFlag;
	}

	public void setSrFlag(String srFlag) {
		this.srFlag = srFlag;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getRow() {
		return row;
	}

	public void setRow(String row) {
		this.row = row;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getSendFileSize() {
		return sendFileSize;
	}

	public void setSendFileSize(String sendFileSize) {
		this.sendFileSize = sendFileSize;
	}

	public String getThroughput() {
		return throughput;
	}

	public void setThroughput(String throughput) {
		this.throughput = throughput;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public List<BatchFileInfo> getNumberList() {
		return numberList;
	}

	public void setNumberList(List<BatchFileInfo> numberList) {
		this.numberList = numberList;
	}

	/**
	 * Appends to whichever list is currently set. It does not check for duplicates or for
	 * self-reference.
	 */
	public void addNumberStatistics(BatchFileInfo statistics) {
		this.numberList.add(statistics);
	}

}
