/*
 * Handles the WS-Security 1.1 Security header event. It inherits the decryptHandelr field and
 * getDecryptHandler from SecurityEventHandler, but answers to the 1.1 namespace and expects a
 * Security1_1 header element.
 */
package com.lorsalio.megaengine.common.wssecurity;

import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.mobicware.core.event.Event;
import com.mobicware.ws.security.Security1_1;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

public class Security1_1EventHandler extends SecurityEventHandler {

	private static final Logger logger = LoggerFactory.getLogger(Security1_1EventHandler.class);
	/**
	 * The event dispatcher is expected to route headers with this qualified name to this handler.
	 */
	static final QName WS_SECURITY_1_1 = new QName("http://docs.oasis-open.org/wss/oasis-wss-wssecurity-secext-1.1.xsd", "Security"); //$NON-NLS-1$ //$NON-NLS-2$

	@Override
	public QName getQName() {
		return WS_SECURITY_1_1;
	}

	/**
	 * On fence 이벤트 (Security)가 오면 WebService Security 관련하여 암호화된 문서의 복호화를 위한보안컨텍스트 처리를 수행한다.
	 */
	@Override
	public void onEvent(Event event) {

		// A missing headerElement attribute leaves decryptHandelr unchanged; a value of another
		// type fails with ClassCastException.
		Security1_1 securityEE = (Security1_1) event.getAttribute("headerElement"); //$NON-NLS-1$
		if (securityEE != null) {
			doActivateSecurity(securityEE);
		}
	}

	void doActivateSecurity(Security1_1 securityEE) {

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("[Activated Security Context]" + securityEE.toString()); //$NON-NLS-1$
		}

		// Replaces any earlier handler, so getDecryptHandler returns the one built from the latest
		// Security header.
		decryptHandelr = new DecryptHandlerImpl(securityEE, logger);
		decryptHandelr.registSecurityService();
	}


}
