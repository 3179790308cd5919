/*
 * Builds a modal dialog for setting up a party of four heroes, each slot offering a name field, a
 * class choice, a profession choice, a reroll button and four value labels. On construction every
 * slot is filled from the heroes already in MainWindow.characters. Picking a class or pressing the
 * slot button rolls new values from that class's base values into arrHp, arrSt, arrDx and arrMg
 * and shows them. Those arrays, the combo selections and the name fields are the shared state that
 * setCharacters later turns into four new Character objects. Only the confirmed OK path calls
 * setCharacters and sets wasOk, which is read once the modal dialog has closed.
 */
package ui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

/**
 * Fenster besteht aus 4 Panels -> 4 Helden, wo man einen Namen und eine Spezialisierung
 * eingeben kann.
 * 
 * */
public class NewGameWindow extends JDialog {

	private static final long serialVersionUID = -7317761897482875884L;
	
	// 4 calculated values
	private int[] arrHp = new int[4];
	/**
	 * Each array has one entry per hero slot, index 0 to 3 for slots 1 to 4. An entry holds either
	 * the loaded value of the existing hero or the last roll. It is exactly what setCharacters
	 * passes on, not the label text.
	 */
	private int[] arrSt = new int[4];
	private int[] arrDx = new int[4];
	private int[] arrMg = new int[4];

	// Elemente der 4 Panels
	private JLabel lblHp1;
	/**
	 * One label per value and slot, lblHp1 to lblMg1 for slot 1 and so on. Their text is written
	 * at creation, by each roll and again after loading. So once the constructor has finished,
	 * each label shows the same number as the matching array entry.
	 */
	private JLabel lblSt1;
	private JLabel lblDx1;
	private JLabel lblMg1;
	private JLabel lblHp2;
	private JLabel lblSt2;
	private JLabel lblDx2;
	private JLabel lblMg2;
	private JLabel lblHp3;
	private JLabel lblSt3;
	private JLabel lblDx3;
	private JLabel lblMg3;
	private JLabel lblHp4;
	private JLabel lblSt4;
	private JLabel lblDx4;
	private JLabel lblMg4;
	/**
	 * Per slot: the typed name, the class and profession choosers and the reroll button. The
	 * combos hold only names. Their selected index is used directly as an index into
	 * MainWindow.classes and MainWindow.professions, so the item order must stay the array order.
	 */
	private JTextField txtNameCharacter1;
	private JComboBox cbKlasse1;
	private JComboBox cbProfession1;
	private JButton btnCharacter1new;
	private JTextField txtNameCharacter2;
	private JComboBox cbKlasse2;
	private JComboBox cbProfession2;
	private JButton btnCharacter2new;
	private JTextField txtNameCharacter3;
	private JComboBox cbKlasse3;
	private JComboBox cbProfession3;
	private JButton btnCharacter3new;
	private JTextField txtNameCharacter4;
	private JComboBox cbKlasse4;
	private JComboBox cbProfession4;
	private JButton btnCharacter4new;
	
