package com.lorsalio.megaengine.util.binary;

import com.lorsalio.megaengine.util.binary.BinaryDataType.DataIntType;
import com.lorsalio.megaengine.util.classloader.ReflectionStrUtil;
import com.lorsalio.megaengine.util.config.DomConfig;
import com.lorsalio.megaengine.util.io.IOUtils;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Turns an XML layout into ordered field maps and uses them to decode a binary stream into XML
 * text.
 */
public class BinaryUtil {
	

	
	/**
	 * <pre>
	 * DataLayout Xml Parsing 하여 Map<Map> 구조로 전환
	 * @param filePath  DataLayout 을 저장한 xml 파일의 경로
	 * @param layOutXPath /megaware/ 이하의 xpath (예: /megaware/main/data 를 정의하려면 main/data 로 정의하여 호출)
	 * @return Map<String, Map> 생성한 <br>
	 * </pre>
	 */
	public static LinkedHashMap<String, HashMap<String,Object>> loadBinaryLayout(String filePath , String layOutXPath) throws FileNotFoundException, SAXException, IOException, ParserConfigurationException {
		
		// A missing path or a directory fails with FileNotFoundException before any parsing.
		File file = new File(filePath);
		if( !file.exists() ){
			throw new FileNotFoundException("File Not Found Error -->"+filePath);
		}
		if(!file.isFile() ){
			throw new FileNotFoundException("["+filePath+"] is not File Erroir ");
		}
		
		return loadBinaryLayout(file, layOutXPath);
	}
	/**
	 * 
	 * <pre>
	 * DataLayout Xml Parsing 하여 Map 구조
	 * @param file
	 * @param layOutXPath
	 * @return
	 * @throws FileNotFoundException
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public static LinkedHashMap<String, HashMap<String,Object>> loadBinaryLayout(File file , String layOutXPath) throws FileNotFoundException, SAXException, IOException, ParserConfigurationException {
		DomConfig config = new DomConfig(file);
		// The path is relative to /megaware, e.g. "main/data" queries "/megaware/main/data".
		NodeList dataLayOutList = (NodeList)config.getProperty("/megaware/"+layOutXPath, XPathConstants.NODESET);
		
		// Insertion order is the read order of the binary, so property elements must appear in the
		// XML in the order their bytes occur.
		LinkedHashMap<String, HashMap<String,Object>> layoutMap = new LinkedHashMap<String, HashMap<String,Object>>();
		Element constantsE = null;
		Element nodeE = null;
		
		if(dataLayOutList != null ){
			Node node = null;
			for (int i = 0; i < dataLayOutList.getLength(); i++) {
				constantsE = (Element)dataLayOutList.item(i);
				node = constantsE.getFirstChild();
				while(node != null ){
					if( node.getNodeType()== Node.ELEMENT_NODE ){
						nodeE = (Element)node;
						// Matches any element name ending in "property"; non-element nodes are
						// skipped.
						if(nodeE.getNodeName().endsWith("property")){
							parsingPropertyElement(layoutMap, nodeE);
						}
					}
					node = node.getNextSibling();
				}
			}
		}
		
		return layoutMap;
	}
	/**
	 * <pre>
	 * xml 정의된 내용을 읽어서 element 구조로  생성하고 subdata 가 존재하면 subdata 를 생성한다.
	 * 
	 * </pre>
	 * @param layoutMap
	 * @param nodeE
	 */
	protected static void parsingPropertyElement(LinkedHashMap<String, HashMap<String, Object>> layoutMap, Element nodeE) {
		
		String name = nodeE.getAttribute("name");
		String value = nodeE.getAttribute("value");
		
		String dataType = nodeE.getAttribute("dataType");
		boolean isSkip = Boolean.parseBoolean(nodeE.getAttribute("skip"));
		int intDataType = getDataType(dataType);
				
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		// A byte count read from the stream, or the record size for array nodes.
		dataMap.put("length", NumberUtil.toInt(value))  ;
		dataMap.put("dataType",  intDataType);
		// Stored as 1 or 0; the parsers compare the Integer to 1.
		dataMap.put("skip", isSkip ? 1 : 0 );
		
		// Whitespace text also counts as a child, so subLayOutInfo is added only when at least one
		// element child was parsed.
		if(nodeE.hasChildNodes()){
			LinkedHashMap<String,HashMap<String, Object>> subDataInfoMap = new LinkedHashMap<String,HashMap<String, Object>>();
			NodeList childNodeList = nodeE.getChildNodes();
			for (int i = 0; i < childNodeList.getLength(); i++) {
				if(childNodeList.item(i).getNodeType() == Node.ELEMENT_NODE){
					parsingPropertyElement(subDataInfoMap , (Element)childNodeList.item(i));
				}
			}
			if(subDataInfoMap != null &&  !subDataInfoMap.isEmpty() ){
				dataMap.put("subLayOutInfo", subDataInfoMap);
			}
			
		}
		
		String function = nodeE.getAttribute("function");
		
		if(StringUtil.isNotEmpty(function)){
			String funName = null;
			String[] params = null;
			// Expects "name(a,b)" with a name before '('; params lie between the first '(' and the
			// first ')', split on commas, and only the name has spaces removed. Without
			// parentheses the attribute is ignored.
			if( function.indexOf('(') > 0 && function.lastIndexOf(')') > 0 ){
				funName = function.substring(0,function.indexOf('(')).replaceAll(" ", "");
				String paramsValue = function.substring(function.indexOf('(')+1,function.indexOf(')'));
				params =  paramsValue.split(",");
				HashMap<Method,ArrayList<Object>> methodNParms = ReflectionStrUtil.findMethod(funName, params);
				dataMap.put("function", methodNParms);
			}
		}
		if(nodeE.hasAttribute("convertDataType")){
			int convertDataType = getDataType(nodeE.getAttribute("convertDataType"));
			dataMap.put("convertDataType", convertDataType);
		}
		
		if(nodeE.hasAttribute("ref")){
			boolean isRef = Boolean.parseBoolean(nodeE.getAttribute("ref"));
			if(isRef){
				// Stored only when true, so a containsKey check on "ref" already implies a true
				// flag.
				dataMap.put("ref", isRef);
			}
		}
		if(nodeE.hasAttribute("refValue")){
			// StringUtils.split drops empty tokens, e.g. "a,,b" gives ["a","b"], and an empty
			// attribute stores nothing.
			String[] refValues = StringUtils.split(nodeE.getAttribute("refValue"), ',');
			if(refValues != null && refValues.length > 0){
				dataMap.put("refValue", refValues);
			}
		}
		
		// A repeated name replaces the earlier entry's data but keeps its original position; a
		// missing name attribute yields the key "".
		layoutMap.put(name ,  dataMap);
	}

