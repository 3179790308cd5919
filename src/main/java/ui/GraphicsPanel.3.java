package ui;
import classes.Monster;
import classes.TacticScreen;
import classes.Waffe;
import java.awt.event.KeyEvent;
import javax.swing.JPanel;

import tools.ConsoleLogger;
import tools.HelpMethods;

public class GraphicsPanel extends JPanel {

  private static final ConsoleLogger log = new ConsoleLogger();

	/**
	 * Side length of the tactic grid; moveTacticSingleCharacter uses it as the movement bound.
	 */
	public int zoom = 11;

	public int renderMode = 0;

  public int oldRenderMode = 0;

	public int gold = 0;

	public int food = 0;

	public int keys = 0;

	public int torches = 0;

	public int aktDungeon = 0;

	/**
	 * Starts at -1. It indexes dungeon levels whenever the tactic screen comes from a dungeon, so
	 * it must be set before then.
	 */
	public int aktDungLevel = -1;


	private int aktTacticScreen = 0;

	private int selectedCharacter = 0;

	/**
	 * Tile of the last successful hit, meaningful only while renderHit is true. Every tactic
	 * action clears renderHit first.
	 */
	private int xHit = 0;

	private int yHit = 0;

	private boolean renderHit = false;

	private boolean renderEnemyHit = false;

	/**
	 * Picks a random tile and a random monster type until the type's spawnarea matches the tile,
	 * so this never returns if no type's spawnarea occurs on the surface map.
	 */
	private Monster placeNewSurfaceMonster() {
		int x = 0;
		int y = 0;
		int monsterType = 0;
		boolean ok = false;
		while (!ok) {
			x = (int) (Math.random() * MainWindow.surfaceMap.width);
			y = (int) (Math.random() * MainWindow.surfaceMap.height);
			char mapTile = MainWindow.surfaceMap.map[x][y];
			monsterType = (int) (Math.random() * MainWindow.monsterTypes.size());
			if (MainWindow.monsterTypes.get(monsterType).spawnarea == mapTile) {
				ok = true;
			}
		}
		// Lifetime is uniform in [0, 2 * GAME_PARAM_LIFETIME_MONSTER), so its mean is the
		// parameter; with 50 it is 0 to 99.
		Monster monster = new Monster(MainWindow.monsterTypes.get(monsterType), x, y, 0,
			(int) (MainWindow.GAME_PARAM_LIFETIME_MONSTER * Math.random() * 2));
		return monster;
	}

