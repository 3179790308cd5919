/*
 * Tests the crypt, the first dungeon, by pressing keys and menu entries on the GameTest panel and
 * reading back the position, map tiles, inventory and messages. The static helpers read a tile as
 * map[x][y], look up inventory items by name, and enter the crypt with its entry item. They also
 * set level, position and facing directly, so a test can skip the walk to a spot.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

import classes.Character;
import classes.Dungeon;
import classes.Item;

/** The crypt "Gruft": entering, walking, doors, ladders, torch, search, fountains, map. */
public class DungeonTest extends GameTest {

	static char tile(int level, int x, int y) {
		return MainWindow.dungeons[0].levels[level].map[x][y];
	}

	static boolean has(String item) {
		return MainWindow.inventoryItems.stream().anyMatch(i -> i.name.equals(item));
	}

	/** Gives the party the crypt's entry item and presses Space on its entrance. */
	static void enter(GameTest t) throws Exception {
		// The enter_dungeon effect naming Gruft is what lets Space on the entrance at (9,4) open
		// the crypt; without the item the first test finds the entrance locked.
		MainWindow.inventoryItems.add(new Item("Runenschlüssel", 1, 2, "enter_dungeon", "Gruft"));
		t.panel.xMapPosition = 9;
		t.panel.yMapPosition = 4;
		t.key(KeyEvent.VK_SPACE);
	}

	static void at(GameTest t, int level, int x, int y, int dir) {
		t.panel.aktDungLevel = level;
		t.panel.xDungPosition = x;
		t.panel.yDungPosition = y;
		t.panel.dungViewDirection = dir;
	}

	@Test
	public void entersWalksOpensDoorClimbsAndLeaves() throws Exception {
		panel.xMapPosition = 9;
		panel.yMapPosition = 4;
		key(KeyEvent.VK_SPACE);
		assertEquals(GraphicsPanel.RENDER_MODE_WILDERNESS, panel.renderMode);
		assertTrue(text(), text().contains("verschlossen"));

		enter(this);
		assertEquals(GraphicsPanel.RENDER_MODE_DUNGEON, panel.renderMode);
		assertAt(0, 2, 1);
		assertEquals(Dungeon.VIEW_DIRECTION_EAST, panel.dungViewDirection);
		assertTrue(text(), text().contains("Ihr betretet|Gruft|Es ist dunkel."));
		assertSame(MainWindow.sndPlayerDungeon, panel.aktSoundPlayer);
		assertTrue(panel.aktSoundPlayer.sequencer.isRunning());

		key(KeyEvent.VK_LEFT);
		assertEquals(Dungeon.VIEW_DIRECTION_NORTH, panel.dungViewDirection);
		assertTrue(text(), text().contains("Blick nach Norden"));
		key(KeyEvent.VK_RIGHT);
		key(KeyEvent.VK_UP);
		assertAt(0, 3, 1);
		assertTrue(text(), text().contains("Ihr geht weiter."));
		// Down steps back one cell, so the next Down runs into the ladder behind and changes
		// nothing.
		key(KeyEvent.VK_DOWN);
		assertAt(0, 2, 1);
		assertTrue(text(), text().contains("Ihr geht zurück."));
		key(KeyEvent.VK_DOWN); // the ladder 'u' behind
		assertAt(0, 2, 1);
		assertTrue(text(), text().contains("Der Weg ist versperrt."));

		// Two steps east reach (4,1). After the turn south, Up at door '1' opens it and uses one
		// key but leaves the party in place; only the next Up walks onto (4,2).
		keys(KeyEvent.VK_UP, 2);
		key(KeyEvent.VK_RIGHT);
		assertEquals(Dungeon.VIEW_DIRECTION_SOUTH, panel.dungViewDirection);
		key(KeyEvent.VK_UP); // door '1' at (4,2)
		assertAt(0, 4, 1);
		assertEquals('.', tile(0, 4, 2));
		assertEquals(4, panel.keys);
		assertTrue(text(), text().contains("Die Tür ist offen."));
		key(KeyEvent.VK_UP);
		assertAt(0, 4, 2);

		// The ladders link (7,8) on level 0 with (2,1) on level 1, and (1,1) on level 1 with (8,8)
		// on level 0.
		at(this, 0, 7, 8, 2); // on the ladder down 'd'
		key(KeyEvent.VK_SPACE);
		assertAt(1, 2, 1);
		key(KeyEvent.VK_UP);
		assertAt(1, 1, 1);
		key(KeyEvent.VK_SPACE);
		assertAt(0, 8, 8);
		assertEquals(GraphicsPanel.RENDER_MODE_DUNGEON, panel.renderMode);

		// Space at (1,1) on level 0 leaves the crypt; aktDungLevel -1 then marks the party as
		// outside, back at map column 9.
		at(this, 0, 1, 1, 0);
		key(KeyEvent.VK_SPACE);
		assertEquals(GraphicsPanel.RENDER_MODE_WILDERNESS, panel.renderMode);
		assertEquals(-1, panel.aktDungLevel);
		assertEquals(9, panel.xMapPosition);
		assertSame(MainWindow.sndPlayerWanderer, panel.aktSoundPlayer);
	}

