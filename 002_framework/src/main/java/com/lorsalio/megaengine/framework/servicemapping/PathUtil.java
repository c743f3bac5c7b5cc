package com.lorsalio.megaengine.framework.servicemapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 현재 ContextPath에서Path를 분리해 낸다.
 * <p/>
 * Web App Name과 URI Pattern의 시작이 모호할 경우 Error! ex)
 * webapp/abc/* 이면서 상수 경로가 /abc가 존재할 경우
 */
public class PathUtil
{
    /**
     * HttpServletRequest에서 mapping에 사용될 서비스의 path 추출.
     * 
     * @param request
     * @return
     */
    public static String getPath(HttpServletRequest request)
    {
        String context = request.getContextPath();
        String uri = request.getRequestURI();

        int contextStart = 0;
        if (context != null) {
            contextStart = context.length();
        }
        int uriStart = 0;
        if (uri != null) {
            uriStart = uri.indexOf(";");
            if (uriStart < 0) {
                uriStart = uri.length();
            }
        }
        // Without a ';', the path runs from the end of the context to the end of the URI.
        // Example: context "/app", URI "/app/svc/a;x=1" gives substring(4,10), "/svc/a".
        if (contextStart >= uriStart) {
            return uri;
        } else {
            return uri.substring(contextStart,uriStart);
        }
    }

}
