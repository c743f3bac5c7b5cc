/*
 * Holds the runtime metadata of one interface. That is a string map of settings, typed groups of
 * related settings, endpoint definitions and endpoint paths, invoker lists by name, schema
 * elements and schema info by message path, FixedMetaInfo maps, the EMS id list, the max-size
 * settings and per-endpoint blocking flags. Invoker access is coordinated by a read/write lock,
 * and most other maps are concurrent collections; metaMap and the blocking map are plain HashMaps.
 * FixedMetaInfo maps are copied both when stored and when read, and schema elements are rebuilt on
 * each read. clone copies the settings map and shares the rest.
 */
package com.lorsalio.megaengine.common.interfaceMeta;

import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.parser.fixed.FixedMetaInfo;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.framework.invoker.Invoker;
import com.mobicware.process.runtime.variable.VariableException;
import com.mobicware.process.tio.SchemaInfo;
import com.mobicware.ws.wsdl11.Definitions;
import com.mobicware.xml.schema.Element;
import com.mobicware.xml.schema.Schema;
import com.mobicware.xml.schema.builder.SchemaBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;

import org.quartz.TriggerKey;

public class InterfaceMeta implements InterfaceMetaConstant, Cloneable {

    /**
     * Guards only invokersMap: puts and removals take the write lock and single lookups take the
     * read lock, so clearInvoker cannot interleave with a lookup under the lock.
     */
    final private ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();

    final private Lock readLock = rwl.readLock();

    final private Lock writeLock = rwl.writeLock();

    private final static Logger logger = LoggerFactory.getLogger(InterfaceMeta.class);

    /**
     * A plain HashMap of string settings keyed by names such as those in
     * InterfaceMetaConstant.InterfaceMetaKey. It is the only map that clone copies entry by entry.
     */
    Map<String, String> metaMap;
    /**
     * Maps a type to its own key/value map. It stays null until the first setRelatedMetaValue
     * call, which is why every reader checks for null first.
     */
    Map<String, Map<String, String>> relatedMetaMap;
    Map<String, Definitions[]> endPointMetaMap;

    Map<String, String> endPointNamePathMap;

    private TriggerKey triggerKey = null;

    ConcurrentHashMap<String, ArrayList<Invoker>> invokersMap;

    ConcurrentHashMap<String, Element> msgHdrSchemaElementMap;

    /**
     * Holds raw DOM elements; getSchemaElement rebuilds a schema Element from them on every call
     * instead of caching the result.
     */
    ConcurrentHashMap<String, org.w3c.dom.Element> msgSchemaElementMap;

    ConcurrentHashMap<String, SchemaInfo> msgSchemaInfoMap;

    /**
     * The stored maps are private copies; see addFixedMetaInfo and getFixedMetaInfo.
     */
    ConcurrentHashMap<String, Map<String, FixedMetaInfo>> fixedMetaInfoMap;

    List<String> emsIdList = null;

    private boolean isAllowMaxSize = false;

    private long ifMaxSize = 0;

    /**
     * Maps an endpoint name to its blocking flag; getEndpointBlockingStatus reads the flags of all
     * endpoints together.
     */
    Map<String, Boolean> endPointNameBlockingStatusMap;

    public InterfaceMeta() {
        metaMap = new HashMap<String, String>();
        endPointMetaMap = new ConcurrentHashMap<String, Definitions[]>();
        endPointNamePathMap = new ConcurrentHashMap<String, String>();

        invokersMap = new ConcurrentHashMap<String, ArrayList<Invoker>>();

        msgHdrSchemaElementMap = new ConcurrentHashMap<String, Element>();
        msgSchemaElementMap = new ConcurrentHashMap<String, org.w3c.dom.Element>();
        msgSchemaInfoMap = new ConcurrentHashMap<String, SchemaInfo>();
        fixedMetaInfoMap = new ConcurrentHashMap<String, Map<String, FixedMetaInfo>>(1);
        endPointNameBlockingStatusMap = new HashMap<>();

    }

    /** 해당 키 존재 여부 **/
    public boolean hasMetaValue(String key) {
        return metaMap.containsKey(key);
    }

    /** 키에 해당되는 값 설정 **/
    public void setMetaValue(String key, String val) {
        metaMap.put(key, val);
    }

