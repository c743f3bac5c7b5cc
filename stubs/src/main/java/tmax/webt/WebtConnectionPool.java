/*
 * Stand-in for Tmax WebT's WebtConnectionPool (tmax.webt): keeps the connection groups it is
 * given by name. A group is accepted only when its primary (else its backup) server accepts a TCP
 * connection; the monitor re-checks every group's servers and logs those that stop answering.
 */
package tmax.webt;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import tmax.webt.util.WebtProperties;

/**
 * Keeps each accepted group only as a name with its primary and backup address, after a plain TCP
 * probe. The real WebT pool logs in and keeps pooled connections. This stub opens and keeps none,
 * and its createGroup ignores the login, pool-size, retry, fault-tolerance, load-balancing and
 * check-query arguments.
 */
public class WebtConnectionPool {

    private static final Logger logger = Logger.getLogger(WebtConnectionPool.class.getName());

    private static final Map<String, Group> groups = new LinkedHashMap<String, Group>();

    private static Timer monitor;

    static class Group {
        final String name;
        final String host;
        final int port;
        final String backupHost;
        final Integer backupPort;

        Group(String name, String host, int port, String backupHost, Integer backupPort) {
            this.name = name;
            this.host = host;
            this.port = port;
            this.backupHost = backupHost;
            this.backupPort = backupPort;
        }
    }

    /**
     * Every intervalSeconds the servers of each group are checked: the primary when checkPrimary,
     * the backup when checkBackup.
     */
    public static synchronized void startMonitor(int intervalSeconds, final boolean checkPrimary, final boolean checkBackup) {
        if (monitor != null) {
            monitor.cancel();
        }
        monitor = new Timer("WebtConnectionPool-monitor", true);
        long period = Math.max(1, intervalSeconds) * 1000L;
        monitor.schedule(new TimerTask() {
            @Override
            public void run() {
                List<Group> snapshot;
                synchronized (WebtConnectionPool.class) {
                    snapshot = new ArrayList<Group>(groups.values());
                }
                for (Group group : snapshot) {
                    if (checkPrimary && !answers(group.host, group.port)) {
                        logger.warning("Group [" + group.name + "] primary " + group.host + ":" + group.port + " does not answer");
                    }
                    if (checkBackup && group.backupHost != null && group.backupPort != null
                            && !answers(group.backupHost, group.backupPort)) {
                        logger.warning("Group [" + group.name + "] backup " + group.backupHost + ":" + group.backupPort + " does not answer");
                    }
                }
            }
        }, period, period);
    }

    public static void createGroup(String groupName, String host, int port, String backupHost, Integer backupPort,
            String userName, String userPassword, String domainName, String domainPassword,
            int initSize, int maxSize, int incSize, int idleTime, int retryInterval, int quickOutTime,
            int retryPrimary, int retryBackup, int ignoreLoginFail, boolean faultTolerant,
            int loadBalancing, String checkQuery) throws WebtIOException {
        if (!answers(host, port) && (backupHost == null || backupPort == null || !answers(backupHost, backupPort))) {
            throw new WebtIOException("Group [" + groupName + "] no server answers at " + host + ":" + port
                    + (backupHost == null ? "" : " or " + backupHost + ":" + backupPort));
        }
        synchronized (WebtConnectionPool.class) {
            if (groups.containsKey(groupName)) {
                throw new IllegalStateException("Group [" + groupName + "] already exists");
            }
            groups.put(groupName, new Group(groupName, host, port, backupHost, backupPort));
        }
    }

    public static synchronized void destroyGroup(String groupName) {
        groups.remove(groupName);
    }

    public static synchronized void destroy() {
        groups.clear();
        if (monitor != null) {
            monitor.cancel();
            monitor = null;
        }
    }

    private static boolean answers(String host, int port) {
        if (host == null) {
            return false;
        }
        int timeout = Integer.parseInt(WebtProperties.getProperty("webt.connect.timeout", "3000"));
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeout);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
