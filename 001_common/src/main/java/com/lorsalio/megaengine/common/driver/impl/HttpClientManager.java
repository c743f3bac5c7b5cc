package com.lorsalio.megaengine.common.driver.impl;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.protocol.HttpContext;

/**
 * HttpClient의 Connection Pool을 관리하는 객체. <br>
 * 
 */
public class HttpClientManager {
	
	//============================================================================
	// Instance 변수 	
	//============================================================================
	/** HttpClientManager 인스턴스 */
	private static volatile HttpClientManager manager = null;
	/** 연결 관리를 담당할 connection manager */
	PoolingHttpClientConnectionManager cm = null;
	/** 유휴 connection을 관리하는 thread */
	IdleConnectionMonitorThread idleCheck;
	/** 실제 사용하는 Connection Pool 이 설정된 HttpClient*/	
	CloseableHttpClient httpClient = null;	
	
	/**
	 * 생성자
	 */
	private HttpClientManager(){
		initHttpClient();
	}
	/**
	 * HttpClientManager의 인스턴스 반환.
	 * @return HttpClientManager의 인스턴스
	 */
	public static HttpClientManager getInstance(){
		// The double-checked lock creates the pool and its monitor thread only once per class.
		if(manager == null){
			synchronized (HttpClientManager.class) {
				if(manager == null){
					manager = new HttpClientManager();
				}
			}
		}
		return manager;
	}
	
	/**
	 * Connection Pool이 적용된 HttpClient와 유휴 connection 관리 thread를 생성한다.
	 */
	private void initHttpClient(){
		//3. connection pool을 활용하는 connection 관리자를 생성한다.
		cm = new PoolingHttpClientConnectionManager(20000L, TimeUnit.MILLISECONDS);		
		// Pooled connections expire 20 s after they are created. At most 200 connections exist in
		// total and 20 per route, so 10 busy routes can fill the pool.
		cm.setMaxTotal(200); // 처리 가능한 모든 endpoint 모두 합쳐서 최대 connection 수.
		cm.setDefaultMaxPerRoute(20); // 각 endpoint별 사용가능한 최대 라우팅 수
		// On a new, empty pool this closes nothing. Later idle cleanup is done by the monitor
		// thread.
		cm.closeIdleConnections(10000L, TimeUnit.MILLISECONDS); // Close idle connect
		// A pooled connection idle for more than 2000 ms is checked before it is leased again.
		cm.setValidateAfterInactivity(2000); //Validate the connection if the connection is idle for more than 2 seconds.
		
		//3-1. RequestConfig 설정 정보 생성
		RequestConfig defaultRequestConfig = RequestConfig.custom()
			.setExpectContinueEnabled(false)  //Client가 'Expect: 100-Continue' 핸드셰이크를 보낼지 지정 POST/PUT 요청 시 true로 설정.     
			.setSocketTimeout(30000)   //데이터를 기다리는 동안의 timeout. 0인 경우 No timeout을 의미
		    .setConnectTimeout(5000)   //연결 설정 timeout. 0인 경우 infinity timeout을 의미
		    .setConnectionRequestTimeout(30000)  //connection manager로부터 connection을 빌리는 (받는) 시간의 timeout 
		    .setStaleConnectionCheckEnabled( true )     //connection을 빌려줄때마다 connection이 살아있는지 검사. 
		    .build();
		
		// The socket read timeout of 30000 ms matches the request socket timeout above.
		SocketConfig defaultSocketConfig = SocketConfig.custom()
			.setSoKeepAlive(true)   //Keep alive 사용. 일정 시간안에 데이터 전송이 없을경우 상태를 체크해 받을 수 없을경우 소켓을 닫고 예외 발생
			.setSoReuseAddress(true)
			.setTcpNoDelay(true)
			.setSoTimeout(30000)     //소켓의 데이터 기다리는 시간 (SO_TIMEOUT)  0인 경우 No timeout
			.build();		
		
		//3-2. ConnectionKeepAliveStrategy 설정 정보 생성
		ConnectionKeepAliveStrategy myStrategy = new ConnectionKeepAliveStrategy() {
		    // The Keep-Alive header "timeout=5" gives 5000 ms. A non-numeric timeout is passed
		    // over, and a response without the header gets 30000 ms.
		    public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
		        // Honor 'keep-alive' header
		        HeaderElementIterator it = new BasicHeaderElementIterator(
		                response.headerIterator("Keep-Alive"));
		        while (it.hasNext()) {
		            HeaderElement he = it.nextElement();
		            String param = he.getName();
		            String value = he.getValue();
		            if (value != null && param.equalsIgnoreCase("timeout")) {
		            	try {		            		
			            	System.out.println("TimeOut Seconds :"+value);
			                return Long.parseLong(value) * 1000;
		            	} catch(NumberFormatException ignore) {
		            	}
		            }
		        }		        
		        return 30 * 1000;	// HTTP Keep-Alive 기본 30초로 설정 	        
		    }
		};
		
		
		//4. Connection pool이 적용된 HttpClient 생성
		httpClient = HttpClients.custom()
			    .setKeepAliveStrategy(myStrategy) // Keep-Alive time out 설정.
			    .setDefaultRequestConfig(defaultRequestConfig) // request config
				.setDefaultSocketConfig(defaultSocketConfig)
			    .setConnectionManager(cm)		// connection manage 
			    .build();		

