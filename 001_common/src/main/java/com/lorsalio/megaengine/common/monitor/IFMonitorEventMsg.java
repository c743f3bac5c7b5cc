/*
 * Monitoring payload for interface events, with extra child-text fields for processing date, gid,
 * message id, creation time and sequence. clone copies the id and these fields into a new
 * instance, along with the charSet attribute when it is present.
 */
package com.lorsalio.megaengine.common.monitor;

import com.mobicware.process.session.Session;

public class IFMonitorEventMsg extends MonitorEventMsg {

    private static final long serialVersionUID = -1836538957044741942L;

    
    /**
     * Without an id, the text of Session.uuid() becomes the message id.
     */
    public IFMonitorEventMsg() {
        this(Session.uuid().toString());
    }
    
    public IFMonitorEventMsg(String id) {
        super(id);
    }

    public String getPrcsDate() {
        return getChildText("prcsDate");
    }
    
    public void setPrcsDate(String prcsDate) {
        setChildText("prcsDate", prcsDate);
    }
    
    public String getGid() {
        return getChildText("gid");
    }

    public void setGid(String id) {
        setChildText("gid", id);
    }
    
    public void setMsgId(String msgId){
    	setChildText("msgId", msgId);
    }
    
    public String getMsgId(){
    	return getChildText("msgId");
    }
    
    /**
     * Stores the decimal text of the long, so 1500 becomes "1500"; the getter returns the string.
     */
    public void setCreateDate(long createdDate){
    	setChildText("CreateDate", String.valueOf(createdDate));
    }
    
    public String getCreateDate(){
    	return getChildText("CreateDate");
    }
    
    public String getSeq() {
        return getChildText("seq");
    }

    public void setSeq(String seq) {
        setChildText("seq", seq);
    }
    
    /**
     * Keeps the source id, which EventDelegate compares with the event's in-message id when it
     * decides whether to run recognition.
     */
    @Override
    public MonitorEventMsg clone() throws CloneNotSupportedException {
    	IFMonitorEventMsg monitorEventMsg = new IFMonitorEventMsg(getId());
    	
    	monitorEventMsg.setPrcsDate(getPrcsDate());
    	monitorEventMsg.setGid(getGid());
    	monitorEventMsg.setMsgId(getMsgId());
    	monitorEventMsg.setType(getType());
    	monitorEventMsg.setSeq(getSeq());
    	monitorEventMsg.setMessage(getMessage());
    	
        if (getAttribute("charSet") != null) {
        	monitorEventMsg.setAttribute("charSet", getAttribute("charSet"));
        }
    	
    	return monitorEventMsg;
    	
    }

}
