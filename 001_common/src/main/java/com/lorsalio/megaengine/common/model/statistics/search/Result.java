/*
 * A CommonModel element named result that holds Item children and the overall from/to range of a
 * statistics search. Each range setter writes the raw millisecond value and, through a private
 * helper, a formatted date attribute.
 */
package com.lorsalio.megaengine.common.model.statistics.search;

import com.lorsalio.megaengine.common.model.CommonModel;
import com.lorsalio.megaengine.util.date.DateUtil;

public class Result extends CommonModel {
	private static final long serialVersionUID = -7597198451364198691L;
	
	public Result() {
		super("result");
	}

	public Item[] getItems() {
		return (Item[]) getChildElementExtensibles(NS_URI,"item", Item.class);
	}
	
	public void addItem(Item item) {
		addChildElementExtensible(item);
	}
	
	/**
	 * Creates and attaches an empty Item, then returns it so the caller can fill the row by
	 * chaining.
	 */
	public Item addItem() {
		Item item = new Item();
		addItem(item);
		return item;
	}

	public Result setFrom(long from) {
		setAttribute("from", String.valueOf(from));
		setFromDate(from);
		return this;
	}
	
	public Result setTo(long to) {
		setAttribute("to", String.valueOf(to));
		setToDate(to);
		return this;
	}	

	private void setFromDate(long from) {
		setAttribute("fromDate", DateUtil.getDateFormatForMillis(from));
	}

	private void setToDate(long to) {
		setAttribute("toDate", DateUtil.getDateFormatForMillis(to));
	}

}
