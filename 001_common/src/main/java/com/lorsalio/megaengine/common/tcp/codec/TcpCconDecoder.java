/*
 * Frames length-prefixed messages and moves a trailing hex-encoded image out of the frame into a
 * file. decodable reads a decimal length field at a configured offset into the session's
 * DecodeContext and rejects empty, non-numeric or non-positive values. decode waits until the
 * whole frame is buffered: the length, the common header and, when the field is not counted in the
 * length, the field itself. It then takes that many bytes. If the frame runs past
 * imageHexStringStartIdx, the tail is hex-decoded into a UUID-named file and replaced by that
 * file's canonical path before the frame is written out. finishDecode removes the context from the
 * session.
 */
package com.lorsalio.megaengine.common.tcp.codec;

import com.lorsalio.megaengine.util.bytes.ByteUtils;
import com.lorsalio.megaengine.util.bytes.HexaUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.number.NumberUtil;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

/**
 * 본전문외 부가 전문의 길이도 포함하는 프로토콜
 *
 */
public class TcpCconDecoder extends AbstractTcpDecoder implements MessageDecoder {
	protected int buffSize;
	protected int dataLenOffset;
	private int dataLenLength; 
	private int commonHeaderLength = 0;
	private boolean isIncludeDataLength = true;
	static final String DECODE_CONTEXT_NAME = TcpCconDecoder.class.getSimpleName() + ".Context";
	
	private String charset = "UTF-8";

	/**
	 * Field initializers, including the image defaults declared below, run before this body, so
	 * each image property overrides its default only when present.
	 */
	public TcpCconDecoder(Map<String, String> propertyMap, Logger logger) {
		this.setLogger(logger);
		this.commonHeaderLength = NumberUtil.toInt(propertyMap.get("commonheaderlength"), 0);
		this.dataLenOffset = NumberUtil.toInt(propertyMap.get("datalenoffset"), 0);
		this.dataLenLength = NumberUtil.toInt(propertyMap.get("datalenlength"), 4);
		// When the property is absent the flag is false, so by default the length field is treated
		// as outside the counted length.
		this.isIncludeDataLength = propertyMap.get("isincludedatalength")==null?false:Boolean.parseBoolean(propertyMap.get("isincludedatalength"));
		this.charset = propertyMap.get("charset") != null ? propertyMap.get("charset") : charset;
		
		if(propertyMap.get(IMAGE_TEMP_STORE_DIR_PATH)!=null) {
			imageTempStoreDirPath = propertyMap.get(IMAGE_TEMP_STORE_DIR_PATH);
		}
		
		if(propertyMap.get(IMAGE_HEX_STRING_START_INDEX)!=null) {
			// The 214 passed here matches the field's own default.
			imageHexStringStartIdx =	NumberUtil.toInt(propertyMap.get(IMAGE_HEX_STRING_START_INDEX), 214);
		}
		
		if(propertyMap.get(FILE_NAME_INDEXS) != null) {
			// Expects exactly two comma-separated numbers, offset then length, such as "100,64";
			// any other count keeps both defaults.
			String[] fileNameIndexes = propertyMap.get(FILE_NAME_INDEXS).trim().split(",");
			if(fileNameIndexes.length == 2) { // required 2 param
				fileNameOffset = NumberUtil.toInt(fileNameIndexes[0], 100);
				fileNameLength = NumberUtil.toInt(fileNameIndexes[1], 64);
			}
		}
	}

	/** 이미지 파일 저장 임시 디렉토리 */
	private String imageTempStoreDirPath = "/b2b/megaware/etc/image/ccon";
	
	/** 이미지 파일 Hex String 시작 인덱스 */
	private int imageHexStringStartIdx= 214;
	
	/** 이미지 파일명 항목 줄 시작 지점 */
	private int fileNameOffset = 100;
	
	/** 이미지 파일명 길이 */
	private int fileNameLength = 64;
	
