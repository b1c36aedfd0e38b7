/*
 * Stand-in for the R2D2 server's records API, the Bionic API and the Pharaon API, which can't be
 * had here. It
 * listens on loopback only, keeps what it is sent in memory and answers from that.
 */
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The stand-in server. Arguments: port=N (0 for a free port), and any number of token=T:U (an
 * R2D2 token T of user U), code=C:U (a Pharaon authorization code C of user U) and bionic=B:U (a
 * Bionic project link of user U with token B). It serves the R2D2 records at
 * /r2d2/project/{project}/table/{table} (GET with user, start and end dates, POST with a JSON list
 * of records), the Bionic link at /r2d2/sensor/bionic/link (GET, of the token's user or the
 * user argument), the Bionic API at /bionic/bsn-data (POST of a task with a link's token as
 * Bearer token; GET gives the tasks posted with that token) and the Pharaon API under /pharaon.
 */
public class StubServer {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private HttpServer server;
	private Map<String,String> r2d2Tokens = new HashMap<>();
	private Map<String,String> codes = new HashMap<>();
	private Map<String,String> bearerTokens = new HashMap<>();
	private Map<String,List<Map<String,Object>>> tables = new HashMap<>();
	private Map<String,Set<String>> interests = new HashMap<>();
	private Map<String,String> bionicTokens = new HashMap<>();
	private Map<String,List<Object>> bionicTasks = new HashMap<>();

	private StubServer(String... args) throws IOException {
		int port = 0;
		for (String arg : args) {
			String[] keyValue = arg.split("=", 2);
			String[] valueUser = keyValue[1].split(":", 2);
			if (keyValue[0].equals("port"))
				port = Integer.parseInt(keyValue[1]);
			else if (keyValue[0].equals("token"))
				r2d2Tokens.put(valueUser[0], valueUser[1]);
			else if (keyValue[0].equals("code"))
				codes.put(valueUser[0], valueUser[1]);
			else if (keyValue[0].equals("bionic"))
				bionicTokens.put(valueUser[0], valueUser[1]);
			else
				throw new IllegalArgumentException("Unknown argument: " + arg);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/r2d2/project/", this::handleRecords);
		server.createContext("/r2d2/sensor/bionic/link", this::handleBionicLink);
		server.createContext("/bionic/bsn-data", this::handleBionic);
		server.createContext("/pharaon/", this::handlePharaon);
		server.start();
	}

	/**
	 * Starts a server with the arguments that main takes.
	 */
	public static StubServer start(String... args) throws IOException {
		return new StubServer(args);
	}

	/**
	 * Starts a server and prints its URL. It runs until the process is stopped.
	 */
	public static void main(String[] args) throws IOException {
		System.out.println("Stub server listening on " + start(args).getBaseUrl());
	}

	/**
	 * Returns the URL of the server, such as http://127.0.0.1:8090.
	 */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Stops the server.
	 */
	public void stop() {
		server.stop(0);
	}

	private void handleRecords(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().split("/");
		if (path.length != 6 || !path[4].equals("table")) {
			reply(ex, 404, "Not found");
			return;
		}
		if (!r2d2Tokens.containsKey(ex.getRequestHeaders().getFirst("X-Auth-Token"))) {
			reply(ex, 401, "Invalid token");
			return;
		}
		List<Map<String,Object>> table = tables.computeIfAbsent(path[3] + "/" + path[5],
				key -> new ArrayList<>());
		if (ex.getRequestMethod().equals("POST")) {
			List<Map<String,Object>> records = MAPPER.readValue(ex.getRequestBody(), List.class);
			table.addAll(records);
			reply(ex, 200, records);
			return;
		}
		Map<String,String> query = parseForm(ex.getRequestURI().getRawQuery());
		List<Map<String,Object>> result = new ArrayList<>();
		for (Map<String,Object> record : table) {
			String date = ((String)record.get("localTime")).substring(0, 10);
			if (query.get("user").equals(record.get("user")) &&
					date.compareTo(query.get("start")) >= 0 && date.compareTo(query.get("end")) < 0)
				result.add(record);
		}
		Comparator<Map<String,Object>> order = Comparator.comparing(
				record -> (String)record.get("localTime"));
		result.sort("true".equals(query.get("descending")) ? order.reversed() : order);
		reply(ex, 200, result);
	}

	private void handleBionicLink(HttpExchange ex) throws IOException {
		String user = r2d2Tokens.get(ex.getRequestHeaders().getFirst("X-Auth-Token"));
		String query = ex.getRequestURI().getRawQuery();
		if (user == null) {
			reply(ex, 401, "Invalid token");
			return;
		}
		if (query != null)
			user = parseForm(query).get("user");
		for (Map.Entry<String,String> link : bionicTokens.entrySet()) {
			if (link.getValue().equals(user)) {
				reply(ex, 200, Map.of("user", user, "accessToken", link.getKey()));
				return;
			}
		}
		reply(ex, 404, "No Bionic link");
	}

	private void handleBionic(HttpExchange ex) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String token = auth == null ? "" : auth.replaceFirst("^Bearer ", "");
		if (!bionicTokens.containsKey(token)) {
			reply(ex, 401, Map.of("error", "invalid_token"));
			return;
		}
		List<Object> tasks = bionicTasks.computeIfAbsent(token, key -> new ArrayList<>());
		if (ex.getRequestMethod().equals("POST")) {
			Object task = MAPPER.readValue(ex.getRequestBody(), Map.class);
			tasks.add(task);
			reply(ex, 201, task);
		} else {
			reply(ex, 200, tasks);
		}
	}

