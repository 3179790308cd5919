/*
 * Drives fights through the key, menu and dialog helpers inherited from GameTest and checks the
 * resulting panel and MainWindow state. Helpers start a fight on the surface map, in the crypt, or
 * by walking into a swamp ambush. assertFight checks the tactic mode, the screen name, the party's
 * starting row, and the monster count and cells. Hits and ambushes are random, so the tests edit
 * shared static state directly and repeat an action in a bounded loop until the outcome shows.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;

import org.junit.Before;
import org.junit.Test;

import classes.Dungeon;
import classes.Item;
import classes.Monster;

public class CombatTest extends GameTest {
	/**
	 * The cells, as "x,y", where assertFight accepts a monster at the start of a fight.
	 */
	private static final List<String> MONSTER_PLACES = Arrays.asList("1,1", "3,1", "5,1", "7,1", "9,1", "2,2",
			"4,2", "6,2", "8,2", "1,3", "5,3", "9,3");

	@Before
	public void noNewSurfaceMonsters() {
		// With the largest int as the period, no test plays enough rounds to reach it, so surface
		// monsters come only from the tests.
		MainWindow.GAME_PARAM_NEW_MONSTER_EVERY_X_ROUNDS = Integer.MAX_VALUE;
	}

	@Test
	public void swampAmbushIsFoughtWithKeysAndTheWonFightReturnsToTheMap() throws Exception {
		// The loop below moves right while x is below 7 and left otherwise, so the party paces
		// around column 7 until an ambush switches to tactics mode or 80 steps pass.
		keys(KeyEvent.VK_DOWN, 2);
		key(KeyEvent.VK_RIGHT);
		// every step in the swamp is an ambush with chance 29/99
		for (int i = 0; i < 80 && panel.renderMode != GraphicsPanel.RENDER_MODE_TACTICS; i++)
			key(panel.xMapPosition < 7 ? KeyEvent.VK_RIGHT : KeyEvent.VK_LEFT);
		int x = panel.xMapPosition;
		assertFight("m", 2, "Schlange");
		assertSame(MainWindow.sndPlayerCombat, panel.aktSoundPlayer);

		key(KeyEvent.VK_SPACE);
		assertEquals(1, selected());

		MainWindow.tacticMonsters[1] = null;
		killWithKeys(MainWindow.tacticMonsters[0]);
		assertEquals(GraphicsPanel.RENDER_MODE_WILDERNESS, panel.renderMode);
		assertEquals(x, panel.xMapPosition);
		assertSame(MainWindow.sndPlayerWanderer, panel.aktSoundPlayer);
		assertTrue(text(), text().contains("Der Feind f\u00e4llt!|Erfahrung + 12"));
		assertEquals(12, Arrays.stream(MainWindow.characters).mapToInt(c -> c.exp).sum());
	}

	@Test
	public void surfaceMonsterReachingThePartyStartsAFightOnItsTerrain() throws Exception {
		surfaceFight();
		assertFight("Wiese", -1, "Kobold");
		assertSame(MainWindow.sndPlayerCombat, panel.aktSoundPlayer);
	}

	@Test
	public void dungeonMonsterTileFightIsWonBackInTheDungeon() throws Exception {
		dungeonFight();
		assertFight("Gruftkammer", 2, null);
		for (Monster m : monsters())
			assertTrue(m.type.name, m.type.name.equals("Skelett") || m.type.name.equals("Kobold"));

		// With only the first monster left, its death wins the fight and turns the monster tile at
		// (7,5) back into floor.
		MainWindow.tacticMonsters[1] = null;
		killWithKeys(MainWindow.tacticMonsters[0]);
		assertEquals(GraphicsPanel.RENDER_MODE_DUNGEON, panel.renderMode);
		assertEquals('.', MainWindow.dungeons[0].levels[0].map[7][5]);
		assertSame(MainWindow.sndPlayerDungeon, panel.aktSoundPlayer);
	}

	@Test
	public void monstersOfANewFightTargetOnlyLivingHeroes() throws Exception {
		// Hit points -2, -1 and 0 leave only index 3 alive, so every new monster must target it.
		for (int i = 0; i < 3; i++) {
			MainWindow.characters[i].aktHp = i - 2; // dead at 0 and below
			MainWindow.characters[i].zustand = 'D';
		}
		dungeonFight();
		for (Monster m : monsters())
			assertEquals(3, m.targetEnemy);
	}

	@Test
	public void questGateWantsThreeStonesAndTheDragonsDeathWinsTheGame() throws Exception {
		panel.xMapPosition = 11;
		panel.yMapPosition = 13;
		// Two solve_quest stones worth 0.3 each make 0.6, the 60% the gate reports; the third
		// stone adds 0.4, and the next step onto the gate starts the fight.
		MainWindow.inventoryItems.add(new Item("Sonnenstein", 2, 5, "solve_quest", "0.3"));
		MainWindow.inventoryItems.add(new Item("Mondstein", 5, 3, "solve_quest", "0.3"));
		key(KeyEvent.VK_DOWN);
		assertEquals(GraphicsPanel.RENDER_MODE_WILDERNESS, panel.renderMode);
		assertTrue(text(), text().contains("Erst 60% der Steine"));

		key(KeyEvent.VK_UP);
		MainWindow.inventoryItems.add(new Item("Sternenstein", 3, 3, "solve_quest", "0.4"));
		key(KeyEvent.VK_DOWN);
		assertFight("Z", 1, "Drache");

		killWithKeys(MainWindow.tacticMonsters[0]);
		assertEquals(MainWindow.screenTexts.get("dlgVictory").replace("#", "\n"), answer(null));
		assertEquals(GraphicsPanel.RENDER_MODE_WILDERNESS, panel.renderMode);
		assertEquals('d', MainWindow.nameMap.map[11][14]);
		assertEquals('.', MainWindow.surfaceMap.map[11][14]);
		assertSame(MainWindow.sndPlayerWanderer, panel.aktSoundPlayer);
	}

	@Test
	public void lostPartyHearsTheDeathMusicAndRestartsFromGameXml() throws Exception {
		dungeonFight();
		// Only character 0 lives, with 1 hit point; the lone monster targets it from (4,8), right
		// above its (4,9), each round, so one hit ends the game and a dialog opens.
		for (int i = 1; i < 4; i++) {
			MainWindow.characters[i].aktHp = 0;
			MainWindow.characters[i].zustand = 'D';
		}
		MainWindow.characters[0].aktHp = 1;
		MainWindow.tacticMonsters[1] = null;
		Monster m = MainWindow.tacticMonsters[0];
		m.targetEnemy = 0;
		for (int i = 0; i < 30 && openDialog() == null; i++) {
			m.x = 4;
			m.y = 8;
			key(KeyEvent.VK_SPACE); // the others are dead: the monster's turn follows
		}
		assertSame(MainWindow.sndPlayerDead, panel.aktSoundPlayer);
		assertEquals(MainWindow.screenTexts.get("dlgGameLost").replace("#", "\n"), answer(null));
		assertEquals(GraphicsPanel.RENDER_MODE_WILDERNESS, panel.renderMode);
		// Position, gold, hit points and state are those of a fresh game read again from the XML,
		// not those of the lost party.
		assertEquals(4, panel.xMapPosition);
		assertEquals(8, panel.yMapPosition);
		assertEquals(200, panel.gold);
		assertEquals(30, MainWindow.characters[0].aktHp);
		assertEquals('G', MainWindow.characters[3].zustand);
		assertSame(MainWindow.sndPlayerWanderer, panel.aktSoundPlayer);
	}

	@Test
	public void onlyPoisonousMonstersPoison() throws Exception {
		MainWindow.GAME_PARAM_POISON_EVERY_X_HIT = 1;
		dungeonFight();
		Monster m = MainWindow.tacticMonsters[0];
		MainWindow.tacticMonsters[1] = null;
		m.type = MainWindow.monsterTypes.get(3);
		monsterAttacksAlrik(m, "Skelett schl\u00e4gt|Alrik!");
		assertEquals('G', MainWindow.characters[0].zustand);

		m.type = MainWindow.monsterTypes.get(4);
		monsterAttacksAlrik(m, "Schlange bei\u00dft|Alrik!");
		assertEquals('P', MainWindow.characters[0].zustand);
		for (int i = 1; i < 4; i++)
			assertEquals('G', MainWindow.characters[i].zustand);
	}

	@Test
	public void meleeDamageFollowsStrengthAndWeaponAndWallsBlockWithoutUsingTheTurn() throws Exception {
		dungeonFight();
		key(KeyEvent.VK_DOWN); // Alrik against the wall
		// The position and the selection both stay, so a blocked move costs no turn.
		assertEquals(0, selected());
		assertEquals(9, MainWindow.characters[0].yTactic);
		assertTrue(text(), text().contains("Alrik kann dort|nicht hin."));

		menu("mGame", "Spiel speichern");
		assertEquals(MainWindow.screenTexts.get("dlgNoSave"), answer(null));

		Monster m = MainWindow.tacticMonsters[0];
		MainWindow.tacticMonsters[1] = null;
		// At 100 hit points one hit cannot kill, so the damage can be read off; the loop repeats
		// until a hit lands and checks that the selection moves on to index 1 after each attack.
		m.hp = 100;
		for (int i = 0; i < 40 && m.hp == 100; i++) {
			while (selected() != 0)
				key(KeyEvent.VK_SPACE);
			m.x = 4;
			m.y = 8;
			key(KeyEvent.VK_UP);
			assertEquals(1, selected());
		}
		// Alrik: st 40, Schwert st 5: 40/20 + up to 40/20 + 5
		assertTrue("damage " + (100 - m.hp), 100 - m.hp == 7 || 100 - m.hp == 8);
		assertEquals(9, MainWindow.characters[0].yTactic);
	}

	@Test
	public void hunterShootsAlongFreeLinesButNotThroughTreesNorOffTheScreen() throws Exception {
		surfaceFight();
		Monster m = MainWindow.tacticMonsters[0];
		Arrays.fill(MainWindow.tacticMonsters, 1, 12, null);
		classes.Character elwin = MainWindow.characters[1];

		// One shot goes straight up along column 5 and one straight left along row 7; the last
		// field indexes arrows, where only 0 (up) and 3 (left) are used.
		int[][] cases = { { 5, 9, 5, 2, 0 }, { 5, 7, 0, 7, 3 } }; // Elwin x,y, monster x,y, direction
		int[] arrows = { KeyEvent.VK_UP, 0, 0, KeyEvent.VK_LEFT };
		for (int[] c : cases) {
			int hp = 100;
			for (int i = 0; i < 40 && hp == 100; i++) {
				elwinsTurn(elwin, c[0], c[1]);
				m.hp = 100;
				m.x = c[2];
				m.y = c[3];
				key(arrows[c[4]]);
				hp = m.hp;
				assertEquals(c[0], elwin.xTactic);
				assertEquals(c[1], elwin.yTactic);
				assertTrue(text(), text().startsWith("Elwin greift an|mit Bogen."));
			}
			assertTrue("damage " + (100 - hp), 100 - hp == 4 || 100 - hp == 5);
		}

		elwinsTurn(elwin, 3, 9); // the tree at (3,3) hides the monster at (3,1)
		m.hp = 100;
		m.x = 3;
		m.y = 1;
		// With the line blocked, Up moves the second character north to row 8 instead, and the
		// monster keeps all its hit points.
		key(KeyEvent.VK_UP);
		assertEquals(100, m.hp);
		assertEquals(8, elwin.yTactic);
		assertTrue(text(), text().contains("Elwin geht nach Norden"));

		elwinsTurn(elwin, 5, 10);
		key(KeyEvent.VK_DOWN);
		assertEquals(10, elwin.yTactic);
		assertEquals(1, selected());
		assertTrue(text(), text().contains("Elwin kann dort|nicht hin."));
	}

	private void elwinsTurn(classes.Character elwin, int x, int y) throws Exception {
		while (selected() != 1)
			key(KeyEvent.VK_SPACE);
		elwin.xTactic = x;
		elwin.yTactic = y;
	}

	/**
	 * Each round passes turns until index 3 acts, puts the monster above character 0 at (4,8),
	 * clears the text so the check sees only this round's messages, and ends the round with Space;
	 * there are at most 30 rounds.
	 */
	private void monsterAttacksAlrik(Monster m, String attack) throws Exception {
		m.targetEnemy = 0;
		for (int i = 0; i < 30 && !text().contains(attack); i++) {
			while (selected() != 3)
				key(KeyEvent.VK_SPACE);
			m.x = 4;
			m.y = 8;
			MainWindow.pnlText.clearTextArea();
			key(KeyEvent.VK_SPACE); // the monsters' turn
		}
		assertTrue(text(), text().contains(attack));
	}

	/** Hits the monster, put in front of the acting character, with the arrow key until it dies. */
	private void killWithKeys(Monster m) throws Exception {
		// At 1 hit point any landed hit kills; the monster is moved in front of whoever acts on
		// every try, since misses and turn changes shift the acting character.
		m.hp = 1;
		for (int i = 0; i < 40 && m.hp > 0; i++) {
			classes.Character c = MainWindow.characters[selected()];
			m.x = c.xTactic;
			m.y = c.yTactic - 1;
			key(KeyEvent.VK_UP);
		}
		assertTrue(m.hp <= 0);
	}

	private void surfaceFight() throws Exception {
		// Puts a monster of the first type in row 9, one column to the right of the party when it
		// is at column 4 and to the left otherwise, then steps toward it; at most 40 tries.
		for (int i = 0; i < 40 && panel.renderMode != GraphicsPanel.RENDER_MODE_TACTICS; i++) {
			int dx = panel.xMapPosition == 4 ? 1 : -1;
			MainWindow.surfaceMonsters[0] = new Monster(MainWindow.monsterTypes.get(0), panel.xMapPosition + dx, 9, 0, 100);
			key(dx == 1 ? KeyEvent.VK_RIGHT : KeyEvent.VK_LEFT);
		}
	}

	private void dungeonFight() throws Exception {
		// Places the party straight on the crypt's first level at (7,4), facing south, without
		// entering.
		panel.renderMode = GraphicsPanel.RENDER_MODE_DUNGEON;
		panel.aktDungeon = 0;
		panel.aktDungLevel = 0;
		panel.xDungPosition = 7;
		panel.yDungPosition = 4;
		panel.dungViewDirection = Dungeon.VIEW_DIRECTION_SOUTH;
		key(KeyEvent.VK_UP); // onto the monster tile at (7,5)
	}

	private void assertFight(String screen, int count, String monster) throws Exception {
		assertEquals(GraphicsPanel.RENDER_MODE_TACTICS, panel.renderMode);
		// aktTacticScreen is read by reflection; its index refers to the level's screens when the
		// previous mode is 3 and to MainWindow.tacticScreens otherwise.
		int s = (Integer) get(GraphicsPanel.class, panel, "aktTacticScreen");
		assertEquals(screen, (panel.oldRenderMode == 3 ? MainWindow.dungeons[0].levels[0].tacticscreens
				: MainWindow.tacticScreens)[s].name);
		for (int i = 0; i < 4; i++) {
			assertEquals(4 + i, MainWindow.characters[i].xTactic);
			assertEquals(9, MainWindow.characters[i].yTactic);
		}
		List<Monster> ms = monsters();
		assertTrue("" + ms.size(), count < 0 ? ms.size() >= 1 && ms.size() <= 3 : ms.size() == count);
		for (Monster m : ms) {
			assertTrue(m.x + "," + m.y, MONSTER_PLACES.contains(m.x + "," + m.y));
			if (monster != null)
				assertEquals(monster, m.type.name);
		}
	}

	private static List<Monster> monsters() {
		List<Monster> ms = new ArrayList<Monster>();
		for (Monster m : MainWindow.tacticMonsters)
			if (m != null)
				ms.add(m);
		return ms;
	}

	private int selected() throws Exception {
		return (Integer) get(GraphicsPanel.class, panel, "selectedCharacter");
	}

	private static JDialog openDialog() {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing())
				return (JDialog) w;
		return null;
	}
}