  public void newRound() {
    if (renderMode == 0 || renderMode == 3) {
      if (renderMode == 0) {
        // Math.random() * N < 1 fires with chance 1/N each round; with N = 10 that is about one
        // round in ten.
        if (Math.random() * MainWindow.GAME_PARAM_NEW_MONSTER_EVERY_X_ROUNDS < 1) {
          spawnNewMonster();
        }
        for (int i = 0; i < MainWindow.surfaceMonsters.length; i++) {
          if (MainWindow.surfaceMonsters[i] != null) {
            // Decrement first and remove below zero, so a monster with lifetime L survives L + 1
            // rounds. Aging runs before movement, so an expired monster never moves.
            MainWindow.surfaceMonsters[i].lifetime--;
            if (MainWindow.surfaceMonsters[i].lifetime < 0) {
              MainWindow.surfaceMonsters[i] = null;
            }
          }
        }
      }
      if (Math.random() * MainWindow.GAME_PARAM_EAT_FOOD_EVERY_X_MOVE < 1) {
        food--;
      }
      // Food only drops below zero on a round whose eating roll hits with none left; it is reset
      // to 0, so starvation damage comes only on those rounds.
      if (food < 0) {
        food = 0;
        for (int i = 0; i < MainWindow.characters.length; i++) {
          if (MainWindow.characters[i].aktHp > 0) {
            MainWindow.characters[i].aktHp -= MainWindow.GAME_PARAM_HPLOST_STARVING;
          }
          if (MainWindow.characters[i].aktHp <= 0) {
            // killCharacter returning false ends the game.
            if (!killCharacter(i)) {
              MainWindow.sndPlayerCombat.stop();
              gameLost();
            }
          }
          MainWindow.pnlText.updateCharacters();
        }
      }
      for (int i = 0; i < MainWindow.characters.length; i++) {
        if (Math.random() * MainWindow.GAME_PARAM_HPLOST_EVERY_X_POISONMOVE < 1) {
          if (MainWindow.characters[i].zustand == 'P') {
            if (MainWindow.characters[i].zustand != 'D') {
              MainWindow.characters[i].aktHp--;
              if (MainWindow.characters[i].aktHp <= 0) {
                if (!killCharacter(i)) {
                  MainWindow.sndPlayerCombat.stop();
                  gameLost();
                }
              }
            }
          }
        }
        if (Math.random() * MainWindow.GAME_PARAM_HPHEAL_EVERY_X_MOVE < 1) {
          if (MainWindow.characters[i].aktHp < MainWindow.characters[i].hp) {
            if (MainWindow.characters[i].zustand != 'D') {
              MainWindow.characters[i].aktHp++;
            }
          }
        }
        if (Math.random() * MainWindow.GAME_PARAM_MPHEAL_EVERY_X_MOVE < 1) {
          if (MainWindow.characters[i].aktMg < MainWindow.characters[i].mg) {
            if (MainWindow.characters[i].zustand != 'D') {
              MainWindow.characters[i].aktMg++;
              MainWindow.pnlText.updateCharacters();
              MainWindow.pnlText.updateGoods(gold, food, keys, torches);
            }
          }
        }
        MainWindow.pnlText.updateCharacters();
        MainWindow.pnlText.updateCharDetail(MainWindow.selectedSurfaceCharacter);
        MainWindow.pnlText.updateGoods(gold, food, keys, torches);
      }
      if (renderMode == 0) {
        for (int i = 0; i < MainWindow.surfaceMonsters.length; i++) {
          if (MainWindow.surfaceMonsters[i] != null) {
            moveSurfaceMonster(i);
          }
        }
      }
    }
  }

  /**
   * Arrow keys set a direction with inverted signs, and doMoveTactic inverts them back: up gives
   * yMov = 1, which becomes a step of (0, -1). Directions are 0 up, 1 right, 2 down, 3 left.
   */
  public void doKeyMoveTactic(KeyEvent e) {
    int xMov = 0;
    int yMov = 0;
    if (e.getKeyCode() == KeyEvent.VK_UP) {
      if (!getBewegungIsSchuss(0)) {
        yMov = 1;
      }
    }
    if (e.getKeyCode() == KeyEvent.VK_DOWN) {
      if (!getBewegungIsSchuss(2)) {
        yMov = -1;
      }
    }
    if (e.getKeyCode() == KeyEvent.VK_LEFT) {
      if (!getBewegungIsSchuss(3)) {
        xMov = 1;
      }
    }
    if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
      if (!getBewegungIsSchuss(1)) {
        xMov = -1;
      }
    }
    // Space skips the selected character's turn without moving.
    if (e.getKeyCode() == KeyEvent.VK_SPACE) {
      incTacticCharacters();
      paintComponent(getGraphics());
    }

