/*
 * Owns the display: it loads shared images, fonts and every screen, then a Timer runs RepaintTask
 * every 120 ms. Each run calls onFrameTick, which repaints through paint into currentScreen.draw
 * and finishes an exit request. needsRepaint gates frames: onFrameTick sets it and paint clears
 * it, so a tick is skipped while a frame is pending or while onHide has left it true. Key and
 * pointer events go to currentScreen, with keys first normalised by mapKey. Screens share this
 * canvas's Graphics, fonts, image pool and sound player, and switches between screens are
 * requested through screenManager.start.
 */
package airborne;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

class GameCanvas extends Canvas//游戏渲染
{
  /**
   * Milliseconds between RepaintTask runs, passed as the period to Timer.schedule.
   */
  static final int FRAME_PERIOD = 120;//帧周期
  static final byte IMAGE_POOL_SIZE = 50;//图像池大小

  static final int KEY_SOFT_LEFT = -6;//软键
  static final int KEY_SOFT_RIGHT = -7;
  static final int KEY_FIRE = -5;
  static final int KEY_UP = -1;
  static final int KEY_DOWN = -2;
  static final int KEY_LEFT = -3;
  static final int KEY_RIGHT = -4;
  
 static boolean isFirstRun = true;
 /**
  * Loaded from and saved to the record store by MenuScreen. It gates playLevelSound and the menu's
  * volume keys.
  */
 static boolean soundEnabled = true;
 
  GameAppBase midlet;
  public Graphics graphics = null;
  public ImageHolder backBarImage;
  public ImageHolder textMenuImage;
   public ImageHolder buttonImage;
  
  
  /**
   * imagePoolIndex counts the slots filled by loadImage. imagePoolCursor is the 1-based position
   * of the slot last handed out by nextImageSlot. releaseImages resets both.
   */
  short imagePoolIndex = 0;
  short imagePoolCursor = 0;
  ImageHolder[] imagePool;
  public Screen currentScreen = null;
  public Screen lastScreen = null;
  public byte savedState = 0;
  /**
   * True from onFrameTick until paint finishes. paint draws nothing while it is false, and
   * onFrameTick does nothing while it is true.
   */
  boolean needsRepaint;
  Timer frameTimer;
  static public int screenHeight;
  static public int screenWidth;
  public Font smallFont;
  public static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
  
   public String versionText = "Ver 1.0";
   public int gameMode = 0;
   /**
    * Set from the DigitalRed-Define-1 property: true when it equals "1", or when reading it
    * throws, as with an absent property (getAppProperty returns null).
    */
   static public boolean digitalRedEnabled = false;
   StoryScreen storyScreen = null;
   MenuScreen menuScreen = null;

  
   HelpScreen helpScreen = null;
  
   CreditsScreen creditsScreen = null;
  
  StageScreen playScreen = null;
  
  SlotScreen slotScreen = null;
  
  
  ProgressScreen screenManager = null;
  
  public void startSound() {//打开音频
    this.soundPlayer.load("/fire.wav",false);
	this.soundPlayer.setVolume(100);
  }

  public void stopSound() {//关闭音频
    this.soundPlayer.close();
  }

  public void increaseLevel() {//音量提高
    // Raises the volume by 20 only while it is below 100, so from 80 it reaches 100 and then stays
    // there. barFadeTicks = 40 keeps the bar visible for 40 drawVolumeBar calls, about 4.8 s at
    // one call per 120 ms frame.
    if (VolumeStore.volume < 100) {
      VolumeStore.volume += 20;
      this.soundPlayer.setVolume(VolumeStore.volume);
    }
    this.barFadeTicks = 40;
    playLevelSound(1);
  }

  public void decreaseLevel() {//音量降低
    // Mirror of increaseLevel: lowers by 20 only while above 0, and shows the bar again.
    if (VolumeStore.volume > 0) {
      VolumeStore.volume -= 20;
      this.soundPlayer.setVolume(VolumeStore.volume);
    }
	
    this.barFadeTicks = 40;
    playLevelSound(1);
  }

