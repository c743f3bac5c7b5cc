package com.lorsalio.megaengine.util.xml;

import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.core.xml.util.XPathTool;
import com.mobicware.core.xml.util.XmlTool;
import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.core.xom.extensible.ElementExtension;
import com.mobicware.ws.wsdl11.Binding;
import com.mobicware.ws.wsdl11.BindingOperation;
import com.mobicware.ws.wsdl11.Definitions;
import com.mobicware.ws.wsdl11.Message;
import com.mobicware.ws.wsdl11.Operation;
import com.mobicware.ws.wsdl11.Part;
import com.mobicware.ws.wsdl11.Port;
import com.mobicware.ws.wsdl11.PortType;
import com.mobicware.ws.wsdl11.Service;
import com.mobicware.ws.wsdl11.Types;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Endpoint가 XML 형태로 기술되어있는 endpoint 문서를 definitions형태인
 * wsdl로 변환한다.
 */
public class DefinitionsTool {
	private static final Logger logger = LoggerFactory.getLogger(DefinitionsTool.class);
	
	private static final String XMLNS_PREFIX = "xmlns:";
	private static final String HTTP_W3_ORG_2000_XMLNS = "http://www.w3.org/2000/xmlns/";
	
	public String cpaPath = null; //cpa파일 위치(rootPath에서 부터)
	
	static Map<String, String> nameSpaceUriMap = null;
	static Map<String, String> prefixNameSpaceUriMap = null;
	
	static {
		initNameSpaceURIList();
	}
	
	/**
	 * wsdl에서 사용되는 namesapce 선언 리스트 초기화
	 */
	private static void initNameSpaceURIList() {
		nameSpaceUriMap = new HashMap<String, String>();
		nameSpaceUriMap.put("http://www.w3.org/2001/XMLSchema", "s");
		
		prefixNameSpaceUriMap = new HashMap<String, String>();
		prefixNameSpaceUriMap.put("s", "http://www.w3.org/2001/XMLSchema");
		prefixNameSpaceUriMap.put("soap11", "http://schemas.xmlsoap.org/wsdl/soap/");
		prefixNameSpaceUriMap.put("soap12", "http://schemas.xmlsoap.org/wsdl/soap12/");
		prefixNameSpaceUriMap.put("soapJms", "http://www.w3.org/TR/soapjms/");
		
		prefixNameSpaceUriMap.put("ejb", "http://schemas.xmlsoap.org/wsdl/ejb/");
		prefixNameSpaceUriMap.put("http", "http://schemas.xmlsoap.org/wsdl/http/");
		prefixNameSpaceUriMap.put("ftp", "http://schemas.xmlsoap.org/wsdl/ftp/");
		prefixNameSpaceUriMap.put("java", "http://schemas.xmlsoap.org/wsdl/java/");
		prefixNameSpaceUriMap.put("jms", "http://schemas.xmlsoap.org/wsdl/jms/");
		prefixNameSpaceUriMap.put("ldap", "http://schemas.xmlsoap.org/wsdl/ldap/");
		prefixNameSpaceUriMap.put("mime", "http://schemas.xmlsoap.org/wsdl/mime/");
		prefixNameSpaceUriMap.put("db", "http://schemas.xmlsoap.org/wsdl/jdbc/");
		prefixNameSpaceUriMap.put("file", "http://schemas.xmlsoap.org/wsdl/file/");
		prefixNameSpaceUriMap.put("shell", "http://schemas.xmlsoap.org/wsdl/shell/");
		
		// mega
		prefixNameSpaceUriMap.put("endpoint", "http://schemas.megaengine.lorsalio.com/wsdl/endpoint/");
		prefixNameSpaceUriMap.put("tcp", "http://schemas.megaengine.lorsalio.com/wsdl/tcp/");
		prefixNameSpaceUriMap.put("tcpFile", "http://schemas.megaengine.lorsalio.com/wsdl/tcpFile/");
		
		prefixNameSpaceUriMap.put("ebms", "http://schemas.xmlsoap.org/wsdl/ebms/");
		prefixNameSpaceUriMap.put("sap", "http://schemas.xmlsoap.org/wsdl/sap/");
		prefixNameSpaceUriMap.put("webdav", "http://schemas.xmlsoap.org/wsdl/webdav/");
		prefixNameSpaceUriMap.put("sfmi", "http://schemas.xmlsoap.org/wsdl/sfmi/");
		prefixNameSpaceUriMap.put("batch", "http://schemas.xmlsoap.org/wsdl/batch/");
		prefixNameSpaceUriMap.put("tcpmulti", "http://schemas.megaengine.lorsalio.com/wsdl/tcpMulti/");
	}
	
	
	/**
	 * endpoint -> definitions 생성
	 * @param endpointDoc
	 * @return
	 * @throws Exception
	 */
	public static Definitions endPoint2definitions(Document endpointDoc, String cpaPath) throws Exception {
		Definitions definitions = createDefinition(endpointDoc, cpaPath);

		// The full definitions are serialized only when fine logging is on; new String uses the
		// platform default charset.
		if (Log.isFineEnabled(logger)) {
			ByteArrayOutputStream bos = null;
			try {
				bos = new ByteArrayOutputStream();

				definitions.serialize(bos);
				
				Log.fine(logger, Definitions.class.toString(), new String(bos.toByteArray()));
			} finally {
				if (bos != null) {
					bos.close();
				}
			}
		}

		return definitions;
	}
	
