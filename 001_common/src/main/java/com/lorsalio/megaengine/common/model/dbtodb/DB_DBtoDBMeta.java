package com.lorsalio.megaengine.common.model.dbtodb;

import java.io.Serializable;

/**
 * <pre>
 * DBMonitor Metadata VO Class
 * </pre>
 */
public class DB_DBtoDBMeta implements Serializable {

    /**
     * Changing this value stops earlier serialized instances from deserializing.
     */
    private static final long serialVersionUID = 4506692153284391455L;

    // * 기본키
    private String tableName;		//테이블명
    /**
     * tableName and dsName together form the key. Nothing in this class checks them for null or
     * empty values.
     */
    private String dsName;			//DB명
    
    // * 일반필드
    private String queryType;		//쿼리방식
    private String totalField;		//전체/총건수
    private String successField;	//성공
    private String failField;		//실패
    private String lastExecField;	//최종실행일
    private String whereField;		//대상구분		groupby 필드를 만들거나, where 조건을 만들거나
    private String groupbyField;	//기준구분		groupby 를 만들거나
    /**
     * The accessors follow this spelling, so renaming them changes the bean property name.
     */
    private String userDefiendQuery;//추가쿼리
    
    // * 감사필드
	private String regUsrId; 		//등록자 사용자 Id
	private String modUsrId; 		//수정자 사용자 Id
	/**
	 * Dates are kept as plain strings, and no format is enforced here.
	 */
	private String regDt;    		//등록 Date Time
	private String modDt;    		//수정 Date Time
	
	
	/**
	 * @return the tableName
	 */
	public String getTableName() {
		// All properties are unvalidated, mutable Strings. Because equals and hashCode are not
		// overridden, instances compare by identity even when they share the same key.
		return tableName;
	}
	/**
	 * @param tableName the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	/**
	 * @return the dsName
	 */
	public String getDsName() {
		return dsName;
	}
	/**
	 * @param dsName the dsName to set
	 */
	public void setDsName(String dsName) {
		this.dsName = dsName;
	}
	/**
	 * @return the queryType
	 */
	public String getQueryType() {
		return queryType;
	}
	/**
	 * @param queryType the queryType to set
	 */
	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}
	/**
	 * @return the totalField
	 */
	public String getTotalField() {
		return totalField;
	}
	/**
	 * @param totalField the totalField to set
	 */
	public void setTotalField(String totalField) {
		this.totalField = totalField;
	}
	/**
	 * @return the successField
	 */
	public String getSuccessField() {
		return successField;
	}
	/**
	 * @param successField the successField to set
	 */
	public void setSuccessField(String successField) {
		this.successField = successField;
	}
	/**
	 * @return the failField
	 */
	public String getFailField() {
		return failField;
	}
	/**
	 * @param failField the failField to set
	 */
	public void setFailField(String failField) {
		this.failField = failField;
	}
	/**
	 * @return the lastExecField
	 */
	public String getLastExecField() {
		return lastExecField;
	}
	/**
	 * @param lastExecField the lastExecField to set
	 */
	public void setLastExecField(String lastExecField) {
		this.lastExecField = lastExecField;
	}
	/**
	 * @return the whereField
	 */
	public String getWhereField() {
		return whereField;
	}
	/**
	 * @param whereField the whereField to set
	 */
	public void setWhereField(String whereField) {
		this.whereField = whereField;
	}
	/**
	 * @return the groupbyField
	 */
	public String getGroupbyField() {
		return groupbyField;
	}
	/**
	 * @param groupbyField the groupbyField to set
	 */
	public void setGroupbyField(String groupbyField) {
		this.groupbyField = groupbyField;
	}
	/**
	 * @return the userDefiendQuery
	 */
	public String getUserDefiendQuery() {
		return userDefiendQuery;
	}
	/**
	 * @param userDefiendQuery the userDefiendQuery to set
	 */
	public void setUserDefiendQuery(String userDefiendQuery) {
		this.userDefiendQuery = userDefiendQuery;
	}
	/**
	 * @return the regUsrId
	 */
	public String getRegUsrId() {
		return regUsrId;
	}
	/**
	 * @param regUsrId the regUsrId to set
	 */
	public void setRegUsrId(String regUsrId) {
		this.regUsrId = regUsrId;
	}
	/**
	 * @return the modUsrId
	 */
	public String getModUsrId() {
		return modUsrId;
	}
	/**
	 * @param modUsrId the modUsrId to set
	 */
	public void setModUsrId(String modUsrId) {
		this.modUsrId = modUsrId;
	}
	/**
	 * @return the regDt
	 */
	public String getRegDt() {
		return regDt;
	}
	/**
	 * @param regDt the regDt to set
	 */
	public void setRegDt(String regDt) {
		this.regDt = regDt;
	}
	/**
	 * @return the modDt
	 */
	public String getModDt() {
		return modDt;
	}
	/**
	 * @param modDt the modDt to set
	 */
	public void setModDt(String modDt) {
		this.modDt = modDt;
	}
	

}
