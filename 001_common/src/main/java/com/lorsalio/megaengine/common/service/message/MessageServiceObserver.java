/*
 * Callback that looks up SchemaInfo for a message class and message ID.
 */
package com.lorsalio.megaengine.common.service.message;

import com.mobicware.process.tio.SchemaInfo;

public interface MessageServiceObserver {
	 public SchemaInfo getMessage(String messageClass, String messageId)  throws Exception;
}
