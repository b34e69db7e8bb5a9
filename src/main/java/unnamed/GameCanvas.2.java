/*
 * Holds the state of a full-screen game canvas and starts it running. The constructor makes this
 * canvas the visible display, starts a thread that executes this object's run method, and then
 * allocates a shared image table and an off-screen image with its Graphics. Most fields are
 * mutable counters, flags, cursors and fixed lookup tables. Parallel arrays share shapes: a 4x6
 * player board and a 3x5 enemy board each have matching position, value, timer, state and type
 * arrays. One static Random serves randomInt for every instance.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends FullCanvas implements Runnable {
    private final byte tableLimit = 86;
    private byte refreshDelay = 20;
    public StringBuffer messageBuffer = new StringBuffer();
    public boolean activatePrompt = false;
    public boolean betFlagTwo = false;
    public boolean betFlagThree = false;
    public byte mode = 101;
    public byte heroLevel = 102;
    public byte heroHp = 103;
    public byte heroMp = 104;
    public byte heroAttack = 105;
    public byte helpScreen = 106;
    public byte exitScreen = 107;
    public byte keyAction = -100;
    public byte nameLength = 8;
    /**
     * Thirteen zero-filled bytes; the length is fixed here, so any code that fills it must stay
     * within indices 0 to 12.
     */
    byte[] qqDigits = new byte[13];
    boolean isTitleScreen = false;
    byte saveSlot = 0;
    public byte frameCounter2 = 0;
    public boolean inBattle = false;
    public boolean confirmOpen = false;
    public int[] menuCursor = new int[]{-1, -1, -1};
    public int attackPower = 0;
    public boolean arrowActive = false;
    public int battleTurn = 0;
    public int attackRange = 0;
    public int subCursorCol = 0;
    /**
     * Static, so a single counter is shared by every GameCanvas rather than held per instance.
     */
    static int frameCounter3 = 0;
    int loadStep = 0;
    /**
     * Three descriptions in a fixed order; any index used to pick one must stay in the range 0 to
     * 2.
     */
    public String[] classNames2 = new String[]{"德鲁伊是自然魔法的使用者，他们会以一种狡黠的方式击败对手",
            "战士是凶狠强大的斗士他们的特殊攻击往往都是直接给敌人造成伤害", "法师有很多不同各类的魔法，他们能轻松地使用如火球这样的伤害魔法"};
    public int colsA = 0;
    public int colsB = 0;
    public int armorValue = 0;
    public int reserveIndex = 0;
    public boolean hasMoved = false;
    public boolean hasActed = false;
    public int costUnit = 0;
    public int activeUnit = 0;
    public boolean fireDone = false;
    public boolean attacking = false;
    public boolean bought = false;
    public boolean cancelled = false;
    public boolean isSelectedMenu = false;
    public boolean drawing = false;
    public boolean dragging = false;
    public int cursorRow = 0;
    public int cursorCol = 0;
    public int level2 = 4;
    public int cursor = 0;
    /**
     * A jagged table with rows of 11, 5, 4 and 9 entries. Values rise strictly both within and
     * across rows (2..15, 18..22, 28..37, 38..46), so no value appears in two rows.
     */
    public int[][] battleGrid = new int[][]{{2,3,4,5,6,9,10,11,12,13,15},
                                 {18,19,20,21,22},
                                 {28,30,34,37},
                                 {38,39,40,41,42,43,44,45,46}};
    public int battleRound = 0;
    public int comboCount = 0;
    public short weaponId = 0;
    public int animTimer2 = 0;
    /**
     * Thirty-three ids that are not sorted (1 is the fourth entry) and that leave out 2, 4, 5, 6
     * and 33, so a position in this array is not the same as the id it holds.
     */
    short[] itemIds = new short[]{3,7,8,1,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,34,35,36,37,98};
    boolean hasFinishedA = false;
    boolean hasFinishedB = false;
    boolean inDialog = false;
    boolean dialogDone = false;
    boolean canMove = true;
    short buffAttack = 86;
    short buffDefense = 307;
    short bossSpriteId = 155;
    short debuffAttack = 305;
    int barX = 0;
    int barY = 0;
    int barWidth = 0;
    int barHeight = 0;
    int encounterCount = 0;
    int gaugeY = 0;
    int barLength = 0;
    int stepValue = 0;
    int caseIndex = 0;
    int[] partyStats = new int[6];
    int[] partyLevels = new int[6];
    int cursorRow2 = 12;
    int anchorRow = 0;
    int barFill = 0;
    int barOffset = 0;
    int gaugeFill = 0;
    int defeatCount = 0;
    int flashTimer = 0;
    int busyTurns = 0;

    public int moveCount = 0;
    public int enemyTurns = 0;
    public boolean dirty3 = false;
    public int selectedIndex = 0;

    /**
     * Sixty pairs, all starting at zero; each entry is a two-element short row.
     */
    public short[][] eventTable = new short[60][2];
    public int bgmId = 0;
    public int delay = 0;
    public long startTime = 0L;
    public long elapsedTime = 0L;
    public int frameCount = 0;
    public int fpsCounter = 0;
    public int bonusPoints = 3;
    public int level = 0;
    public boolean animating = true;
    public int bonusActive = 1;
    public int defenseActive = 0;
    public boolean hasBoss = false;
    public boolean bossDefeated = false;
    public int leftGauge = 89;
    public int okKeyCode = 88;
    public int gaugeLimit = 33;
    /**
     * Each row holds exactly nine shorts. Negative values appear only in positions 3, 7 and 8, and
     * position 6 is 0 in the earlier rows and 1 in the later ones. Code that reads a row assumes
     * all nine slots are present.
     */
    public short[][] skillAnimTable = new short[][]{{11, 1, 0, 0, 11, 0, 0, 0, 0}, {11, 2, 0, 0, 11, 0, 0, 0, 0},
            {11, 3, 0, 0, 11, 18, 0, 0, 0}, {11, 5, 0, 0, 11, 19, 0, 5, -12}, {11, 5, 0, 0, 11, 19, 0, 5, -12},
            {11, 14, 0, 0, 11, 0, 0, 0, 0}, {11, 5, 0, 0, 11, 18, 0, 0, 0}, {11, 8, 0, 0, 11, 0, 0, 0, 0},
            {11, 7, 0, 0, 11, 17, 0, 0, 0}, {11, 11, 0, 0, 11, 11, 0, 0, 0}, {11, 11, 0, 0, 11, 15, 0, 0, 0},
            {11, 15, 0, 0, 11, 7, 0, 0, 0}, {11, 11, 0, 0, 11, 0, 0, 0, 0}, {11, 15, 0, 0, 11, 2, 0, -63, 0},
            {11, 4, 0, 0, 11, 13, 0, -20, 0}, {11, 4, 0, 0, 11, 16, 0, 0, 0}, {11, 4, 0, 0, 11, 12, 0, -20, 0},
            {11, 2, 0, 0, 11, 14, 0, -63, 0}, {11, 2, 0, 0, 11, 10, 0, 0, 0}, {11, 11, 0, 0, 11, 15, 0, 0, 0},
            {11, 6, 0, 0, 11, 0, 0, 0, 0}, {11, 9, 0, 0, 11, 0, 0, 0, 0}, {11, 3, 0, 0, 11, 18, 0, 0, 0},
            {11, 9, 0, 0, 11, 0, 0, 0, 0}, {11, 9, 0, 0, 11, 18, 0, 0, 0}, {11, 4, 0, 0, 11, 0, 0, 0, 0},
            {11, 4, 0, 0, 11, 18, 0, 0, 0}, {11, 2, 0, 0, 11, 0, 0, 0, 0}, {11, 8, 0, 0, 11, 0, 0, 0, 0},
            {11, 11, 0, 0, 11, 17, 0, 0, 0}, {11, 4, 0, 0, 11, 0, 0, 0, 0}, {11, 1, 0, 0, 11, 20, 0, 0, -20},
            {11, 1, 0, 0, 11, 20, 0, 0, -20}, {11, 14, 0, 0, 20, 3, 0, 0, 0}, {11, 3, 0, 0, 11, 18, 0, 0, 0},
            {11, 2, 0, 0, 11, 0, 0, 0, 0}, {11, 4, 0, 0, 11, 11, 0, 0, 0}, {11, 3, 0, 0, 11, 8, 0, 0, 0},
            {11, 21, 0, -10, 11, 14, 0, -63, 0}, {11, 2, 0, 0, 11, 4, 0, 0, 0}, {11, 10, 63, 0, 11, 19, 0, 5, -12},
            {11, 19, 68, -12, 11, 0, 0, 5, -12}, {11, 11, 0, 0, 11, 8, 0, 0, 0}, {11, 11, 0, 0, 11, 8, 0, 0, 0},
            {11, 11, 0, 0, 11, 8, 0, 0, 0}, {11, 11, 0, 0, 11, 8, 0, 0, 0}, {11, 4, 0, 0, 11, 0, 0, 0, 0},
            {11, 4, 0, 0, 11, 0, 0, 0, 0}, {11, 4, 0, 0, 11, 0, 0, 0, 0}, {11, 4, 0, 0, 11, 0, 0, 0, 0},
            {11, 18, 0, 0, 11, 9, 1, -50, 0}, {11, 0, 0, 0, 11, 4, 1, 0, 0}, {11, 18, 0, 0, 11, 4, 1, 0, 0},
            {11, 0, 0, 0, 11, 2, 1, 0, 0}, {11, 0, 0, 0, 11, 8, 1, 0, 0}, {11, 17, 0, 0, 11, 11, 1, 0, 0},
            {11, 0, 0, 0, 11, 4, 1, 0, 0}, {11, 20, 0, -12, 11, 1, 1, -35, 0}, {11, 20, 0, -12, 11, 1, 1, -35, 0},
            {20, 3, 0, 0, 11, 14, 1, 0, 0}, {11, 18, 0, 0, 11, 23, 1, 0, 0}, {11, 0, 0, 0, 11, 2, 1, 0, 0},
            {11, 11, 0, 0, 11, 4, 1, 0, 0}, {11, 8, 0, 0, 11, 23, 1, 0, 0}, {11, 14, 63, 0, 11, 26, 1, -20, 0},
            {11, 4, 0, 0, 11, 2, 1, 0, 0}, {11, 19, 0, -12, 11, 10, 1, -68, 0},
            {11, 0, 0, -12, 11, 19, 1, -73, -12}, {11, 8, 0, 0, 11, 11, 1, 0, 0}, {11, 8, 0, 0, 11, 11, 1, 0, 0},
            {11, 8, 0, 0, 11, 11, 1, 0, 0}, {11, 8, 0, 0, 11, 11, 1, 0, 0}, {11, 0, 0, 0, 11, 4, 1, 0, 0},
            {11, 0, 0, 0, 11, 4, 1, 0, 0}, {11, 0, 0, 0, 11, 4, 1, 0, 0}, {11, 0, 0, 0, 11, 4, 1, 0, 0},
            {11, 18, 0, 0, 11, 23, 1, 0, 0}, {11, 0, 0, 0, 11, 1, 1, -35, 0}, {11, 22, 15, 0, 11, 4, 1, 0, 0},
            {11, 7, 0, 0, 11, 15, 1, 0, 0}, {11, 0, 0, 0, 11, 11, 1, 0, 0}, {11, 18, 0, 0, 11, 23, 1, 0, 0},
            {11, 0, 0, 0, 11, 8, 1, 0, 0}};
    public int skillIndex = 0;
    public int skillFrame = 0;
    public boolean skillPlaying = false;
    public int targetRow = -1;
    public int targetCol = -1;
    public short panelX = 88;
    public short panelY = 180;
    public short selectedRow = -1;
    public short selectedCol = -1;
    public int rowSpan = 3;
    public int colSpan = 4;
    public int rowStep = 2;
    public int colStep = 3;
    public int pickRow = -1;
    public int pickCol = -1;
    public int maxColumns = 6;
    public int minMatch = 2;
    public int matchIndex = -1;
    public boolean matchFound = false;
    public int matchCount = 0;
    public boolean swapping = false;
    public int swapFrame = 0;
    /**
     * Shaped [4][6][2] to match playerCells, so each board cell has an x,y pair; enemyCellPos
     * below is [3][5][2] to match enemyCells.
     */
    public short[][][] playerCellPos = new short[4][6][2];
    public short[][][] enemyCellPos = new short[3][5][2];
    public int scrollX = 0;
    public int scrollY = 0;
    public int shakeX = 0;
    public int shakeY = 0;
    public int shakeTimer = 0;
    public int shakeAmount = 4;
    public int effectTimer = 0;
    public int effectFrame = 0;
    public int effectSourceRow = -1;
    public int effectSourceCol = -1;
    public int effectTargetRow = -1;
    public int effectTargetCol = -1;
    /**
     * Seven rows, the same count as slotValues and slidePositions, so a single index from 0 to 6
     * addresses all three.
     */
    public int[][] slotInfo = new int[7][4];
    public int[] slotValues = new int[7];
    public short[][] playerCells = new short[4][6];
    public short[][] enemyCells = new short[3][5];
    public boolean cellsReady = false;
    public int enemyRows = 3;
    public int enemyIndex = 0;
    public int turnOwner = 1;
    public int cellSize = 38;
    public int iconSize = 32;
    /**
     * Java runs field initializers in declaration order, so cellSize (38) is already set here and
     * both board offsets start at 22 + 38 = 60. Moving cellSize below these lines would make both
     * offsets 22.
     */
    public short playerBoardY = (short) (22 + cellSize);
    public short enemyBoardY = (short) (22 + cellSize);
    public int lineHeight = 18;
    public boolean textScrolling = false;
    public boolean textVisible = true;
    public int textSpeed = 20;
    public short offscreenX = -230;
    public int slideSpeed = 50;
    /**
     * Uses offscreenX, which is declared above, so every x starts at -230. Of the seven pairs,
     * only the last has 1 as its second value.
     */
    public short[][] slidePositions = new short[][]{{offscreenX, 0}, {offscreenX, 0}, {offscreenX, 0}, {offscreenX, 0},
            {offscreenX, 0}, {offscreenX, 0}, {offscreenX, 1}};
    public short[][] playerCellTimers = new short[4][6];
    public short[][] enemyCellTimers = new short[3][5];
    public short[][] playerCellStates = new short[4][6];
    public short[][] enemyCellStates = new short[3][5];
    /**
     * A 4x6 grid of three-short entries, indexed [row][col] like playerCells. Rows 0 and 1 start
     * with type 1, row 2 with type 3, and row 3 has one 3 followed by five 2s.
     */
    public short[][][] playerCellTypes = new short[][][]{{{1, 0, 0}, {1, 0, 0}, {1, 0, 0}, {1, 0, 0}, {1, 0, 0}, {1, 0, 0}},
            {{1, 0, 0}, {1, 0, 0}, {1, 0, 0}, {1, 0, 0}, {1, 0, 0}, {1, 0, 0}},
            {{3, 0, 0}, {3, 0, 0}, {3, 0, 0}, {3, 0, 0}, {3, 0, 0}, {3, 0, 0}},
            {{3, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}}};
    /**
     * A 3x5 grid in the same layout; the whole last row, plus one cell in each of the first two
     * rows, starts with type 0.
     */
    public short[][][] enemyCellTypes = new short[][][]{{{2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {0, 0, 0}},
            {{2, 0, 0}, {2, 0, 0}, {0, 0, 0}, {2, 0, 0}, {2, 0, 0}},
            {{0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}}};
    public int cellCounter = 0;
    /**
     * These are MIDP Graphics anchor bit sums: 17 = TOP(16)|HCENTER(1), 3 = HCENTER(1)|VCENTER(2),
     * and 20 = TOP(16)|LEFT(4).
     */
    public final int ANCHOR_TOP_CENTER = 17;
    public final int ANCHOR_CENTER = 3;
    public final int ANCHOR_TOP_LEFT = 20;
    private final byte MATCH_MIN = 3;
    private final byte MATCH_LONG = 5;
    private final byte GEM_TYPES = 6;
    private final byte DROP_STEPS = 7;
    private final byte SWAP_STEPS = 8;
    private final byte FLASH_STEPS = 9;
    private final byte HIT_FRAMES = 20;
    private final byte FADE_FRAMES = 50;
    private final byte SHAKE_FRAMES = 10;
    static final byte TABLE_SIZE = 12;
    private final byte TEXT_FRAMES = 16;
    private final byte POPUP_FRAMES = 19;
    private final byte SLIDE_FRAMES = 17;
    int soundIndex = 0;
    boolean soundPending = false;
    private int repeatLimit = 4;
    int BASE_START_LEVEL = 7;
    int GAME_MAX_LEVEL = 7;
    int delayTicks = 0;
    long savedClock = 0L;
    /**
     * Static and shared, so every call to randomInt on any instance draws from this one sequence.
     */
    static Random random = new Random();
    int hitCount = 0;
    int missCount = 0;
    public byte keyRepeat2 = 5;
    public byte keyDelay = 5;
    /**
     * Thirteen display lines. Longer values are split across consecutive elements, so each element
     * can be drawn as its own line.
     */
    String[] creditLines = new String[]{
            "对对碰RPG", "-魔域", "开发商：", "示例工作室", "网址：http://", "www.studio.example",
            "/u/0000","示例公司出品", "客服电话：", "000-0000000","客服邮箱：","support@mail.","studio.example"};
    String[] controlHints = new String[]{
            "左软键确定和打开菜单", "右软键取消和游戏暂停", "地图中：导航键和２，","４，６，８，键控制角","色上下左右移动．５键",
            "确定或者和其他人对话","在弹出菜单中的＂我方","属性＂选项中可以调整","自己的各项属性\u3000\u3000\u3000","战斗中：导航键和２，",
            "４，６，８，键控制光","标上下左右移动．５键","旋转宝石和释放魔法．","在弹出菜单中可查看我","方和敌方属性，按＃键","切换到释放魔法状态\u3000"};
    byte mode2 = 0;
    byte optionCount = 0;
    boolean running = true;
    int frameLimit = 35;
    byte volumeLevel = 1;
    /**
     * Six slots that start as null; nothing in this constructor creates a Player.
     */
    Player[] players = new Player[6];
    boolean isAudioReady = false;
    int audioVolume = -1;
    boolean isAudioMuted = true;
    boolean exitRequested = false;
    /**
     * These names and values match the key-code constants FullCanvas defines (soft keys -6, -7, -5
     * and arrows -1 to -4). As instance fields they hide the inherited ones inside this class.
     */
    final public int KEY_SOFTKEY1 = -6;
    final public int KEY_SOFTKEY2 = -7;
    final public int KEY_SOFTKEY3 = -5;
    final public int KEY_UP_ARROW = -1;
    final public int KEY_DOWN_ARROW = -2;
    final public int KEY_LEFT_ARROW = -3;
    final public int KEY_RIGHT_ARROW = -4;

    /**
     * The canvas must be shown and its thread started from a context where GMIDlet.instance is
     * already set, because getDisplay receives that value directly.
     */
    public GameCanvas() {
        Display.getDisplay(GMIDlet.instance).setCurrent(this);
        // start() runs this object's run() on a new thread, and the constructor continues in
        // parallel with it.
        new Thread(this).start();
        // Sets the table size before allocating, so the array always has 100 slots, each null
        // until an image is stored.
        ImageStore.imageCount = 100;
        ImageStore.images = new Image[ImageStore.imageCount];
        // The off-screen image takes its size from ScreenBuffer.instance, and its Graphics is
        // fetched right after creation, so the two always refer to the same image.
        ScreenBuffer.instance.bufferImage = Image.createImage(ScreenBuffer.instance.bufferWidth, ScreenBuffer.instance.bufferHeight);
        ScreenBuffer.instance.bufferGraphics = ScreenBuffer.instance.bufferImage.getGraphics();
    }

    // clearing the sign bit keeps the result non-negative
    int randomInt(int bound) {
        // The shift pair equals x & 0x7FFFFFFF. For example, nextInt() = -5 (0xFFFFFFFB) becomes
        // 2147483643, and with bound 10 the result is 3. A bound of 0 throws ArithmeticException.
        // A negative bound still gives a result from 0 to |bound|-1, because Java's % takes the
        // sign of the dividend.
        return (random.nextInt() << 1 >>> 1) % bound;
    }
}
