package com.mobicware.framework.wrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.mobicware.framework.connection.Connection;

/**
 * Stand-in for an engine service wrapper (not served by any registry): answers the servlet request
 * that the connection carries with its service path, what the containers pre-filter noted on the
 * connection, and the request body. A connection from a TCP listener carries no servlet request but
 * the decoded `message`; the same echo of it is set as `responsedata` (a byte[] message byte for byte).
 */
public class HttpEchoWrapper implements Wrapper {

    private final String path;

    public HttpEchoWrapper(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void service(Connection connection) throws Exception {
        HttpServletRequest request = (HttpServletRequest) connection.getAttribute("HttpServletRequest");
        HttpServletResponse response = (HttpServletResponse) connection.getAttribute("HttpServletResponse");
        Object preFiltered = connection.getAttribute("ContainersPreFilter");
        String head = connection.getServicePath() + " (wrapper " + path + ", pre-filtered " + (preFiltered != null) + "): ";
        Object message = connection.getAttribute("message");
        if (request == null && message instanceof byte[]) {
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            answer.write(head.getBytes(StandardCharsets.UTF_8));
            answer.write((byte[]) message);
            connection.setAttribute("responsedata", answer.toByteArray());
            return;
        }
        if (request == null) {
            connection.setAttribute("responsedata", head + message);
            return;
        }
        Charset charset = request.getCharacterEncoding() == null ? StandardCharsets.UTF_8 : Charset.forName(request.getCharacterEncoding());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = request.getInputStream()) {
            in.transferTo(body);
        }
        String answer = head + new String(body.toByteArray(), charset);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        response.setContentType("text/plain; charset=UTF-8");
        response.setContentLength(bytes.length);
        response.getOutputStream().write(bytes);
    }
}
