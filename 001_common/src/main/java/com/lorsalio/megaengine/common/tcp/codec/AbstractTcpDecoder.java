/*
 * Gives length-based decoders a per-session DecodeContext, kept as an IoSession attribute under a
 * name the caller chooses and created on first use. The context has a single field that holds -1
 * while no length is known.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import com.lorsalio.megaengine.common.logger.AbstractLoggerHandler;

import org.apache.mina.core.session.IoSession;

/**
 * Class Name    : com.lorsalio.megaengine.common.tcp.codec.AbstractTcpDecoder
 */
public abstract class AbstractTcpDecoder extends AbstractLoggerHandler {
	
	protected DecodeContext getDecodeContext(IoSession session, String contextName) {
		DecodeContext ctx = (DecodeContext) session.getAttribute(contextName);
		if (ctx == null) {
			ctx = new DecodeContext();
			session.setAttribute(contextName, ctx);
		}

		return ctx;
	}
	
	protected class DecodeContext {
		
		private int messageLength = -1;

		public int getMessageLength() {
			return messageLength;
		}

		public void setMessageLength(int messageLength) {
			this.messageLength = messageLength;
		}

		public void reset() {
			this.messageLength = -1;
		}

		/**
		 * Match count and message length share the one field, so a decoder can use only one of the
		 * two meanings at a time, and reset clears both.
		 */
		public void setMatchCount(int matchCount) {
			this.messageLength = matchCount;

		}

		public int getMatchCount() {
			return this.messageLength;
		}
	}
}
