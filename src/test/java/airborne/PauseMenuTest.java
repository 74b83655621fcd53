/*
 * Works through each row of the stage's pause menu. 返回 goes back to the cursor, and 声音 asks about
 * sound. 存储 opens the save slots, and cancelling them reloads the stage. 退出 asks whether to
 * record, then returns to the main menu.
 */
package airborne;

import static org.junit.Assert.*;

import org.junit.Test;

public class PauseMenuTest extends GameHarness {
	/**
	 * Rows in the order the pause menu lists them, as counted by pauseMenu's downs.
	 */
	static final int SAVE = 0, EXIT = 1, RESUME = 2, SOUND = 3;

	@Test
	public void pauseMenuSavesExitsResumesAndAsksForSound() {
		newGame(NO);
		StageScreen stage = stage();
		tap(10, 10);
		assertEquals("the top-left corner opens it", PAUSE_MENU, stage.state);
		// Two downs from row 0 reach RESUME, 返回.
		key(GameCanvas.KEY_DOWN);
		key(GameCanvas.KEY_DOWN);
		key(CONFIRM);
		assertEquals(CURSOR, stage.state);

		pauseMenu(SOUND);
		assertEquals(SOUND_PROMPT, stage.state);
		key(YES);
		assertEquals(CURSOR, stage.state);

		pauseMenu(SAVE);
		waitForScreen("the save slots", canvas().slotScreen);
		assertEquals(SlotScreen.MODE_SAVE, canvas().slotScreen.state);
		assertEquals("the stage index stepped back to the loaded file", 0, stage.stageIndex);
		key(GameCanvas.KEY_SOFT_RIGHT);
		waitForStage("play again", CURSOR);
		// Cancelling the slots reloads the stage file, which steps stageIndex back to 1 and
		// rebuilds the prologue's four units.
		assertEquals(1, stage.stageIndex);
		assertEquals(4, stage.units.length);

		pauseMenu(EXIT);
		assertEquals(RECORD_PROMPT, stage.state);
		assertSame(GameText.recordPrompt, stage.textLines);
		// The flag is cleared first, so a true value at the menu can only come from the store that
		// 退出 wrote.
		GameCanvas.soundEnabled = false;
		tap(140, 160);
		waitFor("the menu", () -> menuIn(MENU_BUTTONS));
		assertTrue("the menu read back the sound flag 退出 stored", GameCanvas.soundEnabled);
	}
}
