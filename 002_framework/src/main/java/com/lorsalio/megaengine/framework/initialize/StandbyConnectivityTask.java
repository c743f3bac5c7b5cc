package com.lorsalio.megaengine.framework.initialize;

import com.lorsalio.megaengine.util.net.TcpUtil;

import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Polls the addresses listed in activeCheckAddresses and starts this node's listeners for a key
 * once its address stops accepting connections.
 */
final class StandbyConnectivityTask implements Runnable {
    private ActiveStandbyListenerBase listener;

    StandbyConnectivityTask(ActiveStandbyListenerBase listener) {
        this.listener = listener;
    }

    /**
     * Active 상태인지 검증함.
     */
    @Override
    public final void run() {
        // Repeats rounds until the listener base sets stopped in onStop.
        while (!listener.stopped.get()) {
            Set<String> keySet = listener.activeCheckAddresses.keySet();
            for (String key : keySet) {
                InetSocketAddress address = listener.activeCheckAddresses.get(key);
                // An address that accepts a connection within 1000 ms is left as is for the next
                // round.
                boolean reachable = TcpUtil.isConnectableWithNoLog(address, ActiveStandbyConstants.DEFAULT_CONNECT_TIMEOUT);
                if (!reachable) {
                    LinkedHashMap listeners = (LinkedHashMap) listener.multiListeners.get(key);
                    // When this node's listeners for the key start, the address is removed so it
                    // is not checked again. A failed start leaves it in place for the next round.
                    boolean started = listener.startListeners(key, listeners);
                    if (started) {
                        listener.activeCheckAddresses.remove(key);
                        continue;
                    }
                }
            }
            try {
                // Between rounds the task waits checkTimeoutMillis. An interrupt only cuts the
                // wait short; the loop ends only through the stopped flag.
                Thread.sleep(listener.checkTimeoutMillis);
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }
}
