/*
 * Keeps common codes in memory as a two-level map from parent code to an ordered map of code to
 * value. A single instance is reached through getInstance. CommCdDriver fills it from database
 * rows through registCommCdList, and callers read a single value, the key set or the values of one
 * parent group. An unknown parent code yields null from every reader.
 */
package com.lorsalio.megaengine.common.driver.impl;

import com.lorsalio.megaengine.common.model.interfaces.DB_COMM_CD;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.sf.ehcache.store.chm.ConcurrentHashMap;

public class CommCdManager
{
    /**
     * The outer map is concurrent; each inner LinkedHashMap keeps codes in registration order and
     * is changed only inside registCommCd.
     */
    private Map<String, Map<String, String>> cmmCdInfoMap = null;

    private CommCdManager()
    {
    	cmmCdInfoMap = new ConcurrentHashMap<>();
    }

    
    /**
     * Holder class: the instance is created when getInstance first touches Singleton, and class
     * initialization guarantees that happens once.
     */
    private static class Singleton
    {
    	private static final CommCdManager cmmCdManager = new CommCdManager(); 
    }
    
    public static CommCdManager getInstance()
    {
    	return Singleton.cmmCdManager;
    }
    
    public void clearCommonCd()
    {
    	cmmCdInfoMap.clear();
    }
    
    /**
     * synchronized makes the lookup and creation of a parent group one step, so two threads
     * registering under a new parent cannot each create a map and lose entries. Entries whose
     * parent, code or value StringUtil.isEmpty reports as empty are dropped without notice.
     */
    public synchronized void registCommCd(String parentCode, String code, String value)
    {
        if (StringUtil.isEmpty(parentCode) ||
            StringUtil.isEmpty(code)       ||
            StringUtil.isEmpty(value))
        {
            return ;
        }
        
        if (!cmmCdInfoMap.containsKey(parentCode))
        {
        	Map<String, String> codeMap = new LinkedHashMap<>();
        	cmmCdInfoMap.put(parentCode, codeMap);
        }

        cmmCdInfoMap.get(parentCode).put(code, value);
    }

    public String getCommCdValue(String parentCode, String code)
    {
        if (cmmCdInfoMap == null)
        {
            return null;
        }

        if (cmmCdInfoMap.containsKey(parentCode))
        {
            return cmmCdInfoMap.get(parentCode).get(code);
        }
        
        return null;
    }

    public void registCommCdList(DB_COMM_CD db_COMM_CD)
    {
    	registCommCd(db_COMM_CD.getParentCode(), db_COMM_CD.getCode(), db_COMM_CD.getName()); 
    }
    
    public Set<String> getCommCdKeyList(String parentCode)
    {
        if (cmmCdInfoMap == null)
        {
            return null;
        }

        if (cmmCdInfoMap.containsKey(parentCode))
        {
            // Returns a live view of the inner map, so later registrations under this parent
            // appear in it.
            return cmmCdInfoMap.get(parentCode).keySet();
        }
        
        return null;
    }

    public Iterator<String> getCommCdValueList(String parentCode)
    {
        if (cmmCdInfoMap == null)
        {
            return null;
        }

        if (cmmCdInfoMap.containsKey(parentCode))
        {
            // Iterates the values in registration order; an unknown parent yields null rather than
            // an empty iterator.
            return cmmCdInfoMap.get(parentCode).values().iterator();
        }
        
        return null;
    }   
}
