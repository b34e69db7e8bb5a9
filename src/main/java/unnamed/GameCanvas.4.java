/*
 * A Nokia FullCanvas that keeps most game state in static fields, which SceneController, MapScene,
 * Config and RenderUtil state are kept in step with. reset() puts all of that state back to a new
 * game and seeds the starting inventory. processAction() uses one entry of the active item list
 * and then rebuilds that list from actionCounts. startPhase() sets the fontHeight2 and boardOffset
 * values that decide whether item 44 can be used. The isState predicates turn the last key code in
 * frameKey into directions and soft keys.
 */
package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

public class GameCanvas extends FullCanvas implements Runnable {

    private final static byte keyCodeA = 97;

    public static int eventFlag = 0;
    public static int battleCount = 0;
    public static int experience = 0;
    public static int bonusCounter = 0;

    public int attackPower;

    public int battleTurn;

    public static short keyRepeat = 0;
    public static short lastItemId = -1;
    public static short attackState = 0;
    public static boolean enabled = true;
    public static short battleSpeed = 4;
    public static short hitState = 0;
    public static short spellCount = 0;
    public static short lastItem = (short)-1;
    public static boolean isFighting = false;
    public static boolean cardChosen = false;
    public static int currentAction= 0;
    static boolean bossDefeated2 = false;
    static boolean gameOver = false;
    static int currentScreen = 0;
    static int exitCode = -1;
    static boolean isInShop = false;
    static short combo = 0;
    static int frameCounter3 = 0;
    static boolean gameOver2 = false;
    static int counterA = 0;
    static boolean firstRun = true;
    static int choiceIndex = -1;
    static boolean isBoss = false;
    static boolean guardFlag = false;
    static int currentMenuItem = -1;
    static int boardOffset = 0;

    public static int baseY = 80;
    public static int lineOffset = 0;
    public int level;

    public static int gold = 999;
    public static int[] scores = new int[]{0,0,0};
    public static int[] enemyHp = new int[6];
    public static int[] baseStats = new int[6];
    public static int[] altBaseStats = new int[6];
    /**
     * Count held for each action id. Only ids 38 and up are listed in activeActions, so lower ids
     * such as 27 never appear in that list.
     */
    public static short[] actionCounts = new short[100];
    public static short[] effects = new short[4];
    public static short activeCount = 0;
    /**
     * One row per usable action as {id, count}, in ascending id order. It is null until
     * processAction has rebuilt it, so row indexes can shift after every use.
     */
    public static short[][] activeActions = null;
    public static short[] keyMap = new short[]{-1, 0, -1, -1,
									  -1, 16, -1, -1,
									  -1, 25, -1, 31,
									  32, 33, 35, -1};
    public static short[] bagArray = new short[50];

    int battleX;

    public int direction;

    public static int difficulty2 = 1;
    /**
     * One row of six values per difficulty2 setting, so difficulty2 must stay within 0..2. Action
     * 46 copies the selected row into baseStats and altBaseStats.
     */
    public static short[][] dirTable = {{0x0002, 0x0001, 0x0003, 0x0002, 0x0000, 0x0001},
										{0x0001, 0x0002, 0x0000, 0x0001, 0x0003 , 0x0002},
										{0x0001, 0x0003, 0x0002, 0x0000, 0x0001, 0x0002}};

    public int cellHeight;
    public static short[] deck = new short[50];
    public int hitIndex;

    public static short[] bossFlags = new short[6];
    public static boolean dirty = false;

    public int slotIndex;

    static int frameKey = 0;

    /**
     * Inclusive [low, high] char-value pairs that removeSpecialChars treats as punctuation.
     */
    public final static int[][] colorRanges = {
	    {0x0021, 0x002F},
	    {0x003A, 0x0040},
	    {0x005B, 0x0060},
	    {0x007B, 0x0080},
	    
	    {0xFF01, 0xFF0F},
	    {0xFF1A, 0xFF20},
	    {0xFF3B, 0xFF40},
	    {0xFF5B, 0xFF60},

	    {0x3001, 0x3002},
    };

