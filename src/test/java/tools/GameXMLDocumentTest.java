/*
 * Checks that GameXMLDocument turns an XML file into game objects: maps read as map[x][y],
 * settlements with citizens, dungeon levels with monsters, and a savegame with its party and
 * inventory. The second test writes its own file to show that a map's width comes from the row
 * text and not from the node count.
 */
package tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import classes.Dungeon;
import classes.NameMap;
import classes.Settlement;
import classes.Spielstand;
import classes.SurfaceMap;
import org.junit.Test;
import ui.MainWindow;

public class GameXMLDocumentTest {

	@Test
	public void readsMapsSettlementsDungeonsAndSavegame() {
		GameXMLDocument doc = new GameXMLDocument("src/test/resources/testdoc.xml");

		SurfaceMap surface = doc.getSurfaceMap();
		assertEquals(3, surface.width);
		assertEquals(3, surface.height);
		assertEquals('s', surface.map[1][1]);
		assertEquals('h', surface.map[2][2]);
		assertEquals("Schl\u00fcssel", surface.items.get(0).name);

		Settlement dorf = doc.getSettlements()[0];
		assertEquals('W', dorf.map[1][0]);
		assertEquals(1, dorf.citizens.get(0).x);
		assertEquals("Gr\u00fc\u00dfe", dorf.citizens.get(0).text);
		assertEquals("JOB", dorf.citizens.get(0).keys.get(0));

		Dungeon gruft = doc.getDungeons()[0];
		assertEquals(2, gruft.levels.length);
		assertEquals('u', gruft.levels[0].map[1][1]);
		assertEquals('d', gruft.levels[1].map[1][0]);
		assertEquals(2, gruft.levels[0].monsterCount);
		assertEquals(1, gruft.levels[0].monsters[1]);

		// The weapon and armour tables go into MainWindow's static fields before getSpielstand is
		// called; the inventory entries are then checked by name.
		MainWindow.waffen = doc.getWaffen();
		MainWindow.ruestungen = doc.getRuestungen();
		Spielstand stand = doc.getSpielstand();
		assertEquals(20, stand.food);
		assertEquals("J\u00f6rg", stand.characters[0].name);
		assertEquals('G', stand.characters[0].zustand);
		assertEquals(2, stand.invWaffen.size());
		assertEquals("keine", stand.invWaffen.get(1).name);
		assertEquals("Leder", stand.invRuestung.get(0).name);
		assertEquals("map_dungeon", stand.invItems.get(0).effect);
	}

	@Test
	public void readsMapsWiderThanTheirChildNodes() throws Exception {
		File f = File.createTempFile("breit", ".xml");
		f.deleteOnExit();
		// surface_map has five child nodes, three whitespace text nodes and two rows, while each
		// row is eight characters long, so width 8 and the tile at map[7][0] only hold if width
		// follows row length; name_map likewise has just three children.
		Files.writeString(f.toPath(), "<game>\n<surface_map>\n<row>~~~~~~.s</row>\n<row>hhhhhhhh</row>\n</surface_map>\n"
				+ "<name_map>\n<row>aaaaaaab</row>\n</name_map>\n</game>");
		GameXMLDocument doc = new GameXMLDocument(f.getPath());

		SurfaceMap surface = doc.getSurfaceMap();
		assertEquals(8, surface.width);
		assertEquals('s', surface.map[7][0]);
		assertEquals('h', surface.map[7][1]);
		NameMap names = doc.getNameMap();
		assertEquals('b', names.map[7][0]);
	}
}
