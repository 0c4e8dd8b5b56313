/*
 * Feeds ParasJson hand-written JSON and ResultBeans to pin how it treats good, partial, malformed
 * and missing input, both for the reply envelope and for the data parsers. withData wraps a data
 * string in a successful envelope so that the list and version parsers can be tried on their own.
 */
package com.nordezo.inter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nordezo.bean.MemberDataBean;
import com.nordezo.bean.ResultBean;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParasJsonTest {

	private static ResultBean withData(String data) {
		ResultBean r = new ResultBean();
		r.status = 1;
		r.data = data;
		return r;
	}

	@Test
	public void envelopeOnGoodBrokenAndMissingInput() {
		ResultBean ok = ParasJson.getResultRegCode(
				"{\"status\":1,\"error_code\":\"0\",\"message\":\"\",\"data\":{\"code\":\"483920\"}}");
		assertEquals(1, ok.status);
		assertEquals("483920", ParasJson.ParasRegCode(ok).getCode());

		// no error_code: the parse stops there and the call counts as failed
		assertEquals(0, ParasJson.getResultRegCode("{\"status\":1,\"message\":\"\",\"data\":\"\"}").status);
		// Text that is not JSON yields a bean with status 0, not null or an exception.
		assertEquals(0, ParasJson.getResult("not json").status);

		// no response is "network failure" (null) for the upload parsers too
		assertNull(ParasJson.getResult(null));
		assertNull(ParasJson.getResultPhoto(null));

		// an expired session during an upload is seen by the -1 handlers
		String expired = "{\"status\":0,\"error_code\":\"00001\",\"message\":\"m\",\"data\":\"\"}";
		// Each of the three upload parsers keeps the error_code of a failed reply.
		assertEquals("00001", ParasJson.getResultPhoto(expired).error_code);
		assertEquals("00001", ParasJson.getResultPic(expired).error_code);
		assertEquals("00001", ParasJson.getResultfor(expired).error_code);
	}

	@Test
	public void listsOnGoodEmptyAndBrokenData() {
		ArrayList<MemberDataBean> rows = ParasJson.ParaMemberData(withData(
				"[{\"user\":{\"uid\":\"1002\",\"sex\":\"女\"},\"distance\":\"1.2km\",\"ctime\":1400000000},\"bad\"]"));
		assertEquals(2, rows.size());
		assertEquals("1002", rows.get(0).getUser().uid);
		assertEquals("1400000000", rows.get(0).getCtime());
		assertNull(rows.get(1));

		// Empty text and an empty array give an empty list, while a JSON null or an object gives
		// null, so callers have to handle both outcomes.
		assertTrue(ParasJson.ParaMemberData(withData("")).isEmpty());
		assertTrue(ParasJson.ParaMemberData(withData("[]")).isEmpty());
		assertNull(ParasJson.ParaMemberData(withData("null")));
		assertNull(ParasJson.ParaMemberData(withData("{}")));

		// an empty version answer means "no update", not a crash on version_code
		assertEquals("", ParasJson.ParaVersion(withData("")).getVersion_code());
	}
}
