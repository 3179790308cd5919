/*
 * Renders the game view in four modes (surface map, settlement, tactic combat, dungeon) and turns
 * key presses into moves, spells, trades and battles. Nearly all game state is static on
 * MainWindow: maps, characters, monsters, inventories and the text panel. This panel keeps the
 * party position, goods, light and combat selection, and renderMode picks both the paint method
 * and the map that movement reads. The key handlers doKeyMoveNormal, doKeyMoveTactic and
 * doKeyPressTalk call the scroll methods, spell casting, initTacticScreen and newRound, then
 * repaint by calling paintComponent with getGraphics. Tiles come from the XML document and images
 * sit in parallel arrays, so loadTiles must run before loadImages, and resizeImages must follow
 * every size change.
 */
package ui;

import classes.Citizen;
import classes.Dungeon;
import classes.Dungeonlevel;
import classes.Item;
import classes.Monster;
import classes.MonsterType;
import classes.NameMapTile;
import classes.Profession;
import classes.Ruestung;
import classes.Spell;
import classes.TacticScreen;
import classes.Tile;
import classes.Waffe;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import sound.SoundPlayer;

import tools.ConsoleLogger;
import tools.HelpMethods;

/**
 * Graphics Panel for rendering the maps, monsters etc.
 * Hauptklasse zum Anzeigen der Spielwelt.
 * Draws the part of the surface map around xMapPosition/yMapPosition, the ship, monsters and the
 * player figure. Tile type 0 is used for all surface terrain.
 * Panel that renders the game view. Holds the party's position, its goods
 * and the torch light counter.
 */
public class GraphicsPanel extends JPanel {

	private static final long serialVersionUID = -4351230898055160467L;

	/**
	 * Used only by the tactic code to log character moves, monster moves and monster–monster
	 * collisions.
	 */
	private static final ConsoleLogger log = new ConsoleLogger();

	/**
	 * Scalierungsfaktoren um auf die aktuelle Fenstergröße anzupassen.
	 * Grid-to-pixel multipliers used when placing a tile at cell (x, y).
	 */
	private int scaleFacX = 1;
	/**
	 * Both factors are recomputed as panel size divided by zoom, in resizeImages and again in
	 * paintComponent; a 550×440 panel with zoom 11 gives 50 and 40 pixels per cell.
	 */
	private int scaleFacY = 1;

	/**
	 * The panel has no size during field setup, so both values start at 0.
	 * Aktuelle Größe des Grafikpanels
	 * Captured once when the panel is constructed and not updated by anything in this class, so
	 * they do not follow later resizes of the panel.
	 */
	private int aktHeight = this.getHeight();
	/**
	 * resizeImages overwrites both fields with the current panel size on every resize. The float
	 * drawTile overload positions dungeon objects as fractions of these two values, so before the
	 * first resize those objects land at the origin.
	 */
	private int aktWidth = this.getWidth();

	//  Die aktuelle Zoomstufe (Kantenlänge einer Spielfélder)
	/*
	 * Berechnung für andere Zoom-Stufen: Anzahl an Tiles, die im Sichtbereich angezeigt werden MUSS IMMER UNGERADE SEIN.
	 * Regel: Breite=Höhe
	 */
	/**
	 * Side length of the tactic grid; moveTacticSingleCharacter uses it as the movement bound.
	 * Maximal darstellbare Felder
	 */
	public int zoom = 11;
	
	// Images and co
	/**
	 * Bilder die beim laden eingelesen werden
	 */
	private Image[] imgOrg = null;
	/*
	 * Tilesystem
	 */
	private Image[] img = null;
	/**
	 * This stays null until loadTiles is called.
	 * Tiles an den Images ausgerichtet sind
	 * Tile properties and images share an index: img[i] is the picture of tiles[i].
	 */
	private Tile[] tiles = null;
	
	// RenderModes
	public static final int RENDER_MODE_WILDERNESS = 0;
	public static final int RENDER_MODE_SETTLEMENT = 1;
	/**
	 * Entering this mode through initTacticScreen stores the mode it came from in oldRenderMode,
	 * unless the panel is already in tactics, so a second call during combat keeps the original
	 * return mode.
	 */
	public static final int RENDER_MODE_TACTICS = 2;
	public static final int RENDER_MODE_DUNGEON = 3;
	
	// 0 = surface, 1= settlement, 2 = combat, 3 = dungeon
	// Index für den Darstellungsmodus des GraphicsPanel. 0=Oberwelt 1=Stadt 3=Dungeon
	/**
	 * Values used here: 0 surface map, 1 settlement, 2 tactic combat; an oldRenderMode of 3
	 * selects dungeon tactic screens.
	 * Modus, in dem gerendert wird, 0=Wilderness, 1=Ortschaft, 2=Gefecht, 3=Dungeon
	 * Render modes used here are 0 surface, 1 settlement and 3 dungeon. Any other value makes
	 * searchItem find nothing.
	 */
	public int renderMode = RENDER_MODE_WILDERNESS;
	/**
	 * Mode to return to when combat ends. Checked for 3 (dungeon) when the last monster dies.
	 * Mode active before the battle, read by paintTactics.
	 */
	public int oldRenderMode = RENDER_MODE_WILDERNESS;
	
	// Game and Renderparameters, not in specialtypes
	// Item inventory
	// Kontextdaten
	public int gold = 0;
	/**
	 * newRound lowers food at random; if it would drop below zero, it is clamped to 0 and every
	 * living character takes starvation damage that round. Talk action 8 adds 10 per purchase.
	 */
	public int food = 0;
	/**
	 * Each attempt to open a locked dungeon door in scrollUp uses up one key, whether the door
	 * opens or not; talk action 10 sells them three at a time.
	 */
	public int keys = 0;
	/**
	 * lightTorch uses one torch per lighting, and only in a dungeon while light is 0; talk action
	 * 9 sells five per purchase.
	 */
	public int torches = 0;
	
	/* Surface Informations */
	// Daten für Mapposition (wird beim Bewegen ggf. verändert)
	// Kreuzpunkte vertikal/horizontal für die Karten
	/*
	 * Positionen der Karten und Spielerfigur
	 */
	//Position der OverWorldMap
	public int xMapPosition = 3;
	/**
	 * Both coordinates index surfaceMap.map[x][y]. The scroll methods wrap them to the opposite
	 * edge, so they stay in 0..width-1 and 0..height-1.
	 */
	public int yMapPosition = 10;
	/**
	 * Index into MainWindow.surfaceMonsters of the monster that last walked onto the party. After
	 * a won surface battle that is not the boss fight, monsterKilled replaces that slot with a
	 * newly placed monster. Ambushes do not set it, so an ambush win replaces whichever slot was
	 * stored last.
	 */
	private int aktSurfaceEnemy = 0;

	// Für Boot
	public boolean onBoard = false;
	
	/**
	 * Ship position in surface-map cells. While onBoard it moves in step with the party. The party
	 * boards by trying to step onto the ship's cell when that cell is not walkable.
	 */
	public int xShipPosition = 1;
	public int yShipPosition = 1;
	/**
	 * Any value other than 1, 2 or 3 selects the upward-facing ship tile.
	 * 1=nach rechts, 2 =nach unten,  3 = nach links, sonst nach oben
	 */
	private int shipRenderDirection = 1;
	
	/* Settlement Informations*/
	/**
	 * Welche Stadt aktiv ist
	 */
	public int aktSettlement = 0;
	// Position in Settlement
	/**
	 * Position wo gezeichnet wird
	 */
	public int xSettPosition = 0;
	// Position in Settlement
	public int ySettPosition = 0;
	/**
	 * Typed talk input with a trailing "|" drawn as the cursor. A length of 1, the cursor alone,
	 * means empty input, and Enter on empty input ends the conversation.
	 */
	private String inputRow = "";
	/**
	 * Index into the current settlement's citizens list. It is set when the party bumps into a
	 * citizen, and parseTalk reads that citizen's keys, texts, actions and params.
	 */
	private int aktCitizen = 0;

	/* Dungeon Informatons */
	// 0 = first defined, 1 = 2nd
	/**
	 * Index des aktuell betretenen Dungeons. -1 wenn keines.
	 * Welches Dungeon aktiv ist
	 */
	public int aktDungeon = 0;
	// Position in Dungeon
	/**
	 * Position wo gezeichnet wird
	 */
	public int xDungPosition = 1;
	// Position in Dungeon
	public int yDungPosition = 1;
	/**
	 * Index into the current dungeon's levels array.
	 * Starts at -1. It indexes dungeon levels whenever the tactic screen comes from a dungeon, so
	 * it must be set before then.
	 * -1 until a dungeon level is entered; it indexes levels[] whenever oldRenderMode is 3.
	 * Aktuelle Ebene des Dungeons
	 * Must be a valid level index whenever renderMode is 3, because searchItem indexes the dungeon
	 * levels with it and -1 would throw.
	 */
	public int aktDungLevel = -1;
	//0 = east , 1= south, 2 = west, 3=north
	/**
	 * Aktuelle Blickrichtung des Spielers im Dungeon
	 */
	public int dungViewDirection = Dungeon.VIEW_DIRECTION_EAST;
	/**
	 * Set to the light spell's strength.
	 * While this is 0 or less, every dungeon turn and step also prints the darkness message.
	 * Lichtstärke, 0=dunkel
	 * Counts the remaining moves of torch light. lightTorch refuses a new torch while this is
	 * above zero.
	 * movements with light (torches)
	 */
	public int light = 0;
	
	/**
	 * Welches Gefecht aktiv ist
	 */
	private int aktTacticScreen = 0;
	// Combat Informations
	/**
	 * Ausgewählte Spielfigur bei Gefecht
	 */
	private int selectedCharacter = 0; 
	
	/**
	 * Position of the last monster hit by a fire spell. Set together with renderHit.
	 * Tile of the last successful hit, meaningful only while renderHit is true. Every tactic
	 * action clears renderHit first.
	 * Wenn Ziel getroffen wurde, soll ein Trefferbild auf diesem Feld dargestellt werden
	 */
	private int xHit = 0;
	private int yHit = 0;
	/**
	 * While true, paintTactics draws TILE_HIT at xHit/yHit. fireAll sets it once per monster hit,
	 * so only the last monster's cell keeps the marker.
	 */
	private boolean renderHit = false;

	/**
	 * Wenn der Spieler getroffen hat, wird der betroffene Spieler gekennzeichnet
	 */
	private int xEnemyHit = 0;
	private int yEnemyHit = 0;
	/**
	 * Set when a monster's attack gets past a character's armour. It is cleared at the start of
	 * the next player action and when a battle is set up.
	 */
	private boolean renderEnemyHit = false;

	
	/*
	 * Musik-Handling
	 */
	public SoundPlayer aktSoundPlayer = null;
	
	/**
	 * Order matters. loadTiles fills tiles, and loadImages sizes both image arrays from
	 * tiles.length. The resize listener then rescales every time the panel size changes.
	 * aktSoundPlayer must be non-null before any startSoundPlayer call, because that method stops
	 * the current player first.
	 */
	public GraphicsPanel(int xpos, int ypos) {
		this.xMapPosition = xpos;
		this.yMapPosition = ypos;
		this.loadTiles();
		this.loadImages();
		// resizeImages returns early while width or height is still 0, so resize events that fire
		// before layout do no harm.
		this.addComponentListener(new ComponentAdapter() {
	             public void componentResized(ComponentEvent e) {
	            	 resizeImages();
	            }
		});
		aktSoundPlayer = MainWindow.sndPlayerKloster;
		aktSoundPlayer.play();
	}
		
	/**
	 * Resets the input to the bare cursor and writes it on the row below the current text row.
	 * Afterwards aktRow is restored, so replies written by parseTalk start at the same row.
	 */
	private void initTalk(){
		inputRow="|";
		MainWindow.pnlText.aktRow++;
		MainWindow.pnlText.writeText(inputRow, MainWindow.pnlText.aktRow);
		MainWindow.pnlText.aktRow--;
		MainWindow.talk = true;
	}
	
