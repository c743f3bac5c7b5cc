package com.lorsalio.megaengine.util.cipher.padding;

/**
 * 블록 암호용 패딩. 블록 길이에 모자라는 n 바이트를 값 n 으로 채운다.
 * 이미 블록 길이의 배수이면 덧붙이지 않으므로, 두 번 적용해도 한 번 적용한 것과 같다.
 */
public class BlockPadding {

	private static final BlockPadding instance = new BlockPadding();

	private BlockPadding() {
	}

	public static BlockPadding getInstance() {
		return instance;
	}

	public byte[] addPadding(byte[] source, int blockSize) {
		int paddingCount = (blockSize - (source.length % blockSize)) % blockSize;
		byte[] padded = new byte[source.length + paddingCount];
		System.arraycopy(source, 0, padded, 0, source.length);
		for (int i = source.length; i < padded.length; i++) {
			padded[i] = (byte) paddingCount;
		}
		return padded;
	}

	/**
	 * 끝의 n 바이트가 모두 n(1 ~ blockSize-1)이면 떼어 낸다. 아니면 원본을 그대로 돌려준다.
	 */
	public byte[] removePadding(byte[] source, int blockSize) {
		if (source == null || source.length == 0) {
			return source;
		}
		int paddingCount = source[source.length - 1] & 0xff;
		if (paddingCount < 1 || paddingCount >= blockSize || paddingCount > source.length) {
			return source;
		}
		for (int i = source.length - paddingCount; i < source.length; i++) {
			if ((source[i] & 0xff) != paddingCount) {
				return source;
			}
		}
		byte[] result = new byte[source.length - paddingCount];
		System.arraycopy(source, 0, result, 0, result.length);
		return result;
	}
}
