/*
 * Walks an XML stream with StAX and copies its values into a JCo parameter list. convert
 * dispatches only depth-2 groups: sys_com and biz_com fill the import or export header structure,
 * msg_com (responses only) fills the message header and its MSG_LIST table, and biz_data fills the
 * table registered under that element name. convertParameter, setJCoTable, createJCoStructure and
 * setTextValue call one another recursively, and each consumes events until the end tag of the
 * element it was entered on. They share the inherited depth counter LEVEL and the reader cursor,
 * so each helper is entered while the reader sits on its start element.
 */
package com.lorsalio.megaengine.common.jco;

import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.framework.invoker.InvokerException;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamReader;

public class KyoboXMLStreamReader2JCoParameterList extends XMLStreamReader2JCoParameterList implements KyoboSapConstants{
	protected static final Logger logger = LoggerFactory.getLogger(KyoboXMLStreamReader2JCoParameterList.class);
	/**
	 * MSG_DATA_CD of the response message header; stays null until a msg_com element has been
	 * converted.
	 */
	private String apRsltMsgCd = null;
	/**
	 * Zero-padded STD_GRAM_PRG_NO of the response sys header; stays null if the field is absent or
	 * its value parses below zero.
	 */
	private String _apGuidSeq = null;
	public KyoboXMLStreamReader2JCoParameterList(JCoParameterList parameterList, JCoTableInfo[] jCoTableInfos, XMLStreamReader xsr) {
		super(parameterList, jCoTableInfos, xsr);
	}
	
	/**
	 * @param localName
	 * @return
	 */
	@Override
	JCoTableInfo findJCoTableInfo(String localName) {
		// With no table infos supplied, every element counts as unmatched.
		if(jCoTableInfos == null)
			return null;
		for(int i = 0; i < jCoTableInfos.length; i++) {
			JCoTableInfo jCoTableInfo = jCoTableInfos[i];
			String tableNmae = jCoTableInfo.getTableName();
			// Matching ignores case, so "msg_list" finds a table registered as "MSG_LIST"; the
			// first match in array order wins.
			if(localName.equalsIgnoreCase(tableNmae))
				return jCoTableInfo;
		}
		return null;
	}
	

