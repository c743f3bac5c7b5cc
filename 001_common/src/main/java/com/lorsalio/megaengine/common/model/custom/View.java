package com.lorsalio.megaengine.common.model.custom;

import com.lorsalio.megaengine.common.model.AbstractBase;

/**
 * <p>
 * View Element는 커스터마이징 된 화면에 대한 정보 파일의 위치이다. View Element의 path attribute는 view 정보 파일의 명을 지정한다
 * </p>
 */
public class View extends AbstractBase {
	private static final long serialVersionUID = -1318621055568406427L;
	/**
	 * Frame spells this attribute name as a literal, so keep the two in sync.
	 */
	public static final String ViewPath = "viewPath";

	public View() {
		super("view");
	}
	
	/**
	 * 기본 View의 view path 정보를 셋팅한다.
	 * @param viewPath 파일 저장 경로 값
	 */
	public void setViewPath(String viewPath) {
		setAttribute(ViewPath, viewPath);
	}
}
