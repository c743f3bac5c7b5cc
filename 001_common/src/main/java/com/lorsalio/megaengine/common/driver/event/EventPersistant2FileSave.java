/*
 * Stores monitor events in a database over JDBC and falls back to serialized files on disk when
 * the database path fails or the worker pool is full. start reads the configuration, builds the
 * worker pool, subscribes to the event delegate and prepares the attachment directories. onEvent
 * filters incoming events and either queues each one on the pool or writes it straight to a file.
 * jdbcSaveMonitorEvent inserts the instance row, or updates it on a duplicate key. It can also add
 * a retry row, the attached message and an asynchronous result code. Its failures end in
 * saveAttachMsgToFile unless the event is marked as already saved to file.
 */
package com.lorsalio.megaengine.common.driver.event;

import com.lorsalio.megaengine.common.driver.dbcp.DataSourceRegistry;
import com.lorsalio.megaengine.common.monitor.EventDelegate;
import com.lorsalio.megaengine.common.monitor.IFMonitorEvent;
import com.lorsalio.megaengine.common.monitor.IFMonitorEventMsg;
import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.lorsalio.megaengine.common.util.DB_AttachMessageUtil;
import com.lorsalio.megaengine.common.util.DB_InstanceEventUtil;
import com.lorsalio.megaengine.util.bytes.ByteUtils;
import com.lorsalio.megaengine.util.cipher.rc4.StreamEnc;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.lorsalio.megaengine.util.xml.XomUtil;
import com.mobicware.process.event.Event;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Level;

import oracle.jdbc.OraclePreparedStatement;

import org.apache.commons.io.FileUtils;

/**
 * Fields such as threadPool, attachMsgLoggingMode, neglectNodesList, failLoggingPath,
 * saveAttachPathFile, errorAttachPathFile and saveDateFormat are not declared here; start and
 * initAttachMode assign them, and the dispatch and save methods below read them.
 */
public class EventPersistant2FileSave extends EventPersistant{
	
	/**
	 * insertEvent edits this template before preparing it. The IN_MSG and OUT_MSG tokens are
	 * matched with a trailing comma, and the three result-code tokens with a leading comma, so
	 * each replace call must spell its token exactly that way. Apart from the optional tokens, the
	 * statement always has 25 parameters plus the endpoint.
	 */
	protected static final String instanceInsertSql =
		"INSERT INTO instance_event (prcs_date, id, node, servicegroup, type, subtype, status, remote, service, related,  %IN_MSG%, %OUT_MSG%, %ENDPOINT%, start_date, end_date, gid  , if_id, if_type, req_org_cd, req_sys_cd, res_org_cd, res_sys_cd, ap_guid, ap_svc_id, ap_std_snd_key, ap_trns_mtv_cd, batch_call_type, prcs_cnt ,%AP_RSLT_MSG_CD% ,%PRCS_RSLT_MSG_CD% ,%PRCS_RSLT_ERR_MSG%  ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, %IN_MSG_PARAM%, %OUT_MSG_PARAM%, %ENDPOINT_PARAM%, ?, ?, ?, ?, ?  , ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,%AP_RSLT_MSG_CD_PARAM% ,%PRCS_RSLT_MSG_CD_PARAM% ,%PRCS_RSLT_ERR_MSG_PARAM% )";	
	
	/**
	 * updateEvent replaces each %...% token together with its trailing comma, either with
	 * "COLUMN=?," or with nothing, so the SET list stays valid whichever optional columns are
	 * present. The row is matched on processing date, id, node and type.
	 */
	protected static final String instanceUpdateSql =
		"UPDATE INSTANCE_EVENT SET "+
		"GID = ?, STATUS = ?, REMOTE = ?, SERVICE = ?, RELATED =?, "+
		"%AP_GUID%, %IN_MSG%, %OUT_MSG%, %ENDPOINT%, " +
		"PRCS_CNT=?, " +
		"%AP_RSLT_MSG_CD%, %PRCS_RSLT_MSG_CD%, %PRCS_RSLT_ERR_MSG%, " +
		"END_DATE = ?  WHERE PRCS_DATE=? AND ID = ? AND NODE=? AND TYPE=? ";

    /**
     * Its 11 parameters are bound in this column order by saveAttachMsgToDB, with content always
     * last.
     */
    public static final String attach_sql = "INSERT INTO instance_attach_msg (prcs_date, id, msg_id, gid, seq, created_date, type, charset, if_id, msg_len, content) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    
    /**
     * status and prcs_try_cnt are written as the literals 'f' and 0 in the SQL, so retry_insert
     * binds only the 14 placeholders before them.
     */
    public static final String retrySvcSql = "INSERT INTO retry_if_event"
        +"(prcs_date, id, gid, if_id, fail_node, ref_prcs_date, ap_guid, ap_std_snd_key"
        +", protocol, svc_endpoint, in_msg_id, out_msg_path, created_date, prcs_rslt_msg_cd, status, prcs_try_cnt)"
        +" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'f', 0)";
    
    /**
     * Touches only rows of type 's' for the given processing date and gid; updateApRsltCd binds
     * the four parameters in order.
     */
    public static final String apRsltUpdateSql = "UPDATE instance_event set "+
    " ap_rslt_msg_cd=? ,prcs_rslt_err_msg=? where prcs_date=? and gid = ? and typE='s' ";	
        
	/**
	 * Key used to look up connections in DataSourceRegistry; start sets it to the dataSource
	 * property or to MegaEngineDS when that property is absent.
	 */
	String dataSourceName = null;	

