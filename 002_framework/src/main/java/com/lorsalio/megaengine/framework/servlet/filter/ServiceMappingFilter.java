/*
 * Servlet filter that forwards a request whose URI begins with a configured prefix to a rewritten
 * path in the same servlet context. init copies every init parameter into redirectMappings, using
 * the name as the prefix and the value as the replacement. doFilter scans the prefixes, forwards
 * on the first match and stops; with no match it continues the chain. destroy clears the map and
 * sets it to null, so doFilter relies on init having run and on destroy not having run.
 */
package com.lorsalio.megaengine.framework.servlet.filter;

import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.io.IOException;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * HTTP Request를 특정 리다이렉팅 URL로 포워드하기 위한 Filter
 * <p/>
 * web.xml에 아래 내용을 추가하여 적용함<br />
 * web.xml 매핑패턴이 "/wdm/*" 인 경우<br />
 * ex)<br />
 * <filter> <filter-name>mappingFilter</filter-name>
 * <filter-class>com.lorsalio.megaengine.framework.servlet.filter.ServiceMappingFilter</filter-class> 
 * <init-param><param-name>/contextPath1</param-name><param-value>/redirect1</param-value></init-param> 
 * <init-param><param-name>/contextPath2</param-name><param-value>/redirect2</param-value></init-param> 
 * </filter> <filter-mapping>
 * <filter-name>mappingFilter</filter-name> <url-pattern>/*</url-pattern>
 * </filter-mapping>
 */
public class ServiceMappingFilter implements Filter {

	private static final Logger logger = LoggerFactory.getLogger(ServiceMappingFilter.class);

	private ConcurrentHashMap<String,String> redirectMappings = null;

	@Override
	public void destroy() {
		redirectMappings.clear();
		redirectMappings = null;
		if (Log.isFineEnabled(logger)) Log.fine(logger, this.getClass(),"Destroyed.");
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,FilterChain filterChain) throws IOException, ServletException {
		HttpServletRequest request=(HttpServletRequest)servletRequest;
		ServletResponse response=servletResponse;
		
		String URI=request.getRequestURI();
		if (Log.isFinerEnabled(logger)) Log.finer(logger, "URI Address ["+URI+"]");
		
		boolean success = false;
		// ConcurrentHashMap does not keep configuration order, so when two prefixes both match,
		// such as "/a" and "/ab", which one wins is not set by the order in web.xml.
		Enumeration<String> mappingNameEnum = redirectMappings.keys();
		while (mappingNameEnum.hasMoreElements()) {
			String name = mappingNameEnum.nextElement();
			if (URI.startsWith(name)) {
				// replaceFirst treats the name as a regular expression and the value as a
				// replacement string, where "$" and "\" are special. Example: name "/contextPath1"
				// and value "/redirect1" turn "/contextPath1/x" into "/redirect1/x".
				String redirectURI = URI.replaceFirst(name,redirectMappings.get(name));
				if (Log.isFineEnabled(logger)) Log.fine(logger, "Redirect Mapping URI Address ["+redirectURI+"]");
				
				String characterEncoding = request.getCharacterEncoding();
				if (Log.isFineEnabled(logger)) Log.fine(logger, "CharacterEncoding ["+characterEncoding+"]");
				
				request.getRequestDispatcher(redirectURI).forward(request, response);
				
				// 다른 redirect context-path 와 맵핑된 것과 중복으로 처리가 되는것을 방지한다.
				success = true;
				// After a forward the rest of the chain must not run, so the flag below skips
				// filterChain.doFilter.
				break;
			} 
		}
		
		// request마다 비교해서 속도가 저하될수 있다.
		// redirect 호출 했을경우는 나오면안된다.
		if (!success) filterChain.doFilter(servletRequest, servletResponse);
	}

	@Override
	public void init(FilterConfig config) {
		// Created here, so doFilter before init would fail on a null map.
		redirectMappings = new ConcurrentHashMap<String,String>();
		loadMappings(config);
	}

	private void loadMappings(FilterConfig config) {
		Enumeration<String> paramNames = config.getInitParameterNames();
		while (paramNames.hasMoreElements()) {
			String paramName = paramNames.nextElement();
			String paramValue = config.getInitParameter(paramName);
			if (Log.isFineEnabled(logger)) Log.fine(logger, "Mapping Virtual URI  ["+paramName+"] RedirectPath ["+paramValue+"]");
			// Init parameter names are unique, so each prefix has exactly one replacement.
			redirectMappings.put(paramName, paramValue);
		}
	}
}
