/*
 * Records one traced step as a CommonModel element named "traceItem", with id, path, start and end
 * times, elapsed time and status kept as string attributes. The numeric getters catch parse errors
 * and return 0, so an unset value cannot be told apart from a real zero.
 */
package com.lorsalio.megaengine.common.model.trace;

import com.lorsalio.megaengine.common.model.CommonModel;

public class TraceItem extends CommonModel {
	
	private static final long serialVersionUID = 6911889173358439716L;

	public TraceItem() {
		super("traceItem");
	}

	public String getPID() {
		return this.getAttribute("pid");
	}

	public void setPID(String pid) {
		this.setAttribute("pid", pid);
	}

	public String getPath() {
		return this.getAttribute("path");
	}

	public void setPath(String path) {
		this.setAttribute("path", path);
	}

	public long getStartedDate() {
		try {
			// The key is spelled "statedDate" here and in setStartedDate, and both must change
			// together or stored values stop being found.
			return Long.parseLong(this.getAttribute("statedDate"));
		} catch (Exception ex) {
			return 0;
		}
	}

	public long getEndedDate() {
		try {
			return Long.parseLong(this.getAttribute("endedDate"));
		} catch (Exception ex) {
			return 0;
		}
	}

	public void setStartedDate(long statedDate) {
		this.setAttribute("statedDate", String.valueOf(statedDate));
	}

	public void setEndedDate(long endedDate) {
		this.setAttribute("endedDate", String.valueOf(endedDate));
	}

	public int getElapsedTime() {
		try {
			return Integer.parseInt(this.getAttribute("elapsedTime"));
		} catch (Exception ex) {
			return 0;
		}
	}

	public void setElapsedTime(int elapsedTime) {
		this.setAttribute("elapsedTime", String.valueOf(elapsedTime));
	}

	public char getStatus() {
		// Needs a non-empty status; an empty or null value throws here instead of giving a default
		// as the numeric getters do.
		return this.getAttribute("status").charAt(0);
	}

	public void setStatus(char status) {
		this.setAttribute("status", String.valueOf(status));
	}
	
}
