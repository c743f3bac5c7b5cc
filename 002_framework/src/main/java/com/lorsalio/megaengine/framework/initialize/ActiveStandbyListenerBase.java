/*
 * Manages named groups of listeners as one lifecycle component; each group keeps its listeners in
 * insertion order. On start, a group whose Biz_InBoundListener has a reachable
 * activeservicechkaddr stays stopped, and its address goes into activeCheckAddresses; any such
 * group makes a single-thread executor run a StandbyConnectivityTask given this instance. Groups
 * are registered before start through addMultiListener and addOutListenerName, or built at runtime
 * by addTcpListenerNStart, and are torn down by remove4ListenerNStop. Outbound calls go to the
 * group's registered tcp listener cast to OutBoundLsnrConnector. Filter calls go to an internal
 * FilterHandlerImpl.
 */
package com.lorsalio.megaengine.framework.initialize;

import com.lorsalio.megaengine.common.model.BatchResult;
import com.lorsalio.megaengine.common.monitor.NotifyEventDelegate;
import com.lorsalio.megaengine.common.tcp.monitor.TcpMonitorService;
import com.lorsalio.megaengine.framework.listener.OutBoundLsnrConnector;
import com.lorsalio.megaengine.util.classloader.ClassloaderUtil;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.net.TcpUtil;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.core.lifecycle.AbstractLifeCycle;
import com.mobicware.framework.connection.Connection;
import com.mobicware.framework.filter.FilterChain;
import com.mobicware.framework.filter.FilterHandler;
import com.mobicware.framework.filter.FilterHandlerImpl;
import com.mobicware.framework.listener.Listener;
import com.mobicware.immp.event.NotifyEvent;
import com.mobicware.immp.event.NotifyEventUtil;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.mina.core.session.IoSession;

public class ActiveStandbyListenerBase extends AbstractLifeCycle implements ActiveStandbyConstants, FilterHandler {

    /**
     * Runs the standby check task. It stays null until a standby group is found, is replaced by
     * addTcpListenerNStart only when null or terminated, and is shut down by onStop.
     */
    private ExecutorService executor = null;
    /**
     * Reset to false by onStart, and by addTcpListenerNStart before it starts a new check task;
     * set true by onStop. Being package-private, it can be read by other classes in this package.
     */
    AtomicBoolean stopped = new AtomicBoolean(false);

    private static final Logger logger = LoggerFactory.getLogger(ActiveStandbyListenerBase.class);

    /**
     * Every FilterHandler method of this class forwards to this instance, so the pre and post
     * filter chains are held here, not in this class.
     */
    private FilterHandler filterHandler = new FilterHandlerImpl();

    // Map<ServerName, Map<ListenerName, Listener>>
    Map<String, LinkedHashMap<String, Listener>> multiListeners = new ConcurrentHashMap<String, LinkedHashMap<String, Listener>>();

    // Map<ServerName, OutBoundListenerName>
    private Map<String, String> outListenerNames = new ConcurrentHashMap<String, String>();

    /**
     * Monitoring HostNames - ActiveStandby Mode 에서 사용할 서버 이름들
     */
    Map<String, InetSocketAddress> activeCheckAddresses = new ConcurrentHashMap<String, InetSocketAddress>();

    long checkTimeoutMillis = 5000;

    public static ActiveStandbyListenerBase getInstance() {
        return ActiveStandbyListenerHolder.instance;
    }

