/*
 * Holds the key strings used to look up constants, most under the "megaware." prefix. Nested
 * interfaces group the keys for excel templates, common codes and attachment message settings.
 */
package com.lorsalio.megaengine.util.constant;

public interface MegawareKey {
	String Prefix = "megaware.";

	/**
	 * Spelled out in full, but equal to Prefix + "home".
	 */
	String Home = "megaware." + "home";
	String License = Prefix + "license";
	String Webapp = Prefix + "webapp";
	String WebappConfig = Prefix + "webapp.config";
	String Node = Prefix + "node";
	String NodeGroup = Prefix + "nodeGroup";
	String NodeType = Prefix + "nodeType";
	String Host = Prefix + "host";
	String Port = Prefix + "port";
	String Address = Prefix + "address";
	/**
	 * Lists only these four of the prefixed keys.
	 */
	String[] Keys = {Home, License, Webapp, WebappConfig};

	String PersistencyEventListenerCriticalValue = Prefix + "persistencyeventlistener.criticalvalue";
	String ActivityEventListenerCriticalValue = Prefix + "activityeventlistener.criticalvalue";
	String ListenerHttpPort = Prefix + "listener.http.port";

	/**
	 * These keys and the ones below carry no prefix, so they are looked up exactly as written in
	 * the constant map or the system properties.
	 */
	String SaveMonitorEvent = "save.monitor.event";
	String SaveMonitorOnlyErrorEvent = "save.monitor.errorevent";
	String SaveMonitorAttachMessage = "save.monitor.attachmessage";
	String SaveMonitorOnlyErrorAttachMessage = "save.monitor.errorattachmessage";

	String UseClobField = "use.clob.field";

	String IntegrationMonitorNode = "integration.monitor.node";
	String IsNotUseHistory = "isNotUseHistory";
	String MegawareDatasourceName = "datasourceName";

	String MaskingFields = "maskingFields";

	/**
	 * Plain unprefixed names, grouped by the area that uses them.
	 */
	interface EXCEL_KEY {
		String EXPORT_EXCEL_COLUMN_NAMES = "exportExcelColumnNames"; // excel template에서 export excel 설정값
		String IMPORT_EXCEL_COLUMN_NAMES = "importExcelColumnNames";
		String[] SCHEMA_COLUMN_NAMES = new String[] { "Name", "NodeType", "DataType", "Minimum", "Maximum", "Parent", "Default" };
		String[] DEFAULT_COLUMN_NAMES = new String[] { "Length", "Delimiter", "Preamble", "TableName", "Column", "IsCondition", "Encoding", "Function", "IsEncrypt" };
		String USER_ATTRIBUTE = "UserAttribute";
	}

	interface COMM_CD {
		String ENDPOINT_TYPES = "ENDPOINT_TYPES";
		String INVOKER_NS_FACTORY = "INVOKER_NS_FACTORY";
		String TCPFILE_IMPL_CLASS = "TCPFILE_IMPL_CLASS";
	}

	interface AttachMsgKey {
		String AttachSaveMode = "attachSaveMode";
		String SaveAttachPath = "saveAttachPath";
		String AttachSaveDateFormat = "attachSaveDateFormat";
		String IsAttachEncrypt = "isAttachEncrypt";
		String FailLoggingPath = "failLoggingPath";
	}
}
