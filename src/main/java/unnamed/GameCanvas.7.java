/*
 * Draws each frame of the game on a 240×320 screen. Paint clears to black, replays any held key,
 * then picks a drawing branch from the static screen code: loading, menus, character creation,
 * save slots, shops, store prompts, score upload, the world map, the walking map and the
 * match-board battle. Nearly all state is static and shared with SceneController, MapScene,
 * RenderUtil and the key handler. Paint moves between screens itself by assigning screen, mostly
 * on the frame where RenderUtil.fadeLevel equals 37. Purchase prompts take priority and return
 * early; other branches break out of the labeled block to a final corner-image step.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas and its per-frame renderer; paint reads and writes the static fields below as
 * shared game state.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Checked against 20 on screen 86, where reaching 20 moves the menu cursor to row 3 and sets
     * the count back to 0. Paint itself never increments it.
     */
    private byte secretKeyCount;
    /**
     * When set, every screen except 50 and 108 shows only a scrolling download offer with two
     * soft-key labels, and paint returns. It is tested before every other prompt, so it wins over
     * all of them.
     */
    public static boolean downloadPrompt = false;
    /**
     * A second download offer drawn the same way. It is reached only while downloadPrompt is
     * false.
     */
    public static boolean downloadPrompt2 = false;
    /**
     * Drives screen 108. Values 1 and 2 show a final message with an OK key. Value 3 animates a
     * wait until requestDone, then becomes 1 if Dialog.status is 1 and 2 otherwise. Any other
     * value draws nothing there.
     */
    public int activationState;
    /**
     * Emptied in place when the activation wait on screen 108 ends, so it must be non-null by
     * then.
     */
    public StringBuffer messageBuffer;
    public static boolean revivedInPlace = false;
    public static byte gameState = 0;
    /**
     * Closed and set to null when the activation wait on screen 108 ends. State 3 therefore needs
     * a live dialog at that moment.
     */
    public Dialog activeMenu;
    /**
     * Shared by every purchase prompt and store screen. While true, a prompt shows its description
     * and the left buy key. While false, the result text appears only if purchaseDone is set. With
     * both false, only the cancel label is drawn.
     */
    public static boolean awaitingResult = false;
    /**
     * Purchase prompts are tested in a fixed order after the two download offers: activatePrompt,
     * buyGoldPrompt, revivePrompt, then the static activatePrompt2 and hintPrompt. Only the first
     * one that is set gets drawn.
     */
    public boolean activatePrompt;
    public boolean buyGoldPrompt;
    /**
     * Paint sets this flag itself when a lost battle ends with inventory[43] at zero and
     * reviveHandled false.
     */
    public boolean revivePrompt;
    public static boolean activatePrompt2 = false;
    public static boolean hintPrompt = false;
    /**
     * Passed to prepareData on the loading frame where loadProgress is 9.
     */
    public static byte actionDelay = 3;
    /**
     * Chooses the experience offer text, 0 to 3. At 3 the buy key is hidden. The success list has
     * only three entries, so it must be 0 to 2 when purchaseDone text is shown.
     */
    public static byte expBoostTier = 0;
    /**
     * Used modulo 2 to pick first- or second-purchase wording. For example, a count of 3 gives
     * index 1, the second-purchase text.
     */
    public static byte goldPurchaseCount = 0;
    /**
     * Indexes activation texts. The prompt overlays have two entries, so it must be 0 or 1 there.
     * The activation screens accept 2, which shows the already-enabled text and hides the buy key.
     */
    public static byte activateCount = 0;
    /**
     * Zero shows the gold offer with a buy key. Any other value shows the already-enabled text
     * with no buy key.
     */
    public static byte goldBoostLevel = 0;
    /**
     * Chooses among four bundle texts, 0 to 3, and hides the buy key at 3. The success list has
     * three entries, ending in the completed message at index 2.
     */
    public static byte expBonusTier = 0;
    /**
     * Selects the success text once awaitingResult is cleared. Paint sets it to false when it
     * opens the revive prompt after a lost battle.
     */
    public static boolean purchaseDone = false;
    /**
     * Screen codes held in fields instead of literals. Paint compares screen against them only
     * after the literal codes 20, 17, 19, 16, 99, 97, 96 and 95, so a field equal to one of those
     * literals never reaches its own branch.
     */
    public byte extraMenuScreen;
    public byte buyGoldScreen;
    public byte expBoostScreen;
    public byte activateScreen;
    public byte goldBoostScreen;
    public byte activateScreen2;
    public byte bonusPackScreen;
    /**
     * Marks the pending request as finished. The upload wait forces it true after its tick budget,
     * and screen 108 reads it to end the activation wait. Starting true means no wait is shown
     * until something clears it.
     */
    public static boolean requestDone = true;
    /**
     * The last screen code paint saw, used to spot a switch and reset cursor and scroll. Codes 50
     * and 6 are never stored, so going to the pause screen and back keeps the old cursor.
     */
    public byte lastScreen;
    /**
     * The same code as the literal 97 that paint uses to select the score upload screen.
     */
    private static final byte UPLOAD_SCREEN = 97;
    /**
     * Phase of screen 97: 0 is the intro with the score, 1 is number entry, 2 is waiting then the
     * result. Any other value shows only the black background.
     */
    private static byte uploadStep = 0;
    /**
     * Entered digits in order, with -1 marking empty slots. Paint shows the digits up to the first
     * -1 and reads index 12, so the array needs at least 13 entries.
     */
    byte[] qqDigits;
    /**
     * Picks the success or failure message in upload step 2 once requestDone is true.
     */
    boolean uploadSucceeded;
    /**
     * Shown in the upload intro and raised by 10 when the story finishes at stage 12, substep 7.
     * Being a byte, the addition wraps past 127, so 120 + 10 stores -126.
     */
    static byte score = 0;
    /**
     * Counts frames of the upload wait. When it is above 10 at the check, requestDone is forced
     * true, so starting from 0 the dots show for 12 frames. Paint never sets it back.
     */
    byte uploadWaitTicks;
    /**
     * Counts frames while a key is held. Paint replays the key through handleKey whenever the
     * count modulo 3 is 1.
     */
    public byte paintTicks;
    /**
     * Tutorial hint flags. The board's magic hint appears only when magicHintStage is 1 and none
     * of swapHintShown, comboHintShown or itemHintShown equals 1.
     */
    public static int swapHintShown = 0;
    public static int comboHintShown = 0;
    public static int itemHintShown = 0;
    public static int magicHintStage = 0;
    public boolean selectionActive;
    public boolean confirmOverwrite;
    /**
     * Slot number passed to saveRecord when a battle ends with savePending set.
     */
    public static int pendingSave = -1;
    /**
     * A value of 1 makes screen 19 fill in name, class, level and place. Any other value shows the
     * empty-slot label.
     */
    public static int saveSlotState = 0;
    /**
     * First list row drawn on the scrolling menus. Rows are placed relative to it, 40 pixels
     * apart. Menus that draw a fixed row count without a length check need it small enough that
     * every drawn row exists.
     */
    public int menuScroll;
    public boolean inOptionsMenu;
    /**
     * Highlighted row counted from the first visible row, not from the list start. Panel and bar
     * positions step 40 pixels per row, so on the options menus a cursor of 2 puts the bar at 20 +
     * 80 = 100.
     */
    public int menuCursor;
    /**
     * Focused row on character creation: 0 gender, 1 class with its description box, 2 name
     * letters. It indexes the three-row arrows table, so it must stay between 0 and 2.
     */
    public int createRow;
    /**
     * Position within the six name letters, 0 to 5. While the name row is focused, the left arrow
     * hides at 0 and the right arrow at 5.
     */
    public int nameCursor;
    /**
     * Battle pacing value; paint only declares it.
     */
    public static short battleSpeed = 4;
    /**
     * Selects the defeat panel over the rewards panel. With no inventory[43] item, it also opens
     * the revive prompt.
     */
    static boolean battleLost = false;
    /**
     * True while a scripted scene runs instead of free walking. Screen 13 then skips movement and
     * calls SceneController.renderScene for currentScene.
     */
    static boolean sceneMode = false;
    static int currentScene = 0;
    /**
     * Scene loaded at the next fade midpoint when it differs from currentScene in scene mode. The
     * value -10 instead means go back to screen 5 and call reset.
     */
    static int pendingScene = -1;
    /**
     * When set, screen 15 at the fade midpoint opens the map and starts event areaIndex + 43.
     */
    static boolean enterTownPending = false;
    /**
     * Set when the revive book was used. At the end of a battle it starts the area's event and
     * shows the used message.
     */
    static boolean reviveBookUsed = false;
    /**
     * Makes the defeat panel ask whether to use the revive book.
     */
    static boolean askReviveBook = false;
    /**
     * Town highlighted on the world map. It indexes the eight-entry towns table and townNames, so
     * it runs 0 to 7.
     */
    static short townIndex = 0;
    /**
     * Indexes the nine-entry markers table. A value of 8 puts the marker at -100, -100, off
     * screen.
     */
    static int cursorTown = 0;
    /**
     * When a battle ends with this set, the map resumes on event 388 and the game is saved to
     * pendingSave.
     */
    static boolean savePending = false;
    static boolean musicOn = true;
    /**
     * When a battle ends with this set, paint marks the matching chest as opened in chestTable and
     * copies its reward into chestReward.
     */
    static boolean chestOpened = false;
    static int chestReward = 0;
    /**
     * True on the walking map, false on the battle board. The options menu uses it to choose row
     * art, and screen 15 passes it to drawMenu.
     */
    static boolean onMap = true;
    /**
     * Makes the music prompt start the opening story at the next fade midpoint.
     */
    static boolean startStoryPending = false;
    /**
     * One-off spawn point and facing for the next area set-up; -1 in spawnX means use the area
     * default. Paint sets spawnX back to -1 right after the set-up call. spawnY and spawnDir are
     * read only while spawnX is set.
     */
    static int spawnX = -1;
    static int spawnY = -1;
    static short spawnDir = -1;
    /**
     * Makes the battle screen return to the map at the next fade midpoint.
     */
    static boolean battleEnded = false;
    /**
     * Copied from the spawns table on each walking frame.
     */
    static int mapImageId = 0;
    static int areaIndex = 0;
    /**
     * Copied from the spawns table; indexes passableTiles for every movement probe.
     */
    static int mapLayer = 2;
    /**
     * The player position minus 10 and minus 16, refreshed after each move on the walking map.
     */
    static int viewX = 0;
    static int viewY = 0;
    /**
     * Collision width. bodySize / 4 = 4 and bodySize / 4 + 2 = 6 give the two probe offsets beside
     * the player, and bodySize / 2 = 9 is the margin kept from the map's left edge.
     */
    static int bodySize = 19;
    /**
     * Screen 14 copies statusLimit into statusValue on every frame it is shown.
     */
    public static int statusLimit = 80;
    public static int statusValue = 0;
    /**
     * Name letters as alphabet positions starting at 1, with 0 for a blank. Adding 64 gives the
     * ASCII capital, so 1 becomes 'A'.
     */
    public static int[] nameLetters = new int[6];
    /**
     * Six letter codes that screen 17 passes to drawIconRow.
     */
    public static int[] defaultNameLetters = {19, 8, 5, 14, 6, 1};
    /**
     * Class picked during creation. It indexes classDescriptions and UiIcons.classIconFrames, and
     * any class other than 0 draws its icon 6 pixels further right.
     */
    public static int charClass = 0;
    public String[] classDescriptions;
    public static boolean femaleSelected = false;
    /**
     * Indexes the three classNames on the save slot screen, so it runs 0 to 2.
     */
    public static int playerClass = 1;
    public static String[] classNames = {"\u5fb7\u9c81\u4f0a", "\u6218\u58eb", "\u6cd5\u5e08"};
    /**
     * Index 0 is the gold figure shown in shops and on defeat. Index 1 is compared with levelTable
     * thresholds to find the level. Index 2 appears only in the debug line.
     */
    public static int[] playerStats = {0, 0, 0};
    /**
     * Counts by item id. Paint only tests entry 43: when it is zero, a lost battle may open the
     * revive offer.
     */
    public static short[] inventory = new short[100];
    /**
     * Added to a magic id to find its name in textBuffers; magic 3 reads textBuffers[100].
     */
    public static int magicNameOffset = 97;
    /**
     * Four worn slots. At the start of the player's turn, slot 0 at zero allows the random cell
     * fill, and slot 3 set to 27, 28 or 30 adds mana.
     */
    public static short[] equipment = new short[4];
    /**
     * Ids listed on the identify tab; the detail view reads identifyList[listCursor + listScroll].
     */
    public int[] identifyList;
    /**
     * Magic ids listed on the learning tab. Each id indexes magicPrices, magicCosts and
     * textBuffers.
     */
    public int[] magicShopList;
    public int itemValue;
    public int magicSlot;
    public boolean noItemsToIdentify;
    public boolean noMagicToLearn;
    public int price;
    public int selectedItem;
    public boolean soldOk;
    public boolean noneOwned;
    public boolean boughtOk;
    public boolean notEnoughGold;
    public boolean identifiedOk;
    public boolean learnedOk;
    public boolean showDetail;
    public int listCursor;
    public int shopTab;
    public static int shopChoice = 0;
    public int listScroll;
    /**
     * Item ids per shop tab, in list order. The selected item is shopLists[shopTab][listCursor +
     * listScroll].
     */
    public int[][] shopLists;
    /**
     * Shop view: 0 is the counter menu, 1 buy, 2 sell, 3 identify, 4 learn magic. Modes above 2
     * enlarge the info box upward.
     */
    public int shopMode;
    /**
     * Filled by fillItemInfo for one item id. itemPrice must hold only a decimal number, because
     * paint parses it with Integer.parseInt.
     */
    static StringBuffer itemName;
    static StringBuffer itemInfo;
    static StringBuffer itemPrice;
    public static short stepCount = 0;
    /**
     * Shared animator slots. Paint uses slot 34 for the world map hero and town marker, and slot
     * 36 for battle banners and result panels.
     */
    static SpriteAnimator[] sprites = new SpriteAnimator[100];
    /**
     * Paint uses slot 1 for the town cursor on the world map.
     */
    static SpriteAnimator[] markerSprites = new SpriteAnimator[10];
    boolean canMove;
    short bossSpriteId;
    short buffAttack;
    static short stageId = 0;
    int charLine;
    int battleX;
    int comboScore;
    int chainCount;
    public int playerBannerTicks;
    public int enemyBannerTicks;
    public static boolean reviveHandled = false;
    public boolean cursorLocked;
    /**
     * Six equipped magic ids, -1 for an empty slot. They are shown as icons under the board during
     * the magic hint.
     */
    public static short[] magicSlots = new short[6];
    public static boolean inBattle = false;
    /**
     * While true, outside stage 0 with stageId 16, the battle screen shows the result panel
     * instead of running the board. Turn banners and cursor animation also wait while it is set.
     */
    public static boolean showResult = true;
    public static boolean battleOverPending = false;
    /**
     * Level shown on the save slot. Paint sets it to the first levelTable row whose threshold
     * exceeds playerStats[1].
     */
    public static short displayLevel = 1;
    /**
     * Row of levelTable whose threshold marks the next level-up on the rewards panel.
     */
    public static short level = 1;
    public static int goldGain = 0;
    public static int expGain = 0;
    public static int pendingItem = 0;
    public static int pendingMagic = 0;
    public int shapeIndex;
    public boolean playerTurn;
    public boolean showPlayerBanner;
    public boolean showEnemyBanner;
    /**
     * Five rows of three values. Paint only adds to column 0, through the equipment bonuses, and
     * reads row 4, column 0 to allow the random cell fill.
     */
    public static short[][] manaValues = {{0, 99, 99}, {0, 99, 99}, {0, 99, 99}, {0, 99, 99}, {99, 7, 100}};
    /**
     * Rows of nine numbers passed to drawCellRect for shapeIndex. The second and sixth values are
     * reduced by 1 before the call.
     */
    public short[][] shapes;
    public int cursorX;
    public int cursorY;
    public short charSkill;
    public int boardLeft;
    public int boardTop;
    /**
     * -1 means no shake. Values 0 to 5 shift the board 2 pixels up or down, alternating by frame.
     */
    public int shakeFrame;
    public int removeFrame;
    public static int lastBattleId = -1;
    public int swapTicks;
    public int bestTile;
    public int candidateX;
    public boolean blocksFalling;
    public int entityIndex;
    public boolean cellsFalling;
    public boolean busy;
    public int selectedCell;
    public short[][] cellBaseY;
    public int detailScroll;
    /**
     * Shared texts by id. Magic descriptions sit at the magic id and magic names at the magic id
     * plus magicNameOffset.
     */
    static StringBuffer[] textBuffers = new StringBuffer[200];
    /**
     * Key code being held, 0 for none. Paint replays it through handleKey to give key repeat.
     */
    static int heldKey = 0;
    private final byte spawnFlag;
    /**
     * Screen code that selects the paint branch. It starts at 6, the step-by-step loader.
     */
    static int screen = 6;
    /**
     * Loader step on screen 6. Step 4 loads resources as loadProgress advances, step 5 frees
     * loader images and opens screen 10, and other values draw nothing.
     */
    private int loadPhase;
    /**
     * Frame counter that blinking text and dot animations read through modulo.
     */
    static long frameTick;
    /**
     * Height unit for text layout. The right soft key sits at 240 - 2 * 21 - 5 = 193, and the
     * soft-key row at 320 - 21 - 10 = 289.
     */
    static byte fontHeight = 21;
    static byte fontSize = 10;
    StringBuffer hintText;
    static int textTicks = 0;
    /**
     * Scroll position passed to drawScrollingText. Screens set it to 0 on opening so their text
     * starts at the top.
     */
    static int textOffset = 0;
    /**
     * Line pitch for text. A five-line prompt window is 5 * 23 = 115 pixels tall.
     */
    static byte lineHeight = 23;
    /**
     * Adds a red line of reward and stat numbers at the top of the battle screen.
     */
    static boolean showDebug = false;
    static int idleTicks = 0;
    /**
     * Frames of map shake left; each shaken frame counts it down by one.
     */
    static byte quakeTicks = 0;
    static byte quakeOffset = 0;
    /**
     * First line shown on the credits and controls lists. Seven lines are drawn, so it ranges from
     * 0 to the list length minus 7.
     */
    static byte listTop = 0;
    /**
     * Points at the Graphics of the frame being painted, assigned at the start of every paint
     * call.
     */
    static Graphics graphics;
    /**
     * Distance of the music prompt labels from the bottom and from the sides.
     */
    public byte softKeyBottom;
    public byte softKeyMargin;
    /**
     * Credit text lines; screen 9 draws seven at a time, so at least seven are needed.
     */
    String[] creditLines;
    /**
     * Control help lines; screen 8 draws seven at a time, so at least seven are needed.
     */
    String[] controlHints;
    byte inputDelay;
    /**
     * Volume, 0 to 5. Pips from index 5 - volumeLevel upward use the alternate art. The left arrow
     * hides at 5 and the right arrow at 0.
     */
    byte volumeLevel;
    /**
     * Selects which of the on and off labels is highlighted on screen 7, and where the arrow
     * points.
     */
    boolean soundOn;
    /**
     * Progress read by the loader. At 9, 15, 30, 36, 45, 60 and 66 the loader runs one batch of
     * work.
     */
    public int loadProgress;

    /**
     * Platform repaint callback. Anything drawn before the current branch's black fill or
     * background stays hidden, and the fade overlay is drawn last in each faded branch so it
     * covers the branch's art.
     */
    protected void paint(Graphics g) {
        // break done jumps past the rest of the screen drawing to the corner-image step after this
        // block. A return leaves paint without that step.
        done: {
            // The empty catch at the end of this try ends the frame's drawing on any exception,
            // but control still reaches the corner-image step.
            try {
                // Stored first so every later draw call in this frame uses the current Graphics.
                graphics = g;
                // Sets the small monospace font each frame, since layout sums assume a fixed
                // character width.
                graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                graphics.setColor(0x000000);
                // Clears the full screen so each branch starts from black.
                graphics.fillRect(0, 0, 240, 320);
                // Runs before key handling so the key handler sees this frame's stats.
                updateStats();
                // Key repeat. While a key is held, paintTicks grows every frame and the key is
                // replayed when it is 1 modulo 3: 1, 4, 7 and so on. As a byte it wraps from 127
                // to -128, and Java's remainder of a negative value is never 1, so no repeats
                // happen for the next 128 held frames.
                if (paintTicks % 3 == 1) {
                    handleKey(heldKey);
                }
                if (heldKey != 0) {
                    paintTicks++;
                }
                // A switch to a new screen resets scroll and cursor so the new menu opens on its
                // first row. Pause (50) and loading (6) are not recorded, so returning from pause
                // keeps the cursor.
                if (screen != 50 && screen != 6 && screen != lastScreen) {
                    lastScreen = (byte) screen;
                    this.menuScroll = 0;
                    menuCursor = 0;
                }
                // purchase and download prompts drawn over every screen except pause and activation
                if (screen != 50 && screen != 108) {
                    // Offers return before any screen branch, so the screen underneath is not
                    // drawn and the corner-image step is skipped for this frame.
                    if (downloadPrompt) {
                        String[] texts = {"\u514d\u8d39\u4e0b\u8f7d(\u4e0d\u542b\u901a\u8baf\u8d39)\u4e16\u754c\u676f\u4e4b\u8def-2009.\u522b\u5177\u5320\u5fc3\u7684\u5b9e\u51b5\u89e3\u8bf4\u4ee5\u53ca\u534e\u4e3d\u7684\u52a8\u753b\u8868\u73b0,\u8ba9\u60a8\u4f53\u9a8c\u4e16\u754c\u676f\u7684\u72c2\u70ed\u4e0e\u6fc0\u60c5!"};
                        hintText = new StringBuffer();
                        hintText.append(texts[0]);
                        // Scrolls the text inside a window starting at y 52 that is 5 *
                        // lineHeight, 115 pixels, tall, offset by textOffset.
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                        graphics.setColor(0xFFFFFF);
                        // Left soft-key label at x 5, y 289. Anchor 20 is TOP | LEFT, and anchor
                        // 17 elsewhere is TOP | HCENTER.
                        graphics.drawString("\u4e0b\u8f7d", 5, 320 - fontHeight - 10, 20);
                        graphics.setColor(0xFFFFFF);
                        // The right soft-key label sits at x 193 with the default font height.
                        graphics.drawString("\u9000\u51fa", 240 - 2 * fontHeight - 5, 320 - fontHeight - 10, 20);
                        return;
                    }
                    if (downloadPrompt2) {
                        String[] texts = {"\u514d\u8d39\u4e0b\u8f7d(\u4e0d\u542b\u901a\u8baf\u8d39)\u5438\u8840\u9b3c\u4e4b\u6076\u9b54\u57ce\u5821.\u5438\u8840\u9b3c\u518d\u6b21\u590d\u6d3b!\u65e0\u754f\u7684\u5e74\u8f7b\u60c5\u4fa3\u611f\u53d7\u5230\u4e86\u90aa\u6076\u7684\u8822\u52a8!"};
                        hintText = new StringBuffer();
                        hintText.append(texts[0]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u4e0b\u8f7d", 5, 320 - fontHeight - 10, 20);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u9000\u51fa", 240 - 2 * fontHeight - 5, 320 - fontHeight - 10, 20);
                        return;
                    }
                    // The texts array has two entries indexed by activateCount, so this prompt
                    // expects activateCount to be 0 or 1.
                    if (activatePrompt) {
                        if (awaitingResult) {
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u8bf4\u660e", 120, 20, 17);
                            String[] texts = {"\u300a\u6b63\u7248\u6fc0\u6d3b\u300b\u5c31\u53ef\u6fc0\u6d3b\u540e\u7eed\u5267\u60c5\uff0c\u8fd8\u53ef\u5f00\u542f\u7b49\u7ea7\u4e0a\u9650\u5230\u8fbe\u6700\u9ad8\u7b49\u7ea720(\u5df2\u6fc0\u6d3b0\u6b21)",
                                    "\u300a\u6b63\u7248\u6fc0\u6d3b\u300b\u5c31\u53ef\u6fc0\u6d3b\u540e\u7eed\u5267\u60c5\uff0c\u8fd8\u53ef\u5f00\u542f\u7b49\u7ea7\u4e0a\u9650\u5230\u8fbe\u6700\u9ad8\u7b49\u7ea720(\u5df2\u6fc0\u6d3b1\u6b21)"};
                            hintText = new StringBuffer();
                            hintText.append(texts[activateCount]);
                            RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u8d2d\u4e70", 5, 320 - fontHeight - 10, 20);
                        } else if (purchaseDone) {
                            String[] texts = {"\u6fc0\u6d3b\u6210\u529f\uff0c\u8fd8\u9700\u8981\u6fc0\u6d3b1\u6b21",
                                    "\u6fc0\u6d3b\u6210\u529f\uff0c\u540e\u7eed\u5267\u60c5\u5f00\u542f\uff0c\u7b49\u7ea7\u4e0a\u965020\u7ea7"};
                            hintText = new StringBuffer();
                            hintText.append(texts[activateCount]);
                            RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                        }
                        // The cancel label is drawn in every state, including the blank state
                        // where both flags are false.
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight - 5, 320 - fontHeight - 10, 20);
                        return;
                    }
                    // goldPurchaseCount % 2 alternates the first- and second-purchase
                    // descriptions, so any count maps to 0 or 1.
                    if (buyGoldPrompt) {
                        if (awaitingResult) {
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u8bf4\u660e", 120, 20, 17);
                            String[] texts = {"\u4f59\u989d\u4e0d\u8db3\uff01\u83b7\u5f972000\u91d1\u94b1\uff0c\u4e702\u6b21\u9001\uff11\u6b21\u3002(\u672c\u6b21\u4e3a\u7b2c\u4e00\u6b21\u8d2d\u4e70)",
                                    "\u4f59\u989d\u4e0d\u8db3\uff01\u83b7\u5f972000\u91d1\u94b1\uff0c\u4e702\u6b21\u9001\uff11\u6b21\u3002(\u672c\u6b21\u4e3a\u7b2c\u4e8c\u6b21\u8d2d\u4e70\uff0c\u6fc0\u6d3b\u5373\u53ef\u4eab\u53d7\u8d60\u9001)"};
                            hintText = new StringBuffer();
                            hintText.append(texts[goldPurchaseCount % 2]);
                            RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u8d2d\u4e70", 5, 320 - fontHeight - 10, 20);
                        } else if (purchaseDone) {
                            String[] texts = {"\u8d2d\u4e70\u6210\u529f\uff0c\u83b7\u5f972000\u91d1\u94b1",
                                    "\u8d2d\u4e70\u6210\u529f\uff0c\u83b7\u5f974000\u91d1\u94b1"};
                            hintText = new StringBuffer();
                            hintText.append(texts[goldPurchaseCount % 2]);
                            RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                        }
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight - 5, 320 - fontHeight - 10, 20);
                        return;
                    }
                    // Opened by the battle screen after a loss; it has a single description and a
                    // single result text.
                    if (revivePrompt) {
                        if (awaitingResult) {
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u8bf4\u660e", 120, 20, 17);
                            String[] texts = {"\u6218\u8d25\uff0c\u4f1a\u635f\u593120%\u91d1\u94b1\u3002\u539f\u5730\u590d\u6d3b\uff0c\u751f\u547d\u56de\u6ee1\uff0c\u4e0d\u635f\u5931\u91d1\u5e01\u3002\u662f\u5426\u6fc0\u6d3b\uff1f"};
                            hintText = new StringBuffer();
                            hintText.append(texts[0]);
                            RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u8d2d\u4e70", 5, 320 - fontHeight - 10, 20);
                        } else if (purchaseDone) {
                            String[] texts = {"\u539f\u5730\u590d\u6d3b\uff0c\u751f\u547d\u56de\u6ee1\u6210\u529f"};
                            hintText = new StringBuffer();
                            hintText.append(texts[0]);
                            RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                        }
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight - 5, 320 - fontHeight - 10, 20);
                        return;
                    }
                    // Same layout and indexing as the activatePrompt overlay, but driven by a
                    // static flag.
                    if (activatePrompt2) {
                        if (awaitingResult) {
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u8bf4\u660e", 120, 20, 17);
                            String[] texts = {"\u300a\u6b63\u7248\u6fc0\u6d3b\u300b\u5c31\u53ef\u6fc0\u6d3b\u540e\u7eed\u5267\u60c5\uff0c\u8fd8\u53ef\u5f00\u542f\u7b49\u7ea7\u4e0a\u9650\u5230\u8fbe\u6700\u9ad8\u7b49\u7ea720(\u5df2\u6fc0\u6d3b0\u6b21)",
                                    "\u300a\u6b63\u7248\u6fc0\u6d3b\u300b\u5c31\u53ef\u6fc0\u6d3b\u540e\u7eed\u5267\u60c5\uff0c\u8fd8\u53ef\u5f00\u542f\u7b49\u7ea7\u4e0a\u9650\u5230\u8fbe\u6700\u9ad8\u7b49\u7ea720(\u5df2\u6fc0\u6d3b1\u6b21)"};
                            hintText = new StringBuffer();
                            hintText.append(texts[activateCount]);
                            RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u8d2d\u4e70", 5, 320 - fontHeight - 10, 20);
                        } else if (purchaseDone) {
                            String[] texts = {"\u6fc0\u6d3b\u6210\u529f\uff0c\u8fd8\u9700\u8981\u6fc0\u6d3b1\u6b21",
                                    "\u6fc0\u6d3b\u6210\u529f\uff0c\u540e\u7eed\u5267\u60c5\u5f00\u542f\uff0c\u7b49\u7ea7\u4e0a\u965020\u7ea7"};
                            hintText = new StringBuffer();
                            hintText.append(texts[activateCount]);
                            RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                        }
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight - 5, 320 - fontHeight - 10, 20);
                        return;
                    }
                    // Single-text offer and result for the permanent hint purchase.
                    if (hintPrompt) {
                        if (awaitingResult) {
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u8bf4\u660e", 120, 20, 17);
                            String[] texts = {"\u6c38\u4e45\u6027\u7684\u5f00\u542f\u63d0\u793a\u6700\u4f73\u6d88\u9664\u7684\u529f\u80fd\uff01"};
                            hintText = new StringBuffer();
                            hintText.append(texts[0]);
                            RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u8d2d\u4e70", 5, 320 - fontHeight - 10, 20);
                        } else if (purchaseDone) {
                            String[] texts = {"\u6fc0\u6d3b\u6210\u529f\uff0c\u53ef\u4ee5\u6c38\u4e45\u6027\u7684\u63d0\u793a\u6700\u4f73\u6d88\u9664"};
                            hintText = new StringBuffer();
                            hintText.append(texts[0]);
                            RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                        }
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight - 5, 320 - fontHeight - 10, 20);
                        return;
                    }
                }
                // loading: resources are loaded in steps over several frames
                if (screen == 6) {
                    // Phase 4 runs one step of the loader each frame, so resource loading is
                    // spread over many frames instead of one long stall.
                    switch (loadPhase) {
                        case 4:
                            // Called before the checks, so each check sees the progress after this
                            // frame's advance.
                            advanceLoading();
                            // At 9 the data set-up runs before images 1 to 8 are loaded; the loop
                            // bound is exclusive, so image 9 is not part of this batch.
                            if (loadProgress == 9) {
                                prepareData(actionDelay);
                                for (int n = 1; n < 9; n++) {
                                    RenderUtil.loadImage(n);
                                }
                            } else if (loadProgress == 15) {
                                for (int n = 12; n < 19; n++) {
                                    RenderUtil.loadImage(n);
                                }
                            } else if (loadProgress == 30) {
                                for (int n = 19; n < 27; n++) {
                                    RenderUtil.loadImage(n);
                                }
                            } else if (loadProgress == 36) {
                                for (int n = 27; n < 35; n++) {
                                    RenderUtil.loadImage(n);
                                }
                                // Record set-up runs in the same frame as the 27 to 34 image
                                // batch.
                                ensureRecords();
                            } else if (loadProgress == 45) {
                                for (int n = 35; n < 43; n++) {
                                    RenderUtil.loadImage(n);
                                }
                            } else if (loadProgress == 60) {
                                // Event data loads before the 43 to 50 image batch in this frame.
                                loadEvents();
                                for (int n = 43; n < 51; n++) {
                                    RenderUtil.loadImage(n);
                                }
                            } else if (loadProgress == 66) {
                                for (int n = 51; n < 57; n++) {
                                    RenderUtil.loadImage(n);
                                }
                            }
                            // At 66 loadResources runs after the last image batch of the same
                            // frame.
                            if (loadProgress == 66) {
                                loadResources();
                            }
                            break;
                        case 5:
                            // Phase 5 runs once: loadPhase moves on, so later frames fall to the
                            // default case.
                            loadPhase++;
                            // Frees images 93 to 95 and 80 to 83 before leaving the loader.
                            RenderUtil.unloadImage(93);
                            RenderUtil.unloadImage(94);
                            RenderUtil.unloadImage(95);
                            RenderUtil.unloadImage(80);
                            RenderUtil.unloadImage(81);
                            RenderUtil.unloadImage(82);
                            RenderUtil.unloadImage(83);
                            // The loader's next screen is the music prompt.
                            screen = 10;
                            break;
                        default:
                            break;
                    }
                    // Returns every frame the loader stays on screen 6. On the frame phase 5
                    // switches to 10, paint falls through and draws the music prompt at once.
                    if (screen != 10) {
                        return;
                    }
                }
                // Pause screen. Its own black fill also clears anything drawn before this point.
                if (screen == 50) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.setColor(0xFFFFFF);
                    // Centered by width: (240 - 3 * 21) / 2 = 88 and (320 - 2 * 21) / 2 = 139 with
                    // the default font height.
                    drawOutlinedText(graphics, "\u6682\u505c\u4e2d", (240 - 3 * fontHeight) / 2, (320 - 2 * fontHeight) / 2, 0xFFFF00, 20223, 20);
                    drawOutlinedText(graphics, "\u8fd4\u56de", 240 - 2 * fontHeight - 5, 320 - fontHeight - 5, 0xFFFF00, 20223, 20);
                }
                // Music prompt; it is also where the opening story begins.
                if (screen == 10) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.setColor(0xFFFFFF);
                    // Question centered at x 120. The yes label sits on the left and the no label
                    // on the right, both softKeyBottom above the bottom row.
                    graphics.drawString("\u6253\u5f00\u97f3\u4e50\uff1f", 120, 320 - fontHeight - softKeyBottom, 17);
                    graphics.drawString("\u5426", 240 - fontHeight - softKeyMargin, 320 - fontHeight - softKeyBottom, 20);
                    graphics.drawString("\u662f", softKeyMargin, 320 - fontHeight - softKeyBottom, 20);
                    // On the frame the fade reaches 37 with a story start pending, paint enters
                    // scene mode on area 0 with the scroll offset at 5 * 23 = 115 and switches to
                    // the map screen.
                    if (RenderUtil.fadeLevel == 37 && startStoryPending) {
                        sceneMode = true;
                        SceneController.scrollOffset = 5 * lineHeight;
                        areaIndex = 0;
                        startStoryPending = false;
                        screen = 13;
                    }
                    // At the fade midpoint the screen is blacked out, so the screen or scene
                    // change made in this frame is never seen half drawn.
                    if (RenderUtil.fadeLevel == 37) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, 0, 240, 320);
                    }
                    // While fading, fadeLevel rises by fadeStep each frame until it is at least
                    // 74, then fading stops. Midpoint work runs only on a frame where the level is
                    // exactly 37; for example, starting at 0 with a step of 1, that is the 37th
                    // frame.
                    if (RenderUtil.fading) {
                        if (RenderUtil.fadeLevel < 74) {
                            RenderUtil.fadeLevel += RenderUtil.fadeStep;
                        } else {
                            RenderUtil.fading = false;
                        }
                    }
                    // Called every frame so the overlay stays drawn whether or not a fade is
                    // running.
                    RenderUtil.drawFade(graphics);
                }
                // Options menu: up to seven rows, five visible at a time.
                if (screen == 20) {
                    inOptionsMenu = true;
                    // Each row is {sheet x, sheet y, width, height} of the label art for that
                    // option.
                    int[][] frames = {{0, 14, 51, 14}, {51, 28, 51, 14}, {51, 42, 51, 14}, {0, 28, 51, 14}, {0, 42, 51, 14},
                            {0, 56, 51, 14}, {51, 14, 51, 14}};
                    // Differs from frames only in row 2, which shows other art while on the
                    // walking map.
                    int[][] framesOnMap = {{0, 14, 51, 14}, {51, 28, 51, 14}, {0, 70, 51, 14}, {0, 28, 51, 14}, {0, 42, 51, 14},
                            {0, 56, 51, 14}, {51, 14, 51, 14}};
                    int[][] shown;
                    // The walking map, and not the board, decides which art set is used.
                    if (!onMap) {
                        shown = frames;
                    } else {
                        shown = framesOnMap;
                    }
                    // Background first, then panels, highlight and labels, so later art overlays
                    // earlier art.
                    drawBackground(false);
                    drawPanel(1, 7, 120, 160, false);
                    // Highlight panel y is 81 + 40 × cursor and bar y is 20 + 40 × cursor,
                    // matching the 40-pixel row pitch.
                    drawPanel(3, 2, 28, 40 + menuCursor * 40 + 41, false);
                    drawSelectionBar(-14, 44 + menuCursor * 40 - 24, 40, 44 + menuCursor * 40 - 24, 4);
                    // Draws at most five rows from menuScroll and stops at the table's end, so a
                    // scroll of 3 shows rows 3 to 6 only.
                    for (int row = this.menuScroll; row < 5 + this.menuScroll && row < shown.length; row++) {
                        // Row 2 on the map uses image 56, every other row image 40. Each call
                        // passes the destination minus the frame's sheet offset, then the
                        // destination and size. Row 0 at scroll 0 gives 54 - 0 = 54 and 74 - 14 =
                        // 60, with destination 54, 74 and size 51×14.
                        drawSpriteBox(graphics, row == 2 && onMap ? 56 : 40, 54 - shown[row][0], 74 - shown[row][1] + (row - this.menuScroll) * 40, 20, 54,
                                74 + (row - this.menuScroll) * 40, shown[row][2], shown[row][3]);
                    }
                    // Scroll arrows are always drawn, whether or not there is more to scroll.
                    UiIcons.drawUpArrow(76, 39);
                    UiIcons.drawDownArrow(76, 277);
                } else if (screen == 17) {
                    // At the fade midpoint the chosen scene loads and play moves to the map
                    // screen.
                    if (RenderUtil.fadeLevel == 37) {
                        MapScene.instance.needsInit = true;
                        currentScene = pendingScene;
                        SceneController.loadScene(currentScene);
                        screen = 13;
                    }
                    // Each entry is {destination x, destination y, sheet x, sheet y, width,
                    // height} for one fixed label.
                    int[][] labels = {{93, 33, 51, 56, 51, 14}, {93, 61, 0, 84, 51, 14}, {25, 218, 51, 84, 51, 14},
                            {25, 251, 104, 83, 51, 14}};
                    drawBackground(false);
                    // Colored blocks behind the portrait, class and name areas.
                    graphics.setColor(149, 0, 112);
                    graphics.fillRect(48, 88, 142, 113);
                    graphics.fillRect(97, 213, 93, 20);
                    graphics.fillRect(97, 250, 94, 14);
                    // Name letters start at x 111, the same base the letter pointer below uses.
                    drawIconRow(111, 254, defaultNameLetters);
                    // The portrait art and its crop width depend on the gender choice.
                    if (femaleSelected) {
                        drawSpriteBox(graphics, 45, 47, 102, 20, 47, 102, 141, 98);
                    } else {
                        drawSpriteBox(graphics, 46, 61, 102, 20, 61, 102, 114, 98);
                    }
                    // Class icon frame from UiIcons.classIconFrames; any class other than 0 is
                    // drawn 6 pixels right at both source and destination.
                    drawSpriteBox(graphics, 40, 123 - UiIcons.classIconFrames[charClass][0] + (charClass == 0 ? 0 : 6), 217 - UiIcons.classIconFrames[charClass][1], 20,
                            123 + (charClass == 0 ? 0 : 6), 217, UiIcons.classIconFrames[charClass][2], UiIcons.classIconFrames[charClass][3]);
                    drawPanel(1, 2, 120, 160, false);
                    // Each label is drawn from its sheet offset to its fixed destination.
                    for (int n = 0; n < labels.length; n++) {
                        drawSpriteBox(graphics, 40, labels[n][0] - labels[n][2], labels[n][1] - labels[n][3], 20, labels[n][0], labels[n][1], labels[n][4],
                                labels[n][5]);
                    }
                    // Per focused row: {left arrow x, left arrow y, right arrow x, right arrow y}.
                    // The drawing adds 100 to the y values and to the right x.
                    int[][] arrows = {{28, 38, 103, 38}, {82, 119, 98, 119}, {82, 154, 98, 154}};
                    // Pointer over the letter being edited: x = 78 + 9 × nameCursor + 33, so
                    // letter 2 is at x 129.
                    if (createRow == 2) {
                        UiIcons.drawDownArrow(78 + nameCursor * 9 + 33, 274);
                    }
                    // On the name row, the left arrow disappears at the first letter and the right
                    // arrow at the sixth.
                    if (createRow != 2 || nameCursor != 0) {
                        UiIcons.drawLeftArrow(arrows[createRow][0], arrows[createRow][1] + 100);
                    }
                    if (createRow != 2 || nameCursor != 5) {
                        UiIcons.drawRightArrow(arrows[createRow][2] + 100, arrows[createRow][3] + 100);
                    }
                    // Class row: a boxed description of the class under the cursor is drawn over
                    // the portrait area.
                    if (createRow == 1) {
                        graphics.setColor(15, 0, 80);
                        graphics.fillRect(11, 88, 217, 112);
                        graphics.setColor(112, 157, 205);
                        graphics.drawRect(11, 88, 217, 112);
                        graphics.setColor(0xFFFFFF);
                        StringBuffer buffer = new StringBuffer(classDescriptions[charClass]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, buffer, 120, 101, 0, 0, 240, 320, 0xFFFF00, 0);
                        // Blinks red for two frames and yellow for two, as frameTick modulo 4 runs
                        // 0 to 3.
                        if (frameTick % 4L > 1L) {
                            graphics.setColor(0xFF0000);
                        } else {
                            graphics.setColor(0xFFFF00);
                        }
                        graphics.drawString("\u6309\u5de6\u53f3\u9009\u62e9\u804c\u4e1a", 120, 274, 17);
                    } else if (createRow == 0) {
                        if (frameTick % 4L > 1L) {
                            graphics.setColor(0xFF0000);
                        } else {
                            graphics.setColor(0xFFFF00);
                        }
                        graphics.drawString("\u6309\u5de6\u53f3\u9009\u62e9\u6027\u522b", 120, 274, 17);
                    } else if (createRow == 2) {
                        graphics.setColor(15, 0, 80);
                        graphics.fillRect(11, 209, 217, 28);
                        graphics.setColor(112, 157, 205);
                        graphics.drawRect(11, 209, 217, 28);
                        if (frameTick % 4L > 1L) {
                            graphics.setColor(0xFF0000);
                        } else {
                            graphics.setColor(0xFFFF00);
                        }
                        // Name-row hint in its own dark box above the instruction line.
                        graphics.drawString("\u6309\u5de6\u53f3\u9009\u4f4d\u7f6e\uff0c\u6309\u4e0b\u9009\u5b57\u6bcd", 120,
                                214, 17);
                    }
                    // Navigation and select hints use the default soft-key offsets.
                    drawNavHint(10, -9);
                    drawSelectHint(-10, -9);
                    if (RenderUtil.fadeLevel == 37) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, 0, 240, 320);
                    }
                    if (RenderUtil.fading) {
                        if (RenderUtil.fadeLevel < 74) {
                            RenderUtil.fadeLevel += RenderUtil.fadeStep;
                        } else {
                            RenderUtil.fading = false;
                        }
                    }
                    RenderUtil.drawFade(graphics);
                } else if (screen == 19) {
                    // At the fade midpoint the map is rebuilt and play moves to screen 13.
                    if (RenderUtil.fadeLevel == 37) {
                        MapScene.instance.needsInit = true;
                        screen = 13;
                    }
                    drawBackground(false);
                    graphics.setColor(149, 0, 112);
                    graphics.fillRect(20, 153, 200, 116);
                    drawPanel(1, 3, 120, 160, false);
                    // Slot highlight at x 42 + 68 × cursor: 42, 110 and 178 for the three slots.
                    drawPanel(3, 5, 31 + menuCursor * 68 + 16 - 5, 98, false);
                    drawSelectionBar(-36 + menuCursor * 68 + 17 - 5 + 3, 37, -25 + menuCursor * 68 + 17 - 5 + 3 + 2, 37, 1);
                    drawSpriteBox(graphics, 40, 41, -38, 20, 92, 32, 51, 14);
                    // Sheet frames {x, y, width, height} for the three slot number labels.
                    int[][] digits = {{130, 72, 6, 10}, {135, 72, 7, 10}, {142, 72, 7, 10}};
                    for (int n = 0; n < digits.length; n++) {
                        // Each slot's box and number are placed at 34 + 69 × slot horizontally.
                        drawSpriteBox(graphics, 40, -84 + n * 69 + 15, 22, 20, 19 + n * 69 + 15, 92, 27, 14);
                        drawSpriteBox(graphics, 40, 47 - digits[n][0] + n * 69 + 15, 58 - digits[n][1] + 35, 20, 47 + n * 69 + 15, 93,
                                digits[n][2], digits[n][3]);
                    }
                    // The filled slot is described from the current static fields, so whatever
                    // loaded nameLetters, playerStats, playerClass and areaIndex decides what is
                    // shown.
                    if (saveSlotState == 1) {
                        String[] labels = {"\u59d3\u540d:", "\u804c\u4e1a:", "\u7b49\u7ea7:", "\u5730\u70b9:"};
                        hintText = new StringBuffer();
                        // Builds the name from letter codes, one space for each 0 so the six
                        // positions keep their spacing.
                        for (int n = 0; n < nameLetters.length; n++) {
                            if (nameLetters[n] != 0) {
                                char letter = (char) (nameLetters[n] + 64);
                                hintText.append(letter);
                            } else {
                                hintText.append(" ");
                            }
                        }
                        // Takes the first row whose threshold is above playerStats[1]. With
                        // thresholds 0, 100, 250 and a value of 120, it stops at n = 2. If no row
                        // is above, displayLevel keeps its previous value.
                        for (int n = 0; n < SceneController.levelTable.length; n++) {
                            if (playerStats[1] < SceneController.levelTable[n][1]) {
                                displayLevel = (short) n;
                                break;
                            }
                        }
                        // The four labels go at y 164, 188, 212 and 236, 24 pixels apart, and the
                        // values below line up with them.
                        for (int n = 0; n < labels.length; n++) {
                            graphics.setColor(0xFFFF00);
                            graphics.drawString(labels[n], 38, n * 24 + 100 + 35 + 29, 20);
                        }
                        graphics.drawString(hintText.toString(), 23 + 3 * fontHeight + 15, 164, 20);
                        graphics.drawString(classNames[playerClass], 23 + 3 * fontHeight + 15, 188, 20);
                        graphics.drawString(new StringBuffer().append(displayLevel).append("").toString(), 23 + 3 * fontHeight + 15, 212, 20);
                        // Maps areaIndex to a townNames index; area 1 shows townNames[5].
                        // areaIndex must be 0 to 8 for this table.
                        int[] townOrder = {0, 5, 3, 6, 1, 7, 8, 4, 2};
                        graphics.drawString(townNames[townOrder[areaIndex]], 23 + 3 * fontHeight + 15, 236, 20);
                    } else {
                        graphics.setColor(0xFFFF00);
                        graphics.drawString("\u7a7a", 38, 164, 20);
                    }
                    // Overwrite question on a black strip across the middle, with text at y (320 -
                    // 21) / 2 = 149.
                    if (confirmOverwrite) {
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, 148, 240, 20);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u662f\u5426\u8986\u76d6\u8bb0\u5f55?", 120, (320 - fontHeight) / 2, 17);
                    }
                    drawNavHint(10, -9);
                    drawSelectHint(-10, -9);
                    if (RenderUtil.fadeLevel == 37) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, 0, 240, 320);
                    }
                    if (RenderUtil.fading) {
                        if (RenderUtil.fadeLevel < 74) {
                            RenderUtil.fadeLevel += RenderUtil.fadeStep;
                        } else {
                            RenderUtil.fading = false;
                        }
                    }
                    RenderUtil.drawFade(graphics);
                } else if (screen == 16) {
                    if (RenderUtil.fadeLevel == 37) {
                        MapScene.instance.needsInit = true;
                        screen = 13;
                    }
                    int[][] frames = {{0, 0, 51, 14}, {0, 14, 51, 14}};
                    drawBackground(false);
                    drawPanel(1, 10, 120, 160, false);
                    drawPanel(3, 2, 29, 86 + menuCursor * 40 + 53, false);
                    // Bar y is 78 + 40 × cursor, and label rows start at y 134 with the same
                    // 40-pixel pitch.
                    drawSelectionBar(-15, 4 + menuCursor * 40 - 24 + 40 + 53 + 5, 41, 4 + menuCursor * 40 - 24 + 40 + 53 + 5, 4);
                    for (int n = 0; n < frames.length; n++) {
                        drawSpriteBox(graphics, 40, 53 - frames[n][0], 87 - frames[n][1] + n * 40 + 47, 20, 53, 87 + n * 40 + 47, frames[n][2],
                                frames[n][3]);
                    }
                    if (RenderUtil.fadeLevel == 37) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, 0, 240, 320);
                    }
                    if (RenderUtil.fading) {
                        if (RenderUtil.fadeLevel < 74) {
                            RenderUtil.fadeLevel += RenderUtil.fadeStep;
                        } else {
                            RenderUtil.fading = false;
                        }
                    }
                    RenderUtil.drawFade(graphics);
                } else if (screen == 99) {
                    // Resets text scroll each frame, so a prompt opened from here starts at the
                    // top.
                    textOffset = 0;
                    int[][] frames = {{0, 28, 61, 14}, {0, 42, 61, 14}, {0, 56, 61, 14}};
                    drawBackground(false);
                    drawPanel(1, 10, 120, 160, false);
                    drawPanel(3, 2, 29, 86 + menuCursor * 40 + 53, false);
                    drawSelectionBar(-15, 4 + menuCursor * 40 - 24 + 40 + 53 + 5, 41, 4 + menuCursor * 40 - 24 + 40 + 53 + 5, 4);
                    // Draws exactly two rows with no length check, so menuScroll must be 0 or 1
                    // for a three-entry table.
                    for (int row = this.menuScroll; row < 2 + this.menuScroll; row++) {
                        drawSpriteBox(graphics, 56, 53 - frames[row][0], 87 - frames[row][1] + (row - this.menuScroll) * 40 + 47, 20, 53,
                                87 + (row - this.menuScroll) * 40 + 47, frames[row][2], frames[row][3]);
                    }
                    UiIcons.drawUpArrow(76, 116);
                    UiIcons.drawDownArrow(76, 199);
                } else if (screen == 97) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.setColor(0xFFFFFF);
                    if (uploadStep == 0) {
                        graphics.drawString("QQ\u6e38\u620f\u79ef\u5206", 120, 7, 17);
                        hintText = new StringBuffer();
                        // The current score is built into the scrolling explanation text.
                        hintText.append(new StringBuffer().append("\u60a8\u5f53\u524d\u7684\u79ef\u5206").append(score)
                                .append("\u5206\uff0c\u514d\u8d39\u4e0a\u4f20\uff0c\u4e0d\u542b\u901a\u8baf\u8d39\uff0cQQ\u6e38\u620f\u79ef\u5206\uff0c\u6311\u6218QQ\u624b\u6e38PK\u53f0\uff0cPK\u82f1\u96c4\u699c\uff0c\u8d62\u53d6\u5927\u5956\uff01")
                                .toString());
                        graphics.setClip(0, 0, 240, 320);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 51, 0, 0, 240, 320, 0xFFFF00, 0);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u514d\u8d39\u4e0a\u4f20", 5, 320 - fontHeight - 10, 20);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight - 5, 320 - fontHeight - 10, 20);
                    } else if (uploadStep == 1) {
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u8bf7\u8f93\u5165QQ\u53f7", 120, 7, 17);
                        // The blinking underscore shows only while index 12 is still empty, so it
                        // disappears once the thirteenth slot is filled.
                        if (frameTick % 6L > 2L && qqDigits[12] == -1) {
                            graphics.drawString("_", 120, 94, 17);
                        }
                        // The backspace hint appears once at least one digit has been entered.
                        if (qqDigits[0] != -1) {
                            graphics.drawString("\uff0a\u53f7\u4e3a\u9000\u683c\u952e", 120, 117, 17);
                        }
                        if (qqDigits[0] != -1) {
                            StringBuffer buffer = new StringBuffer();
                            // Joins digits up to the first -1 or the end of the array.
                            for (int n = 0; n < qqDigits.length && qqDigits[n] != -1; n++) {
                                buffer.append(new StringBuffer().append(qqDigits[n]).append("").toString());
                            }
                            graphics.drawString(buffer.toString(), 120, 94, 17);
                        }
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u786e\u5b9a", 5, 320 - fontHeight - 10, 20);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight - 5, 320 - fontHeight - 10, 20);
                    } else if (uploadStep == 2) {
                        graphics.setColor(0xFFFFFF);
                        if (!requestDone) {
                            // The dots cycle every three frames over a nine-frame period: one dot,
                            // two, three.
                            if (frameTick % 9L < 3L) {
                                graphics.drawString("\u4e0a\u4f20\u4e2d,\u8bf7\u7a0d\u540e.", (240 - 7 * fontHeight) / 2,
                                        (320 - fontHeight) / 2, 20);
                            } else if (frameTick % 9L < 6L) {
                                graphics.drawString("\u4e0a\u4f20\u4e2d,\u8bf7\u7a0d\u540e..", (240 - 7 * fontHeight) / 2,
                                        (320 - fontHeight) / 2, 20);
                            } else {
                                graphics.drawString("\u4e0a\u4f20\u4e2d,\u8bf7\u7a0d\u540e...", (240 - 7 * fontHeight) / 2,
                                        (320 - fontHeight) / 2, 20);
                            }
                            // Time-out: once the counter is above 10 at this check, the wait is
                            // treated as finished and the result shows next frame.
                            if (uploadWaitTicks > 10) {
                                requestDone = true;
                            }
                            uploadWaitTicks++;
                        } else {
                            // Only the cancel key is offered with the result.
                            if (uploadSucceeded) {
                                graphics.drawString("\u606d\u559c\u4f60", 120, 7, 17);
                                graphics.drawString("\u79ef\u5206\u5df2\u6210\u529f\u4e0a\u4f20", 120, 27, 17);
                            } else {
                                graphics.drawString("\u79ef\u5206\u4e0a\u4f20\u5931\u8d25", 120, 27, 17);
                            }
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight - 5, 320 - fontHeight - 10, 20);
                        }
                    }
                } else if (screen == 96) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("QQ\u624b\u673aPK\u53f0", 120, 7, 17);
                    hintText = new StringBuffer();
                    hintText.append("\u53ef\u767b\u5f55QQ\u624b\u673aPK\u53f0\uff0c\u67e5\u770bQQ\u6e38\u620f\u79ef\u5206\u6392\u540d");
                    graphics.setClip(0, 0, 240, 320);
                    RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 51, 0, 0, 240, 320, 0xFFFF00, 0);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u767b\u9646", 5, 320 - fontHeight - 10, 20);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight - 5, 320 - fontHeight - 10, 20);
                } else if (screen == 95) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.setColor(0xFFFFFF);
                    hintText = new StringBuffer();
                    hintText.append("\u6e38\u620f\u4e2d\u6bcf\u6551\u5230\u4e00\u4e2a\u5929\u4f7f\u83b7\u5f9710\u79ef\u5206");
                    graphics.setClip(0, 0, 240, 320);
                    RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 12, 0, 12, 240, 10 * lineHeight, 0xFFFF00, textOffset);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight - 5, 320 - fontHeight - 10, 20);
                } else if (screen == extraMenuScreen) {
                    // Clears text scroll so any store prompt opened from here starts at the top.
                    textOffset = 0;
                    int[][] frames = {{0, 84, 240, 14}, {0, 98, 240, 14}, {0, 112, 240, 14}, {0, 126, 240, 14},
                            {0, 154, 240, 14}};
                    drawBackground(false);
                    drawPanel(1, 7, 120, 160, false);
                    drawPanel(3, 2, 28, 40 + menuCursor * 40 + 41, false);
                    drawSelectionBar(-14, 44 + menuCursor * 40 - 24, 40, 44 + menuCursor * 40 - 24, 4);
                    // Draws five rows with no length check against a five-entry table, so
                    // menuScroll must stay 0.
                    for (int row = this.menuScroll; row < 5 + this.menuScroll; row++) {
                        drawSpriteBox(graphics, 56, 54 - frames[row][0], 74 - frames[row][1] + (row - this.menuScroll) * 40, 20, 54,
                                74 + (row - this.menuScroll) * 40, frames[row][2], frames[row][3]);
                    }
                    UiIcons.drawUpArrow(76, 39);
                    UiIcons.drawDownArrow(76, 277);
                } else if (screen == buyGoldScreen) {
                    if (awaitingResult) {
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u8bf4\u660e", 120, 20, 17);
                        String[] texts = {"\u83b7\u5f972000\u91d1\u94b1\uff0c\u4e702\u6b21\u9001\uff11\u6b21\u3002(\u672c\u6b21\u4e3a\u7b2c\u4e00\u6b21\u8d2d\u4e70)",
                                "\u83b7\u5f972000\u91d1\u94b1\uff0c\u4e702\u6b21\u9001\uff11\u6b21\u3002(\u672c\u6b21\u4e3a\u7b2c\u4e8c\u6b21\u8d2d\u4e70\uff0c\u6fc0\u6d3b\u5373\u53ef\u4eab\u53d7\u8d60\u9001)"};
                        hintText = new StringBuffer();
                        hintText.append(texts[goldPurchaseCount % 2]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u8d2d\u4e70", 5, 320 - fontHeight - 10, 20);
                    } else if (purchaseDone) {
                        String[] texts = {"\u8d2d\u4e70\u6210\u529f\uff0c\u83b7\u5f972000\u91d1\u94b1",
                                "\u8d2d\u4e70\u6210\u529f\uff0c\u83b7\u5f974000\u91d1\u94b1"};
                        hintText = new StringBuffer();
                        hintText.append(texts[goldPurchaseCount % 2]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                    }
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight - 5, 320 - fontHeight - 10, 20);
                } else if (screen == expBoostScreen) {
                    if (awaitingResult) {
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u8bf4\u660e", 120, 20, 17);
                        String[] texts = {"\u83b7\u5f97\uff12\u500d\u7684\u6e38\u620f\u7ecf\u9a8c",
                                "\u83b7\u5f97\uff14\u500d\u7684\u6e38\u620f\u7ecf\u9a8c",
                                "\u83b7\u5f97\uff18\u500d\u7684\u6e38\u620f\u7ecf\u9a8c",
                                "\u6b64\u9879\u529f\u80fd\u5df2\u7ecf\u5168\u90e8\u5f00\u901a\uff0c\u8bf7\u8fd4\u56de"};
                        hintText = new StringBuffer();
                        hintText.append(texts[expBoostTier]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                        if (expBoostTier < 3) {
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u8d2d\u4e70", 5, 320 - fontHeight - 10, 20);
                        }
                    } else if (purchaseDone) {
                        String[] texts = {"\u8d2d\u4e70\u6210\u529f\uff0c\u83b7\u5f97\uff12\u500d\u7684\u6e38\u620f\u7ecf\u9a8c",
                                "\u8d2d\u4e70\u6210\u529f\uff0c\u83b7\u5f97\uff14\u500d\u7684\u6e38\u620f\u7ecf\u9a8c",
                                "\u8d2d\u4e70\u6210\u529f\uff0c\u83b7\u5f97\uff18\u500d\u7684\u6e38\u620f\u7ecf\u9a8c"};
                        hintText = new StringBuffer();
                        hintText.append(texts[expBoostTier]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                    }
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight - 5, 320 - fontHeight - 10, 20);
                } else if (screen == activateScreen) {
                    if (awaitingResult) {
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u8bf4\u660e", 120, 20, 17);
                        String[] texts = {"\u300a\u6b63\u7248\u6fc0\u6d3b\u300b\u5c31\u53ef\u6fc0\u6d3b\u540e\u7eed\u5267\u60c5\uff0c\u8fd8\u53ef\u5f00\u542f\u7b49\u7ea7\u4e0a\u9650\u5230\u8fbe\u6700\u9ad8\u7b49\u7ea720(\u5df2\u6fc0\u6d3b0\u6b21)",
                                "\u300a\u6b63\u7248\u6fc0\u6d3b\u300b\u5c31\u53ef\u6fc0\u6d3b\u540e\u7eed\u5267\u60c5\uff0c\u8fd8\u53ef\u5f00\u542f\u7b49\u7ea7\u4e0a\u9650\u5230\u8fbe\u6700\u9ad8\u7b49\u7ea720(\u5df2\u6fc0\u6d3b1\u6b21)",
                                "\u6b64\u9879\u529f\u80fd\u5df2\u7ecf\u5f00\u901a\uff0c\u8bf7\u8fd4\u56de"};
                        hintText = new StringBuffer();
                        hintText.append(texts[activateCount]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                        if (activateCount != 2) {
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u8d2d\u4e70", 5, 320 - fontHeight - 10, 20);
                        }
                    } else if (purchaseDone) {
                        String[] texts = {"\u6fc0\u6d3b\u6210\u529f\uff0c\u8fd8\u9700\u8981\u6fc0\u6d3b1\u6b21",
                                "\u6fc0\u6d3b\u6210\u529f\uff0c\u540e\u7eed\u5267\u60c5\u5f00\u542f\uff0c\u7b49\u7ea7\u4e0a\u965020\u7ea7"};
                        hintText = new StringBuffer();
                        hintText.append(texts[activateCount]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                    }
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight - 5, 320 - fontHeight - 10, 20);
                } else if (screen == goldBoostScreen) {
                    if (awaitingResult) {
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u8bf4\u660e", 120, 20, 17);
                        String[] texts = {"\u6bcf\u573a\u6218\u6597\u83b7\u5f97\uff12\u500d\u7684\u91d1\u94b1",
                                "\u6b64\u9879\u529f\u80fd\u5df2\u7ecf\u5f00\u901a\uff0c\u8bf7\u8fd4\u56de"};
                        hintText = new StringBuffer();
                        hintText.append(texts[goldBoostLevel == 0 ? 0 : 1]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                        if (goldBoostLevel == 0) {
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u8d2d\u4e70", 5, 320 - fontHeight - 10, 20);
                        }
                    } else if (purchaseDone) {
                        String[] texts = {"\u6fc0\u6d3b\u6210\u529f\uff0c\u6bcf\u573a\u6218\u6597\u83b7\u5f97\uff12\u500d\u91d1\u94b1"};
                        hintText = new StringBuffer();
                        hintText.append(texts[0]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                    }
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight - 5, 320 - fontHeight - 10, 20);
                } else if (screen == activateScreen2) {
                    if (awaitingResult) {
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u8bf4\u660e", 120, 20, 17);
                        String[] texts = {"\u300a\u6b63\u7248\u6fc0\u6d3b\u300b\u5c31\u53ef\u6fc0\u6d3b\u540e\u7eed\u5267\u60c5\uff0c\u8fd8\u53ef\u5f00\u542f\u7b49\u7ea7\u4e0a\u9650\u5230\u8fbe\u6700\u9ad8\u7b49\u7ea720(\u5df2\u6fc0\u6d3b0\u6b21)",
                                "\u300a\u6b63\u7248\u6fc0\u6d3b\u300b\u5c31\u53ef\u6fc0\u6d3b\u540e\u7eed\u5267\u60c5\uff0c\u8fd8\u53ef\u5f00\u542f\u7b49\u7ea7\u4e0a\u9650\u5230\u8fbe\u6700\u9ad8\u7b49\u7ea720(\u5df2\u6fc0\u6d3b1\u6b21)",
                                "\u6b64\u9879\u529f\u80fd\u5df2\u7ecf\u5f00\u901a\uff0c\u8bf7\u8fd4\u56de"};
                        hintText = new StringBuffer();
                        hintText.append(texts[activateCount]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                        if (activateCount != 2) {
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u8d2d\u4e70", 5, 320 - fontHeight - 10, 20);
                        }
                    } else if (purchaseDone) {
                        String[] texts = {"\u6fc0\u6d3b\u6210\u529f\uff0c\u8fd8\u9700\u8981\u6fc0\u6d3b1\u6b21",
                                "\u6fc0\u6d3b\u6210\u529f\uff0c\u540e\u7eed\u5267\u60c5\u5f00\u542f\uff0c\u7b49\u7ea7\u4e0a\u965020\u7ea7"};
                        hintText = new StringBuffer();
                        hintText.append(texts[activateCount]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                    }
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight - 5, 320 - fontHeight - 10, 20);
                } else if (screen == bonusPackScreen) {
                    if (awaitingResult) {
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u8bf4\u660e", 120, 20, 17);
                        String[] texts = {"\u83b7\u5f972\u500d\u7ecf\u9a8c\uff0c2\u500d\u91d1\u94b1\uff0c\u5e76\u8d60\u90014000\u91d1\u94b1(\u5df2\u6fc0\u6d3b0\u6b21)",
                                "\u83b7\u5f972\u500d\u7ecf\u9a8c\uff0c2\u500d\u91d1\u94b1\uff0c\u5e76\u8d60\u90014000\u91d1\u94b1(\u5df2\u6fc0\u6d3b1\u6b21)",
                                "\u83b7\u5f972\u500d\u7ecf\u9a8c\uff0c2\u500d\u91d1\u94b1\uff0c\u5e76\u8d60\u90014000\u91d1\u94b1(\u5df2\u6fc0\u6d3b2\u6b21)",
                                "\u6b64\u9879\u529f\u80fd\u5df2\u7ecf\u5f00\u901a\uff0c\u8bf7\u8fd4\u56de"};
                        hintText = new StringBuffer();
                        hintText.append(texts[expBonusTier]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                        if (expBonusTier < 3) {
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u8d2d\u4e70", 5, 320 - fontHeight - 10, 20);
                        }
                    } else if (purchaseDone) {
                        String[] texts = {"\u6fc0\u6d3b\u6210\u529f\uff0c\u8fd8\u9700\u8981\u6fc0\u6d3b2\u6b21",
                                "\u6fc0\u6d3b\u6210\u529f\uff0c\u8fd8\u9700\u8981\u6fc0\u6d3b1\u6b21",
                                "\u6fc0\u6d3b\u6210\u529f\uff0c\u83b7\u5f972\u500d\u7ecf\u9a8c\uff0c2\u500d\u91d1\u94b1\uff0c4000\u91d1\u94b1"};
                        hintText = new StringBuffer();
                        hintText.append(texts[expBonusTier]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                    }
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight - 5, 320 - fontHeight - 10, 20);
                } else {
                    // Activation result screen; purchase overlays are never drawn here.
                    if (screen == 108) {
                        switch (activationState) {
                            // Each finished state shows its message and an OK key, then skips to
                            // the end of the labeled block.
                            case 1:
                                graphics.setColor(0xFFFFFF);
                                graphics.drawString("[\u7531mk\u6fc0\u6d3b\u5206\u4eab]", 120, (320 - fontHeight) / 2, 17);
                                graphics.setColor(0xFFFFFF);
                                graphics.drawString("\u786e\u5b9a", 5, 320 - fontHeight - 10, 20);
                                break done;
                            case 2:
                                graphics.setColor(0xFFFFFF);
                                graphics.drawString("\u6fc0\u6d3b\u5931\u8d25", 120, (320 - fontHeight) / 2, 17);
                                graphics.setColor(0xFFFFFF);
                                graphics.drawString("\u786e\u5b9a", 5, 320 - fontHeight - 10, 20);
                                break done;
                            case 3:
                                graphics.setColor(0xFFFFFF);
                                // Once the request is done, the message buffer is emptied, the
                                // state is chosen from Dialog.status and the dialog is closed. The
                                // result text appears from the next frame.
                                if (requestDone) {
                                    messageBuffer.delete(0, messageBuffer.length());
                                    if (Dialog.status == 1) {
                                        activationState = 1;
                                    } else {
                                        activationState = 2;
                                    }
                                    activeMenu.close();
                                    activeMenu = null;
                                    break done;
                                }
                                // Same three-step dot animation as the upload wait.
                                if (frameTick % 9L < 3L) {
                                    graphics.drawString("\u6fc0\u6d3b\u4e2d,\u8bf7\u7a0d\u540e.", (240 - 7 * fontHeight) / 2,
                                            (320 - fontHeight) / 2, 20);
                                    break done;
                                }
                                if (frameTick % 9L < 6L) {
                                    graphics.drawString("\u6fc0\u6d3b\u4e2d,\u8bf7\u7a0d\u540e..", (240 - 7 * fontHeight) / 2,
                                            (320 - fontHeight) / 2, 20);
                                    break done;
                                }
                                graphics.drawString("\u6fc0\u6d3b\u4e2d,\u8bf7\u7a0d\u540e...", (240 - 7 * fontHeight) / 2,
                                        (320 - fontHeight) / 2, 20);
                                break done;
                            default:
                                break done;
                        }
                    }
                    // Five-row menu of small art frames.
                    if (screen == 86) {
                        // Reaching 20 jumps the highlight to row 3 and starts the count again.
                        if (secretKeyCount == 20) {
                            menuCursor = 3;
                            secretKeyCount = 0;
                        }
                        int[][] frames = {{0, 28, 18, 13}, {17, 28, 19, 13}, {0, 42, 19, 13}, {19, 42, 19, 13},
                                {0, 56, 19, 13}};
                        drawBackground(false);
                        drawPanel(1, 7, 120, 160, false);
                        drawPanel(3, 2, 28, 40 + menuCursor * 40 + 41, false);
                        drawSelectionBar(-14, 44 + menuCursor * 40 - 24, 40, 44 + menuCursor * 40 - 24, 4);
                        // Stops at the table's end, so at most five rows are drawn.
                        for (int row = this.menuScroll; row < 5 + this.menuScroll && row < frames.length; row++) {
                            drawSpriteBox(graphics, 56, 69 - frames[row][0], 74 - frames[row][1] + (row - this.menuScroll) * 40, 20, 69,
                                    74 + (row - this.menuScroll) * 40, frames[row][2], frames[row][3]);
                        }
                        UiIcons.drawUpArrow(76, 39);
                        UiIcons.drawDownArrow(76, 277);
                        drawNavHint(10, -9);
                        drawSelectHint(-10, -9);
                    } else if (screen == 5) {
                        // Leaving the options menu flag off marks this menu as the one in use.
                        inOptionsMenu = false;
                        if (RenderUtil.fadeLevel == 37) {}
                        int[][] frames = {{0, 0, 240, 14}, {51, 0, 51, 14}, {1, 14, 240, 14}, {0, 28, 51, 14},
                                {0, 42, 51, 14}, {0, 56, 51, 14}, {0, 168, 240, 14}, {0, 70, 51, 14}};
                        drawBackground(false);
                        drawPanel(1, 7, 120, 160, false);
                        drawPanel(3, 2, 28, 40 + menuCursor * 40 + 41, false);
                        drawSelectionBar(-15, 4 + menuCursor * 40 - 24 + 40, 41, 4 + menuCursor * 40 - 24 + 40, 4);
                        for (int row = this.menuScroll; row < 5 + this.menuScroll; row++) {
                            // Rows 0, 2 and 6 use image 56, the 240-wide art, and other rows image
                            // 40. The x term reduces to 54 - sheet x, so every row lands at x 54.
                            drawSpriteBox(graphics, row != 0 && row != 2 && row != 6 ? 40 : 56, 34 - frames[row][0] + 13 + 7,
                                    34 - frames[row][1] + (row - this.menuScroll) * 40 + 41, 20, 54, 34 + (row - this.menuScroll) * 40 + 40,
                                    frames[row][2], frames[row][3]);
                        }
                        UiIcons.drawUpArrow(76, 39);
                        UiIcons.drawDownArrow(76, 277);
                        if (RenderUtil.fadeLevel == 37) {
                            graphics.setClip(0, 0, 240, 320);
                            graphics.setColor(0x000000);
                            graphics.fillRect(0, 0, 240, 320);
                        }
                        if (RenderUtil.fading) {
                            if (RenderUtil.fadeLevel < 74) {
                                RenderUtil.fadeLevel += RenderUtil.fadeStep;
                            } else {
                                RenderUtil.fading = false;
                            }
                        }
                        RenderUtil.drawFade(graphics);
                    } else if (screen == 9) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, 0, 240, 320);
                        drawPanel(1, 17, 120, 160, false);
                        drawPanel(1, 11, 120, 160, false);
                        drawSpriteBox(graphics, 40, 94, -16, 20, 94, 40, 51, 14);
                        graphics.setColor(0xFFFFFF);
                        for (int line = listTop; line < 7 + listTop; line++) {
                            // Lines start at x (240 - 210) / 2 + 15 = 30 and y 90, 23 pixels
                            // apart.
                            graphics.drawString(creditLines[line], (240 - 10 * fontHeight) / 2 + 15, 50 + (line - listTop) * lineHeight + 40, 20);
                        }
                        // The up arrow shows unless at the top; the down arrow shows unless the
                        // last seven lines are in view.
                        if (listTop != 0) {
                            UiIcons.drawUpArrow(208, 83);
                        }
                        if (listTop != creditLines.length - 7) {
                            UiIcons.drawDownArrow(208, 248);
                        }
                        drawNavHint(10, -9);
                        drawSelectHint(-10, -9);
                    } else if (screen == 7) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, 0, 240, 320);
                        drawPanel(1, 17, 120, 160, false);
                        drawPanel(1, 11, 120, 160, false);
                        drawSpriteBox(graphics, 40, 94, 12, 20, 94, 40, 51, 14);
                        for (int n = 0; n < 5; n++) {
                            // Five pips 15 pixels apart from x 85. Pips with index at least 5 -
                            // volumeLevel take art 12 pixels further along the sheet, so at volume
                            // 2 that is pips 3 and 4.
                            drawSpriteBox(graphics, 99, 33 + n * 15 + (n >= 5 - volumeLevel ? 12 : 0), 111, 20, 85 + n * 15, 128, 11, 11);
                        }
                        graphics.setColor(0xFFFF00);
                        graphics.drawString("\u9ad8", 47, 128, 20);
                        graphics.drawString("\u4f4e", 184, 128, 20);
                        graphics.setColor(0xFFFF00);
                        // The selected choice, on or off, is drawn in magenta and the other in
                        // yellow.
                        if (soundOn) {
                            graphics.setColor(255, 0, 168);
                        }
                        graphics.drawString("\u5f00\u542f", 120, 187, 17);
                        graphics.setColor(0xFFFF00);
                        if (!soundOn) {
                            graphics.setColor(255, 0, 168);
                        }
                        graphics.drawString("\u5173\u95ed", 120, 210, 17);
                        // The arrow sits beside the on label at y 190, or 23 lower beside off.
                        UiIcons.drawRightArrow(80, 134 + (soundOn ? 0 : 23) + 56);
                        // The left arrow shows until volume 5 and the right arrow until volume 0.
                        if (volumeLevel != 5) {
                            UiIcons.drawLeftArrow(71, 129);
                        }
                        if (volumeLevel != 0) {
                            UiIcons.drawRightArrow(162, 129);
                        }
                        drawNavHint(10, -9);
                        drawSelectHint(-10, -9);
                    } else if (screen == 8) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, 0, 240, 320);
                        drawPanel(1, 17, 120, 160, false);
                        drawPanel(1, 11, 120, 160, false);
                        drawSpriteBox(graphics, 40, 94, -2, 20, 94, 40, 51, 14);
                        graphics.setColor(0xFFFFFF);
                        for (int line = listTop; line < 7 + listTop; line++) {
                            graphics.drawString(controlHints[line], 120, 50 + (line - listTop) * lineHeight + 40, 17);
                        }
                        if (listTop != 0) {
                            UiIcons.drawUpArrow(208, 83);
                        }
                        if (listTop != controlHints.length - 7) {
                            UiIcons.drawDownArrow(208, 248);
                        }
                        drawNavHint(10, -9);
                        drawSelectHint(-10, -9);
                    } else if (screen == 18) {
                        // The title screen draws itself entirely.
                        drawTitleScreen();
                    } else if (screen == 15) {
                        // At the fade midpoint with a town entry pending, the map is rebuilt and
                        // the area's event starts: area 2 gives event 45.
                        if (RenderUtil.fadeLevel == 37 && enterTownPending) {
                            MapScene.instance.needsInit = true;
                            screen = 13;
                            SceneController.sceneActive = true;
                            SceneController.eventId = areaIndex + 43;
                            SceneController.scrollOffset = 0;
                            enterTownPending = false;
                        }
                        // Menu drawing depends on whether it was opened from the walking map.
                        drawMenu(onMap);
                        if (RenderUtil.fadeLevel == 37) {
                            graphics.setClip(0, 0, 240, 320);
                            graphics.setColor(0x000000);
                            graphics.fillRect(0, 0, 240, 320);
                        }
                        if (RenderUtil.fading) {
                            if (RenderUtil.fadeLevel < 74) {
                                RenderUtil.fadeLevel += RenderUtil.fadeStep;
                            } else {
                                RenderUtil.fading = false;
                            }
                        }
                        RenderUtil.drawFade(graphics);
                    } else {
                        // shop: 1 buy, 2 sell, 3 identify, 4 learn magic
                        if (screen == 12) {
                            // Shop.
                            graphics.setClip(0, 0, 240, 320);
                            drawBackground(false);
                            // Every mode except the counter menu gets a dark info box. Modes 3 and
                            // 4 start it 25 pixels higher and 26 taller, y 109 to 309 against 134
                            // to 308.
                            if (shopMode != 0) {
                                graphics.setColor(15, 0, 80);
                                graphics.fillRect(12, 134 + (shopMode > 2 ? -25 : 0), 215, 174 + (shopMode > 2 ? 26 : 0));
                                graphics.setColor(112, 157, 205);
                                graphics.drawRect(12, 134 + (shopMode > 2 ? -25 : 0), 215, 174 + (shopMode > 2 ? 26 : 0));
                                graphics.setColor(0xFFFFFF);
                            }
                            // Title art per mode 1 to 4 and the four tab labels, each {sheet x,
                            // sheet y, width, height}.
                            int[][] titles = {{157, 29, 28, 13}, {157, 42, 27, 13}, {157, 56, 28, 13}, {103, 0, 27, 14}};
                            int[][] tabs = {{184, 14, 27, 14}, {184, 28, 27, 14}, {184, 42, 27, 14}, {184, 56, 27, 14}};
                            // List row pitch, shared by the tables, pointer and marker below.
                            int rowHeight = 34;
                            switch (shopMode) {
                                case 0:
                                    {
                                        graphics.setColor(0x000000);
                                        graphics.fillRect(1, 239, 237, 118);
                                        // Greeting text for each of the four counter choices,
                                        // indexed by shopChoice.
                                        String[] texts = {"\u6b22\u8fce\u5149\u4e34\uff0c\u6211\u8fd9\u91cc\u7684\u4e1c\u897f\u6837\u6837\u8d27\u771f\u4ef7\u5b9e\uff0c\u8bf7\u968f\u610f\u6311\u9009",
                                                "\u6ca1\u7528\u7684\u4e1c\u897f\u653e\u5728\u8eab\u4e0a\u4e5f\u662f\u7d2f\u8d58\uff0c\u6211\u8fd9\u91cc\u9ad8\u4ef7\u56de\u6536",
                                                "\u6b22\u8fce\u9274\u5b9a\u88c5\u5907",
                                                "\u6b22\u8fce\u5b66\u4e60\u9b54\u6cd5"};
                                        // Each greeting is copied to its own buffer, since
                                        // removeSpecialChars changes the buffer it is given.
                                        StringBuffer[] buffers = new StringBuffer[4];
                                        for (int n = 0; n < texts.length; n++) {
                                            buffers[n] = new StringBuffer(texts[n]);
                                            removeSpecialChars(buffers[n], fontSize);
                                        }
                                        drawPanel(1, 6, 120, 160, false);
                                        // The highlight and bar follow shopChoice with a 40-pixel
                                        // pitch, matching the title rows.
                                        drawPanel(3, 5, 167, 93 + shopChoice * 40 - 25, false);
                                        drawSelectionBar(103, 61 + shopChoice * 40 - 29 - 25, 116, 61 + shopChoice * 40 - 25 - 29, 1);
                                        // Only the greeting for the highlighted choice is wrapped
                                        // and drawn; its line count is kept in
                                        // RenderUtil.lineCount.
                                        RenderUtil.lineCount = RenderUtil.drawWrappedText(graphics, fontSize, lineHeight, buffers[shopChoice], 120, 245, 0, 0, 240, 320, 0xFFFFFF, 0);
                                        for (int n = 0; n < titles.length; n++) {
                                            drawSpriteBox(graphics, 40, 94 - titles[n][0] + 50 + 20, 66 - titles[n][1] + 21 + n * 40 - 25, 20,
                                                    164, 87 + n * 40 - 25, titles[n][2], titles[n][3]);
                                        }
                                        // Shopkeeper art at x 11, y 140.
                                        drawSpriteBox(graphics, 49, -522, 140, 20, 11, 140, 118, 99);
                                        drawNavHint(0, 0);
                                        drawSelectHint(0, 0);
                                        break done;
                                    }
                                // Buy list for the selected tab.
                                case 1:
                                    drawPanel(1, 4, 120, 160, false);
                                    // The tab highlight moves 54 pixels per tab, the same spacing
                                    // as the tab labels.
                                    drawSpriteBox(graphics, 99, -65 + shopTab * 54 + 10, 84, 20, 12 + shopTab * 54 + 10, 107, 35, 22);
                                    drawSpriteBox(graphics, 40, 62 - titles[0][0] + 13 + 30, 9 - titles[0][1] + 5 + 19, 20, 105, 33, titles[0][2],
                                            titles[0][3]);
                                    // Shows playerStats[0] as the gold figure.
                                    UiIcons.drawNumber(graphics, 99, playerStats[0], 103, 76, 10, 70, 8, 7, 10);
                                    for (int n = 0; n < tabs.length; n++) {
                                        drawSpriteBox(graphics, 40, -24 - tabs[n][0] + 50 + n * 54, 61 - tabs[n][1] + 50, 20,
                                                26 + n * 54, 111, tabs[n][2], tabs[n][3]);
                                    }
                                    drawBuyTable(23, 139, 124, 139, 183, 139, "\u7269\u54c1", "\u7c7b\u522b", "\u4ef7\u683c",
                                            shopLists[shopTab], (byte) rowHeight);
                                    // Marker and pointer follow listCursor at the 34-pixel row
                                    // pitch.
                                    drawSpriteBox(graphics, 99, -17, 153 + listCursor * rowHeight, 20, 23, 170 + listCursor * rowHeight, 11, 11);
                                    drawPointer(0, 3, 28, 175 + listCursor * rowHeight, false);
                                    // The detail view covers the top 67 pixels with the chosen
                                    // item's text.
                                    if (showDetail) {
                                        graphics.setColor(0x000000);
                                        graphics.fillRect(0, 0, 240, 67);
                                        drawPanel(1, 5, 120, 69, false);
                                        // The cursor counts visible rows, so listScroll is added
                                        // to reach the list entry.
                                        selectedItem = shopLists[shopTab][listCursor + listScroll];
                                        fillItemInfo(selectedItem);
                                        // Price comes from the text fillItemInfo put in itemPrice.
                                        price = Integer.parseInt(itemPrice.toString());
                                        // The outcome texts replace the item text; the
                                        // not-enough-gold text is applied last, so it wins when
                                        // both flags are set.
                                        if (boughtOk) {
                                            itemInfo = new StringBuffer("\u8d2d\u4e70\u6210\u529f");
                                        }
                                        if (notEnoughGold) {
                                            itemInfo = new StringBuffer("\u4f59\u989d\u4e0d\u8db3");
                                        }
                                        RenderUtil.lineCount = RenderUtil.drawWrappedText(graphics, fontSize, lineHeight, itemInfo, 120, 19, 0, 19, 240, 1 * lineHeight, 0xFFFFFF, detailScroll);
                                        // More than one wrapped line shows the bouncing scroll
                                        // hint, whose offset cycles with frameTick modulo 3.
                                        if (RenderUtil.lineCount != 1) {
                                            drawSpriteBox(graphics, 99, 93, 9 + (int) (-42L - frameTick % 3L), 20, 218, 9 + (int) (32L - frameTick % 3L),
                                                    9, 6);
                                            UiIcons.drawUpArrow(218, 6);
                                        }
                                        // The confirm art shows only before any outcome text.
                                        if (!boughtOk && !notEnoughGold) {
                                            drawSpriteBox(graphics, 54, 93, 46, 20, 93, 46, 55, 13);
                                        }
                                        drawNavHint(13, -256);
                                        drawSelectHint(-13, -256);
                                    }
                                    break done;
                                // Sell list, laid out like buying but with a quantity column.
                                case 2:
                                    drawPanel(1, 4, 120, 160, false);
                                    drawSpriteBox(graphics, 40, 62 - titles[1][0] + 13 + 30, 9 - titles[1][1] + 5 + 19, 20, 105, 33, titles[1][2],
                                            titles[1][3]);
                                    drawSpriteBox(graphics, 99, -65 + shopTab * 54 + 10, 84, 20, 12 + shopTab * 54 + 10, 107, 35, 22);
                                    UiIcons.drawNumber(graphics, 99, playerStats[0], 103, 76, 10, 70, 8, 7, 10);
                                    for (int n = 0; n < tabs.length; n++) {
                                        drawSpriteBox(graphics, 40, -24 - tabs[n][0] + 50 + n * 54, 61 - tabs[n][1] + 50, 20,
                                                26 + n * 54, 111, tabs[n][2], tabs[n][3]);
                                    }
                                    drawSellTable(23, 139, 124, 139, 183, 139, "\u7269\u54c1", "\u6570\u91cf", "\u4ef7\u683c",
                                            shopLists[shopTab], (byte) rowHeight);
                                    drawSpriteBox(graphics, 99, -17, 153 + listCursor * rowHeight, 20, 23, 170 + listCursor * rowHeight, 11, 11);
                                    drawPointer(0, 3, 28, 175 + listCursor * rowHeight, false);
                                    if (showDetail) {
                                        graphics.setColor(0x000000);
                                        graphics.fillRect(0, 0, 240, 67);
                                        drawPanel(1, 5, 120, 69, false);
                                        selectedItem = shopLists[shopTab][listCursor + listScroll];
                                        fillItemInfo(selectedItem);
                                        // Sell price is half the list price, rounded down: 151
                                        // gives 75.
                                        price = Integer.parseInt(itemPrice.toString()) / 2;
                                        // noneOwned is applied after soldOk, so it wins when both
                                        // are set.
                                        if (soldOk) {
                                            itemInfo = new StringBuffer("\u5356\u51fa\u6210\u529f");
                                        }
                                        if (noneOwned) {
                                            itemInfo = new StringBuffer("\u6301\u6709\u6570\u91cf\u4e3a\u96f6");
                                        }
                                        RenderUtil.lineCount = RenderUtil.drawWrappedText(graphics, fontSize, lineHeight, itemInfo, 120, 19, 0, 19, 240, 1 * lineHeight, 0xFFFFFF, detailScroll);
                                        if (RenderUtil.lineCount != 1) {
                                            drawSpriteBox(graphics, 99, 93, 9 + (int) (-42L - frameTick % 3L), 20, 218, 9 + (int) (32L - frameTick % 3L),
                                                    9, 6);
                                            UiIcons.drawUpArrow(218, 6);
                                        }
                                        if (!soldOk && !noneOwned) {
                                            drawSpriteBox(graphics, 54, 93, 46, 20, 93, 46, 55, 13);
                                        }
                                        drawNavHint(13, -256);
                                        drawSelectHint(-13, -256);
                                    }
                                    break done;
                                // Identify list.
                                case 3:
                                    drawPanel(1, 8, 120, 160, false);
                                    drawSpriteBox(graphics, 40, 62 - titles[2][0] + 13 + 30, 9 - titles[2][1] + 5 + 19, 20, 105, 33, titles[2][2],
                                            titles[2][3]);
                                    UiIcons.drawNumber(graphics, 99, playerStats[0], 103, 76, 10, 70, 8, 7, 10);
                                    // Nothing to identify: a message replaces the list and paint
                                    // returns.
                                    if (noItemsToIdentify) {
                                        graphics.setColor(0x000000);
                                        graphics.fillRect(0, 0, 240, 67);
                                        RenderUtil.lineCount = RenderUtil.drawWrappedText(graphics, fontSize, lineHeight, new StringBuffer("\u65e0\u9053\u5177\u9274\u5b9a"), 120,
                                                10, 0, 10, 240, 1 * lineHeight, 0xFFFFFF, detailScroll);
                                        drawPanel(1, 5, 120, 69, false);
                                        drawSelectHint(-13, -256);
                                        return;
                                    }
                                    // Shifts the table by -3, -15; the reverse translate after the
                                    // pointer must stay paired with it, since a translation lasts
                                    // for the rest of the frame.
                                    graphics.translate(-3, -15);
                                    drawIdentifyTable(23, 139, 124, 139, 193, 139, "\u7269\u54c1", "\u7c7b\u522b", "\u4ef7\u683c", identifyList,
                                            (byte) rowHeight);
                                    drawSpriteBox(graphics, 99, -17, 153 + listCursor * rowHeight, 20, 23, 170 + listCursor * rowHeight, 11, 11);
                                    drawPointer(0, 3, 28, 175 + listCursor * rowHeight, false);
                                    graphics.translate(3, 15);
                                    if (showDetail) {
                                        graphics.setColor(0x000000);
                                        graphics.fillRect(0, 0, 240, 67);
                                        drawPanel(1, 5, 120, 69, false);
                                        selectedItem = identifyList[listCursor + listScroll];
                                        // Computed before the item text is filled in.
                                        this.itemValue = calcArmorValue(selectedItem);
                                        fillItemInfo(selectedItem);
                                        price = Integer.parseInt(itemPrice.toString());
                                        // Outcome order: identified success prefixes the text, an
                                        // unidentified item replaces it, and a gold shortfall
                                        // replaces everything, so the last applicable rule wins.
                                        if (identifiedOk) {
                                            StringBuffer buffer = new StringBuffer(itemInfo.toString());
                                            itemInfo = new StringBuffer(new StringBuffer()
                                                    .append("\u9274\u5b9a\u6210\u529f\uff0c").append(buffer.toString())
                                                    .toString());
                                        }
                                        if (isUnidentified(identifyList[listCursor + listScroll])) {
                                            itemInfo = new StringBuffer("\u672a\u9274\u5b9a");
                                        }
                                        if (notEnoughGold) {
                                            itemInfo = new StringBuffer("\u4f59\u989d\u4e0d\u8db3");
                                        }
                                        RenderUtil.lineCount = RenderUtil.drawWrappedText(graphics, fontSize, lineHeight, itemInfo, 120, 19, 0, 19, 240, 1 * lineHeight, 0xFFFFFF, detailScroll);
                                        if (RenderUtil.lineCount != 1) {
                                            drawSpriteBox(graphics, 99, 93, 9 + (int) (-42L - frameTick % 3L), 20, 218, 9 + (int) (32L - frameTick % 3L),
                                                    9, 6);
                                            UiIcons.drawUpArrow(218, 6);
                                        }
                                        if (!notEnoughGold && !identifiedOk) {
                                            drawSpriteBox(graphics, 54, 93, 33, 20, 93, 46, 55, 13);
                                        }
                                        drawNavHint(13, -256);
                                        drawSelectHint(-13, -256);
                                    }
                                    break done;
                                // Magic learning list.
                                case 4:
                                    drawPanel(1, 8, 120, 160, false);
                                    drawSpriteBox(graphics, 40, 62 - titles[3][0] + 13 + 30, 9 - titles[3][1] + 5 + 19, 20, 105, 33, titles[3][2],
                                            titles[3][3]);
                                    UiIcons.drawNumber(graphics, 99, playerStats[0], 103, 76, 10, 70, 8, 7, 10);
                                    // Nothing to learn: the plain break leaves the switch and
                                    // reaches the return after it.
                                    if (noMagicToLearn) {
                                        graphics.setColor(0x000000);
                                        graphics.fillRect(0, 0, 240, 67);
                                        RenderUtil.lineCount = RenderUtil.drawWrappedText(graphics, fontSize, lineHeight, new StringBuffer("\u65e0\u9b54\u6cd5\u5b66\u4e60"), 120,
                                                10, 0, 10, 240, 1 * lineHeight, 0xFFFFFF, detailScroll);
                                        drawPanel(1, 5, 120, 69, false);
                                        drawSelectHint(-13, -256);
                                        break;
                                    }
                                    // Shifted like the identify table and shifted back after the
                                    // pointer.
                                    graphics.translate(-3, -15);
                                    drawMagicTable(57, 139, 124, 139, 169, 139, "\u540d\u79f0", "", "\u4ef7\u683c", magicShopList,
                                            (byte) rowHeight);
                                    drawSpriteBox(graphics, 99, 17, 153 + listCursor * rowHeight, 20, 57, 170 + listCursor * rowHeight, 11, 11);
                                    drawPointer(0, 3, 62, 175 + listCursor * rowHeight, false);
                                    graphics.translate(3, 15);
                                    if (showDetail) {
                                        graphics.setColor(0x000000);
                                        graphics.fillRect(0, 0, 240, 67);
                                        drawPanel(1, 5, 120, 69, false);
                                        selectedItem = magicShopList[listCursor + listScroll];
                                        // Slot lookup runs for the selected magic each frame the
                                        // detail view is open.
                                        magicSlot = magicSlotOf(selectedItem);
                                        // Magic prices come from magicPrices by magic id rather
                                        // than from item text.
                                        price = magicPrices[magicShopList[listCursor + listScroll]];
                                        StringBuffer buffer = new StringBuffer(textBuffers[selectedItem].toString());
                                        // Appends the four mana costs from magicCosts columns 1 to
                                        // 4 after the description.
                                        buffer.append(new StringBuffer()
                                                .append("\uff0c\u9700\u8981\uff1a\u7eff\u9b54\u6cd5\u503c")
                                                .append(magicCosts[selectedItem][1]).append("\uff0c\u7ea2\u9b54\u6cd5\u503c")
                                                .append(magicCosts[selectedItem][2]).append("\uff0c\u9ec4\u9b54\u6cd5\u503c")
                                                .append(magicCosts[selectedItem][3]).append("\uff0c\u84dd\u9b54\u6cd5\u503c")
                                                .append(magicCosts[selectedItem][4]).toString());
                                        // Converted to full-width characters before wrapping.
                                        StringBuffer buffer2 = new StringBuffer(RenderUtil.toFullWidth(buffer));
                                        // Here a shortfall replaces the text first, and a learned
                                        // success is then prefixed to whatever remains.
                                        if (notEnoughGold) {
                                            buffer2 = new StringBuffer("\u4f59\u989d\u4e0d\u8db3");
                                        }
                                        if (learnedOk) {
                                            StringBuffer buffer3 = new StringBuffer(buffer2.toString());
                                            buffer2 = new StringBuffer(new StringBuffer()
                                                    .append("\u5b66\u4e60\u6210\u529f\uff0c").append(buffer3.toString())
                                                    .toString());
                                        }
                                        // Strips characters before wrapping, passing 10, the same
                                        // as the default fontSize.
                                        removeSpecialChars(buffer2, 10);
                                        RenderUtil.lineCount = RenderUtil.drawWrappedText(graphics, fontSize, lineHeight, buffer2, 120, 19, 0, 19, 240, 1 * lineHeight, 0xFFFFFF, detailScroll);
                                        if (RenderUtil.lineCount != 1) {
                                            drawSpriteBox(graphics, 99, 93, 9 + (int) (-42L - frameTick % 3L), 20, 218, 9 + (int) (32L - frameTick % 3L),
                                                    9, 6);
                                            UiIcons.drawUpArrow(218, 6);
                                        }
                                        if (!notEnoughGold && !learnedOk) {
                                            drawSpriteBox(graphics, 54, 93, 46, 20, 93, 46, 55, 13);
                                        }
                                        drawNavHint(13, -256);
                                        drawSelectHint(-13, -256);
                                    }
                                    break done;
                                default:
                                    break done;
                            }
                            // Every shop mode ends the frame here or by break done.
                            return;
                        }
                        // World map.
                        if (screen == 14) {
                            // statusValue is refilled to statusLimit on every world map frame.
                            statusValue = statusLimit;
                            // At the fade midpoint flag 12 is cleared. If an exit was reached,
                            // play enters the target area on screen 13 and starts that area's
                            // event.
                            if (RenderUtil.fadeLevel == 37) {
                                MapScene.instance.flags[12] = 0;
                                if (MapScene.instance.exitReached) {
                                    screen = 13;
                                    MapScene.instance.needsInit = true;
                                    // targetArea is narrowed to a byte before being stored, so it
                                    // must fit in -128 to 127.
                                    areaIndex = (byte) MapScene.instance.targetArea;
                                    MapScene.instance.exitReached = false;
                                    SceneController.sceneActive = true;
                                    SceneController.eventId = areaIndex + 43;
                                    SceneController.scrollOffset = 0;
                                }
                            }
                            // Town sprite positions for eight towns, before the 31, 57 offset.
                            int[][] towns = {{77, 71}, {43, 120}, {54, 170}, {104, 181}, {154, 162}, {168, 116}, {132, 91},
                                    {103, 132}};
                            // Cursor positions for eight towns plus an off-screen ninth entry.
                            int[][] markers = {{61, 54}, {26, 101}, {38, 151}, {88, 171}, {139, 146}, {151, 102}, {118, 81},
                                    {89, 109}, {-100, -100}};
                            graphics.setClip(0, 0, 240, 320);
                            graphics.setColor(0x000000);
                            graphics.fillRect(0, 0, 240, 320);
                            // Draws the intro backdrop for the current frame.
                            SceneController.drawIntroScreen(graphics, (int) frameTick, 0);
                            drawPanel(1, 11, 120, 152, false);
                            // Cleared every frame while the world map is shown.
                            SceneController.introDone = false;
                            // The overlay is skipped on frames divisible by 14, 19 or 21, such as
                            // 28, 38 and 42, which makes it flicker.
                            if (frameTick % 14L != 0L && frameTick % 19L != 0L && frameTick % 21L != 0L) {
                                RenderUtil.drawOverlay(-1426063360, graphics);
                            }
                            // Slot 34 is drawn twice: first the hero sequence at the center, then
                            // sequence 8 at the town, shifted by 31, 57.
                            sprites[34].setSequence(MapScene.instance.heroSequence);
                            sprites[34].setPosition(120, 160);
                            sprites[34].draw();
                            sprites[34].setSequence(8);
                            sprites[34].setPosition(towns[townIndex][0] + 31, towns[townIndex][1] + 57);
                            sprites[34].draw();
                            // The cursor marker adds a further 4, 3 to the town offset, 35, 60 in
                            // all.
                            markerSprites[1].setSequence(7);
                            markerSprites[1].setPosition(markers[cursorTown][0] + 4 + 31, markers[cursorTown][1] + 3 + 57);
                            markerSprites[1].draw();
                            graphics.setColor(0xFFFF00);
                            // The name shown is the town's, townIndex, not the cursor's.
                            graphics.drawString(townNames[townIndex], 120, 31, 17);
                            if (RenderUtil.fadeLevel == 37) {
                                graphics.setClip(0, 0, 240, 320);
                                graphics.setColor(0x000000);
                                graphics.fillRect(0, 0, 240, 320);
                            }
                            if (RenderUtil.fading) {
                                if (RenderUtil.fadeLevel < 74) {
                                    RenderUtil.fadeLevel += RenderUtil.fadeStep;
                                } else {
                                    RenderUtil.fading = false;
                                }
                            }
                            RenderUtil.drawFade(graphics);
                        } else if (screen == 13) {
                            // The walking map, including scenes, sets onMap every frame.
                            onMap = true;
                            // screen shake
                            if (quakeTicks != 0) {
                                // Alternates plus and minus 3 every two frames; the same offset is
                                // subtracted at the end of this branch.
                                if (frameTick % 4L > 1L) {
                                    quakeOffset = 3;
                                } else {
                                    quakeOffset = -3;
                                }
                                graphics.translate(0, quakeOffset);
                            }
                            // Fade midpoint dispatch: scene change first, then battle entry, map
                            // exit, then finished messages.
                            if (RenderUtil.fadeLevel == 37) {
                                if (currentScene != pendingScene && sceneMode) {
                                    // The value -10 returns to screen 5 through reset instead of
                                    // loading a scene.
                                    if (pendingScene == -10) {
                                        pendingScene = -1;
                                        screen = 5;
                                        reset();
                                    } else {
                                        MapScene.instance.needsInit = true;
                                        currentScene = pendingScene;
                                        SceneController.loadScene(currentScene);
                                    }
                                } else if (inBattle) {
                                    // A pending battle takes over at the midpoint.
                                    screen = 1;
                                } else if (MapScene.instance.exitReached) {
                                    // An exit with no set target opens the world map; otherwise
                                    // startPhase runs for the target.
                                    if (MapScene.instance.pendingTarget == -1) {
                                        screen = 14;
                                    } else {
                                        startPhase(MapScene.instance.pendingTarget);
                                    }
                                    MapScene.instance.exitReached = false;
                                    SceneController.scrollOffset = 0;
                                } else if (SceneController.messagePending) {
                                    // Each finished message id moves the script to its next event
                                    // and sets map flags. messagePending is cleared after the
                                    // chain, so each finish is handled once.
                                    if (SceneController.eventId == 204) {
                                        SceneController.eventId = 205;
                                        MapScene.instance.flags[12] = 1;
                                    } else if (SceneController.eventId == 218) {
                                        // Ids 218, 229 and 308 fall back to event 62 and restart
                                        // MapScene.frameCount.
                                        MapScene.instance.flags[15] = 1;
                                        SceneController.eventId = 62;
                                        MapScene.frameCount = 0;
                                    } else if (SceneController.eventId == 223) {
                                        // Sends the hero toward 40, 380 in phase 3 and swaps flags
                                        // 14 and 16.
                                        MapScene.instance.transitioning = true;
                                        MapScene.instance.phase = 3;
                                        MapScene.instance.targetX = 40;
                                        MapScene.instance.targetY = 380;
                                        MapScene.instance.flags[14] = 0;
                                        MapScene.instance.flags[16] = 1;
                                        SceneController.eventId = 62;
                                        MapScene.frameCount = 0;
                                    } else if (SceneController.eventId == 229) {
                                        SceneController.eventId = 62;
                                        MapScene.frameCount = 0;
                                        SceneController.scrollOffset = 6 * lineHeight;
                                    } else if (SceneController.eventId == 62) {
                                        // Under event 62 the next step comes from
                                        // SceneController.stage and substep; each branch advances
                                        // substep so the same pair does not repeat.
                                        if (SceneController.eventId == 62 && SceneController.stage == 10 && SceneController.substep == 4) {
                                            SceneController.sceneActive = true;
                                            SceneController.eventId = 231;
                                            SceneController.scrollOffset = 0;
                                        } else if (SceneController.eventId == 62 && SceneController.stage == 11 && SceneController.substep == 1) {
                                            SceneController.substep = 2;
                                            SceneController.eventId = 62;
                                            MapScene.frameCount = 0;
                                            SceneController.scrollOffset = 6 * lineHeight;
                                        } else if (SceneController.eventId == 62 && SceneController.stage == 11 && SceneController.substep == 2) {
                                            SceneController.substep = 3;
                                            SceneController.sceneActive = true;
                                            SceneController.eventId = 283;
                                            SceneController.scrollOffset = 0;
                                        } else if (SceneController.eventId == 62 && SceneController.stage == 12 && SceneController.substep == 0) {
                                            // Reloads area 0 with the hero placed at 108, 184
                                            // facing 6, using the one-off spawn fields.
                                            SceneController.substep = 1;
                                            SceneController.sceneActive = true;
                                            SceneController.eventId = 62;
                                            MapScene.frameCount = 0;
                                            MapScene.instance.flags[19] = 1;
                                            MapScene.instance.needsInit = true;
                                            areaIndex = 0;
                                            spawnX = 108;
                                            spawnY = 184;
                                            spawnDir = 6;
                                        } else if (SceneController.eventId == 62 && SceneController.stage == 12 && SceneController.substep == 2) {
                                            SceneController.substep = 3;
                                            SceneController.sceneActive = false;
                                            SceneController.eventId = 62;
                                            MapScene.frameCount = 0;
                                            SceneController.scrollOffset = 6 * lineHeight;
                                        } else if (SceneController.eventId == 62 && SceneController.stage == 12 && SceneController.substep == 3) {
                                            // Reloads area 0 at 112, 128 and starts event 336,
                                            // swapping flags 19 and 21.
                                            SceneController.substep = 4;
                                            SceneController.scrollOffset = 0;
                                            MapScene.instance.needsInit = true;
                                            areaIndex = 0;
                                            spawnX = 112;
                                            spawnY = 128;
                                            spawnDir = 6;
                                            SceneController.sceneActive = true;
                                            SceneController.eventId = 336;
                                            MapScene.instance.flags[19] = 0;
                                            MapScene.instance.flags[21] = 1;
                                        } else if (SceneController.eventId == 62 && SceneController.stage == 12 && SceneController.substep == 6) {
                                            SceneController.substep = 7;
                                            SceneController.sceneActive = false;
                                            SceneController.eventId = 62;
                                            MapScene.frameCount = 0;
                                            SceneController.scrollOffset = 6 * lineHeight;
                                        } else if (SceneController.eventId == 62 && SceneController.stage == 12 && SceneController.substep == 7) {
                                            // Final step: the score gains 10 and play returns to
                                            // screen 5 through reset.
                                            score += 10;
                                            screen = 5;
                                            reset();
                                        }
                                    } else if (SceneController.eventId == 233) {
                                        SceneController.eventId = 62;
                                        MapScene.frameCount = 0;
                                        MapScene.instance.flags[15] = 0;
                                    } else if (SceneController.eventId == 253) {
                                        // Event 253 moves the map to area 9 and starts event 254.
                                        areaIndex = 9;
                                        MapScene.instance.needsInit = true;
                                        SceneController.sceneActive = true;
                                        SceneController.eventId = 254;
                                    } else if (SceneController.eventId == 262) {
                                        // Event 262 reloads area 0 at 120, 104 and starts event
                                        // 263.
                                        MapScene.instance.needsInit = true;
                                        areaIndex = 0;
                                        spawnX = 120;
                                        spawnY = 104;
                                        spawnDir = 6;
                                        SceneController.sceneActive = true;
                                        SceneController.eventId = 263;
                                        MapScene.instance.flags[17] = 0;
                                    } else if (SceneController.eventId == 269) {
                                        // The movement target is set relative to the player: 14
                                        // left and 29 down.
                                        MapScene.instance.transitioning = true;
                                        MapScene.instance.targetX = MapScene.playerX - 14;
                                        MapScene.instance.targetY = MapScene.playerY + 29;
                                        MapScene.instance.phase = 2;
                                        SceneController.eventId = 62;
                                        MapScene.frameCount = 0;
                                    } else if (SceneController.eventId == 308) {
                                        SceneController.eventId = 62;
                                        MapScene.frameCount = 0;
                                        SceneController.scrollOffset = 6 * lineHeight;
                                    } else if (SceneController.eventId == 339) {
                                        SceneController.sceneActive = true;
                                        SceneController.eventId = 62;
                                        MapScene.frameCount = 0;
                                        MapScene.instance.flags[22] = 1;
                                    } else if (SceneController.eventId == 344) {
                                        MapScene.instance.flags[23] = 1;
                                        SceneController.sceneActive = true;
                                        SceneController.eventId = 345;
                                    }
                                    // Cleared even for ids with no branch, so any finished message
                                    // is consumed here.
                                    SceneController.messagePending = false;
                                }
                            }
                            // Free walking.
                            if (!sceneMode) {
                                // per area: map image, spawn x, spawn y, facing, tile layer
                                int[][] spawns = {{61, 120, 620, 6, 1}, {63, 192, 392, 6, 3}, {62, 192, 392, 6, 2},
                                        {63, 216, 400, 6, 3}, {62, 192, 392, 6, 2}, {60, 40, 128, 2, 0},
                                        {60, 24, 192, 2, 0}, {64, 200, 400, 6, 4}, {64, 8, 360, 2, 4},
                                        {61, 280, 84, 2, 1}};
                                // A pending target of 2 replaces this frame's spawn with 328, 172,
                                // facing 4. The table is rebuilt every frame, so the override
                                // never persists.
                                if (MapScene.instance.pendingTarget == 2) {
                                    spawns[areaIndex][1] = 328;
                                    spawns[areaIndex][2] = 172;
                                    spawns[areaIndex][3] = 4;
                                }
                                // An explicit spawn point beats both the table and the target-2
                                // override.
                                if (spawnX != -1) {
                                    spawns[areaIndex][1] = spawnX;
                                    spawns[areaIndex][2] = spawnY;
                                    spawns[areaIndex][3] = spawnDir;
                                }
                                // Image and tile layer follow the area.
                                mapImageId = spawns[areaIndex][0];
                                mapLayer = spawns[areaIndex][4];
                                MapScene.instance.initLevel(mapImageId, MapScene.instance.paddedWidth, MapScene.instance.paddedHeight, spawns[areaIndex][3], spawns[areaIndex][1], spawns[areaIndex][2], areaIndex);
                                // Both one-off overrides are consumed so they apply to a single
                                // set-up call.
                                MapScene.instance.pendingTarget = -1;
                                spawnX = -1;
                                // Any exception while probing tiles stops all movement for this
                                // frame.
                                try {
                                    // Tile coordinates are refreshed before the probes read them.
                                    MapScene.instance.setTileCoords(MapScene.playerX, MapScene.playerY, areaIndex);
                                    if (MapScene.instance.movingDown) {
                                        // Moving down needs both probe points clear, 4 pixels left
                                        // and 6 right of the player.
                                        if (MapScene.instance.canMoveDown(0 - bodySize / 4, 0, MapScene.instance.passableTiles[mapLayer])
                                                && MapScene.instance.canMoveDown(0 + bodySize / 4 + 2, 0, MapScene.instance.passableTiles[mapLayer])) {
                                            MapScene.instance.velY = MapScene.instance.moveSpeed;
                                            MapScene.instance.velX = 0;
                                        } else if (MapScene.instance.canMoveLeft(0, 0, MapScene.instance.passableTiles[mapLayer]) && MapScene.instance.canMoveRight(0, 0, MapScene.instance.passableTiles[mapLayer])
                                                && MapScene.instance.canMoveDown(0 - bodySize / 4 + 16, 0, MapScene.instance.passableTiles[mapLayer])) {
                                            // A blocked step slides the hero right when both sides
                                            // are open and the point 12 pixels right, -4 + 16, is
                                            // clear below.
                                            MapScene.instance.velY = 0;
                                            MapScene.instance.velX = MapScene.instance.moveSpeed;
                                        } else if (MapScene.instance.canMoveLeft(0, 0, MapScene.instance.passableTiles[mapLayer]) && MapScene.instance.canMoveRight(0, 0, MapScene.instance.passableTiles[mapLayer])
                                                && MapScene.instance.canMoveDown(0 + bodySize / 4 + 2 - 16, 0, MapScene.instance.passableTiles[mapLayer])) {
                                            // Otherwise it slides left when the point 10 pixels
                                            // left, 6 - 16, is clear below.
                                            MapScene.instance.velY = 0;
                                            MapScene.instance.velX = (byte) (-1 * MapScene.instance.moveSpeed);
                                        } else {
                                            // Fully blocked: movement stops and the direction flag
                                            // is cleared, so a new key press is needed.
                                            MapScene.instance.velY = 0;
                                            MapScene.instance.velX = 0;
                                            MapScene.instance.movingDown = false;
                                        }
                                    } else if (MapScene.instance.movingUp) {
                                        // Moving up uses the same probes, but tries sliding left
                                        // first, then right.
                                        if (MapScene.instance.canMoveUp(0 - bodySize / 4, 0, MapScene.instance.passableTiles[mapLayer])
                                                && MapScene.instance.canMoveUp(0 + bodySize / 4 + 2, 0, MapScene.instance.passableTiles[mapLayer])) {
                                            MapScene.instance.velY = (byte) (-1 * MapScene.instance.moveSpeed);
                                            MapScene.instance.velX = 0;
                                        } else if (MapScene.instance.canMoveLeft(0, 0, MapScene.instance.passableTiles[mapLayer]) && MapScene.instance.canMoveRight(0, 0, MapScene.instance.passableTiles[mapLayer])
                                                && MapScene.instance.canMoveUp(0 + bodySize / 4 + 2 - 16, 0, MapScene.instance.passableTiles[mapLayer])) {
                                            MapScene.instance.velY = 0;
                                            MapScene.instance.velX = (byte) (-1 * MapScene.instance.moveSpeed);
                                        } else if (MapScene.instance.canMoveLeft(0, 0, MapScene.instance.passableTiles[mapLayer]) && MapScene.instance.canMoveRight(0, 0, MapScene.instance.passableTiles[mapLayer])
                                                && MapScene.instance.canMoveUp(0 - bodySize / 4 + 16, 0, MapScene.instance.passableTiles[mapLayer])) {
                                            MapScene.instance.velY = 0;
                                            MapScene.instance.velX = MapScene.instance.moveSpeed;
                                        } else {
                                            MapScene.instance.velY = 0;
                                            MapScene.instance.velX = 0;
                                            MapScene.instance.movingUp = false;
                                        }
                                    } else if (MapScene.instance.movingLeft) {
                                        // Left and right use a single probe each.
                                        if (MapScene.instance.canMoveLeft(0, 0, MapScene.instance.passableTiles[mapLayer])) {
                                            MapScene.instance.velX = (byte) (-1 * MapScene.instance.moveSpeed);
                                        } else {
                                            MapScene.instance.velX = 0;
                                            MapScene.instance.movingLeft = false;
                                        }
                                        // Also stops at the left edge: with bodySize 19, when
                                        // playerX is 9 or less.
                                        if (MapScene.playerX - bodySize / 2 <= 0) {
                                            MapScene.instance.velX = 0;
                                            MapScene.instance.movingLeft = false;
                                        }
                                    } else if (MapScene.instance.movingRight) {
                                        if (MapScene.instance.canMoveRight(0, 0, MapScene.instance.passableTiles[mapLayer])) {
                                            MapScene.instance.velX = MapScene.instance.moveSpeed;
                                        } else {
                                            MapScene.instance.velX = 0;
                                            MapScene.instance.movingRight = false;
                                        }
                                    }
                                } catch (Exception e) {
                                    // All flags are cleared so the next frame starts idle.
                                    MapScene.instance.velX = 0;
                                    MapScene.instance.velY = 0;
                                    MapScene.instance.movingUp = false;
                                    MapScene.instance.movingDown = false;
                                    MapScene.instance.movingLeft = false;
                                    MapScene.instance.movingRight = false;
                                }
                                // Interaction checks run before the position changes.
                                MapScene.instance.checkInteract();
                                // An encounter is rolled only while moving. If one starts, input
                                // is reset, but this frame's velocity is still applied below.
                                if ((MapScene.instance.velX != 0 || MapScene.instance.velY != 0) && SceneController.tryStartEncounter(false)) {
                                    MapScene.instance.resetInput();
                                }
                                // Position changes only here, after every probe has settled the
                                // velocity.
                                MapScene.playerX += MapScene.instance.velX;
                                MapScene.playerY += MapScene.instance.velY;
                                MapScene.instance.draw(graphics, mapImageId);
                                // View origin follows the new position.
                                viewX = MapScene.playerX - 10;
                                viewY = MapScene.playerY - 16;
                            }
                            // Scripted scenes and plain cutscene events are drawn over the map.
                            if (sceneMode) {
                                SceneController.renderScene(graphics, currentScene);
                            } else {
                                SceneController.drawCutscene(graphics, SceneController.eventId);
                            }
                            // During an active scene, trigger 0 is cleared so map events do not
                            // fire. Otherwise the hit under the player is found and passed on as a
                            // selection.
                            if (SceneController.sceneActive) {
                                MapScene.instance.activeTriggers[0] = -1;
                            } else {
                                int area = areaIndex;
                                MapScene.instance.findHitIndex(0, 0, area, MapScene.stageTable);
                                SceneController.onMenuSelect(currentScene, SceneController.eventId, MapScene.instance.hitIndex, MapScene.instance.hitSide, true);
                            }
                            if (RenderUtil.fadeLevel == 37) {
                                graphics.setClip(0, 0, 240, 320);
                                graphics.setColor(0x000000);
                                graphics.fillRect(0, 0, 240, 320);
                            }
                            if (RenderUtil.fading) {
                                if (RenderUtil.fadeLevel < 74) {
                                    RenderUtil.fadeLevel += RenderUtil.fadeStep;
                                } else {
                                    RenderUtil.fading = false;
                                }
                            }
                            RenderUtil.drawFade(graphics);
                            // Undoes this frame's shake offset and counts one frame off.
                            if (quakeTicks != 0) {
                                graphics.translate(0, -quakeOffset);
                                quakeTicks--;
                            }
                        } else if (screen == 1) {
                            // Battle board.
                            onMap = false;
                            graphics.setClip(0, 0, 240, 320);
                            graphics.setColor(0x000000);
                            graphics.fillRect(0, 0, 240, 320);
                            if (RenderUtil.fadeLevel == 37) {
                                // At the midpoint a pending scene change wins and returns to the
                                // map.
                                if (currentScene != pendingScene && sceneMode) {
                                    MapScene.instance.needsInit = true;
                                    currentScene = pendingScene;
                                    SceneController.loadScene(currentScene);
                                    screen = 13;
                                    SceneController.scrollOffset = 0;
                                } else if (battleOverPending) {
                                    // The end of battle turns on the result panel and clears the
                                    // in-place revive mark.
                                    showResult = true;
                                    battleOverPending = false;
                                    revivedInPlace = false;
                                    // A defeat with no inventory[43] item and no revive handled
                                    // opens the revive offer with its text reset.
                                    if (battleLost && inventory[43] == 0 && !reviveHandled) {
                                        revivePrompt = true;
                                        awaitingResult = true;
                                        purchaseDone = false;
                                        textOffset = 0;
                                        textTicks = 0;
                                    } else if (activateCount != 2 && (displayLevel >= 10 || level >= 10)) {
                                        // Before full activation, once either level reaches 10,
                                        // the text scroll is reset.
                                        textOffset = 0;
                                        textTicks = 0;
                                    }
                                } else if (battleEnded) {
                                    // Leaving the battle rebuilds the map unless a save, revive
                                    // book or chest result is pending.
                                    if (!savePending && !reviveBookUsed && !chestOpened) {
                                        MapScene.instance.needsInit = true;
                                    }
                                    // A used revive book starts the area's event, areaIndex + 43.
                                    if (reviveBookUsed) {
                                        SceneController.sceneActive = true;
                                        SceneController.eventId = areaIndex + 43;
                                        SceneController.scrollOffset = 0;
                                    }
                                    if (chestOpened) {
                                        MapScene.instance.activeTriggers[0] = -1;
                                        MapScene.instance.activeTriggers[1] = -1;
                                        // Area and spawn point come back from savedState entries 2
                                        // to 5.
                                        areaIndex = (byte) SceneController.savedState[2];
                                        spawnX = SceneController.savedState[3];
                                        spawnY = SceneController.savedState[4];
                                        spawnDir = (short) SceneController.savedState[5];
                                        // Finds the chest whose x and y match the stage entry in
                                        // savedState[1], marks it opened and keeps its reward; the
                                        // first match ends the search.
                                        for (int n = 0; n < chestTable[areaIndex].length; n++) {
                                            int chestX = chestTable[areaIndex][n][0];
                                            if (chestX == MapScene.stageTable[areaIndex][SceneController.savedState[1]][1]) {
                                                int chestY = chestTable[areaIndex][n][1];
                                                if (chestY == MapScene.stageTable[areaIndex][SceneController.savedState[1]][2]) {
                                                    chestTable[areaIndex][n][2] = 1;
                                                    chestReward = chestTable[areaIndex][n][3];
                                                    break;
                                                }
                                            }
                                        }
                                        // Event 389 reports the chest.
                                        SceneController.sceneActive = true;
                                        SceneController.eventId = 389;
                                        SceneController.scrollOffset = 0;
                                        chestOpened = false;
                                        MapScene.instance.needsInit = true;
                                    } else if (savePending) {
                                        // Event 388 reports the save, then pendingSave is written.
                                        SceneController.sceneActive = true;
                                        SceneController.eventId = 388;
                                        saveRecord(pendingSave);
                                    }
                                    // All return flags are cleared and play goes back to the map.
                                    reviveBookUsed = false;
                                    savePending = false;
                                    screen = 13;
                                    battleEnded = false;
                                    SceneController.scrollOffset = 0;
                                }
                                // Cleared on every midpoint frame of this screen.
                                reviveHandled = false;
                            }
                            // Bonus checks run every frame while in battle.
                            if (inBattle) {
                                checkBonus(stageId, lastBattleId, reviveHandled);
                            }
                            // The shake shift is undone at the end with the same expression, so
                            // frameTick must have the same parity at both points.
                            if (shakeFrame != -1 && shakeFrame < 6) {
                                graphics.translate(0, frameTick % 2L == 0L ? 2 : -2);
                            }
                            // In stage 0 with stageId 16 the board keeps running even while
                            // showResult is true.
                            if (showResult && (SceneController.stage != 0 || stageId != 16)) {
                                try {
                                    // Defeat panel.
                                    if (battleLost) {
                                        int centerX = 120;
                                        int textY = 94;
                                        drawBackground(false);
                                        drawPanel(36, 3, 120, 53, false);
                                        drawPanel(1, 17, 120, 160, false);
                                        sprites[36].restartIfFinished();
                                        // The revive book question takes priority over the outcome
                                        // lines.
                                        if (askReviveBook) {
                                            graphics.setColor(0xFFFF00);
                                            graphics.drawString("\u662f\u5426\u4f7f\u7528\u590d\u6d3b\u4e66\uff1f", centerX, textY,
                                                    17);
                                            drawNavHint(10, -9);
                                        } else if (!RenderUtil.fading) {
                                            // Outcome lines wait until the fade ends.
                                            if (reviveBookUsed) {
                                                graphics.setColor(0xFFFF00);
                                                graphics.drawString("\u4f7f\u7528\u6210\u529f", centerX, textY, 17);
                                                drawNavHint(10, -9);
                                            } else if (revivedInPlace) {
                                                graphics.setColor(0xFFFF00);
                                                graphics.drawString("\u539f\u5730\u590d\u6d3b\u6210\u529f", centerX, textY, 17);
                                            } else {
                                                graphics.setColor(0xFFFF00);
                                                // The loss shown is one fifth of playerStats[0],
                                                // rounded down: 1234 shows 246.
                                                graphics.drawString(new StringBuffer().append("\u91d1\u94b1-")
                                                        .append(playerStats[0] / 5).toString(), centerX, textY, 17);
                                            }
                                        }
                                        drawSelectHint(-10, -9);
                                    } else {
                                        // Rewards panel: lines at y 94, 122, 150, 178 and 206, 28
                                        // apart.
                                        int lineGap = 28;
                                        int centerX = 120;
                                        int textY = 94;
                                        drawBackground(false);
                                        drawNavHint(10, -9);
                                        drawPanel(36, 2, 120, 53, false);
                                        drawPanel(1, 17, 120, 160, false);
                                        sprites[36].restartIfFinished();
                                        graphics.setColor(0xFFFF00);
                                        graphics.drawString(new StringBuffer().append("\u91d1\u94b1+").append(goldGain).toString(),
                                                centerX, textY, 17);
                                        graphics.drawString(new StringBuffer().append("\u7ecf\u9a8c+").append(expGain).toString(),
                                                centerX, textY + lineGap, 17);
                                        // fillItemInfo puts the reward item's name in itemName.
                                        if (pendingItem != -1) {
                                            fillItemInfo(pendingItem);
                                            graphics.drawString(new StringBuffer().append("\u83b7\u5f97")
                                                    .append(itemName.toString()).toString(), centerX, textY + lineGap * 2, 17);
                                        }
                                        if (pendingMagic != -1) {
                                            // The magic name is read at pendingMagic + 97 in
                                            // textBuffers.
                                            graphics.drawString(new StringBuffer().append(textBuffers[pendingMagic + magicNameOffset].toString())
                                                    .append("\u9b54\u6cd5\u5f00\u542f").toString(), centerX, textY + lineGap * 3, 17);
                                        }
                                        // The level-up line shows when not capped and the new
                                        // total reaches this level's threshold, blinking with
                                        // frameTick modulo 6.
                                        if (!RenderUtil.isLevelCapped() && playerStats[1] + expGain >= SceneController.levelTable[level][1]) {
                                            if (frameTick % 6L > 2L) {
                                                graphics.setColor(0xFF0000);
                                            } else {
                                                graphics.setColor(0xFFFF00);
                                            }
                                            if (displayLevel < 20) {
                                                // A zero result from checkLevelUp selects the text
                                                // that also announces new magic.
                                                if (checkLevelUp(playerStats[1] + expGain, false) == 0) {
                                                    graphics.drawString("\u5347\u7ea7\uff0c\u65b0\u9b54\u6cd5\u5f00\u542f",
                                                            centerX, textY + lineGap * 4, 17);
                                                } else {
                                                    graphics.drawString("\u5347\u7ea7", centerX, textY + lineGap * 4, 17);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // A failure while drawing rewards clears both pending rewards
                                    // and prints the exception text in red.
                                    pendingItem = -1;
                                    pendingMagic = -1;
                                    graphics.setColor(0xFF0000);
                                    graphics.drawString(new StringBuffer().append(e.toString()).append(" ").toString(), 0,
                                            50, 20);
                                }
                            } else {
                                // Board step: update, reset frame state, advance the turn, then
                                // draw bars and the cell frame.
                                runFrame();
                                resetFrame();
                                advanceState();
                                drawStatBars();
                                // The second and sixth shape values are drawn one less than
                                // stored.
                                drawCellRect(shapes[shapeIndex][0], shapes[shapeIndex][1] - 1, shapes[shapeIndex][2], shapes[shapeIndex][3], shapes[shapeIndex][4], shapes[shapeIndex][5] - 1,
                                        shapes[shapeIndex][6], shapes[shapeIndex][7], shapes[shapeIndex][8]);
                                // The stage-clear check runs whenever the board is idle, whichever
                                // side's turn it is.
                                if (!blocksFalling && !cellsFalling && !busy && swapTicks == 0 && removeFrame == -1 && canMove && charLine == 0 && battleX == 0 && !playerTurn) {
                                    checkStageClear(stageId);
                                } else if (!blocksFalling && !cellsFalling && !busy && swapTicks == 0 && removeFrame == -1 && canMove && charLine == 0 && battleX == 0 && playerTurn) {
                                    checkStageClear(stageId);
                                }
                                // The magic hint shows only on an idle player turn, outside the
                                // result panel, with no other hint up.
                                if (magicHintStage == 1 && swapHintShown != 1 && comboHintShown != 1 && itemHintShown != 1 && !blocksFalling && !cellsFalling && !busy && swapTicks == 0 && removeFrame == -1
                                        && canMove && charLine == 0 && battleX == 0 && playerTurn && !showResult) {
                                    graphics.setColor(0x000000);
                                    graphics.fillRect(0, 169, 240, 66);
                                    drawPanel(1, 5, 120, 237, false);
                                    StringBuffer buffer = new StringBuffer("\u6309\uff03\u53f7\u952e\u5207\u6362\u5230\u9b54\u6cd5\u9009\u62e9\u72b6\u6001\uff0c\u6309\uff15\u952e\u91ca\u653e");
                                    removeSpecialChars(buffer, 12);
                                    StringBuffer buffer1 = new StringBuffer(RenderUtil.toFullWidth(buffer));
                                    RenderUtil.lineCount = RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, buffer1, 120, 180, 0, 180, 240, 2 * lineHeight, 0xFFFF00, textOffset);
                                    // One icon per equipped slot 16 pixels apart; slot 0 is
                                    // shifted one pixel left.
                                    for (int n = 0; n < magicSlots.length; n++) {
                                        int shift = 0;
                                        if (n == 0) {
                                            shift = 1;
                                        }
                                        if (magicSlots[n] != -1) {
                                            // Usable magic gets a blinking highlight that swaps
                                            // art every frame.
                                            if (isSlotUsable(true, magicSlots[n])) {
                                                if (frameTick % 2L != 0L) {
                                                    drawSpriteBox(graphics, 99, -34 + n * 16, 231, 20, 6 + n * 16, 248, 11, 11);
                                                } else {
                                                    drawSpriteBox(graphics, 99, -46 + n * 16, 231, 20, 6 + n * 16, 248, 11, 11);
                                                }
                                            }
                                            drawSpriteBox(graphics, 99, -9 + n * 16 - (n + 1) * 5 - shift, 220, 20, 9 + n * 16 - shift, 250,
                                                    5, 7);
                                        }
                                    }
                                }
                            }
                            // Debug line: rewards on the first row and the three playerStats on
                            // the second.
                            if (showDebug) {
                                graphics.setColor(0xFF0000);
                                graphics.drawString(new StringBuffer().append(expGain).append(" ").append(goldGain).append(" ")
                                        .append(pendingItem).append(" ").append(pendingMagic).toString(), 0, 0, 20);
                                graphics.drawString(new StringBuffer().append(playerStats[0]).append(" ").append(playerStats[1]).append(" ")
                                        .append(playerStats[2]).toString(), 0, 20, 20);
                            }
                            // Player turn banner: it runs only when the board is idle and no
                            // result is shown or pending.
                            if (!blocksFalling && !cellsFalling && !busy && swapTicks == 0 && removeFrame == -1 && charLine == 0 && battleX == 0 && playerTurn && !showResult && !battleOverPending) {
                                // Arming the banner gives it 10 frames and hands the next banner
                                // to the enemy.
                                if (showPlayerBanner) {
                                    playerBannerTicks = 10;
                                    showPlayerBanner = false;
                                    showEnemyBanner = true;
                                }
                                if (playerBannerTicks != 0) {
                                    // The banner animation starts on the first of the 10 frames.
                                    if (playerBannerTicks == 10) {
                                        sprites[36].playAnimation(0, 0);
                                    }
                                    if (playerBannerTicks == 1) {
                                        // Turn start effects run on the last banner frame. With
                                        // row 4 mana above 0 and slot 0 empty, a 50% roll fills
                                        // cells; if no lines can then be marked, the board is
                                        // reshuffled.
                                        if (manaValues[4][0] > 0 && equipment[0] == 0 && RenderUtil.chance(50)) {
                                            fillCells(1, 5);
                                            if (!markLines(false, true, false)) {
                                                reshuffle();
                                            }
                                        }
                                        // Equipment in slot 3 adds mana: 28 gives 5 and 27 gives 2
                                        // to rows 0 to 3, and 30 gives 5 to row 4.
                                        if (equipment[3] == 28) {
                                            manaValues[0][0] += 5;
                                            manaValues[1][0] += 5;
                                            manaValues[2][0] += 5;
                                            manaValues[3][0] += 5;
                                        } else if (equipment[3] == 27) {
                                            manaValues[0][0] += 2;
                                            manaValues[1][0] += 2;
                                            manaValues[2][0] += 2;
                                            manaValues[3][0] += 2;
                                        } else if (equipment[3] == 30) {
                                            manaValues[4][0] += 5;
                                        }
                                        // The player's turn begins on banner frame 1, before the
                                        // count reaches 0.
                                        playTurn(playerTurn);
                                    }
                                    playerBannerTicks--;
                                    drawPanel(36, 0, 120, 130, false);
                                }
                            }
                            // Enemy turn banner, with the same idle conditions.
                            if (!blocksFalling && !cellsFalling && !busy && swapTicks == 0 && removeFrame == -1 && charLine == 0 && battleX == 0 && !playerTurn && !showResult && !battleOverPending) {
                                if (showEnemyBanner) {
                                    enemyBannerTicks = 10;
                                    showEnemyBanner = false;
                                    showPlayerBanner = true;
                                }
                                if (enemyBannerTicks != 0) {
                                    if (enemyBannerTicks == 10) {
                                        sprites[36].playAnimation(1, 0);
                                    }
                                    enemyBannerTicks--;
                                    // The enemy's turn begins when the count reaches 0, after the
                                    // tenth frame.
                                    if (enemyBannerTicks == 0) {
                                        playTurn(playerTurn);
                                    }
                                    drawPanel(36, 1, 120, 130, false);
                                }
                            }
                            // The cursor animates only when the board is idle, no result is shown
                            // and it is not locked.
                            if (!blocksFalling && !cellsFalling && !busy && swapTicks == 0 && removeFrame == -1 && !showResult && !cursorLocked) {
                                animateCursor(cursorX, cursorY, playerTurn);
                            }
                            if (shakeFrame != -1 && shakeFrame < 6) {
                                graphics.translate(0, -(frameTick % 2L == 0L ? 2 : -2));
                            }
                            // Same midpoint blackout and fade step as the other faded screens.
                            if (RenderUtil.fadeLevel == 37) {
                                graphics.setClip(0, 0, 240, 320);
                                graphics.setColor(0x000000);
                                graphics.fillRect(0, 0, 240, 320);
                            }
                            if (RenderUtil.fading) {
                                if (RenderUtil.fadeLevel < 74) {
                                    RenderUtil.fadeLevel += RenderUtil.fadeStep;
                                } else {
                                    RenderUtil.fading = false;
                                }
                            }
                            RenderUtil.drawFade(graphics);
                        }
                    }
                }
            } catch (Exception e) {}
        }
        // Corner images at x -2 and 228, bottom y 305, 12×20 each: on the map outside scene 0 when
        // no scene is active, or on the running board.
        if (screen == 13 && currentScene != 0 && !SceneController.sceneActive || screen == 1 && !showResult) {
            SceneController.drawImageClipped(graphics, 79, -2, 305, 20, -2, 305, 12, 20);
            SceneController.drawImageClipped(graphics, 79, 216, 305, 20, 228, 305, 12, 20);
        }
    }
}
