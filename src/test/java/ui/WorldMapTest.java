/*
 * Drives the running game window with key presses, menu clicks and mouse events, then checks the
 * world-map position, render mode, text rows, party values, the music playing and the colours
 * painted on screen. The base class supplies the input helpers. The local helpers move the party
 * directly, read the text panel, search nested menus, click party rows and sample a painted map
 * cell. Several tests first overwrite static state on MainWindow, such as surfaceMonsters or the
 * GAME_PARAM values, so that random spawns or round effects cannot upset the expected numbers. The
 * tests assume the start state: party at (4,8) and ship at (1,8).
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.Test;

import classes.Monster;
import sound.SoundPlayer;

/** The world map: start, walking, ship, rounds, party selection, view and music per place. */
public class WorldMapTest extends GameTest {
	/**
	 * RGB values compared with what colour() returns; UNSEEN is black, the colour a cell out of
	 * sight paints as.
	 */
	static final int WHITE = 0xffffff, WATER = 0x1e5aa8, GRASS = 0x3a9d23, SHIP = 0x8b4513, UNSEEN = 0;

	/** Paints the panel into an image and gives the colour in the middle of map cell (x, y). */
	int colour(int x, int y) throws Exception {
		// Same size as the panel, so the cell grid in the image matches the one on screen.
		BufferedImage im = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		java.awt.MediaTracker mt = new java.awt.MediaTracker(panel); // scaled images come in late
		// Every non-null image in the panel's img array is registered under one id, so waitForAll
		// blocks until all of them have loaded or failed.
		for (java.awt.Image i : (java.awt.Image[]) get(GraphicsPanel.class, panel, "img"))
			if (i != null)
				mt.addImage(i, 0);
		mt.waitForAll();
		// invokeAndWait paints on the event thread and returns only when the image is fully drawn,
		// so the pixel read below never sees a half-painted frame.
		EventQueue.invokeAndWait(() -> panel.paintComponent(im.createGraphics()));
		// zoom is the number of cells shown along each side, so w and h are one cell's size in
		// pixels.
		int w = panel.getWidth() / panel.zoom, h = panel.getHeight() / panel.zoom;
		// The party sits in the middle column and row, zoom / 2. With zoom 11 and the party at
		// (4,8), colour(1,8) gives sx = 1 − 4 + 5 = 2 and sy = 5, so the sample is taken at pixel
		// (2w + w/2, 5h + h/2). The cell must lie within zoom / 2 of the party without crossing a
		// map edge.
		int sx = x - panel.xMapPosition + panel.zoom / 2, sy = y - panel.yMapPosition + panel.zoom / 2;
		// The mask drops the alpha byte that getRGB puts in the top eight bits.
		return im.getRGB(sx * w + w / 2, sy * h + h / 2) & 0xffffff;
	}

	/**
	 * Places the party without a round or a message; onBoard and the ship position stay as they
	 * were, so tests that need them set them separately.
	 */
	void at(int x, int y) {
		panel.xMapPosition = x;
		panel.yMapPosition = y;
	}

	void assertAt(int x, int y) {
		assertEquals("x", x, panel.xMapPosition);
		assertEquals("y", y, panel.yMapPosition);
	}

	/** The text area without the blank rows at its end. */
	String shown() {
		// Text rows come joined by '|'. This strips the trailing run of separators and spaces left
		// by empty rows, so "Grünland|Ihr wandert nach Osten| | " becomes "Grünland|Ihr wandert
		// nach Osten".
		return text().replaceAll("[| ]+$", "");
	}

	String row(int i) {
		// Rows 0 to 3 are the party, row 5 begins with the selected character's name, and rows 13
		// to 16 show gold, food, keys and torches.
		return MainWindow.pnlText.listContent[i];
	}

	/** No monster walks up during a walk: the only slot stays filled, so none spawns. */
	void noMonsters() {
		// The one slot holds a monster with lifetime 99999, so there is never a free slot for a
		// new monster.
		MainWindow.surfaceMonsters = new Monster[] { new Monster(MainWindow.monsterTypes.get(0), 0, 0, 0, 99999) };
	}

