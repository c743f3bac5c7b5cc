/*
 * Stand-in for the engine core's web-services XOM registration (not served by any registry):
 * binds the ws.* element classes to their standard QNames in XOMBuilder, so that parsed
 * WS-Security, SOAP, WS-Addressing, WS-Coordination, WS-AT and WSDL 1.1 elements become them.
 */
package com.mobicware.ws;

import javax.xml.namespace.QName;

import com.mobicware.core.xom.builder.XOMBuilder;
import com.mobicware.core.xom.extensible.ElementExtensible;

public class WSXomRegister {

    static final Class<?>[] ELEMENT_CLASSES = {
        com.mobicware.ws.security.Security.class, com.mobicware.ws.security.Security1_1.class,
        com.mobicware.ws.security.BinarySecurityToken.class, com.mobicware.ws.security.SecurityTokenReference.class,
        com.mobicware.ws.security.KeyIdentifier.class, com.mobicware.ws.security.Timestamp.class,
        com.mobicware.ws.security.EncryptedKey.class, com.mobicware.ws.security.EncryptedData.class,
        com.mobicware.ws.security.EncryptionMethod.class, com.mobicware.ws.security.CipherData.class,
        com.mobicware.ws.security.CipherValue.class, com.mobicware.ws.security.ReferenceList.class,
        com.mobicware.ws.security.DataReference.class, com.mobicware.ws.security.Transforms.class,
        com.mobicware.ws.security.KeyInfo.class, com.mobicware.ws.security.Signature.class,
        com.mobicware.ws.security.SignedInfo.class, com.mobicware.ws.security.SignatureMethod.class,
        com.mobicware.ws.security.CanonicalizationMethod.class, com.mobicware.ws.security.Reference.class,
        com.mobicware.ws.security.DigestMethod.class, com.mobicware.ws.security.DigestValue.class,
        com.mobicware.ws.soap.Envelope.class, com.mobicware.ws.soap.Header.class,
        com.mobicware.ws.addr.EndpointReference.class,
        com.mobicware.ws.coor.CoordinationContext.class, com.mobicware.ws.coor.CreateCoordinationContextResponse.class,
        com.mobicware.ws.coor.Register.class, com.mobicware.ws.coor.RegisterResponse.class,
        com.mobicware.ws.at.Prepare.class, com.mobicware.ws.at.Prepared.class, com.mobicware.ws.at.Commit.class,
        com.mobicware.ws.at.Committed.class, com.mobicware.ws.at.Rollback.class, com.mobicware.ws.at.Aborted.class,
        com.mobicware.ws.at.ReadOnly.class,
        com.mobicware.ws.wsdl11.Definitions.class, com.mobicware.ws.wsdl11.Types.class,
        com.mobicware.ws.wsdl11.Message.class, com.mobicware.ws.wsdl11.Part.class,
        com.mobicware.ws.wsdl11.PortType.class, com.mobicware.ws.wsdl11.Binding.class,
        com.mobicware.ws.wsdl11.Service.class, com.mobicware.ws.wsdl11.Port.class,
    };

    /** Each class's QName is the one its no-argument constructor gives. */
    public static void register() {
        for (Class<?> type : ELEMENT_CLASSES) {
            try {
                ElementExtensible element = (ElementExtensible) type.getDeclaredConstructor().newInstance();
                XOMBuilder.addClassInfo(element.getQName(), type.getName());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // Transforms stands under a signature reference (ds) as well as under xenc
        XOMBuilder.addClassInfo(new QName("http://www.w3.org/2000/09/xmldsig#", "Transforms"),
                com.mobicware.ws.security.Transforms.class.getName());
        // Reference stands under a SecurityTokenReference (wsse) as well as under SignedInfo (ds)
        XOMBuilder.addClassInfo(new QName("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Reference"),
                com.mobicware.ws.security.Reference.class.getName());
    }
}
