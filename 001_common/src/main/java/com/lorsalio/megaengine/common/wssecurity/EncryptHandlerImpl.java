/*
 * Builds WS-Security content for an outgoing SOAP message: it encrypts body data and attachments
 * with one session symmetric key, then assembles a Security header. The header holds a timestamp,
 * this server's certificate, the session key wrapped for the receiver with a list of the encrypted
 * parts, and an XML signature over the timestamp. The session key is made in the constructor and
 * shared by every encryption on the instance. The counter referenceKeySeq links each EncryptedData
 * Id ("enc1", "enc2", ...) to the DataReference list emitted later, so body content must go
 * through doEncrypt before createSecurityHeader is called. createSecurityHeader runs
 * createSecurity, which also encrypts attachments in place, and then createSignature, which reuses
 * the signatureSeq value createSecurity set for the Timestamp Id.
 */
package com.lorsalio.megaengine.common.wssecurity;

import com.lorsalio.megaengine.common.logger.AbstractLoggerHandler;
import com.lorsalio.megaengine.util.cipher.CipherUtil;
import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.pki.PkiUtil;
import com.lorsalio.megaengine.util.pki.PublicKeyManager;
import com.lorsalio.megaengine.util.xml.XomUtil;
import com.mobicware.core.util.stream.StreamUtil;
import com.mobicware.core.xom.extensible.ElementExtension;
import com.mobicware.process.runtime.variable.Attachment;
import com.mobicware.ws.security.BinarySecurityToken;
import com.mobicware.ws.security.CanonicalizationMethod;
import com.mobicware.ws.security.CipherData;
import com.mobicware.ws.security.CipherValue;
import com.mobicware.ws.security.DataReference;
import com.mobicware.ws.security.DigestMethod;
import com.mobicware.ws.security.DigestValue;
import com.mobicware.ws.security.EncryptedData;
import com.mobicware.ws.security.EncryptedKey;
import com.mobicware.ws.security.EncryptionMethod;
import com.mobicware.ws.security.KeyInfo;
import com.mobicware.ws.security.Reference;
import com.mobicware.ws.security.ReferenceList;
import com.mobicware.ws.security.Security;
import com.mobicware.ws.security.SecurityTokenReference;
import com.mobicware.ws.security.Signature;
import com.mobicware.ws.security.SignatureMethod;
import com.mobicware.ws.security.SignedInfo;
import com.mobicware.ws.security.Timestamp;
import com.mobicware.ws.security.Transforms;

import java.io.InputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.codec.binary.Base64;

public class EncryptHandlerImpl extends AbstractLoggerHandler implements EncryptHandler {
    
    
    /**
     * Id given to the BinarySecurityToken; both KeyInfo blocks point to it as "#X509Token", so the
     * token Id and those references must change together.
     */
    private static final String X509_TOKEN_ID = "X509Token";

    /**
     * Receiver's public key; getEncodedSymmetricKeyByRSA wraps the session key with it for the
     * EncryptedKey element.
     */
    PublicKey targetPublicKey;
   
    /**
     * Signing key for createSignature, taken from the PublicKeyManager singleton in the
     * constructor; createSecurityHeader refuses to run while it is null.
     */
    PrivateKey myPrivateKey;
    
    /**
     * Session key shared by every doEncrypt and doEncryptForAttach call on this instance; the
     * header's EncryptedKey carries only this one key, so replacing it after data was encrypted
     * leaves the header describing a different key than that data used.
     */
    byte[] symmetricKey = null;

    /**
     * Counts encrypted parts: doEncrypt and the attachment loop in createSecurity each take the
     * next value as an "enc" Id, and createSecurity reads the current value to list body parts;
     * two doEncrypt calls give enc1 and enc2.
     */
    AtomicInteger referenceKeySeq = new AtomicInteger(0);

    /**
     * Incremented once per header in createSecurity for the Timestamp Id; createSignature reads
     * the same value back for its Reference URI, so the two must run back to back with no other
     * header built between them on this instance.
     */
    AtomicInteger signatureSeq = new AtomicInteger(0);