	public void convert(boolean isRequest) throws Exception {
		while(xsr.hasNext()) {
			int type = xsr.next();
			if(type == XMLStreamReader.START_ELEMENT) {
				// LEVEL rises on every start tag and falls on every end tag, including those
				// consumed inside the helpers, so it tracks the current nesting depth.
				LEVEL++;
				// Deeper elements never reach this check when their group was dispatched, because
				// the helper consumes everything up to the group's closing tag.
				if(LEVEL == 2) {
					String localName = xsr.getLocalName();
					if(SYS_COM_ELE.equalsIgnoreCase(localName) || BIZ_COM_ELE.equalsIgnoreCase(localName)) {
						if(logger.isLoggable(Level.FINE)){
							logger.fine("Xml2JCo Converter "+(isRequest? "Request":"Reponse")+"[Structure] Set Group ["+localName+"]");
						}
						String structureName = null;
						if(SYS_COM_ELE.equalsIgnoreCase(localName)) {
							// Requests fill the import headers, responses the export headers.
							structureName = isRequest?IMPORT_SYS_HEADER:EXPORT_SYS_HEADER;
						}else if(BIZ_COM_ELE.equalsIgnoreCase(localName)){
							structureName = isRequest? IMPORT_BIZ_HEADER:EXPORT_BIZ_HEADER;
						}
						
						JCoStructure jcoStructure = parameterList.getStructure(structureName);
						JCoMetaData jCoMetaData = jcoStructure.getMetaData();
						// convertParameter returns only after the group's closing tag, so the next
						// event read here follows the whole group.
						convertParameter(isRequest, jcoStructure, jCoMetaData);
						//Output Sys Header의 STD_GRAM_PRG_NO를 3자리로 채워 다시 지정
						if (!isRequest && SYS_COM_ELE.equalsIgnoreCase(localName)) {
							if (jCoMetaData != null && jCoMetaData.hasField("STD_GRAM_PRG_NO")) {
								// Per the note above, a value of 7 is written back as "007", and
								// the same string is kept for getApGuidSeq.
								int apGuidSeq = NumberUtil.toInt(jcoStructure.getString("STD_GRAM_PRG_NO"), 0);
								// A negative value leaves both the field and _apGuidSeq unchanged.
								if(apGuidSeq >= 0){
									_apGuidSeq = StringUtil.fillZero(String.valueOf(apGuidSeq++), 3);
									jcoStructure.setValue("STD_GRAM_PRG_NO", _apGuidSeq);
								}
							}
						}
						if(logger.isLoggable(Level.FINE)){
							logger.fine((isRequest? "Input":"Ouput")+" Structure ["+structureName+"] toXML ["+jcoStructure.toXML()+"]");
						}
					}else if(!isRequest && MSG_COM_ELE.equalsIgnoreCase(localName)){
						if(logger.isLoggable(Level.FINE)){
							logger.fine("Xml2JCo Converter "+(isRequest? "Request":"Reponse")+"[Structure] Set Group ["+localName+"]");
						}
						JCoStructure jcoStructure = parameterList.getStructure(EXPORT_MSG_HEADER);
						JCoMetaData jCoMetaData = jcoStructure.getMetaData();
						convertParameter(isRequest, jcoStructure, jCoMetaData);
						// MSG_DATA_CD 값을 보관해 놓음.
						apRsltMsgCd = jcoStructure.getString("MSG_DATA_CD");
						if(logger.isLoggable(Level.FINE)){
							logger.fine((isRequest? "Input":"Ouput")+" Structure ["+EXPORT_MSG_HEADER+"] toXML ["+jcoStructure.toXML()+"]");
						}
					}else if(BIZ_DATA_ELE.equalsIgnoreCase(localName)){
						if(logger.isLoggable(Level.FINE)){
							logger.fine("Xml2JCo Converter "+(isRequest? "Request":"Reponse")+"[Table] Set Group ["+localName+"]");
						}
						// The lookup uses the element name itself, so a table must be registered
						// as biz_data, in any case, to be filled.
						JCoTableInfo jCoTableInfo = findJCoTableInfo(localName);
						if(jCoTableInfo != null) {
							setJCoTable(jCoTableInfo.getJCoTable().getMetaData(), jCoTableInfo.getJCoTable());
							if(logger.isLoggable(Level.FINE)){
								logger.fine((isRequest? "Input":"Ouput")+" Table ["+(isRequest? BIZ_DATA_IN_TABLE:BIZ_DATA_OUT_TABLE)+"] toXML ["+jCoTableInfo.getJCoTable().toXML()+"]");
							}
						}else {
							if(logger.isLoggable(Level.INFO)){
								logger.fine("Xml2JCo Converter "+(isRequest? "Request":"Reponse")+"[Table]  ["+localName+"] Not Found ....");
							}
						}
					}
				}
			}else if(type == XMLStreamReader.END_ELEMENT) {
				LEVEL--;
			}
		}
	
	}

	/**
	 * Table Setting 처리
	 * @param isRequest
	 * @param jCoTableInfo
	 * @throws Exception
	 */
	void convertTables(boolean isRequest, JCoTableInfo jCoTableInfo) throws Exception{
		// The starting element's name marks where this loop stops.
		String currentLocalName = xsr.getLocalName();
		JCoMetaData jCoMetaData = jCoTableInfo.getJCoTable().getMetaData(); 
		while(xsr.hasNext()) {
			int type = xsr.next();
			if(type == XMLStreamReader.START_ELEMENT) {
				LEVEL++;
				
				String localName = xsr.getLocalName();
				if(logger.isLoggable(Level.FINE)){
					logger.fine("Xml2JCo convertTables "+(isRequest? "Request":"Reponse")+"["+localName+"]");
				}
				// Field names are upper-cased here before lookup, unlike convertParameter, which
				// looks up the element name as written.
				int jtype = jCoMetaData.getType(localName.toUpperCase());
				if(jtype == JCoMetaData.TYPE_STRUCTURE) {
					JCoMetaData childJCoMetaData =  jCoMetaData.getRecordMetaData(localName.toUpperCase());
					JCoStructure jCoStructure = createJCoStructure(childJCoMetaData);
					// Structures found here are set on the top-level parameter list, not on the
					// table.
					parameterList.setValue(localName.toUpperCase(), jCoStructure);
				}else if(jtype == JCoMetaData.TYPE_TABLE) {
					JCoTableInfo childJCoTableInfo =  findJCoTableInfo(localName);
					if(childJCoTableInfo != null) {
						JCoMetaData tableMetaData = childJCoTableInfo.jCoTbale.getMetaData();
						setJCoTable(tableMetaData, childJCoTableInfo.jCoTbale);
					}
				}else {
					// Plain fields are written to the current row of the table held in
					// jCoTableInfo.
					setTextValue(jCoTableInfo.jCoTbale);
				}
			}else if(type == XMLStreamReader.END_ELEMENT) {
				// Returns only on the starting element's own end tag at depth 2; end tags at other
				// depths just lower LEVEL.
				if(LEVEL == 2 && currentLocalName.equals(xsr.getLocalName())) {
					LEVEL--;
					return;
				}
				LEVEL--;
					
			}
		}
		// Running out of events before that end tag is reported as an IllegalStateException.
		throw new IllegalStateException("");
	}

