/*
 * Writes a SOAP envelope as an Apache HttpClient entity, streaming the caller's body InputStream
 * inside a generated Envelope and Body wrapper. writeTo emits an optional XML declaration, the
 * Envelope start tag with its namespace declaration, the optional Header serialized by the Header
 * object, the Body start tag, the raw content bytes, and the closing tags, in that order. The
 * namespace URI given at construction and the settable prefix decide every element name. The
 * entity reports length 0, chunked and not repeatable, because the content stream can be read only
 * once.
 */
package com.lorsalio.megaengine.common.http;

import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.core.xom.extensible.ElementExtension;
import com.mobicware.ws.soap.Envelope;
import com.mobicware.ws.soap.Header;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.http.entity.AbstractHttpEntity;

public class EnvelopeHttpEntity extends AbstractHttpEntity {

    /**
     * MultipartEnvelopeHttpEntity also writes this value as the Content-Transfer-Encoding of its
     * SOAP part.
     */
    final static String DEF_TRANSFERENCODING = "8bit";
    final static String DEF_CONTENTTYPE_XOP  = "application/xop+xml";
    final static String DEF_CONTENTTYPE_SOAP = "application/soap+xml";
    final static String DEF_CHARSET          = "UTF-8";
    
    
    
    String transferEncoding = DEF_TRANSFERENCODING;
    
    String contentType = DEF_CONTENTTYPE_SOAP;
    
    String charset = DEF_CHARSET;
    
    Header soapHeader;
    
    InputStream content;
    
    /**
     * Namespace URI for the xmlns declaration and the header; MultipartEnvelopeHttpEntity compares
     * it with the SOAP 1.1 and 1.2 URIs to choose its part Content-Type.
     */
    String soap_nsuri;
    
    /**
     * Buffer size for streamCopy; it must be positive, since a zero-length buffer makes read
     * return 0 and never -1.
     */
    int blockSize = 1024;
    
    
    boolean isXmlDeclaration = false;
    
    public EnvelopeHttpEntity(String soap_nsuri) {
        this.soap_nsuri = soap_nsuri;
    }
    
    public void setSOAPHeader(Header header) {
        this.soapHeader = header;
    }
    
    public void setContent(InputStream contnet) {
        this.content = contnet;
    }
    
    public void addSOAPHeaderElement( ElementExtensible headerElement) {
        // Creates the header on first use so that header elements can be added without calling
        // setSOAPHeader.
        if(soapHeader == null) soapHeader = new Header();
        
        soapHeader.addChildElementExtensible(headerElement);
    }
    
    @Override
    public InputStream getContent() throws IOException, IllegalStateException {
        return content;
    }

    @Override
    public long getContentLength() {
        // Reports no fixed length; together with isChunked returning true, the body is sent with
        // chunked transfer encoding.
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

    public void setXmlDeclaration(boolean isXmlDeclaration) {        
        this.isXmlDeclaration = isXmlDeclaration;
    }
    
    String PREFIX = "env";
    
    public void setPrefix(String prefix) {
        // A null or empty prefix is ignored and the current prefix, "env" by default, is kept.
        if(StringUtil.isNotEmpty(prefix)) PREFIX = prefix;
    }
    
    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        try {
            if(isXmlDeclaration) {
                outputStream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>".getBytes());
            }
            
            
            // The prefix with its colon names the elements, while the bare PREFIX names the
            // namespace declaration, so "env" yields <env:Envelope xmlns:env="...">.
            String prefix = PREFIX;
            prefix += ":";
            
            write(outputStream, "<"+prefix+ "Envelope ");
            
            write(outputStream, "xmlns:"+PREFIX+"=\""+soap_nsuri+"\">");                    
            
            if( soapHeader != null ){
                // The header is attached to a temporary Envelope element with the same prefix and
                // namespace before it is serialized; that temporary element itself is never
                // written.
                ElementExtensible envelope = new ElementExtension("Envelope");
                envelope.setPrefix(PREFIX);
                envelope.setNamespaceURI(soap_nsuri);
                
                envelope.addChildElementExtensible( soapHeader );
                
                soapHeader.setPrefix(PREFIX);
                soapHeader.setNamespaceURI(soap_nsuri);
                soapHeader.serialize(outputStream);
            }
            write(outputStream, "<"+prefix+ "Body>");
            
            // The content is copied byte for byte without escaping, so it must already be
            // well-formed XML; null content leaves an empty Body.
            if( content != null ) streamCopy(this.content, outputStream);            
            write(outputStream, "</"+prefix+ "Body>");
            
            write(outputStream, "</"+prefix+ "Envelope>");
            
            outputStream.flush();
        } catch (XMLStreamException e) {
            // XMLStreamException can only come from header serialization; it is rethrown as
            // IOException to fit the HttpEntity contract.
            throw new IOException(e);
        }
    }
    
    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }
    
    
    
    void streamCopy(InputStream in, OutputStream out) throws IOException{
        // Reads and writes in blockSize chunks until end of stream while holding the locks on both
        // streams.
        synchronized (in) {
            synchronized (out) {
                byte[] buffer = new byte[this.blockSize];
                int byteRead = 0;
                while((byteRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, byteRead);
                }
            }
        }
    }
    
    void serializeHeader(Header header, XMLStreamWriter xsw) throws XMLStreamException {
        xsw.writeStartElement(PREFIX, "Header", soap_nsuri);
        header.writeAttributeExtensible(xsw);
        header.writeChildElementExtensible(xsw);
        xsw.writeEndElement();
    }
    
    void write(OutputStream os, String message) throws IOException {
        // getBytes uses the platform default charset, even though the declaration written above
        // names UTF-8.
        byte[] bytes = message.getBytes();
        os.write(bytes, 0, bytes.length);
    }
    
    /**
     * Writes a sample envelope with an empty header and the body "<123/>" to standard output.
     */
    public static void main(String args[]){
        try{
            Envelope env = new Envelope();
            Header soapHeader = new Header();
            env.setHeader(soapHeader);
            
            EnvelopeHttpEntity env2 = new EnvelopeHttpEntity("SOAP 1.2 Protocol");
            env2.setSOAPHeader(soapHeader);
            InputStream is = new ByteArrayInputStream("<123/>".getBytes());
            env2.setContent(is);
            env2.writeTo(System.out);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
