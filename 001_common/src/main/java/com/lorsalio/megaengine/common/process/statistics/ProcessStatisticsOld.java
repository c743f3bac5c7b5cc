/*
 * Tracks which processes are running, and how many have started, for five service subtypes (route,
 * mediate, transform, orchestrate, other) and five invoke subtypes (ws, http, tcp, db, other). A
 * lazily created singleton holds one ConcurrentHashMap per subtype, mapping SIID to start time in
 * milliseconds, and one AtomicLong per subtype counting starts. The increment*SubType methods add
 * a map entry and bump the matching counter. The decrement*SubType methods only remove the map
 * entry, so counters keep growing until clearAllProcessStatistics. makeEvent turns every map into
 * an event with age buckets, and the getters expose map sizes and counters over JMX when the
 * useJmx setting is on.
 */
package com.lorsalio.megaengine.common.process.statistics;

import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.jmx.JmxUtility;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.mobicware.core.xom.extensible.ElementExtension;
import com.mobicware.process.event.Event;

import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import javax.management.ObjectName;

import org.apache.commons.lang3.StringUtils;

/**
 * 처리중인 프로세스 들의 해쉬 맵을 가지고 있는 클래스
 */
@Deprecated
public class ProcessStatisticsOld implements ProcessStatisticsOldMXBean
{

    // [JMX-MBEAN] JMX ObjectName type property
    protected static final String JMX_TYPE_NAME = "ExecuteInfo";

    /**
     * Used by the subtype dispatch methods for their warnings, while registMBean logs through
     * Log.get() instead.
     */
    private static Logger logger = LoggerFactory.getLogger(ProcessStatisticsOld.class);

    /**
     * Volatile is needed for the double-checked locking in getInstance, so a thread that sees a
     * non-null instance also sees its fully built maps.
     */
    private static volatile ProcessStatisticsOld instance = null;

    // 이벤트를 SUBTYPE에 따라 관리하기 위한 Map
    // K=SIID, V=시간
    private ConcurrentHashMap<String, Long> routeProcessExecInfo = null;
    private ConcurrentHashMap<String, Long> mediateProcessExecInfo = null;
    private ConcurrentHashMap<String, Long> transformProcessExecInfo = null;
    private ConcurrentHashMap<String, Long> orchestrateProcessExecInfo = null;
    private ConcurrentHashMap<String, Long> serviceOtherProcessExecInfo = null;

    /**
     * Invoke-side maps use the same SIID to start-millis layout as the service maps above; putting
     * an SIID that is already present overwrites its start time, so a map's size counts distinct
     * SIIDs, not calls.
     */
    private ConcurrentHashMap<String, Long> wsProcessExecInfo = null;
    private ConcurrentHashMap<String, Long> httpProcessExecInfo = null;
    private ConcurrentHashMap<String, Long> tcpProcessExecInfo = null;
    private ConcurrentHashMap<String, Long> dbProcessExecInfo = null;
    private ConcurrentHashMap<String, Long> invokeOtherProcessExecInfo = null;

    // 프로세스의 시작 갯수 카운트
    AtomicLong routeStatistics = new AtomicLong();
    AtomicLong mediateStatistics = new AtomicLong();
    AtomicLong transformStatistics = new AtomicLong();
    AtomicLong orchestrateStatistics = new AtomicLong();
    AtomicLong svcOtherStatistics = new AtomicLong();
    /**
     * Invoke-side start counters; like the service ones they are never lowered by a decrement and
     * go back to zero only through clearAllProcessStatistics.
     */
    AtomicLong wsStatistics = new AtomicLong();
    AtomicLong httpStatistics = new AtomicLong();
    AtomicLong tcpStatistics = new AtomicLong();
    AtomicLong dbStatistics = new AtomicLong();
    AtomicLong invokeOtherStatistics = new AtomicLong();

    /**
     * 생성자
     */
    private ProcessStatisticsOld()
    {
        // Initial capacity 0 keeps idle maps small; each map grows on its first put.
        routeProcessExecInfo = new ConcurrentHashMap<String, Long>(0);
        mediateProcessExecInfo = new ConcurrentHashMap<String, Long>(0);
        transformProcessExecInfo = new ConcurrentHashMap<String, Long>(0);
        orchestrateProcessExecInfo = new ConcurrentHashMap<String, Long>(0);
        serviceOtherProcessExecInfo = new ConcurrentHashMap<String, Long>(0);

        wsProcessExecInfo = new ConcurrentHashMap<String, Long>(0);
        httpProcessExecInfo = new ConcurrentHashMap<String, Long>(0);
        tcpProcessExecInfo = new ConcurrentHashMap<String, Long>(0);
        dbProcessExecInfo = new ConcurrentHashMap<String, Long>(0);
        invokeOtherProcessExecInfo = new ConcurrentHashMap<String, Long>(0);

        // Runs once, when getInstance first builds the singleton inside its lock.
        registMBean();
    }

