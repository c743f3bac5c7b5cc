/*
 * Serves static files from the web application's own directory for requests that no service
 * mapping handles. service resolves the request path through PathUtil and
 * ServletContext.getRealPath. isPublicResource then compares canonical paths against the web root
 * before any bytes are read.
 */
package com.lorsalio.megaengine.framework.servicemapping;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * WAS의 순수 HTTP Resource를 읽어 처리한다.(IE에서 html loading)
 */
public class ResourceManager
{

    /**
     * Streams a file from the web app's real path, with "/" mapped to index.html. Targets outside
     * the root or under WEB-INF/META-INF, and missing files, get 404. An unknown MIME type gets 500 with no body.
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        String path;
        String resourcePath;
        String mimeType;
        FileInputStream fileInputStream;
        OutputStream out;
        File file;
        int readIn;

        ServletContext servletContext = req.getServletContext();
        path = PathUtil.getPath(req);
        // The Index page is index.html
		if ("/".equals(path)) {
			path += "index.html";
		}
        // getRealPath gives null when the path has no file-system location, and the
        // NullPointerException thrown below then reaches the caller.
        resourcePath = servletContext.getRealPath(path);
        if (resourcePath == null || resourcePath.length() == 0) throw
            new NullPointerException("Resource Path is null.");

        // isFile also rejects directories, so a directory path gets 404 instead of a listing.
        if (!isPublicResource(servletContext, resourcePath) || !new File(resourcePath).isFile()) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        mimeType = servletContext.getMimeType(resourcePath);
        if (mimeType == null) {
            servletContext
                .log("Could not get MIME type of " + resourcePath);
            res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }

        res.setContentType(mimeType);
        file = new File(resourcePath);
        res.setContentLength((int) file.length());
        fileInputStream = new FileInputStream(file);
        try {
            out = res.getOutputStream();
            byte[] resourceInBytes = new byte[1024];
            // read from the file; write to the ServletOutputStream
            while ((readIn = fileInputStream.read(resourceInBytes)) >= 0) {
                out.write(resourceInBytes, 0, readIn);
            }
            // clean up
            out.close();
        } finally {
            fileInputStream.close();
        }

    }

    private static boolean isPublicResource(ServletContext servletContext, String resourcePath) throws IOException
    {
        String rootPath = servletContext.getRealPath("/");
        if (rootPath == null || rootPath.length() == 0) {
            return false;
        }
        // Canonical paths resolve ".." segments and symbolic links, so "/srv/app/../etc/x" is
        // compared as "/srv/etc/x" and fails the prefix test.
        String root = new File(rootPath).getCanonicalPath();
        String target = new File(resourcePath).getCanonicalPath();
        // The trailing separator stops root "/srv/app" from matching a sibling such as
        // "/srv/app2/x".
        String rootPrefix = root.endsWith(File.separator) ? root : root + File.separator;
        if (!target.equals(root) && !target.startsWith(rootPrefix)) {
            return false;
        }
        // Example: root "/srv/app" and target "/srv/app/WEB-INF/web.xml" give "/WEB-INF/web.xml",
        // and the loop below strips it to "WEB-INF/web.xml".
        String relative = target.substring(root.length()).replace(File.separatorChar, '/');
        while (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        // Upper-casing with Locale.ROOT makes "web-inf" and "Web-Inf" match too, whatever the
        // server's default locale.
        String upper = relative.toUpperCase(Locale.ROOT);
        return !(upper.equals("WEB-INF") || upper.startsWith("WEB-INF/")
            || upper.equals("META-INF") || upper.startsWith("META-INF/"));
    }
}
