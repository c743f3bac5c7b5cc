package com.lorsalio.megaengine.framework.initialize;

/**
 * The listener name, property key and connect timeout used by ActiveStandbyListenerBase for its
 * standby check.
 */
public interface ActiveStandbyConstants {

    /**
     * ActiveStandby Service Check 할 Listener Name
     */
    String BIZ_INBOUND_LISTENER = "Biz_InBoundListener";

    /**
     * ActiveStandby 서버를 Check 할 Service Address(HostName:Port 형태로 등록한다.)
     */
    String ACTIVE_SERVICE_CHK_ADDR = "activeservicechkaddr";

    /**
     * Active 서버 접속 검사 시 Connect Timeout(ms)
     */
    int DEFAULT_CONNECT_TIMEOUT = 1000;
}
