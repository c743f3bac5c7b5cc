/*
 * Describes one trace item as a CommonModel element named "item", keeping each scalar as a string
 * attribute and the input and output messages as child elements. Setters turn typed values into
 * text with String.valueOf and getters read the text back, so a typed getter works only on text
 * that a matching setter or the underlying element supplied.
 */
package com.lorsalio.megaengine.common.model.trace;

import com.lorsalio.megaengine.common.model.CommonModel;
import com.lorsalio.megaengine.common.model.message.AttachMessage;

public class Item extends CommonModel {
	
	private static final long serialVersionUID = -7201717399468578360L;

	public Item() {
		super("item");
	}

	public String getType() {
		return this.getAttribute("type");
	}
	
	/**
	 * The char is stored as a one-character string, so getType returns the String "A" for 'A'
	 * rather than a char.
	 */
	public void setType(char type) {
		this.setAttribute("type", String.valueOf(type));
	}
	
	public String getSubtype() {
		return this.getAttribute("subtype");
	}
	
	public void setSubtype(String subtype) {
		this.setAttribute("subtype", subtype);
	}
	
	public String getNode() {
		return this.getAttribute("node");
	}
	
	public void setNode(String node) {
		this.setAttribute("node", node);
	}
	
	public String getEndpoint() {
		return this.getAttribute("endpoint");
	}
	
	public void setEndpoint(String endPoint) {
		this.setAttribute("endpoint", endPoint);
	}
	
	public String getService() {
		return this.getAttribute("service");
	}
	
	public void setService(String service) {
		this.setAttribute("service", service);
	}
	
	/**
	 * Long.parseLong throws NumberFormatException when the stored text is null or not a number, so
	 * setStarted must run first; setStarted(1700) stores "1700" and this then returns 1700.
	 */
	public long getStarted() {
		return Long.parseLong(this.getAttribute("started"));
	}
	
	public void setStarted(long started) {
		this.setAttribute("started", String.valueOf(started));
	}
	
	/**
	 * Follows the same parsing rule as getStarted, so setEnded must run before this is read.
	 */
	public long getEnded() {
		return Long.parseLong(this.getAttribute("ended"));
	}
	
	public void setEnded(long ended) {
		this.setAttribute("ended", String.valueOf(ended));
	}
	
	public String getGpid() {
		return this.getAttribute("gpid");
	}
	
	public void setGpid(String gpid) {
		this.setAttribute("gpid", gpid);
	}
	
	public String getSiid() {
		return this.getAttribute("siid");
	}
	
	public void setSiid(String siid) {
		this.setAttribute("siid", siid);
	}
	
	public String getRelated() {
		return this.getAttribute("related");
	}

	public void setRelated(String relatedSiid) {
		this.setAttribute("related", relatedSiid);
	}	
	
	public String getStatus() {
		return this.getAttribute("status");
	}
	
	public void setStatus(String status) {
		this.setAttribute("status", status);
	}
	
	public String getInputMessageId() {
		return this.getAttribute("inputMessageId");
	}
	
	public void setInputMessageId(String inputMessageId) {
		this.setAttribute("inputMessageId", inputMessageId);
	}
	
	public String getOutputMessageId() {
		return this.getAttribute("outputMessageId");
	}
	
	public void setOutputMessageId(String outputMessageId) {
		this.setAttribute("outputMessageId", outputMessageId);
	}
	
	/**
	 * Adds the message under its own element name rather than a fixed one, so getInputMessage
	 * finds it only if that name is "inputMessage" in NS_URI; setOutputMessage has the same body
	 * and depends on "outputMessage" in the same way.
	 */
	public void setInputMessage(AttachMessage message) {
		this.setChildElementExtensible(message);
	}
	
	public AttachMessage getInputMessage() {
		return (AttachMessage) this.getChildElementExtensible(NS_URI, "inputMessage", AttachMessage.class);
	}
	
	public void setOutputMessage(AttachMessage message) {
		this.setChildElementExtensible(message);
	}
	
	public AttachMessage getOutputMessage() {
		return (AttachMessage) this.getChildElementExtensible(NS_URI, "outputMessage", AttachMessage.class);
	}
}
