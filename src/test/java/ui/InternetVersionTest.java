/*
 * Runs the game in internet mode by giving main the base URL of a local HTTP server, then drives
 * the login, chooser and payment dialogs through GameTest's helpers. It checks both the requests
 * the server saw and the game state that results. One server is started for the whole class on a
 * free port, with a temporary directory for savegames, and every target path it answers is
 * appended to the shared anfragen list. The private helpers build on each other: anmelden opens a
 * menu item and fills in the login, waehle and speichereNeu go on into the chooser, and
 * zahlungsLink reads the payment dialog and closes it.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.GameServer;

/** The internet version through MainWindow.main with the server's URL, against the stand-in game server. */
public class InternetVersionTest extends GameTest {

	/**
	 * A copy-on-write list, so the server side can add entries while a test iterates over it with
	 * a stream. It is static and never cleared, so it also holds requests from earlier tests;
	 * checks therefore look for specific paths or compare counts.
	 */
	private static final List<String> anfragen = new CopyOnWriteArrayList<String>();
	private static Path saveDir;
	private static String base;

	@BeforeClass
	public static void starteServer() throws Exception {
		// Savegames are stored as files named user_password_filename in this directory, which lets
		// tests plant or inspect them directly.
		saveDir = Files.createTempDirectory("spielstaende");
		// test-own server: the stand-in, but user "zahler" has paid; it notes every request
		GameServer server = new GameServer(0, saveDir) {
			// User zahler counts as paid for any file; every other login falls back to the
			// server's own rule.
			protected boolean bezahlt(String username, String password, String filename) {
				return username.equals("zahler") || super.bezahlt(username, password, filename);
			}

			// The target is recorded before the answer is built, so it is noted even if building
			// the answer fails.
			protected byte[] antwort(String ziel) throws IOException {
				anfragen.add(ziel);
				return super.antwort(ziel);
			}
		};
		// Port 0 lets the server choose a free port, and getPort reports the port it chose.
		base = "http://127.0.0.1:" + server.getPort() + "/";
	}

	/**
	 * GameTest.startGame passes these arguments to main, so the game starts against this server.
	 */
	protected String[] args() {
		return new String[] { base };
	}

	@Test
	public void spielStartetMitDatenVomServer() {
		assertTrue(window.isShowing());
		// The savegame URL is the base URL followed by savegame/.
		assertEquals(base + "savegame/", MainWindow.savegameBase);
		assertTrue(anfragen.contains("/game.xml"));
		assertTrue(anfragen.contains("//sound/surface.mid"));
		assertTrue(anfragen.stream().anyMatch(a -> a.matches("//img/.+")));
	}

	@Test
	public void hilfeseiteVomServerErscheintAlsHtml() throws Exception {
		menu("mGame", "Geschichte");
		page("Geschichte", "drei Steine");
		assertTrue(anfragen.contains("//history.htm"));
	}

	@Test
	public void neuerSpielstandErreichtServerUndZeigtZahlung() throws Exception {
		// Saving a new savegame stores anna_geheim_stand1 on the server even though it is unpaid,
		// and then shows a payment link that carries all three values as query parameters.
		assertTrue(speichereNeu("anna", "geheim", "stand1").endsWith("paybest1.php?username=anna&password=geheim&filename=stand1"));
		assertTrue(Files.readString(saveDir.resolve("anna_geheim_stand1")).contains("<spielstand "));
	}

	@Test
	public void unbezahlterSpielstandZeigtZahlungBeimLaden() throws Exception {
		// A savegame planted directly in the directory and never paid for: loading it must show
		// the payment link and must not fetch the file.
		Files.writeString(saveDir.resolve("bert_pw_alt"), "<game/>");
		waehle("miLoad", "bert", "pw", 0);
		assertTrue(zahlungsLink().endsWith("filename=alt"));
		assertFalse(anfragen.stream().anyMatch(a -> a.contains("bert_pw_alt")));
	}

	@Test
	public void bezahlterSpielstandWirdGeladenUndErsetzt() throws Exception {
		// Saves with 7 HP, overwrites the same savegame with 5 HP through the save menu, then sets
		// 1 and loads; getting 5 back proves the overwrite reached the server and the load came
		// from it.
		MainWindow.characters[0].aktHp = 7;
		speichereNeu("zahler", "pw", "stand");

		MainWindow.characters[0].aktHp = 5;
		waehle("miSave", "zahler", "pw", 0);
		assertTrue(answer(null).startsWith("Spielstand gespeichert"));
		assertTrue(Files.readString(saveDir.resolve("zahler_pw_stand")).contains("akthp=\"5\""));

		MainWindow.characters[0].aktHp = 1;
		waehle("miLoad", "zahler", "pw", 0);
		assertTrue(anfragen.contains("/savegame/zahler_pw_stand"));
		assertEquals(5, MainWindow.characters[0].aktHp);
	}

