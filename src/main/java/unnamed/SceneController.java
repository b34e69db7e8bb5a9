/*
 * Drives the story layer of a 240x320 MIDP game from static state shared with GameCanvas,
 * MapScene and RenderUtil: it paints the opening and each chapter screen, draws dialog lines
 * with portraits and full-screen flashes, and moves the plot forward. paintScene is the per-frame
 * entry point; it prepares the level through setupLevel, paints the map through MapScene and
 * overlays the current line with drawDialog. A line is identified by eventId, which selects both
 * its text (through RenderUtil.setTextIndex) and its eventTable row. handleInteraction, onTrigger
 * and startChapter choose a line and set sceneActive; advanceScript, given the finished line,
 * picks the next one or ends the dialog and updates stage and substep. Battles begin in
 * tryStartBattle or in scripted events, and finishBattle, rollItemDrop and rollRareDrop apply
 * their outcome.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SceneController {
    /**
     * Set by onTrigger for trigger 42 and read by advanceScript when event 388 ends: while true,
     * that event resets GameCanvas and opens menu mode 3, then clears it. It is a separate field
     * from MapScene.instance.needsInit, which handleInteraction sets.
     */
    static boolean needsInit = false;
    /**
     * Set by finishBattle when a battle's experience crosses a levelTable threshold. advanceScript
     * consumes it when event 388 ends by opening menu mode 2, but only when needsInit is false,
     * because that check comes first.
     */
    static boolean levelUpPending = false;
    /**
     * Pixels subtracted from scrollOffset on each painted frame of a scrolling-text phase; at 1, a
     * scroll from 0 that ends at -229 takes 229 frames.
     */
    static int scrollSpeed = 1;
    /**
     * -1 means no flash is running. advanceScript sets it to 0 for the flash events, drawDialog
     * increments it once per frame and returns it to -1 after 20 frames (50 for event 341), and
     * the "< 0" guard in advanceScript keeps a running flash from restarting.
     */
    static int fadeTimer = -1;
    /**
     * Filled by handleInteraction when a collectable unit is opened: [0] and [2] hold the board
     * (areaIndex), [1] the unit index, [3] and [4] the player position and [5] the active
     * actor's sequence id. Inside restoreState the parameter of the same name hides this field.
     */
    static int[] savedState = new int[]{0, 0, 0, 0, 0, 0};
    /**
     * One row per level, indexed by GameCanvas.aiCount. Column 1 is the cumulative experience
     * needed to leave that level; for most rows it equals the previous total plus column 0 (25 +
     * 75 = 100, 100 + 175 = 275). The last rows repeat 66050, so once a total reaches that value
     * the level scan in finishBattle finds no higher row. Only column 1 is read here.
     */
    static int[][] levelTable = new int[][]{
            {0, 0},
            {25, 25},
            {75, 100},
            {175, 275},
            {325, 600},
            {525, 1125},
            {775, 1900},
            {1075, 2975},
            {1425, 4400},
            {1825, 6225},
            {2275, 8500},
            {2775, 11275},
            {3325, 14600},
            {3925, 18525},
            {4575, 23100},
            {5275, 28375},
            {6025, 34400},
            {6825, 41225},
            {7675, 48900},
            {8575, 57475},
            {9525, 66050},
            {9525, 66050},
            {9525, 66050}};

    /**
     * Set true on every frame that drawScrollText or drawBannerText draws, and set false by
     * paintScene when a scroll or banner phase ends; drawScrollText uses the false state to
     * restart a positive scrollOffset at five line heights.
     */
    static boolean textScrolling = false;
    /**
     * Raised together with RenderUtil.startWipe by several advanceScript events and by the flash
     * for event 339.
     */
    static boolean messagePending = false;
    /**
     * -1 when nothing is pending; events 59, 82 and 147 set it to 0, and restoreState and
     * markVisited reset it to -1.
     */
    static int pendingIndex = -1;
    /**
     * One entry per stage number; markVisited writes 1 at the stage being closed, so the stage
     * passed to it must stay below 15.
     */
    static short[] flags = new short[15];
    /**
     * Current story chapter. advanceScript raises it (1 through 12) as chapters open, markVisited
     * resets it to 0, and handleInteraction and applyPreset test it to decide which interaction is
     * live.
     */
    static int stage = 0;
    /**
     * Progress within the current stage; handleInteraction only opens a story event when this
     * matches the step that event expects, and advanceScript raises it as those events end.
     * markVisited and restoreState overwrite it.
     */
    static int substep = 0;
    /**
     * Frame counter for the current screen: paintScene increments it at the end of each full
     * frame, startChapter and advanceScript reset it, and the banner on screen 0 uses it to time
     * its slide-in and flicker.
     */
    static int screenFrame = 0;
    /**
     * Frame counter for screen 0: values 0 to 77 play the captions, then it jumps to 188 so the
     * caption branch never runs again.
     */
    static int introFrame = 0;
    /**
     * Passed to RenderUtil.setTextIndex together with the text id each time text is drawn.
     */
    static StringBuffer[] textLines = new StringBuffer[500];
    /**
     * Id of the dialog event on screen; it selects the text and the eventTable row, so it must
     * stay within eventTable's bounds whenever drawDialog runs.
     */
    static int eventId = 0;
    /**
     * Vertical offset handed to RenderUtil.drawScrollingText; scroll phases lower it by
     * scrollSpeed each frame and compare it with an end value, while advanceScript and
     * startChapter reset it to 0 or to a few line heights.
     */
    static int scrollOffset = 0;
    /**
     * Row of paintScene's actionData used for setupLevel; handleInteraction also reads it,
     * choosing ambient events 359 to 362 instead of 349 to 358 when it is 0 and the unit is 3.
     */
    static int sceneLevel = 0;
    /**
     * Scene id last given to setupLevel, which paintScene then passes to MapScene.paint.
     */
    static int mapImageId = 0;
    /**
     * Last posX given to setupLevel.
     */
    static int dialogX = 0;
    /**
     * dialogY, actorType and maxCount are read once while eventTable is built during class
     * initialization, so later changes to them do not alter the table.
     */
    static int dialogY = 0;
    static int actorType = 1;
    static int spareSlot = 2;
    static int maxCount = 3;
    /**
     * True while a dialog event is up; drawDialog draws nothing when it is false, and most
     * advanceScript cases clear it to close the box.
     */
    static boolean sceneActive = false;
    /**
     * Together with walkTargetX, walkTargetY and walkEndFacing this forms an auto-walk request, set by
     * startChapter, onTrigger and advanceScript; this class only ever sets it to true.
     */
    static boolean autoWalkActive = false;
    static short walkTargetX = 0;
    static short walkTargetY = 0;
    static short walkEndFacing = 0;
    /**
     * Phase within a chapter screen in paintScene, whose meaning depends on the screen: on screens
     * 8 and 20, 0 is the first dialog, 1 the scrolling text and 2 the second dialog. startChapter
     * resets it, and advanceScript raises it on the wipe events 4 and 8.
     */
    static int screenPhase = 0;
    // Per script line: speaker, portrait frame, portrait shown when >= 0
    static int[][] eventTable = {new int[0], {0, maxCount, 1}, {0, dialogY, 1}, new int[0], {0, actorType, 1},
            {10, dialogY, 1}, {1, dialogY, 1}, {3, dialogY, 1}, {2, dialogY, 1}, {4, 0, 1}, {0, 0, 1},
            {0, 0, 1}, {4, 0, 1}, {2, 0, 1}, {0, 0, 1}, {1, 0, 1}, {0, 0, 1}, {1, 0, 1}, {10, 0, 1}, {3, 0, 1},
            {0, 2, 1}, {3, 0, 1}, {10, 0, 1}, {0, 0, 1}, {3, 0, 1}, {10, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1},
            {1, 0, 1}, {10, 0, 1}, {1, 0, 1}, {10, 0, 1}, {1, 0, 1}, {0, 0, 1}, {0, 0, 1}, {2, 0, 1}, {2, 0, 1},
            {2, 0, 1}, {0, 1, 1}, {2, 0, 1}, {0, 0, 1}, {10, 0, 1}, {10, 0, 1}, {10, 0, 1}, {10, 0, 1}, {10, 0, 1},
            {10, 0, 1}, {10, 0, 1}, {10, 0, 1}, {10, 0, 1}, {10, 0, 1}, {4, 0, 1}, {0, 1, 1}, {4, 0, 1}, {0, 0, 1},
            {10, 0, 1}, {0, 1, 1}, {0, 0, 1}, {0, 0, 1}, {10, 0, 1}, {0, 2, 1}, {10, 0, 1}, {6, 0, 1}, {0, 1, 1},
            {6, 0, 1}, {0, 0, 1}, {6, 0, 1}, {10, 0, 1}, {1, 0, 1}, {10, 0, 1}, {0, 3, 1}, {6, 0, 1}, {1, 0, 1},
            {4, 0, 1}, {1, 0, 1}, {0, 0, 1}, {1, 0, 1}, {10, 0, 1}, {0, 0, 1}, {4, 0, 1}, {0, 0, 1}, {0, 0, 1},
            {10, 0, 1}, {0, 0, 1}, {0, 1, 1}, {0, 0, 1}, {6, 0, 1}, {0, 3, 1}, {0, 3, 1}, {6, 0, 1}, {0, 0, 1},
            {10, 0, 1}, {0, 3, 1}, {6, 0, 1}, {10, 0, 1}, {0, 0, 1}, {1, 0, 1}, {10, 0, 1}, {0, 3, 1}, {1, 0, 1},
            {6, 0, 1}, {1, 0, 1}, {1, 0, 1}, {0, 0, 1}, {10, 0, 1}, {1, 0, 1}, {10, 0, 1}, {10, 0, 1}, {0, 0, 1},
            {0, 0, 1}, {10, 0, 1}, {0, 2, 1}, {0, 0, 1}, {10, 0, 1}, {3, 0, 1}, {0, 0, 1}, {3, 0, 1}, {10, 0, 1},
            {10, 0, 1}, {0, 0, 1}, {10, 0, 1}, {0, 2, 1}, {10, 0, 1}, {0, 2, 1}, {10, 0, 1}, {10, 0, 1}, {0, 0, 1},
            {10, 0, 1}, {6, 0, 1}, {10, 0, 1}, {0, 3, 1}, {10, 0, 1}, {0, 3, 1}, {6, 0, 1}, {1, 0, 1}, {1, 0, 1},
            {0, 0, 1}, {10, 0, 1}, {1, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 1, 1}, {6, 0, 1}, {6, 0, 1}, {0, 0, 1},
            {0, 2, 1}, {6, 0, 1}, {6, 0, 1}, {0, 3, 1}, {0, 0, 1}, {0, 0, 1}, {6, 0, 1}, {0, 0, 1}, {0, 0, 1},
            {6, 0, 1}, {10, 0, 1}, {0, 3, 1}, {1, 0, 1}, {10, 0, 1}, {0, 0, 1}, {6, 0, 1}, {1, 0, 1}, {0, 0, 1},
            {1, 0, 1}, {0, 0, 1}, {1, 0, 1}, {0, 0, 1}, {6, 0, 1}, {0, 0, 1}, {6, 0, 1}, {0, 0, 1}, {10, 0, 1},
            {6, 0, 1}, {0, 0, 1}, {6, 0, 1}, {0, 1, 1}, {0, 0, 1}, {6, 0, 1}, {0, 0, 1}, {6, 0, 1}, {10, 0, 1},
            {10, 0, 1}, {6, 0, 1}, {0, 0, 1}, {6, 0, 1}, {10, 0, 1}, {0, 0, 1}, {0, 0, 1}, {6, 0, 1}, {0, 3, 1},
            {10, 0, 1}, {0, 0, 1}, {10, 0, 1}, {0, 2, 1}, {0, 0, 1}, {10, 0, 1}, {0, 3, 1}, {1, 0, 1}, {0, 0, 1},
            {1, 0, 1}, {6, 0, 1}, {1, 0, 1}, {2, 0, 1}, {4, 0, 1}, {1, 0, 1}, {0, 0, 1}, {1, 0, 1}, {0, 0, 1},
            {1, 0, 1}, {10, 0, 1}, {4, 0, 1}, {0, 0, 1}, {4, 0, 1}, {10, 0, 1}, {0, 2, 1}, {10, 0, 1}, {0, 0, 1},
            {0, 0, 1}, {3, 0, 1}, {3, 0, 1}, {0, 0, 1}, {3, 0, 1}, {0, 1, 1}, {3, 0, 1}, {6, 0, 1}, {3, 0, 1},
            {3, 0, 1}, {0, 2, 1}, {6, 0, 1}, {10, 0, 1}, {0, 3, 1}, {3, 0, 1}, {0, 0, 1}, {10, 0, 1}, {0, 0, 1},
            {1, 0, 1}, {0, 3, 1}, {1, 0, 1}, {6, 0, 1}, {0, 0, 1}, {10, 0, 1}, {10, 0, 1}, {1, 0, 1}, {0, 0, 1},
            {1, 0, 1}, {0, 0, 1}, {1, 0, 1}, {4, 0, 1}, {10, 0, 1}, {0, 0, 1}, {1, 0, 1}, {0, 0, 1}, {0, 0, 1},
            {2, 0, 1}, {3, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 2, 1}, {2, 0, 1}, {4, 0, 1}, {3, 0, 1}, {0, 0, 1},
            {1, 0, 1}, {3, 0, 1}, {2, 0, 1}, {1, 0, 1}, {0, 0, 1}, {10, 0, 1}, {0, 2, 1}, {0, 0, 1}, {6, 0, 1},
            {0, 0, 1}, {6, 0, 1}, {10, 0, 1}, {0, 0, 1}, {10, 0, 1}, {0, 2, 1}, {10, 0, 1}, {0, 0, 1}, {6, 0, 1},
            {0, 0, 1}, {10, 0, 1}, {0, 3, 1}, {6, 0, 1}, {0, 0, 1}, {6, 0, 1}, {10, 0, 1}, {0, 0, 1}, {1, 0, 1},
            {0, 0, 1}, {10, 0, 1}, {1, 0, 1}, {0, 3, 1}, {6, 0, 1}, {1, 0, 1}, {1, 0, 1}, {0, 2, 1}, {3, 0, 1},
            {1, 0, 1}, {3, 0, 1}, {2, 0, 1}, {1, 0, 1}, {2, 0, 1}, {3, 0, 1}, {4, 0, 1}, {1, 0, 1}, {4, 0, 1},
            {2, 0, 1}, {10, 0, 1}, {1, 0, 1}, {2, 0, 1}, {0, 0, 1}, {2, 0, 1}, {0, 0, 1}, {10, 0, 1}, {2, 0, 1},
            {0, 0, 1}, {1, 0, 1}, {0, 1, 1}, {2, 0, 1}, {1, 0, 1}, {2, 0, 1}, {2, 0, 1}, {0, 1, 1}, {2, 0, 1},
            {2, 0, 1}, {1, 0, 1}, {2, 0, 1}, {0, 0, 1}, {2, 0, 1}, {1, 0, 1}, {2, 0, 1}, {1, 0, 1}, {1, 0, 1},
            {10, 0, 1}, {1, 0, 1}, {0, 0, 1}, {1, 0, 1}, {0, 0, 1}, {0, 1, 1}, {4, 0, 1}, {10, 0, 1}, {4, 0, 1},
            {0, 2, 1}, {10, 0, 1}, {0, 2, 1}, {10, 0, 1}, {10, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1},
            {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1},
            {0, 0, 1}, {10, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1},
            {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1},
            {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {10, 0, 1},
            {10, 0, 1}, {3, 0, 1}, {0, 0, 1}, {3, 0, 1}, {0, 2, 1}, {3, 0, 1}, {0, 0, 1}, {3, 0, 1}, {0, 0, 1},
            {3, 0, 1}, {0, 2, 1}, {3, 0, 1}, {0, 2, 1}, {3, 0, 1}, {10, 0, 1}, {0, 0, 1}, {0, 0, 1}, {3, 0, 1},
            {10, 0, 1}};

    /**
     * Draws one region of a sprite sheet: the image is placed at (x, y) but only the clip
     * rectangle is painted, so a caller picks a source rectangle by shifting the image until that
     * rectangle lands on the clip. The image is loaded into GameCanvas.imageCache on first use,
     * and anchor 20 is Graphics.TOP | LEFT.
     */
    public static void drawImageClipped(Graphics g, int imageIndex, int x, int y, int anchor, int clipX, int clipY, int clipW, int clipH) {
        if (GameCanvas.imageCache[imageIndex] == null) {
            RenderUtil.loadImage(imageIndex);
        }

        g.setClip(clipX, clipY, clipW, clipH);
        g.drawImage(GameCanvas.imageCache[imageIndex], x, y, anchor);
        // Restores the full-screen clip; without it every later draw in this frame would stay
        // confined to the clip rectangle.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Loads a story checkpoint from a flat array: index 1 is stage, 2 substep, 3 screenPhase, 4
     * GameCanvas.currentScene, 5 exitCode, 6 and 7 MapScene's highlightCase pair, and every
     * index from 8 on goes into MapScene.instance.flags starting at flag 0. The array needs at
     * least eight entries, and flags needs room for length - 8 values or the copy throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void restoreState(int[] savedState) {
        stage = savedState[1];
        substep = savedState[2];
        screenPhase = savedState[3];
        GameCanvas.currentScene = savedState[4];
        GameCanvas.exitCode = savedState[5];
        MapScene.instance.highlightCase[0] = savedState[6];
        MapScene.instance.highlightCase[1] = savedState[7];
        // Array index 8 maps to flags[0], index 9 to flags[1], and so on to the end of the array.
        int sceneFlag = 8;

        while (sceneFlag < savedState.length) {
            MapScene.instance.flags[sceneFlag - 8] = savedState[sceneFlag];
            sceneFlag++;
        }

        // Drops any pending index so the restored checkpoint never carries one over from before.
        pendingIndex = -1;
    }

    /**
     * Jumps to a fixed story checkpoint chosen by sceneId by passing a preset array to
     * restoreState. Ids without a branch change nothing; id 16 only applies while stage is 10, and
     * id 7 picks one of two presets depending on whether stage is 5. For id 8, the preset sets
     * stage 3, substep 2, screenPhase 2, screen and exit code 8 and highlightCase {4, 2}, and
     * clears every flag.
     */
    public static void applyPreset(int sceneId) {
        if (sceneId == 16) {
            if (stage != 0 && stage == 10) {
                restoreState(new int[]{15, 10, 2, 2, 20, 20, 3, 2, 1, 1, 1, 0, 0, 1, 1, 1, 0, 0, 1, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            }
        } else if (sceneId == 7) {
            if (stage == 5) {
                restoreState(new int[]{9, 5, 0, 2, 20, 20, 2, 0, 1, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            } else {
                restoreState(new int[]{13, 11, 3, 2, 20, 20, 0, 2, 1, 1, 1, 0, 0, 1, 1, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            }
        } else if (sceneId == 8) {
            restoreState(new int[]{16, 3, 2, 2, 8, 8, 4, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        } else if (sceneId == 9) {
            restoreState(new int[]{8, 4, 2, 2, 8, 8, -1, -1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        } else if (sceneId == 14) {
            restoreState(new int[]{7, 6, 1, 2, 20, 20, 2, 2, 1, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        } else if (sceneId == 0) {
            restoreState(new int[]{14, 7, 0, 2, 20, 20, -1, -1, 1, 1, 1, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        } else if (sceneId == 13) {
            restoreState(new int[]{16, 11, 1, 2, 20, 20, 6, 0, 1, 1, 1, 0, 0, 1, 1, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        } else if (sceneId == 1) {
            restoreState(new int[]{2, 9, 0, 2, 20, 20, 1, 4, 1, 1, 1, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        } else if (sceneId == 2) {
            restoreState(new int[]{6, 10, 1, 2, 20, 20, 3, 1, 1, 1, 1, 0, 0, 1, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        }
    }

    /**
     * Applies a battle's outcome. When GameCanvas.bossDefeated2 is set, sceneId picks one of three
     * fixed adjustments to heroStats, chargeFlag and related fields. Otherwise it pays out
     * goldGain and expGain, handles a level-up, and stores any drop left in cursorRowX or
     * drawCount.
     */
    public static void finishBattle(int sceneId) {
        if (GameCanvas.bossDefeated2) {
            if (sceneId == 0) {
                MapScene.instance.needsInit = true;
                GameCanvas.areaIndex = 0;
                GameCanvas.spawnX = -1;
                MapScene.playerX = -1;
                // Takes a fifth of kingdomScores[0] with integer division: 103 becomes 103 - 20 =
                // 83, and values below 5 are unchanged.
                GameCanvas.kingdomScores[0] -= GameCanvas.kingdomScores[0] / 5;
                GameCanvas.heroStats[4][0] = 10;
                GameCanvas.chargeFlag = true;
            } else if (sceneId == 1) {
                GameCanvas.chargeFlag = true;
                GameCanvas.heroStats[4][0] = GameCanvas.heroStats[4][2];
                GameCanvas.actionCounts[43]--;
            } else if (sceneId == 2) {
                GameCanvas.chargeFlag = true;
                GameCanvas.heroStats[4][0] = GameCanvas.heroStats[4][2];
            }
        } else {
            GameCanvas.kingdomScores[0] += GameCanvas.goldGain;
            // The level-up test uses the new total before it is stored: with aiCount 2 (threshold
            // 100), kingdomScores[1] = 90 and expGain = 15, the total 105 >= 100 starts a
            // level-up.
            if (!RenderUtil.isLevelCapped() && GameCanvas.kingdomScores[1] + GameCanvas.expGain >= levelTable[GameCanvas.aiCount][1]) {
                GameCanvas.unlockSpellsForExp(GameCanvas.kingdomScores[1] + GameCanvas.expGain, true);

                // The new level is the first row whose threshold exceeds the total: 105 stops at
                // row 3 (275), so aiCount becomes 3. A total at or above 66050 matches no row and
                // leaves aiCount as it was.
                for (int levelIndex = 0; levelIndex < levelTable.length; levelIndex++) {
                    if (GameCanvas.kingdomScores[1] + GameCanvas.expGain < levelTable[levelIndex][1]) {
                        GameCanvas.aiCount = (short) levelIndex;
                        break;
                    }
                }

                // Adds four per level by which aiCount exceeds comboCount2: aiCount 3 with
                // comboCount2 2 adds 4, while an equal or lower aiCount adds zero or a negative
                // amount. levelUpPending then makes event 388 open menu mode 2.
                GameCanvas.skillPoints += (GameCanvas.aiCount - GameCanvas.comboCount2) * 4;
                levelUpPending = true;
            }

            // Experience is stored only after the level-up test, which is why that test and the
            // scan add expGain themselves.
            GameCanvas.kingdomScores[1] += GameCanvas.expGain;
            // A value other than -1 is an item to store in the first -1 slot of bagArray; if no
            // slot is free, the item is not stored.
            if (GameCanvas.cursorRowX != -1) {
                for (int bagIndex = 0; bagIndex < GameCanvas.bagArray.length; bagIndex++) {
                    if (GameCanvas.bagArray[bagIndex] == -1) {
                        GameCanvas.bagArray[bagIndex] = (short) GameCanvas.cursorRowX;
                        break;
                    }
                }
            }

            // The same slot search places drawCount in keyMap, and actionCounts counts that id
            // even when keyMap has no free slot.
            if (GameCanvas.drawCount != -1) {
                for (int mapIndex = 0; mapIndex < GameCanvas.keyMap.length; mapIndex++) {
                    if (GameCanvas.keyMap[mapIndex] == -1) {
                        GameCanvas.keyMap[mapIndex] = (short) GameCanvas.drawCount;
                        break;
                    }
                }

                GameCanvas.actionCounts[GameCanvas.drawCount]++;
            }
        }
    }

    /**
     * Picks an item drop for levelId, which indexes the 17 candidate lists. After a successful
     * roll it returns the first candidate found neither in GameCanvas.knownSpells nor in bagArray; it
     * returns -1 when the roll fails, the list is empty or every candidate is already held. With
     * levelId 2 and item 31 already in the bag, the result is 32.
     */
    public static int rollItemDrop(int levelId) {
        // Rows 13 and 16 are empty, so those level ids never drop anything.
        int[][] itemOptions = new int[][]{{42, 40, 41, 48}, {44, 40, 41, 49}, {31, 32}, {33}, {35}, {34}, {24, 38}, {26, 25}, {36, 39, 27}, {30, 28, 34}, {43, 40, 41, 46}, {29}, {45, 40, 41, 47}, new int[0], {37}, {26}, new int[0]};
        // 25 for ordinary battles, raised to 100 when exitRequested2 or active is set;
        // tryStartBattle sets active for its boss picks.
        int dropChance = 25;
        if (GameCanvas.exitRequested2 || GameCanvas.active) {
            dropChance = 100;
        }

        // randomChance runs before the empty-list check because of the && order, so the roll is
        // spent even for an empty row.
        if (RenderUtil.randomChance(dropChance) && itemOptions[levelId].length != 0) {
            for (int optionIndex = 0; optionIndex < itemOptions[levelId].length; optionIndex++) {
                int itemId = itemOptions[levelId][optionIndex];
                // blocked carries the knownSpells result into the bag scan below.
                boolean blocked = false;

                // A candidate already in knownSpells is skipped.
                for (int deckIndex = 0; deckIndex < GameCanvas.knownSpells.length; deckIndex++) {
                    if (GameCanvas.knownSpells[deckIndex] == itemId) {
                        blocked = true;
                        break;
                    }
                }

                int bagIndex = 0;

                // Walks the whole bag: reaching the end returns the candidate unless it was
                // blocked, while a match in the bag blocks it and moves on to the next candidate.
                while (true) {
                    if (bagIndex >= GameCanvas.bagArray.length) {
                        if (!blocked) {
                            return itemId;
                        }
                        break;
                    }

                    if (GameCanvas.bagArray[bagIndex] == itemId) {
                        blocked = true;
                        break;
                    }

                    bagIndex++;
                }
            }

            // Reached when every candidate was already held somewhere.
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Grants a one-off item tied to an event id. Each row is {event id, item id, chance}; only the
     * first row whose event id matches is tried, and its item is returned when
     * RenderUtil.randomChance succeeds for that chance and actionCounts for the item is still 0.
     * For eventId 13, the row {13, 17, 100} returns 17 unless item 17 has already been counted;
     * unknown ids, failed rolls and counted items give -1.
     */
    public static int rollRareDrop(int eventId) {
        int[][] mappingTable = new int[][]{{15, 0, 20}, {4, 1, 20}, {0, 14, 80}, {3, 16, 50}, {13, 17, 100}, {1, 26, 80}, {10, 31, 100}, {2, 32, 80}, {8, 35, 50}, {12, 36, 100}};

        int mappingIndex;
        for (mappingIndex = 0; mappingIndex < mappingTable.length; mappingIndex++) {
            if (eventId == mappingTable[mappingIndex][0]) {
                if (RenderUtil.randomChance(mappingTable[mappingIndex][2]) && GameCanvas.actionCounts[mappingTable[mappingIndex][1]] == 0) {
                    return mappingTable[mappingIndex][1];
                }
                // Stops at the first matching row even when its roll fails, so a second row for
                // the same event would never be tried.
                break;
            }
        }

        return -1;
    }

    /**
     * Tries to start a random or forced battle on the current board and returns whether one was
     * set up. Board 0 never has battles. Unless forced, a battle needs GameCanvas.random.nextInt()
     * to be a multiple of lineOffset, which must not be 0, and the player to have moved at least
     * encounterMinDistance on one axis since the last battle, whose position is kept in lastEncounterX and
     * lastEncounterY. When a battle starts, the method resets battle flags, sets enemyLevel and picks
     * bossStage from the board's boss list or normal list.
     */
    public static boolean tryStartBattle(boolean forceStart) {
        if (GameCanvas.areaIndex == 0) {
            return false;
        } else if (!forceStart && (GameCanvas.random.nextInt() % GameCanvas.lineOffset != 0 || Math.abs(MapScene.playerX - GameCanvas.lastEncounterX) < GameCanvas.encounterMinDistance && Math.abs(MapScene.playerY - GameCanvas.lastEncounterY) < GameCanvas.encounterMinDistance)) {
            // Blocked when the roll misses, or when the player is within encounterMinDistance of the last
            // battle position on both axes.
            return false;
        } else {
            // Both lists are indexed by areaIndex, 0 to 8. Board 0's list is empty because that
            // board returns earlier, and boards 3, 4 and 8 have no boss entries, so only normal
            // battles occur there.
            short[][] normalBattles = new short[][]{new short[0], {14, 4, 3, 6}, {8, 15, 5, 4}, {4, 3, 6}, {15, 5}, {9, 14, 11}, {9, 14, 11}, {8, 9, 5, 4, 11}, {15, 5, 4, 3}};
            short[][] bossBattles = new short[][]{new short[0], {0}, {6, 10}, new short[0], new short[0], {2}, {2}, {12}, new short[0]};
            sceneActive = false;
            GameCanvas.dirty = true;
            GameCanvas.gameOver = false;
            GameCanvas.fightChosen = true;
            GameCanvas.encounterTimer = 0;
            GameCanvas.enemyList[3].startSequence(14, 0);

            // Clamps enemyLevel to the board's range from statTable. With a range of 3 to 6,
            // comboCount2 2 gives 3, 7 gives 6, and 4 gives 3, 4 or 5 because nextInt() % 2 is -1,
            // 0 or 1. The clamping conditions keep the random result inside the range.
            if (GameCanvas.comboCount2 < GameCanvas.statTable[GameCanvas.areaIndex][0] + 1) {
                GameCanvas.enemyLevel = (short) GameCanvas.statTable[GameCanvas.areaIndex][0];
            } else if (GameCanvas.comboCount2 > GameCanvas.statTable[GameCanvas.areaIndex][1] - 1) {
                GameCanvas.enemyLevel = (short) GameCanvas.statTable[GameCanvas.areaIndex][1];
            } else {
                GameCanvas.enemyLevel = (short) (GameCanvas.comboCount2 + GameCanvas.random.nextInt() % 2);
            }

            // nextInt() % 10 is 0 for about one value in ten, so roughly one battle in ten on a
            // board with boss entries is a boss battle. That sets active, which raises
            // rollItemDrop's chance to 100.
            if (GameCanvas.random.nextInt() % 10 == 0 && bossBattles[GameCanvas.areaIndex].length > 0) {
                // Math.abs keeps the index non-negative, because Java's % keeps the sign of a
                // negative nextInt().
                GameCanvas.bossStage = bossBattles[GameCanvas.areaIndex][Math.abs(GameCanvas.random.nextInt() % bossBattles[GameCanvas.areaIndex].length)];
                GameCanvas.active = true;
            } else {
                GameCanvas.bossStage = normalBattles[GameCanvas.areaIndex][Math.abs(GameCanvas.random.nextInt() % normalBattles[GameCanvas.areaIndex].length)];
                GameCanvas.active = false;
            }

            GameCanvas.highlightKind = -1;
            GameCanvas.encounterActive = true;
            // Remembers where this battle started, for the distance test on the next call.
            GameCanvas.lastEncounterX = MapScene.playerX;
            GameCanvas.lastEncounterY = MapScene.playerY;
            // Only forced battles set chestBattle.
            if (forceStart) {
                GameCanvas.chestBattle = true;
            }

            return true;
        }
    }

    /**
     * Draws a centered background from sprite 35 and scrolls text sceneId upward through a
     * five-line window starting at y = 98. The end test counts every eight characters as one line:
     * 80 characters with a line height of 16 end once scrollOffset reaches -160. At that point
     * scrollOffset jumps to -600 and MapScene.frameCount to 590, so the caller's own end check
     * (such as -229) passes on the same frame.
     */
    public static void drawScrollText(Graphics g, int sceneId) {
        // On the first frame after a scroll phase has ended (textScrolling false), a positive offset
        // restarts at five line heights.
        if (!textScrolling && scrollOffset > 0) {
            scrollOffset = 5 * GameCanvas.lineHeight;
        }

        GameCanvas.drawPanel(35, 0, 120, 160, false);
        int fontWidth = 8;
        RenderUtil.setTextIndex(sceneId, textLines);
        RenderUtil.drawScrollingText(g, fontWidth, GameCanvas.lineHeight, RenderUtil.textBuffer, 120, 98, 0, 98, 240, GameCanvas.lineHeight * 5, 0, scrollOffset);
        if (scrollOffset <= RenderUtil.textBuffer.length() / fontWidth * GameCanvas.lineHeight * -1) {
            scrollOffset = -600;
            MapScene.frameCount = 590;
        }

        // Marks the scroll as running, so the restart above happens only once per phase.
        textScrolling = true;
    }

    /**
     * Draws the letterbox bands from image 39 around yellow scrolling text, using sceneId as a
     * frame counter. The top band shows the image's first 64 rows and slides down 10 pixels per
     * frame, y = min(0, -64 + 10 * frame): -64 at frame 0, -34 at frame 3 and 0 from frame 7. The
     * bottom band shows rows 64 to 127, rises from below the screen to y = 259, and is drawn twice
     * side by side, offset by frame % 240, so it scrolls left one pixel per frame and wraps every
     * 240 frames.
     */
    public static void drawBannerText(Graphics g, int sceneId, int textId) {
        drawImageClipped(g, 39, 0, Math.min(0, -64 + 10 * sceneId), 20, 0, Math.min(0, -64 + 10 * sceneId), 240, 64);
        // The text is skipped while fontHeight2 is 14.
        if (GameCanvas.fontHeight2 != 14) {
            RenderUtil.setTextIndex(textId, textLines);
            RenderUtil.drawScrollingText(g, GameCanvas.fontSize, GameCanvas.lineHeight, RenderUtil.textBuffer, 120, 66, 0, 66, 240, GameCanvas.lineHeight * 5, 16776960, scrollOffset);
        }

        drawImageClipped(g, 39, 0 - sceneId % 240, Math.max(259, 320 - 10 * sceneId) - 64, 20, 0 - sceneId % 240, Math.max(259, 320 - 10 * sceneId), 240, 64);
        drawImageClipped(g, 39, 240 - sceneId % 240, Math.max(259, 320 - 10 * sceneId) - 64, 20, 240 - sceneId % 240, Math.max(259, 320 - 10 * sceneId), 240, 64);
        textScrolling = true;
    }

    /**
     * Draws the current dialog event once per frame. Event 62 draws nothing and only sets
     * RenderUtil.lineCount to 1, which lets it serve as a silent holding event. Nothing is drawn
     * while sceneActive is false or a RenderUtil wipe is running. A flash started by advanceScript
     * replaces the box until fadeTimer runs out; otherwise a black text box, two lines of white
     * text and an optional portrait are drawn.
     */
    public static void drawDialog(Graphics g, int scriptId) {
        int textId;
        if (scriptId == 62) {
            RenderUtil.lineCount = 1;
        } else if (sceneActive && !RenderUtil.wipeActive) {
            // During a flash the whole screen alternates between two white frames and two black
            // frames (fadeTimer % 4 of 0 or 1 gives white, 2 or 3 black), with a frame of sprite
            // 14 chosen per event drawn over it.
            if (fadeTimer >= 0) {
                // Rewinds sprite 14 on the first flash frame.
                if (fadeTimer == 0) {
                    GameCanvas.sprites[14].setSequence(0);
                }

                if (fadeTimer % 4 > 1) {
                    g.setColor(0);
                } else {
                    g.setColor(16777215);
                }

                g.fillRect(0, 0, 240, 320);
                // The counter is incremented before the end test: starting from 0, 20 frames show
                // the sprite, and on the 21st the count reaches 21 > 20 and the flash ends.
                ++fadeTimer;
                // Each flash case ends in one of three ways: closing the dialog and starting a
                // MapScene transition with its own path index, moving on to the next event (162
                // and 341), or starting a wipe (339). Events 135 and 201 also call markVisited,
                // which resets stage and substep.
                switch (scriptId) {
                    case 73:
                        if (fadeTimer > 20) {
                            fadeTimer = -1;
                            sceneActive = false;
                            MapScene.instance.markerVisible = true;
                            MapScene.animating = true;
                            MapScene.instance.pathIndex = 3;
                            MapScene.instance.step = 0;
                        } else {
                            GameCanvas.drawPanel(14, 3, 120, 160, false);
                        }
                        break;
                    case 102:
                        if (fadeTimer > 20) {
                            fadeTimer = -1;
                            sceneActive = false;
                            MapScene.instance.markerVisible = true;
                            MapScene.animating = true;
                            MapScene.instance.pathIndex = 6;
                            MapScene.instance.step = 0;
                        } else {
                            GameCanvas.drawPanel(14, 4, 120, 160, false);
                        }
                        break;
                    case 135:
                        if (fadeTimer > 20) {
                            fadeTimer = -1;
                            markVisited(stage);
                            sceneActive = false;
                            MapScene.instance.markerVisible = true;
                            MapScene.animating = true;
                            MapScene.instance.pathIndex = 9;
                            MapScene.instance.step = 0;
                        } else {
                            GameCanvas.drawPanel(14, 5, 120, 160, false);
                        }
                        break;
                    case 162:
                        if (fadeTimer > 20) {
                            fadeTimer = -1;
                            ++eventId;
                        } else {
                            GameCanvas.drawPanel(14, 6, 120, 160, false);
                        }
                        break;
                    case 201:
                        if (fadeTimer > 20) {
                            fadeTimer = -1;
                            sceneActive = false;
                            markVisited(stage);
                            MapScene.instance.markerVisible = true;
                            MapScene.animating = true;
                            MapScene.instance.pathIndex = 19;
                            MapScene.instance.step = 0;
                        } else {
                            GameCanvas.drawPanel(14, 7, 120, 160, false);
                        }
                        break;
                    case 239:
                        if (fadeTimer > 20) {
                            fadeTimer = -1;
                            sceneActive = false;
                            MapScene.instance.markerVisible = true;
                            MapScene.animating = true;
                            MapScene.instance.pathIndex = 22;
                            MapScene.instance.step = 0;
                        } else {
                            GameCanvas.drawPanel(14, 8, 120, 160, false);
                        }
                        break;
                    case 295:
                        if (fadeTimer > 20) {
                            fadeTimer = -1;
                            sceneActive = false;
                            MapScene.instance.markerVisible = true;
                            MapScene.animating = true;
                            MapScene.instance.pathIndex = 26;
                            MapScene.instance.step = 0;
                        } else {
                            GameCanvas.drawPanel(14, 9, 120, 160, false);
                        }
                        break;
                    case 339:
                        if (fadeTimer > 20) {
                            fadeTimer = -1;
                            RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                            sceneActive = false;
                            messagePending = true;
                        } else {
                            GameCanvas.drawPanel(14, 10, 120, 160, false);
                        }
                        break;
                    case 341:
                        if (fadeTimer > 50) {
                            fadeTimer = -1;
                            ++eventId;
                        } else {
                            GameCanvas.drawPanel(14, 11, 120, 160, false);
                        }
                }
            } else {
                // The eventTable row for this event: [2] decides whether a portrait is drawn, [1]
                // selects the face cell, and [0] is the speaker passed to drawPortrait.
                boolean isNarration = eventTable[scriptId][2] >= 0;
                int unitId = eventTable[scriptId][1];
                textId = eventTable[scriptId][0];
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                // The box covers y = 252 down to the bottom of the screen, and the text at y = 266
                // is given a window two lines high.
                g.fillRect(0, 252, 240, 320);
                GameCanvas.sprites[1].startSequence(5, 0);
                GameCanvas.sprites[1].setPosition(120, 320);
                GameCanvas.sprites[1].draw();
                RenderUtil.setTextIndex(scriptId, textLines);
                RenderUtil.drawScrollingText(g, GameCanvas.fontSize, GameCanvas.lineHeight, RenderUtil.textBuffer, 120, 266, 0, 266, 240, GameCanvas.lineHeight * 2, 16777215, scrollOffset);
                if (isNarration) {
                    // GameCanvas.hudVisible chooses which of the two speaker-0 layouts
                    // drawPortrait uses.
                    drawPortrait(g, 25, 155, unitId, GameCanvas.hudVisible, textId);
                }
            }
        }
    }

    /**
     * Draws a speaker portrait above the text box by cutting cells from sprite sheets with
     * drawImageClipped. Speaker 0 draws a base frame from image 45 or 46, chosen by side, and,
     * when unitId > 0, a face cell from the same sheet. Speakers 1 to 6 draw a rectangle of image
     * 49 listed in portraits, and speaker 10 and above draws nothing.
     */
    public static void drawPortrait(Graphics g, int x, int y, int unitId, boolean side, int speaker) {
        // Raises the whole portrait by one pixel; every offset below is measured from the adjusted
        // y.
        --y;
        if (speaker == 0) {
            if (side) {
                drawImageClipped(g, 45, x + 72, y, 20, x + 72, y, 155, 98);
                // Face cells sit in a row 99 pixels down image 45, 40 pixels apart. With x = 25
                // and y = 154 and unitId 2, the clip starts at (137, 173) and the image at (97,
                // 74), so the visible cell begins at source (40, 99); unitId 1 gives (0, 99). The
                // window is 39 by 52.
                if (unitId > 0) {
                    drawImageClipped(g, 45, x + 72 - (unitId - 1) * 40 + 27 + 11 + 2, y - 99 + 13 + 6, 20, 27 + x + 72 + 11 + 2, 13 + y + 6, 39, 52);
                }
            } else {
                drawImageClipped(g, 46, x + 100, y, 20, x + 100, y, 114, 98);
                // The same scheme on image 46 uses cells 38 pixels apart and a 37 by 46 window, so
                // unitId n shows source x (n - 1) * 38 at row 99.
                if (unitId > 0) {
                    drawImageClipped(g, 46, x + 100 - (unitId - 1) * 38 + 16 + 8, y - 99 + 16 + 7, 20, 16 + x + 100 + 8, 16 + y + 7, 37, 46);
                }
            }
        } else if (speaker < 10) {
            // Each row is {source x, source y, width, height} in image 49 for speakers 1 to 6. The
            // image is shifted left by the source x so that the clip at (x - 27, y - 1) shows that
            // rectangle; speaker 2, for example, shows the 139 by 99 area starting at x 97.
            short[][] portraits = new short[][]{{0, 0, 99, 99}, {97, 0, 139, 99}, {234, 0, 174, 99}, {407, 0, 127, 99}, {533, 0, 119, 99}, {649, 0, 119, 99}};
            drawImageClipped(g, 49, -27 + x - portraits[speaker - 1][0], -1 + y - portraits[speaker - 1][1], 20, -27 + x, -1 + y, portraits[speaker - 1][2], portraits[speaker - 1][3]);
        }

    }

    /**
     * Prepares the level for a chapter screen. It returns true while a wipe is still running and
     * mode is set, which tells paintScene to skip the frame. Otherwise it pads height by 8 and
     * width by 16, records sceneId in mapImageId and posX in dialogX, and calls
     * MapScene.instance.initLevel. From screen 1 with sceneLevel 0, actionData row {61, ..., 1}
     * gives sceneId 61 and posX 1, and 112 and 608 become 120 and 624.
     */
    public static boolean setupLevel(int sceneId, int posX, int posY, int height, int width, int background, boolean mode) {
        // Only a call with mode true can be held back; screen 1 passes true only while its first
        // event is up.
        if (RenderUtil.wipeActive && !RenderUtil.isWipePastMidpoint() && mode) {
            return true;
        } else {
            height += 8;
            width += 16;
            mapImageId = sceneId;
            dialogX = posX;
            // The engine's own paddedWidth and paddedHeight are passed ahead of posY, so posX
            // reaches only dialogX and never initLevel.
            MapScene.instance.initLevel(mapImageId, MapScene.instance.paddedWidth, MapScene.instance.paddedHeight, posY, height, width, background);
            return false;
        }
    }

    /**
     * Closes stage scriptId: flags[scriptId] becomes 1 and stage, substep and pendingIndex reset,
     * so a caller that opens the next stage must set stage after this call, as advanceScript does
     * for event 118. If scriptId is one of the milestones in scriptRefs, its position there is
     * compared with GameCanvas.noneValue; only a position above it raises noneValue by one, adds
     * 10 to uploadScore and saves with actionDelay. For stage 9 (position 4) with noneValue 3,
     * noneValue becomes 4, and a repeat call then does nothing.
     */
    public static void markVisited(int scriptId) {
        flags[scriptId] = 1;
        pendingIndex = -1;
        substep = 0;
        stage = 0;
        int previous = -1;
        // Stages whose completion counts as a milestone, in order; a stage's position in this list
        // is what gets compared with GameCanvas.noneValue.
        int[] scriptRefs = new int[]{3, 4, 6, 7, 9, 10, 11, 12};

        int markerIndex = 0;

        while (markerIndex < scriptRefs.length) {
            if (scriptId != scriptRefs[markerIndex]) {
                ++markerIndex;
            } else {
                // Because positions are compared, closing stages out of order raises noneValue by
                // at most one per call.
                if (markerIndex > GameCanvas.noneValue) {
                    ++GameCanvas.noneValue;
                    GameCanvas.uploadScore += 10;
                    GameCanvas.saveRecord(GameCanvas.actionDelay);
                }
                break;
            }
        }

    }

    /**
     * Starts whatever a unit on the current board answers to, given stage and substep. The first
     * matching branch wins, so a story branch whose substep test fails does nothing and never
     * falls through to the generic collectable, unit 11 or chatter handling. With clickOnly true
     * nothing in the story changes, but focusedPos is still set when a branch handles the unit.
     * Branches that set useSpecial also switch the active actor's sprite to sequence sceneId.
     */
    public static void handleInteraction(int tileX, int tileY, int unitType, int sceneId, boolean clickOnly) {
        // Maps a unit's mapObjects value (after Math.abs) to the speaker used for chatter events.
        int[] agentTypes = new int[]{1, 2, 4, 3, 4, 2, 2, 1, 2, 5, 6};
        boolean handled = false;
        boolean useSpecial = false;
        // Board 0, unit 2 at stage 1 runs the same sequence as trigger 25 when the player is not
        // at the scroll position: event 29, exit code and screen 8, startChapter(8), and then
        // markVisited closes stage 1.
        if (stage == 1 && unitType == 2 && GameCanvas.areaIndex == 0) {
            if (!clickOnly) {
                sceneActive = true;
                eventId = 29;
                GameCanvas.gameOver = true;
                GameCanvas.exitCode = 8;
                GameCanvas.currentScene = 8;
                startChapter(GameCanvas.currentScene);
                markVisited(stage);
            }

            // handled and useSpecial are set even for a probe, so the caller learns the unit is
            // active without starting anything.
            handled = true;
            useSpecial = true;
        } else if (stage == 2 && unitType == 4 && GameCanvas.areaIndex == 0) {
            if (!clickOnly) {
                sceneActive = true;
                eventId = 36;
                markVisited(stage);
            }

            handled = true;
            useSpecial = true;
        } else if (stage == 3 && unitType == 0 && GameCanvas.areaIndex == 4) {
            // Stage 3 on board 4 is a chain: unit 0 at substep 0, then unit 1 at substep 1, then
            // unit 2 at substep 2. Each step moves substep on and the highlight to the next unit.
            if (substep == 0) {
                if (!clickOnly) {
                    sceneActive = true;
                    eventId = 52;
                    substep = 1;
                    MapScene.instance.highlightCase[0] = 4;
                    MapScene.instance.highlightCase[1] = 1;
                }

                handled = true;
                useSpecial = true;
            }
        } else if (stage == 3 && unitType == 1 && GameCanvas.areaIndex == 4) {
            if (substep == 1) {
                if (!clickOnly) {
                    sceneActive = true;
                    eventId = 56;
                    substep = 2;
                    MapScene.instance.highlightCase[0] = 4;
                    MapScene.instance.highlightCase[1] = 2;
                }

                handled = true;
                useSpecial = true;
            }
        } else if (stage == 3 && unitType == 2 && GameCanvas.areaIndex == 4) {
            if (substep == 2) {
                if (!clickOnly) {
                    sceneActive = true;
                    eventId = 59;
                    substep = 3;
                }

                handled = true;
                useSpecial = true;
            }
        } else if (stage == 3 && unitType == 2 && GameCanvas.areaIndex == 0 && substep == 4) {
            // Branches that set sprite sequence 8 do not set useSpecial, so the actor stays in
            // sequence 8 instead of being switched to sceneId.
            if (!clickOnly) {
                sceneActive = true;
                eventId = 69;
                GameCanvas.sprites[GameCanvas.playerSpriteId].setSequence(8);
            }

            handled = true;
        } else if (stage == 4 && unitType == 0 && GameCanvas.areaIndex == 8) {
            if (!clickOnly) {
                sceneActive = true;
                eventId = 79;
            }

            useSpecial = true;
            handled = true;
        } else if (stage == 4 && unitType == 1 && GameCanvas.areaIndex == 8 && substep == 1) {
            if (!clickOnly) {
                sceneActive = true;
                eventId = 80;
            }

            useSpecial = true;
            handled = true;
        } else if (stage == 4 && unitType == 2 && GameCanvas.areaIndex == 0 && substep == 4) {
            if (!clickOnly) {
                sceneActive = true;
                eventId = 96;
                GameCanvas.sprites[GameCanvas.playerSpriteId].setSequence(8);
            }

            handled = true;
        } else if (stage == 5 && unitType == 0 && GameCanvas.areaIndex == 2 && substep == 1) {
            if (!clickOnly) {
                sceneActive = true;
                eventId = 113;
            }

            useSpecial = true;
            handled = true;
        } else if (unitType == 1 && GameCanvas.areaIndex == 2) {
            // Stage 6 on board 2 alternates between units 1 and 2 as substep goes 0, 1, 2, opening
            // events 119, 123 and 126.
            if (stage == 6 && substep == 0) {
                if (!clickOnly) {
                    sceneActive = true;
                    eventId = 119;
                }

                useSpecial = true;
                handled = true;
            } else if (stage == 6 && substep == 2) {
                if (!clickOnly) {
                    sceneActive = true;
                    eventId = 126;
                }

                useSpecial = true;
                handled = true;
            }
        } else if (unitType == 2 && GameCanvas.areaIndex == 2) {
            if (stage == 6 && substep == 1) {
                if (!clickOnly) {
                    sceneActive = true;
                    eventId = 123;
                }

                useSpecial = true;
                handled = true;
            }
        } else if (stage == 6 && unitType == 2 && GameCanvas.areaIndex == 0 && substep == 3) {
            // A few end-of-stage branches start a MapScene transition straight away instead of a
            // dialog, aimed at the player's current position; the path index (8 here) differs per
            // stage.
            if (!clickOnly) {
                MapScene.instance.markerVisible = true;
                MapScene.animating = true;
                MapScene.instance.pathIndex = 8;
                MapScene.instance.step = 0;
                MapScene.instance.markerX = MapScene.playerX;
                MapScene.instance.markerY = MapScene.playerY;
                GameCanvas.sprites[GameCanvas.playerSpriteId].setSequence(8);
            }

            handled = true;
        } else if (stage == 7 && unitType == 0 && GameCanvas.areaIndex == 7 && substep == 0) {
            if (!clickOnly) {
                sceneActive = true;
                eventId = 141;
            }

            useSpecial = true;
            handled = true;
        } else if (stage == 7 && unitType == 2 && GameCanvas.areaIndex == 0 && substep == 3) {
            if (!clickOnly) {
                sceneActive = true;
                eventId = 157;
                GameCanvas.sprites[GameCanvas.playerSpriteId].setSequence(8);
            }

            handled = true;
        } else if (stage == 8 && unitType == 0 && GameCanvas.areaIndex == 1 && substep == 0) {
            if (!clickOnly) {
                sceneActive = true;
                eventId = 173;
            }

            useSpecial = true;
            handled = true;
        } else if (unitType > 0 && unitType < 4 && GameCanvas.areaIndex == 1) {
            if (stage == 8) {
                // On board 1 during stage 8, units 1 to 3 each start event 182 once: their
                // mapObjects value moves from 20 to 21, and advanceScript moves on only when all
                // three read 21.
                if (MapScene.mapObjects[GameCanvas.areaIndex][unitType][0] == 20 && substep == 1) {
                    if (!clickOnly) {
                        sceneActive = true;
                        eventId = 182;
                        MapScene.mapObjects[GameCanvas.areaIndex][unitType][0] = 21;
                    }

                    useSpecial = true;
                    handled = true;
                }
            }
        } else if (stage == 9 && unitType == 4 && GameCanvas.areaIndex == 1 && substep == 0) {
            if (!clickOnly) {
                sceneActive = true;
                eventId = 192;
            }

            useSpecial = true;
            handled = true;
        } else if (stage == 9 && unitType == 2 && GameCanvas.areaIndex == 0 && substep == 1) {
            if (!clickOnly) {
                MapScene.instance.markerVisible = true;
                MapScene.animating = true;
                MapScene.instance.pathIndex = 18;
                MapScene.instance.step = 0;
                MapScene.instance.markerX = MapScene.playerX;
                MapScene.instance.markerY = MapScene.playerY;
                GameCanvas.sprites[GameCanvas.playerSpriteId].setSequence(8);
            }

            handled = true;
        } else if (stage == 10 && unitType == 2 && GameCanvas.areaIndex == 0 && substep == 6) {
            if (!clickOnly) {
                MapScene.instance.markerVisible = true;
                MapScene.animating = true;
                MapScene.instance.pathIndex = 21;
                MapScene.instance.step = 0;
                MapScene.instance.markerX = MapScene.playerX;
                MapScene.instance.markerY = MapScene.playerY;
                GameCanvas.sprites[GameCanvas.playerSpriteId].setSequence(8);
            }

            handled = true;
        } else if (stage == 10 && unitType == 0 && GameCanvas.areaIndex == 3 && substep == 0) {
            if (!clickOnly) {
                sceneActive = true;
                eventId = 211;
            }

            useSpecial = true;
            handled = true;
        } else if (stage == 10 && unitType == 1 && GameCanvas.areaIndex == 3) {
            if (substep == 1) {
                if (!clickOnly) {
                    sceneActive = true;
                    eventId = 214;
                }

                useSpecial = true;
                handled = true;
            }
        } else if (stage == 10 && unitType == 2 && GameCanvas.areaIndex == 3 && substep == 2) {
            if (!clickOnly) {
                sceneActive = true;
                eventId = 218;
            }

            useSpecial = true;
            handled = true;
        } else if (stage == 11 && unitType == 0 && GameCanvas.areaIndex == 6 && substep == 1) {
            if (!clickOnly) {
                sceneActive = true;
                eventId = 276;
            }

            useSpecial = true;
            handled = true;
        } else if (stage == 11 && unitType == 2 && GameCanvas.areaIndex == 0 && substep == 3) {
            if (!clickOnly) {
                MapScene.instance.markerVisible = true;
                MapScene.animating = true;
                MapScene.instance.pathIndex = 25;
                MapScene.instance.step = 0;
                MapScene.instance.markerX = MapScene.playerX;
                MapScene.instance.markerY = MapScene.playerY;
                GameCanvas.sprites[GameCanvas.playerSpriteId].setSequence(8);
            }

            handled = true;
        } else if (unitType != -1 && MapScene.mapObjects[GameCanvas.areaIndex][unitType][0] == 30) {
            // Collectable units have mapObjects value 30. Their [1] and [2] identify a
            // unitTemplates row by that row's [0] and [1], and the row's [2] is 1 once taken.
            // unitType -1 is excluded above because it would be an invalid index.
            boolean discovered = false;

            int caseIndex;
            for (caseIndex = 0; caseIndex < GameCanvas.unitTemplates[GameCanvas.areaIndex].length; caseIndex++) {
                if ((GameCanvas.unitTemplates[GameCanvas.areaIndex][caseIndex][0] == MapScene.mapObjects[GameCanvas.areaIndex][unitType][1] && GameCanvas.unitTemplates[GameCanvas.areaIndex][caseIndex][1] == MapScene.mapObjects[GameCanvas.areaIndex][unitType][2]) && GameCanvas.unitTemplates[GameCanvas.areaIndex][caseIndex][2] == 1) {
                    discovered = true;
                    break;
                }
            }

            // already collected here
            if (discovered) {
                // Returns before focusedPos is set, so a taken collectable leaves no focus, even
                // for a probe.
                return;
            }

            if (!clickOnly) {
                if (!clickOnly) {
                    // Clears the focus; because handled is set below, focusedPos is set again at
                    // the end of this call.
                    MapScene.instance.focusedPos[0] = -1;
                    MapScene.instance.focusedPos[1] = -1;
                    // [0] and [2] both hold the board; the GameCanvas copies below read [2], [3],
                    // [4] and [5].
                    savedState[0] = GameCanvas.areaIndex;
                    savedState[1] = unitType;
                    savedState[2] = GameCanvas.areaIndex;
                    savedState[3] = MapScene.playerX;
                    savedState[4] = MapScene.playerY;
                    savedState[5] = GameCanvas.sprites[GameCanvas.playerSpriteId].sequenceId;
                    GameCanvas.areaIndex = (byte) savedState[2];
                    GameCanvas.spawnX = savedState[3];
                    GameCanvas.spawnY = savedState[4];
                    GameCanvas.spawnDir = (short) savedState[5];

                    // Marks the first matching template without checking its taken flag and takes
                    // its [3] as chestReward. Event 389 later pays that out as a keyMap item, or
                    // adds chestGold to kingdomScores[0] when it is 0.
                    for (caseIndex = 0; caseIndex < GameCanvas.unitTemplates[GameCanvas.areaIndex].length; caseIndex++) {
                        if (GameCanvas.unitTemplates[GameCanvas.areaIndex][caseIndex][0] == MapScene.mapObjects[GameCanvas.areaIndex][savedState[1]][1] && GameCanvas.unitTemplates[GameCanvas.areaIndex][caseIndex][1] == MapScene.mapObjects[GameCanvas.areaIndex][savedState[1]][2]) {
                            // Setting [2] makes the discovered test above return early on the next
                            // visit.
                            GameCanvas.unitTemplates[GameCanvas.areaIndex][caseIndex][2] = 1;
                            GameCanvas.chestReward = GameCanvas.unitTemplates[GameCanvas.areaIndex][caseIndex][3];
                            break;
                        }
                    }

                    // Event 389 opens with scrollOffset at 0 so its text starts at the top;
                    // advanceScript handles its end.
                    sceneActive = true;
                    eventId = 389;
                    scrollOffset = 0;
                    GameCanvas.chestBattle = false;
                    // This is MapScene's needsInit, not this class's field.
                    MapScene.instance.needsInit = true;
                }
            }

            useSpecial = true;
            handled = true;
        } else if (unitType == 11 && GameCanvas.areaIndex == 0) {
            if (!clickOnly) {
                GameCanvas.fontHeight2 = 12;
                GameCanvas.currentSaveSlot = 0;
                MapScene.instance.highlightIndex[0] = -1;
                MapScene.instance.highlightIndex[1] = -1;
            }

            handled = true;
            useSpecial = true;
        } else {
            // Default chatter picks a random ambient event: 359 to 362 for unit 3 when sceneLevel is
            // 0, and 349 to 358 otherwise, since Math.abs of nextInt() % 4 is 0 to 3 and of % 10
            // is 0 to 9. advanceScript closes these events without changing the story.
            if (!clickOnly) {
                sceneActive = true;
                if (sceneLevel == 0 && unitType == 3) {
                    eventId = 359 + Math.abs(GameCanvas.random.nextInt() % 4);
                } else {
                    eventId = 349 + Math.abs(GameCanvas.random.nextInt() % 10);
                }

                if (MapScene.mapObjects[GameCanvas.areaIndex][unitType][0] < 10) {
                    // The shared eventTable row is rewritten to this unit's speaker, or to 10 (no
                    // portrait drawn) for values of 10 and above, with face cell 0. The change
                    // lasts until the row is rewritten again.
                    eventTable[eventId][0] = (short) agentTypes[Math.abs(MapScene.mapObjects[GameCanvas.areaIndex][unitType][0])];
                } else {
                    eventTable[eventId][0] = 10;
                }

                eventTable[eventId][1] = 0;
            }

            handled = true;
            useSpecial = true;
        }

        // The actor's sprite sequence switches to sceneId only for a real interaction, never for a
        // probe.
        if (useSpecial && !clickOnly) {
            GameCanvas.sprites[GameCanvas.playerSpriteId].setSequence(sceneId);
        }

        // Records which board and unit were handled, for probes as well.
        if (handled) {
            MapScene.instance.focusedPos[0] = (short) GameCanvas.areaIndex;
            MapScene.instance.focusedPos[1] = (short) unitType;
        }

    }

    /**
     * Handles trigger ids raised during play. Most open the event numbered one above the trigger
     * (8 opens 9, 62 opens 63, 314 opens 315). Trigger 2 starts chapter 2, 34 opens 36 and closes
     * the stage, and 42 opens event 388 with this class's needsInit set, so that event ends in
     * menu mode 3. Ids without a case do nothing.
     */
    public static void onTrigger(int triggerId) {
        switch (triggerId) {
            case 2:
                GameCanvas.sprites[35].startSequence(0, 0);
                GameCanvas.exitCode = 2;
                GameCanvas.currentScene = GameCanvas.exitCode;
                startChapter(GameCanvas.currentScene);
                break;
            case 8:
                sceneActive = true;
                eventId = 9;
                break;
            case 13:
                sceneActive = true;
                eventId = 14;
                break;
            case 18:
                sceneActive = true;
                eventId = 19;
                break;
            case 25:
                // Standing exactly at walkTargetX + 8, and not at y = 72, turns the trigger into
                // a scroll from 8 pixels left of the player to 56. Anywhere else it plays stage
                // 1's closing sequence, as handleInteraction does for board 0, unit 2.
                if (MapScene.playerX == walkTargetX + 8 && MapScene.playerY != 72) {
                    autoWalkActive = true;
                    walkTargetX = (short) (MapScene.playerX - 8);
                    walkTargetY = 56;
                    walkEndFacing = 6;
                } else {
                    sceneActive = true;
                    eventId = 29;
                    GameCanvas.gameOver = true;
                    GameCanvas.exitCode = 8;
                    GameCanvas.currentScene = 8;
                    startChapter(GameCanvas.currentScene);
                    markVisited(stage);
                }
                break;
            case 34:
                sceneActive = true;
                eventId = 36;
                markVisited(stage);
                break;
            case 42:
                sceneActive = true;
                // This class's needsInit, read when event 388 ends.
                needsInit = true;
                eventId = 388;
                GameCanvas.saveRecord(GameCanvas.pendingSave);
                break;
            case 62:
                sceneActive = true;
                eventId = 63;
                break;
            case 252:
                sceneActive = true;
                eventId = 253;
                break;
            case 256:
                sceneActive = true;
                eventId = 257;
                break;
            case 314:
                sceneActive = true;
                eventId = 315;
                GameCanvas.sprites[GameCanvas.playerSpriteId].setSequence(8);
        }
    }

    /**
     * Called with the id of the event that just finished, and decides what follows. The default
     * continues to the next id with the dialog open. The listed cases close the box, jump to
     * another id, start a flash, start a scripted battle, start a MapScene transition, advance
     * stage or substep, or open save event 388. scrollOffset and screenFrame are reset first so the
     * next event starts at the top.
     */
    public static void advanceScript(int sceneId) {
        scrollOffset = 0;
        screenFrame = 0;
        // The highlight is cleared once the highlighted unit on this board has been hit, except
        // while event 388 finishes.
        if (MapScene.instance.highlightCase[0] == GameCanvas.areaIndex && MapScene.instance.highlightCase[1] == MapScene.instance.hitIndex && sceneId != 388) {
            MapScene.instance.highlightCase[0] = -1;
            MapScene.instance.highlightCase[1] = -1;
            MapScene.instance.hitIndex = -1;
        }

        // random ambient lines just close the dialog
        if (sceneId >= 349 && sceneId <= 362) {
            sceneActive = false;
            return;
        }

        switch (sceneId) {
            case 1:
                sceneActive = true;
                ++eventId;
                return;
            // Auto-walk requests close the dialog and hand over to the walk fields; walkEndFacing
            // varies per request (0, 6 or 8).
            case 2:
                sceneActive = false;
                autoWalkActive = true;
                walkTargetX = 160;
                walkTargetY = 512;
                walkEndFacing = 6;
                return;
            // Events 4 and 8 start a wipe, set the next exit code and raise screenPhase.
            case 4:
                sceneActive = false;
                RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                GameCanvas.exitCode = 3;
                ++screenPhase;
                return;
            case 8:
                sceneActive = false;
                RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                GameCanvas.exitCode = 4;
                ++screenPhase;
                return;
            case 13:
                sceneActive = false;
                autoWalkActive = true;
                walkTargetX = 112;
                walkTargetY = 112;
                walkEndFacing = 8;
                GameCanvas.exitCode = 5;
                GameCanvas.currentScene = GameCanvas.exitCode;
                startChapter(GameCanvas.currentScene);
                return;
            case 18:
                sceneActive = false;
                autoWalkActive = true;
                walkTargetX = 80;
                walkTargetY = 144;
                walkEndFacing = 6;
                GameCanvas.exitCode = 6;
                GameCanvas.currentScene = GameCanvas.exitCode;
                startChapter(GameCanvas.currentScene);
                return;
            // Jumps: 19 goes to 391, 24 to 406, 406 to 25 and 400 to 20, chaining events that are
            // not numbered in sequence.
            case 19:
                eventId = 391;
                return;
            // Every scripted battle follows this pattern: close the dialog, start a wipe, mark the
            // screen dirty, and set bossStage, highlightKind and exitRequested2. exitRequested2
            // also raises rollItemDrop's chance to 100.
            case 20:
                sceneActive = false;
                RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                GameCanvas.dirty = true;
                GameCanvas.gameOver = false;
                GameCanvas.bossStage = 16;
                GameCanvas.highlightKind = -1;
                GameCanvas.exitRequested2 = true;
                return;
            case 24:
                eventId = 406;
                return;
            case 25:
                MapScene.instance.highlightCase[0] = 0;
                MapScene.instance.highlightCase[1] = 2;
                MapScene.instance.highlightIndex[0] = 0;
                MapScene.instance.highlightIndex[1] = 11;
                GameCanvas.gameOver = false;
                stage = 1;
                sceneActive = false;
                autoWalkActive = true;
                walkTargetX = 112;
                // The scroll ends 16 pixels above the player's current y.
                walkTargetY = (short) (MapScene.playerY - 16);
                walkEndFacing = 6;
                return;
            case 26:
                sceneActive = false;
                return;
            case 27:
                sceneActive = false;
                return;
            case 28:
                sceneActive = false;
                return;
            case 31:
                sceneActive = false;
                scrollOffset = 4 * GameCanvas.lineHeight;
                GameCanvas.sprites[35].startSequence(0, 0);
                screenPhase = 1;
                return;
            case 34:
                sceneActive = false;
                GameCanvas.gameOver = false;
                stage = 2;
                MapScene.instance.highlightCase[0] = 0;
                MapScene.instance.highlightCase[1] = 4;
                autoWalkActive = true;
                walkTargetX = 148;
                walkTargetY = 156;
                walkEndFacing = 6;
                return;
            case 35:
                sceneActive = false;
                return;
            case 42:
                sceneActive = false;
                GameCanvas.gameOver = false;
                stage = 3;
                MapScene.instance.selection = 0;
                GameCanvas.questMarker = 1;
                MapScene.instance.highlightCase[0] = 4;
                MapScene.instance.highlightCase[1] = 0;
                autoWalkActive = true;
                walkTargetX = 112;
                walkTargetY = 156;
                walkEndFacing = 0;
                return;
            case 43:
                sceneActive = false;
                return;
            case 44:
                sceneActive = false;
                return;
            case 45:
                sceneActive = false;
                return;
            case 46:
                sceneActive = false;
                return;
            case 47:
                sceneActive = false;
                return;
            case 48:
                sceneActive = false;
                return;
            case 49:
                sceneActive = false;
                return;
            case 50:
                sceneActive = false;
                return;
            case 51:
                sceneActive = false;
                return;
            case 55:
                sceneActive = false;
                return;
            case 58:
                sceneActive = false;
                return;
            // Event 59 only arms pendingIndex; the dialog stays as it is.
            case 59:
                if (pendingIndex < 0) {
                    pendingIndex = 0;
                }

                return;
            case 61:
                sceneActive = false;
                RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                GameCanvas.dirty = true;
                GameCanvas.gameOver = false;
                GameCanvas.bossStage = 8;
                GameCanvas.highlightKind = 0;
                GameCanvas.exitRequested2 = true;
                return;
            // Event 62 is the silent holding event, and ending it changes nothing.
            case 62:
                return;
            // Transitions set markerVisible, animating, a path index and step 0 on MapScene;
            // some also aim markerX and markerY at the player's current position.
            case 67:
                sceneActive = false;
                MapScene.instance.markerVisible = true;
                MapScene.animating = true;
                MapScene.instance.pathIndex = 1;
                MapScene.instance.step = 0;
                GameCanvas.questMarker = 8;
                return;
            case 68:
                MapScene.instance.highlightCase[0] = 0;
                MapScene.instance.highlightCase[1] = 2;
                sceneActive = true;
                eventId = 388;
                GameCanvas.saveRecord(GameCanvas.pendingSave);
                return;
            // markVisited resets stage and substep before flag 1 is set and the next event opens.
            case 70:
                markVisited(stage);
                MapScene.instance.flags[1] = 1;
                ++eventId;
                return;
            case 71:
                sceneActive = false;
                MapScene.instance.markerVisible = true;
                MapScene.animating = true;
                MapScene.instance.pathIndex = 2;
                MapScene.instance.step = 0;
                MapScene.instance.markerX = MapScene.playerX;
                MapScene.instance.markerY = MapScene.playerY;
                return;
            // Flash events: setting fadeTimer to 0 hands control to drawDialog, which ends the
            // flash by itself; the guard stops a second call from restarting a running flash.
            case 73:
                if (fadeTimer < 0) {
                    fadeTimer = 0;
                }

                return;
            case 78:
                sceneActive = false;
                stage = 4;
                GameCanvas.questMarker = 2;
                MapScene.instance.selection = 1;
                return;
            case 79:
                sceneActive = false;
                substep = 1;
                MapScene.instance.flags[2] = 1;
                MapScene.instance.highlightCase[0] = 8;
                MapScene.instance.highlightCase[1] = 1;
                return;
            case 81:
                sceneActive = false;
                substep = 2;
                return;
            // Parks the dialog on the silent event 62 and arms pendingIndex; similar cases also
            // reset MapScene.frameCount.
            case 82:
                eventId = 62;
                pendingIndex = 0;
                MapScene.instance.flags[3] = 1;
                return;
            case 84:
                sceneActive = false;
                RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                GameCanvas.dirty = true;
                GameCanvas.gameOver = false;
                GameCanvas.bossStage = 9;
                GameCanvas.highlightKind = 1;
                GameCanvas.exitRequested2 = true;
                return;
            case 86:
                eventId = 62;
                MapScene.frameCount = 0;
                screenPhase = 0;
                GameCanvas.currentScene = 20;
                GameCanvas.exitCode = 20;
                GameCanvas.gameOver = true;
                return;
            case 91:
                sceneActive = false;
                GameCanvas.sprites[35].startSequence(0, 0);
                scrollOffset = 4 * GameCanvas.lineHeight;
                screenPhase = 1;
                return;
            case 94:
                sceneActive = false;
                GameCanvas.gameOver = false;
                MapScene.animating = true;
                MapScene.instance.pathIndex = 4;
                MapScene.instance.step = 0;
                return;
            case 95:
                sceneActive = false;
                substep = 4;
                GameCanvas.questMarker = 8;
                MapScene.instance.flags[4] = 1;
                MapScene.instance.highlightCase[0] = 0;
                MapScene.instance.highlightCase[1] = 2;
                sceneActive = true;
                eventId = 388;
                GameCanvas.saveRecord(GameCanvas.pendingSave);
                return;
            case 98:
                markVisited(stage);
                ++eventId;
                sceneActive = false;
                MapScene.instance.markerVisible = true;
                MapScene.animating = true;
                MapScene.instance.pathIndex = 5;
                MapScene.instance.step = 0;
                MapScene.instance.markerX = MapScene.playerX;
                MapScene.instance.markerY = MapScene.playerY;
                return;
            case 102:
                if (fadeTimer < 0) {
                    fadeTimer = 0;
                }

                return;
            case 107:
                sceneActive = false;
                stage = 5;
                GameCanvas.questMarker = 3;
                MapScene.instance.selection = 2;
                MapScene.instance.highlightCase[0] = 2;
                MapScene.instance.highlightCase[1] = 0;
                return;
            case 109:
                sceneActive = false;
                RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                GameCanvas.dirty = true;
                GameCanvas.gameOver = false;
                GameCanvas.bossStage = 7;
                GameCanvas.highlightKind = -1;
                GameCanvas.exitRequested2 = true;
                return;
            // Save events clear sceneActive and then set it again, so the net effect is that the
            // dialog stays open on event 388 after saveRecord(pendingSave).
            case 112:
                sceneActive = false;
                substep = 1;
                sceneActive = true;
                eventId = 388;
                GameCanvas.saveRecord(GameCanvas.pendingSave);
                return;
            // markVisited must run first, because it resets stage to 0 before stage 6 is set.
            case 118:
                markVisited(stage);
                stage = 6;
                sceneActive = false;
                MapScene.instance.highlightCase[0] = 2;
                MapScene.instance.highlightCase[1] = 1;
                return;
            case 122:
                sceneActive = false;
                substep = 1;
                MapScene.instance.highlightCase[0] = 2;
                MapScene.instance.highlightCase[1] = 2;
                return;
            case 124:
                sceneActive = false;
                RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                GameCanvas.dirty = true;
                GameCanvas.gameOver = false;
                GameCanvas.bossStage = 14;
                GameCanvas.highlightKind = 2;
                GameCanvas.exitRequested2 = true;
                return;
            case 125:
                sceneActive = false;
                substep = 2;
                MapScene.instance.highlightCase[0] = 2;
                MapScene.instance.highlightCase[1] = 1;
                sceneActive = true;
                eventId = 388;
                GameCanvas.saveRecord(GameCanvas.pendingSave);
                return;
            case 128:
                eventId = 62;
                MapScene.frameCount = 0;
                return;
            case 131:
                sceneActive = false;
                MapScene.instance.markerVisible = true;
                MapScene.animating = true;
                MapScene.instance.pathIndex = 7;
                MapScene.instance.step = 0;
                return;
            case 132:
                sceneActive = false;
                substep = 3;
                GameCanvas.questMarker = 8;
                MapScene.instance.highlightCase[0] = 0;
                MapScene.instance.highlightCase[1] = 2;
                return;
            case 135:
                if (fadeTimer < 0) {
                    fadeTimer = 0;
                }

                return;
            case 140:
                stage = 7;
                sceneActive = false;
                GameCanvas.questMarker = 4;
                MapScene.instance.selection = 3;
                return;
            case 141:
                eventId = 62;
                MapScene.frameCount = 0;
                return;
            case 142:
                eventId = 62;
                MapScene.frameCount = 0;
                return;
            case 147:
                eventId = 62;
                pendingIndex = 0;
                MapScene.frameCount = 0;
                MapScene.instance.flags[9] = 1;
                return;
            case 155:
                sceneActive = false;
                MapScene.instance.markerVisible = true;
                MapScene.animating = true;
                MapScene.instance.pathIndex = 10;
                MapScene.instance.step = 0;
                return;
            case 156:
                sceneActive = false;
                substep = 3;
                GameCanvas.questMarker = 8;
                MapScene.instance.highlightCase[0] = 0;
                MapScene.instance.highlightCase[1] = 2;
                sceneActive = true;
                eventId = 388;
                GameCanvas.saveRecord(GameCanvas.pendingSave);
                return;
            case 159:
                markVisited(stage);
                sceneActive = false;
                MapScene.instance.markerVisible = true;
                MapScene.animating = true;
                MapScene.instance.pathIndex = 11;
                MapScene.instance.step = 0;
                MapScene.instance.markerX = MapScene.playerX;
                MapScene.instance.markerY = MapScene.playerY;
                return;
            case 162:
                if (fadeTimer < 0) {
                    fadeTimer = 0;
                }

                return;
            case 167:
                sceneActive = false;
                autoWalkActive = true;
                walkTargetX = 112;
                walkTargetY = 224;
                walkEndFacing = 6;
                MapScene.instance.markerVisible = true;
                MapScene.animating = true;
                MapScene.instance.pathIndex = 12;
                MapScene.instance.step = 0;
                return;
            case 172:
                sceneActive = false;
                MapScene.instance.markerVisible = true;
                MapScene.animating = true;
                MapScene.instance.pathIndex = 13;
                MapScene.instance.step = 0;
                stage = 8;
                GameCanvas.questMarker = 5;
                MapScene.instance.selection = 4;
                MapScene.instance.highlightCase[0] = 1;
                MapScene.instance.highlightCase[1] = 0;
                return;
            case 180:
                MapScene.instance.markerVisible = true;
                MapScene.animating = true;
                MapScene.instance.pathIndex = 14;
                MapScene.instance.step = 0;
                MapScene.instance.flags[10] = 1;
                MapScene.instance.markerX = 184;
                MapScene.instance.markerY = 300;
                return;
            case 181:
                sceneActive = false;
                substep = 1;
                return;
            case 182:
                sceneActive = false;
                // Moves on only once units 1, 2 and 3 of this board have all been set to 21 by
                // handleInteraction; otherwise the box just closes.
                if ((MapScene.mapObjects[GameCanvas.areaIndex][1][0] == 21 && MapScene.mapObjects[GameCanvas.areaIndex][2][0] == 21 && MapScene.mapObjects[GameCanvas.areaIndex][3][0] == 21)) {
                    substep = 2;
                    MapScene.instance.markerVisible = true;
                    MapScene.animating = true;
                    MapScene.instance.pathIndex = 15;
                    MapScene.instance.step = 0;
                    MapScene.instance.markerX = MapScene.playerX;
                    MapScene.instance.markerY = MapScene.playerY;
                }

                return;
            case 186:
                markVisited(stage);
                ++eventId;
                stage = 9;
                return;
            case 190:
                MapScene.instance.markerVisible = true;
                MapScene.animating = true;
                MapScene.instance.pathIndex = 16;
                MapScene.instance.step = 0;
                return;
            case 191:
                sceneActive = false;
                MapScene.instance.flags[11] = 1;
                MapScene.instance.highlightCase[0] = 1;
                MapScene.instance.highlightCase[1] = 4;
                return;
            case 194:
                sceneActive = false;
                RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                GameCanvas.dirty = true;
                GameCanvas.gameOver = false;
                GameCanvas.bossStage = 1;
                GameCanvas.highlightKind = 4;
                GameCanvas.exitRequested2 = true;
                return;
            case 195:
                MapScene.instance.markerVisible = true;
                MapScene.animating = true;
                MapScene.instance.pathIndex = 17;
                MapScene.instance.step = 0;
                return;
            case 196:
                sceneActive = false;
                substep = 1;
                GameCanvas.questMarker = 8;
                MapScene.instance.highlightCase[0] = 0;
                MapScene.instance.highlightCase[1] = 2;
                sceneActive = true;
                eventId = 388;
                GameCanvas.saveRecord(GameCanvas.pendingSave);
                return;
            case 201:
                if (fadeTimer < 0) {
                    fadeTimer = 0;
                }

                return;
            case 204:
                RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                messagePending = true;
                return;
            case 210:
                sceneActive = false;
                stage = 10;
                GameCanvas.questMarker = 6;
                MapScene.instance.selection = 5;
                MapScene.instance.highlightCase[0] = 3;
                MapScene.instance.highlightCase[1] = 0;
                return;
            case 213:
                sceneActive = false;
                substep = 1;
                MapScene.instance.highlightCase[0] = 3;
                MapScene.instance.highlightCase[1] = 1;
                return;
            case 215:
                sceneActive = false;
                RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                GameCanvas.dirty = true;
                GameCanvas.gameOver = false;
                GameCanvas.bossStage = 2;
                GameCanvas.highlightKind = -1;
                GameCanvas.exitRequested2 = true;
                return;
            case 217:
                sceneActive = false;
                substep = 2;
                MapScene.instance.flags[14] = 1;
                MapScene.instance.highlightCase[0] = 3;
                MapScene.instance.highlightCase[1] = 2;
                sceneActive = true;
                eventId = 388;
                GameCanvas.saveRecord(GameCanvas.pendingSave);
                return;
            case 218:
                RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                messagePending = true;
                return;
            case 220:
                sceneActive = false;
                RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                GameCanvas.dirty = true;
                GameCanvas.gameOver = false;
                GameCanvas.bossStage = 16;
                GameCanvas.highlightKind = 5;
                GameCanvas.exitRequested2 = true;
                return;
            case 223:
                RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                messagePending = true;
                substep = 3;
                return;
            case 229:
                sceneActive = false;
                substep = 4;
                eventId = 62;
                MapScene.frameCount = 0;
                GameCanvas.sprites[35].startSequence(0, 0);
                scrollOffset = 4 * GameCanvas.lineHeight;
                messagePending = true;
                return;
            case 233:
                substep = 5;
                RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                messagePending = true;
                return;
            case 234:
                substep = 6;
                sceneActive = false;
                GameCanvas.questMarker = 8;
                MapScene.instance.highlightCase[0] = 0;
                MapScene.instance.highlightCase[1] = 2;
                MapScene.instance.flags[17] = 1;
                sceneActive = true;
                eventId = 388;
                GameCanvas.saveRecord(GameCanvas.pendingSave);
                return;
            case 239:
                if (fadeTimer < 0) {
                    fadeTimer = 0;
                }

                return;
            case 242:
                markVisited(stage);
                ++eventId;
                return;
            case 252:
                sceneActive = false;
                autoWalkActive = true;
                walkTargetX = (short) (MapScene.playerX - 8);
                walkTargetY = 204;
                walkEndFacing = 0;
                return;
            case 253:
                RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                sceneActive = false;
                messagePending = true;
                return;
            case 256:
                sceneActive = false;
                autoWalkActive = true;
                walkTargetX = 120;
                walkTargetY = 116;
                walkEndFacing = 6;
                return;
            case 262:
                RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                sceneActive = false;
                messagePending = true;
                return;
            case 268:
                sceneActive = false;
                stage = 11;
                GameCanvas.questMarker = 7;
                MapScene.instance.selection = 6;
                MapScene.instance.highlightCase[0] = 6;
                MapScene.instance.highlightCase[1] = 0;
                return;
            case 269:
                GameCanvas.sprites[GameCanvas.playerSpriteId].setSequence(9);
                RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                messagePending = true;
                return;
            case 273:
                sceneActive = false;
                MapScene.instance.markerVisible = true;
                MapScene.animating = true;
                MapScene.instance.pathIndex = 23;
                MapScene.instance.step = 0;
                return;
            case 274:
                sceneActive = false;
                substep = 1;
                return;
            case 278:
                sceneActive = false;
                RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                GameCanvas.dirty = true;
                GameCanvas.gameOver = false;
                GameCanvas.bossStage = 13;
                GameCanvas.highlightKind = 6;
                GameCanvas.exitRequested2 = true;
                return;
            case 281:
                eventId = 62;
                MapScene.frameCount = 0;
                return;
            case 286:
                sceneActive = false;
                MapScene.instance.markerVisible = true;
                MapScene.animating = true;
                MapScene.instance.pathIndex = 24;
                MapScene.instance.step = 0;
                return;
            case 287:
                sceneActive = false;
                GameCanvas.questMarker = 8;
                MapScene.instance.highlightCase[0] = 0;
                MapScene.instance.highlightCase[1] = 2;
                sceneActive = true;
                eventId = 388;
                GameCanvas.saveRecord(GameCanvas.pendingSave);
                return;
            case 291:
                markVisited(stage);
                ++eventId;
                return;
            case 295:
                if (fadeTimer < 0) {
                    fadeTimer = 0;
                }

                return;
            case 308:
                RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                sceneActive = false;
                messagePending = true;
                stage = 12;
                return;
            case 314:
                sceneActive = false;
                autoWalkActive = true;
                walkTargetX = (short) (MapScene.playerX - 8);
                walkTargetY = 144;
                walkEndFacing = 6;
                return;
            case 333:
                MapScene.instance.flags[20] = 1;
                ++eventId;
                return;
            case 334:
                substep = 2;
                eventId = 62;
                MapScene.frameCount = 0;
                return;
            case 339:
                if (fadeTimer < 0) {
                    fadeTimer = 0;
                }

                return;
            case 341:
                if (fadeTimer < 0) {
                    fadeTimer = 0;
                }

                return;
            case 344:
                RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                sceneActive = false;
                messagePending = true;
                substep = 5;
                return;
            case 347:
                sceneActive = false;
                RenderUtil.startWipe(RenderUtil.defaultWipeStep);
                GameCanvas.dirty = true;
                GameCanvas.gameOver = false;
                GameCanvas.bossStage = 7;
                GameCanvas.highlightKind = 7;
                GameCanvas.exitRequested2 = true;
                return;
            case 363:
                sceneActive = false;
                return;
            // At the end of the save event, needsInit (set by trigger 42) resets GameCanvas and
            // opens menu mode 3. Otherwise levelUpPending (set by a level-up in finishBattle) opens
            // menu mode 2 and is cleared. With neither set, the dialog simply closes.
            case 388:
                sceneActive = false;
                if (needsInit) {
                    GameCanvas.fontHeight2 = 15;
                    GameCanvas.buildTables();
                    GameCanvas.menuRow = 3;
                    GameCanvas.attackState = 0;
                    GameCanvas.hitState = 0;
                    GameCanvas.openTab = -1;
                    GameCanvas.comboCount = 0;
                    GameCanvas.pauseReturnScreen = 13;
                    needsInit = false;
                } else if (levelUpPending) {
                    levelUpPending = false;
                    GameCanvas.fontHeight2 = 15;
                    GameCanvas.buildTables();
                    GameCanvas.menuRow = 2;
                    GameCanvas.attackState = 0;
                    GameCanvas.hitState = 0;
                    GameCanvas.openTab = -1;
                    GameCanvas.comboCount = 0;
                    GameCanvas.pauseReturnScreen = 13;
                }
                return;
            // Pays out a collectable chosen in handleInteraction. A non-zero chestReward goes into
            // the first free keyMap slot and is counted in actionCounts; otherwise chestGold is added
            // to kingdomScores[0]. The save event 388 follows.
            case 389:
                sceneActive = false;
                RenderUtil.currentTextIndex = -1;
                if (GameCanvas.chestReward != 0) {
                    for (int i = 0; i < GameCanvas.keyMap.length; ++i) {
                        if (GameCanvas.keyMap[i] == -1) {
                            GameCanvas.keyMap[i] = (short) GameCanvas.chestReward;
                            break;
                        }
                    }

                    GameCanvas.actionCounts[GameCanvas.chestReward]++;
                } else {
                    GameCanvas.kingdomScores[0] += GameCanvas.chestGold;
                }

                sceneActive = true;
                eventId = 388;
                GameCanvas.saveRecord(GameCanvas.pendingSave);
                return;
            case 400:
                eventId = 20;
                return;
            case 406:
                eventId = 25;
                return;
            // Any event without a case continues to the next id, so a run of events only needs a
            // case at its last one.
            default:
                sceneActive = true;
                ++eventId;
                return;
        }
    }

    /**
     * Resets screenFrame, scrollOffset and screenPhase and sets up chapter screen sceneId. Screens
     * 1, 3 and 7 open events 1, 5 and 21; screen 2 starts its scrolling text four line heights
     * down; screen 4 requests a scroll from 112 to 208; and screens 5 and 6 highlight unit 2 or
     * unit 3 on board 0. Other ids get only the reset.
     */
    public static void startChapter(int sceneId) {
        screenFrame = 0;
        scrollOffset = 0;
        screenPhase = 0;
        switch (sceneId) {
            case 1:
                sceneLevel = 0;
                sceneActive = true;
                eventId = 1;
                break;
            case 2:
                scrollOffset = 4 * GameCanvas.lineHeight;
                break;
            case 3:
                sceneLevel = 0;
                sceneActive = true;
                eventId = 5;
                break;
            case 4:
                sceneLevel = 0;
                sceneActive = false;
                autoWalkActive = true;
                walkTargetX = 112;
                walkTargetY = 208;
                walkEndFacing = 6;
                break;
            case 5:
                MapScene.instance.highlightCase[0] = 0;
                MapScene.instance.highlightCase[1] = 2;
                break;
            case 6:
                MapScene.instance.highlightCase[0] = 0;
                MapScene.instance.highlightCase[1] = 3;
                break;
            case 7:
                sceneLevel = 0;
                sceneActive = true;
                eventId = 21;
        }

    }

    /**
     * Paints one frame of screen sceneId after clearing it to black. Screen 0 plays captions and
     * then a banner; screens 1 to 7 set up their level and draw the dialog; screens 8 and 20 run a
     * dialog, scrolling text and a second dialog in turn, selected by screenPhase. Each frame ends
     * by advancing screenFrame unless it returned early.
     */
    public static void paintScene(Graphics g, int sceneId) {
        int d2 = GameCanvas.dirty2;
        int m = GameCanvas.musicTimer;
        // Each row feeds setupLevel, column 0 as the scene id and column 4 as posX, chosen by
        // sceneLevel.
        int[][] actionData = new int[][]{{61, 88, 556, 0, 1}, {63, 192, 392, 0, 3}, {63, 192, 392, 0, 3}, {63, 208, 392, 0, 3}, {62, 192, 392, 0, 2}, {60, 328, 128, 0, 0}, {60, 336, 176, 0, 0}, {64, 208, 60, 0, 4}, {64, 40, 48, 0, 4}};
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        int rectH;
        int rectW;
        switch (sceneId) {
            case 0:
                RenderUtil.loadImage(39);
                // Nothing is drawn while a wipe runs; image 39 is loaded first because
                // drawBannerText draws it later on this screen.
                if (RenderUtil.isWipeRevealing()) {
                    return;
                } else {
                    if (introFrame < 78) {
                        if (introFrame <= 77) {
                            // Sprite 37 shows frame 0 up to introFrame 27 and frame 1 after it.
                            GameCanvas.drawPanel(37, introFrame > 27 ? 1 : 0, 120, 160, false);
                            GameCanvas.sprites[37].tickInterval = 1;
                            GameCanvas.sprites[37].restartIfFinished();
                            // Each caption is shown for seven frames (6 to 12, 15 to 21, 35 to 41,
                            // 45 to 51, 55 to 61, 65 to 71), drawn gray on its first and last
                            // frame and white in between.
                            if (introFrame == 6 || introFrame == 12 || introFrame == 15 || introFrame == 21 || introFrame == 35 || introFrame == 41 || introFrame == 45 || introFrame == 51 || introFrame == 55 || introFrame == 61 || introFrame == 65 || introFrame == 71) {
                                g.setColor(54, 54, 54);
                            } else {
                                g.setColor(16777215);
                            }

                            if (introFrame < 6 || introFrame > 12) {
                                if (introFrame < 15 || introFrame > 21) {
                                    if (introFrame < 35 || introFrame > 41) {
                                        if (introFrame < 45 || introFrame > 51) {
                                            if (introFrame < 55 || introFrame > 61) {
                                                if (introFrame >= 65 && introFrame <= 71) {
                                                    g.drawString("笼罩在这片大陆上", 120, 258, 17);
                                                }
                                            } else {
                                                g.drawString("灾难的阴影", 120, 258, 17);
                                            }
                                        } else {
                                            g.drawString("率领魔族血洗人族复仇。", 120, 258, 17);
                                        }
                                    } else {
                                        g.drawString("沉睡千年的魔王逃出封印，", 120, 258, 17);
                                    }
                                } else {
                                    g.drawString("大地震动。", 120, 258, 17);
                                }
                            } else {
                                g.drawString("达隆历法１７３年，", 120, 258, 17);
                            }

                            // Overlays on frames 0 to 5, 23 to 32 and 73 to 77 use five constants
                            // in mirrored order (frame 2 matches 26, 29 and 76), stepping the
                            // picture in and out around the two sprite frames.
                            if (introFrame <= 1 || introFrame == 27 || introFrame == 28 || introFrame == 77) {
                                RenderUtil.fillScreenOverlay(-16777216, g);
                            }

                            if (introFrame == 2 || introFrame == 26 || introFrame == 29 || introFrame == 76) {
                                RenderUtil.fillScreenOverlay(-1426063360, g);
                            }

                            if (introFrame == 3 || introFrame == 25 || introFrame == 30 || introFrame == 75) {
                                RenderUtil.fillScreenOverlay(-2130706432, g);
                            }

                            if (introFrame == 4 || introFrame == 24 || introFrame == 31 || introFrame == 74) {
                                RenderUtil.fillScreenOverlay(1459617792, g);
                            }

                            if (introFrame == 5 || introFrame == 23 || introFrame == 32 || introFrame == 73) {
                                RenderUtil.fillScreenOverlay(754974720, g);
                            }

                            // screenFrame and scrollOffset are held fixed during the captions, so
                            // the banner phase starts from known values.
                            screenFrame = 0;
                            scrollOffset = 5 * GameCanvas.lineHeight;
                        }

                        ++introFrame;
                        // After frame 77 the index jumps to 188, past the caption limit, and
                        // scrollOffset starts the banner at -100.
                        if (introFrame >= 78) {
                            introFrame = 188;
                            scrollOffset = -100;
                            MapScene.frameCount = 590;
                            textScrolling = false;
                        }

                        GameCanvas.dropChance = 100;
                    } else {
                        // The banner waits 14 frames. After that the top strip flickers, filled
                        // with the color set here when screenFrame is a multiple of 14, 19 or 21 and
                        // white otherwise, and scrollOffset falls one step per frame.
                        if (screenFrame >= 14) {
                            g.setColor(68, 2, 58);
                            if (screenFrame % 14 != 0 && screenFrame % 19 != 0 && screenFrame % 21 != 0) {
                                g.setColor(16777215);
                            }

                            g.fillRect(0, 0, 240, 64);
                            scrollOffset -= scrollSpeed;
                        }

                        drawBannerText(g, screenFrame, 366);
                        // scrollOffset from -100 to -104 steps fillBandOverlay through five
                        // constants, and from -104 on image 38 and the string stay up; a 26 by 32
                        // cut of image 2 (source x 189, placed at x 107) is drawn throughout.
                        // Since the captions end with screenFrame 1 and offset -100, the offset
                        // reads -101 at screenFrame 14 and -104 at 17.
                        if (scrollOffset <= -100) {
                            if (scrollOffset <= -104) {
                                drawImageClipped(g, 38, 120, 164, 3, 0, 0, 240, 320);
                                g.setColor(16776960);
                                g.drawString("[由user激活分享]", 120, 300, 17);
                                textScrolling = false;
                            }

                            if (scrollOffset <= -100) {
                                drawImageClipped(g, 2, (240 - 26) / 2 - 189, 124, 20, (240 - 26) / 2, 124, 26, 32);
                            }

                            if (scrollOffset <= -104 && (screenFrame % 14 == 0 || screenFrame % 19 == 0 || screenFrame % 21 == 0)) {
                                RenderUtil.fillBandOverlay(-1426063360, g);
                            }

                            if (scrollOffset == -100) {
                                RenderUtil.fillBandOverlay(-721420288, g);
                            }

                            if (scrollOffset == -101) {
                                RenderUtil.fillBandOverlay(-1426063360, g);
                            }

                            if (scrollOffset == -102) {
                                RenderUtil.fillBandOverlay(-2130706432, g);
                            }

                            if (scrollOffset == -103) {
                                RenderUtil.fillBandOverlay(1459617792, g);
                            }

                            if (scrollOffset == -104) {
                                RenderUtil.fillBandOverlay(754974720, g);
                            }
                        }
                    }
                    break;
                }
            case 1:
                rectH = actionData[sceneLevel][0];
                rectW = actionData[sceneLevel][4];
                // Screen 1 waits for the wipe only while its first event (eventId below 2) is up.
                if (setupLevel(rectH, rectW, 6, 112, 608, sceneLevel, eventId < 2)) {
                    return;
                }

                MapScene.instance.paint(g, mapImageId);
                drawDialog(g, eventId);
                break;
            case 2:
                MapScene.instance.paint(g, mapImageId);
                // Screen 2 starts with scrolling text 3; once the text has moved 229 pixels, or
                // drawScrollText has pushed the offset to -600, event 4 opens over the level. The
                // screenPhase == 1 arm keeps the text drawn while the wipe ends.
                if (screenPhase == 0 || screenPhase == 1 && RenderUtil.isWipeCovering()) {
                    drawScrollText(g, 3);
                    scrollOffset -= scrollSpeed;
                    if (scrollOffset <= -229) {
                        textScrolling = false;
                        screenPhase = 1;
                        sceneActive = true;
                        eventId = 4;
                        sceneLevel = 0;
                        scrollOffset = 0;
                    }
                }

                if (screenPhase == 1 || screenPhase == 2 && RenderUtil.isWipeCovering()) {
                    // Phase 1 calls setupLevel with mode true, so the map and dialog wait until
                    // the wipe is over.
                    if (screenPhase == 1 && setupLevel(actionData[sceneLevel][0], actionData[sceneLevel][4], 6, 128, 480, sceneLevel, true)) {
                        return;
                    }

                    MapScene.instance.paint(g, mapImageId);
                    drawDialog(g, eventId);
                }
                break;
            case 3:
                if (screenPhase == 0 && setupLevel(actionData[sceneLevel][0], actionData[sceneLevel][4], 6, 0, 0, sceneLevel, true)) {
                    return;
                }

                // Screen 3 sets the player coordinates to 10000 on every frame before painting.
                MapScene.playerX = 10000;
                MapScene.playerY = 10000;
                MapScene.instance.paint(g, mapImageId);
                drawDialog(g, eventId);
                break;
            case 4:
                if (screenPhase == 0 && setupLevel(actionData[sceneLevel][0], actionData[sceneLevel][4], 6, 112, 304, sceneLevel, true)) {
                    return;
                }

                MapScene.instance.paint(g, mapImageId);
                drawDialog(g, eventId);
                break;
            case 5:
                MapScene.instance.paint(g, mapImageId);
                drawDialog(g, eventId);
                break;
            case 6:
                MapScene.instance.paint(g, mapImageId);
                drawDialog(g, eventId);
                break;
            case 7:
                if (screenPhase == 0 && setupLevel(actionData[sceneLevel][0], actionData[sceneLevel][4], 6, 80, 144, sceneLevel, true)) {
                    return;
                }

                MapScene.instance.paint(g, mapImageId);
                drawDialog(g, eventId);
                break;
            case 8:
                // Screen 8 shows its first dialog in phase 0, then scrolling text 32 until -359,
                // which opens event 33 in phase 2. In phase 2 a running wipe holds scrollOffset at
                // 0, so the new event's text starts at the top.
                if (screenPhase == 0 || screenPhase == 1 && RenderUtil.isWipeCovering()) {
                    if (screenPhase == 0 && setupLevel(actionData[sceneLevel][0], actionData[sceneLevel][4], 6, 80, 64, sceneLevel, true)) {
                        return;
                    }

                    MapScene.instance.paint(g, mapImageId);
                    drawDialog(g, eventId);
                    screenFrame = 0;
                } else if (screenPhase == 1 || screenPhase == 2 && RenderUtil.isWipeCovering()) {
                    MapScene.instance.paint(g, mapImageId);
                    RenderUtil.loadImage(39);
                    drawScrollText(g, 32);
                    scrollOffset -= scrollSpeed;
                    if (scrollOffset <= -359) {
                        textScrolling = false;
                        screenPhase = 2;
                        sceneActive = true;
                        eventId = 33;
                        sceneLevel = 0;
                        scrollOffset = 0;
                    }
                } else if (screenPhase == 2) {
                    if (RenderUtil.isWipeRevealing()) {
                        scrollOffset = 0;
                    }

                    if (setupLevel(actionData[sceneLevel][0], actionData[sceneLevel][4], 6, 80, 64, sceneLevel, true)) {
                        return;
                    }

                    MapScene.instance.paint(g, mapImageId);
                    drawDialog(g, eventId);
                }
                break;
            // Screen 20 follows the same three phases with scrolling text 92 ending at -299, then
            // event 93.
            case 20:
                if (screenPhase == 0 || screenPhase == 1 && RenderUtil.isWipeCovering()) {
                    if (screenPhase == 0 && setupLevel(actionData[sceneLevel][0], actionData[sceneLevel][4], 2, 288, 176, sceneLevel, true)) {
                        return;
                    }

                    MapScene.instance.paint(g, mapImageId);
                    drawDialog(g, eventId);
                    screenFrame = 0;
                } else if (screenPhase == 1 || screenPhase == 2 && RenderUtil.isWipeCovering()) {
                    RenderUtil.loadImage(39);
                    MapScene.instance.paint(g, mapImageId);
                    drawScrollText(g, 92);
                    scrollOffset -= scrollSpeed;
                    if (scrollOffset <= -299) {
                        textScrolling = false;
                        screenPhase = 2;
                        sceneActive = true;
                        eventId = 93;
                        // Row 8 of actionData is used from here on, giving scene id 64 and posX 4.
                        sceneLevel = 8;
                        scrollOffset = 0;
                    }
                } else if (screenPhase == 2) {
                    if (RenderUtil.isWipeRevealing()) {
                        scrollOffset = 0;
                    }

                    if (setupLevel(actionData[sceneLevel][0], actionData[sceneLevel][4], 6, 80, 64, sceneLevel, true)) {
                        return;
                    }

                    MapScene.instance.paint(g, mapImageId);
                    drawDialog(g, eventId);
                }
        }

        // Runs only for frames that were not cut short by a wipe, so waiting frames do not advance
        // the banner timing.
        ++screenFrame;
    }
}
