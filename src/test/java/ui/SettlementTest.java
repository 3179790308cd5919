/*
 * Drives the party with arrow and space keys into the settlements of the world map and checks the
 * position, render mode, sound player and text panel, and for one view the painted picture.
 * MainWindow's game state is static and main runs again for each test, so a @Before hook turns
 * wandering monsters off and clears a talk left over from a previous test. A talk starts when the
 * party walks into a citizen or a counter. say then types a line the citizen answers, and an empty
 * line ends the talk. Trades change panel.gold, the supplies and the inventories, which the tests
 * check against worked price sums.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

import classes.Character;

/** Towns, castle, monastery and shrine: entering, walking, talking, trading, the shrine's levels. */
public class SettlementTest extends GameTest {
	/**
	 * Taken after main has run for this test, so it refers to the current party array.
	 */
	private Character[] ch;

	@Before
	public void noWanderingMonsters() {
		// a monster that spawns next to the party could start a fight while it walks
		MainWindow.GAME_PARAM_NEW_MONSTER_EVERY_X_ROUNDS = Integer.MAX_VALUE;
		ch = MainWindow.characters;
		MainWindow.talk = false; // static: a test before may have ended in a talk
	}

	@Test
	public void entersWalksInsideAndLeavesSettlements() throws Exception {
		// Four steps right reach the map cell of Wiesental, and space enters it at 5,3.
		keys(KeyEvent.VK_RIGHT, 4);
		key(KeyEvent.VK_SPACE);
		assertEquals(GraphicsPanel.RENDER_MODE_SETTLEMENT, panel.renderMode);
		assertEquals(5, panel.xSettPosition);
		assertEquals(3, panel.ySettPosition);
		assertTrue(text(), text().startsWith("Willkommen in|Wiesental|"));
		assertSame(MainWindow.sndPlayerTowns, panel.aktSoundPlayer);
		key(KeyEvent.VK_UP);
		key(KeyEvent.VK_LEFT);
		key(KeyEvent.VK_UP);
		key(KeyEvent.VK_UP); // wall
		// The trace from 5,3 is up to 5,2, left to 4,2, up to 4,1, and the last step up is blocked
		// by the wall.
		assertEquals(4, panel.xSettPosition);
		assertEquals(1, panel.ySettPosition);
		assertTrue(text(), text().startsWith("Ihr geht nach Norden"));
		// view cells x,y: the party in the middle 5,5, Ilse behind her counter three cells to the
		// left, the north gate at 6,4, Bernd at 10,5, the margin left of the map at 0,5
		assertView(5, 5, "adeliger", 2, 5, "heiler", 3, 5, "theke", 4, 5, "weg", 6, 4, "weg", 10, 5, "schmied", 0, 5,
				"gras");
		keys(KeyEvent.VK_DOWN, 2);
		// From 4,3 the party walks out through the west gate and comes back to the world map at
		// 8,8, the town's own cell.
		keys(KeyEvent.VK_LEFT, 5); // through the west gate and over the edge
		assertEquals(GraphicsPanel.RENDER_MODE_WILDERNESS, panel.renderMode);
		assertEquals(8, panel.xMapPosition);
		assertEquals(8, panel.yMapPosition);
		assertSame(MainWindow.sndPlayerWanderer, panel.aktSoundPlayer);
		key(KeyEvent.VK_LEFT);
		assertEquals(7, panel.xMapPosition); // walks the world map again

		// Each row holds the map x and y, the name, the entry x and y, the sound player, and the
		// key pressed twice to leave. The shrine appears twice to test two exits.
		Object[][] places = { { 4, 6, "Burg Eichenfels", 3, 4, MainWindow.sndPlayerCastle, KeyEvent.VK_DOWN, 2 },
				{ 13, 7, "Kloster Lichtenau", 2, 3, MainWindow.sndPlayerKloster, KeyEvent.VK_DOWN, 2 },
				{ 13, 11, "Schrein der Ahnen", 1, 1, MainWindow.sndPlayerShrine, KeyEvent.VK_RIGHT, 2 },
				{ 13, 11, "Schrein der Ahnen", 1, 1, MainWindow.sndPlayerShrine, KeyEvent.VK_UP, 2 } };
		for (Object[] p : places) {
			// The map position is set directly instead of walking there.
			panel.xMapPosition = (Integer) p[0];
			panel.yMapPosition = (Integer) p[1];
			key(KeyEvent.VK_SPACE);
			assertEquals(GraphicsPanel.RENDER_MODE_SETTLEMENT, panel.renderMode);
			assertTrue(text(), text().startsWith("Willkommen in|" + p[2] + "|"));
			assertEquals(p[3], panel.xSettPosition);
			assertEquals(p[4], panel.ySettPosition);
			assertSame(p[5], panel.aktSoundPlayer);
			keys((Integer) p[6], (Integer) p[7]);
			assertEquals(p[2] + " left", GraphicsPanel.RENDER_MODE_WILDERNESS, panel.renderMode);
			// Only x is compared after leaving, because the exit key decides which way the party
			// steps.
			assertEquals(p[0], panel.xMapPosition);
		}
	}

