package ui;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * window that shows one of the game's html pages,
 * from the class path or, in the internet version, from the server
 */
public class HtmlPageViewer extends JFrame {

	private static final long serialVersionUID = 3817461409271538745L;

	public HtmlPageViewer(String title, String link) {
		this(title, link, 50, 50, 640, 480);
	}

	public HtmlPageViewer(String title, String link, int x, int y, int width, int height) {
		setTitle(title);
		setBounds(x, y, width, height);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JEditorPane pane = new JEditorPane();
		pane.setEditable(false);
		try {
			URL url;
			if (MainWindow.isInternetVersion)
				url = new URL(MainWindow.internetBase + link);
			else
				url = getClass().getResource(link);
			pane.setPage(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		getContentPane().add(new JScrollPane(pane));
	}
}