	/**
	 * The menu and submenu are matched by their screenTexts entries, but the item by its literal
	 * text, such as "12 Punkt". Every component of the submenu is cast to JMenuItem.
	 */
	void subMenu(String menuKey, String subKey, String itemText) throws Exception {
		JMenuBar bar = find(window, JMenuBar.class).get(0);
		for (int i = 0; i < bar.getMenuCount(); i++)
			if (bar.getMenu(i).getText().equals(MainWindow.screenTexts.get(menuKey)))
				for (java.awt.Component c : bar.getMenu(i).getMenuComponents())
					if (c instanceof JMenu && ((JMenu) c).getText().equals(MainWindow.screenTexts.get(subKey)))
						for (java.awt.Component s : ((JMenu) c).getMenuComponents())
							if (((JMenuItem) s).getText().equals(itemText)) {
								// The click runs on the event thread. flush follows so the test's
								// checks see its effect; return then skips the error at the end.
								EventQueue.invokeLater(((JMenuItem) s)::doClick);
								flush();
								return;
							}
		throw new AssertionError("no menu item " + itemText);
	}

	/**
	 * Sends a press and then a release with button 1, 5 pixels in from the left of row r and
	 * halfway down it, as a real click would; each event goes through the event queue and is
	 * flushed before the next.
	 */
	void clickPartyRow(int r) throws Exception {
		javax.swing.JList<String> list = MainWindow.pnlText.listCharacter;
		Rectangle b = list.getCellBounds(r, r);
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
			MouseEvent e = new MouseEvent(list, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
					b.x + 5, b.y + b.height / 2, 1, false, MouseEvent.BUTTON1);
			EventQueue.invokeLater(() -> list.dispatchEvent(e));
			flush();
		}
	}

	/**
	 * Of the five players listed, all but p must be stopped; p must be the panel's current player
	 * and its sequencer must be running.
	 */
	void assertPlays(SoundPlayer p) {
		assertSame(p, panel.aktSoundPlayer);
		assertTrue("music runs", p.sequencer.isRunning());
		for (SoundPlayer o : new SoundPlayer[] { MainWindow.sndPlayerWanderer, MainWindow.sndPlayerTowns,
				MainWindow.sndPlayerCastle, MainWindow.sndPlayerKloster, MainWindow.sndPlayerShrine })
			if (o != p)
				assertFalse("only one music plays", o.sequencer.isRunning());
	}

	@Test
	public void startsOnWorldMapWithMenusPartyGoodsTextMusicAndSight() throws Exception {
		assertTrue(window.isShowing());
		assertEquals(GraphicsPanel.RENDER_MODE_WILDERNESS, panel.renderMode);
		assertAt(4, 8);
		JMenuBar bar = find(window, JMenuBar.class).get(0);
		String menus = "";
		for (int i = 0; i < bar.getMenuCount(); i++)
			menus += bar.getMenu(i).getText() + ",";
		// The top menu texts in order, each followed by a comma.
		assertEquals("Spiel,Ansicht,Zaubersprüche,Charaktere,Sonstiges,", menus);
		// Each party row is the name, the HP right-aligned and the state letter.
		assertEquals("Alrik                   30 G", row(0));
		assertEquals("Anselm                  28 G", row(3));
		assertTrue(row(5), row(5).startsWith("Alrik"));
		assertEquals("Gold                     200", row(13));
		assertEquals("Nahrung                  100", row(14));
		assertEquals("Schlüssel                  5", row(15));
		assertEquals("Fackeln                    5", row(16));
		assertTrue(text(), text().startsWith("Willkommen, Helden!|Die Welt braucht euch."));
		assertEquals(12, MainWindow.pnlText.font.getSize());
		assertPlays(MainWindow.sndPlayerWanderer);

		// sight: the party and its ship are drawn, open land and water are seen far off,
		// forest hides what lies behind it (the same offset to the north-west is seen)
		assertEquals(WHITE, colour(4, 8));
		assertEquals(SHIP, colour(1, 8));
		assertEquals(WATER, colour(0, 8));
		// (4,3) lies five rows north across open land and is still seen.
		assertEquals(GRASS, colour(4, 3));
		assertEquals(WATER, colour(1, 3));
		assertEquals(UNSEEN, colour(7, 3));
	}

	@Test
	public void walksWithArrowKeysStopsAtMountainsAndWaterWrapsAtTheEdges() throws Exception {
		noMonsters();
		key(KeyEvent.VK_RIGHT);
		assertAt(5, 8);
		assertEquals("Grünland|Ihr wandert nach Osten", shown());
		key(KeyEvent.VK_UP);
		assertAt(5, 7);
		assertEquals("Grünland|Ihr wandert nach Norden", shown());
		key(KeyEvent.VK_LEFT);
		assertAt(4, 7);
		assertEquals("Grünland|Ihr wandert nach Westen", shown());
		key(KeyEvent.VK_UP);
		assertAt(4, 6);
		// (4,6) is a place that can be entered; the music test enters the castle there.
		assertEquals("Grünland|Ihr wandert nach Norden|Leertaste: eintreten", shown());
		key(KeyEvent.VK_DOWN);
		assertEquals("Grünland|Ihr wandert nach Süden", shown());

		at(9, 6); // forest is walkable, the dungeon entrance in it gives the tip
		key(KeyEvent.VK_UP);
		assertAt(9, 5);
		assertEquals("Finsterwald|Ihr wandert nach Norden", shown());
		key(KeyEvent.VK_UP);
		assertAt(9, 4);
		assertTrue(shown(), shown().endsWith("|Ihr wandert nach Norden|Leertaste: eintreten"));

		at(14, 4); // mountains to the east, water to the west of (2,9)
		key(KeyEvent.VK_RIGHT);
		assertAt(14, 4);
		at(2, 9);
		key(KeyEvent.VK_LEFT);
		assertAt(2, 9);
		assertFalse(panel.onBoard);

		at(10, 0); // land runs over the top and bottom edge
		key(KeyEvent.VK_UP);
		// Stepping north from row 0 lands on row 19, so the map has 20 rows.
		assertAt(10, 19);
		key(KeyEvent.VK_DOWN);
		assertAt(10, 0);
		assertEquals(GraphicsPanel.RENDER_MODE_WILDERNESS, panel.renderMode);
	}

	@Test
	public void swampWarnsOfAmbushAndAmbushStartsFight() throws Exception {
		noMonsters();
		// The tile object is shared by every swamp cell, so changing ambush here affects them all.
		classes.NameMapTile swamp = (classes.NameMapTile) MainWindow.nameMap.nameMapTiles.get("m");
		swamp.ambush = 1; // warning, but never a fight
		at(6, 9);
		key(KeyEvent.VK_DOWN);
		assertAt(6, 10);
		assertEquals("Nebelsumpf|Ihr wandert nach Süden|Hier lauern Schlangen!", shown());
		assertEquals(GraphicsPanel.RENDER_MODE_WILDERNESS, panel.renderMode);
		swamp.ambush = 100; // a fight every step
		key(KeyEvent.VK_DOWN);
		assertEquals(GraphicsPanel.RENDER_MODE_TACTICS, panel.renderMode);
	}

	@Test
	public void boardsShipSailsAroundTheWorldAndLeavesItOnLand() throws Exception {
		noMonsters();
		// Two steps west from the start reach (2,8); the third step goes onto the ship's cell and
		// boards.
		keys(KeyEvent.VK_LEFT, 2);
		assertAt(2, 8);
		key(KeyEvent.VK_LEFT);
		assertAt(1, 8);
		assertTrue(panel.onBoard);
		assertEquals(SHIP, colour(1, 8)); // no hero on the ship
		key(KeyEvent.VK_LEFT);
		assertAt(0, 8);
		assertEquals("Das weite Meer|Ihr segelt nach Westen", shown());
		key(KeyEvent.VK_LEFT);
		// West of column 0 is column 19, and the ship moves with the party.
		assertAt(19, 8);
		assertEquals(19, panel.xShipPosition);
		key(KeyEvent.VK_RIGHT);
		assertAt(0, 8);
		assertEquals(0, panel.xShipPosition);
		key(KeyEvent.VK_RIGHT);
		assertEquals("Das weite Meer|Ihr segelt nach Osten", shown());
		// Stepping onto land leaves the ship behind at (1,8), as the checks further down show.
		key(KeyEvent.VK_RIGHT);
		assertAt(2, 8);
		assertFalse(panel.onBoard);
		key(KeyEvent.VK_RIGHT);
		assertAt(3, 8);
		assertEquals(1, panel.xShipPosition);
		assertEquals(8, panel.yShipPosition);
		assertEquals(SHIP, colour(1, 8));

		at(2, 9); // boarding southwards, sailing south and north, wrapping there, landing northwards
		panel.yShipPosition = 10;
		panel.xShipPosition = 2;
		key(KeyEvent.VK_DOWN);
		assertAt(2, 10);
		assertTrue(panel.onBoard);
		key(KeyEvent.VK_DOWN);
		assertAt(2, 11);
		assertEquals("Das weite Meer|Ihr segelt nach Süden", shown());
		key(KeyEvent.VK_UP);
		assertEquals("Das weite Meer|Ihr segelt nach Norden", shown());
		key(KeyEvent.VK_UP);
		assertAt(2, 9);
		assertFalse(panel.onBoard);
		// The ship stays on row 10, where the party left it.
		assertEquals(10, panel.yShipPosition);
		at(2, 0);
		panel.yShipPosition = 0;
		panel.onBoard = true;
		key(KeyEvent.VK_UP);
		assertAt(2, 19);
		assertEquals(19, panel.yShipPosition);
		key(KeyEvent.VK_DOWN);
		assertAt(2, 0);
		assertEquals(0, panel.yShipPosition);

		at(18, 6); // sailing: mountains stop the ship
		panel.xShipPosition = 18;
		panel.yShipPosition = 6;
		panel.onBoard = true;
		key(KeyEvent.VK_LEFT);
		assertAt(18, 6);
		assertTrue(panel.onBoard);
	}

	@Test
	public void roundsEatStarvePoisonHealAndTheLastStarvingLosesTheGame() throws Exception {
		noMonsters();
		// Setting each interval to 1 makes every step one full round of eating, healing, mana and
		// poison.
		MainWindow.GAME_PARAM_EAT_FOOD_EVERY_X_MOVE = 1;
		MainWindow.GAME_PARAM_HPLOST_STARVING = 2;
		MainWindow.GAME_PARAM_HPLOST_EVERY_X_POISONMOVE = 1;
		MainWindow.GAME_PARAM_HPHEAL_EVERY_X_MOVE = 1;
		MainWindow.GAME_PARAM_MPHEAL_EVERY_X_MOVE = 1;
		classes.Character[] c = MainWindow.characters;
		panel.food = 1;
		c[0].aktHp = 20;
		c[1].aktHp = 20;
		c[1].aktMg = 5;
		c[1].zustand = 'P';
		c[2].aktHp = 0;
		c[2].aktMg = 0;
		c[2].zustand = 'D';
		at(14, 4);
		key(KeyEvent.VK_RIGHT); // blocked: no round
		assertEquals(1, panel.food);
		assertEquals(20, c[0].aktHp);
		key(KeyEvent.VK_LEFT); // food 1 -> 0, everyone heals, the poison eats it up again
		assertEquals(0, panel.food);
		assertEquals(21, c[0].aktHp);
		assertEquals(20, c[1].aktHp);
		assertEquals(6, c[1].aktMg);
		assertEquals(0, c[2].aktHp);
		// Anselm is already at his maximum of 28, so healing adds nothing.
		assertEquals(28, c[3].aktHp);
		key(KeyEvent.VK_LEFT); // starving: -2, healing +1
		assertEquals(0, panel.food);
		// Alrik goes 21 − 2 + 1 = 20; Elwin goes 20 − 2 + 1 − 1 for poison = 18, while his mana
		// rises to 7.
		assertEquals(20, c[0].aktHp);
		assertEquals(18, c[1].aktHp);
		assertEquals(7, c[1].aktMg);
		assertEquals(0, c[2].aktHp);
		assertEquals(0, c[2].aktMg);
		assertEquals('D', c[2].zustand);
		assertEquals(27, c[3].aktHp);
		assertEquals("Elwin                   18 P", row(1));
		assertEquals("Nahrung                    0", row(14));

		// the last hero starves: the game is lost and begins anew with a sound party
		c[0].aktHp = 1;
		for (int i = 1; i < 4; i++) {
			c[i].aktHp = 0;
			c[i].zustand = 'D';
		}
		// Alrik's 1 − 2 + 1 leaves 0 HP, so no hero is left alive.
		key(KeyEvent.VK_LEFT);
		assertSame(MainWindow.sndPlayerDead, panel.aktSoundPlayer);
		// The game restarts at (4,8) with 100 food and every hero at full HP.
		assertTrue(answer(null).startsWith("Eure Gruppe ist gefallen."));
		assertAt(4, 8);
		assertEquals(100, panel.food);
		for (classes.Character h : MainWindow.characters)
			assertEquals(h.name + " " + h.zustand, h.hp, h.aktHp);
		assertPlays(MainWindow.sndPlayerWanderer);
	}

	@Test
	public void surfaceMonstersSpawnExpireAndHuntTheParty() throws Exception {
		// A spawn every round fills all three empty slots in the first round, as the loop below
		// checks.
		MainWindow.GAME_PARAM_NEW_MONSTER_EVERY_X_ROUNDS = 1;
		MainWindow.GAME_PARAM_LIFETIME_MONSTER = Integer.MAX_VALUE; // none dies at once (p < 1e-9)
		MainWindow.surfaceMonsters = new Monster[3];
		// on the ship no monster can reach the party
		at(0, 8);
		panel.xShipPosition = 0;
		panel.yShipPosition = 8;
		panel.onBoard = true;
		key(KeyEvent.VK_RIGHT);
		for (Monster m : MainWindow.surfaceMonsters) {
			assertNotNull(m);
			assertNotEquals("spawns only where its kind lives", 'X', m.type.spawnarea);
			// The string lists the tile letters counted as land; the map is indexed [x][y].
			assertTrue("on land", ".wsbkShT,".indexOf(MainWindow.surfaceMap.map[m.x][m.y]) >= 0);
			// With lifetime 0 each one expires in the next round, and because all slots are full
			// then, none spawns.
			m.lifetime = 0;
		}
		key(KeyEvent.VK_LEFT); // all slots full: none spawns, all expire
		for (Monster m : MainWindow.surfaceMonsters)
			assertNull(m);

		// a kobold three steps off comes for the party walking to and fro and starts a fight
		Monster kobold = new Monster(MainWindow.monsterTypes.get(0), 7, 8, 0, 99999);
		MainWindow.surfaceMonsters = new Monster[] { kobold };
		panel.onBoard = false;
		at(4, 8);
		// The party steps between (4,8) and the cell to its south. The loop ends as soon as the
		// fight starts, or after 200 rounds.
		for (int i = 0; i < 200 && panel.renderMode == GraphicsPanel.RENDER_MODE_WILDERNESS; i++) {
			int kx = kobold.x, ky = kobold.y;
			key(i % 2 == 0 ? KeyEvent.VK_DOWN : KeyEvent.VK_UP);
			assertTrue("one step at a time", Math.abs(kobold.x - kx) + Math.abs(kobold.y - ky) <= 1);
		}
		assertEquals(GraphicsPanel.RENDER_MODE_TACTICS, panel.renderMode);
	}

	@Test
	public void selectsLivingCharactersByKeyMenuAndClick() throws Exception {
		key(KeyEvent.VK_3);
		// Key 3 selects index 2; the number keys count from 1.
		assertEquals(2, MainWindow.selectedSurfaceCharacter);
		assertTrue(row(5), row(5).startsWith("Mira"));
		menu("mCharacters", "2)");
		assertEquals(1, MainWindow.selectedSurfaceCharacter);
		assertTrue(row(5), row(5).startsWith("Elwin"));
		clickPartyRow(3);
		assertEquals(3, MainWindow.selectedSurfaceCharacter);
		assertTrue(row(5), row(5).startsWith("Anselm"));
		// A click on a row outside the party leaves the selection unchanged.
		clickPartyRow(5); // not a party row
		assertEquals(3, MainWindow.selectedSurfaceCharacter);

		// A dead hero cannot be chosen by key, menu or click; Anselm stays selected.
		MainWindow.characters[0].zustand = 'D';
		key(KeyEvent.VK_1);
		menu("mCharacters", "1)");
		clickPartyRow(0);
		assertEquals(3, MainWindow.selectedSurfaceCharacter);
		assertTrue(row(5), row(5).startsWith("Anselm"));
		assertAt(4, 8);
	}

	@Test
	public void zoomsInAndOutAndSetsFontSizes() throws Exception {
		// Zoom starts at 11 and moves in steps of 2, stopping at 3 when zooming in and at 21 when
		// zooming out.
		int[] in = { 9, 7, 5, 3, 3 };
		for (int z : in) {
			menu("mView", "Hineinzoomen");
			assertEquals(z, panel.zoom);
		}
		assertEquals(WHITE, colour(4, 8));
		// At zoom 3 only the party's cell and its neighbours are shown, and the cell to the east
		// is grass.
		assertEquals(GRASS, colour(5, 8));
		int[] out = { 5, 7, 9, 11, 13, 15, 17, 19, 21, 21 };
		for (int z : out) {
			menu("mView", "Herauszoomen");
			assertEquals(z, panel.zoom);
		}
		assertEquals(WHITE, colour(4, 8));
		assertEquals(WATER, colour(0, 8));

		for (int size : new int[] { 8, 10, 12, 14, 16, 20, 24 }) {
			subMenu("mView", "mFontsize", size + " Punkt");
			assertEquals(size, MainWindow.pnlText.font.getSize());
			assertEquals(size, MainWindow.pnlText.listCharacter.getFont().getSize());
			// The list's fixed cell height is always the font size plus 1.
			assertEquals(size + 1, MainWindow.pnlText.listCharacter.getFixedCellHeight());
		}
	}

	@Test
	public void musicChangesWithThePlace() throws Exception {
		noMonsters();
		// The four places, entered in order, play the music at the same index of the array below.
		int[][] places = { { 8, 8 }, { 4, 6 }, { 13, 7 }, { 13, 11 } };
		SoundPlayer[] music = { MainWindow.sndPlayerTowns, MainWindow.sndPlayerCastle, MainWindow.sndPlayerKloster,
				MainWindow.sndPlayerShrine };
		for (int i = 0; i < places.length; i++) {
			at(places[i][0], places[i][1]);
			key(KeyEvent.VK_SPACE);
			assertEquals(GraphicsPanel.RENDER_MODE_SETTLEMENT, panel.renderMode);
			assertPlays(music[i]);
			// From column 0, a step west leaves the settlement and returns to the world map.
			panel.xSettPosition = 0;
			key(KeyEvent.VK_LEFT);
			assertEquals(GraphicsPanel.RENDER_MODE_WILDERNESS, panel.renderMode);
			assertPlays(MainWindow.sndPlayerWanderer);
		}
		// music that has ended starts again with the next key
		MainWindow.sndPlayerWanderer.stop();
		key(KeyEvent.VK_F7);
		assertPlays(MainWindow.sndPlayerWanderer);
	}
}
