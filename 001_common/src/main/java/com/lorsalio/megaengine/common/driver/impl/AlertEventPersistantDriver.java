/*
 * Stores alert events in the system_alert table and forwards new ones as notifications. On start
 * the driver subscribes itself to NotifyEventDelegate. onEvent hands each event to a thread pool
 * when one is configured, and otherwise runs it on the caller's thread. doExecute first calls
 * addToDataBase, which inserts the alert only if no matching alert was stored in the preceding
 * minute. It then publishes the event only when that count was zero and closeEvent is not Y, and
 * it updates the execution counters and average time kept by the MXBean base.
 */
package com.lorsalio.megaengine.common.driver.impl;

import com.lorsalio.megaengine.common.driver.DriverBase;
import com.lorsalio.megaengine.common.driver.event.AbstractEventPersistantMXBean;
import com.lorsalio.megaengine.common.model.statistics.DB_SystemAlert;
import com.lorsalio.megaengine.common.monitor.EventListener;
import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.lorsalio.megaengine.common.monitor.NotifyEventDelegate;
import com.lorsalio.megaengine.util.bytes.ByteUtils;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.executors.ThreadPool;
import com.lorsalio.megaengine.util.executors.ThreadPoolExecutorManager;
import com.lorsalio.megaengine.util.jmx.JmxUtility;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.lorsalio.megaengine.util.xml.XomUtil;
import com.mobicware.immp.EventHandler;
import com.mobicware.immp.Immp;
import com.mobicware.immp.ImmpException;
import com.mobicware.process.event.Event;

import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.logging.Logger;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.exception.ConstraintViolationException;
import org.hibernate.type.IntegerType;