	private void handlePharaon(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/pharaon".length());
		if (path.equals("/oauth/token")) {
			Map<String,String> form = parseForm(new String(ex.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8));
			String user = codes.get(form.get("code"));
			if (user == null || !"authorization_code".equals(form.get("grant_type"))) {
				reply(ex, 400, Map.of("error", "invalid_grant"));
				return;
			}
			String token = UUID.randomUUID().toString();
			bearerTokens.put(token, user);
			reply(ex, 200, Map.of("access_token", token, "token_type", "Bearer"));
			return;
		}
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String user = auth == null ? null : bearerTokens.get(auth.replaceFirst("^Bearer ", ""));
		String[] parts = path.split("/");
		if (user == null) {
			reply(ex, 401, Map.of("error", "invalid_token"));
		} else if (path.equals("/user")) {
			reply(ex, 200, Map.of("id", user));
		} else if (parts.length < 4 || !parts[1].equals("users") || !parts[3].equals("interests")) {
			reply(ex, 404, Map.of("error", "not_found"));
		} else if (!parts[2].equals(user)) {
			reply(ex, 403, Map.of("error", "forbidden"));
		} else {
			Set<String> keys = interests.computeIfAbsent(user, key -> new LinkedHashSet<>());
			String method = ex.getRequestMethod();
			if (method.equals("POST")) {
				Map<String,Object> interest = MAPPER.readValue(ex.getRequestBody(), Map.class);
				keys.add((String)interest.get("key"));
				reply(ex, 201, interest);
			} else if (method.equals("DELETE") && parts.length == 5) {
				boolean found = keys.remove(parts[4]);
				reply(ex, found ? 200 : 404, Map.of("key", parts[4]));
			} else {
				List<Map<String,String>> data = new ArrayList<>();
				for (String key : keys) {
					data.add(Map.of("key", key));
				}
				reply(ex, 200, Map.of("data", data));
			}
		}
	}

	private static Map<String,String> parseForm(String form) {
		Map<String,String> result = new HashMap<>();
		for (String param : form.split("&")) {
			String[] keyValue = param.split("=", 2);
			result.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
					URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
		}
		return result;
	}

	/**
	 * Sends a String as text/plain and anything else as JSON.
	 */
	private static void reply(HttpExchange ex, int status, Object answer) throws IOException {
		boolean text = answer instanceof String;
		byte[] body = text ? ((String)answer).getBytes(StandardCharsets.UTF_8) :
				MAPPER.writeValueAsBytes(answer);
		ex.getResponseHeaders().set("Content-Type", text ? "text/plain; charset=utf-8" :
				"application/json");
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
