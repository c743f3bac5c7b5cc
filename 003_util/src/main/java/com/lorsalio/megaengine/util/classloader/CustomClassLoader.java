/*
 * Loads classes at run time from a configurable root directory, either as loose .class files or
 * out of jar files. Each load gets its own URLClassLoader whose parent is the constructing
 * thread's context loader. A shared map records which loader serves each class name, so later
 * lookups reuse it, and unloadClass drops an entry and closes its loader once no name still points
 * at it. For a jar, every class entry is mapped to one loader, but only the requested class is
 * loaded right away. A demo entry point and two reflection helpers create a loaded class and call
 * its methods by name.
 */
package com.lorsalio.megaengine.util.classloader;

import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.beanutils.MethodUtils;

public class CustomClassLoader {
	private static final Logger logger = LoggerFactory.getLogger(CustomClassLoader.class);
	
	/**
	 * Keyed by fully qualified class name. Several keys share one loader when they come from the
	 * same jar, which is why unloadClass checks containsValue before closing.
	 */
	private Map<String,URLClassLoader> urlClassLoaderMap = new ConcurrentHashMap<String,URLClassLoader>();
	
	/**
	 * Parent of every URLClassLoader created here, so the standard URLClassLoader lookup asks this
	 * loader first for any class it can see.
	 */
	ClassLoader ctxClazzLoader  = null;
	
	ExecutorService bizClassFileChecker = null;
	
	static long hotDeployCheckIntervalTimeMilles = 1 * 60 * 1000;
	
	/**
	 * Root directory for both .class lookups and jar names. It is read once at construction from
	 * the megaengine.customClassPath system property, with a fixed default.
	 */
	private String findCustomFilePath;
	
	/**
	 * Holder class: JVM class initialization creates the instance once, when getInstance first
	 * touches Singleton.
	 */
	private static class Singleton {
		private static final CustomClassLoader instance = new CustomClassLoader();
	}
	
	public static CustomClassLoader getInstance() {
	    return Singleton.instance;
	}
	
	private CustomClassLoader() {
		super();
		
	    java.lang.Thread current = java.lang.Thread.currentThread(); 
	    ctxClazzLoader = current.getContextClassLoader(); 				
		ctxClazzLoader = java.lang.Thread.currentThread().getContextClassLoader();
		findCustomFilePath = System.getProperty("megaengine.customClassPath", "/Users/devuser/Downloads/b50283");	
	}
	
	@Override
	public String toString() {
		return CustomClassLoader.class.getName();
	}
	
    /**
     * Answers only from the map, so a class never loaded through findClass(String, String),
     * loadNDefineClass or a jar raises ClassNotFoundException.
     */
    protected Class<?> findClass(String clzName) throws ClassNotFoundException {
    	if( urlClassLoaderMap.containsKey(clzName)) {
			URLClassLoader customUrlClassloader = urlClassLoaderMap.get(clzName);
			return customUrlClassloader.loadClass(clzName);    		
    	} else {
    		throw new ClassNotFoundException("Class ["+clzName+"] not found Error !!!");
    	}
    }	
	
    /**
     * An empty name yields null and a cached name reuses its loader. A file name that ends in .jar
     * after trimming and lower-casing, such as "Lib.JAR ", goes to the jar path. Anything else is
     * looked up as a loose .class file under the root directory.
     */
    public Class<?> findClass(String clzName, String fileName) throws ClassNotFoundException {
    	
    	if(StringUtil.isEmpty(clzName)) {
    		return null;
    	}
    	
    	if( urlClassLoaderMap.containsKey(clzName)) {
			URLClassLoader customUrlClassloader = urlClassLoaderMap.get(clzName);
			return customUrlClassloader.loadClass(clzName);    		
    	}
    	
    	Class<?> clazz = null;
    	
    	if( StringUtil.isNotEmpty(fileName) 
    			&&  fileName.trim().toLowerCase().endsWith(".jar")) {
    		clazz = loadJarClassData(fileName, clzName);	
    	} else {
    		clazz = loadNDefineClass(clzName);
    	}
    	
    	return clazz;
    }
	