	/**
	 * xml에서 JCoParamater설정 처리
	 * @param isRequest 요청이면 true, 응답이면 false
	 * @param jcoStructure 처리할 대상 JCoStructure
	 * @param jCoMetaData 처리할 대상 MetaData
	 * @throws Exception
	 */
	public void convertParameter(boolean isRequest, JCoStructure jcoStructure, JCoMetaData jCoMetaData) throws Exception{
		String currentLocalName = xsr.getLocalName();
		while(xsr.hasNext()) {
			int type = xsr.next();
			if(type == XMLStreamReader.START_ELEMENT) {
				LEVEL++;
				String localName = xsr.getLocalName();
				if(logger.isLoggable(Level.FINE)){
					logger.fine("Xml2JCo convertParameter "+(isRequest? "Request":"Reponse")+"["+localName+"]");
				}
				// The element name is used as written, so its case must match the JCo field name.
				if(jCoMetaData.hasField(localName)) {
					int jtype = jCoMetaData.getType(localName);
					if(jtype == JCoMetaData.TYPE_STRUCTURE) { //For Header Structure fields
						JCoMetaData childJCoMetaData =  jCoMetaData.getRecordMetaData(localName);
						// structureOwner makes createJCoStructure fetch the child from this
						// structure instead of from the parameter list.
						this.structureOwner = jcoStructure;
						JCoStructure jCoStructure = createJCoStructure(childJCoMetaData);
						jcoStructure.setValue(localName, jCoStructure);
					}else if(jtype == JCoMetaData.TYPE_TABLE) { //For Header Table fields
						JCoMetaData childJCoMetaData = jCoMetaData.getRecordMetaData(localName);
						JCoTable jCoTable =	jcoStructure.getTable(localName);
						setJCoTable(childJCoMetaData, jCoTable);
						jcoStructure.setValue(localName, jCoTable);
					} else { //Simple type
						setTextValue(jcoStructure);
					}
				}else {
					// Non-field elements are ignored, except MSG_LIST inside a response msg_com,
					// which fills the table registered as MSG_LIST.
					if(!isRequest && MSG_COM_ELE.equalsIgnoreCase(currentLocalName) && MSG_COM_LIST_ELE.equalsIgnoreCase(localName)) {
						if(logger.isLoggable(Level.FINE)){
							logger.fine("Xml2JCo convertParameter MSG_LIST Table start...");
						}
						
						JCoTableInfo jCoTableInfo =	findJCoTableInfo(MSG_COM_LIST_ELE);
						if(jCoTableInfo != null) {
							JCoMetaData tableMetaData = jCoTableInfo.jCoTbale.getMetaData();
							setJCoTable(tableMetaData, jCoTableInfo.jCoTbale);
						}
						if(logger.isLoggable(Level.FINE)){
							logger.fine("Xml2JCo convertParameter MSG_LIST Table end...");
						}
					}
				}
			}else if(type == XMLStreamReader.END_ELEMENT) {
				// Groups are entered at depth 2 from convert, so the group's own closing tag is
				// met at that depth.
				if(LEVEL == 2 && currentLocalName.equals(xsr.getLocalName())) {
					LEVEL--;
					return;
				}
				LEVEL--;
					
			}
		}
		throw new IllegalStateException("");
	}
	
