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
package unnamed;

import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
   private static byte lastKeyPressed = 0;
   static long frameTick;
   boolean running;
   private int animTimer;
   static Graphics graphics;
   public static Graphics bufferGraphics;
   public static Image bgImage;
   private final byte boardCols;
   private final byte difficulty;
   static Random random = new Random();
   static boolean bossMode = false;
   public static byte debugMode = 0;
   public int battleRound;
   public int level;
   public int animIndex;
   public int direction;
   public int maxClearCount;
   public int battleRound2;
   public int attackRange;
   public int inputCooldown;
   public int actorIndex;
   public int subCursorCol;
   public int level2;
   public int bestTile;
   public int chosenMode;
   public int cellHeight;
   public int[] blockHeights;
   public int frameIndex;
   public int candidateMode;
   public int candidateX;
   public int candidateY;
   public int[][] bestStats;
   public int sceneId;
   public int questStep;
   public int pieceWidth;
   static int frameCounter3 = 0;
   public int animFrame;
   /**
    * Shared by every instance; resetState writes these same six values back, so the two places
    * must be kept in step.
    */
   public static int[] blockCounts = new int[]{19, 8, 5, 14, 6, 1};
   public static int charClass2 = 0;
   public static boolean isInfoOpen = false;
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
   public short[][] entityDataD;
   public short[][] bottomSaved;
   /**
    * Per-entry vertical offsets for cells, filled by updateWeights and zeroed by clearWeights;
    * blockBaseY does the same for blocks.
    */
   public short[][] cellBaseY;
   public short[][] blockBaseY;
   /**
    * Offset pairs parallel to blocks (effectFrames) and cells (animFrames), indexed [col][row][0
    * or 1], written by the animated rotation paths and zeroed by clearGhosts.
    */
   public short[][][] effectFrames;
   public short[][][] animFrames;
   /**
    * Board grids indexed [col][row][slot]; only slot 0, the kind, is moved by swaps, sorts and
    * snapshots, so flags stay with their position.
    */
   public short[][][] cells;
   public short[][][] blocks;
   short buffAttack;
   public boolean didPressFire;

   /**
    * Puts attackRange, subCursorCol, the static blockCounts, charClass2 and isInfoOpen back to
    * their starting values; static state otherwise survives between rounds.
    */
   public void resetState() {
      this.attackRange = 0;
      this.subCursorCol = 0;
      blockCounts[0] = 19;
      blockCounts[1] = 8;
      blockCounts[2] = 5;
      blockCounts[3] = 14;
      blockCounts[4] = 6;
      blockCounts[5] = 1;
      charClass2 = 0;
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
               this.drawBackgroundTile(bufferGraphics, 1, startX + col * tileWidth - offsetX, startY + row * tileHeight - offsetY, 20, startX + col * tileWidth, startY + row * tileHeight, tileWidth, tileHeight);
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

         RenderUtil.resourceStream.read(imageData, 0, imageData.length - 1);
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
    * Each call draws one frame and advances state: questStep grows by 3, sceneId and animTimer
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
         // Black fills the line from questStep onward, so with 3 added per frame the line is
         // revealed left to right; at questStep 30 only the first 30 pixels show.
         RenderUtil.fillRect((240 - this.pieceWidth) / 2 + this.questStep, top + lineOffset + i, this.pieceWidth - this.questStep, 1, 0);
      }

      if (this.questStep >= this.pieceWidth) {
         this.sceneId = 1;
      }

      this.questStep += 3;
      // animTimer starts counting frames only once questStep reaches 153, which callers can read
      // to time the end of the slide.
      if (this.questStep >= 153) {
         ++this.animTimer;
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
      this.battleRound2 = 0;
      this.actorIndex = 0;
      this.bestTile = 0;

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
   public void clearGhosts() {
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
         System.out.println("下一步最大消除个数选择方式   " + this.bestTile);
         System.out.println("下一步最大消除个数   " + this.maxClearCount);
         System.out.println("下一步最大消除个数横   " + this.battleRound2);
         System.out.println("下一步最大消除个数竖   " + this.actorIndex);
      }

   }
}
