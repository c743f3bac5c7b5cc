/*
 * Writes a multipart MIME body whose first part is a SOAP envelope and whose later parts are
 * attachments, streamed directly rather than through the superclass's parts. writeTo writes the
 * boundary line, SOAP part headers chosen by the envelope's namespace, a blank line, the output of
 * the delegated EnvelopeHttpEntity, then for each attachment a boundary line, headers taken from
 * its properties and its data, and finally the closing delimiter. The boundary is created once and
 * cached, so getBoundary and the body always use the same value. writeTo needs
 * setEnvelopeHttpEntity to have been called and the boundary to be initialised.
 */
package com.lorsalio.megaengine.common.http;

import com.lorsalio.megaengine.util.cipher.CipherAttachment;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.mobicware.core.util.stream.StreamUtil;
import com.mobicware.process.runtime.variable.Attachment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.entity.mime.MultipartEntity;

public class MultipartEnvelopeHttpEntity extends MultipartEntity {
    
    final static String TransferEncoding = "7bit"; 
    final static String SOAP_1_2_XOP_CONTENTTYPE = "application/xop+xml";
    final  static String Charset = "UTF-8";
    /**
     * Line terminator written after each header line and between parts.
     */
    final static byte[] NL = {13,10};
    final static String NLS = "\n\r";
    /**
     * Written before the boundary on every delimiter line, and on both sides of it on the closing
     * line.
     */
    final static byte[] BOUNDARY_EMBLE = {45,45};
    
    static final Logger logger = LoggerFactory.getLogger(MultipartEnvelopeHttpEntity.class);
    
    
    EnvelopeHttpEntity envelopeHttpEntity;
    
    String contentID;
    
    byte[] boundary;
    
    String action;
    
    List<Attachment> attachmentList;
    
    String multipartContentType = null;
    
    /**
     * This Entity Make XML Declaration 
     */
    boolean isXmlDeclaration = false;
    
    public MultipartEnvelopeHttpEntity() {
        this.attachmentList = Collections.synchronizedList(new ArrayList<Attachment>());
    }
    

    
    public void setContentID(String contentID){
        this.contentID = contentID;
    }

    public void setAction(String action){
        this.action = action;
    }

    public  String getBoundary(){
        // Creates the boundary on first request so that the value returned here matches what
        // writeTo writes later.
        if(boundary == null) initBoundary();
        return  new String(boundary);
    }
    
    public   void setBoundary(byte[] boundary){
        this.boundary=boundary;
    }
    
    /**
     * Overridden so that any superclass call for a boundary gets the same cached value instead of
     * a new one.
     */
    @Override
    protected String generateBoundary() {
        if(boundary == null) initBoundary(); 
        return new String(boundary);
    }
    
    /**
     * super.generateBoundary() produces the value; it is stored as bytes in the platform default
     * charset.
     */
    private synchronized void initBoundary() {
        String boundary = super.generateBoundary();
        
        this.boundary = boundary.getBytes();
    }

    @Override
    public long getContentLength() {
        return 0;
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    @Override
    public boolean isChunked() {
        return true;
    }

    public void setEnvelopeHttpEntity(EnvelopeHttpEntity envelopeHttpEntity) {
        this.envelopeHttpEntity = envelopeHttpEntity;    
    }
    
    public void addAttachment(Attachment attachment){
        this.attachmentList.add(attachment);
    }
    
    public static void writeNewLine(OutputStream outputStream) throws IOException {
        outputStream.write(NL,0,NL.length);
    }
    
    public   static void writeEmble(OutputStream outputStream) throws IOException {
        outputStream.write(BOUNDARY_EMBLE,0,BOUNDARY_EMBLE.length);
    }
    
    /**
     * Writes the two delimiter bytes, the boundary and a line terminator; it reads the boundary
     * field directly, so getBoundary, generateBoundary or setBoundary must have run first.
     */
    public void writeBoundary(OutputStream outputStream) throws IOException {
        writeEmble(outputStream);
        outputStream.write(boundary,0,boundary.length);
        writeNewLine(outputStream);

    }
    
    public void setXmlDeclaration(boolean isXmlDeclaration){
        this.isXmlDeclaration = isXmlDeclaration;
    }
    
    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        if(logger.isLoggable(Level.FINE)) logger.fine("MultipartEnvelopeHttpEntity Start ....");
        writeBoundary(outputStream);
        writeSOAPPartHeader(outputStream);
        
        writeNewLine(outputStream);        
        
        
        // This flag is separate from the envelope entity's own isXmlDeclaration flag, which writes
        // its declaration by itself.
        if( isXmlDeclaration) {
            outputStream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>".getBytes());
        }
        // Delegates the SOAP part body; passing an EnvelopeHttpEntityWithSOAP writes prebuilt
        // content instead of a generated envelope.
        envelopeHttpEntity.writeTo(outputStream);
        writeNewLine(outputStream);
        Iterator<Attachment> iter = attachmentList.iterator();
        if(iter.hasNext() && logger.isLoggable(Level.FINE)) logger.fine("MultipartEnvelopeHttpEntity Attach Start ....");
        
        while(iter.hasNext()) {
            // The line terminator before each delimiter puts the boundary on its own line after
            // the data of the previous part.
            writeNewLine(outputStream);
            writeBoundary(outputStream);
            Attachment obj = iter.next();
            // The Content-ID property is written as it is, with no angle brackets added, unlike
            // the SOAP part's ID.
            String name = obj.getProperty("Content-ID");
            InputStream inputStream = obj.getInputStream();                   
                    
            writeAttachPartHeader(name,outputStream, obj);

            // A CipherAttachment writes its own data; the stream fetched above is copied only for
            // other attachment types.
            if(obj instanceof CipherAttachment) {
            	((CipherAttachment)obj).writeTo(outputStream);
            } else {
            	StreamUtil.streamCopy( inputStream, outputStream);
            }

        }
        if(logger.isLoggable(Level.FINE))logger.fine("MultipartEnvelopeHttpEntity Attach End ....");
        // The closing delimiter is the dashes, the boundary and the dashes again, with no line
        // terminator after it.
        writeNewLine(outputStream);
        writeEmble(outputStream);
        outputStream.write(this.boundary,0,this.boundary.length);
        writeEmble(outputStream);
        if(logger.isLoggable(Level.FINE))logger.fine("MultipartEnvelopeHttpEntity End ....");
    }
    
