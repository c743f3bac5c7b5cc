/*
 * Streams a multipart body with one main part, taken from the wrapped HttpEntity, followed by one
 * part per added Attachment. A single boundary, generated lazily from the superclass generator,
 * separates the parts. Callers set the main entity with setHttpEntity and queue attachments with
 * addAttachment. writeTo then emits the opening delimiter, the main part's headers and content,
 * each attachment's headers and bytes, and the closing delimiter. The entity reports itself as
 * streaming, chunked and not repeatable, with a content length of 0.
 */
package com.lorsalio.megaengine.common.http;

import com.mobicware.core.util.stream.StreamUtil;
import com.mobicware.process.runtime.variable.Attachment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;

public class MultipartHttpEntity extends MultipartEntity {
    
    /**
     * Value written after the "TransferEncoding: " label in the main part's header by writeHeader.
     */
    static final String TransferEncoding = "7bit";
    static final String Charset = "UTF-8";
    /**
     * Carriage return and line feed bytes, used by writeNewLine for every line break in the body.
     */
    static final byte[] NL = { (byte) (0x0D), (byte) (0x0A) };
    static final String NLS = "\n\r";
    
    /**
     * Two dashes written before the boundary in every delimiter, and once more after it in the
     * closing delimiter.
     */
    static final byte[] BOUNDARY_EMBLE = { (byte) '-', (byte) '-' };
    
	/**
	 * Main part content; writeTo and writeHeader dereference it, so setHttpEntity must be called
	 * before writing.
	 */
	HttpEntity httpEntity;
	/**
	 * Cached boundary bytes; writeBoundary and writeTo write them as they are, so getBoundary or
	 * generateBoundary must have filled them first.
	 */
	byte[] boundary;
	
	String action;
	
	/**
	 * Synchronized list so addAttachment can be called from several threads; writeTo emits the
	 * parts in insertion order.
	 */
	List<Attachment> attachmentList = Collections.synchronizedList(new ArrayList<Attachment>());
	
	public MultipartHttpEntity() {
	    
		super();
		
	}
	
	public void setAction(String action) {
		
	    this.action = action;
		
	}
	
	/**
	 * Initializes the boundary on first use, so this value matches the bytes later written between
	 * parts.
	 */
	public String getBoundary() {
	    
	    if(this.boundary == null)
	        initBoundary();
		
	    return new String(this.boundary);
	}
	
	/**
	 * Overrides the superclass hook so that any boundary it asks for is the cached one rather than
	 * a fresh value.
	 */
	protected String generateBoundary() {
	
	    if(this.boundary == null)
            initBoundary();
	    
	    return new String(this.boundary);
	    
	}
	
    /**
     * Calls super.generateBoundary, not this class's override, because the override calls back
     * into initBoundary; the bytes use the platform default charset.
     */
    private synchronized void initBoundary() {
        
        String boundray = super.generateBoundary();
        
        this.boundary = boundray.getBytes();
        
    }
	
	/**
	 * Reports 0 whatever the parts contain, alongside isChunked returning true.
	 */
	public long getContentLength() {
		
		return 0;
		
	}
	
	public boolean isRepeatable() {
		
		return false;
		
	}
	
	public boolean isStreaming() {
		
		return true;
		
	}
	
	public boolean isChunked() {
		
		return true;
		
	}
	
	public void setHttpEntity(HttpEntity ht) {
		
		this.httpEntity = ht;
		
	}
	
	public void addAttachment(Attachment attach) {
		
		this.attachmentList.add(attach);
		
	}
	
	
	/**
	 * write new line (CRLF)
	 * @param out
	 * @throws IOException
	 */
	static public void writeNewLine(OutputStream out) throws IOException {
		
	    out.write(NL, 0, NL.length);
	}
	
	/**
	 * write boundary prefix "--"
	 * @param out
	 * @throws IOException
	 */
	static public void writeEmble(OutputStream out) throws IOException {
		
	    out.write(BOUNDARY_EMBLE, 0, BOUNDARY_EMBLE.length);
	}
	
	/**
	 * write boundary for multipart
	 * @param out
	 * @throws IOException
	 */
	public void writeBoundary(OutputStream out) throws IOException {
		
		// The leading CRLF ends the previous part's content, which carries no line break of its
		// own; with boundary "abc" this writes "\r\n--abc\r\n".
		writeNewLine(out);
		writeEmble(out);
		
		// EmBLE 가 아닌 실제 boundary 스트링을 출력합니다.
        out.write(this.boundary, 0, this.boundary.length);
        
		writeNewLine(out);
	}
	
	
	