    /** 
     * 키에 해당되는 값 반환 
     * @param key
     * @return
     */
    public String getMetaValue(String key) {
        return metaMap.get(key);
    }

    /**
     * 
     * @return
     *
     */
    public int getIFLimitCount() {
        // Passes the raw ifLimit value to NumberUtil.toInt with -1 as the default, unlike
        // getNumber, whose fallback is 0.
        return NumberUtil.toInt(metaMap.get("ifLimit"), -1);
    }

    /** true 반환 여부 - 단순 "대문자/소문자" 여부 비교 **/
    public boolean getMetaValueBoolean(String key) {
        String val = getMetaValue(key);
        // The comparison ignores case: "Y", "Yes" and "TRUE" give true, while null, "N", "1" or
        // any other value give false.
        if ("y".equalsIgnoreCase(val) || "yes".equalsIgnoreCase(val) || "true".equalsIgnoreCase(val)) {
            return true;
        } else {
            return false;
        }
    }

    /** 숫자 반환 - 예외처리 포함 **/
    public int getNumber(String key) {
        String val = getMetaValue(key);
        if (val != null) {
            try {
                // Integer.parseInt does not trim, so " 5" as well as "12a" or a value outside int
                // range lands in the catch and yields 0, the same as a missing key.
                return Integer.parseInt(val);
            } catch (Exception ignore) {
            }
        }

        return 0;
    }

    // ---------------------------------------------------------------------------- // 연동메타에 연동된 대량메타 존재 여부
    public boolean hasRelatedInterfacMeta(String type) {
        if (relatedMetaMap != null && relatedMetaMap.containsKey(type)) {
            return true;
        } else {
            return false;
        }
    }

    /** 대량키에 해당되는 값이 있는지 조회 **/
    public boolean hasRelatedMetaValue(String type, String key) {
        if (relatedMetaMap != null && relatedMetaMap.containsKey(type)) {
            Map<String, String> relatedMap = relatedMetaMap.get(type);
            return relatedMap.containsKey(key);
        } else {
            return false;
        }
    }

    /** 대량키에 해당되는 값 반환 **/
    public String getRelatedMetaValue(String type, String key) {
        if (relatedMetaMap != null && relatedMetaMap.containsKey(type)) {
            Map<String, String> relatedMap = relatedMetaMap.get(type);
            return relatedMap.get(key);
        } else {
            return null;
        }
    }

    /** 대량키에 해당되는 값 배열 반환 **/
    public String[] getRelatedMetaValues(String type, String key) {
        if (relatedMetaMap != null && relatedMetaMap.containsKey(type)) {
            Map<String, String> relatedMap = relatedMetaMap.get(type);
            if (relatedMap.containsKey(key)) {
                // Wraps the single stored value in a one-element array; a missing type or key
                // gives null rather than an empty array.
                return new String[] { relatedMap.get(key) };
            }
        }

        return null;
    }

    /** 대량키에 해당되는 값 설정 **/
    public void setRelatedMetaValue(String type, String key, String val) {

        Map<String, String> relatedMetaMap_sub;
        // There are three cases. The first call creates the outer map and falls through to create
        // the sub-map for the type. An existing type gets the value added to its sub-map and
        // returns early. A new type gets a fresh sub-map. For example, ("B","k1","v1") then
        // ("B","k2","v2") leaves B → {k1=v1, k2=v2}. Both levels are ConcurrentHashMap, so a null
        // key or value throws NullPointerException.
        if (relatedMetaMap == null) {
            relatedMetaMap = new ConcurrentHashMap<String, Map<String, String>>();
        } else {
            // 대량메타맵이 이미 생성되있으면...
            if (relatedMetaMap.containsKey(type)) {
                relatedMetaMap_sub = relatedMetaMap.get(type);
                relatedMetaMap_sub.put(key, val);

                return;
            }
        }

        relatedMetaMap_sub = new ConcurrentHashMap<String, String>();
        relatedMetaMap_sub.put(key, val);
        relatedMetaMap.put(type, relatedMetaMap_sub);
    }

    /** 메타 키 목록 반환 **/
    public Iterator<String> names() {
        // Iterates the live key set of a HashMap, so the order is unspecified, and changing
        // metaMap while iterating can throw ConcurrentModificationException.
        return metaMap.keySet().iterator();
    }