    /**
     * @see com.mobicware.core.lifecycle.AbstractLifeCycle#onStart()
     */
    protected void onStart() {
        // Cleared first so a stop flag left by an earlier onStop does not carry into this start.
        stopped.set(false);

        // Iterating a ConcurrentHashMap key set tolerates groups being added or removed meanwhile
        // without ConcurrentModificationException.
        Iterator<String> itSvrName = multiListeners.keySet().iterator();

        while (itSvrName.hasNext()) {
            String svrName = itSvrName.next();

            LinkedHashMap<String, Listener> listeners = multiListeners.get(svrName);

            // A group goes to standby only when every check holds: it has a Biz_InBoundListener,
            // that listener's activeservicechkaddr is set and not blank, TcpUtil parses it to an
            // address, and a connection to it succeeds within DEFAULT_CONNECT_TIMEOUT (1000 ms).
            // Failing any of these checks leads to startListeners.
            if (listeners != null && listeners.containsKey(BIZ_INBOUND_LISTENER)) {
                Listener chkListener = listeners.get(BIZ_INBOUND_LISTENER);
                if (chkListener.getProperty(ACTIVE_SERVICE_CHK_ADDR) != null) {

                    String chkAddr = (String) chkListener.getProperty(ACTIVE_SERVICE_CHK_ADDR);
                    if (!chkAddr.trim().equals("")) {
                        InetSocketAddress inetAddr = TcpUtil.getInetAddress(chkAddr);
                        if (inetAddr != null) {
                            // ActiveStandby Server 가 이미 기동이 되어 있는지
                            // 검사한다.
                            if (TcpUtil.isConnectableWithNoLog(inetAddr, DEFAULT_CONNECT_TIMEOUT)) {
                                // 기동 상태이면 임시 Map 에 추가한다.
                                activeCheckAddresses.put(svrName, inetAddr);
                                // The warning text is built only when WARNING is loggable, which
                                // saves the StringBuilder work otherwise; on this path the group's
                                // listeners are left unstarted.
                                if (logger.isLoggable(Level.WARNING)) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("ActiveStanby Service Listener[").append(chkAddr).append(
                                            "] \uc774\ubbf8 \uae30\ub3d9 \uc911\uc774\uc5b4\uc11c StandBy \uc0c1\ud0dc\uc785\ub2c8\ub2e4..");
                                    Log.warn(logger, sb.toString());
                                }
                            }
                            // Active Service Server 가 기동 상태가 아니면
                            // Listener를 시작한다.
                            else {
                                // Nothing answered at the check address within the timeout, so
                                // this node starts the group itself.
                                startListeners(svrName, listeners);
                            }
                        } else {
                            // An address TcpUtil cannot parse is handled like a missing check
                            // address: the group starts.
                            startListeners(svrName, listeners);
                        }
                    } else {
                        startListeners(svrName, listeners);
                    }
                } else {
                    startListeners(svrName, listeners);
                }
            } else {
                startListeners(svrName, listeners);
            }
        }

