/*
 * Runs the overworld map screen. It loads a level's tiles from a packed resource and keeps a
 * ring-buffered off-screen tile cache that scrolls with the player. It draws the per-map objects,
 * the player, cutscene overlays, interaction markers, the fight panel and the HUD, and it answers
 * walkability and hit queries. paint is the per-frame entry, and its order matters: auto-walk,
 * background blit, drawSprites (whose updateCases call first rewrites object kinds from flags),
 * drawPlayer, markers, fight overlay, HUD, and last scrollView with the velocity saved that frame.
 * initLevel must run while needsInit is set, and buffer must already exist by then.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapScene {
   /**
    * Per-scene switches read by updateCases, which compares only indices 0 to 23 against 0 and 1.
    * updateScript and drawSprites set some of them as cutscenes advance. Any other value leaves
    * the matching object kinds as they were.
    */
   public int[] flags = new int[50];
   /**
    * Tile grid indexed [row][col] and filled by loadMap. A positive value v names tileset cell
    * v-1, counted row by row with tilesPerRow cells per row. Zero paints a solid fill, and a
    * negative value is drawn through RenderUtil.drawSprite with its absolute value. initLevel
    * overwrites some cells after loading.
    */
   public short[][] tiles;
   /**
    * Lists of tile values in the short[] shape that the allowed parameter of canStepRight,
    * canStepLeft, canStepUp and canStepDown expects. A probed tile counts as walkable only if its
    * value appears in the list passed.
    */
   public short[][] passability = new short[][]{{1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 19, 20, 21, 22, 33, 34, 43, 44, 45, 52, 53, 54, 57, 58, 59, 61, 62, 64, 65, 66, 67}, {1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 19, 20, 21, 22, 33, 34, 36, 43, 44, 45, 50, 51, 52, 53, 54, 57, 58, 59, 60, 26, 28, 68, 69, 70, 75, 76, 77, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 98, 13, 15, 22}, {5, 6, 7, 12, 13, 14, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 64, 65, 66, 67}, {5, 6, 7, 12, 13, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 64, 65, 66, 67}, {18, 19, 21, 23, 25, 26, 34, 41, 43, 44, 45, 46}};
   /**
    * Per-area coordinates for checkAreaExit. Column 0 is matched against playerX while moving left, 1
    * against playerX moving right, 2 against playerY moving up and 3 against playerY moving
    * down, and the match must be exact.
    */
   public short[][] triggers = new short[][]{{8, 232, 16, 624}, {-100, -100, 10000, 400}, {-100, -100, 4, 400}, {-100, -100, 10000, 400}, {-100, -100, 10000, 400}, {-100, -100, 10000, 10000}, {-100, -100, 10000, 10000}, {-100, -100, 10000, 400}, {8, -100, 10000, 10000}, {8, -100, 10000, 10000}};
   /**
    * Sprite table indexed by the absolute value of an object's kind, each entry {x, y, width,
    * height}. Width and height form the object's box for on-screen and hit tests. Positive kinds
    * use x and y as an offset subtracted from the draw position, while negative kinds use them as
    * the source corner. Entry 12 has zero size. Every draw branch and findHitIndex also skip kind
    * 12, so writing 12 takes an object off the map.
    */
   public int[][] sprites = new int[][]{{0, 0, 20, 33}, {21, 0, 24, 35}, {47, 0, 20, 35}, {67, 0, 21, 35}, {88, 5, 31, 30}, {119, 5, 31, 30}, {152, 9, 40, 23}, {193, 13, 33, 22}, {226, 6, 31, 29}, {257, 0, 23, 35}, {0, 0, 20, 31}, {0, 0, 32, 48}, {0, 0, 0, 0}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 20, 32}, {0, 0, 32, 32}, {0, 0, 16, 47}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 32, 16}, {0, 0, 32, 32}, {193, 13, 33, 22}, {0, 0, 20, 32}, {119, 5, 31, 30}, {152, 9, 40, 23}, {0, 0, 16, 16}, {257, 0, 23, 35}, {0, 0, 16, 16}};
   /**
    * Placed objects per map index, each {kind, tileX, tileY, hitTileX, hitTileY, side}. The sprite
    * box sits at tile (tileX, tileY), and findHitIndex tests a box around (hitTileX, hitTileY)
    * shaped by side. The array is static and is changed in place by updateCases, setFirstRow and
    * drawSprites, so changes persist for every MapScene and across map switches.
    */
   public static int[][][] mapObjects = new int[][][]{{{2, 5, 31, 6, 33, 4}, {-2, 9, 31, 8, 33, 2}, {0, 7, 3, 7, 5, 6}, {3, 5, 8, 5, 10, 6}, {1, 9, 9, 9, 11, 6}, {2, 5, 12, 6, 14, 4}, {-2, 9, 12, 8, 14, 2}, {0, 6, 7, 6, 7, 6}, {26, 6, 9, 6, 9, 6}, {27, 6, 9, 6, 9, 6}, {28, 7, 3, 7, 5, 6}, {29, 2, 29, 3, 31, 6}}, {{10, 11, 18, 11, 20, 6}, {20, 14, 1, 14, 2, 6}, {20, 2, 15, 2, 16, 6}, {20, 20, 13, 20, 14, 6}, {22, 12, 13, 12, 13, 0}, {30, 2, 5, 2, 6, 6}, {30, 19, 8, 19, 9, 6}}, {{3, 4, 4, 4, 6, 6}, {15, 12, 5, 13, 7, 6}, {16, 17, 3, 17, 5, 6}, {30, 3, 14, 3, 15, 6}, {30, 19, 9, 19, 10, 6}, {30, 20, 20, 20, 21, 6}}, {{2, 11, 20, 12, 22, 4}, {23, 5, 9, 6, 9, 0}, {24, 3, 24, 3, 24, 0}, {3, 2, 21, 2, 19, 6}, {30, 10, 6, 10, 7, 6}, {30, 6, 20, 6, 21, 6}, {30, 17, 23, 17, 24, 6}}, {{4, 10, 21, 12, 22, 4}, {8, 7, 11, 9, 12, 4}, {11, 12, 5, 12, 8, 6}, {30, 7, 3, 7, 4, 6}, {30, 5, 14, 5, 15, 6}, {30, 19, 8, 19, 9, 6}}, {{30, 4, 3, 4, 4, 6}}, {{25, 16, 8, 16, 10, 6}, {30, 18, 3, 18, 4, 6}}, {{17, 13, 12, 13, 15, 6}, {12, 12, 11, 13, 15, 6}, {12, 14, 11, 13, 15, 6}, {30, 5, 9, 5, 10, 6}, {30, 20, 4, 20, 5, 6}}, {{13, 3, 20, 3, 21, 6}, {-2, 9, 12, 8, 14, 2}, {12, 19, 11, 18, 11, 2}, {30, 6, 3, 6, 4, 6}, {30, 20, 4, 20, 5, 6}, {30, 15, 18, 15, 19, 6}}, {{3, 6, 6, 7, 6, 6}, {1, 8, 6, 8, 8, 6}}};
   /**
    * Gates updateTransition. It is set together with a path index in pathIndex and cleared once the
    * path's last waypoint is reached.
    */
   public static boolean animating = false;
   /**
    * Counts calls to updateScript, which increments it once at its end. The cutscene branches
    * compare it with fixed thresholds. Branches that hand over to another substep reset it to 0,
    * so the next branch starts counting from 1.
    */
   public static int frameCount = 0;
   /**
    * Player position in world pixels, shared statically. The screen position is this value minus
    * cameraX/cameraY.
    */
   static int playerX = 0;
   static int playerY = 0;
   /**
    * Shared scene object. updateScript and the fight overlay reach it statically, so they affect
    * this object only when it is the running one.
    */
   public static MapScene instance = new MapScene();
   /**
    * drawPlayer passes it to updateTransition as the path index. It
    * must stay within the 27 paths defined there, 0 to 26, while animating is set.
    */
   public short pathIndex = 0;
   /**
    * Enables drawMarker. goToScene clears it for most paths but leaves it set for those that
    * freeze the marker on animation 4.
    */
   public boolean markerVisible = false;
   /**
    * World position of the marker drawn with GameCanvas.sprites[12]. updateTransition steps it
    * toward the current waypoint by moveSpeed on each axis.
    */
   public int markerX = 0;
   public int markerY = 0;
   /**
    * Animation id for the marker. It is taken from the third column of the current waypoint, or
    * set directly by goToScene and by the cutscene code in drawSprites.
    */
   public int phase = 0;
   /**
    * Index of the waypoint the active path is approaching. Callers reset it to 0 when they start a
    * path.
    */
   public int step = 0;
   /**
    * Set by checkAreaExit to 0 or 1 in area 5 and to 2 or 3 in area 6, naming which extra rectangle
    * was entered.
    */
   public short exitSpot = -1;
   public int selection = -1;
   public boolean travelPending = false;
   public int destinationArea = 4;
   /**
    * {map index, object index} pairs. paint draws the flickering image-55 marker over an object
    * matching either pair while no scene is active. The initial -1 never matches, because object
    * indices start at 0.
    */
   int[] highlightCase = new int[]{-1, -1};
   int[] highlightIndex = new int[]{-1, -1};
   /**
    * {map index, object index} of the object that paint shows with the steady image-58 marker. It
    * takes precedence over highlightCase and highlightIndex for the same object and is not gated
    * on sceneActive.
    */
   short[] focusedPos = new short[]{-1, -1};
   /**
    * Copy of velX/velY taken by saveVelocity right before scrollView. This lets the live velocity
    * be zeroed for the next frame while scrollView still sees this frame's move.
    */
   int savedVelX = 0;
   int savedVelY = 0;
   /**
    * Screen size in pixels. Field initializers run before the constructor body, so the sizes
    * derived there see 240 and 320.
    */
   int viewWidth = 240;
   int viewHeight = 320;
   /**
    * Whole tiles across and down the view: 240/16 = 15 and 320/16 = 20. The cache holds two more
    * in each direction, one margin tile per side.
    */
   final int tilesWide;
   final int tilesHigh;
   /**
    * Cache size in pixels: (15+2)*16 = 272 by (20+2)*16 = 352.
    */
   int bufferWidth;
   int bufferHeight;
   /**
    * Cells per row in the tileset image, used to turn a tile value into a source cell. For
    * example, value 9 gives cell 8, column 8%7 = 1 and row 8/7 = 1, so the source is (16, 16).
    */
   int tilesPerRow;
   /**
    * Pixel shift of the cached tiles against the tile grid. Scrolling subtracts the move from it.
    * When it passes -16 or +16, a new column or row is painted, tileX/tileY step, and the shift
    * moves back by 16, so between frames it stays within one tile of zero.
    */
   int offsetX;
   int offsetY;
   /**
    * Ring-buffered tile cache of (tilesWide+2) by (tilesHigh+2) tiles. It is not created in this
    * class and must be assigned before initLevel or scrollView call getGraphics on it.
    */
   Image buffer;
   /**
    * Map tile shown in the cache's leftmost column and top row. Starting at -1 puts a one-tile
    * margin before the map, so the camera's world x is (tileX+1)*16 - offsetX. With tileX -1 and
    * offsetX 0 that is 0.
    */
   int tileX;
   int tileY;
   /**
    * Recomputed before each use as the world pixel at the screen's top-left. The exception is
    * scrollView, which stores the player's screen position here instead.
    */
   int cameraX;
   int cameraY;
   /**
    * Map size in tiles. initLevel replaces the constructor default of 22 by 26 with a row of its
    * sizes table.
    */
   int mapWidthTiles;
   int mapHeightTiles;
   /**
    * initLevel does its work only while this is true and then clears it. updateScript sets it
    * again to force a reload of map 0.
    */
   boolean needsInit;
   /**
    * Target for drawTile and the solid fills. render points it at the screen, while initLevel and
    * scrollView point it at buffer, so drawTile draws wherever the most recent of these left it.
    */
   Graphics gfx;
   /**
    * Ring slot in the cache that holds map column tileX and row tileY. Slots advance modulo
    * tilesWide+2 and tilesHigh+2 as the view scrolls, so cached tiles never have to be shifted.
    */
   int bufferTileX;
   int bufferTileY;
   /**
    * Movement for the current frame in pixels, set by input handling or auto-walk, which also
    * apply it to playerX/playerY. scrollView consumes it through savedVelX/savedVelY, and the end
    * of paint zeroes it.
    */
   int velX;
   int velY;
   /**
    * Tile row and column written by setTileCoords and read right after by the walkability checks.
    */
   int tileRow;
   int tileCol;
   /**
    * View size plus one tile on each side: 272 by 352.
    */
   int paddedWidth;
   int paddedHeight;
   /**
    * Pixels moved per step by auto-walk, by initLevel's walk to the start point and by the marker
    * paths. The loops that wait for exact equality end only when each distance is a multiple of
    * this value.
    */
   int moveSpeed;
   /**
    * Results of findHitIndex: the index into mapObjects[map] and that object's side value, both -1 when
    * nothing was hit.
    */
   public short hitIndex = -1;
   public short hitSide = -1;
   /**
    * Index of the object found by the last successful checkHit, collidesAt, hitTestAt or
    * touchesAt. A miss leaves it unchanged.
    */
   public short hitSlot = -1;
   /**
    * Direction flags. checkAreaExit pairs each one with a trigger coordinate, and resetInput uses
    * them to pick the resting frame before clearing them all.
    */
   public boolean movingUp;
   public boolean movingDown;
   public boolean movingLeft;
   public boolean movingRight;

   /**
    * Places the cache one tile up and left of the map with no pixel shift, then derives the tile
    * counts and cache sizes from the view size.
    */
   public MapScene() {
      this.offsetX = this.offsetY = 0;
      this.tileX = this.tileY = -1;
      this.mapWidthTiles = 22;
      this.mapHeightTiles = 26;
      this.needsInit = true;
      this.bufferTileX = this.bufferTileY = 0;
      this.velX = this.velY = 0;
      this.tileRow = this.tileCol = 0;
      this.moveSpeed = 4;
      this.movingUp = this.movingDown = this.movingLeft = this.movingRight = false;
      this.tilesWide = this.viewWidth / 16;
      this.tilesHigh = this.viewHeight / 16;
      this.bufferWidth = (this.tilesWide + 2) * 16;
      this.bufferHeight = (this.tilesHigh + 2) * 16;
      this.tilesPerRow = 7;
      this.paddedWidth = this.viewWidth + 32;
      this.paddedHeight = this.viewHeight + 32;
   }

   /**
    * Writes the kinds of objects 0 to 10 of map 0, leaving object 11 alone. updateCases calls it
    * with a default row on every call and again for each matching map 0 flag, so the last call
    * made wins.
    */
   public void setFirstRow(int sprite0, int sprite1, int sprite2, int sprite3, int sprite4, int sprite5, int sprite6, int sprite7, int sprite8, int sprite9, int sprite10) {
      mapObjects[0][0][0] = sprite0;
      mapObjects[0][1][0] = sprite1;
      mapObjects[0][2][0] = sprite2;
      mapObjects[0][3][0] = sprite3;
      mapObjects[0][4][0] = sprite4;
      mapObjects[0][5][0] = sprite5;
      mapObjects[0][6][0] = sprite6;
      mapObjects[0][7][0] = sprite7;
      mapObjects[0][8][0] = sprite8;
      mapObjects[0][9][0] = sprite9;
      mapObjects[0][10][0] = sprite10;
   }

   /**
    * Called at the start of every drawSprites, so object kinds follow the flags each frame. Each
    * pair of blocks maps a flag value of 1 or 0 to a kind for one slot of the current map, and
    * kind 12 removes the object. The blocks run in order, so where two write the same slot the
    * later one decides.
    */
   public void updateCases() {
      if (this.flags[0] == 1 && GameCanvas.areaIndex == 4) mapObjects[GameCanvas.areaIndex][2][0] = 12;

      if (this.flags[0] == 0 && GameCanvas.areaIndex == 4) mapObjects[GameCanvas.areaIndex][2][0] = 11;

      if (this.flags[1] == 1 && GameCanvas.areaIndex == 4) {
         mapObjects[GameCanvas.areaIndex][0][0] = 12;
         mapObjects[GameCanvas.areaIndex][1][0] = 12;
      }

      if (this.flags[1] == 0 && GameCanvas.areaIndex == 4) {
         mapObjects[GameCanvas.areaIndex][0][0] = 4;
         mapObjects[GameCanvas.areaIndex][1][0] = 8;
      }

      if (this.flags[2] == 1 && GameCanvas.areaIndex == 8) {
         mapObjects[GameCanvas.areaIndex][0][0] = 12;
      }

      if (this.flags[2] == 0 && GameCanvas.areaIndex == 8) {
         mapObjects[GameCanvas.areaIndex][0][0] = 13;
      }

      if (this.flags[3] == 1 && GameCanvas.areaIndex == 8) {
         mapObjects[GameCanvas.areaIndex][2][0] = 14;
      }

      if (this.flags[3] == 0 && GameCanvas.areaIndex == 8) {
         mapObjects[GameCanvas.areaIndex][2][0] = 12;
      }

      if (this.flags[4] == 0 && GameCanvas.areaIndex == 2) {
         mapObjects[GameCanvas.areaIndex][0][0] = 12;
         mapObjects[0][3][0] = 3;
      }

      if (this.flags[5] == 1 && GameCanvas.areaIndex == 2) {
         mapObjects[GameCanvas.areaIndex][2][0] = 12;
      }

      if (this.flags[5] == 0 && GameCanvas.areaIndex == 2) {
         mapObjects[GameCanvas.areaIndex][2][0] = 16;
      }

      if (this.flags[6] == 1 && GameCanvas.areaIndex == 2) {
         mapObjects[GameCanvas.areaIndex][1][0] = 12;
      }

      if (this.flags[6] == 0 && GameCanvas.areaIndex == 2) {
         mapObjects[GameCanvas.areaIndex][1][0] = 15;
      }

      if (this.flags[7] == 1 && GameCanvas.areaIndex == 7) {
         mapObjects[GameCanvas.areaIndex][0][0] = 12;
      }

      if (this.flags[7] == 0 && GameCanvas.areaIndex == 7) {
         mapObjects[GameCanvas.areaIndex][0][0] = 17;
      }

      if (this.flags[8] == 1 && GameCanvas.areaIndex == 7) {
         mapObjects[GameCanvas.areaIndex][1][0] = 18;
         mapObjects[GameCanvas.areaIndex][2][0] = 18;
      }

      if (this.flags[8] == 0 && GameCanvas.areaIndex == 7) {
         mapObjects[GameCanvas.areaIndex][1][0] = 12;
         mapObjects[GameCanvas.areaIndex][2][0] = 12;
      }

      if (this.flags[9] == 1 && GameCanvas.areaIndex == 7) {
         mapObjects[GameCanvas.areaIndex][2][0] = 19;
      }

      // With flags[9] at 0, slot 2 falls back to whatever flags[8] chose. With flags[9] at 1, the
      // block above overrides flags[8].
      if (this.flags[9] == 0 && GameCanvas.areaIndex == 7) {
         if (this.flags[8] == 0 && GameCanvas.areaIndex == 7) {
            mapObjects[GameCanvas.areaIndex][2][0] = 12;
         } else if (this.flags[8] == 1 && GameCanvas.areaIndex == 7) {
            mapObjects[GameCanvas.areaIndex][2][0] = 18;
         }
      }

      if (this.flags[10] == 1 && GameCanvas.areaIndex == 1) {
         mapObjects[GameCanvas.areaIndex][0][0] = 12;
      }

      if (this.flags[10] == 0 && GameCanvas.areaIndex == 1) {
         mapObjects[GameCanvas.areaIndex][0][0] = 10;
      }

      if (this.flags[11] == 1 && GameCanvas.areaIndex == 1) {
         mapObjects[GameCanvas.areaIndex][4][0] = 22;
      }

      if (this.flags[11] == 0 && GameCanvas.areaIndex == 1) {
         mapObjects[GameCanvas.areaIndex][4][0] = 12;
      }

      if (this.flags[13] == 1 && GameCanvas.areaIndex == 3) {
         mapObjects[GameCanvas.areaIndex][1][0] = 12;
      }

      if (this.flags[13] == 0 && GameCanvas.areaIndex == 3) {
         mapObjects[GameCanvas.areaIndex][1][0] = 23;
      }

      if (this.flags[15] == 1 && GameCanvas.areaIndex == 3) {
         mapObjects[GameCanvas.areaIndex][3][0] = 3;
      }

      if (this.flags[15] == 0 && GameCanvas.areaIndex == 3) {
         mapObjects[GameCanvas.areaIndex][3][0] = 12;
      }

      if (this.flags[16] == 1 && GameCanvas.areaIndex == 3) {
         mapObjects[GameCanvas.areaIndex][2][0] = 12;
      }

      if (this.flags[16] == 0 && GameCanvas.areaIndex == 3) {
         mapObjects[GameCanvas.areaIndex][2][0] = 24;
      }

      if (this.flags[18] == 1 && GameCanvas.areaIndex == 6) {
         mapObjects[GameCanvas.areaIndex][0][0] = 12;
      }

      if (this.flags[18] == 0 && GameCanvas.areaIndex == 6) {
         mapObjects[GameCanvas.areaIndex][0][0] = 25;
      }

      // Resets map 0's first eleven slots to default kinds before the map 0 flags are applied,
      // whatever map is current. For example, with flags[19] and flags[23] both 1 and
      // SceneController.flags[11] at 1 on map 0, the flags[23] row comes last and is the one left
      // in place.
      this.setFirstRow(2, -2, 0, 3, 1, 2, -2, 12, 12, 12, 12);
      if (this.flags[4] == 1 && GameCanvas.areaIndex == 0) {
         mapObjects[GameCanvas.areaIndex][3][0] = 12;
         this.setFirstRow(2, -2, 0, 12, 1, 2, -2, 12, 12, 12, 12);
         // Also writes slot 0 of map 2 whenever these conditions hold on map 0.
         mapObjects[2][0][0] = 3;
      }

      // The remaining map 0 blocks also require a SceneController flag, so a scene flag and a
      // local flag must both be 1.
      if (this.flags[12] == 1 && GameCanvas.areaIndex == 0 && SceneController.flags[5] == 1) {
         mapObjects[GameCanvas.areaIndex][3][0] = 12;
         mapObjects[GameCanvas.areaIndex][4][0] = 12;
         mapObjects[GameCanvas.areaIndex][5][0] = 12;
         mapObjects[GameCanvas.areaIndex][6][0] = 12;
         this.setFirstRow(2, -2, 0, 12, 12, 12, 12, 12, 12, 12, 12);
      }

      if (this.flags[14] == 1 && GameCanvas.areaIndex == 0 && SceneController.flags[9] == 1) {
         mapObjects[GameCanvas.areaIndex][2][0] = 12;
         this.setFirstRow(2, -2, 12, 3, 1, 2, -2, 12, 12, 12, 12);
      }

      if (this.flags[17] == 1 && GameCanvas.areaIndex == 0 && SceneController.flags[9] == 1) {
         mapObjects[GameCanvas.areaIndex][3][0] = 12;
         mapObjects[GameCanvas.areaIndex][4][0] = 12;
         this.setFirstRow(2, -2, 0, 12, 12, 2, -2, 12, 12, 12, 12);
      }

      if (this.flags[19] == 1 && GameCanvas.areaIndex == 0 && SceneController.flags[11] == 1) {
         mapObjects[GameCanvas.areaIndex][2][0] = 12;
         mapObjects[GameCanvas.areaIndex][4][0] = 12;
         mapObjects[GameCanvas.areaIndex][7][0] = 0;
         mapObjects[GameCanvas.areaIndex][8][0] = 26;
         this.setFirstRow(2, -2, 12, 3, 12, 2, -2, 0, 26, 12, 12);
      }

      if (this.flags[20] == 1 && GameCanvas.areaIndex == 0 && SceneController.flags[11] == 1) {
         mapObjects[GameCanvas.areaIndex][8][0] = 12;
         mapObjects[GameCanvas.areaIndex][9][0] = 27;
         this.setFirstRow(2, -2, 12, 3, 12, 2, -2, 0, 12, 27, 12);
      }

      if (this.flags[21] == 1 && GameCanvas.areaIndex == 0 && SceneController.flags[11] == 1) {
         mapObjects[GameCanvas.areaIndex][8][0] = 12;
         mapObjects[GameCanvas.areaIndex][9][0] = 12;
         mapObjects[GameCanvas.areaIndex][4][0] = 12;
         this.setFirstRow(2, -2, 0, 3, 12, 2, -2, 12, 12, 12, 12);
      }

      if (this.flags[22] == 1 && GameCanvas.areaIndex == 0 && SceneController.flags[11] == 1) {
         mapObjects[GameCanvas.areaIndex][2][0] = 12;
         mapObjects[GameCanvas.areaIndex][3][0] = 12;
         this.setFirstRow(2, -2, 12, 12, 12, 2, -2, 12, 12, 12, 12);
      }

      if (this.flags[23] == 1 && GameCanvas.areaIndex == 0 && SceneController.flags[11] == 1) {
         mapObjects[GameCanvas.areaIndex][10][0] = 28;
         this.setFirstRow(2, -2, 12, 12, 12, 2, -2, 12, 12, 12, 28);
      }

   }

   /**
    * Plays the scripted steps of event 62. Each branch is chosen by SceneController.stage and
    * substep and acts on frameCount. It either draws an overlay every frame or, at a set frame,
    * moves SceneController to another event id or substep and sets flags. drawPlayer calls it once
    * per frame after the player is drawn, so overlays land on top. At most one branch runs per
    * call.
    */
   public void updateScript() {
      if (SceneController.eventId == 62 && SceneController.stage == 4 && SceneController.substep == 3) {
         // x = 114 + frameCount + 62 slides the sequence one pixel right per frame, from 176 at
         // frame 0 to 192 at frame 16, where control passes to event 87.
         GameCanvas.drawPanel(14, 2, 114 + frameCount + 62, 156, false);
         if (frameCount == 16) {
            SceneController.eventId = 87;
            this.phase = 1;
         }
      } else if (SceneController.eventId == 62 && SceneController.stage == 6 && SceneController.substep == 2) {
         // y = 120 - frameCount - 23 moves the sequence up one pixel per frame, from 97 to 74 at
         // frame 23. At that frame the marker is aimed at (200, 96), and flags[6] is set so
         // updateCases drops map 2's slot 1 to kind 12.
         GameCanvas.drawPanel(14, 2, 116, 120 - frameCount - 23, false);
         if (frameCount == 23) {
            this.markerVisible = true;
            this.markerX = 200;
            this.markerY = 96;
            SceneController.eventId = 129;
            this.phase = 0;
            this.flags[6] = 1;
         }
      } else if (SceneController.eventId == 62 && SceneController.stage == 7 && SceneController.substep == 0) {
         // The frame checks run only once RenderUtil.wipeActive is false. frameCount keeps
         // counting during the wipe, so the thresholds measure from the start of the substep, not
         // from the wipe's end.
         if (!RenderUtil.wipeActive) {
            if (frameCount == 16) {
               GameCanvas.shakeFrames = 20;
            } else if (frameCount == 36) {
               SceneController.eventId = 142;
               SceneController.substep = 1;
            }
         }
      } else if (SceneController.eventId == 62 && SceneController.stage == 7 && SceneController.substep == 1) {
         // At frame 16, flags 7 and 8 switch map 7's objects through updateCases: slot 0 becomes
         // kind 12 and slots 1 and 2 become kind 18.
         if (frameCount == 16) {
            this.flags[7] = 1;
            this.flags[8] = 1;
         } else if (frameCount == 26) {
            SceneController.eventId = 143;
            SceneController.substep = 2;
         }
      } else if (SceneController.eventId == 62 && SceneController.stage == 7 && SceneController.substep == 2) {
         // At frame 26 this leaves scene mode, starts the saved wipe and sets the GameCanvas
         // fields read elsewhere, including bossStage 0 and highlightKind 3.
         if (frameCount == 26) {
            SceneController.sceneActive = false;
            RenderUtil.startWipe(RenderUtil.defaultWipeStep);
            GameCanvas.dirty = true;
            GameCanvas.gameOver = false;
            GameCanvas.bossStage = 0;
            GameCanvas.highlightKind = 3;
            GameCanvas.exitRequested2 = true;
         }
      } else if (SceneController.eventId == 62 && SceneController.stage == 10 && SceneController.substep == 2) {
         if (frameCount == 35) {
            SceneController.eventId = 219;
         }
      } else if (SceneController.eventId == 62 && SceneController.stage == 10 && SceneController.substep == 3) {
         if (frameCount == 35) {
            SceneController.eventId = 224;
         }
      } else if (SceneController.eventId == 62 && SceneController.stage == 10 && SceneController.substep == 4) {
         // Scrolls the intro text by subtracting scrollSpeed from scrollOffset each frame. At
         // frame 390 it restores scene mode with event 231 and zeroes the offset for the next
         // text.
         SceneController.drawScrollText(GameCanvas.graphics, 230);
         SceneController.scrollOffset -= SceneController.scrollSpeed;
         if (frameCount >= 390) {
            SceneController.textScrolling = false;
            SceneController.sceneActive = true;
            SceneController.eventId = 231;
            SceneController.scrollOffset = 0;
         }
      } else if (SceneController.eventId == 62 && SceneController.stage == 10 && SceneController.substep == 5) {
         // Starts marker path 20, with pathIndex holding the path index. The marker first moves to the
         // player's column while keeping its own y on animation 2, then to the player on animation
         // 3. On arrival goToScene(20) clears markerVisible and moves to event 234.
         if (frameCount == 35) {
            this.markerVisible = true;
            animating = true;
            this.pathIndex = 20;
            this.step = 0;
         }
      } else if (SceneController.eventId == 62 && SceneController.stage == 11 && SceneController.substep == 0) {
         if (frameCount >= 35) {
            // From frame 35, frame 11 is drawn on every call next to the player. At frame 45
            // control returns to the scene controller with event 270 and the player animation is
            // reset to 0.
            GameCanvas.sprites[11].setSequence(1);
            GameCanvas.sprites[11].setPosition(playerX + 4, playerY + 20);
            GameCanvas.sprites[11].draw();
         }

         if (frameCount == 45) {
            SceneController.sceneActive = true;
            SceneController.eventId = 270;
            GameCanvas.sprites[GameCanvas.playerSpriteId].setSequence(0);
         }
      } else if (SceneController.eventId == 62 && SceneController.stage == 11 && SceneController.substep == 1) {
         // Draws the sequence and advances frame 14 on every call. At frame 15 it moves to substep
         // 2, keeping eventId at 62 so the next call lands back in this method. It also resets
         // frameCount and presets scrollOffset to four line heights, which substep 2 then lowers
         // by scrollSpeed each frame.
         GameCanvas.drawPanel(14, 2, 135, 100, false);
         GameCanvas.sprites[14].restartIfFinished();

         if (frameCount == 15) {
            SceneController.sceneActive = false;
            SceneController.substep = 2;
            SceneController.eventId = 62;
            frameCount = 0;
            GameCanvas.sprites[35].startSequence(0, 0);
            SceneController.scrollOffset = 4 * GameCanvas.lineHeight;
         }
      } else if (SceneController.eventId == 62 && SceneController.stage == 11 && SceneController.substep == 2) {
         SceneController.drawScrollText(GameCanvas.graphics, 282);
         SceneController.scrollOffset -= SceneController.scrollSpeed;
         if (frameCount >= 390) {
            SceneController.textScrolling = false;
            SceneController.substep = 3;
            SceneController.sceneActive = true;
            SceneController.eventId = 283;
            SceneController.scrollOffset = 0;
         }
      } else if (SceneController.eventId == 62 && SceneController.stage == 12 && SceneController.substep == 0) {
         // Clears the view to black every frame. paint skips the HUD for this substep.
         GameCanvas.graphics.setClip(0, 0, this.viewWidth, this.viewHeight);
         GameCanvas.graphics.setColor(0);
         GameCanvas.graphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
         // While a wipe runs, frame 34 is pinned to one frame in play mode 3. After 150 frames,
         // play mode 1 is restored and the banner switches to frameCount-driven scrolling, which
         // ends at frame 340 with a wipe and a pending message.
         if (RenderUtil.isWipeRevealing()) {
            GameCanvas.sprites[34].tickInterval = 3;
            GameCanvas.sprites[34].startSequence(9, 1);
         }

         if (frameCount < 150) {
            SceneController.drawBannerText(GameCanvas.graphics, (int)GameCanvas.frameTick, 366);
            GameCanvas.drawPanel(34, 9, this.viewWidth / 2, this.viewHeight / 2, false);
            SceneController.scrollOffset = 6 * GameCanvas.lineHeight;
         } else {
            GameCanvas.sprites[34].tickInterval = 1;
            SceneController.drawBannerText(GameCanvas.graphics, frameCount, 309);
            SceneController.scrollOffset -= SceneController.scrollSpeed;
            if (frameCount >= 340) {
               SceneController.textScrolling = false;
               RenderUtil.startWipe(RenderUtil.defaultWipeStep);
               SceneController.messagePending = true;
            }
         }
      } else if (SceneController.eventId == 62 && SceneController.stage == 12 && SceneController.substep == 1) {
         if (frameCount == 35) {
            SceneController.eventId = 310;
            SceneController.scrollOffset = 0;
         }
      } else if (SceneController.eventId == 62 && SceneController.stage == 12 && SceneController.substep == 2) {
         GameCanvas.drawPanel(14, 2, 105, 109, false);
         GameCanvas.sprites[14].restartIfFinished();

         if (frameCount == 15) {
            SceneController.substep = 3;
            SceneController.sceneActive = false;
            SceneController.eventId = 62;
            frameCount = 0;
            SceneController.scrollOffset = 4 * GameCanvas.lineHeight;
            GameCanvas.sprites[35].startSequence(0, 0);
         }
      } else if (SceneController.eventId == 62 && SceneController.stage == 12 && SceneController.substep == 3) {
         SceneController.drawScrollText(GameCanvas.graphics, 335);
         SceneController.scrollOffset -= SceneController.scrollSpeed;
         if (frameCount >= 390) {
            SceneController.textScrolling = false;
            SceneController.substep = 4;
            SceneController.scrollOffset = 0;
            // Writes through the static instance. needsInit makes initLevel reload, and mapIndex 0
            // selects map 0. Clearing flags[19] and setting flags[21] makes updateCases apply the
            // flags[21] row once SceneController.flags[11] is 1.
            instance.needsInit = true;
            GameCanvas.areaIndex = 0;
            GameCanvas.spawnX = 128;
            GameCanvas.spawnY = 128;
            GameCanvas.spawnDir = 6;
            SceneController.sceneActive = true;
            SceneController.eventId = 336;
            instance.flags[19] = 0;
            instance.flags[21] = 1;
         }
      } else if (SceneController.eventId == 62 && SceneController.stage == 12 && SceneController.substep == 4) {
         // Writes 20 to GameCanvas.shakeFrames at frame 35, then returns to scene mode with event 340
         // at frame 55.
         if (frameCount == 35) {
            GameCanvas.shakeFrames = 20;
         } else if (frameCount == 55) {
            SceneController.sceneActive = true;
            SceneController.eventId = 340;
         }
      } else if (SceneController.eventId == 62 && SceneController.stage == 12 && SceneController.substep == 6) {
         // frameIndex picks element 0 of sequence 14 until frame 51 and element 1 after it. From
         // frame 61 on, every call starts the saved wipe and sets messagePending.
         int frameIndex = 0;
         if (frameCount < 15) {
            GameCanvas.sprites[14].startSequence(0, 0);
         }

         if (frameCount >= 51) {
            frameIndex = 1;
         }

         if (frameCount >= 61) {
            RenderUtil.startWipe(RenderUtil.defaultWipeStep);
            SceneController.messagePending = true;
         }

         GameCanvas.drawPanel(14, frameIndex, this.viewWidth / 2, this.viewHeight / 2, false);
      } else if (SceneController.eventId == 62 && SceneController.stage == 12 && SceneController.substep == 7) {
         // Same black screen as substep 0, with the banner text scrolling until frame 240.
         GameCanvas.graphics.setClip(0, 0, this.viewWidth, this.viewHeight);
         GameCanvas.graphics.setColor(0);
         GameCanvas.graphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
         SceneController.drawBannerText(GameCanvas.graphics, frameCount, 348);
         SceneController.scrollOffset -= SceneController.scrollSpeed;
         if (frameCount >= 240) {
            SceneController.textScrolling = false;
            RenderUtil.startWipe(RenderUtil.defaultWipeStep);
            SceneController.messagePending = true;
         }
      }

      // Runs after whichever branch matched, including those that reset frameCount to 0, so a new
      // substep starts at 1.
      ++frameCount;
   }

   /**
    * Draws every object of the given map that overlaps the view, after updateCases has refreshed
    * the kinds and the camera has been recomputed. Kinds 0 to 9 and 29 are plain cuts from image
    * 47. Other positive kinds get their own image, animation or scripted behaviour. Negative kinds
    * take their source rectangle from the sprite table. Several branches advance
    * SceneController.pendingIndex, so drawing once per frame is part of the script timing.
    */
   public void drawSprites(Graphics g, int map, int[][][] objects) {
      this.cameraX = (this.tileX + 1) * 16 - this.offsetX;
      this.cameraY = (this.tileY + 1) * 16 - this.offsetY;
      this.updateCases();

      for (int idx = 0; idx < objects[map].length; ++idx) {
         if (objects[map][idx][0] >= 0) {
            // The on-screen test puts the object's pixel origin at its tile times 16, sizes the
            // box from the sprite's width and height, and tests it against the 240 by 320 view at
            // cameraX/cameraY.
            if (RenderUtil.rectsOverlap(this.cameraX, this.cameraY, this.viewWidth, this.viewHeight, objects[map][idx][1] * 16, objects[map][idx][2] * 16, this.sprites[objects[map][idx][0]][2], this.sprites[objects[map][idx][0]][3])) {
               if (objects[map][idx][0] > 9 && objects[map][idx][0] != 29) {
                  if (objects[map][idx][0] == 11) {
                     // With pendingIndex negative, kind 11 is drawn still from image 48, its
                     // position shifted back by the sprite's x and y offsets.
                     if (SceneController.pendingIndex < 0) {
                        SceneController.drawImageClipped(g, 48, objects[map][idx][1] * 16 - this.sprites[objects[map][idx][0]][0] - this.cameraX, objects[map][idx][2] * 16 - this.sprites[objects[map][idx][0]][1] - this.cameraY, 20, objects[map][idx][1] * 16 - this.cameraX, objects[map][idx][2] * 16 - this.cameraY, this.sprites[objects[map][idx][0]][2], this.sprites[objects[map][idx][0]][3]);
                     } else if (SceneController.pendingIndex >= 0 && SceneController.pendingIndex <= 20) {
                        if (SceneController.pendingIndex % 4 <= 1 && SceneController.pendingIndex != 20) {
                           SceneController.drawImageClipped(g, 48, objects[map][idx][1] * 16 - this.sprites[objects[map][idx][0]][0] - this.cameraX, objects[map][idx][2] * 16 - this.sprites[objects[map][idx][0]][1] - this.cameraY, 20, objects[map][idx][1] * 16 - this.cameraX, objects[map][idx][2] * 16 - this.cameraY, this.sprites[objects[map][idx][0]][2], this.sprites[objects[map][idx][0]][3]);
                        } else {
                           GameCanvas.drawPanel(25, 0, objects[map][idx][1] * 16 - this.sprites[objects[map][idx][0]][0] - this.cameraX + 14, objects[map][idx][2] * 16 - this.sprites[objects[map][idx][0]][1] - this.cameraY + 28, false);
                        }

                        GameCanvas.sprites[25].restartIfFinished();

                        if (SceneController.pendingIndex == 19) {
                           SceneController.eventId = 60;
                        }

                        if (SceneController.pendingIndex != 20) {
                           ++SceneController.pendingIndex;
                        }
                     } else if (SceneController.pendingIndex >= 21 && SceneController.pendingIndex <= 50) {
                        if (SceneController.pendingIndex != 50 && !RenderUtil.wipeActive) {
                           ++SceneController.pendingIndex;
                        }

                        if (SceneController.pendingIndex == 50) {
                           SceneController.substep = 4;
                           this.flags[0] = 1;
                           this.markerVisible = true;
                           animating = true;
                           this.pathIndex = 0;
                           this.step = 0;
                           this.markerX = playerX;
                           this.markerY = playerY - 19;
                        }
                     }
                  } else if (objects[map][idx][0] == 20) {
                     // frameTick % 4 > 1 picks offset 0 and otherwise shifts the source 16 pixels,
                     // giving a two-cell loop that changes every two ticks.
                     SceneController.drawImageClipped(g, 44, objects[map][idx][1] * 16 - this.sprites[objects[map][idx][0]][0] - this.cameraX - (GameCanvas.frameTick % 4L > 1L ? 0 : 1) * 16, objects[map][idx][2] * 16 - this.sprites[objects[map][idx][0]][1] - this.cameraY, 20, objects[map][idx][1] * 16 - this.cameraX, objects[map][idx][2] * 16 - this.cameraY, this.sprites[objects[map][idx][0]][2], this.sprites[objects[map][idx][0]][3]);
                  } else if (objects[map][idx][0] == 21) {
                     // Kind 21 draws from the same image one more cell over, 32 pixels, without
                     // animating.
                     SceneController.drawImageClipped(g, 44, objects[map][idx][1] * 16 - this.sprites[objects[map][idx][0]][0] - this.cameraX - 32, objects[map][idx][2] * 16 - this.sprites[objects[map][idx][0]][1] - this.cameraY, 20, objects[map][idx][1] * 16 - this.cameraX, objects[map][idx][2] * 16 - this.cameraY, this.sprites[objects[map][idx][0]][2], this.sprites[objects[map][idx][0]][3]);
                  } else if (objects[map][idx][0] == 24) {
                     // Kinds 24, 26 and 27 draw from image 47 nudged 1 pixel right and 3 pixels
                     // up, with the clip moved the same way.
                     SceneController.drawImageClipped(g, 47, objects[map][idx][1] * 16 - this.sprites[objects[map][idx][0]][0] - this.cameraX + 1, objects[map][idx][2] * 16 - this.sprites[objects[map][idx][0]][1] - this.cameraY - 3, 20, objects[map][idx][1] * 16 - this.cameraX + 1, objects[map][idx][2] * 16 - this.cameraY - 3, this.sprites[objects[map][idx][0]][2], this.sprites[objects[map][idx][0]][3]);
                  } else if (objects[map][idx][0] == 26) {
                     SceneController.drawImageClipped(g, 47, objects[map][idx][1] * 16 - this.sprites[objects[map][idx][0]][0] - this.cameraX + 1, objects[map][idx][2] * 16 - this.sprites[objects[map][idx][0]][1] - this.cameraY - 3, 20, objects[map][idx][1] * 16 - this.cameraX + 1, objects[map][idx][2] * 16 - this.cameraY - 3, this.sprites[objects[map][idx][0]][2], this.sprites[objects[map][idx][0]][3]);
                  } else if (objects[map][idx][0] == 27) {
                     SceneController.drawImageClipped(g, 47, objects[map][idx][1] * 16 - this.sprites[objects[map][idx][0]][0] - this.cameraX + 1, objects[map][idx][2] * 16 - this.sprites[objects[map][idx][0]][1] - this.cameraY - 3, 20, objects[map][idx][1] * 16 - this.cameraX + 1, objects[map][idx][2] * 16 - this.cameraY - 3, this.sprites[objects[map][idx][0]][2], this.sprites[objects[map][idx][0]][3]);
                  } else if (objects[map][idx][0] == 17) {
                     // Kind 17 animates only while the event is 62 and shows its first cell
                     // otherwise.
                     SceneController.drawImageClipped(g, 16, objects[map][idx][1] * 16 - this.sprites[objects[map][idx][0]][0] - this.cameraX - (SceneController.eventId != 62 ? 0 : (GameCanvas.frameTick % 4L > 1L ? 0 : 1) * 16), objects[map][idx][2] * 16 - this.sprites[objects[map][idx][0]][1] - this.cameraY, 20, objects[map][idx][1] * 16 - this.cameraX, objects[map][idx][2] * 16 - this.cameraY, this.sprites[objects[map][idx][0]][2], this.sprites[objects[map][idx][0]][3]);
                  } else if (objects[map][idx][0] == 13) {
                     GameCanvas.drawPanel(14, 2, objects[map][idx][1] * 16 - this.sprites[objects[map][idx][0]][0] - this.cameraX + 6, objects[map][idx][2] * 16 - this.sprites[objects[map][idx][0]][1] - this.cameraY + 6, false);
                  } else if (objects[map][idx][0] == 19) {
                     // Kind 19 blinks between two sequences during pendingIndex 0 to 20. It
                     // advances pendingIndex on every frame it is drawn, with no cap in this
                     // branch.
                     if (SceneController.pendingIndex >= 0 && SceneController.pendingIndex <= 20 && GameCanvas.frameTick % 4L > 1L) {
                        GameCanvas.drawPanel(12, 6, objects[map][idx][1] * 16 - this.sprites[objects[map][idx][0]][0] - this.cameraX + 8, objects[map][idx][2] * 16 - this.sprites[objects[map][idx][0]][1] - this.cameraY + 27, false);
                     } else {
                        GameCanvas.drawPanel(17, 0, objects[map][idx][1] * 16 - this.sprites[objects[map][idx][0]][0] - this.cameraX + 8, objects[map][idx][2] * 16 - this.sprites[objects[map][idx][0]][1] - this.cameraY + 27, false);
                     }

                     ++SceneController.pendingIndex;
                  } else if (objects[map][idx][0] == 18) {
                     GameCanvas.drawPanel(12, 6, objects[map][idx][1] * 16 - this.sprites[objects[map][idx][0]][0] - this.cameraX + 8, objects[map][idx][2] * 16 - this.sprites[objects[map][idx][0]][1] - this.cameraY + 27, false);
                  } else if (objects[map][idx][0] == 10) {
                     GameCanvas.drawPanel(12, 0, objects[map][idx][1] * 16 - this.sprites[objects[map][idx][0]][0] - this.cameraX + 8, objects[map][idx][2] * 16 - this.sprites[objects[map][idx][0]][1] - this.cameraY + 27, false);
                     GameCanvas.sprites[12].restartIfFinished();
                  } else if (objects[map][idx][0] == 15) {
                     GameCanvas.drawPanel(12, 5, objects[map][idx][1] * 16 - this.sprites[objects[map][idx][0]][0] - this.cameraX + 8, objects[map][idx][2] * 16 - this.sprites[objects[map][idx][0]][1] - this.cameraY + 27, false);
                  } else if (objects[map][idx][0] == 22) {
                     GameCanvas.drawPanel(18, 0, objects[map][idx][1] * 16 - this.sprites[objects[map][idx][0]][0] - this.cameraX + 17, objects[map][idx][2] * 16 - this.sprites[objects[map][idx][0]][1] - this.cameraY + 25, false);
                     GameCanvas.sprites[18].restartIfFinished();
                  } else if (objects[map][idx][0] == 23) {
                     GameCanvas.sprites[19].mirrored = true;
                     GameCanvas.drawPanel(19, 0, objects[map][idx][1] * 16 - this.sprites[objects[map][idx][0]][0] - this.cameraX + 20, objects[map][idx][2] * 16 - this.sprites[objects[map][idx][0]][1] - this.cameraY + 35, false);
                     GameCanvas.sprites[19].mirrored = false;
                     GameCanvas.sprites[19].restartIfFinished();
                  } else if (objects[map][idx][0] == 16) {
                     GameCanvas.drawPanel(31, 0, objects[map][idx][1] * 16 - this.sprites[objects[map][idx][0]][0] - this.cameraX + 10, objects[map][idx][2] * 16 - this.sprites[objects[map][idx][0]][1] - this.cameraY + 29, false);
                     GameCanvas.sprites[31].restartIfFinished();
                  } else if (objects[map][idx][0] == 28) {
                     GameCanvas.drawPanel(24, 0, objects[map][idx][1] * 16 - this.sprites[objects[map][idx][0]][0] - this.cameraX + 6, objects[map][idx][2] * 16 - this.sprites[objects[map][idx][0]][1] - this.cameraY + 32, false);
                     GameCanvas.sprites[24].restartIfFinished();
                  } else if (objects[map][idx][0] == 25) {
                     GameCanvas.drawPanel(30, 0, objects[map][idx][1] * 16 - this.sprites[objects[map][idx][0]][0] - this.cameraX + 10, objects[map][idx][2] * 16 - this.sprites[objects[map][idx][0]][1] - this.cameraY + 30, false);
                     GameCanvas.sprites[30].restartIfFinished();
                  } else if (objects[map][idx][0] == 14) {
                     // Kind 14 runs the opposite blink to kind 11: sequence 26 shows when
                     // pendingIndex mod 4 is 2 or 3 and at 20. Event 83 fires at 19, and the count
                     // holds at 20.
                     if (SceneController.pendingIndex <= 20) {
                        if (SceneController.pendingIndex % 4 > 1 || SceneController.pendingIndex == 20) {
                           GameCanvas.drawPanel(26, 0, objects[map][idx][1] * 16 - this.sprites[objects[map][idx][0]][0] - this.cameraX + 9, objects[map][idx][2] * 16 - this.sprites[objects[map][idx][0]][1] - this.cameraY + 16, false);
                        }

                        GameCanvas.sprites[26].restartIfFinished();

                        if (SceneController.pendingIndex == 19) {
                           SceneController.eventId = 83;
                        }

                        if (SceneController.pendingIndex != 20) {
                           ++SceneController.pendingIndex;
                        }
                     } else if (SceneController.pendingIndex >= 21 && SceneController.pendingIndex <= 50) {
                        if (SceneController.pendingIndex % 4 <= 1 && SceneController.pendingIndex < 40) {
                           GameCanvas.drawPanel(26, 0, objects[map][idx][1] * 16 - this.sprites[objects[map][idx][0]][0] - this.cameraX + 9, objects[map][idx][2] * 16 - this.sprites[objects[map][idx][0]][1] - this.cameraY + 16, false);
                        }

                        GameCanvas.sprites[26].restartIfFinished();

                        if (SceneController.pendingIndex != 50 && !RenderUtil.wipeActive) {
                           ++SceneController.pendingIndex;
                        }

                        if (SceneController.pendingIndex == 43) {
                           this.markerVisible = true;
                           this.phase = 7;
                           this.markerX = playerX + 19;
                           this.markerY = playerY;
                           GameCanvas.sprites[12].setSequence(this.phase);
                        }

                        if (SceneController.pendingIndex == 50) {
                           SceneController.substep = 3;
                           this.flags[3] = 0;
                           mapObjects[GameCanvas.areaIndex][2][0] = 12;
                           SceneController.sceneActive = true;
                           SceneController.eventId = 85;
                        }
                     }
                  }
               } else {
                  // For kinds 0 to 9 and 29, the sprite's x and y shift the image so the cut lands
                  // at the object's tile, and the clip is the sprite's box there.
                  SceneController.drawImageClipped(g, 47, objects[map][idx][1] * 16 - this.sprites[objects[map][idx][0]][0] - this.cameraX, objects[map][idx][2] * 16 - this.sprites[objects[map][idx][0]][1] - this.cameraY, 20, objects[map][idx][1] * 16 - this.cameraX, objects[map][idx][2] * 16 - this.cameraY, this.sprites[objects[map][idx][0]][2], this.sprites[objects[map][idx][0]][3]);
               }
            }
         } else if (RenderUtil.rectsOverlap(this.cameraX, this.cameraY, this.viewWidth, this.viewHeight, objects[map][idx][1] * 16, objects[map][idx][2] * 16, this.sprites[Math.abs(objects[map][idx][0])][2], this.sprites[Math.abs(objects[map][idx][0])][3])) {
            RenderUtil.drawSprite(objects[map][idx][1] * 16 - this.cameraX, objects[map][idx][2] * 16 - this.cameraY, this.sprites[Math.abs(objects[map][idx][0])][0], this.sprites[Math.abs(objects[map][idx][0])][1], this.sprites[Math.abs(objects[map][idx][0])][2], this.sprites[Math.abs(objects[map][idx][0])][3], 1, 47);
         }
      }

   }

   // Scrolls the camera and paints the newly exposed column or row into the ring-buffered tile cache.
   protected void scrollView(int x, int y, int dx, int dy, int imageId) {
      // Here cameraX/cameraY hold the player's position on screen. The view scrolls right only
      // while the player moves right at or past the middle, 240 >> 1 = 120 pixels, and scrolls
      // left only while the player is left of it. Near the map edges the player therefore walks
      // without the view following.
      this.cameraX = x - (this.tileX + 1) * 16 + this.offsetX;
      this.cameraY = y - (this.tileY + 1) * 16 + this.offsetY;
      RenderUtil.loadImage(imageId);
      // Right scrolling stops at tileX = mapWidthTiles - 16. For a 22-wide map that is 6: the
      // camera's world x is then (6+1)*16 - 0 = 112, and its right edge is 112 + 240 = 352,
      // exactly 22 tiles.
      if (dx > 0 && this.cameraX >= this.viewWidth >> 1) {
         if (this.tileX <= this.mapWidthTiles - (this.tilesWide + 1)) {
            this.offsetX -= dx;
            if (this.offsetX < -16) {
               // Once the shift passes a tile, the column entering on the right, map column tileX
               // + 17, is painted into ring slot bufferTileX, which held the column that is
               // leaving. Then the slot and tileX advance. On a 22-wide map with tileX 5 that
               // column would be 22, so painting is skipped there.
               this.gfx = this.buffer.getGraphics();

               for (int row = 0; row < this.tilesHigh + 2; ++row) {
                  // Only rows inside the map are painted. The ring row is (row + bufferTileY) mod
                  // 22, so pass row 0 lands on the slot holding tileY.
                  if (row + this.tileY >= 0 && row + this.tileY < this.mapHeightTiles && this.tileX != this.mapWidthTiles - (this.tilesWide + 2)) {
                     if (this.tiles[row + this.tileY][this.tileX + (this.tilesWide + 2)] == 0) {
                        this.gfx.setColor(0);
                        if (GameCanvas.areaIndex == 5 || GameCanvas.areaIndex == 6 || GameCanvas.areaIndex == 8) {
                           this.gfx.setColor(525099);
                        } else if (GameCanvas.areaIndex == 7) {
                           this.gfx.setColor(314865);
                        }

                        this.gfx.setClip(this.bufferTileX * 16, (row + this.bufferTileY) % (this.tilesHigh + 2) * 16, 16, 16);
                        this.gfx.fillRect(this.bufferTileX * 16, (row + this.bufferTileY) % (this.tilesHigh + 2) * 16, 16, 16);
                     } else if (this.tiles[row + this.tileY][this.tileX + (this.tilesWide + 2)] > 0) {
                        this.drawTile(GameCanvas.imageCache[imageId], this.bufferTileX * 16, (row + this.bufferTileY) % (this.tilesHigh + 2) * 16, (this.tiles[row + this.tileY][this.tileX + (this.tilesWide + 2)] - 1) % this.tilesPerRow * 16, (this.tiles[row + this.tileY][this.tileX + (this.tilesWide + 2)] - 1) / this.tilesPerRow * 16, 16, 16);
                     } else if (this.tiles[row + this.tileY][this.tileX + (this.tilesWide + 2)] < 0) {
                        int tile = this.tiles[row + this.tileY][this.tileX + (this.tilesWide + 2)] * -1;
                        this.gfx.setClip(this.bufferTileX * 16, (row + this.bufferTileY) % (this.tilesHigh + 2) * 16, 16, 16);
                        RenderUtil.drawSprite(this.bufferTileX * 16, (row + this.bufferTileY) % (this.tilesHigh + 2) * 16, (tile - 1) % this.tilesPerRow * 16, (tile - 1) / this.tilesPerRow * 16, 16, 16, 1, imageId);
                     }
                  }
               }

               this.offsetX += 16;
               ++this.tileX;
               this.bufferTileX = (this.bufferTileX + 1) % (this.tilesWide + 2);
            }

            // At the right limit any leftover negative shift is dropped, pinning the camera to the
            // map's right edge.
            if (this.tileX == this.mapWidthTiles - (this.tilesWide + 1) && this.offsetX < 0) {
               this.offsetX = 0;
            }
         }
      } else if (dx < 0 && this.cameraX < this.viewWidth >> 1 && this.tileX >= -1) {
         this.offsetX -= dx;
         if (this.offsetX > 16) {
            this.gfx = this.buffer.getGraphics();
            // The slot steps back first, because the entering column goes before the current first
            // one. Adding tilesWide+2 before the modulo keeps the result non-negative, since
            // Java's % would give -1 for slot 0 minus one.
            this.bufferTileX = (this.bufferTileX - 1 + (this.tilesWide + 2)) % (this.tilesWide + 2);

            for (int row = 0; row < this.tilesHigh + 2; ++row) {
               // With tileX at 0 the entering column would be map column -1, so nothing is
               // painted.
               if (row + this.tileY >= 0 && row + this.tileY < this.mapHeightTiles && this.tileX != 0) {
                  if (this.tiles[row + this.tileY][this.tileX - 1] == 0) {
                     this.gfx.setColor(0);
                     if (GameCanvas.areaIndex == 5 || GameCanvas.areaIndex == 6 || GameCanvas.areaIndex == 8) {
                        this.gfx.setColor(525099);
                     } else if (GameCanvas.areaIndex == 7) {
                        this.gfx.setColor(314865);
                     }

                     this.gfx.setClip(this.bufferTileX * 16, (row + this.bufferTileY) % (this.tilesHigh + 2) * 16, 16, 16);
                     this.gfx.fillRect(this.bufferTileX * 16, (row + this.bufferTileY) % (this.tilesHigh + 2) * 16, 16, 16);
                  } else if (this.tiles[row + this.tileY][this.tileX - 1] > 0) {
                     this.drawTile(GameCanvas.imageCache[imageId], this.bufferTileX * 16, (row + this.bufferTileY) % (this.tilesHigh + 2) * 16, (this.tiles[row + this.tileY][this.tileX - 1] - 1) % this.tilesPerRow * 16, (this.tiles[row + this.tileY][this.tileX - 1] - 1) / this.tilesPerRow * 16, 16, 16);
                  } else if (this.tiles[row + this.tileY][this.tileX - 1] < 0) {
                     int tile = this.tiles[row + this.tileY][this.tileX - 1] * -1;
                     this.gfx.setClip(this.bufferTileX * 16, (row + this.bufferTileY) % (this.tilesHigh + 2) * 16, 16, 16);
                     RenderUtil.drawSprite(this.bufferTileX * 16, (row + this.bufferTileY) % (this.tilesHigh + 2) * 16, (tile - 1) % this.tilesPerRow * 16, (tile - 1) / this.tilesPerRow * 16, 16, 16, 1, imageId);
                  }
               }
            }

            this.offsetX -= 16;
            --this.tileX;
         }

         if (this.tileX == -1 && this.offsetX > 0) {
            this.offsetX = 0;
         }
      }

      // Vertical scrolling mirrors the horizontal case with rows. The row entering at the bottom
      // is tileY + 22, the limit is tileY = mapHeightTiles - 21, and the skip is at mapHeightTiles
      // - 22.
      if (dy > 0 && this.cameraY >= this.viewHeight >> 1) {
         if (this.tileY <= this.mapHeightTiles - (this.tilesHigh + 1)) {
            this.offsetY -= dy;
            if (this.offsetY < -16) {
               this.gfx = this.buffer.getGraphics();

               for (int col = 0; col < this.tilesWide + 2; ++col) {
                  if (col + this.tileX >= 0 && col + this.tileX < this.mapWidthTiles && this.tileY != this.mapHeightTiles - (this.tilesHigh + 2)) {
                     if (this.tiles[this.tileY + (this.tilesHigh + 2)][col + this.tileX] == 0) {
                        this.gfx.setColor(0);
                        if (GameCanvas.areaIndex == 5 || GameCanvas.areaIndex == 6 || GameCanvas.areaIndex == 8) {
                           this.gfx.setColor(525099);
                        } else if (GameCanvas.areaIndex == 7) {
                           this.gfx.setColor(314865);
                        }

                        this.gfx.setClip((col + this.bufferTileX) % (this.tilesWide + 2) * 16, this.bufferTileY * 16, 16, 16);
                        this.gfx.fillRect((col + this.bufferTileX) % (this.tilesWide + 2) * 16, this.bufferTileY * 16, 16, 16);
                     } else if (this.tiles[this.tileY + (this.tilesHigh + 2)][col + this.tileX] > 0) {
                        this.drawTile(GameCanvas.imageCache[imageId], (col + this.bufferTileX) % (this.tilesWide + 2) * 16, this.bufferTileY * 16, (this.tiles[this.tileY + (this.tilesHigh + 2)][col + this.tileX] - 1) % this.tilesPerRow * 16, (this.tiles[this.tileY + (this.tilesHigh + 2)][col + this.tileX] - 1) / this.tilesPerRow * 16, 16, 16);
                     } else {
                        int tile = this.tiles[this.tileY + (this.tilesHigh + 2)][col + this.tileX] * -1;
                        this.gfx.setClip((col + this.bufferTileX) % (this.tilesWide + 2) * 16, this.bufferTileY * 16, 16, 16);
                        RenderUtil.drawSprite((col + this.bufferTileX) % (this.tilesWide + 2) * 16, this.bufferTileY * 16, (tile - 1) % this.tilesPerRow * 16, (tile - 1) / this.tilesPerRow * 16, 16, 16, 1, imageId);
                     }
                  }
               }

               this.offsetY += 16;
               ++this.tileY;
               this.bufferTileY = (this.bufferTileY + 1) % (this.tilesHigh + 2);
            }

            if (this.tileY == this.mapHeightTiles - (this.tilesHigh + 1) && this.offsetY < 0) {
               this.offsetY = 0;
            }
         }
      } else if (dy < 0 && this.cameraY < this.viewHeight >> 1 && this.tileY >= -1) {
         this.offsetY -= dy;
         if (this.offsetY > 16) {
            this.gfx = this.buffer.getGraphics();
            this.bufferTileY = (this.bufferTileY - 1 + (this.tilesHigh + 2)) % (this.tilesHigh + 2);

            for (int col = 0; col < this.tilesWide + 2; ++col) {
               if (col + this.tileX >= 0 && col + this.tileX < this.mapWidthTiles && this.tileY != 0) {
                  if (this.tiles[this.tileY - 1][col + this.tileX] == 0) {
                     this.gfx.setColor(0);
                     if (GameCanvas.areaIndex == 5 || GameCanvas.areaIndex == 6 || GameCanvas.areaIndex == 8) {
                        this.gfx.setColor(525099);
                     } else if (GameCanvas.areaIndex == 7) {
                        this.gfx.setColor(314865);
                     }

                     this.gfx.setClip((col + this.bufferTileX) % (this.tilesWide + 2) * 16, this.bufferTileY * 16, 16, 16);
                     this.gfx.fillRect((col + this.bufferTileX) % (this.tilesWide + 2) * 16, this.bufferTileY * 16, 16, 16);
                  } else if (this.tiles[this.tileY - 1][col + this.tileX] > 0) {
                     this.drawTile(GameCanvas.imageCache[imageId], (col + this.bufferTileX) % (this.tilesWide + 2) * 16, this.bufferTileY * 16, (this.tiles[this.tileY - 1][col + this.tileX] - 1) % this.tilesPerRow * 16, (this.tiles[this.tileY - 1][col + this.tileX] - 1) / this.tilesPerRow * 16, 16, 16);
                  } else {
                     int tile = this.tiles[this.tileY - 1][col + this.tileX] * -1;
                     this.gfx.setClip((col + this.bufferTileX) % (this.tilesWide + 2) * 16, this.bufferTileY * 16, 16, 16);
                     RenderUtil.drawSprite((col + this.bufferTileX) % (this.tilesWide + 2) * 16, this.bufferTileY * 16, (tile - 1) % this.tilesPerRow * 16, (tile - 1) / this.tilesPerRow * 16, 16, 16, 1, imageId);
                  }
               }
            }

            this.offsetY -= 16;
            --this.tileY;
         }

         if (this.tileY == -1 && this.offsetY > 0) {
            this.offsetY = 0;
         }
      }

   }

   /**
    * Points gfx at the screen graphics, blits the cache, then restores a full-view clip for the
    * draws that follow in paint. scrollView fetches the buffer's graphics again before painting,
    * because gfx now refers to the screen.
    */
   public void render(Graphics g) {
      this.gfx = g;
      this.drawBackground();
      g.setClip(0, 0, this.viewWidth, this.viewHeight);
   }

   // The tile cache wraps around, so it is blitted as four quadrants.
   void drawBackground() {
      // Ring slot bufferTileX/bufferTileY marks the cache's logical top-left, drawn at
      // (offsetX-16, offsetY-16) because the cache begins one margin tile before the camera. For
      // example, with bufferTileX 5, slots 5 to 16 (192 pixels) are drawn first and slots 0 to 4
      // follow 192 pixels to the right. Rows split the same way, giving the top-left, bottom-left,
      // bottom-right and top-right parts in that order.
      this.gfx.setClip(0, 0, this.bufferWidth, this.bufferHeight);
      this.drawTile(this.buffer, this.offsetX - 16, this.offsetY - 16, this.bufferTileX * 16, this.bufferTileY * 16, (this.tilesWide + 2 - this.bufferTileX) * 16, (this.tilesHigh + 2 - this.bufferTileY) * 16);
      this.drawTile(this.buffer, this.offsetX - 16, this.offsetY - 16 + (this.tilesHigh + 2 - this.bufferTileY) * 16, this.bufferTileX * 16, 0, (this.tilesWide + 2 - this.bufferTileX) * 16, this.bufferTileY * 16);
      this.drawTile(this.buffer, this.offsetX - 16 + (this.tilesWide + 2 - this.bufferTileX) * 16, this.offsetY - 16 + (this.tilesHigh + 2 - this.bufferTileY) * 16, 0, 0, this.bufferTileX * 16, this.bufferTileY * 16);
      this.drawTile(this.buffer, this.offsetX - 16 + (this.tilesWide + 2 - this.bufferTileX) * 16, this.offsetY - 16, 0, this.bufferTileY * 16, this.bufferTileX * 16, (this.tilesHigh + 2 - this.bufferTileY) * 16);
   }

   /**
    * Copies a rectangle of image to (x, y) by clipping gfx to the destination and drawing the
    * whole image shifted by the source corner, with anchor 0 meaning top-left in MIDP. The clip is
    * left set, so later draws on gfx need their own clip.
    */
   private void drawTile(Image image, int x, int y, int srcX, int srcY, int width, int height) {
      this.gfx.setClip(x, y, width, height);
      this.gfx.drawImage(image, x - srcX, y - srcY, 0);
   }

   /**
    * Paints every map tile in and around the view directly, without the ring, relative to a
    * left/top one tile before the camera. initLevel uses it to fill the fresh cache: with tileX -1
    * and both offsets 0, left is -16, so map column 0 lands at cache x 16, after the margin
    * column.
    */
   public void drawMapLayer(int imageId, int originX, int originY, Graphics g) {
      int left = (this.tileX + 1) * 16 - this.offsetX - 16;
      int top = (this.tileY + 1) * 16 - this.offsetY - 16;
      RenderUtil.loadImage(imageId);

      for (int row = top / 16 - 1; row < top / 16 + this.viewHeight / 16 + 2; ++row) {
         for (int col = left / 16 - 1; col < left / 16 + this.viewWidth / 16 + 2; ++col) {
            // Cells outside the grid are skipped, so the margin and anything past the map edge
            // keep whatever was filled before.
            if (row >= 0 && col >= 0 && row < this.tiles.length && col < this.tiles[row].length) {
               int tile = this.tiles[row][col] * -1;
               g.setClip(col * 16 - left, row * 16 - top, 16, 16);
               if (this.tiles[row][col] > 0) {
                  // Anchor 20 is TOP|LEFT. The image is shifted so the tile's source cell, column
                  // (v-1)%7 and row (v-1)/7, sits inside the clip.
                  g.drawImage(GameCanvas.imageCache[imageId], (this.tiles[row][col] - 1) % 7 * -16 + col * 16 - left, (this.tiles[row][col] - 1) / 7 * -16 + row * 16 - top, 20);
               } else if (this.tiles[row][col] == 0) {
                  g.setColor(0);
                  if (GameCanvas.areaIndex == 5 || GameCanvas.areaIndex == 6 || GameCanvas.areaIndex == 8) {
                     g.setColor(525099);
                  } else if (GameCanvas.areaIndex == 7) {
                     g.setColor(314865);
                  }

                  g.fillRect(col * 16 - left, row * 16 - top, 16, 16);
               } else {
                  RenderUtil.drawSprite(col * 16 - left, row * 16 - top, (tile - 1) % this.tilesPerRow * 16, (tile - 1) / this.tilesPerRow * 16, 16, 16, 1, imageId);
               }
            }
         }
      }

      // Leaves g clipped to the full view for its caller.
      g.setClip(0, 0, this.viewWidth, this.viewHeight);
   }

   /**
    * Recomputes the camera, advances and draws the marker, then draws the player 15 pixels below
    * its position, the same offset the marker uses. Last it runs the cutscene script. paint calls
    * this after drawSprites, so both figures appear over the objects.
    */
   public void drawPlayer(int frameId) {
      this.cameraX = (this.tileX + 1) * 16 - this.offsetX;
      this.cameraY = (this.tileY + 1) * 16 - this.offsetY;
      this.updateTransition(this.pathIndex);
      this.drawMarker(this.markerX, this.markerY, this.phase);
      GameCanvas.sprites[frameId].setPosition(playerX - this.cameraX, playerY - this.cameraY + 15);
      GameCanvas.sprites[frameId].draw();
      this.updateScript();
   }

   /**
    * Draws fixed background boxes, then the HUD numbers, a bar, a portrait chosen by hudVisible
    * and two conditional notices. Each box entry is {x, y, extraWidth, extraHeight}, added to a
    * 10-pixel base. For example, {61, 24, 52, -3} gives a 62 by 7 rectangle at (61, 24).
    */
   public void drawHud(Graphics g) {
      g.setColor(525099);
      int[][] boxes = new int[][]{{4, 5, 42, 55}, {60, 6, 78, 4}, {152, 5, 10, 3}, {61, 24, 52, -3}};

      for (int i = 0; i < boxes.length; ++i) {
         g.fillRect(0 + boxes[i][0], 0 + boxes[i][1], 10 + boxes[i][2], 10 + boxes[i][3]);
      }

      GameCanvas.drawIconRow(74, 7, GameCanvas.nameLetters);
      // The count's x is 151 + 11, less 7 for two digits or 3 for one: 155 or 159.
      Config.drawDigits(g, 99, GameCanvas.comboCount2, 151 + (GameCanvas.comboCount2 > 9 ? -7 : -3) + 11, 7, 10, 70, 8, 7, 10);
      Config.drawBar(g, 63, GameCanvas.heroStats[4][0], GameCanvas.heroStats[4][2], 60, 25);
      // digitShift right-aligns the first value against the fixed second value: 0 for three or
      // more digits, 5 for two, 9 for one. For example, 7 is drawn at x 64 + 9 = 73.
      int digitShift = 0;
      if (GameCanvas.heroStats[4][0] < 100) {
         if (GameCanvas.heroStats[4][0] >= 10) {
            digitShift = 5;
         } else {
            digitShift = 9;
         }
      }

      Config.drawDigits(g, 99, GameCanvas.heroStats[4][0], 64 + digitShift, 39, 10, 70, 8, 7, 10);
      SceneController.drawImageClipped(g, 99, 11, -31, 20, 93, 39, 6, 10);
      Config.drawDigits(g, 99, GameCanvas.heroStats[4][2], 107, 39, 10, 70, 8, 7, 10);
      // Portrait source rectangles {x, y, w, h}. hudVisible picks the second rectangle and image
      // 45, otherwise the first and image 46.
      int[][] portraits = new int[][]{{17, 5, 52, 66}, {34, 7, 52, 66}};
      RenderUtil.drawSprite(5, 5, portraits[GameCanvas.hudVisible ? 1 : 0][0], portraits[GameCanvas.hudVisible ? 1 : 0][1], portraits[GameCanvas.hudVisible ? 1 : 0][2], portraits[GameCanvas.hudVisible ? 1 : 0][3], 1, GameCanvas.hudVisible ? 45 : 46);
      GameCanvas.drawPanel(1, 13, this.viewWidth / 2, this.viewHeight / 2, false);
      // The points notice shows only when GameCanvas.skillPoints is positive and no fight overlay is up.
      if (GameCanvas.skillPoints > 0 && !GameCanvas.encounterActive) {
         GameCanvas.drawOutlinedText(g, "+" + GameCanvas.skillPoints + "属性点", 3, 76, 0, 16776960, 20);
      }

      // Blinks for three ticks out of six while the first value is at most a third of the second,
      // using integer division. With 90 as the second value, 30 and below trigger it.
      if (GameCanvas.heroStats[4][0] <= GameCanvas.heroStats[4][2] / 3 && GameCanvas.frameTick % 6L > 2L) {
         GameCanvas.drawOutlinedText(g, "血量低", 86, 54, 0, 16711680, 17);
      }

   }

   /**
    * Moves the marker one step along path number path while animating is set. The table is rebuilt
    * on every call, because many waypoints follow the current playerX, playerY, markerX or
    * markerY. Each waypoint is {x, y, animation}. On arrival, step advances. After the last
    * waypoint, goToScene(path) hands over and animating is cleared, so step never indexes past the
    * end.
    */
   public void updateTransition(int path) {
      if (!animating) {
      } else {
         int[][][] paths = new int[][][]{{{208, 45, 0}, {240, 45, 2}, {240, 99, 0}, {200, 99, 1}, {200, 190, 0}, {155, 190, 1}}, {{this.markerX, playerY, 3}, {playerX, playerY, 1}}, {{playerX - 24, playerY, 1}}, {{playerX, playerY, 2}}, {{playerX, playerY, 1}}, {{playerX - 24, playerY, 1}}, {{playerX, playerY, 2}}, {{this.markerX, playerY, 0}, {playerX, playerY, 1}}, {{playerX - 24, playerY, 1}}, {{playerX, playerY, 2}}, {{216, 188, 2}, {216, 224, 0}}, {{playerX - 24, playerY, 1}}, {{122, 76, 2}, {122, 208, 0}}, {{playerX, playerY, 0}}, {{184, playerY, 0}, {playerX, playerY, playerX > 184 ? 1 : 2}}, {{playerX, playerY + 32, 0}}, {{playerX, playerY, 3}}, {{playerX, playerY, 0}}, {{playerX - 24, playerY, 1}}, {{playerX, playerY, 2}}, {{playerX, this.markerY, 2}, {playerX, playerY, 3}}, {{playerX - 24, playerY, 1}}, {{playerX, playerY, 2}}, {{playerX, this.markerY, 2}, {playerX, playerY, 3}}, {{this.markerX, playerY, 0}, {playerX, playerY, 1}}, {{playerX - 24, playerY, 1}}, {{playerX, playerY, 0}}};
         this.phase = paths[path][this.step][2];
         // Each axis moves at most moveSpeed and is clamped so it never overshoots. For example,
         // markerX 200 toward waypoint x 208 becomes 204, then 208.
         if (this.markerX > paths[path][this.step][0]) {
            this.markerX -= this.moveSpeed;
            if (this.markerX < paths[path][this.step][0]) {
               this.markerX = paths[path][this.step][0];
            }
         }

         if (this.markerX < paths[path][this.step][0]) {
            this.markerX += this.moveSpeed;
            if (this.markerX > paths[path][this.step][0]) {
               this.markerX = paths[path][this.step][0];
            }
         }

         if (this.markerY > paths[path][this.step][1]) {
            this.markerY -= this.moveSpeed;
            if (this.markerY < paths[path][this.step][1]) {
               this.markerY = paths[path][this.step][1];
            }
         }

         if (this.markerY < paths[path][this.step][1]) {
            this.markerY += this.moveSpeed;
            if (this.markerY > paths[path][this.step][1]) {
               this.markerY = paths[path][this.step][1];
            }
         }

         // Both coordinates must equal the waypoint exactly, which the clamps above guarantee once
         // the marker is within moveSpeed.
         if (this.markerX == paths[path][this.step][0] && this.markerY == paths[path][this.step][1]) {
            ++this.step;
            if (this.step == paths[path].length) {
               this.goToScene(path);
               animating = false;
            }

            // When path 0 reaches its fourth waypoint, it leaves scene mode and starts paint's
            // auto-walk toward (128 + 8, 140 + 16) = (136, 156), with facing walkEndFacing 0 on
            // arrival.
            if (path == 0 && this.step == 4) {
               SceneController.sceneActive = false;
               SceneController.autoWalkActive = true;
               SceneController.walkTargetX = 128;
               SceneController.walkTargetY = 140;
               SceneController.walkEndFacing = 0;
            }

         }
      }
   }

   /**
    * Draws frame 12 at a world position turned into screen coordinates, with the player's 15-pixel
    * downward offset. Animation 4 is drawn without advancing, which is how goToScene's phase 4
    * cases leave a still marker on screen.
    */
   public void drawMarker(int x, int y, int animation) {
      if (!this.markerVisible) {
      } else {
         this.cameraX = (this.tileX + 1) * 16 - this.offsetX;
         this.cameraY = (this.tileY + 1) * 16 - this.offsetY;
         GameCanvas.sprites[12].setSequence(animation);
         GameCanvas.sprites[12].setPosition(x - this.cameraX, y - this.cameraY + 15);
         GameCanvas.sprites[12].draw();
         if (animation != 4) {
            GameCanvas.sprites[12].restartIfFinished();
         }
      }
   }

   public void paint(Graphics g, int imageId) {
      // Auto-walks toward (walkTargetX + 8, walkTargetY + 16) except during wipes. It fixes y
      // first and then x, one axis per frame at moveSpeed, with a walking animation per direction.
      // It ends only on exact equality, so each distance must be a multiple of moveSpeed. On
      // arrival it sets the facing from walkEndFacing and fires the current event through
      // onTrigger.
      if (!RenderUtil.wipeActive && SceneController.autoWalkActive) {
         if (playerX == SceneController.walkTargetX + 8 && playerY == SceneController.walkTargetY + 16) {
            GameCanvas.sprites[GameCanvas.hudVisible ? 16 : 15].setSequence(SceneController.walkEndFacing);
            SceneController.autoWalkActive = false;
            SceneController.onTrigger(SceneController.eventId);
         } else {
            if (playerY < SceneController.walkTargetY + 16) {
               this.velY = this.moveSpeed;
               GameCanvas.sprites[GameCanvas.hudVisible ? 16 : 15].setSequence(1);
            } else if (playerY > SceneController.walkTargetY + 16) {
               this.velY = -1 * this.moveSpeed;
               GameCanvas.sprites[GameCanvas.hudVisible ? 16 : 15].setSequence(7);
            } else if (playerX > SceneController.walkTargetX + 8) {
               this.velX = -1 * this.moveSpeed;
               GameCanvas.sprites[GameCanvas.hudVisible ? 16 : 15].setSequence(5);
            } else if (playerX < SceneController.walkTargetX + 8) {
               this.velX = this.moveSpeed;
               GameCanvas.sprites[GameCanvas.hudVisible ? 16 : 15].setSequence(3);
            }

            playerX += this.velX;
            playerY += this.velY;
         }
      }

      this.render(g);
      this.drawSprites(g, GameCanvas.areaIndex, mapObjects);
      this.drawPlayer(GameCanvas.playerSpriteId);
      // Interaction markers appear only in gameState 13 and outside event 62, event 309 and the
      // listed RenderUtil.currentTextIndex values. The focused object gets a steady image-58 marker. A
      // highlighted object gets a flickering image-55 marker while no scene is active. Both sit 7
      // pixels right of and 15 pixels above the object's tile corner, plus a per-kind nudge.
      if (GameCanvas.gameState == 13 && SceneController.eventId != 62 && SceneController.eventId != 309 && RenderUtil.currentTextIndex != 230 && RenderUtil.currentTextIndex != 282 && RenderUtil.currentTextIndex != 335 && RenderUtil.currentTextIndex != 3 && RenderUtil.currentTextIndex != 32 && RenderUtil.currentTextIndex != 92) {
         // dx and dy are set only for the listed kinds and start at 0 for each object, so an
         // object of another kind gets no nudge.
         for (int idx = 0; idx < mapObjects[GameCanvas.areaIndex].length; ++idx) {
            int dx = 0;
            int dy = 0;
            if (this.focusedPos[0] == GameCanvas.areaIndex && this.focusedPos[1] == idx) {
               if (mapObjects[GameCanvas.areaIndex][idx][0] == 11) {
                  dx = 4;
               } else if (mapObjects[GameCanvas.areaIndex][idx][0] == 15) {
                  dx = -3;
                  dy = -4;
               } else if (mapObjects[GameCanvas.areaIndex][idx][0] == 16) {
                  dx = 0;
                  dy = -7;
               } else if (mapObjects[GameCanvas.areaIndex][idx][0] == 10) {
                  dx = -2;
                  dy = -6;
               } else if (mapObjects[GameCanvas.areaIndex][idx][0] == 23) {
                  dx = 11;
                  dy = -2;
               } else if (mapObjects[GameCanvas.areaIndex][idx][0] == 24) {
                  dx = 0;
                  dy = -3;
               }

               SceneController.drawImageClipped(GameCanvas.graphics, 58, dx + 7 + mapObjects[GameCanvas.areaIndex][idx][1] * 16 - this.cameraX, dy - 15 + mapObjects[GameCanvas.areaIndex][idx][2] * 16 - this.cameraY, 20, dx + 7 + mapObjects[GameCanvas.areaIndex][idx][1] * 16 - this.cameraX, dy - 15 + mapObjects[GameCanvas.areaIndex][idx][2] * 16 - this.cameraY, this.viewWidth, this.viewHeight);
            } else if ((this.highlightCase[0] == GameCanvas.areaIndex && this.highlightCase[1] == idx || this.highlightIndex[0] == GameCanvas.areaIndex && this.highlightIndex[1] == idx) && !SceneController.sceneActive) {
               if (mapObjects[GameCanvas.areaIndex][idx][0] == 11) {
                  dx = 4;
               } else if (mapObjects[GameCanvas.areaIndex][idx][0] == 15) {
                  dx = -3;
                  dy = -4;
               } else if (mapObjects[GameCanvas.areaIndex][idx][0] == 16) {
                  dx = 0;
                  dy = -7;
               } else if (mapObjects[GameCanvas.areaIndex][idx][0] == 10) {
                  dx = -2;
                  dy = -6;
               } else if (mapObjects[GameCanvas.areaIndex][idx][0] == 23) {
                  dx = 11;
                  dy = -2;
               } else if (mapObjects[GameCanvas.areaIndex][idx][0] == 24) {
                  dx = 0;
                  dy = -3;
               }

               // frameTick % 4 > 1 moves the first position 8 pixels left every other pair of
               // ticks, while the second position and the 8 by 15 size stay fixed.
               SceneController.drawImageClipped(GameCanvas.graphics, 55, dx + 7 + mapObjects[GameCanvas.areaIndex][idx][1] * 16 - this.cameraX - (GameCanvas.frameTick % 4L > 1L ? 0 : 1) * 8, dy - 15 + mapObjects[GameCanvas.areaIndex][idx][2] * 16 - this.cameraY, 20, dx + 7 + mapObjects[GameCanvas.areaIndex][idx][1] * 16 - this.cameraX, dy - 15 + mapObjects[GameCanvas.areaIndex][idx][2] * 16 - this.cameraY, 8, 15);
            }
         }
      }

      // Fight overlay. For the first 20 frames an effect plays at the player's screen position.
      // Until a choice is made, a panel shows the enemy sequence, a bar, counts and a name from
      // Config.bossNames. After a choice, encounterResult 0, 1 or any other value picks one of three
      // result texts. fightTimer counts up to 100 and stops there.
      if (GameCanvas.encounterActive) {
         if (GameCanvas.encounterTimer < 20) {
            GameCanvas.drawPanel(3, 14, playerX - instance.cameraX, 9 + playerY - instance.cameraY, false);
         } else if (GameCanvas.encounterResult < 0) {
            g.setColor(0);
            g.fillRect(7, 76, 226, 159);
            GameCanvas.drawPanel(3, 15, 120, 160, false);
            GameCanvas.drawPanel(GameCanvas.bossStage + 17, 0, 68, 170, false);
            GameCanvas.sprites[GameCanvas.bossStage + 17].restartIfFinished();

            GameCanvas.applyStatScaling(GameCanvas.bossStage, GameCanvas.enemyLevel, GameCanvas.areaIndex);
            Config.drawBar(g, 63, GameCanvas.enemyStats[4][0], GameCanvas.enemyStats[4][2], 133, 154);
            Config.drawDigits(g, 99, GameCanvas.enemyStats[4][0], 131, 129, 10, 70, 8, 7, 10);
            SceneController.drawImageClipped(g, 99, 73, 59, 20, 155, 129, 6, 10);
            Config.drawDigits(g, 99, GameCanvas.enemyStats[4][2], 166, 129, 10, 70, 8, 7, 10);
            SceneController.drawImageClipped(g, 40, -1, 47, 20, 130, 103, 26, 14);
            Config.drawDigits(g, 99, GameCanvas.enemyLevel, 160, 105, 10, 70, 8, 7, 10);
            g.setColor(16776960);
            g.drawString(Config.bossNames[GameCanvas.bossStage], 41, 92, 20);
            if (GameCanvas.frameTick % 4L > 1L && GameCanvas.active) {
               GameCanvas.drawOutlinedText(g, "精英怪", 202, 100, 16776960, 16711680, 17);
            }

            // fightChosen decides whether this cut and the sequence below are shifted 159 and 158
            // pixels to the right.
            SceneController.drawImageClipped(g, 99, -75 + (GameCanvas.fightChosen ? 0 : 159) + 22, 181, 20, 2 + (GameCanvas.fightChosen ? 0 : 159) + 22, 204, 35, 22);
            GameCanvas.drawPanel(3, 4, 19 + (GameCanvas.fightChosen ? 0 : 158) + 22, 215, false);
            SceneController.drawImageClipped(g, 80, 30, 207, 20, 30, 207, 25, 13);
            SceneController.drawImageClipped(g, 80, 163, 207, 20, 188, 207, 25, 13);
         } else {
            g.setColor(0);
            g.fillRect(7, 76, 226, 159);
            if (GameCanvas.encounterResult == 0) {
               GameCanvas.drawPanel(3, 16, 120, 160, false);
               g.setColor(16776960);
               g.drawString("进入战斗", this.viewWidth / 2, (this.viewHeight - GameCanvas.fontHeight3) / 2, 17);
            } else if (GameCanvas.encounterResult == 1) {
               GameCanvas.drawPanel(3, 16, 120, 160, false);
               g.setColor(16776960);
               g.drawString("逃跑成功", this.viewWidth / 2, (this.viewHeight - GameCanvas.fontHeight3) / 2 - 11, 17);
               g.drawString("损失金钱20", this.viewWidth / 2, (this.viewHeight - GameCanvas.fontHeight3) / 2 + 11, 17);
            } else {
               GameCanvas.drawPanel(3, 16, 120, 160, false);
               g.setColor(16776960);
               g.drawString("逃跑失败", this.viewWidth / 2, (this.viewHeight - GameCanvas.fontHeight3) / 2 - 11, 17);
               g.drawString("进入战斗", this.viewWidth / 2, (this.viewHeight - GameCanvas.fontHeight3) / 2 + 11, 17);
            }
         }

         if (GameCanvas.encounterTimer < 100) {
            ++GameCanvas.encounterTimer;
         }
      }

      // The HUD is skipped in event 62, stage 12, substeps 0 and 7, the two updateScript branches
      // that paint the whole view black.
      if (SceneController.eventId != 62 || SceneController.stage != 12 || SceneController.substep != 7) {
         if (SceneController.eventId != 62 || SceneController.stage != 12 || SceneController.substep != 0) {
            this.drawHud(GameCanvas.graphics);
         }
      }

      // Saving first lets scrollView use this frame's move while velX/velY are zeroed afterwards.
      // Without the reset, the same velocity would scroll the view again on the next frame even
      // with no input.
      this.saveVelocity();
      this.scrollView(playerX, playerY, this.savedVelX, this.savedVelY, imageId);
      this.velX = 0;
      this.velY = 0;
   }

   void saveVelocity() {
      this.savedVelX = this.velX;
      this.savedVelY = this.velY;
   }

   /**
    * Called by updateTransition when a path ends, this activates the scene controller with that
    * path's event id. Cases that clear markerVisible hide the marker. Cases that set phase 4 leave
    * it drawn still, since drawMarker does not advance animation 4. Case 25 keeps the marker on
    * explicitly. Path 0 and any unlisted value change nothing here.
    */
   void goToScene(int scene) {
      switch (scene) {
         case 1:
            this.markerVisible = false;
            SceneController.sceneActive = true;
            SceneController.eventId = 68;
            return;
         case 2:
            this.phase = 4;
            SceneController.sceneActive = true;
            SceneController.eventId = 72;
            return;
         case 3:
            this.markerVisible = false;
            SceneController.sceneActive = true;
            SceneController.eventId = 74;
            return;
         case 4:
            this.markerVisible = false;
            SceneController.sceneActive = true;
            SceneController.eventId = 95;
            return;
         case 5:
            this.phase = 4;
            SceneController.sceneActive = true;
            SceneController.eventId = 99;
            return;
         case 6:
            this.markerVisible = false;
            SceneController.sceneActive = true;
            SceneController.eventId = 103;
            return;
         case 7:
            this.markerVisible = false;
            SceneController.sceneActive = true;
            SceneController.eventId = 132;
            return;
         case 8:
            this.phase = 4;
            SceneController.sceneActive = true;
            SceneController.eventId = 133;
            return;
         case 9:
            this.markerVisible = false;
            SceneController.sceneActive = true;
            SceneController.eventId = 136;
            return;
         case 10:
            this.markerVisible = false;
            SceneController.sceneActive = true;
            SceneController.eventId = 156;
            return;
         case 11:
            this.phase = 4;
            SceneController.sceneActive = true;
            SceneController.eventId = 160;
            return;
         case 12:
            this.phase = 0;
            SceneController.sceneActive = true;
            SceneController.eventId = 168;
            return;
         case 13:
            this.markerVisible = false;
            SceneController.sceneActive = true;
            SceneController.eventId = 363;
            return;
         case 14:
            this.markerVisible = false;
            SceneController.sceneActive = true;
            SceneController.eventId = 181;
            return;
         case 15:
            this.phase = 3;
            GameCanvas.sprites[GameCanvas.playerSpriteId].setSequence(0);
            SceneController.sceneActive = true;
            SceneController.eventId = 183;
            return;
         case 16:
            this.markerVisible = false;
            SceneController.sceneActive = true;
            SceneController.eventId = 191;
            return;
         case 17:
            this.markerVisible = false;
            SceneController.sceneActive = true;
            SceneController.eventId = 196;
            return;
         case 18:
            this.phase = 4;
            SceneController.sceneActive = true;
            SceneController.eventId = 197;
            return;
         case 19:
            this.markerVisible = false;
            SceneController.sceneActive = true;
            SceneController.eventId = 202;
            return;
         case 20:
            this.markerVisible = false;
            SceneController.sceneActive = true;
            SceneController.eventId = 234;
            return;
         case 21:
            this.phase = 4;
            SceneController.sceneActive = true;
            SceneController.eventId = 235;
            return;
         case 22:
            this.markerVisible = false;
            SceneController.sceneActive = true;
            SceneController.eventId = 240;
            return;
         case 23:
            this.markerVisible = false;
            SceneController.sceneActive = true;
            SceneController.eventId = 274;
            return;
         case 24:
            this.markerVisible = false;
            SceneController.sceneActive = true;
            SceneController.eventId = 287;
            return;
         case 25:
            this.phase = 4;
            this.markerVisible = true;
            SceneController.sceneActive = true;
            SceneController.eventId = 288;
            return;
         case 26:
            this.markerVisible = false;
            SceneController.sceneActive = true;
            SceneController.eventId = 296;
            return;
         default:
      }
   }

   /**
    * Stops the player. It sets the resting frame for the held direction, checking left, right, up,
    * then down, so only the first held one counts. Then it clears velocity, all direction flags
    * and GameCanvas.frameKey. Callers run it just before handing control to a scene, so no move
    * carries over.
    */
   void resetInput() {
      if (this.movingLeft) {
         GameCanvas.sprites[GameCanvas.playerSpriteId].startSequence(4, 0);
      } else if (this.movingRight) {
         GameCanvas.sprites[GameCanvas.playerSpriteId].startSequence(2, 0);
      } else if (this.movingUp) {
         GameCanvas.sprites[GameCanvas.playerSpriteId].startSequence(6, 0);
      } else if (this.movingDown) {
         GameCanvas.sprites[GameCanvas.playerSpriteId].startSequence(0, 0);
      }

      this.velX = 0;
      this.velY = 0;
      this.movingUp = false;
      this.movingDown = false;
      this.movingLeft = false;
      this.movingRight = false;
      GameCanvas.frameKey = 0;
   }

   /**
    * Starts a scripted event when the probe point would enter one of the listed tiles for the
    * current stage, substep and map. The probe is bodyLeft + bodyWidth/2 + velX by bodyTop + bodyHeight
    * + 4 + velY. Each spot is {tileCol, tileRow, facing animation}. For example, {18, 10} covers
    * pixels 288 to 303 across and 160 to 175 down. The first matching spot wins.
    */
   void checkInteract() {
      if (SceneController.stage == 4 && SceneController.substep == 2 && GameCanvas.areaIndex == 8) {
         int[][] spots = new int[][]{{18, 10, 2}, {18, 11, 2}, {18, 12, 2}, {18, 13, 2}};

         for (int s = 0; s < spots.length; ++s) {
            if (RenderUtil.inRect(GameCanvas.bodyLeft + GameCanvas.bodyWidth / 2 + this.velX, GameCanvas.bodyTop + GameCanvas.bodyHeight + 4 + this.velY, spots[s][0] * 16, spots[s][1] * 16, 16, 16)) {
               SceneController.sceneActive = true;
               SceneController.eventId = 82;
               this.resetInput();
               GameCanvas.sprites[GameCanvas.playerSpriteId].setSequence(spots[s][2]);
               return;
            }
         }
      } else if (SceneController.stage == 5 && SceneController.substep == 0 && GameCanvas.areaIndex == 2) {
         int[][] spots = new int[][]{{11, 23, 6}, {12, 23, 6}};

         for (int s = 0; s < spots.length; ++s) {
            if (RenderUtil.inRect(GameCanvas.bodyLeft + GameCanvas.bodyWidth / 2 + this.velX, GameCanvas.bodyTop + GameCanvas.bodyHeight + 4 + this.velY, spots[s][0] * 16, spots[s][1] * 16, 16, 16)) {
               SceneController.sceneActive = true;
               SceneController.eventId = 108;
               this.resetInput();
               GameCanvas.sprites[GameCanvas.playerSpriteId].setSequence(spots[s][2]);
               return;
            }
         }
      } else if (SceneController.stage == 11 && SceneController.substep == 0 && GameCanvas.areaIndex == 5 && (this.velX != 0 || this.velY != 0)) {
         SceneController.sceneActive = true;
         SceneController.eventId = 269;
         this.resetInput();
      }

   }

   /**
    * Tests the triggers of area number area. A hit needs the exact trigger coordinate together
    * with the matching direction flag. Areas 5 and 6 also accept two 16 by 16 rectangles, and
    * exitSpot records which one. A hit stops input, then in stages 1 and 2 starts scene event
    * 35; in any other stage it starts the saved wipe and sets travelPending.
    */
   void checkAreaExit(int dx, int dy, int area) {
      int hit = 0;
      if (playerX == this.triggers[area][0] && this.movingLeft) {
         hit = 1;
      } else if (playerX == this.triggers[area][1] && this.movingRight) {
         hit = 1;
      } else if (playerY == this.triggers[area][2] && this.movingUp) {
         hit = 1;
      } else if (playerY == this.triggers[area][3] && this.movingDown) {
         hit = 1;
      }

      if (area == 5) {
         if (RenderUtil.inRect(GameCanvas.bodyLeft + GameCanvas.bodyWidth / 2, GameCanvas.bodyTop + GameCanvas.bodyHeight + 4, 16, 128, 16, 16)) {
            hit = 1;
            this.exitSpot = 0;
         } else if (RenderUtil.inRect(GameCanvas.bodyLeft + GameCanvas.bodyWidth / 2, GameCanvas.bodyTop + GameCanvas.bodyHeight + 4, 336, 176, 16, 16)) {
            hit = 1;
            this.exitSpot = 1;
         }
      } else if (area == 6) {
         if (RenderUtil.inRect(GameCanvas.bodyLeft + GameCanvas.bodyWidth / 2, GameCanvas.bodyTop + GameCanvas.bodyHeight + 4, 16, 192, 16, 16)) {
            hit = 1;
            this.exitSpot = 2;
         } else if (RenderUtil.inRect(GameCanvas.bodyLeft + GameCanvas.bodyWidth / 2, GameCanvas.bodyTop + GameCanvas.bodyHeight + 4, 320, 48, 16, 16)) {
            hit = 1;
            this.exitSpot = 3;
         }
      }

      if (hit != 0) {
         this.resetInput();
         if (SceneController.stage != 1 && SceneController.stage != 2) {
            if (SceneController.stage == 3) {
               RenderUtil.startWipe(RenderUtil.defaultWipeStep);
               this.travelPending = true;
            } else {
               RenderUtil.startWipe(RenderUtil.defaultWipeStep);
               this.travelPending = true;
            }
         } else {
            SceneController.sceneActive = true;
            SceneController.eventId = 35;
         }
      }

   }

   /**
    * Finds the first on-screen object, other than kind 12, whose hit box holds the probe point.
    * The probe is bodyLeft + bodyWidth/2 + dx by bodyTop + bodyHeight + 4 + dy. Side 0 or 6 gives a 32
    * by 16 box starting 8 pixels left of the hit tile. Side 2 or 4 gives 16 by 32 starting 8
    * pixels up. For example, hit tile (7, 5) with side 6 spans x 104 to 135 and y 80 to 95. Other
    * sides leave a 0 by 0 box.
    */
   int findHitIndex(int dx, int dy, int map, int[][][] objects) {
      this.hitIndex = -1;
      this.hitSide = -1;
      this.cameraX = (this.tileX + 1) * 16 - this.offsetX;
      this.cameraY = (this.tileY + 1) * 16 - this.offsetY;

      for (int idx = 0; idx < objects[map].length; ++idx) {
         if (objects[map][idx][0] != 12 && RenderUtil.rectsOverlap(this.cameraX, this.cameraY, this.viewWidth, this.viewHeight, objects[map][idx][1] * 16, objects[map][idx][2] * 16, this.sprites[Math.abs(objects[map][idx][0])][2], this.sprites[Math.abs(objects[map][idx][0])][3])) {
            int areaX = 0;
            int areaY = 0;
            int areaWidth = 0;
            int areaHeight = 0;
            if (objects[map][idx][5] == 0) {
               areaX = -8;
               areaY = 0;
               areaWidth = 32;
               areaHeight = 16;
            } else if (objects[map][idx][5] == 2) {
               areaX = 0;
               areaY = -8;
               areaWidth = 16;
               areaHeight = 32;
            } else if (objects[map][idx][5] == 4) {
               areaX = 0;
               areaY = -8;
               areaWidth = 16;
               areaHeight = 32;
            } else if (objects[map][idx][5] == 6) {
               areaX = -8;
               areaY = 0;
               areaWidth = 32;
               areaHeight = 16;
            }

            if (RenderUtil.inRect(GameCanvas.bodyLeft + GameCanvas.bodyWidth / 2 + dx, GameCanvas.bodyTop + GameCanvas.bodyHeight + 4 + dy, objects[map][idx][3] * 16 + areaX, objects[map][idx][4] * 16 + areaY, areaWidth, areaHeight)) {
               this.hitIndex = (short)idx;
               this.hitSide = (short)objects[map][idx][5];
               break;
            }
         }
      }

      // Returns -1, with hitSide also -1, when nothing matched.
      return this.hitIndex;
   }

   /**
    * Returns true when an on-screen object's sprite box holds the point bodyLeft + bodyWidth + dx by
    * bodyTop + bodyHeight + dy, and stores the first such index in hitSlot. collidesAt, hitTestAt and
    * touchesAt repeat this loop with other probe points.
    */
   boolean checkHit(int dx, int dy, int map, int[][][] objects) {
      this.cameraX = (this.tileX + 1) * 16 - this.offsetX;
      this.cameraY = (this.tileY + 1) * 16 - this.offsetY;
      boolean hit = false;

      for (int idx = 0; idx < objects[map].length; ++idx) {
         if (RenderUtil.rectsOverlap(this.cameraX, this.cameraY, this.viewWidth, this.viewHeight, objects[map][idx][1] * 16, objects[map][idx][2] * 16, this.sprites[Math.abs(objects[map][idx][0])][2], this.sprites[Math.abs(objects[map][idx][0])][3]) && RenderUtil.inRect(GameCanvas.bodyLeft + GameCanvas.bodyWidth + dx, GameCanvas.bodyTop + GameCanvas.bodyHeight + dy, objects[map][idx][1] * 16, objects[map][idx][2] * 16, this.sprites[Math.abs(objects[map][idx][0])][2], this.sprites[Math.abs(objects[map][idx][0])][3])) {
            this.hitSlot = (short)idx;
            hit = true;
            break;
         }
      }

      return hit;
   }

   /**
    * Walkability test at checkHit's probe point. Any object there blocks. Otherwise the tile under
    * the point must appear in allowed, so an empty list always refuses. The lookup has no bounds
    * check, so the point must lie on the map. Integer division truncates toward zero, so pixels -1
    * to -15 still map to tile 0.
    */
   boolean canStepRight(int dx, int dy, short[] allowed) {
      this.setTileCoords(GameCanvas.bodyLeft + GameCanvas.bodyWidth + dx, GameCanvas.bodyTop + GameCanvas.bodyHeight + dy);
      if (this.checkHit(dx, dy, GameCanvas.areaIndex, mapObjects)) {
         return false;
      } else {
         for (int i = 0; i < allowed.length; ++i) {
            if (this.tiles[this.tileRow][this.tileCol] == allowed[i]) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Same rule at hitTestAt's probe point, bodyLeft + dx by bodyTop + bodyHeight + dy, with no
    * horizontal centring term.
    */
   boolean canStepLeft(int dx, int dy, short[] allowed) {
      this.setTileCoords(GameCanvas.bodyLeft + dx, GameCanvas.bodyTop + GameCanvas.bodyHeight + dy);
      if (this.hitTestAt(dx, dy, GameCanvas.areaIndex, mapObjects)) {
         return false;
      } else {
         for (int i = 0; i < allowed.length; ++i) {
            if (this.tiles[this.tileRow][this.tileCol] == allowed[i]) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Object test at bodyLeft + bodyWidth/2 + dx by bodyTop + bodyHeight - bodyHeight/4 + dy, three
    * quarters of bodyHeight down. For example, bodyHeight 32 gives bodyTop + 24.
    */
   boolean collidesAt(int dx, int dy, int map, int[][][] objects) {
      this.cameraX = (this.tileX + 1) * 16 - this.offsetX;
      this.cameraY = (this.tileY + 1) * 16 - this.offsetY;
      boolean hit = false;

      for (int idx = 0; idx < objects[map].length; ++idx) {
         if (RenderUtil.rectsOverlap(this.cameraX, this.cameraY, this.viewWidth, this.viewHeight, objects[map][idx][1] * 16, objects[map][idx][2] * 16, this.sprites[Math.abs(objects[map][idx][0])][2], this.sprites[Math.abs(objects[map][idx][0])][3]) && RenderUtil.inRect(GameCanvas.bodyLeft + GameCanvas.bodyWidth / 2 + dx, GameCanvas.bodyTop + GameCanvas.bodyHeight - GameCanvas.bodyHeight / 4 + dy, objects[map][idx][1] * 16, objects[map][idx][2] * 16, this.sprites[Math.abs(objects[map][idx][0])][2], this.sprites[Math.abs(objects[map][idx][0])][3])) {
            this.hitSlot = (short)idx;
            hit = true;
            break;
         }
      }

      return hit;
   }

   /**
    * Pairs collidesAt's probe point with the same allowed-tile rule as canStepRight.
    */
   boolean canStepUp(int dx, int dy, short[] allowed) {
      this.setTileCoords(GameCanvas.bodyLeft + GameCanvas.bodyWidth / 2 + dx, GameCanvas.bodyTop + GameCanvas.bodyHeight - GameCanvas.bodyHeight / 4 + dy);
      if (this.collidesAt(dx, dy, GameCanvas.areaIndex, mapObjects)) {
         return false;
      } else {
         for (int i = 0; i < allowed.length; ++i) {
            if (this.tiles[this.tileRow][this.tileCol] == allowed[i]) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Object test at bodyLeft + dx by bodyTop + bodyHeight + dy. canStepLeft looks up its tile at the
    * same point.
    */
   boolean hitTestAt(int dx, int dy, int map, int[][][] objects) {
      this.cameraX = (this.tileX + 1) * 16 - this.offsetX;
      this.cameraY = (this.tileY + 1) * 16 - this.offsetY;
      boolean hit = false;

      for (int idx = 0; idx < objects[map].length; ++idx) {
         if (RenderUtil.rectsOverlap(this.cameraX, this.cameraY, this.viewWidth, this.viewHeight, objects[map][idx][1] * 16, objects[map][idx][2] * 16, this.sprites[Math.abs(objects[map][idx][0])][2], this.sprites[Math.abs(objects[map][idx][0])][3]) && RenderUtil.inRect(GameCanvas.bodyLeft + dx, GameCanvas.bodyTop + GameCanvas.bodyHeight + dy, objects[map][idx][1] * 16, objects[map][idx][2] * 16, this.sprites[Math.abs(objects[map][idx][0])][2], this.sprites[Math.abs(objects[map][idx][0])][3])) {
            this.hitSlot = (short)idx;
            hit = true;
            break;
         }
      }

      return hit;
   }

   /**
    * Object test at bodyLeft + bodyWidth/2 + dx by bodyTop + bodyHeight + 4 + dy, the same point that
    * findHitIndex and checkInteract use.
    */
   boolean touchesAt(int dx, int dy, int map, int[][][] objects) {
      this.cameraX = (this.tileX + 1) * 16 - this.offsetX;
      this.cameraY = (this.tileY + 1) * 16 - this.offsetY;
      boolean hit = false;

      for (int idx = 0; idx < objects[map].length; ++idx) {
         if (RenderUtil.rectsOverlap(this.cameraX, this.cameraY, this.viewWidth, this.viewHeight, objects[map][idx][1] * 16, objects[map][idx][2] * 16, this.sprites[Math.abs(objects[map][idx][0])][2], this.sprites[Math.abs(objects[map][idx][0])][3]) && RenderUtil.inRect(GameCanvas.bodyLeft + GameCanvas.bodyWidth / 2 + dx, GameCanvas.bodyTop + GameCanvas.bodyHeight + 4 + dy, objects[map][idx][1] * 16, objects[map][idx][2] * 16, this.sprites[Math.abs(objects[map][idx][0])][2], this.sprites[Math.abs(objects[map][idx][0])][3])) {
            this.hitSlot = (short)idx;
            hit = true;
            break;
         }
      }

      return hit;
   }

   /**
    * Pairs touchesAt's probe point with the allowed-tile rule.
    */
   boolean canStepDown(int dx, int dy, short[] allowed) {
      this.setTileCoords(GameCanvas.bodyLeft + GameCanvas.bodyWidth / 2 + dx, GameCanvas.bodyTop + GameCanvas.bodyHeight + 4 + dy);
      if (this.touchesAt(dx, dy, GameCanvas.areaIndex, mapObjects)) {
         return false;
      } else {
         for (int i = 0; i < allowed.length; ++i) {
            if (this.tiles[this.tileRow][this.tileCol] == allowed[i]) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Converts pixels to tiles by integer division. For example, (100, 37) gives row 2, column 6.
    */
   void setTileCoords(int x, int y) {
      this.tileRow = y / 16;
      this.tileCol = x / 16;
   }

   /**
    * Sets up a level once per needsInit. It frees images 60 to 64, resets the scroll and the
    * player to the map origin, loads and patches the tiles, and paints the first view into the
    * cache. Then it walks the player from (0, 0) to (startX, startY) through scrollView, so the
    * cache, tileX/tileY and ring slots match the start position. startX and startY must be
    * multiples of moveSpeed for the walk to end.
    */
   void initLevel(int imageId, int width, int height, int animation, int startX, int startY, int level) {
      if (this.needsInit) {
         for (int image = 60; image <= 64; ++image) {
            RenderUtil.unloadImage(image);
         }

         int offset = 0;
         // Level sizes as {columns, rows}, indexed by level. The rows before level also give the
         // level's byte offset.
         int[][] sizes = new int[][]{{15, 40}, {22, 26}, {22, 26}, {22, 26}, {22, 26}, {23, 25}, {23, 25}, {22, 26}, {22, 26}, {15, 20}};
         this.gfx = this.buffer.getGraphics();
         this.savedVelX = 0;
         this.savedVelY = 0;
         this.offsetX = 0;
         this.offsetY = 0;
         this.tileX = -1;
         this.tileY = -1;
         this.mapWidthTiles = sizes[level][0];
         this.mapHeightTiles = sizes[level][1];
         this.bufferTileX = 0;
         this.bufferTileY = 0;
         playerX = 0;
         playerY = 0;

         // Maps are stored back to back in map.bin.
         for (int i = 0; i < level; ++i) {
            // Each tile takes one byte. For example, before level 2 come 15*40 + 22*26 = 600 + 572
            // = 1172 bytes.
            offset += sizes[i][0] * sizes[i][1];
         }

         this.loadMap("map.bin", offset, sizes[level][1], sizes[level][0]);
         // Level 1 gets the cells of column 21, rows 16 to 18, set to tile 17 after loading.
         if (level == 1) {
            this.tiles[16][21] = 17;
            this.tiles[17][21] = 17;
            this.tiles[18][21] = 17;
         }

         // Each GameCanvas.unitTemplates[level] entry is {col, row, state}. State 1 overwrites that
         // cell with 69 on levels below 7 and with 48 from level 7 up. Level 9 skips the loop
         // entirely.
         for (int i = 0; level != 9 && i < GameCanvas.unitTemplates[level].length; ++i) {
            if (GameCanvas.unitTemplates[level][i][2] == 1) {
               if (level < 7) {
                  this.tiles[GameCanvas.unitTemplates[level][i][1]][GameCanvas.unitTemplates[level][i][0]] = 69;
               } else {
                  this.tiles[GameCanvas.unitTemplates[level][i][1]][GameCanvas.unitTemplates[level][i][0]] = 48;
               }
            }
         }

         // The fill colour follows GameCanvas.areaIndex, not level, so mapIndex has to name the map
         // being loaded for the colour to match.
         this.gfx.setColor(0);
         if (GameCanvas.areaIndex == 5 || GameCanvas.areaIndex == 6 || GameCanvas.areaIndex == 8) {
            this.gfx.setColor(525099);
         } else if (GameCanvas.areaIndex == 7) {
            this.gfx.setColor(314865);
         }

         // Clears the given width by height area, then drawMapLayer paints the tiles over it with
         // the cache starting at tileX -1.
         this.gfx.fillRect(0, 0, width, height);
         this.drawMapLayer(imageId, 0, 0, this.gfx);
         GameCanvas.sprites[GameCanvas.hudVisible ? 16 : 15].setSequence(animation);

         // Walk the player to the start position so the camera scrolls along.
         while (playerX != startX || playerY != startY) {
            // Both axes step on every iteration, so the walk runs diagonally until one coordinate
            // matches. Each step goes through saveVelocity and scrollView like a paint frame,
            // painting columns and rows into the cache as the camera follows.
            if (playerY < startY) {
               this.velY = this.moveSpeed;
            }

            if (playerY > startY) {
               this.velY = -1 * this.moveSpeed;
            }

            if (playerX > startX) {
               this.velX = -1 * this.moveSpeed;
            }

            if (playerX < startX) {
               this.velX = this.moveSpeed;
            }

            playerX += this.velX;
            playerY += this.velY;
            this.saveVelocity();
            this.scrollView(playerX, playerY, this.savedVelX, this.savedVelY, imageId);
            this.velX = 0;
            this.velY = 0;
         }

         // Copies the final position into GameCanvas.lastEncounterX and GameCanvas.lastEncounterY.
         GameCanvas.lastEncounterX = playerX;
         GameCanvas.lastEncounterY = playerY;
         this.needsInit = false;
      }
   }

   /**
    * Reads rows*cols tile bytes, row by row, from the classpath resource named name, starting
    * offset bytes in. The leading slash makes the path absolute. Each byte goes through a byte
    * cast, so stored values 128 to 255 become -128 to -1, the negative tiles drawn via drawSprite.
    * At the end of the stream read returns -1, which stays -1. Any exception is printed and
    * swallowed. The grid is allocated first, so unread cells stay 0.
    */
   public void loadMap(String name, int offset, int rows, int cols) {
      try {
         this.tiles = new short[rows][cols];
         InputStream stream = "a".getClass().getResourceAsStream("/" + name);
         DataInputStream data = new DataInputStream(stream);
         data.skip(offset);

         for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < cols; ++col) {
               this.tiles[row][col] = (short)((byte)data.read());
            }
         }
         data.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
