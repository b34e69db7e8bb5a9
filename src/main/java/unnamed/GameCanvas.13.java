/*
 * Runs a match-three board of two interleaved tile grids, cells and blocks, where each tile holds
 * its kind in slot 0, a mark in slot 1 and a state value in slot 2. A triple is two neighbours in
 * one grid plus one tile from the other grid; findMatches scores a board without changing it, and
 * markLines tags the tiles to clear. After tagging, markLines shifts each tagged kind by 10 and
 * hands the per-kind counts to applyTurnResult. applyTurnResult adds them to the static baseCosts
 * or damageTableB table, picking the table by animIt, and rolls for bonus triggers. fillRandom
 * builds a new board, using findMatches in test mode to reject any board that already contains a
 * triple.
 */
package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

/**
 * Is both the screen and the Runnable; most state sits in public fields that the board code and
 * the turn scoring share.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    public static int[] blockCounts = {19, 8, 5, 14, 6, 1};
    /**
     * applyTurnResult reads slot 1, which doubles gains at 15 and adds a level roll at 13 and at
     * 15, and slot 3, which takes the bonus path at 33 or 34.
     */
    public static short[] effects = new short[4];
    /**
     * markLines restarts entries 7 and 8 by setting their sequence speed to 0, so at least nine
     * entries must be filled before it runs.
     */
    static SpriteAnimator[] sprites = new SpriteAnimator[100];
    /**
     * Rows 0 to 3 serve tile kinds 0, 3, 2 and 1 in that order, row 4 serves kinds 5 and 6 plus
     * the bonus points, and row 5 holds the any-kind odds; defenseBonus uses the same layout.
     */
    public static int[][] attackBonus  = new int[6][];
    public static int[][] defenseBonus  = new int[6][];

    public short charFace;

    public short charClass;
    /**
     * Indexed as [row][column][slot]; the cells grid must have at least one more row than blocks,
     * because markLines reads cells[j1 + 1] for the last blocks row.
     */
    public short[][][] blocks;
    boolean running;
    private final byte difficulty;
    static Random random = new Random();

    /**
     * fillRandom places kind 5 on a roll of about one in hitOdds; otherwise it places kind 6 on a
     * roll of about one in dodgeOdds.
     */
    public static short hitOdds = 9;
    public static short dodgeOdds = 20;

    /**
     * Largest count of distinct matched tiles seen by findMatches; battleRound2, actorIndex and
     * bestTile hold the candidate that produced it.
     */
    public int maxClearCount;
    public int battleRound2;
    public int actorIndex;
    public int bestTile;
    public int actionType;
    public int cellHeight;
    /**
     * Per-kind tally for one findMatches pass, with kind 6 folded into index 5; it is zeroed at
     * the start and again while it is copied into bestStats.
     */
    public int[] blockHeights;
    /**
     * Per-tile flags that run alongside cells (A) and blocks (B); -1 means the tile has not been
     * counted in this pass, and 1 means it has.
     */
    public short[][] blockDataA;
    public short[][] blockDataB;

    public int candidateY;
    public int candidateX;
    public int candidateMode;
    /**
     * One row per kind: [best count, candidateX, candidateY, candidateMode].
     */
    public int[][] bestStats;

    public int delay;

    public byte mode;
    public short cellWidth;
    public short[][] blockBaseY;
    public short[][] cellBaseY;
    public short[][][] cells;
    public boolean busy;

    public short entityType;
    /**
     * Each row is [entityType, flag]; resetGrids sets the flag only on the last row.
     */
    public short[][] columnHeights;
    private final byte boardCols;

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
                battleRound2 = candidateX;
                actorIndex = candidateY;
                bestTile = candidateMode;
            }
        }
        return flag1;
    }
   public  int frameCount;
   public int bonusPoints;
   public int level;
   /**
    * Static and never cleared in the code shown, so once set it carries across turns and across
    * both sides.
    */
   public static boolean bonusEarned = false;
   public boolean attackFlag;
   public  int frameIndex2;
   public  int flashFrame;
   public  int mapWidth;
   public  boolean animIt;
   public int defenseActive;
   public  int bonusActive;
   /**
    * Only column 0 of rows 0 to 3 changes here, through applyTurnResult when animIt is true;
    * damageTableB has the same shape and takes the other side's gains.
    */
   public  static short baseCosts[][] = {
		  	    {0,      99,      99},
		  	    {0,      99,      99},
		  	    {0,      99,      99},
		  	    {0,      99,      99},
		  	    {99,       7,      100}
		  	};
   public static short damageTableB[][] = {
			    {99, 99, 99},
			    {99, 99, 99},
			    {99, 99, 99},
			    {99, 99, 99},
			    {100,1, 100}
			};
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
        mapWidth = 6;
        frameIndex2 = -1;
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
            frameIndex2 = 0;
            mapWidth = 9;
            sprites[8].setSequenceSpeed(0,0);
            flashFrame = 0;
            sprites[7].setSequenceSpeed(0,0);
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

        flashFrame = 0;
        sprites[7].setSequenceSpeed(0,0);
        return flag1;
    }

    /**
     * Takes the highest odds among the kinds present, so the chance is not summed. Example: ai[1]
     * = 3 with aiX[3][2] = 10, and ai[5] = 1 with aiX[4][3] = 25, gives 25 unless aiX[5][0] is
     * higher. Kind 4 is tested only by the any-kind row.
     */
    public boolean canTriggerBonus(int[] ai, int aiX[][])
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
     * Works like canTriggerBonus but reads column 1, reads aiX[4][2] for kinds 5 and 6, and has no
     * any-kind row.
     */
    public boolean canTriggerLevel(int[] ai, int aiX[][])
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
        // animIt selects the side: true adds to baseCosts with attackBonus, false adds to
        // damageTableB with defenseBonus.
        if(animIt)
        {
            // With effects[3] equal to 33, a triggered turn adds 5 to column 0 of rows 0 to 3, on
            // top of the normal gain below.
            if(effects[3] == 33)
            {
            	if(triggered || bonusEarned)
            	{
            	baseCosts[0][0] += 5;
            	baseCosts[3][0] += 5;
            	baseCosts[2][0] += 5;
            	baseCosts[1][0] += 5;
            	}
            }
           else if(effects[3] == 34 && attackFlag){
                	if(ai[4] > 0)
                	    if(bonusActive == 0){
                		    bonusActive = 1;
                            defenseActive = 0;
                		    triggerBonus(1,1);
                	    };
                }
            // The bonus row is added even when the kind count is 0. Example: ai[0] = 3 with
            // attackBonus[0][0] = 1 and effects[1] == 15 gives (3 + 1) * 2 = 8.
            baseCosts[0][0] += (ai[0] + attackBonus[0][0]) * (effects[1] == 15 ? 2 : 1);
            baseCosts[3][0] += (ai[3] + attackBonus[1][0]) * (effects[1] == 15 ? 2 : 1);
            baseCosts[2][0] += (ai[2] + attackBonus[2][0]) * (effects[1] == 15 ? 2 : 1);
            baseCosts[1][0] += (ai[1] + attackBonus[3][0]) * (effects[1] == 15 ? 2 : 1);
            if(bonusPoints != 0)
                bonusPoints += attackBonus[4][0];



            // Any of three independent rolls can set levelTrigger; the effects[1] rolls do not
            // need attackFlag.
            if(attackFlag)
            	levelTrigger = canTriggerLevel(ai,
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
        			triggerBonus(1,1);
        		}
            }
            // The chance is rolled before attackFlag is tested, so a random draw is used even when
            // the result is ignored.
            if(canTriggerBonus(ai,
            		attackBonus) && attackFlag)
            {
            	bonusEarned = true;
            }
            }
        else {
            // This side has no doubling and no effects[3] branch.
            damageTableB[0][0] += ai[0] + defenseBonus[0][0];
            damageTableB[3][0] += ai[3] + defenseBonus[1][0];
            damageTableB[2][0] += ai[2]  + defenseBonus[2][0];
            damageTableB[1][0] += ai[1] + defenseBonus[3][0];
            if(bonusPoints != 0)
                bonusPoints += defenseBonus[4][0];

            if(attackFlag)
            levelTrigger = canTriggerLevel(ai,
    			defenseBonus);
            if(triggered || levelTrigger)
            {
            	if(defenseActive == 0){
            		defenseActive = 1;
            		bonusActive = 0;
            		triggerDefense(1,1);
            	}
            }

            if(canTriggerBonus(ai,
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

}
