/*
 * Exposes the wrapped Service through a getter and setter.
 */
package com.lorsalio.megaengine.common.wrapper;

import com.lorsalio.megaengine.common.service.Service;

public interface ServiceWrapper {
	public Service getService();

	public void setService(Service service);
}
