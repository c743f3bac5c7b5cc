package com.lorsalio.megaengine.framework.servlet.filter;

import java.io.ByteArrayInputStream;

import javax.servlet.ServletInputStream;

/**
 * Serves buffered bytes as a ServletInputStream; read returns -1 once they are used up.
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
	}