	/**
	 * wsdl 생성
	 * @param endpointDoc
	 * @param cpaRootPath
	 * @throws Exception
	 */
	protected static Definitions createDefinition(Document endpointDoc, String cpaRootPath)
			throws Exception {
		
		Definitions definitions = new Definitions();
		String prefix = getEndPoingType(endpointDoc);
		
		String endPointName = findServiceName(endpointDoc);
		if (endPointName == null) {
			endPointName = prefix + "Service";
		}
		
		//1. Definitions 구성 : wsdl namespace선언, targetNamespace 선언
		initNameSpaceURI(definitions, endpointDoc);

		//2. Types 구성
		Types types = createTypesElement(endpointDoc);
		definitions.addTypes(types);
		
		//3. Message 생성
		ArrayList<String> messageElementList = createMessageElement(endpointDoc, definitions);
		
		//4. PortType 생성
		String operationName = findOperationName(endpointDoc);
		
		// The portType is built before the binding because the binding's type attribute refers to
		// the portType name as "tns:" + name.
		PortType portType = createPortTypeElement(endpointDoc, messageElementList, operationName);
		definitions.addPortType(portType);
		
		//5. Binding 생성
		Binding binding = createBindingElement(endpointDoc, portType.getAttribute("name"), messageElementList, prefix, operationName);
		definitions.addChildElementExtensible(binding);
		
		//6. Service 생성
		Service serviceElement = createServiceElement(endpointDoc, prefix, binding.getAttribute("name"));
		definitions.addService(serviceElement);
		
		//7. Endopint확장 엘리먼트 생성
		Object findResult = XPathTool.evaluate(endpointDoc, "/*[local-name()='endpoint']/*[local-name()='property']", XPathConstants.NODESET);
		if (findResult != null) {
			NodeList propertyNodes = (NodeList)findResult;
			
			for (int i = 0; i < propertyNodes.getLength() ; i++) {
				Node propertyNode = propertyNodes.item(i);
				NamedNodeMap propertyAttrMap = propertyNode.getAttributes();
				
				// A property is applied only when it has both a name and a location attribute;
				// others are skipped without error.
				if (propertyAttrMap.getNamedItem("name") == null || propertyAttrMap.getNamedItem("location") == null) {
					continue;
				}
				
				// Each property may create elements under the definitions built above, so this
				// step must run after types, messages, portType, binding and service are added.
				setEndpointProperty(definitions, propertyAttrMap);
			}
		}
		
		// isCpa and cpaPath are declared outside both loops and are reset for each port, so only
		// an address with its own cpafile attribute gets the cpa attributes.
		boolean isCpa = false;
		String cpaPath = null;
		
		//services
		Service[] services = definitions.getServices();
		for (Service service : services) {
			Port[] ports = service.getPorts();
			//port
			for (Port port : ports) {
				isCpa = false;
				cpaPath = null;
				//address
				ElementExtensible addressAttrElement = port.getAddress();
				
				if (addressAttrElement != null) {
					String[] attrNames = addressAttrElement.getAttributeNames();
					for (String attrName : attrNames) {
						// The cpafile attribute name is matched case-insensitively, so "cpaFile"
						// and "CPAFILE" both count.
						if (attrName != null && addressAttrElement.getAttribute(attrName) != null && attrName.equalsIgnoreCase("cpafile")) {
							cpaPath = addressAttrElement.getAttribute(attrName);
							// The relative cpafile value is joined to the root path with "/", e.g.
							// root "conf" and value "a.xml" give "conf/a.xml".
							cpaPath = cpaRootPath + "/" + cpaPath;	//CPA파일의 기본 경로를 붙임
							
							isCpa = true;
						}
					}
					
					if (isCpa) {
						CpaTool cpaTool = new CpaTool(cpaPath);
						String cpaId = cpaTool.getCpaId();
						addressAttrElement.setAttribute("cpaid", cpaId);
						
						String fromId = cpaTool.getFromId();
						addressAttrElement.setAttribute("cpaFromId", fromId);
						
						String toId = cpaTool.getToId();
						addressAttrElement.setAttribute("cpaToid", toId);
					}
				}
			}
		}
		
		return definitions;
	}
	
