/*
 * Passes a multipart body through unchanged, except that each part start gets extra header lines:
 * the first part is labelled as a SOAP part and each later part as an XML attachment. read() hands
 * out pending bytes from buffer first. Otherwise it reads the wrapped stream and, on a leading
 * '-', collects a candidate boundary into buffer, flips it and recurses.
 */
package com.lorsalio.megaengine.util.mime;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class MultipartFormSoapInputStream extends InputStream {
	
	InputStream is; 
	int partCount = 0;
	int[] boundary;
	ByteBuffer buffer; 
	
	public MultipartFormSoapInputStream(InputStream is, String contentType) { 
		this.is = is;
		setBoundary(contentType);
		buffer = ByteBuffer.allocate(512);
	}

	/**
	 * Takes the text after boundary= up to ';', CR, LF or the end and prefixes "--"; for example,
	 * boundary=abc;x gives --abc. Without boundary= the field stays null.
	 */
	void setBoundary(String contentType) {
		int start = contentType.indexOf("boundary="); //$NON-NLS-1$
		if(start < 0) return;
		int idx = start + 9;
		while(idx < contentType.length()) {
			char c = contentType.charAt(idx);
			if(c == ';' || c == '\n' || c == '\r') break;
			idx++;
		}
		final byte[] bytes = contentType.substring(start + 9, idx).getBytes();
		boundary = new int[bytes.length+2];
		boundary[0] = '-';
		boundary[1] = '-';
		for(int i = 0; i < bytes.length; i++) boundary[i+2] = bytes[i];
	}
	
	int bufferPosition = 0;
	int bufferLimit = 0;

	@Override
	public int read() throws IOException {
		// serve bytes buffered by an earlier boundary check first
		if(buffer.limit() != buffer.capacity()) {
			if(buffer.hasRemaining()) return buffer.get() & 0xFF;
		}
		
		int c = is.read();
		
		if(c == boundary[0]) {	
			buffer.clear();
			buffer.put((byte) c);
		} else {
			return c;
		}

		
		// Compares the following bytes with the rest of the delimiter, buffering each match and
		// stopping at the first mismatch, which is left in c.
		for(int i = 1; i < boundary.length; i++) {
			c = is.read();
			if(c == boundary[i]) {
				buffer.put((byte) c);
			} else {
				break;
			}
		}
		
		int length = buffer.position();
		// After a full match two more bytes are kept, and only CR LF starts a new part and gets
		// headers, so a closing --abc-- gets none.
		if(boundary.length == length) {
			int r1 = is.read();
			int r2 = is.read();
			if(r1 >= 0) buffer.put((byte) r1);
			if(r2 >= 0) buffer.put((byte) r2);

			// inject part headers after each boundary line
			if(r1 == '\r' && r2 == '\n') {
				if(partCount == 0) {
					buffer.put("Content-Type: application/soap+xml; charset=utf-8; type=\"application/soap+xml\"".getBytes()); //$NON-NLS-1$
					buffer.put((byte) '\r').put((byte) '\n');
					buffer.put("Content-ID: <soap-part>".getBytes()); //$NON-NLS-1$
					buffer.put((byte) '\r').put((byte) '\n');
					partCount++;
				}
				else {
					buffer.put("Content-Type: text/xml".getBytes()); //$NON-NLS-1$
					buffer.put((byte) '\r').put((byte) '\n');
					buffer.put(("Content-ID: <attachment-part-" + partCount + ">").getBytes());  //$NON-NLS-1$//$NON-NLS-2$
					buffer.put((byte) '\r').put((byte) '\n');
					partCount++;
				}			
			}
		} else if(c >= 0) {
			// Keeps the mismatching byte so none is lost; for --abc, input -x is returned as '-'
			// then 'x'.
			buffer.put((byte) c);
		}
		
		buffer.flip();
		return read();
	}
	
	@Override
	public void close() throws IOException {
		super.close();
		is.close();
		boundary = null;
		buffer = null;
	}
	
	public static boolean isMultipartForm(String contentType) {
		if(contentType.length() > 19 && 
				"multipart/form-data".equalsIgnoreCase(contentType.substring(0, 19))) return true; //$NON-NLS-1$
		return false;
	}
}
