/*
 * Persists monitor events through JDBC, writing each event as a row in a table named from its
 * start date and storing any attached payload either in a date-named attach table or as a file on
 * disk. start() must run first: it looks up the data source, builds the thread pool, resolves the
 * payload logging and storage modes, and may subscribe to EventDelegate and register a JMX bean.
 * onEvent and onQueueEvent hand each event to a pool listener or, with no pool, call
 * jdbcSaveMonitorEvent on the caller's thread, updating inherited success, failure and timing
 * counters. jdbcSaveMonitorEvent tries insertEvent, falls back to updateEvent on a primary-key
 * error code, and then passes the payload to insertAttachMessage. stop() shuts the pool down and
 * unregisters the MBean.
 */
package com.lorsalio.megaengine.common.driver.event;

import com.lorsalio.megaengine.common.driver.dbcp.DataSourceRegistry;
import com.lorsalio.megaengine.common.monitor.EventDelegate;
import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.lorsalio.megaengine.common.monitor.MonitorEventMsg;
import com.lorsalio.megaengine.common.util.DB_AttachMessageUtil;
import com.lorsalio.megaengine.common.util.DB_InstanceEventUtil;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.executors.ThreadPoolExecutorManager;
import com.lorsalio.megaengine.util.jmx.JmxUtility;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.lorsalio.megaengine.util.xml.XomUtil;
import com.mobicware.process.event.Event;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.logging.Level;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.apache.commons.io.FileUtils;

public class EventPersistant extends AbstractEventPersistant {

	/**
	 * Accepted values of attachMsgLoggingMode; start() trims and lower-cases the configured value
	 * and replaces anything else with full.
	 */
	public static final String EVENTLOGMODE_FULL = "full";
	public static final String EVENTLOGMODE_ONLYERROR = "onlyerror";
	public static final String EVENTLOGMODE_NONE = "none";

	/**
	 * Taken from the global useJmx flag, false when unset.
	 */
	protected boolean isJmxRegist;
	protected String attachMsgLoggingMode;
	/**
	 * Only onEvent consults this list; null means no node is skipped.
	 */
	protected List<String> neglectNodesList = null;

	/**
	 * Set true only by initAttachMode when File mode has both a path and a date format; otherwise
	 * payloads go to the database.
	 */
	protected boolean isAttachFile = false;
	
	/**
	 * Root directory for payload files; each event's file goes into a subdirectory named by its
	 * start date formatted with saveDateFormat.
	 */
	protected File saveAttachPathFile;
	/**
	 * Holds the configured date pattern itself, not a formatted date.
	 */
	protected String saveDateFormat;
	protected File errorAttachPathFile;

