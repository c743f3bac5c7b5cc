/*
 * Integration tests that start engine drivers from XML snippets through DriverTestSupport and then
 * check the process-wide singletons they fill. The drivers cover thread pools, data sources, an H2
 * server, error and common codes, public keys, retry timers, Ehcache listeners, metadata, an HTTP
 * pool, interface mapping, IMMP locks and socket monitoring. The tests share state such as
 * DriverBase, DataSourceRegistry and the MegaEngineDS pool, so each test uses its own driver and
 * pool names. Several tests remove the drivers they started in finally blocks. commonOrMapping
 * starts the shared OR-mapping driver once for every test that needs codes or keys loaded through
 * Hibernate.
 */
package com.lorsalio.megaengine.common.driver;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsalio.megaengine.common.driver.concurrency.immp.IMMPConcurrencyControl;
import com.lorsalio.megaengine.common.driver.dbcp.DataSourceRegistry;
import com.lorsalio.megaengine.common.driver.impl.ErrorCdManager;
import com.lorsalio.megaengine.common.driver.impl.CommCdManager;
import com.lorsalio.megaengine.common.driver.impl.DBConnectionPoolDriver;
import com.lorsalio.megaengine.common.driver.impl.HttpClientManager;
import com.lorsalio.megaengine.common.driver.impl.HttpConnectionPoolDriver;
import com.lorsalio.megaengine.common.metadata.Metadata;
import com.lorsalio.megaengine.common.tcp.monitor.TcpMonitorService;
import com.lorsalio.megaengine.common.monitor.EventDelegate;
import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.lorsalio.megaengine.common.servicemapping.InterfaceMapManager;
import com.lorsalio.megaengine.util.cipher.aria.AriaCipher;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.constant.MegawareKey;
import com.lorsalio.megaengine.util.executors.ThreadPoolExecutorManager;
import com.lorsalio.megaengine.util.jmx.JmxUtility;
import com.lorsalio.megaengine.util.pki.PublicKeyManager;
import com.mobicware.process.event.Event;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.Test;

class CoreDriversTest {

	/**
	 * Builds one enabled driver element: its name, its implementing class, use=true, then the
	 * caller's nested XML body copied as is.
	 */
	static String driver(String name, String clz, String body) {
		return "<driver><property name='name' value='" + name + "'/><property name='class' value='" + clz
				+ "'/><property name='use' value='true'/>" + body + "</driver>";
	}

	@Test
	void builderSkipsDisabledDuplicateAndUnknownDrivers() throws Exception {
		// Pool named drvPool with one core thread, at most two threads and an unbounded queue.
		String pool = "<properties name='drvPool'><property name='corePoolSize' value='1'/>"
				+ "<property name='maxPoolSize' value='2'/><property name='queueType' value='Unbounded'/></properties>";
		DriverTestSupport.start(driver("drvThreads", "com.lorsalio.megaengine.common.driver.impl.ThreadPoolExecutorDriver", pool));
		assertTrue(ThreadPoolExecutorManager.getInstance().containsThreadPool("drvPool"));

		// A second driver with the same name, a driver with use=false and a driver whose class
		// cannot be loaded: build is expected to return none of them.
		List<Driver> built = DriverTestSupport.build(
				driver("drvThreads", "com.lorsalio.megaengine.common.driver.impl.ThreadPoolExecutorDriver", "")
				+ "<driver><property name='name' value='drvOff'/><property name='class' value='x.Missing'/>"
				+ "<property name='use' value='false'/></driver>"
				+ driver("drvUnknown", "x.Missing", ""));
		assertTrue(built.isEmpty());
	}

