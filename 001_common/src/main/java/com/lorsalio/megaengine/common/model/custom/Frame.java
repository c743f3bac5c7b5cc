package com.lorsalio.megaengine.common.model.custom;

import com.lorsalio.megaengine.common.model.AbstractBase;

/**
 * <p>
 * Frame Element는 합치된(frameset) 뷰를 정의한다. 각각의 Frame은 {@link View} 또는 Frame들을 잠재적으로 가지고 있는 Frame을 나타내는 view element의 집합이다.
 * </p>
 */
public class Frame extends AbstractBase {
	private static final long serialVersionUID = -5991801908085216021L;

	public Frame() {
		super("frame");
	}
	
	/**
	 * 해당 Frame의 frame 집합을 반환한다.
	 * @return 해당 frame에 속한 Frame의 array
	 */
	public Frame[] getFrames() {
		// The cast holds only if the returned array's runtime type is Frame[].
		return (Frame[])getChildElementExtensibles(NS_URI, "frame", Frame.class);
	}
	
	/**
	 * 해당 Frame에 새로운 frame을 셋팅한다.
	 * @param group {@link Frame} 객체
	 */
	public void addFrame(Frame group) {
		addChildElementExtensible(group);
	}
	
	/**
	 * 해당 Frame에 새로운 frame들을 셋팅한다.
	 * @param frames {@link Frame}의 변수 값
	 */
	public void setFrames(Frame[] frames) {
		// Existing frame children are removed first, so this call replaces them rather than
		// appending. View children are left untouched.
		removeChildElementExtensible(NS_URI, "frame");
		addChildElementExtensible(frames);
	}
	
	/**
	 * 해당 Frame의 view 배열을 반환한다.
	 * @return {@link View}의 배열 결과
	 */
	public View[] getViews() {
		// The cast holds only if the returned array's runtime type is View[].
		return (View[])getChildElementExtensibles(NS_URI, "view", View.class);
	}
	
	/**
	 * 해당 Frame의 view를 셋팅한다.
	 * @param view {@link View} 객체
	 */
	public void addView(View view) {
		addChildElementExtensible(view);
	}
	
	/**
	 * 해당 Frame의 view들을 셋팅한다.
	 * @param views {@link View} 객체
	 */
	public void setViews(View[] views) {
		// Existing view children are removed first, so this call replaces them. Frame children are
		// left untouched.
		removeChildElementExtensible(NS_URI, "view");
		addChildElementExtensible(views);
	}
	
	/**
	 * 단말 형태에 따른 파일 저장 경로를 셋팅한다.
	 * @param viewPath 단말 형태에 따라 저장된 파일의 경로 값
	 */
	public void setViewPath(String viewPath) {
		// The literal must match View.ViewPath so that both elements use the same attribute name.
		setAttribute("viewPath", viewPath);
	}
	
	/**
	 * 단말 형태에 따른 파일 저장 경로를 반환한다.
	 * @return 단말 형태에 따라 저장된 파일의 경로 값
	 */
	public String getViewPath() {
		return getAttribute("viewPath");
	}
	
}
