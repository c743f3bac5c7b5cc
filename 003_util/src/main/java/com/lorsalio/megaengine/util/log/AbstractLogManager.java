/*
 * Base for log managers that track the java.util.logging loggers they handle and can register
 * themselves as a JMX MBean. logLogger writes a description of a logger and its parent, then
 * appends the logger to loggerList. registLoggerMBean replaces loggerList with a new empty list,
 * so loggers added before it is called are no longer listed.
 */
package com.lorsalio.megaengine.util.log;

import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.jmx.JmxUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.ObjectName;

public abstract class AbstractLogManager {

	/** Field JMX_TYPE_NAME	 */
	public static final String JMX_TYPE_NAME = "LogManager";
	
	/** Field logger	 */
	public Logger logger;
	
	/** Field sysout	 */
	public boolean sysout = false;
	
	/** Field loggerList	 */
	public List<Logger> loggerList = new ArrayList<Logger>();
	
	/** Field isJmxRegist	 */
	public boolean isJmxRegist;
	
	/**
	 * <b>함수 설명</b><br>
	 * @param logger
	 */
	public void logLogger(Logger logger){

        // The message has one bracketed description for the logger and, when it has a parent, a
        // second line for the parent.
        StringBuilder sb = new StringBuilder();
		
		sb.append(loggerToString(logger, "Logger added."));
		Logger parentLogger = logger.getParent();

		if(parentLogger != null){
			sb.append("\n");
			sb.append(loggerToString(parentLogger, "Parent Logger found."));
		}
		
		// The INFO check and the write both use the logger being added, so a logger set above INFO
		// records nothing about itself.
		if(logger.isLoggable(Level.INFO)) {
			Log.info(logger, getClass(), sb.toString());				
		}
		
		// The logger is appended whether or not the message was written, and adding the same
		// logger twice lists it twice.
		loggerList.add(logger);
	}
	
	/**
	 * <b>함수 설명</b><br>
	 * @param logger
	 * @param msg
	 * @return String
	 */
    protected String loggerToString(Logger logger, String msg) {

        // Builds text such as "Logger added. [name=a.b,level=[UNKNOWN],useParentHandlers=true]";
        // "[UNKNOWN]" appears when the logger has no level of its own.
        StringBuilder sb = new StringBuilder();
		sb.append(msg); sb.append(" [");
		sb.append("name=").append(logger.getName());
		sb.append(",level=").append(logger.getLevel() != null ? logger.getLevel().getName() : "[UNKNOWN]");
        sb.append(",useParentHandlers=").append(logger.getUseParentHandlers());

        Handler[] handlers = logger.getHandlers();
        if (handlers != null && handlers.length > 0) {
            for (Handler handler : handlers) {
                sb.append(",hander=").append(handler);
            }
        }
        sb.append("]");

        return sb.toString();
	}
	
	/**
	 * Registration happens only when the useJmx setting is true (false by default); otherwise the
	 * method returns after the list reset.
	 */
	protected void registLoggerMBean() {
		
		loggerList = new ArrayList<Logger>();
		isJmxRegist = MegawareConstant.getBooleanValue("useJmx", false);

		if(!isJmxRegist) {
			return ;
		}

		// JMX 에 Logger를 등록함.
		ObjectName objName = null;
		try {
			objName = JmxUtility.getBaseObjectName(AbstractLogManager.JMX_TYPE_NAME, "logger", null);
			if(objName != null) {
				JmxUtility.registerMBeanQuietly(this, objName, true, Log.get().getLogger());
			}
		} catch(Exception e) {
			// Any registration error is logged at SEVERE and not rethrown, so startup continues
			// without the MBean.
			Log.severe(logger, getClass(), "RegistLoggerMBean  regist error : " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * Only the logger's own handlers get the new level; handlers it reaches through its parents
	 * keep theirs.
	 */
	public void changeLogLevel(java.util.logging.Logger logger, Level newLevel) {
		logger.setLevel(newLevel);
		
		Handler[] logHandlers = logger.getHandlers();
		for (Handler handler : logHandlers) {
			handler.setLevel(newLevel);
		}
	}	
	
	/**
	 * <b>함수 설명</b><br>
	 * @return List<Logger>
	 */
	public List<Logger> getLoggerList(){
		return this.loggerList;
	}
}
