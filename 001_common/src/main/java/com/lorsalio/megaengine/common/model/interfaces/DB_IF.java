/*
 * Serializable bean describing one interface definition: identity and version, request-side and
 * response-side codes and contacts, status and audit fields, limit, timeout and tracking settings,
 * timer and file settings, and a list of DB_IF_SUB children. Fields are filled one by one through
 * setters and read back through getters, and apart from the defaults below no value is checked or
 * derived. The only getter that alters what it returns is getWorkPort, which turns a null port
 * into -1.
 */
package com.lorsalio.megaengine.common.model.interfaces;

import java.io.Serializable;
import java.util.List;

public class DB_IF implements Serializable {
  /**
   * Fixed serialization id: as long as it stays unchanged, data serialized earlier still
   * deserializes, while data written under a different id fails with InvalidClassException.
   */
  private static final long serialVersionUID = -3415417125901346455L;
  
  private String ifId;    
  private String ifNm;    
  private String ifVer;      
  private String ifMethodCd;      
  private String ifSyncType;
  private String appResSvcId;
  private String appAsyncSvcId;
  private String processPath;
  
  /**
   * Request-side codes for org, system, interface type and content type; the res* group below
   * mirrors them for the response side.
   */
  private String reqOrgCd;      
  private String reqSysCd;      
  private String reqIfType;     
  private String reqContentType;
  
  private String resOrgCd;      
  private String resSysCd;      
  private String resIfType;     
  private String resContentType;
  
  /**
   * Request-side and response-side id, name and telephone-number strings, paired by their req and
   * res prefixes.
   */
  private String reqMngId;      
  private String resMngId;      
  private String reqMngNm;      
  private String resMngNm;      
  private String reqMngTelno;   
  private String resMngTelno;   
  
  /**
   * Status and audit values, including the dates, are plain Strings, so no date format is parsed
   * or enforced.
   */
  private String status;        
  private String legacyIfId;    
  private String legacyIfNm;    
  private String etc;           
  private String regUsrId;      
  private String modUsrId;      
  private String regDt;         
  private String modDt;         
  private String delYn;  
  private String blockingYn;    
  /**
   * Starts at -1 instead of Java's int default of 0, so an instance whose setIfLimit was never
   * called reports -1.
   */
  private int ifLimit               = -1; 
  /**
   * Explicitly 0, the same as the int default; the setter has no range check, so negative values
   * pass through.
   */
  private int ifTimeout             =  0;
  /**
   * The *Yn fields are Strings whose content is never checked; this one and tempResYn start as
   * "N", while blockingYn and delYn start null.
   */
  private String ifMaxSizeYn         = "N";
  
  private String tempResYn       = "N";
  /**
   * Null until setTempResMessage is called; nothing here ties it to the value of tempResYn.
   */
  private String tempResMessage ;
  
  /**
   * Both start at 0, and their setters accept any int, including negatives.
   */
  private int msgTrkNoOffset   = 0;
  private int msgTrkNoLength   = 0;
  
  private String smsYn;
  
  private String workNode;
  /**
   * Boxed so it can hold null; it starts at -1, and getWorkPort reports -1 again after
   * setWorkPort(null).
   */
  private Integer workPort = -1;
  
  /**
   * Timer settings kept as free-form Strings; none of them is parsed or checked here.
   */
  private String timerType;
  private String timerUnit;
  private String timerExpression;
  private String timerFireMode;
  
  /**
   * File settings: the three Strings start null, and recordSize is the only one with a default.
   */
  private String fileCode;
  private String filePattern;
  private String filePath;
  /**
   * Boxed and starting at 0; unlike workPort, a null stored here is returned by its getter
   * unchanged.
   */
  private Integer recordSize = 0;
  
  private String svcGroupId;
  
  /**
   * Two more Strings with no default, set only through setDepUsrId and setDepDt.
   */
  private String depUsrId;      
  private String depDt;      
  
  /**
   * No initializer, so the list is null until setIfSub is called.
   */
  private List<DB_IF_SUB> ifSub;
  