	/**
	 * Keys are lowercased to match the lowercase property names read elsewhere in the constructor.
	 */
	private static final String IMAGE_TEMP_STORE_DIR_PATH = "imageTempStoreDirPath".toLowerCase();
	private static final String IMAGE_HEX_STRING_START_INDEX = "imageHexStringStartIdx".toLowerCase();
	private static final String FILE_NAME_INDEXS = "fileNameIdxs".toLowerCase();
	
	@Override
	public MessageDecoderResult decodable(IoSession ioSession, IoBuffer input) {
		DecodeContext ctx = this.getDecodeContext(ioSession, DECODE_CONTEXT_NAME);

		try {
			
			// With no stored length, the header plus the whole length field must be buffered
			// first; with defaults that is 0 + (0 + 4) = 4 bytes.
			if (ctx.getMessageLength() == -1) {
				//유효성 체크에 필요한 헤더 길이를 확보하지 못한 상태인 경우 바로 NEED_DATA를 리턴하여 더 수신하도록 유도한다.
				if (input.remaining() < this.commonHeaderLength +(this.dataLenOffset+this.dataLenLength)) {
					return MessageDecoderResult.NEED_DATA;
				}
				
				byte[] data = new byte[this.dataLenLength];

				if (this.dataLenOffset > 0) {
					input.position(input.position() + this.dataLenOffset);
				}


				input.get(data, 0, this.dataLenLength);

				// Trimmed so a space-padded field such as " 42" still parses; the bytes are turned
				// into text with the platform default charset.
				String lenStr = new String(data).trim();

				if (Log.isFineEnabled(this.getLogger())) {
					Log.fine(this.getLogger(), this.getClass().getName(),
							"MESSAGE HEADER LEN [" + lenStr + "]");
				}

				
				// A blank field is rejected, and the rest of the buffer is drained into the
				// message as hex, so those bytes are consumed before NOT_OK is returned.
				if (lenStr == null || lenStr.length() <= 0) {
					byte[] buf = null;
					if (input.remaining() > 0) {
						buf = new byte[input.remaining()];
						input.get(buf);
					}
					String remainData = buf!=null?"Remained HEX data ["+HexaUtil.byteArrayToHex(buf, true)+"]\n":"";
					throw new IllegalStateException(remainData +"session info "+getSessionStatus(ioSession)+" #Invalid message length - must be number type and more than 0");
				}

				try {
					// Integer.parseInt throws for any non-digit text, and that failure lands in
					// the catch below.
					ctx.setMessageLength(Integer.parseInt(lenStr));

					
					if (ctx.getMessageLength() <= 0) {
						byte[] buf = null;
						if (input.remaining() > 0) {
							buf = new byte[input.remaining()];
							input.get(buf);
						}
						String remainData = buf!=null?"Remained HEX data ["+HexaUtil.byteArrayToHex(buf, true)+"]\n":"";
						throw new IllegalStateException(remainData +"session info  " + getSessionStatus(ioSession) + " #Invalid message length - must be more than 0");
					}
				} catch (Exception ex) {
					byte[] buf = null;
					if (input.remaining() > 0) {
						buf = new byte[input.remaining()];
						input.get(buf);
					}
					String remainData = buf!=null?"Remained HEX data ["+HexaUtil.byteArrayToHex(buf, true)+"]\n":"";
					throw new IllegalStateException(remainData +"session info  " + getSessionStatus(ioSession) + " #Invalid message length - must be number type : '" + lenStr + "'");
				}
			}

			// A length stored by an earlier call is reused without reading the field again.
			return MessageDecoderResult.OK;
		} catch (Exception ex) {
			// no hope to decode ever...
			Log.severe(this.getLogger(), this.getClass().getName(), ex.getLocalizedMessage(), ex);
			// Any rejection is logged, drops the pending length and answers NOT_OK.
			ctx.reset();
			return MessageDecoderResult.NOT_OK;
		}
	}