    /**
     * Cipher choice as {name String, key length Integer}, e.g. {"AES", 256}; null means the AES
     * literals used throughout the class.
     */
    Object[] algorithm = null;

    /**
     * 
     * @param targetPublicKey 암호화 대상의 공개키
     * @param privateKey 자신의 개인키 (사용되지 않음, PublicKeyManager의 개인키를 사용)
     * @param algorithm 사용할 암호 알고리즘
     */
    public EncryptHandlerImpl(PublicKey targetPublicKey, PrivateKey privateKey, Object[] algorithm) {
        this.targetPublicKey = targetPublicKey;

        myPrivateKey = PublicKeyManager.getInstance().getPrivateKey();

        // With an array the key is made from its length and name, e.g. {"SEED", 128}; without one
        // only the key is set up as AES and the field stays null, so later methods fall back to
        // their AES literals.
        if (algorithm != null) {
            makeSymmetricKey((Integer) algorithm[1], (String) algorithm[0]);

            this.algorithm = algorithm;
        } else {
            makeSymmetricKey(SYMMETRIC_KEY_LENGTH_128, "AES");
        }
    }

    /**
     * 
     * @param inputStream 암호화 시켜야 할 데이터를 입력 받음
     * @return 암호화 된 정보
     */
    @Override
    public EncryptedData doEncrypt(InputStream inputStream) throws RuntimeException {
        // Wraps the stream's bytes in an xenc:EncryptedData whose CipherValue holds the
        // CipherUtil.encrypt output made with the session key in CBC mode. Each call takes a new
        // Id, and only calls made before createSecurityHeader get listed in that header's
        // ReferenceList.
        EncryptedData encryptedData = new EncryptedData();

        encryptedData.setPrefix("xenc");
        encryptedData.setAttribute("xmlns:wsu",
                "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
        // wsu:Id becomes "enc" plus the next counter value; the first call on an instance gives
        // "enc1", matching the "#enc1" DataReference createSecurity emits.
        encryptedData.setAttribute("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd",
                "wsu", "Id", "enc" + referenceKeySeq.incrementAndGet());

        EncryptionMethod ecryptionMethod = new EncryptionMethod();

        ecryptionMethod.setPrefix("xenc");
        // The Algorithm URL must name the same cipher used for the CipherValue below, so both this
        // branch and the encrypt call key off the same algorithm field.
        if (algorithm != null) {
            String algorithmURL = findAlgorithmURL(algorithm);
            ecryptionMethod.setAttribute("Algorithm", algorithmURL);
        } else {
            ecryptionMethod.setAttribute("Algorithm", "http://www.w3.org/2001/04/xmlenc#aes128-cbc");
        }

        ecryptionMethod.setAttribute("Type", "http://www.w3.org/2001/04/xmlenc#Element");

        encryptedData.addChildElementExtensible(ecryptionMethod);

        CipherData cipherData = new CipherData();
        cipherData.setPrefix("xenc");
        encryptedData.addChildElementExtensible(cipherData);

        CipherValue cipherValue = new CipherValue();
        cipherValue.setPrefix("xenc");
        cipherData.addChildElementExtensible(cipherValue);

        // The constructor already sets the key, so this runs only if the field is still null, and
        // then makes an AES key of the SYMMETRIC_KEY_LENGTH_128 length.
        if (symmetricKey == null) {
            makeSymmetricKey(SYMMETRIC_KEY_LENGTH_128, "AES");
        }

        try {
            // The whole stream is read into memory before encrypting.
            byte[] plainMessage = StreamUtil.toBytes(inputStream);

            if (Log.isFineEnabled(getLogger())) {
                Log.fine(getLogger(), getClass(), "Plain Msg [" + new String() + "]");
            }

            byte[] cipherKeyValue = null;

            if (algorithm != null) {
                cipherKeyValue = CipherUtil.encrypt(plainMessage, symmetricKey, (String) algorithm[0],
                        "CBC", true);
            } else {
                cipherKeyValue = CipherUtil.encrypt(plainMessage, symmetricKey, "AES", "CBC", true);
            }

            if (Log.isFineEnabled(getLogger())) {
                Log.fine(getLogger(), getClass(), "Encrypt Msg [" + new String(cipherKeyValue) + "]");
            }

            // The ciphertext bytes become text with the platform default charset, so the
            // CipherValue holds exactly what CipherUtil.encrypt produced only when that output is
            // text such as Base64.
            cipherValue.setText(new String(cipherKeyValue));
        } catch (Exception e) {
            // Any failure, including reading the stream, surfaces as SecurityRuntimeException.
            throw new SecurityRuntimeException(e);
        }

        return encryptedData;
    }

    /**
     * @param attachment 암호화 시켜야 할 첨부파일을 입력 받음
     * @return 첨부파일을 참조하는 EncryptedData
     */
    @Override
    public EncryptedData doEncryptForAttach(Attachment attachment) throws RuntimeException {
        // Builds the EncryptedData for one attachment and encrypts its content in place. The
        // attachment must carry an "encryptedDataId" property, set by createSecurity, and a
        // "Content-ID" property, which is used below with no null check.
        EncryptedData encryptedData = new EncryptedData();
        encryptedData.setPrefix("xenc");
        encryptedData.setAttribute("xmlns:wsu",
                "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");

        // This Id must equal the DataReference URI without its "#"; createSecurity sets both from
        // the same string.
        String ecryptedDataId = attachment.getProperty("encryptedDataId");

        encryptedData.setAttribute("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd",
                "wsu", "Id", ecryptedDataId);
        // The Attachment-Content-Only type marks that only the attachment body is encrypted, not
        // its MIME headers.
        encryptedData.setAttribute("Type",
                "http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Content-Only");

        // MimeType is copied only when a Content-Type exists, so the receiver can restore the
        // original type after decrypting.
        if (attachment.getProperty("Content-Type") != null) {
            encryptedData.setAttribute("MimeType", attachment.getProperty("Content-Type"));
        }

        EncryptionMethod ecryptionMethod = new EncryptionMethod();
        ecryptionMethod.setPrefix("xenc");

        if (algorithm != null) {
            ecryptionMethod.setAttribute("Algorithm", findAlgorithmURL(algorithm));
        } else {
            ecryptionMethod.setAttribute("Algorithm", "http://www.w3.org/2001/04/xmlenc#aes128-cbc");
        }

        encryptedData.addChildElementExtensible(ecryptionMethod);

        CipherData cipherData = new CipherData();
        cipherData.setPrefix("xenc");
        encryptedData.addChildElementExtensible(cipherData);

        String contentId = attachment.getProperty("Content-ID");
        ElementExtension cipherReference = new ElementExtension("CipherReference");

        cipherReference.setNamespaceURI("http://www.w3.org/2001/04/xmlenc#");
        cipherReference.setPrefix("xenc");

        // Angle brackets are stripped because a cid: URI uses the bare id; e.g. "<part1@host>"
        // becomes "cid:part1@host".
        contentId = contentId.replaceAll("<", "").replaceAll(">", "");
        cipherReference.setAttribute("URI", "cid:" + contentId);

        cipherData.addChildElementExtensible(cipherReference);

        Transforms cipherTransforms = new Transforms();
        cipherTransforms.setPrefix("xenc");

        cipherReference.addChildElementExtensible(cipherTransforms);

        ElementExtension transform = new ElementExtension("Transform");
        transform.setNamespaceURI("http://www.w3.org/2000/09/xmldsig#");
        transform.setPrefix("ds");

        cipherTransforms.addChildElementExtensible(transform);
        // This transform tells the receiver that the attachment body itself now holds the
        // ciphertext, which the step below makes true.
        transform.setAttribute("Algorithm",
                "http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Ciphertext-Transform");

        // 첨부 내용은 암호문(Base64)으로 바꾼다 (Attachment-Ciphertext-Transform).
        try {
            // Uses the same session key and the same algorithm name as doEncrypt, so the one
            // EncryptedKey in the header covers attachments and body alike.
            attachment.setInputStream(new java.io.ByteArrayInputStream(CipherUtil.encrypt(StreamUtil.toBytes(attachment.getInputStream()),
                    symmetricKey, algorithm != null ? (String) algorithm[0] : "AES", "CBC", true)));
        } catch (Exception e) {
            throw new SecurityRuntimeException(e);
        }
        return encryptedData;
    }

    /**
     * 세션위한 대칭키 생성
     * 
     * @param keyLength 생성할 키 길이
     * @param algorithm 사용할 암호 알고리즘
     */
    public void makeSymmetricKey(int keyLength, String algorithm) {
        try {
            // Replaces the session key; data already encrypted used the old key, which
            // getEncodedSymmetricKeyByRSA no longer returns.
            symmetricKey = CipherUtil.generateKey(keyLength, algorithm);
        } catch (Exception e) {
            throw new SecurityRuntimeException(e);
        }
    }

    /**
     * @return 대칭키
     */
    public byte[] getSymmetricKey() {
        return symmetricKey;
    }

    /**
     * @return 암호화된 Base64키를 반환한다. 대칭키가 없으면 null
     * @throws SecurityRuntimeException
     */
    public String getEncodedSymmetricKeyByRSA() {
        // With no key this returns null, and createSecurity passes the result straight into the
        // EncryptedKey's CipherValue.
        if (symmetricKey != null) {
            try {
                // The session key is encrypted with the receiver's public key through PkiUtil and
                // Base64-encoded, to go with the rsa-1_5 method the EncryptedKey declares.
                return new String(Base64.encodeBase64((PkiUtil.encrypt(symmetricKey, targetPublicKey))));
            } catch (Exception e) {
                throw new SecurityRuntimeException(e);
            }
        }

        return null;
    }

    /**
     * Current counter value, which is also the highest body Id handed out so far, since Ids start
     * at enc1 and rise by one.
     */
    public int getDataReferenceSeq() {
        return referenceKeySeq.get();
    }

    /**
     * @return security
     */
    @Override
    public Security createSecurityHeader(Iterator<Attachment> attachFiles) {
        // Checks the signing key before anything is built, then fills the header and signs it,
        // wrapping any failure in SecurityRuntimeException. createSecurity must run first: it
        // bumps signatureSeq and returns the canonical timestamp bytes that createSignature
        // digests.
        if (myPrivateKey == null) {
            throw new SecurityException("My Server PrivateKey is Empty Error !!!");
        }

        Security securityHeaer = new Security();
        securityHeaer.setPrefix("wsse");

        byte[] timestampDigetstValue;

        try {
            timestampDigetstValue = createSecurity(securityHeaer, attachFiles);
            createSignature(securityHeaer, timestampDigetstValue);
        } catch (Exception e) {
            throw new SecurityRuntimeException(e);
        }

        return securityHeaer;
    }

    /**
     * Appends to the header in this order a Timestamp, the BinarySecurityToken with this server's
     * certificate, an EncryptedKey holding the wrapped session key and a ReferenceList, and one
     * EncryptedData per attachment. Returns the exclusive-canonicalized Timestamp bytes for
     * createSignature.
     */
    byte[] createSecurity(final Security securityHeaer, Iterator<Attachment> attachFiles) {
        try {
            // //
            // Timestamp Part
            // //
            Timestamp timestamp = new Timestamp();

            timestamp.setPrefix("wsu");
            timestamp.setAttribute("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd",
                    "Id", "sig" + signatureSeq.incrementAndGet());

            securityHeaer.addChildElementExtensible(timestamp);

            ElementExtension created = new ElementExtension("Created");
            created.setPrefix("wsu");
            created.setNamespaceURI("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");

            // Created holds the current time in ISO-8601 form, with the zone written as an offset
            // by the XXX pattern.
            created.setText(DateUtil.getDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX"));

            timestamp.addChildElementExtensible(created);

            // Canonicalized right after Created is added; the Timestamp is not changed afterwards,
            // so these bytes match what ends up in the header.
            byte[] timestampDigetstValue = PkiUtil.makeCanonicalizer(XomUtil.toByteArray(timestamp),
                    "http://www.w3.org/2001/10/xml-exc-c14n#");

            // //
            // BinarySecurityToken Part
            // //
            BinarySecurityToken binarySecurity = new BinarySecurityToken();
            binarySecurity.setPrefix("wsse");
            binarySecurity.setAttribute("xmlns:wsu",
                    "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");

            binarySecurity.setAttribute("ValueType",
                    "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#X509v3");
            binarySecurity.setAttribute("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd",
                    "Id", EncryptHandlerImpl.X509_TOKEN_ID);
            binarySecurity.setAttribute("EncodingType",
                    "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary");

            // The certificate text from PublicKeyManager goes in as given, declared as
            // Base64Binary X.509 v3.
            binarySecurity.setText(PublicKeyManager.getInstance().getMyCertificate());

            securityHeaer.addChildElementExtensible(binarySecurity);

            // //
            // EncryptedKey Part
            // //
            EncryptedKey encryptedKey = new EncryptedKey();
            encryptedKey.setPrefix("xenc");

            securityHeaer.addChildElementExtensible(encryptedKey);

            // //
            // EncryptionMethod Part
            // //
            EncryptionMethod encryptionMethod = new EncryptionMethod();

            encryptionMethod.setPrefix("xenc");
            encryptionMethod.setAttribute("Algorithm", "http://www.w3.org/2001/04/xmlenc#rsa-1_5");

            encryptedKey.addChildElementExtensible(encryptionMethod);

            // //
            // KeyInfo Part
            // //
            KeyInfo keyInfo = new KeyInfo();
            keyInfo.setNamespaceURI("http://www.w3.org/2000/09/xmldsig#");
            keyInfo.setPrefix("ds");

            encryptedKey.addChildElementExtensible(keyInfo);

            // //
            // SecurityTokenReference Part
            // //
            SecurityTokenReference securityTokenReference = new SecurityTokenReference();
            securityTokenReference.setPrefix("wsse");

            keyInfo.addChildElementExtensible(securityTokenReference);

            // //
            // Reference Part
            // //
            ElementExtension wsseReference = new ElementExtension("Reference");

            wsseReference.setNamespaceURI("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
            wsseReference.setPrefix("wsse");
            wsseReference.setAttribute("URI", "#" + EncryptHandlerImpl.X509_TOKEN_ID);

            securityTokenReference.addChildElementExtensible(wsseReference);

            // //
            // CipherData Part
            // //
            CipherData cipherData = new CipherData();
            cipherData.setPrefix("xenc");

            encryptedKey.addChildElementExtensible(cipherData);

            CipherValue cipherValue = new CipherValue();

            cipherValue.setPrefix("xenc");

            // CipherValue takes the RSA-wrapped, Base64-encoded session key.
            cipherValue.setText(getEncodedSymmetricKeyByRSA());

            cipherData.addChildElementExtensible(cipherValue);

            // //
            // ReferenceList Part
            // //
            ReferenceList referenceList = new ReferenceList();
            referenceList.setPrefix("xenc");

            // //
            // DataReference Part
            // //
            int encSeq = getDataReferenceSeq();

            for (int i = 1; i <= encSeq; i++) {
                DataReference dataReference = new DataReference();

                dataReference.setPrefix("xenc");
                dataReference.setAttribute("URI", "#enc" + i);

                referenceList.addChildElementExtensible(dataReference);
            }

            // Attachments continue the same counter, so with two body parts one attachment gets
            // "enc3"; the Id is stored on the attachment before doEncryptForAttach reads it back.
            if (attachFiles != null) {
                while (attachFiles.hasNext()) {
                    Attachment attachment = attachFiles.next();

                    DataReference dataReference = new DataReference();

                    dataReference.setPrefix("xenc");

                    String encryptedDataId = "enc" + referenceKeySeq.incrementAndGet();

                    dataReference.setAttribute("URI", "#" + encryptedDataId);

                    attachment.setProperty("encryptedDataId", encryptedDataId);

                    referenceList.addChildElementExtensible(dataReference);

                    EncryptedData attachEncData = doEncryptForAttach(attachment);

                    // Each attachment's EncryptedData goes into the header itself, after the
                    // EncryptedKey.
                    if (attachEncData != null) {
                        securityHeaer.addChildElementExtensible(attachEncData);
                    }
                }
            }

            // The ReferenceList is attached only after the loop, once it holds both body and
            // attachment DataReferences.
            encryptedKey.addChildElementExtensible(referenceList);

            return timestampDigetstValue;
        } catch (Exception ex) {
            throw new SecurityRuntimeException(ex);
        }
    }

    /**
     * Builds a ds:Signature over the Timestamp: DigestValue is Base64 of the SHA1 of the canonical
     * timestamp bytes, and SignatureValue comes from PkiUtil.makeSignature over the SHA1 of the
     * canonical SignedInfo, using myPrivateKey. Its KeyInfo points the receiver at the same
     * certificate token.
     */
    void createSignature(final Security securityHeaer, byte[] timestampDigetstValue) {
        try {
            // //
            // Signature Part
            // //
            Signature signature = new Signature();
            signature.setPrefix("ds");
            signature.setAttribute("xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
            
            securityHeaer.addChildElementExtensible(signature);

            // //
            // SignedInfo Part
            // //
            SignedInfo signedInfo = new SignedInfo();
            // SignedInfo is canonicalized on its own, before it joins the Signature, so it
            // declares the ds namespace itself.
            signedInfo.setAttribute("xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");

            // //
            // CanonicalizationMethod Part
            // //
            CanonicalizationMethod canonicalizationMethod = new CanonicalizationMethod();
            canonicalizationMethod.setNamespaceURI("http://www.w3.org/2000/09/xmldsig#");
            canonicalizationMethod.setPrefix("ds");
            canonicalizationMethod.setAttribute("Algorithm", "http://www.w3.org/2001/10/xml-exc-c14n#");

            signedInfo.addChildElementExtensible(canonicalizationMethod);

            // //
            // SignatureMethod Part
            // //
            SignatureMethod signatureMethod = new SignatureMethod();
            signatureMethod.setNamespaceURI("http://www.w3.org/2000/09/xmldsig#");
            signatureMethod.setPrefix("ds");
            signatureMethod.setAttribute("Algorithm", "http://www.w3.org/2000/09/xmldsig#rsa-sha1");

            signedInfo.addChildElementExtensible(signatureMethod);

            // //
            // Reference Part
            // //
            Reference reference = new Reference();
            reference.setNamespaceURI("http://www.w3.org/2000/09/xmldsig#");
            reference.setPrefix("ds");
            // Same value createSecurity used for the Timestamp Id, e.g. "sig1" for the first
            // header, so this Reference points at that Timestamp.
            reference.setAttribute("URI", "#sig" + signatureSeq.intValue());

            signedInfo.addChildElementExtensible(reference);

            // //
            // Transforms Part
            // //
            Transforms transforms = new Transforms();
            transforms.setNamespaceURI("http://www.w3.org/2000/09/xmldsig#");
            transforms.setPrefix("ds");

            reference.addChildElementExtensible(transforms);

            // //
            // Transform Part
            // //
            ElementExtension transform = new ElementExtension("Transform");
            transform.setNamespaceURI("http://www.w3.org/2000/09/xmldsig#");
            transform.setPrefix("ds");
            transform.setAttribute("Algorithm", "http://www.w3.org/2001/10/xml-exc-c14n#");

            transforms.addChildElementExtensible(transform);

            // //
            // DigestMethod Part
            // //
            DigestMethod digestMethod = new DigestMethod();
            digestMethod.setNamespaceURI("http://www.w3.org/2000/09/xmldsig#");
            digestMethod.setPrefix("ds");
            digestMethod.setAttribute("Algorithm", "http://www.w3.org/2000/09/xmldsig#sha1");

            reference.addChildElementExtensible(digestMethod);

            // //
            // DigestValue Part
            // //
            DigestValue digestValue = new DigestValue();
            digestValue.setNamespaceURI("http://www.w3.org/2000/09/xmldsig#");
            digestValue.setPrefix("ds");
            // The digest covers the canonical bytes from createSecurity, the same exclusive c14n
            // form the Transform above declares.
            digestValue.setText(new String(Base64.encodeBase64((PkiUtil.makeMessageDigest("SHA1",
                    timestampDigetstValue)))));

            reference.addChildElementExtensible(digestValue);

            // SignedInfo must be complete here; anything added to it after this step is not
            // covered by the SignatureValue.
            byte[] signedInfoCanonicalization = PkiUtil.makeCanonicalizer(XomUtil.toByteArray(signedInfo),
                    "http://www.w3.org/2001/10/xml-exc-c14n#");

            // //
            // SignatureValue Part
            // //
            byte[] digestSignature = PkiUtil.makeMessageDigest("SHA1", signedInfoCanonicalization);
            // The SHA1 digest of SignedInfo, not its raw bytes, is what gets passed to
            // makeSignature.
            byte[] _signatureTextValue = PkiUtil.makeSignature(myPrivateKey, digestSignature);
           
            ElementExtension signatureValue = new ElementExtension("SignatureValue");
            signatureValue.setNamespaceURI("http://www.w3.org/2000/09/xmldsig#");
            signatureValue.setPrefix("ds");
            signatureValue.setText(new String(Base64.encodeBase64((_signatureTextValue))));

            // SignedInfo and SignatureValue are attached only now, after signing, in that order.
            signature.addChildElementExtensible(signedInfo);
            signature.addChildElementExtensible(signatureValue);

            // //
            // KeyInfo Part
            // //
            KeyInfo keyInfo = new KeyInfo();
            keyInfo.setNamespaceURI("http://www.w3.org/2000/09/xmldsig#");
            keyInfo.setPrefix("ds");

            signature.addChildElementExtensible(keyInfo);

            // //
            // SecurityTokenReference Part
            // //
            SecurityTokenReference securityTokenReference = new SecurityTokenReference();
            securityTokenReference.setPrefix("wsse");

            keyInfo.addChildElementExtensible(securityTokenReference);

            // //
            // Reference Part
            // //
            ElementExtension wsseReference = new ElementExtension("Reference");

            wsseReference.setNamespaceURI("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
            wsseReference.setPrefix("wsse");
            wsseReference.setAttribute("URI", "#" + EncryptHandlerImpl.X509_TOKEN_ID);

            securityTokenReference.addChildElementExtensible(wsseReference);
        } catch (Exception ex) {
            throw new SecurityRuntimeException(ex);
        }
    }

    /**
     * Maps {name, length} to the Algorithm URL for EncryptionMethod. AES gets its own URL for 128,
     * 192 and 256 and falls back to aes128-cbc otherwise, e.g. {"AES", 512}; SEED gives "seed256"
     * for 256 and "seed128" for anything else; DESede ignores the length; other names give null. A
     * null array gives "seed128", but the encrypt methods only call this with a non-null array.
     */
    public String findAlgorithmURL(Object[] algorithm) {
        if (algorithm == null) {
            return "seed128";
        }

        // algorithm[0] must be non-null, and for AES and SEED algorithm[1] must be an Integer,
        // since the switch casts and unboxes it.
        if (algorithm[0].equals("AES")) {
            switch ((Integer) algorithm[1]) {
                case 128:
                    return "http://www.w3.org/2001/04/xmlenc#aes128-cbc";

                case 192:
                    return "http://www.w3.org/2001/04/xmlenc#aes192-cbc";

                case 256:
                    return "http://www.w3.org/2001/04/xmlenc#aes256-cbc";

                default:
                    return "http://www.w3.org/2001/04/xmlenc#aes128-cbc";
            }
        } else if (algorithm[0].equals("SEED")) {
            switch ((Integer) algorithm[1]) {
                case 128:
                    return "seed128";
                    
                case 256:
                    return "seed256";
                    
                default:
                    return "seed128";
            }
        } else if (algorithm[0].equals("DESede")) {
            return TRIPLEDES_CBC_ALGORITHM_URL;
        }

        return null;
    }
}
