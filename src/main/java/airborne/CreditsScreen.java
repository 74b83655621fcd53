/*
 * Shows paged contact and version text on a black, yellow-framed screen and lets the player flip
 * pages or leave. init must run first: it builds the page table, resets to page 0 and sets the
 * "n/total" label, which draw and handleKey then read. Keys and pointer taps both go through
 * handleKey, which wraps the page index and rebuilds the label. release drops the table, so init
 * is needed again before the next draw.
 */
package airborne;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CreditsScreen extends Screen {
	public String pageLabel;
	public short screen;
	int scrollX = 0;
	int scrollY = -176 - 64;
	int menuX = 10;
	int lineH = 18;
	boolean select;
	public String[][] screens;
	Font menuFont;

	public CreditsScreen(GameCanvas c) {
		owner = c;
	}
	public void init(){
		menuFont = Font.getDefaultFont();
		screens = new String[][] {
				{		"版权所属：",
						"",
						"示例工作室",
						"游戏开发团队",
						"",
						"更多帮助请访问：",
						"www.game.example",
						"",
						"游戏版本："+GameCanvas.version,
						""
				},
				{
						"",
						"客服电话:",
						"000-00000000",
						"",
						"客服邮件:",
						"help@support.example"
	
				}
		};
		screen = 0;
		// With two pages this starts as "1/2".
		pageLabel = (screen + 1) + "/" + screens.length;
	}
	public boolean draw() {
		// Drawn at y + 3 with a TOP anchor, the label's bottom edge lands at screenHeight - 3, on
		// the frame's lower edge.
		int y = GameCanvas.screenHeight - menuFont.getHeight() - 6;
		int x = GameCanvas.screenWidth / 2;
		owner.graphics.setColor(0x000000);
		owner.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		owner.graphics.setColor(0xffd200);
		owner.graphics.drawRect(3, 3, GameCanvas.screenWidth - 6,GameCanvas.screenHeight - 6);
		// x is computed to centre the text.
		owner.graphics.drawString(pageLabel,(GameCanvas.screenWidth - menuFont.stringWidth(pageLabel)) / 2, y + 3, Graphics.TOP | Graphics.LEFT);
		// Body lines start at y = 30 and step down by the font height, each centred on x.
		y = 30;
		for(int i = 0;i < screens[screen].length;i ++){
			owner.graphics.drawString(screens[screen][i],x,y,Graphics.HCENTER | Graphics.TOP);
			y += menuFont.getHeight();
		}
		owner.drawHud(false, 5);
		owner.drawHud(true, 8);
		return false;
	}

	public void handleKey(int key) {
		if (key == GameCanvas.KEY_SOFT_LEFT || key == GameCanvas.KEY_DOWN || key == Canvas.KEY_NUM0) {
			screen ++;
			// Wraps forward: on the last page the index becomes 2, equals the length, and resets
			// to 0, giving "1/2".
			if(screen == screens.length){
				screen = 0;
			}
			pageLabel = (screen + 1) + "/" + screens.length;
		} else if (key == GameCanvas.KEY_UP) {
			screen--;
			// Wraps backward: from page 0 the index becomes -1 and is set to the last page, giving
			// "2/2" for two pages.
			if (screen < 0) {
				screen = (short) (screens.length - 1);
			}
			pageLabel = (screen + 1) + "/" + screens.length;
		} else if (key == GameCanvas.KEY_SOFT_RIGHT) {
			owner.screenManager.start(owner.helpScreen, owner.menuScreen);
		}
	}

	public void onKeyReleased(int a) {
	}

	public void release() {
		if (owner != null)
			owner.releaseImages();
		screens = null;
	}
	public void onPointerReleased(int x, int y) {
		// Only releases act: select is raised just for this nested call, so onPointerPressed
		// ignores plain presses.
		select = true;
		onPointerPressed(x, y);
		select = false;
	}

	public void onPointerDragged(int x, int y) {
	}

	public void onPointerPressed(int x, int y) {
		if (!select)
			return;
		// A tap in the top-left corner turns the page like the left soft key, and a tap in the
		// top-right corner leaves like the right soft key.
		if (owner.isInTopLeft(x, y)) {
			handleKey(GameCanvas.KEY_SOFT_LEFT);
		} else if (owner.isInTopRight(x, y)) {
			handleKey(GameCanvas.KEY_SOFT_RIGHT);
		}
	}
}
