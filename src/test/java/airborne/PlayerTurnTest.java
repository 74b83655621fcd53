package airborne;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Plays one full player turn in the prologue. It moves the cursor by key and by drag, checks the
 * reach marked for the rifle on each kind of tile, and walks the rifle then takes the walk back.
 * It then attacks the near enemy and rests the gunner; once both have acted, the turn passes to
 * side 1.
 */
public class PlayerTurnTest extends GameHarness {
	@Test
	public void cursorReachWalkBackAttackAndRest() {
		newGame(NO);
		StageScreen stage = stage();
		// The camera starts at y 88 with the cursor on row 8, so holding up until it scrolls moves
		// the cursor at least one row.
		hold(GameCanvas.KEY_UP, "the camera to follow the cursor up", () -> stage.cameraY < 88);
		// Key moves keep the cursor on whole tiles of 34 px.
		assertTrue(stage.playerY < 8 * 34 && stage.playerY % 34 == 0);
		int y = stage.playerY;
		// All twenty 1 px drag steps run in one event-thread call, so no frame runs between them.
		onEventThread(() -> {
			canvas().pointerPressed(120, 200);
			for (int i = 1; i <= 20; i++) {
				canvas().pointerDragged(120, 200 + i);
			}
		});
		// Twenty steps give eleven moves of 5 px, 55 px in all.
		assertEquals("a drag moves the cursor 5 px a step once it settles", y + 5 * 11, stage.playerY);
		onEventThread(() -> canvas().pointerReleased(120, 220));

		Unit rifle = unitAt(2, 8), gunner = unitAt(4, 8), enemy = unitAt(3, 5);
		select(rifle);
		// targetId on a tile holds the move points left on reaching it. The rifle starts with 3,
		// grass at (3, 8) leaves 2, and forest at (1, 8) leaves 3 - 2 = 1.
		assertEquals(3, stage.tiles[8][2].targetId);
		assertEquals("grass costs 1", 2, stage.tiles[8][3].targetId);
		assertEquals("forest costs 2", 1, stage.tiles[8][1].targetId);
		assertEquals("water blocks", -1, stage.tiles[9][2].targetId);
		assertEquals("an own unit blocks", -1, stage.tiles[8][4].targetId);
		assertEquals("an enemy blocks", -1, stage.tiles[5][3].targetId);
		assertEquals("out of reach", -1, stage.tiles[4][2].targetId);

		tapTile(3, 6);
		tapTile(3, 6);
		waitForStage("the action menu", ACTION_MENU);
		assertEquals(3, rifle.gridX);
		assertEquals(6, rifle.gridY);
		// While the rifle waits at (3, 6), its old tile no longer names it.
		assertEquals(-1, stage.tiles[8][2].lastTargetId);
		act(BACK);
		assertEquals(CURSOR, stage.state);
		assertEquals(2, rifle.gridX);
		assertEquals(8, rifle.gridY);
		assertSame(rifle, unitAt(2, 8));

		walk(rifle, 3, 6);
		act(ATTACK);
		assertEquals(CHOOSE_TARGET, stage.state);
		assertEquals(4, stage.attackTargets.size());
		// During target choice, the enemy's tile carries targetId 0 as a valid target.
		assertEquals(0, stage.tiles[5][3].targetId);
		tapTile(3, 5);
		tapTile(3, 5);
		waitForStage("the next own unit", CURSOR);
		// The rifle's hit takes 40 from the enemy's 96.
		assertEquals(96 - 40, enemy.ammo);
		assertEquals("the attacker has acted", 5, rifle.status);
		// With the rifle done, selection moves on to the next own unit that has not acted.
		assertSame(gunner, stage.units[stage.selectedUnit]);

		// 90 + 10 would be 100, so the rest is capped at the full 96.
		gunner.ammo = 90;
		walk(gunner, 4, 8);
		act(REST);
		waitForStage("the turn to pass once all have acted", BANNER);
		assertEquals("rest adds 10 up to full strength", 96, gunner.ammo);
		assertEquals(1, stage.side);
	}
}
