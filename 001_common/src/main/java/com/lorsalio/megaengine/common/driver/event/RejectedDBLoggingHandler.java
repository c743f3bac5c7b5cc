package com.lorsalio.megaengine.common.driver.event;

import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.lorsalio.megaengine.util.bytes.ByteUtils;
import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.io.File;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * <pre>
 *  com.lorsalio.megaengine.common.driver.event
 * RejectedDBLoggingHandler.java
 * </pre>
 * 
 * 설  명 : ThreadPool을 이용하여 실행하는 '각 Executor' 블록킹되었을 때 이벤트 처리를 위한
 * 		  RejectedExecutionHandler 구현. 
 * 		  Event를 Block처리하지 않고 REJECT처리를 하여  ,Mobicware 이벤트 Listener   FileLoggingSaveDriver 에서  
 * 		  Event 를  DB에 저장될 수 있도록 백업파일을 생성한다. 
 */
public class RejectedDBLoggingHandler implements RejectedExecutionHandler {
	public static Logger logger = LoggerFactory.getLogger(RejectedDBLoggingHandler.class);

	public RejectedDBLoggingHandler() {
	}

	/**
	 * The rejected task is never run and no exception is raised. Only EventPersistantListener
	 * tasks leave a backup file; other tasks are dropped after the log line.
	 */
	public void rejectedExecution(Runnable paramRunnable,
			ThreadPoolExecutor paramThreadPoolExecutor) {
		
		if (Log.isFineEnabled(logger)) {
			Log.fine(logger, "[ RejectedDBLoggingHandler ]Runnable Class : " + paramRunnable.getClass().getName());
		}
		
		if (paramRunnable instanceof AbstractEventPersistant.EventPersistantListener) {
			try {
				AbstractEventPersistant.EventPersistantListener eventListener
					= ( AbstractEventPersistant.EventPersistantListener) paramRunnable;
				
				MonitorEvent event = eventListener.getEvent();
				if (event != null) {
					File failPath = eventListener.getFailLoggingPath();

					File datePath = new File(failPath, DateUtil.getDateFormat("yyyy/MM/dd")); // 이벤트 날짜를 경로로 설정
					if (!datePath.exists()) // 디렉터리가 존재하지 않으면 디렉터리 생성
					{
						datePath.mkdirs();
					}
					
					// Events already marked SUCCESS need no replay, so no file is written for
					// them.
					if( event.getStatus() != RetryConstants.SUCCESS ){
						// Named by event id, so a second rejection of the same id overwrites the
						// earlier file. These files are what FileLoggingSaveDriver reads back into
						// the database.
						FileUtils.writeByteArrayToFile(new File(datePath, event.getId()), ByteUtils.serializeObject(event));
					}
				}
			} catch (Exception e) {
				logger.severe(e.getMessage());
			}
		}
	}
}
