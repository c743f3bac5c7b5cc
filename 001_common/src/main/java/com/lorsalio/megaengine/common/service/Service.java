package com.lorsalio.megaengine.common.service;

import com.mobicware.framework.container.Container;
import com.mobicware.framework.wrapper.Wrapper;

import java.util.logging.Logger;

/**
 * 모든 서비스가 구현해야할 Interface 
 *
 */
public interface Service {
	
	/**
	 * Each service holds its own java.util.logging Logger, supplied through setLogger.
	 */
	public Logger getLogger();
	
	public void setLogger(Logger logger);
	
	/**
	 * 자신이 선언된 Container을 설정한다. 
	 * @param container Service선언한 Container 
	 */
	public void setContainer(Container container);
	
	/**
	 * 자신이 선언된 Container을 반환한다.
	 * @return  Service선언한 Container
	 */
	public Container getContainer();
	
	/**
	 * The Wrapper is injected by setter, in the same way as the Container.
	 */
	public void setWrapper(Wrapper wrapper);
	
	public Wrapper getWrapper();
	
}
