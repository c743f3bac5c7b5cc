/*
 * Registers every element child of the function and encoding sections of the framework module's
 * Common.xml into FunctionManagement and EncoderManagement, then calls each one by name and
 * compares the returned string. All function calls share one Session that holds an InterfaceMeta
 * and a parsed message. Because of that shared session, the Sequence and SessionProperty cases
 * depend on the order the provider lists them. A second test round-trips text through the
 * registered EncryptEncoder and DecryptEncoder for several methods and for the default settings.
 */
package com.lorsalio.megaengine.common.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorsalio.megaengine.common.interfaceMeta.InterfaceMeta;
import com.lorsalio.megaengine.util.config.DomConfig;
import com.mobicware.core.util.encoder.EncoderContext;
import com.mobicware.core.util.encoder.EncoderManagement;
import com.mobicware.core.util.function.FunctionContext;
import com.mobicware.core.util.function.FunctionException;
import com.mobicware.core.util.function.FunctionManagement;
import com.mobicware.process.session.Session;
import com.mobicware.process.runtime.variable.VariableInstance;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Functions and encoders registered from the shipped Common.xml as initFunctions/initEncodings do, called by name. */
class RegisteredFunctionEncoderTest {

	/**
	 * Shared by every parameterized call, so attributes and sequence counters set by one case are
	 * seen by the later ones.
	 */
	static Session session;

