/*
 * Serializable bean for one user record with ten string fields, each reached through a plain
 * getter and setter. It does no validation and has no behaviour of its own.
 */
package com.lorsalio.megaengine.common.model.account;

import java.io.Serializable;

/**
 * No toString, equals or hashCode is declared, so printing an instance gives Object's
 * class-and-hash form, and two instances count as equal in collections only when they are the same
 * object.
 */
public class DB_User implements Serializable {
	/**
	 * The fixed version id keeps earlier serialized instances readable after compatible field
	 * changes. Changing it makes streams written before the change fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -1571325788844392665L;

	private String id;
	private String name;
	private String password;
	private String metaId;
	private String initialScreenData;
	private String deptCd;
	private String deptNm;
	private String telNo;
	private String kakaoId;
	private String email;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMetaId() {
		return metaId;
	}

	public void setMetaId(String metaId) {
		this.metaId = metaId;
	}

	public String getInitialScreenData() {
		return initialScreenData;
	}

	public void setInitialScreenData(String initialScreenData) {
		this.initialScreenData = initialScreenData;
	}

	public String getDeptCd() {
		return deptCd;
	}

	public void setDeptCd(String deptCd) {
		this.deptCd = deptCd;
	}

	public String getDeptNm() {
		return deptNm;
	}

	public void setDeptNm(String deptNm) {
		this.deptNm = deptNm;
	}

	public String getTelNo() {
		return telNo;
	}

	public void setTelNo(String telNo) {
		this.telNo = telNo;
	}

	public String getKakaoId() {
		return kakaoId;
	}

	public void setKakaoId(String kakaoId) {
		this.kakaoId = kakaoId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
