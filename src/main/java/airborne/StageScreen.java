package airborne;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Battle screen for one stage, covering map, units, cursor, turn flow and in-stage panels. The
 * inherited state field selects the behaviour, and value is a frame counter advanced by draw that
 * many states reset to time their steps.
 */
public class StageScreen extends Screen {

	// Pixels by which the visible tile grid exceeds the screen.
	public short spareWidth = TILE_SIZE - 22;
	/**
	 * init overwrites both from the real screen size.
	 */
	public short spareHeight = TILE_SIZE - 22;

	// Size of a map tile in pixels.
	public static final short TILE_SIZE = 34;
	/**
	 * init overwrites these with the number of whole tiles on screen plus one.
	 */
	public short viewCols = 7;
	public short viewRows = 7;

	// Tile rendering constants.
	public final short tileSize = TILE_SIZE;
	public final short halfTile = TILE_SIZE / 2;
	/**
	 * state values 0–4 are read with these names: 0 cursor, 1 action menu, 2 choosing a move
	 * destination, 3 unit walking along movePath, 4 choosing an attack target. The group below
	 * reuses 0–4 under other names, so a new state needs a value that neither group already uses.
	 */
	public static final byte MODE_NONE = 0;

	// State constants for user interaction modes.
	public static final byte MODE_ACTION_MENU = 1;
	public static final byte MODE_CHOOSE_MOVE = 2;
	public static final byte MODE_WALKING = 3;
	public static final byte MODE_CHOOSE_TARGET = 4;

	/**
	 * Static, so it is shared by all instances. It is set when 退出 is chosen from either in-stage
	 * menu, so the save slots return to the main menu.
	 */
	static boolean exitChosen = false;

	/**
	 * Indexed as tiles[row][col]. Each entry keeps its col in speed, its row in ammo and its move
	 * cost in stage. lastTargetId holds the occupying unit index and targetId the remaining reach
	 * or attack mark, each -1 when unset.
	 */
	public UnitData[][] tiles;

	/**
	 * Each entry is a (col, row) pair; MODE_WARP_VISITS focuses the unit on each in turn.
	 */
	public byte[][] warpPoints;

	// Index of the next entry in warpPoints.
	public short warpIndex;

	// Cursor move direction (0 up, 1 down, 2 left, 3 right, 4 none).
	public byte facing;

	// Current side (0 = player, 1 = enemy, 2 = victory, 3 = defeat).
	public byte side;

	// Offset used by the sliding banner and panel animations.
	public short slideY;

	// Screen position of the floating damage/supply text.
	public short selX;
	public short selY;

	// Map size in pixels.
	public short worldWidth;
	public short worldHeight;

	// Map size in tiles.
	public short mapCols;
	public short mapRows;

	// Cursor position in pixels.
	public short playerX;
	public short playerY;

	// Cursor position before the last tap.
	public short prevX;
	public short prevY;

	// Cursor position in tile coordinates.
	public short tileX;
	public short tileY;

	// Top-left corner of the camera viewport.
	public short cameraX;
	public short cameraY;

	// Bottom/right edges of the visible area.
	public short viewRight;
	public short viewBottom;

	// Array of all Unit instances (player and enemy).
	public Unit[] units;

	// Width of each unit's full health bar.
	public int[] healthBars;

	// Index of currently selected unit in units array.
	public int selectedUnit;
	// Index of the unit being attacked.
	public int pickedUnit;
	// Current index into movePath while a unit walks.
	public int pathStep;

	/**
	 * Holds pixelX, pixelY, gridX and gridY of the selected unit before its last confirmed move,
	 * for undoMove.
	 */
	public short[] undoPosition;

	// Lines shown in the message panel.
	public String[] textLines;

	public String floatingText;
	public short tutorialStep;

	// Characters of story text for typewriter effect.
	public char[] textChars;

	// Dimensions of the dialog panel
	public final short panelWidth = 95;
	public final short panelHeight = 95;

	// End index of the story characters shown so far.
	public short textShown;

	// Starting offset for current line batch of text.
	public short textStart;

	// End index of the current page of text.
	public short textLimit;

	/**
	 * Characters per story page, recomputed in drawTypewriterText from the panel size and font.
	 */
	public short textStep;
	/**
	 * The values from 5 up are the remaining states. Values 1–4 here collide with the group above,
	 * and the switches read those values with the names above. 17 is not assigned.
	 */
	public static final byte MODE_START = 0;
	public final byte MODE_INTRO = 1;
	public final byte MODE_PLAYER_TURN = 2;
	public final byte MODE_ENEMY_TURN = 3;
	public final byte MODE_SELECT_MOVE = 4;
	public final byte MODE_SUPPLY_LABEL = 5;
	public final byte MODE_DAMAGE_LABEL = 6;
	public final byte MODE_BANNER = 7;
	public final byte MODE_MESSAGE = 8;
	public final byte MODE_BATTLE = 9;
	public final byte MODE_PAUSE_MENU = 10;
	public final byte MODE_LOSE = 11;
	public final byte MODE_TEXT = 12;
	public final byte MODE_MISSION_NAME = 13;
	public final byte MODE_ATTACK_ANIMATION = 14;
	public final byte MODE_WARP_VISITS = 15;
	public final byte MODE_TUTORIAL = 16;
	public final byte MODE_RECORD_PROMPT = 18;
	public final byte MODE_SOUND_PROMPT = 19;
	public final byte MODE_RESUME_MENU = 20;

	// Image resource paths added to the item list.
	String mapImagePath = "/map.png";
	String npcImagePath = "/npc.png";
	String moveImagePath = "/move.png";
	String annexImagePath = "/Annex.png";
	String selectImagePath = "/select.png";
	String rimImagePath = "/rim.png";
	// ImageHolders for corresponding images.
	ImageHolder tilesImage;
	ImageHolder unitsImage;
	ImageHolder highlightImage;
	ImageHolder barImage;
	ImageHolder cursorImage;
	ImageHolder panelImage;
	static ImageHolder spriteSheetOne = null;
	static ImageHolder spriteSheetTwo = null;
	static ImageHolder spriteSheetThree = null;
	static ImageHolder spriteSheetFour = null;
	static ImageHolder spriteSheetFive = null;
	static ImageHolder spriteSheetSix = null;
	static ImageHolder spriteSheetSeven = null;
	static ImageHolder spriteSheetEight = null;
	static ImageHolder spriteSheetNine = null;

	// Current stage index.
	public int stageIndex = 0;
	public final int maxUnits = 6;
	// True if stage data is preserved for retry (not reloaded).
	public boolean stageKept;
	// Highlighted entry of the in-game menus.
	public short menuCursor;
	// ActionMenu instance (used for battle actions).
	public ActionMenu actionMenu;
	// Vector of tiles that represent available movement positions.
	public Vector pendingTargets;
	// Vector of tiles representing the path for the next move.
	public Vector movePath;
	// Vector of tiles that represent available attack positions.
	public Vector attackTargets;

	// Touch gesture history
	// Previous pointer X.
	int lastPointerX = 0;
	// Previous pointer Y.
	int lastPointerY = 0;
	// Total number of movement steps taken so far in drag.
	int moveSteps = 0;
	// Current pointer X position.
	int pointerX;
	// Current pointer Y position.
	int pointerY;


	// Counters for drag gesture thresholds.
	int settleCounter = 0;
	int settleFrames = 15 * 2;
	int idleFrames = 15;

	// Precomputed menu coordinates.
	int menuX;
	int menuY;

	// Lets a press be handled once until it is re-armed.
	boolean actionPending = true;
	// Count of input events.
	int inputCount = 0;
	boolean inputActive = false;
	int hideOffset = -18;
	boolean pausedFlag = false;
	// Attack rule used for damage (55, 57 or -1 for normal).
	int attackKind = -1;
	int[] attackKinds = {55, 55, 57, 57};
	int pendingCount = 0;



	/**
	 * Constructor: initializes data structures, stores reference to the main Canvas, and preloads resource file path list
	 */
	public StageScreen(GameCanvas owner) {
		// The paths are added in the same order in which init reads images 0–5.
		this.owner = owner;
		items = new Vector();
		pendingTargets = new Vector();
		movePath = new Vector();
		attackTargets = new Vector();
		items.addElement(mapImagePath);
		items.addElement(npcImagePath);
		items.addElement(moveImagePath);
		items.addElement(annexImagePath);
		items.addElement(selectImagePath);
		items.addElement(rimImagePath);

		// Undo last move
		undoPosition = new short[4];
	}

	/**
	 * Runs the tap logic once for the given point and resets the drag state.
	 */
	public void onPointerReleased(int x, int y) {
		// onPointerPressed returns at once unless inputActive is set, so the flag is raised only
		// around this call. Re-arming actionPending lets the next tap act. Resetting settleCounter
		// makes the next drag wait again, and facing 4 keeps scrollCamera from moving the cursor.
		inputActive = true;
		this.onPointerPressed(x, y);
		actionPending = true;
		settleCounter = 0;
		facing = 4;
		inputActive = false;
	}

	/**
	 * Handles pointer drag events (touch dragged continuously). Determines drag direction and applies camera movement based on drag delta,
	 * with a threshold to prevent excessive input.
	 */
	public void onPointerDragged(int x, int y) {
		settleCounter++;
//		如果settleCounter小于10拖拽操作不响应,避免误操作
		if (settleCounter < 10) return;
//		如果当前坐标与最后一个坐标重合,拖拽操作不响应
		if (x == lastPointerX && y == lastPointerY) return;
		// Vertical movement wins when both axes change. Each accepted event moves the cursor 5 px,
		// not a whole tile.
		int direction = 0;
		int moveAmount = 0;
		pointerX = x;
		pointerY = y;
		moveSteps++;
//		判断拖动方向和余量
		if (y < lastPointerY) {
			direction = 0;
			moveAmount = (lastPointerY - y);
		} else if (y > lastPointerY) {
			direction = 1;
			moveAmount = (y - lastPointerY);
		} else if (x < lastPointerX) {
			direction = 2;
			moveAmount = (lastPointerX - x);
		} else if (x > lastPointerX) {
			direction = 3;
			moveAmount = (x - lastPointerX);
		}
//		更新摄像机状态
		switch (direction) {
			case 0:
				facing = 0;
				break;
			case 1:
				facing = 1;
				break;
			case 2:
				facing = 2;
				break;
			case 3:
				facing = 3;
				break;
		}
		this.moveCamera(5, direction);
		lastPointerX = x;
		lastPointerY = y;
	}

