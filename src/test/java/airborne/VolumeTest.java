/*
 * Checks that volume keys move the stored volume in steps of 20, held within 0 to 100, show the
 * fading bar, and do nothing while sound is off.
 */
package airborne;

import static org.junit.Assert.*;

import org.junit.Test;

public class VolumeTest extends GameHarness {
	@Test
	public void volumeKeysStepBy20Within0To100OnlyWhileSoundIsOn() {
		assertEquals("nothing stored yet: the default", 100, VolumeStore.volume);
		key(55);
		assertEquals("7 stops at 100", 100, VolumeStore.volume);
		assertTrue("the bar shows", canvas().barFadeTicks > 35);
		key(51);
		assertEquals(80, VolumeStore.volume);
		// -8 lowers like 51 (80 to 60), and -9 below raises like 55.
		key(-8);
		assertEquals(60, VolumeStore.volume);
		for (int i = 0; i < 4; i++) {
			key(51);
		}
		assertEquals("3 stops at 0", 0, VolumeStore.volume);
		key(-9);
		assertEquals(20, VolumeStore.volume);
		waitFor("the bar to fade", () -> canvas().barFadeTicks == 0);

		// The bar has already faded to 0, so the last check shows these keys did not reopen it.
		GameCanvas.soundEnabled = false;
		key(55);
		key(51);
		assertEquals("no change while sound is off", 20, VolumeStore.volume);
		assertEquals(0, canvas().barFadeTicks);
	}
}
