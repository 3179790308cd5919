/*
 * Runs the game's main window. main picks local or server mode from the command line. The
 * constructor then loads every game table and the saved state from a GameXMLDocument into public
 * static fields, prepares the music and effect players, and lays out the graphics panel, the menu
 * bar and the text panel. These static fields are state shared by the menu handlers here and by
 * both panels, so they must be filled before the panels are built and before startNewGame copies a
 * save into the graphics panel. Load, save and new-game actions all end in startNewGame, while
 * buildXMLSavegame turns the live panel state back into XML.
 */
package ui;

import classes.Dungeon;
import classes.Dungeonlevel;
import classes.Item;
import classes.Klasse;
import classes.Monster;
import classes.MonsterType;
import classes.NameMap;
import classes.Profession;
import classes.Ruestung;
import classes.Settlement;
import classes.Spell;
import classes.Spielstand;
import classes.SurfaceMap;
import classes.TacticScreen;
import classes.Waffe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import sound.SoundPlayer;

import tools.GameXMLDocument;

/**
 * AWT frame that also acts as the global holder of game data and live game state through its
 * static fields, so most methods here are static or read static state.
 */
public class MainWindow extends Frame {
	
	private static final long serialVersionUID = 7509764308609412560L;
	
	/**
	 * Set only by main when an argument is passed; it switches game.xml, sounds and saves from
	 * local files and class-path resources to URLs built on internetBase.
	 */
	public static boolean isInternetVersion = false;
	/**
	 * Server requests are built by plain string concatenation on this base, so a value passed to
	 * main must end with a slash, as in the example in main's javadoc.
	 */
	public static String internetBase = "http://www.rpgsite.example/Phantasia1/RolePlay2D/";
	/**
	 * Kept derived from internetBase; main rebuilds it whenever the base is replaced.
	 */
	public static String savegameBase = "http://www.rpgsite.example/Phantasia1/RolePlay2D/savegame/";

	
	/**
	 * Refers to the frame from inside anonymous listeners, where this would be the listener
	 * object.
	 */
	private MainWindow me = this;
	
	
	public static boolean debug = false;
	
	
	// GameDaten
	public static SurfaceMap surfaceMap = null;
	/**
	 * Game tables read once in the constructor. Loading a save does not re-read them; only the
	 * fields that startNewGame copies change between games.
	 */
	public static NameMap nameMap = null;
	public static Settlement[] settlements = null;
	public static Dungeon[] dungeons = null;
	public static HashMap<Integer, MonsterType> monsterTypes = null;
	public static Klasse[] classes = null;
	public static Waffe[] waffen = null;
	public static Ruestung[] ruestungen = null;
	public static Profession[] professions = null;
	/**
	 * Written fully qualified because an unqualified Character would resolve to
	 * java.lang.Character.
	 */
	public static classes.Character[] characters = null;
	public static TacticScreen[] tacticScreens = null;
	/**
	 * Text lookup by key; it supplies every menu label and dialog message in this class, and a '#'
	 * in a value is turned into a line break where it is shown.
	 */
	public static HashMap<String, String> screenTexts = null;
	public static Spell[] spells = null;
	/**
	 * Raw parameter map; the constructor unboxes its values into the GAME_PARAM fields.
	 */
	public static HashMap<String, Object> gameParams = null;
	public static HashMap<String, String> commonCittexts = null;
	
	/**
	 * startNewGame replaces the three inventory lists instead of clearing them, so code that keeps
	 * an old list reference will not see a loaded or new game.
	 */
	public static ArrayList<Waffe> inventoryWaffen = new ArrayList<Waffe>();
	public static ArrayList<Ruestung> inventoryRuestung = new ArrayList<Ruestung>();
	public static ArrayList<Item> inventoryItems = new ArrayList<Item>(); // gezielt eingesammelt
	 
	/**
	 * Save state read at startup; its characters array becomes the shared characters table.
	 */
	public static Spielstand spielstand = null;
	/**
	 * Fixed-size monster slots; startNewGame allocates fresh empty arrays, which drops every
	 * monster.
	 */
	public static Monster[] surfaceMonsters = null;
	public static Monster[] tacticMonsters = null;
	
	/**
	 * Relative to the working directory; used only in local mode.
	 */
	public static String xmlFileName = "game.xml";
	public static GameXMLDocument xmlDoc = null;
	
	
	// Panels
	public static TextPanel pnlText;
	/**
	 * Private but static, because the static startNewGame and showDungeonMap write into it; it
	 * must be assigned in the constructor before either of them runs.
	 */
	private static GraphicsPanel pnlGraphics = null;
	
	// SoundPlayers
	public static SoundPlayer sndPlayerWanderer = null;
	/**
	 * The music players are built with true and the short WAV effect players with false as the
	 * second argument.
	 */
	public static SoundPlayer sndPlayerTowns = null;
	public static SoundPlayer sndPlayerCombat = null;
	public static SoundPlayer sndPlayerDungeon = null;
	public static SoundPlayer sndPlayerDead = null;
	public static SoundPlayer sndPlayerCastle = null;
	public static SoundPlayer sndPlayerKloster = null;
	public static SoundPlayer sndPlayerShrine = null;
	
	public static SoundPlayer sndPlayerSndDefend = null;
	public static SoundPlayer sndPlayerSndMonsterAttack = null;
	public static SoundPlayer sndPlayerSndMonsterHitted = null;
	public static SoundPlayer sndPlayerSndMonsterNotHitted = null;

	
	// Aktueller Character
	public static int selectedSurfaceCharacter = 0;
		
	// Talk-Flag
	public static boolean talk = false;
	