	/**
	 * Handles pointer pressed events (touch down). The behavior depends on the current state: for main action modes, it prevents immediate repeated action or checks specific button regions such as menu buttons.
	 */
	public void onPointerPressed(int x, int y) {
		// inputActive is raised by onPointerReleased around its call to this method.
		if (!inputActive) {
			return;
		}
		int buttonWidth;
		int buttonHeight;
		inputCount++;
		// actionPending drops to false here and onPointerReleased sets it back after the call, so
		// each tap runs one action.
		if (actionPending) {
			// Toggle actionPending flag to prevent double trigger
			actionPending = !actionPending;
			byte option = 0;
			switch (state) {
				// Cursor, move selection or attack selection
				case MODE_START:
				case MODE_CHOOSE_MOVE:
				case MODE_CHOOSE_TARGET:
					if (state == MODE_START) {
						clearCommand(option);
					}
//					如果被触摸的是左上方的左软键命令(选项命令)则左软键命令有效
					if (this.owner.isInTopLeft(x, y)) {
						this.handleKey(GameCanvas.KEY_SOFT_LEFT);
//						如果被触摸的是右上方的软键命令(系统命令)则右软键命令有效
					} else if (this.owner.isInTopRight(x, y)) {
						this.handleKey(Canvas.KEY_NUM3);
//						否则说明触摸的是地图格子
					} else {
//						记录光标之前的位置
						prevX = playerX;
						prevY = playerY;
//						根据点坐标计算格子坐标
						tileX = (short) ((short) (x + cameraX) / TILE_SIZE);
						tileY = (short) ((short) (y + cameraY) / TILE_SIZE);
						// The tap plus the camera offset, divided by the tile size, picks the
						// tile, and the cursor snaps to its corner. For x 100 and cameraX 68, 168
						// / 34 is column 4 and the cursor x is 136.
						playerX = (short) (tileX * TILE_SIZE);
						playerY = (short) (tileY * TILE_SIZE);
//						再次点击同一格子视为确认
						if (playerX == prevX && playerY == prevY) {
							this.handleKey(Canvas.KEY_NUM0);
						}
					}
					break;
				// Action menu mode
				case MODE_ACTION_MENU:
//					动作菜单项的宽高
					buttonWidth = this.actionMenu.itemWidth + 2;
					buttonHeight = this.actionMenu.itemHeight + 2;
//					根据单位的位置和摄像机的位置还有动作菜单的宽度计算出菜单坐标
					this.menuX = units[selectedUnit].pixelX - cameraX + TILE_SIZE;
					if (menuX + buttonWidth > this.owner.screenWidth) {
						menuX -= (TILE_SIZE + buttonWidth);
					}
					this.menuY = units[selectedUnit].pixelY - cameraY;
					if (menuY + (this.actionMenu.itemHeight + 2) * this.actionMenu.itemLabels.length > this.owner.screenHeight) {
						menuY -= ((menuY + (this.actionMenu.itemHeight + 2) * this.actionMenu.itemLabels.length) - this.owner.screenHeight);
					}
					// Four rows of buttonHeight each are checked; a hit selects that row and
					// confirms it with key 48.
					for (byte j = 0; j < 4; j++) {
//						如果触摸点在当前菜单项内,则发送确定命令
						if (GameCanvas.pointInRect(new Point(x, y), new Rect(menuX, menuY + j * buttonHeight, buttonWidth, buttonHeight))) {
							actionMenu.selectedIndex = j;
							this.handleKey(Canvas.KEY_NUM0);
							break;
						}
					}
					break;
				case MODE_MESSAGE:
					if (attackTargets.size() != 0) {
						state = MODE_CHOOSE_TARGET;
					} else {
						state = MODE_START;
					}
					break;
				case MODE_PAUSE_MENU:
					// A hit row moves menuCursor there and confirms it as key -6 does.
					buttonWidth = this.owner.largeFont.stringWidth(GameText.pauseMenu[0]) + 2;
					buttonHeight = (this.owner.largeFont.getHeight() + 2) * 4;
					menuX = (this.owner.screenWidth - buttonWidth) / 2;
					menuY = (this.owner.screenHeight - buttonHeight) / 2;
					for (byte j = 0; j < 4; j++) {
						Point t = new Point(x, y);
//						菜单项的区域
						if (GameCanvas.pointInRect(t, new Rect(menuX, menuY + 1 + j * (this.owner.largeFont.getHeight() + 2), buttonWidth, this.owner.largeFont.getHeight() + 2))) {
							menuCursor = j;
							this.handleKey(GameCanvas.KEY_SOFT_LEFT);
							break;
						}
					}
					if (this.owner.isInTopLeft(x, y)) {
						this.handleKey(GameCanvas.KEY_SOFT_LEFT);
					}
					break;
				case MODE_LOSE:
					if (this.owner.isInCenterButton(x, y)) {
						this.handleKey(GameCanvas.KEY_SOFT_LEFT);
					} else if (this.owner.isInRightButton(x, y)) {
						this.owner.screenManager.start(this.owner.playScreen, this.owner.menuScreen);
					}
					break;
				// The first tap completes the current page and the next goes to the following
				// page. After the last page the stage name panel follows.
				case MODE_TEXT:
//			面板未完全展开时不响应
					if (slideY != panelHeight) return;
//			没有显示完当前页时,完整显示
					if (textShown < textLimit) {
						textShown = textLimit;
						break;
					}
//			翻到下一页
					if (textLimit < textChars.length - 1) {
						textStart += textStep;
						textShown = textStart;
						break;
					}
//			教学关结束,返回主界面
					if (side == 2 && stageIndex == 1) {
						// After the closing text of stage 1 with a victory, play returns to
						// storyScreen.
						this.owner.storyScreen.state = StoryScreen.STORY_OPENING;
						this.owner.screenManager.start(this.owner.playScreen, this.owner.storyScreen);
						return;
					}
//			显示完成后切换显示的面板
					slideY = (short) this.owner.screenWidth;
					// slideY has just been set to screenWidth so the banner later enters from the
					// right. The mission name uses stageIndex - 1 because stageIndex is already
					// past the loaded file.
					textLines = new String[2];
//			关卡名称
					textLines[0] = GameText.missionNames[stageIndex - 1];
//			结尾的文本
					textLines[1] = GameText.victoryText;
					state = MODE_MISSION_NAME;
					break;
				case MODE_MISSION_NAME:
//			触摸进关
					state = MODE_WARP_VISITS;
					// 21 is already past MODE_WARP_VISITS's 5-frame wait, so the first unit is focused
					// on the next frame.
					value = 21;
					break;
//			教程部分
				case MODE_TUTORIAL:
					// Each step either shows the next tutorialText page in place or returns to a
					// play state. There a check on tutorialStep 1, 2, 4, 8 or 10 shows the next
					// hint. Skipping sets -1, which no check matches.
					switch (tutorialStep) {
						case 0:
//			开始教程
							if (this.owner.isInCenterButton(x, y)) {
								tutorialStep++;
								state = MODE_TEXT;
//			跳过教程
							} else if (this.owner.isInRightButton(x, y)) {
								tutorialStep = -1;
								state = MODE_TEXT;
							}
							break;
						case 1:
							tutorialStep++;
							state = MODE_START;
							break;
						case 2:
							tutorialStep++;
							textLines = GameText.tutorialText[tutorialStep];
							break;
						case 3:
							tutorialStep++;
							state = MODE_CHOOSE_MOVE;
							break;
						case 4:
							tutorialStep++;
							textLines = GameText.tutorialText[tutorialStep];
							break;
						case 5:
							tutorialStep++;
							textLines = GameText.tutorialText[tutorialStep];
							break;
						case 6:
							tutorialStep++;
							textLines = GameText.tutorialText[tutorialStep];
							break;
						case 7:
							tutorialStep++;
							state = MODE_ACTION_MENU;
							break;
						case 8:
							tutorialStep++;
							textLines = GameText.tutorialText[tutorialStep];
							break;
						case 9:
							tutorialStep++;
							state = MODE_CHOOSE_TARGET;
							break;
						case 10:
							// Step 11 matches no tutorial check, and play then continues as after
							// a finished unit.
							tutorialStep = 11;
							if (selectNextUnit(side) == true) {
								state = MODE_START;
								return;
							}
							if (switchTeam()) {
								slideY = (short) this.owner.screenWidth;
								value = 0;
								state = MODE_BANNER;
							} else {
								side = 2;
								state = MODE_BANNER;
								value = 0;
								slideY = (short) this.owner.screenWidth;
							}
							break;
					}
					break;
				case MODE_RECORD_PROMPT:
					if (this.owner.isInCenterButton(x, y)) {
						// This undoes the increment advanceStage made.
						stageIndex--;
						this.owner.slotScreen.state = SlotScreen.MODE_SAVE;
						this.owner.screenManager.start(this.owner.playScreen, this.owner.slotScreen);
					} else if (this.owner.isInRightButton(x, y)) {
						this.owner.screenManager.start(this.owner.playScreen, this.owner.menuScreen);
					}
					break;
				case MODE_SOUND_PROMPT:
					if (this.owner.isInCenterButton(x, y)) {
						GameCanvas.soundEnabled = true;
						this.owner.startSound();
					} else if (this.owner.isInRightButton(x, y)) {
						GameCanvas.soundEnabled = false;
						this.owner.stopSound();
					}
					state = MODE_START;
					System.out.println(GameCanvas.soundEnabled);
					break;
				case MODE_RESUME_MENU:
					buttonWidth = this.owner.largeFont.stringWidth(GameText.resumeMenu[0]) + 2;
					buttonHeight = (this.owner.largeFont.getHeight() + 2) * 4;
					menuX = (this.owner.screenWidth - buttonWidth) / 2;
					menuY = (this.owner.screenHeight - buttonHeight) / 2;
					// Three rows here, matching the three menuCursor values handled in handleKey.
					for (byte j = 0; j < 3; j++) {
						Point t = new Point(x, y);
//						菜单项的区域
						if (GameCanvas.pointInRect(t, new Rect(menuX, menuY + 1 + j * (this.owner.largeFont.getHeight() + 2), buttonWidth, this.owner.largeFont.getHeight() + 2))) {
							menuCursor = j;
							this.handleKey(GameCanvas.KEY_SOFT_LEFT);
							break;
						}
					}
					if (this.owner.isInTopLeft(x, y)) {
						this.handleKey(GameCanvas.KEY_SOFT_LEFT);
					}
					break;
			}
		}
	}

	/**
	 * Initializes the screen: determines the viewport size in tiles, takes the image resources from the owner and starts the first stage.
	 */
	public void init() {
		// The grid holds the whole tiles on screen plus one, so the partial tiles at the right and
		// bottom get drawn. At 240x320 this gives 8 cols and 10 rows, with spare 8*34-240 = 32 and
		// 10*34-320 = 20.
		viewRows = (short) (this.owner.screenHeight / TILE_SIZE + 1);
		viewCols = (short) (this.owner.screenWidth / TILE_SIZE + 1);
		spareWidth = (short) (viewCols * TILE_SIZE - this.owner.screenWidth);
		spareHeight = (short) (viewRows * TILE_SIZE - this.owner.screenHeight);
		actionMenu = new ActionMenu(this.owner);
		// Indexes 0–5 follow the order in which the constructor adds the paths.
		tilesImage = this.owner.getImage(0);
		unitsImage = this.owner.getImage(1);
		highlightImage = this.owner.getImage(2);
		barImage = this.owner.getImage(3);
		cursorImage = this.owner.getImage(4);
		panelImage = this.owner.getImage(5);
		// The first call loads stage file 0 and leaves stageIndex at 1.
		this.advanceStage();
	}

