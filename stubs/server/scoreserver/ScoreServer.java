/*
 * Stand-in for the game's score server, which is not rebuilt here. It keeps the scores it is sent
 * while it runs and answers the four requests that ServerTask makes, on 127.0.0.1:
 *   selectPagByScoreDesc.php / selectPagLevel.php  pages of ten scores, best first, and a footer
 *   detpaginacion.php                              the number of pages
 *   insertScore.php                                stores a score whose check is right
 * Start: java stubs/server/scoreserver/ScoreServer.java [port]   (port 80 by default; the game
 * reaches it when scores.example resolves to 127.0.0.1).
 */
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer {
	private static final int PAGE = 10;

	private record Score(int id, int level, int gamecode, int gamemode, int difficulty, String user, int score) {
	}

	private final List<Score> scores = new ArrayList<>();

	/** Starts a server on 127.0.0.1 at this port; stop it with stop(0). */
	public static HttpServer start(int port) throws IOException {
		ScoreServer scoreServer = new ScoreServer();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", scoreServer::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		start(port);
		System.out.println("score server on 127.0.0.1:" + port);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		read(exchange.getRequestURI().getRawQuery(), params);
		read(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), params);
		String path = exchange.getRequestURI().getPath();
		String answer;
		int status = 200;
		synchronized (scores) {
			if (path.endsWith("/selectPagByScoreDesc.php") || path.endsWith("/selectPagLevel.php")) {
				answer = list(params);
			} else if (path.endsWith("/detpaginacion.php")) {
				answer = "{\"total_pags\":" + pages(select(params).size()) + "}";
			} else if (path.endsWith("/insertScore.php")) {
				answer = insert(params);
			} else {
				status = 404;
				answer = "{\"msg\":\"Not found\"}";
			}
		}
		byte[] body = answer.getBytes(StandardCharsets.ISO_8859_1);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=iso-8859-1");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void read(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static int number(Map<String, String> params, String name) {
		return Integer.parseInt(params.get(name).trim());
	}

	private static int pages(int rows) {
		return (rows + PAGE - 1) / PAGE;
	}

	/** The scores of one game code, mode and difficulty (and level, when one is asked), best first. */
	private List<Score> select(Map<String, String> params) {
		List<Score> found = new ArrayList<>();
		for (Score s : scores) {
			if (s.gamecode == number(params, "gamecode") && s.gamemode == number(params, "gamemode")
					&& s.difficulty == number(params, "difficulty")
					&& (!params.containsKey("level") || s.level == number(params, "level"))) {
				found.add(s);
			}
		}
		found.sort(Comparator.comparingInt(Score::score).reversed());
		return found;
	}

	private String list(Map<String, String> params) {
		List<Score> found = select(params);
		if (found.isEmpty()) {
			return "[{\"id\":-1}]";
		}
		int page = Math.max(1, number(params, "pagina"));
		StringBuilder json = new StringBuilder("[");
		for (int i = (page - 1) * PAGE; i < Math.min(found.size(), page * PAGE); i++) {
			Score s = found.get(i);
			json.append("{\"id\":").append(s.id).append(",\"level\":").append(s.level).append(",\"user\":")
					.append(quote(s.user)).append(",\"score\":").append(s.score).append("},");
		}
		return json.append("{\"id\":-2,\"total_regs\":").append(found.size()).append(",\"total_pags\":")
				.append(pages(found.size())).append("}]").toString();
	}

	private String insert(Map<String, String> params) {
		int level = number(params, "level");
		int difficulty = number(params, "difficulty");
		int gamemode = number(params, "gamemode");
		int score = number(params, "score");
		String user = params.get("user");
		// The check that ServerTask computes from the score and its keys, in the same int arithmetic.
		int check = (score + 2 * level) * (2 * (level + 1) + 2 * (difficulty + 1) + 2 * (gamemode + 1));
		if (user == null || user.trim().isEmpty()) {
			return "{\"msg\":\"Error: missing nickname\"}";
		}
		if (!String.valueOf(check).equals(params.get("check"))) {
			return "{\"msg\":\"Score refused: wrong check\"}";
		}
		scores.add(new Score(scores.size(), level, number(params, "gamecode"), gamemode, difficulty, user, score));
		return "{\"msg\":\"Score saved: " + escape(user) + " " + score + "\"}";
	}

	private static String quote(String text) {
		return "\"" + escape(text) + "\"";
	}

	private static String escape(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20 || c > 0xff) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