  public void drawVolumeBar()
  {
    // Draws five bars from bottom to top, each wider than the last: bar i is 8*i wide at y = 80 -
    // 15*i. Bars up to volume/20 are filled and the rest outlined. Example: volume 60 gives count
    // 3, so bars at y 65, 50 and 35 are filled and bars 4 and 5 are outlines.
    if (this.barFadeTicks > 0) {
      this.graphics.setColor(0, 255, 0);
	  int count = VolumeStore.volume / 20 ;
      if (count < 0)
        count = 0;
      else if (count > 5)
        count = 5;
      for (int i = 1; i <= count; i++) {
        this.graphics.fillRect(5, 80 - 15 * i, 8 * i, 10);
      }

      for (int i = count + 1; i <= 5; i++) {
        this.graphics.drawRect(5, 80 - 15 * i, 8 * i, 10);
      }

      // One tick is used per call, and the bar disappears once the count reaches 0.
      this.barFadeTicks -= 1;
    }
  }

  /**
   * Inclusive range: the absolute value of nextInt, modulo (max - min + 1), shifted by min.
   * Example: min 2, max 5 gives i % 4 + 2, a value from 2 to 5.
   */
  public int randomInRange(int min, int max) {
    int i = this.random.nextInt();
    if (i < 0) {
      i = -i;
    }
 return i % (max + 1 - min) + min;
  }

  Random random = new Random();
  SoundPlayer soundPlayer = null;
  int barFadeTicks = 0;

  static String version;
  
  /**
   * Order matters here: screen size and smallFont are set before any screen is constructed, so
   * screen constructors can read them. The sound player exists before startSound loads into it.
   */
  protected GameCanvas(GameAppBase midlet)//获取當前窗口的屏幕寬度、高度
  {
    setFullScreenMode(true);
	
	//聲音
    this.soundPlayer = new SoundPlayer();//用于播放声音
    this.midlet = midlet;
	
	
    version = midlet.getAppProperty("MIDlet-Version");
	try{
		String str;
		str = midlet.getAppProperty("MIDlet-Version");
		// If gameMode is missing or not a number, the exception skips the version line too, so
		// versionText stays "Ver 1.0" and gameMode stays 0. Otherwise substring keeps three
		// characters, e.g. "1.2.5" becomes "Ver 1.2".
		this.gameMode = new Integer(midlet.getAppProperty("gameMode")).intValue();
		System.out.println(gameMode);
		if (str != null){
			versionText = "Ver " + str.substring(0, 3);//传递预设的版本号
		}
	}
	catch (Exception e){
		this.versionText = "Ver 1.0";
	}
	
	try {
	if(midlet.getAppProperty("DigitalRed-Define-1").equals("1")){
		this.digitalRedEnabled = true; 
	}
	else{
		this.digitalRedEnabled = false; 
	}
	}
	
	catch (Exception e){
		
	this.digitalRedEnabled = true;
	}
	
	
	
    this.midlet.transitionScreen.refresh();
	
    screenHeight = getHeight();//传递屏幕高度
	
    screenWidth = getWidth();//传递屏幕宽度
	
    this.needsRepaint = true;
	

    this.buttonImage = new ImageHolder("/button.png");
	
    this.midlet.transitionScreen.refresh();
	
    this.textMenuImage = new ImageHolder("/textmenu.png");
	
    this.midlet.transitionScreen.refresh();
	
    this.backBarImage = new ImageHolder("/backbar.png");
	
    this.midlet.transitionScreen.refresh();
	
    // Fifty empty holders are created once. loadImage fills them in order, and releaseImages
    // empties them but keeps the holder objects.
    this.imagePool = new ImageHolder[IMAGE_POOL_SIZE];
	
    int i = IMAGE_POOL_SIZE - 1;
	
    for (; i >= 0; i--) {
      this.imagePool[i] = new ImageHolder();
    }
	
    
    this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
    this.storyScreen = new StoryScreen(this);
	
    this.midlet.transitionScreen.refresh();
	
    this.menuScreen = new MenuScreen(this);
	
    this.midlet.transitionScreen.refresh();
	
    this.playScreen = new StageScreen(this);
	
    this.midlet.transitionScreen.refresh();
	
    this.slotScreen = new SlotScreen(this);
	
    this.midlet.transitionScreen.refresh();
	
    this.screenManager = new ProgressScreen(this);
	
    this.midlet.transitionScreen.refresh();
	
    this.helpScreen = new HelpScreen(this);
	
    this.midlet.transitionScreen.refresh();
	
    this.creditsScreen = new CreditsScreen(this);
	
    startSound();
	
    this.midlet.transitionScreen.refresh();
	
    // start receives null in place of a screen being left, because currentScreen has not been set
    // yet.
    this.screenManager.init();
	
    this.midlet.transitionScreen.refresh();
	
    this.screenManager.start(null, this.menuScreen);//过渡到菜单
	
	
  }

