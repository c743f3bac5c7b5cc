package com.lorsalio.megaengine.util.log;

import com.lorsalio.megaengine.util.config.DomConfig;
import com.mobicware.framework.container.Container;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.xml.xpath.XPathConstants;

/**
 * Static facade over java.util.logging. The single instance holds the shared logger named by
 * RootLoggerName.
 */
public class Log {
	
	/** Field RootLoggerName	 */
	public static final String RootLoggerName = "com.lorsalio";
	/**
	 * This is static but set through the instance method setLogger, so a change affects every
	 * caller of get().getLogger().
	 */
	private static Logger logger;
    /**
     * Created eagerly at class load, so the root logger exists before any static shortcut calls
     * get().
     */
    private static Log instance = new Log();

    private Log() {
        // initializes the java.util.logging subsystem if not already done
    	
        LogManager lm = java.util.logging.LogManager.getLogManager();
        // Reuses any logger already registered under this name instead of replacing it.
        logger = lm.getLogger(RootLoggerName);
        
        if (logger == null) {
        	logger = new AsyncLogger(RootLoggerName);
    		// Registering it makes later LogManager lookups of RootLoggerName return this
    		// instance, and loggers named below "com.lorsalio" take it as their parent.
    		lm.addLogger(logger);
    		logger.info("MSI Framework Logger Init !!!! ");
    		
		} else {
	        logger.info("MSI Framework  Already Logger Init !!!! ");
		}
    }
    
	/**
	 * <b>함수 설명</b><br>
	 * @return Log
	 */
	public static Log get() {
    	return instance;
    }

    /**
     * <b>함수 설명</b><br>
     * @param logger
     * @return boolean
     */
    public static boolean isFinestEnabled(Logger logger){
    	return logger.isLoggable(Level.FINEST);
    }
    
    /**
     * <b>함수 설명</b><br>
     * @param logger
     * @return boolean
     */
    public static boolean isFinerEnabled(Logger logger){
    	return logger.isLoggable(Level.FINER);
    }
    
    /**
     * <b>함수 설명</b><br>
     * @param logger
     * @return boolean
     */
    public static boolean isFineEnabled(Logger logger){
    	return logger.isLoggable(Level.FINE);
    }
    
    
    /**
     * <b>함수 설명</b><br>
     * @param logger
     * @return boolean
     */
    public static boolean isInfoEnabled(Logger logger){
    	return logger.isLoggable(Level.INFO);
    }
    
    /**
     * <b>함수 설명</b><br>
     * @param logger
     * @return boolean
     */
    public static boolean isConfigEnabled(Logger logger){
    	return logger.isLoggable(Level.CONFIG);
    }
    
	/**
	 * <b>함수 설명</b><br>
	 * @param logger
	 * @param sourceClass
	 * @param message
	 */
	public static void finest(Logger logger, String sourceClass, String message) {
	   
		// logp with an explicit source class keeps java.util.logging from inferring the caller
		// from the stack.
		logger.logp(Level.FINEST, sourceClass, null, message);
	}
	
	/**
	 * <b>함수 설명</b><br>
	 * @param logger
	 * @param class1
	 * @param message
	 */
	public static void finest(Logger logger, Class<?> class1, String message) {
	   
		finest(logger, class1.getName(), message);
	}
	
	/**
	 * <b>함수 설명</b><br>
	 * @param logger
	 * @param sourceClass
	 * @param message
	 */
	public static void finer(Logger logger, String sourceClass, String message) {
	   
		logger.logp(Level.FINER, sourceClass, null, message);
	}
	
	/**
	 * <b>함수 설명</b><br>
	 * @param logger
	 * @param class1
	 * @param message
	 */
	public static void finer(Logger logger, Class<?> class1, String message) {
	   
		finer(logger, class1.getName(), message);
	}
	