  /**
   * Only smsYn gets its value here; every other default comes from the field initializers above.
   */
  public DB_IF() {
    this.smsYn = "N";
  }


  
  /**
   * Static accessor for the serialization id; it reads no instance state.
   */
  public static long getSerialversionuid() {
    return serialVersionUID;
  }
  public String getIfId() {
    return ifId;
  }
  public String getIfNm() {
    return ifNm;
  }
  public String getIfMethodCd() {
    return ifMethodCd;
  }
  public String getIfVer() {
    return ifVer;
  }
  public void setIfVer(String ver) {
    ifVer = ver;
  }
  public String getReqSysCd() {
    return reqSysCd;
  }
  public String getReqIfType() {
    return reqIfType;
  }
  public String getReqContentType() {
    return reqContentType;
  }
  public String getResSysCd() {
    return resSysCd;
  }
  public String getResIfType() {
    return resIfType;
  }
  public String getResContentType() {
    return resContentType;
  }
  public String getReqMngId() {
    return reqMngId;
  }
  public String getReqMngNm() {
    return reqMngNm;
  }
  public String getResMngId() {
    return resMngId;
  }
  public String getResMngNm() {
    return resMngNm;
  }
  public String getReqMngTelno() {
    return reqMngTelno;
  }
  public String getResMngTelno() {
    return resMngTelno;
  }
  public String getStatus() {
    return status;
  }
  public String getEtc() {
    return etc;
  }
  public String getRegUsrId() {
    return regUsrId;
  }
  public String getModUsrId() {
    return modUsrId;
  }
  public String getRegDt() {
    return regDt;
  }
  public String getModDt() {
    return modDt;
  }
  public String getDelYn() {
    return delYn;
  }
  public String getSvcGroupId() {
    return svcGroupId;
  }
  
  public void setIfId(String ifId) {
    this.ifId = ifId;
  }
  public void setIfNm(String ifNm) {
    this.ifNm = ifNm;
  }
  public void setIfMethodCd(String ifMethodCd) {
    this.ifMethodCd = ifMethodCd;
  }
  public void setReqSysCd(String reqSysCd) {
    this.reqSysCd = reqSysCd;
  }
  public void setReqIfType(String reqIfType) {
    this.reqIfType = reqIfType;
  }
  public void setReqContentType(String reqContentType) {
    this.reqContentType = reqContentType;
  }
  public void setResSysCd(String resSysCd) {
    this.resSysCd = resSysCd;
  }
  public void setResIfType(String resIfType) {
    this.resIfType = resIfType;
  }
  public void setResContentType(String resContentType) {
    this.resContentType = resContentType;
  }
  public void setReqMngId(String reqMngId) {
    this.reqMngId = reqMngId;
  }
  public void setReqMngNm(String reqMngNm) {
    this.reqMngNm = reqMngNm;
  }
  public void setResMngId(String resMngId) {
    this.resMngId = resMngId;
  }
  public void setResMngNm(String resMngNm) {
    this.resMngNm = resMngNm;
  }
  public void setReqMngTelno(String reqMngTelno) {
    this.reqMngTelno = reqMngTelno;
  }
  public void setResMngTelno(String resMngTelno) {
    this.resMngTelno = resMngTelno;
  }
  public void setStatus(String status) {
    this.status = status;
  }
  public void setEtc(String etc) {
    this.etc = etc;
  }
  public void setRegUsrId(String regUsrId) {
    this.regUsrId = regUsrId;
  }
  public void setModUsrId(String modUsrId) {
    this.modUsrId = modUsrId;
  }
  public void setRegDt(String regDt) {
    this.regDt = regDt;
  }
  public void setModDt(String modDt) {
    this.modDt = modDt;
  }
  public void setDelYn(String delYn) {
    this.delYn = delYn;
  }
  public void setSvcGroupId(String svcGroupId) {
    this.svcGroupId = svcGroupId;
  }
  
  
  public String getProcessPath() {
    return processPath;
  }
  public String getBlockingYn() {
    return blockingYn;
  }
  public void setProcessPath(String processPath) {
    this.processPath = processPath;
  }
  public String getSmsYn() {
    return smsYn;
  }
  public void setSmsYn(String smsYn) {
    this.smsYn = smsYn;
  }
  public void setBlockingYn(String blockingYn) {
    this.blockingYn = blockingYn;
  }
  public int getIfLimit() {
    return ifLimit;
  }
  /**
   * No bounds check, so any int can be stored, including the initial -1.
   */
  public void setIfLimit(int ifLimit) {
    this.ifLimit = ifLimit;
  }
  