	@Override
	public void start() throws Exception {
		// A missing dataSource property falls back to MegaEngineDS; an unknown name aborts start
		// before the pool, subscription or MBean is set up.
		String dataSourceName = getProperty("dataSource") == null ? "MegaEngineDS" : getPropertyAsString("dataSource");

		ds = DataSourceRegistry.getInstance().lookup(dataSourceName);
		if (ds == null) {
			throw new Exception("DataSource [" + dataSourceName + "] is not Found Error ");
		}

		// The pool is named from the name property plus ThreadPool, with its settings taken from
		// the nested ThreadPool properties.
		createThreadPoolExcutor(getPropertyAsString("name") + "ThreadPool", (Properties) getPropertiesMap().get("ThreadPool"));
		
		boolean isRegistEventDelegate;
		// Subscription defaults to on; Boolean.parseBoolean makes any value other than true, in
		// any case, turn it off.
		if(getProperty("isRegistEventDelegate") == null) {
			isRegistEventDelegate = true;
		} else {
			isRegistEventDelegate = Boolean.parseBoolean(getPropertyAsString("isRegistEventDelegate"));
		}

		// Example: " OnlyError " becomes onlyerror, while an unknown value such as partial falls
		// back to full.
		String attachMessagingLogMode = StringUtil.isEmpty(getPropertyAsString("attachMsgLoggingMode")) ? EVENTLOGMODE_FULL : getPropertyAsString("attachMsgLoggingMode");
		attachMsgLoggingMode = attachMessagingLogMode.trim().toLowerCase();
		if (!attachMsgLoggingMode.equals(EVENTLOGMODE_FULL) && !attachMsgLoggingMode.equals(EVENTLOGMODE_ONLYERROR) && !attachMsgLoggingMode.equals(EVENTLOGMODE_NONE)) {
			attachMsgLoggingMode = EVENTLOGMODE_FULL;
		}

		if (isRegistEventDelegate) {
			EventDelegate.getInstance().subscribe(this);
		}

		isJmxRegist = MegawareConstant.getBooleanValue("useJmx", false);
		if (isJmxRegist) {
			registEventPersistantMBean("EventPersistant");
		}
		
		// The pattern trims spaces around each comma, so "nodeA , nodeB" gives nodeA and nodeB;
		// the resulting list is fixed-size.
		if (StringUtil.isNotEmpty((String) getProperty("neglectNodes"))) {
			neglectNodesList = Arrays.asList(((String) getProperty("neglectNodes")).split("\\s*,\\s*"));
		}

		// The directory and any missing parents are created at start.
		if(StringUtil.isNotEmpty((String) getProperty("failLoggingPath"))) {
			failLoggingPath = new File(getPropertyAsString("failLoggingPath"));
			if (failLoggingPath != null && !failLoggingPath.exists()) {
				failLoggingPath.mkdirs();
			}
		}
		
		// These run last, after the data source, pool and modes are in place.
		initAttachMode();
		initMaskingPattern();
	}
	
	/**
	 * Needs attachSaveMode equal to File in any case plus non-empty saveAttachPath and
	 * attachSaveDateFormat; if any is missing, nothing changes and payloads stay in the database.
	 */
	protected void initAttachMode() {
		String _attachSaveMode = (String) getProperty("attachSaveMode");
		if(StringUtil.isNotEmpty(_attachSaveMode) && _attachSaveMode.equalsIgnoreCase("File")) {
			String _saveAttachPath = (String) getProperty("saveAttachPath");
			String _attachSaveDateFormat = (String) getProperty("attachSaveDateFormat");
			
			if(StringUtil.isNotEmpty(_saveAttachPath) && StringUtil.isNotEmpty(_attachSaveDateFormat)) {
				File _saveAttachPathFile = new File(_saveAttachPath);
				if(!_saveAttachPathFile.exists()) {
					_saveAttachPathFile.mkdirs();
				}
				
				// This local shadows the field: it holds a formatted string used only to create a
				// subdirectory up front, while the field below keeps the raw pattern.
				String saveDateFormat = DateUtil.getDateFormat(_attachSaveDateFormat);
				File childDir = new File(_saveAttachPathFile,saveDateFormat);
				if(!childDir.exists()) {
					childDir.mkdirs();
				}
				
				isAttachFile = true;
				this.saveAttachPathFile = _saveAttachPathFile;
				this.saveDateFormat = _attachSaveDateFormat;
				
				// Publishes the resolved settings, with the path made absolute, under these keys
				// in MegawareConstant.
				MegawareConstant.setValue("attachSaveMode", _attachSaveMode);
				MegawareConstant.setValue("saveAttachPath", _saveAttachPathFile.getAbsolutePath());
				MegawareConstant.setValue("attachSaveDateFormat", _attachSaveDateFormat);
			}
		}
	}

	@Override
	public void stop() throws Exception {

		// Nulling the pool afterwards makes any later onEvent or onQueueEvent save synchronously
		// on the caller's thread.
		if (threadPool != null) {
			ThreadPoolExecutorManager.getInstance().shutdownThreadPool(threadPoolName);
		}
		threadPool = null;

		// An unregister failure is only logged, so stop still completes.
		if (objName != null) {
			try {
				JmxUtility.unregisterMBean(objName);
			} catch (Exception e) {
				Log.get().getLogger().severe("ExecuteInfo name[EventPersistant] MBean unregister error : " + e.getLocalizedMessage());
			}
		}
	}
	
	

