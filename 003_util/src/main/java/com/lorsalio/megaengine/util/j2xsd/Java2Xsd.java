/*
 * Produces XSD element text for a Java class by reflection. Each declared field with a get getter
 * becomes a child element: simple types map to built-in xs types, and any other type is expanded
 * recursively as a nested element. A thread-local set of the classes on the current expansion path
 * stops self-referencing types. The constants wrap the result into a full schema, as main does for
 * one class.
 */
package com.lorsalio.megaengine.util.j2xsd;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.reflect.MethodUtils;

/**
 * 복잡한 타입의 Java 클래스르 XSD로 변경
 *
 */
public class Java2Xsd {

    public final static String XML_START_DECLARE = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><xs:schema version=\"1.0\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">";
    public final static String XML_END_DECLARE = "</xs:schema>";

    // Classes currently being expanded on this thread, used to stop self-referencing types.
    private static final ThreadLocal<Set<Class<?>>> PATH = new ThreadLocal<Set<Class<?>>>() {
        @Override
        protected Set<Class<?>> initialValue() {
            return new HashSet<Class<?>>();
        }
    };


    public static void main(String[] args) throws IOException, JAXBException {

        try {
            Class<?> clazz = ClassUtils.getClass("sfmi.component.association.kbizassociation.metavo.body.b50283.B50283");

            StringBuilder xsdStr = generateXSDFromJava(clazz, false, 0);
            System.out.println(Java2Xsd.XML_START_DECLARE + xsdStr.toString() + Java2Xsd.XML_END_DECLARE);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }


    public static StringBuilder generateXSDFromJava(Class<?> clazz, boolean isArray, int level) {

        Field[] fields = clazz.getDeclaredFields();

        // Only the class's own fields are read, not inherited ones; a class with none gives null,
        // and the caller leaves its element out.
        if (fields.length < 1) return null;

        StringBuilder xmlStr = new StringBuilder();

        if (level > 0) xmlStr.append(makeTabStr(level));
        // Named after the uppercased simple class name, not the field, so a field Address home
        // appears as ADDRESS; only the root at level 0 lacks minOccurs and maxOccurs.
        xmlStr.append("<xs:element  name=\"" + clazz.getSimpleName().toUpperCase());
        if (level == 0) xmlStr.append("\">\n");
        else xmlStr.append("\" minOccurs=\"0\" maxOccurs=\"").append(isArray ? "unbounded" : "1").append("\">\n");
        // Nested levels indent the complexType by level*3+1 tabs, the sequence by +2 and fields by
        // +4, e.g. 4, 5 and 7 at level 1. A nested opening tag gets the parent's field indent plus
        // level tabs: 2+1=3 under the root, matching its closing tag.
        xmlStr.append(makeTabStr(level > 0 ? level * 3 + 1 : level + 1));
        xmlStr.append("<xs:complexType>\n");
        xmlStr.append(makeTabStr(level > 0 ? level * 3 + 2 : level + 2));
        xmlStr.append("<xs:sequence>\n");

        for (int i = 0; i < fields.length; i++) {

            // The getter is get plus the capitalised field name, e.g. amount needs getAmount(); a
            // field with only an is getter is skipped.
            String methodName = fields[i].getName().substring(0, 1).toUpperCase() + fields[i].getName().substring(1);
            Method method = MethodUtils.getAccessibleMethod(clazz, "get" + methodName);
            if (method == null) continue;

            xmlStr.append(makeTabStr(level > 0 ? level * 3 + 4 : level + 2));

            if (fields[i].getType().isPrimitive()) {
                // A primitive prints as its name, so int gives xs:int; wrappers below are first
                // turned into their primitive, so Long gives xs:long.
                xmlStr.append("<xs:element name=\"" + fields[i].getName().toUpperCase() + "\" type=\"xs:" + fields[i].getType() + "\"/>\n");
            } else if (fields[i].getType() == String.class) {
                xmlStr.append("<xs:element name=\"" + fields[i].getName().toUpperCase() + "\" type=\"xs:string\" />\n");
            } else if (ClassUtils.isPrimitiveWrapper(fields[i].getType())) {
                xmlStr.append("<xs:element name=\"" + fields[i].getName().toUpperCase() + "\" type=\"xs:" + ClassUtils.wrapperToPrimitive(fields[i].getType()) + "\"/>\n");
            } else if (fields[i].getType() == BigDecimal.class) {
                xmlStr.append("<xs:element name=\"" + fields[i].getName().toUpperCase() + "\" type=\"xs:decimal\"/>\n");
            } else if (fields[i].getType() == BigInteger.class) {
                xmlStr.append("<xs:element name=\"" + fields[i].getName().toUpperCase() + "\" type=\"xs:integer\"/>\n");
            } else {

                Class<?> subType = fields[i].getType().isArray() ? fields[i].getType().getComponentType() : fields[i].getType();
                Set<Class<?>> path = PATH.get();
                // add is false when clazz is already on the path, and then only the frame that
                // added it removes it. A type already on the path is not expanded, so a Node field
                // inside Node is skipped. Sibling fields of one type are each expanded, because
                // clazz is removed after each call.
                boolean added = path.add(clazz);
                StringBuilder subEle = null;
                try {
                    if (!path.contains(subType)) subEle = generateXSDFromJava(subType, fields[i].getType().isArray(), level + 1);
                } finally {
                    if (added) path.remove(clazz);
                }

                if (subEle != null) xmlStr.append(subEle);
            }
        }

        xmlStr.append(makeTabStr(level > 0 ? level * 3 + 2 : level + 2));
        xmlStr.append("</xs:sequence>\n");
        xmlStr.append(makeTabStr(level > 0 ? level * 3 + 1 : level + 1));
        xmlStr.append("</xs:complexType>\n");
        xmlStr.append(makeTabStr(level > 0 ? level * 3 : level));
        xmlStr.append("</xs:element>\n");

        return xmlStr;
    }


    public static StringBuilder makeTabStr(int level) {
        StringBuilder tab = new StringBuilder();
        for (int i = 0; i < level; i++) {
            tab.append("\t");
        }
        return tab;
    }


}
