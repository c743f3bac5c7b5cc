/*
 * Extends the monitoring event with interface fields, each stored as a named child text element
 * through getChildText and setChildText. Several setters replace a null or empty value with a
 * default before storing it, and the count setter stores a normalized integer. cloneEvent builds a
 * new instance field by field: three attributes, the base event fields, the interface fields and a
 * copy of the payload. clone delegates to cloneEvent.
 */
package com.lorsalio.megaengine.common.monitor;

import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

/**
 * 
 * IF 에 대한 모니터링 이벤트 이다.
 * <pre>
 * IFEvent 는 MonitorEvent 상속하면서 IF 시스템에서 추가적으로 보유해야 하는 항목들을 입력 항목으로 갖는다.
 * cloneEvent() 에서는 MonitorEvent 입력항목 + IF 이벤트 항목들이 clone 된다.
 * </pre>
 * 
 */
public class IFMonitorEvent extends MonitorEvent {

    private static final long serialVersionUID = 5095474583245672487L;

    public static final String ORIGIN_REQ_ORG_CD = "originReqOrgCd";
    public static final String ORIGIN_REQ_SYS_CD = "originReqSysCd";

    public String getIfId() {
        return getChildText("ifId");
    }

    public void setIfId(String ifid) {
        setChildText("ifId", ifid);
    }

    /**
     * Stored under the element ifMethodCd, not ifType, so XML readers must look for that name.
     */
    public String getIfType() {
        return getChildText("ifMethodCd");
    }

    public void setIfType(String ifType) {
        setChildText("ifMethodCd", ifType);
    }

    public void setReqOrgCd(String reqOrgCd) {
        setChildText("reqOrgCd", reqOrgCd);
    }

    public String getReqOrgCd() {
        return getChildText("reqOrgCd");
    }

    public void setResOrgCd(String resOrgCd) {
        setChildText("resOrgCd", resOrgCd);
    }

    public String getResOrgCd() {
        return getChildText("resOrgCd");
    }

    public String getReqSysCd() {
        return getChildText("reqSysCd");
    }

    public void setReqSysCd(String reqSysCd) {
        setChildText("reqSysCd", reqSysCd);
    }

    public String getResSysCd() {
        return getChildText("resSysCd");
    }

    public void setResSysCd(String resSysCd) {
        setChildText("resSysCd", resSysCd);
    }

    public String getApGuId() {
        return getChildText("apGuid");
    }

    public void setApGuId(String apGuid) {
        // A null or empty id is stored as an empty string and not passed on as null; the next
        // three optional fields and the batch call type follow the same rule.
        setChildText("apGuid", StringUtil.isNotEmpty(apGuid) ? apGuid : "");
    }

    public String getApSvcId() {
        return getChildText("appResSvcId");
    }

    public void setApSvcId(String apSvcId) {
        setChildText("appResSvcId", StringUtil.isNotEmpty(apSvcId) ? apSvcId : "");
    }

    /**
     * The elements ApStdSndKey and ApRsltMsgCd start with an uppercase letter, unlike the other
     * fields; XML readers must match that case.
     */
    public String getApStdSndKey() {
        return getChildText("ApStdSndKey");
    }

    public void setApStdSndKey(String apStdSndKey) {
        setChildText("ApStdSndKey", StringUtil.isNotEmpty(apStdSndKey) ? apStdSndKey : "");
    }

    public String getApRsltMsgCd() {
        return getChildText("ApRsltMsgCd");
    }

    public void setApRsltMsgCd(String apRsltMsgCd) {
        setChildText("ApRsltMsgCd", StringUtil.isNotEmpty(apRsltMsgCd) ? apRsltMsgCd : "");
    }

    public String getIfSyncType() {
        return getChildText("ifSyncType");
    }

    public void setIfSyncType(String ifSyncType) {
        // Without a value, the sync type defaults to "S".
        setChildText("ifSyncType", StringUtil.isNotEmpty(ifSyncType) ? ifSyncType : "S");
    }

    public String getBatchCallType() {
        return getChildText("ifBatchCallType");
    }

    public void setBatchCallType(String batchCallType) {
        setChildText("ifBatchCallType", StringUtil.isNotEmpty(batchCallType) ? batchCallType : "");
    }

    public String getPrcsCnt() {
        return getChildText("prcsCnt");
    }

