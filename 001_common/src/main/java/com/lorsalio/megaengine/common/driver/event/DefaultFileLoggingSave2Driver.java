/*
 * Moves serialized IFMonitorEvent files from the fail-logging directory tree into the
 * INSTANCE_EVENT, instance_attach_msg and BIZ_OPEN_HISTORY tables. start resolves the data source
 * and directories, then launches two single-thread loops. The polling loop batches an insert for
 * each event with status 's' and an update for every other event, commits every addBatchCount
 * files and deletes the committed files. The retry loop replays files from the "retry"
 * subdirectory one statement at a time. During a polling pass, an SQL failure whose vendor code
 * appears in MegawareConstant's PK error map moves the failed chunk's files into that retry
 * directory. Both loops share dataSourceName, isSort, saveAttachPathFile, saveDateFormat and
 * retryAttachPathFile, which start sets before it launches them.
 */
package com.lorsalio.megaengine.common.driver.event;

import com.lorsalio.megaengine.common.driver.dbcp.DataSourceRegistry;
import com.lorsalio.megaengine.common.interfaceMeta.InterfaceMeta;
import com.lorsalio.megaengine.common.interfaceMeta.InterfaceMetaObserver;
import com.lorsalio.megaengine.common.monitor.IFMonitorEvent;
import com.lorsalio.megaengine.common.monitor.IFMonitorEventMsg;
import com.lorsalio.megaengine.util.bytes.ByteUtils;
import com.lorsalio.megaengine.util.cipher.rc4.StreamEnc;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.db.DBUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.jdbc.OraclePreparedStatement;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.lang3.math.NumberUtils;

public class DefaultFileLoggingSave2Driver extends FileLoggingSaveDriver {

	Logger logger = LoggerFactory.getLogger(DefaultFileLoggingSave2Driver.class);

	/**
	 * 인터페이스 이력 관리
	 */
	protected static final String instanceInsertSql = "INSERT INTO INSTANCE_EVENT (" + 
           		"PRCS_DATE, ID, NODE, SERVICEGROUP, TYPE, SUBTYPE, STATUS, REMOTE, SERVICE, RELATED, " +
           		" IN_MSG, OUT_MSG, ENDPOINT, START_DATE, END_DATE, GID " +
           		" , IF_ID, IF_TYPE, REQ_ORG_CD, REQ_SYS_CD, RES_ORG_CD, RES_SYS_CD, AP_GUID, AP_SVC_ID, AP_STD_SND_KEY, AP_TRNS_MTV_CD, BATCH_CALL_TYPE, PRCS_CNT " +
           		", AP_RSLT_MSG_CD ,PRCS_RSLT_MSG_CD ,PRCS_RSLT_ERR_MSG " +
           		"  ) VALUES ("
           		+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
           		+ "?, ?, ?, ?, ?, ?"
           		+ "  , ?, ?, ?, ?, ?, ?, ?, ?, ?, ? "
           		+ ",? ,? ,?, ?, ? "
           		+ ")";
	
	/**
	 * Update SQL
	 */
	protected static final String instanceUpdateSql = "UPDATE INSTANCE_EVENT SET STATUS = ?, REMOTE = ?, SERVICE = ?, OUT_MSG=?, PRCS_CNT=?, AP_RSLT_MSG_CD=?, PRCS_RSLT_MSG_CD=?, PRCS_RSLT_ERR_MSG=?, END_DATE = ?  "
       			 +  "WHERE PRCS_DATE=? AND ID = ? AND NODE=? AND TYPE=? ";

	/**
	 * 서비스 오픈 실적 SQL
	 */
	protected static final String bizOpenHisInsertSql = "INSERT INTO BIZ_OPEN_HISTORY (PRCS_DATE, PRCS_TIME, IF_ID, ID, NODE, REQ_ORG_CD, REQ_SYS_CD, RES_ORG_CD, RES_SYS_CD, STATUS, MSG) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
	
	/**
	 * Name looked up in DataSourceRegistry; start falls back to MegaEngineDS when the dataSource
	 * property is absent, and it throws if the registry has no such name.
	 */
	String dataSourceName = null;
	/**
	 * Number of files per JDBC batch and per commit. It must be positive because the polling loop
	 * computes index % addBatchCount. Ten times this value caps the files gathered per pass, so
	 * 100 gives at most 1000.
	 */
	int addBatchCount = 100;
	/**
	 * When true, file arrays are ordered with the inherited comparator before they are processed,
	 * so events are read in that order.
	 */
	boolean isSort = true;
	/**
	 * The "retry" directory inside saveAttachPathFile. LogFileFilter keeps polling out of it, and
	 * the retry loop reads only the files directly inside it. It stays null unless start receives
	 * both path properties.
	 */
	File retryAttachPathFile = null;


	/**
	 * Runs FileLogRetryWathcer; stop calls shutdownNow on it, which interrupts the loop so it
	 * returns from its sleep.
	 */
	protected ExecutorService logFileRetrySchExecSvc = null;
	
	@Override
	public void start() throws Exception {

		// A missing data source stops start before any thread is launched, so neither loop ever
		// runs against an unknown name.
		dataSourceName = getProperty("dataSource") == null ? "MegaEngineDS" : getPropertyAsString("dataSource");
		if (!DataSourceRegistry.getInstance().isExist(dataSourceName)) {
			Log.severe("DataSource [" + dataSourceName + "] is not Found Error ");
			throw new IllegalArgumentException("DataSource [" + dataSourceName + "] is not Found Error ");
		}
		addBatchCount = getPropertyAsInt("addBatchCount", 100);
		isSort = (getProperty("isSort") == null ? true : getPropertyAsBoolean("isSort"));

		String _saveAttachPath = (String) this.getProperty("failLoggingPath");
		String _attachSaveDateFormat = (String) this.getProperty("attachSaveDateFormat");

		// Directories are prepared only when both failLoggingPath and attachSaveDateFormat are
		// non-empty. Otherwise saveAttachPathFile and saveDateFormat keep whatever the superclass
		// holds, and no retry directory is created.
		if (StringUtil.isNotEmpty(_saveAttachPath) && StringUtil.isNotEmpty(_attachSaveDateFormat)) {
			File _saveAttachPathFile = new File(_saveAttachPath);
			if (!_saveAttachPathFile.exists()) {
				_saveAttachPathFile.mkdirs();
			}

			// The child folder is named by DateUtil.getDateFormat of the configured pattern.
			// doPolling4LogFile and getFileList rebuild the same name and refuse to delete that
			// folder even when it is empty.
			String saveDateFormat = DateUtil.getDateFormat(_attachSaveDateFormat);
			File childDir = new File(_saveAttachPathFile, saveDateFormat);
			if (!childDir.exists()) {
				childDir.mkdirs();
			}
			this.saveAttachPathFile = _saveAttachPathFile;
			this.saveDateFormat = _attachSaveDateFormat;
			
			// The retry folder sits inside the polled root, which is why LogFileFilter has to
			// exclude it by absolute path.
			this.retryAttachPathFile = new File(saveAttachPathFile, "retry");
			if (!this.retryAttachPathFile.exists()) {
				this.retryAttachPathFile.mkdirs();
			}

			// Attch File을 실제 저장한 절대 저장 경로및 패턴을 저장한다.
			MegawareConstant.setValue("saveAttachPath", _saveAttachPathFile.getAbsolutePath());
			MegawareConstant.setValue("attachSaveDateFormat", _attachSaveDateFormat);
		}

		boolean isAttachEncrypt = MegawareConstant.getBooleanValue("isAttachEncrypt", false);
		if (isAttachEncrypt) {
		}

		// Both loops sleep retryLogDelayTimes seconds between passes (default 10). Each runs on
		// its own named single thread, so a polling pass and a retry pass may overlap, but neither
		// kind can run twice at once.
		logFilePoolingSchExecSvc = Executors.newSingleThreadExecutor(new ThreadFactory() {
			public Thread newThread(Runnable runnable) {
				return new Thread(runnable,"LogFile2DB-Watcher");
			}
		});		
		logFilePoolingSchExecSvc.execute(new FileLoggingWather(getPropertyAsInt("retryLogDelayTimes",10)));


		logFileRetrySchExecSvc = Executors.newSingleThreadExecutor(new ThreadFactory() {
			public Thread newThread(Runnable runnable) {
				return new Thread(runnable,"LogFile2DB-RetryWatcher");
			}
		});
		logFileRetrySchExecSvc.execute(new FileLogRetryWathcer(getPropertyAsInt("retryLogDelayTimes",10)));
		
		if (getLogger().isLoggable(Level.INFO))
			getLogger().info("[FileLoggingSave-TimerThread] init Success ");

	}