	@Test
	void dataSourceRegistryServesMegaEngineDS() throws Exception {
		// JMX registration is switched on only for this start and switched off again in finally,
		// so later tests run without it.
		MegawareConstant.setValue("useJmx", "true");
		try {
			// Reuses the stock MegaEngineDS driver XML under new driver and pool names.
			DriverTestSupport.start(DriverTestSupport.DS.replace("MegaEngineDBConnection", "drvPools")
					.replace("'MegaEngineDS'", "'drvDS'"));
		} finally {
			MegawareConstant.setValue("useJmx", "false");
		}
		try (Connection c = DataSourceRegistry.getInstance().getDSConnection("drvDS")) {
			assertTrue(c.isValid(1));
		}
		// The connection was returned when the try block above closed it, and the resource text is
		// expected to show drvDS as 0/5.
		assertTrue(DataSourceRegistry.getInstance().getResourceInfo().contains("drvDS:0/5;"));
		assertTrue(ManagementFactory.getPlatformMBeanServer()
				.isRegistered(JmxUtility.getBaseObjectName("DataSource", "drvDS", null)));
		// An unknown pool name raises IllegalStateException rather than returning null.
		assertThrows(IllegalStateException.class, () -> DataSourceRegistry.getInstance().getDSConnection("drvNone"));
	}

	@Test
	void dbmsDriverServesH2OverLoopbackTcp() throws Exception {
		// Reserves a free port by binding a socket and releasing it, so the H2 server can take
		// that port.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Two server entries on the same port, so only one of them can bind.
		List<Driver> list = DriverTestSupport.start(driver("H2DBMS", "com.lorsalio.megaengine.common.driver.impl.DBMSDriver",
				"<properties name='drvH2'><property name='port' value='" + port + "'/></properties>"
				+ "<properties name='drvH2Busy'><property name='port' value='" + port + "'/></properties>"));
		try (Connection local = DriverManager.getConnection("jdbc:h2:mem:drvtcp", "sa", "");
				Connection c = DriverManager.getConnection("jdbc:h2:tcp://127.0.0.1:" + port + "/mem:drvtcp", "sa", "")) {
			// A table created through the in-process URL is visible over TCP, which shows both
			// URLs reach the same mem:drvtcp database.
			local.createStatement().execute("CREATE TABLE t (id INT)");
			assertTrue(c.createStatement().executeQuery("SELECT COUNT(*) FROM t").next());
		} finally {
			DriverBase.getInstance().removeDrivers(list);
		}
		// one of the two could not take the port; stop skips it and still completes
		assertNull(DriverBase.getInstance().getDriver("H2DBMS"));
	}

	@Test
	void orMappingLoadsErrorAndCommonCodes() throws Exception {
		// HTTP is inserted before TCP, yet the key list below is expected as [TCP, HTTP], the
		// ascending order of reg_dt.
		DriverTestSupport.megaEngineDS(
				"CREATE TABLE error_cd (code VARCHAR(20) PRIMARY KEY, detail VARCHAR(100), legacy_code VARCHAR(20))",
				"INSERT INTO error_cd VALUES ('E001', 'bad', 'L001')",
				"INSERT INTO error_cd VALUES ('E002', 'late', 'L002')",
				"CREATE TABLE comm_cd (parent_code VARCHAR(30), code VARCHAR(30), name VARCHAR(100), reg_dt VARCHAR(14),"
						+ " PRIMARY KEY (parent_code, code))",
				"INSERT INTO comm_cd VALUES ('ENDPOINT_TYPES', 'HTTP', 'http endpoint', '2')",
				"INSERT INTO comm_cd VALUES ('ENDPOINT_TYPES', 'TCP', 'tcp endpoint', '1')");
		commonOrMapping();
		DriverTestSupport.start(driver("ErrorCd", "com.lorsalio.megaengine.common.driver.impl.ErrorCdDriver", "")
				+ driver("CommCd", "com.lorsalio.megaengine.common.driver.impl.CommCdDriver", ""));
		assertEquals("L001", ErrorCdManager.getInstance().getLegacyErrorCd("E001"));
		// After clearErrorCd, E002 must still resolve, so the manager is expected to load the code
		// again when it is asked for.
		ErrorCdManager.getInstance().clearErrorCd();
		assertEquals("late", ErrorCdManager.getInstance().getErrorCd("E002").getDetail());
		assertNull(ErrorCdManager.getInstance().getErrorCd("E999"));
		assertEquals("tcp endpoint", CommCdManager.getInstance().getCommCdValue("ENDPOINT_TYPES", "TCP"));
		assertEquals("[TCP, HTTP]", CommCdManager.getInstance().getCommCdKeyList("ENDPOINT_TYPES").toString());
		// The first next() of the value list is expected to give the TCP entry.
		assertEquals("tcp endpoint", CommCdManager.getInstance().getCommCdValueList("ENDPOINT_TYPES").next());
	}

