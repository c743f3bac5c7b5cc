/*
 * Tests LdapUtil against an in-memory LDAP server on loopback. The server holds one entry with a
 * certificate taken from the JDK trust store, under a DN with Hangul and parentheses. Tests cover
 * main reading host and port from system properties, the public key lookup, and null results for a
 * missing sign certificate or an entry with no certificate.
 */
package com.lorsalio.megaengine.util.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.RDN;

class LdapUtilTest {

	/**
	 * The DN mixes Hangul, parentheses and dots, so the lookup must carry such values intact.
	 */
	private static final String MAIN_DN = "cn=(주)예시상사(portal.company.example),ou=SERVER,ou=KICA,ou=SERVER,ou=licensedCA,o=KICA,c=KR";
	private static InMemoryDirectoryServer server;
	private static X509Certificate cert;

	@BeforeAll
	static void startLdap() throws Exception {
		// any certificate will do: take one from the JDK's trust store
		KeyStore cacerts = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"), (char[]) null);
		// The first alias is enough. The test compares against whatever this certificate is.
		cert = (X509Certificate) cacerts.getCertificate(cacerts.aliases().nextElement());

		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("c=KR");
		// With no schema, entries holding only objectClass "top" are accepted.
		config.setSchema(null);
		// Port 0 on loopback takes any free port, which is read back later with getListenPort.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		server = new InMemoryDirectoryServer(config);
		server.startListening();

		RDN[] rdns = new DN(MAIN_DN).getRDNs();
		// Adds the ancestors from the base "c=KR" downward, because an entry can only be added
		// once its parent exists. Starting at i = length-1 gives the base alone, and stopping
		// before i = 0 leaves the full DN for the code below.
		for (int i = rdns.length - 1; i > 0; i--) {
			server.add(new Entry(new DN(java.util.Arrays.copyOfRange(rdns, i, rdns.length)), new Attribute("objectClass", "top")));
		}
		Entry entry = new Entry(MAIN_DN);
		entry.addAttribute("objectClass", "top");
		// The certificate is stored as the binary userCertificate attribute that the lookups read.
		entry.addAttribute(new Attribute("userCertificate;binary", cert.getEncoded()));
		server.add(entry);
	}

	@AfterAll
	static void stopLdap() {
		server.shutDown(true);
	}

	@Test
	void mainPrintsTheCertificateFoundAtTheConfiguredServer() throws Exception {
		// main takes the server from these system properties.
		System.setProperty("ldap.host", "127.0.0.1");
		System.setProperty("ldap.port", String.valueOf(server.getListenPort()));
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			LdapUtil.main(new String[0]);
		} finally {
			System.setOut(old);
			// The properties are cleared so later tests don't pick them up.
			System.clearProperty("ldap.host");
			System.clearProperty("ldap.port");
		}
		String expected = Base64.getEncoder().encodeToString(cert.getEncoded());
		// The printed public key must be the Base64 of the certificate encoding.
		assertTrue(out.toString().contains("PUBLIC KEY (Base64 Encoded) [" + expected + "]"), out.toString());
	}

	@Test
	void missingSignCertificateOrEntryGivesNull() throws Exception {
		int port = server.getListenPort();
		assertEquals(cert.getPublicKey(), LdapUtil.searchPublicKeyByLdap("127.0.0.1", port, MAIN_DN));
		// The entry has a user certificate but no sign certificate, so this lookup gives null.
		assertNull(LdapUtil.searchSignCertificateByLdap("127.0.0.1", port, MAIN_DN));
		// This ancestor entry exists but has no certificate, so the lookup gives null.
		assertNull(LdapUtil.searchUserCertificateByLdap("127.0.0.1", port, "o=KICA,c=KR"));
	}
}
