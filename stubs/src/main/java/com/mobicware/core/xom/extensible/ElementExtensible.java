/*
 * Stand-in for the engine core's XML object model element (not served by any registry):
 * an element tree (name, namespace, prefix, attributes, text, CDATA, child elements) written
 * from this project's callers, with XPath through JAXP and serialisation through StAX.
 */
package com.mobicware.core.xom.extensible;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class ElementExtensible implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    static final String XMLNS_URI = XMLConstants.XMLNS_ATTRIBUTE_NS_URI;

    /** One attribute; namespace declarations are kept as attributes in the xmlns namespace. */
    static class Attr implements Serializable {
        private static final long serialVersionUID = 1L;
        String namespaceURI;
        String prefix;
        String localName;
        String value;

        Attr(String namespaceURI, String prefix, String localName, String value) {
            this.namespaceURI = empty(namespaceURI) ? null : namespaceURI;
            this.prefix = empty(prefix) ? null : prefix;
            this.localName = localName;
            this.value = value;
        }

        String getName() {
            return prefix == null ? localName : prefix + ":" + localName;
        }

        boolean isNamespaceDeclaration() {
            return XMLNS_URI.equals(namespaceURI) || (namespaceURI == null && prefix == null && "xmlns".equals(localName));
        }
    }

    protected String localName;
    protected String namespaceURI;
    protected String prefix;
    protected String text;
    protected byte[][] cdatas;

    List<Attr> attributes = new ArrayList<Attr>();
    List<ElementExtensible> children = new ArrayList<ElementExtensible>();
    ElementExtensible parent;

    protected ElementExtensible() {
    }

    protected ElementExtensible(String localName) {
        this.localName = localName;
    }

    protected ElementExtensible(String namespaceURI, String localName) {
        this.namespaceURI = namespaceURI;
        this.localName = localName;
    }

    static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    static boolean same(String a, String b) {
        return empty(a) ? empty(b) : a.equals(b);
    }

    // ---- name -----------------------------------------------------------------------------

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public void setNamespaceURI(String namespaceURI) {
        this.namespaceURI = namespaceURI;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = empty(prefix) ? null : prefix;
    }

    public QName getQName() {
        return new QName(namespaceURI == null ? "" : namespaceURI, localName, prefix == null ? "" : prefix);
    }

    // ---- text and CDATA -------------------------------------------------------------------

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void addCData(byte[] cdata) {
        if (cdata == null) {
            return;
        }
        if (cdatas == null) {
            cdatas = new byte[][] { cdata };
        } else {
            byte[][] more = new byte[cdatas.length + 1][];
            System.arraycopy(cdatas, 0, more, 0, cdatas.length);
            more[cdatas.length] = cdata;
            cdatas = more;
        }
    }

    // ---- attributes -----------------------------------------------------------------------

    Attr findAttr(String name) {
        for (Attr attr : attributes) {
            if (name.equals(attr.getName())) {
                return attr;
            }
        }
        for (Attr attr : attributes) {
            if (!attr.isNamespaceDeclaration() && name.equals(attr.localName)) {
                return attr;
            }
        }
        return null;
    }

    Attr findAttr(String namespaceURI, String localName) {
        for (Attr attr : attributes) {
            if (same(namespaceURI, attr.namespaceURI) && localName.equals(attr.localName)) {
                return attr;
            }
        }
        return null;
    }

    public String getAttribute(String name) {
        Attr attr = findAttr(name);
        return attr == null ? null : attr.value;
    }

    public String getAttribute(String namespaceURI, String localName) {
        Attr attr = findAttr(namespaceURI, localName);
        return attr == null ? null : attr.value;
    }

    /** A name "p:n" binds p through the in-scope declarations; "xmlns:p" declares p. */
    public void setAttribute(String name, String value) {
        int colon = name.indexOf(':');
        if (name.equals("xmlns") || name.startsWith("xmlns:")) {
            setAttribute(XMLNS_URI, name, value);
        } else if (colon > 0) {
            String p = name.substring(0, colon);
            setAttribute(lookupNamespaceURI(p), name, value);
        } else {
            setAttribute(null, name, value);
        }
    }

    /** DOM style: qualifiedName may carry a prefix. A null value removes the attribute. */
    public void setAttribute(String namespaceURI, String qualifiedName, String value) {
        int colon = qualifiedName.indexOf(':');
        String p = colon > 0 ? qualifiedName.substring(0, colon) : null;
        String local = colon > 0 ? qualifiedName.substring(colon + 1) : qualifiedName;
        if (qualifiedName.equals("xmlns")) {
            namespaceURI = XMLNS_URI;
            p = null;
        }
        Attr attr = null;
        for (Attr a : attributes) {
            if (same(p, a.prefix) && local.equals(a.localName)) {
                attr = a;
                break;
            }
        }
        if (value == null) {
            if (attr != null) {
                attributes.remove(attr);
            }
            return;
        }
        if (attr == null) {
            attributes.add(new Attr(namespaceURI, p, local, value));
        } else {
            attr.namespaceURI = empty(namespaceURI) ? null : namespaceURI;
            attr.value = value;
        }
    }

    /** A namespaced attribute written as prefix:localName. */
    public void setAttribute(String namespaceURI, String prefix, String localName, String value) {
        setAttribute(namespaceURI, empty(prefix) ? localName : prefix + ":" + localName, value);
    }

    public void removeAttribute(String name) {
        Attr attr = findAttr(name);
        if (attr != null) {
            attributes.remove(attr);
        }
    }

    /** Names of the attributes, namespace declarations excluded. */
    public String[] getAttributeNames() {
        List<String> names = new ArrayList<String>();
        for (Attr attr : attributes) {
            if (!attr.isNamespaceDeclaration()) {
                names.add(attr.getName());
            }
        }
        return names.toArray(new String[names.size()]);
    }

    // ---- namespaces -----------------------------------------------------------------------

    String lookupNamespaceURI(String prefix) {
        for (ElementExtensible e = this; e != null; e = e.parent) {
            for (Attr attr : e.attributes) {
                if (attr.isNamespaceDeclaration()) {
                    String declared = attr.prefix == null ? null : attr.localName;
                    if (same(prefix, declared)) {
                        return attr.value;
                    }
                }
            }
            if (same(prefix, e.prefix) && !empty(e.namespaceURI)) {
                return e.namespaceURI;
            }
        }
        if ("xml".equals(prefix)) {
            return XMLConstants.XML_NS_URI;
        }
        return null;
    }

    /** The first binding of prefix in this subtree (declarations and element prefixes, document order). */
    String findNamespaceURI(String prefix) {
        for (Attr attr : attributes) {
            if (attr.isNamespaceDeclaration() && attr.prefix != null && attr.localName.equals(prefix)) {
                return attr.value;
            }
        }
        if (prefix.equals(this.prefix) && !empty(namespaceURI)) {
            return namespaceURI;
        }
        for (Attr attr : attributes) {
            if (!attr.isNamespaceDeclaration() && prefix.equals(attr.prefix) && attr.namespaceURI != null) {
                return attr.namespaceURI;
            }
        }
        for (ElementExtensible child : children) {
            String uri = child.findNamespaceURI(prefix);
            if (uri != null) {
                return uri;
            }
        }
        return null;
    }

    public String lookupPrefix(String namespaceURI) {
        if (namespaceURI == null) {
            return null;
        }
        for (ElementExtensible e = this; e != null; e = e.parent) {
            for (Attr attr : e.attributes) {
                if (attr.isNamespaceDeclaration() && attr.prefix != null && namespaceURI.equals(attr.value)) {
                    return attr.localName;
                }
            }
            if (namespaceURI.equals(e.namespaceURI) && e.prefix != null) {
                return e.prefix;
            }
        }
        return null;
    }

    // ---- tree -----------------------------------------------------------------------------

    public ElementExtensible getParent() {
        return parent;
    }

    public void setParent(ElementExtensible parent) {
        this.parent = parent;
    }

    public ElementExtensible getTopElementExtensible() {
        ElementExtensible top = this;
        while (top.parent != null) {
            top = top.parent;
        }
        return top;
    }

    public void addChildElementExtensible(ElementExtensible child) {
        if (child == null) {
            return;
        }
        child.parent = this;
        children.add(child);
    }

    /** Replaces the first child with the same namespace and local name, else adds it. */
    public void setChildElementExtensible(ElementExtensible child) {
        if (child == null) {
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            ElementExtensible old = children.get(i);
            if (same(old.namespaceURI, child.namespaceURI) && same(old.localName, child.localName)) {
                old.parent = null;
                child.parent = this;
                children.set(i, child);
                return;
            }
        }
        addChildElementExtensible(child);
    }

    public boolean removeChildElementExtensible(ElementExtensible child) {
        for (Iterator<ElementExtensible> it = children.iterator(); it.hasNext();) {
            if (it.next() == child) {
                it.remove();
                child.parent = null;
                return true;
            }
        }
        return false;
    }

    /** Adds each element of the array in order. */
    public void addChildElementExtensible(ElementExtensible[] children) {
        if (children != null) {
            for (ElementExtensible child : children) {
                addChildElementExtensible(child);
            }
        }
    }

    /** Removes every child with this namespace and local name. */
    public void removeChildElementExtensible(String namespaceURI, String localName) {
        for (Iterator<ElementExtensible> it = children.iterator(); it.hasNext();) {
            ElementExtensible child = it.next();
            if (same(namespaceURI, child.namespaceURI) && localName.equals(child.localName)) {
                it.remove();
                child.parent = null;
            }
        }
    }

    /** The first child element, or null. */
    public ElementExtensible getChildElementExtensible() {
        return children.isEmpty() ? null : children.get(0);
    }

    /** The first child that is an instance of type, or null. */
    @SuppressWarnings("unchecked")
    public <T> T getChildElementExtensible(Class<T> type) {
        for (ElementExtensible child : children) {
            if (type.isInstance(child)) {
                return (T) child;
            }
        }
        return null;
    }

    public ElementExtensible getChildElementExtensible(String namespaceURI, String localName, Class<?> type) {
        for (ElementExtensible child : children) {
            if (same(namespaceURI, child.namespaceURI) && localName.equals(child.localName) && type.isInstance(child)) {
                return child;
            }
        }
        return null;
    }

    public ElementExtensible[] getChildElementExtensibles() {
        return children.toArray(new ElementExtensible[children.size()]);
    }

    public ElementExtensible getChildElementExtensible(String localName) {
        for (ElementExtensible child : children) {
            if (localName.equals(child.localName)) {
                return child;
            }
        }
        return null;
    }

    public ElementExtensible getChildElementExtensible(String namespaceURI, String localName) {
        for (ElementExtensible child : children) {
            if (same(namespaceURI, child.namespaceURI) && localName.equals(child.localName)) {
                return child;
            }
        }
        return null;
    }

    public ElementExtensible[] getChildElementExtensibles(String localName) {
        List<ElementExtensible> found = new ArrayList<ElementExtensible>();
        for (ElementExtensible child : children) {
            if (localName.equals(child.localName)) {
                found.add(child);
            }
        }
        return found.toArray(new ElementExtensible[found.size()]);
    }

    /** The array's component type is the asked class. */
    public ElementExtensible[] getChildElementExtensibles(String namespaceURI, String localName, Class<?> type) {
        List<Object> found = new ArrayList<Object>();
        for (ElementExtensible child : children) {
            if (same(namespaceURI, child.namespaceURI) && localName.equals(child.localName) && type.isInstance(child)) {
                found.add(child);
            }
        }
        return (ElementExtensible[]) found.toArray((Object[]) Array.newInstance(type, found.size()));
    }

    @SuppressWarnings("unchecked")
    public <T> T[] getChildElementExtensibles(Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (ElementExtensible child : children) {
            if (type.isInstance(child)) {
                found.add((T) child);
            }
        }
        return found.toArray((T[]) Array.newInstance(type, found.size()));
    }

    // ---- child text -----------------------------------------------------------------------

    public String getChildText(String localName) {
        ElementExtensible child = getChildElementExtensible(localName);
        return child == null ? null : child.getText();
    }

    public String getChildTextValue(String localName) {
        return getChildText(localName);
    }

    /** Sets the text of the named child, creating it in this element's namespace when absent. */
    public void setChildText(String localName, String text) {
        ElementExtensible child = getChildElementExtensible(localName);
        if (child == null) {
            child = new ElementExtension(namespaceURI, localName);
            child.prefix = prefix;
            addChildElementExtensible(child);
        }
        child.setText(text);
    }

    // ---- XPath ----------------------------------------------------------------------------

    /**
     * Evaluates xpath on this element (prefixes resolve through the in-scope declarations).
     * An element result is returned as its element object, an attribute or text as its string
     * value, nothing found as null.
     */
    public Object evaluate(String xpath) throws XPathExpressionException {
        Map<Node, ElementExtensible> map = new IdentityHashMap<Node, ElementExtensible>();
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new XPathExpressionException(e);
        }
        ElementExtensible top = getTopElementExtensible();
        document.appendChild(top.toDom(document, map));
        Node context = null;
        for (Map.Entry<Node, ElementExtensible> entry : map.entrySet()) {
            if (entry.getValue() == this) {
                context = entry.getKey();
            }
        }
        XPath path = XPathFactory.newInstance().newXPath();
        final ElementExtensible scope = this;
        path.setNamespaceContext(new NamespaceContext() {
            public String getNamespaceURI(String p) {
                String uri = scope.lookupNamespaceURI(p);
                if (uri == null) {
                    uri = scope.getTopElementExtensible().findNamespaceURI(p);
                }
                return uri == null ? XMLConstants.NULL_NS_URI : uri;
            }

            public String getPrefix(String uri) {
                return scope.lookupPrefix(uri);
            }

            public Iterator<String> getPrefixes(String uri) {
                List<String> list = new ArrayList<String>();
                String p = scope.lookupPrefix(uri);
                if (p != null) {
                    list.add(p);
                }
                return list.iterator();
            }
        });
        Object result;
        try {
            result = path.evaluate(xpath, context, XPathConstants.NODE);
        } catch (XPathExpressionException e) {
            return path.evaluate(xpath, context, XPathConstants.STRING);
        }
        if (result == null) {
            return null;
        }
        Node node = (Node) result;
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            return map.get(node);
        }
        return node.getNodeValue() != null ? node.getNodeValue() : node.getTextContent();
    }

    Element toDom(Document document, Map<Node, ElementExtensible> map) {
        Element element = document.createElementNS(empty(namespaceURI) ? null : namespaceURI,
                prefix == null || empty(namespaceURI) ? localName : prefix + ":" + localName);
        for (Attr attr : attributes) {
            if (attr.isNamespaceDeclaration()) {
                element.setAttributeNS(XMLNS_URI, attr.prefix == null ? "xmlns" : "xmlns:" + attr.localName, attr.value);
            } else {
                element.setAttributeNS(attr.namespaceURI, attr.namespaceURI == null ? attr.localName : attr.getName(), attr.value);
            }
        }
        if (text != null) {
            element.appendChild(document.createTextNode(text));
        }
        if (cdatas != null) {
            for (byte[] cdata : cdatas) {
                if (cdata != null) {
                    element.appendChild(document.createCDATASection(new String(cdata, StandardCharsets.UTF_8)));
                }
            }
        }
        map.put(element, this);
        for (ElementExtensible child : children) {
            element.appendChild(child.toDom(document, map));
        }
        return element;
    }

    // ---- DOM import -----------------------------------------------------------------------

    /** Adds a copy of the DOM element as a child (built through XOMBuilder's registrations). */
    public void importChild(Element element) {
        addChildElementExtensible(com.mobicware.core.xom.builder.XOMBuilder.build(element));
    }

    // ---- serialisation --------------------------------------------------------------------

    /** Writes this element as UTF-8 without an XML declaration, so it may also go inside a larger document. */
    public void serialize(OutputStream outputStream) throws XMLStreamException {
        XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(outputStream, "UTF-8");
        serialize(writer);
        writer.flush();
        writer.close();
    }

    /** Writes this element; declarations in scope from its ancestors go on its start tag. */
    void serialize(XMLStreamWriter writer) throws XMLStreamException {
        Map<String, String> inherited = new LinkedHashMap<String, String>();
        for (ElementExtensible e = parent; e != null; e = e.parent) {
            for (Attr attr : e.attributes) {
                if (attr.isNamespaceDeclaration()) {
                    String p = attr.prefix == null ? "" : attr.localName;
                    if (!inherited.containsKey(p)) {
                        inherited.put(p, attr.value);
                    }
                }
            }
        }
        write(writer, new HashMap<String, String>(), inherited);
    }

    void write(XMLStreamWriter writer, Map<String, String> inherited, Map<String, String> extra) throws XMLStreamException {
        Map<String, String> scope = new HashMap<String, String>(inherited);
        String p = prefix == null ? "" : prefix;
        String ns = namespaceURI == null ? "" : namespaceURI;
        if (ns.length() == 0) {
            writer.writeStartElement(localName);
        } else {
            writer.writeStartElement(p, localName, ns);
        }
        writeDeclaration(writer, scope, p, ns);
        for (Attr attr : attributes) {
            if (attr.isNamespaceDeclaration()) {
                writeDeclaration(writer, scope, attr.prefix == null ? "" : attr.localName, attr.value);
            }
        }
        for (Map.Entry<String, String> entry : extra.entrySet()) {
            if (!scope.containsKey(entry.getKey()) && !(entry.getKey().length() == 0 && ns.length() == 0)) {
                writeDeclaration(writer, scope, entry.getKey(), entry.getValue());
            }
        }
        for (Attr attr : attributes) {
            if (!attr.isNamespaceDeclaration() && attr.namespaceURI != null) {
                String ap = attributePrefix(attr);
                if (!attr.namespaceURI.equals(scope.get(ap))) {
                    writeDeclaration(writer, scope, ap, attr.namespaceURI);
                }
            }
        }
        writeAttributeExtensible(writer);
        writeContent(writer);
        Map<String, String> none = new HashMap<String, String>();
        for (ElementExtensible child : children) {
            child.write(writer, scope, none);
        }
        writer.writeEndElement();
    }

    static void writeDeclaration(XMLStreamWriter writer, Map<String, String> scope, String p, String ns) throws XMLStreamException {
        if (ns == null || "xml".equals(p)) {
            return;
        }
        String bound = scope.get(p);
        if (bound == null ? (p.length() == 0 && ns.length() == 0) : bound.equals(ns)) {
            return;
        }
        if (p.length() == 0) {
            writer.writeDefaultNamespace(ns);
        } else {
            writer.writeNamespace(p, ns);
        }
        scope.put(p, ns);
    }

    /** An attribute in a namespace needs a prefix: its own, else one bound in the tree, else "ns". */
    String attributePrefix(Attr attr) {
        if (attr.prefix != null) {
            return attr.prefix;
        }
        String p = lookupPrefix(attr.namespaceURI);
        return p != null ? p : "ns";
    }

    /** Writes this element's attributes (namespace declarations excluded) to an open start tag. */
    public void writeAttributeExtensible(XMLStreamWriter writer) throws XMLStreamException {
        for (Attr attr : attributes) {
            if (attr.isNamespaceDeclaration()) {
                continue;
            }
            if (attr.namespaceURI == null) {
                writer.writeAttribute(attr.localName, attr.value);
            } else {
                writer.writeAttribute(attributePrefix(attr), attr.namespaceURI, attr.localName, attr.value);
            }
        }
    }

    void writeContent(XMLStreamWriter writer) throws XMLStreamException {
        if (text != null) {
            writer.writeCharacters(text);
        }
        if (cdatas != null) {
            for (byte[] cdata : cdatas) {
                if (cdata != null) {
                    writer.writeCData(new String(cdata, StandardCharsets.UTF_8));
                }
            }
        }
    }

    /** Writes this element's text, CDATA and child elements (not the element itself). */
    public void writeChildElementExtensible(XMLStreamWriter writer) throws XMLStreamException {
        writeContent(writer);
        for (ElementExtensible child : children) {
            child.serialize(writer);
        }
    }

    @Override
    public String toString() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
            serialize(writer);
            writer.flush();
            writer.close();
        } catch (XMLStreamException e) {
            return super.toString();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---- clone ----------------------------------------------------------------------------

    /** Deep copy of this element and its subtree; the copy has no parent. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ElementExtensible copy = (ElementExtensible) super.clone();
        copy.parent = null;
        copy.attributes = new ArrayList<Attr>();
        for (Attr attr : attributes) {
            copy.attributes.add(new Attr(attr.namespaceURI, attr.prefix, attr.localName, attr.value));
        }
        if (cdatas != null) {
            copy.cdatas = new byte[cdatas.length][];
            for (int i = 0; i < cdatas.length; i++) {
                copy.cdatas[i] = cdatas[i] == null ? null : cdatas[i].clone();
            }
        }
        copy.children = new ArrayList<ElementExtensible>();
        for (ElementExtensible child : children) {
            ElementExtensible childCopy = (ElementExtensible) child.clone();
            childCopy.parent = copy;
            copy.children.add(childCopy);
        }
        return copy;
    }
}
