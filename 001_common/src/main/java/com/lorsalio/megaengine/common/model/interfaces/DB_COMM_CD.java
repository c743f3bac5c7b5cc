/*
 * Serializable bean for one common-code row. It has seven string fields with plain getters and
 * setters and no validation.
 */
package com.lorsalio.megaengine.common.model.interfaces;

import java.io.Serializable;

/**
 * 공통 코드 한 행. parentCode 아래의 code 와 그 이름(name)을 가진다.
 */
public class DB_COMM_CD implements Serializable {
	private static final long serialVersionUID = 2033659676861914222L;

	private String parentCode;
	private String code;
	private String name;
	private String regUsrId;
	/**
	 * regDt and modDt are plain strings, so no date format is parsed or enforced by this bean.
	 */
	private String regDt;
	private String modUsrId;
	private String modDt;

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRegUsrId() {
		return regUsrId;
	}

	public void setRegUsrId(String regUsrId) {
		this.regUsrId = regUsrId;
	}

	public String getRegDt() {
		return regDt;
	}

	public void setRegDt(String regDt) {
		this.regDt = regDt;
	}

	public String getModUsrId() {
		return modUsrId;
	}

	public void setModUsrId(String modUsrId) {
		this.modUsrId = modUsrId;
	}

	public String getModDt() {
		return modDt;
	}

	public void setModDt(String modDt) {
		this.modDt = modDt;
	}
}
