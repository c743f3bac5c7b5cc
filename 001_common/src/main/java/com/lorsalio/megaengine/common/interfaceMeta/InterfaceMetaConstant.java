package com.lorsalio.megaengine.common.interfaceMeta;

/**
 * InterfaceMeta implements this interface, so these names resolve there without qualification.
 */
public interface InterfaceMetaConstant {

    /**
     * Values stored under the timerFireMode key.
     */
    public interface TimerFireMode {
        public static final String GENERAL = "G";
        public static final String AFTER_PREVIOUSJOB = "A";
    }

    /**
     * Values stored under the timerType key.
     */
    public interface TimerType {
        public static final String DURATION = "DU";
        public static final String CRON = "CR";
        public static final String EVENT = "EV";
    }

    public interface InterfaceSyncType {
        public static final String SYNC = "S";
        /**
         * Same value as TimerFireMode.AFTER_PREVIOUSJOB, so compare only against the group the key
         * belongs to.
         */
        public static final String ASYNC = "A";
    }

    public interface InterfaceMethodType {
        public static final String REAL = "R";
        public static final String BATCH = "B";
    }

    /**
     * 연동메타코드 지원 메타키
     * 
     */
    public interface InterfaceMetaKey {
        /**
         * Keys for InterfaceMeta meta values. Lookups are case-sensitive, and several keys below
         * start with an upper-case letter.
         */
        public static final String IF_ID = "ifId"; /*I/F ID명*/
        public static final String IF_NM = "ifNm"; /*I/F 한글명*/
        public static final String PROCESS_PATH = "processPath"; /*프로세스명*/
        public static final String IF_METHOD_CD = "ifMethodCd"; /*I/F 구분 - 실시간/배치*/
        public static final String IS_BLOCKING = "isBlocking"; /*I/F 블로킹 사용여부 */
        public static final String AP_RES_SVC_ID = "appResSvcId"; /* application 서비스 내부 ID */
        public static final String AP_ASYNC_SVC_ID = "appAsyncSvcId"; /* application 비동기 전송 내부 ID */
        public static final String IF_INTERVAL = "ifInterval"; /*I/F 연동시간*/
        public static final String IF_SYNC_TYPE = "ifSyncType"; /*SYNC^ASYNC */
        public static final String REQ_ORG_CD = "reqOrgCd"; /*요청기관코드*/
        public static final String REQ_SYS_CD = "reqSysCd"; /*요청시스템코드*/
        public static final String REQ_IF_TYPE = "reqIfType"; /*요청I/F TYPE*/

        public static final String REQ_CONTENT_TYPE = "reqContentType"; /*요청콘텐츠 TYPE */
        public static final String RES_ORG_CD = "resOrgCd"; /*응답기관코드*/
        public static final String RES_SYS_CD = "resSysCd"; /*응답시스템코드*/
        public static final String RES_IF_TYPE = "resIfType"; /*응답I/F TYPE*/
        public static final String RES_CONTENT_TYPE = "resContentType"; /*응답콘텐츠 TYPE */
        /**
         * getIFLimitCount reads this key.
         */
        public static final String IF_LIMIT = "ifLimit"; /*I/F 제한회수 */
        public static final String IS_TEMP_RES_YN = "isTempResYn"; /*I/F 임시응답 사용여부 */
        public static final String TEMP_RES_MSG = "tempResMsg"; /*I/F 임시응답 전문 */
        public static final String SERVICE_GROUP_ID = "serviceGroupId"; /*I/F 서비스 그룹(제한) I/F ID */
        public static final String IF_FLOW_CD = "ifFlowCd"; /* I/F 흐름 코드 */
        public static final String IF_TIMEOUT = "ifTimeout"; /*I/F 타임아웃 */
        public static final String IF_MAX_YN = "ifMaxYn"; /*I/F 최대 사용자별 제한회수 사용여부 */
        public static final String LEGACY_IF_ID = "legacyIfId"; /*레거시 I/F ID */
        public static final String PARTNER_IF_ID = "partnerIfId"; /*외부 운영기관 I/F ID */
        public static final String TIMER_TYPE = "timerType"; /*인터페이스 Timer type */
        public static final String TIMER_UNIT = "timerUnit"; /*인터페이스 Timer unit */
        public static final String TIMER_EXPRESSION = "timerExpression"; /*인터페이스 Timer 표현식 */
        public static final String TIMER_FIRE_MODE = "timerFireMode"; /*인터페이스 실행 모드 */
        public static final String FILE_CODE = "fileCode"; /*인터페이스 파일 코드*/
        public static final String FILE_PATTERN = "filePattern"; /*인터페이스 파일 패턴*/
        public static final String FILE_PATH = "filePath"; /*인터페이스 파일 경로*/
        public static final String RECORD_SIZE = "recordSize"; /*인터페이스 레코드 크기 */
        public static final String SMS_YN = "smsYn"; /*인터페이스 SMS 발송 */
        public static final String BIZ_OPEN_YN = "bizOpenYn"; /*인터페이스 업무공개여부 */
        public static final String IF_BATCH_CALL_TYPE = "ifBatchCallType"; /*인터페이스 배치 호출타입 */
        public static final String AP_GUID = "apGuid"; /*전연결 애플리케이션 Guid */
        public static final String PROCESS_CNT = "prcsCnt"; /*처리 건 수 */
        public static final String PROCESS_RSLT_MSG_CD = "prcsRsltMsgCd"; /*프로세스 결과 메시지 코드 */
        public static final String PROCESS_RSLT_ERROR_MSG = "prcsRsltErrMsg"; /*프로세스 결과 에러 메시지 */
        /**
         * Upper-case first letter, unlike most keys. A lower-case lookup will not match.
         */
        public static final String AP_STD_SND_KEY = "ApStdSndKey"; /*전연결 애플리케이션 표준전송키 */
        public static final String AP_RSLT_MSG_CD = "ApRsltMsgCd"; /*전연결 애플리케이션 결과메세지코드 */
        public static final String IPV6_ADDR = "Ipv6Addr"; /* ipv6 주소 */
        public static final String STD_GRAM_SEQ = "stdGramSeq"; /* 표준전문 시퀀스 */
        public static final String AP_GUID_SEQ = "apGuidSeq"; /* 애플리케이션 guid 시퀀스 */
        public static final String REG_USER_ID = "regUserId"; /* 등록 사용자 id */
        public static final String REQ_MNG_ID = "reqMngId"; /* 요청 라우팅 id */
        public static final String RES_MNG_ID = "resMngId"; /* 응답 라우팅 id */
        public static final String EMS_MNG_IDS = "emsMngIds"; /* EMS 관리자 id */