    /**
     * Reads configuration and prepares pool, subscriptions and directories. Settings with bad or
     * missing values fall back to defaults, and start does not stop when the data source is
     * missing.
     */
    @Override
    public void start() throws Exception{        
        dataSourceName    = getProperty("dataSource")== null ? "MegaEngineDS" : getPropertyAsString("dataSource"); 
        
        // The existence check only logs. Later, jdbcSaveMonitorEvent turns a null or closed
        // connection into an exception and writes the event to a file instead.
        try{
	        if(!DataSourceRegistry.getInstance().isExist(dataSourceName)){
	            Log.severe("DataSource ["+dataSourceName+"] is not Found Error ");
	        }
        }catch(IllegalStateException ise){
            Log.severe("DataSource ["+dataSourceName+"] is not Found Error ");
        }
        
        // Pool settings come from the nested Properties object stored under "ThreadPool", and the
        // pool name is the "name" property plus "ThreadPool".
        createThreadPoolExcutor(getPropertyAsString("name")+"ThreadPool",(Properties)getPropertiesMap().get("ThreadPool"));
        // Absent means true, so the instance subscribes to EventDelegate unless the property is
        // explicitly set to something other than "true".
        boolean isRegistEventDelegate = getProperty("isRegistEventDelegate")== null ? true : Boolean.parseBoolean(getPropertyAsString("isRegistEventDelegate"));
        
        // Normalised before validation, for example " OnlyError " becomes "onlyerror". Any value
        // outside full, onlyerror and none, such as "errors", is reset to full below.
        attachMsgLoggingMode = (StringUtil.isEmpty(getPropertyAsString("attachMsgLoggingMode")) ? "full" 
        		                : getPropertyAsString("attachMsgLoggingMode")).trim().toLowerCase();
        
        if( !attachMsgLoggingMode.equals("full") &&
        	!attachMsgLoggingMode.equals("onlyerror") &&
        	!attachMsgLoggingMode.equals("none") ){
        	attachMsgLoggingMode = "full";
        }
        
        if(isRegistEventDelegate)
            EventDelegate.getInstance().subscribe(this);
        
        // JMX registration depends on the global useJmx constant, not on this instance's
        // properties.
        isJmxRegist       = MegawareConstant.getBooleanValue("useJmx",false);
        if(isJmxRegist)
            registEventPersistantMBean("EventPersistant");	
        
        // The split pattern absorbs spaces around commas, so "nodeA , nodeB" yields [nodeA,
        // nodeB]; onEvent drops events whose node is in this list.
        if(StringUtil.isNotEmpty((String)getProperty("neglectNodes"))){
            neglectNodesList = Arrays.asList(((String)getProperty("neglectNodes")).split("\\s*,\\s*"));
        }
        
        // The directory is created up front when configured, so a later file write does not depend
        // on it existing.
        if(StringUtil.isNotEmpty((String)getProperty("failLoggingPath"))){
        	failLoggingPath = new File(getPropertyAsString("failLoggingPath"));
        	if(failLoggingPath != null){
        		if(!failLoggingPath.exists()){
        			failLoggingPath.mkdirs();
        		}
        	}
        }
        
        // initAttachMode reads the same failLoggingPath property to set up the attachment file
        // directories.
        initAttachMode(); 
        
    }
	
	/**
	 * Adds nothing to the parent's shutdown.
	 */
	@Override
	public void stop() throws Exception{
		super.stop();
	}	
	
	
   /**
    * Sets up the attachment file directories only when both failLoggingPath and
    * attachSaveDateFormat are non-empty; otherwise the related fields are left unchanged. Errors
    * are logged and never thrown, so start always continues past this call.
    */
   @Override
   protected void initAttachMode(){
	    try{
		String _saveAttachPath = (String)getProperty("failLoggingPath");
	    String _attachSaveDateFormat = (String)getProperty("attachSaveDateFormat");
	    
	    if( StringUtil.isNotEmpty(_saveAttachPath)
	      && StringUtil.isNotEmpty(_attachSaveDateFormat)){
		File _saveAttachPathFile = new File(_saveAttachPath);            
		if(!_saveAttachPathFile.exists()){
		    _saveAttachPathFile.mkdirs();
		}
		// DateUtil.getDateFormat is given only the pattern here, and its result names a
		// subdirectory created in advance. saveAttachMsgToFile later derives its own per-event
		// subdirectory from the event's start date with the same pattern.
		String saveDateFormat = DateUtil.getDateFormat(_attachSaveDateFormat);
		File childDir = new File(_saveAttachPathFile, saveDateFormat);
		
		if( ! childDir.exists() )
		    childDir.mkdirs();
		
		saveAttachPathFile = _saveAttachPathFile;
		// The error directory is a sibling of the save path, for example /data/fail gives
		// /data/fail/../error, which is /data/error.
		errorAttachPathFile = new File(_saveAttachPathFile, "../error");
		
		if( ! errorAttachPathFile.exists() )
		    errorAttachPathFile.mkdirs();
		
		this.saveDateFormat = _attachSaveDateFormat;
		
		// Publishes the absolute save path and the date pattern through MegawareConstant so other
		// code can read them.
		MegawareConstant.setValue("saveAttachPath", _saveAttachPathFile.getAbsolutePath());
		MegawareConstant.setValue("attachSaveDateFormat", _attachSaveDateFormat);
	    }
	    
		
		try{
			if(MegawareConstant.getBooleanValue("isAttachEncrypt",false)){
			}
			
		}catch(Throwable ex){
			Log.severe(getLogger(),"######## EventPersistant Init Error ########", ex);
		}
		
	    }catch(Exception ex){
		Log.severe(getLogger(),"######## EventPersistant Init Error ########", ex);
	    }	
	}	