	@BeforeAll
	static void registerFromShippedCommonXml() throws Exception {
		// The path is relative to the working directory, so the test only finds the config when
		// run from inside the 001_common module.
		DomConfig common = new DomConfig(new File("../002_framework/src/main/webapp/WEB-INF/config/Common.xml"));
		for (String path : new String[] { "/megaengine/function", "/megaengine/encoding" }) {
			// Walks the direct children of the node the XPath selects; the loop ends when
			// getNextSibling returns null.
			for (Node n = ((Node) common.getProperty(path, XPathConstants.NODE)).getFirstChild(); n != null; n = n.getNextSibling()) {
				// Whitespace text and comment nodes between the entries are skipped; only elements
				// carry the name and value attributes.
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element) n;
					// The section being walked decides the registry: entries under function go to
					// FunctionManagement, entries under encoding go to EncoderManagement.
					if (path.endsWith("function"))
						FunctionManagement.set(e.getAttribute("name"), e.getAttribute("value"));
					else
						EncoderManagement.set(e.getAttribute("name"), e.getAttribute("value"));
				}
			}
		}
		// The session wraps a small parsed XML message as its variable instance.
		session = new Session(new VariableInstance(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream("<msg><body>HDR 010 rest</body></msg>".getBytes()))));
		session.setAttribute("serializeId", UUID.randomUUID());
		// InterfaceMetaFunction reads this meta. A plain key such as ifId gives IF001, and a comma
		// key such as BATCH,fileName gives the related value a.dat.
		InterfaceMeta meta = new InterfaceMeta();
		meta.setMetaValue("ifId", "IF001");
		meta.setRelatedMetaValue("BATCH", "fileName", "a.dat");
		session.setAttribute("System.InterfaceMeta", meta);
	}

	/**
	 * Turns alternating key/value strings into a map. An odd count fails with
	 * ArrayIndexOutOfBoundsException when reading kv[i + 1].
	 */
	static Map<String, Object> ctx(String... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	static Stream<Arguments> calls() throws Exception {
		// BASIC_ISO_DATE prints yyyyMMdd, the same pattern the CurrentDate cases pass as their
		// format.
		String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
		// %032x left-pads the hex digest with zeros, because BigInteger drops leading zero digits.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("abc".getBytes())));
		// Used as both key and value; the test method swaps the value of the session key for the
		// real Session, so the string itself is never read.
		String s = "session";
		// Order matters here. Sequence q gives 001 and then 002; after ResetSequence the next call
		// gives 000. SetSessionProperty stores kim under user, which the SessionProperty cases
		// read with brackets, then remove (still returning kim), and finally find empty.
		return Stream.of(
				Arguments.of("AddOneSequence", ctx(), "0099", "0100"),
				Arguments.of("BigIntegerCheck", ctx(), "007", "7"),
				Arguments.of("BigIntegerCheck", ctx(), "x1", ""),
				Arguments.of("CalcBlockSequence", ctx(), "201", "3"),
				Arguments.of("CurrentDate", ctx("format", "yyyyMMdd", "field", "date", "amount", "-1"), null, yesterday),
				Arguments.of("CurrentDate", ctx("format", "yyyyMMdd", "field", "day_of_week", "amount", "-1"), null, yesterday),
				Arguments.of("DailyResetSequence", ctx("length", "3"), null, "001"),
				Arguments.of("Enpad", ctx("length", "6", "pad", "X", "direction", "right"), "12", "12XXXX"),
				Arguments.of("Enpad", ctx("length", "5"), "12", "00012"),
				Arguments.of("GeneratePunchCard", ctx(s, s), "1,3\n10", "1010000001"),
				Arguments.of("InterfaceMetaFunction", ctx(s, s, "key", "ifId"), "m", "IF001"),
				Arguments.of("InterfaceMetaFunction", ctx(s, s, "key", "BATCH,fileName"), "m", "a.dat"),
				Arguments.of("KFTCEncFunction", ctx(), "1a", "\b#"),
				Arguments.of("MegawareTableSeq", ctx("dateFormat", "yyyyMMdd"), "20170220", "INSTANCE_EVENT"),
				Arguments.of("MsgTrackNoSequence", ctx(), null, "1"),
				Arguments.of("OmitByteString", ctx("omitLen", "10", "omitDelimiter", ".."), "abcdefghijklmn", "abcdefgh.."),
				Arguments.of("Replace", ctx("regex", "[0-9]", "replacement", "#"), "a1b2", "a#b#"),
				Arguments.of("Sequence", ctx(s, s, "sequenceName", "q", "sequenceLength", "3"), null, "001"),
				Arguments.of("Sequence", ctx(s, s, "sequenceName", "q", "sequenceLength", "3"), null, "002"),
				Arguments.of("ResetSequence", ctx(s, s, "sequenceName", "q"), null, null),
				Arguments.of("Sequence", ctx(s, s, "sequenceName", "q", "sequenceLength", "3"), null, "000"),
				Arguments.of("SetSessionProperty", ctx(s, s, "property", "user"), "kim", "kim"),
				Arguments.of("SessionProperty", ctx(s, s, "prefix", "[", "postfix", "]"), "user", "[kim]"),
				Arguments.of("SessionProperty", ctx(s, s, "action", "remove"), "user", "kim"),
				Arguments.of("SessionProperty", ctx(s, s), "user", ""),
				Arguments.of("Substring", ctx("beginIndex", "3", "endIndex", "8"), "0123456789", "34567"),
				Arguments.of("Trim", ctx("direction", "left"), "  a  ", "a  "),
				Arguments.of("Trim", ctx("direction", "right"), "  a  ", "  a"),
				Arguments.of("TypeCheck", ctx("type", "int"), "0012", "12"),
				Arguments.of("TypeCheck", ctx("type", "int"), "x", ""),
				Arguments.of("TypeCheck", ctx("type", "double"), "1.50", "1.5"),
				Arguments.of("TypeCheck", ctx("type", "float"), "0.1", "0.1"),
				Arguments.of("encoder:BASE64Encoder", ctx(), "mega", Base64.getEncoder().encodeToString("mega".getBytes())),
				Arguments.of("encoder:BASE64Decoder", ctx(), Base64.getEncoder().encodeToString("mega".getBytes()), "mega"),
				Arguments.of("encoder:CurrentDateEncoder", ctx(), "yyyyMMdd", today),
				Arguments.of("encoder:LeftZeroPaddingEncoder", ctx("length", "6"), "-12", "-00012"),
				Arguments.of("encoder:LeftZeroPaddingEncoder", ctx("length", "5"), "0012345", "12345"),
				Arguments.of("encoder:LTrimZeroPaddingEncoder", ctx("length", "4"), " 12 ", "0012"),
				Arguments.of("encoder:RTrimZeroPaddingEncoder", ctx("length", "5"), "12", "12000"),
				Arguments.of("encoder:MD5Encoder", ctx(), "abc", md5));
	}

	/**
	 * Display names show the registered name, the attribute map and the input message.
	 */
	@ParameterizedTest(name = "{0} {1} [{2}]")
	@MethodSource("calls")
	void registeredByNameComputesItsValue(String name, Map<String, Object> attrs, String msg, String expected) throws Exception {
		// The 8-character encoder: prefix routes a case to EncoderManagement, and substring(8)
		// strips it to get the registered name.
		if (name.startsWith("encoder:")) {
			EncoderContext ec = new EncoderContext();
			attrs.forEach(ec::setAttribute);
			assertEquals(expected, EncoderManagement.encode(name.substring(8), ec, msg));
		} else {
			FunctionContext fc = new FunctionContext();
			// Every attribute is copied as a string except the session key, which gets the shared
			// Session object.
			attrs.forEach((k, v) -> fc.setAttribute(k, "session".equals(k) ? session : v));
			assertEquals(expected, FunctionManagement.invoke(name, fc, msg));
		}
	}

	@Test
	void encryptDecryptRoundTripByName() throws Exception {
		// Each row is an encMethod and the key string used for it.
		String[][] methods = { { "aria", "0123456789abcdef" }, { "seed128", "0123456789abcdef" }, { "seed256", "0123456789abcdef01234567" } };
		for (String[] m : methods) {
			// Each method runs with isHash false and true, giving six encrypt/decrypt round trips
			// on one fresh context each.
			for (String hash : new String[] { "false", "true" }) {
				EncoderContext ec = new EncoderContext();
				ec.setAttribute("encMethod", m[0]);
				ec.setAttribute("key", m[1]);
				ec.setAttribute("isHash", hash);
				String enc = EncoderManagement.encode("EncryptEncoder", ec, "plain text 1234567890");
				// The ciphertext must differ from the input; the method name is the failure
				// message.
				assertNotEquals("plain text 1234567890", enc, m[0]);
				assertEquals("plain text 1234567890", EncoderManagement.encode("DecryptEncoder", ec, enc), m[0] + hash);
			}
		}
		// A null context exercises the defaults on both sides.
		String enc = EncoderManagement.encode("EncryptEncoder", null, "default");
		assertEquals("default", EncoderManagement.encode("DecryptEncoder", null, enc));
		// no encMethod: the default ARIA uses the key on both sides
		EncoderContext keyed = new EncoderContext();
		keyed.setAttribute("key", "0123456789abcdef");
		assertEquals("default 가", EncoderManagement.encode("DecryptEncoder", keyed, EncoderManagement.encode("EncryptEncoder", keyed, "default 가")));
		// CalcBlockSequence turns a non-numeric message into a FunctionException instead of a
		// result.
		assertThrows(FunctionException.class, () -> FunctionManagement.invoke("CalcBlockSequence", new FunctionContext(), "x"));
	}
}
