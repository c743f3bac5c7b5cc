/*
 * Small reflection helpers that resolve class names through the thread's context class loader,
 * falling back to the system loader, and create instances through public constructors.
 */
package com.lorsalio.megaengine.util.classloader;

import java.lang.reflect.Constructor;

public class ClassUtil {
	public static String getClassName(Class clazz, boolean includePackage) {
		String className = clazz.getName();
		if (includePackage) {
			return className;
		}
		else {
			// For a name without a dot, lastIndexOf returns -1, so the whole name is kept. A
			// nested class keeps its $ part, so a.b.Outer$Inner gives Outer$Inner.
			return className.substring(className.lastIndexOf('.') + 1);
		}
	}

	public static ClassLoader getBaseClassLoader() {
		ClassLoader classLoader = Thread.currentThread()
				.getContextClassLoader();

		if (classLoader == null) {
			classLoader = ClassLoader.getSystemClassLoader();
		}

		return classLoader;
	}
    
	public static Class loadClass(String className, ClassLoader loader)
            throws ClassNotFoundException {

		// 지정된 ClassLoader 우선, 실패 시 기본 ClassLoader 사용.
        try {
            return loader.loadClass(className);
        }
        catch (ClassNotFoundException cnfe) {
            return getBaseClassLoader().loadClass(className);
        }
	}
	
	public static Class loadClass(String className) throws ClassNotFoundException {
		try {
			return getBaseClassLoader().loadClass(className);
		} catch (ClassNotFoundException cnfe) {
			throw cnfe;
		}
	}
	
	public static Object newInstance(String className, Class[] types, Object[] args) throws Exception {
		Class clazz = loadClass(className);
		return newInstance(clazz, types, args);
	}
	
	public static Object newInstance(String className) throws Exception {
		Class clazz = loadClass(className);
		return clazz.newInstance();
	}

	/**
	 * getConstructor finds only public constructors whose parameter types match types exactly, and
	 * args must line up with them.
	 */
	public static Object newInstance(Class clazz, Class[] types, Object[] args ) throws Exception {
		Constructor constructor = clazz.getConstructor(types);
		return constructor.newInstance(args);
	}

}
