/*
 * Loads one XML document from a file path or a URL and turns its elements into the game's model
 * objects: overworld and name grids, tiles, monster types, settlements with citizens, dungeons
 * with levels and tactic screens, classes, armour, weapons, professions, spells, texts, parameters
 * and a saved game state. Each constructor builds the shared XMLParser, feeds it the stream and
 * keeps the resulting Document, and all getters then query that same parser, so they only see what
 * the constructor parsed. Grids are stored column-first as map[x][y], with the width taken from a
 * row's text length and the height from the count of row elements. Required attributes are read
 * without checks, so a missing one ends in a NullPointerException and a non-numeric value in a
 * NumberFormatException. getSpielstand resolves inventory numbers against MainWindow.waffen and
 * MainWindow.ruestungen, so those arrays must be filled before it is called.
 */
package tools;

import classes.Citizen;
import classes.Dungeon;
import classes.Dungeonlevel;
import classes.Item;
import classes.Klasse;
import classes.MonsterType;
import classes.NameMap;
import classes.NameMapTile;
import classes.Profession;
import classes.Ruestung;
import classes.Settlement;
import classes.Spell;
import classes.Spielstand;
import classes.SurfaceMap;
import classes.TacticScreen;
import classes.Tile;
import classes.Waffe;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ui.MainWindow;

public class GameXMLDocument {
	/**
	 * Created in loadXmlDoc and used by every getter for node lookups; a new instance replaces it
	 * each time loadXmlDoc runs.
	 */
	public XMLParser parser;
	/**
	 * Read from the parser immediately after the parser is constructed, before any stream has been
	 * parsed into it.
	 */
	public Node root;
	
	/**
	 * Holds what the parser returned after parsing; the getters do not read it and go through
	 * parser instead.
	 */
	public Document doc;

	/**
	 * Parsing happens here, so any getter can be called directly after construction.
	 */
	public GameXMLDocument(String xmlFileName) {
		doc = loadXmlDoc(xmlFileName);
	}	
	
	/**
	 * Same as the path constructor, but the stream comes from a URLConnection, so any URL the JVM
	 * can open (file or jar URLs, for example) can be used.
	 */
	public GameXMLDocument(URL urlXmlFileName) {
		doc = loadXmlDoc(urlXmlFileName);
	}
	
