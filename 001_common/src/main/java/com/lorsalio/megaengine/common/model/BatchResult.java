/*
 * Bean recording one batch file run: where the file came from and went, its size and row count,
 * which node handled it, its start and end times and the outcome. It extends CommonModel and is
 * built as a batchResult element in the common namespace, but every setter writes only a Java
 * field and never touches element attributes or text. Values therefore travel through the getters
 * and toString, not through the element content.
 */
package com.lorsalio.megaengine.common.model;

public class BatchResult extends CommonModel {
	private static final long serialVersionUID = -4622495001194293619L;
	
	private String workDate;
	private String workTime;
	private String orgCd;
	private String sysCd;
	private String ifId;
	private String srGubun;
	private String fileCode;
	private String filePath;
	private String fileName;
	/**
	 * fileSize and fileRowCnt start at 0 and stay 0 until set, so a 0 cannot tell an empty file
	 * from one that was never measured.
	 */
	private long fileSize;
	private int fileRowCnt;
	private String workNode;
	/**
	 * startTime and endTime are raw longs with no conversion here; an unset one reads as 0.
	 */
	private long startTime;
	private long endTime;
	private String status;
	private String failCode;
	private String statusMsg;
	/**
	 * Held as a String, unlike fileSize, so no numeric parsing or range check is applied to it.
	 */
	private String recodeSize;
	private String convertFileName;
	private String lineSeparator;
	private String baseDate;
	private String apGuid;
	/**
	 * Both flags default to false; the bean-style accessors expose them as the properties
	 * lastUpdate and reqFileUpdate.
	 */
	private boolean isLastUpdate = false;
	private boolean isReqFileUpdate = false;

	/**
	 * Sets the element's local name to batchResult; the namespace comes from CommonModel.
	 */
	public BatchResult() {
		super("batchResult");
	}



	public String getIfId() {
		return ifId;
	}



	public void setIfId(String ifId) {
		this.ifId = ifId;
	}



	public String getWorkDate() {
		return workDate;
	}



	public void setWorkDate(String workDate) {
		this.workDate = workDate;
	}



	public String getWorkTime() {
		return workTime;
	}



	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}



	public String getOrgCd() {
		return orgCd;
	}



	public void setOrgCd(String orgCd) {
		this.orgCd = orgCd;
	}



	public String getSysCd() {
		return sysCd;
	}



	public void setSysCd(String sysCd) {
		this.sysCd = sysCd;
	}



	public String getSrGubun() {
		return srGubun;
	}



	public void setSrGubun(String srGubun) {
		this.srGubun = srGubun;
	}



	public String getFileCode() {
		return fileCode;
	}



	public void setFileCode(String fileCode) {
		this.fileCode = fileCode;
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



	public String getWorkNode() {
		return workNode;
	}



	public void setWorkNode(String workNode) {
		this.workNode = workNode;
	}



	public long getStartTime() {
		return startTime;
	}



	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}



	public long getEndTime() {
		return endTime;
	}



	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}



	public String getStatus() {
		return status;
	}



	public void setStatus(String status) {
		this.status = status;
	}



	public String getFailCode() {
		return failCode;
	}



	public void setFailCode(String failCode) {
		this.failCode = failCode;
	}



	public long getFileSize() {
		return fileSize;
	}


	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}



	public int getFileRowCnt() {
		return fileRowCnt;
	}


	public void setFileRowCnt(int fileRowCnt) {
		this.fileRowCnt = fileRowCnt;
	}



	public String getStatusMsg() {
		return statusMsg;
	}



	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}



	public String getRecodeSize() {
		return recodeSize;
	}



	public void setRecodeSize(String recodeSize) {
		this.recodeSize = recodeSize;
	}



	public String getConvertFileName() {
		return convertFileName;
	}



	public void setConvertFileName(String convertFileName) {
		this.convertFileName = convertFileName;
	}



	public String getLineSeparator() {
		return lineSeparator;
	}



	public void setLineSeparator(String lineSeparator) {
		this.lineSeparator = lineSeparator;
	}


	public String getBaseDate() {
		return baseDate;
	}



	public void setBaseDate(String baseDate) {
		this.baseDate = baseDate;
	}



	public boolean isLastUpdate() {
		return isLastUpdate;
	}



	public void setLastUpdate(boolean isLastUpdate) {
		this.isLastUpdate = isLastUpdate;
	}



	public boolean isReqFileUpdate() {
		return isReqFileUpdate;
	}



	public void setReqFileUpdate(boolean isReqFileUpdate) {
		this.isReqFileUpdate = isReqFileUpdate;
	}


	/**
	 * Only the parameter is spelled ApGuid; it is stored in the apGuid field, and toString uses
	 * the ApGuid label.
	 */
	public void setApGuid (String ApGuid) {
		this.apGuid = ApGuid;
	}
	public String getApGuid () {
		return apGuid;
	}
	/**
	 * Leaves out baseDate, isLastUpdate and isReqFileUpdate, so log lines built from it never show
	 * those three values.
	 */
	@Override
	public String toString() {
		return "BatchResult [workDate=" + workDate + ", workTime=" + workTime + ", ApGuid=" + apGuid + ", orgCd=" + orgCd 
				+ ", sysCd=" + sysCd + ", ifId=" + ifId
				+ ", srGubun=" + srGubun + ", fileCode=" + fileCode + ", filePath=" + filePath + ", fileName="
				+ fileName + ", fileSize=" + fileSize + ", fileRowCnt=" + fileRowCnt + ", workNode=" + workNode
				+ ", startTime=" + startTime + ", endTime=" + endTime + ", status=" + status + ", failCode="
				+ failCode + ", statusMsg=" + statusMsg + ", recodeSize=" + recodeSize + ", convertFileName="
				+ convertFileName + ", lineSeparator=" + lineSeparator + "]";
	}
	
	
}