  public int getIfTimeout() {
    return ifTimeout;
  }
  public void setIfTimeout(int ifTimeout) {
    this.ifTimeout = ifTimeout;
  }
  public String getIfMaxSizeYn() {
    return ifMaxSizeYn;
  }
  public void setIfMaxSizeYn(String ifMaxSizeYn) {
    this.ifMaxSizeYn = ifMaxSizeYn;
  }
  public String getTempResYn() {
    return tempResYn;
  }
  public String getTempResMessage() {
    return tempResMessage;
  }
  public void setTempResYn(String tempResYn) {
    this.tempResYn = tempResYn;
  }
  public void setTempResMessage(String tempResMessage) {
    this.tempResMessage = tempResMessage;
  }
  public List<DB_IF_SUB> getIfSub() {
    return ifSub;
  }
  /**
   * Keeps the caller's list itself rather than a copy, so later changes to that list show through
   * getIfSub.
   */
  public void setIfSub(List<DB_IF_SUB> ifSub) {
    this.ifSub = ifSub;
  }
  public void setLegacyIfId(String legacyIfId) {
    this.legacyIfId = legacyIfId;
  }
  
  public void setLegacyIfNm(String legacyIfNm) {
    this.legacyIfNm = legacyIfNm;
  }
  
  
  public String getLegacyIfId() {
    return legacyIfId;
  }
  public String getLegacyIfNm() {
    return legacyIfNm;
  }
  
  public String getIfSyncType() {
    return ifSyncType;
  }
  public void setIfSyncType(String ifSyncType) {
    this.ifSyncType = ifSyncType;
  }
  
  
  public String getAppResSvcId() {
    return appResSvcId;
  }
  public void setAppResSvcId(String appResSvcId) {
    this.appResSvcId = appResSvcId;
  }
  
  public String getAppAsyncSvcId() {
    return appAsyncSvcId;
  }
  public void setAppAsyncSvcId(String appAsyncSvcId) {
    this.appAsyncSvcId = appAsyncSvcId;
  }



  
  public String getTimerType() {
    return timerType;
  }
  public void setTimerType(String timerType) {
    this.timerType = timerType;
  }
  public String getTimerUnit() {
    return timerUnit;
  }
  public void setTimerUnit(String timerUnit) {
    this.timerUnit = timerUnit;
  }
  public String getTimerExpression() {
    return timerExpression;
  }
  public void setTimerExpression(String timerExpression) {
    this.timerExpression = timerExpression;
  }
  
  public String getTimerFireMode() {
    return timerFireMode;
  }
  public void setTimerFireMode(String timerFireMode) {
    this.timerFireMode = timerFireMode;
  }

  public String getFileCode() {
    return fileCode;
  }
  public void setFileCode(String fileCode) {
    this.fileCode = fileCode;
  }
  public String getFilePattern() {
    return filePattern;
  }
  public void setFilePattern(String filePattern) {
    this.filePattern = filePattern;
  }
  
  public String getFilePath() {
    return filePath;
  }
  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }
  
  public Integer getRecordSize() {
    return recordSize;
  }
  /**
   * Accepts null, and getRecordSize then returns null rather than 0.
   */
  public void setRecordSize(Integer recordSize) {
    this.recordSize = recordSize;
  }


  public String getDepUsrId() {
	return depUsrId;
}
public void setDepUsrId(String depUsrId) {
	this.depUsrId = depUsrId;
}
public String getDepDt() {
	return depDt;
}
public void setDepDt(String depDt) {
	this.depDt = depDt;
}
public String getReqOrgCd() {
	return reqOrgCd;
}
public void setReqOrgCd(String reqOrgCd) {
	this.reqOrgCd = reqOrgCd;
}
public String getResOrgCd() {
	return resOrgCd;
}
public void setResOrgCd(String resOrgCd) {
	this.resOrgCd = resOrgCd;
}

  public int getMsgTrkNoLength() {
    return msgTrkNoLength;
  }
  public void setMsgTrkNoLength(int msgTrkNoLen) {
    msgTrkNoLength = msgTrkNoLen;
  }
  public int getMsgTrkNoOffset() {
    return msgTrkNoOffset;
  }
  public void setMsgTrkNoOffset(int msgTrkNoOffset) {
    this.msgTrkNoOffset = msgTrkNoOffset;
  }
  
  public String getWorkNode() {
    return workNode;
  }
  public void setWorkNode(String workNode) {
    this.workNode = workNode;
  }
  /**
   * Maps a null field to -1, the same value the field starts with, so callers always get a
   * non-null Integer; any other stored value, including 0 or a negative number, is returned
   * unchanged.
   */
  public Integer getWorkPort() {
    return workPort == null ? -1 : workPort;
  }
  /**
   * Accepts null; the getter then reports it as -1.
   */
  public void setWorkPort(Integer workPort) {
    this.workPort = workPort;
  }

	
  
  
}
