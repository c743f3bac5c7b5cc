/*
 * Checks StringPatternPaser.parse. ${name} is replaced by a value put on the paser, and an unknown
 * name such as ${missing} becomes empty. The function forms read the interface meta stored in the
 * session under System.InterfaceMeta, read a session attribute, or format today's date shifted by
 * a day count. The second test shows that replacement values containing a backslash or a dollar
 * sign, such as $1, come out literally and are not treated as group references.
 */
package com.lorsalio.megaengine.common.util.string;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorsalio.megaengine.common.interfaceMeta.InterfaceMeta;
import com.mobicware.process.session.Session;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

/** Common's StringPatternPaser fills values, then functions (date, session property, interface meta). */
class StringPatternPaserTest {

	@Test
	void valuesThenFunctionsAreReplaced() {
		Session session = new Session();
		session.setAttribute("user", "kim");
		InterfaceMeta meta = new InterfaceMeta();
		meta.setMetaValue("ifId", "IF9");
		session.setAttribute("System.InterfaceMeta", meta);
		StringPatternPaser paser = new StringPatternPaser();
		paser.put("dir", "/data");
		paser.put("session", session);

		// date(yyyyMMdd,date,-1) means today minus one day, and BASIC_ISO_DATE produces that same
		// yyyyMMdd form.
		String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
		assertEquals("/data/IF9_kim_" + yesterday + "_.txt",
				paser.parse("${dir}/${interfaceMeta(ifId)}_${sessionproperty(user)}_${date(yyyyMMdd,date,-1)}_${missing}.txt"));
	}

	@Test
	void backslashAndDollarInValuesStayAsTheyAre() {
		Session session = new Session();
		session.setAttribute("user", "k$1");
		StringPatternPaser paser = new StringPatternPaser();
		paser.put("dir", "C:\\data");
		paser.put("price", "$5");
		paser.put("session", session);
		assertEquals("C:\\data/$5/k$1", paser.parse("${dir}/${price}/${sessionproperty(user)}"));
	}
}
