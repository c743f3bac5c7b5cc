package com.lorsalio.megaengine.util.log;

import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * (시스템) 로깅 매니져
 */
public class MegawareLogManager extends AbstractLogManager implements MegawareLogManagerMBean {
	private Logger logger;
	/**
	 * The single instance is built eagerly when the class is initialized, so the constructor,
	 * including the MBean registration, runs exactly once.
	 */
	private static MegawareLogManager instance = new MegawareLogManager();
	
	private MegawareLogManager() {
		setLogger(Log.get().getLogger());
		registLoggerMBean();
	}
	
	/**
	 * 싱글톤으로 구현했다.
	 * @return
	 */
	public static MegawareLogManager getLogManager() {
		return instance;
	}
	
	/**
	 * logging.xml로 부터 로거정보를 로딩한다.
	 * @param loggingConfig logging.xml 루트 Node
	 */
	public synchronized void addLogger(Node loggingConfig) {
		try {
			XPathFactory xFactory = XPathFactory.newInstance();
			XPath xpath = xFactory.newXPath();
			// An absent sysout attribute evaluates to an empty string, not null. This method only
			// ever switches sysout on and never back off.
			XPathExpression exprLoggers = xpath.compile("//logging/loggers/@sysout");
			String isSysout = (String)exprLoggers.evaluate(loggingConfig, XPathConstants.STRING);
			if (isSysout != null && isSysout.equals("true")) {
				sysout = true;
			}
			XPathExpression expr = xpath.compile("//logging/loggers/logger");
			Object loggerObj = expr.evaluate(loggingConfig, XPathConstants.NODESET);
			if (loggerObj != null) {
				NodeList loggerNodes = (NodeList) loggerObj;
				for (int i=0; i < loggerNodes.getLength(); i++) {
					Node loggerNode = loggerNodes.item(i);
					Node nameNode = loggerNode.getAttributes().getNamedItem("name");
					String loggerName = nameNode == null ? null : nameNode.getNodeValue();
					// A logger with an empty name is logged and skipped, so addLogger never
					// configures the root logger, whose name is the empty string.
					if(loggerName == null ||loggerName.length() == 0) {
						Log.severe(getLogger(), getClass(), "Logger name not found.");
					} else {
						makeLoggerCatetory(loggerName, loggerNode, xpath);
					}
				} // end of for
			} // end if Logger nodes
		} catch (Exception e) {
			Log.severe(getLogger(), getClass(), "Error in logger adding.", e);
		}
	}
	
	/**
	 * Logger 엘리먼트에 대한 로거를 생성하고 각 속성값을 설정한다.
	 * 
	 * @param loggerName 로거의 이름
	 * @param loggerNode 로거정보가 있는 logger 엘리먼트에 대한 Node객체
	 * @param xpath 
	 */
	public Logger makeLoggerCatetory(String loggerName, Node loggerNode, XPath xpath) {		
		// The order matters. initLogger resets the level to SEVERE and strips the handlers before
		// the XML is applied. setLevel must run before setHandler, because handlers without their
		// own level copy the logger's level.
		Logger logger = createLogger(loggerName, loggerNode);
		initLogger(logger);
		setUseParentHandlers(logger, loggerNode);
		setLevel(logger, loggerNode);
		setHandler(xpath, loggerNode, logger);
		logLogger(logger);
		return logger;
	}
	
