/*
 * An Attachment that keeps a raw key, algorithm name and feedback mode, and whose writeTo sends
 * the attachment's stream through CipherUtil.encryptOutStream so the output holds raw ciphertext
 * rather than the plain bytes.
 */
package com.lorsalio.megaengine.util.cipher;

import com.mobicware.process.runtime.variable.Attachment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

public class CipherAttachment extends Attachment {
	byte[] secretKey;
	String algorithm;
	String encryptMode;

	public CipherAttachment(String name, InputStream inputStream, byte[] secretKey, String algorithm, String encryptMode) {
		super(name, inputStream);
		this.secretKey = secretKey;
		this.algorithm = algorithm;
		this.encryptMode = encryptMode;
	}

	public void writeTo(OutputStream output) {
		InputStream plainAttach = getInputStream();
		CipherUtil.encryptOutStream(plainAttach, this.secretKey, this.algorithm, this.encryptMode, output);
	}

	/**
	 * Copies every header of the given attachment onto this one; a null attachment leaves the
	 * headers untouched.
	 */
	public void copyHeader(Attachment attachment) {
		if (attachment != null) {
			Iterator headerNames = attachment.getHeaderNames();
			while (headerNames.hasNext()) {
				String hdrName = (String)headerNames.next();
				this.setHeader(hdrName, attachment.getHeader(hdrName));
			}
		}
	}

	@Override
	public void close() throws IOException {
		super.close();
	}

	/**
	 * available() counts bytes readable without blocking, so this equals the full size only for
	 * streams that know it, such as in-memory ones; a missing stream gives 0.
	 */
	public long getAttachSize() throws IOException {
		return getInputStream() != null ? getInputStream().available() : 0;
	}
}
