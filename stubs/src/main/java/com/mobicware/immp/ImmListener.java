package com.mobicware.immp;

import java.util.logging.Logger;

import com.mobicware.process.event.Event;

// Stand-in for the engine's IMMP node listener contract (not served by any registry).
public interface ImmListener {

    Participant[] getRequestParticipants();

    String getAttribute(String key);

    void setAttribute(String key, String value);

    Event getProcessStatistics();

    String getThroughput(int interval);

    int getThroughput();

    int getPerformanceScore();

    Logger getLogger();

    String getOSType();

    String getNodeName();

    String getServicePort();

    int getImmListenPort();

    int getHeartbeatTimeMillis();

    boolean isNotPropagateForProcCnt();
}