        // StandBy 상태의 서버가 있으면 Active 서버 감시 작업을 시작한다.
        if (activeCheckAddresses.size() > 0) {
            // A single executor serves every standby group found in this pass, running one
            // StandbyConnectivityTask that holds this instance.
            executor = Executors.newSingleThreadExecutor();
            StandbyConnectivityTask checkTask = new StandbyConnectivityTask(this);
            executor.execute(checkTask);
        }
    }

    /**
     * Listeners 를 Start 한다.
     *
     * @param svrName
     * @param listeners
     * @return
     */
    final synchronized boolean startListeners(String svrName, LinkedHashMap<String, Listener> listeners) {
        // Starts listeners in insertion order and stops at the first exception. Listeners started
        // before it keep running; the failure is logged, published as an "E" notify event naming
        // the group, and reported as false. onStart does not look at the result, while
        // addTcpListenerNStart rolls the group back on false. synchronized on this instance, which
        // addTcpListenerNStart also locks, so starts from the two paths do not overlap.
        try {
            Iterator<Listener> itListener = listeners.values().iterator();
            while (itListener.hasNext()) {
                Listener nextListener = itListener.next();
                nextListener.start();
            }
            return true;
        } catch (Exception ex) {
            Log.severe(logger, "ActivStanbyListener Start Error!!!", ex);
            NotifyEvent notifyEvent = NotifyEventUtil.createNotifyEvent(MegawareConstant.getNode(), "notify", "E", new StringBuilder()
                    .append("Node[").append(MegawareConstant.getNode()).append("] LISTENER Name [").append(svrName).append("]\n").append(
                            StringUtil.getErrorMessage(ex)).toString());

            NotifyEventDelegate.getInstance().publishNotify(notifyEvent);
            return false;
        }
    }

    /**
     * @param nextListener
     */
    public void publishTcpMonStartEvent(Listener nextListener) {

        // Records status "N" with value "0" under the listener's orgCode and name. The address is
        // "localhost:" plus the port property when that property is set, e.g. port "7001" gives
        // "localhost:7001"; otherwise the address property is used unchanged. Both properties are
        // cast to String.
        String orgCode = (String) nextListener.getProperty("orgCode");
        String svrName = (String) nextListener.getProperty("name");
        String address = null;
        if (nextListener.getProperty("port") != null) {
            address = new StringBuilder().append("localhost:").append((String) nextListener.getProperty("port")).toString();
        } else {
            address = (String) nextListener.getProperty("address");
        }

        TcpMonitorService.getInstance().insertNetworkStatus(orgCode, svrName, address, "N", "0");
    }

    /**
     * @see com.mobicware.core.lifecycle.AbstractLifeCycle#onStop()
     */
    protected void onStop() {

        // shutdownNow interrupts the running check task instead of waiting for it to finish.
        stopped.set(true);
        if (executor != null) {
            executor.shutdownNow();
        }

        Set<String> s = multiListeners.keySet();

        for (Iterator<String> iterator = s.iterator(); iterator.hasNext();) {
            String svrName = iterator.next();
            LinkedHashMap<String, Listener> listenerMap = multiListeners.get(svrName);
            // A Throwable from one listener skips only the rest of that group; after an "E" notify
            // event is published, the loop goes on to the next group.
            try {
                Iterator<Listener> itListener = listenerMap.values().iterator();
                while (itListener.hasNext()) {
                    Listener nextListener = itListener.next();
                    nextListener.stop();

                }
            } catch (Throwable th) {
                Log.severe(logger, "ActivStanbyListener Stop Error!!!", th);
                NotifyEvent notifyEvent = NotifyEventUtil.createNotifyEvent(MegawareConstant.getNode(), "notify", "E", new StringBuilder()
                        .append("Node[").append(MegawareConstant.getNode()).append("] LISTENER Name [").append(svrName).append("]\n").append(
                                StringUtil.getErrorMessage(th)).toString());

                NotifyEventDelegate.getInstance().publishNotify(notifyEvent);
            }

        }
        // The maps are emptied even for groups whose stop failed, so a restart needs the groups
        // registered again.
        multiListeners.clear();
        outListenerNames.clear();
        activeCheckAddresses.clear();
    }

    /**
     * @param listener
     */
    public void publishTcpMonStopEvent(Listener listener) {
        try {
            // Uses the same address rule as publishTcpMonStartEvent but records status "S"; every
            // Exception, including a failed cast, is swallowed, so callers never see one from
            // monitoring.
            String orgCode = (String) listener.getProperty("orgCode");
            String svrName = (String) listener.getProperty("name");
            String address = null;
            if (listener.getProperty("port") != null) {
                address = new StringBuilder().append("localhost:").append((String) listener.getProperty("port")).toString();
            } else {
                address = (String) listener.getProperty("address");
            }

            TcpMonitorService.getInstance().insertNetworkStatus(orgCode, svrName, address, "S", "0");
        } catch (Exception e) {
            // 모니터링 상태 저장 실패는 무시한다.
        }
    }

    /**
     * @param multiListenerName
     * @return
     */
    public boolean isExistMultiListener(String multiListenerName) {
        return multiListeners.containsKey(multiListenerName);
    }

    /**
     * @param multiListenerName
     * @param timeout
     * @return
     */
    public IoSession getOutBoundTcpConnector(String multiListenerName, long timeout) {
        if (isExistMultiListener(multiListenerName)) {
            // The outbound name must be registered and still present in the group. The listener
            // found is cast to OutBoundLsnrConnector, so a listener of another type under that
            // name raises ClassCastException.
            if (outListenerNames.get(multiListenerName) != null
                    && multiListeners.get(multiListenerName).containsKey(outListenerNames.get(multiListenerName))) {
                return ((OutBoundLsnrConnector) multiListeners.get(multiListenerName).get(outListenerNames.get(multiListenerName)))
                        .getConnectorSession(timeout);
            } else {
                // The two messages tell an unknown group apart from a known group that has no
                // registered outbound listener.
                throw new IllegalArgumentException(new StringBuilder("MultiListener Name [").append(multiListenerName).append(
                        "]- OutBound-ChildListener is not Found ...").toString());
            }
        } else {
            throw new IllegalArgumentException(new StringBuilder("MultiListener Name [").append(multiListenerName).append("]  is not Found ...")
                    .toString());
        }
    }

    /**
     * @param multiListenerName
     * @return
     */
    public String getOutBoundTcpConnectorAddress(String multiListenerName) {
        // Unlike the other lookups, this one reports missing entries with a marker instead of
        // IllegalArgumentException: group "HOST1" gives "HOST1:[NULL]" when unknown and
        // "HOST1:[NOT-FOUND]" when it has no outbound listener.
        if (isExistMultiListener(multiListenerName)) {
            if (outListenerNames.get(multiListenerName) != null
                    && multiListeners.get(multiListenerName).containsKey(outListenerNames.get(multiListenerName))) {
                return ((OutBoundLsnrConnector) multiListeners.get(multiListenerName).get(outListenerNames.get(multiListenerName)))
                        .getConnectorAddress();
            } else
                return new StringBuilder(multiListenerName).append(":[NOT-FOUND]").toString();

        } else {
            return new StringBuilder(multiListenerName).append(":[NULL]").toString();
        }
    }

    /**
     * @param multiListenerName
     * @param msgData
     * @param timeout
     * @param headerLen
     * @param headerOffset1
     * @param headerOffset2
     * @return
     */
    public byte[] sendAndReceiveMessage(String multiListenerName, byte[] msgData, long timeout, int headerLen, String headerOffset1,
            String headerOffset2) {

        // Same lookup and exceptions as getOutBoundTcpConnector; the timeout, header length and
        // both offsets are handed unchanged to sendAndRecvMsg, whose bytes are returned.
        if (isExistMultiListener(multiListenerName)) {
            if (outListenerNames.get(multiListenerName) != null
                    && multiListeners.get(multiListenerName).containsKey(outListenerNames.get(multiListenerName))) {
                return ((OutBoundLsnrConnector) multiListeners.get(multiListenerName).get(outListenerNames.get(multiListenerName)))
                        .sendAndRecvMsg(msgData, timeout, headerLen, headerOffset1, headerOffset2);
            } else {
                throw new IllegalArgumentException(new StringBuilder("MultiListener Name [").append(multiListenerName).append(
                        "]- OutBound-ChildListener  is not Found ...").toString());
            }
        } else {
            throw new IllegalArgumentException(new StringBuilder("MultiListener Name [").append(multiListenerName).append("]  is not Found ...")
                    .toString());
        }
    }

    /**
     * @param multiListenerName
     * @param msgData
     * @param timeout
     */
    public void sendMessage(String multiListenerName, byte[] msgData, long timeout) {

        // Same lookup and exceptions as getOutBoundTcpConnector; sendMsg returns nothing, so no
        // reply reaches the caller.
        if (isExistMultiListener(multiListenerName)) {
            if (outListenerNames.get(multiListenerName) != null
                    && multiListeners.get(multiListenerName).containsKey(outListenerNames.get(multiListenerName))) {
                ((OutBoundLsnrConnector) multiListeners.get(multiListenerName).get(outListenerNames.get(multiListenerName))).sendMsg(msgData,
                        timeout);
            } else {
                throw new IllegalArgumentException(new StringBuilder("MultiListener Name [").append(multiListenerName).append(
                        "]- OutBound-ChildListener is not Found ...").toString());
            }
        } else {
            throw new IllegalArgumentException(new StringBuilder("MultiListener Name [").append(multiListenerName).append("]  is not Found ...")
                    .toString());
        }
    }

    /**
     * @param multiListenerName
     * @param batchResult
     * @param timeout
     */
    public void sendFileBatch(String multiListenerName, BatchResult batchResult, long timeout) {
        // Same lookup and exceptions as getOutBoundTcpConnector, passing the whole BatchResult and
        // the timeout to sendFileBatch.
        if (isExistMultiListener(multiListenerName)) {
            if (outListenerNames.get(multiListenerName) != null
                    && multiListeners.get(multiListenerName).containsKey(outListenerNames.get(multiListenerName))) {
                ((OutBoundLsnrConnector) multiListeners.get(multiListenerName).get(outListenerNames.get(multiListenerName))).sendFileBatch(
                        batchResult, timeout);
            } else {
                throw new IllegalArgumentException(new StringBuilder("MultiListener Name [").append(multiListenerName).append(
                        "]- OutBound-ChildListener is not Found ...").toString());
            }
        } else {
            throw new IllegalArgumentException(new StringBuilder("MultiListener Name [").append(multiListenerName).append("]  is not Found ...")
                    .toString());
        }
    }

    /**
     * multiListener Pool 에 등록한다.
     *
     * @param multiListenerName
     * @param listeners
     */
    public void addMultiListener(String multiListenerName, LinkedHashMap<String, Listener> listeners) {
        // Replaces any group already stored under the name without stopping its listeners, and
        // does not start the new ones; onStart or addTcpListenerNStart does that.
        multiListeners.put(multiListenerName, listeners);
    }

    /**
     * @param multiListenerName
     * @param listenerName
     */
    public void addOutListenerName(String multiListenerName, String listenerName) {
        // One outbound listener per group: a later call for the same group overwrites the earlier
        // name.
        outListenerNames.put(multiListenerName, listenerName);
    }

    /**
     * @param filterChain
     * @see com.mobicware.framework.filter.FilterHandler#setPreFilterChain(com.mobicware.framework.filter.FilterChain)
     */
    @Override
    public void setPreFilterChain(FilterChain filterChain) {
        filterHandler.setPreFilterChain(filterChain);
    }

    /**
     * @param filterChain
     * @see com.mobicware.framework.filter.FilterHandler#setPostFilterChain(com.mobicware.framework.filter.FilterChain)
     */
    @Override
    public void setPostFilterChain(FilterChain filterChain) {
        filterHandler.setPostFilterChain(filterChain);
    }

    /**
     * @param connection
     * @see com.mobicware.framework.filter.FilterHandler#doPreFilter(com.mobicware.framework.connection.Connection)
     */
    @Override
    public void doPreFilter(Connection connection) {
        filterHandler.doPreFilter(connection);
    }

    /**
     * @param connection
     * @see com.mobicware.framework.filter.FilterHandler#doPostFilter(com.mobicware.framework.connection.Connection)
     */
    @Override
    public void doPostFilter(Connection connection) {
        filterHandler.doPostFilter(connection);
    }

    /**
     * multiListener 의 Listener 들을 정지 시킨 후 Queue 에서 제거한다.
     *
     * @param multiListenerName
     * @return
     */
    public boolean remove4ListenerNStop(String multiListenerName) {
        // Ends up as the last listener stopped, whose orgCode property is used for the monitor
        // cleanup.
        Listener listener = null;
        String key = null;

        // An unknown group returns false with no stop, monitor or notify side effects.
        if (!multiListeners.containsKey(multiListenerName)) {
            return false;
        }

        LinkedHashMap<String, Listener> listeners = multiListeners.get(multiListenerName);

        // Active Standby Check 멤버변수에 등록된 Map 에서 제거한다.
        if (activeCheckAddresses.containsKey(multiListenerName)) {
            // Dropped before any stop, so the group leaves the standby addresses even if stopping
            // fails below.
            activeCheckAddresses.remove(multiListenerName);
        }

        if (listeners != null) {
            try {
                // Stops listeners in insertion order. The group and its outbound name are removed
                // right after the first stop succeeds. So if the first stop throws, the group
                // stays registered; a later failure leaves it removed with the remaining listeners
                // not stopped.
                Iterator<String> itLsnrKeys = listeners.keySet().iterator();
                while (itLsnrKeys.hasNext()) {
                    key = itLsnrKeys.next();
                    listener = listeners.get(key);
                    listener.stop();
                    // Active Standby Listener 테이블에서 삭제한다.
                    multiListeners.remove(multiListenerName);

                    // Out Bound Listener Map 에 등록된 Listener 라면 제거한다.
                    if (outListenerNames.containsKey(multiListenerName)) {
                        outListenerNames.remove(multiListenerName);
                    }
                }

                // Reached only after every stop succeeded; the monitor entry is identified by the
                // orgCode of the last listener, this node's name and the group name.
                TcpMonitorService.getInstance().delNetworkStatusFor10Min((String) listener.getProperty("orgCode"), //
                        MegawareConstant.getNode(), //
                        multiListenerName);

                return true;

            } catch (Exception ex) {
                Log.severe(logger, "TcpListener Start Error!!!", ex);
                String address = null;
                if (listener.getProperty("port") != null) {
                    address = new StringBuilder().append("localhost:").append((String) listener.getProperty("port")).toString();
                } else {
                    address = (String) listener.getProperty("address");
                }
                // The notify event names key, the listener whose stop threw, not the group.
                NotifyEvent notifyEvent = NotifyEventUtil.createNotifyEvent(MegawareConstant.getNode(), "notify", "E", new StringBuilder()
                        .append("Node[").append(MegawareConstant.getNode()).append("] LISTENER Name [").append(key).append("]\n").append(
                                StringUtil.getErrorMessage(ex)).toString());

                NotifyEventDelegate.getInstance().publishNotify(notifyEvent);
                // The original exception leaves after logging and notification, so a caller such
                // as addTcpListenerNStart sees the stop failure.
                throw ex;
            }
        }
        return false;
    }

    /**
     * 추가할 Listener 들을 생성하여 기존에 동일 이름으로 Listener 가 추가되어 있지 않을경우에만 등록한 뒤 스타트시킨다.
     *
     * @param multiListenerName
     * @param listenerPropertys
     * @return
     */
    public synchronized boolean addTcpListenerNStart(String multiListenerName, ArrayList<Properties> listenerPropertys) {
        // Checked before the try block, so a duplicate name is neither logged nor written to the
        // monitor; the IllegalStateException goes straight to the caller.
        if (multiListeners.containsKey(multiListenerName)) {
            throw new IllegalStateException(new StringBuilder("Already Listener name [").append(multiListenerName).append("] registered !!!..")
                    .toString());
        }

        try {
            // Sized from the number of property sets; sets without a "class" are skipped, so the
            // group can end up with fewer listeners than property sets.
            LinkedHashMap<String, Listener> listeners = new LinkedHashMap<String, Listener>(listenerPropertys.size());
            // Stays true on the standby path, since no start is attempted there.
            boolean startedOk = true;

            // Properties 중 value 로 Class Name 이 들어왔을 경우 해당 클래스를 생성해서 properties 의
            // value 값을 Setting 한다.
            for (Iterator<Properties> iterator = listenerPropertys.iterator(); iterator.hasNext();) {
                Properties nextPro = iterator.next();
                String __listenerName = nextPro.getProperty("name");
                String className = nextPro.getProperty("class");
                if (StringUtil.isNotEmpty(className)) {
                    // Loads the class through ClassloaderUtil's context class loader and calls its
                    // no-argument constructor. A missing class, a failing constructor or a class
                    // that is not a Listener throws here, and the catch below logs that and
                    // rethrows it.
                    Listener listener = (Listener) ClassloaderUtil.getContextClassLoader().loadClass(className).newInstance();
                    // Every listener built here logs through this class's logger.
                    listener.setLogger(logger);

                    // Writes the name back into the same Properties before they are applied; a set
                    // with no "name" fails here, because Properties rejects null values.
                    nextPro.setProperty("name", __listenerName);
                    ActiveStandbyListenerBuilder.setProperty4Listener(nextPro, listener);
                    listeners.put(__listenerName, listener);

                    // A listener whose type is "tcp", in any letter case, becomes the group's
                    // outbound listener; if several match, the last one wins, because
                    // addOutListenerName overwrites.
                    if (nextPro.getProperty("type") != null && nextPro.getProperty("type").equalsIgnoreCase("tcp")) {
                        addOutListenerName(multiListenerName, __listenerName);
                    }
                }
            }
            // Listener 를 Start 하기 전에 먼저 등록한다.
            addMultiListener(multiListenerName, listeners);

            // Active Service 의 Biz_InBoundListener 기동 여부를 Check 한 뒤 Listener 를 Start 시킨다.
            if (listeners.containsKey(BIZ_INBOUND_LISTENER)) {
                // Same standby decision as in onStart, except that a group put into standby also
                // makes sure a check task is running.
                Listener chkListener = listeners.get(BIZ_INBOUND_LISTENER);

                if (chkListener.getProperty(ACTIVE_SERVICE_CHK_ADDR) != null) {
                    String chkAddr = (String) chkListener.getProperty(ACTIVE_SERVICE_CHK_ADDR);

                    if (chkAddr != null && !chkAddr.trim().equals("")) {
                        InetSocketAddress inetAddr = TcpUtil.getInetAddress(chkAddr);
                        if (inetAddr != null) {
                            // ActiveStandby Server 가 이미 기동이 되어 있는지
                            // 검사한다.
                            if (TcpUtil.isConnectableWithNoLog(inetAddr, DEFAULT_CONNECT_TIMEOUT)) {
                                // 기동 상태이면 임시 Map 에 추가한다.
                                activeCheckAddresses.put(multiListenerName, inetAddr);

                                // A new executor is made only when none exists or the old one has
                                // fully terminated; otherwise the executor from onStart or an
                                // earlier call keeps serving, now with this address added.
                                if (executor == null || executor.isTerminated()) {
                                    // Cleared because onStop may have set it, and the new task
                                    // starts right after.
                                    stopped.set(false);
                                    executor = Executors.newSingleThreadExecutor();
                                    StandbyConnectivityTask checkTask = new StandbyConnectivityTask(this);
                                    executor.execute(checkTask);
                                }
                                if (logger.isLoggable(Level.WARNING)) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("ActiveStanby Service Listener[").append(chkAddr).append(
                                            "] \uc774\ubbf8 \uae30\ub3d9 \uc911\uc774\uc5b4\uc11c StandBy \uc0c1\ud0dc\uc785\ub2c8\ub2e4..");
                                    Log.warn(logger, sb.toString());
                                }

                            } else {
                                startedOk = startListeners(multiListenerName, listeners);
                            }
                        } else {
                            startedOk = startListeners(multiListenerName, listeners);
                        }
                    } else {
                        startedOk = startListeners(multiListenerName, listeners);
                    }
                } else {
                    startedOk = startListeners(multiListenerName, listeners);
                }
            } else {
                startedOk = startListeners(multiListenerName, listeners);
            }
            // startListeners returned false, so some of the group's listeners may already be
            // running.
            if (!startedOk) {
                // Stops the group's listeners and unregisters the group, so the same name can be
                // added again later.
                remove4ListenerNStop(multiListenerName);
                return false;
            }
        } catch (Exception ex) {
            // The log record names the method as "buildListener".
            logger.logp(Level.SEVERE, this.getClass().getName(), "buildListener", new StringBuilder().append(
                    "Active StanBy Listener[").append(multiListenerName).append("] start Error").toString(), ex);
            // Writes an "E" error status under "[MEGAWARE]" and the group name before the
            // exception leaves.
            TcpMonitorService.getInstance().insertErrorNetworkStatus("[MEGAWARE]", multiListenerName, "MultiListenConnector", "E", ex);
            // The original exception, checked or not, reaches the caller unwrapped. When the
            // failure came after addMultiListener and no rollback ran, the group stays registered,
            // so a retry with the same name hits the duplicate check.
            throw rethrow(ex);
        }

        // Also returns true when the group was put into standby.
        return true;
    }

    /**
     * checked Exception 을 선언 없이 그대로 던진다.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown as is. At the
        // call site the compiler infers T as RuntimeException and requires no throws clause. The
        // RuntimeException return type lets callers write throw rethrow(ex), so the compiler
        // treats the call as ending the method.
        throw (T) thrown;
    }
}