	@Override
	public void onEvent(Event event) {
		if (event != null) {
			try {
				// Events of other types are dropped and logged only at fine level.
				if (!(event instanceof MonitorEvent)) {
					if (Log.isFineEnabled(getLogger())) {
						Log.fine(getLogger(), getClass(), "MonitorEvent  unknown type: " + event.getLocalName());
					}
					return;
				}
				
				MonitorEvent monitorEvent = (MonitorEvent) event;
				 
				 if (neglectNodesList != null && neglectNodesList.contains(monitorEvent.getNode())) {
						Log.fine(getLogger(), "EventPersistent Neglect Node [" + monitorEvent.getNode() + "]");
	                    return;
				 }
				 
				if (threadPool != null) {
					// When every pool thread is busy or the pool refuses the task, the event is
					// saved on the caller's thread.
					if(threadPool.getActiveCount() < threadPool.getMaximumPoolSize()) {
						try {
							threadPool.execute(new EventPersistantListener(monitorEvent));
							return;
						} catch (Exception ex) {
							new EventPersistantListener(monitorEvent).run();
						}
					}
					else {
						new EventPersistantListener(monitorEvent).run();
					}
				} else {
					// Without a pool the save runs inline; failures are counted and logged, never
					// rethrown to the publisher. An early return inside jdbcSaveMonitorEvent, such
					// as saving being disabled, still counts as a success.
					long startTime = System.currentTimeMillis();
					try {
						jdbcSaveMonitorEvent(monitorEvent);
						addSuccessExecuteCout();
					} catch (Exception e) {
						addFailExecuteCout();
						Log.severe(getLogger(), getClass(), "EventPersistantListener executor Error :" + monitorEvent.toString(), e);
					} finally {
						long elapsedTime = System.currentTimeMillis() - startTime;
						calcAverageExecuteTime(elapsedTime);
					}
				}
			} catch (Exception ex) {
				Log.severe(getLogger(), getClass(), "Error at MonitorEvent. " + event.toString(), ex);
			}
		} else {
			Log.severe(getLogger(), getClass(), "Error at MonitorEvent. MonitorEvent is null.");
		}
		
	}
	
	/**
	 * The element's key also sits in runningEventQueue, and both entries are removed when handling
	 * ends. With a pool, the key and both queues go to EventPersistantListener2; unlike onEvent,
	 * there is no node filter and no busy check, and a rejected submit reaches the outer catch,
	 * which only logs.
	 */
	public void onQueueEvent(Element eventElement, ArrayBlockingQueue<String> runningEventQueue, Cache persistencyQueue) {
		// A null object value takes the null branch, which logs and leaves both queue entries in
		// place.
		MonitorEvent event = (MonitorEvent) eventElement.getObjectValue();
		if (event != null) {
			try {
				if (!(event instanceof MonitorEvent)) {
					Log.warn(getLogger(), getClass(), "MonitorEvent  unknown type: " + event.getLocalName());
					runningEventQueue.remove(eventElement.getObjectKey());
					persistencyQueue.remove(eventElement.getObjectKey());
					return;
				}
				MonitorEvent monitorEvent = event;
 				if (threadPool != null) {
					threadPool.submit(new EventPersistantListener2(monitorEvent, runningEventQueue, persistencyQueue, eventElement.getObjectKey()));
				} else {
					long startTime = System.currentTimeMillis();
					try {
						jdbcSaveMonitorEvent(monitorEvent);
						addSuccessExecuteCout();
					} catch (Exception e) {
						addFailExecuteCout();
						Log.severe(getLogger(), getClass(), "EventPersistantListener executor Error :" + monitorEvent.toString(), e);
					} finally {
						long elapsedTime = System.currentTimeMillis() - startTime;
						calcAverageExecuteTime(elapsedTime);
						// Removal sits in finally, so both entries are gone even after a failed
						// save.
						runningEventQueue.remove(eventElement.getObjectKey());
						persistencyQueue.remove(eventElement.getObjectKey());
					}
				}
			} catch (Exception ex) {
				Log.severe(getLogger(), getClass(), "Error at MonitorEvent. " + event.toString(), ex);
			}
		} else {
			Log.severe(getLogger(), getClass(), "Error at MonitorEvent. MonitorEvent is null.");
		}
		
	}

