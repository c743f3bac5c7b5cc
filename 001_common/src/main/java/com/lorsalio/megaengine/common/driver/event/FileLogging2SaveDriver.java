/*
 * Moves serialized IFMonitorEvent objects from files under the configured logging directory into
 * instance_event, instance_attach_msg, retry_if_event and biz_open_history, and updates result
 * codes on instance_event. start checks the data source, creates the directory tree and launches
 * two single-thread loops that share one interval setting. One loop walks the tree and writes
 * files in JDBC batches of addBatchCount, committing each chunk before deleting its files. When a
 * chunk fails with a duplicate-key error, its files move to a retry subdirectory. The other loop
 * replays those files one statement at a time and ignores duplicate keys.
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
import com.lorsalio.megaengine.util.string.StringUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.jdbc.OraclePreparedStatement;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Extends FileLoggingSaveDriver and uses its saveAttachPathFile, saveDateFormat, comparator and
 * logFilePoolingSchExecSvc; doPolling4LogFile overrides the parent's polling hook to write to the
 * database.
 */
public class FileLogging2SaveDriver extends FileLoggingSaveDriver {
	Logger logger = LoggerFactory.getLogger(FileLogging2SaveDriver.class);
	
	/**
	 * Thirty-one columns matched by thirty-one placeholders; setParam4InstanceEvent binds them
	 * strictly by position, so adding a column means adding a placeholder and a setter at the same
	 * place.
	 */
	protected static final String instanceInsertSql = "INSERT INTO instance_event"
														+ " (prcs_date, id, node, servicegroup, type, subtype,"
														+ " status, remote, service, related,"
														+ "  in_msg, out_msg, endpoint, start_date, end_date, gid"
														+ "  , If_id, if_type, req_org_cd, req_sys_cd, res_org_cd, res_sys_cd, ap_guid, ap_svc_id, ap_std_snd_key, ap_trns_mtv_cd"
														+ ", batch_call_type, prcs_cnt , ap_rslt_msg_cd ,prcs_rslt_msg_cd ,prcs_rslt_err_msg   )"
														+ " VALUES "
														+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?"
														+ ", ?, ?, ?, ?, ?, ?"
														+ "  , ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" 
														+ " ,? ,? ,?, ?, ? )";
	
	
	/**
	 * Eleven columns and placeholders, bound in this order by insertBizOpenHistory.
	 */
	protected static final String bizOpenHisInsertSql = "INSERT INTO biz_open_history"
														+ " (prcs_date, prcs_time, if_id, id, node, req_org_cd, req_sys_cd, res_org_cd, res_sys_cd, status, msg)"
														+ " VALUES "
														+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
	

	/**
	 * Every connection in both loops is looked up by this registry name.
	 */
	String dataSourceName = null;
	/**
	 * Chunk size for JDBC batches and commits, and, times ten, the cap on files gathered per poll;
	 * it is a divisor in doPolling4LogFile, removeFromCommitFile and moveRetryDir, so it must be
	 * positive.
	 */
	int addBatchCount = 100;
	boolean isSort = false;

	/**
	 * Assigned only when both failLoggingPath and attachSaveDateFormat are configured;
	 * LogFileFilter and the retry loop both read it.
	 */
	File retryAttachPathFile = null;
	/**
	 * Runs the single FileLogRetryWathcer loop; stop interrupts it through shutdownNow.
	 */
	protected ExecutorService logFileRetrySchExecSvc = null;


	/**
	 * Must run before either loop starts, since it resolves the data source, the chunk size and
	 * the directories both loops read.
	 */
	@Override
	public void start() throws Exception {
		
		// getProperty is checked for null first, so an absent dataSource key selects MegaEngineDS.
		this.dataSourceName = this.getProperty("dataSource")==null?"MegaEngineDS":this.getPropertyAsString("dataSource");
		// Fails start early when the name is not registered, before any directory or thread is
		// created.
		if(!DataSourceRegistry.getInstance().isExist(dataSourceName)){
			Log.severe("DataSource ["+dataSourceName+"] is not Found Error ");
			throw new IllegalArgumentException("DataSource ["+dataSourceName+"] is not Found Error ");
		}
		
		this.addBatchCount = getPropertyAsInt("addBatchCount", 100);
		this.isSort = getPropertyAsBoolean("isSort"); 
		
		String _saveAttachPath  = (String)this.getProperty("failLoggingPath"); 
		String _attachSaveDateFormat = (String)this.getProperty("attachSaveDateFormat"); 
		
		// Both settings must be non-empty for any directory to be created or for
		// saveAttachPathFile, saveDateFormat and retryAttachPathFile to be assigned here.
		if(StringUtil.isNotEmpty(_saveAttachPath) && StringUtil.isNotEmpty(_attachSaveDateFormat)){
			
			File _saveAttachPathFile =  new File(_saveAttachPath);
			if(!_saveAttachPathFile.exists()){
				_saveAttachPathFile.mkdirs();
			}
			
			// This date-named subdirectory is the one later spared from empty-directory deletion,
			// which compares against the same DateUtil.getDateFormat(saveDateFormat) value.
			String saveDateFormat = DateUtil.getDateFormat(_attachSaveDateFormat);
			File childDir = new File(_saveAttachPathFile,saveDateFormat);
			if(!childDir.exists()){
				childDir.mkdirs();
			}
			
			this.saveAttachPathFile = _saveAttachPathFile;
			this.saveDateFormat = _attachSaveDateFormat;
			// retry sits inside the scanned root, which is why LogFileFilter must skip it;
			// otherwise moved files would be picked up again by the batch loop.
			this.retryAttachPathFile = new File(saveAttachPathFile,"retry");
			if(!this.retryAttachPathFile.exists()){ this.retryAttachPathFile.mkdirs();}
			
			MegawareConstant.setValue("saveAttachPath", _saveAttachPathFile.getAbsolutePath());
			MegawareConstant.setValue("attachSaveDateFormat", _attachSaveDateFormat);
		}
		
		if(MegawareConstant.getBooleanValue("isAttachEncrypt", false)){
		}
		
		
		// One named thread runs the batch loop, so doPolling4LogFile never runs concurrently with
		// itself from this driver.
		logFilePoolingSchExecSvc = Executors.newSingleThreadExecutor(new ThreadFactory(){
			    public Thread newThread(Runnable runnable) {
			      return new Thread(runnable, "LogFile2DB-Watcher");
			    }
		});
			
		// retryLogDelayTimes is in seconds; the default 10 gives a 10000 ms sleep between cycles.
		logFilePoolingSchExecSvc.execute(new FileLoggingWather(this.getPropertyAsInt("retryLogDelayTimes", 10)));
		
		logFileRetrySchExecSvc = Executors.newSingleThreadExecutor(new ThreadFactory(){
			    public Thread newThread(Runnable runnable) {
			      return new Thread(runnable, "LogFile2DB-RetryWatcher");
			    }
		});
		
		// The retry loop reads the same retryLogDelayTimes setting as the batch loop.
		logFileRetrySchExecSvc.execute(new FileLogRetryWathcer(this.getPropertyAsInt("retryLogDelayTimes", 10)));
		
		if(this.getLogger().isLoggable(Level.INFO)){
			this.getLogger().info("[FileLoggingSave-TimerThread] init Success ");
		}
		
	}

