/*
 * Public static front for the constant store: it forwards loading and typed reads to the protected
 * methods of its superclasses and adds named getters for the megaware keys. Some getters add
 * fallbacks: they cache the local address, use the general port for the HTTP listener and supply a
 * default datasource name.
 */
package com.lorsalio.megaengine.util.constant;

import com.lorsalio.megaengine.util.config.DomConfig;
import com.lorsalio.megaengine.util.net.NetUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.util.Map;

import org.w3c.dom.Element;

public class MegawareConstant extends AbstractMegawareConstant {

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private MegawareConstant() {

	}

	/**
	 * Stores the webapp path before deriving the config directory, because the last fallback in
	 * setWebappConfig builds it from this value.
	 */
	public static void setWebapp(String webapp) {
		constantMap.put(MegawareKey.Webapp, webapp);

		setWebappConfig();
	}

	public static void addConstant(Element constantE){
		AbstractMegawareConstant.addConstant(constantE);
	}

	public static void addConstants(DomConfig config){
		AbstractMegawareConstant.addConstants(config);
	}

	public static void addConstants(Map<String, String> newConstantMap){
		AbstractMegawareConstant.addConstants(newConstantMap);
	}

	/**
	 * Clears only the map; the violation code map and any system properties set earlier stay as
	 * they are.
	 */
	public static void removeAllConstants() {
		constantMap.clear();
	}

	public static void setValue(String key, String value) {
		AbstractMegawareConstant.setValue(key, value);
	}

    public static boolean getBooleanValue(String key, boolean defaultValue) {
    	return AbstractMegawareConstant.getBooleanValue(key, defaultValue);
    }

    public static long getLongValue(String key, long defaultValue) {
    	return AbstractMegawareConstant.getLongValue(key, defaultValue);
    }

    public static int getIntValue(String key, int defaultValue) {
    	return AbstractMegawareConstant.getIntValue(key, defaultValue);
    }

    /**
     * Returns the stored map itself, which is null until setDbPkErrorCode has found a
     * violationcodes element.
     */
    public static Map<String, Integer> getDbPkErrorMap(){
    	return dbPkErrorMap;
    }

    public static String toStringAllConstants() {
    	return AbstractMegawareConstant.toStringAllConstants();
    }

    public static String getHome() {
		return getValue(MegawareKey.Home);
	}

	public static String getWebappConfig() {
		return getValue(MegawareKey.WebappConfig);
	}

	public static String getLicense() {
		return getValue(MegawareKey.License);
	}

	public static String getWebapp() {
		return getValue(MegawareKey.Webapp);
	}

	public static String getNode() {
		return getValue(MegawareKey.Node);
	}

	public static String getNodeGroup() {
		return getValue(MegawareKey.NodeGroup);
	}

	public static String getHost() {
		return getValue(MegawareKey.Host);
	}

	public static String getPort() {
		return getValue(MegawareKey.Port);
	}

	public static void setDbPkErrorCode(DomConfig config){
		AbstractMegawareConstant.setDbPkErrorCode(config);
	}

	/**
	 * When the key is absent, event and message saving default to on and the error-only modes
	 * default to off.
	 */
	public static boolean isSaveMonitorEvent() {
		return getBooleanValue(MegawareKey.SaveMonitorEvent, true);
	}

	public static boolean isSaveMonitorOnlyErrorEvent() {
		return getBooleanValue(MegawareKey.SaveMonitorOnlyErrorEvent, false);
	}
	public static boolean isSaveMonitorAttachMessage() {
		return getBooleanValue(MegawareKey.SaveMonitorAttachMessage, true);
	}
	public static boolean isSaveMonitorErrorAttachMessage() {
		return getBooleanValue(MegawareKey.SaveMonitorOnlyErrorAttachMessage, false);
	}

	public static boolean useClobField() {
		return getBooleanValue(MegawareKey.UseClobField, true);
	}

	public static String getAddress() {
		String value = getValue(MegawareKey.Address);
		if (value != null && value.length() > 0) {
			return value;
		}

		// With no configured address, the local address is looked up and stored, so later calls
		// get it from the map.
		value = NetUtil.getLocalAddress();
		if (value != null && value.length() > 0) {
			setValue(MegawareKey.Address, value);
		}
		return value;
	}

	public static String getListenerHttpPort() {
		String port = getValue(MegawareKey.ListenerHttpPort);
		if (port != null && port.length() > 0) {
			return port;
		}

		// Without a listener port of its own, the HTTP listener uses the general megaware port.
		return getPort();
	}

	public static String getNodeType() {
		return getValue(MegawareKey.NodeType);
	}


	public static String getMegawareDSName() {
		String megawareDatasource = getValue(MegawareKey.MegawareDatasourceName);
		if(StringUtil.isNotEmpty(megawareDatasource)) {
			return megawareDatasource;
		}else {
			// Used when the datasourceName key is unset or empty.
			return "MegaEngineDS";
		}
	}

	public static String getLocalOrgCd(){
		return getValue("LOCAL_ORG_CD");
	}

	public static String getLocalServiceGroupId(){
		return getValue("LOCAL_SG_CD");
	}
}
