package ui;
import classes.Item;
import java.awt.Graphics;
import java.util.ArrayList;
import javax.swing.JPanel;

/**
 * Panel that renders the game view. Holds the party's position, its goods
 * and the torch light counter.
 */
public class GraphicsPanel extends JPanel {
	/**
	 * Render modes used here are 0 surface, 1 settlement and 3 dungeon. Any other value makes
	 * searchItem find nothing.
	 */
	public int renderMode=0;		// surface
	public int gold=0;				// gold
	public int food=0;				// food
	public int keys=0;				// keys
	public int torches=0;			// torches
	public int xMapPosition=3;
	public int yMapPosition=10;
	public int aktSettlement=0;
	public int xSettPosition=0;	// Position in Settlement
	public int ySettPosition=0;	// Position in Settlement
	public int aktDungeon=0;	
	public int xDungPosition=1;	// Position in Dungeon
	public int yDungPosition=1;	// Position in Dungeon
	/**
	 * Must be a valid level index whenever renderMode is 3, because searchItem indexes the dungeon
	 * levels with it and -1 would throw.
	 */
	public int aktDungLevel=-1;
	/**
	 * Counts the remaining moves of torch light. lightTorch refuses a new torch while this is
	 * above zero.
	 */
	public int light=0;			// movements with light (torches)


	/**
	 * The checks run in this order: no torch, torch already burning, not in a dungeon. A torch is
	 * used up only when all three pass.
	 */
	public void lightTorch() {
		MainWindow.pnlText.clearTextArea();
		if (torches>0) {
			if (light>0) {
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("torch_already_lighted"));
			}
			else if (renderMode!=3) {	// 3 = dungeon
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("torch_only_in_dung"));
			}
			else {
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("torch_lighted"));
					
				torches--;
				// Light is set to the full burn length, not added to what remains.
				light=MainWindow.GAME_PARAM_TORCH_BURNS_FOR_X_MOVES;;
				// Refresh the goods display so the lower torch count shows.
				MainWindow.pnlText.updateGoods(gold,food,keys,torches);
			}
		}
		else {
			MainWindow.pnlText.writeText(MainWindow.screenTexts.get("no_torch_left"));
		}
	}	 
	
	
	/**
	 * Searches the party's current tile. In a dungeon a fountain tile takes effect first and ends
	 * the search, so items lying on a fountain tile are never picked up.
	 */
	public void searchItem() {
		MainWindow.pnlText.clearTextArea();
		if (renderMode==3) {	// dungeon
			// Wenn die party in einem Dungeon auf einem Brunnen steht, wirkt er immer
			char map=MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map[xDungPosition][yDungPosition];
			if  (map=='h' ) {	// healing fountain
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("fountain_heal"));
				healAll();
				MainWindow.pnlText.updateCharacters();
				return;
			}
			if (map=='c' ) {	// curing fountain
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("fountain_cure"));
				cureAll();
				MainWindow.pnlText.updateCharacters();
				return;
			}
			if (map=='p' ) {	// poison fountain
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("fountain_poison"));
				poisonAll();
				MainWindow.pnlText.updateCharacters();
				return;
			}
			if (map=='m' ) {	// magic fountain
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("fountain_magic"));
				remagicAll();
				MainWindow.pnlText.updateCharacters();
				return;
			}
		}
		MainWindow.pnlText.writeText(MainWindow.screenTexts.get("search_for_items"));
		Item foundItem=null;
		if (renderMode==0) {	// surface
			ArrayList<Item> alItems=MainWindow.surfaceMap.items;
			if (alItems!=null) {
				// If several items lie on the same tile, the last one in the list wins.
				for (int i=0;i<alItems.size();i++) {
					Item item=alItems.get(i); 
					if (item.x==xMapPosition && item.y==yMapPosition) foundItem=item;
				}
			}
		}				
		if (renderMode==1) {	// settlement
			ArrayList<Item> alItems=MainWindow.settlements[aktSettlement].items;
			if (alItems!=null) {
				for (int i=0;i<alItems.size();i++) {
					Item item=alItems.get(i); 
					if (item.x==xSettPosition && item.y==ySettPosition) foundItem=item;
				}
			}
		}
		if (renderMode==3) {	// dungeon
			ArrayList<Item> alItems=MainWindow.dungeons[aktDungeon].levels[aktDungLevel].items;
			if (alItems!=null) {
				for (int i=0;i<alItems.size();i++) {
					Item item=alItems.get(i); 
					if (item.x==xDungPosition && item.y==yDungPosition) foundItem=item;
				}
			}
		}
		// Ownership is decided by name only, so a different item with the same name counts as
		// already found.
		boolean itemInInventory=false;		
		for (int i=0;i<MainWindow.inventoryItems.size() && foundItem!=null;i++) {
			Item inventItem=MainWindow.inventoryItems.get(i);
			if (foundItem.name.equals(inventItem.name)) itemInInventory=true;
		}				
		if (foundItem!=null) {
			if (!itemInInventory) {
				MainWindow.pnlText.writeText(MainWindow.screenTexts.get("found_item"));
				MainWindow.pnlText.writeText(foundItem.name);
				// The item stays in the map's list, so searching the same tile again reports it as
				// already found.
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
     * Draws every tile in a grid for checking the artwork. Each row resets x to 0, and ++x moves
     * one column right.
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
	    // The letters fill three rows: A to J at columns 0 to 9, K to T the same, and U to Z at
	    // columns 0 to 5.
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
