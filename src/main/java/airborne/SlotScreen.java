/*
 * Lets the player pick one of four save slots, either to store the running stage or to restore
 * one, depending on whether state is MODE_SAVE or MODE_LOAD. Key presses, and taps turned into
 * keys by onPointerPressed, move the selection and confirm it. On confirm, handleKey calls
 * saveRecord or loadRecord, which write or read the play screen's stage, tiles and units as one
 * record per slot in a data store. A second store holds the slot names and levels that draw lists.
 * loadSlots reads it at construction and saveSlots rewrites it after a successful save. Confirming
 * an occupied slot in save mode first opens an overwrite dialog, and while any dialog is open
 * drawDialog replaces the soft-key hud.
 */
package airborne;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SlotScreen extends Screen {
    /**
     * One-line dialog shown when a load is asked of an empty slot; drawDialog sizes the box from
     * its first entry.
     */
    public String[] emptySlotLines;
    /**
     * Two-line dialog opened before overwriting an occupied slot; while it is open, soft-left or 0
     * saves and soft-right only closes it.
     */
    public String[] overwriteOptions;
    /**
     * Indexed by state, so MODE_SAVE picks the first title and MODE_LOAD the second.
     */
    public String[] slotTitles;
    public String backIconPath;
    /**
     * Record store holding a single record with every slot's name and level; saveSlots and
     * loadSlots use record 1.
     */
    public String slotStoreName;
    /**
     * Record store with one game-state record per slot, at record id slot + 1.
     */
    public String dataStoreName;
    public String menuIconPath;
    /**
     * While true, draw shows drawDialog instead of the hud and handleKey treats keys as answers to
     * the dialog.
     */
    public boolean dialogOpen;
    /**
     * Points at emptySlotLines or overwriteOptions, whichever dialog handleKey opened last.
     */
    public String[] dialogLines;
    public static final byte MODE_SAVE = 0;
    public static final byte MODE_LOAD = 1;
    /**
     * Display name per slot; loadSlots gives slots that were never saved a placeholder name.
     */
    public String[] slotNames;
    /**
     * Stage index saved in each slot, or -1 for an empty slot; handleKey tests > -1 to decide
     * whether a slot is occupied.
     */
    public int[] slotLevels;
    /**
     * Index into the four slots, kept in 0..3 by the wrap-around in handleKey and by the four-row
     * hit test.
     */
    public int selectedSlot;
    public ImageHolder backIcon;
    public ImageHolder frameImage;
    /**
     * Pointer hit area for the slot list. 45 and 150 match the box column draw uses when
     * screenWidth is 240, since (240 - 150) / 2 = 45, and 78 matches draw's first row, 8 + 70.
     */
    int listLeft;
    int listTop;
    int listWidth;
    /**
     * itemHeight comes from DebugLog.smallFont while draw uses the owner's smallFont; both add 8
     * to the font height.
     */
    int itemHeight;

    public SlotScreen(GameCanvas owner) {
        this.backIconPath = "/back.png";
        this.menuIconPath = "/menu.png";
        this.owner = owner;
        this.items = new Vector();
        // The back image path goes first and the menu path second; init takes owner images 0 and 1
        // into backIcon and frameImage.
        this.items.addElement(this.backIconPath);
        this.items.addElement(this.menuIconPath);
        this.slotStoreName = "101";
        this.dataStoreName = "101data";
        // Four slots; onPointerPressed's row loop and saveRecord's initial records use the literal
        // 4 rather than this length.
        this.slotNames = new String[4];
        this.slotLevels = new int[4];
        this.emptySlotLines = new String[]{"\u65e0\u6cd5\u8bfb\u53d6\u7a7a\u767d\u8bb0\u5f55"};
        this.overwriteOptions = new String[]{"\u662f\u5426\u8986\u76d6\u8bb0\u5f55", "\u5b58\u50a8     \u53d6\u6d88"};
        this.slotTitles = new String[]{"\u8bf7\u9009\u62e9\u5b58\u50a8\u4f4d\u7f6e", "\u8bf7\u9009\u62e9\u8bfb\u53d6\u8fdb\u5ea6"};
        this.listLeft = 45;
        this.listTop = 78;
        this.listWidth = 150;
        this.itemHeight = DebugLog.smallFont.getHeight() + 8;
        // Fills slotNames and slotLevels from the slot store, or marks all four empty, so draw has
        // names before the first save.
        this.loadSlots();
    }

    /**
     * Each time the screen opens, the selection goes back to the first slot and any dialog is
     * closed.
     */
    public void init() {
        this.backIcon = this.owner.getImage(0);
        this.frameImage = this.owner.getImage(1);
        this.selectedSlot = 0;
        this.dialogOpen = false;
    }

    /**
     * Asks the owner to release its images; skipped when there is no owner.
     */
    public void release() {
        if (this.owner != null) {
            this.owner.releaseImages();
        }
    }

    public void handleKey(int keyCode) {
        // state picks the mode. MODE_SAVE checks for an open dialog key by key, while MODE_LOAD
        // closes an open dialog on any key before looking at the key.
        switch (this.state) {
            case MODE_SAVE: {
                switch (keyCode) {
                    // Right soft key cancels: it closes an open dialog, or else clears
                    // StageScreen.exitChosen and goes back to the play screen with stageKept set.
                    case GameCanvas.KEY_SOFT_RIGHT: {
                        if (this.dialogOpen) {
                            this.dialogOpen = false;
                            break;
                        }
                        StageScreen.exitChosen = false;
                        this.owner.playScreen.stageKept = true;
                        this.owner.screenManager.start(this.owner.slotScreen, this.owner.playScreen);
                        break;
                    }
                    // Confirm. With the overwrite dialog open this stores the current stage in the
                    // selected slot; with it closed, an occupied slot opens the dialog and an
                    // empty one is stored at once.
                    case GameCanvas.KEY_SOFT_LEFT:
                    case Canvas.KEY_NUM0: {
                        if (this.dialogOpen) {
                            this.slotLevels[this.selectedSlot] = this.owner.playScreen.stageIndex;
                            this.slotNames[this.selectedSlot] = GameText.missionNames[this.owner.playScreen.stageIndex];
                            // saveRecord writes the slot list once the slot data is stored and
                            // switches to the play screen, so a later menu switch overrides it.
                            this.saveRecord(this.selectedSlot);
                            if (StageScreen.exitChosen) {
                                this.owner.screenManager.start(this, this.owner.menuScreen);
                            }
                            break;
                        }
                        if (this.slotLevels[this.selectedSlot] > -1) {
                            this.dialogLines = this.overwriteOptions;
                            this.dialogOpen = true;
                            break;
                        }
                        this.slotLevels[this.selectedSlot] = this.owner.playScreen.stageIndex;
                        this.slotNames[this.selectedSlot] = GameText.missionNames[this.owner.playScreen.stageIndex];
                        this.saveRecord(this.selectedSlot);
                        if (!StageScreen.exitChosen) break;
                        this.owner.screenManager.start(this, this.owner.menuScreen);
                        break;
                    }
                    // Selection moves are ignored while the dialog is open. Down wraps past the
                    // last slot, so with four slots 3 becomes 0.
                    case GameCanvas.KEY_DOWN: {
                        if (this.dialogOpen) {
                            return;
                        }
                        ++this.selectedSlot;
                        if (this.selectedSlot != this.slotNames.length) break;
                        this.selectedSlot = 0;
                        break;
                    }
                    // Up wraps the other way: 0 becomes -1 and then slotNames.length - 1, which is
                    // 3.
                    case GameCanvas.KEY_UP: {
                        if (this.dialogOpen) {
                            return;
                        }
                        --this.selectedSlot;
                        if (this.selectedSlot >= 0) break;
                        this.selectedSlot = this.slotNames.length - 1;
                    }
                }
                break;
            }
            case MODE_LOAD: {
                // In load mode handleKey opens only the empty-slot dialog, so any key dismisses it
                // and does nothing else.
                if (this.dialogOpen) {
                    this.dialogOpen = false;
                    break;
                }
                switch (keyCode) {
                    // Right soft key leaves for the menu screen without loading.
                    case GameCanvas.KEY_SOFT_RIGHT: {
                        this.owner.screenManager.start(this.owner.slotScreen, this.owner.menuScreen);
                        break;
                    }
                    case GameCanvas.KEY_SOFT_LEFT:
                    case Canvas.KEY_NUM0: {
                        // Only occupied slots load. Selecting an empty one shows emptySlotLines.
                        // A slot whose record cannot be read keeps the list showing.
                        if (this.slotLevels[this.selectedSlot] > -1) {
                            if (this.loadRecord(this.selectedSlot)) {
                                this.owner.playScreen.stageKept = true;
                                this.owner.screenManager.start(this.owner.slotScreen, this.owner.playScreen);
                            }
                            break;
                        }
                        this.dialogLines = this.emptySlotLines;
                        this.dialogOpen = true;
                        break;
                    }
                    // Unlike save mode, no dialog check is needed here, since an open dialog was
                    // already closed above.
                    case GameCanvas.KEY_DOWN: {
                        ++this.selectedSlot;
                        if (this.selectedSlot != this.slotNames.length) break;
                        this.selectedSlot = 0;
                        break;
                    }
                    case GameCanvas.KEY_UP: {
                        --this.selectedSlot;
                        if (this.selectedSlot >= 0) break;
                        this.selectedSlot = this.slotNames.length - 1;
                    }
                }
            }
        }
    }

    public void onKeyReleased(int code) {
    }

    public boolean draw() {
        // boxWidth and boxHeight need to match listWidth and itemHeight for taps to land on the
        // rows draw shows.
        int boxWidth = 150;
        int boxHeight = this.owner.smallFont.getHeight() + 8;
        // Background drawn at its full size from the top-left corner.
        this.owner.drawImageClipped(0, 0, this.backIcon.imageWidth, this.backIcon.imageHeight, 0, 0, this.backIcon);
        this.owner.graphics.setColor(255, 255, 255);
        // Centred title: with screenWidth 240 and a title 96 pixels wide, titleX is (240 - 96) / 2
        // = 72.
        int titleX = (GameCanvas.screenWidth - this.owner.smallFont.stringWidth(this.slotTitles[this.state])) / 2;
        int y = 8;
        this.owner.graphics.drawString(this.slotTitles[this.state], titleX, y, 0);
        // First row at y 78, which is listTop; each row then moves y down by boxHeight, so the
        // rows touch without gaps.
        y += 70;
        int slot = 0;
        while (slot < this.slotNames.length) {
            int nameX;
            int x;
            int left = (GameCanvas.screenWidth - boxWidth) / 2;
            int right = GameCanvas.screenWidth - left;
            this.owner.graphics.setColor(0);
            this.owner.graphics.fillRect(left, y, boxWidth, boxHeight);
            // frame: left cap, tiled top and bottom edges, right cap
            this.owner.drawImageClipped(left, y, 10, boxHeight, 0, 0, this.frameImage);
            // Top and bottom edges are tiled 35 pixels at a time from source x 10. With
            // screenWidth 240 the box spans 45 to 195, tiles start at 55, 90, 125 and 160, and the
            // last one reaches 195, under where the right cap goes.
            for (x = left + 10; x < right - 10; x += 35) {
                this.owner.drawImageClipped(x, y, 35, 2, 10, 0, this.frameImage);
                this.owner.drawImageClipped(x, y + boxHeight - 2, 35, 2, 10, 28, this.frameImage);
            }
            nameX = (GameCanvas.screenWidth - this.owner.smallFont.stringWidth(this.slotNames[slot])) / 2;
            // The selected name is orange and drawn one pixel left and up from where the others
            // sit.
            if (slot == this.selectedSlot) {
                this.owner.graphics.setColor(216, 113, 44);
                this.owner.graphics.drawString(this.slotNames[slot], nameX - 1, y + 4, 0);
            } else {
                this.owner.graphics.setColor(255, 255, 255);
                this.owner.graphics.drawString(this.slotNames[slot], nameX, y + 5, 0);
            }
            // The right cap is drawn after the tiles and the name, so it lies over the end of the
            // last edge tile.
            this.owner.drawImageClipped(right - 10, y, 10, boxHeight, 0, 0, this.frameImage);
            y += boxHeight;
            ++slot;
        }
        this.owner.graphics.setColor(255, 255, 255);
        // The dialog takes the place of the hud rather than being drawn over it.
        if (this.dialogOpen) {
            this.drawDialog();
        } else {
            this.owner.drawHud(true, 0);
            this.owner.drawHud(false, 5);
        }
        return false;
    }

    /**
     * Draws dialogLines in a centred box whose width is the first line's width plus 8 and whose
     * height is 6 plus font height + 5 per line; with a 12-pixel font and two lines that is 6 + 17
     * * 2 = 40.
     */
    public void drawDialog() {
        int width = this.owner.smallFont.stringWidth(this.dialogLines[0]) + 8;
        int height = 6 + (this.owner.smallFont.getHeight() + 5) * this.dialogLines.length;
        int left = (GameCanvas.screenWidth - width) / 2;
        int top = (GameCanvas.screenHeight - height) / 2;
        // Two fills give a 2-pixel darker border around the lighter inner panel.
        this.owner.graphics.setColor(43, 68, 25);
        this.owner.graphics.fillRect(left, top, width, height);
        this.owner.graphics.setColor(86, 147, 41);
        this.owner.graphics.fillRect(left + 2, top + 2, width - 4, height - 4);
        this.owner.graphics.setColor(255, 255, 255);
        // Each line starts 3 pixels below where the previous one ended and is centred on its own
        // width.
        for (int i = 0; i < this.dialogLines.length; ++i) {
            top += 3;
            int lineX = (GameCanvas.screenWidth - this.owner.smallFont.stringWidth(this.dialogLines[i])) / 2;
            this.owner.graphics.drawString(this.dialogLines[i], lineX, top, 0);
            top += this.owner.smallFont.getHeight() + 5;
        }
    }

    /**
     * Rewrites the slot list as one record: for each slot a UTF name followed by a 4-byte level,
     * the order loadSlots reads back.
     */
    public void saveSlots() {
        byte[] data;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            int i = 0;
            while (i < this.slotNames.length) {
                dataOutputStream.writeUTF(this.slotNames[i]);
                dataOutputStream.writeInt(this.slotLevels[i]);
                ++i;
            }
        }
        catch (IOException e) {
        }
        data = byteArrayOutputStream.toByteArray();
        // Deleting first means the recreated store holds exactly one record, and in a new store
        // that record gets id 1, the id loadSlots reads. A failed delete, as when no store exists
        // yet, is ignored.
        try {
            RecordStore.deleteRecordStore(this.slotStoreName);
        }
        catch (RecordStoreException e) {
        }
        try {
            RecordStore recordStore = RecordStore.openRecordStore(this.slotStoreName, true);
            recordStore.addRecord(data, 0, data.length);
            recordStore.closeRecordStore();
        }
        catch (RecordStoreException e) {
            // A failure in open or add leaves no slot list record, so the next loadSlots marks
            // every slot empty.
            return;
        }
        data = null;
        byteArrayOutputStream = null;
        dataOutputStream = null;
    }

    /**
     * Serialises the play screen into the slot's record, then rewrites the slot list and returns
     * to the play screen. The data record is written before the list, so the list does not name a
     * slot whose data failed to store. Layout: byte stage, byte rows, byte cols, 8 bytes per tile,
     * twelve shorts, a byte unit count, then for each unit 5 bytes, nine shorts and two
     * length-prefixed byte arrays. A 10 by 10 map with no units takes 3 + 800 + 24 + 1 = 828
     * bytes.
     */
    public void saveRecord(int slot) {
        byte[] data;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            // writeByte keeps the low 8 bits and loadRecord reads them back signed, so the stage
            // index, map size and every count written as a byte have to stay within 0..127 to come
            // back unchanged.
            dataOutputStream.writeByte(this.owner.playScreen.stageIndex);
            dataOutputStream.writeByte(this.owner.playScreen.mapRows);
            dataOutputStream.writeByte(this.owner.playScreen.mapCols);
            for (int i = 0; i < this.owner.playScreen.mapRows; ++i) {
                for (int j = 0; j < this.owner.playScreen.mapCols; ++j) {
                    // Per tile: four bytes, then stage and targetId as shorts, 8 bytes in all.
                    dataOutputStream.writeByte(this.owner.playScreen.tiles[i][j].ammo);
                    dataOutputStream.writeByte(this.owner.playScreen.tiles[i][j].speed);
                    dataOutputStream.writeByte(this.owner.playScreen.tiles[i][j].kind);
                    dataOutputStream.writeByte(this.owner.playScreen.tiles[i][j].lastTargetId);
                    dataOutputStream.writeShort(this.owner.playScreen.tiles[i][j].stage);
                    dataOutputStream.writeShort(this.owner.playScreen.tiles[i][j].targetId);
                }
            }
            dataOutputStream.writeShort(this.owner.playScreen.worldWidth);
            dataOutputStream.writeShort(this.owner.playScreen.worldHeight);
            // mapCols and mapRows are written again as shorts; loadRecord sizes the tile array
            // from the bytes above and restores the fields from these.
            dataOutputStream.writeShort(this.owner.playScreen.mapCols);
            dataOutputStream.writeShort(this.owner.playScreen.mapRows);
            dataOutputStream.writeShort(this.owner.playScreen.playerX);
            dataOutputStream.writeShort(this.owner.playScreen.playerY);
            dataOutputStream.writeShort(this.owner.playScreen.tileX);
            dataOutputStream.writeShort(this.owner.playScreen.tileY);
            dataOutputStream.writeShort(this.owner.playScreen.cameraX);
            dataOutputStream.writeShort(this.owner.playScreen.cameraY);
            dataOutputStream.writeShort(this.owner.playScreen.viewRight);
            dataOutputStream.writeShort(this.owner.playScreen.viewBottom);
            dataOutputStream.writeByte(this.owner.playScreen.units.length);
            for (int i = 0; i < this.owner.playScreen.units.length; ++i) {
                // Per unit: 5 bytes, nine shorts, then frames and frameDelays each behind a byte
                // length; a unit with 4 frames and 4 delays takes 5 + 18 + 1 + 4 + 1 + 4 = 33
                // bytes.
                dataOutputStream.writeByte(this.owner.playScreen.units[i].unitType);
                dataOutputStream.writeByte(this.owner.playScreen.units[i].status);
                dataOutputStream.writeByte(this.owner.playScreen.units[i].team);
                dataOutputStream.writeByte(this.owner.playScreen.units[i].layer);
                dataOutputStream.writeByte(this.owner.playScreen.units[i].targetId);
                dataOutputStream.writeShort(this.owner.playScreen.units[i].pixelX);
                dataOutputStream.writeShort(this.owner.playScreen.units[i].pixelY);
                dataOutputStream.writeShort(this.owner.playScreen.units[i].gridX);
                dataOutputStream.writeShort(this.owner.playScreen.units[i].gridY);
                dataOutputStream.writeShort(this.owner.playScreen.units[i].ammo);
                dataOutputStream.writeShort(this.owner.playScreen.units[i].health);
                dataOutputStream.writeShort(this.owner.playScreen.units[i].armor);
                dataOutputStream.writeShort(this.owner.playScreen.units[i].cooldown);
                dataOutputStream.writeShort(this.owner.playScreen.units[i].range);
                dataOutputStream.writeByte(this.owner.playScreen.units[i].frames.length);
                for (int j = 0; j < this.owner.playScreen.units[i].frames.length; ++j) {
                    dataOutputStream.writeByte(this.owner.playScreen.units[i].frames[j]);
                }
                dataOutputStream.writeByte(this.owner.playScreen.units[i].frameDelays.length);
                for (int j = 0; j < this.owner.playScreen.units[i].frameDelays.length; ++j) {
                    dataOutputStream.writeByte(this.owner.playScreen.units[i].frameDelays[j]);
                }
            }
        }
        catch (IOException e) {
        }
        data = byteArrayOutputStream.toByteArray();
        try {
            RecordStore recordStore = RecordStore.openRecordStore(this.dataStoreName, true);
            // a new store gets all four slots so that setRecord finds their ids
            if (recordStore.getNumRecords() == 0) {
                for (int j = 0; j < 4; ++j) {
                    recordStore.addRecord(data, 0, data.length);
                }
            }
            try {
                // Slot 0 lands in record 1 and slot 3 in record 4; setRecord replaces the whole
                // record, so a shorter save leaves no trailing bytes from an older one.
                recordStore.setRecord(slot + 1, data, 0, data.length);
            }
            catch (InvalidRecordIDException e) {
                recordStore.closeRecordStore();
            }
            recordStore.closeRecordStore();
        }
        catch (RecordStoreException e) {
            // the stored slot list still names what the slots hold
            this.loadSlots();
            // The loadSlots call above also undoes the name and level that handleKey put into the
            // slot before calling. Returning skips saveSlots and the screen switch, so the slot
            // screen stays open.
            return;
        }
        data = null;
        byteArrayOutputStream = null;
        dataOutputStream = null;
        // Reached only once the data record is stored: the new name and level become persistent,
        // and the play screen resumes with stageKept set.
        this.saveSlots();
        this.owner.playScreen.stageKept = true;
        this.owner.screenManager.start(this.owner.slotScreen, this.owner.playScreen);
    }

    /**
     * Restores the play screen from slot + 1, reading fields in exactly the order saveRecord
     * writes them. A missing store or record returns false with nothing changed, and a record that
     * fails part way, such as a unit with armor 0, returns false.
     */
    public boolean loadRecord(int slot) {
        try {
            byte[] data = null;
            try {
                // Opening without create makes a missing store throw, which returns false before
                // any play screen field is touched.
                RecordStore recordStore = RecordStore.openRecordStore(this.dataStoreName, false);
                data = recordStore.getRecord(slot + 1);
                recordStore.closeRecordStore();
            }
            catch (RecordStoreException e) {
                return false;
            }
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            try {
                // From here fields are assigned as they are read, so a failure part way leaves the
                // play screen partly replaced.
                this.owner.playScreen.stageIndex = dataInputStream.readByte();
                byte rows = dataInputStream.readByte();
                byte cols = dataInputStream.readByte();
                // rows and cols size a fresh tile array; each tile is built with new UnitData(0)
                // and then has the saved fields set over it.
                this.owner.playScreen.tiles = new UnitData[rows][cols];
                for (int i = 0; i < rows; ++i) {
                    for (int j = 0; j < cols; ++j) {
                        this.owner.playScreen.tiles[i][j] = new UnitData(0);
                        this.owner.playScreen.tiles[i][j].ammo = dataInputStream.readByte();
                        this.owner.playScreen.tiles[i][j].speed = dataInputStream.readByte();
                        this.owner.playScreen.tiles[i][j].kind = dataInputStream.readByte();
                        this.owner.playScreen.tiles[i][j].lastTargetId = dataInputStream.readByte();
                        this.owner.playScreen.tiles[i][j].stage = dataInputStream.readShort();
                        this.owner.playScreen.tiles[i][j].targetId = dataInputStream.readShort();
                    }
                }
                this.owner.playScreen.worldWidth = dataInputStream.readShort();
                this.owner.playScreen.worldHeight = dataInputStream.readShort();
                this.owner.playScreen.mapCols = dataInputStream.readShort();
                this.owner.playScreen.mapRows = dataInputStream.readShort();
                this.owner.playScreen.playerX = dataInputStream.readShort();
                this.owner.playScreen.playerY = dataInputStream.readShort();
                this.owner.playScreen.tileX = dataInputStream.readShort();
                this.owner.playScreen.tileY = dataInputStream.readShort();
                this.owner.playScreen.cameraX = dataInputStream.readShort();
                this.owner.playScreen.cameraY = dataInputStream.readShort();
                this.owner.playScreen.viewRight = dataInputStream.readShort();
                this.owner.playScreen.viewBottom = dataInputStream.readShort();
                byte unitCount = dataInputStream.readByte();
                // healthBars is rebuilt with one entry per loaded unit, matching the new units
                // array.
                this.owner.playScreen.healthBars = null;
                this.owner.playScreen.healthBars = new int[unitCount];
                this.owner.playScreen.units = new Unit[unitCount];
                for (int i = 0; i < unitCount; ++i) {
                    // Each unit starts from new Unit(0, 0, 0) and is overwritten field by field.
                    this.owner.playScreen.units[i] = new Unit(0, 0, 0);
                    this.owner.playScreen.units[i].unitType = dataInputStream.readByte();
                    this.owner.playScreen.units[i].status = dataInputStream.readByte();
                    this.owner.playScreen.units[i].team = dataInputStream.readByte();
                    this.owner.playScreen.units[i].layer = dataInputStream.readByte();
                    this.owner.playScreen.units[i].targetId = dataInputStream.readByte();
                    this.owner.playScreen.units[i].pixelX = dataInputStream.readShort();
                    this.owner.playScreen.units[i].pixelY = dataInputStream.readShort();
                    this.owner.playScreen.units[i].gridX = dataInputStream.readShort();
                    this.owner.playScreen.units[i].gridY = dataInputStream.readShort();
                    this.owner.playScreen.units[i].ammo = dataInputStream.readShort();
                    this.owner.playScreen.units[i].health = dataInputStream.readShort();
                    this.owner.playScreen.units[i].armor = dataInputStream.readShort();
                    // Integer division, so health 150 and armor 40 give 3. An armor of 0 throws
                    // ArithmeticException, and the outer catch reports the load as failed.
                    this.owner.playScreen.healthBars[i] = this.owner.playScreen.units[i].health / this.owner.playScreen.units[i].armor;
                    this.owner.playScreen.units[i].cooldown = dataInputStream.readShort();
                    this.owner.playScreen.units[i].range = dataInputStream.readShort();
                    byte frameCount = dataInputStream.readByte();
                    // frames and frameDelays are resized to the saved lengths, which may differ
                    // between units.
                    this.owner.playScreen.units[i].frames = new byte[frameCount];
                    for (int j = 0; j < frameCount; ++j) {
                        this.owner.playScreen.units[i].frames[j] = dataInputStream.readByte();
                    }
                    byte delayCount = dataInputStream.readByte();
                    this.owner.playScreen.units[i].frameDelays = new byte[delayCount];
                    for (int j = 0; j < delayCount; ++j) {
                        this.owner.playScreen.units[i].frameDelays[j] = dataInputStream.readByte();
                    }
                }
            }
            catch (IOException e) {
                // A record shorter than expected ends with EOFException, an IOException, which is
                // printed here rather than passed to the outer catch.
                System.out.println(e.getMessage() + " error");
            }
            data = null;
            byteArrayInputStream = null;
            dataInputStream = null;
        }
        catch (Exception e) {
            // Other failures, such as the ArithmeticException above or a negative array size from
            // an out-of-range count, return false.
            return false;
        }
        return true;
    }

    /**
     * Reads the slot list written by saveSlots: four UTF names, each followed by an int level.
     */
    public void loadSlots() {
        byte[] data = null;
        try {
            // Opening without create throws when no list was ever saved, and the catch turns that
            // into four empty slots.
            RecordStore recordStore = RecordStore.openRecordStore(this.slotStoreName, false);
            // An existing store with no records also gets the placeholder names; getRecord(1) then
            // throws and the catch sets them again.
            if (recordStore.getNumRecords() == 0) {
                for (int i = 0; i < this.slotNames.length; ++i) {
                    this.slotNames[i] = "\u672a\u4f7f\u7528";
                    this.slotLevels[i] = -1;
                }
            }
            data = recordStore.getRecord(1);
            recordStore.closeRecordStore();
        }
        catch (RecordStoreException e) {
            // no saved slot list yet: every slot starts empty
            for (int i = 0; i < this.slotNames.length; ++i) {
                this.slotNames[i] = "\u672a\u4f7f\u7528";
                this.slotLevels[i] = -1;
            }
            return;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        try {
            int i = 0;
            while (i < this.slotNames.length) {
                // Entries are read in saveSlots' order; a read error stops the loop and leaves the
                // later slots with their earlier values.
                this.slotNames[i] = dataInputStream.readUTF();
                this.slotLevels[i] = dataInputStream.readInt();
                ++i;
            }
        }
        catch (IOException e) {
        }
        data = null;
        byteArrayInputStream = null;
        dataInputStream = null;
    }

    /**
     * Releases and drags do nothing; only presses act on this screen.
     */
    public void onPointerReleased(int x, int y) {
    }

    public void onPointerDragged(int x, int y) {
    }

    /**
     * Turns taps into key presses for handleKey. With no dialog, the top-left and top-right areas
     * act as the soft keys, and a tap inside a slot row selects it and confirms with KEY_NUM0.
     * With a dialog open, only the centre and right buttons act, as soft-left and soft-right.
     */
    public void onPointerPressed(int x, int y) {
        if (!this.dialogOpen) {
            if (this.owner.isInTopLeft(x, y)) {
                this.handleKey(GameCanvas.KEY_SOFT_LEFT);
            } else if (this.owner.isInTopRight(x, y)) {
                this.handleKey(GameCanvas.KEY_SOFT_RIGHT);
            } else {
                for (byte row = 0; row < 4; row++) {
                    // Row edges are inclusive and the first match wins, so with itemHeight 20 row
                    // 0 covers y 78 to 98 and a tap at y 98 picks row 0, not row 1.
                    if (x < this.listLeft || x > this.listLeft + this.listWidth || y < this.listTop + row * this.itemHeight || y > this.listTop + row * this.itemHeight + this.itemHeight) continue;
                    this.selectedSlot = row;
                    this.handleKey(Canvas.KEY_NUM0);
                    break;
                }
            }
        } else if (this.owner.isInCenterButton(x, y)) {
            this.handleKey(GameCanvas.KEY_SOFT_LEFT);
        } else if (this.owner.isInRightButton(x, y)) {
            this.handleKey(GameCanvas.KEY_SOFT_RIGHT);
        }
    }
}
