/*
 * modal dialog built from server lines of the form name, space, flag, listing each name with a
 * paid or unpaid label, where only the flag "1" counts as paid; OK stores the selected line's name
 * in strChosen and its flag in bezahlt, then hides; cancel only hides, so both keep their
 * defaults; since the dialog is modal, a caller's setVisible(true) returns once either button
 * hides it, and the public fields can be read then
 */
package ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * dialog listing the user's savegames on the server, one line "filename paid" each;
 * strChosen stays null when the dialog is cancelled
 */
public class ChooserForLoad extends JDialog {

	private static final long serialVersionUID = 5830467329981760425L;

	public String strChosen = null;
	public boolean bezahlt = false;

	protected String[] lines;
	protected JList<String> lstSpielstaende;

	public ChooserForLoad(String[] lines, String username, String password) {
		this.lines = lines != null ? lines : new String[0];
		setModal(true);
		setBounds(50, 50, 400, 300);
		setTitle(MainWindow.screenTexts.get("dlgChooserTitle") + " " + username);

		String[] entries = new String[this.lines.length];
		for (int i = 0; i < entries.length; i++) {
			// for a line "save1 1" the parts are "save1" and "1"; a line with no second field
			// shows as unpaid
			String[] parts = this.lines[i].trim().split(" ");
			entries[i] = parts[0] + "  (" + MainWindow.screenTexts.get(isBezahlt(parts) ? "dlgChooserPaid" : "dlgChooserNotPaid") + ")";
		}
		lstSpielstaende = new JList<String>(entries);

		JButton btnOk = new JButton(MainWindow.screenTexts.get("ok"));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doOkButton();
			}
		});
		JButton btnAbbrechen = new JButton(MainWindow.screenTexts.get("cancel"));
		btnAbbrechen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JPanel pnlButtons = new JPanel();
		pnlButtons.add(btnOk);
		pnlButtons.add(btnAbbrechen);
		getContentPane().add(new JScrollPane(lstSpielstaende), BorderLayout.CENTER);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);
	}

	private boolean isBezahlt(String[] parts) {
		return parts.length > 1 && parts[1].equals("1");
	}

	protected void doOkButton() {
		// -1 when no row is selected: the dialog still closes with strChosen null; list rows and
		// lines share indices
		int index = lstSpielstaende.getSelectedIndex();
		if (index >= 0) {
			String[] parts = lines[index].trim().split(" ");
			strChosen = parts[0];
			bezahlt = isBezahlt(parts);
		}
		setVisible(false);
	}
}
