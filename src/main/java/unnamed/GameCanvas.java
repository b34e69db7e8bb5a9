/*
 * Declares the shared state of a full-screen game canvas that can also serve as a thread body. The
 * class body is all fields. Static tables hold fixed numbers: per-class stats, prices, costs, unit
 * templates and skill lists. Static counters and flags are shared by every instance. Instance
 * fields hold cursors, timers, text buffers and audio handles. Because most state is static, it
 * outlives any single canvas and any code in the package can read or change it. The blank final
 * fields must each be assigned exactly once in every constructor.
 */
package unnamed;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * FullCanvas comes from the Nokia UI API and paints over the whole display without the standard
 * command area. Implementing Runnable lets an instance be passed to a Thread and run as its body.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Set to battleTurn + 1 just before the screen 86 dialog opens, so the first row gives 1 and
     * the fifth gives 5.
     */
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
    private final byte maxLevel = 86;
    /**
     * Set to 20 when the main menu enters screen 86; nothing else in updateState reads it.
     *
     * Checked against 20 on screen 86, where reaching 20 moves the menu cursor to row 3 and sets
     * the count back to 0. Paint itself never increments it.
     */
    private byte frameDelay = 20;
    /**
     * While true, isStateF() makes a platform request and isStateG() clears the flag; both clear
     * frameKey.
     *
     * When set, every screen except 50 and 108 shows only a scrolling download offer with two
     * soft-key labels, and paint returns. It is tested before every other prompt, so it wins over
     * all of them.
     */
    public static boolean downloadPrompt = false;
    /**
     * While true, isStateF() makes a platform request and then quits the MIDlet, and isStateG()
     * only sets quitRequested.
     *
     * A second download offer drawn the same way. It is reached only while downloadPrompt is
     * false.
     */
    public static boolean isPaused = false;
    /**
     * MODE_A to MODE_C are compile-time constants, 1, 2 and 3. Other classes copy the values in
     * when they are compiled, so changing them means rebuilding every class that uses them.
     */
    public static final int MODE_A = 1;
    public static final int MODE_B = 2;
    public static final int MODE_C = 3;
    /**
     * Stage of the dialog open under screen 108: 3 means waiting for Dialog, 1 means its result
     * was 1, 2 means any other result.
     *
     * Drives screen 108. Values 1 and 2 show a final message with an OK key. Value 3 animates a
     * wait until requestDone, then becomes 1 if Dialog.result is 1 and 2 otherwise. Any other
     * value draws nothing there.
     */
    public int frameCounter;
    /**
     * Emptied at the moment a dialog result is read in stage 3.
     *
     * Emptied in place when the activation wait on screen 108 ends, so it must be non-null by
     * then.
     */
    public StringBuffer messageBuffer = new StringBuffer();
    static final byte keyCodeSoftLeft = 108;
    /**
     * Set after a successful betFlagThree prompt; screen 1 then ends the game with code 2 instead
     * of 1 or 0.
     */
    public static boolean isLoading = false;
    /**
     * Screen number saved before switching to 108 and restored by key -6; stored as a byte.
     */
    public static byte gameState = 0;
    /**
     * Created, prepared and opened for each prompt, then closed and set to null once its result is
     * read, so every prompt uses a new Dialog.
     *
     * Closed and set to null when the activation wait on screen 108 ends. State 3 therefore needs
     * a live dialog at that moment.
     */
    public Dialog activeMenu;
    /**
     * True while a prompt is armed but its dialog has not been opened; cleared on open and set
     * again if the dialog fails, so the prompt can be offered again.
     *
     * Shared by every purchase prompt and store screen. While true, a prompt shows its description
     * and the left buy key. While false, the result text appears only if purchaseDone is set. With
     * both false, only the cancel label is drawn.
     */
    public static boolean awaitingResult = false;
    /**
     * Prompt flag checked before betFlagTwo, betFlagThree, activatePrompt2 and betFlagFive; only
     * the first flag set in that order is handled in a frame.
     *
     * Purchase prompts are tested in a fixed order after the two download offers: activatePrompt,
     * buyGoldPrompt, revivePrompt, then the static activatePrompt2 and hintPrompt. Only the first
     * one that is set gets drawn.
     */
    public boolean activatePrompt = false;
    /**
     * Armed by the shops on screen 12 when kingdomScores[0] is below the cost; success adds 2000
     * or 4000 to kingdomScores[0].
     */
    public boolean betFlagTwo = false;
    /**
     * Prompt whose success sets isLoading and does not call saveRecord.
     *
     * Paint sets this flag itself when a lost battle ends with inventory[43] at zero and
     * reviveHandled false.
     */
    public boolean betFlagThree = false;
    public static boolean activatePrompt2 = false;
    public static boolean betFlagFive = false;
    /**
     * Settings-record bytes 9 and 11; they are declared here but used by both save and load.
     *
     * 0 lets the betFlagFive dialog open; success sets it to 1, after which isStateF() no longer
     * opens it.
     */
    public static byte currentTown = 0;
    // Record (settingsSlot + 1) holds the global settings; the records before it hold the save slots.
    /**
     * Passed to saveRecord after every successful prompt, so each reward is saved at once.
     *
     * Passed to prepareData on the loading frame where loadProgress is 9.
     */
    public static byte actionDelay = 3;
    /**
     * This byte and the five declared below it are global settings, kept in settings-record bytes
     * 3 to 8 rather than in a save slot.
     *
     * The heroHp screen opens its dialog only while this is below 3; each success adds one, and
     * the third expBonusTier raises it from 0 to 1.
     *
     * Chooses the experience offer text, 0 to 3. At 3 the buy key is hidden. The success list has
     * only three entries, so it must be 0 to 2 when purchaseDone text is shown.
     */
    public static byte attackBoost = 0;
    /**
     * Its parity chooses the grant: even adds 2000 to kingdomScores[0], odd adds 4000, then it is
     * incremented, so grants alternate 2000, 4000, 2000.
     *
     * Used modulo 2 to pick first- or second-purchase wording. For example, a count of 3 gives
     * index 1, the second-purchase text.
     */
    public static byte debugMode = 0;
    /**
     * Counts successful activation prompts; once it reaches 2, cursorCol2 goes up by one and those
     * dialogs stop opening.
     *
     * Indexes activation texts. The prompt overlays have two entries, so it must be 0 or 1 there.
     * The activation screens accept 2, which shows the already-enabled text and hides the buy key.
     */
    public static byte activateCount = 0;
    /**
     * Becomes 1 after the heroAttack dialog succeeds or the third expBonusTier; while it is 1 that
     * dialog is not offered.
     *
     * Zero shows the gold offer with a buy key. Any other value shows the already-enabled text
     * with no buy key.
     */
    public static byte armorId = 0;
    public static byte cursorCol2 = 0;
    /**
     * Counts helpScreen successes; the dialog opens only below 3, and reaching 3 grants extra
     * rewards.
     *
     * Chooses among four bundle texts, 0 to 3, and hides the buy key at 3. The success list has
     * three entries, ending in the completed message at index 2.
     */
    public static byte expBonusTier = 0;
    /**
     * Set true by key -6 after a successful dialog; the next isStateG() on the original screen
     * uses it to grant the reward and then clears it.
     *
     * Selects the success text once awaitingResult is cleared. Paint sets it to false when it
     * opens the revive prompt after a lost battle.
     */
    public static boolean hasSavedGame = false;
    /**
     * mode and the byte fields after it are screen numbers compared against fontHeight2. They are
     * tested after all the literal screens, so a value equal to an earlier literal such as 5 would
     * never reach its own branch.
     *
     * Screen codes held in fields instead of literals. Paint compares screen against them only
     * after the literal codes 20, 17, 19, 16, 99, 97, 96 and 95, so a field equal to one of those
     * literals never reaches its own branch.
     */
    public byte mode = 101;
    public byte heroLevel = 102;
    public byte heroHp = 103;
    public byte heroMp = 104;
    public byte heroAttack = 105;
    public byte helpScreen = 106;
    public byte exitScreen = 107;
    /**
     * Cleared when a dialog opens; screen 108 waits for it to turn true again before reading
     * Dialog.result, and screen 97 ignores keys while it is false.
     *
     * Marks the pending request as finished. The upload wait forces it true after its tick budget,
     * and screen 108 reads it to end the activation wait. Starting true means no wait is shown
     * until something clears it.
     */
    public static boolean canUpdate = true;
    /**
     * Selects which prompt the Dialog shows; this method uses values 0 to 6.
     */
    public static byte dialogKind = 0;
    /**
     * The last screen code paint saw, used to spot a switch and reset cursor and scroll. Codes 50
     * and 6 are never stored, so going to the pause screen and back keeps the old cursor.
     */
    public byte lastScreen = -100;
    /**
     * Number of main-menu entries on screen 5; five rows are visible, so the scroll offset runs
     * from 0 to mainMenuSize - 5.
     */
    public byte mainMenuSize = 8;
    private static final byte keyCodeFire = 99;
    /**
     * The same code as the literal 97 that paint uses to select the score upload screen.
     */
    private static final byte keyCodeA = 97;
    /**
     * Step of the code-entry screen 97: 0 before entry, 1 while digits are typed, 2 after
     * submission.
     *
     * Phase of screen 97: 0 is the intro with the score, 1 is number entry, 2 is waiting then the
     * result. Any other value shows only the black background.
     */
    private static byte uploadStep = 0;
    /**
     * Thirteen zero-filled bytes; the length is fixed here, so any code that fills it must stay
     * within indices 0 to 12.
     *
     * One slot per entered digit, with -1 marking an empty slot; filled from the front and cleared
     * from the back.
     *
     * Entered digits in order, with -1 marking empty slots. Paint shows the digits up to the first
     * -1 and reads index 12, so the array needs at least 13 entries.
     */
    byte[] qqDigits = new byte[13];
    String playerName;
    /**
     * Picks the success or failure message in upload step 2 once requestDone is true.
     */
    boolean isTitleScreen = false;
    /**
     * Shown in the upload intro and raised by 10 when the story finishes at stage 12, substep 7.
     * Being a byte, the addition wraps past 127, so 120 + 10 stores -126.
     */
    static byte uploadScore = 0;
    /**
     * Reset to 0 when the entered code is submitted.
     *
     * Counts frames of the upload wait. When it is above 10 at the check, requestDone is forced
     * true, so starting from 0 the dots show for 12 frames. Paint never sets it back.
     */
    byte saveSlot = 0;
    private static final byte keyCodeDown = 96;
    private static final byte keyCodeLeft = 95;
    /**
     * Counts frames while a key is held. Paint replays the key through keyPressed whenever the
     * count modulo 3 is 1.
     */
    public byte keyHoldFrames = 0;
    /**
     * Declared before classStats. Static initializers run in text order, so the last row of
     * classStats reads 80 from here. That row takes a copy of the value, so later writes to
     * fontSize2 do not change the table.
     *
     * Used only by scene 16 at stage 0, where the opponent's HP threshold is fontSize2 / 3 * 2 in
     * integer math: 80 / 3 = 26, times 2 gives 52.
     */
    public static short fontSize2 = 80;
    /**
     * stateFlag, battleCount, experience and bonusFlag are each saved as one byte at slot offsets
     * 410 to 413, so values outside the byte range wrap on reload.
     *
     * The four hint fields are 1 while a hint is shown on screen 1; isStateE() sets them to 2, and
     * every key is dropped while any of them is 1.
     *
     * Tutorial hint flags. The board's magic hint appears only when magicHintStage is 1 and none
     * of swapHintShown, comboHintShown or itemHintShown equals 1.
     *
     * flagBu is set to 1 by drawSpellBar the first time a left-side button passes canCastSpell;
     * drawHeroUnit shows no hint while flagBu, flagE3, battleCount or experience equals 1.
     */
    public static int stateFlag = 0;
    public static int battleCount = 0;
    public static int experience = 0;
    public static int eventFlag = 0;
    /**
     * Chosen on screen 16: false makes screen 19 load an existing record, true makes it start a
     * new setup after a confirm step.
     */
    public boolean newGameMode = false;
    /**
     * Confirm step on screen 19 before an existing record is replaced; while it is open, left and
     * right keys do not move the slot.
     */
    public boolean confirmOpen = false;
    public int[] menuCursor = new int[]{-1, -1, -1};
    /**
     * Starts at -1, a value no array index can hold. The same -1 starting value is used by
     * openTab, markedEntry, exitCode, encounterResult, spawnX, spawnY, spawnDir
     * and highlightKind.
     *
     * Slot chosen on screen 19, kept so battleTurn can be restored after reset().
     *
     * Slot number passed to saveRecord when a battle ends with savePending set.
     */
    public static int pendingSave = -1;
    /**
     * Cast result of loadRecord for the highlighted slot; 1 takes the load path, any other value
     * starts new-game setup.
     *
     * A value of 1 makes screen 19 fill in name, class, level and place. Any other value shows the
     * empty-slot label.
     */
    public static int slotStatus = 0;
    /**
     * Scroll offset for list screens whose visible rows are counted by battleTurn; the chosen
     * entry is battleTurn + attackPower.
     *
     * First list row drawn on the scrolling menus. Rows are placed relative to it, 40 pixels
     * apart. Menus that draw a fixed row count without a length check need it small enough that
     * every drawn row exists.
     */
    public int attackPower = 0;
    public boolean arrowActive = false;
    /**
     * Highlighted row counted from the first visible row, not from the list start. Panel and bar
     * positions step 40 pixels per row, so on the options menus a cursor of 2 puts the bar at 20 +
     * 80 = 100.
     */
    public int battleTurn = 0;
    /**
     * Row on setup screen 17, limited to 0 to 2.
     *
     * Focused row on character creation: 0 gender, 1 class with its description box, 2 name
     * letters. It indexes the three-row arrows table, so it must stay between 0 and 2.
     */
    public int setupRow = 0;
    /**
     * Column into draftNameLetters on screen 17, limited to 0 to 5.
     *
     * Position within the six name letters, 0 to 5. While the name row is focused, the left arrow
     * hides at 0 and the right arrow at 5.
     */
    public int subCursorCol = 0;
    /**
     * Top-level cursor row on screens 15 and 18; menuRowOffset is the matching scroll offset.
     */
    public static short menuRow = 0;
    /**
     * -1 while the top-level list of screen 15 or 18 is shown; otherwise the index of the opened
     * sub-list.
     */
    public static short openTab = -1;
    /**
     * Cursor row inside a sub-list; hitState is its scroll offset, and the entry is attackState +
     * hitState.
     */
    public static short attackState = 0;
    /**
     * In the stat shop, true makes isStateE() sell a point back and false makes it buy one; C and
     * D switch it.
     */
    public static boolean sellMode = true;
    /**
     * Visible rows of the six-entry sub-lists; with 4, hitState stops at 6 - 4 = 2.
     */
    public static short pageSize = 4;
    public static short hitState = 0;
    public static short menuRowOffset = 0;
    /**
     * Visible top-level rows on screen 15 when inSelection is true; with 4, menuRowOffset stops at 2.
     */
    public static short visibleMenuRows = 4;
    /**
     * First entry marked for a swap or a move, or -1 if none; isStateG() clears a mark before
     * leaving the sub-list.
     */
    public static short markedEntry = -1;
    /**
     * isFighting and cardChosen make a two-step confirm on the action list: the first E sets
     * isFighting, the next E picks the action, and the E after that runs it.
     */
    public static boolean isFighting = false;
    public static boolean cardChosen = false;
    /**
     * Action id read from activeActions; 45 is blocked under some conditions and calls unlockSpellsForExp
     * after it runs.
     */
    public static int currentAction = 0;
    /**
     * Selects the defeat panel over the rewards panel. With no inventory[43] item, it also opens
     * the revive prompt.
     */
    static boolean bossDefeated2 = false;
    /**
     * True while a scripted scene runs instead of free walking. Screen 13 then skips movement and
     * calls SceneController.paintScene for currentScene.
     */
    static boolean gameOver = false;
    /**
     * currentScene, exitCode and questMarker occupy slot offsets 78, 79 and 80.
     */
    static int currentScene = 0;
    /**
     * Scene loaded at the next fade midpoint when it differs from currentScene in scene mode. The
     * value -10 instead means go back to screen 5 and call reset.
     */
    static int exitCode = -1;
    /**
     * Has nine entries, indexes 0 to 8. That matches the outer length of unitTemplates and the row
     * count of statTable, so the same index can reach a row in each.
     */
    static String[] townNames = { "达隆宫殿", "绿光森林", "紫金石穴", "湖畔花园", "悬浮之地", "寒脊山谷", "回雪平原", "圣光长殿1", "圣光长殿2" };
    /**
     * When set, screen 15 at the fade midpoint opens the map and starts event areaIndex + 43.
     */
    static boolean isInShop = false;
    /**
     * Set when the revive book was used. At the end of a battle it starts the area's event and
     * shows the used message.
     */
    static boolean chargeFlag = false;
    /**
     * Makes the defeat panel ask whether to use the revive book.
     */
    static boolean askRevive = false;
    /**
     * Choice on screen 14, wrapping from 0 to MapScene selection + 1; it indexes an eight-entry
     * table, so it has to stay below 8.
     *
     * Town highlighted on the world map. It indexes the eight-entry towns table and townNames, so
     * it runs 0 to 7.
     */
    static short combo = 0;
    /**
     * Static, so a single counter is shared by every GameCanvas rather than held per instance.
     *
     * Indexes the nine-entry markers table. A value of 8 puts the marker at -100, -100, off
     * screen.
     */
    static int questMarker = 0;
    /**
     * Has nine groups. Group 0 is an empty array, so any loop over it runs zero times. Every other
     * group has one to three rows of four ints, and the third int is always 0. The fourth int is
     * non-zero only in groups 1 to 3. For example, group 2 has three rows ending in 23, 24 and 25.
     */
    static int[][][] unitTemplates = { new int[0][], { { 2, 5, 0, 7 }, { 19, 8, 0, 8 } }, { { 3, 14, 0, 23 }, { 19, 9, 0, 24 }, { 20, 20, 0, 25 } }, { { 10, 6, 0, 33 }, { 6, 20, 0, 0 }, { 17, 23, 0, 0 } }, { { 7, 3, 0, 0 }, { 5, 14, 0, 0 }, { 19, 8, 0, 0 } }, { { 4, 3, 0, 0 } }, { { 18, 3, 0, 0 } }, { { 5, 9, 0, 0 }, { 20, 4, 0, 0 } }, { { 6, 3, 0, 0 }, { 20, 4, 0, 0 }, { 15, 18, 0, 0 } } };
    /**
     * While true, screen 13 shows a yes/no choice driven by confirmYes and encounterResult, and every
     * key is dropped after it is handled.
     *
     * When a battle ends with this set, the map resumes on event 388 and the game is saved to
     * pendingSave.
     */
    static boolean encounterActive = false;
    /**
     * The fightChosen choice accepts keys only once this reaches 20.
     */
    static int encounterTimer = 0;
    static boolean fightChosen = true;
    /**
     * -1 before the choice; then 0 for yes, 1 for a paid no, 2 when there is too little
     * kingdomScores[0] for a no.
     */
    static int encounterResult = -1;
    static boolean fleeFailed = false;
    /**
     * When true, applyPlayerStats multiplies both rewards by 10.
     */
    static boolean active = false;
    /**
     * When a battle ends with this set, paint marks the matching chest as opened in unitTemplates and
     * copies its reward into chestReward.
     */
    static boolean chestBattle = false;
    static int chestReward = 0;
    static int chestGold = 100;
    /**
     * Switches screens 15 and 20 between two sets of lists and limits; several edits are allowed
     * only while it is true.
     *
     * True on the walking map, false on the battle board. The options menu uses it to choose row
     * art, and screen 15 passes it to drawMenu.
     */
    static boolean inSelection = true;
    /**
     * Makes the music prompt start the opening story at the next fade midpoint.
     */
    static boolean introPending = false;
    /**
     * loadRecord sets spawnX and spawnY from slot bytes 70-71 and 72-73, two
     * base-100 digits each.
     *
     * One-off spawn point and facing for the next area set-up; -1 in spawnX means use the area
     * default. Paint sets spawnX back to -1 right after the set-up call. spawnY and spawnDir are
     * read only while spawnX is set.
     */
    static int spawnX = -1;
    static int spawnY = -1;
    /**
     * Set by loadRecord from slot byte 384, which saveRecord fills from
     * sprites[playerSpriteId].sequenceId.
     */
    static short spawnDir = -1;
    /**
     * Makes the battle screen return to the map at the next fade midpoint.
     */
    static boolean isHelpOpen = false;
    /**
     * Index into sprites of the actor that is turned when a move key is pressed on screen 13.
     *
     * Index into sprites of the actor whose sequence keyReleased changes.
     */
    static int playerSpriteId = 0;
    /**
     * Copied from the spawns table on each walking frame.
     */
    static int cameraX = 0;
    static int areaIndex = 0;
    /**
     * Copied from the spawns table; indexes passability for every movement probe.
     */
    static int mapLayer = 2;
    /**
     * The player position minus 10 and minus 16, refreshed after each move on the walking map.
     */
    static int bodyLeft = 0;
    static int bodyTop = 0;
    /**
     * Collision width. bodyWidth / 4 = 4 and bodyWidth / 4 + 2 = 6 give the two probe offsets beside
     * the player, and bodyWidth / 2 = 9 is the margin kept from the map's left edge.
     */
    static int bodyWidth = 19;
    static int bodyHeight = 30;
    int loadStep = 0;
    /**
     * Screen 14 copies statusLimit into statusValue on every frame it is shown.
     */
    public static int baseY = 80;
    public static int lastEncounterX = 0;
    public static int lastEncounterY = 0;
    public static int encounterMinDistance = 50;
    public static int lineOffset = 0;
    /**
     * Name letters as alphabet positions starting at 1, with 0 for a blank. Adding 64 gives the
     * ASCII capital, so 1 becomes 'A'.
     */
    public static int[] nameLetters = new int[6];
    /**
     * Six counts that add up to 53 (19+8+5+14+6+1). Its length matches nameLetters and the other
     * six-slot arrays here.
     *
     * One count per column of setup screen 17, each cycled from 0 to 26 and then back to 0.
     *
     * Six letter codes that screen 17 passes to drawIconRow.
     *
     * Six values that resetLevel copies into nameLetters, which drawIconRow then draws in drawMenu.
     *
     * Shared by every instance; resetState writes these same six values back, so the two places
     * must be kept in step.
     */
    public static int[] draftNameLetters = { 19, 8, 5, 14, 6, 1 };
    /**
     * Class picked during creation. It indexes classDescriptions and Config.portraitOffsets, and
     * any class other than 0 draws its icon 6 pixels further right.
     */
    public static int chosenClass = 0;
    /**
     * Has no initializer, so it is null until something assigns it. This differs from the static
     * classNames below, which always has three entries from class load.
     *
     * Three descriptions in a fixed order; any index used to pick one must stay in the range 0 to
     * 2.
     */
    public String[] classDescriptions = new String[]{"德鲁伊是自然魔法的使用者，他们会以一种狡黠的方式击败对手",
            "战士是凶狠强大的斗士他们的特殊攻击往往都是直接给敌人造成伤害", "法师有很多不同各类的魔法，他们能轻松地使用如火球这样的伤害魔法"};
    public static boolean isInfoOpen = false;
    /**
     * Indexes the three classNames on the save slot screen, so it runs 0 to 2.
     */
    public static int heroClass = 1;
    public static String[] classNames = { "德鲁伊", "战士", "法师" };
    /**
     * Has 24 rows in three blocks of eight. In each block the first column runs 1, 2, 4, 6, 9, 12,
     * 15, 20. The second column equals the row's own index, except at rows 0, 8 and 16. Those rows
     * hold 0 there and are the only ones with 1 in the third column. Row 9, for example, is {2, 9,
     * 0}.
     */
    public static short[][] expTable = { { 1, 0, 1 }, { 2, 1, 0 }, { 4, 2, 0 }, { 6, 3, 0 }, { 9, 4, 0 }, { 12, 5, 0 }, { 15, 6, 0 }, { 20, 7, 0 }, { 1, 0, 1 }, { 2, 9, 0 }, { 4, 10, 0 }, { 6, 11, 0 }, { 9, 12, 0 }, { 12, 13, 0 }, { 15, 14, 0 }, { 20, 15, 0 }, { 1, 0, 1 }, { 2, 17, 0 }, { 4, 18, 0 }, { 6, 19, 0 }, { 9, 20, 0 }, { 12, 21, 0 }, { 15, 22, 0 }, { 20, 23, 0 } };
    /**
     * Has 50 prices, the same length as bagArray and knownSpells. The first 24 repeat 0, 100, 250, 500,
     * 750, 1000, 1500, 2000 three times, so indexes 0, 8 and 16 cost 0. The remaining 26 range
     * from 250 to 2000.
     */
    public static short[] itemPrices = { 0, 100, 250, 500, 750, 1000, 1500, 2000, 0, 100, 250, 500, 750, 1000, 1500, 2000, 0, 100, 250, 500, 750, 1000, 1500, 2000, 1500, 800, 2000, 1500, 1000, 1300, 500, 500, 250, 1200, 1300, 250, 1500, 1000, 1000, 1250, 1200, 750, 1500, 1500, 1500, 1500, 1800, 1800, 1800, 1800 };
    /**
     * Has three rows of six values, and every value lies between 0 and 3.
     *
     * One row of six values per heroClass setting, so heroClass must stay within 0..2. Action
     * 46 copies the selected row into baseStats and altBaseStats.
     *
     * resetLevel picks a row by chosenClass, so only values 0 to 2 index a row; with the default
     * heroClass of 0 the row is {2, 1, 3, 2, 0, 1}.
     */
    public static short[][] classBaseStats = { { 2, 1, 3, 2, 0, 1 }, { 1, 2, 0, 1, 3, 2 }, { 1, 3, 2, 0, 1, 2 } };
    public static short shopStock = 0;
    public static short shopType = 0;
    /**
     * Static, so it starts at 999 once per class load and is not reset when a new canvas is built.
     *
     * Saved as two base-100 digits: 999 becomes bytes 9 and 99 and reloads as 9*100+99 = 999.
     *
     * Spent and refunded by the stat shop using Config.prices for the current heroClass.
     */
    public static int skillPoints = 999;
    /**
     * Index 0 lives in the settings record and is shared by all slots; indexes 1 and 2 are stored
     * per slot.
     *
     * Entry 0 is spent in the shops and increased by prompt rewards; entry 1 is compared with
     * SceneController.levelTable to pick aiCount after loading.
     *
     * Index 0 is the gold figure shown in shops and on defeat. Index 1 is compared with levelTable
     * thresholds to find the level. Index 2 appears only in the debug line.
     */
    public static int[] kingdomScores = { 0, 0, 0 };
    /**
     * This array and the four below it are six ints long. A new int array is filled with zeros, so
     * all five start at 0 in every slot.
     *
     * applyPlayerStats turns these six hero skill values into
     * attackBonus and the column 2 entries of heroStats.
     */
    public static int[] heroSkills = new int[6];
    public static int[] bonuses = new int[6];
    /**
     * altBaseStats is edited in the stat shop and cannot be sold below baseStats; leaving screen
     * 15 copies altBaseStats into baseStats.
     */
    public static int[] baseStats = new int[6];
    public static int[] altBaseStats = new int[6];
    public static int[] enemySkills = new int[6];
    /**
     * Count held for each action id. Only ids 38 and up are listed in activeActions, so lower ids
     * such as 27 never appear in that list.
     *
     * Count owned for each unit id; buying adds one and selling removes one.
     *
     * Counts by item id. Paint only tests entry 43: when it is zero, a lost battle may open the
     * revive offer.
     *
     * Per-entry counts indexed by entry id; drawSellTable prints actionCounts[id] in the second
     * column of each row.
     *
     * Indices 0-37 are collected by index into flagIndices; indices 38-99 become [index, count]
     * pairs in activeActions. Index 43 being nonzero enables askRevive.
     */
    public static short[] actionCounts = new short[100];
    /**
     * Added to a magic id to find its name in textBuffers; magic 3 reads textBuffers[100].
     *
     * Offset added to an entry id to pick its name in textBuffers in drawMagicTable; with the
     * default 97, id 3 reads textBuffers[100].
     *
     * Added to an id to index textBuffers for the "use" label in drawSlot and drawHeroUnit, so id 4
     * reads textBuffers[101].
     */
    public static int spellNameOffset = 97;
    public static short deckSize = 0;
    /**
     * This reference, activeActions and equipIndices have no initializer. They stay null until
     * assigned, so indexing them first throws NullPointerException.
     */
    public static short[] flagIndices = null;
    /**
     * Four slots holding unit ids or -1. An id in a slot cannot be marked on screen 15, and a slot
     * is cleared when the count of that id falls to zero.
     *
     * Four worn slots. At the start of the player's turn, slot 0 at zero allows the random cell
     * fill, and slot 3 set to 27, 28 or 30 adds mana.
     *
     * Effect codes read only by changeEnemyStat: effects[0] picks a chance of cutting a loss to two
     * thirds, and effects[1] picks a chance of halving it or other reductions.
     *
     * changeEnemyStat compares slots 1, 2 and 3 against fixed codes to choose damage modifiers.
     *
     * effects[1] at 16 spawns an effect after a skill; at 13 or 15 it makes animateCursor draw the
     * bare cursor frame.
     *
     * applyTurnResult reads slot 1, which doubles gains at 15 and adds a level roll at 13 and at
     * 15, and slot 3, which takes the bonus path at 33 or 34.
     *
     * An entry of -1 marks an empty slot that buildTables skips. Java starts the array at 0, so
     * slots count as filled until something sets them to -1.
     */
    public static short[] effects = new short[4];
    public static short deckLimit = 0;
    public static short activeCount = 0;
    /**
     * One row per usable action as {id, count}, in ascending id order. It is null until
     * processAction has rebuilt it, so row indexes can shift after every use.
     */
    public static short[][] activeActions = null;
    public static short[] equipIndices = null;
    /**
     * Has 16 entries. Nine of them are -1, and the others hold 0, 16, 25, 31, 32, 33 and 35 at
     * indexes 1, 5, 9, 11, 12, 13 and 14. An index of 16 or more throws
     * ArrayIndexOutOfBoundsException.
     *
     * These defaults apply only until a slot is loaded, because loadRecord overwrites all 16
     * entries from slot bytes 250 to 265.
     *
     * Ids offered by shop 3, indexed by armorValue; an entry becomes -1 once bought.
     *
     * Sixteen slots where -1 marks an empty slot; indexOfKey(16) returns 5, and searching for -1
     * matches slot 0.
     *
     * buildIdentifyList keeps the entries that are not -1 in order. With these defaults that gives 7
     * values: 0, 16, 25, 31, 32, 33, 35.
     */
    public static short[] keyMap = { -1, 0, -1, -1, -1, 16, -1, -1, -1, 25, -1, 31, 32, 33, 35, -1 };
    /**
     * Items that shop 4 moves into the first free knownSpells slot, leaving -1 behind.
     *
     * Fifty slots that start at 0, so searching for 0 matches the first slot that has not been
     * filled.
     *
     * Entries other than -1 are copied into itemIndices. Unset entries are 0, not -1, so they
     * count as items.
     */
    public static short[] bagArray = new short[50];
    /**
     * Ids listed on the identify tab; the detail view reads identifyList[listCursor + listScroll].
     */
    public int[] armorIds = null;
    /**
     * Magic ids listed on the learning tab. Each id indexes itemPrices, spellStats and
     * textBuffers.
     */
    public int[] itemIndices = null;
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
    /**
     * cursorRow is the row inside a window of level2 rows and cursor is the first row of that
     * window, so the entry is cursorRow + cursor.
     */
    public int cursorRow = 0;
    public int cursorCol = 0;
    /**
     * Category chosen on shop screen 12, wrapping from 0 to 3; battleRound becomes this value + 1.
     */
    public static int currentSaveSlot = 0;
    public int level2 = 4;
    public int cursor = 0;
    /**
     * A jagged table with rows of 11, 5, 4 and 9 entries. Values rise strictly both within and
     * across rows (2..15, 18..22, 28..37, 38..46), so no value appears in two rows.
     *
     * Per-column item rows; the length of a row limits the scrolling of shops 1 and 2.
     *
     * Item ids per shop tab, in list order. The selected item is shopLists[shopTab][listCursor +
     * listScroll].
     */
    public int[][] battleGrid = new int[][]{{2,3,4,5,6,9,10,11,12,13,15},
                                 {18,19,20,21,22},
                                 {28,30,34,37},
                                 {38,39,40,41,42,43,44,45,46}};
    /**
     * 0 shows the category list on screen 12; 1 to 4 select a shop.
     *
     * Shop view: 0 is the counter menu, 1 buy, 2 sell, 3 identify, 4 learn magic. Modes above 2
     * enlarge the info box upward.
     */
    public int battleRound = 0;
    /**
     * These three buffers and the 200 slots of textBuffers all start null. Allocating an array of
     * references creates no StringBuffer objects.
     *
     * Filled by fillItemInfo for one item id. itemPrice must hold only a decimal number, because
     * paint parses it with Integer.parseInt.
     *
     * Filled by fillItemInfo with the first, second and third '$' fields; each call replaces all three
     * buffers.
     */
    static StringBuffer itemName;
    static StringBuffer itemInfo;
    static StringBuffer itemPrice;
    /**
     * Set by fillItemInfo from a leading full-width digit ０ to ４ and used to index the five category
     * names; if the entry starts with anything else, the previous value stays.
     */
    public static short itemCategory;
    /**
     * Static; advanceState sets it to animTimer2 on every step and to bgmVolume on steps 3 and 5.
     */
    public static long frameSleepMs = 10L;
    public int fadeLevel = 0;
    public short bgmVolume = 0;
    public int animTimer2 = 0;
    public static short dropChance = 0;
    /**
     * Gives 100 slots for sprites and 10 for enemyList, all null. Creating the arrays builds no
     * Sprite objects, so each slot must be filled before it is used.
     *
     * Shared animator slots. Paint uses slot 34 for the world map hero and town marker, and slot
     * 36 for battle banners and result panels.
     *
     * Shared sprite slots addressed by fixed ids here: 3 for the cursor, 9 and 10 for the orb
     * slots, and the caller's spriteId in drawSlot.
     *
     * markLines restarts entries 7 and 8 by setting their sequence speed to 0, so at least nine
     * entries must be filled before it runs.
     *
     * One hundred shared animator slots. This class only touches slot 7 (2*3+1), drawn on the
     * highlighted marked tile during the match animation, and slot 8 (2*4+0), used for the trail
     * effects and the attack animation.
     *
     * updateSprites expects slots 3, 14, 15 and 16 to be filled whenever resourcesLoaded is set.
     */
    static SpriteAnimator[] sprites = new SpriteAnimator[100];
    /**
     * Paint uses slot 1 for the town cursor on the world map.
     *
     * updateSprites restarts slots 0 to 2 alongside the sprites.
     */
    static SpriteAnimator[] enemyList = new SpriteAnimator[10];
    SpriteAnimator heroUnit;
    SpriteAnimator targetUnit;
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
    short heroSpriteX = 86;
    short heroSpriteY = 307;
    short enemySpriteX = 155;
    short enemySpriteY = 305;
    /**
     * Row of skillTree that stepSpellAnimation searches; stages 8, 9 and 11 also remap the chosen sequence.
     *
     * While this is 16, canCastSpell refuses every check made against enemyStats.
     */
    static short bossStage = 0;
    static boolean hudVisible = false;
    /**
     * heroHpPopupTimer, enemyHpPopupTimer and barLength each lose one per drawHeroUnit or drawSlot call while their overlay
     * is showing; enemyHpPopupTimer is both the timer and the rise height of drawSlot's lower number.
     */
    int heroHpPopupTimer = 0;
    /**
     * changeEnemyStat sets enemyHpPopupTimer, enemyHpChangeKind and enemyHpChangeAmount whenever row 4 changes: enemyHpChangeKind
     * becomes 2 for a loss and 1 for a gain, enemyHpChangeAmount takes the size of the change, and enemyHpPopupTimer resets
     * to 8.
     */
    int enemyHpPopupTimer = 0;
    /**
     * Set by changeEnemyStat for type 4: 2 after a loss, 1 after a gain or zero, with valueChangeAmount
     * holding the absolute value.
     */
    int heroHpChangeKind = 0;
    int heroHpChangeAmount = 0;
    int enemyHpChangeKind = 0;
    int enemyHpChangeAmount = 0;
    int barLength = 0;
    int effectTimerD = 0;
    int caseIndex = 0;
    /**
     * One countdown per spell button: -1 means the button was unusable last frame, a positive
     * value means a hint is still rising, and 0 means the hint has ended.
     */
    int[] spellHintTimers = new int[6];
    int[] enemySkillHintTimers = new int[6];
    int hintRiseFrames = 12;
    int enemyUseLabelTimer = 0;
    int barFill = 0;
    int barOffset = 0;
    int gaugeFill = 0;
    int defeatCount = 0;
    /**
     * Stage of the bonusActive == 1 animation: 0 not started, 1 waiting for hasFinishedA, 2 drawing
     * units.
     */
    int heroCastStage = 0;
    /**
     * Sequence chosen for the bonusActive == 2 animation; 0 means it has not started.
     */
    int enemyCastSeq = 0;
    public int heroBannerTimer = 0;
    public int enemyBannerTimer = 0;
    public static int bonusBase = 25;
    public static boolean exitRequested2 = false;
    /**
     * Has nine rows of four ints. In every row the first value is at most the second and the third
     * is at most the fourth. Row 1, {12, 17, 70, 110}, shows both pairs. Rows 5 and 6 are
     * identical, and row 0 is {1, 1, 0, 0}.
     *
     * Rows are indexed by levelRange. Column 0 is the level subtracted to get levelOffset, column
     * 2 the base gold and column 3 the base experience; applyStatScaling never reads column 1.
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
     *
     * Rows 0-3 take three derived values per stat, row 4 takes four vitality values and row 5 uses
     * only column 0, so the row lengths match the writes in applyStatScaling.
     */
    public static int[][] defenseBonus = { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0 } };
    /**
     * Rows 0 to 3 serve tile kinds 0, 3, 2 and 1 in that order, row 4 serves kinds 5 and 6 plus
     * the bonus points, and row 5 holds the any-kind odds; defenseBonus uses the same layout.
     *
     * The same layout as defenseBonus, filled by applyPlayerStats from heroSkills.
     */
    public static int[][] attackBonus = { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0 } };
    public boolean dirty3 = false;
    public int selectedIndex = 0;
    /**
     * Matches itemPrices and bagArray at 50 slots. Its entries start at 0.
     */
    public static short[] knownSpells = new short[50];
    /**
     * Six equipped magic ids, -1 for an empty slot. They are shown as icons under the board during
     * the magic hint.
     */
    public static short[] equippedSpells = new short[6];
    /**
     * fillRandom places kind 5 on a roll of about one in hitOdds; otherwise it places kind 6 on a
     * roll of about one in dodgeOdds.
     *
     * A rerolled cell becomes 5 with odds 1 in hitOdds (1/9). Otherwise it becomes 6 with odds 1
     * in dodgeOdds, which is 8/9 × 1/20, about 4.4% overall.
     */
    public static short hitOdds = 9;
    public static short dodgeOdds = 20;
    /**
     * Static and never cleared in the code shown, so once set it carries across turns and across
     * both sides.
     *
     * One-shot flag: mutateGridB turns the next rerolled block into 4 and then clears the flag.
     */
    public static boolean bonusEarned = false;
    public static boolean dirty = false;
    /**
     * While true, outside stage 0 with stageId 16, the battle screen shows the result panel
     * instead of running the board. Turn banners and cursor animation also wait while it is set.
     *
     * While this is true, runFrame never draws the cursor.
     */
    public static boolean idle = true;
    public static boolean ended = false;

    /**
     * Sixty pairs, all starting at zero; each entry is a two-element short row.
     *
     * Frontier list of half-cell coordinates, each row [x, y] in setCellPosition's encoding. Rows 0
     * to frontierCount - 1 are valid; resetFrontier sets every entry to -1.
     */
    public short[][] frontier = new short[60][2];
    /**
     * Number of filled frontier rows: addToFrontier increments it and resetFrontier sets it to 0.
     */
    public int frontierCount = 0;
    public int delay = 0;
    public long startTime = 0L;
    public long elapsedTime = 0L;
    /**
     * Level shown on the save slot. Paint sets it to the first levelTable row whose threshold
     * exceeds playerStats[1].
     *
     * Compared only in canCastSpell, and only on the heroStats side.
     *
     * applyPlayerStats sets expGain to zero once this reaches 20.
     */
    public static short comboCount2 = 1;
    /**
     * Row of levelTable whose threshold marks the next level-up on the rewards panel.
     */
    public static short aiCount = 1;
    /**
     * The hero's status, an index into the status names that the in-game menu shows; 0 is normal.
     */
    static int statusIndex = 0;
    /**
     * playTurn multiplies this by 5, so the default of 30 passes 150 to RenderUtil.randomChance.
     *
     * enemyLevel is static, so a value set by one battle carries into the next unless startBattle
     * overwrites it.
     */
    public static short enemyLevel = 30;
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
    public static short[][] spellStats = {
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
    /**
     * Cases 36 and 62 store their summed roll here after a byte cast.
     */
    public int frameCount = 0;
    /**
     * 0 means no bonus animation; 1 and 2 select the two branches of stepSpellAnimation.
     */
    public int pendingCaster = 0;
    public int bonusPoints = 3;
    public int level = 0;
    public boolean animating = true;
    /**
     * bonusActive and defenseActive are adjusted as a pair by applySpellEffect. The on-hit triggers in
     * changeEnemyStat fire only while bonusActive is 0, and they zero defenseActive.
     */
    public int bonusActive = 1;
    public int defenseActive = 0;
    public boolean heroBannerPending = false;
    public boolean enemyBannerPending = false;
    public int heroHpBarLength = 89;
    public int enemyHpBarLength = 88;
    /**
     * clampAndDrawHeroMana uses this as the full bar length in pixels.
     */
    public int statBarLength = 33;
    /**
     * Both this table and enemyStats have five rows of three. In each, the first four rows are
     * identical and only row 4 differs. For example, heroStats row 4 is {99, 7, 100} against {0,
     * 99, 99}.
     *
     * Only columns 0 and 2 are saved, so column 1 keeps its in-memory values across a load. Row 4
     * uses two base-100 digits per value; rows 0 to 3 use one byte each.
     *
     * Row 4 is {current, unused here, cap}, and actions 38 to 40 raise its current value toward
     * the cap. reset zeroes only columns 0 and 1 of rows 0 to 3.
     *
     * Column 0 of the first four rows is lowered by spellStats when a placement succeeds on
     * screen 1.
     *
     * Five rows of three values. Paint only adds to column 0, through the equipment bonuses, and
     * reads row 4, column 0 to allow the random cell fill.
     *
     * Five rows; changeEnemyStat adds to column 0 of row type, and only row 4 passes through the effect
     * reductions.
     *
     * Rows 0-3 are four stats and row 4 a fifth. Column 0 holds the current value and column 2 the
     * maximum that clampAndDrawHeroMana clamps to. Being static, the table is shared by every instance.
     *
     * Only heroStats[4][0] is read here: tryEnemySpell requires it to be positive.
     *
     * Only column 0 of rows 0 to 3 changes here, through applyTurnResult when animIt is true;
     * enemyStats has the same shape and takes the other side's gains.
     *
     * Only row 4 is read here: runFrame scales heroHpBarLength by [4][0]/[4][2], so [4][2] must be
     * non-zero or the integer division throws ArithmeticException.
     *
     * Five rows of three values: startBattle adds to row 3, and bossMode keys 55 and 51 overwrite
     * row 4.
     */
    public static short[][] heroStats = { { 0, 99, 99 }, { 0, 99, 99 }, { 0, 99, 99 }, { 0, 99, 99 }, { 99, 7, 100 } };
    /**
     * Same layout for the other side. changeEnemyStat writes here, and row 4 starts at 100 of a
     * maximum of 100.
     *
     * Column 0 is the current value and column 2 the maximum; drawEnemyMana reads rows 0 to 3.
     *
     * tryEnemySpell debits column 0 of rows 0 to 3 with a skill's costs, and needs row 4 column 0 to
     * be positive before trying a skill.
     *
     * Row 4 scales rightGauge the same way as the left table; with the initial 100/100 the fill
     * equals rightGauge.
     */
    public static short[][] enemyStats = { { 99, 99, 99 }, { 99, 99, 99 }, { 99, 99, 99 }, { 99, 99, 99 }, { 100, 1, 100 } };
    /**
     * Has 17 lists, the same count as the rows of classStats. The last list is empty, and the
     * others hold one to four ids.
     */
    public static short[][] skillTree = { { 42, 40, 41, 48 }, { 44, 40, 41, 49 }, { 31, 32 }, { 33 }, { 35, 50, 51 }, { 34 }, { 24, 38 }, { 26, 25, 52 }, { 36, 39, 27 }, { 30, 28, 34 }, { 43, 40, 41, 46 }, { 54, 29, 53 }, { 45, 40, 41, 47 }, { 55, 56 }, { 37 }, { 26 }, {} };
    /**
     * Each row holds exactly nine shorts. Negative values appear only in positions 3, 7 and 8, and
     * position 6 is 0 in the earlier rows and 1 in the later ones. Code that reads a row assumes
     * all nine slots are present.
     *
     * Rows of nine numbers passed to stepSpellAnimation for the skill in level. The second and sixth values are
     * reduced by 1 before the call.
     */
    public short[][] charMap = new short[][]{{11, 1, 0, 0, 11, 0, 0, 0, 0}, {11, 2, 0, 0, 11, 0, 0, 0, 0},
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
    /**
     * Current cursor position in half-cell units; animateCursor moves it one unit per step toward
     * charCount and charLine.
     */
    public int cursorHalfX = 0;
    public int cursorHalfY = 0;
    public boolean blink = false;
    /**
     * Target half-cell coordinates set by setCellPosition; both become -1 once the cursor arrives.
     */
    public int charCount = -1;
    public int charLine = -1;
    public short charStatus = 88;
    public short charSkill = 180;
    public short charFace = -1;
    public short charClass = -1;
    public int battleX = 3;
    public int applyBonusStats = 4;
    public int unitRow = 2;
    public int cycleStep = 3;
    /**
     * -1 means no shake. Values 0 to 5 shift the board 2 pixels up or down, alternating by frame.
     *
     * -1 means no attack animation; any other value is counted up by runFrame until it reaches 4.
     */
    public int attackFrame = -1;
    /**
     * -1 means no match animation is running. Otherwise runFrame increments it each frame until it
     * equals mapWidth, and drawCells and drawBlocks use it as the column of the 32-pixel frame
     * strip passed with index 6.
     */
    public int matchAnimFrame = -1;
    /**
     * Frame count that ends the match animation; drawCells and drawBlocks set it to 11 whenever
     * they draw the highlighted marked tile.
     */
    public int matchAnimEndFrame = 6;
    public int lastEvent = 2;
    public int eventStep = -1;
    /**
     * -1 disables highlighting. Values 0–3 highlight tiles of that kind and pass index 4 to
     * drawImageClipped; values 4–7 highlight kind highlightKind-4 and pass index 5.
     */
    public static int highlightKind = -1;
    public boolean attackFlag = false;
    /**
     * 0 means idle. advanceState counts non-zero values upward, swapping on each step and
     * resolving the turn when the value reaches 7.
     */
    public int rotateStep = 0;
    public boolean didPressFire = false;
    public int innCost = 0;
    /**
     * Shaped [4][6][2] to match playerCells, so each board cell has an x,y pair; enemyCellPos
     * below is [3][5][2] to match enemyCells.
     */
    public short[][][] animFrames = new short[4][6][2];
    /**
     * Offset pairs parallel to blocks (effectFrames) and cells (animFrames), indexed [col][row][0
     * or 1], written by the animated rotation paths and zeroed by clearRotationOffsets.
     */
    public short[][][] effectFrames = new short[3][5][2];
    /**
     * Largest count of distinct matched tiles seen by findMatches; bestMoveX, bestMoveY and
     * bestMoveMode hold the candidate that produced it.
     */
    public int maxClearCount = 0;
    /**
     * Chosen move as row, column and swap mode 0 to 3, filled by selectMatch, pickRandomCell or
     * pickFrontierCell.
     */
    public int bestMoveX = 0;
    public int bestMoveY = 0;
    public int bestMoveMode = 0;
    public int actionType = 0;
    public int frameIndex = 4;
    public int candidateMode = 0;
    public int chosenMode = 0;
    public int direction = -1;
    public int animIndex = -1;
    public int candidateX = -1;
    public int candidateY = -1;
    /**
     * Seven rows, the same count as slotValues and slidePositions, so a single index from 0 to 6
     * addresses all three.
     *
     * Each row holds [match count, row, column, mode]; row 5 is checked first and is paired with the
     * skull hint.
     *
     * One row per kind: [best count, candidateX, candidateY, candidateMode].
     */
    public int[][] bestStats = new int[7][4];
    /**
     * Per-kind tally for one findMatches pass, with kind 6 folded into index 5; it is zeroed at
     * the start and again while it is copied into bestStats.
     */
    public int[] blockHeights = new int[7];
    /**
     * Per-tile flags that run alongside cells (A) and blocks (B); -1 means the tile has not been
     * counted in this pass, and 1 means it has.
     */
    public short[][] blockDataA = new short[4][6];
    public short[][] blockDataB = new short[3][5];
    public boolean blocksFalling = false;
    public int blockIndex = 3;
    public int blockCount = 0;
    public int lastTick = 1;
    public int dialogWidth = 38;
    public int cellHeight = 32;
    /**
     * Java runs field initializers in declaration order, so cellSize (38) is already set here and
     * both board offsets start at 22 + 38 = 60. Moving cellSize below these lines would make both
     * offsets 22.
     */
    public short cellWidth = (short) (22 + dialogWidth);
    public short blockColumnSpacing = (short) (22 + dialogWidth);
    public int entityTimer = 18;
    public boolean cellsFalling = false;
    public boolean busy = true;
    public int entityIndex = 20;
    public short entityType = -230;
    public int entityCount = 50;
    /**
     * Uses offscreenX, which is declared above, so every x starts at -230. Of the seven pairs,
     * only the last has 1 as its second value.
     *
     * Each row is [entityType, flag]; resetGrids sets the flag only on the last row.
     *
     * Indexed by 2*column for cells and 2*column+1 for blocks, so the two grids interleave. [k][0]
     * is a vertical offset added to every tile in that column; [k][1]==1 lets runFrame move the
     * row during the slide-in wave.
     */
    public short[][] columnHeights = new short[][]{{entityType, 0}, {entityType, 0}, {entityType, 0}, {entityType, 0},
            {entityType, 0}, {entityType, 0}, {entityType, 1}};
    /**
     * Per-row flags: markCellsOf sets cellBaseY[i][0] and blockBaseY[i][0] to 1 for every row
     * holding a matched entry.
     *
     * Per-entry vertical offsets for cells, filled by updateWeights and zeroed by clearWeights;
     * blockBaseY does the same for blocks.
     *
     * cellBaseY[cx][0] or blockBaseY[cx][0] is set to 1 when markCell marks a piece at first index
     * cx.
     *
     * Resting [2] offset for each cell during the cell fall; runFrame drives cells[r][c][2] toward
     * it.
     */
    public short[][] cellBaseY = new short[4][6];
    public short[][] blockBaseY = new short[3][5];
    public short[][] entityDataD = new short[4][6];
    public short[][] bottomSaved = new short[3][5];
    /**
     * A 4x6 grid of three-short entries, indexed [row][col] like playerCells. Rows 0 and 1 start
     * with type 1, row 2 with type 3, and row 3 has one 3 followed by five 2s.
     *
     * Indexed [row][column][field]; field 0 holds the value that is compared and replaced, and field
     * 1 is set to -1 when marked.
     *
     * fillCells writes element [0] of each entry in cells and blocks.
     *
     * Board grids indexed [col][row][slot]; only slot 0, the kind, is moved by swaps, sorts and
     * snapshots, so flags stay with their position.
     *
     * For each position, [0] holds the piece type and [1] holds -1 once markCell has marked it.
     *
     * Per tile: [0] is the kind 0–6 (a ones digit above 6 is never drawn), with 10 added once the
     * tile is marked; [1] is the group, where -1 is collected after the attack animation; [2] is
     * the current vertical offset.
     */
    public short[][][] cells = new short[][][]{{{1, 0, 0}, {1, 0, 0}, {1, 0, 0}, {1, 0, 0}, {1, 0, 0}, {1, 0, 0}},
            {{1, 0, 0}, {1, 0, 0}, {1, 0, 0}, {1, 0, 0}, {1, 0, 0}, {1, 0, 0}},
            {{3, 0, 0}, {3, 0, 0}, {3, 0, 0}, {3, 0, 0}, {3, 0, 0}, {3, 0, 0}},
            {{3, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}}};
    /**
     * A 3x5 grid in the same layout; the whole last row, plus one cell in each of the first two
     * rows, starts with type 0.
     *
     * Indexed as [row][column][slot]; the cells grid must have at least one more row than blocks,
     * because markLines reads cells[j1 + 1] for the last blocks row.
     */
    public short[][][] blocks = new short[][][]{{{2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {0, 0, 0}},
            {{2, 0, 0}, {2, 0, 0}, {0, 0, 0}, {2, 0, 0}, {2, 0, 0}},
            {{0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}}};
    public int infoScrollY = 0;
    /**
     * Nine pairs where each first value is at most its second. The first four pairs lie between 33
     * and 128, and the rest lie above 12000.
     *
     * Inclusive [low, high] char-value pairs that stripLineStartPunctuation treats as punctuation.
     */
    public static final int[][] punctuationRanges = { { 33, 47 }, { 58, 64 }, { 91, 96 }, { 123, 128 }, { 65281, 65295 }, { 65306, 65312 }, { 65339, 65344 }, { 65371, 65376 }, { 12289, 12290 } };
    /**
     * Shared texts by id. Magic descriptions sit at the magic id and magic names at the magic id
     * plus spellNameOffset.
     *
     * Text table: fillItemInfo reads index x1 + 50 and drawMagicTable reads index id +
     * spellNameOffset.
     *
     * Indexed by skill id for button text and by id plus spellNameOffset for "use" labels; entries
     * must be filled before those lookups or toString fails.
     */
    static StringBuffer[] textBuffers = new StringBuffer[200];
    /**
     * These three heights are blank finals, assigned only in constructors and fixed for the life
     * of each canvas.
     *
     * These are MIDP Graphics anchor bit sums: 17 = TOP(16)|HCENTER(1), 3 = HCENTER(1)|VCENTER(2),
     * and 20 = TOP(16)|LEFT(4).
     */
    public final int screenHeight = 17;
    public final int screenHeight2 = 3;
    public final int canvasHeight = 20;
    /**
     * Key code for the current frame, with 0 meaning no key; handlers zero it once a key is used.
     *
     * Key code being held, 0 for none. Paint replays it through keyPressed to give key repeat.
     */
    static int frameKey = 0;
    public static Image bgImage;
    public static Graphics bufferGraphics;
    /**
     * Filled lazily through RenderUtil.loadImage the first time drawImageClipped needs a slot.
     */
    static Image[] imageCache = new Image[100];
    static final short keyRepeatFlag = 1;
    /**
     * The colour, difficulty, board-column, font-height and keyCodeK bytes are all per-instance
     * blank finals. They must be set once in each constructor and cannot change afterward.
     */
    private final byte colorRed = 3;
    private final byte colorGreen = 5;
    private final byte colorBlue = 6;
    private final byte colorAlpha = 7;
    private final byte colorGray = 8;
    private final byte difficulty = 9;
    private final byte boardCols = 20;
    private final byte colorYellow = 50;
    private final byte colorCyan = 10;
    static final byte slotKindA = 12;
    static final byte slotKindB = 13;
    static final byte slotKindC = 14;
    static final byte slotKindD = 15;
    private final byte fontHeight = 16;
    private final byte keyCodeK = 19;
    private final byte charWidth2 = 17;
    static final byte iconIdE = 18;
    /**
     * Screen code that selects the paint branch. It starts at 6, the step-by-step loader.
     *
     * run, keyReleased and playTrack all test this value to tell screens apart; 50 means hidden,
     * and hideNotify saves the previous value in pausedScreen.
     */
    static int fontHeight2 = 6;
    static int pauseReturnScreen = 0;
    /**
     * On pause, pausedState keeps the screen and savedClock keeps lastTick; leaving screen 50
     * restores both.
     */
    int pausedScreen = 0;
    /**
     * run loops while this is false; setting it ends the loop, closes audio and quits.
     */
    boolean quitRequested = false;
    /**
     * Loader step on screen 6. Step 4 loads resources as loadProgress advances, step 5 frees
     * loader images and opens screen 10, and other values draw nothing.
     */
    private int loadPhase = 4;
    int startSlot = 7;
    int endSlot = 7;
    int delayTicks = 0;
    /**
     * Frame counter that blinking text and dot animations read through modulo.
     *
     * Read here only for the kind-6 flicker: animTick % 6 above 2 picks one horizontal adjust,
     * otherwise the other.
     *
     * Counts run iterations; hideNotify copies it into savedClock.
     */
    static long frameTick;
    long savedClock = 0L;
    /**
     * A single generator created at class load and shared by all code. Each caller draws the next
     * value from the same sequence.
     *
     * Static and shared, so every call to randomInt on any instance draws from this one sequence.
     *
     * Shared by fillCells and by the random stat picks in cases 39 and 65.
     */
    static Random random = new Random();
    /**
     * Height unit for text layout. The right soft key sits at 240 - 2 * 21 - 5 = 193, and the
     * soft-key row at 320 - 21 - 10 = 289.
     */
    static byte fontHeight3 = 21;
    static byte fontSize = 10;
    StringBuffer hintText;
    static int comboCount = 0;
    static byte scrollDelay = 10;
    /**
     * Scroll position passed to drawScrollingText. Screens set it to 0 on opening so their text
     * starts at the top.
     *
     * Scroll position passed to drawScrollingText; reset to 0 when a left button first becomes
     * usable.
     */
    static int textOffset = 0;
    /**
     * Step for cellHeight and text scrolling; cellHeight runs from 0 to -(lineCount - 1) * 23, so
     * with 4 lines it runs from 0 to -69 and then wraps.
     *
     * Line pitch for text. A five-line prompt window is 5 * 23 = 115 pixels tall.
     */
    static byte lineHeight = 23;
    /**
     * Adds a red line of reward and stat numbers at the top of the battle screen.
     */
    static boolean bossMode = false;
    static int dirty2 = 0;
    static int musicTimer = 0;
    static int musicVolumeStep = 0;
    static int musicPriority = 0;
    int hitCount = 0;
    int inputY = 0;
    /**
     * Frames of map shake left; each shaken frame counts it down by one.
     */
    static byte shakeFrames = 0;
    static byte inputMode = 0;
    /**
     * screenWidthPx and screenHeightPx are compile-time constants, 240 and 320. They stay separate
     * from the mutable screenWidth.
     */
    static final int screenWidthPx = 240;
    static final int screenHeightPx = 320;
    /**
     * Top line on screens 8 and 9; it stops at length - 7, so 10 lines scroll to 3.
     *
     * First line shown on the credits and controls lists. Seven lines are drawn, so it ranges from
     * 0 to the list length minus 7.
     */
    static byte listScrollTop = 0;
    /**
     * Points at the Graphics of the frame being painted, assigned at the start of every paint
     * call.
     *
     * Static and used by every draw method. If it is unset, the outer catch in clampAndDrawHeroMana swallows
     * the resulting failure.
     *
     * Every draw method uses this context, so it has to be assigned before any of them run.
     *
     * Static and shared by every draw call in this class, so it has to be set before runFrame or
     * the draw methods run.
     */
    static Graphics graphics;
    /**
     * Distance of the music prompt labels from the bottom and from the sides.
     */
    public byte keyRepeat2 = 5;
    public byte keyDelay = 5;
    /**
     * Thirteen display lines. Longer values are split across consecutive elements, so each element
     * can be drawn as its own line.
     *
     * Credit text lines; screen 9 draws seven at a time, so at least seven are needed.
     */
    String[] creditLines = new String[]{
            "对对碰RPG", "-魔域", "开发商：", "示例工作室", "网址：http://", "www.studio.example",
            "/u/0000","示例公司出品", "客服电话：", "000-0000000","客服邮箱：","support@mail.","studio.example"};
    /**
     * Control help lines; screen 8 draws seven at a time, so at least seven are needed.
     */
    String[] controlHints = new String[]{
            "左软键确定和打开菜单", "右软键取消和游戏暂停", "地图中：导航键和２，","４，６，８，键控制角","色上下左右移动．５键",
            "确定或者和其他人对话","在弹出菜单中的＂我方","属性＂选项中可以调整","自己的各项属性\u3000\u3000\u3000","战斗中：导航键和２，",
            "４，６，８，键控制光","标上下左右移动．５键","旋转宝石和释放魔法．","在弹出菜单中可查看我","方和敌方属性，按＃键","切换到释放魔法状态\u3000"};
    byte mode2 = 0;
    byte optionCount = 0;
    /**
     * While true, screen 10 waits for -6 to turn sound on or -7 to turn it off.
     */
    boolean running = true;

    /**
     * Volume is set to volumeLevel * frameLimit, with volumeLevel from 0 to 5; for example, level
     * 3 and frameLimit 20 give 60.
     */
    int frameLimit = 35;
    /**
     * Volume, 0 to 5. Pips from index 5 - volumeLevel upward use the alternate art. The left arrow
     * hides at 5 and the right arrow at 0.
     */
    byte volumeLevel = 1;
    /**
     * Null until assigned. The same holds for volumeControl below.
     *
     * Six slots that start as null; nothing in this constructor creates a Player.
     *
     * One MIDI player per track, loaded from the resource named after its index with a .dot
     * suffix.
     */
    Player[] players = new Player[6];
    /**
     * Selects which of the on and off labels is highlighted on screen 7, and where the arrow
     * points.
     */
    boolean soundEnabled = false;
    /**
     * Index of the track last started while visible, or -1 when none is playing; stopAudio uses it
     * to find the player to stop.
     */
    int currentTrack = -1;
    VolumeControl volumeControl;
    /**
     * startBattle sets this to true, and run clears it after starting track 4 or 5, so those
     * tracks start only once per battle.
     */
    boolean isAudioMuted = true;
    /**
     * Becomes true only when loadResources completes without an exception.
     *
     * Gates updateSprites, so sprite restarts happen only once this is set.
     */
    boolean resourcesLoaded = false;

    /**
     * The seven KEY_ codes are blank finals, set in the constructor and unchangeable after.
     * Because they are instance fields, each canvas carries its own copy.
     *
     * These names and values match the key-code constants FullCanvas defines (soft keys -6, -7, -5
     * and arrows -1 to -4). As instance fields they hide the inherited ones inside this class.
     */
    public final int KEY_SOFTKEY1 = -6;
    public final int KEY_SOFTKEY2 = -7;
    public final int KEY_SOFTKEY3 = -5;
    public final int KEY_UP_ARROW = -1;
    public final int KEY_DOWN_ARROW = -2;
    public final int KEY_LEFT_ARROW = -3;
    public final int KEY_RIGHT_ARROW = -4;
    /**
     * Public, static and not final, so any class can change this -1 at run time. Code that
     * compares against it sees the current value, not the starting one.
     *
     * Stored at settings byte 10; ensureRecords seeds that byte with -1 in a new store.
     */
    public static byte noneValue = -1;
    public int animFrame;
    /**
     * Progress read by the loader. At 9, 15, 30, 36, 45, 60 and 66 the loader runs one batch of
     * work.
     */
    public int loadProgress;
    public int viewWidth;
    public int pieceWidth;
    public int sceneId;

    /**
     * Each row read from the data file is one sprite placement: slot 0 picks a row of dialogTextB,
     * and slots 1 and 2 are x and y offsets from the slide origin.
     */
    public byte[][] cellTable;
    /**
     * Each row is one source region of the sprite image: width, height, then the x and y of its
     * top-left corner in the image.
     */
    public byte[][] dialogTextB;

    public boolean isDialogOpen;

    /*
     * Holds the state of a full-screen game canvas and starts it running. The constructor makes this
     * canvas the visible display, starts a thread that executes this object's run method, and then
     * allocates a shared image table and an off-screen image with its Graphics. Most fields are
     * mutable counters, flags, cursors and fixed lookup tables. Parallel arrays share shapes: a 4x6
     * player board and a 3x5 enemy board each have matching position, value, timer, state and type
     * arrays. One static Random serves randomInt for every instance.
     */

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
        RenderUtil.imageSlotCount = 100;
        RenderUtil.images = new Image[RenderUtil.imageSlotCount];
        // The off-screen image takes its size from MapScene.instance, and its Graphics is
        // fetched right after creation, so the two always refer to the same image.
        MapScene.instance.buffer = Image.createImage(MapScene.instance.bufferWidth, MapScene.instance.bufferHeight);
        MapScene.instance.gfx = MapScene.instance.buffer.getGraphics();
    }

    // clearing the sign bit keeps the result non-negative
    int randomInt(int bound) {
        // The shift pair equals x & 0x7FFFFFFF. For example, nextInt() = -5 (0xFFFFFFFB) becomes
        // 2147483643, and with bound 10 the result is 3. A bound of 0 throws ArithmeticException.
        // A negative bound still gives a result from 0 to |bound|-1, because Java's % takes the
        // sign of the dividend.
        return (random.nextInt() << 1 >>> 1) % bound;
    }

    /*
     * Keeps the game's shared state in static fields and copies it between memory and a MIDP record
     * store; it also loads start-up resources and draws outlined text. ensureRecords must run first so
     * that records 1 to 4 exist, because saveRecord uses setRecord and loadRecord opens the store
     * without creating it. Save slots 0 to 2 each map to a 427-byte record with a fixed byte layout,
     * and settingsSlot maps to a 20-byte record of global settings. Every slot save or load also
     * rewrites or rereads that settings record. Values wider than a byte are split into base-100
     * digits, one per byte; single-byte fields keep only -128 to 127.
     */

    /**
     * Loads text tables, images 1 to 8 and one sprite per id in itemIds, then builds one animator
     * per id plus the fixed enemyList entries. itemIds must be set before the call. Each id is
     * used directly as an index into sprites, so every id must be below 100.
     */
    private void loadResources() {
        try {
            RenderUtil.loadTexts("/duiHua.txt", SceneController.textLines, 499);
            RenderUtil.loadTexts("/item.txt", textBuffers, textBuffers.length);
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
            // sprites[8] is null, the catch below runs, and resourcesLoaded stays false.
            sprites[7].tickInterval = 999999999;
            sprites[8].tickInterval = 999999999;
            this.resourcesLoaded = true;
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
            }
            recordStore.closeRecordStore();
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
        if (recordIndex == actionDelay) {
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
                metadata[11] = uploadScore;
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
                dataArray[424] = (byte) MapScene.mapObjects[1][1][0];
                dataArray[425] = (byte) MapScene.mapObjects[1][2][0];
                dataArray[426] = (byte) MapScene.mapObjects[1][3][0];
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
                dataArray[17] = (byte) SceneController.sceneLevel;
                dataArray[18] = (byte) SceneController.screenPhase;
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
                dataArray[78] = (byte) currentScene;
                dataArray[79] = (byte) exitCode;
                dataArray[80] = (byte) questMarker;
                pos = 81;
                // Writes two bytes per template entry starting at 81. The fixed field at 117
                // limits the loop to 36 bytes, so more entries would overwrite areaIndex and
                // lineOffset.
                for (int i = 0; i < unitTemplates.length; ++i) {
                    for (int j = 0; j < unitTemplates[i].length; ++j) {
                        dataArray[pos++] = (byte) unitTemplates[i][j][2];
                        dataArray[pos++] = (byte) unitTemplates[i][j][3];
                    }
                }
                dataArray[117] = (byte) areaIndex;
                dataArray[118] = (byte) lineOffset;
                for (int i = 119; i < 119 + nameLetters.length; ++i)
                    dataArray[i] = (byte) nameLetters[i - 119];
                dataArray[125] = (byte) heroClass;
                // Only the digit pair 126-127 is read back into skillPoints.
                dataArray[126] = (byte) (skillPoints / 100);
                dataArray[127] = (byte) (skillPoints % 100);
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
                // keyMap 250-265, bagArray 266-315, knownSpells 316-365, equippedSpells 366-371.
                for (int i = 146; i < 146 + actionCounts.length; ++i)
                    dataArray[i] = (byte) actionCounts[i - 146];
                for (int i = 246; i < 246 + effects.length; ++i)
                    dataArray[i] = (byte) effects[i - 246];
                for (int i = 250; i < 250 + keyMap.length; ++i)
                    dataArray[i] = (byte) keyMap[i - 250];
                for (int i = 266; i < 266 + bagArray.length; ++i)
                    dataArray[i] = (byte) bagArray[i - 266];
                for (int i = 316; i < 316 + knownSpells.length; ++i)
                    dataArray[i] = (byte) knownSpells[i - 316];
                for (int i = 366; i < 366 + equippedSpells.length; ++i)
                    dataArray[i] = (byte) equippedSpells[i - 366];
                dataArray[372] = (byte) heroStats[0][0];
                dataArray[373] = (byte) heroStats[1][0];
                dataArray[374] = (byte) heroStats[2][0];
                dataArray[375] = (byte) heroStats[3][0];
                dataArray[376] = (byte) heroStats[0][2];
                dataArray[377] = (byte) heroStats[1][2];
                dataArray[378] = (byte) heroStats[2][2];
                dataArray[379] = (byte) heroStats[3][2];
                dataArray[380] = (byte) (heroStats[4][0] / 100);
                dataArray[381] = (byte) (heroStats[4][0] % 100);
                dataArray[382] = (byte) (heroStats[4][2] / 100);
                dataArray[383] = (byte) (heroStats[4][2] % 100);
                dataArray[384] = (byte) sprites[playerSpriteId].sequenceId;
                // Column 2 of each expTable row goes from 385 onward and must end before 409,
                // which limits expTable to 24 rows.
                for (int i = 385; i < 385 + expTable.length; ++i)
                    dataArray[i] = (byte) expTable[i - 385][2];
                // Marks the slot as saved; loadRecord returns this byte.
                dataArray[409] = 1;
                dataArray[410] = (byte) stateFlag;
                dataArray[411] = (byte) battleCount;
                dataArray[412] = (byte) experience;
                dataArray[413] = (byte) eventFlag;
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
            saveRecord(actionDelay);
        }

    }

    /**
     * Mirrors saveRecord's layout. It returns -1 for the settings slot; for a game slot it returns
     * byte 409, which is 1 after a save and 0 for a never-saved slot. Loading a game slot also
     * reloads the settings at the end.
     */
    int loadRecord(final int n) {
        if (n == actionDelay) {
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
            uploadScore = data1[11];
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
            MapScene.mapObjects[1][1][0] = recordData[424];
        }
        if (recordData[425] != 0) {
            MapScene.mapObjects[1][2][0] = recordData[425];
        }
        if (recordData[426] != 0) {
            MapScene.mapObjects[1][3][0] = recordData[426];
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
        SceneController.sceneLevel = recordData[17];
        SceneController.screenPhase = recordData[18];
        for (int i = 19; i < 19 + MapScene.instance.flags.length; ++i) {
            MapScene.instance.flags[i - 19] = recordData[i];
        }
        MapScene.instance.selection = recordData[69];
        // Reassembles the two digits; bytes 3 and 45 give 345.
        spawnX = recordData[70] * 100 + recordData[71];
        spawnY = recordData[72] * 100 + recordData[73];
        spawnDir = (short) recordData[384];
        MapScene.instance.highlightCase[0] = recordData[74];
        MapScene.instance.highlightCase[1] = recordData[75];
        MapScene.instance.highlightIndex[0] = recordData[76];
        MapScene.instance.highlightIndex[1] = recordData[77];
        currentScene = recordData[78];
        exitCode = recordData[79];
        questMarker = recordData[80];
        int n3 = 81;
        for (int i = 0; i < unitTemplates.length; ++i) {
            for (int j = 0; j < unitTemplates[i].length; ++j) {
                unitTemplates[i][j][2] = recordData[n3++];
                unitTemplates[i][j][3] = recordData[n3++];
            }
        }
        areaIndex = recordData[117];
        lineOffset = recordData[118];
        for (int i = 119; i < 119 + nameLetters.length; ++i) {
            nameLetters[i - 119] = recordData[i];
        }
        heroClass = recordData[125];
        // Only bytes 126-127 are used here; bytes 130 to 133 are not read by this method.
        skillPoints = recordData[126] * 100 + recordData[127];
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
        for (int i = 316; i < 316 + knownSpells.length; ++i) {
            knownSpells[i - 316] = (short) recordData[i];
        }
        for (int i = 366; i < 366 + equippedSpells.length; ++i) {
            equippedSpells[i - 366] = (short) recordData[i];
        }
        heroStats[0][0] = (short) recordData[372];
        heroStats[1][0] = (short) recordData[373];
        heroStats[2][0] = (short) recordData[374];
        heroStats[3][0] = (short) recordData[375];
        heroStats[0][2] = (short) recordData[376];
        heroStats[1][2] = (short) recordData[377];
        heroStats[2][2] = (short) recordData[378];
        heroStats[3][2] = (short) recordData[379];
        // Row 4 values are rebuilt from digit pairs, for example 1 and 0 give 100, then cast to
        // short.
        heroStats[4][0] = (short) (recordData[380] * 100 + recordData[381]);
        heroStats[4][2] = (short) (recordData[382] * 100 + recordData[383]);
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
        eventFlag = recordData[413];
        hudVisible = recordData[414] == 0;
        recordData = null;
        // Settings are reloaded after the slot, so the global kingdomScores[0] and the other
        // settings reflect the settings record.
        loadRecord(actionDelay);
        return slotState;
    }

    /*
     * A Nokia FullCanvas that keeps most game state in static fields, which SceneController, MapScene,
     * Config and RenderUtil state are kept in step with. reset() puts all of that state back to a new
     * game and seeds the starting inventory. processAction() uses one entry of the active item list
     * and then rebuilds that list from actionCounts. startPhase() sets the fontHeight2 and areaIndex
     * values that decide whether item 44 can be used. The isState predicates turn the last key code in
     * frameKey into directions and soft keys.
     */

	// Removes punctuation at every d-th position, starting over after each removal.
	static void stripLineStartPunctuation(StringBuffer s, int d) {
		// Position 0 is never tested, because index is increased before the first check. For
		// example, with "ab,cd" and d=2, the ',' at index 2 is deleted and the scan restarts;
		// index 2 is then 'c' and index 4 reaches the length of 4, so the result is "abcd".
		int index = 0;
		while (true) {
			index += d;
			if (index >= s.length()) {
				break;
			}
			// The array is rebuilt on every pass because each deletion shifts the later characters
			// left.
			char[] c = s.toString().toCharArray();
			for (int i = 0; i < punctuationRanges.length; i++) {
				if (c[index] >= punctuationRanges[i][0] && c[index] <= punctuationRanges[i][1]) {
					s.deleteCharAt(index);
					index = 0;
					break;
				}
			}
		}
	}

    /**
     * The order does not matter except in the inventory block, where every array is first filled
     * with -1 or 0 and only then are the starting entries written.
     */
    public void reset() {
        SceneController.pendingIndex = -1;
        for (int i = 0; i < SceneController.flags.length; i++) {
            SceneController.flags[i] = 0;
        }
        SceneController.stage = 0;
        SceneController.substep = 0;
        SceneController.fadeTimer = -1;
        SceneController.screenFrame = 0;
        SceneController.eventId = 0;
        SceneController.scrollOffset = 0;
        SceneController.sceneLevel = 0;
        SceneController.mapImageId = 0;
        SceneController.dialogX = 0;
        SceneController.sceneActive = false;
        SceneController.autoWalkActive = false;
        SceneController.screenPhase = 0;

        MapScene.frameCount = 0;
        for (int i = 0; i < MapScene.instance.flags.length; i++) {
            MapScene.instance.flags[i] = 0;
        }
        MapScene.instance.pathIndex = 0;
        MapScene.instance.markerVisible = false;
        MapScene.animating = false;
        MapScene.instance.exitSpot = -1;
        MapScene.instance.selection = -1;
        MapScene.instance.travelPending = false;
        MapScene.instance.destinationArea = 4;
        MapScene.instance.hitIndex = -1;
        MapScene.instance.highlightCase[0] = -1;
        MapScene.instance.highlightCase[1] = -1;
        MapScene.instance.highlightIndex[0] = -1;
        MapScene.instance.highlightIndex[1] = -1;
        MapScene.mapObjects[1][1][0] = 20;
        MapScene.mapObjects[1][2][0] = 20;
        MapScene.mapObjects[1][3][0] = 20;

		Config.angelCount = 0;
        attackPower = 0;
        battleTurn = 0;
        sellMode = true;
        markedEntry = (short)-1;

        bossDefeated2 = false;
        gameOver = false;
        currentScene = 0;
        exitCode = -1;
        combo = 0;
        questMarker = 0;
        encounterActive = false;
        chestBattle = false;
        areaIndex = 0;

        dirty = false;
        stateFlag = 0;
        battleCount = 0;
        experience = 0;
        eventFlag = 0;
        encounterTimer = 0;
        fightChosen = true;
        encounterResult = -1;
        fleeFailed = false;
        // skillPoints starts at 999 when the class loads, but a reset game starts with 0.
        skillPoints = 0;
        textOffset = 0;
        SceneController.scrollOffset = 0;
        kingdomScores[1] = 0;
        kingdomScores[2] = 0;

        heroStats[0][0] = 0;
        heroStats[1][0] = 0;
        heroStats[2][0] = 0;
        heroStats[3][0] = 0;

        heroStats[0][1] = 0;
        heroStats[1][1] = 0;
        heroStats[2][1] = 0;
        heroStats[3][1] = 0;

        aiCount = 1;
        comboCount2 = 1;

        // Clears element 2 of every slot before element 3 is shuffled below.
        for (int i = 0; i < unitTemplates.length; i++) {
            for (int j = 0; j < unitTemplates[i].length; j++) {
				unitTemplates[i][j][2] = 0;
			}
        }

		for (int i = 0; i < 100; i++) {
			// Rows start at 1, so row 0 is never shuffled; unitTemplates needs at least two rows or
			// the modulo divides by zero.
			int x = Math.abs(random.nextInt()) % (unitTemplates.length - 1) + 1;
			int y = Math.abs(random.nextInt()) % unitTemplates[x].length;

			int x2 = Math.abs(random.nextInt()) % (unitTemplates.length - 1) + 1;
			int y2 = Math.abs(random.nextInt()) % unitTemplates[x2].length;

			// Each of the 100 passes swaps element 3 between two randomly chosen slots, which may
			// be the same slot.
			int temp = unitTemplates[x][y][3];
			unitTemplates[x][y][3] = unitTemplates[x2][y2][3];
			unitTemplates[x2][y2][3] = temp;
		}

        for (int i = 0; i < expTable.length; i++) {
            // Only rows 0, 8 and 16 get the value 1 in column 2.
            if (i == 0 || i == 8 || i == 16) {
                expTable[i][2] = 1;
            } else {
                expTable[i][2] = 0;
            }
        }

        for (int i = 0; i < actionCounts.length; i++) {
            actionCounts[i] = 0;
        }
        for (int i = 0; i < keyMap.length; i++) {
            keyMap[i] = -1;
        }
        for (int i = 0; i < bagArray.length; i++) {
            bagArray[i] = -1;
        }
		for (int i = 0; i < effects.length; i++) {
            effects[i] = -1;
        }
        for (int i = 0; i < knownSpells.length; i++) {
            knownSpells[i] = -1;
        }
        for (int i = 0; i < equippedSpells.length; i++) {
            equippedSpells[i] = -1;
        }

        actionCounts[27] = 1;
        effects[3] = 27;

        short[] stageLevels = {16, 0, 8};
		// heroClass selects the first knownSpells and equippedSpells entry, so with the default of 1 both
		// get 0.
		knownSpells[0] = stageLevels[heroClass];
        equippedSpells[0] = stageLevels[heroClass];

        // In bossMode, 50000 goes into scores[0] and five of each action 38 to 45 are added, so
        // those ids show up in the next rebuilt activeActions.
        if (bossMode) {
            kingdomScores[0] = 50000;

			actionCounts[38] = 5;
			actionCounts[39] = 5;
			actionCounts[40] = 5;
			actionCounts[41] = 5;
			actionCounts[42] = 5;
			actionCounts[43] = 5;
			actionCounts[44] = 5;
			actionCounts[45] = 5;
        }
    }

	public static void copyDefaultSpeeds() {
		// Copies only knownSpells[0..5], because equippedSpells has six entries.
		for (int i = 0; i < equippedSpells.length; i++) {
            equippedSpells[i] = knownSpells[i];
        }
	}

    public boolean isWaitingState() {
        // 50 is the MIDP code for the 2 key and -1 is FullCanvas's up arrow; the next three
        // predicates pair 8/down, 4/left and 6/right in the same way.
        return frameKey == 50 || frameKey == -1;
    }

    public boolean isStateB() {
        return frameKey == 56 || frameKey == -2;
    }

    public boolean isStateC() {
        return frameKey == 52 || frameKey == -3;
    }

    public boolean isStateD() {
        return frameKey == 54 || frameKey == -4;
    }

    public boolean isStateE() {
        // Accepts 5, soft key 1 (-6) or the select key (-5), so it overlaps isStateF.
        return frameKey == 53 || frameKey == -6 || frameKey == -5;
    }

    public boolean isStateF() {
        return frameKey == -6;
    }

    public boolean isStateG() {
        return frameKey == -7;
    }

    /**
     * actionId indexes the activeActions list as last rebuilt, and it must be below activeCount.
     */
    public void processAction(int actionId) {
        currentAction = activeActions[actionId][0];
        switch (activeActions[actionId][0]) {
            case 38:
                // For example, with heroStats[4] = {99, 7, 100}, this gives min(129, 100) = 100.
                heroStats[4][0] = (short) Math.min(heroStats[4][0] + 30, heroStats[4][2]);
            break;
            case 39:
                heroStats[4][0] = (short) Math.min(heroStats[4][0] + 60, heroStats[4][2]);
            break;
            case 40:
                heroStats[4][0] = heroStats[4][2];
            break;
            case 41:
                // With baseY at 80 this gives 50, and action 42 gives 110. The byte cast would
                // wrap any result outside -128..127.
                lineOffset = (byte)(baseY - 30);
            break;
            case 42:
                lineOffset = (byte)(baseY + 30);
            break;
            case 44:
                // While the phase is blocked, the count is raised here so that the decrement below
                // leaves it unchanged and the item is not used up.
                if (fontHeight2 == 1 || areaIndex == 0) {
                    actionCounts[44]++;
                } else {
					// Clears the board and battle input state; setting areaIndex back to 0
					// blocks action 44 until startPhase sets it again.
					RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                    isInShop = true;
                    areaIndex = 0;

                    isFighting = false;
                    cardChosen = false;
    				textOffset = 0;
					comboCount = 0;

					openTab = (short)-1;
					menuRow = 0; attackState = 0; hitState = 0; menuRowOffset = 0;
                }
            break;
            case 45:
                // The comboCount2 < 20 check keeps the levelTable row in range; past that the item
                // is refunded the same way as action 44.
                if (comboCount2 < 20) {
                    kingdomScores[1] = SceneController.levelTable[comboCount2][1];
                    skillPoints += 4;
                } else {
                    actionCounts[45]++;
                }
            break;
            case 46:
                for (int i = 0; i < heroSkills.length; i++) {
                    // Sets skillPoints to the same value on every pass; with comboCount2 at 1 it is 0.
                    skillPoints = (comboCount2 - 1) * 4;
                    baseStats[i] = classBaseStats[heroClass][i];
                    altBaseStats[i] = classBaseStats[heroClass][i];
                }
            break;
        }
        // Action 43 is never used up.
        if (activeActions[actionId][0] != 43) {
            actionCounts[activeActions[actionId][0]]--;
        }
        // Using the last copy of an item clears the attack, hit and text counters.
        if (actionCounts[activeActions[actionId][0]] == 0) {
            attackState = 0;
            hitState = 0;
            textOffset = 0;
            comboCount = 0;
        }
        int actionId2 = 0;
        activeCount = 0;
        // Two passes over the counts are needed: the first sizes the array and the second fills
        // it. For example, counts {38:4, 39:5} give {{38,4},{39,5}}.
        for (int i = 38; i < actionCounts.length; i++) {
            if (actionCounts[i] != 0) {
                activeCount++;
            }
        }
        activeActions = new short[activeCount][2];
        for (int i = 38; i < actionCounts.length; i++) {
            if (actionCounts[i] == 0) continue;
            activeActions[actionId2][0] = (short)i;
            activeActions[actionId2][1] = actionCounts[i];
            actionId2++;
        }
    }

    public void startPhase(int sceneId) {
        // Every scene id sets needsInit, and ids outside 0..3 change nothing else.
        MapScene.instance.needsInit = true;
        switch (sceneId) {
            case 0:
                fontHeight2 = 14;
            break;
            case 1:
                areaIndex = 6;
                SceneController.sceneActive = true;
                // The eventId is 49 for scene 1 and 48 for scene 2, and a non-zero areaIndex
                // makes action 44 usable as long as fontHeight2 is not 1.
                SceneController.eventId = areaIndex + 43;
            break;
            case 2:
                areaIndex = 5;
                SceneController.sceneActive = true;
                SceneController.eventId = areaIndex + 43;
            break;
            case 3:
                fontHeight2 = 14;
                break;
            }
        }

    /*
     * Handles one frame of key input for a full-screen game canvas. updateState reads the key stored
     * in the shared static frameKey, branches on the screen number held in fontHeight2, and then moves
     * cursors, changes settings, opens Dialog prompts or switches to another screen. Almost all of its
     * state is static and shared with SceneController, MapScene, RenderUtil, Config and Dialog, so
     * screens pass values to each other through these fields instead of through parameters. Prompts
     * run in a fixed order: a screen arms awaitingResult, isStateF() opens a Dialog under screen 108,
     * canUpdate turning true releases its result, and key -6 returns to prevState with hasSavedGame
     * telling whether it succeeded. Many branches zero frameKey so that one press is handled only
     * once.
     */

    /*
     * A full-screen canvas that is also Runnable. Only the per-frame input step is here; the fields
     * hold menu cursors, shop and reward counters, and the flags that updateState shares with the
     * scene classes.
     */

	/**
	 * Reads frameKey and calls isState*() to run the handler for fontHeight2. The prompt chains
	 * run first, then the dispatch on the current screen, and a last step zeroes frameKey unless
	 * the screen keeps keys across frames.
	 */
	private final void updateState(int frame) {
		// Prompt chains are skipped on pause screen 50 and dialog screen 108, so a second dialog
		// cannot open over the first.
		if (fontHeight2 != 50 && fontHeight2 != 108) {
			if (downloadPrompt) {
				if (isStateF()) {
					// Failures of the platform request are swallowed, so the prompt stays in place
					// and the key is still used.
					try {
						((MIDlet) GMIDlet.instance)
								.platformRequest("http://store.example/g/s?aid=download&resId=APP0001&brand=Nokia&series=N73");
					} catch (Exception ignored) {}
				} else if (isStateG()) {
					downloadPrompt = false;
				}
				// Zeroing frameKey stops the same press from also reaching the screen handlers
				// below.
				frameKey = 0;
			}
			if (isPaused) {
				if (isStateF()) {
					// The quit calls sit in finally, so the MIDlet quits once whether or not the
					// request throws.
					try {
						((MIDlet) GMIDlet.instance)
								.platformRequest("http://store.example/g/s?aid=download&resId=APP0002&brand=Nokia&series=N73");
					} catch (Exception ignored) {} finally {
						stopAudio(true);
						GMIDlet.quit();
					}
				} else if (isStateG()) {
					this.quitRequested = true;
				}
				frameKey = 0;
			}
			// Each prompt chain has two phases: with awaitingResult true, isStateF() opens the
			// dialog; after a successful return, isStateG() with hasSavedGame grants the reward.
			if (this.activatePrompt) {
				if (awaitingResult) {
					if (isStateF()) {
						// At two activations no dialog opens, and the flag stays set until
						// isStateG() clears it.
						if (activateCount != 2) {
							this.activeMenu = new Dialog();
							this.frameCounter = 3;
							canUpdate = false;
							// The screen number is narrowed to a byte, so this relies on every
							// screen number fitting in a byte.
							gameState = (byte) fontHeight2;
							fontHeight2 = 108;
							dialogKind = 2;
							this.activeMenu.prepare();
							this.activeMenu.open();
							awaitingResult = false;
						}
					} else if (isStateG()) {
						this.activatePrompt = false;
						goldGain = 0;
					}
				} else if (isStateG() && hasSavedGame) {
					this.activatePrompt = true;
					activateCount++;
					if (activateCount == 2) {
						cursorCol2++;
						this.activatePrompt = false;
					}
					hasSavedGame = false;
					awaitingResult = true;
					saveRecord(actionDelay);
				}
				frameKey = 0;
			} else if (this.betFlagTwo) {
				if (awaitingResult) {
					if (isStateF()) {
						this.activeMenu = new Dialog();
						this.frameCounter = 3;
						canUpdate = false;
						gameState = (byte) fontHeight2;
						fontHeight2 = 108;
						dialogKind = 0;
						this.activeMenu.prepare();
						this.activeMenu.open();
						awaitingResult = false;
					} else if (isStateG()) {
						this.betFlagTwo = false;
					}
				} else if (isStateG() && hasSavedGame) {
					// For example, with armorId 0 this adds 2000 and armorId becomes 1; the next
					// success adds 4000.
					if (debugMode % 2 == 0) {
						kingdomScores[0] += 2000;
					} else {
						kingdomScores[0] += 4000;
					}
					debugMode++;
					hasSavedGame = false;
					awaitingResult = true;
					saveRecord(actionDelay);
					this.betFlagTwo = false;
				}
				frameKey = 0;
			} else if (this.betFlagThree) {
				if (awaitingResult) {
					if (isStateF()) {
						this.activeMenu = new Dialog();
						this.frameCounter = 3;
						canUpdate = false;
						gameState = (byte) fontHeight2;
						fontHeight2 = 108;
						dialogKind = 0;
						this.activeMenu.prepare();
						this.activeMenu.open();
						awaitingResult = false;
					} else if (isStateG()) {
						this.betFlagThree = false;
					}
				} else if (isStateG() && hasSavedGame) {
					// This reward only sets isLoading, and no record is saved here.
					isLoading = true;
					hasSavedGame = false;
					awaitingResult = true;
					this.betFlagThree = false;
				}
				frameKey = 0;
			} else if (activatePrompt2) {
				if (awaitingResult) {
					if (isStateF()) {
						if (activateCount != 2) {
							this.activeMenu = new Dialog();
							this.frameCounter = 3;
							canUpdate = false;
							gameState = (byte) fontHeight2;
							fontHeight2 = 108;
							dialogKind = 4;
							this.activeMenu.prepare();
							this.activeMenu.open();
							awaitingResult = false;
						}
					} else if (isStateG()) {
						activatePrompt2 = false;
					}
				} else if (isStateG() && hasSavedGame) {
					activatePrompt2 = true;
					activateCount++;
					if (activateCount == 2) {
						cursorCol2++;
						this.activatePrompt = false;
						activatePrompt2 = false;
					}
					hasSavedGame = false;
					awaitingResult = true;
					saveRecord(actionDelay);
				}
				frameKey = 0;
			} else if (betFlagFive) {
				if (awaitingResult) {
					if (isStateF()) {
						if (currentTown == 0) {
							this.activeMenu = new Dialog();
							this.frameCounter = 3;
							canUpdate = false;
							gameState = (byte) fontHeight2;
							fontHeight2 = 108;
							dialogKind = 4;
							this.activeMenu.prepare();
							this.activeMenu.open();
							awaitingResult = false;
						}
					} else if (isStateG()) {
						betFlagFive = false;
					}
				} else if (isStateG() && hasSavedGame) {
					currentTown = 1;
					hasSavedGame = false;
					awaitingResult = true;
					saveRecord(actionDelay);
					betFlagFive = false;
				}
				frameKey = 0;
			}
		} else if (fontHeight2 == 108) {
			// a payment dialog is open; wait for its result
			textOffset = 0;
			comboCount = 0;
			// Stage 3 waits for the dialog; stages 1 and 2 wait for key -6 to return to the saved
			// screen.
			switch (this.frameCounter) {
				case 1:
					if (frameKey == -6) {
						fontHeight2 = gameState;
						// Success is reported through hasSavedGame, and the returned screen grants
						// the reward on its next isStateG().
						hasSavedGame = true;
					}
					break;
				case 2:
					if (frameKey == -6) {
						fontHeight2 = gameState;
						hasSavedGame = false;
						// On failure the prompt is armed again, so the player can retry from the
						// same screen.
						awaitingResult = true;
					}
					break;
				case 3:
					// canUpdate is set true outside this method once the dialog finishes.
					if (canUpdate) {
						this.messageBuffer.delete(0, this.messageBuffer.length());
						// Only a result of 1 counts as success; any other value takes the failure
						// stage.
						if (Dialog.result == 1) {
							this.frameCounter = 1;
						} else {
							this.frameCounter = 2;
						}
						// The dialog is closed and released so that the next prompt creates a
						// fresh one.
						this.activeMenu.close();
						this.activeMenu = null;
					}
					break;
				default:
					break;
			}
			frameKey = 0;
		}
		// While a wipe is fading, keys are dropped on every screen except pause screen 50.
		if (RenderUtil.wipeActive && fontHeight2 != 50) {
			frameKey = 0;
		}
		if (fontHeight2 == 10) {
			if (this.running) {
				// Either soft key leaves this screen and sets introPending and a wipe; -6 turns sound
				// on and -7 turns it off, and both set the volume.
				if (frameKey == -6) {
					this.running = false;
					this.soundEnabled = true;
					if (this.volumeControl != null) {
						this.volumeControl.setLevel(this.volumeLevel * this.frameLimit);
					}
					this.delayTicks = 0;
					introPending = true;
					RenderUtil.startWipe(RenderUtil.defaultWipeStep);
				} else if (frameKey == -7) {
					this.running = false;
					this.soundEnabled = false;
					if (this.volumeControl != null) {
						this.volumeControl.setLevel(this.volumeLevel * this.frameLimit);
					}
					this.delayTicks = 0;
					introPending = true;
					RenderUtil.startWipe(RenderUtil.defaultWipeStep);
				}
			}
		} else if (fontHeight2 == 8) {
			// Screen 8 scrolls the control hints; E or G goes back to pause menu 20 if arrowActive
			// is set, otherwise to main menu 5.
			if (isWaitingState()) {
				if (listScrollTop != 0) {
					listScrollTop--;
				}
			} else if (isStateB()) {
				// Scrolling stops at controlHints.length - 7; a list of 7 or fewer lines would
				// never match this stop.
				if (listScrollTop != this.controlHints.length - 7) {
					listScrollTop++;
				}
			} else if (isStateE() || isStateG()) {
				if (this.arrowActive) {
					fontHeight2 = 20;
				} else {
					fontHeight2 = 5;
				}
				listScrollTop = 0;
			}
		} else if (fontHeight2 == 9) {
			if (isWaitingState()) {
				if (listScrollTop != 0) {
					listScrollTop--;
				}
			} else if (isStateB() && listScrollTop != this.creditLines.length - 7) {
				listScrollTop++;
			}
			// This is a separate if rather than an else, so E or G leaves the credits screen in
			// the same frame as any scroll.
			if (isStateE() || isStateG()) {
				if (this.arrowActive) {
					fontHeight2 = 20;
				} else {
					fontHeight2 = 5;
				}
				listScrollTop = 0;
			}
		} else if (fontHeight2 == 7) {
			// Sound settings: the first two cases switch sound on or off, and C and D step
			// volumeLevel within 0 to 5 and apply it straight away.
			if (isWaitingState()) {
				this.soundEnabled = true;
			} else if (isStateB()) {
				this.soundEnabled = false;
				// Turning sound off also calls setFlagActive(false).
				stopAudio(false);
			} else if (isStateC()) {
				if (this.volumeLevel != 5) {
					this.volumeLevel++;
					if (this.volumeControl != null) {
						this.volumeControl.setLevel(this.volumeLevel * this.frameLimit);
					}
				}
			} else if (isStateD()) {
				if (this.volumeLevel != 0) {
					this.volumeLevel--;
					if (this.volumeControl != null) {
						this.volumeControl.setLevel(this.volumeLevel * this.frameLimit);
					}
				}
			} else if (isStateE() || isStateG()) {
				if (this.arrowActive) {
					fontHeight2 = 20;
				} else {
					fontHeight2 = 5;
				}
			}
		} else if (fontHeight2 == 20) {
			if (isWaitingState()) {
				if (this.battleTurn == 0) {
					if (this.attackPower != 0) {
						this.attackPower--;
					} else {
						this.attackPower = 2;
						this.battleTurn = 4;
					}
				} else {
					this.battleTurn--;
				}
			} else if (isStateB()) {
				if (this.battleTurn == 4) {
					if (this.attackPower != 2) {
						this.attackPower++;
					} else {
						this.attackPower = 0;
						this.battleTurn = 0;
					}
				} else {
					this.battleTurn++;
				}
			} else if (isStateE()) {
				// The entry index is battleTurn + attackPower; entry 0 returns to the screen saved
				// in pauseReturnScreen.
				if (this.battleTurn + this.attackPower == 0) {
					fontHeight2 = pauseReturnScreen;
				} else if (this.battleTurn + this.attackPower == 1) {
					fontHeight2 = 15;
					buildTables();
				} else if (this.battleTurn + this.attackPower == 2) {
					// Entry 2 goes to screen 18 when inSelection is false, otherwise to the mode
					// menu.
					if (!inSelection) {
						fontHeight2 = 18;
					} else {
						fontHeight2 = this.mode;
					}
				} else if (this.battleTurn + this.attackPower == 3) {
					fontHeight2 = 7;
				} else if (this.battleTurn + this.attackPower == 4) {
					fontHeight2 = 8;
				} else if (this.battleTurn + this.attackPower == 5) {
					fontHeight2 = 9;
				} else if (this.battleTurn + this.attackPower == 6) {
					fontHeight2 = 5;
					// Entry 6 goes to the main menu and calls reset().
					reset();
				}
			} else if (isStateG()) {
				fontHeight2 = pauseReturnScreen;
			}
		} else if (fontHeight2 == 17) {
			// New-game setup on screen 17: three rows, where row 0 flips genderFlag, row 1 cycles
			// chosenClass from 0 to 2, and row 2 picks a draftNameLetters column.
			if (isWaitingState()) {
				this.setupRow = (this.setupRow == 0 ? 0 : this.setupRow - 1);
			} else if (isStateB()) {
				if (this.setupRow != 2) {
					this.setupRow++;
				} else {
					// On the last row, B no longer moves down but raises the selected block count,
					// wrapping 26 to 0.
					draftNameLetters[this.subCursorCol] = (
						draftNameLetters[this.subCursorCol] == 26 ? 0 :
						draftNameLetters[this.subCursorCol] + 1);
				}
			} else if (isStateC()) {
				switch (this.setupRow) {
					case 0:
						isInfoOpen = !isInfoOpen;
						break;
					case 1:
						chosenClass = (chosenClass == 0 ? 2 : chosenClass - 1);
						break;
					case 2:
						this.subCursorCol = (this.subCursorCol == 0 ? 0 : this.subCursorCol - 1);
						break;
					default:
						break;
				}
			} else if (isStateD()) {
				switch (this.setupRow) {
					case 0:
						isInfoOpen = !isInfoOpen;
						break;
					case 1:
						chosenClass = (chosenClass == 2 ? 0 : chosenClass + 1);
						break;
					case 2:
						this.subCursorCol = (this.subCursorCol == 5 ? 5 : this.subCursorCol + 1);
						break;
					default:
						break;
				}
			} else if (isStateG()) {
				// G goes back to screen 16 without starting the game.
				this.battleTurn = 0;
				fontHeight2 = 16;
			} else if (isStateF()) {
				// F starts the new game, resets, and sets gameOver with exitCode 1 so the scene
				// ends after the wipe.
				resetLevel();
				RenderUtil.startWipe(RenderUtil.defaultWipeStep);
				reset();
				gameOver = true;
				currentScene = -1;
				exitCode = 1;
			}
		} else if (fontHeight2 == 19) {
			// Slot screen 19 with three slots wrapping from 0 to 2; each move reloads slotStatus for
			// the highlighted slot.
			if (isStateC() && !this.confirmOpen) {
				this.battleTurn = (this.battleTurn == 0 ? 2 : this.battleTurn - 1);
				slotStatus = (byte) loadRecord(this.battleTurn);
			} else if (isStateD() && !this.confirmOpen) {
				this.battleTurn = (this.battleTurn == 2 ? 0 : this.battleTurn + 1);
				slotStatus = (byte) loadRecord(this.battleTurn);
			} else if (isStateE()) {
				if (!this.newGameMode) {
					// In load mode an existing record is loaded; otherwise the flow falls through
					// to new-game setup on screen 17.
					pendingSave = this.battleTurn;
					if (slotStatus == 1) {
						reset();
						// reset() runs before loading, so battleTurn is restored from pendingSave
						// first.
						this.battleTurn = pendingSave;
						loadRecord(this.battleTurn);
						// aiCount becomes the first levelTable index whose threshold exceeds
						// kingdomScores[1]; if none does, aiCount keeps its value.
						for (int index = 0; index < SceneController.levelTable.length; index++) {
							if (kingdomScores[1] < SceneController.levelTable[index][1]) {
								aiCount = (short) index;
								break;
							}
						}
						SceneController.messagePending = true;
						RenderUtil.startWipe(RenderUtil.defaultWipeStep);
					} else {
						this.battleTurn = 0;
						fontHeight2 = 17;
						resetState();
					}
				} else {
					pendingSave = this.battleTurn;
					// In new-game mode an existing record needs a second E before setup starts;
					// the first E only opens the confirm.
					if (slotStatus == 1) {
						if (!this.confirmOpen) {
							this.confirmOpen = true;
						} else {
							this.battleTurn = 0;
							fontHeight2 = 17;
							resetState();
							this.confirmOpen = false;
						}
					} else {
						this.battleTurn = 0;
						fontHeight2 = 17;
						resetState();
					}
				}
			} else if (isStateG()) {
				// G first closes an open confirm and only leaves the screen when none is open.
				if (this.confirmOpen) {
					this.confirmOpen = false;
				} else {
					this.battleTurn = 0;
					fontHeight2 = 16;
				}
			}
		} else if (fontHeight2 == 16) {
			// Two choices wrapping from 0 to 1: 0 opens the slot list in new-game mode and 1 opens
			// it in load mode, both starting at slot 0.
			if (isWaitingState()) {
				this.battleTurn = (this.battleTurn == 0 ? 1 : this.battleTurn - 1);
			} else if (isStateB()) {
				this.battleTurn = (this.battleTurn == 1 ? 0 : this.battleTurn + 1);
			} else if (isStateE()) {
				switch (this.battleTurn) {
					case 0:
						this.newGameMode = true;
						fontHeight2 = 19;
						slotStatus = (byte) loadRecord(0);
						this.battleTurn = 0;
						break;
					case 1:
						fontHeight2 = 19;
						this.newGameMode = false;
						slotStatus = (byte) loadRecord(0);
						this.battleTurn = 0;
						break;
					default:
						break;
				}
			} else if (isStateG()) {
				this.battleTurn = 0;
				fontHeight2 = 5;
			}
		} else if (fontHeight2 == 99) {
			// Two visible rows over three entries, with attackPower scrolling from 0 to 1; the
			// entry chooses screen 97, 96 or 95.
			if (isWaitingState()) {
				if (this.battleTurn == 0) {
					if (this.attackPower != 0) {
						this.attackPower--;
					} else {
						this.attackPower = 1;
						this.battleTurn = 1;
					}
				} else {
					this.battleTurn--;
				}
			} else if (isStateB()) {
				if (this.battleTurn == 1) {
					if (this.attackPower != 1) {
						this.attackPower++;
					} else {
						this.attackPower = 0;
						this.battleTurn = 0;
					}
				} else {
					this.battleTurn++;
				}
			} else if (isStateE()) {
				switch (this.battleTurn + this.attackPower) {
					case 0:
						fontHeight2 = 97;
						break;
					case 1:
						fontHeight2 = 96;
						break;
					case 2:
						fontHeight2 = 95;
						break;
					default:
						break;
				}
			} else if (isStateG()) {
				this.battleTurn = 0;
				fontHeight2 = 5;
			}
		} else if (fontHeight2 == 97) {
			// digit keys fill the first free slot, '*' clears the last filled one
			if (uploadStep == 1 && canUpdate) {
				if (frameKey == 42) {
					// The '*' key (code 42) empties the last filled slot, working from the back of
					// slotFlags.
					for (int index = this.qqDigits.length - 1; index >= 0; index--) {
						if (this.qqDigits[index] != -1) {
							this.qqDigits[index] = -1;
							break;
						}
					}
				} else if (frameKey == 49) {
					// Digit keys '1' to '9' (codes 49 to 57) and '0' (code 48) store their digit
					// in the first empty slot; when slotFlags is full the press is ignored.
					for (int index = 0; index < this.qqDigits.length; index++) {
						if (this.qqDigits[index] == -1) {
							this.qqDigits[index] = 1;
							break;
						}
					}
				} else if (frameKey == 50) {
					for (int index = 0; index < this.qqDigits.length; index++) {
						if (this.qqDigits[index] == -1) {
							this.qqDigits[index] = 2;
							break;
						}
					}
				} else if (frameKey == 51) {
					for (int index = 0; index < this.qqDigits.length; index++) {
						if (this.qqDigits[index] == -1) {
							this.qqDigits[index] = 3;
							break;
						}
					}
				} else if (frameKey == 52) {
					for (int index = 0; index < this.qqDigits.length; index++) {
						if (this.qqDigits[index] == -1) {
							this.qqDigits[index] = 4;
							break;
						}
					}
				} else if (frameKey == 53) {
					for (int index = 0; index < this.qqDigits.length; index++) {
						if (this.qqDigits[index] == -1) {
							this.qqDigits[index] = 5;
							break;
						}
					}
				} else if (frameKey == 54) {
					for (int index = 0; index < this.qqDigits.length; index++) {
						if (this.qqDigits[index] == -1) {
							this.qqDigits[index] = 6;
							break;
						}
					}
				} else if (frameKey == 55) {
					for (int index = 0; index < this.qqDigits.length; index++) {
						if (this.qqDigits[index] == -1) {
							this.qqDigits[index] = 7;
							break;
						}
					}
				} else if (frameKey == 56) {
					for (int index = 0; index < this.qqDigits.length; index++) {
						if (this.qqDigits[index] == -1) {
							this.qqDigits[index] = 8;
							break;
						}
					}
				} else if (frameKey == 57) {
					for (int index = 0; index < this.qqDigits.length; index++) {
						if (this.qqDigits[index] == -1) {
							this.qqDigits[index] = 9;
							break;
						}
					}
				} else if (frameKey == 48) {
					for (int index = 0; index < this.qqDigits.length; index++) {
						if (this.qqDigits[index] == -1) {
							this.qqDigits[index] = 0;
							break;
						}
					}
				}
			}
			if (-6 == frameKey && canUpdate) {
				// The first -6 clears every slot and starts typing; the second submits and clears
				// canUpdate so that further keys wait.
				if (uploadStep == 0) {
					uploadStep++;
					for (int index = 0; index < this.qqDigits.length; index++) {
						this.qqDigits[index] = -1;
					}
				} else if (uploadStep == 1) {
					this.saveSlot = 0;
					uploadStep++;
					canUpdate = false;
				}
			} else if (isStateG() && canUpdate) {
				// G steps back: before typing it leaves to screen 99, while typing it returns to
				// the intro, and after submission it resets to step 0.
				if (uploadStep == 0) {
					fontHeight2 = 99;
				} else if (uploadStep == 1) {
					uploadStep--;
				} else {
					uploadStep = 0;
				}
			}
		} else if (fontHeight2 == 96) {
			// Key -6 makes a platform request and any failure is swallowed; G returns to screen
			// 99.
			if (-6 == frameKey) {
				try {
					((MIDlet) GMIDlet.instance).platformRequest("http://portal.example/g/s?aid=arena");
				} catch (Exception ignored) {}
			} else if (isStateG()) {
				fontHeight2 = 99;
			}
		} else if (fontHeight2 == 95) {
			if (isStateG()) {
				fontHeight2 = 99;
			}
		} else if (fontHeight2 == this.mode) {
			// Purchase menu with five entries wrapping from 0 to 4; the target screen is picked by
			// battleTurn + attackPower, so attackPower has to be 0 to reach every entry.
			if (isWaitingState()) {
				if (this.battleTurn == 0) {
					this.battleTurn = 4;
				} else {
					this.battleTurn--;
				}
			} else if (isStateB()) {
				if (this.battleTurn == 4) {
					this.battleTurn = 0;
				} else {
					this.battleTurn++;
				}
			} else if (isStateG()) {
				fontHeight2 = 20;
			} else if (isStateE()) {
				switch (this.battleTurn + this.attackPower) {
					case 0:
						fontHeight2 = this.heroLevel;
						break;
					case 1:
						fontHeight2 = this.heroHp;
						break;
					case 2:
						fontHeight2 = this.heroMp;
						break;
					case 3:
						fontHeight2 = this.heroAttack;
						break;
					case 4:
						fontHeight2 = this.exitScreen;
						break;
					default:
						break;
				}
				// Each entry screen is entered with its prompt armed and no pending success.
				awaitingResult = true;
				hasSavedGame = false;
			}
		} else if (fontHeight2 == this.heroLevel) {
			// Same grant as betFlagTwo, but G returns to the mode menu instead of clearing a flag.
			if (awaitingResult) {
				if (isStateF()) {
					this.activeMenu = new Dialog();
					this.frameCounter = 3;
					canUpdate = false;
					gameState = (byte) fontHeight2;
					fontHeight2 = 108;
					dialogKind = 0;
					this.activeMenu.prepare();
					this.activeMenu.open();
					awaitingResult = false;
				} else if (isStateG()) {
					fontHeight2 = this.mode;
				}
			} else if (isStateG() && hasSavedGame) {
				if (debugMode % 2 == 0) {
					kingdomScores[0] += 2000;
				} else {
					kingdomScores[0] += 4000;
				}
				debugMode++;
				hasSavedGame = false;
				awaitingResult = true;
				saveRecord(actionDelay);
			}
		} else if (fontHeight2 == this.heroHp) {
			if (awaitingResult) {
				if (isStateF()) {
					// No dialog opens once attackBoost reaches 3, but F still uses the key.
					if (attackBoost < 3) {
						this.activeMenu = new Dialog();
						this.frameCounter = 3;
						canUpdate = false;
						gameState = (byte) fontHeight2;
						fontHeight2 = 108;
						dialogKind = 1;
						this.activeMenu.prepare();
						this.activeMenu.open();
						awaitingResult = false;
					}
				} else if (isStateG()) {
					fontHeight2 = this.mode;
				}
			} else if (isStateG() && hasSavedGame) {
				attackBoost++;
				hasSavedGame = false;
				awaitingResult = true;
				saveRecord(actionDelay);
			}
		} else if (fontHeight2 == this.heroMp) {
			if (awaitingResult) {
				if (isStateF()) {
					// After two activations the dialog is no longer offered from this screen.
					if (activateCount != 2) {
						this.activeMenu = new Dialog();
						this.frameCounter = 3;
						canUpdate = false;
						gameState = (byte) fontHeight2;
						fontHeight2 = 108;
						dialogKind = 2;
						this.activeMenu.prepare();
						this.activeMenu.open();
						awaitingResult = false;
					}
				} else if (isStateG()) {
					fontHeight2 = this.mode;
				}
			} else if (isStateG() && hasSavedGame) {
				activateCount++;
				if (activateCount == 2) {
					cursorCol2++;
				}
				hasSavedGame = false;
				awaitingResult = true;
				saveRecord(actionDelay);
			}
		} else if (fontHeight2 == this.heroAttack) {
			if (awaitingResult) {
				if (isStateF()) {
					// Offered only until bonusUnlocked is set.
					if (armorId == 0) {
						this.activeMenu = new Dialog();
						this.frameCounter = 3;
						canUpdate = false;
						gameState = (byte) fontHeight2;
						fontHeight2 = 108;
						dialogKind = 3;
						this.activeMenu.prepare();
						this.activeMenu.open();
						awaitingResult = false;
					}
				} else if (isStateG()) {
					fontHeight2 = this.mode;
				}
			} else if (isStateG() && hasSavedGame) {
				armorId = 1;
				hasSavedGame = false;
				awaitingResult = true;
				saveRecord(actionDelay);
			}
		} else if (fontHeight2 == this.helpScreen) {
			if (awaitingResult) {
				if (isStateF()) {
					if (activateCount != 2) {
						this.activeMenu = new Dialog();
						this.frameCounter = 3;
						canUpdate = false;
						gameState = (byte) fontHeight2;
						fontHeight2 = 108;
						dialogKind = 4;
						this.activeMenu.prepare();
						this.activeMenu.open();
						awaitingResult = false;
					}
				} else if (isStateG()) {
					fontHeight2 = this.mode;
				}
			} else if (isStateG() && hasSavedGame) {
				activateCount++;
				if (activateCount == 2) {
					cursorCol2++;
				}
				hasSavedGame = false;
				awaitingResult = true;
				saveRecord(actionDelay);
			}
		} else if (fontHeight2 == this.exitScreen) {
			if (awaitingResult) {
				if (isStateF()) {
					// Offered while expBonusTier is below 3; textOffset is reset with or without
					// the dialog.
					if (expBonusTier < 3) {
						this.activeMenu = new Dialog();
						this.frameCounter = 3;
						canUpdate = false;
						gameState = (byte) fontHeight2;
						fontHeight2 = 108;
						dialogKind = 5;
						this.activeMenu.prepare();
						this.activeMenu.open();
						awaitingResult = false;
					}
					textOffset = 0;
				} else if (isStateG()) {
					fontHeight2 = this.mode;
				}
			} else if (isStateG() && hasSavedGame) {
				expBonusTier++;
				textOffset = 0;
				// The third success also adds 4000 to kingdomScores[0], sets bonusUnlocked, and
				// lifts attackBoost to 1 if it was 0.
				if (expBonusTier == 3) {
					kingdomScores[0] += 4000;
					armorId = 1;
					if (attackBoost == 0) {
						attackBoost++;
					}
				}
				hasSavedGame = false;
				awaitingResult = true;
				saveRecord(actionDelay);
			}
		} else if (fontHeight2 == 86) {
			// With pageCount 5, the scroll limit pageCount - 5 is 0, so only battleTurn from 0 to
			// 4 moves and wrapping resets to row 0 or row 4.
			int pageCount = 5;
			if (isWaitingState()) {
				if (this.battleTurn == 0) {
					if (this.attackPower != 0) {
						this.attackPower--;
					} else {
						this.attackPower = (byte) (pageCount - 5);
						this.battleTurn = 4;
					}
				} else {
					this.battleTurn--;
				}
			} else if (isStateB()) {
				if (this.battleTurn == 4) {
					if (this.attackPower != pageCount - 5) {
						this.attackPower++;
					} else {
						this.attackPower = 0;
						this.battleTurn = 0;
					}
				} else {
					this.battleTurn++;
				}
			}
			// Confirming opens dialog kind 6 for the chosen row without arming awaitingResult; key
			// -6 later brings the player back here through prevState.
			if (-6 == frameKey || -5 == frameKey || 53 == frameKey) {
				this.activeMenu = new Dialog();
				this.frameCounter = 3;
				canUpdate = false;
				dialogKind = 6;
				gameState = (byte) fontHeight2;
				fontHeight2 = 108;
				menuSelection = (byte) (this.battleTurn + 1);
				this.activeMenu.prepare();
				this.activeMenu.open();
			} else if (-7 == frameKey) {
				fontHeight2 = 5;
			}
		} else if (fontHeight2 == 5) {
			// Main menu: five visible rows with a scroll from 0 to mainMenuSize - 5; for example,
			// with 8 entries the scroll runs from 0 to 3 and the last entry is 4 + 3 = 7.
			if (isWaitingState()) {
				if (this.battleTurn == 0) {
					if (this.attackPower != 0) {
						this.attackPower--;
					} else {
						this.attackPower = (byte) (this.mainMenuSize - 5);
						this.battleTurn = 4;
					}
				} else {
					this.battleTurn--;
				}
			} else if (isStateB()) {
				if (this.battleTurn == 4) {
					if (this.attackPower != this.mainMenuSize - 5) {
						this.attackPower++;
					} else {
						this.attackPower = 0;
						this.battleTurn = 0;
					}
				} else {
					this.battleTurn++;
				}
			} else if (isStateE()) {
				switch (this.battleTurn + this.attackPower) {
					case 0:
						// Entries 0 and 6 make platform requests built from an application
						// property, and any failure is swallowed.
						try {
							((MIDlet) GMIDlet.instance).platformRequest("http://sms.example/more.php?id=100001&from=" + ((MIDlet) GMIDlet.instance).getAppProperty("SINA_CHANNEL_1ST"));
						} catch (Exception ignored) {}
						break;
					case 1:
						this.battleTurn = 0;
						fontHeight2 = 16;
						break;
					case 2:
						fontHeight2 = 86;
						this.frameDelay = 20;
						break;
					case 3:
						fontHeight2 = 7;
						break;
					case 4:
						fontHeight2 = 8;
						break;
					case 5:
						fontHeight2 = 9;
						break;
					case 6:
						try {
							((MIDlet) GMIDlet.instance).platformRequest("http://sms.example/guide.php?id=100001&from=" + ((MIDlet) GMIDlet.instance).getAppProperty("SINA_CHANNEL_1ST"));
						} catch (Exception ignored) {}
						break;
					case 7:
						// Entry 7 only sets quitRequested; the quit itself happens outside this
						// method.
						this.quitRequested = true;
						break;
					default:
						break;
				}
			}
		} else if (fontHeight2 == 50) {
			// Leaving pause restores the saved screen and puts lastTick back to the value it had
			// when pausing.
			if (isStateG()) {
				fontHeight2 = this.pausedScreen;
				frameTick = this.savedClock;
			}
			frameKey = 0;
		} else if (fontHeight2 == 18) {
			// Screen 18 has a two-row top level chosen with menuRow and menuRowOffset; openTab
			// then selects the open sub-list.
			switch (openTab) {
				case -1:
					if (isStateC()) {
						if (menuRow == 0) {
							if (menuRowOffset != 0) {
								menuRowOffset--;
							} else {
								menuRow = 1;
							}
						} else {
							menuRow--;
						}
					} else if (isStateD()) {
						if (menuRow != 1) {
							menuRow++;
						} else {
							menuRow = 0;
						}
					} else if (isStateE()) {
						// Row 2 never opens, and row 0 is blocked while bossStage is 16.
						if (menuRow + menuRowOffset != 2 && (bossStage != 16 || menuRow + menuRowOffset != 0)) {
							openTab = (byte) (menuRow + menuRowOffset);
						}
						textOffset = 0;
						comboCount = 0;
					} else if (isStateG()) {
						fontHeight2 = 20;
						markedEntry = -1;
						openTab = -1;
						menuRow = 0;
						attackState = 0;
						hitState = 0;
						textOffset = 0;
						comboCount = 0;
					}
					break;
				case 0:
					if (isWaitingState()) {
						textOffset = 0;
						comboCount = 0;
						if (attackState == 0) {
							if (hitState != 0) {
								hitState--;
							}
						} else {
							attackState--;
						}
					} else if (isStateB()) {
						textOffset = 0;
						comboCount = 0;
						// The sub-list length comes from skillTree[bossStage], so attackState
						// stops at its last index and hitState is never raised here.
						short[] skills = skillTree[bossStage];
						if (attackState != skills.length - 1) {
							attackState++;
						}
					} else if (isStateG()) {
						markedEntry = -1;
						attackState = 0;
						openTab = -1;
						attackState = 0;
						hitState = 0;
						textOffset = 0;
						comboCount = 0;
					}
					break;
				case 1:
					if (isWaitingState()) {
						textOffset = 0;
						comboCount = 0;
						if (attackState == 0) {
							if (hitState != 0) {
								hitState--;
							}
						} else {
							attackState--;
						}
					} else if (isStateB()) {
						textOffset = 0;
						comboCount = 0;
						// A window of pageSize rows over six entries: the cursor moves to the
						// window bottom and then the scroll rises to 6 - pageSize.
						if (attackState == pageSize - 1) {
							if (hitState != 6 - pageSize) {
								hitState++;
							}
						} else if (attackState != 5) {
							attackState++;
						}
					} else if (isStateG()) {
						textOffset = 0;
						comboCount = 0;
						sellMode = true;
						attackState = 0;
						openTab = -1;
						attackState = 0;
						hitState = 0;
					}
					break;
				default:
					break;
			}
		} else if (fontHeight2 == 15) {
			switch (openTab) {
				case -1:
					if (isStateC()) {
						if (menuRow == 0) {
							if (menuRowOffset != 0) {
								menuRowOffset--;
							} else if (!inSelection) {
								menuRow = 2;
							}
						} else {
							menuRow--;
						}
					} else if (isStateD()) {
						// With inSelection true, the last visible row scrolls the list, so the
						// entries are menuRow + menuRowOffset from 0 to 5.
						if (inSelection) {
							if (menuRow == visibleMenuRows - 1) {
								if (menuRowOffset != 6 - visibleMenuRows) {
									menuRowOffset++;
								}
							} else {
								menuRow++;
							}
						} else if (menuRow != 2) {
							menuRow++;
						} else {
							menuRow = 0;
						}
					} else if (isStateE()) {
						// Entry 3 never opens, entry 4 needs at least one active action, and entry
						// 5 needs Config.entryCount above 0.
						if (menuRow + menuRowOffset != 3
								&& (activeActions.length != 0 || menuRow + menuRowOffset != 4)
								&& (Config.angelCount != 0 || menuRow + menuRowOffset != 5)) {
							openTab = (byte) (menuRow + menuRowOffset);
						}
						textOffset = 0;
						comboCount = 0;
					} else if (isStateG()) {
						fontHeight2 = 20;
						markedEntry = -1;
						openTab = -1;
						menuRow = 0;
						attackState = 0;
						hitState = 0;
						menuRowOffset = 0;
						textOffset = 0;
						comboCount = 0;
						// Leaving screen 15 makes the stat-shop values final by copying
						// altBaseStats into baseStats.
						for (int index = 0; index < baseStats.length; index++) {
							baseStats[index] = altBaseStats[index];
						}
					}
					break;
				case 0:
					if (isWaitingState()) {
						textOffset = 0;
						comboCount = 0;
						if (attackState == 0) {
							if (hitState != 0) {
								hitState--;
							}
						} else {
							attackState--;
						}
					} else if (isStateB()) {
						textOffset = 0;
						comboCount = 0;
						short[] list;
						if (inSelection) {
							list = knownSpells;
						} else {
							list = equippedSpells;
						}
						if (attackState == pageSize - 1) {
							// Scrolling stops at the first -1 entry, so the cursor never lands on
							// an empty slot of knownSpells or equippedSpells.
							if (hitState != list.length - pageSize && list[attackState + hitState + 1] != -1) {
								hitState++;
							}
						} else if (list[attackState + 1] != -1) {
							attackState++;
						}
					} else if (isStateE()) {
						// The first E marks a knownSpells entry and the second swaps it with the entry
						// under the cursor, then copyDefaultSpeeds() runs to match the new order.
						if (inSelection) {
							if (markedEntry == -1) {
								markedEntry = (short) (attackState + hitState);
							} else {
								short swapped = knownSpells[markedEntry];
								knownSpells[markedEntry] = knownSpells[attackState + hitState];
								knownSpells[attackState + hitState] = swapped;
								markedEntry = -1;
								copyDefaultSpeeds();
							}
						}
					} else if (isStateG()) {
						if (markedEntry != -1) {
							markedEntry = -1;
						} else {
							attackState = 0;
							openTab = -1;
							attackState = 0;
							hitState = 0;
						}
						textOffset = 0;
						comboCount = 0;
					}
					break;
				case 1:
					// Cursor keys are ignored while an entry is marked, so the mark and the cursor
					// stay consistent.
					if (isWaitingState() && markedEntry == -1) {
						textOffset = 0;
						comboCount = 0;
						if (attackState == 0) {
							if (hitState != 0) {
								hitState--;
							}
						} else {
							attackState--;
						}
					} else if (isStateB() && markedEntry == -1) {
						textOffset = 0;
						comboCount = 0;
						short count;
						if (inSelection) {
							count = deckSize;
						} else {
							count = deckLimit;
						}
						// The list length is deckSize in selection mode and deckLimit otherwise.
						if (attackState == pageSize - 1) {
							if (hitState != count - pageSize) {
								hitState++;
							}
						} else if (attackState != count - 1) {
							attackState++;
						}
					} else if (isStateE()) {
						// Only entries that are not blocked and not held in any of the four
						// effects slots can be marked; the second E passes the id under the cursor
						// to Config.setFormationSlot.
						if (inSelection && !isUnidentified(flagIndices[attackState + hitState])
								&& flagIndices[attackState + hitState] != effects[0]
								&& flagIndices[attackState + hitState] != effects[1]
								&& flagIndices[attackState + hitState] != effects[2]
								&& flagIndices[attackState + hitState] != effects[3]) {
							if (markedEntry == -1) {
								markedEntry = (short) (attackState + hitState);
							} else {
								Config.setFormationSlot(flagIndices[attackState + hitState], false);
								markedEntry = -1;
							}
						}
					} else if (isStateG()) {
						if (markedEntry != -1) {
							markedEntry = -1;
						} else {
							attackState = 0;
							openTab = -1;
							attackState = 0;
							hitState = 0;
						}
						textOffset = 0;
						comboCount = 0;
					}
					break;
				case 2:
					if (isWaitingState()) {
						textOffset = 0;
						comboCount = 0;
						if (attackState == 0) {
							if (hitState != 0) {
								hitState--;
							}
						} else {
							attackState--;
						}
					} else if (isStateB()) {
						textOffset = 0;
						comboCount = 0;
						if (attackState == pageSize - 1) {
							if (hitState != 6 - pageSize) {
								hitState++;
							}
						} else if (attackState != 5) {
							attackState++;
						}
					} else if (isStateC()) {
						sellMode = true;
					} else if (isStateD()) {
						sellMode = false;
					} else if (isStateE() && inSelection) {
						textOffset = 0;
						comboCount = 0;
						if (sellMode) {
							// Selling refunds the price and lowers the value, but only while it is
							// above 0 and above its value in baseStats.
							if (altBaseStats[hitState + attackState] > 0 && altBaseStats[hitState + attackState] > baseStats[hitState + attackState]) {
								skillPoints += Config.skillPointCosts[heroClass][hitState + attackState];
								altBaseStats[hitState + attackState]--;
							}
						} else if (skillPoints >= Config.skillPointCosts[heroClass][hitState + attackState]) {
							skillPoints -= Config.skillPointCosts[heroClass][hitState + attackState];
							altBaseStats[hitState + attackState]++;
						}
					} else if (isStateG()) {
						textOffset = 0;
						comboCount = 0;
						sellMode = true;
						attackState = 0;
						openTab = -1;
						attackState = 0;
						hitState = 0;
					}
					break;
				case 3:
					// The info list reacts only to G, which returns to the top level.
					if (!isWaitingState() && !isStateB() && isStateG()) {
						textOffset = 0;
						comboCount = 0;
						attackState = 0;
						openTab = -1;
						attackState = 0;
						hitState = 0;
					}
					break;
				case 4:
					if (cardChosen) {
						// The E that follows a picked action runs it; the list is closed once no
						// active actions remain.
						if (isStateE()) {
							cardChosen = false;
							processAction(attackState + hitState);
							if (currentAction == 45) {
								unlockSpellsForExp(kingdomScores[1], true);
							}
						}
						if (activeCount == 0) {
							openTab = -1;
							attackState = 0;
							hitState = 0;
							textOffset = 0;
							comboCount = 0;
						}
					} else if (isFighting) {
						if (isStateE()) {
							currentAction = activeActions[attackState + hitState][0];
							// Action 45 is refused without running while fewer than two
							// activations exist and comboCount2 or aiCount has reached 10.
							if (currentAction == 45 && activateCount != 2 && (comboCount2 >= 10 || aiCount >= 10)) {
								isFighting = false;
								textOffset = 0;
								comboCount = 0;
							} else {
								isFighting = false;
								cardChosen = true;
							}
						} else if (isStateG()) {
							isFighting = false;
							textOffset = 0;
							comboCount = 0;
						}
					} else if (isWaitingState()) {
						textOffset = 0;
						comboCount = 0;
						if (attackState == 0) {
							if (hitState != 0) {
								hitState--;
							}
						} else {
							attackState--;
						}
					} else if (isStateB()) {
						textOffset = 0;
						comboCount = 0;
						// A three-row window: the scroll stops at activeCount - 3 and the cursor
						// at activeCount - 1.
						if (attackState == 2) {
							if (hitState != activeCount - 3) {
								hitState++;
							}
						} else if (attackState != activeCount - 1) {
							attackState++;
						}
					} else if (isStateE()) {
						isFighting = true;
					} else if (isStateG()) {
						if (markedEntry != -1) {
							markedEntry = -1;
						} else {
							attackState = 0;
							openTab = -1;
							attackState = 0;
							hitState = 0;
						}
						textOffset = 0;
						comboCount = 0;
					}
					break;
				case 5:
					if (isWaitingState()) {
						textOffset = 0;
						comboCount = 0;
						if (attackState == 0) {
							if (hitState != 0) {
								hitState--;
							}
						} else {
							attackState--;
						}
					} else if (isStateB()) {
						textOffset = 0;
						comboCount = 0;
						// A two-row window over Config.entryCount entries, with the scroll
						// stopping at entryCount - 2.
						if (attackState == 1) {
							if (hitState != Config.angelCount - 2) {
								hitState++;
							}
						} else if (attackState != Config.angelCount - 1) {
							attackState++;
						}
					} else if (isStateG()) {
						if (markedEntry != -1) {
							markedEntry = -1;
						} else {
							attackState = 0;
							openTab = -1;
							attackState = 0;
							hitState = 0;
						}
						textOffset = 0;
						comboCount = 0;
					}
					break;
				default:
					break;
			}
		} else if (fontHeight2 == 12) {
			// Shop screen 12: battleRound 0 is the category list, and 1 to 4 are shops that share
			// a cursor window and a confirm panel opened by dragging.
			switch (this.battleRound) {
				case 0:
					if (-1 == frameKey || 50 == frameKey) {
						// Subtracting -3 at 0 wraps to 3, so the category runs 0, 3, 2, 1 going
						// up.
						currentSaveSlot -= (currentSaveSlot == 0 ? -3 : 1);
					} else if (-2 == frameKey || 56 == frameKey) {
						currentSaveSlot += (currentSaveSlot == 3 ? -3 : 1);
					} else if (53 == frameKey || -6 == frameKey || -5 == frameKey) {
						// Entering a shop resets its cursors and rebuilds the level and item
						// tables before the shop is drawn.
						this.battleRound = (byte) (currentSaveSlot + 1);
						this.cursorCol = 0;
						this.cursor = 0;
						this.cursorRow = 0;
						buildIdentifyList();
						buildMagicShopList();
					} else if (isStateG()) {
						this.battleRound = 0;
						this.cursor = 0;
						this.cursorCol = 0;
						fontHeight2 = 13;
					}
					break;
				case 1:
					if (this.dragging) {
						if (isStateB()) {
							// The confirm panel scrolls by lineHeight and wraps at both ends
							// between 0 and -(lineCount - 1) * lineHeight.
							if (this.infoScrollY != -((RenderUtil.lineCount - 1) * lineHeight)) {
								this.infoScrollY -= lineHeight;
							} else {
								this.infoScrollY = 0;
							}
						} else if (isWaitingState()) {
							if (this.infoScrollY != 0) {
								this.infoScrollY += lineHeight;
							} else {
								this.infoScrollY = -((RenderUtil.lineCount - 1) * lineHeight);
							}
						} else if (-6 == frameKey || -5 == frameKey || 53 == frameKey) {
							// The first confirm buys if kingdomScores[0] covers costUnit;
							// otherwise it arms the betFlagTwo prompt. A second confirm closes the
							// panel.
							if (!this.bought && !this.cancelled) {
								if (kingdomScores[0] >= this.costUnit) {
									this.bought = true;
									actionCounts[this.activeUnit]++;
									kingdomScores[0] -= this.costUnit;
									Config.setFormationSlot(this.activeUnit, true);
								} else {
									this.betFlagTwo = true;
									awaitingResult = true;
									hasSavedGame = false;
									textOffset = 0;
									comboCount = 0;
								}
								this.infoScrollY = 0;
							} else {
								this.dragging = false;
								this.infoScrollY = 0;
								this.bought = false;
								this.cancelled = false;
							}
						} else if (-7 == frameKey) {
							this.dragging = false;
							this.infoScrollY = 0;
							this.bought = false;
							this.cancelled = false;
						}
						break;
					}
					// Left and right wrap the column from 0 to 3 and reset the window to the top.
					if (-3 == frameKey || 52 == frameKey) {
						this.cursorCol -= (this.cursorCol == 0 ? -3 : 1);
						this.cursorRow = 0;
						this.cursor = 0;
					} else if (-4 == frameKey || 54 == frameKey) {
						this.cursorCol += (this.cursorCol == 3 ? -3 : 1);
						this.cursorRow = 0;
						this.cursor = 0;
					}
					if (-1 == frameKey || 50 == frameKey) {
						if (this.cursorRow == 0) {
							if (this.cursor != 0) {
								this.cursor--;
							} else {
								// Moving up from the first row jumps to the last window of the
								// column, whose start is the row length - level2.
								this.cursorRow = this.level2 - 1;
								this.cursor = this.battleGrid[this.cursorCol].length - this.level2;
							}
						} else {
							this.cursorRow--;
						}
					} else if (-2 == frameKey || 56 == frameKey) {
						if (this.cursorRow == this.level2 - 1) {
							if (this.cursor != this.battleGrid[this.cursorCol].length - this.level2) {
								this.cursor++;
							} else {
								this.cursorRow = 0;
								this.cursor = 0;
							}
						} else {
							this.cursorRow++;
						}
					} else if (53 == frameKey || -6 == frameKey || -5 == frameKey) {
						this.dragging = true;
						this.infoScrollY = 0;
						this.bought = false;
						this.cancelled = false;
					} else if (-7 == frameKey) {
						this.battleRound = 0;
						this.cursorRow = 0;
						this.cursorCol = 0;
					}
					break;
				case 2:
					if (this.dragging) {
						if (-2 == frameKey || 56 == frameKey) {
							if (this.infoScrollY != -((RenderUtil.lineCount - 1) * lineHeight)) {
								this.infoScrollY -= lineHeight;
							} else {
								this.infoScrollY = 0;
							}
						} else if (isWaitingState()) {
							if (this.infoScrollY != 0) {
								this.infoScrollY += lineHeight;
							} else {
								this.infoScrollY = -((RenderUtil.lineCount - 1) * lineHeight);
							}
						} else if (53 == frameKey || -6 == frameKey || -5 == frameKey) {
							// Selling refunds costUnit; if nothing is owned, attacking is set
							// instead and nothing changes.
							if (!this.fireDone && !this.attacking) {
								if (actionCounts[this.activeUnit] > 0) {
									kingdomScores[0] += this.costUnit;
									actionCounts[this.activeUnit]--;
									// When the last copy is sold, its id is removed from the first
									// effects slot that holds it.
									if (actionCounts[this.activeUnit] == 0) {
										if (this.activeUnit == effects[0]) {
											effects[0] = -1;
										} else if (this.activeUnit == effects[1]) {
											effects[1] = -1;
										} else if (this.activeUnit == effects[2]) {
											effects[2] = -1;
										} else if (this.activeUnit == effects[3]) {
											effects[3] = -1;
										}
									}
									this.fireDone = true;
								} else {
									this.attacking = true;
								}
								this.infoScrollY = 0;
							} else {
								this.dragging = false;
								this.infoScrollY = 0;
								this.fireDone = false;
								this.attacking = false;
							}
						} else if (-7 == frameKey) {
							this.dragging = false;
							this.infoScrollY = 0;
							this.fireDone = false;
							this.attacking = false;
						}
						break;
					}
					if (-3 == frameKey || 52 == frameKey) {
						this.cursorCol -= (this.cursorCol == 0 ? -3 : 1);
						this.cursorRow = 0;
						this.cursor = 0;
					} else if (-4 == frameKey || 54 == frameKey) {
						this.cursorCol += (this.cursorCol == 3 ? -3 : 1);
						this.cursorRow = 0;
						this.cursor = 0;
					}
					if (-1 == frameKey || 50 == frameKey) {
						if (this.cursorRow == 0) {
							if (this.cursor != 0) {
								this.cursor--;
							} else {
								this.cursorRow = this.level2 - 1;
								this.cursor = this.battleGrid[this.cursorCol].length - this.level2;
							}
						} else {
							this.cursorRow--;
						}
					} else if (-2 == frameKey || 56 == frameKey) {
						if (this.cursorRow == this.level2 - 1) {
							if (this.cursor != this.battleGrid[this.cursorCol].length - this.level2) {
								this.cursor++;
							} else {
								this.cursorRow = 0;
								this.cursor = 0;
							}
						} else {
							this.cursorRow++;
						}
					} else if (53 == frameKey || -6 == frameKey || -5 == frameKey) {
						this.dragging = true;
						this.infoScrollY = 0;
						this.fireDone = false;
						this.attacking = false;
					} else if (-7 == frameKey) {
						this.battleRound = 0;
						this.cursorRow = 0;
						this.cursorCol = 0;
					}
					break;
				case 3:
					// Once hasMoved is set, this shop only accepts -7 to go back.
					if (this.hasMoved) {
						if (frameKey == -7) {
							this.battleRound = 0;
							this.cursorRow = 0;
							this.cursorCol = 0;
						}
						break;
					}
					if (this.dragging) {
						if (-2 == frameKey || 56 == frameKey) {
							if (this.infoScrollY != -((RenderUtil.lineCount - 1) * lineHeight)) {
								this.infoScrollY -= lineHeight;
							} else {
								this.infoScrollY = 0;
							}
						} else if (isWaitingState()) {
							if (this.infoScrollY != 0) {
								this.infoScrollY += lineHeight;
							} else {
								this.infoScrollY = -((RenderUtil.lineCount - 1) * lineHeight);
							}
						} else if (53 == frameKey || -6 == frameKey || -5 == frameKey) {
							// A successful buy hands the keyMap id to Config.setFormationSlot and marks
							// that entry as -1 so it cannot be bought again.
							if (!this.isSelectedMenu && !this.cancelled) {
								if (kingdomScores[0] >= this.costUnit) {
									this.isSelectedMenu = true;
									Config.setFormationSlot(keyMap[this.armorValue], true);
									keyMap[this.armorValue] = -1;
									kingdomScores[0] -= this.costUnit;
								} else {
									this.betFlagTwo = true;
									awaitingResult = true;
									hasSavedGame = false;
									textOffset = 0;
									comboCount = 0;
								}
								this.infoScrollY = 0;
							} else {
								this.dragging = false;
								this.infoScrollY = 0;
								this.fireDone = false;
								this.attacking = false;
								this.cancelled = false;
								// Closing after a purchase calls buildIdentifyList() so the shop rebuilds
								// from the changed keyMap.
								buildIdentifyList();
							}
						} else if (-7 == frameKey) {
							this.dragging = false;
							this.infoScrollY = 0;
							this.fireDone = false;
							this.attacking = false;
							this.cancelled = false;
							if (this.isSelectedMenu) {
								buildIdentifyList();
							}
						}
						break;
					}
					// This shop does not wrap; the window stops at colsA - level2 and the row at
					// colsA - 1.
					if (-1 == frameKey || 50 == frameKey) {
						if (this.cursorRow == 0) {
							if (this.cursor != 0) {
								this.cursor--;
							}
						} else {
							this.cursorRow--;
						}
					} else if (-2 == frameKey || 56 == frameKey) {
						if (this.cursorRow == this.level2 - 1) {
							if (this.cursor != this.colsA - this.level2) {
								this.cursor++;
							}
						} else if (this.cursorRow < this.colsA - 1) {
							this.cursorRow++;
						}
					} else if (53 == frameKey || -6 == frameKey || -5 == frameKey) {
						this.dragging = true;
						this.infoScrollY = 0;
						this.isSelectedMenu = false;
						this.cancelled = false;
						// isSelectedMenu is preset for blocked entries, so for them the next
						// confirm only closes the panel.
						if (!isUnidentified(this.armorIds[this.cursorRow + this.cursor])) {
							this.isSelectedMenu = true;
						}
					} else if (-7 == frameKey) {
						this.battleRound = 0;
						this.cursorRow = 0;
						this.cursorCol = 0;
					}
					break;
				case 4:
					if (this.hasActed) {
						if (frameKey == -7) {
							this.battleRound = 0;
							this.cursorRow = 0;
							this.cursorCol = 0;
						}
						break;
					}
					if (this.dragging) {
						if (-2 == frameKey || 56 == frameKey) {
							if (this.infoScrollY != -((RenderUtil.lineCount - 1) * lineHeight)) {
								this.infoScrollY -= lineHeight;
							} else {
								this.infoScrollY = 0;
							}
						} else if (isWaitingState()) {
							if (this.infoScrollY != 0) {
								this.infoScrollY += lineHeight;
							} else {
								this.infoScrollY = -((RenderUtil.lineCount - 1) * lineHeight);
							}
						} else if (53 == frameKey || -6 == frameKey || -5 == frameKey) {
							if (!this.drawing && !this.cancelled) {
								if (kingdomScores[0] >= this.costUnit) {
									this.drawing = true;
									// The bag item goes to the first -1 slot in knownSpells, then
									// copyDefaultSpeeds() runs and the price is taken.
									for (int index = 0; index < knownSpells.length; index++) {
										if (knownSpells[index] == -1) {
											knownSpells[index] = bagArray[this.reserveIndex];
											break;
										}
									}
									bagArray[this.reserveIndex] = -1;
									copyDefaultSpeeds();
									kingdomScores[0] -= this.costUnit;
								} else {
									this.betFlagTwo = true;
									awaitingResult = true;
									hasSavedGame = false;
									textOffset = 0;
									comboCount = 0;
								}
								this.infoScrollY = 0;
							} else {
								this.dragging = false;
								this.infoScrollY = 0;
								this.fireDone = false;
								this.attacking = false;
								this.cancelled = false;
								// The item table is rebuilt when the panel closes, so the bought
								// entry leaves the list.
								buildMagicShopList();
							}
						} else if (-7 == frameKey) {
							this.dragging = false;
							this.infoScrollY = 0;
							this.fireDone = false;
							this.attacking = false;
							this.cancelled = false;
							if (this.drawing) {
								buildMagicShopList();
							}
						}
						break;
					}
					if (-1 == frameKey || 50 == frameKey) {
						if (this.cursorRow == 0) {
							if (this.cursor != 0) {
								this.cursor--;
							}
						} else {
							this.cursorRow--;
						}
					} else if (-2 == frameKey || 56 == frameKey) {
						if (this.cursorRow == this.level2 - 1) {
							if (this.cursor != this.colsB - this.level2) {
								this.cursor++;
							}
						} else if (this.cursorRow < this.colsB - 1) {
							this.cursorRow++;
						}
					} else if (53 == frameKey || -6 == frameKey || -5 == frameKey) {
						this.dragging = true;
						this.infoScrollY = 0;
						this.drawing = false;
						this.cancelled = false;
						// As in shop 3, a blocked item presets drawing so that confirming only
						// closes the panel.
						if (!isInBag(this.itemIndices[this.cursorRow + this.cursor])) {
							this.drawing = true;
						}
					} else if (-7 == frameKey) {
						this.battleRound = 0;
						this.cursorRow = 0;
						this.cursorCol = 0;
					}
					break;
				default:
					break;
			}
		} else if (fontHeight2 == 14) {
			// Screen 14: keys are dropped while a wipe fades, and the choice wraps across
			// selection + 2 entries.
			if (RenderUtil.wipeActive) {
				frameKey = 0;
			}
			if (isStateD() || isWaitingState()) {
				combo = (short) (byte) (combo == 0 ? MapScene.instance.selection + 1 : combo - 1);
			} else if (isStateC() || isStateB()) {
				combo = (short) (byte) (combo == MapScene.instance.selection + 1 ? 0 : combo + 1);
			} else if (isStateE()) {
				// combo indexes this eight-entry table to get the speed passed to MapScene.
				byte[] directions = {0, 4, 8, 2, 7, 1, 3, 5};
				// Choice 2 needs two activations; before that it arms the activatePrompt2 prompt
				// instead of moving.
				if (activateCount != 2 && combo == 2) {
					activatePrompt2 = true;
					awaitingResult = true;
					hasSavedGame = false;
					textOffset = 0;
					comboCount = 0;
				} else {
					MapScene.instance.travelPending = true;
					MapScene.instance.destinationArea = directions[combo];
					RenderUtil.startWipe(RenderUtil.defaultWipeStep);
				}
			}
		} else if (fontHeight2 == 13) {
			// G pauses the map unless the game is ending, text is scrolling or the map is moving.
			if (isStateG() && !gameOver && !SceneController.autoWalkActive && !MapScene.animating) {
				this.pausedScreen = fontHeight2;
				fontHeight2 = 50;
				this.savedClock = frameTick;
				stopAudio(false);
				frameKey = 0;
			}
			// Once the ending text has scrolled past -110, any key starts the exit wipe with
			// exitCode -10.
			if (gameOver && currentScene == 0 && SceneController.scrollOffset < -110 && frameKey != 0) {
				RenderUtil.startWipe(RenderUtil.defaultWipeStep);
				gameOver = true;
				exitCode = -10;
			}
			// Keys are dropped while a wipe fades, text scrolls, the map moves or a scene fade
			// timer runs.
			if (!RenderUtil.wipeActive && !SceneController.autoWalkActive) {
				if (MapScene.animating || SceneController.fadeTimer != -1) {
					frameKey = 0;
				}
			} else {
				frameKey = 0;
			}
			// While text is scrolling, E jumps the scroll forward and clears textScrolling.
			if (SceneController.textScrolling && isStateE()) {
				SceneController.scrollOffset = -600;
				MapScene.frameCount = 590;
				SceneController.textScrolling = false;
				frameKey = 0;
			}
			if (encounterActive) {
				// The first E fixes encounterResult; a later E pays 20 and closes the prompt for
				// choice 1, or starts a wipe for choices 0 and 2.
				if (encounterTimer >= 20) {
					if (isStateC() || isStateD()) {
						fightChosen = !fightChosen;
					} else if (isStateE()) {
						if (encounterResult < 0) {
							if (fightChosen) {
								encounterResult = 0;
							} else if (kingdomScores[0] < 20 && !bossMode) {
								fleeFailed = true;
								encounterResult = 2;
							} else {
								encounterResult = 1;
							}
						} else if (encounterResult != 0 && encounterResult != 2) {
							kingdomScores[0] -= 20;
							dirty = false;
							encounterActive = false;
							chestBattle = false;
							encounterResult = -1;
						} else {
							RenderUtil.startWipe(RenderUtil.defaultWipeStep);
						}
					}
				}
				frameKey = 0;
			}
			if (!gameOver && !SceneController.sceneActive) {
				if (SceneController.textScrolling) {
					frameKey = 0;
				}
				// F opens pause menu 20 and stores this screen in pauseReturnScreen so that its entry 0
				// returns here.
				if (isStateF() && !gameOver && !SceneController.autoWalkActive && !MapScene.animating) {
					pauseReturnScreen = fontHeight2;
					fontHeight2 = 20;
					this.battleTurn = 0;
					this.attackPower = 0;
					frameKey = 0;
				}
				// A new direction is taken only when no move is under way; each sets one moving
				// flag and turns the actor with a sequence speed.
				if (!MapScene.instance.movingUp && !MapScene.instance.movingDown && !MapScene.instance.movingLeft && !MapScene.instance.movingRight) {
					if (frameKey == 56 || frameKey == -2) {
						MapScene.instance.movingDown = true;
						sprites[playerSpriteId].startSequence(1, 0);
					} else if (frameKey == 50 || frameKey == -1) {
						MapScene.instance.movingUp = true;
						sprites[playerSpriteId].startSequence(7, 0);
					} else if (frameKey == 52 || frameKey == -3) {
						MapScene.instance.movingLeft = true;
						sprites[playerSpriteId].startSequence(5, 0);
					} else if (frameKey == 54 || frameKey == -4) {
						MapScene.instance.movingRight = true;
						sprites[playerSpriteId].startSequence(3, 0);
					} else if (isStateE()) {
						// E acts only when a hit is found at the actor's position, passing the hit
						// index and side to SceneController.
						if (MapScene.instance.findHitIndex(0, 0, areaIndex, MapScene.mapObjects) != -1) {
							SceneController.handleInteraction(currentScene, SceneController.eventId, MapScene.instance.hitIndex, MapScene.instance.hitSide, false);
						}
					}
				}
			} else if (SceneController.sceneActive) {
				if (isStateE() && SceneController.fadeTimer == -1) {
					// E scrolls text two lines at a time until the last lines are reached, then
					// runs the current event command.
					if (SceneController.scrollOffset > -1 * (RenderUtil.lineCount - 2) * lineHeight) {
						SceneController.scrollOffset -= 2 * lineHeight;
					} else {
						SceneController.advanceScript(SceneController.eventId);
					}
				}
			} else {
				switch (currentScene) {
					case 0:
						if (!isStateE() && !isStateG()) {
							break;
						}
						// A script index below 77 skips ahead to 108 and restarts the scroll
						// instead of ending.
						if (SceneController.introFrame < 77) {
							SceneController.introFrame = 108;
							SceneController.scrollOffset = -100;
							MapScene.frameCount = 590;
							SceneController.textScrolling = false;
							frameKey = 0;
							break;
						}
						if (SceneController.scrollOffset < -110) {
							RenderUtil.startWipe(RenderUtil.defaultWipeStep);
							gameOver = true;
							exitCode = 1;
						}
						break;
					default:
						break;
				}
			}
		} else if (fontHeight2 == 1) {
			// G pauses the board only while not idle; the screen and lastTick are kept for the
			// return.
			if (isStateG() && !idle) {
				this.pausedScreen = fontHeight2;
				fontHeight2 = 50;
				stopAudio(false);
				this.savedClock = frameTick;
				frameKey = 0;
			}
			// When idle, the game ends: -1 without bossDefeated2, otherwise 2 if isLoading, 1 if
			// chargeFlag, and 0 on G.
			if (idle) {
				if (!bossDefeated2 && isStateE()) {
					RenderUtil.startWipe(RenderUtil.defaultWipeStep);
					SceneController.finishBattle(-1);
				}
				if (bossDefeated2) {
					// askRevive waits for E to set chargeFlag or for G to clear it before any
					// ending choice is taken.
					if (askRevive) {
						if (isStateE()) {
							chargeFlag = true;
							askRevive = false;
						} else if (isStateG()) {
							chargeFlag = false;
							askRevive = false;
						}
					} else if (isLoading) {
						if (isStateE() || isStateG()) {
							SceneController.finishBattle(2);
							RenderUtil.startWipe(RenderUtil.defaultWipeStep);
						}
					} else if (chargeFlag) {
						if (isStateE() || isStateG()) {
							SceneController.finishBattle(1);
							RenderUtil.startWipe(RenderUtil.defaultWipeStep);
						}
					} else if (!chargeFlag && isStateG()) {
						SceneController.finishBattle(0);
						RenderUtil.startWipe(RenderUtil.defaultWipeStep);
					}
				}
			}
			// Board input is accepted only when nothing is falling, animating or timed, the board
			// can move and no moves are queued.
			if (!this.blocksFalling && !this.cellsFalling && !this.busy && this.rotateStep == 0 && this.matchAnimFrame == -1
					&& this.canMove && this.heroHpPopupTimer == 0 && this.enemyHpPopupTimer == 0 && this.animating && !idle && this.heroBannerTimer == 0) {
				if (isStateF() && !idle) {
					pauseReturnScreen = 1;
					fontHeight2 = 20;
					this.battleTurn = 0;
					this.attackPower = 0;
					frameKey = 0;
				}
				if (stateFlag == 1) {
					if (isStateE()) {
						stateFlag = 2;
					}
					frameKey = 0;
				}
				if (battleCount == 1) {
					if (isStateE()) {
						battleCount = 2;
					}
					frameKey = 0;
				}
				if (experience == 1) {
					if (isStateE()) {
						experience = 2;
					}
					frameKey = 0;
				}
				if (eventFlag == 1) {
					if (isStateE()) {
						eventFlag = 2;
					}
					frameKey = 0;
				}
				// In placement mode '#' (code 35) exits, C and D step through equippedSpells up to its
				// first -1 entry, and E places the chosen piece.
				if (this.dirty3) {
					if (frameKey == 35) {
						this.dirty3 = false;
						comboCount = 0;
						textOffset = 0;
					} else if (isStateC()) {
						if (this.selectedIndex > 0) {
							this.selectedIndex--;
							textOffset = 0;
							comboCount = 0;
						}
					} else if (isStateD()) {
						if (this.selectedIndex < equippedSpells.length - 1 && equippedSpells[this.selectedIndex + 1] != -1) {
							this.selectedIndex++;
							textOffset = 0;
							comboCount = 0;
						}
					} else if (isStateE() && canCastSpell(true, equippedSpells[this.selectedIndex])) {
						this.pendingCaster = 1;
						fontHeight2 = 1;
						heroStats[0][0] -= spellStats[equippedSpells[this.selectedIndex]][1];
						heroStats[1][0] -= spellStats[equippedSpells[this.selectedIndex]][4];
						heroStats[2][0] -= spellStats[equippedSpells[this.selectedIndex]][3];
						heroStats[3][0] -= spellStats[equippedSpells[this.selectedIndex]][2];
						this.level = (byte) equippedSpells[this.selectedIndex];
						this.caseIndex = this.hintRiseFrames;
						this.dirty3 = false;
						textOffset = 0;
						comboCount = 0;
					}
				} else {
					if (frameKey != 0) {
						// Records when the last key was pressed.
						this.startTime = System.currentTimeMillis();
					}
					if (-1 == frameKey || 50 == frameKey) {
						// The board cursor is limited to cursorHalfY 0 to 8 and cursorHalfX 0 to 5;
						// each move flips blink.
						if (this.cursorHalfY > 0) {
							this.cursorHalfY--;
							this.blink = !this.blink;
						}
					} else if (-2 == frameKey || 56 == frameKey) {
						if (this.cursorHalfY < 8) {
							this.cursorHalfY++;
							this.blink = !this.blink;
						}
					} else if (-3 == frameKey || 52 == frameKey) {
						if (this.cursorHalfX > 0) {
							this.cursorHalfX--;
							this.blink = !this.blink;
						}
					} else if (-4 == frameKey || 54 == frameKey) {
						if (this.cursorHalfX < 5) {
							this.cursorHalfX++;
							this.blink = !this.blink;
						}
					} else if (53 == frameKey || -6 == frameKey || -5 == frameKey) {
						// Fire starts rotateStep 1, moving one point from bonusActive to
						// defenseActive.
						this.rotateStep = 1;
						this.didPressFire = true;
						this.bonusActive--;
						this.defenseActive++;
					} else if (frameKey == 35) {
						this.dirty3 = true;
						comboCount = 0;
						textOffset = 0;
					}
				}
			}
		}
		// Screens 5, 8, 1, 16, 17 and 20 keep other keys for the next frame; E, F, G and '#' are
		// always used up here.
		if (fontHeight2 != 5 && fontHeight2 != 8 && fontHeight2 != 1 && fontHeight2 != 16 && fontHeight2 != 17 && fontHeight2 != 20
				|| isStateG() || isStateF() || isStateE() || frameKey == 35) {
			frameKey = 0;
		}
	}

    /*
     * Keeps shared static game state (bag, stat arrays, score table, cost table) and two routines that
     * read it. unlockSpellsForExp turns a score into a level index using SceneController.levelTable, then
     * scans a difficulty-chosen block of expTable rows; rows unlocked at that level and not yet
     * flagged are reported, and can be placed into free bag slots. updateStats recomputes the level
     * and points-to-next from kingdomScores[1], rebuilds effect bonuses, writes final stats into
     * heroSkills, and resizes the cap held in heroStats[4].
     */

  /**
   * Returns 0 if any unflagged row in range unlocks at or below the reached level, else -1. With
   * boole true, each such row's item goes into the first bag slot holding -1 and the row is
   * flagged. If the bag has no free slot, the row stays unflagged but 0 is still returned.
   */
  public static int unlockSpellsForExp(int intl, boolean boole) {

    // Level defaults to 1 when intl is below no threshold; with thresholds {0,10,30} and intl 15
    // it becomes 2.
    short bite = 1;
    int bite2 = 0;

    for (int nbit2 = 0; nbit2 < SceneController.levelTable.length; ++nbit2) {

      if (intl < (int) SceneController.levelTable[nbit2][1]) {

        bite = (short) nbit2;

        break;
      }
    }

    // index ranges into expTable, selected by heroClass
    int[] prendiendo = {
        16, 23
    };
    int rendiendo[] =
    {
      0, 7
    };
    int[] prendo = {
        8, 15
    };
    int[][] prendiendop = {
        prendiendo, rendiendo, prendo
    };


    // heroClass must be 0 to 2: 0 scans rows 16–23, 1 rows 0–7, 2 rows 8–15.
    for (int taymerak34 = prendiendop[heroClass][0];
        taymerak34 <= prendiendop[heroClass][1];
        ++taymerak34) {

      if (bite >= (short) expTable[taymerak34][0]
          && (int) expTable[taymerak34][2] == 0) {

        if (boole) //item reserve yapacak
        {

          for (int bgz = 0; bgz < bagArray.length; bgz++) {

            if (bagArray[bgz]
                == (short) -1)

            {

              bagArray[bgz] =
                      (short) expTable[taymerak34][1];
              expTable[taymerak34][2] = 1;

              break;
            }
          }
        }

        bite2 = 1;
      }
    }

    if (bite2 != 0) {
      return 0;
    } else {
      return -1;
    }
  }

  public void updateStats() {

    // On boss stage 16 of stage 0, the current value is refilled to its cap.
    if (bossStage == (short) 16 && SceneController.stage == 0) {
      heroStats[4][0] = heroStats[4][2];
    }

    if (exitRequested2) {
      GameCanvas.active = false;
    }


    // If no threshold exceeds the score, comboCount2 keeps its previous value.
    for (int g = 0; g < SceneController.levelTable.length; g++) {

      if (kingdomScores[1] <
          (int) SceneController.levelTable[g][1]) {

        comboCount2 = (short) g;

        break;
      }
    }

    // Threshold 30 with score 18 leaves 12.
    kingdomScores[2] =
            (int) SceneController.levelTable[comboCount2][1] -
                    kingdomScores[1];

    playerSpriteId = hudVisible ? 16 : 15;

    // Cleared every call so effect bonuses never pile up across calls.
    for (int bi = 0; bi < heroSkills.length; bi++) {
      heroSkills[bi] = 0;
      bonuses[bi] = 0;
    }

    if (effects[0] == (short) 7) {
      bonuses[5] += 10;
    }

    else if (effects[0] == (short) 8) {
      bonuses[4] += 10;
    }

    if (effects[3] == (short) 32) {
      bonuses[0] += 5;
      bonuses[1] += 5;
      bonuses[2] += 5;
      bonuses[3] += 5;
    }

    else if (effects[3] == (short) 36) {
      bonuses[5] += 6;
      bonuses[4] += 6;
    }

    // A fontHeight2 of 15 selects altBaseStats as the base.
    if (GameCanvas.fontHeight2 != 15) {
      for (int bi2 = 0; bi2 < heroSkills.length; bi2++) {
        heroSkills[bi2] = bonuses[bi2] + baseStats[bi2];
      }
    } else {
      for (int bi3 = 0; bi3 < heroSkills.length; bi3++) {
        heroSkills[bi3] = bonuses[bi3] + altBaseStats[bi3];
      }
    }

    if (drawCount < 0 || drawCount > 37) {
      drawCount = -1;
    }

    if (cursorRowX < 0 || cursorRowX > 82) {
      cursorRowX = -1;
    }

    // With heroSkills[4] 20 and a factor of 2, the cap becomes 50 + 40 = 90.
    attackBonus[4][1] = (short) (heroSkills[4] * Config.combatSkillFactors[1]);
    heroStats[4][1] = heroStats[4][2] = (short) (50 + attackBonus[4][1]);

    // Keeps the current value within the newly computed cap.
    if (heroStats[4][0] >= heroStats[4][2]) {
      heroStats[4][0] = heroStats[4][2];
    }
  }

    /*
     * Draws each frame of the game on a 240×320 screen. Paint clears to black, replays any held key,
     * then picks a drawing branch from the static screen code: loading, menus, character creation,
     * save slots, shops, store prompts, score upload, the world map, the walking map and the
     * match-board battle. Nearly all state is static and shared with SceneController, MapScene,
     * RenderUtil and the key handler. Paint moves between screens itself by assigning screen, mostly
     * on the frame where RenderUtil.wipeProgress equals 37. Purchase prompts take priority and return
     * early; other branches break out of the labeled block to a final corner-image step.
     */

    /*
     * The game canvas and its per-frame renderer; paint reads and writes the static fields below as
     * shared game state.
     */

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
                if (keyHoldFrames % 3 == 1) {
                    updateState(frameKey);
                }
                if (frameKey != 0) {
                    keyHoldFrames++;
                }
                // A switch to a new screen resets scroll and cursor so the new menu opens on its
                // first row. Pause (50) and loading (6) are not recorded, so returning from pause
                // keeps the cursor.
                if (fontHeight2 != 50 && fontHeight2 != 6 && fontHeight2 != lastScreen) {
                    lastScreen = (byte) fontHeight2;
                    this.attackPower = 0;
                    battleTurn = 0;
                }
                // purchase and download prompts drawn over every screen except pause and activation
                if (fontHeight2 != 50 && fontHeight2 != 108) {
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
                        graphics.drawString("\u4e0b\u8f7d", 5, 320 - fontHeight3 - 10, 20);
                        graphics.setColor(0xFFFFFF);
                        // The right soft-key label sits at x 193 with the default font height.
                        graphics.drawString("\u9000\u51fa", 240 - 2 * fontHeight3 - 5, 320 - fontHeight3 - 10, 20);
                        return;
                    }
                    if (isPaused) {
                        String[] texts = {"\u514d\u8d39\u4e0b\u8f7d(\u4e0d\u542b\u901a\u8baf\u8d39)\u5438\u8840\u9b3c\u4e4b\u6076\u9b54\u57ce\u5821.\u5438\u8840\u9b3c\u518d\u6b21\u590d\u6d3b!\u65e0\u754f\u7684\u5e74\u8f7b\u60c5\u4fa3\u611f\u53d7\u5230\u4e86\u90aa\u6076\u7684\u8822\u52a8!"};
                        hintText = new StringBuffer();
                        hintText.append(texts[0]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u4e0b\u8f7d", 5, 320 - fontHeight3 - 10, 20);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u9000\u51fa", 240 - 2 * fontHeight3 - 5, 320 - fontHeight3 - 10, 20);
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
                            graphics.drawString("\u8d2d\u4e70", 5, 320 - fontHeight3 - 10, 20);
                        } else if (hasSavedGame) {
                            String[] texts = {"\u6fc0\u6d3b\u6210\u529f\uff0c\u8fd8\u9700\u8981\u6fc0\u6d3b1\u6b21",
                                    "\u6fc0\u6d3b\u6210\u529f\uff0c\u540e\u7eed\u5267\u60c5\u5f00\u542f\uff0c\u7b49\u7ea7\u4e0a\u965020\u7ea7"};
                            hintText = new StringBuffer();
                            hintText.append(texts[activateCount]);
                            RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                        }
                        // The cancel label is drawn in every state, including the blank state
                        // where both flags are false.
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight3 - 5, 320 - fontHeight3 - 10, 20);
                        return;
                    }
                    // goldPurchaseCount % 2 alternates the first- and second-purchase
                    // descriptions, so any count maps to 0 or 1.
                    if (betFlagTwo) {
                        if (awaitingResult) {
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u8bf4\u660e", 120, 20, 17);
                            String[] texts = {"\u4f59\u989d\u4e0d\u8db3\uff01\u83b7\u5f972000\u91d1\u94b1\uff0c\u4e702\u6b21\u9001\uff11\u6b21\u3002(\u672c\u6b21\u4e3a\u7b2c\u4e00\u6b21\u8d2d\u4e70)",
                                    "\u4f59\u989d\u4e0d\u8db3\uff01\u83b7\u5f972000\u91d1\u94b1\uff0c\u4e702\u6b21\u9001\uff11\u6b21\u3002(\u672c\u6b21\u4e3a\u7b2c\u4e8c\u6b21\u8d2d\u4e70\uff0c\u6fc0\u6d3b\u5373\u53ef\u4eab\u53d7\u8d60\u9001)"};
                            hintText = new StringBuffer();
                            hintText.append(texts[debugMode % 2]);
                            RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u8d2d\u4e70", 5, 320 - fontHeight3 - 10, 20);
                        } else if (hasSavedGame) {
                            String[] texts = {"\u8d2d\u4e70\u6210\u529f\uff0c\u83b7\u5f972000\u91d1\u94b1",
                                    "\u8d2d\u4e70\u6210\u529f\uff0c\u83b7\u5f974000\u91d1\u94b1"};
                            hintText = new StringBuffer();
                            hintText.append(texts[debugMode % 2]);
                            RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                        }
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight3 - 5, 320 - fontHeight3 - 10, 20);
                        return;
                    }
                    // Opened by the battle screen after a loss; it has a single description and a
                    // single result text.
                    if (betFlagThree) {
                        if (awaitingResult) {
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u8bf4\u660e", 120, 20, 17);
                            String[] texts = {"\u6218\u8d25\uff0c\u4f1a\u635f\u593120%\u91d1\u94b1\u3002\u539f\u5730\u590d\u6d3b\uff0c\u751f\u547d\u56de\u6ee1\uff0c\u4e0d\u635f\u5931\u91d1\u5e01\u3002\u662f\u5426\u6fc0\u6d3b\uff1f"};
                            hintText = new StringBuffer();
                            hintText.append(texts[0]);
                            RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u8d2d\u4e70", 5, 320 - fontHeight3 - 10, 20);
                        } else if (hasSavedGame) {
                            String[] texts = {"\u539f\u5730\u590d\u6d3b\uff0c\u751f\u547d\u56de\u6ee1\u6210\u529f"};
                            hintText = new StringBuffer();
                            hintText.append(texts[0]);
                            RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                        }
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight3 - 5, 320 - fontHeight3 - 10, 20);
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
                            graphics.drawString("\u8d2d\u4e70", 5, 320 - fontHeight3 - 10, 20);
                        } else if (hasSavedGame) {
                            String[] texts = {"\u6fc0\u6d3b\u6210\u529f\uff0c\u8fd8\u9700\u8981\u6fc0\u6d3b1\u6b21",
                                    "\u6fc0\u6d3b\u6210\u529f\uff0c\u540e\u7eed\u5267\u60c5\u5f00\u542f\uff0c\u7b49\u7ea7\u4e0a\u965020\u7ea7"};
                            hintText = new StringBuffer();
                            hintText.append(texts[activateCount]);
                            RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                        }
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight3 - 5, 320 - fontHeight3 - 10, 20);
                        return;
                    }
                    // Single-text offer and result for the permanent hint purchase.
                    if (betFlagFive) {
                        if (awaitingResult) {
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u8bf4\u660e", 120, 20, 17);
                            String[] texts = {"\u6c38\u4e45\u6027\u7684\u5f00\u542f\u63d0\u793a\u6700\u4f73\u6d88\u9664\u7684\u529f\u80fd\uff01"};
                            hintText = new StringBuffer();
                            hintText.append(texts[0]);
                            RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u8d2d\u4e70", 5, 320 - fontHeight3 - 10, 20);
                        } else if (hasSavedGame) {
                            String[] texts = {"\u6fc0\u6d3b\u6210\u529f\uff0c\u53ef\u4ee5\u6c38\u4e45\u6027\u7684\u63d0\u793a\u6700\u4f73\u6d88\u9664"};
                            hintText = new StringBuffer();
                            hintText.append(texts[0]);
                            RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                        }
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight3 - 5, 320 - fontHeight3 - 10, 20);
                        return;
                    }
                }
                // loading: resources are loaded in steps over several frames
                if (fontHeight2 == 6) {
                    // Phase 4 runs one step of the loader each frame, so resource loading is
                    // spread over many frames instead of one long stall.
                    switch (loadPhase) {
                        case 4:
                            // Called before the checks, so each check sees the progress after this
                            // frame's advance.
                            playIntro();
                            // At 9 the data set-up runs before images 1 to 8 are loaded; the loop
                            // bound is exclusive, so image 9 is not part of this batch.
                            if (loadProgress == 9) {
                                loadRecord(actionDelay);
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
                                loadPlayers();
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
                            fontHeight2 = 10;
                            break;
                        default:
                            break;
                    }
                    // Returns every frame the loader stays on screen 6. On the frame phase 5
                    // switches to 10, paint falls through and draws the music prompt at once.
                    if (fontHeight2 != 10) {
                        return;
                    }
                }
                // Pause screen. Its own black fill also clears anything drawn before this point.
                if (fontHeight2 == 50) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.setColor(0xFFFFFF);
                    // Centered by width: (240 - 3 * 21) / 2 = 88 and (320 - 2 * 21) / 2 = 139 with
                    // the default font height.
                    drawOutlinedText(graphics, "\u6682\u505c\u4e2d", (240 - 3 * fontHeight3) / 2, (320 - 2 * fontHeight3) / 2, 0xFFFF00, 20223, 20);
                    drawOutlinedText(graphics, "\u8fd4\u56de", 240 - 2 * fontHeight3 - 5, 320 - fontHeight3 - 5, 0xFFFF00, 20223, 20);
                }
                // Music prompt; it is also where the opening story begins.
                if (fontHeight2 == 10) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.setColor(0xFFFFFF);
                    // Question centered at x 120. The yes label sits on the left and the no label
                    // on the right, both softKeyBottom above the bottom row.
                    graphics.drawString("\u6253\u5f00\u97f3\u4e50\uff1f", 120, 320 - fontHeight3 - keyRepeat2, 17);
                    graphics.drawString("\u5426", 240 - fontHeight3 - keyDelay, 320 - fontHeight3 - keyRepeat2, 20);
                    graphics.drawString("\u662f", keyDelay, 320 - fontHeight3 - keyRepeat2, 20);
                    // On the frame the fade reaches 37 with a story start pending, paint enters
                    // scene mode on area 0 with the scroll offset at 5 * 23 = 115 and switches to
                    // the map screen.
                    if (RenderUtil.wipeProgress == RenderUtil.WIPE_MIDPOINT && introPending) {
                        gameOver = true;
                        SceneController.scrollOffset = 5 * lineHeight;
                        areaIndex = 0;
                        introPending = false;
                        fontHeight2 = 13;
                    }
                    // At the fade midpoint the screen is blacked out, so the screen or scene
                    // change made in this frame is never seen half drawn.
                    if (RenderUtil.wipeProgress == RenderUtil.WIPE_MIDPOINT) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, 0, 240, 320);
                    }
                    // While fading, wipeProgress rises by wipeStep each frame until it is at least
                    // 74, then fading stops. Midpoint work runs only on a frame where the level is
                    // exactly 37; for example, starting at 0 with a step of 1, that is the 37th
                    // frame.
                    if (RenderUtil.wipeActive) {
                        if (RenderUtil.wipeProgress < 74) {
                            RenderUtil.wipeProgress += RenderUtil.wipeStep;
                        } else {
                            RenderUtil.wipeActive = false;
                        }
                    }
                    // Called every frame so the overlay stays drawn whether or not a fade is
                    // running.
                    RenderUtil.drawWipe(graphics);
                }
                // Options menu: up to seven rows, five visible at a time.
                if (fontHeight2 == 20) {
                    arrowActive = true;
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
                    if (!inSelection) {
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
                    drawPanel(3, 2, 28, 40 + battleTurn * 40 + 41, false);
                    drawSelectionBar(-14, 44 + battleTurn * 40 - 24, 40, 44 + battleTurn * 40 - 24, 4);
                    // Draws at most five rows from menuScroll and stops at the table's end, so a
                    // scroll of 3 shows rows 3 to 6 only.
                    for (int row = this.attackPower; row < 5 + this.attackPower && row < shown.length; row++) {
                        // Row 2 on the map uses image 56, every other row image 40. Each call
                        // passes the destination minus the frame's sheet offset, then the
                        // destination and size. Row 0 at scroll 0 gives 54 - 0 = 54 and 74 - 14 =
                        // 60, with destination 54, 74 and size 51×14.
                        drawImageClipped(graphics, row == 2 && inSelection ? 56 : 40, 54 - shown[row][0], 74 - shown[row][1] + (row - this.attackPower) * 40, 20, 54,
                                74 + (row - this.attackPower) * 40, shown[row][2], shown[row][3]);
                    }
                    // Scroll arrows are always drawn, whether or not there is more to scroll.
                    Config.drawPrevArrowV(76, 39);
                    Config.drawNextArrowV(76, 277);
                } else if (fontHeight2 == 17) {
                    // At the fade midpoint the chosen scene loads and play moves to the map
                    // screen.
                    if (RenderUtil.wipeProgress == RenderUtil.WIPE_MIDPOINT) {
                        MapScene.instance.needsInit = true;
                        currentScene = exitCode;
                        SceneController.startChapter(currentScene);
                        fontHeight2 = 13;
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
                    drawIconRow(111, 254, draftNameLetters);
                    // The portrait art and its crop width depend on the gender choice.
                    if (isInfoOpen) {
                        drawImageClipped(graphics, 45, 47, 102, 20, 47, 102, 141, 98);
                    } else {
                        drawImageClipped(graphics, 46, 61, 102, 20, 61, 102, 114, 98);
                    }
                    // Class icon frame from Config.portraitOffsets; any class other than 0 is
                    // drawn 6 pixels right at both source and destination.
                    drawImageClipped(graphics, 40, 123 - Config.portraitOffsets[chosenClass][0] + (chosenClass == 0 ? 0 : 6), 217 - Config.portraitOffsets[chosenClass][1], 20,
                            123 + (chosenClass == 0 ? 0 : 6), 217, Config.portraitOffsets[chosenClass][2], Config.portraitOffsets[chosenClass][3]);
                    drawPanel(1, 2, 120, 160, false);
                    // Each label is drawn from its sheet offset to its fixed destination.
                    for (int n = 0; n < labels.length; n++) {
                        drawImageClipped(graphics, 40, labels[n][0] - labels[n][2], labels[n][1] - labels[n][3], 20, labels[n][0], labels[n][1], labels[n][4],
                                labels[n][5]);
                    }
                    // Per focused row: {left arrow x, left arrow y, right arrow x, right arrow y}.
                    // The drawing adds 100 to the y values and to the right x.
                    int[][] arrows = {{28, 38, 103, 38}, {82, 119, 98, 119}, {82, 154, 98, 154}};
                    // Pointer over the letter being edited: x = 78 + 9 × nameCursor + 33, so
                    // letter 2 is at x 129.
                    if (setupRow == 2) {
                        Config.drawNextArrowV(78 + subCursorCol * 9 + 33, 274);
                    }
                    // On the name row, the left arrow disappears at the first letter and the right
                    // arrow at the sixth.
                    if (setupRow != 2 || subCursorCol != 0) {
                        Config.drawPrevArrowH(arrows[setupRow][0], arrows[setupRow][1] + 100);
                    }
                    if (setupRow != 2 || subCursorCol != 5) {
                        Config.drawNextArrowH(arrows[setupRow][2] + 100, arrows[setupRow][3] + 100);
                    }
                    // Class row: a boxed description of the class under the cursor is drawn over
                    // the portrait area.
                    if (setupRow == 1) {
                        graphics.setColor(15, 0, 80);
                        graphics.fillRect(11, 88, 217, 112);
                        graphics.setColor(112, 157, 205);
                        graphics.drawRect(11, 88, 217, 112);
                        graphics.setColor(0xFFFFFF);
                        StringBuffer buffer = new StringBuffer(classDescriptions[chosenClass]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, buffer, 120, 101, 0, 0, 240, 320, 0xFFFF00, 0);
                        // Blinks red for two frames and yellow for two, as frameTick modulo 4 runs
                        // 0 to 3.
                        if (frameTick % 4L > 1L) {
                            graphics.setColor(0xFF0000);
                        } else {
                            graphics.setColor(0xFFFF00);
                        }
                        graphics.drawString("\u6309\u5de6\u53f3\u9009\u62e9\u804c\u4e1a", 120, 274, 17);
                    } else if (setupRow == 0) {
                        if (frameTick % 4L > 1L) {
                            graphics.setColor(0xFF0000);
                        } else {
                            graphics.setColor(0xFFFF00);
                        }
                        graphics.drawString("\u6309\u5de6\u53f3\u9009\u62e9\u6027\u522b", 120, 274, 17);
                    } else if (setupRow == 2) {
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
                    drawLeftSoftKey(10, -9);
                    drawRightSoftKey(-10, -9);
                    if (RenderUtil.wipeProgress == RenderUtil.WIPE_MIDPOINT) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, 0, 240, 320);
                    }
                    if (RenderUtil.wipeActive) {
                        if (RenderUtil.wipeProgress < 74) {
                            RenderUtil.wipeProgress += RenderUtil.wipeStep;
                        } else {
                            RenderUtil.wipeActive = false;
                        }
                    }
                    RenderUtil.drawWipe(graphics);
                } else if (fontHeight2 == 19) {
                    // At the fade midpoint the map is rebuilt and play moves to screen 13.
                    if (RenderUtil.wipeProgress == RenderUtil.WIPE_MIDPOINT) {
                        MapScene.instance.needsInit = true;
                        fontHeight2 = 13;
                    }
                    drawBackground(false);
                    graphics.setColor(149, 0, 112);
                    graphics.fillRect(20, 153, 200, 116);
                    drawPanel(1, 3, 120, 160, false);
                    // Slot highlight at x 42 + 68 × cursor: 42, 110 and 178 for the three slots.
                    drawPanel(3, 5, 31 + battleTurn * 68 + 16 - 5, 98, false);
                    drawSelectionBar(-36 + battleTurn * 68 + 17 - 5 + 3, 37, -25 + battleTurn * 68 + 17 - 5 + 3 + 2, 37, 1);
                    drawImageClipped(graphics, 40, 41, -38, 20, 92, 32, 51, 14);
                    // Sheet frames {x, y, width, height} for the three slot number labels.
                    int[][] digits = {{130, 72, 6, 10}, {135, 72, 7, 10}, {142, 72, 7, 10}};
                    for (int n = 0; n < digits.length; n++) {
                        // Each slot's box and number are placed at 34 + 69 × slot horizontally.
                        drawImageClipped(graphics, 40, -84 + n * 69 + 15, 22, 20, 19 + n * 69 + 15, 92, 27, 14);
                        drawImageClipped(graphics, 40, 47 - digits[n][0] + n * 69 + 15, 58 - digits[n][1] + 35, 20, 47 + n * 69 + 15, 93,
                                digits[n][2], digits[n][3]);
                    }
                    // The filled slot is described from the current static fields, so whatever
                    // loaded nameLetters, playerStats, heroClass and areaIndex decides what is
                    // shown.
                    if (slotStatus == 1) {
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
                            if (kingdomScores[1] < SceneController.levelTable[n][1]) {
                                comboCount2 = (short) n;
                                break;
                            }
                        }
                        // The four labels go at y 164, 188, 212 and 236, 24 pixels apart, and the
                        // values below line up with them.
                        for (int n = 0; n < labels.length; n++) {
                            graphics.setColor(0xFFFF00);
                            graphics.drawString(labels[n], 38, n * 24 + 100 + 35 + 29, 20);
                        }
                        graphics.drawString(hintText.toString(), 23 + 3 * fontHeight3 + 15, 164, 20);
                        graphics.drawString(classNames[heroClass], 23 + 3 * fontHeight3 + 15, 188, 20);
                        graphics.drawString(new StringBuffer().append(comboCount2).append("").toString(), 23 + 3 * fontHeight3 + 15, 212, 20);
                        // Maps areaIndex to a townNames index; area 1 shows townNames[5].
                        // areaIndex must be 0 to 8 for this table.
                        int[] townOrder = {0, 5, 3, 6, 1, 7, 8, 4, 2};
                        graphics.drawString(townNames[townOrder[areaIndex]], 23 + 3 * fontHeight3 + 15, 236, 20);
                    } else {
                        graphics.setColor(0xFFFF00);
                        graphics.drawString("\u7a7a", 38, 164, 20);
                    }
                    // Overwrite question on a black strip across the middle, with text at y (320 -
                    // 21) / 2 = 149.
                    if (confirmOpen) {
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, 148, 240, 20);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u662f\u5426\u8986\u76d6\u8bb0\u5f55?", 120, (320 - fontHeight3) / 2, 17);
                    }
                    drawLeftSoftKey(10, -9);
                    drawRightSoftKey(-10, -9);
                    if (RenderUtil.wipeProgress == RenderUtil.WIPE_MIDPOINT) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, 0, 240, 320);
                    }
                    if (RenderUtil.wipeActive) {
                        if (RenderUtil.wipeProgress < 74) {
                            RenderUtil.wipeProgress += RenderUtil.wipeStep;
                        } else {
                            RenderUtil.wipeActive = false;
                        }
                    }
                    RenderUtil.drawWipe(graphics);
                } else if (fontHeight2 == 16) {
                    if (RenderUtil.wipeProgress == RenderUtil.WIPE_MIDPOINT) {
                        MapScene.instance.needsInit = true;
                        fontHeight2 = 13;
                    }
                    int[][] frames = {{0, 0, 51, 14}, {0, 14, 51, 14}};
                    drawBackground(false);
                    drawPanel(1, 10, 120, 160, false);
                    drawPanel(3, 2, 29, 86 + battleTurn * 40 + 53, false);
                    // Bar y is 78 + 40 × cursor, and label rows start at y 134 with the same
                    // 40-pixel pitch.
                    drawSelectionBar(-15, 4 + battleTurn * 40 - 24 + 40 + 53 + 5, 41, 4 + battleTurn * 40 - 24 + 40 + 53 + 5, 4);
                    for (int n = 0; n < frames.length; n++) {
                        drawImageClipped(graphics, 40, 53 - frames[n][0], 87 - frames[n][1] + n * 40 + 47, 20, 53, 87 + n * 40 + 47, frames[n][2],
                                frames[n][3]);
                    }
                    if (RenderUtil.wipeProgress == RenderUtil.WIPE_MIDPOINT) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, 0, 240, 320);
                    }
                    if (RenderUtil.wipeActive) {
                        if (RenderUtil.wipeProgress < 74) {
                            RenderUtil.wipeProgress += RenderUtil.wipeStep;
                        } else {
                            RenderUtil.wipeActive = false;
                        }
                    }
                    RenderUtil.drawWipe(graphics);
                } else if (fontHeight2 == 99) {
                    // Resets text scroll each frame, so a prompt opened from here starts at the
                    // top.
                    textOffset = 0;
                    int[][] frames = {{0, 28, 61, 14}, {0, 42, 61, 14}, {0, 56, 61, 14}};
                    drawBackground(false);
                    drawPanel(1, 10, 120, 160, false);
                    drawPanel(3, 2, 29, 86 + battleTurn * 40 + 53, false);
                    drawSelectionBar(-15, 4 + battleTurn * 40 - 24 + 40 + 53 + 5, 41, 4 + battleTurn * 40 - 24 + 40 + 53 + 5, 4);
                    // Draws exactly two rows with no length check, so menuScroll must be 0 or 1
                    // for a three-entry table.
                    for (int row = this.attackPower; row < 2 + this.attackPower; row++) {
                        drawImageClipped(graphics, 56, 53 - frames[row][0], 87 - frames[row][1] + (row - this.attackPower) * 40 + 47, 20, 53,
                                87 + (row - this.attackPower) * 40 + 47, frames[row][2], frames[row][3]);
                    }
                    Config.drawPrevArrowV(76, 116);
                    Config.drawNextArrowV(76, 199);
                } else if (fontHeight2 == 97) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.setColor(0xFFFFFF);
                    if (uploadStep == 0) {
                        graphics.drawString("QQ\u6e38\u620f\u79ef\u5206", 120, 7, 17);
                        hintText = new StringBuffer();
                        // The current score is built into the scrolling explanation text.
                        hintText.append(new StringBuffer().append("\u60a8\u5f53\u524d\u7684\u79ef\u5206").append(uploadScore)
                                .append("\u5206\uff0c\u514d\u8d39\u4e0a\u4f20\uff0c\u4e0d\u542b\u901a\u8baf\u8d39\uff0cQQ\u6e38\u620f\u79ef\u5206\uff0c\u6311\u6218QQ\u624b\u6e38PK\u53f0\uff0cPK\u82f1\u96c4\u699c\uff0c\u8d62\u53d6\u5927\u5956\uff01")
                                .toString());
                        graphics.setClip(0, 0, 240, 320);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 51, 0, 0, 240, 320, 0xFFFF00, 0);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u514d\u8d39\u4e0a\u4f20", 5, 320 - fontHeight3 - 10, 20);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight3 - 5, 320 - fontHeight3 - 10, 20);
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
                        graphics.drawString("\u786e\u5b9a", 5, 320 - fontHeight3 - 10, 20);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight3 - 5, 320 - fontHeight3 - 10, 20);
                    } else if (uploadStep == 2) {
                        graphics.setColor(0xFFFFFF);
                        if (!canUpdate) {
                            // The dots cycle every three frames over a nine-frame period: one dot,
                            // two, three.
                            if (frameTick % 9L < 3L) {
                                graphics.drawString("\u4e0a\u4f20\u4e2d,\u8bf7\u7a0d\u540e.", (240 - 7 * fontHeight3) / 2,
                                        (320 - fontHeight3) / 2, 20);
                            } else if (frameTick % 9L < 6L) {
                                graphics.drawString("\u4e0a\u4f20\u4e2d,\u8bf7\u7a0d\u540e..", (240 - 7 * fontHeight3) / 2,
                                        (320 - fontHeight3) / 2, 20);
                            } else {
                                graphics.drawString("\u4e0a\u4f20\u4e2d,\u8bf7\u7a0d\u540e...", (240 - 7 * fontHeight3) / 2,
                                        (320 - fontHeight3) / 2, 20);
                            }
                            // Time-out: once the counter is above 10 at this check, the wait is
                            // treated as finished and the result shows next frame.
                            if (saveSlot > 10) {
                                canUpdate = true;
                            }
                            saveSlot++;
                        } else {
                            // Only the cancel key is offered with the result.
                            if (isTitleScreen) {
                                graphics.drawString("\u606d\u559c\u4f60", 120, 7, 17);
                                graphics.drawString("\u79ef\u5206\u5df2\u6210\u529f\u4e0a\u4f20", 120, 27, 17);
                            } else {
                                graphics.drawString("\u79ef\u5206\u4e0a\u4f20\u5931\u8d25", 120, 27, 17);
                            }
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight3 - 5, 320 - fontHeight3 - 10, 20);
                        }
                    }
                } else if (fontHeight2 == 96) {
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
                    graphics.drawString("\u767b\u9646", 5, 320 - fontHeight3 - 10, 20);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight3 - 5, 320 - fontHeight3 - 10, 20);
                } else if (fontHeight2 == 95) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.setColor(0xFFFFFF);
                    hintText = new StringBuffer();
                    hintText.append("\u6e38\u620f\u4e2d\u6bcf\u6551\u5230\u4e00\u4e2a\u5929\u4f7f\u83b7\u5f9710\u79ef\u5206");
                    graphics.setClip(0, 0, 240, 320);
                    RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 12, 0, 12, 240, 10 * lineHeight, 0xFFFF00, textOffset);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight3 - 5, 320 - fontHeight3 - 10, 20);
                } else if (fontHeight2 == mode) {
                    // Clears text scroll so any store prompt opened from here starts at the top.
                    textOffset = 0;
                    int[][] frames = {{0, 84, 240, 14}, {0, 98, 240, 14}, {0, 112, 240, 14}, {0, 126, 240, 14},
                            {0, 154, 240, 14}};
                    drawBackground(false);
                    drawPanel(1, 7, 120, 160, false);
                    drawPanel(3, 2, 28, 40 + battleTurn * 40 + 41, false);
                    drawSelectionBar(-14, 44 + battleTurn * 40 - 24, 40, 44 + battleTurn * 40 - 24, 4);
                    // Draws five rows with no length check against a five-entry table, so
                    // menuScroll must stay 0.
                    for (int row = this.attackPower; row < 5 + this.attackPower; row++) {
                        drawImageClipped(graphics, 56, 54 - frames[row][0], 74 - frames[row][1] + (row - this.attackPower) * 40, 20, 54,
                                74 + (row - this.attackPower) * 40, frames[row][2], frames[row][3]);
                    }
                    Config.drawPrevArrowV(76, 39);
                    Config.drawNextArrowV(76, 277);
                } else if (fontHeight2 == heroLevel) {
                    if (awaitingResult) {
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u8bf4\u660e", 120, 20, 17);
                        String[] texts = {"\u83b7\u5f972000\u91d1\u94b1\uff0c\u4e702\u6b21\u9001\uff11\u6b21\u3002(\u672c\u6b21\u4e3a\u7b2c\u4e00\u6b21\u8d2d\u4e70)",
                                "\u83b7\u5f972000\u91d1\u94b1\uff0c\u4e702\u6b21\u9001\uff11\u6b21\u3002(\u672c\u6b21\u4e3a\u7b2c\u4e8c\u6b21\u8d2d\u4e70\uff0c\u6fc0\u6d3b\u5373\u53ef\u4eab\u53d7\u8d60\u9001)"};
                        hintText = new StringBuffer();
                        hintText.append(texts[debugMode % 2]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u8d2d\u4e70", 5, 320 - fontHeight3 - 10, 20);
                    } else if (hasSavedGame) {
                        String[] texts = {"\u8d2d\u4e70\u6210\u529f\uff0c\u83b7\u5f972000\u91d1\u94b1",
                                "\u8d2d\u4e70\u6210\u529f\uff0c\u83b7\u5f974000\u91d1\u94b1"};
                        hintText = new StringBuffer();
                        hintText.append(texts[debugMode % 2]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                    }
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight3 - 5, 320 - fontHeight3 - 10, 20);
                } else if (fontHeight2 == heroHp) {
                    if (awaitingResult) {
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u8bf4\u660e", 120, 20, 17);
                        String[] texts = {"\u83b7\u5f97\uff12\u500d\u7684\u6e38\u620f\u7ecf\u9a8c",
                                "\u83b7\u5f97\uff14\u500d\u7684\u6e38\u620f\u7ecf\u9a8c",
                                "\u83b7\u5f97\uff18\u500d\u7684\u6e38\u620f\u7ecf\u9a8c",
                                "\u6b64\u9879\u529f\u80fd\u5df2\u7ecf\u5168\u90e8\u5f00\u901a\uff0c\u8bf7\u8fd4\u56de"};
                        hintText = new StringBuffer();
                        hintText.append(texts[attackBoost]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                        if (attackBoost < 3) {
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u8d2d\u4e70", 5, 320 - fontHeight3 - 10, 20);
                        }
                    } else if (hasSavedGame) {
                        String[] texts = {"\u8d2d\u4e70\u6210\u529f\uff0c\u83b7\u5f97\uff12\u500d\u7684\u6e38\u620f\u7ecf\u9a8c",
                                "\u8d2d\u4e70\u6210\u529f\uff0c\u83b7\u5f97\uff14\u500d\u7684\u6e38\u620f\u7ecf\u9a8c",
                                "\u8d2d\u4e70\u6210\u529f\uff0c\u83b7\u5f97\uff18\u500d\u7684\u6e38\u620f\u7ecf\u9a8c"};
                        hintText = new StringBuffer();
                        hintText.append(texts[attackBoost]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                    }
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight3 - 5, 320 - fontHeight3 - 10, 20);
                } else if (fontHeight2 == heroMp) {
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
                            graphics.drawString("\u8d2d\u4e70", 5, 320 - fontHeight3 - 10, 20);
                        }
                    } else if (hasSavedGame) {
                        String[] texts = {"\u6fc0\u6d3b\u6210\u529f\uff0c\u8fd8\u9700\u8981\u6fc0\u6d3b1\u6b21",
                                "\u6fc0\u6d3b\u6210\u529f\uff0c\u540e\u7eed\u5267\u60c5\u5f00\u542f\uff0c\u7b49\u7ea7\u4e0a\u965020\u7ea7"};
                        hintText = new StringBuffer();
                        hintText.append(texts[activateCount]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                    }
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight3 - 5, 320 - fontHeight3 - 10, 20);
                } else if (fontHeight2 == heroAttack) {
                    if (awaitingResult) {
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("\u8bf4\u660e", 120, 20, 17);
                        String[] texts = {"\u6bcf\u573a\u6218\u6597\u83b7\u5f97\uff12\u500d\u7684\u91d1\u94b1",
                                "\u6b64\u9879\u529f\u80fd\u5df2\u7ecf\u5f00\u901a\uff0c\u8bf7\u8fd4\u56de"};
                        hintText = new StringBuffer();
                        hintText.append(texts[armorId == 0 ? 0 : 1]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                        if (armorId == 0) {
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString("\u8d2d\u4e70", 5, 320 - fontHeight3 - 10, 20);
                        }
                    } else if (hasSavedGame) {
                        String[] texts = {"\u6fc0\u6d3b\u6210\u529f\uff0c\u6bcf\u573a\u6218\u6597\u83b7\u5f97\uff12\u500d\u91d1\u94b1"};
                        hintText = new StringBuffer();
                        hintText.append(texts[0]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                    }
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight3 - 5, 320 - fontHeight3 - 10, 20);
                } else if (fontHeight2 == helpScreen) {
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
                            graphics.drawString("\u8d2d\u4e70", 5, 320 - fontHeight3 - 10, 20);
                        }
                    } else if (hasSavedGame) {
                        String[] texts = {"\u6fc0\u6d3b\u6210\u529f\uff0c\u8fd8\u9700\u8981\u6fc0\u6d3b1\u6b21",
                                "\u6fc0\u6d3b\u6210\u529f\uff0c\u540e\u7eed\u5267\u60c5\u5f00\u542f\uff0c\u7b49\u7ea7\u4e0a\u965020\u7ea7"};
                        hintText = new StringBuffer();
                        hintText.append(texts[activateCount]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                    }
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight3 - 5, 320 - fontHeight3 - 10, 20);
                } else if (fontHeight2 == exitScreen) {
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
                            graphics.drawString("\u8d2d\u4e70", 5, 320 - fontHeight3 - 10, 20);
                        }
                    } else if (hasSavedGame) {
                        String[] texts = {"\u6fc0\u6d3b\u6210\u529f\uff0c\u8fd8\u9700\u8981\u6fc0\u6d3b2\u6b21",
                                "\u6fc0\u6d3b\u6210\u529f\uff0c\u8fd8\u9700\u8981\u6fc0\u6d3b1\u6b21",
                                "\u6fc0\u6d3b\u6210\u529f\uff0c\u83b7\u5f972\u500d\u7ecf\u9a8c\uff0c2\u500d\u91d1\u94b1\uff0c4000\u91d1\u94b1"};
                        hintText = new StringBuffer();
                        hintText.append(texts[expBonusTier]);
                        RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, hintText, 120, 52, 0, 52, 240, 5 * lineHeight, 0xFFFF00, textOffset);
                    }
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u53d6\u6d88", 240 - 2 * fontHeight3 - 5, 320 - fontHeight3 - 10, 20);
                } else {
                    // Activation result screen; purchase overlays are never drawn here.
                    if (fontHeight2 == 108) {
                        switch (frameCounter) {
                            // Each finished state shows its message and an OK key, then skips to
                            // the end of the labeled block.
                            case 1:
                                graphics.setColor(0xFFFFFF);
                                graphics.drawString("[\u7531mk\u6fc0\u6d3b\u5206\u4eab]", 120, (320 - fontHeight3) / 2, 17);
                                graphics.setColor(0xFFFFFF);
                                graphics.drawString("\u786e\u5b9a", 5, 320 - fontHeight3 - 10, 20);
                                break done;
                            case 2:
                                graphics.setColor(0xFFFFFF);
                                graphics.drawString("\u6fc0\u6d3b\u5931\u8d25", 120, (320 - fontHeight3) / 2, 17);
                                graphics.setColor(0xFFFFFF);
                                graphics.drawString("\u786e\u5b9a", 5, 320 - fontHeight3 - 10, 20);
                                break done;
                            case 3:
                                graphics.setColor(0xFFFFFF);
                                // Once the request is done, the message buffer is emptied, the
                                // state is chosen from Dialog.result and the dialog is closed. The
                                // result text appears from the next frame.
                                if (canUpdate) {
                                    messageBuffer.delete(0, messageBuffer.length());
                                    if (Dialog.result == 1) {
                                        frameCounter = 1;
                                    } else {
                                        frameCounter = 2;
                                    }
                                    activeMenu.close();
                                    activeMenu = null;
                                    break done;
                                }
                                // Same three-step dot animation as the upload wait.
                                if (frameTick % 9L < 3L) {
                                    graphics.drawString("\u6fc0\u6d3b\u4e2d,\u8bf7\u7a0d\u540e.", (240 - 7 * fontHeight3) / 2,
                                            (320 - fontHeight3) / 2, 20);
                                    break done;
                                }
                                if (frameTick % 9L < 6L) {
                                    graphics.drawString("\u6fc0\u6d3b\u4e2d,\u8bf7\u7a0d\u540e..", (240 - 7 * fontHeight3) / 2,
                                            (320 - fontHeight3) / 2, 20);
                                    break done;
                                }
                                graphics.drawString("\u6fc0\u6d3b\u4e2d,\u8bf7\u7a0d\u540e...", (240 - 7 * fontHeight3) / 2,
                                        (320 - fontHeight3) / 2, 20);
                                break done;
                            default:
                                break done;
                        }
                    }
                    // Five-row menu of small art frames.
                    if (fontHeight2 == 86) {
                        // Reaching 20 jumps the highlight to row 3 and starts the count again.
                        if (frameDelay == 20) {
                            battleTurn = 3;
                            frameDelay = 0;
                        }
                        int[][] frames = {{0, 28, 18, 13}, {17, 28, 19, 13}, {0, 42, 19, 13}, {19, 42, 19, 13},
                                {0, 56, 19, 13}};
                        drawBackground(false);
                        drawPanel(1, 7, 120, 160, false);
                        drawPanel(3, 2, 28, 40 + battleTurn * 40 + 41, false);
                        drawSelectionBar(-14, 44 + battleTurn * 40 - 24, 40, 44 + battleTurn * 40 - 24, 4);
                        // Stops at the table's end, so at most five rows are drawn.
                        for (int row = this.attackPower; row < 5 + this.attackPower && row < frames.length; row++) {
                            drawImageClipped(graphics, 56, 69 - frames[row][0], 74 - frames[row][1] + (row - this.attackPower) * 40, 20, 69,
                                    74 + (row - this.attackPower) * 40, frames[row][2], frames[row][3]);
                        }
                        Config.drawPrevArrowV(76, 39);
                        Config.drawNextArrowV(76, 277);
                        drawLeftSoftKey(10, -9);
                        drawRightSoftKey(-10, -9);
                    } else if (fontHeight2 == 5) {
                        // Leaving the options menu flag off marks this menu as the one in use.
                        arrowActive = false;
                        if (RenderUtil.wipeProgress == RenderUtil.WIPE_MIDPOINT) {}
                        int[][] frames = {{0, 0, 240, 14}, {51, 0, 51, 14}, {1, 14, 240, 14}, {0, 28, 51, 14},
                                {0, 42, 51, 14}, {0, 56, 51, 14}, {0, 168, 240, 14}, {0, 70, 51, 14}};
                        drawBackground(false);
                        drawPanel(1, 7, 120, 160, false);
                        drawPanel(3, 2, 28, 40 + battleTurn * 40 + 41, false);
                        drawSelectionBar(-15, 4 + battleTurn * 40 - 24 + 40, 41, 4 + battleTurn * 40 - 24 + 40, 4);
                        for (int row = this.attackPower; row < 5 + this.attackPower; row++) {
                            // Rows 0, 2 and 6 use image 56, the 240-wide art, and other rows image
                            // 40. The x term reduces to 54 - sheet x, so every row lands at x 54.
                            drawImageClipped(graphics, row != 0 && row != 2 && row != 6 ? 40 : 56, 34 - frames[row][0] + 13 + 7,
                                    34 - frames[row][1] + (row - this.attackPower) * 40 + 41, 20, 54, 34 + (row - this.attackPower) * 40 + 40,
                                    frames[row][2], frames[row][3]);
                        }
                        Config.drawPrevArrowV(76, 39);
                        Config.drawNextArrowV(76, 277);
                        if (RenderUtil.wipeProgress == RenderUtil.WIPE_MIDPOINT) {
                            graphics.setClip(0, 0, 240, 320);
                            graphics.setColor(0x000000);
                            graphics.fillRect(0, 0, 240, 320);
                        }
                        if (RenderUtil.wipeActive) {
                            if (RenderUtil.wipeProgress < 74) {
                                RenderUtil.wipeProgress += RenderUtil.wipeStep;
                            } else {
                                RenderUtil.wipeActive = false;
                            }
                        }
                        RenderUtil.drawWipe(graphics);
                    } else if (fontHeight2 == 9) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, 0, 240, 320);
                        drawPanel(1, 17, 120, 160, false);
                        drawPanel(1, 11, 120, 160, false);
                        drawImageClipped(graphics, 40, 94, -16, 20, 94, 40, 51, 14);
                        graphics.setColor(0xFFFFFF);
                        for (int line = listScrollTop; line < 7 + listScrollTop; line++) {
                            // Lines start at x (240 - 210) / 2 + 15 = 30 and y 90, 23 pixels
                            // apart.
                            graphics.drawString(creditLines[line], (240 - 10 * fontHeight3) / 2 + 15, 50 + (line - listScrollTop) * lineHeight + 40, 20);
                        }
                        // The up arrow shows unless at the top; the down arrow shows unless the
                        // last seven lines are in view.
                        if (listScrollTop != 0) {
                            Config.drawPrevArrowV(208, 83);
                        }
                        if (listScrollTop != creditLines.length - 7) {
                            Config.drawNextArrowV(208, 248);
                        }
                        drawLeftSoftKey(10, -9);
                        drawRightSoftKey(-10, -9);
                    } else if (fontHeight2 == 7) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, 0, 240, 320);
                        drawPanel(1, 17, 120, 160, false);
                        drawPanel(1, 11, 120, 160, false);
                        drawImageClipped(graphics, 40, 94, 12, 20, 94, 40, 51, 14);
                        for (int n = 0; n < 5; n++) {
                            // Five pips 15 pixels apart from x 85. Pips with index at least 5 -
                            // volumeLevel take art 12 pixels further along the sheet, so at volume
                            // 2 that is pips 3 and 4.
                            drawImageClipped(graphics, 99, 33 + n * 15 + (n >= 5 - volumeLevel ? 12 : 0), 111, 20, 85 + n * 15, 128, 11, 11);
                        }
                        graphics.setColor(0xFFFF00);
                        graphics.drawString("\u9ad8", 47, 128, 20);
                        graphics.drawString("\u4f4e", 184, 128, 20);
                        graphics.setColor(0xFFFF00);
                        // The selected choice, on or off, is drawn in magenta and the other in
                        // yellow.
                        if (soundEnabled) {
                            graphics.setColor(255, 0, 168);
                        }
                        graphics.drawString("\u5f00\u542f", 120, 187, 17);
                        graphics.setColor(0xFFFF00);
                        if (!soundEnabled) {
                            graphics.setColor(255, 0, 168);
                        }
                        graphics.drawString("\u5173\u95ed", 120, 210, 17);
                        // The arrow sits beside the on label at y 190, or 23 lower beside off.
                        Config.drawNextArrowH(80, 134 + (soundEnabled ? 0 : 23) + 56);
                        // The left arrow shows until volume 5 and the right arrow until volume 0.
                        if (volumeLevel != 5) {
                            Config.drawPrevArrowH(71, 129);
                        }
                        if (volumeLevel != 0) {
                            Config.drawNextArrowH(162, 129);
                        }
                        drawLeftSoftKey(10, -9);
                        drawRightSoftKey(-10, -9);
                    } else if (fontHeight2 == 8) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, 0, 240, 320);
                        drawPanel(1, 17, 120, 160, false);
                        drawPanel(1, 11, 120, 160, false);
                        drawImageClipped(graphics, 40, 94, -2, 20, 94, 40, 51, 14);
                        graphics.setColor(0xFFFFFF);
                        for (int line = listScrollTop; line < 7 + listScrollTop; line++) {
                            graphics.drawString(controlHints[line], 120, 50 + (line - listScrollTop) * lineHeight + 40, 17);
                        }
                        if (listScrollTop != 0) {
                            Config.drawPrevArrowV(208, 83);
                        }
                        if (listScrollTop != controlHints.length - 7) {
                            Config.drawNextArrowV(208, 248);
                        }
                        drawLeftSoftKey(10, -9);
                        drawRightSoftKey(-10, -9);
                    } else if (fontHeight2 == 18) {
                        // The title screen draws itself entirely.
                        drawTitle();
                    } else if (fontHeight2 == 15) {
                        // At the fade midpoint with a town entry pending, the map is rebuilt and
                        // the area's event starts: area 2 gives event 45.
                        if (RenderUtil.wipeProgress == RenderUtil.WIPE_MIDPOINT && isInShop) {
                            MapScene.instance.needsInit = true;
                            fontHeight2 = 13;
                            SceneController.sceneActive = true;
                            SceneController.eventId = areaIndex + 43;
                            SceneController.scrollOffset = 0;
                            isInShop = false;
                        }
                        // Menu drawing depends on whether it was opened from the walking map.
                        drawMenu(inSelection);
                        if (RenderUtil.wipeProgress == RenderUtil.WIPE_MIDPOINT) {
                            graphics.setClip(0, 0, 240, 320);
                            graphics.setColor(0x000000);
                            graphics.fillRect(0, 0, 240, 320);
                        }
                        if (RenderUtil.wipeActive) {
                            if (RenderUtil.wipeProgress < 74) {
                                RenderUtil.wipeProgress += RenderUtil.wipeStep;
                            } else {
                                RenderUtil.wipeActive = false;
                            }
                        }
                        RenderUtil.drawWipe(graphics);
                    } else {
                        // shop: 1 buy, 2 sell, 3 identify, 4 learn magic
                        if (fontHeight2 == 12) {
                            // Shop.
                            graphics.setClip(0, 0, 240, 320);
                            drawBackground(false);
                            // Every mode except the counter menu gets a dark info box. Modes 3 and
                            // 4 start it 25 pixels higher and 26 taller, y 109 to 309 against 134
                            // to 308.
                            if (battleRound != 0) {
                                graphics.setColor(15, 0, 80);
                                graphics.fillRect(12, 134 + (battleRound > 2 ? -25 : 0), 215, 174 + (battleRound > 2 ? 26 : 0));
                                graphics.setColor(112, 157, 205);
                                graphics.drawRect(12, 134 + (battleRound > 2 ? -25 : 0), 215, 174 + (battleRound > 2 ? 26 : 0));
                                graphics.setColor(0xFFFFFF);
                            }
                            // Title art per mode 1 to 4 and the four tab labels, each {sheet x,
                            // sheet y, width, height}.
                            int[][] titles = {{157, 29, 28, 13}, {157, 42, 27, 13}, {157, 56, 28, 13}, {103, 0, 27, 14}};
                            int[][] tabs = {{184, 14, 27, 14}, {184, 28, 27, 14}, {184, 42, 27, 14}, {184, 56, 27, 14}};
                            // List row pitch, shared by the tables, pointer and marker below.
                            int rowHeight = 34;
                            switch (battleRound) {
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
                                        // stripLineStartPunctuation changes the buffer it is given.
                                        StringBuffer[] buffers = new StringBuffer[4];
                                        for (int n = 0; n < texts.length; n++) {
                                            buffers[n] = new StringBuffer(texts[n]);
                                            stripLineStartPunctuation(buffers[n], fontSize);
                                        }
                                        drawPanel(1, 6, 120, 160, false);
                                        // The highlight and bar follow shopChoice with a 40-pixel
                                        // pitch, matching the title rows.
                                        drawPanel(3, 5, 167, 93 + currentSaveSlot * 40 - 25, false);
                                        drawSelectionBar(103, 61 + currentSaveSlot * 40 - 29 - 25, 116, 61 + currentSaveSlot * 40 - 25 - 29, 1);
                                        // Only the greeting for the highlighted choice is wrapped
                                        // and drawn; its line count is kept in
                                        // RenderUtil.lineCount.
                                        RenderUtil.lineCount = RenderUtil.drawWrappedText(graphics, fontSize, lineHeight, buffers[currentSaveSlot], 120, 245, 0, 0, 240, 320, 0xFFFFFF, 0);
                                        for (int n = 0; n < titles.length; n++) {
                                            drawImageClipped(graphics, 40, 94 - titles[n][0] + 50 + 20, 66 - titles[n][1] + 21 + n * 40 - 25, 20,
                                                    164, 87 + n * 40 - 25, titles[n][2], titles[n][3]);
                                        }
                                        // Shopkeeper art at x 11, y 140.
                                        drawImageClipped(graphics, 49, -522, 140, 20, 11, 140, 118, 99);
                                        drawLeftSoftKey(0, 0);
                                        drawRightSoftKey(0, 0);
                                        break done;
                                    }
                                // Buy list for the selected tab.
                                case 1:
                                    drawPanel(1, 4, 120, 160, false);
                                    // The tab highlight moves 54 pixels per tab, the same spacing
                                    // as the tab labels.
                                    drawImageClipped(graphics, 99, -65 + cursorCol * 54 + 10, 84, 20, 12 + cursorCol * 54 + 10, 107, 35, 22);
                                    drawImageClipped(graphics, 40, 62 - titles[0][0] + 13 + 30, 9 - titles[0][1] + 5 + 19, 20, 105, 33, titles[0][2],
                                            titles[0][3]);
                                    // Shows playerStats[0] as the gold figure.
                                    Config.drawDigits(graphics, 99, kingdomScores[0], 103, 76, 10, 70, 8, 7, 10);
                                    for (int n = 0; n < tabs.length; n++) {
                                        drawImageClipped(graphics, 40, -24 - tabs[n][0] + 50 + n * 54, 61 - tabs[n][1] + 50, 20,
                                                26 + n * 54, 111, tabs[n][2], tabs[n][3]);
                                    }
                                    drawBuyTable(23, 139, 124, 139, 183, 139, "\u7269\u54c1", "\u7c7b\u522b", "\u4ef7\u683c",
                                            battleGrid[cursorCol], (byte) rowHeight);
                                    // Marker and pointer follow listCursor at the 34-pixel row
                                    // pitch.
                                    drawImageClipped(graphics, 99, -17, 153 + cursorRow * rowHeight, 20, 23, 170 + cursorRow * rowHeight, 11, 11);
                                    drawPointer(0, 3, 28, 175 + cursorRow * rowHeight, false);
                                    // The detail view covers the top 67 pixels with the chosen
                                    // item's text.
                                    if (dragging) {
                                        graphics.setColor(0x000000);
                                        graphics.fillRect(0, 0, 240, 67);
                                        drawPanel(1, 5, 120, 69, false);
                                        // The cursor counts visible rows, so listScroll is added
                                        // to reach the list entry.
                                        activeUnit = battleGrid[cursorCol][cursorRow + cursor];
                                        fillItemInfo(activeUnit);
                                        // Price comes from the text fillItemInfo put in itemPrice.
                                        costUnit = Integer.parseInt(itemPrice.toString());
                                        // The outcome texts replace the item text; the
                                        // not-enough-gold text is applied last, so it wins when
                                        // both flags are set.
                                        if (bought) {
                                            itemInfo = new StringBuffer("\u8d2d\u4e70\u6210\u529f");
                                        }
                                        if (cancelled) {
                                            itemInfo = new StringBuffer("\u4f59\u989d\u4e0d\u8db3");
                                        }
                                        RenderUtil.lineCount = RenderUtil.drawWrappedText(graphics, fontSize, lineHeight, itemInfo, 120, 19, 0, 19, 240, 1 * lineHeight, 0xFFFFFF, infoScrollY);
                                        // More than one wrapped line shows the bouncing scroll
                                        // hint, whose offset cycles with frameTick modulo 3.
                                        if (RenderUtil.lineCount != 1) {
                                            drawImageClipped(graphics, 99, 93, 9 + (int) (-42L - frameTick % 3L), 20, 218, 9 + (int) (32L - frameTick % 3L),
                                                    9, 6);
                                            Config.drawPrevArrowV(218, 6);
                                        }
                                        // The confirm art shows only before any outcome text.
                                        if (!bought && !cancelled) {
                                            drawImageClipped(graphics, 54, 93, 46, 20, 93, 46, 55, 13);
                                        }
                                        drawLeftSoftKey(13, -256);
                                        drawRightSoftKey(-13, -256);
                                    }
                                    break done;
                                // Sell list, laid out like buying but with a quantity column.
                                case 2:
                                    drawPanel(1, 4, 120, 160, false);
                                    drawImageClipped(graphics, 40, 62 - titles[1][0] + 13 + 30, 9 - titles[1][1] + 5 + 19, 20, 105, 33, titles[1][2],
                                            titles[1][3]);
                                    drawImageClipped(graphics, 99, -65 + cursorCol * 54 + 10, 84, 20, 12 + cursorCol * 54 + 10, 107, 35, 22);
                                    Config.drawDigits(graphics, 99, kingdomScores[0], 103, 76, 10, 70, 8, 7, 10);
                                    for (int n = 0; n < tabs.length; n++) {
                                        drawImageClipped(graphics, 40, -24 - tabs[n][0] + 50 + n * 54, 61 - tabs[n][1] + 50, 20,
                                                26 + n * 54, 111, tabs[n][2], tabs[n][3]);
                                    }
                                    drawSellTable(23, 139, 124, 139, 183, 139, "\u7269\u54c1", "\u6570\u91cf", "\u4ef7\u683c",
                                            battleGrid[cursorCol], (byte) rowHeight);
                                    drawImageClipped(graphics, 99, -17, 153 + cursorRow * rowHeight, 20, 23, 170 + cursorRow * rowHeight, 11, 11);
                                    drawPointer(0, 3, 28, 175 + cursorRow * rowHeight, false);
                                    if (dragging) {
                                        graphics.setColor(0x000000);
                                        graphics.fillRect(0, 0, 240, 67);
                                        drawPanel(1, 5, 120, 69, false);
                                        activeUnit = battleGrid[cursorCol][cursorRow + cursor];
                                        fillItemInfo(activeUnit);
                                        // Sell price is half the list price, rounded down: 151
                                        // gives 75.
                                        costUnit = Integer.parseInt(itemPrice.toString()) / 2;
                                        // noneOwned is applied after soldOk, so it wins when both
                                        // are set.
                                        if (fireDone) {
                                            itemInfo = new StringBuffer("\u5356\u51fa\u6210\u529f");
                                        }
                                        if (attacking) {
                                            itemInfo = new StringBuffer("\u6301\u6709\u6570\u91cf\u4e3a\u96f6");
                                        }
                                        RenderUtil.lineCount = RenderUtil.drawWrappedText(graphics, fontSize, lineHeight, itemInfo, 120, 19, 0, 19, 240, 1 * lineHeight, 0xFFFFFF, infoScrollY);
                                        if (RenderUtil.lineCount != 1) {
                                            drawImageClipped(graphics, 99, 93, 9 + (int) (-42L - frameTick % 3L), 20, 218, 9 + (int) (32L - frameTick % 3L),
                                                    9, 6);
                                            Config.drawPrevArrowV(218, 6);
                                        }
                                        if (!fireDone && !attacking) {
                                            drawImageClipped(graphics, 54, 93, 46, 20, 93, 46, 55, 13);
                                        }
                                        drawLeftSoftKey(13, -256);
                                        drawRightSoftKey(-13, -256);
                                    }
                                    break done;
                                // Identify list.
                                case 3:
                                    drawPanel(1, 8, 120, 160, false);
                                    drawImageClipped(graphics, 40, 62 - titles[2][0] + 13 + 30, 9 - titles[2][1] + 5 + 19, 20, 105, 33, titles[2][2],
                                            titles[2][3]);
                                    Config.drawDigits(graphics, 99, kingdomScores[0], 103, 76, 10, 70, 8, 7, 10);
                                    // Nothing to identify: a message replaces the list and paint
                                    // returns.
                                    if (hasMoved) {
                                        graphics.setColor(0x000000);
                                        graphics.fillRect(0, 0, 240, 67);
                                        RenderUtil.lineCount = RenderUtil.drawWrappedText(graphics, fontSize, lineHeight, new StringBuffer("\u65e0\u9053\u5177\u9274\u5b9a"), 120,
                                                10, 0, 10, 240, 1 * lineHeight, 0xFFFFFF, infoScrollY);
                                        drawPanel(1, 5, 120, 69, false);
                                        drawRightSoftKey(-13, -256);
                                        return;
                                    }
                                    // Shifts the table by -3, -15; the reverse translate after the
                                    // pointer must stay paired with it, since a translation lasts
                                    // for the rest of the frame.
                                    graphics.translate(-3, -15);
                                    drawIdentifyTable(23, 139, 124, 139, 193, 139, "\u7269\u54c1", "\u7c7b\u522b", "\u4ef7\u683c", armorIds,
                                            (byte) rowHeight);
                                    drawImageClipped(graphics, 99, -17, 153 + cursorRow * rowHeight, 20, 23, 170 + cursorRow * rowHeight, 11, 11);
                                    drawPointer(0, 3, 28, 175 + cursorRow * rowHeight, false);
                                    graphics.translate(3, 15);
                                    if (dragging) {
                                        graphics.setColor(0x000000);
                                        graphics.fillRect(0, 0, 240, 67);
                                        drawPanel(1, 5, 120, 69, false);
                                        activeUnit = armorIds[cursorRow + cursor];
                                        // Computed before the item text is filled in.
                                        this.armorValue = indexOfKey(activeUnit);
                                        fillItemInfo(activeUnit);
                                        costUnit = Integer.parseInt(itemPrice.toString());
                                        // Outcome order: identified success prefixes the text, an
                                        // unidentified item replaces it, and a gold shortfall
                                        // replaces everything, so the last applicable rule wins.
                                        if (isSelectedMenu) {
                                            StringBuffer buffer = new StringBuffer(itemInfo.toString());
                                            itemInfo = new StringBuffer(new StringBuffer()
                                                    .append("\u9274\u5b9a\u6210\u529f\uff0c").append(buffer.toString())
                                                    .toString());
                                        }
                                        if (isUnidentified(armorIds[cursorRow + cursor])) {
                                            itemInfo = new StringBuffer("\u672a\u9274\u5b9a");
                                        }
                                        if (cancelled) {
                                            itemInfo = new StringBuffer("\u4f59\u989d\u4e0d\u8db3");
                                        }
                                        RenderUtil.lineCount = RenderUtil.drawWrappedText(graphics, fontSize, lineHeight, itemInfo, 120, 19, 0, 19, 240, 1 * lineHeight, 0xFFFFFF, infoScrollY);
                                        if (RenderUtil.lineCount != 1) {
                                            drawImageClipped(graphics, 99, 93, 9 + (int) (-42L - frameTick % 3L), 20, 218, 9 + (int) (32L - frameTick % 3L),
                                                    9, 6);
                                            Config.drawPrevArrowV(218, 6);
                                        }
                                        if (!cancelled && !isSelectedMenu) {
                                            drawImageClipped(graphics, 54, 93, 33, 20, 93, 46, 55, 13);
                                        }
                                        drawLeftSoftKey(13, -256);
                                        drawRightSoftKey(-13, -256);
                                    }
                                    break done;
                                // Magic learning list.
                                case 4:
                                    drawPanel(1, 8, 120, 160, false);
                                    drawImageClipped(graphics, 40, 62 - titles[3][0] + 13 + 30, 9 - titles[3][1] + 5 + 19, 20, 105, 33, titles[3][2],
                                            titles[3][3]);
                                    Config.drawDigits(graphics, 99, kingdomScores[0], 103, 76, 10, 70, 8, 7, 10);
                                    // Nothing to learn: the plain break leaves the switch and
                                    // reaches the return after it.
                                    if (hasActed) {
                                        graphics.setColor(0x000000);
                                        graphics.fillRect(0, 0, 240, 67);
                                        RenderUtil.lineCount = RenderUtil.drawWrappedText(graphics, fontSize, lineHeight, new StringBuffer("\u65e0\u9b54\u6cd5\u5b66\u4e60"), 120,
                                                10, 0, 10, 240, 1 * lineHeight, 0xFFFFFF, infoScrollY);
                                        drawPanel(1, 5, 120, 69, false);
                                        drawRightSoftKey(-13, -256);
                                        break;
                                    }
                                    // Shifted like the identify table and shifted back after the
                                    // pointer.
                                    graphics.translate(-3, -15);
                                    drawMagicTable(57, 139, 124, 139, 169, 139, "\u540d\u79f0", "", "\u4ef7\u683c", itemIndices,
                                            (byte) rowHeight);
                                    drawImageClipped(graphics, 99, 17, 153 + cursorRow * rowHeight, 20, 57, 170 + cursorRow * rowHeight, 11, 11);
                                    drawPointer(0, 3, 62, 175 + cursorRow * rowHeight, false);
                                    graphics.translate(3, 15);
                                    if (dragging) {
                                        graphics.setColor(0x000000);
                                        graphics.fillRect(0, 0, 240, 67);
                                        drawPanel(1, 5, 120, 69, false);
                                        activeUnit = itemIndices[cursorRow + cursor];
                                        // Slot lookup runs for the selected magic each frame the
                                        // detail view is open.
                                        reserveIndex = indexOfBag(activeUnit);
                                        // Magic prices come from itemPrices by magic id rather
                                        // than from item text.
                                        costUnit = itemPrices[itemIndices[cursorRow + cursor]];
                                        StringBuffer buffer = new StringBuffer(textBuffers[activeUnit].toString());
                                        // Appends the four mana costs from spellStats columns 1 to
                                        // 4 after the description.
                                        buffer.append(new StringBuffer()
                                                .append("\uff0c\u9700\u8981\uff1a\u7eff\u9b54\u6cd5\u503c")
                                                .append(spellStats[activeUnit][1]).append("\uff0c\u7ea2\u9b54\u6cd5\u503c")
                                                .append(spellStats[activeUnit][2]).append("\uff0c\u9ec4\u9b54\u6cd5\u503c")
                                                .append(spellStats[activeUnit][3]).append("\uff0c\u84dd\u9b54\u6cd5\u503c")
                                                .append(spellStats[activeUnit][4]).toString());
                                        // Converted to full-width characters before wrapping.
                                        StringBuffer buffer2 = new StringBuffer(RenderUtil.toFullWidth(buffer));
                                        // Here a shortfall replaces the text first, and a learned
                                        // success is then prefixed to whatever remains.
                                        if (cancelled) {
                                            buffer2 = new StringBuffer("\u4f59\u989d\u4e0d\u8db3");
                                        }
                                        if (drawing) {
                                            StringBuffer buffer3 = new StringBuffer(buffer2.toString());
                                            buffer2 = new StringBuffer(new StringBuffer()
                                                    .append("\u5b66\u4e60\u6210\u529f\uff0c").append(buffer3.toString())
                                                    .toString());
                                        }
                                        // Strips characters before wrapping, passing 10, the same
                                        // as the default fontSize.
                                        stripLineStartPunctuation(buffer2, 10);
                                        RenderUtil.lineCount = RenderUtil.drawWrappedText(graphics, fontSize, lineHeight, buffer2, 120, 19, 0, 19, 240, 1 * lineHeight, 0xFFFFFF, infoScrollY);
                                        if (RenderUtil.lineCount != 1) {
                                            drawImageClipped(graphics, 99, 93, 9 + (int) (-42L - frameTick % 3L), 20, 218, 9 + (int) (32L - frameTick % 3L),
                                                    9, 6);
                                            Config.drawPrevArrowV(218, 6);
                                        }
                                        if (!cancelled && !drawing) {
                                            drawImageClipped(graphics, 54, 93, 46, 20, 93, 46, 55, 13);
                                        }
                                        drawLeftSoftKey(13, -256);
                                        drawRightSoftKey(-13, -256);
                                    }
                                    break done;
                                default:
                                    break done;
                            }
                            // Every shop mode ends the frame here or by break done.
                            return;
                        }
                        // World map.
                        if (fontHeight2 == 14) {
                            // statusValue is refilled to statusLimit on every world map frame.
                            lineOffset = baseY;
                            // At the fade midpoint flag 12 is cleared. If an exit was reached,
                            // play enters the target area on screen 13 and starts that area's
                            // event.
                            if (RenderUtil.wipeProgress == RenderUtil.WIPE_MIDPOINT) {
                                MapScene.instance.flags[12] = 0;
                                if (MapScene.instance.travelPending) {
                                    fontHeight2 = 13;
                                    MapScene.instance.needsInit = true;
                                    // destinationArea is narrowed to a byte before being stored, so it
                                    // must fit in -128 to 127.
                                    areaIndex = (byte) MapScene.instance.destinationArea;
                                    MapScene.instance.travelPending = false;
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
                            SceneController.drawBannerText(graphics, (int) frameTick, 0);
                            drawPanel(1, 11, 120, 152, false);
                            // Cleared every frame while the world map is shown.
                            SceneController.textScrolling = false;
                            // The overlay is skipped on frames divisible by 14, 19 or 21, such as
                            // 28, 38 and 42, which makes it flicker.
                            if (frameTick % 14L != 0L && frameTick % 19L != 0L && frameTick % 21L != 0L) {
                                RenderUtil.fillScreenOverlay(-1426063360, graphics);
                            }
                            // Slot 34 is drawn twice: first the hero sequence at the center, then
                            // sequence 8 at the town, shifted by 31, 57.
                            sprites[34].setSequence(MapScene.instance.phase);
                            sprites[34].setPosition(120, 160);
                            sprites[34].draw();
                            sprites[34].setSequence(8);
                            sprites[34].setPosition(towns[combo][0] + 31, towns[combo][1] + 57);
                            sprites[34].draw();
                            // The cursor marker adds a further 4, 3 to the town offset, 35, 60 in
                            // all.
                            enemyList[1].setSequence(7);
                            enemyList[1].setPosition(markers[questMarker][0] + 4 + 31, markers[questMarker][1] + 3 + 57);
                            enemyList[1].draw();
                            graphics.setColor(0xFFFF00);
                            // The name shown is the town's, townIndex, not the cursor's.
                            graphics.drawString(townNames[combo], 120, 31, 17);
                            if (RenderUtil.wipeProgress == RenderUtil.WIPE_MIDPOINT) {
                                graphics.setClip(0, 0, 240, 320);
                                graphics.setColor(0x000000);
                                graphics.fillRect(0, 0, 240, 320);
                            }
                            if (RenderUtil.wipeActive) {
                                if (RenderUtil.wipeProgress < 74) {
                                    RenderUtil.wipeProgress += RenderUtil.wipeStep;
                                } else {
                                    RenderUtil.wipeActive = false;
                                }
                            }
                            RenderUtil.drawWipe(graphics);
                        } else if (fontHeight2 == 13) {
                            // The walking map, including scenes, sets onMap every frame.
                            inSelection = true;
                            // screen shake
                            if (shakeFrames != 0) {
                                // Alternates plus and minus 3 every two frames; the same offset is
                                // subtracted at the end of this branch.
                                if (frameTick % 4L > 1L) {
                                    inputMode = 3;
                                } else {
                                    inputMode = -3;
                                }
                                graphics.translate(0, inputMode);
                            }
                            // Fade midpoint dispatch: scene change first, then battle entry, map
                            // exit, then finished messages.
                            if (RenderUtil.wipeProgress == RenderUtil.WIPE_MIDPOINT) {
                                if (currentScene != exitCode && gameOver) {
                                    // The value -10 returns to screen 5 through reset instead of
                                    // loading a scene.
                                    if (exitCode == -10) {
                                        exitCode = -1;
                                        fontHeight2 = 5;
                                        reset();
                                    } else {
                                        MapScene.instance.needsInit = true;
                                        currentScene = exitCode;
                                        SceneController.startChapter(currentScene);
                                    }
                                } else if (dirty) {
                                    // A pending battle takes over at the midpoint.
                                    fontHeight2 = 1;
                                } else if (MapScene.instance.travelPending) {
                                    // An exit with no set target opens the world map; otherwise
                                    // startPhase runs for the target.
                                    if (MapScene.instance.exitSpot == -1) {
                                        fontHeight2 = 14;
                                    } else {
                                        startPhase(MapScene.instance.exitSpot);
                                    }
                                    MapScene.instance.travelPending = false;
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
                                        MapScene.instance.markerVisible = true;
                                        MapScene.instance.phase = 3;
                                        MapScene.instance.markerX = 40;
                                        MapScene.instance.markerY = 380;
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
                                            uploadScore += 10;
                                            fontHeight2 = 5;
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
                                        MapScene.instance.markerVisible = true;
                                        MapScene.instance.markerX = MapScene.playerX - 14;
                                        MapScene.instance.markerY = MapScene.playerY + 29;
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
                            if (!gameOver) {
                                // per area: map image, spawn x, spawn y, facing, tile layer
                                int[][] spawns = {{61, 120, 620, 6, 1}, {63, 192, 392, 6, 3}, {62, 192, 392, 6, 2},
                                        {63, 216, 400, 6, 3}, {62, 192, 392, 6, 2}, {60, 40, 128, 2, 0},
                                        {60, 24, 192, 2, 0}, {64, 200, 400, 6, 4}, {64, 8, 360, 2, 4},
                                        {61, 280, 84, 2, 1}};
                                // A pending target of 2 replaces this frame's spawn with 328, 172,
                                // facing 4. The table is rebuilt every frame, so the override
                                // never persists.
                                if (MapScene.instance.exitSpot == 2) {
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
                                cameraX = spawns[areaIndex][0];
                                mapLayer = spawns[areaIndex][4];
                                MapScene.instance.initLevel(cameraX, MapScene.instance.paddedWidth, MapScene.instance.paddedHeight, spawns[areaIndex][3], spawns[areaIndex][1], spawns[areaIndex][2], areaIndex);
                                // Both one-off overrides are consumed so they apply to a single
                                // set-up call.
                                MapScene.instance.exitSpot = -1;
                                spawnX = -1;
                                // Area exits are tested before the probes, which clear the
                                // direction flag at the map's edge.
                                MapScene.instance.checkAreaExit(0, 0, areaIndex);
                                // Any exception while probing tiles stops all movement for this
                                // frame.
                                try {
                                    // Tile coordinates are refreshed before the probes read them.
                                    MapScene.instance.setTileCoords(MapScene.playerX, MapScene.playerY);
                                    if (MapScene.instance.movingDown) {
                                        // Moving down needs both probe points clear, 4 pixels left
                                        // and 6 right of the player.
                                        if (MapScene.instance.canStepDown(0 - bodyWidth / 4, 0, MapScene.instance.passability[mapLayer])
                                                && MapScene.instance.canStepDown(0 + bodyWidth / 4 + 2, 0, MapScene.instance.passability[mapLayer])) {
                                            MapScene.instance.velY = MapScene.instance.moveSpeed;
                                            MapScene.instance.velX = 0;
                                        } else if (MapScene.instance.canStepLeft(0, 0, MapScene.instance.passability[mapLayer]) && MapScene.instance.canStepRight(0, 0, MapScene.instance.passability[mapLayer])
                                                && MapScene.instance.canStepDown(0 - bodyWidth / 4 + 16, 0, MapScene.instance.passability[mapLayer])) {
                                            // A blocked step slides the hero right when both sides
                                            // are open and the point 12 pixels right, -4 + 16, is
                                            // clear below.
                                            MapScene.instance.velY = 0;
                                            MapScene.instance.velX = MapScene.instance.moveSpeed;
                                        } else if (MapScene.instance.canStepLeft(0, 0, MapScene.instance.passability[mapLayer]) && MapScene.instance.canStepRight(0, 0, MapScene.instance.passability[mapLayer])
                                                && MapScene.instance.canStepDown(0 + bodyWidth / 4 + 2 - 16, 0, MapScene.instance.passability[mapLayer])) {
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
                                        if (MapScene.instance.canStepUp(0 - bodyWidth / 4, 0, MapScene.instance.passability[mapLayer])
                                                && MapScene.instance.canStepUp(0 + bodyWidth / 4 + 2, 0, MapScene.instance.passability[mapLayer])) {
                                            MapScene.instance.velY = (byte) (-1 * MapScene.instance.moveSpeed);
                                            MapScene.instance.velX = 0;
                                        } else if (MapScene.instance.canStepLeft(0, 0, MapScene.instance.passability[mapLayer]) && MapScene.instance.canStepRight(0, 0, MapScene.instance.passability[mapLayer])
                                                && MapScene.instance.canStepUp(0 + bodyWidth / 4 + 2 - 16, 0, MapScene.instance.passability[mapLayer])) {
                                            MapScene.instance.velY = 0;
                                            MapScene.instance.velX = (byte) (-1 * MapScene.instance.moveSpeed);
                                        } else if (MapScene.instance.canStepLeft(0, 0, MapScene.instance.passability[mapLayer]) && MapScene.instance.canStepRight(0, 0, MapScene.instance.passability[mapLayer])
                                                && MapScene.instance.canStepUp(0 - bodyWidth / 4 + 16, 0, MapScene.instance.passability[mapLayer])) {
                                            MapScene.instance.velY = 0;
                                            MapScene.instance.velX = MapScene.instance.moveSpeed;
                                        } else {
                                            MapScene.instance.velY = 0;
                                            MapScene.instance.velX = 0;
                                            MapScene.instance.movingUp = false;
                                        }
                                    } else if (MapScene.instance.movingLeft) {
                                        // Left and right use a single probe each.
                                        if (MapScene.instance.canStepLeft(0, 0, MapScene.instance.passability[mapLayer])) {
                                            MapScene.instance.velX = (byte) (-1 * MapScene.instance.moveSpeed);
                                        } else {
                                            MapScene.instance.velX = 0;
                                            MapScene.instance.movingLeft = false;
                                        }
                                        // Also stops at the left edge: with bodyWidth 19, when
                                        // playerX is 9 or less.
                                        if (MapScene.playerX - bodyWidth / 2 <= 0) {
                                            MapScene.instance.velX = 0;
                                            MapScene.instance.movingLeft = false;
                                        }
                                    } else if (MapScene.instance.movingRight) {
                                        if (MapScene.instance.canStepRight(0, 0, MapScene.instance.passability[mapLayer])) {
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
                                if ((MapScene.instance.velX != 0 || MapScene.instance.velY != 0) && SceneController.tryStartBattle(false)) {
                                    MapScene.instance.resetInput();
                                }
                                // Position changes only here, after every probe has settled the
                                // velocity.
                                MapScene.playerX += MapScene.instance.velX;
                                MapScene.playerY += MapScene.instance.velY;
                                MapScene.instance.paint(graphics, cameraX);
                                // View origin follows the new position.
                                bodyLeft = MapScene.playerX - 10;
                                bodyTop = MapScene.playerY - 16;
                            }
                            // Scripted scenes and plain cutscene events are drawn over the map.
                            if (gameOver) {
                                SceneController.paintScene(graphics, currentScene);
                            } else {
                                SceneController.drawDialog(graphics, SceneController.eventId);
                            }
                            // During an active scene, trigger 0 is cleared so map events do not
                            // fire. Otherwise the hit under the player is found and passed on as a
                            // selection.
                            if (SceneController.sceneActive) {
                                MapScene.instance.focusedPos[0] = -1;
                            } else {
                                int area = areaIndex;
                                MapScene.instance.findHitIndex(0, 0, area, MapScene.mapObjects);
                                SceneController.handleInteraction(currentScene, SceneController.eventId, MapScene.instance.hitIndex, MapScene.instance.hitSide, true);
                            }
                            if (RenderUtil.wipeProgress == RenderUtil.WIPE_MIDPOINT) {
                                graphics.setClip(0, 0, 240, 320);
                                graphics.setColor(0x000000);
                                graphics.fillRect(0, 0, 240, 320);
                            }
                            if (RenderUtil.wipeActive) {
                                if (RenderUtil.wipeProgress < 74) {
                                    RenderUtil.wipeProgress += RenderUtil.wipeStep;
                                } else {
                                    RenderUtil.wipeActive = false;
                                }
                            }
                            RenderUtil.drawWipe(graphics);
                            // Undoes this frame's shake offset and counts one frame off.
                            if (shakeFrames != 0) {
                                graphics.translate(0, -inputMode);
                                shakeFrames--;
                            }
                        } else if (fontHeight2 == 1) {
                            // Battle board.
                            inSelection = false;
                            graphics.setClip(0, 0, 240, 320);
                            graphics.setColor(0x000000);
                            graphics.fillRect(0, 0, 240, 320);
                            if (RenderUtil.wipeProgress == RenderUtil.WIPE_MIDPOINT) {
                                // At the midpoint a pending scene change wins and returns to the
                                // map.
                                if (currentScene != exitCode && gameOver) {
                                    MapScene.instance.needsInit = true;
                                    currentScene = exitCode;
                                    SceneController.startChapter(currentScene);
                                    fontHeight2 = 13;
                                    SceneController.scrollOffset = 0;
                                } else if (ended) {
                                    // The end of battle turns on the result panel and clears the
                                    // in-place revive mark.
                                    idle = true;
                                    ended = false;
                                    isLoading = false;
                                    // A defeat with no inventory[43] item and no revive handled
                                    // opens the revive offer with its text reset.
                                    if (bossDefeated2 && actionCounts[43] == 0 && !exitRequested2) {
                                        betFlagThree = true;
                                        awaitingResult = true;
                                        hasSavedGame = false;
                                        textOffset = 0;
                                        comboCount = 0;
                                    } else if (activateCount != 2 && (comboCount2 >= 10 || aiCount >= 10)) {
                                        // Before full activation, once either level reaches 10,
                                        // the text scroll is reset.
                                        textOffset = 0;
                                        comboCount = 0;
                                    }
                                } else if (isHelpOpen) {
                                    // Leaving the battle rebuilds the map unless a save, revive
                                    // book or chest result is pending.
                                    if (!encounterActive && !chargeFlag && !chestBattle) {
                                        MapScene.instance.needsInit = true;
                                    }
                                    // A used revive book starts the area's event, areaIndex + 43.
                                    if (chargeFlag) {
                                        SceneController.sceneActive = true;
                                        SceneController.eventId = areaIndex + 43;
                                        SceneController.scrollOffset = 0;
                                    }
                                    if (chestBattle) {
                                        MapScene.instance.focusedPos[0] = -1;
                                        MapScene.instance.focusedPos[1] = -1;
                                        // Area and spawn point come back from savedState entries 2
                                        // to 5.
                                        areaIndex = (byte) SceneController.savedState[2];
                                        spawnX = SceneController.savedState[3];
                                        spawnY = SceneController.savedState[4];
                                        spawnDir = (short) SceneController.savedState[5];
                                        // Finds the chest whose x and y match the stage entry in
                                        // savedState[1], marks it opened and keeps its reward; the
                                        // first match ends the search.
                                        for (int n = 0; n < unitTemplates[areaIndex].length; n++) {
                                            int chestX = unitTemplates[areaIndex][n][0];
                                            if (chestX == MapScene.mapObjects[areaIndex][SceneController.savedState[1]][1]) {
                                                int chestY = unitTemplates[areaIndex][n][1];
                                                if (chestY == MapScene.mapObjects[areaIndex][SceneController.savedState[1]][2]) {
                                                    unitTemplates[areaIndex][n][2] = 1;
                                                    chestReward = unitTemplates[areaIndex][n][3];
                                                    break;
                                                }
                                            }
                                        }
                                        // Event 389 reports the chest.
                                        SceneController.sceneActive = true;
                                        SceneController.eventId = 389;
                                        SceneController.scrollOffset = 0;
                                        chestBattle = false;
                                        MapScene.instance.needsInit = true;
                                    } else if (encounterActive) {
                                        // Event 388 reports the save, then pendingSave is written.
                                        SceneController.sceneActive = true;
                                        SceneController.eventId = 388;
                                        saveRecord(pendingSave);
                                    }
                                    // All return flags are cleared and play goes back to the map.
                                    chargeFlag = false;
                                    encounterActive = false;
                                    fontHeight2 = 13;
                                    isHelpOpen = false;
                                    SceneController.scrollOffset = 0;
                                }
                                // Cleared on every midpoint frame of this screen.
                                exitRequested2 = false;
                            }
                            // A pending battle (dirty, also raised by playTurn when no move is
                            // left) is set up here; startBattle clears dirty.
                            if (dirty) {
                                startBattle(bossStage, highlightKind, exitRequested2);
                            }
                            // The shake shift is undone at the end with the same expression, so
                            // frameTick must have the same parity at both points.
                            if (attackFrame != -1 && attackFrame < 6) {
                                graphics.translate(0, frameTick % 2L == 0L ? 2 : -2);
                            }
                            // In stage 0 with stageId 16 the board keeps running even while
                            // showResult is true.
                            if (idle && (SceneController.stage != 0 || bossStage != 16)) {
                                try {
                                    // Defeat panel.
                                    if (bossDefeated2) {
                                        int centerX = 120;
                                        int textY = 94;
                                        drawBackground(false);
                                        drawPanel(36, 3, 120, 53, false);
                                        drawPanel(1, 17, 120, 160, false);
                                        sprites[36].restartIfFinished();
                                        // The revive book question takes priority over the outcome
                                        // lines.
                                        if (askRevive) {
                                            graphics.setColor(0xFFFF00);
                                            graphics.drawString("\u662f\u5426\u4f7f\u7528\u590d\u6d3b\u4e66\uff1f", centerX, textY,
                                                    17);
                                            drawLeftSoftKey(10, -9);
                                        } else if (!RenderUtil.wipeActive) {
                                            // Outcome lines wait until the fade ends.
                                            if (chargeFlag) {
                                                graphics.setColor(0xFFFF00);
                                                graphics.drawString("\u4f7f\u7528\u6210\u529f", centerX, textY, 17);
                                                drawLeftSoftKey(10, -9);
                                            } else if (isLoading) {
                                                graphics.setColor(0xFFFF00);
                                                graphics.drawString("\u539f\u5730\u590d\u6d3b\u6210\u529f", centerX, textY, 17);
                                            } else {
                                                graphics.setColor(0xFFFF00);
                                                // The loss shown is one fifth of playerStats[0],
                                                // rounded down: 1234 shows 246.
                                                graphics.drawString(new StringBuffer().append("\u91d1\u94b1-")
                                                        .append(kingdomScores[0] / 5).toString(), centerX, textY, 17);
                                            }
                                        }
                                        drawRightSoftKey(-10, -9);
                                    } else {
                                        // Rewards panel: lines at y 94, 122, 150, 178 and 206, 28
                                        // apart.
                                        int lineGap = 28;
                                        int centerX = 120;
                                        int textY = 94;
                                        drawBackground(false);
                                        drawLeftSoftKey(10, -9);
                                        drawPanel(36, 2, 120, 53, false);
                                        drawPanel(1, 17, 120, 160, false);
                                        sprites[36].restartIfFinished();
                                        graphics.setColor(0xFFFF00);
                                        graphics.drawString(new StringBuffer().append("\u91d1\u94b1+").append(goldGain).toString(),
                                                centerX, textY, 17);
                                        graphics.drawString(new StringBuffer().append("\u7ecf\u9a8c+").append(expGain).toString(),
                                                centerX, textY + lineGap, 17);
                                        // fillItemInfo puts the reward item's name in itemName.
                                        if (drawCount != -1) {
                                            fillItemInfo(drawCount);
                                            graphics.drawString(new StringBuffer().append("\u83b7\u5f97")
                                                    .append(itemName.toString()).toString(), centerX, textY + lineGap * 2, 17);
                                        }
                                        if (cursorRowX != -1) {
                                            // The magic name is read at pendingMagic + 97 in
                                            // textBuffers.
                                            graphics.drawString(new StringBuffer().append(textBuffers[cursorRowX + spellNameOffset].toString())
                                                    .append("\u9b54\u6cd5\u5f00\u542f").toString(), centerX, textY + lineGap * 3, 17);
                                        }
                                        // The level-up line shows when not capped and the new
                                        // total reaches this level's threshold, blinking with
                                        // frameTick modulo 6.
                                        if (!RenderUtil.isLevelCapped() && kingdomScores[1] + expGain >= SceneController.levelTable[aiCount][1]) {
                                            if (frameTick % 6L > 2L) {
                                                graphics.setColor(0xFF0000);
                                            } else {
                                                graphics.setColor(0xFFFF00);
                                            }
                                            if (comboCount2 < 20) {
                                                // A zero result from unlockSpellsForExp selects the text
                                                // that also announces new magic.
                                                if (unlockSpellsForExp(kingdomScores[1] + expGain, false) == 0) {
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
                                    drawCount = -1;
                                    cursorRowX = -1;
                                    graphics.setColor(0xFF0000);
                                    graphics.drawString(new StringBuffer().append(e.toString()).append(" ").toString(), 0,
                                            50, 20);
                                }
                            } else {
                                // Board step: board frame, opponent's magic gauges, swap step,
                                // player's gauges, then the skill animation (stepSpellAnimation).
                                runFrame();
                                drawEnemyMana();
                                advanceState();
                                clampAndDrawHeroMana();
                                // The second and sixth shape values are drawn one less than
                                // stored.
                                stepSpellAnimation(charMap[level][0], charMap[level][1] - 1, charMap[level][2], charMap[level][3], charMap[level][4], charMap[level][5] - 1,
                                        charMap[level][6], charMap[level][7], charMap[level][8]);
                                // The stage-clear check runs whenever the board is idle, whichever
                                // side's turn it is.
                                if (!blocksFalling && !cellsFalling && !busy && rotateStep == 0 && matchAnimFrame == -1 && canMove && heroHpPopupTimer == 0 && enemyHpPopupTimer == 0 && !animating) {
                                    checkBattleEnd(bossStage);
                                } else if (!blocksFalling && !cellsFalling && !busy && rotateStep == 0 && matchAnimFrame == -1 && canMove && heroHpPopupTimer == 0 && enemyHpPopupTimer == 0 && animating) {
                                    checkBattleEnd(bossStage);
                                }
                                // The magic hint shows only on an idle player turn, outside the
                                // result panel, with no other hint up.
                                if (eventFlag == 1 && stateFlag != 1 && battleCount != 1 && experience != 1 && !blocksFalling && !cellsFalling && !busy && rotateStep == 0 && matchAnimFrame == -1
                                        && canMove && heroHpPopupTimer == 0 && enemyHpPopupTimer == 0 && animating && !idle) {
                                    graphics.setColor(0x000000);
                                    graphics.fillRect(0, 169, 240, 66);
                                    drawPanel(1, 5, 120, 237, false);
                                    StringBuffer buffer = new StringBuffer("\u6309\uff03\u53f7\u952e\u5207\u6362\u5230\u9b54\u6cd5\u9009\u62e9\u72b6\u6001\uff0c\u6309\uff15\u952e\u91ca\u653e");
                                    stripLineStartPunctuation(buffer, 12);
                                    StringBuffer buffer1 = new StringBuffer(RenderUtil.toFullWidth(buffer));
                                    RenderUtil.lineCount = RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, buffer1, 120, 180, 0, 180, 240, 2 * lineHeight, 0xFFFF00, textOffset);
                                    // One icon per equipped slot 16 pixels apart; slot 0 is
                                    // shifted one pixel left.
                                    for (int n = 0; n < equippedSpells.length; n++) {
                                        int shift = 0;
                                        if (n == 0) {
                                            shift = 1;
                                        }
                                        if (equippedSpells[n] != -1) {
                                            // Usable magic gets a blinking highlight that swaps
                                            // art every frame.
                                            if (canCastSpell(true, equippedSpells[n])) {
                                                if (frameTick % 2L != 0L) {
                                                    drawImageClipped(graphics, 99, -34 + n * 16, 231, 20, 6 + n * 16, 248, 11, 11);
                                                } else {
                                                    drawImageClipped(graphics, 99, -46 + n * 16, 231, 20, 6 + n * 16, 248, 11, 11);
                                                }
                                            }
                                            drawImageClipped(graphics, 99, -9 + n * 16 - (n + 1) * 5 - shift, 220, 20, 9 + n * 16 - shift, 250,
                                                    5, 7);
                                        }
                                    }
                                }
                            }
                            // Debug line: rewards on the first row and the three playerStats on
                            // the second.
                            if (bossMode) {
                                graphics.setColor(0xFF0000);
                                graphics.drawString(new StringBuffer().append(expGain).append(" ").append(goldGain).append(" ")
                                        .append(drawCount).append(" ").append(cursorRowX).toString(), 0, 0, 20);
                                graphics.drawString(new StringBuffer().append(kingdomScores[0]).append(" ").append(kingdomScores[1]).append(" ")
                                        .append(kingdomScores[2]).toString(), 0, 20, 20);
                            }
                            // Player turn banner: it runs only when the board is idle and no
                            // result is shown or pending.
                            if (!blocksFalling && !cellsFalling && !busy && rotateStep == 0 && matchAnimFrame == -1 && heroHpPopupTimer == 0 && enemyHpPopupTimer == 0 && animating && !idle && !ended) {
                                // Arming the banner gives it 10 frames and hands the next banner
                                // to the enemy.
                                if (heroBannerPending) {
                                    heroBannerTimer = 10;
                                    heroBannerPending = false;
                                    enemyBannerPending = true;
                                }
                                if (heroBannerTimer != 0) {
                                    // The banner animation starts on the first of the 10 frames.
                                    if (heroBannerTimer == 10) {
                                        sprites[36].startSequence(0, 0);
                                    }
                                    if (heroBannerTimer == 1) {
                                        // Turn start effects run on the last banner frame. With
                                        // row 4 mana above 0 and slot 0 empty, a 50% roll fills
                                        // cells; if no lines can then be marked, selectMatch
                                        // picks the hint move.
                                        if (heroStats[4][0] > 0 && effects[0] == 0 && RenderUtil.randomChance(50)) {
                                            fillCells(1, 5);
                                            if (!markLines(false, true, false)) {
                                                selectMatch();
                                            }
                                        }
                                        // Equipment in slot 3 adds mana: 28 gives 5 and 27 gives 2
                                        // to rows 0 to 3, and 30 gives 5 to row 4.
                                        if (effects[3] == 28) {
                                            heroStats[0][0] += 5;
                                            heroStats[1][0] += 5;
                                            heroStats[2][0] += 5;
                                            heroStats[3][0] += 5;
                                        } else if (effects[3] == 27) {
                                            heroStats[0][0] += 2;
                                            heroStats[1][0] += 2;
                                            heroStats[2][0] += 2;
                                            heroStats[3][0] += 2;
                                        } else if (effects[3] == 30) {
                                            heroStats[4][0] += 5;
                                        }
                                        // The player's turn begins on banner frame 1, before the
                                        // count reaches 0.
                                        playTurn(animating);
                                    }
                                    heroBannerTimer--;
                                    drawPanel(36, 0, 120, 130, false);
                                }
                            }
                            // Enemy turn banner, with the same idle conditions.
                            if (!blocksFalling && !cellsFalling && !busy && rotateStep == 0 && matchAnimFrame == -1 && heroHpPopupTimer == 0 && enemyHpPopupTimer == 0 && !animating && !idle && !ended) {
                                if (enemyBannerPending) {
                                    enemyBannerTimer = 10;
                                    enemyBannerPending = false;
                                    heroBannerPending = true;
                                }
                                if (enemyBannerTimer != 0) {
                                    if (enemyBannerTimer == 10) {
                                        sprites[36].startSequence(1, 0);
                                    }
                                    enemyBannerTimer--;
                                    // The enemy's turn begins when the count reaches 0, after the
                                    // tenth frame.
                                    if (enemyBannerTimer == 0) {
                                        playTurn(animating);
                                    }
                                    drawPanel(36, 1, 120, 130, false);
                                }
                            }
                            // The cursor animates only when the board is idle, no result is shown
                            // and it is not locked.
                            if (!blocksFalling && !cellsFalling && !busy && rotateStep == 0 && matchAnimFrame == -1 && !idle && !dirty3) {
                                animateCursor(charCount, charLine, animating);
                            }
                            if (attackFrame != -1 && attackFrame < 6) {
                                graphics.translate(0, -(frameTick % 2L == 0L ? 2 : -2));
                            }
                            // Same midpoint blackout and fade step as the other faded screens.
                            if (RenderUtil.wipeProgress == RenderUtil.WIPE_MIDPOINT) {
                                graphics.setClip(0, 0, 240, 320);
                                graphics.setColor(0x000000);
                                graphics.fillRect(0, 0, 240, 320);
                            }
                            if (RenderUtil.wipeActive) {
                                if (RenderUtil.wipeProgress < 74) {
                                    RenderUtil.wipeProgress += RenderUtil.wipeStep;
                                } else {
                                    RenderUtil.wipeActive = false;
                                }
                            }
                            RenderUtil.drawWipe(graphics);
                        }
                    }
                }
            } catch (Exception e) {}
        }
        // Corner images at x -2 and 228, bottom y 305, 12×20 each: on the map outside scene 0 when
        // no scene is active, or on the running board.
        if (fontHeight2 == 13 && currentScene != 0 && !SceneController.sceneActive || fontHeight2 == 1 && !idle) {
            SceneController.drawImageClipped(graphics, 79, -2, 305, 20, -2, 305, 12, 20);
            SceneController.drawImageClipped(graphics, 79, 216, 305, 20, 228, 305, 12, 20);
        }
    }

    /*
     * Draws scrolling list menus, sprite slots and boxes through the shared static Graphics g, splits
     * '$'-separated text entries, runs a staged battle animation, scans the cell and block grids, and
     * applies damage with effect-based reductions. Most state is static and shared, so g must be
     * assigned before any draw method runs. fillItemInfo fills itemName, itemInfo, itemPrice and
     * itemCategory, and the row drawers read them right after calling it for each row. The row drawers
     * show level2 rows starting at cursor. stepSpellAnimation advances at most one animation stage per call,
     * and only while every other timer and flag is idle; when both units finish it resets itself and
     * calls applySpellEffect(level).
     */

  /**
   * Draws three headers and then one row per visible entry: the name from fillItemInfo, its
   * actionCounts value, and the third field read as an integer and halved, so "30" shows as 15.
   * Row text sits at y + 30 + row * id; with id 20, the third visible row is drawn at y1 + 70.
   * Integer.parseInt throws NumberFormatException if the third field is not a decimal integer.
   * Both borders are always drawn.
   */
  public void drawSellTable(int x1, int y1, int x2, int y2, int x3, int y3,
                           String text1, String text2, String text3,
                           int[] m_array,
                           byte id) {
    Config.drawPrevArrowV(215, 137);
    Config.drawNextArrowV(215, 299);
    graphics.drawString(text1, x1, y1 + 3, 20);
    graphics.drawString(text2, x2, y2 + 3, 20);
    graphics.drawString(text3, x3, y3 + 3, 20);
    for (int ii = cursor; ii < cursor + level2; ii++) {
      drawImageClipped(
          graphics, 99, x1 - 52, y1 + 24 + 7 - 17 + (ii - cursor) * id, 20, x1,
          y1 + 24 + 7 + (ii - cursor) * id, 11, 11);
      fillItemInfo(m_array[cursor + (ii - cursor)]);
      graphics.drawString(itemName.toString(), 17 + x1, -4 + y1 + 3 + 24 + 7 + (ii - cursor) * id, 20);
      graphics.drawString(String.valueOf(actionCounts[m_array[cursor + (ii - cursor)]]), -17 + 6 + x2 + 17,
                   -4 + y2 + 3 + 24 + 7 + (ii - cursor) * id, 20);
      graphics.drawString(String.valueOf(Integer.parseInt(itemPrice.toString()) / 2), -31 + 12 + x3 + 17, -4 + y3 + 3 + 24 + 7 + (ii - cursor) * id, 20);
    }
  }

  /**
   * Linear search that returns the first matching slot; the byte cast cannot overflow because
   * keyMap has 16 entries.
   */
  public byte indexOfKey(int key) {
    for (int i = 0; i < keyMap.length; i++) {
      if (key == keyMap[i]) {
        return (byte) i;
      }
    }
    return -1;
  }

  /**
   * Returns the first bag slot that holds item, or -1; the byte cast fits the 50 slots.
   */
  public byte indexOfBag(int item) {
    for (int i = 0; i < bagArray.length; i++) {
      if (item == bagArray[i]) {
        return (byte) i;
      }
    }
    return -1;
  }

  /**
   * Same search as indexOfBag, but it only reports whether the item is present.
   */
  public static boolean isInBag(int item) {
    for (int i = 0; i < bagArray.length; i++) {
      if (item == bagArray[i]) {
        return true;
      }
    }
    return false;
  }

  public static boolean isUnidentified(int key) {
    for (int i = 0; i < keyMap.length; i++) {
      if (key == keyMap[i]) {
        return true;
      }
    }
    return false;
  }

  /**
   * Draws the top border only when rows are hidden above, and the bottom border only when rows are
   * hidden below. With 8 entries and level2 5, the bottom border shows until cursor reaches 3.
   * Entries in bagArray are drawn in red (0xFF0000), others in white. The loop also stops at the
   * array end, so a short list draws fewer rows.
   */
  public void drawMagicTable(int x1, int y1, int x2, int y2, int x3, int y3,
                              String text1, String text2, String text3,
                              int[] m_array,
                              byte id) {
    if (cursor != 0) {
      Config.drawPrevArrowV(215, 137);
    }
    if (m_array.length > level2 && cursor != m_array.length - level2) {
      Config.drawNextArrowV(215, 299);
    }
    graphics.drawString(text1, x1, y1 + 3, 20);
    graphics.drawString(text3, x3, y3 + 3, 20);
    for (int ii = cursor; ii < cursor + level2 && ii < m_array.length; ii++) {
      if (isInBag(m_array[cursor + (ii - cursor)])) {
        graphics.setColor(16711680);
      }
      else {
        graphics.setColor(16777215);
      }

      drawImageClipped(
          graphics, 99, x1 - 52, y1 + 24 + 7 - 17 + (ii - cursor) * id, 20, x1,
          y1 + 24 + 7 + (ii - cursor) * id, 11, 11);

      graphics.drawString(textBuffers[m_array[cursor + (ii - cursor)] + spellNameOffset].toString(), 17 + x1, -4 + y1 + 3 + 24 + 7 + (ii - cursor) * id, 20);

      graphics.drawString(String.valueOf(itemPrices[m_array[cursor + (ii - cursor)]]), -31 + 12 + x3 + 17, -4 + y3 + 3 + 24 + 7 + (ii - cursor) * id, 20);
    }

  }

  /**
   * Uses the same scroll-border rules as drawMagicTable. Rows whose id is in keyMap are red. The
   * second column shows the category named by itemCategory, which fillItemInfo sets for the same row,
   * and the third column shows the raw third field.
   */
  public void drawIdentifyTable(int x1, int y1, int x2, int y2, int x3, int y3,
                            String text1, String text2, String text3,
                            int[] m_array,
                            byte id) {
    if (cursor != 0) {
      Config.drawPrevArrowV(215, 137);
    }
    if (m_array.length > level2 && cursor != m_array.length - level2) {
      Config.drawNextArrowV(215, 299);
    }
    // Five names indexed by itemCategory 0 to 4, as fillItemInfo sets it.
    String[] nsort = new String[]{
        "\u5934\u76d4", "\u8863\u670d", "\u6b66\u5668", "\u9970\u54c1", "\u9053\u5177"};
    graphics.drawString(text1, x1, y1 + 3, 20);
    graphics.drawString(text2, x2, y2 + 3, 20);
    graphics.drawString(text3, x3, y3 + 3, 20);
    for (int ii = cursor; ii < cursor + level2 && ii < m_array.length; ii++) {
      if (isUnidentified(m_array[cursor + (ii - cursor)])) {
        graphics.setColor(16711680);
      }
      else {
        graphics.setColor(16777215);
      }

      drawImageClipped(
          graphics, 99, x1 - 52, y1 + 24 + 7 - 17 + (ii - cursor) * id, 20, x1,
          y1 + 24 + 7 + (ii - cursor) * id, 11, 11);

      fillItemInfo(m_array[cursor + (ii - cursor)]);
      graphics.drawString(itemName.toString(), 17 + x1, -4 + y1 + 3 + 24 + 7 + (ii - cursor) * id, 20);

      // 绘制产品类别
      graphics.drawString(nsort[itemCategory], -17 + x2 + 17, -4 + y2 + 3 + 24 + 7 + (ii - cursor) * id, 20);

      graphics.drawString(itemPrice.toString(), 12 + x3 + 17 - 31, -4 + y3 + 3 + 24 + 7 + (ii - cursor) * id, 20);
    }

  }

  /**
   * Like drawIdentifyTable, but both borders are always drawn and the colour is left as the caller set
   * it.
   */
  public void drawBuyTable(int x1, int y1, int x2, int y2, int x3, int y3,
                            String text1, String text2, String text3,
                            int[] m_array,
                            byte id) {
    Config.drawPrevArrowV(215, 137);
    Config.drawNextArrowV(215, 299);
    String[] nsort = new String[]{
        "\u5934\u76d4", "\u8863\u670d", "\u6b66\u5668", "\u9970\u54c1", "\u9053\u5177"};
    graphics.drawString(text1, x1, y1 + 3, 20);
    graphics.drawString(text2, x2, y2 + 3, 20);
    graphics.drawString(text3, x3, y3 + 3, 20);
    for (int ii = cursor; ii < cursor + level2; ii++) {
      drawImageClipped(
          graphics, 99, x1 - 52, y1 + 24 + 7 - 17 + (ii - cursor) * id, 20, x1,
          y1 + 24 + 7 + (ii - cursor) * id, 11, 11);

      fillItemInfo(m_array[cursor + (ii - cursor)]);
      graphics.drawString(itemName.toString(), 17 + x1, -4 + y1 + 3 + 24 + 7 + (ii - cursor) * id, 20);

      // 绘制产品类别
      graphics.drawString(nsort[itemCategory], -17 + x2 + 17, -4 + y2 + 3 + 24 + 7 + (ii - cursor) * id, 20);

      graphics.drawString(itemPrice.toString(), 12 + x3 + 17 - 31, -4 + y3 + 3 + 24 + 7 + (ii - cursor) * id, 20);
    }

  }

  /**
   * Paints a single box through SceneController.drawImageClipped, placed relative to x and y.
   */
  public static void drawLeftSoftKey(int x, int y) {
    SceneController.drawImageClipped(
        graphics, 40, x - 155,
        y + 237, 20, x,
        y + 307, 30, 13);
  }

  public static void drawRightSoftKey(int x, int y) {
    SceneController.drawImageClipped(
        graphics, 40, x + 55,
        y + 223, 20, x + 210,
        y + 307, 30, 13);
  }

  /**
   * Paints one box at each anchor, then nowFrames 15-pixel segments after the left one; with
   * nowFrames 3 their right-edge arguments are leftX + 60, + 75 and + 90.
   */
  public static void drawSelectionBar(int leftX, int leftY, int rightX, int rightY,
                                int nowFrames) {
    SceneController.drawImageClipped(
        graphics, 99, leftX + 50 - 77,
        leftY + 50 - 23, 20, leftX + 50,
        leftY + 50, 35, 22);
    SceneController.drawImageClipped(
        graphics, 99, rightX + 50 - 77,
        rightY + 50 - 23, 20, rightX + 50,
        rightY + 50, 35, 22);
    for (int ii = 0; ii < nowFrames; ii++) {
      SceneController.drawImageClipped(graphics, 99,
                       leftX + 50 + 10 + ii * 15 - 87,
                       leftY + 50 - 23, 20, leftX + 50 + 10 + ii * 15,
                       leftY + 50, 15, 22);
    }
  }

  /**
   * Slot 3 with sequence 3 is redirected to slot 98. When flip is false, setSequence is used;
   * otherwise startSequence(seqId, 0) is used.
   */
  public static void drawPanel(int index, int seqId, int x, int y,
                                    boolean flip) {
    if (index == 3 && seqId == 3) {
      index = 98;
    }
    if (!flip) {
      sprites[index].setSequence(seqId);
    }
    else {
      sprites[index].startSequence(seqId, 0);
    }
    sprites[index].setPosition(x, y);
    sprites[index].draw();
  }

  /**
   * Enemy slots 0 and 2 both use slot 4 when sequence 3 is requested.
   */
  public static void drawPointer(int index, int seqId, int x, int y,
                                   boolean flip) {
    if (index == 0 && seqId == 3) {
      index = 4;
    }
    if (index == 2 && seqId == 3) {
      index = 4;
    }
    if (!flip) {
      enemyList[index].setSequence(seqId);
    }
    else {
      enemyList[index].startSequence(seqId, 0);
    }
    enemyList[index].setPosition(x, y);
    enemyList[index].draw();
  }

  // Splits textBuffers[x1 + 50] at its '$' marks into three fields; a leading
  // full-width digit selects itemCategory.
  public static void fillItemInfo(int x1) {
    itemName = new StringBuffer();
    itemInfo = new StringBuffer();
    itemPrice = new StringBuffer();

    // Records the positions of the first three '$' marks; a fourth '$' overflows params, and with
    // fewer than three marks, substring gets zero or reversed bounds and throws.
    int[] params = new int[3];
    int loc = 0;
    char[] strs = new char[textBuffers[x1 + 50].length()];
    char[] strs2 = textBuffers[x1 + 50].toString().toCharArray();
    for (int ix = 0; ix < strs2.length; ix++) {
      if (strs2[ix] == '$') {
        params[loc] = ix;
        loc++;
      }
    }
    // An empty entry throws here because strs2[0] does not exist.
    if (strs2[0] == '０') {
      itemCategory = 0;
    }
    else if (strs2[0] == '１') {
      itemCategory = 1;
    }
    else if (strs2[0] == '２') {
      itemCategory = 2;
    }
    else if (strs2[0] == '３') {
      itemCategory = 3;
    }
    else if (strs2[0] == '４') {
      itemCategory = 4;
    }
    // For "２$A$B$40", itemCategory becomes 2, itemName "A", itemInfo "B" and itemPrice "40".
    itemName.append(textBuffers[x1 + 50].toString().substring(params[0] + 1,
        params[1]));
    itemInfo.append(textBuffers[x1 + 50].toString().substring(params[1] + 1,
        params[2]));
    itemPrice.append(textBuffers[x1 + 50].toString().substring(params[2] + 1,
        textBuffers[x1 + 50].toString().length()));
  }

  public void stepSpellAnimation(int a1, int a2, int a3, int a4, int targetSpriteId,
                         int heroTarget, int seq, int baseX, int baseY) {
    // Runs only when a bonus is pending and no falling, alarm, frame, sprite-step or effect timer
    // is active; changeEnemyStat sets spriteStep to 8, which holds the animation here until that timer
    // reaches zero.
    if (pendingCaster != 0 && (heroBannerTimer == 0 || !animating) &&
        (enemyBannerTimer == 0 || animating) &&
        !blocksFalling && !cellsFalling && !busy && rotateStep == 0 &&
        matchAnimFrame == -1 &&
        heroHpPopupTimer == 0 && enemyHpPopupTimer == 0 &&
        !idle) {
      if (pendingCaster == 1) {
        boolean a1Flag = false;
        if (heroTarget > 0) {
          a1Flag = true;
        }
        // The first call only arms the stage; units are created after hasFinishedA, and they are
        // drawn from the next call onward.
        if (heroCastStage == 0) {
          heroCastStage = 1;
        }
        else if (heroCastStage == 1) {
          if (hasFinishedA) {
            heroCastStage = 2;
            if (a1Flag) {
              heroUnit = new SpriteAnimator(targetSpriteId, 0);
            }
            targetUnit = new SpriteAnimator(a1, 0);
            targetUnit.startSequence(a2, 0);
            if (a1Flag) {
              heroUnit.startSequence(heroTarget, 0);
            }
          }
        }
        else if (heroCastStage == 2) {
          // The target always plays first; the source plays only if heroTarget > 0, otherwise
          // dialogDone is set as soon as the target finishes.
          targetUnit.setPosition(a3 + heroSpriteX,
                                 a4 + heroSpriteY);
          targetUnit.draw();
          if (targetUnit.finished) {
            inDialog = true;
            if (a1Flag) {
              heroUnit.setPosition(baseX + enemySpriteX,
                                     baseY + enemySpriteY);
              heroUnit.draw();
              if (heroUnit.finished) {
                dialogDone = true;
              }
            }
            else {
              dialogDone = true;
            }
          }
        }
      }
      else if (pendingCaster == 2) {
        // Picks seq as one plus the index of the last skillTree entry equal to level - 26; with
        // row {5, 7, 9} and level 33, seq becomes 2. If nothing matches, the passed seq stays.
        for (int i = 0; i < skillTree[bossStage].length; i++) {
          if (level == skillTree[bossStage][i] + 26) {
            seq = i + 1;
          }
        }
        if (bossStage == 8 && seq == 3) {
          seq = 2;
        }
        if (bossStage == 9 && seq == 3) {
          seq = 2;
        }
        if (bossStage == 11) {
          if (seq == 2) {
            seq = 1;
          }
          else if (seq == 3) {
            seq = 2;
          }
        }
        boolean isGotoA2 = false;
        if (a2 > 0) {
          isGotoA2 = true;
        }

        // The first call stores seq and builds the units; later calls draw only while battleTurn
        // still equals seq and hasFinishedB is set. If seq is 0, battleTurn stays 0 and the units
        // are rebuilt on every call.
        if (enemyCastSeq == 0) {
          enemyCastSeq = (byte) seq;
          heroUnit = new SpriteAnimator(targetSpriteId, 0);
          if (isGotoA2) {
            targetUnit = new SpriteAnimator(a1, 0);
          }

          if (isGotoA2) {
            targetUnit.startSequence(a2, 0);
          }
          heroUnit.startSequence(heroTarget, 0);
        }
        else if (enemyCastSeq == seq && hasFinishedB) {
          // In this branch the source plays first and the target, if a2 > 0, follows.
          heroUnit.setPosition(baseX + enemySpriteX,
                                 baseY + enemySpriteY);
          heroUnit.draw();
          if (heroUnit.finished) {
            dialogDone = true;
            if (isGotoA2) {
              targetUnit.setPosition(a3 + heroSpriteX,
                                     a4 + heroSpriteY);
              targetUnit.draw();
              if (targetUnit.finished) {
                inDialog = true;
              }
            }
            else {
              inDialog = true;
            }
          }
        }
      }
      // canMove is recomputed on every call, so the reset below runs once, on the call where both
      // units have finished.
      canMove = false;

      if (inDialog && dialogDone) {
        canMove = true;
      }

      // Clears all staging state so the next bonus starts from step 0, then hands control to
      // applySpellEffect with the current level.
      if (canMove) {
        inDialog = false;
        dialogDone = false;
        heroCastStage = 0;
        pendingCaster = 0;
        enemyCastSeq = 0;
        hasFinishedA = false;
        hasFinishedB = false;
        applySpellEffect(level);
      }
    }
  }

  /**
   * Counts entries whose field 0 equals what, across both cells and blocks.
   */
  public int countTilesOfKind(int what) {
    int k = 0;
    for (int i = 0; i < cells.length; i++) {
      for (int j = 0; j < cells[i].length; j++) {
        if (cells[i][j][0] == what) {
          k++;
        }
      }
    }
    for (int i = 0; i < blocks.length; i++) {
      for (int j = 0; j < blocks[i].length; j++) {
        if (blocks[i][j][0] == what) {
          k++;
        }
      }
    }
    return k;
  }

  /**
   * Calls resetGrids and clearFlags before replacing, then rewrites field 0 of every match in both
   * grids and returns how many changed.
   */
  public int replaceTileKind(int oldValue, int newValue) {
    resetGrids();
    clearFlags();
    int count = 0;
    for (int i = 0; i < cells.length; i++) {
      for (int j = 0; j < cells[i].length; j++) {
        if (cells[i][j][0] == oldValue) {
          cells[i][j][0] = (short) newValue;
          count++;
        }
      }
    }
    for (int i = 0; i < blocks.length; i++) {
      for (int j = 0; j < blocks[i].length; j++) {
        if (blocks[i][j][0] == oldValue) {
          blocks[i][j][0] = (short) newValue;
          count++;
        }
      }
    }
    return count;
  }

  /**
   * Marks matches by setting field 1 to -1 and flagging their row; resetGrids and clearFlags run
   * first only when clearGrids is true.
   */
  public int markCellsOf(int value, boolean clearGrids) {
    if (clearGrids) {
      resetGrids();
      clearFlags();
    }
    int count = 0;
    for (int i = 0; i < cells.length; i++) {
      for (int j = 0; j < cells[i].length; j++) {
        if (cells[i][j][0] == value) {
          cells[i][j][1] = -1;
          cellBaseY[i][0] = 1;
          count++;
        }
      }
    }
    for (int i = 0; i < blocks.length; i++) {
      for (int j = 0; j < blocks[i].length; j++) {
        if (blocks[i][j][0] == value) {
          blocks[i][j][1] = -1;
          blockBaseY[i][0] = 1;
          count++;
        }
      }
    }
    return count;
  }

  /**
   * Starts an 8-step timer; count and value are cast to byte, so values above 127 wrap around, and
   * 200 becomes -56. Player side: drawHeroUnit shows the turn change over the player (count 1 is
   * a gain, 2 a loss that shakes the sprite, value the number of turns). queueAction is the same
   * for the opponent, drawn by drawSlot.
   */
  public void queueEvent(int count, int value) {
    barLength = 8;
    barFill = (byte) count;
    barOffset = (byte) value;
  }

  public void queueAction(int count, int value) {
    effectTimerD = 8;
    gaugeFill = (byte) count;
    defeatCount = (byte) value;
  }

  /**
   * Moves one unit from defenseReserve to defenseActive and sets the bar to 1, 1.
   */
  public void beginBonus() {
    bonusActive++;
    defenseActive--;
    animating = true;
    queueEvent(1, 1);
  }

  /**
   * Both branches call markLines(false, false, true); animating only decides whether a unit
   * returns to the reserve or is taken from it. applySpellEffect calls it after markCellsOf(..., true) has
   * tagged tiles: the manual markLines clears them, and the turn passes when the board settles
   * (runFrame's block-fall end reads bonusActive and defenseActive).
   */
  public void refreshState() {
    if (animating) {
      bonusActive--;
      defenseActive++;
      markLines(false, false, true);
    }
    else {
      bonusActive++;
      defenseActive--;
      markLines(false, false, true);
    }
  }

  /**
   * Ends the acting side's turn after applySpellEffect has changed tile kinds (replaceTileKind, fillCells): any
   * triple this made is scored for the acting side first, and the board's settling then hands
   * the turn over; with no triple the other side's banner starts at once.
   */
  public void finishTurn() {
    if (animating) {
      bonusActive--;
      defenseActive++;
      // The first argument is always false. When markLines returns false, an active battle ends
      // with 10 enemy turns and the boss marked defeated, while an idle one starts with
      // playTurn(true).
      if (!markLines( -1 == 1, true, false)) {
        animating = false;
        enemyBannerTimer = 10;
        heroBannerPending = false;
        enemyBannerPending = true;
      }
    }
    else {
      bonusActive++;
      defenseActive--;
      if (!markLines( -1 == 1, true, false)) {
        animating = true;
        playTurn(true);
      }
    }
  }

  /**
   * Same end and start effects as finishTurn, but applied without checking markLines. applySpellEffect
   * calls it after an action that only changes the tables, to hand the turn to the other side.
   */
  public void endAction() {
    if (animating) {
      refreshState();
      animating = false;
      enemyBannerTimer = 10;
      heroBannerPending = false;
      enemyBannerPending = true;
    }
    else {
      refreshState();
      animating = true;
      playTurn(true);
    }
  }

  /**
   * Integer division truncates toward zero. For -9 with effects[1] == 13, the loss first halves to
   * -4; with effects[0] == 5 it becomes -4 / 3 * 2 = -2. That is added to heroStats[4][0],
   * valueChangeType becomes 2 and valueChangeAmount 2. A loss of -2 under code 5 becomes 0.
   */
  public void changeHeroStat(int type, int value) {
    if (type == 4 && value < 0 && effects[1] == 13) {
      value /= 2;
    }
    // This also zeroes gains, since any value from -10 upward matches.
    if (value >= -10 && type == 4 && effects[1] == 14) {
      value = 0;
    }
    if (value <= -2 && type == 4) {
      if (effects[0] == 2) {
        if (RenderUtil.randomChance(25)) {
          value = value / 3 * 2;
        }
      }
      else if (effects[0] == 3) {
        if (RenderUtil.randomChance(50)) {
          value = value / 3 * 2;
        }
      }
      else if (effects[0] == 4) {
        if (RenderUtil.randomChance(75)) {
          value = value / 3 * 2;
        }
      }
      else if (effects[0] == 5) {
        value = value / 3 * 2;
      }
      else if (effects[0] == 6) {
        // Code 6 passes a third of the loss to changeEnemyStat and does not reduce value itself.
        changeEnemyStat(4, value / 3);
      }
      if (effects[1] == 9) {
        if (RenderUtil.randomChance(25)) {
          value /= 2;
        }
      }
      else if (effects[1] == 10) {
        if (RenderUtil.randomChance(50)) {
          value /= 2;
        }
      }
      else if (effects[1] == 11) {
        if (RenderUtil.randomChance(75)) {
          value /= 2;
        }
      }
      else if (effects[1] == 12) {
        value /= 2;
      }
    }

    // Only type 4 sets the change display and spriteStep, which pauses stepSpellAnimation for 8 steps.
    heroStats[type][0] += value;
    if (type == 4) {
      if (value < 0) {
        heroHpChangeKind = 2;
      }
      else {
        heroHpChangeKind = 1;
      }
      heroHpChangeAmount = Math.abs(value);
      heroHpPopupTimer = 8;
    }
  }

    /*
     * Runs a turn-based battle on a full-screen canvas. Two static five-row tables hold the state:
     * heroStats for one side and enemyStats for the other. applySpellEffect maps an action number to changes
     * in those tables and to follow-up calls such as endAction, queueEvent or playTurn. changeEnemyStat is
     * the single write path into enemyStats, and it reshapes each change according to the effects
     * slots. Writes may push values past their limits, because clampAndDrawHeroMana clamps every value to
     * 0..maximum before drawing four stat bars with their numbers.
     */

    /**
     * Adds delta to column 0 of enemyStats[idx] after effect rules adjust it. Every rule acts
     * only when idx is 4, so rows 0-3 always take delta unchanged.
     */
    public void changeEnemyStat(int idx, int delta) {
        // Most rules need a hit of 3 or more, that is a delta of -3 or lower.
        if (idx == 4 && delta <= -3 && effects[2] == 17 && markCellsOf(6, false) > 0) {
            markLines(true, true, true);
        }
        // Effect 18 adds a RenderUtil.randomChance(50) gate and effect 19 has none. Both start a
        // bonus only when none is already active.
        if (idx == 4 && delta <= -5 && bonusActive == 0 && RenderUtil.randomChance(50) && effects[2] == 18) {
            bonusActive = 1;
            defenseActive = 0;
            queueEvent(1, 1);
        }
        if (idx == 4 && delta <= -5 && bonusActive == 0 && effects[2] == 19) {
            bonusActive = 1;
            defenseActive = 0;
            queueEvent(1, 1);
        }
        // Effect 20 doubles any loss while row 4 is under a quarter of its maximum, for example
        // below 25 of 100.
        if (enemyStats[4][0] < enemyStats[4][2] / 4 && idx == 4 && effects[2] == 20 && delta < 0) {
            delta *= 2;
        }
        // Only the first matching branch of this chain runs. So effects[1] == 13 is checked only
        // when effects[2] holds none of 21-25, and effect 26 only when effects[1] is not 13.
        if (effects[2] == 21) {
            if (idx == 4 && delta <= -3) {
                // Division truncates toward zero. A delta of -9 becomes -9 - (-3) = -6, while -4
                // becomes -4 - (-1) = -3, so the hit shrinks by about a third.
                delta -= delta / 3;
            }
        } else if (effects[2] == 22) {
            if (idx == 4 && delta <= -3) {
                // Makes the hit larger by the current value of heroStats row 2.
                delta -= heroStats[2][0];
            }
        } else if (effects[2] == 23) {
            // The chance scales with heroStats row 1; a value of 20 passes 40 to randomChance.
            if (idx == 4 && delta <= -3 && RenderUtil.randomChance(heroStats[1][0] * 2) && bonusActive == 0) {
                ++bonusActive;
                defenseActive = 0;
                queueAction(2, 1);
            }
        } else if (effects[2] == 24) {
            if (idx == 4 && delta <= -3) {
                // Every qualifying hit raises the four heroStats stats by 5 each. Nothing caps
                // them here; clampAndDrawHeroMana clamps them later.
                heroStats[0][0] += 5;
                heroStats[1][0] += 5;
                heroStats[2][0] += 5;
                heroStats[3][0] += 5;
            }
        } else if (effects[2] == 25) {
            if (idx == 4 && delta <= -3) {
                // Adds 5 to the hit for each point of countTilesOfKind(1).
                delta -= countTilesOfKind(1) * 5;
            }
        } else if (effects[1] == 13) {
            if (idx == 4 && delta < 0) {
                // Passes half the loss, rounded toward zero, to changeHeroStat for row 4; for example,
                // -7 passes 3.
                changeHeroStat(4, Math.abs(delta / 2));
            }
        } else if (effects[2] == 26) {
            if (idx == 4 && delta <= -3) {
                heroStats[0][0] += 5;
                heroStats[1][0] += 5;
                heroStats[2][0] += 5;
                heroStats[3][0] += 5;
                // Effect 26 also drains rows 0-3 of enemyStats by 5. Those rows may go negative
                // until clampAndDrawHeroMana clamps them.
                enemyStats[0][0] -= 5;
                enemyStats[1][0] -= 5;
                enemyStats[2][0] -= 5;
                enemyStats[3][0] -= 5;
            }
        }
        // This second chain runs after the first, so its multipliers compound with earlier
        // changes. With effects 21 and 35 both active, -9 becomes -6 and then -12.
        if (effects[3] == 35) {
            if (idx == 4 && delta < 0) {
                delta *= 2;
            }
        } else if (effects[1] == 15) {
            if (idx == 4 && delta < 0) {
                delta *= 4;
            }
        } else if (effects[3] == 37) {
            if (idx == 4 && delta < 0) {
                // Subtracting a negative delta raises each of the four heroStats stats by the size
                // of the hit.
                heroStats[0][0] -= delta;
                heroStats[1][0] -= delta;
                heroStats[2][0] -= delta;
                heroStats[3][0] -= delta;
            }
        }
        // Stored without clamping; clampAndDrawHeroMana brings the value back into 0..maximum.
        enemyStats[idx][0] += delta;
        if (idx == 4) {
            // A delta of zero takes the gain branch.
            if (delta < 0) {
                enemyHpChangeKind = 2;
            } else {
                enemyHpChangeKind = 1;
            }
            enemyHpChangeAmount = Math.abs(delta);
            enemyHpPopupTimer = 0 + 8;
        }
    }

    // Randomly turns up to 'count' cells and blocks into 'value', sweeping the grids until enough have changed.
    public void fillCells(int count, int value) {
        // Callers need at least 'count' cells or blocks not already holding 'value', because the
        // while loop stops only once that many have changed.
        int changed = 0;
        int chance = 39;
        while (changed < count) {
            for (int row = 0; row < cells.length; row++) {
                for (int col = 0; col < cells[row].length; col++) {
                    if (changed >= count) {
                        return;
                    }
                    // nextInt may be negative, but a zero remainder still occurs only for
                    // multiples of 39, so each eligible cell flips with odds of about 1 in 39 per
                    // sweep.
                    if (cells[row][col][0] != value && random.nextInt() % chance == 0) {
                        cells[row][col][0] = (short) value;
                        changed++;
                    }
                }
            }
            // Each pass sweeps blocks after cells, so cells get the first chance at every pass.
            for (int row = 0; row < blocks.length; row++) {
                for (int col = 0; col < blocks[row].length; col++) {
                    if (changed >= count) {
                        return;
                    }
                    if (blocks[row][col][0] != value && random.nextInt() % chance == 0) {
                        blocks[row][col][0] = (short) value;
                        changed++;
                    }
                }
            }
        }
    }

    /**
     * With bool set, checks comboCount2 against column 0 and heroStats rows 0, 1, 2, 3 against
     * columns 1, 4, 3, 2 of spellStats row 'who'. Otherwise it checks enemyStats rows
     * against the same columns, with no comboCount2 test. All conditions must hold.
     */
    public static boolean canCastSpell(boolean bool, short who) {
        if (bossStage == 16 && !bool) {
            return false;
        }
        if (bool) {
            if (comboCount2 >= spellStats[who][0]
                    && heroStats[0][0] >= spellStats[who][1]
                    && heroStats[1][0] >= spellStats[who][4]
                    && heroStats[2][0] >= spellStats[who][3]
                    && heroStats[3][0] >= spellStats[who][2]) {
                return true;
            }
        } else {
            if (enemyStats[0][0] >= spellStats[who][1]
                    && enemyStats[1][0] >= spellStats[who][4]
                    && enemyStats[2][0] >= spellStats[who][3]
                    && enemyStats[3][0] >= spellStats[who][2]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each case changes the tables and then picks a follow-up call. Cases up to 51 mostly hit
     * enemyStats row 4 through changeEnemyStat. Cases from 52 mostly pass negative amounts to
     * changeHeroStat and call playTurn(false). Indices outside 0-82 match no case and do nothing.
     */
    public void applySpellEffect(int caseIndex) {
        switch (caseIndex) {
            case 0:
                fillCells(3, 5);
                // selectMatch runs only when markLines reports false.
                if (!markLines(false, true, false)) {
                    selectMatch();
                }
                queueEvent(1, 1);
                break;
            case 1:
                changeHeroStat(4, markCellsOf(0, true));
                refreshState();
                break;
            case 2:
                markCellsOf(0, true);
                markLines(false, false, true);
                queueAction(2, 1);
                break;
            case 3:
                // A roll of 4 asks changeEnemyStat for -8, which its effect rules may still change.
                changeEnemyStat(4, -markCellsOf(2, true) * 2);
                refreshState();
                break;
            case 4:
                changeEnemyStat(4, -(countTilesOfKind(5) + countTilesOfKind(6)) * 5);
                endAction();
                break;
            case 5:
                // Raises all four heroStats stats by 12; the clamp in clampAndDrawHeroMana caps them at
                // their maximum.
                heroStats[3][0] += 12;
                heroStats[0][0] += 12;
                heroStats[1][0] += 12;
                heroStats[2][0] += 12;
                endAction();
                break;
            case 6: {
                int intellectRoll = markCellsOf(5, true);
                int disciplineRoll = markCellsOf(6, false);
                markLines(intellectRoll + disciplineRoll > 0, true, true);
                // The two rolls are summed. A sum of 7 gives 7 / 3 = 2, which raises bonusActive
                // by 1 and queues action 2 twice. A sum under 3 instead shifts one point from
                // bonusActive to defenseActive.
                if ((intellectRoll + disciplineRoll) / 3 > 0) {
                    bonusActive += ((intellectRoll + disciplineRoll) / 3) - 1;
                    defenseActive = 0;
                    queueAction(2, (intellectRoll + disciplineRoll) / 3);
                    break;
                }
                bonusActive--;
                defenseActive++;
                break;
            }
            case 7:
                replaceTileKind(3, 6);
                if (!markLines(false, false, true)) {
                    selectMatch();
                }
                queueEvent(1, 1);
                break;
            case 8:
                // With heroStats[3][0] at 40, the hit asks for -(10 + 20) = -30.
                changeEnemyStat(4, -(10 + heroStats[3][0] / 2));
                endAction();
                break;
            case 9:
                heroStats[3][0] += 6;
                queueEvent(1, 1);
                break;
            case 10:
                // Rows 0-3 bypass the effect rules in changeEnemyStat, so these are plain -5 changes.
                changeEnemyStat(0, -5);
                changeEnemyStat(1, -5);
                changeEnemyStat(2, -5);
                changeEnemyStat(3, -5);
                endAction();
                break;
            case 11:
                changeEnemyStat(3, -8);
                changeHeroStat(3, 8);
                endAction();
                break;
            case 12:
                replaceTileKind(0, 5);
                replaceTileKind(1, 3);
                finishTurn();
                break;
            case 13:
                changeHeroStat(3, markCellsOf(3, true) * 2);
                endAction();
                break;
            case 14: {
                // Read before replaceTileKind(1, 2) runs, so the damage uses the earlier value.
                int defenseRoll = countTilesOfKind(1);
                replaceTileKind(1, 2);
                changeEnemyStat(4, -defenseRoll * 9);
                finishTurn();
                break;
            }
            case 15:
                changeEnemyStat(4, -200);
                endAction();
                break;
            case 16:
                changeEnemyStat(4, -(8 + heroStats[0][0] / 3));
                endAction();
                break;
            case 17:
                changeHeroStat(4, 15 + heroStats[1][0] / 2);
                endAction();
                break;
            case 18: {
                int intellectRoll = countTilesOfKind(0);
                // A value of 13 gives 13 / 6 = 2, which adds 2 to bonusActive and queues action 2
                // three times.
                bonusActive += intellectRoll / 6;
                queueAction(2, (intellectRoll / 6) + 1);
                break;
            }
            case 19:
                changeEnemyStat(4, -30);
                endAction();
                break;
            case 20:
                replaceTileKind(1, 2);
                finishTurn();
                break;
            case 21:
                // With heroStats[2][0] at 23, this fills 5 + 4 = 9 cells.
                fillCells(5 + heroStats[2][0] / 5, 2);
                finishTurn();
                break;
            case 22:
                changeEnemyStat(4, -markCellsOf(0, true) * 5);
                refreshState();
                break;
            case 23:
                changeEnemyStat(4, -60);
                changeHeroStat(4, 60);
                refreshState();
                break;
            case 24: {
                int intellectRoll = markCellsOf(2, true);
                markLines(false, false, true);
                // A roll of 13 gives 13 / 6 = 2, which raises bonusActive by 1 and queues action 2
                // twice. A roll under 6 shifts one point toward defenseActive.
                if (intellectRoll / 6 > 0) {
                    bonusActive += (intellectRoll / 6) - 1;
                    defenseActive = 0;
                    queueAction(2, intellectRoll / 6);
                    break;
                }
                bonusActive--;
                defenseActive++;
                break;
            }
            case 25: {
                int defenseRoll = countTilesOfKind(3);
                replaceTileKind(1, 3);
                changeHeroStat(1, defenseRoll);
                finishTurn();
                break;
            }
            case 26:
                queueAction(2, 1);
                // The action is queued before the damage is applied, the reverse of most cases.
                changeEnemyStat(4, -(heroStats[1][0] / 4));
                break;
            case 27:
                fillCells(4, 4);
                queueEvent(1, 1);
                // Unlike case 0, the event is queued before markLines runs, and selectMatch runs
                // only when markLines fails.
                if (markLines(false, true, false)) {
                    break;
                }
                selectMatch();
                break;
            case 28: {
                int healingRoll = countTilesOfKind(0);
                changeHeroStat(0, healingRoll);
                changeHeroStat(3, healingRoll);
                endAction();
                break;
            }
            case 29:
                changeEnemyStat(4, -markCellsOf(3, true));
                refreshState();
                break;
            case 30:
                replaceTileKind(5, 0);
                replaceTileKind(6, 0);
                finishTurn();
                break;
            case 31:
                changeEnemyStat(4, -5);
                queueEvent(1, 1);
                break;
            case 32:
                changeEnemyStat(4, -5);
                endAction();
                break;
            case 33:
                changeEnemyStat(4, -(5 + heroStats[3][0] / 10));
                changeHeroStat(4, 5);
                endAction();
                break;
            case 34:
                changeEnemyStat(4, -3);
                queueAction(2, 1);
                break;
            case 35:
                changeHeroStat(4, 4);
                queueEvent(1, 1);
                break;
            case 36: {
                // Both rolls are summed, and markLines gets true as its first flag only for a
                // positive sum.
                int vitalityRoll = markCellsOf(5, true) + markCellsOf(6, false);
                markLines(vitalityRoll > 0, true, true);
                // The byte cast wraps sums above 127; for example, 130 is stored as -126.
                frameCount = (byte) vitalityRoll;
                bonusActive--;
                defenseActive++;
                break;
            }
            case 37:
                bonusActive += 2;
                queueAction(2, 2);
                break;
            case 38:
                changeHeroStat(4, markCellsOf(2, true));
                refreshState();
                break;
            case 39: {
                // Math.abs(Integer.MIN_VALUE) stays negative, but that value is a multiple of 4,
                // so the index always lands in 0..3.
                int rand = Math.abs(random.nextInt()) % 4;
                changeEnemyStat(4, -heroStats[rand][0]);
                // Spends the chosen stat: the damage equals its value, and the stat then drops to
                // 0.
                heroStats[rand][0] = 0;
                endAction();
                break;
            }
            case 40: {
                int vitalityRoll = markCellsOf(2, true);
                markLines(false, false, true);
                // A roll of 17 gives 17 / 8 = 2, which queues action 2 four times and adds 3 to
                // bonusActive.
                queueAction(2, 2 + vitalityRoll / 8);
                bonusActive += (byte) (1 + vitalityRoll / 8);
                break;
            }
            case 41:
                changeEnemyStat(4, -10);
                queueEvent(1, 1);
                break;
            case 42:
                // Cases 42-45 each spend one fixed heroStats stat in the same way as case 39.
                changeEnemyStat(4, -heroStats[2][0]);
                heroStats[2][0] = 0;
                endAction();
                break;
            case 43:
                changeEnemyStat(4, -heroStats[0][0]);
                heroStats[0][0] = 0;
                endAction();
                break;
            case 44:
                changeEnemyStat(4, -heroStats[1][0]);
                heroStats[1][0] = 0;
                endAction();
                break;
            case 45:
                changeEnemyStat(4, -heroStats[3][0]);
                heroStats[3][0] = 0;
                endAction();
                break;
            case 46:
                changeHeroStat(0, 5);
                queueEvent(1, 1);
                break;
            case 47:
                changeHeroStat(3, 5);
                queueEvent(1, 1);
                break;
            case 48:
                changeHeroStat(2, 5);
                queueEvent(1, 1);
                break;
            case 49:
                changeHeroStat(1, 5);
                queueEvent(1, 1);
                break;
            case 50: {
                int vitalityRoll = markCellsOf(2, true);
                markLines(false, false, true);
                // Mirror of case 24 with the roles of defenseActive and bonusActive swapped. A
                // roll of 12 adds 1 to defenseActive, clears bonusActive and queues event 2 twice.
                if (vitalityRoll / 6 > 0) {
                    defenseActive += (vitalityRoll / 6) - 1;
                    bonusActive = 0;
                    queueEvent(2, vitalityRoll / 6);
                    break;
                }
                bonusActive++;
                defenseActive--;
                break;
            }
            case 51: {
                int defenseRoll = countTilesOfKind(3);
                replaceTileKind(1, 3);
                // A positive value on row 1 raises that stat, since effect rules skip rows 0-3.
                changeEnemyStat(1, defenseRoll);
                finishTurn();
                break;
            }
            case 52:
                queueEvent(2, 1);
                // Takes a quarter of enemyStats row 1, rounded down, as a negative amount; for
                // example, 30 gives -7.
                changeHeroStat(4, -(enemyStats[1][0] / 4));
                playTurn(false);
                break;
            case 53:
                fillCells(4, 4);
                queueAction(1, 1);
                if (markLines(false, true, false)) {
                    break;
                }
                playTurn(false);
                break;
            case 54: {
                int healingRoll = countTilesOfKind(0);
                changeEnemyStat(0, healingRoll);
                changeEnemyStat(3, healingRoll);
                endAction();
                break;
            }
            case 55:
                changeHeroStat(4, -markCellsOf(3, true));
                refreshState();
                break;
            case 56:
                replaceTileKind(5, 0);
                replaceTileKind(6, 0);
                finishTurn();
                break;
            case 57:
                changeHeroStat(4, -5);
                queueAction(1, 1);
                playTurn(false);
                break;
            case 58:
                changeHeroStat(4, -5);
                endAction();
                break;
            case 59:
                changeHeroStat(4, -(5 + enemyStats[3][0] / 10));
                changeEnemyStat(4, 5);
                endAction();
                break;
            case 60:
                changeHeroStat(4, -3);
                queueEvent(2, 1);
                playTurn(false);
                break;
            case 61:
                changeEnemyStat(4, 4);
                queueAction(1, 1);
                playTurn(false);
                break;
            case 62: {
                int vitalityRoll = markCellsOf(5, true) + markCellsOf(6, false);
                markLines(vitalityRoll > 0, true, true);
                frameCount = (byte) vitalityRoll;
                bonusActive++;
                defenseActive--;
                break;
            }
            case 63:
                bonusActive -= 2;
                queueEvent(2, 2);
                playTurn(false);
                break;
            case 64:
                changeEnemyStat(4, markCellsOf(2, true));
                refreshState();
                break;
            case 65: {
                // Same index rule as case 39, applied to enemyStats through changeHeroStat.
                int rand = Math.abs(random.nextInt()) % 4;
                changeHeroStat(4, -enemyStats[rand][0]);
                enemyStats[rand][0] = 0;
                endAction();
                break;
            }
            case 66: {
                // Same pattern as case 40, but it rolls with 12 and queues events instead of
                // actions. A roll of 16 queues 4 and adds 3 to defenseActive.
                int vitalityRoll = markCellsOf(12, true);
                markLines(false, false, true);
                queueEvent(2, 2 + vitalityRoll / 8);
                defenseActive += (byte) (1 + vitalityRoll / 8);
                break;
            }
            case 67:
                changeHeroStat(4, -10);
                queueAction(1, 1);
                playTurn(false);
                break;
            case 68:
                // Cases 68-71 spend one fixed enemyStats stat and then zero it.
                changeHeroStat(4, -enemyStats[2][0]);
                enemyStats[2][0] = 0;
                endAction();
                break;
            case 69:
                changeHeroStat(4, -enemyStats[0][0]);
                enemyStats[0][0] = 0;
                endAction();
                break;
            case 70:
                changeHeroStat(4, -enemyStats[1][0]);
                enemyStats[1][0] = 0;
                endAction();
                break;
            case 71:
                changeHeroStat(4, -enemyStats[3][0]);
                enemyStats[3][0] = 0;
                endAction();
                break;
            case 72:
                changeEnemyStat(0, 5);
                queueAction(1, 1);
                playTurn(false);
                break;
            case 73:
                changeEnemyStat(3, 5);
                queueAction(1, 1);
                playTurn(false);
                break;
            case 74:
                changeEnemyStat(2, 5);
                queueAction(1, 1);
                playTurn(false);
                break;
            case 75:
                changeEnemyStat(1, 5);
                queueAction(1, 1);
                playTurn(false);
                break;
            case 76:
                changeHeroStat(0, -5);
                changeHeroStat(1, -5);
                changeHeroStat(2, -5);
                changeHeroStat(3, -5);
                endAction();
                break;
            case 77:
                fillCells(3, 5);
                // playTurn(false) runs only when markLines reports false, and the action is queued
                // either way.
                if (!markLines(false, true, false)) {
                    playTurn(false);
                }
                queueAction(1, 1);
                break;
            case 78: {
                int defenseRoll = countTilesOfKind(1);
                replaceTileKind(1, 2);
                changeHeroStat(4, -defenseRoll);
                finishTurn();
                break;
            }
            case 79:
                changeEnemyStat(3, 8);
                changeHeroStat(3, -8);
                endAction();
                break;
            case 80:
                replaceTileKind(0, 5);
                replaceTileKind(1, 3);
                finishTurn();
                break;
            case 81:
                markCellsOf(0, true);
                queueEvent(2, 1);
                markLines(false, false, true);
                break;
            case 82:
                replaceTileKind(3, 5);
                markLines(false, false, true);
                queueAction(1, 1);
                break;
        }
    }

    // Draws a value below 100 as one or two digits at (x, y).
    public void drawNumber(int value, int x, int y) {
        if (value < 10) {
            // A single digit is drawn 2 pixels right so that it sits centred in the two-digit
            // slot. Its first position argument moves 5 pixels left per digit value; for 7 it is x
            // - 53.
            drawImageClipped(graphics, 0 + 99, x - 18 - value * 5 + 2, y - 30, 20, x + 2, y, 5, 7);
        } else if (value < 100) {
            // For 37, the tens digit uses x - 33 at slot x and the units digit uses x - 48 at slot
            // x + 5. Values of 100 or more draw nothing.
            drawImageClipped(graphics, 0 + 99, x - 18 - (value / 10) * 5, y - 30, 20, x, y, 5, 7);
            drawImageClipped(graphics, 0 + 99, x - 18 - (value % 10) * 5 + 5, y - 30, 20, x + 5, y, 5, 7);
        }
    }

    /**
     * Same digit layout as drawNumber, moved right: two digits land at x + 104 and x + 109, a
     * single digit at x + 108.
     */
    public void drawNumberShifted(int value, int x, int y) {
        if (value < 10) {
            drawImageClipped(graphics, 0 + 99, x - 18 - value * 5 + 2 + 106, y - 30, 20, x + 2 + 106, y, 5, 7);
        } else if (value < 100) {
            drawImageClipped(graphics, 0 + 99, x - 18 - (value / 10) * 5 + 104, y - 30, 20, x + 104, y, 5, 7);
            drawImageClipped(graphics, 0 + 99, x - 18 - (value % 10) * 5 + 5 + 104, y - 30, 20, x + 5 + 104, y, 5, 7);
        }
    }

    /**
     * Fills seven one-row strips from y - 1 to y + 5, with the top and bottom strips one pixel
     * shorter on the right. fillRect draws nothing for widths of zero or less, so a width of 3 or
     * less shows little or nothing.
     */
    public void fillBarSegment(int x, int y, int width, int height) {
        graphics.fillRect(x + 1, y - 1, width - 4, height);
        graphics.fillRect(x + 1, y, width - 3, height);
        graphics.fillRect(x + 1, y + 1, width - 3, height);
        graphics.fillRect(x + 1, y + 2, width - 3, height);
        graphics.fillRect(x + 1, y + 3, width - 3, height);
        graphics.fillRect(x + 1, y + 4, width - 3, height);
        graphics.fillRect(x + 1, y + 5, width - 4, height);
    }

    /**
     * Shortens width by one, then insets the top and bottom strips by a pixel at both ends; for
     * width 10, the middle rows span 8 pixels and the edges 6.
     */
    public void fillBar(int x, int y, int width, int height) {
        width--;
        graphics.fillRect(x + 2, y - 1, width - 3, height);
        graphics.fillRect(x + 1, y, width - 2, height);
        graphics.fillRect(x + 1, y + 1, width - 2, height);
        graphics.fillRect(x + 1, y + 2, width - 2, height);
        graphics.fillRect(x + 1, y + 3, width - 2, height);
        graphics.fillRect(x + 1, y + 4, width - 2, height);
        graphics.fillRect(x + 2, y + 5, width - 3, height);
    }

    /**
     * Draws only while heroStats[4][0] is nonzero: three yellow strips over three red strips, from
     * y - 1 to y + 4.
     */
    public void drawHeroHpBar(int x, int y, int width, int height) {
        if (heroStats[4][0] != 0) {
            graphics.setColor(0xffff00);
            graphics.fillRect(x + 1, y - 1, width - 1, height);
            graphics.fillRect(x + 1, y, width - 0, height);
            graphics.fillRect(x + 1, y + 1, width - 0, height);
            graphics.setColor(0xff0000);
            graphics.fillRect(x + 1, y + 2, width - 0, height);
            graphics.fillRect(x + 1, y + 3, width - 0, height);
            graphics.fillRect(x + 1, y + 4, width - 1, height);
        }
    }

    /**
     * Mirror of drawHeroHpBar keyed on enemyStats[4][0]. Its middle strips start one pixel left
     * of x instead of one right.
     */
    public void drawEnemyHpBar(int x, int y, int width, int height) {
        if (enemyStats[4][0] != 0) {
            graphics.setColor(0xffff00);
            graphics.fillRect(x, y - 1, width - 1, height);
            graphics.fillRect(x - 1, y, width - 0, height);
            graphics.fillRect(x - 1, y + 1, width - 0, height);
            graphics.setColor(0xff0000);
            graphics.fillRect(x - 1, y + 2, width - 0, height);
            graphics.fillRect(x - 1, y + 3, width - 0, height);
            graphics.fillRect(x, y + 4, width - 1, height);
        }
    }

    public void clampAndDrawHeroMana() {
        // Clamp every stat between 0 and its maximum.
        for (int i = 0; i < heroStats.length; ++i) {
            if (heroStats[i][0] > heroStats[i][2]) {
                heroStats[i][0] = heroStats[i][2];
            } else if (heroStats[i][0] < 0){
                heroStats[i][0] = 0;
            }
            // Both tables have five rows, so the bound taken from heroStats also covers
            // enemyStats, row 4 included.
            if (enemyStats[i][0] > enemyStats[i][2]) {
                enemyStats[i][0] = enemyStats[i][2];
            } else if (enemyStats[i][0] < 0) {
                enemyStats[i][0] = 0;
            }
        }

        // Each filled bar has its own catch, so a failure in one leaves the others drawn; this
        // outer catch covers the background strips and numbers.
        try {
            graphics.setColor(0x015309);
            // The dark strip spans the full statBarLength length, and the bright strip drawn over
            // it is scaled to current / maximum.
            fillBarSegment(15, 272, statBarLength, 1);
            try {
                graphics.setColor(0x19ee08);
                // With 50 of 99 and statBarLength 80, the bright strip is 50 * 80 / 99 = 40
                // pixels. A maximum of 0 gives an empty bar instead of a division by zero.
                fillBarSegment(15, 272, heroStats[0][2] == 0 ? 0 : heroStats[0][0] * statBarLength / heroStats[0][2], 1);
            } catch (Exception e) {
            }
            // Bars run 11 pixels apart in stat order 0, 3, 2, 1 from the top.
            graphics.setColor(0x81001b);
            fillBarSegment(15, 272 + 11, statBarLength, 1);
            try {
                graphics.setColor(0xed2f2c);
                fillBarSegment(15, 272 + 11, heroStats[3][2] == 0 ? 0 : heroStats[3][0] * statBarLength / heroStats[3][2], 1);
            } catch (Exception e) {
            }
            graphics.setColor(0x755600);
            fillBarSegment(15, 272 + 22, statBarLength, 1);
            try {
                graphics.setColor(0xffff00);
                fillBarSegment(15, 272 + 22, heroStats[2][2] == 0 ? 0 : heroStats[2][0] * statBarLength / heroStats[2][2], 1);
            } catch (Exception e) {
            }
            graphics.setColor(0x005362);
            fillBarSegment(15, 272 + 33, statBarLength, 1);
            try {
                graphics.setColor(0x5ce9f5);
                fillBarSegment(15, 272 + 33, heroStats[1][2] == 0 ? 0 : heroStats[1][0] * statBarLength / heroStats[1][2], 1);
            } catch (Exception e) {
            }
            // Each number sits one pixel above its bar at x 52. The clamp to the starting maximum
            // of 99 keeps values inside the two digits drawNumber can show.
            drawNumber(heroStats[0][0], 52, 272 - 1);
            drawNumber(heroStats[3][0], 52, 272 + 11 - 1);
            drawNumber(heroStats[2][0], 52, 272 + 22 - 1);
            drawNumber(heroStats[1][0], 52, 272 + 33 - 1);
        } catch (Exception e) {
        }
    }

    /*
     * Draws the battle screen of a full-screen Nokia canvas: four magic gauges, two combatant slots
     * with rising number overlays and "magic available" hints, a grid cursor, a bottom bar of skill
     * buttons with a pop-up cost panel, and the title and menu screens. drawSpellBar arms the
     * spellHintTimers and enemySkillHintTimers countdowns when a button becomes usable, and drawHeroUnit and drawSlot
     * count them down to show the hints. The timers enemyUseLabelTimer, caseIndex, heroHpPopupTimer, enemyHpPopupTimer, barLength and
     * effectTimerD drop by one on each draw call, so each draw method is expected to run once per
     * frame. All drawing goes through the static graphics, and the methods restore the full 240x320
     * clip after clipped blits.
     */

    // 绘制四种魔法值的槽条与数值
    public void drawEnemyMana() {
        // Dark full-width tracks go first, then the bright fills are drawn on top of them.
        try {
            graphics.setColor(1, 83, 9);
            fillBar(193, 272, statBarLength, 1);
            graphics.setColor(129, 0, 27);
            fillBar(193, 283, statBarLength, 1);
            graphics.setColor(117, 86, 0);
            fillBar(193, 294, statBarLength, 1);
            graphics.setColor(0, 83, 98);
            fillBar(193, 305, statBarLength, 1);
            // Each fill is current*gaugeWidth/max wide and starts at 193 + gaugeWidth - fill, so
            // it ends flush at the track's right edge; with gaugeWidth 40 and 50 of 100 the fill
            // is 20 wide at x 213. Each inner try means a zero maximum skips only that bar.
            try {
                graphics.setColor(25, 238, 8);
                fillBar(146 + (statBarLength - enemyStats[0][0] * statBarLength / enemyStats[0][2]) + 47, 272, enemyStats[0][0] * statBarLength / enemyStats[0][2], 1);
            } catch (Exception e) {}
            try {
                graphics.setColor(237, 47, 44);
                fillBar(146 + (statBarLength - enemyStats[3][0] * statBarLength / enemyStats[3][2]) + 47, 283, enemyStats[3][0] * statBarLength / enemyStats[3][2], 1);
            } catch (Exception e) {}
            try {
                graphics.setColor(255, 255, 0);
                fillBar(146 + (statBarLength - enemyStats[2][0] * statBarLength / enemyStats[2][2]) + 47, 294, enemyStats[2][0] * statBarLength / enemyStats[2][2], 1);
            } catch (Exception e) {}
            try {
                graphics.setColor(92, 233, 245);
                fillBar(146 + (statBarLength - enemyStats[1][0] * statBarLength / enemyStats[1][2]) + 47, 305, enemyStats[1][0] * statBarLength / enemyStats[1][2], 1);
            } catch (Exception e) {}
            // Rows are drawn in the order 0, 3, 2, 1 so the values line up with the green, red,
            // yellow and blue tracks above.
            drawNumberShifted(enemyStats[0][0], 74, 271);
            drawNumberShifted(enemyStats[3][0], 74, 282);
            drawNumberShifted(enemyStats[2][0], 74, 293);
            drawNumberShifted(enemyStats[1][0], 74, 304);
        } catch (Exception e) {}
    }

    /**
     * Draws one combatant sprite along with its optional upper and lower number overlays and the
     * hint text above it. The caller passes topTimer, while the lower overlay runs on the enemyHpPopupTimer
     * field.
     */
    public void drawSlot(int spriteId, int sequence, int x, int y, int bottomKind, int bottomValue, int select, int topKind, int topTimer, int topValue) {
    	int offsetX = 0;
    	int bottomOffset = 0;
    	int topOffset = 0;
        // While enemyUseLabelTimer counts down, a "use" label with the item name is drawn; y grows with
        // enemyUseLabelTimer, so the text climbs 2 pixels per frame until the count reaches 0.
        if (enemyUseLabelTimer!=0&&enemyBannerTimer==0) {
            enemyUseLabelTimer--;
            short[] ss = {10, 0, 14, 11, 12, 2, 7};
            // Levels above 75 go through ss, so level 78 gives ss[2] = 14 and textBuffers[111];
            // lower levels subtract 26, so level 30 gives textBuffers[101].
            int key = level > 75 ? ss[level - 76] : level - 26;
            drawOutlinedText(graphics, "使用" + textBuffers[key + spellNameOffset].toString(), x - 2, y - 47 - hintRiseFrames * 2 + enemyUseLabelTimer * 2 - 18, 16777215, 16404760, 17);
        } else if (!busy && canMove && select == 0 && enemyHpPopupTimer == 0 && !idle && enemyBannerTimer==0) {
            int hasAny = 0;
            int maxValue = 0;
            hintText = new StringBuffer();
            // Each slot still counting lists its 1-based number and loses one per frame, so slots
            // 1 and 3 counting give "13" plus the suffix. The largest remaining count sets the
            // height, so the hint rises until every count reaches 0.
            for (int index = 0; index < enemySkillHintTimers.length; index++) {
                if (enemySkillHintTimers[index] > 0) {
                    hasAny = 1;
                    if (enemySkillHintTimers[index] > maxValue) {
                       maxValue = enemySkillHintTimers[index];
                    }
                    enemySkillHintTimers[index]--;
                    if (index == 0) {
                        hintText.append("1");
                    } else {
                        hintText.append("" + (index + 1));
                    }
                }
            }
            if (hasAny != 0) {
                hintText.append("魔法可用");
                drawOutlinedText(graphics, hintText.toString(), x - 2, y - 47  - hintRiseFrames * 2 + maxValue * 2 - 18, 16777215, 16404760, 17);
            }
        }
        // Digit cells in image 52 are 8x13: cells 0 and 1 are picked by kind 1 or other kinds,
        // digit d sits in cell d+2, and the image is shifted left so the clip window shows that
        // cell.
        if (topKind != 0) {
            if (topTimer != 0) {
                effectTimerD--;
                int shift = 0;
                if (topValue > 9) {
                    shift = -9;
                }
                // The translate keeps the upper overlay clear of the sprite, and it is undone
                // exactly after the blits.
                graphics.translate(15, -36);
                if (topValue != 0) {
                    if (topKind == 1) {
                    	drawImageClipped(graphics, 52, x - 34 + shift, y - 29 + topTimer * 2, 20, x - 34 + shift, y - 29 + topTimer * 2, 8, 13);
                    } else {
                    	drawImageClipped(graphics, 52, x - 34 - 8 + shift, y - 29 + topTimer * 2, 20, x - 34 + shift, y - 29 + topTimer * 2, 8, 13);
                    }
                }
                // Only one digit of topValue is drawn, followed by a 50-pixel-wide region that
                // starts at strip pixel 96.
                drawImageClipped(graphics, 52, x - 34 + 8 - (topValue + 2) * 8, y - 29 + topTimer * 2, 20, x - 34 + 8, y - 29 + topTimer * 2, 8, 13);
                drawImageClipped(graphics, 52, x - 34 + 16 - 96, y - 29 + topTimer * 2, 20, x - 34 + 16, y - 29 + topTimer * 2, 50, 13);
                graphics.translate(-15, 36);
                // drawImageClipped leaves its window as the clip, so the full screen is restored
                // before later drawing.
                graphics.setClip(0, 0, 240, 320);
            }
            // Kind 2 shifts the sprite 4 pixels right on every even timer value, which makes it
            // shake; the offset is cleared once the timer ends.
            if (topTimer % 2 == 0 && topKind == 2) {
                topOffset = 4;
            }
        }
        if (topTimer == 0) {
            topOffset = 0;
        }
        if (bottomKind != 0) {
            if (enemyHpPopupTimer != 0) {
        		enemyHpPopupTimer--;
                int shift = 0;
                if (bottomValue > 99) {
                    shift = -18;
                } else if (bottomValue > 9) {
                    shift = -9;
                }
                // The lower overlay moves down 4 more pixels while the upper one is showing, so
                // the two stay apart.
                graphics.translate(27, -26 + (topTimer == 0 ? 0 : 4));
                if (bottomValue != 0) {
                    if (bottomKind == 1) {
                    	drawImageClipped(graphics, 52, x - 34 + shift, y - 29 + enemyHpPopupTimer * 2, 20, x - 34 + shift, y - 29 + enemyHpPopupTimer * 2, 8, 13);
                    } else {
                    	drawImageClipped(graphics, 52, x - 34 - 8 + shift, y - 29 + enemyHpPopupTimer * 2, 20, x - 34 + shift, y - 29 + enemyHpPopupTimer * 2, 8, 13);
                    }
                }
                // Values are split into digits and shifted left 9 per extra digit; 125 shows cells
                // 3, 4 and 7 with a shift of -18.
                if (bottomValue > 99) {
                	drawImageClipped(graphics, 52, x - 34 + 8 - (bottomValue / 100 + 2) * 8 + shift, y - 29 + enemyHpPopupTimer * 2, 20, x - 34 + 8 + shift, y - 29 + enemyHpPopupTimer * 2, 8, 13);
                	drawImageClipped(graphics, 52, x - 34 + 16 - (bottomValue % 100 / 10 + 2) * 8 + shift, y - 29 + enemyHpPopupTimer * 2, 20, x - 34 + 16 + shift, y - 29 + enemyHpPopupTimer * 2, 8, 13);
                	drawImageClipped(graphics, 52, x - 34 + 24 - (bottomValue % 10 + 2) * 8 + shift, y - 29 + enemyHpPopupTimer * 2, 20, x - 34 + 24 + shift, y - 29 + enemyHpPopupTimer * 2, 8, 13);
                } else if (bottomValue > 9) {
                	drawImageClipped(graphics, 52, x - 34 + 8 - (bottomValue / 10 + 2) * 8 + shift, y - 29 + enemyHpPopupTimer * 2, 20, x - 34 + 8 + shift, y - 29 + enemyHpPopupTimer * 2, 8, 13);
                	drawImageClipped(graphics, 52, x - 34 + 16 - (bottomValue % 10 + 2) * 8 + shift, y - 29 + enemyHpPopupTimer * 2, 20, x - 34 + 16 + shift, y - 29 + enemyHpPopupTimer * 2, 8, 13);
                } else {
                	drawImageClipped(graphics, 52, x - 34 + 8 - (bottomValue + 2) * 8, y - 29 + enemyHpPopupTimer * 2, 20, x - 34 + 8, y - 29 + enemyHpPopupTimer * 2, 8, 13);
                }
                graphics.translate(-27, 26 - (topTimer == 0 ? 0 : 4));
                graphics.setClip(0, 0, 240, 320);
            }
            if (enemyHpPopupTimer % 2 == 0 && bottomKind == 2) {
                bottomOffset = 4;
            }
        }
        if (enemyHpPopupTimer == 0) {
        	bottomOffset = 0;
        }
        // When both overlays would shake on the same frame, only one 4-pixel offset is kept, so
        // the sprite never jumps 8.
        if (enemyHpPopupTimer != 0 && topTimer != 0 && bottomOffset != 0 && topOffset != 0) {
        	topOffset = 0;
        }
        // These per-sprite adjustments are added to y, not x.
        if (spriteId == 20) {
        	offsetX = -5;
        } else if (spriteId == 22) {
        	offsetX = -5;
        } else if (spriteId == 24) {
        	offsetX = 3;
        }
        // Sprite 33 is a fixed 21x35 cut from image 47 with no animation, so it counts as finished
        // at once.
        if (spriteId != 33) {
        	sprites[spriteId].setSequence(sequence);
        	sprites[spriteId].setPosition(x + bottomOffset + topOffset, y + offsetX);
        	sprites[spriteId].draw();
            // Sequence 0 loops by restarting when it ends; hasFinishedB is only ever set to true
            // here and is never cleared.
            if (sequence == 0) {
            	sprites[spriteId].restartIfFinished();
            }
            if (sprites[spriteId].finished) {
            	hasFinishedB = true;
            }
        } else {
        	drawImageClipped(graphics, 47, x + bottomOffset + topOffset - 67 - 13, y + offsetX - 12 - 20, 20, x + bottomOffset + topOffset - 13, y + offsetX - 12 - 20, 21, 35);
        	hasFinishedB = true;
        }
        if (!animating) {
        	// A 37x16 frame from image 42 is chosen by animTime % 3; animTime 7 picks the frame 37
        	// pixels in.
        	drawImageClipped(graphics, 42, (int) (x - frameTick % 3L * 37L) - 21, y - 13, 20, x - 21, y - 13, 37, 16);
        }
    }

    /**
     * Mirrors drawSlot for sprite 9 (player) or 10, using caseIndex, spellHintTimers, barLength and
     * heroHpPopupTimer in place of enemyUseLabelTimer, enemySkillHintTimers, effectTimerD and enemyHpPopupTimer. Shakes use -4, and the
     * overlay frame shows when animating is true instead of false.
     */
    public void drawHeroUnit(boolean isPlayer, int key, int x, int y, int leftKind, int leftValue, int leftTimer, int topKind, int topTimer, int topValue) {
    	byte slotId = (byte) ((isPlayer ? 9 : 10));
    	int leftOffset = 0;
    	int topOffset = 0;
        if (caseIndex!=0) {
            caseIndex--;
            drawOutlinedText(graphics, "使用" + textBuffers[level + spellNameOffset].toString(), x - 2, y - 47 - hintRiseFrames * 2 + caseIndex * 2 - 18, 16777215, 16404760, 17);
        } else if (!busy && canMove && leftTimer == 0 && heroHpPopupTimer == 0 && !idle && heroBannerTimer==0) {
            int hasAny = 0;
            int maxValue = 0;
            hintText = new StringBuffer();
            // spellHintTimers is not counted down while any of these four flags equals 1, so the hints
            // wait until they clear.
            if (eventFlag != 1 && stateFlag != 1 && battleCount != 1 && experience != 1) {
                for (int index = 0; index < spellHintTimers.length; index++) {
                    if (spellHintTimers[index] > 0) {
                        hasAny = 1;
                        if (spellHintTimers[index] > maxValue) {
                            maxValue = spellHintTimers[index];
                        }
                        spellHintTimers[index]--;
                        if (index == 0) {
                            hintText.append("1");
                        } else {
                            hintText.append("" + (index + 1));
                        }
                    }
                }
                if (hasAny != 0) {
                    hintText.append("魔法可用");
                    drawOutlinedText(graphics, hintText.toString(), x - 2, y - 47 - hintRiseFrames * 2 + maxValue * 2 - 18, 16777215, 16404760, 17);
                }
            }
        }
        if (topKind != 0) {
            if (topTimer != 0) {
            	barLength--;
                int shift = 0;
                if (topValue > 9) {
                    shift = -9;
                }
                graphics.translate(7, -43);
                if (topValue != 0) {
                    if (topKind == 1) {
                    	drawImageClipped(graphics, 52, x - 34 + shift, y - 29 + topTimer * 2, 20, x - 34 + shift, y - 29 + topTimer * 2, 8, 13);
                    } else {
                    	drawImageClipped(graphics, 52, x - 34 - 8 + shift, y - 29 + topTimer * 2, 20, x - 34 + shift, y - 29 + topTimer * 2, 8, 13);
                    }
                }
                drawImageClipped(graphics, 52, x - 34 + 8 - (topValue + 2) * 8, y - 29 + topTimer * 2, 20, x - 34 + 8, y - 29 + topTimer * 2, 8, 13);
                drawImageClipped(graphics, 52, x - 34 + 16 - 96, y - 29 + topTimer * 2, 20, x - 34 + 16, y - 29 + topTimer * 2, 50, 13);
                graphics.translate(-7, 43);
                graphics.setClip(0, 0, 240, 320);
            }
            if (topTimer % 2 == 0 && topKind == 2) {
                topOffset = -4;
            }
        }
        if (topTimer == 0) {
        	topOffset = 0;
        }
        if (leftKind != 0) {
            if (leftTimer != 0) {
        		heroHpPopupTimer--;
                // The left overlay is drawn at a fixed x + 9 without a digit shift, and it uses
                // leftTimer for its height while heroHpPopupTimer is decremented separately.
                graphics.translate(-24, -29 + (topTimer == 0 ? 0 : 4));
                if (leftValue != 0) {
                    if (leftKind == 1) {
                    	drawImageClipped(graphics, 52, x + 9, y - 35 + leftTimer * 2, 20, x + 9, y - 35 + leftTimer * 2, 8, 13);
                    } else {
                    	drawImageClipped(graphics, 52, x + 9 - 8, y - 35 + leftTimer * 2, 20, x + 9, y - 35 + leftTimer * 2, 8, 13);
                    }
                }
                if (leftValue > 99) {
                	drawImageClipped(graphics, 52, x + 9 + 8 - (leftValue / 100 + 2) * 8, y - 35 + leftTimer * 2, 20, x + 9 + 8, y - 35 + leftTimer * 2, 8, 13);
                	drawImageClipped(graphics, 52, x + 9 + 16 - (leftValue % 100 / 10 + 2) * 8, y - 35 + leftTimer * 2, 20, x + 9 + 16, y - 35 + leftTimer * 2, 8, 13);
                	drawImageClipped(graphics, 52, x + 9 + 24 - (leftValue % 10 + 2) * 8, y - 35 + leftTimer * 2, 20, x + 9 + 24, y - 35 + leftTimer * 2, 8, 13);
                } else if (leftValue > 9) {
                	drawImageClipped(graphics, 52, x + 9 + 8 - (leftValue / 10 + 2) * 8, y - 35 + leftTimer * 2, 20, x + 9 + 8, y - 35 + leftTimer * 2, 8, 13);
                	drawImageClipped(graphics, 52, x + 9 + 16 - (leftValue % 10 + 2) * 8, y - 35 + leftTimer * 2, 20, x + 9 + 16, y - 35 + leftTimer * 2, 8, 13);
                } else {
                	drawImageClipped(graphics, 52, x + 9 + 8 - (leftValue + 2) * 8, y - 35 + leftTimer * 2, 20, x + 9 + 8, y - 35 + leftTimer * 2, 8, 13);
                }
                graphics.translate(24, 29 - (topTimer == 0 ? 0 : 4));
                graphics.setClip(0, 0, 240, 320);
            }
            // The leftward shake follows the same even-timer rule as drawSlot but moves -4.
            if (leftTimer % 2 == 0 && leftKind == 2) {
                leftOffset = -4;
            }
        }
        if (leftTimer == 0) {
        	leftOffset = 0;
        }
        if (leftTimer != 0 && topTimer != 0 && leftOffset != 0 && topOffset != 0) {
        	topOffset = 0;
        }
        sprites[slotId].setSequence(key);
        sprites[slotId].setPosition(x + leftOffset + topOffset, y);
        sprites[slotId].draw();
        if (key == 0) {
        	sprites[slotId].restartIfFinished();
        }
        if (sprites[slotId].finished) {
        	hasFinishedA = true;
        }
        // Uses the same three-frame cycle as drawSlot's overlay, offset 2 pixels left and up.
        if (animating) {
        	drawImageClipped(graphics, 42, (int) (x - frameTick % 3L * 37L) - 19, y - 15, 20, x - 19, y - 15, 37, 16);
        }
    }

    /**
     * Places sprite 3 over the cell chosen by cursorHalfX and cursorHalfY; each column of cellWidth
     * holds two entries, and cursorHalfX parity picks the left or right spot. For cursorHalfX 3 with
     * cellWidth 40 the x is 40 + 31 + 22 + 20 - 3 = 110. blink switches to sequence 1 with its own
     * offsets.
     */
    public void drawCursor() {
        graphics.setClip(0, 0, 240, 320);
        if (!blink) {
        	sprites[3].setSequence(0);
            if (cursorHalfX % 2 == 0) {
            	sprites[3].setPosition(cursorHalfX / 2 * cellWidth + 31 + 13 - 4, cursorHalfY / 2 * cellHeight + 32 + 31 - 2);
            } else {
            	sprites[3].setPosition(cursorHalfX / 2 * cellWidth + 31 + 22 + 20 - 3, cursorHalfY / 2 * cellHeight + 32 + 12 + 34 - 1);
            }
        } else {
        	sprites[3].setSequence(1);
            if (cursorHalfX % 2 == 0) {
            	sprites[3].setPosition(cursorHalfX / 2 * cellWidth + 32 + 11 + 6, (cursorHalfY / 2 + 1) * cellHeight + 20 + 25);
            } else {
            	sprites[3].setPosition(cursorHalfX / 2 * cellWidth + 32 + 21+ 23 + 3, cursorHalfY / 2 * cellHeight + 20 + 12 + 28 + 1);
            }
        }
    	sprites[3].draw();
    }

    /**
     * A zero entry draws nothing but still takes its 9-pixel place. Values 1 to 13 come from one
     * row of image 99 and larger values from the row 9 pixels below, in column (value-1)%13, so 15
     * shows column 1 of the lower row.
     */
    public static void drawIconRow(int x, int y, int[] icons) {
    	for (int i = 0; i < icons.length; i++) {
    		if (icons[i] != 0) {
    			SceneController.drawImageClipped(graphics, 99, x - 9 - (icons[i] - 1) % 13  * 9 + i * 9, y - 81 - (icons[i] > 13 ? 9 : 0), 20, x + i * 9, y, 9, 8);
    		}
    	}
    }

    /**
     * The title shares the menu's background and borders, with bossStage + 17 passed to the border
     * drawer.
     */
    public void drawTitle() {
        graphics.setClip(0, 0, 240, 320);
        drawBackground(false);
        Config.drawEnemyInfo(graphics, 240, 320, menuRow, openTab, bossStage + 17, 37, 82);
    }

    public void drawMenu(boolean fullScreen) {
        graphics.setClip(0, 0, 240, 320);
        drawBackground(false);
        // hudVisible picks image 45 drawn 12 left and 5 up, or else image 46, both inside the same
        // 84x82 window at 28,43.
        drawImageClipped(graphics, 45 + (hudVisible ? 0 : 1), 16 + (hudVisible ? -12 : 0), 44 + (hudVisible ? -5 : 0), 20, 28, 43, 84, 82);
        Config.drawMainMenu(graphics, fullScreen, 240, 320, menuRow, openTab);
        // The icon row shows for item ids -1 and 3, and also for 5 while inSelection is true.
        if (inSelection) {
	        if (openTab == -1 || openTab == 3 || openTab == 5) {
	            drawIconRow(125, 46, nameLetters);
	        }
        } else if (openTab == -1 || openTab == 3) {
            drawIconRow(125, 46, nameLetters);
        }
    }

    //在屏幕底部绘制技能按钮与弹出式说明面板。
    public void drawSpellBar() {
        //开始循环按钮组
        for (int index = 0; index < equippedSpells.length; index++) {
        	// Offset 1 moves the first label glyph one pixel left; glyphs are 5x7 cuts at strip x
        	// 18 + 5*(index+1), so button index shows the number index+1.
        	int offset = 0;
        	if (index == 0) offset = 1;
            if (equippedSpells[index] != -1) {
                if (canCastSpell(true, equippedSpells[index])) {
                    // Entering the usable state resets textOffset once, so the description panel
                    // starts scrolling from the top.
                    if (eventFlag == 0) {
                        eventFlag = 1;
                        textOffset = 0;
                    }
                    // Parity of the countdown swaps between two 11x11 frames, so the button blinks
                    // while the hint from drawHeroUnit is counting.
                    if (spellHintTimers[index] % 2 == 0) {
                        drawImageClipped(graphics, 99, -34 + index * 16, 231, 20, 6 + index * 16, 248, 11, 11);
                    } else {
                        drawImageClipped(graphics, 99, -46 + index * 16, 231, 20, 6 + index * 16, 248, 11, 11);
                    }
                    // The -1 marker arms the countdown only on the frame the button turns usable;
                    // after it reaches 0 it stays 0 until the button becomes unusable and is reset
                    // to -1.
                    if (spellHintTimers[index] == -1) {
                        spellHintTimers[index] = hintRiseFrames;
                    }
                } else {
                    drawImageClipped(graphics, 99, -46 + index * 16, 231, 20, 6 + index * 16, 248, 11, 11);
                    spellHintTimers[index] = -1;
                }
                drawImageClipped(graphics, 99, -9 + index * 16 - (index + 1) * 5 - offset, 220, 20, 9 + index * 16 - offset, 250, 5, 7);
                if (selectedIndex == index && dirty3) {
                    drawPointer(2, 3, 0 + index * 16 + 7 + 4, 253, false);
                    graphics.setColor(0);
                    graphics.fillRect(0, 170, 240, 64);
                    drawPanel(1, 5, 120, 237, false);
                    // The panel text is the skill name followed by its four costs from
                    // spellStats columns 1 to 4. It is filtered, turned to full width and
                    // scrolled over two lines, and the line count is stored in
                    // RenderUtil.lineCount.
                    StringBuffer buffer = new StringBuffer(textBuffers[equippedSpells[index]].toString());
                    buffer.append("，需要：绿魔法值"+ spellStats[equippedSpells[index]][1] + "，红魔法值"+ spellStats[equippedSpells[index]][2] + "，黄魔法值"+ spellStats[equippedSpells[index]][3] + "，蓝魔法值"+ spellStats[equippedSpells[index]][4]);
                	stripLineStartPunctuation(buffer, 12);
                    StringBuffer buffer2 = new StringBuffer(RenderUtil.toFullWidth(buffer));
                    RenderUtil.lineCount = RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, buffer2, 120, 176, 0, 176, 240, 2 * lineHeight, 16776960, textOffset);
                }
            }
        	// Right-side buttons read skillTree for the current bossStage at x 144 and later; they
        	// drive the enemySkillHintTimers countdowns that drawSlot consumes, and they have no
        	// description panel.
        	if (index < skillTree[bossStage].length) {
                if (canCastSpell(false, skillTree[bossStage][index])) {
                    if (enemySkillHintTimers[index] % 2 == 0) {
                        drawImageClipped(graphics, 99, 104 + index * 16, 231, 20, 144 + index * 16, 248, 11, 11);
                    } else {
                        drawImageClipped(graphics, 99, 92 + index * 16, 231, 20, 144 + index * 16, 248, 11, 11);
                    }
                    if (enemySkillHintTimers[index] == -1) {
                        enemySkillHintTimers[index] = hintRiseFrames;
                    }
                } else {
                    drawImageClipped(graphics, 99, 92 + index * 16, 231, 20, 144 + index * 16, 248, 11, 11);
                    enemySkillHintTimers[index] = -1;
                }
                drawImageClipped(graphics, 99, 129 + index * 16 - (index + 1) * 5 - offset, 220, 20, 147 + index * 16 - offset, 250, 5, 7);
            }
        }
    }

    /**
     * Restores level state from the defaults: flag counts, class, HUD visibility and both stat
     * arrays.
     */
    public void resetLevel() {
        for (int i = 0; i < nameLetters.length; i++) {
            nameLetters[i] = draftNameLetters[i];
        }
        heroClass = chosenClass;
        hudVisible = isInfoOpen;
        for (int i = 0; i < baseStats.length; i++) {
            // baseStats and altBaseStats get the same row values, so they start equal.
            altBaseStats[i] = baseStats[i] = classBaseStats[heroClass][i];
        }
        // Only row 4's first cost goes back to 100; the other rows of costTable are left as they
        // are.
        heroStats[4][0] = 100;
    }

    /*
     * Draws a cached 240×320 background and an animated intro slide, and keeps a board of two parallel
     * grids, cells and blocks, whose entries hold a kind in slot 0 and two flags in slots 1 and 2.
     * Rotation helpers move kinds among three neighbouring entries of the two grids. They do this at
     * once, or, when animation is asked for and didPressFire is set, they only write offset pairs into
     * animFrames and effectFrames. sortCells pushes kinds 7 to 16 toward index 0, and updateWeights
     * derives per-entry offsets from them. Kind comparisons treat 4 as a wildcard for kinds up to 4
     * and group 5 with 6, while backupGrids and restoreGrids snapshot the kinds around moves that
     * saveCandidate records.
     */

   /**
    * Puts setupRow, subCursorCol, the static draftNameLetters, chosenClass and isInfoOpen back to
    * their starting values; static state otherwise survives between rounds.
    */
   public void resetState() {
      this.setupRow = 0;
      this.subCursorCol = 0;
      draftNameLetters[0] = 19;
      draftNameLetters[1] = 8;
      draftNameLetters[2] = 5;
      draftNameLetters[3] = 14;
      draftNameLetters[4] = 6;
      draftNameLetters[5] = 1;
      chosenClass = 0;
      isInfoOpen = false;
   }

   /**
    * The background image is built once and kept in the static bgImage, so later calls only blit
    * it; graphics must already be set.
    */
   public void drawBackground(boolean redraw) {
      if (bgImage == null) {
         System.out.println("画缓冲图");
         bgImage = Image.createImage(240, 320);
         bufferGraphics = bgImage.getGraphics();
         bufferGraphics.setClip(0, 0, 240, 320);
         bufferGraphics.setColor(0);
         bufferGraphics.fillRect(0, 0, 240, 320);
         int startX = 2;
         int startY = -5;
         int offsetX = 39;
         int offsetY = 58;
         int tileWidth = 60;
         int tileHeight = 32;

         // Tile the whole screen with the background piece, one extra column and two extra rows for the offsets
         for(int col = 0; col < 240 / tileWidth + 1; ++col) {
            for(int row = 0; row < 320 / tileHeight + 2; ++row) {
               // With 60×32 tiles the loops give 240/60+1 = 5 columns and 320/32+2 = 12 rows,
               // enough to cover the screen after the start shift of (2, -5).
               this.drawImageClipped(bufferGraphics, 1, startX + col * tileWidth - offsetX, startY + row * tileHeight - offsetY, 20, startX + col * tileWidth, startY + row * tileHeight, tileWidth, tileHeight);
            }
         }
      }

      // Anchor 20 is TOP|LEFT, and the image is shifted two pixels left.
      graphics.drawImage(bgImage, -2, 0, 20);
      if (!redraw) {
         return;
      }
   }

   /**
    * Draws one intro frame at y 250, advancing the sprite frame every second tick.
    */
   public final void playIntro() {
      this.drawSlide(250, 2);
   }

   /**
    * The file holds, in order: two ints sizing cellTable, two sizing dialogTextB, one int giving
    * the image byte count, both tables as bytes in row-major order, then the encoded image.
    */
   public final void loadImageSet(int slot) {
      RenderUtil.resourceStream = RenderUtil.openStream("/load.dat");

      try {
         this.cellTable = new byte[RenderUtil.resourceStream.readInt()][RenderUtil.resourceStream.readInt()];
         this.dialogTextB = new byte[RenderUtil.resourceStream.readInt()][RenderUtil.resourceStream.readInt()];
         byte[] imageData = new byte[RenderUtil.resourceStream.readInt()];

         int row;
         int col;
         for(row = 0; row < this.cellTable.length; ++row) {
            for(col = 0; col < this.cellTable[row].length; ++col) {
               this.cellTable[row][col] = RenderUtil.resourceStream.readByte();
            }
         }

         for(row = 0; row < this.dialogTextB.length; ++row) {
            for(col = 0; col < this.dialogTextB[row].length; ++col) {
               this.dialogTextB[row][col] = RenderUtil.resourceStream.readByte();
            }
         }

         RenderUtil.resourceStream.readFully(imageData);
         RenderUtil.images[slot] = Image.createImage(imageData, 0, imageData.length);
         // pieceWidth is twice the image width, because the slide line in drawSlide draws the
         // image once normally and once mirrored.
         this.pieceWidth = RenderUtil.images[slot].getWidth() * 2;
         imageData = null;
         RenderUtil.resourceStream.close();
         RenderUtil.resourceStream = null;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Each call draws one frame and advances state: loadProgress grows by 3, sceneId and loadPhase
    * change at fixed thresholds, and animFrame cycles 0 to 2. frameInterval must not be zero or
    * the modulo throws.
    */
   public final void drawSlide(int top, int frameInterval) {
      int lineOffset = 55;
      // Frames use 8, 12 and 16 placements, so their first rows are 0, 8 and 0*8... traced:
      // animFrame 1 gives 8, animFrame 2 gives 16+4 = 20, which makes rows 0–7, 8–19 and 20–35 of
      // cellTable contiguous.
      int frameBase = this.animFrame * 8 + this.animFrame / 2 * 4;
      if (RenderUtil.images[11] == null) {
         this.loadImageSet(11);
      }

      RenderUtil.fillRect(0, 0, 240, 320, 0);

      int i;
      for(i = 0; i < 8 + this.animFrame * 4; ++i) {
         // Clipping to the region's size and then drawing the whole image offset by the region's
         // corner shows only that one region at its target spot.
         graphics.setClip(100 + this.cellTable[frameBase + i][1], top + this.cellTable[frameBase + i][2], this.dialogTextB[this.cellTable[frameBase + i][0]][0], this.dialogTextB[this.cellTable[frameBase + i][0]][1]);
         graphics.drawImage(RenderUtil.images[11], 100 + this.cellTable[frameBase + i][1] - this.dialogTextB[this.cellTable[frameBase + i][0]][2], top + this.cellTable[frameBase + i][2] - this.dialogTextB[this.cellTable[frameBase + i][0]][3], 20);
      }

      for(i = 0; i < 4; ++i) {
         // i%2 picks the left or right half of a line pieceWidth wide, centred on 240 pixels, and
         // i/2 picks one of two one-pixel rows at top+55.
         graphics.setClip((240 - this.pieceWidth) / 2 + i % 2 * (this.pieceWidth / 2), top + lineOffset + i / 2, this.pieceWidth / 2, 1);
         // The vertical shift puts image row dialogTextB[0][1]+sceneId on the clipped line, so
         // raising sceneId samples the next row.
         graphics.drawImage(RenderUtil.images[11], (240 - this.pieceWidth) / 2 + i % 2 * (this.pieceWidth / 2), top + lineOffset + i / 2 - (this.dialogTextB[0][1] + this.sceneId), 20);
         // The manipulation value is 0 for the left half and 8192, DirectGraphics FLIP_HORIZONTAL,
         // for the right half, which mirrors the image.
         DirectUtils.getDirectGraphics(graphics).drawImage(RenderUtil.images[11], (240 - this.pieceWidth) / 2 + i % 2 * (this.pieceWidth / 2), top + lineOffset + i / 2 - (this.dialogTextB[0][1] + this.sceneId), 20, i % 2 * 8192);
         Object unused = null;
      }

      for(i = 0; i < 2; ++i) {
         graphics.setClip(0, 0, 240, 320);
         // Black fills the line from loadProgress onward, so with 3 added per frame the line is
         // revealed left to right; at loadProgress 30 only the first 30 pixels show.
         RenderUtil.fillRect((240 - this.pieceWidth) / 2 + this.loadProgress, top + lineOffset + i, this.pieceWidth - this.loadProgress, 1, 0);
      }

      if (this.loadProgress >= this.pieceWidth) {
         this.sceneId = 1;
      }

      this.loadProgress += 3;
      // loadPhase starts counting frames only once loadProgress reaches 153, which callers can read
      // to time the end of the slide.
      if (this.loadProgress >= 153) {
         ++this.loadPhase;
      }

      if (frameTick % (long)frameInterval == 0L) {
         ++this.animFrame;
         if (this.animFrame >= 3) {
            this.animFrame = 0;
         }
      }
   }

   /**
    * Scanning each column from its last row, an entry of kind 7 to 16 is swapped with the nearest
    * kind below 7 at a lower index. Kinds of 17 or more are passed over and never moved, and after
    * the pass every kind 7–16 sits nearer index 0 than the kinds under 7 it crossed.
    */
   public void sortCells() {
      byte topSwaps = 0;

      int col;
      int row;
      int k;
      short tmp;
      for(col = 0; col < this.cells.length; ++col) {
         for(row = this.cells[col].length - 1; row >= 0; --row) {
            if (this.cells[col][row][0] > 6 && this.cells[col][row][0] < 17) {
               for(k = row; k >= 0; --k) {
                  if (this.cells[col][k][0] < 7) {
                     int scratch = 0;
                     tmp = this.cells[col][row][0];
                     this.cells[col][row][0] = this.cells[col][k][0];
                     this.cells[col][k][0] = tmp;
                     ++topSwaps;
                     break;
                  }
               }
            }
         }
      }

      byte bottomSwaps = 0;

      for(col = 0; col < this.blocks.length; ++col) {
         for(row = this.blocks[col].length - 1; row >= 0; --row) {
            if (this.blocks[col][row][0] > 6 && this.blocks[col][row][0] < 17) {
               for(k = row; k >= 0; --k) {
                  if (this.blocks[col][k][0] < 7) {
                     int scratch = 0;
                     tmp = this.blocks[col][row][0];
                     this.blocks[col][row][0] = this.blocks[col][k][0];
                     this.blocks[col][k][0] = tmp;
                     ++bottomSwaps;
                     break;
                  }
               }
            }
         }
      }

   }

   /**
    * Zeroes both offset tables, which also turns off updateWeights for every column, since it only
    * runs where row 0 is nonzero.
    */
   public void clearWeights() {
      int col;
      int row;
      for(col = 0; col < this.cellBaseY.length; ++col) {
         for(row = 0; row < this.cellBaseY[col].length; ++row) {
            this.cellBaseY[col][row] = 0;
         }
      }

      for(col = 0; col < this.blockBaseY.length; ++col) {
         for(row = 0; row < this.blockBaseY[col].length; ++row) {
            this.blockBaseY[col][row] = 0;
         }
      }

   }

   /**
    * Counts entries of kind 7 to 16 from row start to the column's end in cells (side 0) or blocks
    * (any other side), times cellHeight; two such entries with cellHeight 20 give 40.
    */
   public short countBlocks(int col, int start, int side) {
      int count = 0;
      int row;
      if (side == 0) {
         for(row = start; row < this.cells[col].length; ++row) {
            if (this.cells[col][row][0] > 6 && this.cells[col][row][0] < 17) {
               ++count;
            }
         }
      } else {
         for(row = start; row < this.blocks[col].length; ++row) {
            if (this.blocks[col][row][0] > 6 && this.blocks[col][row][0] < 17) {
               ++count;
            }
         }
      }

      return (short)(count * this.cellHeight);
   }

   /**
    * Only columns whose row-0 offset is nonzero are recomputed; in them each entry under kind 7
    * gets the count-based offset of the kinds 7–16 at its row and beyond, and other entries keep
    * their old value.
    */
   public void updateWeights() {
      int col;
      int row;
      for(col = 0; col < this.cells.length; ++col) {
         if (this.cellBaseY[col][0] != 0) {
            for(row = 0; row < this.cells[col].length; ++row) {
               if (this.cells[col][row][0] < 7) {
                  this.cellBaseY[col][row] = this.countBlocks(col, row, 0);
               }
            }
         }
      }

      for(col = 0; col < this.blocks.length; ++col) {
         if (this.blockBaseY[col][0] != 0) {
            for(row = 0; row < this.blocks[col].length; ++row) {
               if (this.blocks[col][row][0] < 7) {
                  this.blockBaseY[col][row] = this.countBlocks(col, row, 1);
               }
            }
         }
      }

   }

   /**
    * Equal kinds match; 4 matches any kind up to 4, so (4, 2) is true; 5 and 6 match each other,
    * so (5, 6) is true, but (4, 5) is false.
    */
   public boolean isSameKind(int first, int second) {
      if (first == second) {
         return true;
      } else if (first == 4 && second <= 4) {
         return true;
      } else if (second == 4 && first <= 4) {
         return true;
      } else if (first > 4 && first < 7 && second > 4 && second < 7) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * A triple matches when all three are equal and below 7, when one or two are 4 and the rest are
    * equal or 4 and at most 4, or when all lie in 5–6. So (4, 2, 2) and (4, 4, 3) are true, while
    * (2, 4, 3) and (4, 5, 5) are false.
    */
   public boolean isMatchTriple(int first, int second, int third) {
      if (first == second && second == third && first < 7) {
         return true;
      } else if (first == 4 && second == third && third <= 4) {
         return true;
      } else if (second == 4 && first == third && first <= 4) {
         return true;
      } else if (third == 4 && first == second && second <= 4) {
         return true;
      } else if (first == 4 && second == 4 && third <= 4) {
         return true;
      } else if (second == 4 && third == 4 && first <= 4) {
         return true;
      } else if (third == 4 && first == 4 && second <= 4) {
         return true;
      } else if (first > 4 && first < 7 && second > 4 && second < 7 && third > 4 && third < 7) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Clears the two flag slots of every entry in both grids, leaving kinds untouched.
    */
   public void clearFlags() {
      int col;
      int row;
      for(col = 0; col < this.cells.length; ++col) {
         for(row = 0; row < this.cells[col].length; ++row) {
            this.cells[col][row][2] = 0;
            this.cells[col][row][1] = 0;
         }
      }

      for(col = 0; col < this.blocks.length; ++col) {
         for(row = 0; row < this.blocks[col].length; ++row) {
            this.blocks[col][row][2] = 0;
            this.blocks[col][row][1] = 0;
         }
      }

   }

   /**
    * While direction is still -1, as resetCounters leaves it, the candidate is always taken. After
    * that it replaces the choice only when random.nextInt() % frameIndex is 0, about one time in
    * frameIndex, and a zero frameIndex throws ArithmeticException.
    */
   public void saveCandidate(int x, int y, int mode) {
      if (this.direction == -1) {
         this.direction = this.candidateX;
         this.animIndex = this.candidateY;
         this.chosenMode = this.candidateMode;
      } else if (random.nextInt() % this.frameIndex == 0) {
         this.direction = this.candidateX;
         this.animIndex = this.candidateY;
         this.chosenMode = this.candidateMode;
      }

   }

   /**
    * Copies only the kinds into the snapshot grids, which must have the same shape as cells and
    * blocks; restoreGrids writes them back, so a trial swap can be undone.
    */
   public void backupGrids() {
      int col;
      int row;
      for(col = 0; col < this.cells.length; ++col) {
         for(row = 0; row < this.cells[col].length; ++row) {
            this.entityDataD[col][row] = this.cells[col][row][0];
         }
      }

      for(col = 0; col < this.blocks.length; ++col) {
         for(row = 0; row < this.blocks[col].length; ++row) {
            this.bottomSaved[col][row] = this.blocks[col][row][0];
         }
      }

   }

   public void restoreGrids() {
      int col;
      int row;
      for(col = 0; col < this.cells.length; ++col) {
         for(row = 0; row < this.cells[col].length; ++row) {
            this.cells[col][row][0] = this.entityDataD[col][row];
         }
      }

      for(col = 0; col < this.blocks.length; ++col) {
         for(row = 0; row < this.blocks[col].length; ++row) {
            this.blocks[col][row][0] = this.bottomSaved[col][row];
         }
      }

   }

   /**
    * Sets both direction fields to -1, the marker saveCandidate checks, and zeroes the best-move
    * records; bestStats needs one row per blockHeights entry.
    */
   public void resetCounters() {
      this.direction = -1;
      this.animIndex = -1;
      this.candidateX = -1;
      this.candidateY = -1;
      this.maxClearCount = 0;
      this.bestMoveX = 0;
      this.bestMoveY = 0;
      this.bestMoveMode = 0;

      for(int i = 0; i < this.blockHeights.length; ++i) {
         this.blockHeights[i] = 0;

         for(int j = 0; j < this.bestStats[i].length; ++j) {
            this.bestStats[i][j] = 0;
         }
      }

   }

   /**
    * Zeroes every offset pair whose first value is nonzero, ending any rotation animation in
    * progress.
    */
   public void clearRotationOffsets() {
      int col;
      int row;
      for(col = 0; col < this.animFrames.length; ++col) {
         for(row = 0; row < this.animFrames[col].length; ++row) {
            if (this.animFrames[col][row][0] != 0) {
               this.animFrames[col][row][0] = 0;
               this.animFrames[col][row][1] = 0;
            }
         }
      }

      for(col = 0; col < this.effectFrames.length; ++col) {
         for(row = 0; row < this.effectFrames[col].length; ++row) {
            if (this.effectFrames[col][row][0] != 0) {
               this.effectFrames[col][row][0] = 0;
               this.effectFrames[col][row][1] = 0;
            }
         }
      }

   }

   /**
    * Clockwise turns cells[col][row], cells[col][row+1] and blocks[col][row] as A, B, C into B, C,
    * A. Counterclockwise uses blocks[col-1][row] instead, so it needs col ≥ 1, and both directions
    * need row+1 in range.
    */
   public void swapCells(int col, int row, boolean clockwise) {
      int unused = 0;
      short tmp;
      if (clockwise) {
         tmp = this.cells[col][row][0];
         this.cells[col][row][0] = this.cells[col][row + 1][0];
         this.cells[col][row + 1][0] = this.blocks[col][row][0];
         this.blocks[col][row][0] = tmp;
      } else {
         tmp = this.cells[col][row][0];
         this.cells[col][row][0] = this.blocks[col - 1][row][0];
         this.blocks[col - 1][row][0] = this.cells[col][row + 1][0];
         this.cells[col][row + 1][0] = tmp;
      }

   }

   /**
    * With animate set and didPressFire true, no kinds move; only the offset pairs of the three
    * entries that would rotate are set. In every other case the swap happens at once.
    */
   public void swapCellsMode(int col, int row, boolean clockwise, boolean animate) {
      if (!animate) {
         this.swapCells(col, row, clockwise);
      } else if (this.didPressFire) {
         if (clockwise) {
            this.animFrames[col][row][0] = 22;
            this.animFrames[col][row][1] = -1;
            this.animFrames[col][row + 1][0] = -7;
            this.animFrames[col][row + 1][1] = -16;
            this.effectFrames[col][row][0] = -7;
            this.effectFrames[col][row][1] = 14;
         } else {
            this.animFrames[col][row][0] = 7;
            this.animFrames[col][row][1] = 15;
            this.animFrames[col][row + 1][0] = -22;
            this.animFrames[col][row + 1][1] = -1;
            this.effectFrames[col - 1][row][0] = 8;
            this.effectFrames[col - 1][row][1] = -16;
         }
      } else {
         this.swapCells(col, row, clockwise);
      }

   }

   /**
    * Clockwise turns blocks[col][row], cells[col][row+1] and blocks[col][row+1] as A, B, C into B,
    * C, A. Counterclockwise turns blocks[col][row], blocks[col][row+1] and cells[col+1][row+1] the
    * same way, so it needs col+1 in range.
    */
   public void swapCellsDown(int col, int row, boolean clockwise) {
      int unused = 0;
      short tmp;
      if (clockwise) {
         tmp = this.blocks[col][row][0];
         this.blocks[col][row][0] = this.cells[col][row + 1][0];
         this.cells[col][row + 1][0] = this.blocks[col][row + 1][0];
         this.blocks[col][row + 1][0] = tmp;
      } else {
         tmp = this.blocks[col][row][0];
         this.blocks[col][row][0] = this.blocks[col][row + 1][0];
         this.blocks[col][row + 1][0] = this.cells[col + 1][row + 1][0];
         this.cells[col + 1][row + 1][0] = tmp;
      }

   }

   /**
    * Mirrors swapCellsMode for the downward rotation: offsets go to the same three entries
    * swapCellsDown would move.
    */
   public void swapCellsDownMode(int col, int row, boolean clockwise, boolean animate) {
      if (!animate) {
         this.swapCellsDown(col, row, clockwise);
      } else if (this.didPressFire) {
         if (clockwise) {
            this.effectFrames[col][row][0] = 8;
            this.effectFrames[col][row][1] = 15;
            this.effectFrames[col][row + 1][0] = -22;
            this.effectFrames[col][row + 1][1] = -1;
            this.animFrames[col][row + 1][0] = 9;
            this.animFrames[col][row + 1][1] = -16;
         } else {
            this.effectFrames[col][row][0] = 22;
            this.effectFrames[col][row][1] = 0;
            this.effectFrames[col][row + 1][0] = -7;
            this.effectFrames[col][row + 1][1] = -16;
            this.animFrames[col + 1][row + 1][0] = -8;
            this.animFrames[col + 1][row + 1][1] = 15;
         }
      } else {
         this.swapCellsDown(col, row, clockwise);
      }

   }

   /**
    * Prints only in bossMode, and reads bestStats rows 0 to 6 with four values each, so bestStats
    * must have at least seven rows of four.
    */
   public void dumpDebugInfo() {
      if (bossMode) {
         System.out.println("下一步消除方块选择方式   " + this.chosenMode);
         System.out.println("下一步消除转动横   " + this.direction);
         System.out.println("下一步消除转动竖   " + this.animIndex);
         System.out.println("绿   " + this.bestStats[0][0]);
         System.out.println("绿横坐标   " + this.bestStats[0][1]);
         System.out.println("绿纵坐标   " + this.bestStats[0][2]);
         System.out.println("绿选择方式   " + this.bestStats[0][3]);
         System.out.println("蓝   " + this.bestStats[1][0]);
         System.out.println("蓝横坐标   " + this.bestStats[1][1]);
         System.out.println("蓝纵坐标   " + this.bestStats[1][2]);
         System.out.println("蓝选择方式   " + this.bestStats[1][3]);
         System.out.println("黄   " + this.bestStats[2][0]);
         System.out.println("黄横坐标   " + this.bestStats[2][1]);
         System.out.println("黄纵坐标   " + this.bestStats[2][2]);
         System.out.println("黄选择方式   " + this.bestStats[2][3]);
         System.out.println("红   " + this.bestStats[3][0]);
         System.out.println("红横坐标   " + this.bestStats[3][1]);
         System.out.println("红纵坐标   " + this.bestStats[3][2]);
         System.out.println("红选择方式   " + this.bestStats[3][3]);
         System.out.println("统配   " + this.bestStats[4][0]);
         System.out.println("统配横坐标   " + this.bestStats[4][1]);
         System.out.println("统配纵坐标   " + this.bestStats[4][2]);
         System.out.println("统配选择方式   " + this.bestStats[4][3]);
         System.out.println("小骷髅   " + this.bestStats[5][0]);
         System.out.println("小骷髅横坐标   " + this.bestStats[5][1]);
         System.out.println("小骷髅纵坐标   " + this.bestStats[5][2]);
         System.out.println("小骷髅选择方式   " + this.bestStats[5][3]);
         System.out.println("大骷髅   " + this.bestStats[6][0]);
         System.out.println("大骷髅横坐标   " + this.bestStats[6][1]);
         System.out.println("大骷髅纵坐标   " + this.bestStats[6][2]);
         System.out.println("大骷髅选择方式   " + this.bestStats[6][3]);
         System.out.println("下一步最大消除个数选择方式   " + this.bestMoveMode);
         System.out.println("下一步最大消除个数   " + this.maxClearCount);
         System.out.println("下一步最大消除个数横   " + this.bestMoveX);
         System.out.println("下一步最大消除个数竖   " + this.bestMoveY);
      }

   }

    /*
     * Drives the computer opponent's turn on a two-layer gem grid and draws its move cursor. playTurn
     * may first spend stored values on a skill through tryEnemySpell. Otherwise it probes every swap in
     * the cells and blocks layers, records the positions that match, and picks one through
     * selectMatch, pickFrontierCell or pickRandomCell into bestMoveX, bestMoveY and bestMoveMode.
     * setCellPosition turns that pick into a half-cell target in charCount/charLine. animateCursor
     * then walks cursorHalfX and cursorHalfY toward that target, while drawSlot paints the frame and any
     * hint text. Grid data, counters and hint flags are shared fields and statics, so playTurn must
     * run before the cursor has a target.
     */

  /**
   * Encodes a position and swap mode as half-cell coordinates. Mode 0 gives even/even, mode 1 an
   * odd x taken from row - 1, mode 2 an odd y, and mode 3 odd/odd. For example, row 2, column 3,
   * mode 1 gives charCount 3 and charLine 6. pickRandomCell and pickFrontierCell decode the same
   * scheme.
   */
  public void setCellPosition(int row, int col, int difficulty) {
    if (difficulty == 0) {
      charCount = (byte) (row * 2);
      charLine = (byte) (col * 2);
    } else if (difficulty == 1) {
      charCount = (byte) ((row - 1) * 2 + 1);
      charLine = (byte) (col * 2);
    } else if (difficulty == 2) {
      charCount = (byte) (row * 2);
      charLine = (byte) (col * 2 + 1);
    } else if (difficulty == 3) {
      charCount = (byte) (row * 2 + 1);
      charLine = (byte) (col * 2 + 1);
    }
  }

  /**
   * Picks a move by priority: row 5 with a count above 3, then the first row above 3, then row 5
   * with exactly 3. The first time each case fires, it raises its hint flag and rewinds textOffset
   * so animateCursor scrolls that tip from the start. If nothing qualifies, the move fields keep
   * their old values and only the experience hint is raised.
   */
  public void selectMatch() {
    if (bestStats[5][0] > 3) {
      maxClearCount = (byte) (bestStats[5][0]);
      bestMoveX = (byte) (bestStats[5][1]);
      bestMoveY = (byte) (bestStats[5][2]);
      bestMoveMode = (byte) (bestStats[5][3]);
      if (stateFlag == 0) {
        stateFlag = 1;
        textOffset = 0;
      }
      return;
    } else {
      for (int idx = 0; idx < bestStats.length; idx++) {
        if (bestStats[idx][0] > 3) {
          maxClearCount = (byte) (bestStats[idx][0]);
          bestMoveX = (byte) (bestStats[idx][1]);
          bestMoveY = (byte) (bestStats[idx][2]);
          bestMoveMode = (byte) (bestStats[idx][3]);
          if (battleCount == 0) {
            battleCount = 1;
            textOffset = 0;
          }
          return;
        }
      }
    }
    if (bestStats[5][0] == 3) {
      maxClearCount = (byte) (bestStats[5][0]);
      bestMoveX = (byte) (bestStats[5][1]);
      bestMoveY = (byte) (bestStats[5][2]);
      bestMoveMode = (byte) (bestStats[5][3]);
      if (stateFlag == 0) {
        stateFlag = 1;
        textOffset = 0;
      }
      return;
    }
    if (experience == 0) {
      experience = 1;
      textOffset = 0;
    }
  }

  /**
   * Decides whether the opponent uses a skill instead of swapping. This needs enemyStats[4][0]
   * and heroStats[4][0] positive, td not 16, and no enemyBannerTimer or enemyCastSeq. It then needs
   * bossMode or a one-in-four draw, since nextInt() % 4 is 0 for every multiple of 4, negative
   * ones included. A true result makes playTurn return without searching the grid.
   */
  public boolean tryEnemySpell(int td) {
    boolean fg = true;
    short temp1 = 0;
    if ((enemyStats[4][0] > 0 && heroStats[4][0] > 0))
    {
      if ((td != 16) && (enemyBannerTimer == 0) && (enemyCastSeq == 0)) {
        if ((((random.nextInt() % 4) == 0) && fg) || bossMode) {
          // Draws a random entry from skillTree's td row; unlockSpellsForExp decides whether it can be
          // used.
          int temp2 = Math.abs(random.nextInt()) % skillTree[td].length;
          temp1 = skillTree[td][temp2];
          if (canCastSpell(false, temp1)) {
            pendingCaster = (byte) (2);
            // Skill ids are offset by 26 into spellStats, so skill 3 reads row 29.
            level = (byte) (temp1 + 26);
            enemyUseLabelTimer = hintRiseFrames;
            // pay the skill's cost
            enemyStats[0][0] -= spellStats[level][1];
            // Cost columns are charged in the order 1, 4, 3, 2 to rows 0 to 3, so row 1 pays
            // column 4 and row 3 pays column 2.
            enemyStats[1][0] -= spellStats[level][4];
            enemyStats[2][0] -= spellStats[level][3];
            enemyStats[3][0] -= spellStats[level][2];
            if (effects[1] == 16) {
              changeHeroStat(4, 20);
            }
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * With skipPlace false, a successful skill ends the turn. Otherwise the grids are backed up and
   * the counters and frontier are cleared before the four probing passes.
   */
  public void playTurn(boolean skipPlace) {
    startTime = System.currentTimeMillis();
    if (skipPlace == false) {
      if (tryEnemySpell(bossStage))
      {
        return;
      }
    }
    backupGrids();
    resetCounters();
    resetFrontier();
    int i, j;
    // try every possible swap and record those that produce a match
    for (i = 0; i < cells.length - 1; i++)
    {
      for (j = 0; j < cells[i].length - 1; j++) {
        candidateX = (byte) (i);
        candidateY = (byte) (j);
        candidateMode = 0;
        swapCellsMode(i, j, true, false);
        if (findMatches(false) == false) {
          swapCellsMode(i, j, true, false);
          if (findMatches(false) == true) {
            saveCandidate(0, i, j);
          }
          swapCellsMode(i, j, true, false);
        } else
        {
          saveCandidate(0, i, j);
          swapCellsMode(i, j, true, false);
          swapCellsMode(i, j, true, false);
        }
      }
    }
    // Mode 1 starts at i = 1 because its encoding uses i - 1, as in setCellPosition and
    // addToFrontier.
    for (i = 1; i < cells.length; i++)
    {
      for (j = 0; j < cells[i].length - 1; j++) {
        candidateX = (byte) (i);
        candidateY = (byte) (j);
        candidateMode = 1;
        swapCellsMode(i, j, false, false);
        if (findMatches(false) == false) {
          swapCellsMode(i, j, false, false);
          if (findMatches(false) == true) {
            saveCandidate(1, i, j);
          }
          swapCellsMode(i, j, false, false);
        } else
        {
          saveCandidate(1, i, j);
          swapCellsMode(i, j, false, false);
          swapCellsMode(i, j, false, false);
        }
      }
    }
    // Modes 2 and 3 probe the blocks layer through swapCellsDownMode, with flag true and false
    // respectively, stopping one short of the last column.
    for (i = 0; i < blocks.length; i++)
    {
      for (j = 0; j < blocks[i].length - 1; j++) {
        candidateX = (byte) (i);
        candidateY = (byte) (j);
        candidateMode = 2;
        swapCellsDownMode(i, j, true, false);
        if (findMatches(false) == false) {
          swapCellsDownMode(i, j, true, false);
          if (findMatches(false) == true) {
            saveCandidate(2, i, j);
          }
          swapCellsDownMode(i, j, true, false);
        } else
        {
          saveCandidate(2, i, j);
          swapCellsDownMode(i, j, true, false);
          swapCellsDownMode(i, j, true, false);
        }
      }
    }
    for (i = 0; i < blocks.length; i++)
    {
      for (j = 0; j < blocks[i].length - 1; j++) {
        candidateX = (byte) (i);
        candidateY = (byte) (j);
        candidateMode = 3;
        swapCellsDownMode(i, j, false, false);
        if (findMatches(false) == false) {
          swapCellsDownMode(i, j, false, false);
          if (findMatches(false) == true) {
            saveCandidate(3, i, j);
          }
          swapCellsDownMode(i, j, false, false);
        } else
        {
          saveCandidate(3, i, j);
          swapCellsDownMode(i, j, false, false);
          swapCellsDownMode(i, j, false, false);
        }
      }
    }
    // When randomChance rejects the default 150 and no animation runs, a frontier or random cell
    // replaces the best match (a random cell when the frontier is empty); otherwise selectMatch
    // chooses.
    int randomCheck = enemyLevel * 5;
    if (!RenderUtil.randomChance(randomCheck) && !animating) {
      if (RenderUtil.randomChance(10) && frontierCount > 0) {
        pickFrontierCell();
      } else {
        pickRandomCell();
      }
    } else {
      selectMatch();
    }
    // A direction of -1 means no move can be made: the console message says no more clears are
    // possible and dirty is raised. Otherwise the chosen move becomes the cursor target.
    if (direction == -1) {
      System.out.println("无法再消除");
      dirty = true;
    } else {
      setCellPosition(bestMoveX, bestMoveY, bestMoveMode);
    }
  }

  // draws the cursor frame at the given half-cell position and returns the y below it
  public int drawSlot(int cx, int cy, boolean flag)
  {
    // The four parity cases of cx and cy place the frame for each swap mode; an odd cy with an
    // even cx uses the next row down (cy / 2 + 1). Example: cx 2, cy 0 puts baseX at cellWidth and
    // returns 60, the y that hint text is placed under.
    int bottom = 0;
    // Resetting the clip to the full 240x320 screen keeps earlier clipping from cutting off the
    // frame.
    graphics.setClip(0, 0, 240, 320);
    if (cy % 2 == 0 && cx % 2 == 0) {
      int baseX = cx / 2 * cellWidth + 0;
      int baseY = cy / 2 * cellHeight + 0;
      drawPointer(2, 6, 15 + (baseX + 31 - 4), 33 + (baseY + 32 - 5), false);
      bottom = 5 + baseY + 32 - 5 + 28;
    } else if (cy % 2 == 0 && cx % 2 == 1) {
      int baseY = cy / 2 * cellHeight + 0;
      int baseX = cx / 2 * cellWidth + 0;
      drawPointer(2, 6, 3 + (baseX + 31 + 22 + 2) + 19, 34 + (baseY + 32 + 12 - 18), false);
      bottom = 5 + baseY + 32 + 12 - 18 + 29;
    } else if (cy % 2 == 1 && cx % 2 == 0) {
      int baseY = (cy / 2 + 1) * cellHeight + 0;
      int baseX = cx / 2 * cellWidth + 0;
      drawPointer(2, 6, 3 + (baseX + 32 + 1) + 11, 29 + (baseY + 20 - 5), false);
      bottom = 5 + baseY + 20 - 5 + 24;
    } else {
      int baseY = cy / 2 * cellHeight + 0;
      int baseX = cx / 2 * cellWidth + 0;
      drawPointer(2, 6, 3 + (baseX + 32 + 21 - 4) + 20, 39 + (baseY + 20 + 12 + 6), false);
      bottom = 5 + baseY + 20 + 12 + 6 + 34;
    }
    enemyList[2].restartIfFinished();
    return bottom;
  }

  /**
   * With drawFrame true it paints; with false it advances the cursor. Nothing happens for a
   * negative cx, the state after arrival once charCount is -1. Nothing happens either while idle,
   * a non-zero actionState, bossDefeated2 or ended holds.
   */
  public void animateCursor(int cx, int cy, boolean drawFrame) {
    if ((cx >= 0)
      && !idle
      && (pendingCaster == 0)
      && (heroBannerTimer == 0 || !animating)
      && (enemyBannerTimer == 0 || animating)
      && !bossDefeated2
      && !ended) {
      byte interval = 3;
      if (drawFrame) {
        elapsedTime = System.currentTimeMillis();
        // A raised hint flag draws the frame and blanks a 66-pixel strip below it. The tip then
        // scrolls in yellow, centred at x 120 and clipped to two lines.
        if (stateFlag == 1 || battleCount == 1 || experience == 1) {
          int slotY = drawSlot(charCount, charLine, true);
          {
            graphics.setColor(0);
            graphics.fillRect(0, slotY + 21 + 1, 240, 66);
            drawPanel(1, 5, (6 * 20), (slotY + 72 + 16), false);
          }

          String s[] = new String[3];
          s[0] = "消除骷髅可直接攻击对手";
          s[1] = "消除４个相同颜色的宝石可增加一次行动机会";
          s[2] = "消除宝石可增加相应的魔法值，有了足够的魔法值就可以释放魔法";
          StringBuffer strHere = new StringBuffer();
          // Only one tip shows, in priority: skulls attack directly, then four of a colour give an
          // extra action, then gems add magic points.
          if (stateFlag == 1) {

            strHere.append(s[0]);

          } else if (battleCount == 1) {
            strHere.append(s[1]);
          } else {
            strHere.append(s[2]);
          }

          stripLineStartPunctuation(strHere, 12);
          StringBuffer strOneLine = new StringBuffer(RenderUtil.toFullWidth(strHere));

          int y = slotY + 29 + 5;
          // textOffset sets the scroll position and is rewound whenever selectMatch raises a new
          // hint.
          RenderUtil.lineCount = RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, strOneLine, 120, y,
            0, y, 240, 2 * lineHeight,
            0x00FFFF00, textOffset);
        }
        // Without a hint, the frame alone is drawn when modeFlag is 1 or effects[1] is 13 or 15,
        // and delay is cleared.
        if ((currentTown == 1 || effects[1] == 13 || effects[1] == 15)
          && !dirty3 && eventFlag != 1 && stateFlag != 1 && battleCount != 1 && experience != 1) {
          delay = 0;
          drawSlot(charCount, charLine, true);
        }
      } else {
        // The cursor moves only when frameTick is a multiple of 3.
        if (frameTick % interval != 0L) {
          return;
        }
        // step the cursor towards its target, one axis at a time
        if (cursorHalfX != charCount) {
          // Steps go toward cx and cy, but arrival is judged against charCount and charLine, so
          // the two must agree. x finishes before y starts, and blink toggles on every step.
          if (cursorHalfX > cx) {
            cursorHalfX--;
          }
          if (cursorHalfX < cx) {
            cursorHalfX++;
          }
          blink = !blink;
        } else if (cursorHalfY != charLine) {
          if (cursorHalfY > cy) {
            cursorHalfY--;
          }
          if (cursorHalfY < cy) {
            cursorHalfY++;
          }
          blink = !blink;
        } else {
          // On arrival the target is cleared to -1, which stops later calls at the cx guard.
          // rotateStep and didPressFire are set, and bonusActive and defenseActive are adjusted.
          charCount = -1;
          charLine = -1;
          rotateStep = 1;
          didPressFire = true;
          bonusActive++;
          defenseActive--;
        }
      }
      return;
    } else {
      return;
    }
  }

  /**
   * Sets every entry of both block data tables to -1.
   */
  public void resetLineState() {
    for (int i = 0; i < blockDataA.length; i++) {
      for (int j = 0; j < blockDataA[i].length; j++) {
        blockDataA[i][j] = (short) (-1);
      }
    }
    for (int i = 0; i < blockDataB.length; i++) {
      for (int j = 0; j < blockDataB[i].length; j++) {
        blockDataB[i][j] = (short) (-1);
      }
    }
  }

  /**
   * Credits counts for a triple that holds type 4 without being all 4s. One 4 credits one of the
   * other two types once, and two 4s credit the remaining type twice. Examples: (4, 2, 3) adds 1
   * to counts[2], (1, 4, 4) adds 2 to counts[1], and (1, 2, 3) or (4, 4, 4) add nothing.
   */
  public void countMatch(int i, int j, int k, int counts[]) {
    if (i != 4 && j != 4 && k != 4) {
      return;
    }
    if (i == 4 && i == j && j == k) {
      return;
    }
    if (i == 4 && j != 4 && k != 4) {
      counts[j]++;
    } else if (j == 4 && i != 4 && k != 4) {
      counts[k]++;
    } else if (k == 4 && i != 4 && j != 4) {
      counts[i]++;
    } else if (i == 4 && j == 4 && k != 4) {
      counts[k] += 2;
    } else if (j == 4 && k == 4 && i != 4) {
      counts[i] += 2;
    } else if (k == 4 && i == 4 && j != 4) {
      counts[j] += 2;
    }
    return;
  }

  /**
   * Marks a piece only if its type is 0 to 6, and flags its first index in cellBaseY or
   * blockBaseY. The empty catch lets markAdjacent pass neighbours outside the grid; an
   * out-of-range index is ignored.
   */
  public void markCell(int layer, int cx, int cy) {
    byte marker = -1;

    try {
      if (layer == 0) {
        if (cells[cx][cy][0] >= 0 && cells[cx][cy][0] <= 6) {
          cells[cx][cy][1] = marker;
          cellBaseY[cx][0] = 1;
        }
      } else {
        if (blocks[cx][cy][0] >= 0 && blocks[cx][cy][0] <= 6) {
          blocks[cx][cy][1] = marker;
          blockBaseY[cx][0] = 1;
        }
      }
    } catch (Exception exception) {
    }

  }

  /**
   * Spreads marks from every marked type-6 piece to its two same-layer neighbours and four in the
   * other layer. Cells reach blocks at cx - 1 and cx; blocks reach cells at cx and cx + 1. A
   * type-6 piece marked here also spreads if the scan has not yet passed it.
   */
  public void markAdjacent() {
    byte marker = -1;
    for (int cx = 0; cx < cells.length; cx++) {
      for (int cy = 0; cy < cells[cx].length; cy++) {
        if (cells[cx][cy][1] == marker && cells[cx][cy][0] == 6) {
          markCell(0, cx, cy + 1);
          markCell(0, cx, cy - 1);
          markCell(1, cx - 1, cy - 1);
          markCell(1, cx - 1, cy);
          markCell(1, cx, cy - 1);
          markCell(1, cx, cy);
        }
      }
    }
    for (int cx = 0; cx < blocks.length; cx++) {
      for (int cy = 0; cy < blocks[cx].length; cy++) {
        if (blocks[cx][cy][1] == marker && blocks[cx][cy][0] == 6) {
          markCell(1, cx, cy + 1);
          markCell(1, cx, cy - 1);
          markCell(0, cx + 1, cy + 1);
          markCell(0, cx + 1, cy);
          markCell(0, cx, cy + 1);
          markCell(0, cx, cy);
        }
      }
    }

  }

  public void resetFrontier() {
    for (int i = 0; i < frontier.length; i++) {
      for (int j = 0; j < frontier[i].length; j++) {
        frontier[i][j] = -1;
      }
    }
    frontierCount = 0;
  }

  /**
   * Picks a random half-cell x in 0 to 5 and y in 0 to 8, then decodes parity into row, column and
   * mode. Example: x 3 and y 4 give row 2, column 2, mode 1.
   */
  public void pickRandomCell() {
    int temp1, temp2;
    temp1 = Math.abs(random.nextInt()) % 6;
    temp2 = Math.abs(random.nextInt()) % 9;
    if (temp1 % 2 == 0 && temp2 % 2 == 0) {
      bestMoveX = (byte) (temp1 / 2);
      bestMoveY = (byte) (temp2 / 2);
      bestMoveMode = (byte) (0);
    } else if (temp1 % 2 == 1 && temp2 % 2 == 0) {
      bestMoveX = (byte) ((temp1 - 1) / 2 + 1);
      bestMoveY = (byte) (temp2 / 2);
      bestMoveMode = (byte) (1);
    } else if (temp1 % 2 == 0 && temp2 % 2 == 1) {
      bestMoveX = (byte) (temp1 / 2);
      bestMoveY = (byte) ((temp2 - 1) / 2);
      bestMoveMode = (byte) (2);
    } else if (temp1 % 2 == 1 && temp2 % 2 == 1) {
      bestMoveX = (byte) ((temp1 - 1) / 2);
      bestMoveY = (byte) ((temp2 - 1) / 2);
      bestMoveMode = (byte) (3);
    }
  }

  /**
   * Uses the same decoding as pickRandomCell on a random one of the frontierCount entries stored since the
   * last resetFrontier.
   */
  public void pickFrontierCell() {
    int ty = Math.abs(random.nextInt()) % frontierCount;
    if (frontier[ty][0] % 2 == 0 && frontier[ty][1] % 2 == 0) {
      bestMoveX = (byte) (frontier[ty][0] / 2);
      bestMoveY = (byte) (frontier[ty][1] / 2);
      bestMoveMode = (byte) (0);
    } else if (frontier[ty][0] % 2 == 1 && frontier[ty][1] % 2 == 0) {
      bestMoveX = (byte) ((frontier[ty][0] - 1) / 2 + 1);
      bestMoveY = (byte) (frontier[ty][1] / 2);
      bestMoveMode = (byte) (1);
    } else if (frontier[ty][0] % 2 == 0 && frontier[ty][1] % 2 == 1) {
      bestMoveX = (byte) (frontier[ty][0] / 2);
      bestMoveY = (byte) ((frontier[ty][1] - 1) / 2);
      bestMoveMode = (byte) (2);
    } else if (frontier[ty][0] % 2 == 1 && frontier[ty][1] % 2 == 1) {
      bestMoveX = (byte) ((frontier[ty][0] - 1) / 2);
      bestMoveY = (byte) ((frontier[ty][1] - 1) / 2);
      bestMoveMode = (byte) (3);
    }
  }

  /**
   * Appends the current candidate to frontier in setCellPosition's encoding and bumps frontierCount.
   * frontier needs a row for every call made since the last resetFrontier.
   */
  public void addToFrontier() {
    if (candidateMode == 0) {
      frontier[frontierCount][0] = (byte) (candidateX * 2);
      frontier[frontierCount][1] = (byte) (candidateY * 2);
    } else if (candidateMode == 1) {
      frontier[frontierCount][0] = (byte) ((candidateX - 1) * 2 + 1);
      frontier[frontierCount][1] = (byte) (candidateY * 2);
    } else if (candidateMode == 2) {
      frontier[frontierCount][0] = (byte) (candidateX * 2);
      frontier[frontierCount][1] = (byte) (candidateY * 2 + 1);
    } else if (candidateMode == 3) {
      frontier[frontierCount][0] = (byte) (candidateX * 2 + 1);
      frontier[frontierCount][1] = (byte) (candidateY * 2 + 1);
    }
    frontierCount++;
  }

    /*
     * Runs a match-three board of two interleaved tile grids, cells and blocks, where each tile holds
     * its kind in slot 0, a mark in slot 1 and a state value in slot 2. A triple is two neighbours in
     * one grid plus one tile from the other grid; findMatches scores a board without changing it, and
     * markLines tags the tiles to clear. After tagging, markLines shifts each tagged kind by 10 and
     * hands the per-kind counts to applyTurnResult. applyTurnResult adds them to the static heroStats
     * or enemyStats table, picking the table by animIt, and rolls for bonus triggers. fillRandom
     * builds a new board, using findMatches in test mode to reject any board that already contains a
     * triple.
     */

    /*
     * Is both the screen and the Runnable; most state sits in public fields that the board code and
     * the turn scoring share.
     */

    // Scans both grids for matching triples and records the best result;
    // with dontTest set it only reports whether a match exists.
    public boolean findMatches(boolean dontTest) {
        boolean flag1;
        // The -1 tests below depend on this reset state.
        resetLineState();
        flag1 = false;
        actionType = 0;
        byte ai[] = new byte[7];
        for(int i1 = 0; i1 < blockHeights.length; i1++) {
            blockHeights[i1] = 0;
            ai[i1] = 0;
        }
        // A cells pair is tested with the blocks tile in the same row and then with the one in the
        // row above.
        for(int j1 = 0; j1 < cells.length; j1++) {
            for(int l1 = 0; l1 < cells[j1].length - 1; l1++) {
                if(isSameKind(cells[j1][l1][0], cells[j1][l1 + 1][0])) {
                    // At the grid edges an index such as j1 - 1 = -1 goes out of range; the empty
                    // catch skips that neighbour, and the scan goes on.
                    try {
                    if(isMatchTriple(cells[j1][l1][0], cells[j1][l1 + 1][0],
                    		blocks[j1][l1][0])) {
                        flag1 = true;
                        // Test mode returns at the first triple, before any tally or record is
                        // changed.
                        if(dontTest)
                            return true;
                        // Setting the flag to 1 means a tile that is part of two triples adds to
                        // blockHeights and actionType once only.
                        if(blockDataA[j1][l1] == -1) {
                            blockHeights[cells[j1][l1][0] != 6 ? cells[j1][l1][0] : 5]++;
                            blockDataA[j1][l1] = 1;
                            actionType++;
                        }
                        if(blockDataA[j1][l1 + 1] == -1) {
                            blockHeights[cells[j1][l1 + 1][0] != 6 ? cells[j1][l1 + 1][0] : 5]++;
                            blockDataA[j1][l1 + 1] = 1;
                            actionType++;
                        }
                        if(blockDataB[j1][l1] == -1) {
                            blockHeights[blocks[j1][l1][0] != 6 ? blocks[j1][l1][0] : 5]++;
                            blockDataB[j1][l1] = 1;
                            actionType++;
                        }
                        countMatch(cells[j1][l1][0], cells[j1][l1 + 1][0],
                        		blocks[j1][l1][0], blockHeights);
                    }} catch (Exception _ex) { }
                    try {
                    if(isMatchTriple(cells[j1][l1][0], cells[j1][l1 + 1][0],
                    		blocks[j1 - 1][l1][0])) {
                        flag1 = true;
                        if(dontTest)
                            return true;
                        if(blockDataA[j1][l1] == -1) {
                            blockHeights[cells[j1][l1][0] != 6 ? cells[j1][l1][0] : 5]++;
                            blockDataA[j1][l1] = 1;
                            actionType++;
                        }
                        if(blockDataA[j1][l1 + 1] == -1) {
                            blockHeights[cells[j1][l1 + 1][0] != 6 ? cells[j1][l1 + 1][0] : 5]++;
                            blockDataA[j1][l1 + 1] = 1;
                            actionType++;
                        }
                        if(blockDataB[j1 - 1][l1] == -1) {
                            blockHeights[blocks[j1 - 1][l1][0] != 6 ? blocks[j1 - 1][l1][0] : 5]++;
                            blockDataB[j1 - 1][l1] = 1;
                            actionType++;
                        }
                        countMatch(cells[j1][l1][0], cells[j1][l1 + 1][0],
                        		blocks[j1 - 1][l1][0], blockHeights);
                    }} catch (Exception _ex) { }
                }
            }

        }

        // A blocks pair is matched with the cells tile one column right, first in the same row and
        // then in the row below.
        for(int k1 = 0; k1 < blocks.length; k1++) {
            for(int i2 = 0; i2 < blocks[k1].length - 1; i2++) {
                if(isSameKind(blocks[k1][i2][0], blocks[k1][i2 + 1][0])) {
                    try {
                    if(isMatchTriple(blocks[k1][i2][0], blocks[k1][i2 + 1][0],
                    		cells[k1][i2 + 1][0])) {
                        flag1 = true;
                        if(dontTest)
                            return true;
                        if(blockDataB[k1][i2] == -1) {
                            blockHeights[blocks[k1][i2][0] != 6 ? blocks[k1][i2][0] : 5]++;
                            blockDataB[k1][i2] = 1;
                            actionType++;
                        }
                        if(blockDataB[k1][i2 + 1] == -1) {
                            blockHeights[blocks[k1][i2 + 1][0] != 6 ? blocks[k1][i2 + 1][0] : 5]++;
                            blockDataB[k1][i2 + 1] = 1;
                            actionType++;
                        }
                        if(blockDataA[k1][i2 + 1] == -1) {
                            blockHeights[cells[k1][i2 + 1][0] != 6 ? cells[k1][i2 + 1][0] : 5]++;
                            blockDataA[k1][i2 + 1] = 1;
                            actionType++;
                        }
                        countMatch(blocks[k1][i2][0], blocks[k1][i2 + 1][0],
                        		cells[k1][i2 + 1][0], blockHeights);
                    }} catch (Exception _ex) { }
                    try {
                    if(isMatchTriple(blocks[k1][i2][0], blocks[k1][i2 + 1][0],
                    		cells[k1 + 1][i2 + 1][0])) {
                        flag1 = true;
                        if(dontTest)
                            return true;
                        if(blockDataB[k1][i2] == -1) {
                            blockHeights[blocks[k1][i2][0] != 6 ? blocks[k1][i2][0] : 5]++;
                            blockDataB[k1][i2] = 1;
                            actionType++;
                        }
                        if(blockDataB[k1][i2 + 1] == -1) {
                            blockHeights[blocks[k1][i2 + 1][0] != 6 ? blocks[k1][i2 + 1][0] : 5]++;
                            blockDataB[k1][i2 + 1] = 1;
                            actionType++;
                        }
                        if(blockDataA[k1 + 1][i2 + 1] == -1) {
                            blockHeights[cells[k1 + 1][i2 + 1][0] != 6 ? cells[k1 + 1][i2 + 1][0] : 5]++;
                            blockDataA[k1 + 1][i2 + 1] = 1;
                            actionType++;
                        }
                        countMatch(blocks[k1][i2][0], blocks[k1][i2 + 1][0],
                        		cells[k1 + 1][i2 + 1][0], blockHeights);
                    }} catch (Exception _ex) { }
                }
            }

        }

        // Records are updated only when at least one triple was found, so a pass with no match
        // leaves bestStats and maxClearCount as they were.
        if(flag1) {
            addToFrontier();
            // Example: if kind 2 cleared 4 tiles and bestStats[2][0] was 3, the row becomes [4,
            // candidateX, candidateY, candidateMode]. bestStats must not have more rows than
            // blockHeights.
            for(int i =0; i < bestStats.length; i++)
            {
                if(blockHeights[i] > bestStats[i][0]) {
                    bestStats[i][0] = blockHeights[i];
                    bestStats[i][1] = candidateX;
                    bestStats[i][2] = candidateY;
                    bestStats[i][3] = candidateMode;
                }
                blockHeights[i] = 0;
            }
            // actionType counts distinct tiles across every kind, so this keeps the candidate that
            // clears the most tiles overall.
            if(actionType > maxClearCount)
            {
                 maxClearCount = actionType;
                bestMoveX = candidateX;
                bestMoveY = candidateY;
                bestMoveMode = candidateMode;
            }
        }
        return flag1;
    }

   static{

	   // Rows 4 and 5 are longer and shorter because the trigger code reads aiX[4][2], aiX[4][3]
	   // and aiX[5][0].
	   attackBonus[0] =  new int[]{0,0,0};
	   attackBonus[1] =  new int[]{0,0,0};
	   attackBonus[2] =  new int[]{0,0,0};
	   attackBonus[3] =  new int[]{0,0,0};
	   attackBonus[4] =  new int[]{0,0,0,0};
	   attackBonus[5] =  new int[]{0,0};
	   defenseBonus[0] =  new int[]{0,0,0};
	   defenseBonus[1] =  new int[]{0,0,0};
	   defenseBonus[2] =  new int[]{0,0,0};
	   defenseBonus[3] =  new int[]{0,0,0};
	   defenseBonus[4] =  new int[]{0,0,0,0};
	   defenseBonus[5] =  new int[]{0,0};
 }

    // Marks every matched triple; marked tiles are counted and shifted by 10,
    // and the turn result is applied when effect is set.
    public boolean markLines(boolean flag, boolean effect, boolean manual) {
        boolean flag1;
        int ai[];
        byte id;
        boolean flag2;
        flag1 = false;
        id = -1;
        ai = new int[7];
        // mapWidth stays 6 for a normal clear and becomes 9 on the effect path below.
        matchAnimEndFrame = 6;
        attackFrame = -1;
        flag2 = false;
        // A manual call keeps earlier weights and flags and goes on to scoring even when no new
        // triple is found.
        if(!manual) {
            clearWeights();
            clearFlags();
        }
        // When flag is set, the position is not reset here; it is later overwritten with the fixed
        // point 120,160.
        if(!flag) {
            charFace = -1;
            charClass = -1;
            }
        // Each of the four scans tags every tile of a triple with id in slot 1 and sets slot 0 of
        // the row in cellBaseY or blockBaseY to 1.
        for(int i = 0; i < cells.length - 1; i++) {
            for(int j = 0; j < cells[i].length - 1; j++)
                if(isMatchTriple(cells[i][j][0], blocks[i][j][0], cells[i][j + 1][0])) {
                    // The first triple whose lead tile has a kind from 5 to 9 fixes the effect
                    // position, e.g. row 2 with cellWidth 20 gives x = 2 * 20 + 45 = 85.
                    if(cells[i][j][0] > 4 && cells[i][j][0] < 10 && charFace == -1) {
                        charFace = (short)(i * cellWidth + 45);
                        charClass = (short)(j * cellHeight + 62);
                        flag2 = true;
                    }
                    countMatch(cells[i][j][0], blocks[i][j][0], cells[i][j + 1][0], ai);
                    cells[i][j][1] = id;
                    blocks[i][j][1] = id;
                    cells[i][j + 1][1] = id;
                    cellBaseY[i][0] = 1;
                    blockBaseY[i][0] = 1;
                    flag1 = true;
                }
            }

        // Starts at k = 1 because this pairing reads blocks[k - 1].
        for(int k = 1; k < cells.length; k++) {
            for(int l = 0; l < cells[k].length - 1; l++) {
                if(isMatchTriple(cells[k][l][0], blocks[k - 1][l][0], cells[k][l + 1][0])) {
                    if(cells[k][l][0] > 4 && cells[k][l][0] < 10 && charFace == -1) {
                        charFace = (short)(k * cellWidth + 21);
                        charClass = (short)(l * cellHeight + 63);
                        flag2 = true;
                    }
                    countMatch(cells[k][l][0], blocks[k - 1][l][0], cells[k][l + 1][0], ai);
                    cells[k][l][1] = id;
                    blocks[k - 1][l][1] = id;
                    cells[k][l + 1][1] = id;
                    cellBaseY[k][0] = 1;
                    blockBaseY[k - 1][0] = 1;
                    flag1 = true;
                }
            }

        }

        for(int i1 = 0; i1 < blocks.length; i1++) {
            for(int i2 = 0; i2 < blocks[i1].length - 1; i2++)
                if(isMatchTriple(blocks[i1][i2][0], cells[i1][i2 + 1][0], blocks[i1][i2 + 1][0])) {
                    if(blocks[i1][i2][0] > 4 && blocks[i1][i2][0] < 10 && charFace == -1) {
                        charFace = (short)(i1 * cellWidth + 53);
                        charClass = (short)(i2 * cellHeight + 73);
                        flag2 = true;
                    }
                    countMatch(blocks[i1][i2][0], cells[i1][i2 + 1][0], blocks[i1][i2 + 1][0], ai);
                    blocks[i1][i2][1] = id;
                    cells[i1][i2 + 1][1] = id;
                    blocks[i1][i2 + 1][1] = id;
                    blockBaseY[i1][0] = 1;
                    cellBaseY[i1][0] = 1;
                    flag1 = true;
                }
            }

        // Unlike findMatches, there is no catch here; cells[j1 + 1] must exist for every blocks
        // row.
        for(int j1 = 0; j1 < blocks.length; j1++) {
            for(int j2 = 0; j2 < blocks[j1].length - 1; j2++)
                if(isMatchTriple(blocks[j1][j2][0], cells[j1 + 1][j2 + 1][0], blocks[j1][j2 + 1][0])) {
                    if(blocks[j1][j2][0] > 4 && blocks[j1][j2][0] < 10 && charFace == -1) {
                        charFace = (short)(j1 * cellWidth + 76);
                        charClass = (short)(j2 * cellHeight + 73);
                        flag2 = true;
                    }
                    countMatch(blocks[j1][j2][0], cells[j1 + 1][j2 + 1][0], blocks[j1][j2 + 1][0], ai);
                    blocks[j1][j2][1] = id;
                    cells[j1 + 1][j2 + 1][1] = id;
                    blocks[j1][j2 + 1][1] = id;
                    blockBaseY[j1][0] = 1;
                    cellBaseY[j1 + 1][0] = 1;
                    flag1 = true;
                }
            }

        if(!flag1 && !manual)
            return false;
        // This path returns before tiles are counted or shifted, so the tags stay in place and no
        // turn result is applied on this call.
        if(flag2 || flag) {
            if(flag) {
                charFace = 120;
                charClass = 160;
            }
            // attackFrame drives sprite 8 (the hit at charFace), matchAnimFrame sprite 7 (the
            // match animation, which waits for the hit and then starts the fall).
            attackFrame = 0;
            matchAnimEndFrame = 9;
            sprites[8].startSequence(0,0);
            matchAnimFrame = 0;
            sprites[7].startSequence(0,0);
            return true;
        }
        // Counts add on top of what countMatch already put into ai. A tagged tile's kind must be 0
        // to 6 here, or ai[kind] goes out of range.
        for(int k2 = 0; k2 < cells.length; k2++) {
            for(int k1 = 0; k1 < cells[k2].length; k1++)
                if(cells[k2][k1][1] == id) {
                    ai[cells[k2][k1][0]]++;
                    // Adding 10 moves the tile out of the 0 to 6 kind range, which keeps cleared
                    // tiles apart from live ones.
                    cells[k2][k1][0] += 10;
                }
            }

        for(int l2 = 0; l2 < blocks.length; l2++) {
            for(int l1 = 0; l1 < blocks[l2].length; l1++)
                if(blocks[l2][l1][1] == id) {
                    ai[blocks[l2][l1][0]]++;
                    blocks[l2][l1][0] += 10;
                }
            }
        if(effect)
        {
            applyTurnResult(ai);
        }

        // A normal clear runs only the match animation, which ends in the cell fall.
        matchAnimFrame = 0;
        sprites[7].startSequence(0,0);
        return flag1;
    }

    /**
     * Takes the highest odds among the kinds present, so the chance is not summed. Example: ai[1]
     * = 3 with aiX[3][2] = 10, and ai[5] = 1 with aiX[4][3] = 25, gives 25 unless aiX[5][0] is
     * higher. Kind 4 is tested only by the any-kind row.
     */
    public boolean rollWildcardBonus(int[] ai, int aiX[][])
    {
    	boolean flag = false;
        int randomOdds = 0;
        if(ai[0] != 0 && aiX[0][2] > randomOdds)
        	randomOdds =  aiX[0][2];
        if(ai[1] != 0 && aiX[3][2] > randomOdds)
        	randomOdds =  aiX[3][2];
        if(ai[2] != 0 && aiX[2][2] > randomOdds)
        	randomOdds =  aiX[2][2];
        if(ai[3] != 0 && aiX[1][2] > randomOdds)
        	randomOdds =  aiX[1][2];
        if((ai[5] != 0 || ai[6] != 0) && aiX[4][3] > randomOdds)
        	randomOdds =  aiX[4][3];
        if((ai[5] != 0 || ai[6] != 0 || ai[1] != 0 ||
               ai[2] != 0 || ai[3] != 0 || ai[4] != 0 ||
              ai[0] != 0) && aiX[5][0] > randomOdds)
        	randomOdds =  aiX[5][0];
        // randomOdds stays 0 when no kind was matched; that 0 is passed on as is.
        if(RenderUtil.randomChance(randomOdds))
        {
        	flag = true;
        }

    	return flag;
    }

    /**
     * Works like rollWildcardBonus but reads column 1, reads aiX[4][2] for kinds 5 and 6, and has no
     * any-kind row.
     */
    public boolean rollExtraTurn(int[] ai, int aiX[][])
    {
    	boolean flag = false;
        int randomOdds = 0;
        if(ai[0] != 0 && aiX[0][1] > randomOdds)
        	randomOdds =  aiX[0][1];
        if(ai[1] != 0 && aiX[3][1] > randomOdds)
        	randomOdds =  aiX[3][1];
        if(ai[2] != 0 && aiX[2][1] > randomOdds)
        	randomOdds =  aiX[2][1];
        if(ai[3] != 0 && aiX[1][1] > randomOdds)
        	randomOdds =  aiX[1][1];
        if((ai[5] != 0 || ai[6] != 0) && aiX[4][2] > randomOdds)
        	randomOdds =  aiX[4][2];
        if(RenderUtil.randomChance(randomOdds))
        {
        	flag = true;
        }

    	return flag;
    }

    // Adds the matched tile counts to the current side's totals and rolls for bonus triggers.
    public void applyTurnResult(int[] ai) {
    	boolean triggered = false;

        boolean levelTrigger = false;
    	// Example: ai[5] = 3 and ai[6] = 1 give 3 * 2 + 1 * 10 = 16 points; any nonzero frameCount
    	// replaces this with frameCount * 10.
    	bonusPoints = 0;
        bonusPoints += ai[5] * 2;
        bonusPoints += ai[6] * 5 * 2;
        if(frameCount != 0)
            bonusPoints = frameCount * 10;
        frameCount = 0;
        // These thresholds count only when attackFlag is set. Clearing 4 of one kind sets
        // triggered, and clearing 5 also sets bonusEarned.
        for(int k = 0; k < ai.length;k++){
        	if(attackFlag)
        	{
        		if(ai[k] > 3)
        			triggered = true;
        		if(ai[k] > 4)
        			bonusEarned = true;
        	}
        }
    	if(ai[5] + ai[6] > 3 && attackFlag)
    		triggered = true;

    	if(ai[5] + ai[6] > 4 && attackFlag)
    		bonusEarned = true;
        // animIt selects the side: true adds to heroStats with attackBonus, false adds to
        // enemyStats with defenseBonus.
        if(animating)
        {
            // With effects[3] equal to 33, a triggered turn adds 5 to column 0 of rows 0 to 3, on
            // top of the normal gain below.
            if(effects[3] == 33)
            {
            	if(triggered || bonusEarned)
            	{
            	heroStats[0][0] += 5;
            	heroStats[3][0] += 5;
            	heroStats[2][0] += 5;
            	heroStats[1][0] += 5;
            	}
            }
           else if(effects[3] == 34 && attackFlag){
                	if(ai[4] > 0)
                	    if(bonusActive == 0){
                		    bonusActive = 1;
                            defenseActive = 0;
                		    queueEvent(1,1);
                	    };
                }
            // The bonus row is added even when the kind count is 0. Example: ai[0] = 3 with
            // attackBonus[0][0] = 1 and effects[1] == 15 gives (3 + 1) * 2 = 8.
            heroStats[0][0] += (ai[0] + attackBonus[0][0]) * (effects[1] == 15 ? 2 : 1);
            heroStats[3][0] += (ai[3] + attackBonus[1][0]) * (effects[1] == 15 ? 2 : 1);
            heroStats[2][0] += (ai[2] + attackBonus[2][0]) * (effects[1] == 15 ? 2 : 1);
            heroStats[1][0] += (ai[1] + attackBonus[3][0]) * (effects[1] == 15 ? 2 : 1);
            if(bonusPoints != 0)
                bonusPoints += attackBonus[4][0];



            // Any of three independent rolls can set levelTrigger; the effects[1] rolls do not
            // need attackFlag.
            if(attackFlag)
            	levelTrigger = rollExtraTurn(ai,
            			attackBonus);
            if(effects[1] == 13 && RenderUtil.randomChance(20))
                levelTrigger = true;
            if(effects[1] == 15 && RenderUtil.randomChance(50))
            	levelTrigger = true;
            if(triggered || levelTrigger)
            {
        		if(bonusActive == 0){
        			bonusActive = 1;
                    defenseActive = 0;
        			queueEvent(1,1);
        		}
            }
            // The chance is rolled before attackFlag is tested, so a random draw is used even when
            // the result is ignored.
            if(rollWildcardBonus(ai,
            		attackBonus) && attackFlag)
            {
            	bonusEarned = true;
            }
            }
        else {
            // This side has no doubling and no effects[3] branch.
            enemyStats[0][0] += ai[0] + defenseBonus[0][0];
            enemyStats[3][0] += ai[3] + defenseBonus[1][0];
            enemyStats[2][0] += ai[2]  + defenseBonus[2][0];
            enemyStats[1][0] += ai[1] + defenseBonus[3][0];
            if(bonusPoints != 0)
                bonusPoints += defenseBonus[4][0];

            if(attackFlag)
            levelTrigger = rollExtraTurn(ai,
    			defenseBonus);
            if(triggered || levelTrigger)
            {
            	if(defenseActive == 0){
            		defenseActive = 1;
            		bonusActive = 0;
            		queueAction(1,1);
            	}
            }

            if(rollWildcardBonus(ai,
            		defenseBonus) && attackFlag)
            {
            	bonusEarned = true;
            }

            }
        // Cleared after every call, so attackFlag must be set again before the next turn for any
        // trigger to count.
        attackFlag = false;
    }

    /**
     * Also sets busy, which no method shown here clears.
     */
    public void resetGrids()
    {
        for(int i = 0; i < columnHeights.length; i++)
        {
        columnHeights[i][0] = entityType;
            if(i == columnHeights.length - 1)
                columnHeights[i][1] = 1;
            else
            columnHeights[i][1] = 0;
        }
        busy = true;
    }

    // Fills both grids with random tiles, refilling until no match is present.
    public void fillRandom(int valueRange)
    {
    	// Runs again on each retry, because fillRandom calls itself to retry.
    	resetGrids();
          for(int i = 0; i < cells.length; i++)
          {
            for(int i1 = 0; i1 < cells[i].length; i1++)
            {
                // nextInt() can be negative, so Math.abs of the remainder falls in 0..hitOdds-1;
                // about one roll in hitOdds gives 0. The last branch gives kinds 0..valueRange, so
                // valueRange must be at least 0, or the remainder by zero throws.
                if(Math.abs(random.nextInt() % hitOdds) == 0)
                    cells[i][i1][0] = 5;
                    else
                if(Math.abs(random.nextInt() % dodgeOdds) == 0)
                    cells[i][i1][0] = 6;
                        else
                    cells[i][i1][0] = (short)Math.abs(random.nextInt() % (valueRange + 1));
            }
          }
        for(int j = 0; j < blocks.length; j++)
          {
            for(int j1 = 0; j1 < blocks[j].length; j1++)
            {
                if(Math.abs(random.nextInt() % hitOdds) == 0)
                    blocks[j][j1][0] = 5;
                    else
                if(Math.abs(random.nextInt() % dodgeOdds) == 0)
                    blocks[j][j1][0] = 6;
                        else
                    blocks[j][j1][0] = (short)Math.abs(random.nextInt() % (valueRange + 1));
            }
            }
          // A board with any triple is thrown away and rebuilt from scratch; retries go on until a
          // board with no triple comes up.
          if(findMatches(true))
          {
          	fillRandom(valueRange);
          }
        // Each level of retry sets the delay again after its nested call returns, so the final
        // value is always 2000.
        delay = 2000;
    }

    /**
     * Reports a tile whose slot 2 is nonzero and not equal to the matching entry in cellBaseY or
     * blockBaseY; a tile with slot 2 at 0 never counts.
     */
    public boolean hasUnresolved()
    {
          for(int i = 0; i < cells.length; i++)
          {
            for(int i1 = 0; i1 < cells[i].length; i1++)
            {
                if(cells[i][i1][2] != 0 && cells[i][i1][2] != cellBaseY[i][i1])
                    return true;
            }
          }
        for(int j = 0; j < blocks.length; j++)
          {
            for(int j1 = 0; j1 < blocks[j].length; j1++)
            {
                if(blocks[j][j1][2] != 0 && blocks[j][j1][2] != blockBaseY[j][j1])
                    return true;
            }
            }
        return false;
    }

    /**
     * Looser than hasUnresolved: any nonzero slot 2 in either grid returns true, whatever the base
     * values hold.
     */
    public boolean hasMarkedTiles()
    {
          for(int i = 0; i < cells.length; i++)
          {
            for(int i1 = 0; i1 < cells[i].length; i1++)
            {
                if(cells[i][i1][2] != 0)
                    return true;
            }
          }
        for(int j = 0; j < blocks.length; j++)
          {
            for(int j1 = 0; j1 < blocks[j].length; j1++)
            {
                if(blocks[j][j1][2] != 0)
                    return true;
            }
            }
        return false;
    }

    /*
     * Draws and animates a two-grid tile board on a Nokia full-screen canvas, and runs the turn
     * sequence around it. runFrame is the per-frame driver: it paints the HUD, draws both grids twice
     * through drawCells and drawBlocks (resting tiles first, then moving and marked ones), and then
     * steps whichever phase is active. Those phases are falling cells, falling blocks, the column
     * slide-in wave, the match animation counted by frameIndex, and the attack animation counted by
     * attackFrame. advanceState separately walks rotateStep through a swap sequence. The phases share
     * the cells and blocks arrays, columnHeights, blockCount and the flag fields, and each one hands
     * over to the next: the match animation starts the cell fall, the cell fall ends in beginLevel
     * (which starts the block fall), and both the block fall and step 7 of rotateStep end in playTurn.
     */

    /**
     * With paint true, draws every unmarked cell that has no animFrames offset. With paint false,
     * draws the cells that do have an offset (shifted by it), plus the marked cells while
     * frameIndex runs, so a true pass followed by a false pass layers moving tiles over resting
     * ones. A tile's position is startX + r*cellWidth, startY + c*cellHeight, plus the column's
     * columnHeights offset and the tile's own [2]. The first coordinate pair sent to drawImageClipped is
     * that position moved left by kind*dialogWidth; for example, kind 3 with dialogWidth 38 moves
     * it by 114.
     */
    public void drawCells(boolean paint) {
        int effectW = 0;
        int effectH = 0;
        int spriteWidth = 38;
        int spriteHeight = 32;
        int effectXAdjust = 0;
        int effectYAdjust = 0;
        int startX = 12;
        int startY = 19;
        {
            int r = 0;
            int c = 0;
            for (r = 0; r < cells.length; ++r) {
                for (c = 0; c < cells[r].length; ++c) {
                    // In the second pass with no match animation, a cell without an offset has
                    // nothing to draw, so it is skipped before any geometry work.
                    if (!paint && matchAnimFrame == -1 && animFrames[r][c][0] == 0) {
                        continue;
                    }
                    // Kinds 7–9 and their marked forms 17–19 are never drawn.
                    if (cells[r][c][0] % 10 > 6) {
                        continue;
                    }
                    // clip geometry depends on the tile kind (ones digit)
                    if (cells[r][c][0] % 10 < 5) {
                        effectW = 0;
                        effectH = 0;
                        spriteWidth = 38;
                        spriteHeight = 32;
                        effectXAdjust = 0;
                        effectYAdjust = 0;
                    } else if (cells[r][c][0] % 10 == 5) {
                        effectW = 5;
                        effectH = -3;
                        spriteWidth = 26;
                        spriteHeight = 32;
                        effectXAdjust = 0;
                        effectYAdjust = 0;
                    } else if (cells[r][c][0] % 10 == 6) {
                        // Kind 6 alternates its horizontal adjust every three ticks: animTick 4
                        // gives 4 > 2 and -19, while animTick 7 gives 1 and +12.
                        if ((frameTick % 6L) > 2) {
                            effectW = 4;
                            effectH = 0;
                            spriteWidth = 30;
                            spriteHeight = 32;
                            effectXAdjust = -19;
                            effectYAdjust = 0;
                        } else {
                            effectW = 4;
                            effectH = 0;
                            spriteWidth = 30;
                            spriteHeight = 32;
                            effectXAdjust = 12;
                            effectYAdjust = 0;
                        }
                    }
                    // Kinds 0–6 are unmarked tiles; anything at 10 or above was marked by runFrame
                    // after an attack.
                    if (cells[r][c][0] <= 6) {
                        if (paint) {
                            // A cell with an animFrames offset is left for the second pass so it
                            // is not drawn twice.
                            if (animFrames[r][c][0] == 0) {
                                // Highlight test: highlightKind 6 matches kind 2 and passes 5 to
                                // drawImageClipped, while highlightKind 1 matches kind 1 and passes 4;
                                // every other cell uses 2.
                                if (highlightKind >= 0 && (cells[r][c][0] >= 10 ? cells[r][c][0] - 10 : cells[r][c][0]) == (highlightKind >= 4 ? highlightKind - 4 : highlightKind)) {
                                    drawImageClipped(graphics, (highlightKind >= 4 ? 5 : 4),
                                            startX + r * cellWidth - (cells[r][c][0] >= 10 ? cells[r][c][0] - 10 : cells[r][c][0]) * dialogWidth + effectW + effectXAdjust, startY + c * cellHeight + effectH + effectYAdjust + columnHeights[r * 2][0] + cells[r][c][2],
                                            20,
                                            startX + r * cellWidth + effectW, startY + c * cellHeight + effectH + columnHeights[r * 2][0] + cells[r][c][2],
                                            spriteWidth, spriteHeight);
                                } else {
                                    drawImageClipped(graphics, 2,
                                            startX + r * cellWidth - (cells[r][c][0] >= 10 ? cells[r][c][0] - 10 : cells[r][c][0]) * dialogWidth + effectW + effectXAdjust, startY + c * cellHeight + effectH + effectYAdjust + columnHeights[r * 2][0] + cells[r][c][2],
                                            20,
                                            startX + r * cellWidth + effectW, startY + c * cellHeight + effectH + columnHeights[r * 2][0] + cells[r][c][2],
                                            spriteWidth, spriteHeight);
                                }
                            }
                        } else if (animFrames[r][c][0] != 0) {
                            if (highlightKind >= 0 && cells[r][c][0] == (highlightKind >= 4 ? highlightKind - 4 : highlightKind)) {
                                drawImageClipped(graphics, (highlightKind >= 4 ? 5 : 4),
                                        animFrames[r][c][0] + startX + r * cellWidth - cells[r][c][0] * dialogWidth + effectW + effectXAdjust, animFrames[r][c][1] + startY + c * cellHeight + effectH + effectYAdjust + columnHeights[r * 2][0] + cells[r][c][2],
                                        20,
                                        animFrames[r][c][0] + startX + r * cellWidth + effectW, animFrames[r][c][1] + startY + c * cellHeight + effectH + columnHeights[r * 2][0] + cells[r][c][2],
                                        spriteWidth, spriteHeight);
                            } else {
                                drawImageClipped(graphics, 2,
                                        animFrames[r][c][0] + startX + r * cellWidth - cells[r][c][0] * dialogWidth + effectW + effectXAdjust, animFrames[r][c][1] + startY + c * cellHeight + effectH + effectYAdjust + columnHeights[r * 2][0] + cells[r][c][2],
                                        20,
                                        animFrames[r][c][0] + startX + r * cellWidth + effectW, animFrames[r][c][1] + startY + c * cellHeight + effectH + columnHeights[r * 2][0] + cells[r][c][2],
                                        spriteWidth, spriteHeight);
                            }
                        }
                    } else if (matchAnimFrame > -1 && !paint && (cells[r][c][0] != 15) && (cells[r][c][0] != 16)) {
                        if (highlightKind >= 0 && (cells[r][c][0] - 10) == (highlightKind >= 4 ? highlightKind - 4 : highlightKind)) {
                            if (cells[r][c][1] != 0) {
                                // Drawing the highlighted marked tile stretches the match
                                // animation to 11 frames before runFrame ends it.
                                matchAnimEndFrame = 11;
                                sprites[2 * 3 + 1].setPosition(startX + r * cellWidth + effectW + effectXAdjust + 17, startY + c * cellHeight + effectH + effectYAdjust + 23);
                                sprites[2 * 3 + 1].draw();
                            }
                        } else if (cells[r][c][1] != 0) {
                            // Uses 32x32 frames: frameIndex selects the column and 4 - (kind - 10)
                            // the row. For example, kind 12 at frameIndex 3 offsets the first pair
                            // by -96 and -64; matchAnimEndFrame and lastEvent shift both pairs.
                            drawImageClipped(graphics, 6,
                                    matchAnimFrame * -32 + lastEvent + startX + r * cellWidth + effectW + effectXAdjust, (4 - (cells[r][c][0] - 10)) * -32 + eventStep + startY + c * cellHeight + effectH + effectYAdjust + columnHeights[r * 2][0],
                                    20,
                                    lastEvent + startX + r * cellWidth + effectW, eventStep + startY + c * cellHeight + effectH + columnHeights[r * 2][0],
                                    32, 32);
                        }
                    }
                }
            }
        }
    }

    /**
     * Does the same two-pass drawing as drawCells, but for the blocks grid: it starts at (42, 35),
     * spaces columns by blockColumnSpacing, takes offsets from effectFrames, and uses the odd
     * columnHeights rows 2*r+1 for unmarked tiles.
     */
    public void drawBlocks(boolean paint) {
        int effectW = 0;
        int effectH = 0;
        int spriteWidth = 38;
        int spriteHeight = 32;
        int effectXAdjust = 0;
        int effectYAdjust = 0;
        int startX = 42;
        int startY = 35;
        {
            int r = 0;
            int c = 0;
            for (r = 0; r < blocks.length; ++r) {
                for (c = 0; c < blocks[r].length; ++c) {
                    // Same early skip as drawCells, keyed on effectFrames.
                    if (!paint && matchAnimFrame == -1 && effectFrames[r][c][0] == 0) {
                        continue;
                    }
                    if (blocks[r][c][0] % 10 > 6) {
                        continue;
                    }
                    if (blocks[r][c][0] % 10 < 5) {
                        effectW = 0;
                        effectH = 0;
                        spriteWidth = 38;
                        spriteHeight = 32;
                        effectXAdjust = 0;
                        effectYAdjust = 0;
                    } else if (blocks[r][c][0] % 10 == 5) {
                        effectW = 5;
                        effectH = -3;
                        spriteWidth = 26;
                        spriteHeight = 32;
                        effectXAdjust = 0;
                        effectYAdjust = 0;
                    } else if (blocks[r][c][0] % 10 == 6) {
                        if ((frameTick % 6L) > 2) {
                            effectW = 4;
                            effectH = 0;
                            spriteWidth = 30;
                            spriteHeight = 32;
                            effectXAdjust = -19;
                            effectYAdjust = 0;
                        } else {
                            effectW = 4;
                            effectH = 0;
                            spriteWidth = 30;
                            spriteHeight = 32;
                            effectXAdjust = 12;
                            effectYAdjust = 0;
                        }
                    }
                    // Unmarked blocks; a block with an effectFrames offset waits for the second
                    // pass.
                    if (blocks[r][c][0] <= 6) {
                        if (paint) {
                            if (effectFrames[r][c][0] == 0) {
                                if (highlightKind >= 0 && (blocks[r][c][0] >= 10 ? blocks[r][c][0] - 10 : blocks[r][c][0]) == (highlightKind >= 4 ? highlightKind - 4 : highlightKind)) {
                                    drawImageClipped(graphics, (highlightKind >= 4 ? 5 : 4),
                                            startX + r * blockColumnSpacing - (blocks[r][c][0] >= 10 ? blocks[r][c][0] - 10 : blocks[r][c][0]) * dialogWidth + effectW + effectXAdjust, startY + c * cellHeight + effectH + effectYAdjust + columnHeights[r * 2 + 1][0] + blocks[r][c][2],
                                            20,
                                            startX + r * blockColumnSpacing + effectW, startY + c * cellHeight + effectH + columnHeights[r * 2 + 1][0] + blocks[r][c][2],
                                            spriteWidth, spriteHeight);
                                } else {
                                    drawImageClipped(graphics, 2,
                                            startX + r * blockColumnSpacing - (blocks[r][c][0] >= 10 ? blocks[r][c][0] - 10 : blocks[r][c][0]) * dialogWidth + effectW + effectXAdjust, startY + c * cellHeight + effectH + effectYAdjust + columnHeights[r * 2 + 1][0] + blocks[r][c][2],
                                            20,
                                            startX + r * blockColumnSpacing + effectW, startY + c * cellHeight + effectH + columnHeights[r * 2 + 1][0] + blocks[r][c][2],
                                            spriteWidth, spriteHeight);
                                }
                            }
                        } else if (effectFrames[r][c][0] != 0) {
                            // Moving blocks shift both coordinate pairs by their effectFrames
                            // offsets.
                            if (highlightKind >= 0 && blocks[r][c][0] == (highlightKind >= 4 ? highlightKind - 4 : highlightKind)) {
                                drawImageClipped(graphics, (highlightKind >= 4 ? 5 : 4),
                                        effectFrames[r][c][0] + startX + r * blockColumnSpacing - blocks[r][c][0] * dialogWidth + effectW + effectXAdjust, effectFrames[r][c][1] + startY + c * cellHeight + effectH + effectYAdjust + columnHeights[r * 2 + 1][0] + blocks[r][c][2],
                                        20,
                                        effectFrames[r][c][0] + startX + r * blockColumnSpacing + effectW, effectFrames[r][c][1] + startY + c * cellHeight + effectH + columnHeights[r * 2 + 1][0] + blocks[r][c][2],
                                        spriteWidth, spriteHeight);
                            } else {
                                drawImageClipped(graphics, 2,
                                        effectFrames[r][c][0] + startX + r * blockColumnSpacing - blocks[r][c][0] * dialogWidth + effectW + effectXAdjust, effectFrames[r][c][1] + startY + c * cellHeight + effectH + effectYAdjust + columnHeights[r * 2 + 1][0] + blocks[r][c][2],
                                        20,
                                        effectFrames[r][c][0] + startX + r * blockColumnSpacing + effectW, effectFrames[r][c][1] + startY + c * cellHeight + effectH + columnHeights[r * 2 + 1][0] + blocks[r][c][2],
                                        spriteWidth, spriteHeight);
                            }
                        }
                    } else if (matchAnimFrame > -1 && !paint && (blocks[r][c][0] != 15) && (blocks[r][c][0] != 16)) {
                        // Marked blocks follow the same rules as marked cells, including
                        // stretching mapWidth to 11 when the highlighted tile is drawn.
                        if (highlightKind >= 0 && (blocks[r][c][0] - 10) == (highlightKind >= 4 ? highlightKind - 4 : highlightKind)) {
                            if (blocks[r][c][1] != 0) {
                                matchAnimEndFrame = 11;
                                sprites[2 * 3 + 1].setPosition(startX + r * blockColumnSpacing + effectW + effectXAdjust + 17, startY + c * cellHeight + effectH + effectYAdjust + 23);
                                sprites[2 * 3 + 1].draw();
                            }
                        } else if (blocks[r][c][1] != 0) {
                            drawImageClipped(graphics, 6,
                                    matchAnimFrame * -32 + lastEvent + startX + r * blockColumnSpacing + effectW + effectXAdjust, (4 - (blocks[r][c][0] - 10)) * -32 + eventStep + startY + c * cellHeight + effectH + effectYAdjust + columnHeights[r * 2][0],
                                    20,
                                    lastEvent + startX + r * blockColumnSpacing + effectW, eventStep + startY + c * cellHeight + effectH + columnHeights[r * 2][0],
                                    32, 32);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws frame value+4 of slot 8 at (x, y). Values outside 0–5 draw nothing, which lets
     * runFrame ask for frameIndex-2 through frameIndex without range checks.
     */
    public void drawEffect(int value, int x, int y) {
        if (value < 0 || value > 5) {
            return;
        }
        sprites[2 * 4 + 0].frameIndex = value + 4;
        sprites[2 * 4 + 0].setPosition(x, y);
        sprites[2 * 4 + 0].draw();
    }

    /**
     * Runs one step of the swap sequence whenever rotateStep is non-zero, and does nothing at 0.
     * Steps below 7 clear ghosts, set didPressFire from the parity of rotateStep (true on odd
     * steps), call the swap for the cursor position and advance rotateStep. Step 7 resolves the
     * turn and returns rotateStep to 0. Starting at 1, this gives six swap calls that differ only
     * in didPressFire, unless cursorHalfX or cursorHalfY change in between.
     */
    public void advanceState() {
        if (rotateStep != 0) {
            frameSleepMs = animTimer2;
            // Resolves the turn the same way as the end of a block fall in runFrame. While
            // animating, a positive bonusActive clears defenseActive; otherwise a positive
            // defenseActive clears bonusActive. Whichever stays positive then fixes animating, and
            // with both at zero animating is kept. For example, animating with bonus 2 and defense
            // 3 ends in playTurn(true).
            if (rotateStep == 7) {
                if (animating) {
                    if (bonusActive > 0) {
                        defenseActive = 0;
                    }
                } else {
                    if (defenseActive > 0) {
                        bonusActive = 0;
                    }
                }
                if (bonusActive > 0) {
                    animating = true;
                }
                if (defenseActive > 0) {
                    animating = false;
                }
                if (!animating) {
                    playTurn(false);
                } else {
                    playTurn(true);
                }
                rotateStep = 0;
                return;
            }
            clearRotationOffsets();
            if (rotateStep % 2 == 1) {
                didPressFire = true;
            } else {
                didPressFire = false;
            }
            // On steps 3 and 5, markLines runs with attackFlag raised. If it returns true, the
            // sequence stops at once without swapping and attackFlag stays true.
            if (rotateStep == 3 || rotateStep == 5) {
                frameSleepMs = bgmVolume;
                attackFlag = true;
                if (markLines(false, true, false)) {
                    rotateStep = 0;
                    return;
                }
                attackFlag = false;
            }
            // The parities of cursorHalfX and cursorHalfY choose the swap. Both even gives
            // swapCellsMode(cursorHalfX/2, cursorHalfY/2, true, true). cursorHalfX 3 with cursorHalfY 4
            // gives swapCellsMode(2, 2, false, true). cursorHalfX 4 with cursorHalfY 5 gives
            // swapCellsDownMode(2, 2, true, true). Both odd uses (cursorHalfX-1)/2 with false.
            if ((cursorHalfX % 2 == 0) && (cursorHalfY % 2 == 0)) {
                swapCellsMode(cursorHalfX / 2, cursorHalfY / 2, true, true);
            } else if ((cursorHalfX % 2 == 1) && (cursorHalfY % 2 == 0)) {
                swapCellsMode(((cursorHalfX - 1) / 2) + 1, cursorHalfY / 2, false, true);
            } else if ((cursorHalfX % 2 == 0) && (cursorHalfY % 2 == 1)) {
                swapCellsDownMode(cursorHalfX / 2, ((cursorHalfY - 1) / 2), true, true);
            } else {
                swapCellsDownMode((cursorHalfX - 1) / 2, ((cursorHalfY - 1) / 2), false, true);
            }
            // Step 7 is reached on the call after step 6.
            rotateStep++;
        }
    }

    /**
     * Draws one frame and steps every active phase in a fixed order: HUD and both grids, cell
     * fall, block fall, slide-in wave, cursor, side slots, match animation, then attack animation.
     * Effects drawn at the end therefore sit above the grids.
     */
    public void runFrame() {
        drawBackground(true);
        // The font needs no setting here: paint sets the small monospace font on every frame.
        drawPanel(1, 0, 120, 160, false);
        graphics.setColor(0xff0000);
        // The left gauge length is heroHpBarLength scaled by [4][0]/[4][2], truncated, plus 1. With the
        // initial 99/100 and heroHpBarLength 100, it is 99 + 1 = 100.
        drawHeroHpBar(10, 239, heroStats[4][0] * heroHpBarLength / heroStats[4][2] + 1, 1);
        graphics.setColor(0xff0000);
        // Fill f = hashtable5[4][0]*rightGauge/hashtable5[4][2]. The meter gets x = 140 +
        // rightGauge - f and length f + 2, so its right end stays at 140 + rightGauge + 2. For
        // example, [4][0] 40 and rightGauge 80 give f 32, x 188 and length 34.
        drawEnemyHpBar(140 + (enemyHpBarLength - enemyStats[4][0] * enemyHpBarLength / enemyStats[4][2]), 239, enemyStats[4][0] * enemyHpBarLength / enemyStats[4][2] + 2, 1);
        drawCells(true);
        drawBlocks(true);
        drawCells(false);
        drawBlocks(false);
        // Cell fall: each cell below its resting offset gains entityTimer per frame. On reaching
        // or passing it, the cell snaps to base + battleX, then to base - slideStep, then to base.
        // With base 0, entityTimer 8, battleX 3 and slideStep 2, a cell starting at -20 goes -12,
        // -4, 3, -2, 0. The exact-value checks come first, so a value equal to base - slideStep
        // always snaps to base.
        if (cellsFalling) {
            {
                int r = 0;
                int c = 0;
                for (r = 0; r < cellBaseY.length; ++r) {
                    for (c = 0; c < cellBaseY[r].length; ++c) {
                        if (cells[r][c][2] == cellBaseY[r][c] - applyBonusStats) {
                            cells[r][c][2] = cellBaseY[r][c];
                        } else if (cells[r][c][2] == cellBaseY[r][c] + battleX) {
                            cells[r][c][2] = (short) (cellBaseY[r][c] - applyBonusStats);
                        } else if (cells[r][c][2] < cellBaseY[r][c]) {
                            cells[r][c][2] += (entityTimer);
                            if (cells[r][c][2] >= cellBaseY[r][c]) {
                                cells[r][c][2] = (short) (cellBaseY[r][c] + battleX);
                            }
                        }
                    }
                }
            }
            {
                int r = 0;
                int c = 0;
                for (r = 0; r < blockBaseY.length; ++r) {
                    for (c = 0; c < blockBaseY[r].length; ++c) {
                        if (blocks[r][c][2] == blockBaseY[r][c] - applyBonusStats) {
                            blocks[r][c][2] = blockBaseY[r][c];
                        } else if (blocks[r][c][2] == blockBaseY[r][c] + battleX) {
                            blocks[r][c][2] = (short) (blockBaseY[r][c] - applyBonusStats);
                        } else if (blocks[r][c][2] < blockBaseY[r][c]) {
                            blocks[r][c][2] += (entityTimer);
                            if (blocks[r][c][2] >= blockBaseY[r][c]) {
                                blocks[r][c][2] = (short) (blockBaseY[r][c] + battleX);
                            }
                        }
                    }
                }
            }
            // Once hasUnresolved reports nothing, blockCount counts lastTick further frames. Then
            // the cells are sorted and markLines is retried, and only if it returns false does
            // beginLevel start the block fall. blockCount is shared with the block phase and reset
            // at each end.
            if (!hasUnresolved()) {
                blockCount++;
                if (blockCount >= lastTick) {
                    cellsFalling = false;
                    blockCount = 0;
                    sortCells();
                    if (!markLines(false, true, false)) {
                        beginLevel(blockIndex);
                    }
                }
            }
        }
        // The block fall runs the same bounce toward 0, with slideLimit as the overshoot and
        // -cycleStep as the rebound, and it rewrites the cells grid as well as the blocks.
        if (blocksFalling) {
            {
                int r = 0;
                int c = 0;
                for (r = 0; r < cells.length; ++r) {
                    for (c = 0; c < cells[r].length; ++c) {
                        if (cells[r][c][2] == (short) (cycleStep * -1)) {
                            cells[r][c][2] = 0;
                        } else if (cells[r][c][2] == unitRow) {
                            cells[r][c][2] = (short) (cycleStep * -1);
                        } else if (cells[r][c][2] < 0) {
                            cells[r][c][2] += (entityTimer);
                            if (cells[r][c][2] >= 0) {
                                cells[r][c][2] = (short) unitRow;
                            }
                        }
                    }
                }
            }
            {
                int r = 0;
                int c = 0;
                for (r = 0; r < blocks.length; ++r) {
                    for (c = 0; c < blocks[r].length; ++c) {
                        if (blocks[r][c][2] == (short) (cycleStep * -1)) {
                            blocks[r][c][2] = 0;
                        } else if (blocks[r][c][2] == unitRow) {
                            blocks[r][c][2] = (short) (cycleStep * -1);
                        } else if (blocks[r][c][2] < 0) {
                            blocks[r][c][2] += (entityTimer);
                            if (blocks[r][c][2] >= 0) {
                                blocks[r][c][2] = (short) unitRow;
                            }
                        }
                    }
                }
            }
            // After hasMarkedTiles turns false and lastTick frames pass, the turn is resolved
            // exactly as in advanceState step 7, unless markLines returns true.
            if (!hasMarkedTiles()) {
                blockCount++;
                if (blockCount >= lastTick) {
                    blocksFalling = false;
                    blockCount = 0;
                    if (!markLines(false, true, false)) {
                        if (animating) {
                            if (bonusActive > 0) {
                                defenseActive = 0;
                            }
                        } else {
                            if (defenseActive > 0) {
                                bonusActive = 0;
                            }
                        }
                        if (bonusActive > 0) {
                            animating = true;
                        }
                        if (defenseActive > 0) {
                            animating = false;
                        }
                        if (!animating) {
                            playTurn(false);
                        } else {
                            playTurn(true);
                        }
                    }
                }
            }
        }
        // Slide-in wave while row 0 is still above its place: row r is flagged once row r+1
        // reaches entityType + entityCount, and every flagged row that is still negative then
        // gains entityIndex. Rows therefore start one after another from the last; with a
        // threshold of -40, row 2 starts once row 3 is at -40 or more. This loop never flags the
        // last row, which only moves if its flag was already set.
        if (columnHeights[0][0] < 0) {
            {
                int r = 0;
                for (r = columnHeights.length - 2; r >= 0; --r) {
                    if (columnHeights[r + 1][0] >= entityType + entityCount) {
                        columnHeights[r][1] = 1;
                    }
                }
            }
            {
                int r = 0;
                for (r = columnHeights.length - 1; r >= 0; --r) {
                    if (columnHeights[r][1] == 1 && columnHeights[r][0] < 0) {
                        // There is no clamp: a row at -5 with entityIndex 8 ends at 3.
                        columnHeights[r][0] += entityIndex;
                    }
                }
            }
            // On the frame row 0 reaches 0 or more, heroBannerPending is set when animating and enemyBannerPending
            // otherwise; busy is cleared on a later frame through the else branch.
            if (columnHeights[0][0] >= 0) {
                if (animating) {
                    heroBannerPending = true;
                } else {
                    enemyBannerPending = true;
                }
            }
        } else {
            busy = false;
        }
        // The cursor is drawn only when no fall, slide, swap sequence or match animation is active
        // and neither idle nor dirty3 is set.
        if (!blocksFalling && !cellsFalling && !busy && rotateStep == 0 && matchAnimFrame == -1 && !idle && !dirty3) {
            drawCursor();
        }
        drawSpellBar();
        drawHeroUnit(hudVisible, heroCastStage, heroSpriteX, heroSpriteY, heroHpChangeKind, heroHpChangeAmount, heroHpPopupTimer, barFill, barLength, barOffset);
        drawSlot(bossStage + 17, enemyCastSeq, enemySpriteX, enemySpriteY, enemyHpChangeKind, enemyHpChangeAmount, enemyHpPopupTimer, gaugeFill, effectTimerD, defeatCount);
        // The match animation waits while an attack animation runs, and frameIndex is bumped
        // before anything is drawn for the frame.
        if (matchAnimFrame >= 0 && attackFrame == -1) {
            matchAnimFrame++;
            // Reaching mapWidth ends the animation and starts the cell fall. The rest of this
            // block still runs this frame, but with charFace at -1 no trail is drawn.
            if (matchAnimFrame == matchAnimEndFrame) {
                clearFlags();
                updateWeights();
                cellsFalling = true;
                matchAnimFrame = -1;
                attackFrame = -1;
                charFace = -1;
                charClass = -1;
            }
            sprites[2 * 3 + 1].advanceFrame();
            // Frame 9 draws no trail. The trail runs from (charFace, charClass) toward (charSkill
            // - 3, charStatus - 18) in quarter steps truncated toward zero. For example, charFace
            // 20 and charSkill 63 give a step of 10, so at frameIndex 4 the three frames sit at x
            // 40, 50 and 60, the last one on the target.
            if (charFace != -1 && matchAnimFrame != 9) {
                if (animating) {
                    if (matchAnimFrame == 5) {
                        // Applied once per animation, on frame 5, with bonusPoints negated.
                        changeEnemyStat(4, -bonusPoints);
                    }
                    // While animating, the trail aims at enemySpriteX and enemySpriteY; otherwise
                    // it aims at heroSpriteX and heroSpriteY.
                    charStatus = enemySpriteX;
                    charSkill = enemySpriteY;
                } else {
                    if (matchAnimFrame == 5) {
                        changeHeroStat(4, -bonusPoints);
                    }
                    charStatus = heroSpriteX;
                    charSkill = heroSpriteY;
                }
                drawEffect(matchAnimFrame - 2, charFace + ((charStatus - 3 - charFace) / 4) * (matchAnimFrame - 2), charClass + ((charSkill - 18 - charClass) / 4) * (matchAnimFrame - 2));
                drawEffect(matchAnimFrame - 1, charFace + ((charStatus - 3 - charFace) / 4) * (matchAnimFrame - 1), charClass + ((charSkill - 18 - charClass) / 4) * (matchAnimFrame - 1));
                drawEffect(matchAnimFrame, charFace + ((charStatus - 3 - charFace) / 4) * matchAnimFrame, charClass + ((charSkill - 18 - charClass) / 4) * matchAnimFrame);
            }
            // Slot 7 changes sequence speed at frames 3 and 5, after advanceFrame has already run
            // for this frame.
            if (matchAnimFrame == 3) {
                sprites[2 * 3 + 1].startSequence(1, 0);
            }
            if (matchAnimFrame == 5) {
                sprites[2 * 3 + 1].startSequence(2, 0);
            }
        }
        // Attack animation: slot 8 is drawn and advanced at (charFace, charClass) each frame until
        // attackFrame reaches 4, then reset to sequence 1, frame 0.
        if (attackFrame != -1) {
            sprites[2 * 4 + 0].setPosition(charFace, charClass);
            sprites[2 * 4 + 0].draw();
            sprites[2 * 4 + 0].advanceFrame();
            attackFrame++;
            if (attackFrame == 4) {
                attackFrame = -1;
                sprites[2 * 4 + 0].setSequence(1);
                sprites[2 * 4 + 0].frameIndex = 0;
                // After markAdjacent, every unmarked tile in either grid whose group equals this
                // -1 is counted by kind and marked by adding 10, so count[k] ends as the number of
                // newly marked tiles of kind k.
                int index = -1;
                // Seven slots cover kinds 0–6, so tiles in group -1 must have kind 0–6 here; a
                // kind of 7–9 would throw ArrayIndexOutOfBoundsException.
                int[] count = new int[7];
                markAdjacent();
                {
                    int r = 0;
                    int c = 0;
                    for (r = 0; r < cells.length; ++r) {
                        for (c = 0; c < cells[r].length; ++c) {
                            // The >= 10 test stops tiles that are already marked from being
                            // counted again.
                            if (cells[r][c][1] != index || cells[r][c][0] >= 10) {
                                continue;
                            }
                            count[cells[r][c][0]]++;
                            cells[r][c][0] += 10;
                        }
                    }
                }
                {
                    int r = 0;
                    int c = 0;
                    for (r = 0; r < blocks.length; ++r) {
                        for (c = 0; c < blocks[r].length; ++c) {
                            if (blocks[r][c][1] != index || blocks[r][c][0] >= 10) {
                                continue;
                            }
                            count[blocks[r][c][0]]++;
                            blocks[r][c][0] += 10;
                        }
                    }
                }
                // applyTurnResult receives the per-kind totals; for example, two kind-3 cells and
                // one kind-3 block give count[3] = 3.
                applyTurnResult(count);
            }
        }
    }

    /**
     * Starts the block fall: blocksFalling is raised before mutateSlots and mutateGridB run. The
     * parameter shadows the field level, which is not changed here.
     */
    public void beginLevel(int level) {
        blocksFalling = true;
        mutateSlots(level);
        mutateGridB(level);
    }

    /*
     * Runs the turn-based battle layer: static fields hold combatant stats, rewards and end-of-battle
     * signals, and the methods derive those stats, compact inventory arrays into menu tables, reroll
     * the two tile grids and decide when a fight ends. applyStatScaling must run before
     * applyPlayerStats, because the latter reads the expGain and goldGain the former leaves and then
     * scales them. Row 4 of enemyStats is the opponent's HP row that checkBattleEnd watches, and row
     * 4 of heroStats is the side whose column 0 reaching zero ends the fight first. When a fight ends,
     * checkBattleEnd sets ended, starts a RenderUtil wipe and hands an event id and menu positions to
     * SceneController or MapScene, so later calls return at once.
     */

    /*
     * Most state is static, so every instance and the other classes that read GameCanvas fields share
     * one copy; the instance fields hold the menu cursor, the compacted tables and the two tile grids.
     */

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
        if (SceneController.flags[3]  != 0) Config.angelCount = 1;
        // Each later check overwrites Config.chapter, so with flags 3 and 9 set, the chapter ends
        // as 5. With none set, chapter keeps its old value.
        if (SceneController.flags[4]  != 0) Config.angelCount = 2;
        if (SceneController.flags[6]  != 0) Config.angelCount = 3;
        if (SceneController.flags[7]  != 0) Config.angelCount = 4;
        if (SceneController.flags[9]  != 0) Config.angelCount = 5;
        if (SceneController.flags[10] != 0) Config.angelCount = 6;
        if (SceneController.flags[11] != 0) Config.angelCount = 7;
    }

    /**
     * Rebuilds the item menu and resets its cursor to the top-left. hasActed is true only when the
     * bag has no entries, which marks the menu as having nothing to pick.
     */
    public void buildMagicShopList() {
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
     * Does the same as buildMagicShopList for keyMap, using colsA, armorIds and hasMoved. With the
     * default keyMap, colsA is 7 and hasMoved stays false.
     */
    public void buildIdentifyList() {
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
     * branch that matches wins, so defeat through heroStats[4][0] is checked before any win
     * condition.
     */
    public void checkBattleEnd(int sceneCode) {
        if (idle || ended) return;
        bossDefeated2 = false;
        // If both sides are at zero at once, this branch is taken and enemyStats is never
        // checked.
        if (heroStats[4][0] <= 0) {
            bossDefeated2 = true;
            ended         = true;
            RenderUtil.startWipe(RenderUtil.defaultWipeStep);
            isHelpOpen = true;
            // A revive is offered only when action 43 is held and exitRequested2 is off; otherwise
            // askRevive keeps its current value.
            if (!exitRequested2) askRevive = actionCounts[43] != 0;
            chargeFlag = false; chestBattle = false;
            // encounterActive suppresses the preset reload, so that mode ends without
            // SceneController.applyPreset being called.
            if (!encounterActive) SceneController.applyPreset(sceneCode);

        } else if (encounterActive) {
            // In encounterActive mode the fight ends when the opponent reaches zero, and no scene event
            // is queued.
            if (enemyStats[4][0] <= 0) {
                ended = true;
                RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                isHelpOpen = true;
            }

        } else if (sceneCode == 16) {
            // In scenes 16 and 7 the three flags are cleared on every call, not only when the
            // fight ends.
            encounterActive = false; chargeFlag = false; chestBattle = false;
            if (SceneController.stage == 0) {
                // At stage 0 this does not set ended. It sets idle and gameOver with exitCode 7
                // when HP is 52 or less (see fontSize2), and idle then stops further calls. Other
                // stages besides 0 and 10 never end here.
                if (enemyStats[4][0] <= fontSize2 / 3 * 2) {
                    RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                    idle = true; exitCode = 7; gameOver = true;
                }
            } else if (SceneController.stage == 10) {
                if (enemyStats[4][0] <= 0) {
                    ended          = true;
                    RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                    isHelpOpen  = true;
                    SceneController.sceneActive = true;
                    SceneController.eventId     = 221;
                    areaIndex = 3; spawnX = 56; spawnY = 364;
                    spawnDir    = 0;
                }
            }
        } else if (sceneCode == 7) {
            encounterActive = false; chargeFlag = false; chestBattle = false;
            if (SceneController.stage == 5) {
                // Column 2 holds the starting HP set by applyStatScaling, so at stage 5 the fight
                // ends at half of it: with 300 it ends at 150 or below.
                if (enemyStats[4][0] <= enemyStats[4][2] / 2) {
                    ended          = true;
                    RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                    isHelpOpen  = true;
                    SceneController.sceneActive = true;
                    SceneController.eventId     = 110;
                    areaIndex = 2; spawnX = 176; spawnY = 368;
                    spawnDir    = 6;
                }
            } else {
                // Every other stage in scene 7 ends at zero HP and also resets
                // SceneController.substep and MapScene.frameCount to restart the map sequence.
                if (enemyStats[4][0] <= 0) {
                    ended          = true;
                    RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                    isHelpOpen  = true;
                    SceneController.sceneActive = true;
                    SceneController.eventId     = 62;
                    SceneController.substep = 6;
                    MapScene.frameCount = 0;
                    areaIndex = 0; spawnX = 112; spawnY = 128;
                    spawnDir    = 6;
                }
            }
        } else {
            // For the remaining scene codes, the three flags are cleared once HP reaches zero.
            // Only the codes listed below set ended, so any other code clears the flags but leaves
            // the fight running.
            if (enemyStats[4][0] <= 0) {
                encounterActive = false; chargeFlag = false; chestBattle = false;
                if (sceneCode == 8) {
                    ended          = true;
                    RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                    isHelpOpen  = true;
                    SceneController.sceneActive = true;
                    SceneController.eventId     = 62;
                    SceneController.pendingIndex= 50;
                    areaIndex = 4; spawnX = 208; spawnY = 64;
                    spawnDir    = 6;
                } else if (sceneCode == 9) {
                    ended          = true;
                    RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                    isHelpOpen  = true;
                    SceneController.sceneActive = true;
                    SceneController.eventId     = 62;
                    SceneController.pendingIndex= 21;
                    areaIndex = 8; spawnX = 288; spawnY = 176;
                    spawnDir    = 2;
                } else if (sceneCode == 14) {
                    ended          = true;
                    RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                    isHelpOpen  = true;
                    SceneController.sceneActive = true;
                    SceneController.eventId     = 125;
                    areaIndex = 2; spawnX = 272; spawnY = 80;
                    spawnDir    = 6;
                    MapScene.instance.flags[5] = 1;
                    MapScene.instance.flags[4] = 0;
                } else if (sceneCode == 0) {
                    ended          = true;
                    RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                    isHelpOpen  = true;
                    SceneController.sceneActive = true;
                    SceneController.eventId     = 148;
                    areaIndex = 7; spawnX = 216; spawnY = 224;
                    spawnDir    = 6;
                    MapScene.instance.flags[8] = 0;
                    MapScene.instance.flags[9] = 0;
                    MapScene.instance.markerVisible = true;
                    // The target is derived from the player's current position, unlike scenes 13
                    // and 1, which use fixed coordinates.
                    MapScene.instance.markerX = MapScene.playerX - 16;
                    MapScene.instance.markerY = MapScene.playerY - 44;
                } else if (sceneCode == 13) {
                    ended          = true;
                    RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                    isHelpOpen  = true;
                    SceneController.sceneActive = true;
                    SceneController.eventId     = 279;
                    areaIndex = 6; spawnX = 264; spawnY = 144;
                    spawnDir    = 6;
                    MapScene.instance.flags[18] = 1;
                    MapScene.instance.markerVisible = true;
                    MapScene.instance.markerX = 264;
                    MapScene.instance.markerY = 108;
                    MapScene.instance.phase = 0;
                } else if (sceneCode == 1) {
                    ended          = true;
                    RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                    isHelpOpen  = true;
                    SceneController.sceneActive = true;
                    SceneController.eventId     = 195;
                    areaIndex = 1; spawnX = 200; spawnY = 192;
                    spawnDir    = 0;
                    MapScene.instance.flags[11] = 0;
                    MapScene.instance.markerVisible = true;
                    MapScene.instance.phase = 0;
                    MapScene.instance.markerX = 200;
                    MapScene.instance.markerY = 160;
                } else if (sceneCode == 2) {
                    ended          = true;
                    RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                    isHelpOpen  = true;
                    SceneController.sceneActive = true;
                    SceneController.eventId     = 216;
                    areaIndex = 3; spawnX = 104; spawnY = 120;
                    spawnDir    = 0;
                    MapScene.instance.flags[13] = 1;
                }
            }
        }
    }

    // Derives the enemy's stats for the given level from its base values (columns 0-6)
    // and per-level growth (columns 7-13).
    public static void applyStatScaling(int enemyType, int level, int levelRange) {
        // levelOffset is negative when level is below the range's base level. Each stat is base +
        // growth × offset / 100, so growth is in hundredths per level: base 20, growth 150 and
        // offset 4 give 20 + 600 / 100 = 26, with integer division truncating.
        int levelOffset = level - statTable[levelRange][0];
        enemySkills[0] = classStats[enemyType][0] + classStats[enemyType][7] * levelOffset / 100;
        enemySkills[1] = classStats[enemyType][1] + classStats[enemyType][8] * levelOffset / 100;
        enemySkills[2] = classStats[enemyType][2] + classStats[enemyType][9] * levelOffset / 100;
        enemySkills[3] = classStats[enemyType][3] + classStats[enemyType][10] * levelOffset / 100;
        enemySkills[4] = classStats[enemyType][4] + classStats[enemyType][11] * levelOffset / 100;
        enemySkills[5] = classStats[enemyType][5] + classStats[enemyType][12] * levelOffset / 100;
        defenseBonus[0][0] = (short) (enemySkills[0] * Config.elementSkillFactors[0] / 100);
        // This is ceiling division: stat 25 with factor 10 gives 25 % 10 = 5, so 2 + 1 = 3. A zero
        // in elementSkillFactors[1] or [2] would throw ArithmeticException.
        enemyStats[0][2] = (short) (enemySkills[0] % Config.elementSkillFactors[1] == 0 ? enemySkills[0] / Config.elementSkillFactors[1] : enemySkills[0] / Config.elementSkillFactors[1] + 1);
        enemyStats[0][0] = enemyStats[0][1] = (short) (enemySkills[0] % Config.elementSkillFactors[2] == 0 ? enemySkills[0] / Config.elementSkillFactors[2] : enemySkills[0] / Config.elementSkillFactors[2] + 1);
        defenseBonus[0][1] = (short) Math.min(enemySkills[0] * Config.elementSkillFactors[3] / 100, 100);
        defenseBonus[0][2] = (short) Math.min(enemySkills[0] * Config.elementSkillFactors[4] / 1000, 100);
        defenseBonus[1][0] = (short) (enemySkills[1] * Config.elementSkillFactors[0] / 100);
        // Stats 1 and 3 map to enemyStats rows 3 and 1, swapped, while stats 0 and 2 keep rows 0
        // and 2. applyPlayerStats applies the same swap to heroStats.
        enemyStats[3][2] = (short) (enemySkills[1] % Config.elementSkillFactors[1] == 0 ? enemySkills[1] / Config.elementSkillFactors[1] : enemySkills[1] / Config.elementSkillFactors[1] + 1);
        enemyStats[3][0] = enemyStats[3][1] = (short) (enemySkills[1] % Config.elementSkillFactors[2] == 0 ? enemySkills[1] / Config.elementSkillFactors[2] : enemySkills[1] / Config.elementSkillFactors[2] + 1);
        defenseBonus[1][1] = (short) Math.min(enemySkills[1] * Config.elementSkillFactors[3] / 100, 100);
        defenseBonus[1][2] = (short) Math.min(enemySkills[1] * Config.elementSkillFactors[4] / 1000, 100);
        defenseBonus[2][0] = (short) (enemySkills[2] * Config.elementSkillFactors[0] / 100);
        enemyStats[2][2] = (short) (enemySkills[2] % Config.elementSkillFactors[1] == 0 ? enemySkills[2] / Config.elementSkillFactors[1] : enemySkills[2] / Config.elementSkillFactors[1] + 1);
        enemyStats[2][0] = enemyStats[2][1] = (short) (enemySkills[2] % Config.elementSkillFactors[2] == 0 ? enemySkills[2] / Config.elementSkillFactors[2] : enemySkills[2] / Config.elementSkillFactors[2] + 1);
        defenseBonus[2][1] = (short) Math.min(enemySkills[2] * Config.elementSkillFactors[3] / 100, 100);
        defenseBonus[2][2] = (short) Math.min(enemySkills[2] * Config.elementSkillFactors[4] / 1000, 100);
        defenseBonus[3][0] = (short) (enemySkills[3] * Config.elementSkillFactors[0] / 100);
        enemyStats[1][2] = (short) (enemySkills[3] % Config.elementSkillFactors[1] == 0 ? enemySkills[3] / Config.elementSkillFactors[1] : enemySkills[3] / Config.elementSkillFactors[1] + 1);
        enemyStats[1][0] = enemyStats[1][1] = (short) (enemySkills[3] % Config.elementSkillFactors[2] == 0 ? enemySkills[3] / Config.elementSkillFactors[2] : enemySkills[3] / Config.elementSkillFactors[2] + 1);
        defenseBonus[3][1] = (short) Math.min(enemySkills[3] * Config.elementSkillFactors[3] / 100, 100);
        defenseBonus[3][2] = (short) Math.min(enemySkills[3] * Config.elementSkillFactors[4] / 1000, 100);
        defenseBonus[4][0] = (short) (enemySkills[4] * Config.combatSkillFactors[0] / 100);
        defenseBonus[4][1] = (short) (enemySkills[4] * Config.combatSkillFactors[1]);
        defenseBonus[4][2] = (short) Math.min(enemySkills[4] * Config.combatSkillFactors[2] / 100, 100);
        defenseBonus[4][3] = (short) Math.min(enemySkills[4] * Config.combatSkillFactors[3] / 100, 100);
        defenseBonus[5][0] = (short) Math.min(enemySkills[5] * Config.wisdomSkillFactors[0], 100);
        // Rewards grow by 10% of the base per level of offset. For levelRange 1 at level 15,
        // offset 3 gives exp 110 + 3 × 110 × 10 / 100 = 143 and gold 70 + 21 = 91.
        expGain = (short) (statTable[levelRange][3] + levelOffset * statTable[levelRange][3] * 10 / 100);
        goldGain = (short) (statTable[levelRange][2] + levelOffset * statTable[levelRange][2] * 10 / 100);
        // All three names refer to the same row, so the HP lands in columns 0, 1 and 2 of
        // enemyStats[4] together.
        short[] hpRow = enemyStats[4];
        short[] hpRow1 = enemyStats[4];
        short[] hpRow2 = enemyStats[4];
        // HP adds the vitality bonus from defenseBonus[4][1], so that value must be computed above
        // before this line. The short cast wraps any total over 32767.
        short hp = (short) (classStats[enemyType][6] + levelOffset * classStats[enemyType][13] / 100 + defenseBonus[4][1]);
        hpRow2[2] = hp;
        hpRow1[1] = hp;
        hpRow[0] = hp;
        // bonusBase is added only after column 2 is set by the ceiling division above; doing it
        // earlier would lose the bonus.
        enemyStats[0][2] = (short) (enemyStats[0][2] + bonusBase);
        enemyStats[1][2] = (short) (enemyStats[1][2] + bonusBase);
        enemyStats[2][2] = (short) (enemyStats[2][2] + bonusBase);
        enemyStats[3][2] = (short) (enemyStats[3][2] + bonusBase);
    }

    public void applyPlayerStats() {
        // Applies the same per-stat formulas as applyStatScaling to heroSkills, but fills only column
        // 2 of heroStats rows 0-3. Columns 0 and 1 are written only by the debugStats branch
        // below.
        attackBonus[0][0] = (short) (heroSkills[0] * Config.elementSkillFactors[0] / 100);
        heroStats[0][2] = (short) (heroSkills[0] % Config.elementSkillFactors[1] == 0 ? heroSkills[0] / Config.elementSkillFactors[1] : heroSkills[0] / Config.elementSkillFactors[1] + 1);
        attackBonus[0][1] = (short) Math.min(heroSkills[0] * Config.elementSkillFactors[3] / 100, 100);
        attackBonus[0][2] = (short) Math.min(heroSkills[0] * Config.elementSkillFactors[4] / 1000, 100);
        attackBonus[1][0] = (short) (heroSkills[1] * Config.elementSkillFactors[0] / 100);
        heroStats[3][2] = (short) (heroSkills[1] % Config.elementSkillFactors[1] == 0 ? heroSkills[1] / Config.elementSkillFactors[1] : heroSkills[1] / Config.elementSkillFactors[1] + 1);
        attackBonus[1][1] = (short) Math.min(heroSkills[1] * Config.elementSkillFactors[3] / 100, 100);
        attackBonus[1][2] = (short) Math.min(heroSkills[1] * Config.elementSkillFactors[4] / 1000, 100);
        attackBonus[2][0] = (short) (heroSkills[2] * Config.elementSkillFactors[0] / 100);
        heroStats[2][2] = (short) (heroSkills[2] % Config.elementSkillFactors[1] == 0 ? heroSkills[2] / Config.elementSkillFactors[1] : heroSkills[2] / Config.elementSkillFactors[1] + 1);
        attackBonus[2][1] = (short) Math.min(heroSkills[2] * Config.elementSkillFactors[3] / 100, 100);
        attackBonus[2][2] = (short) Math.min(heroSkills[2] * Config.elementSkillFactors[4] / 1000, 100);
        attackBonus[3][0] = (short) (heroSkills[3] * Config.elementSkillFactors[0] / 100);
        heroStats[1][2] = (short) (heroSkills[3] % Config.elementSkillFactors[1] == 0 ? heroSkills[3] / Config.elementSkillFactors[1] : heroSkills[3] / Config.elementSkillFactors[1] + 1);
        attackBonus[3][1] = (short) Math.min(heroSkills[3] * Config.elementSkillFactors[3] / 100, 100);
        attackBonus[3][2] = (short) Math.min(heroSkills[3] * Config.elementSkillFactors[4] / 1000, 100);
        attackBonus[4][0] = (short) (heroSkills[4] * Config.combatSkillFactors[0] / 100);
        attackBonus[4][1] = (short) (heroSkills[4] * Config.combatSkillFactors[1]);
        attackBonus[4][2] = (short) Math.min(heroSkills[4] * Config.combatSkillFactors[2] / 100, 100);
        attackBonus[4][3] = (short) Math.min(heroSkills[4] * Config.combatSkillFactors[3] / 100, 100);
        attackBonus[5][0] = (short) Math.min(heroSkills[5] * Config.wisdomSkillFactors[0], 100);
        // This scales the expGain and goldGain left by applyStatScaling, so it must run after it.
        // Example: 143 with a 20% bonus gives 143 + 28 = 171, and active makes it 1710. The short
        // cast applies only here, so 100x stacking can wrap.
        expGain = (short) ((expGain + expGain * attackBonus[5][0] / 100) * (active ? 10 : 1) * (exitRequested2 ? 10 : 1));
        goldGain = (short) ((goldGain + goldGain * attackBonus[5][0] / 100) * (active ? 10 : 1) * (exitRequested2 ? 10 : 1));
        // Stage 16 pays nothing, though the boosts below still run on zero.
        if (bossStage == 16) {
            goldGain = 0;
            expGain = 0;
        }
        if (armorId == 1) {
            goldGain *= 2;
        }
        // Levels 1-3 multiply experience by 2, 4 or 8 in int arithmetic with no short cast: 1710
        // at level 2 becomes 6840.
        if (attackBoost == 1) {
            expGain *= 2;
        } else if (attackBoost == 2) {
            expGain *= 4;
        } else if (attackBoost == 3) {
            expGain *= 8;
        }
        drawCount = (short) SceneController.rollRareDrop(bossStage);
        cursorRowX = (short) SceneController.rollItemDrop(bossStage);
        // This is checked after the boosts, so it zeroes experience whatever the multipliers gave.
        if (comboCount2 >= 20) {
            expGain = 0;
        }
        // Overrides current values with fixed ones: opponent HP 50, heroStats column 0 at 20 and
        // enemyStats column 0 at 90.
        if (bossMode) {
            enemyStats[4][0] = 50;
            heroStats[0][0] = 20;
            heroStats[1][0] = 20;
            heroStats[2][0] = 20;
            heroStats[3][0] = 20;
            enemyStats[0][0] = 90;
            enemyStats[1][0] = 90;
            enemyStats[2][0] = 90;
            enemyStats[3][0] = 90;
        }
        // Only columns 1 and 2 of row 4 are set to 50 plus the vitality bonus; column 0, which
        // checkBattleEnd tests, is not set here.
        heroStats[4][1] = heroStats[4][2] = (short) (50 + attackBonus[4][1]);
        // bonusBase goes onto column 2 after the ceiling values above, matching the enemy side in
        // applyStatScaling.
        heroStats[0][2] = (short) (heroStats[0][2] + bonusBase);
        heroStats[1][2] = (short) (heroStats[1][2] + bonusBase);
        heroStats[2][2] = (short) (heroStats[2][2] + bonusBase);
        heroStats[3][2] = (short) (heroStats[3][2] + bonusBase);
    }

    /*
     * Runs the game's main loop on a full-screen Nokia canvas. Each pass of run restarts finished
     * sprite sequences, repaints and waits for the paint, picks a MIDI background track from the
     * current screen state, then sleeps for a screen-dependent delay and increments lastTick.
     * startBattle resets per-battle fields and the move limit, then calls applyStatScaling and
     * applyBonusStats. Key events write the shared frameKey: releasing a direction key stops map
     * movement, while key presses only act when bossMode is set. fontHeight2 serves as the screen
     * selector throughout, and hideNotify sets it to 50 to mark the hidden state.
     */

    /**
     * Returns per-battle fields to their starting values, sets the move limit, then applies stat
     * scaling before it decides which side acts first.
     */
    public void startBattle(int stage, int config, boolean resetProgress) {

        fillRandom(blockIndex);
        rotateStep = 0;  
        didPressFire = false;  
        innCost = 0;  
        // The cast keeps only the low byte, so a config of 200 is stored as -56.
        highlightKind = (byte) config;
    	cursorHalfX = 0;
    	cursorHalfY = 0;
        dirty3 = false;
        selectedIndex = 0;
        startTime = System.currentTimeMillis();
        hasFinishedA = false; 
        hasFinishedB = false;
        inDialog = false; 
        dialogDone = false; 
        canMove = true;
        int i = 0;
        // Narrowed through byte first, so a stage of 300 becomes 44.
        bossStage = (short) (byte) stage; 
        heroHpPopupTimer = 0;
        enemyHpPopupTimer = 0; 
        heroHpChangeKind = 0; 
        heroHpChangeAmount = 0; 
        enemyHpChangeKind = 0; 
        enemyHpChangeAmount = 0; 
        caseIndex = 0; 
        hintRiseFrames = 0;       
        barLength = 0; 
        effectTimerD = 0; 
        enemyUseLabelTimer = 0; 
        barFill = 0; 
        barOffset = 0; 
        gaugeFill = 0; 
        defeatCount = 0; 
        heroCastStage = 0; 
        frameCount = 0; 
        pendingCaster = 0;
        bonusPoints = 3; 
        level = 0; 
        animating = true; 
        bonusActive = 1;
        defenseActive = 0; 
        blink = false; 
        charCount = -1; 
        charLine = -1; 
        matchAnimFrame = -1;  
        matchAnimEndFrame = 6; 
        rotateStep = 0;
        didPressFire = false; 
        innCost = 0; 
        blocksFalling = false; 
        cellsFalling = false;
        busy = true; 

        // enemySkillHintTimers must be at least as long as spellHintTimers; -1 marks an empty slot in both.
        for (i = 0; i < spellHintTimers.length; i++){
            spellHintTimers[i] = -1;  
            enemySkillHintTimers[i] = -1;
        }

        if (resetProgress) {
            // Move limit depends on the stage, for some also on the scene stage
            if (bossStage == 16) { 
                // For stage 16 with any scene stage other than 0 or 10, and for stages not listed
                // below, enemyLevel keeps its previous value.
                if (SceneController.stage == 0) {
                    enemyLevel = 1;
                } else if (SceneController.stage == 10) {
                    enemyLevel = 21;
                }
            } else if (bossStage == 8) { 
                enemyLevel = 6;
            } else if (bossStage == 9) { 
                enemyLevel = 8;
            } else if (bossStage == 7) {
                if (SceneController.stage == 5) {
                    enemyLevel = 10;
                } else {
                    enemyLevel = 20;
                }
            } else if (bossStage == 14) {
                enemyLevel = 10;
            } else if (bossStage == 0) {
                enemyLevel = 18;
            } else if (bossStage == 13) {
                enemyLevel = 20;
            } else if (bossStage == 1) { 
                enemyLevel = 10;
            } else if (bossStage == 2) {
                enemyLevel = 10;
            }

            // Scaling gets the stage, the current move limit and areaIndex, and bonus stats are
            // applied only after scaling.
            applyStatScaling(bossStage, enemyLevel, areaIndex);
            applyPlayerStats();

        } else {
            applyStatScaling(bossStage, enemyLevel, areaIndex);
            applyPlayerStats();
        }

        heroBannerPending = false;
        enemyBannerPending = false;
        heroBannerTimer = 10;   
        enemyBannerTimer = 10;    

        // A tie counts for the first branch: with enemySkills[5] and heroSkills[5] both 40 and no boss,
        // animating stays true and bonusActive is 1.
        if (enemySkills[5] <= heroSkills[5] && !fleeFailed) {
            animating = true;
            defenseActive = 0;
            bonusActive = 1;
        } else {
            bonusActive = 0;
            defenseActive = 1;
            animating = false;
        }

        // fleeFailed is cleared after it has been read, so a failed flee affects only the battle that
        // follows it.
        fleeFailed = false;   
        i = -1; 

        encounterResult = i;   

        idle = false;      
        dirty = false;  
        isAudioMuted = true; 

        textOffset = 0; 
        // heroStats is static, so the +8 adds up across calls: two battles with effects[0] equal
        // to 1 raise the entry from 0 to 16.
        if (effects[0] == 1) {
            heroStats[3][0] += 8;
        }
        // expGain is static as well, so each qualifying call adds another 100.
        if (effects[3] == 31) {
            expGain += 100;
        }
    }

    public void drawImageClipped(Graphics graphicsIn, int imageIndex, int x, int y, int anchor, int clipX, int clipY, int clipWidth, int clipHeight) {
        if (imageCache[imageIndex] == null) {
            RenderUtil.loadImage(imageIndex);
        }
        // Setting the clip before the draw limits the image to the given rectangle.
        graphicsIn.setClip(clipX, clipY, clipWidth, clipHeight);  
        graphicsIn.drawImage(imageCache[imageIndex], x, y, anchor);  
        // Restore the full-screen clip
        graphicsIn.setClip(0, 0, 240, 320);
    }

    protected void hideNotify() {
        // The guard makes a second hide call do nothing, so the screen value saved in pausedScreen
        // is not overwritten with 50.
        if (fontHeight2 != 50) {
            pausedScreen = fontHeight2;
            fontHeight2 = 50;
            savedClock = frameTick;
            MapScene.instance.resetInput();
            // Stops without closing, so the same players can start again later.
            stopAudio(false);
        }
    }

    public void repaintNow() {
        repaint();
        // serviceRepaints blocks until the paint finishes, so each frame of run is drawn before
        // the thread sleeps.
        serviceRepaints();
    }

    protected void keyPressed(int keyCode) {
        // frameKey is shared with the rest of the game; keyReleased clears it again.
        frameKey = keyCode;
        keyHoldFrames = 1;

        // The keys below only act while bossMode is set
        if (!bossMode) {
            return;
        }

        // Keys are the MIDP Canvas key codes: 35 is KEY_POUND, and 48 to 57 are KEY_NUM0 to
        // KEY_NUM9.
        if (frameKey == 35) {
            inputY--;
            kingdomScores[0] += 7000;
        }

        if (frameKey == 53) {
            hitCount++;
            attackFrame = 4;
        }

        // Key 0 calls reset(), switches the screen value to 18, sets stage 15 and battle id 6, and
        // toggles hudVisible.
        if (frameKey == 48) { 
            hitCount--;
            reset();
            fontHeight2 = 18;
            bossStage = 15;
            highlightKind = 6;
            hudVisible = hudVisible ? false : true;
        }

        // Key 1 prints the MapScene position fields and returns early, so it skips the later keys
        // and the status print.
        if (frameKey == 49) {
            dirty2--;
            frameSleepMs = 10;
            System.out.println((MapScene.instance.playerX) + " " + MapScene.instance.playerY
		                     + " " + MapScene.instance.offsetX + " " + MapScene.instance.offsetY
		                     + " " + MapScene.instance.tileX + " " + MapScene.instance.tileY
		                     + " " + MapScene.instance.bufferTileX + " " + MapScene.instance.bufferTileY);
            frameKey = 0;
            return;

        }
        if (frameKey == 55) {
            dirty2++;
            System.out.println(SceneController.eventId);
            heroStats[4][0] = 100;
            enemyStats[4][0] = 1; 
            kingdomScores[0] = 2000;
        }

        // Key 3 raises row 4 of both tables to 200, sets column 0 of the other damage rows to 90,
        // and selects stage 6.
        if (frameKey == 51) {
            heroStats[4][0] = 200;
            enemyStats[4][0] = 200; 
            enemyStats[0][0] = 90; 
            enemyStats[1][0] = 90; 
            enemyStats[2][0] = 90; 
            enemyStats[3][0] = 90;
            bossStage = 6;
            musicTimer--;       
        }

        if (frameKey == 57) {
            musicTimer++;       
        }       

        if (frameKey == 50) {
            musicVolumeStep--;
        }

        if (frameKey == 56) {
            musicVolumeStep++;
        }

        // level is clamped to 0..49 here; at 49, key 6 still changes musicPriority but leaves
        // level unchanged.
        if (frameKey == 52) {
            musicPriority--;
            if (level > 0) {
                level--;
            }
        }

        if (frameKey == 54) {
            musicPriority++;
            if (level < 49) {
                level++;
            }
        }

        // Prints the adjusted counters after each handled key.
        if (bossMode) {
            System.out.println(dirty2 + " " + musicTimer + " " + musicVolumeStep + " " + musicPriority + " " + hitCount + " " + inputY);
        }
    }

    protected void keyReleased(int keyCode) {
    	frameKey = keyCode; 

        // Movement releases are handled only on screen 13, with no game over, scene, wipe or move
        // lock in progress.
        if (!gameOver && !SceneController.sceneActive && !RenderUtil.wipeActive && fontHeight2 == 13 && !isInShop) {
            if (!MapScene.instance.animating && !SceneController.autoWalkActive)
            {
                // Releasing a direction key sets the actor's sequence for that direction
                if (frameKey == 56 || frameKey == -2)
                {
                    sprites[playerSpriteId].startSequence(0, 0);
                } else             if (frameKey == 50 || frameKey == -1)
                {
                    sprites[playerSpriteId].startSequence(6, 0);
                } else             if (frameKey == 52 || frameKey == -3)
                {
                    sprites[playerSpriteId].startSequence(4, 0);
                } else             if (frameKey == 54 || frameKey == -4)
                {
                    sprites[playerSpriteId].startSequence(2, 0);
                }
                // Clearing the select flags and velocity stops map movement as soon as any
                // direction key is released.
                if (frameKey == 56 || frameKey == -2 || frameKey == 50 || frameKey == -1 || frameKey == 52 || frameKey == -3 || frameKey == 54 || frameKey == -4)
                {
                    MapScene.instance.movingDown = false;
                    MapScene.instance.movingUp = false;
                    MapScene.instance.movingLeft = false;
                    MapScene.instance.movingRight = false;
                    MapScene.instance.velX = 0;
                    MapScene.instance.velY = 0;
                }
                frameKey = 0;
                return;
            }
        }
        // frameKey is cleared on every path, so a release always consumes the last pressed key.
        frameKey = 0; 
    }

    void updateSprites() {
        // Only slot 3 is null-checked; the other slots used here must already exist.
        if (sprites[3] != null && resourcesLoaded) {
            sprites[3].restartIfFinished();
            // Sprite 14 is restarted only while its sequence is 1 or 2.
            if (sprites[14].sequenceId == 2 || sprites[14].sequenceId == 1) {
                sprites[14].restartIfFinished();
            }
            sprites[15].restartIfFinished();
            sprites[16].restartIfFinished();
            enemyList[0].restartIfFinished();
            enemyList[1].restartIfFinished();
            enemyList[2].restartIfFinished();
        }
    }

    private void loadPlayers() {
        // Loads from index 0 upward and returns at the first slot that is already filled.
        for (int i = 0; i < players.length; i++) {
            if (players[i] == null) {
                try {
                    InputStream stream = "a".getClass().getResourceAsStream("/" + i + ".dot");
                    players[i] = Manager.createPlayer(stream, "audio/midi");
                    // Realizing and prefetching up front lets start() begin playback with less
                    // delay.
                    players[i].realize();
                    players[i].prefetch();
                    stream = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // On failure the index is printed and the slot stays null.
                    System.out.println(i);
                }
            } else {
                return;
            }
        }
    }

    private void playTrack(int index) {
        if (!soundEnabled) return;
        // 400 is the MMAPI value of Player.STARTED, so asking again for the track that is already
        // playing does nothing.
        if (currentTrack == index && players[currentTrack].getState() == 400) return;
        try {
            // The previous track is stopped before a new one starts, so at most one track plays at
            // a time.
            stopAudio(false);
            // Lazily created players are realized here, because setMediaTime below needs a
            // realized player; MMAPI start() prefetches them itself.
            if (players[index] == null) {
                try {
                    InputStream stream = getClass().getResourceAsStream("/" + index + ".dot");
                    players[index] = Manager.createPlayer(stream, "audio/midi");
                    players[index].realize();
                    stream = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    System.out.println("34");
                }
            }
            // While the canvas is hidden (50), the player is not started, but its volume is still
            // set.
            if (fontHeight2 != 50 && soundEnabled) {
                // Rewinds to one microsecond, so each track restarts from near its beginning.
                players[index].setMediaTime(1L);
                players[index].start();
            }
            try {
                volumeControl = (VolumeControl) ((Controllable) players[index]).getControl("VolumeControl");
            } catch (Exception ex) {
                ex.printStackTrace();
                System.out.println("36");
            }
            // The level is volumeLevel times frameLimit, except that a product of 10 becomes 15;
            // for example 3 times 4 gives 12.
            if (volumeLevel * frameLimit == 10) {
                volumeControl.setLevel(15);
            } else {
                volumeControl.setLevel(volumeLevel * frameLimit);
            }
            // The index is recorded only while visible; otherwise stopAudio has already left it at
            // -1.
            if (fontHeight2 != 50) currentTrack = (byte) index;
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("37");
        }
    }

    private void stopAudio(boolean closePlayers) {
        try {
            // -1 means nothing to stop. closePlayers is true only from the shutdown at the end of
            // run.
            if (currentTrack >= 0) {
                if (players[currentTrack].getState() == 400) players[currentTrack].stop();
                if (closePlayers) players[currentTrack].close();
            }
            currentTrack = -1;
        } catch (MediaException ex) {
            ex.printStackTrace();
            System.out.println("40");
        }
    }

    public void run() {
        try {
            try {
                // One iteration is one frame: sprites, paint, music, then sleep.
                while (!quitRequested) {
                    updateSprites();
                    repaintNow();
                    // Music is stopped on every frame while a wipe is running.
                    if (RenderUtil.wipeActive) stopAudio(false);

                    // Background track for the current screen
                    if (fontHeight2 != 6 && !RenderUtil.wipeActive && fontHeight2 != 50) {
                        // On screen 13, moveLocked takes priority, then game over, then
                        // areaIndex: for example areaIndex 7 plays track 0 and areaIndex 3
                        // plays track 2.
                        if (fontHeight2 == 13) {

                            if (isInShop) {
                                playTrack(3);  
                            } else if (gameOver && currentScene == 0) {
                                playTrack(0);  
                            } else if (areaIndex == 0 || areaIndex == 2 || areaIndex == 4) {
                                playTrack(1);  
                            } else if (areaIndex == 8 || areaIndex == 7) {
                                playTrack(0); 
                            } else {
                                playTrack(2);  
                            }

                        } else if (fontHeight2 == 1) {

                            // Tracks 4 and 5 start once while idle, because isAudioMuted is
                            // cleared right after; when not idle, track 3 is requested every
                            // frame.
                            if (idle && isAudioMuted) {
                                if (bossDefeated2) {
                                    playTrack(5);  
                                } else {
                                    playTrack(4);  
                                }
                                isAudioMuted = false;
                            } else if (!idle) {
                                playTrack(3);  
                            }

                        } else {
                            playTrack(0);  
                        }
                    }

                    // Frame delay for the current screen
                    int i = 0;    
                    // bossMode uses a fixed 50 ms sleep and ignores frameSleepMs and dropChance.
                    if (bossMode) {
                        i = 50;
                    }

                    if (fontHeight2 == 1) {

                        if (idle) {
                            frameSleepMs = 100;
                        } else {
                            frameSleepMs = 50;
                        }

                    } else if (fontHeight2 == 5 || fontHeight2 == 20) {

                        frameSleepMs = 100;

                    } else if (gameOver && currentScene == 0) {

                        frameSleepMs = 100;

                    } else {

                        frameSleepMs = 50;
                    }

                    // Extra delay on some screens
                    if (fontHeight2 == 17) {
                        dropChance = 80;
                    }
                    if (fontHeight2 == 8) {
                        dropChance = 100;  
                    }

                    if (bossMode) {
                        Thread.sleep(i);  
                    } else {
                        // For example, screen 17 falls to the final branch above and sleeps 50 +
                        // 80 = 130 ms.
                        Thread.sleep(frameSleepMs + dropChance);  
                    }

                    // Cleared each frame, so the extra delay applies only while the screen value
                    // is 17 or 8.
                    dropChance = 0;  
                    frameTick++;
                }
            } catch (Exception e) {
            }

            // Runs after the loop ends or throws, including on interruption during sleep, stopping
            // and closing the current player before quitting.
            stopAudio(true);
            GMIDlet.quit();

        } catch (Exception e) {
        }
    }
}
