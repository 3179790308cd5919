/*
 * Builds a modal, fixed-size dialog with a localized HTML payment hint, a text field holding the
 * given link with its text selected, and an OK button that hides the dialog. The constructor
 * builds everything, and the caller makes the dialog visible.
 */
package ui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 
 * dialog to ask the user to pay for the game,
 * shows the payment text and the given link in a text field
 */
public class ZahlungDialog extends JDialog {

	private static final long serialVersionUID = -526892507831149610L;

	public ZahlungDialog (String strLink) {

		// Because the dialog is modal, setVisible(true) blocks the caller until OK hides the
		// dialog.
		setModal(true);
		int width = 700;
		this.setBounds(50, 50, width, 300);
		setResizable(false);
		this.setTitle(MainWindow.screenTexts.get("dlgZahlungTitle"));
		
		// build payment text
		
		String payTip = "<html><head></head><body>" + MainWindow.screenTexts.get("dlgZahlungPayTip1") + "<br><br>" + 
						"<b>1,49 Euro</b><br><br>" +
						MainWindow.screenTexts.get("dlgZahlungPayTip2") + "<br><br>" +
						MainWindow.screenTexts.get("dlgZahlungPayTip3") + "</body></html>";

		//	generate components

		JPanel				pnlMain		= new JPanel();
		JLabel				lblTip		= new JLabel();
		lblTip.setText(payTip);
		// The label and the field are 20 px narrower than the 700 px dialog, which leaves a margin
		// inside the panel.
		lblTip.setPreferredSize(new Dimension (width-20, 140));
		pnlMain.add(lblTip);
		JTextField 			txtLink		= new JTextField(strLink);
		txtLink.setPreferredSize(new Dimension(width-20,20));
		pnlMain.add(txtLink);
		
		JPanel 				pnlButtons  = 	new JPanel();
		JButton				btnOk		=	new JButton(MainWindow.screenTexts.get("ok"));

		//	fit layout of components
		
		btnOk.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						doOkButton();
					}
				}
		);

		pnlButtons.add(btnOk);
		pnlButtons.doLayout();
			
		FlowLayout pnlMainLayout  	= 	new FlowLayout();
		// Right alignment places the label, the link field and the button panel in that order,
		// with the OK button at the right.
		pnlMainLayout.setAlignment(FlowLayout.RIGHT);
		pnlMain.setLayout(pnlMainLayout);
		pnlMain.add(lblTip);
		pnlMain.add(txtLink);
		pnlMain.add (pnlButtons);
		this.getContentPane().add(pnlMain );
		
		txtLink.requestFocus();
		// The whole link text is selected, so it shows highlighted when the dialog opens.
		txtLink.selectAll();

	}

	private void doOkButton () {
		// Only hides the dialog, which ends the modal wait in the caller; it does not dispose the
		// dialog.
		setVisible(false);

	}
}
