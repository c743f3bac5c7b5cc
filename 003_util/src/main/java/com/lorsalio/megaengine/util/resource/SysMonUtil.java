/*
 * Reads JVM and OS metrics through the platform management beans: start time, uptime, processor
 * counts, the process id taken from the runtime name, process CPU load, and deadlocked threads. A
 * static block runs once at class load. It records whether thread CPU time is supported, skips the
 * com.sun OS bean on AIX, and reads a processor cap from MegawareConstant with a default of 8.
 */
package com.lorsalio.megaengine.util.resource;

import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.log.Log;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

public class SysMonUtil {
	
	private static int nCPUs = ManagementFactory.getOperatingSystemMXBean().getAvailableProcessors();
	private static final ThreadMXBean mxBean = ManagementFactory.getThreadMXBean();
        private static final RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        private static OperatingSystemMXBean osMBean = null;
	private static boolean isIbmJdk = false;
	private static final int maxProcessCnt;
	private static boolean isCpuTimeSuppoted = true;
 
	static {
		
		// When thread CPU time is unsupported, getCpuUsage returns 0 without reading the OS bean.
		if(!mxBean.isCurrentThreadCpuTimeSupported()) {
			Log.warn(null, SysMonUtil.class.getName(), "These Java virtual machines are not supported cpu monitoring.");
			isCpuTimeSuppoted = false;
		}		
         final String osname = System.getProperty("os.name");
		// The osname test is a substring match, so any os.name containing "AIX" skips the cast to
		// the com.sun bean.
		if(osname.indexOf("AIX") > -1) {
			isIbmJdk = true;
		}else {
			osMBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		}

		maxProcessCnt = MegawareConstant.getIntValue("MaxProcessorCnt", 8);		 
	}
	
	public static long getJvmStartTime() {
		return runtime.getStartTime();
	}
	
	public static long getJvmUptime() {
		return runtime.getUptime();
	}
	
	public static int getnCPUs() {
		return nCPUs;
	}
	
	
	public static int getProcessorCnt() {
		int processCnt = Runtime.getRuntime().availableProcessors();
		// Caps the count: with 16 available processors and the default cap of 8, this returns 8.
		if(processCnt > maxProcessCnt) processCnt = maxProcessCnt;
		return processCnt;
	}
        
        public static int getProcessorId() {
            int pid = 0;
            try{
                // Takes the text before the first "@" of the runtime name. On HotSpot that name is
                // commonly pid@host. Text that is not a number gives 0.
                pid = Integer.valueOf(SysMonUtil.getJvmName().split("@")[0]);
            }catch(Exception e){
                pid = 0;
            }
            return pid;
        }
	
	public static double getCpuUsage( )  {     
	     double cpuValue = 0d;   
             if(!isCpuTimeSuppoted) {
                 return cpuValue;
             }
		// osMBean is not set on AIX
		if(osMBean != null) {
		     // Returns the process's share of all CPUs as 0.0 to 1.0, or a negative value when it
		     // is not available.
		     cpuValue = osMBean.getProcessCpuLoad();
		}

	     return cpuValue;      
	}
	
	public static String getJvmName() {
		return runtime.getName();
	}
 
	public static ThreadInfo[] findDeadlockedThreads() { 
            long[] ids = mxBean.findDeadlockedThreads();
            // Returns null, not an empty array, when no thread is deadlocked.
            if (ids != null && ids.length > 0) {
                return mxBean.getThreadInfo(ids) ;
            }
            return null;
	}

}
