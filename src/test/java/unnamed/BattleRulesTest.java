package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the battles rest on, run on boards set up here while the game waits on its main
 * menu (no battle code runs there): matching, scoring, the computer's move choice, animation
 * restarts, the enemy's info page, stats and rewards, a won battle's drops, and the hero's level
 * from experience.
 */
public class BattleRulesTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.toMainMenu(-7);
    }

    static short[][][] cells() throws Exception {
        return (short[][][]) Phone.get("cells");
    }

    static short[][][] blocks() throws Exception {
        return (short[][][]) Phone.get("blocks");
    }

    /** A board with no triple: every gem is of kind 9, which never matches. */
    static void plainBoard() throws Exception {
        for (short[][][] grid : new short[][][][] {cells(), blocks()}) {
            for (short[][] row : grid) {
                for (short[] gem : row) {
                    gem[0] = 9;
                }
            }
        }
    }

    /** Puts three kinds on the triangle of cells (1,2), (1,3) and block (1,2). */
    static void triangle(int a, int b, int c) throws Exception {
        cells()[1][2][0] = (short) a;
        cells()[1][3][0] = (short) b;
        blocks()[1][2][0] = (short) c;
    }

    static boolean matches() throws Exception {
        return (Boolean) Phone.call("GameCanvas", "findMatches", true);
    }

    @Test
    public void threeOfAKindMatchWithFourAsWildcardAndTwoSkullKinds() throws Exception {
        plainBoard();
        assertFalse(matches());
        triangle(2, 2, 2);
        assertTrue(matches());
        triangle(2, 4, 2);
        assertTrue(matches());
        triangle(5, 6, 5);
        assertTrue(matches());
        triangle(4, 5, 5);
        assertFalse(matches());
        triangle(2, 3, 2);
        assertFalse(matches());
    }

    @Test
    public void clearedGemsAddMagicToTheSideToMoveAndSkullsMakeDamage() throws Exception {
        Phone.set("attackFlag", false);
        plainBoard();
        triangle(2, 2, 2);
        Phone.set("animating", true);
        int heroYellow = Phone.getInt("heroStats[2][0]");
        assertTrue((Boolean) Phone.call("GameCanvas", "markLines", false, true, false));
        assertEquals(heroYellow + 3 + Phone.getInt("attackBonus[2][0]"), Phone.getInt("heroStats[2][0]"));

        plainBoard();
        triangle(2, 2, 2);
        Phone.set("animating", false);
        int enemyYellow = Phone.getInt("enemyStats[2][0]");
        Phone.call("GameCanvas", "markLines", false, true, false);
        assertEquals(enemyYellow + 3 + Phone.getInt("defenseBonus[2][0]"), Phone.getInt("enemyStats[2][0]"));

        // Skulls first start the hit animation; their damage is counted when it ends.
        plainBoard();
        triangle(5, 5, 5);
        Phone.set("attackFrame", -1);
        assertTrue((Boolean) Phone.call("GameCanvas", "markLines", false, true, false));
        assertEquals(0, Phone.getInt("attackFrame"));
    }

    @Test
    public void computerAndHintPickTheMoveThatMatches() throws Exception {
        // Two skulls side by side and a third one block away: no triple yet, but a rotation
        // makes one, and the move chosen is that rotation.
        plainBoard();
        triangle(5, 5, 2);
        blocks()[1][3][0] = 5;
        assertFalse(matches());
        Phone.set("animating", true);
        Phone.set("dirty", false);
        Phone.call("GameCanvas", "playTurn", true);
        assertFalse((Boolean) Phone.get("dirty"));
        assertTrue(Phone.getInt("maxClearCount") >= 3);
        // The hint for a skull move is the one that says skulls attack directly.
        assertEquals(1, Phone.getInt("stateFlag"));
        assertTrue(Phone.getInt("charCount") >= 0 && Phone.getInt("charLine") >= 0);
    }

    @Test
    public void computerWithNoMatchingMoveAndAnEmptyFrontierFindsNoMove() throws Exception {
        // Every roll is 5: with enemyLevel 1 the best match is passed over, and the one-in-ten roll
        // asks the frontier for a cell, but no swap matched, so the frontier is empty.
        plainBoard();
        Phone.set("animating", false);
        Phone.set("dirty", false);
        Object random = Phone.get("random");
        Object enemyLevel = Phone.get("enemyLevel");
        Phone.set("enemyLevel", (short) 1);
        Phone.set("random", new java.util.Random() {
            public int nextInt() {
                return 5;
            }
        });
        try {
            Phone.call("GameCanvas", "playTurn", true);
        } finally {
            Phone.set("random", random);
            Phone.set("enemyLevel", enemyLevel);
        }
        assertTrue((Boolean) Phone.get("dirty"));
    }

    @Test
    public void restartedAnimationTakesItsFirstFramesHitBoxesAgain() throws Exception {
        // Frame 0 has one hit box and frame 1 none; a finished sequence that starts again is on
        // frame 0 with its hit box.
        SpriteData data = new SpriteData();
        data.hitBoxes = new short[][] {{0, 0, 8, 8}, new short[1]};
        data.attachPoints = new short[][] {new short[1], new short[1]};
        data.frameIndices = new short[][] {{0, 1}};
        data.animCount = 1;
        SpriteAnimator sprite = new SpriteAnimator();
        sprite.spriteData = data;
        sprite.sequenceId = 0;
        sprite.frameLimit = 2;
        sprite.frameIndex = 0;
        sprite.advanceFrame();
        sprite.advanceFrame();
        assertTrue(sprite.finished);
        assertEquals(0, sprite.hitBoxCount);
        sprite.restartIfFinished();
        assertEquals(1, sprite.hitBoxCount);
    }

    @Test
    public void enemyInfoShowsOnePageOfItsMagic() throws Exception {
        // Six spells and four rows a page: the page's rows end above y 300, and nothing of the
        // fifth and sixth spells is drawn below them.
        Image page = Image.createImage(240, 320);
        Phone.call("Config", "drawTabContent", page.getGraphics(), 0, new short[] {42, 40, 41, 48, 44, 40}, 0, -1, 0);
        int[] below = new int[240 * 20];
        page.getRGB(below, 0, 240, 0, 300, 240, 20);
        for (int pixel : below) {
            assertEquals(0xFFFFFFFF, pixel);
        }
    }

    @Test
    public void enemyStatsAndRewardsGrowWithLevel() throws Exception {
        // The giant spider (enemy 5) of area 4 at the area's base level, then 10 levels higher:
        // rewards grow by a tenth of the base per level.
        int base = Phone.getInt("statTable[4][0]");
        Phone.call("GameCanvas", "applyStatScaling", 5, base, 4);
        int exp = Phone.getInt("expGain");
        int gold = Phone.getInt("goldGain");
        assertEquals(Phone.getInt("statTable[4][3]"), exp);
        assertEquals(Phone.getInt("statTable[4][2]"), gold);
        Phone.call("GameCanvas", "applyStatScaling", 5, base + 10, 4);
        // Hit points: base, growth in hundredths per level, and the vitality bonus.
        assertEquals(Phone.getInt("classStats[5][6]") + 10 * Phone.getInt("classStats[5][13]") / 100
                + Phone.getInt("defenseBonus[4][1]"), Phone.getInt("enemyStats[4][0]"));
        assertEquals(exp + 10 * exp * 10 / 100, Phone.getInt("expGain"));
        assertEquals(gold + 10 * gold * 10 / 100, Phone.getInt("goldGain"));
    }

    @Test
    public void wonBattleStoresTheEnemysMagicToLearnAndTheEventsItem() throws Exception {
        // Event 10 in a boss battle: both rolls are certain, the enemy's first magic (skillTree
        // row 10) goes to the bag and the event's item 31 to the items.
        for (String list : new String[] {"bagArray", "knownSpells", "keyMap"}) {
            java.util.Arrays.fill((short[]) Phone.get(list), (short) -1);
        }
        ((short[]) Phone.get("actionCounts"))[31] = 0;
        ((int[]) Phone.get("kingdomScores"))[1] = 0;
        Phone.set("expGain", 0);
        Phone.set("bossStage", (short) 10);
        Phone.set("active", true);
        Phone.set("bossDefeated2", false);
        Phone.call("GameCanvas", "applyPlayerStats");
        Phone.call("SceneController", "finishBattle", -1);
        Phone.set("active", false);
        assertEquals(Phone.getInt("skillTree[10][0]"), Phone.getInt("bagArray[0]"));
        assertEquals(31, Phone.getInt("keyMap[0]"));
        assertEquals(1, Phone.getInt("actionCounts[31]"));
    }

    @Test
    public void levelFollowsExperience() throws Exception {
        // Level 2 starts at 25 experience and level 3 at 100; the status shows what is still
        // needed for the next level.
        int[] scores = (int[]) Phone.get("kingdomScores");
        scores[1] = 99;
        Phone.waitFor("comboCount2", 2, 3000);
        assertEquals(1, Phone.getInt("kingdomScores[2]"));
        scores[1] = 100;
        Phone.waitFor("comboCount2", 3, 3000);
        assertEquals(275 - 100, Phone.getInt("kingdomScores[2]"));
    }
}
