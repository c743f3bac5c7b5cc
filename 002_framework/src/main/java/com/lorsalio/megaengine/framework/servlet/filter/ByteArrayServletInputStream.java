package com.lorsalio.megaengine.framework.servlet.filter;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

/**
 * Replays an in-memory byte array as a ServletInputStream, so a request body that was already read
 * can be read again. Reads go to the ByteArrayInputStream. The stream reports finished once no
 * bytes remain and is always ready, and a registered ReadListener is told at once that data is
 * available and all data was read, with any IOException passed to onError.
 */
final class ByteArrayServletInputStream extends ServletInputStream {

		private ByteArrayInputStream stream;
		ByteArrayServletInputStream(ByteArrayInputStream bais) {
				this.stream = bais;
			}
		@Override
		public  final int read() {
				return stream.read();
		}
		@Override
		public boolean isFinished() {
				return stream.available() == 0;
		}
		@Override
		public boolean isReady() {
				return true;
		}
		@Override
		public void setReadListener(ReadListener readListener) {
				// the bytes are already in memory, so they are all available at once
				try {
						readListener.onDataAvailable();
						readListener.onAllDataRead();
				} catch (IOException e) {
						readListener.onError(e);
				}
		}
	}