	/**
	 * Main rendering/update method called every frame. Based on the current state, it draws the appropriate content and handles animations (scrolling, typewriter effect, etc.). Always returns false.
	 */
	public boolean draw() {
		System.out.println("察看窗口状态：" + state);
		// value cycles 0–99. Every state that times itself with value relies on this single
		// increment per frame.
		value = ++value % 100;
//		绘制地图和单位
		this.drawTiles();
		this.drawUnits();
//		根据游戏进度画出对应图像
		switch (state) {
			case MODE_START:
			case MODE_CHOOSE_MOVE:
			case MODE_CHOOSE_TARGET:
				this.drawCursor();
//				按方向移动光标
				this.scrollCamera();
				if (this.state == MODE_CHOOSE_TARGET || this.state == MODE_CHOOSE_MOVE) {
					this.owner.drawHud(false, 1);
				} else {
					this.owner.drawHud(true, 9);
				}
				break;
			case MODE_ACTION_MENU:
				this.actionMenu.drawMenu(
						units[selectedUnit].pixelX - cameraX,
						units[selectedUnit].pixelY - cameraY);
				break;
			case MODE_WALKING:
				this.focusUnit(selectedUnit);
				this.moveUnit(units[selectedUnit], movePath);
				break;
			case MODE_SUPPLY_LABEL:
			case MODE_DAMAGE_LABEL:
				// The text rises one pixel per frame. kind 0 (supply) draws white and kind 1
				// (damage) draws red.
				this.drawLabel(
						selX,
						selY - value,
						state - MODE_SUPPLY_LABEL,
						floatingText);
				if (state == MODE_DAMAGE_LABEL) {
					// At frame 10 selectedUnit still holds the defender from the swap in
					// MODE_ATTACK_ANIMATION. A defender at 0 strength frees its tile and is marked
					// destroyed (4); otherwise it returns to idle. Swapping back makes the
					// attacker selected again.
					if (value == 10) {
						if (units[selectedUnit].ammo <= 0) {
							tiles[units[selectedUnit].gridY][units[selectedUnit].gridX].lastTargetId = -1;
							units[selectedUnit].status = 4;
						} else {
							units[selectedUnit].status = 0;
						}
						int t = pickedUnit;
						pickedUnit = selectedUnit;
						selectedUnit = t;
					}
				} else {
					if (value == 10) {
						// The supplying unit is marked as having acted (5).
						units[selectedUnit].status = 5;
					}
				}

				// After frame 10 the turn moves on. The enemy side goes back to MODE_BATTLE.
				// Otherwise the tutorial hook, the victory check, the next player unit and then
				// the side switch are tried in that order.
				if (value > 10) {
					slideY = 0;
					if (side == 1) {
						value = 0;
						state = MODE_BATTLE;
						break;
					}
					// 教程流程
					if (tutorialStep == 10) {
						textLines = GameText.tutorialText[tutorialStep];
						state = MODE_TUTORIAL;
						break;
					}
					if (isTeamFinished()) {
						side = 2;
						state = MODE_BANNER;
						value = 0;
						slideY = (short) this.owner.screenWidth;
					} else if (selectNextUnit(side)) {
						state = MODE_START;
					} else if (switchTeam()) {
						slideY = (short) this.owner.screenWidth;
						value = 0;
						state = MODE_BANNER;
					} else {
						// switchTeam failed because no living enemy is left, so the stage ends as
						// a victory.
						side = 2;
						state = MODE_BANNER;
						value = 0;
						slideY = (short) this.owner.screenWidth;
					}
				}
				break;
			case MODE_BANNER:
//			横幅动画
				this.updateBanner();
				break;
			case MODE_TEXT:
				if (this.slidePanel()) {
//			面板展开后逐字显示剧情文本
					this.drawTypewriterText();
					// One more character is revealed per frame, held at textLimit.
					if (++textShown > textLimit) {
						textShown--;
					}
				}
				break;
			case MODE_LOSE:
				this.drawPanelText();
				break;
			case MODE_PAUSE_MENU:
				this.drawPauseMenu();
				break;
			case MODE_MESSAGE:
			case MODE_TUTORIAL:
				this.drawPanelText();
				break;
			case MODE_BATTLE:
				// An enemy action starts every six frames so each step stays visible.
				if (value > 5) {
					value = 0;
					this.resolveTurn();
				}
				break;
			case MODE_MISSION_NAME:
				this.drawPanelText();
				break;
			case MODE_ATTACK_ANIMATION:
//			攻击动画结束后结算伤害
				if (value > 10) {
					units[selectedUnit].status = 5;
					floatingText = "-" + units[pickedUnit].targetId;
					// gameMode 1 forces rule 55. Under rule 55 a target whose team is not 0
					// loses 1000 and any other target is unharmed. Under rule 57 only targets
					// whose team is not 1 take the stored damage. Otherwise the stored damage
					// in targetId always applies.
					if (this.owner.gameMode == 1) {
						attackKind = 55;
					}
					if (attackKind == 55) {
						if (units[pickedUnit].team != 0) {
							units[pickedUnit].ammo -= 1000;
						}
					} else if (attackKind == 57) {
						if (units[pickedUnit].team != 1) {
							units[pickedUnit].ammo -= units[pickedUnit].targetId;
						}
					} else {
						units[pickedUnit].ammo -= units[pickedUnit].targetId;
					}
					if (units[pickedUnit].ammo < 0) {
						units[pickedUnit].ammo = 0;
					}
					// The defender is marked as hit (2) so drawUnits blinks it. The swap then
					// makes selectedUnit the defender for MODE_DAMAGE_LABEL.
					units[pickedUnit].status = 2;
					int t = pickedUnit;
					pickedUnit = selectedUnit;
					selectedUnit = t;
					this.focusUnit(selectedUnit);
					value = 0;
					state = MODE_DAMAGE_LABEL;
				}
				break;
//			依次聚焦warpPoints中的单位,结束后显示横幅
			case MODE_WARP_VISITS:
				if (value > 5) {
					value = 0;
					// Every 6 frames the unit on the next warp point is focused; after the last
					// one the side banner starts.
					if (warpIndex < warpPoints.length) {
						selectedUnit = tiles[warpPoints[warpIndex][1]][warpPoints[warpIndex][0]].lastTargetId;
//			聚焦到该单位所在位置
						this.focusUnit(selectedUnit);
						warpIndex++;
					} else {
						state = MODE_BANNER;
					}
				}
				break;
			case MODE_RECORD_PROMPT:
				this.drawPanelText();
				break;
			case MODE_SOUND_PROMPT:
				textLines = GameText.soundPrompt;
				this.drawPanelText();
				break;
			case MODE_RESUME_MENU:
				this.drawResumeMenu();
				break;
		}
		return false;
	}

	/** Releases the owner's images. */
	public void release() {
		if (this.owner != null) {
			this.owner.releaseImages();
		}
	}

