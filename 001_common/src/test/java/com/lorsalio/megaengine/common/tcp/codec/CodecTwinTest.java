package com.lorsalio.megaengine.common.tcp.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorsalio.megaengine.common.tcp.codec.kis.KisDelimiterDecoder;
import com.lorsalio.megaengine.common.tcp.codec.kis.KisDelimiterEncoder;
import com.lorsalio.megaengine.common.tcp.codec.klia.TcpFixedHeaderDecoder;
import com.lorsalio.megaengine.common.tcp.codec.shcard.ShCardDelimiterDecoder;
import com.lorsalio.megaengine.common.tcp.codec.ssg.SSGCardDecoder;
import com.lorsalio.megaengine.common.tcp.codec.ssg.SSGCardEncoder;
import com.lorsalio.megaengine.common.tcp.codec.ssg.SSGMoneyDecoder;
import com.lorsalio.megaengine.common.tcp.codec.ssg.SSGMoneyEncoder;
import com.lorsalio.megaengine.common.tcp.heartbeat.BancaBatchHeartBeatImpl;
import com.lorsalio.megaengine.common.tcp.heartbeat.KBFirmBankHeartBeatImpl;
import com.lorsalio.megaengine.common.tcp.heartbeat.X25FirmBankHeartBeatImpl;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.junit.jupiter.api.Test;

/**
 * Each decoder reads back the frames its encoder twin writes, also when they arrive in pieces.
 */
class CodecTwinTest {

	static final Charset MS949 = Charset.forName("MS949");
	static final Logger LOG = Logger.getLogger(CodecTwinTest.class.getName());

	final ProtocolCodecSession session = new ProtocolCodecSession();

	private byte[] encode(ProtocolEncoder encoder, Object message) throws Exception {
		encoder.encode(session, message, session.getEncoderOutput());
		IoBuffer buf = (IoBuffer) session.getEncoderOutputQueue().poll();
		byte[] bytes = new byte[buf.remaining()];
		buf.get(bytes);
		return bytes;
	}

	/** Feeds the bytes in two reads split at cut and returns what the decoder put out. */
	private Object decode(ProtocolDecoder decoder, byte[] bytes, int cut) throws Exception {
		if (decoder instanceof CumulativeProtocolDecoder) {
			((CumulativeProtocolDecoder) decoder).setTransportMetadataFragmentation(false);
		}
		decoder.decode(session, IoBuffer.wrap(ArrayUtils.subarray(bytes, 0, cut)), session.getDecoderOutput());
		assertTrue(session.getDecoderOutputQueue().isEmpty(), "a part frame gives no message");
		decoder.decode(session, IoBuffer.wrap(ArrayUtils.subarray(bytes, cut, bytes.length)), session.getDecoderOutput());
		return session.getDecoderOutputQueue().poll();
	}

	@Test
	void userDelimiterTwinsSplitOnTheDelimiter() throws Exception {
		byte[] crlf = { 0x0d, 0x0a };
		byte[] frame = encode(new UserDelimiterEncoder(MS949, crlf), "가나 AB");
		byte[] two = ArrayUtils.addAll(frame, frame);

		Object first = decode(new UserDelimiterDecoder(crlf), two, frame.length - 1);
		assertArrayEquals("가나 AB".getBytes(MS949), (byte[]) first);
		assertArrayEquals("가나 AB".getBytes(MS949), (byte[]) session.getDecoderOutputQueue().poll());
		assertNull(session.getDecoderOutputQueue().poll());
	}

	@Test
	void userDelimiterEncoderSendsOnlyTheBufferContent() throws Exception {
		byte[] crlf = { 0x0d, 0x0a };
		IoBuffer message = IoBuffer.allocate(16).put("AB".getBytes()).flip();
		assertArrayEquals("AB\r\n".getBytes(), encode(new UserDelimiterEncoder(MS949, crlf), message));
	}

	@Test
	void kisTwinsStripStxCrEtx() throws Exception {
		byte[] frame = encode(new KisDelimiterEncoder(MS949, LOG), "0200 승인");
		assertEquals(0x02, frame[0]);
		assertArrayEquals("0200 승인".getBytes(MS949), (byte[]) decode(new KisDelimiterDecoder(LOG), frame, frame.length - 1));
	}

	@Test
	void kisDecoderRefusesAFrameWithoutStx() {
		KisDelimiterDecoder decoder = new KisDelimiterDecoder(LOG);
		assertThrows(ProtocolDecoderException.class,
				() -> decoder.decode(session, IoBuffer.wrap("AB\r\u0003".getBytes()), session.getDecoderOutput()));
	}

