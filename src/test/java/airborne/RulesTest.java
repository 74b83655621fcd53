/*
 * Checks single game rules on the prologue. The walk path leads back from the destination to the
 * unit. Game mode 1 lets only player hits count, each for 1000. Enemy units cannot be selected,
 * and own units cannot be attacked. Every test starts from a freshly loaded prologue at the
 * cursor.
 */
package airborne;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class RulesTest extends GameHarness {
	/** A fresh prologue at the cursor: a new game, or the same reload the restart prompt's yes does. */
	@Before
	public void freshPrologue() {
		// gameModeOneDeals1000ToEnemyUnitsOnly sets mode 1, so every test resets it to 0 before it
		// starts.
		canvas().gameMode = 0;
		// A new game is needed only while the stage is not yet shown; otherwise the stage is
		// reloaded in place.
		if (canvas().currentScreen != stage()) {
			newGame(NO);
			return;
		}
		onEventThread(() -> {
			// With stageIndex 0, advanceStage loads /0.stage again and asks the tutorial question,
			// which the NO below answers.
			stage().stageIndex = 0;
			stage().advanceStage();
		});
		key(NO);
		playTo(CURSOR);
	}

	@Test
	public void theWalkStepsUphillFromTheDestinationBackToTheUnit() {
		Unit rifle = unitAt(2, 8);
		select(rifle);
		tapTile(3, 6);
		Vector path = new Vector();
		// The tap is done by hand rather than with tapTile, so that movePath is copied in the same
		// event-thread run as the confirming tap, before any frame walks the unit along it.
		int x = 3 * 34 - stage().cameraX + 17, y = 6 * 34 - stage().cameraY + 17;
		onEventThread(() -> {
			canvas().pointerPressed(x, y);
			canvas().pointerReleased(x, y);
			path.addAll(stage().movePath);
		});
		assertEquals(WALKING, stage().state);
		// Each step is {column, row}, from the destination (3, 6) back up to the rifle's own tile
		// (2, 8).
		int[][] expected = { { 3, 6 }, { 2, 6 }, { 2, 7 }, { 2, 8 } };
		assertEquals(expected.length, path.size());
		for (int i = 0; i < expected.length; i++) {
			UnitData step = (UnitData) path.elementAt(i);
			// Each path step is a UnitData whose speed and ammo fields hold the column and row.
			assertEquals("step " + i, expected[i][0], step.speed);
			assertEquals("step " + i, expected[i][1], step.ammo);
		}
		waitForStage("the arrival", ACTION_MENU);
		// On arrival, the pixel position equals the tile times 34.
		assertEquals(3 * 34, rifle.pixelX);
		assertEquals(6 * 34, rifle.pixelY);
	}

	@Test
	public void gameModeOneDeals1000ToEnemyUnitsOnly() {
		canvas().gameMode = 1;
		Unit rifle = unitAt(2, 8), gunner = unitAt(4, 8), enemy = unitAt(3, 5);
		walk(gunner, 4, 8);
		act(END_TURN);
		// An enemy's status turns to 1 while it attacks, so this waits for that attack to happen.
		waitFor("the enemy's attack", () -> enemy.status == 1);
		waitFor("the player's turn", () -> stage().side == 0 && stageIn(CURSOR));
		assertEquals("an enemy's attack does nothing", 96, gunner.ammo);

		// Placing the rifle just left of the enemy puts the enemy in reach.
		walk(rifle, enemy.gridX - 1, enemy.gridY);
		act(ATTACK);
		tapTile(enemy.gridX, enemy.gridY);
		tapTile(enemy.gridX, enemy.gridY);
		waitFor("the enemy destroyed", () -> enemy.status == 4);
		assertEquals(0, enemy.ammo);
		assertEquals(-1, stage().tiles[enemy.gridY][enemy.gridX].lastTargetId);
	}

	@Test
	public void anEnemyUnitCannotBeControlledNorAnOwnUnitAttacked() {
		// The first tap puts the cursor on the enemy, and the second confirms it as a selection.
		tapTile(3, 5);
		tapTile(3, 5);
		assertEquals(MESSAGE, stage().state);
		assertSame(GameText.cannotControlEnemy, stage().textLines);
		waitForStage("the message to close by itself", CURSOR);

		walk(unitAt(2, 8), 3, 8);
		act(ATTACK);
		tapTile(4, 8);
		tapTile(4, 8);
		assertEquals(MESSAGE, stage().state);
		assertSame(GameText.cannotAttackOwn, stage().textLines);
		waitForStage("the target choice again", CHOOSE_TARGET);
		// The refused attack leaves the gunner's 96 untouched.
		assertEquals(96, unitAt(4, 8).ammo);
	}
}
