/*
 * Holds one node of a name-keyed tree stored as first-child and next-sibling links. A node's path
 * is its ancestors' names joined with slashes, and the node may carry an EndpointRecognize rule.
 * createEndpointRecognizeNode and findNode walk the tree the same way: they descend to the first
 * child when the target lies under this node's path plus a slash, and otherwise move along the
 * sibling chain. Only createEndpointRecognizeNode adds missing nodes on the way. recognize,
 * isBloking and getEndpointInfo test the nodes' rules against one RecognizeData.
 */
package com.lorsalio.megaengine.common.endpointRecognize;

import com.lorsalio.megaengine.common.endpointRecognize.node.EndpointRecognize;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.util.logging.Logger;

public class EndpointRecognizeNode {

	static Logger logger = LoggerFactory.getLogger(EndpointRecognizeNode.class);

	EndpointRecognizeNode parent;

	EndpointRecognizeNode firstChild;

	EndpointRecognizeNode nextSibling;

	String name;

	String endpointPath;

	EndpointRecognize endpointRecognize;

	/**
	 * Returns the node whose path equals path, creating missing nodes on the way. Take a root
	 * named N1 and the path N1/aaa/bbb. The root's prefix N1/ matches, so a first child aaa (path
	 * N1/aaa) is made. Under it, a child bbb is made, and its path N1/aaa/bbb equals the target,
	 * so bbb is returned.
	 */
	public EndpointRecognizeNode createEndpointRecognizeNode(String path) throws EndpointRecognizeException {

		String endpointPath = getEndpointPath();
		if (path.equals(endpointPath)) {
			return this;
		}
		String groupPath = getGroupPath(endpointPath);
		if (path.startsWith(groupPath)) {
			if (firstChild == null) {
				firstChild = new EndpointRecognizeNode();
				firstChild.parent = this;
				String name = Recognizer.findFirstNameFromPath(path.substring(endpointPath.length()));
				firstChild.setName(name);
			}
			return firstChild.createEndpointRecognizeNode(path);
		} else {
			// Only the root has no parent, so a path outside the root's prefix has nowhere to go.
			if (parent == null) {
				throw new EndpointRecognizeException("Invalidate Path. Input path is [" + path + "]");
			}
			if (nextSibling == null) {
				nextSibling = new EndpointRecognizeNode();
				nextSibling.parent = parent;
				endpointPath = parent.getEndpointPath();
				String name = Recognizer.findFirstNameFromPath(path.substring(endpointPath.length()));
				nextSibling.setName(name);
			}
			logger.warning("[ createEndpointRecognizeNode ] " + path);
			return nextSibling.createEndpointRecognizeNode(path);
		}
	}

	public void setName(String name) {

		this.name = name;
	}

	public String getName() {

		return name;
	}

	public String getEndpointPath() {

		if (endpointPath == null) {
			if (parent == null) {
				endpointPath = name;
			} else {
				endpointPath = parent.getEndpointPath() + "/" + name;
			}
		}
		return endpointPath;
	}

	public String getGroupPath(String endpointPath) {

		String path = null;
		if (StringUtil.isEmpty(endpointPath)) {
			path = "/";
		} else {
			path = endpointPath + "/";
		}
		return path;
	}

	public void setEndpointRecognize(EndpointRecognize endpointRecognize) {

		this.endpointRecognize = endpointRecognize;
	}

	public EndpointRecognize getendpointRecognize() {

		return endpointRecognize;
	}

	/**
	 * Same walk as createEndpointRecognizeNode but creates nothing; returns null when no node has
	 * exactly this path.
	 */
	public EndpointRecognizeNode findNode(String path) {

		String endpointPath = getEndpointPath();
		if (endpointPath.equals(path)) {
			return this;
		}
		if (path.startsWith(getGroupPath(endpointPath))) {
			if (firstChild != null) {
				EndpointRecognizeNode node = firstChild.findNode(path);
				if (node != null) {
					return node;
				}
			}
		} else if (nextSibling != null) {
			EndpointRecognizeNode node = nextSibling.findNode(path);
			if (node != null) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Depth-first: the children are tried before this node's own rule, so a deeper match wins, and
	 * the sibling chain comes last. Returns the full path of the first accepting node, or null.
	 */
	public String recognize(RecognizeData recognizeData) {

		if (firstChild != null) {
			String path = firstChild.recognize(recognizeData);
			if (path != null) {
				return path;
			}
		}

		if (endpointRecognize != null) {
			if (endpointRecognize.recognize(recognizeData)) {
				return getEndpointPath();
			}
		}

		if (nextSibling != null) {
			String path = nextSibling.recognize(recognizeData);
			if (path != null) {
				return path;
			}
		}
		return null;
	}

	/**
	 * Unlike recognize, this node's own rule is checked first and its isBloking attribute is
	 * returned as is. A child or sibling chain is entered only when recognize finds a match there.
	 * Returns no when nothing matches.
	 */
	public String isBloking(RecognizeData recognizeData) {

		String isBloking = "no";

		if (endpointRecognize != null) {
			if (endpointRecognize.recognize(recognizeData)) {
				isBloking = endpointRecognize.getAttribute("isBloking");
				return isBloking;
			}
		}

		if (firstChild != null) {
			String path = firstChild.recognize(recognizeData);
			if (path != null) {
				return firstChild.isBloking(recognizeData);
			}
		}

		if (nextSibling != null) {
			String path = nextSibling.recognize(recognizeData);
			if (path != null) {
				return nextSibling.isBloking(recognizeData);
			}
		}
		return isBloking;
	}

	/**
	 * Same order as isBloking, but returns the matching rule's isBloking, queueSizeLimit and
	 * threadCount attributes, in that order, or null.
	 */
	public String [ ] getEndpointInfo(RecognizeData recognizeData) {

		String [ ] endpintInfo = null;

		if (endpointRecognize != null) {
			if (endpointRecognize.recognize(recognizeData)) {
				endpintInfo = new String [3];
				endpintInfo[0] = endpointRecognize.getAttribute("isBloking");
				endpintInfo[1] = endpointRecognize.getAttribute("queueSizeLimit");
				endpintInfo[2] = endpointRecognize.getAttribute("threadCount");
				return endpintInfo;
			}
		}

		if (firstChild != null) {
			String path = firstChild.recognize(recognizeData);
			if (path != null) {
				return firstChild.getEndpointInfo(recognizeData);
			}
		}

		if (nextSibling != null) {
			String path = nextSibling.recognize(recognizeData);
			if (path != null) {
				return nextSibling.getEndpointInfo(recognizeData);
			}
		}
		return endpintInfo;
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		toStringBuild(this, sb, "");
		return sb.toString();
	}

	/**
	 * Writes one name per line, indenting each deeper level by two more spaces; siblings keep the
	 * indent of the node they follow.
	 */
	static void toStringBuild(EndpointRecognizeNode node, StringBuilder sb, String tab) {

		sb.append(tab);
		sb.append(node.name);
		sb.append(System.getProperty("line.separator"));
		if (node.firstChild != null) {
			toStringBuild(node.firstChild, sb, tab + "  ");
		}
		if (node.nextSibling != null) {
			toStringBuild(node.nextSibling, sb, tab);
		}
	}
}
