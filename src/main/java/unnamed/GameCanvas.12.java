/*
 * Drives the computer opponent's turn on a two-layer gem grid and draws its move cursor. playTurn
 * may first spend stored values on a skill through tryPlaceUnit. Otherwise it probes every swap in
 * the cells and blocks layers, records the positions that match, and picks one through
 * selectMatch, pickFrontierCell or pickRandomCell into battleRound2, actorIndex and bestTile.
 * setCellPosition turns that pick into a half-cell target in charCount/charLine. animateCursor
 * then walks charIndex and charWidth toward that target, while drawSlot paints the frame and any
 * hint text. Grid data, counters and hint flags are shared fields and statics, so playTurn must
 * run before the cursor has a target.
 */
package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.control.VolumeControl;

public class GameCanvas extends FullCanvas implements Runnable {

  static byte fontSize = 10;
  static int textOffset = 0;
  static byte lineHeight = 23;
  private final byte difficulty;
  static Random random = new Random();
  int cursorRow2;
  int anchorRow;
  int busyTurns;
  public static byte modeFlag = (byte) (0);
  public byte statusByte;
  public static int skullHint = 0;
  static boolean bossMode = false;
  public static int battleCount = 0;
  public static int experience = 0;
  public static int selectFlag = 0;

  public static int[] blockCounts = {19, 8, 5, 14, 6, 1};

  static short bossStage = 0;

  public int moveCount;
  public int enemyTurns;
  public boolean dirty3;
  public static boolean dirty = false;
  public static boolean idle = true;
  public static boolean ended = false;
  /**
   * Frontier list of half-cell coordinates, each row [x, y] in setCellPosition's encoding. Rows 0
   * to bgmId - 1 are valid; resetFrontier sets every entry to -1.
   */
  public short[][] eventTable;
  /**
   * Number of filled eventTable rows: addToFrontier increments it and resetFrontier sets it to 0.
   */
  public int bgmId;
  public int delay;
  public long startTime;
  public long elapsedTime;
  /**
   * playTurn multiplies this by 5, so the default of 30 passes 150 to RenderUtil.randomChance.
   */
  public static short maxMoves = (short) (30);
  static long frameTick;
  public int actionState;
  public int level;

  public boolean animating;
  public int bonusActive;
  public int defenseActive;

  /**
   * Only baseCosts[4][0] is read here: tryPlaceUnit requires it to be positive.
   */
  public static short[][] baseCosts = {{0, 99, 99},
  {0, 99, 99},
  {0, 99, 99},
  {0, 99, 99},
  {99, 7, 100}};
  /**
   * tryPlaceUnit debits column 0 of rows 0 to 3 with a skill's costs, and needs row 4 column 0 to
   * be positive before trying a skill.
   */
  public static short[][] damageTableB = {{99, 99, 99},
  {99, 99, 99},
  {99, 99, 99},
  {99, 99, 99},
  {100, 1, 100}};

