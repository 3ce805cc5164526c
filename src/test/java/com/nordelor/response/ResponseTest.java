/*
 * Checks that both response types write JSON with an outcome code, HTML-escaped strings, formatted
 * dates and no null members, and that escaping can be turned off.
 */
package com.nordelor.response;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class ResponseTest {

	/**
	 * One day after the epoch; its expected text comes from SimpleDateFormat so the check holds in
	 * any local time zone.
	 */
	private static final Date DATE = new Date(86400000L);

	private String ship(IResponse res) throws Exception {
		StringWriter out = new StringWriter();
		HttpServletResponse response = mock(HttpServletResponse.class);
		when(response.getWriter()).thenReturn(new PrintWriter(out));
		// A null request is passed, so shipToResponse is expected to work without one.
		res.shipToResponse(null, response);
		return out.toString();
	}

	private void assertData(String json, String... heads) {
		for (String head : heads)
			assertTrue(json, json.contains(head));
		assertTrue(json, json.contains("\"html\":\"\\u003Cb\\u003E\""));
		assertTrue(json, json.contains(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(DATE)));
		// The key whose value was null must be left out entirely.
		assertFalse(json, json.contains("none"));
	}

	@Test
	public void testQianxinResponse() throws Exception {
		QianxinResponse res = new QianxinResponse(true);
		res.putObj("html", "<b>");
		res.putObj("date", DATE);
		res.putObj("none", null);
		assertData(ship(res), "\"status\":0");

		// A second argument of false turns escaping off so <b> stays literal; a first argument of
		// false gives status -1.
		QianxinResponse raw = new QianxinResponse(false, false);
		raw.putObj("html", "<b>");
		assertTrue(raw.toString().contains("\"status\":-1") && raw.toString().contains("\"html\":\"<b>\""));
	}

	@Test
	public void testSuyanResponse() throws Exception {
		SuyanResponse res = new SuyanResponse(true);
		res.putObj("html", "<b>");
		res.putObj("date", DATE);
		res.putObj("none", null);
		assertData(ship(res), "\"ret_code\":0", "\"ret_msg\":\"success\"");

		SuyanResponse raw = new SuyanResponse(false, false);
		raw.putObj("html", "<b>");
		String json = ship(raw);
		assertTrue(json, json.contains("\"ret_code\":-1") && json.contains("\"ret_msg\":\"fail\"")
				&& json.contains("\"html\":\"<b>\""));
	}
}
