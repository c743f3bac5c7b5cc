/*
 * End-to-end test that starts the listener on the shipped webapp config with DATA_HOME in a
 * temporary folder, while loopback server sockets accept on ports 3300 and 19401. It checks that
 * startup logged no error, then checks that drivers, the data source, metadata, constants, TCP and
 * FTP listeners, the scheduler and the Immp participants are all live. It then stops everything
 * and checks each of these is released, waiting up to ten seconds for background threads to end.
 */
package com.lorsalio.megaengine.framework.initialize;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorsalio.megaengine.common.driver.DriverBase;
import com.lorsalio.megaengine.common.driver.dbcp.DataSourceRegistry;
import com.lorsalio.megaengine.common.driver.impl.SchedulerDriver;
import com.lorsalio.megaengine.common.metadata.Metadata;
import com.lorsalio.megaengine.common.process.statistics.ProcessStatistics;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.mobicware.immp.Immp;
import com.mobicware.immp.Participant;
import com.mobicware.immp.event.RequestEvent;

import java.io.File;
import java.net.BindException;
import java.net.ConnectException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quartz.Scheduler;

class BehindLicenceStartTest {

    @TempDir
    Path dataHome;

    @Test
    void startsEveryStepOnTheShippedConfigAndStopsItAll() throws Exception {
        // the start's threads go on logging while the test reads
        List<LogRecord> records = new CopyOnWriteArrayList<LogRecord>();
        // One handler is attached to the root logger for the start and, through the afterLogging
        // callback, also to com.lorsalio, so records are caught both before and after logging.xml
        // is applied.
        Handler capture = new Handler() {
            public void publish(LogRecord record) {
                records.add(record);
            }
            public void flush() {
            }
            public void close() {
            }
        };
        Logger.getLogger("").addHandler(capture);
        // The path is relative to the working directory, so the test must run from the
        // 002_framework module folder.
        BehindLicenceStart start = new BehindLicenceStart(new File("src/main/webapp"));
        // the SAP application server (sysnr 00) and the Tmax server of the shipped config
        try (ServerSocket sap = new ServerSocket(3300, 50, InetAddress.getLoopbackAddress());
             ServerSocket tmax = new ServerSocket(19401, 50, InetAddress.getLoopbackAddress())) {
            // DATA_HOME is set right after Framework.xml is loaded and before the later steps run,
            // so their files go to the temporary folder.
            start.start(() -> MegawareConstant.setValue("DATA_HOME", dataHome.toString()),
                    () -> Logger.getLogger("com.lorsalio").addHandler(capture));
        } finally {
            // Only the root handler is removed here; the com.lorsalio handler stays attached until
            // after stop.
            Logger.getLogger("").removeHandler(capture);
        }

        // some steps report progress at SEVERE; an error carries an exception or says so
        List<String> severe = records.stream().filter(r -> r.getLevel().intValue() >= Level.SEVERE.intValue())
                .map(r -> r.getMessage() + (r.getThrown() == null ? "" : " " + r.getThrown()))
                .filter(m -> m.matches("(?s).*(rror|xception|ail|not found).*"))
                .collect(Collectors.toList());
        // Example: a SEVERE record "Error in stop driver." matches "rror" and fails the test,
        // while a SEVERE progress line without those words is ignored. Exceptions are appended so
        // their class names count too.
        assertEquals(List.of(), severe);
        assertTrue(records.stream().anyMatch(r -> String.valueOf(r.getMessage()).contains("Megaware Smart Integration started.")));

        assertEquals(24, DriverBase.getInstance().getDrivers().size());
        try (Connection con = DataSourceRegistry.getInstance().getDSConnection("MegaEngineDS");
             ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM system_alert WHERE node = 'node1'")) {
            // At least one system_alert row for node1 must exist once start has finished.
            assertTrue(rs.next() && rs.getInt(1) > 0);
        }
        assertEquals("megaengine", Metadata.getValue("FTP_PASSWORD"));
        assertEquals("127.0.0.1", Metadata.getValue("LOCAL_HOST"));
        assertTrue(MegawareConstant.getValue("encodings").contains("BASE64Encoder"));
        assertTrue(MegawareConstant.getValue("functions").contains("Substring"));
        // the lsnr_mng rows of the shipped schema
        new Socket(InetAddress.getLoopbackAddress(), 17300).close();
        // the UDP port of ProcessEventServer in Common.xml
        assertThrows(BindException.class, () -> new DatagramSocket(19302).close());
        assertTrue(FtpListenerBase.getInstance().isExistListener("FTP_LOCAL"));
        // Kept in a variable so the test can check, after stop, that this same scheduler was shut
        // down.
        Scheduler scheduler = ((SchedulerDriver) DriverBase.getInstance().getDriver("CommonScheduler")).getScheduler();
        assertTrue(scheduler.isStarted());
        // the imm element of Framework.xml started the IMMP stand-in with ImmListenerImpl
        assertEquals(19201, Immp.getInstance().getListenPort());
        assertTrue(Immp.getInstance().isAiveParticipant("node1"));
        // A separate ImmListenerImpl over the running container and Framework.xml is queried
        // directly, with null as its third argument.
        ImmListenerImpl immListener = new ImmListenerImpl(start.listener.getContainerBase(),
                start.listener.getFrameworkConfig(), null);
        Participant[] participants = immListener.getRequestParticipants();
        assertEquals(1, participants.length);
        assertEquals("127.0.0.1", participants[0].getAddress());
        assertEquals("8080", participants[0].getServicePort());
        immListener.getThroughput(1);
        ProcessStatistics.getInstance().incrementServiceSubType("s1");
        ProcessStatistics.getInstance().incrementServiceSubType("s2");
        // With two sub types incremented the text reads 2; both are decremented afterwards, so the
        // counts go back to where they were.
        assertEquals("2", immListener.getProcessStatistics().getChildElementExtensible().getText());
        ProcessStatistics.getInstance().decrementServiceSubType("s1");
        ProcessStatistics.getInstance().decrementServiceSubType("s2");
        assertEquals("1", immListener.getThroughput(2));
        RequestEvent request = new RequestEvent();
        request.setAttribute("listenerName", FrameworkServiceListener.LISTENER_NAME);
        assertNull(Immp.getInstance().service("node1", request));

        // Runs contextDestroyed; each assertion below checks that one component was released.
        start.stop();
        Logger.getLogger("com.lorsalio").removeHandler(capture);
        assertEquals(0, DriverBase.getInstance().getDrivers().size());
        assertTrue(scheduler.isShutdown());
        assertFalse(DataSourceRegistry.getInstance().isExist("MegaEngineDS"));
        // Ports 17300 and 17321 refuse connections once the TCP listeners have stopped.
        assertThrows(ConnectException.class, () -> new Socket(InetAddress.getLoopbackAddress(), 17300).close());
        assertThrows(ConnectException.class, () -> new Socket(InetAddress.getLoopbackAddress(), 17321).close());
        // Binding UDP 19302 succeeds now, whereas before stop it threw BindException.
        new DatagramSocket(19302).close();
        // the event publisher and the log-file replay watchers end with their drivers
        long until = System.currentTimeMillis() + 10000;
        // matches() needs the whole thread name to fit one branch: a name ending in
        // EventDelegate$Publisher, or one starting with LogFile2DB. The loop polls every 100 ms
        // and fails once 10 seconds have passed.
        while (!Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().matches(".*EventDelegate\\$Publisher|LogFile2DB.*"))) {
            assertTrue(System.currentTimeMillis() < until);
            Thread.sleep(100);
        }
        // The encodings constant, present after start, is null after the shutdown.
        assertNull(MegawareConstant.getValue("encodings"));
    }
}
