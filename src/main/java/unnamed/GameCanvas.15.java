/*
 * Runs the turn-based battle layer: static fields hold combatant stats, rewards and end-of-battle
 * signals, and the methods derive those stats, compact inventory arrays into menu tables, reroll
 * the two tile grids and decide when a fight ends. setupEnemyStats must run before
 * applyPlayerStats, because the latter reads the expGain and goldGain the former leaves and then
 * scales them. Row 4 of damageTableB is the opponent's HP row that checkSceneExit watches, and row
 * 4 of baseCosts is the side whose column 0 reaching zero ends the fight first. When a fight ends,
 * checkSceneExit sets ended, starts a RenderUtil wipe and hands an event id and menu positions to
 * SceneController or MapScene, so later calls return at once.
 */
package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

/**
 * Most state is static, so every instance and the other classes that read GameCanvas fields share
 * one copy; the instance fields hold the menu cursor, the compacted tables and the two tile grids.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    public static byte  expBoostLevel    = 0;
    public static byte  goldBoost        = 0;
    /**
     * Used only by scene 16 at stage 0, where the opponent's HP threshold is fontSize2 / 3 * 2 in
     * integer math: 80 / 3 = 26, times 2 gives 52.
     */
    public static short fontSize2        = 80;
    static boolean      bossDefeated2    = false;
    static boolean      gameOver         = false;
    static int          exitCode         = -1;
    static boolean      chargeFlag       = false;
    static boolean      askRevive        = false;
    static boolean      gameOver2        = false;

    /**
     * When true, applyPlayerStats multiplies both rewards by 10.
     */
    static boolean      active           = false;
    static boolean      guardFlag        = false;
    static int          lastMenuItem     = -1;
    static int          currentMenuItem  = -1;
    static short        armorIndexShort  = -1;
    static boolean      isHelpOpen       = false;

    static int          sceneId          = 0;

    /**
     * Despite its name, applyPlayerStats reads these six values as the stats it turns into
     * attackBonus and the column 2 entries of baseCosts.
     */
    public static int[]  enemyHp   = new int[6];
    public static int[]  calcStats   = new int[6];
    /**
     * Indices 0-37 are collected by index into flagIndices; indices 38-99 become [index, count]
     * pairs in activeActions. Index 43 being nonzero enables askRevive.
     */
    public static short[] actionCounts      = new short[100];
    public static short deckSize       = 0;
    public static short[] flagIndices   = null;

    /**
     * An entry of -1 marks an empty slot that buildTables skips. Java starts the array at 0, so
     * slots count as filled until something sets them to -1.
     */
    public static short[] effects  = new short[4];
    public static short deckLimit   = 0;
    public static short activeCount  = 0;

    public static short[][] activeActions = null;
    public static short[]   equipIndices  = null;

    /**
     * buildSkillTable keeps the entries that are not -1 in order. With these defaults that gives 7
     * values: 0, 16, 25, 31, 32, 33, 35.
     */
    public static short[] keyMap = {
        -1, 0, -1, -1, -1, 16, -1, -1, -1, 25, -1, 31, 32, 33, 35, -1
    };

    /**
     * Entries other than -1 are copied into itemIndices. Unset entries are 0, not -1, so they
     * count as items.
     */
    public static short[] bagArray = new short[50];

    public int[] armorIds  = null;
    public int[] itemIndices = null;
    public int   colsA       = 0;
    public int   colsB       = 0;
    public boolean hasMoved  = false;
    public boolean hasActed  = false;
    public int   cursorRow  = 0;
    public int   cursor    = 0;

    public static short dropChance        = 0;
    static short        bossStage         = 0;
    public static int   bonusBase         = 25;
    public static boolean exitRequested2  = false;


    /**
     * Rows are indexed by levelRange. Column 0 is the level subtracted to get levelOffset, column
     * 2 the base gold and column 3 the base experience; setupEnemyStats never reads column 1.
     */
    public static int[][] statTable = {
        {1, 1, 0, 0}, {12, 17, 70, 110}, {6, 11, 50, 100}, {15, 20, 80, 115},
        {1, 5, 30, 80}, {18, 21, 90, 120}, {18, 21, 90, 120},
        {9, 14, 60, 105}, {3, 8, 40, 90}
    };

    /**
     * Rows 0-3 take three derived values per stat, row 4 takes four vitality values and row 5 uses
     * only column 0, so the row lengths match the writes in setupEnemyStats.
     */
    public static int[][] defenseBonus =
    { {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0},
      {0, 0, 0, 0}, {0, 0}
    };

    /**
     * The same layout as defenseBonus, filled by applyPlayerStats from enemyHp.
     */
    public static int[][] attackBonus =
    { {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0},
      {0, 0, 0, 0}, {0, 0}
    };

    public boolean dirty3;

    /**
     * A rerolled cell becomes 5 with odds 1 in hitOdds (1/9). Otherwise it becomes 6 with odds 1
     * in dodgeOdds, which is 8/9 × 1/20, about 4.4% overall.
     */
    public static short hitOdds         = 9;
    public static short dodgeOdds       = 20;
    /**
     * One-shot flag: mutateGridB turns the next rerolled block into 4 and then clears the flag.
     */
    public static boolean bonusEarned   = false;
    public static boolean idle          = true;
    public static boolean ended         = false;

    /**
     * applyPlayerStats sets expGain to zero once this reaches 20.
     */
    public static short comboCount2 = 1;
    public static int   goldGain    = 0;
    public static int   expGain     = 0;


    public static int drawCount = 0;

    public static int cursorRowX = 0;

    /**
     * Cells whose value is 7-16 get a new value; cells already at 0-6 or 17 and up are left alone.
     * maxRoll is inclusive, so maxRoll 4 gives values 0-4 unless a 5 or 6 is rolled first.
     */
    public void mutateSlots(int maxRoll) {
        // These helpers have four rows, so a grid with more than four rows would throw
        // ArrayIndexOutOfBoundsException.
        int[] rowMutated  = {0, 0, 0, 0};
        int[][] rowBounds = {{-1,-1},{-1,-1},{-1,-1},{-1,-1}};
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                if (cells[r][c][0] > 6 && cells[r][c][0] < 17) {
                    // Math.abs of nextInt() % n yields 0..n-1, so comparing with 0 gives a 1-in-n
                    // chance.
                    if (Math.abs(random.nextInt() % hitOdds)   == 0)
                        cells[r][c][0] = 5;
                    else if (Math.abs(random.nextInt() % dodgeOdds) == 0)
                        cells[r][c][0] = 6;
                    else
                        cells[r][c][0] = (short) Math.abs(random.nextInt() % (maxRoll + 1));
                    // Column 0 of rowBounds marks that the row had a change, and column 1 ends up
                    // as the last changed column, because the scan moves left to right.
                    rowMutated[r]++;
                    rowBounds[r][0] = 0;
                    rowBounds[r][1] = c;
                }
            }
        }
        // Every cell from column 0 to the last changed column gets the offset, including unchanged
        // cells before it. Example: two changes in a row with cellHeight 20 give -30 - 40 = -70;
        // rows with no change keep -1 and are skipped.
        for (int r = 0; r < cells.length; r++)
            for (int c = 0; c <= rowBounds[r][1] && rowBounds[r][0] >= 0; c++)
                cells[r][c][2] = (short) (-30 - rowMutated[r] * cellHeight);
    }

    public static short[][] baseCosts = {
        {0, 99, 99}, {0, 99, 99}, {0, 99, 99}, {0, 99, 99}, {99, 7, 100}
    };

    public static short[][] damageTableB = {
        {99, 99, 99}, {99, 99, 99}, {99, 99, 99}, {99, 99, 99}, {100, 1, 100}
    };

    public int frameCounter;
    public int gaugeValue;
    public int cellHeight;
    public short[][][] cells;
    public short[][][] blocks;
    private final byte displayMode;
    static Random random = new Random();
    static boolean debugStats = false;
    public int scrollOffset;

    /**
     * copyDefaultSpeeds runs first. Each list is then built in two passes, a count and a fill, so
     * the arrays come out exactly sized and hold only the entries that qualify.
     */
    public static void buildTables() {
        copyDefaultSpeeds();

        deckSize = 0;
        for (int i = 0; i < 38; i++)
            if (actionCounts[i] != 0) deckSize++;
        // Holds indices, not counts. If actionCounts[2] and [5] are the only nonzero entries below
        // 38, this is {2, 5}.
        flagIndices = new short[deckSize];
        int idx = 0;
        for (int i = 0; i < 38; i++)
            if (actionCounts[i] != 0) flagIndices[idx++] = (short) i;

        deckLimit = 0;
        for (int i = 0; i < effects.length; i++)
            if (effects[i] != -1) deckLimit++;
        // Unlike flagIndices, this holds the effect values themselves, in slot order.
        equipIndices = new short[deckLimit];
        idx = 0;
        for (int i = 0; i < effects.length; i++)
            if (effects[i] != -1) equipIndices[idx++] = effects[i];

        activeCount = 0;
        for (int i = 38; i < actionCounts.length; i++)
            if (actionCounts[i] != 0) activeCount++;
        // Each pair keeps the index (38 or above) and its count, so menus can show how many of
        // each there are.
        activeActions = new short[activeCount][2];
        idx = 0;
        for (int i = 38; i < actionCounts.length; i++) {
            if (actionCounts[i] != 0) {
                activeActions[idx][0] = (short) i;
                activeActions[idx][1] = actionCounts[i];
                idx++;
            }
        }

        // the last set flag in this list decides the chapter
        if (SceneController.flags[3]  != 0) Config.chapter = 1;
        // Each later check overwrites Config.chapter, so with flags 3 and 9 set, the chapter ends
        // as 5. With none set, chapter keeps its old value.
        if (SceneController.flags[4]  != 0) Config.chapter = 2;
        if (SceneController.flags[6]  != 0) Config.chapter = 3;
        if (SceneController.flags[7]  != 0) Config.chapter = 4;
        if (SceneController.flags[9]  != 0) Config.chapter = 5;
        if (SceneController.flags[10] != 0) Config.chapter = 6;
        if (SceneController.flags[11] != 0) Config.chapter = 7;
    }

    /**
     * Rebuilds the item menu and resets its cursor to the top-left. hasActed is true only when the
     * bag has no entries, which marks the menu as having nothing to pick.
     */
    public void buildItemTable() {
        cursor    = 0;
        cursorRow = 0;
        hasActed   = false;
        colsB      = 0;
        for (int i = 0; i < bagArray.length; i++)
            if (bagArray[i] != -1) colsB++;
        itemIndices = new int[colsB];
        int idx = 0;
        for (int i = 0; i < bagArray.length; i++)
            if (bagArray[i] != -1) itemIndices[idx++] = bagArray[i];
        if (colsB == 0) hasActed = true;
    }

    /**
     * Does the same as buildItemTable for keyMap, using colsA, armorIds and hasMoved. With the
     * default keyMap, colsA is 7 and hasMoved stays false.
     */
    public void buildSkillTable() {
        cursor    = 0;
        cursorRow = 0;
        hasMoved   = false;
        colsA      = 0;
        for (int i = 0; i < keyMap.length; i++)
            if (keyMap[i] != -1) colsA++;
        armorIds = new int[colsA];
        int idx = 0;
        for (int i = 0; i < keyMap.length; i++)
            if (keyMap[i] != -1) armorIds[idx++] = keyMap[i];
        if (colsA == 0) hasMoved = true;
    }

    /**
     * Rerolls blocks the same way mutateSlots rerolls cells, except that a pending bonusEarned
     * overrides the rolled value of the first rerolled block with 4.
     */
    public void mutateGridB(int maxRoll) {
        int[] rowMutated  = {0, 0, 0, 0};
        int[][] rowBounds = {{-1,-1},{-1,-1},{-1,-1},{-1,-1}};
        for (int r = 0; r < blocks
            .length; r++) {
            for (int c = 0; c < blocks
                [r].length; c++) {
                if (blocks
                    [r][c][0] > 6 && blocks
                    [r][c][0] < 17) {
                    if (Math.abs(random.nextInt() % hitOdds)   == 0)
                        blocks
                        [r][c][0] = 5;
                    else if (Math.abs(random.nextInt() % dodgeOdds) == 0)
                        blocks
                        [r][c][0] = 6;
                    else
                        blocks
                        [r][c][0] = (short) Math.abs(random.nextInt() % (maxRoll + 1));
                    // This runs after the roll, so the bonus replaces even a 5 or 6, and only one
                    // block per call can receive it.
                    if (bonusEarned) { blocks
                        [r][c][0] = 4; bonusEarned = false; }
                    rowMutated[r]++;
                    rowBounds[r][0] = 0;
                    rowBounds[r][1] = c;
                }
            }
        }
        // Gives blocks the same negative offset as mutateSlots: columns 0 through the last changed
        // column of each changed row, -30 minus count × cellHeight.
        for (int r = 0; r < blocks
            .length; r++)
            for (int c = 0; c <= rowBounds[r][1] && rowBounds[r][0] >= 0; c++)
                blocks
                    [r][c][2] = (short) (-30 - rowMutated[r] * cellHeight);
    }

    /**
     * Called with the current scene code, it does nothing while idle or ended is set. The first
     * branch that matches wins, so defeat through baseCosts[4][0] is checked before any win
     * condition.
     */
    public void checkSceneExit(int sceneCode) {
        if (idle || ended) return;
        bossDefeated2 = false;
        // If both sides are at zero at once, this branch is taken and damageTableB is never
        // checked.
        if (baseCosts[4][0] <= 0) {
            bossDefeated2 = true;
            ended         = true;
            RenderUtil.startWipe(RenderUtil.savedState);
            isHelpOpen = true;
            // A revive is offered only when action 43 is held and exitRequested2 is off; otherwise
            // askRevive keeps its current value.
            if (!exitRequested2) askRevive = actionCounts[43] != 0;
            chargeFlag = false; guardFlag = false;
            // gameOver2 suppresses the preset reload, so that mode ends without
            // SceneController.loadPreset being called.
            if (!gameOver2) SceneController.loadPreset(sceneCode);

        } else if (gameOver2) {
            // In gameOver2 mode the fight ends when the opponent reaches zero, and no scene event
            // is queued.
            if (damageTableB[4][0] <= 0) {
                ended = true;
                RenderUtil.startWipe(RenderUtil.savedState);
                isHelpOpen = true;
            }

        } else if (sceneCode == 16) {
            // In scenes 16 and 7 the three flags are cleared on every call, not only when the
            // fight ends.
            gameOver2 = false; chargeFlag = false; guardFlag = false;
            if (SceneController.stage == 0) {
                // At stage 0 this does not set ended. It sets idle and gameOver with exitCode 7
                // when HP is 52 or less (see fontSize2), and idle then stops further calls. Other
                // stages besides 0 and 10 never end here.
                if (damageTableB[4][0] <= fontSize2 / 3 * 2) {
                    RenderUtil.startWipe(RenderUtil.savedState);
                    idle = true; exitCode = 7; gameOver = true;
                }
            } else if (SceneController.stage == 10) {
                if (damageTableB[4][0] <= 0) {
                    ended          = true;
                    RenderUtil.startWipe(RenderUtil.savedState);
                    isHelpOpen  = true;
                    SceneController.sceneActive = true;
                    SceneController.eventId     = 221;
                    sceneId = 3; lastMenuItem = 56; currentMenuItem = 364;
                    armorIndexShort    = 0;
                }
            }
        } else if (sceneCode == 7) {
            gameOver2 = false; chargeFlag = false; guardFlag = false;
            if (SceneController.stage == 5) {
                // Column 2 holds the starting HP set by setupEnemyStats, so at stage 5 the fight
                // ends at half of it: with 300 it ends at 150 or below.
                if (damageTableB[4][0] <= damageTableB[4][2] / 2) {
                    ended          = true;
                    RenderUtil.startWipe(RenderUtil.savedState);
                    isHelpOpen  = true;
                    SceneController.sceneActive = true;
                    SceneController.eventId     = 110;
                    sceneId = 2; lastMenuItem = 176; currentMenuItem = 368;
                    armorIndexShort    = 6;
                }
            } else {
                // Every other stage in scene 7 ends at zero HP and also resets
                // SceneController.substep and MapScene.frameCount to restart the map sequence.
                if (damageTableB[4][0] <= 0) {
                    ended          = true;
                    RenderUtil.startWipe(RenderUtil.savedState);
                    isHelpOpen  = true;
                    SceneController.sceneActive = true;
                    SceneController.eventId     = 62;
                    SceneController.substep = 6;
                    MapScene.frameCount = 0;
                    sceneId = 0; lastMenuItem = 112; currentMenuItem = 128;
                    armorIndexShort    = 6;
                }
            }
        } else {
            // For the remaining scene codes, the three flags are cleared once HP reaches zero.
            // Only the codes listed below set ended, so any other code clears the flags but leaves
            // the fight running.
            if (damageTableB[4][0] <= 0) {
                gameOver2 = false; chargeFlag = false; guardFlag = false;
                if (sceneCode == 8) {
                    ended          = true;
                    RenderUtil.startWipe(RenderUtil.savedState);
                    isHelpOpen  = true;
                    SceneController.sceneActive = true;
                    SceneController.eventId     = 62;
                    SceneController.pendingIndex= 50;
                    sceneId = 4; lastMenuItem = 208; currentMenuItem = 64;
                    armorIndexShort    = 6;
                } else if (sceneCode == 9) {
                    ended          = true;
                    RenderUtil.startWipe(RenderUtil.savedState);
                    isHelpOpen  = true;
                    SceneController.sceneActive = true;
                    SceneController.eventId     = 62;
                    SceneController.pendingIndex= 21;
                    sceneId = 8; lastMenuItem = 288; currentMenuItem = 176;
                    armorIndexShort    = 2;
                } else if (sceneCode == 14) {
                    ended          = true;
                    RenderUtil.startWipe(RenderUtil.savedState);
                    isHelpOpen  = true;
                    SceneController.sceneActive = true;
                    SceneController.eventId     = 125;
                    sceneId = 2; lastMenuItem = 272; currentMenuItem = 80;
                    armorIndexShort    = 6;
                    MapScene.instance.
                        flags[5] = 1;  MapScene.instance.
                        flags[4] = 0;
                } else if (sceneCode == 0) {
                    ended          = true;
                    RenderUtil.startWipe(RenderUtil.savedState);
                    isHelpOpen  = true;
                    SceneController.sceneActive = true;
                    SceneController.eventId     = 148;
                    sceneId = 7; lastMenuItem = 216; currentMenuItem = 224;
                    armorIndexShort    = 6;
                    MapScene.instance.
                        flags[8] = 0;  MapScene.instance.
                        flags[9] = 0;  MapScene.instance.
                        transitioning   = true;
                    // The target is derived from the player's current position, unlike scenes 13
                    // and 1, which use fixed coordinates.
                    MapScene.instance.
                        targetX = MapScene.playerX - 16;MapScene.instance.
                        targetY = MapScene.playerY - 44;
                } else if (sceneCode == 13) {
                    ended          = true;
                    RenderUtil.startWipe(RenderUtil.savedState);
                    isHelpOpen  = true;
                    SceneController.sceneActive = true;
                    SceneController.eventId     = 279;
                    sceneId = 6; lastMenuItem = 264; currentMenuItem = 144;
                    armorIndexShort    = 6;
                    MapScene.instance.
                        flags[18] = 1; MapScene.instance.
                        transitioning          = true;
                    MapScene.instance.
                        targetX = 264; MapScene.instance.
                        targetY = 108; MapScene.instance.
                        phase                = 0;
                } else if (sceneCode == 1) {
                    ended          = true;
                    RenderUtil.startWipe(RenderUtil.savedState);
                    isHelpOpen  = true;
                    SceneController.sceneActive = true;
                    SceneController.eventId     = 195;
                    sceneId = 1; lastMenuItem = 200; currentMenuItem = 192;
                    armorIndexShort    = 0;
                    MapScene.instance.
                        flags[11] = 0; MapScene.instance.
                        transitioning          = true;
                    MapScene.instance.
                        phase = 0;     MapScene.instance.
                        targetX = 200; MapScene.instance.
                        targetY = 160; 
                } else if (sceneCode == 2) {
                    ended          = true;
                    RenderUtil.startWipe(RenderUtil.savedState);
                    isHelpOpen  = true;
                    SceneController.sceneActive = true;
                    SceneController.eventId     = 216;
                    sceneId = 3; lastMenuItem = 104; currentMenuItem = 120;
                    armorIndexShort    = 0;
                    MapScene.instance.
                        flags[13] = 1;
                }
            }
        }
    }

    // Derives the enemy's stats for the given level from its base values (columns 0-6)
    // and per-level growth (columns 7-13).
    public static void setupEnemyStats(int enemyType, int level, int levelRange) {
        // levelOffset is negative when level is below the range's base level. Each stat is base +
        // growth × offset / 100, so growth is in hundredths per level: base 20, growth 150 and
        // offset 4 give 20 + 600 / 100 = 26, with integer division truncating.
        int levelOffset = level - statTable[levelRange][0];
        calcStats[0] = enemyStatTable[enemyType][0] + enemyStatTable[enemyType][7] * levelOffset / 100;
        calcStats[1] = enemyStatTable[enemyType][1] + enemyStatTable[enemyType][8] * levelOffset / 100;
        calcStats[2] = enemyStatTable[enemyType][2] + enemyStatTable[enemyType][9] * levelOffset / 100;
        calcStats[3] = enemyStatTable[enemyType][3] + enemyStatTable[enemyType][10] * levelOffset / 100;
        calcStats[4] = enemyStatTable[enemyType][4] + enemyStatTable[enemyType][11] * levelOffset / 100;
        calcStats[5] = enemyStatTable[enemyType][5] + enemyStatTable[enemyType][12] * levelOffset / 100;
        defenseBonus[0][0] = (short) (calcStats[0] * Config.attributeFactors[0] / 100);
        // This is ceiling division: stat 25 with factor 10 gives 25 % 10 = 5, so 2 + 1 = 3. A zero
        // in attributeFactors[1] or [2] would throw ArithmeticException.
        damageTableB[0][2] = (short) (calcStats[0] % Config.attributeFactors[1] == 0 ? calcStats[0] / Config.attributeFactors[1] : calcStats[0] / Config.attributeFactors[1] + 1);
        damageTableB[0][0] = damageTableB[0][1] = (short) (calcStats[0] % Config.attributeFactors[2] == 0 ? calcStats[0] / Config.attributeFactors[2] : calcStats[0] / Config.attributeFactors[2] + 1);
        defenseBonus[0][1] = (short) Math.min(calcStats[0] * Config.attributeFactors[3] / 100, 100);
        defenseBonus[0][2] = (short) Math.min(calcStats[0] * Config.attributeFactors[4] / 1000, 100);
        defenseBonus[1][0] = (short) (calcStats[1] * Config.attributeFactors[0] / 100);
        // Stats 1 and 3 map to damageTableB rows 3 and 1, swapped, while stats 0 and 2 keep rows 0
        // and 2. applyPlayerStats applies the same swap to baseCosts.
        damageTableB[3][2] = (short) (calcStats[1] % Config.attributeFactors[1] == 0 ? calcStats[1] / Config.attributeFactors[1] : calcStats[1] / Config.attributeFactors[1] + 1);
        damageTableB[3][0] = damageTableB[3][1] = (short) (calcStats[1] % Config.attributeFactors[2] == 0 ? calcStats[1] / Config.attributeFactors[2] : calcStats[1] / Config.attributeFactors[2] + 1);
        defenseBonus[1][1] = (short) Math.min(calcStats[1] * Config.attributeFactors[3] / 100, 100);
        defenseBonus[1][2] = (short) Math.min(calcStats[1] * Config.attributeFactors[4] / 1000, 100);
        defenseBonus[2][0] = (short) (calcStats[2] * Config.attributeFactors[0] / 100);
        damageTableB[2][2] = (short) (calcStats[2] % Config.attributeFactors[1] == 0 ? calcStats[2] / Config.attributeFactors[1] : calcStats[2] / Config.attributeFactors[1] + 1);
        damageTableB[2][0] = damageTableB[2][1] = (short) (calcStats[2] % Config.attributeFactors[2] == 0 ? calcStats[2] / Config.attributeFactors[2] : calcStats[2] / Config.attributeFactors[2] + 1);
        defenseBonus[2][1] = (short) Math.min(calcStats[2] * Config.attributeFactors[3] / 100, 100);
        defenseBonus[2][2] = (short) Math.min(calcStats[2] * Config.attributeFactors[4] / 1000, 100);
        defenseBonus[3][0] = (short) (calcStats[3] * Config.attributeFactors[0] / 100);
        damageTableB[1][2] = (short) (calcStats[3] % Config.attributeFactors[1] == 0 ? calcStats[3] / Config.attributeFactors[1] : calcStats[3] / Config.attributeFactors[1] + 1);
        damageTableB[1][0] = damageTableB[1][1] = (short) (calcStats[3] % Config.attributeFactors[2] == 0 ? calcStats[3] / Config.attributeFactors[2] : calcStats[3] / Config.attributeFactors[2] + 1);
        defenseBonus[3][1] = (short) Math.min(calcStats[3] * Config.attributeFactors[3] / 100, 100);
        defenseBonus[3][2] = (short) Math.min(calcStats[3] * Config.attributeFactors[4] / 1000, 100);
        defenseBonus[4][0] = (short) (calcStats[4] * Config.vitalityFactors[0] / 100);
        defenseBonus[4][1] = (short) (calcStats[4] * Config.vitalityFactors[1]);
        defenseBonus[4][2] = (short) Math.min(calcStats[4] * Config.vitalityFactors[2] / 100, 100);
        defenseBonus[4][3] = (short) Math.min(calcStats[4] * Config.vitalityFactors[3] / 100, 100);
        defenseBonus[5][0] = (short) Math.min(calcStats[5] * Config.bonusFactors[0], 100);
        // Rewards grow by 10% of the base per level of offset. For levelRange 1 at level 15,
        // offset 3 gives exp 110 + 3 × 110 × 10 / 100 = 143 and gold 70 + 21 = 91.
        expGain = (short) (statTable[levelRange][3] + levelOffset * statTable[levelRange][3] * 10 / 100);
        goldGain = (short) (statTable[levelRange][2] + levelOffset * statTable[levelRange][2] * 10 / 100);
        // All three names refer to the same row, so the HP lands in columns 0, 1 and 2 of
        // damageTableB[4] together.
        short[] hpRow = damageTableB[4];
        short[] hpRow1 = damageTableB[4];
        short[] hpRow2 = damageTableB[4];
        // HP adds the vitality bonus from defenseBonus[4][1], so that value must be computed above
        // before this line. The short cast wraps any total over 32767.
        short hp = (short) (enemyStatTable[enemyType][6] + levelOffset * enemyStatTable[enemyType][13] / 100 + defenseBonus[4][1]);
        hpRow2[2] = hp;
        hpRow1[1] = hp;
        hpRow[0] = hp;
        // bonusBase is added only after column 2 is set by the ceiling division above; doing it
        // earlier would lose the bonus.
        damageTableB[0][2] = (short) (damageTableB[0][2] + bonusBase);
        damageTableB[1][2] = (short) (damageTableB[1][2] + bonusBase);
        damageTableB[2][2] = (short) (damageTableB[2][2] + bonusBase);
        damageTableB[3][2] = (short) (damageTableB[3][2] + bonusBase);
    }

    public void applyPlayerStats() {
        // Applies the same per-stat formulas as setupEnemyStats to enemyHp, but fills only column
        // 2 of baseCosts rows 0-3. Columns 0 and 1 are written only by the debugStats branch
        // below.
        attackBonus[0][0] = (short) (enemyHp[0] * Config.attributeFactors[0] / 100);
        baseCosts[0][2] = (short) (enemyHp[0] % Config.attributeFactors[1] == 0 ? enemyHp[0] / Config.attributeFactors[1] : enemyHp[0] / Config.attributeFactors[1] + 1);
        attackBonus[0][1] = (short) Math.min(enemyHp[0] * Config.attributeFactors[3] / 100, 100);
        attackBonus[0][2] = (short) Math.min(enemyHp[0] * Config.attributeFactors[4] / 1000, 100);
        attackBonus[1][0] = (short) (enemyHp[1] * Config.attributeFactors[0] / 100);
        baseCosts[3][2] = (short) (enemyHp[1] % Config.attributeFactors[1] == 0 ? enemyHp[1] / Config.attributeFactors[1] : enemyHp[1] / Config.attributeFactors[1] + 1);
        attackBonus[1][1] = (short) Math.min(enemyHp[1] * Config.attributeFactors[3] / 100, 100);
        attackBonus[1][2] = (short) Math.min(enemyHp[1] * Config.attributeFactors[4] / 1000, 100);
        attackBonus[2][0] = (short) (enemyHp[2] * Config.attributeFactors[0] / 100);
        baseCosts[2][2] = (short) (enemyHp[2] % Config.attributeFactors[1] == 0 ? enemyHp[2] / Config.attributeFactors[1] : enemyHp[2] / Config.attributeFactors[1] + 1);
        attackBonus[2][1] = (short) Math.min(enemyHp[2] * Config.attributeFactors[3] / 100, 100);
        attackBonus[2][2] = (short) Math.min(enemyHp[2] * Config.attributeFactors[4] / 1000, 100);
        attackBonus[3][0] = (short) (enemyHp[3] * Config.attributeFactors[0] / 100);
        baseCosts[1][2] = (short) (enemyHp[3] % Config.attributeFactors[1] == 0 ? enemyHp[3] / Config.attributeFactors[1] : enemyHp[3] / Config.attributeFactors[1] + 1);
        attackBonus[3][1] = (short) Math.min(enemyHp[3] * Config.attributeFactors[3] / 100, 100);
        attackBonus[3][2] = (short) Math.min(enemyHp[3] * Config.attributeFactors[4] / 1000, 100);
        attackBonus[4][0] = (short) (enemyHp[4] * Config.vitalityFactors[0] / 100);
        attackBonus[4][1] = (short) (enemyHp[4] * Config.vitalityFactors[1]);
        attackBonus[4][2] = (short) Math.min(enemyHp[4] * Config.vitalityFactors[2] / 100, 100);
        attackBonus[4][3] = (short) Math.min(enemyHp[4] * Config.vitalityFactors[3] / 100, 100);
        attackBonus[5][0] = (short) Math.min(enemyHp[5] * Config.bonusFactors[0], 100);
        // This scales the expGain and goldGain left by setupEnemyStats, so it must run after it.
        // Example: 143 with a 20% bonus gives 143 + 28 = 171, and active makes it 1710. The short
        // cast applies only here, so 100x stacking can wrap.
        expGain = (short) ((expGain + expGain * attackBonus[5][0] / 100) * (active ? 10 : 1) * (exitRequested2 ? 10 : 1));
        goldGain = (short) ((goldGain + goldGain * attackBonus[5][0] / 100) * (active ? 10 : 1) * (exitRequested2 ? 10 : 1));
        // Stage 16 pays nothing, though the boosts below still run on zero.
        if (bossStage == 16) {
            goldGain = 0;
            expGain = 0;
        }
        if (goldBoost == 1) {
            goldGain *= 2;
        }
        // Levels 1-3 multiply experience by 2, 4 or 8 in int arithmetic with no short cast: 1710
        // at level 2 becomes 6840.
        if (expBoostLevel == 1) {
            expGain *= 2;
        } else if (expBoostLevel == 2) {
            expGain *= 4;
        } else if (expBoostLevel == 3) {
            expGain *= 8;
        }
        drawCount = (short) SceneController.primaryDropFor(bossStage);
        cursorRowX = (short) SceneController.secondaryDropFor(bossStage);
        // This is checked after the boosts, so it zeroes experience whatever the multipliers gave.
        if (comboCount2 >= 20) {
            expGain = 0;
        }
        // Overrides current values with fixed ones: opponent HP 50, baseCosts column 0 at 20 and
        // damageTableB column 0 at 90.
        if (debugStats) {
            damageTableB[4][0] = 50;
            baseCosts[0][0] = 20;
            baseCosts[1][0] = 20;
            baseCosts[2][0] = 20;
            baseCosts[3][0] = 20;
            damageTableB[0][0] = 90;
            damageTableB[1][0] = 90;
            damageTableB[2][0] = 90;
            damageTableB[3][0] = 90;
        }
        // Only columns 1 and 2 of row 4 are set to 50 plus the vitality bonus; column 0, which
        // checkSceneExit tests, is not set here.
        baseCosts[4][1] = baseCosts[4][2] = (short) (50 + attackBonus[4][1]);
        // bonusBase goes onto column 2 after the ceiling values above, matching the enemy side in
        // setupEnemyStats.
        baseCosts[0][2] = (short) (baseCosts[0][2] + bonusBase);
        baseCosts[1][2] = (short) (baseCosts[1][2] + bonusBase);
        baseCosts[2][2] = (short) (baseCosts[2][2] + bonusBase);
        baseCosts[3][2] = (short) (baseCosts[3][2] + bonusBase);
    }

}