	/**
	 * 
	 * <pre>
	 * node 와 이후 형제 노드 중 property 요소의 name / value 를 정수 값 Map 으로 만든다.
	 * </pre>
	 * @param node
	 */
	public static LinkedHashMap<String, Object>  parsingLayoutElement( Node node ) {
		
		// Values that are not integers are printed and left out of the map.
		LinkedHashMap<String, Object> subDataInfoMap = new LinkedHashMap<String,Object>();
		Element nodeE;
		while(node != null ){
			if( node.getNodeType()== Node.ELEMENT_NODE ){
				 nodeE = (Element)node;
				if(nodeE.getNodeName().endsWith("property")){
					String name = nodeE.getAttribute("name");
					String value = nodeE.getAttribute("value");
					try {
						subDataInfoMap.put(name, Integer.parseInt(value));
					} catch (NumberFormatException nfe) {
						nfe.printStackTrace();
					}
				}
			}
			node = node.getNextSibling();
		}
		return subDataInfoMap;
	}

	
	
	
	
		
		private  static int getDataType(String dataType) {
			
			// Matching is case-insensitive; empty or unknown names fall back to BIT_TYPE.
			if(StringUtil.isEmpty(dataType)){
				return DataIntType.BIT_TYPE;
			
			}
			dataType = dataType.toLowerCase();
			if(dataType.equals(BinaryDataType.BIT)){
				return DataIntType.BIT_TYPE;
			}else if(dataType.equals(BinaryDataType.INT)){
				return  DataIntType.INT_TYPE;
			}else if(dataType.equals(BinaryDataType.CHAR)){
				return DataIntType.CHAR_TYPE; 
			}else if(dataType.equals(BinaryDataType.HEX)){ 
				return DataIntType.HEX_TYPE;
				
			}else if(dataType.equals(BinaryDataType.REPEAT)){ 
				return DataIntType.REPEAT_TYPE;
				
			}else {
				return DataIntType.BIT_TYPE;
			}
		}
		
	
	