  public void playLevelSound(int level)
  {
      System.out.println(GameCanvas.soundEnabled);
	if(GameCanvas.soundEnabled){
		this.soundPlayer.play(1, VolumeStore.volume);
		
	}
	
  }

  /**
   * Empties every pooled holder and rewinds both counters, so the next loadImage refills from slot
   * 0.
   */
  protected void releaseImages()//释放图像对象所占用的资源
  {
    int i = this.imagePool.length - 1;
    while (i >= 0) {
      this.imagePool[i].clear();
      i--;
    }
	
    this.imagePoolIndex = 0;
	
    this.imagePoolCursor = 0;
  }

  protected ImageHolder loadImage(String path)//加载图像资源
  {
    // The slot index equals the load order, which is how getImage(index) finds an image later. At
    // most IMAGE_POOL_SIZE loads fit between calls to releaseImages.
    this.imagePool[this.imagePoolIndex].loadImage(path);
	
    this.imagePoolIndex = ((short)(this.imagePoolIndex + 1));
	
    return this.imagePool[(this.imagePoolIndex - 1)];
  }

  protected ImageHolder nextImageSlot()//获取图像池中的下一个ImageHolder对象
  {
    // Cycles over the loaded slots plus one. With imagePoolIndex 2, the cursor runs 1, 2, 3 and
    // then back to 1, returning slots 0, 1, 2, 0 and so on.
    this.imagePoolCursor = ((short)(this.imagePoolCursor + 1));
	
    if (this.imagePoolCursor > this.imagePoolIndex + 1) {
      this.imagePoolCursor = 1;
    }
	
    return this.imagePool[(this.imagePoolCursor - 1)];
  }

  protected ImageHolder getImage(int index)//获取ImageHolder对象
  {
    return this.imagePool[index];
  }

  /**
   * Counterpart of onHide: restarts the timer onHide stopped and clears needsRepaint so ticks draw
   * again. Unless the play screen shows its pause menu, its state is kept in savedState and the
   * resume menu shows.
   */
  protected void onShow()//重新启动帧计时器；当前为关卡画面时切换其状态
  {
    this.needsRepaint = false;
	
    // Restarts only when onHide stopped the timer, so a show without a prior hide does not start a
    // second Timer.
    if (this.frameRequested) {
      this.frameRequested = false;
      startFrameTimer();
    }
	
    // currentScreen must be set before the canvas is shown, because equals is called on it.
    if (this.currentScreen.equals(this.playScreen)) {
      if (this.playScreen.state != this.playScreen.MODE_PAUSE_MENU)
      {
        this.savedState = this.playScreen.state;
		
        this.playScreen.state = this.playScreen.MODE_RESUME_MENU;
      }
    }
	
    if (this.soundPlayer != null) {
      if (this.playScreen.state == this.playScreen.MODE_ATTACK_ANIMATION)
      {
        playLevelSound(1);
      }
    }
  }

  /**
   * Stops playback, remembers the screen and leaves needsRepaint true, so onFrameTick skips until
   * onShow clears it.
   */
  protected void onHide() {
    if ((this.soundPlayer != null) && 
      (this.soundPlayer.getState() == Player.STARTED))
    {
      this.soundPlayer.stop();
    }

    this.lastScreen = this.currentScreen;

    this.frameRequested = true;
    this.needsRepaint = true;
    stopFrameTimer();
  }

  boolean frameRequested = false;