	@Test
	public void doorsNeedKeysAndEveryTryUsesOne() throws Exception {
		enter(this);
		// With no keys the door stays '2' and the key count stays 0.
		at(this, 1, 6, 4, 2); // facing door '2' at (5,4)
		panel.keys = 0;
		key(KeyEvent.VK_UP);
		assertTrue(text(), text().contains("Die Tür ist verschlossen."));
		assertEquals('2', tile(1, 5, 4));
		assertEquals(0, panel.keys);

		// A '2' door opens on 70% of tries: 40 keys all break with chance 0.3^40.
		panel.keys = 40;
		// Every try costs one key, so after n tries 40 - n keys remain; the loop stops once the
		// tile turns to floor.
		int tries = 0;
		while (tile(1, 5, 4) == '2' && tries < 40) {
			key(KeyEvent.VK_UP);
			tries++;
			assertEquals(40 - tries, panel.keys);
			if (tile(1, 5, 4) == '2')
				assertTrue(text(), text().contains("Der Schlüssel bricht ab."));
		}
		assertEquals('.', tile(1, 5, 4));
		assertAt(1, 6, 4);
		assertTrue(text(), text().contains("Die Tür ist offen."));
	}

	@Test
	public void torchBurnsOnlyInDungeonsOneAtATime() throws Exception {
		key(KeyEvent.VK_F2);
		assertTrue(text(), text().contains("Fackeln nur in Gewölben."));
		assertEquals(5, panel.torches);
		assertEquals(0, panel.light);

		enter(this);
		key(KeyEvent.VK_F2);
		assertTrue(text(), text().contains("Die Fackel brennt."));
		assertEquals(4, panel.torches);
		// A lit torch sets light to the burn time in moves; while light is above zero a second
		// torch is refused and none is used.
		assertEquals(MainWindow.GAME_PARAM_TORCH_BURNS_FOR_X_MOVES, panel.light);
		menu("mMisc", "Fackel");
		assertTrue(text(), text().contains("Es brennt schon Licht."));
		assertEquals(4, panel.torches);
		at(this, 0, 7, 6, 0); // the lit view, painted all round, with fountains and the ladder in sight
		for (String view : new String[] { "Norden", "Westen", "Süden", "Osten" }) {
			key(KeyEvent.VK_LEFT);
			assertTrue(text(), text().startsWith("Ihr dreht euch links.|Blick nach " + view));
		}

		panel.light = 0;
		panel.torches = 0;
		key(KeyEvent.VK_F2);
		assertTrue(text(), text().contains("Keine Fackel mehr."));
		assertEquals(0, panel.light);
	}

