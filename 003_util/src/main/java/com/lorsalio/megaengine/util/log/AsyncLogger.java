package com.lorsalio.megaengine.util.log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * 레벨과 필터 검사는 호출 스레드에서 하고, 핸들러로의 출력은 로거 공용 스레드 하나가 순서대로 한다.
 */
public class AsyncLogger extends Logger {

	private static final ExecutorService publisher = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "AsyncLogger");
		t.setDaemon(true);
		return t;
	});

	static {
		// 종료 시 쌓인 로그를 모두 내보낸다.
		Runtime.getRuntime().addShutdownHook(new Thread(AsyncLogger::drain, "AsyncLogger-shutdown"));
	}

	private static void drain() {
		publisher.shutdown();
		try {
			publisher.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public AsyncLogger(String name) {
		super(name, null);
	}

	@Override
	public void log(final LogRecord record) {
		if (!isLoggable(record.getLevel())) {
			return;
		}
		if (getFilter() != null && !getFilter().isLoggable(record)) {
			return;
		}
		// 호출 위치는 호출 스레드에서만 알 수 있으므로 미리 채운다.
		record.getSourceClassName();
		try {
			publisher.execute(() -> super.log(record));
		} catch (RejectedExecutionException e) {
			super.log(record);
		}
	}
}
