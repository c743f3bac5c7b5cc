/*
 * Validates an encoded license file against the running host before a subclass may start. The
 * constructor loads the license properties and, on any failure, prints a formatted error and ends
 * the JVM; a subclass then calls checkLicense with its requested module list and version.
 * checkLicense decodes KEY with SECURE_KEY into pipe-separated fields and hands one shared list to
 * the check methods, each removing its own fields from the front, so their call order must follow
 * the field order. Passing checks add lines to a log list printed as one banner; a failing check
 * throws MessageError, which checkLicense turns into an Error.
 */
package com.lorsalio.megaengine.framework.initialize;

import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.string.FormatUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Logger;

abstract class LicenseChecker
{
	/**
	 * Fixed bytes appended, as default-charset text, to the module list stored in the moduleType
	 * system property after a successful check.
	 */
	private static final byte[] suffix = { 44, 67, 117, 115, 116, 111, 109 };

	private String version;
	/**
	 * Shared by today() and parseDate, so both sides of every date comparison are whole days in
	 * yyyy.MM.dd form.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
	/**
	 * Maps OS-name fragments to host-id commands; only readHostId searches it.
	 */
	private final ResourceBundle hostIdCommands = ResourceBundle.getBundle("resources/host_id_command");
	private Properties licenseProperties;
	private String osName;
	private String licenseType;
	private String moduleTypes;
	private String buildId;
	private Logger logger;