    protected void registMBean()
    {
        // Defaults to false when the setting is absent; then no MBean is registered and the
        // getters are reachable only by direct calls.
        boolean isJmxRegist = MegawareConstant.getBooleanValue("useJmx", false);

        if(isJmxRegist)
        {
            ObjectName objectName = null;
            try
            {
                // The ObjectName is built from JMX_TYPE_NAME and the name "ProcessStatisticsOld";
                // a null result skips registration without logging anything.
                objectName = JmxUtility.getBaseObjectName(ProcessStatisticsOld.JMX_TYPE_NAME, "ProcessStatisticsOld", null);
                if(objectName != null) JmxUtility.registerMBeanQuietly(this, objectName, true, Log.get().getLogger());
            }
            catch (Exception e)
            {	
                // The exception is logged and not rethrown, so the singleton is still created and
                // usable without JMX.
                Log.get().getLogger().severe("[ProcessStatistics] MBean Regist error : "+e.getLocalizedMessage());
            }
        }
    }

    /**
     * 공용 메소드
     * 
     * @return
     */
    public static ProcessStatisticsOld getInstance()
    {
        // The first check avoids taking the lock once the instance exists; the second, inside the
        // lock, stops two racing threads from each building and registering an instance.
        if (instance == null)
        {
            synchronized (ProcessStatisticsOld.class)
            {
                if (instance == null)
                {
                    instance = new ProcessStatisticsOld();
                }
            }
        }
        return instance;
    }

    @Override
    public void clearAllProcessExecInfo()
    {
        // Only the running-process maps are emptied and the start counters are left as they are; a
        // later decrement for a cleared SIID finds no entry and changes nothing.
        routeProcessExecInfo.clear();
        mediateProcessExecInfo.clear();
        transformProcessExecInfo.clear();
        orchestrateProcessExecInfo.clear();
        serviceOtherProcessExecInfo.clear();

        wsProcessExecInfo.clear();
        httpProcessExecInfo.clear();
        tcpProcessExecInfo.clear();
        dbProcessExecInfo.clear();
        invokeOtherProcessExecInfo.clear();
    }

    @Override
    public int getRunningRouteProcessCnt()
    {
        // Current number of distinct route SIIDs that have been added and not yet removed.
        return routeProcessExecInfo.size();
    }

    @Override
    public int getRunningMediateProcessCnt()
    {
        return mediateProcessExecInfo.size();
    }

    @Override
    public int getRunningTransformProcessCnt()
    {
        return transformProcessExecInfo.size();
    }

    @Override
    public int getRunningOrchestrateProcessCnt()
    {
        return orchestrateProcessExecInfo.size();
    }

    @Override
    public int getRunningServiceOtherProcessCnt()
    {
        return serviceOtherProcessExecInfo.size();
    }

    @Override
    public int getRunningWsProcessCnt()
    {
        return wsProcessExecInfo.size();
    }

    @Override
    public int getRunningHttpProcessCnt()
    {
        return httpProcessExecInfo.size();
    }

    @Override
    public int getRunningTcpProcessCnt()
    {
        return tcpProcessExecInfo.size();
    }

    @Override
    public int getRunningDbProcessCnt()
    {
        return dbProcessExecInfo.size();
    }

    @Override
    public int getRunningInvokeOtherProcessCnt()
    {
        return invokeOtherProcessExecInfo.size();
    }

    @Override
    public void clearAllProcessStatistics()
    {
        // Resets only the cumulative counters; the maps are untouched, so the running counts stay
        // the same.
        routeStatistics.set(0);
        mediateStatistics.set(0);
        transformStatistics.set(0);
        orchestrateStatistics.set(0);
        svcOtherStatistics.set(0);

        wsStatistics.set(0);
        httpStatistics.set(0);
        tcpStatistics.set(0);
        dbStatistics.set(0);
        invokeOtherStatistics.set(0);
    }


    @Override
    public long getRouteProcessStatistics()
    {
        // Counts route starts since creation or the last clearAllProcessStatistics; decrements do
        // not lower it.
        return routeStatistics.get();
    }

