/*
 * Answers YES to the tutorial question and follows the hint pages that appear around the first
 * move, the attack and the end of the rifle's action. Each hint shows under the TUTORIAL state and
 * is closed with confirm.
 */
package airborne;

import static org.junit.Assert.*;

import org.junit.Test;

public class TutorialTest extends GameHarness {
	/**
	 * This waits for the hint state, then checks that both the tutorial step and the shown text
	 * are that page's.
	 */
	static void assertHint(int page) {
		waitForStage("hint " + page, TUTORIAL);
		assertEquals(page, stage().tutorialStep);
		assertSame(GameText.tutorialText[page], stage().textLines);
	}

	@Test
	public void yesWalksTheHintsAtTheMoveAttackAndEndSteps() {
		newGame(YES);
		assertHint(1);
		key(CONFIRM);
		waitForStage("the cursor", CURSOR);

		Unit rifle = unitAt(2, 8);
		// The cursor already stands on the rifle, so one tap confirms it, marks its reach and
		// brings up hint 2.
		tapTile(2, 8);
		assertHint(2);
		assertTrue("the reach is marked under the hint", stage().tiles[7][2].targetId > -1);
		key(CONFIRM);
		assertHint(3);
		key(CONFIRM);
		waitForStage("the move choice", CHOOSE_MOVE);
		tapTile(3, 6);
		tapTile(3, 6);
		assertHint(4);
		// Pages 5 to 7 each follow a single confirm.
		for (int page = 5; page <= 7; page++) {
			key(CONFIRM);
			assertHint(page);
		}
		key(CONFIRM);
		waitForStage("the action menu", ACTION_MENU);
		act(ATTACK);
		assertHint(8);
		key(CONFIRM);
		assertHint(9);
		key(CONFIRM);
		waitForStage("the target choice", CHOOSE_TARGET);
		tapTile(3, 5);
		tapTile(3, 5);
		assertHint(10);
		assertEquals("the attack landed", 96 - 40, unitAt(3, 5).ammo);
		key(CONFIRM);
		waitForStage("the next unit", CURSOR);
		// After the last hint, the step counter moves on to 11 and no hint is shown.
		assertEquals(11, stage().tutorialStep);
		assertEquals(5, rifle.status);
	}
}
