/*
 * Holds one system-code record as a serializable bean of plain getters and setters: organisation
 * and system codes, name, manager contact, remark, delete flag, service group, endpoint list, and
 * registration and modification times kept as strings. No method checks or converts a value, and
 * every field except the delete flag starts null.
 */
package com.lorsalio.megaengine.common.model.system;

import java.io.Serializable;
import java.util.List;

public class DB_SystemCd implements Serializable {

	private static final long serialVersionUID = 3947801787443088387L;

	private String orgCd;
	private String sysCd;
	private String sysNm;
	private String mngNm;
	private String mngTelNo;
	private String etc;
	/**
	 * Starts as "N", so a newly built instance reads as not deleted until setDelYN changes it.
	 */
	private String delYN = "N";
	private String svcGroupId;
	/**
	 * Stays null until setSysEPList is called; the getter and setter pass the same list reference
	 * through without copying it, so changes a caller makes to the list show up here.
	 */
	private List<DB_SystemEndpoint> sysEPList;
	private String regDt;
	private String modDt;
	
	public String getOrgCd() {
		return orgCd;
	}

	public String getSysCd() {
		return sysCd;
	}

	public String getSysNm() {
		return sysNm;
	}

	public String getMngNm() {
		return mngNm;
	}

	public String getMngTelNo() {
		return mngTelNo;
	}

	public String getEtc() {
		return etc;
	}

	public String getDelYN() {
		return delYN;
	}

	public String getSvcGroupId() {
		return svcGroupId;
	}

	public void setOrgCd(String orgCd) {
		this.orgCd = orgCd;
	}

	public void setSysCd(String sysCd) {
		this.sysCd = sysCd;
	}

	public void setSysNm(String sysNm) {
		this.sysNm = sysNm;
	}

	public void setMngNm(String mngNm) {
		this.mngNm = mngNm;
	}

	public void setMngTelNo(String mngTelNo) {
		this.mngTelNo = mngTelNo;
	}

	public void setEtc(String etc) {
		this.etc = etc;
	}

	public void setDelYN(String delYN) {
		this.delYN = delYN;
	}

	public void setSvcGroupId(String svcGroupId) {
		this.svcGroupId = svcGroupId;
	}

	public List<DB_SystemEndpoint> getSysEPList() {
		return sysEPList;
	}

	public void setSysEPList(List<DB_SystemEndpoint> sysEPList) {
		this.sysEPList = sysEPList;
	}

	public String getRegDt() {
		return regDt;
	}

	public String getModDt() {
		return modDt;
	}

	public void setRegDt(String regDt) {
		this.regDt = regDt;
	}

	public void setModDt(String modDt) {
		this.modDt = modDt;
	}
	
}
