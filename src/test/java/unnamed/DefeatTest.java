package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 13: defeat in a battle, first with a revive book, then without one: the paid revive
 * prompt is refused by the billing stand-in, and the hero loses a fifth of the money and goes
 * back to the town.
 */
public class DefeatTest {
    /** Fights encounters until one is lost, with the hero's hit points set to 1 in each. */
    static void loseABattle() throws Exception {
        while (true) {
            Phone.walkToEncounter();
            Phone.answerEncounter(true);
            Phone.press(53);
            Phone.waitFor("fontHeight2", 1, 5000);
            Phone.waitFor("dirty", false, 5000);
            // Losing by play takes many turns of the computer's hits; the hero starts this
            // battle on his last hit point instead.
            ((short[]) Phone.get("heroStats[4]"))[0] = 1;
            // Rotations where the cursor happens to be, so the computer gets its turns.
            while (Phone.awaitTurn()) {
                Phone.press(53);
            }
            if ((Boolean) Phone.get("bossDefeated2")) {
                return;
            }
            Phone.press(53);
            Phone.waitFor("fontHeight2", 13, 10000);
            Phone.fireUntil("SceneController.sceneActive", false, 10);
            if (Phone.getInt("fontHeight2") == 15) {
                Phone.press(-7);
                Phone.press(-7);
            }
        }
    }

    /** Presses a key for a prompt that is drawn over the battle's frozen wipe. */
    static void promptKey(int code) throws Exception {
        Phone.display().keyPressed(code);
        Phone.delivered();
        Phone.waitFor("frameKey", 0, 5000);
        Phone.display().keyReleased(code);
        Thread.sleep(120);
    }

    @Test
    public void reviveBookUnpaidRevivePromptAndLossOfMoney() throws Exception {
        Phone.toMainMenu(-7);
        Phone.newGameToTown();
        Phone.townToArea4();
        // The revive book is sold in the town shop and money comes from won battles; the hero
        // is given one book and 50 money instead.
        ((short[]) Phone.get("actionCounts"))[43] = 1;
        ((int[]) Phone.get("kingdomScores"))[0] = 50;

        // With the book: "use the revive book?", fire uses it, and a second fire revives with
        // full hit points where the battle was.
        loseABattle();
        Phone.waitFor("askRevive", true, 5000);
        Phone.press(53);
        assertTrue((Boolean) Phone.get("chargeFlag"));
        Phone.press(53);
        Phone.waitFor("fontHeight2", 13, 10000);
        assertEquals(0, Phone.getInt("actionCounts[43]"));
        assertEquals(Phone.getInt("heroStats[4][2]"), Phone.getInt("heroStats[4][0]"));
        assertEquals(4, Phone.getInt("areaIndex"));
        assertEquals(50, Phone.getInt("kingdomScores[0]"));
        Phone.fireUntil("SceneController.sceneActive", false, 10);

        // Without a book: the paid revive prompt; the billing answers unpaid, the failure text
        // is shown and nothing is granted.
        loseABattle();
        Phone.waitFor("betFlagThree", true, 5000);
        promptKey(-6);
        Phone.waitFor("fontHeight2", 108, 5000);
        Phone.waitFor("frameCounter", 2, 5000);
        promptKey(-6);
        assertEquals(1, Phone.getInt("fontHeight2"));
        assertFalse((Boolean) Phone.get("isLoading"));
        assertFalse((Boolean) Phone.get("hasSavedGame"));
        promptKey(-7);
        assertFalse((Boolean) Phone.get("betFlagThree"));
        // Declining: a fifth of the money is lost, and the hero wakes in the town with 10 hit
        // points.
        Phone.press(-7);
        Phone.waitFor("fontHeight2", 13, 10000);
        assertEquals(40, Phone.getInt("kingdomScores[0]"));
        assertEquals(10, Phone.getInt("heroStats[4][0]"));
        assertEquals(0, Phone.getInt("areaIndex"));
    }
}
