/*
 * Holds error message constants, and each message text begins with its bracketed code.
 */
package com.lorsalio.megaengine.common.definition;

public interface D01_ErrCode {

	String D01_00001 = "[D01-00001] Can't found batchCallRootPath.";

}
