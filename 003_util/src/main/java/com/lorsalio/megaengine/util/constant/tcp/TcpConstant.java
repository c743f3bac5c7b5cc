/*
 * Holds shared constant values: mostly short lower-case string tokens, a group of int defaults,
 * two protocol prefixes, one byte array, one Object value and a nested interface of further
 * strings. Every field is implicitly public, static and final, so other classes read them as
 * TcpConstant.NAME, or unqualified after implementing the interface. The only behaviour is
 * commHdrInfo, which runs when the interface is initialized in order to set COMM_HDR_INFO. Reading
 * a literal String or int field counts as a constant read and does not by itself trigger that
 * initialization.
 */
package com.lorsalio.megaengine.util.constant.tcp;

public interface
TcpConstant
{
    String LOGGER_NAME = "loggername";
        
    /**
     * Both prefixes end with the scheme separator, so a caller appends the rest directly, as in
     * TCP_PROTOCOL + "host:port".
     */
    String TCP_PROTOCOL = "tcp://";
    String UDP_PROTOCOL = "udp://";
        
    /**
     * The two namespace strings differ only in their last path segment, tcp versus tcpMulti, so
     * only a whole-string comparison tells them apart.
     */
    String BINDING_NSURI = "http://schemas.vendor.example/wsdl/tcp/";

    String MULTI_BINDING_NSURI = "http://schemas.vendor.example/wsdl/tcpMulti/";

    String USE_JMX = "usejmx";
    
    /**
     * These ints carry no unit here; their meaning comes from the code that reads them. Like the
     * String literals, they are constant variables, so their values are copied into every class
     * that reads them, and those classes must be rebuilt after a value changes.
     */
    int DEFAULT_IDLE_TIMEOUT = 60;
    int DEFAULT_BUFFER_SIZE = 4096;
    int DEFAULT_WRITE_TIMEOUT = 10;
    int DEFAULT_READ_TIMEOUT = 45;
    int DEFAULT_CONNECT_TIMEOUT = 3;
    int DEFAULT_CONNECT_RETRY = 3;
    int DEFAULT_POOLED_SERVER_IDLE_TIMEOUT = 90;
    
    String DATA_LEN_OFFSET = "datalenoffset";
    String DATA_LEN_LENGTH = "datalenlength";
    String IS_INCLUDE_DATA_LENGTH = "isincludedatalength";
    String PORT = "port";
    String LOCAL_ADDRESS = "localaddress";
    String ADDRESS = "address";
    String REUSE_ADDRESS = "reuseaddress";
    String READ_BUFFER_SIZE = "readbuffersize";
    String SEND_BUFFER_SIZE = "sendbuffersize";
    String RECEIVE_BUFFER_SIZE = "receivebuffersize";
    String WRITE_TIMEOUT = "writetimeout";
    String READER_IDLE_TIME = "readeridletime";
    String MAX_IDLE_TIME = "maxidletime";
    String SERVER_MAX_IDLE_TIME = "servermaxidletime";
    String CLIENT_MAX_IDLE_TIME = "clientmaxidletime";
    String CONNECT_TIMEOUT = "connecttimeout";
    String CONNECT_RETRY_COUNT = "connectretrycnt";
    String SESSION_POOL_TIMEOUT = "sessionpooltimeout";
    String SESSION_TYPE = "sessiontype";
    String MESSAGE_EXCHANGE_TYPE = "messageexchangetype";
    String IS_NONBLOCKING = "isnonblocking";
    String IS_POOLED = "ispooled";
    String IS_SEPARATE_DATA_LENGTH = "isseparatedatalength";
    String USE_AP_PROVIDE_KEY = "useapprovidekey";
    String USE_IFID_MSG_TRK_KEY = "useifidmsgkey";
    String TCP_ON_DEMAIND = "tcpondemand";
    String HEARTBEAT_SESSIONS_PAIRING = "heartbeatsessionpairing";
    String IS_XML_DECLARATION = "isxmldeclaration";
    String IS_NOT_SESSION_CNT_CHECK = "isnotsessioncntchk";
    String IS_ORDERED_THREADPOOL = "isordered";
    String SLEEP_TIME_MILLES = "sleeptimemilles";
    String COUNT_DOWN_LATCH = "countdownlatch";
    String RESPONSE_DATA = "responsedata";
    String USER_ENCODEC = "userencodec";
    String KIND_LEN_OFFSET = "kindlenoffset";
    String KIND_LEN_LENGTH = "kindlenlength";
    String TX_LEN_OFFSET = "txlenoffset";
    String TX_LEN_LENGTH = "txlenlength";
    String ONE_RECORD_OFFSET = "onerecordoffset";
    String ONE_RECORD_LENGTH = "onerecordlength";
    String RECORD_COUNT_OFFSET = "recordcountoffset";
    String RECORD_COUNT_LENGTH = "recordcountlength";
    
    /**
     * Both keys are marked deprecated, so using them raises a deprecation warning, but their
     * values stay readable.
     */
    @Deprecated
    String MESSAGE_KEY_OFFSET = "messagekeyoffset";
    @Deprecated
    String MESSAGE_KEY_LENGTH = "messagekeylength";

    String TRANSACTION_CODE_INFO  = "transactioncodeinfo";
    String KIND_CODE_INFO  = "kindcodeinfo";
    String TX_CODE_INFO  = "txcodeinfo";
    String INTERFACE_ID_INFO  = "interfaceidinfo";
    String  AGENCY_KEY_INFO = "agencykeyinfo";
    String  MESSAGE_KEY_INFO = "msgkeyinfo";

    String REPLY_QUEUE_NAME = "replyqueuename";
        
    String LSNR_NAME = "name";
    String DESCRIPTION = "description";
    String ORG_CODE = "orgcode";
    String SYS_CODE = "syscode";
    String PROTOCOL = "protocol";
 
    String HEADER_XPATH = "headerxpath";
    String HEADER_MSG_PATH = "headermsgpath";
    
    String HEADER_LENGTH = "headerlength";
    String OUTBOUND_ADDRESS = "outboundaddress";
    String INBOUND_ADDRESS = "inboundaddress";
    String IS_INTERACTIVE_MSG = "isinteractivemsg";
    String IS_ADD_RESOURCE = "isaddsessionresource";
    
    /**
     * Because it is typed Object and set by a method call, this is not a constant variable:
     * readers get it at run time, and the first read initializes the interface. It holds the
     * String "commhdrinfo", so equals against that text is true, but code that needs a String must
     * cast it.
     */
    Object COMM_HDR_INFO = commHdrInfo();
    // UTIL
    String USE_THREAD_POOL = "usethreadpool";
    /**
     * This has the same text as INITIAL_SIZE further down, so either name refers to the same key.
     */
    String INIT_POOL_SIZE = "initialsize";
    String CORE_POOLSIZE = "corepoolsize";
    String MAX_POOLSIZE = "maxpoolsize";
    String KEEP_ALIVE_TIME_SECONDS = "keepalivetimeseconds";
    String ALLOW_CORE_THREAD_TIME_OUT = "allowcorethreadtimeout";
    /**
     * Unlike most values here, this one keeps upper-case letters, as do IS_SCREEN_EVENT,
     * IS_ONLY_SERVICE_EVENT, ENCRYPT_LENGTH, IS_XML_INDENT and IS_CHANGE_NULL_TO_SPACE. A
     * case-sensitive match works only with the text exactly as written.
     */
    String RECONNECT_INTERVAL_TIMEMILLES = "reconnectIntervalTimeMilles";
    String THREAD_POOL_CHECK_TIME_MILLES = "threadpoolchecktimemilles";
    
    String ALARM_THRES_HOLD = "alarmthreshold";
    String PUBLIC_KEY_ID = "publickeyid";
    String SERVICE_GROUP = "servicegroup";
    String IS_SCREEN_EVENT = "isScreenEvent";
    String IS_ONLY_SERVICE_EVENT = "isOnlyServiceEvent";
    
    String IN_ONLY = "inonly";
    String IN_OUT = "inout";
    String OUT_ONLY = "outonly";
    String CUSTOM = "custom";
    String BOTH = "both";
    
    int CODE_INFO_SIZE = 2;
    
    String X_25 = "x25";
    String CODEC_FACTORY_CLASSNAME = "codecfactoryclassname";
    String CODEC_CLASSNAME = "codecclassname";
    /**
     * final fixes only the reference: the array's elements can still be written, and every reader
     * shares that one array. Callers must copy it before changing it and compare against it with
     * Arrays.equals, not ==.
     */
    byte[] RES = new byte[]{82, 69, 83};//R:82,E:69,S:83
    
    /**
     * This is a static interface method, so implementing classes do not inherit it; the only call
     * here is COMM_HDR_INFO's initializer, and other callers must write TcpConstant.commHdrInfo().
     */
    static Object commHdrInfo(){
        return "commhdrinfo";
    }

    String LISTENER_INTERVAL_TIMES = "listenerintervaltimes";
    String QUEUE_NAME = "queue";
    String MAX_ACTIVE = "maxactive";
    String MAX_IDLE = "maxidle";
    String MIN_IDLE = "minidle";
    /**
     * This duplicates INIT_POOL_SIZE's text, so the two names cannot be told apart by value.
     */
    String INITIAL_SIZE = "initialsize";

    /**
     * A nested interface is implicitly static, and its fields are public static final, reached as
     * TcpConstant.MULTI_PROPERTIES.MULTI_LSNR_NAME and so on.
     */
    interface MULTI_PROPERTIES{
        String MULTI_LSNR_NAME = "multiLsnrName";
        String OUT_BOUND_CONNECTOR_NAME = "outboundconnectorname";
        String BATCH_LB_ADDRESS = "batchLBAddr";
    }
    
    String IS_ENCRYPT = "isencrypt";
    String ENCRYPT_OFFSET = "encryptoffset";
    String ENCRYPT_LENGTH = "encryptLength";
    String IFID_OFFSET = "ifidoffset";
    String IFID_LENGTH = "ifidlength";

    // Service Invoker
    String SERVICE_MAPPING_FILE = "servicepathmappingfile";
    String CONTAINER_PATH = "containerpath";
    String SERVICE_PATH = "servicepath";
    String SERVER_NAME = "servername";
    String TARGET_NAME_SPACE = "targetnamespace";
    String CHARSET = "charset";
    String CONTENT_TYPE = "contenttype";

    //keepAlive
    String HEARTBEAT_CLASSNAME = "heartbeatclass";

    // testCall
    String TESTCALL_CLASSNAME = "testcallclass";
    String IO_HANDLER_CLASS_NAME = "iohandlerclassname";
    String IN_IO_HANDLER_CLASS_NAME = "iniohandlerclassname";
    String OUT_IO_HANDLER_CLASS_NAME = "outiohandlerclassname";
    String COMMON_HEADER_LENGTH = "commonheaderlength";
    String COMMON_HEADER_BEGIN_INDEX = "commonheaderbeginindex";
    String COMMON_HEADER_END_INDEX = "commonheaderendindex";
    String REPLY_WRITER_CLASSNAME = "replywriterclassname";

    //DataLength
    String FIXED_DATA_LENGTH = "fixeddatalength";
    
    String FIXED_LENGTH_BASE_INFO = "fixedlengthbaseinfo";
    String FIXED_LENGTH_INFO = "fixedlengthinfo";
    
    //Compress
    String IS_COMPRESS = "iscompress";
    
    //Delimiter
    String DELIMITER = "delimiter";

    //WriteFileInfo
    String IS_DB2DB = "isdbtodb";
    String SRC_ORG_CD_BEGIN_INDEX = "srcorgcdbeginindex";
    String SRC_ORG_CD_LENGTH = "srcorgcdlength";
    
    //file data source poll logger
    String POLL_LOGGER = "polllogger";

    String NEGLECT_IP_LIST = "neglectiplist";
    String UUID_LENGTH = "uuidlength";
    String DATA_SOURCE = "datasource";
    String TABLE_NAME = "tablename";
    String SAVE_FILE_PATH = "savefilepath";
    String WORK_FILE_PATH = "workfilepath";
    String TCP_FILE_INVOKER_TYPE = "tcpfileinvokertype";
    
    /*Internal Error Reply*/
    
    String ORG_CD = "orgcd";

    String ORG_CD_LENGTH = "orgcdlength";
    
    String BIZ_TYPE_CD = "biztypecd";
    
    String SYSTEM_CD = "systemcd";
    
    String TRANSACTION_CD = "transactioncd";
    String TRANSACTION_CD_LENGTH = "transactioncdlength";
    
    /*File Info*/
    String IS_RECV_DUPLICATE_FILE = "isrecvduplicatefile";
    String MAX_FILENAME_LENGTH = "maxfilenamelength";
    String COMPRESS_TYPE = "compresstype";
    String SEND_TYPE = "sendtype";
    
    String FILE_CHK_INTERVAL = "filechkinterval";
    String IS_RESUME_RECEIVE = "isresumereceive";
    
    String FILE_DATA_SIZE_INFO = "filedatasizeinfo";
    
    //event thread pool
    String EVENT_THREAD_POOL = "eventthreadpool";
    
    //valid check
    String VALID_CHK_CODE = "validchkcode";
    String VALID_LENGTH = "validlength";

    String IS_XML_INDENT = "isXmlIndent";
    String IS_CHANGE_NULL_TO_SPACE = "isChangeNullToSpace";
}