	@Test
	public void shrineHealsAndRaisesLevelsFromExperience() throws Exception {
		ch[0].exp = 300; // above 100, not above 300: level 1
		ch[1].exp = 301; // level 2
		ch[2].level = 5; // 650 exp would be level 3: no level down
		ch[2].exp = 650;
		ch[2].aktMg = 1;
		ch[2].aktHp = 2;
		ch[2].zustand = 'P';
		ch[3].exp = 5000;
		ch[3].zustand = 'D';
		ch[3].aktHp = 0;
		panel.xMapPosition = 13;
		panel.yMapPosition = 11;
		key(KeyEvent.VK_SPACE);
		// The shrine heals on entry and announces each level-up with the new title; characters
		// whose level does not change are not named.
		assertTrue(text(), text().startsWith("Willkommen in|Schrein der Ahnen|Der Schrein heilt euch.|"
				+ "Alrik|erreicht eine neue Stufe:|Gefreiter|Elwin|erreicht eine neue Stufe:|Jäger|"));
		assertFalse(text(), text().contains("Mira") || text().contains("Anselm"));
		// Mensch 30/30/30/20 at level 1, Soldat doubles hp and st
		assertStats(ch[0], 1, 60, 60, 30, 20);
		// Elf 24/20/40/30 at level 2, Jaeger doubles dx
		assertStats(ch[1], 2, 48, 40, 160, 60);
		// Mira stays at level 5, her poison is cured, and HP and MG are refilled to the maximums
		// of 18 and 50.
		assertStats(ch[2], 5, 18, 10, 30, 50);
		assertEquals(50, ch[2].aktMg);
		assertEquals(18, ch[2].aktHp);
		assertEquals('G', ch[2].zustand);
		// Anselm stays dead at level 0 in spite of 5000 experience, so the shrine neither revives
		// nor raises the dead.
		assertStats(ch[3], 0, 28, 30, 18, 30);
		assertEquals('D', ch[3].zustand);
		assertEquals(0, ch[3].aktHp);
		// Row 2 of the party display ends with Mira's HP and state.
		assertTrue(MainWindow.pnlText.listContent[2], MainWindow.pnlText.listContent[2].endsWith(" 18 G"));
		// Row 6 of the party display shows Alrik's new level number and title.
		assertTrue(MainWindow.pnlText.listContent[6], MainWindow.pnlText.listContent[6].endsWith("2.Gefreiter"));
	}

