/*
 * Tests the deploy command-line tools against a local management HTTP service that stores
 * interface XML in a temp repo. These are export, import, deploy and git import. Each test reads
 * what a tool prints, or its exit code, and checks the repo or output files. The server starts
 * fresh before each test and stops after it.
 */
package com.lorsalio.megaengine.util.deploy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lorsalio.megaengine.stub.mgmt.ManagementServer;
import com.sun.net.httpserver.HttpServer;

class DeployCommandsTest {

	/**
	 * Lets stdout run lambdas that throw checked exceptions, such as calls to main.
	 */
	interface Command {
		void run() throws Exception;
	}

	@TempDir
	Path tmp;
	private Path repo;
	private HttpServer server;
	private String port;

	@BeforeEach
	void startManagementService() throws Exception {
		repo = tmp.resolve("repo");
		// Port 0 lets the system pick a free port. The real port is read back from the server
		// address.
		server = ManagementServer.start(0, repo.toFile());
		port = String.valueOf(server.getAddress().getPort());
		// IF01 and IF02 are in the repo before every test.
		Files.writeString(repo.resolve("IF01.xml"), "<interface id=\"IF01\"/>");
		Files.writeString(repo.resolve("IF02.xml"), "<interface id=\"IF02\"/>");
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	/**
	 * System.out is swapped for the call and restored in finally, so a throwing command still
	 * gives the stream back.
	 */
	private static String stdout(Command command) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			command.run();
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	private Path write(String name, String text) throws Exception {
		Path file = tmp.resolve(name);
		// Creates parent folders for names such as "in/IF03.xml" and "R&D/deploy.list".
		Files.createDirectories(file.getParent());
		return Files.writeString(file, text);
	}

	@Test
	void exportWritesTheListedInterfacesIntoTheDirectory() throws Exception {
		// The list has a trailing '|', a '#' line for IF03, which is not in the repo, and IF02.
		String list = write("export.list", "IF01|\n#IF03\nIF02\n").toString();
		String out = tmp.resolve("out").toString();
		String printed = stdout(() -> ExportInterfaceMeta.main(new String[] { "127.0.0.1", port, list, out, "u1", "5000" }));
		assertTrue(printed.contains("java ExportInterface ::: Success"), printed);
		assertEquals("<interface id=\"IF02\"/>", Files.readString(tmp.resolve("out/IF02.xml")));
		// Exactly two files are expected in out, so the '#' line adds no file.
		assertEquals(2, new File(out).list().length);
	}

	@Test
	void importSendsTheZipAndFailsWhenTheServiceRefuses() throws Exception {
		write("in/IF03.xml", "<interface id=\"IF03\"/>");
		// IF04 is not closed, so the service is expected to refuse it.
		write("in/IF04.xml", "<interface id=\"IF04\">");
		String dir = tmp.resolve("in").toString();
		String good = write("good.list", "IF03").toString();
		// The third argument is "true" here, and the imported file is expected under deployed.
		String printed = stdout(() -> ImportInterfaceMeta.main(new String[] { "127.0.0.1", port, "true", good, "u1", dir }));
		assertTrue(printed.contains("success: imported IF03 by u1") && printed.contains("::: Success"), printed);
		assertTrue(Files.exists(repo.resolve("deployed/IF03.xml")));

		String bad = write("bad.list", "IF04").toString();
		// The capture wraps assertThrows, so main's exception is checked while its output is still
		// caught.
		printed = stdout(() -> assertThrows(Exception.class,
				() -> ImportInterfaceMeta.main(new String[] { "127.0.0.1", port, "false", bad, "u1", dir })));
		assertFalse(printed.contains("Success"), printed);
		// A refused import must leave nothing in the repo.
		assertFalse(Files.exists(repo.resolve("IF04.xml")));
		// The source directory still holds only its two XML files, so no extra file, such as the
		// zip, remains there.
		assertEquals(2, new File(dir).list().length);
	}

	@Test
	void deployServiceDeploysTheListedInterfaces() throws Exception {
		String url = "http://127.0.0.1:" + port + "/management/api/IimsService";
		String list = write("deploy.list", "IF02\n").toString();
		// DeployService prints "Success" once the listed interface has been deployed.
		assertEquals("Success", stdout(() -> DeployService.main(new String[] { list, url })).trim());
		assertTrue(Files.exists(repo.resolve("deployed/IF02.xml")));

		String unknown = write("unknown.list", "IF09\n").toString();
		// IF09 is not in the repo, so the deploy reports "Error".
		assertEquals("Error", stdout(() -> DeployService.main(new String[] { unknown, url })).trim());
	}

	@Test
	void deployServiceSendsAListPathWithAnAmpersand() throws Exception {
		String url = "http://127.0.0.1:" + port + "/management/api/IimsService";
		// The list path contains '&', and it must reach the service whole for IF01 to deploy.
		String list = write("R&D/deploy.list", "IF01\n").toString();
		assertEquals("Success", stdout(() -> DeployService.main(new String[] { list, url })).trim());
		assertTrue(Files.exists(repo.resolve("deployed/IF01.xml")));
	}

	@Test
	void gitImportExitsZeroOnSuccessAndOneOnFailure() throws Exception {
		write("git/IF05.xml", "<interface id=\"IF05\"/>");
		write("git/IF06.xml", "not xml");
		String dir = tmp.resolve("git").toString();
		// The exit code is 0 for valid XML and 1 for "not xml". The repo is checked after each
		// run.
		assertEquals(0, runJava(GitImportInterfaceMeta.class, "127.0.0.1", port, "false", dir, "IF05.xml", "u1"));
		assertTrue(Files.exists(repo.resolve("IF05.xml")));
		assertEquals(1, runJava(GitImportInterfaceMeta.class, "127.0.0.1", port, "false", dir, "IF06.xml", "u1"));
		assertFalse(Files.exists(repo.resolve("IF06.xml")));
	}

	/** main ends the JVM, so it runs in its own. */
	private int runJava(Class<?> main, String... args) throws Exception {
		// The child JVM uses the same java and class path as the tests, so it finds the tool
		// classes.
		java.util.List<String> cmd = new java.util.ArrayList<>(java.util.List.of(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), main.getName()));
		cmd.addAll(java.util.List.of(args));
		// The child's output goes to a file, so a full, unread pipe cannot stall the child before
		// waitFor returns.
		Process process = new ProcessBuilder(cmd).redirectErrorStream(true)
				.redirectOutput(tmp.resolve("java.log").toFile()).start();
		return process.waitFor();
	}
}
