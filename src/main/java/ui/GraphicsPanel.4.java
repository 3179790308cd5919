package ui;
import classes.Dungeonlevel;
import classes.Monster;
import classes.MonsterType;
import classes.NameMapTile;
import classes.Profession;
import classes.TacticScreen;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import tools.ConsoleLogger;

public class GraphicsPanel extends JPanel {
	private static final ConsoleLogger log = new ConsoleLogger();

//  Die aktuelle Zoomstufe (Kantenlänge einer Spielfélder)
	public int zoom = 11;
	/**
	 * Values used here: 0 surface map, 1 settlement, 2 tactic combat; an oldRenderMode of 3
	 * selects dungeon tactic screens.
	 */
	public int renderMode = 0;

	public int oldRenderMode = 0;
	public int gold = 0;
	public int food = 0;
	public int keys = 0;
	public int torches = 0;

	public int xMapPosition = 3;
	public int yMapPosition = 10;

	private int aktSurfaceEnemy = 0;

	public int aktSettlement = 0;
	public int xSettPosition = 0;
	public int ySettPosition = 0;

	public int aktDungeon = 0; // 0 = first defined, 1 = 2nd
	public int xDungPosition = 1;
	public int yDungPosition = 1;
	/**
	 * -1 until a dungeon level is entered; it indexes levels[] whenever oldRenderMode is 3.
	 */
	public int aktDungLevel = -1;
	private int aktTacticScreen = 0;

	private int selectedCharacter = 0;

	private boolean renderHit = false;

	private int xEnemyHit = 0;
	private int yEnemyHit = 0;
	private boolean renderEnemyHit = false;

