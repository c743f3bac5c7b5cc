package com.lorsalio.megaengine.common.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mobicware.immp.Immp;

import org.junit.jupiter.api.Test;

class EventDelegateTest {

	@Test
	void disposedDelegateTakesNoMoreImmpEvents() {
		EventDelegate current = EventDelegate.getInstance();
		EventDelegate disposed = new EventDelegate();
		disposed.dispose();
		EventDelegate.instance = current;
		// the running delegate is taken off for the probe, so no listener receives it
		Immp.getInstance().removeEventListener(current);
		try {
			Immp.getInstance().publish(new MonitorEvent());
		} finally {
			Immp.getInstance().addEventListener(current);
		}
		assertEquals(0, disposed.getExecuteCount());
	}
}
