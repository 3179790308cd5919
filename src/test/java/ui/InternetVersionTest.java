package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.GameServer;

/** the internet version through MainWindow.main with the server's URL, against the stand-in game server */
public class InternetVersionTest {

	private static final List<String> anfragen = Collections.synchronizedList(new ArrayList<String>());
	private static Path saveDir;
	private static String base;
	private static MainWindow frame;

	@BeforeClass
	public static void starteServerUndSpiel() throws Exception {
		saveDir = Files.createTempDirectory("spielstaende");
		// test-own server: the stand-in, but user "zahler" has paid; it notes every request
		GameServer server = new GameServer(0, saveDir) {
			protected boolean bezahlt(String username, String password, String filename) {
				return username.equals("zahler") || super.bezahlt(username, password, filename);
			}

			protected byte[] antwort(String ziel) throws IOException {
				anfragen.add(ziel);
				return super.antwort(ziel);
			}
		};
		base = "http://127.0.0.1:" + server.getPort() + "/";
		MainWindow.main(new String[] { base });
		for (Frame f : Frame.getFrames())
			if (f instanceof MainWindow)
				frame = (MainWindow) f;
	}

	@Test
	public void spielStartetMitDatenVomServer() {
		assertTrue(frame.isShowing());
		assertEquals(base + "savegame/", MainWindow.savegameBase);
		assertTrue(anfragen.contains("/game.xml"));
		assertTrue(anfragen.contains("//sound/surface.mid"));
		assertNotNull(MainWindow.sndPlayerWanderer);
		assertTrue(anfragen.stream().anyMatch(a -> a.matches("//img/.+")));
	}

	@Test
	public void neuerSpielstandErreichtServerUndZeigtZahlung() throws Exception {
		assertTrue(speichereNeu("anna", "geheim", "stand1").endsWith("paybest1.php?username=anna&password=geheim&filename=stand1"));
		assertTrue(Files.readString(saveDir.resolve("anna_geheim_stand1")).contains("<spielstand "));
	}

	@Test
	public void unbezahlterSpielstandZeigtZahlungBeimLaden() throws Exception {
		Files.writeString(saveDir.resolve("bert_pw_alt"), "<game/>");
		waehle("miLoad", "bert", "pw", 0);
		assertTrue(zahlungsLink().endsWith("filename=alt"));
		assertFalse(anfragen.stream().anyMatch(a -> a.contains("bert_pw_alt")));
	}

	@Test
	public void bezahlterSpielstandWirdGeladenUndErsetzt() throws Exception {
		MainWindow.characters[0].aktHp = 7;
		speichereNeu("zahler", "pw", "stand");

		MainWindow.characters[0].aktHp = 5;
		waehle("miSave", "zahler", "pw", 0);
		assertTrue(meldung().startsWith("Spielstand gespeichert"));
		assertTrue(Files.readString(saveDir.resolve("zahler_pw_stand")).contains("akthp=\"5\""));

		MainWindow.characters[0].aktHp = 1;
		waehle("miLoad", "zahler", "pw", 0);
		edt(() -> {});
		assertTrue(anfragen.contains("/savegame/zahler_pw_stand"));
		assertEquals(5, MainWindow.characters[0].aktHp);
	}

	@Test
	public void unbekannterBenutzerBekommtHinweis() throws Exception {
		klickeMenue("miLoad");
		anmelden("niemand", "x");
		assertEquals(MainWindow.screenTexts.get("dlgLoadNoUserPw").replace("#", "\n"), meldung());
	}

	@Test
	public void abgebrochenesAnmeldenTutNichts() throws Exception {
		long vorher = anfragen.stream().filter(a -> a.contains(".pl")).count();
		for (String menue : new String[] { "miLoad", "miSave" }) {
			klickeMenue(menue);
			klicke(warteAuf(w -> w instanceof LoginSpielstandDialog), "cancel");
		}
		edt(() -> {});
		Thread.sleep(500);
		assertEquals(vorher, anfragen.stream().filter(a -> a.contains(".pl")).count());
		for (Window w : Window.getWindows())
			assertFalse(w instanceof JDialog && w.isShowing());
	}

	/** a failed test leaves no dialog open for the next one */
	@After
	public void schliesseDialoge() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog)
					w.setVisible(false);
		});
	}

	/** saves the running game as a new savegame and returns the link of the payment dialog */
	private static String speichereNeu(String user, String pw, String filename) throws Exception {
		klickeMenue("miSave");
		anmelden(user, pw);
		Window chooser = warteAuf(w -> w instanceof ChooserForSave);
		edt(() -> finde(chooser, JTextField.class).get(0).setText(filename));
		klicke(chooser, "ok");
		return zahlungsLink();
	}

	/** menu, login, then picks the savegame at index in the chooser */
	private static void waehle(String menue, String user, String pw, int index) throws Exception {
		klickeMenue(menue);
		anmelden(user, pw);
		ChooserForLoad chooser = (ChooserForLoad) warteAuf(w -> w instanceof ChooserForLoad);
		edt(() -> chooser.lstSpielstaende.setSelectedIndex(index));
		klicke(chooser, "ok");
	}

	private static void anmelden(String user, String pw) throws Exception {
		Window dlg = warteAuf(w -> w instanceof LoginSpielstandDialog);
		edt(() -> {
			List<JTextField> felder = finde(dlg, JTextField.class); // Name, Passwort
			felder.get(0).setText(user);
			felder.get(1).setText(pw);
		});
		klicke(dlg, "ok");
	}

	private static String zahlungsLink() throws Exception {
		Window dlg = warteAuf(w -> w instanceof ZahlungDialog);
		String link = finde(dlg, JTextField.class).get(0).getText();
		klicke(dlg, "ok");
		return link;
	}

	/** text of the showing message dialog, which it then closes */
	private static String meldung() throws Exception {
		Window dlg = warteAuf(w -> w instanceof JDialog && !finde((JDialog) w, JOptionPane.class).isEmpty());
		JOptionPane pane = finde(dlg, JOptionPane.class).get(0);
		edt(() -> pane.setValue(JOptionPane.OK_OPTION));
		return String.valueOf(pane.getMessage());
	}

	private static void klickeMenue(String key) throws Exception {
		JMenuBar bar = finde(frame, JMenuBar.class).get(0);
		for (int i = 0; i < bar.getMenuCount(); i++)
			for (Component c : bar.getMenu(i).getMenuComponents())
				if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(MainWindow.screenTexts.get(key)))
					SwingUtilities.invokeLater(((JMenuItem) c)::doClick);
	}

	private static void klicke(Container c, String key) throws Exception {
		for (AbstractButton b : finde(c, AbstractButton.class))
			if (b.getText().equals(MainWindow.screenTexts.get(key)))
				edt(b::doClick);
	}

	private static Window warteAuf(Predicate<Window> p) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && p.test(w))
					return w;
			Thread.sleep(100);
		}
		throw new AssertionError("Dialog erscheint nicht");
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> finde(Container c, Class<T> typ) {
		List<T> liste = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (typ.isInstance(k))
				liste.add((T) k);
			if (k instanceof Container)
				liste.addAll(finde((Container) k, typ));
		}
		return liste;
	}

	private static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
