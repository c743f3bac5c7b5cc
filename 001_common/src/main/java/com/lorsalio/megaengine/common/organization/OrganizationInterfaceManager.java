/*
 * Keeps two in-memory registries, both keyed by requesting organization code. The first maps a
 * partner interface id to an interface id, and the second maps a batch file code to an interface
 * id. Outer and inner maps are ConcurrentHashMaps, and the two add methods are synchronized so
 * that creating an inner map and putting it cannot race. Lookups and removals run unsynchronized.
 * The has and get methods treat a null or empty organization code as absent.
 */
package com.lorsalio.megaengine.common.organization;

import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class OrganizationInterfaceManager {
    private static Logger logger = LoggerFactory.getLogger(OrganizationInterfaceManager.class);
	
    /**
     * Organization code mapped to a map from partner interface id to interface id.
     */
    private Map<String, Map<String, String>> orgIfIdInfoMap = null;
    /**
     * Organization code mapped to a map from batch file code to interface id.
     */
    private Map<String, Map<String, String>> orgBatchInfoMap = null;
    
    private static class Singleton {
		private final static OrganizationInterfaceManager interfaceManager = new OrganizationInterfaceManager();
	}

	public static OrganizationInterfaceManager getInstance() {
		return Singleton.interfaceManager;
	}
	
	private OrganizationInterfaceManager(){
		orgIfIdInfoMap = new ConcurrentHashMap<String, Map<String, String>>();
		orgBatchInfoMap = new ConcurrentHashMap<String, Map<String, String>>();
	}
	
	public void clearOrgIfIdInfo(){
		orgIfIdInfoMap.clear();
	}
	
	public void clearOrgBatchInfo(){
		orgBatchInfoMap.clear();
	}
	
	/**
	 * Returning early for null or empty avoids ConcurrentHashMap.containsKey(null), which throws
	 * NullPointerException.
	 */
	public boolean hasIfInfoByOrgCd(String reqOrgCd){
		if(StringUtils.isEmpty(reqOrgCd)){
			return false;
		}
		return orgIfIdInfoMap.containsKey(reqOrgCd);
	}
	
	/**
	 * Returns the live inner map, so changes a caller makes to it change the registry.
	 */
	public Map<String, String> getIfInfoByReqOrgCd(String reqOrgCd){
		if(StringUtils.isNotEmpty(reqOrgCd)){
			if(orgIfIdInfoMap.containsKey(reqOrgCd)){
				return orgIfIdInfoMap.get(reqOrgCd);
			}
		}
		return null;
	}
	
	/**
	 * Without synchronization, two first adds for the same organization could each create an inner
	 * map, and the later put would drop the other's entry. A null partnerIfId or ifId makes the
	 * ConcurrentHashMap put throw NullPointerException.
	 */
	public synchronized void addIfIdInfo(String reqOrgCd, String partnerIfId, String ifId){
		Map<String, String> ifIdMap = null;
        if(hasIfInfoByOrgCd(reqOrgCd)){
        	ifIdMap = orgIfIdInfoMap.get(reqOrgCd);
            ifIdMap.put(partnerIfId, ifId);
        }else{
            ifIdMap = new ConcurrentHashMap<String, String>();
            ifIdMap.put(partnerIfId, ifId);
            orgIfIdInfoMap.put(reqOrgCd, ifIdMap);
        }
        if(logger.isLoggable(Level.FINE)){
        	logger.fine("ReqOrgCd ["+reqOrgCd+"] PartnerIfId ["+partnerIfId+"] ==> IFID ["+ifId+"]");
        }
    }
	
	/**
	 * Map에서 해당 ORG의 고유아이디와 I/F아이디의 매핑 키를 삭제한다.
	 * @param reqOrgCd
	 * @param partnerIfId
	 * @return
	 */
	public boolean removeIfIdInfo(String reqOrgCd, String partnerIfId){
		Map<String, String> ifIdMap = null;
		
		if(hasIfInfoByOrgCd(reqOrgCd)){
			ifIdMap = orgIfIdInfoMap.get(reqOrgCd);
			if(ifIdMap.containsKey(partnerIfId)){
				ifIdMap.remove(partnerIfId);
				return true;
			}
			else{
				return false;
			}
		}
		else{
			return false;
		}
	}
	
	/**
	 * Map의 해당 ORG에서 IFID를 가지고 있는 아이템을 기반으로 삭제한다.
	 * @param reqOrgCd
	 * @param ifId
	 * @return
	 */
	public boolean removeIfIdInfo2(String reqOrgCd, String ifId){
		Map<String, String> ifIdMap = null;
		
		if(hasIfInfoByOrgCd(reqOrgCd)){
			ifIdMap = orgIfIdInfoMap.get(reqOrgCd);
			
			Iterator<Map.Entry<String, String>> iter = ifIdMap.entrySet().iterator();
			
			// Matching keys are gathered during the iteration and removed only after it ends.
			List<String> keys = new ArrayList<String>();
			while(iter.hasNext()){
				Map.Entry<String, String> entry = iter.next();
				if(entry.getValue().equals(ifId)){
					keys.add(entry.getKey());
				}
			}
			if(keys.size() > 0){
				for(int i=0; i<keys.size(); i++){
					ifIdMap.remove(keys.get(i));
				}
			}
			return true;
		}
		else{
			return false;
		}
	}
	
	public boolean hasBatchInfoByOrgCd(String reqOrgCd){
		if(StringUtils.isEmpty(reqOrgCd)){
			return false;
		}
		return orgBatchInfoMap.containsKey(reqOrgCd);
	}
	
	public Map<String, String> getBatchInfoByOrgCd(String reqOrgCd){
		if(StringUtils.isNotEmpty(reqOrgCd)){
			if(orgBatchInfoMap.containsKey(reqOrgCd)){
				return orgBatchInfoMap.get(reqOrgCd);
			}
		}
		return null;
	}
	
	public synchronized void addBatchInfo(String reqOrgCd, String fileCode, String ifId){
		Map<String, String> ifIdMap = null;
        // Besides the key check, the stored inner map is required to be non-null before it is
        // reused; otherwise a new one replaces it.
        if(hasBatchInfoByOrgCd(reqOrgCd) && orgBatchInfoMap.get(reqOrgCd) != null){
        	ifIdMap = orgBatchInfoMap.get(reqOrgCd);
            ifIdMap.put(fileCode, ifId);
        }else{
            ifIdMap = new ConcurrentHashMap<String, String>();
            ifIdMap.put(fileCode, ifId);
            orgBatchInfoMap.put(reqOrgCd, ifIdMap);
        }
        
        if(logger.isLoggable(Level.FINE)){
        	logger.fine("[BATCH] ReqOrgCd ["+reqOrgCd+"] FileCode ["+fileCode+"] ==> IFID ["+ifId+"]");
        }
    }
	
	/**
	 * For a known organization, a hit is logged at FINE and a miss at WARNING. An unknown
	 * organization returns null without logging.
	 */
	public String getBatchInfo(String reqOrgCd, String fileCode){
		Map<String, String> ifIdMap = null;
		
		if(hasBatchInfoByOrgCd(reqOrgCd)){
			ifIdMap = orgBatchInfoMap.get(reqOrgCd);
			if(ifIdMap.containsKey(fileCode)){
				if(logger.isLoggable(Level.FINE)){
		        	logger.fine("[BATCH]ReqOrgCd ["+reqOrgCd+"] FileCode ["+fileCode+"] ==> IFID ["+ifIdMap.get(fileCode)+"]");
		        }
				
				return ifIdMap.get(fileCode);
			}
			else{
				if(logger.isLoggable(Level.WARNING)){
		        	logger.warning("[BATCH]ReqOrgCd ["+reqOrgCd+"] FileCode ["+fileCode+"] ==> IFID NOT FOUND !!!");
		        }
				return null;
			}
		}
		else{
			return null;
		}
	}
	
	/**
	 * Returns true only when the file code was present for that organization and was removed.
	 */
	public boolean removeBatchInfo(String reqOrgCd, String fileCode){
		Map<String, String> ifIdMap = null;
		
		if(hasBatchInfoByOrgCd(reqOrgCd)){
			ifIdMap = orgBatchInfoMap.get(reqOrgCd);
			if(ifIdMap.containsKey(fileCode)){
				ifIdMap.remove(fileCode);
				return true;
			}
			else{
				return false;
			}
		}
		else{
			return false;
		}
	}
}
