/*
 * Holds four process-wide arrays of PropertyMap built from DOM node lists: settings for standard
 * pre- and post-filters and for custom pre- and post-filters. Each add method replaces its array
 * with the result of PropertyMap.buildPropertyMap rather than appending to it, and a null node
 * list keeps the previous array. The add methods are synchronized on the class, while the getters
 * read the volatile fields without a lock and see the latest assignment.
 */
package com.lorsalio.megaengine.framework.invoker;

import com.mobicware.core.util.config.PropertyMap;
import com.mobicware.framework.invoker.InvokerFactory;

import org.w3c.dom.NodeList;

public abstract class AbstractInvokerFrameworkFactory extends InvokerFactory {
    private static volatile PropertyMap[] preFilterMaps = null;
    private static volatile PropertyMap[] postFilterMaps = null;
    
    private static volatile PropertyMap[] customPreFilterMaps = null;
    private static volatile PropertyMap[] customPostFilterMaps = null;
    
    
    public static synchronized void addInvokerPreFilter(NodeList nodeList) {
        if (nodeList != null) {
            preFilterMaps = PropertyMap.buildPropertyMap(nodeList);
        }
    }

    public static synchronized void addInvokerPostFilter(NodeList nodeList) {
        if (nodeList != null) {
            postFilterMaps = PropertyMap.buildPropertyMap(nodeList);
        }
    }
    
    public static synchronized void addCustomInvokerPreFilter(NodeList nodeList) {
        if (nodeList != null) {
            customPreFilterMaps = PropertyMap.buildPropertyMap(nodeList);
        }
    }

    public static synchronized void addCustomInvokerPostFilter(NodeList nodeList) {
        if (nodeList != null) {
            customPostFilterMaps = PropertyMap.buildPropertyMap(nodeList);
        }
    }

    /**
     * Returns null until addInvokerPreFilter has been called with a non-null list; the other three
     * getters behave the same way for their own add method.
     */
    public static PropertyMap[] getPreFilterMaps() {
        return preFilterMaps;
    }

    public static PropertyMap[] getPostFilterMaps() {
        return postFilterMaps;
    }
    
    public static PropertyMap[] getCustomPreFilterMaps() {
        return customPreFilterMaps;
    }

    public static PropertyMap[] getCustomPostFilterMaps() {
        return customPostFilterMaps;
    }
}