	@Test(timeout = 30000)
	public void sonderzeichenInLoginUndDateinameKommenUnverfaelschtAn() throws Exception {
		// Form encoding turns & into %26, = into %3D, a space into +, # into %23 and + into %2B,
		// while the stored file keeps the raw characters, so the values round-trip.
		assertTrue(speichereNeu("zahler", "a&b=c #1", "mein+stand").endsWith("username=zahler&password=a%26b%3Dc+%231&filename=mein%2Bstand"));
		assertTrue(Files.exists(saveDir.resolve("zahler_a&b=c #1_mein+stand")));

		MainWindow.characters[0].aktHp = 3;
		waehle("miSave", "zahler", "a&b=c #1", 0);
		assertTrue(answer(null).startsWith("Spielstand gespeichert"));
		MainWindow.characters[0].aktHp = 1;
		waehle("miLoad", "zahler", "a&b=c #1", 0);
		assertEquals(3, MainWindow.characters[0].aktHp);
	}

	@Test
	public void langsameAntwortDesServersZeigtDieSpielstaende() throws Exception {
		// A backlog of one on loopback is enough for the single connection the game opens here.
		try (ServerSocket langsam = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = langsam.accept()) {
					s.getInputStream().read(new byte[4096]);
					// The headers are sent at once, but the body only after a 500 ms pause, to
					// check that the chooser still opens when the list arrives late.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n".getBytes());
					s.getOutputStream().flush();
					Thread.sleep(500);
					s.getOutputStream().write("alt 0\n".getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}).start();
			// Points the game's requests at the slow socket instead of the class server.
			MainWindow.internetBase = "http://127.0.0.1:" + langsam.getLocalPort() + "/";
			anmelden("miLoad", "bert", "pw");
			// dialog polls up to 100 times with 50 ms sleeps, about 5 s, which is well beyond the
			// 500 ms delay.
			dialog(MainWindow.screenTexts.get("dlgChooserTitle"));
		}
	}

	@Test
	public void unbekannterBenutzerBekommtHinweis() throws Exception {
		anmelden("miLoad", "niemand", "x");
		// The screen text uses # as its line separator, and the option pane shows each # as a
		// newline.
		assertEquals(MainWindow.screenTexts.get("dlgLoadNoUserPw").replace("#", "\n"), answer(null));
	}

	@Test
	public void abgebrochenesAnmeldenTutNichts() throws Exception {
		// Only requests containing .pl are counted; cancelling both login dialogs must add none.
		long vorher = anfragen.stream().filter(a -> a.contains(".pl")).count();
		for (String item : new String[] { "miLoad", "miSave" }) {
			menu("mGame", MainWindow.screenTexts.get(item));
			press(dialog(login(item)), MainWindow.screenTexts.get("cancel"));
		}
		assertEquals(vorher, anfragen.stream().filter(a -> a.contains(".pl")).count());
		for (Window w : Window.getWindows())
			assertFalse(w instanceof JDialog && w.isShowing());
	}

	/** saves the running game as a new savegame and returns the link of the payment dialog */
	private String speichereNeu(String user, String pw, String filename) throws Exception {
		anmelden("miSave", user, pw);
		JDialog chooser = dialog(MainWindow.screenTexts.get("dlgChooserTitle"));
		// Swing components are changed on the event thread, and invokeAndWait makes sure the text
		// is set before OK is pressed.
		EventQueue.invokeAndWait(() -> find(chooser, JTextField.class).get(0).setText(filename));
		press(chooser, MainWindow.screenTexts.get("ok"));
		return zahlungsLink();
	}

	/** menu, login, then picks the savegame at index in the chooser */
	private void waehle(String item, String user, String pw, int index) throws Exception {
		anmelden(item, user, pw);
		ChooserForLoad chooser = (ChooserForLoad) dialog(MainWindow.screenTexts.get("dlgChooserTitle"));
		// Selects the savegame in the chooser list directly instead of clicking it.
		EventQueue.invokeAndWait(() -> chooser.lstSpielstaende.setSelectedIndex(index));
		press(chooser, MainWindow.screenTexts.get("ok"));
	}

	private void anmelden(String item, String user, String pw) throws Exception {
		menu("mGame", MainWindow.screenTexts.get(item));
		JDialog dlg = dialog(login(item));
		EventQueue.invokeAndWait(() -> {
			// By component order, the first field is the name and the second the password.
			List<JTextField> felder = find(dlg, JTextField.class); // Name, Passwort
			felder.get(0).setText(user);
			felder.get(1).setText(pw);
		});
		press(dlg, MainWindow.screenTexts.get("ok"));
	}

	private static String login(String item) {
		// miLoad maps to the load login title, and any other item maps to the save login title.
		return MainWindow.screenTexts.get(item.equals("miLoad") ? "dlgLoginLoadTitle" : "dlgLoginSaveTitle");
	}

	private String zahlungsLink() throws Exception {
		JDialog dlg = dialog(MainWindow.screenTexts.get("dlgZahlungTitle"));
		// The first text field of the payment dialog holds the link.
		String link = find(dlg, JTextField.class).get(0).getText();
		press(dlg, MainWindow.screenTexts.get("ok"));
		return link;
	}
}
