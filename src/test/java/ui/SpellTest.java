package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

import classes.Character;
import classes.Monster;

/** Spells cast with letter keys and the menu Zaubersprüche, in the crypt, on the map and in a fight. */
public class SpellTest extends GameTest {

	static Character chr(int i) {
		return MainWindow.characters[i];
	}

	/** Magic refills between rounds only below the maximum; a maximum of 0 keeps every cost visible. */
	static void noRegen() {
		for (Character c : MainWindow.characters)
			c.mg = 0;
	}

	void assertText(String part) {
		assertTrue(text(), text().contains(part));
	}

	@Test
	public void lightHealChestDoorCureAndResurrect() throws Exception {
		DungeonTest.enter(this);
		noRegen();
		key(KeyEvent.VK_3); // Mira
		key(KeyEvent.VK_L);
		assertText("Mira|spricht:|Licht|Es wird hell.");
		assertEquals(40, panel.light);
		assertEquals(47, chr(2).aktMg);

		key(KeyEvent.VK_4); // Anselm heals the weakest, Alrik, by 15 up to his 30
		chr(0).aktHp = 16;
		menu("mSpells", "Heilung");
		assertText("Alrik wird geheilt.");
		assertEquals(30, chr(0).aktHp);
		assertEquals(26, chr(3).aktMg);

		key(KeyEvent.VK_3);
		DungeonTest.at(this, 0, 3, 3, 0); // on chest 'A'
		key(KeyEvent.VK_K);
		assertTrue("gold " + panel.gold, panel.gold >= 225 && panel.gold < 250);
		assertEquals('.', DungeonTest.tile(0, 3, 3));
		assertEquals(41, chr(2).aktMg);

		DungeonTest.at(this, 0, 4, 1, 1); // facing door '1'
		key(KeyEvent.VK_T);
		assertEquals('.', DungeonTest.tile(0, 4, 2));
		assertEquals(5, panel.keys);
		assertEquals(35, chr(2).aktMg);

		chr(1).zustand = 'P';
		key(KeyEvent.VK_G);
		assertText("Das Gift ist geheilt.");
		assertEquals('G', chr(1).zustand);
		assertEquals(30, chr(2).aktMg);

		chr(0).zustand = 'D';
		chr(0).aktHp = 0;
		key(KeyEvent.VK_W);
		assertText("Die Toten erwachen!");
		assertEquals('G', chr(0).zustand);
		assertEquals(30, chr(0).aktHp);
		assertEquals(5, chr(2).aktMg);
	}

	@Test
	public void levelSpellsAndExitResetTheLevel() throws Exception {
		DungeonTest.enter(this);
		noRegen();
		key(KeyEvent.VK_4); // Anselm
		key(KeyEvent.VK_D);
		assertAt(1, 2, 1);
		assertEquals(22, chr(3).aktMg);
		key(KeyEvent.VK_D); // no deeper level: stays, costs nothing
		assertAt(1, 2, 1);
		assertEquals(22, chr(3).aktMg);
		key(KeyEvent.VK_U);
		assertAt(0, 8, 8);
		assertEquals(14, chr(3).aktMg);
		key(KeyEvent.VK_D);
		assertEquals(6, chr(3).aktMg);

		key(KeyEvent.VK_3);
		key(KeyEvent.VK_X);
		assertEquals(GraphicsPanel.RENDER_MODE_WILDERNESS, panel.renderMode);
		assertEquals(38, chr(2).aktMg);
		assertSame(MainWindow.sndPlayerWanderer, panel.aktSoundPlayer);
		key(KeyEvent.VK_SPACE); // the next entry starts on the top level again
		assertEquals(GraphicsPanel.RENDER_MODE_DUNGEON, panel.renderMode);
		assertAt(0, 2, 1);
	}

	int hpSum() {
		int sum = 0;
		for (Monster m : MainWindow.tacticMonsters)
			sum += m == null ? 0 : m.hp;
		return sum;
	}