	/**
	 * Handles key events.
	 * This method is similar to onPointerPressed but triggered from physical keys. It maps various key codes (soft commands, arrows, number keys) to game actions.
	 */
	public void handleKey(int keyCode) {
		switch (state) {
			case MODE_START:
			case MODE_CHOOSE_MOVE:
			case MODE_CHOOSE_TARGET:
				if (state == MODE_START) {
					this.clearCommand(keyCode);
				}
				switch (keyCode) {
					// Cancelling move selection drops the reach marks and returns to the cursor.
					// Cancelling attack selection drops the attack marks and reopens the action
					// menu. The unit is not moved back here.
					case GameCanvas.KEY_SOFT_RIGHT:
					case Canvas.KEY_NUM3:
						switch (state) {
							case MODE_CHOOSE_MOVE:
								this.clearTargets(pendingTargets);
								clearSelection();
								focusUnit(selectedUnit);
								state = MODE_START;
								break;
							case MODE_CHOOSE_TARGET:
								this.clearTargets(attackTargets);
								clearSelection();
								state = MODE_ACTION_MENU;
								focusUnit(selectedUnit);
							default:
								break;
						}
						break;
					// In the cursor state -6, the code a top-left tap sends, opens the pause menu.
					case GameCanvas.KEY_SOFT_LEFT:
						switch (state) {
							case MODE_START:
								menuCursor = 0;
								state = MODE_PAUSE_MENU;
								break;
						}
						break;
//					向上移动
					case GameCanvas.KEY_UP:
						this.facing = 0;
						break;
//					向下移动
					case GameCanvas.KEY_DOWN:
						this.facing = 1;
						break;
//					向左移动
					case GameCanvas.KEY_LEFT:
						this.facing = 2;
						break;
//					向右移动
					case GameCanvas.KEY_RIGHT:
						this.facing = 3;
						break;
//					确认选择
					case Canvas.KEY_NUM0:
						switch (state) {
							case MODE_START:
								// This is the index of the unit on the cursor tile, or -1 when the
								// tile is empty.
								selectedUnit = tiles[tileY][tileX].lastTargetId;
								if (this.selectedUnit != -1) {
//			选中己方且尚未行动的单位
									if (units[selectedUnit].team == 0 && units[selectedUnit].status != 5) {
//			添加该单位的移动范围tile
										addMoveTargets(units[selectedUnit]);
										// Tutorial step 2 shows its hint with the move range
										// already marked.
										if (tutorialStep == 2) {
											textLines = GameText.tutorialText[tutorialStep];
											state = MODE_TUTORIAL;
										} else {
											state = MODE_CHOOSE_MOVE;
										}
//			选中敌方单位
									} else if (units[selectedUnit].team == 1) {
										textLines = GameText.cannotControlEnemy;
										value = 0;
										state = MODE_MESSAGE;
									}
								}
								break;
							case MODE_CHOOSE_MOVE:
								// Ignored unless the tile is in pendingTargets.
								this.confirmMove(tileX, tileY, units[selectedUnit]);
								break;
							case MODE_CHOOSE_TARGET:
								this.handleAttackTap();
								break;
						}
						break;
				}
				break;
			// actionMenu.handleKey returns the chosen entry: 0 attack, 1 supply, 2 undo move, 3
			// end the side's turn.
			case MODE_ACTION_MENU:
//			处理当前被选中单位,点击某个动作菜单发生的结果
				switch (this.actionMenu.handleKey(keyCode)) {
					// Attack offsets are taken from the unit's tile after its move.
					case ActionMenu.ACTION_ATTACK:
//						显示攻击范围
						this.addAttackTargets(tiles[units[selectedUnit].gridY][units[selectedUnit].gridX]);
//						教程部分
						if (tutorialStep == 8) {
							textLines = GameText.tutorialText[tutorialStep];
							state = MODE_TUTORIAL;
//						否则设置状态为待攻击确定中
						} else {
							state = MODE_CHOOSE_TARGET;
						}
						break;
//					补给命令
					case ActionMenu.ACTION_REST:
						// Supply adds 10 strength capped at health, so 95 of 100 becomes 100. At
						// full strength the unit simply ends its action and the next unit or side
						// follows.
						if (units[selectedUnit].ammo < units[selectedUnit].health) {
							units[selectedUnit].ammo += 10;
							units[selectedUnit].targetId = 10;
							if (units[selectedUnit].ammo > units[selectedUnit].health) {
								units[selectedUnit].ammo = units[selectedUnit].health;
							}
//							补给提示
							value = 0;
							state = MODE_SUPPLY_LABEL;
							floatingText = "+" + units[selectedUnit].targetId;
							units[selectedUnit].status = 3;
						} else {
							units[selectedUnit].status = 5;
							if (selectNextUnit(side) == true) {
								state = MODE_START;
							} else if (switchTeam()) {
								slideY = (short) this.owner.screenWidth;
								value = 0;
								state = MODE_BANNER;
							} else {
								side = 2;
								state = MODE_BANNER;
								value = 0;
								slideY = (short) this.owner.screenWidth;
							}
						}
						break;
					case ActionMenu.ACTION_BACK:
						this.undoMove();
						break;
					case ActionMenu.ACTION_END_TURN: {
						if (switchTeam()) {
							slideY = (short) this.owner.screenWidth;
							value = 0;
							state = MODE_BANNER;
						} else {
							side = 2;
							state = MODE_BANNER;
							value = 0;
							slideY = (short) this.owner.screenWidth;
						}
					}
					break;
				}

				break;
			case MODE_MESSAGE:
				if (attackTargets.size() != 0) {
					state = MODE_CHOOSE_TARGET;
				} else {
					state = MODE_START;
				}
				break;
			case MODE_PAUSE_MENU:
				switch (keyCode) {
					case GameCanvas.KEY_SOFT_LEFT:
					case Canvas.KEY_NUM0:
						// Pause menu rows: 0 save slots, 1 exit (sound flag stored, record prompt),
						// 2 resume, 3 sound prompt.
						switch (menuCursor) {
							case 0:
//			切换到选项画面
								System.out.println(exitChosen);
								stageIndex--;
								this.owner.slotScreen.state = SlotScreen.MODE_SAVE;
								this.owner.screenManager.start(this.owner.playScreen, this.owner.slotScreen);
								break;
//			显示记录提示
							case 1:
								this.owner.menuScreen.saveSettings("brother");
								textLines = GameText.recordPrompt;
								state = MODE_RECORD_PROMPT;
								exitChosen = true;
								break;
//			关闭菜单
							case 2:
								state = MODE_START;
								break;
							case 3:
								state = MODE_SOUND_PROMPT;
								break;
						}
						break;
					case GameCanvas.KEY_DOWN:
						menuCursor++;
						// The cursor wraps over the pauseMenu entries.
						if (this.menuCursor == GameText.pauseMenu.length) {
							this.menuCursor = 0;
						}
						break;
					case GameCanvas.KEY_UP:
						menuCursor--;
						if (this.menuCursor < 0) {
							this.menuCursor = (short) (GameText.pauseMenu.length - 1);
						}
						break;
					case Canvas.KEY_NUM3:
						state = MODE_START;
						break;
				}
				break;
//			游戏结束 重试or放弃
			case MODE_LOSE:
				switch (keyCode) {
					case GameCanvas.KEY_SOFT_LEFT:
						// On retry stageIndex is stepped back, so advanceStage reloads the same
						// stage file and increments it again.
						stageKept = false;
						stageIndex--;
						this.advanceStage();
						break;
					case GameCanvas.KEY_SOFT_RIGHT:
						this.owner.screenManager.start(this.owner.playScreen, this.owner.menuScreen);
						break;
				}
				break;
//			在面板展开后加快关卡故事的显示速度
			case MODE_TEXT:
				// This is the same paging as a tap in onPointerPressed, so keep the two in step.
				if (slideY != panelHeight) return;
				if (textShown < textLimit) {
					textShown = textLimit;
					break;
				}
				if (textLimit < textChars.length - 1) {
					textStart += textStep;
					textShown = textStart;
					break;
				}
				if (side == 2 && stageIndex == 1) {
					this.owner.storyScreen.state = StoryScreen.STORY_OPENING;
					this.owner.screenManager.start(this.owner.playScreen, this.owner.storyScreen);
					return;
				}
				slideY = (short) this.owner.screenWidth;
				textLines = new String[2];
				textLines[0] = GameText.missionNames[stageIndex - 1];
				textLines[1] = GameText.victoryText;
				state = MODE_MISSION_NAME;
				break;
			case MODE_MISSION_NAME:
				value = 21;
				state = MODE_WARP_VISITS;
				break;
			case MODE_TUTORIAL:
				switch (tutorialStep) {
//			选择是否进行教程
					case 0:
						// From step 0, -7 leaves -1 (tutorial off) and -6 moves to 1; both go on
						// to the story text.
						switch (keyCode) {
//			跳过教程
							case GameCanvas.KEY_SOFT_RIGHT:
								tutorialStep--;
								state = MODE_TEXT;
								break;
//			不跳过教程
							case GameCanvas.KEY_SOFT_LEFT:
								tutorialStep++;
								state = MODE_TEXT;
								break;
						}
						break;
					case 1:
						tutorialStep++;
						state = MODE_START;
						break;
					case 2:
						tutorialStep++;
						textLines = GameText.tutorialText[tutorialStep];
						break;
					case 3:
						tutorialStep++;
						state = MODE_CHOOSE_MOVE;
						break;
					case 4:
						tutorialStep++;
						textLines = GameText.tutorialText[tutorialStep];
						break;
					case 5:
						tutorialStep++;
						textLines = GameText.tutorialText[tutorialStep];
						break;
					case 6:
						tutorialStep++;
						textLines = GameText.tutorialText[tutorialStep];
						break;
					case 7:
						tutorialStep++;
						state = MODE_ACTION_MENU;
						break;
					case 8:
						tutorialStep++;
						textLines = GameText.tutorialText[tutorialStep];
						break;
					case 9:
						tutorialStep++;
						state = MODE_CHOOSE_TARGET;
						break;
					case 10:
						tutorialStep = 11;
						if (selectNextUnit(side) == true) {
							state = MODE_START;
							return;
						}
						if (switchTeam()) {
							slideY = (short) this.owner.screenWidth;
							value = 0;
							state = MODE_BANNER;
						} else {
							side = 2;
							state = MODE_BANNER;
							value = 0;
							slideY = (short) this.owner.screenWidth;
						}
						break;
				}
				break;
			case MODE_RECORD_PROMPT:
				if (keyCode == GameCanvas.KEY_SOFT_LEFT) {
					stageIndex--;
//			切换到选项画面
					this.owner.slotScreen.state = SlotScreen.MODE_SAVE;
					this.owner.screenManager.start(this.owner.playScreen, this.owner.slotScreen);
				} else if (keyCode == GameCanvas.KEY_SOFT_RIGHT) {
					this.owner.screenManager.start(this.owner.playScreen, this.owner.menuScreen);
				}
				break;
			case MODE_SOUND_PROMPT:
				if (keyCode == GameCanvas.KEY_SOFT_LEFT) {
					GameCanvas.soundEnabled = true;
					this.owner.startSound();
					state = MODE_START;
				} else if (keyCode == GameCanvas.KEY_SOFT_RIGHT) {
					GameCanvas.soundEnabled = false;
					this.owner.stopSound();
					state = MODE_START;
				}
				break;
			case MODE_RESUME_MENU:
				switch (keyCode) {
					case GameCanvas.KEY_SOFT_LEFT:
					case Canvas.KEY_NUM0:
						switch (menuCursor) {
							case 0:
								this.owner.menuScreen.saveSettings("brother");
								textLines = GameText.recordPrompt;
								state = MODE_RECORD_PROMPT;
								exitChosen = true;
								break;
							case 1:
								// Resumes the state the owner saved.
								state = this.owner.savedState;
								break;
							case 2:
								state = MODE_SOUND_PROMPT;
								break;
						}
						break;
					case GameCanvas.KEY_DOWN:
						menuCursor++;
						if (this.menuCursor == GameText.resumeMenu.length) {
							this.menuCursor = 0;
						}
						break;
					case GameCanvas.KEY_UP:
						menuCursor--;
						if (this.menuCursor < 0) {
							this.menuCursor = (short) (GameText.resumeMenu.length - 1);
						}
						break;
					case Canvas.KEY_NUM3:
						state = MODE_START;
						break;
				}
				break;
		}
	}

	/**
	 * Resets the cursor direction.
	 */
	public void onKeyReleased(int count) {
		// facing 4 means no pending cursor step, so scrollCamera leaves the cursor still.
		facing = 4;
	}


	/** Renders the pause menu. */
	public void drawPauseMenu() {
		this.owner.graphics.setFont(this.owner.largeFont);
		// The box width comes from the first entry only. Each row is font height + 2 px, with the
		// text 1 px in from the box.
		int musicDialogWidth = this.owner.largeFont.stringWidth(GameText.pauseMenu[0]) + 2;
		int musicDialogHeight = (this.owner.largeFont.getHeight() + 2) * GameText.pauseMenu.length;
		int musicDialogX = (this.owner.screenWidth - musicDialogWidth) / 2;
		int musicDialogY = (this.owner.screenHeight - musicDialogHeight) / 2;
//		主菜单的背景阴影
		this.owner.graphics.setColor(0x2B, 0x44, 0x19);
		// The dark frame is 2 px wider on every side than the lighter box drawn next.
		this.owner.graphics.fillRect(musicDialogX - 12, musicDialogY - 7, musicDialogWidth + 24, musicDialogHeight + 14);
//		菜单的背景颜色
		this.owner.graphics.setColor(0x56, 0x93, 0x29);
		this.owner.graphics.fillRect(musicDialogX - 10, musicDialogY - 5, musicDialogWidth + 20, musicDialogHeight + 10);
		for (int i = 0; i < GameText.pauseMenu.length; i++) {
			this.owner.graphics.setColor(255, 255, 255);
			if (i == menuCursor) {
				this.owner.graphics.setColor(255, 0, 0);
			}
			this.owner.graphics.drawString(
					GameText.pauseMenu[i],
					musicDialogX + 1,
					musicDialogY + 1 + i * (this.owner.largeFont.getHeight() + 2),
					0);
		}
		this.owner.graphics.setFont(this.owner.smallFont);
		this.owner.drawHud(true, 0);
	}

	public void drawResumeMenu() {
		this.owner.graphics.setFont(this.owner.largeFont);
		int musicDialogWidth = this.owner.largeFont.stringWidth(GameText.resumeMenu[0]) + 2;
		int musicDialogHeight = (this.owner.largeFont.getHeight() + 2) * GameText.resumeMenu.length;
		int musicDialogX = (this.owner.screenWidth - musicDialogWidth) / 2;
		int musicDialogY = (this.owner.screenHeight - musicDialogHeight) / 2;
//		主菜单的背景阴影
		this.owner.graphics.setColor(0x2B, 0x44, 0x19);
		this.owner.graphics.fillRect(musicDialogX - 12, musicDialogY - 7, musicDialogWidth + 24, musicDialogHeight + 14);
//		菜单的背景颜色
		this.owner.graphics.setColor(0x56, 0x93, 0x29);
		this.owner.graphics.fillRect(musicDialogX - 10, musicDialogY - 5, musicDialogWidth + 20, musicDialogHeight + 10);
		for (int i = 0; i < GameText.resumeMenu.length; i++) {
			this.owner.graphics.setColor(255, 255, 255);
			if (i == menuCursor) {
				this.owner.graphics.setColor(255, 0, 0);
			}
			this.owner.graphics.drawString(
					GameText.resumeMenu[i],
					musicDialogX + 1,
					musicDialogY + 1 + i * (this.owner.largeFont.getHeight() + 2),
					0);
		}
		this.owner.graphics.setFont(this.owner.smallFont);
		this.owner.drawHud(true, 0);
	}

	/**
	 * Grows the story panel downwards step by step.
	 *
	 * @return true when fully open.
	 */
	public boolean slidePanel() {
		// The panel is 95x95 and centred. From slideY 0 its height grows 10 px per call (0, 10 …
		// 90), and on the tenth call 100 clamps to 95 and true is returned.
		int pickX = (this.owner.screenWidth - panelWidth) / 2;
		int pickY = (this.owner.screenHeight - panelHeight) / 2;
		this.owner.graphics.setColor(0x2B, 0x44, 0x19);
		this.owner.graphics.fillRect(pickX, pickY, panelWidth + 4, slideY + 4);
		this.owner.graphics.setColor(0x56, 0x93, 0x29);
		this.owner.graphics.fillRect(pickX + 2, pickY + 2, panelWidth, slideY - 4 + 4);
		slideY += 10;
		if (slideY >= panelHeight) {
			slideY = panelHeight;
			return true;
		}
		return false;
	}

