package com.lorsalio.megaengine.common.tcp.codec.ksd;

import java.io.Serializable;

/**
 * Progress of one file transfer on a session. The decoders keep it as a session attribute and emit
 * a fresh instance for each frame.
 */
public class KSD3DataInfo implements Serializable {
	private static final long serialVersionUID = -5556576968485455726L;
	
	private String stepCode;
	/**
	 * Counts payload bytes received so far; a transfer is in progress while this is below
	 * totalFileSize.
	 */
	private long totalFileSize = 0;
	private long recvFileSize = 0;
	private byte[] data;
	
	public KSD3DataInfo(String stepCode, long totalFileSize, long recvFileSize, byte[] data) {
		this.stepCode = stepCode;
		this.totalFileSize = totalFileSize;
		this.recvFileSize = recvFileSize;
		this.data = data;
	}

	/**
	 * @return the stepCode
	 */
	public String getStepCode() {
		return stepCode;
	}

	/**
	 * @param stepCode
	 *            the stepCode to set
	 */
	public void setStepCode(String stepCode) {
		this.stepCode = stepCode;
	}

	/**
	 * @return the totalFileSize
	 */
	public long getTotalFileSize() {
		return totalFileSize;
	}

	/**
	 * @param totalFileSize
	 *            the totalFileSize to set
	 */
	public void setTotalFileSize(long totalFileSize) {
		this.totalFileSize = totalFileSize;
	}

	/**
	 * @return the recvFileSize
	 */
	public long getRecvFileSize() {
		return recvFileSize;
	}

	/**
	 * @param bytes
	 *            the number of bytes to add to recvFileSize
	 */
	public void addRecvFileSize(long bytes) {
		this.recvFileSize += bytes;
	}

	/**
	 * @return the data
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(byte[] data) {
		this.data = data;
	}	
}
