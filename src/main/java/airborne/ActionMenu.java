/*
 * Draws a four-row pop-up action list beside a point and turns mapped key codes into a chosen
 * action. The constructor sizes every row from the canvas's small font, so GameCanvas.smallFont
 * must be set before it runs. drawMenu paints with the canvas's current Graphics, so it only works
 * during a paint. handleKey moves selectedIndex or reports an action.
 */
package airborne;

import javax.microedition.lcdui.Canvas;

public class ActionMenu
{
  public static final byte ACTION_ATTACK = 0;//攻击
  public static final byte ACTION_REST = 1;//休息
  public static final byte ACTION_BACK = 2;//返回
  public static final byte ACTION_END_TURN = 3;//结束回合
  /**
   * Row highlighted by drawMenu; handleKey keeps it within 0..3 and resets it to ACTION_ATTACK
   * whenever it returns an action.
   */
  public byte selectedIndex;
  public short itemWidth;
  public short itemHeight;
  public GameCanvas canvas;
  public String[] itemLabels = { "攻击", "休息", "返回", "回合" };

  public ActionMenu(GameCanvas canvas) {
    this.canvas = canvas;
    // Row width comes from the first label alone; every label has the same number of characters.
    this.itemWidth = ((short)this.canvas.smallFont.stringWidth(this.itemLabels[0]));
    this.itemHeight = ((short)this.canvas.smallFont.getHeight());
    this.selectedIndex = ACTION_ATTACK;
  }

  public void drawMenu(int menuX, int menuY)
  {
    int menuWidth = this.itemWidth + 2;
    int menuHeight = (this.itemHeight + 2) * this.itemLabels.length;
    int adjustedX = menuX;
    // The menu starts 34 pixels right of the anchor. If it would cross the right edge, it flips so
    // its right edge sits at menuX. Example: screenWidth 240, menuX 200, width 30: 234 + 30 > 240,
    // so x becomes 234 - 64 = 170.
    adjustedX += 34;
    if (adjustedX + menuWidth > GameCanvas.screenWidth) {
     
    adjustedX -= 34 + menuWidth;
    }
    int adjustedY = menuY;
    if (adjustedY + menuHeight > GameCanvas.screenHeight) {
     
    // This sets adjustedY to screenHeight - menuHeight, so the last row ends on the bottom edge.
    adjustedY -= adjustedY + menuHeight - GameCanvas.screenHeight; }
    int rowHeight = menuHeight / this.itemLabels.length;
    for (int i = 0; i < this.itemLabels.length; i++) {
		
      if (i == this.selectedIndex)
      
    {
     this. canvas.graphics.setColor(251, 97, 21);
      this.canvas.graphics.fillRect(adjustedX, adjustedY, menuWidth, rowHeight);
	  
        this.canvas.graphics.setColor(163, 121, 5);
        this.canvas.graphics.drawRect(adjustedX, adjustedY, menuWidth, rowHeight);
		
        this.canvas.graphics.setColor(255, 255, 255);
        this.canvas.graphics.drawString(this.itemLabels[i], adjustedX + 1, adjustedY + 1, 0);
      }
      else
      {
        this.canvas.graphics.setColor(252, 232, 177);
        this.canvas.graphics.fillRect(adjustedX, adjustedY, menuWidth, rowHeight);
		
        this.canvas.graphics.setColor(163, 121, 5);
        this.canvas.graphics.drawRect(adjustedX, adjustedY, menuWidth, rowHeight);
		
        this.canvas.graphics.drawString(this.itemLabels[i], adjustedX + 1, adjustedY + 1, 0);
      }

      adjustedY += rowHeight; }
  }

  /**
   * Returns -1 while the menu stays open (UP, DOWN or any other key). KEY_NUM0, which mapKey makes
   * from fire, 5, 1 and 0, returns the highlighted action. KEY_NUM3 returns ACTION_BACK whatever
   * is highlighted. DOWN on row 3 wraps to 0, and UP on row 0 wraps to 3.
   */
  public int handleKey(int keyCode) {
    switch (keyCode)
    {
    case Canvas.KEY_NUM3:
      this.selectedIndex = ACTION_ATTACK;
      return ACTION_BACK;
    case GameCanvas.KEY_DOWN:
      this.selectedIndex = ((byte)(this.selectedIndex + 1));
      if (this.selectedIndex > ACTION_END_TURN) {
        this.selectedIndex = ACTION_ATTACK;
      }
      break;
    case GameCanvas.KEY_UP:
      this.selectedIndex = ((byte)(this.selectedIndex - 1));
      if (this.selectedIndex < 0) {
        this.selectedIndex = ACTION_END_TURN;
      }
      break;
    case Canvas.KEY_NUM0:
    {
      byte backup = this.selectedIndex; this.selectedIndex = ACTION_ATTACK; return backup; } }
	return -1;
  }
}