	/**
	 * Insert is tried first. An SQL error code listed in the DB PK error map means the row already
	 * exists, so the event is applied as an update instead. Other errors are logged and rethrown.
	 */
	@Override
	protected void jdbcSaveMonitorEvent(final MonitorEvent monitorEvent) throws Exception {
		if (monitorEvent == null) {
			new NullPointerException("MonitorEvent is null.");
		}

		// These global switches are checked before a connection is taken. Example: in only-error
		// mode, an event with status 's' returns here without writing.
		if (!MegawareConstant.isSaveMonitorEvent()) {
			return;
		}
		if (MegawareConstant.isSaveMonitorOnlyErrorEvent() && monitorEvent.getStatus() != 'f') {
			return;
		}

		Connection connection = null;
		long startTime = System.currentTimeMillis();
		try {

			connection = ds.getConnection();
			if (connection == null) {
				throw new NullPointerException("Connection is null.");
			}
			if (connection.isClosed()) {
				throw new IllegalArgumentException("Connection is closed.");
			}

			// Both names come from the event's start date, so an insert and a later update for the
			// same event reach the same table as long as that date is unchanged.
			String instanceTableName = DB_InstanceEventUtil.getTableName(monitorEvent.getStartedDate());
			String attacheTableName = DB_AttachMessageUtil.getTableName(monitorEvent.getStartedDate());

			try {
				insertEvent(monitorEvent, connection, instanceTableName);
			} catch (SQLException sqlex) {
				if (MegawareConstant.getDbPkErrorMap().containsValue(sqlex.getErrorCode())) {
					updateEvent(monitorEvent, connection, instanceTableName);
				} else {
					throw sqlex;
				}
			}

			// full stores every payload and onlyerror only payloads of events with status 'f';
			// otherwise, including none, only a fine-level message is logged.
			if (monitorEvent.getPayload() != null) {
				if (attachMsgLoggingMode.equals(EVENTLOGMODE_FULL)) {
					insertAttachMessage(monitorEvent, connection, attacheTableName);
				} else if (attachMsgLoggingMode.equals(EVENTLOGMODE_ONLYERROR) && monitorEvent.getStatus() == 'f') {
					insertAttachMessage(monitorEvent, connection, attacheTableName);
				} else {
					Log.fine(getLogger(), getClass(), "Attache Msg Logging Mode [" + attachMsgLoggingMode + "] Event Status [" + monitorEvent.getStatus() + "]");
				}
			}

		} catch (SQLException sqlex) {
			// An SQLException whose code is in the PK error map is swallowed here, for example a
			// duplicate payload row, so the save finishes normally; any other code is logged and
			// rethrown.
			if (!MegawareConstant.getDbPkErrorMap().containsValue(sqlex.getErrorCode())) {
				Log.severe(getLogger(), getClass(), "[SQLException] jdbcSaveMonitorEvent.\n" + sqlex.getMessage());
				throw sqlex;
			}
		} catch (Exception ex) {
			Log.severe(getLogger(), getClass(), "[Exception] jdbcSaveMonitorEvent." + ex.getMessage());
			throw ex;
		} finally {
			// The connection is closed on every outcome, including the early PK-error swallow.
			close(connection);

			long elapsedTime = System.currentTimeMillis() - startTime;
			calcAverageExecuteTime(elapsedTime);
		}
	}

	/**
	 * In file mode the connection and table name are not used.
	 */
	protected void insertAttachMessage(final MonitorEvent monitorEvent, final Connection connection, final String tableName) throws Exception {
		
		if (monitorEvent.getPayload() == null) {
			return;
		}
		if(isAttachFile) {
			saveAttachMsgToFile(monitorEvent);
		} else {
			saveAttachMsgToDB(monitorEvent, connection, tableName);
		}
	}