	private void moveTacticMonster(int monstNr) {
		boolean hasMoved;
		long direction = 0;// 0=Norden, 1=Osten, 2=Süden, 3=Westen
		int xalt;
		int yalt;
		char chrField;
		final Monster monst = MainWindow.tacticMonsters[monstNr];
		Integer[] mmCollision;
		Integer[] mcCollision;
		int charGetroffen;
		int newEnemy;

		TacticScreen tempTacScreen = null;
		if (oldRenderMode == 3) {
			// Auf Dungeon-Karte in einem Tactic-Screen ==>
			// Dungeon-TacticScreens

			tempTacScreen = MainWindow.dungeons[aktDungeon].levels[aktDungLevel].tacticscreens[aktTacticScreen];
		} else {
			tempTacScreen = MainWindow.tacticScreens[aktTacticScreen];
		}

		if (monst == null) {
			return;
		}
		// Monsters whose type has mg 0 always act; others act on 80% of calls.
		if (monst.type.mg == 0 || Math.random() < 0.8) {
			hasMoved = false;
			while (!hasMoved) {
				// Auf Feld des derzeitig angepeilten Gegners laufen
				xalt = monst.x;
				yalt = monst.y;
				if (Math.random() > 0.2) {
					// Each later check overwrites direction, so here a vertical difference wins
					// over a horizontal one; the else branch lets the horizontal one win. Each
					// order is taken half the time.
					if (Math.random() > 0.5) {
						if (monst.x < MainWindow.characters[monst.targetEnemy].xTactic) {
							direction = 1;
						}
						if (monst.x > MainWindow.characters[monst.targetEnemy].xTactic) {
							direction = 3;
						}
						if (monst.y < MainWindow.characters[monst.targetEnemy].yTactic) {
							direction = 2;
						}
						if (monst.y > MainWindow.characters[monst.targetEnemy].yTactic) {
							direction = 0;
						}
					} else {
						if (monst.y < MainWindow.characters[monst.targetEnemy].yTactic) {
							direction = 2;
						}
						if (monst.y > MainWindow.characters[monst.targetEnemy].yTactic) {
							direction = 0;
						}
						if (monst.x < MainWindow.characters[monst.targetEnemy].xTactic) {
							direction = 1;
						}
						if (monst.x > MainWindow.characters[monst.targetEnemy].xTactic) {
							direction = 3;
						}
					}
				} else {
					// In beliebige Richtung weiterlaufen
					direction = Math.round(Math.random() * 4);
				}
				// Math.round(random() * 4) yields 0 to 4, with 0 and 4 at one eighth each and 1 to
				// 3 at one quarter; 4 matches no branch, so that step moves nothing.
				if (direction == 0) {
					monst.y--;
				}
				if (direction == 1) {
					monst.x++;
				}
				if (direction == 2) {
					monst.y++;
				}
				if (direction == 3) {
					monst.x--;
				}

				if (monst.x > tempTacScreen.map[0].length - 1 || monst.x < 0
						|| monst.y > tempTacScreen.map.length - 1 || monst.y < 0) {
					monst.x = xalt;
					monst.y = yalt;
					hasMoved = false;
				}

				// Auf gültiges Terrain überprüfen:
				chrField = tempTacScreen.map[monst.x][monst.y];
				if (!getTileBetretbar(1, chrField)) {
					monst.x = xalt;
					monst.y = yalt;
					hasMoved = false;
				}

				// Auf gültige Monster-Monster-Kollision überprüfen:
				mmCollision = takMonsMonsCollision();
				if (mmCollision[0] != null) {
					monst.x = xalt;
					monst.y = yalt;
					log.logTacMonsMonsColl(mmCollision, monst, xalt, yalt);
					// The position was just restored, so this always takes the else branch and
					// ends the turn.
					if (monst.x != xalt && monst.y != yalt) {
						hasMoved = false;
					} else {
						hasMoved = true;
					}

				}

				// Auf Monster-Char-Kollision überprüfen:
				mcCollision = takMonsCharCollision();
				if (mcCollision[0] != null) {
					charGetroffen = mcCollision[1].intValue();
					// Angriffsmessage,
					// Flag für grafische Darstellung
					if (monst.type.poison) {
						// Poisons with chance 1 in GAME_PARAM_POISON_EVERY_X_HIT per attack, e.g.
						// 4 gives 25%.
						if (Math.random() * MainWindow.GAME_PARAM_POISON_EVERY_X_HIT < 1) {
							MainWindow.characters[charGetroffen].zustand = 'P';
						}
					}

					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("monst_att_char"),
							new String[] { monst.type.name, monst.type.attack, MainWindow.characters[charGetroffen].name });
					MainWindow.sndPlayerSndMonsterAttack.playFromStart();
					// Schadenberechnung des Angriffes:
					double monstDxVal = monst.type.dx * Math.random();
					double charRuestVal = MainWindow.characters[charGetroffen].ruestung * Math.random();
					// A hit needs a random share of the monster's dx to beat a random share of the
					// armor. Damage is 1 to st: st 5 gives 1 to 5.
					if (monstDxVal > charRuestVal) {
						xEnemyHit = MainWindow.characters[charGetroffen].xTactic;
						yEnemyHit = MainWindow.characters[charGetroffen].yTactic;
						renderEnemyHit = true;
						int monstTrefferVal = 1 + (int) (monst.type.st * Math.random());
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("monst_hits_char"),
								new String[] { String.valueOf(monstTrefferVal) });
						MainWindow.characters[charGetroffen].aktHp -= monstTrefferVal;

						if (MainWindow.characters[charGetroffen].aktHp <= 0) {
							if (killCharacter(charGetroffen)) {
								// Einen neuen Char-Gegner suchen, der noch lebt:
								newEnemy = -1;
								// Terminates because killCharacter returned true, so at least one
								// character still has aktHp > 0; the one just killed has aktHp <=
								// 0 and is never drawn.
								while (newEnemy == -1) {
									newEnemy = (int) (MainWindow.characters.length * Math.random());
									if (MainWindow.characters[newEnemy].aktHp <= 0) {
										newEnemy = -1;
									}
								}
								monst.targetEnemy = newEnemy;
							} else {
								// Spiel = verloren
								MainWindow.sndPlayerCombat.stop();
								gameLost();
							}
						}

						MainWindow.pnlText.updateCharacters();
						MainWindow.pnlText.updateGoods(gold, food, keys, torches);

					} else {
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("armor_defends"));
						MainWindow.sndPlayerSndDefend.playFromStart();
					}
					// An attack replaces the move; the monster stays on its old field.
					monst.x = xalt;
					monst.y = yalt;
					hasMoved = true;

				}