	/**
	 * endpoint파일 생성을 위해 사용자 입력 정보를 이용하여 엔드포인트 확장 엘리먼트를 생성한다.
	 * @param definitions
	 * @param propertyAttrMap
	 * @throws Exception
	 */
	protected static void setEndpointProperty(ElementExtension definitions, NamedNodeMap propertyAttrMap) throws Exception {
		
		String location = propertyAttrMap.getNamedItem("location").getNodeValue();
		if (location == null || location.trim().equals("")) {
			return;
		}
		
		//1.  xpath배열을 구함
		ArrayList<String> xPathArrayList = new ArrayList<String>();
		// StringTokenizer drops empty tokens, so leading or doubled slashes collapse: "/a//b/@c"
		// gives [a, b, @c].
		StringTokenizer st = new StringTokenizer(location, "/");
		for (;st.hasMoreElements();) {
			String nodeName = (String)st.nextElement();
			
			xPathArrayList.add(nodeName);
		}
		
		//2. 생성해야 하는 엘리먼트 추출
		ArrayList<String> addElementNameList = new ArrayList<String>(); //떼어져나온 엘리먼트가 들어간다.
		
		// Missing trailing segments are collected here from leaf to root, so index 0 holds the
		// deepest one.
		ElementExtension lastExistingElement = findElementByXPath(definitions, xPathArrayList, addElementNameList);
		
		
		//3. 생성해야 하는 엘리먼트를 추가한다.
		if (lastExistingElement != null) {
			createPorpertyElement(addElementNameList, lastExistingElement, propertyAttrMap);
		}
	}
	
