package ui;

import classes.Citizen;
import classes.Item;
import classes.NameMapTile;
import classes.Tile;
import javax.swing.JPanel;

public class GraphicsPanel extends JPanel
{	
	/**
	 * This stays null until loadTiles is called.
	 */
	private Tile[] tiles = null;
	
	// Index für den Darstellungsmodus des GraphicsPanel. 0=Oberwelt 1=Stadt 3=Dungeon
	public int renderMode = 0;
	public int oldRenderMode = 0;
		
	// Kontextdaten
	public int gold = 0, food = 0, keys = 0, torches = 0;
		
	// Daten für Mapposition (wird beim Bewegen ggf. verändert)
	public int xMapPosition = 3, yMapPosition = 10; // Kreuzpunkte vertikal/horizontal für die Karten

	// Für Boot
	public boolean onBoard = false;
	public int xShipPosition = 1, yShipPosition = 1;
	private int shipRenderDirection = 1;
	
	public int aktSettlement = 0;
	public int xSettPosition = 0, ySettPosition = 0;
	private int aktCitizen = 0;
	
	/** Index des aktuell betretenen Dungeons. -1 wenn keines. */
	public int aktDungeon = 0;
	public int xDungPosition = 1, yDungPosition = 1;
	public int aktDungLevel = -1;
	public int dungViewDirection = 0;
	/**
	 * While this is 0 or less, every dungeon turn and step also prints the darkness message.
	 */
	public int light = 0;
	
	private int getDungeonByPosition(int x, int y) {
		int result = -1;
		
		for(int i=0; i < MainWindow.dungeons.length; i++) {
			// There is no break, so with two dungeons on the same spot the later index wins. -1
			// means no dungeon is there.
			if(MainWindow.dungeons[i].posx == x && MainWindow.dungeons[i].posy == y)
				result = i;
		}		
		return result;
	}
		
	/** Tileset neu vom XMLDoc laden. Aufrufen, falls dieses neu generiert wurde. */
	public void loadTiles() {
		tiles = MainWindow.xmlDoc.getTiles();		
	}
	
	/**
	 * Liest den Mapnamen für die aktuelle Mapposition aus und schreibt ihn in das Textpanel.
	 */
	private void writeMapName(int zeile) {
		char mapTile = MainWindow.nameMap.map[xMapPosition][yMapPosition];
		try {
			// The name map is keyed by the tile character as a one-character string. A character
			// with no entry throws a NullPointerException, which is caught, and then nothing is
			// written.
			String text = ((NameMapTile)MainWindow.nameMap.nameMapTiles.get(""+mapTile)).text;
			if(text != null){
				MainWindow.pnlText.writeText(text, zeile);
			} else {
				MainWindow.pnlText.writeText("Auf unbekanntem Gebiet", zeile);
			}
		} catch (NullPointerException e){
			e.printStackTrace();
		}
	}
	