	/**
	 * override MultiPartEntity
	 * 
	 */
	@Override
	public void writeTo(OutputStream out) throws IOException {
		// The order is fixed: delimiter, main headers, blank line, main content, then for each
		// attachment a delimiter, its headers and its bytes, and finally the closing delimiter.
		writeBoundary(out);
		
		writeHeader(out);
		
		// writeHeader already ends with CRLF, so this one adds the blank line before the main
		// content.
		writeNewLine(out);
		
		// Main content is written raw, with no trailing line break; the next delimiter's leading
		// CRLF supplies it.
		this.httpEntity.writeTo(out);
		
		Iterator<Attachment> itrAttachFile = this.attachmentList.iterator();
		while(itrAttachFile.hasNext()) {
			
			writeBoundary(out);
			
			Attachment a = itrAttachFile.next();
			// The Content-ID property becomes the part's Content-ID header value; a missing
			// property is written as the text "null" by string concatenation.
			String contentId = a.getProperty("Content-ID");
			
			InputStream fis = a.getInputStream();
			
			this.writeAttachPartHeader(contentId, out, a);
			
			// Copies the attachment's stream into the body, reading it once, directly after its
			// blank header line.
			StreamUtil.streamCopy(fis, out);
			
		}
		
		/*
		 --#{BOUNDARY}--
		*/
		writeNewLine(out);
		
		// With boundary "abc" the closing delimiter reads "\r\n--abc--\r\n".
		writeEmble(out);
		out.write(this.boundary, 0, this.boundary.length);
		writeEmble(out);
		
		writeNewLine(out);
		
	}
	
	
	/**
	 * write header of the main part
	 * @param out
	 * @throws IOException
	 */
	 void writeHeader(OutputStream out) throws IOException {
		
		byte[] bytes = null;		
		StringBuilder buf = new StringBuilder();

		// The Content-Type line is written only when the main entity has a content type; the
		// TransferEncoding line is always written.
		if(this.httpEntity.getContentType() != null) {
		    buf.append("Content-Type: ");
		    buf.append(this.httpEntity.getContentType().getValue());
		    
		    bytes = buf.toString().getBytes();
		    out.write(bytes, 0, bytes.length);
		    
		    writeNewLine(out);
		}

		// Clears the builder so the second header line does not repeat the Content-Type text.
		buf.delete(0, buf.length());
		
		buf.append("TransferEncoding: ");
		buf.append(TransferEncoding);
		bytes = buf.toString().getBytes();
		
		out.write(bytes, 0, bytes.length);
		writeNewLine(out);
		
	}
	
	
	/**
	 * print attach part header
	 * @param fieldName
	 * @param out
	 * @param attach
	 * @throws IOException
	 */
	void writeAttachPartHeader(String fieldName, OutputStream out, Attachment attach) throws IOException {
		
		/*
			Content-Disposition: attachment; filename="Tulips.jpg"
			Content-Transfer-Encoding: binary
			Content-ID: <Tulips.jpg>
		 */
		
		byte[] bytes;
		
		// Content-Disposition is written only when the attachment carries that property.
		String cd = attach.getProperty("Content-Disposition");
		if(cd != null) {
		    bytes = ("Content-Disposition: " + cd).getBytes();
		    out.write(bytes, 0, bytes.length);
		    writeNewLine(out);
		}
		
		
		String contentType = attach.getProperty("Content-Type");
		// Attachments without a Content-Type property are labelled application/octet-stream.
		if(contentType == null)
		    contentType = "application/octet-stream";
		    
		bytes = ("Content-Type: " + contentType).getBytes();
		
		out.write(bytes, 0, bytes.length);
		writeNewLine(out);
	
		// binary content
		bytes = "Content-Transfer-Encoding: binary".getBytes();
		out.write(bytes, 0, bytes.length);
		writeNewLine(out);
		
		// The Content-ID value is written exactly as stored; no angle brackets are added here.
		bytes = ("Content-ID: " + fieldName + "").getBytes();
		out.write(bytes, 0, bytes.length);
		writeNewLine(out);
		
		// The second line break leaves a blank line, separating the headers from the attachment
		// bytes copied next.
		writeNewLine(out);
		
	}
	
	
	/**
	 * test main 
	 * @param args
	 */
	public static void main(String[] args) {
		
		try {
			
			// Only builds and empties a StringBuilder; no part of the entity is exercised.
			StringBuilder test = new StringBuilder();
			test.append("0123456789");
			
			test.delete(0, test.length());
			test.toString();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