	/**
	 * Draws the current page of story text character by character inside the panel, wrapping lines at the panel edge.
	 */
	public void drawTypewriterText() {
		int textHeight = this.owner.smallFont.getHeight() + 2;
		// The first character's width is used for every cell. With width 12 and line height 14
		// that gives 95/12 = 7 per row and 95/14 = 6 rows, so 42 characters per page.
		int textWidth = this.owner.smallFont.charWidth(textChars[0]);
		int pickX = (this.owner.screenWidth - panelWidth) / 2 + 2;
		int pickY = (this.owner.screenHeight - panelHeight) / 2 + 2;
		textStep = (short) (panelWidth / textWidth * (panelHeight / textHeight));
		textLimit = (short) (textStart + textStep);
		if (textLimit > textChars.length - 1) {
			textLimit = (short) (textChars.length - 1);
		}
		this.owner.graphics.setColor(255, 255, 255);
		// Characters are drawn from textStart up to textShown, so the page grows as textShown
		// rises each frame.
		for (int j = textStart; j < textShown; j++) {
//			在positionX,positionY绘制文本
			this.owner.graphics.drawChars(textChars, j, 1, pickX + 3, pickY + 3, 0);
//			换行操作
			pickX += textWidth;
			if (pickX + textWidth > this.owner.screenWidth - (this.owner.screenWidth - panelWidth) / 2 - 2) {
				pickX = (this.owner.screenWidth - panelWidth) / 2 + 2;
				pickY += textHeight;
				if (pickY + textHeight > this.owner.screenHeight - (this.owner.screenHeight - panelHeight) / 2 - 2) {
//			超出了文本区域直接结束
					return;
				}
			}
		}
	}

	/**
	 * Draws all map tiles that are within the current viewport. Each tile is drawn from the tilesImage sprite sheet based on its 'kind'. Tiles with a reach value are highlighted.
	 */
	public void drawTiles() {
		// Columns from colStart up to but excluding colEnd are drawn. With camera 440 and 8 view
		// cols, viewRight is 712, so columns 12 to 19 are drawn.
		int colStart = (cameraX / TILE_SIZE);
		int colEnd = (viewRight / TILE_SIZE);
		int rowStart = (cameraY / TILE_SIZE);
		int rowEnd = (viewBottom / TILE_SIZE);
		// This is negative when the camera is mid-tile, so the first column starts partly off
		// screen.
		int firstColX = colStart * TILE_SIZE - cameraX;
		int tileRowY = rowStart * TILE_SIZE - cameraY;
		for (int row = rowStart; row < rowEnd; row++) {
			int tileColX = firstColX;
			for (int col = colStart; col < colEnd; col++) {
				// Draw the actual tile image row based on tile kind.
				this.owner.drawImageClipped(tileColX, tileRowY, TILE_SIZE, TILE_SIZE, tiles[row][col].kind * TILE_SIZE, 0, tilesImage);
				// If the tile has a target entry, draw a highlight overlay.
				if (tiles[row][col].targetId > -1) {
//					如果方块属于可选项
					this.owner.graphics.setColor(200, 200, 200);
					this.owner.drawImageClipped(tileColX, tileRowY, TILE_SIZE, TILE_SIZE, 0, 0, highlightImage);
					this.owner.graphics.drawRoundRect(tileColX + 1, tileRowY + 1, TILE_SIZE - 2, TILE_SIZE - 2, 8, 8);
				}
				tileColX += TILE_SIZE;
			}
			tileRowY += TILE_SIZE;
		}
	}

	/**
	 * Draws all units except dead ones on screen. For each unit it:
	 *  - Draws the unit's sprite frame (based on unit type, facing and animation frame).
	 *  - Draws the health bar background and the current health bar.
	 *  - Draws an extra overlay depending on the unit's state.
	 * Units that were just hit blink.
	 */
	public void drawUnits() {
		// Unit.status values: 1 attacking, 2 hit, 3 supplying, 4 destroyed, 5 acted, 0 otherwise.
		int pickX;
		int pickY;
		for (int i = 0; i < units.length; i++) {
			pickX = units[i].pixelX - cameraX;
			pickY = units[i].pixelY - cameraY;
//			屏幕内已阵亡的单位不绘制
			if (pickX <= -TILE_SIZE ||
					pickX >= this.owner.screenWidth ||
					pickY <= -TILE_SIZE ||
					pickY >= this.owner.screenHeight ||
					units[i].status != 4) {
//			受击的单位闪烁
				if (!(units[i].status == 2 && value % 2 == 0)) {
					// Each unit type has four sprite columns. layer picks the facing (0 left, 2
					// right) and value%8/4 alternates the frame every 4 frames. For type 3, layer
					// 2 and value 5 the source x is (12+2+1)*34 = 510.
					this.owner.drawImageClipped(
							pickX,
							pickY,
							TILE_SIZE,
							TILE_SIZE,
							(units[i].unitType * 4 + units[i].layer + value % 8 / 4) * TILE_SIZE,
							0, unitsImage);
//			  血量条渲染
					this.owner.drawImageClipped(
							pickX,
							pickY + 1,
							healthBars[i],
							3,
							136, 0,
							barImage);
					// The full bar is drawn healthBars[i] wide first, then the current bar of
					// strength/armor pixels over it.
					this.owner.drawImageClipped(
							pickX,
							pickY + 1,
							units[i].ammo / units[i].armor,
							3,
							136,
							3,
							barImage);
					// Cases 2 and 3 record where the floating text starts.
					switch (units[i].status) {
						case 1:
							this.owner.drawImageClipped(pickX, pickY + 3, TILE_SIZE, TILE_SIZE, units[i].layer * TILE_SIZE + value % 2 * TILE_SIZE, 0, barImage);
							break;
						case 2:
						case 3:
							selX = (short) pickX;
							selY = (short) pickY;
							break;
//			已行动完毕的单位加标记
						case 5:
							this.owner.drawImageClipped(
									pickX,
									pickY + 6,
									20 + units[i].team * 6,
									TILE_SIZE,
									170 + units[i].team * 15 + 1,
									0, barImage);
							break;
					}
				}
			}
		}
	}

	/**
	 * Draws a small text label at given position with darker shadow for visibility.
	 */
	public void drawLabel(int pickX, int pickY, int kind, String name) {
		this.owner.graphics.setColor(0);
		this.owner.graphics.drawString(name, pickX + 1, pickY + 1, 0);
		// kind 0 gives white (255,255,255) and kind 1 gives red (255,0,0).
		this.owner.graphics.setColor(255, 255 - 255 * kind, 255 - 255 * kind);
		this.owner.graphics.drawString(name, pickX, pickY, 0);
	}

	/**
	 * Draws the flashing cursor. In the cursor state it also shows the name of the unit under the cursor.
	 */
	public void drawCursor() {
		tileX = (short) (playerX / TILE_SIZE);
		tileY = (short) (playerY / TILE_SIZE);
		// The cursor frame toggles every 3 frames.
		this.owner.drawImageClipped(playerX - cameraX, playerY - cameraY, TILE_SIZE, TILE_SIZE, value / 3 % 2 * TILE_SIZE, 0, cursorImage);
		if (this.state == MODE_START) {
			this.drawTargetLabel();
		}
	}

	/**
	 * Draws only the background of the message panel sized to the current text lines.
	 */
	public void drawPanel() {
		int hullWidth = this.owner.smallFont.stringWidth(textLines[0]);
		int hullHeight = (this.owner.smallFont.getHeight() + 2) * textLines.length;
		int pickX = (this.owner.screenWidth - hullWidth) / 2;
		int pickY = (this.owner.screenHeight - hullHeight) / 2;
		this.owner.graphics.setColor(0x2B, 0x44, 0x19);
		this.owner.graphics.fillRect(pickX - 4, pickY - 4, hullWidth + 8, hullHeight + 8);
		this.owner.graphics.setColor(0x56, 0x93, 0x29);
		this.owner.graphics.fillRect(pickX - 2, pickY - 2, hullWidth + 4, hullHeight + 4);
		this.owner.graphics.setColor(255, 255, 255);
	}

	/**
	 * Draws text lines centered horizontally on screen, within a panel. In the info message state the panel closes by itself after a while.
	 */
	public void drawPanelText() {
		// The box is sized to the first line; every line is centred on the screen by its own
		// width.
		int hullWidth = this.owner.smallFont.stringWidth(textLines[0]);
		int hullHeight = (this.owner.smallFont.getHeight() + 2) * textLines.length;
		int pickX = (this.owner.screenWidth - hullWidth) / 2;
		int pickY = (this.owner.screenHeight - hullHeight) / 2;
		this.owner.graphics.setColor(0x2B, 0x44, 0x19);
		this.owner.graphics.fillRect(pickX - 4, pickY - 4, hullWidth + 8, hullHeight + 8);
		this.owner.graphics.setColor(0x56, 0x93, 0x29);
		this.owner.graphics.fillRect(pickX - 2, pickY - 2, hullWidth + 4, hullHeight + 4);
		this.owner.graphics.setColor(255, 255, 255);
		int fieldWidth;
		for (int i = 0; i < textLines.length; i++) {
			fieldWidth = (this.owner.screenWidth - this.owner.smallFont.stringWidth(textLines[i])) / 2;
			this.owner.graphics.drawString(textLines[i], fieldWidth, pickY, 0);
			pickY += this.owner.smallFont.getHeight() + 2;
		}
		// 提示信息显示一段时间后自动关闭
		if (this.state == MODE_MESSAGE && value > 20) {
			value = 0;
			if (this.attackTargets.size() != 0) {
				state = MODE_CHOOSE_TARGET;
			} else {
				state = MODE_START;
			}
		}
	}

	/**
	 * Draws a small label beside the cursor that shows the name of any unit at the tile under the cursor. The label is drawn on a colored tiny rectangle for readability.
	 */
	public void drawTargetLabel() {
		// tileX and tileY were set by drawCursor in the same frame.
		short targetId = tiles[tileY][tileX].lastTargetId;
		int pickX;
		int pickY;
		pickX = this.playerX - this.cameraX + TILE_SIZE;
		pickY = this.playerY - this.cameraY;
		int textHeight = this.owner.smallFont.getHeight() + 2;
		// The label is a fixed 37 px wide and moves to the left of the cursor tile when it would
		// cross the right edge.
		int textWidth = 37;
		if (targetId != -1) {
			if (pickX + textWidth > this.owner.screenWidth) {
				pickX = pickX - textWidth - TILE_SIZE;
			}
			if (pickY + textHeight > this.owner.screenHeight) {
				pickY = this.owner.screenHeight - textHeight;
			}
//			名称较长时加宽底框
			if (Unit.unitNames[units[targetId].unitType].length() > 2) {
				this.owner.graphics.setColor(0x2f, 0x42, 0x56);
				this.owner.graphics.fillRect(pickX - 4, pickY, 1 + textWidth + 12, 1 + textHeight);
				this.owner.graphics.setColor(0xd6, 0xdb, 0xe0);
				this.owner.graphics.fillRect(pickX - 4, pickY, textWidth + 12, textHeight);
			} else {
				this.owner.graphics.setColor(0x2f, 0x42, 0x56);
				this.owner.graphics.fillRect(pickX, pickY, 1 + textWidth, 1 + textHeight);
				this.owner.graphics.setColor(0xd6, 0xdb, 0xe0);
				this.owner.graphics.fillRect(pickX, pickY, textWidth, textHeight);
			}
			if (units[targetId].team == 0) {
//			己方用红色
				this.owner.graphics.setColor(250, 73, 73);
			} else {
//			敌方用蓝色
				this.owner.graphics.setColor(73, 118, 250);
			}
			this.owner.graphics.drawString(Unit.unitNames[units[targetId].unitType],
					pickX + 1 + (textWidth - this.owner.smallFont.stringWidth(Unit.unitNames[units[targetId].unitType])) / 2,
					pickY + 1, 0);
		}
	}

