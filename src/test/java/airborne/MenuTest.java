package airborne;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Checks how the main menu's five items are reached: keys wrap the selection, fire or confirm
 * opens the selected item, a tap opens the row under it, and the top-left corner opens the
 * selection. It also checks the canvas's rectangle overlap test.
 */
public class MenuTest extends GameHarness {
	@Test
	public void selectionWrapsAndKeysTapsAndCornerOpenItems() {
		// Up from item 0 wraps to the last item, 4.
		key(GameCanvas.KEY_UP);
		assertEquals(4, menu().selectedIndex);
		key(GameCanvas.KEY_DOWN);
		assertEquals(0, menu().selectedIndex);
		key(GameCanvas.KEY_DOWN);
		// Two downs from item 0 select item 2, help.
		key(GameCanvas.KEY_DOWN);
		key(GameCanvas.KEY_FIRE);
		waitForScreen("help", canvas().helpScreen);
		key(GameCanvas.KEY_SOFT_RIGHT);
		waitFor("the menu again", () -> menuIn(MENU_BUTTONS));

		// Rows start at y 72 and are 36 px high, so this taps the middle of row 3, about.
		tap(120, 72 + 36 * 3 + 18);
		waitForScreen("about, by a tap on its row", canvas().creditsScreen);
		key(GameCanvas.KEY_SOFT_RIGHT);
		waitFor("the menu again", () -> menuIn(MENU_BUTTONS));

		assertEquals("the menu opens on its first item", 0, menu().selectedIndex);
		// Two ups from item 0 give 4, then 3, the about row, which the corner tap then opens.
		key(GameCanvas.KEY_UP);
		key(GameCanvas.KEY_UP);
		tap(10, 10);
		waitForScreen("about, by the top-left corner", canvas().creditsScreen);
	}

	@Test
	public void rectanglesOverlapWhenOneLiesInsideOrAcrossTheOther() {
		Rect big = new Rect(0, 0, 100, 100), small = new Rect(40, 40, 10, 10);
		assertTrue(canvas().rectsOverlap(small, big));
		assertTrue(canvas().rectsOverlap(big, small));
		// A wide bar and a tall bar cross in a plus shape: neither has a corner inside the other,
		// yet they overlap.
		assertTrue(canvas().rectsOverlap(new Rect(0, 40, 100, 10), new Rect(40, 0, 10, 100)));
		// Small spans x 40 to 50 and the other spans x 60 to 70, so the two do not meet.
		assertFalse(canvas().rectsOverlap(small, new Rect(60, 40, 10, 10)));
	}
}
