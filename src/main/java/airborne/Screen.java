/*
 * Base for the game's screens, each tied to a GameCanvas owner and a state byte and supplying
 * init, release, key and pointer handlers and draw. The static sizes are copied from GameCanvas
 * once, when this class initializes.
 */
package airborne;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

abstract class Screen {
    GameCanvas owner;
    byte state;
    int value;
    Graphics graphics;
    Vector items;
    static int screenWidth = GameCanvas.screenWidth;
    static int screenHeight = GameCanvas.screenHeight;
    static int halfWidth = Screen.screenWidth / 2;
    static int halfHeight = Screen.screenHeight / 2;

    public Screen() {
    }

    public abstract void init();

    public abstract void release();

    public abstract void handleKey(int keyCode);

    public abstract void onKeyReleased(int code);

    public abstract void onPointerPressed(int x, int y);

    public abstract void onPointerReleased(int x, int y);

    public abstract void onPointerDragged(int x, int y);

    public abstract boolean draw();
}
