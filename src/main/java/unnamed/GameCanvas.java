/*
 * Declares the shared state of a full-screen game canvas that can also serve as a thread body. The
 * class body is all fields. Static tables hold fixed numbers: per-class stats, prices, costs, unit
 * templates and skill lists. Static counters and flags are shared by every instance. Instance
 * fields hold cursors, timers, text buffers and audio handles. Because most state is static, it
 * outlives any single canvas and any code in the package can read or change it. The blank final
 * fields must each be assigned exactly once in every constructor.
 */
package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * FullCanvas comes from the Nokia UI API and paints over the whole display without the standard
 * command area. Implementing Runnable lets an instance be passed to a Thread and run as its body.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    public static byte menuSelection = 4;
    /**
     * Mutable and public, and separate from the constant screenWidthPx of 240 declared further
     * down. Changing one never changes the other.
     */
    public static int screenWidth = 381;
    /**
     * A blank final with no initializer. The compiler rejects any constructor that does not assign
     * it exactly once. The same rule binds every other bare final instance field here, such as the
     * colour bytes and the KEY_ fields.
     */
    private final byte maxLevel;
    private byte frameDelay;
    public static boolean downloadPrompt = false;
    public static boolean isPaused = false;
    /**
     * MODE_A to MODE_C are compile-time constants, 1, 2 and 3. Other classes copy the values in
     * when they are compiled, so changing them means rebuilding every class that uses them.
     */
    public static final int MODE_A = 1;
    public static final int MODE_B = 2;
    public static final int MODE_C = 3;
    public int frameCounter;
    public StringBuffer messageBuffer;
    static final byte keyCodeSoftLeft = 108;
    public static boolean isLoading = false;
    public static byte gameState = 0;
    public Dialog activeMenu;
    public static boolean awaitingResult = false;
    public boolean activatePrompt;
    public boolean betFlagTwo;
    public boolean betFlagThree;
    public static boolean activatePrompt2 = false;
    public static boolean betFlagFive = false;
    public static byte currentTown = 0;
    public static byte actionDelay = 3;
    public static byte attackBoost = 0;
    public static byte debugMode = 0;
    public static byte activateCount = 0;
    public static byte armorId = 0;
    public static byte cursorCol2 = 0;
    public static byte expBonusTier = 0;
    public static boolean hasSavedGame = false;
    public byte mode;
    public byte heroLevel;
    public byte heroHp;
    public byte heroMp;
    public byte heroAttack;
    public byte helpScreen;
    public byte exitScreen;
    public static boolean canUpdate = true;
    public static byte dialogKind = 0;
    public byte keyAction;
    public byte enemyCount;
    private static final byte keyCodeFire = 99;
    private static final byte keyCodeA = 97;
    private static byte lastKeyPressed = 0;
    byte[] qqDigits;
    String playerName;
    boolean isTitleScreen;
    static byte mapTheme = 0;
    byte saveSlot;
    private static final byte keyCodeDown = 96;
    private static final byte keyCodeLeft = 95;
    public byte frameCounter2;
    /**
     * Declared before classStats. Static initializers run in text order, so the last row of
     * classStats reads 80 from here. That row takes a copy of the value, so later writes to
     * fontSize2 do not change the table.
     */
    public static short fontSize2 = 80;
    public static int stateFlag = 0;
    public static int battleCount = 0;
    public static int experience = 0;
    public static int eventFlag = 0;
    public boolean inBattle;
    public boolean confirmOpen;
    public int[] menuCursor;
    /**
     * Starts at -1, a value no array index can hold. The same -1 starting value is used by
     * lastItemId, lastItem, exitCode, choiceIndex, lastMenuItem, currentMenuItem, armorIndexShort
     * and lastBattleId.
     */
    public static int pendingSave = -1;
    public static int listMode = 0;
    public int attackPower;
    public boolean arrowActive;
    public int battleTurn;
    public int attackRange;
    public int subCursorCol;
    public static short keyRepeat = 0;
    public static short lastItemId = -1;
    public static short attackState = 0;
    public static boolean enabled = true;
    public static short battleSpeed = 4;
    public static short hitState = 0;
    public static short spellCount = 0;
    public static short animationSpeed = 4;
    public static short lastItem = -1;
    public static boolean isFighting = false;
    public static boolean cardChosen = false;
    public static int currentAction = 0;
    static boolean bossDefeated2 = false;
    static boolean gameOver = false;
    static int currentScreen = 0;
    static int exitCode = -1;
    /**
     * Has nine entries, indexes 0 to 8. That matches the outer length of unitTemplates and the row
     * count of statTable, so the same index can reach a row in each.
     */
    static String[] townNames = { "达隆宫殿", "绿光森林", "紫金石穴", "湖畔花园", "悬浮之地", "寒脊山谷", "回雪平原", "圣光长殿1", "圣光长殿2" };
    static boolean isInShop = false;
    static boolean chargeFlag = false;
    static boolean askRevive = false;
    static short combo = 0;
    static int frameCounter3 = 0;
    /**
     * Has nine groups. Group 0 is an empty array, so any loop over it runs zero times. Every other
     * group has one to three rows of four ints, and the third int is always 0. The fourth int is
     * non-zero only in groups 1 to 3. For example, group 2 has three rows ending in 23, 24 and 25.
     */
    static int[][][] unitTemplates = { new int[0][], { { 2, 5, 0, 7 }, { 19, 8, 0, 8 } }, { { 3, 14, 0, 23 }, { 19, 9, 0, 24 }, { 20, 20, 0, 25 } }, { { 10, 6, 0, 33 }, { 6, 20, 0, 0 }, { 17, 23, 0, 0 } }, { { 7, 3, 0, 0 }, { 5, 14, 0, 0 }, { 19, 8, 0, 0 } }, { { 4, 3, 0, 0 } }, { { 18, 3, 0, 0 } }, { { 5, 9, 0, 0 }, { 20, 4, 0, 0 } }, { { 6, 3, 0, 0 }, { 20, 4, 0, 0 }, { 15, 18, 0, 0 } } };
    static boolean gameOver2 = false;
    static int counterA = 0;
    static boolean firstRun = true;
    static int choiceIndex = -1;
    static boolean isBoss = false;
    static boolean active = false;
    static boolean guardFlag = false;
    static int boostValue = 0;
    static int maxHp = 100;
    static boolean inSelection = true;
    static boolean dataFlag = false;
    static int lastMenuItem = -1;
    static int currentMenuItem = -1;
    static short armorIndexShort = -1;
    static boolean isHelpOpen = false;
    static int activeActor = 0;
    static int cameraX = 0;
    static int boardOffset = 0;
    static int mapLayer = 2;
    static int cameraX2 = 0;
    static int cameraY = 0;
    static int mapRows = 19;
    static int mapCols = 30;
    int loadStep;
    public static int baseY = 80;
    public static int mpBarWidth = 0;
    public static int totalBattles = 0;
    public static int spriteSize = 50;
    public static int lineOffset = 0;
    public static int[] flagsArray = new int[6];
    /**
     * Six counts that add up to 53 (19+8+5+14+6+1). Its length matches flagsArray and the other
     * six-slot arrays here.
     */
    public static int[] blockCounts = { 19, 8, 5, 14, 6, 1 };
    public static int charClass2 = 0;
    /**
     * Has no initializer, so it is null until something assigns it. This differs from the static
     * classNames below, which always has three entries from class load.
     */
    public String[] classNames2;
    public static boolean isInfoOpen = false;
    public static int difficulty2 = 1;
    public static String[] classNames = { "德鲁伊", "战士", "法师" };
    /**
     * Has 24 rows in three blocks of eight. In each block the first column runs 1, 2, 4, 6, 9, 12,
     * 15, 20. The second column equals the row's own index, except at rows 0, 8 and 16. Those rows
     * hold 0 there and are the only ones with 1 in the third column. Row 9, for example, is {2, 9,
     * 0}.
     */
    public static short[][] expTable = { { 1, 0, 1 }, { 2, 1, 0 }, { 4, 2, 0 }, { 6, 3, 0 }, { 9, 4, 0 }, { 12, 5, 0 }, { 15, 6, 0 }, { 20, 7, 0 }, { 1, 0, 1 }, { 2, 9, 0 }, { 4, 10, 0 }, { 6, 11, 0 }, { 9, 12, 0 }, { 12, 13, 0 }, { 15, 14, 0 }, { 20, 15, 0 }, { 1, 0, 1 }, { 2, 17, 0 }, { 4, 18, 0 }, { 6, 19, 0 }, { 9, 20, 0 }, { 12, 21, 0 }, { 15, 22, 0 }, { 20, 23, 0 } };
    /**
     * Has 50 prices, the same length as bagArray and deck. The first 24 repeat 0, 100, 250, 500,
     * 750, 1000, 1500, 2000 three times, so indexes 0, 8 and 16 cost 0. The remaining 26 range
     * from 250 to 2000.
     */
    public static short[] itemPrices = { 0, 100, 250, 500, 750, 1000, 1500, 2000, 0, 100, 250, 500, 750, 1000, 1500, 2000, 0, 100, 250, 500, 750, 1000, 1500, 2000, 1500, 800, 2000, 1500, 1000, 1300, 500, 500, 250, 1200, 1300, 250, 1500, 1000, 1000, 1250, 1200, 750, 1500, 1500, 1500, 1500, 1800, 1800, 1800, 1800 };
    /**
     * Has three rows of six values, and every value lies between 0 and 3.
     */
    public static short[][] dirTable = { { 2, 1, 3, 2, 0, 1 }, { 1, 2, 0, 1, 3, 2 }, { 1, 3, 2, 0, 1, 2 } };
    public static short shopStock = 0;
    public static short shopType = 0;
    /**
     * Static, so it starts at 999 once per class load and is not reset when a new canvas is built.
     */
    public static int gold = 999;
    public static int[] kingdomScores = { 0, 0, 0 };
    /**
     * This array and the four below it are six ints long. A new int array is filled with zeros, so
     * all five start at 0 in every slot.
     */
    public static int[] enemyHp = new int[6];
    public static int[] bonuses = new int[6];
    public static int[] baseStats = new int[6];
    public static int[] altBaseStats = new int[6];
    public static int[] calcStats = new int[6];
    public static short[] actionCounts = new short[100];
    public static int defaultSpriteId = 97;
    public static short deckSize = 0;
    /**
     * This reference, activeActions and equipIndices have no initializer. They stay null until
     * assigned, so indexing them first throws NullPointerException.
     */
    public static short[] flagIndices;
    public static short[] effects = new short[4];
    public static short deckLimit = 0;
    public static short activeCount = 0;
    public static short[][] activeActions;
    public static short[] equipIndices;
    /**
     * Has 16 entries. Nine of them are -1, and the others hold 0, 16, 25, 31, 32, 33 and 35 at
     * indexes 1, 5, 9, 11, 12, 13 and 14. An index of 16 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public static short[] keyMap = { -1, 0, -1, -1, -1, 16, -1, -1, -1, 25, -1, 31, 32, 33, 35, -1 };
    public static short[] bagArray = new short[50];
    public int[] armorIds;
    public int[] itemIndices;
    public int colsA;
    public int colsB;
    public int armorValue;
    public int reserveIndex;
    public boolean hasMoved;
    public boolean hasActed;
    public int costUnit;
    public int activeUnit;
    public boolean fireDone;
    public boolean attacking;
    public boolean bought;
    public boolean cancelled;
    public boolean isSelectedMenu;
    public boolean drawing;
    public boolean dragging;
    public int cursorRow;
    public int cursorCol;
    public static int currentSaveSlot = 0;
    public int level2;
    public int cursor;
    public int[][] battleGrid;
    public int battleRound;
    /**
     * These three buffers and the 200 slots of textBuffers all start null. Allocating an array of
     * references creates no StringBuffer objects.
     */
    static StringBuffer logBuffer;
    static StringBuffer infoBuffer;
    static StringBuffer statusBuffer;
    public static short titleIndex;
    public static long frameDelay2 = 10L;
    public int fadeLevel;
    public short bgmVolume;
    public int animTimer2;
    public static short dropChance = 0;
    /**
     * Gives 100 slots for sprites and 10 for enemyList, all null. Creating the arrays builds no
     * Sprite objects, so each slot must be filled before it is used.
     */
    static Sprite[] sprites = new Sprite[100];
    static Sprite[] enemyList = new Sprite[10];
    Sprite heroUnit;
    Sprite targetUnit;
    short[] itemIds;
    boolean hasFinishedA;
    boolean hasFinishedB;
    boolean inDialog;
    boolean dialogDone;
    boolean canMove;
    short buffAttack;
    short buffDefense;
    short bossSpriteId;
    short debuffAttack;
    static short bossStage = 0;
    static boolean hudVisible = false;
    int barX;
    int barY;
    int barWidth;
    int barHeight;
    int encounterCount;
    int gaugeY;
    int barLength;
    int effectTimerD;
    int caseIndex;
    int[] partyStats;
    int[] partyLevels;
    int cursorRow2;
    int anchorRow;
    int barFill;
    int barOffset;
    int gaugeFill;
    int defeatCount;
    int flashTimer;
    int busyTurns;
    public int moveCount;
    public int enemyTurns;
    public static int bonusBase = 25;
    public static boolean exitRequested2 = false;
    /**
     * Has nine rows of four ints. In every row the first value is at most the second and the third
     * is at most the fourth. Row 1, {12, 17, 70, 110}, shows both pairs. Rows 5 and 6 are
     * identical, and row 0 is {1, 1, 0, 0}.
     */
    public static int[][] statTable = { { 1, 1, 0, 0 }, { 12, 17, 70, 110 }, { 6, 11, 50, 100 }, { 15, 20, 80, 115 }, { 1, 5, 30, 80 }, { 18, 21, 90, 120 }, { 18, 21, 90, 120 }, { 9, 14, 60, 105 }, { 3, 8, 40, 90 } };
    /**
     * The reference is final but the rows are ordinary arrays, so their contents can still be
     * written. There are 17 rows of 14 shorts, one per entry of skillTree. The last column is 300
     * or 200 in every row but the last, which holds 10.
     */
    public static final short[][] classStats = {
            { 20, 8, 5, 1, 32, 2, 120, 100, 50, 30, 20, 100, 20, 300 },
            { 10, 10, 10, 10, 12, 1, 130, 140, 40, 40, 40, 50, 20, 300 },
            { 8, 15, 1, 1, 40, 8, 150, 30, 75, 20, 20, 125, 50, 300 },
            { 0, 6, 10, 3, 8, 1, 45, 20, 50, 100, 20, 70, 50, 300 },
            { 0, 10, 6, 0, 3, 4, 40, 20, 80, 50, 20, 50, 150, 300 },
            { 5, 0, 3, 1, 3, 5, 25, 100, 10, 60, 0, 50, 100, 300 },
            { 1, 4, 20, 1, 12, 5, 80, 20, 30, 100, 20, 70, 50, 300 },
            { 15, 5, 15, 22, 20, 10, 175, 50, 20, 50, 50, 50, 20, 200 },
            { 12, 2, 2, 4, 3, 7, 55, 100, 20, 20, 75, 50, 75, 300 },
            { 18, 8, 4, 4, 4, 4, 70, 150, 40, 20, 20, 50, 50, 200 },
            { 21, 5, 15, 15, 20, 10, 100, 50, 20, 50, 50, 50, 40, 200 },
            { 0, 30, 0, 0, 12, 9, 100, 0, 150, 0, 0, 100, 50, 200 },
            { 15, 27, 15, 5, 20, 10, 120, 50, 50, 50, 20, 50, 40, 200 },
            { 15, 5, 20, 15, 20, 10, 160, 50, 20, 50, 50, 50, 40, 200 },
            { 1, 3, 11, 7, 14, 2, 100, 20, 20, 100, 70, 100, 20, 300 },
            { 3, 0, 0, 1, 2, 1, 30, 100, 0, 20, 50, 75, 20, 300 },
            { 0, 0, 0, 0, 0, 0, fontSize2, 0, 0, 0, 0, 0, 0, 10 } };
    /**
     * Six rows of lengths 3, 3, 3, 3, 4 and 2, all zeros. The two-entry row throws on index 2, so
     * loops must use each row's own length. attackBonus below has the same shape.
     */
    public static int[][] defenseBonus = { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0 } };
    public static int[][] attackBonus = { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0 } };
    public boolean dirty3;
    public int selectedIndex;
    /**
     * Matches itemPrices and bagArray at 50 slots. Its entries start at 0.
     */
    public static short[] deck = new short[50];
    public static short[] bossFlags = new short[6];
    public static short hitOdds = 9;
    public static short dodgeOdds = 20;
    public static boolean bonusEarned = false;
    public static boolean dirty = false;
    public static boolean idle = true;
    public static boolean ended = false;
    
    public short[][] eventTable;
    public int bgmId;
    public int delay;
    public long startTime;
    public long elapsedTime;
    public static short comboCount2 = 1;
    public static short aiCount = 1;
    public static short maxMoves = 30;
    public static int goldGain = 0;
    public static int expGain = 0;
    public static int drawCount = 0;
    public static int cursorRowX = 0;
    /**
     * Every row has five shorts. For the first 24 rows, the first column runs 1, 2, 4, 6, 9, 12,
     * 15, 20 three times, the same pattern as expTable. After that the first column is always 1.
     * The run of rows from {1, 0, 9, 13, 0} to {1, 3, 3, 3, 0} appears twice in a row, so editing
     * one copy leaves the other unchanged.
     */
    public static short[][] terrainCostTable = {
            { 1, 7, 0, 5, 0 }, { 2, 0, 0, 8, 8 }, { 4, 0, 8, 7, 6 }, { 6, 0, 9, 6, 0 }, { 9, 6, 8, 0, 0 },
            { 12, 10, 0, 10, 10 }, { 15, 7, 15, 0, 0 }, { 20, 10, 20, 0, 0 }, { 1, 0, 8, 0, 0 },
            { 2, 4, 0, 4, 4 }, { 4, 4, 6, 0, 0 }, { 6, 6, 0, 0, 6 }, { 9, 3, 6, 3, 3 }, { 12, 10, 0, 0, 10 },
            { 15, 0, 15, 0, 15 }, { 20, 10, 40, 10, 0 }, { 1, 6, 0, 0, 2 }, { 2, 0, 0, 4, 6 }, { 4, 8, 0, 6, 0 },
            { 6, 0, 12, 8, 0 }, { 9, 0, 8, 0, 8 }, { 12, 0, 0, 10, 10 }, { 15, 0, 10, 10, 10 },
            { 20, 15, 10, 15, 10 }, { 1, 0, 9, 13, 0 }, { 1, 4, 6, 0, 0 }, { 1, 7, 0, 0, 12 },
            { 1, 12, 12, 12, 12 }, { 1, 0, 0, 7, 5 }, { 1, 12, 18, 0, 0 }, { 1, 6, 12, 0, 12 }, { 1, 9, 3, 9, 0 },
            { 1, 0, 3, 3, 2 }, { 1, 0, 8, 6, 0 }, { 1, 8, 7, 0, 0 }, { 1, 0, 10, 0, 0 }, { 1, 20, 20, 20, 20 },
            { 1, 24, 12, 0, 0 }, { 1, 0, 0, 15, 9 }, { 1, 8, 8, 8, 8 }, { 1, 10, 0, 22, 0 },
            { 1, 12, 5, 5, 0 }, { 1, 0, 0, 30, 12 }, { 1, 30, 0, 12, 0 }, { 1, 0, 0, 10, 25 },
            { 1, 0, 25, 10, 0 }, { 1, 0, 3, 3, 3 }, { 1, 3, 0, 3, 3 }, { 1, 3, 3, 0, 3 }, { 1, 3, 3, 3, 0 },
            { 1, 0, 9, 13, 0 }, { 1, 4, 6, 0, 0 }, { 1, 7, 0, 0, 12 }, { 1, 12, 12, 12, 12 }, { 1, 0, 0, 7, 5 },
            { 1, 12, 18, 0, 0 }, { 1, 6, 12, 0, 12 }, { 1, 9, 3, 9, 0 }, { 1, 0, 3, 3, 2 }, { 1, 0, 8, 6, 0 },
            { 1, 8, 7, 0, 0 }, { 1, 0, 10, 0, 0 }, { 1, 20, 20, 20, 20 }, { 1, 24, 12, 0, 0 },
            { 1, 0, 0, 15, 9 }, { 1, 8, 8, 8, 8 }, { 1, 10, 0, 22, 0 }, { 1, 12, 5, 5, 0 },
            { 1, 0, 0, 30, 12 }, { 1, 30, 0, 12, 0 }, { 1, 0, 0, 10, 25 }, { 1, 0, 25, 10, 0 },
            { 1, 0, 3, 3, 3 }, { 1, 3, 0, 3, 3 }, { 1, 3, 3, 0, 3 }, { 1, 3, 3, 3, 0 }, { 1, 3, 4, 0, 0 },
            { 1, 7, 0, 5, 0 }, { 1, 0, 9, 0, 13 }, { 1, 3, 0, 0, 3 }, { 1, 3, 6, 3, 3 }, { 1, 0, 8, 7, 6 },
            { 1, 6, 10, 0, 0 } };
    public int frameCount;
    public int fpsCounter;
    public int bonusPoints;
    public int level;
    public boolean animating;
    public int bonusActive;
    public int defenseActive;
    public boolean hasBoss;
    public boolean bossDefeated;
    public int leftGauge;
    public int okKeyCode;
    public int cancelKeyCode;
    /**
     * Both this table and damageTableB have five rows of three. In each, the first four rows are
     * identical and only row 4 differs. For example, baseCosts row 4 is {99, 7, 100} against {0,
     * 99, 99}.
     */
    public static short[][] baseCosts = { { 0, 99, 99 }, { 0, 99, 99 }, { 0, 99, 99 }, { 0, 99, 99 }, { 99, 7, 100 } };
    public static short[][] damageTableB = { { 99, 99, 99 }, { 99, 99, 99 }, { 99, 99, 99 }, { 99, 99, 99 }, { 100, 1, 100 } };
    /**
     * Has 17 lists, the same count as the rows of classStats. The last list is empty, and the
     * others hold one to four ids.
     */
    public static short[][] skillTree = { { 42, 40, 41, 48 }, { 44, 40, 41, 49 }, { 31, 32 }, { 33 }, { 35, 50, 51 }, { 34 }, { 24, 38 }, { 26, 25, 52 }, { 36, 39, 27 }, { 30, 28, 34 }, { 43, 40, 41, 46 }, { 54, 29, 53 }, { 45, 40, 41, 47 }, { 55, 56 }, { 37 }, { 26 }, {} };
    public short[][] charMap;
    public int charIndex;
    public int charWidth;
    public boolean blink;
    public int charCount;
    public int charLine;
    public short charStatus;
    public short charSkill;
    public short charFace;
    public short charClass;
    public int battleX;
    public int applyBonusStats;
    public int unitRow;
    public int cycleStep;
    public int attackFrame;
    public int frameIndex2;
    public int mapLayer2;
    public int lastEvent;
    public int eventStep;
    public static int lastBattleId = -1;
    public boolean attackFlag;
    public int alarmMode;
    public boolean didPressFire;
    public int innCost;
    public short[][][] animFrames;
    public short[][][] effectFrames;
    public int maxClearCount;
    public int battleRound2;
    public int actorIndex;
    public int bestTile;
    public int actionType;
    public int frameIndex;
    public int candidateMode;
    public int chosenMode;
    public int direction;
    public int animIndex;
    public int candidateX;
    public int candidateY;
    public int[][] bestStats;
    public int[] blockHeights;
    public short[][] blockDataA;
    public short[][] blockDataB;
    public boolean blocksFalling;
    public int blockIndex;
    public int blockCount;
    public int lastTick;
    public int dialogWidth;
    public int cellHeight;
    public short cellWidth;
    public short blockColumnSpacing;
    public int entityTimer;
    public boolean cellsFalling;
    public boolean busy;
    public int entityIndex;
    public short entityType;
    public int entityCount;
    public short[][] columnHeights;
    public short[][] cellBaseY;
    public short[][] blockBaseY;
    public short[][] entityDataD;
    public short[][] bottomSaved;
    public short[][][] cells;
    public short[][][] blocks;
    public int fontColorIndex;
    /**
     * Nine pairs where each first value is at most its second. The first four pairs lie between 33
     * and 128, and the rest lie above 12000.
     */
    public static final int[][] colorRanges = { { 33, 47 }, { 58, 64 }, { 91, 96 }, { 123, 128 }, { 65281, 65295 }, { 65306, 65312 }, { 65339, 65344 }, { 65371, 65376 }, { 12289, 12290 } };
    static StringBuffer[] textBuffers = new StringBuffer[200];
    /**
     * These three heights are blank finals, assigned only in constructors and fixed for the life
     * of each canvas.
     */
    public final int screenHeight;
    public final int screenHeight2;
    public final int canvasHeight;
    static int frameKey = 0;
    public static Image bgImage;
    public static Graphics bufferGraphics;
    static Image[] imageCache = new Image[100];
    static final short keyRepeatFlag = 1;
    /**
     * The colour, difficulty, board-column, font-height and keyCodeK bytes are all per-instance
     * blank finals. They must be set once in each constructor and cannot change afterward.
     */
    private final byte colorRed;
    private final byte colorGreen;
    private final byte colorBlue;
    private final byte colorAlpha;
    private final byte colorGray;
    private final byte difficulty;
    private final byte boardCols;
    private final byte colorYellow;
    private final byte colorCyan;
    static final byte slotKindA = 12;
    static final byte slotKindB = 13;
    static final byte slotKindC = 14;
    static final byte slotKindD = 15;
    private final byte fontHeight;
    private final byte keyCodeK;
    private final byte charWidth2;
    static final byte iconIdE = 18;
    static int fontHeight2 = 6;
    static int fontOffset = 0;
    int lineSpacing;
    boolean isWordWrap;
    private int animTimer;
    int startSlot;
    int endSlot;
    int delayTicks;
    static long frameTick;
    long savedClock;
    /**
     * A single generator created at class load and shared by all code. Each caller draws the next
     * value from the same sequence.
     */
    static Random random = new Random();
    static byte fontHeight3 = 21;
    static byte fontSize = 10;
    StringBuffer hintText;
    static int comboCount = 0;
    static byte soundIdC = 10;
    static int textOffset = 0;
    static byte lineHeight = 23;
    static boolean bossMode = false;
    static int dirty2 = 0;
    static int musicTimer = 0;
    static int musicVolumeStep = 0;
    static int musicPriority = 0;
    int hitCount;
    int inputY;
    static byte inputKey = 0;
    static byte inputMode = 0;
    /**
     * screenWidthPx and screenHeightPx are compile-time constants, 240 and 320. They stay separate
     * from the mutable screenWidth.
     */
    static final int screenWidthPx = 240;
    static final int screenHeightPx = 320;
    static byte cursorPos = 0;
    static Graphics graphics;
    public byte keyRepeat2;
    public byte keyDelay;
    String[] creditLines;
    String[] controlHints;
    byte mode2;
    byte optionCount;
    boolean running;
    
    int frameLimit;
    byte volumeLevel;
    /**
     * Null until assigned. The same holds for volumeControl below.
     */
    Player[] players;
    boolean isAudioReady;
    int audioVolume;
    VolumeControl volumeControl;
    boolean isAudioMuted;
    boolean exitRequested;
    
    /**
     * The seven KEY_ codes are blank finals, set in the constructor and unchangeable after.
     * Because they are instance fields, each canvas carries its own copy.
     */
    public final int KEY_SOFTKEY1;
    public final int KEY_SOFTKEY2;
    public final int KEY_SOFTKEY3;
    public final int KEY_UP_ARROW;
    public final int KEY_DOWN_ARROW;
    public final int KEY_LEFT_ARROW;
    public final int KEY_RIGHT_ARROW;
    /**
     * Public, static and not final, so any class can change this -1 at run time. Code that
     * compares against it sees the current value, not the starting one.
     */
    public static byte noneValue = -1;
    public int animFrame;
    public int questStep;
    public int viewWidth;
    public int pieceWidth;
    public int sceneId;
    
    public byte[][] cellTable;
    public byte[][] dialogTextB;
    
    public boolean isDialogOpen;
}
