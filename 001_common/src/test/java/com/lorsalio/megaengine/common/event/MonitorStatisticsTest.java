/*
 * Checks event delivery and statistics. Activity events published on ActivityEventDelegate reach
 * EventDelegate's listeners, and a listener that throws does not stop delivery to the others.
 * Monitor events sharing an id are merged into one row by MemoryEventReference, and
 * ProcessStatistics counts running services by age and throughput.
 */
package com.lorsalio.megaengine.common.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.lorsalio.megaengine.common.model.statistics.memory.MemoryEventReference;
import com.lorsalio.megaengine.common.model.statistics.memory.MemoryEventStatistics;
import com.lorsalio.megaengine.common.monitor.EventDelegate;
import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.lorsalio.megaengine.common.monitor.activity.ActivityEvent;
import com.lorsalio.megaengine.common.monitor.activity.ActivityEventDelegate;
import com.lorsalio.megaengine.common.process.statistics.ProcessStatistics;
import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.process.event.Event;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Activity events reach EventDelegate's listeners; monitor events feed the memory statistics and ProcessStatistics. */
class MonitorStatisticsTest {

	@Test
	void activityEventsReachEventDelegateListeners() throws Exception {
		// Listeners are cleared first because EventDelegate is shared with other test classes.
		EventDelegate.getInstance().removeAllSubscribe();
		BlockingQueue<Event> got = new LinkedBlockingQueue<>();
		EventDelegate.getInstance().subscribe(got::offer);
		ActivityEvent activity = new ActivityEvent();
		activity.setId("A1");
		ActivityEventDelegate.getInstance().publish(activity);
		// assertSame shows the very same instance is forwarded, not a copy.
		assertSame(activity, got.poll(5, TimeUnit.SECONDS));
	}

	@Test
	void aThrowingListenerDoesNotStopDelivery() throws Exception {
		EventDelegate.getInstance().removeAllSubscribe();
		BlockingQueue<Event> got = new LinkedBlockingQueue<>();
		// The first listener always throws. Two separate publishes show the second listener still
		// gets each event, including the one after the failure.
		EventDelegate.getInstance().subscribe(event -> { throw new IllegalStateException("listener fails"); });
		EventDelegate.getInstance().subscribe(got::offer);
		ActivityEvent first = new ActivityEvent();
		ActivityEvent second = new ActivityEvent();
		EventDelegate.getInstance().publish(first);
		assertSame(first, got.poll(5, TimeUnit.SECONDS));
		EventDelegate.getInstance().publish(second);
		assertSame(second, got.poll(5, TimeUnit.SECONDS));
	}

	@Test
	void startAndEndEventsBecomeOneStatisticsRow() {
		// Start and end events share id S1; the start has no end date, and the end finishes 400 ms
		// after the start.
		long start = System.currentTimeMillis() - 400;
		MonitorEvent s = EventPersistenceTest.event(new MonitorEvent(), "S1", 's', null);
		s.setStartedDate(start);
		s.setEndedDate(0);
		MonitorEvent e = EventPersistenceTest.event(new MonitorEvent(), "S1", 'e', null);
		e.setStartedDate(start);
		e.setEndedDate(start + 400);
		MemoryEventReference.getInstance().enqueue(s);
		MemoryEventReference.getInstance().enqueue(e);
		// Both events merge into one row: status e from the end event, request count 1, and a
		// maximum response time of 400 = end minus start.
		List<MemoryEventStatistics> rows = MemoryEventReference.getInstance().getLv1DataToWrite();
		assertEquals(1, rows.size());
		MemoryEventStatistics row = rows.get(0);
		assertEquals("svc,e,1,400", row.getService() + "," + row.getStatus() + "," + row.getRequestCount() + "," + row.getMaxResponseTime());
	}

	@Test
	void processStatisticsBucketsRunningServicesAndCountsThroughput() {
		ProcessStatistics ps = ProcessStatistics.getInstance();
		// Clears earlier counts so the assertions see only this test's services.
		ps.clearAllProcessStatistics();
		ps.getThroughput(1);
		MonitorEvent old = EventPersistenceTest.event(new MonitorEvent(), "P1", 's', null);
		// Started 4.2 s ago; P4 below started 20 s ago, giving two different ages for the buckets.
		old.setStartedDate(System.currentTimeMillis() - 4200);
		ps.incrementServiceSubType(old);
		MonitorEvent older = EventPersistenceTest.event(new MonitorEvent(), "P4", 's', null);
		older.setStartedDate(System.currentTimeMillis() - 20000);
		ps.incrementServiceSubType(older);
		ps.incrementServiceSubType("P2");
		ps.incrementServiceSubType("P3");
		// P3 is decremented right after being added, leaving P1, P4 and P2 running.
		ps.decrementServiceSubType("P3");
		ElementExtensible service = ((ElementExtensible) ps.makeEvent()).getChildElementExtensible("service");
		// The element text 3 is the running count, and the three/five/ten/more attributes expect
		// 1, 1, 0, 1 across the three running services.
		assertEquals("service:3:1:1:0:1", service.getLocalName() + ":" + service.getText() + ":" + service.getAttribute("three")
				+ ":" + service.getAttribute("five") + ":" + service.getAttribute("ten") + ":" + service.getAttribute("more"));
		assertEquals("1", ps.getThroughput(1));
		assertEquals(3, ps.getServiceProcessStatistics());
	}
}
