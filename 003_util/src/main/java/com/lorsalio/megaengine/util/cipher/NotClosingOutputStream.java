package com.lorsalio.megaengine.util.cipher;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * close 는 flush 만 하고 감싼 스트림은 열어 둔다. 호출자의 출력 스트림을 암호화 스트림으로 감쌀 때 쓴다.
 */
public class NotClosingOutputStream extends FilterOutputStream {

	public NotClosingOutputStream(OutputStream out) {
		super(out);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	@Override
	public void close() throws IOException {
		flush();
	}
}
