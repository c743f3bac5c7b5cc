/*
 * Serializable bean holding one mapping record of reqUrl, ctType, refIfId and description values.
 * All four are Strings that stay null until their setters are called, and nothing here checks them
 * or links them to other records.
 */
package com.lorsalio.megaengine.common.model.interfaces;

import java.io.Serializable;

public class DB_IF_MAPPING implements Serializable {

 	/**
 	 * Explicit serialization id; data written under a different id fails to deserialize into this
 	 * class.
 	 */
 	private static final long serialVersionUID = -750042781260439854L;
    
 	private String reqUrl  ;
 	private String ctType  ; 
 	private String refIfId ; 
 	private String description;
    
    public String getReqUrl() {
        return reqUrl;
    }

    public void setReqUrl(String reqUrl) {
        this.reqUrl = reqUrl;
    }

    public String getCtType() {
        return ctType;
    }

    public void setCtType(String ctType) {
        this.ctType = ctType;
    }
    public String getRefIfId() {
        return refIfId;
    }

    public void setRefIfId(String refIfId) {
        this.refIfId = refIfId;
    }
    
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    
}