	/**
	 * The table name is inserted with replaceAll, so '$' or '\' in it would be read as replacement
	 * syntax. CREATED_DATE is insertion time, not event time. MSG_LEN is a byte count. Errors are
	 * logged and rethrown as SQLException.
	 */
	protected void saveAttachMsgToDB(final MonitorEvent monitorEvent, final Connection connection, final String tableName) throws SQLException {
		PreparedStatement stmt = null;
		try {
			String sql = "INSERT INTO %INSTANCE_ATTACH_MSG% (ID, CREATED_DATE, TYPE, MSG_LEN,  CONTENT) VALUES (?, ? , ? , ?, ? )".replaceAll("%INSTANCE_ATTACH_MSG%", tableName);
			MonitorEventMsg monitorEventMsg = monitorEvent.getPayload();

			stmt = connection.prepareStatement(sql);
			stmt.setString(1, monitorEventMsg.getId());
			stmt.setLong(2, System.currentTimeMillis());

			stmt.setString(3, String.valueOf(monitorEventMsg.getType()));

			byte[] attachMsg = monitorEventMsg.getMessage();

			if (attachMsg != null) {
				stmt.setLong(4, attachMsg.length);
				// InputStreamReader decodes with the platform default charset, so for multibyte
				// text the stored character count can differ from MSG_LEN.
				stmt.setCharacterStream(5, new InputStreamReader(new ByteArrayInputStream(monitorEventMsg.getMessage())));
			} else {
				// A null message body is stored with length 0 and empty content.
				stmt.setLong(4, 0L);
				stmt.setString(5, "");
			}

			long insertAttachMessageCurMillis = System.currentTimeMillis();
			int affectedRows = stmt.executeUpdate();
			if (affectedRows == 0) {
				// This is wrapped as an SQLException by the catch below, so callers only see
				// SQLException.
				throw new IllegalStateException("Not insert AttachMessage.\n" + XomUtil.toString(monitorEvent));
			}

			logExecutedTime("Insert AttachMessage.", (System.currentTimeMillis() - insertAttachMessageCurMillis));
		}catch(Exception ex) {
			getLogger().severe(ex.getMessage());
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw new SQLException(ex);
		} finally {
			close(stmt);
		}
	}
	
	protected void saveAttachMsgToFile(MonitorEvent monitorEvent) throws IOException {
		// Example: id abc with type R is written as abc.R under the root, in a directory named by
		// the start date formatted with the configured pattern.
		String saveDateDir = DateUtil.getDateFormat(monitorEvent.getStartedDate(), saveDateFormat);
		File makeSavePath = new File(saveAttachPathFile,saveDateDir);
		if(!makeSavePath.exists()) {
			makeSavePath.mkdirs();
		}
		
		MonitorEventMsg monitorEventMsg = monitorEvent.getPayload();
		byte[] attachMsg = monitorEventMsg.getMessage();
		String fileId = monitorEventMsg.getId()+"."+monitorEventMsg.getType();
		
		// FileUtils writes over any existing file of the same name.
		FileUtils.writeByteArrayToFile(new File(makeSavePath,fileId),attachMsg);
		
		if(getLogger().isLoggable(Level.FINE)) {
			Log.fine(getLogger(),"AttachMsg File saved success >>> AttachPath [" + makeSavePath +"], AttachFileId [" +fileId+"]");
		}
	}

