/*
 * Tests that ThreadPoolUtil still builds a working pool from settings that are zero, negative, or
 * missing a size. Each pool runs one task and then shuts down.
 */
package com.lorsalio.megaengine.util.executors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class ThreadPoolUtilTest {

	@Test
	void zeroKeepAliveAndBoundedWithoutSizeBuildPools() throws Exception {
		// Each pair is one setting name and value. "Bounded" is given with no queue size.
		String[][] settings = { { "keepAliveTime", "0" }, { "queueType", "Bounded" } };
		for (String[] setting : settings) {
			Properties config = new Properties();
			config.setProperty(setting[0], setting[1]);
			ThreadPool pool = ThreadPoolUtil.createThreadPool("pool-" + setting[0], config);
			// The setting name is the assertion message, so a failure shows which setting broke
			// the pool.
			assertEquals("ok", pool.submit(() -> "ok").get(), setting[0]);
			pool.shutdown();
		}
	}

	@Test
	void negativeSizesAndKeepAliveFallBackToDefaults() throws Exception {
		String[] names = { "corePoolSize", "maxPoolSize", "keepAliveTime" };
		for (String name : names) {
			Properties config = new Properties();
			// Each size and the keep-alive time are set to -1 one at a time. A pool must still
			// build and run a task.
			config.setProperty(name, "-1");
			ThreadPool pool = ThreadPoolUtil.createThreadPool("pool-negative-" + name, config);
			assertEquals("ok", pool.submit(() -> "ok").get(), name);
			pool.shutdown();
		}
	}
}
