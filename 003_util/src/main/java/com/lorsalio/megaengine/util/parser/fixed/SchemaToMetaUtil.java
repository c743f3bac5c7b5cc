/*
 * Builds a tree of FixedMetaInfo nodes from an XML-schema DOM tree; FixedParserTool later walks
 * this tree to split a fixed-length or delimited stream into fields. loadSchema makes one root
 * entry for each top-level "element" child and passes that root's element children to
 * parsingElements, which recurses through the DOM. Each nested "element" becomes a child of the
 * nearest enclosing element's meta info and carries its length, type, occurrence, loop, delimiter,
 * masking and format attributes. Other tags, such as wrappers, make no node and are only passed
 * through. Nesting depth is stored as the level and indents the FINER log output.
 */
package com.lorsalio.megaengine.util.parser.fixed;

import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SchemaToMetaUtil {
	
	private static final Logger logger = LoggerFactory.getLogger(SchemaToMetaUtil.class);
	
	/**
	 * 스키마의 TAG로 부터 정보를 처리한다.
	 * @param schemaNode
	 * @return List&lt;FixedMetaInfo&gt;
	 */
	public static List<FixedMetaInfo> loadSchema(Element schemaNode) {

		// This stays null when the schema node is null or has no children, so callers get null
		// instead of an empty list.
		List<FixedMetaInfo> messageInfoList = null;
		try {
			if (schemaNode != null) {
				if (schemaNode.hasChildNodes()) {
					
					NodeList childNodeList = schemaNode.getChildNodes();
					if (childNodeList != null) {
						
						messageInfoList = new ArrayList<FixedMetaInfo>();
						
						for (int i = 0; i < childNodeList.getLength(); i++) {

							// Element노드인 경우만 처리 한다.
							if (childNodeList.item(i).getNodeType() == 1) {
								Element childNode = (Element)childNodeList.item(i);
								
								FixedMetaInfo metaInfo = null;
								
								// Roots get only their name here; their length, occurrence and
								// other attributes are not read.
								if (childNode.getLocalName().equals("element")) {
									metaInfo = new FixedMetaInfo(childNode.getAttribute("name"));
									messageInfoList.add(metaInfo);
								}
								
								if (logger.isLoggable(Level.FINER)) {
									logger.finer("Node --->" + childNode.getLocalName());
								}
								
								// This attribute loop only logs and changes no meta info.
								if (childNode.hasAttributes()) {
									NamedNodeMap attrNames = childNode.getAttributes();
									for (int j = 0; j < attrNames.getLength(); j++) {
										Node attrNode = attrNames.item(j);
										if (logger.isLoggable(Level.FINER)) {
											logger.finer("\t attrName: " + attrNode.getLocalName() + ", Value: " + attrNode.getNodeValue());
										}
									}
								}
								
								for (Node node = childNode.getFirstChild(); node != null; node = node.getNextSibling()) {
									// The local-name check limits descent to roots that created a
									// metaInfo, so parsingElements never receives a null parent
									// from here. The passed node's own tag becomes no meta node;
									// only its children are examined, starting at depth 1.
									if (node.getNodeType() == 1 && childNodeList.item(i).getLocalName() != null && childNodeList.item(i).getLocalName().equals("element")) {
										Element nodeE = (Element) node;
										parsingElements(nodeE, metaInfo, 1);
									}
								}// end of for
							}// if (childNodeList.item(i).getNodeType() == 1)
						} // end of for
						
					}
				}
			}
		} catch (Exception e) {
			// Any exception is logged, and whatever list was built up to that point is still
			// returned.
			Log.severe(StringUtil.getStringStackTrace(e.getStackTrace()));
		}
		return messageInfoList;
	}
	
	/**
	 * 노드가 Elements 일때 처리한다. 
	 * <, /> 의 내용을 처리한다.
	 * @param parentNode
	 */
	private static void parsingElements(Node parentNode, FixedMetaInfo parentMetaInfo, int depth) {
		
		NodeList childNodeList = parentNode.getChildNodes();
		
		for (int i = 0; i < childNodeList.getLength(); i++) {
			// Element노드인 경우만 처리 한다.
			if (childNodeList.item(i).getNodeType() == 1) {
				Element thisNode = (Element)childNodeList.item(i);

				String depthTab = getDepth(depth);
				if (logger.isLoggable(Level.FINER)) {
					logger.finer(depthTab + "Node --->" + thisNode.getAttribute("name") + ",  Level -> [" + depth + "]");
				}

				FixedMetaInfo metaInfo = null;
				
				if (thisNode.getLocalName().equals("element")) {
					
					metaInfo = new FixedMetaInfo(thisNode.getAttribute("name"));
					metaInfo.setLevel(depth);
					// The child is attached to its parent before its attributes are copied, and
					// the same object is filled in afterward.
					parentMetaInfo.addChildNode(metaInfo);
					
					// Under DOM, getAttribute returns an empty string for an absent attribute, so
					// these setters also receive empty strings.
					if (thisNode.getAttribute("mw:length") != null) {
						metaInfo.setLength(thisNode.getAttribute("mw:length"));
					}
					
					if (thisNode.getAttribute("type") != null) {
						metaInfo.setDataType(thisNode.getAttribute("type"));
					}
					
					if (thisNode.getAttribute("type") != null) {
						metaInfo.setDataType(thisNode.getAttribute("type"));
					}
					if (thisNode.getAttribute("minOccurs") != null) {
						 metaInfo.setMinOccurs(0, thisNode.getAttribute("minOccurs"));
					}
					if (thisNode.getAttribute("maxOccurs") != null) {
						 metaInfo.setMaxOccurs(thisNode.getAttribute("maxOccurs"));
					}
					
					// The indicator is registered on the parent under its own name.
					// FixedParserTool looks it up by a sibling's loopId and uses the indicator's
					// last parsed content as that sibling's repeat count.
					if (thisNode.hasAttribute("mw:loopIndicator")) {
						metaInfo.setLoopIndicator(thisNode.getAttribute("mw:loopIndicator"));
						parentMetaInfo.addLoopIndicator(thisNode.getAttribute("mw:loopIndicator"), metaInfo);
					}
					if (thisNode.getAttribute("mw:loopId") != null) {
						metaInfo.setLoopId(thisNode.getAttribute("mw:loopId"));
					}
					
					if (thisNode.getAttribute("mw:delimiter") != null) {
						metaInfo.setDelimiter(thisNode.getAttribute("mw:delimiter"));
					}
					if (thisNode.getAttribute("mw:masking") != null) {
						metaInfo.setMasking(thisNode.getAttribute("mw:masking"));
					}
					if (thisNode.getAttribute("mw:format") != null) {
						metaInfo.setDataFormat(thisNode.getAttribute("mw:format"));
					}
					
					if (parentMetaInfo != null ) {
						// FixedParserTool relies on this link to find loop indicators and to read
						// the parent's occurrence count when the stream runs out.
						metaInfo.setParentMetaInfo(parentMetaInfo);
					}
				}

				if (thisNode.hasChildNodes()) {
					// Depth increases only for "element" tags. For element A > complexType >
					// sequence > element B, B gets level 1, and B's own nested elements get level
					// 2.
					int level = depth;
					
					if (thisNode.getNodeType() == 1 && thisNode.getLocalName().equals("element")) {
						level++;
					}
					parsingElements(thisNode, metaInfo != null ? metaInfo : parentMetaInfo, level);
				}
			}// if (childNodeList.item(i).getNodeType() == 1)
		} // end of for
		
	}
	
	/**
	 * 노드의 속성값을 출력한다. 
	 * @param thisNode
	 * @param depthTab
	 */
	protected static void printAttributes (Element thisNode, String depthTab) {
		
		// Logs every attribute of the node at FINER, indented by the given tab prefix.
		NamedNodeMap attrNames = thisNode.getAttributes();
		for (int j = 0; j < attrNames.getLength(); j++) {
			Node attrNode = attrNames.item(j);
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(depthTab + "\t attrName: " + attrNode.getLocalName() + ", Value: " + attrNode.getNodeValue());
			}
		}
	}
	
	/**
	 * depth 수만큼의 탭 문자열을 만든다.
	 * @param depth
	 * @return String
	 */
	private static String getDepth(int depth) {
		// For example, depth 2 gives two tab characters, and depth 0 or a negative depth gives an
		// empty string.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			sb.append("\t");
		}
		return sb.toString();
	}
	
}// end of class
