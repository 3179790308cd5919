package ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the game as main does, from game.xml, and plays it with key events to the window, the
 * menus and the dialogs.
 */
public abstract class GameTest {
	protected MainWindow window;
	protected GraphicsPanel panel;

	/** The arguments main is started with. */
	protected String[] args() {
		return new String[0];
	}

	@Before
	public void startGame() throws Exception {
		MainWindow.main(args());
		for (Frame f : Frame.getFrames())
			if (f instanceof MainWindow && f.isShowing())
				window = (MainWindow) f;
		panel = (GraphicsPanel) get(MainWindow.class, null, "pnlGraphics");
		flush();
	}

	@After
	public void closeGame() throws Exception {
		for (Window w : Window.getWindows())
			if (w.isShowing() && w != window)
				w.dispose();
		window.dispose();
	}

	/** Lets the event queue run everything posted so far, also inside a modal dialog's loop. */
	protected static void flush() throws Exception {
		EventQueue.invokeAndWait(() -> { });
	}

	protected void key(int keyCode) throws Exception {
		key(keyCode, KeyEvent.CHAR_UNDEFINED);
	}

	protected void key(int keyCode, char keyChar) throws Exception {
		KeyEvent e = new KeyEvent(window, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, keyChar);
		EventQueue.invokeLater(() -> window.dispatchEvent(e));
		flush();
	}

	/** Types a line in a talk and ends it with Enter. */
	protected void say(String line) throws Exception {
		for (char c : line.toCharArray())
			key(KeyEvent.getExtendedKeyCodeForChar(c), c);
		key(KeyEvent.VK_ENTER);
	}

	protected void keys(int keyCode, int times) throws Exception {
		for (int i = 0; i < times; i++)
			key(keyCode);
	}

	/** The party's place in the dungeon. */
	protected void assertAt(int level, int x, int y) {
		assertEquals("level", level, panel.aktDungLevel);
		assertEquals("x", x, panel.xDungPosition);
		assertEquals("y", y, panel.yDungPosition);
	}

	/** The text area of the text panel, its lines joined by '|'. */
	protected String text() {
		return String.join("|", java.util.Arrays.copyOfRange(MainWindow.pnlText.listContent, 18,
				MainWindow.pnlText.listContent.length)).replaceAll("[| ]+\\|", "|");
	}

	/** Waits for the page window of that title, its page loaded as HTML with that text, and closes it. */
	protected void page(String title, String content) throws Exception {
		String got = null;
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof HtmlPageViewer && w.isShowing() && ((HtmlPageViewer) w).getTitle().equals(title)) {
					JEditorPane p = find((HtmlPageViewer) w, JEditorPane.class).get(0);
					got = p.getDocument().getText(0, p.getDocument().getLength());
					if (got.contains(content)) {
						w.dispose();
						assertEquals("text/html", p.getContentType());
						return;
					}
				}
			Thread.sleep(50);
		}
		throw new AssertionError(title + ": " + got);
	}

	protected void menu(String menuKey, String itemText) throws Exception {
		JMenuBar bar = find(window, JMenuBar.class).get(0);
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu m = bar.getMenu(i);
			if (m.getText().equals(MainWindow.screenTexts.get(menuKey)))
				for (Component c : m.getMenuComponents())
					if (c instanceof JMenuItem && ((JMenuItem) c).getText().contains(itemText)) {
						EventQueue.invokeLater(((JMenuItem) c)::doClick);
						flush();
						return;
					}
		}
		throw new AssertionError("no menu item " + itemText);
	}

	/** Waits for a dialog with that title part (any, when null). */
	protected JDialog dialog(String title) throws Exception {
		for (int i = 0; i < 100; i++) {
			flush();
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && (title == null || ((JDialog) w).getTitle().contains(title)))
					return (JDialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** Reads the message of the open option pane and answers with the button of that text. */
	protected String answer(String button) throws Exception {
		JDialog d = dialog(null);
		JOptionPane pane = find(d, JOptionPane.class).get(0);
		String msg = String.valueOf(pane.getMessage());
		press(d, button == null ? "OK" : button);
		return msg;
	}

	protected void press(Container in, String buttonText) throws Exception {
		for (AbstractButton b : find(in, AbstractButton.class))
			if (buttonText.equals(b.getText())) {
				EventQueue.invokeLater(b::doClick);
				flush();
				return;
			}
		throw new AssertionError("no button " + buttonText);
	}

	@SuppressWarnings("unchecked")
	protected static <T> List<T> find(Container in, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Component c : in.getComponents()) {
			if (type.isInstance(c))
				result.add((T) c);
			if (c instanceof Container)
				result.addAll(find((Container) c, type));
		}
		return result;
	}

	protected static Object get(Class<?> cls, Object obj, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(obj);
	}

	protected static void set(Class<?> cls, Object obj, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(obj, value);
	}
}