	/**
	 * Table Setting 처리
	 * @param jCoMetaData
	 * @param jCoTable
	 * @throws Exception
	 */
	@Override
	void setJCoTable(JCoMetaData jCoMetaData, JCoTable jCoTable) throws Exception {
		// The table element's name and depth mark where the table ends.
		String tableName = xsr.getLocalName();
		if(logger.isLoggable(Level.FINE)){
			logger.fine("TableName ["+tableName+"] set Parameter start...");
		}
		
		int tableLevel = LEVEL;
		
		//처리 시작
		String wrapperName = null;
		// The first child element names the row wrapper; a later element with that name at the
		// same depth starts a new row. For example, children A=1, B=2, A=3 give two rows: {A=1,
		// B=2} and {A=3}.
		int wrapperLevel = 0;
		while(xsr.hasNext()) {
			int type = xsr.next();
			if(type == XMLStreamReader.START_ELEMENT) {
				LEVEL++;
				// Upper-casing makes field matching case-insensitive here, while the closing-tag
				// test below compares the table name exactly.
				String localName = xsr.getLocalName().toUpperCase();
				// 첫 element 또는 같은 레벨의 같은 wrapper element가 나오면 새 row 추가
				if(wrapperName == null ||(LEVEL == wrapperLevel && localName.equalsIgnoreCase(wrapperName))) {
					wrapperName = localName;
					wrapperLevel = LEVEL;
					jCoTable.appendRow();
				}
				
				if(jCoMetaData.hasField(localName)) {
					int jtype = jCoMetaData.getType(localName);
					if(jtype == JCoMetaData.TYPE_STRUCTURE) {
						JCoMetaData childJCoMetaData =  jCoMetaData.getRecordMetaData(localName);
						// The child structure is fetched from the table, which holds the current
						// row.
						this.structureOwner = jCoTable;
						JCoStructure jCoStructure = createJCoStructure(childJCoMetaData);
						jCoTable.setValue(localName, jCoStructure);
					}else if(jtype == JCoMetaData.TYPE_TABLE) {
						JCoMetaData childJCoMetaData = jCoMetaData.getRecordMetaData(localName);
						JCoTable childJCoTable =	jCoTable.getTable(localName);
						setJCoTable(childJCoMetaData, childJCoTable);
						jCoTable.setValue(localName, childJCoTable);
					}else {
						setTextValue(jCoTable);
					}
				}else {
					// A child that is neither a field nor a registered table raises
					// InvokerException and aborts the conversion.
					JCoTableInfo childJCoTable = findJCoTableInfo(localName);
					if(childJCoTable != null) {
						JCoTable jcoTable = childJCoTable.getJCoTable();
						setJCoTable(jcoTable.getMetaData(), jcoTable);
					}else {
						throw new InvokerException("JCoTable ["+tableName+"]  Field ["+localName+"] not found error");
					}
				}
			}else if(type == XMLStreamReader.END_ELEMENT) {
				String localName = xsr.getLocalName();
				// Nested tables that reuse this table's name at other depths do not end the loop,
				// because the depth must also match.
				if(LEVEL == tableLevel && tableName.equals(localName)) {
					LEVEL--;
					return ;
				}//TABLE 처리 종료
				LEVEL--;
			}
		}
		// The stream ended before the table's end tag.
		throw new IllegalStateException("");
	}

