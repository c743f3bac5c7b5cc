/*
 * Splits an inbound TCP stream into frames whose size depends on session state, and turns each
 * frame into a KSD3DataInfo for the next filter. decodable fixes each frame's length in the
 * session's DecodeContext from the FileDataLen attribute or the header length, and decode reads
 * that many bytes. KSD_DATA_INFO keeps the running received and total byte counts: an H000 frame
 * sets the total, data frames of at most 1024 bytes follow, and T000, ACKS or ACKR clear both
 * attributes. The header length defaults to 52, the file size field has no default position, and
 * hex dumps follow FINE logging alone.
 */
package com.lorsalio.megaengine.common.tcp.codec.ksd;

import com.lorsalio.megaengine.common.tcp.codec.AbstractTcpDecoder;
import com.lorsalio.megaengine.util.bytes.HexaUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

public class KSD3StockInBoundDecoder extends AbstractTcpDecoder implements MessageDecoder {

	/**
	 * Session attribute names shared by decodable and decode; FileDataLen is absent until the
	 * first H000 frame, so the header length applies until then.
	 */
	private static final String KSD_DATA_INFO = "KSD_DATA_INFO";
	private static final String READ_DATA_LEN = "FileDataLen";
	Logger logger = LoggerFactory.getLogger(KSD3StockInBoundDecoder.class);
	/**
	 * Frame length used whenever FileDataLen is unset or set back to it; read from
	 * commonheaderlength, with 52 passed as the fallback.
	 */
	private int HEADER_LENGTH = 52;
	static final String DECODE_CONTEXT_NAME = KSD3StockInBoundDecoder.class
			.getSimpleName() + ".Context";
	/**
	 * Offset and width of the file size text field inside an H000 frame; both stay 0 unless
	 * filesizeinfo yields them.
	 */
	private int fileSizeOffSet;
	private int fileSizeLength;

	public KSD3StockInBoundDecoder(Map<String, String> props, Logger pLogger) {
		setLogger(pLogger);
		this.HEADER_LENGTH = NumberUtil.toInt(props.get("commonheaderlength"), 52);
	
		if(props.get("filesizeinfo") != null) {
			int[] offSetInfo = StringUtil.getOffSetLenInfo(props.get("filesizeinfo"));
			if(offSetInfo != null) {
				this.fileSizeOffSet = offSetInfo[0];
				this.fileSizeLength = offSetInfo[1];
			}
		}
	}

	/**
	 * Fixes the frame length only on the first call for a frame, while the context reports -1;
	 * returns NEED_DATA until readLen bytes are buffered, and NOT_OK if anything here throws.
	 */
	public MessageDecoderResult decodable(IoSession ioSession, IoBuffer in) {
		DecodeContext decodeContext = getDecodeContext(ioSession,
				DECODE_CONTEXT_NAME);
		int readLen = HEADER_LENGTH;
		if(ioSession.getAttribute(READ_DATA_LEN) != null) {
			readLen = (Integer)  ioSession.getAttribute(READ_DATA_LEN);
		}
		try {
			if (decodeContext.getMessageLength() == -1) {
				if (in.remaining() < readLen) {
					return MessageDecoderResult.NEED_DATA;
				}
				decodeContext.setMessageLength(readLen);
			}
		} catch (Exception e) {
			Log.severe(logger, "KSD3Decoder[decodable] Error ", e);
			return MessageDecoderResult.NOT_OK;
		}
		return MessageDecoderResult.OK;
	}

	@Override
	public void finishDecode(IoSession ioSession,
			ProtocolDecoderOutput decoderOutput) throws Exception {
	}

