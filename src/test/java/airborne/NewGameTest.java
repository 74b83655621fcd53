package airborne;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Follows a new game from the menu through the prologue: the stage load, the tutorial question,
 * the typed story page, the mission name, the camera's visits to the warp points, and the side
 * banner, ending at the cursor.
 */
public class NewGameTest extends GameHarness {
	@Test
	public void newGameLoadsTheStageTellsItsStoryAndReachesTheCursor() {
		openMenuItem(0);
		waitForStage("the tutorial question", TUTORIAL);
		StageScreen stage = stage();
		// Loading /0.stage leaves stageIndex on the next file's number, 1.
		assertEquals("/0.stage loaded and stepped past", 1, stage.stageIndex);
		assertEquals(10, stage.mapCols);
		assertEquals(12, stage.mapRows);
		assertEquals(4, stage.units.length);
		assertEquals(GameText.tutorialText[0], stage.textLines);

		key(NO);
		waitForStage("the story panel", STORY_PANEL);
		// This waits until the panel has fully slid in and the page is only partly typed, so that
		// the confirm below has text left to complete.
		waitFor("the text typing", () -> stage.slideY == stage.panelHeight && stage.textShown > 0
				&& stage.textShown < stage.textLimit);
		key(CONFIRM);
		assertEquals("confirm shows the whole page at once", stage.textLimit, stage.textShown);
		tap(120, 160);
		assertEquals("a tap on the last page goes on", MISSION_NAME, stage.state);
		assertEquals(GameText.missionNames[0], stage.textLines[0]);

		key(CONFIRM);
		waitForStage("the camera's visits", WARP_VISITS);
		waitFor("the warp points visited", () -> stage.warpIndex == stage.warpPoints.length);
		// After the visits, selectedUnit is the index of the unit that stands on the last warp
		// point.
		assertEquals("the last visit is the unit on the last warp point", 2, stage.selectedUnit);
		waitForStage("the side banner", BANNER);
		waitForStage("the cursor", CURSOR);
		assertEquals(-1, stage.tutorialStep);
		assertEquals(0, stage.side);
		// Tiles are 34 px square, so the cursor sits on tile (2, 8), where the rifle stands.
		assertEquals("the cursor starts on the first own unit", 2 * 34, stage.playerX);
		assertEquals(8 * 34, stage.playerY);
	}
}
