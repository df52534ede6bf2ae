/*
 * Checks the stub server's rules by posting form fields through the app's PostService and parsing
 * each JSON reply. The expected ids therefore describe the stub data file. post turns its varargs
 * into name/value pairs, and ids flattens an array's id fields into one comma-separated string for
 * compact comparisons. Tests that change state, such as applying or reading, rely on the fresh
 * server AppTest starts for each test.
 */
package com.peldarex.yourthreportersassociation;

import static org.junit.Assert.assertEquals;

import com.peldarex.yourthreportersassociation.tools.PostService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The replacement server's rules, through the app's own PostService. */
public class BackendTest extends AppTest {

	private static JSONObject post(String action, String... fields) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Fields alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException
		// on the last name. For example, ("email", a, "password", b) gives two pairs.
		for (int i = 0; i < fields.length; i += 2) {
			params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		return new JSONObject(new PostService().getPostData(params, action));
	}

	private static String ids(JSONArray items) throws Exception {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < items.length(); i++) {
			// A comma goes before every id but the first, and an empty array yields "", which
			// several checks use to mean none.
			ids.append(i == 0 ? "" : ",").append(items.getJSONObject(i).getString("id"));
		}
		return ids.toString();
	}

	@Test
	public void loginChecksEmailAndPassword() throws Exception {
		assertEquals("1001", post("appLogin", "email", "xiaoming@example.com", "password", "secret1").getString("id"));
		assertEquals(0, post("appLogin", "email", "xiaoming@example.com", "password", "secret2").getInt("status"));
		assertEquals(0, post("appLogin", "email", "nobody@example.com", "password", "secret1").getInt("status"));
	}

	@Test
	public void newsArePagedNewerAndOlderWithinTheCategory() throws Exception {
		// With is_new 0 the server returns up to ten older ids, newest first. From 2014 that is
		// 2013 down to 2004. Paging again from 2004 leaves 2003 to 2001. With is_new 1 from 2012
		// it returns the newer 2014 and 2013. In category 13 there is nothing newer than 2022.
		assertEquals("2013,2012,2011,2010,2009,2008,2007,2006,2005,2004",
				ids(post("appGetNews", "category_id", "11", "news_id", "2014", "is_new", "0").getJSONArray("news")));
		assertEquals("2003,2002,2001",
				ids(post("appGetNews", "category_id", "11", "news_id", "2004", "is_new", "0").getJSONArray("news")));
		assertEquals("2014,2013",
				ids(post("appGetNews", "category_id", "11", "news_id", "2012", "is_new", "1").getJSONArray("news")));
		assertEquals("", ids(post("appGetNews", "category_id", "13", "news_id", "2022", "is_new", "1").getJSONArray("news")));
	}

	@Test
	public void anApplicationShowsInTheUsersOwnListOnly() throws Exception {
		// The application only shows in user 1001's applied list, with is_apply 1 and
		// current_state 0. User 1002 sees nothing, and event 9999 is refused with status 0.
		assertEquals(1, post("appApplyEvents", "user_id", "1001", "event_id", "5007").getInt("status"));
		JSONArray mine = post("appGetEvents", "user_id", "1001", "apply_status", "1").getJSONArray("events");
		assertEquals("5007", ids(mine));
		assertEquals("1", mine.getJSONObject(0).getString("is_apply"));
		assertEquals("0", mine.getJSONObject(0).getString("current_state"));
		assertEquals("", ids(post("appGetEvents", "user_id", "1002", "apply_status", "1").getJSONArray("events")));
		assertEquals(0, post("appApplyEvents", "user_id", "1001", "event_id", "9999").getInt("status"));
	}

	@Test
	public void categoryCountsAreTheItemsNewerThanTheIdsSent() throws Exception {
		// Each count is the number of items with an id above the one sent. Nothing is above 4012,
		// which InterviewsTest sees as the newest interview.
		JSONObject counts = post("appGetCategoryNumber", "news_id", "2019", "events_id", "5010",
				"interview_id", "4012", "user_id", "1001");
		assertEquals(3, counts.getInt("news_number"));
		assertEquals(2, counts.getInt("events_number"));
		assertEquals(0, counts.getInt("interview_number"));
	}

	@Test
	public void readingAMessageMarksItForItsUserOnly() throws Exception {
		// The wrong user is refused first, so 7001 stays unread until its owner reads it. 7002,
		// listed first, keeps isread 0.
		assertEquals(0, post("appMessageRead", "user_id", "1002", "message_id", "7001").getInt("status"));
		assertEquals(1, post("appMessageRead", "user_id", "1001", "message_id", "7001").getInt("status"));
		JSONArray messages = post("appGetMyMessages", "user_id", "1001").getJSONArray("messages");
		assertEquals("7002,7001", ids(messages));
		assertEquals("0", messages.getJSONObject(0).getString("isread"));
		assertEquals("1", messages.getJSONObject(1).getString("isread"));
	}
}
