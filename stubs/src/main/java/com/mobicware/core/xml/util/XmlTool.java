/*
 * Stand-in for the engine core's XML parsing helper (not served by any registry):
 * DOM parsing through JAXP and StAX readers, with the options this project passes.
 */
package com.mobicware.core.xml.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlTool {

    static Logger logger = Logger.getLogger(XmlTool.class.getName());

    public static void setLogger(Logger logger) {
        if (logger != null) {
            XmlTool.logger = logger;
        }
    }

    static DocumentBuilder newDocumentBuilder(boolean namespaceAware, boolean validating, boolean ignoringComments)
            throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        factory.setValidating(validating);
        factory.setIgnoringComments(ignoringComments);
        factory.setExpandEntityReferences(false);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new ErrorHandler() {
            public void warning(SAXParseException e) {
                logger.log(Level.FINE, "XML warning: " + e.getMessage());
            }

            public void error(SAXParseException e) throws SAXException {
                throw e;
            }

            public void fatalError(SAXParseException e) throws SAXException {
                throw e;
            }
        });
        return builder;
    }

    /** Parses with namespaces, without validation, keeping comments. */
    public static Document parse(File file) throws SAXException, IOException, ParserConfigurationException {
        return parse(file, true, false);
    }

    public static Document parse(File file, boolean namespaceAware, boolean validating)
            throws SAXException, IOException, ParserConfigurationException {
        try (InputStream in = new FileInputStream(file)) {
            return parse(in, namespaceAware, validating, false);
        }
    }

    public static Document parse(InputStream inputStream, boolean namespaceAware, boolean validating,
            boolean ignoringComments) throws SAXException, IOException, ParserConfigurationException {
        return newDocumentBuilder(namespaceAware, validating, ignoringComments).parse(inputStream);
    }

    public static XMLStreamReader createXMLStreamReader(InputStream inputStream) throws XMLStreamException {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
        factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        return factory.createXMLStreamReader(inputStream);
    }
}
