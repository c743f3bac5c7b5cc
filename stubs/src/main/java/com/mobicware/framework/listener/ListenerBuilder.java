package com.mobicware.framework.listener;

import java.io.File;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the engine's listener builder (not served by any registry). It reads, from the
 * Framework.xml file it is given:
 *
 * <pre>
 * &lt;megaengine&gt;&lt;framework&gt;&lt;listeners&gt;
 *   &lt;listener name="..." class="...Listener"&gt;&lt;property name="port" value="..."/&gt;&lt;/listener&gt;
 * &lt;/listeners&gt;&lt;/framework&gt;&lt;/megaengine&gt;
 * </pre>
 *
 * and adds each listener, unstarted, with its properties and the name, to the ListenerBase.
 */
public class ListenerBuilder {

    private final ListenerBase listenerBase;
    private final String configFile;
    private final Logger logger;

    public ListenerBuilder(ListenerBase listenerBase, String configFile, Logger logger) {
        this.listenerBase = listenerBase;
        this.configFile = configFile;
        this.logger = logger;
    }

    public void build() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document document = factory.newDocumentBuilder().parse(new File(configFile));
        NodeList nodes = document.getElementsByTagName("listener");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            String name = element.getAttribute("name");
            Listener listener = (Listener) Class.forName(element.getAttribute("class").trim(), true,
                    Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
            listener.setLogger(logger);
            listener.setProperty("name", name);
            NodeList properties = element.getElementsByTagName("property");
            for (int j = 0; j < properties.getLength(); j++) {
                Element property = (Element) properties.item(j);
                listener.setProperty(property.getAttribute("name"), property.getAttribute("value"));
            }
            listenerBase.addListener(name, listener);
        }
    }
}