	/**
	 * Updates and draws the banner announcing the current side or the stage result.
	 * The banner slides in, waits, then slides out; afterwards the game moves on to the next state.
	 */
	public void updateBanner() {
		// slideY is the banner's x position. It starts at screenWidth and moves 20 px left per
		// frame. It holds at the centred x while value counts up to 20, then slides off, and the
		// next state begins once it is fully past the left edge.
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int hullWidth = panelImage.imageWidth;
		int hullHeight = panelImage.imageHeight;
		int pickX = (this.owner.screenWidth - hullWidth) / 2;
		int pickY = (this.owner.screenHeight - hullHeight) / 2;
		this.owner.drawImageClipped(slideY, pickY, hullWidth, hullHeight, 0, 0, panelImage);
		this.owner.graphics.setFont(font);
		// colors and combatMessages are indexed by side 0–3.
		this.owner.graphics.setColor(GameText.colors[side]);
		this.owner.graphics.drawString(GameText.combatMessages[side],
				slideY + (panelImage.image.getWidth() >> 1),
				pickY + 9,
				Graphics.TOP | Graphics.HCENTER);
		this.owner.graphics.setFont(this.owner.smallFont);
		slideY -= 20;
		if (value < 20) {
			if (slideY <= pickX) {
				slideY = (short) pickX;
				value++;
			}
		} else if (slideY < 0 - hullWidth) {
			if (side == 2) {
				// A victory in stage 1 plays the last storyTexts entry. Stage 6 returns to
				// storyScreen with state 1. Any other stage switches to the play screen again with
				// stageKept false.
				if (stageIndex == 1) {
					textShown = 0;
					textStart = 0;
					textChars = GameText.storyTexts[GameText.storyTexts.length - 1].toCharArray();
					state = MODE_TEXT;
					return;
				} else if (stageIndex == 6) {
					this.owner.storyScreen.state = StoryScreen.STORY_ENDING;
					this.owner.screenManager.start(this.owner.playScreen, this.owner.storyScreen);
					return;
				} else {
// 				切换下一关
					stageKept = false;
					this.owner.screenManager.start(this.owner.playScreen, this.owner.playScreen);
				}
			} else if (side == 3) {
				textLines = GameText.restartPrompt;
				state = MODE_LOSE;
			} else {
				if (tutorialStep == 1) {
					state = MODE_TUTORIAL;
					textLines = GameText.tutorialText[tutorialStep];
					slideY = 0;
					value = 0;
					return;
				}
				// side 0 leads to state 0 (cursor) and side 1 to state 9 (MODE_BATTLE).
				state = (byte) (MODE_START + side * MODE_BATTLE);
				slideY = 0;
				value = 0;
			}
		}
	}

	/**
	 * Advances to the next stage.
	 * If terrain data isn't kept, it loads new stage data. Resets game state and initializes stage-specific variables.
	 */
	public void advanceStage() {
		if (!stageKept) {
			// The stage is loaded with the old index and then incremented. The first call reads
			// /0.stage and leaves stageIndex at 1.
			this.loadStage(stageIndex);
		}
		state = MODE_START;
		stageIndex++;
		facing = 4;
		value = 0;
		slideY = 0;
		side = 0;
		textShown = 0;
		textStart = 0;
		textLimit = 0;
		warpIndex = 0;
		attackKind = -1;
		// Stage 1 opens with the tutorial question. Later stages go to the story text and drop the
		// tutorial pages.
		if (stageIndex == 1 && !stageKept) {
			tutorialStep = 0;
			textLines = GameText.tutorialText[tutorialStep];
			state = MODE_TUTORIAL;
		} else if (!stageKept) {
			state = MODE_TEXT;
			GameText.tutorialText = null;
		}
	}

	/**
	 * Selects the next unit that belongs to the given side (0 = player, 1 = enemy) and has neither acted nor been destroyed.
	 *
	 * @return true if such a unit was found.
	 */
	public boolean selectNextUnit(int side) {
		for (int i = 0; i < units.length; i++) {
			// team is 0 for the player and 1 for the enemy. Acted (5) and destroyed
			// (4) units are skipped, and the lowest index wins.
			if (units[i].team == side && units[i].status != 5 && units[i].status != 4) {
				selectedUnit = i;
				this.focusUnit(selectedUnit);
				return true;
			}
		}
		return false;
	}

	/**
	 * Switches the current side and resets all living units to selectable. After switching, it selects the first available unit of the new side.
	 */
	public boolean switchTeam() {
		// side flips between 0 and 1 and every living unit is readied. A false result means the
		// new side has no unit left, which callers treat as the end of the stage.
		side = (byte) ((side + 1) % 2);
		for (int i = 0; i < units.length; i++) {
			if (units[i].status != 4) {
				units[i].status = 0;
			}
		}
		return selectNextUnit(side);
	}

	/**
	 * Core logic executed during the enemy turn.
	 * It performs the following steps for the next enemy unit:
	 * 1. Add all reachable tiles to pendingTargets.
	 * 2. Find the best attack target among those tiles.
	 * 3. If an attack target is found, move to that tile; the attack follows when the move ends.
	 * 4. If no attack target, replenish ammo if low, else finish the unit.
	 * When no enemy unit is left to act, the turn passes on.
	 */
	public void resolveTurn() {
		UnitData target;
//		所有己方单位被消灭则失败
		if (isTeamFinished()) {
			// side is 1 here, so this branch means no player unit is left.
			side = 3;
			state = MODE_BANNER;
			value = 0;
			slideY = (short) this.owner.screenWidth;
		} else if (selectNextUnit(side)) {
			this.addMoveTargets(units[selectedUnit]);
			target = findAttackTarget(pendingTargets);
			if (target != null) {
				// target.speed and target.ammo are the destination column and row. moveUnit starts
				// the attack on pickedUnit when the unit arrives.
				confirmMove(target.speed, target.ammo, units[selectedUnit]);
				pendingTargets.removeAllElements();
			} else if (units[selectedUnit].ammo < units[selectedUnit].health) {
				// With no target in reach, the unit recovers 10 strength capped at health, shown
				// as floating text.
				units[selectedUnit].targetId = 10;
				units[selectedUnit].ammo += units[selectedUnit].targetId;
				if (units[selectedUnit].ammo > units[selectedUnit].health) {
					units[selectedUnit].ammo = units[selectedUnit].health;
				}
				units[selectedUnit].status = 3;
				value = 0;
				floatingText = "+" + units[selectedUnit].targetId;
				state = MODE_SUPPLY_LABEL;
				clearTargets(pendingTargets);
				pendingTargets.removeAllElements();
			} else {
				units[selectedUnit].status = 5;
				clearTargets(pendingTargets);
				pendingTargets.removeAllElements();
			}
		} else if (switchTeam()) {
			// switchTeam fails when no player unit can act.
			state = MODE_BANNER;
			value = 0;
			slideY = (short) this.owner.screenWidth;
		} else {
			side = 3;
			state = MODE_BANNER;
			value = 0;
			slideY = (short) this.owner.screenWidth;
		}
	}

	/**
	 * Searches for the best enemy to attack from the set of possible move positions.
	 * It checks all tiles in positions, and for each, checks the attack range (using the unit's attack offsets) for any player unit.
	 * It selects the player unit with the lowest ammo.
	 *
	 * @param positions Vector of tiles the unit can move to.
	 * @return The tile where the unit should move to perform the best attack, or null if none.
	 * Note: pickedUnit is updated to the id of the best attack target.
	 */
	public UnitData findAttackTarget(Vector positions) {
		// Best target id so far (defaults to none).
		pickedUnit = -1;
		UnitData bestPos = null;
		UnitData currentPos;
		int tx;
		int ty;
		for (int i = 0; i < positions.size(); i++) {
			currentPos = (UnitData) positions.elementAt(i);
			for (int j = 0; j < units[selectedUnit].frames.length; j++) {
				tx = currentPos.speed + units[selectedUnit].frames[j];
				// frames and frameDelays pair up as the column and row offsets of the unit's
				// attack range. The unit's own tile is among the positions, so it may attack
				// without moving.
				if (tx >= tiles[0].length || tx <= -1) {
					continue;
				}
				ty = currentPos.ammo + units[selectedUnit].frameDelays[j];
				if (ty >= tiles.length || ty <= -1) {
					continue;
				}
				if (tiles[ty][tx].lastTargetId != -1 && units[tiles[ty][tx].lastTargetId].team == 0) {
					// The comparison is strict, so ties keep the first target found in
					// pendingTargets order. The lowest strength wins.
					if (pickedUnit == -1) {
						pickedUnit = tiles[ty][tx].lastTargetId;
						bestPos = currentPos;
					} else if (units[pickedUnit].ammo > units[tiles[ty][tx].lastTargetId].ammo) {
						pickedUnit = tiles[ty][tx].lastTargetId;
						bestPos = currentPos;
					}
				}
			}
		}
		if (pickedUnit != -1) {
			return bestPos;
		}
		return null;
	}

	/**
	 * Moves the cursor to the given unit and scrolls the camera so the unit sits three tiles from the top-left corner.
	 * Also handles map borders by clamping with spare margins.
	 */
	public void focusUnit(int id) {
		playerX = units[id].pixelX;
		playerY = units[id].pixelY;
		// 102 px is 3 tiles, so an unclamped unit sits three tiles from the top-left. The far
		// clamp puts the map edge on the screen edge: 20 cols (680 px), 8 view cols and spare 32
		// give cameraX 440, and 440 + 240 = 680.
		cameraX = (short) (playerX - 102);
		cameraY = (short) (playerY - 102);
		if (cameraX < 0) {
			cameraX = 0;
		} else if (cameraX > worldWidth - TILE_SIZE * viewCols) {
			cameraX = (short) (worldWidth - TILE_SIZE * viewCols + spareWidth);
		}
		if (cameraY < 0) {
			cameraY = 0;
		} else if (cameraY > worldHeight - TILE_SIZE * viewRows) {
			cameraY = (short) (worldHeight - TILE_SIZE * viewRows + spareHeight);
		}
		viewRight = (short) (cameraX + (viewCols * TILE_SIZE));
		viewBottom = (short) (cameraY + (viewRows * TILE_SIZE));
	}

	/** Clears all cached selection data (move path, target lists). */
	public void clearSelection() {
		movePath.removeAllElements();
		pendingTargets.removeAllElements();
		attackTargets.removeAllElements();
	}

	/**
	 * Clears the targetId of every UnitData in the given Vector.
	 * Used to remove old target markers (e.g., when moving or cancelling).
	 */
	public void clearTargets(Vector targets) {
		for (int i = 0; i < targets.size(); i++) {
			((UnitData) targets.elementAt(i)).targetId = -1;
		}
	}

	/**
	 * Called when the player confirms a tile in attack mode.
	 * If the tile is part of attackTargets and holds an enemy unit, the attack sequence starts: the attacker is marked as attacking,
	 * the damage is stored on the target and the attack animation state begins. Tapping an own unit shows a message instead.
	 */
	public void handleAttackTap() {
		int i;
		UnitData p;
		short enemyId;
		boolean validAttack = false;
		// Only tiles marked by addAttackTargets count, and an empty marked tile does nothing.
		for (i = 0; i < attackTargets.size(); i++) {
			p = (UnitData) attackTargets.elementAt(i);
//			在攻击范围内
			if (tileX == p.speed && tileY == p.ammo) {
//			有效的攻击
				validAttack = true;
				break;
			}
		}
//		当点击的格子在攻击范围内时,进入战斗环节
		if (validAttack) {
			enemyId = tiles[tileY][tileX].lastTargetId;
			if (enemyId > -1) {
//				不会攻击自己的单位
				if (units[enemyId].team == 0) {
					textLines = GameText.cannotAttackOwn;
					value = 0;
					state = MODE_MESSAGE;
				} else {
					this.owner.playLevelSound(1);
					// Damage is the attacker's cooldown, kept on the defender's targetId until
					// MODE_ATTACK_ANIMATION applies it.
					pickedUnit = enemyId;
//					目标受到的伤害
					units[pickedUnit].targetId = (byte) units[selectedUnit].cooldown;
					units[selectedUnit].status = 1;
					// The attacker faces left (layer 0) or right (layer 2); a target in the same
					// column keeps the current facing.
					if (units[pickedUnit].gridX < units[selectedUnit].gridX) {
//						朝向目标
						units[selectedUnit].layer = 0;
					} else if (units[pickedUnit].gridX > units[selectedUnit].gridX) {
						units[selectedUnit].layer = 2;
					}
					clearTargets(attackTargets);
					clearSelection();
//					播放攻击动画
					state = MODE_ATTACK_ANIMATION;
					value = 0;
					focusUnit(selectedUnit);
				}
			}
		}
	}