	/** CommonORMapping with the codes mapping and the shipped public key mapping, started once. */
	static synchronized void commonOrMapping() throws Exception {
		// Guard against a second start; synchronized so two callers cannot both get past it.
		if (DriverBase.getInstance().getDriver("CommonORMapping") != null) {
			return;
		}
		// The mapping file lists two packages under the common group: codes from the hbm-codes
		// resource and the shipped public key mapping.
		File orm = new File(Files.createTempDirectory("drvorm").toFile(), "ORMapping.xml");
		Files.write(orm.toPath(), ("<megaengine><or-mappping><properties name='common'><property name='package' value='codes'/>"
				+ "<property name='package' value='keys'/></properties></or-mappping><packages><properties name='codes'>"
				+ "<property name='resource' value='hbm-codes/Codes.hbm.xml'/></properties><properties name='keys'><property name='resource'"
				+ " value='com/lorsalio/megaengine/common/model/publickey/DB_PublicKey_Manager.hbm.xml'/></properties></packages></megaengine>").getBytes());
		// The context class loader is swapped only for the start and restored in finally, so later
		// code loads classes as before.
		Thread t = Thread.currentThread();
		ClassLoader old = t.getContextClassLoader();
		// the shipped hbm lives in 002_framework's resources
		t.setContextClassLoader(new URLClassLoader(new URL[] { new File("../002_framework/src/main/resources/").toURI().toURL() }, old));
		try {
			DriverTestSupport.start(driver("CommonORMapping", "com.lorsalio.megaengine.common.driver.impl.ORMappingDriver",
					"<property name='datasource' value='MegaEngineDS'/><property name='dialect' value='org.hibernate.dialect.H2Dialect'/>"
					+ "<property name='current_session_context_class' value='thread'/>"
					+ "<property name='orMappingFilePath' value='" + orm.getAbsolutePath() + "'/>"
					+ "<property name='orMappingTables' value='common'/>"));
		} finally {
			t.setContextClassLoader(old);
		}
	}

	@Test
	void legacyErrorCodeOfAnUnknownCodeIsNull() {
		// Holds whether or not error codes were loaded earlier: an unknown code must give null.
		assertNull(ErrorCdManager.getInstance().getLegacyErrorCd("E_NONE"));
	}

