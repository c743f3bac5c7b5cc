package com.lorsalio.megaengine.common.tcp.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorsalio.megaengine.common.tcp.codec.kis.KisDelimiterDecoder;
import com.lorsalio.megaengine.common.tcp.codec.kis.KisDelimiterEncoder;
import com.lorsalio.megaengine.common.tcp.codec.shcard.ShCardDelimiterDecoder;
import com.lorsalio.megaengine.common.tcp.codec.ssg.SSGMoneyDecoder;
import com.lorsalio.megaengine.common.tcp.codec.ssg.SSGMoneyEncoder;
import com.lorsalio.megaengine.common.tcp.heartbeat.X25FirmBankHeartBeatImpl;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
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

	/** Frames of one read, as TcpProtocolCodecFactory splits them with the named codecclassname. */
	private List<String> frames(String codecClass, String bytes, String... props) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("codecclassname", codecClass);
		for (int i = 0; i < props.length; i += 2) {
			map.put(props[i], props[i + 1]);
		}
		ProtocolCodecSession read = new ProtocolCodecSession();
		new TcpProtocolCodecFactory(map, LOG).getDecoder(read).decode(read, IoBuffer.wrap(bytes.getBytes()), read.getDecoderOutput());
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
}