	/**
	 * <b>함수 설명</b><br>
	 * @param logger
	 * @param sourceClass
	 * @param message
	 */
	public static void fine(Logger logger, String sourceClass, String message) {
		
		logger.logp(Level.FINE, sourceClass, null, message);
	}
	
	/**
	 * <b>함수 설명</b><br>
	 * @param logger
	 * @param message
	 */
	public static void finer(Logger logger, String message) {
	    logger.log(Level.FINER, message);
	}
	
	/**
	 * <b>함수 설명</b><br>
	 * @param logger
	 * @param class1
	 * @param message
	 */
	public static void fine(Logger logger, Class<?> class1, String message) {
	   
		fine(logger, class1.getName(), message);
	}
	
	/**
	 * <b>함수 설명</b><br>
	 * @param logger
	 * @param message
	 */
	public static void fine(Logger logger, String message) {
	    logger.log(Level.FINE, message);
	}
	
	/**
	 * <b>함수 설명</b><br>
	 * @param class1
	 * @param message
	 */
	public static void info(Class<?> class1, String message) {
		info(get().getLogger(), class1, message);
	}
	
	/**
	 * <b>함수 설명</b><br>
	 * @param logger
	 * @param message
	 */
	public static void info(Logger logger, String message) {
	    // An empty source class, rather than null, records "" as the source instead of inferring
	    // one.
	    logger.logp(Level.INFO, "", null, message);
	}
	
	/**
	 * <b>함수 설명</b><br>
	 * @param logger
	 * @param sourceClass
	 * @param message
	 */
	public static void info(Logger logger, String sourceClass, String message) {
		logger.logp(Level.INFO, sourceClass, null, message);
	}	

	/**
	 * <b>함수 설명</b><br>
	 * @param logger
	 * @param class1
	 * @param message
	 */
	public static void info(Logger logger, Class<?> class1, String message) {
		info(logger, class1.getName(), message);
	}
	
	/**
	 * <b>함수 설명</b><br>
	 * @param logger
	 * @param sourceClass
	 * @param message
	 */
	public static void config(Logger logger, String sourceClass, String message) {
		logger.logp(Level.CONFIG, sourceClass, null, message);
	}

	/**
	 * <b>함수 설명</b><br>
	 * @param logger
	 * @param class1
	 * @param message
	 */
	public static void config(Logger logger, Class<?> class1, String message) {
		config(logger, class1.getName(), message);
	}
	
	/**
	 * <b>함수 설명</b><br>
	 * @param class1
	 * @param message
	 */
	public static void warn(Class<?> class1, String message) {
		warn(get().getLogger(), class1, message);
	}
	
	/**
	 * <b>함수 설명</b><br>
	 * @param logger
	 * @param sourceClass
	 * @param message
	 */
	public static void warn(Logger logger, String sourceClass, String message) {
   		logger.logp(Level.WARNING, sourceClass, null, message);

	}
	
	/**
	 * <b>함수 설명</b><br>
	 * @param logger
	 * @param class1
	 * @param message
	 */
	public static void warn(Logger logger, Class<?> class1, String message) {
		warn(logger, class1.getName(), message);
	}
	
	/**
	 * <b>함수 설명</b><br>
	 * @param logger
	 * @param sourceClass
	 * @param message
	 * @param t
	 */
	public static void warn(Logger logger, String sourceClass, String message, Throwable t) {
        // When message is null, t supplies the text, so t must then be non-null.
        logger.logp(Level.WARNING, sourceClass, null, message == null ? t.getMessage() : message, t);
	}
	
	/**
	 * <b>함수 설명</b><br>
	 * @param logger
	 * @param class1
	 * @param message
	 * @param t
	 */
	public static void warn(Logger logger, Class<?> class1, String message, Throwable t) {
        // Substitution happens here too, so the String overload receives the message already
        // resolved.
        warn(logger, class1.getName(), message == null ? t.getMessage() : message, t);
	}
	