	/**
	 * super.stop runs first. shutdownNow then interrupts the retry thread, and FileLogRetryWathcer
	 * returns when the interrupt reaches its sleep.
	 */
	public void stop() throws Exception {
		super.stop();
		if ( logFileRetrySchExecSvc != null)
			logFileRetrySchExecSvc.shutdownNow();
	}


	/**
	 * One polling pass. It gathers up to addBatchCount*10 files from the whole tree under logPath
	 * and binds each file into one of four batches on a single connection with autocommit off. It
	 * commits per chunk of addBatchCount files and deletes the committed files. Finally it removes
	 * logPath when it is a non-root directory left empty, unless it is the current dated folder.
	 */
	protected void doPolling4LogFile(File logPath, boolean isRootPath) {

		File logFiles[] = logPath.listFiles(new LogFileFilter());

		if (logFiles != null && logFiles.length > 0) {

			// This sort only orders the direct children used to decide whether there is work to
			// do; the list actually processed comes from getFileList, which sorts each directory
			// it walks.
			if (isSort) {
				comparator.sort(logFiles);
			}
			
			ArrayList<File> logFileList = new ArrayList<File>();
			// logFileList is walked by position, and removeFromCommitFile and moveRetryDir locate
			// a chunk's files by those same positions.
			getFileList(logFileList, logPath, true);
			
			Connection jdbcConn = null;
			
			PreparedStatement instanceEventPstmt = null;
			PreparedStatement updateEventPstmt = null;
			PreparedStatement attachEventPstmt = null;
			PreparedStatement bizopenEventPstmt = null;
			
			int index = 0;
			int sqlErrorCode ;
			try {
				if ( logFileList != null && logFileList.size() > 0 ) {
					jdbcConn = DataSourceRegistry.getInstance().getDSConnection(dataSourceName);
					if( jdbcConn == null) {
						throw new IllegalArgumentException("Connection is null.");
					}
					
					if ( jdbcConn.isClosed())
						throw new IllegalArgumentException("Already Connection is closed.");
					
					// With autocommit off, each chunk's four batches commit or roll back together;
					// the finally block turns autocommit back on before the connection is closed.
					jdbcConn.setAutoCommit(false);
					
					instanceEventPstmt = jdbcConn.prepareStatement(instanceInsertSql);
					updateEventPstmt = jdbcConn.prepareStatement(instanceUpdateSql);
					// The 11 placeholders here match the 11 values that insertAttachMessage binds,
					// in the same column order.
					attachEventPstmt = jdbcConn.prepareStatement("INSERT INTO instance_attach_msg (prcs_date, id, msg_id, gid, seq, created_date, type, charset, if_id, msg_len, content) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
					bizopenEventPstmt = jdbcConn.prepareStatement(bizOpenHisInsertSql);
					
					IFMonitorEvent monitorEvent = null;
					long startTime = System.currentTimeMillis();
					long elapsedTime = 0l;
					
					List<File> retryFileList = new ArrayList<File>();
					int[] result = null;
					
					for (File file : logFileList) {
						monitorEvent = getMonitorEvent4LogFile( file );
						if ( monitorEvent == null ) {
							// An empty or unreadable file is skipped: it adds nothing to the batch
							// but still counts in index, so the chunk windows stay in step with
							// logFileList, and it is left in place for the next poll.
							logFileList.set(index, null);
						}else if ( monitorEvent.getStatus() == 's' ) {
							// Status 's' marks a start event and becomes a new INSTANCE_EVENT row.
							// Any other status updates the row keyed by start day, ID, NODE and
							// TYPE, so an end event whose start row is absent updates nothing.
							setParam4InstanceEvent(instanceEventPstmt, monitorEvent);
							instanceEventPstmt.addBatch();
						}else if ( !setParam4InstanceEventUpdate(updateEventPstmt, monitorEvent) ) {
							// An end event whose update cannot be bound adds nothing and its file
							// stays in place, as an unreadable one does.
							logFileList.set(index, null);
							monitorEvent = null;
						}else {
							// Files are added in the same order as updateEventPstmt.addBatch
							// calls, so result[i] from executeBatch belongs to
							// retryFileList.get(i).
							retryFileList.add(file);
							updateEventPstmt.addBatch();
							
							// 서비스 OPEN 실적 관리 ( MAX 대상 인터페이스의 실적만 관리)
							if( monitorEvent.getType() == 's' && StringUtil.isNotEmpty( monitorEvent.getIfId() ) ) {
								// Only non-start events of type 's' are recorded here, and only
								// when they have a non-empty ifId whose interface meta has ifMaxYn
								// true. insertBizOpenHistory adds its own batch entry.
								InterfaceMeta ifMeta =  InterfaceMetaObserver.getInstance().getIFMeta(monitorEvent.getIfId());
								if( ifMeta != null && ifMeta.getMetaValueBoolean("ifMaxYn")) {
									insertBizOpenHistory(bizopenEventPstmt, monitorEvent);
								}
							}
						}
						
						// Attachments follow both inserted and updated events; an event nulled
						// above adds no attachment.
						if ( monitorEvent != null && monitorEvent.getPayload() != null ) {
							insertAttachMessage(attachEventPstmt, monitorEvent);
							attachEventPstmt.addBatch();
						}
						
						// index counts every file, skipped ones included, so it is always the
						// logFileList position just past the current file.
						index++;
						
						// With addBatchCount 100, the batches run and commit at index 100, 200 and
						// so on; any remainder is flushed after the loop.
						if ( index % addBatchCount == 0 ) {
							instanceEventPstmt.executeBatch();
							result = updateEventPstmt.executeBatch();
							
							// 업데이트 배치 실행후 배치의 처리 실패 건수를 확인한다.
							retryFileList = retryInstanceEventFile( retryFileList, result);
							
							attachEventPstmt.executeBatch();
							bizopenEventPstmt.executeBatch();
							
							instanceEventPstmt.clearBatch();
							attachEventPstmt.clearBatch();
							bizopenEventPstmt.clearBatch();
							
							try {
								// Only the commit is guarded here. A failure in any executeBatch
								// above leaves the loop for the outer catch and ends this pass.
								jdbcConn.commit();
							} catch( SQLException sqlEx ) 
							{
								dbRollBack( jdbcConn );
								sqlErrorCode = sqlEx.getErrorCode();
								
								//로그 파일 Retry 처리를 위해 에러 코드를 확인하고 돌아오는 에러코드만 
								//재시도 Directory를 이동시킨다. 
								if (MegawareConstant.getDbPkErrorMap().containsValue( sqlErrorCode )) {
									// The whole chunk has been rolled back, so its files go to the
									// retry directory and the pass continues with the next file.
									// Clearing retryFileList restarts the index alignment for the
									// next chunk.
									moveRetryDir( index, logPath, logFileList);
									if ( retryFileList!= null ) retryFileList.clear();
									continue;
								} else 
								{
									// Any other code reaches the outer SQLException handler, which
									// rolls back again and logs the error because that code is not
									// in the map.
									throw sqlEx;
								}
								
							}
							elapsedTime = System.currentTimeMillis() - startTime;
							if (logger.isLoggable(Level.INFO))
								logger.info("FileLogging2 Execute AddBatch index[" + index + "/" + logFileList.size() + "] Elapsed Times[" + elapsedTime + "]m/s");

							// 완료된 건수에서 재시도 파일을 제외한 나머지 파일을 삭제한다. 
							removeFromCommitFile(index, logFileList, retryFileList);
							
							// Timing restarts per chunk, so each log line reports one chunk's
							// duration.
							startTime = System.currentTimeMillis();
							if ( retryFileList!= null ) retryFileList.clear();
						}

					}
					
					// Flushes the last partial chunk. When the file count is an exact multiple of
					// addBatchCount, these batches are empty and the commit stores nothing new.
					instanceEventPstmt.executeBatch();
					
					// 업데이트 배치 실행후 배치의 처리 실패 건수를 확인한다.
					result = updateEventPstmt.executeBatch();
					retryFileList = retryInstanceEventFile( retryFileList, result);
					attachEventPstmt.executeBatch();
					bizopenEventPstmt.executeBatch();
					
					jdbcConn.commit();
					elapsedTime = System.currentTimeMillis() - startTime;
					// The removal below is skipped when index is a multiple of addBatchCount,
					// because that chunk was already removed inside the loop. With 250 files and
					// 100 per chunk, it removes positions 200 to 249.
					if (logger.isLoggable(Level.INFO))
						logger.info("FileLogging2 Execute AddBatch index[" + index + "/" + logFileList.size() + "] Elapsed Times[" + elapsedTime + "]m/s");
					
					//완료된 건수에서 재시도 파일을 제외한 나머지 파일을 삭제한다. 
					if ( index % addBatchCount != 0 )
						removeFromCommitFile(index, logFileList, retryFileList);
					if ( retryFileList!= null ) retryFileList.clear();
				}
				
			} catch (SQLException sqlEx) {
				// index still holds the position reached when the exception occurred, and
				// moveRetryDir computes its window from it. With addBatchCount 100, index 250
				// moves positions 100 to 249 and index 40 moves 0 to 39.
				dbRollBack( jdbcConn );
				sqlErrorCode = sqlEx.getErrorCode();
				
				//로그 파일 Retry 처리를 위해 에러 코드를 확인하고 돌아오는 에러코드만 
				//재시도 Directory를 이동시킨다. 
				if (MegawareConstant.getDbPkErrorMap().containsValue( sqlErrorCode )) {
					moveRetryDir( index, logPath, logFileList);
				} else 
				{
					Log.severe(logger, "[FileLogging2DB] FILE AddBatch Notify Message.",sqlEx.getMessage(), sqlEx );
				}
				
			} catch (Exception ex) {
				// Any other failure, including the IllegalArgumentException for a null or closed
				// connection, is rolled back and logged, and the files stay in place for the next
				// pass.
				dbRollBack( jdbcConn );
				Log.severe(logger, "[FileLogging2DB] FILE AddBatch Notify Message.",ex.getMessage(), ex );
			} finally {
				
				DBUtil.close( instanceEventPstmt);
				DBUtil.close( updateEventPstmt);
				DBUtil.close( attachEventPstmt);
				DBUtil.close( bizopenEventPstmt);
				
				dbSetAutoCommit( jdbcConn );
				DBUtil.close( jdbcConn);
			}
			
		}

		// This check runs after the batch work, so a directory this pass emptied can be removed;
		// the watcher passes the root with isRootPath true, which keeps the root.
		File remainFiles[] = logPath.listFiles();
		if (!isRootPath && remainFiles.length == 0 && !logPath.getAbsolutePath().equals(saveAttachPathFile.getAbsolutePath() + File.separator + DateUtil.getDateFormat(saveDateFormat))) {
			try {
				FileUtils.deleteDirectory(logPath);
			}catch(Exception e) {
				Log.warn(logger, getClass(), "LogFilePath [" + logPath.getAbsolutePath() + "] DELETE is an Error cause." );
			}
		}
	}


	/**
	 * 서비스 오픈 이력 관리 
	 * @param bizopenEventPstmt
	 * @param monitorEvent
	 * @throws SQLException
	 */
	protected void insertBizOpenHistory(PreparedStatement bizopenEventPstmt, IFMonitorEvent monitorEvent) throws SQLException {
		
		// Binds 11 values in BIZ_OPEN_HISTORY column order. PRCS_DATE and PRCS_TIME are the start
		// time formatted as yyyyMMdd and HHmmssSSS and parsed with NumberUtils.toLong, which
		// yields 0 for an unparsable string.
		bizopenEventPstmt.clearParameters();
		int idx =1;
		
		bizopenEventPstmt.setLong(idx++, NumberUtils.toLong( DateUtil.getDateFormat(monitorEvent.getStartedDate(), "yyyyMMdd")));
		bizopenEventPstmt.setLong(idx++, NumberUtils.toLong( DateUtil.getDateFormat(monitorEvent.getStartedDate(), "HHmmssSSS")));
		bizopenEventPstmt.setString(idx++, monitorEvent.getIfId());
		bizopenEventPstmt.setString(idx++, monitorEvent.getId());
		bizopenEventPstmt.setString(idx++, monitorEvent.getNode());
		bizopenEventPstmt.setString(idx++, monitorEvent.getReqOrgCd());
		bizopenEventPstmt.setString(idx++, monitorEvent.getReqSysCd());
		bizopenEventPstmt.setString(idx++, monitorEvent.getResOrgCd());
		bizopenEventPstmt.setString(idx++, monitorEvent.getResSysCd());
		bizopenEventPstmt.setString(idx++, String.valueOf(monitorEvent.getStatus()));
		
		// MSG holds the payload message, decoded with the platform charset and passed through
		// StringUtil.subStringErrMessage. Status 'e', or an event without a payload, stores an
		// empty string.
		if( monitorEvent.getStatus() != 'e' && monitorEvent.getPayload() != null) {
			bizopenEventPstmt.setString(idx++,   StringUtil.subStringErrMessage(new String (((IFMonitorEventMsg) monitorEvent.getPayload()).getMessage())));
		}else {
			bizopenEventPstmt.setString(idx++, "");
		}
		
		// Unlike insertAttachMessage, this method adds the batch entry itself, so callers must not
		// call addBatch again.
		bizopenEventPstmt.addBatch();
	}


	/**
	 * Batch 시 에러가 발생할 경우 Update 처리 결과 확인하여 수행하고 에러가 발생된 파일 목록으로 구성한다.
	 * @param retryFileList
	 * @param result
	 */
	protected List<File> retryInstanceEventFile(List<File> retryFileList, int[] result) {
		
		// Keeps only the files whose update count is 0 or EXECUTE_FAILED. For example, files A, B
		// and C with counts 1, 0 and -2 leave only B. A null or empty result returns the list
		// unchanged, so every file in it is spared from deletion.
		if ( result != null && result.length >=1 ) {
			List<File> remainList = new ArrayList<File>();
			
			// Index i assumes result matches retryFileList in order, since retryFileList.get(i) is
			// read for each failing count.
			for(int i=0; i < result.length ; i++) {
				if ( result[i] < 1 ) {
					// 0 (갱신 건수 없음) / -3 (EXECUTE_FAILED) 인 경우 재시도 대상
					if ( !resultParse( retryFileList, result[i]) )
						remainList.add(retryFileList.get(i));
				} 
			}
			return remainList;
		}
		return retryFileList;
	}
	
	/**
	 * 결과 값이 0 또는 EXECUTE_FAILED 인 경우 false 를 반환한다.
	 * @param retryFileList
	 * @param result
	 * @return
	 */
	protected boolean resultParse(List<File> retryFileList, int result) {
		
		// Only 0 and Statement.EXECUTE_FAILED (-3) return false. Positive counts and
		// SUCCESS_NO_INFO (-2) return true, so those files count as stored and are deleted.
		if (result == 0 ) {
			return false;
		}
		if (result ==  Statement.EXECUTE_FAILED) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * 배치가 정상적으로 종료되었을 경우 해당 파일을 삭제 처리한다.
	 * @param endIndex
	 * @param logFileList
	 * @param retryFileList
	 */
	protected void removeFromCommitFile(int endIndex, ArrayList<File> logFileList, List<File> retryFileList) {
		
		// The window is the chunk that endIndex closes. With addBatchCount 100,
		// endIndex 300 covers files 200 to 299 and endIndex 250 covers 200 to 249. endIndex 40
		// covers 0 to 39.
		int startIdx = ((endIndex - 1) / addBatchCount) * addBatchCount;
		if ( startIdx < 0 ) startIdx = 0;
		
		File logFile = null;
		for ( ; startIdx < endIndex; startIdx ++ ) {
			
			// Positions nulled for skipped files yield null here. contains(null) is false, and
			// FileUtils.deleteQuietly accepts null without deleting anything, so skipped files
			// stay on disk.
			logFile = logFileList.get( startIdx);
			
			// Files whose update found no row or failed stay on disk, so the next polling pass
			// reads them again.
			if ( retryFileList != null && retryFileList.contains( logFile ) ) { 
				//오류가 발생된 처리 건은 삭제하지 않는다.
				continue;
			}
			
			try {	

				FileUtils.deleteQuietly(logFile);
			} catch(Exception e) {
				
				Log.warn(logger, getClass(), "LogFilePath [" + logFileList.get(startIdx).getAbsolutePath() + "] DELETE is an Error cause." );
			}
		}
		
	}
	
	
	/**
	 * An SQLException while restoring autocommit is ignored, so the caller's finally block still
	 * closes the connection.
	 */
	protected void dbSetAutoCommit(Connection jdbcConn) {
		
		if ( jdbcConn != null) {
			try {
				jdbcConn.setAutoCommit(true);
			} catch( SQLException useEx) {}
		}
	}
	/**
	 * Null-safe rollback that swallows its own SQLException, so it can run inside catch blocks
	 * without masking the original error.
	 */
	protected void dbRollBack(Connection jdbcConn) {
		
		try {
			if ( jdbcConn != null ) 
				jdbcConn.rollback();
		} catch( SQLException useEx) {}
	}
	
	/**
	 * Batch 시 에러가 발생할 경우 Retry Directory로 이동한다.
	 * @param endIndex
	 * @param logPath
	 * @param logFileList
	 */
	protected void moveRetryDir( int endIndex , File logPath,  ArrayList<File> logFileList ) {
		
		// The window starts one full chunk below the last chunk boundary at or below endIndex.
		// endIndex 250 with addBatchCount 100 gives 100, so positions 100 to 249 are moved;
		// endIndex 40 gives -100, which is clamped to 0.
		int startIdx = ( (endIndex / addBatchCount) - 1) * addBatchCount;
		// ex) 600 / 100 = 6 ==> (6 - 1) * 100 = 500 -> index 500 ~ 599
		if ( startIdx < 0 ) startIdx = 0;
		// Null positions are passed over. moveFileToDirectory is asked to create the retry
		// directory if needed, and a failed move is only logged.
		for( ; startIdx < endIndex; startIdx ++ ) {
			if ( logFileList.get( startIdx) == null ) continue;
			try {
				FileUtils.moveFileToDirectory( logFileList.get( startIdx) , this.retryAttachPathFile, true);
			} catch(Exception e) {
				Log.severe(logger, getClass(), "LogFilePath [" + logFileList.get( startIdx) + "] Retry Directory move an Error cause." );
			}
		}
		
	}
	
	
	
	
	/**
	 * Binds four parameters of a statement supplied by the caller: the result code, the trimmed
	 * error message (shortened past 4000 bytes in the platform charset), the start day as yyyyMMdd
	 * and the gpid. Nothing is executed or batched here.
	 */
	protected void updateApRsltCd( PreparedStatement apRsltUptPstmt, IFMonitorEvent monitorEvent ) throws SQLException {
		apRsltUptPstmt.clearParameters();
		apRsltUptPstmt.setString(1, monitorEvent.getApRsltMsgCd());
		
		if ( StringUtil.isNotEmpty(monitorEvent.getPrcsRsltErrMsg())) {
			String prcsRsltErrMsg =monitorEvent.getPrcsRsltErrMsg().trim();
			if (prcsRsltErrMsg.getBytes().length > 4000) {
				apRsltUptPstmt.setString(2, StringUtil.subStringErrMessage(prcsRsltErrMsg));
			} else {
				apRsltUptPstmt.setString(2, prcsRsltErrMsg);
			}
		} else {
			apRsltUptPstmt.setString(2, "");
		}
		apRsltUptPstmt.setString(3, DateUtil.getDateFormat(monitorEvent.getStartedDate(),"yyyyMMdd"));
		apRsltUptPstmt.setString(4, monitorEvent.getGpid());
		
		if (getLogger().isLoggable(Level.FINE))
			getLogger().fine("EVENT ID [" + monitorEvent.getRelated() + "] AP_RSLT_MSG_CD [" + monitorEvent.getApRsltMsgCd() + "] ");	
	}
	
	/**
	 * Binds 14 parameters of a statement supplied by the caller. They are, in order: today's date,
	 * id, gpid, ifId, node, start day, AP GUID, standard send key, protocol attribute (HTP when
	 * absent), service, input message, payload msgId or an empty string, start timestamp and
	 * result code. Nothing is executed here.
	 */
	protected void insertRetryDB( PreparedStatement retryPstmt, IFMonitorEvent monitorEvent) throws SQLException {
		int index =1;
		retryPstmt.clearParameters();
		
		retryPstmt.setString(index++, DateUtil.getDateFormat("yyyyMMdd"));
		retryPstmt.setString(index++, monitorEvent.getId());
		retryPstmt.setString(index++, monitorEvent.getGpid());
		retryPstmt.setString(index++, monitorEvent.getIfId());
		retryPstmt.setString(index++, monitorEvent.getNode());
		retryPstmt.setString(index++, DateUtil.getDateFormat(monitorEvent.getStartedDate(), "yyyyMMdd") );
		retryPstmt.setString(index++, monitorEvent.getApGuId());
		retryPstmt.setString(index++, monitorEvent.getApStdSndKey());
		retryPstmt.setString(index++, (monitorEvent.getAttribute("protocol") != null ? (String) monitorEvent.getAttribute("protocol") : "HTP"));
		retryPstmt.setString(index++, monitorEvent.getService());
		retryPstmt.setString(index++, monitorEvent.getInMessage());
		if( monitorEvent.getPayload() != null ) {
			IFMonitorEventMsg attachMsg = (IFMonitorEventMsg) monitorEvent.getPayload();
			retryPstmt.setString(index++, (attachMsg.getMsgId() != null ? attachMsg.getMsgId() : ""));
		} else {
			retryPstmt.setString(index++, "");
		}
		retryPstmt.setTimestamp(index++, new Timestamp(monitorEvent.getStartedDate()));
		retryPstmt.setString(index++, monitorEvent.getPrcsRsltMsgCd());

	}
	
	
	/**
	 * Binds the 11 instance_attach_msg values for the payload but adds no batch entry; the polling
	 * pass calls addBatch afterwards and the retry pass calls executeUpdate. CREATED_DATE is the
	 * start time for status 's' and the end time otherwise. SEQ falls back to 999 through
	 * NumberUtil.toInt, and CHARSET falls back to UTF-8.
	 */
	protected void insertAttachMessage(PreparedStatement attachEventPstmt, IFMonitorEvent monitorEvent )
		throws SQLException, UnsupportedEncodingException {

		IFMonitorEventMsg monitorEventMsg = (IFMonitorEventMsg) monitorEvent.getPayload();
		Timestamp saveTimestamp = new Timestamp(( monitorEvent.getStatus() == 's' ? monitorEvent.getStartedDate() : monitorEvent.getEndedDate() ));
		
		int i=1;
		attachEventPstmt.clearParameters();
		attachEventPstmt.setLong( i++, NumberUtils.toLong( DateUtil.getDateFormat(monitorEvent.getStartedDate(), "yyyyMMdd")));
		attachEventPstmt.setString( i++, monitorEventMsg.getId());
		attachEventPstmt.setString( i++, (monitorEventMsg.getMsgId() == null ? "" : monitorEventMsg.getMsgId()));
		attachEventPstmt.setString( i++, monitorEvent.getGpid());
		attachEventPstmt.setInt( i++, NumberUtil.toInt(monitorEventMsg.getSeq(), 999));
		attachEventPstmt.setTimestamp(i++, saveTimestamp);
		attachEventPstmt.setString( i++, String.valueOf(monitorEventMsg.getType()));
		String msgCharset = (monitorEventMsg.getAttribute("charSet") != null ? (String) monitorEventMsg.getAttribute("charSet") : "UTF-8");
		attachEventPstmt.setString(i++, msgCharset);
		// IF_ID comes from the event's child text value "ifId" and is empty when that value is
		// absent.
		attachEventPstmt.setString(i++, (monitorEvent.getChildTextValue("ifId" ) != null ?  monitorEvent.getChildTextValue("ifId" ) : "" ));

		byte[] attachMsg = monitorEventMsg.getMessage();
		if( attachMsg!= null && attachMsg.length > 0 ) {
			
			// MSG_LEN is the byte length in the message charset. When that differs from the
			// platform default, the bytes are decoded and re-encoded in the message charset. An
			// unknown charset name throws here.
			if( msgCharset != null && !Charset.forName(msgCharset).equals(Charset.defaultCharset())) {
				attachEventPstmt.setLong(i++, new String(attachMsg, msgCharset).getBytes(msgCharset).length);
			}else {
				attachEventPstmt.setLong(i++, attachMsg.length);
			}
			
			// When isAttachEncrypt is set, MSG_LEN still reports the plain length computed above.
			// CONTENT holds the StreamEnc output turned into a String with the platform charset,
			// and a null result stores an empty string.
			boolean isAttachEncrypt = MegawareConstant.getBooleanValue("isAttachEncrypt", false);

			if (isAttachEncrypt) {
				if( getLogger().isLoggable(Level.FINE)) 
					getLogger().fine("[ENC BEFORE][" + new String(attachMsg, msgCharset) + "]" );
				
				byte[] encMessage = StreamEnc.encrypt(attachMsg);
				attachMsg = encMessage;
				
				if ( encMessage == null ) {
					// Oracle statements receive the content through setStringForClob so long text
					// goes to a CLOB parameter; other drivers receive it through setString.
					if( attachEventPstmt instanceof OraclePreparedStatement) {
						((OraclePreparedStatement)attachEventPstmt).setStringForClob(i, "");
					} else {
						attachEventPstmt.setString( i, "");
					}
				}else {
					if( attachEventPstmt instanceof OraclePreparedStatement) {
						((OraclePreparedStatement)attachEventPstmt).setStringForClob(i, new String(encMessage));
					} else {
						attachEventPstmt.setString( i, new String(encMessage));
					}
				}
			}
			
			else {
				// Unencrypted content is decoded with the message charset, so the column stores
				// text rather than raw bytes.
				if( attachEventPstmt instanceof OraclePreparedStatement) {
					((OraclePreparedStatement)attachEventPstmt).setStringForClob(i, new String(attachMsg, msgCharset));
				}else {
					attachEventPstmt.setString( i, new String(attachMsg, msgCharset));
				}
			}
			
		} else {
			
			// A null or empty message stores length 0 and empty content.
			attachEventPstmt.setLong(i++, 0);
			
			if( attachEventPstmt instanceof OraclePreparedStatement) {
				((OraclePreparedStatement)attachEventPstmt).setStringForClob(i, "");
			} else {
				attachEventPstmt.setString( i,  "");
			}
		}
	}
	
	/**
	 * Binds all 31 columns in instanceInsertSql order and replaces nulls with defaults. Text
	 * columns get empty strings, ENDPOINT gets /anonymous, IF_TYPE gets R, AP_TRNS_MTV_CD (taken
	 * from getIfSyncType) gets S and PRCS_CNT gets 1. It returns true whenever binding finishes;
	 * bind errors surface as SQLException.
	 */
	protected boolean setParam4InstanceEvent(PreparedStatement instanceEventPstmt, IFMonitorEvent monitorEvent)
					throws SQLException {

		instanceEventPstmt.clearParameters();
		int index = 1;
		
		instanceEventPstmt.setLong(index++, NumberUtils.toLong( DateUtil.getDateFormat(monitorEvent.getStartedDate(), "yyyyMMdd")));
		instanceEventPstmt.setString(index++, monitorEvent.getId());

		instanceEventPstmt.setString(index++, monitorEvent.getNode());
		instanceEventPstmt.setString(index++, monitorEvent.getServiceGroup());
		instanceEventPstmt.setString(index++, String.valueOf(monitorEvent.getType()));
		instanceEventPstmt.setString(index++, new String(monitorEvent.getSubType()));
		instanceEventPstmt.setString(index++, String.valueOf(monitorEvent.getStatus()));
		instanceEventPstmt.setString(index++, monitorEvent.getRemote() == null ? "" : monitorEvent.getRemote());
		instanceEventPstmt.setString(index++, monitorEvent.getService() == null ? "" : monitorEvent.getService());
		instanceEventPstmt.setString(index++, monitorEvent.getRelated() == null ? "" : monitorEvent.getRelated());

		instanceEventPstmt.setString(index++, monitorEvent.getInMessage() == null ? "" : monitorEvent.getInMessage());
		instanceEventPstmt.setString(index++, monitorEvent.getOutMessage() == null ? "" : monitorEvent.getOutMessage());

		if (StringUtil.isNotEmpty(monitorEvent.getEndpoint())) {
			instanceEventPstmt.setString(index++, monitorEvent.getEndpoint());
		} else {
			instanceEventPstmt.setString(index++, "/anonymous");
		}

		// START_DATE and END_DATE are DateUtil event-format strings converted by commons-lang
		// NumberUtils.toScaledBigDecimal, which rounds to two decimal places.
		instanceEventPstmt.setBigDecimal(index++, NumberUtils.toScaledBigDecimal( DateUtil.getEventDateFormat(monitorEvent.getStartedDate())) );
		instanceEventPstmt.setBigDecimal(index++, NumberUtils.toScaledBigDecimal( DateUtil.getEventDateFormat(monitorEvent.getEndedDate())) );

		instanceEventPstmt.setString(index++, monitorEvent.getGpid());
		
		instanceEventPstmt.setString(index++, monitorEvent.getIfId());
		instanceEventPstmt.setString(index++, monitorEvent.getIfType() == null ? "R" : monitorEvent.getIfType());
		
		instanceEventPstmt.setString(index++, monitorEvent.getReqOrgCd());
		instanceEventPstmt.setString(index++, monitorEvent.getReqSysCd());
		
		instanceEventPstmt.setString(index++, monitorEvent.getResOrgCd());
		instanceEventPstmt.setString(index++, monitorEvent.getResSysCd());
		
		instanceEventPstmt.setString(index++, monitorEvent.getApGuId() != null ? monitorEvent.getApGuId().trim() : "");
		instanceEventPstmt.setString(index++, monitorEvent.getApSvcId() != null ? monitorEvent.getApSvcId().trim() : "");
		instanceEventPstmt.setString(index++, monitorEvent.getApStdSndKey() != null ? monitorEvent.getApStdSndKey().trim() : "");
		instanceEventPstmt.setString(index++, monitorEvent.getIfSyncType() == null ? "S" : monitorEvent.getIfSyncType());
		if ( monitorEvent.getBatchCallType() != null ) {
			instanceEventPstmt.setString(index++, monitorEvent.getBatchCallType());
		} else {
			instanceEventPstmt.setString(index++, "");
		}
		instanceEventPstmt.setInt(index++, NumberUtil.toInt(monitorEvent.getPrcsCnt(), 1));
		
		if ( StringUtil.isNotEmpty(monitorEvent.getApRsltMsgCd()) ) {
			instanceEventPstmt.setString(index++, monitorEvent.getApRsltMsgCd().trim());
		} else {
			instanceEventPstmt.setString(index++, "");
		}
		if ( StringUtil.isNotEmpty(monitorEvent.getPrcsRsltMsgCd()) ) {
			instanceEventPstmt.setString(index++, monitorEvent.getPrcsRsltMsgCd().trim());
		} else {
			instanceEventPstmt.setString(index++, "");
		}
		// Error text longer than 4000 bytes in the platform charset is shortened by
		// StringUtil.subStringErrMessage; shorter text is stored trimmed.
		if ( StringUtil.isNotEmpty(monitorEvent.getPrcsRsltErrMsg())) {
			String prcsRsltErrMsg =monitorEvent.getPrcsRsltErrMsg().trim();
			if (prcsRsltErrMsg.getBytes().length > 4000) {
				instanceEventPstmt.setString(index++, StringUtil.subStringErrMessage(prcsRsltErrMsg));
			} else {
				instanceEventPstmt.setString(index++, prcsRsltErrMsg);
			}
		} else {
			instanceEventPstmt.setString(index++, "");
		}
		return true;
	}
	

	/**
	 * Binds the 9 SET values and then the 4 WHERE keys of instanceUpdateSql. Exceptions are logged
	 * and not rethrown; false tells the caller that not every value was bound.
	 */
	protected boolean setParam4InstanceEventUpdate( PreparedStatement updatePstmt ,IFMonitorEvent monitorEvent ) throws Exception {

		try {
			
			updatePstmt.clearParameters();

			int index = 1;
			updatePstmt.setString(index++, String.valueOf(monitorEvent.getStatus()));
			updatePstmt.setString(index++, monitorEvent.getRemote() == null ? "" : monitorEvent.getRemote());
			updatePstmt.setString(index++, monitorEvent.getService() == null ? "" : monitorEvent.getService());

			updatePstmt.setString(index++, monitorEvent.getOutMessage() == null ? "" : monitorEvent.getOutMessage());
			
			updatePstmt.setInt(index++, NumberUtil.toInt(monitorEvent.getPrcsCnt(), 1));
			updatePstmt.setString(index++, monitorEvent.getApRsltMsgCd() == null ? "" : monitorEvent.getApRsltMsgCd());
			updatePstmt.setString(index++, monitorEvent.getPrcsRsltMsgCd() == null ? "" : monitorEvent.getPrcsRsltMsgCd());
			if ( StringUtil.isNotEmpty(monitorEvent.getPrcsRsltErrMsg())) {
				String prcsRsltErrMsg =monitorEvent.getPrcsRsltErrMsg().trim();
				if (prcsRsltErrMsg.getBytes().length > 4000) {
					updatePstmt.setString(index++, StringUtil.subStringErrMessage(prcsRsltErrMsg));
				} else {
					updatePstmt.setString(index++, prcsRsltErrMsg);
				}
			} else {
				updatePstmt.setString(index++, "");
			}
			
			// The WHERE keys that follow must match the row written for the start event, so
			// PRCS_DATE is derived from the start time, not the end time.
			updatePstmt.setBigDecimal(index++, NumberUtils.toScaledBigDecimal(DateUtil.getEventDateFormat(monitorEvent.getEndedDate())) );
			
			updatePstmt.setLong(index++, NumberUtils.toLong(DateUtil.getDateFormat(monitorEvent.getStartedDate(), "yyyyMMdd")));
			// A null id makes trim throw; the catch below turns that into false, and the polling
			// pass then leaves the file in place.
			updatePstmt.setString(index++, monitorEvent.getId().trim());
			updatePstmt.setString(index++, monitorEvent.getNode());
			updatePstmt.setString(index++, String.valueOf(monitorEvent.getType()));

		}catch (Exception ex) {
			getLogger().severe("updateEvent --> " + ex.getMessage());
			return false;
		}
		return true;
	}

	

	/**
	 * Reads the whole file and deserializes it. An empty file, or any read or deserialization
	 * error, returns null and keeps the file. An object of another type is deleted at once. A
	 * successful event gets the attribute alreadySaveFile=yes.
	 */
	protected IFMonitorEvent getMonitorEvent4LogFile(File logfile) {

		try {
			byte[] eventLogBytes = FileUtils.readFileToByteArray(logfile);
			if ( eventLogBytes == null || eventLogBytes.length < 1) {
				Log.warn(logger, getClass(), "File [" +  logfile.getAbsolutePath() + "] skipped. because file Size '0'.  " );
				return null;
			}
			IFMonitorEvent monitorEvent = (IFMonitorEvent) ByteUtils.deserializeObject(eventLogBytes);
			monitorEvent.setAttribute("alreadySaveFile", "yes");
			return monitorEvent;
		} catch( ClassCastException cce) {
			// Type Mismatch
			Log.severe(logger, getClass(), "LogFilePath [" + logfile.getAbsolutePath() + "]  IFMonitorEvent Error cast Error !!!", cce );
			FileUtils.deleteQuietly(logfile);
		}catch (Exception e) {
			Log.severe(logger, getClass(), "LogFilePath [" + logfile.getAbsolutePath() + "] convert to IFMonitorEvent Error ", e );
		} 
		return null;
	}
	
	/**
	 * Depth-first walk that collects regular, non-hidden files and sorts each directory when
	 * isSort is set. Every add checks the cap first, so the list never exceeds addBatchCount*10
	 * files. A return only ends the current directory, and callers higher up keep checking the cap
	 * before each add.
	 */
	protected void getFileList( ArrayList<File> logFileList, File logPath, boolean isRootPath ) {
		File logFiles[] = logPath.listFiles(new LogFileFilter());

		if (logFiles != null && logFiles.length > 0) {

			if (isSort) {
				comparator.sort(logFiles);
			}
			
			for ( File file : logFiles ) {
				
				if ( file.isDirectory() ) {
					//하위 폴더 탐색
					getFileList( logFileList, file, false );
				}
				else if ( file.isFile() && !file.isHidden() ) {
					if ( logFileList.size() >= (addBatchCount * 10) ) { // ADDBatch * 10 만큼만 저장한다.
						return;
					}
					logFileList.add(file);
				}
			}
		}

		// Empty subdirectories are deleted during the walk, except the root and the folder named
		// by the current date pattern that start created.
		if (!isRootPath && logFiles.length == 0 && logPath.isDirectory() && !logPath.getAbsolutePath().equals(saveAttachPathFile.getAbsolutePath() + File.separator + DateUtil.getDateFormat(saveDateFormat))) {
			try {
				FileUtils.deleteDirectory(logPath);
			}catch(Exception e) {
				Log.warn(logger, getClass(), "LogFilePath [" + logPath.getAbsolutePath() + "] DELETE is an Error cause." );
			}
		}
	}
	
	
	/**
	 * Replays the files directly inside the retry directory, one statement per file, without
	 * batching and without changing autocommit. A file is deleted after its statements succeed, or
	 * when it cannot be read. If one file fails, the error is logged, the file stays for the next
	 * pass and the loop moves on.
	 */
	protected void doRetrySave4LogFile() {
		
		File logFiles[] = this.retryAttachPathFile.listFiles((java.io.FileFilter) FileFileFilter.FILE);

		if (logFiles != null && logFiles.length > 0) {

			long startTime = System.currentTimeMillis();
			long elapsedTime = 0;
			
			Connection jdbcConn = null;
			PreparedStatement instanceEventPstmt = null;
			PreparedStatement updateEventPstmt = null;
			PreparedStatement attachEventPstmt = null;
			
			try {
				if (isSort) {
					comparator.sort(logFiles);
				}
				
				jdbcConn = DataSourceRegistry.getInstance().getDSConnection(dataSourceName);
				if( jdbcConn == null) {
					throw new IllegalArgumentException("Connection is null.");
				}
				
				if ( jdbcConn.isClosed())
					throw new IllegalArgumentException("Already Connection is closed.");
		
				instanceEventPstmt = jdbcConn.prepareStatement(instanceInsertSql);
				updateEventPstmt = jdbcConn.prepareStatement(instanceUpdateSql);
				attachEventPstmt = jdbcConn.prepareStatement("INSERT INTO instance_attach_msg (prcs_date, id, msg_id, gid, seq, created_date, type, charset, if_id, msg_len, content) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

				IFMonitorEvent monitorEvent = null;

				for (File file : logFiles) {
					try {
						if (logger.isLoggable(Level.FINE))
							logger.fine("Retry [" + file.getName() + "] to Save Start... ");
						
						monitorEvent = getMonitorEvent4LogFile(file);
						if (monitorEvent == null) {
							FileUtils.deleteQuietly(file);
							continue;
						}

						// A start event is inserted, and a duplicate-key code counts as already
						// stored.
						if (monitorEvent.getStatus() == 's') {

							setParam4InstanceEvent(instanceEventPstmt, monitorEvent);
							executeUpdate(instanceEventPstmt);
							
						} else {
							// Other events are first tried as a full insert, which covers an end
							// event whose start row is missing; a duplicate-key code then falls
							// back to the update.
							setParam4InstanceEvent(instanceEventPstmt, monitorEvent);
							executeInsertUpdate(instanceEventPstmt, updateEventPstmt, monitorEvent);
						}

						// Duplicate attachments are likewise ignored by executeUpdate.
						if ( monitorEvent.getPayload() != null ) {
							insertAttachMessage( attachEventPstmt, monitorEvent);
							executeUpdate( attachEventPstmt);
						}
						
						try {
							FileUtils.deleteQuietly(file);
						} catch (Exception e) {
							Log.warn(logger, getClass(),"LogFilePath [" + file.getName() + "] DELETE is an Error cause.");
						}
						
						if (logger.isLoggable(Level.FINE))
							logger.fine("Retry [" + file.getName() + "] Success" );
					    
					} catch (SQLException sqlEx) {
						
						Log.severe(logger, "[FileLogging2DB] FILE [Retry] Notify Message.", sqlEx.getMessage(), sqlEx);
						
					} catch (Exception ex) {
						
						Log.severe(logger, "[FileLogging2DB] FILE [Retry] Notify Message.", ex.getMessage(), ex);
					}
				}
				
			} catch (Exception ex) {
				
				Log.severe(logger, "[FileLogging2DB] FILE [Retry] Notify Message.", ex.getMessage(), ex);
			} finally {
				
				DBUtil.close( instanceEventPstmt);
				DBUtil.close( updateEventPstmt);
				DBUtil.close( attachEventPstmt);
				
				// Only closing happens here; unlike the polling pass, this method never changes
				// autocommit.
				DBUtil.close( jdbcConn);
				
				elapsedTime = System.currentTimeMillis() - startTime;
				logger.info("FileLogging2 Execute Batch Elapsed Times  [" + elapsedTime + "]m/s");
			}

	    }
	}
	
	/**
	 * Runs one statement and swallows only errors whose vendor code is among the values of
	 * MegawareConstant.getDbPkErrorMap, logging them at FINE; every other SQLException propagates.
	 */
	protected void executeUpdate(PreparedStatement pstmt) throws Exception {
		try {
			pstmt.executeUpdate();
		}catch(SQLException sqlEx) {
			if (MegawareConstant.getDbPkErrorMap().containsValue( sqlEx.getErrorCode() )) {
				if (logger.isLoggable(Level.FINE))
					logger.fine("Duplicate Data ->" + sqlEx.getMessage());
			} else {
				throw sqlEx;
			}
		}
	}
	
	/**
	 * Tries the insert first; on a listed duplicate-key code for a non-start event, it binds the
	 * update on updateEventPstmt and runs it through executeUpdate.
	 */
	protected void executeInsertUpdate(PreparedStatement pstmt, PreparedStatement updateEventPstmt, IFMonitorEvent monitorEvent) throws Exception {
		try {
			pstmt.executeUpdate();
		}catch(SQLException sqlEx) {
			if (MegawareConstant.getDbPkErrorMap().containsValue( sqlEx.getErrorCode() )) {
				if (logger.isLoggable(Level.FINE))
					logger.fine("Duplicate Data ->" + sqlEx.getMessage());
				
				if ( monitorEvent.getStatus() != 's' ) {
					setParam4InstanceEventUpdate(updateEventPstmt, monitorEvent);
					executeUpdate(updateEventPstmt);
				}
			} else {
				throw sqlEx;
			}
		}
	}
	
	

	/**
	 * Accepts every non-hidden entry, files and directories alike, except the retry directory, so
	 * polling descends into dated subfolders but never into retry.
	 */
	class LogFileFilter implements FileFilter {

		public boolean accept(File file) {

			// 1. 재시도 폴더는 필터링
			if ( file.isDirectory() && file.getAbsolutePath().equals(retryAttachPathFile.getAbsolutePath())) {
				return false;
			}
			
			if(file.isHidden())
				return false;
			
			return true;

		}

	}

	
	/**
	 * Endless polling loop. It is handed to the single-thread executor as a Runnable, so run
	 * executes on the thread that start's factory names.
	 */
	class FileLoggingWather extends Thread {

		int intervalTimes = 10 * 1000;
		
		public FileLoggingWather( int intervalTimes ) {
			// The argument is in seconds; 10 becomes 10000 ms.
			this.intervalTimes = intervalTimes * 1000;
		}
		
		public void run() {
			while (true) {

				try {
					if (logger.isLoggable(Level.FINER))
						logger.finer("[FileLogDirPooling2] Wather Start... ");

					doPolling4LogFile(saveAttachPathFile, true);
					
					if (logger.isLoggable(Level.FINER))
						logger.finer("[FileLogDirPooling2] Wather End... ");
					
				} catch (Throwable th) {
					// Catching Throwable keeps one failed pass from ending the loop.
					Log.severe(logger, "[FileLogDirPooling2] Wather Exception ", th);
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
	
	
	/**
	 * Retry counterpart of the polling loop: it drives doRetrySave4LogFile with the same interval
	 * and returns when interrupted during sleep.
	 */
	class FileLogRetryWathcer extends Thread {

		int intervalTimes = 10 * 1000;
		
		public FileLogRetryWathcer( int intervalTimes ) {
			// The argument is in seconds and is stored in milliseconds.
			this.intervalTimes = intervalTimes * 1000;
		}
		
		public void run() {
			while (true) {
				try {
					if (logger.isLoggable(Level.FINER))
						logger.finer("[FileLogDirPooling2] RetryWather Start... ");

					doRetrySave4LogFile();
					
					if (logger.isLoggable(Level.FINER))
						logger.finer("[FileLogDirPooling2] RetryWather End... ");
				} catch (Throwable th) {
					// Catching Throwable keeps one failed retry pass from ending the loop.
					Log.severe(logger, "[FileLogDirPooling2] RetryWather Exception ", th);
				}

				try {
					Thread.sleep(intervalTimes);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
