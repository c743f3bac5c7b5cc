/*
 * Encodes outgoing card messages into the frame that SSGCardDecoder reads. A String, IoBuffer or
 * byte[] message is taken as a plaintext layout whose first dataLength bytes are a placeholder. A
 * 16-byte session key is cut from three fields, and seven fields are SEED-CBC encrypted with that
 * key and the configured IV, then written back as uppercase hex. The placeholder is then replaced
 * by the zero-filled frame length and 0x0D is appended. A null message writes nothing.
 */
package com.lorsalio.megaengine.common.tcp.codec.ssg;

import com.lorsalio.megaengine.common.logger.LoggerHandler;
import com.lorsalio.megaengine.util.bytes.ByteUtils;
import com.lorsalio.megaengine.util.bytes.HexaUtil;
import com.lorsalio.megaengine.util.cipher.seed.SEED_CBC;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.nio.charset.Charset;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class SSGCardEncoder extends ProtocolEncoderAdapter implements LoggerHandler {
	private Logger logger = null;
	/**
	 * Trailing byte appended after every frame and counted in the length prefix.
	 */
	private byte[] ETX = { 0x0D };
	private int dataLength = 4;
	private byte[] iv = null;
	Charset charset = Charset.forName("MS949");

	public SSGCardEncoder(Charset charset, Logger logger, int length, byte[] iv) {
		this.setLogger(logger);
		this.charset = charset;
		this.dataLength = length;
		this.iv = iv;
	}

	@Override
	public void encode(final IoSession session, final Object message, final ProtocolEncoderOutput out) throws Exception {
		IoBuffer convertedMsg = null;
		if (message != null) {
			byte[] chgMsg = null;

			if (message instanceof String) {
				String msg = ((String) message);

				// SessionKey Create
				String kinCd = msg.substring(0 + dataLength, 8 + dataLength);
				String tran_type = msg.substring(44 + dataLength, 46 + dataLength);
				String mch_order_time = msg.substring(73 + dataLength, 79 + dataLength);
				byte[] sessionKey = (kinCd + mch_order_time + tran_type).getBytes();

				chgMsg = msg.getBytes(charset);
				chgMsg = this.ecryptMsg(chgMsg, sessionKey);
				// Replaces the placeholder with the decimal total frame length, zero-filled to
				// dataLength digits. With dataLength 4 and a 1400-byte encrypted message, the
				// prefix is "1401" and the frame is 4 + 1396 + 1 = 1401 bytes once the ETX byte
				// below is added.
				chgMsg = ArrayUtils.addAll(StringUtil.fillZero(String.valueOf(chgMsg.length + 1), dataLength).getBytes(), ArrayUtils.subarray(chgMsg, dataLength, chgMsg.length));
				chgMsg = ArrayUtils.addAll(chgMsg, ETX);
			} else if (message instanceof IoBuffer) {
				// duplicate shares the content but has its own position, so reading it leaves the
				// caller's buffer position untouched.
				IoBuffer buf = ((IoBuffer) message).duplicate();
				chgMsg = new byte[buf.remaining()];
				buf.get(chgMsg);
				byte[] sessionKey = this.makeSessionKey(chgMsg); // Session Key Create
				chgMsg = this.ecryptMsg(chgMsg, sessionKey); // Encryption Data
				chgMsg = ArrayUtils.addAll(StringUtil.fillZero(String.valueOf(chgMsg.length + 1), dataLength).getBytes(), ArrayUtils.subarray(chgMsg, dataLength, chgMsg.length));
				chgMsg = ArrayUtils.addAll(chgMsg, ETX);
			} else if (message instanceof byte[]){
				// The caller's array is used directly, so ecryptMsg overwrites its encrypted
				// fields in place.
				chgMsg = (byte[]) message;
				byte[] sessionKey = this.makeSessionKey(chgMsg); // Session Key Create
				chgMsg = this.ecryptMsg(chgMsg, sessionKey); // Encryption Data
				chgMsg = ArrayUtils.addAll(StringUtil.fillZero(String.valueOf(chgMsg.length + 1), dataLength).getBytes(), ArrayUtils.subarray(chgMsg, dataLength, chgMsg.length));
				chgMsg = ArrayUtils.addAll(chgMsg, ETX);
			}

			convertedMsg = IoBuffer.wrap(chgMsg);

			if (Log.isFineEnabled(getLogger())) {
				Log.fine(getLogger(), this.getClass(), "Sent Msg -----" + "\n[" + HexaUtil.byteArrayToHex(convertedMsg.array(), true)
						+ "]\nSent Msg -----");
			}

			out.write(convertedMsg);
		}
	}

	/**
	 * Produces the same 16-byte key that SSGCardDecoder builds: 8 bytes at offset 0, then 6 at 73,
	 * then 2 at 44, each shifted past the length prefix.
	 */
	protected byte[] makeSessionKey(byte[] chgMsg) {
		byte[] kinCd = ArrayUtils.subarray(chgMsg, 0 + dataLength, 8 + dataLength);
		byte[] tran_type = ArrayUtils.subarray(chgMsg, 44 + dataLength, 46 + dataLength);
		byte[] mch_order_time = ArrayUtils.subarray(chgMsg, 73 + dataLength, 79 + dataLength);
		return ArrayUtils.addAll(ArrayUtils.addAll(kinCd, mch_order_time), tran_type);
	}

	/**
	 * Each field is encrypted from its plaintext width (22, 16, 4, 40, 37, 60 and 22 bytes). Its
	 * hex text is copied back starting at the same offset, so the message must leave room up to
	 * the widths SSGCardDecoder reads there (64, 64, 32, 96, 96, 128 and 64). The fields do not
	 * depend on one another, and the array is changed in place and returned.
	 */
	protected byte[] ecryptMsg(byte[] chgMsg, byte[] sessionKey) {
		// 전대인증코드 암호화
		byte[] delegate_certify_code = ByteUtils.subArray(chgMsg, 496 + dataLength, (496 + 22) + dataLength);
		byte[] chp_delegate_certify_code = SEED_CBC.SEED_CBC_Encrypt(sessionKey, iv, delegate_certify_code, 0, delegate_certify_code.length);
		chp_delegate_certify_code = HexaUtil.byteArrayToHex(chp_delegate_certify_code, false).toUpperCase().getBytes();
		System.arraycopy(chp_delegate_certify_code, 0, chgMsg, 496 + dataLength, chp_delegate_certify_code.length);

		// 카드번호 암호화
		byte[] card_no = ByteUtils.subArray(chgMsg, 564 + dataLength, (564 + 16) + dataLength);
		byte[] chp_card_no = SEED_CBC.SEED_CBC_Encrypt(sessionKey, iv, card_no, 0, card_no.length);
		// Hex text doubles the byte count, so N ciphertext bytes occupy 2N message bytes from
		// offset 564 + dataLength.
		chp_card_no = HexaUtil.byteArrayToHex(chp_card_no, false).toUpperCase().getBytes();
		System.arraycopy(chp_card_no, 0, chgMsg, 564 + dataLength, chp_card_no.length);
		// 카드유효기간 암호화
		byte[] card_date_no = ByteUtils.subArray(chgMsg, 628 + dataLength, (628 + 4) + dataLength);
		byte[] chp_card_date_no = SEED_CBC.SEED_CBC_Encrypt(sessionKey, iv, card_date_no, 0, card_date_no.length);
		chp_card_date_no = HexaUtil.byteArrayToHex(chp_card_date_no, false).toUpperCase().getBytes();
		System.arraycopy(chp_card_date_no, 0, chgMsg, 628 + dataLength, chp_card_date_no.length);
		// 카드비밀번호 암호화
		byte[] card_certify_no = ByteUtils.subArray(chgMsg, 660 + dataLength, (660 + 40) + dataLength);
		byte[] chp_card_certify_no = SEED_CBC.SEED_CBC_Encrypt(sessionKey, iv, card_certify_no, 0, card_certify_no.length);
		chp_card_certify_no = HexaUtil.byteArrayToHex(chp_card_certify_no, false).toUpperCase().getBytes();
		System.arraycopy(chp_card_certify_no, 0, chgMsg, 660 + dataLength, chp_card_certify_no.length);
		// 카드2트랙 정보 암호화
		byte[] card_track2data = ByteUtils.subArray(chgMsg, 756 + dataLength, (756 + 37) + dataLength);
		byte[] chp_card_track2data = SEED_CBC.SEED_CBC_Encrypt(sessionKey, iv, card_track2data, 0, card_track2data.length);
		chp_card_track2data = HexaUtil.byteArrayToHex(chp_card_track2data, false).toUpperCase().getBytes();
		System.arraycopy(chp_card_track2data, 0, chgMsg, 756 + dataLength, chp_card_track2data.length);
		// 기타정보 암호화
		byte[] card_etc_data = ByteUtils.subArray(chgMsg, 852 + dataLength, (852 + 60) + dataLength);
		byte[] chp_card_etc_data = SEED_CBC.SEED_CBC_Encrypt(sessionKey, iv, card_etc_data, 0, card_etc_data.length);
		chp_card_etc_data = HexaUtil.byteArrayToHex(chp_card_etc_data, false).toUpperCase().getBytes();
		System.arraycopy(chp_card_etc_data, 0, chgMsg, 852 + dataLength, chp_card_etc_data.length);
		// 원거래 인증코드 암호화
		byte[] org_delegate_certify_code = ByteUtils.subArray(chgMsg, 1314 + dataLength, (1314 + 22) + dataLength);
		byte[] chp_org_delegate_certify_code = SEED_CBC.SEED_CBC_Encrypt(sessionKey, iv, org_delegate_certify_code, 0, org_delegate_certify_code.length);
		chp_org_delegate_certify_code = HexaUtil.byteArrayToHex(chp_org_delegate_certify_code, false).toUpperCase().getBytes();
		System.arraycopy(chp_org_delegate_certify_code, 0, chgMsg, 1314 + dataLength, chp_org_delegate_certify_code.length);

		return chgMsg;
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
