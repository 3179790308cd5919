/*
 * Prints move traces of the tactic screen to standard output, and each method prints only while
 * MainWindow.debug is true: a character's old and new tactic position, a colliding monster pair
 * with the position it is put back to, and a monster's position.
 */
package tools;

import classes.Monster;
import ui.MainWindow;

/**
 * Writes the moves of the tactic screen to the console while MainWindow.debug is set.
 */
public class ConsoleLogger {

	public void logTacCharMov(classes.Character chr, int xOld, int yOld) {
		if (MainWindow.debug)
			System.out.println(chr.name + ": " + xOld + "," + yOld + " -> " + chr.xTactic + "," + chr.yTactic);
	}

	public void logTacMonsMonsColl(Integer[] pair, Monster monst, int xOld, int yOld) {
		if (MainWindow.debug)
			System.out.println("Monster " + pair[0] + " / " + pair[1] + " (" + monst.type.name + ") kollidieren, zur\u00fcck auf " + xOld + "," + yOld);
	}

	public void logTacMonsMov(int monsterNr, Monster monst) {
		if (MainWindow.debug)
			System.out.println("Monster " + monsterNr + " (" + monst.type.name + "): " + monst.x + "," + monst.y);
	}
}
