package tools;

import classes.Spell;
import classes.Waffe;
import ui.MainWindow;

public class HelpMethods {

	/**
	 * Turns the placeholders of the game data into umlauts; the reverse of
	 * MainWindow.replaceUmlautsBack.
	 */
	public static String replaceUmlauts(String text) {
		text = text.replace("{a}", "\u00e4");
		text = text.replace("{o}", "\u00f6");
		text = text.replace("{u}", "\u00fc");
		text = text.replace("{A}", "\u00c4");
		text = text.replace("{O}", "\u00d6");
		text = text.replace("{U}", "\u00dc");
		text = text.replace("{s}", "\u00df");
		return text;
	}

	/**
	 * The weapon with that typ and id; a character without weapon gets the typ-0 entry.
	 */
	public static Waffe getWaffe(int typ, int id) {
		Waffe keineWaffe = null;
		for (int i = 0; i < MainWindow.waffen.length; i++) {
			if (MainWindow.waffen[i].typ == typ && MainWindow.waffen[i].id == id)
				return MainWindow.waffen[i];
			if (MainWindow.waffen[i].typ == 0 && keineWaffe == null)
				keineWaffe = MainWindow.waffen[i];
		}
		return keineWaffe;
	}

	public static Spell getSpell(char key) {
		for (int i = 0; i < MainWindow.spells.length; i++) {
			if (MainWindow.spells[i].key == key)
				return MainWindow.spells[i];
		}
		return null;
	}
}
