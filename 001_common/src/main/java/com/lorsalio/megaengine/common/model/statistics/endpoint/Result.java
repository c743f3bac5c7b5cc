/*
 * Container element named "result" that holds endpoint Item children and a time range. Items are
 * attached as child elements and read back by namespace and the "item" tag; setFrom and setTo
 * store raw millis plus a formatted date attribute and return this for chaining.
 */
package com.lorsalio.megaengine.common.model.statistics.endpoint;

import com.lorsalio.megaengine.common.model.CommonModel;
import com.lorsalio.megaengine.util.date.DateUtil;

public class Result extends CommonModel {

	private static final long serialVersionUID = -7390395017605157723L;

	public Result() {
		super("result");
	}

	public Item[] getItems() {
		return (Item[]) getChildElementExtensibles(NS_URI, "item", Item.class);
	}

	public void addItem(Item item) {
		addChildElementExtensible(item);
	}

	/**
	 * Attaches the new empty Item first and returns it, so the caller fills its attributes in
	 * place.
	 */
	public Item addItem() {
		Item item = new Item();
		addItem(item);
		return item;
	}

	public Result setFrom(long from) {
		this.setAttribute("from", String.valueOf(from));
		setFromDate(from);

		return this;
	}

	public Result setTo(long to) {
		this.setAttribute("to", String.valueOf(to));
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
