package com.mobicware.framework.container;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.mobicware.core.util.config.DomConfig;
import com.mobicware.framework.filter.FilterChain;
import com.mobicware.framework.wrapper.Wrapper;

/**
 * Stand-in for the engine's container builder (not served by any registry). It reads, from
 * Framework.xml:
 *
 * <pre>
 * &lt;megaengine&gt;&lt;framework&gt;&lt;containers&gt;
 *   &lt;container name="route" class="...AbstractContainer subclass"&gt;
 *     &lt;prefilter class="...Filter"/&gt; &lt;postfilter class="...Filter"/&gt;
 *     &lt;wrapper path="/echo" class="...Wrapper"/&gt;
 *   &lt;/container&gt;
 * &lt;/containers&gt;&lt;/framework&gt;&lt;/megaengine&gt;
 * </pre>
 *
 * Each container is added to the ContainerBase, and each wrapper path is handed to the project's
 * ServiceMapper (when it is on the class path) so that the servlet path is mapped.
 */
public class ContainerBuilder {

    private static final String SERVICE_MAPPER = "com.lorsalio.megaengine.common.servicemapping.ServiceMapper";

    private final ContainerBase containerBase;
    private final DomConfig config;
    private Logger logger = Logger.getLogger(ContainerBuilder.class.getName());

    public ContainerBuilder(ContainerBase containerBase, String webAppPath, DomConfig config) {
        this.containerBase = containerBase;
        this.config = config;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public void build() throws Exception {
        NodeList nodes = (NodeList) config.getProperty("/megaengine/framework/containers/container", XPathConstants.NODESET);
        for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            AbstractContainer container = (AbstractContainer) newInstance(element.getAttribute("class"));
            container.setName(element.getAttribute("name"));
            container.setLogger(logger);
            container.setPreFilterChain(FilterChain.createFilterChain(element.getElementsByTagName("prefilter"), logger));
            container.setPostFilterChain(FilterChain.createFilterChain(element.getElementsByTagName("postfilter"), logger));
            NodeList wrappers = element.getElementsByTagName("wrapper");
            for (int j = 0; j < wrappers.getLength(); j++) {
                Element w = (Element) wrappers.item(j);
                Wrapper wrapper = (Wrapper) newInstance(w.getAttribute("class"), w.getAttribute("path"));
                container.addWrapper(wrapper);
                map(container, wrapper.getPath());
            }
            containerBase.addContainer(container);
            logger.log(Level.INFO, "Container built: " + container.getName());
        }
    }

    private void map(Container container, String wrapperPath) {
        try {
            Class<?> mapperClass = Class.forName(SERVICE_MAPPER, true, Thread.currentThread().getContextClassLoader());
            Object mapper = mapperClass.getMethod("getInstance").invoke(null);
            Method add = mapperClass.getMethod("addMappingModel", Container.class, String.class);
            add.invoke(mapper, container, wrapperPath);
        } catch (ClassNotFoundException e) {
            logger.log(Level.FINE, "No service mapper on the class path");
        } catch (ReflectiveOperationException e) {
            logger.log(Level.WARNING, "Service mapping failed for " + wrapperPath, e);
        }
    }

    private static Object newInstance(String className, Object... args) throws Exception {
        Class<?> type = Class.forName(className.trim(), true, Thread.currentThread().getContextClassLoader());
        if (args.length == 1) {
            return type.getConstructor(String.class).newInstance(args[0]);
        }
        return type.getDeclaredConstructor().newInstance();
    }
}
