/*
 * Runs the webapp under src/main/webapp in embedded Jetty and drives it over real HTTP. The
 * Framework.xml containers are built first into the ContainerBase singleton, and then the webapp
 * is started on a loopback port chosen by the OS. Requests go through the web.xml filters to the
 * service wrappers. Records from the HttpLoggingFilter logger are captured in a list, so tests can
 * check both the HTTP answer and what was logged. Setup and teardown both reset the container and
 * service-mapping singletons.
 */
package com.lorsalio.megaengine.framework.servicemapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorsalio.megaengine.common.servicemapping.ServiceMapper;
import com.lorsalio.megaengine.framework.initialize.MegaEngineContextListener;
import com.lorsalio.megaengine.framework.servlet.filter.HttpLoggingFilter;
import com.lorsalio.megaengine.util.bytes.HexaUtil;
import com.mobicware.core.util.config.DomConfig;
import com.mobicware.framework.container.ContainerBase;
import com.mobicware.framework.container.ContainerBuilder;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shipped webapp (web.xml filters and ServiceDispatcher, Framework.xml containers) in embedded Jetty on 127.0.0.1.
 * MegaEngineContextListener is left out, since its licence check ends the JVM; the containers are built from
 * Framework.xml by ContainerBuilder, as its initContainer step does.
 */
class ServiceDispatcherJettyTest {

    /**
     * This path is relative, so it resolves against the working directory. The tests must run from
     * the module directory.
     */
    static final File WEBAPP = new File("src/main/webapp");
    static final Logger HTTP_LOG = Logger.getLogger(HttpLoggingFilter.class.getName());
    /**
     * Jetty's request threads add to this list while the test thread reads it, hence the
     * copy-on-write list.
     */
    static final List<String> logged = new CopyOnWriteArrayList<String>();
    static final Handler capture = new Handler() {
        public void publish(LogRecord record) {
            logged.add(record.getMessage());
        }
        public void flush() {
        }
        public void close() {
        }
    };
    static Server server;
    static int port;

    @BeforeAll
    static void start() throws Exception {
        // Clears containers and mappings left in these singletons by earlier tests in the same JVM
        // before building from Framework.xml.
        ContainerBase.getInstance().stop();
        ServiceMapper.getInstance().destory();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        new ContainerBuilder(ContainerBase.getInstance(), WEBAPP.getPath(), new DomConfig(factory.newDocumentBuilder()
                .parse(new File(WEBAPP, "WEB-INF/config/Framework.xml")))).build();
        // The level is lowered to FINE so records at that level reach the capture handler.
        // Teardown removes the handler and resets the level to inherit from the parent logger.
        HTTP_LOG.setLevel(Level.FINE);
        HTTP_LOG.addHandler(capture);

        // Port 0 lets the OS pick a port; the real one is read from the connector once the server
        // has started.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        // Drops only MegaEngineContextListener instances. Every other listener declared by the
        // webapp is still registered.
        WebAppContext webapp = new WebAppContext() {
            @Override
            public void addEventListener(EventListener listener) {
                if (!(listener instanceof MegaEngineContextListener)) {
                    super.addEventListener(listener);
                }
            }
        };
        webapp.setResourceBase(WEBAPP.getPath());
        webapp.setContextPath("/");
        // With parent-first loading, the webapp uses the test's copies of the framework classes.
        // The ContainerBase built above is then the same instance the dispatcher sees.
        webapp.setParentLoaderPriority(true);
        server.setHandler(webapp);
        server.start();
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        HTTP_LOG.removeHandler(capture);
        HTTP_LOG.setLevel(null);
        ContainerBase.getInstance().stop();
        ServiceMapper.getInstance().destory();
    }

    /**
     * Returns the status code and body as strings. For status 400 and above the body comes from
     * the error stream, which may be null; in that case "" is returned.
     */
    static String[] call(String path, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        if (body != null) {
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = http.getResponseCode();
        try (InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream()) {
            return new String[] { String.valueOf(status), in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8) };
        }
    }

    @Test
    void mappedPathAnswersThroughFiltersAndWrapperAndIsLogged() throws Exception {
        // The body is non-ASCII, to check that UTF-8 bytes pass through the filters and the
        // wrapper unchanged.
        String[] answer = call("/route/echo", "주문 42");
        assertEquals("200", answer[0]);
        assertEquals("/route/echo (wrapper /echo, pre-filtered true): 주문 42", answer[1]);
        byte[] body = "주문 42".getBytes(StandardCharsets.UTF_8);
        // Requires one captured message to hold the request URI, the body as hex and the body
        // decoded as UTF-8, each on its own line.
        assertTrue(logged.stream().anyMatch(m -> m.contains("requestURI ::: /route/echo\n")
                && m.contains("originBodyHex ::: " + HexaUtil.byteArrayToHex(body, false) + "\n")
                && m.contains("originBodyToUTF-8 ::: 주문 42\n")), String.valueOf(logged));
    }

    @Test
    void deeperPathFallsBackOneLevel() throws Exception {
        // One extra path segment still reaches the /route/echo wrapper with the full path. Two
        // extra segments give a 404, and a ";jsessionid" path parameter does not stop the match.
        assertEquals("/route/echo/ORDER01 (wrapper /echo, pre-filtered true): a",
                call("/route/echo/ORDER01", "a")[1]);
        assertEquals("404", call("/route/echo/a/b", "a")[0]);
        assertEquals("200", call("/route/echo;jsessionid=abc", "a")[0]);
    }

    @Test
    void pathUnderANonRootContextLeavesTheContextOut() throws Exception {
        // A proxy request that answers only getContextPath and getRequestURI (every other call
        // returns null). It checks that the context prefix "/app" is stripped.
        javax.servlet.http.HttpServletRequest req = (javax.servlet.http.HttpServletRequest) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { javax.servlet.http.HttpServletRequest.class },
                (proxy, method, args) -> "getContextPath".equals(method.getName()) ? "/app"
                        : "getRequestURI".equals(method.getName()) ? "/app/route/echo" : null);
        assertEquals("/route/echo", PathUtil.getPath(req));
    }

    @Test
    void mappingFilterForwardsItsPrefix() throws Exception {
        // A /legacy/echo request must be answered by the same /route/echo wrapper.
        assertEquals("/route/echo (wrapper /echo, pre-filtered true): b", call("/legacy/echo", "b")[1]);
    }

    @Test
    void otherPathsAreStaticResources() throws Exception {
        // Paths that no mapping handles are served as files from the webapp directory. A missing
        // file gives a 404.
        String[] index = call("/", null);
        assertEquals("200", index[0]);
        assertTrue(index[1].contains("<h1>MegaEngine</h1>"), index[1]);
        assertEquals("404", call("/missing.html", null)[0]);
    }
}
