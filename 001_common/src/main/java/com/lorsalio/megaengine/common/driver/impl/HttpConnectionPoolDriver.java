/*
 * Builds and owns a pooled HTTP client setup for the driver framework. start reads timeouts and
 * pool limits from driver properties, builds a socket-factory registry for plain HTTP and TLSv1.2
 * HTTPS, and creates the pooling connection manager. It then builds one owned client and starts a
 * background thread that evicts expired and idle connections. The getHttpClient variants and
 * getHttpClientBuilder all reuse that single manager plus the default request and socket configs
 * made in start, so they return usable clients only after start has run. stop closes the owned
 * client, shuts the manager down, stops the eviction thread and removes the JMX registration if
 * one was made.
 */
package com.lorsalio.megaengine.common.driver.impl;

import com.lorsalio.megaengine.common.driver.AbstractDriver;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.jmx.JmxUtility;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.ObjectName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpResponse;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.protocol.HttpContext;

public class HttpConnectionPoolDriver extends AbstractDriver   {

    public static final String DEFAULT_NAME = "HttpConnectionPool";
	String name;
	
	/**
	 * Single pool shared by every client this driver hands out; set in start and reset to null by
	 * stop.
	 */
	PoolingHttpClientConnectionManager poolingClientConnectionManager;
	/**
	 * Client built in start on top of the pool; stop closes it.
	 */
	CloseableHttpClient httpClient;
	private int socketTimeout;
	/**
	 * Idle limit in milliseconds; it also serves as the pooled connection time-to-live, the
	 * eviction thread's idle cutoff and the keep-alive fallback.
	 */
	private long idleConnectionTimeout;

	/**
	 * Defaults in milliseconds, used only when the matching property is absent.
	 */
	static final int default_socketTimeout = 30000;
    static final int default_connectionTimeout = 5000;
    static final long default_idleTimeout = 10000;

    /**
     * Stays null unless JMX registration ran, which lets stop skip unregistration.
     */
    ObjectName objName =null;
	boolean isJmxRegist=false;
	/**
	 * Built once in start and passed to each client from the factory methods, so all clients share
	 * the same timeouts.
	 */
	RequestConfig defaultRequestConfig;
    SocketConfig defaultSocketConfig;

	/**
	 * Started at the end of start and stopped by stop; it holds its own reference to the same
	 * manager.
	 */
	IdleConnectionMonitorThread idleCheckThread;
	protected static final Logger logger = LoggerFactory.getLogger(HttpConnectionPoolDriver.class);
		
