/*
 * Decodes length-prefixed card messages whose sensitive fields are encrypted. doDecode waits until
 * a whole frame has accumulated, and parseMessageObject copies it out. decryptMsg then turns each
 * encrypted hex field back into space-padded plaintext at its fixed offset, after which the final
 * byte is dropped and the array is emitted. Each frame starts with a decimal ASCII length,
 * dataLength bytes wide, that counts the whole frame including the prefix and the trailing byte,
 * so every field offset adds dataLength. The session key and the offsets mirror SSGCardEncoder, so
 * any layout change must be made in both.
 */
package com.lorsalio.megaengine.common.tcp.codec.ssg;

import com.lorsalio.megaengine.common.logger.LoggerHandler;
import com.lorsalio.megaengine.util.bytes.ByteUtils;
import com.lorsalio.megaengine.util.bytes.HexaUtil;
import com.lorsalio.megaengine.util.cipher.seed.SEED_CBC;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class SSGCardDecoder extends CumulativeProtocolDecoder implements LoggerHandler {
	private Logger logger = null;
	Charset charset = Charset.forName("MS949");
	/**
	 * Width of the ASCII length prefix; every field offset in decryptMsg is shifted by it.
	 */
	private int dataLength = 4;
	private byte[] iv = null;

	public SSGCardDecoder(Charset charset, Logger logger, int length, byte[] iv) {
		this.setLogger(logger);
		this.charset = charset;
		this.dataLength = length;
		this.iv = iv;
	}

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		int start = in.position();
		// Strictly more than the prefix must be buffered, so a buffer holding only the prefix
		// waits for more data.
		if (in.hasRemaining() && in.capacity() > 0 && in.remaining() > dataLength) {
			int limit = in.limit();

			byte[] len = new byte[dataLength];
			in.get(len);

			// --------------------------------------------------------
			// 데이터 길이 계산
			// --------------------------------------------------------
			int length = NumberUtil.toInt(new String(len));

			// The parsed length covers the frame from its first prefix byte. With prefix "1401",
			// 1401 buffered bytes from start make a complete frame; 1400 do not.
			if (start + length <= limit) {
				try {
					// Rewinds to the frame start so that the slice, and therefore the copied
					// message, includes the prefix.
					in.position(start);
					out.write(parseMessageObject(in.slice(), length));
					return true;
				} finally {
					// Moves past the frame even if decryption throws, so a bad frame is consumed
					// rather than retried. Returning true lets CumulativeProtocolDecoder call
					// again for any further frame in the buffer.
					in.position(start + length);
					in.limit(limit);
				}
			}
		}
		// For an incomplete frame, rewinding leaves the bytes for CumulativeProtocolDecoder to
		// keep and offer again after the next read.
		in.position(start);
		return false;
	}

	private Object parseMessageObject(IoBuffer slice, int length) throws IOException {
		// Reads straight from the backing array, so the buffer must be heap-backed; arrayOffset
		// accounts for where the slice starts within that array.
		byte[] resMsg = ByteUtils.subArray(slice.array(), slice.arrayOffset(), slice.arrayOffset() + length);

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("SSG CARD ENC RESMSG [" + new String(resMsg, charset) + "]");
		}

		// 복호화
		byte[] plainResMsg = decryptMsg(resMsg);

		// ETX 자르기
		plainResMsg = ByteUtils.subArray(plainResMsg, 0, plainResMsg.length - 1);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("SSG CARD PLN RESMSG LEN[" + plainResMsg.length + "]");
		}

		// Emitted as a byte array, not as a String or IoBuffer.
		return plainResMsg;
	}

	private byte[] decryptMsg(byte[] resMsg) throws IOException {
		try {
			// The session key is 16 bytes in this order: kinCd (8 at offset 0), mch_order_time (6
			// at 73), then tran_type (2 at 44), all counted after the prefix. This matches
			// SSGCardEncoder.makeSessionKey.
			String kinCd = new String(resMsg, 0 + dataLength, 8, charset);
			String tran_type = new String(resMsg, 44 + dataLength, 2, charset);
			String mch_order_time = new String(resMsg, 73 + dataLength, 6, charset);
			byte[] sessionKey = (kinCd + mch_order_time + tran_type).getBytes();

			// 전대인증 코드 복호화
			byte[] delegate_certify_code = ByteUtils.subArray(resMsg, 496 + dataLength, (496 + 64) + dataLength);
			// Each encrypted field holds hex text, so its width in the message is twice the
			// ciphertext length; here 64 hex characters give 32 bytes to decrypt.
			delegate_certify_code = HexaUtil.hexToByteArray(new String(delegate_certify_code));
			byte[] pln_delegate_certify_code = SEED_CBC.SEED_CBC_Decrypt(sessionKey, iv, delegate_certify_code, 0,
					delegate_certify_code.length);
			// Padding with spaces back to the field width keeps the message length, and every
			// later offset, unchanged once the plaintext overwrites the hex.
			pln_delegate_certify_code = ArrayUtils.addAll(pln_delegate_certify_code, StringUtil.fillSpace("", 64 - pln_delegate_certify_code.length).getBytes());
			System.arraycopy(pln_delegate_certify_code, 0, resMsg, 496 + dataLength, pln_delegate_certify_code.length);

			// 카드번호 복호화 (32bytes)
			byte[] card_no = ByteUtils.subArray(resMsg, 564 + dataLength, (564 + 64) + dataLength);
			card_no = HexaUtil.hexToByteArray(new String(card_no));
			byte[] pln_card_no = SEED_CBC.SEED_CBC_Decrypt(sessionKey, iv, card_no, 0, card_no.length);
			pln_card_no = ArrayUtils.addAll(pln_card_no, StringUtil.fillSpace("", 64 - pln_card_no.length).getBytes());
			System.arraycopy(pln_card_no, 0, resMsg, 564 + dataLength, pln_card_no.length);

			// 카드 유효기간 복호화 (16bytes)
			byte[] card_date_no = ByteUtils.subArray(resMsg, 628 + dataLength, (628 + 32) + dataLength);
			card_date_no = HexaUtil.hexToByteArray(new String(card_date_no));
			byte[] pln_card_date_no = SEED_CBC.SEED_CBC_Decrypt(sessionKey, iv, card_date_no, 0, card_date_no.length);
			pln_card_date_no = ArrayUtils.addAll(pln_card_date_no, StringUtil.fillSpace("", 32 - pln_card_date_no.length).getBytes());
			System.arraycopy(pln_card_date_no, 0, resMsg, 628 + dataLength, pln_card_date_no.length);

			// 카드 비밀번호 복호화 (48bytes)
			byte[] card_certify_no = ByteUtils.subArray(resMsg, 660 + dataLength, (660 + 96) + dataLength);
			card_certify_no = HexaUtil.hexToByteArray(new String(card_certify_no));
			byte[] pln_card_certify_no = SEED_CBC.SEED_CBC_Decrypt(sessionKey, iv, card_certify_no, 0, card_certify_no.length);
			pln_card_certify_no = ArrayUtils.addAll(pln_card_certify_no, StringUtil.fillSpace("", 96 - pln_card_certify_no.length).getBytes());
			System.arraycopy(pln_card_certify_no, 0, resMsg, 660 + dataLength, pln_card_certify_no.length);

			// 카드 트랙2 정보 복호화
			byte[] card_track2data = ByteUtils.subArray(resMsg, 756 + dataLength, (756 + 96) + dataLength);
			card_track2data = HexaUtil.hexToByteArray(new String(card_track2data));
			byte[] pln_card_track2data = SEED_CBC.SEED_CBC_Decrypt(sessionKey, iv, card_track2data, 0, card_track2data.length);
			pln_card_track2data = ArrayUtils.addAll(pln_card_track2data, StringUtil.fillSpace("", 96 - pln_card_track2data.length).getBytes());
			System.arraycopy(pln_card_track2data, 0, resMsg, 756 + dataLength, pln_card_track2data.length);

			// 카드 기타정보 복호화(64bytes)
			byte[] card_etc_data = ByteUtils.subArray(resMsg, 852 + dataLength, (852 + 128) + dataLength);
			card_etc_data = HexaUtil.hexToByteArray(new String(card_etc_data));
			byte[] pln_card_etc_data = SEED_CBC.SEED_CBC_Decrypt(sessionKey, iv, card_etc_data, 0, card_etc_data.length);
			pln_card_etc_data = ArrayUtils.addAll(pln_card_etc_data, StringUtil.fillSpace("", 128 - pln_card_etc_data.length).getBytes());
			System.arraycopy(pln_card_etc_data, 0, resMsg, 852 + dataLength, pln_card_etc_data.length);

			// 원거래 인증코드 복호화
			byte[] org_delegate_certify_code = ByteUtils.subArray(resMsg, 1314 + dataLength, (1314 + 64) + dataLength);
			org_delegate_certify_code = HexaUtil.hexToByteArray(new String(org_delegate_certify_code));
			byte[] pln_org_delegate_certify_code = SEED_CBC.SEED_CBC_Decrypt(sessionKey, iv, org_delegate_certify_code, 0,
					org_delegate_certify_code.length);
			pln_org_delegate_certify_code = ArrayUtils.addAll(pln_org_delegate_certify_code, StringUtil.fillSpace("", 64 - pln_org_delegate_certify_code.length).getBytes());
			System.arraycopy(pln_org_delegate_certify_code, 0, resMsg, 1314 + dataLength, pln_org_delegate_certify_code.length);

			resMsg = ByteUtils.changeNull2Space(resMsg);
			return resMsg;
		} catch (Exception ex) {
			// Any exception from the field steps surfaces as an IOException carrying the original
			// as its cause. doDecode's finally block still skips the frame.
			throw new IOException("SSG CARD Decrypt Error", ex);
		}
	}

	@Override
	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}
}
