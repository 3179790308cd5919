/*
 * modal dialog that asks for a user name and password, with its title chosen by load; OK copies
 * both fields, trimmed, into the public fields and hides the dialog; cancel hides it and leaves
 * both null, so a caller can tell a cancel from empty input, which gives empty strings
 */
package ui;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * dialog asking user name and password for the savegames on the server;
 * both stay null when the dialog is cancelled
 */
public class LoginSpielstandDialog extends JDialog {

	private static final long serialVersionUID = -2930847560294756711L;

	public String username = null;
	public String password = null;

	public LoginSpielstandDialog(boolean load) {
		setModal(true);
		setBounds(50, 50, 400, 150);
		setTitle(MainWindow.screenTexts.get(load ? "dlgLoginLoadTitle" : "dlgLoginSaveTitle"));

		final JTextField txtUsername = new JTextField();
		final JPasswordField txtPassword = new JPasswordField();
		JButton btnOk = new JButton(MainWindow.screenTexts.get("ok"));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				username = txtUsername.getText().trim();
				// getPassword returns a char array, which is turned into a String before trimming
				password = new String(txtPassword.getPassword()).trim();
				setVisible(false);
			}
		});
		JButton btnAbbrechen = new JButton(MainWindow.screenTexts.get("cancel"));
		btnAbbrechen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		JPanel pnlMain = new JPanel(new GridLayout(3, 2));
		pnlMain.add(new JLabel(MainWindow.screenTexts.get("dlgLoginUsername")));
		pnlMain.add(txtUsername);
		pnlMain.add(new JLabel(MainWindow.screenTexts.get("dlgLoginPassword")));
		pnlMain.add(txtPassword);
		pnlMain.add(btnOk);
		pnlMain.add(btnAbbrechen);
		getContentPane().add(pnlMain);
		// OK is the default button, so Enter in either field confirms like a click
		getRootPane().setDefaultButton(btnOk);
	}
}
