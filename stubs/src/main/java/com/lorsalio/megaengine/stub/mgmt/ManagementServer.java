/*
 * Stand-in for the management service that the deploy commands of 003_util call
 * (util/deploy: DeployService, ExportInterfaceMeta, ImportInterfaceMeta, GitImportInterfaceMeta).
 * The real service is another program; this one answers the four SOAP 1.2 operations they send,
 * on 127.0.0.1, doing the work on a local folder of interface XML files (<ID>.xml).
 * Deploying an interface copies it into the folder's "deployed" subfolder.
 *
 * Usage: java com.lorsalio.megaengine.stub.mgmt.ManagementServer <port> [folder]
 */
package com.lorsalio.megaengine.stub.mgmt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ManagementServer {

    static final String SOAP_NS = "http://www.w3.org/2003/05/soap-envelope";
    static final String CONFIG_NS = "http://megaengine.lorsalio.com/configuration";

    private final File folder;

    public ManagementServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.out.println("Usage : ManagementServer <port> [interface folder, default interfaces]");
            return;
        }
        HttpServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "interfaces"));
        System.out.println("ManagementServer listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, File folder) throws IOException {
        folder.mkdirs();
        ManagementServer service = new ManagementServer(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/management/api/IimsService", service::handle);
        server.createContext("/management/api/RemoteDeployService", service::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String operation = null;
        int status = 200;
        String body;
        try {
            Element request = readOperation(exchange.getRequestBody());
            operation = request.getLocalName();
            String result;
            if (path.endsWith("/IimsService") && operation.equals("deployServiceByFile")) {
                result = deployServiceByFile(param(request, 0));
            } else if (path.endsWith("/RemoteDeployService") && operation.equals("exportInterfaceData4XmlFileForZip")) {
                result = exportInterfaceData4XmlFileForZip(param(request, 0), param(request, 1));
            } else if (path.endsWith("/RemoteDeployService") && operation.equals("importInterfaceData4ZipFile")) {
                result = importInterfaceData4ZipFile(param(request, 0), param(request, 1), param(request, 2));
            } else if (path.endsWith("/RemoteDeployService") && operation.equals("importInterfaceData4FileStr")) {
                result = importInterfaceData4FileStr(param(request, 0), param(request, 1), param(request, 2));
            } else {
                throw new SoapFault("Sender", "Unknown operation " + operation + " at " + path);
            }
            body = "<m:" + operation + "Response xmlns:m=\"" + CONFIG_NS + "\">" + escape(result)
                    + "</m:" + operation + "Response>";
        } catch (Exception e) {
            String code = e instanceof SoapFault ? ((SoapFault) e).code : "Receiver";
            status = "Sender".equals(code) ? 400 : 500;
            body = "<env:Fault><env:Code><env:Value>env:" + code + "</env:Value></env:Code><env:Reason><env:Text xml:lang=\"en\">"
                    + escape(String.valueOf(e.getMessage())) + "</env:Text></env:Reason></env:Fault>";
        }
        System.err.println("ManagementServer " + path + " " + operation + " -> " + status);
        byte[] reply = ("<env:Envelope xmlns:env=\"" + SOAP_NS + "\"><env:Body>" + body + "</env:Body></env:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Deploys the interfaces whose IDs the file lists ('|' or line separated, # starts a comment line). */
    String deployServiceByFile(String filePath) throws Exception {
        File idFile = new File(filePath);
        if (!idFile.isFile()) {
            throw new SoapFault("Sender", "Interface ID file not found: " + filePath);
        }
        StringBuilder ids = new StringBuilder();
        for (String line : Files.readAllLines(idFile.toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#")) {
                ids.append(line).append('|');
            }
        }
        List<String> deployed = deploy(splitIds(ids.toString()));
        return "success: deployed " + String.join("|", deployed);
    }

    /** Zips <ID>.xml of each listed interface; the reply text is the zip in base64. */
    String exportInterfaceData4XmlFileForZip(String userId, String interfaceIds) throws Exception {
        List<String> ids = splitIds(interfaceIds);
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            for (String id : ids) {
                zip.putNextEntry(new ZipEntry(id + ".xml"));
                zip.write(Files.readAllBytes(interfaceFile(id).toPath()));
                zip.closeEntry();
            }
        }
        System.err.println("ManagementServer export by " + userId + ": " + ids);
        return Base64.getEncoder().encodeToString(zipBytes.toByteArray());
    }

    /** Stores each zip entry (named by interface ID) as <ID>.xml; deploys them too when isAll is true. */
    String importInterfaceData4ZipFile(String userId, String base64Zip, String isAll) throws Exception {
        List<String> ids = new ArrayList<>();
        List<byte[]> contents = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64Zip)))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                String id = entry.getName().endsWith(".xml")
                        ? entry.getName().substring(0, entry.getName().length() - 4) : entry.getName();
                ids.add(checkId(id));
                contents.add(checkXml(id, zip.readAllBytes()));
            }
        }
        if (ids.isEmpty()) {
            throw new SoapFault("Sender", "The zip holds no interface");
        }
        return store(userId, ids, contents, isAll);
    }

    /** Reads one interface file of this machine (its name is <ID>.xml) and stores it. */
    String importInterfaceData4FileStr(String userId, String filePath, String isAll) throws Exception {
        File file = new File(filePath);
        if (!file.isFile()) {
            throw new SoapFault("Sender", "Interface file not found: " + filePath);
        }
        String id = checkId(file.getName().replaceFirst("(?i)\\.xml$", ""));
        List<byte[]> contents = new ArrayList<>();
        contents.add(checkXml(id, Files.readAllBytes(file.toPath())));
        return store(userId, List.of(id), contents, isAll);
    }

    private String store(String userId, List<String> ids, List<byte[]> contents, String isAll) throws Exception {
        for (int i = 0; i < ids.size(); i++) {
            Files.write(new File(folder, ids.get(i) + ".xml").toPath(), contents.get(i));
        }
        String result = "success: imported " + String.join("|", ids) + " by " + userId;
        if (Boolean.parseBoolean(isAll)) {
            result += ", deployed " + String.join("|", deploy(ids));
        }
        return result;
    }

    private List<String> deploy(List<String> ids) throws Exception {
        File deployDir = new File(folder, "deployed");
        deployDir.mkdirs();
        for (String id : ids) {
            interfaceFile(id);
        }
        for (String id : ids) {
            Files.copy(interfaceFile(id).toPath(), new File(deployDir, id + ".xml").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        return ids;
    }

    private File interfaceFile(String id) throws SoapFault {
        File file = new File(folder, checkId(id) + ".xml");
        if (!file.isFile()) {
            throw new SoapFault("Sender", "Unknown interface " + id);
        }
        return file;
    }

    private static List<String> splitIds(String ids) throws SoapFault {
        List<String> list = new ArrayList<>();
        for (String id : ids.split("[|\\r\\n]")) {
            if (!id.trim().isEmpty()) {
                list.add(checkId(id.trim()));
            }
        }
        if (list.isEmpty()) {
            throw new SoapFault("Sender", "No interface ID given");
        }
        return list;
    }

    private static String checkId(String id) throws SoapFault {
        if (!id.matches("[\\w.-]+") || id.startsWith(".")) {
            throw new SoapFault("Sender", "Bad interface ID [" + id + "]");
        }
        return id;
    }

    private static byte[] checkXml(String id, byte[] content) throws SoapFault {
        try {
            parse(new ByteArrayInputStream(content));
        } catch (Exception e) {
            throw new SoapFault("Sender", "Interface " + id + " is not well-formed XML: " + e.getMessage());
        }
        return content;
    }

    private static Element readOperation(InputStream in) throws SoapFault {
        Document doc;
        try {
            doc = parse(in);
        } catch (Exception e) {
            throw new SoapFault("Sender", "Not an XML envelope: " + e.getMessage());
        }
        Element envelope = doc.getDocumentElement();
        Element body = envelope != null && SOAP_NS.equals(envelope.getNamespaceURI())
                && "Envelope".equals(envelope.getLocalName()) ? child(envelope, SOAP_NS, "Body") : null;
        Element operation = body == null ? null : child(body, null, null);
        if (operation == null) {
            throw new SoapFault("Sender", "No SOAP 1.2 Body operation");
        }
        return operation;
    }

    private static String param(Element operation, int index) throws SoapFault {
        Element param = child(operation, null, "param" + index);
        if (param == null) {
            throw new SoapFault("Sender", operation.getLocalName() + " needs param" + index);
        }
        return param.getTextContent().trim();
    }

    private static Element child(Element parent, String ns, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (ns == null || ns.equals(n.getNamespaceURI()))
                    && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler());
        return builder.parse(in);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static class SoapFault extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        SoapFault(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
