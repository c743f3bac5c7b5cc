/*
 * Builds an error notification for a failed call and publishes it through the shared
 * NotifyEventDelegate. The message text comes from the connection's "exceptionMsg" attribute when
 * present, otherwise from the given reason. The interface metadata stored in the session under
 * "System.InterfaceMeta" decides whether the event carries an interface id and a prefixed message.
 */
package com.lorsalio.megaengine.common.alert;

import com.lorsalio.megaengine.common.interfaceMeta.InterfaceMeta;
import com.lorsalio.megaengine.common.monitor.NotifyEventDelegate;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.mobicware.framework.connection.Connection;
import com.mobicware.immp.event.NotifyEvent;
import com.mobicware.immp.event.NotifyEventUtil;
import com.mobicware.process.session.Session;

public class AlertEventUtil {

	public static void publishNotify(String reason, Connection connection, Session session ) {
		NotifyEvent notifyEvent = null;
		// The session must not be null because it is read without a check; the connection may be
		// null.
		InterfaceMeta ifMeta = (InterfaceMeta) session.getAttribute("System.InterfaceMeta");
		String errReplyMsg = reason;

		if (connection != null && connection.getAttribute("exceptionMsg") != null)
			errReplyMsg = (String) connection.getAttribute("exceptionMsg");

		if (ifMeta != null && ifMeta.getMetaValue("ifId") != null) {
			StringBuilder errMsg = new StringBuilder("[");
			// For ifId "IF01", ifNm "Orders" and message "timeout", this yields "[IF01]
			// IF_NM[Orders]timeout", with no space before the message.
			errMsg.append(ifMeta.getMetaValue("ifId")).append("] IF_NM[").append(ifMeta.getMetaValue("ifNm")).append("]")
					.append(errReplyMsg);

			notifyEvent = NotifyEventUtil.createNotifyEvent(MegawareConstant.getNode(), "ME", "E",
					ifMeta.getMetaValue("ifId"), errMsg.toString());
		} else {
			notifyEvent = NotifyEventUtil.createNotifyEvent(MegawareConstant.getNode(), "ME", "E", errReplyMsg);
		}

		NotifyEventDelegate.getInstance().publishNotify(notifyEvent);
	}
}
