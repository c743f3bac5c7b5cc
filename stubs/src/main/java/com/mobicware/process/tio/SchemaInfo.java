/*
 * Stand-in for the process runtime's schema walk (not served by any registry): the tree of
 * element declarations under one XSD element (inline or named complex types, sequence, choice,
 * all, extension bases and element references), walked by parent, first child and next sibling.
 */
package com.mobicware.process.tio;

import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.xml.schema.Element;
import com.mobicware.xml.schema.Schema;

import java.util.ArrayList;
import java.util.List;

public class SchemaInfo {

    private final ElementExtensible declaration;
    private final String localPart;
    private SchemaInfo parent;
    private SchemaInfo firstChild;
    private SchemaInfo nextSibling;

    SchemaInfo(ElementExtensible declaration, String localPart) {
        this.declaration = declaration;
        this.localPart = localPart;
    }

    public static SchemaInfo createSchemaInfo(Element element) {
        return create(element, new ArrayList<String>());
    }

    static SchemaInfo create(ElementExtensible element, List<String> typesOnPath) {
        ElementExtensible content = element;
        String name = element.getAttribute("name");
        String ref = element.getAttribute("ref");
        if (name == null && ref != null) {
            name = localPart(ref);
            ElementExtensible target = findGlobal(element, "element", name);
            if (target != null) {
                content = target;
            }
        }
        SchemaInfo info = new SchemaInfo(element, name);
        List<ElementExtensible> children = new ArrayList<ElementExtensible>();
        collect(content, children, typesOnPath);
        SchemaInfo previous = null;
        for (ElementExtensible child : children) {
            SchemaInfo childInfo = create(child, typesOnPath);
            childInfo.parent = info;
            if (previous == null) {
                info.firstChild = childInfo;
            } else {
                previous.nextSibling = childInfo;
            }
            previous = childInfo;
        }
        return info;
    }

    /** Collects the element declarations that make up the content of an element or type. */
    static void collect(ElementExtensible node, List<ElementExtensible> out, List<String> typesOnPath) {
        String type = node instanceof Element ? node.getAttribute("type") : null;
        if (type == null && "extension".equals(node.getLocalName())) {
            type = node.getAttribute("base");
        }
        if (type != null) {
            String typeName = localPart(type);
            ElementExtensible complexType = findGlobal(node, "complexType", typeName);
            if (complexType != null && !typesOnPath.contains(typeName)) {
                typesOnPath.add(typeName);
                collect(complexType, out, typesOnPath);
                typesOnPath.remove(typesOnPath.size() - 1);
            }
        }
        for (ElementExtensible child : node.getChildElementExtensibles()) {
            if (!Schema.XSD_NS.equals(child.getNamespaceURI())) {
                continue;
            }
            String local = child.getLocalName();
            if ("element".equals(local)) {
                out.add(child);
            } else if ("complexType".equals(local) || "sequence".equals(local) || "choice".equals(local)
                    || "all".equals(local) || "complexContent".equals(local) || "extension".equals(local)) {
                collect(child, out, typesOnPath);
            }
        }
    }

    static ElementExtensible findGlobal(ElementExtensible from, String kind, String name) {
        ElementExtensible schema = from.getTopElementExtensible();
        for (ElementExtensible child : schema.getChildElementExtensibles()) {
            if (kind.equals(child.getLocalName()) && name.equals(child.getAttribute("name"))) {
                return child;
            }
        }
        return null;
    }

    static String localPart(String qualifiedName) {
        int colon = qualifiedName.indexOf(':');
        return colon < 0 ? qualifiedName : qualifiedName.substring(colon + 1);
    }

    public String getLocalPart() {
        return localPart;
    }

    /** An attribute of the element declaration (by qualified or local name). */
    public String getAttribute(String name) {
        return declaration.getAttribute(name);
    }

    public SchemaInfo getParent() {
        return parent;
    }

    public SchemaInfo getFirstChild() {
        return firstChild;
    }

    public SchemaInfo getNextSibling() {
        return nextSibling;
    }
}