	public void scrollLeft() {
		if(renderMode == 0) {			
			// Eine Kachel nach links
			if(xMapPosition-1 >= 0) {
				char map_char = MainWindow.surfaceMap.map[xMapPosition-1][yMapPosition];
								 
				if(onBoard == false) {
					if(getTileBetretbar(0, map_char)) {
						xMapPosition--;
						paintComponent(getGraphics());
						writeMapName(0); //Callback zu TextPane
						MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("go_w"), 1);
						testBetrettipp();
					} else if(xMapPosition-1 == xShipPosition && yMapPosition == yShipPosition) {
						// Boot betreten
						xMapPosition = xShipPosition;
						// Boarding is only tried when the ship's tile is not walkable. The player
						// jumps onto it without a repaint or message.
						yMapPosition = yShipPosition;
						onBoard = true;
					}
				} else {
					if(getTileSchiffbar(0, map_char)) {
						// Eigene Kachel: Auf dem Boot und Schiffbar
					   	xMapPosition--;
						xShipPosition--;
						// shipRenderDirection codes are 0 north, 1 east, 2 south and 3 west.
						shipRenderDirection = 3;
						paintComponent(getGraphics());
						writeMapName(0); //Callback zu TextPane
						MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("sail_w"), 1);
					}
					else if(getTileBetretbar(0, map_char)) {
						// Nicht-Mehr-Eigene Kachel: Nicht mehr Schiffbar, aber Betretbar
						onBoard = false;
						// After leaving the ship it stays on its last tile, and the ship position
						// no longer follows the player until he boards again. No repaint or
						// message follows.
						xMapPosition--;
					}
				}
			} else {
				// Zur gegenueberliegenden Mapseite wechseln
				xMapPosition = MainWindow.surfaceMap.width-1;
				if(onBoard == true)
					xShipPosition = xMapPosition;
			}

		}			
		if(renderMode == 1) {
			// Wenn der Spieler am linken Rand der Karte ist, verlässt der Spieler die Stadt
			if(xSettPosition-1 < 0) {
				leaveSettlement();
			} else {						
				// Zeichen auf der Karte auslesen:
				char map_char = MainWindow.settlements[aktSettlement].map[xSettPosition-1][ySettPosition];						
				// Objekt auf dieser Position betretbar?
				if(getTileBetretbar(1, map_char) == false) {				
					// Bewohner an der Position?
					for(int i=0; i<MainWindow.settlements[aktSettlement].citizens.size(); i++) {
						// A citizen answers if adjacent, or two tiles away when the blocking tile
						// between is see-through. Talking is only tried when the target tile is
						// not walkable. The loop does not stop at a match, so with several matches
						// the last one sets aktCitizen and its text ends up shown.
						Citizen cit = (Citizen)MainWindow.settlements[aktSettlement].citizens.get(i);
						// Befindet sich der Bewohner mit der Schleife iterator auf einer angrenzenden Position?
						if ((cit.x == xSettPosition-1 && cit.y == ySettPosition) || (cit.x == xSettPosition-2 && cit.y == ySettPosition && getTileDurchschaubar(1, map_char))) {
							MainWindow.pnlText.clearTextArea();
							MainWindow.pnlText.writeText(cit.text);
							aktCitizen = i;
							if(cit.cittexts != null && cit.cittexts.size() > 0) {
								initTalk();
							}
						}
					}
				} else {
					xSettPosition--;
					paintComponent(getGraphics());
					MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("wander_w"), 0);
				}
			}
		}
		if(renderMode == 3) {
			// Turning left counts down and wraps from 0 to 3, which turns east to north under the
			// direction codes.
			dungViewDirection--;
			if(dungViewDirection < 0)
				dungViewDirection = 3;
			paintComponent(getGraphics());
			MainWindow.pnlText.clearTextArea();
			MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("turn_l"));
			if(light <= 0) MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("its_dark"));
			writeDungeonViewDirection();
		}
	}
	
	public void scrollRight() {
		if(renderMode == 0) {
			if(xMapPosition+1 < MainWindow.surfaceMap.width) {
				char map_char = MainWindow.surfaceMap.map[xMapPosition+1][yMapPosition];
								
				if(onBoard == false) {
					if(getTileBetretbar(0, map_char)) {
						xMapPosition++;
						paintComponent(getGraphics());
						writeMapName(0); //Callback zu TextPane
						MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("wander_e"), 1);
						testBetrettipp();
					} else if(xMapPosition+1 == xShipPosition && yMapPosition == yShipPosition) {
						// Boot betreten
						xMapPosition = xShipPosition;
						yMapPosition = yShipPosition;
						onBoard = true;
					}
				} else {
					if(getTileSchiffbar(0, map_char)) {
						// Eigene Kachel: Auf dem Boot und Schiffbar
					   	xMapPosition++;
						xShipPosition++;
						shipRenderDirection = 1;
						paintComponent(getGraphics());
						writeMapName(0); //Callback zu TextPane
						MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("sail_e"), 1);
					}
					else if(getTileBetretbar(0, map_char)) {
						// Nicht-Mehr-Eigene Kachel: Nicht mehr Schiffbar, aber Betretbar
						onBoard = false;
						xMapPosition++;
					}
				}
			} else {
				xMapPosition = 0;
				if(onBoard == true) xShipPosition = 0;
			}				
		}
		if(renderMode == 1) {
			// Wenn der Spieler am rechten Rand der Karte ist, verlässt der Spieler die Stadt
			if(xSettPosition+1 > MainWindow.settlements[aktSettlement].mapWidth-1) {
				leaveSettlement();
			} else {
				// Zeichen auf der Karte auslesen:
				char map_char = MainWindow.settlements[aktSettlement].map[xSettPosition+1][ySettPosition];
				
				// Objekt auf dieser Position betretbar?
				if(getTileBetretbar(1, map_char) == false) {		
					// Bewohner an der Position?
					for(int i=0; i<MainWindow.settlements[aktSettlement].citizens.size(); i++) {
						Citizen cit = (Citizen)MainWindow.settlements[aktSettlement].citizens.get(i);
						// Befindet sich der Bewohner mit der Schleife iterator auf einer angrenzenden Position?
						if ((cit.x == xSettPosition+1 && cit.y == ySettPosition) || (cit.x == xSettPosition+2 && cit.y == ySettPosition && getTileDurchschaubar(1, map_char))) {
							MainWindow.pnlText.clearTextArea();
							MainWindow.pnlText.writeText(cit.text);
							aktCitizen = i;
							if(cit.cittexts != null && cit.cittexts.size() > 0) {
								initTalk();
							}
						}
					}
				} else {
					xSettPosition++;
					paintComponent(getGraphics());
					MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("go_e"), 0);
				}
			}
		}
		if(renderMode == 3) {
			// Turning right counts up and wraps from 3 to 0, which turns north to east.
			dungViewDirection++;
			if(dungViewDirection > 3)
				dungViewDirection = 0;
			paintComponent(getGraphics());
			MainWindow.pnlText.clearTextArea();
			MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("turn_r"));
			if(light <= 0) MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("its_dark"));
			writeDungeonViewDirection();
		}
	}
	
	public void scrollUp() {
		if(renderMode == 0) {
			// Eine Kachel nach oben
			if(yMapPosition-1 >= 0) {
				char map_char = MainWindow.surfaceMap.map[xMapPosition][yMapPosition-1];
				
				if(onBoard == false) {
					if(getTileBetretbar(0, map_char)) {
						yMapPosition--;
						paintComponent(getGraphics());
						writeMapName(0); //Callback zu TextPane
						MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("wander_n"), 1);
						testBetrettipp();
					} else if(xMapPosition == xShipPosition && yMapPosition-1 == yShipPosition) {
						// Boot betreten
						xMapPosition = xShipPosition;
						yMapPosition = yShipPosition;
						onBoard = true;
					}
				} else {
					if(getTileSchiffbar(0, map_char)) {
						// Eigene Kachel: Auf dem Boot und Schiffbar
					   	yMapPosition--;
						yShipPosition--;
						shipRenderDirection = 0;
						paintComponent(getGraphics());
						writeMapName(0); // Callback zu TextPane
						MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("sail_n"), 1);
					}
					else if(getTileBetretbar(0, map_char)) {
						// Nicht-Mehr-Eigene Kachel: Nicht mehr Schiffbar, aber Betretbar
						onBoard = false;
						yMapPosition--;
					}
				}
			} else {
				yMapPosition = MainWindow.surfaceMap.height-1;
				if(onBoard == true)
					yShipPosition = yMapPosition;
			}				

		}
		if(renderMode == 1) {
			// Wenn der Spieler am oberen Rand der Karte ist, verlässt der Spieler die Stadt
			if(ySettPosition-1 < 0) {
				leaveSettlement();
			} else {								
				// Zeichen auf der Karte auslesen:
				char map_char = MainWindow.settlements[aktSettlement].map[xSettPosition][ySettPosition-1];
				
				// Objekt auf dieser Position betretbar?
				if(getTileBetretbar(1, map_char) == false) {		
					// Bewohner an der Position?
					for(int i=0; i<MainWindow.settlements[aktSettlement].citizens.size(); i++) {
						Citizen cit = (Citizen)MainWindow.settlements[aktSettlement].citizens.get(i);
						// Befindet sich der Bewohner mit der Schleife iterator auf einer angrenzenden Position?
						if ((cit.x == xSettPosition && cit.y == ySettPosition-1) || (cit.x == xSettPosition && cit.y == ySettPosition-2 && getTileDurchschaubar(1, map_char))) {
							MainWindow.pnlText.clearTextArea();
							MainWindow.pnlText.writeText(cit.text);
							aktCitizen = i;
							if(cit.cittexts != null && cit.cittexts.size() > 0) {
								initTalk();
							}
						}
					}
				} else {
					ySettPosition--;
					paintComponent(getGraphics());
					MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("go_n"), 0);
				}
			}
		}
		if(renderMode == 3) {
			int xs=0, ys=0;//Delta-Offset für Lesen der Tiles
			// Direction codes are 0 east (+x), 1 south (+y), 2 west (-x) and 3 north (-y), the
			// same as in writeDungeonViewDirection. Going forward steps one cell that way.
			if(dungViewDirection == 0)//action je nach Blickrichtung
			{ xs = 1; ys = 0; }
			if(dungViewDirection == 3)
			{ xs = 0; ys = -1; }
			if(dungViewDirection == 2)
			{ xs = -1; ys = 0; }
			if(dungViewDirection == 1)
			{ xs = 0; ys = 1; }
			if(MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition+xs][yDungPosition+ys] != '*') {
				
				if(MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition+xs][yDungPosition+ys] == '1'
						|| MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition+xs][yDungPosition+ys] == '2'
						|| MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition+xs][yDungPosition+ys] == '3'
						|| MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition+xs][yDungPosition+ys] == '4') {
					
					boolean unlocked = false;
					// Ein Zufallswert wird mit der Türstärke verglichen
					switch (MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition+xs][yDungPosition+ys]) {
						// Sehr schwache Tür 
						case '1' :
							unlocked = true;
							break;
						// Schwache Tür
						case '2' :
							// Math.random()*100 lies in [0, 100), so a '2' door opens in about 70%
							// of tries, a '3' door in about 40% and a '4' door in about 10%. A '1'
							// door always opens.
							if ( Math.random() * 100 > 30d) unlocked = true;
							break;
							// Starke Tür
						case '3' :
							if ( Math.random() * 100 > 60d) unlocked = true;
							break;
							// Sehr starke Tür
						case '4' :
							if ( Math.random() * 100 > 90d) unlocked = true;
							break;
						default :
							break;
					}
					// The roll above is made even without a key, but it only counts when a key is
					// held. Every attempt with a key uses one up, whether the door opens or not.
					if(keys > 0){
						keys--;
						MainWindow.pnlText.updateGoods(gold, food, keys, torches);
						if(unlocked) {
							MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition+xs][yDungPosition+ys] = '.';
							MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("door_unlocked"), 0);
						} else {
							MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("key_broke"), 0);
						}
					} else {
						MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("door_locked"), 0);
					}				
				} else {			
					MainWindow.pnlText.clearTextArea();
					MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("go_on"));
					if(light <= 0)
						MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("its_dark"));
					writeDungeonViewDirection();
					xDungPosition += xs; yDungPosition += ys;
					paintComponent(getGraphics());
				}
			} else {
				if(MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition+xs][yDungPosition+ys] == '*')
					MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("way_blocked"), 0);
				if(MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition+xs][yDungPosition+ys] == '4')
					MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("door_locked"), 0);
			}
		}
	}
	
	public void scrollDown() {
		if(renderMode == 0) {
			// Eine Kachel nach unten
			if(yMapPosition+1 < MainWindow.surfaceMap.height) {
				char map_char = MainWindow.surfaceMap.map[xMapPosition][yMapPosition+1];
				
				if(onBoard == false) {
					if(getTileBetretbar(0, map_char)) {
						yMapPosition++;
						paintComponent(getGraphics());
						writeMapName(0);//Callback zu TextPane
						MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("wander_s"), 1);
						testBetrettipp();
					} else if(xMapPosition == xShipPosition && yMapPosition+1 == yShipPosition) {
						// Boot betreten
						xMapPosition = xShipPosition;
						yMapPosition = yShipPosition;
						onBoard = true;
					}
				} else {
					if(getTileSchiffbar(0, map_char)) {
						// Eigene Kachel: Auf dem Boot und Schiffbar
					   	yMapPosition++;
						yShipPosition++;
						shipRenderDirection = 2;
						paintComponent(getGraphics());
						writeMapName(0);//Callback zu TextPane
						MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("sail_s"), 1);
					}
					else if(getTileBetretbar(0, map_char)) {
						// Nicht-Mehr-Eigene Kachel: Nicht mehr Schiffbar, aber Betretbar
						onBoard = false;
						yMapPosition++;
					}
				}
			} else {
				yMapPosition = 0;
				if(onBoard == true) yShipPosition = 0;
			}				
		}
		if(renderMode == 1) {
			// Wenn der Spieler am unteren Rand der Karte ist, verlässt der Spieler die Stadt
			if(ySettPosition+1 > MainWindow.settlements[aktSettlement].mapHeight-1) {
				leaveSettlement();
			} else {			
				// Zeichen auf der Karte auslesen:
				char map_char = MainWindow.settlements[aktSettlement].map[xSettPosition][ySettPosition+1];
				
				// Objekt auf dieser Position betretbar?
				if(getTileBetretbar(1, map_char) == false) {		
					// Bewohner an der Position?
					for(int i=0; i<MainWindow.settlements[aktSettlement].citizens.size(); i++) {
						Citizen cit = (Citizen)MainWindow.settlements[aktSettlement].citizens.get(i);
						// Befindet sich der Bewohner mit der Schleife iterator auf einer angrenzenden Position?
						if ((cit.x == xSettPosition && cit.y == ySettPosition+1) || (cit.x == xSettPosition && cit.y == ySettPosition+2 && getTileDurchschaubar(1, map_char))) {
							MainWindow.pnlText.clearTextArea();
							MainWindow.pnlText.writeText(cit.text);
							aktCitizen = i;
							if(cit.cittexts != null && cit.cittexts.size() > 0) {
								initTalk();
							}
						}
					}
				} else {
					ySettPosition++;
					paintComponent(getGraphics());
					MainWindow.pnlText.writeText((String) MainWindow.screenTexts.get("go_s"), 0);
				}
			}
		}
		if(renderMode == 3) {
			// Auszufuehrende Aktion je nach Blickrichtung
			int xs=0, ys=0;
			// Going back uses the opposite delta of the forward step. For example, facing east (0)
			// moves to x-1.
			if(dungViewDirection == 0)
			{ xs = -1; ys = 0; }
			if(dungViewDirection == 3)
			{ xs = 0; ys = 1; }
			if(dungViewDirection == 2)
			{ xs = 1; ys = 0; }
			if(dungViewDirection == 1)
			{ xs = 0; ys = -1; }
			// Stepping back is allowed only onto a plain '.' cell, so doors, walls and ladders
			// behind the player block the retreat.
			if(MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition+xs][yDungPosition+ys] == '.'){
				MainWindow.pnlText.clearTextArea();
				MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("go_back"));
				if(light <= 0) MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("its_dark"));
				xDungPosition += xs;
				yDungPosition += ys;
				paintComponent(getGraphics());
				writeDungeonViewDirection();
			} else {			
				MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("way_blocked"), 0);
			}
		}
	}
	
	private void writeDungeonViewDirection() {
		if(dungViewDirection == 0)
			MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("view_east"));
		if(dungViewDirection == 3)
			MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("view_north"));
		if(dungViewDirection == 2)
			MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("view_west"));
		if(dungViewDirection == 1)
			MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("view_south"));
	}
	
	public void testBetrettipp() {
		// On the listed surface tiles a hint goes to text row 2, below the map name on row 0 and
		// the movement text on row 1.
		char c = MainWindow.surfaceMap.map[xMapPosition][yMapPosition];
		// Drueck die Leertaste. ^_^
		if (c == 's' || c == 'b' || c == 'k' || c == 'S' || c == 'h')			
			MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("tip_space"),2);
	}
	
	/**
	 * Verlagert die Spielerposition auf die darueber liegende Karten Ebene
	 * Wenn er bereits in der obersten Ebene ist, wird der Dungeon verlassen
	 */
	public void climbLadder() {
		// Climbing from level 0 reaches -1 and leaves the dungeon, which keeps -1 ready for the
		// next entry.
		aktDungLevel--;
		if(aktDungLevel < 0) {
			leaveDungeon(); return;
		} else {
			// On the level above, the player arrives on its 'd' ladder and steps to the first '.'
			// neighbour in the order +x, -x, +y, -y. If none is free he stays on the ladder. All
			// four neighbours are read, so a ladder cell must not lie on the map edge.
			int[] pos = searchCharPosInDungeonlevel('d');
			xDungPosition = pos[0]; yDungPosition = pos[1];
			// Auf ein freies Feld neben der Leiter stellen
			if(MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition+1][yDungPosition] == '.')
				xDungPosition++;
			else if(MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition-1][yDungPosition] == '.')
				xDungPosition--;
			else if(MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition+1] == '.')
				yDungPosition++;
			else if(MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition-1] == '.')
				yDungPosition--;
		}
	}
	
	public boolean descentLadder() {
		boolean goNext = false;

		// This descends only if a deeper level exists. It returns false both at the lowest level
		// and when no '.' cell borders the 'u' ladder, so false does not mean the level is
		// unchanged.
		if(MainWindow.dungeons[aktDungeon].levels.length > aktDungLevel+1) {
			aktDungLevel++;
			int[] pos = searchCharPosInDungeonlevel('u'); // find Position of Ladder
			xDungPosition = pos[0]; yDungPosition = pos[1];
			// free space near ladder, for moving
			if(MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition+1][yDungPosition] == '.') {
				xDungPosition++; goNext = true; }
			else if(MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition-1][yDungPosition] == '.') {
				xDungPosition--; goNext = true; }
			else if(MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition+1] == '.') {
				yDungPosition++; goNext = true; }
			else if(MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition-1] == '.') {
				yDungPosition--; goNext = true; }				
		}		
		return goNext;
	}
	
	/**
	 * Verlaesst den Dungeon und setzt den Modus auf die Oberwelt
	 */
	private void leaveDungeon() {
		renderMode = 0;		
		paintComponent(getGraphics());		
		startSoundPlayer(MainWindow.sndPlayerWanderer);
		System.gc();
	}
	
	/**
	 * Dungeon betreten und sicherstellen, dass der Spieler mit den Inventory
	 * Items den Dungeon auch betreten darf.
	 */
	private void enterDungeon(int x, int y) {
		boolean entryAllowed = false;
		// This is set before the checks, so it is 3 even when entry is refused.
		oldRenderMode = 3;
		// Dungeon am aktuellen Mappoint suchen
		aktDungeon = -1;
		aktDungeon = getDungeonByPosition(x, y);
		if(aktDungeon == -1) {
			MainWindow.pnlText.clearTextArea();
			MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("dungeon_not_pass"));
			return;
		}
		
		//Durch alle Inventory Items iterieren
		for(int i=0; i<MainWindow.inventoryItems.size(); i++) {
			Item item = (Item)MainWindow.inventoryItems.get(i);
			// Entry needs an inventory item whose effect is "enter_dungeon" and whose param equals
			// the dungeon name, both compared ignoring case.
			if(item.effect.equalsIgnoreCase("enter_dungeon") && item.param.equalsIgnoreCase(MainWindow.dungeons[aktDungeon].name)) {
				entryAllowed = true;
			}
		}
		
		if(!entryAllowed) {
		   	MainWindow.pnlText.clearTextArea();
			MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("no_dungeon_entry"));
			return;
		} else {
			if(aktDungeon != -1) {
				renderMode = 3;
				// aktDungLevel is -1 while outside, so this step lands on level 0 at its 'u'
				// ladder.
				descentLadder(); // Start the dungeon on the first level
				MainWindow.pnlText.clearTextArea();
				MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("enter_dungeon"), new String[]{MainWindow.dungeons[aktDungeon].name});
				if(light <= 0) MainWindow.pnlText.writeText((String)MainWindow.screenTexts.get("its_dark"));
				paintComponent(getGraphics()); 
				startSoundPlayer(MainWindow.sndPlayerDungeon);
			}
		}
	}
	
	/**
	 * Durchsucht die aktuelle Dungeon-Map nach dem übergebenen Zeichen und gibt
	 * die Position zurück
	 * @param c Character
	 * @return int[x, y]
	 */
	public int[] searchCharPosInDungeonlevel(char c) {
		int[] result = new int[2];
		char[][] locMap = MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map;
		for(int x=0; x<locMap.length; x++) {
			for(int y=0; y<locMap[0].length; y++) {
				// This keeps the last match in x-major order, and if the character is absent the
				// result stays {0, 0}. Every column is taken to be as long as column 0.
				if(locMap[x][y] == c) {
					result[0] = x;
					result[1] = y;
				}
			}
		}
		return result;
	}
	
}