	/**
	 * A null logger is replaced by one for the concrete class. Every MessageError raised while
	 * loading ends in formatError, a one-second pause and System.exit(-1), so no instance survives
	 * without licenseProperties.
	 */
	public LicenseChecker(Logger logger)
	{
		//	로거 설정
		this.logger	= (null == logger) ? LoggerFactory.getLogger(this.getClass()) : logger;

		//	라이센스 정보 초기화
		try
		{
			//	Host OS 이름을 저장
			this.osName = System.getProperty("os.name");
			// os.name is trimmed before the empty test and later upper-cased, so isWindows and
			// readHostId match against upper-case text.
			if(this.osName == null || (this.osName = this.osName.trim()).length() == 0)
			{
				String			errorCode;
				errorCode	= "[#LICENSE-ERR-08] Check if installed JDK or set OS environment variables.";
				throw new MessageError(errorCode);
			}
			this.osName = this.osName.toUpperCase();


			File 		file 			= null;
			FileInputStream	fileInputStream = null;

			try
			{
				String	filePath;
				String	homePath = MegawareConstant.getHome();

				filePath	= MegawareConstant.getLicense();

				//	라이센스 파일이 지정되지 않았으나 홈디렉토리가 지정되었다면 megaware.home 속성 아래의 license/license.dat 파일을 사용한다.
				if(filePath == null && homePath != null)
				{
					StringBuilder	builder	= new StringBuilder();

					builder
						.append(System.getProperty("megaware.home"))
						.append(File.separator)
						.append("license")
						.append(File.separator)
						.append("license.dat")
					;

					filePath	= builder.toString();
				}

				Log.config(this.logger, "", "Searching license file in " + filePath);
				// A null path arrives here when neither a license path nor a home directory is
				// set, giving ERR-05.
				if(filePath == null || filePath.trim().length() == 0)
				{
					String			errorCode;
					errorCode = "[#LICENSE-ERR-05]  LICENSE File is undefined.";
					throw new MessageError(errorCode);
				}

				file 			= new File(filePath);
				if(file.exists() == false)
				{
					String			errorCode;
					errorCode	= "[#LICENSE-ERR-06] License file not found.";
					throw new MessageError(errorCode);
				}

				fileInputStream = new FileInputStream(file);
				this.licenseProperties = new Properties();
				this.licenseProperties.load(fileInputStream);
			}
			catch(FileNotFoundException e)
			{
				// Raised when the file exists but cannot be opened, for example when the path is a
				// directory; reported as ERR-06 with its absolute path.
				StringBuilder	builder	= new StringBuilder();

				builder
					.append("[#LICENSE-ERR-06] License File not found error : ")
					.append(file.getAbsolutePath())
				;

				throw new MessageError(builder.toString());
			}
			catch(MessageError e)
			{
				// Rethrown as is so its specific code is not rewrapped as ERR-02 by the Throwable
				// catch below.
				throw e;
			}
			catch(Throwable e)
			{
				// Any other failure, such as an IOException from load, becomes ERR-02.
				StringBuilder	builder	= new StringBuilder();

				builder
					.append("[#LICENSE-ERR-02] License error : ")
					.append(e.getMessage())
				;

				throw new MessageError(builder.toString());
			}
			finally
			{
				// The stream is closed whether loading succeeded or not; a close failure is
				// ignored.
				if (null != fileInputStream)
				{
					try
					{
						fileInputStream.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		catch(MessageError e)
		{
			//	Error message
			this.formatError(e);
			// licenseType is still null during construction, so formatError has printed only the
			// error text; the pause comes before the JVM ends with status -1.
			try
			{
				//	Thread sleep
				Thread.sleep(1000L);
			}
			catch(InterruptedException e1)
			{
			}
			System.exit(-1);
		}
	}

	/**
	 * Stores moduleTypes and version first because checkProduct reads this.moduleTypes and
	 * productTitle puts version into messages. After the type field, Permanent needs 4 fields
	 * (product, modules, host, CPU count) and Demo needs 5 (product, modules, host, start date,
	 * end date); host is the host name on Windows and the host id elsewhere.
	 */
	protected final void checkLicense(String moduleTypes, String version)
	{
		try
		{
			this.moduleTypes	= moduleTypes;
			this.version		= version;

			try
			{
				String 		key 		= null;
				String 		secureKey	= null;
				String		decoded		= null;

				List<String>list		= null;
				List<String>logList 	= new ArrayList<String>();

				key			= this.getLicenseValue("KEY");
				secureKey	= this.getLicenseValue("SECURE_KEY");

				// A KEY that is not base 36 or a SECURE_KEY that is non-numeric or zero throws a
				// runtime exception, which the generic catch reports as ERR-02.
				decoded		= decodeValue(key, secureKey);
				list 		= splitToList(decoded, "|");

				// Removing the type first leaves the list starting at the product field that
				// checkProduct expects.
				String type = list.remove(0); //라이선스 타입
				if(type.equalsIgnoreCase("Permanent") == true)
				{
					this.licenseType = "Permanent";
					if(this.isWindows() == true)
					{
						// The size is tested before any check removes fields, so an extra or
						// missing field is rejected instead of shifting values into the wrong
						// check.
						if(list.size() != 4)
						{
							throw new MessageError("[#LICENSE-ERR-16] Invalid License File !!!");
						}

						this.checkProduct(list);
						this.checkHostName(list, logList);
						checkCpuCount(list, logList);
					}
					else
					{
						if(list.size() != 4)
						{
							throw new MessageError("[#LICENSE-ERR-16] Invalid License File !!!");
						}

						this.checkProduct(list);
						this.checkHostId(list, logList);
						checkCpuCount(list, logList);
					}
				}
				else if(type.equalsIgnoreCase("Demo") == true)
				{
					this.licenseType = "Demo";
					if(this.isWindows() == true)
					{
						if(list.size() != 5)
						{
							throw new MessageError("[#LICENSE-ERR-16] Invalid License File !!!");
						}

						this.checkProduct(list);
						this.checkHostName(list, logList);
						this.checkPeriod(list, logList);
					}
					else
					{
						if(list.size() != 5)
						{
							throw new MessageError("[#LICENSE-ERR-16] Invalid License File !!!");
						}

						this.checkProduct(list);
						this.checkHostId(list, logList);
						this.checkPeriod(list, logList);
					}
				}
				else
				{
					throw new MessageError("[#LICENSE-ERR-15] Invalid license type or invalid secure key");
				}

				// Reached only when all checks passed; the banner includes every line they added.
				this.logLicenseInfo(logList);

				StringBuilder	stringBuilder	= new StringBuilder();

				stringBuilder
					.append(this.moduleTypes)
					.append(new String(suffix))
				;

				// The stored value is the requested module list followed by the suffix bytes as
				// text.
				System.setProperty("moduleType", stringBuilder.toString());
			}
			catch(MessageError e)
			{
				// MessageError passes through unchanged and any other Exception becomes ERR-02;
				// the outer catch converts both into java.lang.Error, which callers need not
				// declare.
				throw e;
			}
			catch(Exception e)
			{
				String			errorCode;
				errorCode	= "[#LICENSE-ERR-02] License error : " + e.getMessage();
				throw new MessageError(errorCode);
			}
		}
		catch(MessageError e)
		{
			throw new Error(e.getLocalizedMessage());
		}
	}

	/**
	 * Only feeds the Build Id banner line, so it must be called before checkLicense for the id to
	 * appear.
	 */
	protected final void setBuildId(String buildId)
	{
		this.buildId = buildId;
	}

	/**
	 * Consumes two fields: the product, which must equal MFP ignoring case, and the licensed
	 * module list. Every requested module must appear in that list ignoring case; e.g. licensed
	 * "A, B" with requested "b" passes, while requested "B,C" fails on C with ERR-18.
	 */
	private void checkProduct(List<String> temp)
	{
		String product 	= null;  //라이센스 product Type
		String moduleTypes 	= null;  //라이센스 module Type

		product = (String)temp.remove(0);
		moduleTypes = (String)temp.remove(0);
		if(product.equalsIgnoreCase("MFP") != true)
		{
			String			errorCode;
			errorCode	= "[#LICENSE-ERR-17] Invalid product type : '" + product + "'";
			throw new MessageError(errorCode);
		}


		String[] originModule = splitTrimmed(moduleTypes, ",");
		// A list made only of commas yields no tokens and counts as unassigned.
		if(originModule.length == 0)
		{
			String			errorCode;
			errorCode	= "[#LICENSE-ERR-18] Invalid module type : Module types not assigned in license file";
			throw new MessageError(errorCode);
		}

		String[] requestModule = splitTrimmed(this.moduleTypes, ",");
		if (requestModule.length == 0)
		{
			String			errorCode;
			errorCode	= "[#LICENSE-ERR-18] Invalid module type : No licensed module type";
			throw new MessageError(errorCode);
		}

		for(int j = 0; j < requestModule.length; ++j)
		{
			boolean found = false;

			for(int i = 0; i < originModule.length; ++i)
			{
				if(requestModule[j].equalsIgnoreCase(originModule[i]))
				{
					found = true;
					break;
				}
			}

			if (!found)
			{
				StringBuilder	builder	= new StringBuilder();

				builder
					.append("[#LICENSE-ERR-18] Unlicensed module type: '")
					.append(requestModule[j])
					.append("'");

				throw new MessageError(builder.toString());
			}
		}

	}

	/**
	 * StringTokenizer skips empty fields between adjacent delimiters and each token is trimmed, so
	 * " a ,, b " gives [a, b]; a token of only blanks becomes an empty string.
	 */
	private static String[] splitTrimmed(String target, String delim)
	{
		StringTokenizer tokenizer = new StringTokenizer(target, delim);
		String[] result = new String[tokenizer.countTokens()];
		int i = 0;
		while (tokenizer.hasMoreTokens())
		{
			result[i++] = tokenizer.nextToken().trim();
		}
		return result;
	}
	
	/**
	 * Consumes the start and end date fields. A start three days after today gives 3 and ERR-22;
	 * an end equal to today gives 0 and still passes with REMAIN DAYS 0, while yesterday gives -1
	 * and ERR-23. An unparsable date surfaces as ERR-02.
	 */
	private void checkPeriod(List<String> temp, List<String> logList)
	{
		String sDueDate 	= null;  //라이센스 시작 날짜
		String eDueDate 	= null;  //라이센스 만료 날짜
		int restDays 		= 0;

		sDueDate = (String)temp.remove(0);
		eDueDate = (String)temp.remove(0);

		int sRestDays 	= 0;

		// Formatting the current date and parsing it back makes today count from midnight like the
		// license dates.
		String checkDate1 = today();

		sRestDays = daysBetween(checkDate1, sDueDate);
		if(sRestDays > 0)
		{
			StringBuilder	builder	= new StringBuilder();

			builder
				.append("[#LICENSE-ERR-22] ")
				.append(this.licenseType)
				.append(" license available period not started, remains ")
				.append(sRestDays)
				.append(" days : '")
				.append(sDueDate)
				.append("'")
			;

			throw new MessageError(builder.toString());
		}

		restDays = daysBetween(checkDate1, eDueDate);
		if(restDays < 0 )
		{
			StringBuilder	builder	= new StringBuilder();

			builder
				.append("[#LICENSE-ERR-23] ")
				.append(this.licenseType)
				.append(" license expired : '")
				.append(sDueDate)
				.append("~")
				.append(eDueDate)
				.append("'")
			;

			throw new MessageError(builder.toString());
		}

		logList.add("START DATE  : " + sDueDate);
		logList.add("END DATE    : " + eDueDate);
		logList.add("REMAIN DAYS : " + restDays);
	}


	/**
	 * Consumes the licensed CPU count; the count from CpuCounter must not exceed it. With 8
	 * detected and 4 licensed the message ends [8>4], while equal counts pass. A non-numeric field
	 * throws NumberFormatException, reported as ERR-02.
	 */
	private static void checkCpuCount(List<String> temp, List<String> logList)
	{
		String cpuCountStr 	= null;  //라이센스 CPU_COUNT
		int CpuCount 		= 0;  //라이센스 CPU_COUNT
		int newCpuCount2 	= 0;	//sysCpuCount

		newCpuCount2 = CpuCounter.getCpuCount();
		cpuCountStr = (String)temp.remove(0);
		CpuCount = Integer.parseInt(cpuCountStr);
		if(newCpuCount2 > CpuCount) {
			StringBuilder	builder	= new StringBuilder();

			builder
				.append("[#LICENSE-ERR-21] System cpu count exceeded, licensed cpu count is ")
				.append(CpuCount)
				.append(" : [")
				.append(newCpuCount2)
				.append(">")
				.append(CpuCount)
				.append("]")
			;

			throw new MessageError(builder.toString());
		}

		logList.add("SYSTEM CPU NO  : " + newCpuCount2);
		logList.add("LICENSED CPU NO  : " + CpuCount);
	}

	/**
	 * Consumes the host name field, used on Windows, and matches it ignoring case against the
	 * local host name.
	 */
	private void checkHostName(List<String> temp, List<String> logList)
	{
		String hostName 	= null;  //라이센스 호스트명
		String newHostName 	= null;  //Host 호스트명

		hostName = (String)temp.remove(0);
		newHostName = this.getHostName2();
		if(newHostName.equalsIgnoreCase(hostName) != true)
		{
			StringBuilder	builder	= new StringBuilder();

			builder
				.append("[#LICENSE-ERR-19] Invalid host name : '")
				.append(hostName)
				.append("'")
			;

			throw new MessageError(builder.toString());
		}
		else
		{
			logList.add("HOST NAME : " + newHostName);
		}
	}

	/**
	 * Consumes the host id field, used off Windows, and matches it ignoring case against the first
	 * line printed by the host-id command; a command that prints nothing yields null, which ends
	 * as ERR-02 through checkLicense.
	 */
	private void checkHostId(List<String> temp, List<String> logList)
	{
		String hostId 	= null;  //라이센스 호스트 아이디
		String newHostId 	= null;  //Host 호스트 아이디

		hostId 	= (String)temp.remove(0);
		newHostId 	= this.readHostId();
		if(newHostId.equalsIgnoreCase(hostId) != true)
		{
			StringBuilder	builder	= new StringBuilder();

			builder
				.append("[#LICENSE-ERR-20] Invalid host id : '")
				.append(hostId)
				.append("'")
			;

			throw new MessageError(builder.toString());
		}
		else
		{
			logList.add("HOST ID  : " + newHostId);
		}
	}

	//	36진수 값을 보안키로 나눈 뒤 각 바이트에서 1을 빼서 복원한다.
	private static String decodeValue(String value, String secureKey)
	{
		// KEY is parsed in base 36 and SECURE_KEY in base 10; toByteArray gives the big-endian
		// bytes of the quotient, and the adjusted bytes become default-charset text.
		// getLicenseValue already rejects blank values, so checkLicense never takes the empty
		// branch.
		if(value != null && value.length() != 0) {
			byte[] decodedBytes = (new BigInteger(value, 36)).divide(new BigInteger(secureKey)).toByteArray();
			byte[] result = new byte[decodedBytes.length];

			for(int i = 0; i < result.length; ++i) {
				result[i] = (byte)(decodedBytes[i] - 1);
			}

			return new String(result);
		} else 	{
			return "";
		}
	}

	private Date parseDate(String date) {
		try {
			return this.dateFormat.parse(date);
		} catch (Throwable t) {
			// sneakyThrow rethrows the ParseException unwrapped without a throws clause, so
			// checkLicense's Exception catch reports it as ERR-02.
			throw sneakyThrow(t);
		}
	}

	private String today() {
		return this.dateFormat.format(new Date());
	}

	private int daysBetween(String start, String end) {
		Date startDate = this.parseDate(start);
		Date endDate = this.parseDate(end);
		long diffMillis = endDate.getTime() - startDate.getTime();
		// Division by 86,400,000 ms per day truncates toward zero; a difference of 2.5 days gives
		// 2.
		return (int)(diffMillis / 86400000L);
	}

	private String getLicenseValue(String name)
	{
		String value = this.licenseProperties.getProperty(name);
		// Values are trimmed; a missing or blank entry fails with ERR-01 naming the key.
		if(value == null || (value = value.trim()).length() == 0)
		{
			StringBuilder	builder	= new StringBuilder();

			builder
				.append("[#LICENSE-ERR-01] ")
				.append(this.productTitle())
				.append(" license '")
				.append(name)
				.append("' not found.")
			;

			throw new MessageError(builder.toString());
		}

		return value;
	}

	private boolean isWindows(){
		// osName was upper-cased in the constructor, so this literal matches os.name in any case.
		return this.osName.indexOf("WINDOWS") >= 0;
	}

	private String readHostId()
	{
		String			command;
		Enumeration<String> keys;

		command = "hostid";
		// hostid is used when no key matches. Keys are trimmed and searched for in the upper-case
		// osName, so only upper-case key text can match, and the first match in the bundle's
		// enumeration order wins.
		for (keys = this.hostIdCommands.getKeys(); keys.hasMoreElements();)
		{
			String nextElement;

			nextElement = ((String)keys.nextElement()).trim();
			if (this.osName.indexOf(nextElement) >= 0)
			{
				command = this.hostIdCommands.getString(nextElement);
				break;
			}
		}

		try
		{
			Process			process = Runtime.getRuntime().exec(command);
			BufferedReader 	input 	= null;

			input = new BufferedReader(new InputStreamReader(process.getInputStream()));

			// Only the first output line is used as the host id.
			return input.readLine();
		}
		catch (Exception e)
		{
			throw new MessageError("[#LICENSE-ERR-02] License error : " + e.getMessage());
		}
	}

	private String getHostName2()
	{
		try
		{
			try
			{
				InetAddress		inetAddress;
				String			hostName;

				inetAddress	= InetAddress.getLocalHost();
				hostName	= inetAddress.getHostName();

				if (null == hostName || (hostName = hostName.trim()).length() == 0)
				{
					StringBuilder	builder	= new StringBuilder();

					builder
						.append("[#LICENSE-ERR-09] ")
						.append(this.osName)
						.append(" Hostname not found.")
					;

					throw new MessageError(builder.toString());
				}

				return hostName;
			}
			catch (UnknownHostException e)
			{
				// When the local name cannot be resolved, the text before the first colon of the
				// exception message serves as the host name.
				return splitTokens(e.getMessage(), ":")[0];
			}
		}
		catch(MessageError e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new MessageError("[#LICENSE-ERR-02] License error : " + e.getMessage());
		}
	}

	/**
	 * Tokens are not trimmed and empty fields are skipped, so a blank field between two '|' would
	 * shift every later field forward by one.
	 */
	private static List<String> splitToList(String value, String delim)
	{
		StringTokenizer st = new StringTokenizer(value, delim);
		List<String> list = new ArrayList<>();

		while (st.hasMoreTokens()) {
			list.add(st.nextToken());
		}

		return list;
	}

	private static String[] splitTokens(String target, String delim) {
		StringTokenizer st = new StringTokenizer(target, delim);
		String[] result = new String[st.countTokens()];

		int i = 0;
		while (st.hasMoreTokens()) {
			result[i++] = st.nextToken();
		}

		return result;
	}

	/**
	 * Builds the banner from the build id, license type and check lines in the order they were
	 * added, then OS, JVM with formatted max memory, java.home and file.encoding, plus
	 * defaultVariableBufferSize only when set; it is written at severe level through the stored
	 * logger.
	 */
	private void logLicenseInfo(List<String> logList)
	{
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder
			.append("\n ##################################################")
			.append("\n  [ ")
			.append(this.productTitle())
			.append(" LICENSE INFOMATION ]")
			.append("\n ##################################################")
			.append("\n  - Build Id : ")
			.append(this.buildId)
			.append("\n  - LICENSE TYPE : ")
			.append(this.licenseType)
		;

		int i;
		for(i = 0; i < logList.size(); ++i) {
			stringBuilder.append("\n  - ").append((String)logList.get(i));
		}

		stringBuilder
			.append("\n  - OS : ")
			.append(System.getProperty("os.name"))
			.append(" ")
			.append(System.getProperty("os.version"))
		;

		stringBuilder
			.append("\n  - JVM : ")
			.append(System.getProperty("java.vm.vendor"))
			.append(" ")
			.append(System.getProperty("java.vm.name"))
			.append(" ")
			.append(System.getProperty("java.vm.version"))
			.append(". Max Memory(")
			.append(FormatUtil.parseByteFormat(Runtime.getRuntime().maxMemory()))
			.append(")")
		;

		stringBuilder
			.append("\n  - JAVA_HOME : ")
			.append(System.getProperty("java.home"))
		;

		//file.encoding
		stringBuilder
		.append("\n  - FILE ENCODING : ")
		.append(System.getProperty("file.encoding"))
		;

		String temp = System.getProperty("defaultVariableBufferSize");
		if (StringUtil.isNotEmpty(temp)){
			temp = System.getProperty("defaultVariableBufferSize");
			stringBuilder
			.append("\n  - Default Variable Buffer Size : ")
			.append(temp);
		}

		stringBuilder
			.append("\n ##################################################");

		Log.severe(this.logger, "",stringBuilder.toString());
	}

	/**
	 * With a license type known, the banner adds the type and a can't-be-started line; otherwise,
	 * as in the constructor, only the message is shown. The text goes to Log.severe and standard
	 * error and is also returned.
	 */
	protected final String formatError(Throwable e) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("\n ##################################################")
				.append("\n  [ ")
				.append(this.productTitle())
				.append(" LICENSE ERROR ]")
				.append("\n ##################################################");
		if(this.licenseType != null) {
			stringBuilder
				.append("\n  - LICENSE TYPE : ")
				.append(this.licenseType);

			stringBuilder
				.append("\n  - ")
				.append(this.productTitle())
				.append(" can't be started...");
			stringBuilder.append("\n    --> ")
					.append(e.getLocalizedMessage());
			stringBuilder.append("\n ##################################################\n");
		} else {
			if(e instanceof MessageError) {
				stringBuilder.append("\n    --> ")
						.append(((MessageError)e).getMessage());
			} else {
				stringBuilder.append("\n    --> ")
						.append(e.getLocalizedMessage());
			}

			stringBuilder.append("\n ##################################################\n");
		}

		Log.severe(stringBuilder.toString());
		System.err.println(stringBuilder.toString());
		return stringBuilder.toString();
	}

	/**
	 * Until checkLicense sets version, titles carry no v suffix.
	 */
	private String productTitle() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("Megaware Smart Integration");
		if(this.version != null) {
			stringBuilder.append(" v").append(this.version);
		}

		return stringBuilder.toString();
	}

	/**
	 * T is inferred as RuntimeException at the call site, so a checked Throwable escapes without
	 * being declared; the method never returns normally, and its return type only lets callers
	 * write throw.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
