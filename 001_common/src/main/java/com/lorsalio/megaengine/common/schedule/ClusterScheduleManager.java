/*
 * Keeps a standby scheduler node in step with a master: one background thread keeps asking whether
 * the master answers, and from the result either puts the driver's Quartz scheduler into standby
 * or starts it. The constructor reads the master addresses and timings once and, for HTTP, also
 * builds the SOAP status request. start() then schedules the check, and a scheduler-shutdown
 * listener stops the check thread. Addresses come from one property split on '|', and each check
 * tries them in order until one answers. TCP checks only open a connection, while HTTP checks post
 * the prebuilt message and accept a status from 200 to 206.
 */
package com.lorsalio.megaengine.common.schedule;

import com.lorsalio.megaengine.common.driver.impl.SchedulerDriver;
import com.lorsalio.megaengine.util.http.HttpURLUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.net.TcpUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.quartz.SchedulerException;
import org.quartz.listeners.SchedulerListenerSupport;

/**
 * <pre>
 * 스케쥴러의 동적인 운영을 위해 사용하는 스케쥴러 클래스
 * Master server를 checking하여 다운시 스케쥴러를 standby가 아닌 start상태로 변경
 * </pre>
 */
public class ClusterScheduleManager implements ClusterScheduleInterface {

    static final Logger logger = LoggerFactory.getLogger(ClusterScheduleManager.class);

    SchedulerDriver clusterScheduleDriver = null;

    ScheduledExecutorService clusterCheckService = null;

    /**
     * Stays null when the master URL property is empty; the type then stays "http" with no
     * message, so every check returns at once.
     */
    String[] checkURL;

    /**
     * Set only by makeMasterCheckSoapMessage, so it stays null for TCP masters or when the user id
     * or password is missing.
     */
    String soapMessage = null;

    long initDelay = ClusterScheduleInterface.DEFAULT_INIT_DELAY;

    long intervalTimes = ClusterScheduleInterface.DEFAULT_INTERVAL_TIMES;

    /**
     * After setup this holds milliseconds, because the seconds property is multiplied by 1000 (for
     * example, 5 becomes 5000).
     */
    int readTimeout = 20;

    /**
     * Decided by the prefix of the whole property, so with several '|' addresses only the first
     * address's prefix sets how all of them are checked.
     */
    String masterServerType = "http";

    /**
     * 생성자
     */
    public ClusterScheduleManager(SchedulerDriver schedulerDriver) {
        // Runs before the driver and executor fields are set, so it uses only its argument; an
        // early return keeps the default timings.
        checkClusterParameter(schedulerDriver);
        clusterScheduleDriver = schedulerDriver;
        // A single thread means checks never overlap, and the threads are named after the driver.
        clusterCheckService = Executors.newSingleThreadScheduledExecutor(new ClusterScheduleThradFactory(
                schedulerDriver.getName()));
        // The check follows the driver's scheduler, so it ends when the driver's stop shuts it down.
        try {
            // The check thread is non-daemon, so it must be shut down with the scheduler or it
            // keeps the JVM alive; if registration fails, only a warning is logged.
            schedulerDriver.getScheduler().getListenerManager().addSchedulerListener(new SchedulerListenerSupport() {
                @Override
                public void schedulerShutdown() {
                    clusterCheckService.shutdown();
                }
            });
        } catch (SchedulerException e) {
            Log.warn(logger, e.getMessage());
        }
    }

    public void start() {
        // Uses a fixed delay, so each check begins intervalTimes seconds after the previous one
        // ends. With the defaults the first check comes after 20 s, and a slow HTTP timeout pushes
        // the next check back rather than overlapping it.
        clusterCheckService.scheduleWithFixedDelay(new MaterScheduleRunnable(), initDelay, intervalTimes,
                TimeUnit.SECONDS);
    }