	@Test
	void publicKeyDriverLoadsKeyRowsIntoManager() throws Exception {
		// Runs only the public_key_mng statement from the shipped schema, cut from its CREATE
		// header up to the closing parenthesis; the ';' is left out.
		String schema = new String(Files.readAllBytes(new File("../002_framework/src/main/webapp/WEB-INF/config/schema.sql").toPath()));
		int at = schema.indexOf("CREATE TABLE IF NOT EXISTS public_key_mng");
		DriverTestSupport.megaEngineDS(schema.substring(at, schema.indexOf(");", at) + 1));
		File ks = new File(Files.createTempDirectory("retrykey").toFile(), "k.p12");
		// The running JDK's keytool creates an RSA key pair in a PKCS12 store. Its certificate is
		// then stored Base64-encoded in the user_certificate column.
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "k", "-keyalg", "RSA",
				"-dname", "CN=testkey", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret").inheritIO().start().waitFor();
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(ks), "secret".toCharArray());
		Certificate cert = store.getCertificate("k");
		try (Connection c = DataSourceRegistry.getInstance().getDSConnection("MegaEngineDS");
				PreparedStatement ps = c.prepareStatement("INSERT INTO public_key_mng (public_key_id, issuer_type, user_certificate) VALUES (?, ?, ?)")) {
			ps.setString(1, "retrykey");
			ps.setString(2, "PKI");
			ps.setString(3, Base64.getEncoder().encodeToString(cert.getEncoded()));
			ps.executeUpdate();
		}
		commonOrMapping();
		DriverTestSupport.start(driver("PublicKey", "com.lorsalio.megaengine.common.driver.impl.PublicKeyDriver", ""));
		// The manager must hold the same certificate, decoded back from the row.
		assertEquals(cert, PublicKeyManager.getInstance().getPkiInfo("retrykey").getX509Cert());
	}

	@Test
	void failedPoolIsCreatedByRetryTimerAfterConfiguredDelay() throws Exception {
		// Adds the retry delays and a second pool, retryDS, that carries logWriter=x. With that
		// setting the pool is not created at start, and a reconnect timer remains, as asserted
		// next.
		DriverTestSupport.start(DriverTestSupport.DS.replace("MegaEngineDBConnection", "retryRetry")
				.replace("<properties name='MegaEngineDS'>", "<property name='reconnectInitDelay' value='100'/>"
						+ "<property name='reconnectIntervalTimes' value='100'/><properties name='retryDS'><property name='logWriter' value='x'/>"));
		DBConnectionPoolDriver d = (DBConnectionPoolDriver) DriverBase.getInstance().getDriver("retryRetry");
		assertTrue(d.isExistReconnectTimer("retryDS"));
		// retries fail while MegaEngineDS is missing too, and go on
		javax.sql.DataSource me = DataSourceRegistry.getInstance().unregister("MegaEngineDS");
		try {
			// Several 100 ms retries run while MegaEngineDS is missing. The pool is registered
			// again in finally so that later tests still find it.
			Thread.sleep(300);
		} finally {
			if (me != null) {
				DataSourceRegistry.getInstance().register("MegaEngineDS", me);
			}
		}
		((Properties) d.getPropertiesMap().get("retryDS")).remove("logWriter");
		// With logWriter removed, a retry can succeed; this waits up to 50 × 100 ms for the timer
		// to go away.
		for (int i = 0; i < 50 && d.isExistReconnectTimer("retryDS"); i++) {
			Thread.sleep(100);
		}
		assertTrue(DataSourceRegistry.getInstance().isExist("retryDS"));
		// a restarted driver tracks its retry timer again
		List<Driver> list = List.of(d);
		DriverBase.getInstance().removeDrivers(list);
		((Properties) d.getPropertiesMap().get("retryDS")).put("logWriter", "x");
		// With logWriter restored, restarting the same driver is expected to schedule a new timer,
		// which is checked before the final removal.
		DriverBase.getInstance().addDrivers(list);
		try {
			assertTrue(d.isExistReconnectTimer("retryDS"));
		} finally {
			DriverBase.getInstance().removeDrivers(list);
		}
	}

	@Test
	void cacheListenerPublishesPutElementsAndTakesThemOut() throws Exception {
		// two caches share one listener pool, across a driver restart
		String cacheXml = "<properties name='%s'><property name='maxElementsInMemory' value='10'/><property name='eternal' value='true'/>"
				+ "<properties name='cacheEventListenerFactory'>"
				+ "<property name='class' value='com.lorsalio.megaengine.common.cache.listener.CacheEventListenerFactory'/>"
				+ "<property name='properties' value='ehcacheEventHandlerClassName=com.lorsalio.megaengine.common.cache.listener.log.LogCacheEventListener,threadPoolName=drvCachePool'/>"
				+ "</properties></properties>";
		List<Driver> list = DriverTestSupport.start(driver("Ehcache", "com.lorsalio.megaengine.common.driver.impl.CacheManagerDriver",
				"<property name='maxElementsInMemory' value='100'/>" + String.format(cacheXml, "drvCache") + String.format(cacheXml, "drvCache2")));
		// Stopping and starting the same driver list checks that both caches and the shared
		// listener pool come back.
		DriverBase.getInstance().removeDrivers(list);
		DriverBase.getInstance().addDrivers(list);
		BlockingQueue<Event> got = new LinkedBlockingQueue<>();
		// Events published through EventDelegate land in this queue, and removeAllSubscribe in
		// finally drops the subscription.
		EventDelegate.getInstance().subscribe(got::offer);
		try {
			MonitorEvent event = new MonitorEvent();
			event.setId("C1");
			assertNotNull(CacheManager.getInstance().getEhcache("drvCache2"));
			Ehcache cache = CacheManager.getInstance().getEhcache("drvCache");
			assertTrue(cache.getCacheConfiguration().isEternal());
			cache.put(new Element("k", event));
			// The listener is expected to remove the element from the cache, so the size is 0
			// right after put.
			assertEquals(0, cache.getSize());
			// Waits up to 5 seconds for the listener's pool to publish the event with id C1.
			assertEquals("C1", ((MonitorEvent) got.poll(5, TimeUnit.SECONDS)).getId());
		} finally {
			EventDelegate.getInstance().removeAllSubscribe();
			DriverBase.getInstance().removeDrivers(list);
			ThreadPoolExecutorManager.getInstance().shutdownThreadPool("drvCachePool");
		}
	}

	@Test
	void metadataFromTableAndFileWithEncryptedValue() throws Exception {
		// host comes from the metadata table, while port, secret and dollars come from
		// Metadata.xml in the temp config directory.
		DriverTestSupport.megaEngineDS("CREATE TABLE metadata (name VARCHAR(50), value VARCHAR(200))",
				"INSERT INTO metadata VALUES ('host', '127.0.0.1')");
		File dir = Files.createTempDirectory("drvmeta").toFile();
		// A value wrapped in ${ENC}{...} holds AriaCipher output, and the driver must expose it
		// decrypted, as pw.
		Files.write(new File(dir, "Metadata.xml").toPath(), ("<megaengine><metadata><property name='port' value='8080'/>"
				+ "<property name='secret' value='${ENC}{" + AriaCipher.encrypt("pw", null) + "}'/><property name='dollars' value='pa$$'/></metadata></megaengine>").getBytes());
		MegawareConstant.setValue("megaware.webapp.config", dir.getAbsolutePath());
		DriverTestSupport.start(driver("Metadata", "com.lorsalio.megaengine.common.driver.impl.DBMetadataDriver", ""));
		assertEquals("pw", Metadata.getValue("secret"));
		// Known names are substituted, and the unknown ${none} is left as written.
		assertEquals("http://127.0.0.1:8080/${none}", Metadata.parsValueForMeta("http://${host}:${port}/${none}", 0));
		// A $ inside a substituted value is copied literally and does not start another
		// placeholder.
		assertEquals("pa$$8080", Metadata.parsValueForMeta("${dollars}${port}", 0));
	}

	@Test
	void httpPoolClientCallsLoopbackServer() throws Exception {
		// Port 0 lets the system pick a free loopback port, and every path answers 200 with the
		// body pong.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] b = "pong".getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		List<Driver> list = DriverTestSupport.start(driver("HttpConnectionPool",
				"com.lorsalio.megaengine.common.driver.impl.HttpConnectionPoolDriver",
				"<property name='maxTotalConnection' value='4'/><property name='defaultMaxConnectionPerRoute' value='2'/>"));
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ping";
			HttpConnectionPoolDriver d = (HttpConnectionPoolDriver) DriverBase.getInstance().getDriver("HttpConnectionPool");
			CloseableHttpClient first = d.getHttpClient();
			assertEquals("pong", EntityUtils.toString(first.execute(new HttpGet(url)).getEntity()));
			// a caller closing its client leaves the shared pool to the others
			first.close();
			assertEquals("pong", EntityUtils.toString(d.getHttpClient().execute(new HttpGet(url)).getEntity()));
			// HttpClientManager's client must also reach the server after the first client was
			// closed.
			assertEquals("pong", EntityUtils.toString(HttpClientManager.getInstance().getHttpClients().execute(new HttpGet(url)).getEntity()));
		} finally {
			DriverBase.getInstance().removeDrivers(list);
			server.stop(0);
		}
	}

	@Test
	void interfaceMappingFindsIdByTagOffsetJsonAndUrl() throws Exception {
		// One mapping row per type: XML lists tag names, FXL an offset and a length, JSON a field
		// name, and URL a fixed id.
		DriverTestSupport.megaEngineDS("CREATE TABLE if_map_mng (req_url VARCHAR(100), type VARCHAR(10), ref_ifid VARCHAR(50), description VARCHAR(100))",
				"INSERT INTO if_map_mng VALUES ('/x', 'XML', 'A,B', null)",
				"INSERT INTO if_map_mng VALUES ('/f', 'FXL', '2,3', null)",
				"INSERT INTO if_map_mng VALUES ('/j', 'JSON', 'ifId', null)",
				"INSERT INTO if_map_mng VALUES ('/u', 'URL', 'IF_U', null)");
		List<Driver> list = DriverTestSupport.start(driver("InterfaceMapping", "com.lorsalio.megaengine.common.driver.event.InterfaceMappingDriver", ""));
		DriverBase.getInstance().removeDrivers(list);
		DriverBase.getInstance().addDrivers(list);
		InterfaceMapManager m = InterfaceMapManager.getInstance();
		// The XML id joins the text of tags A and B, 01 and 02, whether or not a root element
		// wraps them.
		assertEquals("0102", m.getInterfaceId("/x", "XML", "<r><A>01</A><B>02</B></r>".getBytes()));
		assertEquals("0102", m.getInterfaceId("/x", "XML", "<A>01</A><B>02</B>".getBytes()));
		// Offset 2 and length 3 taken from 00IFX99 give IFX.
		assertEquals("IFX", m.getInterfaceId("/f", "FXL", "00IFX99".getBytes()));
		assertEquals("AB01", m.getInterfaceId("/j", "JSON", "{\"ifId\" : \"AB01\", \"n\":1}".getBytes()));
		// A URL-type row returns its ref_ifid whatever the requested type or body, even an empty
		// or null one.
		assertEquals("IF_U", m.getInterfaceId("/u", "XML", new byte[0]));
		assertEquals("AB01", m.getInterfaceId("/j", "JSON", "{\"ifId\":\"AB01\"}".getBytes()));
		assertEquals("IF_U", m.getInterfaceId("/u", "URL", null));
		// The URL /b has no row, yet the batch lookup still builds 0102 from the ZA_DL_INST_CD and
		// ZA_BUSN_CD tags.
		assertEquals("0102", m.getBatchInterfaceId("/b", "XML", "<ZA_DL_INST_CD>01</ZA_DL_INST_CD><ZA_BUSN_CD>02</ZA_BUSN_CD>".getBytes()));
	}

	@Test
	void immpLockIsExclusiveUntilUnlocked() throws Exception {
		DriverTestSupport.start(driver("drvLock", "com.lorsalio.megaengine.common.driver.concurrency.immp.IMMPConcurrencyControl", ""));
		IMMPConcurrencyControl cc = (IMMPConcurrencyControl) DriverBase.getInstance().getDriver("drvLock");
		// A second lock on a held key fails, unlock succeeds only once, and afterwards the key can
		// be taken again.
		assertTrue(cc.lock("k"));
		assertFalse(cc.lock("k"));
		assertTrue(cc.unlock("k"));
		assertFalse(cc.unlock("k"));
		assertTrue(cc.lock("k"));
		// two callers at once: only one gets the key
		ExecutorService pool = Executors.newFixedThreadPool(2);
		try {
			for (int i = 0; i < 2000; i++) {
				String key = "race" + i;
				// In each round both tasks spin until both have started, then race for a fresh
				// key. Across 2000 rounds, at most one of the two may ever win.
				AtomicInteger ready = new AtomicInteger();
				Callable<Boolean> lock = () -> {
					ready.incrementAndGet();
					while (ready.get() < 2) {
						// both start together
					}
					return cc.lock(key);
				};
				Future<Boolean> a = pool.submit(lock);
				Future<Boolean> b = pool.submit(lock);
				// The non-short-circuit & waits on both futures, and the key is used as the
				// failure message.
				assertFalse(a.get() & b.get(), key);
			}
		} finally {
			pool.shutdownNow();
		}
	}

	@Test
	void socketMonitorRecordsUpAndDownAddresses() throws Exception {
		// node1 is the node name passed to delNetworkStatusFor10Min below.
		MegawareConstant.setValue(MegawareKey.Node, "node1");
		DriverTestSupport.megaEngineDS("CREATE TABLE socket_mng (org_cd VARCHAR(10), name VARCHAR(50), addr VARCHAR(50), use_yn CHAR(1), apply_nodes VARCHAR(50))",
				"CREATE TABLE socket_mon_hist (prcs_date NUMBER(12), node VARCHAR(20), org_cd VARCHAR(10), name VARCHAR(60),"
						+ " addr VARCHAR(60), active VARCHAR(5), status CHAR(1), msg VARCHAR(4000))");
		// up keeps a listening loopback socket open. down is a port that was bound and released,
		// so connecting to it is refused.
		try (ServerSocket up = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress())) {
			int down;
			try (ServerSocket s = new ServerSocket(0)) {
				down = s.getLocalPort();
			}
			DriverTestSupport.megaEngineDS("INSERT INTO socket_mng VALUES ('O1', 'up', '127.0.0.1:" + up.getLocalPort() + "', 'Y', null)",
					"INSERT INTO socket_mng VALUES ('O1', 'down', '127.0.0.1:" + down + "', 'Y', null)");
			DriverTestSupport.start(driver("SocketMonitor", "com.lorsalio.megaengine.common.tcp.monitor.SocketMonitorDriver",
					"<property name='connectTimeOut' value='1000'/>"));
			Driver d = DriverBase.getInstance().getDriver("SocketMonitor");
			// The private probe is invoked once through reflection.
			java.lang.reflect.Method probe = d.getClass().getDeclaredMethod("doSocketkMonitor");
			probe.setAccessible(true);
			probe.invoke(d);
			String found = "";
			// Polls for up to 5 seconds until two status rows exist. Ordered by status, the E row
			// of down comes before the N row of up, which gives EN. Names are stored as [O1]up and
			// [O1]down.
			for (int i = 0; i < 50 && found.length() < 2; i++) {
				Thread.sleep(100);
				found = "";
				try (Connection c = DataSourceRegistry.getInstance().getDSConnection("MegaEngineDS");
						ResultSet rs = c.createStatement().executeQuery("SELECT name, status FROM socket_mon_hist ORDER BY status")) {
					while (rs.next()) {
						found += rs.getString(2);
						assertTrue(rs.getString(1).endsWith(rs.getString(2).equals("N") ? "[O1]up" : "[O1]down"));
					}
				}
			}
			assertEquals("EN", found);
			// the row of a removed listener is deleted under the name it was stored with
			TcpMonitorService.getInstance().delNetworkStatusFor10Min("O1", "node1", "up");
			// Only the down row is left after deleting by org O1, node node1 and listener name up.
			try (Connection c = DataSourceRegistry.getInstance().getDSConnection("MegaEngineDS");
					ResultSet rs = c.createStatement().executeQuery("SELECT name FROM socket_mon_hist")) {
				rs.next();
				assertEquals("[O1]down", rs.getString(1));
				assertFalse(rs.next());
			}
		}
	}
}
