package airborne;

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

	static void tap(final int x, final int y) {
		onEventThread(() -> {
			canvas().pointerPressed(x, y);
			canvas().pointerReleased(x, y);
		});
	}

	static void drag(final int x0, final int y0, final int x1, final int y1, final int steps) {
		onEventThread(() -> {
			canvas().pointerPressed(x0, y0);
			for (int i = 1; i <= steps; i++) {
				canvas().pointerDragged(x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
			}
			canvas().pointerReleased(x1, y1);
		});
	}

	static void hostPause() {
		MIDletBridge.getMIDletAccess(GameAppBase.instance).pauseApp();
	}

	static void hostResume() throws Exception {
		MIDletBridge.getMIDletAccess(GameAppBase.instance).startApp();
	}

	/** Polls cond until it holds, for at most 30 s. */
	static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 30000;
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
