/*
 * Dispatches an incoming event to one of six abstract handlers, chosen by the local name of the
 * event's child element matched case-insensitively against Operation constants. Any exception
 * becomes a ResponseEvent carrying an ErrorInfo built from the operation name and the exception
 * message, and the result is logged at fine level before it is returned. The constructor reads the
 * logger from the container, so the container must not be null. updateServiceTree walks directory
 * and file elements recursively. It marks each file with a processId as start or stop, depending
 * on whether WrapperUtil reports a wrapper for the file's path without its extension.
 */
package com.lorsalio.megaengine.common.immpRemoteControl;

import com.lorsalio.megaengine.common.immp.Operation;
import com.lorsalio.megaengine.common.model.integration.exception.ErrorInfo;
import com.lorsalio.megaengine.common.wrapper.WrapperUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.xml.XomUtil;
import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.immp.ServiceListener;
import com.mobicware.immp.event.ResponseEvent;
import com.mobicware.process.event.Event;

import java.util.logging.Logger;

public abstract class ImmpRemoteControl implements ServiceListener {

	private Logger logger;
	private com.mobicware.framework.container.Container container;
	
	/**
	 * @param container
	 */
	public ImmpRemoteControl(com.mobicware.framework.container.Container container) {
		
		// The container is stored first because the logger is read from it; a null container
		// throws NullPointerException here.
		this.setContainer(container);
		this.setLogger(this.getContainer().getLogger());
	}
	
	@Override
	public Event onService(final Event requestEvent) {
 
		ResponseEvent result = null;
		// Declared outside the try so catchException can name the failed operation; it is still
		// null when the failure happens before the local name is read.
		String operation = null;

		try {
			
			ElementExtensible xml = requestEvent.getChildElementExtensible();
			
			if (xml == null) {
				// Thrown inside the try, so a missing body comes back as an ErrorInfo response
				// instead of escaping the method.
				throw new NullPointerException("Operation is null.");
			}
			
			// operation 설정
			operation = xml.getLocalName();
			if (operation == null || operation.length() == 0) {
				throw new IllegalArgumentException("Event operation is null.");
			}
			
			// operation 에 따라서 interface 를 동작함
			if (operation.equalsIgnoreCase(Operation.deployDiagram)) {
				result = this.deployDiagram(requestEvent);
			}
			else if (operation.equalsIgnoreCase(Operation.getServiceTree)) {
				result = this.getServiceTree(requestEvent);
			}
			else if (operation.equalsIgnoreCase(Operation.saveServiceTree)) {
				result = this.saveServiceTree(requestEvent);
			}
			else if (operation.equalsIgnoreCase(Operation.startProcess)) {
				result = this.startProcess(requestEvent);
			}
			else if (operation.equalsIgnoreCase(Operation.stopProcess)) {
				result = this.stopProcess(requestEvent);
			}
			else if (operation.equalsIgnoreCase(Operation.getRemoteFile)) {
				result = this.getRemoteFile(requestEvent);
			}
			else {
				// Unlisted names, including Operation constants such as pauseProcess, end here and
				// come back as an error response.
				throw new IllegalArgumentException("Bad Operation Name. " + operation);
			}
		}
		catch (Exception ex) {
			
			// Catching Exception keeps handler failures, runtime ones included, inside onService;
			// only Errors propagate to the caller.
			Log.severe(this.getLogger(), this.getClass(), "Error on Service.", ex);
			
			// exception message 설정
			result = this.catchException(operation, ex);
		}
		
		// The check avoids serializing the result XML when fine logging is off.
		if (Log.isFineEnabled(this.getLogger())) {
			StringBuilder sb = new StringBuilder();
			sb.append("result on ").append(this.getClass().getSimpleName()).append(". ");
			
			// result is null only when a handler itself returned null.
			if(result != null) {
				sb.append("\n");
				sb.append(XomUtil.toString(result));
			}
			
			Log.fine(this.getLogger(), this.getClass(), sb.toString());
		}
		
		return result;
	}

