package com.lorsalio.megaengine.common.model.system;

import java.io.Serializable;

/**
 * Serializable record for one organization code. Its fields are plain strings with no validation,
 * including the registration and modification dates.
 */
public class DB_OrgCd implements Serializable {

	/**
	 * Fixed serialVersionUID; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 2111810555433914837L;

	private String orgCd;
	private String orgNm;
	private String mngNm;
	private String mngTelNo;
	private String etc;
	/**
	 * Defaults to "N" so a newly built instance reads as not deleted until setDelYN says
	 * otherwise.
	 */
	private String delYN = "N";
	private String svcGroupId;
	/**
	 * regDt and modDt hold text as given; no date format is enforced or parsed here.
	 */
	private String regDt;
	private String modDt;

	/**
	 * 기관 코드를 반환한다.
	 * @return 기관 코드
	 */
	public String getOrgCd() {

		return this.orgCd;
	}
	
	/**
	 * 기관 코드를 지정한다.
	 * @param orgCd 기관 코드
	 */
	public void setOrgCd(String orgCd) {

		this.orgCd = orgCd;
	}

	/**
	 * 기관명을 반환한다.
	 * @return 기관명
	 */
	public String getOrgNm() {

		return this.orgNm;
	}

	/**
	 * 담당자 이름을 반환한다.
	 * @return 담당자 이름
	 */
	public String getMngNm() {

		return this.mngNm;
	}

	/**
	 * 연락처를 반환한다.
	 * @return 연락처
	 */
	public String getMngTelNo() {

		return this.mngTelNo;
	}

	/**
	 * 비고를 반환한다.
	 * @return 비고
	 */
	public String getEtc() {

		return this.etc;
	}

	/**
	 * 삭제 여부를 반환한다.
	 * @return 삭제 여부
	 */
	public String getDelYN() {

		return this.delYN;
	}

	/**
	 * 기관명을 지정한다.
	 * @param orgNm 기관명
	 */
	public void setOrgNm(String orgNm) {

		this.orgNm = orgNm;
	}

	/**
	 * 담당자 이름을 지정한다.
	 * @param mngNm 담당자 이름
	 */
	public void setMngNm(String mngNm) {

		this.mngNm = mngNm;
	}

	/**
	 * 연락처를 지정한다.
	 * @param mngTelNo 연락처
	 */
	public void setMngTelNo(String mngTelNo) {

		this.mngTelNo = mngTelNo;
	}

	/**
	 * 비고를 지정한다.
	 * @param etc 비고
	 */
	public void setEtc(String etc) {

		this.etc = etc;
	}

	/**
	 * 삭제 여부를 지정한다.
	 * @param delYN 삭제 여부
	 */
	public void setDelYN(String delYN) {

		this.delYN = delYN;
	}
	
	public String getSvcGroupId() {
	
		return this.svcGroupId;
	}

	public void setSvcGroupId(String svcGroupId) {
	
		this.svcGroupId = svcGroupId;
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