    public void setPrcsCnt(String prcsCnt) {
        // Stores the decimal text of the int that NumberUtil.toInt returns, with 0 given as its
        // fallback, so the element holds a plain integer string.
        int cnt = NumberUtil.toInt(prcsCnt, 0);
        setChildText("prcsCnt", String.valueOf(cnt));
    }

    public String getPrcsRsltMsgCd() {
        return getChildText("prcsRsltMsgCd");
    }

    /**
     * The result code and error message are stored as given, with no default, unlike the optional
     * fields above.
     */
    public void setPrcsRsltMsgCd(String prcsRsltMsgCd) {
        setChildText("prcsRsltMsgCd", prcsRsltMsgCd);
    }

    public String getPrcsRsltErrMsg() {
        return getChildText("prcsRsltErrMsg");
    }

    public void setPrcsRsltErrMsg(String prcsRsltErrMsg) {
        setChildText("prcsRsltErrMsg", prcsRsltErrMsg);
    }

    /**
     * Returns the same field-by-field copy as cloneEvent, so both paths yield an IFMonitorEvent
     * and not a shallow Object.clone copy.
     */
    @Override
    public IFMonitorEvent clone() throws CloneNotSupportedException {
        return cloneEvent();
    }

    /**
     * clone() inherited Cloneable. so, it can throw CloneNotSupportedException exception.
     * 
     * so, this method is added to avoid the complexity of the error handling.
     * 
     */
    @Override
    public IFMonitorEvent cloneEvent() throws CloneNotSupportedException {
        // Starts from a new instance, so the clone shares no child elements with the original.
        // Only the isRetry, protocol and Async attributes are copied, each only when set.
        IFMonitorEvent cloneEvent = new IFMonitorEvent();

        if (getAttribute("isRetry") != null) {
            cloneEvent.setAttribute("isRetry", getAttribute("isRetry"));
        }
        if (getAttribute("protocol") != null) {
            cloneEvent.setAttribute("protocol", getAttribute("protocol"));
        }
        
        if (getAttribute("Async") != null) {
            cloneEvent.setAttribute("Async", getAttribute("Async"));
        }
        
        cloneEvent.setGpid(getGpid());
        cloneEvent.setId(getId());
        cloneEvent.setNode(getNode());
        cloneEvent.setServiceGroup(getServiceGroup());
        cloneEvent.setType(getType());
        cloneEvent.setSubType(getSubType());
        // A failure while copying the status is ignored and leaves the clone's status unset, so
        // the rest of the copy still happens.
        try {
            cloneEvent.setStatus(getStatus());
        } catch (Exception nei) {
        }
        cloneEvent.setService(getService());
        cloneEvent.setRemote(getRemote());
        cloneEvent.setEndpoint(getEndpoint());
        cloneEvent.setRelated(getRelated());
        cloneEvent.setInMessage(getInMessage());
        cloneEvent.setOutMessage(getOutMessage());
        cloneEvent.setStartedDate(getStartedDate());
        cloneEvent.setEndedDate(getEndedDate());

        cloneEvent.setIfId(getIfId());
        cloneEvent.setIfType(getIfType());
        cloneEvent.setReqOrgCd(getReqOrgCd());
        cloneEvent.setResOrgCd(getResOrgCd());
        cloneEvent.setReqSysCd(getReqSysCd());
        cloneEvent.setResSysCd(getResSysCd());
        cloneEvent.setApGuId(getApGuId());
        cloneEvent.setApSvcId(getApSvcId());
        cloneEvent.setApStdSndKey(getApStdSndKey());
        cloneEvent.setApRsltMsgCd(getApRsltMsgCd());
        // Values pass through the defaulting setters, so an empty sync type in the source becomes
        // "S" in the clone.
        cloneEvent.setIfSyncType(getIfSyncType());
        cloneEvent.setBatchCallType(getBatchCallType());
        cloneEvent.setPrcsCnt(getPrcsCnt());
        cloneEvent.setPrcsRsltMsgCd(getPrcsRsltMsgCd());
        cloneEvent.setPrcsRsltErrMsg(getPrcsRsltErrMsg());

        // The payload is cloned, not shared, so a listener that changes its copy leaves the other
        // listeners' copies untouched. With no payload, the clone has none.
        MonitorEventMsg msg = getPayload();
        if (msg != null) {
            cloneEvent.setPayload(msg.clone());
        }

        cloneEvent.setEndpointPath(getEndpointPath());

        return cloneEvent;
    }

}
