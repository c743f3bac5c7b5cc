/*
 * Serves the same user list and the same port and address properties over SFTP using Apache MINA
 * SSHD. start first builds per-user lookup maps and a virtual file system rooted at each user's
 * home folder. It then sets password and public-key authenticators that read those maps, plus an
 * SFTP event listener that refuses every write-type operation for users without hasWrite. The maps
 * are local to start and captured by the lambdas, so changes to the user list take effect only at
 * the next start.
 */
package com.lorsalio.megaengine.framework.listener.ftp;

import com.lorsalio.megaengine.util.string.StringUtil;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.PublicKey;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.sshd.common.config.keys.AuthorizedKeyEntry;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntryResolver;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.sftp.server.FileHandle;
import org.apache.sshd.sftp.server.Handle;
import org.apache.sshd.sftp.server.SftpEventListener;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * SFTP listener of an lsnr_mng row (type SFTP): like FtpServer, and a user may also log in with
 * the OpenSSH public key line of its row. The host key is generated at each start.
 */
public class SftpServer extends FtpServer {

	/**
	 * Set only after the SSH server has started; stop uses it to know whether there is anything to
	 * stop.
	 */
	private SshServer sshd = null;

	public synchronized void start() throws Exception {
		final Map<String, Properties> users = new HashMap<String, Properties>();
		final Map<String, PublicKey> publicKeys = new HashMap<String, PublicKey>();
		VirtualFileSystemFactory fileSystemFactory = new VirtualFileSystemFactory();
		for (Properties userInfo : getUserInfoList()) {
			String userId = userInfo.getProperty("userId");
			Path home = Paths.get(userInfo.getProperty("homePath"));
			// Home folders are created up front, parents included; a path that cannot be created
			// aborts start.
			Files.createDirectories(home);
			fileSystemFactory.setUserHomeDir(userId, home);
			// A repeated userId: the later row replaces the home folder and the password entry of
			// the earlier one.
			users.put(userId, userInfo);
			if (StringUtil.isNotEmpty(userInfo.getProperty("publicKey"))) {
				// Each key line is parsed once here; a malformed line throws and aborts start
				// before the server exists.
				publicKeys.put(userId, AuthorizedKeyEntry.parseAuthorizedKeyEntry(userInfo.getProperty("publicKey"))
						.resolvePublicKey(null, null, PublicKeyEntryResolver.FAILING));
			}
		}

		SshServer server = SshServer.setUpDefaultServer();
		server.setPort(Integer.parseInt(((String) getProperty("port")).trim()));
		String address = (String) getProperty("address");
		if (StringUtil.isNotEmpty(address)) {
			server.setHost(address.trim());
		}
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPasswordAuthenticator((userId, password, session) -> {
			Properties userInfo = users.get(userId);
			// Unknown users and users with an empty passwd are refused, so a user with only a key
			// cannot log in with an empty password.
			return userInfo != null && StringUtil.isNotEmpty(userInfo.getProperty("passwd")) && userInfo.getProperty("passwd").equals(password);
		});
		// Key login needs a key stored for that user that compares equal to the key offered.
		server.setPublickeyAuthenticator((userId, key, session) -> publicKeys.containsKey(userId) && KeyUtils.compareKeys(publicKeys.get(userId), key));
		server.setFileSystemFactory(fileSystemFactory);

		SftpSubsystemFactory sftpFactory = new SftpSubsystemFactory();
		sftpFactory.addSftpEventListener(new SftpEventListener() {
			private void checkWrite(ServerSession session) throws IOException {
				Properties userInfo = users.get(session.getUsername());
				// Looked up by the session's user name; a user missing from the map, or without
				// hasWrite true, gets AccessDeniedException.
				if (userInfo == null || !Boolean.parseBoolean(userInfo.getProperty("hasWrite"))) {
					throw new AccessDeniedException("user [" + session.getUsername() + "] has no write permission");
				}
			}
			@Override
			public void opening(ServerSession session, String remoteHandle, Handle localHandle) throws IOException {
				if (localHandle instanceof FileHandle) {
					Set<StandardOpenOption> options = ((FileHandle) localHandle).getOpenOptions();
					// Opening for reading only passes; WRITE, APPEND, CREATE or CREATE_NEW each
					// count as a write. Handles that are not FileHandle skip the check.
					if (options.contains(StandardOpenOption.WRITE) || options.contains(StandardOpenOption.APPEND)
							|| options.contains(StandardOpenOption.CREATE) || options.contains(StandardOpenOption.CREATE_NEW)) {
						checkWrite(session);
					}
				}
			}
			// Creating, moving, removing, linking and changing attributes all need write
			// permission, whatever the path.
			@Override
			public void creating(ServerSession session, Path path, Map<String, ?> attrs) throws IOException {
				checkWrite(session);
			}
			@Override
			public void moving(ServerSession session, Path srcPath, Path dstPath, Collection<CopyOption> opts) throws IOException {
				checkWrite(session);
			}
			@Override
			public void removing(ServerSession session, Path path, boolean isDirectory) throws IOException {
				checkWrite(session);
			}
			@Override
			public void linking(ServerSession session, Path source, Path target, boolean symLink) throws IOException {
				checkWrite(session);
			}
			@Override
			public void modifyingAttributes(ServerSession session, Path path, Map<String, ?> attrs) throws IOException {
				checkWrite(session);
			}
		});
		server.setSubsystemFactories(Collections.singletonList(sftpFactory));

		// sshd is assigned only after start succeeds, so stop does nothing when start threw.
		server.start();
		sshd = server;
		logger.info("SFTP Listener [" + getProperty("name") + "] started on " + address + ":" + getProperty("port"));
	}

	public synchronized void stop() {
		if (sshd != null) {
			try {
				// Stops at once rather than waiting; an IOException is logged, and the reference
				// is still cleared.
				sshd.stop(true);
			} catch (IOException e) {
				logger.severe("SFTP Listener [" + getProperty("name") + "] stop error : " + e);
			}
			sshd = null;
			logger.info("SFTP Listener [" + getProperty("name") + "] stopped");
		}
	}
}
