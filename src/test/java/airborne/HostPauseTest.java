/*
 * Pauses and resumes the MIDlet through the emulator's host calls. A pause must null the frame
 * timer and draw no frames. A resume must restart the timer, show the resume menu and keep the
 * interrupted state in savedState, so that the menu's second row can return to that state.
 */
package airborne;

import static org.junit.Assert.*;

import org.junit.Test;

public class HostPauseTest extends GameHarness {
	@Test
	public void hostPauseStopsTheFramesAndResumeOffersTheResumeMenu() throws Exception {
		newGame(NO);
		StageScreen stage = stage();
		walk(unitAt(2, 8), 3, 6);
		hostPause();
		assertNull("the frame timer stops", canvas().frameTimer);
		onEventThread(() -> {
		}); // a frame already queued is drawn before this
		// stage.value changes from frame to frame, so an unchanged value after half a second shows
		// that no frame ran.
		int frame = stage.value;
		Thread.sleep(500);
		assertEquals("no frame is drawn while paused", frame, stage.value);

		hostResume();
		assertNotNull("the frame timer runs again", canvas().frameTimer);
		assertEquals(RESUME_MENU, stage.state);
		assertEquals(ACTION_MENU, canvas().savedState);
		waitFor("frames again", () -> stage.value != frame);
		// One down moves the resume menu's selection to its second row, 返回.
		key(GameCanvas.KEY_DOWN);
		key(CONFIRM);
		assertEquals("返回 restores the interrupted state", ACTION_MENU, stage.state);
		act(END_TURN);
		assertEquals(1, stage.side);
	}
}
