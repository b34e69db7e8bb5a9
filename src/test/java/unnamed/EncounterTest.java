package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 8: a random encounter on the walking map; flee by paying 20, or fight. */
public class EncounterTest {
    @Test
    public void encounterOffersFleeingForTwentyOrABattle() throws Exception {
        Phone.toMainMenu(-7);
        Phone.newGameToTown();
        Phone.townToArea4();
        // Money comes only from won battles (the battle test plays one); a new game has none,
        // so the hero is given the 25 that fleeing needs.
        ((int[]) Phone.get("kingdomScores"))[0] = 25;

        Phone.walkToEncounter();
        Phone.answerEncounter(false);
        assertEquals(1, Phone.getInt("encounterResult"));
        Phone.press(53);
        assertEquals(5, Phone.getInt("kingdomScores[0]"));
        assertFalse((Boolean) Phone.get("encounterActive"));
        assertEquals(13, Phone.getInt("fontHeight2"));

        Phone.walkToEncounter();
        Phone.answerEncounter(true);
        assertEquals(0, Phone.getInt("encounterResult"));
        Phone.press(53);
        Phone.waitFor("fontHeight2", 1, 5000);
        Phone.waitFor("dirty", false, 5000);
        assertEquals(5, Phone.getInt("kingdomScores[0]"));
        Phone.waitFor("the enemy's hit points", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.getInt("enemyStats[4][0]") > 0;
            }
        }, 5000);
    }
}
