/*
 * One data-point element: from and to are long attributes, max and min are raw string attributes,
 * and the value is the element's text.
 */
package com.lorsalio.megaengine.common.model;

public class Item extends CommonModel {
	private static final long serialVersionUID = -7042793317977503350L;

	public Item() {
		super("item");
	}
	
	public long getFrom() {
		try{
			// A missing or non-numeric from attribute reads as 0; getTo works the same way.
			return Long.parseLong(getAttribute("from"));
		}catch(Exception ex) {
			return 0;
		}
	}
	
	public void setFrom(long from) {
		// Stored as decimal text, so 1500 becomes "1500", which getFrom parses back.
		setAttribute("from", Long.toString(from));
	}
	
	public String getMax() {
		return getAttribute("max");
	}
	
	public void setMax(String max) {
		setAttribute("max", max);
	}
	
	public String getMin() {
		return getAttribute("min");
	}
	
	public void setMin(String min) {
		setAttribute("min", min);
	}
	
	public long getTo() {
		try{
			return Long.parseLong(getAttribute("to"));
		}catch(Exception ex) {
			return 0;
		}
	}
	
	public void setTo(long to) {
		setAttribute("to", Long.toString(to));
	}
	
	public String getValue() {
		return getText();
	}
	
	public void setValue(String value) {
		setText(value);
	}
	
}
