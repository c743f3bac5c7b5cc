/*
 * Forwards monitor events from the in-process event bus to a remote TCP server. start() reads the
 * configuration, builds a MINA connector, a pool of TCP sessions and an optional worker pool, and
 * then subscribes to EventDelegate. onEvent then filters each event, serializes it and prefixes
 * type markers. The bytes are either written straight to a pooled session, or stored under a fresh
 * UUID in an ehcache queue. When they are stored, the LogPersistencyQueueListener thread drains
 * that queue and sends each entry. An entry is deleted only after the server echoes the same key
 * with status "200". stop() unsubscribes first and then tears down the sessions, the connector and
 * the thread pools.
 */
package com.lorsalio.megaengine.common.driver.event2;

import com.lorsalio.megaengine.common.driver.log.RemotePropagateConstants;
import com.lorsalio.megaengine.common.monitor.EventDelegate;
import com.lorsalio.megaengine.common.monitor.EventListener;
import com.lorsalio.megaengine.common.monitor.IFMonitorEvent;
import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.lorsalio.megaengine.common.monitor.MonitorEventMsg;
import com.lorsalio.megaengine.common.tcp.handler.TcpIoHandler;
import com.lorsalio.megaengine.common.tcp.pool.TcpSessionObjectPool;
import com.lorsalio.megaengine.util.bytes.ByteUtils;
import com.lorsalio.megaengine.util.cipher.aria.AriaCipher;
import com.lorsalio.megaengine.util.classloader.ClassUtil;
import com.lorsalio.megaengine.util.compress.CompressUtil;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.constant.tcp.TcpConstant;
import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.executors.ThreadPool;
import com.lorsalio.megaengine.util.executors.ThreadPoolExecutorManager;
import com.lorsalio.megaengine.util.io.IOUtils;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.pool.IoSessionObjectPool;
import com.lorsalio.megaengine.util.queue.KeyBlockingQueue;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.core.util.uuid.UuidGenerator;
import com.mobicware.core.xom.builder.XOMBuilder;
import com.mobicware.process.event.Event;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.Status;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.util.Base64;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ReadFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class EventPropagateDriver
        extends AbstractEventPropagateMBean
        implements TcpConstant, EventListener, RemotePropagateConstants {
    /**
     * Upper bound in bytes for a serialized event. Above it, the event's payload is replaced by a
     * short placeholder message and the event is serialized again.
     */
    private static final int MAX_REMOTE_PROPAGATE_LENGTH = 999990;
    protected NioSocketConnector connector;
    protected String targetHost;
    protected int targetPort = 0;
    protected boolean isSessionPooledType;
    protected String messageExchangeType;
    /**
     * Offset and width of the length field that ByteUtils.addByteLength writes into each outgoing
     * frame; the defaults are 0 and 6.
     */
    protected int dataLenOffset;
    protected int dataLenLength;
    protected boolean isIncludeDataLength;
    protected Charset charset;
    ExecutorService reconnectThreadExecutor = null;
    AtomicBoolean isReConnectThreadStop = new AtomicBoolean(false);
    AtomicBoolean isReconnectRunning = new AtomicBoolean(false);
    long reconnectIntervalTimeMilles = 1000;
    private ThreadPool threadPool = null;
    private String threadPoolName;
    ThreadPool sendThreadPool = null;
    private String sendThreadPoolName;
    /**
     * 0 means plain, 1 base64, 2 compress, 3 encrypt and 4 Java object serialization, as mapped
     * from the "sendtype" property by checkSendType.
     */
    private int sendTypeCode = 0;
    /**
     * Set from the "isScreenEvent" property. While true, events with status 's' are dropped, the
     * payload is left out of the serialized form, and doPublish always sends directly instead of
     * using the persistency queue.
     */
    private boolean isOnlyScreenEvent = true;
    private boolean isOnlyServiceEvent = true;
    /**
     * Stays null when no "servicegroup" property is set, in which case every event passes
     * isIncludeServiceGroup.
     */
    List<String> serviceGroupsArrayList = null;
    /**
     * Seconds; used both as the MINA reader-idle time and as the wait for a synchronous response.
     */
    int readerIdleTime;
    int writeTimeout;
    IoSessionObjectPool tcpSessionPool;
    KeyBlockingQueue messageKeyQueue;
    /**
     * Position and width of the message key inside a server response. Set by
     * createMessageKeyBlockingQueue to 6 and 36 unless configured; 36 matches the length of a UUID
     * string.
     */
    int messageKeyOffset = 0;
    int messageKeyLength = 0;
    /**
     * Disk-backed ehcache used as a send queue. It is only looked up when the "queue" property
     * names an existing cache.
     */
    Cache persistencyQueue = null;
    /**
     * Keys currently being sent, bounded by maxActive, so the listener never hands the same key to
     * two senders at once.
     */
    ArrayBlockingQueue<String> runningEventQueue = null;
    /**
     * Set by doReleasePropagate and cleared by start; the listener loop exits once it is true.
     */
    AtomicBoolean isStop = new AtomicBoolean(false);
    /**
     * Concurrency limit for queued sends and the capacity of runningEventQueue; it also feeds the
     * pool's maxactive/maxidle defaults.
     */
    int maxActive = 10;
    static final Logger logger = LoggerFactory.getLogger(EventPropagateDriver.class);
    boolean debug = false;

    public EventPropagateDriver() {
    }

    /**
     * Initialization order matters. The connector, session pool and queues are built before
     * subscribing, so no event reaches onEvent before doPublish has somewhere to send. isStop is
     * reset so a restarted driver's listener loop can run again.
     */
    @Override
    public void start()
            throws Exception {
        setLogger(logger);
        this.debug = Boolean.parseBoolean((String) getProperty("debug"));
        this.isStop.set(false);

        initPropagateConnector();

        EventDelegate.getInstance().subscribe(this);
        registMBean();
    }

    /**
     * Unsubscribes before releasing sessions so no new events arrive during teardown. Each thread
     * pool is given up to 3000 ms to finish its queued work.
     */
    @Override
    public synchronized void stop()
            throws Exception {
        EventDelegate.getInstance().unsubscribe(this);
        doReleasePropagate();

        if (this.threadPool != null) {
            try {
                ThreadPoolExecutorManager.getInstance().shutdownThreadPool(this.threadPoolName, true, 3000L);
                this.threadPool = null;
            } catch (Exception ex) {
                Log.severe(getLogger(), getClass(), "ThreadPool shutdown Error " + ex.getMessage());
            }
            Log.severe(getLogger(), getClass(), "[" + this.threadPoolName + "] ThreadPool shutdown Suceess ");
        }

        if (this.sendThreadPool != null) {
            try {
                ThreadPoolExecutorManager.getInstance().shutdownThreadPool(this.sendThreadPoolName, true, 3000L);
                this.sendThreadPool = null;
            } catch (Exception ex) {
                Log.severe(getLogger(), getClass(), "SendThreadPool shutdown Error " + ex.getMessage());
            }
            Log.severe(getLogger(), getClass(), "[" + this.sendThreadPoolName + "] ThreadPool shutdown Suceess ");
        }
        unRegistMBean();
    }

    protected void initPropagateConnector()
            throws Exception {
        try {
            String address = (String) getProperty("address");
            if (address == null) {
                throw new Exception("Tcp Address Error !!!");
            }
            if (!address.startsWith("tcp://")) {
                throw new Exception("Tcp Address Error !!!");
            }
            int portIndex = address.lastIndexOf(":");
            this.targetHost = address.substring("tcp://".length(), portIndex);
            this.targetPort = Integer.parseInt(address.substring(portIndex + 1));
            long connectTimeout = NumberUtil.toLong((String) getProperty("connecttimeout"), 3000L);
            int maxIdleTime = NumberUtil.toInt((String) getProperty("maxidletime"), 300);
            this.readerIdleTime = NumberUtil.toInt((String) getProperty("readeridletime"), 45);
            this.writeTimeout = NumberUtil.toInt((String) getProperty("writetimeout"), 10);
            int readBufferSize = NumberUtil.toInt((String) getProperty("readbuffersize"), 4096);

            this.dataLenOffset = NumberUtil.toInt((String) getProperty("datalenoffset"), 0);
            this.dataLenLength = NumberUtil.toInt((String) getProperty("datalenlength"), 6);
            this.isIncludeDataLength = getProperty("isincludedatalength") == null ? true : Boolean.parseBoolean((String) getProperty("isincludedatalength"));

            // Must run before any serialization, because sendTypeCode and the screen/service
            // filters decide both filtering and framing.
            checkSendType();

            // Writes normalized pool sizes back into the properties; doInitializeObjectPool later
            // copies those properties into the pool config, so this call has to come first.
            initLogQueueListnerConifg();

            if (getProperty("servicegroup") != null) {
                String serviceGroup = (String) getProperty("servicegroup");
                // Split only on commas, without trimming each entry, so "a, b" yields " b", which
                // isIncludeServiceGroup compares exactly.
                String[] serviceGroups = serviceGroup.trim().split(",");
                if ((serviceGroups != null) && (serviceGroups.length > 0)) {
                    this.serviceGroupsArrayList = new ArrayList(serviceGroups.length);
                    this.serviceGroupsArrayList = Arrays.asList(serviceGroups);
                }
            }
            this.charset = Charset.forName(getProperty("charset") == null ? "UTF-8" : (String) getProperty("charset"));

            String codecFactoryClassName = getProperty("codecfactoryclassname") == null ? "com.lorsalio.megaengine.common.tcp.codec.TcpProtocolCodecFactory" : (String) getProperty("codecfactoryclassname");
            String codecName = getProperty("codecclassname") == null ? "com.lorsalio.megaengine.common.driver.log.codec.RemotePropagateTcpDecoder" : (String) getProperty("codecclassname");
            // The chosen decoder name is stored back into the properties before the codec factory,
            // which receives the property map, is constructed.
            setProperty("codecclassname", codecName);

            initializeConnector(connectTimeout, maxIdleTime, this.readerIdleTime, this.writeTimeout, readBufferSize, codecFactoryClassName);
            // The handler must be installed before doInitializeObjectPool, which casts
            // connector.getHandler() to TcpIoHandler.
            initializeIoHandler();

            doInitializeObjectPool();

            this.threadPoolName = (getPropertyAsString("name") + "ThreadPool");
            // Returns null when no "ThreadPool" properties entry exists, in which case onEvent
            // publishes on the caller's thread.
            this.threadPool = createThreadPoolExcutor(this.threadPoolName, (Properties) getPropertiesMap().get("ThreadPool"));
            createMessageKeyBlockingQueue();
            // Runs after initLogQueueListnerConifg because runningEventQueue is sized by
            // maxActive.
            initLogPersistencyQueue();
        } catch (Throwable e) {
            Log.severe(getLogger(), getClass(), e.getMessage());
            throw new Exception(e);
        }
    }

    /**
     * Unknown or empty "sendtype" values fall back to code 0. The two event filters keep their
     * default of true when their property is empty.
     */
    protected void checkSendType() {
        if (StringUtils.isEmpty((String) getProperty("sendtype"))) {
            this.sendTypeCode = 0;
        } else {
            String sendType = (String) getProperty("sendtype");
            if (sendType.equalsIgnoreCase("base64")) {
                this.sendTypeCode = 1;
            } else if (sendType.equalsIgnoreCase("compress")) {
                this.sendTypeCode = 2;
            } else if (sendType.equalsIgnoreCase("encrypt")) {
                this.sendTypeCode = 3;
            } else if (sendType.equalsIgnoreCase("object")) {
                this.sendTypeCode = 4;
            } else {
                this.sendTypeCode = 0;
            }
        }
        if (StringUtil.isNotEmpty((String) getProperty("isScreenEvent"))) {
            this.isOnlyScreenEvent = Boolean.parseBoolean((String) getProperty("isScreenEvent"));
        }

        if (StringUtil.isNotEmpty((String) getProperty("isOnlyServiceEvent"))) {
            this.isOnlyServiceEvent = Boolean.parseBoolean((String) getProperty("isOnlyServiceEvent"));
        }
    }

    /**
     * Unset values default to maxactive 10, maxidle equal to maxactive, minidle 1 and initialsize
     * 1, and each value is stored back as a string.
     */
    protected void initLogQueueListnerConifg() {
        this.maxActive = NumberUtil.toInt((String) getProperty("maxactive"), 10);
        setProperty("maxactive", String.valueOf(this.maxActive));

        int maxIdle = NumberUtil.toInt((String) getProperty("maxidle"), this.maxActive);
        setProperty("maxidle", String.valueOf(maxIdle));

        int minIdle = NumberUtil.toInt((String) getProperty("minidle"), 1);
        setProperty("minidle", String.valueOf(minIdle));

        int initialSize = NumberUtil.toInt((String) getProperty("initialsize"), 1);
        setProperty("initialsize", String.valueOf(initialSize));
    }

    /**
     * The listener thread is started only when the named cache exists. Without it, doPublish
     * always sends directly.
     */
    private void initLogPersistencyQueue() {
        String queueName = (String) getProperty("queue");
        if (!(StringUtils.isEmpty(queueName))) {
            this.persistencyQueue = CacheManager.getInstance().getCache(queueName);
            if (this.persistencyQueue != null) {
                this.runningEventQueue = new ArrayBlockingQueue(this.maxActive);

                LogPersistencyQueueListener queueListener = new LogPersistencyQueueListener();
                queueListener.start();
            }
        }
    }

    /**
     * Uses one I/O processor per CPU plus one. The codec factory is created reflectively through a
     * (Map, Logger) constructor. The ExecutorFilter after the codec runs handler callbacks on a
     * cached thread pool rather than on the I/O threads.
     */
    void initializeConnector(long connectTimeout, int maxIdleTime, int readerIdleTime, int writeTimeout, int readBufferSize, String codecFactoryClassName)
            throws Exception {
        this.connector = new NioSocketConnector(Runtime.getRuntime().availableProcessors() + 1);
        this.connector.getSessionConfig().setBothIdleTime(maxIdleTime);
        this.connector.getSessionConfig().setReuseAddress(true);
        this.connector.getSessionConfig().setTcpNoDelay(true);
        this.connector.getSessionConfig().setReadBufferSize(readBufferSize);
        this.connector.getSessionConfig().setReaderIdleTime(readerIdleTime);
        this.connector.getSessionConfig().setWriteTimeout(writeTimeout);
        this.connector.setConnectTimeoutMillis(connectTimeout);

        DefaultIoFilterChainBuilder chain = this.connector.getFilterChain();

        ProtocolCodecFactory protocolCodecFactory = (ProtocolCodecFactory) ClassUtil.newInstance(codecFactoryClassName, new Class[]{Map.class, Logger.class}, new Object[]{getPropertyMap(), getLogger()});

        chain.addLast("codec", new ProtocolCodecFilter(protocolCodecFactory));

        chain.addLast("TheadPoolFilter", new ExecutorFilter(Executors.newCachedThreadPool()));
    }

    /**
     * A positive key length, the default 36, creates messageKeyQueue. doSendAndReceive then waits
     * on a per-key queue filled by receiveMsg instead of reading the session synchronously.
     */
    @Deprecated
    protected void createMessageKeyBlockingQueue() {
        this.messageKeyOffset = (getProperty("messagekeyoffset") != null ? NumberUtil.toInt((String) getProperty("messagekeyoffset"), 6) : 6);

        this.messageKeyLength = (getProperty("messagekeylength") != null ? NumberUtil.toInt((String) getProperty("messagekeylength"), 36) : 36);

        if (this.messageKeyLength > 0)
            this.messageKeyQueue = new KeyBlockingQueue();
    }

    /**
     * BeanUtils.populate copies every property whose name matches a Config bean property. The pool
     * is registered with the I/O handler, and initialsize sessions are opened at once.
     */
    protected void doInitializeObjectPool()
            throws Exception {
        boolean isNetworkHistory = getPropertyAsBoolean("networkHistory", false);
        getPropertyMap().put("networkHistory", String.valueOf(isNetworkHistory));

        TcpSessionObjectPool.Config config = new TcpSessionObjectPool.Config();

        BeanUtils.populate(config, getPropertyMap());

        this.tcpSessionPool = new TcpSessionObjectPool(this.connector, new InetSocketAddress(this.targetHost, this.targetPort), config);

        ((TcpIoHandler) this.connector.getHandler()).setSessionObjectPool(this.tcpSessionPool);

        int initPoolSize = getProperty("initialsize") == null ? 0 : Integer.parseInt((String) getProperty("initialsize"));
        for (int i = 0; i < initPoolSize; i++)
            this.tcpSessionPool.addSessionObject();
    }

    void initReconnectThreadExecutor() {
        this.reconnectIntervalTimeMilles = NumberUtil.toLong((String) getProperty("reconnectIntervalTimeMilles"), 10000L);
        this.reconnectThreadExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "EventPropagate ReconnectThread");
            }
        });
    }

    /**
     * Returns null unless both an id and properties are given; callers treat null as "no worker
     * pool".
     */
    protected ThreadPool createThreadPoolExcutor(String threadPoolId, Properties properties) {
        ThreadPool _threadPool = null;
        if ((threadPoolId != null) && (properties != null)) {
            _threadPool = ThreadPoolExecutorManager.getInstance().createThreadPool(threadPoolId, properties);
            Log.warn(getLogger(), getClass(), "[EventPropagate] ThreadPool create [" + threadPoolId + "] success..");
        }
        return _threadPool;
    }

    /**
     * Filters in order: service group, then status 's' when isOnlyScreenEvent, then type 'i' when
     * isOnlyServiceEvent. Last comes the type 's'/status 's' event with a non-timer remote and no
     * payload. The last rule only matters when isOnlyScreenEvent is false, since status 's' is
     * already dropped otherwise. A full worker pool drops the event with only a warning.
     */
    @Override
    public void onEvent(Event event) {
        if (event == null) {
            return;
        }

        if (!(isIncludeServiceGroup(event))) {
            return;
        }

        if ((event instanceof IFMonitorEvent)) {
            IFMonitorEvent monitorEvent = (IFMonitorEvent) event;
            if ((this.isOnlyScreenEvent) && (monitorEvent.getStatus() == 's')) {
                return;
            }
            if ((this.isOnlyServiceEvent) && (monitorEvent.getType() == 'i')) {
                return;
            }
            if ((monitorEvent.getType() == 's') && (monitorEvent.getStatus() == 's') && (monitorEvent.getRemote() != null) && (!(monitorEvent.getRemote().startsWith("timer"))) && (monitorEvent.getPayload() == null)) {
                return;
            }
            try {
                byte[] reqMsg = makeEventSerialize(monitorEvent);

                if (this.threadPool != null) {
                    this.threadPool.execute(new EventPropagateThread(reqMsg));
                } else {
                    doPublish(reqMsg);
                }
            } catch (RejectedExecutionException ree) {
                if (logger.isLoggable(Level.WARNING)) {
                    Log.warn(logger, "[RemotePropagate] Queue is Full ...");
                }
            } catch (Exception e) {
                Log.severe(logger, getClass(), "[RemotePropagate][onEvent] makeEventSerialize Error ", e);
            }
        } else {
            Log.warn(getLogger(), getClass(), "[EventPropagate] MonitorEvent  unknown type: " + event.getLocalName());
        }
    }

    /**
     * Builds the frame body as [send-type marker][MONITOR_EVT_TYPE when isOnlyScreenEvent][body],
     * where the body is plain, base64, compressed, encrypted or Java-serialized. Markers are
     * inserted at index 0, so the last insert ends up first. In case 0, MONITOR_EVT_TYPE is
     * inserted before PLAIN_TYPE and therefore follows it.
     */
    private byte[] makeEventSerialize(MonitorEvent monitorEvent)
            throws IOException, XMLStreamException, InvalidKeyException {
        byte[] monitorEvnetByteArray = null;
        if (this.sendTypeCode == 4) {
            // The payload is detached from the caller's event object only while it is serialized.
            MonitorEventMsg _monitorEventMsg = null;
            if (this.isOnlyScreenEvent) {
                _monitorEventMsg = monitorEvent.getPayload();
                if (_monitorEventMsg != null) {
                    monitorEvent.removeChildElementExtensible(_monitorEventMsg);
                }
            }

            // The finally block puts the payload back even if serialization throws, so the
            // caller's event is left as it was.
            try {
                monitorEvnetByteArray = ByteUtils.serializeObject(monitorEvent);
            } finally {
                if (_monitorEventMsg != null) {
                    monitorEvent.setPayload(_monitorEventMsg);
                }
            }

            // Over the limit, the payload is replaced for good on the caller's event by a type 'x'
            // message that keeps the old payload id, and the event is serialized again.
            if (monitorEvnetByteArray.length > MAX_REMOTE_PROPAGATE_LENGTH) {
                String oldUuid = monitorEvent.removePayload();
                MonitorEventMsg overAttach = new MonitorEventMsg(oldUuid);
                overAttach.setType('x');
                overAttach.setMessage("<data> Attach Message length exceeded using the RemotePropagate Driver...</data>".getBytes());
                monitorEvent.setPayload(overAttach);
                monitorEvnetByteArray = ByteUtils.serializeObject(monitorEvent);
            }
        } else {
            monitorEvnetByteArray = generateMonitorEvent(monitorEvent);
        }
        if ((this.isOnlyScreenEvent) && (this.sendTypeCode == 0)) {
            monitorEvnetByteArray = ByteUtils.insert(monitorEvnetByteArray, MONITOR_EVT_TYPE, 0);
        }
        switch (this.sendTypeCode) {
            case 0:
                monitorEvnetByteArray = ByteUtils.insert(monitorEvnetByteArray, PLAIN_TYPE, 0);
                break;
            case 1:
                monitorEvnetByteArray = Base64.encodeBase64(monitorEvnetByteArray);
                if (this.isOnlyScreenEvent) {
                    monitorEvnetByteArray = ByteUtils.insert(monitorEvnetByteArray, MONITOR_EVT_TYPE, 0);
                }
                monitorEvnetByteArray = ByteUtils.insert(monitorEvnetByteArray, BASE64_TYPE, 0);
                break;
            case 2:
                monitorEvnetByteArray = CompressUtil.compress(monitorEvnetByteArray);
                if (this.isOnlyScreenEvent) {
                    monitorEvnetByteArray = ByteUtils.insert(monitorEvnetByteArray, MONITOR_EVT_TYPE, 0);
                }
                monitorEvnetByteArray = ByteUtils.insert(monitorEvnetByteArray, RemotePropagateConstants.COMPRESS_TYPE, 0);
                break;
            case 3:
                monitorEvnetByteArray = AriaCipher.doEncrypt(monitorEvnetByteArray);
                if (this.isOnlyScreenEvent) {
                    monitorEvnetByteArray = ByteUtils.insert(monitorEvnetByteArray, MONITOR_EVT_TYPE, 0);
                }
                monitorEvnetByteArray = ByteUtils.insert(monitorEvnetByteArray, ENCRYPT_TYPE, 0);
                break;
            // Only code 4 reaches this branch, since checkSendType produces codes 0 to 4.
            default:
                if (this.isOnlyScreenEvent) {
                    monitorEvnetByteArray = ByteUtils.insert(monitorEvnetByteArray, MONITOR_EVT_TYPE, 0);
                }
                monitorEvnetByteArray = ByteUtils.insert(monitorEvnetByteArray, OBJECT_TYPE, 0);
        }

        return monitorEvnetByteArray;
    }

    private void validateMsg(byte[] monitorEvnetByteArray) {
        try {
            XOMBuilder.buildXom(new ByteArrayInputStream(monitorEvnetByteArray));
        } catch (Exception e) {
            Log.severe(getLogger(), getClass(), "####[EventPropagate] Validate MonitorEvent  : " + new String(monitorEvnetByteArray));
        }
    }

    /**
     * Events that are not MonitorEvent, or a driver without configured groups, always pass.
     * Otherwise the event's service group must equal one of the configured names exactly.
     */
    boolean isIncludeServiceGroup(Event event) {
        if ((this.serviceGroupsArrayList != null) && (event instanceof MonitorEvent)) {
            MonitorEvent monEvent = (MonitorEvent) event;
            for (String serviceGroupName : this.serviceGroupsArrayList) {
                if (!(serviceGroupName.equals(monEvent.getServiceGroup()))) {
                    continue;
                }
                return true;
            }

            return false;
        }

        return true;
    }

    /**
     * Direct send is used when isOnlyScreenEvent is set or the queue is missing or not alive. That
     * write does not wait for an acknowledgement. Otherwise the framed bytes are stored in the
     * cache for the listener to deliver with acknowledgement. The UUID is the message key in both
     * cases. Any exception is counted as a failure and logged, and the event is then lost.
     */
    protected void doPublish(byte[] eventMsg) {
        if (eventMsg != null) {
            try {
                if ((this.isOnlyScreenEvent) || (this.persistencyQueue == null) || (this.persistencyQueue.getStatus() != Status.STATUS_ALIVE)) {
                    String msgKeyId = UuidGenerator.uuid().toString();

                    byte[] reqByte = ByteUtils.addByteLength(msgKeyId.getBytes(), eventMsg,
                            this.dataLenOffset, this.dataLenLength, this.isIncludeDataLength);

                    doSend(reqByte);
                    if (Log.isFinerEnabled(getLogger())) {
                        Log.finer(getLogger(), getClass(), "[EventPropagate]  Log [Only-Send] success. !!! siid[" + msgKeyId + "]");
                    }

                } else {
                    String msgKeyId = UuidGenerator.uuid().toString();
                    int count = 1;
                    // Draws a new UUID while the key already exists in the cache, at most 99 more
                    // times, since count starts at 1.
                    while ((this.persistencyQueue.isKeyInCache(msgKeyId)) && (count < 100)) {
                        msgKeyId = UuidGenerator.uuid().toString();
                        ++count;
                    }

                    byte[] reqByte = ByteUtils.addByteLength(msgKeyId.getBytes(), eventMsg,
                            this.dataLenOffset, this.dataLenLength, this.isIncludeDataLength);
                    if (Log.isFinerEnabled(getLogger())) {
                        Log.finer(getLogger(), getClass(), "[EventPropagate][doSendAndReceive] Message [" + new String(reqByte, this.charset) + "]");
                    }

                    Element element = new Element(msgKeyId, reqByte);
                    this.persistencyQueue.put(element);
                    if (Log.isFinerEnabled(getLogger())) {
                        Log.finer(getLogger(), getClass(), "[EventPropagate]  Log PersistencyQueue add success. !!! siid[" + msgKeyId + "]");
                    }

                }

                return;
            } catch (Exception ex) {
                addFailExecuteCout();
                Log.warn(getLogger(), getClass(), "EventPropagate [Only-Send] Error :" + new String(eventMsg), ex);
            }
        } else {
            Log.severe(getLogger(), getClass(), "Error at MonitorEvent. MonitorEvent is null.");
        }
    }

    /**
     * The handler gets the connector's idle and write timeouts and a reference back to this
     * driver.
     */
    protected void initializeIoHandler()
            throws Exception {
        EventPropagateIoHandler tcpIoHandler = new EventPropagateIoHandler(getPropertyMap(), logger, this);
        tcpIoHandler.setIdleTimeout(this.connector.getSessionConfig().getBothIdleTime());
        tcpIoHandler.setWriteTimeout(this.connector.getSessionConfig().getWriteTimeout());
        this.connector.setHandler(tcpIoHandler);
    }

    /**
     * Sets isStop first so the listener loop ends, then closes the pool and disposes the
     * connector, waiting for its I/O threads. The connector field is null afterwards.
     */
    protected void doReleasePropagate()
            throws Exception {
        if (Log.isInfoEnabled(getLogger())) {
            Log.info(getLogger(), getClass(), "[EventPropagate][doStop]  Session Pool Closing... -----");
        }

        this.isStop.set(true);

        if (this.tcpSessionPool != null) {
            this.tcpSessionPool.close();
        }
        this.isReConnectThreadStop.set(true);

        this.connector.dispose(true);
        this.connector = null;

        if (this.reconnectThreadExecutor != null) {
            this.reconnectThreadExecutor.shutdownNow();
            this.reconnectThreadExecutor = null;
        }
    }

    /**
     * Turns on MINA's read operation so session.read() receives the next decoded message. It waits
     * readerIdleTime seconds, and a missing message raises TimeoutException. The finally block
     * turns the read mode off again on every path, so later traffic reaches the handler normally.
     */
    protected Object doSessionWriteAndRead(IoSession session, byte[] monitorEvent)
            throws Exception, IOException {
        try {
            session.getConfig().setUseReadOperation(true);

            IoBuffer sendIoBuffer = IoBuffer.wrap(monitorEvent);

            session.write(sendIoBuffer);

            ReadFuture readFuture = session.read();
            readFuture.awaitUninterruptibly(this.readerIdleTime, TimeUnit.SECONDS);

            if (readFuture.getException() != null) {
                session.getConfig().setUseReadOperation(false);
                throw new Exception(readFuture.getException());
            }

            Object resMessage = readFuture.getMessage();
            if (resMessage == null) {
                Log.severe(getLogger(), getClass(), " Response Message not  received !!! ..");
                throw new TimeoutException("[ReceiveTimeoutException]Response Message not  received !!! ");
            }

            return resMessage;
        } finally {
            session.getConfig().setUseReadOperation(false);
        }
    }

    /**
     * Returns true only when the response carries keyId at messageKeyOffset and a status of "200"
     * right after it. With the defaults, a response of at least 42 bytes holds the key in bytes 6
     * to 41 and the status in bytes 42 to 44. Exactly 42 bytes means no status field, which counts
     * as "200". A mismatch returns false, and no response at all raises TimeoutException.
     */
    protected boolean doSendAndReceive(IoSession session, String keyId, byte[] reqByte)
            throws Exception, IOException {
        Object resMessage = null;
        if (Log.isFinerEnabled(getLogger())) {
            Log.finer(getLogger(), getClass(), "[EventPropagate][doSendAndReceive] Message [" + new String(reqByte, this.charset) + "]");
        }

        if (this.messageKeyQueue != null) {
            BlockingQueue<byte[]> responseQueue = null;
            try {
                // The response queue is registered before writing so a fast reply cannot arrive
                // before anyone waits for it. It is removed again if the write fails.
                responseQueue = this.messageKeyQueue.addResponseQueue(keyId);

                IoBuffer sendIoBuffer = IoBuffer.wrap(reqByte);

                doSessionWrite(session, sendIoBuffer, false);
            } catch (Exception ex) {
                this.messageKeyQueue.removeResponseQueue(keyId);
                throw ex;
            }

            resMessage = this.messageKeyQueue.waitResponseMessage(keyId, this.readerIdleTime * 1L, TimeUnit.SECONDS, responseQueue);
        } else {
            resMessage = doSessionWriteAndRead(session, reqByte);
        }

        if (resMessage != null) {
            if (Log.isFinerEnabled(getLogger())) {
                Log.finer(getLogger(), getClass().getName(), "----------------------------------------");
                Log.finer(getLogger(), getClass().getName(), "Response Message[" + (resMessage == null ? "" : new String((byte[]) resMessage, this.charset)) + "]");
                Log.finer(getLogger(), getClass().getName(), "----------------------------------------");
            }

            byte[] resMsg = (byte[]) resMessage;

            if (resMsg.length >= this.messageKeyOffset + this.messageKeyLength) {
                String receiveSiid = new String(resMsg, this.messageKeyOffset, this.messageKeyLength);
                String isSuccess = "200";

                if (resMsg.length > this.messageKeyOffset + this.messageKeyLength) {
                    isSuccess = new String(resMsg, this.messageKeyOffset + this.messageKeyLength, 3);
                }

                if (!(receiveSiid.equals(keyId)) || (!(isSuccess.equals("200")))) {
                    Log.severe(getLogger(), getClass(), "[RemotePropagate] Send MonitorEvent id [" + keyId + "] is not match. Received id [" + receiveSiid + "]");
                } else {
                    if (Log.isFinerEnabled(getLogger())) {
                        Log.finer(getLogger(), getClass(), "[RemotePropagate] Session [" + session.toString() + "]Send MonitorEvent id [" + keyId + "] is  match. ");
                    }
                    return true;
                }
            } else {
                Log.severe(getLogger(), getClass(), "[RemotePropagate] Send MonitorEvent id [" + keyId + "] is not match. Received Msg [" + new String(resMsg) + "]");
            }
        } else {
            Log.severe(getLogger(), getClass().getName(), "Tcp Session[" + session + "] Response Message is not received !!!!");
            throw new TimeoutException("[ReceiveTimeOutException] Tcp Session[" + session + "] :: Send MonitorEvent id [" + keyId + "]");
        }

        return false;
    }

    /**
     * Serializes the event to XML, including the payload only when isOnlyScreenEvent is false.
     * Oversized output is handled as in makeEventSerialize: the payload is replaced on the
     * caller's event and the event is written again into a fresh stream.
     */
    byte[] generateMonitorEvent(MonitorEvent monitorEvent)
            throws XMLStreamException {
        byte[] eventByteArray = null;
        ByteArrayOutputStream baos = null;

        try {
            baos = new ByteArrayOutputStream();
            monitorEvent.serialize(baos, !this.isOnlyScreenEvent);
            eventByteArray = baos.toByteArray();
            if (eventByteArray.length > MAX_REMOTE_PROPAGATE_LENGTH) {
                IOUtils.close(baos);
                baos = new ByteArrayOutputStream();
                String oldUuid = monitorEvent.removePayload();
                MonitorEventMsg overAttach = new MonitorEventMsg(oldUuid);
                overAttach.setType('x');
                overAttach.setMessage("<data> Attach Message length exceeded using the RemotePropagate Driver...</data>".getBytes());
                monitorEvent.setPayload(overAttach);
                monitorEvent.serialize(baos, !this.isOnlyScreenEvent);
                eventByteArray = baos.toByteArray();
            }
        } catch (XMLStreamException e) {
            Log.warn(getLogger(), getClass(), "[EventPropageate2][onEvent]+Event serialize error!", e);
            throw e;
        } finally {
            if (baos != null)
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return eventByteArray;
    }

    /**
     * Hook for subclasses; this version writes asynchronously and returns without waiting for the
     * write to complete.
     */
    protected void doSessionWrite(IoSession session, IoBuffer sendIoBuffer, boolean isSetUseReadOperation)
            throws InterruptedException, Exception {
        session.write(sendIoBuffer);
    }

    /**
     * Takes a pooled session, writes once, and counts success as soon as the write call returns. A
     * failing session is closed, and it goes back to the pool only while still connected. No
     * session means nothing is sent. A TimeoutException while getting a session is logged only in
     * debug mode.
     */
    protected void doSend(byte[] monitorEvent)
            throws IOException, Exception {
        try {
            IoSession session = this.tcpSessionPool.getTcpSession();
            if (session != null) {
                long startTime = System.currentTimeMillis();
                try {
                    IoBuffer sendIoBuffer = IoBuffer.wrap(monitorEvent);

                    doSessionWrite(session, sendIoBuffer, false);

                    addSuccessExecuteCout();
                } catch (Exception e) {
                    addFailExecuteCout();
                    Log.severe(logger, getClass(), "[RemotePropagate] publishPropgateServer[Only-Send] Error MonitorMsg[" + new String(monitorEvent) + "]", e);
                    session.closeNow();
                } finally {
                    if ((session != null) && (session.isConnected())) {
                        this.tcpSessionPool.returnToObjectPool(session);
                    }
                    long elapsedTime = System.currentTimeMillis() - startTime;
                    calcAverageExecuteTime(elapsedTime);

                    if (Log.isFineEnabled(getLogger())) {
                        Log.fine(getLogger(), getClass(), "[EventPropagate][Only-SEND] ElapsedTime [" + elapsedTime + "]");
                    }
                    if (elapsedTime > 3000L)
                        Log.warn(getLogger(), getClass(), "[EventPropagate][Only-SEND]  ElapsedTime [" + elapsedTime + "]");
                }
            }
        } catch (TimeoutException te) {
            if (this.debug) {
                Log.severe(logger, getClass(), te.getMessage());
            }
        } catch (Exception e) {
            Log.severe(logger, getClass(), e.getMessage());
        }
    }

    /**
     * Builds "HeartBeat000", a 14-digit timestamp and the node name padded to 18, which is 44
     * bytes. It sends this through the synchronous read path and expects "200" at bytes 15 to 17
     * of the reply. Any failure or bad reply closes the session and returns false.
     */
    public boolean sendHeartBeatMessage(IoSession session) {
        String heartbeatMessage = "HeartBeat000" + DateUtil.getDateFormat("yyyyMMddHHmmss") + StringUtil.fillSpace(MegawareConstant.getNode(), 18);
        try {
            byte[] resMsg = (byte[]) doSessionWriteAndRead(session, heartbeatMessage.getBytes());

            if (resMsg == null) {
                Log.severe(getLogger(), getClass(), "[***Invalid***] Session Idle Non Response  Invalid Message ");
                if (session != null) {
                    session.closeNow();
                }
                return false;
            }

            if ((resMsg == null) || (!(new String(resMsg, 15, 3).equals("200")))) {
                Log.severe(getLogger(), getClass(), "[***Invalid***] Session Idle Response  Invalid Message [" + new String(resMsg) + "]");
                if (session != null) {
                    session.closeNow();
                }
                return false;
            }

            if (Log.isFinerEnabled(getLogger())) {
                Log.finer(getLogger(), getClass(), "[Valid] Session Idle Response Message ");
            }
            return true;
        } catch (Throwable e) {
            Log.severe(getLogger(), getClass(), e.getMessage());
            if (session != null) {
                session.closeNow();
            }
        }
        return false;
    }

    /**
     * Routes an incoming response to the sender waiting on its key. The key is taken from bytes
     * messageKeyOffset up to messageKeyOffset+messageKeyLength, decoded with the configured
     * charset.
     */
    public void receiveMsg(byte[] message) {
        if ((this.messageKeyQueue != null) && (this.messageKeyLength > 0) && (message.length > this.messageKeyLength)) {
            String messageKeyId = new String(ByteUtils.subArray(message, this.messageKeyOffset, this.messageKeyOffset + this.messageKeyLength), this.charset);
            this.messageKeyQueue.offerResponseMessage(messageKeyId, message);
        }
    }

    /**
     * Delivers one queued entry with acknowledgement. The entry is deleted only when
     * doSendAndReceive returns true. A false result, an exception or no available session leaves
     * it in the cache for a later pass. Entries that are missing or have a null value are removed
     * and counted as failures. The finally block always clears the key from runningEventQueue so
     * the listener can pick it up again.
     */
    void publishPropgateServer(String key) {
        try {
            Element eventMsgElement = this.persistencyQueue.get(key);
            if (eventMsgElement == null) {
                removePersistencyQueue(key);
                addFailExecuteCout();
                return;
            }

            byte[] eventMsg = (byte[]) eventMsgElement.getObjectValue();
            if (eventMsg == null) {
                removePersistencyQueue(key);
                addFailExecuteCout();
            } else {
                IoSession session;
                session = this.tcpSessionPool.getTcpSession();
                if (session != null) {
                    long startTime = System.currentTimeMillis();
                    if (Log.isFinerEnabled(logger)) {
                        Log.finer(logger, getClass(), "-=========================================.");
                        Log.finer(logger, getClass(), "LogPersitency UUID [" + key + "] MonitorServer sending...");
                    }

                    try {
                        if (doSendAndReceive(session, key, eventMsg)) {
                            try {
                                removePersistencyQueue(key);
                            } catch (IllegalStateException ie) {
                                Log.warn(logger, getClass(), "[RemotePropagate] Persistency Queue Error : " + ie.getLocalizedMessage());
                            }

                            if (Log.isFinerEnabled(logger)) {
                                Log.finer(logger, getClass(), "LogPersitency UUID [" + key + "] MonitorServer sended");
                                Log.finer(logger, getClass(), "-=========================================.");
                            }
                            addSuccessExecuteCout();
                        }
                    } catch (Exception e) {
                        addFailExecuteCout();
                        Log.severe(logger, getClass(), "[RemotePropagate] publishPropgateServer Error MonitorMsg[" + new String(eventMsg) + "]", e);
                        // The session is closed after an exception, so the isConnected check below
                        // keeps it out of the pool.
                        session.closeNow();
                    } finally {
                        if ((session != null) && (session.isConnected())) {
                            this.tcpSessionPool.returnToObjectPool(session);
                        }
                        long elapsedTime = System.currentTimeMillis() - startTime;
                        calcAverageExecuteTime(elapsedTime);

                        if (Log.isFineEnabled(getLogger())) {
                            Log.fine(getLogger(), getClass(), "[EventPropagate][SEND] ElapsedTime [" + elapsedTime + "]");
                        }
                        if (elapsedTime > 3000L)
                            Log.warn(getLogger(), getClass(), "[EventPropagate][SEND]  ElapsedTime [" + elapsedTime + "]");
                    }
                }
            }
        } catch (TimeoutException te) {
            if (this.debug) {
                Log.severe(logger, getClass(), te.getMessage());
            }
        } catch (Exception e) {
            Log.severe(logger, getClass(), e.getMessage());
        } finally {
            this.runningEventQueue.remove(key);
        }
    }

    /**
     * A missing key is logged at info level rather than treated as an error.
     */
    protected void removePersistencyQueue(String key) {
        if (this.persistencyQueue.remove(key)) {
            if (logger.isLoggable(Level.FINE))
                Log.fine(logger, "DISK LOG QUEUE REMOVE SUCCESS [" + key + "]");
        } else if (logger.isLoggable(Level.INFO))
            Log.info(logger, "DISK LOG QUEUE is Not Exist [" + key + "]");
    }

    /**
     * Worker task that moves doPublish off the event thread when a thread pool is configured.
     */
    class EventPropagateThread
            implements Runnable {
        byte[] eventMsg = null;

        public EventPropagateThread(byte[] reqMsg) {
            this.eventMsg = reqMsg;
        }

        @Override
        public void run() {
            EventPropagateDriver.this.doPublish(this.eventMsg);
        }
    }

    /**
     * Worker task for one persistency-queue key, used when sendThreadPool is set.
     */
    class SendPropagateServerThread
            implements Runnable {
        String key = null;

        public SendPropagateServerThread(String key) {
            this.key = key;
        }

        @Override
        public void run() {
            EventPropagateDriver.this.publishPropgateServer(this.key);
        }
    }

    /**
     * Runs as its own thread for the driver's lifetime while the persistency queue is alive. Each
     * pass walks the cache keys, skips those already in flight, and submits or sends the rest
     * until maxActive are running.
     */
    class LogPersistencyQueueListener extends Thread {
        private Logger _logger = LoggerFactory.getLogger(LogPersistencyQueueListener.class);

        @Override
        public void run() {
            // Polls the persistency queue while the driver runs, keeping at most maxActive keys in flight
            while ((!EventPropagateDriver.this.isStop.get()) && (EventPropagateDriver.this.persistencyQueue != null) && (EventPropagateDriver.this.persistencyQueue.getStatus() == Status.STATUS_ALIVE)) {
                try {
                    List<String> list = EventPropagateDriver.this.persistencyQueue.getKeys();
                    if (list != null)
                        for (String key : list) {
                            // The size check before put keeps put from blocking on the bounded
                            // queue.
                            if (EventPropagateDriver.this.runningEventQueue.size() >= EventPropagateDriver.this.maxActive)
                                break;
                            if (EventPropagateDriver.this.runningEventQueue.contains(key)) {
                                continue;
                            }
                            EventPropagateDriver.this.runningEventQueue.put(key);
                            if (EventPropagateDriver.this.sendThreadPool != null)
                                EventPropagateDriver.this.sendThreadPool.submit(new SendPropagateServerThread(key));
                            else {
                                // Without a send pool each key is sent inline, so only one entry
                                // is in flight at a time.
                                EventPropagateDriver.this.publishPropgateServer(key);
                            }
                        }
                    try {
                        // Polls every 300 ms when fewer than 10 entries are waiting, and every 10
                        // ms otherwise, to drain a backlog faster.
                        if (EventPropagateDriver.this.persistencyQueue.getSize() < 10)
                            Thread.sleep(300L);
                        else
                            Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        Log.severe(this._logger, LogPersistencyQueueListener.class, "InterruptedException 2: " + e.getMessage());
                    }
                } catch (Throwable e) {
                    Log.severe(this._logger, LogPersistencyQueueListener.class, e.getMessage());
                }
            }
        }
    }
}