	@Test
	public void talksByWalkingIntoACitizen() throws Exception {
		// 8,8 is Wiesental's map cell, where the party enters at 5,3.
		panel.xMapPosition = 8;
		panel.yMapPosition = 8;
		key(KeyEvent.VK_SPACE);
		keys(KeyEvent.VK_UP, 2);
		keys(KeyEvent.VK_LEFT, 3); // the third step goes against the counter before Ilse
		// Up twice gives 5,1. Left steps to 4,1 and then to 3,1, and the third press hits the
		// counter, which starts the talk and leaves x at 3.
		assertEquals(3, panel.xSettPosition);
		assertTrue(MainWindow.talk);
		assertTrue(text(), text().startsWith("Ich bin die Heilerin.|Fragt nach HEILEN 1-4,|GIFT oder LEBEN.|"));
		say("jox");
		assertTrue(text(), text().contains("Das verstehe ich nicht."));
		key(KeyEvent.VK_J, 'j');
		key(KeyEvent.VK_O, 'o');
		key(KeyEvent.VK_X, 'x');
		// Backspace removes the x, leaving jo, and say adds b, so the line sent is job.
		key(KeyEvent.VK_BACK_SPACE);
		say("b");
		assertTrue(text(), text().startsWith("Ich heile Wunden,|Gift und sogar den Tod.|"));
		say("name");
		assertTrue(text(), text().startsWith("Mein Name ist Ilse|"));
		key(KeyEvent.VK_LEFT); // while talking the arrow keys do not walk
		assertEquals(3, panel.xSettPosition);
		// An empty line ends the talk, after which the arrow keys walk again.
		say("");
		assertFalse(MainWindow.talk);
		assertTrue(text(), text().contains("Lebt wohl!"));
		key(KeyEvent.VK_RIGHT);
		assertEquals(4, panel.xSettPosition);
	}

	@Test
	public void shopsAndServices() throws Exception {
		enterTown();
		// Each block below starts from the gold the block before left. Healing 20, poison 15 and
		// life 100 leave 865. Sword 60 and axe 80 give 885, leather 40 and chain mail 120 give
		// 965, and food, torches and keys at 10, 10 and 15 leave 930.
		panel.gold = 1000;
		ch[0].aktHp = 5;
		ch[2].zustand = 'P';
		ch[3].zustand = 'D';
		ch[3].aktHp = 0;
		talkTo(3, 1, KeyEvent.VK_LEFT);
		say("heilen 1");
		assertTrue(text(), text().startsWith("Der erste Held wird|geheilt: 20 Gold."));
		assertEquals(30, ch[0].aktHp);
		say("gift");
		assertTrue(text(), text().startsWith("Das Gift ist geheilt."));
		assertEquals('G', ch[2].zustand);
		say("leben");
		assertTrue(text(), text().startsWith("Die Toten erwachen!"));
		assertEquals('G', ch[3].zustand);
		// A revived hero gets Anselm's full 28 HP.
		assertEquals(28, ch[3].aktHp);
		assertEquals(1000 - 20 - 15 - 100, panel.gold);
		assertTrue(MainWindow.pnlText.listContent[3], MainWindow.pnlText.listContent[3].endsWith("28 G"));

		talkTo(7, 1, KeyEvent.VK_RIGHT);
		say("waren");
		assertOffer("Schwert 60 G", "Axt 80 G", "Stab 20 G", "Streitkolben 50 G", "Bogen 70 G", "Armbrust 120 G");
		say("kauf schwert");
		say("ankauf");
		// ankauf lists the party's own weapons, lettered, with their sell prices.
		assertTrue(text(), text().startsWith("Eure Waffen:|a. Axt 80 Gold|b. Schwert 60 Gold|"));
		say("verkauf axt");
		assertEquals(1, MainWindow.inventoryWaffen.size());
		assertEquals("Schwert", MainWindow.inventoryWaffen.get(0).name);
		assertEquals(865 - 60 + 80, panel.gold);

		talkTo(3, 5, KeyEvent.VK_LEFT);
		say("waren");
		assertOffer("Lederrüstung 40 Gold", "Kettenhemd 120 Gold", "Plattenpanzer 400 Gold");
		say("kauf leder");
		say("verkauf kettenhemd");
		assertEquals(1, MainWindow.inventoryRuestung.size());
		assertEquals("Lederrüstung", MainWindow.inventoryRuestung.get(0).name);
		assertEquals(885 - 40 + 120, panel.gold);

		talkTo(7, 5, KeyEvent.VK_RIGHT);
		int food = panel.food, torches = panel.torches, keys = panel.keys;
		say("essen");
		assertTrue(text(), text().startsWith("10 Rationen für|10 Gold."));
		say("fackel");
		assertTrue(text(), text().startsWith("5 Fackeln für|10 Gold."));
		say("schlüssel");
		assertTrue(text(), text().startsWith("3 Schlüssel für|15 Gold."));
		assertEquals(food + 10, panel.food);
		assertEquals(torches + 5, panel.torches);
		assertEquals(keys + 3, panel.keys);
		assertEquals(965 - 35, panel.gold);
		// Row 13 of the party display ends with the gold, 930.
		assertTrue(MainWindow.pnlText.listContent[13], MainWindow.pnlText.listContent[13].endsWith(" 930"));
	}