  /**
   * effects[1] at 16 spawns an effect after a skill; at 13 or 15 it makes animateCursor draw the
   * bare cursor frame.
   */
  public static short[] effects = new short[4];
  /**
   * Current cursor position in half-cell units; animateCursor moves it one unit per step toward
   * charCount and charLine.
   */
  public int charIndex;
  public int charWidth;
  public boolean blink;
  public int direction;
  /**
   * Target half-cell coordinates set by setCellPosition; both become -1 once the cursor arrives.
   */
  public int charCount;
  public int charLine;
  public int alarmMode;
  public boolean didPressFire;
  public int maxClearCount;
  /**
   * Chosen move as row, column and swap mode 0 to 3, filled by selectMatch, pickRandomCell or
   * pickFrontierCell.
   */
  public int battleRound2;
  public int actorIndex;
  public int bestTile;
  public int candidateMode;
  public int candidateX;
  public int candidateY;
  /**
   * Each row holds [match count, row, column, mode]; row 5 is checked first and is paired with the
   * skull hint.
   */
  public int[][] bestStats;
  public short[][] blockDataA;
  public short[][] blockDataB;
  public int cellHeight;
  public short cellWidth;
  /**
   * cellBaseY[cx][0] or blockBaseY[cx][0] is set to 1 when markCell marks a piece at first index
   * cx.
   */
  public short[][] cellBaseY;
  public short[][] blockBaseY;
  /**
   * For each position, [0] holds the piece type and [1] holds -1 once markCell has marked it.
   */
  public short[][][] cells;
  public short[][][] blocks;
  static Sprite[] enemyList = new Sprite[10];
  static Graphics graphics;
  VolumeControl volumeControl;
  static boolean bossDefeated2 = false;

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
      battleRound2 = (byte) (bestStats[5][1]);
      actorIndex = (byte) (bestStats[5][2]);
      bestTile = (byte) (bestStats[5][3]);
      if (skullHint == 0) {
        skullHint = 1;
        textOffset = 0;
      }
      return;
    } else {
      for (int idx = 0; idx < bestStats.length; idx++) {
        if (bestStats[idx][0] > 3) {
          maxClearCount = (byte) (bestStats[idx][0]);
          battleRound2 = (byte) (bestStats[idx][1]);
          actorIndex = (byte) (bestStats[idx][2]);
          bestTile = (byte) (bestStats[idx][3]);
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
      battleRound2 = (byte) (bestStats[5][1]);
      actorIndex = (byte) (bestStats[5][2]);
      bestTile = (byte) (bestStats[5][3]);
      if (skullHint == 0) {
        skullHint = 1;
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
   * Decides whether the opponent uses a skill instead of swapping. This needs damageTableB[4][0]
   * and baseCosts[4][0] positive, td not 16, and no enemyTurns or busyTurns. It then needs
   * bossMode or a one-in-four draw, since nextInt() % 4 is 0 for every multiple of 4, negative
   * ones included. A true result makes playTurn return without searching the grid.
   */
  public boolean tryPlaceUnit(int td) {
    boolean fg = true;
    short temp1 = 0;
    if ((damageTableB[4][0] > 0 && baseCosts[4][0] > 0))
    {
      if ((td != 16) && (enemyTurns == 0) && (busyTurns == 0)) {
        if ((((random.nextInt() % 4) == 0) && fg) || bossMode) {
          // Draws a random entry from skillTree's td row; reserveSlot decides whether it can be
          // used.
          int temp2 = Math.abs(random.nextInt()) % skillTree[td].length;
          temp1 = skillTree[td][temp2];
          if (reserveSlot(false, temp1)) {
            actionState = (byte) (2);
            // Skill ids are offset by 26 into terrainCostTable, so skill 3 reads row 29.
            level = (byte) (temp1 + 26);
            anchorRow = cursorRow2;
            // pay the skill's cost
            damageTableB[0][0] -= terrainCostTable[level][1];
            // Cost columns are charged in the order 1, 4, 3, 2 to rows 0 to 3, so row 1 pays
            // column 4 and row 3 pays column 2.
            damageTableB[1][0] -= terrainCostTable[level][4];
            damageTableB[2][0] -= terrainCostTable[level][3];
            damageTableB[3][0] -= terrainCostTable[level][2];
            if (effects[1] == 16) {
              spawnEffect(4, 20);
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
      if (tryPlaceUnit(bossStage))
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
    // replaces the best match; otherwise selectMatch chooses.
    int randomCheck = maxMoves * 5;
    if (!RenderUtil.randomChance(randomCheck) && !animating) {
      if (RenderUtil.randomChance(10)) {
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
      setCellPosition(battleRound2, actorIndex, bestTile);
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
      drawIcon(2, 6, 15 + (baseX + 31 - 4), 33 + (baseY + 32 - 5), false);
      bottom = 5 + baseY + 32 - 5 + 28;
    } else if (cy % 2 == 0 && cx % 2 == 1) {
      int baseY = cy / 2 * cellHeight + 0;
      int baseX = cx / 2 * cellWidth + 0;
      drawIcon(2, 6, 3 + (baseX + 31 + 22 + 2) + 19, 34 + (baseY + 32 + 12 - 18), false);
      bottom = 5 + baseY + 32 + 12 - 18 + 29;
    } else if (cy % 2 == 1 && cx % 2 == 0) {
      int baseY = (cy / 2 + 1) * cellHeight + 0;
      int baseX = cx / 2 * cellWidth + 0;
      drawIcon(2, 6, 3 + (baseX + 32 + 1) + 11, 29 + (baseY + 20 - 5), false);
      bottom = 5 + baseY + 20 - 5 + 24;
    } else {
      int baseY = cy / 2 * cellHeight + 0;
      int baseX = cx / 2 * cellWidth + 0;
      drawIcon(2, 6, 3 + (baseX + 32 + 21 - 4) + 20, 39 + (baseY + 20 + 12 + 6), false);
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
      && (actionState == 0)
      && (moveCount == 0 || !animating)
      && (enemyTurns == 0 || animating)
      && !bossDefeated2
      && !ended) {
      byte interval = 3;
      if (drawFrame) {
        elapsedTime = System.currentTimeMillis();
        // A raised hint flag draws the frame and blanks a 66-pixel strip below it. The tip then
        // scrolls in yellow, centred at x 120 and clipped to two lines.
        if (skullHint == 1 || battleCount == 1 || experience == 1) {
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
          if (skullHint == 1) {

            strHere.append(s[0]);

          } else if (battleCount == 1) {
            strHere.append(s[1]);
          } else {
            strHere.append(s[2]);
          }

          removeSpecialChars(strHere, 12);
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
        if ((modeFlag == 1 || effects[1] == 13 || effects[1] == 15)
          && !dirty3 && selectFlag != 1 && skullHint != 1 && battleCount != 1 && experience != 1) {
          delay = 0;
          drawSlot(charCount, charLine, true);
        }
      } else {
        // The cursor moves only when frameTick is a multiple of 3.
        if (frameTick % interval != 0L) {
          return;
        }
        // step the cursor towards its target, one axis at a time
        if (charIndex != charCount) {
          // Steps go toward cx and cy, but arrival is judged against charCount and charLine, so
          // the two must agree. x finishes before y starts, and blink toggles on every step.
          if (charIndex > cx) {
            charIndex--;
          }
          if (charIndex < cx) {
            charIndex++;
          }
          blink = !blink;
        } else if (charWidth != charLine) {
          if (charWidth > cy) {
            charWidth--;
          }
          if (charWidth < cy) {
            charWidth++;
          }
          blink = !blink;
        } else {
          // On arrival the target is cleared to -1, which stops later calls at the cx guard.
          // alarmMode and didPressFire are set, and bonusActive and defenseActive are adjusted.
          charCount = -1;
          charLine = -1;
          alarmMode = 1;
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
  public void resetGrids() {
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
    for (int i = 0; i < eventTable.length; i++) {
      for (int j = 0; j < eventTable[i].length; j++) {
        eventTable[i][j] = -1;
      }
    }
    bgmId = 0;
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
      battleRound2 = (byte) (temp1 / 2);
      actorIndex = (byte) (temp2 / 2);
      bestTile = (byte) (0);
    } else if (temp1 % 2 == 1 && temp2 % 2 == 0) {
      battleRound2 = (byte) ((temp1 - 1) / 2 + 1);
      actorIndex = (byte) (temp2 / 2);
      bestTile = (byte) (1);
    } else if (temp1 % 2 == 0 && temp2 % 2 == 1) {
      battleRound2 = (byte) (temp1 / 2);
      actorIndex = (byte) ((temp2 - 1) / 2);
      bestTile = (byte) (2);
    } else if (temp1 % 2 == 1 && temp2 % 2 == 1) {
      battleRound2 = (byte) ((temp1 - 1) / 2);
      actorIndex = (byte) ((temp2 - 1) / 2);
      bestTile = (byte) (3);
    }
  }

  /**
   * Uses the same decoding as pickRandomCell on a random one of the bgmId entries stored since the
   * last resetFrontier.
   */
  public void pickFrontierCell() {
    int ty = Math.abs(random.nextInt()) % bgmId;
    if (eventTable[ty][0] % 2 == 0 && eventTable[ty][1] % 2 == 0) {
      battleRound2 = (byte) (eventTable[ty][0] / 2);
      actorIndex = (byte) (eventTable[ty][1] / 2);
      bestTile = (byte) (0);
    } else if (eventTable[ty][0] % 2 == 1 && eventTable[ty][1] % 2 == 0) {
      battleRound2 = (byte) ((eventTable[ty][0] - 1) / 2 + 1);
      actorIndex = (byte) (eventTable[ty][1] / 2);
      bestTile = (byte) (1);
    } else if (eventTable[ty][0] % 2 == 0 && eventTable[ty][1] % 2 == 1) {
      battleRound2 = (byte) (eventTable[ty][0] / 2);
      actorIndex = (byte) ((eventTable[ty][1] - 1) / 2);
      bestTile = (byte) (2);
    } else if (eventTable[ty][0] % 2 == 1 && eventTable[ty][1] % 2 == 1) {
      battleRound2 = (byte) ((eventTable[ty][0] - 1) / 2);
      actorIndex = (byte) ((eventTable[ty][1] - 1) / 2);
      bestTile = (byte) (3);
    }
  }

  /**
   * Appends the current candidate to eventTable in setCellPosition's encoding and bumps bgmId.
   * eventTable needs a row for every call made since the last resetFrontier.
   */
  public void addToFrontier() {
    if (candidateMode == 0) {
      eventTable[bgmId][0] = (short) (byte) (candidateX * 2);
      eventTable[bgmId][1] = (short) (byte) (candidateY * 2);
    } else if (candidateMode == 1) {
      eventTable[bgmId][0] = (short) (byte) ((candidateX - 1) * 2 + 1);
      eventTable[bgmId][1] = (short) (byte) (candidateY * 2);
    } else if (candidateMode == 2) {
      eventTable[bgmId][0] = (short) (byte) (candidateX * 2);
      eventTable[bgmId][1] = (short) (byte) (candidateY * 2 + 1);
    } else if (candidateMode == 3) {
      eventTable[bgmId][0] = (short) (byte) (candidateX * 2 + 1);
      eventTable[bgmId][1] = (short) (byte) (candidateY * 2 + 1);
    }
    bgmId++;
  }

}
