package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 6 and 7: walking, talking and leaving by an exit on the walking map (13); travelling on the
 * world map (14); a chest's reward; and the town that needs activation, which stays unpaid. The
 * tests run in order on one boot, from a new game played up to stage 3 (the world map is open).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {
    @BeforeClass
    public static void newGameToStage3() throws Exception {
        Phone.toMainMenu(-7);
        Phone.press(-2);
        Phone.press(53);
        Phone.press(53);
        Phone.press(53);
        Phone.waitFor("fontHeight2", 17, 5000);
        Phone.press(-6);
        Phone.waitFor("fontHeight2", 13, 10000);
        Phone.playOpening();
    }

    private static int x() throws Exception {
        return Phone.getInt("MapScene.playerX");
    }

    private static int y() throws Exception {
        return Phone.getInt("MapScene.playerY");
    }

    private static Object map() throws Exception {
        return Phone.get("MapScene.instance");
    }

    /** Fire until the dialogue box closes. */
    private static void finishDialogue() throws Exception {
        for (int i = 0; i < 20 && (Boolean) Phone.get("SceneController.sceneActive"); i++) {
            Phone.press(53);
        }
        assertFalse((Boolean) Phone.get("SceneController.sceneActive"));
    }

    @Test
    public void a_walkTalkAndLeaveByAnExit() throws Exception {
        assertEquals(0, Phone.getInt("areaIndex"));
        assertEquals(3, Phone.getInt("SceneController.stage"));
        int x = x();
        // Right until the villager at hit tile (9, 11) is in front; each press walks 4 pixels.
        for (int i = 0; i < 10 && x() < 140; i++) {
            Phone.press(-4);
        }
        assertTrue(x() > x);
        Phone.press(53);
        assertTrue((Boolean) Phone.get("SceneController.sceneActive"));
        int event = Phone.getInt("SceneController.eventId");
        assertTrue("chatter " + event, event >= 349 && event <= 362);
        finishDialogue();
        // Area 0's left exit (x 8) opens the world map.
        Phone.hold(-3, 4000);
        Phone.waitFor("fontHeight2", 14, 5000);
    }

    @Test
    public void b_theWorldMapTravelsToATown() throws Exception {
        Phone.waitFor("RenderUtil.wipeActive", false, 5000);
        assertEquals(0, Phone.field(map(), "selection"));
        Phone.press(-2);
        assertEquals(1, Phone.getInt("combo"));
        Phone.press(53);
        Phone.waitFor("fontHeight2", 13, 10000);
        // Town 1 is area 4; its arrival event is 43 + 4.
        assertEquals(4, Phone.getInt("areaIndex"));
        assertEquals(47, Phone.getInt("SceneController.eventId"));
        finishDialogue();
    }

    @Test
    public void c_aChestGivesItsRewardAndSaves() throws Exception {
        // Random encounters are rolled on every step outside town (job 10's path); a divisor no
        // roll meets keeps this walk free of them.
        Phone.set("lineOffset", Integer.MAX_VALUE);
        int money = Phone.getInt("kingdomScores[0]");
        int items = Phone.getInt("actionCounts[" + Phone.getInt("unitTemplates[4][1][3]") + "]");
        // The chest with hit tile (5, 15) is reached with the player between x 73-104 and y
        // 222-237; the villager in the way is walked round by the map's own sliding.
        for (int i = 0; i < 80 && y() > 232; i++) {
            Phone.press(-1);
        }
        for (int i = 0; i < 40 && x() > 100; i++) {
            Phone.press(-3);
        }
        for (int i = 0; i < 10 && y() > 232; i++) {
            Phone.press(-1);
        }
        Phone.press(53);
        assertEquals(389, Phone.getInt("SceneController.eventId"));
        Phone.press(53);
        // The reward is an unidentified item or, for a template of 0, money; then save event 388.
        int reward = Phone.getInt("unitTemplates[4][1][3]");
        if (reward == 0) {
            assertEquals(money + Phone.getInt("chestGold"), Phone.getInt("kingdomScores[0]"));
        } else {
            assertEquals(items + 1, Phone.getInt("actionCounts[" + reward + "]"));
            assertEquals(reward, Phone.getInt("keyMap[0]"));
        }
        assertEquals(388, Phone.getInt("SceneController.eventId"));
        assertEquals(1, Phone.getInt("unitTemplates[4][1][2]"));
        finishDialogue();
        // A taken chest gives nothing more.
        Phone.press(53);
        assertFalse((Boolean) Phone.get("SceneController.sceneActive"));
    }

    @Test
    public void d_theTownThatNeedsActivationAsksAndStaysUnpaid() throws Exception {
        // Area 4's exit is its bottom edge (y 400).
        Phone.hold(-2, 5000);
        Phone.waitFor("fontHeight2", 14, 5000);
        Phone.waitFor("RenderUtil.wipeActive", false, 5000);
        // Town 2 opens on the world map at story event 78 (stage 4), past a further battle and
        // several talks; the test opens it as that event does.
        Phone.setField(map(), "selection", 1);
        while (Phone.getInt("combo") != 2) {
            Phone.press(-2);
        }
        Phone.press(53);
        assertTrue((Boolean) Phone.get("activatePrompt2"));
        assertEquals(14, Phone.getInt("fontHeight2"));
        // Buy: the billing dialog answers unpaid, the failure page returns to the prompt.
        Phone.press(-6);
        Phone.waitFor("frameCounter", 2, 5000);
        assertEquals(108, Phone.getInt("fontHeight2"));
        Phone.press(-6);
        Phone.waitFor("fontHeight2", 14, 5000);
        assertEquals(0, Phone.getInt("activateCount"));
        assertTrue((Boolean) Phone.get("activatePrompt2"));
        // Cancel closes the prompt; the hero has not travelled.
        Phone.press(-7);
        assertFalse((Boolean) Phone.get("activatePrompt2"));
        assertEquals(14, Phone.getInt("fontHeight2"));
        assertEquals(4, Phone.getInt("areaIndex"));
    }

    /**
     * An exit needs its exact edge coordinate and the matching walking direction; in stages 1 and
     * 2 it only opens event 35 instead of leaving. Called on the world map, where the walking map
     * is not running.
     */
    @Test
    public void e_anExitNeedsItsEdgeAndDirectionAndIsClosedInStages1And2() throws Exception {
        Object map = map();
        java.lang.reflect.Method exit = map.getClass().getDeclaredMethod("checkAreaExit", int.class, int.class, int.class);
        exit.setAccessible(true);
        Phone.set("SceneController.sceneActive", false);
        Phone.set("SceneController.stage", 2);
        Phone.set("MapScene.playerX", 12);
        Phone.setField(map, "movingLeft", true);
        exit.invoke(map, 0, 0, 0);
        assertFalse((Boolean) Phone.get("SceneController.sceneActive"));
        Phone.set("MapScene.playerX", 8);
        Phone.setField(map, "movingRight", true);
        Phone.setField(map, "movingLeft", false);
        exit.invoke(map, 0, 0, 0);
        assertFalse((Boolean) Phone.get("SceneController.sceneActive"));
        Phone.setField(map, "movingLeft", true);
        exit.invoke(map, 0, 0, 0);
        assertTrue((Boolean) Phone.get("SceneController.sceneActive"));
        assertEquals(35, Phone.getInt("SceneController.eventId"));
        assertFalse((Boolean) Phone.field(map, "travelPending"));
        assertFalse((Boolean) Phone.field(map, "movingLeft"));
    }
}