	private Logger createLogger(String loggerName, Node node) {
		if (loggerName == null) {
			throw new NullPointerException("loggerName is null.");
		}
		if (node == null) {
			throw new NullPointerException("Node is null.");
		}
		boolean asyncLogger = false;
		Node asyncLoggerNode = node.getAttributes().getNamedItem("asyncLogger");
		if (asyncLoggerNode != null) {
			try {
				String s = asyncLoggerNode.getNodeValue();
				if (s != null && s.length() > 0) {					
					// Boolean.parseBoolean gives true only for "true" in any case; any other text
					// gives false.
					asyncLogger = Boolean.parseBoolean(s);
				}
			} catch (Exception ex) {
				Log.severe(getLogger(), getClass(), "Error in createLogger.", ex);
			}
		}
		// A logger that is already registered is reused as is, so its asyncLogger attribute has no
		// effect.
		Logger logger = LogManager.getLogManager().getLogger(loggerName);
		if (logger == null) {
			if (asyncLogger) {
				logger = new AsyncLogger(loggerName);
				// The new AsyncLogger is registered so later lookups by name return this instance.
				LogManager.getLogManager().addLogger(logger);
			} else {
				logger = LoggerFactory.getLogger(loggerName);
			}
		} else {
			// 로거이름으로 이미 등록되 로거가 있는 경우, 해당 로거를 리셋한다.
			Log.warn(getLogger(), getClass(), "Already exist. To be reset. loggerName=" + logger.getName());
		}
		return logger;
	}
	
	/**
	 * 로거의 기본값을 설정 (레벨 SEVERE, 핸들러 삭제)
	 * 
	 * @param logger
	 */
	private void initLogger(Logger logger) {
		if (logger == null) {
			throw new NullPointerException("Logger is null.");
		}
		// root logger 면 리턴
		if ("".equals(logger.getName())) {
			return;
		}
		// 로거를 사용하기전에 로거의 기본값을 설정
		logger.setLevel(Level.SEVERE);

		Handler[] handlers = logger.getHandlers();
		if (handlers != null && handlers.length > 0) {
			for (Handler handler : handlers) {
				logger.removeHandler(handler);
				handler.close();
			}
		}
	}
	
	/**
	 * 생성된 로거에 사용여부를 설정한다.
	 * 
	 * true : 부모 핸들러 사용(기본값)
	 * false: 부모 핸들러 사용하지 않는다.
	 * @param logger
	 * @param node
	 */
	private void setUseParentHandlers(Logger logger, Node node) {
		if (logger == null) {
			throw new NullPointerException("Logger is null.");
		}
		if (node == null) {
			throw new NullPointerException("Node is null.");
		}
		// root logger 면 리턴
		if ("".equals(logger.getName())) {
			return;
		}
		// When the attribute is absent, the current flag is kept; initLogger does not reset it for
		// a reused logger.
		Node useParentHandlersNode = node.getAttributes().getNamedItem("useParentHandlers");
		if (useParentHandlersNode != null) {
			try {
				String s = useParentHandlersNode.getNodeValue();
				if (s != null && s.length() > 0) {					
					boolean b = Boolean.parseBoolean(s);	
					logger.setUseParentHandlers(b);
				}
			} catch (Exception ex) {
				Log.severe(getLogger(), getClass(), "Error in setUseParentHandlers.", ex);
			}
		}
	}
	
	private void setLevel(Logger logger, Node node) {
		if (logger == null) {
			throw new NullPointerException("Logger is null.");
		}
		if (node == null) {
			throw new NullPointerException("Node is null.");
		}
		try {
			Node levelNode = node.getAttributes().getNamedItem("level");
			if (levelNode != null) {
				String s = levelNode.getNodeValue();
				if (s != null && s.length() > 0) {
					// 대문자 변환
					Level level = Level.parse(s.toUpperCase());
					logger.setLevel(level);
				}
			}
		} catch (Exception ex) {
			Log.severe(getLogger(), getClass(), "Error in setLevel.", ex);
		}
	}
	