	public abstract ResponseEvent deployDiagram(Event event) throws Exception;
	
	public abstract ResponseEvent getServiceTree(Event event) throws Exception;
	
	public abstract ResponseEvent saveServiceTree(Event event) throws Exception;
	
	public abstract ResponseEvent startProcess(Event event) throws Exception;
	
	public abstract ResponseEvent stopProcess(Event event) throws Exception;

	public abstract ResponseEvent getRemoteFile(Event event) throws Exception;
	
	public Logger getLogger() {
		return logger;
	}
	
	public void setLogger(Logger logger) {
		this.logger = logger;
	}
	
	/*----------------------------------------------------------------------------------*
	 |                                                                                  |  
	 |                              Utility Methods                                     | 
	 |                                                                                  |  
	 *----------------------------------------------------------------------------------*/
	/**
	 * 예외를 잡아산 resposne 로 반환함 
	 * @param operation
	 * @param ex
	 * @return
	 */
	protected ResponseEvent catchException(String operation, Exception ex) {
		ResponseEvent result = new ResponseEvent();
		
		// Both arguments may be null: the operation when the failure came before it was read, and
		// the message for exceptions created without one.
		ErrorInfo errorInfo = new ErrorInfo(operation, ex.getMessage());
		result.setChildElementExtensible(errorInfo);
		
		return result;
	}

	public com.mobicware.framework.container.Container getContainer() {
		return container;
	}

	public void setContainer(com.mobicware.framework.container.Container container) {
		this.container = container;
	}
	
	/**
	 * 트리 목록을 업데이트 함
	 * @param containerName
	 * @param parentPath
	 * @param children
	 */
	protected void updateServiceTree(String containerName, String parentPath, ElementExtensible[] children) {
		
		// Ends the recursion at an empty directory; a file element's children are never visited.
		if (children == null || children.length == 0) {
			return;
		}
		
		// 각각의 항목에 대해서 처리함
		for (ElementExtensible child : children) {
			
			// 하위목록을 추출함
			String name = child.getAttribute("name");
			// Every child must have a name. One without a name aborts the whole update, leaving
			// siblings processed before it already marked.
			if (name == null || name.length() <= 0) {
				throw new IllegalStateException("Name is null.");
			}
			
			// 프로세스인 경우 상태를 추출함
			this.extractProcess(containerName, parentPath, name, child);
		}
	}
	
	/**
	 * 프로세스 상태를 업데이트 함
	 * @param containerName
	 * @param parentPath
	 * @param name
	 * @param element
	 */
	private void extractProcess(String containerName, String parentPath, String name, ElementExtensible element) {
		// path is used only for recursing into a directory; the file branch builds servicePath
		// from the name without its extension.
		String path = parentPath + "/" + name;
		
		// 파일인 경우에 process ID 가 있는 경우에 ProcessiD 가 있을 경우
		if ("file".equals(element.getLocalName())) {
			String processId = element.getAttribute("processId");
			if (processId != null && processId.length() > 0) {
				
				String processStatus = null;
				
				// 파일 확장자가 있으면 제거를 함
				int lastIdx = name.lastIndexOf(".");
				// lastIdx > 0 keeps a leading dot, so ".cfg" stays whole, while parentPath "/svc"
				// and name "order.xml" give servicePath "/svc/order".
				if (lastIdx > 0) {
					name =  name.substring(0,lastIdx);
				}
				
				String servicePath = parentPath + "/" + name;
				// The status reflects only whether a wrapper exists for this container and service
				// path at the moment of the call.
				if (WrapperUtil.existWrapper(containerName, servicePath)) {
					processStatus = "start";
				}
				else {
					processStatus = "stop";
				}
				
				element.setAttribute("processStatus", processStatus);
			}
		}
		else {
			
			// 디렉토리인 경우에는 하위목록을 업데이트 함 
			this.updateServiceTree(containerName, path, element.getChildElementExtensibles());
		}
	}
}