	/**
	 * Handles Enter during a conversation. Input "heal|" becomes "heal" once the cursor is
	 * stripped. Every citizen key is compared, ignoring case, with the input prefix of the key's
	 * length, so key "HEAL" matches "heal me". A key longer than the input never matches. keys,
	 * cittexts, actions and param are parallel lists indexed by the same i, so they must have
	 * equal length.
	 */
	private void parseTalk(){
		boolean found = false;
		Citizen cit;
		if (inputRow.length()>1){
			inputRow = inputRow.substring(0,inputRow.length()-1);
			MainWindow.pnlText.writeText(inputRow, MainWindow.pnlText.aktRow);
			MainWindow.pnlText.aktRow--;
			cit = MainWindow.settlements[aktSettlement].citizens.get(aktCitizen);
			ArrayList<String> key = cit.keys;
			for (int i=0;i < key.size();i++){
				// This name check sits inside the key loop, so it only runs when the citizen has
				// at least one key, and it repeats once per key.
				if(inputRow.equalsIgnoreCase(MainWindow.screenTexts.get("name"))){
					MainWindow.pnlText.clearTextArea();
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("my_name_is")+cit.name);
					found = true;
				}
				String strCompare = key.get(i);
				if(strCompare.length() <= inputRow.length()){
					String tempInputRow = inputRow.substring(0,strCompare.length());
					// Every matching key fires, not only the first. Each match clears the text
					// area and runs its action, so the last match is the reply that stays on
					// screen.
					if(tempInputRow.equalsIgnoreCase(strCompare)){
						found = true;
						MainWindow.pnlText.clearTextArea();
						MainWindow.pnlText.writeText(replaceShopTexts(cit.cittexts.get(i)));
						doTalkActions(cit.actions.get(i),cit.param.get(i));
					}
				}
			}
			// When no key matches, the trimmed, upper-cased input is looked up in the shared
			// commonCittexts table; if that also misses, the not-understood text is shown.
			if(found == false){
				if(MainWindow.commonCittexts.get(inputRow.trim().toUpperCase())!=null){
					MainWindow.pnlText.clearTextArea();
					MainWindow.pnlText.writeText(MainWindow.commonCittexts.get(inputRow.trim().toUpperCase()));
				}
				else{
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("not_understand"));
				}
			}
			// The conversation stays open after each answer; only an empty line ends it.
			initTalk();
		}
		else {
			// Empty input ends the talk and clears the talk flag.
			MainWindow.pnlText.writeText(MainWindow.screenTexts.get("end_talk"));
			MainWindow.talk = false;
		}
	}
	
	/**
	 * Fills placeholders in a citizen's reply. "[waffe|<name>]" and "[ruestung|<name>]" become the
	 * item name and price, padded by formatListContent to the first list row's length minus 5.
	 * Weapons get the suffix " G" and armour " Gold". "[invWaffe]" becomes the party's weapon
	 * list, and each "[prize_…]" becomes the matching price constant.
	 */
	private String replaceShopTexts(String text){
		for(int i=0;i<MainWindow.waffen.length;i++){
			String strWaffePreis=MainWindow.pnlText.formatListContent(MainWindow.waffen[i].name, MainWindow.waffen[i].preis+" G", MainWindow.pnlText.listContent[0].length()-5);
			text = text.replace("[waffe|"+MainWindow.waffen[i].name+"]",strWaffePreis);
		}
		for(int i=0;i<MainWindow.ruestungen.length;i++){
			String strRuestPreis=MainWindow.pnlText.formatListContent(MainWindow.ruestungen[i].name, MainWindow.ruestungen[i].preis+" Gold", MainWindow.pnlText.listContent[0].length()-5);
			text = text.replace("[ruestung|"+MainWindow.ruestungen[i].name+"]",strRuestPreis);
		}
		text = text.replace("[invWaffe]",this.getInventoryWaffe());
		text = text.replace("[prize_heal]",MainWindow.GAME_PARAM_PRIZE_HEAL+"");
		text = text.replace("[prize_cure]",MainWindow.GAME_PARAM_PRIZE_CURE+"");
		text = text.replace("[prize_resurrect]",MainWindow.GAME_PARAM_PRIZE_RESURRECT+"");
		text = text.replace("[prize_food]",MainWindow.GAME_PARAM_PRIZE_FOOD+"");
		text = text.replace("[prize_torch]",MainWindow.GAME_PARAM_PRIZE_TORCH+"");
		text = text.replace("[prize_key]",MainWindow.GAME_PARAM_PRIZE_KEY+"");		
		return text;
	}
	
	/**
	 * Builds one run of "#<letter>. <name> <price> Gold" entries, lettered from the list index:
	 * 97+i is 'a', so the third weapon gets 'c'. Any '~' inside a weapon name is also replaced by
	 * that letter.
	 */
	private String getInventoryWaffe(){
		String result = "";
		Waffe waffe = null;
		for (int i=0;i<MainWindow.inventoryWaffen.size();i++){
			waffe = MainWindow.inventoryWaffen.get(i);
			// '~' becomes the list letter a, b, c, ...
			result +=  ("#~. "+waffe.name).replace('~', (char)(97+i))+" "+waffe.preis+" Gold";
		}
		return result;
	}
	
	/**
	 * Runs the action a matched talk key names. 1 heals one character (1-based index in param),
	 * 2/3 buy or sell a weapon by name, 4/5 buy or sell armour by name, 6 cures all poison, 7
	 * resurrects all dead, and 8/9/10 buy 10 food, 5 torches or 3 keys. Other action numbers do
	 * nothing. Gold is checked before anything changes.
	 */
	private void doTalkActions (int action, String param){
		int i=0;
		if (action == 1){
			// param is 1-based, so "1" heals characters[0]; text that is not a number makes
			// Integer.parseInt throw.
			int toHealCharacter = Integer.parseInt(param) - 1;
			if(gold >=MainWindow.GAME_PARAM_PRIZE_HEAL){
				if(MainWindow.characters[toHealCharacter].zustand != 'D'){
					MainWindow.characters[toHealCharacter].aktHp = MainWindow.characters[toHealCharacter].hp;
					MainWindow.characters[toHealCharacter].zustand = 'G';
					gold -= MainWindow.GAME_PARAM_PRIZE_HEAL;
					MainWindow.pnlText.updateCharacters();
					MainWindow.pnlText.updateGoods(gold,food,keys,torches);
				}
				else{
					MainWindow.pnlText.clearTextArea();
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("not_heal_dead"));
				}
					
			}
			else{
				MainWindow.pnlText.clearTextArea();
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("not_enough_money"));
			}
		}
		if (action == 2){
			Waffe waffe = null;
			// The lookup does not stop at the first hit, so the last weapon with a matching name
			// is bought; an unknown name does nothing and prints nothing.
			for(i=0;i<MainWindow.waffen.length;i++){
				if(param.equalsIgnoreCase(MainWindow.waffen[i].name)){
					waffe = MainWindow.waffen[i];
				}
			}
			if(waffe != null){
				if (gold >= waffe.preis){
					MainWindow.inventoryWaffen.add(waffe);
					gold -=waffe.preis;
					MainWindow.pnlText.updateGoods(gold,food,keys,torches);
				}
				else{
					MainWindow.pnlText.clearTextArea();
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("not_enough_money"));					
				}
			}
		}
		if (action == 3){
			boolean sold = false;
			// Selling removes the first inventory entry with that name and refunds its full price.
			// The break right after remove keeps the loop from running on shifted indices.
			for(i=0;i<MainWindow.inventoryWaffen.size();i++){
				if(MainWindow.inventoryWaffen.get(i).name.equalsIgnoreCase(param) && sold == false){
					sold = true;
					gold +=MainWindow.inventoryWaffen.get(i).preis;
					MainWindow.pnlText.updateGoods(gold,food,keys,torches);
					MainWindow.inventoryWaffen.remove(i);
					break;
				}
			}
			if(!sold){
				MainWindow.pnlText.clearTextArea();
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("no_such_weapon"));
			}
		}
		if (action == 4){
			Ruestung ruestung = null;
			for(i=0;i<MainWindow.ruestungen.length;i++){
				if(param.equalsIgnoreCase(MainWindow.ruestungen[i].name)){
					ruestung = MainWindow.ruestungen[i];
				}
			}
			if(ruestung != null){
				if (gold >= ruestung.preis){
					MainWindow.inventoryRuestung.add(ruestung);
					gold -=ruestung.preis;
					MainWindow.pnlText.updateGoods(gold,food,keys,torches);
				}
				else{
					MainWindow.pnlText.clearTextArea();
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("not_enough_money"));
				}
			}
		}
		if (action == 5){
			boolean sold = false;
			for(i=0;i<MainWindow.inventoryRuestung.size();i++){
				if(MainWindow.inventoryRuestung.get(i).name.equalsIgnoreCase(param) && sold == false){
					sold = true;
					gold +=MainWindow.inventoryRuestung.get(i).preis;
					MainWindow.pnlText.updateGoods(gold,food,keys,torches);
					MainWindow.inventoryRuestung.remove(i);
					break;
				}
			}
			if(!sold){
				MainWindow.pnlText.clearTextArea();
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("no_such_armor"));
			}
		}
		if (action == 6){
			if(gold >= MainWindow.GAME_PARAM_PRIZE_CURE){
				// cureAll changes the characters before gold is taken, and gold is taken only when
				// someone was actually poisoned.
				if(cureAll()){
					gold -= MainWindow.GAME_PARAM_PRIZE_CURE;
					MainWindow.pnlText.clearTextArea();
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("cured"));
					MainWindow.pnlText.updateCharacters();
					MainWindow.pnlText.updateGoods(gold, food, keys, torches);
				}
				else{
					MainWindow.pnlText.clearTextArea();
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("no_poison"));
				}
			}
			else{
				MainWindow.pnlText.clearTextArea();
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("not_enough_money"));
			}
		}
		if (action == 7){
			if(gold >= MainWindow.GAME_PARAM_PRIZE_RESURRECT){
				// Same pattern as curing: the price is charged only if resurrectAll brought back
				// at least one dead character.
				if(resurrectAll()){
					gold -= MainWindow.GAME_PARAM_PRIZE_RESURRECT;
					MainWindow.pnlText.clearTextArea();
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("resurrection"));
					MainWindow.pnlText.updateCharacters();
					MainWindow.pnlText.updateGoods(gold, food, keys, torches);
				}
				else{
					MainWindow.pnlText.clearTextArea();
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("no_dead"));
				}
			}
			else{
				MainWindow.pnlText.clearTextArea();
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("not_enough_money"));
			}
		}
		if (action == 8){
			if(gold >= MainWindow.GAME_PARAM_PRIZE_FOOD){
				gold -= MainWindow.GAME_PARAM_PRIZE_FOOD;
				food +=10;
				MainWindow.pnlText.updateGoods(gold, food, keys, torches);
			}
			else{
				MainWindow.pnlText.clearTextArea();
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("not_enough_money"));
			}
		}
		if (action == 9){
			if(gold >= MainWindow.GAME_PARAM_PRIZE_TORCH){
				gold -= MainWindow.GAME_PARAM_PRIZE_TORCH;
				torches +=5;
				MainWindow.pnlText.updateGoods(gold, food, keys, torches);
			}
			else{
				MainWindow.pnlText.clearTextArea();
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("not_enough_money"));
			}
		}
		if (action == 10){
			if(gold >= MainWindow.GAME_PARAM_PRIZE_KEY){
				gold -= MainWindow.GAME_PARAM_PRIZE_KEY;
				keys +=3;
				MainWindow.pnlText.updateGoods(gold, food, keys, torches);
			}
			else{
				MainWindow.pnlText.clearTextArea();
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("not_enough_money"));
			}
		}
	}

	/**
	 * Edits inputRow while keeping the "|" cursor last. Backspace or Left turns "ab|" into "a|".
	 * Shift, Right, Up and Down are ignored. Any other key appends whatever character
	 * e.getKeyChar() reports for it.
	 */
	public void doKeyPressTalk(KeyEvent e){
				if(e.getKeyCode()==KeyEvent.VK_ENTER){
					this.parseTalk();
				}
				else{
					if(e.getKeyCode()==KeyEvent.VK_SHIFT){
					}
					else{
						if(e.getKeyCode()==KeyEvent.VK_BACK_SPACE || e.getKeyCode()==KeyEvent.VK_LEFT){
							if(inputRow.length()>1){
								// Removes the character before the cursor and re-adds the cursor;
								// the length check keeps the bare cursor from being deleted.
								inputRow= inputRow.substring(0, inputRow.length()-2)+"|";
								MainWindow.pnlText.writeText(inputRow, MainWindow.pnlText.aktRow);
								MainWindow.pnlText.aktRow--;
							}
						}
						else{
							if(e.getKeyCode()==KeyEvent.VK_RIGHT || e.getKeyCode()==KeyEvent.VK_UP || e.getKeyCode()==KeyEvent.VK_DOWN){
							}
							else{
								inputRow = inputRow.substring(0,inputRow.length()-1);
								inputRow += e.getKeyChar()+"|";
								MainWindow.pnlText.writeText(inputRow,MainWindow.pnlText.aktRow);
								MainWindow.pnlText.aktRow--;
							}
						}
					}
				}
	}

	/**
	 * Key handler for the surface, settlement and dungeon modes. In order: number keys pick the
	 * surface character, function keys run actions, arrow keys set a movement sign, Space enters
	 * places or uses ladders, and letter keys cast spells. Anything else falls through to
	 * movement, encounter checks and possibly a new round.
	 */
	public void doKeyMoveNormal(KeyEvent e){
		int xMov =0;
		int yMov =0;
		// The old position decides later whether a round passes. In settlements the surface
		// position never changes, so walking in a town costs no round.
		int xMapAlt = xMapPosition;
		int yMapAlt = yMapPosition;
		// Light burns down on every key press in these modes, including keys that do not move the
		// party, and stops at 0.
		if (light >0) light--;
		// A dead character or one beyond the party size cannot be selected.
		if(e.getKeyCode()==KeyEvent.VK_1 && MainWindow.characters.length>=1 && MainWindow.characters[0].zustand != 'D'){
			 MainWindow.selectedSurfaceCharacter = 0;
			 MainWindow.pnlText.updateCharDetail(MainWindow.selectedSurfaceCharacter);
		}
		if(e.getKeyCode()==KeyEvent.VK_2 && MainWindow.characters.length>=2 && MainWindow.characters[1].zustand != 'D'){
			 MainWindow.selectedSurfaceCharacter = 1;
			 MainWindow.pnlText.updateCharDetail(MainWindow.selectedSurfaceCharacter);
		}
		if(e.getKeyCode()==KeyEvent.VK_3 && MainWindow.characters.length>=3 && MainWindow.characters[2].zustand != 'D'){
			 MainWindow.selectedSurfaceCharacter = 2;
			 MainWindow.pnlText.updateCharDetail(MainWindow.selectedSurfaceCharacter);
		}
		if(e.getKeyCode()==KeyEvent.VK_4 && MainWindow.characters.length>=4 && MainWindow.characters[3].zustand != 'D'){
			 MainWindow.selectedSurfaceCharacter = 3;
			 MainWindow.pnlText.updateCharDetail(MainWindow.selectedSurfaceCharacter);
		}
		// F2 lights a torch, F3 searches the current cell, F5–F7 list weapons, armour and items,
		// and F8 shows the dungeon map; none of these returns early, so the movement and encounter
		// logic below still runs.
		if(e.getKeyCode()==KeyEvent.VK_F2){
			this.lightTorch();
		}
		if(e.getKeyCode()==KeyEvent.VK_F3){
			this.searchItem();
		}
		if(e.getKeyCode()==KeyEvent.VK_F5){
			MainWindow.pnlText.showInventoryWaffen(MainWindow.inventoryWaffen);
		}
		if(e.getKeyCode()==KeyEvent.VK_F6){
			MainWindow.pnlText.showInventoryRuestungen(MainWindow.inventoryRuestung);
		}
		if(e.getKeyCode()==KeyEvent.VK_F7){
			MainWindow.pnlText.showInventoryItems(MainWindow.inventoryItems);
		}
		if(e.getKeyCode()==KeyEvent.VK_F8){
			MainWindow.showDungeonMap();
		}
		// Sign convention: Up gives yMov=+1 and Left gives xMov=+1; the scroll calls below and
		// doMoveTactic both decode it the same way.
		if(e.getKeyCode()==KeyEvent.VK_UP){
			yMov = 1;
		}
		if(e.getKeyCode()==KeyEvent.VK_DOWN){
			yMov = -1;
		}
		if(e.getKeyCode()==KeyEvent.VK_LEFT){
			xMov = 1;
		}
		if(e.getKeyCode()==KeyEvent.VK_RIGHT){
			xMov = -1;
		}
		// On the surface, Space on 's', 'b', 'k' or 'S' switches music by tile and enters the
		// settlement registered at that position, and 'h' tries to enter a dungeon. In a dungeon,
		// Space on 'u' or 'd' uses the ladder, repaints and returns, so no round passes and no
		// encounter is checked.
		if(e.getKeyCode()==KeyEvent.VK_SPACE){
			if(renderMode == RENDER_MODE_WILDERNESS){
				if(MainWindow.surfaceMap.map[xMapPosition][yMapPosition]=='s' ||
				   MainWindow.surfaceMap.map[xMapPosition][yMapPosition]=='b' ||
				   MainWindow.surfaceMap.map[xMapPosition][yMapPosition]=='k' ||
				   MainWindow.surfaceMap.map[xMapPosition][yMapPosition]=='S'){
						// The music switches before enterSettlement looks up the position; if no
						// settlement is registered there, the party stays on the surface with the
						// new music playing.
						if(MainWindow.surfaceMap.map[xMapPosition][yMapPosition]=='s') startSoundPlayer(MainWindow.sndPlayerTowns);
						if(MainWindow.surfaceMap.map[xMapPosition][yMapPosition]=='b') startSoundPlayer(MainWindow.sndPlayerCastle);
						if(MainWindow.surfaceMap.map[xMapPosition][yMapPosition]=='k') startSoundPlayer(MainWindow.sndPlayerKloster);
						if(MainWindow.surfaceMap.map[xMapPosition][yMapPosition]=='S') startSoundPlayer(MainWindow.sndPlayerShrine);
		 			    this.enterSettlement(xMapPosition,yMapPosition);
				   }
				if(MainWindow.surfaceMap.map[xMapPosition][yMapPosition]=='h'){
					enterDungeon(xMapPosition,yMapPosition);
				}
			}
			if(renderMode == RENDER_MODE_DUNGEON){
				if(MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition] == 'u'){
					this.climbLadder();
					paintComponent(this.getGraphics());
					return;
				}
				if(MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition] == 'd'){
					this.descentLadder();
					paintComponent(this.getGraphics());
					return;
				}
			}
		}
		// Any letter A–Y counts as a spell key and returns true. Outside combat doSpellcast
		// already ran newRound once, so a cast here advances two rounds.
		if(this.verifySpellkeys(e)==true){
				newRound();
			}
		else{
			// Only one arrow key can be down per event, so at most one of xMov and yMov is
			// non-zero; when both are 0 neither scroll call runs.
			if (Math.abs(xMov)>Math.abs(yMov)){
				if (xMov>0) scrollLeft();
				if (xMov<0) scrollRight();
			}
			else {
				if (yMov>0) scrollUp();
				if (yMov<0) scrollDown();
			}
			// The encounter check runs after every non-spell key on the surface, even keys that
			// did not move the party. The name-map character under the party selects a
			// NameMapTile. An ambush value of 1–99 prints a warning. The draw Math.random()*99+1
			// lies in [1,100), so ambush 30 starts a battle with probability 29/99, about 29%.
			if (renderMode == RENDER_MODE_WILDERNESS){
				String tmpNameTile = MainWindow.nameMap.map[xMapPosition][yMapPosition]+"";
				NameMapTile tmpNameMapTile = MainWindow.nameMap.nameMapTiles.get(tmpNameTile);
				if(tmpNameMapTile.ambush>0 && tmpNameMapTile.ambush<100) MainWindow.pnlText.writeText(MainWindow.screenTexts.get("ambush_warn"),4,new String[]{MainWindow.monsterTypes.get(tmpNameMapTile.monstTyp).mz_name});
				if((Math.random()*99+1) < tmpNameMapTile.ambush && tmpNameMapTile.ambush !=999) this.initTacticScreen(MainWindow.monsterTypes.get(tmpNameMapTile.monstTyp),true);
				// Ambush 999 marks a guarded fight that only starts once the quest items together
				// count as complete.
				if(tmpNameMapTile.ambush ==999){
						long questSolved = 0;
						for(int i=0;i<MainWindow.inventoryItems.size();i++){
								Item tempItem = MainWindow.inventoryItems.get(i);
								if(tempItem.effect.equals(Item.EFFECT_SOLVE_QUEST)){
									// Each quest item adds its param times 10, rounded; two items
									// with param 0.5 sum to 10 and open the fight. With one 0.5
									// item the sum is 5, and the message shows 5*10 = 50 as the
									// progress figure.
									questSolved+=Math.round(Double.parseDouble(tempItem.param)*10);
								}
						}
						if(questSolved == 10){
							this.initTacticScreen(MainWindow.monsterTypes.get(tmpNameMapTile.monstTyp),true);	
						}
						else{
							MainWindow.pnlText.clearTextArea();
							MainWindow.pnlText.writeText(MainWindow.screenTexts.get("quest_not_solved"),0,new String[]{questSolved*10+""});
						}
				}
			}
			// In a dungeon, standing on a cell whose character equals a tactic screen's mapTile
			// starts a battle. The monster type is drawn uniformly from the level's monsters
			// array.
			if (renderMode == RENDER_MODE_DUNGEON && MainWindow.dungeons[aktDungeon].levels[aktDungLevel].tacticscreens!=null) {
				Dungeonlevel tempDungLevel = MainWindow.dungeons[aktDungeon].levels[aktDungLevel];
				for (int i=0;i<tempDungLevel.tacticscreens.length;i++){
					char mapChar = tempDungLevel.map[xDungPosition][yDungPosition];
					if(mapChar == tempDungLevel.tacticscreens[i].mapTile){
						int monstertype = tempDungLevel.monsters[(int)(tempDungLevel.monsters.length*Math.random())];
						this.initTacticScreen(MainWindow.monsterTypes.get(monstertype),false);
					}
				}
			}
			// A round passes only when the surface position changed or the party is in a dungeon,
			// where turning, bumping and waiting all count as moves.
			if((xMapAlt!=xMapPosition || yMapAlt!=yMapPosition) || renderMode == RENDER_MODE_DUNGEON)this.newRound();
		}
	 }
	

	/**
	 * Check for spell keys and cast the matching spell
	 * 
	 * @param e the KeyEvent
	 */
	private boolean verifySpellkeys(KeyEvent e) {
		// Letters A–Y map one-to-one to doSpellcast; Z and every non-letter key fall through to
		// false, which the callers treat as a movement key. Because executeSpell returns true in
		// every case, a cast that fails for lack of MP still counts as a cast.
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
		// The spell is looked up by its key letter through HelpMethods.getSpell.
		Spell toCastSpell = HelpMethods.getSpell(spellkey);

		MainWindow.pnlText.clearTextArea();
		// Outside combat the caster is the surface selection and a world round follows. In combat
		// the caster is the tactic selection and the turn passes to the next character even if the
		// cast failed.
		if (renderMode != RENDER_MODE_TACTICS) {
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
		// Each effect block tests the effect name, ignoring case, and otherwise runs on its own.
		// The MP check happens once up front, and MP is taken only where a block's conditions are
		// met.
		if (spell.mp <= MainWindow.characters[locSelectedChar].aktMg) {

			// #### Effect Light
			if (spell.effect.equalsIgnoreCase("light")) {
				// The light spell overwrites the remaining light with the spell strength, even if
				// more light was left. Unlike lightTorch, it works in any mode.
				light = spell.strength;
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("effect_light"));

				// Spend Mp
				MainWindow.characters[locSelectedChar].aktMg -= spell.mp;
				MainWindow.pnlText.updateCharDetail(locSelectedChar);
				MainWindow.pnlText.updateCharacters();
			}

			// #### Effect Fire Enemy
			if (spell.effect.equalsIgnoreCase("fire")) {
				if (renderMode == RENDER_MODE_TACTICS) {
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("effect_fire"), new String[] { spell.name });
					int mons = -1;
					int sicherheitscounter = 0;
					// Picks a random living monster, giving up after 1000 draws. Damage is 1 +
					// floor(strength*random), so strength 10 deals 1 to 10.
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
						int schaden = 1 + (int) (spell.strength * Math.random());
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("hitted") + schaden);
						MainWindow.tacticMonsters[mons].hp -= schaden;
						if (MainWindow.tacticMonsters[mons].hp > 0) {
							MainWindow.pnlText.writeText(MainWindow.screenTexts.get("rest_hp") + MainWindow.tacticMonsters[mons].hp);
						} else {
							// monsterKilled may end the battle and switch renderMode back before
							// the MP is spent below.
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
				int lowestHp = 32000;
				int toHealCharacter = -1;
				for (int i = 0; i < MainWindow.characters.length; i++) {
					if (MainWindow.characters[i].aktHp < lowestHp && MainWindow.characters[i].zustand != 'D') {
						lowestHp = MainWindow.characters[i].aktHp;
						toHealCharacter = i;
					}
				}
				MainWindow.characters[toHealCharacter].aktHp += spell.strength;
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
				// The chest is the cell under the party in the current map. In tactic mode aktTile
				// stays ' ', so the spell reports that there is no chest.
				char aktTile = ' ';
				if (renderMode == RENDER_MODE_DUNGEON)
					aktTile = MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition];
				if (renderMode == RENDER_MODE_SETTLEMENT)
					aktTile = MainWindow.settlements[aktSettlement].map[xSettPosition][ySettPosition];
				if (renderMode == RENDER_MODE_WILDERNESS)
					aktTile = MainWindow.surfaceMap.map[xMapPosition][yMapPosition];

				// Chest letters A–D need strength 25, 50, 75 and 100, and hold gold in [25,50),
				// [50,100), [100,200) and [200,400). A strength-75 spell opens A, B and C but not
				// D. The cell becomes '.', so a chest can only be looted once.
				if (aktTile == 'A' || aktTile == 'B' || aktTile == 'C' || aktTile == 'D') {
					boolean gecastet = false;
					if (aktTile == 'A' && spell.strength >= 25) {
						// <<< Kiste A : 25-50G >>>
						int schatz = 25 + (int) (25 * Math.random());
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("chest_content"), new String[] { String.valueOf(schatz) });
						gold += schatz;
						if (renderMode == RENDER_MODE_DUNGEON)
							MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition] = '.';
						if (renderMode == RENDER_MODE_SETTLEMENT)
							MainWindow.settlements[aktSettlement].map[xSettPosition][ySettPosition] = '.';
						if (renderMode == RENDER_MODE_WILDERNESS)
							MainWindow.surfaceMap.map[xMapPosition][yMapPosition] = '.';
						gecastet = true;
					}
					if (aktTile == 'B' && spell.strength >= 50) {
						// <<< Kiste B : 50-100G >>>
						int schatz = 50 + (int) (50 * Math.random());
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("chest_content"), new String[] { String.valueOf(schatz) });
						gold += schatz;
						if (renderMode == RENDER_MODE_DUNGEON)
							MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition] = '.';
						if (renderMode == RENDER_MODE_SETTLEMENT)
							MainWindow.settlements[aktSettlement].map[xSettPosition][ySettPosition] = '.';
						if (renderMode == RENDER_MODE_WILDERNESS)
							MainWindow.surfaceMap.map[xMapPosition][yMapPosition] = '.';
						gecastet = true;
					}
					if (aktTile == 'C' && spell.strength >= 75) {
						// <<< Kiste C : 100-200G >>>
						int schatz = 100 + (int) (100 * Math.random());
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("chest_content"), new String[] { String.valueOf(schatz) });
						gold += schatz;
						if (renderMode == RENDER_MODE_DUNGEON)
							MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition] = '.';
						if (renderMode == RENDER_MODE_SETTLEMENT)
							MainWindow.settlements[aktSettlement].map[xSettPosition][ySettPosition] = '.';
						if (renderMode == RENDER_MODE_WILDERNESS)
							MainWindow.surfaceMap.map[xMapPosition][yMapPosition] = '.';
						gecastet = true;
					}
					if (aktTile == 'D' && spell.strength >= 100) {
						// <<< Kiste D : 200-400G >>>
						int schatz = 200 + (int) (200 * Math.random());
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("chest_content"), new String[] { String.valueOf(schatz) });
						gold += schatz;
						if (renderMode == RENDER_MODE_DUNGEON)
							MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition] = '.';
						if (renderMode == RENDER_MODE_SETTLEMENT)
							MainWindow.settlements[aktSettlement].map[xSettPosition][ySettPosition] = '.';
						if (renderMode == RENDER_MODE_WILDERNESS)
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
				// Looks at the cell one step ahead in the view direction, so the maps need a
				// border around any cell the party can stand on. Doors '1'–'4' need strength
				// 25/50/75/100. A spell that is too weak spends no MP and prints nothing, and
				// outside a dungeon the spell does nothing at all.
				if (renderMode == RENDER_MODE_DUNGEON) {
					char aktTile = ' ';
					if (dungViewDirection == Dungeon.VIEW_DIRECTION_NORTH)
						aktTile = MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition - 1];
					if (dungViewDirection == Dungeon.VIEW_DIRECTION_EAST)
						aktTile = MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition + 1][yDungPosition];
					if (dungViewDirection == Dungeon.VIEW_DIRECTION_SOUTH)
						aktTile = MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition + 1];
					if (dungViewDirection == Dungeon.VIEW_DIRECTION_WEST)
						aktTile = MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition - 1][yDungPosition];

					if (aktTile == '1' || aktTile == '2' || aktTile == '3' || aktTile == '4') {
						if ((aktTile == '1' && spell.strength >= 25) || (aktTile == '2' && spell.strength >= 50)
								|| (aktTile == '3' && spell.strength >= 75)
								|| (aktTile == '4' && spell.strength >= 100)) {
							if (dungViewDirection == Dungeon.VIEW_DIRECTION_NORTH)
								MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition - 1] = '.';
							if (dungViewDirection == Dungeon.VIEW_DIRECTION_EAST)
								MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition + 1][yDungPosition] = '.';
							if (dungViewDirection == Dungeon.VIEW_DIRECTION_SOUTH)
								MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition + 1] = '.';
							if (dungViewDirection == Dungeon.VIEW_DIRECTION_WEST)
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
				if (renderMode == RENDER_MODE_DUNGEON) {
					// If a deeper level exists, descentLadder always changes level, but it returns
					// true only when it found a free cell next to the ladder; only then is MP
					// spent.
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
				// MP is spent before the climb. On the top level climbLadder leaves the dungeon
				// instead.
				if (renderMode == RENDER_MODE_DUNGEON) {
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
				if (renderMode == RENDER_MODE_DUNGEON) {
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
				// MP is spent once, before any monster is hit. Every living monster takes strength
				// + floor(strength*random), so strength 10 deals 10 to 19. monsterKilled nulls
				// slots during the loop, and the null check skips them.
				if (renderMode == RENDER_MODE_TACTICS) {
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("effect_fire_all"), new String[] { spell.name });
					
					// Spend Mp
					MainWindow.characters[locSelectedChar].aktMg -= spell.mp;
					
					for (int mons = 0; mons < MainWindow.tacticMonsters.length; mons++) {
						if (MainWindow.tacticMonsters[mons] != null	&& MainWindow.tacticMonsters[mons].hp > 0) {
							
							renderHit = true;
							xHit = MainWindow.tacticMonsters[mons].x;
							yHit = MainWindow.tacticMonsters[mons].y;
							MainWindow.sndPlayerSndMonsterHitted.playFromStart();
						
							int schaden = spell.strength + (int) (spell.strength * Math.random());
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
				// cure and resurr only cost MP when the helper actually changed a character.
				if (cureAll()) {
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
				if (resurrectAll()) {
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
		// Every path returns true, including a cast refused for lack of MP.
		return true;
	}

	/**
	 * Poison all Charakter
	 * 
	 */
	private boolean poisonAll() {
		// States used here: 'D' is skipped as dead, 'P' is poison, and 'G' is what curing,
		// resurrection and healers set. Each group helper returns whether it changed any
		// character, and the callers use that to decide whether to charge gold or MP.
		boolean done = false;

		for (int i = 0; i < MainWindow.characters.length; i++) {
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
		// Restores HP only; a poisoned character stays poisoned.
		boolean done = false;

		for (int i = 0; i < MainWindow.characters.length; i++) {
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
		// Returns false when nobody was poisoned, and doTalkActions and the cure spell then charge
		// nothing.
		boolean done = false;

		for (int i = 0; i < MainWindow.characters.length; i++) {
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
		// Dead characters come back with full HP; living ones are not touched.
		boolean done = false;

		for (int i = 0; i < MainWindow.characters.length; i++) {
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
		// Gives the killer the monster type's experience and random gold, then nulls the slot.
		// When no slot is left non-null, the battle ends. In a dungeon the encounter cell is
		// cleared so it cannot trigger again. On the surface the boss cell marked 'Z' in the name
		// map shows the victory dialog; other wins place a replacement surface monster. Finally
		// the mode switches back to where the battle began.
		MainWindow.pnlText.writeText(MainWindow.screenTexts.get("enemy_killed"));
		MainWindow.characters[character].exp += MainWindow.tacticMonsters[monsterNr].type.exp;
		MainWindow.pnlText.writeText(MainWindow.screenTexts.get("experience") + " + " + MainWindow.tacticMonsters[monsterNr].type.exp);
		// Loot Gold
		int beute = (int) (MainWindow.tacticMonsters[monsterNr].type.maxGold * Math.random());
		gold += beute;
		MainWindow.pnlText.writeText(MainWindow.screenTexts.get("gold") + " + "	+ beute);
		MainWindow.tacticMonsters[monsterNr] = null;
		MainWindow.pnlText.updateCharDetail(character);
		MainWindow.pnlText.updateGoods(gold, food, keys, torches);
		// Monsters left ?
		boolean isOneMonsSurviving = false;
		// Only null slots count as gone; killed monsters are nulled here, so a slot with HP below
		// 1 cannot linger.
		for (int i = 0; i < MainWindow.tacticMonsters.length; i++) {
			if (MainWindow.tacticMonsters[i] != null)
				isOneMonsSurviving = true;
		}

		if (!isOneMonsSurviving) {
			if (oldRenderMode == RENDER_MODE_DUNGEON) {
				// Last Monster killed Clear Tile on Dungeon
				MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition] = '.';
				
				//Set back to Dungeon
				startSoundPlayer(MainWindow.sndPlayerDungeon);
			} else {
				// Last Monster killed on surface map ?
				if (MainWindow.nameMap.map[xMapPosition][yMapPosition] == 'Z') {
					showVictoryScreen();
					startSoundPlayer(MainWindow.sndPlayerWanderer);
					// After the boss falls, both the name-map cell and the surface cell are
					// overwritten, so the 999-ambush cannot fire there again.
					MainWindow.nameMap.map[xMapPosition][yMapPosition] = 'd';
					MainWindow.surfaceMap.map[xMapPosition][yMapPosition] = '.';
				} else {
					
					// Play Wanderer Sound again
					startSoundPlayer(MainWindow.sndPlayerWanderer);

					// Replace the defeated surface monster with a new one
					MainWindow.surfaceMonsters[aktSurfaceEnemy] = placeNewSurfaceMonster();
				}
			}
			renderMode = oldRenderMode;
		}
	}

	/**
	 * Victory ! Last Boss killed
	 * 
	 */
	private void showVictoryScreen() {
		// '#' in the dialog text stands for a line break.
		String victoryText = MainWindow.screenTexts.get("dlgVictory");
		victoryText = victoryText.replace("#", "\n");
		JOptionPane.showMessageDialog(this, victoryText);
	}

	/**
	 * Spawn a new Enemy on surface map
	 * 
	 */
	private void spawnNewMonster() {
		// Fills every empty slot at once, not just one.
		for (int i = 0; i < MainWindow.surfaceMonsters.length; i++) {
			if (MainWindow.surfaceMonsters[i] == null) {
				MainWindow.surfaceMonsters[i] = placeNewSurfaceMonster();
			}
		}
	}

	/**
	 * Rejection sampling: a random cell and a random monster type are drawn until the type's
	 * spawnarea equals that cell's character. At least one type's spawnarea must occur on the map,
	 * or the loop never ends. Other monsters and the party position are not checked. Lifetime is
	 * drawn from [0, 2*GAME_PARAM_LIFETIME_MONSTER).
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
		return new Monster(MainWindow.monsterTypes.get(monsterType), x, y, 0,
			(int) (MainWindow.GAME_PARAM_LIFETIME_MONSTER * Math.random() * 2));
	}

  /**
   * Advances world time on the surface and in dungeons; in settlements and combat it does nothing.
   * Order: surface spawning and expiry, food, then per character poison damage, HP and MP
   * regeneration and panel updates, and last surface monster movement, which can start a battle.
   */
  public void newRound() {
    if (renderMode == RENDER_MODE_WILDERNESS || renderMode == RENDER_MODE_DUNGEON) {
      if (renderMode == RENDER_MODE_WILDERNESS) {
        // Math.random()*N < 1 holds with probability 1/N, so N = 20 gives a 5% chance per round;
        // the same pattern drives food, poison and regeneration below.
        if (Math.random() * MainWindow.GAME_PARAM_NEW_MONSTER_EVERY_X_ROUNDS < 1) {
          spawnNewMonster();
        }
        for (int i = 0; i < MainWindow.surfaceMonsters.length; i++) {
          if (MainWindow.surfaceMonsters[i] != null) {
            // Monsters lose one lifetime per round and disappear once it goes below zero.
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
      // food only goes negative on a round where a meal is due while food is already 0, so
      // starvation damage comes at the same random rate as eating, not every round.
      if (food < 0) {
        food = 0;
        for (int i = 0; i < MainWindow.characters.length; i++) {
          if (MainWindow.characters[i].aktHp > 0) {
            MainWindow.characters[i].aktHp -= MainWindow.GAME_PARAM_HPLOST_STARVING;
          }
          if (MainWindow.characters[i].aktHp <= 0) {
            // killCharacter returning false ends the game; the new game takes no part in this round.
            if (!killCharacter(i)) {
              MainWindow.sndPlayerCombat.stop();
              gameLost();
              return;
            }
          }
          MainWindow.pnlText.updateCharacters();
        }
      }
      for (int i = 0; i < MainWindow.characters.length; i++) {
        // Poison takes 1 HP at random intervals and can kill. HP and MP regeneration below do not
        // check for poison, so a poisoned character can gain and lose HP in the same round.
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
      // Monsters move after the party's stats change. moveSurfaceMonster may switch to combat, and
      // the loop still moves the remaining monsters.
      if (renderMode == RENDER_MODE_WILDERNESS) {
        for (int i = 0; i < MainWindow.surfaceMonsters.length; i++) {
          if (MainWindow.surfaceMonsters[i] != null) {
            moveSurfaceMonster(i);
          }
        }
      }
    }
  }

  /**
   * Arrow keys first let a ranged character (weapon type 3) shoot in that direction; only if no
   * shot happened does the character try to move. The direction codes are 0 up, 1 right, 2 down, 3
   * left. Space skips the current character's turn.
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
    if (e.getKeyCode() == KeyEvent.VK_SPACE) {
      incTacticCharacters();
      paintComponent(getGraphics());
    }

    // Space and arrow keys are not spell keys, so they reach this branch. Space leaves both deltas
    // at 0, so nothing moves.
    if (!verifySpellkeys(e)) {
      if (xMov != 0 || yMov != 0) {
        doMoveTactic(xMov, yMov);
      }
    }
  }

  /**
   * Returns true when a shot was fired, which tells the caller to skip the move. The scan walks
   * outward from the character's own cell and stops with false at the first cell that cannot be
   * seen through. It shoots the first monster found in that line. From (3,5) upward, with clear
   * cells (3,5) and (3,4) and a monster at (3,3), the monster is shot; a wall at (3,4) returns
   * false, and the character then tries to step into the wall.
   */
  private boolean getBewegungIsSchuss(int direction) {
	classes.Character chr = MainWindow.characters[selectedCharacter];
	if (MainWindow.professions[chr.profession].waffenTyp != 3) {
      return false;
    }
	TacticScreen tempTacScreen = null;
    // A battle started in a dungeon uses that level's own tactic screens; any other battle uses
    // the global list.
    if (oldRenderMode == RENDER_MODE_DUNGEON) {
      tempTacScreen = MainWindow.dungeons[aktDungeon].levels[aktDungLevel].tacticscreens[aktTacticScreen];
    } else {
      tempTacScreen = MainWindow.tacticScreens[aktTacticScreen];
    }

    if (direction == 0) {
      for (int y = chr.yTactic; y >= 0; y--) {
    	  if (!getTileDurchschaubar(Tile.TYPE_TACTIC, tempTacScreen.map[chr.xTactic][y])) {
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
      // Bounds come from map.length for x and map[0].length for y, which matches the [x][y] layout
      // of every map here.
      for (int x = chr.xTactic; x < tempTacScreen.map.length; x++) {
    	  if (!getTileDurchschaubar(Tile.TYPE_TACTIC, tempTacScreen.map[x][chr.yTactic])) {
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
      for (int y = chr.yTactic; y < tempTacScreen.map[0].length; y++) {
    	  if (!getTileDurchschaubar(Tile.TYPE_TACTIC, tempTacScreen.map[chr.xTactic][y])) {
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
      for (int x = chr.xTactic; x >= 0; x--) {
    	  if (!getTileDurchschaubar(Tile.TYPE_TACTIC, tempTacScreen.map[x][chr.yTactic])) {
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

  /**
   * The shot hits when dx*random of the character beats dx*random of the monster. Damage is
   * floor(st/20*random + weapon st): st 40 with weapon st 3 gives 3 or 4. Melee adds a fixed st/20
   * on top of this. The turn passes whether or not the shot hits.
   */
  private void doShootAtMonster(classes.Character chr, int mons, int direction) {
    renderHit = false;
    renderEnemyHit = false;

    MainWindow.pnlText.clearTextArea();

    Waffe angrWaffe = HelpMethods.getWaffe(MainWindow.professions[chr.profession].waffenTyp,
      chr.waffe);
    // Weapon type 0 is shown under the profession's noweapon text.
    String strAngrWaffe = angrWaffe.typ == 0 ? MainWindow.professions[chr.profession].noweapon : angrWaffe.name;

    MainWindow.pnlText.writeText(MainWindow.screenTexts.get("char_att_monst"), new String[] { chr.name, strAngrWaffe });
    double charDxVal = chr.dx * Math.random();
    double monsDxVal = MainWindow.tacticMonsters[mons].type.dx * Math.random();
    if (charDxVal > monsDxVal) {
      renderHit = true;
      xHit = MainWindow.tacticMonsters[mons].x;
      yHit = MainWindow.tacticMonsters[mons].y;
      MainWindow.sndPlayerSndMonsterHitted.playFromStart();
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
    incTacticCharacters();
  }

  /**
   * Converts the key sign convention into grid steps: xMov +1 (Left) becomes dx -1, and yMov +1
   * (Up) becomes dy -1.
   */
  private void doMoveTactic(int xMov, int yMov) {
    renderHit = false;
    renderEnemyHit = false;

    MainWindow.pnlText.clearTextArea();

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
   * Moves the turn to the next character. After the last character it wraps to 0 and every monster
   * takes one move, so monsters act once per full party cycle. Characters without HP are skipped
   * by recursion. The survivor check comes first, so if the monsters kill the last character, the
   * next call ends the game instead of recursing forever.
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
      MainWindow.pnlText.listCharacter.setSelectedIndex(selectedCharacter);

      if (MainWindow.characters[selectedCharacter].aktHp <= 0) {
        incTacticCharacters();
      }
    }
  }

  /**
   * The character is moved tentatively and then checked against the grid bounds, walkable terrain
   * and other living characters. A monster on the target cell turns the move into a melee attack,
   * and the character stays put. inc is false only for blocked moves, which keep the same
   * character selected so the player can try another direction.
   */
  private boolean moveTacticSingleCharacter(int xs, int ys) {
    boolean inc = true;
    classes.Character selChar = MainWindow.characters[selectedCharacter];

    int xAlt = selChar.xTactic;
    int yAlt = selChar.yTactic;

    selChar.xTactic += xs;
    selChar.yTactic += ys;

    // Both axes are checked against zoom, which initTacticScreen sets to the screen width, so
    // tactic screens are treated as square.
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
    // Catches maps smaller than zoom in either direction and treats such cells as blocked.
    try {
      char chrField = (oldRenderMode == RENDER_MODE_WILDERNESS) ?
        MainWindow.tacticScreens[aktTacticScreen].map[selChar.xTactic][selChar.yTactic] :
        MainWindow.dungeons[aktDungeon].levels[aktDungLevel].tacticscreens[aktTacticScreen].map[selChar.
        xTactic][selChar.yTactic];
      if (!getTileBetretbar(Tile.TYPE_TACTIC, chrField)) {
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

    // After any rollback the character is back on its old cell. A monster is therefore only found
    // here when the tentative step landed on it.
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
        // Melee damage is floor(st/20 + st/20*random + weapon st): st 40 with weapon st 3 gives 2
        // + [0,2) + 3, that is 5 or 6.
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
      selChar.xTactic = xAlt;
      selChar.yTactic = yAlt;
      // An attack uses the turn even if it missed.
      inc = true;
    }

    // The direction message is only written when the character really changed cells.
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
    paintComponent(getGraphics());

    return inc;
  }

  /**
   * Monsters move in slot order, so a monster earlier in the array claims cells first.
   */
  private void moveTacticMonsters() {
    for (int i = 0; i < MainWindow.tacticMonsters.length; i++) {
      moveTacticMonster(i);
    }
  }

	/**
	 * One monster's combat move. Every path through the loop sets hasMoved to true, so each
	 * monster makes one attempt per phase; a blocked step leaves it in place. Leaving the screen,
	 * unwalkable terrain and bumping into another monster all undo the step. Landing on a living
	 * character turns the step into an attack from the old cell.
	 */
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
		if (oldRenderMode == RENDER_MODE_DUNGEON) {
			// Auf Dungeon-Karte in einem Tactic-Screen ==>
			// Dungeon-TacticScreens

			tempTacScreen = MainWindow.dungeons[aktDungeon].levels[aktDungLevel].tacticscreens[aktTacticScreen];
		} else {
			tempTacScreen = MainWindow.tacticScreens[aktTacticScreen];
		}

		if (monst == null) {
			return;
		}
		// Monsters whose type has mg above 0 skip 20% of their moves; all others always try.
		if (monst.type.mg == 0 || Math.random() < 0.8) {
			hasMoved = false;
			while (!hasMoved) {
				// Auf Feld des derzeitig angepeilten Gegners laufen
				xalt = monst.x;
				yalt = monst.y;
				// 80% of the time the monster heads for its target. Both orderings test all four
				// cases, and the last matching test wins. In the first ordering a y difference
				// therefore overrides x, and in the second x overrides y, each taken half the
				// time. If the monster already shares the target's cell, direction keeps its last
				// value.
				if (Math.random() > 0.2) {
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

				if (monst.x > tempTacScreen.map.length - 1 || monst.x < 0
						|| monst.y > tempTacScreen.map[0].length - 1 || monst.y < 0) {
					monst.x = xalt;
					monst.y = yalt;
					hasMoved = false;
				}

				// Auf gültiges Terrain überprüfen:
				chrField = tempTacScreen.map[monst.x][monst.y];
				if (!getTileBetretbar(Tile.TYPE_TACTIC, chrField)) {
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
					// The position was just restored, so this test is false and the else branch
					// runs: a monster blocked by another ends its turn in place.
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
						// Poisonous monster types poison the character they attack with
						// probability 1/GAME_PARAM_POISON_EVERY_X_HIT, whether or not the attack
						// goes on to hit.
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
					// The attack lands when dx*random of the monster beats armour*random of the
					// character, and deals 1 + floor(st*random) damage.
					if (monstDxVal > charRuestVal) {
						xEnemyHit = MainWindow.characters[charGetroffen].xTactic;
						yEnemyHit = MainWindow.characters[charGetroffen].yTactic;
						renderEnemyHit = true;
						int monstTrefferVal = 1 + (int) (monst.type.st * Math.random());
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("monst_hits_char"),
								new String[] { String.valueOf(monstTrefferVal) });
						MainWindow.characters[charGetroffen].aktHp -= monstTrefferVal;

						if (MainWindow.characters[charGetroffen].aktHp <= 0) {
							// killCharacter returned true, so at least one character still has HP
							// and this random retargeting loop ends. Other monsters that targeted
							// the dead character keep that target.
							if (killCharacter(charGetroffen)) {
								// Einen neuen Char-Gegner suchen, der noch lebt:
								newEnemy = -1;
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
					// An attacking monster stays on its old cell.
					monst.x = xalt;
					monst.y = yalt;
					hasMoved = true;

				}

				// In neue Richtung bewegen? :
				if (monst.x != xalt || monst.y != yalt) {
					MainWindow.pnlText.writeTacMonsterMove((int) direction, monst);
					log.logTacMonsMov(monstNr, monst);
				}

				if (mmCollision[0] == null && mcCollision[0] == null) {
					hasMoved = true;
				}

			}

		}
	}

	/**
	 * The dialog blocks until it is closed. The game then returns to the surface and
	 * MainWindow.startNewGame rebuilds the state from the same XML document.
	 */
	private void gameLost() {
		startSoundPlayer(MainWindow.sndPlayerDead);
		paintAll(getGraphics());
		MainWindow.pnlText.updateCharacters();
		MainWindow.pnlText.updateGoods(gold, food, keys, torches);

		JOptionPane.showMessageDialog(this, MainWindow.screenTexts.get("dlgGameLost").replace("#", "\n"));
		renderMode = RENDER_MODE_WILDERNESS;
		startSoundPlayer(MainWindow.sndPlayerWanderer);
		MainWindow.startNewGame(MainWindow.xmlDoc);
	}

	/**
	 * Marks the character dead and reports whether any character still has HP above 0; survival is
	 * judged by HP, not by the state letter.
	 */
	private boolean killCharacter(int charNr) {
		MainWindow.characters[charNr].zustand = 'D';
		return getIsOneCharSurviving();
	}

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
	 * Returns the first pair of living monsters on the same cell. Both array elements are null
	 * when none overlap, and callers only test the first.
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
	 * Returns the first living monster standing on a living character's cell, as {monster,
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
	 * Returns the first pair of living characters sharing a cell, or two nulls;
	 * moveTacticSingleCharacter uses it to reject a step onto a teammate.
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

	/**
	 * Up to 10 attempts, stopping at the first one that changes the position. Each attempt steps
	 * toward the party on both axes. In 20% of attempts this is replaced by a random diagonal step
	 * from the start, and then one axis is undone at random, so the final step is orthogonal. The
	 * chase does not wrap around the map edge, even though the party's position does.
	 */
	private void moveSurfaceMonster(int monstNr) {
		Monster monst = MainWindow.surfaceMonsters[monstNr];
		int xAlt = monst.x;
		int yAlt = monst.y;
		int i = 0;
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
			// Undoing one axis at random turns a diagonal step into a single horizontal or
			// vertical one.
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
			if (monsterCollision(monst.x, monst.y, monstNr) || !getTileBetretbar(Tile.TYPE_SURFACE, MainWindow.surfaceMap.map[monst.x][monst.y])) {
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

	/**
	 * Sets up a battle. It chooses the tactic screen, sets zoom to its width and rescales the
	 * images. It then places the four characters at the screen's start cells and fills the monster
	 * slots at distinct predefined cells, each monster aimed at a living character. ambush picks
	 * the screen by name-map character and can take the monster count from that name-map entry.
	 */
	private void initTacticScreen(MonsterType monsterType, boolean ambush) {
		// ambush = Gruppe greift aus Hinterhalt an
		if (renderMode != RENDER_MODE_TACTICS) {
			oldRenderMode = renderMode;
		}
		renderMode = RENDER_MODE_TACTICS;
		renderHit = false;
		renderEnemyHit = false;

		// Walking from last to first leaves the lowest-index character that is not dead selected.
		for (int i = MainWindow.characters.length - 1; i >= 0; i--) {
			if (MainWindow.characters[i].zustand != 'D') {
				selectedCharacter = i;
			}
		}
		MainWindow.pnlText.listCharacter.setSelectedIndex(selectedCharacter);

		String tmpNameTile = MainWindow.nameMap.map[xMapPosition][yMapPosition] + "";
		TacticScreen tempTac = null;

		// In a dungeon, the last tactic screen whose mapTile equals the party's cell character is
		// used. Such a screen must exist, because tempTac is used unguarded below.
		if (oldRenderMode == RENDER_MODE_DUNGEON) {
			// Auf Dungeon-Karte in einem Tactic-Screen ==>
			// Dungeon-TacticScreens
			Dungeonlevel tempDungLevel = MainWindow.dungeons[aktDungeon].levels[aktDungLevel];
			for (int i = 0; i < tempDungLevel.tacticscreens.length; i++) {
				char mapChar = tempDungLevel.map[xDungPosition][yDungPosition];
				if (mapChar == tempDungLevel.tacticscreens[i].mapTile) {
					aktTacticScreen = i;
					tempTac = tempDungLevel.tacticscreens[aktTacticScreen];
					zoom = tempTac.mapWidth;
				}

				resizeImages();

			}

		} else {
			// auf Karte
			aktTacticScreen = 0;
			// Surface screen choice falls back to index 0. An ambush matches the name-map
			// character against screen names, and an attack by a roaming monster matches the
			// surface character against mapTile; in both cases the last match wins.
			if (ambush) {
				for (int iTac = 0; iTac < MainWindow.tacticScreens.length; iTac++) {
					if (tmpNameTile.equals(MainWindow.tacticScreens[iTac].name)) {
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

		for (int i = 0; i < MainWindow.tacticMonsters.length; i++) {
			MainWindow.tacticMonsters[i] = null;
		}

		int monAnz = 0;
		if (oldRenderMode == RENDER_MODE_DUNGEON) {
			// A dungeon level gives a fixed count, and an ambush can give a fixed count; otherwise
			// the count scales with the party's summed level.
			monAnz = MainWindow.dungeons[aktDungeon].levels[aktDungLevel].monsterCount;
		} else if (ambush && MainWindow.nameMap.nameMapTiles.get(tmpNameTile).monstCnt > 0) {
			// Hinterhalt > Anzahl Monster auf bestimmter Karte
			monAnz = MainWindow.nameMap.nameMapTiles.get(tmpNameTile).monstCnt;
		} else {
			// auf Karte
			// Monsteranzahl in Abhängigkeit der "Gruppe Gesamtlevel" um
			// ausgewogenere Werte zu erhalten
			// Gruppenlevel
			int lvSum = 0;
			for (int i = 0; i < MainWindow.characters.length; i++) {
				lvSum += MainWindow.characters[i].level;
			}
			// Each threshold overwrites the previous one, so the highest threshold reached wins. A
			// level sum of 10 gives 1 + floor(random*5) = 1..5, and 32 or more gives 6..12.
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

		// Twelve predefined spawn cells are drawn without replacement by rerolling taken cells.
		// More than 12 monsters would make the do-while loop spin forever.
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
			while (MainWindow.characters[enemyTarget].aktHp <= 0) {
				enemyTarget = (int) Math.round(Math.random() * 3.0);
			}
			MainWindow.tacticMonsters[i] = new Monster(monsterType, x, y, enemyTarget, 0);
		}
		// Combat music starts and the panel repaints directly, so the battle is visible before the
		// next key.
		startSoundPlayer(MainWindow.sndPlayerCombat);
		paintComponent(getGraphics());
	}

	/**
	 * Cells outside the map count as free; the caller does its own bounds check first.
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

	/**
	 * Only the mode changes: the surface position is the settlement's cell, so the party reappears
	 * on top of it.
	 */
	private void leaveSettlement() {
		renderMode = RENDER_MODE_WILDERNESS;
		paintComponent(getGraphics());
		startSoundPlayer(MainWindow.sndPlayerWanderer);
		// Speicher-Bereinigung
		System.gc();
	}

	/**
	 * The settlement must sit exactly at (x, y); with none there, nothing changes. On a shrine
	 * cell 'S', every living character is restored to full HP and MP with state 'G', and levels
	 * are recalculated.
	 */
	private void enterSettlement(int x, int y) {
		aktSettlement = getSettlementByPosition(x, y);
		Profession prof = null;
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
						// This loop only finds the profession whose index equals the character's
						// profession.
						for (int professionIndex = 0; professionIndex < MainWindow.professions.length; professionIndex++) {
							if (MainWindow.characters[i].profession == professionIndex) {
								prof = MainWindow.professions[professionIndex];
								for (int expIndex = 0; expIndex < prof.expLevel.length; expIndex++) {
									// newLevel is one past the last threshold the experience
									// exceeds. With expLevel {100,300,600} and exp 350 it becomes
									// 2. Levels rise only here at shrines, never drop, and stop
									// once exp reaches 99999.
									if (MainWindow.characters[i].exp > prof.expLevel[expIndex]) {
										newLevel = expIndex + 1;
									}
								}
							}
						}
						if (newLevel > MainWindow.characters[i].level && MainWindow.characters[i].exp < 99999) {
							// New Level reached
							MainWindow.pnlText.writeText(MainWindow.characters[i].name);
							MainWindow.pnlText.writeText(MainWindow.screenTexts.get("new_level"));
							MainWindow.pnlText.writeText(MainWindow.professions[MainWindow.characters[i].profession].level[newLevel] + "# #");
							MainWindow.characters[i].level = newLevel;
							// Stats are rebuilt as class base × new level and then doubled for
							// each attribute named in growdouble. Class hp 10 at level 3 gives 30,
							// or 60 when growdouble contains "hp".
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

			renderMode = RENDER_MODE_SETTLEMENT;
			// Koordinaten für Settlement holen
			xSettPosition = MainWindow.settlements[aktSettlement].startposx;
			ySettPosition = MainWindow.settlements[aktSettlement].startposy;
			paintComponent(getGraphics());
		}
	}

	/**
	 * The last settlement registered at the position wins; -1 means none. getDungeonByPosition
	 * below works the same way.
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

	private int getDungeonByPosition(int x, int y) {
		int result = -1;
		
		for(int i=0; i < MainWindow.dungeons.length; i++) {
			if(MainWindow.dungeons[i].posx == x && MainWindow.dungeons[i].posy == y)
				result = i;
		}		
		return result;
	}
		
	/** Tileset neu vom XMLDoc laden. Aufrufen, falls dieses neu generiert wurde. */
	public void loadTiles() {
		// Only the tile array is replaced. img and imgOrg are sized from it in loadImages, so that
		// must run again to keep the indices aligned.
		tiles = MainWindow.xmlDoc.getTiles();		
	}
	
	/**
	 * Liest den Mapnamen für die aktuelle Mapposition aus und schreibt ihn in das Textpanel.
	 */
	private void writeMapName(int zeile) {
		char mapTile = MainWindow.nameMap.map[xMapPosition][yMapPosition];
		try {
			// The name map is keyed by the tile character as a one-character string. A character
			// with no entry counts as unknown area.
			NameMapTile nameMapTile = MainWindow.nameMap.nameMapTiles.get(""+mapTile);
			String text = nameMapTile != null ? nameMapTile.text : null;
			if(text != null){
				MainWindow.pnlText.writeText(text, zeile);
			} else {
				MainWindow.pnlText.writeText("Auf unbekanntem Gebiet", zeile);
			}
		} catch (NullPointerException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Surface: one cell west, wrapping to the far edge. Walking on foot, boarding the ship and
	 * sailing all live here. Settlement: leaving at the edge, or talking to a citizen when the way
	 * is blocked. Dungeon: a left turn. The other three scroll methods follow the same pattern.
	 */
	public void scrollLeft() {
		if(renderMode == RENDER_MODE_WILDERNESS) {			
			// Eine Kachel nach links
			if(xMapPosition-1 >= 0) {
				char map_char = MainWindow.surfaceMap.map[xMapPosition-1][yMapPosition];
								 
				// On foot, a walkable cell is entered. A blocked cell holding the ship makes the
				// party board it, which neither repaints nor prints.
				if(onBoard == false) {
					if(getTileBetretbar(Tile.TYPE_SURFACE, map_char)) {
						xMapPosition--;
						paintComponent(getGraphics());
						writeMapName(0); //Callback zu TextPane
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("wander_w"), 1);
						testBetrettipp();
					} else if(xMapPosition-1 == xShipPosition && yMapPosition == yShipPosition) {
						// Boot betreten
						xMapPosition = xShipPosition;
						yMapPosition = yShipPosition;
						onBoard = true;
					}
				} else {
					// On board, navigable cells move party and ship together. A cell that cannot
					// be sailed but can be walked lands the party there and leaves the ship
					// behind.
					if(getTileSchiffbar(Tile.TYPE_SURFACE, map_char)) {
						// Eigene Kachel: Auf dem Boot und Schiffbar
					   	xMapPosition--;
						xShipPosition--;
						shipRenderDirection = 3;
						paintComponent(getGraphics());
						writeMapName(0); //Callback zu TextPane
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("sail_w"), 1);
					}
					else if(getTileBetretbar(Tile.TYPE_SURFACE, map_char)) {
						// Nicht-Mehr-Eigene Kachel: Nicht mehr Schiffbar, aber Betretbar
						onBoard = false;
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
		if(renderMode == RENDER_MODE_SETTLEMENT) {
			// Wenn der Spieler am linken Rand der Karte ist, verlässt der Spieler die Stadt
			if(xSettPosition-1 < 0) {
				leaveSettlement();
			} else {						
				// Zeichen auf der Karte auslesen:
				char map_char = MainWindow.settlements[aktSettlement].map[xSettPosition-1][ySettPosition];						
				// Objekt auf dieser Position betretbar?
				if(getTileBetretbar(Tile.TYPE_TACTIC, map_char) == false) {				
					// Bewohner an der Position?
					for(int i=0; i<MainWindow.settlements[aktSettlement].citizens.size(); i++) {
						Citizen cit = MainWindow.settlements[aktSettlement].citizens.get(i);
						// Befindet sich der Bewohner mit der Schleife iterator auf einer angrenzenden Position?
						if ((cit.x == xSettPosition-1 && cit.y == ySettPosition) || (cit.x == xSettPosition-2 && cit.y == ySettPosition && getTileDurchschaubar(Tile.TYPE_TACTIC, map_char))) {
							MainWindow.pnlText.clearTextArea();
							MainWindow.pnlText.writeText(cit.text);
							aktCitizen = i;
							// Talk mode only opens for citizens with reply texts; others just say
							// their fixed text.
							if(cit.cittexts != null && cit.cittexts.size() > 0) {
								initTalk();
							}
						}
					}
				} else {
					xSettPosition--;
					paintComponent(getGraphics());
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("go_w"), 0);
				}
			}
		}
		if(renderMode == RENDER_MODE_DUNGEON) {
			// Directions run 0 east, 1 south, 2 west, 3 north, so decrementing turns
			// counter-clockwise and east wraps to north.
			dungViewDirection--;
			if(dungViewDirection < 0)
				dungViewDirection = Dungeon.VIEW_DIRECTION_NORTH;
			paintComponent(getGraphics());
			MainWindow.pnlText.clearTextArea();
			MainWindow.pnlText.writeText(MainWindow.screenTexts.get("turn_l"));
			if(light <= 0) MainWindow.pnlText.writeText(MainWindow.screenTexts.get("its_dark"));
			writeDungeonViewDirection();
		}
	}
	
	public void scrollRight() {
		if(renderMode == RENDER_MODE_WILDERNESS) {
			if(xMapPosition+1 < MainWindow.surfaceMap.width) {
				char map_char = MainWindow.surfaceMap.map[xMapPosition+1][yMapPosition];
								
				if(onBoard == false) {
					if(getTileBetretbar(Tile.TYPE_SURFACE, map_char)) {
						xMapPosition++;
						paintComponent(getGraphics());
						writeMapName(0); //Callback zu TextPane
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("wander_e"), 1);
						testBetrettipp();
					} else if(xMapPosition+1 == xShipPosition && yMapPosition == yShipPosition) {
						// Boot betreten
						xMapPosition = xShipPosition;
						yMapPosition = yShipPosition;
						onBoard = true;
					}
				} else {
					if(getTileSchiffbar(Tile.TYPE_SURFACE, map_char)) {
						// Eigene Kachel: Auf dem Boot und Schiffbar
					   	xMapPosition++;
						xShipPosition++;
						shipRenderDirection = 1;
						paintComponent(getGraphics());
						writeMapName(0); //Callback zu TextPane
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("sail_e"), 1);
					}
					else if(getTileBetretbar(Tile.TYPE_SURFACE, map_char)) {
						// Nicht-Mehr-Eigene Kachel: Nicht mehr Schiffbar, aber Betretbar
						onBoard = false;
						xMapPosition++;
					}
				}
			} else {
				// Wrapping east puts the party in column 0.
				xMapPosition = 0;
				if(onBoard == true) xShipPosition = 0;
			}				
		}
		if(renderMode == RENDER_MODE_SETTLEMENT) {
			// Wenn der Spieler am rechten Rand der Karte ist, verlässt der Spieler die Stadt
			if(xSettPosition+1 > MainWindow.settlements[aktSettlement].mapWidth-1) {
				leaveSettlement();
			} else {
				// Zeichen auf der Karte auslesen:
				char map_char = MainWindow.settlements[aktSettlement].map[xSettPosition+1][ySettPosition];
				
				// Objekt auf dieser Position betretbar?
				if(getTileBetretbar(Tile.TYPE_TACTIC, map_char) == false) {		
					// Bewohner an der Position?
					for(int i=0; i<MainWindow.settlements[aktSettlement].citizens.size(); i++) {
						Citizen cit = MainWindow.settlements[aktSettlement].citizens.get(i);
						// Befindet sich der Bewohner mit der Schleife iterator auf einer angrenzenden Position?
						if ((cit.x == xSettPosition+1 && cit.y == ySettPosition) || (cit.x == xSettPosition+2 && cit.y == ySettPosition && getTileDurchschaubar(Tile.TYPE_TACTIC, map_char))) {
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
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("go_e"), 0);
				}
			}
		}
		if(renderMode == RENDER_MODE_DUNGEON) {
			// Incrementing turns clockwise, and north (3) wraps to east (0).
			dungViewDirection++;
			if(dungViewDirection > 3)
				dungViewDirection = Dungeon.VIEW_DIRECTION_EAST;
			paintComponent(getGraphics());
			MainWindow.pnlText.clearTextArea();
			MainWindow.pnlText.writeText(MainWindow.screenTexts.get("turn_r"));
			if(light <= 0) MainWindow.pnlText.writeText(MainWindow.screenTexts.get("its_dark"));
			writeDungeonViewDirection();
		}
	}
	
	/**
	 * On the surface and in settlements this moves north. In a dungeon it is the forward step in
	 * the view direction, which also tries locked doors.
	 */
	public void scrollUp() {
		if(renderMode == RENDER_MODE_WILDERNESS) {
			// Eine Kachel nach oben
			if(yMapPosition-1 >= 0) {
				char map_char = MainWindow.surfaceMap.map[xMapPosition][yMapPosition-1];
				
				if(onBoard == false) {
					if(getTileBetretbar(Tile.TYPE_SURFACE, map_char)) {
						yMapPosition--;
						paintComponent(getGraphics());
						writeMapName(0); //Callback zu TextPane
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("wander_n"), 1);
						testBetrettipp();
					} else if(xMapPosition == xShipPosition && yMapPosition-1 == yShipPosition) {
						// Boot betreten
						xMapPosition = xShipPosition;
						yMapPosition = yShipPosition;
						onBoard = true;
					}
				} else {
					if(getTileSchiffbar(Tile.TYPE_SURFACE, map_char)) {
						// Eigene Kachel: Auf dem Boot und Schiffbar
					   	yMapPosition--;
						yShipPosition--;
						shipRenderDirection = 0;
						paintComponent(getGraphics());
						writeMapName(0); // Callback zu TextPane
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("sail_n"), 1);
					}
					else if(getTileBetretbar(Tile.TYPE_SURFACE, map_char)) {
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
		if(renderMode == RENDER_MODE_SETTLEMENT) {
			// Wenn der Spieler am oberen Rand der Karte ist, verlässt der Spieler die Stadt
			if(ySettPosition-1 < 0) {
				leaveSettlement();
			} else {								
				// Zeichen auf der Karte auslesen:
				char map_char = MainWindow.settlements[aktSettlement].map[xSettPosition][ySettPosition-1];
				
				// Objekt auf dieser Position betretbar?
				if(getTileBetretbar(Tile.TYPE_TACTIC, map_char) == false) {		
					// Bewohner an der Position?
					for(int i=0; i<MainWindow.settlements[aktSettlement].citizens.size(); i++) {
						Citizen cit = MainWindow.settlements[aktSettlement].citizens.get(i);
						// Befindet sich der Bewohner mit der Schleife iterator auf einer angrenzenden Position?
						if ((cit.x == xSettPosition && cit.y == ySettPosition-1) || (cit.x == xSettPosition && cit.y == ySettPosition-2 && getTileDurchschaubar(Tile.TYPE_TACTIC, map_char))) {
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
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("go_n"), 0);
				}
			}
		}
		if(renderMode == RENDER_MODE_DUNGEON) {
			// Forward offsets: east (1,0), north (0,-1), west (-1,0), south (0,1). Reading the
			// neighbour unguarded requires a border around every cell the party can stand on.
			int xs=0, ys=0;//Delta-Offset für Lesen der Tiles
			if(dungViewDirection == Dungeon.VIEW_DIRECTION_EAST)//action je nach Blickrichtung
			{ xs = 1; ys = 0; }
			if(dungViewDirection == Dungeon.VIEW_DIRECTION_NORTH)
			{ xs = 0; ys = -1; }
			if(dungViewDirection == Dungeon.VIEW_DIRECTION_WEST)
			{ xs = -1; ys = 0; }
			if(dungViewDirection == Dungeon.VIEW_DIRECTION_SOUTH)
			{ xs = 0; ys = 1; }
			if(MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition+xs][yDungPosition+ys] != '*') {
				
				// Doors '1' to '4' never let the party through directly; they must be unlocked
				// first, which turns them into '.'.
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
					// A key is used up on every attempt; a failed roll means it broke.
					if(keys > 0){
						keys--;
						MainWindow.pnlText.updateGoods(gold, food, keys, torches);
						if(unlocked) {
							MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition+xs][yDungPosition+ys] = '.';
							MainWindow.pnlText.writeText(MainWindow.screenTexts.get("door_unlocked"), 0);
						} else {
							MainWindow.pnlText.writeText(MainWindow.screenTexts.get("key_broke"), 0);
						}
					} else {
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("door_locked"), 0);
					}				
				} else {			
					MainWindow.pnlText.clearTextArea();
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("go_on"));
					if(light <= 0)
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("its_dark"));
					writeDungeonViewDirection();
					// Any cell that is neither wall nor door can be entered going forward,
					// including ladders, chests and encounter cells.
					xDungPosition += xs; yDungPosition += ys;
					paintComponent(getGraphics());
				}
			} else {
				if(MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition+xs][yDungPosition+ys] == '*')
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("way_blocked"), 0);
				if(MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition+xs][yDungPosition+ys] == '4')
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("door_locked"), 0);
			}
		}
	}
	
	/**
	 * On the surface and in settlements this moves south. In a dungeon it backs up one cell
	 * opposite the view direction without turning, and only onto '.' cells, which is stricter than
	 * walking forward.
	 */
	public void scrollDown() {
		if(renderMode == RENDER_MODE_WILDERNESS) {
			// Eine Kachel nach unten
			if(yMapPosition+1 < MainWindow.surfaceMap.height) {
				char map_char = MainWindow.surfaceMap.map[xMapPosition][yMapPosition+1];
				
				if(onBoard == false) {
					if(getTileBetretbar(Tile.TYPE_SURFACE, map_char)) {
						yMapPosition++;
						paintComponent(getGraphics());
						writeMapName(0);//Callback zu TextPane
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("wander_s"), 1);
						testBetrettipp();
					} else if(xMapPosition == xShipPosition && yMapPosition+1 == yShipPosition) {
						// Boot betreten
						xMapPosition = xShipPosition;
						yMapPosition = yShipPosition;
						onBoard = true;
					}
				} else {
					if(getTileSchiffbar(Tile.TYPE_SURFACE, map_char)) {
						// Eigene Kachel: Auf dem Boot und Schiffbar
					   	yMapPosition++;
						yShipPosition++;
						shipRenderDirection = 2;
						paintComponent(getGraphics());
						writeMapName(0);//Callback zu TextPane
						MainWindow.pnlText.writeText(MainWindow.screenTexts.get("sail_s"), 1);
					}
					else if(getTileBetretbar(Tile.TYPE_SURFACE, map_char)) {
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
		if(renderMode == RENDER_MODE_SETTLEMENT) {
			// Wenn der Spieler am unteren Rand der Karte ist, verlässt der Spieler die Stadt
			if(ySettPosition+1 > MainWindow.settlements[aktSettlement].mapHeight-1) {
				leaveSettlement();
			} else {			
				// Zeichen auf der Karte auslesen:
				char map_char = MainWindow.settlements[aktSettlement].map[xSettPosition][ySettPosition+1];
				
				// Objekt auf dieser Position betretbar?
				if(getTileBetretbar(Tile.TYPE_TACTIC, map_char) == false) {		
					// Bewohner an der Position?
					for(int i=0; i<MainWindow.settlements[aktSettlement].citizens.size(); i++) {
						Citizen cit = MainWindow.settlements[aktSettlement].citizens.get(i);
						// Befindet sich der Bewohner mit der Schleife iterator auf einer angrenzenden Position?
						if ((cit.x == xSettPosition && cit.y == ySettPosition+1) || (cit.x == xSettPosition && cit.y == ySettPosition+2 && getTileDurchschaubar(Tile.TYPE_TACTIC, map_char))) {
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
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("go_s"), 0);
				}
			}
		}
		if(renderMode == RENDER_MODE_DUNGEON) {
			// Auszufuehrende Aktion je nach Blickrichtung
			int xs=0, ys=0;
			// The offsets are the forward ones reversed, e.g. facing east backs up to x-1.
			if(dungViewDirection == Dungeon.VIEW_DIRECTION_EAST)
			{ xs = -1; ys = 0; }
			if(dungViewDirection == Dungeon.VIEW_DIRECTION_NORTH)
			{ xs = 0; ys = 1; }
			if(dungViewDirection == Dungeon.VIEW_DIRECTION_WEST)
			{ xs = 1; ys = 0; }
			if(dungViewDirection == Dungeon.VIEW_DIRECTION_SOUTH)
			{ xs = 0; ys = -1; }
			if(MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition+xs][yDungPosition+ys] == '.'){
				MainWindow.pnlText.clearTextArea();
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("go_back"));
				if(light <= 0) MainWindow.pnlText.writeText(MainWindow.screenTexts.get("its_dark"));
				xDungPosition += xs;
				yDungPosition += ys;
				paintComponent(getGraphics());
				writeDungeonViewDirection();
			} else {			
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("way_blocked"), 0);
			}
		}
	}
	
	private void writeDungeonViewDirection() {
		if(dungViewDirection == Dungeon.VIEW_DIRECTION_EAST)
			MainWindow.pnlText.writeText(MainWindow.screenTexts.get("view_east"));
		if(dungViewDirection == Dungeon.VIEW_DIRECTION_NORTH)
			MainWindow.pnlText.writeText(MainWindow.screenTexts.get("view_north"));
		if(dungViewDirection == Dungeon.VIEW_DIRECTION_WEST)
			MainWindow.pnlText.writeText(MainWindow.screenTexts.get("view_west"));
		if(dungViewDirection == Dungeon.VIEW_DIRECTION_SOUTH)
			MainWindow.pnlText.writeText(MainWindow.screenTexts.get("view_south"));
	}
	
	/**
	 * Shows the Space hint on exactly the cells the Space handler in doKeyMoveNormal acts on.
	 */
	public void testBetrettipp() {
		char c = MainWindow.surfaceMap.map[xMapPosition][yMapPosition];
		// Drueck die Leertaste. ^_^
		if (c == 's' || c == 'b' || c == 'k' || c == 'S' || c == 'h')			
			MainWindow.pnlText.writeText(MainWindow.screenTexts.get("tip_space"),2);
	}
	
	/**
	 * Verlagert die Spielerposition auf die darueber liegende Karten Ebene
	 * Wenn er bereits in der obersten Ebene ist, wird der Dungeon verlassen
	 */
	public void climbLadder() {
		// Moves to the level above and stands next to that level's down ladder 'd'. Free cells are
		// tried east, west, south, north, and if none is free the party stays on the ladder. Above
		// the top level the dungeon is left.
		aktDungLevel--;
		if(aktDungLevel < 0) {
			leaveDungeon(); return;
		} else {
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
	
	/**
	 * Goes one level deeper when one exists and stands next to its up ladder 'u'. Starting from
	 * aktDungLevel -1 this enters level 0, which enterDungeon relies on. Returns whether a free
	 * neighbour was found; the level changes either way.
	 */
	public boolean descentLadder() {
		boolean goNext = false;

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
		// The surface position is still the entrance cell, so the party reappears on it; light is
		// kept.
		renderMode = RENDER_MODE_WILDERNESS;		
		// The exit spell leaves from any level; the next entry starts again from -1.
		aktDungLevel = -1;
		paintComponent(getGraphics());		
		startSoundPlayer(MainWindow.sndPlayerWanderer);
		System.gc();
	}
	
	/**
	 * Dungeon betreten und sicherstellen, dass der Spieler mit den Inventory
	 * Items den Dungeon auch betreten darf.
	 */
	private void enterDungeon(int x, int y) {
		// Entry needs an inventory item whose effect is EFFECT_ENTER_DUNGEON and whose param names
		// this dungeon, ignoring case. oldRenderMode is set to dungeon even when entry is refused.
		boolean entryAllowed = false;
		oldRenderMode = RENDER_MODE_DUNGEON;
		// Dungeon am aktuellen Mappoint suchen
		aktDungeon = -1;
		aktDungeon = getDungeonByPosition(x, y);
		if(aktDungeon == -1) {
			MainWindow.pnlText.clearTextArea();
			MainWindow.pnlText.writeText(MainWindow.screenTexts.get("dungeon_not_pass"));
			return;
		}
		
		//Durch alle Inventory Items iterieren
		for(int i=0; i<MainWindow.inventoryItems.size(); i++) {
			Item item = MainWindow.inventoryItems.get(i);
			if(item.effect.equalsIgnoreCase(Item.EFFECT_ENTER_DUNGEON) && item.param.equalsIgnoreCase(MainWindow.dungeons[aktDungeon].name)) {
				entryAllowed = true;
			}
		}
		
		if(!entryAllowed) {
		   	MainWindow.pnlText.clearTextArea();
			MainWindow.pnlText.writeText(MainWindow.screenTexts.get("no_dungeon_entry"));
			return;
		} else {
			if(aktDungeon != -1) {
				renderMode = RENDER_MODE_DUNGEON;
				// aktDungLevel is -1 here, so descentLadder starts the party on level 0 next to
				// its up ladder.
				descentLadder(); // Start the dungeon on the first level
				MainWindow.pnlText.clearTextArea();
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("enter_dungeon"), new String[]{MainWindow.dungeons[aktDungeon].name});
				if(light <= 0) MainWindow.pnlText.writeText(MainWindow.screenTexts.get("its_dark"));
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
		// Scans in [x][y] order and keeps the last match; when the character does not occur, (0,0)
		// is returned.
		int[] result = new int[2];
		char[][] locMap = MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map;
		for(int x=0; x<locMap.length; x++) {
			for(int y=0; y<locMap[0].length; y++) {
				if(locMap[x][y] == c) {
					result[0] = x;
					result[1] = y;
				}
			}
		}
		return result;
	}

	/**
	 * Images an die aktuelle Größe des Panels anpassen 
	 */
	public void resizeImages() {
		// Cells scale to panel size divided by zoom: 550×440 at zoom 11 gives 50×40 tiles. Types 7
		// and 20 cover the whole panel, and 21/22/23 take a half, quarter or eighth, at least 1
		// pixel. Any other type of 7 or more is left with no image.
		aktHeight = getHeight();
		aktWidth = getWidth();
		if(aktHeight==0 || aktWidth==0) return;
		scaleFacX = aktWidth/zoom;
		scaleFacY = aktHeight/zoom;
		if(scaleFacX==0) scaleFacX = 1;
		if(scaleFacY==0) scaleFacY = 1;
		
		for(int i=0; i<imgOrg.length; i++){
			img[i] = null;
			if(tiles[i].type < 7){
				img[i] = imgOrg[i].getScaledInstance(scaleFacX, scaleFacY, Image.SCALE_FAST);				
			}else {
				if(tiles[i].type== 7 || tiles[i].type == 20) img[i] = imgOrg[i].getScaledInstance(aktWidth, aktHeight, Image.SCALE_FAST);
				else if(tiles[i].type== 21) img[i] = imgOrg[i].getScaledInstance((aktWidth/2)==0?1:(aktWidth/2), (aktHeight/2)==0?1:(aktHeight/2), Image.SCALE_FAST);
				else if(tiles[i].type== 22) img[i] = imgOrg[i].getScaledInstance((aktWidth/4)==0?1:(aktWidth/4), (aktHeight/4)==0?1:(aktHeight/4), Image.SCALE_FAST);
				else if(tiles[i].type== 23) img[i] = imgOrg[i].getScaledInstance((aktWidth/8)==0?1:(aktWidth/8), (aktHeight/8)==0?1:(aktHeight/8), Image.SCALE_FAST);
			}
		}
	}
	
	
	/**
	 * Swing calls this, and so does the game code directly with getGraphics after each state
	 * change.
	 */
	public void paintComponent(Graphics g){		
		super.paintComponent(g);
		
		// The images are not rescaled here, and scaleFac is not clamped, so resizeImages must run
		// after a size change.
		scaleFacX = getWidth()/zoom;
		scaleFacY = getHeight()/zoom;
		
		// Exactly one painter runs per mode; a renderMode outside 0–3 paints only the cleared
		// background.
		if(renderMode == RENDER_MODE_WILDERNESS) paintWilderness(g);
		if(renderMode == RENDER_MODE_SETTLEMENT) paintSettlement(g);
		if(renderMode == RENDER_MODE_DUNGEON) paintDungeon(g);
		if(renderMode == RENDER_MODE_TACTICS) paintTactics(g);
	}
	
	/**
	 * Images so laden, dass sie geladen sind wenn wir zugreifen 
	 */
	public void loadImages(){		
		// Images load from the internet base URL plus "/" and the file name when
		// MainWindow.isInternetVersion is set, and otherwise from the classpath. The first scaled
		// copies use the initial factor of 1, or 128×128 for full-screen types, until resizeImages
		// runs. The MediaTracker waits only for the original images.
		Toolkit tk = Toolkit.getDefaultToolkit();
		img = new Image[tiles.length];
		imgOrg = new Image[tiles.length];
		
		for(int i=0; i<tiles.length; i++){
			String resLink = "/"+tiles[i].imgFileName;
			System.out.println(resLink);
			URL url = null;
			if(MainWindow.isInternetVersion){
				try {
					url = new URL(MainWindow.internetBase+resLink);
				} catch (MalformedURLException e) {e.printStackTrace();}
			}else
				url = getClass().getResource(resLink);
			imgOrg[i] = tk.getImage(url);
		}
		
		// warten bis images geladen
		MediaTracker mt = new MediaTracker(this);
		for(int i=0; i<imgOrg.length; i++) {
			mt.addImage(imgOrg[i], 0);
			if(tiles[i].type<7){
				img[i] = imgOrg[i].getScaledInstance(scaleFacX, scaleFacY, Image.SCALE_FAST);
			}else {
				img[i] = imgOrg[i].getScaledInstance(128, 128, Image.SCALE_FAST);
			}
		}
		try {mt.waitForAll();} catch (InterruptedException e) {e.printStackTrace();}
	}

	
	/**
	 * Cells outside the level read as '.', so the view past the map edge shows open floor.
	 */
	private char fillRenderMap(int x, int y){
		char[][] levelMap = MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map;
		char result = '.';
		try{result = levelMap[x][y];} catch (IndexOutOfBoundsException eio){}
		return result;
	}
	
	/**
	 * Pseudo-3D view ahead of the party. With no light it returns before drawing, leaving the
	 * cleared background. renderMap[depth][side] holds depth 0 (the party's row) to 3 (farthest),
	 * and side 0 left, 1 centre, 2 right. Facing east from (5,5), renderMap[2][0] is cell (7,4);
	 * facing south, left is +x.
	 */
	public void paintDungeon(Graphics g){
		
		if(light <= 0){
			return; // dunkel
		}
		
		setBackground(new Color(0.2f, 0.2f, 0.2f));		
		
		char[][] renderMap = new char[4][3];
		
		int x = xDungPosition;
		int y = yDungPosition;
		
		// Spielfigur soll mittig unten im Fenster sein
		// Länge € [0, 3] Tiefe
		// Breite € [0, 2] Breite
		if(dungViewDirection == Dungeon.VIEW_DIRECTION_EAST){
			renderMap[0][0] = fillRenderMap(x, y-1);
			renderMap[0][1] = fillRenderMap(x, y);
			renderMap[0][2] = fillRenderMap(x, y+1);
			renderMap[1][0] = fillRenderMap(x+1, y-1);
			renderMap[1][1] = fillRenderMap(x+1, y);
			renderMap[1][2] = fillRenderMap(x+1, y+1);
			renderMap[2][0] = fillRenderMap(x+2, y-1);
			renderMap[2][1] = fillRenderMap(x+2, y);
			renderMap[2][2] = fillRenderMap(x+2, y+1);
			renderMap[3][0] = fillRenderMap(x+3, y-1);
			renderMap[3][1] = fillRenderMap(x+3, y);
			renderMap[3][2] = fillRenderMap(x+3, y+1);
		}
		if(dungViewDirection == Dungeon.VIEW_DIRECTION_SOUTH){
			renderMap[0][0] = fillRenderMap(x+1, y);
			renderMap[0][1] = fillRenderMap(x, y);
			renderMap[0][2] = fillRenderMap(x-1, y);
			renderMap[1][0] = fillRenderMap(x+1, y+1);
			renderMap[1][1] = fillRenderMap(x, y+1);
			renderMap[1][2] = fillRenderMap(x-1, y+1);
			renderMap[2][0] = fillRenderMap(x+1, y+2);
			renderMap[2][1] = fillRenderMap(x, y+2);
			renderMap[2][2] = fillRenderMap(x-1, y+2);
			renderMap[3][0] = fillRenderMap(x+1, y+3);
			renderMap[3][1] = fillRenderMap(x, y+3);
			renderMap[3][2] = fillRenderMap(x-1, y+3);
		}
		if(dungViewDirection == Dungeon.VIEW_DIRECTION_WEST){
			renderMap[0][0] = fillRenderMap(x, y+1);
			renderMap[0][1] = fillRenderMap(x, y);
			renderMap[0][2] = fillRenderMap(x, y-1);
			renderMap[1][0] = fillRenderMap(x-1, y+1);
			renderMap[1][1] = fillRenderMap(x-1, y);
			renderMap[1][2] = fillRenderMap(x-1, y-1);
			renderMap[2][0] = fillRenderMap(x-2, y+1);
			renderMap[2][1] = fillRenderMap(x-2, y);
			renderMap[2][2] = fillRenderMap(x-2, y-1);
			renderMap[3][0] = fillRenderMap(x-3, y+1);
			renderMap[3][1] = fillRenderMap(x-3, y);
			renderMap[3][2] = fillRenderMap(x-3, y-1);
		}
		if(dungViewDirection == Dungeon.VIEW_DIRECTION_NORTH){
			renderMap[0][0] = fillRenderMap(x-1, y);
			renderMap[0][1] = fillRenderMap(x, y);
			renderMap[0][2] = fillRenderMap(x+1, y);
			renderMap[1][0] = fillRenderMap(x-1, y-1);
			renderMap[1][1] = fillRenderMap(x, y-1);
			renderMap[1][2] = fillRenderMap(x+1, y-1);
			renderMap[2][0] = fillRenderMap(x-1, y-2);
			renderMap[2][1] = fillRenderMap(x, y-2);
			renderMap[2][2] = fillRenderMap(x+1, y-2);
			renderMap[3][0] = fillRenderMap(x-1, y-3);
			renderMap[3][1] = fillRenderMap(x, y-3);
			renderMap[3][2] = fillRenderMap(x+1, y-3);
		}
		
		// Occlusion: a wall straight ahead at depth 1 hides depths 2 and 3, and one at depth 2
		// hides depth 3, by blanking those cells to '.'.
		if(renderMap[1][1] == '*'){
			renderMap[2][0] = '.';
			renderMap[2][1] = '.';
			renderMap[2][2] = '.';
			renderMap[3][0] = '.';
			renderMap[3][1] = '.';
			renderMap[3][2] = '.';
		}
		
		if(renderMap[2][1] == '*'){
			renderMap[3][0] = '.';
			renderMap[3][1] = '.';
			renderMap[3][2] = '.';
		}
		
		
		// Depths are drawn far to near, so nearer walls cover farther ones. Wall and door images
		// fill the whole panel, while centre objects shrink with depth: at depth 3 they sit at
		// 0.4375 of the panel size, 224 px on a 512 px panel.
		if(renderMap[3][0] == '*'){
			drawTile(g, "TILE_DNG_L_4", 0, 0);
		}
		if(renderMap[3][0] == '1' || renderMap[3][0] == '2' || renderMap[3][0] == '3' || renderMap[3][0] == '4'){
			drawTile(g, "TILE_DNGDOOR_L_4", 0, 0);	
		}
		if(renderMap[3][2] == '*'){
			drawTile(g, "TILE_DNG_R_4", 0, 0);
		}
		if(renderMap[3][2] == '1' || renderMap[3][2] == '2' || renderMap[3][2] == '3' || renderMap[3][2] == '4'){
			drawTile(g, "TILE_DNGDOOR_R_4", 0, 0);
		}
		if(renderMap[3][1] == '*'){
			drawTile(g, "TILE_DNG_M_4", 0, 0);
		}
		if(renderMap[3][1] == '1' || renderMap[3][1] == '2' || renderMap[3][1] == '3' || renderMap[3][1] == '4'){
			drawTile(g, "TILE_DNGDOOR_M_4", 0, 0);
		}
		if(renderMap[3][1] == 'u') drawTile(g, "LEITER_OBEN4", 0.4375f, 0.4375f);
		if(renderMap[3][1] == 'd') drawTile(g, "LEITER_UNTEN4", 0.4375f, 0.4375f);
		if(renderMap[3][1] == 'A' || renderMap[3][1] == 'B' || renderMap[3][1] == 'C' ||renderMap[3][1] == 'D'){
			drawTile(g, "KISTE4", 0.4375f, 0.4375f);
		}
		if(renderMap[3][1] == 'h' || renderMap[3][1] == 'c' || renderMap[3][1] == 'p' ||renderMap[3][1] == 'm'){
			drawTile(g, "FOUNTAIN4", 0.4375f, 0.4375f);
		}
		
		if(renderMap[3][1] == 'a'){
			drawTile(g, "ALTAR4", 0.4375f, 0.4375f);
		}
		
		
		
		if(renderMap[2][0] == '*'){
			drawTile(g, "TILE_DNG_L_3", 0, 0);
		}
		if(renderMap[2][0] == '1' || renderMap[2][0] == '2' || renderMap[2][0] == '3' || renderMap[2][0] == '4'){
			drawTile(g, "TILE_DNGDOOR_L_3", 0, 0);
		}
		if(renderMap[2][2] == '*'){
			drawTile(g, "TILE_DNG_R_3", 0, 0);
		}
		if(renderMap[2][2] == '1' || renderMap[2][2] == '2' || renderMap[2][2] == '3' || renderMap[2][2] == '4'){
			drawTile(g, "TILE_DNGDOOR_R_3", 0, 0);
		}
		if(renderMap[2][1] == '*'){
			drawTile(g, "TILE_DNG_M_3", 0, 0);
		}
		if(renderMap[2][1] == '1' || renderMap[2][1] == '2' || renderMap[2][1] == '3' || renderMap[2][1] == '4'){
			drawTile(g, "TILE_DNGDOOR_M_3", 0, 0);
		}
		if(renderMap[2][1] == 'u') drawTile(g, "LEITER_OBEN3", 0.375f, 0.375f);
		if(renderMap[2][1] == 'd') drawTile(g, "LEITER_UNTEN3", 0.375f, 0.375f);
		if(renderMap[2][1] == 'A' || renderMap[2][1] == 'B' || renderMap[2][1] == 'C' ||renderMap[2][1] == 'D'){
			drawTile(g, "KISTE3", 0.375f, 0.375f);
		}
		if(renderMap[2][1] == 'h' || renderMap[2][1] == 'c' || renderMap[2][1] == 'p' ||renderMap[2][1] == 'm'){
			drawTile(g, "FOUNTAIN3", 0.375f, 0.375f);
		}
		if(renderMap[2][1] == 'a'){
			drawTile(g, "ALTAR3", 0.375f, 0.375f);
		}
		
		if(renderMap[1][0] == '*'){
			drawTile(g, "TILE_DNG_L_2", 0, 0);
		}
		if(renderMap[1][0] == '1' || renderMap[1][0] == '2' || renderMap[1][0] == '3' || renderMap[1][0] == '4'){
			drawTile(g, "TILE_DNGDOOR_L_2", 0, 0);
		}
		if(renderMap[1][2] == '*'){
			drawTile(g, "TILE_DNG_R_2", 0, 0);
		}
		if(renderMap[1][2] == '1' || renderMap[1][2] == '2' || renderMap[1][2] == '3' || renderMap[1][2] == '4'){
			drawTile(g, "TILE_DNGDOOR_R_2", 0, 0);
		}
		if(renderMap[1][1] == '*'){
			drawTile(g, "TILE_DNG_M_2", 0, 0);
		}
		if(renderMap[1][1] == '1' || renderMap[1][1] == '2' || renderMap[1][1] == '3' || renderMap[1][1] == '4'){
			drawTile(g, "TILE_DNGDOOR_M_2", 0, 0);
		}
		if(renderMap[1][1] == 'u') drawTile(g, "LEITER_OBEN2", 0.25f, 0.25f);
		if(renderMap[1][1] == 'd') drawTile(g, "LEITER_UNTEN2", 0.25f, 0.25f);
		if(renderMap[1][1] == 'A' || renderMap[1][1] == 'B' || renderMap[1][1] == 'C' ||renderMap[1][1] == 'D'){
			drawTile(g, "KISTE2", 0.25f, 0.25f);
		}
		if(renderMap[1][1] == 'h' || renderMap[1][1] == 'c' || renderMap[1][1] == 'p' ||renderMap[1][1] == 'm'){
			drawTile(g, "FOUNTAIN2", 0.25f, 0.25f);
		}
		if(renderMap[1][1] == 'a'){
			drawTile(g, "ALTAR2", 0.25f, 0.25f);
		}
		
		if(renderMap[0][0] == '*'){
			drawTile(g, "TILE_DNG_L_1", 0, 0);
		}
		if(renderMap[0][0] == '1' || renderMap[0][0] == '2' || renderMap[0][0] == '3' || renderMap[0][0] == '4'){
			drawTile(g, "TILE_DNGDOOR_L_1", 0, 0);
		}
		if(renderMap[0][2] == '*'){
			drawTile(g, "TILE_DNG_R_1", 0, 0);
		}
		if(renderMap[0][2] == '1' || renderMap[0][2] == '2' || renderMap[0][2] == '3' || renderMap[0][2] == '4'){
			drawTile(g, "TILE_DNGDOOR_R_1", 0, 0);
		}
		// Depth 0's centre is the party's own cell, so only objects are drawn there, never walls
		// or doors.
		if(renderMap[0][1] == 'u') drawTile(g, "LEITER_OBEN1", 0, 0);
		if(renderMap[0][1] == 'd') drawTile(g, "LEITER_UNTEN1", 0, 0);
		if(renderMap[0][1] == 'A' || renderMap[0][1] == 'B' || renderMap[0][1] == 'C' ||renderMap[0][1] == 'D'){
			drawTile(g, "KISTE1", 0, 0);
		}
		if(renderMap[0][1] == 'h' || renderMap[0][1] == 'c' || renderMap[0][1] == 'p' ||renderMap[0][1] == 'm'){
			drawTile(g, "FOUNTAIN1", 0, 0);
		}
		if(renderMap[0][1] == 'a') drawTile(g, "ALTAR1", 0, 0);
	}
	
	
	/**
	 * A zoom×zoom window centred on the party. With zoom 11, screen cell (0,0) shows map cell
	 * (xSettPosition-5, ySettPosition-5), and cells off the map show the settlement's margintile.
	 * Citizens are drawn by the same offset whether or not they fall inside the window, and the
	 * player goes last in the centre.
	 */
	public void paintSettlement(Graphics g){
		
		setBackground(new Color(0f, 0f, 0f));
		
		for(int y=0; y<zoom; y++){
			for(int x=0; x<zoom; x++){
				try{
					int absPosX = x+xSettPosition-(zoom/2);
					int absPosY = y+ySettPosition-(zoom/2);
					drawTile(g, Tile.TYPE_TACTIC, MainWindow.settlements[aktSettlement].map[absPosX][absPosY], x, y);
				}catch(IndexOutOfBoundsException ei){
					drawTile(g, Tile.TYPE_TACTIC, MainWindow.settlements[aktSettlement].margintile, x, y);
				}
			}
		}
		
		for(int i=0; i<MainWindow.settlements[aktSettlement].citizens.size(); i++){
			Citizen cit = MainWindow.settlements[aktSettlement].citizens.get(i);
			drawTile(g, cit.tileName, (cit.x-xSettPosition+(zoom/2)), (cit.y-ySettPosition+(zoom/2)));
		}
		
		drawTile(g, "TILE_ADELIGER", (zoom/2), (zoom/2));
	}
	
	/**
	 * Draws terrain, the four living characters, the cursor on the selected one, all 12 monster
	 * slots and then any hit markers, so markers sit on top.
	 */
	public void paintTactics(Graphics g){
		setBackground(new Color(0f, 0f, 0f));
		
		TacticScreen tScreen = null;
		if(oldRenderMode==RENDER_MODE_DUNGEON)
			tScreen = MainWindow.dungeons[aktDungeon].levels[aktDungLevel].tacticscreens[aktTacticScreen];
		else
			tScreen = MainWindow.tacticScreens[aktTacticScreen];

		for(int y=0; y<tScreen.mapHeight; y++){
			for(int x=0; x<tScreen.mapWidth; x++){
				try{
					drawTile(g, Tile.TYPE_TACTIC, tScreen.map[x][y], x, y);
				}catch(IndexOutOfBoundsException ei){}
			}
		}
		
		// Spielcharaktere zeichnen
		for(int i=0; i<4; i++)
			if(MainWindow.characters[i].aktHp>0)
				drawTile(g, MainWindow.professions[MainWindow.characters[i].profession].renderTile, MainWindow.characters[i].xTactic, MainWindow.characters[i].yTactic);
				
		drawTile(g, "TILE_CURSOR", MainWindow.characters[selectedCharacter].xTactic, MainWindow.characters[selectedCharacter].yTactic);
		
		// Gegner zeichnen
		for(int i=0; i<12; i++)
			if(MainWindow.tacticMonsters[i]!=null)
				drawTile(g, MainWindow.tacticMonsters[i].type.tile, MainWindow.tacticMonsters[i].x, MainWindow.tacticMonsters[i].y);
			
		if(renderHit)
				drawTile(g, "TILE_HIT", xHit, yHit);
		
		if(renderEnemyHit)
			drawTile(g, "TILE_HIT", xEnemyHit, yEnemyHit);
			
	}

	/*
	 * Methode zum Zeichnen des OverWorlds (Hauptspiel)
	 */
	public void paintWilderness (Graphics g){
		// Line of sight. The 3×3 block around the party is always drawn. Rays then run up to 6
		// cells north, south, east and west along three parallel lanes, continuing while the cell
		// just drawn can be seen through. The first blocking cell is drawn itself, but nothing
		// beyond it. The four diagonal blocks below reveal fixed cell patterns behind see-through
		// corners. Cells never drawn stay black.
		setBackground(new Color(0f,  0f,  0f));
		int sight = 6;
		//draw middle....
		for (int x=-1;x<2;x++)
			for (int y=-1;y<2;y++)
				drawTileWilderness (g,Tile.TYPE_SURFACE, x+zoom/2, y+zoom/2);
		
		//draw norden....
		for (int x=-1;x<2;x++){
			// Trace north: if (x,-1) is clear and (x,-2) is a wall, the loop draws -2, reads the
			// wall and stops, so -3 stays hidden.
			int y=-1;
			char mapTile = getSurfaceMapTile(xMapPosition+x, yMapPosition+y);
			while (y>-sight && getTileDurchschaubar(Tile.TYPE_SURFACE, mapTile))
			{
				y--;
				drawTileWilderness (g,Tile.TYPE_SURFACE, x+zoom/2, y+zoom/2);
				mapTile = getSurfaceMapTile(xMapPosition+x, yMapPosition+y);
			}
		}
		//draw suden....
		for (int x=-1;x<2;x++){
			int y=1;
			char mapTile = getSurfaceMapTile(xMapPosition+x, yMapPosition+y);
			while (y<sight && getTileDurchschaubar(Tile.TYPE_SURFACE, mapTile))
			{
				y++;
				drawTileWilderness (g,Tile.TYPE_SURFACE, x+zoom/2, y+zoom/2);
				mapTile = getSurfaceMapTile(xMapPosition+x, yMapPosition+y);
			}
		}
		//draw Osten....
		for (int y=-1;y<2;y++){
			int x=1;
			char mapTile = getSurfaceMapTile(xMapPosition+x, yMapPosition+y);
			while (x<sight && getTileDurchschaubar(Tile.TYPE_SURFACE, mapTile))
			{
				x++;
				drawTileWilderness (g,Tile.TYPE_SURFACE, x+zoom/2, y+zoom/2);
				mapTile = getSurfaceMapTile(xMapPosition+x, yMapPosition+y);
			}
		}
		//draw Westen....
		for (int y=-1;y<2;y++){
			int x=-1;
			char mapTile = getSurfaceMapTile(xMapPosition+x, yMapPosition+y);
			while (x>-sight && getTileDurchschaubar(Tile.TYPE_SURFACE, mapTile))
			{
				x--;
				drawTileWilderness (g,Tile.TYPE_SURFACE, x+zoom/2, y+zoom/2);
				mapTile = getSurfaceMapTile(xMapPosition+x, yMapPosition+y);
			}
		}
		//draw Nordwesten
		if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-1, yMapPosition-1))){
			drawTileWilderness (g,Tile.TYPE_SURFACE, -2+zoom/2, -2+zoom/2);
			if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-2, yMapPosition-1))){
				drawTileWilderness (g,Tile.TYPE_SURFACE, -3+zoom/2, -2+zoom/2);
				if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-3, yMapPosition-1))){
					drawTileWilderness (g,Tile.TYPE_SURFACE, -4+zoom/2, -2+zoom/2);
					if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-4, yMapPosition-2))){
						drawTileWilderness (g,Tile.TYPE_SURFACE, -5+zoom/2, -3+zoom/2);
					}
					if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-4, yMapPosition-1))){
						drawTileWilderness (g,Tile.TYPE_SURFACE, -5+zoom/2, -2+zoom/2);
						if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-5, yMapPosition-1))){
							drawTileWilderness (g,Tile.TYPE_SURFACE, -6+zoom/2, -2+zoom/2);
						}
					}
				}
			}
			if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-2, yMapPosition-2))){
				drawTileWilderness (g,Tile.TYPE_SURFACE, -3+zoom/2, -3+zoom/2);
				drawTileWilderness (g,Tile.TYPE_SURFACE, -2+zoom/2, -3+zoom/2);
				drawTileWilderness (g,Tile.TYPE_SURFACE, -3+zoom/2, -2+zoom/2);
				
				if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-3, yMapPosition-3))){
					drawTileWilderness (g,Tile.TYPE_SURFACE, -3+zoom/2, -4+zoom/2);
					drawTileWilderness (g,Tile.TYPE_SURFACE, -4+zoom/2, -3+zoom/2);
					drawTileWilderness (g,Tile.TYPE_SURFACE, -4+zoom/2, -4+zoom/2);
					
					if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-4, yMapPosition-4))){
						drawTileWilderness (g,Tile.TYPE_SURFACE, -5+zoom/2, -4+zoom/2);
						drawTileWilderness (g,Tile.TYPE_SURFACE, -4+zoom/2, -5+zoom/2);
						drawTileWilderness (g,Tile.TYPE_SURFACE, -5+zoom/2, -5+zoom/2);
					}
				}
			}
			if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-1, yMapPosition-2))){
				if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-1, yMapPosition-3))){
					drawTileWilderness (g,Tile.TYPE_SURFACE, -2+zoom/2, -4+zoom/2);
					if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-2, yMapPosition-4))){
						drawTileWilderness (g,Tile.TYPE_SURFACE, -2+zoom/2, -5+zoom/2);
						if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-2, yMapPosition-5))){
							drawTileWilderness (g,Tile.TYPE_SURFACE, -2+zoom/2, -6+zoom/2);
							drawTileWilderness (g,Tile.TYPE_SURFACE, -3+zoom/2, -5+zoom/2);
						}
					}
				}
			}
		}
		//draw Nordoosten
		if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+1, yMapPosition-1))){
			drawTileWilderness (g,Tile.TYPE_SURFACE, 2+zoom/2, -2+zoom/2);
			if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+2, yMapPosition-1))){
				drawTileWilderness (g,Tile.TYPE_SURFACE, 3+zoom/2, -2+zoom/2);
				if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+3, yMapPosition-1))){
					drawTileWilderness (g,Tile.TYPE_SURFACE, 4+zoom/2, -2+zoom/2);
					if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+4, yMapPosition-2))){
						drawTileWilderness (g,Tile.TYPE_SURFACE, 5+zoom/2, -3+zoom/2);
					}
					if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+4, yMapPosition-1))){
						drawTileWilderness (g,Tile.TYPE_SURFACE, 5+zoom/2, -2+zoom/2);
						if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+5, yMapPosition-1))){
							drawTileWilderness (g,Tile.TYPE_SURFACE, 6+zoom/2, -2+zoom/2);
						}
					}
				}
			}
			if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+2, yMapPosition-2))){
				drawTileWilderness (g,Tile.TYPE_SURFACE, 3+zoom/2, -3+zoom/2);
				drawTileWilderness (g,Tile.TYPE_SURFACE, 2+zoom/2, -3+zoom/2);
				drawTileWilderness (g,Tile.TYPE_SURFACE, 3+zoom/2, -2+zoom/2);
				
				if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+3, yMapPosition-3))){
					drawTileWilderness (g,Tile.TYPE_SURFACE, 3+zoom/2, -4+zoom/2);
					drawTileWilderness (g,Tile.TYPE_SURFACE, 4+zoom/2, -3+zoom/2);
					drawTileWilderness (g,Tile.TYPE_SURFACE, 4+zoom/2, -4+zoom/2);
					
					if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+4, yMapPosition-4))){
						drawTileWilderness (g,Tile.TYPE_SURFACE, 5+zoom/2, -4+zoom/2);
						drawTileWilderness (g,Tile.TYPE_SURFACE, 4+zoom/2, -5+zoom/2);
						drawTileWilderness (g,Tile.TYPE_SURFACE, 5+zoom/2, -5+zoom/2);
					}
				}
			}
			if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+1, yMapPosition-2))){
				if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+1, yMapPosition-3))){
					drawTileWilderness (g,Tile.TYPE_SURFACE, 2+zoom/2, -4+zoom/2);
					if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+2, yMapPosition-4))){
						drawTileWilderness (g,Tile.TYPE_SURFACE, 2+zoom/2, -5+zoom/2);
						if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+2, yMapPosition-5))){
							drawTileWilderness (g,Tile.TYPE_SURFACE, 2+zoom/2, -6+zoom/2);
							drawTileWilderness (g,Tile.TYPE_SURFACE, 3+zoom/2, -5+zoom/2);
						}
					}
				}
			}
		}
		
		//draw Suedosten
		if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+1, yMapPosition+1))){
			drawTileWilderness (g,Tile.TYPE_SURFACE, 2+zoom/2, 2+zoom/2);
			if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+2, yMapPosition+1))){
				drawTileWilderness (g,Tile.TYPE_SURFACE, 3+zoom/2, 2+zoom/2);
				if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+3, yMapPosition+1))){
					drawTileWilderness (g,Tile.TYPE_SURFACE, 4+zoom/2, 2+zoom/2);
					if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+4, yMapPosition+2))){
						drawTileWilderness (g,Tile.TYPE_SURFACE, 5+zoom/2, 3+zoom/2);
					}
					if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+4, yMapPosition+1))){
						drawTileWilderness (g,Tile.TYPE_SURFACE, 5+zoom/2, 2+zoom/2);
						if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+5, yMapPosition+1))){
							drawTileWilderness (g,Tile.TYPE_SURFACE, 6+zoom/2, 2+zoom/2);
						}
					}
				}
			}
			if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+2, yMapPosition+2))){
				drawTileWilderness (g,Tile.TYPE_SURFACE, 3+zoom/2, 3+zoom/2);
				drawTileWilderness (g,Tile.TYPE_SURFACE, 2+zoom/2, 3+zoom/2);
				drawTileWilderness (g,Tile.TYPE_SURFACE, 3+zoom/2, 2+zoom/2);
				
				if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+3, yMapPosition+3))){
					drawTileWilderness (g,Tile.TYPE_SURFACE, 3+zoom/2, 4+zoom/2);
					drawTileWilderness (g,Tile.TYPE_SURFACE, 4+zoom/2, 3+zoom/2);
					drawTileWilderness (g,Tile.TYPE_SURFACE, 4+zoom/2, 4+zoom/2);
					
					if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+4, yMapPosition+4))){
						drawTileWilderness (g,Tile.TYPE_SURFACE, 5+zoom/2, 4+zoom/2);
						drawTileWilderness (g,Tile.TYPE_SURFACE, 4+zoom/2, 5+zoom/2);
						drawTileWilderness (g,Tile.TYPE_SURFACE, 5+zoom/2, 5+zoom/2);
					}
				}
			}
			if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+1, yMapPosition+2))){
				if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+1, yMapPosition+3))){
					drawTileWilderness (g,Tile.TYPE_SURFACE, 2+zoom/2, 4+zoom/2);
					if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+2, yMapPosition+4))){
						drawTileWilderness (g,Tile.TYPE_SURFACE, 2+zoom/2, 5+zoom/2);
						if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition+2, yMapPosition+5))){
							drawTileWilderness (g,Tile.TYPE_SURFACE, 2+zoom/2, 6+zoom/2);
							drawTileWilderness (g,Tile.TYPE_SURFACE, 3+zoom/2, 5+zoom/2);
						}
					}
				}
			}
		}
		
		//draw Suedwesten
		if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-1, yMapPosition+1))){
			drawTileWilderness (g,Tile.TYPE_SURFACE, -2+zoom/2, 2+zoom/2);
			if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-2, yMapPosition+1))){
				drawTileWilderness (g,Tile.TYPE_SURFACE, -3+zoom/2, 2+zoom/2);
				if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-3, yMapPosition+1))){
					drawTileWilderness (g,Tile.TYPE_SURFACE, -4+zoom/2, 2+zoom/2);
					if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-4, yMapPosition+2))){
						drawTileWilderness (g,Tile.TYPE_SURFACE, -5+zoom/2, 3+zoom/2);
					}
					if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-4, yMapPosition+1))){
						drawTileWilderness (g,Tile.TYPE_SURFACE, -5+zoom/2, 2+zoom/2);
						if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-5, yMapPosition+1))){
							drawTileWilderness (g,Tile.TYPE_SURFACE, -6+zoom/2, 2+zoom/2);
						}
					}
				}
			}
			if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-2, yMapPosition+2))){
				drawTileWilderness (g,Tile.TYPE_SURFACE, -3+zoom/2, 3+zoom/2);
				drawTileWilderness (g,Tile.TYPE_SURFACE, -2+zoom/2, 3+zoom/2);
				drawTileWilderness (g,Tile.TYPE_SURFACE, -3+zoom/2, 2+zoom/2);
				
				if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-3, yMapPosition+3))){
					drawTileWilderness (g,Tile.TYPE_SURFACE, -3+zoom/2, 4+zoom/2);
					drawTileWilderness (g,Tile.TYPE_SURFACE, -4+zoom/2, 3+zoom/2);
					drawTileWilderness (g,Tile.TYPE_SURFACE, -4+zoom/2, 4+zoom/2);
					
					if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-4, yMapPosition+4))){
						drawTileWilderness (g,Tile.TYPE_SURFACE, -5+zoom/2, 4+zoom/2);
						drawTileWilderness (g,Tile.TYPE_SURFACE, -4+zoom/2, 5+zoom/2);
						drawTileWilderness (g,Tile.TYPE_SURFACE, -5+zoom/2, 5+zoom/2);
					}
				}
			}
			if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-1, yMapPosition+2))){
				if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-1, yMapPosition+3))){
					drawTileWilderness (g,Tile.TYPE_SURFACE, -2+zoom/2, 4+zoom/2);
					if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-2, yMapPosition+4))){
						drawTileWilderness (g,Tile.TYPE_SURFACE, -2+zoom/2, 5+zoom/2);
						if (getTileDurchschaubar(Tile.TYPE_SURFACE, getSurfaceMapTile(xMapPosition-2, yMapPosition+5))){
							drawTileWilderness (g,Tile.TYPE_SURFACE, -2+zoom/2, 6+zoom/2);
							drawTileWilderness (g,Tile.TYPE_SURFACE, -3+zoom/2, 5+zoom/2);
						}
					}
				}
			}
		}
		// On board, the ship drawn by drawTileWilderness stands for the party, so the figure is
		// left out.
		if (!onBoard){
			drawTile (g, "TILE_ADELIGER", zoom/2, zoom/2);
		}
	}
	
	/*
	 * Reservierte MAp-INT ausgeben, wenn xIdx < 0 oder > width oder yIdx < 0 oder > height
	 */
	private char getSurfaceMapTile(int x, int y) {
		// Wraps coordinates by one map size, so x = -1 reads column width-1 and x = width+2 reads
		// column 2. Anything further out lands in the catch and returns '~'.
		char result = '~';
		try{
			if (x>=MainWindow.surfaceMap.width)
				x -= MainWindow.surfaceMap.width;
			if (x<0)
				x += MainWindow.surfaceMap.width;
			if (y>=MainWindow.surfaceMap.height)
				y -= MainWindow.surfaceMap.height;
			if (y<0)
				y += MainWindow.surfaceMap.height;
			result = MainWindow.surfaceMap.map[x][y];
		} catch (IndexOutOfBoundsException e){
			result = '~';
		}
		return result;
	}

	/*
	 * zeichnet OverWorldMap-Bereich ausgehend von der xScreenPos, yScreenPos
	 */
	private void drawTileWilderness(Graphics g, int type, int xScreenPos, int yScreenPos){
		
		//Zeichnet das Terrain
		drawTile(g, Tile.TYPE_SURFACE,
				 getSurfaceMapTile(xScreenPos + xMapPosition - (zoom/2), yScreenPos + yMapPosition - (zoom/2)),
				 xScreenPos, yScreenPos);
		
		/*
		 * Zeichnet das Schiff, sofern an diesem Punkt; wie das Terrain über den Kartenrand hinweg
		 */
		int width = MainWindow.surfaceMap.width;
		int height = MainWindow.surfaceMap.height;
		// floorMod makes the ship appear across the wrapped edge too. With width 64, the party at
		// x 63 and the ship at x 0, the column just right of centre gives 0-63-1 = -64, and
		// floorMod(-64, 64) is 0.
		if (Math.floorMod(xShipPosition - xMapPosition - (xScreenPos - (zoom/2)), width) == 0 &&
			Math.floorMod(yShipPosition - yMapPosition - (yScreenPos - (zoom/2)), height) == 0)
		{
			String tileStr = "TILE_SCHIFF_O";
			if (shipRenderDirection == 1)
				tileStr = "TILE_SCHIFF_R";
			if (shipRenderDirection == 2)
				tileStr = "TILE_SCHIFF_U";
			if (shipRenderDirection == 3)
				tileStr = "TILE_SCHIFF_L";
			
			drawTile (g, tileStr, xScreenPos, yScreenPos);
		}
		
		//Zeichnet Monster, wenn an diesem Punkt ein Feind steht
		for (int i=0;i<MainWindow.surfaceMonsters.length;i++){
			// Monsters are drawn after the ship, so a monster on the ship's cell covers it.
			Monster surfMonst = MainWindow.surfaceMonsters[i];
			if (surfMonst != null){
				if (Math.floorMod((surfMonst.x-xMapPosition) - (xScreenPos - (zoom/2)), width) == 0 && Math.floorMod((surfMonst.y-yMapPosition) - (yScreenPos - (zoom/2)), height) == 0){
					drawTile(g, surfMonst.type.tile, xScreenPos, yScreenPos);
				}
			}
		}
	}

	/*
	 * Ermittelt aus der dbTile-Table, ob dieses Tile betretbar ist oder nicht
	 */
	private boolean getTileBetretbar(int tile_type, char map_char){
		// The first tile with the same character and type decides, and any casing of "true" counts
		// as yes. A character missing from the tile set is not walkable; the navigable and
		// see-through lookups below share this rule.
		boolean result = false;
		for (int i=0;i<tiles.length;i++){
			if (tiles[i].map_char == map_char
				&& tiles[i].type == tile_type){
				result = (tiles[i].betretbar.compareToIgnoreCase("true") == 0);
				break;
			}
		}
		return result;
	}
	
	/*
	 * Ermittelt aus der dbTile-Table, ob man auf dem Feld sich mit einem Schiff befinden darf oder nicht
	 */
	private boolean getTileSchiffbar(int tile_type, char map_char){
		boolean result = false;
		for (int i=0;i<tiles.length;i++){
			if (tiles[i].map_char == map_char
				&& tiles[i].type == tile_type){
				result = (tiles[i].schiffbar.compareToIgnoreCase("true") == 0);
				break;
			}
		}
		return result;
	}

	/*
	 * Ermittelt aus der dbTile-Table, ob dieses Tile durchschaubar ist oder nicht
	 */
	private boolean getTileDurchschaubar(int tile_type, char map_char){
		boolean result = false;
		for (int i=0;i<tiles.length;i++){
			if (tiles[i].map_char == map_char
				&& tiles[i].type == tile_type){
				result = (tiles[i].durchschaubar.compareToIgnoreCase("true") == 0);
				break;
			}
		}
		return result;
	}

	/*
	 * zeichnet ein Tile, ausgehend von der x*scaleFac, y*scaleFac
	 */
	private void drawTile (Graphics g, int tile_type, char map_char, int x, int y){
		// Linear search per drawn cell; a character without a matching tile draws nothing.
		int tileNr = -1;
		for (int i=0;i<tiles.length;i++){
			if (tiles[i].map_char == map_char
				&& tiles[i].type == tile_type){
				tileNr = i;
				break;
			}
		}
		if (tileNr != -1)
			g.drawImage(img[tileNr], x*scaleFacX, y*scaleFacY, this);
	}
	
	/*
	 * zeichnet ein Tile, ausgehend von der x*scaleFac, y*scaleFac
	 */
	private void drawTile (Graphics g, String tileName, int x, int y){
		// Grid tiles (type below 7) go to their cell; full-screen types ignore x and y and are
		// drawn at the origin.
		int tileNr = -1;
		for (int i=0;i<tiles.length;i++){
			if (tiles[i].name.compareTo(tileName) == 0){
				tileNr = i;
				break;
			}
		}
		if (tileNr != -1){
			if (tiles[tileNr].type < 7)
				g.drawImage(img[tileNr], x*scaleFacX, y*scaleFacY, this);
		else
			g.drawImage(img[tileNr],
						0, 0,
						this);
		}
	}
	/**
	 * Positions are fractions of aktWidth/aktHeight, which only resizeImages sets.
	 */
	private void drawTile (Graphics g, String tileName, float x, float y){
		int tileNr = -1;
		for (int i=0;i<tiles.length;i++){
			if (tiles[i].name.compareTo(tileName) == 0){
				tileNr = i;
				break;
			}
		}
		if (tileNr != -1){
			g.drawImage(img[tileNr], (int)(aktWidth*x), (int)(aktHeight*y), this);
		}
	}
	
	/**
	 * An unknown name leaves tileNr at -1 and the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Tile getTileByName (String tileName){
		int tileNr = -1;
		for (int i=0;i<tiles.length;i++){
			if (tiles[i].name.compareTo(tileName) == 0){
				tileNr = i;
				break;
			}
		}
		return tiles[tileNr];
	}

	/**
	 * Passing the player that is already playing restarts it from the beginning.
	 */
	public void startSoundPlayer(SoundPlayer sndPlayer) {
		aktSoundPlayer.stop();
		aktSoundPlayer = sndPlayer;
		aktSoundPlayer.reset();
		aktSoundPlayer.play();
	}

	/**
	 * Checks run in order: no torch left, already lit, not in a dungeon. Only a dungeon with no
	 * light left uses a torch, and it then burns for GAME_PARAM_TORCH_BURNS_FOR_X_MOVES moves.
	 */
	public void lightTorch() {
		MainWindow.pnlText.clearTextArea();
		if (torches>0) {
			if (light>0) {
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("torch_already_lighted"));
			}
			else if (renderMode!=RENDER_MODE_DUNGEON) {
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("torch_only_in_dung"));
			}
			else {
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("torch_lighted"));
					
				torches--;
				light=MainWindow.GAME_PARAM_TORCH_BURNS_FOR_X_MOVES;;
				MainWindow.pnlText.updateGoods(gold,food,keys,torches);
			}
		}
		else {
			MainWindow.pnlText.writeText(MainWindow.screenTexts.get("no_torch_left"));
		}
	}	 
	
	
	public void searchItem() {
		MainWindow.pnlText.clearTextArea();
		// In a dungeon a fountain always takes effect and ends the search, so nothing on a
		// fountain cell can be picked up.
		if (renderMode==RENDER_MODE_DUNGEON) {
			// Wenn die party in einem Dungeon auf einem Brunnen steht, wirkt er immer
			char mapTile=MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition];
			if  (mapTile=='h' ) {	// healing fountain
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("fountain_heal"));
				healAll();
				MainWindow.pnlText.updateCharacters();
				return;
			}
			if (mapTile=='c' ) {	// curing fountain
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("fountain_cure"));
				cureAll();
				MainWindow.pnlText.updateCharacters();
				return;
			}
			if (mapTile=='p' ) {	// poison fountain
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("fountain_poison"));
				poisonAll();
				MainWindow.pnlText.updateCharacters();
				return;
			}
			if (mapTile=='m' ) {	// magic fountain
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("fountain_magic"));
				remagicAll();
				MainWindow.pnlText.updateCharacters();
				return;
			}
		}
		MainWindow.pnlText.writeText(MainWindow.screenTexts.get("search_for_items"));
		Item foundItem=null;
		// Item lists are searched by the party position in the current map, and the last item on
		// the cell wins; in combat no list is searched and nothing is found.
		if (renderMode==RENDER_MODE_WILDERNESS) {
			ArrayList<Item> alItems=MainWindow.surfaceMap.items;
			if (alItems!=null) {
				for (int i=0;i<alItems.size();i++) {
					Item item=alItems.get(i); 
					if (item.x==xMapPosition && item.y==yMapPosition) foundItem=item;
				}
			}
		}				
		if (renderMode==RENDER_MODE_SETTLEMENT) {
			ArrayList<Item> alItems=MainWindow.settlements[aktSettlement].items;
			if (alItems!=null) {
				for (int i=0;i<alItems.size();i++) {
					Item item=alItems.get(i); 
					if (item.x==xSettPosition && item.y==ySettPosition) foundItem=item;
				}
			}
		}
		if (renderMode==RENDER_MODE_DUNGEON) {
			ArrayList<Item> alItems=MainWindow.dungeons[aktDungeon].levels[aktDungLevel].items;
			if (alItems!=null) {
				for (int i=0;i<alItems.size();i++) {
					Item item=alItems.get(i); 
					if (item.x==xDungPosition && item.y==yDungPosition) foundItem=item;
				}
			}
		}
		// Items stay in the map's list after pickup; this name check is what stops the same item
		// from being taken twice.
		boolean itemInInventory=false;		
		for (int i=0;i<MainWindow.inventoryItems.size() && foundItem!=null;i++) {
			Item inventItem=MainWindow.inventoryItems.get(i);
			if (foundItem.name.equals(inventItem.name)) itemInInventory=true;
		}				
		if (foundItem!=null) {
			if (!itemInInventory) {
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("found_item"));
				MainWindow.pnlText.writeText(foundItem.name);
				MainWindow.inventoryItems.add(foundItem);
			}
			else {
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("item_was_found"));
			}
		}
		else {
			MainWindow.pnlText.writeText(MainWindow.screenTexts.get("nothing_found"));
		}
	}


	
    /**
     * Lays named tiles out in rows, moving one cell right per ++x. Names missing from the tile set
     * are skipped, and full-screen types would draw at the origin.
     */
    public void drawTestTiles(Graphics g) {
    	int x=0;
    	int y=0;
	    // Rasse
    	drawTile(g,"TILE_ADELIGER",x,y);		//Adeliger
    	drawTile(g,"TILE_MAGIER",++x,y);			//Magier
		drawTile(g,"TILE_PRIESTER",++x,y);		//Priester
		drawTile(g,"TILE_SOLDAT",++x,y);			//Soldat
		drawTile(g,"TILE_DIEB",++x,y);			//Dieb
		drawTile(g,"TILE_HANDWERKER",++x,y);		//Handwerker
		drawTile(g,"TILE_KAEMPFER",++x,y);		//Kaempfer
	
	    // Feinde
	    x=0;
	    y=1;
		drawTile(g,"TILE_KOBOLD",x,y);		//Kobold
		drawTile(g,"TILE_GOLEM",++x,y);		//Golem
		drawTile(g,"TILE_ORK",++x,y);			//Ork
		drawTile(g,"TILE_TROLL",++x,y);		//Troll
		drawTile(g,"TILE_FLEDERMAUS",++x,y);	//Fledermaus
		drawTile(g,"TILE_SPINNE",++x,y);		//Spinne
		drawTile(g,"TILE_SCHLANGE",++x,y);	//Schlange
		drawTile(g,"TILE_NESSIE",++x,y);		//Nessie
		drawTile(g,"TILE_SKELETT",++x,y);		//Skelett
		drawTile(g,"TILE_VAMPIR",++x,y);		//Vampir
	
		// Boss
	    x=0;
	    y=2;
		drawTile(g,"TILE_KRAKE",x,y);			//Krake
		drawTile(g,"TILE_DRACHE",++x,y);		//Drache
		drawTile(g,"TILE_SCHIFF",++x,y);		//Schiff
		drawTile(g,"TILE_ZYKLOP",++x,y);		//Zyklop
		drawTile(g,"TILE_GEIST",++x,y);		//Geist
		drawTile(g,"TILE_DAEMON",++x,y);		//Daemon
		drawTile(g,"TILE_BALROG",++x,y);		//Balrog
		drawTile(g,"TILE_BLACKWIZARD",++x,y);	//BlackWizard
		    
	    // Equip
	    x=0;
	    y=3;
		drawTile(g,"TILE_FEE",x,y);	// Fee
	
		// BackGround
		// buchstaben
	    x=0;
	    y=4;
		drawTile(g,"TILE_A",x,y);		drawTile(g,"TILE_B",++x,y);	drawTile(g,"TILE_C",++x,y);	drawTile(g,"TILE_D",++x,y);
		drawTile(g,"TILE_E",++x,y);	drawTile(g,"TILE_F",++x,y);	drawTile(g,"TILE_G",++x,y);	drawTile(g,"TILE_H",++x,y);
									drawTile(g,"TILE_I",++x,y);	drawTile(g,"TILE_J",++x,y);
		x=0;
		y=5;
		drawTile(g,"TILE_K",x,y);
		drawTile(g,"TILE_L",++x,y);	drawTile(g,"TILE_M",++x,y);	drawTile(g,"TILE_N",++x,y);
		drawTile(g,"TILE_O",++x,y);	drawTile(g,"TILE_P",++x,y);	drawTile(g,"TILE_Q",++x,y);	drawTile(g,"TILE_R",++x,y);
									drawTile(g,"TILE_S",++x,y);	drawTile(g,"TILE_T",++x,y);
		x=0;
		y=6;
						drawTile(g,"TILE_U",x,y);	drawTile(g,"TILE_V",++x,y);
		drawTile(g,"TILE_W",++x,y);	drawTile(g,"TILE_X",++x,y);	drawTile(g,"TILE_Y",++x,y);	drawTile(g,"TILE_Z",++x,y);
	
		// Landschaft
		x=0;
		y=7;
		drawTile(g,"TILE_WASSER_T",x,y);
		drawTile(g,"TILE_GRAS",++x,y);
		drawTile(g,"TILE_SUMPF",++x,y);
		drawTile(g,"TILE_BUSCH",++x,y);
		drawTile(g,"TILE_EICHE",++x,y);
		drawTile(g,"TILE_FICHTE",++x,y);
		drawTile(g,"TILE_WEIDE",++x,y);
		drawTile(g,"TILE_STEIN1",++x,y);
		drawTile(g,"TILE_STEIN2",++x,y);
		drawTile(g,"TILE_ZIEGELMAUER",++x,y);
		x=0;
		y=8;
		drawTile(g,"TILE_MARMORMAUER",x,y);
		drawTile(g,"TILE_HOLZBODEN",++x,y);
		drawTile(g,"TILE_HOLZWAND",++x,y);
		drawTile(g,"TILE_WEG",++x,y);
		drawTile(g,"TILE_BRUNNEN",++x,y);
		drawTile(g,"TILE_LAGERFEUER",++x,y);
		drawTile(g,"TILE_GRAB",++x,y);
		drawTile(g,"TILE_TUER",++x,y);
	}
}