	/**
	 * <pre>
	 * File Binary 을 바이트단위로 Binary 읽어서 XML 로 변환한다. 
	 * DataLayOut MAP / Sub DataLayOut MAP
	 * @param binFile 읽어들일 Binary 파일 
	 * @param layoutInfoId 생성되는 XML 의 Root Element 이름
	 * @param layoutInfoMap 원천 Binary 를 읽은후 Parsing 할 DataLayoutMap 
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 * </pre>
	 */
	public static StringBuilder convertBin2Xml(File binFile, String layoutInfoId ,LinkedHashMap<String, HashMap<String,Object>> layoutInfoMap) throws Exception{
		
		DataInputStream in = null;
		// The stream is closed in finally, whether parsing succeeds or throws.
		try {
			in = new DataInputStream(new FileInputStream(binFile));
			return parsingBinary(in, layoutInfoId , layoutInfoMap);
		} finally {
				IOUtils.close(in);
		}
		
	}
	
	
	/**
	 * Fixed Length 전용 Binary Parsing 로직
	 * @param binFile
	 * @param layoutInfoId
	 * @param layoutInfoMap
	 * @return
	 * @throws Exception
	 */
	public static StringBuilder convertFixed2Xml(File binFile, String layoutInfoId ,LinkedHashMap<String, HashMap<String,Object>> layoutInfoMap) throws Exception{
		
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(binFile));
			return parsingFixedLength(in, layoutInfoId , layoutInfoMap);
		} finally {
				IOUtils.close(in);
		}
		
	}
	
	/**
	 * <pre>
	 * Fixed Length Binary Parsing 로직
	 * Header Body 가 정의된 Parsing 로직(parsingBinary)을 쓰지 않고 별도로 사용한다.
	 * 
	 * 동적으로 길이를 치환해서 사용하는 refValue 관련 기능 포함   
	 * param dataType  0 : bit , 1:int ,2:char  3:hex 의미한다.
	 * 
	 * @param in   직접 DataInputStream 을 Parameter 받아서 FileInputStream 종속을 제거함.
	 * @param layoutInfoId 생성되는 XML 의 Root Element 이름
	 * @param layoutInfoMap 원천 Binary 를 읽은후 Parsing 할 DataLayoutMap 
	 * @return xml Map-Binary DataConvert String
	 * 
	 * </pre>	
	 * @throws Exception 
	 */
	public static StringBuilder parsingFixedLength(DataInputStream in,String layoutInfoId , LinkedHashMap<String, HashMap<String,Object>> layoutInfoMap) throws Exception{
		
		// Values of fields flagged ref, keyed by field name, filled as the stream is read and used
		// for array counts and references.
		HashMap<String,String> refValueMaps = new HashMap<String, String>();
		
		StringBuilder rootStr = new StringBuilder("<").append(layoutInfoId).append(">");
		
		Set<String> keys = layoutInfoMap.keySet();
		Iterator<String> iterator = keys.iterator();
		HashMap<String,Object> dataInfo = null;
		String key = null;
		Integer dataLen = null;
		String value = null;
		int dataType=0;
		boolean isSkip = false;
		while (iterator.hasNext()) {
			key = iterator.next();
			dataInfo = layoutInfoMap.get(key);
			dataLen = (Integer)dataInfo.get("length");
			// Skipped fields consume dataLen bytes and produce no output.
			isSkip = dataInfo.get("skip") == null  ? false : (Integer)dataInfo.get("skip") == 1 ;
			if(isSkip ){
				byte[] byteData = new byte[dataLen];
				in.readFully(byteData);
			}else{
				// Fields with length 0 or less read nothing; they only emit a value assembled from
				// earlier ref fields.
				if (dataLen > 0) {
					dataType = (Integer) dataInfo.get("dataType");
					if (dataInfo.get("subLayOutInfo") != null) {
						if (dataType == DataIntType.BIT_TYPE) {
							byte[] byteData = new byte[dataLen];
							in.readFully(byteData);
							value = convertDataString(dataType, byteData);
							// The sub fields are appended directly, without an element named after
							// this key.
							final String subXML = convertSubBitDataLayOut((HashMap<String, Object>) dataInfo
									.get("subLayOutInfo"), value);
							rootStr.append(subXML);
							continue;
						} else {
							/* array type node */
							rootStr.append("<").append(key).append(">");
							// For array nodes "length" is the byte size of one record, used only
							// in the available() checks; each record reads as many bytes as its
							// sub layout defines.
							int repeatSize = (Integer) dataInfo.get("length");
							String[] refValue = (String[]) dataInfo.get("refValue");
							// refValue[0] names an earlier field flagged ref whose decoded value
							// is the record count, so that field must come before this one in the
							// layout.
							if (refValue != null && StringUtil.isNotEmpty(refValue[0]) && refValueMaps.containsKey(refValue[0]) && refValueMaps.get(refValue[0]) != null ) {
								int refArrayCount = NumberUtil.toInt(refValueMaps.get(refValue[0]), -1);
								// The array is read only if every record fits: a count of 3 with
								// record length 10 needs 30 bytes available, otherwise the element
								// is written empty.
								if (refArrayCount > 0 && in.available() >= repeatSize * refArrayCount) {
									for (int i = 0; i < refArrayCount; i++) {
											String subXML = convertSubBinary(key, (HashMap<String, Object>) dataInfo
													.get("subLayOutInfo"), in, refValueMaps);
											rootStr.append("<item>");
											rootStr.append(subXML);
											rootStr.append("</item>");
									} // end for 
								}  
							}else{
								/* refValue 가 없는경우는 경우 모든 바이너리를 처리해야함.*/
								while (in.available() >= repeatSize) {
									String subXML = convertSubBinary(key, (HashMap<String, Object>) dataInfo.get("subLayOutInfo"), in, refValueMaps);
									rootStr.append("<item>");
									rootStr.append(subXML);
									rootStr.append("</item>");
								}
							}
							rootStr.append("</").append(key).append(">");
						}
					}else {
						/* ref 값이 없더라도 넘어간 템플릿에서 사용가능.*/
						makeElementXml(in, rootStr, dataType, key, dataLen, dataInfo, refValueMaps);
					}
				}else{
					makeReference(refValueMaps, rootStr, key, dataInfo);
				}
				
			}
			
		} // end while
		
		rootStr.append("</").append(layoutInfoId).append(">");
		
		return rootStr;
		
	}

	
	
	/** 
	 * Binary Data 만을 읽기 위한 Input Stream  in 은 DataInputStream 을 별도로 Parameter 처리함.
	 * 
	 * @param in  직접 DataInputStream 을 Parameter 받아서 FileInputStream 종속을 제거함.
	 * @param layoutInfoId 생성되는 XML 의 Root Element 이름
	 * @param layoutInfoMap 원천 Binary 를 읽은후 Parsing 할 DataLayoutMap 
	 * @return xml Map-Binary DataConvert String 
	 * @throws Exception
	 */
	public static StringBuilder parsingBinary(DataInputStream in,String layoutInfoId , LinkedHashMap<String, HashMap<String,Object>> layoutInfoMap) throws Exception{
		
		HashMap<String,String> refValueMaps = new HashMap<String, String>();
		
		StringBuilder rootStr = new StringBuilder("<").append(layoutInfoId).append(">");
		// Fields outside arrays collect here and are copied into every item, so they repeat per
		// record; with no array node in the layout they never reach the output.
		StringBuilder headerXmlStr = new StringBuilder();
		
		Set<String> keys = layoutInfoMap.keySet();
		Iterator<String> iterator = keys.iterator();
		HashMap<String,Object> dataInfo = null;
		String key = null;
		Integer dataLen = null;
		String value = null;
		int dataType=0;
		boolean isSkip = false;
		while (iterator.hasNext()) {
			key = iterator.next();
			dataInfo = layoutInfoMap.get(key);
			dataLen = (Integer)dataInfo.get("length");
			isSkip = dataInfo.get("skip") == null  ? false : (Integer)dataInfo.get("skip") == 1 ;
			if(isSkip ){
				byte[] byteData = new byte[dataLen];
				in.readFully(byteData);
			}else{
				if (dataLen > 0) {
					dataType = (Integer) dataInfo.get("dataType");
					if (dataInfo.get("subLayOutInfo") != null) {
						if (dataType == DataIntType.BIT_TYPE) {
							byte[] byteData = new byte[dataLen];
							in.readFully(byteData);
							value = convertDataString(dataType, byteData);
							final String subXML = convertSubBitDataLayOut((HashMap<String, Object>) dataInfo
									.get("subLayOutInfo"), value);
							 headerXmlStr.append(subXML);
							continue;
						} else {
							/* array type node */
							int repeatSize = (Integer) dataInfo.get("length");
							String[] refValue = (String[]) dataInfo.get("refValue");
							if (refValue != null && StringUtil.isNotEmpty(refValue[0]) && refValueMaps.containsKey(refValue[0]) && refValueMaps.get(refValue[0]) != null ) {
								int refArrayCount = NumberUtil.toInt(refValueMaps.get(refValue[0]), -1);
								// The array is read only if every record fits: a count of 3 with
								// record length 10 needs 30 bytes available, otherwise no item is
								// written.
								if (refArrayCount > 0 && in.available() >= repeatSize * refArrayCount) {
									for (int i = 0; i < refArrayCount; i++) {
											String subXML = convertSubBinary(key, (HashMap<String, Object>) dataInfo.get("subLayOutInfo"), in, refValueMaps);
											rootStr.append("<item>");
											rootStr.append(headerXmlStr);
											rootStr.append(subXML);
											rootStr.append("</item>");
									} // end for 
								}  
							}else{
								/* refValue 가 없는경우는 경우 모든 바이너리를 처리해야함.*/
								while (in.available() >= repeatSize) {
									String subXML = convertSubBinary(key, (HashMap<String, Object>) dataInfo.get("subLayOutInfo"), in, refValueMaps);
									rootStr.append("<item>");
									rootStr.append(headerXmlStr);
									rootStr.append(subXML);
									rootStr.append("</item>");
								}
							}
						}
					}else {
						/* ref 값이 없더라도 넘어간 템플릿에서 사용가능.*/
						makeElementXml(in, headerXmlStr, dataType, key, dataLen, dataInfo, refValueMaps);
					}
				}else{
					// Reference values go straight into the root, not into the repeated header.
					makeReference(refValueMaps, rootStr, key, dataInfo);
				}
				
			}
			
		} // end while
		
		rootStr.append("</").append(layoutInfoId).append(">");
		
		return rootStr;
		
	}
	
	
	protected static void makeReference(HashMap<String, String> refValueMaps, StringBuilder rootStr, String key,
			HashMap<String, Object> dataInfo) {
		String[] refValues = (String[]) dataInfo.get("refValue");
		if(refValues != null && refValues.length > 0){
			StringBuilder value = new StringBuilder();
			// Values of the listed ref keys are concatenated in list order and unknown keys are
			// skipped, e.g. "a,b" with a="12", b="7" gives "127".
			for (int i = 0; i < refValues.length; i++) {
				if(refValueMaps.containsKey(refValues[i])){
					value.append(refValueMaps.get(refValues[i]));	
				}
			}
			// No element is written when none of the keys has a value yet.
			if(value.length() > 0){
				rootStr.append("<").append(key).append(">");
				rootStr.append(escapeXmlText(value.toString()));
				rootStr.append("</").append(key).append(">");
			}
		}
		
		
	}
	
	
	/**
	 * @param in
	 * @param sb
	 * @param dataType
	 * @param key
	 * @param dataLen
	 * @param dataMapInfo
	 * @param refValueMaps 
	 * @throws Exception
	 */
	protected static void makeElementXml(DataInputStream in, StringBuilder sb, int dataType, String key, Integer dataLen,
			HashMap<String, Object> dataMapInfo, HashMap<String, String> refValueMaps) throws Exception {
		String value;
		// A field with refValue reads no bytes even with a positive length; it only emits values
		// captured earlier.
		if(dataMapInfo.containsKey("refValue")){
			makeReference(refValueMaps, sb, key, dataMapInfo);
		}else{
			
			byte[] byteData = new byte[dataLen];
			in.readFully(byteData);
			sb.append("<").append(key).append(">");
			value = convertDataString(dataType, byteData);
			HashMap<Method,ArrayList<Object>> functionMap = (HashMap<Method,ArrayList<Object>>)dataMapInfo.get("function");   
			if(functionMap != null ){
				 		 Set<Method> methods =  functionMap.keySet();
				 		 Iterator<Method> iterator2 = methods.iterator();
						 // Several functions run in HashMap iteration order, each receiving the
						 // previous result.
						 while (iterator2.hasNext()) {
							Method method = iterator2.next();
							ArrayList<Object> paramList = functionMap.get(method);
							// Cloned so that inserting the field value as the first argument does
							// not alter the list kept in the layout map.
							ArrayList<Object> applyParamList =  (ArrayList<Object>)paramList.clone();
							applyParamList.add(0, value);
							Object[] object = new Object[applyParamList.size()];
							try {
								// With a static method the StringUtil.class target is ignored; a
								// non-String result fails the cast and is wrapped below.
								value = (String)method.invoke(StringUtil.class,applyParamList.toArray(object));
							} catch (Exception e) {
								throw new Exception("Method["+method.getName()+"] Params ["+applyParamList.toString()+"] Execute Error ",e );
							}
							
						} 
			}
			// Conversion runs after the functions, so their output must still be a binary string
			// when converting to INT.
			if(dataMapInfo.get("convertDataType") != null ){
				Integer convertInteger= (Integer)dataMapInfo.get("convertDataType");
				if( convertInteger == DataIntType.INT_TYPE ){
					value = binaryStringToDecimal(value);
				}
			}
			sb.append(escapeXmlText(value));
			sb.append("</").append(key).append(">");
			
			if(dataMapInfo.containsKey("ref")){
				boolean isRef = (Boolean)dataMapInfo.get("ref");
				if(isRef){
					// The stored value is the final one after functions and conversion; the bare
					// key means a later field with the same name replaces it.
					refValueMaps.put(key, value);
				}
			}
		}
		 
		
		 
	}
	
	/**
	 * <pre>
	 * sub data 가 존재하고 Array 데이터 타입이라면 Parsing 하는 로직
	 * @param parentKeyName
	 * @param subLayOutMap
	 * @param in
	 * @param refValueMaps
	 * @return
	 * @throws Exception
	 * </pre>	
	 */
	private static String convertSubBinary(String parentKeyName, HashMap<String,Object> subLayOutMap , DataInputStream in , HashMap<String,String> refValueMaps) throws Exception {

		Set<String> subKeys = subLayOutMap.keySet();
		StringBuilder subXml = new StringBuilder();
		Integer dataType; 
		Integer dataLen;
		Iterator<String> iterator = subKeys.iterator();
		HashMap<String,Object> dataMapInfo;
		String key;
		while(iterator.hasNext()){
			key = iterator.next();
			Object subMap = subLayOutMap.get(key);
			if( subMap instanceof HashMap){
				dataMapInfo = (HashMap<String,Object>)subLayOutMap.get(key);
				dataType = (Integer)dataMapInfo.get("dataType");
				dataLen = (Integer)dataMapInfo.get("length");
				HashMap<String,Object> subDataMapInfo = (HashMap<String,Object>)dataMapInfo.get("subLayOutInfo");
				// As at top level, bit fields with a sub layout are split into child elements
				// appended directly.
				if(subDataMapInfo != null && dataType == DataIntType.BIT_TYPE ){
					byte[] byteData = new byte[dataLen];
					in.readFully(byteData);
					String value = convertDataString(dataType, byteData);
					subXml.append(convertSubBitDataLayOut(subDataMapInfo, value));
					continue;
				}else{
					makeElementXml(in, subXml, dataType, key, dataLen, dataMapInfo, refValueMaps);
				}
			
			}else{
				LinkedHashMap<String, HashMap<String,Object>> dataInfo = (LinkedHashMap<String, HashMap<String, Object>>)subLayOutMap.get(key);
				subXml.append(parsingBinary(in,key,dataInfo));
			}
		}
		return subXml.toString();
	}
	
	/**
	* <pre>
	* Bit Type sub Element 처리 로직
	* 
	* 각 sub Element 의 length 만큼 source value 의 비트 문자열을 순서대로 잘라서 처리한다.
	* 특수한 형태의 비트데이터만을 처리하기 위한 로직이므로 쉽게 확장하기 어려운 로직이다.
	* 	
	* </pre>
	* @param subLayOut
	* @param value
	* @return
	*/
	private static String convertSubBitDataLayOut(HashMap<String,Object> subLayOut, String value) {
		
		Set<String> subKeys = subLayOut.keySet(); 
		String subKeyName = null;
		Integer subLen = -1;
		Integer datatype;
		int beginIndex = 0 ;
		StringBuilder subXml = new StringBuilder();
		
		Iterator<String> iterator = subKeys.iterator();
		
		while(iterator.hasNext()){
			subKeyName = iterator.next();
			HashMap<String,Object> data = (HashMap<String,Object>)subLayOut.get(subKeyName);
			subLen = (Integer)data.get("length");
			datatype = (Integer)data.get("dataType");
			// Non-bit or zero-length sub fields are skipped and consume no bits.
			if(datatype == DataIntType.BIT_TYPE && subLen > 0 ){
				subXml.append("<").append(subKeyName).append(">");
				// Sub fields take consecutive slices of the bit string, e.g. "10110010" with
				// lengths 3 and 5 gives "101" and "10010"; lengths summing past the string throw
				// StringIndexOutOfBoundsException.
				subXml.append(value.substring(beginIndex, beginIndex + subLen));
				subXml.append("</").append(subKeyName).append(">");
				beginIndex += subLen;
			}
			
			
		}
		return subXml.toString();
		
	}
	

	/**
	 * <pre>
	 * DataLayOut 에 정의된 타입에 따라고 Binary State 에서 Binary string 로 변환한다. 
	 * </pre>	
	 * @param dataType
	 * @param byteData
	 * @return
	 */
	protected static  String convertDataString(int dataType , byte[] byteData) {

		switch (dataType) {
			case DataIntType.BIT_TYPE: {
					StringBuilder sb = new StringBuilder();
						for(int i = 0; i < byteData.length; i++){
							// Masking to 0..255 first matters: a negative byte would give a
							// 32-digit two's-complement string and break the fixed 8 bits per
							// byte.
							int value = byte1ToInt(byteData[i]);
							// Pads to exactly 8 digits, e.g. byte 5 gives "     101" and then
							// "00000101"; two bytes always give 16 characters.
							sb.append(String.format("%8s", Integer.toBinaryString(value)).replace(' ', '0'));
						}
					return sb.toString();
			}
			case DataIntType.INT_TYPE: {
				StringBuilder sb = new StringBuilder();
					for(int i = 0; i < byteData.length; i++){
						// Decimal values of each byte are joined with no separator, e.g. bytes 1
						// and 23 give "123".
						int value = byte1ToInt(byteData[i]);
						sb.append(value);
					}
				return sb.toString();
			}
			case DataIntType.CHAR_TYPE: {
				// Decodes with the platform default charset.
				return new String(byteData);
			}
			case DataIntType.HEX_TYPE: {
					return byteArrayToHex(byteData);
			}
			default: {
				StringBuilder sb = new StringBuilder();
				for(int i = 0; i < byteData.length; i++){
					int intValue = byte1ToInt(byteData[i]);
					sb.append(String.format("%8s", Integer.toBinaryString(intValue)).replace(' ', '0'));
				}
				return sb.toString();
			}
		}
 
	}
	
	
	public static final int byte1ToInt (byte b) {
	    // Undoes sign extension, e.g. (byte)0xF0 is -16 and becomes 240.
	    return (int)b & 0xff;
	}
	
	
	private static String escapeXmlText(String text) {
		if (text == null) {
			return text;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/*
	 * 바이너리 to hex
	 */
	public  static String byteArrayToHex(byte[] data) {
	    StringBuilder sb = new StringBuilder(data.length * 2);
	    for (byte b : data) {
	        // Two lower-case digits per byte, e.g. 10 gives "0a" and 255 gives "ff".
	        sb.append(String.format("%02x", b & 0xff));
	    }
	    return sb.toString();
	}
	
	
	public static String binaryStringToDecimal(String binaryStr){
		// Radix 2; more than 31 significant digits, such as 4 bytes with the top bit set, overflow
		// int and throw NumberFormatException.
		return String.valueOf(Integer.parseInt(binaryStr, 2));
	}
	
}
