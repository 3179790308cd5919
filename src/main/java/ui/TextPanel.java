/*
 * Shows the party, one character's details, supply counts and a message area as rows of
 * fixed-width strings in a single non-focusable JList. Rows 0–3 hold one line per character, rows
 * 5–12 the selected character, rows 13–16 gold, food, keys and torches, and rows from
 * FIRST_ROW_TEXTAREA on hold text written by writeText. A click goes through doSelection: a
 * character row selects that character, and while a weapon or armor listing is shown, a listed
 * entry is swapped with the selected character's equipped piece. Game data is read from and
 * written back to static fields of MainWindow.
 */
package ui;

import classes.Item;
import classes.Monster;
import classes.Ruestung;
import classes.Waffe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import tools.HelpMethods;

public class TextPanel extends JPanel {

	private static final long serialVersionUID = -4514097929839220207L;

	/**
	 * The one list holds every row; its selection is used only as a click signal and is cleared at
	 * once.
	 */
	JList<String> listCharacter  	= new JList<String>();

	/**
	 * Backing array of 56 rows, pushed to the list with setListData; the length of row 0 sets the
	 * column width used by formatListContent.
	 */
	String[]	listContent 		= null;

	/**
	 * Offset inside the text area where the next appended line goes; it advances once per written
	 * line and is reset by clearTextArea.
	 */
	public int 	aktRow				= 0;
	public Font font 				= null;
    public static String fontName   = null;

	/**
	 * List index of the first text-area row; rows above it are status rows.
	 */
	private final static int FIRST_ROW_TEXTAREA	= 18;

	/**
	 * The state values decide whether a click in the text area acts on an inventory listing; only
	 * the weapon and armor states have click handling.
	 */
	public final static int  STATE_NORMAL		= 0;
	public final static int  STATE_INV_WAFFEN	= 1;
	public final static int  STATE_INV_RUESTUNGEN= 2;
	public final static int  STATE_INV_ITEMS	= 3;

	public int state							= STATE_NORMAL;

