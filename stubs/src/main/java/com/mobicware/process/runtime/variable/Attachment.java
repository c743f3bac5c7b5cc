/*
 * Stand-in for the process runtime's message attachment (not served by any registry):
 * a named content stream with its MIME part headers.
 */
package com.mobicware.process.runtime.variable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Attachment {

    protected String name;
    protected InputStream inputStream;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public Attachment(String name, InputStream inputStream) {
        this.name = name;
        this.inputStream = inputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /** Headers and properties are one set of name/value pairs (Content-Type, Content-ID, ...). */
    public String getHeader(String name) {
        return headers.get(name);
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public Iterator<String> getHeaderNames() {
        return new ArrayList<String>(headers.keySet()).iterator();
    }

    public String getProperty(String name) {
        return headers.get(name);
    }

    public void setProperty(String name, String value) {
        headers.put(name, value);
    }

    public void close() throws IOException {
        if (inputStream != null) {
            inputStream.close();
        }
    }
}
