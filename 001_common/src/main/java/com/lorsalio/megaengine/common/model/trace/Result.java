/*
 * Wraps a page of trace items in a CommonModel element named "result", with a last-page flag and a
 * time range. setFrom and setTo each store both the raw millisecond value and a DateUtil-formatted
 * copy, and they return this so calls can be chained.
 */
package com.lorsalio.megaengine.common.model.trace;

import com.lorsalio.megaengine.common.model.CommonModel;
import com.lorsalio.megaengine.util.date.DateUtil;

public class Result extends CommonModel {

	private static final long serialVersionUID = -7390395017605157723L;

	public Result() {
		super("result");
	}
	
	public Item[] getItems() {
		return (Item[]) this.getChildElementExtensibles(NS_URI, "item", Item.class);
	}

	public void addItem(Item item) {
		this.addChildElementExtensible(item);
	}

	public boolean isLastPage() {
		// A missing attribute reads as false; otherwise Boolean.valueOf gives true only for "true"
		// in any letter case, so "yes" or "1" read as false.
		return this.getAttribute("lastPage") == null ? false : Boolean.valueOf(this.getAttribute("lastPage"));
	}

	public void setLastPage(boolean isLastPage) {
		this.setAttribute("lastPage", String.valueOf(isLastPage));
	}
	
	public Result setFrom(long from) {
		this.setAttribute("from", String.valueOf(from));
		this.setFromDate(from);
		return this;
	}
	
	public Result setTo(long to) {
		this.setAttribute("to", String.valueOf(to));
		this.setToDate(to);
		return this;
	}
	
	private void setFromDate(long startedTime) {
		this.setAttribute("fromDate", DateUtil.getDateFormatForMillis(startedTime));
	}
	
	private void setToDate(long endedTime) {
		this.setAttribute("toDate", DateUtil.getDateFormatForMillis(endedTime));
	}
}