    /**
     * For the SOAP 1.2 namespace and action "urn:x" this writes "Content-Type:
     * application/xop+xml; charset=UTF-8; type="application/soap+xml"; action=urn:x"; for the SOAP
     * 1.1 namespace it writes "Content-Type: text/xml; charset=UTF-8".
     */
    void writeSOAPPartHeader(OutputStream outputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("Content-Type: ");
        byte [] bytes = null;
        if(envelopeHttpEntity.soap_nsuri.equals("http://www.w3.org/2003/05/soap-envelope")) {
            
            sb.append(SOAP_1_2_XOP_CONTENTTYPE);
            sb.append("; charset=");
            sb.append(Charset);
            sb.append("; type=\"");
            sb.append("application/soap+xml");
            sb.append("\"");
            
            if(action != null){
                sb.append("; action=");
                sb.append(action);
            }
            bytes = sb.toString().getBytes();
            outputStream.write(bytes,0,bytes.length);
        } else if(envelopeHttpEntity.soap_nsuri.equals("http://schemas.xmlsoap.org/soap/envelope/")) {
            sb.append("text/xml");
            sb.append("; charset=");
            sb.append(Charset);
            bytes = sb.toString().getBytes();
            outputStream.write(bytes,0,bytes.length);

        }
        if(logger.isLoggable(Level.FINE))logger.fine("MultipartEnvelope Content-Type ["   + sb.toString() + "]");
        
        writeNewLine(outputStream);
        
        // Transfer Encoding
        sb.delete(0,sb.length());
        // Uses EnvelopeHttpEntity's "8bit" value rather than this class's TransferEncoding
        // constant.
        sb.append("Content-Transfer-Encoding").append(": ").append(EnvelopeHttpEntity.DEF_TRANSFERENCODING);
        if(logger.isLoggable(Level.FINE))logger.fine("MultipartEnvelope TransferEncoding ["   + sb.toString() + "]");

        bytes = sb.toString().getBytes();
        outputStream.write(bytes,0,bytes.length);
        
        
        writeNewLine(outputStream);
        
        // Content-ID
        sb.delete(0,sb.length());
        sb.append("Content-ID");
        sb.append(": ");
        // The ID is wrapped in angle brackets; a null contentID is written as "<null>".
        sb.append('<')
           .append(contentID)
          .append('>');
        
        if(logger.isLoggable(Level.FINE))logger.fine("MultipartEnvelope Content-ID ["   + sb.toString() + "]");
        
        bytes = sb.toString().getBytes();
        outputStream.write(bytes,0,bytes.length);
        
        
        writeNewLine(outputStream);
        
    }
    
    /**
     * Each header value comes from the attachment's properties, and the defaults below fill in
     * missing ones.
     */
    void writeAttachPartHeader(String name,OutputStream outputStream, Attachment attachment) throws IOException {
        
        //Content-Type
        String contentType = attachment.getProperty("Content-Type");
        
        // A missing Content-Type falls back to a generic binary type.
        if(contentType == null) contentType = "application/octet-stream"; 
        byte[] bytes = ("Content-Type: " + contentType).getBytes();
        
        outputStream.write(bytes,0,bytes.length);
        writeNewLine(outputStream);
        
        // Transfer Encoding
        String cte = attachment.getProperty("Content-Transfer-Encoding");
        
        // A missing, empty or whitespace-only encoding becomes "binary".
        if(cte == null || cte.trim().length() == 0 ) cte = "binary";
        
        bytes = ("Content-Transfer-Encoding: " + cte).getBytes();
        outputStream.write(bytes,0,bytes.length);
        writeNewLine(outputStream);
        
        // Content-ID
        bytes = ("Content-ID: " + name+"" ).getBytes();
        outputStream.write(bytes,0,bytes.length);
        writeNewLine(outputStream);
        
        //  Content-Disposition
        String contentDisposition = attachment.getProperty("Content-Disposition" );
        
        // Content-Disposition is written only when the attachment defines it.
        if( contentDisposition != null) {
            byte [] bytes2 = ("Content-Disposition: " + contentDisposition).getBytes();
            outputStream.write(bytes2,0,bytes2.length);
            writeNewLine(outputStream);
        }
        
        // blank line ends the part headers
        writeNewLine(outputStream);        
        
    }

    public String getMultipartContentType() {
        return multipartContentType;
    }


    public void setMultipartContentType(String contentType) {
        this.multipartContentType = contentType;
    }
    
    public static void main(String args[]) {
        try{
            StringBuilder sb = new StringBuilder();
            
            sb.append("0123456789");
            sb.delete(0,sb.length() );
            
            sb.toString();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
}
