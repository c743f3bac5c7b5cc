package com.lorsalio.megaengine.util.net;

import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.logging.Logger;

/**
 * This class uses for information of network.
 *
 */
public class NetUtil {
	/**
	 * Both addresses are computed on first call and cached for the life of the class.
	 */
	static String localHostAddress;
	static Logger logger = LoggerFactory.getLogger(NetUtil.class);
	static String localAddress;
	
	/**
	 * Get context local host address.(URL)
	 * 
	 * @return context local host address 
	 * @throws UnknownHostException
	 */
	public static String getHttpLocalHostAddress() throws UnknownHostException {
		if (localHostAddress == null){
			InetAddress inetAddress = InetAddress.getLocalHost();
			String hostName = inetAddress.getHostName();
			localHostAddress = "http://" + hostName;
		}
		return localHostAddress;
	}
	
	/**
	 * Get context local host address.(IP)
	 * 
	 * If can not get local address, return loop back address(127.0.0.1)
	 * 
	 * @return context local host address 
	 */
	public static String getLocalAddress(){
		if(localAddress == null){
			InetAddress inetAddress = null;
			try {
				inetAddress = InetAddress.getLocalHost();
				localAddress = inetAddress.getHostAddress();
			} catch (UnknownHostException e) {
				Log.warn(logger, NetUtil.class, "UnknownHostException. Try to getHostAddress.");
				// The loopback fallback is cached too, so later calls do not retry the lookup.
				localAddress = "127.0.0.1";
			}
		}
		return localAddress;
	}
	
	/**
	 * Get IP address of request URL.
	 * 
	 * @param remote Request URL
	 * @return IP address of URL
	 */
	public static String getRequestIPAddress(String remote) {
		// Returns null when the URI has no host, the input unchanged when it is not a valid URI,
		// and the text from getIPAddress when the host lookup fails.
		String host = null;
		String ip = null;
		
		try {
			URI uri = new URI(remote);
			host = uri.getHost();
			if(host == null) return ip;
			InetAddress address = InetAddress.getByName(host);
			ip = address.getHostAddress();
		} catch (URISyntaxException e) {
			if(Log.isFineEnabled(logger)) Log.fine(logger, NetUtil.class, "URISyntaxException. Remote URI : " + remote);
			return remote;
		} catch (UnknownHostException e) {
			if(Log.isFineEnabled(logger)) Log.fine(logger, NetUtil.class, "URISyntaxException.  Host : " + host);
			ip = getIPAddress(remote);
		}
		return ip;
	}

	/**
	 * Get IP from URL String.
	 * 
	 * @param remote URL String e.g. http://127.0.0.1:8080/abc.xml 
	 * @return String IP e.g. 127.0.0.1
	 */ 
	public static String getIPAddress(String remote){
		String ip = ""; //$NON-NLS-1$
		
		if(StringUtil.isEmpty(remote)) return remote;
		
		if (remote.indexOf("://") > 0){ //$NON-NLS-1$
			ip = remote.substring(remote.indexOf("://")+3); //$NON-NLS-1$
		} else {
			ip = remote;
		}
		if (ip.indexOf('/') > 0 ){
			ip = ip.substring(0, ip.indexOf("/")); //$NON-NLS-1$
		}
		// ip 와 port 분리
		if (ip.indexOf(':') > 0 ){
			ip = ip.substring(0, ip.indexOf(":")); //$NON-NLS-1$
		}
		return ip;
	}
	
	/**
	 * Get port from URL String.
	 * 
	 * @param url URL String e.g. http://127.0.0.1:8080/abc.xml 
	 * @return int Port e.g. 8080
	 */ 
	public static int getPort(String url) {
		String portStr = ""; //$NON-NLS-1$
		
		if(StringUtil.isEmpty(url)) return -1;
		
		if (url.indexOf("://") > 0){ //$NON-NLS-1$
			portStr = url.substring(url.indexOf("://")+3); //$NON-NLS-1$
		}
		if (portStr.indexOf(':') > 0 ){
			portStr = portStr.substring(portStr.indexOf(":")+1); //$NON-NLS-1$
		} else {
			portStr = ""; //$NON-NLS-1$
		}
		if (portStr.indexOf('/') > 0 ){
			portStr = portStr.substring(0, portStr.indexOf("/")); //$NON-NLS-1$
		}
		
		if(StringUtil.isNotEmpty(portStr)) {
			try {
				return Integer.parseInt(portStr);
			} catch (NumberFormatException e) {
				if(Log.isFineEnabled(logger)) Log.fine(logger, NetUtil.class, "NumberFormatException. Port : " + portStr); //$NON-NLS-1$
			}
		}
		
		return -1;
	}
	

	/**
	 * Checks URL string is valid URL or not.
	 * @param url URL URL String
	 * @return boolean result boolean (true : valid URL string, false : invalid)
	 */
	public static boolean isValidURL(String url) {
		try {
			// toURI adds URI syntax checks, so strings URL accepts may still fail here.
			new URL(url).toURI();
		} catch (MalformedURLException | URISyntaxException e1) {
			return false;
		}
		return true;
	}
}
