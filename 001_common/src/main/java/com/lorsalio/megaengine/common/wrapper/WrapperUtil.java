/*
 * Looks up a named container through the ContainerBase singleton and checks whether it already has
 * a wrapper for a path, optionally turning an existing wrapper into an exception.
 */
package com.lorsalio.megaengine.common.wrapper;

import com.mobicware.framework.container.Container;
import com.mobicware.framework.container.ContainerBase;
import com.mobicware.framework.wrapper.Wrapper;

public class WrapperUtil {

	public static boolean existWrapper(String containerName, String path) {
		// Empty names and paths are rejected like nulls. An unknown container also throws instead
		// of giving false.
		if (containerName == null || containerName.length() == 0) {
			throw new NullPointerException("containerName is null.");
		}
		if (path == null || path.length() == 0) {
			throw new NullPointerException("path is null.");
		}

		Container container = ContainerBase.getInstance().getContainer(containerName);
		if (container == null) {
			throw new NullPointerException("container not found. containerName=" + containerName);
		}

		Wrapper wrapper = container.findWrapper(path);
		if (wrapper != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns normally only when no wrapper exists at the path, so it can guard a registration at
	 * that path.
	 */
	public static void existWrapperNException(String containerName, String path) {
		if(existWrapper(containerName, path)) {
			throw new IllegalStateException("Warapper already exist. path=" + path);
		}
	}

}
