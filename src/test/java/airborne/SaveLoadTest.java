/*
 * Saves and loads through the slot screen against the emulator's in-memory record stores: store
 * 101 holds the slot list, and 101data holds one record per slot. The methods run in name order, a
 * to d, because each relies on what the previous one left. The save made in a is loaded in b,
 * while c and d damage the stores to see what the code keeps on short, missing or failing data.
 */
package airborne;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Saving first, then loading what was saved. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest extends GameHarness {
	/**
	 * The name shown for a slot that holds no save.
	 */
	static final String EMPTY = "未使用";

	@Test
	public void aSaveWritesAnEmptySlotAtOnceAndAsksBeforeOverwriting() throws Exception {
		newGame(NO);
		StageScreen stage = stage();
		SlotScreen slots = canvas().slotScreen;
		// One attack makes the saved stage differ from a fresh one: the enemy at (3, 5) drops to
		// 56, and the rifle at (3, 6) has acted.
		walk(unitAt(2, 8), 3, 6);
		act(ATTACK);
		tapTile(3, 5);
		tapTile(3, 5);
		waitForStage("the next unit", CURSOR);

		pauseMenu(0);
		waitForScreen("the save slots", slots);
		// Slot 0 is empty, so confirm saves without asking and play resumes.
		key(CONFIRM);
		waitForStage("play to resume", CURSOR);
		assertEquals(GameText.missionNames[0], slots.slotNames[0]);
		assertEquals(0, slots.slotLevels[0]);
		RecordStore data = RecordStore.openRecordStore("101data", false);
		assertEquals("a new store gets all four slots", 4, data.getNumRecords());
		data.closeRecordStore();
		// Clearing the name in memory first shows that loadSlots reads it back from store 101.
		slots.slotNames[0] = EMPTY;
		slots.loadSlots();
		assertEquals("the slot list is in store 101", GameText.missionNames[0], slots.slotNames[0]);
		assertEquals(EMPTY, slots.slotNames[1]);

		pauseMenu(1);
		// YES answers the record prompt of 退出, which opens the save slots.
		key(YES);
		waitForScreen("the save slots", slots);
		key(CONFIRM);
		assertTrue("an occupied slot asks", slots.dialogOpen);
		assertSame(slots.overwriteOptions, slots.dialogLines);
		key(GameCanvas.KEY_SOFT_RIGHT);
		assertFalse("-7 cancels", slots.dialogOpen);
		assertSame(slots, canvas().currentScreen);
		// The first confirm asks again, and the second takes the dialog's selected option, after
		// which the exit ends at the menu.
		key(CONFIRM);
		key(CONFIRM);
		waitFor("the menu after 退出", () -> menuIn(MENU_BUTTONS));
	}

	@Test
	public void bLoadShowsEmptySlotsAndRestoresASavedStage() {
		StageScreen stage = stage();
		SlotScreen slots = canvas().slotScreen;
		openMenuItem(1);
		waitForScreen("the load slots", slots);
		assertEquals(SlotScreen.MODE_LOAD, slots.state);
		key(GameCanvas.KEY_SOFT_RIGHT);
		waitFor("the menu", () -> menuIn(MENU_BUTTONS));

		// loadStage(0) puts a fresh prologue in memory, so every value checked below must come
		// from the load.
		onEventThread(() -> stage.loadStage(0));
		assertEquals("a fresh stage in memory", 96, stage.units[1].ammo);
		// Keeping the array reference shows whether the load builds new health bars.
		int[] freshBars = stage.healthBars;
		openMenuItem(1);
		waitForScreen("the load slots", slots);
		// Slot 1 is empty, so confirming it shows a message instead of loading.
		key(GameCanvas.KEY_DOWN);
		key(CONFIRM);
		assertTrue(slots.dialogOpen);
		assertEquals("无法读取空白记录", slots.dialogLines[0]);
		key(GameCanvas.KEY_UP);
		assertFalse("any key closes the message", slots.dialogOpen);
		// The key that closed the message did not move the selection, so this one brings it from
		// slot 1 back to slot 0.
		key(GameCanvas.KEY_UP);
		key(CONFIRM);
		waitForStage("play to resume", CURSOR);
		assertEquals(1, stage.stageIndex);
		assertEquals(96 - 40, unitAt(3, 5).ammo);
		assertEquals(5, unitAt(3, 6).status);
		assertEquals(-1, stage.tiles[8][2].lastTargetId);
		assertNotSame(freshBars, stage.healthBars);
		// Unit 2's health of 120 and armor of 5 give a bar of 24.
		assertEquals("health bars from health / armor", 120 / 5, stage.healthBars[2]);
		assertEquals("the cursor on the unit that was next", 4 * 34, stage.playerX);
		assertEquals(8 * 34, stage.playerY);
		assertEquals(88, stage.cameraY);
	}

	@Test
	public void cShortOrMissingRecordsKeepWhatTheyCannotReplace() throws Exception {
		SlotScreen slots = canvas().slotScreen;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeUTF("short");
		// Store 101 is rebuilt with one record that holds only a single UTF name.
		RecordStore.deleteRecordStore("101");
		RecordStore list = RecordStore.openRecordStore("101", true);
		list.addRecord(bytes.toByteArray(), 0, bytes.size());
		list.closeRecordStore();
		slots.slotNames[1] = "kept";
		slots.loadSlots();
		// loadSlots fills slot 0 from the one name and stops at the end of the record.
		assertEquals("short", slots.slotNames[0]);
		assertEquals("the slots past the end keep their values", "kept", slots.slotNames[1]);

		RecordStore.deleteRecordStore("101data");
		Unit[] units = stage().units;
		// With 101data deleted, loading slot 0 finds no record.
		slots.loadRecord(0);
		assertSame("no stage data: nothing changes", units, stage().units);
	}

	@Test
	public void dASaveOrLoadThatFailsKeepsTheSlotList() throws Exception {
		SlotScreen slots = canvas().slotScreen;
		RecordStore.deleteRecordStore("101");
		slots.loadSlots();
		// one record in the data store: slot 0 can be written there, slot 1 cannot
		RecordStore data = RecordStore.openRecordStore("101data", true);
		data.addRecord(new byte[1], 0, 1);
		data.closeRecordStore();
		// Store 101 is gone, and 101data has only record 1, so saving to slot 1 has no record to
		// write.
		pauseMenu(0);
		waitForScreen("the save slots", slots);
		key(GameCanvas.KEY_DOWN);
		key(CONFIRM);
		assertSame("a failed save stays on the slots", slots, canvas().currentScreen);
		assertEquals("and names what the slot holds", EMPTY, slots.slotNames[1]);
		// Up returns to slot 0, whose record 1 exists, so this save succeeds.
		key(GameCanvas.KEY_UP);
		key(CONFIRM);
		waitForStage("play to resume", CURSOR);

		StageScreen stage = stage();
		data = RecordStore.openRecordStore("101data", false);
		byte[] record = data.getRecord(1);
		// header, tiles, twelve shorts, the unit count, then unit 0's five bytes and six shorts
		int armor = 3 + stage.mapRows * stage.mapCols * 8 + 24 + 1 + 5 + 12;
		// Zeroing both bytes makes the armor short 0.
		record[armor] = record[armor + 1] = 0;
		data.setRecord(1, record, 0, record.length);
		data.closeRecordStore();
		pauseMenu(1);
		// NO leaves without recording, so the damaged record 1 stays as written.
		key(NO);
		waitFor("the menu", () -> menuIn(MENU_BUTTONS));
		openMenuItem(1);
		waitForScreen("the load slots", slots);
		key(CONFIRM);
		assertSame("a unit with armor 0 fails the load, which stays on the slots", slots, canvas().currentScreen);
	}
}
