/*
 * Drives SchedulerDriver through real schedules. One test lets an every-second cron overlap a
 * three-second job and watches for the busy skip. The other puts a cluster-configured scheduler on
 * standby behind a stub master and checks that it resumes once the master stops. Both tests share
 * the static params, runs and busy fields with SlowJob, so run counts are read as differences from
 * a value taken first.
 */
package com.lorsalio.megaengine.common.driver;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsalio.megaengine.common.driver.impl.SchedulerDriver;
import com.lorsalio.megaengine.common.schedule.ClusterScheduleManager;
import com.lorsalio.megaengine.common.schedulejob.AbstractScheduleJob;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class SchedulerDriverTest {

	static final Map<String, Object> params = new ConcurrentHashMap<>();
	static final AtomicInteger runs = new AtomicInteger();
	/**
	 * Kept in a static field so every SlowJob instance reads and writes one flag.
	 */
	static volatile boolean busy;

	/**
	 * Copies its job data map into params and counts the run. It then sleeps, so the next fire
	 * arrives while it is still running.
	 */
	public static class SlowJob extends AbstractScheduleJob {
		public void doExecute() throws Exception {
			params.putAll(getJobDataMap());
			runs.incrementAndGet();
			Thread.sleep(3000);
		}
		public boolean isBusy() { return busy; }
		public void setBusy(boolean b) { busy = b; }
	}

	/**
	 * Builds a SchedulerDriver fragment with one job, job1 in group g, running SlowJob. The test
	 * expects k=v from jobParameters to reach the job data map. extra is inserted among the driver
	 * properties, before the job block.
	 */
	static String scheduler(String name, String extra, String cron, String first) {
		return "<driver><property name='name' value='" + name + "'/>"
				+ "<property name='class' value='com.lorsalio.megaengine.common.driver.impl.SchedulerDriver'/>"
				+ "<property name='use' value='true'/><property name='scheduler.instanceId' value='AUTO'/>"
				+ "<property name='threadPool.threadCount' value='3'/>" + extra
				+ "<properties name='job1'><property name='group' value='g'/>"
				+ "<property name='class' value='" + SlowJob.class.getName() + "'/>"
				+ "<property name='cronExpression' value='" + cron + "'/>"
				+ "<property name='isFirstLoadingExecute' value='" + first + "'/>"
				+ "<property name='jobParameters' value='k=v;elapsedThresholdTime=100'/></properties></driver>";
	}

	@Test
	void cronJobRunsWithParametersAndSkipsWhileBusy() throws Exception {
		List<Driver> list = DriverTestSupport.start(scheduler("drvSched", "", "* * * * * ?", "false"));
		SchedulerDriver d = (SchedulerDriver) DriverBase.getInstance().getDriver("drvSched");
		int before = runs.get();
		// the runs counted when a fire is skipped as busy
		AtomicInteger runsAtSkip = new AtomicInteger(-1);
		// Watches SlowJob's logger for the busy message and records runs only at the first skip.
		Handler skipped = new Handler() {
			public void publish(LogRecord r) {
				if ("Job is busy.".equals(r.getMessage())) {
					runsAtSkip.compareAndSet(-1, runs.get());
				}
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger log = Logger.getLogger(SlowJob.class.getName());
		log.addHandler(skipped);
		try {
			d.getScheduler().start();
			// Waits up to 20 seconds (200 polls of 100 ms) for the first skip.
			for (int i = 0; i < 200 && runsAtSkip.get() < 0; i++) {
				Thread.sleep(100);
			}
		} finally {
			log.removeHandler(skipped);
			DriverBase.getInstance().removeDrivers(list);
		}
		assertEquals("v", params.get("k"));
		// before + 1 means exactly one run had started when the second fire was turned away.
		assertEquals(before + 1, runsAtSkip.get());
	}

	@Test
	void firstLoadRunsOnceAndClusterStandbyFollowsMaster() throws Exception {
		// Stub master on a free loopback port that answers 200 with no body (length -1) to every
		// request.
		HttpServer master = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		master.createContext("/", ex -> { ex.sendResponseHeaders(200, -1); ex.close(); });
		master.start();
		String cluster = "<property name='scheduler.masterUrl' value='http://127.0.0.1:" + master.getAddress().getPort() + "/'/>"
				+ "<property name='scheduler.userid' value='u'/><property name='scheduler.passwd' value='p'/>"
				+ "<property name='scheduler.cluster.initDelay' value='0'/><property name='scheduler.cluster.intervalTimes' value='1'/>";
		// The cron fires only in a far-future year, so the single run expected below comes from
		// isFirstLoadingExecute.
		List<Driver> list = DriverTestSupport.start(scheduler("drvCluster", cluster, "0 0 0 1 1 ? 2099", "true"));
		SchedulerDriver d = (SchedulerDriver) DriverBase.getInstance().getDriver("drvCluster");
		try {
			// Standby first, so the cluster manager decides when scheduling resumes.
			d.getScheduler().standby();
			new ClusterScheduleManager(d).start();
			Thread.sleep(1500);
			// While the master answers, the scheduler must still be on standby after 1.5 seconds.
			assertTrue(d.getScheduler().isInStandbyMode());
			int before = runs.get();
			// Stopping the master should make the scheduler leave standby within 8 seconds.
			master.stop(0);
			for (int i = 0; i < 80 && d.getScheduler().isInStandbyMode(); i++) {
				Thread.sleep(100);
			}
			assertFalse(d.getScheduler().isInStandbyMode());
			// Then the first-loading run must happen exactly once within 10 seconds.
			for (int i = 0; i < 100 && runs.get() == before; i++) {
				Thread.sleep(100);
			}
			assertEquals(before + 1, runs.get());
		} finally {
			DriverBase.getInstance().removeDrivers(list);
		}
	}
}