    @Override
    public long getMediateProcessStatistics()
    {
        return mediateStatistics.get();
    }

    @Override
    public long getTransformProcessStatistics()
    {
        return transformStatistics.get();
    }

    @Override
    public long getOrchestrateProcessStatistics()
    {
        return orchestrateStatistics.get();
    }

    @Override
    public long getServiceOtherProcessStatistics()
    {
        return svcOtherStatistics.get();
    }

    @Override
    public long getWsProcessStatistics() {
        return wsStatistics.get();
    }

    @Override
    public long getHttpProcessStatistics() {
        return httpStatistics.get();
    }

    @Override
    public long getTcpProcessStatistics() {
        return tcpStatistics.get();
    }

    @Override
    public long getDbProcessStatistics() {
        return dbStatistics.get();
    }

    @Override
    public long getInvokeOtherProcessStatistics() {
        return invokeOtherStatistics.get();
    }

    public void incrementRouteProcessStatistics(String siid, long startedDateTime)
    {
        // A repeated start for the same SIID replaces its start time but still increments the
        // counter, so two starts of one SIID add 2 to the counter and only 1 to the running count.
        routeProcessExecInfo.put(siid, startedDateTime);
        routeStatistics.incrementAndGet();
    }

    public void incrementMediateProcessStatistics(String siid, long startedDateTime)
    {
        mediateProcessExecInfo.put(siid, startedDateTime);
        mediateStatistics.incrementAndGet();
    }

    public void incrementTransformProcessStatistics(String siid, long startedDateTime)
    {
        transformProcessExecInfo.put(siid, startedDateTime);
        transformStatistics.incrementAndGet();
    }

    public void incrementOrchestrateProcessStatistics(String siid, long startedDateTime)
    {
        orchestrateProcessExecInfo.put(siid, startedDateTime);
        orchestrateStatistics.incrementAndGet();
    }

    public void incrementServiceOtherProcessStatistics(String siid, long startedDateTime)
    {
        serviceOtherProcessExecInfo.put(siid, startedDateTime);
        svcOtherStatistics.incrementAndGet();
    }

    public void incrementWsProcessStatistics(String siid, long startedDateTime) {
        wsProcessExecInfo.put(siid, startedDateTime);
        wsStatistics.incrementAndGet();
    }

    public void incrementHttpProcessStatistics(String siid, long startedDateTime) {
        httpProcessExecInfo.put(siid, startedDateTime);
        httpStatistics.incrementAndGet();
    }

    public void incrementTcpProcessStatistics(String siid, long startedDateTime) {
        tcpProcessExecInfo.put(siid, startedDateTime);
        tcpStatistics.incrementAndGet();
    }

    public void incrementDbProcessStatistics(String siid, long startedDateTime) {
        dbProcessExecInfo.put(siid, startedDateTime);
        dbStatistics.incrementAndGet();
    }

    public void incrementInvokeOtherProcessStatistics(String siid, long startedDateTime) {
        invokeOtherProcessExecInfo.put(siid, startedDateTime);
        invokeOtherStatistics.incrementAndGet();
    }

    public void decrementRouteProcessStatistics(String siid)
    {
        // Removing an SIID that was never added, or was already removed, leaves the map unchanged.
        routeProcessExecInfo.remove(siid);
    }

    public void decrementMediateProcessStatistics(String siid)
    {
        // The containsKey check gives the same result as a plain remove: an absent SIID leaves the
        // map unchanged either way.
        if(mediateProcessExecInfo.containsKey(siid)) mediateProcessExecInfo.remove(siid);
    }

    public void decrementTransformProcessStatistics(String siid)
    {
        if(transformProcessExecInfo.containsKey(siid)) transformProcessExecInfo.remove(siid);
    }

    public void decrementOrchestrateProcessStatistics(String siid)
    {
        if(orchestrateProcessExecInfo.containsKey(siid)) orchestrateProcessExecInfo.remove(siid);
    }

    public void decrementServiceOtherProcessStatistics(String siid)
    {
        if(serviceOtherProcessExecInfo.containsKey(siid)) serviceOtherProcessExecInfo.remove(siid);
    }

    public void decrementWsProcessStatistics(String siid) {
        if(wsProcessExecInfo.containsKey(siid)) wsProcessExecInfo.remove(siid);
    }