	/**
	 * 로거의 핸들러를 설정한다. 
	 * 설정하기 위해 필요한 정보는 logging.xml 파일에 정의한다.
	 * @param xpath
	 * @param node
	 * @param logger
	 */
	private void setHandler(XPath xpath, Node node, Logger logger) {
		if (xpath == null) {
			throw new NullPointerException("XPath is null.");
		}
		if (node == null) {
			throw new NullPointerException("Node is null.");
		}
		if (logger == null) {
			throw new NullPointerException("Logger is null.");
		}
		// root logger 면 기존 핸들러의 레벨을 로거 레벨로 맞춘다.
		if ("".equals(logger.getName())) {
			Handler[] handlers = logger.getHandlers();
			if (handlers != null) {
				for (Handler handler : handlers) {
					handler.setLevel(logger.getLevel());
				}
			}
		}
		
		
		try {
			// logger의 하위 handler 찾음
			XPathExpression expr = xpath.compile("./handler");
			Object findHandler = expr.evaluate(node, XPathConstants.NODESET);
			
			if (findHandler != null) {
				NodeList handlerNodes = (NodeList) findHandler;
				XPathExpression exprProperty = null;
				// logger 핸들러는 일반적으로 하나만으로 충분하나 로거별 여러개로 지정할 수 있다.
				for (int j=0; j < handlerNodes.getLength(); j++) {
					try {
						Node handlerNode = handlerNodes.item(j);
						Node handlerAttr = handlerNode.getAttributes().getNamedItem("name");
						// 핸들러 클래스명이 없으면 다음으로
						if (handlerAttr.getNodeValue() == null || handlerAttr.getNodeValue().equals("")) {
							continue;
						}
						// 핸들러가 콘솔핸들러이면
						if (handlerAttr.getNodeValue().equals("java.util.logging.ConsoleHandler")) {
							Handler consoleHandler = new ConsoleHandler();
							setLogLevel(xpath, handlerNode, consoleHandler, logger);
							setFormatter(xpath, handlerNode, consoleHandler);
							logger.addHandler(consoleHandler);
						} 
						// 핸들러가 파일핸들러이면
						else if (handlerAttr.getNodeValue().equals("java.util.logging.FileHandler")) {
							exprProperty = xpath.compile("./property[@name='logFile']");
							Node fileInfo = (Node) exprProperty.evaluate(handlerNode, XPathConstants.NODE);
							String pattern = fileInfo.getAttributes().getNamedItem("pattern").getNodeValue();
							String savePath = fileInfo.getAttributes().getNamedItem("savePath").getNodeValue();
							// 파일 경로는 savePath와 pattern으로 구성한다.
							Handler fileHandler = new FileHandler(savePath + "/" + pattern);
							setLogLevel(xpath, handlerNode, fileHandler, logger);
							setFormatter(xpath, handlerNode, fileHandler);
							logger.addHandler(fileHandler);
						}
						// 핸들러가 기본 Mware로거의 핸들러인 경우
						else if (handlerAttr.getNodeValue()
								.equals("com.lorsalio.megaengine.util.log.MegawareLogHandler")) {
							MegawareLogHandler userHandler = new MegawareLogHandler(handlerNode);
							setLogLevel(xpath, handlerNode, userHandler, logger);
							setFormatter(xpath, handlerNode, userHandler);
							logger.addHandler(userHandler);
						} 
						// 핸들러가 사용자 정의 핸들러이면
						else {
							// Node를 인자로 받는 생성자 사용
							AbstractLogHandler userHandler = (AbstractLogHandler) Class
									.forName(handlerAttr.getNodeValue()).getConstructor(Node.class)
									.newInstance(handlerNode);
							setLogLevel(xpath, handlerNode, userHandler, logger);
							setFormatter(xpath, handlerNode, userHandler);
							logger.addHandler(userHandler);							
						}
					} catch (Exception ex) {
						Log.severe(getLogger(), getClass(), "Error in setHandler.", ex);
					}		
				} // end of for
			} 
		} catch (Exception ex) {
			Log.severe(getLogger(), getClass(), "Error in setHandler.", ex);
		} 
	}
	
