// Stand-in for the game's web server (the real game server is not rebuilt here). It serves
// game.xml and the files under src/main/resources, keeps savegames per user name and password in
// a folder and answers the calls of the internet version: getSpielstand01List.pl,
// insertSpielstand.pl, updateSpielstand.pl and savegame/<user>_<password>_<filename>.
// Payment is billing and not part of it: every savegame is listed as not paid.
//
// Start from the repository root:  java stubs/GameServer.java PORT [SAVEDIR]
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class GameServer implements HttpHandler {

	private final Path saveDir;
	private final HttpServer server;

	public static void main(String[] args) throws IOException {
		Path saveDir = args.length > 1 ? Paths.get(args[1]) : Files.createTempDirectory("spielstaende");
		GameServer gs = new GameServer(Integer.parseInt(args[0]), saveDir);
		System.out.println("Spielserver (Stand-in) auf http://127.0.0.1:" + gs.getPort() + "/, Spielstände in " + saveDir.toAbsolutePath());
	}

	public GameServer(int port, Path saveDir) throws IOException {
		this.saveDir = Files.createDirectories(saveDir);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** the stand-in bills nothing: every savegame is unpaid */
	protected boolean bezahlt(String username, String password, String filename) {
		return false;
	}

	public void handle(HttpExchange ex) throws IOException {
		// der Client schickt manchmal "//sound/...", das URI als Host "sound" lesen würde
		String path = ex.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
		Map<String, String> p = parameter(ex.getRequestURI().getRawQuery());
		String prefix = p.get("username") + "_" + p.get("password") + "_";
		switch (path) {
			case "/getSpielstand01List.pl":
				StringBuilder sb = new StringBuilder();
				try (Stream<Path> files = Files.list(saveDir)) {
					files.map(f -> f.getFileName().toString()).filter(n -> n.startsWith(prefix)).sorted().forEach(n -> {
						String filename = n.substring(prefix.length());
						sb.append(filename + " " + (bezahlt(p.get("username"), p.get("password"), filename) ? 1 : 0) + "\n");
					});
				}
				antwort(ex, 200, sb.toString().getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
				break;
			case "/insertSpielstand.pl":
				Files.writeString(saveDir.resolve(prefix + p.get("filename")), p.get("contents"));
				antwort(ex, 200, "Game Saved".getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
				break;
			case "/updateSpielstand.pl":
				Files.writeString(saveDir.resolve(prefix + p.get("filename")), p.get("contents"));
				antwort(ex, 200, "Spielstand gespeichert".getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
				break;
			default:
				Path file = path.startsWith("/savegame/") ? saveDir.resolve(path.substring("/savegame/".length()))
						: path.equals("/game.xml") ? Paths.get("game.xml") : Paths.get("src/main/resources", path.substring(1));
				if (Files.isRegularFile(file))
					antwort(ex, 200, Files.readAllBytes(file), URLConnection.guessContentTypeFromName(path));
				else
					antwort(ex, 404, "nicht gefunden".getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
		}
	}

	private static Map<String, String> parameter(String query) {
		Map<String, String> p = new HashMap<>();
		if (query != null)
			for (String kv : query.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return p;
	}

	/** fixed length, so the client's available() sees the body; an empty body is sent with length -1 */
	private static void antwort(HttpExchange ex, int status, byte[] body, String contentType) throws IOException {
		if (contentType != null)
			ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