	/**
	 * Entry point for delivered events: filters them, then chooses between the worker pool and a
	 * direct file write. No exception escapes; all failures are logged.
	 */
	@Override
	public void onEvent(Event event) {
		if(event != null) {
			try {		
                // Events of any other class are dropped with a fine-level log and are not saved
                // anywhere.
                if(!(event instanceof MonitorEvent)){
                  if(Log.isFineEnabled(getLogger()))
                      Log.fine(getLogger(),getClass(),"MonitorEvent  unknown type: " + event.getLocalName());
                  return ;
                }		
                
                MonitorEvent monitorEvent = (MonitorEvent) event;
                
                // Events from configured neglected nodes are dropped here, before any pool or file
                // work.
                if(neglectNodesList != null){
                    if(neglectNodesList.contains(monitorEvent.getNode())){
                        Log.fine(getLogger(),"EventPersistent Neglect Node ["+monitorEvent.getNode()+"]");
                        return;
                    }
                }

                // An event is queued only while active workers are fewer than the maximum pool
                // size, for example 9 of 10. At 10 of 10 it is written to a file at once. If
                // execute itself throws, the same file fallback is used and an IOException there
                // is only logged.
                if(threadPool != null)
                    if(threadPool.getActiveCount() < threadPool.getMaximumPoolSize()) {
			    try{
				threadPool.execute(new EventPersistantListener(monitorEvent));
			    }catch(Exception ex){
				try{
				    saveAttachMsgToFile(monitorEvent);
				}catch(IOException e){
				    Log.severe(getLogger(), getClass(), "Error at saveAttachMsgToFile. " + e, e);
				}
			    }
			} else {
			    // Saturated pool: an IOException from this write reaches the outer catch and is
			    // logged together with the event text.
			    saveAttachMsgToFile(monitorEvent);
			}
                else{
		    // No pool was created, so every event goes to a file.
		    saveAttachMsgToFile(monitorEvent);
                }
			} catch(Exception ex) {
				Log.severe(getLogger(), getClass(), "Error at MonitorEvent. " + event.toString(), ex);
			}	
		} else {
		    // A null event is only logged; nothing is saved.
		    Log.severe(getLogger(), getClass(), "Error at MonitorEvent. MonitorEvent is null."); 
		}
	}

    /**
     * Database save path for one event. Rows are written in this order: optional retry row,
     * instance row (insert or update), attachment, then the asynchronous result code. A failure
     * before or during these steps switches to a file save.
     */
    @Override
    public void jdbcSaveMonitorEvent(MonitorEvent monEvent) throws Exception{
    	Connection connection =null; 
    	
        if(monEvent == null)
            new IllegalArgumentException("MonitorEvent is null.");
        
        // Both switches are global. When saving is disabled nothing is written. In only-error
        // mode, only status 'f' events go on. These returns come before the try, so they skip the
        // elapsed-time accounting in finally.
        if(!MegawareConstant.isSaveMonitorEvent()){
			return;
		}
        
		if(MegawareConstant.isSaveMonitorOnlyErrorEvent()){
			if(monEvent.getStatus() != 'f'){
				return;
			}
		}
        
        // The cast is outside the try, so an event that does not implement IFMonitorEvent throws a
        // ClassCastException to the caller instead of falling back to a file.
        IFMonitorEvent monitorEvent = (IFMonitorEvent)monEvent;
                
        long startTime = System.currentTimeMillis();

        try{
            // A null or closed connection is raised as IllegalArgumentException, which the generic
            // catch below turns into a file save.
            connection = DataSourceRegistry.getInstance().getDSConnection(dataSourceName);  
            
        	if(connection == null)
                throw new IllegalArgumentException("Connection is null.");
                
        	if(connection.isClosed())
                throw new IllegalArgumentException("Already Connection is closed.");
        	
            // Both names are derived from the event's start date and passed on to the insert and
            // update helpers.
            String  instanceTableName = DB_InstanceEventUtil.getTableName(monitorEvent.getStartedDate());            
            String  attacheTableName  = DB_AttachMessageUtil.getTableName(monitorEvent.getStartedDate());
            
        	
            try{
    			// The retry row is inserted first and inside the same try as the instance insert.
    			// A duplicate-key error from either insert therefore leads to the same update
    			// branch, and the instance insert does not run if the retry insert fails.
    			if(monEvent.getAttribute("isRetry") != null && monEvent.getAttribute("isRetry").equals("Y")){
    				
                    retry_insert(monitorEvent, connection);
    			}
                
                insertEvent(monitorEvent,connection,instanceTableName);                
                
            }catch(SQLException sqlex){        
                // The error code is looked up in MegawareConstant's DB PK error map. On a match
                // the row already exists: events whose status is not 's' update it, and a
                // duplicate 's' event is left as is. Any other SQL error goes to the outer
                // handler.
                if(MegawareConstant.getDbPkErrorMap().containsValue(sqlex.getErrorCode())){                    
                    if(monitorEvent.getStatus() != 's')
                         updateEvent(monitorEvent,connection,instanceTableName);
                 }else{
                     throw sqlex;
                 }
            }
            
            // full stores every payload, onlyerror only payloads of status 'f' events, and none
            // only logs at fine level.
            if(monitorEvent.getPayload() != null){
                if(attachMsgLoggingMode.equals("full")){
            		insertAttachMessage(monitorEvent, connection, attacheTableName);
            	}else if(attachMsgLoggingMode.equals("onlyerror") 
            			&& monitorEvent.getStatus() == 'f'){
            		insertAttachMessage(monitorEvent, connection, attacheTableName);
            	}else{
            		Log.fine(getLogger(), getClass(),"Attache Msg Logging Mode ["+attachMsgLoggingMode+"] Event Status ["+monitorEvent.getStatus()+"]");
            	}
            }
            
    		// Only events whose Async attribute is "Y" update the result code, and updateApRsltCd
    		// logs its own failures instead of throwing.
    		if(monEvent.getAttribute("Async") != null && monEvent.getAttribute("Async").equals("Y") ){
    			updateApRsltCd(monitorEvent ,connection);
    		}
            
        }catch(SQLException sqlex){            
            // An SQLException whose code is in the duplicate-key map falls through without logging
            // or a file save. Any other code is logged and leads to a file save, unless the
            // event's alreadySaveFile attribute is "yes", in which case the exception is rethrown.
            if(!MegawareConstant.getDbPkErrorMap().containsValue(sqlex.getErrorCode())){             
                Log.severe(getLogger(),getClass(),"[SQLException] jdbcSaveMonitorEvent.\n"+sqlex.getMessage());
      
    			if(monitorEvent.getAttribute("alreadySaveFile") != null
    					&& monitorEvent.getAttribute("alreadySaveFile").equals("yes"))
    				throw sqlex;
    			
                saveAttachMsgToFile(monitorEvent);
                return;
            }
        }catch(Exception ex){          
            // Same rule for any other exception, such as a missing connection or a zero-row
            // insert: rethrow when alreadySaveFile is "yes", otherwise save to a file and return
            // normally.
            Log.severe(getLogger(),getClass(),"[Exception] jdbcSaveMonitorEvent."+ex.getMessage());
            
			if(monitorEvent.getAttribute("alreadySaveFile") != null
					&& monitorEvent.getAttribute("alreadySaveFile").equals("yes"))
				throw ex;
			
            saveAttachMsgToFile(monitorEvent);
            return;
        }finally{
            // Runs on every path after the try starts. The measured time therefore includes a file
            // fallback written in the catch blocks.
            close(connection);
            long elapsedTime = System.currentTimeMillis() - startTime;        
            calcAverageExecuteTime(elapsedTime);
        }
    }
    
    
    