    public void decrementHttpProcessStatistics(String siid) {
        if(httpProcessExecInfo.containsKey(siid)) httpProcessExecInfo.remove(siid);
    }

    public void decrementTcpProcessStatistics(String siid) {
        if(tcpProcessExecInfo.containsKey(siid)) tcpProcessExecInfo.remove(siid);
    }

    public void decrementDbProcessStatistics(String siid) {
        // Like the route case, this removes without a containsKey check; an absent SIID is a
        // no-op.
        dbProcessExecInfo.remove(siid);
    }

    public void decrementInvokeOtherProcessStatistics(String siid) {
        if(invokeOtherProcessExecInfo.containsKey(siid)) invokeOtherProcessExecInfo.remove(siid);
    }

    /**
     * 서비스가 호출되었을 SuBtype에 따라서 시작된 프로세스를 모니터링 정보 추가
     * 
     * @param monitorEvent - MonitorEvent instances
     */
    public void incrementServiceSubType(MonitorEvent monitorEvent)
    {
        try
        {
            // A null event is logged and ignored, with no map or counter touched.
            if (monitorEvent == null)
            {
                Log.warn(logger,"[Service-incrementServiceSubType]Connection is Null !!! ");
                return;
            }

            String siid = monitorEvent.getId();
            char[] subType = monitorEvent.getSubType();

            // StringUtils.isEmpty rejects both a null and an empty SIID; a null one must be
            // stopped here because ConcurrentHashMap throws on null keys.
            if (StringUtils.isEmpty(siid) || subType == null)
            {
                Log.severe(logger,"ProcessStatistics add Event Error SIID ["+siid+"] SubType ["+(subType == null ? "null" : new String(subType))+"]");
                return;
            }

            // The start time is taken when this call runs, not from the event, so the ages in
            // makeEvent measure time since this method was called.
            long startedDateTimeMilles = System.currentTimeMillis();

            // Subtypes are char arrays, so they are compared by content with Arrays.equals rather
            // than by reference.
            if (Arrays.equals(subType, MonitorEvent.SUB_TYPE_ROUTING))
            {
                this.incrementRouteProcessStatistics(siid, startedDateTimeMilles);
            } 
            else if (Arrays.equals(subType, MonitorEvent.SUB_TYPE_MEDIATE))
            {
                this.incrementMediateProcessStatistics(siid, startedDateTimeMilles);
            } 
            else if (Arrays.equals(subType, MonitorEvent.SUB_TYPE_TRANSFORMATON))
            {
                this.incrementTransformProcessStatistics(siid, startedDateTimeMilles);
            } 
            else if (Arrays.equals(subType, MonitorEvent.SUB_TYPE_ORCHESTRATE))
            {
                this.incrementOrchestrateProcessStatistics(siid, startedDateTimeMilles);
            }
            else 
            {
                // Any subtype that matches none of the four above is counted as service "other".
                this.incrementServiceOtherProcessStatistics(siid, startedDateTimeMilles);
            }

        } 
        catch (Throwable t) 
        {
            // Any Throwable, Errors included, is logged as a warning with its message only, and
            // the caller never sees the failure.
            Log.warn(logger, t.getMessage());
        }
    }

    /**
     * 서비스가 모두 호출 완료 되었을때, 해당 SubType에 대한 시작된 프로세스의 모니터링 정보 삭제
     * 
     * @param monitorEvent - MonitorEvent instances 
     */
    public void decrementServiceSubType(MonitorEvent monitorEvent) {
        try 
        {
            if (monitorEvent == null) {
                Log.warn(logger,"[Service-decrementServiceSubType]Connection is Null !!! ");
                return;
            }

            String siid = monitorEvent.getId();
            char[] subType = monitorEvent.getSubType();

            if (StringUtils.isEmpty(siid) || subType == null) {
                Log.severe(logger,"ProcessStatistics add Event Error SIID ["+siid+"] SubType ["+(subType == null ? "null" : new String(subType))+"]");
                return;
            }

            // The end event must carry the same subtype as the start event: with a different one
            // the removal hits another map, and the original entry stays, counted as running and
            // ageing into the "more" bucket.
            if (Arrays.equals(subType, MonitorEvent.SUB_TYPE_ROUTING)) {
                this.decrementRouteProcessStatistics(siid);
            } else if (Arrays.equals(subType, MonitorEvent.SUB_TYPE_MEDIATE)) {
                this.decrementMediateProcessStatistics(siid); 
            } else if (Arrays.equals(subType, MonitorEvent.SUB_TYPE_TRANSFORMATON)) {
                this.decrementTransformProcessStatistics(siid);
            } else if (Arrays.equals(subType, MonitorEvent.SUB_TYPE_ORCHESTRATE)) {
                this.decrementOrchestrateProcessStatistics(siid);
            } else {
                this.decrementServiceOtherProcessStatistics(siid);
            }
        }
        catch (Throwable t)
        {
            Log.warn(logger,t.getMessage());
        }
    }