	/**
	 * 핸들러의 로그레벨을 설정한다.<br>
	 * <pre>
	 * xml 설정 예를들면 다음과 같다.
	 * &lt;handler name="java.util.logging.ConsoleHandler"&gt;
	 *     &lt;property name="level" value="SEVERE"/&gt;
	 * &lt;/handler&gt;
	 * </pre>
	 * 로거에 설정된 핸들러의 로그레벨과 로거의 레벨이 동일한 경우가 대부분일수
	 * 있으나 Exception을 남길 경우 등은 다를수도 있다.
	 * 핸들러에 로그레벨이 별도로 설정되어 있지 않은 경우는 로거의 레벨을 그대로 사용한다.
	 * 
	 * @param xpath
	 * @param handlerNode
	 * @param handler
	 * @param logger
	 * @throws Exception
	 */
	private void setLogLevel(XPath xpath, Node handlerNode, Handler handler, Logger logger) throws Exception {
		if (xpath == null) {
			throw new NullPointerException("XPath is null.");
		}
		if (handlerNode == null) {
			throw new NullPointerException("Node is null");
		}
		if (handler == null) {
			throw new NullPointerException("Handler is null.");
		}
		if (logger == null) {
			throw new NullPointerException("Logger is null.");
		}
		// xml의 handelr 레벨 설정이 없으면 로거의 레벨을 그대로 사용한다.
		XPathExpression expr = xpath.compile("./property[@name='level']");
		Object findLevel = expr.evaluate(handlerNode, XPathConstants.NODE);
		// With a level property present, an empty value keeps the handler's own default and an
		// unparsable one falls back to the logger level. With no property, the logger level is
		// copied only when it is non-null.
		if (findLevel != null) {
			Node levelNode = (Node) findLevel;
			Node levelValueNode = levelNode.getAttributes().getNamedItem("value");
			if (levelValueNode != null) {
				try {
					String s = levelValueNode.getNodeValue();
					if (s != null && s.length() > 0) {
						// 대문자 변환
						Level level = Level.parse(s.toUpperCase());
						handler.setLevel(level);
					}
				} catch (Exception ex) {
					Log.severe(getLogger(), getClass(), "Error in setLogLevel.", ex);
					handler.setLevel(logger.getLevel());
				}
			}
		} else {
			// 로거에 레벨이 설정되어 있지 않은 경우는 그대로 둔다.
			if (logger.getLevel() != null) {
				handler.setLevel(logger.getLevel());
			}
		}
	}
	
	/**
	 * 핸들러에 formatter를 설정한다.<br>
	 * <pre>
	 * xml 설정 예를들면 다음과 같다.
	 * &lt;handler name="java.util.logging.ConsoleHandler"&gt;
	 *     &lt;property name="formatter" value="java.util.logging.SimpleFormatter"/&gt;
	 * &lt;/handler&gt;
	 * </pre>
	 * 
	 * @param xpath
	 * @param handlerNode
	 * @param handler
	 * @throws Exception
	 */
	private void setFormatter(XPath xpath, Node handlerNode, Handler handler) throws Exception {
		if (xpath == null) {
			throw new NullPointerException("XPath is null.");
		}
		if (handlerNode == null) {
			throw new NullPointerException("Node is null");
		}
		if (handler == null) {
			throw new NullPointerException("Handler is null.");
		}
		try {
			XPathExpression expr = xpath.compile("./property[@name='formatter']");
			Object findFormatter = expr.evaluate(handlerNode, XPathConstants.NODE);
			if (findFormatter != null) {
				Node formatterNode = (Node) findFormatter;
				Node formatterAttrNode = formatterNode.getAttributes().getNamedItem("value");
				// An empty or missing value keeps the handler's default formatter.
				if (formatterAttrNode == null || formatterAttrNode.getNodeValue().equals("")) {
					// formatter가 지정되어 있지 않으면 기본 값을 사용한다.				
				} else {
					Formatter userFormatter = null;
					userFormatter = newFormatter(formatterAttrNode.getNodeValue());
					handler.setFormatter(userFormatter);				
				}
			}
		} catch (Exception ex) {
			Log.severe(getLogger(), getClass(), "Error in setFormatter.", ex);
		}
	}
	