		//5. 유휴(idle) connection 을 관리하는 thread 생성 및 시작
		idleCheck = new IdleConnectionMonitorThread(cm, httpClient);
		// The monitor thread runs until shutdown is called.
		idleCheck.start();		
	}

	
    /**
     * 사용가능한 HttpClient 인스턴스를 반환한다.
     * @return 사용가능한  HttpClient 인스턴스
     */
    public CloseableHttpClient getHttpClients() {
        // All callers share this one client and its pool.
        return httpClient; 
    }
    
    /**
     * 현재 구동중인 유휴 connection 관리 thread를 종료하고, connectionmanager와 httpClient 인스턴스 close
     * @throws InterruptedException InterruptedException.
     * @throws IOException IOException.
     */
    public void shutdown() throws InterruptedException, IOException {
    	// This blocks until the monitor thread has left its loop, and then closes the client and
    	// the pool.
    	idleCheck.shutdown();
    }
    
    /* ********************************************************************************
     * PRIVATE CLASS DEFINITION
     * ******************************************************************************** */	
    
    /**
     * 유휴 connection을 관리하는 thread.
     *
     */
	private static class IdleConnectionMonitorThread extends Thread {

        private final PoolingHttpClientConnectionManager cm;
        private final CloseableHttpClient httpClient;	// httpclient close를 수행하기위해 보관
        /**
         * Capacity 1 holds a single pending stop request.
         */
        private final BlockingQueue<Stop> stopSignal = new ArrayBlockingQueue<Stop>(1);

        // pseudo-flag to stop this thread.
        private static class Stop {
            /**
             * This queue is a handshake: run puts the token back, and shutdown waits for it.
             */
            private final BlockingQueue<Stop> stop = new ArrayBlockingQueue<Stop>(1);

            public void stopped() {
                stop.add(this);
            }

            public void waitForStopped() throws InterruptedException {
                stop.take();
            }
        }

        /**
         * 생성자
         * @param cm 관리할 connection manager 인스턴스.
         * @param httpClient 사용할 HttpClient 인스턴스.
         */
        IdleConnectionMonitorThread(PoolingHttpClientConnectionManager cm, CloseableHttpClient httpClient) {
            this.cm = cm;
            this.httpClient = httpClient;
        }
        
        /** 유휴 connection 관리 thread 실행*/
        @Override
        @SuppressWarnings("synthetic-access")
        public void run() {
            try {
                Stop stopRequest;
                // The loop waits up to 5 s for a stop request. Each timeout closes expired
                // connections and those idle over 10 s, so an idle connection is closed within
                // about 10 to 15 s.
                while ((stopRequest = stopSignal.poll(5, TimeUnit.SECONDS)) == null) {
                    this.cm.closeExpiredConnections();
                    this.cm.closeIdleConnections(10, TimeUnit.SECONDS);
                }
                // Acknowledging the stop after the last sweep lets shutdown close the pool only
                // once no sweep is running.
                stopRequest.stopped();
            } catch (InterruptedException ex) {
                // terminate
            }
        }

        /**
         * 유휴 connection 관리 thread 를 종료한다. 
         * @throws InterruptedException InterruptedException.
         * @throws IOException IOException.
         */
        public void shutdown() throws InterruptedException,IOException {
            Stop stop = new Stop();
            stopSignal.add(stop);
            // Waiting here makes sure the client and the manager are closed only after the monitor
            // loop has ended.
            stop.waitForStopped();
            this.httpClient.close();
            this.cm.close();
        }       
    }
}