	/**
	 * <b>함수 설명</b><br>
	 * @param logger
	 * @param message
	 */
	public static void warn(Logger logger, String message) {
		logger.log(Level.WARNING, message);
	}	
	
    /**
     * <b>함수 설명</b><br>
     * @param logger
     * @param sourceClass
     * @param message
     */
    public static void severe(Logger logger, String sourceClass, String message) {
    	logger.logp(Level.SEVERE, sourceClass, null, message);
    }
    
	/**
	 * <b>함수 설명</b><br>
	 * @param logger
	 * @param class1
	 * @param message
	 */
	public static void severe(Logger logger, Class<?> class1, String message) {
		severe(logger, class1.getName(), message);
	}
    
    /**
     * <b>함수 설명</b><br>
     * @param logger
     * @param sourceClass
     * @param message
     * @param t
     */
    public static void severe(Logger logger, String sourceClass, String message, Throwable t) {
        logger.logp(Level.SEVERE, sourceClass, null, message == null ? t.getMessage() : message, t);
    }
    
	/**
	 * <b>함수 설명</b><br>
	 * @param logger
	 * @param class1
	 * @param message
	 * @param t
	 */
	public static void severe(Logger logger, Class<?> class1, String message, Throwable t) {
		severe(logger, class1.getName(), message == null ? t.getMessage() : message, t);
	}
	
	/**
	 * <b>함수 설명</b><br>
	 * @param class1
	 * @param message
	 */
	public static void severe(Class<?> class1, String message) {
		severe(get().getLogger(), class1, message);
	}
	
    /**
     * <b>함수 설명</b><br>
     * @param logger
     * @param message
     */
    public static void severe(Logger logger, String message) {
    	logger.log(Level.SEVERE, message);
    }
    
    /**
     * <b>함수 설명</b><br>
     * @param message
     * @param t
     */
    public static void severe(String message, Throwable t) {
        // Goes to the root logger with an empty source class.
        severe(get().getLogger(), "", message, t);
    }
    
    /**
     * <b>함수 설명</b><br>
     * @param logger
     * @param message
     * @param e
     */
    public static void severe(Logger logger, String message, Throwable e) {
    	logger.log(Level.SEVERE, message, e);
    }
    
	/**
	 * <b>함수 설명</b><br>
	 * @param message
	 */
	public static void severe(String message) {
		get().getLogger().severe(message);
	}
	
	/**
	 * <b>함수 설명</b><br>
	 * @param containerConfig
	 * @param container
	 */
    public static void initLoggers(DomConfig containerConfig, Container container) {
    	
    	// This runs before the lookup below. LogManager.getLogger returns null for unregistered
    	// names, and then the container falls back to LoggerFactory.
    	MegawareLogManager.getLogManager().addLogger(containerConfig.getTargetNode());

		// With XPathConstants.STRING, XPath yields the string value of the first matching node, so
		// only the first configured logger name is used.
		String loggerName = (String)containerConfig.getProperty("//logging/loggers/logger/@name", XPathConstants.STRING);
		Logger logger = null;
		if(loggerName != null && loggerName.length() > 0) {    		
			logger = LogManager.getLogManager().getLogger(loggerName);
		}
		
		if(logger != null) {
			// SEVERE lets this message through at every level except OFF.
			severe(logger, container.getClass(), "Container logger initialized. [" + logger.getName() +"]");
			container.setLogger(logger);
		} else {
			container.setLogger(LoggerFactory.getLogger(container.getClass().getName()));
		}        
    }
    
	/**
	 * <b>함수 설명</b><br>
	 * @return Logger
	 */
	public Logger getLogger() {
		return logger;
	}
	
	/**
	 * <b>함수 설명</b><br>
	 * @param logger
	 */
	public void setLogger(Logger logger) {
		// Writes the static field, so the static info, warn and severe shortcuts switch to this
		// logger as well.
		Log.logger = logger;
	}

}
