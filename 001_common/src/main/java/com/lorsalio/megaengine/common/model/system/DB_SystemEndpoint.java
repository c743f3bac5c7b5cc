/*
 * Serializable row type with no fields of its own, only a fixed serialVersionUID.
 */
package com.lorsalio.megaengine.common.model.system;

import java.io.Serializable;

/**
 * DB_SystemCd 의 endpoint 행.
 */
public class DB_SystemEndpoint implements Serializable {
	private static final long serialVersionUID = -4138717442644964599L;

}