	/**
	 * xPath를 이용하여 리스트에 등록된 엘리먼트를 찾는다.
	 * 리스트에 있는 마지막 엘리먼트 부터 xPath query를 만들고 해당 query에 의해 
	 * 엘리먼트가 존재하지 않으면 엘리먼트리스트에서 마지막 엘리먼트를 제거한다. 
	 * 그리고 해당 엘리먼트를 제외한 마지막 엘리먼트가 다시 xPath query의 후보가 된다.
	 * 
	 * ex) 계속해서 ele2를 찾지 못한다면 ele2와 ele1을 제거, 이 마지막으로 결국 ele를 찾게된다.
	 * /ele/ele1/ele2 -> ele2가 없다면 /ele/ele1 -> ele1이 없다면 /ele
	 * 
	 * @param definitions : root엔리먼트
	 * @param xPathArray : xPath query배열, 엘리먼트 리스트
	 * @param addElementNames : 떼어져나온 엘리먼트 명이 들어간다.
	 * @return
	 * @throws Exception
	 */
	protected static ElementExtension findElementByXPath(ElementExtension definitions, ArrayList<String> xPathArray, ArrayList<String> addElementNames) throws Exception {
		
		// An empty path ends the search with null, which the caller treats as "nothing to attach
		// to".
		if (xPathArray.size() == 0) {
			return null;
		}
		
		//query를 만든다.
		String query = buildXPathQuery(xPathArray);
		
		//최종 경로 엘리먼트 구함
		Object findObj = definitions.evaluate(query);

		if (findObj == null) { //존재하지 않음
			// Each miss moves the last segment into addElementNames, so for "a/b/c" with only "a"
			// present, the list becomes [c, b] and the search returns "a".
			String spliceElename = xPathArray.remove(xPathArray.size() - 1);
			addElementNames.add(spliceElename);

			return findElementByXPath(definitions, xPathArray, addElementNames);
		} else if (findObj instanceof String){
			//마지막이 text()이거나 속성인경우
			String spliceElename = xPathArray.remove(xPathArray.size() - 1);
			// Only a segment that is exactly "@" or "text()" is dropped without being recorded; a
			// segment such as "@id" is recorded, so createPorpertyElement later sets that
			// attribute.
			if (spliceElename.equals("@") || spliceElename.equals("text()")) { // 속성인경우
				//pass
			} else {
				addElementNames.add(spliceElename);
			}
			return findElementByXPath(definitions, xPathArray, addElementNames);
		}
		// 엘리먼트
		return (ElementExtension)findObj;
	}
	
	/**
	 * 엔드포인트 확장 엘리먼트를 생성한다.
	 * @param addElementNames
	 * @param lastExistingElement
	 * @param propertyAttrMap
	 */
	protected static void createPorpertyElement(ArrayList<String> addElementNames, ElementExtension lastExistingElement, NamedNodeMap propertyAttrMap) {
		
		// The list runs from leaf to root, so iterating backwards handles root-side names first
		// and the attribute or text leaf last.
		ElementExtension currentElement = lastExistingElement;
		for (int i = addElementNames.size() - 1; i >= 0; i--) {
			String addElementName = addElementNames.get(i);
			
			// An attribute is set on the element created last in this loop, or on the found
			// element if none was created, and the return ends the loop.
			if (addElementName.indexOf("@") == 0) { //속성
				addElementName = addElementName.substring(1);
				// A location that ends in an attribute or text() requires the property to carry a
				// value attribute; a null node value becomes "".
				String value = propertyAttrMap.getNamedItem("value").getNodeValue();
				currentElement.setAttribute(addElementName, value == null ? "" : value);
				return;
			} else if ( addElementName.equals("text()") ) {
				// The substring is always empty and is not used again.
				addElementName = addElementName.substring("text()".length());
				String value = propertyAttrMap.getNamedItem("value").getNodeValue();
				currentElement.setText(value);
			} else { //엘리먼트, 만든다.
				String targetNameSpaceUri = null;
				String prefix = null;
				if ( propertyAttrMap.getNamedItem("targetNameSpace") != null) {
					targetNameSpaceUri = propertyAttrMap.getNamedItem("targetNameSpace").getNodeValue();
				}
				if ( propertyAttrMap.getNamedItem("prefix") != null) {
					prefix = propertyAttrMap.getNamedItem("prefix").getNodeValue();
				}
				//prefix, targetNameSpace가 없기때문에 세팅해준다.(default)
				if (prefix == null || prefix.trim().equals("")) {
					prefix = "x";
					targetNameSpaceUri = "http://unknown";
				}

				
				ElementExtension addElementExtension = new ElementExtension();
				addElementExtension.setLocalName(addElementName);
				addElementExtension.setNamespaceURI(targetNameSpaceUri);
				if (prefix != null) {
					addElementExtension.setPrefix(prefix);
				}
				
				// Each created element is added under the previously created one (or the found
				// element first), so for missing "b/c", b becomes its child and c nests under b.
				currentElement.addChildElementExtensible(addElementExtension);
				currentElement = addElementExtension;
			}
		}
	}
	