	@Override
    public void start() throws Exception {
		this.name = this.getPropertyAsString("name");
		idleConnectionTimeout = getPropertyAsLong("idleConnectionTimeout",default_idleTimeout);

		Registry<ConnectionSocketFactory> registry = getRegistry();
        
		// The time-to-live passed here caps how long any pooled connection may be reused, whatever
		// the keep-alive says; with the 10000 ms default, a connection older than 10 s is dropped
		// instead of leased again.
		poolingClientConnectionManager =  new HttpPoolingClientConnectionManager(registry, idleConnectionTimeout, TimeUnit.MILLISECONDS);
		
		// socket.timeout and connection.timeout fall back to 30000 and 5000 ms only when the
		// property is missing entirely.
		socketTimeout = getProperty("socket.timeout") == null ? default_socketTimeout:getPropertyAsInt("socket.timeout");
		int connectionTimeout = getProperty("connection.timeout") == null?default_connectionTimeout:getPropertyAsInt("connection.timeout");
		int maxTotalConnection = this.getPropertyAsInt("maxTotalConnection");
		int defaultMaxConnectionPerRoute = this.getPropertyAsInt("defaultMaxConnectionPerRoute");
		//createPoolManager Start
		poolingClientConnectionManager.setMaxTotal(maxTotalConnection);
        poolingClientConnectionManager.setDefaultMaxPerRoute(defaultMaxConnectionPerRoute);
        poolingClientConnectionManager.closeIdleConnections(idleConnectionTimeout, TimeUnit.MILLISECONDS);
        
        // A pooled connection left unused for longer than this many milliseconds (500 by default)
        // is checked for staleness before it is leased again.
        int validateAfterInactivity = getPropertyAsInt("validateAfterInactivityTimeMilles",500); 
        poolingClientConnectionManager.setValidateAfterInactivity(validateAfterInactivity);
        
        ConnectionKeepAliveStrategy keepAliveStrategy = makeMWHttpKeepAliveStreategy();
        
        defaultRequestConfig = createDefaultRequestConfig(socketTimeout, connectionTimeout);
        defaultSocketConfig = createDefaultSocketConfig(socketTimeout, connectionTimeout);

        // This client owns the manager because the shared flag is not set, so closing it in stop
        // also shuts the pool down.
        httpClient = HttpClients.custom()
        		.setKeepAliveStrategy(keepAliveStrategy)
                .setDefaultRequestConfig(defaultRequestConfig)
                .setDefaultSocketConfig(defaultSocketConfig)
                .setConnectionManager(poolingClientConnectionManager)
                .build();
        
        // The manager must exist before the thread starts, since the thread keeps the reference it
        // is given here.
        idleCheckThread = new IdleConnectionMonitorThread(poolingClientConnectionManager,idleConnectionTimeout);
        idleCheckThread.start();
        
        
        // Registration depends on the global useJmx constant, not on a driver property; the
        // manager is registered because it implements the management interface for its pool
        // statistics.
        this.isJmxRegist=MegawareConstant.getBooleanValue("useJmx", false);
        if(isJmxRegist){	
    		this.objName=JmxUtility.getBaseObjectName("HttpClient", "HttpConnectionPool", null);
    		JmxUtility.registerMBeanQuietly(poolingClientConnectionManager, objName, true, getLogger());
        }
		//createPoolManager End
		
	}
	
