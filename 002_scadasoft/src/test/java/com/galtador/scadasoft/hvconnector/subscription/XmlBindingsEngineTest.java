/*
 * Checks how XmlBindingsEngine turns one input value into an attribute value, using the
 * configuration held in XML. The helper value looks up a class's attribute binding, feeds it a
 * single named input as text, and returns the computed string or null. Base holds integer and
 * boolean range bindings over input v. Child extends Base, overrides level with a string binding
 * over w, and adds a binding over both v and w, so the tests can cover ranges, defaults and
 * inheritance.
 */
package com.galtador.scadasoft.hvconnector.subscription;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.galtador.scadasoft.binding.AttributeBinding;
import com.galtador.scadasoft.common.binding.data.IData;
import com.galtador.scadasoft.common.binding.data.StringData;

/** The rules of the bindings: ranges with open and closed ends, defaults, inheritance. */
class XmlBindingsEngineTest {

	/**
	 * A range type names its two ends, the first word for from and the second for to: Open
	 * excludes the end and Close includes it. A range with no type, such as 20 to 30 or the false
	 * range, includes both ends, as the tests show.
	 */
	static final String XML = "<configuration xmlns='http://www.galtador.com/scadasoft/binding' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
			+ "<binding name='Base'>"
			+ "<attribute xsi:type='IntegerEnumerationRangeBinding' name='level' default='-1'><input name='v'/>"
			+ "<item value='1'><range from='-INF' to='0' type='OpenOpen'/></item>"
			+ "<item value='2'><range from='0' to='10' type='CloseOpen'/><range from='20' to='30'/></item></attribute>"
			+ "<attribute xsi:type='BooleanBindingFromRange' name='on'><input name='v'/><false from='-INF' to='0'/><true from='5' to='INF' type='OpenClose'/></attribute>"
			+ "</binding><binding name='Child' super='Base'>"
			+ "<attribute xsi:type='StringEnumerationRangeBinding' name='level' default='none'><input name='w'/>"
			+ "<item value='low'><range from='0' to='1' type='OpenClose'/></item></attribute>"
			+ "<attribute xsi:type='MultiInputBinding' name='json' computer='com.galtador.scadasoft.hvconnector.computer.JSONMapper'><inputs name='v'/><inputs name='w'/></attribute>"
			+ "</binding></configuration>";

	/**
	 * Loaded in the constructor, so JUnit's default per-method lifecycle gives each test a freshly
	 * parsed engine.
	 */
	final XmlBindingsEngine engine;

	XmlBindingsEngineTest() throws Exception {
		engine = XmlBindingsEngine.load(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));
	}

	String value(String cls, String att, String input, double x) {
		AttributeBinding b = engine.getAttributes(cls).get(att);
		// Double.toString passes the input as text, for example -0.5, or 0.0 for 0.
		IData d = engine.compute(b, Map.of(input, new StringData("E", input, Double.toString(x), 0)));
		// A null from compute, when no value is produced, is passed on as null.
		return d == null ? null : d.getStringValue();
	}

	@Test
	void anEnumerationTakesTheFirstItemWithARangeHoldingTheValueElseTheDefault() {
		assertEquals("1", value("Base", "level", "v", -0.5));
		assertEquals("2", value("Base", "level", "v", 0)); // closed start
		assertEquals("-1", value("Base", "level", "v", 10)); // open end
		// 15 lies between [0, 10[ and [20, 30], in no range, so the default -1 is returned.
		assertEquals("-1", value("Base", "level", "v", 15));
		assertEquals("2", value("Base", "level", "v", 30)); // CloseClose by default
		// Child's own level binding reads w, and 0 is outside ]0, 1], so Child's default none is
		// used, not Base's -1.
		assertEquals("none", value("Child", "level", "w", 0));
		assertEquals("low", value("Child", "level", "w", 1));
	}

	@Test
	void aBooleanRangeGivesNoValueOutsideBothLists() {
		// 0 is in the false range, whose untyped end includes it. 3 and 5 are in neither list,
		// since the open start excludes 5, so they give no value. 5.1 is true.
		assertEquals("0", value("Base", "on", "v", 0));
		assertNull(value("Base", "on", "v", 3));
		assertNull(value("Base", "on", "v", 5));
		assertEquals("1", value("Base", "on", "v", 5.1));
		// With no input at all, compute returns null rather than a default.
		assertNull(engine.compute(engine.getAttributes("Base").get("on"), Map.of()));
	}

	@Test
	void aSubClassInheritsAndOverridesTheBindingsOfItsSuper() {
		// level reads w because Child overrides it, on is inherited with v, and json exists only
		// in Child; an unknown class gives null, not an empty list.
		assertEquals(List.of("w"), engine.getInputNames("Child", "level"));
		assertEquals(List.of("v"), engine.getInputNames("Child", "on"));
		assertEquals(List.of("v", "w"), engine.getInputNames("Child", "json"));
		assertNull(engine.getInputNames("Base", "json"));
		assertNull(engine.getInputNames("Unbound", "level"));
	}
}
