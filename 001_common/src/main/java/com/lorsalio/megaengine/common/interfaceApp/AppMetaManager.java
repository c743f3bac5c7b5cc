/*
 * Keeps a process-wide registry from app service id to DB_AppMeta, and resolves the classes each
 * entry names through the shared CustomClassLoader instance. Registration resolves the main, input
 * and output class names before storing the entry. Lookups return the stored metadata, its JNDI
 * name or its main class. Removal drops the entry and then unloads the main class. Comma-separated
 * parameter class lists are turned into Class arrays through the same loader.
 */
package com.lorsalio.megaengine.common.interfaceApp;

import com.lorsalio.megaengine.common.model.appmeta.DB_AppMeta;
import com.lorsalio.megaengine.util.classloader.CustomClassLoader;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * App메타 관리
 *
 */
public class AppMetaManager {

    /**
     * A ConcurrentHashMap, so concurrent lookups and registrations need no extra locking, and null
     * keys or values cannot be stored.
     */
    private Map<String, DB_AppMeta> appMetaMap = null;

    /**
     * Holder class: the instance is created on the first getInstance call, and JVM class
     * initialisation makes that creation thread-safe.
     */
    private static class Singleton {
        private static final AppMetaManager instance = new AppMetaManager();
    }

    private AppMetaManager() {
        this.appMetaMap = new ConcurrentHashMap<String, DB_AppMeta>();
    }

    /**
     * 
     * @return
     *
     */
    public static AppMetaManager getInstance() {
        return Singleton.instance;
    }

    /**
     * 
     * @param appSvcId
     * @param dbAppMeta
     * @throws ClassNotFoundException
     *
     */
    public void addAppMetaData(String appSvcId, DB_AppMeta dbAppMeta) throws ClassNotFoundException {
        // A blank id or a null meta is ignored silently. The three class names are resolved before
        // the put, so a ClassNotFoundException from any of them leaves the map unchanged. A
        // repeated id replaces the old entry.
        if (StringUtil.isNotEmpty(appSvcId) && dbAppMeta != null) {
            CustomClassLoader.getInstance().findClass(dbAppMeta.getClassName(), dbAppMeta.getFileName());
            CustomClassLoader.getInstance().findClass(dbAppMeta.getInputParam(), null);
            CustomClassLoader.getInstance().findClass(dbAppMeta.getOutputParam(), null);
            this.appMetaMap.put(appSvcId, dbAppMeta);
        }
    }

    /**
     * 
     * @param appSvcId
     * @return
     * @throws ClassNotFoundException
     *
     */
    public Class<?> getClazz(String appSvcId) throws ClassNotFoundException {
        DB_AppMeta dbAppMeta = null;

        // An unknown id falls through to the exception below, so callers get
        // ClassNotFoundException rather than null.
        if (appMetaMap.containsKey(appSvcId)) {
            dbAppMeta = appMetaMap.get(appSvcId);
            if (dbAppMeta != null) {
                return CustomClassLoader.getInstance().findClass(dbAppMeta.getClassName(), dbAppMeta.getFileName());
            }
        }

        throw new ClassNotFoundException("AppSvcId [" + appSvcId + "] ClassName ["
                + (dbAppMeta != null && StringUtil.isNotEmpty(dbAppMeta.getClassName()) ? dbAppMeta.getClassName() : "NULL")
                + "] not found Error !!!");
    }

    /**
     * 
     * @param appSvcId
     * @return
     *
     */
    public String getJndiName(String appSvcId) {

        DB_AppMeta dbAppMeta = null;

        if (appMetaMap.containsKey(appSvcId)) {
            dbAppMeta = appMetaMap.get(appSvcId);
            if (dbAppMeta != null) {
                return dbAppMeta.getJndiName();
            }
        }

        return null;
    }

    /**
     * 
     * @param appSvcId
     * @return
     *
     */
    public DB_AppMeta getAppMetaDate(String appSvcId) {
        if (appMetaMap.containsKey(appSvcId)) {
            return appMetaMap.get(appSvcId);
        } else {
            return null;
        }
    }

    /**
     * 
     * @param appSvcId
     *
     */
    public void removeAppMetaData(String appSvcId) {
        String className = null;
        // Only the main class name is handed to unloadClass; the input and output classes resolved
        // at registration are not. An unknown id does nothing.
        if (appMetaMap.containsKey(appSvcId)) {
            className = appMetaMap.get(appSvcId).getClassName();
            // 메모리에서 제거
            appMetaMap.remove(appSvcId);
        }

        if (StringUtil.isNotEmpty(className)) {
            // 등록된 클래스 언로드
            CustomClassLoader.getInstance().unloadClass(className);
        }
    }

    /**
     * 
     * @param paramList
     * @return
     * @throws ClassNotFoundException
     *
     */
    public Class<?>[] getParamClazz(String paramList) throws ClassNotFoundException {
        ArrayList<Class<?>> clazzList = new ArrayList<Class<?>>();

        // Null or empty input yields a zero-length array, not null.
        if (StringUtil.isEmpty(paramList)) {
            return clazzList.toArray(new Class[0]);
        }

        // StringUtils.split drops empty tokens but does not trim, so "a.B,,c.D" gives two names,
        // while " c.D" keeps its leading space.
        String[] paramClasses = StringUtils.split(paramList, ",");
        for (String clazz : paramClasses) {
            if (StringUtil.isNotEmpty(clazz)) {
                clazzList.add(CustomClassLoader.getInstance().findClass(clazz, null));
            }
        }

        return clazzList.toArray(new Class[0]);
    }

}
