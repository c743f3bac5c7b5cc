/*
 * Starts real FTP and SFTP listeners on a free loopback port, logs in with real client libraries,
 * and checks per-user login, upload, listing and write denial. The FTP case passes the listener
 * definition straight to FtpListenerBase as two strings: properties, then user lines. The SFTP
 * case stores the same definition as an lsnr_mng row in an in-memory H2 database.
 * FtpListenerBuilder reads that row through a registered data source before the base is started.
 * Each test stops its listeners in a finally block and then checks that the port can be bound
 * again.
 */
package com.lorsalio.megaengine.framework.listener.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorsalio.megaengine.common.driver.dbcp.DataSourceRegistry;
import com.lorsalio.megaengine.framework.initialize.FtpListenerBase;
import com.lorsalio.megaengine.framework.initialize.FtpListenerBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.SshException;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.sftp.client.SftpClient;
import org.apache.sshd.sftp.client.SftpClientFactory;
import org.apache.sshd.sftp.common.SftpException;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Both tests use the FtpListenerBase singleton. Each one registers and removes or stops its own
 * listener, so one test's server does not stay bound into the next.
 */
class FtpListenerTest {

	/**
	 * Per-test directory that holds each user's home folder, so the uploaded files can be checked
	 * on disk.
	 */
	@TempDir
	Path tmp;

	/**
	 * Binds port 0 so the OS picks a free port, then closes the socket and returns that number.
	 * The port is only likely to stay free until the listener binds it.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Binding throws if anything still holds the port. So this passes only when the listener has
	 * released its socket.
	 */
	private static void assertPortFree(int port) throws IOException {
		new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1")).close();
	}

	@Test
	void ftpUsersOfTheRowLogInUploadAndList() throws Exception {
		int port = freePort();
		String properties = "class=" + FtpServer.class.getName() + "\nport=" + port + "\naddress=127.0.0.1";
		// User lines are separated by newlines, with fields joined by "|||": name, password, home
		// directory, a flag, and an org. With true, "rw" may store; with false, "ro" is refused.
		String users = "rw|||pw1|||" + tmp.resolve("rw") + "|||true|||ORG\nro|||pw2|||" + tmp.resolve("ro") + "|||false|||ORG";
		FtpListenerBase base = FtpListenerBase.getInstance();
		assertTrue(base.addFtpListenerNStart("ftpTest", new String[] { properties, users }));
		try {
			FTPClient ftp = new FTPClient();
			ftp.connect("127.0.0.1", port);
			assertTrue(ftp.login("rw", "pw1"));
			ftp.enterLocalPassiveMode();
			assertTrue(ftp.storeFile("a.txt", new ByteArrayInputStream("hello".getBytes())));
			assertEquals("a.txt", String.join(",", ftp.listNames()));
			ftp.disconnect();
			assertEquals("hello", Files.readString(tmp.resolve("rw/a.txt")));

			ftp.connect("127.0.0.1", port);
			// A password that belongs to another user must be rejected.
			assertFalse(ftp.login("ro", "pw1"));
			assertTrue(ftp.login("ro", "pw2"));
			ftp.enterLocalPassiveMode();
			// The read-only user's upload must fail, and the file must not appear in its home
			// directory.
			assertFalse(ftp.storeFile("b.txt", new ByteArrayInputStream("hello".getBytes())));
			ftp.disconnect();
			assertFalse(Files.exists(tmp.resolve("ro/b.txt")));
		} finally {
			// Runs in finally so the server is stopped even when an assertion above fails. Removal
			// itself must also report success.
			assertTrue(base.remove4ListenerNStop("ftpTest"));
		}
		assertPortFree(port);
	}

	@Test
	void sftpUsersOfTheLsnrMngRowLogInByKeyOrPassword() throws Exception {
		int port = freePort();
		// A 256-bit EC key pair is used. Its public half goes into the user line, and the client
		// later authenticates with the whole pair.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(256);
		KeyPair key = generator.generateKeyPair();
		// In the single properties column, the listener properties and the user lines are joined
		// by "|$|$|$|". The "key" user has a sixth field holding its public key in OpenSSH text
		// form.
		String row = "class=" + SftpServer.class.getName() + "\nport=" + port + "\naddress=127.0.0.1|$|$|$|"
				+ "key|||secret|||" + tmp.resolve("key") + "|||true|||ORG|||" + PublicKeyEntry.toString(key.getPublic())
				+ "\nro|||pw2|||" + tmp.resolve("ro") + "|||false|||ORG";
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
		// the builder can still read the row later.
		ds.setURL("jdbc:h2:mem:ftplsnr;DB_CLOSE_DELAY=-1;MODE=Oracle");
		try (Connection con = ds.getConnection()) {
			con.createStatement().execute("CREATE TABLE lsnr_mng (name VARCHAR(100), properties CLOB, type VARCHAR(10), use_yn CHAR(1), apply_nodes VARCHAR(100))");
			// The row is marked for use ('Y') with no node restriction (NULL apply_nodes).
			PreparedStatement insert = con.prepareStatement("INSERT INTO lsnr_mng VALUES ('sftpTest', ?, 'SFTP', 'Y', NULL)");
			insert.setString(1, row);
			insert.executeUpdate();
		}
		// The builder finds the data source by this name, so it must be registered before
		// buildForDB runs.
		DataSourceRegistry.getInstance().register("ftpTestDS", ds);
		FtpListenerBase base = FtpListenerBase.getInstance();
		new FtpListenerBuilder(base, "ftpTestDS").buildForDB();
		base.start();
		SshClient client = SshClient.setUpDefaultClient();
		// Accepts any host key, since the server's key is generated at run time.
		client.setServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE);
		client.start();
		try {
			try (ClientSession session = client.connect("key", "127.0.0.1", port).verify(5000).getSession()) {
				session.addPublicKeyIdentity(key);
				session.auth().verify(5000);
				try (SftpClient sftp = SftpClientFactory.instance().createSftpClient(session)) {
					try (OutputStream out = sftp.write("a.txt")) {
						out.write("hello".getBytes());
					}
					List<String> names = new ArrayList<String>();
					sftp.readDir(".").forEach(entry -> names.add(entry.getFilename()));
					assertTrue(names.contains("a.txt"));
				}
			}
			assertEquals("hello", Files.readString(tmp.resolve("key/a.txt")));

			try (ClientSession session = client.connect("ro", "127.0.0.1", port).verify(5000).getSession()) {
				session.addPasswordIdentity("pw2");
				session.auth().verify(5000);
				try (SftpClient sftp = SftpClientFactory.instance().createSftpClient(session)) {
					// Opening a file for writing as the read-only user must be refused by the
					// server with an SFTP error.
					assertThrows(SftpException.class, () -> sftp.write("b.txt").close());
				}
			}
			assertFalse(Files.exists(tmp.resolve("ro/b.txt")));

			try (ClientSession session = client.connect("key", "127.0.0.1", port).verify(5000).getSession()) {
				// A key pair that is not in the user line must fail authentication, even for a
				// known user.
				session.addPublicKeyIdentity(generator.generateKeyPair());
				assertThrows(SshException.class, () -> session.auth().verify(5000));
			}
		} finally {
			client.stop();
			base.stop();
		}
		assertPortFree(port);
	}
}
