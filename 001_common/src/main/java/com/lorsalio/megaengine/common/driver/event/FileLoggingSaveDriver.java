/*
 * Drains event backup files left under a per-node directory into the database. start() prepares
 * the directory tree, looks up the EventPersistantDriver and a worker pool, then launches a single
 * watcher thread. On each interval the watcher walks the tree, directories first and then by name.
 * Each regular file is deserialized into a monitor event and saved, on a pool worker when a pool
 * exists, and it is deleted only after a successful save. inProgressFiles is shared by the watcher
 * and the workers and keeps a file from being submitted twice while its save runs. Emptied date
 * directories are pruned, except today's.
 */
package com.lorsalio.megaengine.common.driver.event;

import com.lorsalio.megaengine.common.driver.AbstractDriver;
import com.lorsalio.megaengine.common.driver.DriverBase;
import com.lorsalio.megaengine.common.monitor.IFMonitorEvent;
import com.lorsalio.megaengine.common.monitor.IFMonitorEventMsg;
import com.lorsalio.megaengine.util.bytes.ByteUtils;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.executors.ThreadPool;
import com.lorsalio.megaengine.util.executors.ThreadPoolExecutorManager;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.core.Mobicware;
import com.mobicware.core.xom.builder.XOMBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.CompositeFileComparator;
import org.apache.commons.io.comparator.DirectoryFileComparator;
import org.apache.commons.io.comparator.NameFileComparator;

/**
 * 이벤트 데이터를 파일에  보관하는 Driver
 * 
 * - properties
 *  - failLoggingPath( String ) 보관할 파일 경로
 *  - attachSaveDateFormat( String ) 파일경로 밑에 디렉토리 구분날자 형식. DateUtil.getDateFormat 로 작성
 */
public class FileLoggingSaveDriver extends AbstractDriver {
	Logger logger = LoggerFactory.getLogger(FileLoggingSaveDriver.class);
	
	/**
	 * Set in start() from the driver registered as EventPersistantDriver, and the cast there fails
	 * if that driver is not an EventPersistant2FileSave. Every backup-file save goes through it.
	 */
	EventPersistant2FileSave kyoboEventPersistant = null;
	
	/**
	 * Root of the scan: failLoggingPath plus the node name. It stays null when either property is
	 * missing.
	 */
	protected File saveAttachPathFile;
	/**
	 * Holds the date pattern itself, not a formatted date, so today's directory name can be worked
	 * out again on every pass.
	 */
	protected String saveDateFormat;
	
	protected String threadPoolName = "FileLogSaveThreadPool";
	protected ThreadPool threadPool;
	protected ExecutorService logFilePoolingSchExecSvc = null;
	/**
	 * Files handed to a pool worker and not yet finished. add() returning false is what skips a
	 * duplicate submit, and the worker removes its file in finally.
	 */
	protected final Set<File> inProgressFiles = Collections.synchronizedSet(new HashSet<File>());
	
	/**
	 * Orders directories before files and then by name, so subdirectories are walked before the
	 * files that sit beside them.
	 */
	CompositeFileComparator comparator = new CompositeFileComparator(
			new Comparator[] { DirectoryFileComparator.DIRECTORY_COMPARATOR,
					NameFileComparator.NAME_COMPARATOR });

	@Override
	public void start() throws Exception {
		String _saveAttachPath = (String) getProperty("failLoggingPath");
		String _attachSaveDateFormat = (String) getProperty("attachSaveDateFormat");
		
		// Both properties are needed. Otherwise no directories are made and the scan root stays
		// null.
		if(StringUtil.isNotEmpty(_saveAttachPath) && StringUtil.isNotEmpty(_attachSaveDateFormat)){
			File _saveAttachPathFile = new File(_saveAttachPath + File.separator + MegawareConstant.getNode());
			if(!_saveAttachPathFile.exists()){
				_saveAttachPathFile.mkdirs();
			}
			
			// This local shadows the field. It is the pattern rendered by DateUtil.getDateFormat,
			// and it is used only to create today's subdirectory under the node directory.
			String saveDateFormat = DateUtil.getDateFormat(_attachSaveDateFormat);
			File childDir = new File(_saveAttachPathFile, saveDateFormat);
			if(!childDir.exists()){
				childDir.mkdirs();
			}
		
			this.saveAttachPathFile = _saveAttachPathFile;
			this.saveDateFormat = _attachSaveDateFormat;

			// Published so other components can locate the same directory and date pattern.
			MegawareConstant.setValue("saveAttachPath", _saveAttachPathFile.getAbsolutePath());
			MegawareConstant.setValue("attachSaveDateFormat", _attachSaveDateFormat);
		}
		
		kyoboEventPersistant = (EventPersistant2FileSave)DriverBase.getInstance().getDriver("EventPersistantDriver");
		
		// The pool id becomes the name property plus "ThreadPool". Without a ThreadPool properties
		// entry no pool is made, and the watcher then skips every pass.
		createThreadPoolExcutor(getPropertyAsString("name") + "ThreadPool", (Properties) getPropertiesMap().get("ThreadPool"));
		
		// A single named thread runs the watcher loop for the life of the driver.
		this.logFilePoolingSchExecSvc = Executors.newSingleThreadExecutor(new ThreadFactory() {
			public Thread newThread(Runnable runnable) {
				return new Thread(runnable, "FileLogging-Watcher");
			}
		});
		
		// retryLogDelayTimes is in seconds and the watcher multiplies it by 1000, so the default
		// 30 gives a 30000 ms pause between passes.
		this.logFilePoolingSchExecSvc.execute(new FileLoggingWather(getPropertyAsInt("retryLogDelayTimes", 30)));
		
		if(getLogger().isLoggable(Level.INFO))
			getLogger().info("[FileLoggingSave-TimerThread] init Success ");
	}