	/**
	 * Maps the http and https schemes to socket factories. The TLS context is initialised with
	 * null key managers, trust managers and random source, so JSSE uses its defaults. Only TLSv1.2
	 * is enabled, with default cipher suites and the library's default hostname verifier. If the
	 * context cannot be created or initialised, the exception is printed and sslsf is still null
	 * when it is registered for https.
	 */
	private Registry<ConnectionSocketFactory> getRegistry() {
		SSLConnectionSocketFactory sslsf=null;
        try {
				SSLContext sslcontext = SSLContext.getInstance("TLS");
	            sslcontext.init(null, null, null);
	            sslsf = new SSLConnectionSocketFactory(sslcontext, new String[] { "TLSv1.2" }, null, SSLConnectionSocketFactory.getDefaultHostnameVerifier());
        }catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
        }catch (KeyManagementException k) {
				k.printStackTrace();
        }

        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
    	        .register("http", PlainConnectionSocketFactory.getSocketFactory())
    	        .register("https", sslsf)
    	        .build();
		return registry;
	}

	/**
	 * Returns a strategy that decides how long a returned connection may stay pooled. It scans the
	 * response's Keep-Alive header for a timeout parameter, read in seconds and converted to
	 * milliseconds, so Keep-Alive: timeout=5, max=100 gives 5000. A non-numeric timeout is skipped
	 * and the scan goes on. With no usable value, the strategy falls back to
	 * idleConnectionTimeout, which it reads from the field on each call.
	 */
	private ConnectionKeepAliveStrategy makeMWHttpKeepAliveStreategy() {
		ConnectionKeepAliveStrategy keepAliveStrategy  = new ConnectionKeepAliveStrategy() {
					public long getKeepAliveDuration(HttpResponse response,HttpContext context) {
						HeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator("Keep-Alive"));
						while (it.hasNext()) {
						    HeaderElement he = it.nextElement();
						    String param = he.getName();
						    String value = he.getValue();
						    if (value != null && param.equalsIgnoreCase("timeout")) {
						        try {
						        	if(getLogger().isLoggable(Level.FINE)){
						        		getLogger().fine("Server TimeOut Seconds :" +value);
						            }
						            return Long.parseLong(value) * 1000;
						        } catch(NumberFormatException ignore) {}
						    }
						}
						return idleConnectionTimeout;
					}
				};
		return keepAliveStrategy  ;
	}

   /**
    * SO_TIMEOUT is set to socketTimeout. A linger of -1, the default, leaves SO_LINGER unset.
    * Keep-alive and address reuse default to true, and Nagle's algorithm is always off.
    */
   private SocketConfig createDefaultSocketConfig(int socketTimeout, int connectionTimeout) {
	   int soLinger = getPropertyAsInt("defaultSoLinger",-1);     
       SocketConfig socketConfig = SocketConfig.custom()
     		  .setSoKeepAlive(getPropertyAsBoolean("defaultKeepAlive",true))
      		  .setSoReuseAddress(getPropertyAsBoolean("defaultReuseAddress",true))
      		  .setTcpNoDelay(true)
      		  .setSoLinger(soLinger)
      		  .setSoTimeout(socketTimeout)//read timeout
      		  .build();
       return socketConfig;
	}
    /**
     * The connection-request timeout, which is how long a caller waits to lease a connection from
     * a full pool, reuses socketTimeout. With defaults, a lease waits up to 30000 ms while a
     * connect attempt waits 5000 ms. Expect: 100-continue is turned off.
     */
    private RequestConfig createDefaultRequestConfig(int socketTimeout, int connectionTimeout) {
        RequestConfig requestConfig = RequestConfig.custom()
				.setExpectContinueEnabled(false)
				.setSocketTimeout(socketTimeout)//read timeout
				.setConnectTimeout(connectionTimeout)
				.setConnectionRequestTimeout(socketTimeout)
				.setStaleConnectionCheckEnabled(true)
				.build();
		return requestConfig;
	}
 
	/*-----------------------getHttpClient Start------------------*/
	public CloseableHttpClient getHttpClient() { 
		// Each call builds a new client over the shared pool; the shared flag means closing the
		// returned client leaves the pool open for other callers.
		ConnectionKeepAliveStrategy keepAliveStrategy = makeMWHttpKeepAliveStreategy();

		CloseableHttpClient httpClient4 = HttpClients.custom()
				.setKeepAliveStrategy(keepAliveStrategy)
				.setDefaultRequestConfig(defaultRequestConfig)
                .setDefaultSocketConfig(defaultSocketConfig)
				.setConnectionManager(poolingClientConnectionManager)
				.setConnectionManagerShared(true)
				.build();

		return httpClient4;
	}
	
	/**
	 * Installs a retry handler that retries a failed request up to retry times;
	 * requestSentRetryEnabled also permits retries after the request was fully sent.
	 */
	public CloseableHttpClient getHttpClient(int retry, boolean requestSentRetryEnabled) { 
		ConnectionKeepAliveStrategy keepAliveStrategy = makeMWHttpKeepAliveStreategy();

		CloseableHttpClient httpClient4 = HttpClients.custom()
				.setKeepAliveStrategy(keepAliveStrategy)
				.setDefaultRequestConfig(defaultRequestConfig)
                .setDefaultSocketConfig(defaultSocketConfig)
				.setConnectionManager(poolingClientConnectionManager)
				.setRetryHandler(new DefaultHttpRequestRetryHandler(retry,requestSentRetryEnabled))
				.setConnectionManagerShared(true)
				.build();
		return httpClient4;
	}
	
	/**
	 * Same as the plain variant but with automatic retries turned off, so an I/O failure reaches
	 * the caller at once.
	 */
	public CloseableHttpClient getHttpClient4DontRetry() { 
		ConnectionKeepAliveStrategy keepAliveStrategy = makeMWHttpKeepAliveStreategy();

		CloseableHttpClient httpClient4 = HttpClients.custom()
				.setKeepAliveStrategy(keepAliveStrategy)
				.disableAutomaticRetries()
				.setDefaultRequestConfig(defaultRequestConfig)
                .setDefaultSocketConfig(defaultSocketConfig)
				.setConnectionManager(poolingClientConnectionManager)
				.setConnectionManagerShared(true)
				.build();
		return httpClient4;
	}

	/**
	 * Adds a default credentials provider, used to answer authentication challenges on every
	 * request made through this client.
	 */
	public CloseableHttpClient getHttpClient(CredentialsProvider credentialsProvider) { 
		
		ConnectionKeepAliveStrategy keepAliveStrategy = makeMWHttpKeepAliveStreategy();

		CloseableHttpClient httpClient4 = HttpClients.custom()
				.setKeepAliveStrategy(keepAliveStrategy)
				.setDefaultRequestConfig(defaultRequestConfig)
                .setDefaultSocketConfig(defaultSocketConfig)
				.setConnectionManager(poolingClientConnectionManager)
				.setDefaultCredentialsProvider(credentialsProvider)
				.setConnectionManagerShared(true)
				.build();
		return httpClient4;
	}

	public CloseableHttpClient getHttpClient(CredentialsProvider credentialsProvider, boolean sendRetry) { 
		
		ConnectionKeepAliveStrategy keepAliveStrategy = makeMWHttpKeepAliveStreategy();

		
		// With sendRetry false, automatic retries are disabled; with true, the builder's default
		// retry handler is kept.
		if(!sendRetry){
			CloseableHttpClient httpClient4 = HttpClients.custom()
					.setKeepAliveStrategy(keepAliveStrategy)
					.disableAutomaticRetries()
					.setDefaultRequestConfig(defaultRequestConfig)
	                .setDefaultSocketConfig(defaultSocketConfig)
					.setConnectionManager(poolingClientConnectionManager)
					.setDefaultCredentialsProvider(credentialsProvider)
					.setConnectionManagerShared(true)
					.build();
			return httpClient4;
		}else{
			CloseableHttpClient httpClient4 = HttpClients.custom()
					.setKeepAliveStrategy(keepAliveStrategy)
					.setDefaultRequestConfig(defaultRequestConfig)
	                .setDefaultSocketConfig(defaultSocketConfig)
					.setConnectionManager(poolingClientConnectionManager)
					.setDefaultCredentialsProvider(credentialsProvider)
					.setConnectionManagerShared(true)
					.build();
			return httpClient4;
		}
	}
	/*-----------------------getHttpClient End------------------*/

	/*-----------------------getHttpBuilder Start------------------*/
	public HttpClientBuilder getHttpClientBuilder() { 
		// Returns an unbuilt builder, preloaded with the shared pool and defaults, so callers can
		// add settings. The shared flag is not set here, so a client built from it unchanged shuts
		// the shared pool down when closed.
		ConnectionKeepAliveStrategy keepAliveStrategy = makeMWHttpKeepAliveStreategy();

		HttpClientBuilder clientBuilder = HttpClients.custom()
				.setKeepAliveStrategy(keepAliveStrategy)
				.setDefaultRequestConfig(defaultRequestConfig)
                .setDefaultSocketConfig(defaultSocketConfig)
				.setConnectionManager(poolingClientConnectionManager)
				;
		return clientBuilder;
	}
	/*-----------------------getHttpBuilder End------------------*/

    
    public RequestConfig getDefaultRequestConfig(){
    	return defaultRequestConfig;
    }
   
    public SocketConfig getDefaultSocketConfig(){
    	return defaultSocketConfig;
    }
	@Override
    public void stop() throws Exception {
		// The null check makes a second stop skip this block, since the manager is set to null at
		// its end.
		if(poolingClientConnectionManager != null) {
			try {
				httpClient.close();
			} catch(Exception e) {
				e.printStackTrace();
			}
			// Shutting the manager down closes every connection it still pools.
			poolingClientConnectionManager.shutdown();
			poolingClientConnectionManager = null;
		}
		// Stopping the thread and unregistering from JMX share one try, so a failure in either is
		// logged at severe level rather than thrown.
		try{
	    	idleCheckThread.shutdown();
			if(objName !=null){
				Log.warn(getLogger(), getClass(), "Jmx Unregisted. httpClientPoolManager  ");
	    		JmxUtility.unregisterMBean(objName);
	    	}
	    }catch(Exception e){
			Log.severe(getLogger(), "\n **** HTTPClientPoolDriver Shutdown Error !!!\n", e);
		}
	}
	
	/**
	 * Runs until shutdown is called, waking every 3 seconds. On each pass it closes connections
	 * past their time-to-live or keep-alive expiry, then those idle longer than the cutoff. An
	 * exception during one pass is logged and the loop continues.
	 */
	private static class IdleConnectionMonitorThread extends Thread{
		private final PoolingHttpClientConnectionManager connMgr;
        /**
         * Volatile so that the flag set by shutdown on another thread is seen by the loop.
         */
        private volatile boolean shutdown;
        /**
         * Replaced by the constructor argument only when that value is positive, so zero or a
         * negative value keeps 10000 ms.
         */
        private long closeIdleTimeoutMilles =10000;
        public IdleConnectionMonitorThread(PoolingHttpClientConnectionManager connMgr, long idleConnectionTimeout) {
            super();
            this.connMgr = connMgr;
            if(idleConnectionTimeout>0)
            	closeIdleTimeoutMilles =idleConnectionTimeout;
        }
        @Override
        public void run() {
            	try {
					 while (!shutdown) {
					     // wait needs this object's monitor; shutdown takes the same monitor so
					     // that notifyAll ends the wait early instead of after the full 3 seconds.
					     synchronized (this) {
					         try {
					             wait(3000); //3sec마다 idle한 Connection을 close한다.
					             if (connMgr != null) {
					                 connMgr.closeExpiredConnections();
					                 connMgr.closeIdleConnections(closeIdleTimeoutMilles, TimeUnit.MILLISECONDS);
					              }
					          } catch (Exception ex) {
						          Log.severe(logger, "[HttpPoolManager-IdleConnectionMonitorThread] idle connection close error ",ex);
					         }
					     }
					 }
				}catch(Exception e){
					//exit idleCheckThread
				}
        }
        public void shutdown() {
            this.shutdown = true;
	         synchronized (this) {
	             notifyAll();
	         }
	         logger.warning("[HttpPoolManager-IdleConnectionMonitorThread] shut down");
        }
    }

	/**
	 * Checks hostnames by exact, case-sensitive string comparison, so Host.example does not match
	 * host.example. The session variant compares against the peer host; the socket variant
	 * compares against the socket's resolved host name and throws an IOException naming both hosts
	 * on a mismatch.
	 */
	class MWHostnameVerifier implements X509HostnameVerifier {
		public boolean verify(String host, SSLSession session) {
			String sslHost = session.getPeerHost();
			if(host.equals(sslHost)) { return true; }
			return false;
		}

		public void verify(String host, SSLSocket ssl) throws IOException {
			String sslHost = ssl.getInetAddress().getHostName();
			if(host.equals(sslHost)) { return; }
			throw new IOException("hostname in certificate didn't match: " + host + " != " + sslHost);
		}

		public void verify(String host, X509Certificate cert) throws SSLException {
		}

		public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
		}
	}
    
	/**
	 * Returns null before start and after stop.
	 */
	public PoolingHttpClientConnectionManager getHttpPoolManager() {
		return poolingClientConnectionManager;
	}
 



}