	@Override
	public MessageDecoderResult decode(IoSession ioSession, IoBuffer input, ProtocolDecoderOutput decoderOutput)
			throws Exception {
		DecodeContext ctx = this.getDecodeContext(ioSession, DECODE_CONTEXT_NAME);

		//데이터 부족시 데이터를 더 모으기 위해 NEED_DATA를 리턴
		if (input.remaining() < ctx.getMessageLength()+(this.isIncludeDataLength?0:this.dataLenLength)+this.commonHeaderLength) {
			return MessageDecoderResult.NEED_DATA;
		}

		try {
			// Frame size is length + (isIncludeDataLength ? 0 : dataLenLength) +
			// commonHeaderLength; with defaults and a field of "0010" that is 10 + 4 + 0 = 14
			// bytes, or 10 when the flag is true.
			byte[] bytes = new byte[ctx.getMessageLength()+(this.isIncludeDataLength?0:this.dataLenLength)+this.commonHeaderLength];

			//데이터를 가져온다.
			input.get(bytes, 0, ctx.getMessageLength()+(this.isIncludeDataLength?0:this.dataLenLength)+this.commonHeaderLength);
			
		    //   1. imageHexStringStartIdx 부터의 hex string을 subArray 처리
		    //   2. 이미지 저장용 임시 디렉토리가 설정된 값으로 존재하는지 조회 후 미존재시 생성
		    //   3. subarray 처리한 hex string을 Hex decodeHex 메소드 이용하여 decodeHex
		    //   4. 임시 저장용 디렉토리에 UUID 파일명으로 파일 생성 및 저장
		    //   5. imageHexStringStartIdx 전까지의 바이트에 저장된 파일 경로를 붙여 reconstruct
		    //
		    if(imageHexStringStartIdx > 0 && bytes.length > imageHexStringStartIdx) { // hex stream start idx 가 있을 경우 
		        // Only frames longer than imageHexStringStartIdx reach here; with the default 214,
		        // a 14-byte frame skips this block and goes out unchanged.
		        File imageTempDir = new File(this.imageTempStoreDirPath);
		        if(!imageTempDir.exists()) {
		            imageTempDir.mkdirs();
		        }
		        // Everything from imageHexStringStartIdx to the end must be hex text in the
		        // configured charset; an odd length or a non-hex character makes decodeHex throw,
		        // which is logged and rethrown below.
		        byte[] imageHexStringBytes = ByteUtils.subArray(bytes, imageHexStringStartIdx);
		        byte[] imageBytes = Hex.decodeHex(new String(imageHexStringBytes, this.charset).toCharArray());
		        // A random UUID name gives each image its own file in the shared directory.
		        String fileName = UUID.randomUUID().toString();
		        File imageFile = new File(imageTempDir, fileName);
		        FileUtils.writeByteArrayToFile(imageFile, imageBytes);
		        
		        // decode 대상 buffer array 에 image file path length 만큼 미포함 처리한 결과 통보위해 imageHexStringStartIdx 까지 reconstruct 
		        bytes = ArrayUtils.addAll( //saved canonical file path name
		                ByteUtils.subArray(bytes, 0, imageHexStringStartIdx), imageFile.getCanonicalPath().getBytes());
		    }  
		    
			// An image frame now holds only its first imageHexStringStartIdx bytes followed by the
			// file's canonical path in the platform default charset, so its size no longer matches
			// the length field.
			decoderOutput.write(bytes);
			return MessageDecoderResult.OK;
		} catch (Exception ex) {
			Log.severe(this.getLogger(), this.getClass().getName(), "[" + "decode#ERROR]" + ioSession, ex);
			throw ex;
		} finally {
			// The frame's bytes were already read, so even after a failure the reset makes the
			// next call read a new length field.
			ctx.reset();
		}
	}

	@Override
	public void finishDecode(IoSession ioSession, ProtocolDecoderOutput decoderOutput) throws Exception {
		// Removes this decoder's context from the session, discarding any length still pending.
		ioSession.removeAttribute(DECODE_CONTEXT_NAME);
	}
}