    public static short comboCount2 = 1;
    public static short aiCount = 1;
    /**
     * Row 4 is {current, unused here, cap}, and actions 38 to 40 raise its current value toward
     * the cap. reset zeroes only columns 0 and 1 of rows 0 to 3.
     */
    public static short[][] baseCosts = {{0, 99, 99}, {0, 99, 99}, {0, 99, 99}, {0, 99, 99}, {99, 7, 100}};
    static int fontHeight2 = 6;

	static Random random = new Random();

    StringBuffer hintText;
    static int comboCount = 0;
    static int textOffset = 0;

	// Removes punctuation at every d-th position, starting over after each removal.
	static void removeSpecialChars(StringBuffer s, int d) {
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
			for (int i = 0; i < colorRanges.length; i++) {
				if (c[index] >= colorRanges[i][0] && c[index] <= colorRanges[i][1]) {
					s.deleteCharAt(index);
					index = 0;
					break;
				}
			}
		}
	}

    static boolean bossMode = false;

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
        SceneController.charIndex = 0;
        SceneController.eventId = 0;
        SceneController.scrollOffset = 0;
        SceneController.subIndex = 0;
        SceneController.availableItem = 0;
        SceneController.dialogX = 0;
        SceneController.sceneActive = false;
        SceneController.scrollActive = false;
        SceneController.actionCount = 0;

        MapScene.frameCount = 0;
        for (int i = 0; i < MapScene.instance.flags.length; i++) {
            MapScene.instance.flags[i] = 0;
        }
        MapScene.instance.timer = 0;
        MapScene.instance.transitioning = false;
        MapScene.animating = false;
        MapScene.instance.cursorSlot = -1;
        MapScene.instance.selection = -1;
        MapScene.instance.done = false;
        MapScene.instance.speed = 4;
        MapScene.instance.hitIndex = -1;
        MapScene.instance.highlightCase[0] = -1;
        MapScene.instance.highlightCase[1] = -1;
        MapScene.instance.highlightIndex[0] = -1;
        MapScene.instance.highlightIndex[1] = -1;
        MapScene.stageTable[1][1][0] = 20;
        MapScene.stageTable[1][2][0] = 20;
        MapScene.stageTable[1][3][0] = 20;

		Config.mode = 0;
        attackPower = 0;
        battleTurn = 0;
        enabled = true;
        lastItem = (short)-1;
        
        bossDefeated2 = false;
        gameOver = false;
        currentScreen = 0;
        exitCode = -1;
        combo = 0;
        frameCounter3 = 0;
        gameOver2 = false;
        guardFlag = false;
        boardOffset = 0;

        dirty = false;
        eventFlag = 0;
        battleCount = 0;
        experience = 0;
        bonusCounter = 0;
        counterA = 0;
        firstRun = true;
        choiceIndex = -1;
        isBoss = false;
        // gold starts at 999 when the class loads, but a reset game starts with 0.
        gold = 0;
        textOffset = 0;
        SceneController.scrollOffset = 0;
        scores[1] = 0;
        scores[2] = 0;

        baseCosts[0][0] = 0;
        baseCosts[1][0] = 0;
        baseCosts[2][0] = 0;
        baseCosts[3][0] = 0;

        baseCosts[0][1] = 0;
        baseCosts[1][1] = 0;
        baseCosts[2][1] = 0;
        baseCosts[3][1] = 0;

        aiCount = 1;
        comboCount2 = 1;

        // Clears element 2 of every slot before element 3 is shuffled below.
        for (int i = 0; i < stageSlots.length; i++) {
            for (int j = 0; j < stageSlots[i].length; j++) {
				stageSlots[i][j][2] = 0;
			}
        }

		for (int i = 0; i < 100; i++) {
			// Rows start at 1, so row 0 is never shuffled; stageSlots needs at least two rows or
			// the modulo divides by zero.
			int x = Math.abs(random.nextInt()) % (stageSlots.length - 1) + 1;
			int y = Math.abs(random.nextInt()) % stageSlots[x].length;
			
			int x2 = Math.abs(random.nextInt()) % (stageSlots.length - 1) + 1;
			int y2 = Math.abs(random.nextInt()) % stageSlots[x2].length;

			// Each of the 100 passes swaps element 3 between two randomly chosen slots, which may
			// be the same slot.
			int temp = stageSlots[x][y][3];
			stageSlots[x][y][3] = stageSlots[x2][y2][3];
			stageSlots[x2][y2][3] = temp;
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
        for (int i = 0; i < deck.length; i++) {
            deck[i] = -1;
        }
        for (int i = 0; i < bossFlags.length; i++) {
            bossFlags[i] = -1;
        }

        actionCounts[27] = 1;
        effects[3] = 27;

        short[] stageLevels = {16, 0, 8};
		// difficulty2 selects the first deck and bossFlags entry, so with the default of 1 both
		// get 0.
		deck[0] = stageLevels[difficulty2];
        bossFlags[0] = stageLevels[difficulty2];

        // In bossMode, 50000 goes into scores[0] and five of each action 38 to 45 are added, so
        // those ids show up in the next rebuilt activeActions.
        if (bossMode) {
            scores[0] = 50000;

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
		// Copies only deck[0..5], because bossFlags has six entries.
		for (int i = 0; i < bossFlags.length; i++) {
            bossFlags[i] = deck[i];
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
                // For example, with baseCosts[4] = {99, 7, 100}, this gives min(129, 100) = 100.
                baseCosts[4][0] = (short) Math.min(baseCosts[4][0] + 30, baseCosts[4][2]);
            break;
            case 39:
                baseCosts[4][0] = (short) Math.min(baseCosts[4][0] + 60, baseCosts[4][2]);
            break;
            case 40:
                baseCosts[4][0] = baseCosts[4][2];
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
                if (fontHeight2 == 1 || boardOffset == 0) {
                    actionCounts[44]++;
                } else {
					// Clears the board and battle input state; setting boardOffset back to 0
					// blocks action 44 until startPhase sets it again.
					RenderUtil.startWipe(RenderUtil.savedState);
                    isInShop = true;
                    boardOffset = 0;

                    isFighting = false;
                    cardChosen = false;
    				textOffset = 0;
					comboCount = 0;

					lastItemId = (short)-1;
					keyRepeat = 0; attackState = 0; hitState = 0; spellCount = 0;
                }
            break;
            case 45:
                // The comboCount2 < 20 check keeps the levelTable row in range; past that the item
                // is refunded the same way as action 44.
                if (comboCount2 < 20) {
                    scores[1] = SceneController.levelTable[comboCount2][1];
                    gold += 4;
                } else {
                    actionCounts[45]++;
                }
            break;
            case 46:
                for (int i = 0; i < enemyHp.length; i++) {
                    // Sets gold to the same value on every pass; with comboCount2 at 1 it is 0.
                    gold = (comboCount2 - 1) * 4;
                    baseStats[i] = dirTable[difficulty2][i];
                    altBaseStats[i] = dirTable[difficulty2][i];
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
        // Every scene id sets hitSide, and ids outside 0..3 change nothing else.
        MapScene.instance.hitSide = true;
        switch (sceneId) {
            case 0:
                fontHeight2 = 14;
            break;
            case 1:
                boardOffset = 6;
                SceneController.sceneActive = true;
                // The eventId is 49 for scene 1 and 48 for scene 2, and a non-zero boardOffset
                // makes action 44 usable as long as fontHeight2 is not 1.
                SceneController.eventId = boardOffset + 43;
            break;
            case 2:
                boardOffset = 5;
                SceneController.sceneActive = true;
                SceneController.eventId = boardOffset + 43;
            break;
            case 3:
                fontHeight2 = 14;
                break;
            }
        }

    private final byte difficulty;

}
