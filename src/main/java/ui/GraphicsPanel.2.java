package ui;
import classes.Spell;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import tools.HelpMethods;

/**
 * Graphics Panel for rendering the maps, monsters etc.
 */
@SuppressWarnings("serial")
public class GraphicsPanel extends JPanel {

	// 0 = surface, 1= settlement, 2 = combat, 3 = dungeon
	public int renderMode = 0;
	/**
	 * Mode to return to when combat ends. Checked for 3 (dungeon) when the last monster dies.
	 */
	public int oldRenderMode = 0;
	
	// Item inventory
	public int gold = 0;
	/**
	 * All four goods are passed together to updateGoods.
	 */
	public int food = 0;	
	public int keys = 0;
	public int torches = 0;

	/* Surface Informations */
	public int xMapPosition = 3; //3
	public int yMapPosition = 10; //10
	/**
	 * Index into surfaceMonsters of the enemy that gets replaced after a won surface fight.
	 */
	private int aktSurfaceEnemy = 0;
	
	/* Settlement Informations*/
	public int aktSettlement = 0;
	public int xSettPosition = 0;
	public int ySettPosition = 0;
	
	/* Dungeon Informatons */
	public int aktDungeon = 0;
	public int xDungPosition = 1;
	public int yDungPosition = 1;
	/**
	 * Index into the current dungeon's levels array.
	 */
	public int aktDungLevel = -1;
	//0 = east , 1= south, 2 = west, 3=north
	public int dungViewDirection = 0;
	/**
	 * Set to the light spell's strength.
	 */
	public int light = 0;

	// Combat Informations
	private int selectedCharacter = 0;
	/**
	 * Position of the last monster hit by a fire spell. Set together with renderHit.
	 */
	private int xHit = 0;
	private int yHit = 0;
	private boolean renderHit = false;
	
	
	/**
	 * Check for spell keys and cast the matching spell
	 * 
	 * @param e the KeyEvent
	 */
	private boolean verifySpellkeys(KeyEvent e) {
		// Only A..Y are spell keys. Any other key returns false without casting.
		if (e.getKeyCode() == KeyEvent.VK_A)
			return doSpellcast('A');
		if (e.getKeyCode() == KeyEvent.VK_B)
			return doSpellcast('B');
		if (e.getKeyCode() == KeyEvent.VK_C)
			return doSpellcast('C');
		if (e.getKeyCode() == KeyEvent.VK_D)
			return doSpellcast('D');
		if (e.getKeyCode() == KeyEvent.VK_E)
			return doSpellcast('E');
		if (e.getKeyCode() == KeyEvent.VK_F)
			return doSpellcast('F');
		if (e.getKeyCode() == KeyEvent.VK_G)
			return doSpellcast('G');
		if (e.getKeyCode() == KeyEvent.VK_H)
			return doSpellcast('H');
		if (e.getKeyCode() == KeyEvent.VK_I)
			return doSpellcast('I');
		if (e.getKeyCode() == KeyEvent.VK_J)
			return doSpellcast('J');
		if (e.getKeyCode() == KeyEvent.VK_K)
			return doSpellcast('K');
		if (e.getKeyCode() == KeyEvent.VK_L)
			return doSpellcast('L');
		if (e.getKeyCode() == KeyEvent.VK_M)
			return doSpellcast('M');
		if (e.getKeyCode() == KeyEvent.VK_N)
			return doSpellcast('N');
		if (e.getKeyCode() == KeyEvent.VK_O)
			return doSpellcast('O');
		if (e.getKeyCode() == KeyEvent.VK_P)
			return doSpellcast('P');
		if (e.getKeyCode() == KeyEvent.VK_Q)
			return doSpellcast('Q');
		if (e.getKeyCode() == KeyEvent.VK_R)
			return doSpellcast('R');
		if (e.getKeyCode() == KeyEvent.VK_S)
			return doSpellcast('S');
		if (e.getKeyCode() == KeyEvent.VK_T)
			return doSpellcast('T');
		if (e.getKeyCode() == KeyEvent.VK_U)
			return doSpellcast('U');
		if (e.getKeyCode() == KeyEvent.VK_V)
			return doSpellcast('V');
		if (e.getKeyCode() == KeyEvent.VK_W)
			return doSpellcast('W');
		if (e.getKeyCode() == KeyEvent.VK_X)
			return doSpellcast('X');
		if (e.getKeyCode() == KeyEvent.VK_Y)
			return doSpellcast('Y');
		return false;
	}