	/**
	 * The parser must exist before root can be read and before the stream is handed to it;
	 * construction errors are only printed.
	 */
	private Document loadXmlDoc(URL urlGameXML) {
		// Datei einlesen
		try {
			parser = new XMLParser();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		root = parser.getRootNode();
		InputStream fis = null;
		URLConnection conn = null;
		try{
			// connect() is called before getInputStream(); any IOException, including
			// FileNotFoundException for a missing resource, is printed, parsing is skipped, and
			// the method still returns whatever getDocument yields.
			conn = urlGameXML.openConnection();
			conn.connect();
			fis = conn.getInputStream();
			parser.parseDocument(fis);
	    }catch(FileNotFoundException e) {
	      e.printStackTrace();
	    }catch(IOException e) {
	      e.printStackTrace();
	    }finally {
	      try{
	        // Closing in finally releases the stream whether parsing succeeded or threw; a close
	        // failure is only printed.
	        if(fis != null) fis.close();
	      }catch(IOException e) {
	        e.printStackTrace();
	      }
	    }
		
		// XML-Doc zurückgeben
		return parser.getDocument();
	}
	
	/**
	 * Unlike the URL variant, a missing file only prints a stack trace and parseDocument is still
	 * called afterwards.
	 */
	private Document loadXmlDoc(String xmlFileName) {
		// Datei einlesen
		try {
			parser = new XMLParser();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		root = parser.getRootNode();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(xmlFileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		parser.parseDocument(fis);
		
		// XML-Doc zurückgeben
		return parser.getDocument();		
	}
	
	/**
	 * Builds the overworld grid from the first surface_map element: each row child adds one y line
	 * of characters, and each item under an items child becomes an Item at its x/y. The width
	 * comes from the text of the child at index 1, so that child must be a row of full width, and
	 * each later row must be at least that long.
	 */
	public SurfaceMap getSurfaceMap() {
		SurfaceMap result = new SurfaceMap();
		
		Node[] nodes = parser.getNodes("surface_map");
		Node[] subNodes = parser.getChildNodes(nodes[0]);
		// The y dimension is sized by the total child count (rows, items and any other nodes),
		// which is never below the row count, so the slots past height stay '\0'.
		result.map = new char[subNodes[1].getTextContent().length()][subNodes.length];
		
		// Kartenhöhe bestimmen;
		result.height  = 0;
		for(int ic=0; ic<subNodes.length; ic++){
			if(subNodes[ic].getNodeName().compareTo("row") == 0){
				// Only children named exactly "row" (case-sensitive) add to the height; items and
				// other children do not.
				result.height++;
			}
		}
		
		// Kartenbreite bestimmen;
		result.width = subNodes[1].getTextContent().length();		
		
		int y=0;
		// Items und Map auslesen		
		for(int i=0; i<subNodes.length; i++){
			if(subNodes[i].getNodeName().compareTo("row") == 0){
				String strRow = subNodes[i].getTextContent();
				for(int x = 0; x < result.width; x++){
					try {
						// x runs across the width while y only advances after a whole row, e.g. a
						// third row "~~.#" fills map[0][2] through map[3][2].
						result.map[x][y] = strRow.charAt(x);
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
						System.out.println("x:"+x+" y:"+ y);
						// An array overrun prints the cell coordinates and ends the JVM with
						// status 0 instead of throwing to the caller.
						System.exit(0);
					}							
				}
				y++;
			}	
			// Rows and items are checked independently on the same child, so an items element may
			// stand before, between or after the rows without shifting y.
			if(subNodes[i].getNodeName().equalsIgnoreCase("items")){
				Node[] itemNodes = parser.getChildNodes(subNodes[i]);
				for(int iItems = 0; iItems < itemNodes.length; iItems++){
					if(itemNodes[iItems].getNodeName().equalsIgnoreCase("item")){
						// name goes through umlaut replacement, x and y must be integers, effect
						// and param are required; param is passed raw here, whereas the settlement
						// and inventory readers also convert it.
						NamedNodeMap attr = itemNodes[iItems].getAttributes();
						// Item anlegen
						Item item = new Item(HelpMethods.replaceUmlauts(attr.getNamedItem("name").getNodeValue()),									
									Integer.parseInt(attr.getNamedItem("x").getNodeValue()),
									Integer.parseInt(attr.getNamedItem("y").getNodeValue()),									
									attr.getNamedItem("effect").getNodeValue(),									
									attr.getNamedItem("param").getNodeValue());
						// Add to Map
						result.items.add(item);
					}
				}
			}
						
		}
		
		return result;
	}
	
	/**
	 * Reads the first name_map element with the same grid rules as getSurfaceMap, and also builds
	 * a table from map tile string to NameMapTile.
	 */
	public NameMap getNameMap() {
		NameMap result = new NameMap();;
		
		Node[] nodes = parser.getNodes("name_map");
		Node[] subNodes = parser.getChildNodes(nodes[0]);
		// As in getSurfaceMap, width comes from child index 1 and the y size from the total child
		// count.
		result.map = new char[subNodes[1].getTextContent().length()][subNodes.length];
		
		// Kartenhöhe bestimmen;
		result.height  = 0;
		for(int ic=0; ic<subNodes.length; ic++){
			if(subNodes[ic].getNodeName().compareTo("row") == 0){
				result.height++;
			}
		}
		
		// Kartenbreite bestimmen;
		result.width = subNodes[1].getTextContent().length();		
		
		int y=0;
		// Items und Map auslesen		
		for(int i=0; i<subNodes.length; i++){
			if(subNodes[i].getNodeName().compareTo("row") == 0){
				String strRow = subNodes[i].getTextContent();
				for(int x = 0; x < result.width; x++){
					try {
						result.map[x][y] = strRow.charAt(x);
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
						System.out.println("x:"+x+" y:"+ y);
						System.exit(0);
					}							
				}
				y++;
			}	
			// Name-map tiles sit under a name_map_tiles child, which may appear anywhere among the
			// rows.
			if(subNodes[i].getNodeName().equalsIgnoreCase("name_map_tiles")){
				Node[] tileNodes = parser.getChildNodes(subNodes[i]);
				for(int iTiles = 0; iTiles < tileNodes.length; iTiles++){
					if(tileNodes[iTiles].getNodeName().equalsIgnoreCase("name_map_tile")){
						// Entries are keyed by the map_tile attribute, so a repeated key replaces
						// the earlier tile; ambush, monst_typ and monst_cnt default to 0 when
						// absent, while text is required.
						NamedNodeMap attr = tileNodes[iTiles].getAttributes();
						// NameMapTile anlegen						
						result.nameMapTiles.put(attr.getNamedItem("map_tile").getNodeValue(),
								new NameMapTile(
										attr.getNamedItem("ambush") != null?Integer.parseInt(attr.getNamedItem("ambush").getNodeValue()):0,									
										attr.getNamedItem("monst_typ") != null?Integer.parseInt(attr.getNamedItem("monst_typ").getNodeValue()):0,									
										attr.getNamedItem("monst_cnt") != null?Integer.parseInt(attr.getNamedItem("monst_cnt").getNodeValue()):0,									
										HelpMethods.replaceUmlauts(attr.getNamedItem("text").getNodeValue()))
								);						
					}
				}
			}
						
		}
		
		return result;
	}
	
	/**
	 * Collects the direct monstertype children of the first monstertypes element and keys each
	 * MonsterType by its id.
	 */
	public HashMap<Integer, MonsterType> getMonsterTypes() {
		Node[] nodes = parser.getNodes("monstertypes");
		Node[] subNodes = parser.getChildNodes(nodes[0]);
		ArrayList<Node> arMonsterNodes = new ArrayList<Node>();
		for(int i=0; i<subNodes.length; i++){
			// compareTo is case-sensitive, so only the exact lowercase name "monstertype" is
			// picked up.
			if(subNodes[i].getNodeName().compareTo("monstertype") == 0){
				arMonsterNodes.add(subNodes[i]);
			}
		}
		HashMap<Integer, MonsterType> result = new HashMap<Integer, MonsterType>();
		for (int i = 0; i < arMonsterNodes.size(); i++) {
			NamedNodeMap attr = arMonsterNodes.get(i).getAttributes();
			// A missing id maps to key 0, and a repeated id replaces the earlier entry, e.g. two
			// types with id 3 leave only the later one. name, name_mz and tile are required;
			// spawnarea keeps only its first character and defaults to '@'; numbers default to 0,
			// text fields to "", and poison is true only for a case-insensitive "true".
			result.put(attr.getNamedItem("id")!=null?Integer.parseInt(attr.getNamedItem("id").getNodeValue()):0
					,new MonsterType(
					HelpMethods.replaceUmlauts(attr.getNamedItem("name").getNodeValue()),
					HelpMethods.replaceUmlauts(attr.getNamedItem("name_mz").getNodeValue()),
					attr.getNamedItem("tile").getNodeValue(),
					attr.getNamedItem("spawnarea")!=null?attr.getNamedItem("spawnarea").getNodeValue().charAt(0):'@',
					attr.getNamedItem("maxhp")!=null?Integer.parseInt(attr.getNamedItem("maxhp").getNodeValue()):0,
					attr.getNamedItem("st")!=null?Integer.parseInt(attr.getNamedItem("st").getNodeValue()):0,					
					attr.getNamedItem("dx")!=null?Integer.parseInt(attr.getNamedItem("dx").getNodeValue()):0,
					attr.getNamedItem("mg")!=null?Integer.parseInt(attr.getNamedItem("mg").getNodeValue()):0,
					attr.getNamedItem("attack")!=null?HelpMethods.replaceUmlauts(attr.getNamedItem("attack").getNodeValue()):"",
					attr.getNamedItem("exp")!=null?Integer.parseInt(attr.getNamedItem("exp").getNodeValue()):0,					
					attr.getNamedItem("poison")!=null?attr.getNamedItem("poison").getNodeValue().equalsIgnoreCase("true"):false,
					attr.getNamedItem("casts")!=null?HelpMethods.replaceUmlauts(attr.getNamedItem("casts").getNodeValue()):"",
					attr.getNamedItem("waffe")!=null?HelpMethods.replaceUmlauts(attr.getNamedItem("waffe").getNodeValue()):"",
					attr.getNamedItem("maxgold")!=null?Integer.parseInt(attr.getNamedItem("maxgold").getNodeValue()):0
					)
				);			
		}		
		return result;
	}
	
	/**
	 * Returns tiles in document order under the first tiles element, so an array index is a
	 * position, not the type attribute.
	 */
	public Tile[] getTiles() {
		Node[] nodes = parser.getNodes("tiles");
		Node[] subNodes = parser.getChildNodes(nodes[0]);
		ArrayList<Node> arTileNodes = new ArrayList<Node>();
		for(int i=0; i<subNodes.length; i++){
			if(subNodes[i].getNodeName().compareTo("tile") == 0){
				arTileNodes.add(subNodes[i]);
			}
		}
		Tile[] result = new Tile[arTileNodes.size()];
		for (int i = 0; i < arTileNodes.size(); i++) {
			NamedNodeMap attr = arTileNodes.get(i).getAttributes();
			// type, name and gif_file are required. map_char keeps its first character and
			// defaults to '@'; the three flags are handed on as strings, defaulting to "true" for
			// betretbar and transparent and "false" for schiffbar.
			result[i] = new Tile(Integer.parseInt(attr.getNamedItem("type").getNodeValue()),
					attr.getNamedItem("name").getNodeValue(),									
					attr.getNamedItem("gif_file").getNodeValue(),
					(attr.getNamedItem("map_char")!=null) ? attr.getNamedItem("map_char").getNodeValue().charAt(0) : '@' ,
					(attr.getNamedItem("betretbar")!=null) ? attr.getNamedItem("betretbar").getNodeValue() : "true" ,
					(attr.getNamedItem("schiffbar")!=null) ? attr.getNamedItem("schiffbar").getNodeValue() : "false" ,
					(attr.getNamedItem("transparent")!=null)?attr.getNamedItem("transparent").getNodeValue() : "true");			
		}		
		return result;
	}
	
	/**
	 * Builds one Settlement for each settlement element found by the parser, in the order
	 * returned. Each one gets its own grid, citizen list and item list.
	 */
	public Settlement[] getSettlements() {
		String name = "";
		int posx = 0;	
		int posy = 0;
		int startposx = 0;	
		int startposy = 0;
		char[][] map = null;
		int mapHeight = 0;
		int mapWidth = 0;
		// Declared outside the loop, so values left here carry over between settlements unless a
		// later child resets them.
		char margintile = '@';
		ArrayList<Citizen> citizens = new ArrayList<Citizen>();
		ArrayList<Item> items = new ArrayList<Item>();
		
		Node[] settlements = parser.getNodes("settlement");
		Settlement[] results = new Settlement[settlements.length];		
		for(int iSett=0; iSett < settlements.length; iSett++){
			NamedNodeMap attr = settlements[iSett].getAttributes();
			
			// name, posx, posy, startposx, startposy and margintile are required; the name is not
			// umlaut-converted, and margintile keeps only its first character.
			name = attr.getNamedItem("name").getNodeValue();
			posx = Integer.parseInt(attr.getNamedItem("posx").getNodeValue());	
			posy = Integer.parseInt(attr.getNamedItem("posy").getNodeValue());
			startposx = Integer.parseInt(attr.getNamedItem("startposx").getNodeValue());	
			startposy = Integer.parseInt(attr.getNamedItem("startposy").getNodeValue());
			margintile = attr.getNamedItem("margintile").getNodeValue().charAt(0);
			
			
			Node[] settNodes = parser.getChildNodes(settlements[iSett]);
			// citizens and items are fresh lists for every settlement, but map, mapWidth and
			// mapHeight are not reset, so a settlement without a map child receives the previous
			// settlement's grid, or null for the first one.
			citizens = new ArrayList<Citizen>();
			items = new ArrayList<Item>();
			for(int i=0; i<settNodes.length; i++){
				if(settNodes[i].getNodeName().compareTo("map") == 0){
					Node[] subNodes = parser.getChildNodes(settNodes[i]);
					
					// Kartenhöhe bestimmen;
					mapHeight  = 0;
					for(int ic=0; ic<subNodes.length; ic++){
						if(subNodes[ic].getNodeName().compareTo("row") == 0){
							mapHeight++;
						}
					}
					
					// Kartenbreite bestimmen;
					mapWidth = subNodes[1].getTextContent().length();
					map = new char[mapWidth][mapHeight];
					
					// Map auslesen
					int y=0;
					for(int iSubNode=0; iSubNode<subNodes.length; iSubNode++){
						if(subNodes[iSubNode].getNodeName().compareTo("row") == 0){
							String strRow = subNodes[iSubNode].getTextContent();
							for(int x = 0; x < mapWidth; x++){
								try {
									// The fill uses the same column-first layout and the same
									// exit-on-overrun behaviour as the surface map.
									map[x][y] = strRow.charAt(x);
								} catch (ArrayIndexOutOfBoundsException e) {
									e.printStackTrace();
									System.out.println("x:"+x+" y:"+ y);
									System.exit(0);
								}							
							}
							y++;
						}						
					}
				}
				// Each citizen is given the map variable as it stands at that moment, so the map
				// child must come before citizens for them to receive this settlement's grid.
				if(settNodes[i].getNodeName().equalsIgnoreCase("citizens")){
					Node[] subNodes = parser.getChildNodes(settNodes[i]);
					// Einwohner durchlaufen
					for(int iCitizen=0; iCitizen<subNodes.length; iCitizen++){
						if(subNodes[iCitizen].getNodeName().equalsIgnoreCase("citizen")){
							NamedNodeMap attrCitizen = subNodes[iCitizen].getAttributes();
							
							// citTexte sammeln
							Node[] citNodes = parser.getChildNodes(subNodes[iCitizen]);
							ArrayList<String> cittexts = new ArrayList<String>();
							ArrayList<String> keys = new ArrayList<String>();
							ArrayList<Integer> actions = new ArrayList<Integer>();
							ArrayList<String> param = new ArrayList<String>();
							// The four lists grow together, one entry per cittext child, so index
							// i in each list belongs to the same text; text, key, action and param
							// are all required, and action must be an integer.
							for(int iCittext=0; iCittext<citNodes.length; iCittext++){
								if(citNodes[iCittext].getNodeName().equalsIgnoreCase("cittext")){
									NamedNodeMap attrCittext = citNodes[iCittext].getAttributes();									
									cittexts.add(HelpMethods.replaceUmlauts(attrCittext.getNamedItem("text").getNodeValue()));
									keys.add(HelpMethods.replaceUmlauts(attrCittext.getNamedItem("key").getNodeValue()));
									actions.add(Integer.parseInt(attrCittext.getNamedItem("action").getNodeValue()));
									param.add(HelpMethods.replaceUmlauts(attrCittext.getNamedItem("param").getNodeValue()));
								}
							}
							// Citizen anlegen
							Citizen cit = new Citizen(HelpMethods.replaceUmlauts(attrCitizen.getNamedItem("name").getNodeValue())
									, attrCitizen.getNamedItem("tile").getNodeValue()
									, attrCitizen.getNamedItem("maptile").getNodeValue().charAt(0)
									, HelpMethods.replaceUmlauts(attrCitizen.getNamedItem("text").getNodeValue())
									, map // map;
									, cittexts
									, keys
									, actions
									, param								
								);
							// In die Liste übergeben
							citizens.add(cit);
						}
					}
				}
				// Settlement items follow the surface map format, except that param is also
				// umlaut-converted.
				if(settNodes[i].getNodeName().equalsIgnoreCase("items")){
					Node[] itemNodes = parser.getChildNodes(settNodes[i]);
					for(int iItems = 0; iItems < itemNodes.length; iItems++){
						if(itemNodes[iItems].getNodeName().equalsIgnoreCase("item")){
							NamedNodeMap attrItem = itemNodes[iItems].getAttributes();
							// Item anlegen
							Item item = new Item(
										HelpMethods.replaceUmlauts(attrItem.getNamedItem("name").getNodeValue()),									
										Integer.parseInt(attrItem.getNamedItem("x").getNodeValue()),
										Integer.parseInt(attrItem.getNamedItem("y").getNodeValue()),									
										attrItem.getNamedItem("effect").getNodeValue(),									
										HelpMethods.replaceUmlauts(attrItem.getNamedItem("param").getNodeValue()));
							// Add to List
							items.add(item);
						}
					}
				}
			}
			// Ergebnis eintragen
			results[iSett] = new Settlement(
					name, 
					posx, 
					posy,
					startposx,
					startposy,
					map, 
					mapWidth, 
					mapHeight,
					margintile,
					citizens,
					items					
					);			
		}		
		return results;
	}
	
	/**
	 * Builds one Dungeon for each dungeon element the parser returns. name is umlaut-converted,
	 * while posx, posy and wind are required integers.
	 */
	public Dungeon[] getDungeons() {
		String name = "";
		int posx = 0;	
		int posy = 0;
		int wind = 0;		
		Dungeonlevel[] dungeonlevels = null;		
		
		Node[] dungeons = parser.getNodes("dungeon");
		Dungeon[] results = new Dungeon[dungeons.length];		
		for(int iDung=0; iDung < dungeons.length; iDung++){
			NamedNodeMap attr = dungeons[iDung].getAttributes();
			
			name = HelpMethods.replaceUmlauts(attr.getNamedItem("name").getNodeValue());			
			posx = Integer.parseInt(attr.getNamedItem("posx").getNodeValue());	
			posy = Integer.parseInt(attr.getNamedItem("posy").getNodeValue());
			wind = Integer.parseInt(attr.getNamedItem("wind").getNodeValue());		
			
			Node[] dungNodes = parser.getChildNodes(dungeons[iDung]);
			// LevelnodeListe wird gebraucht um Anzahl der Levels zu bestimmen
			int levelCount = 0;
			// The first pass only counts level children so the array can be sized exactly. The
			// second pass fills it in document order, e.g. three level children land at indexes 0,
			// 1 and 2.
			for (int ic = 0; ic < dungNodes.length; ic++) {
				if (dungNodes[ic].getNodeName().compareTo("level") == 0) {
					levelCount++;
				}
			}
			// ---------------------------------------------------------------
			// Definitive Anzahl der Levels steht jetzt fest
			dungeonlevels = new Dungeonlevel[levelCount];
			// Level auslesen und in das Array stellen
			levelCount = 0;
			for (int i = 0; i < dungNodes.length; i++) {
				if (dungNodes[i].getNodeName().compareTo("level") == 0) {
					// Each level is parsed separately from its own node.
					dungeonlevels[levelCount++] = getDungeonlevel(dungNodes[i]);
				}
			}
			
			// Ergebnis eintragen
			results[iDung] = new Dungeon(
					name, 
					posx, 
					posy,
					wind,					
					dungeonlevels
					);			
		}		
		return results;
	}
	
	/* Private function, readout dungeonlevels, called by getDungeons()*/
	private Dungeonlevel getDungeonlevel(Node levelNode){
		// When a level lacks the matching child, items stays empty, tacticscreens and monsters
		// stay null, and monsterCount stays 1.
		Dungeonlevel result = null;

		int mapHeight = 0;
		int mapWidth = 0;
		char[][] map = null;
		ArrayList<Item> items = new ArrayList<Item>();
		TacticScreen[] tacticscreens = null;
		int[] monsters = null;
		int monsterCount = 1;

		Node[] subNodes = parser.getChildNodes(levelNode);

		// Kartenhöhe bestimmen;
		mapHeight = 0;
		for (int ic = 0; ic < subNodes.length; ic++) {
			if (subNodes[ic].getNodeName().compareTo("row") == 0) {
				mapHeight++;
			}
		}
		// Width comes from child index 1 as elsewhere; the array height is the exact row count.
		mapWidth = subNodes[1].getTextContent().length();
		map = new char[mapWidth][mapHeight];

		// Map auslesen
		int y = 0;
		for (int iSubNode = 0; iSubNode < subNodes.length; iSubNode++) {
			if (subNodes[iSubNode].getNodeName().compareTo("row") == 0) {
				String strRow = subNodes[iSubNode].getTextContent();
				for (int x = 0; x < mapWidth; x++) {
					// Both a row shorter than the width and an array overrun print the coordinates
					// and end the JVM.
					try {
						map[x][y] = strRow.charAt(x);
					} catch (StringIndexOutOfBoundsException e) {
						e.printStackTrace();
						System.out.println("x:" + x + " y:" + y);
						System.exit(0);
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
						System.out.println("x:" + x + " y:" + y);
						System.exit(0);
					}
				}
				y++;
			}
			// Items auslesen
			if (subNodes[iSubNode].getNodeName().equalsIgnoreCase("items")) {
				Node[] itemNodes = parser.getChildNodes(subNodes[iSubNode]);
				for (int iItems = 0; iItems < itemNodes.length; iItems++) {
					if (itemNodes[iItems].getNodeName().equalsIgnoreCase(
							"item")) {
						NamedNodeMap attrItem = itemNodes[iItems]
								.getAttributes();
						// Item anlegen
						Item item = new Item(HelpMethods
								.replaceUmlauts(attrItem.getNamedItem("name")
										.getNodeValue()),
								Integer.parseInt(attrItem.getNamedItem("x")
										.getNodeValue()), Integer
										.parseInt(attrItem.getNamedItem("y")
												.getNodeValue()),
								attrItem.getNamedItem("effect").getNodeValue(),
								attrItem.getNamedItem("param").getNodeValue());
						// Add to List
						items.add(item);
					}
				}
			}
			// Passing this node as parent limits the tactic screens to the ones nested in this
			// level.
			if (subNodes[iSubNode].getNodeName().equalsIgnoreCase(
					"tacticscreens")) {
				tacticscreens = getTacticScreens(subNodes[iSubNode]);
			}
			// Monster auslesen
			if (subNodes[iSubNode].getNodeName().equalsIgnoreCase("monsters")) {
				NamedNodeMap attr = subNodes[iSubNode].getAttributes();
				// count is a required integer attribute. The element's text is split on commas
				// into monster ids, e.g. "2,5,5" gives {2, 5, 5}; spaces around numbers or an
				// empty text make parseInt throw.
				monsterCount = Integer.parseInt(attr
						.getNamedItem("count")
						.getNodeValue());

				String strMonsters = subNodes[iSubNode].getTextContent();
				String[] arStrMonsters = strMonsters.split(",");
				// A later monsters element in the same level replaces both the count and the list.
				monsters = new int[arStrMonsters.length];
				for (int i = 0; i < arStrMonsters.length; i++) {
					monsters[i] = Integer.parseInt(arStrMonsters[i]);
				}
			}
		}
		result = new Dungeonlevel(
				map, 
				mapHeight, 
				mapWidth, 
				items, 
				tacticscreens, 
				monsters,
				monsterCount);
		
		return result;
	}
	
	/**
	 * Classes come from direct klasse children of the first klassen element, in document order.
	 */
	public Klasse[] getKlassen() {
		Node[] nodes = parser.getNodes("klassen");
		Node[] subNodes = parser.getChildNodes(nodes[0]);
		ArrayList<Node> arNodes = new ArrayList<Node>();
		for(int i=0; i<subNodes.length; i++){
			if(subNodes[i].getNodeName().compareTo("klasse") == 0){
				arNodes.add(subNodes[i]);
			}
		}
		Klasse[] result = new Klasse[arNodes.size()];
		for (int i = 0; i < arNodes.size(); i++) {
			NamedNodeMap attr = arNodes.get(i).getAttributes();			
			// name is required and umlaut-converted; hp, st, dx and mg default to 0.
			result[i] = new Klasse(
						HelpMethods.replaceUmlauts(attr.getNamedItem("name").getNodeValue()),
						attr.getNamedItem("hp")!=null?Integer.parseInt(attr.getNamedItem("hp").getNodeValue()):0,									
						attr.getNamedItem("st")!=null?Integer.parseInt(attr.getNamedItem("st").getNodeValue()):0,
						attr.getNamedItem("dx")!=null?Integer.parseInt(attr.getNamedItem("dx").getNodeValue()):0,									
						attr.getNamedItem("mg")!=null?Integer.parseInt(attr.getNamedItem("mg").getNodeValue()):0					
						);			
		}		
		return result;
	}
	
	/**
	 * Armour entries come from direct ruestung children of the first ruestungen element.
	 */
	public Ruestung[] getRuestungen() {
		Node[] nodes = parser.getNodes("ruestungen");
		Node[] subNodes = parser.getChildNodes(nodes[0]);
		ArrayList<Node> arNodes = new ArrayList<Node>();
		for(int i=0; i<subNodes.length; i++){
			if(subNodes[i].getNodeName().compareTo("ruestung") == 0){
				arNodes.add(subNodes[i]);
			}
		}
		Ruestung[] result = new Ruestung[arNodes.size()];
		for (int i = 0; i < arNodes.size(); i++) {
			NamedNodeMap attr = arNodes.get(i).getAttributes();			
			// id, schutz and preis default to 0; the array order follows the document, not the id
			// value.
			result[i] = new Ruestung(
						HelpMethods.replaceUmlauts(attr.getNamedItem("name").getNodeValue()),
						attr.getNamedItem("id")!=null?Integer.parseInt(attr.getNamedItem("id").getNodeValue()):0,									
						attr.getNamedItem("schutz")!=null?Integer.parseInt(attr.getNamedItem("schutz").getNodeValue()):0,
						attr.getNamedItem("preis")!=null?Integer.parseInt(attr.getNamedItem("preis").getNodeValue()):0			
						);			
		}		
		return result;
	}
	
	/**
	 * Weapons come from direct waffe children of the first waffen element.
	 */
	public Waffe[] getWaffen() {
		Node[] nodes = parser.getNodes("waffen");
		Node[] subNodes = parser.getChildNodes(nodes[0]);
		ArrayList<Node> arNodes = new ArrayList<Node>();
		for(int i=0; i<subNodes.length; i++){
			if(subNodes[i].getNodeName().compareTo("waffe") == 0){
				arNodes.add(subNodes[i]);
			}
		}
		Waffe[] result = new Waffe[arNodes.size()];
		for (int i = 0; i < arNodes.size(); i++) {
			NamedNodeMap attr = arNodes.get(i).getAttributes();			
			// typ, id, st and preis default to 0; the array order is document order, which is what
			// the index numbers in inv_waffen refer to.
			result[i] = new Waffe(
						HelpMethods.replaceUmlauts(attr.getNamedItem("name").getNodeValue()),
						attr.getNamedItem("typ")!=null?Integer.parseInt(attr.getNamedItem("typ").getNodeValue()):0,
						attr.getNamedItem("id")!=null?Integer.parseInt(attr.getNamedItem("id").getNodeValue()):0,
						attr.getNamedItem("st")!=null?Integer.parseInt(attr.getNamedItem("st").getNodeValue()):0,
						attr.getNamedItem("preis")!=null?Integer.parseInt(attr.getNamedItem("preis").getNodeValue()):0
						);			
		}		
		return result;
	}
	
	/**
	 * Professions come from direct profession children of the first professionen element.
	 */
	public Profession[] getProfessions() {
		Node[] nodes = parser.getNodes("professionen");
		Node[] subNodes = parser.getChildNodes(nodes[0]);
		ArrayList<Node> arNodes = new ArrayList<Node>();
		for(int i=0; i<subNodes.length; i++){
			if(subNodes[i].getNodeName().compareTo("profession") == 0){
				arNodes.add(subNodes[i]);
			}
		}
		Profession[] result = new Profession[arNodes.size()];
		for (int i = 0; i < arNodes.size(); i++) {
			NamedNodeMap attr = arNodes.get(i).getAttributes();			
			// ex1 to ex8 default to 0, while level1 to level8, rendertile, growdouble, kistoff,
			// tueroff, toeten and noweapon are required; growdouble, kistoff, tueroff and toeten
			// are handed on as raw strings.
			result[i] = new Profession(
						HelpMethods.replaceUmlauts(
								attr.getNamedItem("name").getNodeValue()),
						attr.getNamedItem("rendertile").getNodeValue(),
						attr.getNamedItem("ex1") != null?Integer.parseInt(attr.getNamedItem("ex1").getNodeValue()):0,		
						HelpMethods.replaceUmlauts(attr.getNamedItem("level1").getNodeValue()),												
						attr.getNamedItem("ex2") != null?Integer.parseInt(attr.getNamedItem("ex2").getNodeValue()):0,		
						HelpMethods.replaceUmlauts(attr.getNamedItem("level2").getNodeValue()),
						attr.getNamedItem("ex3") != null?Integer.parseInt(attr.getNamedItem("ex3").getNodeValue()):0,		
						HelpMethods.replaceUmlauts(attr.getNamedItem("level3").getNodeValue()),
						attr.getNamedItem("ex4") != null?Integer.parseInt(attr.getNamedItem("ex4").getNodeValue()):0,		
						HelpMethods.replaceUmlauts(attr.getNamedItem("level4").getNodeValue()),
						attr.getNamedItem("ex5") != null?Integer.parseInt(attr.getNamedItem("ex5").getNodeValue()):0,		
						HelpMethods.replaceUmlauts(attr.getNamedItem("level5").getNodeValue()),
						attr.getNamedItem("ex6") != null?Integer.parseInt(attr.getNamedItem("ex6").getNodeValue()):0,		
						HelpMethods.replaceUmlauts(attr.getNamedItem("level6").getNodeValue()),
						attr.getNamedItem("ex7") != null?Integer.parseInt(attr.getNamedItem("ex7").getNodeValue()):0,		
						HelpMethods.replaceUmlauts(attr.getNamedItem("level7").getNodeValue()),
						attr.getNamedItem("ex8") != null?Integer.parseInt(attr.getNamedItem("ex8").getNodeValue()):0,		
						HelpMethods.replaceUmlauts(attr.getNamedItem("level8").getNodeValue()),
						attr.getNamedItem("growdouble").getNodeValue(),									
						attr.getNamedItem("ruestung") != null?Integer.parseInt(attr.getNamedItem("ruestung").getNodeValue()):0,	
						attr.getNamedItem("waffenTyp") != null?Integer.parseInt(attr.getNamedItem("waffenTyp").getNodeValue()):0,									
						attr.getNamedItem("kistoff").getNodeValue(),									
						attr.getNamedItem("tueroff").getNodeValue(),									
						attr.getNamedItem("toeten").getNodeValue(),									
						HelpMethods.replaceUmlauts(attr.getNamedItem("noweapon").getNodeValue())									
						);			
		}		
		return result;
	}

	/**
	 * Reads the first spielstand element. All twenty-one position and status attributes are
	 * required integers, then characters and the three inventories come from its children.
	 */
	public Spielstand getSpielstand() {

		Node[] nodes = parser.getNodes("spielstand");
		NamedNodeMap attrSpielst = nodes[0].getAttributes();
		int posx = Integer.parseInt(
				attrSpielst.getNamedItem("posx").getNodeValue());
		int posy = Integer.parseInt(
				attrSpielst.getNamedItem("posy").getNodeValue());
		int posshipx = Integer.parseInt(
				attrSpielst.getNamedItem("posshipx").getNodeValue());
		int posshipy = Integer.parseInt(
				attrSpielst.getNamedItem("posshipy").getNodeValue());
		int gold = Integer.parseInt(
				attrSpielst.getNamedItem("gold").getNodeValue());
		int food = Integer.parseInt(
				attrSpielst.getNamedItem("food").getNodeValue());
		int keys = Integer.parseInt(
				attrSpielst.getNamedItem("keys").getNodeValue());
		int torches = Integer.parseInt(
				attrSpielst.getNamedItem("torches").getNodeValue());
		int textsize = Integer.parseInt(
				attrSpielst.getNamedItem("textsize").getNodeValue());
		int onBoard = Integer.parseInt(
				attrSpielst.getNamedItem("onBoard").getNodeValue());
		int aktSettlement = Integer.parseInt(
				attrSpielst.getNamedItem("aktSettlement").getNodeValue());
		int xSettPosition = Integer.parseInt(
				attrSpielst.getNamedItem("xSettPosition").getNodeValue());
		int ySettPosition = Integer.parseInt(
				attrSpielst.getNamedItem("ySettPosition").getNodeValue());
		int aktDungeon = Integer.parseInt(
				attrSpielst.getNamedItem("aktDungeon").getNodeValue());
		int xDungPosition = Integer.parseInt(
				attrSpielst.getNamedItem("xDungPosition").getNodeValue());
		int yDungPosition = Integer.parseInt(
				attrSpielst.getNamedItem("yDungPosition").getNodeValue());
		int aktDungLevel = Integer.parseInt(
				attrSpielst.getNamedItem("aktDungLevel").getNodeValue());
		int dungViewDirection = Integer.parseInt(
				attrSpielst.getNamedItem("dungViewDirection").getNodeValue());
		int light = Integer.parseInt(
				attrSpielst.getNamedItem("light").getNodeValue());
		int renderMode = Integer.parseInt(
				attrSpielst.getNamedItem("renderMode").getNodeValue());
		int oldRenderMode = Integer.parseInt(
				attrSpielst.getNamedItem("oldRenderMode").getNodeValue());
		
		Node[] subNodes = parser.getChildNodes(nodes[0]);
		ArrayList<Node> arNodes = new ArrayList<Node>();
		for(int i=0; i<subNodes.length; i++){
			if(subNodes[i].getNodeName().compareTo("character") == 0){
				arNodes.add(subNodes[i]);
			}
		}
		// Fully qualified so the model class is not confused with java.lang.Character.
		classes.Character[] characters = new classes.Character[arNodes.size()];
		for (int i = 0; i < arNodes.size(); i++) {
			NamedNodeMap attr = arNodes.get(i).getAttributes();			
			// Only name is required; every numeric stat defaults to 0, and zustand keeps its first
			// character or '\0' when absent.
			characters[i] = 
					new classes.Character(
							HelpMethods.replaceUmlauts(attr.getNamedItem("name").getNodeValue()),
							attr.getNamedItem("kl")!=null?Integer.parseInt(attr.getNamedItem("kl").getNodeValue()):0,
							attr.getNamedItem("pr")!=null?Integer.parseInt(attr.getNamedItem("pr").getNodeValue()):0,
							attr.getNamedItem("lv")!=null?Integer.parseInt(attr.getNamedItem("lv").getNodeValue()):0,
							attr.getNamedItem("akthp")!=null?Integer.parseInt(attr.getNamedItem("akthp").getNodeValue()):0,
							attr.getNamedItem("aktmg")!=null?Integer.parseInt(attr.getNamedItem("aktmg").getNodeValue()):0,
							attr.getNamedItem("hp")!=null?Integer.parseInt(attr.getNamedItem("hp").getNodeValue()):0,
							attr.getNamedItem("st")!=null?Integer.parseInt(attr.getNamedItem("st").getNodeValue()):0,
							attr.getNamedItem("dx")!=null?Integer.parseInt(attr.getNamedItem("dx").getNodeValue()):0,
							attr.getNamedItem("mg")!=null?Integer.parseInt(attr.getNamedItem("mg").getNodeValue()):0,
							attr.getNamedItem("rs")!=null?Integer.parseInt(attr.getNamedItem("rs").getNodeValue()):0,
							attr.getNamedItem("wf")!=null?Integer.parseInt(attr.getNamedItem("wf").getNodeValue()):0,
							attr.getNamedItem("exp")!=null?Integer.parseInt(attr.getNamedItem("exp").getNodeValue()):0,
							attr.getNamedItem("zustand")!=null?attr.getNamedItem("zustand").getNodeValue().charAt(0):'\0'
					);
		}

		ArrayList<Waffe> invWaffen = new ArrayList<Waffe>();
		ArrayList<Ruestung> invRuestung = new ArrayList<Ruestung>();
		ArrayList<Item> invItems = new ArrayList<Item>();
		// The node list is reused for each inventory section, so it is replaced before every new
		// search.
		arNodes = new ArrayList<Node>();

		// Waffen auslesen
		for(int i=0; i<subNodes.length; i++){
			if(subNodes[i].getNodeName().compareTo("inv_waffen") == 0){
				arNodes.add(subNodes[i]);
			}
		}
		String strInvCsv = null;
		String[] arCsv;
		// If several inv_waffen children exist, only the last one's text is used; if none exists
		// strInvCsv stays null and split throws NullPointerException, so the element must be
		// present even when empty.
		for (int i = 0; i < arNodes.size(); i++) {
			strInvCsv = arNodes.get(i).getTextContent();
		}
		arCsv = strInvCsv.split(",");		
		for(int i=0; i<arCsv.length; i++){
			// Empty entries are skipped, so an empty text or "1,,4" both work; "1,,4" adds
			// MainWindow.waffen[1] and MainWindow.waffen[4]. The numbers are positions in that
			// array.
			if(arCsv[i].length() > 0){
				invWaffen.add(MainWindow.waffen[Integer.parseInt(arCsv[i])]);	
			}
		}
		// Rüstung auslesen	
		arNodes = new ArrayList<Node>();
		for(int i=0; i<subNodes.length; i++){
			if(subNodes[i].getNodeName().compareTo("inv_ruest") == 0){
				arNodes.add(subNodes[i]);
			}
		}
		strInvCsv = null;
		// Armour follows the same last-node-wins and must-exist rules, with numbers resolved as
		// positions in MainWindow.ruestungen.
		for (int i = 0; i < arNodes.size(); i++) {
			strInvCsv = arNodes.get(i).getTextContent();
		}
		arCsv = strInvCsv.split(",");		
		for(int i=0; i<arCsv.length; i++){
			if(arCsv[i].length() > 0){
				invRuestung.add(MainWindow.ruestungen[Integer.parseInt(arCsv[i])]);	
			}
		}
		
		// Items auslesen
		arNodes = new ArrayList<Node>();
		for(int i=0; i<subNodes.length; i++){
			if(subNodes[i].getNodeName().compareTo("inv_items") == 0){
				arNodes.add(subNodes[i]);
			}
		}
		Item item;
		// Unlike the two comma lists, items from all inv_items children are added, each item in
		// full attribute form with umlaut-converted name and param.
		for (int i = 0; i < arNodes.size(); i++) {
			Node[] itemNodes = parser.getChildNodes(arNodes.get(i));
			for(int iItems = 0; iItems < itemNodes.length; iItems++){
				if(itemNodes[iItems].getNodeName().equalsIgnoreCase("item")){
					NamedNodeMap attrItem = itemNodes[iItems].getAttributes();
					// Item anlegen
					item = new Item(
								HelpMethods.replaceUmlauts(attrItem.getNamedItem("name").getNodeValue()),									
								Integer.parseInt(attrItem.getNamedItem("x").getNodeValue()),
								Integer.parseInt(attrItem.getNamedItem("y").getNodeValue()),									
								attrItem.getNamedItem("effect").getNodeValue(),									
								HelpMethods.replaceUmlauts(attrItem.getNamedItem("param").getNodeValue()));
					// Add to Map
					invItems.add(item);
				}
			}
		}

		// The constructor argument order must match Spielstand exactly, since most values are
		// plain ints.
		Spielstand result = new Spielstand(
				posx,
				posy,
				posshipx,
				posshipy,
				gold,
				food,
				keys,
				torches,
				textsize,
				onBoard,
				aktSettlement,
				xSettPosition,
				ySettPosition,
				aktDungeon,
				xDungPosition,
				yDungPosition,
				aktDungLevel,
				dungViewDirection,
				light,
				renderMode,
				oldRenderMode,
				invWaffen,
				invRuestung,
				invItems,				
				characters);
				
		return result;
	}
	
	/**
	 * With a parent node, only its direct children named tacticscreen (case-insensitive) are read;
	 * with null, every tacticscreen node the parser finds in the document is read.
	 */
	public TacticScreen[] getTacticScreens( Node parent){
		String name = "";
		int type = 0;
		int mapHeight = 0;
		int mapWidth = 0;
		char maptile = 0;
		char[][] map = null;
		Node[] tacticScreens = null;
		
		if (parent != null) {
			ArrayList<Node> alTacScreens = new ArrayList<Node>();
			NodeList nl = parent.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				Node item = nl.item(i);			
				if (item.getNodeName().equalsIgnoreCase("tacticscreen")) {
					alTacScreens.add(item);			
				}			
			}
			// Copied into an array so both branches yield the same Node[] shape for the loop
			// below.
			tacticScreens = new Node[alTacScreens.size()];
			for (int i = 0; i < alTacScreens.size(); i++) {
				tacticScreens[i] = alTacScreens.get(i);			
			}						
		}else{
			tacticScreens = parser.getNodes("tacticscreen");
		}

		TacticScreen[] results = new TacticScreen[tacticScreens.length];			
		for(int iTacS=0; iTacS < tacticScreens.length; iTacS++){
			// name, type, maptile, c1x to c4y and m01x to m12y are all required; a screen missing
			// any of them throws before its result is stored.
			NamedNodeMap attr = tacticScreens[iTacS].getAttributes();
			
			name = attr.getNamedItem("name").getNodeValue();
			type = Integer.parseInt(attr.getNamedItem("type").getNodeValue());
			maptile = attr.getNamedItem("maptile").getNodeValue().charAt(0);
			// Charakter Züge
			int c1x = Integer.parseInt(attr.getNamedItem("c1x").getNodeValue());
			int c1y = Integer.parseInt(attr.getNamedItem("c1y").getNodeValue());
			int c2x = Integer.parseInt(attr.getNamedItem("c2x").getNodeValue());
			int c2y = Integer.parseInt(attr.getNamedItem("c2y").getNodeValue());
			int c3x = Integer.parseInt(attr.getNamedItem("c3x").getNodeValue());
			int c3y = Integer.parseInt(attr.getNamedItem("c3y").getNodeValue());
			int c4x = Integer.parseInt(attr.getNamedItem("c4x").getNodeValue());
			int c4y = Integer.parseInt(attr.getNamedItem("c4y").getNodeValue());			
			// Monster Züge
			int m1x  = Integer.parseInt(attr.getNamedItem("m01x").getNodeValue());
			int m1y  = Integer.parseInt(attr.getNamedItem("m01y").getNodeValue());
			int m2x  = Integer.parseInt(attr.getNamedItem("m02x").getNodeValue());
			int m2y  = Integer.parseInt(attr.getNamedItem("m02y").getNodeValue());
			int m3x  = Integer.parseInt(attr.getNamedItem("m03x").getNodeValue());
			int m3y  = Integer.parseInt(attr.getNamedItem("m03y").getNodeValue());
			int m4x  = Integer.parseInt(attr.getNamedItem("m04x").getNodeValue());
			int m4y  = Integer.parseInt(attr.getNamedItem("m04y").getNodeValue());
			int m5x  = Integer.parseInt(attr.getNamedItem("m05x").getNodeValue());
			int m5y  = Integer.parseInt(attr.getNamedItem("m05y").getNodeValue());
			int m6x  = Integer.parseInt(attr.getNamedItem("m06x").getNodeValue());
			int m6y  = Integer.parseInt(attr.getNamedItem("m06y").getNodeValue());
			int m7x  = Integer.parseInt(attr.getNamedItem("m07x").getNodeValue());
			int m7y  = Integer.parseInt(attr.getNamedItem("m07y").getNodeValue());
			int m8x  = Integer.parseInt(attr.getNamedItem("m08x").getNodeValue());
			int m8y  = Integer.parseInt(attr.getNamedItem("m08y").getNodeValue());
			int m9x  = Integer.parseInt(attr.getNamedItem("m09x").getNodeValue());
			int m9y  = Integer.parseInt(attr.getNamedItem("m09y").getNodeValue());
			int m10x = Integer.parseInt(attr.getNamedItem("m10x").getNodeValue());
			int m10y = Integer.parseInt(attr.getNamedItem("m10y").getNodeValue());
			int m11x = Integer.parseInt(attr.getNamedItem("m11x").getNodeValue());
			int m11y = Integer.parseInt(attr.getNamedItem("m11y").getNodeValue());
			int m12x = Integer.parseInt(attr.getNamedItem("m12x").getNodeValue());
			int m12y = Integer.parseInt(attr.getNamedItem("m12y").getNodeValue());
			
			Node[] subNodes = parser.getChildNodes(tacticScreens[iTacS]);			
			for(int i=0; i<subNodes.length; i++){
				// map, mapWidth and mapHeight are declared outside the loop, so a screen without a
				// map child reuses the previous screen's grid.
				if(subNodes[i].getNodeName().compareTo("map") == 0){
					Node[] mapNodes = parser.getChildNodes(subNodes[i]);
					
					// Kartenhöhe bestimmen;
					mapHeight  = 0;
					for(int ic=0; ic<mapNodes.length; ic++){
						if(mapNodes[ic].getNodeName().compareTo("row") == 0){
							mapHeight++;
						}
					}					
					// Kartenbreite bestimmen;
					mapWidth = mapNodes[1].getTextContent().length();
					map = new char[mapWidth][mapHeight];
					// Map auslesen
					int y=0;
					for(int iSubNode=0; iSubNode<mapNodes.length; iSubNode++){
						if(mapNodes[iSubNode].getNodeName().compareTo("row") == 0){
							String strRow = mapNodes[iSubNode].getTextContent();
							for(int x = 0; x < mapWidth; x++){
								try {
									map[x][y] = strRow.charAt(x);
								} catch (ArrayIndexOutOfBoundsException e) {
									e.printStackTrace();
									System.out.println("x:"+x+" y:"+ y);
									System.exit(0);
								}							
							}
							y++;
						}						
					}
				}
			}
			
			// Ergebnis eintragen
			results[iTacS] = new TacticScreen(
					name, 
					map, 
					mapHeight, 
					mapWidth,
					type,
					maptile
					);			
			
			// The four character and twelve monster start positions are set on the result's fields
			// after construction, not passed to the constructor.
			results[iTacS].c1x = c1x;
			results[iTacS].c1y = c1y;
			results[iTacS].c2x = c2x;
			results[iTacS].c2y = c2y;
			results[iTacS].c3x = c3x;
			results[iTacS].c3y = c3y;
			results[iTacS].c4x = c4x;
			results[iTacS].c4y = c4y;
			results[iTacS].m1x = m1x;
			results[iTacS].m1y = m1y;
			results[iTacS].m2x = m2x;
			results[iTacS].m2y = m2y;
			results[iTacS].m3x = m3x;
			results[iTacS].m3y = m3y;
			results[iTacS].m4x = m4x;
			results[iTacS].m4y = m4y;
			results[iTacS].m5x = m5x;
			results[iTacS].m5y = m5y;
			results[iTacS].m6x = m6x;
			results[iTacS].m6y = m6y;
			results[iTacS].m7x = m7x;
			results[iTacS].m7y = m7y;
			results[iTacS].m8x = m8x;
			results[iTacS].m8y = m8y;
			results[iTacS].m9x = m9x;
			results[iTacS].m9y = m9y;
			results[iTacS].m10x = m10x;
			results[iTacS].m10y = m10y;
			results[iTacS].m11x = m11x;
			results[iTacS].m11y = m11y;
			results[iTacS].m12x = m12x;
			results[iTacS].m12y = m12y;
		}
		return results;		
	}

	/**
	 * Maps the id attribute of every screentext node the parser finds to the element's
	 * umlaut-converted text content; a repeated id keeps the later text.
	 */
	public HashMap<String, String> getScreentext(){
		HashMap<String, String> result = new HashMap<String, String>();
		String id = null;
		String text = null;
		
		Node[] nScreenText = parser.getNodes("screentext");
		for(int i=0; i<nScreenText.length; i++){
			NamedNodeMap attr = nScreenText[i].getAttributes();
			id = attr.getNamedItem("id").getNodeValue();
			text = HelpMethods.replaceUmlauts(nScreenText[i].getTextContent());			
			result.put(id, text);
		}		
		return result;		
	}
	
	/**
	 * Spells come from direct spell children of the first spells element, in document order.
	 */
	public Spell[] getSpells() {
		Node[] nodes = parser.getNodes("spells");
		Node[] subNodes = parser.getChildNodes(nodes[0]);
		ArrayList<Node> arNodes = new ArrayList<Node>();
		for(int i=0; i<subNodes.length; i++){
			if(subNodes[i].getNodeName().compareTo("spell") == 0){
				arNodes.add(subNodes[i]);
			}
		}
		Spell[] result = new Spell[arNodes.size()];
		for (int i = 0; i < arNodes.size(); i++) {
			NamedNodeMap attr = arNodes.get(i).getAttributes();			
			// name and effect are required; mp and strength default to 0, and key keeps its first
			// character, defaulting to a space.
			result[i] = new Spell(
						HelpMethods.replaceUmlauts(attr.getNamedItem("name").getNodeValue()),									
						attr.getNamedItem("mp")!=null?Integer.parseInt(attr.getNamedItem("mp").getNodeValue()):0,									
						attr.getNamedItem("effect").getNodeValue(),									
						attr.getNamedItem("key")!=null?attr.getNamedItem("key").getNodeValue().charAt(0):' ',									
						attr.getNamedItem("strength")!=null?Integer.parseInt(attr.getNamedItem("strength").getNodeValue()):0									
						);			
		}		
		return result;
	}
	
	/**
	 * Reads direct param children of the first params element into a name-to-value map.
	 */
	public HashMap<String, Object> getGameParams(){
		HashMap<String, Object> result = new HashMap<String, Object>();
		
		Node[] nodes = parser.getNodes("params");
		Node[] subNodes = parser.getChildNodes(nodes[0]);
		ArrayList<Node> arNodes = new ArrayList<Node>();
		for(int i=0; i<subNodes.length; i++){
			if(subNodes[i].getNodeName().compareTo("param") == 0){
				arNodes.add(subNodes[i]);
			}
		}
		String paramName;
		String paramType;
		String strParamValue;

		for (int i = 0; i < arNodes.size(); i++) {
			NamedNodeMap attr = arNodes.get(i).getAttributes();
			// Parametername
			paramName	= attr.getNamedItem("name").getNodeValue();
			// Parametertyp
			paramType	= attr.getNamedItem("type").getNodeValue();
			// Parameterwert
			strParamValue	= attr.getNamedItem("value").getNodeValue();
			
			// Parameter einfügen
			if(paramType.equalsIgnoreCase("int")){
				result.put(paramName, Integer.valueOf(strParamValue));
			}
			if(paramType.equalsIgnoreCase("str")){
				result.put(paramName, strParamValue);
			}
			
		}		
		return result;
	}

	/**
	 * Maps the key of each direct common_cittext child of the first common_cittexts element to its
	 * text; both are umlaut-converted, and a repeated key keeps the later text.
	 */
	public HashMap<String, String> getCommonCittexts(){
		HashMap<String, String> result = new HashMap<String, String>();
		
		Node[] nodes = parser.getNodes("common_cittexts");
		Node[] subNodes = parser.getChildNodes(nodes[0]);
		ArrayList<Node> arNodes = new ArrayList<Node>();
		for(int i=0; i<subNodes.length; i++){
			if(subNodes[i].getNodeName().compareTo("common_cittext") == 0){
				arNodes.add(subNodes[i]);
			}
		}
		String key;
		String text;

		for (int i = 0; i < arNodes.size(); i++) {
			NamedNodeMap attr = arNodes.get(i).getAttributes();
			// Key
			key	= HelpMethods.replaceUmlauts(attr.getNamedItem("key").getNodeValue());
			// text
			text	= HelpMethods.replaceUmlauts(attr.getNamedItem("text").getNodeValue());			
			
			result.put(key, text);			
		}		
		return result;
	}
}
