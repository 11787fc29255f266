/*
 * Checks how FilterUtil reads an HV filter query: the equipment ids, type and selected fields it
 * extracts, and the text displayQuery renders. Each query comes from queries, which wraps a Where
 * clause in a fixed filter selecting di1 and online from X.
 */
package com.galtador.scadasoft.hvconnector.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.galtador.hv.subscriptionmanager.core.xpath.QueryCoreTools;
import com.galtador.hv.ws.dialect.entity_content_v1.QueryList;
import com.galtador.hv.ws.dialect.entity_content_v1.QueryType;
import com.galtador.scadasoft.hvconnector.BAHost;

class FilterUtilTest {

	/**
	 * An empty string gives a query with no Where at all.
	 */
	static QueryList queries(String where) throws Exception {
		return QueryCoreTools.getQueryList(BAHost.filter("<Filter><Query><Select><Name>di1</Name><Name>online</Name></Select><From>X</From>" + where
				+ "</Query></Filter>"));
	}

	@Test
	void idsAndTypeAreFoundThroughNestedAnds() throws Exception {
		QueryList q = queries("<Where><And><Equal field=\"type\">SCSFEPType</Equal><And><In field=\"id\"><Value>A</Value><Value>B</Value></In>"
				+ "<Equal field=\"id\">C</Equal></And></And></Where>");
		QueryType t = q.getQuery().get(0);
		// Ids are collected from each In and Equal on id, at any depth of And, in document order:
		// A and B, then C.
		assertEquals(List.of("A", "B", "C"), FilterUtil.getEqpInstances(t));
		assertEquals("SCSFEPType", FilterUtil.getEqpType(t));
		assertEquals(List.of("di1", "online"), FilterUtil.getEqpFields(t));
		assertEquals("SELECT [di1, online] FROM X WHERE (type == SCSFEPType) AND ((id IN [A, B]) AND (id == C)); ", FilterUtil.displayQuery(q));
	}

	@Test
	void withoutWhereThereAreNoIdsAndNoType() throws Exception {
		QueryType t = queries("").getQuery().get(0);
		assertTrue(FilterUtil.getEqpInstances(t).isEmpty());
		assertNull(FilterUtil.getEqpType(t));
		// type IN (...) gives the first type
		assertEquals("T1", FilterUtil.getEqpType(queries("<Where><In field=\"type\"><Value>T1</Value><Value>T2</Value></In></Where>").getQuery().get(0)));
	}
}