	public Class<?> loadNDefineClass(String clzName) throws ClassNotFoundException
																		, ClassFormatError {
		File classFile = null;

		Class<?> clazz;
		
		try {
			// A name such as com.x.Foo maps to root/com/x/Foo.class, and that file must exist
			// before any loader is built for it.
			classFile = new File(findCustomFilePath 						
											, clzName.replace(".", "/") + ".class");
			if(!classFile.exists() || !classFile.isFile()) {
				throw new FileNotFoundException("Class ["+classFile.getAbsolutePath()+"] file not Found error.");
			}
			
			// 클래스 경로의 루트 디렉터리를 URL로 지정
			URL[] url = { new File(findCustomFilePath).toURI().toURL() };
			
			URLClassLoader runtimeClassLoader = new URLClassLoader(url,
					ctxClazzLoader);
			
			// On any load failure the new loader is closed before rethrowing, because it is not
			// yet in the map and nothing else would close it.
			try {
				clazz = runtimeClassLoader.loadClass(clzName);
			} catch (ClassNotFoundException | RuntimeException | Error e) {
				try {
					runtimeClassLoader.close();
				} catch (IOException ce) {
				}
				throw e;
			}
			
			if(!urlClassLoaderMap.containsKey(clzName)) {
				urlClassLoaderMap.put(clzName, runtimeClassLoader);
			}
				
		} catch (IOException e) {
			throw new ClassNotFoundException("Class ["+ clzName +"] could not be found", e);	
		}
		
		if(logger.isLoggable(Level.INFO)) {
			logger.info("Find Class ["+clzName+"] LastModified ["+ DateUtil.getDateFormat(classFile.lastModified(),"yyyy-MM-dd HH:mm:ss") +"] is load success..");
		}

		// Synthetic field types are loaded the same way, recursively. Each must also exist as a
		// .class file under the root, or the whole call fails with ClassNotFoundException.
		Field[] fields = clazz.getDeclaredFields();
		if(fields!=null) {
		   for(int i = 0 ; i < fields.length ; i++) {
			   if(fields[i].getType().isSynthetic()){
				   loadNDefineClass(fields[i].getType().getName());
			   }
		   }
		}				
		return clazz;
	}
	
	/**
	 * A jar's loader is shared by all of its class names, so it is closed only when the last name
	 * mapped to it is removed.
	 */
	public void unloadClass(String className) {
		URLClassLoader urlClassLoader = urlClassLoaderMap.get(className);
		urlClassLoaderMap.remove(className);		
		if (!urlClassLoaderMap.containsValue(urlClassLoader)) {
			try {
				urlClassLoader.close();
			} catch (IOException e) {
			}
		}
	}
	
	
	/**
	 * jar파일내 해당 클래스파일을 로딩 시키고, jar내 클래스들의 ClassLoader를 적재시킨다..
	 * @param jarFileName
	 * @param clzName
	 * @return
	 * @throws ClassNotFoundException
	 */
	private Class<?> loadJarClassData(String jarFileName, String clzName) throws ClassNotFoundException {
		Class<?> clazz = null;
		
		// 이미 로딩된 클래스는 보관된 ClassLoader에서 반환.
		if( urlClassLoaderMap.containsKey(clzName)) {
			URLClassLoader customUrlClassloader = urlClassLoaderMap.get(clzName);
			return customUrlClassloader.loadClass(clzName);    		
    	}
		
		File stubJarFile = new File(findCustomFilePath, jarFileName);	
		
		if(stubJarFile.exists() && stubJarFile.isFile()) {
			clazz = loadAndDefineJar(stubJarFile, clzName);			
		} else {
			throw new ClassNotFoundException("FileName ["+jarFileName+"] could not found  error.");
		}
		return clazz;
	}
	