	/**
	 * xPath 배열의 노드명을 이어붙여 "//" 로 시작하는 xPath query 문자열을 만든다.
	 * 
	 * @param xPathArrayList
	 * @return
	 */
	protected static String buildXPathQuery(ArrayList<String> xPathArrayList) {
		// The leading "/" plus one "/" per segment yields a descendant search, e.g. [a, b] gives
		// "//a/b".
		String queryString = "/";
		
		for (int i = 0; i < xPathArrayList.size(); i++) {
			String nodeName = xPathArrayList.get(i);
			queryString = queryString + "/" + nodeName;
		}
		
		return queryString;
	}

	/**
	 * 필요한 NAMESPACE선언 추가
	 * @param definitions
	 * @param endpointDoc
	 * @throws Exception
	 */
	protected static void initNameSpaceURI(Definitions definitions, Document endpointDoc) throws Exception {
		// nameSpaceUriMap maps URI to prefix, the reverse of prefixNameSpaceUriMap, so each entry
		// declares xmlns:prefix="uri".
		Iterator<String> iterator = nameSpaceUriMap.keySet().iterator();
        while(iterator.hasNext()){
            String nameSpaceUri = iterator.next();
            definitions.setAttribute(HTTP_W3_ORG_2000_XMLNS, XMLNS_PREFIX + nameSpaceUriMap.get(nameSpaceUri), nameSpaceUri);
        }
        
        Object findResult = XPathTool.evaluate(endpointDoc, "//*[local-name()='endpoint']/*[local-name()='schema']/@targetNamespace", XPathConstants.STRING);

        String targetNamespace = "";
        if (findResult != null) {
            targetNamespace = (String)findResult;
        }
        
        // tns is declared with the same value as targetNamespace so "tns:" references in the
        // portType, binding and port resolve to it; an endpoint without a schema declares neither.
        if (StringUtil.isNotEmpty(targetNamespace)) {
            definitions.setAttribute(HTTP_W3_ORG_2000_XMLNS, XMLNS_PREFIX + "tns", targetNamespace);
            definitions.setTargetNamespace(targetNamespace);
        }
	}

