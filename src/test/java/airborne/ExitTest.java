/*
 * Checks that leaving through the main menu's last item stops the frame timer and writes the sound
 * flag and volume to two record stores. A new menu then reads the volume back in its constructor,
 * and reads the sound flag back in init.
 */
package airborne;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ExitTest extends GameHarness {
	@Test
	public void exitStoresSoundFlagAndVolumeThenStops() {
		GameCanvas game = canvas();
		key(51);
		GameCanvas.soundEnabled = false;
		openMenuItem(4);
		waitFor("the frame timer to stop", () -> game.frameTimer == null);
		assertTrue(Arrays.asList(RecordStore.listRecordStores()).containsAll(Arrays.asList("brother", "warvolume")));

		// Both values are changed first, so the later asserts can only pass if they were read from
		// the stores.
		VolumeStore.volume = 0;
		GameCanvas.soundEnabled = true;
		MenuScreen rebuilt = new MenuScreen(game);
		assertEquals("a new menu reads the volume back", 80, VolumeStore.volume);
		rebuilt.init();
		assertFalse("opening the menu reads the sound flag back", GameCanvas.soundEnabled);
	}
}