	@Test
	public void shopsRefuse() throws Exception {
		enterTown();
		talkTo(3, 1, KeyEvent.VK_LEFT);
		say("gift");
		assertTrue(text(), text().startsWith("Niemand ist vergiftet."));
		say("leben");
		assertTrue(text(), text().startsWith("Niemand ist tot."));
		ch[3].zustand = 'D';
		ch[3].aktHp = 0;
		say("heilen 4");
		assertTrue(text(), text().startsWith("Tote kann ich nicht|heilen."));
		assertEquals(0, ch[3].aktHp);
		// No refusal charges anything, so the starting 200 gold is untouched.
		assertEquals(200, panel.gold);
		panel.gold = 9; // below every price
		ch[0].aktHp = 5;
		ch[2].zustand = 'P';
		for (String s : new String[] { "heilen 1", "gift", "leben" }) {
			say(s);
			assertTrue(s + ": " + text(), text().startsWith("Ihr habt nicht genug|Gold."));
		}
		assertEquals(5, ch[0].aktHp);
		assertEquals('P', ch[2].zustand);
		assertEquals('D', ch[3].zustand);

		talkTo(7, 1, KeyEvent.VK_RIGHT);
		say("kauf schwert");
		assertTrue(text(), text().startsWith("Ihr habt nicht genug|Gold."));
		say("verkauf schwert");
		assertTrue(text(), text().startsWith("Diese Waffe habt ihr|nicht."));
		// Selling a Schwert is refused because the party holds only the Axt, so the inventory
		// keeps its one weapon.
		assertEquals(1, MainWindow.inventoryWaffen.size());

		talkTo(3, 5, KeyEvent.VK_LEFT);
		say("kauf leder");
		assertTrue(text(), text().startsWith("Ihr habt nicht genug|Gold."));
		say("verkauf leder");
		assertTrue(text(), text().startsWith("Diese Rüstung habt ihr|nicht."));
		assertEquals(1, MainWindow.inventoryRuestung.size());

		talkTo(7, 5, KeyEvent.VK_RIGHT);
		int food = panel.food, torches = panel.torches, keys = panel.keys;
		for (String s : new String[] { "essen", "fackel", "schlüssel" }) {
			say(s);
			assertTrue(s + ": " + text(), text().startsWith("Ihr habt nicht genug|Gold."));
		}
		assertEquals(9, panel.gold);
		assertEquals(food, panel.food);
		assertEquals(torches, panel.torches);
		assertEquals(keys, panel.keys);
		panel.gold = 10; // just the price
		say("essen");
		assertEquals(0, panel.gold);
		assertEquals(food + 10, panel.food);
	}