	@Override
	public void stop() throws Exception {
		// Shuts the pool down by the id recorded in createThreadPoolExcutor, not by the field's
		// initial default name.
		if(threadPool != null){
			ThreadPoolExecutorManager.getInstance().shutdownThreadPool(threadPoolName);
		}
		
		threadPool = null;

		if(logFilePoolingSchExecSvc != null){
			// shutdownNow interrupts the watcher's sleep, which ends its loop.
			logFilePoolingSchExecSvc.shutdownNow();
		}
		// Saves dropped with the pool are submitted again after a restart.
		inProgressFiles.clear();
	}

	/**
	 * monitorEvent, monitorEventMsg QName 에 IFMonitorEvent 클래스 정보를 다시 등록한다.
	 */
	public void reInitQName4MonitorEvent(){
		// Both QNames use the Mobicware namespace URI, and each one is mapped to the class name
		// XOMBuilder should build for it.
		QName monitorEventQName =  new QName(Mobicware.getNamespaceURI(), "monitorEvent");
		XOMBuilder.addClassInfo(monitorEventQName,IFMonitorEvent.class.getName());
		
		QName monitorEventMsgQName =  new QName(Mobicware.getNamespaceURI(), "monitorEventMsg");
		XOMBuilder.addClassInfo(monitorEventMsgQName, IFMonitorEventMsg.class.getName());
	}
	
    /**
     * Recursive scan of one directory. Because of the sort, files in nested directories are
     * handled before the files at this level. isRootPath keeps the scan root itself from being
     * deleted.
     */
    protected void doPolling4LogFile(final File logPath, boolean isRootPath) {
    	File[] logFiles = logPath.listFiles();
		if(logFiles != null && logFiles.length > 0){
			
			comparator.sort(logFiles);
			
			for(final File file:logFiles){
				if(file.isDirectory()){
					doPolling4LogFile(file, false);
				}else{
					if(file.isFile() && !file.isHidden()){
						HashMap<String, Object> fileLockInfoMap=null;
						
						try{
							// With a pool, the watcher blocks here until a worker is free, so
							// submits are held back while all threads are busy.
							if(threadPool != null ){
								isAvaiablePool();
								
								// The count can change after the wait. If the pool is full again,
								// the file is left for the next pass. A file still being saved is not submitted again.
								if(threadPool.getActiveCount() < threadPool.getMaximumPoolSize() && threadPool != null && inProgressFiles.add(file) ){
									try{
										threadPool.execute(new FileLog2DBExectutor(file, fileLockInfoMap));
									}catch(RuntimeException e){
										inProgressFiles.remove(file);
										throw e;
									}
								}
							}else{
								if (logger.isLoggable(Level.FINE)) logger.fine("[FileLog2DBSave] LogFile [" + file.getAbsolutePath() + "] Start... ");
								// Without a pool, the save runs on the calling thread itself.
								if(doSave4LogFile(file))
									FileUtils.deleteQuietly(file);
								
								if (logger.isLoggable(Level.FINE)) logger.fine("[FileLog2DBSave] LogFile [" + file.getAbsolutePath() + "] Save Success !!!");
							}
						}catch( Exception e){
							Log.severe(logger,  "[FileLogging2DB] FILE[" + file.getAbsolutePath()  + "] Notify Message." , e.getMessage() );
						}catch( Throwable t){
							Log.severe(logger,  "[FileLogging2DB] FILE[" + file.getAbsolutePath()  + "] Notify Message." , StringUtil.getErrorMessage(t));
						}
					}
				}
			}
		}
		
		// Listed again because the deletes above, or running workers, may have emptied the
		// directory since the first listing.
		File[] remainFiles = logPath.listFiles();
		
		// A non-root directory with no entries is removed unless its path equals today's
		// directory, which is still in use. For example, an emptied earlier day directory is
		// deleted while today's is kept.
		if(isRootPath == false && remainFiles.length == 0 && !logPath.getAbsolutePath().equals(saveAttachPathFile.getAbsolutePath() + File.separator + DateUtil.getDateFormat(saveDateFormat)  ) ){
			try{
				FileUtils.deleteDirectory(logPath);
			}catch(Exception e){
				Log.warn(logger, getClass(), "LogFilePath [" + logPath.getAbsolutePath() + "] DELETE is an Error cause.");
			}
		}
    }
	

