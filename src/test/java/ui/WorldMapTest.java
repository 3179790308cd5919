package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class WorldMapTest extends GameTest {

	@Test
	public void walksWithArrowKeys() throws Exception {
		assertEquals(4, panel.xMapPosition);
		key(KeyEvent.VK_RIGHT);
		assertEquals(5, panel.xMapPosition);
		assertTrue(text(), text().contains("Osten"));
	}
}
