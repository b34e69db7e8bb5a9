/*
 * Draws the battle screen of a full-screen Nokia canvas: four magic gauges, two combatant slots
 * with rising number overlays and "magic available" hints, a grid cursor, a bottom bar of skill
 * buttons with a pop-up cost panel, and the title and menu screens. drawSpellBar arms the
 * partyStats and partyLevels countdowns when a button becomes usable, and drawOrbSlot and drawSlot
 * count them down to show the hints. The timers anchorRow, caseIndex, barX, barY, barLength and
 * effectTimerD drop by one on each draw call, so each draw method is expected to run once per
 * frame. All drawing goes through the static graphics, and the methods restore the full 240x320
 * clip after clipped blits.
 */
package unnamed;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable{
	/**
	 * flagBu is set to 1 by drawSpellBar the first time a left-side button passes checkSlot;
	 * drawOrbSlot shows no hint while flagBu, flagE3, battleCount or experience equals 1.
	 */
	public static int flagE3, battleCount, experience, flagBu;
	public static short keyRepeat, lastItemId = -1;
	static boolean inSelection = true;
	public static int[] flagsArray = new int[6];
	/**
	 * Six values that resetLevel copies into flagsArray, which drawIconRow then draws in drawMenu.
	 */
	public static int[] blockCounts = new int[] { 19, 8, 5, 14, 6, 1 };
	public static int difficulty2 = 0;
	public static boolean isInfoOpen = false;
	public static int charClass2 = 1;
	/**
	 * resetLevel picks a row by charClass2, so only values 0 to 2 index a row; with the default
	 * difficulty2 of 0 the row is {2, 1, 3, 2, 0, 1}.
	 */
	public static short[][] dirTable = new short[][] { { 2, 1, 3, 2, 0, 1 }, { 1, 2, 0, 1, 3, 2 }, { 1, 3, 2, 0, 1, 2 } };
	public static int[] baseStats = new int[6], altBaseStats = new int[6];
	/**
	 * Added to an id to index textBuffers for the "use" label in drawSlot and drawOrbSlot, so id 4
	 * reads textBuffers[101].
	 */
	public static int defaultSpriteId = 97;
	public int menuIndex;
	/**
	 * Shared sprite slots addressed by fixed ids here: 3 for the cursor, 9 and 10 for the orb
	 * slots, and the caller's spriteId in drawSlot.
	 */
	static SpriteAnimator[] sprites = new SpriteAnimator[100];
	boolean hasFinishedA;
	boolean hasFinishedB;
	boolean canMove;
	static short bossStage = 0;
	static boolean hudVisible = false;
	/**
	 * barX, barY and barLength each lose one per drawOrbSlot or drawSlot call while their overlay
	 * is showing; barY is both the timer and the rise height of drawSlot's lower number.
	 */
	int barX;
	int barY;
	int barLength;
	int effectTimerD;
	int caseIndex;
	/**
	 * One countdown per spell button: -1 means the button was unusable last frame, a positive
	 * value means a hint is still rising, and 0 means the hint has ended.
	 */
	int[] partyStats;
	int[] partyLevels;
	int cursorRow2;
	int anchorRow;
	public int moveCount;
	public int enemyTurns;
	public boolean dirty3;
	public int selectedIndex;
	public static short[] bossFlags = new short[6];
	public static boolean idle = true;
	public int level;
	public boolean animating;
	public int gaugeWidth;
	public static short[][] costTable = new short[][] { { 0, 99, 99 }, { 0, 99, 99 }, { 0, 99, 99 }, { 0, 99, 99 }, { 99, 7, 100 } };
	/**
	 * Column 0 is the current value and column 2 the maximum; drawMagicGauges reads rows 0 to 3.
	 */
	public static short[][] damageTableB = new short[][] { { 99, 99, 99 }, { 99, 99, 99 }, { 99, 99, 99 }, { 99, 99, 99 }, { 100, 1, 100 } };
	public int charIndex;
	public int charWidth;
	public boolean blink;
	public int menuState;
	public int cellHeight;
	public short cellWidth;
	public boolean busy;
	/**
	 * Indexed by skill id for button text and by id plus defaultSpriteId for "use" labels; entries
	 * must be filled before those lookups or toString fails.
	 */
	static StringBuffer[] textBuffers = new StringBuffer[200];
	private final byte layoutMode;
	static long animTime;
	static byte fontSize = 10;
	StringBuffer hintText;
	/**
	 * Scroll position passed to drawScrollingText; reset to 0 when a left button first becomes
	 * usable.
	 */
	static int textOffset = 0;
	static byte lineHeight = 23;
	/**
	 * Every draw method uses this context, so it has to be assigned before any of them run.
	 */
	static Graphics graphics;

    // 绘制四种魔法值的槽条与数值
    public void drawMagicGauges() {
        // Dark full-width tracks go first, then the bright fills are drawn on top of them.
        try {
            graphics.setColor(1, 83, 9);
            fillBar(193, 272, gaugeWidth, 1);
            graphics.setColor(129, 0, 27);
            fillBar(193, 283, gaugeWidth, 1);
            graphics.setColor(117, 86, 0);
            fillBar(193, 294, gaugeWidth, 1);
            graphics.setColor(0, 83, 98);
            fillBar(193, 305, gaugeWidth, 1);
            // Each fill is current*gaugeWidth/max wide and starts at 193 + gaugeWidth - fill, so
            // it ends flush at the track's right edge; with gaugeWidth 40 and 50 of 100 the fill
            // is 20 wide at x 213. Each inner try means a zero maximum skips only that bar.
            try {
                graphics.setColor(25, 238, 8);
                fillBar(146 + (gaugeWidth - damageTableB[0][0] * gaugeWidth / damageTableB[0][2]) + 47, 272, damageTableB[0][0] * gaugeWidth / damageTableB[0][2], 1);
            } catch (Exception e) {}
            try {
                graphics.setColor(237, 47, 44);
                fillBar(146 + (gaugeWidth - damageTableB[3][0] * gaugeWidth / damageTableB[3][2]) + 47, 283, damageTableB[3][0] * gaugeWidth / damageTableB[3][2], 1);
            } catch (Exception e) {}
            try {
                graphics.setColor(255, 255, 0);
                fillBar(146 + (gaugeWidth - damageTableB[2][0] * gaugeWidth / damageTableB[2][2]) + 47, 294, damageTableB[2][0] * gaugeWidth / damageTableB[2][2], 1);
            } catch (Exception e) {}
            try {
                graphics.setColor(92, 233, 245);
                fillBar(146 + (gaugeWidth - damageTableB[1][0] * gaugeWidth / damageTableB[1][2]) + 47, 305, damageTableB[1][0] * gaugeWidth / damageTableB[1][2], 1);
            } catch (Exception e) {}
            // Rows are drawn in the order 0, 3, 2, 1 so the values line up with the green, red,
            // yellow and blue tracks above.
            drawNumber(damageTableB[0][0], 74, 271);
            drawNumber(damageTableB[3][0], 74, 282);
            drawNumber(damageTableB[2][0], 74, 293);
            drawNumber(damageTableB[1][0], 74, 304);
        } catch (Exception e) {}
    }

    /**
     * Draws one combatant sprite along with its optional upper and lower number overlays and the
     * hint text above it. The caller passes topTimer, while the lower overlay runs on the barY
     * field.
     */
    public void drawSlot(int spriteId, int sequence, int x, int y, int bottomKind, int bottomValue, int select, int topKind, int topTimer, int topValue) {
    	int offsetX = 0;
    	int bottomOffset = 0;
    	int topOffset = 0;
        // While anchorRow counts down, a "use" label with the item name is drawn; y grows with
        // anchorRow, so the text climbs 2 pixels per frame until the count reaches 0.
        if (anchorRow!=0&&enemyTurns==0) {
            anchorRow--;
            short[] ss = {10, 0, 14, 11, 12, 2, 7};
            // Levels above 75 go through ss, so level 78 gives ss[2] = 14 and textBuffers[111];
            // lower levels subtract 26, so level 30 gives textBuffers[101].
            int key = level > 75 ? ss[level - 76] : level - 26;
            drawOutlinedText(graphics, "使用" + textBuffers[key + defaultSpriteId].toString(), x - 2, y - 47 - cursorRow2 * 2 + anchorRow * 2 - 18, 16777215, 16404760, 17);
        } else if (!busy && canMove && select == 0 && barY == 0 && !idle && enemyTurns==0) {
            int hasAny = 0;
            int maxValue = 0;
            hintText = new StringBuffer();
            // Each slot still counting lists its 1-based number and loses one per frame, so slots
            // 1 and 3 counting give "13" plus the suffix. The largest remaining count sets the
            // height, so the hint rises until every count reaches 0.
            for (int index = 0; index < partyLevels.length; index++) {
                if (partyLevels[index] > 0) {
                    hasAny = 1;
                    if (partyLevels[index] > maxValue) {
                       maxValue = partyLevels[index];
                    }
                    partyLevels[index]--;
                    if (index == 0) {
                        hintText.append("1");
                    } else {
                        hintText.append("" + (index + 1));
                    }
                }
            }
            if (hasAny != 0) {
                hintText.append("魔法可用");
                drawOutlinedText(graphics, hintText.toString(), x - 2, y - 47  - cursorRow2 * 2 + maxValue * 2 - 18, 16777215, 16404760, 17);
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
            if (barY != 0) {
        		barY--;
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
                    	drawImageClipped(graphics, 52, x - 34 + shift, y - 29 + barY * 2, 20, x - 34 + shift, y - 29 + barY * 2, 8, 13);
                    } else {
                    	drawImageClipped(graphics, 52, x - 34 - 8 + shift, y - 29 + barY * 2, 20, x - 34 + shift, y - 29 + barY * 2, 8, 13);
                    }
                }
                // Values are split into digits and shifted left 9 per extra digit; 125 shows cells
                // 3, 4 and 7 with a shift of -18.
                if (bottomValue > 99) {
                	drawImageClipped(graphics, 52, x - 34 + 8 - (bottomValue / 100 + 2) * 8 + shift, y - 29 + barY * 2, 20, x - 34 + 8 + shift, y - 29 + barY * 2, 8, 13);
                	drawImageClipped(graphics, 52, x - 34 + 16 - (bottomValue % 100 / 10 + 2) * 8 + shift, y - 29 + barY * 2, 20, x - 34 + 16 + shift, y - 29 + barY * 2, 8, 13);
                	drawImageClipped(graphics, 52, x - 34 + 24 - (bottomValue % 10 + 2) * 8 + shift, y - 29 + barY * 2, 20, x - 34 + 24 + shift, y - 29 + barY * 2, 8, 13);
                } else if (bottomValue > 9) {
                	drawImageClipped(graphics, 52, x - 34 + 8 - (bottomValue / 10 + 2) * 8 + shift, y - 29 + barY * 2, 20, x - 34 + 8 + shift, y - 29 + barY * 2, 8, 13);
                	drawImageClipped(graphics, 52, x - 34 + 16 - (bottomValue % 10 + 2) * 8 + shift, y - 29 + barY * 2, 20, x - 34 + 16 + shift, y - 29 + barY * 2, 8, 13);
                } else {
                	drawImageClipped(graphics, 52, x - 34 + 8 - (bottomValue + 2) * 8, y - 29 + barY * 2, 20, x - 34 + 8, y - 29 + barY * 2, 8, 13);
                }
                graphics.translate(-27, 26 - (topTimer == 0 ? 0 : 4));
                graphics.setClip(0, 0, 240, 320);
            }
            if (barY % 2 == 0 && bottomKind == 2) {
                bottomOffset = 4;
            }
        }
        if (barY == 0) {
        	bottomOffset = 0;
        }
        // When both overlays would shake on the same frame, only one 4-pixel offset is kept, so
        // the sprite never jumps 8.
        if (barY != 0 && topTimer != 0 && bottomOffset != 0 && topOffset != 0) {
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
        	drawImageClipped(graphics, 42, (int) (x - animTime % 3L * 37L) - 21, y - 13, 20, x - 21, y - 13, 37, 16);
        }
    }

    /**
     * Mirrors drawSlot for sprite 9 (player) or 10, using caseIndex, partyStats, barLength and
     * barX in place of anchorRow, partyLevels, effectTimerD and barY. Shakes use -4, and the
     * overlay frame shows when animating is true instead of false.
     */
    public void drawOrbSlot(boolean isPlayer, int key, int x, int y, int leftKind, int leftValue, int leftTimer, int topKind, int topTimer, int topValue) {
    	byte slotId = (byte) ((isPlayer ? 9 : 10));
    	int leftOffset = 0;
    	int topOffset = 0;
        if (caseIndex!=0) {
            caseIndex--;
            drawOutlinedText(graphics, "使用" + textBuffers[level + defaultSpriteId].toString(), x - 2, y - 47 - cursorRow2 * 2 + caseIndex * 2 - 18, 16777215, 16404760, 17);
        } else if (!busy && canMove && leftTimer == 0 && barY == 0 && !idle && moveCount==0) {
            int hasAny = 0;
            int maxValue = 0;
            hintText = new StringBuffer();
            // partyStats is not counted down while any of these four flags equals 1, so the hints
            // wait until they clear.
            if (flagBu != 1 && flagE3 != 1 && battleCount != 1 && experience != 1) {
                for (int index = 0; index < partyStats.length; index++) {
                    if (partyStats[index] > 0) {
                        hasAny = 1;
                        if (partyStats[index] > maxValue) {
                            maxValue = partyStats[index];
                        }
                        partyStats[index]--;
                        if (index == 0) {
                            hintText.append("1");
                        } else {
                            hintText.append("" + (index + 1));
                        }
                    }
                }
                if (hasAny != 0) {
                    hintText.append("魔法可用");
                    drawOutlinedText(graphics, hintText.toString(), x - 2, y - 47 - cursorRow2 * 2 + maxValue * 2 - 18, 16777215, 16404760, 17);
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
        		barX--;
                // The left overlay is drawn at a fixed x + 9 without a digit shift, and it uses
                // leftTimer for its height while barX is decremented separately.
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
        	drawImageClipped(graphics, 42, (int) (x - animTime % 3L * 37L) - 19, y - 15, 20, x - 19, y - 15, 37, 16);
        }
    }

    /**
     * Places sprite 3 over the cell chosen by charIndex and charWidth; each column of cellWidth
     * holds two entries, and charIndex parity picks the left or right spot. For charIndex 3 with
     * cellWidth 40 the x is 40 + 31 + 22 + 20 - 3 = 110. blink switches to sequence 1 with its own
     * offsets.
     */
    public void drawCursor() {
        graphics.setClip(0, 0, 240, 320);
        if (!blink) {
        	sprites[3].setSequence(0);
            if (charIndex % 2 == 0) {
            	sprites[3].setPosition(charIndex / 2 * cellWidth + 31 + 13 - 4, charWidth / 2 * cellHeight + 32 + 31 - 2);
            } else {
            	sprites[3].setPosition(charIndex / 2 * cellWidth + 31 + 22 + 20 - 3, charWidth / 2 * cellHeight + 32 + 12 + 34 - 1);
            }
        } else {
        	sprites[3].setSequence(1);
            if (charIndex % 2 == 0) {
            	sprites[3].setPosition(charIndex / 2 * cellWidth + 32 + 11 + 6, (charWidth / 2 + 1) * cellHeight + 20 + 25);
            } else {
            	sprites[3].setPosition(charIndex / 2 * cellWidth + 32 + 21+ 23 + 3, charWidth / 2 * cellHeight + 20 + 12 + 28 + 1);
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
    			Painter.drawImageClipped(graphics, 99, x - 9 - (icons[i] - 1) % 13  * 9 + i * 9, y - 81 - (icons[i] > 13 ? 9 : 0), 20, x + i * 9, y, 9, 8);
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
        Borders.drawBorders(graphics, 240, 320, keyRepeat, lastItemId, bossStage + 17, 37, 82);
    }

    public void drawMenu(boolean fullScreen) {
        graphics.setClip(0, 0, 240, 320);
        drawBackground(false);
        // hudVisible picks image 45 drawn 12 left and 5 up, or else image 46, both inside the same
        // 84x82 window at 28,43.
        drawImageClipped(graphics, 45 + (hudVisible ? 0 : 1), 16 + (hudVisible ? -12 : 0), 44 + (hudVisible ? -5 : 0), 20, 28, 43, 84, 82);
        Borders.drawBorders(graphics, fullScreen, 240, 320, keyRepeat, lastItemId);
        // The icon row shows for item ids -1 and 3, and also for 5 while inSelection is true.
        if (inSelection) {
	        if (lastItemId == -1 || lastItemId == 3 || lastItemId == 5) {
	            drawIconRow(125, 46, flagsArray);
	        }
        } else if (lastItemId == -1 || lastItemId == 3) {
            drawIconRow(125, 46, flagsArray);
        }
    }

    //在屏幕底部绘制技能按钮与弹出式说明面板。
    public void drawSpellBar() {
        //开始循环按钮组
        for (int index = 0; index < bossFlags.length; index++) {
        	// Offset 1 moves the first label glyph one pixel left; glyphs are 5x7 cuts at strip x
        	// 18 + 5*(index+1), so button index shows the number index+1.
        	int offset = 0;
        	if (index == 0) offset = 1;
            if (bossFlags[index] != -1) {
                if (checkSlot(true, bossFlags[index])) {
                    // Entering the usable state resets textOffset once, so the description panel
                    // starts scrolling from the top.
                    if (flagBu == 0) {
                        flagBu = 1;
                        textOffset = 0;
                    }
                    // Parity of the countdown swaps between two 11x11 frames, so the button blinks
                    // while the hint from drawOrbSlot is counting.
                    if (partyStats[index] % 2 == 0) {
                        drawImageClipped(graphics, 99, -34 + index * 16, 231, 20, 6 + index * 16, 248, 11, 11);
                    } else {
                        drawImageClipped(graphics, 99, -46 + index * 16, 231, 20, 6 + index * 16, 248, 11, 11);
                    }
                    // The -1 marker arms the countdown only on the frame the button turns usable;
                    // after it reaches 0 it stays 0 until the button becomes unusable and is reset
                    // to -1.
                    if (partyStats[index] == -1) {
                        partyStats[index] = cursorRow2;
                    }
                } else {
                    drawImageClipped(graphics, 99, -46 + index * 16, 231, 20, 6 + index * 16, 248, 11, 11);
                    partyStats[index] = -1;
                }
                drawImageClipped(graphics, 99, -9 + index * 16 - (index + 1) * 5 - offset, 220, 20, 9 + index * 16 - offset, 250, 5, 7);
                if (selectedIndex == index && dirty3) {
                    drawFrame(2, 3, 0 + index * 16 + 7 + 4, 253, false);
                    graphics.setColor(0);
                    graphics.fillRect(0, 170, 240, 64);
                    drawPanel(1, 5, 120, 237, false);
                    // The panel text is the skill name followed by its four costs from
                    // terrainCostTable columns 1 to 4. It is filtered, turned to full width and
                    // scrolled over two lines, and the line count is stored in
                    // RenderUtil.lineCount.
                    StringBuffer buffer = new StringBuffer(textBuffers[bossFlags[index]].toString());
                    buffer.append("，需要：绿魔法值"+ terrainCostTable[bossFlags[index]][1] + "，红魔法值"+ terrainCostTable[bossFlags[index]][2] + "，黄魔法值"+ terrainCostTable[bossFlags[index]][3] + "，蓝魔法值"+ terrainCostTable[bossFlags[index]][4]);
                	removeSpecialChars(buffer, 12);
                    StringBuffer buffer2 = new StringBuffer(RenderUtil.toFullWidth(buffer));
                    RenderUtil.lineCount = RenderUtil.drawScrollingText(graphics, fontSize, lineHeight, buffer2, 120, 176, 0, 176, 240, 2 * lineHeight, 16776960, textOffset);
                }
            }
        	// Right-side buttons read skillTree for the current bossStage at x 144 and later; they
        	// drive the partyLevels countdowns that drawSlot consumes, and they have no
        	// description panel.
        	if (index < skillTree[bossStage].length) {
                if (checkSlot(false, skillTree[bossStage][index])) {
                    if (partyLevels[index] % 2 == 0) {
                        drawImageClipped(graphics, 99, 104 + index * 16, 231, 20, 144 + index * 16, 248, 11, 11);
                    } else {
                        drawImageClipped(graphics, 99, 92 + index * 16, 231, 20, 144 + index * 16, 248, 11, 11);
                    }
                    if (partyLevels[index] == -1) {
                        partyLevels[index] = cursorRow2;
                    }
                } else {
                    drawImageClipped(graphics, 99, 92 + index * 16, 231, 20, 144 + index * 16, 248, 11, 11);
                    partyLevels[index] = -1;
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
        for (int i = 0; i < flagsArray.length; i++) {
            flagsArray[i] = blockCounts[i];
        }
        charClass2 = difficulty2;
        hudVisible = isInfoOpen;
        for (int i = 0; i < baseStats.length; i++) {
            // baseStats and altBaseStats get the same row values, so they start equal.
            altBaseStats[i] = baseStats[i] = dirTable[charClass2][i];
        }
        // Only row 4's first cost goes back to 100; the other rows of costTable are left as they
        // are.
        costTable[4][0] = 100;
    }

	
}