  protected void paint(Graphics g) {
    // Only frames requested by onFrameTick are drawn; a system repaint in between returns at once.
    if (!this.needsRepaint)
    {
  return; }

    this.graphics = g;
    this.graphics.setFont(this.smallFont);
    // A Graphics from paint is only valid during that call, so the screen's reference is replaced
    // on every frame.
    this.currentScreen.graphics = this.graphics;

    this.currentScreen.draw();
	

    this.needsRepaint = false;
  }

  /**
   * textMenuImage holds 17-pixel labels stacked
   * vertically, and state picks the one shown through the 40x17 clip.
   */
  public void drawHud(boolean drawAbove, int state)
  {
    if (drawAbove) {
      //绘制按键图像
      this.graphics.drawImage(this.buttonImage.image, 4, 4, Graphics.TOP | Graphics.LEFT);
	  
      this.graphics.setClip(4, 4, 40, 17);
	  //绘制文本菜单按钮
      this.graphics.drawImage(this.textMenuImage.image, 4, 3 - state * 17, Graphics.TOP | Graphics.LEFT);
    } else {
      this.graphics.drawImage(this.buttonImage.image, screenWidth - 4, 4, Graphics.TOP | Graphics.RIGHT);

     
      this.graphics.setClip(screenWidth - 44, 4, 40, 17);

      this.graphics.drawImage(this.textMenuImage.image, screenWidth - 4, 3 - state * 17, Graphics.TOP | Graphics.RIGHT);
    }

 
    // Restores the full-screen clip so later drawing is not confined to the label box.
    this.graphics.setClip(0, 0, screenWidth, screenHeight);
  }

  public void startFrameTimer()
  {
    // Each call creates a new Timer. The first run is immediate, then one run every FRAME_PERIOD
    // ms until stopFrameTimer cancels it.
    RepaintTask r = new RepaintTask(this);
    this.frameTimer = new Timer();
    this.frameTimer.schedule(r, 0L, FRAME_PERIOD);
  }

  public void drawShadowText(String text, int x, int y)//绘制阴影
  {
    this.graphics.setColor(0, 0, 0);
    this.graphics.drawString(text, x + 1, y + 1, Graphics.LEFT|Graphics.TOP);//绘制阴影文本
	
    this.graphics.setColor(255, 255, 255);
	
    this.graphics.drawString(text, x, y, Graphics.LEFT|Graphics.TOP);
	
  }

  public void drawShadowTextAnchored(String text, int x, int y, int anchor) //绘制阴影
  {
    this.graphics.setColor(0, 0, 0);
	
    this.graphics.drawString(text, x + 1, y + 1, anchor);
	
    this.graphics.setColor(255, 255, 255);
	
    this.graphics.drawString(text, x, y, anchor);
  }

  public void stopFrameTimer() {//停止帧计时器
    if (this.frameTimer == null) {
      return;
    }
    this.frameTimer.cancel();
    this.frameTimer = null;
  }

  public void onFrameTick() {
    // Runs on the Timer thread. serviceRepaints blocks until the requested paint has run, so the
    // exit check below comes after the frame is drawn.
    if ((this.needsRepaint) || (this.currentScreen == null)) {
      return;
    }

    this.needsRepaint = true;
    repaint(0, 0, screenWidth, screenHeight);//调用
    serviceRepaints();//重绘
    // MenuScreen sets exitRequested. Shutdown runs here, after the last frame: the timer stops,
    // the volume is saved, then the MIDlet is destroyed.
    if (this.exitRequested) {
      stopFrameTimer();//停止计时
	   VolumeStore.open();//打开音量存储
       VolumeStore.saveVolume(VolumeStore.volume);//保存音量
       VolumeStore.close();
      this.midlet.notifyDestroyed();
    }
  }

  /**
   * Shows a clipW by clipH window at (clipX, clipY), cut from the image starting at (xOffset,
   * yOffset), by moving the image so that point lands on the clip corner. Example: clip at (10,
   * 20) with offset (0, 40) draws the image at (10, -20), so image row 40 appears at y 20.
   */
  public void drawImageClipped(int clipX, int clipY, int clipW, int clipH, int xOffset, int yOffset, ImageHolder imgH)
  {//绘制图像
    if ((imgH.image == null) || (this.graphics == null)) {
      return;
    }

    this.graphics.setClip(clipX, clipY, clipW, clipH);
    this.graphics.drawImage(imgH.image, clipX - xOffset, clipY - yOffset, Graphics.LEFT|Graphics.TOP);
    this.graphics.setClip(0, 0, screenWidth, screenHeight);
  }

