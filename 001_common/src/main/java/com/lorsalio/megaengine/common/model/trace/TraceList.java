/*
 * Lists TraceItem children under a CommonModel element named "traceList", with an "isLast" boolean
 * attribute.
 */
package com.lorsalio.megaengine.common.model.trace;

import com.lorsalio.megaengine.common.model.CommonModel;

public class TraceList extends CommonModel {
	
	private static final long serialVersionUID = 6111477168515496397L;

	public TraceList() {
		super("traceList");
	}
	
	public TraceItem[] getTraceItem() {
		return (TraceItem[]) this.getChildElementExtensibles(NS_URI, "traceItem", TraceItem.class);
	}

	public void addTraceItem(TraceItem item) {
		this.addChildElementExtensible(item);
	}

	public boolean isLast() {
		try {
			// An unset value or any value other than "true" reads as false, and any exception
			// while reading the value also gives false.
			return Boolean.parseBoolean(this.getAttribute("isLast"));
		} catch (Exception ex) {
			return false;
		}
	}

	public void setLast(boolean isLast) {
		this.setAttribute("isLast", String.valueOf(isLast));
	}
}