	@Test
	public void searchFindsItemsOnTheMapInSettlementsAndDungeons() throws Exception {
		// A found item is added once; a second search on the same cell adds nothing, so one item
		// remains.
		panel.xMapPosition = 2;
		panel.yMapPosition = 5;
		key(KeyEvent.VK_F3);
		assertTrue(text(), text().contains("Gefunden:|Sonnenstein"));
		assertTrue(has("Sonnenstein"));
		key(KeyEvent.VK_F3);
		assertTrue(text(), text().contains("Das habt ihr schon."));
		assertEquals(1, MainWindow.inventoryItems.size());

		// Inside, one step up and one left finds the key, and two steps right finds the crypt's
		// map, with nothing in between; three steps down lead back out.
		panel.xMapPosition = 13; // the monastery
		panel.yMapPosition = 7;
		key(KeyEvent.VK_SPACE);
		assertEquals(GraphicsPanel.RENDER_MODE_SETTLEMENT, panel.renderMode);
		key(KeyEvent.VK_UP);
		key(KeyEvent.VK_LEFT);
		key(KeyEvent.VK_F3);
		assertTrue(text(), text().contains("Gefunden:|Runenschlüssel"));
		key(KeyEvent.VK_RIGHT);
		menu("mMisc", "Suchen");
		assertTrue(text(), text().contains("Nichts gefunden."));
		key(KeyEvent.VK_RIGHT);
		key(KeyEvent.VK_F3);
		assertTrue(text(), text().contains("Gefunden:|Karte der Gruft"));
		key(KeyEvent.VK_LEFT);
		keys(KeyEvent.VK_DOWN, 3);
		assertEquals(GraphicsPanel.RENDER_MODE_WILDERNESS, panel.renderMode);

		// The key found in the settlement is enough here, so no enter() call is needed.
		panel.xMapPosition = 9; // the found key opens the crypt
		panel.yMapPosition = 4;
		key(KeyEvent.VK_SPACE);
		assertEquals(GraphicsPanel.RENDER_MODE_DUNGEON, panel.renderMode);
		at(this, 1, 3, 3, 0);
		key(KeyEvent.VK_F3);
		assertTrue(text(), text().contains("Gefunden:|Sternenstein"));
		assertTrue(has("Runenschlüssel") && has("Karte der Gruft") && has("Sternenstein"));
	}

	@Test
	public void fountainsHealPoisonCureAndRestoreMagic() throws Exception {
		enter(this);
		// All hit points are set to 1 and the second character is dead, so the healing fountain at
		// (2,7) must raise each living character to full hit points and leave the dead one at 0.
		Character[] chars = MainWindow.characters;
		for (Character c : chars)
			c.aktHp = 1;
		chars[1].aktHp = 0;
		chars[1].zustand = 'D';
		at(this, 0, 2, 7, 0);
		key(KeyEvent.VK_F3);
		assertTrue(text(), text().contains("Ein Heilbrunnen!"));
		for (Character c : chars)
			assertEquals(c.name, c == chars[1] ? 0 : c.hp, c.aktHp);

		// The poison fountain at (6,7) poisons the living and leaves the dead one at 'D'; the
		// fountain at (4,7) cures them back to 'G'.
		at(this, 0, 6, 7, 0);
		key(KeyEvent.VK_F3);
		assertTrue(text(), text().contains("Das Wasser ist giftig!"));
		for (Character c : chars)
			assertEquals(c.name, c == chars[1] ? 'D' : 'P', c.zustand);

		at(this, 0, 4, 7, 0);
		key(KeyEvent.VK_F3);
		assertTrue(text(), text().contains("Ein Brunnen gegen Gift!"));
		for (Character c : chars)
			assertEquals(c.name, c == chars[1] ? 'D' : 'G', c.zustand);

		// With magic at 0 for all, the fountain at (2,8) gives the third and fourth characters 50
		// and 30.
		for (Character c : chars)
			c.aktMg = 0;
		at(this, 0, 2, 8, 0);
		key(KeyEvent.VK_F3);
		assertTrue(text(), text().contains("Ein Brunnen der Magie!"));
		assertEquals(50, chars[2].aktMg);
		assertEquals(30, chars[3].aktMg);
	}

	@Test
	public void dungeonMapNeedsTheMapItemAndLight() throws Exception {
		enter(this);
		// F8 needs first an item with effect map_dungeon for Gruft and then light; only with both
		// does it show the map dialog titled with the level.
		key(KeyEvent.VK_F8);
		assertTrue(answer(null).contains("keine Karte"));

		MainWindow.inventoryItems.add(new Item("Karte der Gruft", 3, 2, "map_dungeon", "Gruft"));
		key(KeyEvent.VK_F8);
		assertTrue(answer(null).contains("zu dunkel"));

		key(KeyEvent.VK_F2);
		key(KeyEvent.VK_F8);
		assertTrue(dialog("Gruft Level 1") != null);
		String map = answer(null);
		assertEquals("[]UP>>      []    []", map.split("\n")[1]);

		// On level 1 the map shows that level, opened this time from the menu.
		at(this, 1, 2, 1, 1);
		menu("mMisc", "Gewölbekarte");
		assertTrue(dialog("Gruft Level 2") != null);
		assertTrue(answer(null).split("\n")[1].startsWith("[]UPvv"));
	}
}