	/**
	 * Calculates and fills the attackTargets list around tile u.
	 * It checks all tiles at the selected unit's attack offsets relative to u.
	 * If the tile is within map bounds, it is added to attackTargets.
	 */
	public void addAttackTargets(UnitData u) {
		int tx;
		int ty;
		for (int i = 0; i < units[selectedUnit].frames.length; i++) {
//			攻击偏移量加上当前格子坐标
			tx = u.speed + units[selectedUnit].frames[i];
//			横向必须在合法的范围内
			if (tx >= tiles[0].length || tx <= -1) {
				continue;
			}
			ty = u.ammo + units[selectedUnit].frameDelays[i];
			if (ty >= tiles.length || ty <= -1) {
				continue;
			}
			// Every tile in bounds is marked 0, own units' too: handleAttackTap answers a tap on an
			// own unit with cannotAttackOwn.
			tiles[ty][tx].targetId = 0;
			this.attackTargets.addElement(tiles[ty][tx]);
		}
	}

	/**
	 * Restores the selected unit to its position before its last move.
	 * Used when the player cancels the move from the action menu.
	 */
	public void undoMove() {
		// Occupancy is cleared at the current tile before restoring the position, then the old
		// tile is occupied again.
		tiles[units[selectedUnit].gridY][units[selectedUnit].gridX].lastTargetId = -1;
		units[selectedUnit].pixelX = undoPosition[0];
		units[selectedUnit].pixelY = undoPosition[1];
		units[selectedUnit].gridX = undoPosition[2];
		units[selectedUnit].gridY = undoPosition[3];
		tiles[units[selectedUnit].gridY][units[selectedUnit].gridX].lastTargetId = (byte) selectedUnit;
		state = MODE_START;
		this.focusUnit(selectedUnit);
	}

	/**
	 * Moves a unit along the pre-computed path, one step at a time.
	 * The pathStep index goes from the last element (start) down to 0 (destination).
	 * The unit moves halfTile pixels per call toward the next tile and turns to face its direction.
	 * When pathStep drops below 0, the path is cleared: a player unit opens the action menu, an enemy unit starts its attack on pickedUnit.
	 */
	public void moveUnit(Unit u, Vector path) {
		UnitData next;
		// pathStep below 0 means movePath[0], the destination, has been reached.
		if (pathStep < 0) {
			clearSelection();
			if (u.team == 0) {
//			教程部分
				if (tutorialStep == 4) {
					// Tutorial step 4 hints only when an opposing unit is within attack offsets of
					// the new tile. Otherwise the action menu opens as usual.
					for (int i = 0; i < units[selectedUnit].frames.length; i++) {
						int x = units[selectedUnit].gridX + units[selectedUnit].frames[i];
//			横向必须在合法的范围内
						if (x >= tiles[0].length || x <= -1) {
							continue;
						}
						int y = units[selectedUnit].gridY + units[selectedUnit].frameDelays[i];
						if (y >= tiles.length || y <= -1) {
							continue;
						}
						if (tiles[y][x].lastTargetId != -1 && units[tiles[y][x].lastTargetId].team != units[selectedUnit].team) {
							state = MODE_TUTORIAL;
							textLines = GameText.tutorialText[tutorialStep];
//			范围内有目标 提示找目标攻击
							return;
						}
					}
					state = MODE_ACTION_MENU;
				} else {
					state = MODE_ACTION_MENU;
				}
			} else {
//			敌方单位到达后发起攻击
				this.owner.playLevelSound(0);
				units[pickedUnit].targetId = (byte) units[selectedUnit].cooldown;
				units[selectedUnit].status = 1;
				clearTargets(attackTargets);
				clearSelection();
				if (units[pickedUnit].gridX < units[selectedUnit].gridX) {
					units[selectedUnit].layer = 0;
				} else if (units[pickedUnit].gridX > units[selectedUnit].gridX) {
					units[selectedUnit].layer = 2;
				}
				state = MODE_ATTACK_ANIMATION;
				value = 0;
				focusUnit(selectedUnit);
			}
		} else {
			next = (UnitData) path.elementAt(pathStep);
			// The unit moves 17 px per frame, so each tile takes two frames. Positions stay
			// multiples of 17, so the exact landing test below always fires.
			if (u.pixelX < next.speed * TILE_SIZE) {
				u.pixelX += halfTile;
				u.layer = 2;
			} else if (u.pixelX > next.speed * TILE_SIZE) {
				u.pixelX -= halfTile;
				u.layer = 0;
			}
			if (u.pixelY < next.ammo * TILE_SIZE) {
				u.pixelY += halfTile;
			} else if (u.pixelY > next.ammo * TILE_SIZE) {
				u.pixelY -= halfTile;
			}
			// Occupancy moves to the new tile only when the unit lands on it exactly.
			if (u.pixelX == next.speed * TILE_SIZE && u.pixelY == next.ammo * TILE_SIZE) {
				tiles[u.gridY][u.gridX].lastTargetId = -1;
				u.gridX = next.speed;
				u.gridY = next.ammo;
				tiles[u.gridY][u.gridX].lastTargetId = (byte) selectedUnit;
				pathStep--;
			}
		}
	}

	/**
	 * Calculates all tiles that a unit can move to (move range).
	 * It starts from the unit's current tile, and expands outward using Dijkstra-like reach algorithm.
	 * The resulting set is stored in pendingTargets.
	 */
	public void addMoveTargets(Unit u) {
		// The start tile holds the full range and spreadReach lowers it by each tile's stage cost.
		// With range 3, neighbours costing 1 get 2, and a cost-2 tile next to them gets 0.
		tiles[u.gridY][u.gridX].targetId = u.range;
		this.pendingTargets.addElement(tiles[u.gridY][u.gridX]);
		this.spreadReach(pendingTargets);
	}

	/**
	 * Called when a move is confirmed for a destination tile.
	 * If the tile is in pendingTargets (within move range), it plans the path: 1. Call addPathStep to compute the intermediate steps. 2. Store the undo position for later undo. 3. Clear the reach markers.
	 * 4. Set the state that moves the unit along the path step by step.
	 */
	public void confirmMove(int tx, int ty, Unit u) {
		boolean validMove = false;
		for (int i = 0; i < this.pendingTargets.size(); i++) {
			UnitData p = (UnitData) pendingTargets.elementAt(i);
			if (tx == p.speed && ty == p.ammo) {
				validMove = true;
				break;
			}
		}
		if (validMove) {
			// The path is built before the marks are cleared, because addPathStep follows the
			// remaining reach values.
			this.addPathStep(tx, ty, u);
			// This is the position before the move, restored by undoMove.
			undoPosition[0] = u.pixelX;
			undoPosition[1] = u.pixelY;
			undoPosition[2] = u.gridX;
			undoPosition[3] = u.gridY;
			clearTargets(pendingTargets);
			state = MODE_WALKING;
		}
		pathStep = movePath.size() - 1;
	}

	/**
	 * Recursively builds the moving path from the destination tile back to the unit's tile. It always steps to a neighbor with a higher targetId. The path is stored in movePath.
	 */
	public void addPathStep(int tx, int ty, Unit u) {
		UnitData p = tiles[ty][tx];
		if (tx == u.gridX && ty == u.gridY) {
			this.movePath.addElement(tiles[ty][tx]);
			return;
		}
		// A neighbour with more remaining reach is one step nearer the unit's tile, so walking
		// uphill ends at the unit. movePath ends up destination first and start last.
		this.movePath.addElement(p);
//		在四个方向中选取剩余行动力更大的相邻格子
		if (tx > 0 && tiles[ty][tx - 1].targetId > p.targetId) {
			p = tiles[ty][tx - 1];
		}
		if (tx < tiles[ty].length - 1 && tiles[ty][tx + 1].targetId > p.targetId) {
			p = tiles[ty][tx + 1];
		}
		if (ty > 0 && tiles[ty - 1][tx].targetId > tiles[ty][tx].targetId) {
			p = tiles[ty - 1][tx];
		}
		if (ty < tiles.length - 1 && tiles[ty + 1][tx].targetId > p.targetId) {
			p = tiles[ty + 1][tx];
		}
		addPathStep(p.speed, p.ammo, u);
	}

	/**
	 * Flood-fill algorithm to determine all tiles a unit can reach with its move range. For each tile with remaining reach, it checks its four unvisited neighbors: - The reach left = current tile's reach - neighbor's stage cost. - If it is not negative and the tile is free, the neighbor is added to pendingTargets. - If no new tiles were found, stop recursion.
	 */
	public void spreadReach(Vector current) {
		int size = current.size();
		for (int i = 0; i < size; i++) {
			UnitData p = (UnitData) current.elementAt(i);
			// A targetId of 0 means no reach is left, so the tile is not expanded.
			if (p.targetId != 0) {
//			上方
				if (p.ammo - 1 >= 0 && tiles[p.ammo - 1][p.speed].targetId == -1) {
					// This is the reach left after entering the neighbour, e.g. 2 minus cost 1 is
					// 1. A negative result or an occupied tile resets the mark to -1, so the tile
					// can still be reached later from another side.
					tiles[p.ammo - 1][p.speed].targetId = (short) (p.targetId - tiles[p.ammo - 1][p.speed].stage);
					if (tiles[p.ammo - 1][p.speed].targetId > -1 && tiles[p.ammo - 1][p.speed].lastTargetId == -1) {
						this.pendingTargets.addElement(tiles[p.ammo - 1][p.speed]);
					} else {
						tiles[p.ammo - 1][p.speed].targetId = -1;
					}
				}
//			下方
				if (p.ammo + 1 < tiles.length && tiles[p.ammo + 1][p.speed].targetId == -1) {
					tiles[p.ammo + 1][p.speed].targetId = (short) (p.targetId - tiles[p.ammo + 1][p.speed].stage);
					if (tiles[p.ammo + 1][p.speed].targetId > -1 && tiles[p.ammo + 1][p.speed].lastTargetId == -1) {
						this.pendingTargets.addElement(tiles[p.ammo + 1][p.speed]);
					} else {
						tiles[p.ammo + 1][p.speed].targetId = -1;
					}
				}
//			左方
				if (p.speed - 1 >= 0 && tiles[p.ammo][p.speed - 1].targetId == -1) {
					tiles[p.ammo][p.speed - 1].targetId = (short) (p.targetId - tiles[p.ammo][p.speed - 1].stage);
					if (tiles[p.ammo][p.speed - 1].targetId > -1 && tiles[p.ammo][p.speed - 1].lastTargetId == -1) {
						this.pendingTargets.addElement(tiles[p.ammo][p.speed - 1]);
					} else {
						tiles[p.ammo][p.speed - 1].targetId = -1;
					}
				}
//			右方
				if (p.speed + 1 < tiles[p.ammo].length && tiles[p.ammo][p.speed + 1].targetId == -1) {
					tiles[p.ammo][p.speed + 1].targetId = (short) (p.targetId - tiles[p.ammo][p.speed + 1].stage);
					if (tiles[p.ammo][p.speed + 1].targetId > -1 && tiles[p.ammo][p.speed + 1].lastTargetId == -1) {
						this.pendingTargets.addElement(tiles[p.ammo][p.speed + 1]);
					} else {
						tiles[p.ammo][p.speed + 1].targetId = -1;
					}
				}
			}
		}
		// Recursion continues while the last pass added tiles. Earlier entries are scanned again,
		// but their neighbours already carry marks, so no tile is added twice.
		if (size != pendingTargets.size()) {
			spreadReach(this.pendingTargets);
		}
	}

