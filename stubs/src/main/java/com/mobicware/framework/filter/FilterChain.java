package com.mobicware.framework.filter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.mobicware.framework.connection.Connection;

/**
 * Stand-in for the engine's filter chain (not served by any registry): the filters of a
 * config node list, each named by its class attribute (or a property named class), run in order.
 */
public class FilterChain {

    private final List<Filter> filters = new CopyOnWriteArrayList<Filter>();

    public static FilterChain createFilterChain(NodeList nodes, Logger logger) throws Exception {
        FilterChain chain = new FilterChain();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            String className = className((Element) node);
            if (className == null || className.isEmpty()) {
                continue;
            }
            chain.addLast((Filter) Class.forName(className, true, Thread.currentThread().getContextClassLoader())
                    .getDeclaredConstructor().newInstance());
            if (logger != null) {
                logger.log(Level.FINE, "Filter added: " + className);
            }
        }
        return chain;
    }

    private static String className(Element element) {
        if (element.hasAttribute("class")) {
            return element.getAttribute("class").trim();
        }
        NodeList properties = element.getElementsByTagName("property");
        for (int i = 0; i < properties.getLength(); i++) {
            Element property = (Element) properties.item(i);
            if ("class".equals(property.getAttribute("name"))) {
                return property.getAttribute("value").trim();
            }
        }
        return null;
    }

    public void addLast(Filter filter) {
        filters.add(filter);
    }

    public void doFilter(Connection connection) {
        for (Filter filter : filters) {
            filter.doFilter(connection);
        }
    }
}
