package ui;

import classes.Citizen;
import classes.Dungeonlevel;
import classes.Item;
import classes.NameMapTile;
import classes.Ruestung;
import classes.Tile;
import classes.Waffe;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import javax.swing.JPanel;

import sound.SoundPlayer;

import tools.ConsoleLogger;

public class GraphicsPanel extends JPanel {

	private static final long serialVersionUID = -4351230898055160467L;

	private static final ConsoleLogger log = new ConsoleLogger();

	private int scaleFacX = 1;
	private int scaleFacY = 1;

	/**
	 * The panel has no size during field setup, so both values start at 0.
	 */
	private int aktHeight = this.getHeight();
	private int aktWidth = this.getWidth();

	public int zoom = 11;
	
	// Images and co
	private Image[] imgOrg = null;
	private Image[] img = null;
	private Tile[] tiles = null;
	
	// RenderModes
	public static final int RENDER_MODE_WILDERNESS = 0;
	public static final int RENDER_MODE_SETTLEMENT = 1;
	public static final int RENDER_MODE_TACTICS = 2;
	public static final int RENDER_MODE_DUNGEON = 3;
	
	public int renderMode = RENDER_MODE_WILDERNESS;
	public int oldRenderMode = RENDER_MODE_WILDERNESS;
	
	// Game and Renderparameters, not in specialtypes
	public int gold = 0;
	public int food = 0;
	public int keys = 0;
	public int torches = 0;
	
	public int xMapPosition = 3;
	public int yMapPosition = 10;
	private int aktSurfaceEnemy = 0;

	public boolean onBoard = false;
	
	public int xShipPosition = 1;
	public int yShipPosition = 1;
	private int shipRenderDirection = 1;
	
	public int aktSettlement = 0;
	public int xSettPosition = 0;
	public int ySettPosition = 0;
	private String inputRow = "";
	private int aktCitizen = 0;

	public int aktDungeon = 0;
	public int xDungPosition = 1;
	public int yDungPosition = 1;
	public int aktDungLevel = -1;
	public int dungViewDirection = 0;
	public int light = 0;
	
	private int aktTacticScreen = 0;
	private int selectedCharacter = 0; 
	
	private int xHit = 0;
	private int yHit = 0;
	private boolean renderHit = false;

	private int xEnemyHit = 0;
	private int yEnemyHit = 0;
	private boolean renderEnemyHit = false;

	
	public SoundPlayer aktSoundPlayer = null;
	
	public GraphicsPanel(int xpos, int ypos) {
		this.xMapPosition = xpos;
		this.yMapPosition = ypos;
		this.loadTiles();
		this.loadImages();
		// Every size change rescales the images.
		this.addComponentListener(new ComponentAdapter() {
	             public void componentResized(ComponentEvent e) {
	            	 resizeImages();
	            }
		});
		// MainWindow.sndPlayerKloster must be set before the panel is built, since it is played at
		// once.
		aktSoundPlayer = MainWindow.sndPlayerKloster;
		aktSoundPlayer.play();
	}
		
	private void initTalk(){
		// The "|" is the input cursor that every edit keeps as the last character.
		inputRow="|";
		// aktRow is raised and lowered again so the prompt lands on the next row, with no net
		// change made here.
		MainWindow.pnlText.aktRow++;
		MainWindow.pnlText.writeText(inputRow, MainWindow.pnlText.aktRow);
		MainWindow.pnlText.aktRow--;
		MainWindow.talk = true;
	}
	