				// In neue Richtung bewegen? :
				if (monst.x != xalt || monst.y != yalt) {
					MainWindow.pnlText.writeTacMonsterMove((int) direction, monst);
					log.logTacMonsMov(monstNr, monst);
				}

				// Every path through the body ends with hasMoved true (no collision here, or true
				// set in a collision branch), so the loop body runs once per call and a step
				// rejected by bounds or terrain leaves the monster standing this turn.
				if (mmCollision[0] == null && mcCollision[0] == null) {
					hasMoved = true;
				}

			}

		}
	}

	private void gameLost() {
		startSoundPlayer(MainWindow.sndPlayerDead);
		paintAll(getGraphics());
		MainWindow.pnlText.updateCharacters();
		MainWindow.pnlText.updateGoods(gold, food, keys, torches);

		// '#' in the text becomes a line break. The panel is painted first so the final state
		// shows behind the modal dialog.
		JOptionPane.showMessageDialog(this, MainWindow.screenTexts.get("dlgGameLost").replace("#", "\n"));
		renderMode = 0;
		startSoundPlayer(MainWindow.sndPlayerWanderer);
		MainWindow.startNewGame(MainWindow.xmlDoc);
	}

	private boolean killCharacter(int charNr) {
		MainWindow.characters[charNr].zustand = 'D';
		return getIsOneCharSurviving();
	}

	/**
	 * Counts on aktHp, not on zustand.
	 */
	private boolean getIsOneCharSurviving() {
		boolean isOneSurviving = false;
		for (int i = 0; i < MainWindow.characters.length; i++) {
			if (MainWindow.characters[i].aktHp > 0) {
				isOneSurviving = true;
			}
		}
		return isOneSurviving;
	}

	/**
	 * Returns the first pair of distinct live monsters on one field, lower outer index first, or
	 * two nulls; callers test only index 0.
	 */
	private Integer[] takMonsMonsCollision() {
		// return values: index monster1 und index monster2, die sich
		// schneiden,
		// oder zweimal null, wenn kein Schnitt
		for (int monsterIndex = 0; monsterIndex < MainWindow.tacticMonsters.length; monsterIndex++) {
			if (MainWindow.tacticMonsters[monsterIndex] != null && MainWindow.tacticMonsters[monsterIndex].hp > 0) {
				for (int otherIndex = 0; otherIndex < MainWindow.tacticMonsters.length; otherIndex++) {
					if (MainWindow.tacticMonsters[otherIndex] != null && MainWindow.tacticMonsters[otherIndex].hp > 0) {
						if (MainWindow.tacticMonsters[monsterIndex].x == MainWindow.tacticMonsters[otherIndex].x
								&& MainWindow.tacticMonsters[monsterIndex].y == MainWindow.tacticMonsters[otherIndex].y) {
							if (monsterIndex != otherIndex) {
								return new Integer[] { monsterIndex, otherIndex };
							}
						}
					}
				}
			}
		}
		// Könnte auch new Integer[2] returnen
		return new Integer[] { null, null };
	}

	/**
	 * Returns the first live monster standing on a living character's field as {monster,
	 * character}, or two nulls.
	 */
	private Integer[] takMonsCharCollision() {
		// return values: index monster und index character, die sich
		// schneiden,
		// oder zweimal null, wenn kein Schnitt
		for (int monsterIndex = 0; monsterIndex < MainWindow.tacticMonsters.length; monsterIndex++) {
			if (MainWindow.tacticMonsters[monsterIndex] != null && MainWindow.tacticMonsters[monsterIndex].hp > 0) {
				for (int charIndex = 0; charIndex < MainWindow.characters.length; charIndex++) {
					if (MainWindow.characters[charIndex].aktHp > 0) {
						if (MainWindow.tacticMonsters[monsterIndex].x == MainWindow.characters[charIndex].xTactic && MainWindow.tacticMonsters[monsterIndex].y == MainWindow.characters[charIndex].yTactic) {
							return new Integer[] { monsterIndex, charIndex };
						}
					}
				}
			}
		}
		// Könnte auch new Integer[2] returnen
		return new Integer[] { null, null };
	}

	/**
	 * Same as above for two distinct living characters sharing a field.
	 */
	private Integer[] takCharCharCollision() {
		for (int charIndex = 0; charIndex < MainWindow.characters.length; charIndex++) {
			if (MainWindow.characters[charIndex].aktHp > 0) {
				for (int otherIndex = 0; otherIndex < MainWindow.characters.length; otherIndex++) {
					if (MainWindow.characters[otherIndex].aktHp > 0) {
						if (MainWindow.characters[charIndex].xTactic == MainWindow.characters[otherIndex].xTactic && MainWindow.characters[charIndex].yTactic == MainWindow.characters[otherIndex].yTactic) {
							if (charIndex != otherIndex) {
								return new Integer[] { charIndex, otherIndex };
							}
						}
					}
				}
			}
		}
		// Könnte auch new Integer[2] returnen
		return new Integer[] { null, null };
	}

	private void moveSurfaceMonster(int monstNr) {
		Monster monst = MainWindow.surfaceMonsters[monstNr];
		int xAlt = monst.x;
		int yAlt = monst.y;
		int i = 0;
		// Up to 10 attempts, stopping at the first that changes position.
		while (xAlt == monst.x && yAlt == monst.y && i < 10) {
			i++;
			if (monst.x > xMapPosition) {
				monst.x--;
			}
			if (monst.x < xMapPosition) {
				monst.x++;
			}
			if (monst.y > yMapPosition) {
				monst.y--;
			}
			if (monst.y < yMapPosition) {
				monst.y++;
			}
			if (Math.random() < 0.2) {
				// Zufällig bewegen
				monst.x = xAlt;
				monst.y = yAlt;
				if (Math.random() < 0.5) {
					monst.x--;
				} else {
					monst.x++;
				}
				if (Math.random() < 0.5) {
					monst.y--;
				} else {
					monst.y++;
				}
			}
			// Drops one axis, so each attempt is at most one orthogonal step even after the
			// diagonal random move.
			if (Math.random() > 0.5) {
				monst.x = xAlt;// nur dy ausgeführt
			} else {
				monst.y = yAlt;// nur dx ausgeführt
			}

			// Damit Monster nicht den Kartenrahmen verlässt:
			if (monst.x < 0 || monst.x > MainWindow.surfaceMap.width - 1) {
				monst.x = xAlt;
			}
			if (monst.y < 0 || monst.y > MainWindow.surfaceMap.height - 1) {
				monst.y = yAlt;
			}

			// Ans Terrain anpassen, dass nur erlaubte Orte betreten werden können:
			if (monsterCollision(monst.x, monst.y, monstNr) || !getTileBetretbar(0, MainWindow.surfaceMap.map[monst.x][monst.y])) {
				// Monster kann hier net hin
				monst.x = xAlt;
				monst.y = yAlt;
			}
			// Angriff auf Partei ausgeführt:
			if (monst.x == xMapPosition && monst.y == yMapPosition) {
				aktSurfaceEnemy = monstNr;
				initTacticScreen(monst.type, false);
			}
		}
	}

	private void initTacticScreen(MonsterType monsterType, boolean ambush) {
		// ambush = Gruppe greift aus Hinterhalt an
		if (renderMode != 2) {
			oldRenderMode = renderMode;
		}
		renderMode = 2;
		renderHit = false;
		renderEnemyHit = false;

		// Runs downwards so the lowest-index character not marked 'D' ends up selected; if all are
		// 'D', the previous selection stays.
		for (int i = MainWindow.characters.length - 1; i >= 0; i--) {
			if (MainWindow.characters[i].zustand != 'D') {
				selectedCharacter = i;
			}
		}
		MainWindow.pnlText.listCharacter.setSelectedIndex(selectedCharacter);

		String tmpNameMapTile = MainWindow.nameMap.map[xMapPosition][yMapPosition] + "";
		TacticScreen tempTac = null;

		if (oldRenderMode == 3) {
			// Auf Dungeon-Karte in einem Tactic-Screen ==>
			// Dungeon-TacticScreens
			Dungeonlevel tempDungLevel = MainWindow.dungeons[aktDungeon].levels[aktDungLevel];
			// The last matching screen wins, and resizeImages runs on every pass.
			for (int i = 0; i < tempDungLevel.tacticscreens.length; i++) {
				char mapChar = tempDungLevel.map[xDungPosition][yDungPosition];
				if (mapChar == tempDungLevel.tacticscreens[i].mapTile) {
					aktTacticScreen = i;
					tempTac = tempDungLevel.tacticscreens[aktTacticScreen];
					zoom = tempTac.mapWidth;
				}

				resizeImages();

			}
			tempDungLevel = null;

		} else {
			// auf Karte
			aktTacticScreen = 0;
			// An ambush picks the screen by name-map tile name, otherwise by surface tile
			// character; the last match wins, screen 0 if none.
			if (ambush) {
				for (int iTac = 0; iTac < MainWindow.tacticScreens.length; iTac++) {
					if (tmpNameMapTile.equals(MainWindow.tacticScreens[iTac].name)) {
						aktTacticScreen = iTac;
					}
				}
			} else {
				for (int iTac = 0; iTac < MainWindow.tacticScreens.length; iTac++) {
					if (MainWindow.surfaceMap.map[xMapPosition][yMapPosition] == MainWindow.tacticScreens[iTac].mapTile) {
						aktTacticScreen = iTac;
					}
				}
			}
			tempTac = MainWindow.tacticScreens[aktTacticScreen];
			zoom = tempTac.mapWidth;
			resizeImages();
		}
		// - beide:
		MainWindow.characters[0].xTactic = tempTac.c1x;
		MainWindow.characters[0].yTactic = tempTac.c1y;
		MainWindow.characters[1].xTactic = tempTac.c2x;
		MainWindow.characters[1].yTactic = tempTac.c2y;
		MainWindow.characters[2].xTactic = tempTac.c3x;
		MainWindow.characters[2].yTactic = tempTac.c3y;
		MainWindow.characters[3].xTactic = tempTac.c4x;
		MainWindow.characters[3].yTactic = tempTac.c4y;

		// Clears the previous fight's monsters before new ones fill slots 0 to monAnz - 1.
		for (int i = 0; i < MainWindow.tacticMonsters.length; i++) {
			MainWindow.tacticMonsters[i] = null;
		}

		int monAnz = 0;
		if (oldRenderMode == 3) {
			Dungeonlevel tempDungLevel = MainWindow.dungeons[aktDungeon].levels[aktDungLevel];
			monAnz = tempDungLevel.monsterCount;
		} else if (ambush && ((NameMapTile) MainWindow.nameMap.nameMapTiles.get(tmpNameMapTile)).monstCnt > 0) {
			// Hinterhalt > Anzahl Monster auf bestimmter Karte
			monAnz = ((NameMapTile) MainWindow.nameMap.nameMapTiles.get(tmpNameMapTile)).monstCnt;
		} else {
			// auf Karte
			// Monsteranzahl in Abhängigkeit der "Gruppe Gesamtlevel" um
			// ausgewogenere Werte zu erhalten
			// Gruppenlevel
			int lvSum = 0;
			for (int i = 0; i < MainWindow.characters.length; i++) {
				lvSum += MainWindow.characters[i].level;
			}
			// Later thresholds overwrite earlier ones. lvSum 10 gives 1 + (int)(random * 5), so 1
			// to 5 monsters; lvSum 32 or more gives 6 to 12.
			if (lvSum < 4) {
				monAnz = 1 + (int) (Math.random() * 3);
			}
			if (lvSum >= 4) {
				monAnz = 1 + (int) (Math.random() * 4);
			}
			if (lvSum >= 8) {
				monAnz = 1 + (int) (Math.random() * 5);
			}
			if (lvSum >= 12) {
				monAnz = 1 + (int) (Math.random() * 6);
			}
			if (lvSum >= 16) {
				monAnz = 2 + (int) (Math.random() * 6);
			}
			if (lvSum >= 20) {
				monAnz = 3 + (int) (Math.random() * 6);
			}
			if (lvSum >= 24) {
				monAnz = 4 + (int) (Math.random() * 7);
			}
			if (lvSum >= 28) {
				monAnz = 5 + (int) (Math.random() * 7);
			}
			if (lvSum >= 32) {
				monAnz = 6 + (int) (Math.random() * 7);
			}
		}

		boolean[] monPosBisher = new boolean[12];
		for (int i = 0; i < 12; i++) {
			monPosBisher[i] = false;
		}
		for (int i = 0; i < monAnz; i++) {
			int x = 0;
			int y = 0;
			int monPos;
			// 12 Positionen durchwürfeln:
			do {
				monPos = (int) (Math.random() * 12);
			} while (monPosBisher[monPos]);

			// Position auf speziell für die MonsterType-Art
			// definiertes Tactic-Screen zutreffend:
			monPosBisher[monPos] = true;

			// Slot k takes the screen's m(k+1) start fields.
			if (monPos == 0) {
				x = tempTac.m1x;
				y = tempTac.m1y;
			}
			if (monPos == 1) {
				x = tempTac.m2x;
				y = tempTac.m2y;
			}
			if (monPos == 2) {
				x = tempTac.m3x;
				y = tempTac.m3y;
			}
			if (monPos == 3) {
				x = tempTac.m4x;
				y = tempTac.m4y;
			}
			if (monPos == 4) {
				x = tempTac.m5x;
				y = tempTac.m5y;
			}
			if (monPos == 5) {
				x = tempTac.m6x;
				y = tempTac.m6y;
			}
			if (monPos == 6) {
				x = tempTac.m7x;
				y = tempTac.m7y;
			}
			if (monPos == 7) {
				x = tempTac.m8x;
				y = tempTac.m8y;
			}
			if (monPos == 8) {
				x = tempTac.m9x;
				y = tempTac.m9y;
			}
			if (monPos == 9) {
				x = tempTac.m10x;
				y = tempTac.m10y;
			}
			if (monPos == 10) {
				x = tempTac.m11x;
				y = tempTac.m11y;
			}
			if (monPos == 11) {
				x = tempTac.m12x;
				y = tempTac.m12y;
			}
			// Einen Char-Gegner suchen, dessen hp nicht 0 ist:
			int enemyTarget = (int) Math.round(Math.random() * 3.0);
			while (MainWindow.characters[enemyTarget].hp == 0) {
				enemyTarget = (int) Math.round(Math.random() * 3.0);
			}
			MainWindow.tacticMonsters[i] = new Monster(monsterType, x, y, enemyTarget, 0);
		}
		startSoundPlayer(MainWindow.sndPlayerCombat);
		tempTac = null;
		paintComponent(getGraphics());
	}

	/**
	 * Coordinates off the surface map report no collision; moveSurfaceMonster checks bounds
	 * itself. Monster monstNr is never compared with itself.
	 */
	private boolean monsterCollision(int x, int y, int monstNr) {
		// monstNr = Kollisionsabgleich ausschließlich mit
		// Monstern mit
		// nr ungleich monstNr
		if (x < 0 || y < 0 || x > MainWindow.surfaceMap.width - 1 || y > MainWindow.surfaceMap.height - 1) {
			return false;
		}
		for (int i = 0; i < MainWindow.surfaceMonsters.length; i++) {
			if (i != monstNr && MainWindow.surfaceMonsters[i] != null) {
				if (MainWindow.surfaceMonsters[i].x == x && MainWindow.surfaceMonsters[i].y == y) {
					return true;
				}

			}
		}
		return false;
	}

	private void leaveSettlement() {
		renderMode = 0;
		paintComponent(getGraphics());
		startSoundPlayer(MainWindow.sndPlayerWanderer);
		// Speicher-Bereinigung
		System.gc();
	}

	private void enterSettlement(int x, int y) {
		aktSettlement = getSettlementByPosition(x, y);
		Profession prof = null;
		// -1 means no settlement here; nothing changes then.
		if (aktSettlement != -1) {
			MainWindow.pnlText.clearTextArea();
			MainWindow.pnlText.writeText(MainWindow.screenTexts.get("enter_location"),
					new String[] { MainWindow.settlements[aktSettlement].name });
			// shrine
			if (MainWindow.surfaceMap.map[xMapPosition][yMapPosition] == 'S') {
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("shrine_heal"));
				for (int i = 0; i < MainWindow.characters.length; i++) {
					if (MainWindow.characters[i].zustand != 'D') {
						MainWindow.characters[i].aktHp = MainWindow.characters[i].hp;
						MainWindow.characters[i].aktMg = MainWindow.characters[i].mg;
						MainWindow.characters[i].zustand = 'G';
						int newLevel = 0;
						for (int professionIndex = 0; professionIndex < MainWindow.professions.length; professionIndex++) {
							if (MainWindow.characters[i].profession == professionIndex) {
								prof = MainWindow.professions[professionIndex];
								// Level is the highest index whose threshold exp strictly exceeds,
								// plus one: thresholds {100, 300, 600} and exp 350 give level 2;
								// exp equal to a threshold does not count.
								for (int expIndex = 0; expIndex < prof.expLevel.length; expIndex++) {
									if (MainWindow.characters[i].exp > prof.expLevel[expIndex]) {
										newLevel = expIndex + 1;
									}
								}
							}
						}
						// Levels only go up, and exp of 99999 or more blocks any rise.
						if (newLevel > MainWindow.characters[i].level && MainWindow.characters[i].exp < 99999) {
							// New Level reached
							MainWindow.pnlText.writeText(MainWindow.characters[i].name);
							MainWindow.pnlText.writeText(MainWindow.screenTexts.get("new_level"));
							MainWindow.pnlText.writeText(MainWindow.professions[MainWindow.characters[i].profession].level[newLevel] + "# #");
							MainWindow.characters[i].level = newLevel;
							// Stats are class base times level, doubled where growdouble names
							// them: base hp 8 at level 3 with "hp" listed gives 48. aktHp and
							// aktMg were already set from the old maxima above.
							MainWindow.characters[i].hp = MainWindow.classes[MainWindow.characters[i].klasse].hp * newLevel;
							MainWindow.characters[i].st = MainWindow.classes[MainWindow.characters[i].klasse].st * newLevel;
							MainWindow.characters[i].dx = MainWindow.classes[MainWindow.characters[i].klasse].dx * newLevel;
							MainWindow.characters[i].mg = MainWindow.classes[MainWindow.characters[i].klasse].mg * newLevel;
							if (MainWindow.professions[MainWindow.characters[i].profession].growdouble.contains("hp")) {
								MainWindow.characters[i].hp = MainWindow.characters[i].hp * 2;
							}
							if (MainWindow.professions[MainWindow.characters[i].profession].growdouble.contains("st")) {
								MainWindow.characters[i].st = MainWindow.characters[i].st * 2;
							}
							if (MainWindow.professions[MainWindow.characters[i].profession].growdouble.contains("dx")) {
								MainWindow.characters[i].dx = MainWindow.characters[i].dx * 2;
							}
							if (MainWindow.professions[MainWindow.characters[i].profession].growdouble.contains("mg")) {
								MainWindow.characters[i].mg = MainWindow.characters[i].mg * 2;
							}
						}
					}
				}
				MainWindow.pnlText.updateCharacters();
				MainWindow.pnlText.updateCharDetail(MainWindow.selectedSurfaceCharacter);
			}

			renderMode = 1;
			// Koordinaten für Settlement holen
			xSettPosition = MainWindow.settlements[aktSettlement].startposx;
			ySettPosition = MainWindow.settlements[aktSettlement].startposy;
			paintComponent(getGraphics());
		}
	}

	/**
	 * The last matching settlement wins; -1 if none.
	 */
	private int getSettlementByPosition(int x, int y) {
		int result = -1;
		for (int i = 0; i < MainWindow.settlements.length; i++) {
			if (MainWindow.settlements[i].posx == x && MainWindow.settlements[i].posy == y) {
				result = i;
			}
		}
		return result;
	}

}