	/**
	 * A status other than 's' triggers a full update. Status 's' updates only ENDPOINT, and
	 * nothing at all when the endpoint is empty. Errors are logged and rethrown.
	 */
	protected void updateEvent(final MonitorEvent monitorEvent, final Connection connection, final String tableName) throws Exception {
		PreparedStatement statement = null;

		try {
			String sql = null;
			if (monitorEvent.getStatus() != 's') {
				// Optional columns start as placeholders and are removed or filled below, so the
				// number of ? markers changes; the binding further down must follow the same
				// order: IN_MSG, OUT_MSG, ENDPOINT.
				sql = "UPDATE  %INSTANCE_EVENT% SET GID = ?, STATUS = ?, REMOTE = ?, SERVICE = ?, RELATED =?,  %IN_MSG%, %OUT_MSG%, %ENDPOINT%, END_DATE = ?  WHERE ID = ? AND NODE=? AND TYPE=? ".replaceAll("%INSTANCE_EVENT%", tableName);

				if (monitorEvent.getInMessage() == null) {
					// Each placeholder is removed together with its comma, so no stray comma is
					// left. Example: with both messages null and no endpoint, the SET list ends
					// with RELATED =? and then END_DATE = ?.
					sql = sql.replace("%IN_MSG%,", "");
				} else {
					sql = sql.replace("%IN_MSG%,", "IN_MSG =?, ");
				}

				if (monitorEvent.getOutMessage() == null) {
					sql = sql.replace("%OUT_MSG%,", "");
				} else {
					sql = sql.replace("%OUT_MSG%,", "OUT_MSG= ?,");
				}
				if (StringUtil.isEmpty(monitorEvent.getEndpointPath())) {
					sql = sql.replace("%ENDPOINT%,", "");
				} else {
					sql = sql.replace("%ENDPOINT%,", "ENDPOINT= ?,");
				}

				statement = connection.prepareStatement(sql);

				statement.setString(1, String.valueOf(monitorEvent.getGpid()));
				statement.setString(2, String.valueOf(monitorEvent.getStatus()));
				statement.setString(3, monitorEvent.getRemote() == null ? "" : monitorEvent.getRemote());
				statement.setString(4, monitorEvent.getService() == null ? "" : monitorEvent.getService());
				statement.setString(5, monitorEvent.getRelated() == null ? "" : monitorEvent.getRelated());

				// Example: with only OUT_MSG present, OUT_MSG binds at 6, END_DATE at 7, ID at 8,
				// NODE at 9 and TYPE at 10.
				int index = 6;
				if (monitorEvent.getInMessage() != null) {
					statement.setString(index++, monitorEvent.getInMessage());
				}

				if (monitorEvent.getOutMessage() != null) {
					statement.setString(index++, monitorEvent.getOutMessage());
				}

				if (StringUtil.isNotEmpty(monitorEvent.getEndpointPath())) {
					statement.setString(index++, monitorEvent.getEndpointPath());
				}
				
				statement.setLong(index++, monitorEvent.getEndedDate());
				statement.setString(index++, monitorEvent.getId().trim());
				statement.setString(index++, monitorEvent.getNode());
				statement.setString(index, String.valueOf(monitorEvent.getType()));

				long updateEventCurMillis = System.currentTimeMillis();
				int affectedRows = statement.executeUpdate();
				if (affectedRows == 0) {
					// Reaches the catch below, which logs and rethrows; jdbcSaveMonitorEvent then
					// handles it as a generic Exception.
					throw new IllegalStateException("Not updated MonitorEvent. \n" + XomUtil.toString(monitorEvent));
				}

				logExecutedTime("Update Event.", (System.currentTimeMillis() - updateEventCurMillis));

			} else if (monitorEvent.getEndpointPath() != null && monitorEvent.getEndpointPath().length() > 0) {
				sql = "UPDATE  %INSTANCE_EVENT% SET ENDPOINT = ?  WHERE ID = ? AND NODE=? AND TYPE=? ".replaceAll("%INSTANCE_EVENT%", tableName);

				statement = connection.prepareStatement(sql);
				statement.clearParameters();
				statement.setString(1, monitorEvent.getEndpointPath());
				statement.setString(2, monitorEvent.getId().trim());
				statement.setString(3, monitorEvent.getNode());
				statement.setString(4, String.valueOf(monitorEvent.getType()));

				int affectedRows = statement.executeUpdate();
				if (affectedRows == 0) {
					throw new IllegalStateException("Not updated MonitorEvent. \n" + XomUtil.toString(monitorEvent));
				}
			}
		} catch (Exception ex) {
			getLogger().severe("updateEvent --> " + ex.getMessage());
			throw ex;
		} finally {
			close(statement);
		}
	}