	public TextPanel () {

		// The first match wins in this order: Lucida Console, then Monospaced, then Courier.
		// Columns are aligned by padding with spaces, so a fixed-width family keeps them lined up.
		GraphicsEnvironment g = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String fonts[] = g.getAvailableFontFamilyNames();
		for (int i=0; i < fonts.length; i++) if (fonts[i].equals("Lucida Console" )) fontName = "Lucida Console";
		if (fontName == null) for (int i=0; i < fonts.length; i++) if (fonts[i].equals("Monospaced" )) fontName = "Monospaced";
		if (fontName == null) fontName = "Courier";

		font = new Font(fontName,Font.BOLD,16);
		listCharacter.setFont(font);

		//	initialized listContent
		listContent = new String[] {
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"----------------------------",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"----------------------------",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"----------------------------",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",
				"                            ",

		};
		listCharacter.setListData(listContent);

		listCharacter.setBackground(Color.BLACK);
		listCharacter.setForeground(Color.YELLOW);
		listCharacter.setBorder(new LineBorder(Color.darkGray));
		// A cell height of font size plus one keeps rows packed; setFontSize repeats this after a
		// size change.
		listCharacter.setFixedCellHeight(font.getSize()+1);
		listCharacter.setFocusable(false);
		// The initial selection is set before the listener is added, so it does not trigger
		// doSelection.
		listCharacter.setSelectedIndex(1);
		// Each selection change calls doSelection, which clears the selection and so fires once
		// more with index -1; characterSelected rejects -1, so that second pass changes nothing.
		listCharacter.addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						doSelection();
					}
				}
		);

		this.setLayout(new BorderLayout());
		// NORTH keeps the list at its preferred height, and the matching panel background makes
		// the space below blend in.
		this.add(BorderLayout.NORTH, listCharacter);
		this.setBackground(listCharacter.getBackground());
	}

	private void doSelection() {

		int row = listCharacter.getSelectedIndex();
		// Clearing lets the same row be clicked again, because a repeated click on an already
		// selected row would not fire a change.
		listCharacter.clearSelection();

		if (row < 4) characterSelected(row);
		if (row >= FIRST_ROW_TEXTAREA && state != STATE_NORMAL) {

			// The minus one skips the header line of the listing. The header "X :##" splits to one
			// line, because split drops trailing empty strings, so entry i sits at row 19+i. For
			// example, a click on row 20 gives textRow 1, the second entry.
			int textRow = row - FIRST_ROW_TEXTAREA - 1;

			// The bounds check ignores clicks on the header (textRow -1) and on the tip lines
			// below the entries.
			if (state == STATE_INV_WAFFEN && MainWindow.inventoryWaffen.size() > textRow && textRow >= 0) {

				classes.Character chr = MainWindow.characters[MainWindow.selectedSurfaceCharacter];
				Waffe wf = MainWindow.inventoryWaffen.get(textRow);
				// A weapon can be equipped only when its typ equals the weapon type of the
				// character's profession.
				if (MainWindow.professions[chr.profession].waffenTyp == wf.typ) {	// equip with new weapon, exchange current weapon for inventory

					clearTextArea();
					writeText(MainWindow.screenTexts.get("new_weapon_for"));
					writeText(chr.name + " :");
					writeText (wf.name);

					// The old weapon is looked up before chr.waffe is overwritten. It then takes
					// the clicked inventory slot, unless its typ is 0, in which case the slot is
					// removed.
					Waffe oldWf = HelpMethods.getWaffe(MainWindow.professions[chr.profession].waffenTyp, chr.waffe);
					MainWindow.characters[MainWindow.selectedSurfaceCharacter].waffe 	= wf.id;
					if (oldWf.typ == 0) MainWindow.inventoryWaffen.remove(textRow); else MainWindow.inventoryWaffen.set(textRow, oldWf);

					updateCharDetail(MainWindow.selectedSurfaceCharacter);
				}
				else {		//no equip possible
					clearTextArea();
					writeText (chr.name);
					writeText (MainWindow.screenTexts.get("can_not_use_weapon") + " :");
					writeText (wf.name);
				}
			}

			if (state == STATE_INV_RUESTUNGEN && MainWindow.inventoryRuestung.size() > textRow && textRow >= 0) {

				classes.Character chr = MainWindow.characters[MainWindow.selectedSurfaceCharacter];
				Ruestung rs = MainWindow.inventoryRuestung.get(textRow);
				// Armor is allowed when its id does not exceed the profession's ruestung value.
				if (MainWindow.professions[chr.profession].ruestung >= rs.id) {// equip with new armor, exchange current armor for inventory

					clearTextArea();
					writeText(MainWindow.screenTexts.get("new_armor_for"));
					writeText(chr.name + " :");
					writeText (rs.name);

					// The old armor is read before the overwrite; armor with id 0 is dropped from
					// the inventory instead of being stored there.
					Ruestung oldRs = MainWindow.ruestungen[chr.ruestung];
					MainWindow.characters[MainWindow.selectedSurfaceCharacter].ruestung 	= rs.id;
					if (oldRs.id == 0) MainWindow.inventoryRuestung.remove(textRow); else MainWindow.inventoryRuestung.set(textRow, oldRs);

					updateCharDetail(MainWindow.selectedSurfaceCharacter);
				}
				else {		//no equip possible
					clearTextArea();
					writeText (chr.name);
					writeText (MainWindow.screenTexts.get("can_not_use_armor") + " :");
					writeText (rs.name);
				}
			}
			// Any click in the text area ends the listing mode, so a second swap needs the listing
			// to be shown again.
			state = STATE_NORMAL;
		}
	}


	/**
	 * Keeps the chosen family and rebuilds the font at the new size; updateUI re-lays out the
	 * rows.
	 */
	public void setFontSize (int size) {
		font = new Font(fontName,Font.BOLD, size);
		listCharacter.setFont(font);
		listCharacter.setFixedCellHeight(font.getSize()+1);
		updateUI();
	}


	public void updateCharDetail (int character) {

		classes.Character ch = MainWindow.characters[character];
		listContent[5] = formatListContent(ch.name, MainWindow.professions[ch.profession].name);
		// The level is shown one-based followed by the profession's title for that level; ch.level
		// 0 shows "1." and level[0].
		listContent[6] = formatListContent(MainWindow.screenTexts.get("level"), "" + (ch.level+1) + "." + MainWindow.professions[ch.profession].level[ch.level]);

		int wfTyp 	= MainWindow.professions[ch.profession].waffenTyp;
		int wfId	= ch.waffe;
		listContent[7] = formatListContent(MainWindow.screenTexts.get("weapon"), HelpMethods.getWaffe(wfTyp, wfId).name);

		listContent[8] = formatListContent(MainWindow.screenTexts.get("armor"), MainWindow.ruestungen[ch.ruestung].name);
		listContent[9] = formatListContent(MainWindow.screenTexts.get("strength"), "" + ch.st);
		listContent[10]= formatListContent(MainWindow.screenTexts.get("dextery"), "" + ch.dx);
		listContent[11]= formatListContent(MainWindow.screenTexts.get("magic"), "" + ch.aktMg);
		listContent[12]= formatListContent(MainWindow.screenTexts.get("experience"), "" + ch.exp);

		listCharacter.setListData(listContent);
		this.doLayout();
	}

	public boolean characterSelected (int row) {
		// Returns false for rows outside 0–3 and for characters whose zustand is 'D'; the selected
		// character stays unchanged in both cases.
		if (row > 3 || row < 0) return false;
		if (MainWindow.characters[row].zustand == 'D') return false; // dead characters could not be selected
		MainWindow.selectedSurfaceCharacter = row;
		updateCharDetail(row);
		return true;
	}

	/**
	 * Writes rows 13–16 of the backing array, each label left-aligned and value right-aligned.
	 */
	public void updateGoods (int gold, int food, int keys, int torches) {

		listContent[13] = formatListContent(MainWindow.screenTexts.get("gold"),  	"" + gold);
		listContent[14] = formatListContent(MainWindow.screenTexts.get("food"),  	"" + food);
		listContent[15] = formatListContent(MainWindow.screenTexts.get("keys"),		"" + keys);
		listContent[16] = formatListContent(MainWindow.screenTexts.get("torches"), 	"" + torches);
		
	}

	/**
	 * Each character's line sits at the row equal to its index and shows current HP followed by
	 * the zustand character.
	 */
	public void updateCharacters () {
		for (int i = 0; i < MainWindow.characters.length; i++) {
			classes.Character ch = MainWindow.characters[i];
			String health = ("" + ch.aktHp + " " + ch.zustand);
			listContent[i] = this.formatListContent(ch.name, health);
		}
		listCharacter.setListData(listContent);
		this.updateUI();
	}

	/**
	 * Uses aktRow as the start, so successive calls append below earlier text.
	 */
	public void writeText (String text) {
		writeText(text, aktRow);
	}

	/**
	 * Replaces [param1], [param2] and so on with params in order; "[param1] sees [param2]" with
	 * {"A","B"} becomes "A sees B".
	 */
	public void writeText (String text, String[] params) {
		String locText = text;
		for (int i = 0; i < params.length; i++) {
			locText = locText.replace("[param" + (i+1) + "]", params[i]);
		}
		writeText(locText);
	}
	
	public void writeText (String text, int row, String[] params) {
		String locText = text;
		for (int i = 0; i < params.length; i++) {
			locText = locText.replace("[param" + (i+1) + "]", params[i]);
		}
		writeText(locText, row);
	}

	/**
	 * Splits the text on '#' into lines and places them from text-area offset row. Each line is
	 * cut to 27 characters, every row after the text down to the end is set to " ", and aktRow
	 * grows by the number of lines placed. For example, "a#b" at row 2 sets rows 20 and 21, blanks
	 * rows 22 onward, leaves rows 18 and 19 untouched, and adds 2 to aktRow.
	 */
	public void writeText (String text, int row) {
		String[] arText = text.split("#");
		for (int zeile = row + FIRST_ROW_TEXTAREA; zeile < this.listContent.length; zeile++) {
			if (zeile - FIRST_ROW_TEXTAREA - row < arText.length) {
				listContent[zeile] = arText[zeile - FIRST_ROW_TEXTAREA - row];
				if (listContent[zeile].length() > 27) listContent[zeile] = listContent[zeile].substring(0, 27);
				aktRow++;
			}
			else listContent[zeile] = " ";
		}
		this.updateUI();
	}


	public String formatListContent (String value1, String value2) {
		return formatListContent (value1, value2, listContent[0].length());
	}

	/**
	 * Pads value1 with spaces so that value2 ends at column endTab. For ("Gold","15",28), endTab
	 * becomes 26 and 22 spaces are added, giving 28 characters. When both values are too long, no
	 * padding is added and nothing is cut.
	 */
	public String formatListContent (String value1, String value2, int endTab) {

		String result = "";
		endTab = endTab - value2.length();
		result = value1;
		for (int i = value1.length(); i < endTab; i++) result = result + " ";
		result = result + value2;

		return result;
	}


	/**
	 * Sets rows from FIRST_ROW_TEXTAREA to the end to "", and resets the offset and the click
	 * state.
	 */
	public void clearTextArea () {
		state 		= STATE_NORMAL;
		aktRow 		= 0;
		for (int zeile = FIRST_ROW_TEXTAREA; zeile < this.listContent.length; zeile++) listContent[zeile] = "";
	}
	
	public void showInventoryWaffen (ArrayList<classes.Waffe> waffen) {

		clearTextArea();
		// The state is set after clearTextArea, because clearTextArea resets it to normal. Entries
		// are numbered from 1 here, while doSelection maps clicks to 0-based indexes.
		state = STATE_INV_WAFFEN;
		writeText(MainWindow.screenTexts.get("miInventoryWeapons") + " :##");
		for (int i = 0; i < waffen.size(); i++) {
			writeText((i+1) + "." + waffen.get(i).name);
		}
		String[] chrName = new String[1];
		chrName[0] = MainWindow.characters[MainWindow.selectedSurfaceCharacter].name;
		// The tip line is shown only when there is at least one weapon; [param1] becomes the
		// selected character's name.
		if (waffen.size() > 0) writeText(MainWindow.screenTexts.get("tip_ready_weapon"), chrName);
	}

	public void showInventoryRuestungen (ArrayList<classes.Ruestung> ruestungen) {

		clearTextArea();
		state = STATE_INV_RUESTUNGEN;
		writeText (MainWindow.screenTexts.get("miInventoryArmor") + " :##");
		for (int i = 0; i < ruestungen.size(); i++) {
			writeText((i+1) + "." + ruestungen.get(i).name);
		}
		String[] chrName = new String[1];
		chrName[0] = MainWindow.characters[MainWindow.selectedSurfaceCharacter].name;
		if (ruestungen.size() > 0) writeText(MainWindow.screenTexts.get("tip_ready_armor"), chrName);
	}

	/**
	 * A click on this listing only resets the state, because doSelection has no branch for items.
	 */
	public void showInventoryItems (ArrayList<Item> items) {

		clearTextArea();
		state = STATE_INV_ITEMS;
		writeText (MainWindow.screenTexts.get("miInventoryItems") + " :##");
		for (int i = 0; i < items.size(); i++) {
			writeText((i+1) + "." + items.get(i).name);
		}
	}

	public void writeTacMonsterMove(int direction, Monster mons) {

		// Direction 1 is east, 2 south and 3 west; 0 and any other value fall back to north.
		String strDirection = MainWindow.screenTexts.get("north");
		if (direction == 1) strDirection = MainWindow.screenTexts.get("east");
		if (direction == 2) strDirection = MainWindow.screenTexts.get("south");
		if (direction == 3) strDirection = MainWindow.screenTexts.get("west");
		writeText(MainWindow.screenTexts.get("mons_go_dir"), new String[] {mons.type.name, strDirection});
		// The extra increment leaves one blank row before the next appended message, because
		// writeText already blanked the rows below.
		aktRow++;
	}
}
