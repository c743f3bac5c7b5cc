/*
 * Loads constants from XML into the constantMap shared through BaseConstant, and keeps a map of
 * per-database violation codes. addConstants(DomConfig) finds each /megaengine/constants element
 * and passes it to addContants, which stores each property child's name and value and decrypts
 * values wrapped in ${ENC}{...}. setDbPkErrorCode reads /megaengine/violationcodes into a new map.
 * setWebappConfig must run after the webapp path is stored, because its last fallback reads that
 * path.
 */
package com.lorsalio.megaengine.util.constant;

import com.lorsalio.megaengine.util.cipher.aria.AriaCipher;
import com.lorsalio.megaengine.util.config.DomConfig;
import com.lorsalio.megaengine.util.log.Log;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractMegawareConstant extends BaseConstant {

	/**
	 * Null until setDbPkErrorCode runs; each run replaces the whole map rather than merging into
	 * it.
	 */
	protected static Map<String, Integer> dbPkErrorMap = null;

	protected static void setWebappConfig() {
		// 1. get from system property: (-D)megaware.webapp.config
		// 2. get from constants: megaware.webapp.config
		// 3. get by calculation: megaware.webapp + "/WEB-INF/config"

		String webappConfig = null;
		// 1.
		if (System.getProperty(MegawareKey.WebappConfig) != null) {
			webappConfig = System.getProperty(MegawareKey.WebappConfig);
		} else {
			// 2.
			if (getValue(MegawareKey.WebappConfig) != null) {
				webappConfig = getValue(MegawareKey.WebappConfig);
				// Writing the resolved directory back as a system property lets code that reads
				// the property directly see the same value as constantMap.
				System.setProperty(MegawareKey.WebappConfig, webappConfig);
			} else {
				// 3.
				webappConfig = getValue(MegawareKey.Webapp) + File.separator + "WEB-INF" + File.separator + "config";
				System.setProperty(MegawareKey.WebappConfig, webappConfig);
			}
		}
		constantMap.put(MegawareKey.WebappConfig, webappConfig);
	}

	/**
	 * Returns the value of the first direct child element whose tag ends in "property", so
	 * prefixed tags match too, and whose name attribute matches ignoring case; returns null
	 * otherwise.
	 */
	protected String getProperty(Element configE, String name) {
		for (Node node = configE.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			Element nodeE = (Element) node;
			if (!nodeE.getNodeName().endsWith("property")) {
				continue;
			}

			String _name = nodeE.getAttribute("name");
			if (name.equalsIgnoreCase(_name)) {
				return nodeE.getAttribute("value");
			}
		}

		return null;
	}

	protected static void addContants(Element constantsE) {
		for (Node node = constantsE.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			Element nodeE = (Element) node;
			if (!nodeE.getNodeName().endsWith("property")) {
				continue;
			}

			String name = nodeE.getAttribute("name");
			String value = nodeE.getAttribute("value");
			if (name != null && value != null) {
				// "${ENC}{abc}" loses its first seven characters and last brace, leaving "abc" to
				// decrypt; if decryption throws, the error is logged and the stripped text is
				// stored.
				if(value.startsWith("${ENC}{") && value.lastIndexOf('}') > 0) {
					try {
						value = value.substring(7, value.lastIndexOf('}')); // strip "${ENC}{" and trailing "}"
						value = AriaCipher.decrypt(value, null);
					} catch (Exception e) {
						Log.severe(logger, MegawareConstant.class.getName(), e.getLocalizedMessage());
					}
				}

				// Put directly, so a repeated name overwrites the earlier value without the log
				// line setValue writes.
				constantMap.put(name, value);
			}
		}
	}

	protected static void setDbPkErrorCode(Node layerNode, Logger logger) {
		Node node = layerNode.getFirstChild();
		Map<String, Integer>dbPkErrorCodeMap = new LinkedHashMap<String, Integer>();
		// Every element child is read whatever its tag; a non-integer value is logged and skipped,
		// and the LinkedHashMap keeps document order.
		while (node != null) {
			if(node.getNodeType() == Node.ELEMENT_NODE){
				Element property = (Element)node;
				try{
					String dbVenderName = property.getAttribute("name");
					int errorCode = Integer.parseInt(property.getAttribute("value"));
					dbPkErrorCodeMap.put(dbVenderName, errorCode);
				}catch (NumberFormatException nfe) {
					Log.severe(logger, MegawareConstant.class, "[DB Violation ErrorCode ]" + "[NumberFormatException]",nfe);
				}
			}
			node = node.getNextSibling();
		}

		setDbPkErrorMap(dbPkErrorCodeMap);
	}

	protected static String toStringAllConstants() {
		StringBuilder sb = new StringBuilder();
		sb.append("- Megaware Constants -----\n");
		int i = 1;
		for(String key : constantMap.keySet()) {
			sb.append(key + "=" + constantMap.get(key));
			// The counter keeps a newline off the last entry, since the closing line adds its own.
			if(i < constantMap.keySet().size()) {
				sb.append("\n");
			}
			i++;
		}
		sb.append("\n-----------------------------------");

		return sb.toString();
	}

	protected static void addConstant(Element config){
		DomConfig domConfig = new DomConfig(config);

		addConstants(domConfig);
	}

	protected static void addConstants(DomConfig config){
		NodeList nodes = (NodeList) config.getProperty("/megaengine/constants", XPathConstants.NODESET);
		if(nodes != null) {
			for (int i = 0; i < nodes.getLength(); ++i) {
				Element constantsE = (Element) nodes.item(i);
				addContants(constantsE);
			}
		}
	}

	protected static void addConstants(Map<String, String> newConstantMap){
		if (newConstantMap == null || newConstantMap.size() == 0) return;

		for (String key : newConstantMap.keySet()) {
			setValue(key, newConstantMap.get(key));
		}
	}

	protected static void setDbPkErrorCode(DomConfig config){
		Node layerNode = (Node) config.getProperty("/megaengine/violationcodes", XPathConstants.NODE);
		if(layerNode != null){
			setDbPkErrorCode(layerNode, logger);
		}
	}

	private static void setDbPkErrorMap(Map<String, Integer> dbPkErrorMap) {
		MegawareConstant.dbPkErrorMap = dbPkErrorMap;
	}
}
