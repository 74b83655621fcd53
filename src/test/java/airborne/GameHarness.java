package airborne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless launcher, once per test JVM, and drives the
 * game canvas's own key and pointer handlers on the emulator's event thread.
 */
public abstract class GameHarness {
	static final int CONFIRM = 48;
	static final int YES = GameCanvas.KEY_SOFT_LEFT, NO = GameCanvas.KEY_SOFT_RIGHT;
	/** StageScreen.state values, by what the stage shows. */
	static final int CURSOR = 0, ACTION_MENU = 1, CHOOSE_MOVE = 2, WALKING = 3, CHOOSE_TARGET = 4, BANNER = 7,
			MESSAGE = 8, ENEMY_TURN = 9, PAUSE_MENU = 10, RESTART_PROMPT = 11, STORY_PANEL = 12, MISSION_NAME = 13,
			WARP_VISITS = 15, TUTORIAL = 16, RECORD_PROMPT = 18, SOUND_PROMPT = 19, RESUME_MENU = 20;
	/** ActionMenu rows. */
	static final int ATTACK = 0, REST = 1, BACK = 2, END_TURN = 3;
	/** MenuScreen's STATE_IDLE, STATE_ACTIVE and STATE_DONE. */
	static final int MENU_INTRO = 0, MENU_TITLE = 1, MENU_BUTTONS = 2;

	@BeforeClass
	public static void startMidlet() {
		launch();
		waitFor("the title", () -> menuIn(MENU_TITLE));
		key(GameCanvas.KEY_FIRE);
		waitFor("the main menu", () -> menuIn(MENU_BUTTONS));
	}

	static void launch() {
		Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--propertiesjad",
				"airborne.jad", "--rms", "memory", "--appclassloader", "system", "airborne.GameAppBase" });
	}

	static GameCanvas canvas() {
		return GameAppBase.instance.canvas;
	}

	static StageScreen stage() {
		return canvas().playScreen;
	}

	/** The main menu while it is the current screen, else null. */
	static MenuScreen menu() {
		GameAppBase app = GameAppBase.instance;
		if (app == null || app.canvas == null || app.canvas.currentScreen != app.canvas.menuScreen) {
			return null;
		}
		return app.canvas.menuScreen;
	}

	static void waitForScreen(String what, Screen screen) {
		waitFor(what, () -> canvas().currentScreen == screen);
	}

	/** Moves the main menu's selection to item and opens it. */
	static void openMenuItem(int item) {
		while (menu().selectedIndex != item) {
			key(GameCanvas.KEY_DOWN);
		}
		key(CONFIRM);
	}

	static boolean stageIn(int state) {
		return canvas().currentScreen == stage() && stage().state == state;
	}

	static void waitForStage(String what, int state) {
		waitFor(what, () -> stageIn(state));
	}

	/** From the main menu into the prologue, answering the tutorial question, on to the cursor. */
	static void newGame(int tutorialAnswer) {
		openMenuItem(0);
		waitForStage("the tutorial question", TUTORIAL);
		key(tutorialAnswer);
		playTo(tutorialAnswer == YES ? TUTORIAL : CURSOR);
	}

	/** Pages the story panel and the mission name on confirm until the stage is in state. */
	static void playTo(int state) {
		waitFor("stage state " + state, () -> {
			if (stageIn(STORY_PANEL) && stage().slideY == stage().panelHeight || stageIn(MISSION_NAME)) {
				key(CONFIRM);
			}
			return stageIn(state);
		});
	}

	/** Taps the middle of a map tile. */
	static void tapTile(int col, int row) {
		tap(col * StageScreen.TILE_SIZE - stage().cameraX + 17, row * StageScreen.TILE_SIZE - stage().cameraY + 17);
	}

	/** The unit on a tile. */
	static Unit unitAt(int col, int row) {
		return stage().units[stage().tiles[row][col].lastTargetId];
	}

	/** Takes a unit off the map the way a lost fight does. */
	static void destroy(Unit unit) {
		onEventThread(() -> {
			stage().tiles[unit.gridY][unit.gridX].lastTargetId = -1;
			unit.ammo = 0;
			unit.status = 4;
		});
	}

	/** Cursor on the unit's tile and confirm, which marks its reach. */
	static void select(Unit unit) {
		tapTile(unit.gridX, unit.gridY);
		if (!stageIn(CHOOSE_MOVE)) {
			tapTile(unit.gridX, unit.gridY);
		}
		waitForStage("the unit's reach", CHOOSE_MOVE);
	}

	/** Selects the unit, then taps the destination (a tap on the cursor's tile confirms) to walk there. */
	static void walk(Unit unit, int col, int row) {
		select(unit);
		if (col != unit.gridX || row != unit.gridY) {
			tapTile(col, row);
		}
		tapTile(col, row);
		waitForStage("the action menu", ACTION_MENU);
	}

	/** Picks a row of the action menu. */
	static void act(int row) {
		while (stage().actionMenu.selectedIndex != row) {
			key(GameCanvas.KEY_DOWN);
		}
		key(CONFIRM);
	}

	/** Opens the stage's pause menu with the left soft key and picks a row: 存储, 退出, 返回, 声音. */
	static void pauseMenu(int row) {
		key(GameCanvas.KEY_SOFT_LEFT);
		assertEquals(PAUSE_MENU, stage().state);
		for (int i = 0; i < row; i++) {
			key(GameCanvas.KEY_DOWN);
		}
		key(CONFIRM);
	}

	static boolean menuIn(int state) {
		MenuScreen menu = menu();
		return menu != null && menu.state == state;
	}

	/** Runs r on the emulator's event thread, between frames, and waits for it. */
	static void onEventThread(final Runnable r) {
		final boolean[] done = { false };
		Display.getDisplay(GameAppBase.instance).callSerially(new Runnable() {
			public void run() {
				try {
					r.run();
				} finally {
					synchronized (done) {
						done[0] = true;
						done.notifyAll();
					}
				}
			}
		});
		synchronized (done) {
			long end = System.currentTimeMillis() + 5000;
			while (!done[0] && System.currentTimeMillis() < end) {
				try {
					done.wait(50);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
		if (!done[0]) {
			fail("the event thread did not run the input");
		}
	}

	static void key(final int code) {
		onEventThread(() -> {
			canvas().keyPressed(code);
			canvas().keyReleased(code);
		});
	}

	/** Holds a key down until cond holds, as a player keeps a key pressed over frames. */
	static void hold(final int code, String what, BooleanSupplier cond) {
		onEventThread(() -> canvas().keyPressed(code));
		waitFor(what, cond);
		onEventThread(() -> canvas().keyReleased(code));
	}

	static void tap(final int x, final int y) {
		onEventThread(() -> {
			canvas().pointerPressed(x, y);
			canvas().pointerReleased(x, y);
		});
	}

	static void hostPause() {
		MIDletBridge.getMIDletAccess(GameAppBase.instance).pauseApp();
	}

	static void hostResume() throws Exception {
		MIDletBridge.getMIDletAccess(GameAppBase.instance).startApp();
	}

	/** Polls cond until it holds, for at most 60 s (the longest story takes about 20 s to scroll). */
	static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 60000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
