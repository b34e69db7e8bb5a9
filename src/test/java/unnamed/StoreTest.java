/*
 * Drives the game through the Phone helper: it opens the charge screen from the main menu and
 * backs out, then starts a new game and tries each of the five store offers twice. Afterwards it
 * checks that money and every reward field it reads are unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 14: the charge menu (main menu row 2) and the store menu with its five offers all go
 * through the billing stand-in, which answers unpaid: the failure text, nothing granted, and the
 * offer armed again.
 */
public class StoreTest {
    @Test
    public void chargeMenuAndEveryStoreOfferStayUnpaid() throws Exception {
        Phone.toMainMenu(-7);
        Phone.press(-2, 2);
        Phone.press(53);
        Phone.waitFor("fontHeight2", 86, 5000);
        Phone.press(53);
        Phone.waitFor("fontHeight2", 108, 5000);
        Phone.waitFor("frameCounter", 2, 5000);
        Phone.press(-6);
        Phone.waitFor("fontHeight2", 86, 5000);
        Phone.press(-7);
        Phone.waitFor("fontHeight2", 5, 5000);

        Phone.newGameToMap();
        // Money is read before any purchase, so the final assert can show that the unpaid offers
        // cost nothing.
        int money = Phone.getInt("kingdomScores[0]");
        Phone.press(-6);
        Phone.press(-2, 2);
        Phone.press(53);
        Phone.waitFor("fontHeight2", 101, 5000);
        int[] offers = {102, 103, 104, 105, 107};
        // The row index is also the count of -2 presses, so offers must keep menu order.
        for (int row = 0; row < offers.length; row++) {
            Phone.press(-2, row);
            Phone.press(53);
            Phone.waitFor("fontHeight2", offers[row], 5000);
            for (int attempt = 0; attempt < 2; attempt++) {
                Phone.press(-6);
                Phone.waitFor("fontHeight2", 108, 5000);
                Phone.waitFor("frameCounter", 2, 5000);
                Phone.press(-6);
                Phone.waitFor("fontHeight2", offers[row], 5000);
                // The offer must be armed again after an unpaid answer, or the second attempt
                // would test nothing.
                assertEquals(true, Phone.get("awaitingResult"));
            }
            Phone.press(-7);
            Phone.waitFor("fontHeight2", 101, 5000);
        }
        // Five offers at two attempts each makes ten attempts, all of which must leave these
        // values untouched.
        assertEquals(money, Phone.getInt("kingdomScores[0]"));
        assertEquals(0, Phone.getInt("attackBoost"));
        assertEquals(0, Phone.getInt("activateCount"));
        assertEquals(0, Phone.getInt("armorId"));
        assertEquals(0, Phone.getInt("expBonusTier"));
        assertEquals(false, Phone.get("hasSavedGame"));
    }
}
