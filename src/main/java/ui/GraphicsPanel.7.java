package ui;
import classes.Monster;
import classes.Tile;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import javax.swing.JPanel;

import sound.SoundPlayer;

/**
 * Draws the part of the surface map around xMapPosition/yMapPosition, the ship, monsters and the
 * player figure. Tile type 0 is used for all surface terrain.
 */
public class GraphicsPanel extends JPanel{
	
	/**
	 * Grid-to-pixel multipliers used when placing a tile at cell (x, y).
	 */
	private int scaleFacX = 1, scaleFacY = 1;
	/**
	 * Captured once when the panel is constructed and not updated by anything in this class, so
	 * they do not follow later resizes of the panel.
	 */
	private int aktHeight = this.getHeight();
	private int aktWidth = this.getWidth();
	
	/*
	 * Berechnung für andere Zoom-Stufen: Anzahl an Tiles, die im Sichtbereich angezeigt werden MUSS IMMER UNGERADE SEIN.
	 * Regel: Breite=Höhe
	 */
	public int zoom = 11;
	
	/*
	 * Tilesystem
	 */
	private Image[] img = null;
	/**
	 * Tile properties and images share an index: img[i] is the picture of tiles[i].
	 */
	private Tile[] tiles = null;
	
	/*
	 * Positionen der Karten und Spielerfigur
	 */
	public int xMapPosition = 3, yMapPosition = 10;									//Position der OverWorldMap
	public boolean onBoard = false;
	public int xShipPosition = 1, yShipPosition = 1;
	/**
	 * Any value other than 1, 2 or 3 selects the upward-facing ship tile.
	 */
	private int shipRenderDirection = 1; //1=nach rechts, 2 =nach unten,  3 = nach links, sonst nach oben
	
	/*
	 * Musik-Handling
	 */
	public SoundPlayer aktSoundPlayer=null;
	