	@Override
	public void stop() throws Exception {
		// After the parent's stop, shutdownNow interrupts the retry thread so its sleep throws and
		// its loop returns.
		super.stop();
		if(logFileRetrySchExecSvc!=null){
			logFileRetrySchExecSvc.shutdownNow();
		}
	}

	
	
	/**
	 * Writes up to ten chunks of files per call, each chunk one transaction over all five
	 * statements on a single connection, and deletes a chunk's files only after its commit
	 * succeeds.
	 */
	@Override
	protected void doPolling4LogFile(File logPath, boolean isRootPath) {
		// This listing only decides whether to do any work; the files actually processed come from
		// getFileList, which lists the tree again recursively.
		File[] logFiles =  logPath.listFiles(new LogFileFilter());
		if(logFiles!=null && logFiles.length > 0 ){
			
			if(isSort){
				comparator.sort(logFiles);
			}
			
			// List positions link the loop counter to the files that removeFromCommitFile and
			// moveRetryDir act on, so entries are replaced with null but never removed.
			ArrayList<File> logFileList = new ArrayList<File>();
			this.getFileList(logFileList,logPath,true);
			
			
			Connection jdbcConn = null;
			PreparedStatement instanceEventPstmt = null;
			PreparedStatement attachEventPstmt = null;
			PreparedStatement retryPstmt = null;
			PreparedStatement apRsltUptPstmt = null;
			PreparedStatement bizopenEventPstmt = null;
			int index=0;
			try{
	
				if(logFileList!=null && logFileList.size()>0){
					
					jdbcConn = DataSourceRegistry.getInstance().getDSConnection(dataSourceName);
					if (jdbcConn == null){
						throw new IllegalArgumentException("Connection is null.");
					}
					if(jdbcConn.isClosed()){
						throw new IllegalArgumentException("Already Connection is closed.");
					}
										
					// With auto-commit off each chunk is one transaction; dbSetAutoCommit in
					// finally turns it back on.
					jdbcConn.setAutoCommit(false);
					
					// Statements are prepared once per poll and reused for every file; each
					// binding helper clears parameters first.
					instanceEventPstmt = jdbcConn.prepareStatement(instanceInsertSql);
					attachEventPstmt = jdbcConn.prepareStatement("INSERT INTO instance_attach_msg (prcs_date, id, msg_id, gid, seq, created_date, type, charset, if_id, msg_len, content) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
					retryPstmt = jdbcConn.prepareStatement("INSERT INTO retry_if_event(prcs_date, id, gid, if_id, fail_node, ref_prcs_date, ap_guid, ap_std_snd_key, protocol, svc_endpoint, in_msg_id, out_msg_path, created_date, prcs_rslt_msg_cd, status, prcs_try_cnt) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'f', 0)");
					apRsltUptPstmt = jdbcConn.prepareStatement("UPDATE instance_event set  ap_rslt_msg_cd=? ,prcs_rslt_err_msg=? where prcs_date=? and gid = ? and typE='s' ");
					bizopenEventPstmt = jdbcConn.prepareStatement(bizOpenHisInsertSql);
					long startTime = System.currentTimeMillis();

					
					for(File file : logFileList ){
						IFMonitorEvent monitorEvent =  this.getMonitorEvent4LogFile(file);
						
						// Events with status 's' get no instance_event row. Their attachment and
						// async update are still written. An empty or unreadable file (null) adds
						// nothing but still counts in index, and is left in place for the next poll.
						if(monitorEvent == null){
							// moveRetryDir skips null entries and deleteQuietly deletes nothing
							// for them.
							logFileList.set(index, null);
						}
						// setParam4InstanceEvent returns false for status 's', so only other
						// statuses reach the instance_event batch.
						if(monitorEvent != null && this.setParam4InstanceEvent(instanceEventPstmt, monitorEvent)){
							instanceEventPstmt.addBatch();
						}
						
						
						if(monitorEvent != null && monitorEvent.getPayload()!=null){
							this.insertAttachMessage(attachEventPstmt, monitorEvent);
							attachEventPstmt.addBatch();
						}
						if(monitorEvent != null && "Y".equals(monitorEvent.getAttribute("isRetry"))){
							insertRetryDB(retryPstmt, monitorEvent);
							retryPstmt.addBatch();
						}
						
						// Biz-open history is written only for type 's' events that are not status
						// 's', carry an interface id and whose interface metadata has ifMaxYn set;
						// insertBizOpenHistory calls addBatch itself, so none follows here.
						if(monitorEvent != null && monitorEvent.getStatus() != 's' && monitorEvent.getType() =='s' && StringUtil.isNotEmpty(monitorEvent.getIfId())){
							InterfaceMeta ifMeta = InterfaceMetaObserver.getInstance().getIFMeta(monitorEvent.getIfId());
							if(ifMeta != null &&  ifMeta.getMetaValueBoolean("ifMaxYn")){
								this.insertBizOpenHistory(bizopenEventPstmt,monitorEvent);
							}
						}
						
						
						// Async events also update ap_rslt_msg_cd and the error message of the
						// matching type 's' instance_event row.
						if(monitorEvent != null && monitorEvent.getAttribute("Async")!=null 
							&& monitorEvent.getAttribute("Async").equals("Y")){
							
							updateApRsltCd(apRsltUptPstmt, monitorEvent);
							apRsltUptPstmt.addBatch();
						}
						
						
						// index counts every file, null entries included, so it stays equal to the
						// list position of the next file. With addBatchCount 100 the flush below
						// runs after positions 0 to 99, when index is 100.
						index++;
						if(index % addBatchCount == 0){
							// An exception from any of these five executes goes to the outer
							// catch, which rolls back the whole uncommitted chunk.
							instanceEventPstmt.executeBatch();
							attachEventPstmt.executeBatch();
							bizopenEventPstmt.executeBatch();
							retryPstmt.executeBatch();
							apRsltUptPstmt.executeBatch();
							
							instanceEventPstmt.clearBatch();
							attachEventPstmt.clearBatch();
							retryPstmt.clearBatch();
							apRsltUptPstmt.clearBatch();
							bizopenEventPstmt.clearBatch();
							
	
							// Only the commit has its own handler, so a duplicate-key failure at
							// commit moves just this chunk's files and the loop goes on with the
							// next chunk.
							try{
								jdbcConn.commit();
							}catch(SQLException sqlEx){
								this.dbRollBack(jdbcConn);
								// continue also skips deleting the files and resetting the timer
								// for this chunk.
								if(MegawareConstant.getDbPkErrorMap().containsValue(sqlEx.getErrorCode())){
									this.moveRetryDir(index, logPath,logFileList);
									continue;
								}else{
									// Any other commit error ends the poll through the outer
									// handler; earlier chunks are committed and deleted, and later
									// files stay for the next poll.
									throw sqlEx;
								}
							}
							
							long elapsedTime = System.currentTimeMillis()-startTime;
							if(logger.isLoggable(Level.INFO)){
								logger.info("FileLogging2 Execute AddBatch index["+index+"/"+logFileList.size()+"] Elapsed Times["+elapsedTime+"]m/s");
							}
							
							// Deleting only after commit means no file is removed before its rows
							// are stored.
							this.removeFromCommitFile(index,logFileList);
							startTime = System.currentTimeMillis(); 
						}
					}
					
					// Flushes the last, partial chunk; when the file count was an exact multiple
					// of addBatchCount these batches are empty.
					instanceEventPstmt.executeBatch();
					attachEventPstmt.executeBatch();
					bizopenEventPstmt.executeBatch();
					retryPstmt.executeBatch();
					apRsltUptPstmt.executeBatch();
					
					jdbcConn.commit();
				
					// For a remainder, the deletion range after this log reaches back over the
					// previous full chunk: index 250 covers positions 100 to 249, of which 100 to
					// 199 were already deleted.
					long elapsedTime = System.currentTimeMillis()-startTime;
					if(logger.isLoggable(Level.INFO)){
						logger.info("FileLogging2 Execute AddBatch index["+index+"/"+logFileList.size()+"] Elapsed Times["+elapsedTime+"]m/s");
					}					this.removeFromCommitFile(index,logFileList);
				}
			}catch(SQLException sqlEx){
				// A duplicate-key error from an executeBatch inside the loop lands here with index
				// at a chunk boundary, so that chunk moves to retry; other SQL errors are only
				// logged and the files stay for the next poll.
				dbRollBack(jdbcConn);
				if(MegawareConstant.getDbPkErrorMap().containsValue(sqlEx.getErrorCode())){
					this.moveRetryDir(index, logPath,logFileList);
				}else{
					Log.severe(logger, "[FileLogging2DB] FILE AddBatch Notify Message.", sqlEx.getMessage(), sqlEx);
				}
			}catch(Exception ex){
				// Non-SQL errors, such as a null or closed connection, roll back and leave every
				// unprocessed file in place.
				dbRollBack(jdbcConn);
				Log.severe(logger, "[FileLogging2DB] FILE AddBatch Notify Message.", ex.getMessage(), ex);
			}finally{
				DBUtil.close(instanceEventPstmt);
				DBUtil.close(attachEventPstmt);
				DBUtil.close(bizopenEventPstmt);
				DBUtil.close(retryPstmt);
				DBUtil.close(apRsltUptPstmt);
				// Auto-commit is restored before close so the connection is not released with it
				// turned off.
				dbSetAutoCommit(jdbcConn);

				DBUtil.close(jdbcConn);
			}
		}
		
		// Runs even when nothing was found; it removes the polled directory only if it is empty,
		// not the root and not the current date directory that start creates.
		File[] remainFiles = logPath.listFiles();
		if( !isRootPath  && (remainFiles.length == 0)  && !logPath.getAbsolutePath().equals(this.saveAttachPathFile.getAbsolutePath() + File.separator + DateUtil.getDateFormat(this.saveDateFormat))){
			try{  FileUtils.deleteDirectory(logPath); }catch(Exception e){
				Log.warn(logger, this.getClass(), "LogFilePath ["+logPath.getAbsolutePath()+ "] DELETE is an Error cause.");
			}
		}

	}
	
	
	
	/**
	 * Binds one biz_open_history row. prcs_date and prcs_time are the start time formatted and
	 * parsed to longs: 09:05:03.120 gives prcs_time 90503120, since the leading zero is lost; an
	 * unparsable value becomes 0.
	 */
	protected void insertBizOpenHistory(PreparedStatement bizopenEventPstmt, IFMonitorEvent monitorEvent) throws SQLException {
		
		bizopenEventPstmt.clearParameters();
		
		int idx = 1;
		bizopenEventPstmt.setLong(idx++, NumberUtils.toLong(DateUtil.getDateFormat(monitorEvent.getStartedDate(), "yyyyMMdd")));
		bizopenEventPstmt.setLong(idx++, NumberUtils.toLong(DateUtil.getDateFormat(monitorEvent.getStartedDate(), "HHmmssSSS")));
		bizopenEventPstmt.setString(idx++, monitorEvent.getIfId());
		bizopenEventPstmt.setString(idx++, monitorEvent.getId());
		bizopenEventPstmt.setString(idx++, monitorEvent.getNode());
		bizopenEventPstmt.setString(idx++, monitorEvent.getReqOrgCd());
		bizopenEventPstmt.setString(idx++, monitorEvent.getReqSysCd());
		bizopenEventPstmt.setString(idx++, monitorEvent.getResOrgCd());
		bizopenEventPstmt.setString(idx++, monitorEvent.getResSysCd());
		bizopenEventPstmt.setString(idx++, String.valueOf(monitorEvent.getStatus()));
		// Failed events (status 'e') and events without a payload store an empty message;
		// otherwise the payload bytes are decoded with the JVM default charset and cut by
		// subStringErrMessage.
		if(monitorEvent.getStatus() == 'e' || monitorEvent.getPayload() == null){
			bizopenEventPstmt.setString(idx++, "");
		}else{
			bizopenEventPstmt.setString(idx++, StringUtil.subStringErrMessage(new String(((IFMonitorEventMsg)monitorEvent.getPayload()).getMessage())));
		}
				
		// Unlike the other binders this adds the batch itself, so callers must not add it again;
		// the caller executes and clears it with the others.
		bizopenEventPstmt.addBatch();
	}



	/**
	 * Deletes the chunk ending at endIndex, starting at the previous multiple of addBatchCount:
	 * with 100, endIndex 200 covers 100 to 199, and endIndex 50 gives -100, clamped to 0. Missing
	 * files and null entries make deleteQuietly do nothing.
	 */
	private void removeFromCommitFile(int endIndex ,ArrayList<File> logFileList){
		
		int startIdx = ((endIndex/addBatchCount)-1) * addBatchCount;
		if(startIdx<0) startIdx =0;
		
		for(; startIdx< endIndex;startIdx++){
			try{  FileUtils.deleteQuietly(logFileList.get(startIdx)); }catch(Exception e){
				Log.warn(logger, this.getClass(), "LogFilePath ["+logFileList.get(startIdx).getAbsolutePath()+ "] DELETE is an Error cause.");
			}
		
		}
		
	}
	
	
	/**
	 * The error is swallowed so the caller's close still runs.
	 */
	protected void dbSetAutoCommit(Connection jdbcConn){
		if(jdbcConn!=null){
			try{jdbcConn.setAutoCommit(true);}catch(SQLException e){}
		}
	}
	
	/**
	 * Rollback failures are ignored so the caller's own error handling goes on.
	 */
	protected void dbRollBack(Connection jdbcConn){
		try{
			if(jdbcConn!=null){
				jdbcConn.rollback();
			}
		}catch(SQLException e){}
	}
	
	
	/**
	 * Uses the same chunk range as removeFromCommitFile, skips null entries and creates the retry
	 * directory if needed; a file that cannot be moved is only logged.
	 */
	protected void moveRetryDir(int endIndex ,File logPath,ArrayList<File> logFileList){
		
		int startIdx = ((endIndex/addBatchCount)-1) * addBatchCount;
		if(startIdx<0) startIdx =0;
		
		for(; startIdx< endIndex;startIdx++){
			if(logFileList.get(startIdx) == null) continue;
			try{ 
				 FileUtils.moveFileToDirectory(logFileList.get(startIdx), this.retryAttachPathFile,true); 
			}catch(Exception e){
				Log.severe(logger, this.getClass(), "LogFilePath ["+logFileList.get(startIdx)+ "] Retry Directory move an Error cause.", e);
			}
		
		}
		
	}

	
	/**
	 * Binds ap_rslt_msg_cd, the error message, the start date as yyyyMMdd and gid, in that order;
	 * the caller adds the batch or executes it.
	 */
	private void updateApRsltCd(PreparedStatement apRsltUptPstmt, IFMonitorEvent monitorEvent) throws SQLException {
		
		apRsltUptPstmt.clearParameters();
		
		apRsltUptPstmt.setString(1, monitorEvent.getApRsltMsgCd());
		
		if(StringUtil.isNotEmpty(monitorEvent.getPrcsRsltErrMsg())){
			logger.fine(monitorEvent.getPrcsRsltErrMsg());
			String prcsRsltErrMsg = monitorEvent.getPrcsRsltErrMsg().trim();
			// The limit counts bytes in the JVM default charset, not characters, so multibyte text
			// reaches 4000 sooner.
			int msgLength = prcsRsltErrMsg.getBytes().length;
			if(msgLength > 4000){
				apRsltUptPstmt.setString(2, StringUtil.subStringErrMessage(prcsRsltErrMsg));
			}else{
				apRsltUptPstmt.setString(2, prcsRsltErrMsg);
			}
		}else{
			apRsltUptPstmt.setString(2, "");
		}
		
		apRsltUptPstmt.setString(3, DateUtil.getDateFormat(monitorEvent.getStartedDate(),"yyyyMMdd") );
		apRsltUptPstmt.setString(4, monitorEvent.getGpid());
		
		if(this.getLogger().isLoggable(Level.FINE)){
			this.getLogger().fine("EVENT ID [" + monitorEvent.getRelated()  + "] AP_RSLT_MSG_CD ["+monitorEvent.getApRsltMsgCd()+"] " );
		}
		
	}


	/**
	 * Binds fourteen retry_if_event values without adding the batch. prcs_date is formatted
	 * without an event time, while ref_prcs_date and created_date come from the event's start
	 * time.
	 */
	private void insertRetryDB(PreparedStatement retryPstmt, IFMonitorEvent monitorEvent) throws SQLException {
		int index =1;
		
	
		retryPstmt.clearParameters();
		
		retryPstmt.setString(index++, DateUtil.getDateFormat("yyyyMMdd"));
		retryPstmt.setString(index++, monitorEvent.getId());
		retryPstmt.setString(index++, monitorEvent.getGpid());
		retryPstmt.setString(index++, monitorEvent.getIfId());
		retryPstmt.setString(index++, monitorEvent.getNode());
		
		retryPstmt.setString(index++, DateUtil.getDateFormat(monitorEvent.getStartedDate(),"yyyyMMdd") );
		retryPstmt.setString(index++, monitorEvent.getApGuId());
		retryPstmt.setString(index++, monitorEvent.getApStdSndKey());
		retryPstmt.setString(index++, (String)(monitorEvent.getAttribute("protocol")!=null?monitorEvent.getAttribute("protocol"):"HTP") ); //프로토콜 정보 
		retryPstmt.setString(index++, monitorEvent.getService());
		retryPstmt.setString(index++, monitorEvent.getInMessage());
		
		
		// out_msg_path receives the payload's message id, or an empty string when there is no
		// payload or no id.
		if(monitorEvent.getPayload()!=null ){
			IFMonitorEventMsg attachMsg = (IFMonitorEventMsg)monitorEvent.getPayload();
			retryPstmt.setString(index++, (attachMsg.getMsgId()!=null?attachMsg.getMsgId():""));
		}else{
			retryPstmt.setString(index++, "");
		}
		retryPstmt.setTimestamp(index++, new Timestamp(monitorEvent.getStartedDate()));
		retryPstmt.setString(index++, monitorEvent.getPrcsRsltMsgCd());
		
	}

	
	
	/**
	 * Binds one instance_attach_msg row from the event's payload; the caller adds it to the batch
	 * or executes it.
	 */
	private void insertAttachMessage(PreparedStatement attachEventPstmt, IFMonitorEvent monitorEvent) 
				throws SQLException, UnsupportedEncodingException {
		IFMonitorEventMsg monitorEventMsg = (IFMonitorEventMsg)monitorEvent.getPayload();
		
		// created_date is the start time for status 's' and the end time otherwise.
		Timestamp saveTimestamp = new Timestamp(monitorEvent.getStatus() == 's'? monitorEvent.getStartedDate():monitorEvent.getEndedDate());
		
		int i=1; 
		attachEventPstmt.clearParameters();
		attachEventPstmt.setString(i++, DateUtil.getDateFormat(monitorEvent.getStartedDate(),"yyyyMMdd") );
		attachEventPstmt.setString(i++, monitorEventMsg.getId() );
		attachEventPstmt.setString(i++, monitorEventMsg.getMsgId()==null?"":monitorEventMsg.getMsgId() );
		attachEventPstmt.setString(i++, monitorEvent.getGpid());
		attachEventPstmt.setString(i++, monitorEventMsg.getSeq() );
		attachEventPstmt.setTimestamp(i++, saveTimestamp);
		attachEventPstmt.setString(i++, String.valueOf(monitorEventMsg.getType()));
		
		
		
		// The charset named here fills the charset column and decodes the content; UTF-8 is used
		// when the attribute is absent.
		String msgCharset = monitorEventMsg.getAttribute("charSet")!= null? (String)monitorEventMsg.getAttribute("charSet"):"UTF-8";
		
		
		attachEventPstmt.setString(i++, msgCharset );

		// if_id comes from the event's ifId child value, not from getIfId.
		attachEventPstmt.setString(i++, monitorEvent.getChildTextValue("ifId")!=null? monitorEvent.getChildTextValue("ifId"):"" );
		
		
		byte[] attachMsg = monitorEventMsg.getMessage();
		
		
		// msg_len is parameter 10, so i is 11 for content, the last parameter, which is why the
		// content setters use i without incrementing it.
		if(attachMsg!=null && attachMsg.length >0 ){
			
			// Charset.forName throws for an unknown charset name, which fails the whole batch.
			// When the charset differs from the JVM default, msg_len counts the bytes after
			// decoding and re-encoding in msgCharset.
			if(msgCharset!=null && !Charset.forName(msgCharset).equals(Charset.defaultCharset())){
				attachEventPstmt.setLong(i++, new String(attachMsg, msgCharset).getBytes(msgCharset).length);
			}else{
				attachEventPstmt.setLong(i++, attachMsg.length);
			}
			
			
			// With isAttachEncrypt on, the raw bytes are encrypted and the result is stored as
			// text decoded with the JVM default charset; msg_len still measures the unencrypted
			// message.
			if(MegawareConstant.getBooleanValue("isAttachEncrypt",false)){
				
				
				if(this.getLogger().isLoggable(Level.FINE)){
					try {
						this.getLogger().fine("[ENC BEFORE]["+new String(attachMsg,msgCharset)+"]");
					} catch (UnsupportedEncodingException e1) {}
				}
				
				
				byte[] encMessage =  StreamEnc.encrypt(attachMsg);
				
				attachMsg=encMessage;
				if(encMessage == null ){
					// Oracle statements bind content through setStringForClob; other drivers get a
					// plain setString.
					if(attachEventPstmt instanceof OraclePreparedStatement){
						((OraclePreparedStatement)attachEventPstmt).setStringForClob(i, "");
					}else{
						attachEventPstmt.setString(i, "");
					}
				}else{
					if(attachEventPstmt instanceof OraclePreparedStatement){
						((OraclePreparedStatement)attachEventPstmt).setStringForClob(i, new String(encMessage));
					}else{
						attachEventPstmt.setString(i, new String(encMessage));
					}
				}

			}else{
					if(attachEventPstmt instanceof OraclePreparedStatement){
						((OraclePreparedStatement)attachEventPstmt).setStringForClob(i, new String(attachMsg, msgCharset));
					}else{
						attachEventPstmt.setString(i, new String(attachMsg, msgCharset));
					}
			}	
		}else{
			// An empty or missing message still gets a row, with length 0 and empty content.
			attachEventPstmt.setLong(i++, 0);
			if(attachEventPstmt instanceof OraclePreparedStatement){
				((OraclePreparedStatement)attachEventPstmt).setStringForClob(i, "");
			}else{
				attachEventPstmt.setString(i, "");
			}
			
		}

		
	}

	/**
	 * Returns false for status 's', with parameters cleared and nothing bound; otherwise binds all
	 * thirty-one columns in order and returns true. Null text fields become empty strings or
	 * defaults: endpoint /anonymous, if_type R, ap_trns_mtv_cd S, prcs_cnt 1.
	 */
	private boolean setParam4InstanceEvent(PreparedStatement instanceEventPstmt, IFMonitorEvent monitorEvent) throws SQLException {
		

		
		instanceEventPstmt.clearParameters();
			
		if(monitorEvent.getStatus()=='s'){
			return false;
		}
		
		
		int index =1;
		instanceEventPstmt.setLong(index++, NumberUtils.toLong(DateUtil.getDateFormat(monitorEvent.getStartedDate(),"yyyyMMdd")) );	
		
		
		instanceEventPstmt.setString(index++, monitorEvent.getId());
		instanceEventPstmt.setString(index++, monitorEvent.getNode());
		instanceEventPstmt.setString(index++, monitorEvent.getServiceGroup());
		instanceEventPstmt.setString(index++, String.valueOf(monitorEvent.getType())); 
		instanceEventPstmt.setString(index++, new String(monitorEvent.getSubType()));
		instanceEventPstmt.setString(index++, String.valueOf(monitorEvent.getStatus()));
		instanceEventPstmt.setString(index++, monitorEvent.getRemote()==null?"":monitorEvent.getRemote());
		instanceEventPstmt.setString(index++, monitorEvent.getService()==null?"":monitorEvent.getService());
		instanceEventPstmt.setString(index++, monitorEvent.getRelated()==null?"":monitorEvent.getRelated());
		instanceEventPstmt.setString(index++,  monitorEvent.getInMessage());
		instanceEventPstmt.setString(index++,  monitorEvent.getOutMessage());
		
		if(StringUtil.isNotEmpty(monitorEvent.getEndpoint())){
			instanceEventPstmt.setString(index++, monitorEvent.getEndpoint());
		}else{
			instanceEventPstmt.setString(index++, "/anonymous");
		}
		// start_date and end_date are DateUtil's event-format strings turned into BigDecimals
		// scaled to two decimal places.
		instanceEventPstmt.setBigDecimal(index++, NumberUtils.toScaledBigDecimal(DateUtil.getEventDateFormat(monitorEvent.getStartedDate())));
		instanceEventPstmt.setBigDecimal(index++, NumberUtils.toScaledBigDecimal(DateUtil.getEventDateFormat(monitorEvent.getEndedDate())));
		instanceEventPstmt.setString(index++, monitorEvent.getGpid());
		instanceEventPstmt.setString(index++,monitorEvent.getIfId());
		instanceEventPstmt.setString(index++,monitorEvent.getIfType()==null?"R":monitorEvent.getIfType());
		instanceEventPstmt.setString(index++,  monitorEvent.getReqOrgCd());
		instanceEventPstmt.setString(index++,  monitorEvent.getReqSysCd());
		instanceEventPstmt.setString(index++,  monitorEvent.getResOrgCd());
		instanceEventPstmt.setString(index++,  monitorEvent.getResSysCd());
		instanceEventPstmt.setString(index++,  monitorEvent.getApGuId()!=null?monitorEvent.getApGuId().trim():"" );
		instanceEventPstmt.setString(index++,  monitorEvent.getApSvcId()!=null?monitorEvent.getApSvcId().trim():"" );
		instanceEventPstmt.setString(index++,  monitorEvent.getApStdSndKey()!=null?monitorEvent.getApStdSndKey().trim():"");
		
		// By position this fills ap_trns_mtv_cd with the sync type, defaulting to S.
		instanceEventPstmt.setString(index++, monitorEvent.getIfSyncType()==null?"S":monitorEvent.getIfSyncType());
		
		if(monitorEvent.getBatchCallType()!=null){
			instanceEventPstmt.setString(index++,  monitorEvent.getBatchCallType());
		}else{
			instanceEventPstmt.setString(index++,  "");
		}
		
		instanceEventPstmt.setString(index++, monitorEvent.getPrcsCnt()!=null?monitorEvent.getPrcsCnt():"1");

		
		if(StringUtil.isNotEmpty(monitorEvent.getApRsltMsgCd())){
			instanceEventPstmt.setString(index++, monitorEvent.getApRsltMsgCd().trim());
		}else{
			instanceEventPstmt.setString(index++, "");
		}
		
		if(StringUtil.isNotEmpty(monitorEvent.getPrcsRsltMsgCd())){
			instanceEventPstmt.setString(index++, monitorEvent.getPrcsRsltMsgCd().trim());
		}else{
			instanceEventPstmt.setString(index++, "");
		}
		
		// The same 4000-byte rule as in updateApRsltCd, measured after trimming.
		if(StringUtil.isNotEmpty(monitorEvent.getPrcsRsltErrMsg())){
			String prcsRsltErrMsg=monitorEvent.getPrcsRsltErrMsg().trim();
			int msgLength = prcsRsltErrMsg.getBytes().length;
			if(msgLength > 4000){
				instanceEventPstmt.setString(index++, StringUtil.subStringErrMessage(prcsRsltErrMsg));
			}else{
				instanceEventPstmt.setString(index++, prcsRsltErrMsg);
			}
		}else{
			instanceEventPstmt.setString(index++, "");
		}
		
		return true;
	}
	


	/**
	 * Empty files return null and stay on disk; a file holding another object type is deleted; any
	 * other read or deserialization failure returns null and leaves the file.
	 */
	private IFMonitorEvent getMonitorEvent4LogFile(File logfile){
		
		
		byte[] eventLogBytes = null;
		try {
			eventLogBytes = FileUtils.readFileToByteArray(logfile);
			
			if(eventLogBytes == null || eventLogBytes.length < 1 ){
				Log.warn(logger, this.getClass(), "File ["+logfile.getAbsolutePath()+ "] skipped. because file Size '0'.  ");
				return null;
			}
			
			IFMonitorEvent kyoboEvent = (IFMonitorEvent)ByteUtils.deserializeObject(eventLogBytes);
			kyoboEvent.setAttribute("alreadySaveFile", "yes");
			return kyoboEvent;
		}catch(ClassCastException cce){
			Log.severe(logger, this.getClass(),"LogFilePath ["+logfile.getAbsolutePath()+ "]  IFMonitorEvent Error cast Error !!!",cce);
			FileUtils.deleteQuietly(logfile);
		}catch(Exception e){
			Log.severe(logger, this.getClass(),"LogFilePath ["+logfile.getAbsolutePath()+ "] convert to IFMonitorEvent Error ",e);
		}
		
		return null;
	}
	
	
	
	/**
	 * Depth-first walk that appends plain, non-hidden files to logFileList, stopping at
	 * addBatchCount*10 entries; with 100 that is 1000 files per poll, and the rest wait for the
	 * next poll.
	 */
	private void getFileList(ArrayList<File> logFileList , File logPath,boolean isRootPath) {
		
		File[] logFiles =  logPath.listFiles(new LogFileFilter());
		if(logFiles!=null && logFiles.length > 0 ){
			
			if(isSort){
				comparator.sort(logFiles);
			}
			
			for(File file : logFiles ){
				
				if(file.isDirectory()){
					getFileList(logFileList,file,false);
				}else if(file.isFile() && !file.isHidden()){
					// return ends only this directory's scan; files at other levels meet the same
					// check and are not added.
					if(logFileList.size()>=(addBatchCount*10)){
						return;
					}
					
					logFileList.add(file);
				}
			}
		}
		
		
		// An empty subdirectory is deleted during the walk unless it is the current date
		// directory; the root is scanned with isRootPath true and so is never deleted.
		if(!isRootPath  && (logFiles.length == 0) && logPath.isDirectory() && !logPath.getAbsolutePath().equals(this.saveAttachPathFile.getAbsolutePath() + File.separator + DateUtil.getDateFormat(this.saveDateFormat))){
			try{  FileUtils.deleteDirectory(logPath); }catch(Exception e){
				Log.warn(logger, this.getClass(), "LogFilePath ["+logPath.getAbsolutePath()+ "] DELETE is an Error cause.");
			}
		}
	
	}
	
	
	/**
	 * Replays plain files found directly in the retry directory, one statement at a time.
	 * Duplicate keys are ignored, so a file whose rows already exist is still deleted. An empty or
	 * unreadable file is deleted. A file that fails for another reason stays for the next cycle.
	 * No biz_open_history rows are written
	 * here.
	 */
	private void doRetrySave4LogFile() {
		File[] logFiles =  this.retryAttachPathFile.listFiles((java.io.FileFilter) FileFileFilter.FILE);
		
		
		
		if(logFiles!=null && logFiles.length > 0 ){
			long startTime = System.currentTimeMillis();

			Connection jdbcConn = null;
			PreparedStatement instanceEventPstmt = null;
			PreparedStatement attachEventPstmt = null;
			PreparedStatement retryPstmt = null;
			PreparedStatement apRsltUptPstmt = null;
			try{
				
				if(isSort){
					comparator.sort(logFiles);
				}
				
				// Auto-commit is left as the connection has it. With it on, rows from statements
				// before a later failure remain, and next cycle's repeats hit duplicate keys,
				// which executeUpdate ignores.
				jdbcConn = DataSourceRegistry.getInstance().getDSConnection(dataSourceName);
				if (jdbcConn == null){
					throw new IllegalArgumentException("Connection is null.");
				}
				if(jdbcConn.isClosed()){
					throw new IllegalArgumentException("Already Connection is closed.");
				}
				
				

				
				instanceEventPstmt = jdbcConn.prepareStatement(instanceInsertSql);
				attachEventPstmt = jdbcConn.prepareStatement("INSERT INTO instance_attach_msg (prcs_date, id, msg_id, gid, seq, created_date, type, charset, if_id, msg_len, content) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				retryPstmt = jdbcConn.prepareStatement("INSERT INTO retry_if_event(prcs_date, id, gid, if_id, fail_node, ref_prcs_date, ap_guid, ap_std_snd_key, protocol, svc_endpoint, in_msg_id, out_msg_path, created_date, prcs_rslt_msg_cd, status, prcs_try_cnt) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'f', 0)");
				apRsltUptPstmt = jdbcConn.prepareStatement("UPDATE instance_event set  ap_rslt_msg_cd=? ,prcs_rslt_err_msg=? where prcs_date=? and gid = ? and typE='s' ");

				
				for(File file: logFiles){
					// The per-file try lets one failing file be logged and left in place while the
					// rest are still replayed.
					try{
						if(logger.isLoggable(Level.FINE)){
							logger.fine("Retry ["+file.getName()+"] to Save Start... ");
						}
						
						IFMonitorEvent monitorEvent =  this.getMonitorEvent4LogFile(file);
						if(monitorEvent == null){
							FileUtils.deleteQuietly(file);
							continue;
						}
						
						if(monitorEvent.getStatus() != 's'){
							setParam4InstanceEvent(instanceEventPstmt, monitorEvent);
							// executeUpdate turns duplicate-key errors into a FINE log, which lets
							// a chunk moved after a duplicate-key failure get through here.
							executeUpdate(instanceEventPstmt); 
						}
						
						if(monitorEvent.getPayload()!=null){
							this.insertAttachMessage(attachEventPstmt, monitorEvent);
							executeUpdate(attachEventPstmt);
						}
						
						if("Y".equals(monitorEvent.getAttribute("isRetry"))){
							insertRetryDB(retryPstmt, monitorEvent);
							executeUpdate(retryPstmt);
						}
						
						

						if(monitorEvent.getAttribute("Async")!=null 
								&& monitorEvent.getAttribute("Async").equals("Y")){

								this.updateApRsltCd(apRsltUptPstmt, monitorEvent);
								this.executeUpdate(apRsltUptPstmt);
						}
						
						
						// Reached only when every statement for the file succeeded or was a
						// duplicate.
						try{  FileUtils.deleteQuietly(file); }catch(Exception e){
							Log.warn(logger, this.getClass(), "LogFilePath ["+file.getName()+ "] DELETE is an Error cause.");
						}
						
						if(logger.isLoggable(Level.FINE)){
							logger.fine("Retry ["+file.getName()+"] Success");
						}
						
						
					}catch(SQLException sqlEx){
						Log.severe(logger, "[FileLogging2DB] FILE [Retry] Notify Message.", sqlEx.getMessage(), sqlEx);
					}catch(Exception ex){
						Log.severe(logger, "[FileLogging2DB] FILE [Retry] Notify Message.", ex.getMessage(), ex);
					}
				}
			}catch(Exception ex){
				Log.severe(logger, "[FileLogging2DB] FILE [Retry] Notify Message.", ex.getMessage(), ex);
			}finally{
				DBUtil.close(instanceEventPstmt);
				DBUtil.close(attachEventPstmt);
				DBUtil.close(retryPstmt);
				DBUtil.close(apRsltUptPstmt);
				DBUtil.close(jdbcConn);
				// Logged for every cycle that found files, even after a failure.
				long elapsedTime = System.currentTimeMillis()-startTime;
				logger.info("FileLogging2 Execute Batch Elapsed Times  ["+elapsedTime+"]m/s");
			}
		}
	}
	
	
	/**
	 * Swallows only errors whose vendor error code is a value in MegawareConstant's PK error map;
	 * everything else is rethrown to the caller.
	 */
	protected void executeUpdate(PreparedStatement pstmt) throws SQLException{
		try{
			pstmt.executeUpdate();
		}catch(SQLException sqlEx){
			if(!MegawareConstant.getDbPkErrorMap().containsValue(sqlEx.getErrorCode())){
				throw sqlEx;
			}else{
				if(logger.isLoggable(Level.FINE)){
					logger.fine("Duplicate Data ->"+sqlEx.getMessage());
				}
			}
		}
	}
	
	
	
	
	/**
	 * Handed to an executor, so it runs on the executor's named thread rather than being started
	 * as its own Thread.
	 */
	class FileLoggingWather extends Thread {
		int intervalTimes =10000;
		public FileLoggingWather(int intervalTimes){
			// Seconds to milliseconds: 10 becomes 10000.
			this.intervalTimes = intervalTimes * 1000;
		}

		
		public void run() {
				for (;;) {
					try {
						
						if(logger.isLoggable(Level.FINER)){
							logger.finer("[FileLogDirPooling2] Wather Start... ");
						}
						
						doPolling4LogFile(saveAttachPathFile,true);
						
						
						if(logger.isLoggable(Level.FINER)){
							logger.finer("[FileLogDirPooling2] Wather End... ");
						}
					}catch(Throwable th){
						Log.severe(logger, "[FileLogDirPooling2] Wather Exception ", th);
					}

					try {													
						// Sleeps after every cycle, whether it succeeded or not. An interrupt
						// (stop's shutdownNow) ends the watcher.
						Thread.sleep(this.intervalTimes);
					} catch (InterruptedException e) {
						return;
					}
				}
			
		}
		
	}
	
	/**
	 * Same loop shape as FileLoggingWather, calling doRetrySave4LogFile; an interrupt during sleep
	 * returns and ends it.
	 */
	class FileLogRetryWathcer extends Thread {
		int intervalTimes =10000;
		public FileLogRetryWathcer(int intervalTimes){
			this.intervalTimes = intervalTimes *1000 ;
		}

		
		public void run() {
				for (;;) {
					try {
						
						if(logger.isLoggable(Level.FINER)){
							logger.finer("[FileLogDirPooling2] RetryWather Start... ");
						}

						doRetrySave4LogFile();
						
						if(logger.isLoggable(Level.FINER)){
							logger.finer("[FileLogDirPooling2] RetryWather End... ");
						}
						
					}catch(Throwable th){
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
	
	
	/**
	 * Accepts every non-hidden entry except the retry directory, so both files and subdirectories
	 * pass and getFileList decides what to do with each.
	 */
	class LogFileFilter implements FileFilter {

		@Override
		public boolean accept(File file) {
			// Compares absolute paths, so it relies on retryAttachPathFile having been set by
			// start.
			if(file.isDirectory() && file.getAbsolutePath().equals(retryAttachPathFile.getAbsolutePath())){
				return false;
			}

			if(file.isHidden()){
				return false;
			}
			
			return true;
		}

	}
	
	
}