    /**
     * Polls every 100 ms with no limit. An interrupted sleep ends the wait and returns false, with
     * the interrupt flag kept set.
     */
    protected boolean isAvaiablePool(){
    	boolean isOk = false;
    	
    	while(isOk == false){
    		if( threadPool.getActiveCount()  >= threadPool.getMaximumPoolSize() ){
    			try {
    				if(logger.isLoggable(Level.FINE)){
    					Log.fine(logger, getClass(), "FileLog2DBExectutor ThreadPool is Active[" + threadPool.getActiveCount() + "] Max[" + threadPool.getMaximumPoolSize() + "]" );
    				}
    				Thread.sleep(100);
    			} catch (Exception e) {
    				Thread.currentThread().interrupt();
    				return false;
    			}
    		}else{
    			isOk = true;
    		}
    	}
    	return isOk;
    }
    
	/**
	 * An empty file, which may still be being written, is only logged and left for the next pass.
	 */
	private boolean doSave4LogFile(File logfile) throws Exception {
		// Reads the whole file, whose bytes must be a serialized IFMonitorEvent. Otherwise
		// deserialization or the cast throws to the caller and the file is kept.
		byte[] eventLogBytes = FileUtils.readFileToByteArray(logfile);
		if(eventLogBytes != null && eventLogBytes.length >= 1 ) {
			IFMonitorEvent kyoboEvent = (IFMonitorEvent)ByteUtils.deserializeObject(eventLogBytes);
			// Marks the event as coming from a backup file before it is saved.
			kyoboEvent.setAttribute("alreadySaveFile", "yes");
			kyoboEventPersistant.jdbcSaveMonitorEvent(kyoboEvent);
			// Reached only after the save call returned without throwing. Callers delete the file
			// on true.
			return true;
		}else{
			Log.warn(logger, getClass(), "File [" + logfile.getAbsolutePath() + "] skipped. because file Size '0'.  " );
			return false;
		}
	}
	
    
	/**
	 * File LockCheck
	 */
	protected HashMap<String, Object> tryNgetLockFile(File file) throws FileNotFoundException {
		// A null argument is an error, while a missing file just yields null.
		if (file == null) {
			throw new FileNotFoundException("Send File Path not found error !!!");
		}

		HashMap<String, Object> fileInfoMap = null;
		RandomAccessFile randomAccessFile = null;
		FileChannel channel = null;
		FileLock fileLock = null;
		try {
			// Checked before opening because mode "rw" would create an empty file.
			if (!file.exists())
				return null;

			randomAccessFile = new RandomAccessFile(file, "rw");
			channel = randomAccessFile.getChannel();
			// Non-blocking exclusive lock over the whole range. It returns null when another
			// process holds a conflicting lock, and an overlapping lock already held in this JVM
			// throws, which the catch turns into null.
			fileLock = channel.tryLock(0L, Long.MAX_VALUE, false);			
			if(Log.isFinerEnabled(logger)) Log.fine(logger, getClass(), "File [" + file.getAbsolutePath() + "] tryLock Success.!!! " );
		} catch (Throwable e) {
			Log.warn(logger, getClass(), "File [" + file.getAbsolutePath() + "]  ["  + StringUtil.getStringStackTrace(e.getStackTrace())  + "]is an Error cause.");
			releaseFileChannel(randomAccessFile, channel);
			return null;
		}

		if (fileLock == null) {
			Log.warn(logger, getClass(), "File failed to lock  [" + file.getAbsolutePath() + "]. ");
			releaseFileChannel(randomAccessFile, channel);
			return null;
		}

		if (!fileLock.isValid()) {
			Log.warn(logger, getClass(), "File is not Valid [" + file.getAbsolutePath() + "]. ");
			releaseFileChannel(randomAccessFile, channel);
			return null;
		}

		if (fileLock.size() < 1) {
			Log.warn(logger, getClass(), "File Lock failed.  [" + file.getAbsolutePath() + "]. cause by FileSize is zero ");
			releaseFileChannel(randomAccessFile, channel);
			return null;
		}

		// On success the map owns the open file, channel and lock. The caller must pass it to
		// fileLockRelease to close them.
		fileInfoMap = new HashMap<String, Object>();
		fileInfoMap.put("file", file);
		// Length recorded at the moment the lock was taken.
		fileInfoMap.put("fileSize", file.length());
		fileInfoMap.put("lock", fileLock);
		fileInfoMap.put("channel", channel);
		fileInfoMap.put("randomAccessFile", randomAccessFile);

		return fileInfoMap;
	}
	