    /**
     * Writes the asynchronous result code and error text onto the matching 's' rows. Any failure
     * is logged at severe and swallowed, so the event's other rows stay as saved.
     */
    private void updateApRsltCd(IFMonitorEvent monitorEvent ,Connection conn){
    	PreparedStatement pstmt = null; 
	    
	    try{
			
	        pstmt = conn.prepareStatement(apRsltUpdateSql); 
	        pstmt.setString(1, monitorEvent.getApRsltMsgCd());
	        
	        if(StringUtil.isNotEmpty(monitorEvent.getPrcsRsltErrMsg())){
	        	String prcsRsltErrMsg = monitorEvent.getPrcsRsltErrMsg().trim();
	        	// The length is counted in bytes of the platform default charset. For example, a
	        	// 4100-byte text is shortened through StringUtil.subStringErrMessage, while a
	        	// 3999-byte text is stored whole. insertEvent and updateEvent apply the same
	        	// 4000-byte rule.
	        	if(prcsRsltErrMsg.getBytes().length > 4000){
	            	pstmt.setString(2, StringUtil.subStringErrMessage(prcsRsltErrMsg));
	            }else{
	            	pstmt.setString(2, prcsRsltErrMsg);
	            }
	        }else{
	        	// A null or empty error text is stored as an empty string, not left null.
	        	pstmt.setString(2, "");
	        }
	        // The yyyyMMdd start date and the gpid select the rows; a start date on another day
	        // than the stored prcs_date would match nothing.
	        pstmt.setString(3, DateUtil.getDateFormat(monitorEvent.getStartedDate(), "yyyyMMdd"));
	        pstmt.setString(4, monitorEvent.getGpid());	
	        
		    int result = pstmt.executeUpdate();
		
		    if(getLogger().isLoggable(Level.FINE)){
		        getLogger().fine("EVENT ID ["+monitorEvent.getRelated()+"] AP_RSLT_MSG_CD ["+monitorEvent.getApRsltMsgCd()+"] Update Row ["+result+"]");
		    }	  
		    
	    }catch(Exception ex){
	    	getLogger().severe("updateApRsltCd --> "+ex.getMessage());
	    }finally{
	        close(pstmt);
	    }
	}

    /**
     * Adds one retry_if_event row from the event's fields and throws on any failure so that
     * jdbcSaveMonitorEvent can handle it.
     */
    private void retry_insert(IFMonitorEvent monitorEvent, Connection connection ) throws Exception {
        
        String sql = null;
        PreparedStatement statement = null;
        long insertEventCurMillis = System.currentTimeMillis();
    	
        try{        
            sql = retrySvcSql;
            
            statement  = connection.prepareStatement(sql);
            
            int index = 1;        
            
            // prcs_date comes from DateUtil.getDateFormat with only a pattern, while ref_prcs_date
            // below uses the event's start date.
            statement.setString(index++,    DateUtil.getDateFormat("yyyyMMdd"));
            statement.setString(index++,    monitorEvent.getId());
            statement.setString(index++,    monitorEvent.getGpid());
            statement.setString(index++,    monitorEvent.getIfId());
            statement.setString(index++,    monitorEvent.getNode());
            statement.setString(index++,    DateUtil.getDateFormat(monitorEvent.getStartedDate(), "yyyyMMdd"));
            statement.setString(index++,    monitorEvent.getApGuId());
            statement.setString(index++,    monitorEvent.getApStdSndKey());
            // The protocol attribute defaults to "HTP" when the event does not carry one.
            statement.setString(index++,    (monitorEvent.getAttribute("protocol") != null ? monitorEvent.getAttribute("protocol") : "HTP"));
            statement.setString(index++,    monitorEvent.getService());
            statement.setString(index++,    monitorEvent.getInMessage());
            // This slot binds the payload's message id, or "" when there is no payload or no id.
            if (monitorEvent.getPayload() != null) {
                IFMonitorEventMsg attachMsg = (IFMonitorEventMsg) monitorEvent.getPayload();
                statement.setString(index++, attachMsg.getMsgId() != null ? attachMsg.getMsgId() : "");
            } else {
                statement.setString(index++, "");
            }
            statement.setTimestamp(index++, new Timestamp(monitorEvent.getStartedDate()));
            statement.setString(index++,    monitorEvent.getPrcsRsltMsgCd());
            
            
            // Zero affected rows are raised as IllegalStateException with the event rendered by
            // XomUtil. The finally block logs the elapsed time even when the insert fails.
            int affectedRows = statement.executeUpdate();            
            if (affectedRows == 0)                 
                throw new IllegalStateException( "Not inserted Retry_IF_Event. \n" + XomUtil.toString(monitorEvent) );
            
            
        }catch(Exception ex){        
            throw ex;
        }finally{        
            logExecutedTime("Insert Retry_IF_Event.", (System.currentTimeMillis() - insertEventCurMillis));
            close(statement);
        }   
    }
    
