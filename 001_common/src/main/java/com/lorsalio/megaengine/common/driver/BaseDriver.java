/*
 * Base for drivers: holds the logger that LoggerHandler exposes and loads a driver's XML config
 * file from the webapp config directory.
 */
package com.lorsalio.megaengine.common.driver;

import com.lorsalio.megaengine.common.logger.LoggerHandler;
import com.lorsalio.megaengine.util.config.DomConfig;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.log.Log;

import java.io.File;
import java.util.logging.Logger;

public abstract class BaseDriver implements LoggerHandler, Driver {


	private Logger logger;

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * webapp config 경로 아래의 설정 파일을 읽어 DomConfig 로 반환한다.
	 */
	protected DomConfig parseConfig(String path) {
		DomConfig config = null;
		String webappConfig = MegawareConstant.getWebappConfig();
		// The path is relative to the webapp config directory; for example, "a/b.xml" resolves to
		// that directory, a separator, then "a/b.xml".
		File f = new File(webappConfig + File.separator + path);
		// A missing path or a directory both throw RuntimeException, so callers get either a
		// DomConfig or an exception, never null.
		if (f.exists() && f.isFile()) {
			if (getLogger() != null && Log.isInfoEnabled(getLogger())) {
				Log.fine(getLogger(), this.getClass().getName(),
						"Config file found. " + f.getAbsolutePath());
			}
			try {
				config = new DomConfig(f);
			} catch (Exception ex) {
				// Any parse failure is wrapped with the file name in the message and the original
				// kept as the cause.
				throw new RuntimeException("Config parsing error. ["
						+ f.getName() + "]", ex);
			}
		} else {
			throw new RuntimeException("Config file not found. "
					+ f.getAbsolutePath());
		}
		return config;
	}




}