	/**
	 * 서비스 생성
	 * @param endpointDoc
	 * @param prefix
	 * @param bindingName
	 * @return
	 * @throws Exception
	 */
	protected static Service createServiceElement(Document endpointDoc, String prefix, String bindingName)
			throws Exception {
		Object findResult = XPathTool.evaluate(endpointDoc, "//*[local-name()='service']/@name", XPathConstants.STRING);

		String serviceName = "";
		if (findResult != null) {
			serviceName = (String)findResult;
		}

		if (StringUtil.isEmpty(serviceName)) {
			// When no service name is found, the root element's type attribute is used; the
			// binding and portType fall back the same way, so all three can share one name.
			serviceName = endpointDoc.getDocumentElement().getAttribute("type");
		}
		
		Object findQuery = XPathTool.evaluate(endpointDoc, "//*[local-name()='service']/*[local-name()='port']/*[local-name()='query']", XPathConstants.NODE);
		
		Service service = new Service();
		service.setAttribute("name", serviceName);
		
		Port port = new Port();
		port.setAttribute("name", bindingName);
		port.setAttribute("binding", "tns:" + bindingName);
		
		service.addChildElementExtensible(port);
		
		
		ElementExtension address = new ElementExtension("address");
		// The endpoint type prefix is used as a key into prefixNameSpaceUriMap; a type that is not
		// a key gives a null namespace URI here and on the binding elements.
		address.setNamespaceURI(prefixNameSpaceUriMap.get(prefix));
		address.setPrefix(prefix);
		address.setAttribute("location", "");
		port.addChildElementExtensible(address);
		
		if (findQuery != null) {
			Node queryNode = (Node)findQuery;
			
			ElementExtension query = new ElementExtension("query");
			query.setNamespaceURI(prefixNameSpaceUriMap.get(prefix));
			query.setPrefix(prefix);
			// A query element requires a jdbcType attribute; without it getNamedItem returns null
			// and this line throws.
			query.setAttribute("jdbcType", queryNode.getAttributes().getNamedItem("jdbcType").getNodeValue());
			query.setText(queryNode.getTextContent());

			port.addChildElementExtensible(query);
		}
		
		return service;
	}
	
	protected static String getEndPoingType(Document endpointDoc) throws Exception {
		Object findResult = XPathTool.evaluate(endpointDoc, "/*[local-name()='endpoint']/@type", XPathConstants.STRING);

		// soap11 is used when the XPath result is null or empty; "jdbc" is renamed to "db" to match
		// the map key, and any other type is passed through as its own prefix.
		String prefix = "soap11"; // or soap11 등... 상수화
		if (findResult != null && StringUtil.isNotEmpty((String)findResult)) {
			String type = (String)findResult;
			if ("http".equals(type)) {
				prefix = "http";
			} else if ("jdbc".equals(type)) {
				prefix = "db";
			} else if ("java".equals(type)) {
				prefix = "java";
			} else {
				prefix = type;
			}
		}
		
		return prefix;
	}

	/**
	 * 바인딩 element 생성
	 * @param endpointDoc
	 * @param portTypeName
	 * @param messageElementList
	 * @param prefix
	 * @param operationName
	 * @return
	 * @throws Exception
	 */
	protected static Binding createBindingElement(Document endpointDoc, String portTypeName, ArrayList<String> messageElementList, String prefix, String operationName)
			throws Exception {
		// 바인딩 생성
		Object findResult= XPathTool.evaluate(endpointDoc, "//*[local-name()='binding']/@name", XPathConstants.STRING);

		String bindingName = null;
		if (findResult != null) {
			bindingName = (String)findResult;
		}

		if (StringUtil.isEmpty(bindingName)) {
			bindingName = endpointDoc.getDocumentElement().getAttribute("type");
		}

		// MSG의 바인딩 정보를 이용하여 wsdl의 바인딩을 생성한다.
		Binding binding = new Binding();
		binding.setAttribute("name", bindingName);
		binding.setAttribute("type", "tns:" + portTypeName);
		
		ElementExtension subBinding = new ElementExtension("binding");
		subBinding.setNamespaceURI(prefixNameSpaceUriMap.get(prefix));
		subBinding.setPrefix(prefix);
		subBinding.setAttribute("transport", "");

		binding.addChildElementExtensible(subBinding);
		
		ElementExtension endpointElement = new ElementExtension("endpoint");
		// The endpoint extension always uses the "endpoint" namespace, while its type attribute
		// records which transport prefix was chosen.
		endpointElement.setNamespaceURI(prefixNameSpaceUriMap.get("endpoint"));
		endpointElement.setPrefix("endpoint");
		endpointElement.setAttribute("type", prefix);

		subBinding.addChildElementExtensible(endpointElement);
		
		BindingOperation bindingOperation = new BindingOperation();
		bindingOperation.setAttribute("name", operationName);
		
		binding.addChildElementExtensible(bindingOperation);
		
		ElementExtension soapOperation = new ElementExtension("operation");
		soapOperation.setNamespaceURI(prefixNameSpaceUriMap.get(prefix));
		soapOperation.setPrefix(prefix);
		soapOperation.setAttribute("soapAction", "");

		bindingOperation.addChildElementExtensible(soapOperation);
		
        Iterator<String> iterator = messageElementList.iterator();
        // Each message name ("input" or "output") becomes a child of the binding operation holding
        // a literal body element in the transport namespace.
        while(iterator.hasNext()){
            String messageType = iterator.next();
            
            ElementExtension messageTypeElementExtension = new ElementExtension(messageType);
            bindingOperation.addChildElementExtensible(messageTypeElementExtension);
            
            ElementExtension bodyElementExtension = new ElementExtension("body");
            bodyElementExtension.setNamespaceURI(prefixNameSpaceUriMap.get(prefix));
            bodyElementExtension.setPrefix(prefix);
            bodyElementExtension.setAttribute("use", "literal");
            
            messageTypeElementExtension.addChildElementExtensible(bodyElementExtension);
        }
        
		return binding;
	}

