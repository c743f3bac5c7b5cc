package com.lorsalio.megaengine.common.legacy;

import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 ** 요청 외부시스템 코드(ReqOrgSysCd) 별로 Legacy 전문ID(Legacy IFID)를 시스템에서 사용하는 IFID로 매핑하여 관리한다.<br>
 **/
@Deprecated
public class LegacyInterfaceManager {
    private static Logger logger = LoggerFactory.getLogger(LegacyInterfaceManager.class);

    /* Map<ReqOrgSysCd,Map<LegacyIfId,IfId>> */
    private Map<String, Map<String,String>> legacyIfIdInfoMap = null;

    private static class Singleton {
        private static final LegacyInterfaceManager ifManager = new LegacyInterfaceManager();
    }

    private LegacyInterfaceManager() {
        this.legacyIfIdInfoMap = new ConcurrentHashMap<String, Map<String,String>>();
    }
    
    /**
     ** LegacyInterfaceManager 인스턴스를 제공한다.<br>
     **/
    public static LegacyInterfaceManager getInstance() {
        return Singleton.ifManager;
    }
    
    /**
     ** ReqOrgSysCd 별 LegacyIfId 매핑 Map을 초기화 한다.<br>
     **/
    public void clearLegacyIfIdInfo() {
        this.legacyIfIdInfoMap.clear();
    }
    
    /**
     ** ReqOrgSysCd 별 매핑 Map 중 LegacyIfId를 Key로 하는 단일 IFId를 삭제한다.<br>
     ** @return <b>true</b>=삭제,<b>false</b>=미삭제
     **/
    public boolean removeLegacyIfIdMeta(String reqOrgSysCd, String legacyIfId) {
        if(hasIFMetaBySysCd(reqOrgSysCd)) {
            Map<String, String> legacyIfIdMaps = this.legacyIfIdInfoMap.get(reqOrgSysCd);
            if(legacyIfIdMaps.containsKey(legacyIfId)) {
                legacyIfIdMaps.remove(legacyIfId);
                return true;
            } else {
                return false;
            }
        }else{
            return false;
        }
    }
    
    /**
     ** ReqOrgSysCd 별 LegacyIfId -> IFId 매핑을 셋팅한다.<br>
     ** 결국 Nested Map으로 구성된다.
     <pre>
legacyIfIdInfoMap : LegacyInterfaceMananger 전문 리소스 캐쉬.<br>
	|--Key=ReqOrgSysCd value=IfInfosMap (<b>Map&lt;String,String&gt;</b>)<br>
	------|-------------- Key=LegacyIFId value=IFId <br>
	------|-------------- Key=LegacyIFId2 value=IFId2 <br>
     </pre>
     ** @param reqOrgSysCd 요청 외부시스템 코드
     ** @param legacyIfId 외부시스템에서 사용하는 IntetfaceId
     ** @param ifId 기존 시스템에서 사용하는 IntetfaceId
     **/
    public void addLegacyIfId(String reqOrgSysCd, String legacyIfId, String ifId) {
        if(this.legacyIfIdInfoMap!=null) {
            if(hasIFMetaBySysCd(reqOrgSysCd)) {
                Map<String, String> legacyIfIds = this.legacyIfIdInfoMap.get(reqOrgSysCd);
                legacyIfIds.put(legacyIfId, ifId);
                if(logger.isLoggable(Level.FINE)){
                    logger.fine("ReqOrgCd+ReqSysCd ["+reqOrgSysCd+"] LegacyIFID ["+legacyIfId+"] ==> IFID ["+ifId+"]");
                }
            }else {
                Map<String, String> reqSysMap = new ConcurrentHashMap<String, String>();
                reqSysMap.put(legacyIfId, ifId);
                this.legacyIfIdInfoMap.put(reqOrgSysCd, reqSysMap);
                if(logger.isLoggable(Level.FINE)){
                    logger.fine("ReqOrgCd+ReqSysCd ["+reqOrgSysCd+"] LegacyIFID ["+legacyIfId+"] ==> IFID ["+ifId+"]");
                }
            }
        }
    }
    
    /**
     ** 요청한 ReqOrgSysCd 값으로 저장된 매핑 정보가 있는지 유무확인.<br>
     <pre>
legacyIfIdInfoMap : LegacyInterfaceMananger 전문 리소스 캐쉬.<br>
	|--Key=ReqOrgSysCd value=IfInfosMap (<b>Map&lt;String,String&gt;</b>)<br>
	------|-------------- Key=LegacyIFId value=IFId <br>
	------|-------------- Key=LegacyIFId2 value=IFId2 <br>
     </pre>
     ** @param reqOrgSysCd 요청 외부시스템 코드
     ** @return <b>true</b>=요청정보가 캐시에 있을경우,<b>false</b>=없을경우
     **/
    public boolean hasIFMetaBySysCd(String reqOrgSysCd) {
        if(reqOrgSysCd==null) {
            return false;
        }else{
            return legacyIfIdInfoMap.containsKey(reqOrgSysCd);
        }
    }
    
    /**
     ** 시스템 코드에 의해 매핑 정보를 조회한다,<br>
     ** 
     ** @param reqOrgSysCd 요청 외부시스템 코드
     ** @return Key=Legacy 시스템에서 사용하는 IntetfaceId, value=기존 시스템에서 사용하는 IntetfaceId 들의 Map,시스템에 해당하는 Map 리소스가 없을경우 null
     **/
    public Map<String, String> getLegacyIfIdByReqSysCd(String reqOrgSysCd) {
        if(legacyIfIdInfoMap.containsKey(reqOrgSysCd)){
            return legacyIfIdInfoMap.get(reqOrgSysCd);
        }else{
            return null;
        }
    }
    
}
