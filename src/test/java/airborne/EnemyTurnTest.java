/*
 * Plays one player turn to its end and checks what the enemy side then does. An enemy with no
 * player unit in reach recovers 10 and stays where it is. An enemy with two units in reach walks
 * next to the weaker one and hits it.
 */
package airborne;

import static org.junit.Assert.*;

import org.junit.Test;

public class EnemyTurnTest extends GameHarness {
	@Test
	public void endTurnThenEachEnemyAttacksTheWeakestInReachOrRecovers() {
		newGame(NO);
		StageScreen stage = stage();
		Unit rifle = unitAt(2, 8), gunner = unitAt(4, 8), near = unitAt(3, 5), far = unitAt(7, 4);
		far.ammo = 50;
		// Walking the gunner onto its own tile opens the action menu, from which the turn can be
		// ended.
		walk(gunner, 4, 8);
		act(END_TURN);
		assertEquals(1, stage.side);
		waitForStage("the enemy turn", ENEMY_TURN);
		waitFor("the player's turn again", () -> stage.side == 0 && stageIn(CURSOR));
		assertEquals("no target in reach: recovers 10", 60, far.ammo);
		assertEquals("far enemy stays", 7, far.gridX);
		// The gunner's 96 is below the rifle's 120, so the gunner takes the 30.
		assertEquals("the weaker of two in reach is hit", 96 - 30, gunner.ammo);
		assertEquals(120, rifle.ammo);
		assertEquals("the attacker moved next to its target", 1,
				Math.abs(near.gridX - gunner.gridX) + Math.abs(near.gridY - gunner.gridY));
		assertEquals(0, near.status);
	}
}
