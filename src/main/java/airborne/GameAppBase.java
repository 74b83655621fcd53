/*
 * Runs the MIDlet life cycle. The constructor builds a loading screen and a first game canvas. On
 * a first start, startApp shows the loading screen and swaps in a fresh canvas; on resume, it
 * re-shows whatever was current, and pauseApp tells the canvas it is hidden. A level number is
 * kept in its own record store as one big-endian short. saveLevel writes it, and loadLevel reads
 * it back, storing and returning the default 0 when the store is missing, empty or unreadable.
 */
package airborne;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 游戏主程序类,处理一些全局性的函数方法
 */
public class GameAppBase extends MIDlet implements CommandListener {
	public GameCanvas canvas;
	private short savedLevel = 0;
	private String url = null;
	private short savedOptions = 0;
	public static GameAppBase instance = null;
	public static LoadingCanvas transitionScreen = null;
	private final String recordName = "DIGIRED_EVA_RALLYDX";
	
	/**
	 * Needs transitionScreen to be set, which holds only until the first startGame clears it.
	 */
	public void showTransition() {
		Display.getDisplay(this).setCurrent(transitionScreen);
		startGame();
	}
	
	public void onMessage(String c) {
	}
	
	public GameAppBase() {
		instance = this;
		transitionScreen = new LoadingCanvas();
		canvas = new GameCanvas(this);
		canvas.onShow();
		canvas.startFrameTimer();
	}

	protected void pauseApp() {
		if (canvas != null) {
			canvas.onHide();
		}
	}
	
	public void startGame() {
		// The canvas being replaced stops its frame timer, so only the new one ticks.
		if (canvas != null) {
			canvas.stopFrameTimer();
		}
		canvas = new GameCanvas(this);
		canvas.onShow();
		canvas.startFrameTimer();
		// The loading canvas is marked done and repainted synchronously, so its last frame is
		// drawn before the display switches away and the reference is dropped.
		transitionScreen.done = true;
		transitionScreen.repaint();
		transitionScreen.serviceRepaints();
		Display.getDisplay(this).setCurrent(canvas);
		transitionScreen = null;
		System.gc();
	}

	protected void startApp() throws MIDletStateChangeException {
		Displayable d = Display.getDisplay(this).getCurrent();
		// No current screen means a first start; otherwise the app is resuming from pause.
		if (d == null) {
			showTransition();
		} else {
			if (canvas != null) {
				canvas.onShow();
			}
			Display.getDisplay(this).setCurrent(d);
		}
		System.out.println("我启动了");
	}

	public void commandAction(Command arg0, Displayable arg1) {
	}

	protected void destroyApp(boolean arg0) throws MIDletStateChangeException {
		canvas = null;
		instance = null;
	}

	private short loadLevel() {
		byte[] record = null;
		try {
			RecordStore recordStore = RecordStore.openRecordStore(recordName, false);
			// An existing but empty store gets the default written into it.
			if (recordStore.getNumRecords() == 0) {
				saveLevel(savedLevel);
				return savedLevel;
			}
			record = recordStore.getRecord(1);
			recordStore.closeRecordStore();
		} catch (RecordStoreException _e) {
			saveLevel(savedLevel);
			return savedLevel;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(record);
		DataInputStream dis = new DataInputStream(bais);
		short tempInput = 0;
		try {
			// A record shorter than two bytes raises an exception here, and the default is
			// rewritten.
			tempInput = dis.readShort();
		} catch (IOException _e) {
			saveLevel(savedLevel);
			return savedLevel;
		}
		bais = null;
		dis = null;
		record = null;
		return tempInput;
	}

	private void saveLevel(short level) {
		ByteArrayOutputStream bytea = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bytea);
		try {
			dos.writeShort(level);
		} catch (IOException _e) {
			return;
		}
		byte[] record = bytea.toByteArray();
		// The whole store is deleted so the recreated store holds a single record with ID 1, the
		// one loadLevel reads. A failed delete is ignored, as when no store exists yet.
		try {
			RecordStore.deleteRecordStore(recordName);
		} catch (RecordStoreException _re) {
		}
		try {
			RecordStore recordStore = RecordStore.openRecordStore(recordName, true);
			recordStore.addRecord(record, 0, record.length);
			recordStore.closeRecordStore();
		} catch (RecordStoreException _re) {
			return;
		}
		bytea = null;
		dos = null;
		record = null;
	}
}