	@Test
	void ssgMoneyTwinsReadTheLengthHeader() throws Exception {
		// The encoder puts the frame length (ETX counted) over the first 4 bytes.
		byte[] frame = encode(new SSGMoneyEncoder(MS949, LOG, 4), "0000BODY-1234");
		assertEquals("0014BODY-1234\r", new String(frame, MS949));
		assertEquals("0014BODY-1234", new String((byte[]) decode(new SSGMoneyDecoder(MS949, LOG, 4), frame, 6), MS949));
	}

	@Test
	void nonProtocolDecoderPassesTheBytes() throws Exception {
		byte[] frame = encode(new NonProtocolEncoder(), "raw");
		new NonProtocolDecoder().decode(session, IoBuffer.wrap(frame), session.getDecoderOutput());
		assertArrayEquals("raw".getBytes(), (byte[]) session.getDecoderOutputQueue().poll());
	}

	@Test
	void x25FactoryFramesTheHeartbeatPoll() throws Exception {
		X25FirmBankHeartBeatImpl heartBeat = new X25FirmBankHeartBeatImpl();
		byte[] poll = ArrayUtils.addAll(heartBeat.makeHeartBeatHeaderMessage(), heartBeat.makeHeartBeatBodyMessage().getBytes());
		ProtocolDecoder decoder = new X25TcpProtocolCodecFactory(new HashMap<String, String>(), LOG).getDecoder(session);

		byte[] frame = (byte[]) decode(decoder, poll, 7);
		assertArrayEquals(poll, frame);
		assertTrue(heartBeat.isRequestHeartBeat(frame));
		assertEquals("\u0014HDRRESPOLL", new String(heartBeat.makeResMessage(frame), 0, 11));
	}

	@Test
	void textLineFactoryFramesInItsCharset() throws Exception {
		HashMap<String, String> props = new HashMap<String, String>();
		props.put("charset", "MS949");
		TcpTextLineCodecFactory factory = new TcpTextLineCodecFactory(props, LOG);
		byte[] frame = encode(factory.getEncoder(session), "가나");
		assertArrayEquals("가나\n".getBytes(MS949), frame);
		assertEquals("가나", decode(factory.getDecoder(session), frame, 2));
	}

