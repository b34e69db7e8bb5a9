/*
 * Runs the game's main loop on a full-screen Nokia canvas. Each pass of run restarts finished
 * sprite sequences, repaints and waits for the paint, picks a MIDI background track from the
 * current screen state, then sleeps for a screen-dependent delay and increments lastTick.
 * startBattle resets per-battle fields and the move limit, then calls applyStatScaling and
 * applyBonusStats. Key events write the shared frameKey: releasing a direction key stops map
 * movement, while key presses only act when bossMode is set. fontHeight2 serves as the screen
 * selector throughout, and hideNotify sets it to 50 to mark the hidden state.
 */
package unnamed;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class GameCanvas extends FullCanvas implements Runnable {

    private static final byte keyCodeA = 97;
    public byte frameCounter2;
    public static int experience = 0;
    static boolean cutsceneDone = false;
    static boolean gameOver = false;
    static int currentScreen = 0;
    static boolean moveLocked = false;
    static int choiceIndex = -1;
    static boolean isBoss = false;
    /**
     * Index into sprites of the actor whose sequence keyReleased changes.
     */
    static int activeActor = 0; 
    static int boardOffset = 0;
    public static int[] kingdomScores = {0, 0, 0};
    public static int[] enemyHp = new int[6];  
    public static int[] calcStats = new int[6]; 
    public static short[] effects = new short[4]; 
    public static long frameDelay2 = 10;
    public static short dropChance = 0; 
    /**
     * updateSprites expects slots 3, 14, 15 and 16 to be filled whenever exitRequested is set.
     */
    static SpriteAnimator[] sprites = new SpriteAnimator[100];
    /**
     * updateSprites restarts slots 0 to 2 alongside the sprites.
     */
    static SpriteAnimator[] enemyList = new SpriteAnimator[10]; 
    boolean hasFinishedA; 
    boolean hasFinishedB; 
    boolean inDialog; 
    boolean dialogDone;   
    boolean canMove;  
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
    int caseIndex;
    int[] partyStats;
    int[] partyLevels; 
    int partySize;
    int anchorRow;
    int barFill;
    int barOffset; 
    int gaugeFill;
    int defeatCount; 
    int flashTimer; 
    public int moveCount; 
    public int enemyTurns;   
    public boolean dirty3; 
    public int selectedIndex; 
    public static boolean dirty = false;
    public static boolean idle = true; 
    public long startTime; 
    /**
     * maxMoves is static, so a value set by one battle carries into the next unless startBattle
     * overwrites it.
     */
    public static short maxMoves = 30;
    public static int expGain = 0;
    public int frameCount; 
    public int fpsCounter; 
    public int bonusPoints; 
    public int level;
    public boolean animating; 
    public int bonusActive;  
    public int defenseActive;
    public boolean hasBoss;
    public boolean bossDefeated; 
    /**
     * Five rows of three values: startBattle adds to row 3, and bossMode keys 55 and 51 overwrite
     * row 4.
     */
    public static short[][] baseCosts = { { 0, 99, 99 }, { 0, 99, 99 }, { 0, 99, 99 }, { 0, 99, 99 }, { 99, 7, 100 } };
    public static short[][] damageTableB = { { 99, 99, 99 }, { 99, 99, 99 }, { 99, 99, 99 }, { 99, 99, 99 }, { 100, 1, 100 } };
    public int cardAttack;
    public int cardDefense;
    public boolean blink; 
    public int charCount;
    public int charLine;
    public int extraStat; 
    public int  attackFrame;
    public int frameIndex2;
    public int mapWidth;
    public static int lastBattleId = -1;
    public int alarmMode;
    public boolean didPressFire;
    public int innCost; 
    public boolean blocksFalling; 
    public int blockIndex;
    public boolean cellsFalling; 
    public boolean busy;
    public short[][] cellBaseY; 
    static int frameKey = 0;
    /**
     * Filled lazily through RenderUtil.loadImage the first time drawClipped needs a slot.
     */
    static Image[] imageCache = new Image[100];
    private final byte difficulty;
    /**
     * run, keyReleased and playTrack all test this value to tell screens apart; 50 means hidden,
     * and hideNotify saves the previous value in lineSpacing.
     */
    static int fontHeight2 = 6;
    int lineSpacing;
    /**
     * run loops while this is false; setting it ends the loop, closes audio and quits.
     */
    boolean isWordWrap;
    /**
     * Counts run iterations; hideNotify copies it into savedClock.
     */
    static long lastTick;
    long savedClock;
    static int textOffset = 0;
    static boolean bossMode = false; 
    static int dirty2 = 0;
    static int musicTimer = 0;
    static int musicVolumeStep = 0;
    static int musicPriority = 0; 
    int hitCount;
    int inputY;
    int frameLimit;
    byte volumeLevel;
    /**
     * One MIDI player per track, loaded from the resource named after its index with a .dot
     * suffix.
     */
    Player[] players;
    boolean isAudioReady;
    /**
     * Index of the track last started while visible, or -1 when none is playing; stopAudio uses it
     * to find the player to stop.
     */
    int audioVolume;
    VolumeControl volumeControl;
    /**
     * startBattle sets this to true, and run clears it after starting track 4 or 5, so those
     * tracks start only once per battle.
     */
    boolean isAudioMuted;
    /**
     * Gates updateSprites, so sprite restarts happen only once this is set.
     */
    boolean exitRequested;    
    public byte[][] byteTable;

    /**
     * Returns per-battle fields to their starting values, sets the move limit, then applies stat
     * scaling before it decides which side acts first.
     */
    public void startBattle(int stage, int config, boolean resetProgress) {
    		
        fillRandom(blockIndex);
        alarmMode = 0;  
        didPressFire = false;  
        innCost = 0;  
        // The cast keeps only the low byte, so a config of 200 is stored as -56.
        lastBattleId = (byte) config;
    	cardAttack = 0;
    	cardDefense = 0;
        dirty3 = false;
        selectedIndex = 0;
        startTime = System.currentTimeMillis();
        hasFinishedA = false; 
        hasFinishedB = false;
        inDialog = false; 
        dialogDone = false; 
        canMove = true;
        int i = 0;
        // Narrowed through byte first, so a stage of 300 becomes 44.
        bossStage = (short) (byte) stage; 
        barX = 0;
        barY = 0; 
        barWidth = 0; 
        barHeight = 0; 
        encounterCount = 0; 
        gaugeY = 0; 
        caseIndex = 0; 
        partySize = 0;       
        barLength = 0; 
        effectTimerD = 0; 
        anchorRow = 0; 
        barFill = 0; 
        barOffset = 0; 
        gaugeFill = 0; 
        defeatCount = 0; 
        flashTimer = 0; 
        frameCount = 0; 
        fpsCounter = 0;
        bonusPoints = 3; 
        level = 0; 
        animating = true; 
        bonusActive = 1;
        defenseActive = 0; 
        blink = false; 
        charCount = -1; 
        charLine = -1; 
        frameIndex2 = -1;  
        mapWidth = 6; 
        alarmMode = 0;
        didPressFire = false; 
        innCost = 0; 
        blocksFalling = false; 
        cellsFalling = false;
        busy = true; 
      
        // partyLevels must be at least as long as partyStats; -1 marks an empty slot in both.
        for (i = 0; i < partyStats.length; i++){
            partyStats[i] = -1;  
            partyLevels[i] = -1;
        }
        
        if (resetProgress) {
            // Move limit depends on the stage, for some also on the scene stage
            if (bossStage == 16) { 
                // For stage 16 with any scene stage other than 0 or 10, and for stages not listed
                // below, maxMoves keeps its previous value.
                if (SceneController.stage == 0) {
                    maxMoves = 1;
                } else if (SceneController.stage == 10) {
                    maxMoves = 21;
                }
            } else if (bossStage == 8) { 
                maxMoves = 6;
            } else if (bossStage == 9) { 
                maxMoves = 8;
            } else if (bossStage == 7) {
                if (SceneController.stage == 5) {
                    maxMoves = 10;
                } else {
                    maxMoves = 20;
                }
            } else if (bossStage == 14) {
                maxMoves = 10;
            } else if (bossStage == 0) {
                maxMoves = 18;
            } else if (bossStage == 13) {
                maxMoves = 20;
            } else if (bossStage == 1) { 
                maxMoves = 10;
            } else if (bossStage == 2) {
                maxMoves = 10;
            }
            
            // Scaling gets the stage, the current move limit and boardOffset, and bonus stats are
            // applied only after scaling.
            applyStatScaling(bossStage, maxMoves, boardOffset);
            applyBonusStats();
            
        } else {
            applyStatScaling(bossStage, maxMoves, boardOffset);
            applyBonusStats();
        }
         
        hasBoss = false;
        bossDefeated = false;
        moveCount = 10;   
        enemyTurns = 10;    
        
        // A tie counts for the first branch: with calcStats[5] and enemyHp[5] both 40 and no boss,
        // animating stays true and bonusActive is 1.
        if (calcStats[5] <= enemyHp[5] && !isBoss) {
            animating = true;
            defenseActive = 0;
            bonusActive = 1;
        } else {
            bonusActive = 0;
            defenseActive = 1;
            animating = false;
        }
        
        // isBoss is cleared after it has been read, so a boss flag affects only the battle that
        // follows it.
        isBoss = false;   
        i = -1; 
        
        choiceIndex = i;   
        
        idle = false;      
        dirty = false;  
        isAudioMuted = true; 

        textOffset = 0; 
        // baseCosts is static, so the +8 adds up across calls: two battles with effects[0] equal
        // to 1 raise the entry from 0 to 16.
        if (effects[0] == 1) {
            baseCosts[3][0] += 8;
        }
        // expGain is static as well, so each qualifying call adds another 100.
        if (effects[3] == 31) {
            expGain += 100;
        }
    }  

    public void drawClipped(Graphics graphicsIn, int imageIndex, int x, int y, int anchor, int clipX, int clipY, int clipWidth, int clipHeight) {
        if (imageCache[imageIndex] == null) {
            RenderUtil.loadImage(imageIndex);
        }
        // Setting the clip before the draw limits the image to the given rectangle.
        graphicsIn.setClip(clipX, clipY, clipWidth, clipHeight);  
        graphicsIn.drawImage(imageCache[imageIndex], x, y, anchor);  
        // Restore the full-screen clip
        graphicsIn.setClip(0, 0, 240, 320);
    }

    protected void hideNotify() {
        // The guard makes a second hide call do nothing, so the screen value saved in lineSpacing
        // is not overwritten with 50.
        if (fontHeight2 != 50) {
            lineSpacing = fontHeight2;
            fontHeight2 = 50;
            savedClock = lastTick;
            MapScene.instance.resetInput();
            // Stops without closing, so the same players can start again later.
            stopAudio(false);
        }
    }
   

    public void repaintNow() {
        repaint();
        // serviceRepaints blocks until the paint finishes, so each frame of run is drawn before
        // the thread sleeps.
        serviceRepaints();
    }

    protected void keyPressed(int keyCode) {
        // frameKey is shared with the rest of the game; keyReleased clears it again.
        frameKey = keyCode;
        frameCounter2 = 1;
 
        // The keys below only act while bossMode is set
        if (!bossMode) {
            return;
        }
        
        // Keys are the MIDP Canvas key codes: 35 is KEY_POUND, and 48 to 57 are KEY_NUM0 to
        // KEY_NUM9.
        if (frameKey == 35) {
            inputY--;
            kingdomScores[0] += 7000;
        }
        
        if (frameKey == 53) {
            hitCount++;
            attackFrame = 4;
        }
          
        // Key 0 calls reset(), switches the screen value to 18, sets stage 15 and battle id 6, and
        // toggles hudVisible.
        if (frameKey == 48) { 
            hitCount--;
            reset();
            fontHeight2 = 18;
            bossStage = 15;
            lastBattleId = 6;
            hudVisible = hudVisible ? false : true;
        }
        
        // Key 1 prints the MapScene position fields and returns early, so it skips the later keys
        // and the status print.
        if (frameKey == 49) {
            dirty2--;
            frameDelay2 = 10;
            System.out.println((MapScene.instance.playerX) + " " + MapScene.instance.playerY
		                     + " " + MapScene.instance.offsetX + " " + MapScene.instance.offsetY
		                     + " " + MapScene.instance.tileX + " " + MapScene.instance.tileY
		                     + " " + MapScene.instance.bufferTileX + " " + MapScene.instance.bufferTileY);
            frameKey = 0;
            return;
            
        }
        if (frameKey == 55) {
            dirty2++;
            System.out.println(SceneController.eventId);
            baseCosts[4][0] = 100;
            damageTableB[4][0] = 1; 
            kingdomScores[0] = 2000;
        }
               
        // Key 3 raises row 4 of both tables to 200, sets column 0 of the other damage rows to 90,
        // and selects stage 6.
        if (frameKey == 51) {
            baseCosts[4][0] = 200;
            damageTableB[4][0] = 200; 
            damageTableB[0][0] = 90; 
            damageTableB[1][0] = 90; 
            damageTableB[2][0] = 90; 
            damageTableB[3][0] = 90;
            bossStage = 6;
            musicTimer--;       
        }
        
        if (frameKey == 57) {
            musicTimer++;       
        }       
        
        if (frameKey == 50) {
            musicVolumeStep--;
        }
        
        if (frameKey == 56) {
            musicVolumeStep++;
        }
        
        // level is clamped to 0..49 here; at 49, key 6 still changes musicPriority but leaves
        // level unchanged.
        if (frameKey == 52) {
            musicPriority--;
            if (level > 0) {
                level--;
            }
        }
        
        if (frameKey == 54) {
            musicPriority++;
            if (level < 49) {
                level++;
            }
        }
        
        // Prints the adjusted counters after each handled key.
        if (bossMode) {
            System.out.println(dirty2 + " " + musicTimer + " " + musicVolumeStep + " " + musicPriority + " " + hitCount + " " + inputY);
        }
    }


    protected void keyReleased(int keyCode) {
    	frameKey = keyCode; 
    	
        // Movement releases are handled only on screen 13, with no game over, scene, wipe or move
        // lock in progress.
        if (!gameOver && !SceneController.sceneActive && !RenderUtil.wipeActive && fontHeight2 == 13 && !moveLocked) {
            if (!MapScene.instance.animating && !SceneController.scrollActive)
            {
                // Releasing a direction key sets the actor's sequence for that direction
                if (frameKey == 56 || frameKey == -2)
                {
                    sprites[activeActor].setSequenceSpeed(0, 0);
                } else             if (frameKey == 50 || frameKey == -1)
                {
                    sprites[activeActor].setSequenceSpeed(6, 0);
                } else             if (frameKey == 52 || frameKey == -3)
                {
                    sprites[activeActor].setSequenceSpeed(4, 0);
                } else             if (frameKey == 54 || frameKey == -4)
                {
                    sprites[activeActor].setSequenceSpeed(2, 0);
                }
                // Clearing the select flags and velocity stops map movement as soon as any
                // direction key is released.
                if (frameKey == 56 || frameKey == -2 || frameKey == 50 || frameKey == -1 || frameKey == 52 || frameKey == -3 || frameKey == 54 || frameKey == -4)
                {
                    MapScene.instance.selectLeft = false;
                    MapScene.instance.selectRight = false;
                    MapScene.instance.selectUp = false;
                    MapScene.instance.selectDown = false;
                    MapScene.instance.velX = 0;
                    MapScene.instance.velY = 0;
                }
                frameKey = 0;
                return;
            }
        }
        // frameKey is cleared on every path, so a release always consumes the last pressed key.
        frameKey = 0; 
    }

    
    void updateSprites() {
        // Only slot 3 is null-checked; the other slots used here must already exist.
        if (sprites[3] != null && exitRequested) {
            sprites[3].restartIfFinished();
            // Sprite 14 is restarted only while its sequence is 1 or 2.
            if (sprites[14].sequenceId == 2 || sprites[14].sequenceId == 1) {
                sprites[14].restartIfFinished();
            }
            sprites[15].restartIfFinished();
            sprites[16].restartIfFinished();
            enemyList[0].restartIfFinished();
            enemyList[1].restartIfFinished();
            enemyList[2].restartIfFinished();
        }
    }
 
    private void loadPlayers() {
        // Loads from index 0 upward and returns at the first slot that is already filled.
        for (int i = 0; i < players.length; i++) {
            if (players[i] == null) {
                try {
                    InputStream stream = "a".getClass().getResourceAsStream("/" + i + ".dot");
                    players[i] = Manager.createPlayer(stream, "audio/midi");
                    // Realizing and prefetching up front lets start() begin playback with less
                    // delay.
                    players[i].realize();
                    players[i].prefetch();
                    stream = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // On failure the index is printed and the slot stays null.
                    System.out.println(i);
                }
            } else {
                return;
            }
        }
    }

    private void playTrack(int index) {
        if (!isAudioReady) return;
        // 400 is the MMAPI value of Player.STARTED, so asking again for the track that is already
        // playing does nothing.
        if (audioVolume == index && players[audioVolume].getState() == 400) return;
        try {
            // The previous track is stopped before a new one starts, so at most one track plays at
            // a time.
            stopAudio(false);
            // Lazily created players are not realized here; MMAPI start() realizes and prefetches
            // them itself.
            if (players[index] == null) {
                try {
                    InputStream stream = getClass().getResourceAsStream("/" + index + ".dot");
                    players[index] = Manager.createPlayer(stream, "audio/midi");
                    stream = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    System.out.println("34");
                }
            }
            // While the canvas is hidden (50), the player is not started, but its volume is still
            // set.
            if (fontHeight2 != 50 && isAudioReady) {
                // Rewinds to one microsecond, so each track restarts from near its beginning.
                players[index].setMediaTime(1L);
                players[index].start();
            }
            try {
                volumeControl = (VolumeControl) ((Controllable) players[index]).getControl("VolumeControl");
            } catch (Exception ex) {
                ex.printStackTrace();
                System.out.println("36");
            }
            // The level is volumeLevel times frameLimit, except that a product of 10 becomes 15;
            // for example 3 times 4 gives 12.
            if (volumeLevel * frameLimit == 10) {
                volumeControl.setLevel(15);
            } else {
                volumeControl.setLevel(volumeLevel * frameLimit);
            }
            // The index is recorded only while visible; otherwise stopAudio has already left it at
            // -1.
            if (fontHeight2 != 50) audioVolume = (byte) index;
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("37");
        }
    }

    private void stopAudio(boolean closePlayers) {
        try {
            // -1 means nothing to stop. closePlayers is true only from the shutdown at the end of
            // run.
            if (audioVolume >= 0) {
                if (players[audioVolume].getState() == 400) players[audioVolume].stop();
                if (closePlayers) players[audioVolume].close();
            }
            audioVolume = -1;
        } catch (MediaException ex) {
            ex.printStackTrace();
            System.out.println("40");
        }
    }

    public void run() {
        try {
            try {
                // One iteration is one frame: sprites, paint, music, then sleep.
                while (!isWordWrap) {
                    updateSprites();
                    repaintNow();
                    // Music is stopped on every frame while a wipe is running.
                    if (RenderUtil.wipeActive) stopAudio(false);
                    
                    // Background track for the current screen
                    if (fontHeight2 != 6 && !RenderUtil.wipeActive && fontHeight2 != 50) {
                        // On screen 13, moveLocked takes priority, then game over, then
                        // boardOffset: for example boardOffset 7 plays track 0 and boardOffset 3
                        // plays track 2.
                        if (fontHeight2 == 13) {
                            
                            if (moveLocked) {
                                playTrack(3);  
                            } else if (gameOver && currentScreen == 0) {
                                playTrack(0);  
                            } else if (boardOffset == 0 || boardOffset == 2 || boardOffset == 4) {
                                playTrack(1);  
                            } else if (boardOffset == 8 || boardOffset == 7) {
                                playTrack(0); 
                            } else {
                                playTrack(2);  
                            }
                            
                        } else if (fontHeight2 == 1) {
                            
                            // Tracks 4 and 5 start once while idle, because isAudioMuted is
                            // cleared right after; when not idle, track 3 is requested every
                            // frame.
                            if (idle && isAudioMuted) {
                                if (cutsceneDone) {
                                    playTrack(5);  
                                } else {
                                    playTrack(4);  
                                }
                                isAudioMuted = false;
                            } else if (!idle) {
                                playTrack(3);  
                            }
                            
                        } else {
                            playTrack(0);  
                        }
                    }
                    
                    // Frame delay for the current screen
                    int i = 0;    
                    // bossMode uses a fixed 50 ms sleep and ignores frameDelay2 and dropChance.
                    if (bossMode) {
                        i = 50;
                    }
            
                    if (fontHeight2 == 1) {
                       
                        if (idle) {
                            frameDelay2 = 100;
                        } else {
                            frameDelay2 = 50;
                        }
                        
                    } else if (fontHeight2 == 5 || fontHeight2 == 20) {
                        
                        frameDelay2 = 100;
                        
                    } else if (gameOver && currentScreen == 0) {
                        
                        frameDelay2 = 100;
                        
                    } else {
                        
                        frameDelay2 = 50;
                    }
                    
                    // Extra delay on some screens
                    if (fontHeight2 == 17) {
                        dropChance = 80;
                    }
                    if (fontHeight2 == 8) {
                        dropChance = 100;  
                    }
                    
                    if (bossMode) {
                        Thread.sleep(i);  
                    } else {
                        // For example, screen 17 falls to the final branch above and sleeps 50 +
                        // 80 = 130 ms.
                        Thread.sleep(frameDelay2 + dropChance);  
                    }
                    
                    // Cleared each frame, so the extra delay applies only while the screen value
                    // is 17 or 8.
                    dropChance = 0;  
                    lastTick++;
                }
            } catch (Exception e) {
            }
            
            // Runs after the loop ends or throws, including on interruption during sleep, stopping
            // and closing the current player before quitting.
            stopAudio(true);
            GMIDlet.quit();
            
        } catch (Exception e) {
        }
    }
    
}