	/*
	 * Methode zum Zeichnen des OverWorlds (Hauptspiel)
	 */
	public void paintWilderness (Graphics g){
		setBackground(new Color(0f,  0f,  0f));
		int sight = 6;
		//draw middle....
		for (int x=-1;x<2;x++)
			for (int y=-1;y<2;y++)
				drawTileWilderness (g,0, x+zoom/2, y+zoom/2);
		
		//draw norden....
		for (int x=-1;x<2;x++){
			int y=-1;
			char mapTile = getSurfaceMapTile(xMapPosition+x, yMapPosition+y);
			// The ray checks the tile it stands on before stepping, so the first tile that is not
			// see-through is still drawn, but nothing beyond it is. The loop stops at offset -6
			// (sight), even if every tile is see-through.
			while (y>-sight && getTileDurchschaubar(0, mapTile))
			{
				y--;
				drawTileWilderness (g,0, x+zoom/2, y+zoom/2);
				mapTile = getSurfaceMapTile(xMapPosition+x, yMapPosition+y);
			}
		}
		//draw suden....
		for (int x=-1;x<2;x++){
			int y=1;
			char mapTile = getSurfaceMapTile(xMapPosition+x, yMapPosition+y);
			while (y<sight && getTileDurchschaubar(0, mapTile))
			{
				y++;
				drawTileWilderness (g,0, x+zoom/2, y+zoom/2);
				mapTile = getSurfaceMapTile(xMapPosition+x, yMapPosition+y);
			}
		}
		//draw Osten....
		for (int y=-1;y<2;y++){
			int x=1;
			char mapTile = getSurfaceMapTile(xMapPosition+x, yMapPosition+y);
			while (x<sight && getTileDurchschaubar(0, mapTile))
			{
				x++;
				drawTileWilderness (g,0, x+zoom/2, y+zoom/2);
				mapTile = getSurfaceMapTile(xMapPosition+x, yMapPosition+y);
			}
		}
		//draw Westen....
		for (int y=-1;y<2;y++){
			int x=-1;
			char mapTile = getSurfaceMapTile(xMapPosition+x, yMapPosition+y);
			while (x>-sight && getTileDurchschaubar(0, mapTile))
			{
				x--;
				drawTileWilderness (g,0, x+zoom/2, y+zoom/2);
				mapTile = getSurfaceMapTile(xMapPosition+x, yMapPosition+y);
			}
		}
		//draw Nordwesten
		if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-1, yMapPosition-1))){
			drawTileWilderness (g,0, -2+zoom/2, -2+zoom/2);
			if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-2, yMapPosition-1))){
				drawTileWilderness (g,0, -3+zoom/2, -2+zoom/2);
				if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-3, yMapPosition-1))){
					drawTileWilderness (g,0, -4+zoom/2, -2+zoom/2);
					if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-4, yMapPosition-2))){
						drawTileWilderness (g,0, -5+zoom/2, -3+zoom/2);
					}
					if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-4, yMapPosition-1))){
						drawTileWilderness (g,0, -5+zoom/2, -2+zoom/2);
						if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-5, yMapPosition-1))){
							drawTileWilderness (g,0, -6+zoom/2, -2+zoom/2);
						}
					}
				}
			}
			if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-2, yMapPosition-2))){
				drawTileWilderness (g,0, -3+zoom/2, -3+zoom/2);
				drawTileWilderness (g,0, -2+zoom/2, -3+zoom/2);
				drawTileWilderness (g,0, -3+zoom/2, -2+zoom/2);
				
				if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-3, yMapPosition-3))){
					drawTileWilderness (g,0, -3+zoom/2, -4+zoom/2);
					drawTileWilderness (g,0, -4+zoom/2, -3+zoom/2);
					drawTileWilderness (g,0, -4+zoom/2, -4+zoom/2);
					
					if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-4, yMapPosition-4))){
						drawTileWilderness (g,0, -5+zoom/2, -4+zoom/2);
						drawTileWilderness (g,0, -4+zoom/2, -5+zoom/2);
						drawTileWilderness (g,0, -5+zoom/2, -5+zoom/2);
					}
				}
			}
			if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-1, yMapPosition-2))){
				if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-1, yMapPosition-3))){
					drawTileWilderness (g,0, -2+zoom/2, -4+zoom/2);
					if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-2, yMapPosition-4))){
						drawTileWilderness (g,0, -2+zoom/2, -5+zoom/2);
						if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-2, yMapPosition-5))){
							drawTileWilderness (g,0, -2+zoom/2, -6+zoom/2);
							drawTileWilderness (g,0, -3+zoom/2, -5+zoom/2);
						}
					}
				}
			}
		}
		//draw Nordoosten
		if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+1, yMapPosition-1))){
			drawTileWilderness (g,0, 2+zoom/2, -2+zoom/2);
			if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+2, yMapPosition-1))){
				drawTileWilderness (g,0, 3+zoom/2, -2+zoom/2);
				if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+3, yMapPosition-1))){
					drawTileWilderness (g,0, 4+zoom/2, -2+zoom/2);
					if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+4, yMapPosition-2))){
						drawTileWilderness (g,0, 5+zoom/2, -3+zoom/2);
					}
					if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+4, yMapPosition-1))){
						drawTileWilderness (g,0, 5+zoom/2, -2+zoom/2);
						if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+5, yMapPosition-1))){
							drawTileWilderness (g,0, 6+zoom/2, -2+zoom/2);
						}
					}
				}
			}
			if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+2, yMapPosition-2))){
				drawTileWilderness (g,0, 3+zoom/2, -3+zoom/2);
				drawTileWilderness (g,0, 2+zoom/2, -3+zoom/2);
				drawTileWilderness (g,0, 3+zoom/2, -2+zoom/2);
				
				if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+3, yMapPosition-3))){
					drawTileWilderness (g,0, 3+zoom/2, -4+zoom/2);
					drawTileWilderness (g,0, 4+zoom/2, -3+zoom/2);
					drawTileWilderness (g,0, 4+zoom/2, -4+zoom/2);
					
					if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+4, yMapPosition-4))){
						drawTileWilderness (g,0, 5+zoom/2, -4+zoom/2);
						drawTileWilderness (g,0, 4+zoom/2, -5+zoom/2);
						drawTileWilderness (g,0, 5+zoom/2, -5+zoom/2);
					}
				}
			}
			if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+1, yMapPosition-2))){
				if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+1, yMapPosition-3))){
					drawTileWilderness (g,0, 2+zoom/2, -4+zoom/2);
					if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+2, yMapPosition-4))){
						drawTileWilderness (g,0, 2+zoom/2, -5+zoom/2);
						if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+2, yMapPosition-5))){
							drawTileWilderness (g,0, 2+zoom/2, -6+zoom/2);
							drawTileWilderness (g,0, 3+zoom/2, -5+zoom/2);
						}
					}
				}
			}
		}
		
		//draw Suedosten
		if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+1, yMapPosition+1))){
			drawTileWilderness (g,0, 2+zoom/2, 2+zoom/2);
			if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+2, yMapPosition+1))){
				drawTileWilderness (g,0, 3+zoom/2, 2+zoom/2);
				if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+3, yMapPosition+1))){
					drawTileWilderness (g,0, 4+zoom/2, 2+zoom/2);
					if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+4, yMapPosition+2))){
						drawTileWilderness (g,0, 5+zoom/2, 3+zoom/2);
					}
					if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+4, yMapPosition+1))){
						drawTileWilderness (g,0, 5+zoom/2, 2+zoom/2);
						if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+5, yMapPosition+1))){
							drawTileWilderness (g,0, 6+zoom/2, 2+zoom/2);
						}
					}
				}
			}
			if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+2, yMapPosition+2))){
				drawTileWilderness (g,0, 3+zoom/2, 3+zoom/2);
				drawTileWilderness (g,0, 2+zoom/2, 3+zoom/2);
				drawTileWilderness (g,0, 3+zoom/2, 2+zoom/2);
				
				if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+3, yMapPosition+3))){
					drawTileWilderness (g,0, 3+zoom/2, 4+zoom/2);
					drawTileWilderness (g,0, 4+zoom/2, 3+zoom/2);
					drawTileWilderness (g,0, 4+zoom/2, 4+zoom/2);
					
					if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+4, yMapPosition+4))){
						drawTileWilderness (g,0, 5+zoom/2, 4+zoom/2);
						drawTileWilderness (g,0, 4+zoom/2, 5+zoom/2);
						drawTileWilderness (g,0, 5+zoom/2, 5+zoom/2);
					}
				}
			}
			if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+1, yMapPosition+2))){
				if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+1, yMapPosition+3))){
					drawTileWilderness (g,0, 2+zoom/2, 4+zoom/2);
					if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+2, yMapPosition+4))){
						drawTileWilderness (g,0, 2+zoom/2, 5+zoom/2);
						if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition+2, yMapPosition+5))){
							drawTileWilderness (g,0, 2+zoom/2, 6+zoom/2);
							drawTileWilderness (g,0, 3+zoom/2, 5+zoom/2);
						}
					}
				}
			}
		}
		
		//draw Suedwesten
		if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-1, yMapPosition+1))){
			drawTileWilderness (g,0, -2+zoom/2, 2+zoom/2);
			if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-2, yMapPosition+1))){
				drawTileWilderness (g,0, -3+zoom/2, 2+zoom/2);
				if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-3, yMapPosition+1))){
					drawTileWilderness (g,0, -4+zoom/2, 2+zoom/2);
					if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-4, yMapPosition+2))){
						drawTileWilderness (g,0, -5+zoom/2, 3+zoom/2);
					}
					if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-4, yMapPosition+1))){
						drawTileWilderness (g,0, -5+zoom/2, 2+zoom/2);
						if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-5, yMapPosition+1))){
							drawTileWilderness (g,0, -6+zoom/2, 2+zoom/2);
						}
					}
				}
			}
			if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-2, yMapPosition+2))){
				drawTileWilderness (g,0, -3+zoom/2, 3+zoom/2);
				drawTileWilderness (g,0, -2+zoom/2, 3+zoom/2);
				drawTileWilderness (g,0, -3+zoom/2, 2+zoom/2);
				
				if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-3, yMapPosition+3))){
					drawTileWilderness (g,0, -3+zoom/2, 4+zoom/2);
					drawTileWilderness (g,0, -4+zoom/2, 3+zoom/2);
					drawTileWilderness (g,0, -4+zoom/2, 4+zoom/2);
					
					if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-4, yMapPosition+4))){
						drawTileWilderness (g,0, -5+zoom/2, 4+zoom/2);
						drawTileWilderness (g,0, -4+zoom/2, 5+zoom/2);
						drawTileWilderness (g,0, -5+zoom/2, 5+zoom/2);
					}
				}
			}
			if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-1, yMapPosition+2))){
				if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-1, yMapPosition+3))){
					drawTileWilderness (g,0, -2+zoom/2, 4+zoom/2);
					if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-2, yMapPosition+4))){
						drawTileWilderness (g,0, -2+zoom/2, 5+zoom/2);
						if (getTileDurchschaubar(0, getSurfaceMapTile(xMapPosition-2, yMapPosition+5))){
							drawTileWilderness (g,0, -2+zoom/2, 6+zoom/2);
							drawTileWilderness (g,0, -3+zoom/2, 5+zoom/2);
						}
					}
				}
			}
		}
		// When onBoard is set, no player figure is drawn over the centre cell.
		if (!onBoard){
			drawTile (g, "TILE_ADELIGER", zoom/2, zoom/2);
		}
	}
	
	/*
	 * Reservierte MAp-INT ausgeben, wenn xIdx < 0 oder > width oder yIdx < 0 oder > height
	 */
	private char getSurfaceMapTile(int x, int y) {
		// '~' is returned for any coordinate that is still out of range after the wrap.
		char result = '~';
		try{
			// Wraps only once in each direction. With width 100, x = -3 becomes 97, while x = -103
			// stays negative, hits the catch below and yields '~'.
			if (x>=MainWindow.surfaceMap.width)
				x -= MainWindow.surfaceMap.width;
			if (x<0)
				x += MainWindow.surfaceMap.width;
			if (y>=MainWindow.surfaceMap.height)
				y -= MainWindow.surfaceMap.height;
			if (y<0)
				y += MainWindow.surfaceMap.height;
			// The map is indexed column first, as map[x][y].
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
		drawTile(g, 0,
				 getSurfaceMapTile(xScreenPos + xMapPosition - (zoom/2), yScreenPos + yMapPosition - (zoom/2)),
				 xScreenPos, yScreenPos);
		
		/*
		 * Zeichnet das Schiff, sofern an diesem Punkt
		 */
		if (xShipPosition - xMapPosition == xScreenPos - (zoom/2) &&
			yShipPosition - yMapPosition == yScreenPos - (zoom/2))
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
			Monster surfMonst = MainWindow.surfaceMonsters[i];
			if (surfMonst != null){
				if ( (surfMonst.x-xMapPosition) == (xScreenPos - (zoom/2)) && (surfMonst.y-yMapPosition) == (yScreenPos - (zoom/2))){
					drawTile(g, surfMonst.type.tile, xScreenPos, yScreenPos);
				}
			}
		}
	}

	/*
	 * Ermittelt aus der dbTile-Table, ob dieses Tile betretbar ist oder nicht
	 */
	private boolean getTileBetretbar(int tile_type, char map_char){
		boolean result = false;
		// The first tile matching both map_char and type decides. With no match the result is
		// false.
		for (int i=0;i<tiles.length;i++){
			if (tiles[i].map_char == map_char
				&& tiles[i].type == tile_type){
				// Only the string "true", in any case, counts as walkable; every other value means
				// false.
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
		// An unknown map character counts as not see-through, which ends a sight ray there.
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
		// With no matching tile, nothing is drawn and the cell keeps whatever was painted beneath
		// it.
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
		int tileNr = -1;
		for (int i=0;i<tiles.length;i++){
			// Names are compared case-sensitively, and the first match wins.
			if (tiles[i].name.compareTo(tileName) == 0){
				tileNr = i;
				break;
			}
		}
		if (tileNr != -1){
			// Only tiles with type below 7 are placed on the grid; any other type is drawn at the
			// panel origin (0, 0) and ignores x and y.
			if (tiles[tileNr].type < 7)
				g.drawImage(img[tileNr], x*scaleFacX, y*scaleFacY, this);
		else
			g.drawImage(img[tileNr],
						0, 0,
						this);
		}
	}
	private void drawTile (Graphics g, String tileName, float x, float y){
		int tileNr = -1;
		for (int i=0;i<tiles.length;i++){
			if (tiles[i].name.compareTo(tileName) == 0){
				tileNr = i;
				break;
			}
		}
		if (tileNr != -1){
			// x and y here are fractions of the panel size, so 0.5f, 0.25f on a 400x300 panel
			// draws at pixel (200, 75).
			g.drawImage(img[tileNr], (int)(aktWidth*x), (int)(aktHeight*y), this);
		}
	}
	
	public Tile getTileByName (String tileName){
		int tileNr = -1;
		for (int i=0;i<tiles.length;i++){
			if (tiles[i].name.compareTo(tileName) == 0){
				tileNr = i;
				break;
			}
		}
		// An unknown name leaves tileNr at -1, so this throws ArrayIndexOutOfBoundsException
		// instead of returning null.
		return tiles[tileNr];
	}

	public void startSoundPlayer(SoundPlayer sndPlayer) {
		// aktSoundPlayer starts as null, so it must be set before the first call. The old player
		// is stopped before being replaced so that only one plays at a time.
		aktSoundPlayer.stop();
		aktSoundPlayer = sndPlayer;
		aktSoundPlayer.reset();
		aktSoundPlayer.play();
	}
	
}
