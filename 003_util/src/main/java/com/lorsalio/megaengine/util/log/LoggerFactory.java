package com.lorsalio.megaengine.util.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * java.util.logging 로거를 이름으로 찾거나 만든다. 로거는 LogManager에 등록되므로
 * MegawareLogManager가 logging.xml로 설정한 레벨과 핸들러가 그대로 적용된다.
 */
public class LoggerFactory {

	private LoggerFactory() {
	}

	public static Logger getLogger(Class<?> clazz) {
		return getLogger(clazz.getName());
	}

	/**
	 * 이미 등록된 로거(logging.xml의 AsyncLogger 포함)가 있으면 그것을 돌려준다.
	 */
	public static Logger getLogger(String name) {
		return Logger.getLogger(name);
	}

	/**
	 * 프레임워크 최상위 로거(Log.RootLoggerName). 레벨이 없으면 상속받는 레벨로 정한다.
	 */
	public static Logger getRootLogger() {
		Logger root = Log.get().getLogger();
		if (root.getLevel() == null) {
			Logger parent = root.getParent();
			while (parent != null && parent.getLevel() == null) {
				parent = parent.getParent();
			}
			root.setLevel(parent != null ? parent.getLevel() : Level.INFO);
		}
		return root;
	}
}
