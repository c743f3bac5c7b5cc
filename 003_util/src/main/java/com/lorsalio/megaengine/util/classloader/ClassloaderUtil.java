package com.lorsalio.megaengine.util.classloader;

public class ClassloaderUtil {

	/**
	 * 현재 스레드의 컨텍스트 클래스로더, 없으면 시스템 클래스로더.
	 */
	public static ClassLoader getContextClassLoader() {
		return ClassUtil.getBaseClassLoader();
	}
}
