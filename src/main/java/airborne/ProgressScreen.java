/*
 * Acts as a loading screen between two screens. start() releases the outgoing screen and records
 * how many resource paths the incoming one lists. It then makes itself the game's currentScreen
 * with the load index value reset to 0. Each draw() paints the progress bar and then loads the
 * next path by index. Once every path is loaded, draw() initialises the incoming screen and hands
 * currentScreen over to it.
 */
package airborne;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ProgressScreen extends Screen {
    GameCanvas game;
    Screen previous;
    Screen next;
    /**
     * Number of paths in next.items; it is 0 when the screen lists none, in which case draw()
     * finishes on its first call.
     */
    int itemCount;
    public final int barWidth = 100;
    public final int barHeight = 12;
    int screenWidth;
    int screenHeight;
    public String loadingText = "载入...";

    public ProgressScreen(GameCanvas game) {
        this.game = game;
    }

    public void init() {
        this.screenWidth = this.game.screenWidth;
        this.screenHeight = this.game.screenHeight;
    }

    public void onEnter() {
    }

    public void onLeave() {
    }

    /**
     * If next is null, this returns false and changes nothing. Otherwise the previous screen's
     * release() is called first to release its resources.
     */
    public boolean start(Screen previous, Screen next) {
        if (next == null) {
            return false;
        } else {
            this.previous = previous;
            this.next = next;
            if (this.previous != null) {
                this.previous.release();
            }

            if (next.items != null) {
                this.itemCount = next.items.size();
            } else {
                this.itemCount = 0;
            }

            this.game.currentScreen = this;
            // value, declared in Screen, serves here as the index of the next item to load and as
            // the progress count.
            this.value = 0;
            return true;
        }
    }

    private boolean loadNextItem() {
        // Loads one image per call by its path, so loading is spread over one frame per item.
        if (this.value < this.itemCount) {
            this.game.loadImage((String) this.next.items.elementAt(this.value));
            ++this.value;
            return true;
        } else {
            return false;
        }
    }

    public boolean draw() {
        // Skipping the bar when itemCount is 0 also keeps drawProgress() from dividing by zero;
        // with no previous screen, nothing is drawn.
        if (this.itemCount > 0 && this.previous != null) {
            this.drawProgress(this.value, this.itemCount);
        }

        // The bar is drawn before the load, so it shows items already finished: with 4 items,
        // calls show 0/4, 1/4, 2/4, 3/4 and then 4/4, and the call that shows 4/4 switches
        // screens.
        if (!this.loadNextItem()) {
            this.finish();
        }

        return false;
    }

    public void release() {
    }

    public void handleKey(int keyCode) {

    }

    public void onKeyReleased(int value) {
    }

    private void drawProgress(int done, int total) {
        // The bar is centred horizontally. For example, a 320 px height gives barY =
        // 308/2+6 = 160.
        int barX = (this.screenWidth - this.barWidth) / 2;
        int barY = (this.game.screenHeight - this.barHeight) / 2 + 6;
        Font font = Font.getDefaultFont();
        this.game.graphics.setColor(4, 31, 48);
        this.game.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        this.game.graphics.setColor(255, 255, 255);
        this.game.graphics.setFont(font);
        this.game.graphics.drawString(this.loadingText, barX, barY - font.getHeight(), Graphics.TOP | Graphics.LEFT);
        this.game.graphics.fillRect(barX, barY, this.barWidth, this.barHeight);
        this.game.graphics.setColor(4, 31, 48);
        // The dark inner rectangle is 2 px smaller than the bar, which leaves a 1 px white
        // outline.
        this.game.graphics.fillRoundRect(barX + 1, barY + 1, 98, 10, 8, 8);
        this.game.graphics.setColor(218, 71, 6);
        // Fill width grows in proportion to done out of total, up to 96 px; multiplying before
        // dividing keeps small ratios from rounding to 0, so 2 of 4 gives 96 * 2 / 4 = 48 px.
        this.game.graphics.fillRoundRect(barX + 2, barY + 2, 96 * done / total, 8, 8, 8);
    }

    private void finish() {
        if (this.next != null) {
            // next is initialised before it becomes current, so its first draw() sees the
            // resources set up by init().
            this.next.init();
            this.game.currentScreen = this.next;
        }

    }

    public void onPointerReleased(int x, int y) {
    }

    public void onPointerDragged(int x, int y) {
    }

    public void onPointerPressed(int x, int y) {
    }
}
