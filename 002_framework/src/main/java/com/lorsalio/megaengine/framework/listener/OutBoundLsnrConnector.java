package com.lorsalio.megaengine.framework.listener;

import com.lorsalio.megaengine.common.model.BatchResult;

import org.apache.mina.core.session.IoSession;

/**
 * Outbound side of a listener. Implementations reach a server connector through a MINA IoSession
 * looked up by session id, and offer blocking request/response, one-way send and batch send.
 */
public interface OutBoundLsnrConnector {
    /**
     * Server Connector와 연결을 위한 session을 가져온다.
     * 
     * @param sessionId
     */
    public IoSession getConnectorSession(long sessionId);

    /**
     * Server Connector의 연결정보를 가져온다.
     */
    public String getConnectorAddress();

    /**
     * 하위 연결요청
     * 
     * @param msg
     *            request message
     * @param sessionId
     *            MegaEngine Server와 연결된 SessionId
     * @param timeout
     *            Time out (ms)
     * @param connInfo
     *            확장용 연결 입력값(serviceId, serviceCode, 사용자 custom Info)
     * @param cmd
     *            관리자용 명령코드
     * @return 업무속성 데이터
     */
    public byte[] sendAndRecvMsg(
        byte[] msg,
        long sessionId,
        int timeout,
        String connInfo,
        String cmd);

    /**
     * 하위연결데이터 전송
     * 
     * @param msg
     * @param sessionId
     */
    public void sendMsg(byte[] msg, long sessionId);

    /**
     * 배치 데이터 전송
     * 
     * @param msgBatch
     *            batch data
     * @param sessionId
     *            MegaEngine Server와 연결된 SessionId
     * 
     */
    public void sendFileBatch(BatchResult msgBatch, long sessionId);
}
