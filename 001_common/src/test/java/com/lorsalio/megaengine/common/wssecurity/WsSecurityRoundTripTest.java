/*
 * Round-trips WS-Security data through EncryptHandlerImpl and the header event handlers.
 * registerKeyPair makes a fresh RSA pair with keytool, stores the private key in salted PBE form
 * with PublicKeyManager, and makes it the local key. Most tests serialise the Security header and
 * EncryptedData to bytes and rebuild them with XOMBuilder, so the handlers read parsed XML. A
 * handler's onEvent takes the header first, and only then does its decrypt handler open the body
 * and attachments. Other cases cover a 1.1-namespace header, a changed digest, an unmatched
 * certificate, triple DES, an unlisted algorithm, a missing attachment Type, element order in the
 * header, and EncryptTransform.
 */
package com.lorsalio.megaengine.common.wssecurity;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorsalio.megaengine.util.pki.PublicKeyManager;
import com.lorsalio.megaengine.util.xml.XomUtil;
import com.mobicware.core.event.Event;
import com.mobicware.core.util.stream.StreamUtil;
import com.mobicware.core.xom.builder.XOMBuilder;
import com.mobicware.process.runtime.variable.Attachment;
import com.mobicware.ws.WSXomRegister;
import com.mobicware.ws.security.EncryptedData;
import com.mobicware.ws.security.Security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** EncryptHandlerImpl writes a Security header and EncryptedData; the event handlers read them back. */
class WsSecurityRoundTripTest {

	/**
	 * JUnit gives each test a new empty directory, so keytool can create the keystore file at a
	 * free path.
	 */
	@TempDir
	Path dir;

