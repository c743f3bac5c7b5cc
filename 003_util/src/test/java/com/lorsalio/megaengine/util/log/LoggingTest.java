/*
 * Tests that a logging XML document configures loggers through MegawareLogManager. One test checks
 * an async logger whose handler writes to a file at level FINE, so finer messages are filtered
 * out. The other checks that a logger entry without a name does not stop the named entry after it
 * from being configured.
 */
package com.lorsalio.megaengine.util.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class LoggingTest {

	@Test
	void loggingXmlConfiguresAsyncLoggerWritingThroughMegawareLogHandler(@TempDir Path dir) throws Exception {
		// The handler writes files starting with "u4.log" to the temp directory, split by hour.
		// asyncLogger='true' should make the factory return an AsyncLogger.
		String xml = "<logging><loggers>"
				+ "<logger name='u4.test' level='FINE' useParentHandlers='false' asyncLogger='true'>"
				+ "<handler name='com.lorsalio.megaengine.util.log.MegawareLogHandler'>"
				+ "<property name='logFile' pattern='u4.log' savePath='" + dir + "' unit='hour'/>"
				+ "</handler></logger></loggers></logging>";
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		MegawareLogManager manager = MegawareLogManager.getLogManager();
		manager.addLogger(doc);

		Logger logger = LoggerFactory.getLogger("u4.test");
		assertTrue(logger instanceof AsyncLogger);
		assertEquals("FINE", manager.getLoggerLevel("u4.test"));
		assertNotNull(manager.getMegawareLoggerLevel());

		Log.fine(logger, getClass(), "fine goes to file");
		// FINER is below the FINE level, so this message must not reach the file.
		Log.finer(logger, getClass(), "finer is filtered");
		Log.warn(logger, getClass(), "warn goes to file");

		String content = "";
		// Writes are async, so the test polls up to 100 times, 50 ms apart (about 5 seconds),
		// until the warn line shows up.
		for (int i = 0; i < 100 && !content.contains("warn goes to file"); i++) {
			Thread.sleep(50);
			File[] files = dir.toFile().listFiles((d, n) -> n.startsWith("u4.log."));
			// The name has a suffix after "u4.log.". The file is read only when exactly one such
			// file exists, and content stays empty otherwise.
			content = files != null && files.length == 1 ? Files.readString(files[0].toPath()) : "";
		}
		assertTrue(content.contains("fine goes to file"), content);
		assertTrue(content.contains("warn goes to file"), content);
		assertFalse(content.contains("finer is filtered"), content);
	}

	@Test
	void loggerAfterOneWithoutNameIsStillConfigured() throws Exception {
		// The first logger has no name. The second one must still get its FINER level.
		String xml = "<logging><loggers>"
				+ "<logger level='FINE'/>"
				+ "<logger name='u4.named' level='FINER'/>"
				+ "</loggers></logging>";
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		MegawareLogManager manager = MegawareLogManager.getLogManager();
		manager.addLogger(doc);

		assertEquals("FINER", manager.getLoggerLevel("u4.named"));
	}
}