    /**
     * Does nothing for events without a payload; otherwise the insert, including its duplicate-key
     * handling, is done by saveAttachMsgToDB.
     */
    @Override
    protected void insertAttachMessage(  MonitorEvent monitorEvent 
    								    ,Connection connection 
    								    ,String tableName) throws Exception{
   
    	if(monitorEvent.getPayload() == null)
    		return;
    	
        saveAttachMsgToDB(monitorEvent,connection,tableName);
        
    }
    
    /**
     * Builds the INSERT from the template and binds values positionally. Any failure, including
     * zero affected rows, is thrown to jdbcSaveMonitorEvent, which decides between update and file
     * fallback.
     */
    protected void insertEvent( IFMonitorEvent monitorEvent
    						   ,Connection conn
    						   ,String tableName) throws Exception{
        
        PreparedStatement statement = null;
    	try{
        	                	
            // Each condition that keeps or drops a token must match the condition that binds its
            // value further down. Otherwise the number of "?" and bound parameters differ and the
            // statement fails.
            String sql = instanceInsertSql;        	            
            
            if(monitorEvent.getInMessage() == null){
                sql = sql.replace("%IN_MSG%,", "");
                sql = sql.replace("%IN_MSG_PARAM%,", "");
            }else{
                sql = sql.replace("%IN_MSG%", "in_msg");
                sql = sql.replace("%IN_MSG_PARAM%", "?");            
            }
            
            if(monitorEvent.getOutMessage() == null){
                sql = sql.replace("%OUT_MSG%,", "");
                sql = sql.replace("%OUT_MSG_PARAM%,", "");
            }else{            
                sql = sql.replace("%OUT_MSG%", "out_msg");
                sql = sql.replace("%OUT_MSG_PARAM%", "?");                
            }
            
            // The endpoint column is always present; an empty endpoint is bound as "/anonymous"
            // below.
            sql = sql.replace("%ENDPOINT%", "endpoint");
            sql = sql.replace("%ENDPOINT_PARAM%", "?");           
            
            // The three result columns are dropped when their value is null or empty, so the row
            // gets the column's database default instead.
            if(StringUtil.isNotEmpty(monitorEvent.getApRsltMsgCd())){
            	sql = sql.replace(",%AP_RSLT_MSG_CD%", ",ap_rslt_msg_cd");
            	sql = sql.replace(",%AP_RSLT_MSG_CD_PARAM%", ",?");            	
            }else{
            	sql = sql.replace(",%AP_RSLT_MSG_CD%", "");
            	sql = sql.replace(",%AP_RSLT_MSG_CD_PARAM%", "");            	
            }
            
            if(StringUtil.isNotEmpty(monitorEvent.getPrcsRsltMsgCd())){
            	sql = sql.replace(",%PRCS_RSLT_MSG_CD%", ",prcs_rslt_msg_cd");
            	sql = sql.replace(",%PRCS_RSLT_MSG_CD_PARAM%", ",?");            	
            }else{
            	sql = sql.replace(",%PRCS_RSLT_MSG_CD%", "");
            	sql = sql.replace(",%PRCS_RSLT_MSG_CD_PARAM%", "");            	
            }
            
            if(StringUtil.isNotEmpty(monitorEvent.getPrcsRsltErrMsg())){
            	sql = sql.replace(",%PRCS_RSLT_ERR_MSG%", ",prcs_rslt_err_msg");
            	sql = sql.replace(",%PRCS_RSLT_ERR_MSG_PARAM%", ",?");            	
            }else{
            	sql = sql.replace(",%PRCS_RSLT_ERR_MSG%", "");
            	sql = sql.replace(",%PRCS_RSLT_ERR_MSG_PARAM%", "");            	
            }

            
            statement = conn.prepareStatement(sql);                 
            
            int index=1;
            
            // prcs_date is the start date as yyyyMMdd, the same key that updateEvent and
            // updateApRsltCd match on.
            statement.setString(index++,    DateUtil.getDateFormat(monitorEvent.getStartedDate(),"yyyyMMdd"));
            statement.setString(index++,    monitorEvent.getId());
            statement.setString(index++,    monitorEvent.getNode());
            statement.setString(index++,    monitorEvent.getServiceGroup());
            statement.setString(index++,    String.valueOf(monitorEvent.getType()));
            statement.setString(index++,    new String(monitorEvent.getSubType()));
            statement.setString(index++,    String.valueOf(monitorEvent.getStatus()));
            // Null remote, service and related are stored as empty strings, not as null.
            statement.setString(index++,    monitorEvent.getRemote() == null ? "" : monitorEvent.getRemote());
            statement.setString(index++,    monitorEvent.getService() == null ? "" : monitorEvent.getService());
            statement.setString(index++,    monitorEvent.getRelated() == null ? "" : monitorEvent.getRelated());
            
            // These binds shift the later indexes. With both messages present the endpoint is
            // parameter 13; with only the in-message it is 12.
            if(monitorEvent.getInMessage() != null){
                statement.setString(index++,    monitorEvent.getInMessage());
            }
            if(monitorEvent.getOutMessage() != null){
                statement.setString(index++,    monitorEvent.getOutMessage());
            }                  
            
            if( StringUtil.isNotEmpty(monitorEvent.getEndpoint()) ){
            	statement.setString(index++,    monitorEvent.getEndpoint());
            }else{
            	statement.setString(index++,    "/anonymous");
            }
            
            statement.setString(index++,    DateUtil.getEventDateFormat(monitorEvent.getStartedDate()));
            statement.setString(index++,    DateUtil.getEventDateFormat(monitorEvent.getEndedDate()));
            statement.setString(index++,    monitorEvent.getGpid());
            
            statement.setString(index++, monitorEvent.getIfId());
            // Defaults when the value is missing: if_type "R", ap_trns_mtv_cd "S" from the sync
            // type, and prcs_cnt "1" below.
            statement.setString(index++, (monitorEvent.getIfType() == null ? "R" : monitorEvent.getIfType()));
            statement.setString(index++, monitorEvent.getReqOrgCd());
            statement.setString(index++, monitorEvent.getReqSysCd());
            statement.setString(index++, monitorEvent.getResOrgCd());
            statement.setString(index++, monitorEvent.getResSysCd());
            
            // These three identifiers are trimmed, and null becomes an empty string.
            statement.setString(index++, monitorEvent.getApGuId() != null ? monitorEvent.getApGuId().trim() : "");
            statement.setString(index++, monitorEvent.getApSvcId() != null ? monitorEvent.getApSvcId().trim() : "");
            statement.setString(index++, monitorEvent.getApStdSndKey() != null ? monitorEvent.getApStdSndKey().trim() : "");
            statement.setString(index++, (monitorEvent.getIfSyncType() == null ? "S" : monitorEvent.getIfSyncType()));
            
            if(monitorEvent.getBatchCallType() != null){
            	statement.setString(index++, monitorEvent.getBatchCallType());
            }else{
                statement.setString(index++, "");
            }
            
            statement.setString(index++, monitorEvent.getPrcsCnt() != null ? monitorEvent.getPrcsCnt() : "1");
            
            if(StringUtil.isNotEmpty(monitorEvent.getApRsltMsgCd())){
            	statement.setString(index++,    monitorEvent.getApRsltMsgCd().trim());
            }
            
            if(StringUtil.isNotEmpty(monitorEvent.getPrcsRsltMsgCd())){
            	statement.setString(index++,    monitorEvent.getPrcsRsltMsgCd().trim());
            }
            
            if(StringUtil.isNotEmpty(monitorEvent.getPrcsRsltErrMsg())){
            	
            	String prcsRsltErrMsg = monitorEvent.getPrcsRsltErrMsg().trim();
            	
            	if(prcsRsltErrMsg.getBytes().length > 4000){
	            	statement.setString(index++, StringUtil.subStringErrMessage(prcsRsltErrMsg));
	            }else{
                    statement.setString(index++, prcsRsltErrMsg);
	            }
            }
            
            
            // The timer starts after binding, so the logged time covers only executeUpdate.
            long insertEventCurMillis = System.currentTimeMillis();
            
            int affectedRows = statement.executeUpdate();
            
            if (affectedRows == 0) {
                throw new IllegalStateException( "Not inserted MonitorEvent. \n" + XomUtil.toString(monitorEvent) );
            }            
            
            logExecutedTime("Insert Event.", (System.currentTimeMillis() - insertEventCurMillis));
            
        }catch(Exception ex){
			throw ex;
        }finally{
            close(statement);
        }
    }    
    