	private void parseTalk(){
		boolean found = false;
		Citizen cit;
		// inputRow always ends in the "|" cursor, so a length of 1 means nothing was typed and
		// Enter ends the talk.
		if (inputRow.length()>1){
			inputRow = inputRow.substring(0,inputRow.length()-1);
			MainWindow.pnlText.writeText(inputRow, MainWindow.pnlText.aktRow);
			MainWindow.pnlText.aktRow--;
			// Keys, cittexts, actions and param are parallel lists: entry i of each belongs to the
			// same keyword.
			cit = (Citizen)MainWindow.settlements[aktSettlement].citizens.get(aktCitizen);
			ArrayList<String> key = cit.keys;
			for (int i=0;i < key.size();i++){
				if(inputRow.equalsIgnoreCase(MainWindow.screenTexts.get("name"))){
					MainWindow.pnlText.clearTextArea();
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("my_name_is")+cit.name);
					found = true;
				}
				String strCompare = key.get(i);
				// A keyword matches as a case-insensitive prefix, so the key "JOB" also matches
				// the input "jobs".
				if(strCompare.length() <= inputRow.length()){
					String tempInputRow = inputRow.substring(0,strCompare.length());
					// Every matching keyword runs its action; each clears the text area, so only
					// the last match's text stays visible.
					if(tempInputRow.equalsIgnoreCase(strCompare)){
						found = true;
						MainWindow.pnlText.clearTextArea();
						MainWindow.pnlText.writeText(replaceShopTexts((String)cit.cittexts.get(i)));
						doTalkActions((Integer)cit.actions.get(i),(String)cit.param.get(i));
					}
				}
			}
			if(found == false){
				// Fallback answers are looked up by the trimmed, upper-cased input, which must
				// match exactly.
				if(MainWindow.commonCittexts.get(inputRow.trim().toUpperCase())!=null){
					MainWindow.pnlText.clearTextArea();
					MainWindow.pnlText.writeText(MainWindow.commonCittexts.get(inputRow.trim().toUpperCase()));
				}
				else{
					MainWindow.pnlText.writeText(MainWindow.screenTexts.get("not_understand"));
				}
			}
			// The prompt is re-armed after every answer so the talk goes on until an empty line.
			initTalk();
		}
		else {
			MainWindow.pnlText.writeText(MainWindow.screenTexts.get("end_talk"));
			MainWindow.talk = false;
		}
	}
	
	private String replaceShopTexts(String text){
		for(int i=0;i<MainWindow.waffen.length;i++){
			// A "[waffe|Name]" placeholder becomes the name and price padded to five less than the
			// width of the first list row.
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
	
	private String getInventoryWaffe(){
		String result = "";
		Waffe waffe = null;
		for (int i=0;i<MainWindow.inventoryWaffen.size();i++){
			waffe = (Waffe)MainWindow.inventoryWaffen.get(i);
			// '~' becomes the list letter a, b, c, ...
			result +=  ("#~. "+waffe.name).replace('~', (char)(97+i))+" "+waffe.preis+" Gold";
		}
		return result;
	}
	
	private void doTalkActions (int action, String param){
		int i=0;
		if (action == 1){
			// param holds a 1-based character number, so "1" heals characters[0]; a non-numeric
			// param throws NumberFormatException.
			int toHealCharacter = Integer.parseInt(param) - 1;
			if(gold >=MainWindow.GAME_PARAM_PRIZE_HEAL){
				// Dead characters ('D') are never healed; healing restores full hp and sets the
				// state to 'G'.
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
			// If several weapons share the name, the last one wins; an unknown name does nothing
			// and shows no message.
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
			for(i=0;i<MainWindow.inventoryWaffen.size();i++){
				// Only the first matching weapon is sold, for its full price.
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
				// The fee is charged only when cureAll reports that someone was cured.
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
				// The fee is charged only when resurrectAll reports that someone was raised.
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
				// One purchase buys 10 food; torches come in 5 and keys in 3.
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
								// Drops the last typed character and the cursor, then puts the
								// cursor back: "ab|" becomes "a|". The length check keeps a lone
								// cursor from being removed.
								inputRow= inputRow.substring(0, inputRow.length()-2)+"|";
								MainWindow.pnlText.writeText(inputRow, MainWindow.pnlText.aktRow);
								MainWindow.pnlText.aktRow--;
							}
						}
						else{
							if(e.getKeyCode()==KeyEvent.VK_RIGHT || e.getKeyCode()==KeyEvent.VK_UP || e.getKeyCode()==KeyEvent.VK_DOWN){
							}
							else{
								// Any other key replaces the cursor with its character and appends
								// a new cursor.
								inputRow = inputRow.substring(0,inputRow.length()-1);
								inputRow += e.getKeyChar()+"|";
								MainWindow.pnlText.writeText(inputRow,MainWindow.pnlText.aktRow);
								MainWindow.pnlText.aktRow--;
							}
						}
					}
				}
	}

	public void doKeyMoveNormal(KeyEvent e){
		int xMov =0;
		int yMov =0;
		int xMapAlt = xMapPosition;
		int yMapAlt = yMapPosition;
		// The light runs down by one on every key press, not just on moves.
		if (light >0) light--;
		// Key codes 49 to 52 are the digit keys 1 to 4. A dead character or one beyond the party
		// size cannot be selected.
		if(e.getKeyCode()==49 && MainWindow.characters.length>=1 && MainWindow.characters[0].zustand != 'D'){
			 MainWindow.selectedSurfaceCharacter = 0;
			 MainWindow.pnlText.updateCharDetail(MainWindow.selectedSurfaceCharacter);
		}
		if(e.getKeyCode()==50 && MainWindow.characters.length>=2 && MainWindow.characters[1].zustand != 'D'){
			 MainWindow.selectedSurfaceCharacter = 1;
			 MainWindow.pnlText.updateCharDetail(MainWindow.selectedSurfaceCharacter);
		}
		if(e.getKeyCode()==51 && MainWindow.characters.length>=3 && MainWindow.characters[2].zustand != 'D'){
			 MainWindow.selectedSurfaceCharacter = 2;
			 MainWindow.pnlText.updateCharDetail(MainWindow.selectedSurfaceCharacter);
		}
		if(e.getKeyCode()==52 && MainWindow.characters.length>=4 && MainWindow.characters[3].zustand != 'D'){
			 MainWindow.selectedSurfaceCharacter = 3;
			 MainWindow.pnlText.updateCharDetail(MainWindow.selectedSurfaceCharacter);
		}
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
		// The up and left keys give +1 and map to scrollUp and scrollLeft below.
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
		if(e.getKeyCode()==KeyEvent.VK_SPACE){
			if(renderMode == RENDER_MODE_WILDERNESS){
				if(MainWindow.surfaceMap.map[xMapPosition][yMapPosition]=='s' ||
				   MainWindow.surfaceMap.map[xMapPosition][yMapPosition]=='b' ||
				   MainWindow.surfaceMap.map[xMapPosition][yMapPosition]=='k' ||
				   MainWindow.surfaceMap.map[xMapPosition][yMapPosition]=='S'){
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
					// Climbing or descending repaints at once and returns, skipping the spell
					// check, movement and the end of the round.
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
		// A spell key ends the round on its own and cancels any movement for this key.
		if(this.verifySpellkeys(e)==true){
				newRound();
			}
		else{
			if (Math.abs(xMov)>Math.abs(yMov)){
				if (xMov>0) scrollLeft();
				if (xMov<0) scrollRight();
			}
			else {
				if (yMov>0) scrollUp();
				if (yMov<0) scrollDown();
			}
			// This runs on every key that is not a spell key, whether or not the party moved.
			if (renderMode == RENDER_MODE_WILDERNESS){
				String tmpNameTile = MainWindow.nameMap.map[xMapPosition][yMapPosition]+"";
				NameMapTile tmpNameMapTile = (NameMapTile)MainWindow.nameMap.nameMapTiles.get(tmpNameTile);
				// Only values 1 to 99 give the warning, so an ambush of 100 or more fights without
				// one.
				if(tmpNameMapTile.ambush>0 && tmpNameMapTile.ambush<100) MainWindow.pnlText.writeText(MainWindow.screenTexts.get("ambush_warn"),4,new String[]{MainWindow.monsterTypes.get(tmpNameMapTile.monstTyp).mz_name});
				// Math.random()*99+1 lies in [1,100), so an ambush value of 30 starts a fight with
				// chance (30-1)/99, about 29%. Values from 100 up to 998 always fight, and 999
				// never takes this path.
				if((Math.random()*99+1) < tmpNameMapTile.ambush && tmpNameMapTile.ambush !=999) this.initTacticScreen(MainWindow.monsterTypes.get(tmpNameMapTile.monstTyp),true);
				// An ambush value of 999 marks a quest gate: the fight starts only once the party
				// holds all quest parts.
				if(tmpNameMapTile.ambush ==999){
						long questSolved = 0;
						for(int i=0;i<MainWindow.inventoryItems.size();i++){
								Item tempItem = (Item)MainWindow.inventoryItems.get(i);
								if(tempItem.effect.equals("solve_quest")){
									// Each part's param counts in tenths and is rounded, so params
									// 0.3, 0.3 and 0.4 give 3+3+4 = 10, the only total that opens
									// the gate.
									long param = Math.round(Double.parseDouble(tempItem.param)*10);
									questSolved+=param;
								}
						}
						if(questSolved == 10){
							this.initTacticScreen(MainWindow.monsterTypes.get(tmpNameMapTile.monstTyp),true);	
						}
						else{
							MainWindow.pnlText.clearTextArea();
							// The shown figure is questSolved*10, so 7 tenths is shown as 70.
							MainWindow.pnlText.writeText(MainWindow.screenTexts.get("quest_not_solved"),0,new String[]{questSolved*10+""});
						}
				}
			}
			if (renderMode == RENDER_MODE_DUNGEON && MainWindow.dungeons[aktDungeon].levels[aktDungLevel].tacticscreens!=null) {
				Dungeonlevel tempDungLevel = MainWindow.dungeons[aktDungeon].levels[aktDungLevel];
				for (int i=0;i<tempDungLevel.tacticscreens.length;i++){
					char mapChar = tempDungLevel.map[xDungPosition][yDungPosition];
					if(mapChar == tempDungLevel.tacticscreens[i].mapTile){
						// (int)(length*Math.random()) picks an index from 0 to length-1, so the
						// level's monsters array must not be empty.
						int monstertype = tempDungLevel.monsters[(int)(tempDungLevel.monsters.length*Math.random())];
						this.initTacticScreen(MainWindow.monsterTypes.get(monstertype),false);
					}
				}
				tempDungLevel = null;
			}
			// In a dungeon every non-spell key ends a round; in the wilderness only a change of
			// position does.
			if((xMapAlt!=xMapPosition || yMapAlt!=yMapPosition) || renderMode == RENDER_MODE_DUNGEON)this.newRound();
		}
	 }
	
}
