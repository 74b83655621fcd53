/*
 * Checks how the help and about screens page. Forward and back moves wrap at both ends, and the
 * right soft key or the top-right corner returns to the main menu.
 */
package airborne;

import static org.junit.Assert.*;

import org.junit.Test;

public class HelpAboutTest extends GameHarness {
	@Test
	public void helpPagesBothWaysWithWrapAndReturnsOnTheRightSoftKeyOrCorner() {
		openMenuItem(2);
		waitForScreen("help", canvas().helpScreen);
		HelpScreen help = canvas().helpScreen;
		assertEquals("1/4", help.pageLabel);
		// The left soft key, down and confirm each turn one page forward.
		key(GameCanvas.KEY_SOFT_LEFT);
		assertEquals("2/4", help.pageLabel);
		key(GameCanvas.KEY_DOWN);
		key(CONFIRM);
		assertEquals("4/4", help.pageLabel);
		// The top-left corner also turns forward, here from the last page round to the first.
		tap(10, 10);
		assertEquals("the last page wraps to the first", "1/4", help.pageLabel);
		key(GameCanvas.KEY_UP);
		assertEquals("the first page wraps back to the last", "4/4", help.pageLabel);
		// pageIndex counts from 0, so the label "4/4" matches index 3.
		assertEquals(3, help.pageIndex);
		tap(220, 10);
		waitFor("the menu", () -> menuIn(MENU_BUTTONS));
	}

	@Test
	public void aboutPagesTheSameWayAndShowsTheVersion() {
		openMenuItem(3);
		waitForScreen("about", canvas().creditsScreen);
		CreditsScreen about = canvas().creditsScreen;
		assertEquals("1/2", about.pageLabel);
		// screens[0] holds the lines of the first about page.
		assertTrue(java.util.Arrays.asList(about.screens[0]).contains("游戏版本：1.0.0"));
		key(CONFIRM);
		assertEquals("2/2", about.pageLabel);
		key(GameCanvas.KEY_DOWN);
		assertEquals("1/2", about.pageLabel);
		key(GameCanvas.KEY_UP);
		assertEquals("2/2", about.pageLabel);
		key(GameCanvas.KEY_SOFT_RIGHT);
		waitFor("the menu", () -> menuIn(MENU_BUTTONS));
	}
}
