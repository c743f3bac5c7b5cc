package com.lorsalio.megaengine.util.executors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class ThreadPoolUtilTest {

	@Test
	void zeroKeepAliveTimeBuildsAPool() throws Exception {
		Properties config = new Properties();
		config.setProperty("keepAliveTime", "0");
		ThreadPool pool = ThreadPoolUtil.createThreadPool("zeroKeepAlive", config);
		assertEquals("ok", pool.submit(() -> "ok").get());
		pool.shutdown();
	}

	@Test
	void boundedQueueWithoutMaxQueueSizeBuildsAPool() throws Exception {
		Properties config = new Properties();
		config.setProperty("queueType", "Bounded");
		ThreadPool pool = ThreadPoolUtil.createThreadPool("boundedNoMax", config);
		assertEquals("ok", pool.submit(() -> "ok").get());
		pool.shutdown();
	}
}
