/*
 * Draws and animates a two-grid tile board on a Nokia full-screen canvas, and runs the turn
 * sequence around it. runFrame is the per-frame driver: it paints the HUD, draws both grids twice
 * through drawCells and drawBlocks (resting tiles first, then moving and marked ones), and then
 * steps whichever phase is active. Those phases are falling cells, falling blocks, the column
 * slide-in wave, the match animation counted by frameIndex, and the attack animation counted by
 * attackFrame. advanceState separately walks alarmMode through a swap sequence. The phases share
 * the cells and blocks arrays, columnHeights, blockCount and the flag fields, and each one hands
 * over to the next: the match animation starts the cell fall, the cell fall ends in beginLevel
 * (which starts the block fall), and both the block fall and step 7 of alarmMode end in playTurn.
 */
package unnamed;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable {
    public byte mode;
    static int frameCounter3 = 0;
    public int colsA;
    public int level2;
    /**
     * Static; advanceState sets it to animTimer2 on every step and to bgmVolume on steps 3 and 5.
     */
    public static long frameDelay2 = 10L;
    public short bgmVolume;
    public int animTimer2;
    /**
     * One hundred shared animator slots. This class only touches slot 7 (2*3+1), drawn on the
     * highlighted marked tile during the match animation, and slot 8 (2*4+0), used for the trail
     * effects and the attack animation.
     */
    static SpriteAnimator[] sprites = new SpriteAnimator[20 * 5];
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
    int barFill;
    int barOffset;
    int gaugeFill;
    int defeatCount;
    int flashTimer;
    int busyTurns;
    public boolean dirty3;
    /**
     * While this is true, runFrame never draws the cursor.
     */
    public static boolean idle = true;
    public int bonusPoints;
    public int level;
    public boolean animating;
    public int bonusActive;
    public int defenseActive;
    public boolean hasBoss;
    public boolean bossDefeated;
    public int leftGauge;
    public int rightGauge;
    /**
     * Only row 4 is read here: runFrame scales leftGauge by [4][0]/[4][2], so [4][2] must be
     * non-zero or the integer division throws ArithmeticException.
     */
    public static short[][] myHashtable33 = {{0, 99, 99}, {0, 99, 99}, {0, 99, 99}, {0, 99, 99}, {99, 7, 100}};
    /**
     * Row 4 scales rightGauge the same way as the left table; with the initial 100/100 the fill
     * equals rightGauge.
     */
    public static short[][] hashtable5 = {{99, 99, 99}, {99, 99, 99}, {99, 99, 99}, {99, 99, 99}, {100, 1, 100}};
    public int charIndex;
    public int charWidth;
    public short charSkill;
    public short charStatus;
    public short charFace;
    public short charClass;
    public int battleX;
    public int slideStep;
    public int slideLimit;
    public int cycleStep;
    /**
     * -1 means no attack animation; any other value is counted up by runFrame until it reaches 4.
     */
    public int attackFrame;
    /**
     * -1 means no match animation is running. Otherwise runFrame increments it each frame until it
     * equals mapWidth, and drawCells and drawBlocks use it as the column of the 32-pixel frame
     * strip passed with index 6.
     */
    public int frameIndex;
    /**
     * Frame count that ends the match animation; drawCells and drawBlocks set it to 11 whenever
     * they draw the highlighted marked tile.
     */
    public int mapWidth;
    public int mapLayer2;
    public int lastEvent;
    /**
     * -1 disables highlighting. Values 0–3 highlight tiles of that kind and pass index 4 to
     * drawPart; values 4–7 highlight kind lastBattleId-4 and pass index 5.
     */
    public static int lastBattleId = -1;
    public boolean attackFlag;
    /**
     * 0 means idle. advanceState counts non-zero values upward, swapping on each step and
     * resolving the turn when the value reaches 7.
     */
    public int alarmMode;
    public boolean didPressFire;
    public short[][][] animFrames;
    public short[][][] effectFrames;
    public int candidateX;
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
    /**
     * Indexed by 2*column for cells and 2*column+1 for blocks, so the two grids interleave. [k][0]
     * is a vertical offset added to every tile in that column; [k][1]==1 lets runFrame move the
     * row during the slide-in wave.
     */
    public short[][] columnHeights;
    /**
     * Resting [2] offset for each cell during the cell fall; runFrame drives cells[r][c][2] toward
     * it.
     */
    public short[][] cellBaseY;
    public short[][] blockBaseY;
    /**
     * Per tile: [0] is the kind 0–6 (a ones digit above 6 is never drawn), with 10 added once the
     * tile is marked; [1] is the group, where -1 is collected after the attack animation; [2] is
     * the current vertical offset.
     */
    public short[][][] cells;
    public short[][][] blocks;
    private final byte variant;
    /**
     * Read here only for the kind-6 flicker: animTick % 6 above 2 picks one horizontal adjust,
     * otherwise the other.
     */
    static long animTick;
    /**
     * Static and shared by every draw call in this class, so it has to be set before runFrame or
     * the draw methods run.
     */
    static Graphics graphics;
    boolean stateFlag;

    /**
     * With paint true, draws every unmarked cell that has no animFrames offset. With paint false,
     * draws the cells that do have an offset (shifted by it), plus the marked cells while
     * frameIndex runs, so a true pass followed by a false pass layers moving tiles over resting
     * ones. A tile's position is startX + r*cellWidth, startY + c*cellHeight, plus the column's
     * columnHeights offset and the tile's own [2]. The first coordinate pair sent to drawPart is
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
                    if (!paint && frameIndex == -1 && animFrames[r][c][0] == 0) {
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
                        if ((animTick % 6L) > 2) {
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
                                // Highlight test: lastBattleId 6 matches kind 2 and passes 5 to
                                // drawPart, while lastBattleId 1 matches kind 1 and passes 4;
                                // every other cell uses 2.
                                if (lastBattleId >= 0 && (cells[r][c][0] >= 10 ? cells[r][c][0] - 10 : cells[r][c][0]) == (lastBattleId >= 4 ? lastBattleId - 4 : lastBattleId)) {
                                    drawPart(graphics, (lastBattleId >= 4 ? 5 : 4),
                                            startX + r * cellWidth - (cells[r][c][0] >= 10 ? cells[r][c][0] - 10 : cells[r][c][0]) * dialogWidth + effectW + effectXAdjust, startY + c * cellHeight + effectH + effectYAdjust + columnHeights[r * 2][0] + cells[r][c][2],
                                            20,
                                            startX + r * cellWidth + effectW, startY + c * cellHeight + effectH + columnHeights[r * 2][0] + cells[r][c][2],
                                            spriteWidth, spriteHeight);
                                } else {
                                    drawPart(graphics, 2,
                                            startX + r * cellWidth - (cells[r][c][0] >= 10 ? cells[r][c][0] - 10 : cells[r][c][0]) * dialogWidth + effectW + effectXAdjust, startY + c * cellHeight + effectH + effectYAdjust + columnHeights[r * 2][0] + cells[r][c][2],
                                            20,
                                            startX + r * cellWidth + effectW, startY + c * cellHeight + effectH + columnHeights[r * 2][0] + cells[r][c][2],
                                            spriteWidth, spriteHeight);
                                }
                            }
                        } else if (animFrames[r][c][0] != 0) {
                            if (lastBattleId >= 0 && cells[r][c][0] == (lastBattleId >= 4 ? lastBattleId - 4 : lastBattleId)) {
                                drawPart(graphics, (lastBattleId >= 4 ? 5 : 4),
                                        animFrames[r][c][0] + startX + r * cellWidth - cells[r][c][0] * dialogWidth + effectW + effectXAdjust, animFrames[r][c][1] + startY + c * cellHeight + effectH + effectYAdjust + columnHeights[r * 2][0] + cells[r][c][2],
                                        20,
                                        animFrames[r][c][0] + startX + r * cellWidth + effectW, animFrames[r][c][1] + startY + c * cellHeight + effectH + columnHeights[r * 2][0] + cells[r][c][2],
                                        spriteWidth, spriteHeight);
                            } else {
                                drawPart(graphics, 2,
                                        animFrames[r][c][0] + startX + r * cellWidth - cells[r][c][0] * dialogWidth + effectW + effectXAdjust, animFrames[r][c][1] + startY + c * cellHeight + effectH + effectYAdjust + columnHeights[r * 2][0] + cells[r][c][2],
                                        20,
                                        animFrames[r][c][0] + startX + r * cellWidth + effectW, animFrames[r][c][1] + startY + c * cellHeight + effectH + columnHeights[r * 2][0] + cells[r][c][2],
                                        spriteWidth, spriteHeight);
                            }
                        }
                    } else if (frameIndex > -1 && !paint && (cells[r][c][0] != 15) && (cells[r][c][0] != 16)) {
                        if (lastBattleId >= 0 && (cells[r][c][0] - 10) == (lastBattleId >= 4 ? lastBattleId - 4 : lastBattleId)) {
                            if (cells[r][c][1] != 0) {
                                // Drawing the highlighted marked tile stretches the match
                                // animation to 11 frames before runFrame ends it.
                                mapWidth = 11;
                                sprites[2 * 3 + 1].setPosition(startX + r * cellWidth + effectW + effectXAdjust + 17, startY + c * cellHeight + effectH + effectYAdjust + 23);
                                sprites[2 * 3 + 1].draw();
                            }
                        } else if (cells[r][c][1] != 0) {
                            // Uses 32x32 frames: frameIndex selects the column and 4 - (kind - 10)
                            // the row. For example, kind 12 at frameIndex 3 offsets the first pair
                            // by -96 and -64; mapLayer2 and lastEvent shift both pairs.
                            drawPart(graphics, 6,
                                    frameIndex * -32 + mapLayer2 + startX + r * cellWidth + effectW + effectXAdjust, (4 - (cells[r][c][0] - 10)) * -32 + lastEvent + startY + c * cellHeight + effectH + effectYAdjust + columnHeights[r * 2][0],
                                    20,
                                    mapLayer2 + startX + r * cellWidth + effectW, lastEvent + startY + c * cellHeight + effectH + columnHeights[r * 2][0],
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
                    if (!paint && frameIndex == -1 && effectFrames[r][c][0] == 0) {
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
                        if ((animTick % 6L) > 2) {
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
                                if (lastBattleId >= 0 && (blocks[r][c][0] >= 10 ? blocks[r][c][0] - 10 : blocks[r][c][0]) == (lastBattleId >= 4 ? lastBattleId - 4 : lastBattleId)) {
                                    drawPart(graphics, (lastBattleId >= 4 ? 5 : 4),
                                            startX + r * blockColumnSpacing - (blocks[r][c][0] >= 10 ? blocks[r][c][0] - 10 : blocks[r][c][0]) * dialogWidth + effectW + effectXAdjust, startY + c * cellHeight + effectH + effectYAdjust + columnHeights[r * 2 + 1][0] + blocks[r][c][2],
                                            20,
                                            startX + r * blockColumnSpacing + effectW, startY + c * cellHeight + effectH + columnHeights[r * 2 + 1][0] + blocks[r][c][2],
                                            spriteWidth, spriteHeight);
                                } else {
                                    drawPart(graphics, 2,
                                            startX + r * blockColumnSpacing - (blocks[r][c][0] >= 10 ? blocks[r][c][0] - 10 : blocks[r][c][0]) * dialogWidth + effectW + effectXAdjust, startY + c * cellHeight + effectH + effectYAdjust + columnHeights[r * 2 + 1][0] + blocks[r][c][2],
                                            20,
                                            startX + r * blockColumnSpacing + effectW, startY + c * cellHeight + effectH + columnHeights[r * 2 + 1][0] + blocks[r][c][2],
                                            spriteWidth, spriteHeight);
                                }
                            }
                        } else if (effectFrames[r][c][0] != 0) {
                            // Moving blocks shift both coordinate pairs by their effectFrames
                            // offsets.
                            if (lastBattleId >= 0 && blocks[r][c][0] == (lastBattleId >= 4 ? lastBattleId - 4 : lastBattleId)) {
                                drawPart(graphics, (lastBattleId >= 4 ? 5 : 4),
                                        effectFrames[r][c][0] + startX + r * blockColumnSpacing - blocks[r][c][0] * dialogWidth + effectW + effectXAdjust, effectFrames[r][c][1] + startY + c * cellHeight + effectH + effectYAdjust + columnHeights[r * 2 + 1][0] + blocks[r][c][2],
                                        20,
                                        effectFrames[r][c][0] + startX + r * blockColumnSpacing + effectW, effectFrames[r][c][1] + startY + c * cellHeight + effectH + columnHeights[r * 2 + 1][0] + blocks[r][c][2],
                                        spriteWidth, spriteHeight);
                            } else {
                                drawPart(graphics, 2,
                                        effectFrames[r][c][0] + startX + r * blockColumnSpacing - blocks[r][c][0] * dialogWidth + effectW + effectXAdjust, effectFrames[r][c][1] + startY + c * cellHeight + effectH + effectYAdjust + columnHeights[r * 2 + 1][0] + blocks[r][c][2],
                                        20,
                                        effectFrames[r][c][0] + startX + r * blockColumnSpacing + effectW, effectFrames[r][c][1] + startY + c * cellHeight + effectH + columnHeights[r * 2 + 1][0] + blocks[r][c][2],
                                        spriteWidth, spriteHeight);
                            }
                        }
                    } else if (frameIndex > -1 && !paint && (blocks[r][c][0] != 15) && (blocks[r][c][0] != 16)) {
                        // Marked blocks follow the same rules as marked cells, including
                        // stretching mapWidth to 11 when the highlighted tile is drawn.
                        if (lastBattleId >= 0 && (blocks[r][c][0] - 10) == (lastBattleId >= 4 ? lastBattleId - 4 : lastBattleId)) {
                            if (blocks[r][c][1] != 0) {
                                mapWidth = 11;
                                sprites[2 * 3 + 1].setPosition(startX + r * blockColumnSpacing + effectW + effectXAdjust + 17, startY + c * cellHeight + effectH + effectYAdjust + 23);
                                sprites[2 * 3 + 1].draw();
                            }
                        } else if (blocks[r][c][1] != 0) {
                            drawPart(graphics, 6,
                                    frameIndex * -32 + mapLayer2 + startX + r * blockColumnSpacing + effectW + effectXAdjust, (4 - (blocks[r][c][0] - 10)) * -32 + lastEvent + startY + c * cellHeight + effectH + effectYAdjust + columnHeights[r * 2][0],
                                    20,
                                    mapLayer2 + startX + r * blockColumnSpacing + effectW, lastEvent + startY + c * cellHeight + effectH + columnHeights[r * 2][0],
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
     * Runs one step of the swap sequence whenever alarmMode is non-zero, and does nothing at 0.
     * Steps below 7 clear ghosts, set didPressFire from the parity of alarmMode (true on odd
     * steps), call the swap for the cursor position and advance alarmMode. Step 7 resolves the
     * turn and returns alarmMode to 0. Starting at 1, this gives six swap calls that differ only
     * in didPressFire, unless charIndex or charWidth change in between.
     */
    public void advanceState() {
        if (alarmMode != 0) {
            frameDelay2 = animTimer2;
            // Resolves the turn the same way as the end of a block fall in runFrame. While
            // animating, a positive bonusActive clears defenseActive; otherwise a positive
            // defenseActive clears bonusActive. Whichever stays positive then fixes animating, and
            // with both at zero animating is kept. For example, animating with bonus 2 and defense
            // 3 ends in playTurn(true).
            if (alarmMode == 7) {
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
                alarmMode = 0;
                return;
            }
            clearGhosts();
            if (alarmMode % 2 == 1) {
                didPressFire = true;
            } else {
                didPressFire = false;
            }
            // On steps 3 and 5, markLines runs with attackFlag raised. If it returns true, the
            // sequence stops at once without swapping and attackFlag stays true.
            if (alarmMode == 3 || alarmMode == 5) {
                frameDelay2 = bgmVolume;
                attackFlag = true;
                if (markLines(false, true, false)) {
                    alarmMode = 0;
                    return;
                }
                attackFlag = false;
            }
            // The parities of charIndex and charWidth choose the swap. Both even gives
            // swapCellsMode(charIndex/2, charWidth/2, true, true). charIndex 3 with charWidth 4
            // gives swapCellsMode(2, 2, false, true). charIndex 4 with charWidth 5 gives
            // swapCellsDownMode(2, 2, true, true). Both odd uses (charIndex-1)/2 with false.
            if ((charIndex % 2 == 0) && (charWidth % 2 == 0)) {
                swapCellsMode(charIndex / 2, charWidth / 2, true, true);
            } else if ((charIndex % 2 == 1) && (charWidth % 2 == 0)) {
                swapCellsMode(((charIndex - 1) / 2) + 1, charWidth / 2, false, true);
            } else if ((charIndex % 2 == 0) && (charWidth % 2 == 1)) {
                swapCellsDownMode(charIndex / 2, ((charWidth - 1) / 2), true, true);
            } else {
                swapCellsDownMode((charIndex - 1) / 2, ((charWidth - 1) / 2), false, true);
            }
            // Step 7 is reached on the call after step 6.
            alarmMode++;
        }
    }

    /**
     * Draws one frame and steps every active phase in a fixed order: HUD and both grids, cell
     * fall, block fall, slide-in wave, cursor, side slots, match animation, then attack animation.
     * Effects drawn at the end therefore sit above the grids.
     */
    public void runFrame() {
        drawBackground(true);
        TextRenderer.setTextStyle(83);
        drawPanel(1, 0, 120, 160, false);
        graphics.setColor(0xff0000);
        // The left gauge length is leftGauge scaled by [4][0]/[4][2], truncated, plus 1. With the
        // initial 99/100 and leftGauge 100, it is 99 + 1 = 100.
        drawGauge(10, 239, myHashtable33[4][0] * leftGauge / myHashtable33[4][2] + 1, 1);
        graphics.setColor(0xff0000);
        // Fill f = hashtable5[4][0]*rightGauge/hashtable5[4][2]. The meter gets x = 140 +
        // rightGauge - f and length f + 2, so its right end stays at 140 + rightGauge + 2. For
        // example, [4][0] 40 and rightGauge 80 give f 32, x 188 and length 34.
        drawMeter(140 + (rightGauge - hashtable5[4][0] * rightGauge / hashtable5[4][2]), 239, hashtable5[4][0] * rightGauge / hashtable5[4][2] + 2, 1);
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
                        if (cells[r][c][2] == cellBaseY[r][c] - slideStep) {
                            cells[r][c][2] = cellBaseY[r][c];
                        } else if (cells[r][c][2] == cellBaseY[r][c] + battleX) {
                            cells[r][c][2] = (short) (cellBaseY[r][c] - slideStep);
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
                        if (blocks[r][c][2] == blockBaseY[r][c] - slideStep) {
                            blocks[r][c][2] = blockBaseY[r][c];
                        } else if (blocks[r][c][2] == blockBaseY[r][c] + battleX) {
                            blocks[r][c][2] = (short) (blockBaseY[r][c] - slideStep);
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
                        } else if (cells[r][c][2] == slideLimit) {
                            cells[r][c][2] = (short) (cycleStep * -1);
                        } else if (cells[r][c][2] < 0) {
                            cells[r][c][2] += (entityTimer);
                            if (cells[r][c][2] >= 0) {
                                cells[r][c][2] = (short) slideLimit;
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
                        } else if (blocks[r][c][2] == slideLimit) {
                            blocks[r][c][2] = (short) (cycleStep * -1);
                        } else if (blocks[r][c][2] < 0) {
                            blocks[r][c][2] += (entityTimer);
                            if (blocks[r][c][2] >= 0) {
                                blocks[r][c][2] = (short) slideLimit;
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
            // On the frame row 0 reaches 0 or more, hasBoss is set when animating and bossDefeated
            // otherwise; busy is cleared on a later frame through the else branch.
            if (columnHeights[0][0] >= 0) {
                if (animating) {
                    hasBoss = true;
                } else {
                    bossDefeated = true;
                }
            }
        } else {
            busy = false;
        }
        // The cursor is drawn only when no fall, slide, swap sequence or match animation is active
        // and neither idle nor dirty3 is set.
        if (!blocksFalling && !cellsFalling && !busy && alarmMode == 0 && frameIndex == -1 && !idle && !dirty3) {
            drawCursor();
        }
        drawSpellBar();
        drawOrbSlot(hudVisible, flashTimer, buffAttack, buffDefense, barWidth, barHeight, barX, barFill, barLength, barOffset);
        drawSlot(bossStage + 17, busyTurns, bossSpriteId, debuffAttack, encounterCount, gaugeY, barY, gaugeFill, effectTimerD, defeatCount);
        // The match animation waits while an attack animation runs, and frameIndex is bumped
        // before anything is drawn for the frame.
        if (frameIndex >= 0 && attackFrame == -1) {
            frameIndex++;
            // Reaching mapWidth ends the animation and starts the cell fall. The rest of this
            // block still runs this frame, but with charFace at -1 no trail is drawn.
            if (frameIndex == mapWidth) {
                clearFlags();
                updateWeights();
                cellsFalling = true;
                frameIndex = -1;
                attackFrame = -1;
                charFace = -1;
                charClass = -1;
            }
            sprites[2 * 3 + 1].advanceFrame();
            // Frame 9 draws no trail. The trail runs from (charFace, charClass) toward (charSkill
            // - 3, charStatus - 18) in quarter steps truncated toward zero. For example, charFace
            // 20 and charSkill 63 give a step of 10, so at frameIndex 4 the three frames sit at x
            // 40, 50 and 60, the last one on the target.
            if (charFace != -1 && frameIndex != 9) {
                if (animating) {
                    if (frameIndex == 5) {
                        // Applied once per animation, on frame 5, with bonusPoints negated.
                        slideRightChar(4, -bonusPoints);
                    }
                    // While animating, the trail aims at bossSpriteId and debuffAttack; otherwise
                    // it aims at buffAttack and buffDefense.
                    charSkill = bossSpriteId;
                    charStatus = debuffAttack;
                } else {
                    if (frameIndex == 5) {
                        slideLeftChar(4, -bonusPoints);
                    }
                    charSkill = buffAttack;
                    charStatus = buffDefense;
                }
                drawEffect(frameIndex - 2, charFace + ((charSkill - 3 - charFace) / 4) * (frameIndex - 2), charClass + ((charStatus - 18 - charClass) / 4) * (frameIndex - 2));
                drawEffect(frameIndex - 1, charFace + ((charSkill - 3 - charFace) / 4) * (frameIndex - 1), charClass + ((charStatus - 18 - charClass) / 4) * (frameIndex - 1));
                drawEffect(frameIndex, charFace + ((charSkill - 3 - charFace) / 4) * frameIndex, charClass + ((charStatus - 18 - charClass) / 4) * frameIndex);
            }
            // Slot 7 changes sequence speed at frames 3 and 5, after advanceFrame has already run
            // for this frame.
            if (frameIndex == 3) {
                sprites[2 * 3 + 1].setSequenceSpeed(1, 0);
            }
            if (frameIndex == 5) {
                sprites[2 * 3 + 1].setSequenceSpeed(2, 0);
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

}
