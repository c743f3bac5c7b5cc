/*
 * Creates RuntimeServiceGroupInfo from several sources. These are a bare id, an id with a
 * container link, a DOM Document or element tree walked to count services, an element already
 * carrying counters and a tree, and a raw XML stream scanned with StAX only for a count. The tree
 * variant uses the inherited putRuntimeServiceInfo, which also writes processStatus onto each
 * counted file element. The stream variant builds no tree and sets only deployedCount.
 */
package com.lorsalio.megaengine.common.model.integration.runtime;

import com.lorsalio.megaengine.util.xml.XUtil;
import com.mobicware.core.xom.builder.XOMBuilder;
import com.mobicware.core.xom.extensible.ElementExtensible;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;

import org.codehaus.stax2.XMLStreamReader2;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RuntimeServiceGroupInfoAssembler extends AbstractRuntimeServiceGroupInfoAssembler {
	/**
	 * 서비스 ID만 가진 서비스 그룹 정보를 생성한다. 
	 * @param serviceGroupId
	 * @return RuntimeServiceGroupInfo
	 */
	public static RuntimeServiceGroupInfo create(String serviceGroupId) {
		// An empty id is rejected in the same way as null. Most creators below reach the
		// constructor through this check.
		if((serviceGroupId == null) || (serviceGroupId.length() == 0)) throw new NullPointerException("serviceGroupId is null.");
		return new RuntimeServiceGroupInfo(serviceGroupId);
	}
	
	public static RuntimeServiceGroupInfo create(RuntimeContainerInfo runtimeContainerInfo, String serviceGroupId) {
		if(runtimeContainerInfo == null) throw new NullPointerException("RuntimeContainerInfo is null.");
		// Delegates so that the id check stays in one place before the container link is set.
		RuntimeServiceGroupInfo vo = create(serviceGroupId);
		vo.setRuntimeContainerInfo(runtimeContainerInfo);
		
		return vo;
	}
	public static RuntimeServiceGroupInfo create(String containerName, String serviceGroup, Document document) throws Exception {
		if(document == null) new NullPointerException("Document is null.");
		// The Document's root is converted with XOMBuilder. When there is no root, null is passed
		// on.
		Element element = document.getDocumentElement();
		ElementExtensible data = null;
		if(element != null) {
			data = XOMBuilder.build(element);
		}
		return create(containerName, serviceGroup, data);
	}
		
	public static RuntimeServiceGroupInfo create(String containerName, String serviceGroupId, ElementExtensible elementExtensible) {
		if(elementExtensible == null) new NullPointerException("ElementExtensible is null.");
		
		RuntimeServiceGroupInfo vo = create(serviceGroupId);
		vo.setServiceTree(elementExtensible);
		Map<String, RuntimeServiceInfo> map = new HashMap<String, RuntimeServiceInfo>();
		// The walk starts at the root's children under "/" plus the container name. For example,
		// container "c1" and a file "a.xml" in folder "f" give "/c1/f/a".
		String parentPath = "/" + containerName;
		putRuntimeServiceInfo(vo, map, containerName, parentPath, elementExtensible.getChildElementExtensibles());
		return vo;
	}
	
	public static RuntimeServiceGroupInfo create(RuntimeContainerInfo runtimeContainerInfo, ElementExtensible elementExtensible) {
		if(elementExtensible == null) new NullPointerException("ElementExtensible is null.");
		// The id comes from the element's serviceGroupId attribute. If it is missing, the id check
		// in create(String) throws.
		String serviceGroupId = elementExtensible.getAttribute(RuntimeServiceGroupInfo.ServiceGroupId);
		
		RuntimeServiceGroupInfo vo = create(runtimeContainerInfo, serviceGroupId);
		
		// The element's counters are not read here, so deployedCount and startedCount stay at the
		// constructor's 0. The first child, if there is one, becomes the service tree.
		ElementExtensible serviceTreeElem = elementExtensible.getChildElementExtensible();
		if(serviceTreeElem != null) vo.setServiceTree(serviceTreeElem);
		return vo;
	}
	
	public static RuntimeServiceGroupInfo create(ElementExtensible elementExtensible) {
		if(elementExtensible == null) new NullPointerException("ElementExtensible is null.");
		String serviceGroupId = elementExtensible.getAttribute(RuntimeServiceGroupInfo.ServiceGroupId);
		if((serviceGroupId == null) || (serviceGroupId.length() == 0)) throw new NullPointerException("serviceGroupId is null.");
		
		// Built directly, with no container link. Counters are copied as strings only when
		// present; otherwise they stay at 0.
		RuntimeServiceGroupInfo vo = new RuntimeServiceGroupInfo(serviceGroupId);
		String deployedCount = elementExtensible.getAttribute(RuntimeServiceGroupInfo.DeployedCount);
		if((deployedCount != null) && (deployedCount.length() > 0)) {
			vo.setDeployedCount(deployedCount);
		}
		String startedCount = elementExtensible.getAttribute(RuntimeServiceGroupInfo.StartedCount);
		if((startedCount != null) && (startedCount.length() > 0)) {
			vo.setStartedCount(startedCount);
		}
	
		ElementExtensible serviceTreeElem = elementExtensible.getChildElementExtensible();
		if(serviceTreeElem != null) vo.setServiceTree(serviceTreeElem);
		return vo;
	}

	public static RuntimeServiceGroupInfo create4StaxParse(String containerName, String serviceGroup, InputStream svcXmlStream ) throws Exception {
		if(svcXmlStream == null) new NullPointerException( "svcXmlStream is null.");
		// Only deployedCount is set; startedCount stays 0, and no service tree or path map is
		// built.
		RuntimeServiceGroupInfo vo = create(serviceGroup);
		int deployedCount = getDeploySvcCount(svcXmlStream);
		vo.setDeployedCount(deployedCount);
		return vo;
	}
	// counts "file" elements carrying both processId and processStatus attributes
	private static int getDeploySvcCount(InputStream svcXmlStream) throws Exception {
		XMLStreamReader2 xmlr = null; 
		int eventType;
		int count = 0;
		try {
			// The reader comes from XUtil's XMLInputFactory2. Closing an XMLStreamReader does not
			// close the underlying stream, so the caller still owns svcXmlStream.
			xmlr	= (XMLStreamReader2)XUtil.getXMLInputFactory2().createXMLStreamReader(svcXmlStream);
			eventType	= xmlr.getEventType();
			while(xmlr.hasNext()) {
				eventType	= xmlr.next();
				// Only the start tags of elements named "file" are checked. Only the presence of
				// the two attributes matters, not their values, so processStatus="stop" still
				// counts. The loop breaks once both are seen, so each element counts at most once.
				if(eventType == XMLStreamConstants.START_ELEMENT && xmlr.getLocalName().equals("file") && xmlr.hasNext() ) {
					boolean existProcessId = false;
					boolean isStarted = false;
					for(int i = 0; i < xmlr.getAttributeCount(); i++) {
						if(xmlr.getAttributeName(i).getLocalPart().equals("processId")) { existProcessId = true; }
						else if(xmlr.getAttributeName(i).getLocalPart().equals("processStatus") ) { isStarted = true; }
						
						if(existProcessId && isStarted) {
							count++;
							break;
						}
					}
						
				}
			}
		} catch(Exception ex) {
			// The exception is passed on unchanged; the finally block still closes the reader
			// first.
			throw ex;
		} finally {
			if(xmlr != null) xmlr.close();
		}
		
		return count;
	}
}
