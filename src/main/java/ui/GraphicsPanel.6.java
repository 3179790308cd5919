package ui;

import classes.Citizen;
import classes.TacticScreen;
import classes.Tile;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import javax.swing.JPanel;

/**
 * Hauptklasse zum Anzeigen der Spielwelt. 
 *
 */
public class GraphicsPanel extends JPanel {

	/**
	 * Scalierungsfaktoren um auf die aktuelle Fenstergröße anzupassen. 
	 */
	private int scaleFacX = 1; 
	/**
	 * These hold the pixel size of one cell, not a ratio.
	 */
	private int scaleFacY = 1;
	
	/**
	 * Aktuelle Größe des Grafikpanels
	 */
	private int aktHeight = getHeight();
	/**
	 * Field initializers run before the panel has been laid out, so both start at 0 and only get a
	 * real value in resizeImages.
	 */
	private int aktWidth = getWidth(); 
	
	/**
	 * Maximal darstellbare Felder
	 */
	public int zoom = 11;
	
	/**
	 * Bilder die beim laden eingelesen werden 
	 */
	private Image[] imgOrg = null;
	private Image[] img = null;
	
	/**
	 * Tiles an den Images ausgerichtet sind  
	 */
	private Tile[] tiles = null;
	
	/**
	 * Modus, in dem gerendert wird, 0=Wilderness, 1=Ortschaft, 2=Gefecht, 3=Dungeon
	 */
	public int renderMode = 0;
	/**
	 * Mode active before the battle, read by paintTactics.
	 */
	public int oldRenderMode = 0;
	
	/**
	 * Welche Stadt aktiv ist
	 */
	public int aktSettlement = 0;
	
	/**
	 * Position wo gezeichnet wird  
	 */
	public int xSettPosition = 0;
	public int ySettPosition = 0;
	
	/**
	 * Welches Dungeon aktiv ist
	 */
	public int aktDungeon = 0;
	
	/**
	 * Position wo gezeichnet wird  
	 */
	public int xDungPosition = 1;
	public int yDungPosition = 1;
	
	/**
	 * Aktuelle Ebene des Dungeons
	 */
	public int aktDungLevel = -1;
	
	/**
	 * Aktuelle Blickrichtung des Spielers im Dungeon 
	 */
	public int dungViewDirection = 0;
	
	/**
	 * Lichtstärke, 0=dunkel 
	 */
	public int light = 0;
	
	/**
	 * Welches Gefecht aktiv ist 
	 */
	private int aktTacticScreen = 0;
	
	/**
	 * Ausgewählte Spielfigur bei Gefecht
	 */
	private int selectedCharacter = 0;
	
	/**
	 * Wenn Ziel getroffen wurde, soll ein Trefferbild auf diesem Feld dargestellt werden
	 */
	private int xHit = 0;
	private int yHit = 0;
	private boolean renderHit = false;
	
	/**
	 * Wenn der Spieler getroffen hat, wird der betroffene Spieler gekennzeichnet
	 */
	private int xEnemyHit = 0;
	private int yEnemyHit = 0;
	private boolean renderEnemyHit = false;
		
	/**
	 * Images an die aktuelle Größe des Panels anpassen 
	 */
	public void resizeImages() {
		aktHeight = getHeight();
		aktWidth = getWidth();
		// Returns before scaling while the panel has no size, since getScaledInstance throws on a
		// width or height of 0.
		if(aktHeight==0 || aktWidth==0) return;
		// Pixel size of one cell, with the remainder unused. For example, 900 / 11 = 81 px per
		// cell, which leaves 9 px empty.
		scaleFacX = aktWidth/zoom;
		scaleFacY = aktHeight/zoom;
		// A panel narrower than zoom gives 0, so this clamps it to 1 px.
		if(scaleFacX==0) scaleFacX = 1;
		if(scaleFacY==0) scaleFacY = 1;
		
		// Needs loadImages to have filled imgOrg and img first. Types below 7 get one cell, 7 and
		// 20 the whole panel, 21 a half, 22 a quarter and 23 an eighth. Any other type is left
		// null.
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
	
	
	public void paintComponent(Graphics g){		
		super.paintComponent(g);
		
		// These locals shadow the fields. The images are not rescaled here, and scaleFac is not
		// clamped, so resizeImages must run after a size change.
		int aktHeight = getHeight();
		int aktWidth = getWidth();
		scaleFacX = aktWidth/zoom;
		scaleFacY = aktHeight/zoom;
		
		// Only one mode paints. Any other renderMode shows just the background.
		if(renderMode == 0) paintWilderness(g);
		if(renderMode == 1) paintSettlement(g);
		if(renderMode == 3) paintDungeon(g);
		if(renderMode == 2) paintTactics(g);
	}
	
	/**
	 * Images so laden, dass sie geladen sind wenn wir zugreifen 
	 */
	public void loadImages(){		
		Toolkit tk = Toolkit.getDefaultToolkit();
		// Both arrays are sized from tiles, and index i of each belongs to tiles[i], so tiles must
		// be set first.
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
			// Early scaling uses whatever scaleFac holds now, which is 1 before any resize. Larger
			// types use 128 x 128 until resizeImages runs.
			if(tiles[i].type<7){
				img[i] = imgOrg[i].getScaledInstance(scaleFacX, scaleFacY, Image.SCALE_FAST);
			}else {
				img[i] = imgOrg[i].getScaledInstance(128, 128, Image.SCALE_FAST);
			}
		}
		// Blocks until the originals have loaded or failed. If interrupted, the images may still
		// be incomplete.
		try {mt.waitForAll();} catch (InterruptedException e) {e.printStackTrace();}
	}

	
	private char fillRenderMap(int x, int y){
		// aktDungLevel starts at -1 and must be set to a valid level first. This index is outside
		// the try, so it is not caught.
		char[][] levelMap = MainWindow.dungeons[aktDungeon].levels[aktDungLevel].map;
		char result = '.';
		// A cell outside the level map reads as '.', so the map edge looks like open floor.
		try{result = levelMap[x][y];} catch (IndexOutOfBoundsException eio){}
		return result;
	}
	
