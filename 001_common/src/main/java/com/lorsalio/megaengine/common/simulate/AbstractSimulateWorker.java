package com.lorsalio.megaengine.common.simulate;

import com.lorsalio.megaengine.common.logger.LoggerHandler;
import com.mobicware.framework.connection.Connection;
import com.mobicware.framework.filter.FilterChain;
import com.mobicware.framework.filter.FilterHandler;
import com.mobicware.framework.filter.FilterHandlerImpl;

import java.util.logging.Logger;

/**
 * Class Name      : com.lorsalio.megaengine.common.simulate.AbstractSimulateWorker
 */
public abstract class AbstractSimulateWorker implements Runnable , LoggerHandler , FilterHandler {
	/**
	 * Stays null until setLogger is called; getLogger returns it as is.
	 */
	private Logger logger ;
	/**
	 * Every FilterHandler call delegates to this instance, so replacing it drops any pre or post
	 * chains already set on it.
	 */
	public FilterHandlerImpl filterHandlerImpl = new FilterHandlerImpl() ; 
	
	/**
	 * Binding된 logger 반환
	 * @return logger
	 * @see LoggerHandler#getLogger()
	 */
	@Override
	public Logger getLogger() {
		return logger ;
	}

	/**
	 * logger를 Binding한다. 
	 * @param logger
	 * @see LoggerHandler#setLogger(Logger)
	 */
	@Override
	public void setLogger(Logger logger) {
		this.logger = logger ;
	}

	/** 
	 * Post 처리 Filter를 Binding한다.
	 * @param filterChain
	 * @see FilterHandler#setPostFilterChain(FilterChain)
	 */
	public void setPostFilterChain(FilterChain filterChain) {
		// The chain is held by filterHandlerImpl; doPostFilter runs whatever was set here last.
		this.filterHandlerImpl.setPostFilterChain(filterChain);
	}

	/*
	 * (non-Javadoc)
	 * @see com.mobicware.framework.filter.FilterHandler#setPreFilterChain(com.mobicware.framework.filter.FilterChain)
	 */
	public void setPreFilterChain(FilterChain filterChain) {
		this.filterHandlerImpl.setPreFilterChain(filterChain);
	}
	
	/**
	 * pre 처리 설정된 Filter를 mapping Message handler에 전달한다.
	 * @param connection
	 * @see FilterHandler#doPreFilter(Connection)
	 */
	public void doPreFilter(Connection connection) {
		// Runs the chain set through setPreFilterChain, and any exception from a filter propagates
		// to the caller.
		this.filterHandlerImpl.doPreFilter(connection) ;
	}
	
	/**
	 * post 처리 설정된 Filter를 mapping Message handler에 전달한다.
	 * @param connection
	 * @see FilterHandler#doPostFilter(Connection)
	 */
	public void doPostFilter(Connection connection) {
		this.filterHandlerImpl.doPostFilter(connection) ;
	}
}
