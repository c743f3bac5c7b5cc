/*
 * Maps namespace URI keys to invoker factory class names read from DOM node lists. Every property
 * of every built PropertyMap becomes one entry. Repeated calls add to the shared map instead of
 * replacing it, and a later entry with the same key overwrites an earlier one.
 */
package com.lorsalio.megaengine.framework.invoker;

import com.mobicware.core.util.config.PropertyMap;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.NodeList;

public class CustomInvokerFactory {
    private static volatile HashMap<String, String> factoryClasses = new HashMap<String, String>();
    
    public static void addCustomInvokerClassList(NodeList nodeList) {
        if (nodeList != null) {
            PropertyMap[] maps = PropertyMap.buildPropertyMap(nodeList);
            if (maps!=null) {
                for (PropertyMap map : maps) {
                    Iterator<String> iterator = map.names();
                    while (iterator.hasNext()) {
                        String nsUri = iterator.next();
                        factoryClasses.put (nsUri, map.getProperty(nsUri));
                    }
                }
            }
        }
    }
    
    public static boolean existCustomerInvokerFactoryClass(String nsUri) {
        return factoryClasses.containsKey(nsUri) ;
    }
    
    public static String getCustomerInvokerFactoryClass(String nsUri) {
        if (factoryClasses.containsKey(nsUri)) {
            return factoryClasses.get(nsUri);
        }else {
            // An unknown key fails here rather than returning null, so callers that may miss
            // should check existCustomerInvokerFactoryClass first.
            throw new IllegalArgumentException("Not defined InvokerFactory. NSURI=["+nsUri+"]");
        }
    }
}
