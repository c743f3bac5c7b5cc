/*
 * Exposes a participant's session and protocol identifiers, endpoint, settable integer status, its
 * own id, and forget.
 */
package com.lorsalio.megaengine.common.transaction;

import com.mobicware.ws.addr.EndpointReference;

public interface SessionParticipant
{

	String getSessionIndentifier();

	String getProtocolIdentifier();

	EndpointReference getEndpointReference();

	void setStatus(int status);

	int getStatus();

	String getIdentifier();

	void forget();
}