    /** 대량메타 반환 **/
    public Map<String, String> getRelatedMetas(String type) {
        // Returns the stored sub-map itself, so writes to the result change this metadata.
        if (relatedMetaMap != null && relatedMetaMap.containsKey(type)) {
            return relatedMetaMap.get(type);
        } else {
            return null;
        }
    }

    /** interface에서 사용하는 endpoint 메타 조회 */
    public Definitions[] getEndPointMetaValue(String endpoint) {
        if (endPointMetaMap != null && endPointMetaMap.containsKey(endpoint)) {
            return endPointMetaMap.get(endpoint);
        } else {
            return null;
        }
    }

    /**
     * endpoint 접속 존재 Y/N
     * @param endPointName
     * @return
     */
    public boolean hasEndpointDefinition(String endPointName) {
        if (endPointMetaMap == null)
            return false;

        return endPointMetaMap.containsKey(endPointName);
    }

    /**
     * endpoint 할당
     * @param endPointName
     * @param definition
     */
    public synchronized void addEndPoint(String endPointName, Definitions[] definition) {
        endPointMetaMap.put(endPointName, definition);
    }

    /**
     * 타이머 키 반환
     * @return
     */
    public TriggerKey getTriggerKey() {
        return triggerKey;
    }

    /**
     * 타이머 키 설정
     * @param triggerKey
     */
    public void setTriggerKey(TriggerKey triggerKey) {
        this.triggerKey = triggerKey;
    }

