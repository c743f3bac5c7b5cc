package com.lorsalio.megaengine.common.driver;

import com.lorsalio.megaengine.util.config.DomConfig;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.executors.ThreadPool;
import com.lorsalio.megaengine.util.executors.ThreadPoolExecutorManager;
import com.lorsalio.megaengine.util.jmx.JmxUtility;
import com.lorsalio.megaengine.util.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.management.ObjectName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * AbstractDriver
 */
public abstract class AbstractDriver extends AbstractDriverProperties {

	/**
	 * 동기화에 사용하는 synchronized object
	 */
	protected Object syncObject = new Object();

	/**
	 * MBean 등록시 사용하는 ObjectName
	 */
	protected ObjectName objName = null;

	/**
	 * element에서 속성값을 boolean으로 호출하는 메소드. 변환 오류시 false를 반환한다.
	 * @param element
	 * @param propName
	 * @return
	 */
	protected boolean getPropertyAsBoolean(Element element, String propName) {
		// Boolean.valueOf does not throw on null, so a missing value or anything other than "true"
		// in any case gives false.
		boolean b = false;
		try {
			b = Boolean.valueOf(getProperty(element, propName));
		} catch (Exception e) {
		}
		return b;
	}

	/**
	 * element에서 속성값을 int로 호출하는 메소드. 변환 오류시 -1을 반환한다.
	 */
	protected int getPropertyAsInt(Element element, String propName) {
		// A missing or non-numeric value makes Integer.valueOf throw NumberFormatException and
		// gives -1, so a configured -1 looks the same as a failure.
		int i = 0;
		try {
			i = Integer.valueOf(getProperty(element, propName));
		} catch (Exception e) {
			return -1;
		}
		return i;
	}

	/**
	 * element에서 속성명을 이용하여 속성값을 호출하는 메소드
	 * @param element
	 * @param propName
	 * @return
	 */
	protected String getProperty(Element element, String propName) {
		return DomConfig.getProperty(element, propName);
	}

