/*
 * Keeps the game's shared state in static fields and copies it between memory and a MIDP record
 * store; it also loads start-up resources and draws outlined text. ensureRecords must run first so
 * that records 1 to 4 exist, because saveRecord uses setRecord and loadRecord opens the store
 * without creating it. Save slots 0 to 2 each map to a 427-byte record with a fixed byte layout,
 * and settingsSlot maps to a 20-byte record of global settings. Every slot save or load also
 * rewrites or rereads that settings record. Values wider than a byte are split into base-100
 * digits, one per byte; single-byte fields keep only -128 to 127.
 */
package unnamed;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameCanvas extends FullCanvas implements Runnable {
    // Record (settingsSlot + 1) holds the global settings; the records before it hold the save slots.
    public static byte settingsSlot = 3;
    /**
     * This byte and the five declared below it are global settings, kept in settings-record bytes
     * 3 to 8 rather than in a save slot.
     */
    public static byte attackBoost = 0;
    public static byte debugMode = 0;
    public static byte activateCount = 0;
    public static byte armorId = 0;
    public static byte cursorCol2 = 0;
    public static byte expBonusTier = 0;
    /**
     * stateFlag, battleCount, experience and bonusFlag are each saved as one byte at slot offsets
     * 410 to 413, so values outside the byte range wrap on reload.
     */
    public static int stateFlag = 0;
    public static int battleCount = 0;
    public static int experience = 0;
    public static int bonusFlag = 0;
    /**
     * currentScreen, exitCode and frameCounter3 occupy slot offsets 78, 79 and 80.
     */
    static int currentScreen = 0;
    static int exitCode = -1;
    static int frameCounter3 = 0;
    /**
     * loadRecord sets lastMenuItem and currentMenuItem from slot bytes 70-71 and 72-73, two
     * base-100 digits each.
     */
    static int lastMenuItem = -1;
    static int currentMenuItem = -1;
    /**
     * Set by loadRecord from slot byte 384, which saveRecord fills from
     * sprites[activeActor].sequenceId.
     */
    static short armorIndexShort = -1;
    static int activeActor = 0;
    static int boardOffset = 0;
    public static int lineOffset = 0;
    public static int[] flagsArray = new int[6];
    public static int difficulty2 = 1;
    /**
     * Saved as two base-100 digits: 999 becomes bytes 9 and 99 and reloads as 9*100+99 = 999.
     */
    public static int gold = 999;
    /**
     * Index 0 lives in the settings record and is shared by all slots; indexes 1 and 2 are stored
     * per slot.
     */
    public static int[] kingdomScores = { 0, 0, 0 };
    public static int[] baseStats = new int[6];
    public static int[] altBaseStats = new int[6];
    public static short[] actionCounts = new short[100];
    public static short[] effects = new short[4];
    /**
     * These defaults apply only until a slot is loaded, because loadRecord overwrites all 16
     * entries from slot bytes 250 to 265.
     */
    public static short[] keyMap = { -1, 0, -1, -1, -1, 16, -1, -1, -1, 25, -1, 31, 32, 33, 35, -1 };
    public static short[] bagArray = new short[50];
    static SpriteAnimator[] sprites = new SpriteAnimator[100];
    static SpriteAnimator[] enemyList = new SpriteAnimator[10];
    short[] itemIds;
    short viewTop;
    short viewLeft;
    static boolean hudVisible = false;
    public static short[] deck = new short[50];
    public static short[] bossFlags = new short[6];
    public int gameState;
    /**
     * Only columns 0 and 2 are saved, so column 1 keeps its in-memory values across a load. Row 4
     * uses two base-100 digits per value; rows 0 to 3 use one byte each.
     */
    public static short[][] baseCosts = { { 0, 99, 99 }, { 0, 99, 99 }, { 0, 99, 99 }, { 0, 99, 99 }, { 99, 7, 100 } };
    public short[][] table;
    static StringBuffer[] textBuffers = new StringBuffer[200];
    private final byte variant;
    static long timestamp;
    static int counter = 0;
    /**
     * Becomes true only when loadResources completes without an exception.
     */
    boolean exitRequested;
    /**
     * Stored at settings byte 10; ensureRecords seeds that byte with -1 in a new store.
     */
    public static byte noneValue = -1;

    /**
     * Loads text tables, images 1 to 8 and one sprite per id in itemIds, then builds one animator
     * per id plus the fixed enemyList entries. itemIds must be set before the call. Each id is
     * used directly as an index into sprites, so every id must be below 100.
     */
    private void loadResources() {
        try {
            RenderUtil.loadTexts("/duiHua.txt", SceneController.textLines, 499);
            RenderUtil.loadTexts("/item.txt", textBuffers, 499);
            for (int i = 1; i < 9; i++) {
                RenderUtil.loadImage(i);
            }

            for (int i = 0; i < itemIds.length; i++) {
                RenderUtil.loadSprite(itemIds[i]);
            }

            for (int i = 0; i < itemIds.length; i++) {
                sprites[itemIds[i]] = new SpriteAnimator(itemIds[i], 0);
            }
            // All item animators start at interval 1; the statements below then override
            // individual entries.
            for (int i = 0; i < this.itemIds.length; i++){ sprites[this.itemIds[i]].tickInterval = 1; }
            enemyList[0] = new SpriteAnimator(3, 0);
            enemyList[1] = new SpriteAnimator(34, 0);
            enemyList[2] = new SpriteAnimator(3, 0);
            enemyList[3] = new SpriteAnimator(1, 0);
            enemyList[4] = new SpriteAnimator(98, 0);
            enemyList[1].tickInterval = 2;
            // These two lines require itemIds to contain 7 and 8. Otherwise sprites[7] or
            // sprites[8] is null, the catch below runs, and exitRequested stays false.
            sprites[7].tickInterval = 999999999;
            sprites[8].tickInterval = 999999999;
            this.exitRequested = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println("30");
        }

    }

    /**
     * Draws the text four times in borderColor, shifted one pixel left, right, up and down, then
     * draws it once unshifted in textColor on top to produce a one-pixel outline. The Graphics
     * colour is left at textColor.
     */
    static void drawOutlinedText(final Graphics graphics, final String text, final int x, final int y, final int borderColor, final int textColor, final int anchor) {
        graphics.setColor(borderColor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Returns true when the store already holds more than two records. Otherwise it adds three
     * zeroed 427-byte slot records (ids 1 to 3) and one 20-byte settings record (id 4), and it
     * returns false even though the records now exist.
     */
    boolean ensureRecords() {
        boolean hasRecords = false;
        try {
            RecordStore recordStore = RecordStore.openRecordStore("shenfa_myyz6", true);
            hasRecords = recordStore.getNumRecords() > 2;
            if (!hasRecords) {
                // Zero-filled, so byte 409 of a new slot reads 0. loadRecord returns that byte,
                // which separates never-saved slots from saved ones.
                byte[] initialData = new byte[427];
                recordStore.addRecord(initialData, 0, initialData.length);
                recordStore.addRecord(initialData, 0, initialData.length);
                recordStore.addRecord(initialData, 0, initialData.length);
                byte[] metadata = new byte[20];
                // Seeds noneValue's byte so that loading a new settings record gives -1 instead of
                // 0.
                metadata[10] = -1;
                recordStore.addRecord(metadata, 0, metadata.length);
                recordStore.closeRecordStore();
                recordStore = null;
            }
            recordStore = null;
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println("8");
        }
        return hasRecords;
    }

    /**
     * Writes the settings record when recordIndex equals settingsSlot. Otherwise it packs the full
     * game state into a slot record and then saves the settings too. Record ids start at 1, so
     * slot n is stored in record n + 1; for example, settingsSlot 3 goes to record 4.
     */
    final static void saveRecord(final int recordIndex) {
        if (recordIndex == settingsSlot) {
            try {
                byte[] metadata = new byte[20];
                // Splits the score into three base-100 digits: 123456 gives 56, 34 and 12, which
                // loadRecord reassembles as 56 + 3400 + 120000.
                metadata[0] = (byte) (kingdomScores[0] % 100);
                metadata[1] = (byte) (kingdomScores[0] % 10000 / 100);
                metadata[2] = (byte) (kingdomScores[0] / 10000);
                metadata[3] = attackBoost;
                metadata[4] = debugMode;
                metadata[5] = activateCount;
                metadata[6] = armorId;
                metadata[7] = cursorCol2;
                metadata[8] = expBonusTier;
                metadata[9] = currentTown;
                metadata[10] = noneValue;
                metadata[11] = mapTheme;
                RecordStore recordStore = RecordStore.openRecordStore("shenfa_myyz6", true);
                recordStore.setRecord(recordIndex + 1, metadata, 0, metadata.length);
                recordStore.closeRecordStore();
                recordStore = null;
                metadata = null;
            }
            catch (RecordStoreException e) {
                e.printStackTrace();
                System.out.println("9");
            }
        }
        else {
            int pos = 0;
            try {
                byte[] dataArray = new byte[427];
                // The tail bytes 418 to 426 hold stage-table entries and the per-slot kingdom
                // scores, placed after every other block.
                dataArray[424] = (byte) MapScene.stageTable[1][1][0];
                dataArray[425] = (byte) MapScene.stageTable[1][2][0];
                dataArray[426] = (byte) MapScene.stageTable[1][3][0];
                dataArray[418] = (byte) (kingdomScores[1] % 100);
                dataArray[419] = (byte) (kingdomScores[1] % 10000 / 100);
                dataArray[420] = (byte) (kingdomScores[1] / 10000);
                dataArray[421] = (byte) (kingdomScores[2] % 100);
                dataArray[422] = (byte) (kingdomScores[2] % 10000 / 100);
                dataArray[423] = (byte) (kingdomScores[2] / 10000);
                // Scene flags start at offset 0 and must end before offset 15, where stage is
                // written.
                for (int i = 0; i < SceneController.flags.length; ++i)
                    dataArray[i] = (byte) SceneController.flags[i];
                dataArray[15] = (byte) SceneController.stage;
                dataArray[16] = (byte) SceneController.substep;
                dataArray[17] = (byte) SceneController.subIndex;
                dataArray[18] = (byte) SceneController.actionCount;
                // Map flags fill offsets 19 up to 68; selection at 69 bounds this block.
                for (int i = 19; i < 19 + MapScene.instance.flags.length; ++i)
                    dataArray[i] = (byte) MapScene.instance.flags[i - 19];
                dataArray[69] = (byte) MapScene.instance.selection;
                // Player coordinates use two base-100 digits each; x = 345 is stored as 3 and 45.
                dataArray[70] = (byte) (MapScene.instance.playerX / 100);
                dataArray[71] = (byte) (MapScene.instance.playerX % 100);
                dataArray[72] = (byte) (MapScene.instance.playerY / 100);
                dataArray[73] = (byte) (MapScene.instance.playerY % 100);
                dataArray[74] = (byte) MapScene.instance.highlightCase[0];
                dataArray[75] = (byte) MapScene.instance.highlightCase[1];
                dataArray[76] = (byte) MapScene.instance.highlightIndex[0];
                dataArray[77] = (byte) MapScene.instance.highlightIndex[1];
                dataArray[78] = (byte) currentScreen;
                dataArray[79] = (byte) exitCode;
                dataArray[80] = (byte) frameCounter3;
                pos = 81;
                // Writes two bytes per template entry starting at 81. The fixed field at 117
                // limits the loop to 36 bytes, so more entries would overwrite boardOffset and
                // lineOffset.
                for (int i = 0; i < unitTemplates.length; ++i) {
                    for (int j = 0; j < unitTemplates[i].length; ++j) {
                        dataArray[pos++] = (byte) unitTemplates[i][j][2];
                        dataArray[pos++] = (byte) unitTemplates[i][j][3];
                    }
                }
                dataArray[117] = (byte) boardOffset;
                dataArray[118] = (byte) lineOffset;
                for (int i = 119; i < 119 + flagsArray.length; ++i)
                    dataArray[i] = (byte) flagsArray[i - 119];
                dataArray[125] = (byte) difficulty2;
                // Only the digit pair 126-127 is read back into gold.
                dataArray[126] = (byte) (gold / 100);
                dataArray[127] = (byte) (gold % 100);
                dataArray[130] = (byte) (kingdomScores[1] / 100);
                dataArray[131] = (byte) (kingdomScores[1] % 100);
                dataArray[132] = (byte) (kingdomScores[2] / 100);
                dataArray[133] = (byte) (kingdomScores[2] % 100);
                dataArray[134] = (byte) (baseStats[0] / 100);
                dataArray[135] = (byte) (baseStats[0] % 100);
                dataArray[136] = (byte) (baseStats[1] / 100);
                dataArray[137] = (byte) (baseStats[1] % 100);
                dataArray[138] = (byte) (baseStats[2] / 100);
                dataArray[139] = (byte) (baseStats[2] % 100);
                dataArray[140] = (byte) (baseStats[3] / 100);
                dataArray[141] = (byte) (baseStats[3] % 100);
                dataArray[142] = (byte) (baseStats[4] / 100);
                dataArray[143] = (byte) (baseStats[4] % 100);
                dataArray[144] = (byte) (baseStats[5] / 100);
                dataArray[145] = (byte) (baseStats[5] % 100);
                // Array blocks are laid out back to back: actionCounts 146-245, effects 246-249,
                // keyMap 250-265, bagArray 266-315, deck 316-365, bossFlags 366-371.
                for (int i = 146; i < 146 + actionCounts.length; ++i)
                    dataArray[i] = (byte) actionCounts[i - 146];
                for (int i = 246; i < 246 + effects.length; ++i)
                    dataArray[i] = (byte) effects[i - 246];
                for (int i = 250; i < 250 + keyMap.length; ++i)
                    dataArray[i] = (byte) keyMap[i - 250];
                for (int i = 266; i < 266 + bagArray.length; ++i)
                    dataArray[i] = (byte) bagArray[i - 266];
                for (int i = 316; i < 316 + deck.length; ++i)
                    dataArray[i] = (byte) deck[i - 316];
                for (int i = 366; i < 366 + bossFlags.length; ++i)
                    dataArray[i] = (byte) bossFlags[i - 366];
                dataArray[372] = (byte) baseCosts[0][0];
                dataArray[373] = (byte) baseCosts[1][0];
                dataArray[374] = (byte) baseCosts[2][0];
                dataArray[375] = (byte) baseCosts[3][0];
                dataArray[376] = (byte) baseCosts[0][2];
                dataArray[377] = (byte) baseCosts[1][2];
                dataArray[378] = (byte) baseCosts[2][2];
                dataArray[379] = (byte) baseCosts[3][2];
                dataArray[380] = (byte) (baseCosts[4][0] / 100);
                dataArray[381] = (byte) (baseCosts[4][0] % 100);
                dataArray[382] = (byte) (baseCosts[4][2] / 100);
                dataArray[383] = (byte) (baseCosts[4][2] % 100);
                dataArray[384] = (byte) sprites[activeActor].sequenceId;
                // Column 2 of each expTable row goes from 385 onward and must end before 409,
                // which limits expTable to 24 rows.
                for (int i = 385; i < 385 + expTable.length; ++i)
                    dataArray[i] = (byte) expTable[i - 385][2];
                // Marks the slot as saved; loadRecord returns this byte.
                dataArray[409] = 1;
                dataArray[410] = (byte) stateFlag;
                dataArray[411] = (byte) battleCount;
                dataArray[412] = (byte) experience;
                dataArray[413] = (byte) bonusFlag;
                // Stored inverted: 0 means visible, and loadRecord reads it back with == 0.
                dataArray[414] = (byte) (hudVisible ? 0 : 1);
                RecordStore recordStore = RecordStore.openRecordStore("shenfa_myyz6", true);
                // setRecord needs the record to exist already, which relies on ensureRecords
                // having created ids 1 to 3.
                recordStore.setRecord(recordIndex + 1, dataArray, 0, dataArray.length);
                recordStore.closeRecordStore();
                recordStore = null;
                dataArray = null;
            }
            catch (RecordStoreException e) {
                e.printStackTrace();
                System.out.println("9");
            }
            // Each slot save also writes the global settings, so both records stay current
            // together.
            saveRecord(settingsSlot);
        }

    }

    /**
     * Mirrors saveRecord's layout. It returns -1 for the settings slot; for a game slot it returns
     * byte 409, which is 1 after a save and 0 for a never-saved slot. Loading a game slot also
     * reloads the settings at the end.
     */
    int loadRecord(final int n) {
        if (n == settingsSlot) {
            // If the store or record cannot be read, the catch leaves this zeroed array in place,
            // so every setting loads as 0.
            byte[] data1 = new byte[20];
            try {
                RecordStore recordStore = RecordStore.openRecordStore("shenfa_myyz6", false);
                data1 = recordStore.getRecord(n + 1);
                recordStore.closeRecordStore();
                recordStore = null;
            }
            catch (Exception e) {
                e.printStackTrace();
                System.out.println("7");
            }

            // Reset before summing the digits so that an earlier value does not carry over.
            kingdomScores[0] = 0;
            kingdomScores[0] += data1[0];
            kingdomScores[0] += data1[1] * 100;
            kingdomScores[0] += data1[2] * 10000;
            attackBoost = data1[3];
            debugMode = data1[4];
            activateCount = data1[5];
            armorId = data1[6];
            cursorCol2 = data1[7];
            expBonusTier = data1[8];
            currentTown = data1[9];
            noneValue = data1[10];
            mapTheme = data1[11];
            return -1;
        }
        // As for the settings record, a read failure leaves zeros, and the load then sets the
        // state from all-zero bytes.
        byte[] recordData = new byte[427];
        try {
            RecordStore recordStore = RecordStore.openRecordStore("shenfa_myyz6", false);
            recordData = recordStore.getRecord(n + 1);
            recordStore.closeRecordStore();
            recordStore = null;
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println("7");
        }
        kingdomScores[1] = 0;
        kingdomScores[2] = 0;
        // A zero byte keeps the current stage-table value instead of overwriting it; new records
        // are all zeros.
        if (recordData[424] != 0) {
            MapScene.stageTable[1][1][0] = recordData[424];
        }
        if (recordData[425] != 0) {
            MapScene.stageTable[1][2][0] = recordData[425];
        }
        if (recordData[426] != 0) {
            MapScene.stageTable[1][3][0] = recordData[426];
        }
        kingdomScores[1] += recordData[418];
        kingdomScores[1] += recordData[419] * 100;
        kingdomScores[1] += recordData[420] * 10000;
        kingdomScores[2] += recordData[421];
        kingdomScores[2] += recordData[422] * 100;
        kingdomScores[2] += recordData[423] * 10000;
        for (int i = 0; i < SceneController.flags.length; ++i) {
            SceneController.flags[i] = (short) recordData[i];
        }
        SceneController.stage = recordData[15];
        SceneController.substep = recordData[16];
        SceneController.subIndex = recordData[17];
        SceneController.actionCount = recordData[18];
        for (int i = 19; i < 19 + MapScene.instance.flags.length; ++i) {
            MapScene.instance.flags[i - 19] = recordData[i];
        }
        MapScene.instance.selection = recordData[69];
        // Reassembles the two digits; bytes 3 and 45 give 345.
        lastMenuItem = recordData[70] * 100 + recordData[71];
        currentMenuItem = recordData[72] * 100 + recordData[73];
        armorIndexShort = (short) recordData[384];
        MapScene.instance.highlightCase[0] = recordData[74];
        MapScene.instance.highlightCase[1] = recordData[75];
        MapScene.instance.highlightIndex[0] = recordData[76];
        MapScene.instance.highlightIndex[1] = recordData[77];
        currentScreen = recordData[78];
        exitCode = recordData[79];
        frameCounter3 = recordData[80];
        int n3 = 81;
        for (int i = 0; i < unitTemplates.length; ++i) {
            for (int j = 0; j < unitTemplates[i].length; ++j) {
                unitTemplates[i][j][2] = recordData[n3++];
                unitTemplates[i][j][3] = recordData[n3++];
            }
        }
        boardOffset = recordData[117];
        lineOffset = recordData[118];
        for (int i = 119; i < 119 + flagsArray.length; ++i) {
            flagsArray[i - 119] = recordData[i];
        }
        difficulty2 = recordData[125];
        // Only bytes 126-127 are used here; bytes 130 to 133 are not read by this method.
        gold = recordData[126] * 100 + recordData[127];
        baseStats[0] = recordData[134] * 100 + recordData[135];
        baseStats[1] = recordData[136] * 100 + recordData[137];
        baseStats[2] = recordData[138] * 100 + recordData[139];
        baseStats[3] = recordData[140] * 100 + recordData[141];
        baseStats[4] = recordData[142] * 100 + recordData[143];
        baseStats[5] = recordData[144] * 100 + recordData[145];
        for (int i = 146; i < 146 + actionCounts.length; ++i) {
            actionCounts[i - 146] = (short) recordData[i];
        }
        for (int i = 246; i < 246 + effects.length; ++i) {
            effects[i - 246] = (short) recordData[i];
        }
        for (int i = 250; i < 250 + keyMap.length; ++i) {
            keyMap[i - 250] = (short) recordData[i];
        }
        for (int i = 266; i < 266 + bagArray.length; ++i) {
            bagArray[i - 266] = (short) recordData[i];
        }
        for (int i = 316; i < 316 + deck.length; ++i) {
            deck[i - 316] = (short) recordData[i];
        }
        for (int i = 366; i < 366 + bossFlags.length; ++i) {
            bossFlags[i - 366] = (short) recordData[i];
        }
        baseCosts[0][0] = (short) recordData[372];
        baseCosts[1][0] = (short) recordData[373];
        baseCosts[2][0] = (short) recordData[374];
        baseCosts[3][0] = (short) recordData[375];
        baseCosts[0][2] = (short) recordData[376];
        baseCosts[1][2] = (short) recordData[377];
        baseCosts[2][2] = (short) recordData[378];
        baseCosts[3][2] = (short) recordData[379];
        // Row 4 values are rebuilt from digit pairs, for example 1 and 0 give 100, then cast to
        // short.
        baseCosts[4][0] = (short) (recordData[380] * 100 + recordData[381]);
        baseCosts[4][2] = (short) (recordData[382] * 100 + recordData[383]);
        for (int i = 385; i < 385 + expTable.length; ++i) {
            expTable[i - 385][2] = (short) recordData[i];
        }
        // altBaseStats receives a copy of the just-loaded base stats, so both arrays start equal.
        for (int i = 0; i < baseStats.length; ++i) {
            altBaseStats[i] = baseStats[i];
        }
        byte slotState = recordData[409];
        stateFlag = recordData[410];
        battleCount = recordData[411];
        experience = recordData[412];
        bonusFlag = recordData[413];
        hudVisible = recordData[414] == 0;
        recordData = null;
        // Settings are reloaded after the slot, so the global kingdomScores[0] and the other
        // settings reflect the settings record.
        loadRecord(settingsSlot);
        return slotState;
    }

    /**
     * Settings-record bytes 9 and 11; they are declared here but used by both save and load.
     */
    public static byte currentTown = 0;
    static byte mapTheme = 0;
}
