/*
 * Checks the order in which TransactedSession drives its registered handlers. Each recording
 * Handler appends "step:name" to the shared static calls list, so one assertion can compare the
 * whole sequence. With two accepting handlers, prepare, commit and rollback run a then b, while
 * compensate and close run b then a. With two refusing handlers, prepare stops after the first
 * handler added, and compensate stops after the last one added.
 */
package com.lorsalio.megaengine.common.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lorsalio.megaengine.common.transaction.at.ATHandler;
import com.lorsalio.megaengine.common.transaction.ba.BAHandler;
import com.mobicware.process.session.Session;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** AT steps walk the handlers forward, BA compensate/close walk them backward; a refused step stops the walk. */
class TransactedSessionTest {

	/**
	 * Shared by every Handler instance, so the second scenario clears it before it starts and
	 * compares only the refusing session's calls.
	 */
	static final List<String> calls = new ArrayList<String>();

	static class Handler implements ATHandler, BAHandler {
		final String name;
		/**
		 * Returned from prepare and compensate. False makes this handler refuse that step.
		 */
		final boolean ok;

		Handler(String name, boolean ok) {
			this.name = name;
			this.ok = ok;
		}

		/**
		 * These three interface methods return fixed values, and nothing in this test checks them.
		 */
		public int getExpires() { return 0; }
		public String getCoordinationType() { return null; }
		public String getProtocolIdentifier() { return null; }
		public void expires() { calls.add("expires:" + name); }
		public boolean prepare() { calls.add("prepare:" + name); return ok; }
		public void commit() { calls.add("commit:" + name); }
		public void rollback() { calls.add("rollback:" + name); }
		public boolean compensate() { calls.add("compensate:" + name); return ok; }
		public void close() { calls.add("close:" + name); }
	}

	@Test
	void handlersWalkForwardThenBackward() {
		TransactedSession session = new TransactedSession(new Session());
		session.addTransactionHandler(new Handler("a", true));
		session.addTransactionHandler(new Handler("b", true));
		session.prepare();
		session.commit();
		session.rollback();
		session.compensate();
		session.close();
		assertEquals(List.of("prepare:a", "prepare:b", "commit:a", "commit:b", "rollback:a", "rollback:b",
				"compensate:b", "compensate:a", "close:b", "close:a"), calls);

		calls.clear();
		TransactedSession refusing = new TransactedSession(new Session());
		refusing.addTransactionHandler(new Handler("x", false));
		refusing.addTransactionHandler(new Handler("y", false));
		// x refuses prepare first, so the expected list has no prepare entry for y.
		assertFalse(refusing.prepare());
		// Compensate starts from y, the last handler added, and y's refusal means x is never
		// compensated.
		assertFalse(refusing.compensate());
		assertEquals(List.of("prepare:x", "compensate:y"), calls);
	}
}
