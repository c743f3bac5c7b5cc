/*
 * Serializable bean of five string fields, each with a plain getter and setter. No field is
 * checked, and no toString is declared.
 */
package com.lorsalio.megaengine.common.model.appmeta;

import java.io.Serializable;

/**
 * 어플리케이션 서비스 메타 한 행.
 */
public class DB_AppMeta implements Serializable {
	private static final long serialVersionUID = 401175366500755013L;

	/**
	 * Every field is a plain string, and no class loading or lookup happens in this bean.
	 */
	private String className;
	private String fileName;
	private String inputParam;
	private String outputParam;
	private String jndiName;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getInputParam() {
		return inputParam;
	}

	public void setInputParam(String inputParam) {
		this.inputParam = inputParam;
	}

	public String getOutputParam() {
		return outputParam;
	}

	public void setOutputParam(String outputParam) {
		this.outputParam = outputParam;
	}

	public String getJndiName() {
		return jndiName;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}
}