    /**
     * 서비스에서 다른 서비스 또는 외부 서비스를 호출 할때, 해당 인보커 타입에 따라 시작된 프로세스의 정보를 모니터링 정보 추가
     * @param monitorEvent - MonitorEvent instances
     */
    public void incrementInvokeSubType(MonitorEvent monitorEvent) {
        try 
        {
            if (monitorEvent == null) {
                Log.warn(logger,"[Invoke-decrementInvokeSubType] MonitorEvent is Null !!! ");
                return;
            }

            String siid = monitorEvent.getId();
            char[] subType = monitorEvent.getSubType();

            if (StringUtils.isEmpty(siid) || subType == null) {
                Log.severe(logger,"ProcessStatistics add Event Error SIID ["+siid+"] SubType ["+(subType == null ? "null" : new String(subType))+"]");
                return;
            }

            // As on the service side, the start time is taken on receipt of the event.
            long startedDateTimeMilles = System.currentTimeMillis();

            // Invoke subtypes are tested in the order ws, database, http, tcp; anything else goes
            // to invoke "other", which is separate from service "other".
            if (Arrays.equals(subType, MonitorEvent.SUB_TYPE_WS)) 
            {
                this.incrementWsProcessStatistics(siid, startedDateTimeMilles);
            }
            else if (Arrays.equals(subType, MonitorEvent.SUB_TYPE_DATABASE)) 
            {
                this.incrementDbProcessStatistics(siid, startedDateTimeMilles);
            }
            else if (Arrays.equals(subType, MonitorEvent.SUB_TYPE_HTTP))
            {
                this.incrementHttpProcessStatistics(siid, startedDateTimeMilles);
            }
            else if (Arrays.equals(subType, MonitorEvent.SUB_TYPE_TCP))
            {
                this.incrementTcpProcessStatistics(siid, startedDateTimeMilles);
            }
            else
            {
                this.incrementInvokeOtherProcessStatistics(siid, startedDateTimeMilles);
            }
        } 
        catch (Throwable t) 
        {
            Log.warn(logger,t.getMessage());
        }
    }

    /**
     * 서비스가 다른 서비스 및 외부 서비스를 호출 완료하였을때, 해당하는 인보커 타입에대한 시작된 프로세스의 모니터링 정보 삭제
     * 
     * @param requestMonitorEvent - MonitorEvent instances
     */
    public void decrementInvokeSubType(MonitorEvent requestMonitorEvent) {
        try {
            if (requestMonitorEvent == null) {
                Log.warn(logger,"[Invoke-decrementInvokeSubType]Connection is Null !!! ");
                return;
            }

            String siid = requestMonitorEvent.getId();
            char[] subType = requestMonitorEvent.getSubType();


            if (StringUtils.isEmpty(siid) || subType == null) {
                Log.severe(logger,"ProcessStatistics add Event Error SIID ["+siid+"] SubType ["+(subType == null ? "null" : new String(subType))+"]");
                return;
            }

            // Must mirror the branch order in incrementInvokeSubType so each SIID is removed from
            // the map it was added to.
            if (Arrays.equals(subType, MonitorEvent.SUB_TYPE_WS)) 
            {
                this.decrementWsProcessStatistics(siid);
            }
            else if (Arrays.equals(subType, MonitorEvent.SUB_TYPE_DATABASE)) 
            {
                this.decrementDbProcessStatistics(siid);
            }
            else if (Arrays.equals(subType, MonitorEvent.SUB_TYPE_HTTP))
            {
                this.decrementHttpProcessStatistics(siid);
            }
            else if (Arrays.equals(subType, MonitorEvent.SUB_TYPE_TCP))
            {
                this.decrementTcpProcessStatistics(siid);
            }
            else
            {
                this.decrementInvokeOtherProcessStatistics(siid);
            }
        } catch (Throwable t) 
        {
            // Failures are swallowed as in the other dispatch methods.
            Log.warn(logger,t.getMessage());
        }
    }

