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
package unnamed;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * A full-screen canvas that is also Runnable. Only the per-frame input step is here; the fields
 * hold menu cursors, shop and reward counters, and the flags that updateState shares with the
 * scene classes.
 */
public class GameCanvas extends FullCanvas implements Runnable {
	/**
	 * Set to battleTurn + 1 just before the screen 86 dialog opens, so the first row gives 1 and
	 * the fifth gives 5.
	 */
	public static byte chargeItem = 4;
	/**
	 * Set to 20 when the main menu enters screen 86; nothing else in updateState reads it.
	 */
	private byte frameDelay;
	/**
	 * While true, isStateF() makes a platform request and isStateG() clears the flag; both clear
	 * frameKey.
	 */
	public static boolean downloadPrompt = false;
	/**
	 * While true, isStateF() makes a platform request and then quits the MIDlet, and isStateG()
	 * only sets quitRequested.
	 */
	public static boolean isPaused = false;
	/**
	 * Stage of the dialog open under screen 108: 3 means waiting for Dialog, 1 means its result
	 * was 1, 2 means any other result.
	 */
	public int frameCounter;
	/**
	 * Emptied at the moment a dialog result is read in stage 3.
	 */
	public StringBuffer messageBuffer;
	/**
	 * Set after a successful betFlagThree prompt; screen 1 then ends the game with code 2 instead
	 * of 1 or 0.
	 */
	public static boolean isLoading = false;
	/**
	 * Screen number saved before switching to 108 and restored by key -6; stored as a byte.
	 */
	public static byte prevState = 0;
	/**
	 * Created, prepared and opened for each prompt, then closed and set to null once its result is
	 * read, so every prompt uses a new Dialog.
	 */
	public Dialog activeMenu;
	/**
	 * True while a prompt is armed but its dialog has not been opened; cleared on open and set
	 * again if the dialog fails, so the prompt can be offered again.
	 */
	public static boolean awaitingResult = false;
	/**
	 * Prompt flag checked before betFlagTwo, betFlagThree, activatePrompt2 and betFlagFive; only
	 * the first flag set in that order is handled in a frame.
	 */
	public boolean activatePrompt;
	/**
	 * Armed by the shops on screen 12 when kingdomScores[0] is below the cost; success adds 2000
	 * or 4000 to kingdomScores[0].
	 */
	public boolean betFlagTwo;
	/**
	 * Prompt whose success sets isLoading and does not call saveRecord.
	 */
	public boolean betFlagThree;
	public static boolean activatePrompt2 = false;
	public static boolean betFlagFive = false;
	/**
	 * 0 lets the betFlagFive dialog open; success sets it to 1, after which isStateF() no longer
	 * opens it.
	 */
	public static byte featureUnlocked = 0;
	/**
	 * Passed to saveRecord after every successful prompt, so each reward is saved at once.
	 */
	public static byte actionDelay = 3;
	/**
	 * The heroHp screen opens its dialog only while this is below 3; each success adds one, and
	 * the third expBonusTier raises it from 0 to 1.
	 */
	public static byte attackBoost = 0;
	/**
	 * Its parity chooses the grant: even adds 2000 to kingdomScores[0], odd adds 4000, then it is
	 * incremented, so grants alternate 2000, 4000, 2000.
	 */
	public static byte armorId = 0;
	/**
	 * Counts successful activation prompts; once it reaches 2, cursorCol2 goes up by one and those
	 * dialogs stop opening.
	 */
	public static byte activateCount = 0;
	/**
	 * Becomes 1 after the heroAttack dialog succeeds or the third expBonusTier; while it is 1 that
	 * dialog is not offered.
	 */
	public static byte bonusUnlocked = 0;
	public static byte cursorCol2 = 0;
	/**
	 * Counts helpScreen successes; the dialog opens only below 3, and reaching 3 grants extra
	 * rewards.
	 */
	public static byte expBonusTier = 0;
	/**
	 * Set true by key -6 after a successful dialog; the next isStateG() on the original screen
	 * uses it to grant the reward and then clears it.
	 */
	public static boolean hasSavedGame = false;
	/**
	 * mode and the byte fields after it are screen numbers compared against fontHeight2. They are
	 * tested after all the literal screens, so a value equal to an earlier literal such as 5 would
	 * never reach its own branch.
	 */
	public byte mode;
	public byte heroLevel;
	public byte heroHp;
	public byte heroMp;
	public byte heroAttack;
	public byte heroSkill;
	public byte helpScreen;
	/**
	 * Cleared when a dialog opens; screen 108 waits for it to turn true again before reading
	 * Dialog.result, and screen 97 ignores keys while it is false.
	 */
	public static boolean canUpdate = true;
	/**
	 * Selects which prompt the Dialog shows; this method uses values 0 to 6.
	 */
	public static byte dialogKind = 0;
	/**
	 * Number of main-menu entries on screen 5; five rows are visible, so the scroll offset runs
	 * from 0 to enemyCount - 5.
	 */
	public byte enemyCount;
	private static final byte keyCodeA = 97;
	/**
	 * Step of the code-entry screen 97: 0 before entry, 1 while digits are typed, 2 after
	 * submission.
	 */
	private static byte lastKeyPressed = 0;
	/**
	 * One slot per entered digit, with -1 marking an empty slot; filled from the front and cleared
	 * from the back.
	 */
	byte[] slotFlags;
	/**
	 * Reset to 0 when the entered code is submitted.
	 */
	byte saveSlot;
	/**
	 * The four hint fields are 1 while a hint is shown on screen 1; isStateE() sets them to 2, and
	 * every key is dropped while any of them is 1.
	 */
	public static int firstHint = 0;
	public static int secondHint = 0;
	public static int thirdHint = 0;
	public static int fourthHint = 0;
	/**
	 * Chosen on screen 16: false makes screen 19 load an existing record, true makes it start a
	 * new setup after a confirm step.
	 */
	public boolean inBattle;
	/**
	 * Confirm step on screen 19 before an existing record is replaced; while it is open, left and
	 * right keys do not move the slot.
	 */
	public boolean confirmOpen;
	/**
	 * Slot chosen on screen 19, kept so battleTurn can be restored after reset().
	 */
	public static int pendingSave = -1;
	/**
	 * Cast result of loadRecord for the highlighted slot; 1 takes the load path, any other value
	 * starts new-game setup.
	 */
	public static int listMode = 0;
	/**
	 * Scroll offset for list screens whose visible rows are counted by battleTurn; the chosen
	 * entry is battleTurn + attackPower.
	 */
	public int attackPower;
	public boolean arrowActive;
	public int battleTurn;
	/**
	 * Row on setup screen 17, limited to 0 to 2.
	 */
	public int attackRange;
	/**
	 * Column into blockCounts on screen 17, limited to 0 to 5.
	 */
	public int subCursorCol;
	/**
	 * Top-level cursor row on screens 15 and 18; spellCount is the matching scroll offset.
	 */
	public static short keyRepeat = 0;
	/**
	 * -1 while the top-level list of screen 15 or 18 is shown; otherwise the index of the opened
	 * sub-list.
	 */
	public static short lastItemId = -1;
	/**
	 * Cursor row inside a sub-list; hitState is its scroll offset, and the entry is attackState +
	 * hitState.
	 */
	public static short attackState = 0;
	/**
	 * In the stat shop, true makes isStateE() sell a point back and false makes it buy one; C and
	 * D switch it.
	 */
	public static boolean enabled = true;
	/**
	 * Visible rows of the six-entry sub-lists; with 4, hitState stops at 6 - 4 = 2.
	 */
	public static short battleSpeed = 4;
	public static short hitState = 0;
	public static short spellCount = 0;
	/**
	 * Visible top-level rows on screen 15 when inSelection is true; with 4, spellCount stops at 2.
	 */
	public static short animationSpeed = 4;
	/**
	 * First entry marked for a swap or a move, or -1 if none; isStateG() clears a mark before
	 * leaving the sub-list.
	 */
	public static short lastItem = -1;
	/**
	 * isFighting and cardChosen make a two-step confirm on the action list: the first E sets
	 * isFighting, the next E picks the action, and the E after that runs it.
	 */
	public static boolean isFighting = false;
	public static boolean cardChosen = false;
	/**
	 * Action id read from activeActions; 45 is blocked under some conditions and calls reserveSlot
	 * after it runs.
	 */
	public static int currentAction = 0;
	static boolean bossDefeated2 = false;
	static boolean gameOver = false;
	static int currentScreen = 0;
	static int exitCode = -1;
	static boolean chargeFlag = false;
	static boolean askRevive = false;
	/**
	 * Choice on screen 14, wrapping from 0 to MapScene selection + 1; it indexes an eight-entry
	 * table, so it has to stay below 8.
	 */
	static short combo = 0;
	/**
	 * While true, screen 13 shows a yes/no choice driven by confirmYes and choiceIndex, and every
	 * key is dropped after it is handled.
	 */
	static boolean firstRun = false;
	/**
	 * The firstRun choice accepts keys only once this reaches 20.
	 */
	static int counterA = 0;
	static boolean confirmYes = true;
	/**
	 * -1 before the choice; then 0 for yes, 1 for a paid no, 2 when there is too little
	 * kingdomScores[0] for a no.
	 */
	static int choiceIndex = -1;
	static boolean isBoss = false;
	static boolean guardFlag = false;
	/**
	 * Switches screens 15 and 20 between two sets of lists and limits; several edits are allowed
	 * only while it is true.
	 */
	static boolean inSelection = true;
	static boolean dataFlag = false;
	static int markedIndex = -1;
	/**
	 * Index into sprites of the actor that is turned when a move key is pressed on screen 13.
	 */
	static int activeActor = 0;
	static int boardOffset = 0;
	static int speedLevel = 2;
	/**
	 * One count per column of setup screen 17, each cycled from 0 to 26 and then back to 0.
	 */
	public static int[] blockCounts = {19, 8, 5, 14, 6, 1};
	public static int charClass2 = 0;
	public static boolean genderFlag = false;
	public static int difficulty2 = 1;
	/**
	 * Spent and refunded by the stat shop using Config.prices for the current difficulty2.
	 */
	public static int gold = 999;
	/**
	 * Entry 0 is spent in the shops and increased by prompt rewards; entry 1 is compared with
	 * SceneController.levelTable to pick aiCount after loading.
	 */
	public static int[] kingdomScores = {0, 0, 0};
	/**
	 * altBaseStats is edited in the stat shop and cannot be sold below baseStats; leaving screen
	 * 15 copies altBaseStats into baseStats.
	 */
	public static int[] baseStats = new int[6];
	public static int[] altBaseStats = new int[6];
	/**
	 * Count owned for each unit id; buying adds one and selling removes one.
	 */
	public static short[] actionCounts = new short[100];
	public static short deckSize = 0;
	public static short[] flagIndices;
	/**
	 * Four slots holding unit ids or -1. An id in a slot cannot be marked on screen 15, and a slot
	 * is cleared when the count of that id falls to zero.
	 */
	public static short[] effects = new short[4];
	public static short deckLimit = 0;
	public static short activeCount = 0;
	public static short[][] activeActions;
	/**
	 * Ids offered by shop 3, indexed by armorValue; an entry becomes -1 once bought.
	 */
	public static short[] keyMap = {-1, 0, -1, -1, -1, 16, -1, -1, -1, 25, -1, 31, 32, 33, 35, -1};
	/**
	 * Items that shop 4 moves into the first free deck slot, leaving -1 behind.
	 */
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
	/**
	 * cursorRow is the row inside a window of level2 rows and cursor is the first row of that
	 * window, so the entry is cursorRow + cursor.
	 */
	public int cursorRow;
	public int cursorCol;
	/**
	 * Category chosen on shop screen 12, wrapping from 0 to 3; battleRound becomes this value + 1.
	 */
	public static int currentSaveSlot = 0;
	public int level2;
	public int cursor;
	/**
	 * Per-column item rows; the length of a row limits the scrolling of shops 1 and 2.
	 */
	public int[][] battleGrid;
	/**
	 * 0 shows the category list on screen 12; 1 to 4 select a shop.
	 */
	public int battleRound;
	public static short turnCount = 0;
	static Actor[] sprites = new Actor[100];
	boolean canMove;
	static short bossStage = 0;
	int moveTimer;
	int effectTimer;
	int caseIndex;
	int cursorRow2;
	public int moveCount;
	public boolean dirty3;
	public int selectedIndex;
	public static short[] deck = new short[50];
	public static short[] bossFlags = new short[6];
	public static boolean dirty = false;
	public static boolean idle = true;
	public long fpsCounter2;
	public static short comboCount2 = 1;
	public static short aiCount = 1;
	public static int promptTimer = 0;
	public int buildMode;
	public int level;
	public boolean readyForInput;
	public int bonusActive;
	public int defenseActive;
	/**
	 * Column 0 of the first four rows is lowered by terrainCostTable when a placement succeeds on
	 * screen 1.
	 */
	public static short[][] baseCosts = {{0, 99, 99}, {0, 99, 99}, {0, 99, 99}, {0, 99, 99}, {99, 7, 100}};
	public int charIndex;
	public int charWidth;
	public boolean blink;
	public int charIndex2;
	public int frameIndex2;
	public int alarmMode;
	public boolean didPressFire;
	public boolean blocksFalling;
	public int fallOffset;
	public boolean cellsFalling;
	public boolean busy;
	public int cellHeight;
	/**
	 * Key code for the current frame, with 0 meaning no key; handlers zero it once a key is used.
	 */
	static int frameKey = 0;
	private final byte canvasType;
	static int fontHeight2 = 6;
	static int fontOffset = 0;
	/**
	 * On pause, pausedState keeps the screen and savedClock keeps lastTick; leaving screen 50
	 * restores both.
	 */
	int pausedState;
	boolean quitRequested;
	int delayTicks;
	static long lastTick;
	long savedClock;
	StringBuffer hintText;
	static int comboCount = 0;
	static int textOffset = 0;
	/**
	 * Step for cellHeight and text scrolling; cellHeight runs from 0 to -(lineCount - 1) * 23, so
	 * with 4 lines it runs from 0 to -69 and then wraps.
	 */
	static byte lineHeight = 23;
	static boolean bossMode = false;
	static int frameTick = 0;
	/**
	 * Top line on screens 8 and 9; it stops at length - 7, so 10 lines scroll to 3.
	 */
	static byte scrollLine = 0;
	String[] creditLines;
	String[] controlHints;
	/**
	 * While true, screen 10 waits for -6 to turn sound on or -7 to turn it off.
	 */
	boolean running;
	/**
	 * Volume is set to volumeLevel * frameLimit, with volumeLevel from 0 to 5; for example, level
	 * 3 and frameLimit 20 give 60.
	 */
	int frameLimit;
	byte volumeLevel;
	boolean isAudioReady;
	VolumeControl volumeControl;
	public int soundIndex;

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
					// The quit calls sit in try, catch and finally, so the MIDlet quits whether or
					// not the request throws.
					try {
						((MIDlet) GMIDlet.instance)
								.platformRequest("http://store.example/g/s?aid=download&resId=APP0002&brand=Nokia&series=N73");
						setFlagActive(true);
						GMIDlet.quit();
					} catch (Exception ignored) {
						setFlagActive(true);
						GMIDlet.quit();
					} finally {
						setFlagActive(true);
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
							prevState = (byte) fontHeight2;
							fontHeight2 = 108;
							dialogKind = 2;
							this.activeMenu.prepare();
							this.activeMenu.open();
							awaitingResult = false;
						}
					} else if (isStateG()) {
						this.activatePrompt = false;
						promptTimer = 0;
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
						prevState = (byte) fontHeight2;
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
					if (armorId % 2 == 0) {
						kingdomScores[0] += 2000;
					} else {
						kingdomScores[0] += 4000;
					}
					armorId++;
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
						prevState = (byte) fontHeight2;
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
							prevState = (byte) fontHeight2;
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
						if (featureUnlocked == 0) {
							this.activeMenu = new Dialog();
							this.frameCounter = 3;
							canUpdate = false;
							prevState = (byte) fontHeight2;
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
					featureUnlocked = 1;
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
						fontHeight2 = prevState;
						// Success is reported through hasSavedGame, and the returned screen grants
						// the reward on its next isStateG().
						hasSavedGame = true;
					}
					break;
				case 2:
					if (frameKey == -6) {
						fontHeight2 = prevState;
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
		if (RenderUtil.fading && fontHeight2 != 50) {
			frameKey = 0;
		}
		if (fontHeight2 == 10) {
			if (this.running) {
				// Either soft key leaves this screen and sets dataFlag and a wipe; -6 turns sound
				// on and -7 turns it off, and both set the volume.
				if (frameKey == -6) {
					this.running = false;
					this.isAudioReady = true;
					if (this.volumeControl != null) {
						this.volumeControl.setLevel(this.volumeLevel * this.frameLimit);
					}
					this.delayTicks = 0;
					dataFlag = true;
					RenderUtil.startWipe(RenderUtil.defaultWipe);
				} else if (frameKey == -7) {
					this.running = false;
					this.isAudioReady = false;
					if (this.volumeControl != null) {
						this.volumeControl.setLevel(this.volumeLevel * this.frameLimit);
					}
					this.delayTicks = 0;
					dataFlag = true;
					RenderUtil.startWipe(RenderUtil.defaultWipe);
				}
			}
		} else if (fontHeight2 == 8) {
			// Screen 8 scrolls the control hints; E or G goes back to pause menu 20 if arrowActive
			// is set, otherwise to main menu 5.
			if (isWaitingState()) {
				if (scrollLine != 0) {
					scrollLine--;
				}
			} else if (isStateB()) {
				// Scrolling stops at controlHints.length - 7; a list of 7 or fewer lines would
				// never match this stop.
				if (scrollLine != this.controlHints.length - 7) {
					scrollLine++;
				}
			} else if (isStateE() || isStateG()) {
				if (this.arrowActive) {
					fontHeight2 = 20;
				} else {
					fontHeight2 = 5;
				}
				scrollLine = 0;
			}
		} else if (fontHeight2 == 9) {
			if (isWaitingState()) {
				if (scrollLine != 0) {
					scrollLine--;
				}
			} else if (isStateB() && scrollLine != this.creditLines.length - 7) {
				scrollLine++;
			}
			// This is a separate if rather than an else, so E or G leaves the credits screen in
			// the same frame as any scroll.
			if (isStateE() || isStateG()) {
				if (this.arrowActive) {
					fontHeight2 = 20;
				} else {
					fontHeight2 = 5;
				}
				scrollLine = 0;
			}
		} else if (fontHeight2 == 7) {
			// Sound settings: the first two cases switch sound on or off, and C and D step
			// volumeLevel within 0 to 5 and apply it straight away.
			if (isWaitingState()) {
				this.isAudioReady = true;
			} else if (isStateB()) {
				this.isAudioReady = false;
				// Turning sound off also calls setFlagActive(false).
				setFlagActive(false);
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
				// in fontOffset.
				if (this.battleTurn + this.attackPower == 0) {
					fontHeight2 = fontOffset;
				} else if (this.battleTurn + this.attackPower == 1) {
					fontHeight2 = 15;
					prepareInventory();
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
				fontHeight2 = fontOffset;
			}
		} else if (fontHeight2 == 17) {
			// New-game setup on screen 17: three rows, where row 0 flips genderFlag, row 1 cycles
			// charClass2 from 0 to 2, and row 2 picks a blockCounts column.
			if (isWaitingState()) {
				this.attackRange = (this.attackRange == 0 ? 0 : this.attackRange - 1);
			} else if (isStateB()) {
				if (this.attackRange != 2) {
					this.attackRange++;
				} else {
					// On the last row, B no longer moves down but raises the selected block count,
					// wrapping 26 to 0.
					blockCounts[this.subCursorCol] = (
						blockCounts[this.subCursorCol] == 26 ? 0 :
						blockCounts[this.subCursorCol] + 1);
				}
			} else if (isStateC()) {
				switch (this.attackRange) {
					case 0:
						genderFlag = !genderFlag;
						break;
					case 1:
						charClass2 = (charClass2 == 0 ? 2 : charClass2 - 1);
						break;
					case 2:
						this.subCursorCol = (this.subCursorCol == 0 ? 0 : this.subCursorCol - 1);
						break;
					default:
						break;
				}
			} else if (isStateD()) {
				switch (this.attackRange) {
					case 0:
						genderFlag = !genderFlag;
						break;
					case 1:
						charClass2 = (charClass2 == 2 ? 0 : charClass2 + 1);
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
				startNewGame();
				RenderUtil.startWipe(RenderUtil.defaultWipe);
				reset();
				gameOver = true;
				currentScreen = -1;
				exitCode = 1;
			}
		} else if (fontHeight2 == 19) {
			// Slot screen 19 with three slots wrapping from 0 to 2; each move reloads listMode for
			// the highlighted slot.
			if (isStateC() && !this.confirmOpen) {
				this.battleTurn = (this.battleTurn == 0 ? 2 : this.battleTurn - 1);
				listMode = (byte) loadRecord(this.battleTurn);
			} else if (isStateD() && !this.confirmOpen) {
				this.battleTurn = (this.battleTurn == 2 ? 0 : this.battleTurn + 1);
				listMode = (byte) loadRecord(this.battleTurn);
			} else if (isStateE()) {
				if (!this.inBattle) {
					// In load mode an existing record is loaded; otherwise the flow falls through
					// to new-game setup on screen 17.
					pendingSave = this.battleTurn;
					if (listMode == 1) {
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
						RenderUtil.startWipe(RenderUtil.defaultWipe);
					} else {
						this.battleTurn = 0;
						fontHeight2 = 17;
						resetLevel();
					}
				} else {
					pendingSave = this.battleTurn;
					// In new-game mode an existing record needs a second E before setup starts;
					// the first E only opens the confirm.
					if (listMode == 1) {
						if (!this.confirmOpen) {
							this.confirmOpen = true;
						} else {
							this.battleTurn = 0;
							fontHeight2 = 17;
							resetLevel();
							this.confirmOpen = false;
						}
					} else {
						this.battleTurn = 0;
						fontHeight2 = 17;
						resetLevel();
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
						this.inBattle = true;
						fontHeight2 = 19;
						listMode = (byte) loadRecord(0);
						this.battleTurn = 0;
						break;
					case 1:
						fontHeight2 = 19;
						this.inBattle = false;
						listMode = (byte) loadRecord(0);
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
			if (lastKeyPressed == 1 && canUpdate) {
				if (frameKey == 42) {
					// The '*' key (code 42) empties the last filled slot, working from the back of
					// slotFlags.
					for (int index = this.slotFlags.length - 1; index >= 0; index--) {
						if (this.slotFlags[index] != -1) {
							this.slotFlags[index] = -1;
							break;
						}
					}
				} else if (frameKey == 49) {
					// Digit keys '1' to '9' (codes 49 to 57) and '0' (code 48) store their digit
					// in the first empty slot; when slotFlags is full the press is ignored.
					for (int index = 0; index < this.slotFlags.length; index++) {
						if (this.slotFlags[index] == -1) {
							this.slotFlags[index] = 1;
							break;
						}
					}
				} else if (frameKey == 50) {
					for (int index = 0; index < this.slotFlags.length; index++) {
						if (this.slotFlags[index] == -1) {
							this.slotFlags[index] = 2;
							break;
						}
					}
				} else if (frameKey == 51) {
					for (int index = 0; index < this.slotFlags.length; index++) {
						if (this.slotFlags[index] == -1) {
							this.slotFlags[index] = 3;
							break;
						}
					}
				} else if (frameKey == 52) {
					for (int index = 0; index < this.slotFlags.length; index++) {
						if (this.slotFlags[index] == -1) {
							this.slotFlags[index] = 4;
							break;
						}
					}
				} else if (frameKey == 53) {
					for (int index = 0; index < this.slotFlags.length; index++) {
						if (this.slotFlags[index] == -1) {
							this.slotFlags[index] = 5;
							break;
						}
					}
				} else if (frameKey == 54) {
					for (int index = 0; index < this.slotFlags.length; index++) {
						if (this.slotFlags[index] == -1) {
							this.slotFlags[index] = 6;
							break;
						}
					}
				} else if (frameKey == 55) {
					for (int index = 0; index < this.slotFlags.length; index++) {
						if (this.slotFlags[index] == -1) {
							this.slotFlags[index] = 7;
							break;
						}
					}
				} else if (frameKey == 56) {
					for (int index = 0; index < this.slotFlags.length; index++) {
						if (this.slotFlags[index] == -1) {
							this.slotFlags[index] = 8;
							break;
						}
					}
				} else if (frameKey == 57) {
					for (int index = 0; index < this.slotFlags.length; index++) {
						if (this.slotFlags[index] == -1) {
							this.slotFlags[index] = 9;
							break;
						}
					}
				} else if (frameKey == 48) {
					for (int index = 0; index < this.slotFlags.length; index++) {
						if (this.slotFlags[index] == -1) {
							this.slotFlags[index] = 0;
							break;
						}
					}
				}
			}
			if (-6 == frameKey && canUpdate) {
				// The first -6 clears every slot and starts typing; the second submits and clears
				// canUpdate so that further keys wait.
				if (lastKeyPressed == 0) {
					lastKeyPressed++;
					for (int index = 0; index < this.slotFlags.length; index++) {
						this.slotFlags[index] = -1;
					}
				} else if (lastKeyPressed == 1) {
					this.saveSlot = 0;
					lastKeyPressed++;
					canUpdate = false;
				}
			} else if (isStateG() && canUpdate) {
				// G steps back: before typing it leaves to screen 99, while typing it returns to
				// the intro, and after submission it resets to step 0.
				if (lastKeyPressed == 0) {
					fontHeight2 = 99;
				} else if (lastKeyPressed == 1) {
					lastKeyPressed--;
				} else {
					lastKeyPressed = 0;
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
						fontHeight2 = this.helpScreen;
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
					prevState = (byte) fontHeight2;
					fontHeight2 = 108;
					dialogKind = 0;
					this.activeMenu.prepare();
					this.activeMenu.open();
					awaitingResult = false;
				} else if (isStateG()) {
					fontHeight2 = this.mode;
				}
			} else if (isStateG() && hasSavedGame) {
				if (armorId % 2 == 0) {
					kingdomScores[0] += 2000;
				} else {
					kingdomScores[0] += 4000;
				}
				armorId++;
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
						prevState = (byte) fontHeight2;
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
						prevState = (byte) fontHeight2;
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
					if (bonusUnlocked == 0) {
						this.activeMenu = new Dialog();
						this.frameCounter = 3;
						canUpdate = false;
						prevState = (byte) fontHeight2;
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
				bonusUnlocked = 1;
				hasSavedGame = false;
				awaitingResult = true;
				saveRecord(actionDelay);
			}
		} else if (fontHeight2 == this.heroSkill) {
			if (awaitingResult) {
				if (isStateF()) {
					if (activateCount != 2) {
						this.activeMenu = new Dialog();
						this.frameCounter = 3;
						canUpdate = false;
						prevState = (byte) fontHeight2;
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
		} else if (fontHeight2 == this.helpScreen) {
			if (awaitingResult) {
				if (isStateF()) {
					// Offered while expBonusTier is below 3; textOffset is reset with or without
					// the dialog.
					if (expBonusTier < 3) {
						this.activeMenu = new Dialog();
						this.frameCounter = 3;
						canUpdate = false;
						prevState = (byte) fontHeight2;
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
					bonusUnlocked = 1;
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
				prevState = (byte) fontHeight2;
				fontHeight2 = 108;
				chargeItem = (byte) (this.battleTurn + 1);
				this.activeMenu.prepare();
				this.activeMenu.open();
			} else if (-7 == frameKey) {
				fontHeight2 = 5;
			}
		} else if (fontHeight2 == 5) {
			// Main menu: five visible rows with a scroll from 0 to enemyCount - 5; for example,
			// with 8 entries the scroll runs from 0 to 3 and the last entry is 4 + 3 = 7.
			if (isWaitingState()) {
				if (this.battleTurn == 0) {
					if (this.attackPower != 0) {
						this.attackPower--;
					} else {
						this.attackPower = (byte) (this.enemyCount - 5);
						this.battleTurn = 4;
					}
				} else {
					this.battleTurn--;
				}
			} else if (isStateB()) {
				if (this.battleTurn == 4) {
					if (this.attackPower != this.enemyCount - 5) {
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
				fontHeight2 = this.pausedState;
				lastTick = this.savedClock;
			}
			frameKey = 0;
		} else if (fontHeight2 == 18) {
			// Screen 18 has a two-row top level chosen with keyRepeat and spellCount; lastItemId
			// then selects the open sub-list.
			switch (lastItemId) {
				case -1:
					if (isStateC()) {
						if (keyRepeat == 0) {
							if (spellCount != 0) {
								spellCount--;
							} else {
								keyRepeat = 1;
							}
						} else {
							keyRepeat--;
						}
					} else if (isStateD()) {
						if (keyRepeat != 1) {
							keyRepeat++;
						} else {
							keyRepeat = 0;
						}
					} else if (isStateE()) {
						// Row 2 never opens, and row 0 is blocked while bossStage is 16.
						if (keyRepeat + spellCount != 2 && (bossStage != 16 || keyRepeat + spellCount != 0)) {
							lastItemId = (short) (byte) (keyRepeat + spellCount);
						}
						textOffset = 0;
						comboCount = 0;
					} else if (isStateG()) {
						fontHeight2 = 20;
						lastItem = -1;
						lastItemId = -1;
						keyRepeat = 0;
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
						lastItem = -1;
						attackState = 0;
						lastItemId = -1;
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
						// A window of battleSpeed rows over six entries: the cursor moves to the
						// window bottom and then the scroll rises to 6 - battleSpeed.
						if (attackState == battleSpeed - 1) {
							if (hitState != 6 - battleSpeed) {
								hitState++;
							}
						} else if (attackState != 5) {
							attackState++;
						}
					} else if (isStateG()) {
						textOffset = 0;
						comboCount = 0;
						enabled = true;
						attackState = 0;
						lastItemId = -1;
						attackState = 0;
						hitState = 0;
					}
					break;
				default:
					break;
			}
		} else if (fontHeight2 == 15) {
			switch (lastItemId) {
				case -1:
					if (isStateC()) {
						if (keyRepeat == 0) {
							if (spellCount != 0) {
								spellCount--;
							} else if (!inSelection) {
								keyRepeat = 2;
							}
						} else {
							keyRepeat--;
						}
					} else if (isStateD()) {
						// With inSelection true, the last visible row scrolls the list, so the
						// entries are keyRepeat + spellCount from 0 to 5.
						if (inSelection) {
							if (keyRepeat == animationSpeed - 1) {
								if (spellCount != 6 - animationSpeed) {
									spellCount++;
								}
							} else {
								keyRepeat++;
							}
						} else if (keyRepeat != 2) {
							keyRepeat++;
						} else {
							keyRepeat = 0;
						}
					} else if (isStateE()) {
						// Entry 3 never opens, entry 4 needs at least one active action, and entry
						// 5 needs Config.entryCount above 0.
						if (keyRepeat + spellCount != 3
								&& (activeActions.length != 0 || keyRepeat + spellCount != 4)
								&& (Config.entryCount != 0 || keyRepeat + spellCount != 5)) {
							lastItemId = (short) (byte) (keyRepeat + spellCount);
						}
						textOffset = 0;
						comboCount = 0;
					} else if (isStateG()) {
						fontHeight2 = 20;
						lastItem = -1;
						lastItemId = -1;
						keyRepeat = 0;
						attackState = 0;
						hitState = 0;
						spellCount = 0;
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
							list = deck;
						} else {
							list = bossFlags;
						}
						if (attackState == battleSpeed - 1) {
							// Scrolling stops at the first -1 entry, so the cursor never lands on
							// an empty slot of deck or bossFlags.
							if (hitState != list.length - battleSpeed && list[attackState + hitState + 1] != -1) {
								hitState++;
							}
						} else if (list[attackState + 1] != -1) {
							attackState++;
						}
					} else if (isStateE()) {
						// The first E marks a deck entry and the second swaps it with the entry
						// under the cursor, then copyDefaultSpeeds() runs to match the new order.
						if (inSelection) {
							if (lastItem == -1) {
								lastItem = (short) (attackState + hitState);
							} else {
								short swapped = deck[lastItem];
								deck[lastItem] = deck[attackState + hitState];
								deck[attackState + hitState] = swapped;
								lastItem = -1;
								copyDefaultSpeeds();
							}
						}
					} else if (isStateG()) {
						if (lastItem != -1) {
							lastItem = -1;
						} else {
							attackState = 0;
							lastItemId = -1;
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
					if (isWaitingState() && lastItem == -1) {
						textOffset = 0;
						comboCount = 0;
						if (attackState == 0) {
							if (hitState != 0) {
								hitState--;
							}
						} else {
							attackState--;
						}
					} else if (isStateB() && lastItem == -1) {
						textOffset = 0;
						comboCount = 0;
						short count;
						if (inSelection) {
							count = deckSize;
						} else {
							count = deckLimit;
						}
						// The list length is deckSize in selection mode and deckLimit otherwise.
						if (attackState == battleSpeed - 1) {
							if (hitState != count - battleSpeed) {
								hitState++;
							}
						} else if (attackState != count - 1) {
							attackState++;
						}
					} else if (isStateE()) {
						// Only entries that are not blocked and not held in any of the four
						// effects slots can be marked; the second E passes the id under the cursor
						// to Config.updateItem.
						if (inSelection && !isBlocked(flagIndices[attackState + hitState])
								&& flagIndices[attackState + hitState] != effects[0]
								&& flagIndices[attackState + hitState] != effects[1]
								&& flagIndices[attackState + hitState] != effects[2]
								&& flagIndices[attackState + hitState] != effects[3]) {
							if (lastItem == -1) {
								lastItem = (short) (attackState + hitState);
							} else {
								Config.updateItem(flagIndices[attackState + hitState], false);
								lastItem = -1;
							}
						}
					} else if (isStateG()) {
						if (lastItem != -1) {
							lastItem = -1;
						} else {
							attackState = 0;
							lastItemId = -1;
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
						if (attackState == battleSpeed - 1) {
							if (hitState != 6 - battleSpeed) {
								hitState++;
							}
						} else if (attackState != 5) {
							attackState++;
						}
					} else if (isStateC()) {
						enabled = true;
					} else if (isStateD()) {
						enabled = false;
					} else if (isStateE() && inSelection) {
						textOffset = 0;
						comboCount = 0;
						if (enabled) {
							// Selling refunds the price and lowers the value, but only while it is
							// above 0 and above its value in baseStats.
							if (altBaseStats[hitState + attackState] > 0 && altBaseStats[hitState + attackState] > baseStats[hitState + attackState]) {
								gold += Config.prices[difficulty2][hitState + attackState];
								altBaseStats[hitState + attackState]--;
							}
						} else if (gold >= Config.prices[difficulty2][hitState + attackState]) {
							gold -= Config.prices[difficulty2][hitState + attackState];
							altBaseStats[hitState + attackState]++;
						}
					} else if (isStateG()) {
						textOffset = 0;
						comboCount = 0;
						enabled = true;
						attackState = 0;
						lastItemId = -1;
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
						lastItemId = -1;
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
								reserveSlot(kingdomScores[1], true);
							}
						}
						if (activeCount == 0) {
							lastItemId = -1;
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
						if (lastItem != -1) {
							lastItem = -1;
						} else {
							attackState = 0;
							lastItemId = -1;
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
							if (hitState != Config.entryCount - 2) {
								hitState++;
							}
						} else if (attackState != Config.entryCount - 1) {
							attackState++;
						}
					} else if (isStateG()) {
						if (lastItem != -1) {
							lastItem = -1;
						} else {
							attackState = 0;
							lastItemId = -1;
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
						beginLevel();
						buildItemTable();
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
							if (this.cellHeight != -((RenderUtil.lineCount - 1) * lineHeight)) {
								this.cellHeight -= lineHeight;
							} else {
								this.cellHeight = 0;
							}
						} else if (isWaitingState()) {
							if (this.cellHeight != 0) {
								this.cellHeight += lineHeight;
							} else {
								this.cellHeight = -((RenderUtil.lineCount - 1) * lineHeight);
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
									Config.updateItem(this.activeUnit, true);
								} else {
									this.betFlagTwo = true;
									awaitingResult = true;
									hasSavedGame = false;
									textOffset = 0;
									comboCount = 0;
								}
								this.cellHeight = 0;
							} else {
								this.dragging = false;
								this.cellHeight = 0;
								this.bought = false;
								this.cancelled = false;
							}
						} else if (-7 == frameKey) {
							this.dragging = false;
							this.cellHeight = 0;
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
						this.cellHeight = 0;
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
							if (this.cellHeight != -((RenderUtil.lineCount - 1) * lineHeight)) {
								this.cellHeight -= lineHeight;
							} else {
								this.cellHeight = 0;
							}
						} else if (isWaitingState()) {
							if (this.cellHeight != 0) {
								this.cellHeight += lineHeight;
							} else {
								this.cellHeight = -((RenderUtil.lineCount - 1) * lineHeight);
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
								this.cellHeight = 0;
							} else {
								this.dragging = false;
								this.cellHeight = 0;
								this.fireDone = false;
								this.attacking = false;
							}
						} else if (-7 == frameKey) {
							this.dragging = false;
							this.cellHeight = 0;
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
						this.cellHeight = 0;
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
							if (this.cellHeight != -((RenderUtil.lineCount - 1) * lineHeight)) {
								this.cellHeight -= lineHeight;
							} else {
								this.cellHeight = 0;
							}
						} else if (isWaitingState()) {
							if (this.cellHeight != 0) {
								this.cellHeight += lineHeight;
							} else {
								this.cellHeight = -((RenderUtil.lineCount - 1) * lineHeight);
							}
						} else if (53 == frameKey || -6 == frameKey || -5 == frameKey) {
							// A successful buy hands the keyMap id to Config.updateItem and marks
							// that entry as -1 so it cannot be bought again.
							if (!this.isSelectedMenu && !this.cancelled) {
								if (kingdomScores[0] >= this.costUnit) {
									this.isSelectedMenu = true;
									Config.updateItem(keyMap[this.armorValue], true);
									keyMap[this.armorValue] = -1;
									kingdomScores[0] -= this.costUnit;
								} else {
									this.betFlagTwo = true;
									awaitingResult = true;
									hasSavedGame = false;
									textOffset = 0;
									comboCount = 0;
								}
								this.cellHeight = 0;
							} else {
								this.dragging = false;
								this.cellHeight = 0;
								this.fireDone = false;
								this.attacking = false;
								this.cancelled = false;
								// Closing after a purchase calls beginLevel() so the shop rebuilds
								// from the changed keyMap.
								beginLevel();
							}
						} else if (-7 == frameKey) {
							this.dragging = false;
							this.cellHeight = 0;
							this.fireDone = false;
							this.attacking = false;
							this.cancelled = false;
							if (this.isSelectedMenu) {
								beginLevel();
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
						this.cellHeight = 0;
						this.isSelectedMenu = false;
						this.cancelled = false;
						// isSelectedMenu is preset for blocked entries, so for them the next
						// confirm only closes the panel.
						if (!isBlocked(this.armorIds[this.cursorRow + this.cursor])) {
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
							if (this.cellHeight != -((RenderUtil.lineCount - 1) * lineHeight)) {
								this.cellHeight -= lineHeight;
							} else {
								this.cellHeight = 0;
							}
						} else if (isWaitingState()) {
							if (this.cellHeight != 0) {
								this.cellHeight += lineHeight;
							} else {
								this.cellHeight = -((RenderUtil.lineCount - 1) * lineHeight);
							}
						} else if (53 == frameKey || -6 == frameKey || -5 == frameKey) {
							if (!this.drawing && !this.cancelled) {
								if (kingdomScores[0] >= this.costUnit) {
									this.drawing = true;
									// The bag item goes to the first -1 slot in deck, then
									// copyDefaultSpeeds() runs and the price is taken.
									for (int index = 0; index < deck.length; index++) {
										if (deck[index] == -1) {
											deck[index] = bagArray[this.reserveIndex];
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
								this.cellHeight = 0;
							} else {
								this.dragging = false;
								this.cellHeight = 0;
								this.fireDone = false;
								this.attacking = false;
								this.cancelled = false;
								// The item table is rebuilt when the panel closes, so the bought
								// entry leaves the list.
								buildItemTable();
							}
						} else if (-7 == frameKey) {
							this.dragging = false;
							this.cellHeight = 0;
							this.fireDone = false;
							this.attacking = false;
							this.cancelled = false;
							if (this.drawing) {
								buildItemTable();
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
						this.cellHeight = 0;
						this.drawing = false;
						this.cancelled = false;
						// As in shop 3, a blocked item presets drawing so that confirming only
						// closes the panel.
						if (!isItemBlocked(this.itemIndices[this.cursorRow + this.cursor])) {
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
			if (RenderUtil.fading) {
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
					MapScene.instance.done = true;
					MapScene.instance.speed = directions[combo];
					RenderUtil.startWipe(RenderUtil.defaultWipe);
				}
			}
		} else if (fontHeight2 == 13) {
			// G pauses the map unless the game is ending, text is scrolling or the map is moving.
			if (isStateG() && !gameOver && !SceneController.scrollActive && !MapScene.moving) {
				this.pausedState = fontHeight2;
				fontHeight2 = 50;
				this.savedClock = lastTick;
				setFlagActive(false);
				frameKey = 0;
			}
			// Once the ending text has scrolled past -110, any key starts the exit wipe with
			// exitCode -10.
			if (gameOver && currentScreen == 0 && SceneController.scrollOffset < -110 && frameKey != 0) {
				RenderUtil.startWipe(RenderUtil.defaultWipe);
				gameOver = true;
				exitCode = -10;
			}
			// Keys are dropped while a wipe fades, text scrolls, the map moves or a scene fade
			// timer runs.
			if (!RenderUtil.fading && !SceneController.scrollActive) {
				if (MapScene.moving || SceneController.fadeTimer != -1) {
					frameKey = 0;
				}
			} else {
				frameKey = 0;
			}
			// While the intro is done, E jumps the scroll forward and clears introDone.
			if (SceneController.introDone && isStateE()) {
				SceneController.scrollOffset = -600;
				MapScene.frameCount = 590;
				SceneController.introDone = false;
				frameKey = 0;
			}
			if (firstRun) {
				// The first E fixes choiceIndex; a later E pays 20 and closes the prompt for
				// choice 1, or starts a wipe for choices 0 and 2.
				if (counterA >= 20) {
					if (isStateC() || isStateD()) {
						confirmYes = !confirmYes;
					} else if (isStateE()) {
						if (choiceIndex < 0) {
							if (confirmYes) {
								choiceIndex = 0;
							} else if (kingdomScores[0] < 20 && !bossMode) {
								isBoss = true;
								choiceIndex = 2;
							} else {
								choiceIndex = 1;
							}
						} else if (choiceIndex != 0 && choiceIndex != 2) {
							kingdomScores[0] -= 20;
							dirty = false;
							firstRun = false;
							guardFlag = false;
							choiceIndex = -1;
						} else {
							RenderUtil.startWipe(RenderUtil.defaultWipe);
						}
					}
				}
				frameKey = 0;
			}
			if (!gameOver && !SceneController.textScrolling) {
				if (SceneController.introDone) {
					frameKey = 0;
				}
				// F opens pause menu 20 and stores this screen in fontOffset so that its entry 0
				// returns here.
				if (isStateF() && !gameOver && !SceneController.scrollActive && !MapScene.moving) {
					fontOffset = fontHeight2;
					fontHeight2 = 20;
					this.battleTurn = 0;
					this.attackPower = 0;
					frameKey = 0;
				}
				// A new direction is taken only when no move is under way; each sets one select
				// flag and turns the actor with a sequence speed.
				if (!MapScene.instance.selectRight && !MapScene.instance.selectLeft && !MapScene.instance.selectUp && !MapScene.instance.selectDown) {
					if (frameKey == 56 || frameKey == -2) {
						MapScene.instance.selectLeft = true;
						sprites[activeActor].setSequenceSpeed(1, 0);
					} else if (frameKey == 50 || frameKey == -1) {
						MapScene.instance.selectRight = true;
						sprites[activeActor].setSequenceSpeed(7, 0);
					} else if (frameKey == 52 || frameKey == -3) {
						MapScene.instance.selectUp = true;
						sprites[activeActor].setSequenceSpeed(5, 0);
					} else if (frameKey == 54 || frameKey == -4) {
						MapScene.instance.selectDown = true;
						sprites[activeActor].setSequenceSpeed(3, 0);
					} else if (isStateE()) {
						// E acts only when a hit is found at the actor's position, passing the hit
						// index and side to SceneController.
						if (MapScene.instance.findHitIndex(0, 0, boardOffset, MapScene.stageTable) != -1) {
							SceneController.onMenuSelect(currentScreen, SceneController.eventId, MapScene.instance.hitIndex, MapScene.instance.hitSide, false);
						}
					}
				}
			} else if (SceneController.textScrolling) {
				if (isStateE() && SceneController.fadeTimer == -1) {
					// E scrolls text two lines at a time until the last lines are reached, then
					// runs the current event command.
					if (SceneController.scrollOffset > -1 * (RenderUtil.lineCount - 2) * lineHeight) {
						SceneController.scrollOffset -= 2 * lineHeight;
					} else {
						SceneController.dispatchCommand(SceneController.eventId);
					}
				}
			} else {
				switch (currentScreen) {
					case 0:
						if (!isStateE() && !isStateG()) {
							break;
						}
						// A script index below 77 skips ahead to 108 and restarts the scroll
						// instead of ending.
						if (SceneController.scriptIndex < 77) {
							SceneController.scriptIndex = 108;
							SceneController.scrollOffset = -100;
							MapScene.frameCount = 590;
							SceneController.introDone = false;
							frameKey = 0;
							break;
						}
						if (SceneController.scrollOffset < -110) {
							RenderUtil.startWipe(RenderUtil.defaultWipe);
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
				this.pausedState = fontHeight2;
				fontHeight2 = 50;
				setFlagActive(false);
				this.savedClock = lastTick;
				frameKey = 0;
			}
			// When idle, the game ends: -1 without bossDefeated2, otherwise 2 if isLoading, 1 if
			// chargeFlag, and 0 on G.
			if (idle) {
				if (!bossDefeated2 && isStateE()) {
					RenderUtil.startWipe(RenderUtil.defaultWipe);
					SceneController.endGame(-1);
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
							SceneController.endGame(2);
							RenderUtil.startWipe(RenderUtil.defaultWipe);
						}
					} else if (chargeFlag) {
						if (isStateE() || isStateG()) {
							SceneController.endGame(1);
							RenderUtil.startWipe(RenderUtil.defaultWipe);
						}
					} else if (!chargeFlag && isStateG()) {
						SceneController.endGame(0);
						RenderUtil.startWipe(RenderUtil.defaultWipe);
					}
				}
			}
			// Board input is accepted only when nothing is falling, animating or timed, the board
			// can move and no moves are queued.
			if (!this.blocksFalling && !this.cellsFalling && !this.busy && this.alarmMode == 0 && this.frameIndex2 == -1
					&& this.canMove && this.moveTimer == 0 && this.effectTimer == 0 && this.readyForInput && !idle && this.moveCount == 0) {
				if (isStateF() && !idle) {
					fontOffset = 1;
					fontHeight2 = 20;
					this.battleTurn = 0;
					this.attackPower = 0;
					frameKey = 0;
				}
				if (firstHint == 1) {
					if (isStateE()) {
						firstHint = 2;
					}
					frameKey = 0;
				}
				if (secondHint == 1) {
					if (isStateE()) {
						secondHint = 2;
					}
					frameKey = 0;
				}
				if (thirdHint == 1) {
					if (isStateE()) {
						thirdHint = 2;
					}
					frameKey = 0;
				}
				if (fourthHint == 1) {
					if (isStateE()) {
						fourthHint = 2;
					}
					frameKey = 0;
				}
				// In placement mode '#' (code 35) exits, C and D step through bossFlags up to its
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
						if (this.selectedIndex < bossFlags.length - 1 && bossFlags[this.selectedIndex + 1] != -1) {
							this.selectedIndex++;
							textOffset = 0;
							comboCount = 0;
						}
					} else if (isStateE() && tryPlace(true, bossFlags[this.selectedIndex])) {
						this.buildMode = 1;
						fontHeight2 = 1;
						baseCosts[0][0] -= terrainCostTable[bossFlags[this.selectedIndex]][1];
						baseCosts[1][0] -= terrainCostTable[bossFlags[this.selectedIndex]][4];
						baseCosts[2][0] -= terrainCostTable[bossFlags[this.selectedIndex]][3];
						baseCosts[3][0] -= terrainCostTable[bossFlags[this.selectedIndex]][2];
						this.level = (byte) bossFlags[this.selectedIndex];
						this.caseIndex = this.cursorRow2;
						this.dirty3 = false;
						textOffset = 0;
						comboCount = 0;
					}
				} else {
					if (frameKey != 0) {
						// Records when the last key was pressed.
						this.fpsCounter2 = System.currentTimeMillis();
					}
					if (-1 == frameKey || 50 == frameKey) {
						// The board cursor is limited to charWidth 0 to 8 and charIndex 0 to 5;
						// each move flips blink.
						if (this.charWidth > 0) {
							this.charWidth--;
							this.blink = !this.blink;
						}
					} else if (-2 == frameKey || 56 == frameKey) {
						if (this.charWidth < 8) {
							this.charWidth++;
							this.blink = !this.blink;
						}
					} else if (-3 == frameKey || 52 == frameKey) {
						if (this.charIndex > 0) {
							this.charIndex--;
							this.blink = !this.blink;
						}
					} else if (-4 == frameKey || 54 == frameKey) {
						if (this.charIndex < 5) {
							this.charIndex++;
							this.blink = !this.blink;
						}
					} else if (53 == frameKey || -6 == frameKey || -5 == frameKey) {
						// Fire starts alarmMode 1, moving one point from bonusActive to
						// defenseActive.
						this.alarmMode = 1;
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
}