	// wurde Ok geklickt?
	public boolean wasOk = false;
	
	
	/**
	 * Konstruktor -> erzeugen
	 * */
	public NewGameWindow() {
		
		// Falls Dialogfenster, hier modal setzen
		this.setModal(true);
		// Fixed size of 800 by 250 with resizing off. The slot rows and the button row flow inside
		// this area, so extra widgets wrap into further rows that must still fit the fixed height.
		this.setBounds(50, 50, 800, 250);
		this.setResizable(false);
		// Add titel des Fensters (localisiert)
		this.setTitle(MainWindow.screenTexts.get("create_new_party"));
		
		// Text Font
		Font font = new Font("Courier", Font.BOLD, 14);
		// pnlMain receives the four slot panels and then the button panel, in that order, which is
		// also the order in which they are placed on screen.
		JPanel pnlMain = new JPanel();
		
		// Panels vorbereiten (man kann nur max. 4 Helden erstellen)
		// HeldenSlot 1
		ToolTipManager.sharedInstance().setDismissDelay(999999);
		JPanel pnlCharacter1 = new JPanel();
		JLabel lblNameCharacter1 = new JLabel(MainWindow.screenTexts.get("name")
				+ " :");
		txtNameCharacter1 = new JTextField();
		// txtTTName and the other tooltip strings are fields declared below the constructor. Java
		// runs instance field initializers before the constructor body, so they are already built
		// when used here.
		txtNameCharacter1.setToolTipText(txtTTName);
		txtNameCharacter1.setPreferredSize(new Dimension(100, 20));
		JLabel lblTKlasse1 = new JLabel(MainWindow.screenTexts.get("class")
				+ " :");
		cbKlasse1 = new JComboBox();
		// Items are added in array order so that combo index i names MainWindow.classes[i]. With
		// an empty classes array the combo has no selection, and getSelectedIndex returns -1.
		for (int i = 0; i < MainWindow.classes.length; i++) {
			cbKlasse1.addItem(MainWindow.classes[i].name);
		}
		// Registered only after the combo is filled. The handler writes lblHp1 to lblMg1, which
		// are created further down, so it must not be triggered before those labels exist. Its
		// first trigger is the setSelectedIndex call near the end of the constructor.
		cbKlasse1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Wert ausrechnen
		    	arrHp[0] = MainWindow.classes[((JComboBox)e.getSource()).getSelectedIndex()].hp;
		    	// Rolls a value between half the base and just below the base: the base times a
		    	// random number in [0, 1), halved and truncated, plus half the base by integer
		    	// division. For base 20 that is 0 to 9 plus 10, giving 10 to 19. For base 15 it is
		    	// 0 to 7 plus 7, giving 7 to 14. A base of 0 stays 0.
		    	arrHp[0] = (int) (arrHp[0] * Math.random() / 2) + (arrHp[0] / 2); 
		        lblHp1.setText(MainWindow.screenTexts.get("hp") + " :" + arrHp[0]);
		    	// The same roll is repeated for st, dx and mg, each with its own random draw, so
		    	// the four values vary independently of one another.
		    	arrSt[0] = MainWindow.classes[((JComboBox)e.getSource()).getSelectedIndex()].st;
		    	arrSt[0] = (int) (arrSt[0] * Math.random() / 2) + (arrSt[0] / 2); 
		        lblSt1.setText(MainWindow.screenTexts.get("st") + " :" + arrSt[0]);
		    	arrDx[0] = MainWindow.classes[((JComboBox)e.getSource()).getSelectedIndex()].dx;
		    	arrDx[0] = (int) (arrDx[0] * Math.random() / 2) + (arrDx[0] / 2); 
		        lblDx1.setText(MainWindow.screenTexts.get("dx") + " :" + arrDx[0]);
		    	arrMg[0] = MainWindow.classes[((JComboBox)e.getSource()).getSelectedIndex()].mg;
		    	arrMg[0] = (int) (arrMg[0] * Math.random() / 2) + (arrMg[0] / 2); 
		        lblMg1.setText(MainWindow.screenTexts.get("mg") + " :" + arrMg[0]);
			}
		});
		cbKlasse1.setToolTipText(txtTTKlasse);
		// Unlike the class combo, the profession combo has no listener. Changing it rerolls
		// nothing; its index is only read in setCharacters.
		JLabel lblTProfession1 = new JLabel(MainWindow.screenTexts.get("profession"));
		cbProfession1 = new JComboBox();
		for (int i = 0; i < MainWindow.professions.length; i++) {
			cbProfession1.addItem(MainWindow.professions[i].name);
		}
		cbProfession1.setToolTipText(txtTTProfession);
		// The initial text uses the array entry, which Java has set to 0. The shown value is
		// replaced when the stored hero is loaded at the end of the constructor.
		lblHp1 = new JLabel(MainWindow.screenTexts.get("hp") + " :" + arrHp[0]);
		// Every value label gets the same fixed size and font, so the four value columns line up
		// across the slot rows.
		lblHp1.setPreferredSize(new Dimension(70, 20));
		lblHp1.setFont(font);
		lblHp1.setToolTipText(txtTTHp);
		lblSt1 = new JLabel(MainWindow.screenTexts.get("st") + " :" + arrSt[0]);
		lblSt1.setPreferredSize(new Dimension(70, 20));
		lblSt1.setFont(font);
		lblSt1.setToolTipText(txtTTSt);
		lblDx1 = new JLabel(MainWindow.screenTexts.get("dx") + " :" + arrDx[0]);
		lblDx1.setPreferredSize(new Dimension(70, 20));
		lblDx1.setFont(font);
		lblDx1.setToolTipText(txtTTDx);
		lblMg1 = new JLabel(MainWindow.screenTexts.get("mg") + " :" + arrMg[0]);
		lblMg1.setPreferredSize(new Dimension(70, 20));
		lblMg1.setFont(font);
		lblMg1.setToolTipText(txtTTMg);
		btnCharacter1new = new JButton(MainWindow.screenTexts.get("character") + " 1");
		btnCharacter1new.setToolTipText(txtTTCharacter);
		// Reroll button for slot 1. It does the same roll as the class listener, but reads the
		// class from the cbKlasse1 field instead of the event source. It therefore rerolls for the
		// current class without changing the selection.
		btnCharacter1new.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Wert ausrechnen
		    	arrHp[0] = MainWindow.classes[cbKlasse1.getSelectedIndex()].hp;
		    	arrHp[0] = (int) (arrHp[0] * Math.random() / 2) + (arrHp[0] / 2); 
		        lblHp1.setText(MainWindow.screenTexts.get("hp") + " :" + arrHp[0]);
		    	arrSt[0] = MainWindow.classes[cbKlasse1.getSelectedIndex()].st;
		    	arrSt[0] = (int) (arrSt[0] * Math.random() / 2) + (arrSt[0] / 2); 
		        lblSt1.setText(MainWindow.screenTexts.get("st") + " :" + arrSt[0]);
		    	arrDx[0] = MainWindow.classes[cbKlasse1.getSelectedIndex()].dx;
		    	arrDx[0] = (int) (arrDx[0] * Math.random() / 2) + (arrDx[0] / 2); 
		        lblDx1.setText(MainWindow.screenTexts.get("dx") + " :" + arrDx[0]);
		    	arrMg[0] = MainWindow.classes[cbKlasse1.getSelectedIndex()].mg;
		    	arrMg[0] = (int) (arrMg[0] * Math.random() / 2) + (arrMg[0] / 2); 
		        lblMg1.setText(MainWindow.screenTexts.get("mg") + " :" + arrMg[0]);
			}
		});
		// Add order sets the left-to-right order inside the slot row: button, name, class,
		// profession, then the four values.
		pnlCharacter1.add(btnCharacter1new);
		pnlCharacter1.add(lblNameCharacter1);
		pnlCharacter1.add(txtNameCharacter1);
		pnlCharacter1.add(lblTKlasse1);
		pnlCharacter1.add(cbKlasse1);
		pnlCharacter1.add(lblTProfession1);
		pnlCharacter1.add(cbProfession1);
		pnlCharacter1.add(lblHp1);
		pnlCharacter1.add(lblSt1);
		pnlCharacter1.add(lblDx1);
		pnlCharacter1.add(lblMg1);
		pnlMain.add(pnlCharacter1);
		// HeldenSlot 2
		JPanel pnlCharacter2 = new JPanel();
		// Slot 2 repeats slot 1 with index 1 in the arrays and its own widgets. A change to how
		// one slot behaves has to be made in all four.
		JLabel lblNameCharacter2 = new JLabel(MainWindow.screenTexts.get("name")
				+ " :");
		txtNameCharacter2 = new JTextField();
		txtNameCharacter2.setToolTipText(txtTTName);
		txtNameCharacter2.setPreferredSize(new Dimension(100, 20));
		JLabel lblTKlasse2 = new JLabel(MainWindow.screenTexts.get("class")
				+ " :");
		cbKlasse2 = new JComboBox();
		for (int i = 0; i < MainWindow.classes.length; i++) {
			cbKlasse2.addItem(MainWindow.classes[i].name);
		}
		// Same roll as slot 1's class listener, but it writes index 1 and lblHp2 to lblMg2.
		cbKlasse2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Wert ausrechnen
		    	arrHp[1] = MainWindow.classes[((JComboBox)e.getSource()).getSelectedIndex()].hp;
		    	arrHp[1] = (int) (arrHp[1] * Math.random() / 2) + (arrHp[1] / 2); 
		        lblHp2.setText(MainWindow.screenTexts.get("hp") + " :" + arrHp[1]);
		    	arrSt[1] = MainWindow.classes[((JComboBox)e.getSource()).getSelectedIndex()].st;
		    	arrSt[1] = (int) (arrSt[1] * Math.random() / 2) + (arrSt[1] / 2); 
		        lblSt2.setText(MainWindow.screenTexts.get("st") + " :" + arrSt[1]);
		    	arrDx[1] = MainWindow.classes[((JComboBox)e.getSource()).getSelectedIndex()].dx;
		    	arrDx[1] = (int) (arrDx[1] * Math.random() / 2) + (arrDx[1] / 2); 
		        lblDx2.setText(MainWindow.screenTexts.get("dx") + " :" + arrDx[1]);
		    	arrMg[1] = MainWindow.classes[((JComboBox)e.getSource()).getSelectedIndex()].mg;
		    	arrMg[1] = (int) (arrMg[1] * Math.random() / 2) + (arrMg[1] / 2); 
		        lblMg2.setText(MainWindow.screenTexts.get("mg") + " :" + arrMg[1]);
			}
		});
		cbKlasse2.setToolTipText(txtTTKlasse);
		JLabel lblTProfession2 = new JLabel(MainWindow.screenTexts.get("profession"));
		cbProfession2 = new JComboBox();
		for (int i = 0; i < MainWindow.professions.length; i++) {
			cbProfession2.addItem(MainWindow.professions[i].name);
		}
		cbProfession2.setToolTipText(txtTTProfession);
		lblHp2 = new JLabel(MainWindow.screenTexts.get("hp") + " :" + arrHp[1]);
		lblHp2.setPreferredSize(new Dimension(70, 20));
		lblHp2.setFont(font);
		lblHp2.setToolTipText(txtTTHp);
		lblSt2 = new JLabel(MainWindow.screenTexts.get("st") + " :" + arrSt[1]);
		lblSt2.setPreferredSize(new Dimension(70, 20));
		lblSt2.setFont(font);
		lblSt2.setToolTipText(txtTTSt);
		lblDx2 = new JLabel(MainWindow.screenTexts.get("gs")
				+ " :" + arrDx[1]);
		lblDx2.setPreferredSize(new Dimension(70, 20));
		lblDx2.setFont(font);
		lblDx2.setToolTipText(txtTTDx);
		lblMg2 = new JLabel(MainWindow.screenTexts.get("mg") + " :" + arrMg[1]);
		lblMg2.setPreferredSize(new Dimension(70, 20));
		lblMg2.setFont(font);
		lblMg2.setToolTipText(txtTTMg);
		btnCharacter2new = new JButton(MainWindow.screenTexts.get("character") + " 2");
		btnCharacter2new.setToolTipText(txtTTCharacter);
		// Reroll for slot 2; it reads the class from cbKlasse2 and writes index 1.
		btnCharacter2new.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Wert ausrechnen
		    	arrHp[1] = MainWindow.classes[cbKlasse2.getSelectedIndex()].hp;
		    	arrHp[1] = (int) (arrHp[1] * Math.random() / 2) + (arrHp[1] / 2); 
		        lblHp2.setText(MainWindow.screenTexts.get("hp") + " :" + arrHp[1]);
		    	arrSt[1] = MainWindow.classes[cbKlasse2.getSelectedIndex()].st;
		    	arrSt[1] = (int) (arrSt[1] * Math.random() / 2) + (arrSt[1] / 2); 
		        lblSt2.setText(MainWindow.screenTexts.get("st") + " :" + arrSt[1]);
		    	arrDx[1] = MainWindow.classes[cbKlasse2.getSelectedIndex()].dx;
		    	arrDx[1] = (int) (arrDx[1] * Math.random() / 2) + (arrDx[1] / 2); 
		        lblDx2.setText(MainWindow.screenTexts.get("dx") + " :" + arrDx[1]);
		    	arrMg[1] = MainWindow.classes[cbKlasse2.getSelectedIndex()].mg;
		    	arrMg[1] = (int) (arrMg[1] * Math.random() / 2) + (arrMg[1] / 2); 
		        lblMg2.setText(MainWindow.screenTexts.get("mg") + " :" + arrMg[1]);
				}
		});
		pnlCharacter2.add(btnCharacter2new);
		pnlCharacter2.add(lblNameCharacter2);
		pnlCharacter2.add(txtNameCharacter2);
		pnlCharacter2.add(lblTKlasse2);
		pnlCharacter2.add(cbKlasse2);
		pnlCharacter2.add(lblTProfession2);
		pnlCharacter2.add(cbProfession2);
		pnlCharacter2.add(lblHp2);
		pnlCharacter2.add(lblSt2);
		pnlCharacter2.add(lblDx2);
		pnlCharacter2.add(lblMg2);
		pnlMain.add(pnlCharacter2);
		// HeldenSlot 3
		JPanel pnlCharacter3 = new JPanel();
		// Slot 3 follows the same pattern with array index 2.
		JLabel lblNameCharacter3 = new JLabel(MainWindow.screenTexts.get("name")
				+ " :");
		txtNameCharacter3 = new JTextField();
		txtNameCharacter3.setToolTipText(txtTTName);
		txtNameCharacter3.setPreferredSize(new Dimension(100, 20));
		JLabel lblTKlasse3 = new JLabel(MainWindow.screenTexts.get("class")
				+ " :");
		cbKlasse3 = new JComboBox();
		for (int i = 0; i < MainWindow.classes.length; i++) {
			cbKlasse3.addItem(MainWindow.classes[i].name);
		}
		// Class listener for slot 3, writing index 2 and lblHp3 to lblMg3.
		cbKlasse3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Wert ausrechnen
		    	arrHp[2] = MainWindow.classes[((JComboBox)e.getSource()).getSelectedIndex()].hp;
		    	arrHp[2] = (int) (arrHp[2] * Math.random() / 2) + (arrHp[2] / 2); 
		        lblHp3.setText(MainWindow.screenTexts.get("hp") + " :" + arrHp[2]);
		    	arrSt[2] = MainWindow.classes[((JComboBox)e.getSource()).getSelectedIndex()].st;
		    	arrSt[2] = (int) (arrSt[2] * Math.random() / 2) + (arrSt[2] / 2); 
		        lblSt3.setText(MainWindow.screenTexts.get("st") + " :" + arrSt[2]);
		    	arrDx[2] = MainWindow.classes[((JComboBox)e.getSource()).getSelectedIndex()].dx;
		    	arrDx[2] = (int) (arrDx[2] * Math.random() / 2) + (arrDx[2] / 2); 
		        lblDx3.setText(MainWindow.screenTexts.get("dx") + " :" + arrDx[2]);
		    	arrMg[2] = MainWindow.classes[((JComboBox)e.getSource()).getSelectedIndex()].mg;
		    	arrMg[2] = (int) (arrMg[2] * Math.random() / 2) + (arrMg[2] / 2); 
		        lblMg3.setText(MainWindow.screenTexts.get("mg") + " :" + arrMg[2]);
			}
		});
		cbKlasse3.setToolTipText(txtTTKlasse);
		JLabel lblTProfession3 = new JLabel(MainWindow.screenTexts.get("profession"));
		cbProfession3 = new JComboBox();
		for (int i = 0; i < MainWindow.professions.length; i++) {
			cbProfession3.addItem(MainWindow.professions[i].name);
		}
		cbProfession3.setToolTipText(txtTTProfession);
		lblHp3 = new JLabel(MainWindow.screenTexts.get("hp") + " :" + arrHp[2]);
		lblHp3.setPreferredSize(new Dimension(70, 20));
		lblHp3.setFont(font);
		lblHp3.setToolTipText(txtTTHp);
		lblSt3 = new JLabel(MainWindow.screenTexts.get("st") + " :" + arrSt[2]);
		lblSt3.setPreferredSize(new Dimension(70, 20));
		lblSt3.setFont(font);
		lblSt3.setToolTipText(txtTTSt);
		lblDx3 = new JLabel(MainWindow.screenTexts.get("dx") + " :"	+ arrDx[2]);
		lblDx3.setPreferredSize(new Dimension(70, 20));
		lblDx3.setFont(font);
		lblDx3.setToolTipText(txtTTDx);
		lblMg3 = new JLabel(MainWindow.screenTexts.get("mg") + " :" + arrMg[2]);
		lblMg3.setPreferredSize(new Dimension(70, 20));
		lblMg3.setFont(font);
		lblMg3.setToolTipText(txtTTMg);
		btnCharacter3new = new JButton(MainWindow.screenTexts.get("character") + " 3");
		btnCharacter3new.setToolTipText(txtTTCharacter);
		// Reroll for slot 3; it reads the class from cbKlasse3.
		btnCharacter3new.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Wert ausrechnen
		    	arrHp[2] = MainWindow.classes[cbKlasse3.getSelectedIndex()].hp;
		    	arrHp[2] = (int) (arrHp[2] * Math.random() / 2) + (arrHp[2] / 2); 
		        lblHp3.setText(MainWindow.screenTexts.get("hp") + " :" + arrHp[2]);
		    	arrSt[2] = MainWindow.classes[cbKlasse3.getSelectedIndex()].st;
		    	arrSt[2] = (int) (arrSt[2] * Math.random() / 2) + (arrSt[2] / 2); 
		        lblSt3.setText(MainWindow.screenTexts.get("st") + " :" + arrSt[2]);
		    	arrDx[2] = MainWindow.classes[cbKlasse3.getSelectedIndex()].dx;
		    	arrDx[2] = (int) (arrDx[2] * Math.random() / 2) + (arrDx[2] / 2); 
		        lblDx3.setText(MainWindow.screenTexts.get("dx") + " :" + arrDx[2]);
		    	arrMg[2] = MainWindow.classes[cbKlasse3.getSelectedIndex()].mg;
		    	arrMg[2] = (int) (arrMg[2] * Math.random() / 2) + (arrMg[2] / 2); 
		        lblMg3.setText(MainWindow.screenTexts.get("mg") + " :" + arrMg[2]);
				}
		});
		pnlCharacter3.add(btnCharacter3new);
		pnlCharacter3.add(lblNameCharacter3);
		pnlCharacter3.add(txtNameCharacter3);
		pnlCharacter3.add(lblTKlasse3);
		pnlCharacter3.add(cbKlasse3);
		pnlCharacter3.add(lblTProfession3);
		pnlCharacter3.add(cbProfession3);
		pnlCharacter3.add(lblHp3);
		pnlCharacter3.add(lblSt3);
		pnlCharacter3.add(lblDx3);
		pnlCharacter3.add(lblMg3);
		pnlMain.add(pnlCharacter3);
		// HeldenSlot 4
		JPanel pnlCharacter4 = new JPanel();
		// Slot 4 follows the same pattern with array index 3, the last valid index of the arrays.
		JLabel lblNameCharacter4 = new JLabel(MainWindow.screenTexts.get("name")
				+ " :");
		txtNameCharacter4 = new JTextField();
		txtNameCharacter4.setToolTipText(txtTTName);
		txtNameCharacter4.setPreferredSize(new Dimension(100, 20));
		JLabel lblTKlasse4 = new JLabel(MainWindow.screenTexts.get("class")
				+ " :");
		cbKlasse4 = new JComboBox();
		for (int i = 0; i < MainWindow.classes.length; i++) {
			cbKlasse4.addItem(MainWindow.classes[i].name);
		}
		// Class listener for slot 4, writing index 3 and lblHp4 to lblMg4.
		cbKlasse4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Wert ausrechnen
		    	arrHp[3] = MainWindow.classes[((JComboBox)e.getSource()).getSelectedIndex()].hp;
		    	arrHp[3] = (int) (arrHp[3] * Math.random() / 2) + (arrHp[3] / 2); 
		        lblHp4.setText(MainWindow.screenTexts.get("hp") + " :" + arrHp[3]);
		    	arrSt[3] = MainWindow.classes[((JComboBox)e.getSource()).getSelectedIndex()].st;
		    	arrSt[3] = (int) (arrSt[3] * Math.random() / 2) + (arrSt[3] / 2); 
		        lblSt4.setText(MainWindow.screenTexts.get("st") + " :" + arrSt[3]);
		    	arrDx[3] = MainWindow.classes[((JComboBox)e.getSource()).getSelectedIndex()].dx;
		    	arrDx[3] = (int) (arrDx[3] * Math.random() / 2) + (arrDx[3] / 2); 
		        lblDx4.setText(MainWindow.screenTexts.get("dx") + " :" + arrDx[3]);
		    	arrMg[3] = MainWindow.classes[((JComboBox)e.getSource()).getSelectedIndex()].mg;
		    	arrMg[3] = (int) (arrMg[3] * Math.random() / 2) + (arrMg[3] / 2); 
		        lblMg4.setText(MainWindow.screenTexts.get("mg") + " :" + arrMg[3]);
			}
		});
		cbKlasse4.setToolTipText(txtTTKlasse);
		JLabel lblTProfession4 = new JLabel(MainWindow.screenTexts.get("profession"));
		cbProfession4 = new JComboBox();
		for (int i = 0; i < MainWindow.professions.length; i++) {
			cbProfession4.addItem(MainWindow.professions[i].name);
		}
		cbProfession4.setToolTipText(txtTTProfession);
		lblHp4 = new JLabel(MainWindow.screenTexts.get("hp") + " :" + arrHp[3]);
		lblHp4.setPreferredSize(new Dimension(70, 20));
		lblHp4.setFont(font);
		lblHp4.setToolTipText(txtTTHp);
		lblSt4 = new JLabel(MainWindow.screenTexts.get("st") + " :" + arrSt[3]);
		lblSt4.setPreferredSize(new Dimension(70, 20));
		lblSt4.setFont(font);
		lblSt4.setToolTipText(txtTTSt);
		lblDx4 = new JLabel(MainWindow.screenTexts.get("dx") + " :"	+ arrDx[3]);
		lblDx4.setPreferredSize(new Dimension(70, 20));
		lblDx4.setFont(font);
		lblDx4.setToolTipText(txtTTDx);
		lblMg4 = new JLabel(MainWindow.screenTexts.get("mg") + " :" + arrMg[3]);
		lblMg4.setPreferredSize(new Dimension(70, 20));
		lblMg4.setFont(font);
		lblMg4.setToolTipText(txtTTMg);
		btnCharacter4new = new JButton(MainWindow.screenTexts.get("character") + " 4");
		btnCharacter4new.setToolTipText(txtTTCharacter);
		// Reroll for slot 4; it reads the class from cbKlasse4.
		btnCharacter4new.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Wert ausrechnen
		    	arrHp[3] = MainWindow.classes[cbKlasse4.getSelectedIndex()].hp;
		    	arrHp[3] = (int) (arrHp[3] * Math.random() / 2) + (arrHp[3] / 2); 
		        lblHp4.setText(MainWindow.screenTexts.get("hp") + " :" + arrHp[3]);
		    	arrSt[3] = MainWindow.classes[cbKlasse4.getSelectedIndex()].st;
		    	arrSt[3] = (int) (arrSt[3] * Math.random() / 2) + (arrSt[3] / 2); 
		        lblSt4.setText(MainWindow.screenTexts.get("st") + " :" + arrSt[3]);
		    	arrDx[3] = MainWindow.classes[cbKlasse4.getSelectedIndex()].dx;
		    	arrDx[3] = (int) (arrDx[3] * Math.random() / 2) + (arrDx[3] / 2); 
		        lblDx4.setText(MainWindow.screenTexts.get("dx") + " :" + arrDx[3]);
		    	arrMg[3] = MainWindow.classes[cbKlasse4.getSelectedIndex()].mg;
		    	arrMg[3] = (int) (arrMg[3] * Math.random() / 2) + (arrMg[3] / 2); 
		        lblMg4.setText(MainWindow.screenTexts.get("mg") + " :" + arrMg[3]);
				}
		});
		pnlCharacter4.add(btnCharacter4new);
		pnlCharacter4.add(lblNameCharacter4);
		pnlCharacter4.add(txtNameCharacter4);
		pnlCharacter4.add(lblTKlasse4);
		pnlCharacter4.add(cbKlasse4);
		pnlCharacter4.add(lblTProfession4);
		pnlCharacter4.add(cbProfession4);
		pnlCharacter4.add(lblHp4);
		pnlCharacter4.add(lblSt4);
		pnlCharacter4.add(lblDx4);
		pnlCharacter4.add(lblMg4);
		pnlMain.add(pnlCharacter4);

		// Den Button "Hilfe"
		JButton btnHilfe = new JButton(MainWindow.screenTexts.get("help"));
		// Shows the help page from the resource path given here, using the localized help title.
		// Any rolls made so far stay only in the arrays and are not written to
		// MainWindow.characters.
		btnHilfe.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Hier ist die Hilfe
				HtmlPageViewer htmlViewer = new HtmlPageViewer(
						MainWindow.screenTexts.get("help"),
						"/spielbeginn_hilfe.htm");
				htmlViewer.setVisible(true);
				// Opening the help also closes this dialog as if it were cancelled. The caller
				// sees wasOk false.
				setVisible(false);

				wasOk = false;
			}
		});

		// Den Button "Abbrechen"
		JButton btnAbbrechen = new JButton(MainWindow.screenTexts.get("cancel"));
		btnAbbrechen.setToolTipText(MainWindow.screenTexts.get("txtTTcancel"));
		// Cancel only hides the dialog and clears wasOk. Nothing is written to
		// MainWindow.characters, so the heroes stay as they were when loaded.
		btnAbbrechen.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				setVisible(false);

				wasOk = false;
			}
		});

		// Der Button "Ok"
		JButton btnOk = new JButton(MainWindow.screenTexts.get("ok"));
		btnOk.setToolTipText(MainWindow.screenTexts.get("txtTTok"));
		// OK asks for confirmation first. The box is given no parent component, so it is not
		// positioned relative to this dialog.
		btnOk.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// Only YES continues. NO or closing the confirm box leaves this dialog open and
				// wasOk unchanged.
				int r = JOptionPane.showConfirmDialog(null, 
						"<html><body>" + MainWindow.screenTexts.get("requestNewGame1") + 
						"<br>" + MainWindow.screenTexts.get("requestNewGame2") + 
						"<br>" + MainWindow.screenTexts.get("requestNewGame3") + "<br>" + 
						"</html></body>", 
						MainWindow.screenTexts.get("request"), JOptionPane.YES_NO_OPTION);
				
				// nur nach Bestaetigung uebernehmen
				if (r == JOptionPane.YES_OPTION) {
					// Closing the dialog ends the caller's modal wait. wasOk becomes true only
					// on this path, after the heroes have been written.
					setVisible(false);
					
					// Erstelle die Helden
					setCharacters();
					wasOk = true;
				}
			}
		});

		// Auf einem Panel zusammenbauen
		JPanel pnlButtons = new JPanel();
		pnlButtons.add(btnHilfe);
		pnlButtons.add(btnAbbrechen);
		pnlButtons.add(btnOk);
		pnlButtons.doLayout();
		// pnlMain's layout is replaced after its children were added. FlowLayout keeps no
		// per-component constraints, so the existing children simply flow with right alignment,
		// and each row lines up at the right edge.
		FlowLayout pnlMainLayout = new FlowLayout();
		pnlMainLayout.setAlignment(FlowLayout.RIGHT);
		pnlMain.setLayout(pnlMainLayout);
		pnlMain.add(pnlButtons);

		// All four entries of MainWindow.characters must be non-null here, since their fields are
		// read right away. The dialog therefore starts from an existing party and edits it.
		classes.Character ch1 = MainWindow.characters[0];
		classes.Character ch2 = MainWindow.characters[1];
		classes.Character ch3 = MainWindow.characters[2];
		classes.Character ch4 = MainWindow.characters[3];
		
		// Erstmal Values der Helden einlesen
		txtNameCharacter1.setText(ch1.name);
		// setSelectedIndex fires the class listener above, which rolls fresh values into arrHp to
		// arrMg for this slot and updates the labels. The label lines that follow must come after
		// it so that the stored character values are what is shown, and what OK takes, as the
		// values are put back into arrHp to arrMg as well. ch1.klasse and ch1.profession
		// must be valid indices into MainWindow.classes and MainWindow.professions. Otherwise
		// setSelectedIndex throws IllegalArgumentException.
		cbKlasse1.setSelectedIndex(ch1.klasse);
		cbProfession1.setSelectedIndex(ch1.profession);
		// Shows aktHp as the hp value. The same aktHp goes back into arrHp[0] below, so an
		// untouched slot keeps its current value rather than a fresh roll.
		lblHp1.setText(MainWindow.screenTexts.get("hp") + " :" + ch1.aktHp);
		lblSt1.setText(MainWindow.screenTexts.get("st") + " :" + ch1.st);
		lblDx1.setText(MainWindow.screenTexts.get("dx") + " :" + ch1.dx);
		lblMg1.setText(MainWindow.screenTexts.get("mg") + " :" + ch1.mg);
		// Overwrites what the class listener rolled a moment earlier. Without this line, OK would
		// store the random roll instead of the loaded values.
		arrHp[0] = ch1.aktHp; arrSt[0] = ch1.st; arrDx[0] = ch1.dx; arrMg[0] = ch1.mg;
		
		// Slots 2 to 4 repeat the same load order: name, class (which triggers a roll),
		// profession, labels, then arrays.
		txtNameCharacter2.setText(ch2.name);
		cbKlasse2.setSelectedIndex(ch2.klasse);
		cbProfession2.setSelectedIndex(ch2.profession);
		lblHp2.setText(MainWindow.screenTexts.get("hp") + " :" + ch2.aktHp);
		lblSt2.setText(MainWindow.screenTexts.get("st") + " :" + ch2.st);
		lblDx2.setText(MainWindow.screenTexts.get("dx") + " :" + ch2.dx);
		lblMg2.setText(MainWindow.screenTexts.get("mg") + " :" + ch2.mg);
		arrHp[1] = ch2.aktHp; arrSt[1] = ch2.st; arrDx[1] = ch2.dx; arrMg[1] = ch2.mg;

		txtNameCharacter3.setText(ch3.name);
		cbKlasse3.setSelectedIndex(ch3.klasse);
		cbProfession3.setSelectedIndex(ch3.profession);
		lblHp3.setText(MainWindow.screenTexts.get("hp") + " :" + ch3.aktHp);
		lblSt3.setText(MainWindow.screenTexts.get("st") + " :" + ch3.st);
		lblDx3.setText(MainWindow.screenTexts.get("dx") + " :" + ch3.dx);
		lblMg3.setText(MainWindow.screenTexts.get("mg") + " :" + ch3.mg);
		arrHp[2] = ch3.aktHp; arrSt[2] = ch3.st; arrDx[2] = ch3.dx; arrMg[2] = ch3.mg;
		
		txtNameCharacter4.setText(ch4.name);
		cbKlasse4.setSelectedIndex(ch4.klasse);
		cbProfession4.setSelectedIndex(ch4.profession);
		lblHp4.setText(MainWindow.screenTexts.get("hp") + " :" + ch4.aktHp);
		lblSt4.setText(MainWindow.screenTexts.get("st") + " :" + ch4.st);
		lblDx4.setText(MainWindow.screenTexts.get("dx") + " :" + ch4.dx);
		lblMg4.setText(MainWindow.screenTexts.get("mg") + " :" + ch4.mg);
		arrHp[3] = ch4.aktHp; arrSt[3] = ch4.st; arrDx[3] = ch4.dx; arrMg[3] = ch4.mg;
		
		// Add Main Panel
		this.getContentPane().add(pnlMain);

	}
	
	
	/**
	 * Erstelle die Helden
	 * */
	public void setCharacters() {
		
		// Replaces all four party entries with new Character objects, built from the name text as
		// typed (an empty name is passed as is), the class and profession indices, and the array
		// values. The previous entries are replaced, not modified. It reads the widgets, so it
		// needs a fully constructed dialog.
		MainWindow.characters[0] = new classes.Character(txtNameCharacter1.getText(),
				cbKlasse1.getSelectedIndex(), cbProfession1.getSelectedIndex(), arrHp[0], arrSt[0], arrDx[0], arrMg[0]);
		MainWindow.characters[1] = new classes.Character(txtNameCharacter2.getText(),
				cbKlasse2.getSelectedIndex(), cbProfession2.getSelectedIndex(), arrHp[1], arrSt[1], arrDx[1], arrMg[1]);
		MainWindow.characters[2] = new classes.Character(txtNameCharacter3.getText(),
				cbKlasse3.getSelectedIndex(), cbProfession3.getSelectedIndex(), arrHp[2], arrSt[2], arrDx[2], arrMg[2]);
		MainWindow.characters[3] = new classes.Character(txtNameCharacter4.getText(),
				cbKlasse4.getSelectedIndex(), cbProfession4.getSelectedIndex(), arrHp[3], arrSt[3], arrDx[3], arrMg[3]);
		
	}
	
	
	// Tooltips
	// HILFE
	private String txtTTCharacter = "<html><body>"
		+ MainWindow.screenTexts.get("txtTTCharacter") + "</body></html>";
	/**
	 * Tooltip strings are HTML so that the text can break lines with <br>. They read
	 * MainWindow.screenTexts when each dialog is created, so the texts must be loaded before the
	 * first NewGameWindow is built.
	 */
	private String txtTTName = "<html><body>"
		+ MainWindow.screenTexts.get("txtTTName1") + "<br>"
		+ MainWindow.screenTexts.get("txtTTName2") + "</body></html>";
	/**
	 * Each class description from MainWindow.commonCittexts is converted by three replaces in this
	 * order: "##" to a line break, "-#" removed, any remaining "#" to a space. For "a##b-#c#d"
	 * that gives "a<br>b-#c#d", then "a<br>bc#d", then "a<br>bc d". Replacing single "#" first
	 * would turn "##" into two spaces. Every key must yield a string, since replace is called on
	 * the result.
	 */
	private String txtTTKlasse = "<html><body>"
		+ MainWindow.screenTexts.get("txtTTKlasse1") + "<br>"
		+ MainWindow.screenTexts.get("txtTTKlasse2") + "<br>"
		+ "<br>"
		+ MainWindow.commonCittexts.get("MENSCH")
				.replace("##", "<br>").replace("-#", "").replace("#", " ")
		+ "<br>" + "<br>"
		+ MainWindow.commonCittexts.get("ELF")
			.replace("##", "<br>").replace("-#", "").replace("#", " ")
		+ "<br>" + "<br>"
		+ MainWindow.commonCittexts.get("ZWERG")
			.replace("##", "<br>").replace("-#", "").replace("#", " ")
		+ "<br>" + "<br>"
		+ MainWindow.commonCittexts.get("HOBBIT")
			.replace("##", "<br>").replace("-#", "").replace("#", " ")
		+ "<br>" + "<br>"
		+ MainWindow.commonCittexts.get("RIESE")
			.replace("##", "<br>").replace("-#", "").replace("#", " ")
		+ "<br>" + "<br>"
		+ MainWindow.commonCittexts.get("IRRWISCH")
			.replace("##", "<br>").replace("-#", "").replace("#", " ")
		+ "<br>" + "</body></html>";
	/**
	 * Same three-step conversion for the profession descriptions. The keys contain umlauts, so the
	 * text source must use exactly the same characters for the lookups to match.
	 */
	private String txtTTProfession = "<html><body>"
		+ MainWindow.screenTexts.get("txtTTProfession1") + "<br>"
		+ MainWindow.screenTexts.get("txtTTProfession2") + "<br>"
		+ "<br>"
		+ MainWindow.commonCittexts.get("MAGIE")
			.replace("##", "<br>").replace("-#", "").replace("#", " ")
		+ "<br>" + "<br>"
		+ MainWindow.commonCittexts.get("GEISTIGKEIT")
			.replace("##", "<br>").replace("-#", "").replace("#", " ")
		+ "<br>" + "<br>"
		+ MainWindow.commonCittexts.get("ADEL")
			.replace("##", "<br>").replace("-#", "").replace("#", " ")
		+ "<br>" + "<br>"
		+ MainWindow.commonCittexts.get("SOLDAT")
			.replace("##", "<br>").replace("-#", "").replace("#", " ")
		+ "<br>" + "<br>"
		+ MainWindow.commonCittexts.get("DIEB")
			.replace("##", "<br>").replace("-#", "").replace("#", " ")
		+ "<br>" + "<br>"
		+ MainWindow.commonCittexts.get("HANDWERKER")
			.replace("##", "<br>").replace("-#", "").replace("#", " ")
		+ "<br>" + "<br>"
		+ MainWindow.commonCittexts.get("KÄMPFER")
			.replace("##", "<br>").replace("-#", "").replace("#", " ")
		+ "<br>" + "<br>"
		+ MainWindow.commonCittexts.get("JÄGER")
			.replace("##", "<br>").replace("-#", "").replace("#", " ")
		+ "<br>" + "</body></html>";
	/**
	 * Each value tooltip joins two localized lines. One string is shared by the matching label in
	 * all four slots.
	 */
	private String txtTTHp = "<html><body>"
		+ MainWindow.screenTexts.get("txtTTHp1") + "<br>"
		+ MainWindow.screenTexts.get("txtTTHp2") + "</body></html>";
	private String txtTTSt = "<html><body>"
		+ MainWindow.screenTexts.get("txtTTSt1") + "<br>"
		+ MainWindow.screenTexts.get("txtTTSt2") + "</body></html>";
	private String txtTTDx = "<html><body>"
		+ MainWindow.screenTexts.get("txtTTDx1") + "<br>"
		+ MainWindow.screenTexts.get("txtTTDx2") + "</body></html>";
	private String txtTTMg = "<html><body>"
		+ MainWindow.screenTexts.get("txtTTMg1") + "<br>"
		+ MainWindow.screenTexts.get("txtTTMg2") + "</body></html>";
	
	
}
