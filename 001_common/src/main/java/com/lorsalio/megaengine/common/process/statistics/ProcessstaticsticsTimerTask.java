/*
 * Timer job that, on each run, takes a snapshot event from the ProcessStatisticsOld it was built
 * with and publishes it through the EventDelegate singleton it fetched in its constructor.
 */
package com.lorsalio.megaengine.common.process.statistics;

import com.lorsalio.megaengine.common.monitor.EventDelegate;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.mobicware.process.event.Event;

import java.io.ByteArrayOutputStream;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

public class ProcessstaticsticsTimerTask extends TimerTask
{
	final static Logger logger = LoggerFactory.getLogger(ProcessstaticsticsTimerTask.class);
	
	EventDelegate eventDelegate = null;
	
	ProcessStatisticsOld processStatistics = null;
	
	public ProcessstaticsticsTimerTask(ProcessStatisticsOld processStatistics)
	{
		this.eventDelegate = EventDelegate.getInstance();
		this.processStatistics = processStatistics;
	}
	
	/**
	 * 현재 프로세스 통계 이벤트를 만들어 발행
	 */
	@Override
	public void run()
	{
		Event event = processStatistics.makeEvent();
		
		// The event is serialized to XML only when FINER logging is on, so normal runs skip that
		// cost; a serialization failure is logged and publishing still goes ahead.
		if (logger.isLoggable(Level.FINER))
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try
			{
				event.serialize(bos);
				logger.finer("ProcessStatisticsEvent ["+new String(bos.toByteArray())+"]");
			}
			catch (XMLStreamException e)
			{
				logger.severe(e.getMessage());
			}
		}
		
		eventDelegate.publish(event);
		
	}
}