    /**
     * 현재 작업중인 프로세스의 모니터링 정보를 이벤트 단위로 만들때 사용/호출
     * 
     * @return Event instances
     */
    public Event makeEvent()
    {
        // Builds the tree event/service/{route, mediate, transform, orchestrate, other} and
        // event/invoke/{ws, db, http, tcp, other}; the two "other" children are told apart only by
        // their parent element.
        ProcessStatisticsEvent event = new ProcessStatisticsEvent();

        // SERVICE 프로세스 체크
        ElementExtension service = new ElementExtension();
        service.setLocalName("service");

        this.calcElaspsingTimeMilles("route",service,routeProcessExecInfo);
        this.calcElaspsingTimeMilles("mediate",service,mediateProcessExecInfo);
        this.calcElaspsingTimeMilles("transform",service,transformProcessExecInfo);
        this.calcElaspsingTimeMilles("orchestrate",service,orchestrateProcessExecInfo);
        this.calcElaspsingTimeMilles("other",service,serviceOtherProcessExecInfo);

        event.addChildElementExtensible(service);

        // INVOKE 프로세스 체크
        ElementExtension invoke= new ElementExtension();
        invoke.setLocalName("invoke");

        this.calcElaspsingTimeMilles("ws",invoke,wsProcessExecInfo);
        this.calcElaspsingTimeMilles("db",invoke,dbProcessExecInfo);
        this.calcElaspsingTimeMilles("http",invoke,httpProcessExecInfo);
        this.calcElaspsingTimeMilles("tcp",invoke,tcpProcessExecInfo);
        this.calcElaspsingTimeMilles("other",invoke,invokeOtherProcessExecInfo);

        event.addChildElementExtensible(invoke);

        return event;
    }

    /**
     *프로세스가 구동하고 있는 시간을 측정한후 해당 정보를 ElementExtension 의 속성값으로 측정후 자식 객체로 추가.
     * 
     * @param subType - the monitor event subtype
     * @param typeElement - to add a childElementExtensible
     * @param processStatistics - the hash that's started process 
     */
    protected void calcElaspsingTimeMilles(String subType,ElementExtension typeElement, ConcurrentHashMap<String, Long> processStatistics)
    {
        ElementExtension subTypeElement = new ElementExtension();
        subTypeElement.setLocalName(subType);
        // The text is the map size when this line runs; ConcurrentHashMap iterators are weakly
        // consistent, so if processes start or end during the loop, the five bucket counts may not
        // add up to this number.
        subTypeElement.setText(String.valueOf(processStatistics.size()));
        typeElement.addChildElementExtensible(subTypeElement);

        Iterator<Long> startedTimeMilles = processStatistics.values().iterator();

        // Bucket i counts entries whose age falls below the i-th bound of 1000, 3000, 5000 and
        // 8000 ms, with index 4 for everything at 8000 ms or more.
        int[] elapsingTimesArray = {0,0,0,0,0};
        //{0,0,0,0,0} == {one,three,five,eight,more} == currentmilles-startedTimeMillse  == {<1s,<3s,<5s,<8s,>=8s}
        long gap = 0;

        while(startedTimeMilles.hasNext())
        {
            // The clock is read again for each entry, so entries later in the iteration are
            // measured against a slightly later time.
            gap = System.currentTimeMillis() - startedTimeMilles.next();

            // Example: an entry started 2500 ms ago fails gap < 1000 and passes gap < 3000, so it
            // lands in index 1 ("three"); a gap of exactly 8000 fails every test and lands in
            // "more".
            if(gap < 1000)
            {
                elapsingTimesArray[0]++;
            }
            else if(gap < 3000)
            {
                elapsingTimesArray[1]++;
            }
            else if(gap < 5000)
            {
                elapsingTimesArray[2]++;
            }
            else if(gap < 8000)
            {
                elapsingTimesArray[3]++;
            }
            else
            {
                elapsingTimesArray[4]++;
            }
        }

        // Each attribute name gives a bucket's upper bound in seconds, with "more" as the
        // open-ended last bucket.
        subTypeElement.setAttribute("one", String.valueOf(elapsingTimesArray[0]));
        subTypeElement.setAttribute("three", String.valueOf(elapsingTimesArray[1]));
        subTypeElement.setAttribute("five", String.valueOf(elapsingTimesArray[2]));
        subTypeElement.setAttribute("eight", String.valueOf(elapsingTimesArray[3]));
        subTypeElement.setAttribute("more", String.valueOf(elapsingTimesArray[4]));
    }

}
