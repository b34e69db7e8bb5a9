/*
 * Draws scrolling list menus, sprite slots and boxes through the shared static Graphics g, splits
 * '$'-separated text entries, runs a staged battle animation, scans the cell and block grids, and
 * applies damage with effect-based reductions. Most state is static and shared, so g must be
 * assigned before any draw method runs. parseEntry fills logBuffer, infoBuffer, statusBuffer and
 * titleIndex, and the row drawers read them right after calling it for each row. The row drawers
 * show level2 rows starting at cursor. stepAction advances at most one animation stage per call,
 * and only while every other timer and flag is idle; when both units finish it resets itself and
 * calls selectCase(level).
 */
package unnamed;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable {
  public static byte gameState = 0;
  public boolean inBattle;
  static boolean dataFlag=false;
  static int mapLayer=2;
  public static int charClass2 = 0;
  private final byte difficulty;
  private final byte boardCols;

  /**
   * Per-entry counts indexed by entry id; drawMenuRows prints actionCounts[id] in the second
   * column of each row.
   */
  public static short[] actionCounts = new short[100];
  /**
   * Offset added to an entry id to pick its name in textBuffers in drawFlaggedRows; with the
   * default 97, id 3 reads textBuffers[100].
   */
  public static int defaultSpriteId = 97;
  /**
   * Effect codes read only by applyDamage: effects[0] picks a chance of cutting a loss to two
   * thirds, and effects[1] picks a chance of halving it or other reductions.
   */
  public static short[] effects = new short[4];
  /**
   * Sixteen slots where -1 marks an empty slot; indexOfKey(16) returns 5, and searching for -1
   * matches slot 0.
   */
  public static short[] keyMap = new short[]{-1, 0, -1, -1, -1, 16, -1, -1, -1,
      25, -1, 31, 32, 33, 35, -1};
  /**
   * Fifty slots that start at 0, so searching for 0 matches the first slot that has not been
   * filled.
   */
  public static short[] bagArray = new short[50];
  public boolean isSelectedMenu;
  public int level2;
  public int cursor;
  /**
   * Filled by parseEntry with the first, second and third '$' fields; each call replaces all three
   * buffers.
   */
  static StringBuffer logBuffer;
  static StringBuffer infoBuffer;
  static StringBuffer statusBuffer;
  /**
   * Set by parseEntry from a leading full-width digit ０ to ４ and used to index the five category
   * names; if the entry starts with anything else, the previous value stays.
   */
  public static short titleIndex;
  static SpriteAnimator[] sprites = new SpriteAnimator[100];
  static SpriteAnimator[] enemyList = new SpriteAnimator[10];
  SpriteAnimator sourceUnit;
  SpriteAnimator targetUnit;
  boolean hasFinishedA;
  boolean hasFinishedB;
  boolean inDialog;
  boolean dialogDone;
  boolean canMove;
  short buffAttack;
  short buffDefense;
  short bossSpriteId;
  short debuffAttack;
  /**
   * Row of skillTree that stepAction searches; stages 8, 9 and 11 also remap the chosen sequence.
   */
  static short bossStage = 0;
  int spriteStep;
  int effectTimerC;
  /**
   * Set by applyDamage for type 4: 2 after a loss, 1 after a gain or zero, with valueChangeAmount
   * holding the absolute value.
   */
  int valueChangeType;
  int valueChangeAmount;
  int gaugeY;
  int effectTimerD;
  int caseIndex;
  int gaugeFill;
  int itemSpeed;
  int effectFill;
  int effectSpeed;
  /**
   * Stage of the bonusActive == 1 animation: 0 not started, 1 waiting for hasFinishedA, 2 drawing
   * units.
   */
  int damageStep;
  /**
   * Sequence chosen for the bonusActive == 2 animation; 0 means it has not started.
   */
  int battleTurn;
  public int moveCount;
  public int enemyTurns;
  public static boolean idle = true;
  /**
   * 0 means no bonus animation; 1 and 2 select the two branches of stepAction.
   */
  public int bonusActive;
  public int level;
  public boolean animating;
  public int defenseActive;
  public int defenseReserve;
  public boolean bossDefeated;
  public boolean hasBoss;
  /**
   * Five rows; applyDamage adds to column 0 of row type, and only row 4 passes through the effect
   * reductions.
   */
  public static short[][] baseCosts = new short[][]{ {
      0, 99, 99}, {
      0, 99, 99}, {
      0, 99, 99}, {
      0, 99, 99}, {
      99, 7, 100}};
  public int frameIndex2;
  public int alarmMode;
  public int direction;
  public boolean blocksFalling;
  public boolean cellsFalling;
  public boolean busy;
  /**
   * Per-row flags: markCellsOf sets cellBaseY[i][0] and blockBaseY[i][0] to 1 for every row
   * holding a matched entry.
   */
  public short[][] cellBaseY;
  public short[][] blockBaseY;
  /**
   * Indexed [row][column][field]; field 0 holds the value that is compared and replaced, and field
   * 1 is set to -1 when marked.
   */
  public short[][][] cells;
  public short[][][] blocks;
  /**
   * Text table: parseEntry reads index x1 + 50 and drawFlaggedRows reads index id +
   * defaultSpriteId.
   */
  static StringBuffer[] textBuffers = new StringBuffer[200];

  static final byte iconIdA = 12;
  static Graphics g;
  boolean unsettleTurn;

  /**
   * Draws three headers and then one row per visible entry: the name from parseEntry, its
   * actionCounts value, and the third field read as an integer and halved, so "30" shows as 15.
   * Row text sits at y + 30 + row * id; with id 20, the third visible row is drawn at y1 + 70.
   * Integer.parseInt throws NumberFormatException if the third field is not a decimal integer.
   * Both borders are always drawn.
   */
  public void drawMenuRows(int x1, int y1, int x2, int y2, int x3, int y3,
                           String text1, String text2, String text3,
                           int[] m_array,
                           byte id) {
    Borders.drawBorderTop(215, 137);
    Borders.drawBorderBottom(215, 299);
    g.drawString(text1, x1, y1 + 3, 20);
    g.drawString(text2, x2, y2 + 3, 20);
    g.drawString(text3, x3, y3 + 3, 20);
    for (int ii = cursor; ii < cursor + level2; ii++) {
      drawImageClipped(
          g, 99, x1 - 52, y1 + 24 + 7 - 17 + (ii - cursor) * id, 20, x1,
          y1 + 24 + 7 + (ii - cursor) * id, 11, 11);
      parseEntry(m_array[cursor + (ii - cursor)]);
      g.drawString(logBuffer.toString(), 17 + x1, -4 + y1 + 3 + 24 + 7 + (ii - cursor) * id, 20);
      g.drawString(String.valueOf(actionCounts[m_array[cursor + (ii - cursor)]]), -17 + 6 + x2 + 17,
                   -4 + y2 + 3 + 24 + 7 + (ii - cursor) * id, 20);
      g.drawString(String.valueOf(Integer.parseInt(statusBuffer.toString()) / 2), -31 + 12 + x3 + 17, -4 + y3 + 3 + 24 + 7 + (ii - cursor) * id, 20);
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

  public static boolean isMappedKey(int key) {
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
  public void drawFlaggedRows(int x1, int y1, int x2, int y2, int x3, int y3,
                              String text1, String text2, String text3,
                              int[] m_array,
                              byte id) {
    if (cursor != 0) {
      Borders.drawBorderTop(215, 137);
    }
    if (m_array.length > level2 && cursor != m_array.length - level2) {
      Borders.drawBorderBottom(215, 299);
    }
    g.drawString(text1, x1, y1 + 3, 20);
    g.drawString(text3, x3, y3 + 3, 20);
    for (int ii = cursor; ii < cursor + level2 && ii < m_array.length; ii++) {
      if (isInBag(m_array[cursor + (ii - cursor)])) {
        g.setColor(16711680);
      }
      else {
        g.setColor(16777215);
      }

      drawImageClipped(
          g, 99, x1 - 52, y1 + 24 + 7 - 17 + (ii - cursor) * id, 20, x1,
          y1 + 24 + 7 + (ii - cursor) * id, 11, 11);

      g.drawString(textBuffers[m_array[cursor + (ii - cursor)] + defaultSpriteId].toString(), 17 + x1, -4 + y1 + 3 + 24 + 7 + (ii - cursor) * id, 20);

      g.drawString(String.valueOf(itemPrices[m_array[cursor + (ii - cursor)]]), -31 + 12 + x3 + 17, -4 + y3 + 3 + 24 + 7 + (ii - cursor) * id, 20);
    }

  }

  /**
   * Uses the same scroll-border rules as drawFlaggedRows. Rows whose id is in keyMap are red. The
   * second column shows the category named by titleIndex, which parseEntry sets for the same row,
   * and the third column shows the raw third field.
   */
  public void drawTypedRows(int x1, int y1, int x2, int y2, int x3, int y3,
                            String text1, String text2, String text3,
                            int[] m_array,
                            byte id) {
    if (cursor != 0) {
      Borders.drawBorderTop(215, 137);
    }
    if (m_array.length > level2 && cursor != m_array.length - level2) {
      Borders.drawBorderBottom(215, 299);
    }
    // Five names indexed by titleIndex 0 to 4, as parseEntry sets it.
    String[] nsort = new String[]{
        "\u5934\u76d4", "\u8863\u670d", "\u6b66\u5668", "\u9970\u54c1", "\u9053\u5177"};
    g.drawString(text1, x1, y1 + 3, 20);
    g.drawString(text2, x2, y2 + 3, 20);
    g.drawString(text3, x3, y3 + 3, 20);
    for (int ii = cursor; ii < cursor + level2 && ii < m_array.length; ii++) {
      if (isMappedKey(m_array[cursor + (ii - cursor)])) {
        g.setColor(16711680);
      }
      else {
        g.setColor(16777215);
      }

      drawImageClipped(
          g, 99, x1 - 52, y1 + 24 + 7 - 17 + (ii - cursor) * id, 20, x1,
          y1 + 24 + 7 + (ii - cursor) * id, 11, 11);

      parseEntry(m_array[cursor + (ii - cursor)]);
      g.drawString(logBuffer.toString(), 17 + x1, -4 + y1 + 3 + 24 + 7 + (ii - cursor) * id, 20);

      // 绘制产品类别
      g.drawString(nsort[titleIndex], -17 + x2 + 17, -4 + y2 + 3 + 24 + 7 + (ii - cursor) * id, 20);

      g.drawString(statusBuffer.toString(), 12 + x3 + 17 - 31, -4 + y3 + 3 + 24 + 7 + (ii - cursor) * id, 20);
    }

  }

  /**
   * Like drawTypedRows, but both borders are always drawn and the colour is left as the caller set
   * it.
   */
  public void drawPlainRows(int x1, int y1, int x2, int y2, int x3, int y3,
                            String text1, String text2, String text3,
                            int[] m_array,
                            byte id) {
    Borders.drawBorderTop(215, 137);
    Borders.drawBorderBottom(215, 299);
    String[] nsort = new String[]{
        "\u5934\u76d4", "\u8863\u670d", "\u6b66\u5668", "\u9970\u54c1", "\u9053\u5177"};
    g.drawString(text1, x1, y1 + 3, 20);
    g.drawString(text2, x2, y2 + 3, 20);
    g.drawString(text3, x3, y3 + 3, 20);
    for (int ii = cursor; ii < cursor + level2; ii++) {
      drawImageClipped(
          g, 99, x1 - 52, y1 + 24 + 7 - 17 + (ii - cursor) * id, 20, x1,
          y1 + 24 + 7 + (ii - cursor) * id, 11, 11);

      parseEntry(m_array[cursor + (ii - cursor)]);
      g.drawString(logBuffer.toString(), 17 + x1, -4 + y1 + 3 + 24 + 7 + (ii - cursor) * id, 20);

      // 绘制产品类别
      g.drawString(nsort[titleIndex], -17 + x2 + 17, -4 + y2 + 3 + 24 + 7 + (ii - cursor) * id, 20);

      g.drawString(statusBuffer.toString(), 12 + x3 + 17 - 31, -4 + y3 + 3 + 24 + 7 + (ii - cursor) * id, 20);
    }

  }

  /**
   * Paints a single box through Painter.paintBox, placed relative to x and y.
   */
  public static void drawLeftPanel(int x, int y) {
    Painter.paintBox(
        g, 40, x - 155,
        y + 237, 20, x,
        y + 307, 30, 13);
  }

  public static void drawRightPanel(int x, int y) {
    Painter.paintBox(
        g, 40, x + 55,
        y + 223, 20, x + 210,
        y + 307, 30, 13);
  }

  /**
   * Paints one box at each anchor, then nowFrames 15-pixel segments after the left one; with
   * nowFrames 3 their right-edge arguments are leftX + 60, + 75 and + 90.
   */
  public static void drawPanels(int leftX, int leftY, int rightX, int rightY,
                                int nowFrames) {
    Painter.paintBox(
        g, 99, leftX + 50 - 77,
        leftY + 50 - 23, 20, leftX + 50,
        leftY + 50, 35, 22);
    Painter.paintBox(
        g, 99, rightX + 50 - 77,
        rightY + 50 - 23, 20, rightX + 50,
        rightY + 50, 35, 22);
    for (int ii = 0; ii < nowFrames; ii++) {
      Painter.paintBox(g, 99,
                       leftX + 50 + 10 + ii * 15 - 87,
                       leftY + 50 - 23, 20, leftX + 50 + 10 + ii * 15,
                       leftY + 50, 15, 22);
    }
  }

  /**
   * Slot 3 with sequence 3 is redirected to slot 98. When flip is false, setSequence is used;
   * otherwise setSequenceSpeed(seqId, 0) is used.
   */
  public static void drawSpriteSlot(int index, int seqId, int x, int y,
                                    boolean flip) {
    if (index == 3 && seqId == 3) {
      index = 98;
    }
    if (!flip) {
      sprites[index].setSequence(seqId);
    }
    else {
      sprites[index].setSequenceSpeed(seqId, 0);
    }
    sprites[index].setPosition(x, y);
    sprites[index].draw();
  }

  /**
   * Enemy slots 0 and 2 both use slot 4 when sequence 3 is requested.
   */
  public static void drawEnemySlot(int index, int seqId, int x, int y,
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
      enemyList[index].setSequenceSpeed(seqId, 0);
    }
    enemyList[index].setPosition(x, y);
    enemyList[index].draw();
  }

  // Splits textBuffers[x1 + 50] at its '$' marks into three fields; a leading
  // full-width digit selects titleIndex.
  public static void parseEntry(int x1) {
    logBuffer = new StringBuffer();
    infoBuffer = new StringBuffer();
    statusBuffer = new StringBuffer();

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
      titleIndex = 0;
    }
    else if (strs2[0] == '１') {
      titleIndex = 1;
    }
    else if (strs2[0] == '２') {
      titleIndex = 2;
    }
    else if (strs2[0] == '３') {
      titleIndex = 3;
    }
    else if (strs2[0] == '４') {
      titleIndex = 4;
    }
    // For "２$A$B$40", titleIndex becomes 2, logBuffer "A", infoBuffer "B" and statusBuffer "40".
    logBuffer.append(textBuffers[x1 + 50].toString().substring(params[0] + 1,
        params[1]));
    infoBuffer.append(textBuffers[x1 + 50].toString().substring(params[1] + 1,
        params[2]));
    statusBuffer.append(textBuffers[x1 + 50].toString().substring(params[2] + 1,
        textBuffers[x1 + 50].toString().length()));
  }

  public void stepAction(int a1, int a2, int a3, int a4, int targetSpriteId,
                         int heroTarget, int seq, int baseX, int baseY) {
    // Runs only when a bonus is pending and no falling, alarm, frame, sprite-step or effect timer
    // is active; applyDamage sets spriteStep to 8, which holds the animation here until that timer
    // reaches zero.
    if (bonusActive != 0 && (moveCount == 0 || !animating) &&
        (enemyTurns == 0 || animating) &&
        !blocksFalling && !cellsFalling && !busy && alarmMode == 0 &&
        frameIndex2 == -1 &&
        spriteStep == 0 && effectTimerC == 0 &&
        !idle) {
      if (bonusActive == 1) {
        boolean a1Flag = false;
        if (heroTarget > 0) {
          a1Flag = true;
        }
        // The first call only arms the stage; units are created after hasFinishedA, and they are
        // drawn from the next call onward.
        if (damageStep == 0) {
          damageStep = 1;
        }
        else if (damageStep == 1) {
          if (hasFinishedA) {
            damageStep = 2;
            if (a1Flag) {
              sourceUnit = new SpriteAnimator(targetSpriteId, 0);
            }
            targetUnit = new SpriteAnimator(a1, 0);
            targetUnit.setSequenceSpeed(a2, 0);
            if (a1Flag) {
              sourceUnit.setSequenceSpeed(heroTarget, 0);
            }
          }
        }
        else if (damageStep == 2) {
          // The target always plays first; the source plays only if heroTarget > 0, otherwise
          // dialogDone is set as soon as the target finishes.
          targetUnit.setPosition(a3 + buffAttack,
                                 a4 + buffDefense);
          targetUnit.draw();
          if (targetUnit.finished) {
            inDialog = true;
            if (a1Flag) {
              sourceUnit.setPosition(baseX + bossSpriteId,
                                     baseY + debuffAttack);
              sourceUnit.draw();
              if (sourceUnit.finished) {
                dialogDone = true;
              }
            }
            else {
              dialogDone = true;
            }
          }
        }
      }
      else if (bonusActive == 2) {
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
        if (battleTurn == 0) {
          battleTurn = (byte) seq;
          sourceUnit = new SpriteAnimator(targetSpriteId, 0);
          if (isGotoA2) {
            targetUnit = new SpriteAnimator(a1, 0);
          }

          if (isGotoA2) {
            targetUnit.setSequenceSpeed(a2, 0);
          }
          sourceUnit.setSequenceSpeed(heroTarget, 0);
        }
        else if (battleTurn == seq && hasFinishedB) {
          // In this branch the source plays first and the target, if a2 > 0, follows.
          sourceUnit.setPosition(baseX + bossSpriteId,
                                 baseY + debuffAttack);
          sourceUnit.draw();
          if (sourceUnit.finished) {
            dialogDone = true;
            if (isGotoA2) {
              targetUnit.setPosition(a3 + buffAttack,
                                     a4 + buffDefense);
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
      // selectCase with the current level.
      if (canMove) {
        inDialog = false;
        dialogDone = false;
        damageStep = 0;
        bonusActive = 0;
        battleTurn = 0;
        hasFinishedA = false;
        hasFinishedB = false;
        selectCase(level);
      }
    }
  }

  /**
   * Counts entries whose field 0 equals what, across both cells and blocks.
   */
  public int countUnits(int what) {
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
  public int replaceCells(int oldValue, int newValue) {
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
   * 200 becomes -56.
   */
  public void setBarFill(int count, int value) {
    gaugeY = 8;
    gaugeFill = (byte) count;
    itemSpeed = (byte) value;
  }

  public void setGaugeFill(int count, int value) {
    effectTimerD = 8;
    effectFill = (byte) count;
    effectSpeed = (byte) value;
  }

  /**
   * Moves one unit from defenseReserve to defenseActive and sets the bar to 1, 1.
   */
  public void beginBonus() {
    defenseActive++;
    defenseReserve--;
    animating = true;
    setBarFill(1, 1);
  }

  /**
   * Both branches call markLines(false, false, true); animating only decides whether a unit
   * returns to the reserve or is taken from it.
   */
  public void toggleBonus() {
    if (animating) {
      defenseActive--;
      defenseReserve++;
      markLines(false, false, true);
    }
    else {
      defenseActive++;
      defenseReserve--;
      markLines(false, false, true);
    }
  }

  public void toggleBattle() {
    if (animating) {
      defenseActive--;
      defenseReserve++;
      // The first argument is always false. When markLines returns false, an active battle ends
      // with 10 enemy turns and the boss marked defeated, while an idle one starts with
      // playTurn(true).
      if (!markLines( -1 == 1, true, false)) {
        animating = false;
        enemyTurns = 10;
        hasBoss = false;
        bossDefeated = true;
      }
    }
    else {
      defenseActive++;
      defenseReserve--;
      if (!markLines( -1 == 1, true, false)) {
        animating = true;
        playTurn(true);
      }
    }
  }

  /**
   * Same end and start effects as toggleBattle, but applied without checking markLines.
   */
  public void switchBattle() {
    if (animating) {
      toggleBonus();
      animating = false;
      enemyTurns = 10;
      hasBoss = false;
      bossDefeated = true;
    }
    else {
      toggleBonus();
      animating = true;
      playTurn(true);
    }
  }

  /**
   * Integer division truncates toward zero. For -9 with effects[1] == 13, the loss first halves to
   * -4; with effects[0] == 5 it becomes -4 / 3 * 2 = -2. That is added to baseCosts[4][0],
   * valueChangeType becomes 2 and valueChangeAmount 2. A loss of -2 under code 5 becomes 0.
   */
  public void applyDamage(int type, int value) {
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
        // Code 6 passes a third of the loss to adjustValue and does not reduce value itself.
        adjustValue(4, value / 3);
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

    // Only type 4 sets the change display and spriteStep, which pauses stepAction for 8 steps.
    baseCosts[type][0] += value;
    if (type == 4) {
      if (value < 0) {
        valueChangeType = 2;
      }
      else {
        valueChangeType = 1;
      }
      valueChangeAmount = Math.abs(value);
      spriteStep = 8;
    }
  }
}