    /**
     * <pre>
     * Master server를 체킹하기위해 초기setup 초기 로딩시 한번만 실행
     * </pre>
     */
    protected void checkClusterParameter(SchedulerDriver schedulerDriver) {

        String _checkURL = schedulerDriver.getPropertyAsString(ClusterScheduleInterface.SCHEDULER_MASTER_URL);

        if (StringUtil.isEmpty(_checkURL)) {
            Log.severe("Schedule Master URL : [" + _checkURL + "] is Empty..");
            return;
        }

        if (_checkURL.startsWith("tcp://")
                || _checkURL.startsWith("TCP://")) {
            masterServerType = "tcp";
        }
        checkURL = StringUtils.split(_checkURL, "|");

        initDelay = schedulerDriver.getPropertyAsLong("scheduler.cluster.initDelay", ClusterScheduleInterface.DEFAULT_INIT_DELAY);
        intervalTimes = schedulerDriver.getPropertyAsLong("scheduler.cluster.intervalTimes", ClusterScheduleInterface.DEFAULT_INTERVAL_TIMES);
        readTimeout = schedulerDriver.getPropertyAsInt("scheduler.cluster.readTimeout", 20) * 1000;

        // Credentials are needed only to build the HTTP request; TCP checks never use them.
        if (masterServerType.equals("http")) {
            //get userid
            String userid = schedulerDriver.getPropertyAsString(ClusterScheduleInterface.SCHEDULER_USERID);
            if (StringUtil.isEmpty(userid)) {
                Log.severe("Schedule Master userid : [" + userid + "] is Empty..");
                return;
            }

            String password = schedulerDriver.getPropertyAsString(ClusterScheduleInterface.SCHEDULER_PASSWD);
            if (StringUtil.isEmpty(password)) {
                Log.severe("Schedule Master Password : [" + password + "] is Empty..");
                return;
            }

            makeMasterCheckSoapMessage(userid, password);
        }
    }

    /**
     * <pre>
     * Master server checking시 사용될 soapMesssage를 생성
     * 체킹 요청은 statusSchedule 동일하고 Soap url관련함 정보는 userId와 passwd 로 인한 변경 사항이 있을 수 있음으로 
     * 초기 한번만 설정한다.
     * </pre>
     */
    void makeMasterCheckSoapMessage(String userId, String password) {
        StringBuilder sb = new StringBuilder(
                "<env:Envelope xmlns:env='http://www.w3.org/2003/05/soap-envelope' xmlns:ws='http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd'>");

        sb.append("<env:Header><ws:Security><ws:UsernameToken>");
        // Escaping keeps characters such as < or & in the user id or password from breaking the
        // XML; the password is inserted as configured.
        sb.append("<ws:Username>").append(StringEscapeUtils.escapeXml10(userId)).append("</ws:Username>");
        sb.append(
                "<ws:Password Type='http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest'>");
        sb.append(StringEscapeUtils.escapeXml10(password)).append("</ws:Password>");
        sb.append("</ws:UsernameToken></ws:Security></env:Header><env:Body>");
        sb.append("<statusSchedule/></env:Body></env:Envelope>");

        soapMessage = sb.toString();
    }

    /**
     * <pre>
     * 스케쥴러 체킹 스레드의 이름을 스케쥴러 이름으로 설정하기 위해 사용
     * </pre>
     */
    static class ClusterScheduleThradFactory implements ThreadFactory {

        static final AtomicInteger poolNumber = new AtomicInteger(1);

        final ThreadGroup group;

        final String namePrefix;

        ClusterScheduleThradFactory(String clusterScheduleName) {

            group = Thread.currentThread().getThreadGroup();
            namePrefix = clusterScheduleName + "-thread-";
        }

        public Thread newThread(Runnable paramRunnable) {
            // Every thread gets the bare prefix as its name and the default stack size.
            Thread localThread = new Thread(group, paramRunnable, namePrefix, 0L);
            // A new thread inherits daemon status from the thread that creates it, so this is
            // forced off explicitly.
            if (localThread.isDaemon())
                localThread.setDaemon(false);
            if (localThread.getPriority() != Thread.NORM_PRIORITY)
                localThread.setPriority(Thread.NORM_PRIORITY);
            return localThread;
        }
    }

    class MaterScheduleRunnable implements Runnable {

