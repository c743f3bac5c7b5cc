package com.lorsalio.megaengine.util.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class IOUtils {

	/**
	 * 스트림에 데이터를 써 넣는 쪽. toInputStream 이 별도 스레드에서 호출한다.
	 */
	public interface OutputStreamConsumer {
		void write(OutputStream outStream) throws IOException;
	}

	/**
	 * 예외 없이 닫는다. null 은 무시한다.
	 */
	public static void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// ignore
		}
	}

	/**
	 * consumer 가 쓰는 내용을 읽을 수 있는 InputStream. consumer 는 별도 스레드에서 실행되며,
	 * 그 오류는 읽는 쪽에 IOException 으로 전달된다.
	 */
	public static InputStream toInputStream(final OutputStreamConsumer consumer) throws IOException {
		final PipedOutputStream out = new PipedOutputStream();
		final ConsumerInputStream in = new ConsumerInputStream(out);
		Thread writer = new Thread(() -> {
			try {
				consumer.write(out);
			} catch (Throwable t) {
				in.error = t;
			} finally {
				close(out);
			}
		}, "IOUtils-consumer");
		writer.setDaemon(true);
		writer.start();
		return in;
	}

	private static class ConsumerInputStream extends PipedInputStream {
		volatile Throwable error;

		ConsumerInputStream(PipedOutputStream out) throws IOException {
			super(out, 8192);
		}

		@Override
		public synchronized int read() throws IOException {
			int b = super.read();
			if (b < 0) {
				checkError();
			}
			return b;
		}

		@Override
		public synchronized int read(byte[] b, int off, int len) throws IOException {
			int n = super.read(b, off, len);
			if (n < 0) {
				checkError();
			}
			return n;
		}

		private void checkError() throws IOException {
			if (error != null) {
				throw new IOException(error.getMessage(), error);
			}
		}
	}
}