    /**
     * Updates the existing instance row for events whose status is not 's'. For status 's' no
     * statement is prepared and the method returns silently. Failures are logged at severe and
     * rethrown.
     */
    protected void updateEvent( IFMonitorEvent monitorEvent
    						   ,Connection connection 
                               ,String tableName) throws Exception{
        
        PreparedStatement statement = null;
        
          try {            
            String sql = null;

            if (monitorEvent.getStatus() != 's') {  

            	sql = instanceUpdateSql;
                
                // Unlike insertEvent, ap_guid and the endpoint are optional here: ap_guid is
                // skipped when null and the endpoint when empty. An empty endpoint therefore keeps
                // the stored value.
                if(monitorEvent.getApGuId() == null){
                	sql = sql.replace("%AP_GUID%,", "");
                }else{                	
                	sql = sql.replace("%AP_GUID%,", "AP_GUID =?, ");
                }
                    
                if(monitorEvent.getInMessage() == null){
                    sql = sql.replace("%IN_MSG%,", "");
                }else{
                    sql = sql.replace("%IN_MSG%,", "IN_MSG =?, ");
                }
                    
                if(monitorEvent.getOutMessage() == null){
                    sql = sql.replace("%OUT_MSG%,", "");   
                }else{
                    sql = sql.replace("%OUT_MSG%,","OUT_MSG= ?,");
                }
                
                if( StringUtil.isEmpty(monitorEvent.getEndpoint()) ){
                	sql = sql.replace("%ENDPOINT%,", "");
                }else{
                	sql = sql.replace("%ENDPOINT%,","ENDPOINT= ?,");
                }
                
                if(StringUtil.isNotEmpty(monitorEvent.getApRsltMsgCd())){
                	sql = sql.replace("%AP_RSLT_MSG_CD%,", "AP_RSLT_MSG_CD=?,");
                }else{
                	sql = sql.replace("%AP_RSLT_MSG_CD%,", "");
                }
                
                if(StringUtil.isNotEmpty(monitorEvent.getPrcsRsltMsgCd())){
                	sql = sql.replace("%PRCS_RSLT_MSG_CD%,", "PRCS_RSLT_MSG_CD=?,");
                }else{
                	sql = sql.replace("%PRCS_RSLT_MSG_CD%,", "");
                }
                
                if(StringUtil.isNotEmpty(monitorEvent.getPrcsRsltErrMsg())){
                	sql = sql.replace("%PRCS_RSLT_ERR_MSG%,", "PRCS_RSLT_ERR_MSG=?,");
                }else{
                	sql = sql.replace("%PRCS_RSLT_ERR_MSG%,", "");
                }
                
                
                statement = connection.prepareStatement(sql);
                
                int index  = 1;
                // String.valueOf turns a null gpid into the text "null" instead of a SQL null.
                statement.setString(index++,    String.valueOf(monitorEvent.getGpid()));                
                statement.setString(index++,    String.valueOf(monitorEvent.getStatus()));                
                statement.setString(index++,    monitorEvent.getRemote() == null ? "" : monitorEvent.getRemote());
                statement.setString(index++,    monitorEvent.getService() == null ? "" : monitorEvent.getService());
                statement.setString(index++,    monitorEvent.getRelated() == null ? "" : monitorEvent.getRelated());
                
                // The binds follow the SET order exactly: ap_guid, in, out, endpoint, prcs_cnt,
                // the three result columns, then END_DATE and the four WHERE keys. Each uses the
                // same condition as its token above.
                if (monitorEvent.getApGuId() != null) {
                    statement.setString(index++,    monitorEvent.getApGuId());   
                }

                if (monitorEvent.getInMessage() != null) {
                    statement.setString(index++,    monitorEvent.getInMessage());   
                }
                
                if (monitorEvent.getOutMessage() != null) {
                    statement.setString(index++,    monitorEvent.getOutMessage());
                }

                if( StringUtil.isNotEmpty(monitorEvent.getEndpoint()) ){
                	statement.setString(index++,    monitorEvent.getEndpoint());
                }
                
                // prcs_cnt defaults to "1" when the event carries none, the same default as on
                // insert.
                statement.setString(index++, monitorEvent.getPrcsCnt() != null ? monitorEvent.getPrcsCnt() : "1");
                
                if( StringUtil.isNotEmpty(monitorEvent.getApRsltMsgCd()) ){                		
                	statement.setString(index++,    monitorEvent.getApRsltMsgCd());
                }
                
                if( StringUtil.isNotEmpty(monitorEvent.getPrcsRsltMsgCd()) ){                		
                	statement.setString(index++,    monitorEvent.getPrcsRsltMsgCd());
                }
            
                if(StringUtil.isNotEmpty(monitorEvent.getPrcsRsltErrMsg())){
                	String prcsRsltErrMsg = monitorEvent.getPrcsRsltErrMsg().trim();
                	
                	if(prcsRsltErrMsg.getBytes().length > 4000){
	                	statement.setString(index++, StringUtil.subStringErrMessage(prcsRsltErrMsg));
	                }else{
                        statement.setString(index++, prcsRsltErrMsg);
	                }
                }
                
                statement.setString(index++,    DateUtil.getEventDateFormat(monitorEvent.getEndedDate()));
                statement.setString(index++,    DateUtil.getDateFormat(monitorEvent.getStartedDate(),"yyyyMMdd"));
                // The id is trimmed for the WHERE clause; a null id would throw here.
                statement.setString(index++,    monitorEvent.getId().trim());
                statement.setString(index++,    monitorEvent.getNode());
                statement.setString(index++,    String.valueOf(monitorEvent.getType()));
        
                long updateEventCurMillis = System.currentTimeMillis();
                int affectedRows = statement.executeUpdate();
                // Zero affected rows means no row matched the keys. The IllegalStateException
                // reaches jdbcSaveMonitorEvent's generic handler, which writes the event to a
                // file.
                if( affectedRows == 0 ) {
                    throw new IllegalStateException("Not updated MonitorEvent. \n" + XomUtil.toString(monitorEvent));
                }
            
                logExecutedTime("Update Event.", (System.currentTimeMillis() - updateEventCurMillis));
            }
        } catch(Exception ex){
        	getLogger().severe("updateEvent --> "+ex.getMessage());
        	throw ex;
        } finally {
            close(statement);
        }
    }
    
