/*
 * Owns the root of the endpoint tree, named after the current node from MegawareConstant, and maps
 * service paths to tree paths by prefixing that name. update and remove change the tree under the
 * instance lock and build each rule from an XML element with XOMBuilder. recognize, isBloking and
 * getEndpointInfo wrap a monitor event in a RecognizeData and query from the root without locking.
 * EndpointRecognize.init runs in the constructor, before any rule is built.
 */
package com.lorsalio.megaengine.common.endpointRecognize;

import com.lorsalio.megaengine.common.endpointRecognize.node.EndpointRecognize;
import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.mobicware.core.xml.util.XmlTool;
import com.mobicware.core.xom.builder.XOMBuilder;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Recognizer {

	private EndpointRecognizeNode endpointRecognizeNode; 

	static  Recognizer instance;

	static final Logger	logger = LoggerFactory.getLogger(Recognizer.class);

	/**
	 * Lazily created shared instance; the constructor stays public, so other instances can exist
	 * alongside it.
	 */
	public static synchronized Recognizer getInstance() {

		if (instance == null) {
			instance = new Recognizer(); 
		}
		return instance;
	}

	public Recognizer() {

		EndpointRecognize.init();
		endpointRecognizeNode = new EndpointRecognizeNode();
		endpointRecognizeNode.setName(getRootName());
	}

	private String getRootName() {

		return MegawareConstant.getNode();
	}

	/**
	 * Turns /aaa into the root name followed by /aaa, the form node paths use; null or empty input
	 * throws NullPointerException.
	 */
	private String getNodePath(String path) {

		if (path == null || path.length() == 0) {
			throw new NullPointerException("Path is null.");
		} else {
			return getRootName() + path;
		}
	}

	/**
	 * Replaces the rule on an existing node, or first creates the node and its missing ancestors.
	 * The rule is built before the lookup, so a build failure leaves the tree unchanged.
	 */
	public EndpointRecognizeNode update(String path, Element element) throws EndpointRecognizeException {

		synchronized (this) {
			EndpointRecognize endpointRecognize = build(element);

			EndpointRecognizeNode node = findEndpointRecognizeNode(path);
			if (node != null) {
				node.setEndpointRecognize(endpointRecognize);
			} else {
				node = createEndpointRecognizeNode(path);
				node.setEndpointRecognize(endpointRecognize);
			}
			return node;
		}
	}

	public EndpointRecognizeNode remove(String path) throws EndpointRecognizeException {

		synchronized (this) {
			EndpointRecognizeNode node = findEndpointRecognizeNode(path);
			if (node != null) {
				// Removing the root empties the tree, and later lookups return null.
				if (node == endpointRecognizeNode) {
					endpointRecognizeNode = null; 
				} else {
					if (node.parent == null) {
						throw new EndpointRecognizeException("Path is [" + path + "]. Parent is null!");
					}
					// Unlinks the node from its parent's child list, which detaches its whole
					// subtree.
					EndpointRecognizeNode firstChild = node.parent.firstChild;
					if (firstChild == node) {
						node.parent.firstChild = node.nextSibling;
					} else {
						while (firstChild != null) {
							if (firstChild.nextSibling == node) {
								firstChild.nextSibling = node.nextSibling;
								return node;
							}
							firstChild = firstChild.nextSibling;
						}
					}
				}
				return node;
			}
			return null;
		}
	}

	EndpointRecognizeNode findEndpointRecognizeNode(String path) {

		if (endpointRecognizeNode != null) {
			return endpointRecognizeNode.findNode(getNodePath(path));
		} else {
			return null;
		}
	}

	EndpointRecognizeNode createEndpointRecognizeNode(String path) throws EndpointRecognizeException {

		return endpointRecognizeNode.createEndpointRecognizeNode(getNodePath(path));
	}

	/**
	 * Strips one leading slash and returns the text up to the next slash: /aaa/bbb gives aaa. An
	 * empty string fails at charAt(0).
	 */
	public static String findFirstNameFromPath(String path) {

		if (path.charAt(0) == '/') {
			path = path.substring(1);
		}
		String name = path;
		int idx = path.indexOf('/');
		if (idx > -1) {
			name = path.substring(0, idx);
		}
		return name;
	}

	static EndpointRecognize build(Element element) throws EndpointRecognizeException {

		try {
			return (EndpointRecognize)XOMBuilder.build(element);
		} catch (Exception e) {
			throw new EndpointRecognizeException(e);
		}
	}

	/**
	 * Sets the event's endpoint path when a rule matches; the same event is returned either way.
	 */
	public MonitorEvent recognize(MonitorEvent monitorEvent, InputStream header) {

		RecognizeData recognizeData = new RecognizeData();
		String path = null;
		if (endpointRecognizeNode != null) {
			recognizeData.setHeader(header);
			recognizeData.setMonitorEvent(monitorEvent);

			path = endpointRecognizeNode.recognize(recognizeData);
			if (path != null) {
				/* 제외 할 부분을 추출하기 위해 getNodePath() 함수을 수행한다. */
				path = path.substring(getNodePath("/" + monitorEvent.getServiceGroup()).length(), path.length());
				monitorEvent.setEndpointPath(path);
				return monitorEvent;
			}				
		}
		return monitorEvent;
	}

	/**
	 * Gives no when the tree is empty or no rule matches; if the matching rule lacks an isBloking
	 * attribute, null comes back.
	 */
	public String isBloking(MonitorEvent monitorEvent, InputStream header) {

		String isBloking = "no";
		RecognizeData recognizeData = new RecognizeData();
		if (endpointRecognizeNode != null) {
			recognizeData.setHeader(header);
			recognizeData.setMonitorEvent(monitorEvent);

			isBloking = endpointRecognizeNode.isBloking(recognizeData);	
			if (isBloking != null) {
				return isBloking;
			}				
		}
		return isBloking;
	}

	/**
	 * Passes the metadata as the byte-array header instead of a stream; null means the tree is
	 * empty or no rule matched.
	 */
	public String [ ] getEndpointInfo(MonitorEvent monitorEvent, byte [ ] meta) {

		String [ ] endpointInfo = null;
		RecognizeData recognizeData = new RecognizeData();
		if (endpointRecognizeNode != null) {
			recognizeData.setHeader2(meta);
			recognizeData.setMonitorEvent(monitorEvent);

			endpointInfo = endpointRecognizeNode.getEndpointInfo(recognizeData);	
			if (endpointInfo != null) {
				return endpointInfo;
			}				
		}
		return endpointInfo;
	}

	/**
	 * Sample run that parses a local endpoint XML file, registers its rule under two paths and
	 * prints the tree from each returned node.
	 */
	public static void main(String[ ] args) {

		try {
			Recognizer recognizer = new Recognizer();
			File f = new File("/Users/sample/Workspace/project/common/src/com/lorsalio/megaengine/common/endpointRecognize/endpoint.xml");
			Document dom = XmlTool.parse(f, true, false);
			Element element = dom.getDocumentElement();
			EndpointRecognizeNode node = recognizer.update("/aaa/bbb/bbb/nnn", element);
			System.out.println(node);
			node = recognizer.update("/aaa", element);
			System.out.println(node);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