	/**
	 * @param endpointDoc
	 * @return
	 * @throws Exception
	 * @Method Name : findOperationName
	 * @description : 오퍼레이션 명 찾기.
	 */
	protected static String findOperationName(Document endpointDoc)
			throws Exception {
		Object findResult;
		findResult = XPathTool.evaluate(endpointDoc, "//*[local-name()='binding']/@operation", XPathConstants.STRING);

		// "operation" is used when the XPath result is null or empty.
		String operationName = "operation";
		if (findResult != null && StringUtil.isNotEmpty((String)findResult)) {
			operationName = (String)findResult;
		}
		return operationName;
	}
	
	/**
	 * @param endpointDoc
	 * @return
	 * @throws Exception
	 * @Method Name : findServiceName
	 * @description : 서비스명 찾기.
	 */
	protected static String findServiceName(Document endpointDoc) throws Exception {
		Object findResult;
		findResult = XPathTool.evaluate(endpointDoc, "//*[local-name()='service']/@name", XPathConstants.STRING);

		String serviceName = null;
		if (findResult != null) {
			serviceName = (String)findResult;
		}
		return serviceName;
	}

	/**
	 * @param endpointDoc
	 * @return
	 * @throws Exception
	 * @Method Name : createTypesElement
	 */
	protected static Types createTypesElement(Document endpointDoc) throws Exception {
		Types types = new Types();

		Object findResult;
		findResult = XPathTool.evaluate(endpointDoc, "/*[local-name()='endpoint']/*[local-name()='schema']", XPathConstants.NODESET);

		if (findResult != null) {
			NodeList schemaList = (NodeList)findResult;
			for (int i = 0; i < schemaList.getLength(); i++) {
				types.importChild((Element)schemaList.item(i));
			}
		}
		
		ElementExtensible[] shcemas = types.getChildElementExtensibles("schema");
		if (shcemas != null && shcemas.length > 0) {
			for (ElementExtensible schema : shcemas) {
				// Schemas are given prefix "s" to match the xmlns:s declaration added in
				// initNameSpaceURI.
				schema.setPrefix("s");
			}
		}

		return types;
	}