    /**
     * Inserts one attachment row. Duplicate keys are ignored, other SQL errors are rethrown, and
     * an unknown charset is reported as an SQLException.
     */
    @Override
    protected void saveAttachMsgToDB(MonitorEvent monitorEvent
    								,Connection connection 
    								,String tableName) throws SQLException{
    	
        PreparedStatement stmt = null;
        
        try {
            
            String sql = attach_sql;
            IFMonitorEventMsg monitorEventMsg = (IFMonitorEventMsg) monitorEvent.getPayload();
            
            // created_date is the start time for status 's' events and the end time for all other
            // statuses.
            Timestamp  saveTimestamp = new Timestamp( monitorEvent.getStatus() == 's' ? monitorEvent.getStartedDate() : monitorEvent.getEndedDate() );
            
            stmt = connection.prepareStatement(sql);
            
            int i = 1;
            stmt.setString(i++, DateUtil.getDateFormat(monitorEvent.getStartedDate(),"yyyyMMdd"));
            stmt.setString(i++, monitorEventMsg.getId());
            stmt.setString(i++, monitorEventMsg.getMsgId() == null ? "" : monitorEventMsg.getMsgId());
            stmt.setString(i++, monitorEvent.getGpid());
            stmt.setString(i++, monitorEventMsg.getSeq());
            stmt.setTimestamp(i++, saveTimestamp);
            stmt.setString(i++, String.valueOf(monitorEventMsg.getType()));       
            
            // The charSet attribute, default UTF-8, is both stored in its column and used to
            // decode the bytes in the plain path. An unknown name raises
            // UnsupportedEncodingException, which is rethrown as SQLException.
            String msgCharset = monitorEventMsg.getAttribute("charSet") != null ? monitorEventMsg.getAttribute("charSet") : "UTF-8";
            stmt.setString(i++, msgCharset);
            stmt.setString(i++, (monitorEvent.getChildTextValue("ifId") != null ? monitorEvent.getChildTextValue("ifId") : ""));
            
            byte[] attachMsg = monitorEventMsg.getMessage();                    
            
            // msg_len records the raw byte count before any encryption. A 120-byte message stores
            // 120 even when its encrypted content has another length.
            if(attachMsg != null && attachMsg.length > 0){
                
                stmt.setLong(i++, attachMsg.length);
            	
            	if(MegawareConstant.getBooleanValue("isAttachEncrypt",false)){
            	    if(getLogger().isLoggable(Level.FINE)){
            	    	getLogger().fine("[ENC BEFORE]["+ new String(attachMsg,msgCharset) +"]");
            	    }            	    
            	    // A null result from StreamEnc.encrypt is stored as empty content. The
            	    // encrypted bytes become a String through the platform default charset, not
            	    // through msgCharset.
            	    byte[] encMessage = StreamEnc.encrypt(attachMsg);
            	    if(encMessage == null)
            	        encMessage="".getBytes();
            	    if(getLogger().isLoggable(Level.FINE)){
            	    	getLogger().fine("[ENC AFTER]["+ new String(encMessage)+"]");
            	    }            	    
            		// Oracle statements receive the content through setStringForClob so large
            		// texts go into the CLOB column; other drivers use setString.
            		if(stmt instanceof OraclePreparedStatement){
                        if(getLogger().isLoggable(Level.FINE)){
                            getLogger().fine("[OraclePreparedStatement]");
                        }            		    
            			((OraclePreparedStatement)stmt).setStringForClob(i, new String(encMessage));
            		}else{
            			stmt.setString(i, new String(encMessage));
            		}
            	}else{
            	    
                    if(MegawareConstant.getBooleanValue("isAttachEncrypt",false)){
      					attachMsg = StreamEnc.encrypt(attachMsg);            			
                        if(stmt instanceof OraclePreparedStatement){
                            if(getLogger().isLoggable(Level.FINE)){
                                getLogger().fine("[OraclePreparedStatement]");
                            }                        	
                            ((OraclePreparedStatement)stmt).setStringForClob(i, new String(attachMsg));
                        }else{
                            stmt.setString(i, new String(attachMsg));
                        }           				
                    }else{
                		// Plain content is decoded with the message's own charset before storing.
                		if(stmt instanceof OraclePreparedStatement){
                            if(getLogger().isLoggable(Level.FINE)){
                                getLogger().fine("[OraclePreparedStatement]");
                            }                    		    
                			((OraclePreparedStatement)stmt).setStringForClob(i, new String(attachMsg, msgCharset));
                		}else{
                			stmt.setString(i, new String(attachMsg,msgCharset));
                		}            			
                    }                    
                }
            } else {              
                
                // A null or empty message stores length 0 and empty content, so the row is still
                // written.
                stmt.setLong(i++,   0L);
                
                if(stmt instanceof OraclePreparedStatement){
                    ((OraclePreparedStatement)stmt).setStringForClob(i, "");
                }else{
                    stmt.setString(i, "");
                }
            }
            
            long insertAttachMessageCurMillis = System.currentTimeMillis();
            int affectedRows = 0;
            
            affectedRows = stmt.executeUpdate();
            
            if (affectedRows == 0) {
            	throw new IllegalStateException( "Not insert AttachMessage.\n" + XomUtil.toString(monitorEvent) );
            }            
            
            logExecutedTime("Insert AttachMessage.", (System.currentTimeMillis() - insertAttachMessageCurMillis));          
            
            
        } catch(SQLException ex) {
            
            // A duplicate-key code means the attachment already exists, so a repeated save
            // succeeds without error.
            if(MegawareConstant.getDbPkErrorMap().containsValue(ex.getErrorCode())){
            	if(getLogger().isLoggable(Level.FINE))
            	    getLogger().fine("[Already AttachMsg insert] ID["+monitorEvent.getId()+"] GPID ["+monitorEvent.getGpid()+"]");            	
            }else{
            	getLogger().severe(ex.getMessage());
            	throw ex;
            }
        
        }catch(UnsupportedEncodingException e){
            getLogger().severe( e.getMessage() );
            throw new SQLException(e.getMessage());
            
        }finally {
            close(stmt);
        }
    }
    	