	void registerKeyPair() throws Exception {
		// The PBE cipher below asks for this provider by name. Adding it again in later tests
		// changes nothing, because a provider already installed is not added twice.
		java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		File ks = dir.resolve("me.p12").toFile();
		// Runs the JDK's keytool as a separate process to create a 2048-bit RSA pair with a
		// self-signed certificate, valid for two days, in a PKCS12 file.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "me",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=me", "-storetype", "PKCS12", "-keystore", ks.getPath(),
				"-storepass", "secret", "-keypass", "secret", "-validity", "2").inheritIO().start();
		// Waits for keytool to exit so that the keystore file exists before it is loaded.
		p.waitFor();
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(ks), "secret".toCharArray());
		Certificate cert = store.getCertificate("me");
		PrivateKey key = (PrivateKey) store.getKey("me", "secret".toCharArray());
		// The stored form is the 8-byte random salt followed by the PBE ciphertext of the encoded
		// private key, made with 1000 iterations. For example, 1200 bytes of ciphertext become
		// 1208 stored bytes.
		byte[] salt = new byte[8];
		new SecureRandom().nextBytes(salt);
		Cipher pbe = Cipher.getInstance("PBEWithSHA1AndDES", "BC");
		pbe.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWithSHA1AndDES", "BC").generateSecret(new PBEKeySpec("pw".toCharArray())),
				new PBEParameterSpec(salt, 1000));
		byte[] enc = pbe.doFinal(key.getEncoded());
		// copyOf pads the salt with zeros to the full length, and arraycopy then fills every byte
		// from index 8 onward with the ciphertext.
		byte[] stored = Arrays.copyOf(salt, 8 + enc.length);
		System.arraycopy(enc, 0, stored, 8, enc.length);
		// The certificate is passed as Base64 text of its encoded form, together with the salted
		// private key and the password used to encrypt it.
		PublicKeyManager.getInstance().registPublicKeys("me", Base64.getEncoder().encodeToString(cert.getEncoded()), stored, "pw", null, null, null, "PKI");
		PublicKeyManager.getInstance().registMyKeyId("me");
		WSXomRegister.register();
	}

	@Test
	void encryptedBodyAndAttachmentReadBackAndTamperedDigestRejected() throws Exception {
		registerKeyPair();
		byte[] body = "<order><id>7</id></order>".getBytes("UTF-8");
		byte[] file = "attached file bytes".getBytes("UTF-8");
		// Encrypts for the public key just registered as the local key, so this test's own
		// handlers can open the result.
		EncryptHandlerImpl enc = new EncryptHandlerImpl(PublicKeyManager.getInstance().getMyPublcKey(), null, null);
		EncryptedData data = enc.doEncrypt(new ByteArrayInputStream(body));
		Attachment attachment = new Attachment("a.txt", new ByteArrayInputStream(file));
		attachment.setProperty("Content-ID", "<a.txt>");
		Security header = enc.createSecurityHeader(Arrays.asList(attachment).iterator());

		// Serialising and rebuilding means the handler reads parsed XML rather than the objects
		// EncryptHandlerImpl built.
		Security parsed = (Security) XOMBuilder.buildXom(new ByteArrayInputStream(XomUtil.toByteArray(header)));
		EncryptedData parsedData = (EncryptedData) XOMBuilder.buildXom(new ByteArrayInputStream(XomUtil.toByteArray(data)));
		SecurityEventHandler handler = new SecurityEventHandler();
		// The header reaches the handler only through the event's headerElement value, and onEvent
		// must run before getDecryptHandler is used.
		handler.onEvent(event(parsed));
		assertArrayEquals(body, StreamUtil.toBytes(handler.getDecryptHandler().doDecrypt(parsedData)));
		// Decrypts the same Attachment object in place, after which its stream yields the original
		// bytes again.
		handler.getDecryptHandler().doDecryptForAttachments(Arrays.asList(attachment).iterator());
		assertArrayEquals(file, StreamUtil.toBytes(attachment.getInputStream()));

		// Moves the Security element into the 1.1 secext namespace under a new prefix, so
		// Security1_1EventHandler gets a header with the same content. The body is still decrypted
		// from the unchanged parsedData.
		String xml11 = new String(XomUtil.toByteArray(header), "UTF-8").replaceFirst("<wsse:Security",
				"<s11:Security xmlns:s11=\"http://docs.oasis-open.org/wss/oasis-wss-wssecurity-secext-1.1.xsd\"").replace("</wsse:Security>", "</s11:Security>");
		Security1_1EventHandler handler11 = new Security1_1EventHandler();
		handler11.onEvent(event(XOMBuilder.buildXom(new ByteArrayInputStream(xml11.getBytes("UTF-8")))));
		assertArrayEquals(body, StreamUtil.toBytes(handler11.getDecryptHandler().doDecrypt(parsedData)));

		// Replaces the text of the first DigestValue with AAAA, so onEvent must reject the header
		// with SecurityRuntimeException.
		String tampered = new String(XomUtil.toByteArray(header), "UTF-8").replaceFirst("DigestValue>[^<]+<", "DigestValue>AAAA<");
		Security bad = (Security) XOMBuilder.buildXom(new ByteArrayInputStream(tampered.getBytes("UTF-8")));
		assertThrows(SecurityRuntimeException.class, () -> new SecurityEventHandler().onEvent(event(bad)));
	}

	@Test
	void certificateThatNoRegisteredKeyMatchesIsRefused() throws Exception {
		registerKeyPair();
		Security header = new EncryptHandlerImpl(PublicKeyManager.getInstance().getMyPublcKey(), null, null)
				.createSecurityHeader(Collections.<Attachment>emptyIterator());
		Security parsed = (Security) XOMBuilder.buildXom(new ByteArrayInputStream(XomUtil.toByteArray(header)));
		// a new pair replaces the one that signed the header
		Files.delete(dir.resolve("me.p12"));
		// Keytool writes a new pair at the freed path under the same alias. That pair becomes the
		// registered key, and the parsed header's certificate no longer matches it.
		registerKeyPair();
		assertEquals("Untrusted BinarySecurityToken", assertThrows(SecurityRuntimeException.class,
				() -> new SecurityEventHandler().onEvent(event(parsed))).getMessage());
	}

	@Test
	void tripleDesBodyReadsBack() throws Exception {
		registerKeyPair();
		byte[] body = "<order><id>7</id></order>".getBytes("UTF-8");
		// The third argument selects triple DES with a 192-bit key instead of the default. The
		// next test's replacement shows the default is AES-128 in CBC mode.
		EncryptHandlerImpl enc = new EncryptHandlerImpl(PublicKeyManager.getInstance().getMyPublcKey(), null, new Object[] {"DESede", 192});
		EncryptedData parsedData = (EncryptedData) XOMBuilder.buildXom(new ByteArrayInputStream(XomUtil.toByteArray(enc.doEncrypt(new ByteArrayInputStream(body)))));
		SecurityEventHandler handler = new SecurityEventHandler();
		handler.onEvent(event(XOMBuilder.buildXom(new ByteArrayInputStream(XomUtil.toByteArray(enc.createSecurityHeader(Collections.<Attachment>emptyIterator()))))));
		assertArrayEquals(body, StreamUtil.toBytes(handler.getDecryptHandler().doDecrypt(parsedData)));
	}

	@Test
	void bodyWithAnAlgorithmOutsideTheListIsNotReturnedAsIs() throws Exception {
		registerKeyPair();
		byte[] body = "<order><id>7</id></order>".getBytes("UTF-8");
		EncryptHandlerImpl enc = new EncryptHandlerImpl(PublicKeyManager.getInstance().getMyPublcKey(), null, null);
		// Swaps the body's algorithm URI for AES-128 in GCM mode, which the decrypt handler does
		// not accept, so doDecrypt must throw rather than return the data.
		String data = new String(XomUtil.toByteArray(enc.doEncrypt(new ByteArrayInputStream(body))), "UTF-8")
				.replace("http://www.w3.org/2001/04/xmlenc#aes128-cbc", "http://www.w3.org/2009/xmlenc11#aes128-gcm");
		EncryptedData parsedData = (EncryptedData) XOMBuilder.buildXom(new ByteArrayInputStream(data.getBytes("UTF-8")));
		SecurityEventHandler handler = new SecurityEventHandler();
		handler.onEvent(event(XOMBuilder.buildXom(new ByteArrayInputStream(XomUtil.toByteArray(enc.createSecurityHeader(Collections.<Attachment>emptyIterator()))))));
		assertThrows(SecurityRuntimeException.class, () -> handler.getDecryptHandler().doDecrypt(parsedData));
	}

	@Test
	void attachmentEncryptedDataWithoutTypeReadsBack() throws Exception {
		registerKeyPair();
		byte[] file = "attached file bytes".getBytes("UTF-8");
		EncryptHandlerImpl enc = new EncryptHandlerImpl(PublicKeyManager.getInstance().getMyPublcKey(), null, null);
		Attachment attachment = new Attachment("a.txt", new ByteArrayInputStream(file));
		attachment.setProperty("Content-ID", "<a.txt>");
		// Removes the Type attribute from the header's attachment EncryptedData. The attachment
		// must still be found and decrypted without it.
		String header = new String(XomUtil.toByteArray(enc.createSecurityHeader(Arrays.asList(attachment).iterator())), "UTF-8")
				.replace(" Type=\"http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Content-Only\"", "");
		SecurityEventHandler handler = new SecurityEventHandler();
		handler.onEvent(event(XOMBuilder.buildXom(new ByteArrayInputStream(header.getBytes("UTF-8")))));
		handler.getDecryptHandler().doDecryptForAttachments(Arrays.asList(attachment).iterator());
		assertArrayEquals(file, StreamUtil.toBytes(attachment.getInputStream()));
	}

	@Test
	void headerFollowsTheSignatureSchemaAndTheSecextReference() throws Exception {
		registerKeyPair();
		EncryptHandlerImpl enc = new EncryptHandlerImpl(PublicKeyManager.getInstance().getMyPublcKey(), null, null);
		Security header = enc.createSecurityHeader(Collections.<Attachment>emptyIterator());
		String xml = new String(XomUtil.toByteArray(header), "UTF-8");
		// In the serialised Signature, SignedInfo must come before SignatureValue.
		org.junit.jupiter.api.Assertions.assertTrue(xml.indexOf("<ds:SignedInfo") < xml.indexOf("<ds:SignatureValue"), xml);
		// Walks from Security to Signature to KeyInfo and on to its SecurityTokenReference, which
		// must hold a Reference child in the 1.0 secext namespace.
		com.mobicware.ws.security.SecurityTokenReference str = ((com.mobicware.ws.security.KeyInfo) ((Security) XOMBuilder
				.buildXom(new ByteArrayInputStream(xml.getBytes("UTF-8"))))
				.getChildElementExtensible("http://www.w3.org/2000/09/xmldsig#", "Signature")
				.getChildElementExtensible("http://www.w3.org/2000/09/xmldsig#", "KeyInfo")).getSecurityTokenReference();
		org.junit.jupiter.api.Assertions.assertNotNull(str.getChildElementExtensible(
				"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Reference"), xml);
	}

	/**
	 * Builds SchemaInfo from an inline XSD in which only card carries isEncrypt='yes'. Both
	 * registers run before the schema XML is parsed into a schema Element.
	 */
	static com.mobicware.process.tio.SchemaInfo orderSchema() throws Exception {
		com.mobicware.xml.XmlXomRegister.register();
		WSXomRegister.register();
		String xsd = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='order'><xs:complexType><xs:sequence>"
				+ "<xs:element name='id' type='xs:string'/><xs:element name='card' type='xs:string' isEncrypt='yes'/>"
				+ "</xs:sequence></xs:complexType></xs:element></xs:schema>";
		com.mobicware.xml.schema.Element root = (com.mobicware.xml.schema.Element) XOMBuilder
				.buildXom(new ByteArrayInputStream(xsd.getBytes("UTF-8"))).getChildElementExtensibles()[0];
		return com.mobicware.process.tio.SchemaInfo.createSchemaInfo(root);
	}

	@Test
	void encryptTransformEncryptsTheElementsTheSchemaMarks() throws Exception {
		// No public key is passed, because the check below decrypts with the handler's own
		// symmetric key.
		EncryptHandlerImpl enc = new EncryptHandlerImpl(null, null, null);
		// The third argument, 16, is passed through unchanged, while the next test uses the
		// two-argument constructor.
		EncryptTransform transform = new EncryptTransform(orderSchema(), enc, 16);
		transform.setInputStream(new ByteArrayInputStream("<?xml version='1.0'?><order><id>7</id><card>4111222233334444</card></order>".getBytes("UTF-8")));
		String out = new String(StreamUtil.toBytes(transform), "UTF-8");

		// The XML declaration is gone, id passes through unchanged, and the card digits no longer
		// appear anywhere.
		org.junit.jupiter.api.Assertions.assertTrue(out.startsWith("<order><id>7</id>") && out.endsWith("</order>") && !out.contains("4111"), out);
		// The EncryptedData is taken from its start tag up to the closing order tag.
		EncryptedData data = (EncryptedData) XOMBuilder.buildXom(new ByteArrayInputStream(
				out.substring(out.indexOf("<xenc:EncryptedData"), out.lastIndexOf("</order>")).getBytes("UTF-8")));
		// The CipherValue text is Base64. Decrypting it with the handler's symmetric key as AES in
		// CBC mode gives back the whole card element, tags included.
		String card = new String(StreamUtil.toBytes(com.lorsalio.megaengine.util.cipher.CipherUtil.decryptBase64Stream(
				new ByteArrayInputStream(data.getCipherData().getChiperValue().getText().getBytes()), enc.getSymmetricKey(), "AES", "CBC")), "UTF-8");
		org.junit.jupiter.api.Assertions.assertEquals("<card>4111222233334444</card>", card);
	}

	@Test
	void encryptTransformReadInFiveBytePiecesEscapesAttributes() throws Exception {
		EncryptHandlerImpl enc = new EncryptHandlerImpl(null, null, null);
		EncryptTransform transform = new EncryptTransform(orderSchema(), enc);
		// The attribute values use single quotes and hold entities and double quotes, so the
		// output must re-quote and re-escape them.
		transform.setInputStream(new ByteArrayInputStream("<order><id ref='a&amp;b \"q\"'>7</id><card k='&lt;\"'>4111</card></order>".getBytes("UTF-8")));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Reading five bytes at a time checks that output split across many read calls still joins
		// into the same document.
		byte[] piece = new byte[5];
		for (int n; (n = transform.read(piece, 0, 5)) != -1;) {
			bos.write(piece, 0, n);
		}
		String out = bos.toString("UTF-8");

		// The attribute is rewritten with double quotes, so its inner double quotes become &quot;
		// and &amp; stays escaped.
		org.junit.jupiter.api.Assertions.assertTrue(out.startsWith("<order><id ref=\"a&amp;b &quot;q&quot;\">7</id><xenc:EncryptedData") && out.endsWith("</order>"), out);
		EncryptedData data = (EncryptedData) XOMBuilder.buildXom(new ByteArrayInputStream(
				out.substring(out.indexOf("<xenc:EncryptedData"), out.lastIndexOf("</order>")).getBytes("UTF-8")));
		String card = new String(StreamUtil.toBytes(com.lorsalio.megaengine.util.cipher.CipherUtil.decryptBase64Stream(
				new ByteArrayInputStream(data.getCipherData().getChiperValue().getText().getBytes()), enc.getSymmetricKey(), "AES", "CBC")), "UTF-8");
		// Inside the encrypted element the attribute is escaped the same way: &lt; stays, and the
		// double quote becomes &quot;.
		org.junit.jupiter.api.Assertions.assertEquals("<card k=\"&lt;&quot;\">4111</card>", card);
	}

	/**
	 * Event is implemented as a lambda over a name lookup. Only headerElement yields the header,
	 * and every other name yields null.
	 */
	static Event event(Object header) {
		return name -> "headerElement".equals(name) ? header : null;
	}
}
