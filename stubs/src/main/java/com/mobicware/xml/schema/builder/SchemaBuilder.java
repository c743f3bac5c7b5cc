/*
 * Stand-in for the engine core's XML Schema builder (not served by any registry):
 * reads an XSD into Schema/Element objects through XOMBuilder.
 */
package com.mobicware.xml.schema.builder;

import com.mobicware.core.xom.builder.XOMBuilder;
import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.core.xom.extensible.ElementExtension;
import com.mobicware.xml.XmlXomRegister;

import java.io.InputStream;

import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Element;

public class SchemaBuilder extends XOMBuilder {

    public static ElementExtensible build(Element element) {
        XmlXomRegister.register();
        return XOMBuilder.build(element);
    }

    public static ElementExtension buildXom(InputStream inputStream) throws XMLStreamException {
        XmlXomRegister.register();
        return XOMBuilder.buildXom(inputStream);
    }
}