	/**
	 * Writes the whole event as serialized bytes into a date subdirectory. Events that are not
	 * IFMonitorEvent go under the error directory instead of the save directory.
	 */
	@Override
    protected void saveAttachMsgToFile(MonitorEvent monitorEvent) throws IOException{
	    
	    // The subdirectory name is the event's start date formatted with the configured
	    // attachSaveDateFormat.
	    String saveDateDir = DateUtil.getDateFormat(monitorEvent.getStartedDate(), saveDateFormat);
	    
	    File makeSavePath = null;
	    
	    // These events are still written, but under the error directory and with a severe log.
	    if( ! (monitorEvent instanceof IFMonitorEvent) ){
		makeSavePath = new File(errorAttachPathFile, saveDateDir);
		Log.severe(getLogger(), String.format( "\n\n\n ******* Invalid MointorEvent Object Class *******\n"
						   +"[ %s ]\n\n\n", monitorEvent.toString() ) );
	    }else{
		makeSavePath = new File(saveAttachPathFile, saveDateDir);
	    }
	    
	    // The directory is created on demand because each date pattern can produce a new
	    // subdirectory.
	    if(!makeSavePath.exists()){
	        makeSavePath.mkdirs();
	    }
	    
	    // The full event object is serialized with ByteUtils, not just its payload.
	    byte[] saveMonitorEvent = ByteUtils.serializeObject(monitorEvent);
	    String prefixName = "";
	    
	    // Name example: status 's', start time March 12 14:05:09.123, id E1, type 'r' gives
	    // "0312140509123_1_E1_rs". Other statuses use the end time and the suffix "_2".
	    if( monitorEvent.getStatus() == 's' )
		prefixName = DateUtil.getDateFormat(monitorEvent.getStartedDate(), "MMddHHmmssSSS")+"_1";
	    else  
		prefixName = DateUtil.getDateFormat(monitorEvent.getEndedDate(), "MMddHHmmssSSS")+"_2";
	    
	    // FileUtils.writeByteArrayToFile creates missing parent directories and overwrites an
	    // existing file. Two events with the same time, id, type and status therefore leave only
	    // the last one.
	    FileUtils.writeByteArrayToFile(new File(makeSavePath, prefixName + "_" +
						    monitorEvent.getId() + "_" + monitorEvent.getType() + monitorEvent.getStatus()), saveMonitorEvent);
	    
	    if(getLogger().isLoggable(Level.INFO)){
		Log.info(getLogger(), "AttachMsg File saved success >>> AttachPath ["+makeSavePath+"], AttachFileId ["+prefixName+"_"+monitorEvent.getId()+"_"+monitorEvent.getType()+monitorEvent.getStatus()+"]");
	    }
		
	}	
}
