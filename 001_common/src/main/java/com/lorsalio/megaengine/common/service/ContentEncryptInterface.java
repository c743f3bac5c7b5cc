package com.lorsalio.megaengine.common.service;

/*
 * 메세지 전문 단위의 암호화/복호화를 제공하기 위한 Interface
 */
public interface ContentEncryptInterface {
	/**
	 * Works on a whole message as one byte array; implementations may throw any checked exception.
	 */
	public byte[] encrypt(byte[] inputMsg) throws Exception;
	public byte[] decrypt(byte[] inputMsg) throws Exception;
	public boolean isLoginResult();
}