        /**
         * Offset and length of the tracking number, as used for EMS messages.
         */
        public static final String MSG_TRK_NO_OFFSET = "msgTrkNoOffset"; /* Ems Message Tracking No Offset  */
        public static final String MSG_TRK_NO_LENGTH = "msgTrkNoLength"; /* Ems Message Tracking No Length */

    }

    public static final String INTERFACE_META_SESSION_NAME = "System.InterfaceMeta";
    public static final String BATCH_RESULT_LIST_KEY = "batchResultList";
    public static final String IS_BATCH_CONVERT_SKIP = "isConvertSkip";

    public static final String SCHEMA_NAME = "MESSAGE";
    public static final String ENDPOINT_NAME = "ENDPOINT";
    public static final String TRANSFORM_NAME = "TRANSFORM";
    public static final String USER_DEFINED = "USERDEFINED";
    public static final String LISTENER = "LISTENER";

    /**
     * One-letter codes paired with the section names above: U with USERDEFINED, T with TRANSFORM
     * and L with LISTENER.
     */
    public static final String USER_DEFINED_CD = "U";
    public static final String TRANSFORM_CD = "T";
    public static final String LISTENER_CD = "L";

    /**
     * E pairs with ENDPOINT and M with MESSAGE.
     */
    public static final String ENDPOINT_CD = "E";
    public static final String MESSAGE_CD = "M";

    public static final String COMM_CD_GROUP = "GROUP";
    public static final String IF_TYPE = "IF_TYPE";
    public static final String IF_METHOD = "IF_METHOD";
    /**
     * Unqualified IF_INTERVAL and IF_SYNC_TYPE resolve to these outer constants. The meta keys
     * need the InterfaceMetaKey prefix.
     */
    public static final String IF_INTERVAL = "IF_INTERVAL";
    public static final String IF_CONTENT_TYPE = "CONTENT_TYPE";

    public static final String IF_STATUS = "STATUS";

    public static final String IF_SYNC_TYPE = "SYNC_TYPE";

    public static final String TCPFILE_INVOKER_TYPE = "TCPFILE_INVOKER_TYPE";
    public static final String BATCH_META_INFO = "IFBatchMetaInfo";

    public static final String PARTNER_AGENCY_KEYS = "PartnerAgencyKeys";

    public static final String PARTNER_B_KEYS = "PartnerKeys";

    /**
     * Both unknown codes are the same string, so the value alone does not show which one was used.
     */
    public static final String UNKNOWN_ORG_CD = "___";
    public static final String UNKNOWN_SYS_CD = "___";
}
