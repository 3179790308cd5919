// Stand-in for the game's web server (the real game server is not rebuilt here). It serves
// game.xml and the files under src/main/resources, keeps savegames per user name and password in
// a folder and answers the calls of the internet version: getSpielstand01List.pl,
// insertSpielstand.pl, updateSpielstand.pl and savegame/<user>_<password>_<filename>.
// Payment is billing and not part of it: every savegame is listed as not paid.
//
// Start from the repository root:  java stubs/GameServer.java PORT [SAVEDIR]
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public class GameServer extends Thread {

	private final Path saveDir;
	private final ServerSocket socket;

	public static void main(String[] args) throws Exception {
		Path saveDir = args.length > 1 ? Paths.get(args[1]) : Files.createTempDirectory("spielstaende");
		GameServer gs = new GameServer(Integer.parseInt(args[0]), saveDir);
		System.out.println("Spielserver (Stand-in) auf http://127.0.0.1:" + gs.getPort() + "/, Spielstände in " + saveDir.toAbsolutePath());
		gs.join();
	}

	public GameServer(int port, Path saveDir) throws IOException {
		this.saveDir = Files.createDirectories(saveDir);
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		setDaemon(true);
		start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	/** the stand-in bills nothing: every savegame is unpaid */
	protected boolean bezahlt(String username, String password, String filename) {
		return false;
	}

	public void run() {
		while (true) {
			try (Socket s = socket.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
				String anfrage = in.readLine();
				for (String kopf = anfrage; kopf != null && !kopf.isEmpty(); kopf = in.readLine());
				if (anfrage == null)
					continue;
				String ziel = anfrage.split(" ")[1];
				String status = "200 OK";
				String typ = ziel.split("\\?")[0].matches(".*\\.html?") ? "Content-Type: text/html\r\n" : "";
				byte[] body;
				try {
					body = antwort(ziel);
				} catch (NoSuchFileException e) {
					status = "404 Not Found";
					body = "nicht gefunden".getBytes(StandardCharsets.UTF_8);
				}
				s.getOutputStream().write(("HTTP/1.1 " + status + "\r\n" + typ + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				s.getOutputStream().write(body);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** the answer to a request for "path?query" (path and values URL-encoded); the client writes "//" in some paths */
	protected byte[] antwort(String ziel) throws IOException {
		String path = URLDecoder.decode(ziel.split("\\?")[0], StandardCharsets.UTF_8).replaceAll("/+", "/");
		Map<String, String> p = parameter(ziel.contains("?") ? ziel.substring(ziel.indexOf('?') + 1) : null);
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
				return sb.toString().getBytes(StandardCharsets.UTF_8);
			case "/insertSpielstand.pl":
				Files.writeString(saveDir.resolve(prefix + p.get("filename")), p.get("contents"));
				return "Game Saved".getBytes(StandardCharsets.UTF_8);
			case "/updateSpielstand.pl":
				Files.writeString(saveDir.resolve(prefix + p.get("filename")), p.get("contents"));
				return "Spielstand gespeichert".getBytes(StandardCharsets.UTF_8);
			default:
				return Files.readAllBytes(path.startsWith("/savegame/") ? saveDir.resolve(path.substring("/savegame/".length()))
						: path.equals("/game.xml") ? Paths.get("game.xml") : Paths.get("src/main/resources", path.substring(1)));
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
}
