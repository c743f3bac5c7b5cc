/*
 * Stand-in for the engine core's XML Schema XOM registration (not served by any registry):
 * binds xs:schema and xs:element to the schema element classes in XOMBuilder.
 */
package com.mobicware.xml;

import com.mobicware.core.xom.builder.XOMBuilder;
import com.mobicware.xml.schema.Element;
import com.mobicware.xml.schema.Schema;

import javax.xml.namespace.QName;

public class XmlXomRegister {

    public static void register() {
        XOMBuilder.addClassInfo(new QName(Schema.XSD_NS, "schema"), Schema.class.getName());
        XOMBuilder.addClassInfo(new QName(Schema.XSD_NS, "element"), Element.class.getName());
    }
}
