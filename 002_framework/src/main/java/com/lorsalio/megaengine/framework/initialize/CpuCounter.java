/*
 * Counts the host's CPU cores by running an OS-specific command through OsDetector and parsing its
 * standard output, falling back to the JVM's available processor count when nothing usable is
 * parsed. getCpuCount picks the command, logs it, runs it, then reads every output line with the
 * parser for the same OS branch; on Linux and other Unix names the result is cores per socket
 * times sockets.
 */
package com.lorsalio.megaengine.framework.initialize;

import com.lorsalio.megaengine.util.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class CpuCounter
{
	static int getCpuCount() {
		OsDetector os = new OsDetector();

		String command = "";
		// The first matching test wins, so Mac is tried before the others; an OS that matches none
		// leaves the command empty.
		if(os.isMac()){
			//Command for mac
			command = "sysctl -n machdep.cpu.core_count";

		}else if(os.isLinux()){
			//Command for Linux
			command = "lscpu";
		}else if(os.isAix()){
			//command for aix
			command = "lsdev -Cc processor  | grep proc | wc -l";
		}else if(os.isHpUx()){
			//Command for hp-ux
			command = "ioscan -fknC processor |grep processor |wc -l";
		}else if(os.isSolaris()){
			//command for solaris
			command = "kstat cpu_info | grep -w core_id | sort -u | wc -l";
		}else if(os.isUnix()){
			//command for unix
			command = "lscpu";
		}else if(os.isWindows()){
			//command for windows
			command = "cmd /C WMIC CPU Get /Format:List";
		}

		Log.get().getLogger().info(String.format(" OSNAME [%s] COMMAND [%s] " ,System.getProperty("os.name").toLowerCase() , command));

		Process processCpu = null;
		int numberOfCores = 0;
		int socketCount = 0;

		try {
			// Only the Mac command runs through /bin/sh -c; the rest go to exec(String), which
			// splits the command on whitespace.
			if(os.isMac()) {
				String[] cmd = {"/bin/sh", "-c" , command};
				processCpu = Runtime.getRuntime().exec(cmd);
			}else{
				processCpu = Runtime.getRuntime().exec(command);
			}

		} catch (IOException e) {
			Log.severe( " ***************** CPU CORE CHECK COMMAND EXECUTE ERROR ************\n" + e.getMessage());
		}

		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(processCpu.getInputStream()));
		String line;

		try {
			while ((line = bufferedReader.readLine()) != null) {
				if (os.isMac()) {
					// Each line replaces the previous value, and an empty line gives 0.
					numberOfCores = line.length() > 0 ? Integer.parseInt(line) : 0;

				} else if (os.isLinux() || os.isUnix()) {  //소켓당 코어 수와 소켓 수를 읽는다
					//Core(s) per socket:  4
					// Socket(s):           1
					if (line.contains("Core(s) per socket:")) {
						// The count is the last whitespace-separated token, e.g. "Core(s) per
						// socket:  4" gives 4 and "Socket(s): 1" gives 1, for a result of 4.
						numberOfCores = Integer.parseInt(line.split("\\s+")[line.split("\\s+").length - 1]);
					}

					if (line.contains("Socket(s):")) {
						socketCount = Integer.parseInt(line.split("\\s+")[line.split("\\s+").length - 1]);
					}

				} else if (os.isAix() || os.isSolaris()) {
					numberOfCores = Integer.parseInt(line);
				} else if (os.isHpUx()) {
					numberOfCores = Integer.parseInt(line);
				} else if (os.isWindows()) {
					// Splitting "NumberOfCores=4" on '=' gives 4; each matching line replaces the
					// earlier value.
					if (line.contains("NumberOfCores")) {
						// NumberOfCores=1  형식 : Windows CPU 확인
						numberOfCores = Integer.parseInt(line.split("=")[1]);
					}
				}
			}
		} catch (IOException e) {
			Log.severe( " ***************** CPU CORE CHECK ERROR ************\n" + e.getMessage());
		}

		if (os.isLinux() || os.isUnix()) {
			Log.get().getLogger().info(String.format("NumberOfCores [%d] Sockets [%d] " ,numberOfCores , socketCount));
			// If either line was missing, one factor stays 0 and the product is 0, so the JVM's
			// processor count is returned instead.
			if (numberOfCores * socketCount <= 0) {
				numberOfCores = Runtime.getRuntime().availableProcessors();
				return numberOfCores;
			}
			return numberOfCores * socketCount;
		}

		Log.get().getLogger().info(String.format("NumberOfCores [%d] " ,numberOfCores));
		// Other systems fall back the same way when parsing left 0.
		if(numberOfCores <= 0)
			return Runtime.getRuntime().availableProcessors();

		return numberOfCores;
	}

}