	/**
	 * element에서 속성명이 같은 속성값을 모두 List형태로 호출하는 메소드
	 * @param element
	 * @param propName
	 * @return
	 */
	protected List<String> getPropertyAsList(Element element, String propName) {
		// A null element gives null, not an empty list, so callers must check for it.
		if (element == null) {
			return null;
		}
		Node node = element.getFirstChild();
		List<String> list = new ArrayList<String>();
		for (; node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element nodeE = (Element) node;
				// endsWith also matches prefixed names such as "x:property".
				if (nodeE.getNodeName().endsWith("property")) {
					String name = nodeE.getAttribute("name");
					// Names are compared ignoring case. Every match is kept in document order, so
					// a repeated name adds several entries.
					if (propName.equalsIgnoreCase(name)) {
						String value = nodeE.getAttribute("value");
						// [BEGIN] megaware replace
						String replacedValue = MegawareConstant
								.getValue(value);
						// A non-null result from MegawareConstant replaces the raw value; null
						// keeps the value unchanged.
						if (replacedValue != null) {
							value = replacedValue;
						}
						// [END] megaware replace
						list.add(value);
					}
				}
			}
		}
		return list;
	}

	/**
	 * element에서 속성명과 속성값을 담은 map객체를 반환한다.<br>
	 * map은 새로운 map객체를 생성하여 반환한다.
	 * @param element
	 * @return
	 */
	protected Map<String, String> convertElementToMap(Element element) {
		// Always starts from an empty map, so that new map is filled in place and returned.
		return convertElementToMap(element, new HashMap<String, String>());
	}
	public Properties convertElementToProperties(Element element) {
		return  convertElementToProperties(element, new Properties());
	}

	/**
	 * element에서 속성명과 속성값을 map객체에 추가한후 map object를 반환한다.<br>
	 * 입력받은 map에 값이 있으면 복사본에 추가하고, 비어 있으면 입력받은 map에 추가한다.
	 * @param element
	 * @param paramMap
	 * @return
	 */
	protected Map<String, String> convertElementToMap(Element element,
			Map<String, String> paramMap) {
		if (paramMap == null) {
			throw new NullPointerException("Map is null.");
		}
		Map<String, String> map = null;
		// Callers must use the returned map. A non-empty argument is copied and left unchanged,
		// but an empty one is filled and returned itself.
		if (paramMap != null && paramMap.size() > 0) {
			map = new HashMap(paramMap);
		} else {
			map = paramMap;
		}
		// A null element throws NullPointerException here.
		for (Node node = element.getFirstChild(); node != null; node = node
				.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element nodeE = (Element) node;
				if (nodeE.getNodeName().endsWith("property")) {
					String name = nodeE.getAttribute("name");
					String value = nodeE.getAttribute("value");

					// [BEGIN] megaware replace
					String replacedValue = MegawareConstant.getValue(value);
					if (replacedValue != null) {
						value = replacedValue;
					}
					// [END] megaware replace

					if (name != null && value != null) {
						// A later property with the same name overwrites an earlier one.
						map.put(name, value);
					}
				}
			}
		}
		return map;
	}
	
	
	
	/**
	 * element에서 속성명과 속성값을 담은 properties객체를 입력받은 properties객체에 추가한후<br>
	 * properies object를 반환한다.
	 * @param element
	 * @param prop
	 * @return
	 */
	protected Properties convertElementToProperties(Element element,
			Properties prop) {
		
		// Fills and returns the given Properties in place. A null element throws at once; a null
		// prop throws at the first property child.
		for (Node node = element.getFirstChild(); node != null; node = node
				.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element nodeE = (Element) node;
				if (nodeE.getNodeName().endsWith("property")) {
					String name = nodeE.getAttribute("name");
					String value = nodeE.getAttribute("value");

					// [BEGIN] megaware replace
					String replacedValue = MegawareConstant.getValue(value);
					if (replacedValue != null) {
						value = replacedValue;
					}
					// [END] megaware replace

					if (name != null && value != null) {
						prop.put(name, value);
					}
				}
			}
		}
		return prop;
	}

	/**
	 * AbstractDriver 를 MBean 으로 등록하는 메소드.<br>
	 * ObjectName 은 mbeanName 을 기준으로 한다.
	 */
	protected ObjectName registMBean(String jmxTypeName, String mbeanName) {
		// This local variable, not the objName field, is returned. It is null if building the name
		// or registering fails, and errors are only logged.
		ObjectName objName = null;
		try {
			objName = JmxUtility.getBaseObjectName(mbeanName, mbeanName, null);
			if (objName != null) {
				JmxUtility.registerMBeanQuietly(this, objName, true, Log.get()
						.getLogger());
			}
		} catch (Exception e) {
			Log.get()
					.getLogger()
					.severe("ExecuteInfo [RemotePropagate2] MBean regist error : "
							+ e.getLocalizedMessage());
		}
		return objName;
	}

	/**
	 * MBean 등록 해제 메소드.
	 * @param objName
	 */
	protected void unRegistMBean(ObjectName objName) {
		// Null is ignored, so the result of a failed registration can be passed here.
		if (objName == null) {
			return;
		}

		try {
			JmxUtility.unregisterMBean(objName);
		} catch (Exception e) {
			Log.get()
					.getLogger()
					.severe("ExecuteInfo name[RemotePropagate2] MBean unregister error : "
							+ e.getLocalizedMessage());
		}
	}

	/**
	 * threadpool을 생성하여 반환하는 메소드
	 * @param threadPoolId
	 * @param properties
	 * @return
	 */
	protected ThreadPool createThreadPool(String threadPoolId,
			Properties properties) {
		ThreadPool threadPool = null;
		// Returns null without creating a pool if either argument is null.
		if (threadPoolId != null && properties != null) {
			threadPool = ThreadPoolExecutorManager.getInstance()
					.createThreadPool(threadPoolId, properties);
		}
		return threadPool;
	}

}