	/**
	 * 클래스명으로 Formatter 인스턴스를 생성한다.<br>
	 * XML로 로그 핸들러의 포멧터를 설정했을 경우 해당 로그 핸들러는 반드시 logging.xml에서 제시한 Formatter를 설정해 주어야 한다. 
	 * 만약, XML에서 Formatter를 명시해 주지 않았다면 해당 로그핸들러의 기본 Formatter를 적용한다.
	 * 
	 * @param formatter Formatter 클래스명
	 * @throws Exception
	 */
	public static Formatter newFormatter(String formatter) throws Exception {
		// The context class loader is tried first so formatter classes visible to the application
		// are found. The system loader is used when the thread has none.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if (classLoader == null) {
			classLoader = ClassLoader.getSystemClassLoader();
		}
		// The formatter class needs an accessible no-argument constructor.
		return (Formatter)classLoader.loadClass(formatter).newInstance();
	}

	public Logger getLogger() {
		return logger;
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}
	@Override
	public String getMegawareLoggerLevel() {
		return LoggerFactory.getRootLogger().getLevel().toString();
	}

	@Override
	public String[] getMegawareLoggerHandler() {
		Logger mwRootLogger = LoggerFactory.getRootLogger();
		Handler[] handlers = mwRootLogger.getHandlers();
		// The result has one entry per handler, in the order getHandlers returns them, each entry
		// being the handler's toString.
		String[] handlerNames = new String[handlers.length];
		int i=0;
		for (Handler handler : handlers) {
			handlerNames[i] = handler.toString();
			i++;
		}
		return handlerNames;
	}

	@Override
	public String getLoggerLevel(String loggerName) {
		// Logger.getLogger creates the logger if no logger by that name exists yet.
		Level level = Logger.getLogger(loggerName).getLevel();
		return level == null ? null : level.toString();
	}

	@Override
	public String[] getLoggerHandler(String loggerName) {
		Logger logger = Logger.getLogger(loggerName);
		Handler[] handlers = logger.getHandlers();
		String[] handlerNames = new String[handlers.length];
		int i=0;
		for (Handler handler : handlers) {
			handlerNames[i] = handler.toString();
			i++;
		}
		return handlerNames;
	}

	@Override
	public boolean setLoggerLevel(String loggerName, String logLevel) {
		Logger logger = Logger.getLogger(loggerName);
		// Level.parse throws IllegalArgumentException for names or numbers it does not recognize.
		Level newLevel = Level.parse(logLevel);
		// Levels are compared by intValue, so a different name with the same number counts as
		// unchanged and returns false. On a change, every handler of this logger is set to the new
		// level as well.
		if(logger.getLevel() == null || logger.getLevel().intValue() != newLevel.intValue()) {
			logger.setLevel(newLevel);
			Handler[] handlers = logger.getHandlers();
			if (handlers != null) {
				for (Handler handler : handlers) {
					handler.setLevel(newLevel);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * 로거를 초기 상태로 되돌린다.<br>
	 * 로거에 설정된 핸들러들을 모두 삭제한다. 그후, 로거의 레벨을 INFO, 부모 핸들러 사용 true로 설정한다.<br>
	 * 
	 * @param loggerName
	 */
	public void removeLogger(String loggerName) {
		// This resets an existing logger rather than unregistering it. Logger.getLogger creates
		// the logger if it is missing.
		Logger logger = Logger.getLogger(loggerName);
		Handler[] handlers = logger.getHandlers();
		for (Handler handler : handlers) {
			logger.removeHandler(handler);
			handler.close();
		}
		logger.setLevel(Level.INFO);
		logger.setUseParentHandlers(true);
	}
}