  boolean exitRequested = false;
  String pendingMessage = null;

  protected void keyPressed(int keyCode)//处理按键
  {
 this.currentScreen.handleKey(mapKey(keyCode));
  }

  protected void keyReleased(int keyCode)
  {
 // Key releases reach screens through onKeyReleased.
 this.currentScreen.onKeyReleased(mapKey(keyCode));
  }

  /**
   * Folds several key codes into one code per action: 5, 1, 0 and fire become KEY_NUM0, and
   * 2/8/4/6 become the arrow codes. Anything else passes unchanged, such as KEY_NUM3 and KEY_NUM7,
   * which ActionMenu and MenuScreen read directly.
   */
  private int mapKey(int keyCode)
  {
    switch (keyCode) {
    case KEY_NUM5:
    case KEY_NUM1:
    case KEY_NUM0:
    case GameCanvas.KEY_FIRE:
      return KEY_NUM0;
    case KEY_NUM2:
    case UP:
      return GameCanvas.KEY_UP;
    case KEY_NUM8:
    case DOWN:
      return GameCanvas.KEY_DOWN;
    case KEY_NUM4:
    case LEFT:
      return GameCanvas.KEY_LEFT;
    case KEY_NUM6:
    case RIGHT:
      return GameCanvas.KEY_RIGHT;
    case GameCanvas.KEY_SOFT_LEFT:
      return GameCanvas.KEY_SOFT_LEFT;
    case GameCanvas.KEY_SOFT_RIGHT:
      return GameCanvas.KEY_SOFT_RIGHT;
    }
    return keyCode;
  }

  protected void pointerPressed(int x, int y) {
  this.currentScreen.onPointerPressed(x, y); }

  /**
   * Releases go to onPointerReleased, which is where MenuScreen handles taps.
   */
  protected void pointerReleased(int x, int y) { this.currentScreen.onPointerReleased(x, y);
  }

  protected void pointerDragged(int x, int y) { this.currentScreen.onPointerDragged(x, y);
  }

  /**
   * These are fixed pixel areas that do not depend on the screen size. isInTopLeft covers the spot
   * where drawHud(true, ...) draws its label.
   */
  public boolean isInCenterButton(int x, int y) {
    return pointInRect(new Point(x, y), new Rect(80, 150, 40, 30));
  }

  public boolean isInRightButton(int x, int y) {
    return pointInRect(new Point(x, y), new Rect(120, 150, 40, 30));
  }

  public boolean isInTopLeft(int x, int y) {
    return pointInRect(new Point(x, y), new Rect(2, 2, 40, 17)); } 
	
  public boolean isInTopRight(int x, int y) {
    return pointInRect(new Point(x, y), new Rect(198, 2, 40, 17));
  }

  public static boolean pointInRect(Point point, Rect rect) {
    // Edges are inclusive on all four sides.
    return (point.x <= rect.bottomRight.x) && (point.x >= rect.topLeft.x) && (point.y >= rect.topLeft.y) && (point.y <= rect.bottomRight.y);
  } 
  
  /**
   * True when the rectangles share a point, one lying inside the other included. Touching edges
   * count, as in pointInRect.
   */
  public boolean rectsOverlap(Rect a, Rect b) {
    return (a.topLeft.x <= b.bottomRight.x) && (b.topLeft.x <= a.bottomRight.x) && (a.topLeft.y <= b.bottomRight.y) && (b.topLeft.y <= a.bottomRight.y);
  }

  /**
   * Timer callback that passes each run to onFrameTick.
   */
  static class RepaintTask extends TimerTask {//重绘
    private int tickCount;
    private final GameCanvas canvas;

    public RepaintTask(GameCanvas canvas) {
      this.canvas = canvas;
      this.tickCount = 0;
    }

    public void run() {
      this.canvas.onFrameTick();
    }
  }
}