	@Test
	public void fireSpellsHitMonstersInAFight() throws Exception {
		DungeonTest.enter(this);
		DungeonTest.at(this, 0, 7, 4, 1);
		key(KeyEvent.VK_UP); // onto the monster tile 'M'
		assertEquals(GraphicsPanel.RENDER_MODE_TACTICS, panel.renderMode);
		int before = hpSum();
		keys(KeyEvent.VK_SPACE, 2); // Alrik and Elwin wait
		key(KeyEvent.VK_F); // Mira's arrow hits one monster for 1 to 10
		assertText("Feuerpfeil trifft!");
		assertTrue(before + " -> " + hpSum(), before - hpSum() >= 1 && before - hpSum() <= 10);
		assertEquals(45, chr(2).aktMg);

		for (Monster m : MainWindow.tacticMonsters)
			if (m != null)
				m.hp = 8;
		key(KeyEvent.VK_A); // Anselm's firestorm hits every monster for at least 8
		assertText("Feuersturm trifft alle!");
		assertEquals(15, chr(3).aktMg);
		for (Monster m : MainWindow.tacticMonsters)
			assertNull(m);
		assertEquals(GraphicsPanel.RENDER_MODE_DUNGEON, panel.renderMode);
		assertEquals('.', DungeonTest.tile(0, 7, 5));
		assertSame(MainWindow.sndPlayerDungeon, panel.aktSoundPlayer);
	}

	@Test
	public void chestAndDoorSpellsOpenUpToTheirStrength() throws Exception {
		DungeonTest.enter(this);
		noRegen();
		key(KeyEvent.VK_3);
		DungeonTest.at(this, 1, 4, 4, 0); // on chest 'B', facing door '2'
		key(KeyEvent.VK_K);
		assertTrue("gold " + panel.gold, panel.gold >= 250 && panel.gold < 300);
		assertEquals('.', DungeonTest.tile(1, 4, 4));
		key(KeyEvent.VK_T);
		assertEquals('.', DungeonTest.tile(1, 5, 4));
		assertEquals(38, chr(2).aktMg);

		int gold = panel.gold;
		MainWindow.dungeons[0].levels[1].map[4][5] = '3';
		DungeonTest.at(this, 1, 4, 6, 3); // on chest 'C', facing a door '3'
		key(KeyEvent.VK_K);
		assertText("Der Zauber ist zu schwach.");
		assertEquals('C', DungeonTest.tile(1, 4, 6));
		key(KeyEvent.VK_T);
		assertEquals('3', DungeonTest.tile(1, 4, 5));
		DungeonTest.at(this, 1, 2, 1, 0);
		key(KeyEvent.VK_K);
		assertText("Hier ist keine Kiste.");
		key(KeyEvent.VK_T);
		assertText("Hier ist keine Tür.");
		assertEquals(gold, panel.gold);
		assertEquals(38, chr(2).aktMg);
	}

	@Test
	public void spellsRefusedInTheWrongPlaceOrWithTooLittleMagic() throws Exception {
		MainWindow.surfaceMonsters = new Monster[0]; // none walks up during the rounds on the map
		key(KeyEvent.VK_3); // Mira, full magic: nothing refills
		for (int k : new int[] { KeyEvent.VK_F, KeyEvent.VK_A }) {
			key(k);
			assertText("Nur im Kampf.");
		}
		for (int k : new int[] { KeyEvent.VK_D, KeyEvent.VK_U, KeyEvent.VK_X }) {
			key(k);
			assertText("Nur in Gewölben.");
		}
		key(KeyEvent.VK_G);
		assertText("Niemand ist vergiftet.");
		key(KeyEvent.VK_W);
		assertText("Niemand ist tot.");
		assertEquals(GraphicsPanel.RENDER_MODE_WILDERNESS, panel.renderMode);
		assertEquals(50, chr(2).aktMg);

		key(KeyEvent.VK_1); // Alrik has no magic; every letter A to Y is a spell key
		for (int k = KeyEvent.VK_A; k <= KeyEvent.VK_Y; k++) {
			key(k);
			assertText("Zu wenig Magie.");
		}
		assertEquals(0, panel.light);
		key(KeyEvent.VK_2); // Elwin's 10 are too little for the exit
		DungeonTest.enter(this);
		key(KeyEvent.VK_X);
		assertText("Zu wenig Magie.");
		assertEquals(GraphicsPanel.RENDER_MODE_DUNGEON, panel.renderMode);
		assertEquals(10, chr(1).aktMg);
		key(KeyEvent.VK_3);
		key(KeyEvent.VK_F);
		assertText("Nur im Kampf.");
		assertEquals(50, chr(2).aktMg);
	}
}