    // Any shot has already been fired by getBewegungIsSchuss; a true result here only suppresses
    // the walk.
    if (!verifySpellkeys(e)) {
      if (xMov != 0 || yMov != 0) {
        doMoveTactic(xMov, yMov);
      }
    }
  }

  /**
   * Returns true when the arrow key was used up as a shot. This applies only to professions with
   * waffenTyp 3. The scan starts on the character's own tile and goes outward. A tile failing
   * getTileDurchschaubar stops it with false, so the character walks instead. The first monster
   * with hp >= 0 in line is shot.
   */
  private boolean getBewegungIsSchuss(int direction) {
	classes.Character chr = MainWindow.characters[selectedCharacter];
	if (MainWindow.professions[chr.profession].waffenTyp != 3) {
      return false;
    }
	TacticScreen tempTacScreen = null;
    // Here oldRenderMode 3 means a dungeon tactic screen; anything else uses the surface screens.
    if (oldRenderMode == 3) {
      tempTacScreen = MainWindow.dungeons[aktDungeon].levels[aktDungLevel].tacticscreens[aktTacticScreen];
    } else {
      tempTacScreen = MainWindow.tacticScreens[aktTacticScreen];
    }

    if (direction == 0) {
      for (int y = chr.yTactic; y >= 0; y--) {
    	  if (!getTileDurchschaubar(1, tempTacScreen.map[chr.xTactic][y])) {
          return false;
        }
    	  for (int i = 0; i < MainWindow.tacticMonsters.length; i++) {
          if ((MainWindow.tacticMonsters[i] != null) &&
        		  (MainWindow.tacticMonsters[i].hp >= 0) &&
        		  (MainWindow.tacticMonsters[i].x == chr.xTactic) &&
        		  (MainWindow.tacticMonsters[i].y == y)) {
            doShootAtMonster(chr, i, direction);
            return true;
          }
        }
      }
    }

    if (direction == 1) {
      for (int x = chr.xTactic; x < tempTacScreen.map[0].length; x++) {
    	  if (!getTileDurchschaubar(1, tempTacScreen.map[x][chr.yTactic])) {
          return false;
        }
    	  for (int i = 0; i < MainWindow.tacticMonsters.length; i++) {
          if ((MainWindow.tacticMonsters[i] != null) &&
        		  (MainWindow.tacticMonsters[i].hp >= 0) &&
        		  (MainWindow.tacticMonsters[i].x == x) &&
        		  (MainWindow.tacticMonsters[i].y == chr.yTactic)) {
            doShootAtMonster(chr, i, direction);
            return true;
          }
        }
      }
    }

    if (direction == 2) {
      for (int y = chr.yTactic; y < tempTacScreen.map.length; y++) {
    	  if (!getTileDurchschaubar(1, tempTacScreen.map[chr.xTactic][y])) {
          return false;
        }
    	  for (int i = 0; i < MainWindow.tacticMonsters.length; i++) {
          if ((MainWindow.tacticMonsters[i] != null) &&
        		  (MainWindow.tacticMonsters[i].hp >= 0) &&
        		  (MainWindow.tacticMonsters[i].x == chr.xTactic) &&
        		  (MainWindow.tacticMonsters[i].y == y)) {
            doShootAtMonster(chr, i, direction);
            return true;
          }
        }
      }
    }

    if (direction == 3) {
      for (int x = chr.xTactic; x > 0; x--) {
    	  if (!getTileDurchschaubar(1, tempTacScreen.map[x][chr.yTactic])) {
          return false;
        }
    	  for (int i = 0; i < MainWindow.tacticMonsters.length; i++) {
          if ((MainWindow.tacticMonsters[i] != null) &&
        		  (MainWindow.tacticMonsters[i].hp >= 0) &&
        		  (MainWindow.tacticMonsters[i].x == x) &&
        		  (MainWindow.tacticMonsters[i].y == chr.yTactic)) {
            doShootAtMonster(chr, i, direction);
            return true;
          }
        }
      }
      return false;
    }
    return false;
  }

  private void doShootAtMonster(classes.Character chr, int mons, int direction) {
    renderHit = false;
    renderEnemyHit = false;

    MainWindow.pnlText.clearTextArea();

    Waffe angrWaffe = HelpMethods.getWaffe(MainWindow.professions[chr.profession].waffenTyp,
      chr.waffe);
    String strAngrWaffe = angrWaffe.typ == 0 ? MainWindow.professions[chr.profession].noweapon : angrWaffe.name;

    MainWindow.pnlText.writeText(MainWindow.screenTexts.get("char_att_monst"), new String[] { chr.name, strAngrWaffe });
    // Hit check is a random contest: the character's dx * random must beat the monster's dx *
    // random.
    double charDxVal = chr.dx * Math.random();
    double monsDxVal = MainWindow.tacticMonsters[mons].type.dx * Math.random();
    if (charDxVal > monsDxVal) {
      renderHit = true;
      xHit = MainWindow.tacticMonsters[mons].x;
      yHit = MainWindow.tacticMonsters[mons].y;
      MainWindow.sndPlayerSndMonsterHitted.playFromStart();
      // Ranged damage is weapon st plus up to st / 20. With st 40 and weapon st 3 that gives 3 or
      // 4.
      int schaden = (int) ((chr.st / 20.0 * Math.random()) +
    		  HelpMethods.getWaffe(MainWindow.professions[chr.profession].waffenTyp,
        chr.waffe).st);
      MainWindow.pnlText.writeText(MainWindow.screenTexts.get("hitted") + schaden);
      MainWindow.tacticMonsters[mons].hp -= schaden;
      if (MainWindow.tacticMonsters[mons].hp > 0) {
        MainWindow.pnlText.writeText(MainWindow.screenTexts.get("rest_hp") +
        MainWindow.tacticMonsters[mons].hp);
      } else {
        monsterKilled(mons, selectedCharacter);
      }
    } else {
      MainWindow.sndPlayerSndMonsterNotHitted.playFromStart();
      MainWindow.pnlText.writeText(MainWindow.screenTexts.get("missed"));
    }
    MainWindow.sndPlayerSndMonsterHitted.playFromStart();
    incTacticCharacters();
  }

  private void doMoveTactic(int xMov, int yMov) {
    renderHit = false;
    renderEnemyHit = false;

    MainWindow.pnlText.clearTextArea();

    // Only the dominant axis moves; from key input exactly one axis is nonzero.
    if (Math.abs(xMov) > Math.abs(yMov)) {
      if (xMov > 0) {
        moveTacticSingleCharacter(-1, 0);
      }
      if (xMov < 0) {
        moveTacticSingleCharacter(1, 0);
      }
    }
    else {
      if (yMov > 0) {
        moveTacticSingleCharacter(0, -1);
      }
      if (yMov < 0) {
        moveTacticSingleCharacter(0, 1);
      }
    }
  }

  /**
   * Advances to the next character. Wrapping past the last one moves the monsters, so they act
   * once per full round of characters. Recursion skips characters with aktHp <= 0. Each call first
   * checks for a survivor, which ends the recursion with gameLost if everyone is down.
   */
  public void incTacticCharacters() {
    if (!getIsOneCharSurviving()) {
      gameLost();
    }
    else {
      selectedCharacter++;
      if (selectedCharacter > MainWindow.characters.length - 1) {
        selectedCharacter = 0;
        moveTacticMonsters();
      }
      // Keeps the character list selection in step with the acting character.
      MainWindow.pnlText.listCharacter.setSelectedIndex(selectedCharacter);

      if (MainWindow.characters[selectedCharacter].aktHp <= 0) {
        incTacticCharacters();
      }
    }
  }

  /**
   * Returns true when the action used the character's turn.
   */
  private boolean moveTacticSingleCharacter(int xs, int ys) {
    boolean inc = true;
    classes.Character selChar = MainWindow.characters[selectedCharacter];

    int xAlt = selChar.xTactic;
    int yAlt = selChar.yTactic;

    selChar.xTactic += xs;
    selChar.yTactic += ys;

    // The tactic grid is zoom by zoom tiles. Each axis is reverted on its own.
    if ((selChar.xTactic < 0) || (selChar.xTactic > zoom - 1)) {
      MainWindow.pnlText.writeText(MainWindow.screenTexts.get("no_go"),
        new String[] { selChar.name });
      selChar.xTactic = xAlt;
      inc = false;
    }
    if ((selChar.yTactic < 0) || (selChar.yTactic > zoom - 1)) {
      MainWindow.pnlText.writeText(MainWindow.screenTexts.get("no_go"),
        new String[] { selChar.name });
      selChar.yTactic = yAlt;
      inc = false;
    }
    try {
      char chrField = (oldRenderMode == 0) ?
        MainWindow.tacticScreens[aktTacticScreen].map[selChar.xTactic][selChar.yTactic] :
        MainWindow.dungeons[aktDungeon].levels[aktDungLevel].tacticscreens[aktTacticScreen].map[selChar.
        xTactic][selChar.yTactic];
      if (!getTileBetretbar(1, chrField)) {
        MainWindow.pnlText.writeText(MainWindow.screenTexts.get("no_go"),
          new String[] { selChar.name });
        selChar.xTactic = xAlt;
        selChar.yTactic = yAlt;
        inc = false;
      }
    }
    catch (ArrayIndexOutOfBoundsException e) {
      selChar.xTactic = xAlt;
      selChar.yTactic = yAlt;
      inc = false;
    }

    if (takCharCharCollision()[0] != null) {
      MainWindow.pnlText.writeText(MainWindow.screenTexts.get("no_go"),
        new String[] { selChar.name });
      selChar.xTactic = xAlt;
      selChar.yTactic = yAlt;
      inc = false;
    }

    // Bumping into a monster is a melee attack. The character stays on its old tile, and inc is
    // forced to true, so the attack uses the turn even if an earlier check blocked the move.
    Integer[] takMCColl = takMonsCharCollision();
    if (takMCColl[0] != null) {

      Waffe angrWaffe = HelpMethods.getWaffe(MainWindow.professions[selChar.profession].waffenTyp,
        selChar.waffe);
      String strAngrWaffe = angrWaffe.typ == 0 ? MainWindow.professions[selChar.profession].noweapon : angrWaffe.name;

      MainWindow.pnlText.writeText(MainWindow.screenTexts.get("char_att_monst"), new String[] { selChar.name, strAngrWaffe });
      double charDxVal = selChar.dx * Math.random();
      double monsDxVal = MainWindow.tacticMonsters[takMCColl[0]].type.dx * Math.random();
      if (charDxVal > monsDxVal) {
        renderHit = true;
        xHit = MainWindow.tacticMonsters[takMCColl[0]].x;
        yHit = MainWindow.tacticMonsters[takMCColl[0]].y;
        MainWindow.sndPlayerSndMonsterHitted.playFromStart();
        // Melee damage is st / 20 + up to another st / 20 + weapon st. With st 40 and weapon st 3
        // that gives 5 or 6.
        int schaden = (int) ((selChar.st / 20.0) + ((selChar.st / 20.0) * Math.random()) +
        		HelpMethods.getWaffe(MainWindow.professions[selChar.profession].
          waffenTyp,
          selChar.waffe).st);
        MainWindow.pnlText.writeText(MainWindow.screenTexts.get("hitted") + schaden);
        MainWindow.tacticMonsters[takMCColl[0]].hp -= schaden;
        if (MainWindow.tacticMonsters[takMCColl[0]].hp > 0) {
          MainWindow.pnlText.writeText(MainWindow.screenTexts.get("rest_hp")
            + MainWindow.tacticMonsters[takMCColl[0]].hp);
        }
        else {
          monsterKilled(takMCColl[0], selectedCharacter);
        }
      }
      else {
        MainWindow.sndPlayerSndMonsterNotHitted.playFromStart();
        MainWindow.pnlText.writeText(MainWindow.screenTexts.get("missed"));
      }
      MainWindow.sndPlayerSndMonsterHitted.playFromStart();
      selChar.xTactic = xAlt;
      selChar.yTactic = yAlt;
      inc = true;
    }

    // Compared against the old tile, so only a real move is reported; x grows east and y grows
    // south.
    if ((selChar.xTactic != xAlt) || (selChar.yTactic != yAlt)) {
      if (selChar.xTactic > xAlt) {
        MainWindow.pnlText.writeText(MainWindow.screenTexts.get("char_go_e"),
          new String[] { selChar.name });
      }
      if (selChar.xTactic < xAlt) {
        MainWindow.pnlText.writeText(MainWindow.screenTexts.get("char_go_w"),
          new String[] { selChar.name });
      }
      if (selChar.yTactic > yAlt) {
        MainWindow.pnlText.writeText(MainWindow.screenTexts.get("char_go_s"),
          new String[] { selChar.name });
      }
      if (selChar.yTactic < yAlt) {
        MainWindow.pnlText.writeText(MainWindow.screenTexts.get("char_go_n"),
          new String[] { selChar.name });
      }
    }
    log.logTacCharMov(selChar, xAlt, yAlt);

    if (inc) {
      incTacticCharacters();
    }
    // Painted after the turn advances, so the screen already shows the next selected character.
    paintComponent(getGraphics());

    return (inc ? true : false);
  }

  private void moveTacticMonsters() {
    for (int i = 0; i < MainWindow.tacticMonsters.length; i++) {
      moveTacticMonster(i);
    }
  }
}
