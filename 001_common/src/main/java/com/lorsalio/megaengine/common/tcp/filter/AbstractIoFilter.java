package com.lorsalio.megaengine.common.tcp.filter;

import com.lorsalio.megaengine.common.logger.LoggerHandler;
import com.lorsalio.megaengine.util.log.Log;

import java.util.Map;
import java.util.logging.Logger;

import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;

/**
 * Base filter holding a name, a property map and a logger. It also resolves filter-specific
 * properties over common ones.
 */
public abstract class AbstractIoFilter extends IoFilterAdapter implements LoggerHandler {

    private String filterName;
    private Map propertyMap;
    private Logger logger;
    private String logPrefix;

    public AbstractIoFilter(String filterName, Map propertyMap, Logger logger) {
        setFilterName(filterName);
        this.propertyMap = propertyMap;
        setLogger(logger);
    }

    /**
     * Set logger.
     * @param logger
     */
    @Override
    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Returns the logger of this filter.
     * @return
     */
    @Override
    public Logger getLogger() {
        // A null logger falls back to the default logger rather than failing.
        if(logger == null) return Log.get().getLogger();  //If logger is null, use the default logger.
        else return logger;
    }


    /**
     * Returns logger prefix string for logging.
     * @return
     */
    public String getLogPrefix() {
        // Built once and cached. A later setLogger or setFilterName does not change it.
        if(logPrefix == null) {
            String name = "";
            // For logger "a.b.Conn" and filter "enc" the prefix is "[Conn.enc] ". It is "[enc] "
            // when the logger name ends with this class's simple name.
            if(!getLogger().getName().endsWith(this.getClass().getSimpleName())) {
                name = getLogger().getName();
                name = name.substring(name.lastIndexOf(".") +1, name.length()) + ".";
            }

            logPrefix = "[" + name + getFilterName() + "] ";

        }

        return logPrefix;
    }


    /**
     * return properties of this filter.
     * @return
     */
    public Map getPropertyMap() {
        return propertyMap;
    }

    /**
     * 공통 프로퍼티 값을 읽는다.
     * @param key
     * @return
     */
    public Object getProperty(String key) {
        // The property map must not be null.
        return propertyMap.get(key);
    }

    /**
     * 공통 프로퍼티 값을 읽는다.
     * @param key
     * @param defaultValue
     * @return
     */
    public Object getProperty(String key, Object defaultValue) {
        Object v = propertyMap.get(key);
        return (v != null) ? v : defaultValue;
    }

    /**
     * 공통, 필터 프로퍼티 값을 읽는다.
     * 필터 프러퍼티가 null 이거나, 존재하지 않으면 공통 프로퍼티
     * (getProperty(String key)) 값을 읽는다.
     * @param key
     * @return
     */
    public Object getFilterProperty(String key) {
        // "<filterName>.<key>" wins over "<key>". A null value counts as absent.
        return getProperty(getFilterName() + "." + key, getProperty(key));
    }

    /**
     * 공통, 필터 프로퍼티 값을 읽는다.
     * 필터 프러퍼티가 null 이거나, 존재하지 않으면 공통 프로퍼티 (default)
     * (getProperty(String key) 값을 읽는다.
     * 공통 프로퍼티도 존재하지 않을때는 defaultValue 값을 반환한다.
     * @param key
     * @param defaultValue
     * @return
     */
    public Object getFilterProperty(String key, Object defaultValue) {
        Object v = getFilterProperty(key);
        return (v != null) ? v : defaultValue;
    }


    public String getFilterName() {
        // A null name, including one passed to the constructor, falls back to the class's simple
        // name.
        if(filterName == null) {
            filterName = this.getClass().getSimpleName();
        }
        return filterName;
    }


    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }


    @Override
    public void exceptionCaught(IoFilter.NextFilter nextFilter, IoSession session, Throwable cause) throws Exception {
        Log.severe(getLogger(), this.getClass(), getLogPrefix() + "#ERROR# " + cause.getMessage(), cause);
        super.exceptionCaught(nextFilter, session, cause);
    }


}