	/**
	 * 메시지 생성
	 * @param endpointDoc
	 * @param definitions
	 * @return
	 * @throws Exception
	 */
	protected static ArrayList<String> createMessageElement(Document endpointDoc, ElementExtension definitions)
			throws Exception {
		
		// Both "input" and "output" are always added in that order, with an empty message when the
		// endpoint has none, so the portType and binding always reference two messages.
		ArrayList<String> messageElementList = new ArrayList<String>();
		
		Object findResult = null;
		findResult = XPathTool.evaluate(endpointDoc, "/*[local-name()='endpoint']/*[local-name()='message' and @type='input']", XPathConstants.NODE);

		if (findResult != null) {
			Node messageType = (Node)findResult;
			
			// The XPath predicate guarantees the type attribute is "input" here, so the message
			// name matches the "tns:input" reference in the portType.
			definitions.addChildElementExtensible(createMessageAndPart(messageType));
			messageElementList.add("input");
		}else{
			Message message = new Message();
			message.setAttribute("name", "input");
			definitions.addChildElementExtensible(message);
			messageElementList.add("input");
		}

		findResult = XPathTool.evaluate(endpointDoc, "/*[local-name()='endpoint']/*[local-name()='message' and @type='output']", XPathConstants.NODE);

		if (findResult != null) {
			Node messageType = (Node)findResult;
			definitions.addChildElementExtensible(createMessageAndPart(messageType));
			
			messageElementList.add("output");
		}else{
			Message message = new Message();
			message.setAttribute("name", "output");
			definitions.addChildElementExtensible(message);
			messageElementList.add("output");
		}
		
		return messageElementList;
	}

	/**
	 * portType Element 생성
	 * @param endpointDoc
	 * @param messageElementList
	 * @param operationName
	 * @return
	 * @throws Exception
	 */
	protected static PortType createPortTypeElement(Document endpointDoc, ArrayList<String> messageElementList, String operationName) throws Exception {
		// 포트타입 생성
        Object findResult= XPathTool.evaluate(endpointDoc, "//*[local-name()='portType']/@name", XPathConstants.STRING);

        String portTypeName = null;
        if (findResult != null) {
        	portTypeName = (String)findResult;
        }

        if (StringUtil.isEmpty(portTypeName)) {
        	portTypeName = endpointDoc.getDocumentElement().getAttribute("type");
        }
        
        PortType portType = new PortType();
		portType.setAttribute("name", portTypeName);

		Operation operation = new Operation();
		operation.setAttribute("name", operationName);

        Iterator<String> iterator = messageElementList.iterator();
        while(iterator.hasNext()){
            String message = iterator.next();
            
            ElementExtension param = new ElementExtension(message);
            // The message reference must match a message name created in createMessageElement.
            param.setAttribute("message", "tns:" + message);
            operation.addChildElementExtensible(param);
        }
        
        portType.addChildElementExtensible(operation);
		return portType;
	}

	/**
	 * Message Element 생성
	 * @param messageNode
	 * @return
	 */
	protected static Message createMessageAndPart(Node messageNode) {
		// The type attribute is read without a null check; callers pass only nodes selected by
		// @type, so it exists.
		Node typeName = messageNode.getAttributes().getNamedItem("type");
		String typeValue = typeName.getNodeValue();

		Message message = new Message();
		message.setAttribute("name", typeValue);

		if (messageNode.hasChildNodes()) {
			for (Node node = messageNode.getFirstChild(); node != null; node = node.getNextSibling()) {

				// Parts are matched by the literal qualified name "m:part", so a part written with
				// any other prefix is ignored.
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("m:part")) {

					// Part 생성
					Part part = new Part();
					NamedNodeMap attr = node.getAttributes();

					for (int i=0;i<attr.getLength();++i) {
						// All attributes of the source part are copied as they stand, including
						// any namespace declarations on it.
						part.setAttribute(attr.item(i).getNodeName(), attr.item(i).getNodeValue());
					}

					message.addChildElementExtensible(part);

				}
			}
		}

		return message;
	}
	
	/**
	 * test 
	 * @param args
	 */
	public static void main(String[] args) {
		try {
				Document endPointDoc = XmlTool.parse(new File("C:/Users/user/Desktop/elementExample.xml"));
				Definitions definitionElement = DefinitionsTool.endPoint2definitions(endPointDoc, null);

				definitionElement.serialize(new FileOutputStream(new File("c:/temp/definitions.xml")));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
