/*
 * Checks the pause menu's sound prompt. NO turns sound off. YES, here by a tap on the centre
 * button, turns it back on and loads the effect player again, so the new player is a different
 * object from the one made at start.
 */
package airborne;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest extends GameHarness {
	@Test
	public void theSoundPromptTurnsSoundOffAndOnAgainWithANewlyLoadedEffect() {
		Player atStart = canvas().soundPlayer.player;
		assertNotNull("the effect loaded at start, through the stand-in sound device", atStart);
		newGame(NO);
		pauseMenu(3);
		assertEquals(SOUND_PROMPT, stage().state);
		key(NO);
		assertEquals(CURSOR, stage().state);
		assertFalse(GameCanvas.soundEnabled);

		pauseMenu(3);
		// This tap lands on the prompt's centre button.
		tap(100, 160);
		assertEquals(CURSOR, stage().state);
		assertTrue("the centre button is yes", GameCanvas.soundEnabled);
		assertNotNull(canvas().soundPlayer.player);
		assertNotSame("the effect is loaded again", atStart, canvas().soundPlayer.player);
	}
}
