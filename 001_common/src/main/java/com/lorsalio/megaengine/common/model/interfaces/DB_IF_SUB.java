/*
 * Serializable class with no fields or methods beyond its version id.
 */
package com.lorsalio.megaengine.common.model.interfaces;

import java.io.Serializable;

/**
 * DB_IF 의 하위 행.
 */
public class DB_IF_SUB implements Serializable {
	private static final long serialVersionUID = 216188038293672974L;

}
