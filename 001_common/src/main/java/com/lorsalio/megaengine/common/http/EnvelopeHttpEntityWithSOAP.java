/*
 * Sends the content stream as it is, with no Envelope or Body wrapper added, for content that
 * already is a complete SOAP message. When FINE logging is enabled it first reads the whole
 * content into memory, logs it as text, and swaps in an in-memory copy so that data is still there
 * to write.
 */
package com.lorsalio.megaengine.common.http;

import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EnvelopeHttpEntityWithSOAP extends EnvelopeHttpEntity {

    static final Logger logger = LoggerFactory.getLogger(EnvelopeHttpEntityWithSOAP.class);
    
    public EnvelopeHttpEntityWithSOAP(String soap_nsuri) {
        super(soap_nsuri);
    }
    
    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        if( logger.isLoggable(Level.FINE) && content != null){
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            streamCopy(content,bos);
            // The copy above consumes the original stream, so content is replaced with a stream
            // over the buffered bytes; without this step nothing would be sent.
            content = new ByteArrayInputStream(bos.toByteArray());
            logger.fine("SoapEnvelopeHttpEntity Soap Content  [" + new String(bos.toByteArray()) + "]");
        }
        writeToSoap(outputStream);

    }
    
    /**
     * Null content writes nothing and does not flush the output.
     */
    protected void writeToSoap(OutputStream outputStream) throws IOException {
        if( this.content != null ) {
            streamCopy(this.content, outputStream);
            outputStream.flush();   
        }
       
    }

    
}