	@Override
	public MessageDecoderResult decode(IoSession ioSession, IoBuffer in,
			ProtocolDecoderOutput decoderOutput) throws Exception {
		// readLen is only logged here; the number of bytes read is the length decodable stored in
		// the context.
		int readLen = HEADER_LENGTH;
		if(ioSession.getAttribute(READ_DATA_LEN) != null) {
			readLen = (Integer) ioSession.getAttribute(READ_DATA_LEN);
		}

		if(logger.isLoggable(Level.FINE)) {
			logger.fine("Read Length [" + readLen + "]");
		}

		DecodeContext decodeContext = getDecodeContext(ioSession,
				DECODE_CONTEXT_NAME);

		if (in.remaining() < decodeContext.getMessageLength()) {
			return MessageDecoderResult.NEED_DATA;
		}

		KSD3DataInfo info = null;
		if(ioSession.getAttribute(KSD_DATA_INFO) != null) {
			info = (KSD3DataInfo) ioSession.getAttribute(KSD_DATA_INFO);			
		}

		try {
			if (in.remaining() > 0) {
				byte[] bytes = new byte[decodeContext.getMessageLength()];
				in.get(bytes, 0, decodeContext.getMessageLength());

				// Both the hex dump and the length are logged whenever FINE is enabled; there is
				// no separate hex switch here.
				if(logger.isLoggable(Level.FINE)) {
					logger.fine("Request Message HexLength [" + HexaUtil.byteArrayToHex(bytes, true) + "]");
					logger.fine("Request Message Length [" + bytes.length + "]");
				}

				// The stored info, not the frame contents, chooses the branch: while received
				// bytes trail the total, every frame is taken as file data whatever its first
				// bytes are.
				if(info != null && info.getRecvFileSize() < info.getTotalFileSize()) {
					if(logger.isLoggable(Level.FINE)) {
						logger.fine("[Deocde] Receive File Size Info [" + info.getRecvFileSize() + "]/[" + info.getTotalFileSize() + "]");
					}

					// A new info is built for each chunk, so objects already written downstream
					// keep their own counts. Example: total 1500 after H000; chunks of 1024 and
					// 476 bring received to 1024 and 1500, leaving 476 and then 0.
					info = new KSD3DataInfo("D", info.getTotalFileSize(), info.getRecvFileSize() + decodeContext.getMessageLength(), bytes);
					long remainFileSize = info.getTotalFileSize() - info.getRecvFileSize();
					if(logger.isLoggable(Level.FINE)) {
						logger.fine("[Deocde]Remain Size[" + info.getRecvFileSize() + "]/[" + info.getTotalFileSize() + "]");
					}
					ioSession.setAttribute(KSD_DATA_INFO, info);
					// Next frame length: a full 1024-byte chunk, the last partial chunk, or the
					// header length once nothing remains, so the following frame is parsed for a
					// step code.
					if(remainFileSize >= 1024) {
						ioSession.setAttribute(READ_DATA_LEN, 1024);
					} else if(remainFileSize > 0 && remainFileSize < 1024) {
						ioSession.setAttribute(READ_DATA_LEN, (int) remainFileSize);
					} else { //0 일경우
						ioSession.setAttribute(READ_DATA_LEN, HEADER_LENGTH);
					}
					decoderOutput.write(info);
				} else {
					// The step code is the first four bytes, decoded with the platform default
					// charset.
					String stepCode =   new String(bytes, 0, 4);
					if(stepCode.equals("H000")) {
						// A size under 1 keeps header-length frames so no data phase follows; a
						// size under 1024 is read as one chunk.
						long sendFileSize = NumberUtil.toLong(new String(bytes, fileSizeOffSet, fileSizeLength));
						info = new KSD3DataInfo(stepCode, sendFileSize, 0, bytes);
						ioSession.setAttribute(KSD_DATA_INFO, info);
						if(sendFileSize < 1) {
							ioSession.setAttribute(READ_DATA_LEN, HEADER_LENGTH);
						} else if(sendFileSize < 1024) {
							ioSession.setAttribute(READ_DATA_LEN, (int) sendFileSize);
						} else {
							ioSession.setAttribute(READ_DATA_LEN, 1024);
						}
					} else if(stepCode.equals("T000")) {
						// Carries over the counts of the stored info, then clears both attributes
						// so the next frame is read at the header length.
						info = new KSD3DataInfo(stepCode, info.getTotalFileSize(), info.getRecvFileSize(), bytes);
						ioSession.removeAttribute(KSD_DATA_INFO);	
						ioSession.removeAttribute(READ_DATA_LEN);
					} else if(stepCode.equals("ACKS") || stepCode.equals("ACKR")) {
						// Acknowledgement frames carry no counts and also end any transfer state.
						info = new KSD3DataInfo(stepCode, 0, 0, bytes);
						ioSession.removeAttribute(KSD_DATA_INFO);	
						ioSession.removeAttribute(READ_DATA_LEN);
					} else {
						// Any other code fails the frame; the catch below logs the exception and
						// rethrows it.
						throw new IOException("Unknown Data Exception [" + new String(bytes) + "]");
					}

					decoderOutput.write(info);
				}
				return MessageDecoderResult.OK;
			}
		} catch (Exception e) {
			Log.severe(logger, "KSD3Decoder[decode] Error ", e);
			throw e;
		} finally {
			// Resets the context on every exit from the try, including the rethrow, so the length
			// fixed for this frame is not reused for the next.
			decodeContext.reset();
		}
		// Reached only when no bytes were buffered for the frame.
		return MessageDecoderResult.NOT_OK;
	}
}
