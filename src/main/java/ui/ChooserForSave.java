package ui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * like ChooserForLoad, with a field for the name of a new savegame;
 * strNewFilename stays null unless a new name was entered
 */
public class ChooserForSave extends ChooserForLoad {

	private static final long serialVersionUID = -7215532401975583302L;

	public String strNewFilename = null;

	private JTextField txtNewFilename = new JTextField(15);

	public ChooserForSave(String[] lines, String username, String password) {
		super(lines, username, password);
		JPanel pnlNew = new JPanel();
		pnlNew.add(new JLabel(MainWindow.screenTexts.get("dlgChooserNewFile")));
		pnlNew.add(txtNewFilename);
		getContentPane().add(pnlNew, BorderLayout.NORTH);
	}

	protected void doOkButton() {
		if (txtNewFilename.getText().trim().length() > 0) {
			strNewFilename = txtNewFilename.getText().trim();
			setVisible(false);
		} else
			super.doOkButton();
	}
}
