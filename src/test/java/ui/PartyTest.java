/*
 * Plays the party screens of the offline game: the weapon, armour and item lists opened with F5,
 * F6 and F7, equipping by selecting a list row, the new-game dialog, saving and loading through a
 * file chooser, and the help pages. Each test starts from the data that main loads, so the
 * expected names, slots, positions and the starting gold of 200 come from that data. listContent
 * holds the party display in its first rows and the text area from index 18 on. click selects a
 * row there by its exact text, and text reads the same area back.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import classes.Item;

public class PartyTest extends GameTest {
	/**
	 * A fresh folder for each test holds the save file and is removed afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void inventoriesListAndAClickEquipsTheSelectedCharacter() throws Exception {
		key(KeyEvent.VK_F5);
		assertTrue(text(), text().startsWith("Waffen :|1.Axt|Klick: Alrik|nimmt die Waffe"));
		// Selecting the row equips the active first character. The weapon it held, a Schwert,
		// takes the Axt's place in the inventory, so the list keeps one entry.
		click("1.Axt");
		assertEquals(2, MainWindow.characters[0].waffe);
		assertEquals("Schwert", MainWindow.inventoryWaffen.get(0).name);
		assertTrue(text(), text().startsWith("Neue Waffe f\u00fcr|Alrik :|Axt"));
		// The party display reflects the new weapon at once.
		assertTrue(MainWindow.pnlText.listContent[7].endsWith("Axt"));

		menu("mMisc", "[f6]");
		assertTrue(text(), text().startsWith("R\u00fcstungen :|1.Kettenhemd|Klick: Alrik|legt sie an"));
		click("1.Kettenhemd");
		assertEquals(2, MainWindow.characters[0].ruestung);
		assertEquals("Lederr\u00fcstung", MainWindow.inventoryRuestung.get(0).name);

		// A quest item; selecting it must leave both the item inventory and the weapon inventory
		// as they were.
		MainWindow.inventoryItems.add(new Item("Mondstein", 5, 3, "solve_quest", "0.3"));
		key(KeyEvent.VK_F7);
		assertTrue(text(), text().startsWith("Gegenst\u00e4nde :|1.Mondstein"));
		click("1.Mondstein");
		assertEquals(1, MainWindow.inventoryItems.size());
		assertEquals(1, MainWindow.inventoryWaffen.size());
	}

	@Test
	public void equippingIsRefusedBeyondTheProfession() throws Exception {
		key(KeyEvent.VK_3); // Mira, Magierin: staffs, armour up to 1
		key(KeyEvent.VK_F5);
		click("1.Axt");
		assertTrue(text(), text().startsWith("Mira|kann nicht f\u00fchren :|Axt"));
		// A refused weapon leaves the character's slot at 3 and keeps the Axt in the inventory.
		assertEquals(3, MainWindow.characters[2].waffe);
		key(KeyEvent.VK_F6);
		click("1.Kettenhemd");
		assertTrue(text(), text().startsWith("Mira|kann nicht tragen :|Kettenhemd"));
		assertEquals(0, MainWindow.characters[2].ruestung);
		assertEquals("Axt", MainWindow.inventoryWaffen.get(0).name);

		key(KeyEvent.VK_2); // Elwin, Jäger: armour up to 2
		key(KeyEvent.VK_F6);
		click("1.Kettenhemd");
		assertEquals(2, MainWindow.characters[1].ruestung);
		key(KeyEvent.VK_3); // Mira wore nothing: the slot goes
		key(KeyEvent.VK_F6);
		click("1.Lederr\u00fcstung");
		assertEquals(1, MainWindow.characters[2].ruestung);
		// Nothing was worn, so nothing goes back, and the armour entry is removed instead of
		// swapped.
		assertTrue(MainWindow.inventoryRuestung.isEmpty());
	}

	@Test
	public void newGameDialogBuildsTheNewParty() throws Exception {
		menu("mGame", "Neues Spiel");
		// Cancelling changes neither the party nor the gold.
		press(dialog("Neue Heldengruppe"), "Abbrechen");
		assertEquals("Alrik", MainWindow.characters[0].name);
		assertEquals(200, panel.gold);

		menu("mGame", "Neues Spiel");
		JDialog d = dialog("Neue Heldengruppe");
		List<JTextField> names = find(d, JTextField.class);
		List<JComboBox> boxes = find(d, JComboBox.class);
		assertEquals("Mira", names.get(2).getText());
		// Each HP label reads "LP :" followed by the number; substring(4) strips that prefix, so
		// "LP :18" gives 18.
		assertEquals("LP :18", hpLabels(d).get(2).getText());
		EventQueue.invokeAndWait(() -> {
			names.get(0).setText("Hugo");
			boxes.get(1).setSelectedIndex(7); // Jäger
			boxes.get(4).setSelectedIndex(1); // Mira an Elf: rolls new values
		});
		// HP is read after the reroll. Hugo keeps 30, while the rerolled values are random and are
		// only checked to lie between 12 and 23.
		press(d, "Neu w\u00fcrfeln 2");
		int[] shown = new int[4];
		for (int i = 0; i < 4; i++)
			shown[i] = Integer.parseInt(hpLabels(d).get(i).getText().substring(4));
		assertEquals(30, shown[0]);
		assertTrue("" + shown[1], shown[1] >= 12 && shown[1] <= 23);
		assertTrue("" + shown[2], shown[2] >= 12 && shown[2] <= 23);

		press(d, "OK");
		// Answering No to the confirmation leaves the party dialog open; the second OK, answered
		// with Yes, starts the new game.
		confirm(UIManager.getString("OptionPane.noButtonText"));
		assertTrue(d.isShowing());
		press(d, "OK");
		assertTrue(confirm(UIManager.getString("OptionPane.yesButtonText")).contains("Soll wirklich ein neues Spiel"));

		classes.Character hugo = MainWindow.characters[0];
		assertEquals("Hugo", hugo.name);
		assertEquals(0, hugo.klasse);
		// The profession equals the index chosen in the combo box, 7.
		assertEquals(7, hugo.profession);
		for (int i = 0; i < 4; i++) {
			assertEquals(shown[i], MainWindow.characters[i].hp);
			assertEquals(shown[i], MainWindow.characters[i].aktHp);
		}
		classes.Character anselm = MainWindow.characters[3];
		assertEquals("30 18 30", anselm.st + " " + anselm.dx + " " + anselm.mg);
		assertEquals(1, MainWindow.characters[2].klasse);
		// A new game puts the party at map cell 4,10 with 100 gold and an empty weapon inventory.
		assertEquals(4, panel.xMapPosition);
		assertEquals(10, panel.yMapPosition);
		assertEquals(100, panel.gold);
		assertTrue(MainWindow.inventoryWaffen.isEmpty());
		assertTrue(MainWindow.pnlText.listContent[0].startsWith("Hugo"));
	}

	@Test
	public void saveWritesAnXmlFileAndLoadBringsTheGameBack() throws Exception {
		// One step right moves the party to x 5, which loading must restore.
		key(KeyEvent.VK_RIGHT);
		panel.gold = 321;
		// An umlaut and an ampersand in an item name, and quotes and angle brackets in a character
		// name, test that the XML round-trips; the file writes ü as {u}.
		MainWindow.inventoryItems.add(new Item("Runenschl\u00fcssel & Co", 1, 2, "enter_dungeon", "Gruft"));
		MainWindow.characters[1].aktHp = 7;
		MainWindow.characters[0].name = "Alrik \"Eisen\" <Co>";
		File f = new File(tmp.getRoot(), "stand.xml");
		menu("mGame", "Spiel speichern");
		choose(f);
		String xml = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		assertTrue(xml, xml.contains("posx=\"5\"") && xml.contains("Runenschl{u}ssel"));

		// Every saved value is changed after saving, so each assertion after loading proves it
		// came from the file.
		key(KeyEvent.VK_DOWN);
		panel.gold = 0;
		MainWindow.inventoryItems.clear();
		MainWindow.characters[1].aktHp = 24;
		MainWindow.characters[0].name = "Alrik";
		menu("mGame", "Spiel laden");
		choose(f);
		assertEquals(5, panel.xMapPosition);
		assertEquals(8, panel.yMapPosition);
		assertEquals(321, panel.gold);
		assertEquals(7, MainWindow.characters[1].aktHp);
		assertEquals("Alrik \"Eisen\" <Co>", MainWindow.characters[0].name);
		// Weapon slot 5 comes from the game data, not from this test.
		assertEquals(5, MainWindow.characters[1].waffe);
		assertEquals("Axt", MainWindow.inventoryWaffen.get(0).name);
		assertEquals("Kettenhemd", MainWindow.inventoryRuestung.get(0).name);
		Item item = MainWindow.inventoryItems.get(0);
		assertEquals("Runenschl\u00fcssel & Co", item.name);
		assertEquals("Gruft", item.param);
	}

	@Test
	public void helpPagesOpenWithTheirContent() throws Exception {
		menu("mGame", "Spielanleitung");
		page("Spielanleitung", "Pfeiltasten");
		menu("mGame", "Geschichte");
		page("Geschichte", "drei Steine");
		menu("mGame", "Beschw");
		page("Die Beschw\u00f6rung", "den ersten Stein");
		menu("mGame", "Neues Spiel");
		JDialog d = dialog("Neue Heldengruppe");
		// The Hilfe button closes the party dialog without changing the party and opens its help
		// page.
		press(d, "Hilfe");
		page("Hilfe", "Gebt jedem der vier Helden einen Namen");
		assertFalse(d.isShowing());
		assertEquals("Alrik", MainWindow.characters[0].name);
	}

	private void click(String line) throws Exception {
		// The row must lie past index 18, where the list heading stands, so a match can never
		// select a party line or the heading.
		int row = Arrays.asList(MainWindow.pnlText.listContent).indexOf(line);
		assertTrue(line, row > 18);
		// Setting the selected index is what triggers the action, just like a click.
		EventQueue.invokeAndWait(() -> MainWindow.pnlText.listCharacter.setSelectedIndex(row));
	}

	private void choose(File f) throws Exception {
		// The dialog of the last choice may still be closing: wait for the one with the chooser.
		List<JFileChooser> found = find(dialog(null), JFileChooser.class);
		for (int i = 0; i < 100 && found.isEmpty(); i++) {
			Thread.sleep(50);
			found = find(dialog(null), JFileChooser.class);
		}
		JFileChooser fc = found.get(0);
		// Posted with invokeLater and followed by flush, so the test goes on only after the save
		// or load started by approving has run.
		EventQueue.invokeLater(() -> {
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
		flush();
	}

	/** Answers the confirmation over the party dialog. */
	private String confirm(String button) throws Exception {
		// The confirmation opens in its own dialog, titled Neues Spiel, above the party dialog.
		JDialog c = dialog("Neues Spiel");
		String msg = String.valueOf(find(c, javax.swing.JOptionPane.class).get(0).getMessage());
		press(c, button);
		return msg;
	}

	private static List<JLabel> hpLabels(JDialog d) {
		List<JLabel> labels = find(d, JLabel.class);
		// Keeps only the HP labels and requires exactly four of them, one for each hero.
		labels.removeIf(l -> !l.getText().startsWith("LP :"));
		assertEquals(4, labels.size());
		return labels;
	}
}
