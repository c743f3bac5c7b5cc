/*
 * Thread whose run stops trace logging through MegawareShutdownHook.stopTraceLogging.
 */
package com.lorsalio.megaengine.framework.initialize;

final class TraceLogShutdownThread extends Thread {
    TraceLogShutdownThread(final MegaEngineContextListener eventHandler) {
    }

    /**
     * 추적 로깅 처리 중지.
     */
    @Override
    public final void run() {
        MegawareShutdownHook.stopTraceLogging();
    }
}
