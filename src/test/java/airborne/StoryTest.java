/*
 * Jumps to the last mission, removes every team 1 unit, and ends the turn. It then checks that the
 * victory leads to the ending story, whose text scrolls up and then returns to the main menu on
 * its own.
 */
package airborne;

import static org.junit.Assert.*;

import org.junit.Test;

public class StoryTest extends GameHarness {
	@Test
	public void winningTheLastMissionScrollsTheEndingThenLeavesForTheMenu() {
		newGame(NO);
		StageScreen stage = stage();
		onEventThread(() -> {
			// As with 0 for the prologue, setting stageIndex to 5 before advanceStage loads
			// /5.stage.
			stage.stageIndex = 5;
			stage.advanceStage();
		});
		assertEquals("/5.stage loaded", 10, stage.units.length);
		playTo(CURSOR);
		for (int i = 0; i < stage.units.length; i++) {
			if (stage.units[i].team == 1) {
				destroy(stage.units[i]);
			}
		}
		Unit own = stage.units[stage.selectedUnit];
		// Walking the selected unit onto its own tile opens the action menu, so the turn can end
		// and the empty enemy side is found.
		walk(own, own.gridX, own.gridY);
		act(END_TURN);
		waitFor("the victory banner", () -> stage.side == 2 && stageIn(BANNER));
		waitForScreen("the ending story", canvas().storyScreen);
		StoryScreen story = canvas().storyScreen;
		assertEquals(StoryScreen.STORY_ENDING, story.state);
		int y = story.textY;
		waitFor("the text to scroll up", () -> story.textY < y);
		waitFor("the story to leave by itself", () -> menuIn(MENU_BUTTONS));
	}
}
