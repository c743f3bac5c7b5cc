package com.lorsalio.megaengine.common.wssecurity;

import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.mobicware.core.event.Event;
import com.mobicware.core.event.EventHandler;
import com.mobicware.ws.security.Security;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

/**
 * WsSecurity 이벤트 핸들러.
 */
public class SecurityEventHandler implements EventHandler {

	/**
	 * Events for this header name reach onEvent; subclasses override getQName for other versions.
	 */
	static final QName WS_SECURITY = new QName("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Security"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Logger logger = LoggerFactory.getLogger(SecurityEventHandler.class);
	DecryptHandler decryptHandelr ;

	@Override
	public QName getQName() {
		return WS_SECURITY;
	}

	/**
	 * On fence 이벤트 (Security)가 오면 WebService Security 관련하여 암호화된 문서의 복호화를 위한보안컨텍스트 처리를 수행한다.
	 */
	@Override
	public void onEvent(Event event) {

		// Without a header element no handler is created, and any earlier one is kept.
		Security securityEE = (Security) event.getAttribute("headerElement"); //$NON-NLS-1$
		if (securityEE != null) {
			doActivateSecurity(securityEE);
		}
	}

	void doActivateSecurity(Security securityEE) {

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("[Activated Security Context]" + securityEE.toString()); //$NON-NLS-1$
		}

		// Each Security header replaces the previous handler, which is registered right after
		// construction.
		decryptHandelr = new DecryptHandlerImpl(securityEE, logger);
		decryptHandelr.registSecurityService();
	}

	/**
	 * WS Security 에 해당하는 복호화 처리 핸들러를 반환한다. <br>
	 * Security 헤더 요소가 존재 하지 않을 경우에는 핸들러는 NULL 일 수 있다. 따라서 핸들러는 NULL 조건 체크를 해야 한다.
	 * @return WS Security 에 해당하는 복호화 처리 핸들러 (<code>DecryptHandler</code>).
	 */
	public DecryptHandler getDecryptHandler() {
		return decryptHandelr;
	}


}