	/** Frames as TcpProtocolCodecFactory splits them with the named codecclassname; a '|' in bytes ends a read. */
	private List<String> frames(String codecClass, String bytes, String... props) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("codecclassname", codecClass);
		for (int i = 0; i < props.length; i += 2) {
			map.put(props[i], props[i + 1]);
		}
		ProtocolCodecSession read = new ProtocolCodecSession();
		CumulativeProtocolDecoder decoder = (CumulativeProtocolDecoder) new TcpProtocolCodecFactory(map, LOG).getDecoder(read);
		decoder.setTransportMetadataFragmentation(false);
		for (String part : bytes.split("\\|")) {
			decoder.decode(read, IoBuffer.wrap(part.getBytes()), read.getDecoderOutput());
		}
		List<String> frames = new ArrayList<String>();
		for (Object frame; (frame = read.getDecoderOutputQueue().poll()) != null;) {
			frames.add(new String((byte[]) frame));
		}
		return frames;
	}

	@Test
	void decodersReadEachFrameFromTheBufferPosition() throws Exception {
		assertEquals(List.of("AA123", "BB123456", "AAxyz"), frames(TcpFixedLengthBaseInfoDecoder.class.getName(), "AA123BB123456AAxyz",
				"fixedlengthbaseinfo", "0,2", "fixedlengthinfo", "AA:5|BB:8"));
		assertEquals(List.of("ABC", "DEFGH", "XYZ"), frames(ShCardDelimiterDecoder.class.getName(), "ABC\u0003DEFGH\u0003XYZ\u0003"));
	}

	@Test
	void tcpDecoderReadsALengthPlacedAfterTheCommonHeader() throws Exception {
		assertEquals(List.of("HDR_0002ab"), frames(TcpDecoder.class.getName(), "HDR_0002ab", "commonheaderlength", "4", "datalenoffset", "4"));
	}

	@Test
	void fixedLengthDecodersDropTrailingNuls() throws Exception {
		assertEquals(List.of("AB", "CDEFGH"), frames(TcpFixedLengthDecoder.class.getName(), "AB\0\0\0\0CDEFGH", "fixeddatalength", "6"));
		assertEquals(List.of("AA1", "BB"), frames(TcpFixedLengthBaseInfoDecoder.class.getName(), "AA1\0\0BB",
				"fixedlengthbaseinfo", "0,2", "fixedlengthinfo", "AA:5|BB:2"));
	}

	@Test
	void decodersWaitForFieldsPastTheHeaderAndReadJoinedFrames() throws Exception {
		// KLIA: TX code at 15, body length at 115 (300) or record length at 51 and count at 118 (310)
		String k300 = StringUtils.rightPad(StringUtils.repeat(' ', 15) + "300", 115) + "005TTTbody5";
		String k310 = StringUtils.rightPad(StringUtils.rightPad(StringUtils.repeat(' ', 15) + "310", 51) + "0002", 118) + "003aabbcc";
		assertEquals(List.of(k300, k310), frames(TcpKLIADecoder.class.getName(),
				k300.substring(0, 112) + "|" + k300.substring(112) + k310.substring(0, 119) + "|" + k310.substring(119)));
		// CMS batch: type code at 12, kind at 118
		String c320 = StringUtils.rightPad(StringUtils.repeat(' ', 12) + "0320", 118) + "0000";
		assertEquals(List.of(c320), frames(TcpCMSBatchDecoder.class.getName(), c320.substring(0, 116) + "|" + c320.substring(116)));
		assertEquals(List.of("0003abc", "0002de"), frames(TcpFixedHeaderDecoder.class.getName(), "00|03abc00|02de",
				"commonheaderlength", "0", "datalenoffset", "0"));

		SSGCardEncoder encoder = new SSGCardEncoder(MS949, LOG, 4, "2413320911367811".getBytes());
		byte[] one = encode(encoder, StringUtils.rightPad("0000ORDER-01", 1400));
		byte[] two = encode(encoder, StringUtils.rightPad("0000ORDER-02", 1400));
		Object first = decode(new SSGCardDecoder(MS949, LOG, 4, "2413320911367811".getBytes()), ArrayUtils.addAll(one, two), one.length - 1);
		assertEquals(StringUtils.rightPad("1401ORDER-01", 1400), new String((byte[]) first, MS949));
		assertEquals(StringUtils.rightPad("1401ORDER-02", 1400), new String((byte[]) session.getDecoderOutputQueue().poll(), MS949));
	}

	@Test
	void kftcDecodersReadTheLowerCasedRowKeys() throws Exception {
		String kftc = com.lorsalio.megaengine.common.tcp.codec.kftc.KftcRealTimeTcpDecoder.class.getName();
		assertEquals(List.of("0007ABCdefg"), frames(KftcRealTimeTcpDecoder.class.getName(), "0007ABCdefg", "validlength", "7", "validchkcode", "ABC"));
		assertEquals(List.of("0007ABCdefg"), frames(kftc, "0007ABCdefg", "validlength", "7", "validchkcode", "ABC"));
		// without validlength the decoder is built and, with no size allowed, refuses the frame
		assertEquals("Invalid Kftc Msg Size Error [7]", assertThrows(Exception.class, () -> frames(kftc, "0007ABCdefg")).getMessage());
		// the bytes before the length field belong to the frame, and the code follows the length field
		for (String decoder : List.of(KftcRealTimeTcpDecoder.class.getName(), kftc)) {
			assertEquals(List.of("XX0007ABCdefg", "YY0007ABCdefh"), frames(decoder, "XX0007ABCdefgYY0007ABCdefh",
					"datalenoffset", "2", "validlength", "7", "validchkcode", "ABC"));
		}
	}

	@Test
	void aShortFrameIsNoHeartbeatRequest() {
		assertFalse(new KBFirmBankHeartBeatImpl().isRequestHeartBeat("0020HDR".getBytes()));
	}

	@Test
	void kbFirmBankReplyCarriesTheHeartbeatKey() {
		KBFirmBankHeartBeatImpl kb = new KBFirmBankHeartBeatImpl();
		byte[] poll = (new String(kb.makeHeartBeatHeaderMessage()) + kb.makeHeartBeatBodyMessage()).getBytes();
		assertEquals(kb.getHeartBeatMsgKey(), kb.extrackKey(kb.makeResMessage(poll)));
	}

	@Test
	void bancaBatchPollsKeepTheirOwnOrgCd() {
		BancaBatchHeartBeatImpl ab = new BancaBatchHeartBeatImpl("AB");
		new BancaBatchHeartBeatImpl("CD");
		assertEquals("AB", new String(ab.makeHeartBeatHeaderMessage(), 28, 2));
	}
}