    /**
     * 인터페이스 리스너 등록
     * @param invokeName
     * @param invoker
     */
    public void addInvokerList(String invokeName, ArrayList<Invoker> invoker) {
        // Replaces any list already registered under the name without stopping its invokers;
        // stopping happens only in clearInvoker.
        writeLock.lock();
        try {
            invokersMap.put(invokeName, invoker);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 인터페이스 리스너 제거
     * @param invokeName
     */
    public void clearInvoker(String invokeName) {
        writeLock.lock();
        try {
            // An empty name is a no-op. The list is removed under the write lock before any stop.
            // A failing stop is logged, and the loop moves on to the next invoker.
            if (StringUtil.isNotEmpty(invokeName)) {
                List<Invoker> removeInvokers = invokersMap.remove(invokeName);
                if (removeInvokers != null) {
                    for (Invoker invoker : removeInvokers) {
                        try {
                            invoker.stop();
                        } catch (Exception e) {
                            Log.severe(logger, "Invoker Name [" + invokeName + "] stop error ", e);
                        }
                    }
                }
            }
        } finally {
            writeLock.unlock();
        }

    }

    /**
     * 인터페이스 invoker 반환
     * @param invokeName
     * @return
     */
    public ArrayList<Invoker> getInvokerMetaValue(String invokeName) {
        // Returns the stored list itself, not a copy.
        if (invokersMap != null && invokersMap.containsKey(invokeName)) {
            readLock.lock();
            try {
                return invokersMap.get(invokeName);
            } finally {
                readLock.unlock();
            }
        } else {
            return null;
        }
    }

    public Collection<ArrayList<Invoker>> getAllInvokerMetaValue() {
        // Returns a live view of the map's values, read without taking the lock.
        return invokersMap.values();
    }

    /**
     * 인터페이스 endpoint 추가
     * @param invokeName
     * @param endpointPath
     */
    public void addEndPointName(String invokeName, String endpointPath) {
        // Empty names are skipped; a null path would throw NullPointerException from the
        // concurrent map.
        if (StringUtil.isEmpty(invokeName)) {
            return;
        }
        endPointNamePathMap.put(invokeName, endpointPath);
    }

    /**
     * 인터페이스 endpoint 존재 Y/N
     * @param invokeName
     * @return
     */
    public boolean hasEndPointName(String invokeName) {
        if (StringUtil.isEmpty(invokeName)) {
            return false;
        }
        return endPointNamePathMap.containsKey(invokeName);
    }

    /**
     * 인터페이스 endpoint 호출명으로 endpoint 정보 반환
     * @param invokeName
     * @return
     */
    public String getEndPointPath(String invokeName) {

        if (StringUtil.isEmpty(invokeName)) {
            return null;
        }
        return endPointNamePathMap.get(invokeName);
    }

    /**
     * 인터페이스 endpoint 반환
     * @return
     */
    public Map<String, String> getEndpointNameMap() {
        return endPointNamePathMap;
    }

    /**
     * 인터페이스 헤더 반환
     * @param messagePath
     * @return
     */
    public Element getHeaderSchemaElement(String messagePath) {
        if (StringUtil.isNotEmpty(messagePath)) {
            return msgHdrSchemaElementMap.get(messagePath);
        }

        return null;
    }

    /**
     * 인터페이스 헤더 추가
     * @param messagePath
     * @param msgSchemaElement
     */
    public void addHeaderSchemaElement(String messagePath, Element msgSchemaElement) {
        msgHdrSchemaElementMap.put(messagePath, msgSchemaElement);
    }

    /**
     * 스키마 obj 반환
     * @param messagePath
     * @return
     */
    public Element getSchemaElement(String messagePath) {

        // The stored DOM element is converted on each call through toSchemaElement, which can
        // throw VariableException.
        if (StringUtil.isNotEmpty(messagePath) && msgSchemaElementMap.containsKey(messagePath)) {
            return toSchemaElement(msgSchemaElementMap.get(messagePath));
        }

        return null;
    }

    /**
     * 스키마 obj 추가
     * @param messagePath
     * @param msgSchemaElement
     */
    public void addSchemaElement(String messagePath, org.w3c.dom.Element msgSchemaElement) {
        msgSchemaElementMap.put(messagePath, msgSchemaElement);
    }

    /**
     * 스키마 정보 반환 
     * @param messagePath
     * @return
     */
    public SchemaInfo getSchemaInfo(String messagePath) {

        if (StringUtil.isNotEmpty(messagePath)) {
            return msgSchemaInfoMap.get(messagePath);
        }

        return null;
    }

    /**
     * 스키마 정보 추가
     * @param messagePath
     * @param schemaInfo
     */
    public void addSchemaInfo(String messagePath, SchemaInfo schemaInfo) {
        msgSchemaInfoMap.put(messagePath, schemaInfo);
    }

    public void addFixedMetaInfo(String messagePath, Map<String, FixedMetaInfo> fixedMetaInfo) {
        // Each entry is cloned into a synchronized LinkedHashMap that keeps the source's iteration
        // order. Later changes to the caller's map or to its FixedMetaInfo objects therefore do
        // not reach the stored copy. A clone failure is rethrown as IllegalArgumentException
        // before the put, so the entry already stored for that path stays in place.
        Set<String> keys = fixedMetaInfo.keySet();

        Map<String, FixedMetaInfo> cloneFixedMetaInfo = Collections.synchronizedMap(new LinkedHashMap<String, FixedMetaInfo>());

        for (String key : keys) {
            FixedMetaInfo info = fixedMetaInfo.get(key);

            try {
                cloneFixedMetaInfo.put(key, info.clone());
            } catch (CloneNotSupportedException e) {
                throw new IllegalArgumentException(e);
            }
        }
        fixedMetaInfoMap.put(messagePath, cloneFixedMetaInfo);

    }

    public Map<String, FixedMetaInfo> getFixedMetaInfo(String messagePath) {
        // Returns fresh clones on every call, so callers may edit the result freely; an unknown
        // path returns null.
        Map<String, FixedMetaInfo> fixedMetaInfo = fixedMetaInfoMap.get(messagePath);

        if (fixedMetaInfo != null) {
            Set<String> keys = fixedMetaInfo.keySet();

            Map<String, FixedMetaInfo> cloneFixedMetaInfo = Collections.synchronizedMap(new LinkedHashMap<String, FixedMetaInfo>());

            for (String key : keys) {
                FixedMetaInfo info = fixedMetaInfo.get(key);

                try {
                    cloneFixedMetaInfo.put(key, info.clone());
                } catch (CloneNotSupportedException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            return cloneFixedMetaInfo;
        }

        return null;
    }

    /**
     * @return the isAllowMaxSize
     */
    public boolean isAllowMaxsSize() {
        return isAllowMaxSize;
    }

    /**
     * @param isAllowMaxSize the isAllowMaxSize to set
     */
    public void setIsAllowMaxSize(boolean isAllowMaxSize) {
        this.isAllowMaxSize = isAllowMaxSize;
    }

    /**
     * @return the ifMaxSize
     */
    public long getIfMaxSize() {
        return ifMaxSize;
    }

    /**
     * @param ifMaxSize the ifMaxSize to set
     */
    public void setIfMaxSize(long ifMaxSize) {
        this.ifMaxSize = ifMaxSize;
    }

    public void addEMSManagerList(List<String> manageList) {
        this.emsIdList = manageList;
    }

    public List<String> getEmsManagerList() {
        return this.emsIdList;
    }

    /**
     * The boolean is autoboxed, so the map never holds null and the unboxing below cannot fail.
     */
    public void setEndpointBlockingStatus(String endpointName, boolean status) {
        this.endPointNameBlockingStatusMap.put(endpointName, status);
    }

    public boolean getEndpointBlockingStatus() {

        // Returns true as soon as any endpoint is flagged true: {A=false, B=true} gives true,
        // while an empty map or all-false flags give false.
        if (this.endPointNameBlockingStatusMap.size() > 0) {
            for (Iterator<String> iter = this.endPointNameBlockingStatusMap.keySet().iterator(); iter.hasNext();) {
                if (this.endPointNameBlockingStatusMap.get(iter.next())) {
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * 스키마를 빌드하여 첫 번째 엘리먼트(또는 엘리먼트 자체)를 반환
     */
    public static Element toSchemaElement(org.w3c.dom.Element schemaElement) {

        ElementExtensible element = null;
        try {
            // The schema is built from the root element of the owner document, not from the given
            // element itself. Any failure, including the NullPointerException from a null
            // argument, is rethrown as VariableException carrying only the message.
            element = SchemaBuilder.build(schemaElement.getOwnerDocument().getDocumentElement());
        } catch (Exception e) {
            throw new VariableException("Schema build error!" + e.getMessage());
        }

        // A built Schema yields its first element. A Schema with no elements, or a result that is
        // neither a Schema nor an Element, falls through to the "Not found schema!" exception.
        if (element instanceof Schema) {
            Schema schema = (Schema) element;
            Element[] elements = schema.getElements();

            if (elements != null && elements.length > 0) {
                return elements[0];
            }

        } else if (element instanceof Element) {
            return (Element) element;
        }

        throw new VariableException("Not found schema!");

    }

    /** 
     * 인터페이스 연동 메타 복제
     */
    @Override
    public InterfaceMeta clone() throws CloneNotSupportedException {

        // Only metaMap gets a fresh HashMap with the same entries. Every other map, the EMS id
        // list and the blocking map are shared by reference, so invokers or schemas added through
        // either object are seen by both. triggerKey is not copied and stays null in the clone.
        InterfaceMeta ifMetaClone = new InterfaceMeta();
        metaMap.forEach((key, value) -> {
            ifMetaClone.setMetaValue(key, value);
        });

        // If relatedMetaMap is still null here, the first setRelatedMetaValue on either object
        // creates an outer map that the other object does not see.
        ifMetaClone.relatedMetaMap = this.relatedMetaMap;

        // 아래 맵들은 원본과 공유되므로 관리에 주의해야 한다.

        ifMetaClone.relatedMetaMap = this.relatedMetaMap;
        ifMetaClone.endPointMetaMap = this.endPointMetaMap;
        ifMetaClone.endPointNamePathMap = this.endPointNamePathMap;
        ifMetaClone.invokersMap = this.invokersMap;
        ifMetaClone.msgHdrSchemaElementMap = this.msgHdrSchemaElementMap;
        ifMetaClone.msgSchemaElementMap = this.msgSchemaElementMap;
        ifMetaClone.msgSchemaInfoMap = this.msgSchemaInfoMap;
        ifMetaClone.fixedMetaInfoMap = this.fixedMetaInfoMap;
        ifMetaClone.emsIdList = this.emsIdList;
        ifMetaClone.isAllowMaxSize = this.isAllowMaxSize;
        ifMetaClone.ifMaxSize = this.ifMaxSize;
        ifMetaClone.endPointNameBlockingStatusMap = this.endPointNameBlockingStatusMap;

        return ifMetaClone;
    }
}