    /**
     * Closes the channel before the file, and closing the channel also drops any lock it holds.
     * Either argument may be null, and close errors are ignored.
     */
    protected void releaseFileChannel(RandomAccessFile randomAccessFile, FileChannel channel) {
    	if (channel != null)
    		try {
    			channel.close();
    		}catch (IOException e) {
    			// NEED NOT LOG...
	    	}
    	if (randomAccessFile != null)
	    	try {
	    		randomAccessFile.close();
	    	}catch (IOException e) {
	    		// NEED NOT LOG...
		}
    }
	
    protected void fileLockRelease(Map<String, Object> sendFileMap) {
		FileLock fileLock = (FileLock)sendFileMap.get("lock");
		// A map whose lock was already released returns here, so a second call does nothing.
		if (fileLock == null) return;		
		try {
			fileLock.release();
			sendFileMap.put("lock", null);
		}
		catch (IOException e) {
			// If release fails, the entry stays, but the channel and file are still closed below.
			e.printStackTrace();
		}
		
		FileChannel fileChannel = (FileChannel)sendFileMap.get("channel");
		RandomAccessFile raf = (RandomAccessFile)sendFileMap.get("randomAccessFile");
		
		releaseFileChannel(raf, fileChannel);
    }
	
	/**
	 * A pool is created only when both the id and the properties exist, and otherwise the field
	 * becomes null. The id is stored either way, so stop() targets the same name.
	 */
	protected void createThreadPoolExcutor(String threadPoolId,  Properties properties){
		ThreadPool threadPool = null;
		if(threadPoolId != null && properties != null){
			threadPool = ThreadPoolExecutorManager.getInstance().createThreadPool(threadPoolId, properties);
		}
		
		this.threadPoolName = threadPoolId;
		this.threadPool = threadPool;
	}
	
	/**
	 * Extends Thread but is run as a task by the pool, so getName() below is this object's own
	 * thread name, not the name of the worker running it.
	 */
	class FileLog2DBExectutor extends Thread{
		File execLogFile = null;
		
		public  FileLog2DBExectutor( File logFile,  HashMap<String, Object>fileLockInfoMap){
			this.execLogFile = logFile;
		}							
		
		@Override
		public void run() {
			try{
				if(logger.isLoggable(Level.FINE)) logger.fine("[" + this.getName() + "] LogFile [" + this.execLogFile.getName() + "] Start... ");
				// Deleted only when the event was saved. Otherwise the file remains for the
				// next pass.
				if(doSave4LogFile(execLogFile))
					FileUtils.deleteQuietly(execLogFile);
				if(logger.isLoggable(Level.FINE)) logger.fine("[" + this.getName() + "]  LogFile [" + this.execLogFile.getName() + "] Success" );
			}catch( Throwable th ){
				Log.severe(logger, "[" + this.getName() + "]  LogFile [" + this.execLogFile.getName() + "] Alert ", th);
			}finally{
				// Always removed, even after a failure, so the file can be submitted again on a
				// later pass.
				inProgressFiles.remove(execLogFile);
			}
		}
	}
	
	/**
	 * Runs until interrupted. A failure in one pass is logged, and the loop still sleeps and tries
	 * again.
	 */
	class FileLoggingWather extends Thread {
		int intervalTimes = 10000;
		public FileLoggingWather(int intervalTimes) {
			// Converts seconds to milliseconds, so the 10000 initial value above is always
			// replaced.
			this.intervalTimes = intervalTimes *1000;
		}
		
		public void run(){
			while(true){
				//Configuration 설정만큼 Sleep
				try{
					if(logger.isLoggable(Level.FINE)) logger.fine("[FileLogDirPooling] Wather Start... ");
					// A pass starts only when a pool exists and has a free thread. Otherwise this
					// round is skipped.
					if(threadPool != null && threadPool.getActiveCount() < threadPool.getMaximumPoolSize()){
						doPolling4LogFile(saveAttachPathFile, true);
					}
					if(logger.isLoggable(Level.FINE)) logger.fine("[FileLogDirPooling] Wather End... ");
				}catch( Throwable th ){
					Log.severe(logger, "[FileLogDirPooling] Wather Exception ", th);
				}
				
				try {
					// An interrupt (stop's shutdownNow) ends the watcher.
					Thread.sleep(intervalTimes);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
