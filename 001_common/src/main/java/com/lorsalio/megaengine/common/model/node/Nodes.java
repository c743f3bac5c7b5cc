/*
 * A container element named "nodes" that holds Node children under the local name "node".
 */
package com.lorsalio.megaengine.common.model.node;

import com.lorsalio.megaengine.common.model.AbstractBase;

public class Nodes extends AbstractBase {
    private static final long serialVersionUID = -2779687727117256014L;

    public Nodes() {
        super("nodes");
    }

    public Node[] getNodes() {
        return (Node[]) getChildElementExtensibles(NS_URI, "node", Node.class);
    }

    public void addNode(Node node) {
        addChildElementExtensible(node);
    }

    /**
     * The remove call runs first so that the given array replaces the current "node" children
     * instead of being added to them.
     */
    public void setNodes(Node[] nodes) {
        removeChildElementExtensible(NS_URI, "node");
        addChildElementExtensible(nodes);
    }
}