	private Class<?> loadAndDefineJar(File stubJarFile, String clzName) throws ClassFormatError
																						, ClassNotFoundException {
		Class<?> clazz = null;
		
		JarFile jar = null;
		try {
			// The JarFile is opened only to list entries and is closed in finally. The
			// URLClassLoader reads the jar on its own and stays open for later loads.
			jar = new JarFile(stubJarFile); 	  // loading jar file
			URL[] url = { stubJarFile.toURI().toURL() };
			URLClassLoader runtimeClassLoader = new URLClassLoader(url, ctxClazzLoader);
			
            Enumeration<JarEntry> jarEntries = jar.entries();
            
                while (jarEntries.hasMoreElements()) {
                	JarEntry jarEntry = jarEntries.nextElement();
                    if (jarEntry.isDirectory() ||
                        !jarEntry.getName().endsWith(".class")) {
                        continue;
                    }
                    
                    // An entry name like com/x/Foo.class becomes com.x.Foo. Nested classes keep
                    // their $ suffix and are registered too.
                    String className = jarEntry.getName();
                    className = className.replaceAll("/", ".");
                    className = className.substring(0, className.lastIndexOf(".class"));
                    
                    // Only the requested class is loaded eagerly. If the jar has no such entry,
                    // the method returns null instead of throwing.
                    if( clzName.equals(className) ) {
                    	clazz = runtimeClassLoader.loadClass(className);
                    }
                    
                    // Every class in the jar is mapped to this loader, replacing any earlier
                    // mapping for the same name.
                    urlClassLoaderMap.put(className, runtimeClassLoader);
                    
                	if(logger.isLoggable(Level.INFO)) {
                		logger.info("Find Jar ["+jar.getName()+"] And Class ["+className+"] LastModified ["+ DateUtil.getDateFormat(stubJarFile.lastModified(),"yyyy-MM-dd HH:mm:ss") +"] is load success..");
                	}	
                }
		} catch (IOException e) {
			// The IOException message is copied into the new exception, but the IOException itself
			// is not attached as the cause.
			throw new ClassNotFoundException("FileName ["+stubJarFile.getName()+"] could not loading  error. \t"+e.getMessage());	
		} finally {
			if (jar != null ) {
				try {
					jar.close();
				} catch (IOException e) {
				}
			}
		}
		
		return clazz;
	}
	
	
	/**
	 * Demo: loads a class from a jar, sets a property through bizCall, and round-trips the object
	 * through XStream XML.
	 */
	public static void main(String[] args) throws ClassNotFoundException
																			, InstantiationException
																			, IllegalAccessException
																			, NoSuchMethodException
																			, SecurityException
																			, IllegalArgumentException
																			, InvocationTargetException {
		
		
		CustomClassLoader loader = CustomClassLoader.getInstance();
		try {
			Class<?> bizClass = loader.loadJarClassData("JmwcClient.jar", "sfmi.component.association.kbizassociation.metavo.body.b50283.B50283");
			
			Object returnClass = bizCall(bizClass, "setInsEndTime", new Object[] { "aaaaa" });
			
			ClassLoader classLoader = loader.urlClassLoaderMap.get("sfmi.component.association.kbizassociation.metavo.body.b50283.B50283");
			
			// XStream is given the loader that loaded the class, so that fromXML resolves the
			// class name through that same loader.
			XStream xstream = new XStream(null, new StaxDriver(), classLoader);

			xstream.alias("B50283",bizClass);
			
			String xml = xstream.toXML(returnClass);
		
			System.out.println(xml);
			
			Object obj = xstream.fromXML(xml);
			
			System.out.println(obj);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Requires a public no-argument constructor. MethodUtils picks a method whose parameter types
	 * accept the arguments, and its return value is dropped so the populated bean itself is
	 * returned.
	 */
	public static Object bizCall(Class<?> beanClass, String method, Object[] object) throws NoSuchMethodException
																														, InstantiationException
																														, IllegalAccessException
																														, InvocationTargetException  {
		Constructor<?> constructor = beanClass.getConstructor();
		Object beanObj = constructor.newInstance();
		MethodUtils.invokeMethod(beanObj, method, object);
		return beanObj;
	}	
	
	
	/**
	 * MethodUtils treats a null argument array as no arguments, so this calls the no-argument
	 * toString and returns its result.
	 */
	public static Object toStringClass(Object beanObj) throws NoSuchMethodException
																	, IllegalAccessException
																	, InvocationTargetException  {
		
		
		return MethodUtils.invokeMethod(beanObj
				, "toString"
				, null);
	}		
}