	@Test
	public void keywordsArePrefixesCommonAnswersExact() throws Exception {
		// 4,6 is Burg Eichenfels, and two steps up lead to the king.
		panel.xMapPosition = 4;
		panel.yMapPosition = 6;
		key(KeyEvent.VK_SPACE);
		keys(KeyEvent.VK_UP, 2); // to King Harald
		assertTrue(MainWindow.talk);
		// A keyword matches when the line starts with it, ignoring case; jo is shorter than the
		// keyword and fails. Common answers such as hallo only match when the trimmed line equals
		// them.
		say("Jobs bitte");
		assertTrue(text(), text().startsWith("Ich herrsche über|"));
		say("jo");
		assertTrue(text(), text().contains("Das verstehe ich nicht."));
		say("KÄMPFER");
		assertTrue(text(), text().startsWith("Kämpfer:|Leben für den Nahkampf."));
		say("elf");
		assertTrue(text(), text().startsWith("Elfen:|"));
		say("  hallo ");
		assertTrue(text(), text().startsWith("Seid gegrüßt, Fremde!"));
		say("hallo du");
		assertTrue(text(), text().contains("Das verstehe ich nicht."));
		// his own keyword comes before the common answer
		say("drache");
		assertTrue(text(), text().startsWith("Der Drache haust hinter|"));
		say("steinex");
		assertTrue(text(), text().startsWith("Einer liegt in meiner|"));
	}

	/** The offer lists name and price, the prices ending in one column. */
	private void assertOffer(String... rows) {
		// Runs of spaces are collapsed before each row is compared, and every row must be 23
		// characters long, so the prices end in the same column.
		String[] shown = text().split("\\|");
		assertEquals("Ich biete:", shown[0]);
		for (int i = 0; i < rows.length; i++) {
			assertEquals(text(), rows[i], shown[i + 1].replaceAll(" +", " "));
			assertEquals(text(), 23, shown[i + 1].length());
		}
	}

	private void enterTown() throws Exception {
		// Sets Wiesental's map cell, so space enters the town at 5,3.
		panel.xMapPosition = 8;
		panel.yMapPosition = 8;
		key(KeyEvent.VK_SPACE);
	}

	/** Puts the party next to a counter and walks against it. */
	private void talkTo(int x, int y, int keyCode) throws Exception {
		// Any running talk is ended first, because the arrow keys do not walk while the party is
		// talking.
		if (MainWindow.talk)
			say("");
		panel.xSettPosition = x;
		panel.ySettPosition = y;
		key(keyCode);
		assertTrue(MainWindow.talk);
	}

	private static void assertStats(Character c, int level, int hp, int st, int dx, int mg) {
		// All five values are joined into one string, so a failure shows every stat at once.
		assertEquals(c.name, level + " " + hp + " " + st + " " + dx + " " + mg,
				c.level + " " + c.hp + " " + c.st + " " + c.dx + " " + c.mg);
	}

	/** Paints the panel until the middles of the 11x11 view cells x,y show the pictures given. */
	private void assertView(Object... cells) throws Exception {
		// w and h are the cell size in pixels, the panel size divided by zoom. A cell's middle
		// pixel is x*w + w/2; with w 40, cell 2 lies at 100.
		int w = panel.getWidth() / panel.zoom, h = panel.getHeight() / panel.zoom;
		BufferedImage img = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_ARGB);
		String wrong = "";
		// scaled pictures are made in the background: paint again until they are done
		for (int i = 0; i < 100 && (i == 0 || !wrong.isEmpty()); i++) {
			// The sleep grows by 5 ms each pass, 0, 5, 10 and so on, and the loop stops as soon as
			// no cell is wrong or after 100 passes.
			Thread.sleep(i * 5);
			EventQueue.invokeAndWait(() -> panel.paintComponent(img.getGraphics()));
			wrong = "";
			for (int c = 0; c < cells.length; c += 3)
				if (img.getRGB((Integer) cells[c] * w + w / 2, (Integer) cells[c + 1] * h + h / 2) != ImageIO
						.read(getClass().getResource("/img/" + cells[c + 2] + ".png")).getRGB(0, 0))
					wrong += " " + cells[c + 2];
		}
		// Names each picture that still did not match after the last paint.
		assertEquals("", wrong);
	}
}
