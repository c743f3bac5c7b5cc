/*
 * Stand-in for the engine core's XML object model builder (not served by any registry):
 * turns DOM elements or an XML stream into element objects, using the class registered for
 * each element's QName (ElementExtension when none is registered).
 */
package com.mobicware.core.xom.builder;

import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.core.xom.extensible.ElementExtension;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XOMBuilder {

    static final Map<QName, String> classInfos = new ConcurrentHashMap<QName, String>();

    public static void addClassInfo(QName qName, String className) {
        classInfos.put(new QName(qName.getNamespaceURI(), qName.getLocalPart()), className);
    }

    static ElementExtensible create(String namespaceURI, String localName) {
        String className = classInfos.get(new QName(namespaceURI == null ? "" : namespaceURI, localName));
        if (className != null) {
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                if (loader == null) {
                    loader = XOMBuilder.class.getClassLoader();
                }
                ElementExtensible element = (ElementExtensible) Class.forName(className, true, loader)
                        .getDeclaredConstructor().newInstance();
                element.setLocalName(localName);
                element.setNamespaceURI(namespaceURI == null || namespaceURI.length() == 0 ? null : namespaceURI);
                return element;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + className + " for {" + namespaceURI + "}" + localName, e);
            }
        }
        return new ElementExtension(namespaceURI == null || namespaceURI.length() == 0 ? null : namespaceURI, localName);
    }

    /** Children, attributes and text set by the registered class's constructor are replaced by the parsed ones. */
    static void clear(ElementExtensible element) {
        for (String name : element.getAttributeNames()) {
            element.removeAttribute(name);
        }
        for (ElementExtensible child : element.getChildElementExtensibles()) {
            element.removeChildElementExtensible(child);
        }
        element.setText(null);
    }

    public static ElementExtensible build(Element element) {
        String localName = element.getLocalName() != null ? element.getLocalName() : element.getTagName();
        ElementExtensible ee = create(element.getNamespaceURI(), localName);
        clear(ee);
        ee.setPrefix(element.getPrefix());
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);
            String uri = attr.getNamespaceURI();
            if (uri == null && (attr.getName().equals("xmlns") || attr.getName().startsWith("xmlns:"))) {
                uri = XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
            }
            ee.setAttribute(uri, attr.getName(), attr.getValue());
        }
        StringBuilder text = null;
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                ee.addChildElementExtensible(build((Element) node));
                break;
            case Node.CDATA_SECTION_NODE:
                ee.addCData(node.getNodeValue().getBytes(StandardCharsets.UTF_8));
                break;
            case Node.TEXT_NODE:
                if (text == null) {
                    text = new StringBuilder();
                }
                text.append(node.getNodeValue());
                break;
            default:
                break;
            }
        }
        setText(ee, text);
        return ee;
    }

    /** Whitespace only text beside child elements is layout and is dropped. */
    static void setText(ElementExtensible ee, StringBuilder text) {
        if (text == null) {
            return;
        }
        if (ee.getChildElementExtensibles().length > 0 && text.toString().trim().length() == 0) {
            return;
        }
        ee.setText(text.toString());
    }

    public static ElementExtension buildXom(InputStream inputStream) throws XMLStreamException {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        String reportCData = "http://java.sun.com/xml/stream/properties/report-cdata-event";
        if (factory.isPropertySupported(reportCData)) {
            factory.setProperty(reportCData, Boolean.TRUE);
        }
        XMLStreamReader reader = factory.createXMLStreamReader(inputStream);
        Deque<ElementExtensible> stack = new ArrayDeque<ElementExtensible>();
        Deque<StringBuilder> texts = new ArrayDeque<StringBuilder>();
        ElementExtensible root = null;
        try {
            while (reader.hasNext()) {
                int event = reader.next();
                switch (event) {
                case XMLStreamConstants.START_ELEMENT: {
                    ElementExtensible ee = create(reader.getNamespaceURI(), reader.getLocalName());
                    clear(ee);
                    ee.setPrefix(reader.getPrefix());
                    for (int i = 0; i < reader.getNamespaceCount(); i++) {
                        String p = reader.getNamespacePrefix(i);
                        ee.setAttribute(XMLConstants.XMLNS_ATTRIBUTE_NS_URI,
                                p == null || p.length() == 0 ? "xmlns" : "xmlns:" + p, reader.getNamespaceURI(i));
                    }
                    for (int i = 0; i < reader.getAttributeCount(); i++) {
                        String p = reader.getAttributePrefix(i);
                        String name = reader.getAttributeLocalName(i);
                        ee.setAttribute(reader.getAttributeNamespace(i),
                                p == null || p.length() == 0 ? name : p + ":" + name, reader.getAttributeValue(i));
                    }
                    if (stack.isEmpty()) {
                        root = ee;
                    } else {
                        stack.peek().addChildElementExtensible(ee);
                    }
                    stack.push(ee);
                    texts.push(new StringBuilder());
                    break;
                }
                case XMLStreamConstants.CDATA:
                    stack.peek().addCData(reader.getText().getBytes(StandardCharsets.UTF_8));
                    break;
                case XMLStreamConstants.CHARACTERS:
                case XMLStreamConstants.SPACE:
                case XMLStreamConstants.ENTITY_REFERENCE:
                    if (!texts.isEmpty()) {
                        texts.peek().append(reader.getText());
                    }
                    break;
                case XMLStreamConstants.END_ELEMENT: {
                    ElementExtensible ee = stack.pop();
                    StringBuilder text = texts.pop();
                    setText(ee, text.length() == 0 ? null : text);
                    break;
                }
                default:
                    break;
                }
            }
        } finally {
            reader.close();
        }
        return (ElementExtension) root;
    }
}