	public void paintDungeon(Graphics g){
		
		// Without light nothing is drawn, so the background from the previous mode stays.
		if(light <= 0){
			return; // dunkel
		}
		
		setBackground(new Color(0.2f, 0.2f, 0.2f));		
		
		// Indexed as [depth][side]. Row 0 is the player's own row, column 1 is straight ahead, and
		// column 0 is the left.
		char[][] renderMap = new char[4][3];
		
		int x = xDungPosition;
		int y = yDungPosition;
		
		// Spielfigur soll mittig unten im Fenster sein
		// Länge € [0, 3] Tiefe
		// Breite € [0, 2] Breite
		if(dungViewDirection == 0){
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
		if(dungViewDirection == 1){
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
		if(dungViewDirection == 2){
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
		if(dungViewDirection == 3){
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
		
		// A wall directly ahead hides the rows behind it, so they are cleared to floor.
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
		
		
		// Draws from the farthest row to the nearest, so nearer walls cover farther ones. Within a
		// row the left, right and middle walls come first, then objects.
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
		// The player's own cell has no middle wall or door check, only the objects standing on it.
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
	
	
	public void paintSettlement(Graphics g){
		
		setBackground(new Color(0f, 0f, 0f));
		
		for(int y=0; y<zoom; y++){
			for(int x=0; x<zoom; x++){
				try{
					// Centres the view on the settlement position. With zoom 11 and xSettPosition
					// 20, the columns shown are 15 to 25.
					int absPosX = x+xSettPosition-(zoom/2);
					int absPosY = y+ySettPosition-(zoom/2);
					drawTile(g, 1, MainWindow.settlements[aktSettlement].map[absPosX][absPosY], x, y);
				}catch(IndexOutOfBoundsException ei){
					// A cell outside the map, on either side, throws, and the margin tile is drawn
					// there instead.
					drawTile(g, 1, MainWindow.settlements[aktSettlement].margintile, x, y);
				}
			}
		}
		
		for(int i=0; i<MainWindow.settlements[aktSettlement].citizens.size(); i++){
			Citizen cit = (Citizen) MainWindow.settlements[aktSettlement].citizens.get(i);
			// Citizens are placed relative to the view with no range check here.
			drawTile(g, cit.tileName, (cit.x-xSettPosition+(zoom/2)), (cit.y-ySettPosition+(zoom/2)));
		}
		
		// The player always sits in the centre cell and is drawn last, on top of any citizen
		// there.
		drawTile(g, "TILE_ADELIGER", (zoom/2), (zoom/2));
	}
	
	public void paintTactics(Graphics g){
		setBackground(new Color(0f, 0f, 0f));
		
		TacticScreen tScreen = null;
		// oldRenderMode decides where the battle came from. For 3, aktTacticScreen indexes the
		// current dungeon level's screens; otherwise it indexes the global list.
		if(oldRenderMode==3)
			tScreen = MainWindow.dungeons[aktDungeon].levels[aktDungLevel].tacticscreens[aktTacticScreen];
		else
			tScreen = MainWindow.tacticScreens[aktTacticScreen];

		for(int y=0; y<tScreen.mapHeight; y++){
			for(int x=0; x<tScreen.mapWidth; x++){
				try{
					// Cells missing from the map are skipped and show the background.
					drawTile(g, 1, tScreen.map[x][y], x, y);
				}catch(IndexOutOfBoundsException ei){}
			}
		}
		
		// Spielcharaktere zeichnen
		for(int i=0; i<4; i++)
			if(MainWindow.characters[i].aktHp>0)
				drawTile(g, MainWindow.professions[MainWindow.characters[i].profession].renderTile, MainWindow.characters[i].xTactic, MainWindow.characters[i].yTactic);
				
		// The cursor is drawn even when the selected character has no hit points left.
		drawTile(g, "TILE_CURSOR", MainWindow.characters[selectedCharacter].xTactic, MainWindow.characters[selectedCharacter].yTactic);
		
		// Gegner zeichnen
		for(int i=0; i<12; i++)
			if(MainWindow.tacticMonsters[i]!=null)
				drawTile(g, MainWindow.tacticMonsters[i].type.tile, MainWindow.tacticMonsters[i].x, MainWindow.tacticMonsters[i].y);
			
		// Hit markers are drawn last so they sit over the monsters.
		if(renderHit)
				drawTile(g, "TILE_HIT", xHit, yHit);
		
		if(renderEnemyHit)
			drawTile(g, "TILE_HIT", xEnemyHit, yEnemyHit);
			
	}
}
