/*
 * Names shared by the XML-to-JCo conversion: import and export header parameters with their
 * structure names, the message and business data tables, the XML group element names, and the
 * STD_GRAM_PRG_NO start tag as bytes.
 */
package com.lorsalio.megaengine.common.jco;

/**
 * Interface fields are implicitly public static final, so the implementing converter reads them
 * unqualified.
 */
public interface KyoboSapConstants {
	/**
	 * Request Header 구조
	 */
	final String IMPORT_SYS_HEADER = "I_SYS_HEADER";
	final String IMPORT_SYS_HEADER_STRUCTURE_NAME = "ZSSYSHEADER";
	final String IMPORT_BIZ_HEADER = "I_BIZ_HEADER";
	final String IMPORT_BIZ_HEADER_STRUCTURE_NAME = "ZSBIZHEADER";

	/**
	 * Response Header 구조
	 */
	final String EXPORT_SYS_HEADER = "E_SYS_HEADER";
	/**
	 * The system header uses the same structure name on the request and response sides.
	 */
	final String EXPORT_SYS_HEADER_STRUCTURE_NAME = "ZSSYSHEADER";
	final String EXPORT_MSG_HEADER = "E_MSG_HEADER";
	final String EXPORT_MSG_HEADER_STRUCTURE_NAME = "ZSMSGHEADER";
	final String EXPORT_BIZ_HEADER = "E_BIZ_HEADER";
	final String EXPORT_BIZ_HEADER_STRUCTURE_NAME = "ZSBIZHEADER";
	
	/**
	 * Response DataList 
	 */
	final String MSG_DATA_TABLE = "MSG_DATA";
	final String MSG_DATA_STRUCTURE_NAME = "ZSMSGDATA";
	final String BIZ_DATA_IN_TABLE = "BIZ_DATA_IN";
	final String BIZ_DATA_OUT_TABLE = "BIZ_DATA_OUT";

	/**
	 * Xml Element
	 */
	final String SYS_COM_ELE = "sys_com";
	final String MSG_COM_ELE = "msg_com";
	/**
	 * MSG_LIST is both an element inside msg_com and the name under which its JCo table is looked
	 * up.
	 */
	final String MSG_COM_LIST_ELE = "MSG_LIST";
	final String BIZ_COM_ELE = "biz_com";
	final String BIZ_DATA_ELE = "biz_data";
	
	/**
	 * ap_guid_seq
	 */
	final byte[] AP_GUID_SEQ_XML_START_TAG = "<STD_GRAM_PRG_NO>".getBytes();
}
