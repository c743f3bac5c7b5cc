package com.lorsalio.megaengine.common.model.custom;

import com.lorsalio.megaengine.common.model.monitor.MonitorInfo;

import org.w3c.dom.Document;

/**
 * 커스터마이징 된 화면 정보 Document를 함께 담는 MonitorInfo.
 */
public class ViewInfo extends MonitorInfo {
	/**
	 * This field has package-private access, so classes in this package can bypass the accessors.
	 */
	Document custom;

	public Document getCustom() {
		return custom;
	}

	public void setCustom(Document custom) {
		this.custom = custom;
	}

}
