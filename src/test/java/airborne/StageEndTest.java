/*
 * Plays the prologue to a loss and then to a win. A defeat, side 3, offers a restart that reloads
 * the same stage with full units. A victory, side 2, shows the prologue's closing text page by
 * page, then the opening story screen, then mission 1's stage.
 */
package airborne;

import static org.junit.Assert.*;

import org.junit.Test;

public class StageEndTest extends GameHarness {
	@Test
	public void defeatOffersARestartAndVictoryLeadsToTheNextStage() {
		newGame(NO);
		StageScreen stage = stage();
		// With the rifle gone and the gunner at 1, the enemy turn leaves no player unit standing.
		destroy(unitAt(2, 8));
		Unit gunner = unitAt(4, 8);
		gunner.ammo = 1;
		walk(gunner, 4, 8);
		act(END_TURN);
		waitFor("the defeat banner", () -> stage.side == 3 && stageIn(BANNER));
		waitForStage("the restart prompt", RESTART_PROMPT);
		assertSame(GameText.restartPrompt, stage.textLines);
		// YES reloads the same file, so the tutorial question comes back and both units have their
		// starting strength again.
		key(YES);
		assertEquals("the same stage again", 1, stage.stageIndex);
		assertEquals(TUTORIAL, stage.state);
		assertEquals(120, unitAt(2, 8).ammo);
		assertEquals(96, unitAt(4, 8).ammo);

		key(NO);
		playTo(CURSOR);
		// The far enemy is removed and the near one set to 1, so the rifle's single attack ends
		// the last enemy.
		destroy(unitAt(7, 4));
		unitAt(3, 5).ammo = 1;
		walk(unitAt(2, 8), 3, 6);
		act(ATTACK);
		tapTile(3, 5);
		tapTile(3, 5);
		waitFor("the victory banner", () -> stage.side == 2 && stageIn(BANNER));
		waitForStage("the prologue's closing text", STORY_PANEL);
		// The text being typed is the prologue's closing story, storyTexts[6].
		assertEquals(GameText.storyTexts[6].length(), stage.textChars.length);
		waitFor("the first page typed out", () -> stage.slideY == stage.panelHeight && stage.textShown > 0
				&& stage.textShown == stage.textLimit);
		int pageEnd = stage.textLimit;
		key(CONFIRM);
		// Turning the page starts the next page where the last one ended.
		assertEquals("confirm turns the page", pageEnd, stage.textStart);
		// Confirm pages the panel each time it has slid fully in, until the story screen takes
		// over.
		waitFor("the story screen", () -> {
			if (stageIn(STORY_PANEL) && stage.slideY == stage.panelHeight) {
				key(CONFIRM);
			}
			return canvas().currentScreen == canvas().storyScreen;
		});
		assertEquals(StoryScreen.STORY_OPENING, canvas().storyScreen.state);
		// A tap on the story screen goes on to mission 1.
		tap(120, 250);
		waitForStage("mission 1's story", STORY_PANEL);
		// Mission 1's file has six units and leaves stageIndex at 2.
		assertEquals(2, stage.stageIndex);
		assertEquals(6, stage.units.length);
		assertNull("the tutorial pages are dropped", GameText.tutorialText);
		playTo(MISSION_NAME);
		assertEquals(GameText.missionNames[1], stage.textLines[0]);
	}
}