	/**
	 * Execute the selected Spell
	 * 
	 * @param spellkey The Spell Key
	 * @return the result of the spell execution
	 */
	public boolean doSpellcast(char spellkey) {
		Spell toCastSpell = HelpMethods.getSpell(spellkey);

		MainWindow.pnlText.clearTextArea();
		// Outside combat, the surface-selected character casts and a new round follows. In combat,
		// the tactic-selected character casts and the turn moves on.
		if (renderMode != 2) {
			MainWindow.pnlText.writeText(MainWindow.characters[MainWindow.selectedSurfaceCharacter].name);
			MainWindow.pnlText.writeText(MainWindow.screenTexts.get("char_casts"));
			MainWindow.pnlText.writeText(toCastSpell.name);
			boolean result = executeSpell(toCastSpell, MainWindow.selectedSurfaceCharacter);
			newRound();
			return result;
		} else {
			MainWindow.pnlText.writeText(MainWindow.characters[selectedCharacter].name);
			MainWindow.pnlText.writeText(MainWindow.screenTexts.get("char_casts"));
			MainWindow.pnlText.writeText(toCastSpell.name);
			boolean result = executeSpell(toCastSpell, selectedCharacter);
			incTacticCharacters();
			return result;
		}
	}

	/**
	 * Execute a spell
	 * 
	 * @param spell the spell to cast
	 * @param locSelectedChar the selected character
	 */
	private boolean executeSpell(Spell spell, int locSelectedChar) {
		// Every effect needs at least spell.mp current MP. Each branch decides for itself whether
		// MP is actually spent.
		if (spell.mp <= MainWindow.characters[locSelectedChar].aktMg) {

			// #### Effect Light
			if (spell.effect.equalsIgnoreCase("light")) {
				light = spell.strength;
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("effect_light"));

				// Spend Mp
				MainWindow.characters[locSelectedChar].aktMg -= spell.mp;
				MainWindow.pnlText.updateCharDetail(locSelectedChar);
				MainWindow.pnlText.updateCharacters();
			}

			// #### Effect Fire Enemy
			if (spell.effect.equalsIgnoreCase("fire")) {
				if (renderMode == 2) {
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("effect_fire"), new String[] { spell.name });
					int mons = -1;
					int sicherheitscounter = 0;
					// Picks random slots until it finds a live monster. The 1000-try limit stops
					// the loop from running forever when no slot qualifies; in that case the error
					// is printed and the program exits.
					while (mons == -1 && sicherheitscounter < 1000) {
						int rnd = (int) (Math.random() * MainWindow.tacticMonsters.length);
						if (MainWindow.tacticMonsters[rnd] != null && MainWindow.tacticMonsters[rnd].hp > 0) {
							mons = rnd;
						}
						sicherheitscounter++;
					}
					if (mons == -1) {
						System.out.println("Fehler : Bei Spruch 'fire' liess sich Monster nicht finden.");
						System.exit(0);
					} else {
						renderHit = true;
						xHit = MainWindow.tacticMonsters[mons].x;
						yHit = MainWindow.tacticMonsters[mons].y;
						MainWindow.sndPlayerSndMonsterHitted.playFromStart();
						// Damage is 1 to strength. With strength 10, the term 10 * random() lies
						// in [0, 10) and truncates to 0..9, so the result is 1..10.
						int schaden = 1 + ((int) (((double) spell.strength) * Math.random()));
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("hitted") + schaden);
						MainWindow.tacticMonsters[mons].hp -= schaden;
						if (MainWindow.tacticMonsters[mons].hp > 0) {
							MainWindow.pnlText.writeText(MainWindow.screenTexts.get("rest_hp") + MainWindow.tacticMonsters[mons].hp);
						} else {
							monsterKilled(mons, locSelectedChar);
						}
						// Spend Mp
						MainWindow.characters[locSelectedChar].aktMg -= spell.mp;
						MainWindow.pnlText.updateCharDetail(locSelectedChar);
						MainWindow.pnlText.updateCharacters();
					}
				} else {
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("only_in_combat"));
				}
			}

			// #### Effect Heal
			if (spell.effect.equalsIgnoreCase("heal")) {
				/* Work out character with lowest hp */
				int lowestMp = 32000;
				int toHealCharacter = -1;
				for (int i = 0; i < MainWindow.characters.length; i++) {
					if (MainWindow.characters[i].aktHp < lowestMp && MainWindow.characters[i].zustand != 'D') {
						lowestMp = MainWindow.characters[i].aktHp;
						toHealCharacter = i;
					}
				}
				MainWindow.characters[toHealCharacter].aktHp += spell.strength;
				// Healing never lifts current hp above the maximum hp.
				if (MainWindow.characters[toHealCharacter].aktHp > MainWindow.characters[toHealCharacter].hp) {
					MainWindow.characters[toHealCharacter].aktHp = MainWindow.characters[toHealCharacter].hp;
				}
				MainWindow.pnlText.writeText(MainWindow.characters[toHealCharacter].name + " " + MainWindow.screenTexts.get("effect_heal"));

				// Spend Mp
				MainWindow.characters[locSelectedChar].aktMg -= spell.mp;
				MainWindow.pnlText.updateCharDetail(locSelectedChar);
				MainWindow.pnlText.updateCharacters();
			}

			// #### Effect OpenChest
			if (spell.effect.equalsIgnoreCase("openChest")) {
				// In combat (mode 2) no map is read, so the tile stays ' ' and is reported as not
				// a chest.
				char aktTile = ' ';
				if (renderMode == 3)
					aktTile = MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition];
				if (renderMode == 1)
					aktTile = MainWindow.settlements[aktSettlement].map[xSettPosition][ySettPosition];
				if (renderMode == 0)
					aktTile = MainWindow.surfaceMap.map[xMapPosition][yMapPosition];

				// Chest tiles 'A'..'D' need strength 25, 50, 75 and 100 in turn. A weaker spell
				// reports "too weak" and spends no MP.
				if (aktTile == 'A' || aktTile == 'B' || aktTile == 'C' || aktTile == 'D') {
					boolean gecastet = false;
					if (aktTile == 'A' && spell.strength >= 25) {
						// <<< Kiste A : 25-50G >>>
						int schatz = 25 + ((int) (((double) 25) * Math.random()));
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("chest_content"), new String[] { String.valueOf(schatz) });
						gold += schatz;
						// The tile becomes '.' so the same chest cannot be opened again.
						if (renderMode == 3)
							MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition] = '.';
						if (renderMode == 1)
							MainWindow.settlements[aktSettlement].map[xSettPosition][ySettPosition] = '.';
						if (renderMode == 0)
							MainWindow.surfaceMap.map[xMapPosition][yMapPosition] = '.';
						gecastet = true;
					}
					if (aktTile == 'B' && spell.strength >= 50) {
						// <<< Kiste B : 50-100G >>>
						int schatz = 50 + ((int) (((double) 50) * Math.random()));
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("chest_content"), new String[] { String.valueOf(schatz) });
						gold += schatz;
						if (renderMode == 3)
							MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition] = '.';
						if (renderMode == 1)
							MainWindow.settlements[aktSettlement].map[xSettPosition][ySettPosition] = '.';
						if (renderMode == 0)
							MainWindow.surfaceMap.map[xMapPosition][yMapPosition] = '.';
						gecastet = true;
					}
					if (aktTile == 'C' && spell.strength >= 75) {
						// <<< Kiste C : 100-200G >>>
						int schatz = 100 + ((int) (((double) 100) * Math.random()));
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("chest_content"), new String[] { String.valueOf(schatz) });
						gold += schatz;
						if (renderMode == 3)
							MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition] = '.';
						if (renderMode == 1)
							MainWindow.settlements[aktSettlement].map[xSettPosition][ySettPosition] = '.';
						if (renderMode == 0)
							MainWindow.surfaceMap.map[xMapPosition][yMapPosition] = '.';
						gecastet = true;
					}
					if (aktTile == 'D' && spell.strength >= 100) {
						// <<< Kiste D : 200-400G >>>
						int schatz = 200 + ((int) (((double) 200) * Math.random()));
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("chest_content"), new String[] { String.valueOf(schatz) });
						gold += schatz;
						if (renderMode == 3)
							MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition] = '.';
						if (renderMode == 1)
							MainWindow.settlements[aktSettlement].map[xSettPosition][ySettPosition] = '.';
						if (renderMode == 0)
							MainWindow.surfaceMap.map[xMapPosition][yMapPosition] = '.';
						gecastet = true;
					}
					if (gecastet) {
						// Spend Mp
						MainWindow.characters[locSelectedChar].aktMg -= spell.mp;
						MainWindow.pnlText.updateCharDetail(locSelectedChar);
						MainWindow.pnlText.updateCharacters();
						MainWindow.pnlText.updateGoods(gold, food, keys, torches);
					} else {
						// Spell was too weak
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("spell_too_weak"));
					}
				} else {
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("is_not_chest"));
				}
			} // OpenChest

			// #### Effect openDoor
			if (spell.effect.equalsIgnoreCase("openDoor")) {
				if (renderMode == 3) {
					// Reads the cell the party faces: 0 is x+1, 1 is y+1, 2 is x-1, 3 is y-1.
					int aktTile = ' ';
					if (dungViewDirection == 3)
						aktTile = MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition - 1];
					if (dungViewDirection == 0)
						aktTile = MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition + 1][yDungPosition];
					if (dungViewDirection == 1)
						aktTile = MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition + 1];
					if (dungViewDirection == 2)
						aktTile = MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition - 1][yDungPosition];

					if (aktTile == '1' || aktTile == '2' || aktTile == '3' || aktTile == '4') {
						// Doors '1'..'4' need strength 25, 50, 75 and 100. A weaker spell leaves
						// the door in place and spends no MP.
						if ((aktTile == '1' && spell.strength >= 25) || (aktTile == '2' && spell.strength >= 50)
								|| (aktTile == '3' && spell.strength >= 75)
								|| (aktTile == '4' && spell.strength >= 100)) {
							if (dungViewDirection == 3)
								MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition - 1] = '.';
							if (dungViewDirection == 0)
								MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition + 1][yDungPosition] = '.';
							if (dungViewDirection == 1)
								MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition + 1] = '.';
							if (dungViewDirection == 2)
								MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition - 1][yDungPosition] = '.';
							// Spend Mp
							MainWindow.characters[locSelectedChar].aktMg -= spell.mp;
						}
					} else {
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("is_not_door"));
					}
				} // Rendermode = 3
			} // effect openDoor

			// #### Effect lvDown
			if (spell.effect.equalsIgnoreCase("lvDown")) {
				if (renderMode == 3) {
					// MP is spent only if the descent succeeded.
					if (descentLadder()) {
						// Spend Mp
						MainWindow.characters[locSelectedChar].aktMg -= spell.mp;
						MainWindow.pnlText.updateCharDetail(locSelectedChar);
					}
				} else {
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("only_in_dungeons"));
				}
			}

			// #### Effect lvUp
			if (spell.effect.equalsIgnoreCase("lvUp")) {
				if (renderMode == 3) {
					// Spend Mp
					MainWindow.characters[locSelectedChar].aktMg -= spell.mp;
					climbLadder();
					MainWindow.pnlText.updateCharDetail(locSelectedChar);
				} else {
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("only_in_dungeons"));
				}
			}

			// #### Effect exDng
			if (spell.effect.equalsIgnoreCase("exDng")) {
				if (renderMode == 3) {
					// Spend Mp
					MainWindow.characters[locSelectedChar].aktMg -= spell.mp;
					leaveDungeon();
					MainWindow.pnlText.updateCharDetail(locSelectedChar);
				} else {
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("only_in_dungeons"));
				}
			} // exDng

			// #### Effect Fire All Enemies
			if (spell.effect.equalsIgnoreCase("fireAll")) {
				if (renderMode == 2) {
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("effect_fire_all"), new String[] { spell.name });
					
					// Spend Mp
					MainWindow.characters[locSelectedChar].aktMg -= spell.mp;
					
					// MP was already taken once above, whatever happens here. Killed monsters are
					// nulled by monsterKilled, so this check skips them. If the last one dies,
					// renderMode is switched back during the loop, but the remaining slots are all
					// null.
					for (int mons = 0; mons < MainWindow.tacticMonsters.length; mons++) {
						if (MainWindow.tacticMonsters[mons] != null	&& MainWindow.tacticMonsters[mons].hp > 0) {
							
							renderHit = true;
							xHit = MainWindow.tacticMonsters[mons].x;
							yHit = MainWindow.tacticMonsters[mons].y;
							MainWindow.sndPlayerSndMonsterHitted.playFromStart();
						
							// Each monster takes strength to 2 * strength - 1 damage. With
							// strength 10 that is 10..19.
							int schaden = spell.strength + ((int) (((double) spell.strength) * Math.random()));
							MainWindow.pnlText.writeText(MainWindow.screenTexts.get("hitted")+schaden);
							MainWindow.tacticMonsters[mons].hp -= schaden;
							
							if (MainWindow.tacticMonsters[mons].hp > 0) {
								MainWindow.pnlText.writeText(MainWindow.screenTexts.get("rest_hp") + MainWindow.tacticMonsters[mons].hp);
							} else {
								monsterKilled(mons,locSelectedChar);
							}
							MainWindow.pnlText.updateCharDetail(locSelectedChar);
							MainWindow.pnlText.updateCharacters();
						}
					}
				} else {
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("only_in_combat"));
				}
			}

			// #### Effect Cure
			if (spell.effect.equalsIgnoreCase("cure")) {
				boolean done = cureAll();
				if (done) {
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("cured"));
					// Spend Mp
					MainWindow.characters[locSelectedChar].aktMg -= spell.mp;
					MainWindow.pnlText.updateCharacters();
				} else {
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("no_poison"));
				}
			}

			// #### Effect Resurection
			if (spell.effect.equalsIgnoreCase("resurr")) {
				boolean done = resurrectAll();
				if (done) {
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("resurrection"));
					// Spend Mp
					MainWindow.characters[locSelectedChar].aktMg -= spell.mp;
					MainWindow.pnlText.updateCharacters();
				} else {
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("no_dead"));
				}
			}

		} else {
			MainWindow.pnlText.writeText(MainWindow.screenTexts.get("mp_too_low"));
		}
		// Always returns true, even when MP was too low or the effect did nothing.
		return true;
	}

	/**
	 * Poison all Charakter
	 * 
	 */
	private boolean poisonAll() {
		boolean done = false;

		for (int i = 0; i < MainWindow.characters.length; i++) {
			// Dead characters are skipped. Returns true if at least one living character was
			// affected.
			if (MainWindow.characters[i].zustand != 'D') {
				MainWindow.characters[i].zustand = 'P';
				done = true;
			}
		}
		return done;
	}

	/**
	 * Heal all Chars to full Hp
	 * 
	 */
	private boolean healAll() {
		boolean done = false;

		for (int i = 0; i < MainWindow.characters.length; i++) {
			// Dead characters are skipped. Returns true if at least one was refilled.
			if (MainWindow.characters[i].zustand != 'D') {
				MainWindow.characters[i].aktHp = MainWindow.characters[i].hp;
				done = true;
			}
		}
		return done;
	}

	/**
	 * Cure all poisond Chars
	 * 
	 */
	private boolean cureAll() {
		boolean done = false;

		for (int i = 0; i < MainWindow.characters.length; i++) {
			// Only poisoned ('P') characters change, and they become 'G'.
			if (MainWindow.characters[i].zustand == 'P') {
				MainWindow.characters[i].zustand = 'G';
				done = true;
			}
		}
		return done;
	}

	/**
	 * Fill up all Mp to max
	 * 
	 */
	private boolean remagicAll() {
		boolean done = false;

		for (int i = 0; i < MainWindow.characters.length; i++) {
			// Dead characters are skipped. Returns true if at least one was refilled.
			if (MainWindow.characters[i].zustand != 'D') {
				MainWindow.characters[i].aktMg = MainWindow.characters[i].mg;
				done = true;
			}
		}
		return done;
	}

	/**
	 * Resurrect all
	 * 
	 */
	private boolean resurrectAll() {
		boolean done = false;

		for (int i = 0; i < MainWindow.characters.length; i++) {
			// Revived characters become 'G' with full hp.
			if (MainWindow.characters[i].zustand == 'D') {
				MainWindow.characters[i].zustand = 'G';
				MainWindow.characters[i].aktHp = MainWindow.characters[i].hp;
				done = true;
			}
		}
		return done;
	}

	/**
	 * Actions on enemie killed
	 * 
	 * @param monsterNr Number of Monster within Tactic Monster List
	 * @param character Character who killed him
	 */
	private void monsterKilled(int monsterNr, int character) {
		MainWindow.pnlText.writeText(MainWindow.screenTexts.get("enemy_killed"));
		MainWindow.characters[character].exp += MainWindow.tacticMonsters[monsterNr].type.exp;
		MainWindow.pnlText.writeText(MainWindow.screenTexts.get("experience") + " + " + MainWindow.tacticMonsters[monsterNr].type.exp);
		// Loot Gold
		int beute = (int) (MainWindow.tacticMonsters[monsterNr].type.maxGold * Math.random());
		gold += beute;
		MainWindow.pnlText.writeText(MainWindow.screenTexts.get("gold") + " + "	+ beute);
		// The slot is nulled only after its type's exp and gold have been read. The survivor check
		// below counts only non-null slots.
		MainWindow.tacticMonsters[monsterNr] = null;
		MainWindow.pnlText.updateCharDetail(character);
		MainWindow.pnlText.updateGoods(gold, food, keys, torches);
		// Monsters left ?
		boolean isOneMonsSurvivig = false;
		for (int i = 0; i < MainWindow.tacticMonsters.length; i++) {
			if (MainWindow.tacticMonsters[i] != null)
				isOneMonsSurvivig = true;
		}

		if (!isOneMonsSurvivig) {
			// oldRenderMode 3 means the fight started in a dungeon, so the monster tile there is
			// cleared.
			if (oldRenderMode == 3) {
				// Last Monster killed Clear Tile on Dungeon
				MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition] = '.';
				
				//Set back to Dungeon
				startSoundPlayer(MainWindow.sndPlayerDungeon);
			} else {
				// Last Monster killed on surface map ?
				if (MainWindow.nameMap.map[xMapPosition][yMapPosition] == 'Z') {
					showVictoryScreen();
					MainWindow.nameMap.map[xMapPosition][yMapPosition] = 'd';
					MainWindow.surfaceMap.map[xMapPosition][yMapPosition] = '.';
				} else {
					
					// Play Wanderer Sound again
					startSoundPlayer(MainWindow.sndPlayerWanderer);

					// Replace the defeated surface monster with a new one
					MainWindow.surfaceMonsters[aktSurfaceEnemy] = placeNewSurfaceMonster();
				}
			}
			// Returns to the mode that was active before combat.
			renderMode = oldRenderMode;
		}
	}

	/**
	 * Victory ! Last Boss killed
	 * 
	 */
	private void showVictoryScreen() {
		String victoryText = MainWindow.screenTexts.get("dlgVictory");
		// '#' in the text stands for a line break in the dialog.
		victoryText = victoryText.replace("#", "\n");
		JOptionPane.showMessageDialog(this, victoryText);
	}

	/**
	 * Spawn a new Enemy on surface map
	 * 
	 */
	private void spawnNewMonster() {
		// Fills every empty slot, not just the first one.
		for (int i = 0; i < MainWindow.surfaceMonsters.length; i++) {
			if (MainWindow.surfaceMonsters[i] == null) {
				MainWindow.surfaceMonsters[i] = placeNewSurfaceMonster();
			}
		}
	}

}
