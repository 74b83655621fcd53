/*
 * Title and main menu screen, run as a three-state machine driven by draw and input. STATE_IDLE
 * reveals the background over successive frames. STATE_ACTIVE shows the caption and a prompt until
 * a key or tap. STATE_DONE shows five buttons that keys or taps select and activate. Activating an
 * item hands the next screen to the canvas's screenManager; exit instead saves settings and sets
 * exitRequested. The sound on/off flag is kept in a record store, loaded in init and saved on
 * exit.
 */
package airborne;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class MenuScreen extends Screen {
  final public String captionPath = "/caption.png";
  final public String menuPath = "/menu.png";
  final public String backPath = "/back.png";
  

   final public byte ITEM_NEW = 0;
   final public byte ITEM_LOAD = 1;
   final public byte ITEM_HELP = 2;
   final public byte ITEM_ABOUT = 3;
   final public byte ITEM_EXIT = 4;
  public final byte STATE_IDLE = 0;//初始动画状态
  public final byte STATE_ACTIVE = 1;
  public final byte STATE_DONE = 2;

  public byte selectedIndex;
  public short introOffset;
  public short titleX;
  public short captionHeight;
  public short scrollOffset;
  public short titleY;
  final public short ITEM_COUNT = 5;
  public ImageHolder captionImage;
  public ImageHolder menuButtonImage;
  public ImageHolder backgroundImage;
  //菜单按钮的触屏区域
  int buttonX = 70;
  int buttonTop = 72;
  int buttonWidth = 103;
  int buttonHeight = 36;
  /**
   * Cleared while a tap is processed, and set again by onPointerReleased and by each STATE_DONE
   * draw.
   */
  boolean needsRedraw = true;
  boolean handlingPointer;

  public MenuScreen(GameCanvas owner) {//创建新的MenuScreen对象并将其与指定的GameCanvas对象关联
    this.owner = owner;
    this.items = new Vector();
    this.items.addElement(captionPath);
    this.items.addElement(menuPath);
   
    this.items.addElement(backPath);
    this.introOffset = 0;
    this.state = STATE_IDLE;
    
 
    VolumeStore.open();
    VolumeStore.loadVolume();
    VolumeStore.close();
	
  }

  public void onPointerReleased(int x, int y) {//触屏模式：松开
    // Taps act on release: this flag lets the shared press handler run only for this call.
    this.handlingPointer = true;
    onPointerPressed(x, y);
    this.needsRedraw = true;
    this.handlingPointer = false;
  }

  public void onPointerDragged(int x, int y) {
  }

  public void onPointerPressed(int x, int y) {//触屏模式：触发
    if (this.handlingPointer == false) {
      return;
    }
	
    // The top-left HUD area works like the left soft key, which handleKey treats the same as
    // KEY_NUM0.
    if ((this.state == STATE_DONE) && (this.owner.isInTopLeft(x, y))) {
      handleKey(GameCanvas.KEY_SOFT_LEFT);//返回键
    }
	
    if (this.needsRedraw) {
      this.needsRedraw = !this.needsRedraw;
	  
      // Before the menu appears, a tap only advances STATE_ACTIVE to STATE_DONE, as any key does.
      if (this.state != STATE_DONE) {
        if (this.state ==  STATE_ACTIVE) {
          this.state = STATE_DONE;
        }
		
        return;
      }
	  
      // The first button whose area holds the point is selected and activated through handleKey,
      // so taps and keys share one path.
      for (byte i=0; i < ITEM_COUNT; i++) {
        if (GameCanvas.pointInRect(new Point(x, y),//检查触摸点 (x, y) 是否在按钮区域内
				 
				 
      new Rect(this.buttonX, this.buttonTop + i * this.buttonHeight,
               this.buttonWidth, this.buttonHeight))) {
									 
          this.selectedIndex = i;
          handleKey(Canvas.KEY_NUM0);//中心键，回车键
          return;
        }
      }
      return;
    }
  }

  public void init() {//初始化，加载图片
    // Pool slots 0 to 2 must already hold the caption, menu and background images, in the order
    // their paths were added to items.
    this.captionImage = this.owner.getImage(0);
    this.menuButtonImage = this.owner.getImage(1);
    this.backgroundImage = this.owner.getImage(2);
    this.selectedIndex = 0;
    this.value = 0;
    this.captionHeight = 14;
    this.titleX = ((short)((GameCanvas.screenWidth - this.captionHeight) / 2));
    this.scrollOffset = 0;
    this.titleY = 58;//设置 titleY 为 58。

    loadSettings("brother");
  }

  public void release() {//调用 releaseImages 方法来释放所有图片
    if (this.owner != null) {
      this.owner.releaseImages();
    }
  }

  public void handleKey(int keyCode) {//处理用户按下的键//键盘输入
    // Until the menu is up, any key only moves STATE_ACTIVE to STATE_DONE. In STATE_IDLE, keys are
    // ignored until draw finishes the intro.
    if (this.state != STATE_DONE) {
      if (this.state == STATE_ACTIVE) {
        this.state = STATE_DONE;
      }
      return;
    }

    switch (keyCode) {
      case GameCanvas.KEY_DOWN:
        // Selection wraps: DOWN on Exit (4) goes to New (0), and UP on New goes to Exit.
        this.selectedIndex = ((byte)(this.selectedIndex + 1));
        if (this.selectedIndex > ITEM_EXIT) {
          this.selectedIndex = ITEM_NEW;
        }
        break;
      case GameCanvas.KEY_UP:
        this.selectedIndex = ((byte)(this.selectedIndex - 1));
        if (this.selectedIndex < 0) {
          this.selectedIndex = ITEM_EXIT;
        }
        break;
      case GameCanvas.KEY_SOFT_LEFT:
      case Canvas.KEY_NUM0:
        // Hides the volume bar before the menu hands over to another screen.
        this.owner.barFadeTicks = 0;
        switch (this.selectedIndex)
        {
        case ITEM_NEW:
		  StageScreen.exitChosen = false;
		  
          // The starting stage comes from the gameState application property. new Integer throws
          // NumberFormatException if it is missing or not a number.
          this.owner.playScreen.stageIndex =new Integer(GameAppBase.instance.getAppProperty("gameState")).intValue();
          this.owner.playScreen.stageKept = false;//重置标志
		 
     
          GameText textManager = new GameText();
          textManager.initTutorial();
          this.owner.storyScreen.state = StoryScreen.STORY_OPENING;
          this.owner.screenManager.start(this.owner.menuScreen, this.owner.playScreen);
          break;
		  
        case ITEM_LOAD:
          StageScreen.exitChosen = false;
          this.owner.slotScreen.state = SlotScreen.MODE_LOAD;
          this.owner.screenManager.start(this.owner.menuScreen, this.owner.slotScreen);
          break;
		  
        case ITEM_HELP:
          this.owner.screenManager.start(this.owner.menuScreen, this.owner.helpScreen);
          break;
        	  
        case ITEM_ABOUT:
		 
          this.owner.screenManager.start(this.owner.menuScreen, this.owner.creditsScreen);
          break;
        case ITEM_EXIT:
          saveSettings("brother");
          // Only sets the flag; GameCanvas.onFrameTick performs the shutdown after the next frame.
          this.owner.exitRequested = true;
        }
		 
        break;
      case -9:
	  
      case Canvas.KEY_NUM7:
        // Both volume key pairs do nothing while sound is turned off.
        if (GameCanvas.soundEnabled) {
          this.owner.increaseLevel();
        }
        break;
      case -8:
      case Canvas.KEY_NUM3:
        if (GameCanvas.soundEnabled) {
          this.owner.decreaseLevel();
        }
        break;
      }
    }

 
public void onKeyReleased(int parameter1){}

public void saveSettings(String s){//保存
 
 RecordStore rs= null;
 try{
	 // Deleting first means the reopened store is new, so the flag is its first record, ID 1,
	 // which loadSettings reads. Any failure is ignored and the in-memory setting stays as it is.
	 RecordStore.deleteRecordStore(s);
	 }
	 
   catch (Exception e){
 }
 
 try {
   rs = RecordStore.openRecordStore(s, true );
	ByteArrayOutputStream baos= new ByteArrayOutputStream();
	DataOutputStream dos = new DataOutputStream(baos);
	dos.writeBoolean(GameCanvas.soundEnabled);
	byte[] b = baos.toByteArray();
	rs.addRecord(b, 0, b.length);
	dos.close();
	baos.close();
	rs.closeRecordStore();
	}
   catch (Exception e) {
 }
}

public void loadSettings(String s){//读取
  RecordStore rs= null;
  try {
	// With create set to true, the first run gets an empty store. getRecord(1) then throws, and
	// soundEnabled keeps its current value.
	rs = RecordStore.openRecordStore(s, true); 
	  ByteArrayInputStream bais= new ByteArrayInputStream(rs.getRecord(1));
	  DataInputStream dis = new DataInputStream(bais);
	  GameCanvas.soundEnabled = dis.readBoolean();
	  dis.close();
      bais.close();
      rs.closeRecordStore();
}
    catch (Exception e) {
	  // a store opened with no record 1 is closed again
	  try {
	    rs.closeRecordStore();
	  } catch (Exception e2) {
	  }
	}
}  
  
  
  
  public boolean draw() {
  
	  
  
	System.out.println(GameCanvas.soundEnabled);//是否打开声音
    this.owner.graphics.setColor(0); 
    this.owner.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

    switch(this.state)
    {
    default:
      break;
    case STATE_IDLE:
      // Each 20-pixel band shows its top introOffset rows of the background in place, so all bands
      // grow together by one row per frame. Once they are full, six more frames pass before
      // STATE_ACTIVE.
      for (int i = 0; i < GameCanvas.screenHeight; i += 20)
      {
        this.owner.drawImageClipped(0, i, this.backgroundImage.imageWidth, this.introOffset,0, i, this.backgroundImage);
      }

      this.introOffset = ((short)(this.introOffset + 1));
      if (this.introOffset > 20) {
        this.introOffset = 20;
        this.value += 1;
        if (this.value > 5) {
          this.state = STATE_ACTIVE;
          this.value = 0;
        }
      }
      break;
    case STATE_ACTIVE:
	
      this.owner.drawImageClipped(0, 0, this.backgroundImage.imageWidth, this.backgroundImage.imageHeight, 0, 0, this.backgroundImage);
      this.owner.drawImageClipped((GameCanvas.screenWidth - this.captionImage.imageWidth) / 2,
                                  (GameCanvas.screenHeight - this.captionImage.imageHeight / 2) / 2 - 30,
                                  this.captionImage.imageWidth,
                                  this.captionImage.imageHeight, 0, 0, this.captionImage);
								  
      this.owner.drawShadowTextAnchored("按任意键进入", GameCanvas.screenWidth / 2, 260, Graphics.HCENTER | Graphics.TOP);
      break;
    case STATE_DONE:
	
      this.owner.drawImageClipped(0, 0, this.backgroundImage.imageWidth, this.backgroundImage.imageHeight, 0, 0, this.backgroundImage);
	 
	 
	 
      this.needsRedraw = true;
      // menu.png holds ten strips of height imageHeight/10: strip k is item k normal, and strip k
      // + 5 (offset by half the image) is item k highlighted. Rows are spaced one strip plus 4
      // apart and centred vertically. Example: an image height of 200 gives 20-pixel strips and a
      // 24-pixel spacing, and on a 320-high screen j = (320 - 120) / 2 = 100.
      int i = this.menuButtonImage.imageHeight / 10 + 4;
      int j = (GameCanvas.screenHeight - i * ITEM_COUNT) / 2;
      for (int k = 0; k < ITEM_COUNT; k++)
      {
        if (k == this.selectedIndex)
          this.owner.drawImageClipped((GameCanvas.screenWidth - this.menuButtonImage.imageWidth) / 2, j + k * i, this.menuButtonImage.imageWidth, this.menuButtonImage.imageHeight / 10, 0, k * this.menuButtonImage.imageHeight / 10 + this.menuButtonImage.imageHeight / 2, this.menuButtonImage);
        else {
          this.owner.drawImageClipped((GameCanvas.screenWidth - this.menuButtonImage.imageWidth) / 2, j + k * i, this.menuButtonImage.imageWidth, this.menuButtonImage.imageHeight / 10, 0, k * this.menuButtonImage.imageHeight / 10, this.menuButtonImage);
        } }
      
	  this.owner.graphics.setColor(255, 255, 255);
	  //显示版本号
	  
      int rightX = GameCanvas.screenWidth - this.owner.smallFont.stringWidth(this.owner.versionText) - 2;
      this.owner.graphics.drawString(
        "Ver" + this.owner.version, rightX, GameCanvas.screenHeight - 2 - this.owner.smallFont.getHeight(), Graphics.RIGHT |Graphics.BOTTOM);


										
      // Draws the top-left button where taps are turned into the left soft key.
      this.owner.drawHud(true, 0);
      break;
    }

    // Drawn after every state so the bar stays on top while barFadeTicks is above 0.
    this.owner.drawVolumeBar();
    return true;
  }
}