public class AlertEventPersistantDriver extends AbstractEventPersistantMXBean
		implements EventListener {
	protected static final Logger logger = LoggerFactory
			.getLogger(AlertEventPersistantDriver.class);

	protected ThreadPool threadPool = null;
	protected String threadPoolName;
	protected boolean isJmxRegist;

	protected EventHandler alertEventHandler;

	/**
	 * The thread pool is built in initProperties before the driver subscribes, because onEvent
	 * decides between pooled and inline processing by whether threadPool is set.
	 */
	public void start() throws Exception {
		initProperties();
		isJmxRegist = MegawareConstant.getBooleanValue("useJmx", false);
		if(isJmxRegist)
			registEventPersistantMBean("AlertEventPersistant");
		NotifyEventDelegate.getInstance().subsribe(this);
		
		alertEventHandler = Immp.getInstance().findEventListener("notify");
		if (alertEventHandler == null) {
			alertEventHandler = Immp.getInstance().findEventListener("notify");
		}
	}

	/**
	 * The pool is named after the driver's name property plus ThreadPool and takes its settings
	 * from the nested ThreadPool properties. Without that entry no pool is created, and events are
	 * processed on the caller's thread.
	 */
	protected void initProperties() {
		threadPoolName = getPropertyAsString("name") + "ThreadPool";
		threadPool = createThreadPoolExcutor(threadPoolName,
				(Properties) getPropertiesMap().get("ThreadPool"));
	}

	/**
	 * Shuts down the named pool through the shared manager and unregisters the MBean if one was
	 * registered. Errors in either step are only logged, so stop still completes.
	 */
	public void stop() throws Exception {
		if (threadPool != null) {
			try{
				ThreadPoolExecutorManager.getInstance().shutdownThreadPool(
						threadPoolName, true, 3000);
				threadPool = null;
			}
			catch(Exception ex){
				Log.severe(getLogger(), getClass(), "SendThreadPool shutdown Error " + ex.getMessage());
			}
			
			Log.severe(getLogger(), getClass(), "[" + threadPoolName + "] ThreadPool shutdown Suceess ");
		}
		if(objName != null) {
			try {
				JmxUtility.unregisterMBean(objName);
			}
			catch(Exception e) {
				Log.get().getLogger().severe("ExecuteInfo name[AlertEventPersistant] MBean unregister error : " + e.getLocalizedMessage());
			}
		}
	}

	protected ThreadPool createThreadPoolExcutor(String threadPoolId,
			Properties properties) {

		ThreadPool _threadPool = null;

		if (threadPoolId != null && properties != null
				&& threadPoolId != null) {
			_threadPool = ThreadPoolExecutorManager.getInstance()
					.createThreadPool(threadPoolId, properties);

			Log.warn(getLogger(), getClass(), "ThreadPool create ["
					+ threadPoolId + "] success..");
		}
		return _threadPool;
	}

	/**
	 * Looks up the notify handler lazily, because it may not exist yet when start runs. The
	 * handler is called directly, and the event is then also published through Immp.
	 */
	public void publishNotify(Event event) {
		
		if (alertEventHandler == null) {
			alertEventHandler = Immp.getInstance().findEventListener("notify");
		}

		if (alertEventHandler != null) {
			alertEventHandler.onEvent(event);
		}

		Immp.getInstance().publish(event);
	}

	/**
	 * 최근 1분 내 동일한 alert가 없으면 system_alert 에 저장한다.
	 * 
	 * @param alertEvt
	 * @return 최근 1분 내 동일한 alert 건수
	 * @throws Exception
	 */
	public int addToDataBase(Event alertEvt) throws Exception {

		// Returns the number of matching alerts found in the last minute; 0 means an insert was
		// attempted. Every failure path rolls back and returns the count reached so far, so the
		// caller gets 0 when the count query itself did not complete.
		ORMappingDriver driver = null;
		SessionFactory sessionFactory = null;
		Session session = null;
		int rowCount = 0;
		
		try {
			driver = (ORMappingDriver) DriverBase.getInstance().getDriver(
					"CommonORMapping");

			sessionFactory = driver.getSessionFactory();

			if (sessionFactory == null) {
				throw new Exception("Hibernate SessionFacotry is null.");
			}

			session = sessionFactory.getCurrentSession();

			if (sessionFactory.isClosed()) {
				throw new Exception("Hibernate SessionFacotry is closed.");
			}

			//set auto commit false
			session.beginTransaction();
			
			// The window is anchored on the event's curTimeMilles attribute when that value parses
			// as a long, and on the current time otherwise.
			long curTimeMilles = NumberUtil.toLong(
					alertEvt.getAttribute("curTimeMilles"),
					System.currentTimeMillis());
			
			String type = StringUtil.isNotEmpty(alertEvt
					.getAttribute("alertType")) ? alertEvt
					.getAttribute("alertType") : String
					.valueOf(MonitorEvent.SUB_TYPE_OTHER);
			
			String alertMsg = alertEvt.getAttribute("alertMsg");

			// Messages over 4000 bytes keep their first 3900 bytes followed by " ... ", so a
			// 5000-byte message is shortened the same way. The shortened text is also the value
			// the duplicate query compares against.
			if (alertMsg != null && alertMsg.getBytes().length > 4000) {
				alertMsg = new String(ByteUtils.subArray(alertMsg.getBytes(),
						0, 3900)) + " ... ";
			}

			SQLQuery sqlQuery = session
					.createSQLQuery("select count(*) as cnt from system_alert where "
							+ "CREATED_DATE between :from and :to "
							+ " and NODE= :nodeName and type= :type and alert_level = :level and ALERT_MSG = :alertMsg ");
			sqlQuery.addScalar("cnt", IntegerType.INSTANCE);
			// The window runs from 60000 ms before the event time up to the event time, and
			// between includes both ends. An event at time t therefore matches identical alerts
			// stored from t-60000 to t.
			sqlQuery.setParameter("from",
					new Timestamp(curTimeMilles - 1 * 60 * 1000));
			sqlQuery.setParameter("to", new Timestamp(curTimeMilles));
			sqlQuery.setParameter("nodeName",
					alertEvt.getChildTextValue("nodeName"));
			sqlQuery.setParameter("type", type);
			sqlQuery.setParameter("level", alertEvt.getAttribute("level"));
			sqlQuery.setParameter("alertMsg", alertMsg);
			
			rowCount = (Integer) sqlQuery.uniqueResult();

			//기 데이터 저장 중복 alertMsg가 존재하는지 확인 후 저장 안되면 insert, 저장이 되있으면 insert 안함.
			if (rowCount < 1) {

				DB_SystemAlert addAlert = new DB_SystemAlert();
				addAlert.setCreatedDate(new Timestamp(curTimeMilles));
				addAlert.setNode(alertEvt.getChildTextValue("nodeName"));
				addAlert.setType(type);
				addAlert.setAlertLevel(alertEvt.getAttribute("level"));
				addAlert.setAlertMsg(alertMsg);
				
				session.saveOrUpdate(addAlert);
			}
			
			//commit
			session.getTransaction().commit();
		} catch (SQLIntegrityConstraintViolationException
				| ConstraintViolationException ex) {
			// unique constraint 에러의 경우
			if (session != null) {
				driver.rollback(session);
			}
			return rowCount; // pk 중복 에러의 경우, 로그 출력 안함.
		} catch (SQLException sqlex) {

			if (session != null) {
				driver.rollback(session);
			}

			// SQL errors whose code is among the configured primary-key error codes are rolled
			// back without logging; all other SQL errors are logged with the event as
			// pretty-printed XML.
			if (!MegawareConstant.getDbPkErrorMap().containsValue(
					sqlex.getErrorCode())) {
				Log.severe(logger, "[" + XomUtil.toPrettyString(alertEvt)
						+ "]", sqlex);
			}

			return rowCount;
		} catch (Exception ex) {

			if (session != null) {
				driver.rollback(session);
			}

			Log.severe(logger, "[" + XomUtil.toPrettyString(alertEvt) + "]",
					ex);

			return rowCount;
		} finally {
			driver.closeSession(session);
		}

		return rowCount;
	}

	public void onEvent(Event event) {

		if (threadPool != null)
			threadPool.execute(new AlertEventThread(event));
		else
			doExecute(event);

	}

	/**
	 * addToDataBase catches its own failures and returns a count, so the success counter also goes
	 * up when the database step failed. The choice to notify then rests only on the returned
	 * count.
	 */
	protected void doExecute(Event event) {

		long startTime = System.currentTimeMillis();
		
		int row = 0;

		try {
			try {
				row = addToDataBase(event);
				addSuccessExecuteCout();
			} catch (Exception e) {
				addFailExecuteCout();
				Log.severe(logger, "Alert Data add error !!!", e);
			}
					
			// closeEvent 가 Y 인 경우 알림을 발송하지 않는다.
			if (event.getAttribute("closeEvent") != null && event.getAttribute("closeEvent").equals("Y"))
				return;
			
			// 최근 동일한 alert가 없는 경우에만 알림을 발송한다.
			if (row < 1) {
				try{
					// An ImmpException from the notify path is ignored, so publishUMS still runs.
					publishNotify(event);
				}
				catch(ImmpException e){
					//do nothing
				}

				publishUMS(event);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{
			// The elapsed time is recorded in finally, so it also covers events whose notification
			// was skipped and events that failed.
			long elapsedTime = System.currentTimeMillis() - startTime;
			calcAverageExecuteTime(elapsedTime);
		}
	}

	/**
	 * Does nothing here; subclasses can override it to act on each alert that passed the duplicate
	 * check.
	 */
	protected void publishUMS(Event event) {

	}
	/**
	 * Carries one event to the thread pool, so doExecute runs on a worker thread.
	 */
	class AlertEventThread implements Runnable {

		Event alertEvent = null;

		public AlertEventThread(Event alertMsg) {
			alertEvent = alertMsg;
		}

		public void run() {
			doExecute(alertEvent);
		}
	}
}