	/**
	 * Scrolls the camera by one tile toward the cursor when it nears the screen edges.
	 * Ensures the camera doesn't go beyond the map borders.
	 */
	public void centerCameraOnUnit() {
//		竖直方向上下的处理
		if (playerY - cameraY < (this.owner.screenHeight / 2) - TILE_SIZE) {
			cameraY -= TILE_SIZE;
			if (cameraY < 0) {
				cameraY = 0;
			}
			this.viewBottom = (short) (cameraY + (viewRows * TILE_SIZE));
		}
		if (playerY - cameraY > (this.owner.screenHeight / 2)) {
			cameraY += TILE_SIZE;
			if (cameraY > worldHeight - TILE_SIZE * viewRows) {
				cameraY = (short) (worldHeight - TILE_SIZE * viewRows + spareHeight);
			}
			this.viewBottom = (short) (cameraY + (viewRows * TILE_SIZE));
		}
//		水平方向左右的处理
		if (playerX - cameraX < (this.owner.screenWidth / 2) - TILE_SIZE) {
			cameraX -= TILE_SIZE;
			if (cameraX < 0) {
				cameraX = 0;
			}
			this.viewRight = (short) (cameraX + (viewCols * TILE_SIZE));
		}
		if (playerX - cameraX > (this.owner.screenHeight / 2)) {
			cameraX += TILE_SIZE;
			if (cameraX > worldWidth - TILE_SIZE * viewCols) {
				cameraX = (short) (worldWidth - TILE_SIZE * viewCols + spareWidth);
			}
			this.viewRight = (short) (cameraX + (viewCols * TILE_SIZE));
		}
	}

	/**
	 * Moves the cursor (player) and camera in touch mode.
	 * @param spacing    Speed of movement in pixels.
	 * @param state Direction index (0=up,1=down,2=left,3=right).
	 */
	public void moveCamera(int spacing, int state) {
		// The cursor moves spacing pixels while it is inside the map. The camera follows when the
		// cursor leaves the middle band, clamped as in focusUnit.
		switch (state) {
			case 0:
				if (playerY > 0) {
					playerY -= spacing;
				}
//				竖直方向上下的处理
				if (playerY - cameraY < (this.owner.screenHeight / 2) - TILE_SIZE) {
					cameraY -= spacing;
					if (cameraY < 0) {
						cameraY = 0;
					}
					this.viewBottom = (short) (cameraY + (viewRows * TILE_SIZE));
				}
				break;
			case 1:
				if (playerY < worldHeight - TILE_SIZE) {
					playerY += spacing;
				}
//				竖直方向上下的处理
				if (playerY - cameraY > (this.owner.screenHeight / 2)) {
					cameraY += spacing;
					if (cameraY > worldHeight - TILE_SIZE * viewRows) {
						cameraY = (short) (worldHeight - TILE_SIZE * viewRows + spareHeight);
					}
					this.viewBottom = (short) (cameraY + (viewRows * TILE_SIZE));
				}
				break;
			case 2:
				if (playerX > 0) {
					playerX -= spacing;
				}
//				水平方向左右的处理
				if (playerX - cameraX < (this.owner.screenWidth / 2) - TILE_SIZE) {
					cameraX -= spacing;
					if (cameraX < 0) {
						cameraX = 0;
					}
					this.viewRight = (short) (cameraX + (viewCols * TILE_SIZE));
				}
				break;
			case 3:
				if (playerX < worldWidth - TILE_SIZE) {
					playerX += spacing;
				}
//				水平方向左右的处理
				if (playerX - cameraX > (this.owner.screenHeight / 2)) {
					cameraX += spacing;
					if (cameraX > worldWidth - TILE_SIZE * viewCols) {
						cameraX = (short) (worldWidth - TILE_SIZE * viewCols + spareWidth);
					}
					this.viewRight = (short) (cameraX + (viewCols * TILE_SIZE));
				}
				break;
		}
		// Clearing facing stops scrollCamera from also stepping the cursor a whole tile.
		facing = 4;
	}

	/**
	 * Moves the cursor (player) and camera in keyboard mode.
	 * Each key press moves the player by one tile and scrolls the camera accordingly.
	 */
	public void scrollCamera() {
		// The cursor moves one whole tile per frame while facing is 0–3; at 4 it stays still.
		switch (this.facing) {
			case 0:
				if (this.playerY > 0) {
					this.playerY -= TILE_SIZE;
				}
//				竖直方向上下的处理
				if (playerY - cameraY < (this.owner.screenHeight / 2) - TILE_SIZE) {
					cameraY -= TILE_SIZE;
					if (cameraY < 0) {
						cameraY = 0;
					}
					this.viewBottom = (short) (cameraY + (viewRows * TILE_SIZE));
				}
				break;
			case 1:
				if (this.playerY < worldHeight - TILE_SIZE) {
					this.playerY += TILE_SIZE;
				}
//				竖直方向上下的处理
				if (playerY - cameraY > (this.owner.screenHeight / 2)) {
					cameraY += TILE_SIZE;
					if (cameraY > worldHeight - TILE_SIZE * viewRows) {
						cameraY = (short) (worldHeight - TILE_SIZE * viewRows + spareHeight);
					}
					this.viewBottom = (short) (cameraY + (viewRows * TILE_SIZE));
				}
				break;
			case 2:
				if (this.playerX > 0) {
					this.playerX -= TILE_SIZE;
				}
//				水平方向左右的处理
				if (playerX - cameraX < (this.owner.screenWidth / 2) - TILE_SIZE) {
					cameraX -= TILE_SIZE;
					if (cameraX < 0) {
						cameraX = 0;
					}
					this.viewRight = (short) (cameraX + (viewCols * TILE_SIZE));
				}
				break;
			case 3:
				if (this.playerX < worldWidth - TILE_SIZE) {
					this.playerX += TILE_SIZE;
				}
//				水平方向左右的处理
				if (playerX - cameraX > (this.owner.screenHeight / 2)) {
					cameraX += TILE_SIZE;
					if (cameraX > worldWidth - TILE_SIZE * viewCols) {
						cameraX = (short) (worldWidth - TILE_SIZE * viewCols + spareWidth);
					}
					this.viewRight = (short) (cameraX + (viewCols * TILE_SIZE));
				}
				break;
		}
	}

	/**
	 * Checks whether the opposing side has no living units left. Used to determine turn transitions.
	 */
	public boolean isTeamFinished() {
//		玩家
		if (side == 0) {
			// Side values 2 and 3 fall through and return true.
			for (int i = 0; i < units.length; i++) {
//			存在敌方单位
				if (units[i].team == 1 && units[i].status != 4) {
					return false;
				}
			}
//		AI
		} else if (side == 1) {
//			存在己方单位
			for (int i = 0; i < units.length; i++) {
				if (units[i].team == 0 && units[i].status != 4) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Loads stage layout, unit positions, and other stage data from a .stage file.
	 */
	public void loadStage(int index) {
//		打开关卡文件
		InputStream inputStream = getClass().getResourceAsStream("/" + index + ".stage");
		DataInputStream stageInput = new DataInputStream(inputStream);
		try {
			// The file is read in this order: cols and rows as bytes, then one tile kind byte per
			// cell row by row. Next come the warp count and its col,row bytes. Then the unit
			// count, followed by one byte per cell (-1 for none); a unit byte is followed by
			// range, offset count, col,row offset pairs, a strength short and a damage byte.
			mapCols = stageInput.readByte();
			mapRows = stageInput.readByte();
			tiles = new UnitData[mapRows][mapCols];
			// Load the tile map
			for (int row = 0; row < mapRows; row++) {
				for (int col = 0; col < mapCols; col++) {
					tiles[row][col] = new UnitData(stageInput.readByte());
					tiles[row][col].speed = (short) col;
					tiles[row][col].ammo = (short) row;
					// Move cost comes from tile kind: below 20 costs 1, 20–26 costs 2, and 27 and
					// up costs 100, which exceeds any range below 100.
					if (tiles[row][col].kind < 20) {
						tiles[row][col].stage = 1;
					} else if (tiles[row][col].kind < 27) {
						tiles[row][col].stage = 2;
					} else {
						tiles[row][col].stage = 100;
					}
				}
			}
		} catch (Exception exception) {
		}
		// Map size in pixels.
		worldWidth = (short) (mapCols * TILE_SIZE);
		worldHeight = (short) (mapRows * TILE_SIZE);
		playerX = 0;
		playerY = 0;
		tileX = 0;
		tileY = 0;
		// Set initial camera position: left and top edges.
		cameraX = 0;
		viewRight = (short) (cameraX + (viewCols * TILE_SIZE));
		cameraY = 0;
		// This equals cameraY plus viewRows tiles, since cameraY is 0 here.
		viewBottom = (short) (TILE_SIZE * viewRows);
		try {
			// Load warp points: each is a 2-byte tile coordinate (x, y).
			warpPoints = new byte[stageInput.readByte()][2];
			for (int i = 0; i < warpPoints.length; i++) {
				warpPoints[i][0] = stageInput.readByte();
				warpPoints[i][1] = stageInput.readByte();
			}
		} catch (Exception exception) {
		}
		try {
			// Load unit data: number of units followed by each unit's properties.
			byte count = stageInput.readByte();
			// Units are numbered in row-major order of their cells, and lastTargetId stores that
			// number as a byte.
			units = new Unit[count];
			healthBars = new int[count];
			int next = 0;
			int posY = 0;
			for (int row = 0; row < mapRows; row++) {
				int posX = 0;
				for (int col = 0; col < mapCols; col++) {
					byte unitIndex = stageInput.readByte();
					if (unitIndex != -1) {
						units[next] = new Unit(unitIndex, posX, posY);
						units[next].range = stageInput.readByte();
						units[next].frames = new byte[stageInput.readByte()];
						units[next].frameDelays = new byte[units[next].frames.length];
						for (int b = 0; b < units[next].frames.length; b++) {
							units[next].frames[b] = stageInput.readByte();
							units[next].frameDelays[b] = stageInput.readByte();
						}
						units[next].ammo = stageInput.readShort();
						units[next].health = units[next].ammo;
						// The full bar is about 24 px wide: strength 240 gives armor 10 and a bar
						// 240 / 10 = 24 px wide.
						units[next].armor = (short) (units[next].ammo / (TILE_SIZE - 10));
						healthBars[next] = (units[next].health / units[next].armor);
						units[next].cooldown = stageInput.readByte();
						tiles[units[next].gridY][units[next].gridX].lastTargetId = (byte) next;
						next++;
					}
					posX += TILE_SIZE;
				}
				posY += TILE_SIZE;
			}
		} catch (Exception exception) {
		}
//		加载剧情文本
		this.textChars = GameText.storyTexts[stageIndex].toCharArray();
		try {
//		关闭关卡文件
			inputStream.close();
			stageInput.close();
		} catch (Exception exception) {
		}
	}

	/**
	 * Hook run before input is handled in the cursor state; does nothing here.
	 *
	 * @param keyAction The key or action that is being handled.
	 */
	public void clearCommand(int keyAction) {
	}
}
