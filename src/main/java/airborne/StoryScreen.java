/*
 * Scrolls a block of story text upward over a background image and then moves on. The background
 * path is listed in items so that a loader can fetch it before init() runs. init() chooses the
 * line set from state: STORY_OPENING gives the opening text and any other value gives the ending.
 * Each draw() moves the text up 2 px. Once the last line has scrolled above y=150, or when 0 or a
 * tap skips ahead, the opening leads to playScreen and the ending leads to menuScreen.
 */
package airborne;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class StoryScreen extends Screen {
    public static final byte STORY_OPENING = 0;
    public static final byte STORY_ENDING = 1;
    public String backgroundPath = "/back.png";
    public int textY;
    public String[] lines;
    public ImageHolder backdrop;

    public StoryScreen(GameCanvas owner) {
        this.owner = owner;
        // Resource paths for this screen; init() picks up the first loaded image with getImage(0),
        // so the background must stay the first entry.
        this.items = new Vector();
        this.items.addElement(this.backgroundPath);
    }

    public void init() {
        // Text starts 30 px above the bottom and moves up from there.
        this.textY = this.owner.screenHeight - 30;
        this.backdrop = this.owner.getImage(0);
        // state is declared in Screen; any value other than STORY_OPENING selects the ending text.
        if (this.state == STORY_OPENING) {
            this.lines = new String[]{"       \u4e00\u4e5d\u56db\u56db\u5e74\u516d\u6708\u516d\u65e5\uff0c\u4ee3\u53f7",
                    "\uff02\u9738\u738b\u884c\u52a8\uff02\u7684\u8bfa\u66fc\u5e95\u767b\u9646\u6218\u5f79",
                    "\u6253\u54cd\u3002\u76df\u519b\u96c6\u4e2d\u4e86\u8fd1\uff13\uff10\uff10\u4e07\u4eba",
                    "\u3001\u8fd1\uff16\uff10\uff10\uff10\u8258\u8230\u8239\u548c\u4e00\u4e07\u4f59\u67b6",
                    "\u98de\u673a\u3002\u5f53\u65e5\u51cc\u6668\uff0c\u7f8e\u56fd\u7684\u7b2c\uff18\uff12",
                    "\u7b2c\uff11\uff10\uff11\u7a7a\u964d\u5e08\u548c\u82f1\u7b2c\uff16\u7a7a\u964d\u5e08",
                    "\u5171\uff11.\uff17\u4e07\u4eba\uff0c   \u4f5c\u4e3a\u5148\u5934\u90e8\u961f\u4e58",
                    "\uff11\uff12\uff10\uff10\u67b6\u8fd0\u8f93\u673a\u5206\u522b\u5728\u8bfa\u66fc\u5e95",
                    "\u7684\u79d1\u5510\u5766\u534a\u5c9b\u5357\u7aef\u548c\u5965\u6069\u6cb3\u53e3\u9644",
                    "\u8fd1\u9996\u5148\u4f1e\u964d\u7740\u9646\u3002"};
        } else {
            this.lines = new String[]{"\u76df\u519b\u5728\u7a7a\u964d\u5e08\u7684\u6709\u529b\u914d\u5408\u4e0b\u6210\u529f",
                    "\u7684\u5728\u8bfa\u8c29\u5e95\u767b\u9646\u3002\u5728\u6b27\u6d32\u5f00\u8f9f\u4e86",
                    "\u5168\u65b0\u7684\u6218\u573a\u3002\u5fb7\u56fd\u6b64\u540e\u4e0d\u4f46\u5931\u53bb",
                    "\u4e86\u91cd\u8981\u7684\u8865\u7ed9\u7ebf\u548c\u540e\u65b9\u7684\u5de5\u4e1a\u57fa",
                    "\u5730\uff0c\u800c\u4e14\u88ab\u8feb\u540c\u65f6\u627f\u53d7\u82cf\u8054\u7ea2\u519b",
                    "\u548c\u82f1\u7f8e\u76df\u519b\u7684\u5939\u51fb\u3002\u53cd\u6cd5\u897f\u65af\u80dc",
                    "\u6218\u4e89\u7684\u80dc\u5229\u6307\u65e5\u53ef\u5f85........", "", "", "", "",
                    "示例工作室制作", "", "\u7ed3\u675f"};
        }

    }

    public boolean draw() {
        this.owner.graphics.setColor(0);
        this.owner.graphics.fillRect(0, 0, this.owner.screenWidth, this.owner.screenHeight);
        // Text is visible only in the band from y=200 to y=310; lines outside it are clipped.
        this.owner.graphics.setClip(0, 200, this.owner.screenWidth, 110);
        int lineY = this.textY;
        this.owner.graphics.setColor(255, 255, 255);

        for (int line = 0; line < this.lines.length; ++line) {
            // Line spacing is the small font height plus 2 px, and lineY keeps the last line's y
            // for the exit test.
            lineY = this.textY + line * (this.owner.smallFont.getHeight() + 2);
            this.owner.graphics.drawString(this.lines[line], this.owner.screenWidth / 2, lineY, Graphics.TOP | Graphics.HCENTER);
        }

        this.owner.graphics.setClip(0, 0, this.owner.screenWidth, this.owner.screenHeight);
        // The clip is reset first so the backdrop is drawn across the full screen, over the area
        // outside the text band.
        this.owner.drawImageClipped(0, -110, this.backdrop.imageWidth, this.backdrop.imageHeight - 10, 0, 0, this.backdrop);
        // scroll the text upwards; leave once the last line has passed
        this.textY -= 2;
        // For example, with a 320 px screen, ten lines and a 14 px font, textY starts at 290 and
        // the last line sits 144 px below it, so the exit happens when textY is 4, after 144
        // frames.
        if (lineY < 150) {
            if (this.state == STORY_OPENING) {
                // stageKept and tutorialText are reset on the way to play, the same steps as the
                // skip path in handleKey().
                this.owner.playScreen.stageKept = false;
                this.owner.screenManager.start(this.owner.storyScreen, this.owner.playScreen);
                GameText.tutorialText = null;
            } else {
                this.owner.screenManager.start(this.owner.storyScreen, this.owner.menuScreen);
            }
        }

        return false;
    }

    /**
     * The lines are dropped with the images, so init() must run again before the next draw().
     */
    public void release() {
        if (this.owner != null) {
            this.owner.releaseImages();
        }

        this.lines = null;
    }

    public void handleKey(int keyCode) {
        switch (keyCode) {
            // Skips the scroll with the same transitions that draw() uses when the text ends.
            case Canvas.KEY_NUM0:
                if (this.state == STORY_OPENING) {
                    this.owner.playScreen.stageKept = false;
                    this.owner.screenManager.start(this.owner.storyScreen, this.owner.playScreen);
                    GameText.tutorialText = null;
                } else {
                    this.owner.screenManager.start(this.owner.storyScreen, this.owner.menuScreen);
                }
            default:
        }
    }

    public void onKeyReleased(int value) {
    }

    public void onPointerReleased(int x, int y) {
    }

    public void onPointerDragged(int x, int y) {
    }

    public void onPointerPressed(int x, int y) {
        // Any touch counts as the skip key.
        this.handleKey(Canvas.KEY_NUM0);
    }

}