	// Spielparameter...
	public static int GAME_PARAM_POISON_EVERY_X_HIT = 0; // Anzahl Treffer
	public static int GAME_PARAM_HPLOST_EVERY_X_POISONMOVE = 0;
	public static int GAME_PARAM_HPHEAL_EVERY_X_MOVE = 0;
	public static int GAME_PARAM_MPHEAL_EVERY_X_MOVE = 0;
	public static int GAME_PARAM_EAT_FOOD_EVERY_X_MOVE = 0;
	public static int GAME_PARAM_HPLOST_STARVING = 0;
	public static int GAME_PARAM_TORCH_BURNS_FOR_X_MOVES = 0;
	public static int GAME_PARAM_NEW_MONSTER_EVERY_X_ROUNDS = 0;
	public static int GAME_PARAM_LIFETIME_MONSTER = 0;
	public static int GAME_PARAM_PRIZE_HEAL = 0;
	public static int GAME_PARAM_PRIZE_CURE = 0;
	public static int GAME_PARAM_PRIZE_RESURRECT = 0;
	public static int GAME_PARAM_PRIZE_FOOD = 0;
	public static int GAME_PARAM_PRIZE_TORCH = 0;
	public static int GAME_PARAM_PRIZE_KEY = 0;
	
	
	/**
	 * Launch the application
	 * @param args optional: Basis-URL des Spielservers (Internetversion), z.B. http://127.0.0.1:8080/
	 */
	public static void main(String args[]) {
		// Any first argument switches to server mode. The save base is rebuilt from it so both
		// stay in step: a base B gives B + "savegame/".
		if(args.length > 0) {
			isInternetVersion = true;
			internetBase = args[0];
			savegameBase = internetBase + "savegame/";
		}
				
		// The local variable shadows the instance field of the same name; it is only used to show
		// the frame.
		MainWindow me = new MainWindow();
		me.setVisible(true);
	}

	
	/**
	 * Create the window
	 */
	public MainWindow() {
		// Fixed 800×600 start size at the screen origin; the user cannot shrink it below 640×400.
		setBounds(0, 0, 800, 600);
		setMinimumSize(new Dimension(640,400));
		
		// If the system look and feel fails, the error is only printed and the default look stays
		// in use.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());			
			
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		
		// Closing the window ends the whole JVM at once; no save prompt is shown.
		addWindowListener(new WindowListener() {
			@Override public void windowOpened(WindowEvent arg0) {}
			@Override public void windowIconified(WindowEvent arg0) {}
			@Override public void windowDeiconified(WindowEvent arg0) {}
			@Override public void windowDeactivated(WindowEvent arg0) {}
			@Override public void windowClosing(WindowEvent arg0) {
				System.exit(0);
			}
			@Override public void windowClosed(WindowEvent arg0) {}
			@Override public void windowActivated(WindowEvent arg0) {}
		});
		
		// Chooses the option-pane message font: the first preferred family found among installed
		// fonts, otherwise the logical Monospaced family, otherwise a fixed fallback. The second
		// loop runs only when fontName is still null, so an earlier choice wins.
		String fontName = null;
		GraphicsEnvironment g=GraphicsEnvironment.getLocalGraphicsEnvironment();
        String fonts[]=g.getAvailableFontFamilyNames();
        for(int i=0;i<fonts.length;i++) {
        	if(fonts[i].equals("Lucida Console"))
        		fontName = "Lucida Console";
        }
        if(fontName==null) {
	        for(int i=0;i<fonts.length;i++) {
	        	if(fonts[i].equals("Monospaced"))
	        		fontName = "Monospaced";
	        }
        }
        if(fontName==null)
        	fontName = "Courier";
        // Affects every JOptionPane created later, including the dungeon map, whose two-character
        // cells only line up in columns with a fixed-width font.
        UIManager.put("OptionPane.messageFont", new Font(fontName, Font.BOLD, 15));
		
        // Server mode reads game.xml from the base URL; local mode reads it from the working
        // directory.
        if(isInternetVersion) {
        	URL xmlFileUrl = null;
    		try {
    			xmlFileUrl = new URL(internetBase + "game.xml");
    	    	xmlDoc = new GameXMLDocument(xmlFileUrl);
    		} catch (MalformedURLException e) {
    			e.printStackTrace();
    		}     	
        } else {
        	xmlDoc = new GameXMLDocument(xmlFileName);
        }
		
		// Every table below is read from the same document, so they all come from one game.xml.
		surfaceMap = xmlDoc.getSurfaceMap();	
		nameMap = xmlDoc.getNameMap();
		settlements = xmlDoc.getSettlements();
		dungeons = xmlDoc.getDungeons();
		monsterTypes = xmlDoc.getMonsterTypes();
		classes = xmlDoc.getKlassen();
		waffen = xmlDoc.getWaffen();
		ruestungen = xmlDoc.getRuestungen();
		professions = xmlDoc.getProfessions();
		tacticScreens = xmlDoc.getTacticScreens(null);
		commonCittexts = xmlDoc.getCommonCittexts();
		screenTexts = xmlDoc.getScreentext();
		spells = xmlDoc.getSpells();
		gameParams = xmlDoc.getGameParams();
		// Each value is unboxed straight from the map. A missing key gives null, and unboxing null
		// throws a NullPointerException, so game.xml must define all fifteen parameters.
		GAME_PARAM_POISON_EVERY_X_HIT = (Integer)gameParams.get("poison_every_x_hit");
		GAME_PARAM_HPHEAL_EVERY_X_MOVE = (Integer)gameParams.get("hpheal_every_x_move");
		GAME_PARAM_MPHEAL_EVERY_X_MOVE = (Integer)gameParams.get("mpheal_every_x_move");
		GAME_PARAM_HPLOST_EVERY_X_POISONMOVE = (Integer)gameParams.get("hplost_every_x_poisonmove");
		GAME_PARAM_EAT_FOOD_EVERY_X_MOVE = (Integer)gameParams.get("eat_food_every_x_move");
		GAME_PARAM_HPLOST_STARVING = (Integer)gameParams.get("hplost_starving");
		GAME_PARAM_TORCH_BURNS_FOR_X_MOVES = (Integer)gameParams.get("torch_burns_for_x_moves");
		GAME_PARAM_NEW_MONSTER_EVERY_X_ROUNDS = (Integer)gameParams.get("new_monster_every_x_rounds");
		GAME_PARAM_LIFETIME_MONSTER = (Integer)gameParams.get("lifetime_monster");
		GAME_PARAM_PRIZE_HEAL = (Integer)gameParams.get("prize_heal");
		GAME_PARAM_PRIZE_CURE = (Integer)gameParams.get("prize_cure");
		GAME_PARAM_PRIZE_RESURRECT = (Integer)gameParams.get("prize_resurrect");
		GAME_PARAM_PRIZE_FOOD = (Integer)gameParams.get("prize_food");
		GAME_PARAM_PRIZE_TORCH = (Integer)gameParams.get("prize_torch");
		GAME_PARAM_PRIZE_KEY = (Integer)gameParams.get("prize_key");
		// characters aliases the array held by this save state; startNewGame later copies elements
		// into it rather than replacing it.
		spielstand = xmlDoc.getSpielstand();
		characters = spielstand.characters;
		// Start position handed to the GraphicsPanel constructor.
		int xpos = spielstand.posx;
		int ypos = spielstand.posy;
		surfaceMonsters = new Monster[20];
		tacticMonsters = new Monster[12];
		
		// The graphics panel goes in the center, the menu panel at the top and the text panel on
		// the right.
		setLayout(new BorderLayout()); 
		
		// Sound vorbereiten
		try {
			if(isInternetVersion) {
				// In server mode each sound file is opened as a URL under internetBase; the local
				// branch looks up the same paths at the class-path root with getResource.
				sndPlayerWanderer = new SoundPlayer(new URL(internetBase + "/sound/surface.mid"), true);
				sndPlayerTowns = new SoundPlayer(new URL(internetBase + "/sound/towns.mid"), true);						
				sndPlayerCombat = new SoundPlayer(new URL(internetBase + "/sound/kampf.mid"), true);
				sndPlayerDungeon = new SoundPlayer(new URL(internetBase + "/sound/dungeon.mid"), true);
				sndPlayerDead = new SoundPlayer(new URL(internetBase + "/sound/dead.mid"), true);
				sndPlayerCastle = new SoundPlayer(new URL(internetBase + "/sound/castle.mid"), true);
				sndPlayerKloster = new SoundPlayer(new URL(internetBase + "/sound/kloster.mid"), true);
				sndPlayerShrine = new SoundPlayer(new URL(internetBase + "/sound/shrine.mid"), true);	
				
				sndPlayerSndDefend = new SoundPlayer(new URL(internetBase + "/sound/snd_defend.wav"), false);
				sndPlayerSndMonsterAttack = new SoundPlayer(new URL(internetBase + "/sound/snd_monster_attack.wav"), false);
				sndPlayerSndMonsterNotHitted = new SoundPlayer(new URL(internetBase + "/sound/snd_monster_not_hitted.wav"), false);
				sndPlayerSndMonsterHitted = new SoundPlayer(new URL(internetBase + "/sound/snd_monster_hitted.wav"), false);
				
			} else {
				sndPlayerWanderer = new SoundPlayer(getClass().getResource("/sound/surface.mid"), true);
				sndPlayerTowns = new SoundPlayer(getClass().getResource("/sound/towns.mid"), true);						
				sndPlayerCombat = new SoundPlayer(getClass().getResource("/sound/kampf.mid"), true);
				sndPlayerDungeon = new SoundPlayer(getClass().getResource("/sound/dungeon.mid"), true);
				sndPlayerDead = new SoundPlayer(getClass().getResource("/sound/dead.mid"), true);
				sndPlayerCastle = new SoundPlayer(getClass().getResource("/sound/castle.mid"), true);
				sndPlayerKloster = new SoundPlayer(getClass().getResource("/sound/kloster.mid"), true);
				sndPlayerShrine = new SoundPlayer(getClass().getResource("/sound/shrine.mid"), true);	
				
				sndPlayerSndDefend = new SoundPlayer(getClass().getResource("/sound/snd_defend.wav"), false);
				sndPlayerSndMonsterAttack = new SoundPlayer(getClass().getResource("/sound/snd_monster_attack.wav"), false);
				sndPlayerSndMonsterNotHitted = new SoundPlayer(getClass().getResource("/sound/snd_monster_not_hitted.wav"), false);
				sndPlayerSndMonsterHitted = new SoundPlayer(getClass().getResource("/sound/snd_monster_hitted.wav"), false);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (UnsupportedAudioFileException e1) {
			e1.printStackTrace();
		} catch (LineUnavailableException e1) {
			e1.printStackTrace();
		} catch (MidiUnavailableException e1) {
			e1.printStackTrace();
		} catch (InvalidMidiDataException e1) {
			e1.printStackTrace();
		}	

		// Built after the tables and sounds are loaded and placed at the saved start position.
		pnlGraphics = new GraphicsPanel(xpos, ypos);
		pnlGraphics.setBackground(Color.BLACK);
		add("Center", pnlGraphics);
		
		// A left-aligned FlowLayout with no gaps keeps the menu bar at its preferred size in the
		// top left corner instead of stretching it across the frame.
		Panel pnlMenu = new Panel();
		FlowLayout pnlMenuLayout = new FlowLayout();
		pnlMenuLayout.setAlignment(FlowLayout.LEFT);
		pnlMenuLayout.setVgap(0);
		pnlMenuLayout.setHgap(0);
		pnlMenu.setLayout(pnlMenuLayout);
		
		
	    // Now create the menu bar.
	    JMenuBar menuBar = new JMenuBar();
	    // Menu labels come from screenTexts keys, so the language of the menus follows game.xml.
	    JMenu mGame = new JMenu(screenTexts.get("mGame")); // "Spiel"
	    JMenuItem miLoad = new JMenuItem(screenTexts.get("miLoad")); // Spiel Laden
		miLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadGame();
			}
		});
	    JMenuItem miSave = new JMenuItem(screenTexts.get("miSave")); // Spiel Speichern
	    miSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveGame();
			}
		});
	    JMenuItem miNew = new JMenuItem(screenTexts.get("miNew")); // Spiel Neu Starten ...
	    miNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newGame();
			}
		});
	    JMenuItem miSpielanleitung = new JMenuItem(screenTexts.get("miSpielanleitung")); // Spielanleitung
	    miSpielanleitung.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help pages are given as resource-style paths and opened in HtmlPageViewer.
				showHtmlPage(screenTexts.get("miSpielanleitung"), "/spielanleitung.htm");
			}
		});
	    JMenuItem miHistory = new JMenuItem(screenTexts.get("miHistory")); // Geschichte
	    miHistory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showHtmlPage(screenTexts.get("miHistory"), "/history.htm");
			}
		});
	    JMenuItem miProphety = new JMenuItem(screenTexts.get("miProphety")); // Die Beschwörung
	    miProphety.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the overload with window bounds: x 50, y 0, width 300, height 740.
				showHtmlPage(screenTexts.get("miProphety"), "/beschwoerung.html", 50, 0, 300, 740);
			}
		});
	    mGame.add(miLoad);
	    mGame.add(miSave);
	    mGame.add(miNew);
	    mGame.add(miSpielanleitung);
	    mGame.add(miHistory);
	    mGame.add(miProphety);
	    mGame.setBackground(Color.WHITE);
	    menuBar.add(mGame);	    
	    
	    JMenu mAnsicht = new JMenu(screenTexts.get("mView")); // "Ansicht"
	    JMenuItem miZoomIn = new JMenuItem(screenTexts.get("miZoomIn")); // Hineinzoomen
	    miZoomIn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Zoom shrinks in steps of 2 and stops at 3. For example 7 becomes 5, then 3, and
				// 3 stays 3.
				if(pnlGraphics.zoom > 3)
					pnlGraphics.zoom -= 2;
				pnlGraphics.resizeImages();
				// Images are resized before the direct paint call, so the panel is redrawn at once
				// at the new scale without waiting for a repaint event.
				pnlGraphics.paintComponent(pnlGraphics.getGraphics());				
			}
		});
	    JMenuItem miZoomOut = new JMenuItem(screenTexts.get("miZoomOut")); // Herauszoomen
	    miZoomOut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Zoom grows by 2 only while it is no larger than both map dimensions, so it can
				// exceed them by up to 2. For example, on a 20-wide and 30-high map, 19 becomes
				// 21, and then growth stops.
				if(pnlGraphics.zoom <= surfaceMap.height && pnlGraphics.zoom <= surfaceMap.width)
					pnlGraphics.zoom += 2;
				pnlGraphics.resizeImages();
				pnlGraphics.paintComponent(pnlGraphics.getGraphics());
			}
		});
	    JMenu mFontSize = new JMenu(screenTexts.get("mFontsize")); // "Schriftgröße"
	    // Each font-size entry passes a fixed point size to setFontSize; the labels come from
	    // screenTexts.
	    JMenuItem miFontSize08 = new JMenuItem(screenTexts.get("miFontsize08")); // 08 points
		miFontSize08.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFontSize(8);
			}
		});
		mFontSize.add(miFontSize08);		
	    JMenuItem miFontSize10 = new JMenuItem(screenTexts.get("miFontsize10")); // 10 points
		miFontSize10.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFontSize(10);
			}
		});
		mFontSize.add(miFontSize10);
	    JMenuItem miFontSize12 = new JMenuItem(screenTexts.get("miFontsize12")); // 12 points
		miFontSize12.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFontSize(12);
			}
		});
		mFontSize.add(miFontSize12);
	    JMenuItem miFontSize14 = new JMenuItem(screenTexts.get("miFontsize14")); // 14 points
		miFontSize14.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFontSize(14);
			}
		});
		mFontSize.add(miFontSize14);
	    JMenuItem miFontSize16 = new JMenuItem(screenTexts.get("miFontsize16")); // 16 points
		miFontSize16.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFontSize(16);
			}
		});
		mFontSize.add(miFontSize16);
	    JMenuItem miFontSize20 = new JMenuItem(screenTexts.get("miFontsize20")); // 20 points
		miFontSize20.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFontSize(20);
			}
		});
		mFontSize.add(miFontSize20);
	    JMenuItem miFontSize24 = new JMenuItem(screenTexts.get("miFontsize24")); // 24 points
		miFontSize24.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFontSize(24);
			}
		});
		mFontSize.add(miFontSize24);
	    mAnsicht.add(miZoomIn);
	    mAnsicht.add(miZoomOut);
	    mAnsicht.add(mFontSize);
	    mAnsicht.setBackground(Color.WHITE);
	    menuBar.add(mAnsicht);
	    
	    // Spells
	    JMenu mSpells = new JMenu(screenTexts.get("mSpells")); // "Zaubersprüche"
	    // One entry per spell, each labeled with the spell key first. The handler reads the first
	    // character of the clicked label and passes it to doSpellcast, so keys must be single
	    // characters and must stay at the start of the label.
	    final JMenuItem[] miSpells;
	    miSpells = new JMenuItem[spells.length];
	    for(int i=0; i<miSpells.length; i++) {
	    	miSpells[i] = new JMenuItem(spells[i].key+") "+spells[i].name+" ("+spells[i].mp+" mp)");
	    	miSpells[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					char key = ((JMenuItem)e.getSource()).getText().charAt(0);
					pnlGraphics.doSpellcast(key);					
				}
			});
	    	mSpells.add(miSpells[i]);
	    }
	    mSpells.setBackground(Color.WHITE);
	    menuBar.add(mSpells);
	    
	    // Characters
	    JMenu mCharacters = new JMenu(screenTexts.get("mCharacters")); //Charaktere
	    // Entries are labeled "n) ..." with n starting at 1. The handler turns the first character
	    // back into an index: for "3) ..." it computes '3' - '0' - 1 = 2. Only the first digit is
	    // read, so this mapping holds for at most nine characters.
	    final JMenuItem[] miCharacters;
	    miCharacters = new JMenuItem[characters.length];
	    for(int i=0; i<miCharacters.length; i++) {
	    	miCharacters[i] = new JMenuItem(""+(i+1)+") "+screenTexts.get("miCharacter")+" "+(i+1)); 
	    	miCharacters[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					char key = ((JMenuItem)e.getSource()).getText().charAt(0);
					int tmpChr = key - '0' - 1;
					// Clicking a character whose zustand is 'D' is ignored; the selection and
					// detail view stay as they were.
					if(characters[tmpChr].zustand!='D') {
						selectedSurfaceCharacter = tmpChr;
						pnlText.updateCharDetail(selectedSurfaceCharacter);
					}
				}
			});
	    	mCharacters.add(miCharacters[i]);
	    }
	    mCharacters.setBackground(Color.WHITE);
	    menuBar.add(mCharacters);
	    
	    // Sonstiges
	    JMenu mSonstiges = new JMenu(screenTexts.get("mMisc")); // "Sonstiges"
	    // The bracketed key names are only label text; this listener reacts to menu clicks.
	    JMenuItem miFackelAnz = new JMenuItem("[f2] "+screenTexts.get("miLightTorch")); // Fackel anzünden
	    miFackelAnz.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pnlGraphics.lightTorch();						
			}
		});
	    mSonstiges.add(miFackelAnz);
	    
	    
	    
	    JMenuItem miSuchen = new JMenuItem("[f3] "+screenTexts.get("miSearch")); // Suchen
	    miSuchen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pnlGraphics.searchItem();
			}
		});
	    mSonstiges.add(miSuchen);
	    
	    JMenuItem miInventoryWeapons = new JMenuItem("[f5] "+screenTexts.get("miInventoryWeapons")); // Waffen-Inventory
	    miInventoryWeapons.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Shows whichever list the static field holds at click time, so it follows
				// inventories replaced by startNewGame.
				pnlText.showInventoryWaffen(inventoryWaffen);
			}
		});
	    mSonstiges.add(miInventoryWeapons);
	    
	    JMenuItem miInventoryArmor = new JMenuItem("[f6] "+screenTexts.get("miInventoryArmor")); // Rüstungs-Inventory
	    miInventoryArmor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pnlText.showInventoryRuestungen(inventoryRuestung);
			}
		});
	    mSonstiges.add(miInventoryArmor);
	    
	    JMenuItem miInventoryItems = new JMenuItem("[f7] "+screenTexts.get("miInventoryItems")); // Gegenstände-Inventory
	    miInventoryItems.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pnlText.showInventoryItems(inventoryItems);
			}
		});
	    mSonstiges.add(miInventoryItems);
	    
	    mSonstiges.setBackground(Color.WHITE);
	    menuBar.add(mSonstiges);
	    
	    // Opens the same text map as showDungeonMap; the checks for map item and light happen
	    // there.
	    JMenuItem miDungeonMap = new JMenuItem("[f8] "+screenTexts.get("miDungeonMap")); // Dungeon Karte
	    miDungeonMap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showDungeonMap();
			}
		});
	    mSonstiges.add(miDungeonMap);
	    
	    mSonstiges.setBackground(Color.WHITE);
	    menuBar.add(mSonstiges);
	    
	    
	    menuBar.setBackground(Color.WHITE);
	    pnlMenu.add(menuBar);
		
		pnlMenu.setBackground(Color.WHITE);
		add("North", pnlMenu);
		
		// Created after the graphics panel because updateGoods reads gold, food, keys and torches
		// from it.
		pnlText = new TextPanel();
		pnlText.updateCharacters();
		pnlText.updateGoods(pnlGraphics.gold, pnlGraphics.food, pnlGraphics.keys, pnlGraphics.torches);
		add("East", pnlText);
		
		// Key presses reach this listener only while the frame has focus, which the end of the
		// constructor requests.
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Any key press first restarts the current music if its sequencer has stopped. It
				// then routes the key to talk, normal movement or tactic movement, depending on
				// the talk flag and the render mode.
				if(!pnlGraphics.aktSoundPlayer.sequencer.isRunning())
					pnlGraphics.startSoundPlayer(pnlGraphics.aktSoundPlayer);
				if(talk)
					pnlGraphics.doKeyPressTalk(e);
				else if(pnlGraphics.renderMode!=GraphicsPanel.RENDER_MODE_TACTICS)
					pnlGraphics.doKeyMoveNormal(e);
				else
					pnlGraphics.doKeyMoveTactic(e);
			}
		});
		
		// Shows the first character's details as the initial selection, matching
		// selectedSurfaceCharacter's start value of 0.
		pnlText.updateCharDetail(0);
	
		// Applies the loaded save to the graphics panel. This must come after pnlText is created,
		// because startNewGame ends by updating the text panel.
		startNewGame(xmlDoc);
		pnlText.setFontSize(xmlDoc.getSpielstand().textSize);
		pnlText.clearTextArea();
		pnlText.writeText(screenTexts.get("game_start"));
		// The frame must be focusable and focused for the key listener above to receive keys.
		setFocusable(true);
		requestFocus();
	}
	
	/**
	 * Sets the text panel font and repaints the whole frame so the layout adapts to the new panel
	 * width. Only then are the map images rescaled and redrawn, because their size depends on the
	 * space left for the graphics panel. Called from the font menu, and after loading or starting
	 * a game.
	 */
	public void setFontSize(int textsize) {
		pnlText.setFontSize(textsize);
		me.paintAll(me.getGraphics());
		pnlGraphics.resizeImages();
		pnlGraphics.paintComponent(pnlGraphics.getGraphics());
	}
	
	/**
	 * Given a document, copies its save state into the graphics panel, the inventories and the
	 * characters. Given null, resets position, goods and inventories to fixed start values, but
	 * leaves characters, render mode and onBoard unchanged, which is why newGame sets those first.
	 * Both paths then clear the monsters, start the music for the render mode and refresh the text
	 * panel.
	 */
	public static void startNewGame(GameXMLDocument spielstandSource) {
		if(spielstandSource!=null) {
			Spielstand spielstand = spielstandSource.getSpielstand();
			pnlGraphics.xMapPosition = spielstand.posx;
			pnlGraphics.yMapPosition = spielstand.posy;
			pnlGraphics.xShipPosition = spielstand.posshipx;
			pnlGraphics.yShipPosition = spielstand.posshipy;
			pnlGraphics.gold = spielstand.gold;
			pnlGraphics.food = spielstand.food;
			pnlGraphics.keys = spielstand.keys;
			pnlGraphics.torches = spielstand.torches;
			// The save stores onBoard as an int, where 1 means true and any other value means
			// false.
			pnlGraphics.onBoard = spielstand.onBoard==1;
			pnlGraphics.aktSettlement = spielstand.aktSettlement;
			pnlGraphics.xSettPosition = spielstand.xSettPosition;
			pnlGraphics.ySettPosition = spielstand.ySettPosition;
			pnlGraphics.aktDungeon = spielstand.aktDungeon;
			pnlGraphics.xDungPosition = spielstand.xDungPosition;
			pnlGraphics.yDungPosition = spielstand.yDungPosition;
			pnlGraphics.aktDungLevel = spielstand.aktDungLevel;
			pnlGraphics.dungViewDirection = spielstand.dungViewDirection;
			pnlGraphics.light = spielstand.light;
			pnlGraphics.renderMode = spielstand.renderMode;
			pnlGraphics.oldRenderMode = spielstand.oldRenderMode;
			// The lists are taken over by reference from the save state, not copied.
			inventoryWaffen = spielstand.invWaffen;
			inventoryRuestung = spielstand.invRuestung;
			inventoryItems = spielstand.invItems;
			// Copied element by element into the existing array, so its length, which fixed the
			// number of Characters menu entries, stays the same. The save must hold at least that
			// many characters.
			for(int i=0; i<characters.length; i++)
				characters[i] = spielstand.characters[i];
			
			// In a dungeon, levels 0 to aktDungLevel - 1 are cleared, not the current level. For
			// example, aktDungLevel 2 clears levels 0 and 1, while aktDungLevel 0 passes -1 and
			// clears nothing.
			if(pnlGraphics.renderMode==GraphicsPanel.RENDER_MODE_DUNGEON) {
				deleteAllTreasureDoorsAndMonstersInDungeon(pnlGraphics.aktDungLevel - 1);						
				setKeyCountMinToAnzDoors(); // Im Spiel ist nicht zulässig, dass mehr Türen auf der Karte sind, als Schlüssel vorliegen
			}
			
		} else { // neuen Grundzustand herstellen
			// Fixed start values for a new game: surface position (4,10), ship at (1,4), 100 gold,
			// 100 food, 20 keys and 25 torches.
			pnlGraphics.xMapPosition = 4;
			pnlGraphics.yMapPosition = 10;
			pnlGraphics.xShipPosition = 1;
			pnlGraphics.yShipPosition = 4;
			pnlGraphics.gold = 100;
			pnlGraphics.food = 100;
			pnlGraphics.keys = 20;
			pnlGraphics.torches = 25;
			inventoryWaffen = new ArrayList<Waffe>();
			inventoryRuestung = new ArrayList<Ruestung>();
			inventoryItems = new ArrayList<Item>();
		}
		surfaceMonsters = new Monster[10];
		tacticMonsters = new Monster[12];
		
		// Sound wechseln
		switch(pnlGraphics.renderMode) {
			case GraphicsPanel.RENDER_MODE_WILDERNESS :
				pnlGraphics.startSoundPlayer(sndPlayerWanderer); break;
		
			case GraphicsPanel.RENDER_MODE_SETTLEMENT :
				if(surfaceMap.map[pnlGraphics.xMapPosition][pnlGraphics.yMapPosition]=='s')
					pnlGraphics.startSoundPlayer(sndPlayerTowns);
				if(surfaceMap.map[pnlGraphics.xMapPosition][pnlGraphics.yMapPosition]=='b')
					pnlGraphics.startSoundPlayer(sndPlayerCastle);
				if(surfaceMap.map[pnlGraphics.xMapPosition][pnlGraphics.yMapPosition]=='k')
					pnlGraphics.startSoundPlayer(sndPlayerKloster);
				if(surfaceMap.map[pnlGraphics.xMapPosition][pnlGraphics.yMapPosition]=='S')
					pnlGraphics.startSoundPlayer(sndPlayerShrine);
				break;
				
			case GraphicsPanel.RENDER_MODE_DUNGEON :
				pnlGraphics.startSoundPlayer(sndPlayerDungeon); break;
				
			// Every other mode, including tactics, gets the wilderness music.
			default : pnlGraphics.startSoundPlayer(sndPlayerWanderer);
		}
		
		pnlText.updateCharacters();
		pnlText.updateGoods(pnlGraphics.gold, pnlGraphics.food, pnlGraphics.keys, pnlGraphics.torches);
	}
	
	/**
	 * Sets every tile of levels 0 to bisLevel of the current dungeon to '.', except the tiles kept
	 * by the test below, which showDungeonMap draws as walls, stairs, altar and fountains. Doors,
	 * gold and any other tile letters are removed. The maps are changed in place in the shared
	 * dungeons table, so the change lasts for the rest of the session. A bisLevel of -1 leaves
	 * everything untouched.
	 */
	private static void deleteAllTreasureDoorsAndMonstersInDungeon(int bisLevel) {
		for(int i=0; i<=bisLevel; i++) {
			Dungeonlevel tempDungLevel = dungeons[pnlGraphics.aktDungeon].levels[i];
			for(int x=0; x<tempDungLevel.mapWidth; x++)
				for(int y=0; y<tempDungLevel.mapHeight; y++) {
					char tile = tempDungLevel.map[x][y];
					if(tile!='*'&&tile!='u'&&tile!='d'&&tile!='h'&&tile!='c'&&tile!='p'&&tile!='m'&&tile!='a') // nicht zu entfernen
						dungeons[pnlGraphics.aktDungeon].levels[i].map[x][y] = '.';
				}
		}
	}
	
	
	/**
	 * Counts the door tiles '1' to '4' on the current level and raises keys to that count, never
	 * lowering it. For example, 3 doors and 1 key give 3 keys, while 5 keys stay 5.
	 */
	private static void setKeyCountMinToAnzDoors() {
		Dungeonlevel tempDungLevel = dungeons[pnlGraphics.aktDungeon].levels[pnlGraphics.aktDungLevel];
		int doorCount = 0;
		for(int x=0; x<tempDungLevel.mapWidth; x++)
			for(int y=0; y<tempDungLevel.mapHeight; y++) {
				char tile = tempDungLevel.map[x][y];
				if(tile=='1'||tile=='2'||tile=='3'||tile=='4')
					doorCount++;
			}
		if(doorCount>pnlGraphics.keys)
			pnlGraphics.keys = doorCount;
	}
	
	/**
	 * Opens the page in a new viewer window using the viewer's default bounds.
	 */
	private void showHtmlPage(String title, String link) {
		HtmlPageViewer htmlViewer = new HtmlPageViewer(title, link);
		htmlViewer.setVisible(true);
	}
	
	/**
	 * Same as above, but with explicit window position and size.
	 */
	private void showHtmlPage(String title, String link, int x, int y, int width, int height) {
		HtmlPageViewer htmlViewer = new HtmlPageViewer(title, link, x, y, width, height);
		htmlViewer.setVisible(true);
	}
	
	/**
	 * Builds a query to the payment page under internetBase. Each value is URL-encoded in UTF-8,
	 * so a space, '&' or '=' inside it cannot split or add parameters; for example "a b" becomes
	 * "a+b".
	 */
	public void showZahlungDialog(String username, String password, String filename) {
		String strLink = internetBase + "paybest1.php?username="+URLEncoder.encode(username, StandardCharsets.UTF_8)+"&password="+URLEncoder.encode(password, StandardCharsets.UTF_8)+"&filename="+URLEncoder.encode(filename, StandardCharsets.UTF_8);
		ZahlungDialog dlgZahlung = new ZahlungDialog(strLink);
		dlgZahlung.setVisible(true);
	}
	
	/**
	 * wasOk is read right after setVisible returns, so the dialog has to block until it is closed
	 * for the choice to be known here.
	 */
	private void newGame() {
		NewGameWindow dlg = new NewGameWindow();
		dlg.setVisible(true);
		if(dlg.wasOk) {
			// Set before startNewGame(null) because the reset branch does not touch render mode or
			// onBoard, while the music switch reads the render mode.
			pnlGraphics.renderMode = GraphicsPanel.RENDER_MODE_WILDERNESS;
			pnlGraphics.onBoard = false;
			startNewGame(null);	
			// A new game always starts with 12-point text.
			setFontSize(12);
		}
	}
	
	/**
	 * Server mode asks for a login, fetches the list of saves, and either loads the chosen paid
	 * save or shows the payment dialog for it. Local mode lets the user pick a file under
	 * ./savegame. Both load paths end in startNewGame, then setFontSize with the size stored in
	 * the save.
	 */
	private void loadGame() {
		
		// Online-Load
		if(isInternetVersion) {
			try {
				LoginSpielstandDialog dlgLoginSpielstand = new LoginSpielstandDialog(true);
				dlgLoginSpielstand.setVisible(true);
				
				String username = dlgLoginSpielstand.username;
				String password = dlgLoginSpielstand.password;
				
				dlgLoginSpielstand.dispose();
				
				// A cancelled login leaves username or password null and skips the request.
				if(username != null && password != null) {
					URL listUrl = new URL(internetBase + "getSpielstand01List.pl?username="+URLEncoder.encode(username, StandardCharsets.UTF_8)+"&password="+URLEncoder.encode(password, StandardCharsets.UTF_8));
					InputStream is = listUrl.openStream();
					// The \Z delimiter makes the scanner return the whole response as one token;
					// an empty response gives no token and leads to the no-user message.
					Scanner scList = new Scanner(is).useDelimiter("\\Z");
					if(scList.hasNext()) {
						// Daten zeilenweise durchlesen und in Array abspeichern
						String dbResult = scList.next();
						// One saved game per line of the server response.
						String[] arDbResult = dbResult.split("\\n"); // Linebreaks
						ChooserForLoad chooser = new ChooserForLoad(arDbResult, username, password);				
						chooser.setVisible(true);		
						if(chooser.strChosen != null) {
							if(chooser.bezahlt) {
								// load Game
								String filename = username + "_" + password + "_" + chooser.strChosen;
								// URLEncoder turns spaces into '+', which in a URL path would mean
								// a literal plus, so they are turned into %20. For example "my
								// save" becomes "my+save" and then "my%20save".
								URL loadUrl = new URL(savegameBase + URLEncoder.encode(filename, StandardCharsets.UTF_8).replace("+", "%20"));
								GameXMLDocument locXmlDoc = new GameXMLDocument(loadUrl);
								startNewGame(locXmlDoc);
								setFontSize(locXmlDoc.getSpielstand().textSize);
							} else {
								// Zahlungsdialog anzeigen
								showZahlungDialog(username, password, chooser.strChosen);
							}
						}
						chooser.dispose();
					} else {
						// '#' in the text marks a line break.
						JOptionPane.showMessageDialog(me, screenTexts.get("dlgLoadNoUserPw").replace("#", "\n"));
					}
					is.close();
				}
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		// Offline-Load
		else {
			// Relative to the working directory.
			File dirFile = new File("./savegame");
			JFileChooser chooser = new JFileChooser(dirFile);	
			int returnVal = chooser.showOpenDialog(me);
			String chosenFile = null;
			if(returnVal == JFileChooser.APPROVE_OPTION) {
				chosenFile = chooser.getSelectedFile().getAbsolutePath();
			}
			// Cancel or close leaves the current game as it is.
			if(chosenFile==null)
				return;
			GameXMLDocument locXmlDoc = new GameXMLDocument(chosenFile);
			startNewGame(locXmlDoc);
			setFontSize(locXmlDoc.getSpielstand().textSize);
		}
	}
	
	private void saveGame() {
		// The game is never saved in tactics mode; the else branch shows the refusal message.
		if(pnlGraphics.renderMode != GraphicsPanel.RENDER_MODE_TACTICS) { // Speichern im Kampf ist verboten
		
			// Online-Save
			if(isInternetVersion) {
				// Username und Password abfragen 
				try {
					
					LoginSpielstandDialog dlgLoginSpielstand = new LoginSpielstandDialog(false);
					dlgLoginSpielstand.setVisible(true);
					
					String username = dlgLoginSpielstand.username;
					String password = dlgLoginSpielstand.password;
					
					dlgLoginSpielstand.dispose();
					
					if(username != null && password != null) {
						URL listUrl = new URL(internetBase + "getSpielstand01List.pl?username="+URLEncoder.encode(username, StandardCharsets.UTF_8)+"&password="+URLEncoder.encode(password, StandardCharsets.UTF_8));
						InputStream isList = listUrl.openStream();
						Scanner scList = new Scanner(isList).useDelimiter("\\Z");
						if(scList.hasNext()) {
							
							// Daten zeilenweise durchlesen und in Array abspeichern
							String dbResult = scList.next();
							String[] arDbResult = dbResult.split("\\n"); // Linebreaks
							// The chooser sets either strChosen, meaning overwrite an existing
							// entry, or strNewFilename, meaning create a new one; both stay null
							// if the user cancels.
							ChooserForSave chooser = new ChooserForSave(arDbResult, username, password);				
							chooser.setVisible(true);		
							if(chooser.strChosen != null) {
								if(chooser.bezahlt) {
									// Jetzt erst füllen wir den Gesamtspielstand...
									String xmlContent = buildXMLSavegame();
									xmlContent = URLEncoder.encode(xmlContent, "UTF-8") ;
									URL updateUrl = new URL(internetBase + "updateSpielstand.pl?username=" + URLEncoder.encode(username, StandardCharsets.UTF_8) + "&password=" +
											URLEncoder.encode(password, StandardCharsets.UTF_8) + "&filename=" + URLEncoder.encode(chooser.strChosen.trim().split(" ")[0], StandardCharsets.UTF_8) + "&contents=" + xmlContent);
					
									InputStream isUpdate = updateUrl.openStream();
									Scanner scUpdate = new Scanner(isUpdate).useDelimiter("\\Z");
									if(scUpdate.hasNext()) {
										String updateResult = scUpdate.next();
										// The server's reply is shown followed by a warning text
										// whose '#' marks become line breaks.
										String reloadWarn = "\n\n"+screenTexts.get("dlgReloadWarn").replace("#", "\n");
										JOptionPane.showMessageDialog(me, updateResult + reloadWarn);
									}
									isUpdate.close();
								} else {
									// Zahlungsdialog anzeigen
									showZahlungDialog(username, password, chooser.strChosen);
								}
								
								
							} else if(chooser.strNewFilename != null) {
								saveNewSpielstandOnServer(username, password, chooser.strNewFilename.trim());
							}
							
							
							chooser.dispose();
						} else { // keine Spielstände verfügbar
							
							// With no saves on the server, the chooser gets a null list, so
							// creating a new save is the only choice.
							ChooserForSave chooser = new ChooserForSave(null, username, password);				
							chooser.setVisible(true);		
							if(chooser.strNewFilename != null) {
								saveNewSpielstandOnServer(username, password, chooser.strNewFilename.trim());					
							}
							chooser.dispose();
						}
						
						isList.close();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Offline-Save
			else {
				File dirFile = new File("./savegame");
				JFileChooser chooser = new JFileChooser(dirFile);	
				int returnVal = chooser.showSaveDialog(me);
				String chosenFile = null;
				if(returnVal == JFileChooser.APPROVE_OPTION) {
					chosenFile = chooser.getSelectedFile().getAbsolutePath();
				}
				if(chosenFile==null)
					return;
				String xmlContent =  buildXMLSavegame();
				// Closed in finally so the file handle is released even when the write fails.
				FileWriter fw = null;
				try {
					fw = new FileWriter(chosenFile);
					fw.write(xmlContent);
				} catch (IOException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(me, "Die Datei konnte nicht gespeichert werden.");
				}  finally {
					try {
					    if (fw != null) {
					    	fw.close();
					    }
					} catch (Exception ex) {
								ex.printStackTrace();
					}
				}					
			}
		}
		else {
			JOptionPane.showMessageDialog(me, screenTexts.get("dlgNoSave"));
		}
	}
	
	/**
	 * Uploads the current game as a new server save under the given name. Only an exact "Game
	 * Saved" reply, ignoring case, counts as success and opens the payment dialog for that file.
	 * IOExceptions go to saveGame's handler.
	 */
	private void saveNewSpielstandOnServer(String username, String password, String filename) throws IOException {
		
		String xmlContent = buildXMLSavegame();
		xmlContent = URLEncoder.encode(xmlContent, "UTF-8") ;
		
		// Neuen Spielstand auf Server speichern, danach Zahlungsdialog
		URL insertNewUserUrl = new URL(internetBase + "insertSpielstand.pl?username="+URLEncoder.encode(username, StandardCharsets.UTF_8)+"&password="+URLEncoder.encode(password, StandardCharsets.UTF_8)+"&filename="+URLEncoder.encode(filename, StandardCharsets.UTF_8)+"&contents="+xmlContent);
		InputStream isInsertNewUser = insertNewUserUrl.openStream();
		Scanner scInsert = new Scanner(isInsertNewUser).useDelimiter("\\Z");
		if(scInsert.hasNext()) {
			String insertResult = scInsert.next();
			if(insertResult.equalsIgnoreCase("Game Saved")) {
				// Zahlungsdialog anzeigen
				showZahlungDialog(username, password, filename);
			} else {
				JOptionPane.showMessageDialog(me, "Die Datei konnte nicht gespeichert werden.");
			}
		}
		isInsertNewUser.close();
	}
	
	/**
	 * Serializes the live state from the graphics panel, the text panel's font size, four
	 * characters and the inventories into one XML string. Attribute names match the Spielstand
	 * fields that startNewGame restores.
	 */
	private String buildXMLSavegame() {
		
		// CSV-String Waffen
		String strCsvWaffen = "";
		// Each inventory weapon is written as its index in the waffen table, found with equals;
		// for example, entries equal to waffen[2] and waffen[5] give "2,5".
		for(int i=0; i<inventoryWaffen.size(); i++)
			for(int j=0; j<waffen.length; j++)
				if(inventoryWaffen.get(i).equals(waffen[j]))
					strCsvWaffen += j+",";
		// Removes the trailing comma: "2," has length 2 and becomes "2", while an empty inventory
		// stays "".
		if(strCsvWaffen.length()>1)
			strCsvWaffen = strCsvWaffen.substring(0, strCsvWaffen.length()-1);
		
		// CSV-String Ruestungen
		String strCsvRuestung = "";
		for(int i=0; i<inventoryRuestung.size(); i++)
			for(int j=0; j<ruestungen.length; j++)
				if(inventoryRuestung.get(i).equals(ruestungen[j]))
					strCsvRuestung += j+",";
		if(strCsvRuestung.length()>1)
			strCsvRuestung = strCsvRuestung.substring(0, strCsvRuestung.length()-1);
		
		// Items-String
		String strElItems = "";
		// Items are written as full <item> elements rather than indexes; each name goes through
		// escapeXml so quotes or angle brackets in it cannot break the attribute.
		for(int i=0; i<inventoryItems.size(); i++) {
			Item item = inventoryItems.get(i);
			strElItems +=  "<item "+"name=\""+escapeXml(item.name)+"\" "+"x=\""+item.x+"\" "+"y=\""+item.y+"\" "+
							"effect=\""+item.effect+"\" "+"param=\""+item.param+"\""+
					      "/>";
		}
		
		// Only characters 0 to 3 are written, so the characters array must hold at least four
		// entries.
		String xmlContent = "<?xml version=\"1.0\" encoding = \"UTF-8\"?>" +
				  "<game>" +
			      "<spielstand "+ "posx=\""+pnlGraphics.xMapPosition+"\" " +
			          			  "posy=\""+pnlGraphics.yMapPosition+"\" " +
			          			  "posshipx=\""+pnlGraphics.xShipPosition+"\" "+
			          			  "posshipy=\""+pnlGraphics.yShipPosition+"\" "+
			          			  "gold=\""+pnlGraphics.gold+"\" "+
			          			  "food = \""+pnlGraphics.food+"\" "+
			          			  "keys=\""+pnlGraphics.keys+"\" "+
			          			  "torches=\""+pnlGraphics.torches+"\" "+
			          			  "textsize=\""+pnlText.font.getSize()+"\" "+
			          			  "onBoard=\""+(pnlGraphics.onBoard?1:0)+"\" "+
			          			  
		    	  			      "aktSettlement=\""+pnlGraphics.aktSettlement+"\" "+
		    	  			      "xSettPosition=\""+pnlGraphics.xSettPosition+"\" "+
		    					  "ySettPosition=\""+pnlGraphics.ySettPosition+"\" "+
		    	  			      "aktDungeon=\""+pnlGraphics.aktDungeon+"\" "+
		    					  "xDungPosition=\""+pnlGraphics.xDungPosition+"\" "+
		    					  "yDungPosition=\""+pnlGraphics.yDungPosition+"\" "+						
		    					  "aktDungLevel=\""+pnlGraphics.aktDungLevel+"\" "+
		    					  "dungViewDirection=\""+pnlGraphics.dungViewDirection+"\" "+
		    					  "light=\""+pnlGraphics.light+"\" "+
		    					  "renderMode=\""+pnlGraphics.renderMode+"\" "+
		    					  "oldRenderMode=\""+pnlGraphics.oldRenderMode+"\" "+
		    					  ">"+
		    			 // Characters schreiben
		    			 "<character name=\""+escapeXml(characters[0].name)+"\"\tkl=\""+characters[0].klasse+"\"\tpr=\""+characters[0].profession+"\"\tlv=\""+characters[0].level+"\"\t" +
		    			 				"akthp=\""+characters[0].aktHp+"\"\taktmg=\""+characters[0].aktMg+"\"\thp=\""+characters[0].hp+"\"\t"+
		    			 				"st=\""+characters[0].st+"\"\tdx=\""+characters[0].dx+"\"\tmg=\""+characters[0].mg+"\"\t"+
		    			 				"rs=\""+characters[0].ruestung+"\"\twf=\""+characters[0].waffe+"\" exp=\""+characters[0].exp+"\" zustand=\""+characters[0].zustand+"\"/>"+
		    			 "<character name=\""+escapeXml(characters[1].name)+"\"\tkl=\""+characters[1].klasse+"\"\tpr=\""+characters[1].profession+"\"\tlv=\""+characters[1].level+"\"\t" +
		    			 				"akthp=\""+characters[1].aktHp+"\"\taktmg=\""+characters[1].aktMg+"\"\thp=\""+characters[1].hp+"\"\t"+
		    			 				"st=\""+characters[1].st+"\"\tdx=\""+characters[1].dx+"\"\tmg=\""+characters[1].mg+"\"\t"+
		    			 				"rs=\""+characters[1].ruestung+"\"\twf=\""+characters[1].waffe+"\" exp=\""+characters[1].exp+"\" zustand=\""+characters[1].zustand+"\"/>"+
		    			 "<character name=\""+escapeXml(characters[2].name)+"\"\tkl=\""+characters[2].klasse+"\"\tpr=\""+characters[2].profession+"\"\tlv=\""+characters[2].level+"\"\t" +
		    			 				"akthp=\""+characters[2].aktHp+"\"\taktmg=\""+characters[2].aktMg+"\"\thp=\""+characters[2].hp+"\"\t"+
		    			 				"st=\""+characters[2].st+"\"\tdx=\""+characters[2].dx+"\"\tmg=\""+characters[2].mg+"\"\t"+
		    			 				"rs=\""+characters[2].ruestung+"\"\twf=\""+characters[2].waffe+"\" exp=\""+characters[2].exp+"\" zustand=\""+characters[2].zustand+"\"/>"+
		    			 "<character name=\""+escapeXml(characters[3].name)+"\"\tkl=\""+characters[3].klasse+"\"\tpr=\""+characters[3].profession+"\"\tlv=\""+characters[3].level+"\"\t" +
		    							"akthp=\""+characters[3].aktHp+"\"\taktmg=\""+characters[3].aktMg+"\"\thp=\""+characters[3].hp+"\"\t"+
		    							"st=\""+characters[3].st+"\"\tdx=\""+characters[3].dx+"\"\tmg=\""+characters[3].mg+"\"\t"+
		    							"rs=\""+characters[3].ruestung+"\"\twf=\""+characters[3].waffe+"\" exp=\""+characters[3].exp+"\" zustand=\""+characters[3].zustand+"\"/>"+
		    			 // Inventory
		    			 "<inv_waffen>"+strCsvWaffen+"</inv_waffen>" +
		    			 "<inv_ruest>"+strCsvRuestung+"</inv_ruest>" +
		    			 "<inv_items>"+strElItems+"</inv_items>" + // Standardgegenstände
		    			 "</spielstand>" +
				  		 "</game>";
		
		// Umlaute in Platzhalter umwandeln
		xmlContent = replaceUmlautsBack(xmlContent);
		return xmlContent;
	}
	
	/**
	 * Shows the current dungeon level as text, but only in dungeon mode, with a map item for this
	 * dungeon and light above 0. A map item is one whose effect equals EFFECT_MAP_DUNGEON and
	 * whose param equals the dungeon name, both compared ignoring case.
	 */
	public static void showDungeonMap() {
		// Testen, ob der User die Karte hat und eine Fackel Lichtlevel > 0 
		boolean playerHasMap = false;
		for(int i=0; i<inventoryItems.size(); i++) {
			Item item = inventoryItems.get(i);
			if(item.effect.equalsIgnoreCase(Item.EFFECT_MAP_DUNGEON) && item.param.equalsIgnoreCase(dungeons[pnlGraphics.aktDungeon].name))
				playerHasMap = true;
		}
		
		// The map is indexed [x][y], so the outer loop runs over rows (y) and the inner over
		// columns (x). Each tile becomes two characters; a 10-wide, 8-high level gives 8 lines of
		// 20 characters. Tiles not listed in the switch print as blanks.
		if(pnlGraphics.renderMode==GraphicsPanel.RENDER_MODE_DUNGEON && playerHasMap && pnlGraphics.light > 0) {
			char[][] map = dungeons[pnlGraphics.aktDungeon].levels[pnlGraphics.aktDungLevel].map;
			String strMap = "";
			for(int row=0; row<map[0].length; row++) {
				String strMapRow = "";
				for(int col=0; col<map.length; col++) {
					String strChar = "  ";
					switch(map[col][row]) {
						case '*' : strChar = "[]"; break;
						case '.' : strChar = "  "; break;	
						case 'u' : strChar = "UP"; break;
						case 'd' : strChar = "DN"; break;
						case '1' : strChar = "||"; break;
						case '2' : strChar = "||"; break;
						case '3' : strChar = "||"; break;
						case '4' : strChar = "||"; break;
						case 'A' : strChar = "GG"; break; // gold
						case 'B' : strChar = "GG"; break; // gold
						case 'C' : strChar = "GG"; break; // gold
						case 'D' : strChar = "GG"; break; // gold
						case 'a' : strChar = "AL"; break; // altar
						case 'h' : strChar = "()"; break; // heilbrunnen
						case 'c' : strChar = "()"; break; // waffen
						case 'm' : strChar = "()"; break; // magie
						case 'p' : strChar = "()"; break; // Rüstung
					}
					// Wenn dies die Spielerposition ist... stattdessen den Spieler darstellen
					if(row==pnlGraphics.yDungPosition && col==pnlGraphics.xDungPosition) {
						strChar = "><";
						switch(pnlGraphics.dungViewDirection) {
							case Dungeon.VIEW_DIRECTION_EAST : strChar = ">>"; break;
							case Dungeon.VIEW_DIRECTION_SOUTH : strChar = "vv"; break;
							case Dungeon.VIEW_DIRECTION_WEST : strChar = "<<"; break;
							case Dungeon.VIEW_DIRECTION_NORTH : strChar = "^^"; break;
						}
					}
					strMapRow +=  strChar;
				}
				strMap += strMapRow + "\n";
			}
			// Levels are numbered from 1 in the dialog title, while aktDungLevel counts from 0.
			JOptionPane.showMessageDialog(null, strMap, dungeons[pnlGraphics.aktDungeon].name + " Level " + (pnlGraphics.aktDungLevel+1), JOptionPane.PLAIN_MESSAGE);
		} else if(pnlGraphics.renderMode==GraphicsPanel.RENDER_MODE_DUNGEON && !playerHasMap) {
			JOptionPane.showMessageDialog(null, screenTexts.get("dlgNoMap").replace("#", "\n"));
		} else if (pnlGraphics.renderMode==GraphicsPanel.RENDER_MODE_DUNGEON && pnlGraphics.light < 1) {
			JOptionPane.showMessageDialog(null, screenTexts.get("dlgDarkMap"));
		}
	}
	
	// Zeichen, die in XML-Attributen etwas bedeuten, als Entitäten schreiben
	private String escapeXml(String text) {
		// '&' is replaced first so the entities added afterwards are not escaped again: "<"
		// becomes "&lt;", not "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Replaces each lower- and upper-case umlaut and sharp s with a brace placeholder, for example
	 * ä becomes {a} and ß becomes {s}.
	 */
	private String replaceUmlautsBack(String text) {
		text = text.replace("\u00e4", "{a}");
		text = text.replace("\u00f6", "{o}");
		text = text.replace("\u00fc", "{u}");
		text = text.replace("\u00c4", "{A}");
		text = text.replace("\u00d6", "{O}");
		text = text.replace("\u00dc", "{U}");
		text = text.replace("\u00df", "{s}");
		return text;		
	}

}
