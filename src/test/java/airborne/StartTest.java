/*
 * Watches the MIDlet start from outside instead of using the harness's shared start. First it
 * checks the hand-off: the first canvas is replaced and stopped, and the loading screen is shown,
 * filled and dropped. Then it follows the menu from intro to title to buttons, and checks the
 * version and the large device's screen size.
 */
package airborne;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest extends GameHarness {
	/** Shadows the harness's start: this class watches the start itself. */
	@BeforeClass
	public static void startMidlet() {
	}

	@Test
	public void startShowsLoadingBarThenIntroTitleAndMenu() throws Exception {
		// The launcher runs on its own thread, so this thread can sample GameAppBase while the
		// start is still in progress.
		Thread host = new Thread(GameHarness::launch);
		host.start();
		LoadingCanvas loading = null;
		GameCanvas first = null;
		// This loop spins without sleeping so it does not miss the short-lived loading screen or
		// the first canvas before they are replaced.
		while (host.isAlive()) {
			if (loading == null) {
				loading = GameAppBase.transitionScreen;
			}
			if (first == null && GameAppBase.instance != null) {
				first = GameAppBase.instance.canvas;
			}
		}
		host.join();
		assertNotSame("the MIDlet's constructor built a first canvas", first, canvas());
		assertNull("whose frame timer stops when startGame replaces it", first.frameTimer);
		assertNotNull("the MIDlet built a loading screen", loading);
		// the display hands a screen its Display when it makes the screen current
		Field shownOn = Displayable.class.getDeclaredField("currentDisplay");
		shownOn.setAccessible(true);
		assertNotNull("the loading screen was put on the display", shownOn.get(loading));
		// The bar counts frame up to maxFrames and then sets done.
		assertTrue("the bar was filled", loading.done && loading.frame == loading.maxFrames);
		assertNull("the loading screen is dropped", GameAppBase.transitionScreen);

		waitFor("the intro", () -> menuIn(MENU_INTRO));
		waitFor("the title", () -> menuIn(MENU_TITLE));
		key(GameCanvas.KEY_FIRE);
		waitFor("the main menu", () -> menuIn(MENU_BUTTONS));
		assertEquals(0, menu().selectedIndex);
		assertEquals("1.0.0", GameCanvas.version);
		// The large device description gives a 240 by 320 screen.
		assertEquals(240, GameCanvas.screenWidth);
		assertEquals(320, GameCanvas.screenHeight);
	}
}
