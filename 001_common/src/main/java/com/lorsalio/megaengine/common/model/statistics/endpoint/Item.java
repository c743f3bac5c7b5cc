/*
 * Endpoint statistics item whose values live as named string attributes of a CommonModel element
 * called "item" rather than in Java fields. Each getter and setter reads or writes one attribute
 * by key; the int and long variants convert with String.valueOf on write and Integer.parseInt or
 * Long.parseLong on read. setFrom and setTo also write a formatted companion attribute, fromDate
 * or toDate.
 */
package com.lorsalio.megaengine.common.model.statistics.endpoint;

import com.lorsalio.megaengine.common.model.CommonModel;
import com.lorsalio.megaengine.util.date.DateUtil;

public class Item extends CommonModel {

	private static final long serialVersionUID = -7201717399468578360L;

	public Item() {
		super("item");
	}

	public String getNode() {
		return getAttribute("node");
	}

	public void setNode(String node) {
		setAttribute("node", node);
	}

	public String getServiceGroup() {
		return getAttribute("serviceGroup");
	}

	public void setServiceGroup(String serviceGroup) {
		setAttribute("serviceGroup", serviceGroup);
	}

	public String getType() {
		return getAttribute("type");
	}

	public void setType(String type) {
		setAttribute("type", type);
	}

	public String getSubtype() {
		return getAttribute("subtype");
	}

	public void setSubtype(String subtype) {
		setAttribute("subtype", subtype);
	}

	public String getEndpoint() {
		return getAttribute("endpoint");
	}

	public void setEndpoint(String endpoint) {
		setAttribute("endpoint", endpoint);
	}

	public String getService() {
		return getAttribute("service");
	}

	public void setService(String service) {
		setAttribute("service", service);
	}

	public String getServiceName() {
		return getAttribute("serviceName");
	}

	public void setServiceName(String serviceName) {
		setAttribute("serviceName", serviceName);
	}

	public void setSuccess(String success) {
		setAttribute("success", success);
	}

	public void setSuccessForInt(int success) {
		setAttribute("success", String.valueOf(success));
	}

	/**
	 * Throws NumberFormatException when the success attribute does not hold decimal int text, such
	 * as a word stored through setSuccess.
	 */
	public int getSuccessForInt() {
		return Integer.parseInt(getAttribute("success"));
	}

	public String getSuccess() {
		return getAttribute("success");
	}

	public String getFailure() {
		return getAttribute("failure");
	}

	/**
	 * Same parse rule as getSuccessForInt, applied to the failure attribute.
	 */
	public int getFailureForInt() {
		return Integer.parseInt(getAttribute("failure"));
	}

	public void setFailure(String failure) {
		setAttribute("failure", failure);
	}

	public void setFailureForInt(int failure) {
		setAttribute("failure", String.valueOf(failure));
	}

	public String getTimeunit() {
		return getAttribute("timeunit");
	}

	public void setTimeunit(String timeunit) {
		setAttribute("timeunit", timeunit);
	}

	/**
	 * Parses the raw millisecond attribute with Long.parseLong, so a missing or non-numeric value
	 * throws NumberFormatException.
	 */
	public long getFrom() {
		return Long.parseLong(getAttribute("from"));
	}

	/**
	 * Keeps the raw millisecond count in from and a readable copy in fromDate; writing the from
	 * attribute by any other path leaves fromDate stale.
	 */
	public void setFrom(long from) {
		setAttribute("from", String.valueOf(from));
		setAttribute("fromDate", DateUtil.getDateFormatForMillis(from));
	}

	public long getTo() {
		return Long.parseLong(getAttribute("to"));
	}

	public void setTo(long to) {
		setAttribute("to", String.valueOf(to));
		setAttribute("toDate", DateUtil.getDateFormatForMillis(to));
	}

}
