/*
 * Tests R2D2Client.getRecords against a StubServer that is started before and stopped after each
 * test, and knows token t1 for alice. The first test posts records to the steps table of project
 * demo with a plain HttpClient. It then reads alice's records back for a date range.
 */
package nl.zalleren.r2d2.client;

import static org.junit.Assert.assertEquals;

import eu.woolplatform.utils.http.HttpClient;

import java.util.List;

import nl.zalleren.r2d2.client.exception.R2D2ClientException;
import nl.zalleren.r2d2.client.model.sample.IntSample;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.StubServer;

public class R2D2ClientTest {
	/**
	 * Every posted record and every expected time uses this zone.
	 */
	private static final DateTimeZone ZONE = DateTimeZone.forID("Europe/Amsterdam");

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start("port=0", "token=t1:alice");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void getRecordsReturnsTheUsersRecordsInTheRangeInTimeOrder() throws Exception {
		// The records are posted out of order. Of alice's four, only 1 March 00:00 and 2 March
		// 09:00 are expected back for 1 to 3 March, so 29 February and 3 March 00:00 fall outside.
		// bob's record belongs to another user.
		List<IntSample> records = List.of(
				new IntSample("alice", new DateTime(2024, 3, 2, 9, 0, ZONE), 2),
				new IntSample("alice", new DateTime(2024, 2, 29, 23, 59, ZONE), 0),
				new IntSample("alice", new DateTime(2024, 3, 1, 0, 0, ZONE), 1),
				new IntSample("alice", new DateTime(2024, 3, 3, 0, 0, ZONE), 3),
				new IntSample("bob", new DateTime(2024, 3, 1, 12, 0, ZONE), 4));
		HttpClient client = new HttpClient(server.getBaseUrl() +
				"/r2d2/project/demo/table/steps");
		// readString sends the request, with the JSON of the list as the POST body.
		client.setMethod("POST").addHeader("X-Auth-Token", "t1").writeJson(records).readString();
		client.close();

		List<IntSample> result = new R2D2Client(server.getBaseUrl() + "/r2d2", "t1").getRecords(
				"demo", "steps", "alice", new LocalDate(2024, 3, 1), new LocalDate(2024, 3, 3),
				IntSample.class, false);
		// Expected in time order, although the records were posted out of order.
		assertEquals(2, result.size());
		assertEquals(Integer.valueOf(1), result.get(0).getValue());
		assertEquals(new DateTime(2024, 3, 1, 0, 0, ZONE), result.get(0).toDateTime());
		assertEquals(Integer.valueOf(2), result.get(1).getValue());
	}

	@Test(expected = R2D2ClientException.class)
	public void getRecordsWithABadTokenThrows() throws Exception {
		// The server knows only t1, so this token is expected to make the call throw.
		new R2D2Client(server.getBaseUrl() + "/r2d2", "wrong").getRecords("demo", "steps",
				"alice", new LocalDate(2024, 3, 1), new LocalDate(2024, 3, 3), IntSample.class,
				false);
	}
}
