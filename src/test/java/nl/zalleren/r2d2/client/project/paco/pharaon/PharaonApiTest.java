/*
 * Tests PharaonApi's token exchange, its user call and its interest calls against a StubServer,
 * plus its error on an answer it can't parse. Every server, StubServer or plain HttpServer, binds
 * the one port chosen before the tests.
 */
package nl.zalleren.r2d2.client.project.paco.pharaon;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import eu.woolplatform.utils.http.HttpClientException;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.StubServer;

/**
 * PharaonApi reads its base URL once, so every test starts its server on the same port.
 */
public class PharaonApiTest {
	private static int port;

	@BeforeClass
	public static void setUpClass() throws Exception {
		// Binding port 0 lets the system pick a free port; the socket is closed at once, so the
		// servers can bind that port later.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("pharaon.baseUrl", "http://127.0.0.1:" + port + "/pharaon");
	}

	@Test
	public void codeGivesTokenForTheUsersInterests() throws Exception {
		// The server accepts code c1 for alice.
		StubServer server = StubServer.start("port=" + port, "code=c1:alice");
		try {
			String token = PharaonApi.getAccessToken("secret", "c1").getAccessToken();
			PharaonApi api = new PharaonApi(token);
			String user = api.getUser().getId();
			assertEquals("alice", user);
			api.addUserInterest(user, "walking");
			api.addUserInterest(user, "cycling");
			// The interests come back in the order they were added.
			assertEquals(List.of("walking", "cycling"), api.getUserInterests(user));
			api.removeUserInterest(user, "walking");
			assertEquals(List.of("cycling"), api.getUserInterests(user));
		} finally {
			server.stop();
		}
	}

	@Test(expected = HttpClientException.class)
	public void unknownCodeThrows() throws Exception {
		StubServer server = StubServer.start("port=" + port, "code=c1:alice");
		try {
			// The server doesn't know c2, so it is expected to answer with an error status.
			PharaonApi.getAccessToken("secret", "c2");
		} finally {
			server.stop();
		}
	}

	@Test(expected = PharaonApiException.class)
	public void answerThatIsNotJsonThrows() throws Exception {
		// This server answers the user path with a body that is valid JSON but labelled
		// text/plain, and getUser is expected to throw PharaonApiException.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/pharaon/user", ex -> {
			byte[] body = "{\"id\":\"alice\"}".getBytes();
			ex.getResponseHeaders().set("Content-Type", "text/plain");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			new PharaonApi("token").getUser();
		} finally {
			// stop(0) stops the server without waiting for open exchanges to finish.
			server.stop(0);
		}
	}
}