	/**
	 * No catch here, so an SQLException reaches jdbcSaveMonitorEvent unchanged and its error code
	 * can select the update fallback.
	 */
	protected void insertEvent(final MonitorEvent monitorEvent, final Connection conn, final String tableName) throws Exception {
		PreparedStatement statement = null;
		try {

			String sql = "INSERT INTO  %INSTANCE_EVENT% (ID, NODE, SERVICEGROUP, TYPE, SUBTYPE, STATUS, REMOTE, SERVICE, RELATED,  %IN_MSG%, %OUT_MSG%, %ENDPOINT%, START_DATE, END_DATE, GID)  VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, %IN_MSG_PARAM%, %OUT_MSG_PARAM%, %ENDPOINT_PARAM%, ?, ?, ? ) ".replaceAll("%INSTANCE_EVENT%", tableName);

			if (monitorEvent.getInMessage() == null) {
				sql = sql.replace("%IN_MSG%,", "");
				sql = sql.replace("%IN_MSG_PARAM%,", "");
			} else {
				// Present columns keep their following comma, while absent ones are removed with
				// it, so the column and value lists stay the same length.
				sql = sql.replace("%IN_MSG%", "IN_MSG");
				sql = sql.replace("%IN_MSG_PARAM%", "?");
			}

			if (monitorEvent.getOutMessage() == null) {
				sql = sql.replace("%OUT_MSG%,", "");
				sql = sql.replace("%OUT_MSG_PARAM%,", "");
			} else {
				sql = sql.replace("%OUT_MSG%", "OUT_MSG");
				sql = sql.replace("%OUT_MSG_PARAM%", "?");
			}

			// ENDPOINT is always inserted, unlike in updateEvent, where it can be left out.
			sql = sql.replace("%ENDPOINT%", "ENDPOINT");
			sql = sql.replace("%ENDPOINT_PARAM%", "?");

			statement = conn.prepareStatement(sql);
			statement.setString(1, monitorEvent.getId());

			statement.setString(2, monitorEvent.getNode());
			statement.setString(3, monitorEvent.getServiceGroup());
			statement.setString(4, String.valueOf(monitorEvent.getType()));
			statement.setString(5, new String(monitorEvent.getSubType()));
			statement.setString(6, String.valueOf(monitorEvent.getStatus()));
			statement.setString(7, monitorEvent.getRemote() == null ? "" : monitorEvent.getRemote());
			statement.setString(8, monitorEvent.getService() == null ? "" : monitorEvent.getService());
			statement.setString(9, monitorEvent.getRelated() == null ? "" : monitorEvent.getRelated());

			// Example: with IN_MSG null and OUT_MSG present, OUT_MSG binds at 10, ENDPOINT at 11,
			// START_DATE at 12, END_DATE at 13 and GID at 14.
			int index = 10;

			if (monitorEvent.getInMessage() != null) {
				statement.setString(index++, monitorEvent.getInMessage());
			}

			if (monitorEvent.getOutMessage() != null) {
				statement.setString(index++, monitorEvent.getOutMessage());
			}

			if (StringUtil.isNotEmpty(monitorEvent.getEndpointPath())) {
				statement.setString(index++, monitorEvent.getEndpointPath());
			} else {
				// An empty endpoint is stored as /anonymous.
				statement.setString(index++, "/anonymous");
			}

			statement.setLong(index++, monitorEvent.getStartedDate());
			statement.setLong(index++, monitorEvent.getEndedDate());
			statement.setString(index, monitorEvent.getGpid());

			long insertEventCurMillis = System.currentTimeMillis();
			int affectedRows = statement.executeUpdate();
			if (affectedRows == 0) {
				throw new IllegalStateException("Not inserted MonitorEvent. \n" + XomUtil.toString(monitorEvent));
			}
			logExecutedTime("Insert Event.", (System.currentTimeMillis() - insertEventCurMillis));

		} finally {
			close(statement);
		}

	}

}
