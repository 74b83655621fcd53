/*
 * Shows a paged help text and lets the player flip through it by keys or by tapping the top
 * corners. init() fills the pages table, resets pageIndex to 0 and builds the "n/total" pageLabel.
 * draw() paints the current page with that label and the HUD on top. handleKey() is the single
 * place where the page changes or the screen leaves for the menu, and it rebuilds pageLabel after
 * every page change. The pointer handlers only translate taps into soft-key codes for handleKey().
 */
package airborne;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class HelpScreen extends Screen {

    int marginTop = 0;
    int panelOffset = -240;
    int padding = 10;
    int titleHeight = 18;
    public String pageLabel;
    /**
     * One-shot latch for pointer handling: onPointerPressed() clears it before acting, and
     * onPointerReleased() sets it back to true afterwards, so each release triggers at most one
     * soft-key action.
     */
    boolean redrawPending = true;
    /**
     * True only while onPointerReleased() runs, so presses delivered directly by the platform fall
     * through onPointerPressed() without effect.
     */
    boolean active;
    /**
     * Kept in the range 0 to pages.length - 1 by the wrap-around steps in handleKey().
     */
    public short pageIndex;
    Font font;
    /**
     * Each inner array is one page and each string one centred screen line, so a page's length
     * sets how far down its text reaches.
     */
    public String[][] pages;

    public HelpScreen(GameCanvas owner) {
        this.owner = owner;
    }

    public void init() {
        this.font = Font.getDefaultFont();

        this.pages = new String[][]{{"===\u6e38\u620f\u63cf\u8ff0===", "",
                "\u56de\u9996\u4e8c\u6218\uff0c\u90a3\u4e00\u5e45\u5e45\u6b8b",
                "\u9177\u800c\u8840\u8165\u96c4\u4f1f\u800c\u60b2\u58ee\u7684",
                "\u5386\u53f2\u753b\u9762\uff0c\u6c38\u8fdc\u9707\u64bc\u7740",
                "\u4eba\u4eec\u7684\u5fc3\u7075\u4ee4\u4eba\u96be\u4ee5\u5fd8",
                "\u6000\u3002\u8eab\u4e3a\u6307\u6325\u5b98\u7684\u60a8\uff0c",
                "\u5e26\u9886\u82f1\u52c7\u7684\u6218\u58eb\u6df1\u5165\u654c",
                "\u540e\uff0c\u7b49\u5f85\u60a8\u7684\u5c06\u662f\u4e00\u4e2a",
                "\u4e2a\u770b\u4f3c\u4e0d\u53ef\u5b8c\u6210\u7684\u4efb\u52a1",
                "\u3002\u5229\u7528\u8ba1\u7b56\u548c\u52c7\u6562\uff0c\u6700",
                "\u7ec8\u7684\u80dc\u5229\u7ec8\u5c06\u5c5e\u4e8e\u60a8\uff01"},
                {"===\u6e38\u620f\u89c4\u5219===", "", "\u672c\u6e38\u620f\u4e3a\u60c5\u666f\u6218\u68cb\u7c7b\u6e38",
                "\u620f\u3002\u5728\u6bcf\u5173\u4e2d\u654c\u4eba\u7684\u6570",
                "\u91cf\u8fdc\u8fdc\u5927\u4e8e\u60a8\u7684\u90e8\u961f\uff0c",
                "\u5fc5\u987b\u91c7\u7528\u5408\u7406\u7684\u7b56\u7565\uff0c",
                "\u65b9\u80fd\u4ee5\u5c11\u80dc\u591a\u3002\u5229\u7528\u5730",
                "\u5f62\u548c\u5e03\u9635\uff0c\u63a7\u5236\u60a8\u7684\u519b",
                "\u961f\u8fdb\u653b\u654c\u519b\uff0c\u96c6\u4e2d\u4f18\u52bf",
                "\u519b\u961f\u5c06\u654c\u4eba\u5404\u4e2a\u51fb\u7834\u3002"},
                {"===\u64cd\u4f5c\u8bf4\u660e===", "", "\u65b9\u5411\u952e\u6216\u89e6\u6478\u7b14\u9009\u62e9\u8981",
                "\u64cd\u4f5c\u7684\u5bf9\u8c61\uff0c\u70b9\u51fb\u89e6\u6478",
                "\u7b14\u786e\u5b9a\u9009\u62e9\u5bf9\u8c61\u3002\u6e38\u620f",
                "\u4e2d\uff0c\u7528\u89e6\u6478\u7b14\u70b9\u51fb\u4eba\u7269",
                "\u5f39\u51fa\u7684\u52a8\u4f5c\u83dc\u5355\uff0c\u53ef\u4ee5",
                "\u8fdb\u884c\u76f8\u5e94\u7684\u52a8\u4f5c\u3002\u60a8\u4e5f",
                "\u53ef\u4ee5\u5728\u6e38\u620f\u4e00\u5f00\u59cb\u7684\u65f6",
                "\u5019\u8ddf\u7740\u6559\u7a0b\u5b66\u4f1a\u64cd\u4f5c\u3002"},
                {"===\u97f3\u91cf\u8c03\u8282===", "", "\u5728\u4e3b\u5c01\u9762\u5c4f\uff0c\u6309\u673a\u5668\u5de6",
                "\u4fa7\u9762\u7684\u201c\uff0d\u201d\u53ef\u964d\u4f4e\u97f3\u91cf",
                "\uff0c\u6309\u201c\uff0b\u201d\u53ef\u63d0\u9ad8\u97f3\u91cf\u3002"}};

        this.pageIndex = 0;
        // The label is one-based: index 0 with four pages gives "1/4".
        this.pageLabel = (new StringBuffer()).append(this.pageIndex + 1).append("/").append(this.pages.length).toString();
    }

    public boolean draw() {
        // Places the label one font height plus 6 px above the bottom edge; it is drawn 3 px below
        // this y.
        int labelY = this.owner.screenHeight - this.font.getHeight() - 6;
        int centerX = this.owner.screenWidth / 2;
        this.owner.graphics.setColor(0);
        this.owner.graphics.fillRect(0, 0, this.owner.screenWidth, this.owner.screenHeight);
        this.owner.graphics.setColor(255, 210, 0);
        // Frame inset 3 px on every side, hence the 6 px taken off width and height.
        this.owner.graphics.drawRect(3, 3, this.owner.screenWidth - 6, this.owner.screenHeight - 6);
        // x is centred by hand from the string width.
        this.owner.graphics.drawString(this.pageLabel, (this.owner.screenWidth - this.font.stringWidth(this.pageLabel)) / 2, labelY + 3, Graphics.TOP | Graphics.LEFT);
        int lineY = 30;

        // Lines start at y=30, one font height apart. Each entry is drawn as a single screen line
        // centred, and no wrapping is done.
        for (int line = 0; line < this.pages[this.pageIndex].length; ++line) {
            this.owner.graphics.drawString(this.pages[this.pageIndex][line], centerX, lineY, Graphics.TOP | Graphics.HCENTER);
            lineY += this.font.getHeight();
        }

        // Drawn after the text so the HUD sits on top of any overlapping lines.
        this.owner.drawHud(false, 5);
        this.owner.drawHud(true, 8);
        return false;
    }

    public void handleKey(int keyCode) {

        switch (keyCode) {
            case GameCanvas.KEY_SOFT_RIGHT:
                // helpScreen is passed as the screen being left, so the screen manager gets the
                // chance to release it.
                this.owner.screenManager.start(this.owner.helpScreen, this.owner.menuScreen);
                return;
            case GameCanvas.KEY_SOFT_LEFT:
            case GameCanvas.KEY_DOWN:
            case Canvas.KEY_NUM0:
                // Forward paging wraps: with four pages, index 3 becomes 4, which equals
                // pages.length and resets to 0.
                ++this.pageIndex;
                if (this.pageIndex == this.pages.length) {
                    this.pageIndex = 0;
                }

                this.pageLabel = (new StringBuffer()).append(this.pageIndex + 1).append("/").append(this.pages.length).toString();
                return;
            case GameCanvas.KEY_UP:
                // Backward paging wraps: index 0 becomes -1 and jumps to pages.length - 1; the
                // cast is needed because that expression is an int.
                --this.pageIndex;
                if (this.pageIndex < 0) {
                    this.pageIndex = (short) (this.pages.length - 1);
                }

                this.pageLabel = (new StringBuffer()).append(this.pageIndex + 1).append("/").append(this.pages.length).toString();
                return;
        }
    }

    public void onKeyReleased(int value) {
    }

    public void release() {

        // releaseImages() is reached through owner, so a screen without an owner skips it.
        if (this.owner != null) {
            this.owner.releaseImages();
        }

        // After this, draw() would fail on pages until init() has rebuilt the table.
        this.pages = null;

    }

    public void onPointerReleased(int x, int y) {
        // Raising active only around the call is what lets the release path through the guards in
        // onPointerPressed().
        this.active = true;
        this.onPointerPressed(x, y);
        this.redrawPending = true;
        this.active = false;
    }

    public void onPointerDragged(int x, int y) {
    }

    public void onPointerPressed(int x, int y) {
        if (this.active) {
            if (this.redrawPending) {
                // Clears the latch before dispatching so a nested call cannot act twice;
                // onPointerReleased() restores it afterwards.
                this.redrawPending = !this.redrawPending;
                // A tap outside both top corners changes nothing.
                if (this.owner.isInTopLeft(x, y)) {
                    this.handleKey(GameCanvas.KEY_SOFT_LEFT);
                } else if (this.owner.isInTopRight(x, y)) {
                    this.handleKey(GameCanvas.KEY_SOFT_RIGHT);
                }

            }
        }
    }
}
