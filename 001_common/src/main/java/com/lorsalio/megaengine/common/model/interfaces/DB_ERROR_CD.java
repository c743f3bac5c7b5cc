/*
 * Serializable bean for one error-code record: code, detail, legacyCode and description strings,
 * plus the ids of the registering and modifying users and their date strings. Every field is a
 * String with no initializer, so each stays null until its setter runs, and getters return exactly
 * what was set without checking or formatting.
 */
package com.lorsalio.megaengine.common.model.interfaces;

import java.io.Serializable;

public class DB_ERROR_CD implements Serializable {
  private String code; 
  private String detail;
  private String legacyCode;
  private String description;
  private String regUsrId;
  /**
   * Dates are held as Strings, so no date format is parsed or enforced here.
   */
  private String regDt;
  private String modUsrId;
  private String modDt ;

  
  public String getCode() {
    return code;
  }
  public String getDetail() {
    return detail;
  }
  public String getLegacyCode() {
    return legacyCode;
  }
  public String getDescription() {
    return description;
  }
  public String getRegUsrId() {
    return regUsrId;
  }
  public String getRegDt() {
    return regDt;
  }
  public String getModUsrId() {
    return modUsrId;
  }
  public String getModDt() {
    return modDt;
  }
  
  public void setCode(String code) {
    this.code = code;
  }
  public void setDetail(String detail) {
    this.detail = detail;
  }
  
  public void setLegacyCode(String legacyCode) {
    this.legacyCode = legacyCode;
  }
  public void setDescription(String description) {
    this.description = description;
  }
  public void setRegUsrId(String regUsrId) {
    this.regUsrId = regUsrId;
  }
  public void setRegDt(String regDt) {
    this.regDt = regDt;
  }
  public void setModUsrId(String modUsrId) {
    this.modUsrId = modUsrId;
  }
  public void setModDt(String modDt) {
    this.modDt = modDt;
  }
  

}