        @Override
        public void run() {
            boolean isWorking = false;

            // Without the request message the master cannot be asked, so the state is left as is.
            if (masterServerType.equals("http") && soapMessage == null) {
                return;
            }

            if (masterServerType.equals("tcp")) {
                isWorking = checkMasterTcpServer();
            } else {
                isWorking = checkMasterHttpServer();
            }

            try {
                // Master unreachable while this node is in standby: start this scheduler. Master
                // reachable while this node runs: return it to standby. Otherwise the state is
                // already right and nothing changes.
                if (!isWorking && clusterScheduleDriver.getScheduler().isInStandbyMode()) {
                    clusterScheduleDriver.getScheduler().start();
                } else if (isWorking && !clusterScheduleDriver.getScheduler().isInStandbyMode()) {
                    clusterScheduleDriver.getScheduler().standby();
                }
            } catch (SchedulerException e) {
                Log.warn(logger, e.getMessage());
            }
        }

        /**
         * <pre>
         * Master server가 TCP로 설정 되어있을 경우 체킹
         * 등록된 check용 URL과 Port로 접속확인
         * </pre>
         * 
         * @return Master server 접속 가능 여부
         */
        private boolean checkMasterTcpServer() {
            boolean isWorking = false;
            for (String _url : checkURL) {

                try {
                    // Each address gets a 3000 ms connect attempt; an exception for one address is
                    // logged, and the next address is tried.
                    if (TcpUtil.isConnectable(TcpUtil.getInetAddress(_url), 3000)) {
                        isWorking = true;
                        break;
                    }

                } catch (Exception ex) {
                    Log.warn(logger, ex.getMessage());
                }
            }
            return isWorking;
        }

        /**
        * <pre>
        *	Master server가 HTTP로 설정되어 있을 경우 체킹
        *	등록된 HTTP url로 statusSchedule 요청 SOAP chunk를 전송해 응답 체크
        * </pre>
        * 
        * @return Master server 응답 여부
        */
        protected boolean checkMasterHttpServer() {

            boolean isWorking = false;

            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;

            for (String _url : checkURL) {

                try {
                    // Connection settings must be applied before getOutputStream opens the
                    // request, which is why they come first.
                    urlConnection = HttpURLUtil.connectURL(_url);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
                    urlConnection.setReadTimeout(readTimeout);
                    urlConnection.setUseCaches(false);
                    urlConnection.setDoOutput(true);

                    DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                    if (logger.isLoggable(Level.FINE)) {
                        // The password is masked so that debug logs do not print it.
                        Log.fine(logger, "Master Request Message[" + maskPassword(soapMessage) + "]");
                    }

                    wr.write(soapMessage.getBytes(StandardCharsets.UTF_8));
                    wr.flush();
                    wr.close();

                    int responseCode = urlConnection.getResponseCode();
                    // Any status outside 200 to 206, for example 302 or 500, counts as no answer
                    // and moves on to the next address.
                    if (200 > responseCode || 206 < responseCode) {
                        logger.severe("MASTER Scheduler RESPONSE CODE [" + responseCode + "]");
                        continue;
                    }

                    inputStream = urlConnection.getInputStream();
                    String resMessage = IOUtils.toString(inputStream);

                    if (logger.isLoggable(Level.FINE)) {
                        Log.fine(logger, "Master Response Message[" + resMessage + "]");
                    }
                    // 응답 내용과 관계없이 통신이 되면 정상으로 판단
                    isWorking = true;
                    // The first address that answers ends the loop, so any later addresses are not
                    // contacted.
                    break;
                } catch (Exception ex) {
                    Log.warn(logger, ex.getMessage());
                } finally {
                    // Runs for every address, including one skipped by continue, so each
                    // connection is released before the next one is tried.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

            }

            return isWorking;
        }

        /**
         * 로그 출력용으로 SOAP 메시지의 비밀번호를 가린다.
         */
        private String maskPassword(String message) {
            if (message == null) {
                return null;
            }
            // Keeps the Password tags and any attributes but replaces their content, e.g.
            // <ws:Password Type='x'>abc</ws:Password> becomes <ws:Password
            // Type='x'>****</ws:Password>.
            return message.replaceAll("(<ws:Password[^>]*>)[^<]*(</ws:Password>)", "$1****$2");
        }

    }
}