	/**
	 * Structure Type의 JCo Parameter생성
	 * @param jCoMetaData
	 * @return
	 * @throws Exception
	 */
	@Override
	JCoStructure createJCoStructure(JCoMetaData jCoMetaData) throws Exception{
		String currentLocalName = xsr.getLocalName();
		// The structure is taken from structureOwner, or else the parameter list, by the current
		// element name. Children with no matching field are skipped.
		JCoStructure jCoStructure =  (this.structureOwner != null ? this.structureOwner : parameterList).getStructure(currentLocalName);
		// Cleared at once so the next call without an owner falls back to the parameter list.
		this.structureOwner = null;
		int currnetLevel = LEVEL;
		while(xsr.hasNext()) {
			int type = xsr.next();
			if(type == XMLStreamReader.START_ELEMENT) {
				LEVEL++;
				String localName = xsr.getLocalName();
				if(jCoMetaData.hasField(localName)) {
					int jtype = jCoMetaData.getType(localName);
					if(jtype == JCoMetaData.TYPE_STRUCTURE) {
						JCoMetaData childJCoMetaData =  jCoMetaData.getRecordMetaData(localName);
						this.structureOwner = jCoStructure;
						JCoStructure childJCoStructure = createJCoStructure(childJCoMetaData);
						jCoStructure.setValue(localName, childJCoStructure);
					}else if(jtype == JCoMetaData.TYPE_TABLE) {
						JCoMetaData childJCoMetaData = jCoMetaData.getRecordMetaData(localName);
						JCoTable childJCoTable =	jCoStructure.getTable(localName);
						setJCoTable(childJCoMetaData, childJCoTable);
						jCoStructure.setValue(localName, childJCoTable);
					}else {
						setTextValue(jCoStructure);
					}
				}
			}else if(type == XMLStreamReader.END_ELEMENT) {
				// Returns the filled structure when the entry element's end tag appears at the
				// entry depth.
				if(LEVEL == currnetLevel && currentLocalName.equals(xsr.getLocalName())) {
					LEVEL--;
					return jCoStructure; //처리 종료
				}
				LEVEL--;
			}
		}
		throw new IllegalStateException("");
	}
	
	/**
	 * 현재 Element의 Text값을 JCoRecord의 필드에 넣는다.
	 * @param jCoRecord
	 * @throws Exception
	 */
	@Override
	void setTextValue(JCoRecord jCoRecord) throws Exception{
		// Writes text to the field named (upper-cased) by the most recent start tag, so text inside
		// a nested child is stored under the child's name.
		String currentLocalName = xsr.getLocalName();
		int currnetLevel = LEVEL;
		String value = "";
		String localName = currentLocalName;
		while(xsr.hasNext()) {
			int type = xsr.next();
			if(type == XMLStreamReader.START_ELEMENT) {
				LEVEL++;
				// A nested start tag sends later text to that child's field and drops the text
				// gathered so far.
				value = "";
				localName = xsr.getLocalName();
			}else if(type == XMLStreamReader.END_ELEMENT) {
				// Clearing on each end tag keeps text from one element from being joined to
				// another's.
				value = "";
				if(LEVEL == currnetLevel && currentLocalName.equals(xsr.getLocalName())) {
					LEVEL--;
					return; //처리 종료
				}
				LEVEL--;
			}else  if(type == XMLStreamReader.CHARACTERS || type == XMLStreamReader.CDATA) {
				value += xsr.getText();
				// Whitespace-only text leaves the field unchanged. Text delivered in several
				// CHARACTERS or CDATA events is joined before it is stored.
				if(value != null && value.trim().length() > 0) {
					if(logger.isLoggable(Level.FINE)){
						logger.fine("Set JcoRecord Field ["+localName+"] Value ["+value+"]");
					}
					// Each non-blank chunk rewrites the field with all text gathered so far, so
					// the last write holds the full joined value.
					jCoRecord.setValue(localName.toUpperCase(), value);
				}
			}
		}
		throw new IllegalStateException("");
	}

	/**
	 * Null until a response msg_com has been converted.
	 */
	public String getApRsltMsgCd() {
		return apRsltMsgCd;
	}
	
	/**
	 * 응답 Sys Header에서 설정한 STD_GRAM_PRG_NO 값을 return한다.
	 */
	public String getApGuidSeq(){
		return _apGuidSeq;
	}
	
	/**
	 * xml tag를 replace 한다.
	 * @param xml
	 * @param tagName
	 * @param replaceTagName
	 * @return
	 */
	public String replaceTagName(String xml, String tagName, String replaceTagName){
		// Null or empty input is returned unchanged.
		if(StringUtil.isEmpty(xml))
			return xml;
		// replaceAll treats tagName as a regular expression, so characters such as '.' match more
		// than themselves; only bare tags without attributes are renamed, so <a x="1"> is left as
		// it is.
		xml = xml.replaceAll("<"+tagName+">", "<"+replaceTagName+">");
		xml = xml.replaceAll("</"+tagName+">", "</"+replaceTagName+">");
		return xml;
	}
}
